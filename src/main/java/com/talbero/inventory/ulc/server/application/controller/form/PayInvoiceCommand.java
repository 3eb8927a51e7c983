/*
 * Drives a form that shows a draft invoice's header fields above a table of its items, and lets
 * the user pay the whole invoice or only the selected items. The command merges the invoice values
 * into the form's current values. The nested form view factory adds pay buttons, subject to role
 * checks, plus cancel handlers, and the layout strategy builds the header and item table and
 * stores the header panel and money labels back on the command. Paying selected items first asks
 * the server to delete the unselected items' events from the draft and refreshes the totals; a pay
 * dialog then gathers payment details, submits them and shows a result dialog with a receipt
 * button. Closing or cancelling the form or the pay dialog asks the server to delete the draft
 * invoice, and createFormViewFactory must run before the selection methods because it sets _table.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.BillingSupportedPaymentTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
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
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.model.IMetafieldTableModel;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.form.DefaultFormExecutionListener;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.BorderedMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.FormViewOption;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.TextAreaFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.ILayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.table.BorderedMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.ulc.server.application.controller.table.InvoiceItemTableViewController;
import com.talbero.inventory.ulc.server.application.view.form.PayChargesView;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.ulcjava.base.application.ULCAbstractButton;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.WindowEvent;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * Shows the invoice details and its items in a form from which the whole invoice or the selected items can be paid.
 *
 *
 */
public class PayInvoiceCommand extends ShowUpdateFormCommand{


	/**
	 * Constructor for PayInvoiceCommand
	 * @param inFormId
	 * @param inIsModal
	 */
	public PayInvoiceCommand(String inFormId, boolean inIsModal, ValueObject inInvoiceValues, ValueObject inCurrentValues, List inItemList) {
		// The superclass gets the form id and modality, and the three holders are kept as the same
		// object references. Changes made later to the current values, in fetchCurrentValues and
		// through the factory's _values, therefore land in the caller's inCurrentValues object.
		super(inFormId, inIsModal);
		_currentValues = inCurrentValues;
		_invoiceValues = inInvoiceValues;
		_queryResult = inItemList;
		// inInvoiceValues must not be null. Its draft number is copied into this command's
		// _invoiceDraftNbr.
		_invoiceDraftNbr = (String) _invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
	}

