/*
 * Shows cargo lots for a master record in a child table whose controller is looked up by bean ID.
 * It passes the panel's key to that controller as the master key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unchecked", "unused"})
public class UnitCargoLotInspectorPanel extends AbstractChildTableViewInspectorPanel{

	public UnitCargoLotInspectorPanel(Serializable inPrimaryKey, String inEntityName) {
		// Without an explicit bean ID, the default controller bean ID is used.
		this(inPrimaryKey, inEntityName, "unitCargoLotChildTableViewController");
	}

	public UnitCargoLotInspectorPanel(Serializable inPrimaryKey, String inEntityName, String inBeanId) {
		super(inPrimaryKey, inEntityName, lookupChildTableViewController(inBeanId));
	}

	@Override
	protected void attachMasterPrimaryKey(){
		// Links the child rows to this panel's primary key by handing it to the controller as the
		// master key.
		getChildTableViewController().setMasterPrimaryKey(getPrimaryKey());
	}

	@Nullable
	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(ArgoPropertyKeys.CARGO_LOTS);
	}
}
