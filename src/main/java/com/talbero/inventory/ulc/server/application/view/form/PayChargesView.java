/*
 * Builds a payment entry panel on demand: the supplied invoice header on top, a payment type and
 * amount form with a swappable detail area in the middle, and OK and Close buttons at the bottom.
 * Each payment type has its own detail pane with its own widget instances, so several fields share
 * a metafield id but never a widget. A value listener on the payment type widget clears the detail
 * area and puts the matching pane in it, and choosing credit can also open a workstation console
 * selection. Nothing is built until getComponent, getOkButton or getCloseButton is first called,
 * and the widget getters and setters do not trigger that build.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ArgoDelegate;
import com.talbero.argo.ulc.server.application.controller.form.ConsoleSelectionFormCommand;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.application.view.panel.ILayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Panel for choosing a payment type and entering its details; callers read entered values through
 * the widget getters once the component has been built.
 */
public class PayChargesView extends AbstractPanel {

    /**
     * Root pane, and also the lazy-build flag: it stays null until initIfNeeded runs, and from
     * then on it holds the finished layout.
     */
    private ULCBorderLayoutPane _component;

    /**
     * Shared fields that stay visible for every payment type; the type widget also drives which
     * detail pane is shown.
     */
    private IFormWidget _paymentType;
    private IFormWidget _paymentAmount;

    /**
     * Widgets for the cheque pane, followed by the per-type widgets of the other panes; each pane
     * has its own copy of notes, bank name and similar fields, so values typed under one payment
     * type are not shown under another.
     */
    private IFormWidget _paymentCheckNo;
    private IFormWidget _paymentCheckDate;
    private IFormWidget _paymentMoneyOrder;
    private IFormWidget _paymentMoneyOrderDate;
    private IFormWidget _paymentCheckRttn;
    private IFormWidget _chequeBankName;
    private IFormWidget _checkPaymentNotes;
    private IFormWidget _moneyOrderPaymentNotes;
    private IFormWidget _creditCardPaymentNotes;
    private IFormWidget _cashPaymentNotes;
    private IFormWidget _moneyOrderBankName;
    private IFormWidget _wireTransferPaymentNotes;
    private IFormWidget _creditCardAuthCode;
    private IFormWidget _wireTransferCreditCardAuthCode;
    private IFormWidget _creditCardBankName;
    private IFormWidget _wiredTransferBankName;
    private IFormWidget _creditCardCheckNo;
    private IFormWidget _wiredTransferCheckNo;
    private IFormWidget _creditCardCheckRttn;
    private IFormWidget _wiredTransferCheckRttn;
    private IFormWidget _creditCardCheckDate;
    private IFormWidget _wiredTransferCheckDate;
    private IFormWidget _creditCardMoneyOrder;
    private IFormWidget _wiredTransferMoneyOrder;
    private IFormWidget _creditCardMoneyOrderDate;
    private IFormWidget _wiredTransferMoneyOrderDate;

    private ULCCarinaButton _okButton;
    private ULCCarinaButton _closeButton;
    /**
     * Header panel supplied by the caller; its component becomes the north part of the root pane
     * when the layout is built.
     */
    private ILayoutPanel _invoiceHeaderPanel;

    /**
     * Cheque and money order panes are layout panels, so their getComponent is added to the detail
     * area; cash, credit card and wire transfer are plain border panes and are added directly.
     */
    private MultipleFieldLayoutPanel _chequePane;
    /**
     * Single slot whose center holds the pane of the selected payment type; the type listener
     * empties and refills it on every value change.
     */
    private ULCBorderLayoutPane _detailPane;
    private MultipleFieldLayoutPanel _moneyOrderPane;
    private ULCBorderLayoutPane _cashPane;
    private ULCBorderLayoutPane _creditCardPane;
    private ULCBorderLayoutPane _wireTransferPane;

    /**
     * Stores the header only; no widgets exist yet, so the widget getters return null until one of
     * the lazy accessors has been called.
     */
    public PayChargesView(ILayoutPanel inInvoiceHeaderPanel) {
        _invoiceHeaderPanel = inInvoiceHeaderPanel;
    }

    /**
     * Builds the whole panel on the first call and returns the same root pane on later calls.
     */
    public ULCComponent getComponent() {
        initIfNeeded();
        return _component;
    }

