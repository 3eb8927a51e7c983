/*
 * Extends the invoice payment command with a form that can finalize the invoice or record pre-pay
 * guarantees for the invoice's item rows. createFormViewFactory loads the query result into the
 * invoice item table controller and passes it, the current values and the command itself to a
 * nested factory, whose configureView adds a finalize button and a prepay button according to the
 * command's two flags. The prepay button builds one set of field changes per guarantee from the
 * selected rows, checks the summed amount against the customer's per-unit limit, cancels the
 * invoice draft and opens a guarantee dialog. In that dialog, Calculate recomputes each row's
 * quantity and total from its days and rate. OK validates, sorts and merges the entries, then
 * sends each one through recordGuarantee as a CRUD request on the Guarantee entity.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.model.table.MutableValueHolderTableModel;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.FormViewOption;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.ulc.server.application.controller.table.InvoiceItemTableViewController;
import com.talbero.inventory.ulc.server.application.view.form.RecordPrepayGuaranteeView;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.mutable.MutableDouble;
import org.apache.commons.lang.time.DateUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Extension of the PayInvoiceCommand which creates pre-paid Guaranties
 */
public class PrepayGuaranteeCommand extends PayInvoiceCommand {

	/**
	 * Constructor
	 *
	 * @param inFormId         Form used to collect date and user defined values as required to issue this command.
	 * @param inIsModal        Specify <code>true</code> if the view corresponding to the form should be modal.
	 * @param inInvoiceValues  Values useful in relation to the subject of this command.
	 * @param inCurrentValues  Values useful in relation to the subject of this command.
	 * @param inTableValueList List of ValueObject to populate the table values.
	 */
	public PrepayGuaranteeCommand(String inFormId, boolean inIsModal, ValueObject inInvoiceValues,
											 ValueObject inCurrentValues, List inTableValueList) {
		super(inFormId, inIsModal, inInvoiceValues, inCurrentValues, inTableValueList);
		// Kept on this command because createFormViewFactory hands this same value object to the
		// nested factory, which reads the invoice total, payee, unit gkey, unit id and draft
		// number from it.
		_currentValues = inCurrentValues;
	}

	/**
	 * Constructor
	 *
	 * @param inFormId         Form used to collect date and user defined values as required to issue this command.
	 * @param inIsModal        Specify <code>true</code> if the view corresponding to the form should be modal.
	 * @param inInvoiceValues  Values useful in relation to the subject of this command.
	 * @param inCurrentValues  Values useful in relation to the subject of this command.
	 * @param inTableValueList List of ValueObject to populate the table values.
	 * @param inPrepayAllowed	Indicates, Prepay Guarantee.
	 * @param inFinalizeAllowed	Indicates, Finalize Invoice.
	 */	
	public PrepayGuaranteeCommand(String inFormId, boolean inIsModal, ValueObject inInvoiceValues, ValueObject inCurrentValues, List inTableValueList, boolean inPrepayAllowed, boolean inFinalizeAllowed) {
		// The superclass receives the same arguments as in the five-argument constructor; this
		// constructor differs only in setting the two button flags below.
		super(inFormId, inIsModal, inInvoiceValues, inCurrentValues, inTableValueList);
		_currentValues = inCurrentValues; 
		// Sets the flags read by configureView in this command's factory.
		_prepayAllowed = inPrepayAllowed;
		_finalizeAllowed = inFinalizeAllowed;		
	}
	
	/**
	 * Create an {@link IMetafieldFormViewFactory} to be used to create a view a given user interface object.
	 *
	 * @param inForm
	 * @param inFormAction
	 * @return factory
	 */
	protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {

		// The table controller is a bean from the current ULC request context, filled here with
		// this command's query result before the factory is built.
		InvoiceItemTableViewController itemTableController = (InvoiceItemTableViewController) UlcRequestContextFactory.currentUlcRequestContext().getBean("invoiceItemTableViewController");
		itemTableController.setValues(getQueryResult());
		itemTableController.setMasterPrimaryKey(0);
		// Stores the controller's table in the inherited _table field before the factory exists,
		// so the command holds the same table the form will show.
		_table = itemTableController.getTableView().getTable();
		// The factory gets this command so its button listeners can read the flags and draft
		// number, fetch the selected rows and register or disable action buttons.
		return new PrepayGuaranteeFormViewFactory(inForm, inFormAction, itemTableController, _currentValues, this);
	}

