package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * This code contains SubsidiaryRiskHbr Bean definition.
 *
 */
public abstract class SubsidiaryRiskHbr extends HibernatingEntity implements Serializable {

    // Field declarations
    private Long subriskGkey;
    private Boolean subriskIsPlacardOptional;
    private ImdgClass subriskImdgClass;
    private Date subriskCreated;
    private String subriskCreator;
    private Date subriskChanged;
    private String subriskChanger;
    private HazardousGoods subriskHazardousGoods;
    private Placard subriskPlacard;

    // Method declarations
    @Override
    public Serializable getPrimaryKey() {
        // The key is null until the entity is saved.
        return getSubriskGkey();
    }

    @Override
    public boolean equals(Object other) {
        // An unsaved entity, with a null gkey, equals only itself.
        if (this == other) {
            return true;
        }
        Object id = getSubriskGkey();
        if (id == null) {
            return false;
        }
        // Any subclass instance with the same gkey compares equal.
        if (!(other instanceof SubsidiaryRiskHbr)) {
            return false;
        }
        SubsidiaryRiskHbr that = (SubsidiaryRiskHbr) other;
        return id.equals(that.getSubriskGkey());
    }

    @Override
    public int hashCode() {
        Object id = getSubriskGkey();
        // The hash switches from identity to the gkey hash once a gkey is set. A hashed collection
        // that holds the entity from before that point may no longer find it by lookup.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    // Method Definitions

    /**
     * Gets the subriskGkey property.
     *
     * @return Long value
     */
    public Long getSubriskGkey() {
        return subriskGkey;
    }

    /**
     * Sets the subriskGkey property.
     */
    protected void setSubriskGkey(Long subriskGkey) {
        // Protected, so only this package and subclasses can change the key.
        this.subriskGkey = subriskGkey;
    }

    /**
     * Gets the subriskIsPlacardOptional property.
     *
     * @return Boolean value
     */
    public Boolean getSubriskIsPlacardOptional() {
        return subriskIsPlacardOptional;
    }

    /**
     * Sets the subriskIsPlacardOptional property.
     */
    protected void setSubriskIsPlacardOptional(Boolean subriskIsPlacardOptional) {
        this.subriskIsPlacardOptional = subriskIsPlacardOptional;
    }

    /**
     * Gets the subriskImdgClass property.
     *
     * @return ImdgClass value
     */
    public ImdgClass getSubriskImdgClass() {
        return subriskImdgClass;
    }

    /**
     * Sets the subriskImdgClass property.
     */
    protected void setSubriskImdgClass(ImdgClass subriskImdgClass) {
        this.subriskImdgClass = subriskImdgClass;
    }

    /**
     * Gets the subriskCreated property.
     *
     * @return Date value
     */
    public Date getSubriskCreated() {
        return subriskCreated;
    }

    /**
     * Sets the subriskCreated property.
     */
    protected void setSubriskCreated(Date subriskCreated) {
        this.subriskCreated = subriskCreated;
    }

    /**
     * Gets the subriskCreator property.
     *
     * @return String value
     */
    public String getSubriskCreator() {
        return subriskCreator;
    }

    /**
     * Sets the subriskCreator property.
     */
    protected void setSubriskCreator(String subriskCreator) {
        this.subriskCreator = subriskCreator;
    }

    /**
     * Gets the subriskChanged property.
     *
     * @return Date value
     */
    public Date getSubriskChanged() {
        return subriskChanged;
    }

    /**
     * Sets the subriskChanged property.
     */
    protected void setSubriskChanged(Date subriskChanged) {
        this.subriskChanged = subriskChanged;
    }

    /**
     * Gets the subriskChanger property.
     *
     * @return String value
     */
    public String getSubriskChanger() {
        return subriskChanger;
    }

    /**
     * Sets the subriskChanger property.
     */
    protected void setSubriskChanger(String subriskChanger) {
        this.subriskChanger = subriskChanger;
    }

    /**
     * Gets the subriskHazardousGoods property.
     *
     * @return HazardousGoods value
     */
    public HazardousGoods getSubriskHazardousGoods() {
        return subriskHazardousGoods;
    }

    /**
     * Sets the subriskHazardousGoods property.
     */
    protected void setSubriskHazardousGoods(HazardousGoods subriskHazardousGoods) {
        this.subriskHazardousGoods = subriskHazardousGoods;
    }

    /**
     * Gets the subriskPlacard property.
     *
     * @return Placard value
     */
    public Placard getSubriskPlacard() {
        return subriskPlacard;
    }

    /**
     * Sets the subriskPlacard property.
     */
    protected void setSubriskPlacard(Placard subriskPlacard) {
        this.subriskPlacard = subriskPlacard;
    }



}
