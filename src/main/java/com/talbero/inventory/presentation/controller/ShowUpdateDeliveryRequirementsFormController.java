/*
 * Builds the widgets for the delivery-requirements bulk update form and sets their state according
 * to how many unit visits are selected and what PIN privileges the user holds. The selection comes
 * from the "source" attribute, and applySimpleForm uses its size to choose between a single-unit
 * path and a multi-unit path in both createFormWidget and configure. With one or no visit
 * selected, the PIN field is shown masked or read-only depending on privileges; with several
 * visits selected, it is disabled. configure also sets the bonded trucking company list key from
 * the exam and inbond values of the first selected visit's unit, then puts the form's current
 * value for that field back into the widget.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaWidgetFactory;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Bulk update form controller for delivery requirements. Restricts the PIN field depending on the
 * user's privileges and filters the bonded trucking company list by the unit's exam and inbond status.
 */
public class ShowUpdateDeliveryRequirementsFormController extends ArgoDefaultBulkUpdateFormController {

	@Override
	protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
		if (applySimpleForm()) {
			if (inFieldUsage.getMetafieldId().equals(UnitField.UFV_RTG_PIN_NBR)) {

				UserContext context = FrameworkPresentationUtils.getUserContext();
				// The PIN is masked only when the user holds neither edit nor view; a user with
				// only PIN_CHECK_ASSIGNED still gets a masked field here, and configure then
				// disables it.
				boolean pinRestricted = !ArgoPrivs.PIN_EDIT.isAllowed(context) &&
											   !ArgoPrivs.PIN_VIEW.isAllowed(context);
				// The widget type can only be set on the FieldUsageImp implementation, so any
				// other FieldUsage is created unchanged.
				if (pinRestricted && inFieldUsage instanceof FieldUsageImp) {
                    ((FieldUsageImp)inFieldUsage).setWidgetType(GuiWidgetType.PASSWORD);
				}
			}

			RequestContext requestContext = PresentationContextUtils.getRequestContext();
			ICarinaWidgetFactory carinaWidgetFactory = (ICarinaWidgetFactory) requestContext.getBean("carinaWidgetFactory");

			return carinaWidgetFactory.createCarinaWidget(inFieldUsage);

		} else {
			return super.createFormWidget(inFieldUsage);
		}
	}




	@Override
	protected void configure() {
		// The superclass is configured first, and this method then reads widgets from the form
		// through getFormWidget.
		super.configure();
		setBondTrkc();
		if (applySimpleForm()) {
			UserContext context = FrameworkPresentationUtils.getUserContext();
			// With edit rights the PIN widget stays enabled, so only a debug line is written.
			if (ArgoPrivs.PIN_EDIT.isAllowed(context)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("user has the permissions to update pin");
				}
			} else if (ArgoPrivs.PIN_VIEW.isAllowed(context) || ArgoPrivs.PIN_CHECK_ASSIGNED.isAllowed(context)) {
				ICarinaWidget widget = getFormWidget(UnitField.UFV_RTG_PIN_NBR);
				if (widget != null) {
					widget.setEnabled(false);
				}
			}
		} else {
			// Disable UFV_RTG_PIN_NBR
			ICarinaWidget formWidget = getFormWidget(UnitField.UFV_RTG_PIN_NBR);
			// In bulk mode (two or more visits), permanentlyEnableField is called on the PIN field
			// first, and the widget is then disabled.
			permanentlyEnableField(UnitField.UFV_RTG_PIN_NBR);
			formWidget.setEnabled(false);
		}

	}

	private void setBondTrkc() {
		// The list-of-values cast assumes the bonded trucking company field is rendered as an LOV
		// widget; if the form lacks the field, nothing is changed.
		ICarinaLovWidget bondedTrckWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_RTG_BOND_TRUCKING_COMPANY);
		if(bondedTrckWidget!=null){
			// The exam/inbond filter comes only from the first selected visit; with no selection
			// there is no filter. The visit key is translated to its unit key first.
			Serializable[] primaryKeys = getMostRecentPrimaryKeys();
			Serializable unitGkey = primaryKeys.length == 0 ? null : (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
					primaryKeys[0],UnitField.UFV_UNIT_GKEY);
			ValueObject vao= unitGkey == null ? null : FrameworkPresentationUtils.getEntityFieldValues("Unit",unitGkey,
					new MetafieldIdList(new MetafieldId[]{InventoryField.UNIT_INBOND,InventoryField.UNIT_EXAM}),false);
			// With no unit found, both enums stay null and the key is still built and applied,
			// with null exam and inbond values.
			ExamEnum examEnum=null;
			InbondEnum inbondEnum=	null;
			if(vao!=null){
				inbondEnum=(InbondEnum)vao.getFieldValue(InventoryField.UNIT_INBOND);
				examEnum=(ExamEnum)vao.getFieldValue(InventoryField.UNIT_EXAM);
			}
			BlBondedTruckingCompanyLovKey filterByExamInbond=
					new BlBondedTruckingCompanyLovKey(examEnum, inbondEnum);
			bondedTrckWidget.setLovKey(filterByExamInbond);
			// The form's stored value is set on the widget again after the new key is applied;
			// when getValues() is null, the value passed is null.
			Object fieldValue = getValues() == null ? null : getValues().getFieldValue(UnitField.UFV_RTG_BOND_TRUCKING_COMPANY);
			bondedTrckWidget.setValue(fieldValue);
		}

	}

	/**
	 * Reads the selected visit keys from the "source" attribute; when it is absent, a new empty
	 * list is returned but not stored, so later calls read the attribute again.
	 */
	protected List<Serializable> getSource() {
		List<Serializable> source = (List<Serializable>)getAttribute("source");
		if(source == null){
			source = new ArrayList<Serializable>();
		}
		return source;
	}

	protected Serializable[] getSourceAsArray(){
		List<Serializable> source = getSource();
		return source.toArray(new Serializable[source.size()]);
	}

	/**
	 * Returns a copy of the selection array, so callers can change it without affecting each
	 * other.
	 */
	protected Serializable[] getMostRecentPrimaryKeys() {
		return (Serializable[]) ArrayUtils.clone(getSourceAsArray());
	}

	/**
	 * Converts the selected visit keys to unit keys through the "inventoryBizFacade" bean, in the
	 * current user's context.
	 */
	protected Serializable[] getMostRecentUfvGkeys2UnitGkeys() {
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		return invBizFacade.ufvGkeys2UnitGkeys(FrameworkPresentationUtils.getUserContext(), getMostRecentPrimaryKeys());
	}

	/**
	 * Simple mode means fewer than two selected keys: 0 or 1 gives true, and 2 or more gives
	 * false.
	 */
	protected boolean applySimpleForm(){
		return getMostRecentPrimaryKeys().length < 2;
	}
	private static final Logger LOGGER = Logger.getLogger(ShowUpdateDeliveryRequirementsFormController.class);
}
