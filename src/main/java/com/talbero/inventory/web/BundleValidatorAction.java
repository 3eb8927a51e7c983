/*
 * Handles one mobile button press by copying the container number from variform MYI002 into the
 * bundle master field of variform MYI009. It then tells the client to stay on the current page,
 * and returns null, so no messages go back.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BundleValidatorAction implements IMobileAction {

	/**
	 * Bean name for this action; nothing inside this class reads it.
	 */
	public static final String BEAN_ID = "bundleValidatorAction";
	/**
	 * @see com.talbero.argo.web.IMobileAction#executeAction(com.talbero.framework.web.context.WebRequestContext,
	 *      String, java.util.List, java.util.Map, String)
	 */
  @Nullable
  public MessageCollector executeAction(WebRequestContext inContext, String inPageId,
    										  List inVariformList, Map<String,FieldChanges> inProgramData,
    										  String inSrcButtonId) {
  	//copy the container number into the bundle master field and stay on the current page
  	N4MobileUtil.copyFormField(inProgramData,"MYI002",InventoryMobileGuiMetafield.MY_CONTAINER_NUMBER, "MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_MASTER);
    // Setting goToBackPage to FALSE in the user model's displayed-variform map keeps the user on
    // this page after the copy.
    N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "FALSE");
    return null;
  }


}
