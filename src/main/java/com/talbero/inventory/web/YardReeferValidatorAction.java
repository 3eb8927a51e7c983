/*
 * Checks a yard inspection before it is sent: when genset damages were entered, a genset id must
 * also be filled in. If it is missing, a violation is returned and nothing else changes. Otherwise
 * "goToBackPage" is set to "FALSE" and null is returned.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class YardReeferValidatorAction implements IMobileAction {

	public static final String BEAN_ID = "yardReeferValidatorAction";

	@Nullable
	@Override
	public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList,
										  Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

		MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");

		// The check runs only for the send button, matched ignoring case, and only when MYI004 is
		// among the submitted forms; every other request goes straight to the final step.
		if(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equalsIgnoreCase(inSrcButtonId) &&
				inVariformList.contains("MYI004")) {
			ValueHolder[] gensetdmgvh = yardInspMngr.getAllContainerDamages(inContext, inProgramData,
					InventoryMobileYardInspection.GENSET_DAMAGE_FIELDS,"MYI019");
			// A null or empty damage array means no genset damage, so no genset id is needed.
			if(gensetdmgvh != null && gensetdmgvh.length > 0) {
				String gensetId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID);
				// Only a null id fails. This early return also leaves "goToBackPage" as it was.
				if (gensetId == null) {
					MessageCollector msgCollector = new BizResponse();
					msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.GENSET_DAMAGE_BUT_NO_GENSET, null));
					return msgCollector;
				}
			}
		}
		N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "FALSE");
		return null;
	}
}
