/*
 * Two boolean checks: one on the input points of work, one on the output work instructions.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.portal.BizResponse;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

public interface IWiEmtUpdaterValidator {

    /**
     * Takes the response as in-out, so it may gain messages as well as the returned verdict.
     */
    boolean validateInputPows(List<PointOfWork> inPows, BizResponse inOutResponse, IArgoControlManager inManager);

    boolean validateOutputWis(List<WorkInstruction> inWis);
}
