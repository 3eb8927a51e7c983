/*
 * Shows a unit's event history as a child table, behaving like the parent event history controller
 * except for its update command, which opens the "ARG178" variform.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.framework.business.atoms.VariformMenuItemSourceEnablerEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController;

import org.jetbrains.annotations.Nullable;

public class  UnitEventHistoryChildTableViewController extends EventHistoryChildTableViewController {

  public UnitEventHistoryChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, inMasterRefFieldId, inEntityName);
  }

  public UnitEventHistoryChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
    super(inTableVariformId, inMasterRefFieldId, inEntityName);
  }

  /**
   * Opens the ARG178 variform for a single selected event.
   */
  @Nullable
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    // Both arguments are ignored. The command's "enable" attribute is set to the ONE_SOURCE key so
    // that the variform can act on a single selected event.
    VariformUiCommand cmd = new VariformUiCommand("ARG178");
    cmd.setAttribute("enable", VariformMenuItemSourceEnablerEnum.ONE_SOURCE.getKey());
    return cmd;
  }
}
