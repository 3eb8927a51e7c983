/*
 * Handles a container number typed or scanned into the container prompt by checking its length,
 * looking up active units that match it, and branching on how many are found. With exactly one
 * match, the unit's primary key is put in the user session and the populate-unit-screen action
 * bean is run with the same arguments. With two to six matches, the matched value objects are
 * stored under MULTIPLE_KEYS and the "duplicates" slot is switched to the matches variform. With
 * more than six, only the count is reported.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Yard Inventory Container Number Finder.
 * <p/>
 * This class work on daval driven model. When user enters any container number on the PDA by scanning it or by any other means
 * the container number will be stored in the  parameter variable.
 * request will come to the server and the server will retrieve the actual container number from the parameter variable present
 * in the web service context and executes any further action based upon the configuration in daval.
 *
 */

public class YardInvContrainerFinderAction implements IMobileAction,IYardInventoryConstants {

    public static final String BEAN_ID = "yardInvContrainerFinderAction";         //Spring's Bean ID

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

        String container = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
        // Values under four characters are rejected before the configured minimum is read. A short
        // value starting with "+" means row navigation: "+" gives the move-to-next-or-previous-row
        // message, "AB" gives the invalid unit number message with "AB", and null reports "NULL".
        if (container == null || container.length() < 4) {
            MessageCollector msgCollector = new BizResponse();
            String errStr = "NULL";
            if (container != null) {
                errStr = container;
            }
            if (container != null && container.startsWith("+")) {
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.MOVE_TO_NEXT_OR_PREV_ROW, null, (Object[]) null));
            } else {
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.YARD_INV_INVALID_UNIT_NBR, null, errStr));
            }
            return msgCollector;
        }
        // The minimum length is configured per user context. If it is four or less, the fixed
        // check above is the one that applies. With a setting of 7, "ABCD12" fails and the message
        // carries 7.
        int noOfDigits = (int) ArgoConfig.NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());
        MessageCollector msgCollector = new BizResponse();
        if (container.length() < noOfDigits) {
            msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
            return msgCollector;
        }
        // This eleven-plus string only reaches here when the configured minimum is 11 or less.
        // Like the short "+" case, it means move to the next or previous row, not a search.
        if ("+++++++++++".equals(container)) {
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.MOVE_TO_NEXT_OR_PREV_ROW, null, (Object[])null));
            return msgCollector;
        }

        //Search for actual unit(s).
        QueryResult queryResult = InventoryMobileUtil.getActiveUnits(container, false);
        // The branch uses the query's total result count, not the size of the retrieved list.
        int unitIdCount = queryResult.getTotalResultCount();
        if (unitIdCount == 0) {
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, container));
            return msgCollector;
        } else if (unitIdCount == 1) {
            //Populate Data model for element and go to screen "Populate Two".
            Serializable gKey = queryResult.getValueHolder(0).getEntityPrimaryKey();
            // The same key is stored under two session names, one generic and one using the
            // unit-facility gkey field id.
            N4MobileUtil.setLocalMapInUserSession("SELECTED_CONTAINER_GKEY", gKey);
            N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), gKey);
            WebRequestContext context = N4Mobile.getInstance().getRequestContext();
            IMobileAction populateUnitScreenAction = (IMobileAction) context.getBean("yardInvPopulateUnitScreenAction");
            // The collector returned by the delegated action is discarded, so this method's result
            // depends only on the page id.
            populateUnitScreenAction.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
            //Set current button action
            if (inVariformList != null) {
                // The first listed variform wins, checked in the order container prompt, wheeled,
                // grounded. If none is present, queryButtonInvoker keeps whatever value it already
                // had.
                if(inVariformList.contains("YINVContainerPrompt")) {
                    N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVContainerPrompt");
                } else if(inVariformList.contains("YINVWheeledPos")) {
                    N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVWheeledPos");
                } else if(inVariformList.contains("YINVGroundedPos")) {
                    N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "YINVGroundedPos");
                }
            }
            // On page "two" an empty response is returned. On any other page the result is null,
            // as the @Nullable annotation allows.
            if ("two".equals(inPageId)) {
                return new BizResponse();
            }
            return null;
        } else if(unitIdCount>6) {
            // Any earlier MULTIPLE_KEYS list is removed, so a stale set of matches from a previous
            // search does not remain in the session.
            N4MobileUtil.removeLocalMapInUserSession("MULTIPLE_KEYS");
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, unitIdCount));
            return msgCollector;
        
        }else {
             //Give exception regarding multiple keys being found.
            msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, new Object[]{"mykey", "one"});
            // This branch covers two to six matches. The retrieved value objects are copied into a
            // new list before being stored in the session.
            List containerKeys = new ArrayList();
            List< ValueObject > multipleKeys = queryResult.getRetrievedResults();
            for ( ValueObject vo : multipleKeys) {
                containerKeys.add(vo);
            }
            N4MobileUtil.setLocalMapInUserSession("MULTIPLE_KEYS",containerKeys);
            // A second duplicate message without parameters follows the parameterised one added
            // earlier.
            msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);

            //Go to next page.
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("duplicates", "YINVContainerMatches");
            // Both messages in the collector are SEVERE.
            return msgCollector;
        }
    }

}