	/**
	 * {@inheritDoc}
	 */
	protected UpdateFormDataCommand.IUpdateListener createListener() {

		// Only the success callback differs from DefaultFormExecutionListener: after a successful
		// update the form view's buttons are disabled through disableButtons, while all other
		// callbacks keep the default behaviour.
		return new DefaultFormExecutionListener() {

			public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
				disableButtons(inSource.getFormView());
			}
		};
	}

	/**
	 * @{inheritDoc}
	 */
	protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
		// The superclass builds the update command first, and the window is then set to 1000 by
		// 300, replacing any size applied before this point.
		IUpdateFormDataCommand command = super.createCommand(inFormWindow, inMetafieldFormView);
		inFormWindow.setSize(1000,300);
		return command;
	}

	/**
	 * @{inheritDoc}
	 */
	protected ValueHolder fetchCurrentValues(Form inForm, Serializable inPrimaryKey) {
		// Every invoice field is written over the current values, so for an id held by both
		// objects the invoice value wins; the form and primary key are not used. The returned
		// holder is _currentValues itself, the same instance that createFormViewFactory hands to
		// the form view factory as its _values.
		Map map = _invoiceValues.getMetafieldIdValueMapCopy();
		Map.Entry entry;
		for (Object entryObj : map.entrySet()) {
			entry = (Map.Entry) entryObj;
			_currentValues.setFieldValue((MetafieldId) entry.getKey(), entry.getValue());
		}
		return _currentValues;
	}

	/**
	 * @{inheritDoc}
	 */
	protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
		// The item table controller is fetched as a bean from the current request context and
		// filled with the item list given to the constructor, with its master primary key fixed at
		// 0. Its table is kept in _table, which getSelectedRows and getUnSelectedRows read, so
		// neither may run before this method.
		InvoiceItemTableViewController itemTableController = (InvoiceItemTableViewController) UlcRequestContextFactory.currentUlcRequestContext().getBean("invoiceItemTableViewController");
		itemTableController.setValues(_queryResult);
		itemTableController.setMasterPrimaryKey(0);
		_table = itemTableController.getTableView().getTable();
		return new PayInvoiceFormViewFactory(inForm, inFormAction, itemTableController, _currentValues, this);
	}

	/**
	 * Returns the selected items in the invoice table, or all items if none is selected
	 * @return
	 */
	protected List getSelectedRows() {
		// With no selection the whole item list is returned, as the same list object held in
		// _queryResult. Otherwise one value object per selected row is read from the table model
		// in selection order; for example, selected rows 2 and 5 give the values of rows 2 and 5.
		AbstractMetafieldTableModel metafieldTableModel = _table.getMetafieldTableModel();
		int[] selectedRows = _table.getSelectedRows();
		List vaoList = new ArrayList();
		if (selectedRows.length == 0) {
			vaoList = getQueryResult();
		}
		else{
			for (int i = 0; i < selectedRows.length; i++) {
				int selectedRow = selectedRows[i];
				vaoList.add(((IMetafieldTableModel) metafieldTableModel).getValues(selectedRow));
			}
		}
		return vaoList;
	}

	/**
	 * Returns the unselected items in the invoice table, or an empty list if none is selected
	 * @return
	 */
	protected List getUnSelectedRows() {
		// With no selection the result is empty, matching getSelectedRows, which then treats every
		// item as selected. Otherwise the full item list is copied and the selected values are
		// removed; removeAll compares with equals, so a row drops out only when the table model's
		// value object equals the one in the item list.
		int[] selectedRows = _table.getSelectedRows();
		List vaoList = new ArrayList();
		if (selectedRows.length != 0) {
			List selectedVaoList = getSelectedRows();
			vaoList.addAll(getQueryResult());
			vaoList.removeAll(selectedVaoList);
		}
		return vaoList;
	}

	/**
	 * Validate the selected and unselected rows
	 * Returns false and shows a message to the user if items of the same event are both selected and unselected, otherwise returns true
	 * @param inSelectedRows
	 * @param inUnSelectedRows
	 * @return boolean
	 */
	private static boolean validateSelection(List inSelectedRows, List inUnSelectedRows){
		// Each row carries an event key in EXTRACT_GKEY. The selection is accepted only when no
		// key occurs both among selected and unselected rows, so items that share an event must be
		// all selected or all unselected.
		List<String> selectedEventGkeys = new ArrayList<String>();
		List<String> unSelectedEventGkeys = new ArrayList<String>();
		List<String> commonEventGkeys = new ArrayList<String>();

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

		// keys present on both list
		for (String selectedGKey : selectedEventGkeys) {
			// A key repeated among the selected rows is added once per repeat, which is harmless
			// because the list is only used for contains and isEmpty checks.
			if(unSelectedEventGkeys.contains(selectedGKey)){
				commonEventGkeys.add(selectedGKey);
			}
		}

		if(!commonEventGkeys.isEmpty()){
			//events are common in selected and unselected items
			List<String> eventIds = new ArrayList<String>();
			// The charge event type ids of every row whose key is shared are gathered from both
			// lists without duplicates, in first-seen order with the selected rows first, to name
			// the events involved in the message.
			for (Object currentRow : inSelectedRows) {
				ValueObject vao = (ValueObject) currentRow;
				String gKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
				if(commonEventGkeys.contains(gKey)){
					String chargeEventTypeId = vao.getFieldAsString(MetafieldIdFactory.valueOf("chargeEventTypeId"));
					if(!eventIds.contains(chargeEventTypeId)){
						eventIds.add(chargeEventTypeId);
					}
				}
			}

			for (Object currentRow : inUnSelectedRows) {
				ValueObject vao = (ValueObject) currentRow;
				String gKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
				if(commonEventGkeys.contains(gKey)){
					String chargeEventTypeId = vao.getFieldAsString(MetafieldIdFactory.valueOf("chargeEventTypeId"));
					if(!eventIds.contains(chargeEventTypeId)){
						eventIds.add(chargeEventTypeId);
					}
				}
			}

			// The ids are joined with a comma and a space; for example ids X, Y and X collected
			// above give "X, Y", because the duplicate was already dropped.
			StringBuilder idStr = new StringBuilder();
			for (String id : eventIds) {
				if(idStr.length() > 0) {
					idStr.append(", ").append(id);
				}
				else {
					idStr.append(id);
				}
			}
			// The joined ids are the violation's parameter. The dialog is shown here, so callers
			// only need to stop when the method returns false.
			BizViolation violation = BizViolation.create(InventoryPropertyKeys.PAY_INVOICE_SELECTED_SAME_EVENTS_SHOULD_BE_SELECTED, null, idStr.toString());
			MessageDialog.showMessageDialog(violation, InventoryPropertyKeys.PAY_INVOICE_SELECTED_FAILURE, FrameworkPropertyKeys.VALIDATION__ERROR);
			return false;
		}

		return true;
	}

	/**
	 * Deletes the unpaid draft invoice
	 * @param inDraftNbr
	 */
	protected static void cancelInvoice(String inDraftNbr){
		// Only the draft number is sent, and the request is routed to the handler class and method
		// registered under the invDeleteInvoice mapping. The returned response is not read here.
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR, inDraftNbr);
		ApiMapping mapping = ApiMappings.getApiMapping("invDeleteInvoice");
		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
		UserContext userContext = requestContext.getUserContext();
		BizRequest request = new BizRequest(userContext);
		request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
		CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
		request.addCrudOperation(crudOperation);
		CrudDelegate.processBizRequest(request);
	}

	/**
	 * Delete unselected items from current invoice. Return the new invoice ValueObject
	 * @param inDraftNbr
	 * @param inUnSelectedRows
	 * @param inCurrentValues
	 * @return ValueObject The new invoice ValueObject or null if failure
	 */
	protected static ValueObject deleteUnSelectedItemsFromInvoice(String inDraftNbr, List inUnSelectedRows, ValueObject inCurrentValues) {
		// The field changes start with the draft number argument and then take every current value
		// whose id has no change yet, so the argument wins over any draft number held in
		// inCurrentValues.
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR, inDraftNbr);
		Map map = inCurrentValues.getMetafieldIdValueMapCopy();
		MetafieldId metafieldId;
		Map.Entry entry;
		for (Object entryObj : map.entrySet()) {
			entry = (Map.Entry) entryObj;
			metafieldId = (MetafieldId)entry.getKey();
			if (!fieldChanges.hasFieldChange(metafieldId)) {
				fieldChanges.setFieldChange(metafieldId, entry.getValue());
			}
		}
		// Only the first row seen for each event key contributes its gkey, so one item key per
		// event is sent. For example, unselected rows with event keys E1, E1 and E2 send the gkeys
		// of the first and third rows.
		List<String> gKeys = new ArrayList<String>();
		List<String> eventGKeys = new ArrayList<String>();
		String gKey, eventGKey;

		for (Object currentRow : inUnSelectedRows) {
			ValueObject vao = (ValueObject) currentRow;
			eventGKey = vao.getFieldAsString(InventoryBizMetafield.EXTRACT_GKEY);
			if(!eventGKeys.contains(eventGKey)){
				eventGKeys.add(eventGKey);
				gKey = vao.getFieldAsString(MetafieldIdFactory.valueOf("gkey"));
				gKeys.add(gKey);
			}
		}
		ApiMapping mapping = ApiMappings.getApiMapping("invDeleteInvoiceItems");
		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
		UserContext userContext = requestContext.getUserContext();
		BizRequest request = new BizRequest(userContext);
		request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
		// The item gkeys travel as the operation's key array, while the invoice fields travel as
		// field changes.
		CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, gKeys.toArray());
		request.addCrudOperation(crudOperation);
		BizResponse bizResponse = CrudDelegate.processBizRequest(request);

		// On failure the messages are shown but the method goes on. The result then depends on
		// whether the response still carries a Unit value object; a null result makes the caller
		// stop without changing anything.
		if(bizResponse.hasRequestFailed()){
			MessageDialog.showMessageDialog(bizResponse.getMessageCollector(), InventoryPropertyKeys.PAY_INVOICE_SELECTED_FAILURE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
		}
		// Fields the server did not return are filled from the field changes that were sent, so
		// the new invoice keeps the draft number and the other current fields, while fields the
		// server did return keep the server's values.
		ValueObject newInvoiceValues = bizResponse.getValueObject("Unit");
		if(newInvoiceValues != null){
			Iterator<FieldChange> fieldChangesIterator = fieldChanges.getIterator();
			while (fieldChangesIterator.hasNext()) {
				FieldChange fieldChange = fieldChangesIterator.next();
				newInvoiceValues.setFieldIfNotPresent(fieldChange.getMetafieldId(), fieldChange.getNewValue());
			}
		}
		return newInvoiceValues;
	}

	/**
	 * An implementation of IMetafieldFormViewFactory which creates a custom form view for paying the invoice
	 * with buttons and details about the invoice
	 *
	 *
	 */
	public static class PayInvoiceFormViewFactory extends DefaultMetafieldFormViewFactory {
		/**
		 * Constructor for PayInvoiceFormViewFactory
		 * @param inForm
		 * @param inFormAction
		 */
		public PayInvoiceFormViewFactory(Form inForm, FormAction inFormAction, InvoiceItemTableViewController inItemTableController, ValueObject inValues, PayInvoiceCommand inPayInvoiceCommand) {
			// inValues is the command's current values object, so edits made through _values reach
			// that object until _values is replaced after a partial payment.
			super(inForm, inFormAction);
			_itemTableController = inItemTableController;
			_values = inValues;
			_payInvoiceCommand = inPayInvoiceCommand;
		}

		/**
		 * We add the custom buttons for paying the invoice and paying the selected items to the ButtonView,
		 * as long as the user is allowed to, as well as the custom cancel listeners in case the payment
		 * is abandoned. This makes the invoice be canceled automatically, removing the draft.
		 * The custom buttons will pop up the 'Pay Charges' dialog which the user will view and
		 * proceed to pay.
		 *
		 * @param inView
		 */
		protected void configureView(final IMetafieldFormView inView) {
			// The default EXECUTE button is removed in every case. When the draft number equals
			// INQUIRE_DRAFT_NUMBER, nothing else is added: no pay buttons, no window close handler
			// and no cancel handler.
			super.configureView(inView);
			_view = inView;
			inView.removeButton(FrameworkUserActions.EXECUTE);
			if(!INQUIRE_DRAFT_NUMBER.equals(_payInvoiceCommand._invoiceDraftNbr))	{
				UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
				// The two pay actions are checked separately against the role decision manager, so
				// a user may get either button, both or neither. Each button that is added is also
				// registered with the command, so that disableActionButtons can switch it off.
				IDecisionManager decisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
				ISecurableObject payInvoiceObj = SecurableActionElement.valueOf(ArgoUserActions.INV_PAY_INVOICE, "INV122");
				if(decisionManager.isAllowed(requestContext.getUserContext(), payInvoiceObj)){
					final ULCButton button = ViewHelper.createButton(InventoryPropertyKeys.LABEL_PAY_INVOICE, FrameworkIcons.OK_16x16_NORMAL);
					inView.addButton(ArgoUserActions.INV_PAY_INVOICE, button, FormViewOption.LEADING);
					_payInvoiceCommand.addActionButton(button);
					button.addActionListener(new AbstractCarinaActionListener() {
						protected void safeActionPerformed(ActionEvent inEvent) {
							Double total = (Double) _values.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
							// Any total under 1.00 is refused, not only zero. A total of 0.99 is
							// rejected and disables this form's action buttons; 1.00 opens the
							// pay dialog.
							if(total < 1.00){
								OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] {button.getText()}, FrameworkPropertyKeys.VALIDATION__ERROR);
								_payInvoiceCommand.disableActionButtons();
							} else {
								showPayChargesView();
							}
						}
					});
				}
				ISecurableObject paySelectedObj = SecurableActionElement.valueOf(ArgoUserActions.INV_PAY_SELECTED, "INV122");
				if(decisionManager.isAllowed(requestContext.getUserContext(), paySelectedObj)) {
					final ULCButton button = ViewHelper.createButton(InventoryPropertyKeys.LABEL_PAY_SELECTED, FrameworkIcons.DELETE_16x16_NORMAL);
					inView.addButton(ArgoUserActions.INV_PAY_SELECTED, button, FormViewOption.LEADING);
					_payInvoiceCommand.addActionButton(button);
					button.addActionListener(new AbstractCarinaActionListener() {
						protected void safeActionPerformed(ActionEvent inEvent) {
							// Both lists are non-empty only when some but not all rows are
							// selected. With no selection, or with every row selected, the invoice
							// is paid as it stands and the split and delete steps are skipped.
							List selectedRows = _payInvoiceCommand.getSelectedRows();
							List unSelectedRows = _payInvoiceCommand.getUnSelectedRows();
							if(!unSelectedRows.isEmpty() && !selectedRows.isEmpty()){
								if (!validateSelection(selectedRows, unSelectedRows)) {
									return;
								}
								// The unselected items' events are deleted on the server. The
								// returned invoice replaces both the command's invoice values and
								// this factory's _values, so the later cancel, total and payment
								// steps use the new object; a null result returns with everything
								// left as it was.
								String draftNbr = (String) _values.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
								ValueObject newValues = deleteUnSelectedItemsFromInvoice(draftNbr, unSelectedRows, _payInvoiceCommand.getCurrentValues());
								if(newValues == null){
									return;
								}
								_payInvoiceCommand.setInvoiceValues(newValues);
								_values = newValues;
								// The amounts are read back from the same object through
								// getInvoiceMoneyFieldValue, because _values and the command's
								// invoice values are now one instance. The only effect is that a
								// missing charges, taxes or total becomes 0.0.
								_values.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, _payInvoiceCommand.getInvoiceMoneyFieldValue(InventoryBizMetafield.INVOICE_TOTAL));
								_values.setFieldValue(InventoryBizMetafield.INVOICE_CHARGES, _payInvoiceCommand.getInvoiceMoneyFieldValue(InventoryBizMetafield.INVOICE_CHARGES));
								_values.setFieldValue(InventoryBizMetafield.INVOICE_TAXES, _payInvoiceCommand.getInvoiceMoneyFieldValue(InventoryBizMetafield.INVOICE_TAXES));
								// Example: a new total of 0.50 shows the error and disables the
								// pay buttons before the labels are touched, while a total of 1.00
								// or a missing total goes on to refresh the labels.
								Double total = (Double) newValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
								if(total != null && total < 1.00){
									OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[] {button.getText()}, FrameworkPropertyKeys.VALIDATION__ERROR);
									_payInvoiceCommand.disableActionButtons();
										return;
								}								updateInvoiceTotalsLabels();
							}
							// This check also covers the paths where no items were removed. A null
							// total passes the check here and the pay dialog opens.
							Double total = (Double) _values.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
							if (total != null && total < 1.00) {
								OptionDialog.showError(InventoryPropertyKeys.CANNOT_PAY_OR_GUARANTEE_ZERO_OWED_INVOICE, new Object[]{button.getText()}, FrameworkPropertyKeys.VALIDATION__ERROR);
								_payInvoiceCommand.disableActionButtons();
								return;
							}
							showPayChargesView();
						}
					});
				}

				// The form's existing CANCEL button is reused. Both a window close and a cancel
				// click delete the draft using the draft number read from _values at that moment,
				// so after a partial payment the number carried by the new invoice values is the
				// one used.
				final ULCButton button = inView.getButton(FrameworkUserActions.CANCEL);				getParentWindow().addWindowListener(new AbstractCarinaWindowListener(){

					protected void safeWindowClosing(WindowEvent inEvent) {
						String draftNbr = (String) _values.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
						cancelInvoice(draftNbr);
					}

					protected void safeWindowClosed(WindowEvent inEvent) {
					}
				});

				button.addActionListener(new AbstractCarinaActionListener() {

					protected void safeActionPerformed(ActionEvent inEvent) {
						String draftNbr = (String) _values.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
						cancelInvoice(draftNbr);
					}
				});
			}
		}
		/**
		 * Updates the invoice total widgets and labels after items were removed from the invoice.
		 */
		protected void updateInvoiceTotalsLabels() {
			// The amounts come from the command's invoice values, with missing ones as 0.0. Both
			// the form widgets and the header labels stored on the command are set, and those
			// labels exist only after createUpperPane has run.
			Double charges = _payInvoiceCommand.getInvoiceMoneyFieldValue(InventoryBizMetafield.INVOICE_CHARGES);
			Double taxes = _payInvoiceCommand.getInvoiceMoneyFieldValue(InventoryBizMetafield.INVOICE_TAXES);
			Double total = _payInvoiceCommand.getInvoiceMoneyFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
			
			IFormWidget invoiceCharges = _view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_CHARGES);
			IFormWidget invoiceTaxes = _view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_TAXES);
			IFormWidget invoiceTotal = _view.getForm().getFormWidget(InventoryBizMetafield.INVOICE_TOTAL);

			invoiceCharges.setValue(charges);
			invoiceTaxes.setValue(taxes);
			invoiceTotal.setValue(total);
			// DecimalFormat is not thread-safe and MONEY is one static instance, so formatting
			// happens only while holding its lock. For example, 12.5 becomes 12.50 and 1234.567
			// becomes 1234.57, with no grouping separator.
			synchronized (MONEY) {
				_payInvoiceCommand._labelInvoiceCharges.setText(MONEY .format(charges));
				_payInvoiceCommand._labelInvoiceTaxes.setText(MONEY .format(taxes));
				_payInvoiceCommand._labelInvoiceTotal.setText(MONEY .format(total));
			}

		}

		protected void showPayChargesView(){
			// The pay dialog is built around the header panel that the layout strategy stored on
			// the command, so it shows the same invoice details; it is sized 700 by 600.
			final PayChargesView view = new PayChargesView(_payInvoiceCommand._invoiceHeaderPanel);
			final ULCCarinaDialog dialog = ViewHelper.createDialog(ControllerHelper.getMainFrame(), view.getComponent(), InventoryPropertyKeys.LABEL_PAY_UNIT_CHARGES, true);
			dialog.setSize(700, 600);
			if(_view instanceof BorderedMetafieldFormView){//hide the invoice form while the pay charges dialog is shown
				ULCWindow parent = ((BorderedMetafieldFormView)_view).getParentWindow();
				parent.setVisible(false);
			}
			// The payment amount starts at the current invoice total and the user may change it;
			// the check date widget starts at the current date.
			view.getPaymentAmount().setValue(_values.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL));
			// Close deletes the draft before hiding the dialog, the same as closing the dialog
			// window through the listener added below.
			view.getCloseButton().addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {
					String draftNbr = (String) _values.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
					cancelInvoice(draftNbr);
					dialog.setVisible(false);
				}
			});
			view.getPaymentCheckDate().accept(new AbstractFormWidgetVisitor() {
				public void visit(final IFormWidget inFormWidget) {
					inFormWidget.setValue(new Date());
				}
			});
			view.getOkButton().addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {
					// Amount and payment type are both required. The violations are chained, so a
					// single message lists both fields when both are missing.
					Object paymentType = view.getPaymentType().getValue();
					Object amount = view.getPaymentAmount().getValue();
					//do some basic enforcement here
					BizViolation violation = null;
					if(amount == null) {
						violation = BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, InventoryBizMetafield.PAYMENT_AMOUNT);
					}
					if(paymentType == null) {
						violation = BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, violation, InventoryBizMetafield.PAYMENT_TYPE);
					}
					if(violation != null) {
						MessageDialog.showMessageDialog(dialog, violation, null, null);
						return;
					}

					// Amount and type are stored on _values before the type-specific checks, so
					// they stay there even when the check fields then fail validation.
					_values.setFieldValue(InventoryBizMetafield.PAYMENT_AMOUNT, amount);
					_values.setFieldValue(InventoryBizMetafield.PAYMENT_TYPE, paymentType);
					// Payment types are matched against the keys of the payment type enum. Only a
					// check has further required fields, its number and date, and their violations
					// start a new chain because violation is null at this point.
					if(BillingSupportedPaymentTypeEnum.CHECK.getKey().equals(paymentType)){
						Long requiredLong = (Long) view.getPaymentCheckNo().getValue();
						if(requiredLong == null) {
							violation = BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, violation, null, InventoryBizMetafield.CHECK_NUMBER);
						}
						Date requiredDate = (Date) view.getPaymentCheckDate().getValue();
						if(requiredDate == null) {
							violation = BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, violation, null, InventoryBizMetafield.CHECK_DATE);
						}
						if(violation != null) {
							showValidationErrors(violation, dialog);
							return;
						}
						_values.setFieldValue(InventoryBizMetafield.CHECK_NUMBER, view.getPaymentCheckNo().getValue());
						_values.setFieldValue(InventoryBizMetafield.BANK_NAME, view.getChequeBankName().getValue());
						_values.setFieldValue(InventoryBizMetafield.CHECK_RTTN, view.getPaymentCheckRttn().getValue());
						_values.setFieldValue(InventoryBizMetafield.CHECK_DATE, view.getPaymentCheckDate().getValue());
						_values.setFieldValue(InventoryBizMetafield.PAYMENT_NOTES, view.getCheckPaymentNotes().getValue());
					} else if (BillingSupportedPaymentTypeEnum.CASH.getKey().equals(paymentType)){
						_values.setFieldValue(InventoryBizMetafield.PAYMENT_NOTES, view.getCashPaymentNotes().getValue());
					}
					else if (BillingSupportedPaymentTypeEnum.CREDIT.getKey().equals(paymentType)){
						// Credit and wire transfer each fill the same invoice fields a check uses,
						// plus the authorization code and money order fields, from their own
						// widgets, without any required-field checks.
						_values.setFieldValue(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE, view.getCreditCardAuthCode().getValue());

						_values.setFieldValue(InventoryBizMetafield.CHECK_NUMBER, view.getCreditCardCheckNo().getValue());
						_values.setFieldValue(InventoryBizMetafield.BANK_NAME, view.getCreditCardBankName().getValue());
						_values.setFieldValue(InventoryBizMetafield.CHECK_RTTN, view.getCreditCardCheckRttn().getValue());
						_values.setFieldValue(InventoryBizMetafield.CHECK_DATE, view.getCreditCardCheckDate().getValue());
						_values.setFieldValue(InventoryBizMetafield.MONEY_ORDER_NUMBER, view.getCreditCardMoneyOrder().getValue());
						_values.setFieldValue(InventoryBizMetafield.MONEY_ORDER_DATE, view.getCreditCardMoneyOrderDate().getValue());
						
						_values.setFieldValue(InventoryBizMetafield.PAYMENT_NOTES, view.getCreditCardPaymentNotes().getValue());
					}
					else if (BillingSupportedPaymentTypeEnum.WIRE_TRANSFER.getKey().equals(paymentType)){
						_values.setFieldValue(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE, view.getWireTransferCreditCardAuthCode().getValue());
						
						_values.setFieldValue(InventoryBizMetafield.CHECK_NUMBER, view.getWiredTransferCheckNo().getValue());
						_values.setFieldValue(InventoryBizMetafield.BANK_NAME, view.getWiredTransferBankName().getValue());
						_values.setFieldValue(InventoryBizMetafield.CHECK_RTTN, view.getWiredTransferCheckRttn().getValue());
						_values.setFieldValue(InventoryBizMetafield.CHECK_DATE, view.getWiredTransferCheckDate().getValue());
						
						_values.setFieldValue(InventoryBizMetafield.MONEY_ORDER_NUMBER, view.getWiredTransferMoneyOrder().getValue());
						_values.setFieldValue(InventoryBizMetafield.MONEY_ORDER_DATE, view.getWiredTransferMoneyOrderDate().getValue());
						
						_values.setFieldValue(InventoryBizMetafield.PAYMENT_NOTES, view.getWireTransferPaymentNotes().getValue());
					}
					else {
						// Any value that matches none of the four keys ends in a BizFailure, and
						// no payment is submitted.
						throw BizFailure.create("Only Check, Cash, Credit-Card and Wire-Transfer are supported now");
					}
					// submitPayment sends every field of _values, so the payment values set above
					// go out together with the invoice fields.
					submitPayment(dialog);
				}
			});
			dialog.addWindowListener(new AbstractCarinaWindowListener(){
				/**
				 * We want to cancel the invoice if the user closes the 'Pay Charges' dialog
				 */
				protected void safeWindowClosing(WindowEvent inEvent) {
					String draftNbr = (String) _values.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
					cancelInvoice(draftNbr);
				}

				protected void safeWindowClosed(WindowEvent inEvent) {
				}
			});
			// The dialog is shown only after all of its listeners are attached.
			dialog.setVisible(true);
		}

		private static void showValidationErrors(BizViolation inViolation, ULCCarinaDialog inDialog) {
			// The violation chain is flattened into an array, so the dialog lists each violation
			// separately.
			List violations = new ArrayList<BizViolation>();
			for (Iterator iterator = inViolation.iterator(); iterator.hasNext();) {
				BizViolation nextViolation = (BizViolation) iterator.next();
				violations.add(nextViolation);
			}
			BizViolation[] violationsArray = (BizViolation[]) violations.toArray(new BizViolation[violations.size()]);
			MessageDialog.showMessageDialog(inDialog, violationsArray, null, FrameworkUiPropertyKeys.ERROR__VALIDATION_ERROR);
		}

		private void submitPayment(ULCCarinaDialog inDialog){

			FieldChanges fieldChanges = new FieldChanges();
			// Every field held in _values becomes a field change: invoice fields, the payment
			// amount and type, and any type-specific fields. The request goes to the handler of
			// the invPayCharges mapping.
			for (Object entryObj: _values.getMetafieldIdValueMapCopy().entrySet()) {
				Map.Entry entry = (Map.Entry)entryObj;	
				fieldChanges.setFieldChange((MetafieldId)entry.getKey(), entry.getValue());
			}

			UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
			UserContext userContext = requestContext.getUserContext();
			BizRequest request = new BizRequest(userContext);
			ApiMapping mapping = ApiMappings.getApiMapping("invPayCharges");
			request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
			CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
			request.addCrudOperation(crudOperation);
			BizResponse response = CrudDelegate.processBizRequest(request);

			// On failure the pay dialog stays open with the values the user entered, so they can
			// be corrected and submitted again; the draft is not deleted here.
			if (response.hasRequestFailed()) {
				MessageDialog.showMessageDialog(inDialog, response, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
						FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
				return;
			}

			// The result dialog's buttons are created for each successful payment and kept in
			// fields, because createButtonPane reads them from there.
			_okButton = ViewHelper.createOkButton();
			_viewReceiptButton = ViewHelper.createButton(InventoryPropertyKeys.VIEW_PAYMENT_RECEIPT, null);

			FieldUsage fu = new FieldUsageImp(FrameworkBizMetafield.SYSTEM_DEBUG_INFO, UlcRequestContextFactory.currentUlcRequestContext());
			final TextAreaFormWidget messageWidget = new TextAreaFormWidget(fu);
			ValueObject valueObject = response.getValueObject("Unit");

			assert (null != valueObject);
			// The paid amount comes from the server's response, while the invoice amount comes
			// from _values, so the balance compares the total shown here with what the server
			// recorded.
			Double paymentAmount = (Double) valueObject.getFieldValue(InventoryBizMetafield.PAYMENT_AMOUNT);
			Double invoiceAmount = (Double) _values.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);
			String authNbr = (String) valueObject.getFieldValue(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE);
			/*
			 * These are used to request the payment receipt
			 */
			final Long paymentGkey = (Long) valueObject.getFieldValue(InventoryBizMetafield.PAYMENT_GKEY);
			final Long invoiceGkey = (Long) valueObject.getFieldValue(InventoryBizMetafield.INVOICE_GKEY);
			assert (null != invoiceAmount && null != paymentAmount);
			// Example: invoice 100.00 and payment 80.00 give a difference of 20.0, a balance of
			// 20.0 and an excess of 0.0; a payment of 120.00 gives a difference of -20.0, a
			// balance of 0.0 and an excess of 20.0. The amounts appear as plain Double text, not
			// through MONEY.
			Double difference =  (invoiceAmount - paymentAmount);
			Double balance = difference > 0 ? difference : 0.0;
			Double excess = difference < 0 ? -difference : 0.0;
			messageWidget.setValue("Payment Accepted" + "\nAuthorization #: " + authNbr + "\nAmount Recieved: " + paymentAmount + "\nAmount Remaining: " + balance + "\nAmount Excess Paid: " + excess);
			messageWidget.setEnabled(false);

			TopBottomLayoutPanel displayPanel = new TopBottomLayoutPanel();
			ComponentWrapperLayoutPanel topPanel = new ComponentWrapperLayoutPanel(messageWidget.getComponent());
			displayPanel.setTopPanel(topPanel);
			displayPanel.setBottomPanel(createButtonPane());
			// The pay dialog is hidden before the result dialog is created and shown.
			inDialog.setVisible(false);
			final ULCDialog dialog = ViewHelper.createDialog(ControllerHelper.getMainFrame(), displayPanel.getComponent(), InventoryPropertyKeys.LABEL_UNIT_CHARGES_PAID, true);
			dialog.setSize(700, 200);
			_okButton.setEnabled(true);
			// OK hides and disposes only the result dialog.
			_okButton.addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			});
			_viewReceiptButton.setEnabled(true);
			_viewReceiptButton.addActionListener(new AbstractCarinaActionListener() {
				protected void safeActionPerformed(ActionEvent inEvent) {

					// The receipt request sends the payment and invoice keys captured from the pay
					// response, through the invViewPaymentReceipt mapping. On success the return
					// value is passed to displayDocument, and a null value raises a BizFailure
					// instead.
					FieldChanges fieldChanges = new FieldChanges();
					fieldChanges.setFieldChange(InventoryBizMetafield.PAYMENT_GKEY, paymentGkey);
					fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_GKEY, invoiceGkey);
					UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
					UserContext userContext = requestContext.getUserContext();
					BizRequest request = new BizRequest(userContext);
					ApiMapping mapping = ApiMappings.getApiMapping("invViewPaymentReceipt");
					request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
					CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
					request.addCrudOperation(crudOperation);
					BizResponse response = CrudDelegate.processBizRequest(request);
					if (response.hasError() ) {
						com.talbero.framework.presentation.ui.message.MessageDialog.showMessageDialog(inDialog, response, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
						return;
					}
					String reportURL = (String) response.getReturnValue();
					if (reportURL != null) {
						FrameworkPresentationUtils.displayDocument(reportURL);
					} else {
						throw BizFailure.create("Could not obtain receipt from Billing.  Check Billing log file");
					}
				}
			});
			dialog.setVisible(true);
		}

		private ILayoutPanel createButtonPane() {
			// The button view holds the OK button under EXECUTE together with the receipt button,
			// and a filler in the centre pushes the buttons to the east side.
			ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
			ButtonView buttonView = new ButtonView(5);
			buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
			buttonView.addButton(ArgoUserActions.INV_VIEW_RECEIPT, _viewReceiptButton);
			buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
			buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
			buttonPane.setEnabled(true);
			return new ComponentWrapperLayoutPanel(buttonPane);
		}

		/**
		 * {@inheritDoc}
		 */
		protected ILayoutStrategy createLayout() {
			// The layout gets the same table controller and command, so that it can place the item
			// table and store the header panel and money labels back on the command.
			return new PayInvoiceLayoutStrategy(_itemTableController, _payInvoiceCommand);
		}

		private ULCCarinaButton _okButton;
		private ULCCarinaButton _viewReceiptButton;
		private InvoiceItemTableViewController _itemTableController;

		private ValueObject _values;
		private PayInvoiceCommand _payInvoiceCommand;
		private IMetafieldFormView _view;
		private static final String TARGET = "_blank";
	}

	/**
	 * An implementation of ILayoutStrategy which displays the invoice details above a table of its items
	 *
	 */
	private static class PayInvoiceLayoutStrategy extends NullSafeLayoutStrategy{
		PayInvoiceLayoutStrategy(InvoiceItemTableViewController inItemTableController, PayInvoiceCommand inPayInvoiceCommand) {
			_itemTableController = inItemTableController;
			_payInvoiceCommand = inPayInvoiceCommand;
		}

		/**
		 * {@inheritDoc}
		 */
		protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
			// The header panel is stored on the command before it is placed, and
			// showPayChargesView later reuses it inside the pay dialog.
			TopBottomLayoutPanel mainPane = new TopBottomLayoutPanel();
			ILayoutPanel headerPanel = createUpperPane(inOrderedFormWidgets);
			_payInvoiceCommand._invoiceHeaderPanel = headerPanel;
			mainPane.setTopPanel(headerPanel);
			mainPane.setBottomPanel(createTabPane());
			return mainPane.getComponent();
		}

		private ILayoutPanel createTabPane() {
			// A filler of size 0 by 40 sits above the item table's scroll pane, whose preferred
			// size is 800 by 200; the cast requires the controller's table view to be a
			// BorderedMetafieldTableView.
			ULCBoxPane tablePane = new ULCBoxPane(2, 1);
			tablePane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(0, 40));
			BorderedMetafieldTableView borderedTableView = (BorderedMetafieldTableView)_itemTableController.getTableView();
			borderedTableView.getTableScrollPane().setPreferredSize(new Dimension(800, 200));

			tablePane.add(ULCBoxPane.BOX_EXPAND_EXPAND, borderedTableView.getTableScrollPane());
			ULCBoxPane pane = new ULCBoxPane(1, 2);
			pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, tablePane);
			ULCContainer borderPane = ViewHelper.createEmptyBorderPane(pane);
			ComponentWrapperLayoutPanel enclosingPane = new ComponentWrapperLayoutPanel(borderPane);
			return enclosingPane;
		}

		private ILayoutPanel createUpperPane(Map inOrderedFormWidgets) {
			// Three columns of label rows are built. The left column holds the unit, the payee and
			// the two active IB and OB CV ids; the centre holds the invoice class, the contract
			// customer, the paid-through day and the line op id; the right holds the money
			// amounts.
			ULCBoxPane upperPane = new ULCBoxPane(3, 1);
			// 1st Column
			LongTitleSimpleInspectorPaneBuilder leftPaneBuilder = new LongTitleSimpleInspectorPaneBuilder();
			LongTitleSimpleInspectorPaneBuilder centerPaneBuilder = new LongTitleSimpleInspectorPaneBuilder();
			LongTitleSimpleInspectorPaneBuilder rightPaneBuilder = new LongTitleSimpleInspectorPaneBuilder();
			addFieldToPane(leftPaneBuilder, InventoryField.UNIT_ID, inOrderedFormWidgets);
			addFieldToPane(leftPaneBuilder, InventoryBizMetafield.INVOICE_PAYEE_ID, inOrderedFormWidgets);
			addFieldToPane(leftPaneBuilder, InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID, inOrderedFormWidgets);
			addFieldToPane(leftPaneBuilder, InventoryCompoundField.UNIT_ACTIVE_OB_CV_ID, inOrderedFormWidgets);

			addFieldToPane(centerPaneBuilder, InventoryBizMetafield.INVOICE_CLASS, inOrderedFormWidgets);
			addFieldToPane(centerPaneBuilder, InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER_ID, inOrderedFormWidgets);
			addFieldToPane(centerPaneBuilder, InventoryCompoundField.UNIT_PAID_THRU_DAY, inOrderedFormWidgets);
			addFieldToPane(centerPaneBuilder,InventoryCompoundField.UNIT_LINE_OP_ID, inOrderedFormWidgets);
			centerPaneBuilder.addFillerRow();
			// The money labels are kept on the command so that updateInvoiceTotalsLabels can
			// rewrite them after items are removed.
			_payInvoiceCommand._labelInvoiceCharges = addMoneyField(rightPaneBuilder, InventoryBizMetafield.INVOICE_CHARGES, inOrderedFormWidgets);
			_payInvoiceCommand._labelInvoiceTaxes = addMoneyField(rightPaneBuilder, InventoryBizMetafield.INVOICE_TAXES, inOrderedFormWidgets);
			_payInvoiceCommand._labelInvoiceTotal = addMoneyField(rightPaneBuilder, InventoryBizMetafield.INVOICE_TOTAL, inOrderedFormWidgets);
			rightPaneBuilder.addFillerRow();

			upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, leftPaneBuilder.getComponent());
			upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, centerPaneBuilder.getComponent());
			upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, rightPaneBuilder.getComponent());
			ComponentWrapperLayoutPanel enclosingPane = new ComponentWrapperLayoutPanel(upperPane);
			return enclosingPane;
		}

		private static void addFieldToPane(SimpleInspectorPaneBuilder inPaneBuilder, MetafieldId inMetafieldId, Map inWidgets) {
			// Each field id is expected to have a widget in the ordered map. A Date value is
			// formatted with the shared DATE_FORMAT while holding its lock, a null value shows as
			// an empty string, and any other value uses its toString.
			IFormWidget widget = (IFormWidget)inWidgets.get(inMetafieldId);
			Object fieldValue = widget.getValue();
			if(fieldValue instanceof Date){
				synchronized (DATE_FORMAT) {
					fieldValue = DATE_FORMAT.format((Date) fieldValue);
				}
			}
			inPaneBuilder.addFieldToPane(inMetafieldId, fieldValue != null ? fieldValue.toString() : "", true, true);

		}

		private static ULCLabel addMoneyField(SimpleInspectorPaneBuilder inPaneBuilder, MetafieldId inField, Map inWidgets){
			IFormWidget widget = (IFormWidget)inWidgets.get(inField);
			Object fieldValue = widget.getValue();
			// A value that is not a Double, null included, is shown as 0.0, which MONEY renders as
			// 0.00. The label returned is the one the command keeps for later updates.
			Double fieldDbl =0.0;
			if(fieldValue instanceof Double){
				fieldDbl = (Double) fieldValue;
			}
			synchronized (MONEY) {
				return inPaneBuilder.addDecimalField(inField, fieldDbl, MONEY, true);
			}
		}

		private InvoiceItemTableViewController _itemTableController;
		private PayInvoiceCommand _payInvoiceCommand;
	}

	private static class LongTitleSimpleInspectorPaneBuilder extends SimpleInspectorPaneBuilder{

		/**
		 * A simple constructor
		 */
		private LongTitleSimpleInspectorPaneBuilder() {
			// The builder is created with a single-space title and a false flag; only the way row
			// titles are built is changed.
			super(" ", false);
		}

		@Override
		protected ULCLabel getTitleLabel(MetafieldId inField) {
			// Three compound field ids are swapped for related InventoryField ids before the
			// lookup, so those rows take that field's long name and description; all other ids are
			// used as they are.
			if(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID.equals(inField)) {
				inField = InventoryField.UFV_ACTUAL_IB_CV;
			} else if(InventoryCompoundField.UNIT_ACTIVE_OB_CV_ID.equals(inField)) {
				inField = InventoryField.UFV_ACTUAL_OB_CV;
			} else if(InventoryCompoundField.UNIT_PAID_THRU_DAY.equals(inField)) {
				inField = InventoryField.UFV_PAID_THRU_DAY;
			}
			UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
			String text = MetafieldPresentationUtils.getFieldLongName(requestContext, inField);
			String toolTip = MetafieldPresentationUtils.getDescription(inField, requestContext);
			ULCLabel label = new ULCLabel(text, 2);
			label.setHorizontalAlignment(2);
			label.setHorizontalTextPosition(4);
			label.setEnabled(true);
			ViewHelper.setHTMLToolTipText(label, toolTip);
			return label;
		}
	}

	protected List getQueryResult(){
		return _queryResult;
	}

	protected ValueObject getInvoiceValues() {
		return _invoiceValues;
	}

	protected void setInvoiceValues(ValueObject inValues) {
		_invoiceValues = inValues;
	}

	protected ValueObject getCurrentValues() {
		return _currentValues;
	}

	protected void setCurrentValues(ValueObject inValues) {
		_currentValues = inValues;
	}

	/**
	 * A missing amount reads as 0.0, so callers never get null; for example, an invoice without
	 * taxes yields 0.0 taxes, which MONEY shows as 0.00.
	 */
	private Double getInvoiceMoneyFieldValue(MetafieldId inMetafieldId){
		Double value = _invoiceValues.getFieldDouble(inMetafieldId);
		if(value == null){
			return 0.0;
		}
		return value;
	}

	
	/**
	 * Buttons are only disabled here, never removed or enabled again, and null entries in the list
	 * are skipped.
	 */
	protected void disableActionButtons() {
		if(_actionButtons != null){
			for (ULCAbstractButton button : _actionButtons) {
				if(button != null){
					button.setEnabled(false);
				}
			}
		}
	}

	protected void addActionButton(ULCAbstractButton inButton) {
		_actionButtons.add(inButton);
	}

	/**
	 * SimpleDateFormat is not thread-safe and this instance is static, so addFieldToPane formats
	 * with it only while holding its lock.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MMM-dd HHmm");

	private ValueObject _currentValues;
	private ValueObject _invoiceValues;
	private List _queryResult;
	/**
	 * This field is set by the layout strategy during layout and read by showPayChargesView, so
	 * the pay dialog depends on the form having been laid out first.
	 */
	private ILayoutPanel _invoiceHeaderPanel;
	/**
	 * Buttons of this command's form are gathered in this list, and disableActionButtons
	 * disables all of them.
	 */
	private List<ULCAbstractButton> _actionButtons = new ArrayList<ULCAbstractButton>();
	/**
	 * This field is set by the constructor; configureView reads it.
	 */
	protected String _invoiceDraftNbr;
	/**
	 * When the draft number equals this value, configureView adds neither pay buttons nor cancel
	 * and close handlers, and the form only shows the invoice.
	 */
	protected static final String INQUIRE_DRAFT_NUMBER = "-888888";
	/**
	 * The three money labels are assigned in createUpperPane and rewritten by
	 * updateInvoiceTotalsLabels after items are removed.
	 */
	protected ULCLabel _labelInvoiceCharges ;
	protected ULCLabel _labelInvoiceTaxes;
	protected ULCLabel _labelInvoiceTotal;
	/**
	 * This field is set in createFormViewFactory and read by getSelectedRows and
	 * getUnSelectedRows.
	 */
	protected ULCMetafieldTable _table;
	/**
	 * One static two-decimal format without grouping is used for the header amounts, and every use
	 * locks on it first.
	 */
	private static final DecimalFormat MONEY = new DecimalFormat("#0.00");
}
