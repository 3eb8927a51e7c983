/*
 * Decides, from the button pressed and the variforms on the page, which damage variform to show
 * next and whether the entered damages pass validation. Each call looks up the yard inspection
 * helper bean, picks variforms through setVariformsOnPage under the key "optional", then runs the
 * validation that matches the page. Returning null with goToBackPage set to FALSE keeps the user
 * on the page.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Populates and configures Damages specific List of Values
 */
public class DamageValidatorAction implements IMobileAction {

	public static final String BEAN_ID= "damageValidatorAction";
	/**
	 * @see com.talbero.argo.web.IMobileAction#executeAction(com.talbero.framework.web.context.WebRequestContext,
	 *      String, java.util.List, java.util.Map, String)
	 */
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId,
										  List inVariformList, Map<String, FieldChanges> inProgramData,
										  String inSrcButtonId) {

		MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");

		// The match on the damage button ignores case, and this branch does not return, so control
		// falls through to the validation checks below.
		if (InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
			// When damage codes are configured, the new-damage page MYI016 is shown; otherwise the
			// slot page MYI003 is shown and its code lists are filled.
			if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
				//show the Damage page 
				setVariformsOnPage("optional", "MYI016");
			}
			else { 
				setVariformsOnPage("optional", "MYI003");
				configureDamageLovs(yardInspMngr, inVariformList, inProgramData);
			}
		}
		//Gen Set Damages
		 else if (InventoryMobileGuiMetafield.MY_GENSET_DAMAGES_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
				setVariformsOnPage("optional", "MYI019");
			 // Returns an empty response at once, so pressing the genset button skips all
			 // validation below.
			 return new BizResponse();
		 }
		//validation
		if (inVariformList.contains("MYI016") && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {

			// Only Send on MYI016 reaches here; the new-damage fields are checked and the
			// collector is returned as it is.
			MessageCollector msgCollector = InventoryMobileUtil.validateNewDamageSet(inContext, inProgramData, "MYI016", NEW_DAMAGE_FIELDS);
			return msgCollector;
		}
		//Gen Set Damages validation
		else if (inVariformList.contains("MYI019") && FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {
			MessageCollector msgCollector = new BizResponse();
			yardInspMngr.validateDamageSet(inProgramData, "MYI019", InventoryMobileYardInspection.GENSET_DAMAGE_FIELDS, msgCollector);
			// On error the genset page stays; on success the display switches to MYI004 and
			// MYI005.
			if (msgCollector.hasError()) {
				return msgCollector;						
			}
			else {
					setVariformsOnPage("optional", "MYI004, MYI005");
					return new BizResponse();
			}
		}
		
		// The slot check runs only when the user agent lacks tek_html; MYI003 and its copy
		// MYI003-1 share one collector, so errors from both come back together.
		if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			//validate existing old damage
			MessageCollector msg = new BizResponse();
			yardInspMngr.validateDamageSet(inProgramData, "MYI003", DAMAGE_FIELDS, msg);
			yardInspMngr.validateDamageSet(inProgramData, "MYI003" + CONTAINER_COPY, DAMAGE_FIELDS, msg);
			if (msg.hasError()) {
				return msg;
			}
		}

        N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "FALSE");
		return null;
	}
	
	/**
	 * Configures the damage code lov
	 * @param inYardInspMngr
	 * @param inVariformList
	 * @param inProgramData
	 */
	private void configureDamageLovs(MobileYardAndRailInspectionHelper inYardInspMngr, List
			inVariformList, Map<String, FieldChanges> inProgramData) {
		// Nothing is filled unless the YINVUnit variform is present and carries a unit class
		// change.
		if (inProgramData.containsKey("YINVUnit")) {

			FieldChange fieldChange = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "YINVUnit",
					InventoryMobileGuiMetafield.YINV_UNIT_CLASS);

			if (fieldChange != null) {
				// The unit class is passed to setDamageLov for the MYI003 slots; the collector
				// made here stays local to this call.
				final String unitClass = (String) fieldChange.getNewValue();
				final MessageCollector msg = new BizResponse();
		
			inYardInspMngr.setDamageLov(inProgramData, "MYI003", DAMAGE_FIELDS, msg, unitClass);
		}
	}
	}

	/**
	 * Stores the IDs under the page key in the user model; a null list is stored as an empty
	 * string and logged as an error.
	 */
	public void setVariformsOnPage(String inPageId, String inVariformIds) {

		if (inVariformIds != null) {
			N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, inVariformIds);
		}
		else { //handling the case in case the static strings are accidentally mistyped incorrectly
			N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, "");
			LOGGER.error("ERROR, set null value to display page with pageID=" + inPageId);
		}
	}

	/**
	 * Five damage slots, each row holding its S, T and L fields in that order.
	 */
	private static final MetafieldId[][] DAMAGE_FIELDS = {
			{InventoryMobileGuiMetafield.MY_DAMAGE_S1, InventoryMobileGuiMetafield.MY_DAMAGE_T1, InventoryMobileGuiMetafield.MY_DAMAGE_L1},
			{InventoryMobileGuiMetafield.MY_DAMAGE_S2, InventoryMobileGuiMetafield.MY_DAMAGE_T2, InventoryMobileGuiMetafield.MY_DAMAGE_L2},
			{InventoryMobileGuiMetafield.MY_DAMAGE_S3, InventoryMobileGuiMetafield.MY_DAMAGE_T3, InventoryMobileGuiMetafield.MY_DAMAGE_L3},
			{InventoryMobileGuiMetafield.MY_DAMAGE_S4, InventoryMobileGuiMetafield.MY_DAMAGE_T4, InventoryMobileGuiMetafield.MY_DAMAGE_L4},
			{InventoryMobileGuiMetafield.MY_DAMAGE_S5, InventoryMobileGuiMetafield.MY_DAMAGE_T5, InventoryMobileGuiMetafield.MY_DAMAGE_L5}};

	/**
	 * Only the five T fields of the new-damage page go to its validation.
	 */
	private static final MetafieldId[] NEW_DAMAGE_FIELDS = {
			InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1,InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2,
			InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T3,InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T4,
			InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T5};

	/**
	 * Suffix that names the copy of a variform, as in MYI003-1.
	 */
	private static final String CONTAINER_COPY = "-1";
	private static final Logger LOGGER = Logger.getLogger(DamageValidatorAction.class);
}