    /**
     * Guarded by the null check on the root pane, so widgets, panes and the type listener are
     * created once no matter how many accessors call this.
     */
    private void initIfNeeded() {
        if (_component == null) {
            initComponents();
            layoutComponents();
        }
    }

    /**
     * Creates every widget before layout, because createDetailPane puts these fields into maps and
     * registers the listener on the type widget; reversing the order would put nulls into the
     * panes.
     */
    private void initComponents() {
        _component = new ULCBorderLayoutPane();

        _paymentType = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_TYPE);
        _paymentType.getComponent();
        // Each widget comes from its metafield id; the per-type duplicates below use the same ids
        // but are separate instances.
        _paymentAmount = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_AMOUNT);
        _paymentCheckNo =  ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_NUMBER);
        _paymentCheckDate = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_DATE);
        _paymentCheckRttn = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_RTTN);
        _chequeBankName = ViewHelper.createDefaultWidget(InventoryBizMetafield.BANK_NAME);
        _checkPaymentNotes = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_NOTES);
        _moneyOrderPaymentNotes = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_NOTES);
        _creditCardPaymentNotes = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_NOTES);
        _creditCardAuthCode = ViewHelper.createDefaultWidget(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE);
        _wireTransferCreditCardAuthCode = ViewHelper.createDefaultWidget(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE);
        _creditCardBankName = ViewHelper.createDefaultWidget(InventoryBizMetafield.BANK_NAME);
        _wiredTransferBankName = ViewHelper.createDefaultWidget(InventoryBizMetafield.BANK_NAME);
        _creditCardCheckNo = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_NUMBER);
        _wiredTransferCheckNo = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_NUMBER);
        _creditCardCheckRttn = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_RTTN);
        _wiredTransferCheckRttn = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_RTTN);
        _creditCardCheckDate = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_DATE);
        _wiredTransferCheckDate = ViewHelper.createDefaultWidget(InventoryBizMetafield.CHECK_DATE);
        _creditCardMoneyOrder = ViewHelper.createDefaultWidget(InventoryBizMetafield.MONEY_ORDER_NUMBER);
        _wiredTransferMoneyOrder = ViewHelper.createDefaultWidget(InventoryBizMetafield.MONEY_ORDER_NUMBER);
        _creditCardMoneyOrderDate = ViewHelper.createDefaultWidget(InventoryBizMetafield.MONEY_ORDER_DATE);
        _wiredTransferMoneyOrderDate = ViewHelper.createDefaultWidget(InventoryBizMetafield.MONEY_ORDER_DATE);
        _cashPaymentNotes = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_NOTES);
        _wireTransferPaymentNotes = ViewHelper.createDefaultWidget(InventoryBizMetafield.PAYMENT_NOTES);
        _moneyOrderBankName = ViewHelper.createDefaultWidget(InventoryBizMetafield.BANK_NAME);
        _paymentMoneyOrder = ViewHelper.createDefaultWidget(InventoryBizMetafield.MONEY_ORDER_NUMBER);
        _paymentMoneyOrderDate = ViewHelper.createDefaultWidget(InventoryBizMetafield.MONEY_ORDER_DATE);

        // Only the payment type is marked required; none of the detail fields are.
        _paymentType.setRequired(true);
        _okButton = ViewHelper.createOkButton();
        _closeButton = ViewHelper.createCloseButton();
    }

    /**
     * Creates the detail and button panes first, then places header, details and buttons in the
     * north, center and south of the root pane; the header component is fetched here, so the
     * header panel passed to the constructor must not be null.
     */
    private void layoutComponents() {
        ULCContainer detailPane = createDetailPane();
        ULCBorderLayoutPane buttonPane = createButtonPane();
        _component.add(_invoiceHeaderPanel.getComponent(), ULCBorderLayoutPane.NORTH);
        _component.add(detailPane, ULCBorderLayoutPane.CENTER);
        _component.add(buttonPane, ULCBorderLayoutPane.SOUTH);
    }

    /**
     * Builds the type and amount form, all five detail panes and the type listener, then wraps the
     * detail slot and the whole form in untitled bordered panes; cheque is the initial selection.
     */
    private ULCContainer createDetailPane() {
        ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
        // A HashMap is enough here because the rows are added by explicit addFieldAndLabel calls,
        // which fix the display order independent of map iteration.
        Map <MetafieldId, IFormWidget> orderedFormWidgets = new HashMap <MetafieldId, IFormWidget> ();

        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_TYPE, _paymentType);
        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_AMOUNT, _paymentAmount);
        MultipleFieldLayoutPanel typePane = new MultipleFieldLayoutPanel(orderedFormWidgets);
        typePane.addFieldAndLabel(InventoryBizMetafield.PAYMENT_TYPE);
        typePane.addFieldAndLabel(InventoryBizMetafield.PAYMENT_AMOUNT);

        // Created before the listener below so that the listener always has a slot to refill.
        _detailPane = new ULCBorderLayoutPane();

        //Cheque Panel
        orderedFormWidgets = new HashMap<MetafieldId, IFormWidget>();
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_NUMBER, _paymentCheckNo);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_RTTN, _paymentCheckRttn);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_DATE, _paymentCheckDate);
        orderedFormWidgets.put(InventoryBizMetafield.BANK_NAME, _chequeBankName);
        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_NOTES, _checkPaymentNotes);
        _chequePane = new MultipleFieldLayoutPanel(orderedFormWidgets);
        // Rows appear in the order of these calls, not of the puts above: number, bank name, RTTN,
        // date, notes.
        _chequePane.addFieldAndLabel(InventoryBizMetafield.CHECK_NUMBER);
        _chequePane.addFieldAndLabel(InventoryBizMetafield.BANK_NAME);
        _chequePane.addFieldAndLabel(InventoryBizMetafield.CHECK_RTTN);
        _chequePane.addFieldAndLabel(InventoryBizMetafield.CHECK_DATE);
        _chequePane.addFieldAndLabel(InventoryBizMetafield.PAYMENT_NOTES);

        //Money Order Panel
        orderedFormWidgets = new HashMap<MetafieldId, IFormWidget>();
        orderedFormWidgets.put(InventoryBizMetafield.MONEY_ORDER_NUMBER, _paymentMoneyOrder);
        orderedFormWidgets.put(InventoryBizMetafield.MONEY_ORDER_DATE, _paymentMoneyOrderDate);
        orderedFormWidgets.put(InventoryBizMetafield.BANK_NAME, _moneyOrderBankName);
        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_NOTES, _moneyOrderPaymentNotes);
        _moneyOrderPane = new MultipleFieldLayoutPanel(orderedFormWidgets);
        _moneyOrderPane.addFieldAndLabel(InventoryBizMetafield.MONEY_ORDER_NUMBER);
        _moneyOrderPane.addFieldAndLabel(InventoryBizMetafield.MONEY_ORDER_DATE);
        _moneyOrderPane.addFieldAndLabel(InventoryBizMetafield.BANK_NAME);
        _moneyOrderPane.addFieldAndLabel(InventoryBizMetafield.PAYMENT_NOTES);

        //Credit Card Panel
        _creditCardPane = new ULCBorderLayoutPane();
        // A LinkedHashMap is needed for this pane because the local addFieldAndLabel helper walks
        // the map, so insertion order becomes row order.
        orderedFormWidgets = new LinkedHashMap<MetafieldId, IFormWidget>();
        ULCLabel label;
        // The credit card configuration flag, read for the current request's user, decides both
        // the instruction text and which fields the credit card pane has.
        boolean isCreditCardProcessedExternally = (InventoryConfig.BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY.isOn(PresentationContextUtils.getRequestContext().getUserContext()));
        if (isCreditCardProcessedExternally) {
            label = new ULCLabel("Press OK button to proceed.");
        }else{
          label = new ULCLabel("Press OK button and swipe card");
        }
        // When the flag is on, the pane gets seven reference fields ahead of notes; when it is
        // off, notes is the only field and the label asks the user to swipe the card.
        if(isCreditCardProcessedExternally){
        orderedFormWidgets.put(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE, _creditCardAuthCode);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_NUMBER, _creditCardCheckNo);
        orderedFormWidgets.put(InventoryBizMetafield.BANK_NAME, _creditCardBankName);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_RTTN, _creditCardCheckRttn);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_DATE, _creditCardCheckDate);
        orderedFormWidgets.put(InventoryBizMetafield.MONEY_ORDER_NUMBER, _creditCardMoneyOrder);
        orderedFormWidgets.put(InventoryBizMetafield.MONEY_ORDER_DATE, _creditCardMoneyOrderDate);
        }
        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_NOTES, _creditCardPaymentNotes);
        MultipleFieldLayoutPanel crdDetailPane = new MultipleFieldLayoutPanel(orderedFormWidgets);
        // Rows come from the map in insertion order, e.g. with the flag on: auth code, check
        // number, bank name, RTTN, check date, money order number, money order date, notes.
        addFieldAndLabel(crdDetailPane, orderedFormWidgets);
        ULCBoxPane creditPane = new ULCBoxPane(true, 1);
        creditPane.add(label);
        // Fields go north and the instruction label goes center, so the label sits below the
        // fields.
        _creditCardPane.add(crdDetailPane.getComponent(), ULCBorderLayoutPane.NORTH);
        _creditCardPane.add(creditPane, ULCBorderLayoutPane.CENTER);

        //Cash Panel
        _cashPane = new ULCBorderLayoutPane();
        // Cash has just one field, so map order does not matter and a HashMap is used.
        orderedFormWidgets = new HashMap<MetafieldId, IFormWidget>();
        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_NOTES, _cashPaymentNotes);
        MultipleFieldLayoutPanel cashDetailPane = new MultipleFieldLayoutPanel(orderedFormWidgets);
        cashDetailPane.addFieldAndLabel(InventoryBizMetafield.PAYMENT_NOTES);
        _cashPane.add(cashDetailPane.getComponent());

        //WireTransfer Panel
        _wireTransferPane = new ULCBorderLayoutPane();
        // Wire transfer always has all eight fields, in the same order as the credit card pane
        // when its flag is on, again using insertion order through the helper.
        orderedFormWidgets = new LinkedHashMap<MetafieldId, IFormWidget>();
        orderedFormWidgets.put(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE, _wireTransferCreditCardAuthCode);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_NUMBER, _wiredTransferCheckNo);
        orderedFormWidgets.put(InventoryBizMetafield.BANK_NAME, _wiredTransferBankName);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_RTTN, _wiredTransferCheckRttn);
        orderedFormWidgets.put(InventoryBizMetafield.CHECK_DATE, _wiredTransferCheckDate);
        orderedFormWidgets.put(InventoryBizMetafield.MONEY_ORDER_NUMBER, _wiredTransferMoneyOrder);
        orderedFormWidgets.put(InventoryBizMetafield.MONEY_ORDER_DATE, _wiredTransferMoneyOrderDate);
        orderedFormWidgets.put(InventoryBizMetafield.PAYMENT_NOTES, _wireTransferPaymentNotes);
        MultipleFieldLayoutPanel wireTransDetailPane = new MultipleFieldLayoutPanel(orderedFormWidgets);
        addFieldAndLabel(wireTransDetailPane, orderedFormWidgets);
        _wireTransferPane.add(wireTransDetailPane.getComponent());

        // Shows the cheque pane up front to match the initial type value set next.
        _detailPane.add(_chequePane.getComponent(), ULCBorderLayoutPane.CENTER);

        // The initial value is set before the listener is registered, so this assignment cannot
        // reach the listener; that is why the cheque pane is added by hand just above.
        _paymentType.setValue(PaymentTypeEnum.CHECK);

        _paymentType.addFormValueListener(new AbstractCarinaFormValueListener() {
            public void safeValueChanged(FormValueEvent inEvent) {
                // Emptying first means exactly one pane is shown after a change; if the new value
                // matches none of the five types (for example a cleared field), the detail area
                // stays empty.
                _detailPane.removeAll();
                // The widget value is compared with each enum's key rather than with the enum
                // itself, so the widget is expected to hold the key.
                if (PaymentTypeEnum.CHECK.getKey().equals(inEvent.getFormWidgetSource().getValue())) {
                    _detailPane.add(_chequePane.getComponent(), ULCBorderLayoutPane.CENTER);
                } else if (PaymentTypeEnum.MONEY_ORDER.getKey().equals(inEvent.getFormWidgetSource().getValue())) {
                    _detailPane.add(_moneyOrderPane.getComponent(), ULCBorderLayoutPane.CENTER);
                } else if (PaymentTypeEnum.CASH.getKey().equals(inEvent.getFormWidgetSource().getValue())) {
                    _detailPane.add(_cashPane, ULCBorderLayoutPane.CENTER);
                } else if (PaymentTypeEnum.WIRE_TRANSFER.getKey().equals(inEvent.getFormWidgetSource().getValue())) {
                    _detailPane.add(_wireTransferPane, ULCBorderLayoutPane.CENTER);
                } else if (PaymentTypeEnum.CREDIT.getKey().equals(inEvent.getFormWidgetSource().getValue())) {
                    // Selecting credit shows the credit pane and may also start workstation
                    // console selection for the current user.
                    _detailPane.add(_creditCardPane, ULCBorderLayoutPane.CENTER);
                                        UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
                                        ArgoUserContext userContext = (ArgoUserContext)ulcRequestContext.getUserContext();
                                        ValueHolder vao = ArgoDelegate.getWorkstations(ulcRequestContext.getUserContext());
                                        // The console selection opens only when the user has no
                                        // console key, the console window has not been shown yet,
                                        // and the workstation lookup returned a non-null holder;
                                        // otherwise only the pane switch happens.
                                        if(userContext.getConsoleGkey()==null && !userContext.isConsoleWindowShown() && vao != null){
                                        ConsoleSelectionFormCommand console = new ConsoleSelectionFormCommand(null, null);
                                        console.execute("Workstation", null);
                                        }
                }

            }
        });

        // Type and amount sit at the top and the bordered detail slot fills the center, so
        // swapping panes never moves the type field.
        pane.add(typePane.getComponent(), ULCBorderLayoutPane.NORTH);
        pane.add(ViewHelper.createTitledBorderPane(_detailPane, (String) null), ULCBorderLayoutPane.CENTER);
        return ViewHelper.createTitledBorderPane(pane, (String) null);
    }

    /**
     * Adds one labelled row per map key in iteration order; with a LinkedHashMap that is insertion
     * order, with a HashMap the order is not defined, which is why the hash-based panes call
     * addFieldAndLabel directly.
     */
    private void addFieldAndLabel(MultipleFieldLayoutPanel inMultipleFieldLayoutPanel, Map<MetafieldId, IFormWidget> inMap) {
        for (Map.Entry<MetafieldId, IFormWidget> entry : inMap.entrySet()) {
            inMultipleFieldLayoutPanel.addFieldAndLabel(entry.getKey());

        }
    }

    /**
     * The filler takes the center so the button group is pushed to the east edge; OK is bound to
     * the execute action and Close to cancel.
     */
    private ULCBorderLayoutPane createButtonPane() {
        ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
        ButtonView buttonView = new ButtonView(5);
        buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
        buttonView.addButton(FrameworkUserActions.CANCEL, _closeButton);

        buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
        buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
        return buttonPane;
    }


    /**
     * Goes through the lazy build so callers can attach actions before the component has been
     * shown.
     */
    public ULCCarinaButton getOkButton() {
        initIfNeeded();
        return _okButton;
    }

    /**
     * Goes through the lazy build like getOkButton, so the returned button is never null.
     */
    public ULCCarinaButton getCloseButton() {
        initIfNeeded();
        return _closeButton;
    }

    /**
     * Does not trigger the lazy build; returns null until getComponent or one of the button
     * getters has run.
     */
    public IFormWidget getPaymentType() {
        return _paymentType;
    }

    /**
     * Changes only this field; the panes already built keep the widget they were given and the
     * type listener stays on the old widget, and a later lazy build would overwrite this value.
     */
    public void setPaymentType(IFormWidget inPaymentType) {
        _paymentType = inPaymentType;
    }

    /**
     * Like the other widget getters, returns null before the first lazy build.
     */
    public IFormWidget getPaymentAmount() {
        return _paymentAmount;
    }

    /**
     * Changes only this field; the type form built earlier keeps the widget it was given, and a
     * later first build overwrites this value.
     */
    public void setPaymentAmount(IFormWidget inPaymentAmount) {
        _paymentAmount = inPaymentAmount;
    }

    /**
     * Cheque pane widget; null before the first lazy build.
     */
    public IFormWidget getPaymentCheckNo() {
        return _paymentCheckNo;
    }

    /**
     * Changes only this field; the cheque pane keeps the widget it was built with, and a later
     * first build overwrites this value.
     */
    public void setPaymentCheckNo(IFormWidget inPaymentCheckNo) {
        _paymentCheckNo = inPaymentCheckNo;
    }

    /**
     * Money order pane widget; null before the first lazy build.
     */
    public IFormWidget getPaymentMoneyOrder() {
        return _paymentMoneyOrder;
    }

    public void setPaymentMoneyOrder(IFormWidget inPaymentMoneyOrder) {
        _paymentMoneyOrder = inPaymentMoneyOrder;
    }

    public IFormWidget getPaymentCheckDate() {
        return _paymentCheckDate;
    }

    public void setPaymentCheckDate(IFormWidget inPaymentCheckDate) {
        _paymentCheckDate = inPaymentCheckDate;
    }

    /**
     * Money order date field from the money order pane; null before the first lazy build.
     */
    public IFormWidget getPaymentMoneyOrderDate() {
        return _paymentMoneyOrderDate;
    }

    public void setPaymentMoneyOrderDate(IFormWidget inPaymentMoneyOrderDate) {
        _paymentMoneyOrderDate = inPaymentMoneyOrderDate;
    }

    public IFormWidget getChequeBankName() {
        return _chequeBankName;
    }

    public void setChequeBankName(IFormWidget inChequeBankName) {
        _chequeBankName = inChequeBankName;
    }
    /**
     * Notes widget of the cheque pane only; each payment type has its own notes widget.
     */
    public IFormWidget getCheckPaymentNotes() {
        return _checkPaymentNotes;
    }

    public void setCheckPaymentNotes(IFormWidget inCheckPaymentNotes) {
        _checkPaymentNotes = inCheckPaymentNotes;
    }
    /**
     * Notes widget of the money order pane only.
     */
    public IFormWidget getMoneyOrderPaymentNotes() {
        return _moneyOrderPaymentNotes;
    }

    public void setMoenyOrderPaymentNotes(IFormWidget inMoneyOrderPaymentNotes) {
        _moneyOrderPaymentNotes = inMoneyOrderPaymentNotes;
    }

    /**
     * Notes widget of the credit card pane, which is the only credit card field shown when the
     * credit card flag is off.
     */
    public IFormWidget getCreditCardPaymentNotes() {
        return _creditCardPaymentNotes;
    }

    public void setCreditCardPaymentNotes(IFormWidget inCreditCardPaymentNotes) {
        _creditCardPaymentNotes = inCreditCardPaymentNotes;
    }

    /**
     * Notes widget of the cash pane, that pane's only field.
     */
    public IFormWidget getCashPaymentNotes() {
        return _cashPaymentNotes;
    }

    public void setCashPaymentNotes(IFormWidget inCashPaymentNotes) {
        _cashPaymentNotes = inCashPaymentNotes;
    }

    /**
     * Notes widget of the wire transfer pane.
     */
    public IFormWidget getWireTransferPaymentNotes() {
        return _wireTransferPaymentNotes;
    }

    public void setWireTransferPaymentNotes(IFormWidget inWireTransferPaymentNotes) {
        _wireTransferPaymentNotes = inWireTransferPaymentNotes;
    }

    public IFormWidget getPaymentCheckRttn() {
        return _paymentCheckRttn;
    }

    public void setPaymentCheckRttn(IFormWidget inPaymentCheckRttn) {
        _paymentCheckRttn = inPaymentCheckRttn;
    }

    public IFormWidget getMoneyOrderBankName() {
        return _moneyOrderBankName;
    }

    public void setMoneyOrderBankName(IFormWidget inMoneyOrderBankName) {
        _moneyOrderBankName = inMoneyOrderBankName;
    }
    /**
     * Credit card auth code widget; it is always created but is only placed on the credit card
     * pane when the credit card flag is on.
     */
    public IFormWidget getCreditCardAuthCode() {
        return _creditCardAuthCode;
    }

    public void setCreditCardAuthCode(IFormWidget inCreditCardAuthCode) {
        _creditCardAuthCode = inCreditCardAuthCode;
    }

    /**
     * Auth code widget of the wire transfer pane, separate from the credit card one.
     */
    public IFormWidget getWireTransferCreditCardAuthCode() {
        return _wireTransferCreditCardAuthCode;
    }

    public void setWireTransferCreditCardAuthCode(IFormWidget inWireTransferCreditCardAuthCode) {
        _wireTransferCreditCardAuthCode = inWireTransferCreditCardAuthCode;
    }

    /**
     * Created in every case but shown only when the credit card flag is on, like the other credit
     * card reference fields below.
     */
    public IFormWidget getCreditCardBankName() {
        return _creditCardBankName;
    }

    public void setCreditCardBankName(IFormWidget inCreditCardBankName) {
        _creditCardBankName = inCreditCardBankName;
    }

    /**
     * Wire transfer pane widgets from here on are always shown when wire transfer is selected.
     */
    public IFormWidget getWiredTransferBankName() {
        return _wiredTransferBankName;
    }

    public void setWiredTransferBankName(IFormWidget inWiredTransferBankName) {
        _wiredTransferBankName = inWiredTransferBankName;
    }

    /**
     * Shown on the credit card pane only when the credit card flag is on.
     */
    public IFormWidget getCreditCardCheckNo() {
        return _creditCardCheckNo;
    }

    public void setCreditCardCheckNo(IFormWidget inCreditCardCheckNo) {
        _creditCardCheckNo = inCreditCardCheckNo;
    }

    public IFormWidget getWiredTransferCheckNo() {
        return _wiredTransferCheckNo;
    }

    public void setWiredTransferCheckNo(IFormWidget inWiredTransferCheckNo) {
        _wiredTransferCheckNo = inWiredTransferCheckNo;
    }

    public IFormWidget getCreditCardCheckRttn() {
        return _creditCardCheckRttn;
    }

    public void setCreditCardCheckRttn(IFormWidget inCreditCardCheckRttn) {
        _creditCardCheckRttn = inCreditCardCheckRttn;
    }

    public IFormWidget getWiredTransferCheckRttn() {
        return _wiredTransferCheckRttn;
    }

    public void setWiredTransferCheckRttn(IFormWidget inWiredTransferCheckRttn) {
        _wiredTransferCheckRttn = inWiredTransferCheckRttn;
    }

    /**
     * Shown on the credit card pane only when the credit card flag is on.
     */
    public IFormWidget getCreditCardCheckDate() {
        return _creditCardCheckDate;
    }

    public void setCreditCardCheckDate(IFormWidget inCreditCardCheckDate) {
        _creditCardCheckDate = inCreditCardCheckDate;
    }

    public IFormWidget getWiredTransferCheckDate() {
        return _wiredTransferCheckDate;
    }

    public void setWiredTransferCheckDate(IFormWidget inWiredTransferCheckDate) {
        _wiredTransferCheckDate = inWiredTransferCheckDate;
    }

    public IFormWidget getCreditCardMoneyOrder() {
        return _creditCardMoneyOrder;
    }

    public void setCreditCardMoneyOrder(IFormWidget inCreditCardMoneyOrder) {
        _creditCardMoneyOrder = inCreditCardMoneyOrder;
    }

    public IFormWidget getWiredTransferMoneyOrder() {
        return _wiredTransferMoneyOrder;
    }

    public void setWiredTransferMoneyOrder(IFormWidget inWiredTransferMoneyOrder) {
        _wiredTransferMoneyOrder = inWiredTransferMoneyOrder;
    }

    /**
     * Last of the credit card reference fields; with the flag off it exists but is never laid out,
     * so its value stays whatever the widget starts with.
     */
    public IFormWidget getCreditCardMoneyOrderDate() {
        return _creditCardMoneyOrderDate;
    }

    public void setCreditCardMoneyOrderDate(IFormWidget inCreditCardMoneyOrderDate) {
        _creditCardMoneyOrderDate = inCreditCardMoneyOrderDate;
    }

    /**
     * Wire transfer money order date, shown just above the wire transfer notes row.
     */
    public IFormWidget getWiredTransferMoneyOrderDate() {
        return _wiredTransferMoneyOrderDate;
    }

    public void setWiredTransferMoneyOrderDate(IFormWidget inWiredTransferMoneyOrderDate) {
        _wiredTransferMoneyOrderDate = inWiredTransferMoneyOrderDate;
    }
}