	/**
	 * Call the API to update the given bizRequest - which has been set to create a CRUD operation, with the field
	 * changes which includes values returned by the form.
	 *
	 * @param inFieldChanges User entered changes for a given record.
	 * @return response of the processed request
	 */
	private static BizResponse recordGuarantee(FieldChanges inFieldChanges) {

		// The handler class and method registered under "invPrepayGuarantee" become the update
		// target of a request built for the current user.
		ApiMapping mapping = ApiMappings.getApiMapping("invPrepayGuarantee");

		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
		UserContext userContext = requestContext.getUserContext();
		BizRequest request = new BizRequest(userContext);
		request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
		// One CRUD operation on the "Guarantee" entity carries the caller's field changes; the
		// first and last arguments are null.
		CrudOperation crudOperation = new CrudOperation(null, 2, "Guarantee",
						inFieldChanges, null);
		request.addCrudOperation(crudOperation);

		// The OK listener calls this once per guarantee entry and reads the response's return
		// value as the new guarantee id and its message collector for errors.
		return (BizResponse) CrudDelegate.processBizRequest(request);
	}

	/**
	 * Private static nested factory, so it reaches the command's private fields and the static
	 * recordGuarantee only through the command reference it stores.
	 */
	private static class PrepayGuaranteeFormViewFactory extends PayInvoiceCommand.PayInvoiceFormViewFactory {

		/**
		 * The command's current values, read by the listeners for invoice total, payee, unit gkey,
		 * unit id and draft number.
		 */
		private ValueObject _values;
		/**
		 * The owning command, used for its flags, draft number, selected rows, action buttons,
		 * cancelInvoice and parent window.
		 */
		private PrepayGuaranteeCommand _payInvoiceCommand;

		PrepayGuaranteeFormViewFactory(Form inForm, FormAction inFormAction,
																	 InvoiceItemTableViewController inItemTableController, ValueObject inValues,
																	 PrepayGuaranteeCommand inPayInvoiceCommand) {
			super(inForm, inFormAction, inItemTableController, inValues, inPayInvoiceCommand);
			_values = inValues;
			_payInvoiceCommand = inPayInvoiceCommand;
		}

