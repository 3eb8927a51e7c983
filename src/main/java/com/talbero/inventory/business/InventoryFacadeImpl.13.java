package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.services.ServicesBizMetafield;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.Type;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {


    private static final Logger LOGGER = Logger.getLogger(InventoryFacadeImpl.class);

    public void updateInspectionData(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only the first CRUD operation of the request is processed.
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        boolean ignoreCustomCode = InventoryCargoUtils.ignoreOverridableErrors(changes);
        Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
        Object rdtOperationForCustomCode = inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());

        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable unitGkey = primaryKeys[i];

            Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);

           UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

           FieldChanges fcs = InventoryCargoUtils.applyInpsectionData(unit, changes);

            // upack the Orientation
            //
            if (changes.hasFieldChange(UnitField.UNIT_UFV_POS_ORIENTATION)) {
                String posOrientation = (String)changes.getFieldChange(UnitField.UNIT_UFV_POS_ORIENTATION).getNewValue();

                updateUfvOrientation(posOrientation, ufv, unit);
            }

           // When overridable errors are being ignored, custom validation is skipped entirely.
           if (ignoreCustomCode) {
                LOGGER.debug("skipping custom code call as force is set");
            } else  {

               // The mobile form data and operation name are attached only for custom validation.
               // The finally block removes them even if validation throws, so they never stay on
               // the field changes.
               try {
                   if (rdtVariformDataForCustomCode != null)
                       fcs.setFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA, rdtVariformDataForCustomCode);

                   if (rdtOperationForCustomCode !=null)
                       fcs.setFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME, rdtOperationForCustomCode);

                   // Manual Ops forms are validated by the hatch clerk program with all of their field changes.
                   //
                   if (rdtOperationForCustomCode != null && rdtOperationForCustomCode instanceof String
                           && ((String) rdtOperationForCustomCode).startsWith("FORM_MANUAL_OPS")) {
                       FieldChanges allFcs = (FieldChanges) inRequest.getParameterValue("ManualOpsAllFieldChanges");
                       fcs.addFieldChanges(allFcs);
                       InventoryUtil.doCustomValidation(unit, fcs, "hatchClerkProgram");
                   } else {
                       InventoryUtil.doCustomValidation(unit, fcs, "RailOrYardInspectionProgram");
                   }

               } finally {
                   fcs.removeFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA);
                   fcs.removeFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME);
               }
           }
        }
    }

    public void unbundleUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        // Only the first primary key is used, and an empty array throws here.
        Serializable unitGkey = primaryKeys[0];
        Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);
        InventoryCargoUtils.handleBundleEquipmentFields(unit, changes);
    }


    public void checkIfUnitHasActiveGateTrans(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {

        ValueObject resultVao = new ValueObject(null);

        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());
        Unit unit = Unit.hydrate(unitGkey);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

        boolean isTranActiveForUnit = false;
        if (ufv != null) {
            isTranActiveForUnit = ufv.isUfvReadyToDischByHatchClerk();
        }
        // The flag is whether the active visit is ready to discharge by hatch clerk. A unit with
        // no active visit reports false.
        if (!isTranActiveForUnit) {
            resultVao.setFieldValue(UnitField.UNIT_HAS_ACTIVE_GATE_TRANS, false);
        } else {
            resultVao.setFieldValue(UnitField.UNIT_HAS_ACTIVE_GATE_TRANS, true);
        }

        inOutResponse.setResult(resultVao);
    }


   public void getUnitCargoIcon(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

       ValueObject resultVao = new ValueObject(null);

       Serializable ufvGkey = (Serializable)inRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
       InventoryCargoManager cargoMgr = (InventoryCargoManager)Roastery.getBean("inventoryCargoManager");
       byte[] iconByteArray = cargoMgr.getUnitIcon(ufvGkey);
       resultVao.setFieldValue(InventoryBizMetafield.UNIT_CARGO_ICON, iconByteArray);
       inOutResponse.setResult(resultVao);
   }

    public void recordMobileServiceEvent(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();
        Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, primaryKeys[0]);

        Map eventMap = inRequest.getParameters();
        FieldChanges crudFcs = crud.getFieldChanges();
        // Returns without recording anything when there are no parameters, no event fields, no
        // event type, or no mutated fields. The unit is still loaded above.
        if (eventMap == null || eventMap.isEmpty()) {
            return;
        }
        FieldChanges eventChangges = (FieldChanges) eventMap.get("eventFields");
        if (eventChangges == null || eventChangges.getFieldChangeCount() <= 0 || eventChangges.getFieldChange(ArgoBizMetafield.EVENT_TYPE_ID).getNewValue() == "") {
            return;
        }

        if (!eventChangges.hasFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS)) {
            return;
        }
        Map<MetafieldId, Object> eventFlexFields = null;
        eventFlexFields = (Map<MetafieldId, Object>) eventChangges.getFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS).getNewValue();
        if (eventFlexFields == null) {
            return;
        }

        Map<MetafieldId, Object> mappedFlexFields = new HashMap<MetafieldId, Object>();
        // Timestamp-typed flex fields arrive as strings and are replaced by Date values in place
        // in the mutated-fields map. Blank or null values, and fields whose type is unknown, are
        // left unchanged.
        for (Map.Entry<MetafieldId, Object> entry : eventFlexFields.entrySet()) {
            MetafieldId flexFieldObject = entry.getKey();
            Object flexFieldValue = entry.getValue();
            String propertyName = flexFieldObject.getMfidRightMostNode().getFieldId();
            // The type is looked up by the field id of the right-most node of the metafield.
            Type propertyType = HiberCache.getFieldType(propertyName);
            if (propertyType != null && "timestamp".equals(propertyType.getName())) {
                if (flexFieldValue != null && StringUtils.isNotBlank(flexFieldValue.toString())) {
                    try {
                        Date flexDate = getDateFromString(flexFieldValue.toString());
                        entry.setValue(flexDate);
                    } catch (IllegalArgumentException inE) {
                        throw BizFailure.create("Timestamp format must be yyyy-mm-dd hh:mm:ss");
                    }
                }
            }
            // The map is the same instance that was just modified, so setting it again leaves the
            // event changes pointing at the converted values.
            eventChangges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, eventFlexFields);
            
        }
        InventoryCargoUtils.applyServiceEventRecord(unit, eventChangges);
        return;
    }

    /**
     * Tries each pattern in order and keeps the first that parses. Parsing stops once the pattern
     * is matched, so trailing text is not rejected. Example: a date followed by " 1530" fails
     * "hh:mm:ss" (no colon) and "HHmmss" (no seconds digits), then parses with "yyyy-MM-dd HHmm"
     * as 15:30.
     */
    private static Date getDateFromString(String inDateAsString) {
        List<String> formatStrings = Arrays.asList("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd HHmmss", "yyyy-MM-dd HHmm", "yyyy-MM-dd");
        Date date = null;

        for (String formatString : formatStrings) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
                date = simpleDateFormat.parse(inDateAsString);
                // A success with any of the three time-bearing patterns ends the loop. The
                // date-only pattern is last, so the loop ends after it anyway.
                if (date == null || (!"yyyy-MM-dd hh:mm:ss".equals(formatString) && !"yyyy-MM-dd HHmmss".equals(formatString) && !"yyyy-MM-dd HHmm".equals(formatString))) {
                    // A date-only value is formatted and parsed again with the thread user's time
                    // zone before it is returned.
                    if (date != null && "yyyy-MM-dd".equals(formatString)) {
                        SimpleDateFormat dateWithTimeFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        dateWithTimeFormatter.setTimeZone(ContextHelper.getThreadUserTimezone());
                        String dateWithTimeString = dateWithTimeFormatter.format(date);
                        date = dateWithTimeFormatter.parse(dateWithTimeString);
                    }
                } else {
                    break;
                }
            } catch (ParseException e) {
                // Clearing the result makes a failure on the last pattern reach the exception
                // below, even if an earlier pattern had set a value.
                date = null;
            }
        }
        if (date == null) {
            throw BizFailure.create(" Parse Exception - Timestamp format must be yyyy-mm-dd hh:mm:ss or yyyy-MM-dd HHmmss or yyyy-MM-dd HHmm or yyyy-MM-dd");
        }
        return date;
    }

    public void obtainBundledEquipmentList(BizRequest inRequest, BizResponse inOutResponse)  throws BizViolation {
        FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
        Serializable unitGkey = (Serializable) finderQuery.getQueryParameter(UnitField.UNIT_GKEY.getFieldId());
        Unit unit = (Unit)  HibernateApi.getInstance().get(Unit.class, unitGkey);
        if (unit == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Unit", unitGkey);
        }
        ValueObject resultVao = new ValueObject(null);
        Map bundleDamagesMap = new HashMap();
        inOutResponse.setResult(resultVao);
        Set ueSet = unit.getUnitUeSet();
        // With no equipment set, the result object is returned without the damage map or count.
        if(ueSet!=null){
        for(Object anUeSet : ueSet) {
            UnitEquipment ue = (UnitEquipment) anUeSet;
            if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
                bundleDamagesMap.put(ue.getUeEquipment().getEqIdFull(), ue.getUnitDamageVao());
            }
            // The check runs after every put, so the loop stops as soon as the map holds as many
            // entries as SLAVE_IDS. Entries are keyed by full equipment id, so a repeated id keeps
            // only the last damage record.
            if (bundleDamagesMap.size() >= InventoryCargoUtils.SLAVE_IDS.size()) {
                LOGGER.warn("obtainBundledEquipmentList: This operation supports only upto eight payLoad containers and ignores the rest");
                break;
            }
        }
        resultVao.setFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES, bundleDamagesMap);
        resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, bundleDamagesMap.size());
    }
    }

    /**
     * Finds the first current work instruction that is carry underway on an ITV and returns, as UFV_COMPLEX_POSITION,
     * the che kind and short name of that ITV, together with the size of the current work instruction list.
     */
    public void obtainCurrentWIList(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
        Serializable ufvGkey = (Serializable) finderQuery.getQueryParameter(UnitField.UFV_GKEY.getFieldId());
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
        if (ufv == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "UnitFacilityVisit", ufvGkey);
        }
        ValueObject resultVao = new ValueObject(null);
        String ufvCpxPos = null;
        inOutResponse.setResult(resultVao);
        List<WorkInstruction> currentWIList = ufv.getCurrentWiList();

        // An empty or null list leaves the result object without any fields.
        if (currentWIList != null && !currentWIList.isEmpty()) {
            for (WorkInstruction currentWI : currentWIList) {
                if (WiMoveStageEnum.CARRY_UNDERWAY.equals(currentWI.getWiMoveStage())) {
                    Che itvChe = currentWI.getWiItv();
                    // Carry-underway instructions with no ITV are skipped. If none has one, the
                    // position is null but the count is still set.
                    if(itvChe == null) continue;
                    String cheKind = itvChe.getCheKindEnum().getKey();
                    if (itvChe.isUtrChe()) {
                        cheKind = "TR";
                    }
                    // The position reads like "TR-T12*", built from the che kind, a dash, the
                    // short name and a trailing asterisk. UTR ches always report kind "TR".
                    ufvCpxPos = cheKind + "-" + itvChe.getCheShortName() + "*";
                    break;
                }
            }
            resultVao.setFieldValue(InventoryBizMetafield.UFV_COMPLEX_POSITION, ufvCpxPos);
            resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, currentWIList.size());
        }
    }

    public void reeferNeedsMonitoringNow(BizRequest request, BizResponse response) throws BizViolation {
        Serializable ufvGkey  = (Serializable) request.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        response.setReturnValue(ufv.getUfvUnit().reeferNeedsMonitoringNow());
    }

    public void isContainerIdValid(BizRequest request, BizResponse response) throws BizViolation {
        String eqIdFull  = (String) request.getParameterValue(ServicesBizMetafield.CNTR_NOTICE_UNIT_ID.getFieldId());
        EquipClassEnum eqClass  = EquipClassEnum.CONTAINER;
        boolean valid = Equipment.isCheckDigitCorrect(eqClass, eqIdFull);
        Equipment eq = Equipment.findEquipment(eqIdFull);
        // Existing equipment of the container class counts as valid even when its check digit is
        // wrong.
        if (eq != null && (eqClass == null || eqClass.equals(eq.getEqClass()))) {
            valid = Boolean.TRUE;
        }
        ValueObject vao = new ValueObject(null);
        vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, valid);
        response.setResult(vao);
    }

    /*
    Assigns the supplied unit facility visits to the given equipment order and order item
     */
    public void assignEROByUfvs(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        String orderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        if (orderKey == null) {
            throw BizFailure.create("Internal error: method assignEROByUfvs called with no order key!");
        }
        // A non-numeric order key throws NumberFormatException here. The order item gkey may be
        // null and is passed through unchanged.
        Long orderGkey = new Long(orderKey);
        Long orderItemGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.assignEROByUfvs(orderGkey, ufvKeys,orderItemGkey);


    }

    //---------------------------
    //Rail UFV Properties
    //---------------------------

    public void updateUfvRailConeStatus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        final FieldChanges changes = crud.getFieldChanges();
        final Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        final MessageCollector errorCollector = MessageCollectorFactory.createMessageCollector();

        // Each visit is updated in its own transaction. A BizViolation on one visit is collected
        // and rolls back only that visit, and the messages are returned in the response instead of
        // being thrown.
        for (Serializable ufvGkey : primaryKeys) {
            new PersistenceTemplate(inRequest.getUserContext()).invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                            try {
                                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

                                //Update Rail Cone Status
                                if (changes.hasFieldChange(UnitField.UFV_RAIL_CONE_STATUS)) {
                                    RailConeStatusEnum coneStatus = (RailConeStatusEnum)changes.getFieldChange(UnitField.UFV_RAIL_CONE_STATUS).getNewValue();
                                    // A null cone status leaves the visit unchanged.
                                    if(coneStatus != null){
                                        ufv.updateRailConeStatus(coneStatus);
                                    }
                                }
                            } catch (BizViolation inBv) {
                                errorCollector.registerExceptions(inBv);
                            }
                        }
                   }
            );
        }
        ArgoUtils.appendMessagesToBizResponse(inOutResponse, errorCollector.getMessages());
    }



    //---------------------------
    //Unit Properties
    //---------------------------


    public void updateLineOperator(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        for (Serializable ufvGkey : primaryKeys) {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

            Unit unit = ufv.getUfvUnit();
            CarrierVisit cv = ufv.getUfvObCv();


            if (changes.hasFieldChange(UnitField.UFV_LINE_OPERATOR)) {
                ScopedBizUnit line = null;
                Long lineGkey = (Long)changes.getFieldChange(UnitField.UFV_LINE_OPERATOR).getNewValue();
                // A null line gkey clears the line operator. A non-null line is checked against
                // the outbound carrier visit first, when the visit has one.
                if (lineGkey != null) {
                    line = ScopedBizUnit.hydrate(lineGkey);
                    if (cv != null) {
                        cv.validateLineAllowed(line);
                    }
                }
                unit.updateLineOperator(line);
            }
        }
    }

    public void updateUfvPosOrientation(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        for (Serializable ufvGkey : primaryKeys) {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

            Unit unit = ufv.getUfvUnit();
            CarrierVisit carrierVisit = ufv.getUfvObCv();

            if (changes.hasFieldChange(UnitField.UFV_POS_ORIENTATION)) {
                String posOrientation = (String)changes.getFieldChange(UnitField.UFV_POS_ORIENTATION).getNewValue();

                updateUfvOrientation(posOrientation, ufv, unit);
            }
        }
    }

    private void updateUfvOrientation(String inPosOrientation, UnitFacilityVisit inUfv, Unit inUnit) throws BizViolation {
        // A null orientation means no change. Only the orientation is replaced; the slot and the
        // yard or location are kept. Yard positions are rebuilt with the unit's basic length.
        if (inPosOrientation != null) {
            LocPosition oldPos = inUfv.getUfvLastKnownPosition();
            LocPosition newPos = null;
            if (oldPos.isYardPosition()) {
                newPos = LocPosition.createYardPosition(oldPos.resolveYard(), oldPos.getPosSlot(), inPosOrientation,
                                                        inUnit.getBasicLength(), true);
            } else {
                newPos = LocPosition.createLocPosition(oldPos.resolveLocation(), oldPos.getPosSlot(), inPosOrientation);
            }
            inUfv.correctPosition(newPos, true);
        }
    }

    /**
     * Update the slot on carriage for UFV
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    public void updateUfvPosSlotOnCarriage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();
        // Only one visit may be updated at a time. An empty key array does nothing, and a null
        // slot value is ignored.
        if (primaryKeys.length > 1) {
            throw new BizViolation(InventoryPropertyKeys.UPDATE_SLOT_ON_CARRIAGE_MULTIPLE_UNITS, null, null, null, null);
        } else {
            for (Serializable ufvGkey : primaryKeys) {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

                if (changes.hasFieldChange(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE)) {
                    String posSlotOnCarriage = (String)changes.getFieldChange(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).getNewValue();
                    if (posSlotOnCarriage != null) {
                        ufv.updateSlotOnCarriage(posSlotOnCarriage);
                    }
                }
            }

        }
    }

}
