/*
 * Sets up unit tables by passing the variform ids through to the Argo default table controller and
 * returning "unit" as the popup menu group category. It also nests a quick-search command whose
 * third field list is fixed to empty.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.controller.search.ExecuteQuickSearchEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

public class AbstractUnitTableViewController extends ArgoDefaultVariformTableViewController {

  public AbstractUnitTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  public AbstractUnitTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  /**
   * The value is a constant, so every instance of this controller puts its popup menu in the same
   * "unit" group.
   */
  protected String getPopupMenuGroupCategory() {
    return "unit";
  }

  private static class ExecuteUnitQuickSearchEntityCommand extends ExecuteQuickSearchEntityCommand {
    private ExecuteUnitQuickSearchEntityCommand(ITableViewController inTableViewController,
                                                MetafieldIdList inQueryFields) {
      // The caller supplies only the query fields; the third list is always a new, empty
      // MetafieldIdList.
      super(inTableViewController, inQueryFields, new MetafieldIdList());
    }
  }

}
