/*
 * Records a service event on a yard unit from the mobile inspection screens when the send button
 * is pressed, and applies the unit field updates that come with it. The unit is found by its
 * container number. Form MYI018 supplies the event details and form MYI017 the unit fields, whose
 * list values are turned into gkeys or null before saving. recordServiceEvent first asks the
 * server whether the event type has updatable effects, then sends one request that both updates
 * the unit and records the event. The outcome is kept in _isDBPopulationRequired, which
 * executeAction reads afterwards to decide whether to reprocess the unit through the yard units
 * finder action.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Record Service Event and Associated Tasks (Updating Unit Fields) in Mobile YI
 */

public class InventoryMobileYIServiceEventRecordAction implements IMobileAction {

    /**
     * Buttons other than send do nothing and return null; for send, the result is whatever
     * recordServiceEvent returns, and null means success.
     */
    @Override
    public MessageCollector executeAction(final WebRequestContext inContext, String inPageId,
                                          List inVariformList, final Map<String, FieldChanges> inProgramData,
                                          String inSrcButtonId) {

        MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");
        IYardUnitsFinderAction yufa = (IYardUnitsFinderAction)inContext.getBean("yardUnitsFinderAction");

        if (inSrcButtonId.equals(FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId())) {
            Object unitId = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI002", InventoryMobileGuiMetafield.MY_CONTAINER_NUMBER);

            Serializable unitGkey = yardInspMngr.getUnitGkey(inContext.getUserContext(), (String) unitId);
            // This gkey is null unless exactly one unit visit matches the id, and it is passed to
            // processSingleUnit as is.
            Serializable ufvGkey = getUfvGkey(inContext.getUserContext(), (String) unitId);
            // The temperature field is addressed by a compound id: goods, then reefer
            // requirements, then the required temperature in Celsius.
            final MetafieldId reeferCompound = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_GOODS, UnitField.GDS_REEFER_RQMNTS);
            MetafieldId reeferTempCompound = MetafieldIdFactory.getCompoundMetafieldId(reeferCompound, UnitField.RFREQ_TEMP_REQUIRED_C);
            Object tempReqdC = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI017",reeferTempCompound );
            if(tempReqdC != null) {

                // The value is parsed from its string form and written back as a Double, so a form
                // value of "-18.5" is stored as -18.5; text that is not a number throws
                // NumberFormatException here.
                final Double tempInCelcius = new Double(tempReqdC.toString());
                N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "MYI017", reeferTempCompound, new Double(tempInCelcius));
            }

              MessageCollector msg =  recordServiceEvent(inContext, inProgramData, unitGkey);

              //populate the database
              if(_isDBPopulationRequired) {
                  yufa.processSingleUnit(ufvGkey, inProgramData, inContext);
              }

