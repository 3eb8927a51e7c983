package com.talbero.inventory.presentation.view;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;
import java.util.List;

/**
 * Work Queue table manager extension
 *
 */
public class WorkQueueSharedUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Enables the update-plumb action only when the first selected work queue is for a vessel POW.
     * @param inSerializableList gkeys of the selected work queues
     */
    @Override
    public void onSelectionChanged(List<Serializable> inSerializableList) {
        // An empty selection returns early and leaves the action's current enabled state
        // unchanged.
        if (inSerializableList.isEmpty()) {
            return;
        }
        // Only the first selected row decides the result. Each gkey must be a Long, or this cast
        // throws.
        Long wqGkey = (Long) inSerializableList.get(0);
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The Boolean from the facade is passed straight to enableActionElements.
        Boolean canEnable = invBizFacade.isWorkQueueForVesselPow(FrameworkPresentationUtils.getUserContext(), mc, wqGkey);
        enableActionElements(ArgoUserActions.ARG_UPDATE_WQ_PLUMB, canEnable);
    }

}
