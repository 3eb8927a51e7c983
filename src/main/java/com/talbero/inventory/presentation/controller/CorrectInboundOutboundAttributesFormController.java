/*
 * Runs a bulk-update form for inbound and outbound attributes, in which each carrier line list
 * depends on the location type chosen next to it. configure adds one listener to each location
 * type widget. On a change, the listener points the matching carrier line list at a key that
 * depends on the new location type, then sets the carrier id from the form's values back onto that
 * widget.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.presentation.ExtractLovFactory;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.BulkUpdateFormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;

import java.io.Serializable;

public class CorrectInboundOutboundAttributesFormController extends BulkUpdateFormController {

	@Override
	protected void configure() {
		super.configure();
		createIBLocTypeListener();
		createOBLocTypeListener();
	}
	
	private void createIBLocTypeListener() {
		ICarinaWidget locTypeWidget = getFormWidget(ArgoExtractField.BEXU_IB_LOC_TYPE);
		if(locTypeWidget!=null) {
			locTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					protected void safeValueChanged(CarinaFormValueEvent e) {
					// The new type is read from the widget itself rather than from the event.
					setIBCarrierLovKeyAndValue((String) locTypeWidget.getValue());
				}
			});
		}
	}
	

	private void createOBLocTypeListener() {
		ICarinaWidget locTypeWidget = getFormWidget(ArgoExtractField.BEXU_OB_LOC_TYPE);

		if(locTypeWidget!=null) {
			locTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				protected void safeValueChanged(CarinaFormValueEvent e) {
					setOBCarrierLovKeyAndValue((String) locTypeWidget.getValue()); 
				}
			});
		}
	}
	
	/**
	 * Applies the inbound carrier list for the type already in the widget, without waiting for a
	 * change event.
	 */
	private void setIBCarrierLineLovKey(){
		ICarinaWidget locTypeWidget = getFormWidget(ArgoExtractField.BEXU_IB_LOC_TYPE);
		if(locTypeWidget!=null) {
			setIBCarrierLovKeyAndValue((String) locTypeWidget.getValue());
		}
	}
	
	private void setOBCarrierLineLovKey(){
		ICarinaWidget locTypeWidget = getFormWidget(ArgoExtractField.BEXU_OB_LOC_TYPE);
		if(locTypeWidget!=null) {
			setOBCarrierLovKeyAndValue((String) locTypeWidget.getValue()); 
		}
	}
	
	
	/**
	 * Does nothing unless the carrier line widget is a list widget. The carrier id is read from
	 * the form values before the list key is replaced, then set back onto the widget.
	 */
	private void setIBCarrierLovKeyAndValue(Serializable inLocType) {
		String carrierId = (String) getValues().getFieldValue(ArgoExtractField.BEXU_IB_CARRIER_LINE_ID);
		ICarinaWidget carrierIbLineWidget = getFormWidget(ArgoExtractField.BEXU_IB_CARRIER_LINE_ID);
		if(carrierIbLineWidget !=null && carrierIbLineWidget instanceof ICarinaLovWidget){
			ParentDependentLovKey parentDependentLovKey = new ParentDependentLovKey(ExtractLovFactory.CARRIER_IB_LINE.getKey(), inLocType);
			((ICarinaLovWidget)carrierIbLineWidget).setLovKey(parentDependentLovKey);
			carrierIbLineWidget.setValue(carrierId);
		}
	}
	
	/**
	 * Outbound twin of the inbound method, using the outbound carrier line field and the outbound
	 * list key.
	 */
	private void setOBCarrierLovKeyAndValue(Serializable inLocType) {
		String carrierId = (String) getValues().getFieldValue(ArgoExtractField.BEXU_OB_CARRIER_LINE_ID);
		ICarinaWidget carrierIbLineWidget = getFormWidget(ArgoExtractField.BEXU_OB_CARRIER_LINE_ID);
		if(carrierIbLineWidget !=null && carrierIbLineWidget instanceof ICarinaLovWidget){
			ParentDependentLovKey parentDependentLovKey = new ParentDependentLovKey(ExtractLovFactory.CARRIER_OB_LINE.getKey(), inLocType);
			((ICarinaLovWidget)carrierIbLineWidget).setLovKey(parentDependentLovKey);
			carrierIbLineWidget.setValue(carrierId);
		}
	}
	
}
