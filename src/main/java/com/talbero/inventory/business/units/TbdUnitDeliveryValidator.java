/*
 * Checks, one rule at a time, that the unit on a facility visit may stand in for a TBD unit on
 * delivery. Each check throws a BizViolation with its own mismatch key. Checks that need the
 * booking return early when the TBD unit has no departure order item. validateAll runs eight
 * checks, some inherited from the base validator, and stops at the first violation.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;

import org.apache.commons.lang.ObjectUtils;

public class TbdUnitDeliveryValidator  extends AbstractTbdUnitValidator {

    
    public TbdUnitDeliveryValidator(TbdUnit inTbdUnit, UnitFacilityVisit inUfv)
            throws BizViolation {
        super(inTbdUnit, inUfv);
    }

    public void validateSerialNumber() throws BizViolation {
        Equipment equipment = getUfvUnitEquipment().getUeEquipment();
        TbdUnit tbdu = getTbdUnit();
        // The range test on the equipment id is done by TbdUnit itself.
        if (!tbdu.isEqIdWithinRange(equipment)) {
            throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_SER_NUMBER, null);
        }
    }

    public void validateEqType() throws BizViolation {
        UnitEquipment ue = getUfvUnitEquipment();
        TbdUnit tbdu = getTbdUnit();
        // ObjectUtils.equals treats two null types as equal and one null as a mismatch.
        if (!ObjectUtils.equals(ue.getUeEquipment().getEqEquipType(), tbdu.getTbduEquipType())) {
            throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_EQ_TYPE, null);
        }
    }

    /**
     * The container's safe weight must reach the order's minimum. For example, a minimum of 30000
     * and a container at 28000 give compareTo < 0 and a violation. A container with no safe weight
     * also fails, and an order with no minimum skips the check.
     */
    public void validateGrossWeight() throws BizViolation {
        TbdUnit tbdu = getTbdUnit();
        UnitEquipment ue = getUfvUnitEquipment();

        EqBaseOrderItem eqOrderItem;
        if ((eqOrderItem = tbdu.getTbduDepartureOrderItem()) == null) {
            return;
        }

        Double containerSafeWeight = ue.getUeEquipment().getEqSafeWeightKg();
        Double edoSafeWeight = eqOrderItem.getEqoiSafeWeightMin();
        if (edoSafeWeight != null) {
            if (containerSafeWeight == null || containerSafeWeight.compareTo(edoSafeWeight) < 0) {
                throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_SAFE_WT, null);
            }
        }
    }

    /**
     * The container's tare must not exceed the order's maximum. For example, a maximum of 3800 and
     * a tare of 3900 give compareTo > 0 and a violation. A missing tare fails, and a missing
     * maximum skips the check.
     */
    public void validateTareWeight() throws BizViolation {
        TbdUnit tbdu = getTbdUnit();

        EqBaseOrderItem eqOrderItem;
        if ((eqOrderItem = tbdu.getTbduDepartureOrderItem()) == null) {
            return;
        }

        UnitEquipment ue = getUfvUnitEquipment();
        Double containerTareWeight = ue.getUeEquipment().getEqTareWeightKg();
        Double edoTareWeight = eqOrderItem.getEqoiTareWeightMax();
        if (edoTareWeight != null) {
            if (containerTareWeight == null || containerTareWeight.compareTo(edoTareWeight) > 0) {
                throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_TARE_WT, null);
            }
        }
    }

    public void validateOrder() throws BizViolation {
        TbdUnit tbdu = getTbdUnit();
        UnitFacilityVisit ufv = getUfv();

        EqBaseOrderItem eqOrderItem;
        if ((eqOrderItem = tbdu.getTbduDepartureOrderItem()) == null) {
            return; //unidentified container so don't know what was booked.
        }

        // A BizViolation from the order item is rethrown as it is, so its own key survives. Any
        // other throwable is wrapped under TBD_UNIT_MISMATCH_ORDER with the throwable as its
        // cause.
        try {
            eqOrderItem.validateUnitMatchesForLoadOut(ufv);
        } catch (BizViolation bv) {
            throw bv;
        } catch (Throwable t) {
            throw new BizViolation(InventoryPropertyKeys.TBD_UNIT_MISMATCH_ORDER, t, null, null, null);
        }
    }

    public void validateCondition() throws BizViolation {
        TbdUnit tbdu = getTbdUnit();
        UnitEquipment ue = getUfvUnitEquipment();

        EqBaseOrderItem eqOrderItem;
        if ((eqOrderItem = tbdu.getTbduDepartureOrderItem()) == null) {
            return; //unidentified container so don't know what was booked.
        }

        // Condition rules live on the order item, which throws on its own when the equipment does
        // not fit.
        eqOrderItem.validateUnitEquipmentCondition(ue);
    }

    public void validateGrade()throws BizViolation{
        TbdUnit tbdu=getTbdUnit();
        UnitEquipment ue=getUfvUnitEquipment();

        EqBaseOrderItem bo;
        if((bo=tbdu.getTbduDepartureOrderItem())==null){
            return; // unidentified container so don't know wt was booked
        }

        bo.validateUnitEquipmentGrade(ue);
    }

    public void validateAll(WiMoveKindEnum inWiMoveKindEnum) throws BizViolation {
        
        validateIfContainerReservedForAnotherOrder();
        validateSerialNumber();
        validateFreightKind();
        validateLineOperator();
        validateGrossWeight();
        validateTareWeight();
        validateContainerIsInTheYard();
        validateOrder();
    }

    @Override
    public boolean isCarryUnderwayMoveStageAllowedForVesselLoad() {
        // Delivery always allows the carry-underway stage, with no extension consulted.
        return true;
    }
}
