/*
 * Shows the finalize-invoice form and, after a successful update, swaps it for a modal receipt
 * dialog. The invoice values given at construction feed both steps: the update always carries
 * their draft number, and the dialog's message and view-receipt request read the draft number,
 * total and gkey from them. The update response supplies a "Unit" value object whose final number
 * completes the message. The view-receipt button calls the "invViewInvoiceReceipt" API mapping
 * with the gkey and opens the document URL found before the first ":::" in the returned string.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.form.DefaultFormExecutionListener;
import com.talbero.framework.ulc.server.application.controller.form.ShowBusinessUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.ButtonView;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.TextAreaFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCCarinaButton;
import com.talbero.framework.ulc.server.extension.ULCCarinaDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.event.ActionEvent;

public class FinalizeInvoiceCommand extends ShowBusinessUpdateFormCommand {

    /**
     * Caller-supplied invoice fields, read at submit time, when the message is built and when the
     * receipt listener is configured, so they must hold a String draft number, a Double total and
     * a Long gkey.
     */
    private ValueObject _invoiceValues;

    public FinalizeInvoiceCommand(String inFormId, String inApiName, boolean inIsModal, ValueObject inInvoiceValues) {
        super(inFormId, inApiName, inIsModal);
        _invoiceValues = inInvoiceValues;
    }

    /**
     * Create the update command, adding the invoice draft number to the field changes.
     */
    protected UpdateFormDataCommand createUpdateFormDataCommand(IMetafieldFormView inMetafieldFormView, ULCRootPane inFormWindow) {
        // The anonymous subclass keeps whatever field changes the form widgets produce and then
        // sets the draft number from _invoiceValues on top. The update therefore always names the
        // draft this command was built for, replacing any draft number the form itself supplied.
        return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
            @Override
            protected FieldChanges getFieldChanges() throws BizViolation {
                FieldChanges fieldChanges = super.getFieldChanges();
                String draftNbr = (String)_invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
                fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR, draftNbr);                
                return fieldChanges;
            }
        };
    }

    /**
     * Returns the update listener.
     */
    protected UpdateFormDataCommand.IUpdateListener createListener() {
        return new DefaultFormExecutionListener() {

            public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
                // A response counts as finalized only when it carries a "Unit" value object.
                // Without one this override closes no window and shows no receipt.
                ValueObject valueObject = inResponse.getValueObject("Unit");
                if (valueObject != null) {
                    // The parent window is disposed before the receipt appears, and the form
                    // window is hidden after it. The receipt dialog is owned by the main frame,
                    // not by either of these windows, so closing them does not take it down.
                    FinalizeInvoiceCommand.this.getParentWindow().dispose();
                    showInvoiceReciept(valueObject);
                    hideWindow(inSource.getFormWindow());
                }
            }

            // Builds the receipt view from the response values. The draft number, total and gkey
            // still come from the outer command's _invoiceValues.
            private void showInvoiceReciept(ValueObject inInvoiceValues) {
                ViewInvoiceReceiptView invoiceReceiptView = new ViewInvoiceReceiptView(inInvoiceValues);
                invoiceReceiptView.getComponent().setVisible(true);
            }
        };
    }

    
    /**
     * Modal receipt dialog on the main frame. As a non-static inner class it reads the outer
     * _invoiceValues for the draft number, total and gkey, and its own _invValues only for the
     * final number.
     */
    class ViewInvoiceReceiptView extends AbstractLazyPanel {

        private TextAreaFormWidget _messageWidget;
        private ULCCarinaButton _okButton;
        private ULCCarinaButton _viewReceiptButton;
        private TopBottomLayoutPanel _displayPanel;
        private ValueObject _invValues;
        private static final String TARGET = "_blank"; 


        ViewInvoiceReceiptView(ValueObject inInvoiceValues) {
        		_invValues = inInvoiceValues;
        }

        /**
         * The order is required. createView must run before layoutComponents, which wraps
         * _messageWidget. layoutComponents must run before internalConfigureView, because
         * createButtonPane assigns new button instances and listeners have to be attached to the
         * buttons that end up in the dialog.
         */
        protected void prepareComponent() {
            createView();

            layoutComponents();

            ULCCarinaDialog dialog = ViewHelper.createDialog(ControllerHelper.getMainFrame(), _displayPanel.getComponent(),
            				 InventoryPropertyKeys.TITLE_UNIT_INVOICE_FINALIZED, true);
            dialog.setSize(700, 200);
            // The OK listener hides this stored dialog, so it must be assigned before any button
            // can be pressed.
            _component = dialog;

            internalConfigureView();
        }

        private void internalConfigureView() {
            configureOkButton();
            configureViewReceiptButton();
        }

        /**
         * Creates the view.
         */
        private void createView() {
            createMessageWidget();
            createButtons();
        }


        private void layoutComponents() {
            _displayPanel = new TopBottomLayoutPanel();

            // The read-only message sits in the top half; the button row from createButtonPane
            // fills the bottom.
            ComponentWrapperLayoutPanel topPanel = new ComponentWrapperLayoutPanel(_messageWidget.getComponent());

            _displayPanel.setTopPanel(topPanel);
            // Use a ButtonView to align the controls to the right of the panel
            _displayPanel.setBottomPanel(createButtonPane());
        }


        /**
         * Builds the OK and view-receipt buttons that are actually displayed, overwriting the
         * fields set by createButtons. A filler in CENTER takes the spare width so the ButtonView
         * placed in EAST lines up against the right edge.
         */
        private AbstractLayoutPanel createButtonPane() {
            _okButton = ViewHelper.createOkButton();

            _viewReceiptButton = ViewHelper.createButton(InventoryPropertyKeys.VIEW_INVOICE_RECEIPT, null);

            ULCBorderLayoutPane buttonPane = new ULCBorderLayoutPane();
            ButtonView buttonView = new ButtonView(5);
            buttonView.addButton(FrameworkUserActions.EXECUTE, _okButton);
            buttonView.addButton(ArgoUserActions.INV_VIEW_INVOICE_RECEIPT, _viewReceiptButton);
            buttonPane.add(new ULCFiller(), ULCBorderLayoutPane.CENTER);
            buttonPane.add(buttonView.getComponent(), ULCBorderLayoutPane.EAST);
            buttonPane.setEnabled(true);

            return new ComponentWrapperLayoutPanel(buttonPane);
        }
      
        private void createMessageWidget() {
        	// The final number comes from the update response, which is why it is read from
        	// _invValues, while the draft number and total come from the outer invoice values. The
        	// arguments go in the order final number, draft number, amount. For example, the
        	// translation's first placeholder receives the final number and its third the total.
        	Object finalNbr = _invValues.getFieldValue(InventoryBizMetafield.INVOICE_FINAL_NBR);
        	String draftNbr = (String)_invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR);
        	Double invoiceAmount = (Double)_invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_TOTAL);

        	String translatedMsg = ViewHelper.getTranslation(InventoryPropertyKeys.INVOICE_HAS_BEEN_FINALIZED, 
        			new Object[] { finalNbr, draftNbr, invoiceAmount});
        	
        	// The text area is built from the usage of the SYSTEM_DEBUG_INFO metafield in the
        	// current request context. It is disabled after its value is set so the message stays
        	// read-only.
        	FieldUsage fu = new FieldUsageImp(FrameworkBizMetafield.SYSTEM_DEBUG_INFO, UlcRequestContextFactory.currentUlcRequestContext());
            _messageWidget = new TextAreaFormWidget(fu);
            _messageWidget.setValue(translatedMsg);
            _messageWidget.setEnabled(false);
        }


        private void createButtons() {
            _okButton = ViewHelper.createOkButton();
            _viewReceiptButton = ViewHelper.createButton(InventoryPropertyKeys.VIEW_INVOICE_RECEIPT, null);
        }


        private void configureViewReceiptButton () {
        	// The gkey is read once, when the listener is configured, and captured as a final
        	// local. Later changes to _invoiceValues therefore do not change which invoice the
        	// button requests.
        	final Long invoiceGkey = (Long)_invoiceValues.getFieldValue(InventoryBizMetafield.INVOICE_GKEY);

            _viewReceiptButton.setEnabled(true);
            _viewReceiptButton.addActionListener(new AbstractCarinaActionListener() {
                protected void safeActionPerformed(ActionEvent inEvent) {
                	FieldChanges fieldChanges = new FieldChanges();
                	fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_GKEY, invoiceGkey);
            		
            		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
            		UserContext userContext = requestContext.getUserContext();
            		BizRequest request = new BizRequest(userContext);
            		// The handler class and method for the request come from the API mapping
            		// registered as "invViewInvoiceReceipt".
            		ApiMapping mapping = ApiMappings.getApiMapping("invViewInvoiceReceipt");
            		request.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
            		
                    // The request carries a single "Unit" operation whose only field change is the
                    // invoice gkey.
                    CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges, null);
            		request.addCrudOperation(crudOperation);
            		
                    BizResponse response = CrudDelegate.processBizRequest(request);
                    
                    // The receipt is opened only when this call returns false. When it returns
                    // true the listener stops without showing a document.
                    if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null,
                        FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
                    	
                    	// The return value is expected to be a String of ":::"-separated
                    	// attributes, of which only the first is used. For example, "a:::b" yields
                    	// "a", and a string with no separator yields itself unchanged. A null
                    	// return raises a BizFailure instead.
                    	String reportURL = (String)response.getReturnValue();
                        if (reportURL == null) {
                        	throw BizFailure.create("Could not obtain receipt from Billing.  Check Billing log file");
                        }
                        
                        String[] fileAttributes = reportURL.split(":::");
                        String invoiceReportUrl = fileAttributes[0];
                        
                        if (invoiceReportUrl == null) {
                        	throw BizFailure.create("Could not obtain receipt from Billing.  Check Billing log file");
                        }
                        FrameworkPresentationUtils.displayDocument(invoiceReportUrl);
                    }
                    
                }
            });

        }

        /**
         * OK hides the dialog first and then disposes the view, leaving nothing further to close.
         */
        private void configureOkButton() {
            _okButton.setEnabled(true);
            _okButton.addActionListener(new AbstractCarinaActionListener() {
                protected void safeActionPerformed(ActionEvent inEvent) {
                    _component.setVisible(false);
                    ViewInvoiceReceiptView.this.dispose();
                }
            });

        }

    }
}
