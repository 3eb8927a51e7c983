/*
 * Adds the customs documents action to the table's context menu and double click, on top of the
 * inherited table setup.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class CustomsDocumentsTableViewController extends ArgoDefaultVariformTableViewController {

  public CustomsDocumentsTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);

    // Add the customs documents command to the context menu and double click
    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DOUBLE_CLICK);
    // Nothing is removed from double click first, so this action is added alongside whatever the
    // inherited setup already puts there.
    addRegisteredActionElement(ArgoUserActions.INV_CUSTOMS_DOCUMENTS, tableLocations);
  }

}
