/*
 * Drives a form that shows a unit's draft invoice charges and lets the user finalize the invoice,
 * pay all or selected charges, or record a prepaid guarantee. initForm reads the user's
 * permissions and whether the form was opened only to inquire. configure copies the invoice values
 * passed in as form attributes into a working ValueObject, publishes the invoice and its items in
 * the request context, and resets the selected and unselected item lists that the button listeners
 * later read from that context. configureButtonPane builds the action buttons from those flags;
 * each listener refuses an invoice whose total is below 1.0 and otherwise opens another variform
 * with the working values. Paying a partial selection first checks that no charge event is split
 * between selected and unselected rows, then deletes the unselected items on the server and adopts
 * the invoice values it returns.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormButtonView;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.api.ICancelInvoiceHeper;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ViewUnitQueryChargesController extends FormController implements ICancelInvoiceHeper {

	/**
	 * Set in initForm from the role decision manager; the guarantee button is created either way
	 * but only shown and tracked when this is true.
	 */
	private boolean _isPrepayAllowed;
	/**
	 * True when the "queryChargesAction" attribute is exactly "INQUIRE"; then configureButtonPane
	 * adds no action buttons, only cancel and help.
	 */
	private boolean _isInquireAction;
	private boolean _isFinalizeAllowed;
	/**
	 * Draft number taken from the working values at the end of configure; cancelInvoice uses it
	 * and sets it to null after a cancel that succeeds.
	 */
	private String _invDraftNbr;
	/**
	 * Invoice as passed in through the "invoiceValueObject" attribute; it is passed on to the next
	 * form and is the only source of the guarantee button's total check.
	 */
	private ValueObject _invoiceValues;
	/**
	 * Working copy shown on the form and passed to the pay, finalize and guarantee forms; the pay
	 * selected listener replaces it with the values the server returns after deleting items.
	 */
	private ValueObject _currentValues;
	/**
	 * Draft number read from the passed-in invoice values; it stays null when no invoice values
	 * were supplied.
	 */
	private String _invoiceDraftNbr;

	/**
	 * The buttons are kept in fields so their listeners can put the button's own label into error
	 * messages.
	 */
	private CarinaButton _guaranteeSelectedButton;
	private CarinaButton _finalizeInvButton;
    private CarinaButton _paySelectedButton;
	private CarinaButton _payInvoiceButton;

	/**
	 * Works out the permission and inquire flags before the base class initializes the form.
	 */
	public boolean initForm() {
		IDecisionManager decisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");

		SecurableActionElement.valueOf(ArgoUserActions.INV_PAY_INVOICE, "INV122");

		ISecurableObject finalizeInvoiceObj = SecurableActionElement.valueOf(ArgoUserActions.INV_FINALIZE_INVOICE, "INV132");
		ISecurableObject prePayGuaranteeObj = SecurableActionElement.valueOf(ArgoUserActions.INV_PREPAY_GUARANTEE, "INV121");

		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		// Check if the user is allowed to PPG on this form.
		_isPrepayAllowed = decisionManager.isAllowed(userContext, prePayGuaranteeObj);
		_isFinalizeAllowed = decisionManager.isAllowed(userContext, finalizeInvoiceObj);
		// Any other action value, or a missing attribute, leaves the form in action mode.
		_isInquireAction = "INQUIRE".equals(AttributeUtils.getAttributeAsString(getAttribute("queryChargesAction")));

		return super.initForm();
	}

	/**
	 * Configures the form and sets the field values.
	 */
	public void configure() {
		// Loads the invoice data and shares it through the request context.
		super.configure();

		// Values are fetched only while the fields are still null, so a later configure run keeps
		// a working copy the pay selected listener has already replaced.
		if (_invoiceValues == null) {
			_invoiceValues = (ValueObject) getAttribute("invoiceValueObject");
		}

		// Must yield a non-null ValueObject, because the copy loop below and the draft number read
		// write into and read from it.
		if (_currentValues == null) {
			_currentValues = (ValueObject) getAttribute("invoiceCurrentValues");
		}

		if (_invoiceValues != null) {
			Map map = _invoiceValues.getMetafieldIdValueMapCopy();

			// Each invoice entry goes through setFieldValue so the money fields are converted; an
			// entry overwrites any value already held for the same metafield.
			for (Object entryObj : map.entrySet()) {
				Map.Entry entry = (Map.Entry) entryObj;

				setFieldValue((MetafieldId) entry.getKey(), entry.getValue());
			}
		}

		if (_invoiceValues != null) {
			RequestContext requestContext = PresentationContextUtils.getRequestContext();
			requestContext.setAttribute("invoiceValueObject", _invoiceValues);
			requestContext.setAttribute("invoiceItemValueObject", _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_ITEMS));
			// The three selection lists are cleared so rows chosen before this run are not read by
			// the pay or guarantee listeners.
			requestContext.setAttribute("invoiceItemSelectedVaoFromTableModel", null);
			requestContext.setAttribute("invoiceItemUnSelectedVaoFromTableModel", null);
			requestContext.setAttribute("guaranteeItemVaoFromTableModelToCalculate", null);
			_invoiceDraftNbr = (String) _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
		}

		// Read after the copy loop, so a draft number in the invoice values takes precedence over
		// the one first held in the working values.
		_invDraftNbr = (String) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
	}

	/**
	 * Sets the ValueObject fields based on the Metafield values.
	 *
	 * @param inFieldId Metafield Identifier
	 * @param inValue Metafield Value
	 */
	private void setFieldValue(MetafieldId inFieldId, Object inValue) {

		// Only charges, taxes and total are converted with ArgoUtils.getMoneyValue; null values
		// and all other fields are stored unchanged.
		if (((InventoryBizMetafield.INVOICE_CHARGES.equals(inFieldId)) || (InventoryBizMetafield.INVOICE_TAXES.equals(inFieldId)) ||
				(InventoryBizMetafield.INVOICE_TOTAL.equals(inFieldId))) && (inValue != null)) {
			inValue = ArgoUtils.getMoneyValue(inValue);
		}

		_currentValues.setFieldValue(inFieldId, inValue);
	}

	/**
	 * The gkey is ignored; the form always shows the working copy built in configure.
	 */
	public ValueHolder fetchCurrentValues(Serializable inEntityGkey) throws BizViolation {
		return _currentValues;
	}

	/**
	 * Removes the default execute button and lays out the action buttons, followed by cancel and
	 * help.
	 */
	protected void configureButtonPane() {
		super.configureButtonPane();

		IFormButtonView formButtonView = getFormButtonView();
		formButtonView.removeButton(FrameworkUserActions.EXECUTE);

		if (!"-888888".equals(_invoiceDraftNbr)) {
		}

		// In inquire mode none of the four action buttons is created, so disableActionButtons then
		// has nothing to disable.
		if (!_isInquireAction) {

			// Configure the Pre Pay GPR button.
			configureGuaranteeSelectedBtn(formButtonView);
			// Configure Finalize Invoice button.
			configureFinalizeInvoiceBtn(formButtonView);
            // Configure Pay Selected button.
			configurePaySelectedBtn(formButtonView);
            // Configure Pay Invoice button.
			configurePayInvoiceBtn(formButtonView);
		}

		// Cancel and help are added after the action buttons, and only when the base form supplied
		// them.
		CarinaButton cancelButton = getButton(FrameworkUserActions.CANCEL);
		CarinaButton helpButton = getButton(FrameworkUserActions.HELP);

		if (cancelButton != null) {
			formButtonView.addButton(FrameworkUserActions.CANCEL, cancelButton);
		}

		if (helpButton != null) {
			formButtonView.addButton(FrameworkUserActions.HELP, helpButton);
		}
	}

	/**
	 * Runs the base cancel handling, then cancels the draft invoice and clears the two selection
	 * lists.
	 */
	@Override
	public void handleCancelEvent() {
		super.handleCancelEvent();
		cancelInvoice();
		cleanUp();
	}

	/**
	 * Only the selected and unselected lists are cleared; the invoice and item attributes stay in
	 * the request context.
	 */
	private void cleanUp() {
		PresentationContextUtils.getRequestContext().setAttribute("invoiceItemSelectedVaoFromTableModel", null);
		PresentationContextUtils.getRequestContext().setAttribute("invoiceItemUnSelectedVaoFromTableModel", null);
	}

	/**
	 * Configures the Finalize Invoice button.
	 *
	 * @param inFormButtonView IFormButtonView
	 */
	private void configureFinalizeInvoiceBtn(IFormButtonView inFormButtonView) {
		// The listener reads _currentValues when clicked, so it sees any values the pay selected
		// listener has swapped in.
		_finalizeInvButton = PresentationViewHelper.createButton(InventoryPropertyKeys.LABEL_FINALIZE_INVOICE, FrameworkIcons.CREATE_16x16_NORMAL);
		_finalizeInvButton.addListener(new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				// The total is expected here as a String and parsed; a missing total counts as
				// 0.0, so "0.99" or no total both fail the check below.
				Object invoiceTotalObj = _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
				Double total = 0.0;

				if (invoiceTotalObj != null) {
					total = Double.valueOf((String) invoiceTotalObj);
				}

				if (total < 1.0) {
					OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] { _finalizeInvButton.getLabel() },
							FrameworkPropertyKeys.VALIDATION__ERROR);
					// Disables every tracked action button, not only this one.
					disableActionButtons();

					return;
				}

				// Opens form INV132 with the unit gkey as its single source entry and both value
				// objects as attributes.
				Long unitGkey = (Long) _currentValues.getFieldValue(InventoryField.UNIT_GKEY);
				VariformUiCommand finalizeInvCommand = new VariformUiCommand("INV132");
				finalizeInvCommand.setAttribute("invoiceCurrentValues", _currentValues);
				finalizeInvCommand.setAttribute("invoiceValueObject", _invoiceValues);
				finalizeInvCommand.setSource(Arrays.asList(new Serializable[] { unitGkey }));
				finalizeInvCommand.execute();
			}
		});

		// Without finalize permission the button is created but neither shown nor tracked.
		if (_isFinalizeAllowed) {
			inFormButtonView.addButton(ArgoUserActions.INV_FINALIZE_INVOICE, _finalizeInvButton);
			addActionButton(_finalizeInvButton);
		}
	}

    /**
     * Configures the Pay Selected button.
     *
     * @param inFormButtonView IFormButtonView
     */
    private void configurePaySelectedBtn(IFormButtonView inFormButtonView) {
        // Added for every user who gets action buttons, with no permission check.
        _paySelectedButton = PresentationViewHelper.createButton(InventoryPropertyKeys.LABEL_PAY_SELECTED, FrameworkIcons.DELETE_16x16_NORMAL);
        _paySelectedButton.addListener(new AbstractCarinaEventListener() {
            @Override
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                Object invoiceTotalObj = _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
                Double total = 0.0;

                if (invoiceTotalObj != null) {
                    total = Double.valueOf((String) invoiceTotalObj);
                }

                if (total < 1.0) {
                    OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] { _paySelectedButton.getLabel() },
                            FrameworkPropertyKeys.VALIDATION__ERROR);
                    disableActionButtons();

                    return;
                }

                // The lists are read from the request context at click time and hold ValueObject
                // rows.
                RequestContext requestContext = PresentationContextUtils.getRequestContext();
                List selectedRows = (List) requestContext.getAttribute("invoiceItemSelectedVaoFromTableModel");
                List unSelectedRows = (List) requestContext.getAttribute("invoiceItemUnSelectedVaoFromTableModel");

                // Nothing selected means nothing to pay, so the error is shown but the buttons
                // stay enabled.
                if (selectedRows == null || selectedRows.isEmpty()) {
                    OptionDialog.showError(InventoryPropertyKeys.PAY_INVOICE_SELECTED_FAILURE, new Object[] { _paySelectedButton.getLabel() },
                            FrameworkPropertyKeys.VALIDATION__ERROR);
                    return;
                }
                // When every row is selected the invoice is paid as it stands; otherwise the
                // unselected items are removed first.
                if (!unSelectedRows.isEmpty()) {
	                // Stops when a charge event has rows on both sides; validateSelection has
	                // already shown the message.
	                if (!validateSelection(selectedRows, unSelectedRows)) {
		                return;
	                }
					String draftNbr = (String) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
	                ValueObject newValues = deleteUnSelectedItemsFromInvoice(draftNbr, unSelectedRows, _currentValues);
					if (newValues == null) {
						return; // error messages have already been displayed
					}
	                // From here on the form and the pay form work with the reduced invoice.
	                _currentValues = newValues;
	                // The returned total is read as a Double; a null total skips the check and
	                // carries on to payment.
	                total = (Double) newValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
	                if (total != null && total < 1.0) {
		                OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] { _paySelectedButton.getLabel() },
				                FrameworkPropertyKeys.VALIDATION__ERROR);
		                disableActionButtons();

		                return;
	                }
	                // Rewrites the charge, tax and total widgets so the form matches the reduced
	                // invoice.
	                updateInvoiceTotalsLabels();
                }
                // Opens the pay form in selected mode and then hides this window.
                showPayChargesView("paySelectedInvoice");
	            getFormUiProcessor().hideWindow(ViewUnitQueryChargesController.this);
            }
        });

        inFormButtonView.addButton(ArgoUserActions.INV_PAY_SELECTED, _paySelectedButton);
		addActionButton(_paySelectedButton);
    }

    /**
     * Formats the three Double amounts with MONEY, for example 12.5 as "12.50" and 0.456 as
     * "0.46"; widgets missing from the form are skipped.
     */
    protected void updateInvoiceTotalsLabels() {
        Double charges = (Double) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_CHARGES);
        Double taxes = (Double) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_TAXES);
        Double total = (Double) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);

        ICarinaWidget invoiceCharges = getFormWidget(InventoryBizMetafield.INVOICE_CHARGES);
        ICarinaWidget invoiceTaxes = getFormWidget(InventoryBizMetafield.INVOICE_TAXES);
        ICarinaWidget invoiceTotal = getFormWidget(InventoryBizMetafield.INVOICE_TOTAL);
        // MONEY is a single static DecimalFormat, which is not thread safe, so every use of it is
        // serialized on the instance itself.
        synchronized (MONEY) {
            if (invoiceCharges != null) {
                invoiceCharges.setValue(MONEY.format(charges));
            }
            if (invoiceTaxes != null) {
                invoiceTaxes.setValue(MONEY.format(taxes));
            }
            if (invoiceTotal != null) {
                invoiceTotal.setValue(MONEY.format(total));
            }
        }
    }

