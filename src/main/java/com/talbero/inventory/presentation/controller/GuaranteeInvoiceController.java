/*
 * Records prepay guarantees for the invoice charge rows that other forms leave in the request
 * context. The Calculate button recomputes each row's billed quantity and total from its guarantee
 * or performed dates, then refreshes the form's guarantee amount. Submit turns the rows into
 * FieldChanges, folds together rows that share an extract gkey, posts one guarantee per result and
 * writes each returned id back into its row. Rows are read from one of three request attributes in
 * a fixed priority order, and dispose clears them. The payee gkey is read from the request when
 * the form is configured and written back under the same name.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormButtonView;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.mutable.MutableDouble;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no rows of its own: every read of the row list goes back to the request context, so
 * changes made through setFieldValue are seen by any later reader of the same attribute.
 */
public class GuaranteeInvoiceController extends FormController {

    /**
     * super.configure() must run first so that getButton and getFormButtonView return the
     * framework's default buttons, which this method relabels and adds again in its own order.
     */
    public void configure() {
        super.configure();
        // Set before any widget is filled, because setWidgetValue copies this value into the
        // guarantee customer widget.
        _payeeGkey = (Serializable) getAttribute("invoicePayeeGkey");

        // The default EXECUTE button is kept and relabelled, then removed from the button view and
        // added again after Calculate.
        _okButton = getButton(FrameworkUserActions.EXECUTE);
        _okButton.setLabel("Ok");

        //"Apply" property key is reused; the label is overridden below.
        _calculateButton = PresentationViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_APPLY, FrameworkIcons.APPLY_16x16_NORMAL);
        _calculateButton.setLabel("Calculate");

        // For each row, quantity becomes the inclusive day count of the guarantee period and total
        // becomes quantity times rate. The first validation failure shows an error and returns, so
        // rows already handled stay updated but the amount widget is not refreshed.
        _calculateButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(CarinaUIEvent inEvt) {
                // The list holds the same ValueHolder objects kept in the request context, so the
                // values set below are written straight into the shared rows.
                List<ValueHolder> valueSource = extractValueSourceFromTableModel();
                try {
                    for (ValueHolder currentValues : valueSource) {
                        // Only rows tied to a charge event carry an extract gkey; for them the
                        // event's override value type is looked up by that gkey.
                        Object extractGkey = currentValues.getFieldValue(InventoryBizMetafield.EXTRACT_GKEY);
                        if (extractGkey != null) {
                            String overrideValueType = (String) FrameworkPresentationUtils.getEntityFieldValue("ChargeableUnitEvent", (Serializable) extractGkey, ArgoExtractField.BEXU_OVERRIDE_VALUE_TYPE);
                            // Only this row is skipped. Later rows are still recalculated, and the
                            // amount widget is refreshed and redrawn.
                            if (GuaranteeOverrideTypeEnum.FIXED_PRICE.getKey().equals(overrideValueType)) {
                                // Fixed price charges should not be altered, so just skip this row.
                                continue;
                            }
                        }

                        String evntPerfromedFrom = (String) currentValues.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM);
                        String evntPerformedTo = (String) currentValues.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO);
                        String start = (String) currentValues.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
                        String end = (String) currentValues.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY);

                        // A blank guarantee start or end falls back to the event's performed-from
                        // or performed-to date, so an unset guarantee covers the whole performed
                        // period.
                        if (start == null)
                            start = evntPerfromedFrom;
                        if (end == null)
                            end = evntPerformedTo;

                        // An empty start always blocks. An empty end blocks only for STORAGE or
                        // REEFER rows, which need a closed period.
                        if (start.isEmpty() || (end.isEmpty() && isEventTypeStorageOrReefer(currentValues))) {
                            OptionDialog.showError(ArgoPropertyKeys.BILLING_GUARANTEE_START_END_DATES_MUST_NOT_EMPTY, FrameworkPropertyKeys.VALIDATION__ERROR);
                            return;
                        }

                        // The user's time zone is used for the day count so that day boundaries
                        // follow the user's calendar.
                        UserContext userContext = FrameworkPresentationUtils.getUserContext();
                        TimeZone timeZone = userContext.getTimeZone();
                        Date startDate = DateUtil.xmlDateStringToDate(start);
                        Date endDate = DateUtil.xmlDateStringToDate(end);
                        Date performedFromDate = DateUtil.xmlDateStringToDate(evntPerfromedFrom);
                        Date performedToDate = DateUtil.xmlDateStringToDate(evntPerformedTo);

