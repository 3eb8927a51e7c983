package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.atoms.UnitEquipmentUseModeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent state of archived unit equipment. Its fields mirror UnitEquipmentHbr, but references
 * are flattened to ids and order numbers and the setters are public.
 */
@SuppressWarnings("serial")
public abstract class ArchiveUnitEquipmentHbr extends HibernatingEntity implements Serializable {

    private Long                        arUeGkey;
    /**
     * Looked up by findbyOriginalGkey and existArchiveUnitEquipment to locate the archive copy.
     */
    private Long                        arUeOriginalGkey;
    private EqUnitRoleEnum              arUeEqRole;
    private Date                        arUeAttachTime;
    /**
     * A null value means not yet detached; hasNotBeenDetached reads this field.
     */
    private Date                        arUeDetachTime;

    private String                      arUeEquipmentId;
    private String                      arUeConditionId;
    private UnitEquipmentUseModeEnum    arUeObsoleteEqUseMode;
    private String                      arUeObsoleteGradeId;
    private EqDamageSeverityEnum        arUeDamageSeverity;
    private String                      arUeBadNbr;
    private Boolean                     arUeIsFolded;
    private String                      arUeSparcsDamageCode;
    /**
     * Order type and number work as a pair, and the order lookup runs only when both are set.
     */
    private EquipmentOrderSubTypeEnum   arUeArrivalOrderType;
    private String                      arUeArrivalOrderNbr;
    private EquipmentOrderSubTypeEnum   arUeDepartureOrderType;
    private String                      arUeDepartureOrderNbr;

    private Boolean                     arUeIsReserved;
    private Boolean                     arUeObsoleteIsCurrentUse;
    private String                      arUeObsoleteReturnToLocation;
    private String                      arUeMnrStatusId;
    private PlacardedEnum               arUePlacarded;

    /**
     * Set through ArchiveUnitEquipment.setArUeUnit, which also links the unit back to this record
     * by role.
     */
    private ArchiveUnit                 arUeUnit;
    private ArchiveUnitEquipDamages     arUeEqsDamages;




    /**
     * Overridden from {@link HibernatingEntity}.
     *
     * @return the pk value for this entity
     */
    public Serializable getPrimaryKey() {
        // Null until a gkey is assigned.
        return getArUeGkey();
    }

