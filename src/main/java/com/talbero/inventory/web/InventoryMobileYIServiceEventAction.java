/*
 * Handles the choice of a service event type on the mobile yard inspection screen. It asks the
 * server which of the submitted serviceables the type applies to, then fetches the field updates
 * the type implies for them. Those updates are stored in the user session as [metafield, value]
 * rows and, converted for display, written into form MYI017. The type's description and billable
 * flag, taken from event type objects cached in the session, go into form MYI018. Server errors
 * from both requests are gathered in one collector that is returned only if it holds an error, and
 * a missing selection yields an EVENT_TYPE_NOT_NULL violation.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the Service Event Type information.
 */

public class InventoryMobileYIServiceEventAction implements IMobileAction {

    public static final String BEAN_ID = "InventoryMobileYIServiceEventAction";

    /**
     * Returns null on success; when a type is selected both server calls run even if the first
     * reports errors, because the collector is only checked at the end.
     */
    @Override
    public MessageCollector executeAction(final WebRequestContext inContext,
                                          String inPageId,
                                          List inVariformList,
                                          final Map<String, FieldChanges> inProgramData,
                                          String inSrcButtonId) {
        MessageCollector msgCollector = new BizResponse();
        Object selection = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT);
        FieldChanges changes = inProgramData.get("MYI002");
        // A list pick arrives as a MobileLov whose gkey is the event type id; a plain value is
        // used as is and must be a String for the casts below.
        if (selection instanceof MobileLov) {
            selection = ((MobileLov) selection).getGkey();
        }
        // Null and the empty string both count as no selection and lead to the violation branch.
        if ((selection != null) && (!"".equals(selection))) {

            BizRequest req = new BizRequest(N4Mobile.getInstance().getRequestContext().getUserContext());
            req.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), (String) selection);
            // The serviceables are the new value of the MY_EVENT_TYPE_BUTTON change in form
            // MYI002, so that change must be present whenever a type is selected.
            req.setParameter(ArgoBizMetafield.SERVICEABLES.getFieldId(), (Serializable) changes.getFieldChange(InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON).getNewValue());

            ApiMapping mapping = ApiMappings.getApiMapping("argGetVerifiedServiceables");
            req.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());

            BizResponse response = CrudDelegate.processBizRequest(req);
            QueryResult result = response.getQueryResult();
            if (response.hasError()) {
                appendErrorMessages(response, msgCollector);
            }
            LogicalEntityIdentifier[] verifiedServiceables;
            // With no query result the verified list becomes an empty array, so the second request
            // always gets an array, never null.
            if (result != null) {
                verifiedServiceables = (LogicalEntityIdentifier[]) result.getValue(0, ArgoBizMetafield.SERVICEABLES);
            } else {
                verifiedServiceables = new LogicalEntityIdentifier[0];
            }

            // Pre-Populate the List of Fields which are need to be hidden/ Need to update with new Value.
            ValueHolder[] valueHolders;
            // The second request sends the verified serviceables rather than the ones submitted.
            req = new BizRequest(N4Mobile.getInstance().getRequestContext().getUserContext());
            req.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), (String) selection);
            req.setParameter(ArgoBizMetafield.SERVICEABLES.getFieldId(), (Serializable) verifiedServiceables);
            response = CrudDelegate.executeBizRequest(req, "argGetEventTypeUpdateFields");

            result = response.getQueryResult();
            if (response.hasError()) {
                appendErrorMessages(response, msgCollector);
            }

            // The array is sized by the total row count and each row is stored at its own result
            // index, so row numbers are taken to fall within that count; with no result it stays
            // empty and nothing is pre-populated.
            valueHolders = new ValueHolder[result != null ? result.getTotalResultCount() : 0];
            List<List> list = new ArrayList<List>();
            if (result != null) {
                for (int i = result.getFirstResult(); i <= result.getLastResult(); i++) {
                    valueHolders[i] = result.getValueHolder(i);
                    List<Object> row = new ArrayList<Object>();
                    // Each row holds the effect metafield id first and its raw, unconverted value
                    // second.
                    row.add(valueHolders[i].getFieldValue(ArgoBizMetafield.EVENT_EFFECT_METAFIELD_ID));
                    row.add(valueHolders[i].getFieldValue(ArgoBizMetafield.EVENT_EFFECT_VALUE));
                    list.add(row);
                }
            }

            N4MobileUtil.setLocalMapInUserSession("MULTIPLE_KEYS", list);


            //Set the Event Type Description and Is Billable
            String eventDesc = null;
            String eventIsBillable = null;
            // The cached list must already be in the session because the loop dereferences it; ids
            // are compared as strings, and if several objects match, the last one wins because the
            // loop does not stop.
            List valueObjects = (List) N4MobileUtil.getLocalMapInUserSession("EVENT_TYPE_VOS");
            for (Object item : valueObjects) {
                ValueObject valueObject = (ValueObject) item;
                if (selection != null && valueObject.isFieldPresent(ArgoBizMetafield.EVENT_TYPE_ID) &&
                        valueObject.getFieldAsString(ArgoBizMetafield.EVENT_TYPE_ID).equals(selection.toString())) {
                    eventDesc = valueObject.getFieldAsString(ArgoBizMetafield.EVENT_TYPE_DESCRIPTION);
                    eventIsBillable = valueObject.getFieldAsString(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE);
                }
            }
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_DESCIPTION, eventDesc);
            // If nothing matched, the billable flag is null and Boolean.parseBoolean turns it into
            // false, while the description stays null.
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_IS_BILLABLE, Boolean.parseBoolean(eventIsBillable));
            prePopulateEventTypesFieldUpdatesData(inContext, inProgramData, valueHolders);
            N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "FALSE");
            if (msgCollector.hasError()) {
                return msgCollector;
            } else {

                return null;
            }
        } else {
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.EVENT_TYPE_NOT_NULL, null));
            return msgCollector;
        }
    }


    /**
     * Copies the severity, key and parameters of each response message into the given collector
     * and returns that same collector; a null response adds nothing.
     */
    private MessageCollector appendErrorMessages(BizResponse inResponse, MessageCollector inMsgCollector) {
        if (inResponse != null) {
            for (Iterator itr = inResponse.getMessages().iterator(); itr.hasNext(); ) {
                UserMessage um = (UserMessage) itr.next();
                inMsgCollector.appendMessage(um.getSeverity(), um.getMessageKey(), null, um.getParms());
            }
        }
        return inMsgCollector;
    }

    /**
     * Load the Field value and Qualify Name
     *
     * @param inContext
     * @param inProgramData
     * @param inValueHolders
     */
    private void prePopulateEventTypesFieldUpdatesData(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, ValueHolder[] inValueHolders) {
        // Each holder gives a metafield id and a raw value; the value is converted for that
        // metafield and written into MYI017 under the same id, in the server's row order.
        for (ValueHolder inValueHolder : inValueHolders) {
            MetafieldId metafieldId = (MetafieldId) inValueHolder.getFieldValue(ArgoBizMetafield.EVENT_EFFECT_METAFIELD_ID);
            Object fieldValue = _mobileValueConvertor.convertValue(inContext, metafieldId, inValueHolder.getFieldValue(ArgoBizMetafield.EVENT_EFFECT_VALUE));
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MYI017", metafieldId, fieldValue);
        }
    }

    /**
     * One converter per action instance, used only when pre-populating MYI017.
     */
    private IMobileValueConvertor _mobileValueConvertor = new DefaultMobileValueConvertor();

}