                        // All four dates are truncated to the day before the range check, so the
                        // time of day on any of them does not affect the outcome. The guarantee
                        // period and the performed period are both passed to
                        // ArgoUtils.datesInRange.
                        if (!(ArgoUtils.datesInRange(ArgoUtils.truncate(startDate, Calendar.DATE), ArgoUtils.truncate(endDate, Calendar.DATE), ArgoUtils.truncate(performedFromDate, Calendar.DATE), ArgoUtils.truncate(performedToDate, Calendar.DATE), null))) {
                            OptionDialog.showError(ArgoPropertyKeys.BILLING_GUARANTEE_START_END_DATES_NOT_IN_RANGE, new Object[]{performedFromDate, performedToDate}, FrameworkPropertyKeys.VALIDATION__ERROR);
                            return;
                        }

                        // Both ends count. If differenceInDays gives 2, quantity becomes 3.0; with
                        // a rate of "10.5" the total is 31.5, and both are stored back as the
                        // strings "3.0" and "31.5".
                        Double quantity = DateUtil.differenceInDays(startDate, endDate, timeZone);
                        quantity += 1;
                        // RATE_BILLED is held as text and parsed here. The result is written back
                        // as text because calculateGuaranteeAmount and prepareFieldChangesMap read
                        // TOTAL_CHARGED and QUANTITY_BILLED as strings.
                        Double rate = Double.parseDouble((String) currentValues.getFieldValue(InventoryBizMetafield.RATE_BILLED));
                        Double total = quantity * rate;
                        ((ValueObject) currentValues).setFieldValue(InventoryBizMetafield.QUANTITY_BILLED, (quantity.toString()));
                        ((ValueObject) currentValues).setFieldValue(InventoryBizMetafield.TOTAL_CHARGED, (total.toString()));
                    }
                } catch (ParseException dontWorry) {
                   // an unparseable date stops the recalculation of the remaining rows
                }

                // The sum is taken over the selected-rows attribute, which skips the to-calculate
                // attribute. When that attribute is set, the rows summed may not be the rows just
                // recalculated.
                Double guanranteeTotalAmt = calculateGuaranteeAmount();
                // MONEY is a shared static DecimalFormat, and DecimalFormat is not synchronized,
                // so every use of it locks on the instance.
                synchronized (MONEY) {
                    setWidgetValue(getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT), MONEY.format(guanranteeTotalAmt));
                }

                // Redrawn so the table shows the new quantities and totals alongside the refreshed
                // amount.
                getFormUiProcessor().redrawForm();
            }
        });

        // Removing EXECUTE and adding all four buttons again sets their order to Calculate, Ok,
        // Cancel, Help, following the addButton calls.
        IFormButtonView formButtonView = getFormButtonView();
        // Remove default OK button
        formButtonView.removeButton(FrameworkUserActions.EXECUTE);
        CarinaButton helpButton = getButton(FrameworkUserActions.HELP);
        CarinaButton cancelButton = getButton(FrameworkUserActions.CANCEL);

        formButtonView.addButton(FrameworkUserActions.APPLY, _calculateButton);
        formButtonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
        formButtonView.addButton(FrameworkUserActions.CANCEL, cancelButton);
        formButtonView.addButton(FrameworkUserActions.HELP, helpButton);

        // Written back under the same attribute name it was read from in this method.
        PresentationContextUtils.getRequestContext().setAttribute("invoicePayeeGkey", _payeeGkey);
    }

    /**
     * submit ignores the entity name and gkey it receives and records guarantees row by row from
     * the table model. doAfterSubmit locks the form only when the response has no error.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this) {
            @Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // The framework's own after-submit handling runs before the buttons and widgets
                // are disabled.
                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                // On success, Ok, Calculate and every form widget are disabled, so the recorded
                // rows are not posted again from this form.
                if (!inOutBizResponse.hasError()) {
                    // Disable buttons once  executed.
                    if (_okButton != null) {
                        _okButton.setEnabled(false);
                    }
                    if (_calculateButton != null) {
                        _calculateButton.setEnabled(false);
                    }

                    ICarinaWidget [] formWidgets = getFormWidgets();
                    if (formWidgets != null && formWidgets.length > 0) {
                        for (ICarinaWidget widget : formWidgets) {
                            widget.setEnabled(false);
                        }
                    }
                }
            }

            @NotNull
            @Override
            public BizResponse submit(String entityName, Serializable entityGkey, FieldChanges fieldChanges) {

                // Starts as an empty response, which is returned as it is when there are no rows
                // to record.
                BizResponse response = new BizResponse();
                List<ValueHolder> valueSource = extractValueSourceFromTableModel();
                // Produces one FieldChanges per row, except non-storage rows sharing an extract
                // gkey, which are summed into one; edits made on the form are copied onto each
                // entry.
                List<FieldChanges> gnteFieldChanges = prepareFieldChangesMap(fieldChanges);
                // Collections.sort is stable, so rows with the same extract gkey keep their table
                // order. The merge step relies on that order, because it compares each row with
                // the last entry kept for its gkey.
                Collections.sort(gnteFieldChanges, new ExtractGkeyComparator());
                List<FieldChanges> mergedGnteFieldChanges = null;

                try {
                    // On a ParseException, merged stays null and the sorted, unmerged list is
                    // posted instead.
                    mergedGnteFieldChanges = mergeStorageEventIfNeeded(gnteFieldChanges);
                } catch (ParseException ignore) {
                }


                // The merged list is empty only when the input is empty, so this check keeps the
                // unmerged list in that case.
                if (mergedGnteFieldChanges != null && !mergedGnteFieldChanges.isEmpty()) {
                    gnteFieldChanges = mergedGnteFieldChanges;
                }

                if (!gnteFieldChanges.isEmpty()) {
                    /*
                     * 1) Remove GKEY for Guarantees being added
                     * 2) Record each guarantee (gkey == null)
                     * 3) Add GnteId back to model to prevent further recording
                     */
                    for (FieldChanges fieldChanges1 : gnteFieldChanges) {
                        // The row's gkey is taken off the changes before recording and kept in a
                        // local, so it can be used afterwards to find the table row that gets the
                        // new guarantee id.
                        FieldChange primaryKeyChange = fieldChanges1.getFieldChange(PRIMARY_KEY_ID);
                        Serializable primaryKey = null;
                        if (primaryKeyChange != null) {
                            primaryKey = (Serializable) primaryKeyChange.getNewValue();
                            fieldChanges1.removeFieldChange(PRIMARY_KEY_ID);
                        }

                        // The event type was needed only to decide merging, so it is stripped
                        // before the guarantee is recorded.
                        fieldChanges1.removeFieldChange(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
                        // Each guarantee goes out in its own request. The first error stops the
                        // loop and returns that response, and rows handled before it keep the
                        // guarantee ids already written back to them.
                        response = recordGuarantee(fieldChanges1);
                        if (!response.hasError()) {
                            Serializable guaranteeId = response.getReturnValue();
                            for (ValueHolder currentValues : valueSource) {
                                // After a merge, only the first row of the group has its gkey on
                                // the changes, so only that row gets the guarantee id. When the
                                // changes carried no gkey, primaryKey is null and no row matches.
                                if (currentValues.getFieldValue(PRIMARY_KEY_ID).equals(primaryKey)) {
                                    ((ValueObject) currentValues).setFieldValue(ArgoExtractField.GNTE_GUARANTEE_ID, guaranteeId);
                                }
                            }
                        } else {
                            getFormUiProcessor().redrawForm();
                            return response;
                        }
                    }
                    // The updated rows are stored as the selected rows, so
                    // calculateGuaranteeAmount and the extract helpers see them with their
                    // guarantee ids.
                    PresentationContextUtils.getRequestContext().setAttribute("invoiceItemSelectedVaoFromTableModel", valueSource);
                }
                getFormUiProcessor().redrawForm();
                return response;
            }
        };
    }

    /**
     * Clears the three attributes that the extract helpers read first, so a later form does not
     * pick up these rows. The fallback attribute invoiceItemValueObject is left as it is.
     */
    public void dispose() {
        super.dispose();
        PresentationContextUtils.getRequestContext().setAttribute("invoiceItemSelectedVaoFromTableModel", null);
        PresentationContextUtils.getRequestContext().setAttribute("invoiceItemVaoFromTableModelToCalculate", null);
        PresentationContextUtils.getRequestContext().setAttribute("guaranteeItemVaoFromTableModelToCalculate", null);
    }

    /**
     * The framework sets the given value first. For the four fields below that value is then
     * replaced: the user id and customer are forced and locked, the amount is recomputed, and the
     * payment date is set to now.
     */
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        super.setWidgetValue(inWidget, inValue);
        MetafieldId metafieldId = inWidget.getMetafieldId();
        if (ArgoExtractField.GNTE_N4_USER_ID.equals(metafieldId)) {
            inWidget.setValue(FrameworkPresentationUtils.getUserContext().getUserId());
            inWidget.setEnabled(false);
        } else if (ArgoExtractField.GNTE_GUARANTEE_CUSTOMER.equals(metafieldId)) {
            inWidget.setValue(_payeeGkey);
            inWidget.setEnabled(false);
        } else if (ArgoExtractField.GNTE_GUARANTEE_AMOUNT.equals(metafieldId)) {
            synchronized (MONEY) {
                // Ignores inValue and recomputes the amount from the selected rows, formatted to
                // two decimals; for example, 50.0 becomes "50.00".
                inWidget.setValue(MONEY.format(calculateGuaranteeAmount()));
            }
        } else if (ArgoExtractField.GNTE_PAYMENT_DATE.equals(metafieldId)) {
            inWidget.setValue(new Date());
        }
    }

    /**
     * Asks the inventory facade whether an amount fits the customer's per-container credit limit,
     * for the ufv gkey read from the row's charge event. inOutTotalAmount is passed through, and
     * messages go to a local collector that is not returned.
     */
    @SuppressWarnings("UnusedDeclaration")
    private boolean isPerContainerCreditLimitValid(ValueHolder inTableVao, Double inAmount, MutableDouble inOutTotalAmount) throws BizViolation {
        Serializable customerGkey = (Serializable) inTableVao.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
        Serializable eventGkey = (Serializable) inTableVao.getFieldValue(InventoryBizMetafield.EXTRACT_GKEY);
        Serializable ufvGkey = null;
        // A row without an extract gkey leaves ufvGkey null, and null is what gets passed to the
        // facade.
        if (eventGkey != null) {
            ufvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("ChargeableUnitEvent", eventGkey, ArgoExtractField.BEXU_UFV_GKEY);
        }
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        return invBizFacade.isPerContainerCreditLimitValidForUfv(userContext
                , messageCollector
                , customerGkey
                , inAmount
                , ufvGkey
                , null
                , inOutTotalAmount
        );
    }

    /**
     * Sums TOTAL_CHARGED, taking each value either as text or as a Double. A sum of zero or less,
     * including an empty list, returns null instead of 0.0.
     */
    @Nullable
    private static Double getGuaranteeAmountSum(List<ValueHolder> inTableValues) {
        Double sum = 0.0;
        if (!inTableValues.isEmpty()) {
            for (ValueHolder vh : inTableValues) {
                Double amount;
                Object value = vh.getFieldValue(InventoryBizMetafield.TOTAL_CHARGED);
                if (value instanceof String) {
                    amount = Double.valueOf((String) value);
                } else {
                    amount = (Double) value;
                }
                sum += amount;
            }
        }

        return sum > 0.0 ? sum : null;
    }

    /**
     * Folds a STORAGE, REEFER or LINE_STORAGE entry into the last entry kept for the same extract
     * gkey when their periods join; every other entry is kept as it is. For example, storage
     * entries for days 1 to 5 (quantity "5.0", amount "50.0") and days 6 to 9 ("4.0", "40.0")
     * become one entry for days 1 to 9 with "9.0" and "90.0".
     */
    private List<FieldChanges> mergeStorageEventIfNeeded(List<FieldChanges> inGnteFieldChanges) throws ParseException {

        // Maps each extract gkey to the entry most recently added to the list, so each contiguity
        // check is against the latest kept period for that gkey.
        Map<Long, FieldChanges> mergedFieldChangesMap = new HashMap<Long, FieldChanges>();
        List<FieldChanges> mergedfieldChangesList = new ArrayList<FieldChanges>();


        for (FieldChanges fieldChanges : inGnteFieldChanges) {

            // The extract gkey must be a numeric string, because it is parsed to a Long for the
            // map key.
            Long extractGkey = Long.valueOf((String) fieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY).getNewValue());
            FieldChange fieldChange = fieldChanges.getFieldChange(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
            String eventType = (String) fieldChange.getNewValue();

            if (mergedFieldChangesMap.containsKey(extractGkey) && isEventTypeStorageOrReefer(fieldChanges)) {
                FieldChanges priorChanges = mergedFieldChangesMap.get(extractGkey);
                // Only this entry's start and the prior entry's end are parsed, because those are
                // the two dates that must join.
                Date gnteStartDate = DateUtil.xmlDateStringToDate((String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY).getNewValue());
                String gnteEndDate = (String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY).getNewValue();

                Date priorGnteEndDate = DateUtil.xmlDateStringToDate((String) priorChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY).getNewValue());

                // For REEFER the dates are not compared, so every later REEFER entry with the same
                // gkey is folded in.
                if (isDateContiguous(priorGnteEndDate, gnteStartDate, eventType)) {

                    // The prior entry takes over this entry's end date. This entry is then
                    // dropped, since it is not added to the list.
                    priorChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDate);
                    //get the amounts
                    Double priorAmount = Double.parseDouble((String) priorChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue());
                    Double amount = Double.parseDouble((String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue());
                    //get the days
                    Double priorQuantity = Double.parseDouble((String) priorChanges.getFieldChange(ArgoExtractField.GNTE_QUANTITY).getNewValue());
                    Double quantity = Double.parseDouble((String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_QUANTITY).getNewValue());
                    // Sums are stored back as strings such as "9.0", because each later step
                    // parses these fields from text.
                    quantity += priorQuantity;
                    amount += priorAmount;
                    priorChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, amount.toString());
                    priorChanges.setFieldChange(ArgoExtractField.GNTE_QUANTITY, quantity.toString());
                } else {
                    mergedFieldChangesMap.put(extractGkey, fieldChanges);
                    mergedfieldChangesList.add(fieldChanges);
                }
            } else {
                mergedFieldChangesMap.put(extractGkey, fieldChanges);
                mergedfieldChangesList.add(fieldChanges);
            }
        }

        return mergedfieldChangesList;
    }

    /**
     * Builds one FieldChanges per table row from the guarantee field list, filling blank guarantee
     * fields from the billing fields. A STORAGE or REEFER row always gets its own entry; any other
     * row whose extract gkey is already present is summed into that entry. The caller's field
     * changes are changed in place.
     */
    private List<FieldChanges> prepareFieldChangesMap(FieldChanges inOutFieldChanges) {

        Map<Long, FieldChanges> fieldChangesMap = new HashMap<Long, FieldChanges>();
        List<FieldChanges> fieldChangesList = new ArrayList<FieldChanges>();
        Object value;

        // Every field in the list gets a FieldChange, even when the row's value is null.
        MetafieldIdList getGuaranteeTableFields = getGuaranteeFieldList();
        List<ValueHolder> tableValues = extractValueSourceFromTableModel();
        for (ValueHolder tableRow : tableValues) {

            FieldChanges fieldChanges = new FieldChanges();
            for (MetafieldId tableMetafieldId : getGuaranteeTableFields) {
                // UNIT_ID is taken from the charge entity id
                if (InventoryField.UNIT_ID.equals(tableMetafieldId)) {
                    // UNIT_ID is filled from the row's chargeEntityId field, not from a UNIT_ID
                    // column.
                    value = tableRow.getFieldValue(MetafieldIdFactory.valueOf("chargeEntityId"));
                } else if (ArgoExtractField.GNTE_GUARANTEE_TYPE.equals(tableMetafieldId)) {
                    // Every guarantee built here is PRE_PAY, stored as the enum value itself.
                    value = GuaranteeTypeEnum.PRE_PAY;
                } else if (ArgoExtractField.GNTE_GUARANTEE_START_DAY.equals(tableMetafieldId)) {
                    value = tableRow.getFieldValue(tableMetafieldId);
                    if (value == null) {
                        value = tableRow.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM);
                    }
                } else if (ArgoExtractField.GNTE_GUARANTEE_END_DAY.equals(tableMetafieldId)) {
                    value = tableRow.getFieldValue(tableMetafieldId);
                    if (value == null) {
                        value = tableRow.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO);
                    }
                } else if (ArgoExtractField.GNTE_QUANTITY.equals(tableMetafieldId)) {
                    value = tableRow.getFieldValue(tableMetafieldId);
                    if (value == null) {
                        value = tableRow.getFieldValue(InventoryBizMetafield.QUANTITY_BILLED);
                    }
                } else if (ArgoExtractField.GNTE_GUARANTEE_AMOUNT.equals(tableMetafieldId)) {
                    value = tableRow.getFieldValue(tableMetafieldId);
                    if (value == null) {
                        value = tableRow.getFieldValue(InventoryBizMetafield.TOTAL_CHARGED);
                    }
                } else if (ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID.equals(tableMetafieldId)) {
                    // The row's charge event type is stored under the applied-to-event field,
                    // which merging and the FieldChanges check read later.
                    value = tableRow.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID);
                } else {
                    value = tableRow.getFieldValue(tableMetafieldId);
                }
                fieldChanges.setFieldChange(new FieldChange(tableMetafieldId, value));
            }

            FieldChange extractGkeyChange = fieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
            Long extractGkey = Long.valueOf((String) extractGkeyChange.getNewValue());
            // This check uses the ValueHolder overload, which recognizes only STORAGE and REEFER.
            // A LINE_STORAGE row whose gkey is already present is therefore summed here instead of
            // being kept separate.
            if (isEventTypeStorageOrReefer(tableRow) || !fieldChangesMap.containsKey(extractGkey)) {

                if (inOutFieldChanges != null) {
                    // The form's guarantee amount is removed so it does not replace each row's own
                    // amount. The remaining form changes are set after the row values, so on a
                    // shared field the form value is the one set last.
                    if (inOutFieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT)) {
                        inOutFieldChanges.removeFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
                    }
                    Iterator<FieldChange> fieldChangesIterator = inOutFieldChanges.getIterator();
                    while (fieldChangesIterator.hasNext()) {
                        FieldChange fieldChange = fieldChangesIterator.next();
                        fieldChanges.setFieldChange(fieldChange);
                    }
                }

                // The row's gkey is set last, so submit can match the recorded guarantee back to
                // this row.
                fieldChanges.setFieldChange(PRIMARY_KEY_ID, tableRow.getFieldValue(PRIMARY_KEY_ID));
                fieldChangesMap.put(extractGkey, fieldChanges);
                fieldChangesList.add(fieldChanges);
            } else {
                // Amount and quantity are added into the first entry for this gkey, and this row's
                // other values are dropped. For example, "20.0"/"2.0" plus "30.0"/"3.0" gives
                // "50.0"/"5.0".
                FieldChanges exixtingGnteFieldChanges = fieldChangesMap.get(extractGkey);
                FieldChange existingGnteAmountChange = exixtingGnteFieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
                String existingAmount = (String) existingGnteAmountChange.getNewValue();
                Double priorAmount = Double.valueOf(existingAmount);

                FieldChange existingGnteQtyChange = exixtingGnteFieldChanges.getFieldChange(ArgoExtractField.GNTE_QUANTITY);
                String existingQuantity = (String) existingGnteQtyChange.getNewValue();
                Double priorQuantity = Double.valueOf(existingQuantity);

                FieldChange presentGnteAmountChange = fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
                String presentAmount = (String) presentGnteAmountChange.getNewValue();
                Double amount = Double.valueOf(presentAmount);
                amount += priorAmount;

                FieldChange presentGnteQuantityChange = fieldChanges.getFieldChange(ArgoExtractField.GNTE_QUANTITY);
                String presentQuantity = (String) presentGnteQuantityChange.getNewValue();
                Double quantity = Double.valueOf(presentQuantity);
                quantity += priorQuantity;

                exixtingGnteFieldChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, amount.toString());
                exixtingGnteFieldChanges.setFieldChange(ArgoExtractField.GNTE_QUANTITY, quantity.toString());
            }
        }
        return fieldChangesList;
    }

    /**
     * Returns true when the second date is exactly one calendar day after the first in the user's
     * time zone. Calendar.compareTo compares full instants, so times of day must match as well:
     * 00:00 on the 5th and 00:00 on the 6th gives true, but 08:00 on the 6th gives false. A null
     * first date gives false, and REEFER gives true whatever the second date is.
     */
    private boolean isDateContiguous(Date inFirstDay, Date inSecondDay, String inEventType) {
        if (inFirstDay != null) {
            if ("REEFER".equals(inEventType)) {
                return true;
            }
            Calendar priorDatecalendar = getCalendar(inFirstDay);
            priorDatecalendar.add(Calendar.DATE, 1);

            Calendar gnteStartDay = getCalendar(inSecondDay);

            return priorDatecalendar.compareTo(gnteStartDay) == 0;
        }

        return false;
    }

    /**
     * The calendar uses the user's time zone, so adding a day follows that zone's calendar,
     * including days that are shorter or longer because of clock changes.
     */
    private Calendar getCalendar(Date inPriorGnteStartDay) {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        Calendar calendar = Calendar.getInstance(userContext.getTimeZone());
        calendar.setTime(inPriorGnteStartDay);
        return calendar;
    }

    /**
     * Unlike the ValueHolder overload, this one also treats LINE_STORAGE as storage. It expects
     * the applied-to-event field to be present in the changes.
     */
    private boolean isEventTypeStorageOrReefer(FieldChanges inFieldChanges) {
        boolean retValue = false;
        FieldChange fieldChange = inFieldChanges.getFieldChange(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
        Object eventType = fieldChange.getNewValue();
        if ("STORAGE".equals(eventType) || "REEFER".equals(eventType)
                || "LINE_STORAGE".equals(eventType)) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * Wraps the changes in a single CRUD operation on the Guarantee entity under the current
     * user's context and runs it through the invPrepayGuarantee request. submit takes the
     * response's return value as the new guarantee id.
     */
    private static BizResponse recordGuarantee(FieldChanges inFieldChanges) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 2, "Guarantee", inFieldChanges, null);
        request.addCrudOperation(crudOperation);
        return CrudDelegate.executeBizRequest(request, "invPrepayGuarantee");
    }

    /**
     * Tries the to-calculate attribute first, then the selected rows, then invoiceItemValueObject,
     * and returns null when none of them is set.
     */
    private List<ValueHolder> extractValueSourceFromTableModel() {
        List<ValueHolder> valueSource = (List<ValueHolder>) getRequestContext().getAttribute("guaranteeItemVaoFromTableModelToCalculate");
        if (valueSource == null)
            valueSource = (List<ValueHolder>) getRequestContext().getAttribute("invoiceItemSelectedVaoFromTableModel");
        if (valueSource == null)
            valueSource = (List<ValueHolder>) getRequestContext().getAttribute("invoiceItemValueObject");
        return valueSource;
    }

    /**
     * Same order as the helper above, but it skips the to-calculate attribute, so amount totals
     * come from the selected rows.
     */
    private List<ValueHolder> extractSelectedValueSourceFromTableModel() {
        List<ValueHolder> itemVao = (List<ValueHolder>) getRequestContext().getAttribute("invoiceItemSelectedVaoFromTableModel");
        if (itemVao == null)
            itemVao = (List<ValueHolder>) getRequestContext().getAttribute("invoiceItemValueObject");
        return itemVao;
    }

    /**
     * Returns 0.0 when there is no row list. Each TOTAL_CHARGED must be numeric text; for example,
     * "31.5" and "18.5" give 50.0.
     */
    public Double calculateGuaranteeAmount() {
        Double totalAmount = 0.0;
        List<ValueHolder> itemVao = extractSelectedValueSourceFromTableModel();
        if (itemVao != null) {
            for (ValueHolder vao : itemVao) {
                Double itemAmt = Double.parseDouble((String) vao.getFieldValue(InventoryBizMetafield.TOTAL_CHARGED));
                totalAmount += itemAmt;
            }
        }
        return totalAmount;
    }

    /**
     * Turns date-time text in the yyyy-MM-dd'T'HH:mm:ss pattern into yyyy-MM-dd text. Null or
     * empty input gives null, and text that cannot be parsed is returned with a marker prefix
     * instead of throwing.
     */
    @Nullable
    private static Object formatDate(Object inDateObject) {

        if (inDateObject != null && !"".equals(inDateObject)) {
            try {
                // parse the xml date-time and reformat it as an xml date
                Date date;
                // SimpleDateFormat is not synchronized, so the shared static parser is locked for
                // each parse; the formatter below is locked the same way.
                synchronized (XML_DATE_TIME_SIMPLE_DATE_FORMAT) {
                    date = XML_DATE_TIME_SIMPLE_DATE_FORMAT.parse((String) inDateObject);
                }
                Calendar cal = Calendar.getInstance(FrameworkPresentationUtils.getUserContext().getTimeZone());
                cal.setTime(date);
                inDateObject = cal.getTime();
            } catch (ParseException e) {
                return "UNPARSEABLE DATE: " + inDateObject;
            }

            synchronized (XML_DATE_SIMPLE_DATE_FORMAT) {
                return XML_DATE_SIMPLE_DATE_FORMAT.format(inDateObject);
            }
        } else {
            return null;
        }
    }

    /**
     * Checks only STORAGE and REEFER, read from the row's charge event type field.
     */
    private static boolean isEventTypeStorageOrReefer(ValueHolder inValues) {
        boolean retValue = false;

        if ("STORAGE".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID)) || "REEFER".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID))) {
            retValue = true;
        }

        return retValue;
    }

    //#######################
    // MetafieldIdList helper
    //#######################
    protected MetafieldIdList getGuaranteeFieldList() {
        // Fields copied from each table row into its guarantee changes. It includes the extract
        // gkey, the applied-to-event id and the gkey, which the merge and submit steps read;
        // submit strips the last two before recording.
        return new MetafieldIdList(
                // To identify Unit
                InventoryField.UNIT_ID
                // User info
                , ArgoExtractField.GNTE_N4_USER_ID
                , ArgoExtractField.GNTE_EXTERNAL_USER_ID
                , ArgoExtractField.GNTE_EXTERNAL_USER_ID
                , ArgoExtractField.GNTE_EXTERNAL_CONTACT_NAME
                , ArgoExtractField.GNTE_EXTERNAL_ADDRESS1
                , ArgoExtractField.GNTE_EXTERNAL_ADDRESS2
                , ArgoExtractField.GNTE_EXTERNAL_ADDRESS3
                , ArgoExtractField.GNTE_EXTERNAL_CITY
                , ArgoExtractField.GNTE_EXTERNAL_STATE
                , ArgoExtractField.GNTE_EXTERNAL_COUNTRY
                , ArgoExtractField.GNTE_EXTERNAL_TELEPHONE
                , ArgoExtractField.GNTE_EXTERNAL_FAX
                , ArgoExtractField.GNTE_EXTERNAL_EMAIL_ADDRESS
                // Basic Guarantee section
                , ArgoExtractField.GNTE_GUARANTEE_TYPE
                , ArgoExtractField.GNTE_GUARANTEE_START_DAY
                , ArgoExtractField.GNTE_GUARANTEE_END_DAY
                , ArgoExtractField.GNTE_QUANTITY
                , ArgoExtractField.GNTE_GUARANTEE_AMOUNT
                , ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE
                , ArgoExtractField.GNTE_NOTES
                // Payment Guarantee section
                , ArgoExtractField.GNTE_PAYMENT_TYPE
                , ArgoExtractField.GNTE_GUARANTEE_CUSTOMER
                , ArgoExtractField.GNTE_AUTHORIZATION_NBR
                , ArgoExtractField.GNTE_AUTHORIZATION_EXPIRATION
                , ArgoExtractField.GNTE_TRANSACTION_REFERENCE
                , ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID
                //Hidden fields
                , ArgoExtractField.GNTE_GUARANTEE_CUSTOMER
                , ArgoExtractField.GNTE_APPLIED_TO_CLASS
                , ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY
                , ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY
                , ArgoExtractField.GNTE_GUARANTEE_ID
                , ArgoExtractField.GNTE_N4_USER_ID
                , InventoryBizMetafield.EXTRACT_GKEY
                , ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID
                , PRIMARY_KEY_ID
        );
    }

    /**
     * Columns for the guarantee rows, including the billed quantity, total and rate that the
     * Calculate button reads and writes.
     */
    protected MetafieldIdList getGuaranteeTableFieldList() {
        return new MetafieldIdList(
                ArgoExtractField.GNTE_GUARANTEE_ID
                , ArgoExtractField.GNTE_GUARANTEE_TYPE
                , ArgoExtractField.GNTE_GUARANTEE_START_DAY
                , ArgoExtractField.GNTE_GUARANTEE_END_DAY
                , ArgoExtractField.GNTE_QUANTITY
                , ArgoExtractField.GNTE_GUARANTEE_AMOUNT
                , InventoryBizMetafield.EXTRACT_GKEY
                , InventoryField.UNIT_ID
                , ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID
                , InventoryBizMetafield.QUANTITY_BILLED
                , InventoryBizMetafield.TOTAL_CHARGED
                , InventoryBizMetafield.RATE_BILLED
        );
    }
    /**
     * Row key used to match a FieldChanges back to its table row once the guarantee is recorded.
     */
    public static final MetafieldId PRIMARY_KEY_ID = MetafieldIdFactory.valueOf("gkey");



