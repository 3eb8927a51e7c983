/*
 * Inspector pane listing cargo lots in a child table. The child table controller is looked up by
 * bean id, a default one unless the caller passes its own, and its master key is read from a field
 * of the inspected entity.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

/**
 * Inspector entry point for the cargo lots inspector pane.
 *
 */
public class VesselVisitCargoLotInspectorPanel extends AbstractChildTableViewInspectorPanel {

    public VesselVisitCargoLotInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
        // Delegates with a fixed default bean id for the child table controller.
        this(inPrimaryKey, inEntityName, "vesselVisitCargoLotChildTableViewController");
    }


    public VesselVisitCargoLotInspectorPanel(Serializable inPrimaryKey, String inEntityName, String inBeanId) {
        super(inPrimaryKey, inEntityName, lookupChildTableViewController(inBeanId));

    }

    /**
     * override for CargoLots.
     */
    protected void attachMasterPrimaryKey() {
        // The master key is the entity's CVD_CV field value, not getPrimaryKey() itself, so the
        // table is keyed to that referenced record.
        Serializable cvGkey = (Serializable) ViewHelper.getEntityFieldValue(getEntityName(), getPrimaryKey(), ArgoField.CVD_CV);
        getChildTableViewController().setMasterPrimaryKey(cvGkey);
    }

    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.CARGO_LOTS);
    }
}
