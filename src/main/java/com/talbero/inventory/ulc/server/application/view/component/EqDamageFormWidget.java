/*
 * Builds the form and table for equipment damage line items, and picks the list-of-values source
 * of the damage type and component fields by equipment class. The form, the table and the
 * two-column layout all use the same eleven damage fields in the same order. setValueInTableModel
 * turns a Long key for type or component into the entity's id and keeps the key under a separate
 * gkey field. getValueForWidget reads that gkey back, so those widgets get the key rather than the
 * id. In view-only display mode every form field and both row buttons are disabled, whatever
 * enable flag is passed.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 
 * Handles common arrangement of Equipment Damage fields
 *  
 */
public class EqDamageFormWidget extends AbstractBatchingLineItemFormWidget {

  /**
   * Passes the entity name "UnitEquipDamageItem", translated singular and plural labels and the
   * new-row mode flag to the batching base widget.
   */
  public EqDamageFormWidget(FieldUsage inFieldUsage, boolean inOpenInNewRowMode) {
    super(inFieldUsage,
          "UnitEquipDamageItem",
          ViewHelper.getTranslation(InventoryPropertyKeys.DAMAGE_ITEM),
          ViewHelper.getTranslation(InventoryPropertyKeys.ALL_DAMAGE_ITEMS),
          inOpenInNewRowMode);
  }

  @Override
  protected IFormWidget createWidgetForField(MetafieldId inMetafieldId) {
    // The base widget is built first; for the type and component fields only its LOV key is then
    // replaced.
    IFormWidget widget = super.createWidgetForField(inMetafieldId);
    // The cast assumes the base creates an AbstractLovFormWidget for this field; any other widget
    // type throws ClassCastException here.
    if (inMetafieldId.equals(InventoryField.DMGITEM_TYPE)) {
      AbstractLovFormWidget wdgt = (AbstractLovFormWidget) widget;
      // The three class checks are independent and tolerate null; with the default null class none
      // matches, so the base widget's LOV key stays in place.
      if (EquipClassEnum.ACCESSORY.equals(getEqClass())) {
        wdgt.setLovKey(ArgoLovFactory.ACC_DAMAGE_TYPE);
      }
      if (EquipClassEnum.CHASSIS.equals(getEqClass())) {
        wdgt.setLovKey(ArgoLovFactory.CHS_DAMAGE_TYPE);
      }
      if (EquipClassEnum.CONTAINER.equals(getEqClass())) {
        wdgt.setLovKey(ArgoLovFactory.CTR_DAMAGE_TYPE);
      }
    }

    if (inMetafieldId.equals(InventoryField.DMGITEM_COMPONENT)) {
      AbstractLovFormWidget wdgt = (AbstractLovFormWidget) widget;
      if (EquipClassEnum.ACCESSORY.equals(getEqClass())) {
        wdgt.setLovKey(ArgoLovFactory.ACC_COMPONENT);
      }
      if (EquipClassEnum.CHASSIS.equals(getEqClass())) {
        wdgt.setLovKey(ArgoLovFactory.CHS_COMPONENT);
      }
      if (EquipClassEnum.CONTAINER.equals(getEqClass())) {
        wdgt.setLovKey(ArgoLovFactory.CTR_COMPONENT);
      }
    }
    return widget;
  }

  /**
   * Returns null here, so no class-specific LOV key is applied; a subclass returning ACCESSORY,
   * CHASSIS or CONTAINER gets the matching damage type and component lists.
   */
  @Nullable
  protected EquipClassEnum getEqClass() {
    return null;
  }

  /**
   * Sets the form fields and their order; disableWidgets walks this list, so every field added
   * here needs a form widget.
   */
  protected MetafieldIdList getFormFields() {
    MetafieldIdList damageFields = new MetafieldIdList();
    damageFields.add(InventoryField.DMGITEM_TYPE);
    damageFields.add(InventoryField.DMGITEM_COMPONENT);
    damageFields.add(InventoryField.DMGITEM_SEVERITY);
    damageFields.add(InventoryField.DMGITEM_LOCATION);
    damageFields.add(InventoryField.DMGITEM_QUANTITY);
    damageFields.add(InventoryField.DMGITEM_LENGTH);
    damageFields.add(InventoryField.DMGITEM_WIDTH);
    damageFields.add(InventoryField.DMGITEM_DEPTH);
    damageFields.add(InventoryField.DMGITEM_REPORTED);
    damageFields.add(InventoryField.DMGITEM_REPAIRED);
    damageFields.add(InventoryField.DMGITEM_DESCRIPTION);
    return damageFields;
  }

