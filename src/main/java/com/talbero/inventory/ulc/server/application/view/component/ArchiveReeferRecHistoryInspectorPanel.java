/*
 * Shows the reefer recording history of an archived unit as a child table. The constructor looks
 * up the child table view controller by its registered name and passes it, together with the
 * primary key and a null second argument, to the parent class.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveReeferRecHistoryInspectorPanel extends AbstractChildTableViewInspectorPanel {

	public ArchiveReeferRecHistoryInspectorPanel(Serializable inPrimaryKey) {
		super(inPrimaryKey, null, lookupChildTableViewController("arReeferRecordChildTableViewController"));
	}
    @Nullable
	public String getInspectorName(){
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_REEFER_HISTORY);
	}
}
