/*
 * Keeps the first seal field in step between forms MYI008 and MYI002 and records back-navigation
 * hints in the user model's displayed-variforms map. The copy direction depends on which form is
 * shown. The "back" and "goToBackPage" entries depend on whether MYI002 is shown and whether the
 * back button triggered the call. The method always returns null.
 */
package com.talbero.inventory.web;

import com.google.common.base.Joiner;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SealFieldBinderAction implements IMobileAction {
    public static final String BEAN_ID = "sealFieldBinderAction";

    @Nullable
    @Override
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        if (inVariformList.contains("MYI008")) {
            N4MobileUtil.copyFormField(inProgramData, "MYI008",
                    InventoryMobileGuiMetafield.MY_SEAL1, "MYI002",
                    InventoryMobileGuiMetafield.MY_SEAL1);

        } else {
            // When MYI008 is not displayed, the value flows the other way, but only if MYI002's
            // metafield list carries MY_SEAL1.
            MetafieldIdList metafieldIdListOfMYI002 = N4MobileUtil.getMetafieldIdListOfVariform(inProgramData, "MYI002");
            if (metafieldIdListOfMYI002.contains(InventoryMobileGuiMetafield.MY_SEAL1)) {
                N4MobileUtil.copyFormField(inProgramData, "MYI002",
                        InventoryMobileGuiMetafield.MY_SEAL1, "MYI008",
                        InventoryMobileGuiMetafield.MY_SEAL1);
            }

        }
        if (inVariformList.contains("MYI002")) {
            // The back entry is the displayed forms joined with commas, e.g. MYI002 and MYI008
            // give "MYI002,MYI008"; pressing back itself stores "YINVUnit" instead.
            if (!FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)) {
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("back", Joiner.on(",").join(inVariformList));

            } else {
                N4MobileUtil.getUserModel().getDisplayedVariforms().put("back", "YINVUnit");
            }
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "TRUE");

        } else {
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "FALSE");
        }
        return null;
    }
}
