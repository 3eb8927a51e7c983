/*
 * Archived record of one equipment piece's role on a unit, kept as plain ids, order numbers and
 * types rather than live references. The entity-taking setters flatten their argument into fields
 * of ArchiveUnitEquipmentHbr and ignore null, so an earlier value survives a null call. The
 * getters reverse the flattening by querying: orders by number plus sub type, and equipment by its
 * full id. setArUeUnit also links this record back to the unit as primary or carriage. The static
 * finders look up archived rows by equipment id and role, or by original gkey.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class ArchiveUnitEquipment extends ArchiveUnitEquipmentHbr {


    /**
     * Stores the full equipment id, which getArUeEquipment later hands to Equipment.findEquipment.
     */
    public void setArUeEquipment(Equipment inUeEquipment) {
        if (inUeEquipment != null) {
            super.setArUeEquipmentId(inUeEquipment.getEqIdFull());
        }
    }


    /**
     * Keeps the owning order's sub type and number instead of the item, so getUeArrivalOrder can
     * find the order again through that pair.
     */
    public void setArUeArrivalOrderItem(EqBaseOrderItem inUeArrivalOrderItem) {
        if (inUeArrivalOrderItem != null) {
            EqBaseOrder order = inUeArrivalOrderItem.getEqboiOrder();
            super.setArUeArrivalOrderType(order.getEqboSubType());
            super.setArUeArrivalOrderNbr(order.getEqboNbr());
        }
    }


    public void setArUeDepartureOrderItem(EqBaseOrderItem inUeDepartureOrderItem) {
        if (inUeDepartureOrderItem != null) {
            EqBaseOrder order = inUeDepartureOrderItem.getEqboiOrder();
            super.setArUeDepartureOrderType(order.getEqboSubType());
            super.setArUeDepartureOrderNbr(order.getEqboNbr());
        }
    }

    /**
     * Queries only when both parts are present; for example, a number with a null type returns
     * null without touching the database.
     */
    @Nullable
    public EqBaseOrder getUeDepartureOrder() {

        String orderNbr = getArUeDepartureOrderNbr();
        EquipmentOrderSubTypeEnum orderSubType = getArUeDepartureOrderType();
        if(orderNbr != null && orderSubType != null){
            return getArchiveEqBaseOrder(orderNbr, orderSubType);
        }
        return null;
    }

    @Nullable
    public EqBaseOrder getArchiveEqBaseOrder(String inOrderNbr, EquipmentOrderSubTypeEnum inOrderSubType) {

        // Matches the archived order on number and sub type together, so the same number under two
        // sub types finds different orders.
        DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_EQBO_NBR, inOrderNbr))
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_EQBO_SUB_TYPE, inOrderSubType));

        return ((EqBaseOrder) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));
    }

    @Nullable
    public EqBaseOrder getUeArrivalOrder() {

        String orderNbr = getArUeArrivalOrderNbr();
        EquipmentOrderSubTypeEnum orderSubType = getArUeArrivalOrderType();
        if(orderNbr != null && orderSubType != null){
            return getArchiveEqBaseOrder(orderNbr, orderSubType);
        }
        return null;
    }

    public void setArUeMnrStatus(MnrStatus inUeMnrStatus) {
        if (inUeMnrStatus != null) {
            super.setArUeMnrStatusId(inUeMnrStatus.getMnrstatId());
        }
    }

    public void setArUeObsoleteGradeID(EquipGrade inUeObsoleteGradeID) {
        if (inUeObsoleteGradeID != null) {
            super.setArUeObsoleteGradeId(inUeObsoleteGradeID.getEqgrdId());
        }
    }

    public void setArUeConditionID(EquipCondition inUeConditionID) {
        if (inUeConditionID != null) {
            super.setArUeConditionId(inUeConditionID.getEqcondId());
        }
    }

    /**
     * The damages go through ArgoDatabasePurgeBean.cloneArchiveObject, and the result, cast to
     * ArchiveUnitEquipDamages, is what gets stored.
     */
    public void setArUeDamages(UnitEquipDamages inUeDamages) {
        if (inUeDamages != null) {
            ArchiveUnitEquipDamages clone = (ArchiveUnitEquipDamages) ArgoDatabasePurgeBean.cloneArchiveObject(inUeDamages);
            super.setArUeEqsDamages(clone);
        }
    }

    /**
     * The role must be set before this call: with CARRIAGE the unit gets
     * setArUnitCarriageUe(this), and with a null or other role only the field is set.
     */
    @Override
    public void setArUeUnit(ArchiveUnit inArchiveUnit) {
        super.setArUeUnit(inArchiveUnit);

        if (inArchiveUnit != null) {
            if (EqUnitRoleEnum.PRIMARY.equals(getArUeEqRole())) {
                inArchiveUnit.setArUnitPrimaryUe(this);
            } else if (EqUnitRoleEnum.CARRIAGE.equals(getArUeEqRole())) {
                inArchiveUnit.setArUnitCarriageUe(this);
            }
        }
    }

    /**
     * True while no detach time is recorded.
     */
    public boolean hasNotBeenDetached() {
        return (this.getArUeDetachTime() == null);
    }

    /**
     * Looks the equipment up again on every call, and returns null when no id was stored.
     */
    @Nullable
    public Equipment getArUeEquipment() {
        Equipment eq = null;
        String ueId = this.getArUeEquipmentId();
        if (ueId != null) {
            eq = Equipment.findEquipment(ueId);
        }
        return eq;
    }

    /**
     * Expects at most one archived row for a given equipment id and role, since it uses a
     * unique-result query.
     */
    @Nullable
    public static ArchiveUnitEquipment findArUnitEquipment(String inUeId, EqUnitRoleEnum inEqRole) {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitEquipment")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UE_EQUIPMENT_ID, inUeId))
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UE_EQ_ROLE, inEqRole));
        return ((ArchiveUnitEquipment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));

    }

    public static ArchiveUnitEquipment findbyOriginalGkey(Long inOriginalGkey) {

        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitEquipment")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UE_ORIGINAL_GKEY, inOriginalGkey));
        return ((ArchiveUnitEquipment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));

    }


    /**
     * Answers with an existence query instead of loading the row, and accepts any Serializable
     * key.
     */
    public static boolean existArchiveUnitEquipment(Serializable inOriginalGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitEquipment")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UE_ORIGINAL_GKEY, inOriginalGkey));
        return HibernateApi.getInstance().existsByDomainQuery(dq);
    }


}
