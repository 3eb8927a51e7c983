/*
 * Inspector panel showing observed placards as a child table of the record with the given primary
 * key, using a controller looked up by name and the child entity name "ObservedPlacard".
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

public class ObservedPlacardsInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public ObservedPlacardsInspectorPanel(Serializable inPrimaryKey) {
    super(inPrimaryKey, "ObservedPlacard", lookupChildTableViewController("observedPlacardChildTableViewController"));
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_OBSERVED_PLACARD);
  }
}
