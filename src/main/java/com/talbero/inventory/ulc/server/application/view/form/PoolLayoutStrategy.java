/*
 * Lays out the pool form as a two-column block of pool identity and administrator fields above
 * three tabs holding the member, trucking company and equipment tables. Every widget is taken from
 * the map given to safeLayout. No flags are involved, so all three tabs are added every time.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.argo.ArgoPropertyKeys;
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
 * Pool base entity pane
 *
 */
public class PoolLayoutStrategy extends NullSafeLayoutStrategy {

  /**
   * {@inheritDoc}
   */
  protected ULCComponent safeLayout(Map inWidgets) {
    // Combines the field block and the tab strip into one top/bottom panel and returns only its
    // component.
    TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
    panel.setTopPanel(createTopPanel(inWidgets));
    panel.setBottomPanel(createTabPanel(inWidgets));
    return panel.getComponent();
  }

  /**
   * Pool ID and tag share the first row, and the name spans both columns on a row of its own.
   * Administrator name and phone, then fax and email, pair up below it, and the life cycle state
   * sits alone in the left column as the last field.
   */
  private AbstractLayoutPanel createTopPanel(Map inWidgets) {
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
    panel.addLeftFieldAndLabel(PoolField.POOL_ID);
    panel.addRightFieldAndLabel(PoolField.POOL_TAG);
    panel.addSpanBothColumnsFieldAndLabel(PoolField.POOL_NAME);
    panel.addLeftFieldAndLabel(PoolField.POOL_ADMIN_NAME);
    panel.addRightFieldAndLabel(PoolField.POOL_ADMIN_PHONE);
    panel.addLeftFieldAndLabel(PoolField.POOL_ADMIN_FAX);
    panel.addRightFieldAndLabel(PoolField.POOL_ADMIN_EMAIL);
    panel.addLeftFieldAndLabel(PoolField.POOL_ADMIN_LIFE_CYCLE_STATE);
    return panel;
  }

  /**
   * The order of the addTab calls is the order in which the tabs appear: pool members, trucking
   * companies, then equipment.
   */
  private AbstractLayoutPanel createTabPanel(Map inWidgets) {
    TabLayoutPanel tabPane = new TabLayoutPanel();
    tabPane.addTab(new TabPanel(InventoryPropertyKeys.POOL_MEMBER, createPoolMemberPane(inWidgets)));
    tabPane.addTab(new TabPanel(ArgoPropertyKeys.TRUCKING_COMPANY, createPoolTruckCoPane(inWidgets)));
    tabPane.addTab(new TabPanel(InventoryPropertyKeys.POOL_EQUIPMENT, createPoolEquipmentPane(inWidgets)));
    return tabPane;
  }

  /**
   * Each tab pane holds one table widget without a label, looked up in the widget map by its GUI
   * metafield key; the trucking company and equipment panes below follow the same pattern.
   */
  private AbstractLayoutPanel createPoolMemberPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryGuiMetafield.POOL_MEMBER_TABLE_KEY);
    return panel;
  }

  private AbstractLayoutPanel createPoolTruckCoPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryGuiMetafield.POOL_TRUCK_CO_TABLE_KEY);
    return panel;
  }

  private AbstractLayoutPanel createPoolEquipmentPane(Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(InventoryGuiMetafield.POOL_EQUIPMENT_TABLE_KEY);
    return panel;
  }
}
