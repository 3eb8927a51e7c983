/*
 * Builds the reefer inspector for one unit: a bordered requirements area with three columns of
 * reefer settings plus a flex-field column, stacked above a recording-history table. Each
 * createComponent call first decides between Fahrenheit and Celsius from the unit, fetches every
 * needed unit field in one lookup, and lays out the columns from those values. It then creates or
 * re-targets the history panel using the reefer record key from the same lookup. Access is gated
 * by the unit-reefer inspect privilege, and dispose releases the history panel before the
 * superclass.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractSecurableUnitInspectorSubPanel;
import com.talbero.inventory.util.TempFormat;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

public class ReeferInspectorPanel extends AbstractSecurableUnitInspectorSubPanel {
  private static final char DEGREES_CHAR = '\u00b0';
  private static final String CENTIGRADE_SUFFIX = DEGREES_CHAR + "C";
  private Serializable _ufvGkey;
  private Serializable _unitGkey;
  /**
   * Set at the start of each createComponent; fetchValues and getReeferDetailsLeft branch on it,
   * so it must be assigned before either runs.
   */
  private Boolean _showF;
  /**
   * Kept across rebuilds so the history table is re-targeted instead of recreated; only dispose
   * clears it.
   */
  private ReeferRecordingHistoryInspectorPanel _histroyInspectorPanel;

  /**
   * The first argument is stored as the unit key and used for every "Unit" lookup; the third is
   * the key later returned by getPrimaryKey.
   */
  public ReeferInspectorPanel(Serializable inDamagesGkey, ValueHolder inFlexFields, Serializable inUfvGkey) {
    _ufvGkey = inUfvGkey;
    _unitGkey = inDamagesGkey;
    setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_UNITREEFER);
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_REEFER);
  }

  @SuppressWarnings({"unchecked"})
  protected ULCComponent createComponent() {
    // Must come before fetchValues, which picks the temperature fields from this flag.
    _showF = showF();
    ValueHolder currentValues = fetchValues();
    Serializable reeferGkey = (Serializable) currentValues.getFieldValue(InventoryBizMetafield.UNIT_REEFER_RECORD_TABLE_KEY);

    ULCContainer requirementsPane = createRequirementsPane(currentValues);

    // The first build creates the history panel; later builds point it at the possibly changed
    // reefer record key and refresh its rows.
    if (_histroyInspectorPanel == null) {
      _histroyInspectorPanel = new ReeferRecordingHistoryInspectorPanel(reeferGkey);
    } else {
      _histroyInspectorPanel.setPrimaryKey(reeferGkey);
      _histroyInspectorPanel.refresh();
    }
    ULCContainer historyPane = ViewHelper.createTitledBorderPane(_histroyInspectorPanel.getComponent(), "Recording History");

    ULCBoxPane totalpane = new ULCBoxPane(true);
    totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, requirementsPane);
    totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, historyPane);

    return totalpane;
  }

  private boolean showF() {
    // A null value counts as false, so Celsius is the default when the unit has no preference set.
    Object o = ViewHelper.getEntityFieldValue("Unit", _unitGkey, UnitField.UNIT_GDS_RFREQ_TEMP_SHOW_FAHRENHEIT);
    return o != null && (Boolean) o;
  }

  private ValueHolder fetchValues() {
    // Every field read by the three column builders and by createComponent must be requested here,
    // including the reefer record key used for the history panel.
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(UnitField.UNIT_REQUIRES_POWER);
    if (_showF) {
      fields.add(UnitField.UNIT_GDS_TEMP_SET_POINT);
      fields.add(UnitField.UNIT_GDS_TEMP_LIMIT_MIN);
      fields.add(UnitField.UNIT_GDS_TEMP_LIMIT_MAX);
    } else {
      fields.add(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
      fields.add(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
      fields.add(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
    }
    fields.add(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
    fields.add(UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
    fields.add(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
    fields.add(UnitField.UNIT_GDS_RFREQ_CO2_PCT);
    fields.add(UnitField.UNIT_GDS_RFREQ_O2_PCT);
    fields.add(UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
    fields.add(UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
    fields.add(UnitField.UNIT_IS_POWERED);
    fields.add(UnitField.UNIT_WANT_POWERED);
    fields.add(UnitField.UNIT_POWER_RQST_TIME);
    fields.add(UnitField.UNIT_GDS_GKEY);
    fields.add(InventoryBizMetafield.UNIT_REEFER_RECORD_TABLE_KEY);

    ValueHolder values = ViewHelper.getEntityFieldValues("Unit", _unitGkey,
        fields, true);
    return values;
  }

  private ULCContainer createRequirementsPane(ValueHolder inCurrentValues) {
    // Four columns in one row: the three detail columns plus the flex-field pane added at the end.
    ULCBoxPane upperPane = new ULCBoxPane(4, 1);
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getReeferDetailsLeft(inCurrentValues));
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getReeferDetailsCenter(inCurrentValues));
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getReeferDetailsRight(inCurrentValues));

    ULCContainer upperComponent = ViewHelper.createTitledBorderPane(upperPane, "Reefer Requirements");
    SimpleInspectorPaneBuilder pane = new SimpleInspectorPaneBuilder(null, false);
    setFlexFieldPane(pane);

    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, pane.getComponent());
    return upperComponent;
  }

  private ULCComponent getReeferDetailsLeft(ValueHolder inValues) {
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
    // Fahrenheit fields use the builder's default rendering, while Celsius fields are preformatted
    // through TempFormat.
    if (_showF) {
      pb.addFieldToPane(UnitField.UNIT_GDS_TEMP_SET_POINT, inValues);
      pb.addFieldToPane(UnitField.UNIT_GDS_TEMP_LIMIT_MIN, inValues);
      pb.addFieldToPane(UnitField.UNIT_GDS_TEMP_LIMIT_MAX, inValues);
    } else {
      addTempFieldToPane(pb, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C, inValues);
      addTempFieldToPane(pb, UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C, inValues);
      addTempFieldToPane(pb, UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C, inValues);
    }
    pb.addFillerRow();
    return pb.getComponent();
  }

  private void addTempFieldToPane(SimpleInspectorPaneBuilder inPb, MetafieldId inMetafieldId, ValueHolder inValues) {
    // The raw value is cast to Double, so this field must hold a Double or null.
    inPb.addFieldToPane(inMetafieldId, TempFormat.get(inMetafieldId, (Double) inValues.getFieldValue(inMetafieldId)), true, true);
  }

  private ULCComponent getReeferDetailsCenter(ValueHolder inValues) {
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED, inValues);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_VENT_UNIT, inValues);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT, inValues);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_CO2_PCT, inValues);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_O2_PCT, inValues);

    return pb.getComponent();
  }

  private ULCComponent getReeferDetailsRight(ValueHolder inValues) {
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
    pb.addFieldToPane(UnitField.UNIT_IS_POWERED, inValues);
    pb.addFieldToPane(UnitField.UNIT_WANT_POWERED, inValues);
    pb.addFieldToPane(UnitField.UNIT_POWER_RQST_TIME, inValues);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME, inValues);
    pb.addFieldToPane(UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME, inValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  public void dispose() {
    // Disposes the owned history panel and clears it, so a later createComponent builds a fresh
    // one.
    if (_histroyInspectorPanel != null) {
      _histroyInspectorPanel.dispose();
      _histroyInspectorPanel = null;
    }
    super.dispose();
  }

  protected String getPrivName() {
    return getPrivName(ArgoPrivs.INSPECT_UNIT_REEFER);
  }

  @Override
  protected Serializable getPrimaryKey() {
    return _ufvGkey;
  }
}
