package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * An abstract persistent base for allocation groups that holds one field per stored column, each
 * with a plain getter and setter. Its identity comes only from the generated key agGkey. Two
 * instances are equal when they share a non-null key, and an unsaved instance with no key is equal
 * only to itself. The concrete subclass adds update methods and the filter-name lookup on top of
 * these fields.
 */
@SuppressWarnings("serial")
public abstract class AllocationGroupHbr
    extends HibernatingEntity
    implements Serializable
{
    /**
     * The generated key that drives getPrimaryKey, equals and hashCode; it is separate from
     * agPkey, which the subclass sets through updateAgPkey.
     */
    private Long agGkey;
    private Long agPkey;
    /**
     * Holds the primary key of an allocation filter; the subclass's updateFilterName uses it to
     * look up agFilterName.
     */
    private Long agOwnerRef;
    private String agFilterName;
    private Long agPriority;
    private String agCategory;
    private String agVesselRef;
    private String agDischargePort;
    private String agBooking;
    private Long agProjection;
    private String agDagName;
    private Long agWeightLower;
    private Long agWeightUpper;
    private Long agKind;
    private String agSpecialStow;
    private Long agMinTemperature;
    private Long agMaxTemperature;
    private String agReceiveStatus;
    /**
     * These flags use the Boolean wrapper, so each may be null as well as true or false, and
     * callers that unbox them must handle null.
     */
    private Boolean agActive;
    private Boolean agDirect;
    private Boolean agSuper;
    private Boolean agAcceptOverflow;
    private Boolean agAlternateRanges;
    private Boolean agTemperatureRangeDefined;
    private Boolean agLookNoFurther;
    private Yard agYard;
    /**
     * A raw Set, so its element type is not checked by the compiler.
     */
    private Set agUfvAGs;
   
    public AllocationGroupHbr() {
        
    }

    @Override
    public Serializable getPrimaryKey() {
        // Returns the generated key, which is null until one has been assigned.
        return getAgGkey();
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    
    @Override
    public boolean equals(Object other) {
        // The identity check comes first, so an instance with a null key still equals itself even
        // though the key test below returns false.
        if (this == other)
            return true;
        Object id = getAgGkey();
        // Without a key there is nothing to compare, so two distinct unsaved groups are never
        // equal.
        if (id == null)
            return false;

        // Only allocation groups can be equal; cast and
        // continue the equals logic.
        if (!(other instanceof AllocationGroupHbr))
            return false;
        AllocationGroupHbr that = (AllocationGroupHbr) other;
        return id.equals(that.getAgGkey());
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    
    @Override
    public int hashCode() {
        Object id = getAgGkey();
        // Without a key the identity hash is used, which keeps the hash consistent with equals for
        // unsaved instances; the hash changes once a key is assigned.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Return the value associated with the column: ag_gkey
     */
    public Long getAgGkey() {
        return agGkey;
    }

    /**
     * Set the value associated with the column: ag_gkey
     */
    public void setAgGkey(Long agGkey) {
        this.agGkey = agGkey;
    }

    public Long getAgPkey() {
        return agPkey;
    }

    public void setAgPkey(Long agPkey) {
        this.agPkey = agPkey;
    }

    public Long getAgOwnerRef() {
        return agOwnerRef;
    }

    public void setAgOwnerRef(Long agOwnerRef) {
        this.agOwnerRef = agOwnerRef;
    }

    public String getAgFilterName() {
        return agFilterName;
    }

    public void setAgFilterName(String agFilterName) {
        this.agFilterName = agFilterName;
    }

    public Long getAgPriority() {
        return agPriority;
    }

    public void setAgPriority(Long agPriority) {
        this.agPriority = agPriority;
    }

    public String getAgCategory() {
        return agCategory;
    }

    public void setAgCategory(String agCategory) {
        this.agCategory = agCategory;
    }

    public String getAgVesselRef() {
        return agVesselRef;
    }

    public void setAgVesselRef(String agVesselRef) {
        this.agVesselRef = agVesselRef;
    }

    public String getAgDischargePort() {
        return agDischargePort;
    }

    public void setAgDischargePort(String agDischargePort) {
        this.agDischargePort = agDischargePort;
    }

    public String getAgBooking() {
        return agBooking;
    }

    public void setAgBooking(String agBooking) {
        this.agBooking = agBooking;
    }

    public Long getAgProjection() {
        return agProjection;
    }

    public void setAgProjection(Long agProjection) {
        this.agProjection = agProjection;
    }

    public String getAgDagName() {
        return agDagName;
    }

    public void setAgDagName(String agDagName) {
        this.agDagName = agDagName;
    }

    public Long getAgWeightLower() {
        return agWeightLower;
    }

    public void setAgWeightLower(Long agWeightLower) {
        this.agWeightLower = agWeightLower;
    }

    public Long getAgWeightUpper() {
        return agWeightUpper;
    }

    public void setAgWeightUpper(Long agWeightUpper) {
        this.agWeightUpper = agWeightUpper;
    }

    public Long getAgKind() {
        return agKind;
    }

    public void setAgKind(Long agKind) {
        this.agKind = agKind;
    }

    public String getAgSpecialStow() {
        return agSpecialStow;
    }

    public void setAgSpecialStow(String agSpecialStow) {
        this.agSpecialStow = agSpecialStow;
    }

    public Long getAgMinTemperature() {
        return agMinTemperature;
    }

    public void setAgMinTemperature(Long agMinTemperature) {
        this.agMinTemperature = agMinTemperature;
    }

    public Long getAgMaxTemperature() {
        return agMaxTemperature;
    }

    public void setAgMaxTemperature(Long agMaxTemperature) {
        this.agMaxTemperature = agMaxTemperature;
    }

    public String getAgReceiveStatus() {
        return agReceiveStatus;
    }

    public void setAgReceiveStatus(String agReceiveStatus) {
        this.agReceiveStatus = agReceiveStatus;
    }

    public Boolean getAgActive() {
        return agActive;
    }

    public void setAgActive(Boolean agActive) {
        this.agActive = agActive;
    }

    public Boolean getAgDirect() {
        return agDirect;
    }

    public void setAgDirect(Boolean agDirect) {
        this.agDirect = agDirect;
    }

    public Boolean getAgSuper() {
        return agSuper;
    }

    public void setAgSuper(Boolean agSuper) {
        this.agSuper = agSuper;
    }

    public Boolean getAgAcceptOverflow() {
        return agAcceptOverflow;
    }

    public void setAgAcceptOverflow(Boolean agAcceptOverflow) {
        this.agAcceptOverflow = agAcceptOverflow;
    }

    public Boolean getAgAlternateRanges() {
        return agAlternateRanges;
    }

    public void setAgAlternateRanges(Boolean agAlternateRanges) {
        this.agAlternateRanges = agAlternateRanges;
    }

    public Boolean getAgTemperatureRangeDefined() {
        return agTemperatureRangeDefined;
    }

    public void setAgTemperatureRangeDefined(Boolean agTemperatureRangeDefined) {
        this.agTemperatureRangeDefined = agTemperatureRangeDefined;
    }

    public Boolean getAgLookNoFurther() {
        return agLookNoFurther;
    }

    public void setAgLookNoFurther(Boolean agLookNoFurther) {
        this.agLookNoFurther = agLookNoFurther;
    }

    public Yard getAgYard() {
        return agYard;
    }

    public void setAgYard(Yard agYard) {
        this.agYard = agYard;
    }

    public Set getAgUfvAGs() {
        return agUfvAGs;
    }

    public void setAgUfvAGs(Set agUfvAGs) {
        this.agUfvAGs = agUfvAGs;
    }
    
}
