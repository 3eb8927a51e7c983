/*
 * Shows the power charge details of one archived unit facility visit as a titled inspector pane.
 * createComponent first calls fetchValues, which loads ten fields of the ArchiveUnitFacilityVisit
 * entity for the stored key into _fieldValues. getPane then builds four titled sub-panes that each
 * read their fields from that shared holder, and it stacks them inside an outer titled pane. The
 * call order matters, because the sub-pane builders read _fieldValues and it stays null until
 * fetchValues has run.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class ArchiveUnitPowerInspectorPanel extends AbstractInspectorPanel {


  //Define an empty string to display.
  private static final String NULL = "--";
  //Define the unit facility ufv gkey.
  private Serializable _arUfvGkey;
  //Define the interesting fields to display.
  private ValueHolder _fieldValues;

  public ArchiveUnitPowerInspectorPanel(Serializable inUnitFacilityVisitGkey) {
    this._arUfvGkey = inUnitFacilityVisitGkey;
  }

  /**
   * Returns the name suitable for the user to reference the inspector info.
   *
   * @return String
   */
  @Nullable
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_POWER);
  }


  /**
   * Fetching must come before building the pane, because every sub-pane reads _fieldValues, which
   * fetchValues assigns.
   */
  protected ULCComponent createComponent() {
    fetchValues();
    return getPane();
  }

  /**
   * This list has to hold every field that the sub-panes read. Its ten entries match the one rule,
   * three dwell, two calculation and four owed fields shown below, so each field loaded here is
   * displayed exactly once.
   */
  private void fetchValues() {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(ArchiveUnitField.AR_UFV_LINE_OPERATOR);
    fields.add(InventoryArchiveField.AR_UFV_TIME_IN);
    fields.add(InventoryArchiveField.AR_UFV_TIME_OUT);
    fields.add(InventoryArchiveField.AR_UFV_DWELL_DAYS);
    fields.add(InventoryArchiveField.AR_UFV_CALCULATED_LAST_FREE_DAY);
    fields.add(InventoryArchiveField.AR_UFV_POWER_DAYS_TOTAL);
    fields.add(InventoryArchiveField.AR_UFV_POWER_GUARANTEE_THRU_DAY);
    fields.add(InventoryArchiveField.UFV_POWER_GUARANTEE_PARTY_ID);
    fields.add(InventoryArchiveField.AR_UFV_POWER_PAID_THRU_DAY);
    fields.add(InventoryArchiveField.AR_UFV_POWER_DAYS_OWED);
    // Replaces _fieldValues on each call, so a later createComponent shows freshly loaded values.
    _fieldValues = ViewHelper.getEntityFieldValues("ArchiveUnitFacilityVisit", _arUfvGkey, fields, true);
  }

  /**
   * Assembles the four sub-panes in fixed order (rule, dwell time, calculation, owed), each titled
   * with a translated property key, and wraps them in an outer pane titled with the power charge
   * translation.
   */
  private ULCComponent getPane() {
    // One column and four rows, one cell per sub-pane, filled top to bottom in the order they are
    // added.
    ULCBoxPane bp = new ULCBoxPane(1, 4);
    bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getRulePane(ViewHelper.getTranslation(InventoryPropertyKeys.RULE)).getComponent());
    bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDwellPane(ViewHelper.getTranslation(InventoryPropertyKeys.DWELL_TIME)).getComponent());
    bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPowerCalcuationPane(ViewHelper.getTranslation(InventoryPropertyKeys.CALCULATION)).getComponent());
    bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPowerOwedPane(ViewHelper.getTranslation(InventoryPropertyKeys.OWED)).getComponent());
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.POWER_CHARGE), true);
    pb.addComponent(2, ULCBoxPane.BOX_EXPAND_EXPAND, bp);
    return pb.getComponent();
  }

  /**
   * Rule section showing only the line operator.
   */
  private SimpleInspectorPaneBuilder getRulePane(String inTitle) {
    SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
    subPanel.addFieldToPane(ArchiveUnitField.AR_UFV_LINE_OPERATOR, _fieldValues);
    return subPanel;
  }

  /**
   * Dwell section with time in, time out and dwell days, all read from the holder that fetchValues
   * filled.
   */
  private SimpleInspectorPaneBuilder getDwellPane(String inTitle) {
    SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_TIME_IN, _fieldValues);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_TIME_OUT, _fieldValues);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_DWELL_DAYS, _fieldValues);
    return subPanel;
  }

  /**
   * Calculation section with the calculated last free day and the total power days.
   */
  private SimpleInspectorPaneBuilder getPowerCalcuationPane(String inTitle) {
    SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_CALCULATED_LAST_FREE_DAY, _fieldValues);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_POWER_DAYS_TOTAL, _fieldValues);
    return subPanel;
  }

  /**
   * Owed section with the guarantee thru day, the guarantee party id, the paid thru day and the
   * power days owed, in that display order.
   */
  private SimpleInspectorPaneBuilder getPowerOwedPane(String inTitle) {
    SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_POWER_GUARANTEE_THRU_DAY, _fieldValues);
    subPanel.addFieldToPane(InventoryArchiveField.UFV_POWER_GUARANTEE_PARTY_ID, _fieldValues);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_POWER_PAID_THRU_DAY, _fieldValues);
    subPanel.addFieldToPane(InventoryArchiveField.AR_UFV_POWER_DAYS_OWED, _fieldValues);
    return subPanel;
  }
}