    /**
     * Overridden from {@link HibernatingEntity}.
     *
     * @param other another entity to compare against
     * @return true if this entity equals other
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An entity with no gkey equals only itself, so two unsaved copies never compare equal.
        Object id = getArUeGkey();
        if (id == null) {
            return false;
        }
        // Checks against the base class, so any subclass instances with the same gkey are equal.
        if (!(other instanceof ArchiveUnitEquipmentHbr)) {
            return false;
        }
        ArchiveUnitEquipmentHbr that = (ArchiveUnitEquipmentHbr) other;
        return id.equals(that.getArUeGkey());
    }

    /**
     * Overridden from {@link HibernatingEntity}.
     *
     * @return the hash code for this entity
     */
    @Override
    public int hashCode() {
        Object id = getArUeGkey();
        // Uses the identity hash while the gkey is null, so the hash changes once a gkey is set.
        // An unsaved instance placed in a hash set or map will not be found there after that.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    // Gkey
    public Long getArUeGkey() {
        return arUeGkey;
    }

    // Gkey
    public void setArUeGkey(Long aValue) {
        arUeGkey = aValue;
    }

    // Original Gkey
    public Long getArUeOriginalGkey() {
        return arUeOriginalGkey;
    }

    // Original Gkey
    public void setArUeOriginalGkey(Long aValue) {
        arUeOriginalGkey = aValue;
    }

    // PRIMARY, CARRIAGE ...
    public EqUnitRoleEnum getArUeEqRole() {
        return arUeEqRole;
    }

    // PRIMARY, CARRIAGE ...
    public void setArUeEqRole(EqUnitRoleEnum aValue) {
        arUeEqRole = aValue;
    }

    // When the piece was attached to the unit
    public Date getArUeAttachTime() {
        return arUeAttachTime;
    }

    // When the piece was attached to the unit
    public void setArUeAttachTime(Date aValue) {
        arUeAttachTime = aValue;
    }

    // When the piece was detached from the unit ...
    public Date getArUeDetachTime() {
        return arUeDetachTime;
    }

    // When the piece was detached from the unit ...
    public void setArUeDetachTime(Date aValue) {
        arUeDetachTime = aValue;
    }

    // The equipment that's associated with this unit
    public String getArUeEquipmentId() {
        return arUeEquipmentId;
    }

    // The equipment that's associated with this unit
    public void setArUeEquipmentId(String aValue) {
        arUeEquipmentId = aValue;
    }

    // The equipment condition
    public String getArUeConditionId() {
        return arUeConditionId;
    }

    // The equipment condition
    public void setArUeConditionId(String aValue) {
        arUeConditionId = aValue;
    }

    // The equipment's use mode
    public UnitEquipmentUseModeEnum getArUeObsoleteEqUseMode() {
        return arUeObsoleteEqUseMode;
    }

    // The equipment's use mode
    public void setArUeObsoleteEqUseMode(UnitEquipmentUseModeEnum aValue) {
        arUeObsoleteEqUseMode = aValue;
    }

    // The equipment grade
    public String getArUeObsoleteGradeId() {
        return arUeObsoleteGradeId;
    }

    // The equipment grade
    public void setArUeObsoleteGradeId(String aValue) {
        arUeObsoleteGradeId = aValue;
    }

    // The damage severity
    public EqDamageSeverityEnum getArUeDamageSeverity() {
        return arUeDamageSeverity;
    }

    // The damage severity
    public void setArUeDamageSeverity(EqDamageSeverityEnum aValue) {
        arUeDamageSeverity = aValue;
    }

    // Place to hold a bad number
    public String getArUeBadNbr() {
        return arUeBadNbr;
    }

    // Place to hold a bad number
    public void setArUeBadNbr(String aValue) {
        arUeBadNbr = aValue;
    }

    // Whether the equipment is folded
    public Boolean getArUeIsFolded() {
        return arUeIsFolded;
    }

    // Whether the equipment is folded
    public void setArUeIsFolded(Boolean aValue) {
        arUeIsFolded = aValue;
    }

    // SPARCS damage code
    public String getArUeSparcsDamageCode() {
        return arUeSparcsDamageCode;
    }

    // SPARCS damage code
    public void setArUeSparcsDamageCode(String aValue) {
        arUeSparcsDamageCode = aValue;
    }

    // The order sub-type this unit arrived by
    public EquipmentOrderSubTypeEnum getArUeArrivalOrderType() {
        return arUeArrivalOrderType;
    }

    // The order sub-type this unit arrived by
    public void setArUeArrivalOrderType(EquipmentOrderSubTypeEnum aValue) {
        arUeArrivalOrderType = aValue;
    }

    // The order number this unit arrived by
    public String getArUeArrivalOrderNbr() {
        return arUeArrivalOrderNbr;
    }

    // The order number this unit arrived by
    public void setArUeArrivalOrderNbr(String aValue) {
        arUeArrivalOrderNbr = aValue;
    }

    // The order sub-type this unit departed by
    public EquipmentOrderSubTypeEnum getArUeDepartureOrderType() {
        return arUeDepartureOrderType;
    }

    // The order sub-type this unit departed by
    public void setArUeDepartureOrderType(EquipmentOrderSubTypeEnum aValue) {
        arUeDepartureOrderType = aValue;
    }

    // The order number this unit departed by
    public String getArUeDepartureOrderNbr() {
        return arUeDepartureOrderNbr;
    }

    // The order number this unit departed by
    public void setArUeDepartureOrderNbr(String aValue) {
        arUeDepartureOrderNbr = aValue;
    }

    // Whether this equipment is reserved
    public Boolean getArUeIsReserved() {
        return arUeIsReserved;
    }

    // Whether this equipment is reserved
    public void setArUeIsReserved(Boolean aValue) {
        arUeIsReserved = aValue;
    }

    // Whether this equipment is currently in use
    public Boolean getArUeObsoleteIsCurrentUse() {
        return arUeObsoleteIsCurrentUse;
    }

    // Whether this equipment is currently in use
    public void setArUeObsoleteIsCurrentUse(Boolean aValue) {
        arUeObsoleteIsCurrentUse = aValue;
    }

    // The location to return the equipment to
    public String getArUeObsoleteReturnToLocation() {
        return arUeObsoleteReturnToLocation;
    }

    // The location to return the equipment to
    public void setArUeObsoleteReturnToLocation(String aValue) {
        arUeObsoleteReturnToLocation = aValue;
    }

    // The equipment's maintenance status
    public String getArUeMnrStatusId() {
        return arUeMnrStatusId;
    }

    // The equipment's maintenance status
    public void setArUeMnrStatusId(String aValue) {
        arUeMnrStatusId = aValue;
    }

    // Placard status of the equipment
    public PlacardedEnum getArUePlacarded() {
        return arUePlacarded;
    }

    // Placard status of the equipment
    public void setArUePlacarded(PlacardedEnum aValue) {
        arUePlacarded = aValue;
    }

    // The unit this role is filled by
    public ArchiveUnit getArUeUnit() {
        return arUeUnit;
    }

    // The unit this role is filled by
    public void setArUeUnit(ArchiveUnit aValue) {
        // ArchiveUnitEquipment overrides this to also set the unit's primary or carriage
        // back-link.
        arUeUnit = aValue;
    }

    // Equipment damages
    public ArchiveUnitEquipDamages getArUeEqsDamages() {
        return arUeEqsDamages;
    }

    // Equipment damages
    public void setArUeEqsDamages(ArchiveUnitEquipDamages aValue) {
        // Stores the given object as is. ArchiveUnitEquipment.setArUeDamages passes a clone made
        // from the live damages.
        arUeEqsDamages = aValue;
    }


}
