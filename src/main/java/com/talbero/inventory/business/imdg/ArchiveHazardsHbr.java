package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Archived hazards entity
 *
 */

public abstract class ArchiveHazardsHbr extends HibernatingEntity implements Serializable {

    /**
     * PK definitions
     */
    private Long arHzrdGkey;

    /**
     * Set to the current time by onArchive in ArchiveHazards.
     */
    private Date arHzrdArchiveDate;

    /**
     * Gkey of the source hazards entity this archive row was copied from.
     */
    private Long arHzrdOriginalGkey;

    /**
     * Name of the owner entity.
     */
    private String arHzrdOwnerEntityName;

    /**
     * Gkey of the owner entity.
     */
    private Long arHzrdOwnerEntityGkey;

    /**
     * XML representation of the worst firecode.
     */
    private String arHzrdWorstFireCodeXML;

    /**
     * Archived hazard items
     */
    private List arHzrdArItems;

    /**
     * Gets the Primary Key
     */
    public Serializable getPrimaryKey() {
        // The gkey is null until one is assigned.
        return getArHzrdGkey();
    }

//****************************************************************************************************
//   PRIMARY KEY "EQUALS" AND "HASHCODE" ARE DEFINED HERE - NORMALLY THEY WOULD NOT NEED TO BE      *
//****************************************************************************************************

    /**
     * Determines object equality according to this object's primary key value.
     *
     * @param other Object to compare to this.
     *
     * @return true if other is an instance of this class
     */
    public boolean equals(Object other) {
        // An entity with no gkey is equal only to itself.
        if (this == other) {
            return true;
        }
        final Object id = getArHzrdGkey();
        if (id == null) {
            return false;
        } else if (!(other instanceof ArchiveHazardsHbr)) {
            return false;
        }
        final ArchiveHazardsHbr that = (ArchiveHazardsHbr) other;
        return id.equals(that.getArHzrdGkey());
    }

    /**
     * Returns object hash code according to this object's primary key value.
     *
     * @return object hash code representing this object.
     */
    public int hashCode() {
        final Object id = getArHzrdGkey();
        // The hash switches from identity to the gkey once a gkey is set. An entity placed in a
        // hash-based collection before then cannot be found after the gkey is assigned.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Gets the value of arHzrdGkey
     *
     * @return the value of arHzrdGkey
     */
    public Long getArHzrdGkey() {
        return arHzrdGkey;
    }

    /**
     * Sets the value of arHzrdGkey
     *
     * @param inValue Value to assign to ArHzrdGkey
     */
    public void setArHzrdGkey(final Long inValue) {
        // Changing the gkey changes both equals and hashCode.
        arHzrdGkey = inValue;
    }

    /**
     * Gets the value of arHzrdArchiveDate
     *
     * @return the value of arHzrdArchiveDate
     */
    public Date getArHzrdArchiveDate() {
        return arHzrdArchiveDate;
    }

    /**
     * Sets the value of arHzrdArchiveDate
     *
     * @param inValue Value to assign to ArHzrdArchiveDate
     */
    public void setArHzrdArchiveDate(final Date inValue) {
        arHzrdArchiveDate = inValue;
    }

    /**
     * Gets the value of arHzrdOriginalGkey
     *
     * @return the value of arHzrdOriginalGkey
     */
    public Long getArHzrdOriginalGkey() {
        return arHzrdOriginalGkey;
    }

    /**
     * Sets the value of arHzrdOriginalGkey
     *
     * @param inValue Value to assign to ArHzrdOriginalGkey
     */
    public void setArHzrdOriginalGkey(final Long inValue) {
        arHzrdOriginalGkey = inValue;
    }

    /**
     * Gets the value of arHzrdOwnerEntityName
     *
     * @return the value of arHzrdOwnerEntityName
     */
    public String getArHzrdOwnerEntityName() {
        return arHzrdOwnerEntityName;
    }

    /**
     * Sets the value of arHzrdOwnerEntityName
     *
     * @param inValue Value to assign to ArHzrdOwnerEntityName
     */
    public void setArHzrdOwnerEntityName(final String inValue) {
        arHzrdOwnerEntityName = inValue;
    }

    /**
     * Gets the value of arHzrdOwnerEntityGkey
     *
     * @return the value of arHzrdOwnerEntityGkey
     */
    public Long getArHzrdOwnerEntityGkey() {
        return arHzrdOwnerEntityGkey;
    }

    /**
     * Sets the value of arHzrdOwnerEntityGkey
     *
     * @param inValue Value to assign to ArHzrdOwnerEntityGkey
     */
    public void setArHzrdOwnerEntityGkey(final Long inValue) {
        arHzrdOwnerEntityGkey = inValue;
    }

    /**
     * Gets the value of arHzrdWorstFireCodeXML
     *
     * @return the value of arHzrdWorstFireCodeXML
     */
    public String getArHzrdWorstFireCodeXML() {
        return arHzrdWorstFireCodeXML;
    }

    /**
     * Sets the value of arHzrdWorstFireCodeXML
     *
     * @param inValue Value to assign to ArHzrdWorstFireCodeXML
     */
    public void setArHzrdWorstFireCodeXML(final String inValue) {
        // Raw setter that accepts null. Unlike setArHzrdWorstFireCode in ArchiveHazards, it can
        // clear the value.
        arHzrdWorstFireCodeXML = inValue;
    }

    /**
     * Gets the value of arHzrdArItems
     *
     * @return the value of arHzrdArItems
     */
    public List getArHzrdArItems() {
        // May return null; ensureItems in ArchiveHazards replaces null with an empty list.
        return arHzrdArItems;
    }

    /**
     * Sets the value of arHzrdArItems
     *
     * @param inValue Value to assign to ArHzrdArItems
     */
    public void setArHzrdArItems(final List inValue) {
        // Stores the list reference itself, so later changes to the caller's list show up here.
        arHzrdArItems = inValue;
    }
}
