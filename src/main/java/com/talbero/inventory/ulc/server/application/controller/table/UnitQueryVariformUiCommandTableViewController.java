/*
 * Extends the variform table controller for unit queries. After the parent finalizes the table, it
 * adds the action keystroke as a custom action. It also defaults the "modalDialog" attribute of
 * each command it decorates to false.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandTableViewController;
import com.talbero.argo.ulc.server.application.controller.table.IDefaultSelectActionHelper;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.InventoryPropertyKeys;

/**
 * Table View controller for unit variform queries that adds the action keystroke.
 *
 */
public class UnitQueryVariformUiCommandTableViewController extends ArgoVariformUiCommandTableViewController implements IDefaultSelectActionHelper {

  @Override
  protected void finalizeTableView (IMetafieldTableView inTableView) {
    super.finalizeTableView (inTableView);
    addCustomAction(ArgoUserActions.INV_ACTION_KEYSTROKE, InventoryPropertyKeys.INV_ACTION_KEYSTROKE);
  }

  protected void addAttributesToCommand(IBaseCommand inCommand) {
    super.addAttributesToCommand(inCommand);
    // The false default is written only when this controller has no "modalDialog" attribute of its
    // own. Any value the parent already put on the command is otherwise left as set.
    if ( getAttribute("modalDialog") == null){
      inCommand.setAttribute("modalDialog", false);
    }
  }

}
