/*
 * Shows the subsidiary risks of one hazardous goods record as a child table, keyed by the parent
 * gkey given to the constructor. The controller is built with the codes "INV135" and "INV136" and
 * the SUBRISK_HAZARDOUS_GOODS field, and its filter command is replaced with one that offers the
 * table's complex-queryable fields.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.ulc.server.application.controller.search.ShowFilterInTableViewEntityCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

public class SubsidiaryRiskInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public SubsidiaryRiskInspectorPanel(Serializable inHzgoodsGkeyGkey) {
    // The parent gkey and the entity name "HazardousGoods" go to the base panel with an anonymous
    // controller subclass.
    super(inHzgoodsGkeyGkey, "HazardousGoods", new ArgoDefaultVariformChildTableViewController("INV135", "INV136",
            InventoryField.SUBRISK_HAZARDOUS_GOODS) {
      @Override
      protected IEntityCommand createFilterCommand() {
        // Asks the table definition for its complex-queryable fields in the current request
        // context and hands them to a table-view filter command.
        ITableDefinition tableDefinition = getTableDefinition();
        MetafieldIdList complexQueryFields = tableDefinition.getComplexQueryableFields(getRequestContext());
        return new ShowFilterInTableViewEntityCommand(this, complexQueryFields);
      }
    });
  }

  /**
   * The inspector title is a translated property, looked up on each call.
   */
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.SUBRISK_TITLE);
  }
}
