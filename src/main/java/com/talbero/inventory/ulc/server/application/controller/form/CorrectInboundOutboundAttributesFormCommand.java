/*
 * Ties the inbound and outbound carrier line pickers of a bulk update form to their matching
 * location type fields. Each carrier line list is keyed by its carrier list key plus the current
 * location type. That key is set once when the form is populated and set again whenever a location
 * type widget changes. Inbound and outbound take the same path through two parallel sets of
 * private methods. Every step skips a widget the form does not have.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.presentation.ExtractLovFactory;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.ulc.server.application.controller.form.ShowBulkBusinessUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;

public class CorrectInboundOutboundAttributesFormCommand extends ShowBulkBusinessUpdateFormCommand {

	public CorrectInboundOutboundAttributesFormCommand(String inFormId, String inPostingLogicApiName) {
		super(inFormId, inPostingLogicApiName);
	}

	public CorrectInboundOutboundAttributesFormCommand(String inFormId, String inPostingLogicApiName,
	                                                   boolean inIsModal) {
		super(inFormId, inPostingLogicApiName, inIsModal);
	}
	
    /**
     * Keys the carrier line lists only after the superclass has filled the form, so the location
     * type widgets already hold their current values.
     */
    protected void populateForm(final ValueHolder inCurrentValues,
                                final IMetafieldFormView inFormView) {
        super.populateForm(inCurrentValues, inFormView);
        setIBCarrierLineLovKey(inFormView);
        setOBCarrierLineLovKey(inFormView);
    }

    /**
     * Listeners are added here, once per view, so later edits to either location type re-key its
     * carrier line list.
     */
    protected void configureView(final IMetafieldFormView inFormView) {
        super.configureView(inFormView);
	    createIBLocTypeListener(inFormView);
	    createOBLocTypeListener(inFormView);
    }
    
    /**
     * The listener reads the widget's value when the event fires, not the value it had when the
     * listener was added, so each change uses the newly chosen location type.
     */
    private static void createIBLocTypeListener(final IMetafieldFormView inFormView) {
        final IFormWidget locTypeWidget = inFormView.getForm().getFormWidget(
	        ArgoExtractField.BEXU_IB_LOC_TYPE);
        if (locTypeWidget != null) {
            locTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                	setIBCarrierLovKeyAndValue(inFormView, (String) locTypeWidget.getValue());
                }
            });
        }
    }
    
    private static void createOBLocTypeListener(final IMetafieldFormView inFormView) {
        final IFormWidget locTypeWidget = inFormView.getForm().getFormWidget(
	        ArgoExtractField.BEXU_OB_LOC_TYPE);
        if (locTypeWidget != null) {
            locTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(FormValueEvent inEvent) {
                	setOBCarrierLovKeyAndValue(inFormView, (String) locTypeWidget.getValue());
                }
            });
        }
    }
    
    /**
     * Keys the inbound list from the location type already on the form; a null value is passed
     * through unchanged.
     */
    private static void setIBCarrierLineLovKey(final IMetafieldFormView inFormView) {
        final IFormWidget locTypeWidget = inFormView.getForm().getFormWidget(
	        ArgoExtractField.BEXU_IB_LOC_TYPE);
        if (locTypeWidget != null) {
        	setIBCarrierLovKeyAndValue(inFormView, (String) locTypeWidget.getValue());
        }
    }
    
    private static void setOBCarrierLineLovKey(final IMetafieldFormView inFormView) {
        final IFormWidget locTypeWidget = inFormView.getForm().getFormWidget(
	        ArgoExtractField.BEXU_OB_LOC_TYPE);
        if (locTypeWidget != null) {
        	setOBCarrierLovKeyAndValue(inFormView, (String) locTypeWidget.getValue());
        }
    }
    
    /**
     * The carrier id is read from the form values before the key changes, then written back
     * afterwards so the saved carrier stays selected under the new list.
     */
    private static void setIBCarrierLovKeyAndValue(final IMetafieldFormView inFormView, final Serializable inLocType) {
        String carrierId = (String) inFormView.getForm().getValues().getFieldValue(
		        ArgoExtractField.BEXU_IB_CARRIER_LINE_ID);
    	IFormWidget carrierIbLineWidget = inFormView.getForm().getFormWidget(ArgoExtractField.BEXU_IB_CARRIER_LINE_ID);
    	// A carrier widget that is not a list widget has no list key, so the method leaves it
    	// untouched.
    	if(null != carrierIbLineWidget && carrierIbLineWidget instanceof AbstractLovFormWidget) {
		    // The location type is the parent value. For example, changing the location type
		    // builds a new key from the carrier list key and that type.
		    ParentDependentLovKey parentDependentLovKey = new ParentDependentLovKey(ExtractLovFactory.CARRIER_IB_LINE.getKey(), inLocType);
    		((AbstractLovFormWidget)carrierIbLineWidget).setLovKey(parentDependentLovKey);
    		carrierIbLineWidget.setValue(carrierId);
	    }
    }
    
    /**
     * Mirrors the inbound method for outbound fields. The variable keeps its inbound name but
     * holds the outbound carrier line widget.
     */
    private static void setOBCarrierLovKeyAndValue(final IMetafieldFormView inFormView, final Serializable inLocType) {
        String carrierId = (String) inFormView.getForm().getValues().getFieldValue(
		        ArgoExtractField.BEXU_OB_CARRIER_LINE_ID);
    	IFormWidget carrierIbLineWidget = inFormView.getForm().getFormWidget(ArgoExtractField.BEXU_OB_CARRIER_LINE_ID);
    	if(null != carrierIbLineWidget && carrierIbLineWidget instanceof AbstractLovFormWidget) {
		    // Uses the outbound carrier list key, so the outbound list is filtered on the outbound
		    // location type only.
		    ParentDependentLovKey parentDependentLovKey = new ParentDependentLovKey(ExtractLovFactory.CARRIER_OB_LINE.getKey(), inLocType);
    		((AbstractLovFormWidget)carrierIbLineWidget).setLovKey(parentDependentLovKey);
    		carrierIbLineWidget.setValue(carrierId);
	    }
    }

}
