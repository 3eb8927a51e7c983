package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Query Button Action Class.
 * <p/>
 * This class works on Daval driven model. When user pushes Query button on the PDA, request will come to the
 * server for processing and the server will execute any further action based upon the configuration
 * provided in Daval. Also same query button is there in Multiple screens .This class identifies the
 * actual source of query button click , that is the current open screen.
 *
 */

public class YardInvQueryButtonAction implements IMobileAction, IYardInventoryConstants {

    /**
     * Bean id used to look this action up from the request context.
     */
    public static final String BEAN_ID = "yardInvQueryButtonAction";         //Spring's Bean ID

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        // The bean registered under the finder's id must be a finder action, or this cast fails.
        YardInvContrainerFinderAction yrdInvCtrFinderAction = (YardInvContrainerFinderAction) inContext.getBean(YardInvContrainerFinderAction.BEAN_ID);
        String queryCtrId;
        // container id can be stored in any of the unit fields based on where
        // the query button was pushed. after getting the container id it will be set into the mega field YINV_CONTAINER
        // because the action YardInvContrainerFinderAction is using YINV_CONTAINER when querying for the unit
        MessageCollector msgCollector = new BizResponse();
        // A container id already in session takes precedence over the form fields. In that case
        // queryInvkMfld and queryButtonInvoker keep their earlier values.
        if(N4MobileUtil.getLocalMapInUserSession("QUERY_CONTAINER_ID") != null) {
            queryCtrId = (String) N4MobileUtil.getLocalMapInUserSession("QUERY_CONTAINER_ID");
        } else {
            // The button id must be at least 15 characters long. Its characters from index 15
            // onward select the container field, so a suffix of "3" gives "yinvCtrNbr3".
            String num = inSrcButtonId.substring(15);
            MetafieldId ctrMfldId = MetafieldIdFactory.valueOf("yinvCtrNbr" + num);
            boolean isFromWheeledPos = false;

            // The wheeled form is checked before the grounded one. If neither is listed, the id is
            // null and rejected below.
            if (inVariformList.contains("YINVWheeledPos")) {
                queryCtrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVWheeledPos", ctrMfldId);
                isFromWheeledPos = true;
            } else if (inVariformList.contains("YINVGroundedPos")) {
                queryCtrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVGroundedPos", ctrMfldId);
            } else {
                queryCtrId = null;
            }

            // Blank or whitespace-only ids are rejected before anything is written to session.
            if (queryCtrId == null || queryCtrId.trim().length() < 1) {
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.CONTAINER_ID_INVALID_LENGTH, null, queryCtrId));
                return msgCollector;
            }

            // The field the id came from is remembered in session.
            N4MobileUtil.setLocalMapInUserSession("queryInvkMfld", ctrMfldId);

            if(isFromWheeledPos) {
                N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVWheeledPos");
            } else {
                N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVGroundedPos");
            }
        }
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, queryCtrId);
        // The finder's result is returned unchanged. It can be null when exactly one unit matches
        // and the page is not "two".
        MessageCollector messageCollector = yrdInvCtrFinderAction.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);

        return messageCollector;
    }

}
