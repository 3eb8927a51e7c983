package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

    /**
     * Both the visit-level and the unit-level direct IB-to-OB move flags are listed, so either
     * form of the field is in the set.
     */
    private static final Set EXPLICITLY_HANDLED_FIELDS = new HashSet<>();
    private static final Set EXPLICITLY_HANDLED_FLEX_FIELDS;

    private static final Logger LOGGER = Logger.getLogger(InventoryFacadeImpl.class);

    public static final String DATE_WITH_TIME_FORMAT2 = "yyyy-MM-dd HHmmss";
    public static final String DATE_WITH_TIME_FORMAT3 = "yyyy-MM-dd HHmm";


    public static final String TIME_STAMP = "timestamp";
    private final static String DRAFT = "DRAFT";
    private final static String INVOICED = "INVOICED";
    private final static String PARTIAL = "PARTIAL";
    private static final String UNDO_LOAD = "undo load";
    private static final String UNDO_DISCH = "undo disch";



    static {
        EXPLICITLY_HANDLED_FIELDS.add(UnitField.UNIT_ID);
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_DESTIN));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_RETURN_TO_LOCATION));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_PIN_NBR));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_TRUCKING_COMPANY));
        EXPLICITLY_HANDLED_FIELDS.add(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
        EXPLICITLY_HANDLED_FIELDS.add(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);

        // Holds the eight visit flex dates, the ten visit flex strings and the fifteen unit flex
        // strings reached through the visit.
        EXPLICITLY_HANDLED_FLEX_FIELDS = new HashSet<>();
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE01);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE02);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE03);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE04);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE05);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE06);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE07);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE08);

        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING01);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING02);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING03);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING04);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING05);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING06);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING07);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING08);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING09);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING10);

        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING01);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING02);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING03);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING04);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING05);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING06);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING07);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING08);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING09);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING10);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING11);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING12);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING13);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING14);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING15);

    }

    @Override
    public void propagateFailedUfvs(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CarrierVisibilityManager visibilityManager = (CarrierVisibilityManager)Roastery.getBean("carrierVisibilityManager");
        // Only the first CRUD operation of the request is used; any further ones are ignored. The
        // iterator throws if the request has none.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        crud.getFieldChanges();
        // The primary keys of that operation are passed on unchanged as the failed visits to
        // propagate.
        Serializable[] invAuditPrimaryGkeys = (Serializable[]) crud.getPrimaryKeys();
        visibilityManager.propagateFailedUfvs(invAuditPrimaryGkeys);
    }

    @Override
    public void updateFailedUfvsFacility(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        ArgoVesselManager argoVesselManager = (ArgoVesselManager)Roastery.getBean("argoVesselManager");
        // As in propagateFailedUfvs, only the first CRUD operation's keys are used.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        crud.getFieldChanges();
        Serializable[] invAuditPrimaryGkeys = (Serializable[]) crud.getPrimaryKeys();
        argoVesselManager.postFailedUfvs(invAuditPrimaryGkeys);
    }

    @Override
    public void getObCvPodForBooking(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable orderKey = (Serializable) inRequest.getParameterValue(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING.getFieldId());
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager)Roastery.getBean("equipmentOrderManager");
        // Only the POD1 and vessel visit gkeys of the order are copied to the result; no other
        // order detail is returned.
        ValueObject resultVao = new ValueObject(null);
        ValueObject orderVao = equipOrdMgr.getOrderDetails(orderKey);
        resultVao.setFieldValue(InventoryBizMetafield.EQO_POD1_GKEY, orderVao.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY));
        resultVao.setFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY, orderVao.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY));
        inOutResponse.setResult(resultVao);
    }

    /**
     * Checks the CUE events that an Undo Load / Undo Disch would delete: fails if they are linked to a
     * service order or are in Draft status, otherwise returns those CUE events in Partial or Invoiced status.
     */
    @Override
    public void validateAndGetExtractEventStatuses(BizRequest inBizRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable ufvGkey = (Serializable) inBizRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
        IEventType eventType = (IEventType) inBizRequest.getParameterValue(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId());
        EventType resolvedEventType = EventType.resolveIEventType(eventType);
        // An event type that cannot be resolved ends the call without setting any result on the
        // response, unlike the empty-result path below.
        if (resolvedEventType == null) {
            return;
        }
        // This set is filled in place by the visit, and as a set it holds each event gkey once.
        Collection<Serializable> toBeDeletedEventGkeys = new HashSet<Serializable>();
        List<Serializable> soEventGkeys = new ArrayList<Serializable>();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        ufv.findListOfEventsToBeDeleted(resolvedEventType, toBeDeletedEventGkeys);
        //Add check for Service orders before proceed
        ValueObject resultVao = new ValueObject(null);
        // With nothing to delete, neither the service order check nor the status query runs, and
        // the response gets an empty result.
        if (!toBeDeletedEventGkeys.isEmpty()) {
            IArgoServiceOrderManager soManager = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");
            String srvoNbr = soManager.getServiceOrderForUnitEvents(toBeDeletedEventGkeys);
            // The service order link is checked first, so the request fails on it before any
            // charge status is queried.
            if (srvoNbr != null) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_DELETE_SERVICE_EVENTS, null, srvoNbr);
            } else {
                //Validate Undo Load event, CUE events in 'DRAFT' status and those available in 'Partial' or 'Invoiced' status
                QueryResult queryResult = UnitEventExtractManager.findChargeableEventsStatusesForUfv(toBeDeletedEventGkeys);
                if (queryResult.getTotalResultCount() > 0) {
                    // The lists are sized to the row count, the most each can receive.
                    List <String> draftEventsList = new ArrayList<String>(queryResult.getTotalResultCount());
                    List <String> draftNbrList = new ArrayList<String>(queryResult.getTotalResultCount());
                    List <String> otherEventsList = new ArrayList<String>(queryResult.getTotalResultCount());
                    List <String> otherDraftNbrList = new ArrayList<String>(queryResult.getTotalResultCount());
                    Map<Serializable, Serializable> soUfvMap = new HashMap<Serializable, Serializable>(queryResult.getTotalResultCount());
                    buildMessageList(queryResult,draftEventsList,draftNbrList,otherEventsList,otherDraftNbrList);
                    // A single Draft row fails the whole request, even when other rows are Partial
                    // or Invoiced.
                    if (!draftEventsList.isEmpty()) {
                        //Raise error for Draft status
                        String operationName = (EventEnum.UNIT_LOAD.getKey().equals(resolvedEventType.getEvnttypeId())) ? UNDO_LOAD : UNDO_DISCH;
                        throw BizViolation.create(InventoryPropertyKeys.PROMPT_CUE_STATUS_IN_DRAFT_STATUS, null, StringUtils.join(draftEventsList , "," ), StringUtils.join(draftNbrList , "," ), operationName);
                    }
                    // These fields are set only when the status query returned rows. Joining an
                    // empty list gives an empty string.
                    resultVao.setFieldValue(InventoryBizMetafield.CUE_EVENT_IDS , StringUtils.join(otherEventsList, ","));
                    resultVao.setFieldValue(InventoryBizMetafield.CUE_DRAFT_IDS , StringUtils.join(otherDraftNbrList, ","));
                }
            }
        }
        inOutResponse.setResult(resultVao);
    }

    /**
     * Build Error message List based on the validations
     */
    private void buildMessageList(QueryResult inQueryResult ,List<String> inDraftEventsList ,List<String> inDraftInvList , List<String> inOtherEventsList,List<String> inOtherDraftNbrList){
        // Every row is sorted by its status; rows whose status is not DRAFT, PARTIAL or INVOICED
        // add nothing. Event types are kept per row, so repeats stay, while draft numbers are
        // added only once in first-seen order. For example, rows (A, D1, DRAFT) and (B, D1, DRAFT)
        // give events "A,B" and draft numbers "D1".
        for (int i = 0 ; i < inQueryResult.getTotalResultCount() ; i++) {
            String cueEventType = (String) inQueryResult.getValue(i, ArgoExtractField.BEXU_EVENT_TYPE);
            String cueDraftNbr = (String)inQueryResult.getValue(i, ArgoExtractField.BEXU_LAST_DRAFT_INV_NBR);
            String cueStatus = (String)inQueryResult.getValue(i, ArgoExtractField.BEXU_STATUS);
            if(DRAFT.equals(cueStatus)){
                inDraftEventsList.add(cueEventType);
                if (!inDraftInvList.contains(cueDraftNbr)) {
                    inDraftInvList.add(cueDraftNbr);
                }
            } else if (PARTIAL.equals(cueStatus) || INVOICED.equals(cueStatus)) {
                inOtherEventsList.add(cueEventType);
                if (!inOtherDraftNbrList.contains(cueDraftNbr)) {
                    inOtherDraftNbrList.add(cueDraftNbr);
                }
            }
        }
    }


    private void validateGrossWeight(Unit inUnit, Double inCtrWtKg) throws BizViolation {
        Double unitGrossWeight = inUnit.getUnitGoodsAndCtrWtKg();
        UnitVisitStateEnum unitVisitState = inUnit.getUnitVisitState();
        // The check applies only to empty units that have not departed; loaded or departed units
        // are never validated here.
        if (!UnitVisitStateEnum.DEPARTED.equals(unitVisitState) && FreightKindEnum.MTY.equals(inUnit.getUnitFreightKind())) {
            // Validation is delegated to the unit only when the given weight differs from the
            // stored goods-and-container weight, so an identical value skips it.
            if (!unitGrossWeight.equals(inCtrWtKg)) {
                inUnit.validateGrossWeight(inCtrWtKg);
            }
        }
    }

}