		/**
		 * The extra buttons are added only when the invoice has a real draft number. Each button
		 * is shown only when its matching flag of the command is set.
		 */
		protected void configureView(final IMetafieldFormView inView) {
			// The superclass configures the view first; the buttons below are added to the view it
			// leaves.
			super.configureView(inView);
			// "-888888" is the default draft number value
			if (!"-888888".equals(_payInvoiceCommand._invoiceDraftNbr)) {
				UlcRequestContextFactory.currentUlcRequestContext();
				if(_payInvoiceCommand._finalizeAllowed) {
					PropertyKey payActionText = InventoryPropertyKeys.LABEL_FINALIZE_INVOICE;
					// The button is placed at the leading edge under the finalize action and
					// registered with the command through addActionButton.
					final ULCButton finalizeInvoice = ViewHelper.createButton(payActionText, FrameworkIcons.CREATE_16x16_NORMAL);
					inView.addButton(ArgoUserActions.INV_FINALIZE_INVOICE, finalizeInvoice, FormViewOption.LEADING);
					_payInvoiceCommand.addActionButton(finalizeInvoice);

					finalizeInvoice.addActionListener(new AbstractCarinaActionListener() {
						protected void safeActionPerformed(ActionEvent inEvent) {
							Double invoiceTotal = (Double) _values.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
							// A total below 1.0, such as 0.75, is refused with an error naming
							// this button's text, and the command's action buttons are disabled; a
							// null total passes the check.
							if (invoiceTotal != null && invoiceTotal < 1.0) {
								OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE,
												new Object[]{finalizeInvoice.getText()}, FrameworkPropertyKeys.VALIDATION__ERROR);
								_payInvoiceCommand.disableActionButtons();
								return;
							}
							// Finalizing is handed to FinalizeInvoiceCommand with form id "INV132"
							// and the current values, run on the "Unit" entity with the invoice's
							// unit gkey as the only key and this form's window as parent.
							Long unitGkey = (Long) _values.getFieldValue(InventoryField.UNIT_GKEY);
							FinalizeInvoiceCommand command = new FinalizeInvoiceCommand("INV132", "invFinalizeInvoice", true, _values);
							command.setParentWindow(getParentWindow());
							command.execute("Unit", new Long[]{unitGkey});
						}
					});

				}
				if (_payInvoiceCommand._prepayAllowed) {
					PropertyKey payActionText = InventoryPropertyKeys.LABEL_PREPAY_GUARANTEE;
					// The prepay button is registered with the command the same way as the
					// finalize button.
					final ULCButton saveButton = ViewHelper.createButton(payActionText, FrameworkIcons.CREATE_16x16_NORMAL);
					inView.addButton(ArgoUserActions.INV_PREPAY_GUARANTEE, saveButton, FormViewOption.LEADING);
					_payInvoiceCommand.addActionButton(saveButton);

					saveButton.addActionListener(new AbstractCarinaActionListener() {

						@Override
						protected void safeActionPerformed(ActionEvent inEvent) {
							Double invoiceTotal = (Double) _values.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
							// Same zero-owed check as the finalize button; the Double is unboxed
							// and compared with 1, so a null total is allowed through.
							if (invoiceTotal != null && invoiceTotal < 1) {
								OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE,
												new Object[]{saveButton.getText()}, FrameworkPropertyKeys.VALIDATION__ERROR);
								_payInvoiceCommand.disableActionButtons();
								return;
							}

							// The payee gkey becomes the customer context of the guarantee view
							// built from the command's selected rows.
							Long payeeGkey = (Long) _values.getFieldValue(InventoryBizMetafield.INVOICE_PAYEE);

							showRecordPaidGuaranteeView(payeeGkey);
						}

					});
				}
			}
		}

		/**
		 * Builds the guarantee view, runs the per-unit limit check, then cancels the draft, closes
		 * the invoice form and opens a modal dialog whose Calculate, OK and Close listeners are
		 * attached here.
		 */
		private void showRecordPaidGuaranteeView(Long inPayeeGkey) {
			final RecordPrepayGuaranteeView paidGuaranteeview = new RecordPrepayGuaranteeView(_payInvoiceCommand.getSelectedRows(), inPayeeGkey);
			// prepareFieldChangesMap returns a new list: one entry per row, except that
			// non-storage rows with an already seen extract gkey are folded into an earlier entry.
			final List<FieldChanges> fieldChangesList = prepareFieldChangesMap(paidGuaranteeview);
			if (fieldChangesList != null) {
				// The sum is null when no entry has a positive total, and the limit check is then
				// skipped.
				Double sum = getGuaranteeAmountSum(fieldChangesList);
				FieldChanges fieldChanges = fieldChangesList.iterator().next(); // the first entry supplies the customer for the limit check
				if (sum != null) {
					try {
						// The MutableDouble is passed to the facade as an in-out value and later
						// shown in the violation message next to the customer's per-unit guarantee
						// limit.
						MutableDouble inOutTotalAmount = new MutableDouble();
						if (!isPerContainerCreditLimitValid(fieldChanges, sum, inOutTotalAmount)) {
							Serializable customerGkey = (Serializable) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER).getNewValue();
							// The limit is read from the customer's ScopedBizUnit entity only to
							// fill the error message; the check itself is done by the facade.
							Object limit = ViewHelper.getEntityFieldValue("ScopedBizUnit", customerGkey, ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT);
							BizViolation bv = BizViolation.create(ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_EXCEEDS_PER_UNIT_LIMIT, null, inOutTotalAmount,
											limit);
							MessageDialog.showMessageDialog(bv, InventoryPropertyKeys.RECORD_PAID_GUARANTEE_FAILURE, FrameworkPropertyKeys.VALIDATION__ERROR);
							return;
						}
					} catch (BizViolation inBizViolation) {
						// A BizViolation thrown by the limit check is shown under the same failure
						// title and also stops before the draft is cancelled.
						MessageDialog.showMessageDialog(inBizViolation, InventoryPropertyKeys.RECORD_PAID_GUARANTEE_FAILURE,
										FrameworkPropertyKeys.VALIDATION__ERROR);
						return;
					}
				}
			}

			// The invoice draft is cancelled and its form closed before the guarantee dialog is shown.
			// A failed limit check returns earlier and leaves both. If the dialog is closed without
			// saving, the draft stays cancelled, as when the invoice form is closed.
			String invDraftNbr = (String) _values.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
			cancelInvoice(invDraftNbr);
			getParentWindow().dispose();
			// The dialog is modal, parented to the main frame, and wraps the guarantee view's
			// component.
			final ULCCarinaDialog dialog = ViewHelper.createDialog(ControllerHelper.getMainFrame(), paidGuaranteeview.getComponent(),
							InventoryPropertyKeys.RECORD_GUARANTEE, true);
			dialog.setVisible(true);
			dialog.setDefaultButton(paidGuaranteeview.getOkButton());

			IFormWidget paymentDateWidget = paidGuaranteeview.getFormWidget(ArgoExtractField.GNTE_PAYMENT_DATE);
			// The visitor sets the payment date widget to the current time, whatever widget type
			// the view created for that field.
			paymentDateWidget.accept(new AbstractFormWidgetVisitor() {
				public void visit(IFormWidget inFormWidget) {
					inFormWidget.setValue(new java.util.Date());
				}
			});

			// Calculate recomputes each row's billed quantity and total in place. Fixed-price rows
			// are skipped. Start and end come from the guarantee days or, if those are null, from
			// the event's performed dates. Any failed check stops the loop, and rows already
			// updated keep their new values.
			paidGuaranteeview.getCalculateButton().addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {
					try {
						MutableValueHolderTableModel tableModel = (MutableValueHolderTableModel) paidGuaranteeview.getTable().getMetafieldTableModel();
						for(int i = 0; i < tableModel.getRowCount(); i++) {
							ValueHolder currentValues = tableModel.getCompleteValues(i);
							// The override type is looked up on the ChargeableUnitEvent entity
							// only when the row has an extract gkey; rows without one are
							// recomputed.
							Object extractGkey = currentValues.getFieldValue(InventoryBizMetafield.EXTRACT_GKEY);
							if (extractGkey != null) {
								String overrideValueType = (String) ViewHelper.getEntityFieldValue("ChargeableUnitEvent", (Serializable) extractGkey,
									ArgoExtractField.BEXU_OVERRIDE_VALUE_TYPE);
								if (GuaranteeOverrideTypeEnum.FIXED_PRICE.getKey().equals(overrideValueType)) {
									// A fixed-price row is not recomputed; the loop moves on to
									// the next row.
									continue;
								}
							}
							
							String evntPerfromedFrom = (String) currentValues.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_FROM);
							String evntPerformedTo = (String) currentValues.getFieldValue(InventoryBizMetafield.EVENT_PERFORMED_TO);
							String start = (String) currentValues.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
							String end = (String) currentValues.getFieldValue(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
							
							if (start == null) {
								start = evntPerfromedFrom;
							}
							
							if (end == null) {
								end = evntPerformedTo;
							}
							
							// A missing start stops the whole calculation. A missing end stops it
							// only for STORAGE, REEFER or LINE_STORAGE rows. On either stop, the
							// amount widget is not updated and the OK button is not enabled here.
							if (start == null || start.isEmpty() || ((end == null || end.isEmpty()) && isEventTypeStorageOrReefer(currentValues))) {
								OptionDialog.showError(ArgoPropertyKeys.BILLING_GUARANTEE_START_END_DATES_MUST_NOT_EMPTY,
												FrameworkPropertyKeys.VALIDATION__ERROR);
								return;
							}
	
							UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
							UserContext userContext = ulcRequestContext.getUserContext();
							// The user's time zone is used for the day difference, so day
							// boundaries follow the user's zone.
							TimeZone timeZone = userContext.getTimeZone();
	
							Date startDate = DateUtil.xmlDateStringToDate(start);
							Date endDate = DateUtil.xmlDateStringToDate(end);
							Date performedFromDate = DateUtil.xmlDateStringToDate(evntPerfromedFrom);
							Date performedToDate = DateUtil.xmlDateStringToDate(evntPerformedTo);
	
							// All four dates are truncated to whole days. The guarantee start and
							// end must pass ArgoUtils.datesInRange against the event's performed
							// range; otherwise the error shows the performed dates and the
							// calculation stops.
							if (!ArgoUtils.datesInRange(DateUtils.truncate(startDate, Calendar.DATE),
											DateUtils.truncate(endDate, Calendar.DATE),
											DateUtils.truncate(performedFromDate, Calendar.DATE),
											DateUtils.truncate(performedToDate, Calendar.DATE), null)) {
								OptionDialog.showError(ArgoPropertyKeys.BILLING_GUARANTEE_START_END_DATES_NOT_IN_RANGE,
												new Object[]{performedFromDate, performedToDate}, FrameworkPropertyKeys.VALIDATION__ERROR);
								return;
							}
	
							// The range is inclusive. For example, start on day 1 and end on day 3
							// give a difference of 2, so quantity is 3.0; with a rate of "10.5"
							// the total is 31.5. Both are written back as the strings "3.0" and
							// "31.5".
							Double quantity = DateUtil.differenceInDays(startDate, endDate, timeZone);
							quantity += 1;
							Double rate = Double.parseDouble((String) currentValues.getFieldValue(InventoryBizMetafield.RATE_BILLED));
							Double total = quantity * rate;
	
							tableModel.setValueAt(quantity.toString(), i,
											tableModel.getColumnIndex(InventoryBizMetafield.QUANTITY_BILLED));
							tableModel.setValueAt(total.toString(), i,
											tableModel.getColumnIndex(InventoryBizMetafield.TOTAL_CHARGED));
						}
					} catch (ParseException e) {
						OptionDialog.showError(InventoryPropertyKeys.RECORD_PAID_GUARANTEE_FAILURE, FrameworkPropertyKeys.VALIDATION__ERROR);
						return;
					}
	
					// After every row passes, the view's total is formatted with MONEY, so 31.5
					// shows as "31.50". The lock is held because DecimalFormat is not thread-safe
					// and MONEY is one shared static instance.
					Double guanranteeTotalAmt = paidGuaranteeview.calculateGuaranteeAmount();
					IFormWidget nguranteeAmtwidget = paidGuaranteeview.getGuaranteeAmountWidget();
					synchronized (MONEY) {
						nguranteeAmtwidget.setValue(MONEY.format(guanranteeTotalAmt));
					}
					// OK is enabled only when a calculation has completed without error.
					paidGuaranteeview.getOkButton().setEnabled(true);
				}
			});

			paidGuaranteeview.getOkButton().addActionListener(new AbstractCarinaActionListener() {
				// OK validates the view, rebuilds the entries from the current table values,
				// merges contiguous storage periods and records each entry as a guarantee. It
				// stops at the first response with errors.
				protected void safeActionPerformed(ActionEvent inEvent) {
					boolean hasError = false;
					try {
						paidGuaranteeview.validate();
					} catch (BizViolation bv) {
						ViewHelper.displayMessagesIfNeeded(bv.iterator(), MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
										FrameworkPropertyKeys.VALIDATION__ERROR);
						return;
					}
					final List<FieldChanges> gnteFieldChanges = prepareFieldChangesMap(paidGuaranteeview);
					// Collections.sort is stable, so entries with the same extract gkey stay in
					// table order. The merge step needs this, because it compares each entry's
					// start with the end of the entry kept for that gkey.
					Collections.sort(gnteFieldChanges, new ExtractGkeyComparator());
					List<FieldChanges> mergedGnteFieldChanges = null;
					try {
						mergedGnteFieldChanges = mergeStorageEventIfNeeded(gnteFieldChanges);
					} catch (ParseException e) {
						OptionDialog.showError(InventoryPropertyKeys.RECORD_PAID_GUARANTEE_FAILURE, FrameworkPropertyKeys.VALIDATION__ERROR);
						return;
					}

					// For a non-empty input the merge returns at least one entry, so the sorted
					// list is replaced whenever there is something to record.
					if (mergedGnteFieldChanges != null && !mergedGnteFieldChanges.isEmpty()) {
						gnteFieldChanges.clear();
						gnteFieldChanges.addAll(mergedGnteFieldChanges);
					}

					if (!gnteFieldChanges.isEmpty()) {
						for (FieldChanges fieldChanges : gnteFieldChanges) {

							// The row key and the applied-to-event id are used only on this side,
							// to find the table row and to drive merging, so both are removed
							// before the changes are sent.
							FieldChange primaryKeyChange = fieldChanges.getFieldChange(invoiceItemGkeyId);
							Serializable primaryKey = (Serializable) primaryKeyChange.getNewValue();
							fieldChanges.removeFieldChange(invoiceItemGkeyId);
							fieldChanges.removeFieldChange(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);

							final BizResponse response = recordGuarantee(fieldChanges);
							Serializable guaranteeId = (Serializable) response.getReturnValue();

							// The new guarantee id is written into column 0 of the row whose
							// primary key matches; this happens before the response is checked for
							// errors.
							int rowIndex = paidGuaranteeview.getTable().getMetafieldTableModel().getRowIndex(primaryKey);
							paidGuaranteeview.getTable().setValueAt(guaranteeId, rowIndex, 0);
							MessageCollector mc = response.getMessageCollector();
							// The first failed response is shown and ends the loop; guarantees
							// already recorded are kept.
							if (mc.hasError()) {
								hasError = true;
								MessageDialog.showMessageDialog(response, InventoryPropertyKeys.RECORD_PAID_GUARANTEE_FAILURE,
												InventoryPropertyKeys.RECORD_PAID_GUARANTEE_FAILURE);
								break;
							}
						}

					}

					// Success or failure, the widgets and both buttons are disabled afterwards, so
					// the dialog can then only be closed.
					paidGuaranteeview.disableWidgets();
					paidGuaranteeview.getOkButton().setEnabled(false);
					paidGuaranteeview.getCalculateButton().setEnabled(false);


				}
			});

			paidGuaranteeview.getCloseButton().addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {
					// Close disposes the view and then the dialog; the invoice form was already
					// disposed before the dialog opened.
					paidGuaranteeview.dispose();
					dialog.dispose();
				}
			});

		}

		@Nullable
		private Double getGuaranteeAmountSum(List<FieldChanges> inFieldChangesList) {
			// Amounts can arrive as String or Double. For example, "31.5" and 12.0 give 43.5.
			// Entries without an amount are skipped, and a sum of zero or less is returned as
			// null.
			Double sum = 0.0;
			if (!inFieldChangesList.isEmpty()) {
				for (FieldChanges changes : inFieldChangesList) {
					if (changes.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT)) {
						Object value = changes.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue();
						Double amount;
						if (value instanceof String) {
							amount = Double.valueOf((String) value);
						} else {
							amount = (Double) value;
						}

						sum += amount;
					}
				}
			}

			return sum > 0 ? sum : null;
		}

		List<FieldChanges> prepareFieldChangesMap(RecordPrepayGuaranteeView inPaidGuaranteeview) {
			// The map finds the entry already started for an extract gkey. The list holds the
			// entries in the order they were first created, and that order is returned.
			Map<Long, FieldChanges> fieldChangesMap = new HashMap<Long, FieldChanges>();
			List<FieldChanges> fieldChangesList = new ArrayList<FieldChanges>();
			MetafieldIdList formFields = inPaidGuaranteeview.getFormFields();
			MetafieldIdList getGuaranteeTableFields = inPaidGuaranteeview.getGuaranteeTableFields();
			ValueHolder[] tableValues = inPaidGuaranteeview.getTableValues();

			for (ValueHolder tableRow : tableValues) {
				FieldChanges fieldChanges = new FieldChanges();

				// Form widget values, such as payment date and customer, are copied into the entry
				// of every row, so all guarantees share them.
				Map widgetsMap = inPaidGuaranteeview.getWidgets();
				for (Object formField : formFields) {
					MetafieldId metafieldId = (MetafieldId) formField;
					IFormWidget widget = (IFormWidget) widgetsMap.get(metafieldId);
					if (widget != null) {
						Object value = widget.getValue();
						fieldChanges.setFieldChange(new FieldChange(metafieldId, value));
					}
				}

				for (MetafieldId tableMetafieldId : getGuaranteeTableFields) {
					Object value;
					// The unit id comes from the command's values and the guarantee type is always
					// PRE_PAY. Days, quantity and amount fall back to the row's performed dates,
					// billed quantity and total charged. The applied-to-event id takes the row's
					// charge event type id.
					if (InventoryField.UNIT_ID.equals(tableMetafieldId)) {
						value = _values.getFieldValue(InventoryField.UNIT_ID);
					} else if (ArgoExtractField.GNTE_GUARANTEE_TYPE.equals(tableMetafieldId)) {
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
						value = tableRow.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID);
					} else {
						value = tableRow.getFieldValue(tableMetafieldId);
					}
					fieldChanges.setFieldChange(new FieldChange(tableMetafieldId, value));
				}

				FieldChange extractGkeyChange = fieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
				// The extract gkey must be a String holding a number for Long.valueOf to parse it.
				Long extractGkey = Long.valueOf((String) extractGkeyChange.getNewValue());

				// A non-storage row whose gkey is already mapped is folded into that entry. The
				// map holds the entry stored last for the gkey, which can be a storage-type entry.
				// Storage rows never fold here.
				if (!isEventTypeStorageOrReefer(tableRow) && fieldChangesMap.containsKey(extractGkey)) {
					FieldChanges exixtingGnteFieldChanges = fieldChangesMap.get(extractGkey);

					FieldChange existingGnteAmountChange = exixtingGnteFieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
					// This path expects the stored amount and quantity to be strings. For example,
					// "20.0" plus a present "15.0" gives "35.0".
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

				} else {
					// Only an entry that starts a new guarantee gets the row's primary key, so a
					// folded row's own key is not kept and no guarantee id is written back to that
					// row.
					fieldChanges.setFieldChange(invoiceItemGkeyId, tableRow.getEntityPrimaryKey());
					fieldChangesMap.put(extractGkey, fieldChanges);
					fieldChangesList.add(fieldChanges);
				}
			}
			return fieldChangesList;
		}

		/**
		 * Merges storage-type entries for the same gkey when each starts right after the previous
		 * one ends. For example, days 1–5 with quantity "5.0" and amount "50.0", followed by days
		 * 6–8 with "3.0" and "30.0", become days 1–8 with "8.0" and "80.0". Entries that are not
		 * merged replace the map entry, so the next entry is compared with them.
		 */
		private List<FieldChanges> mergeStorageEventIfNeeded(List<FieldChanges> inGnteFieldChanges) throws ParseException {
			Map<Long, FieldChanges> mergedFieldChangesMap = new HashMap<Long, FieldChanges>();
			List<FieldChanges> mergedfieldChangesList = new ArrayList<FieldChanges>();
			for (FieldChanges fieldChanges : inGnteFieldChanges) {

				Long extractGkey = Long.valueOf((String) fieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY).getNewValue());
				FieldChange fieldChange = fieldChanges.getFieldChange(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
				String eventType = (String) fieldChange.getNewValue();

				if (mergedFieldChangesMap.containsKey(extractGkey) && isEventTypeStorageOrReefer(fieldChanges)) {
					FieldChanges priorChanges = mergedFieldChangesMap.get(extractGkey);
					Date gnteStartDate = DateUtil.xmlDateStringToDate((String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY).getNewValue());
					String gnteEndDate = (String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY).getNewValue();
					Date priorGnteEndDate = DateUtil.xmlDateStringToDate((String) priorChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY).getNewValue());
					// Only the prior end date is replaced, by the new entry's end string
					// unchanged, so the merged entry keeps the first start day.
					if (isDateContiguous(priorGnteEndDate, gnteStartDate, eventType)) {
						priorChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, gnteEndDate);

						Double priorAmount = Double.valueOf((String) priorChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue());
						Double amount = Double.valueOf((String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue());
						Double priorQuantity = Double.valueOf((String) priorChanges.getFieldChange(ArgoExtractField.GNTE_QUANTITY).getNewValue());
						Double quantity = Double.valueOf((String) fieldChanges.getFieldChange(ArgoExtractField.GNTE_QUANTITY).getNewValue());
						quantity += priorQuantity;
						amount += priorAmount;
						priorChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, amount.toString());
						priorChanges.setFieldChange(ArgoExtractField.GNTE_QUANTITY, quantity.toString());

						continue;
					}
				}

				mergedFieldChangesMap.put(extractGkey, fieldChanges);
				mergedfieldChangesList.add(fieldChanges);

			}

			return mergedfieldChangesList;
		}

		/**
		 * Reads the event type from the applied-to-event id; STORAGE, REEFER and LINE_STORAGE
		 * count as storage-type.
		 */
		private boolean isEventTypeStorageOrReefer(FieldChanges inFieldChanges) {
			boolean retValue = false;
			FieldChange fieldChange = inFieldChanges.getFieldChange(ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID);
			Object eventType = fieldChange.getNewValue();
			if ("STORAGE".equals(eventType) || "REEFER".equals(eventType) || "LINE_STORAGE".equals(eventType)) {
				retValue = true;
			}
			return retValue;
		}

		/**
		 * A null prior end gives false, so the entry stays separate. REEFER entries count as
		 * contiguous whatever their dates. Otherwise the prior end plus one calendar day must
		 * equal the start exactly, to the millisecond, so day 5 at 00:00 matches day 6 at 00:00
		 * but not day 6 at 08:00.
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
		 * The calendar uses the user's time zone, so adding one DATE follows that zone's day
		 * length.
		 */
		private Calendar getCalendar(Date inPriorGnteStartDay) {
			UserContext userContext = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
			Calendar calendar = Calendar.getInstance(userContext.getTimeZone());
			calendar.setTime(inPriorGnteStartDay);
			return calendar;
		}

		/**
		 * The customer and extract gkey are read from one entry. The unit facility visit gkey is
		 * looked up on ChargeableUnitEvent only when the extract gkey is present. The facade then
		 * checks the given amount against that customer's per-unit limit for that visit.
		 */
		private boolean isPerContainerCreditLimitValid(FieldChanges inFieldChanges, Double inAmount, MutableDouble inOutTotalAmount) throws BizViolation {
			Serializable customerGkey = (Serializable) inFieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER).getNewValue();
			Serializable eventGkey = (Serializable) inFieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY).getNewValue();
			Serializable ufvGkey = null;
			if (eventGkey != null) {
				ufvGkey = (Serializable) ViewHelper.getEntityFieldValue("ChargeableUnitEvent", eventGkey, ArgoExtractField.BEXU_UFV_GKEY);
			}

			IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
			UserContext userContext = (UserContext) UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
			MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
			return invBizFacade.isPerContainerCreditLimitValidForUfv(userContext, messageCollector, customerGkey, inAmount, ufvGkey, null, inOutTotalAmount);
		}

		/**
		 * Same test as the FieldChanges overload, but reads the row's charge event type id.
		 */
		private boolean isEventTypeStorageOrReefer(ValueHolder inValues) {
			boolean retValue = false;
			if ("STORAGE".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID)) ||
						"REEFER".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID)) ||
						"LINE_STORAGE".equals(inValues.getFieldValue(InventoryBizMetafield.CHARGE_EVENT_TYPE_ID))) {
				retValue = true;
			}
			return retValue;
		}

		private static class ExtractGkeyComparator implements Comparator<FieldChanges> {
			/**
			 * Gkeys are parsed to Long so they sort by number; "9" comes before "10", while string
			 * order would put "10" first. If either entry is null, the two compare as equal.
			 */
			public int compare(FieldChanges inFieldChanges1, FieldChanges inFieldChanges2) {
				if (inFieldChanges1 != null && inFieldChanges2 != null) {
					FieldChange extractGkeyChange = inFieldChanges1.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
					Long extractGkey1 = Long.valueOf((String) extractGkeyChange.getNewValue());
					extractGkeyChange = inFieldChanges2.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
					Long extractGkey2 = Long.valueOf((String) extractGkeyChange.getNewValue());
					return extractGkey1.compareTo(extractGkey2);
				}
				return 0;
			}
		}
	}
	/**
	 * invoiceItemGkeyId and MONEY are shared static fields. _currentValues and the two flags belong
	 * to each command. Only the seven-argument constructor sets the two flags, so the
	 * five-argument one leaves them false.
	 */
	private static MetafieldId invoiceItemGkeyId = RecordPrepayGuaranteeView.PRIMARY_KEY_ID;
	/**
	 * Two decimal places with at least one integer digit, so 0.5 formats as "0.50"; every use is
	 * inside a synchronized block on this instance.
	 */
	private static final DecimalFormat MONEY = new DecimalFormat("#0.00");
	private ValueObject _currentValues;
	private boolean _prepayAllowed = false;
	private boolean _finalizeAllowed = false;
}
