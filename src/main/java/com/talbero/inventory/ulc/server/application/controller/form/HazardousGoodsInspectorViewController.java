/*
 * Controller for an inspector showing one hazardous goods record in three titled panes, plus a
 * sub-panel for its subsidiary risks. defineFields lists the fields to load, and obtainFreshValues
 * fetches them for the stored key into _values. So it needs defineFields to run first. fillPanes
 * then rebuilds every pane from those values: pane 0 holds an icon and the UN number, pane 1 the
 * classification details, pane 2 the placard details. The actions button is switched off, so the
 * inspector is read-only from here.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.component.SubsidiaryRiskInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

/**
 * Simple panel displaying inspector information for hazardous goods records.
 *
 */
public class HazardousGoodsInspectorViewController extends AbstractArgoInspectorViewController{

  /**
   * The key identifies the record used both for the field fetch and for the subsidiary risk
   * sub-panel.
   */
  public HazardousGoodsInspectorViewController(final Serializable inHzgoodsGkey) {

    _hzgoodsGkey = inHzgoodsGkey;
    _view = new ArgoInspectorView("INV138");
  }

  /**
   * Null until obtainFreshValues runs; every pane fill reads from it.
   */
  private ValueObject _values;
  /**
   * Each field added to a pane below is in this list, so the fetch returns a value for it.
   */
  private MetafieldIdList _qualifiedFields;

  private Serializable _hzgoodsGkey;

  protected String getTitle() {

    return ViewHelper.getTranslation(InventoryPropertyKeys.HZGOODS_TITLE);
  }

  protected void defineFields() {

    _qualifiedFields = new MetafieldIdList();
    _qualifiedFields.add(InventoryField.HZGOODS_UN_NBR);
    _qualifiedFields.add(InventoryField.HZGOODS_IMDG_CLASS);
    _qualifiedFields.add(InventoryField.HZGOODS_IS_PLACARD_OPTIONAL);
    _qualifiedFields.add(InventoryField.HZGOODS_NBR_TYPE);
    _qualifiedFields.add(InventoryField.HZGOODS_PROPER_SHIPPING_NAME);
    _qualifiedFields.add(InventoryField.HZGOODS_PLACARD);
    _qualifiedFields.add(UnitField.HZGOODS_PLACARD_TEXT);
    _qualifiedFields.add(UnitField.HZGOODS_PLACARD_FURTHER_EXPLANATION);
    _qualifiedFields.add(UnitField.HZGOODS_PLACARD_MIN_WT_KG);
  }

  protected void fillPanes() {

    // Clearing first lets fillPanes run again on a refresh without stacking duplicate rows.
    _view.clearPanes();

    fillHzgoodsIconPane();
    fillDetailsPane();
    fillPlacardDetailsPane();

  }

  private void fillHzgoodsIconPane() {

    _view.setPaneTitle(0, InventoryPropertyKeys.INSPECT_HZGOODS);

    final ULCIcon icon = ArgoIcons.EQUIPMENT_ORDER_87x53_NORMAL.getIcon();
    final ULCLabel iconLabel = new ULCLabel(icon);
    _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);

    _view.addFieldToPane(0, InventoryField.HZGOODS_UN_NBR, _values, true);

    // Each pane ends with a filler row after its last field.
    _view.addFillerRow(0);

  }

  private void fillDetailsPane() {

    _view.setPaneTitle(1, InventoryPropertyKeys.HZGOODS_DETAILS);
    _view.addFieldToPane(1, InventoryField.HZGOODS_IMDG_CLASS, _values, true);
    _view.addFieldToPane(1, InventoryField.HZGOODS_NBR_TYPE, _values, true);
    _view.addFieldToPane(1, InventoryField.HZGOODS_PROPER_SHIPPING_NAME, _values, true);
    _view.addFieldToPane(1, InventoryField.HZGOODS_IS_PLACARD_OPTIONAL, _values, true);

    _view.addFillerRow(1);
  }

  private void fillPlacardDetailsPane() {

    _view.setPaneTitle(2, InventoryPropertyKeys.HZGOODS_PLACARD_DETAILS);
    _view.addFieldToPane(2, UnitField.HZGOODS_PLACARD_TEXT, _values, true);
    _view.addFieldToPane(2, UnitField.HZGOODS_PLACARD_FURTHER_EXPLANATION, _values, true);
    _view.addFieldToPane(2, UnitField.HZGOODS_PLACARD_MIN_WT_KG, _values, true);

    _view.addFillerRow(2);
  }

  protected void createSubPanels() {

    // The sub-panel receives the same key as the main record so it shows that record's subsidiary
    // risks.
    addSubPanel(new SubsidiaryRiskInspectorPanel(_hzgoodsGkey));


  }

  protected void obtainFreshValues() {
    
    // Loads exactly the fields in _qualifiedFields, so it must follow defineFields or the list is
    // still null.
    _values = ViewHelper.getEntityFieldValues("HazardousGoods", _hzgoodsGkey, _qualifiedFields, false);
  }

  protected void createActionsMenuItems() {

    // No menu items are added; disabling the button leaves the inspector with no actions.
    _view.getActionsButton().setEnabled(false);
  }

}
