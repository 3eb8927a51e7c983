/*
 * Builds the hazard line-item form: a batching list of hazard rows with a five-column table and a
 * detail form laid out in two columns, where the placard field is shown through a launch button.
 * When the component is created, one shared value listener is attached to the IMDG class, UN
 * number and number type widgets. Entering a UN number looks up the hazardous goods record and its
 * subsidiary risks to fill in proper name, class, marine pollutant flag, secondary IMO classes and
 * placards. Each class or UN number change then re-queries the fire code, whose widget is kept
 * disabled, and a view-only field usage disables every form field and the row buttons.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.value.AtomLovValue;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.AssignmentFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.ComboBoxFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class EqHazardFormWidget extends AbstractBatchingLineItemFormWidget {
    /**
     * Single listener shared by the IMDG class, UN number and number type widgets; it is built
     * lazily by createFormValueListener and set back to null in dispose.
     */
    private IFormValueListener _listener;

    /**
     * Passes the item name "HazardItem" and the translated singular and plural labels to the
     * batching base; inOpenInNewRowMode is forwarded unchanged.
     */
    public EqHazardFormWidget(final FieldUsage inFieldUsage, final boolean inOpenInNewRowMode) {
        super(inFieldUsage,
                "HazardItem",
                ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_HAZARD_ITEM),
                ViewHelper.getTranslation(InventoryPropertyKeys.LABEL_ALL_HAZARD_ITEMS),
                inOpenInNewRowMode);
    }

    /**
     * The base call comes first so the field widgets exist before any getFormWidget lookup. The
     * number type default is written after the class and UN number widgets get the listener but
     * before the number type widget does, so that write happens while the number type widget has
     * no listener yet. The subsidiary-risk pruning of the class list runs last.
     */
    @Override
    protected ULCComponent createComponent() {
        final ULCComponent component = super.createComponent();
        createListenersForFireCode();
        createListenerForUnNumber();
        setValueForUnNumberType();
        createListenersForUNbrType();
        removeSubsidiaryRisksFromLov();
        return component;
    }

    /**
     * Every field the detail form edits, including the placard array biz metafield and the
     * sequence; disableWidgets reuses this list, so a field added here is also disabled in
     * view-only mode.
     */
    protected MetafieldIdList getFormFields() {
        final MetafieldIdList hazardFields = new MetafieldIdList();
        hazardFields.add(InventoryField.HZRDI_IMDG_CLASS);
        hazardFields.add(InventoryField.HZRDI_LTD_QTY);
        hazardFields.add(InventoryField.HZRDI_U_NNUM);
        hazardFields.add(InventoryField.HZRDI_NBR_TYPE);
        hazardFields.add(InventoryField.HZRDI_PROPER_NAME);
        hazardFields.add(InventoryField.HZRDI_TECH_NAME);
        hazardFields.add(InventoryField.HZRDI_PAGE_NUMBER);
        hazardFields.add(InventoryField.HZRDI_PACKING_GROUP);
        hazardFields.add(InventoryField.HZRDI_QUANTITY);
        hazardFields.add(InventoryField.HZRDI_PACKAGE_TYPE);
        hazardFields.add(InventoryField.HZRDI_WEIGHT);
        hazardFields.add(InventoryField.HZRDI_FLASH_POINT);
        hazardFields.add(InventoryField.HZRDI_EXPLOSIVE_CLASS);
        hazardFields.add(InventoryField.HZRDI_E_R_G_NUMBER);
        hazardFields.add(InventoryField.HZRDI_NOTES);
        hazardFields.add(InventoryField.HZRDI_MARINE_POLLUTANTS);
        hazardFields.add(InventoryField.HZRDI_EMERGENCY_TELEPHONE);
        hazardFields.add(InventoryBizMetafield.HZRDI_PLACARD_ARRAY);
        hazardFields.add(InventoryField.HZRDI_DC_LG_REF);
        hazardFields.add(InventoryField.HZRDI_INHALATION_ZONE);
        hazardFields.add(InventoryField.HZRDI_E_M_S_NUMBER);
        hazardFields.add(InventoryField.HZRDI_M_F_A_G);
        hazardFields.add(InventoryField.HZRDI_HAZ_ID_UPPER);
        hazardFields.add(InventoryField.HZRDI_SUBSTANCE_LOWER);
        hazardFields.add(InventoryField.HZRDI_PLANNER_REF);
        hazardFields.add(InventoryField.HZRDI_MOVE_METHOD);
        hazardFields.add(InventoryField.HZRDI_SECONDARY_I_M_O1);
        hazardFields.add(InventoryField.HZRDI_SECONDARY_I_M_O2);
        hazardFields.add(InventoryField.HZRDI_DECK_RESTRICTIONS);
        hazardFields.add(InventoryField.HZRDI_FIRE_CODE);
        hazardFields.add(InventoryField.HZRDI_SEQ);
        return hazardFields;
    }

    /**
     * Columns of the row table in display order: sequence, class, UN number, proper name and
     * number type.
     */
    protected MetafieldIdList getTableFields() {
        final MetafieldIdList tbledsplyflds = new MetafieldIdList();
        tbledsplyflds.add(InventoryField.HZRDI_SEQ);
        tbledsplyflds.add(InventoryField.HZRDI_IMDG_CLASS);
        tbledsplyflds.add(InventoryField.HZRDI_U_NNUM);
        tbledsplyflds.add(InventoryField.HZRDI_PROPER_NAME);
        tbledsplyflds.add(InventoryField.HZRDI_NBR_TYPE);
        return tbledsplyflds;
    }

    /**
     * Only the placard array field is wrapped in an OpenInDialogFormWidget with a launch button;
     * every other field keeps the base widget. setUnNumberWidgetValue casts this field's widget to
     * OpenInDialogFormWidget and relies on this wrapping. The cast to AbstractFormWidget requires
     * the base to return that type for every field.
     */
    @Override
    protected IFormWidget createWidgetForField(final MetafieldId inMetafieldId) {
        final AbstractFormWidget widget = (AbstractFormWidget) super.createWidgetForField(inMetafieldId);
        if (inMetafieldId.equals(InventoryBizMetafield.HZRDI_PLACARD_ARRAY)) {
            final OpenInDialogFormWidget placardWidget = new OpenInDialogFormWidget(
                    widget,
                    new EqHazardFormWidget.MyFormWidgetDialogCallback()
            );
            // The help context is set on the wrapper, not on the wrapped widget.
            placardWidget.setHelpContext("INV073");
            return placardWidget;
        }
        return widget;
    }

    /**
     * Each widget's value is read directly from the row's value holder by its metafield id, with
     * no conversion.
     */
    protected Object getValueForWidget(final MetafieldId inMetafieldId, final ValueHolder inValues) {
        return inValues.getFieldValue(inMetafieldId);
    }

    protected ILayoutStrategy createLayout() {
        return new EqHazardFormWidget.EqHazardLayoutStrategy();
    }

    /**
     * Sets the placard launch button text from the current value: null or an empty array shows the
     * translated default text, a non-empty array shows its LOV labels sorted and comma-joined. Any
     * other value type, or a wrapped widget that is not an AssignmentFormWidget, leaves the button
     * text as it was.
     */
    private static class MyFormWidgetDialogCallback implements OpenInDialogFormWidget.IFormWidgetDialogCallback {
        public void configureLaunchButton(final Object inCurrentWidgetValue, final ULCButton inOpenButton, final OpenInDialogFormWidget inWidget) {
            final UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
            MessageTranslator mt = ulcRequestContext.getMessageTranslator();
            // With no value yet the default text is shown and nothing else is done.
            if (inCurrentWidgetValue == null) {
                inOpenButton.setText(mt.getMessage(InventoryPropertyKeys.HAZARD_FORM_PLACARDS_BUTTON_TEXT));
                return;
            }
            final Object value = inCurrentWidgetValue;

            final IFormWidget wrappedWidget = inWidget.getWrappedWidget();
            if ( wrappedWidget instanceof AssignmentFormWidget ) {
                Lov lov = ((AssignmentFormWidget)inWidget.getWrappedWidget()).getLov();
                StringBuilder stringBuffer = new StringBuilder();

                if (value instanceof Object[]) {
                    Object[] valueArray = (Object[]) value;
                    if (valueArray.length > 0) {
                        String[] labelArray = new String[valueArray.length];
                        for (int i = 0; i < valueArray.length; i++) {
                            labelArray[i] = lov.findLabel(
                                    UlcRequestContextFactory.currentUlcRequestContext(),
                                    valueArray[i].toString()
                            );
                        }

                        // Labels, not keys, are sorted, so the text is alphabetical by label; for
                        // example keys whose labels are "B" and "A" give "A, B".
                        Arrays.sort(labelArray);

                        for (int i = 0; i < labelArray.length; i++) {
                            stringBuffer.append(labelArray[i]);
                            // No separator follows the last label; both arrays have the same
                            // length, so comparing against valueArray gives the same result as
                            // labelArray.
                            if (i < valueArray.length - 1) {
                                stringBuffer.append(", ");
                            }
                        }

                        inOpenButton.setText(stringBuffer.toString());
                    } else {
                        inOpenButton.setText(mt.getMessage( InventoryPropertyKeys.HAZARD_FORM_PLACARDS_BUTTON_TEXT ));
                    }
                }
            }
        }
    }

    /**
     * The order of the add calls sets the on-screen order: UN number and class first, then number
     * type, the full-width name and notes fields, then left/right pairs ending with placards
     * beside the fire code.
     */
    private static class EqHazardLayoutStrategy extends NullSafeLayoutStrategy {
        protected ULCComponent safeLayout(final Map inOrderedFormWidgets) {
            TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);

            panel.addLeftFieldAndLabel(InventoryField.HZRDI_U_NNUM);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_IMDG_CLASS);
            // Number type is placed on the left with no right-hand partner before the fields that
            // span both columns.
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_NBR_TYPE);
            panel.addSpanBothColumnsFieldAndLabel(InventoryField.HZRDI_PROPER_NAME);
            panel.addSpanBothColumnsFieldAndLabel(InventoryField.HZRDI_TECH_NAME);
            panel.addSpanBothColumnsFieldAndLabel(InventoryField.HZRDI_NOTES);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_QUANTITY);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_PACKAGE_TYPE);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_PACKING_GROUP);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_WEIGHT);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_EXPLOSIVE_CLASS);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_FLASH_POINT);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_EMERGENCY_TELEPHONE);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_E_R_G_NUMBER);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_LTD_QTY);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_PAGE_NUMBER);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_MARINE_POLLUTANTS);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_DC_LG_REF);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_INHALATION_ZONE);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_E_M_S_NUMBER);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_M_F_A_G);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_HAZ_ID_UPPER);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_SUBSTANCE_LOWER);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_PLANNER_REF);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_MOVE_METHOD);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_SECONDARY_I_M_O1);
            panel.addLeftFieldAndLabel(InventoryField.HZRDI_SECONDARY_I_M_O2);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_DECK_RESTRICTIONS);
            panel.addLeftFieldAndLabel(InventoryBizMetafield.HZRDI_PLACARD_ARRAY);
            panel.addRightFieldAndLabel(InventoryField.HZRDI_FIRE_CODE);

            return panel.getComponent();
        }
    }

    /**
     * In view-only mode the inEnableWidgets flag is ignored and everything is disabled. Otherwise
     * the base applies the flag and the fire code widget is then switched off again; doing it in
     * this order stops the base call from re-enabling it, since its value comes only from
     * setFireCodeWidgetValue.
     */
    @Override
    protected void enableWidgets(final boolean inEnableWidgets) {
        if (getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY) {
            disableWidgets();
        } else {
            super.enableWidgets(inEnableWidgets);
            IFormWidget fireCodeWidget = getFormWidget(InventoryField.HZRDI_FIRE_CODE);
            fireCodeWidget.setEnabled(false);
        }
    }

    /**
     * Disables every field in getFormFields plus the post-new-row and delete-row buttons;
     * getFormWidget must return a widget for each listed field, or the loop throws
     * NullPointerException.
     */
    private void disableWidgets() {
        final MetafieldIdList
                list = getFormFields();
        for (MetafieldId fieldId : list) {
            final IFormWidget widget = getFormWidget(fieldId);
            widget.setEnabled(false);
        }
        disablePostNewRowButton();
        disableDeleteRowButton();
    }

    @Override
    public void dispose() {
        // Clearing the reference means a later createFormValueListener call would build a fresh
        // listener.
        _listener = null;
        super.dispose();
    }

    ///// Default value setting and firecode setting

    private void createListenersForFireCode() {

        // Class changes drive the fire code lookup; createFormValueListener runs first so
        // _listener is non-null when it is added.
        IFormWidget imgClassWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        createFormValueListener();
        imgClassWidget.addFormValueListener(_listener);
    }

    private void createListenerForUnNumber() {

        // The same listener instance is added here; it tells the widgets apart by the event's
        // source metafield, so one instance serves all three.
        IFormWidget unNumWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_U_NNUM);
        createFormValueListener();
        unNumWidget.addFormValueListener(_listener);
    }

    private void createListenersForUNbrType() {

        // Listening on the number type lets a cleared value be put back to UN.
        IFormWidget unNumTypeWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_NBR_TYPE);
        createFormValueListener();
        unNumTypeWidget.addFormValueListener(_listener);
    }

    /**
     * Removes the three risk keys that setUnNumberWidgetValue maps to the marine pollutants flag
     * (RISK_MPL, RISK_SMPL, RISK_CMPL) from the class combo box, matching each entry's value
     * case-insensitively. Nothing happens when the class widget is not a ComboBoxFormWidget.
     */
    private void removeSubsidiaryRisksFromLov() {

        if (getFormWidget(InventoryField.HZRDI_IMDG_CLASS) instanceof ComboBoxFormWidget) {
            ComboBoxFormWidget cm = (ComboBoxFormWidget) getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
            Collection<LovValue> valueCollection = cm.getLov().getCollection(UlcRequestContextFactory.currentUlcRequestContext(), null);
            // Matches are gathered first and removed afterwards, because removing from a
            // collection while iterating over it can throw ConcurrentModificationException.
            Collection<AtomLovValue> subriskEntry = new ArrayList<AtomLovValue>();
            for (LovValue aValueCollection : valueCollection) {
                // Every LOV entry is cast to AtomLovValue; any other LovValue type would throw
                // ClassCastException.
                AtomLovValue value = (AtomLovValue) aValueCollection;
                if (value.getValue().equalsIgnoreCase(ImdgClass.RISK_MPL.getKey()) ||
                        value.getValue().equalsIgnoreCase(ImdgClass.RISK_SMPL.getKey()) ||
                        value.getValue().equalsIgnoreCase(ImdgClass.RISK_CMPL.getKey())) {
                    subriskEntry.add(value);
                }
            }
            // resetModel is only called when at least one entry was removed.
            if (!subriskEntry.isEmpty()) {
                valueCollection.removeAll(subriskEntry);
                cm.resetModel();
            }
        }
    }

    /**
     * Writes HazardsNumberTypeEnum.UN into the number type widget; used both as the initial
     * default and when the user clears the field.
     */
    private void setValueForUnNumberType() {
        IFormWidget unNumWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_NBR_TYPE);
        unNumWidget.setValue(HazardsNumberTypeEnum.UN, true);
    }

    /**
     * Reads the current class and UN number widget values and writes the matching fire code gkey,
     * or null when no HazardFireCode row matches, so a change that matches nothing clears the
     * field.
     */
    private void setFireCodeWidgetValue() {

        IFormWidget imgClassWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        IFormWidget unNumWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_U_NNUM);
        IFormWidget fireCodeWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_FIRE_CODE);

        Object imgClass = imgClassWidget.getValue();
        Object unNum = unNumWidget.getValue();
        Object firecode = getHzrdFirecodeGkey(imgClass, unNum);
        fireCodeWidget.setValue(firecode);
    }

    /**
     * Creates the listener once; each of the three listener-registration methods calls this, and
     * only the first call builds the instance.
     */
    private void createFormValueListener() {
        if (_listener == null) {
            _listener = new EqHazardFormWidget.EqHazardFormListener();
        }
    }

    /**
     * A non-static inner class, so it can reach the enclosing widget's form widgets and
     * notifyListeners.
     */
    private class EqHazardFormListener extends AbstractCarinaFormValueListener {

        protected void safeValueChanged(FormValueEvent inEvent) {
            final MetafieldId metafieldId = inEvent.getFormWidgetSource().getMetafieldId();
            if (InventoryField.HZRDI_IMDG_CLASS.equals(metafieldId)) {
                setFireCodeWidgetValue();
            } else if (InventoryField.HZRDI_U_NNUM.equals(metafieldId)) {
                // The UN number lookup runs before the fire code one because it may overwrite the
                // class widget, and the fire code query reads that class.
                setUnNumberWidgetValue();
                setFireCodeWidgetValue();
            } else if (InventoryField.HZRDI_NBR_TYPE.equals(metafieldId)) {
                IFormWidget unNumWidget = EqHazardFormWidget.this.getFormWidget(InventoryField.HZRDI_NBR_TYPE);
                // Number type must not stay empty: a cleared value is replaced with UN, while any
                // other value is left as chosen.
                if (unNumWidget.getValue() == null) {
                    setValueForUnNumberType();
                }
            }
            // pass the change on to the listeners of the enclosing widget
            EqHazardFormWidget.this.notifyListeners(inEvent);
        }
    }

    /**
     * Fills the form from the hazardous goods record for the entered UN number. A null or blank UN
     * number, or no matching record, leaves every field unchanged. Otherwise proper name and class
     * are overwritten when the record has them, subsidiary risks set the marine pollutant flag or
     * the two secondary IMO classes, and placards are collected from the record and its risks.
     * Fields with no counterpart in the record keep their earlier values rather than being
     * cleared.
     */
    private void setUnNumberWidgetValue() {

        IFormWidget unNumWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_U_NNUM);
        IFormWidget hzProperNameWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_PROPER_NAME);
        IFormWidget hzImdgClassWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        IFormWidget marinePollutantWidget = (IFormWidget) getFormWidget(InventoryField.HZRDI_MARINE_POLLUTANTS);
        IFormWidget hzImo1Widget = (IFormWidget) getFormWidget(InventoryField.HZRDI_SECONDARY_I_M_O1);
        IFormWidget hzImo2Widget = (IFormWidget) getFormWidget(InventoryField.HZRDI_SECONDARY_I_M_O2);
        boolean setImo1 = false;
        boolean setImo2 = false;

        // Placard gkeys in order: the goods' own placard first, then each subsidiary risk placard
        // not already present; for example goods placard 5 with risk placards 5 and 9 gives [5,
        // 9].
        List<Long> placardGkeyList = new ArrayList<Long>();

        String unNumber = (String) unNumWidget.getValue();
        ValueObject hzGoodsVal;
        if (unNumber != null && !unNumber.trim().isEmpty()) {
            hzGoodsVal = (ValueObject) getHazardDetails(unNumber);
            if (hzGoodsVal != null) {
                // This cast relies on createWidgetForField having wrapped the placard array field.
                OpenInDialogFormWidget placardWidget= (OpenInDialogFormWidget) getFormWidget(InventoryBizMetafield.HZRDI_PLACARD_ARRAY);
                String properShippingName = (String) hzGoodsVal.getFieldValue(InventoryField.HZGOODS_PROPER_SHIPPING_NAME);
                ImdgClass hzGoodsClass = (ImdgClass) hzGoodsVal.getFieldValue(InventoryField.HZGOODS_IMDG_CLASS);
                Long placardGkey = (Long) hzGoodsVal.getFieldValue(InventoryField.HZGOODS_PLACARD);
                Long hzGoodsGkey = (Long) hzGoodsVal.getFieldValue(InventoryField.HZGOODS_GKEY);

                if (placardGkey != null){
                    placardGkeyList.add(placardGkey);
                }

                if (properShippingName != null) {
                    hzProperNameWidget.setValue(properShippingName);
                    // Proper name is the only field here that also gets an explicit onChange event
                    // after setValue.
                    hzProperNameWidget.fireEvent("onChange");
                }

                if (hzGoodsClass != null) {
                    hzImdgClassWidget.setValue(hzGoodsClass.getKey());
                }

                QueryResult subRiskQueryResult = getSubsidiaryRisks(hzGoodsGkey);
                int totalResults = subRiskQueryResult.getTotalResultCount();
                // With no subsidiary risks, the marine pollutant flag and both secondary IMO
                // widgets are left untouched.
                if (totalResults > 0) {
                    Long subRiskPlacards;
                    for (int i = 0; i < totalResults; i++) {

                        ValueHolder valH = subRiskQueryResult.getValueHolder(i);

                        subRiskPlacards = (Long) valH.getFieldValue(InventoryField.SUBRISK_PLACARD);

                        if (subRiskPlacards != null && !placardGkeyList.contains(subRiskPlacards)) {
                            placardGkeyList.add((Long) valH.getFieldValue(InventoryField.SUBRISK_PLACARD));
                        }

                        ImdgClass subRisksClass = (ImdgClass) valH.getFieldValue(InventoryField.SUBRISK_IMDG_CLASS);

                        // Marine pollutant risks only set the flag; each other risk fills the
                        // first free secondary IMO slot. Because setImo1 is tested before it is
                        // set, one risk fills IMO1 and the next fills IMO2: risks A, B and C give
                        // IMO1 = A, IMO2 = B, and C is ignored.
                        if (ImdgClass.RISK_CMPL.equals(subRisksClass) || ImdgClass.RISK_MPL.equals(subRisksClass) ||
                                ImdgClass.RISK_SMPL.equals(subRisksClass)) {
                            marinePollutantWidget.setValue(Boolean.TRUE);
                        } else if (!setImo2) {
                            if(setImo1){
                                hzImo2Widget.setValue(subRisksClass.getKey());
                                setImo2 = true;
                            }
                            if(!setImo1){
                                hzImo1Widget.setValue(subRisksClass.getKey());
                                setImo1 = true;
                            }
                        }
                        if (hzGoodsClass != null) {
                            hzImdgClassWidget.setValue(hzGoodsClass.getKey());
                        }
                    }
                }

                Object[] placardGkeyArray = placardGkeyList.toArray();

                final IFormWidget wrappedWidget = placardWidget.getWrappedWidget();
                // Placards are written only when at least one was found and the wrapped widget is
                // an AssignmentFormWidget; the gkeys are copied into a Serializable array for
                // setValue, and the button text is set directly in the same sorted-label format as
                // MyFormWidgetDialogCallback.
                if (placardGkeyArray != null && placardGkeyArray.length > 0 && wrappedWidget instanceof AssignmentFormWidget) {
                    Lov lov      = ((AssignmentFormWidget) wrappedWidget).getLov();
                    final int size = placardGkeyArray.length;
                    Serializable[] placardsGkeys = new Serializable[size];

                    for (int i = 0; i < size; i++) {
                        placardsGkeys[i] = (Serializable) placardGkeyArray[i];
                    }
                    placardWidget.setValue(placardsGkeys);
                    String placardButtonText = getPlacardButtonLabel(lov, placardGkeyArray);
                    placardWidget.getOpenButton().setText(placardButtonText);
                }
            }
        }
    }

    /**
     * Runs a HazardFireCode domain query that requires both the class and the UN number to equal
     * the given values, and returns the FIRECODE_GKEY of the value object in the response, or null
     * when the response holds none.
     */
    @Nullable
    private Object getHzrdFirecodeGkey(Object inImdgClass, Object inUnNumber) {

        DomainQuery dq = QueryUtils.createDomainQuery("HazardFireCode")
                .addDqPredicate(PredicateFactory.eq(InventoryField.FIRECODE_IMDG_CLASS, inImdgClass))
                .addDqPredicate(PredicateFactory.eq(InventoryField.FIRECODE_UN_NBR, inUnNumber))
                .addDqField(InventoryField.FIRECODE_FIRE_CODE_CLASS)
                .addDqField(InventoryField.FIRECODE_FIRE_CODE);
        UlcRequestContext context = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
        // The CRUD delegate is fetched from the request context by bean name on each call; the
        // other two query methods follow the same steps.
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        final BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        ValueObject valueObject = bizResponse.getValueObject("HazardFireCode");
        Object gkey=null;
        if (valueObject != null) {
            gkey = valueObject.getFieldValue(InventoryField.FIRECODE_GKEY);
        }
        return gkey;
    }

    /**
     * Queries HazardousGoods by UN number with a full left outer join and returns the response's
     * value object; setUnNumberWidgetValue treats a null result as no matching record.
     */
    private Object getHazardDetails(Object inUnNumber) {

        DomainQuery dq = QueryUtils.createDomainQuery("HazardousGoods")
                .addDqField(InventoryField.HZGOODS_IMDG_CLASS)
                .addDqField(InventoryField.HZGOODS_PROPER_SHIPPING_NAME)
                .addDqField(InventoryField.HZGOODS_IS_PLACARD_OPTIONAL)
                .addDqField(InventoryField.HZGOODS_PLACARD)
                .addDqField(InventoryCompoundField.HZ_GOODS_PLACARD_TEXT)
                .addDqPredicate(PredicateFactory.eq(InventoryField.HZGOODS_UN_NBR, inUnNumber));
        dq.setFullLeftOuterJoin(true);
        UlcRequestContext context = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        final BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        return bizResponse.getValueObject("HazardousGoods");
    }

    /**
     * Queries the SubsidiaryRisk rows whose hazardous goods reference equals the given gkey and
     * returns the whole QueryResult, so the caller can walk every row by index.
     */
    private QueryResult getSubsidiaryRisks(Object inHzGoodsGkey) {

        DomainQuery dq = QueryUtils.createDomainQuery("SubsidiaryRisk")
                .addDqField(InventoryField.SUBRISK_IMDG_CLASS)
                .addDqField(InventoryField.SUBRISK_PLACARD)
                .addDqField(InventoryField.SUBRISK_IS_PLACARD_OPTIONAL)
                .addDqField(InventoryField.SUBRISK_PLACARD)
                .addDqField(InventoryCompoundField.SUBSIDIARY_RISKS_PLACARD_TEXT)
                .addDqPredicate(PredicateFactory.eq(InventoryField.SUBRISK_HAZARDOUS_GOODS, inHzGoodsGkey));
        dq.setFullLeftOuterJoin(true);
        UlcRequestContext context = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext();
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        final BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        return bizResponse.getQueryResult();
    }

    /**
     * Maps each value's toString to its LOV label, sorts the labels and joins them with ", "; an
     * empty array yields an empty string. For example labels "C", "A" and "B" give "A, B, C".
     */
    private String getPlacardButtonLabel(Lov inLov, Object[] inValueArray) {
        StringBuilder stringBuffer = new StringBuilder();
        if (inValueArray.length > 0) {
            String[] labelArray = new String[inValueArray.length];
            for (int i = 0; i < inValueArray.length; i++) {
                labelArray[i] = inLov.findLabel(
                        UlcRequestContextFactory.currentUlcRequestContext(),
                        inValueArray[i].toString()
                );
            }

            Arrays.sort(labelArray);

            for (int i = 0; i < labelArray.length; i++) {
                stringBuffer.append(labelArray[i]);
                if (i < inValueArray.length - 1) {
                    stringBuffer.append(", ");
                }
            }
        }
        return stringBuffer.toString();
    }

}
