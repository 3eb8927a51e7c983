/*
 * Shows the flag history of one equipment state record as a child table in an inspector, along
 * with flex fields grouped under the rules field group. On refresh, the table controller reloads
 * its rows before the parent panel returns the refreshed component.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.table.FlagHistoryChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

public class EquipmentFlagsInspectorPanel extends AbstractChildTableViewInspectorPanel {

	      public EquipmentFlagsInspectorPanel(Serializable inEsGkey, ValueHolder inFlexFields) {
    		super(inEsGkey, null, new FlagHistoryChildTableViewController(
            "TABLE_IMPEDIMENTS_BASE", (String)null, "EquipmentState"));
		setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_RULES);

  }

	public String getInspectorName() {
    		return ViewHelper.getTranslation(ArgoPropertyKeys.HOLDS_PERMS);
  	}

	/**
	 * Override the refresh of the table view child panel to tell it to do a full refresh
	 */
	@Override
  	protected ULCComponent getRefreshedComponent() {
    		FlagHistoryChildTableViewController controller;
    		// The cast relies on this being the FlagHistoryChildTableViewController passed to the
    		// parent constructor.
    		controller = (FlagHistoryChildTableViewController)getChildTableViewController();
    		// The table is reloaded first, so the component the parent returns shows the current
    		// rows.
    		controller.refreshTable();
    		return super.getRefreshedComponent();
  	}

}
