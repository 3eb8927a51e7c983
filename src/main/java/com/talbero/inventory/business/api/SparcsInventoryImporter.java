/*
 * Declares import of a container from Xpe argo and position accessors into a Unit, and import of a
 * reefer detail into a ReeferRecord. Both imports take Long flag parameters and can fail with
 * BizViolation.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.xps.mediators.IXpeContainerArgoAccessor;
import com.talbero.argo.business.xps.mediators.IXpeContainerPositionAccessor;
import com.talbero.argo.business.xps.model.XpeImportReeferDetail;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.Unit;

public interface SparcsInventoryImporter {
    public static final String BEAN_ID = "sparcsInventoryImporter";

    /**
     * Container data and its position come through two separate accessors.
     */
    public Unit importContainer(IXpeContainerArgoAccessor inArgoAccessor, IXpeContainerPositionAccessor inPositionAccessor, Long inFlagParms) throws BizViolation;

    ReeferRecord importReeferDetail(XpeImportReeferDetail inReeferDetail, Long inFlagParms) throws BizViolation;

}
