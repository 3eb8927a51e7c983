/*
 * Contract for updating work instruction estimated move times: it picks the applicable points of
 * work, updates them into a list of work instructions, and reports a repeat interval in
 * milliseconds, a description and a validator.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.inventory.business.IWiEmtUpdaterValidator;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

public interface EUpdateWIEstimatedMoveTime {

    void updateWIEstimatedMoveTime();

    List<WorkInstruction> updateMoveTime(List<PointOfWork> inPOWs);

    List<PointOfWork> getApplicablePowsForMoveTimeUpdate();

    Long getRepeatIntervalInMillis();

    String getDescription();

    IWiEmtUpdaterValidator getValidator();
}
