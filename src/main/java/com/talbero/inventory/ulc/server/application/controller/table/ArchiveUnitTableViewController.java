/*
 * Sets up an archive unit table on top of the inherited setup. It takes the default update and
 * view actions off double click, drops the SNX export from the context menu and double click, and
 * drops the select action from the drop-down pane. It then registers the archive inspect action in
 * the context menu and on double click. The popup menu category is "unit".
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class ArchiveUnitTableViewController extends ArgoDefaultVariformTableViewController {

  public ArchiveUnitTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    // Called first so that the removals below act on the table as the parent has configured it.
    super.configureTableView(inTableView);

    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();

    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DOUBLE_CLICK);
    // Clearing update and view from double click leaves that gesture to the inspect action added
    // below.
    removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
    removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

    removeActionElement(ArgoUserActions.ARG_EXPORT_SNX, tableLocations);
    removeActionElement(FrameworkUserActions.SELECT_ACTION, TableLocation.DROP_DOWN_BUTTON_PANE);
    
     // Add the inspect command to the context menu
    addRegisteredActionElement(ArgoUserActions.INV_ARCHIVE_INSPECT_UFV, tableLocations);

    tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
    tableLocations.add(TableLocation.KEYBOARD_SHORTCUT);

  }

  protected String getPopupMenuGroupCategory() {
    return "unit";
  }
}