              return msg;

        }

        return null;
    }


    /**
     * Update the unit fields and Record Service Event in the Unit Object
     * @param inContext
     * @param inProgramData
     * @param inUnitGkey
     * @return
     */
    @Nullable
    private MessageCollector recordServiceEvent(final WebRequestContext inContext,
                                                final Map<String, FieldChanges> inProgramData,
                                                final Serializable inUnitGkey) {

        // Each form value is normalised before any request is sent: list picks become gkeys, and
        // with the tek_html user agent LOV ids are converted to gkeys.
        Object eventTypeId = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT);
        if (eventTypeId instanceof MobileLov) {
            eventTypeId = ((MobileLov) eventTypeId).getGkey();
        }
        Object eventTypeDesc = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_DESCIPTION);
        Object eventTypeIsBillable = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_IS_BILLABLE);
        Object eventSON = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER);
        String eventSONText = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER_TEXT);
        if (eventSON instanceof MobileLov) {
            eventSON = ((MobileLov) eventSON).getGkey();
        } else if (eventSONText != null) {
            // Without a list pick, typed service order text is looked up upper-cased in the
            // ordersLov.srvOrdrNbr list, whose collection is loaded first so findValue can search
            // it.
            RequestContext rc = N4Mobile.getInstance().getRequestContext();
            LovFactory lovFactory = rc.getLovFactory();
            Lov srvoLov = lovFactory.fetchLov(LovKeyFactory.valueOf("ordersLov.srvOrdrNbr"), rc);
            srvoLov.getCollection(rc, null);
            eventSON = srvoLov.findValue(rc, eventSONText.toUpperCase());
            // An unknown order number stops the method before either request is sent and returns a
            // SEVERE SERVICE_ORDER_NOT_EXIST message carrying the typed text.
            if (eventSON == null){
                MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
                msgCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.SERVICE_ORDER_NOT_EXIST, null,new Object[]{eventSONText});
                return msgCollector;
            }
        } else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
            // This runs only when neither a list pick nor typed text was given, and converts the
            // raw value as an LOV id.
            eventSON = N4MobileUtil.convertLovIdToLovGkey(inContext, eventSON, InventoryMobileGuiMetafield.MY_EVENT_SERVICE_ORDER_NUMBER);
        }
        Object eventRespParty = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_RESPONSIBLE_PARTY);
        if (eventRespParty instanceof MobileLov) {
            eventRespParty = ((MobileLov) eventRespParty).getGkey();
        } else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
            eventRespParty = N4MobileUtil.convertLovIdToLovGkey(inContext, eventRespParty, InventoryMobileGuiMetafield.MY_EVENT_RESPONSIBLE_PARTY);
        }
        Object eventQty = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_QUANTITY);
        Object eventQtyUnit = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_QUANTITY_UNIT);
        String eventQtryUnitStr = null;
        if (eventQtyUnit instanceof MobileLov) {
            eventQtryUnitStr = ((MobileLov) eventQtyUnit).getGkey();
        }
        // The unit string is set only for a list pick; otherwise getEnum receives null.
        ServiceQuantityUnitEnum eventQtyUnitEnum = ServiceQuantityUnitEnum.getEnum(eventQtryUnitStr);

        Object eventNotes = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI018", InventoryMobileGuiMetafield.MY_EVENT_NOTES);

        FieldChanges updatedFieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, "MYI017",true);


        /***
         * When user selects " ---- " then the field change value is a MobileLov
         * with that trimmed label and no gkey. For saving on the Unit the value
         * is expected to be null, so the field changes are rebuilt with
         * extracted values.
         ***/
        FieldChanges actualFieldChanges = new FieldChanges();
        // Prior and new values both pass through extractValue, so no MobileLov is left in the
        // rebuilt changes.
        for (MetafieldId fieldId : updatedFieldChanges.getFieldIds()) {
            FieldChange change = (FieldChange) updatedFieldChanges.getFieldChange(fieldId);
            final Object oldValue = change.getPriorValue();
            Object newValue = change.getNewValue();
            actualFieldChanges.setFieldChange(fieldId, extractValue(oldValue), extractValue(newValue));
        }
        updatedFieldChanges = actualFieldChanges;


        Map<MetafieldId,Object> updateFieldsMap = new HashMap<>();
        MetafieldIdList fieldList = null;
        if (updatedFieldChanges !=  null) {
            fieldList = updatedFieldChanges.getFieldIds();
        }
        FieldChanges newFieldChanges = new FieldChanges();
        if (updatedFieldChanges !=  null) {

            // Fields are walked by position in the id list; with the tek_html user agent a value
            // is converted as an LOV id and kept unchanged when no gkey is found.
            for (int i = 0; i < (updatedFieldChanges.getFieldChangeCount()); i++) {
                Object fieldChange = updatedFieldChanges.getFieldChange(fieldList.get(i)).getNewValue();
                if (fieldChange instanceof MobileLov) {
                    String lovGkey = ((MobileLov) fieldChange).getGkey();
                    fieldChange = StringUtils.isBlank(lovGkey) ? null : lovGkey;
                } else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
                    Long gkey = N4MobileUtil.convertLovIdToLovGkey(inContext, fieldChange, fieldList.get(i));
                    if (gkey != null) {
                        fieldChange = gkey;
                    }
                }


                // Each field is stored under its Unit-qualified id twice: once in the changes
                // saved on the unit, and once in the map recorded as the event's mutated fields.
                newFieldChanges.setFieldChange(UnitField.getQualifiedField(fieldList.get(i), "Unit"), fieldChange);
                updateFieldsMap.put(UnitField.getQualifiedField(fieldList.get(i), "Unit"), fieldChange);
            }
        }

        // This request sends the unqualified changes and the event type id to
        // invEventConatinsAnyUpdateValue. Only row 0's EVNTEFF_IS_UPDATABLE is read back, and it
        // sets the flag before the event is recorded; with no result the flag keeps its previous
        // value.
        CrudOperation updateCrud = new CrudOperation(null, 2, "Unit", updatedFieldChanges, new Serializable[]{inUnitGkey});
        BizRequest updateRequest = new BizRequest(inContext.getUserContext());
        updateRequest.addCrudOperation(updateCrud);

        updateRequest.setParameter(InventoryMobileGuiMetafield.MY_SERVICE_EVENT.getFieldId(), eventTypeId.toString());
        BizResponse updateResponse = CrudDelegate.executeBizRequest(updateRequest, "invEventConatinsAnyUpdateValue");
        QueryResult result = updateResponse.getQueryResult();
        if(result != null) {
        _isDBPopulationRequired  = (Boolean) result.getValue(0, ServicesField.EVNTEFF_IS_UPDATABLE);
        }
        // Event details are converted to the given target types and sent under the single
        // parameter key eventFields, alongside the qualified unit changes.
        FieldChanges eventFields = new FieldChanges();
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_TYPE_ID, eventTypeId, String.class);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE, eventTypeIsBillable, Boolean.class);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_TYPE_DESCRIPTION, eventTypeDesc, String.class);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_QUANTITY, eventQty, Double.class);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_QUANTITY_UNIT, eventQtyUnitEnum);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_RESPONSIBLE_PARTY, eventRespParty);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.SRV_ORDR_NBR, eventSON);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFieldsMap);
        N4MobileUtil.applyField(eventFields, ArgoBizMetafield.EVENT_NOTE, eventNotes);
        Map<Object, FieldChanges> eventMap = new HashMap<Object, FieldChanges>();
        eventMap.put("eventFields", eventFields);

        // The unit update and the event recording travel together in this one request to
        // invRecordMobileServiceEvent.
        CrudOperation crud = new CrudOperation(null, 2, "Unit", newFieldChanges, new Serializable[]{inUnitGkey});
        BizRequest request = new BizRequest(inContext.getUserContext());
        request.addCrudOperation(crud);
        request.addParameters(eventMap);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invRecordMobileServiceEvent");

        // On error the server's collector is returned, and the flag stays as set from the first
        // request.
        if (response.hasError()) {
            return response.getMessageCollector();
        } else {
            // On success the flag is refreshed, and when it is true all program data kept in the
            // user session is cleared.
            _isDBPopulationRequired = isEventTypeContainsFieldChangeUpdateField(inContext, updatedFieldChanges, eventTypeId);
            if(_isDBPopulationRequired) {
                N4MobileUtil.clearAllProgramDataInUserSession();
            }
            return null;
        }

    }

    /**
     * Non-list values, null included, come back unchanged. A MobileLov whose trimmed label is "
     * ---- " becomes null, and any other MobileLov becomes its gkey, so a pick with gkey "42"
     * yields "42".
     */
    private Object extractValue(Object inValue) {
        Object newValue = null;
        // for selection of " ---- " the value (mobileLov object) is set as null
        if (inValue != null && inValue instanceof MobileLov) {
            if (((MobileLov) inValue).getTrimmedLabel().equals(" ---- ")) {
                newValue = null;
            } else {
                newValue = ((MobileLov) inValue).getGkey();
            }
        }
        return inValue instanceof MobileLov ? newValue : inValue;
    }


    @Nullable
    private Serializable getUfvGkey(final UserContext inUserContext, final String inContainerId) {
        // The finder asks for an exact id match and also covers departed visits and chassis ids.
        FinderQuery query = new FinderQuery();
        query.setFinderApiName("invFindUfvByDigits");
        query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inContainerId);
        query.setQueryParameter("ignoreDeparted", Boolean.FALSE);
        query.setQueryParameter("searchChassis", Boolean.TRUE);
        query.setQueryParameter("searchExactMatch", Boolean.TRUE);
        BizResponse response = CrudDelegate.doFinderQuery(inUserContext, query);
        QueryResult result = response.getQueryResult();

        Object value = result.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
        // A missing count is treated as zero and a present one must be a Long; for example, two
        // matches give nFound 2 and a null gkey.
        int nFound = value == null ? 0 : ((Long)value).intValue();


        //only return the Ufv Gkey if only one unit was found.
        Serializable ufvGkey=null;
        if (nFound == 1) {
            ufvGkey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);
        }
        return ufvGkey;
    }

    /**
     * Returns true at once when the first request already set the flag. Otherwise it asks
     * invEventConatinsAnyAutoUpdateValue whether the event type has auto-updated effects, and
     * returns false when there is no result.
     */
    private boolean isEventTypeContainsFieldChangeUpdateField(final WebRequestContext inContext,
                                                                  FieldChanges inUpdatedFieldChanges, Object inEventTypeId) {
        if(_isDBPopulationRequired) {
            return _isDBPopulationRequired;
        }
            boolean isUpdated = false;
            BizRequest request = new BizRequest(inContext.getUserContext());
            request.setParameter(InventoryMobileGuiMetafield.MY_SERVICE_EVENT.getFieldId(), inEventTypeId.toString());
            BizResponse response = CrudDelegate.executeBizRequest(request, "invEventConatinsAnyAutoUpdateValue");
            QueryResult result = response.getQueryResult();
            if (result != null) {
                isUpdated = ((Boolean) result.getValue(0, ServicesField.EVNTEFF_IS_AUTO_UPDATED));
            }
            return isUpdated;



    }


    /**
     * Shared by executeAction, recordServiceEvent and the auto-update check. It lives on the
     * action instance, is not reset when executeAction starts, and is only reassigned inside
     * recordServiceEvent.
     */
    private boolean _isDBPopulationRequired = false;
}
