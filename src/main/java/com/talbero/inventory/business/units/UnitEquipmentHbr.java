package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.atoms.UnitEquipmentUseModeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * The UnitEquipment entity represents an Equipment item that is involved in a specific Unit.
 */
@SuppressWarnings("serial")
public abstract class UnitEquipmentHbr extends HibernatingEntity implements Serializable {

    /**
     * Null until assigned. equals and hashCode are keyed on this field alone.
     */
    private Long ueGkey;
    private EqUnitRoleEnum ueEqRole;
    private Date ueAttachTime;                 //When the piece was attached to the unit
    /**
     * Null means the piece is still attached.
     */
    private Date ueDetachTime;                 //When the piece was detached from the unit ...

    private UnitEquipmentUseModeEnum ueObsoleteEqUseMode;      //The equipment's use mode
    private EqDamageSeverityEnum ueDamageSeverity;                 //The damage severity
    private String ueBadNbr;
    private Boolean ueIsFolded;                 //Whether the equipment is folded
    private String ueSparcsDamageCode;        //SPARCS damage code
    private Boolean ueIsReserved;               //Whether this equipment is reserved
    private Boolean ueObsoleteIsCurrentUse;     //Whether this equipment is currently in use
    private String ueObsoleteReturnToLocation; //The location to return the equipment to
    private PlacardedEnum uePlacarded;

    /**
     * Live entity references. The archive copy keeps these as id strings, or as order sub-type and
     * number.
     */
    private Unit ueUnit;                     //The unit this role is filled by
    private Equipment ueEquipment;                //The equipment that's associated with this unit
    private EquipmentState ueEquipmentState;          //The equipment state
    private EquipCondition ueConditionID;              //The equipment condition
    private ScopedBizUnit ueObsoleteEqOperator;           //The equipment operator
    private EquipGrade ueObsoleteGradeID;                 //The equipment grade
    /**
     * Archived as a clone rather than a shared reference.
     */
    private UnitEquipDamages ueDamages;                   //Equipment damages
    /**
     * For the archive, the order sub-type and number are taken from this item's order.
     */
    private EqBaseOrderItem ueArrivalOrderItem;           //The order item this unit arrived by
    private EqBaseOrderItem ueDepartureOrderItem;         //The order item this unit departed by

    private MnrStatus ueMnrStatus;


    /**
     * Overridden from HibernatingEntity.
     *
     * @return the pk value for this entity
     */
    public Serializable getPrimaryKey() {
        // Null until a gkey is assigned.
        return getUeGkey();
    }

