package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.pools.Pool;

import org.apache.commons.lang.ObjectUtils;

/**
 *  This class holds shared validate methods. <br>
 *  All those validate methods are coming from the interface ITbdUnitValidator.<br>
 */

public abstract class AbstractTbdUnitValidator implements ITbdUnitValidator {
    private TbdUnit _tbdu;
    private UnitFacilityVisit _ufv;
    private Unit _unit;
    private UnitEquipment _ue;

    /**
     * Caches the visit's unit and its primary unit equipment, so the validate methods use _ue
     * without a null check. A unit with no primary equipment fails here with
     * TBD_UNIT_WITHOUT_EQUIPEMENT, and inUfv must not be null.
     */
    public AbstractTbdUnitValidator(TbdUnit inTbdUnit, UnitFacilityVisit inUfv) throws BizViolation {
        _tbdu = inTbdUnit;
        _ufv = inUfv;
        _unit = inUfv.getUfvUnit();
        _ue = _unit.getUnitPrimaryUe();
        if (_ue == null) {
            throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_WITHOUT_EQUIPEMENT, null);
        }
    }

    public TbdUnit getTbdUnit() {
        return _tbdu;
    }

    public UnitFacilityVisit getUfv() {
        return _ufv;
    }

    public UnitEquipment getUfvUnitEquipment() {
        return _ue;
    }

    public Unit getUfvUnit() {
        return _unit;
    }

    /**
     * validate if container is in the yard
     * @throws BizViolation
     */
    public void validateContainerIsInTheYard() throws BizViolation {
        boolean unitInYard = false;
        String unitId = null;
        if (_ufv != null) {
            Unit unit = _ufv.getUfvUnit();
            unitInYard = unit.isUnitInYard();
            unitId = unit.getUnitId();
        }

        if (!unitInYard) {
            throw BizViolation.create(InventoryPropertyKeys.NOT_INYARD, null, "merge", unitId);
        }
    }

    /**
     * if container on hold then throw an exception
     * @throws BizViolation
     */
    public void validateContainerOnHold() throws BizViolation {
        ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        // Any non-empty set of prevented event types counts as a hold, whichever events they are.
        if (!sm.getPreventedEventTypes(_unit, null).isEmpty()) {
            throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_ON_HOLD, null);
        }
    }

    /**
     * check if the tbdUnit container id already reserved for another order then throw an exception
     * @throws BizViolation
     */
    public void validateIfContainerReservedForAnotherOrder() throws BizViolation {
        EqBaseOrderItem eqoi = _ue.getUeDepartureOrderItem();
        EqBaseOrderItem tbdEqoi = _tbdu.getTbduDepartureOrderItem();
        // The order check applies only when both the unit equipment and the TBD unit have a
        // departure order item. If either is missing, this passes.
        if (eqoi != null && tbdEqoi != null) {
            EqBaseOrder tbdOrder = tbdEqoi.getEqboiOrder();
            EqBaseOrder unitOrder = eqoi.getEqboiOrder();
            // ObjectUtils.equals treats two null orders as the same order.
            if (!ObjectUtils.equals(unitOrder, tbdOrder)) {
                throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_ALREADY_RESERVED, null);
            }
        }
    }

    /**
     * if the Unit freight kind and the tbd unit freight kind do not match then throw an exception
     * @throws BizViolation
     */
    public void validateFreightKind() throws BizViolation {
        // ObjectUtils.equals treats two null freight kinds as a match.
        if (!ObjectUtils.equals(_unit.getUnitFreightKind(), _tbdu.getTbduFreightKind())) {
            throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_FREIGHT_KIND, null);
        }
    }

    /**
     * if the UFV Equip Type neither matches nor may substitute the TBD equip type then throw an exception
     * @throws BizViolation
     */
    public void validateEquipmentType() throws BizViolation {
        // A unit with no primary equipment skips this check and passes.
        if (getUfv().getUfvUnit().getPrimaryEq() != null) {
            Equipment primaryEq = getUfv().getUfvUnit().getPrimaryEq();
            EquipType ufvEqupType = primaryEq.getEqEquipType();
            TbdUnit tbdu = getTbdUnit();
            EquipType tbduEquipType = tbdu.getTbduEquipType();
            if (tbduEquipType.equals(ufvEqupType)) {
                return;
            } else {
                ScopedBizUnit tbduLineOperator = tbdu.getTbduLineOperator();

                IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager)Roastery.getBean("equipmentOrderManager");
                // A different type passes only if the order manager accepts it as a substitute for
                // the TBD type under the TBD line operator.
                if (!argoOrderMgr.isEqTypeConformToSubstitutionForDsp(tbduLineOperator, tbduEquipType, ufvEqupType)) {
                    throw BizViolation.create(InventoryPropertyKeys.TBD_UFV_EQUIPTYPE_MISMATCH, (Throwable)null, null, null, null);
                }
            }
        }

    }

    /**
     * throws the violation returned when the event is not allowed for the unit
     * @throws BizViolation
     */
         public void validateCtrHoldPermission(IEventType inEventType) throws BizViolation
        {
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // The violation from verifyEventAllowed is rethrown as it is, so the caller sees its
            // message and not a TBD-specific key.
            BizViolation bv = sm.verifyEventAllowed(inEventType, _unit);

            if(bv!=null){
              throw bv;
            }
        }
    /**
     * check if the line operator matches with the tbdunit line operator otherwise throw an bizviolation
     * @throws BizViolation
     */
    public void validateLineOp() throws BizViolation {
        // Same check as validateLineOperator, under a second name.
        validateLineOperator();
    }


    /**
     * Validates that the controlling party of the ufv equipment and the tbdu line operator are same,
     * or that a shared pool exists between them, else throws an BizViolation.
     * @throws BizViolation
     */
    public void validateLineOperator()  throws BizViolation {
        UnitFacilityVisit ufv = getUfv();
        TbdUnit tbdu = getTbdUnit();
        ScopedBizUnit tbdOperator = tbdu.getTbduLineOperator();
        Unit ufvUnit = ufv.getUfvUnit();
        Equipment ufvEquipment = ufvUnit.getPrimaryEq();
        ScopedBizUnit eqOperator = EquipmentState.getEqOperator(ufvEquipment);
        ScopedBizUnit eqOwner = EquipmentState.getEqOwner(ufvEquipment);
        // The operator takes precedence; the owner is used only when the equipment has no
        // operator.
        ScopedBizUnit controllingParty = eqOperator != null ? eqOperator : eqOwner;
        if (controllingParty == null) {
            throw BizViolation.create(InventoryPropertyKeys.POOL__EQ_OWNER_OR_OPERATOR_REQUIRED, null);
        }
        // Different parties still pass when a shared pool in the thread's complex covers this
        // equipment and the TBD operator.
        if (!tbdOperator.equals(controllingParty)) {
            PoolFinder poolFinder = (PoolFinder)Roastery.getBean("poolFinder");
            Pool pool = poolFinder.findSharedPool(
                    ContextHelper.getThreadComplex(), ufvEquipment, tbdOperator);

            if (pool == null) {
                // The message arguments are, in order, the unit id, the controlling party id and
                // the TBD operator id.
                throw BizViolation.create(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED,
                        null, ufvUnit.getUnitId(), controllingParty.getBzuId(), tbdOperator.getBzuId());
            }
        }
    }
}