  /**
   * Table columns, identical to the form fields; keep the two lists in step when adding a field.
   */
  protected MetafieldIdList getTableFields() {
    MetafieldIdList damageFields = new MetafieldIdList();
    damageFields.add(InventoryField.DMGITEM_TYPE);
    damageFields.add(InventoryField.DMGITEM_COMPONENT);
    damageFields.add(InventoryField.DMGITEM_SEVERITY);
    damageFields.add(InventoryField.DMGITEM_LOCATION);
    damageFields.add(InventoryField.DMGITEM_QUANTITY);
    damageFields.add(InventoryField.DMGITEM_LENGTH);
    damageFields.add(InventoryField.DMGITEM_WIDTH);
    damageFields.add(InventoryField.DMGITEM_DEPTH);
    damageFields.add(InventoryField.DMGITEM_REPORTED);
    damageFields.add(InventoryField.DMGITEM_REPAIRED);
    damageFields.add(InventoryField.DMGITEM_DESCRIPTION);
    return damageFields;
  }


    public void setValueInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues) {
        // Long.class.isInstance is false for null, so only non-null Long keys are resolved; null
        // and any other value fall through to the final branch and leave the gkey field unchanged.
        if (InventoryField.DMGITEM_TYPE.equals(inMetafieldId) && Long.class.isInstance(inValue)) {
            Serializable primaryKey = (Serializable) inValue;
            // Fetches the EQDMGTYP_ID of the EquipDamageType entity with this key; for key 42 the
            // field holds that entity's id and EQDMGTYP_GKEY holds 42.
            Object id = inValue == null ? null : ViewHelper.getEntityFieldValue(
                    "EquipDamageType", primaryKey, ArgoRefField.EQDMGTYP_ID);
            inValues.setFieldValue(inMetafieldId, id);
            inValues.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, primaryKey);
        } else if (InventoryField.DMGITEM_COMPONENT.equals(inMetafieldId) && Long.class.isInstance(inValue)) {
            Serializable primaryKey = (Serializable) inValue;
            // Same pattern for components: the field holds the EqComponent id and EQCMP_GKEY keeps
            // the key.
            Object id = inValue == null ? null : ViewHelper.getEntityFieldValue(
                    "EqComponent", primaryKey, ArgoRefField.EQCMP_ID);
            inValues.setFieldValue(inMetafieldId, id);
            inValues.setFieldValue(ArgoRefField.EQCMP_GKEY, primaryKey);
        } else {
            inValues.setFieldValue(inMetafieldId, inValue);
        }
    }


    /**
     * Reverses setValueInTableModel: the type and component widgets read the stored gkey, and all
     * other fields read their own value.
     */
    protected Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
      if (InventoryField.DMGITEM_TYPE.equals(inMetafieldId)) {
        return inValues.getFieldValue(ArgoRefField.EQDMGTYP_GKEY);        
      }
      if (InventoryField.DMGITEM_COMPONENT.equals(inMetafieldId)) {
        return inValues.getFieldValue(ArgoRefField.EQCMP_GKEY);        
      }
      return inValues.getFieldValue(inMetafieldId);
  }

  /**
   * Each call returns a new layout strategy that places the widgets in two columns.
   */
  protected ILayoutStrategy createLayout() {
    return new EqDamageLayoutStrategy();
  }

  private static class EqDamageLayoutStrategy extends NullSafeLayoutStrategy {

    /**
     * Rows pair left and right fields: type with component, severity with location, quantity with
     * length, width with depth, reported with repaired; the description spans both columns.
     */
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
      TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
      panel.addLeftFieldAndLabel(InventoryField.DMGITEM_TYPE);
      panel.addRightFieldAndLabel(InventoryField.DMGITEM_COMPONENT);
      panel.addLeftFieldAndLabel(InventoryField.DMGITEM_SEVERITY);
      panel.addRightFieldAndLabel(InventoryField.DMGITEM_LOCATION);
      panel.addLeftFieldAndLabel(InventoryField.DMGITEM_QUANTITY);
      panel.addRightFieldAndLabel(InventoryField.DMGITEM_LENGTH);
      panel.addLeftFieldAndLabel(InventoryField.DMGITEM_WIDTH);
      panel.addRightFieldAndLabel(InventoryField.DMGITEM_DEPTH);
      panel.addLeftFieldAndLabel(InventoryField.DMGITEM_REPORTED);
      panel.addRightFieldAndLabel(InventoryField.DMGITEM_REPAIRED);
      panel.addSpanBothColumnsFieldAndLabel(InventoryField.DMGITEM_DESCRIPTION);
      return panel.getComponent();
    }
  }


    @Override
    protected void enableWidgets(boolean inEnableWidgets) {
        // View-only mode ignores inEnableWidgets and always disables; other modes defer to the
        // base.
        if (getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
            disableWidgets();
        } else {
            super.enableWidgets(inEnableWidgets);
        }
    }
    /**
     * Disables the widget of each field in getFormFields; a field with no widget there would make
     * getFormWidget's result null and throw.
     */
    private void disableWidgets() {
        MetafieldIdList list = getFormFields();
        Iterator<MetafieldId> itr = list.iterator();
        while (itr.hasNext()) {
            MetafieldId fieldId = itr.next();
            IFormWidget widget = getFormWidget(fieldId);
            widget.setEnabled(false);
        }
        // The row buttons are disabled too, so rows cannot be posted or deleted in view-only mode.
        disablePostNewRowButton();
        disableDeleteRowButton();
    }
}
