package com.talbero.inventory.business.api;

import com.talbero.argo.business.api.IArgoReeferMonitorManager;
import com.talbero.argo.business.reference.ScopedBizUnit;

/**
 * Adds line-level monitor propagation to the reefer monitor operations inherited from the argo
 * manager.
 */
public interface ReeferMonitorManager extends IArgoReeferMonitorManager {

    /**
     * Bean id lookup key.
     */
    public static final String BEAN_ID = "reeferMonitorManager";

    /**
     * Stamps the default monitors associated with the roles of this bizUnits to all the
     * reefer equipment belonging to this line.
     * This method is called when the default monitors on a line is updated and the corresponding
     * changes need to cascade to (equipment that belong to this line)
     */
    public void propagateLineDefaultMonitorsToReeferUnits(ScopedBizUnit inBizUnit);
}