// --------------------------- MEMBER VARIABLES ---------------------------

    //The Guarantees Customer
    private Serializable _payeeGkey;

    //Calculate button.
    private CarinaButton _calculateButton;
    /**
     * Both button fields are set in configure; doAfterSubmit still checks each one for null before
     * disabling it.
     */
    private CarinaButton _okButton;

    /**
     * At least one integer digit and exactly two decimals, so 0.5 is shown as "0.50";
     * DecimalFormat rounds half-even by default.
     */
    private static final DecimalFormat MONEY = new DecimalFormat("#0.00");

    /**
     * Shared date-only formatter, used by formatDate while holding its lock.
     */
    private static final SimpleDateFormat XML_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared date-time parser, used by formatDate while holding its lock.
     */
    private static final SimpleDateFormat XML_DATE_TIME_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Orders FieldChanges by extract gkey as numbers, so "9" sorts before "10". If either side is
     * null the pair compares equal; each non-null side must carry a numeric extract gkey string.
     */
    private static class ExtractGkeyComparator implements Comparator<FieldChanges> {
        @Override
        public int compare(FieldChanges inFieldChanges1, FieldChanges inFieldChanges2) {
            if (inFieldChanges1 != null && inFieldChanges2 != null) {
                FieldChange extractGkeyChange = inFieldChanges1.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
                Long extractGkey1 = Long.valueOf((String) extractGkeyChange.getNewValue());
                extractGkeyChange = inFieldChanges2.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
                Long extractGkey2 = Long.valueOf((String) extractGkeyChange.getNewValue());
                return extractGkey1.compareTo(extractGkey2);

            } else {
                return 0;
            }
        }
    }
}
