/*
 * Inspector panel showing the hazards child table for the record whose key is passed in, with the
 * table driven by an ArgoDefaultVariformChildTableViewController built in each constructor. The
 * constructors differ only in which form id and master reference field that controller receives;
 * the one-argument form fixes them to "INV003" and HZRDI_HAZARDS.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

public class HazardsInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public HazardsInspectorPanel(Serializable inHazardsGkey) {
    super(inHazardsGkey, null, new ArgoDefaultVariformChildTableViewController("INV003", null, InventoryField.HZRDI_HAZARDS));
  }

  /**
   * Lets a caller choose another table form while keeping HZRDI_HAZARDS as the field that links
   * rows to the master key.
   */
  public HazardsInspectorPanel(Serializable inHazardsGkey, String inHazTablevFormId) {
    super(inHazardsGkey, null, new ArgoDefaultVariformChildTableViewController(inHazTablevFormId, null, InventoryField.HZRDI_HAZARDS));
  }
  /**
   * Fully general variant: the caller supplies both the form id and the master reference field.
   */
  public HazardsInspectorPanel(Serializable inHazardsGkey, String inHazTablevFormId, MetafieldId inMasterRefFieldId) {
    super(inHazardsGkey, null, new ArgoDefaultVariformChildTableViewController(inHazTablevFormId, null, inMasterRefFieldId));
  }
  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_HAZARDS);
  }
}
