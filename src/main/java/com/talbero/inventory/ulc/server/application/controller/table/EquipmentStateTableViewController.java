/*
 * Sets up the equipment state table with variform id INV076. On double click the inspect action
 * runs instead of update or view, and inspect also appears in the context menu. The equipment
 * state actions supplied by InventoryUiEntityCommandProvider go to the context menu and the
 * drop-down pane. Clipboard copies use the full equipment id path.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.ulc.server.application.controller.InventoryUiEntityCommandProvider;

import java.util.List;

public class EquipmentStateTableViewController extends ArgoDefaultVariformTableViewController {

  public EquipmentStateTableViewController() {
    super( "INV076");
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);

    // Replace the default update/view on double click with the inspect command
    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DOUBLE_CLICK);
    // Update and view come off double click before inspect is added, so those two default actions
    // no longer claim that gesture.
    removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
    removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

    addRegisteredActionElement(ArgoUserActions.INV_INSPECT_ES, tableLocations);

    // Add the equipment state actions to the context menu and action menu
    tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

    // The provider decides which actions appear. Each entry is registered to both locations, and
    // an empty list adds nothing.
    List<UserAction> actions = InventoryUiEntityCommandProvider.getEquipmentStateActions();
    for (UserAction userAction : actions) {
      addRegisteredActionElement(userAction, tableLocations);
    }
  }

  protected MetafieldId getClipboardCopyMetafieldId() {
    // The dotted path reaches eqIdFull through the eqsEquipment field, so copied rows carry the
    // equipment's full id.
    return MetafieldIdFactory.valueOf("eqsEquipment.eqIdFull");
  }
}