    /**
     * Overridden from HibernatingEntity.
     *
     * @param other
     *            another entity to compare against
     * @return true if this entity equals other
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An entity with no gkey equals only itself, so two unsaved instances never compare equal.
        Object id = getUeGkey();
        if (id == null) {
            return false;
        }
        // Checks against the base class, so subclass instances with equal gkeys compare equal.
        if (!(other instanceof UnitEquipmentHbr)) {
            return false;
        }
        UnitEquipmentHbr that = (UnitEquipmentHbr) other;
        return id.equals(that.getUeGkey());
    }

    /**
     * Overridden from HibernatingEntity.
     *
     * @return the hash code for this entity
     */
    @Override
    public int hashCode() {
        Object id = getUeGkey();
        // Uses the identity hash while the gkey is null and switches to the gkey hash once it is
        // set. An unsaved instance kept in a hash set or map will not be found there after that.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }


// G E T T E R S   /   S E T T E R S

    // Gkey
    public Long getUeGkey() {
        return ueGkey;
    }

    // Gkey
    protected void setUeGkey(Long aValue) {
        // Setters are protected, so only this package and subclasses can change these fields.
        ueGkey = aValue;
    }

    // PRIMARY, CARRIAGE ...
    public EqUnitRoleEnum getUeEqRole() {
        return ueEqRole;
    }

    // PRIMARY, CARRIAGE ...
    protected void setUeEqRole(EqUnitRoleEnum aValue) {
        ueEqRole = aValue;
    }

    // When the piece was attached to the unit
    public Date getUeAttachTime() {
        return ueAttachTime;
    }

    // When the piece was attached to the unit
    protected void setUeAttachTime(Date aValue) {
        ueAttachTime = aValue;
    }

    // When the piece was detached from the unit ...
    public Date getUeDetachTime() {
        return ueDetachTime;
    }

    // When the piece was detached from the unit ...
    protected void setUeDetachTime(Date aValue) {
        ueDetachTime = aValue;
    }

    // The equipment's use mode
    public UnitEquipmentUseModeEnum getUeObsoleteEqUseMode() {
        return ueObsoleteEqUseMode;
    }

    // The equipment's use mode
    protected void setUeObsoleteEqUseMode(UnitEquipmentUseModeEnum aValue) {
        ueObsoleteEqUseMode = aValue;
    }

    // The damage severity
    public EqDamageSeverityEnum getUeDamageSeverity() {
        return ueDamageSeverity;
    }

    // The damage severity
    protected void setUeDamageSeverity(EqDamageSeverityEnum aValue) {
        ueDamageSeverity = aValue;
    }

    // Place to hold a bad number
    public String getUeBadNbr() {
        return ueBadNbr;
    }

    // Place to hold a bad number
    protected void setUeBadNbr(String aValue) {
        ueBadNbr = aValue;
    }

    // Whether the equipment is folded
    public Boolean getUeIsFolded() {
        return ueIsFolded;
    }

    // Whether the equipment is folded
    protected void setUeIsFolded(Boolean aValue) {
        ueIsFolded = aValue;
    }

    // SPARCS damage code
    public String getUeSparcsDamageCode() {
        return ueSparcsDamageCode;
    }

    // SPARCS damage code
    protected void setUeSparcsDamageCode(String aValue) {
        ueSparcsDamageCode = aValue;
    }

    // Whether this equipment is reserved
    public Boolean getUeIsReserved() {
        return ueIsReserved;
    }

    // Whether this equipment is reserved
    protected void setUeIsReserved(Boolean aValue) {
        ueIsReserved = aValue;
    }

    // Whether this equipment is currently in use
    public Boolean getUeObsoleteIsCurrentUse() {
        return ueObsoleteIsCurrentUse;
    }

    // Whether this equipment is currently in use
    protected void setUeObsoleteIsCurrentUse(Boolean aValue) {
        ueObsoleteIsCurrentUse = aValue;
    }

    // The location to return the equipment to
    public String getUeObsoleteReturnToLocation() {
        return ueObsoleteReturnToLocation;
    }

    // The location to return the equipment to
    protected void setUeObsoleteReturnToLocation(String aValue) {
        ueObsoleteReturnToLocation = aValue;
    }

    // Placard status of the equipment
    public PlacardedEnum getUePlacarded() {
        return uePlacarded;
    }

    // Placard status of the equipment
    protected void setUePlacarded(PlacardedEnum aValue) {
        uePlacarded = aValue;
    }

    // The unit this role is filled by
    public Unit getUeUnit() {
        return ueUnit;
    }

    // The unit this role is filled by
    protected void setUeUnit(Unit aValue) {
        ueUnit = aValue;
    }

    // The equipment that's associated with this unit
    public Equipment getUeEquipment() {
        return ueEquipment;
    }

    // The equipment that's associated with this unit
    protected void setUeEquipment(Equipment aValue) {
        ueEquipment = aValue;
    }

    public EquipmentState getUeEquipmentState() {
        return this.ueEquipmentState;
    }

    protected void setUeEquipmentState(EquipmentState anEquipmentState) {
        this.ueEquipmentState = anEquipmentState;
    }

    // The equipment condition
    public EquipCondition getUeConditionID() {
        return ueConditionID;
    }

    // The equipment condition
    protected void setUeConditionID(EquipCondition aValue) {
        ueConditionID = aValue;
    }

    // The equipment operator
    public ScopedBizUnit getUeObsoleteEqOperator() {
        return ueObsoleteEqOperator;
    }

    // The equipment operator
    protected void setUeObsoleteEqOperator(ScopedBizUnit aValue) {
        ueObsoleteEqOperator = aValue;
    }

    // The equipment grade
    public EquipGrade getUeObsoleteGradeID() {
        return ueObsoleteGradeID;
    }

    // The equipment grade
    protected void setUeObsoleteGradeID(EquipGrade aValue) {
        ueObsoleteGradeID = aValue;
    }

    // Equipment damages
    public UnitEquipDamages getUeDamages() {
        return ueDamages;
    }

    // Equipment damages
    protected void setUeDamages(UnitEquipDamages aValue) {
        ueDamages = aValue;
    }

    public EqBaseOrderItem getUeArrivalOrderItem() {
        return ueArrivalOrderItem;
    }

    protected void setUeArrivalOrderItem(EqBaseOrderItem aValue) {
        ueArrivalOrderItem = aValue;
    }

    public EqBaseOrderItem getUeDepartureOrderItem() {
        return ueDepartureOrderItem;
    }

    protected void setUeDepartureOrderItem(EqBaseOrderItem aValue) {
        ueDepartureOrderItem = aValue;
    }

    public MnrStatus getUeMnrStatus() {
        return ueMnrStatus;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is needed for the
     * assignment.
     */
    protected void setUeMnrStatus(MnrStatus ueMnrStatus) {
        this.ueMnrStatus = ueMnrStatus;
    }
}
