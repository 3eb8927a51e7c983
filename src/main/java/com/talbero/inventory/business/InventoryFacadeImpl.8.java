package com.talbero.inventory.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Session facade for inventory actions on unit facility visits, units and work instructions. Each
 * method unpacks its parameters from the BizRequest and hands the work to the equipment order
 * manager, the inventory manager or the unit itself. Some failures are thrown to the caller, while
 * others are registered on the response so the request ends without an exception.
 */
public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

    private static final Logger LOGGER;

	/**
     * Validates that the selected unit facility visits can be off-hired/on-hired together,
     * i.e. they all have the same line operator.
     */
    @Override
    public void validateUfvsForOffhireOnhire(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] gkeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());

        if (gkeys != null && gkeys.length > 0) {
            MetafieldId lineMfid = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_LINE_OPERATOR);

            DomainQuery dq =
                    QueryUtils.createDomainQuery("UnitFacilityVisit")
                            .addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, gkeys))
                            .addDqField(lineMfid)
                            .addDqField(UnitField.UFV_PRIMARY_EQ_CLASS);
            QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);

            // Zero rows can come back even though gkeys is non-empty, when none of the keys match
            // a visit. This is reported the same way as an empty selection.
            int resultCount = qr.getTotalResultCount();
            if (resultCount == 0) {
                BizViolation bv = BizViolation.create(InventoryPropertyKeys.NO_UNITS_SELECTED, null);
                inOutResponse.registerExceptions(bv);
                return;
            }

            // Only the first row supplies the equipment class. The loop below checks line
            // operators only, so visits with mixed classes still pass.
            Object firstLineKey = qr.getValue(0, lineMfid);
            Object firstEqClass = qr.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
            if (firstLineKey == null) {
                BizViolation bv = BizViolation.create(InventoryPropertyKeys.OFFHIRE_ONHIRE_NO_LINE, null);
                inOutResponse.registerExceptions(bv);
                return;
            }
            for (int i = 1; i < resultCount; i++) {
                Object currentLineKey = qr.getValue(i, lineMfid);
                if (currentLineKey == null) {
                    BizViolation bv = BizViolation.create(InventoryPropertyKeys.OFFHIRE_ONHIRE_NO_LINE, null);
                    inOutResponse.registerExceptions(bv);
                    return;
                }
                if (!firstLineKey.equals(currentLineKey)) {
                    BizViolation bv = BizViolation.create(InventoryPropertyKeys.OFFHIRE_ONHIRE_NOT_SAME_LINE, null);
                    inOutResponse.registerExceptions(bv);
                    return;
                }
            }
            // everything is fine
            ValueObject vo = new ValueObject("LineKey");
            vo.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, firstLineKey);
            vo.setFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS, firstEqClass);
            
           // If the line operator cannot be loaded, the result still carries the line key and
           // class, but has no order-item-not-unique flag.
           LineOperator lo = (LineOperator)_hibernateApi.get(LineOperator.class, (Serializable)firstLineKey);
           if (lo != null) {
        	   vo.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, lo.getLineopOrderItemNotUnique());
           }
            inOutResponse.setResult(vo);
        } else {
            // No units selected
            BizViolation bv = BizViolation.create(InventoryPropertyKeys.NO_UNITS_SELECTED, null);
            inOutResponse.registerExceptions(bv);
        }
    }

    @Override
    public void getEquipmentOrdersQueryForLine(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable lineKey = inRequest.getParameterValue(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId());
        String orderType = (String) inRequest.getParameterValue(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId());
        EquipClassEnum eqClass = (EquipClassEnum)inRequest.getParameterValue(ArgoRefField.EQ_CLASS.getFieldId());

        if (lineKey == null) {
            throw BizFailure.create("Internal error: method getEquipmentOrdersQueryForLine called with no Line Operator gkey!");
        }
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        DomainQuery dq;
        // For Booking reserve/assign order type, only bookings need to be retrieved.
        if (orderType != null && "Booking".equals(orderType)) {
            dq = equipOrdMgr.getBookingsQueryForLine(lineKey);
        } else if (orderType != null && "Booking_And_Rail".equals(orderType)) {
            Serializable[] subTypes = new Serializable[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL};
            dq = equipOrdMgr.getEquipmentOrdersQueryForLineAndSubTypes(lineKey, subTypes, eqClass);
        } else if (orderType != null && "Only_Edo".equals(orderType)) {
            Serializable[] subTypes = new Serializable[]{EquipmentOrderSubTypeEnum.EDO};
            dq = equipOrdMgr.getEquipmentOrdersQueryForLineAndSubTypes(lineKey, subTypes, eqClass);
        } else {
            dq = equipOrdMgr.getEquipmentOrdersQueryForLine(lineKey);
        }
        ValueObject vo = new ValueObject("lovQuery");
        vo.setFieldValue(InventoryBizMetafield.ORDER_IDS_QUERY, dq);
        inOutResponse.setResult(vo);
    }

    @Override
    public void getEquipmentOrdersQueryForReserve(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable lineKey = inRequest.getParameterValue(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId());
        EquipClassEnum eqClass = (EquipClassEnum) inRequest.getParameterValue(ArgoRefField.EQ_CLASS.getFieldId());
        UnitCategoryEnum category = (UnitCategoryEnum) inRequest.getParameterValue(UnitField.UFV_CATEGORY.getFieldId());
        FreightKindEnum freightKind = (FreightKindEnum) inRequest.getParameterValue(UnitField.UFV_FREIGHT_KIND.getFieldId());
        if (lineKey == null) {
            throw BizFailure.create("Internal error: method getEquipmentOrdersQueryForReserve called with no Line Operator gkey!");
        }

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        DomainQuery dq = equipOrdMgr.getEquipmentOrdersQueryForPoolPartners(lineKey, eqClass, category, freightKind);
        ValueObject vo = new ValueObject("lovQuery");
        vo.setFieldValue(InventoryBizMetafield.ORDER_IDS_QUERY, dq);
        inOutResponse.setResult(vo);
    }


    @Override
    public void reserveEquipmentByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        boolean isOrderItemSelected = false;
        Serializable orderKey = inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        Long orderItemGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        if (orderKey == null) {
            throw BizViolation.create(InventoryPropertyKeys.ERRKEY_INVALID_ORDER_NUMBER, null, orderKey);
        }
        // Whether an order item was chosen depends only on whether an item gkey was sent.
        if (orderItemGkey != null) {
            isOrderItemSelected = true;
        }

        // The outbound carrier visit is set on every selected visit before the reservation call.
        // When no carrier key is sent, the visits' carriers are left untouched.
        Serializable carrierKey = inRequest.getParameterValue(InventoryField.UFV_INTENDED_OB_CV.getFieldId());
        if (carrierKey != null) {
            CarrierVisit cv = CarrierVisit.hydrate(carrierKey);
            for (int i = 0; i < ufvKeys.length; i++) {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvKeys[i]);
                ufv.updateObCv(cv);
            }
        }
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.reserveEquipmentByUfvs(orderKey, ufvKeys, orderItemGkey, isOrderItemSelected);
    }

    @Override
    public void assignExportBookingByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        String orderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        Long orderItemKey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        Boolean isInlcudeItemValues = (Boolean) inRequest.getParameterValue(InventoryBizMetafield.UPDATE_UNIT_WITH_ITEM_VALUES.getFieldId());
        // A missing flag means unit values are not updated from the order item.
        if(isInlcudeItemValues == null) {
        	isInlcudeItemValues = Boolean.FALSE;
        }

        if (orderKey == null) {
            throw BizFailure.create("Internal error: method assignExportBookingByUfvs called with no order key!");
        }
        // The order key arrives as a string and must parse as a decimal long, for example "1234"
        // becomes 1234L. Otherwise the Long constructor throws NumberFormatException.
        Long orderGkey = new Long(orderKey);
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.assignExportBookingByUfvs(orderGkey, orderItemKey, ufvKeys, isInlcudeItemValues);
    }

    @Override
    public void assignRailOrderByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        String orderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        Long orderItemKey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        Boolean isInlcudeItemValues = (Boolean) inRequest.getParameterValue(InventoryBizMetafield.UPDATE_UNIT_WITH_ITEM_VALUES.getFieldId());
        if(isInlcudeItemValues == null) {
        	isInlcudeItemValues = Boolean.FALSE;
        }

        if (orderKey == null) {
            throw BizFailure.create("Internal error: method assignRailOrderByUfvs called with no order key!");
        }
        Long orderGkey = new Long(orderKey);
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.assignRailOrderByUfvs(orderGkey, orderItemKey, ufvKeys, isInlcudeItemValues);
    }

    @Override
    public void offHireOnHireByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        Long edorderGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EDO_NBR.getFieldId());
        Long eroItemGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        Serializable bookingGkey = inRequest.getParameterValue(InventoryBizMetafield.BKG_AND_ERO.getFieldId());

        String erorderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.IDO_UNIT_TABLE_KEY.getFieldId());
        Long erorderGkey = null;
        // The ERO key is optional. When it is absent, a null gkey is passed on.
        if (erorderKey != null) {
            erorderGkey = new Long(erorderKey);
        }
        Serializable newLine = inRequest.getParameterValue(UnitField.UFV_LINE_OPERATOR.getFieldId());
        Date evntAppliedDate = (Date) inRequest.getParameterValue(ServicesField.EVNT_APPLIED_DATE.getFieldId());
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        // Violations from off-hire or on-hire are registered on the response rather than thrown.
        try {
            equipOrdMgr.offHireOnHireByUfvs(edorderGkey, ufvKeys,  erorderGkey, newLine, evntAppliedDate, eroItemGkey, bookingGkey);
        } catch (BizViolation bv) {
            inOutResponse.registerExceptions(bv);
        }
    }

    @Override
    public void unReserveEquipmentByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only the first CRUD operation in the request is used. Its primary keys are the selected
        // visit gkeys.
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        Serializable[] ufvKeys = (Serializable[]) crudOperation.getPrimaryKeys();

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        // A failed validation is registered and stops the method before any unit is unreserved.
        try {
            equipOrdMgr.validateUfvForUnReserve(ufvKeys);
        } catch (BizViolation bv) {
            inOutResponse.registerExceptions(bv);
            return;
        }
        equipOrdMgr.unReserveFacilityVisitUnits(ufvKeys);
    }

    @Override
    public void returnUnitsToStorage(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        Serializable[] ufvKeys = (Serializable[]) crudOperation.getPrimaryKeys();
        // A null or empty selection does nothing and reports nothing.
        if (ufvKeys != null && ufvKeys.length > 0) {
            DomainQuery dq =
                    QueryUtils.createDomainQuery(UnitFacilityVisit.class.getSimpleName())
                            .addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, ufvKeys));
            List unitFacilityVisits = _hibernateApi.findEntitiesByDomainQuery(dq);
            getMngr().returnUnitsToStorage(unitFacilityVisits);
        }
    }

    @Override
    public void deleteWorkInstruction(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        WorkInstruction[] wis = InventoryCargoUtils.extractWiList(crudOperation);
        WorkInstruction wi;
        for (int i = 0; i < wis.length; i++) {
            wi = wis[i];
            // Any work instruction that is not complete aborts the request with a violation when
            // it is reached. Instructions earlier in the array have already been passed to
            // carefulDelete by then.
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) { // only completed work instructions may be deleted
                throw BizViolation.create(InventoryPropertyKeys.MOVE__CANNOT_DELETE_WI, null, null);
            }
            ArgoUtils.carefulDelete(wi);
        }
        CrudResult result = new CrudResult(crudOperation.getKey());
        inOutResponse.addCrudResult(result);

        // The count reports the length of the whole array, which matches the deletions only
        // because reaching this line means every instruction passed the check.
        Object[] parms = {(long) wis.length};
        inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.WI_DELETE_SUCCESS, "", parms);    // ok message
    }
    
    /**
     * Copies the units into a new list, so the caller's collection is never reordered. The sort
     * uses the natural ordering of the visit state.
     */
    private List<Unit> sortByVisitState(Collection<Unit> inUnits){
    	List<Unit> unitList = new ArrayList<Unit>(inUnits);
    	Collections.sort(unitList, new Comparator<Unit>() {
    		@Override
    		public int compare(Unit inUnit1, Unit inUnit2) {
    			return inUnit1.getUnitVisitState().compareTo(inUnit2.getUnitVisitState());
    		}
    	});
    	return unitList;
    }

    @Override
    public void attachEquipment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable unitGkey;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("new attachEquipment: inRequest = " + inRequest);
        }
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        Object[] pkeys = crudOperation.getPrimaryKeys();
        // A create operation carries no primary key, so the unit gkey must come from the UE_UNIT
        // field change instead.
        if (pkeys == null || pkeys.length == 0) { // can be null as it's a create operation
            FieldChanges changes = crudOperation.getFieldChanges();
            unitGkey = (Serializable) changes.getFieldChange(UnitField.UE_UNIT).getNewValue(); // must be there!
        } else {
            unitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];
        }

        Unit unit = Unit.hydrate(unitGkey);
        if (unit == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Unit", unitGkey);
        }

        FieldChanges changes = crudOperation.getFieldChanges();
        // Both the role and the full equipment id must be present in the field changes. The id is
        // looked up exactly as given.
        EqUnitRoleEnum role = (EqUnitRoleEnum) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, changes);
        String eqId = (String) InventoryCargoUtils.getRequiredField(UnitField.UNIT_EQ_ID_FULL, changes); // should be the complete eqId (with the check digit)
        Equipment eq = Equipment.findEquipment(eqId);
        if (eq == null) {
            throw new BizViolation(ArgoPropertyKeys.UNKNOWN_EQUIPMENT_ID, null, null, null, new Object[]{eqId});
        }
        /* When the target unit is itself an accessory, attach it instead to the unit that uses the given
         * equipment, taking the first one by visit state.
         */
        if((EqUnitRoleEnum.ACCESSORY.equals(role) || EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(role)) && unit.getPrimaryEq().getEqClass() == EquipClassEnum.ACCESSORY ) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");

            try {
                Collection<Unit> units = uf.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), eq);
                if (units != null && !units.isEmpty()) {
					List<Unit> sortedUnits = sortByVisitState(units);
					// After sorting, the first unit is the one with the lowest visit state in that
					// ordering. When no unit uses the equipment, both unit and eqId stay
					// unchanged.
					Unit attachUnit = sortedUnits.get(0);
					Serializable attachUnitGkey = attachUnit.getUnitGkey();					
					eqId = unit.getUnitId();
					unit = Unit.hydrate(attachUnitGkey);

                }
            } catch (Exception ex) {
                throw new BizViolation(ArgoPropertyKeys.UNKNOWN_EQUIPMENT_ID, ex, null, null, new	Object[]{eqId});
            }
        }

        // The CRUD result is added before the length check and the attach call, which can still
        // throw after it is added.
        CrudResult result = new CrudResult(crudOperation.getKey());
        inOutResponse.addCrudResult(result);
        
        String slotOnCarriage = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE, changes);
        Boolean isSwipeAllowed = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_ALLOW_SWIPE, changes);
        EquipType equipType = eq.getEqEquipType();  // equipment type of the equipment to attach
        Boolean allowMultipleEq = equipType.isMultiEqAttachAllowed();
         /* When bundling attributes are validated by length, a payload's basic length must match the unit's basic length.
          */
        if(EqUnitRoleEnum.PAYLOAD.equals(role) && InventoryConfig.VALIDATE_BUNDLING_ATTRIBUTES.isSetTo("LENGTH", ContextHelper.getThreadUserContext())&&
                equipType.getEqtypBasicLength() != unit.getBasicLength()){
            throw BizViolation.create(InventoryPropertyKeys.CANNOT_BUNDLE_PAYLOAD_UNITS_OF_DIFFERENT_LENGTHS, null, equipType.getEqtypBasicLength(), unit.getBasicLength());
        }

        // When the request does not say otherwise, swiping is allowed.
        if (isSwipeAllowed == null) {
            isSwipeAllowed = true;
        }
        // The unit that is finally targeted is the one used here. After the accessory redirect
        // above, that may be a different unit from the one in the request.
        unit.validateLocationAndAttachEquipment(eqId, role, isSwipeAllowed, allowMultipleEq, slotOnCarriage);
    }

}
