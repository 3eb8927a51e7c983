/*
 * Prepares the next screen after one of three buttons is pressed, comparing button ids without
 * regard to case. Grounded or wheeled puts a dashed placeholder in the DASH1 field of the matching
 * position variform, records "GROUNDED" or "WHEELED" under CURRENT_YARD_LOCATION, and shows that
 * variform in slot "one". Query shows only the container prompt. Any other button changes nothing,
 * and an empty response is always returned.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This class works on Daval driven model. When user selects grounded or wheeled Button on the PDA
 * request will come to the server and the server will construct Map ready for populating the elements
 * in Variforms based upon the configuration provided in Daval.
 *
 */

public class YardInvOpSelectionAction implements IMobileAction, IYardInventoryConstants {

    public static final String BEAN_ID = "yardInvOpSelectionAction";         //Spring's Bean ID

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        if (InventoryMobileGuiMetafield.YINV_GROUNDED_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_DASH1, "----------");

            // Inside the grounded branch this expression always gives "GROUNDED".
            String yardLocParam = InventoryMobileGuiMetafield.YINV_GROUNDED_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ? "GROUNDED" :
                    InventoryMobileGuiMetafield.YINV_WHEELED_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ? "WHEELED" : null;

            N4MobileUtil.setLocalMapInUserSession("CURRENT_YARD_LOCATION", yardLocParam);
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("one", "YINVGroundedPosition");
        } else if (InventoryMobileGuiMetafield.YINV_WHEELED_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_DASH1, "----------");

            // Inside the wheeled branch this expression always gives "WHEELED".
            String yardLocParam = InventoryMobileGuiMetafield.YINV_GROUNDED_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ? "GROUNDED" :
                    InventoryMobileGuiMetafield.YINV_WHEELED_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ? "WHEELED" : null;

            N4MobileUtil.setLocalMapInUserSession("CURRENT_YARD_LOCATION", yardLocParam);
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("one", "YINVWheeledPosition");
        }else if(InventoryMobileGuiMetafield.YINV_QUERY_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)) {
            // The query button sets no yard location and leaves CURRENT_YARD_LOCATION at whatever
            // value it already had.
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("one", "YINVContainerPrompt");
        }
        return new BizResponse();
    }

}