/**
	 * Configures the Pay Invoice button.
	 *
	 * @param inFormButtonView IFormButtonView
	 */
	private void configurePayInvoiceBtn(IFormButtonView inFormButtonView) {
		// Added for every user who gets action buttons; the click pays the whole invoice with no
		// selection handling.
		_payInvoiceButton = PresentationViewHelper.createButton(InventoryPropertyKeys.LABEL_PAY_INVOICE, FrameworkIcons.OK_16x16_NORMAL);
		_payInvoiceButton.addListener(new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				Object invoiceTotalObj = _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
				Double total = 0.0;

				if (invoiceTotalObj != null) {
					total = Double.valueOf((String) invoiceTotalObj);
				}

				if (total < 1.0) {
					OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] { _payInvoiceButton.getLabel() },
							FrameworkPropertyKeys.VALIDATION__ERROR);
					disableActionButtons();

					return;
				}

				// "payAllInvoice" tells the pay form to settle every item; this window is hidden
				// after the launch.
				showPayChargesView("payAllInvoice");
				getFormUiProcessor().hideWindow(ViewUnitQueryChargesController.this);
			}
		});

		inFormButtonView.addButton(ArgoUserActions.INV_PAY_INVOICE, _payInvoiceButton);
		addActionButton(_payInvoiceButton);
	}

	/**
	 * Configures the Pre Pay Guarantee button.
	 *
	 * @param inFormButtonView IFormButtonView
	 */
	private void configureGuaranteeSelectedBtn(IFormButtonView inFormButtonView) {
		// Created always, shown only with prepay permission.
		_guaranteeSelectedButton = PresentationViewHelper.createButton(InventoryPropertyKeys.LABEL_PREPAY_GUARANTEE, FrameworkIcons.CREATE_16x16_NORMAL);
		_guaranteeSelectedButton.addListener(new AbstractCarinaEventListener() {
			@Override
			protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
				// Unlike the other buttons, the total comes from the passed-in invoice values as a
				// Double, and a null total passes the check.
				Double total = (Double) _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);

				if ((total != null) && (total < 1.0)) {
					OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] { _guaranteeSelectedButton.getLabel() },
							FrameworkPropertyKeys.VALIDATION__ERROR);
					disableActionButtons();

					return;
				}

				RequestContext requestContext = PresentationContextUtils.getRequestContext();
				List selectedRows = (List) requestContext.getAttribute("invoiceItemSelectedVaoFromTableModel");
				List unSelectedRows = (List) requestContext.getAttribute("invoiceItemUnSelectedVaoFromTableModel");

				// When nothing is selected, every invoice item is taken as selected and none as
				// unselected.
				if (selectedRows == null || selectedRows.isEmpty()) {
					selectedRows = (List) requestContext.getAttribute("invoiceItemValueObject");
					unSelectedRows = new ArrayList();
				}

				if (selectedRows != null) {
					String draftNbr = (String) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);

					if ((total != null) && (total < 1.0)) {
						OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] { _guaranteeSelectedButton.getLabel() },
								FrameworkPropertyKeys.VALIDATION__ERROR);
						disableActionButtons();

						return;
					}
				}

				// Cancels the draft, opens the paid guarantee form and hides this window.
				showRecordPaidGuaranteeView();
			}
		});

		if (_isPrepayAllowed) {
			inFormButtonView.addButton(ArgoUserActions.INV_PREPAY_GUARANTEE, _guaranteeSelectedButton);
			addActionButton(_guaranteeSelectedButton);
		}
	}

	/**
	 * Displays the form record paid guarantees view.
	 */
	private void showRecordPaidGuaranteeView() {
		// The draft invoice is cancelled before the guarantee form opens; a cancel that fails
		// leaves _invDraftNbr set so a later cancel tries again.
		cancelInvoice();

		Long unitGkey = (Long) _currentValues.getFieldValue(InventoryField.UNIT_GKEY);
		VariformUiCommand recordPaidGuaranteecommand = new VariformUiCommand("FORM_PAID_GUARANTEE");
		recordPaidGuaranteecommand.setAttribute("invoiceCurrentValues", _currentValues);
		recordPaidGuaranteecommand.setAttribute("invoiceValueObject", _invoiceValues);

		// The payee gkey is passed separately so the guarantee form gets it as its own attribute.
		Long payeeGkey = (Long) _currentValues.getFieldValue(InventoryBizMetafield.INVOICE_PAYEE);
		recordPaidGuaranteecommand.setAttribute("invoicePayeeGkey", payeeGkey);
		recordPaidGuaranteecommand.execute();
		getFormUiProcessor().hideWindow(this);
	}

	/**
	 * Deletes the unselected items from the draft invoice.
	 *
	 * @param inDraftNbr draft number of the invoice
	 * @param inUnSelectedRows rows that were not selected
	 * @param inCurrentValues current invoice values
	 * @return the updated invoice values, or null if the request failed
	 */
	@Nullable
    private static ValueObject deleteUnSelectedItemsFromInvoice(String inDraftNbr, List inUnSelectedRows, ValueObject inCurrentValues) {
		// Sends one delete request for the unselected items and returns the server's invoice
		// values, filled in from the request where the response lacks a field.
		FieldChanges fieldChanges = new FieldChanges();
        // The draft number is set first, so the copy loop below cannot replace it with the value
        // held in the working copy.
        fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR, inDraftNbr);
        Map map = inCurrentValues.getMetafieldIdValueMapCopy();

        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            MetafieldId metafieldId = (MetafieldId) entry.getKey();
            if (!fieldChanges.hasFieldChange(metafieldId)) {
                fieldChanges.setFieldChange(metafieldId, entry.getValue());
            }
        }
        // One gkey is sent per distinct extract event: unselected rows (E1, 10), (E1, 11), (E2,
        // 12) give gkeys [10, 12], taking the first row of each event.
        List<String> gKeys = new ArrayList<>();
        List<String> eventGKeys = new ArrayList<>();
        for (Object currentRow : inUnSelectedRows) {
            ValueObject vao = (ValueObject) currentRow;
            String eventGKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
            if (!eventGKeys.contains(eventGKey)) {
                eventGKeys.add(eventGKey);
                String gKey = vao.getFieldAsString(MetafieldIdFactory.valueOf("gkey"));
                gKeys.add(gKey);
            }
        }
		UserContext userContext = FrameworkPresentationUtils.getUserContext();
		BizRequest request = new BizRequest(userContext);
        // A single operation on the "Unit" entity carries the merged field changes and the
        // collected item gkeys.
        CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, gKeys.toArray());
		request.addCrudOperation(crudOperation);
		BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invDeleteInvoiceItems");
		ValueObject newInvoiceValues = null;

		// The response is read only when displayMessagesIfNeeded returns false; otherwise null is
		// returned and the caller stops.
		if (!FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, InventoryPropertyKeys.PAY_INVOICE_SELECTED_FAILURE,
				FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
			newInvoiceValues = bizResponse.getValueObject("Unit");

            if (newInvoiceValues != null) {
                Iterator<FieldChange> fieldChangesIterator = fieldChanges.getIterator();

                // Fields the response lacks are filled from the request values, while values the
                // server returned are kept.
                while (fieldChangesIterator.hasNext()) {
                    FieldChange fieldChange = fieldChangesIterator.next();
                    newInvoiceValues.setFieldIfNotPresent(fieldChange.getMetafieldId(), fieldChange.getNewValue());
                }
            }
		}

		return newInvoiceValues;
	}

    /**
     *  Selected rows and unselected rows have same events to delete, selection fails.
     *  Selected rows and unselected rows have different events, it can be either pay selected or pay invoice i.e., pay selected events and delete unselected events.
     *
     *  Validates the Pay selection criteria.
     *
     * @return true if no event is shared between selected and unselected rows
     */
	private static boolean validateSelection(List inSelectedRows, List inUnSelectedRows) {
        // Fails when a charge event has rows on both sides: selected events {E1, E2} and
        // unselected {E2, E3} share E2, so the check fails.
        List<String> selectedEventGkeys =  new ArrayList<>();
        List<String> unSelectedEventGkeys =  new ArrayList<>();
        List<String> commonEventGkeys =  new ArrayList<>();
        for (Object currentRow : inSelectedRows) {
            ValueObject vao = (ValueObject) currentRow;
            String gKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
            selectedEventGkeys.add(gKey);
        }
        for (Object currentRow : inUnSelectedRows) {
            ValueObject vao = (ValueObject) currentRow;
            String gKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
            unSelectedEventGkeys.add(gKey);
        }
        // Shared events are collected in the order of the selected rows; a gkey repeated among
        // selected rows is added again, which does not change the result.
        for (String selectedGKey : selectedEventGkeys) {
            if (unSelectedEventGkeys.contains(selectedGKey)) {
                commonEventGkeys.add(selectedGKey);
            }
        }
        // For the message, distinct chargeEventTypeId values of every row of a shared event are
        // gathered, selected rows first, then unselected.
        if (!commonEventGkeys.isEmpty()) {
	        List<String> eventIds =  new ArrayList<>();
	        for (Object currentRow : inSelectedRows) {
		        ValueObject vao = (ValueObject) currentRow;
		        String gKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
		        if (commonEventGkeys.contains(gKey)) {
			        String chargeEventTypeId = vao.getFieldAsString(MetafieldIdFactory.valueOf("chargeEventTypeId"));
			        if (!eventIds.contains(chargeEventTypeId)) {
				        eventIds.add(chargeEventTypeId);
			        }
		        }
	        }
	        for (Object currentRow : inUnSelectedRows) {
		        ValueObject vao = (ValueObject) currentRow;
		        String gKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
		        if (commonEventGkeys.contains(gKey)) {
			        String chargeEventTypeId = vao.getFieldAsString(MetafieldIdFactory.valueOf("chargeEventTypeId"));
			        if (!eventIds.contains(chargeEventTypeId)) {
				        eventIds.add(chargeEventTypeId);
			        }
		        }
	        }
            // Joins the ids with ", ", for example ids A and B become "A, B".
            StringBuilder idStr= new StringBuilder();
            for (String id : eventIds) {
                if (idStr.length() > 0) {
                    idStr.append(", ").append(id);
                } else {
                    idStr.append(id);
                }
            }
	        // The violation is shown as a dialog before false is returned, so callers only need to
	        // stop.
	        BizViolation violation = BizViolation.create(InventoryPropertyKeys.PAY_INVOICE_SELECTED_SAME_EVENTS_SHOULD_BE_SELECTED, null, idStr.toString());
            MessageDialog.showMessageDialog(violation, InventoryPropertyKeys.PAY_INVOICE_SELECTED_FAILURE, FrameworkPropertyKeys.VALIDATION__ERROR);
            return false;
        }
        return true;
    }

	/**
	 * Cancels the current draft invoice being built for this unit.
	 */
	private void cancelInvoice() {
		// Calls the one-argument cancelInvoice only while a draft number is held, so repeated
		// calls after a success send nothing.
		if (_invDraftNbr != null) {
			BizResponse response = cancelInvoice(_invDraftNbr);

			// The draft number is kept when the response has an error, so the next cancel request
			// retries it.
			if (!response.hasError()) {
				_invDraftNbr = null;
			}
		}
	}

	/**
	 * Launches the Record Payments Pay Charges Form.
	 *
	 * @param inInvoiceAction pay action passed to the form
	 */
	private void showPayChargesView(String inInvoiceAction) {
		// Opens FORM_PAY_INVOICE_CHARGES with both value objects, the pay mode and the unit gkey
		// as the single source entry; callers hide this window afterwards.
		Long unitGkey = (Long) _currentValues.getFieldValue(InventoryField.UNIT_GKEY);
		String userAction = (String) getAttribute("queryChargesAction");
		VariformUiCommand payInvCmd = new VariformUiCommand("FORM_PAY_INVOICE_CHARGES");
		payInvCmd.setAttribute("invoiceCurrentValues", _currentValues);
		payInvCmd.setAttribute("invoiceValueObject", _invoiceValues);
		payInvCmd.setAttribute("payInvoiceAction", inInvoiceAction);
		payInvCmd.setSource(Arrays.asList(new Serializable[] { unitGkey }));
		payInvCmd.execute();
	}

	/**
	 * disables action(guarantee, finalize or pay) buttons.
	 */
	protected void disableActionButtons() {
		// Only buttons registered through addActionButton are disabled, so finalize and guarantee
		// are affected only when the user had permission for them.
		if (!_actionButtons.isEmpty()) {
			// Null entries in the list are skipped.
			_actionButtons.stream().filter(button -> button != null).forEach(button -> button.setEnabled(false));
		}
	}

	/**
	 * Registers a button so a failed total check can disable it along with the other action
	 * buttons.
	 */
	protected void addActionButton(CarinaButton inButton) {
		 _actionButtons.add(inButton);
	}

	/**
	 * The buttons added by this form's controller; disableActionButtons affects only them.
	 */
	private List<CarinaButton> _actionButtons = new ArrayList<>();
	/**
	 * At least one integer digit and exactly two decimals; shared by all instances and used only
	 * inside the synchronized block.
	 */
	private final static DecimalFormat MONEY = new DecimalFormat("#0.00");

}
