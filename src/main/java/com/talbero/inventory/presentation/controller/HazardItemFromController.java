/*
 * Fills in a hazard-item form from reference data as the user edits the UN number or the IMDG
 * class. configure adds value listeners to those two widgets and removes the pollutant risk
 * entries from the IMDG class list. A UN number change first copies the proper shipping name,
 * class, number type, subsidiary risks and placards from the matching HazardousGoods record. Both
 * listeners then recompute the fire code and the explosives class. Every lookup goes through the
 * crudBizDelegate bean of the current request context. Each helper fetches its widgets again by
 * field id and skips any widget the form does not have.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.value.AbstractLovValue;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IWrappingWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.imdg.ImdgClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class HazardItemFromController extends BatchValueHolderFormController {

    @Override
    public void enableWidgets(boolean inEnable) {
        // The superclass enables or disables the widgets first. The fire-code widget is then
        // forced off even when inEnable is true, because its value is written only by
        // setFireCodeWidgetValue.
        super.enableWidgets(inEnable);
        ICarinaWidget[] formWidgets = getFormWidgets();
        for (ICarinaWidget formWidget : formWidgets) {
            if (InventoryField.HZRDI_FIRE_CODE.equals(formWidget.getMetafieldId())) {
                formWidget.setEnabled(false);
            }
        }
    }

    @Override
    protected void configure() {
        // The base configuration runs before the listeners and the list pruning. Each of those
        // steps looks up its widget with getFormWidget and does nothing when the result is null.
        super.configure();
        createListenersForFireCode();
        createListenerForUnNumber();
        removeSubsidiaryRisksFromLov();
    }

    protected void afterValuesAssigned() {
        // The sequence field is hidden once values are loaded. It may be absent from the form,
        // which is why the null check is there.
        ICarinaWidget seqWidget = getFormWidget(InventoryField.HZRDI_SEQ);
        if (seqWidget != null) {
            seqWidget.setVisible(false);
        }
    }

    private void createListenersForFireCode() {
        ICarinaWidget imgClassWidget = getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        if (imgClassWidget != null) {
            imgClassWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                // The fire code depends on both the class and the UN number, and the explosives
                // class is taken from the class key, so both are refreshed whenever the class
                // changes.
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    setFireCodeWidgetValue();
                    setExplosivesClassesWidgetValue();
                }
            });
        }
    }

    private void createListenerForUnNumber() {
        ICarinaWidget unNumWidget = getFormWidget(InventoryField.HZRDI_U_NNUM);
        if (unNumWidget != null) {
            unNumWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // Order matters here. setUnNumberWidgetValue may write a new IMDG class into
                    // its widget, so the fire code and explosives class are recomputed only after
                    // it, from the updated values.
                    setUnNumberWidgetValue();
                    setFireCodeWidgetValue();
                    setExplosivesClassesWidgetValue();
                }
            });
        }
    }

    /**
     * Takes the explosives class from the IMDG class key. A key of exactly four characters yields
     * its fourth character: for example, "abcd" gives "d". A key of any other length clears the
     * widget. If the class widget is empty or absent, the explosives widget keeps whatever value
     * it already had.
     */
    private void setExplosivesClassesWidgetValue() {
        ICarinaWidget imgClassWidget = getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        ICarinaWidget explosiveWidget = getFormWidget(InventoryField.HZRDI_EXPLOSIVE_CLASS);
        if (explosiveWidget != null) {
            Object imgClass = imgClassWidget == null ? null : imgClassWidget.getValue();

            if (imgClass != null){
                // The widget value must be an ImdgClass for this cast to succeed.
                String imdgId = ((ImdgClass) imgClass).getKey();
                if (imdgId.length() == 4) {
                    explosiveWidget.setValue(imdgId.substring(3, 4));
                } else {
                    explosiveWidget.setValue(null);
                }
            }
        }
    }

    private void removeSubsidiaryRisksFromLov() {
        // This cast requires the IMDG class widget, when present, to be a LOV widget.
        ICarinaLovWidget cm = (ICarinaLovWidget) getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        if (cm != null) {
            // The list comes from the widget's LOV for the current request context, with null as
            // the second argument.
            Collection<LovValue> valueCollection = cm.getLov().getCollection(PresentationContextUtils.getRequestContext(), null);
            if (valueCollection != null && !valueCollection.isEmpty()) {
                // Matching entries are collected first and removed after the loop. Removing them
                // inside the for-each loop would break iteration over a standard collection with a
                // ConcurrentModificationException.
                Collection<AbstractLovValue> subriskEntry = new ArrayList<AbstractLovValue>();
                for (LovValue val : valueCollection) {
                    if (val instanceof AbstractLovValue) {
                        AbstractLovValue value = (AbstractLovValue) val;
                        // An entry matches if its value equals the key of RISK_MPL, RISK_SMPL or
                        // RISK_CMPL, ignoring case. Entries that are not AbstractLovValue
                        // instances are never removed.
                        if ((value.getValue().equalsIgnoreCase(ImdgClass.RISK_MPL.getKey())
                                || value.getValue().equalsIgnoreCase(ImdgClass.RISK_SMPL.getKey())
                                || value.getValue().equalsIgnoreCase(ImdgClass.RISK_CMPL.getKey()))) {
                            subriskEntry.add(value);
                        }
                    }
                }
                if (!subriskEntry.isEmpty()) {
                    valueCollection.removeAll(subriskEntry);
                }
            }
        }
    }

    /**
     * Looks up the fire code for the current class and UN number and writes the result into the
     * fire-code widget. When no record matches, the widget is set to null, which clears any
     * earlier code. A missing class or UN number widget counts as a null value in the lookup.
     */
    private void setFireCodeWidgetValue() {
        ICarinaWidget imgClassWidget = getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        ICarinaWidget unNumWidget = getFormWidget(InventoryField.HZRDI_U_NNUM);
        ICarinaWidget fireCodeWidget = getFormWidget(InventoryField.HZRDI_FIRE_CODE);
        if (fireCodeWidget != null) {
            Object imgClass = imgClassWidget == null ? null : imgClassWidget.getValue();
            Object unNum = unNumWidget == null ? null : unNumWidget.getValue();
            Object firecode = getHzrdFirecodeGkey(imgClass, unNum);
            fireCodeWidget.setValue(firecode);
        }
    }

    /**
     * Copies the reference data for the entered UN number into the form: the number type, proper
     * shipping name, IMDG class, marine pollutant flag, up to two secondary IMO classes, and the
     * placard list. Nothing is copied for a blank UN number, when no HazardousGoods record is
     * returned, or when the form has no placard widget.
     */
    private void setUnNumberWidgetValue() {
        ICarinaWidget unNumWidget = getFormWidget(InventoryField.HZRDI_U_NNUM);
        ICarinaWidget hzProperNameWidget = getFormWidget(InventoryField.HZRDI_PROPER_NAME);
        ICarinaWidget hzImdgClassWidget = getFormWidget(InventoryField.HZRDI_IMDG_CLASS);
        ICarinaWidget marinePollutantWidget = getFormWidget(InventoryField.HZRDI_MARINE_POLLUTANTS);
        ICarinaWidget hzImo1Widget = getFormWidget(InventoryField.HZRDI_SECONDARY_I_M_O1);
        ICarinaWidget hzImo2Widget = getFormWidget(InventoryField.HZRDI_SECONDARY_I_M_O2);
        ICarinaWidget unNumTypeWidget = getFormWidget(InventoryField.HZRDI_NBR_TYPE);
        // These flags record which secondary class slots are filled, so each non-pollutant
        // subsidiary risk goes into the next free slot.
        boolean setImo1 = false;
        boolean setImo2 = false;
        // Holds the placard keys, with the primary placard first and no duplicates. They are
        // written to the placard widget as a single array at the end.
        List<Long> placardGkeyList = new ArrayList<Long>();
        // The UN number widget must hold a String for this cast to succeed.
        String unNumber = unNumWidget == null ? null : (String) unNumWidget.getValue();
        if (unNumber != null && !unNumber.trim().isEmpty()) {
            ValueObject hzGoodsVal = (ValueObject) getHazardDetails(unNumber);
            if (hzGoodsVal != null) {
                // Without the placard widget, no field is copied at all, including fields that
                // have nothing to do with placards.
                ICarinaWidget openInDialogWidget = getFormWidget(InventoryBizMetafield.HZRDI_PLACARD_ARRAY);
                if (openInDialogWidget != null) {
                    IWrappingWidget placardWidget = null;
                    if (openInDialogWidget instanceof IWrappingWidget) {
                        placardWidget = (IWrappingWidget) openInDialogWidget;
                    }
                    String properShippingName = (String) hzGoodsVal.getFieldValue(InventoryField.HZGOODS_PROPER_SHIPPING_NAME);
                    ImdgClass hzGoodsClass = (ImdgClass) hzGoodsVal.getFieldValue(InventoryField.HZGOODS_IMDG_CLASS);
                    Long placardGkey = (Long)hzGoodsVal.getFieldValue(InventoryField.HZGOODS_PLACARD);
                    Long hzGoodsGkey = (Long)hzGoodsVal.getFieldValue(InventoryField.HZGOODS_GKEY);
                    // copy the number type of the hazardous goods into the hazard item form
                    if(unNumTypeWidget != null){
                        // The number type is copied even when it is null. A null name, class or
                        // placard, by contrast, leaves the existing widget value in place.
                        unNumTypeWidget.setValue(hzGoodsVal.getFieldValue(InventoryField.HZGOODS_NBR_TYPE));
                    }
                    if (placardGkey != null) {
                        placardGkeyList.add(placardGkey);
                    }
                    if (properShippingName != null && hzProperNameWidget != null) {
                        hzProperNameWidget.setValue(properShippingName);
                        hzProperNameWidget.fireEvent("onChange");
                    }
                    if (hzGoodsClass != null && hzImdgClassWidget != null) {
                        hzImdgClassWidget.setValue(hzGoodsClass.getKey());
                    }
                    // The subsidiary risks are found through the gkey of the HazardousGoods record
                    // and are read in row order.
                    QueryResult subRiskQueryResult = getSubsidiaryRisks(hzGoodsGkey);
                    int totalResults = subRiskQueryResult.getTotalResultCount();
                    if (totalResults > 0) {
                        for (int i = 0; i < totalResults; i++) {
                            ValueHolder valH = subRiskQueryResult.getValueHolder(i);
                            Long subRiskPlacards = (Long) valH.getFieldValue(InventoryField.SUBRISK_PLACARD);
                            // A subsidiary placard already in the list is skipped, and that
                            // includes one equal to the primary placard.
                            if (subRiskPlacards != null && !placardGkeyList.contains(subRiskPlacards)) {
                                placardGkeyList.add((Long) valH.getFieldValue((InventoryField.SUBRISK_PLACARD)));
                            }
                            ImdgClass subRisksClass = (ImdgClass) valH.getFieldValue(InventoryField.SUBRISK_IMDG_CLASS);
                            // A pollutant risk class only ticks the marine pollutant flag. It
                            // never fills a secondary class slot.
                            if (ImdgClass.RISK_CMPL.equals(subRisksClass) || ImdgClass.RISK_MPL.equals(subRisksClass) || ImdgClass.RISK_SMPL.equals(subRisksClass)) {
                                if (marinePollutantWidget != null) {
                                    marinePollutantWidget.setValue(Boolean.TRUE); //checks the marine pollutant flag
                                }
                            } else {
                                // Trace with non-pollutant risks A, B and C. For A, setImo1 is
                                // false, so this block is skipped and A fills IMO1. B fills IMO2.
                                // C finds both slots set and changes nothing. This block must stay
                                // above the IMO1 block, or the first risk would fill both slots.
                                // If the IMO1 widget is absent, setImo1 stays false and IMO2 is
                                // never filled.
                                if (!setImo2 && setImo1) {
                                    if (hzImo2Widget != null) {
                                        hzImo2Widget.setValue(subRisksClass != null ? subRisksClass.getKey() : null); //second non-pollutant risk
                                    }
                                    setImo2 = true;
                                }
                                if (!setImo1) {
                                    if (hzImo1Widget != null) {
                                        hzImo1Widget.setValue(subRisksClass != null ? subRisksClass.getKey() : null);
                                        setImo1 = true;
                                    }
                                }
                            }
                            if (hzGoodsClass != null && hzImdgClassWidget != null) {
                                hzImdgClassWidget.setValue(hzGoodsClass.getKey());
                            }
                        }
                    }
                    if (!placardGkeyList.isEmpty()) {
                        // The Long keys are copied one by one into a Serializable array, which
                        // becomes the placard widget's value. For example, keys 11 and 42 become a
                        // two-element array.
                        Object[] placardGkeyArray = placardGkeyList.toArray();
                        if (placardGkeyArray.length > 0) {
                            int size = placardGkeyArray.length;
                            Serializable[] placardsGkeys = new Serializable[size];
                            for (int i = 0; i < size; i++) {
                                placardsGkeys[i] = (Serializable) placardGkeyArray[i];
                            }
                            openInDialogWidget.setValue(placardsGkeys);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queries HazardFireCode for rows whose class and UN number both equal the given values.
     * Returns the FIRECODE_GKEY of the value object in the response, or null when there is none.
     * The widget therefore receives this key, not a fire code text.
     */
    @Nullable
    private Object getHzrdFirecodeGkey(Object inImdgClass, Object inUnNumber) {

        DomainQuery dq = QueryUtils.createDomainQuery("HazardFireCode")
                .addDqPredicate(PredicateFactory.eq(InventoryField.FIRECODE_IMDG_CLASS, inImdgClass))
                .addDqPredicate(PredicateFactory.eq(InventoryField.FIRECODE_UN_NBR, inUnNumber))
                .addDqField(InventoryField.FIRECODE_FIRE_CODE_CLASS)
                .addDqField(InventoryField.FIRECODE_FIRE_CODE);
        RequestContext context = PresentationContextUtils.getRequestContext();
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        ValueObject valueObject = bizResponse.getValueObject("HazardFireCode");
        Object gkey = null;
        if (valueObject != null) {
            gkey = valueObject.getFieldValue(InventoryField.FIRECODE_GKEY);
        }
        return gkey;
    }

    /**
     * Fetches the HazardousGoods record for a UN number, with the class, number type, name and
     * placard fields selected. The caller treats a null result as no match.
     */
    private Object getHazardDetails(Object inUnNumber) {
        DomainQuery dq = QueryUtils.createDomainQuery("HazardousGoods")
                .addDqField(InventoryField.HZGOODS_IMDG_CLASS)
                .addDqField(InventoryField.HZGOODS_NBR_TYPE)
                .addDqField(InventoryField.HZGOODS_PROPER_SHIPPING_NAME)
                .addDqField(InventoryField.HZGOODS_IS_PLACARD_OPTIONAL)
                .addDqField(InventoryField.HZGOODS_PLACARD)
                .addDqField(InventoryCompoundField.HZ_GOODS_PLACARD_TEXT)
                .addDqPredicate(PredicateFactory.eq(InventoryField.HZGOODS_UN_NBR, inUnNumber));
        dq.setFullLeftOuterJoin(true);
        RequestContext context = PresentationContextUtils.getRequestContext();
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        return bizResponse.getValueObject("HazardousGoods");
    }

    /**
     * Returns the SubsidiaryRisk rows linked to the given HazardousGoods gkey as a QueryResult.
     * The caller walks these rows by index up to getTotalResultCount.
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
        RequestContext context = PresentationContextUtils.getRequestContext();
        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
        BizResponse bizResponse = crudDelegate.processQuery(context, dq);
        return bizResponse.getQueryResult();
    }

}
