/*
 * Lays out a pool member entry with a single equipment operator field on top and two tabs below
 * for the member's equipment class and equipment type tables, all drawn from the widget map given
 * to safeLayout.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolField;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Pool Member sub-entry pane
 *
 */
public class PoolMemberLayoutStrategy extends NullSafeLayoutStrategy {

  /**
   * {@inheritDoc}
   */
  protected ULCComponent safeLayout(Map inWidgets) {
    // Uses the same top/bottom arrangement as the pool form and returns only the combined
    // component.
    TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
    panel.setTopPanel(createTopPanel(inWidgets));
    panel.setBottomPanel(createTabPanel(inWidgets));
    return panel.getComponent();
  }

  /**
   * Only the left column is used, so this two-column panel holds a single field.
   */
  private AbstractLayoutPanel createTopPanel(Map inWidgets) {
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
    panel.addLeftFieldAndLabel(PoolField.POOLMBR_EQ_OPER);
    return panel;
  }

  /**
   * Both tabs are added on every layout, with equipment class before equipment type.
   */
  private AbstractLayoutPanel createTabPanel(Map inWidgets) {
    TabLayoutPanel tabPane = new TabLayoutPanel();
    tabPane.addTab(new TabPanel(InventoryPropertyKeys.POOL_EQ_CLASS, createPoolEqClassPane(inWidgets)));
    tabPane.addTab(new TabPanel(InventoryPropertyKeys.POOL_EQ_TYPE, createPoolEqTypePane(inWidgets)));
    return tabPane;
  }

  /**
   * Shows the equipment class table as the tab's only widget, with no label.
   */
  private AbstractLayoutPanel createPoolEqClassPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryGuiMetafield.POOLMBR_EQ_CLASS_TABLE_KEY);
    return panel;
  }

  /**
   * Same as the class pane, but keyed to the equipment type table.
   */
  private AbstractLayoutPanel createPoolEqTypePane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryGuiMetafield.POOLMBR_EQ_TYPE_TABLE_KEY);
    return panel;
  }
}
