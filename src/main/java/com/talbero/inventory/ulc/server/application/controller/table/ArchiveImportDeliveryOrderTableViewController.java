/*
 * Configures the table of archived import delivery orders by taking the inherited table setup and
 * then changing which user actions appear in the context menu and on double-click. Double-click no
 * longer opens the update or view form. The SNX export action is dropped from both locations, and
 * the archive inspect action is registered there instead, so double-clicking a row inspects it.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class ArchiveImportDeliveryOrderTableViewController extends ArgoDefaultVariformTableViewController {

	public ArchiveImportDeliveryOrderTableViewController(String inTableVariformId) {
		super(inTableVariformId);
	}


	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);
		TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DOUBLE_CLICK);
		// Runs after the inherited setup, so it edits the action set that setup produced instead
		// of being replaced by it.
		removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
		removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);
		removeActionElement(ArgoUserActions.ARG_EXPORT_SNX, tableLocations);
		addRegisteredActionElement(ArgoUserActions.INV_ARCHIVE_INSPECT_IDO,tableLocations);
		tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        tableLocations.add(TableLocation.KEYBOARD_SHORTCUT);
	}

	protected String getPopupMenuGroupCategory() {
		return "unit";
	}

}
