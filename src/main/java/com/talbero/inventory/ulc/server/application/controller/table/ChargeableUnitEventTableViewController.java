/*
 * Sets up a table of chargeable unit events on top of the inherited setup. It registers six event
 * correction actions and the cancel action in both the context menu and the drop-down button pane.
 * The table's popup menu is grouped under "bill".
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class ChargeableUnitEventTableViewController extends ArgoDefaultVariformTableViewController {

  public ChargeableUnitEventTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);

    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DOUBLE_CLICK);

    // Add the event correction and cancel actions to the context menu and action menu
    tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

    // All seven registrations below share this one location list, so each action appears in both
    // the context menu and the drop-down pane. Adding another correction action here gives it the
    // same two places.
    addRegisteredActionElement(ArgoUserActions.INV_CORRECT_CHG_UNIT_EVENT, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_CORRECT_CHG_UNIT_EVENT_CARGO, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_CORRECT_CHG_UNIT_EVENT_IBOB, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_CORRECT_CHG_UNIT_EVENT_INTENDED_IBOB, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_CORRECT_CHG_UNIT_EVENT_FLEX_FIELD, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_CORRECT_CHG_UNIT_EVENT_STRING_FLEX_FIELD, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_CANCEL_UNIT_EVENT, tableLocations);
  }

  /**
   * This table groups its popup menu under "bill", where the unit tables in this package return
   * "unit".
   */
  protected String getPopupMenuGroupCategory() {
    return "bill";
  }

}
