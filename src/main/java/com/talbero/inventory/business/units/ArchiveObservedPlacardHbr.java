package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of an archived observed placard. Identity is the archive's own gkey.
 */
public abstract class ArchiveObservedPlacardHbr extends HibernatingEntity implements Serializable {

    @Override
    public Serializable getPrimaryKey() {
        return getArObsplacardGkey();
    }

    @Override
    public boolean equals(Object o) {
        // An instance whose gkey is null is equal only to itself. Otherwise equality requires the
        // same gkey in any subclass of this class.
        if (this == o) {
            return true;
        }
        Object id;
        id = this.getArObsplacardGkey();
        if (id == null) {
            return false;
        }
        if (!(o instanceof ArchiveObservedPlacardHbr)) {
            return false;
        }
       final ArchiveObservedPlacardHbr that = (ArchiveObservedPlacardHbr) o;
        return (id.equals(that.getArObsplacardGkey()));
    }

    @Override
    public int hashCode() {
        // Uses the identity hash until a gkey is set and the gkey's hash afterwards. The hash
        // therefore changes on assignment, so an instance without a gkey must not sit in a
        // hash-based collection across that change.
        Object id;
        id = this.getArObsplacardGkey();
        return  ((id == null) ? System.identityHashCode(this) : id.hashCode());
    }


    /* Gkey Property */
    private Long arObsplacardGkey;
    /**
     * Get the value of arObsplacardGkey.
     *
     * @return the value of arObsplacardGkey
     */
    public Long getArObsplacardGkey() {
        return this.arObsplacardGkey;
    }

    /**
     * Set the value of arObsplacardGkey.
     *
     * @param aArObsplacardGkey Value to assign to this.arObsplacardGkey
     */
    public void setArObsplacardGkey(final Long aArObsplacardGkey) {
        this.arObsplacardGkey = aArObsplacardGkey;
    }

    /* ArchDate Property */
    private Date arObsplacardArchiveDate;
    /**
     * Get the value of arObsplacardArchiveDate.
     *
     * @return the value of arObsplacardArchiveDate
     */
    public Date getArObsplacardArchiveDate() {
        return this.arObsplacardArchiveDate;
    }

    /**
     * Set the value of arObsplacardArchiveDate.
     *
     * @param aArObsplacardArchiveDate Value to assign to this.arObsplacardArchiveDate
     */
    public void setArObsplacardArchiveDate(final Date aArObsplacardArchiveDate) {
        this.arObsplacardArchiveDate = aArObsplacardArchiveDate;
    }


    /*Original GKey Property */
    private Long arObsplacardOriginalGkey;
    /**
     * Get the value of arObsplacardOriginalGkey.
     *
     * @return the value of arObsplacardOriginalGkey
     */
    public Long getArObsplacardOriginalGkey() {
        // Gkey of the placard observation this row was copied from. It is separate from the
        // archive's own gkey.
        return this.arObsplacardOriginalGkey;
    }

    /**
     * Set the value of arObsplacardOriginalGkey.
     *
     * @param aArObsplacardOriginalGkey Value to assign to this.arObsplacardOriginalGkey
     */
    public void setArObsplacardOriginalGkey(final Long aArObsplacardOriginalGkey) {
        this.arObsplacardOriginalGkey = aArObsplacardOriginalGkey;
    }

    /**
     * Free-text remark copied as is.
     */
    private String arObsplacardRemark;

    /**
     * Get the value of arObsplacardRemark.
     *
     * @return the value of arObsplacardRemark
     */
    public String getArObsplacardRemark() {
        return this.arObsplacardRemark;
    }

    /**
     * Set the value of arObsplacardRemark.
     *
     * @param aArObsplacardRemark Value to assign to this.arObsplacardRemark
     */
    public void setArObsplacardRemark(final String aArObsplacardRemark) {
        this.arObsplacardRemark = aArObsplacardRemark;
    }

    /* Placard GKey Property */
    private Long arObsplacardPlacardGkey;
    /**
     * Get the value of arObsplacardPlacardGkey.
     *
     * @return the value of arObsplacardPlacardGkey
     */
    public Long getArObsplacardPlacardGkey() {
        // The placard is kept as a gkey, with its text beside it in arObsplacardPlacardText.
        return this.arObsplacardPlacardGkey;
    }

    /**
     * Set the value of arObsplacardPlacardGkey.
     *
     * @param aArObsplacardPlacardGkey Value to assign to this.arObsplacardPlacardGkey
     */
    public void setArObsplacardPlacardGkey(final Long aArObsplacardPlacardGkey) {
        this.arObsplacardPlacardGkey = aArObsplacardPlacardGkey;
    }

    /* Placard Text Property */
    private String arObsplacardPlacardText;
    /**
     * Get the value of arObsplacardPlacardText.
     *
     * @return the value of arObsplacardPlacardText
     */
    public String getArObsplacardPlacardText() {
        return this.arObsplacardPlacardText;
    }

    /**
     * Set the value of arObsplacardPlacardText.
     *
     * @param aArObsplacardPlacardText Value to assign to this.arObsplacardPlacardText
     */
    public void setArObsplacardPlacardText(final String aArObsplacardPlacardText) {
        this.arObsplacardPlacardText = aArObsplacardPlacardText;
    }

    /* Created Property */
    private Date arObsplacardCreated;
    /**
     * Get the value of arObsplacardCreated.
     *
     * @return the value of arObsplacardCreated
     */
    public Date getArObsplacardCreated() {
        return this.arObsplacardCreated;
    }

    /**
     * Set the value of arObsplacardCreated.
     *
     * @param aArObsplacardCreated Value to assign to this.arObsplacardCreated
     */
    public void setArObsplacardCreated(final Date aArObsplacardCreated) {
        this.arObsplacardCreated = aArObsplacardCreated;
    }

    /* Created By Property */
    private String arObsplacardCreator;
    /**
     * Get the value of arObsplacardCreator.
     *
     * @return the value of arObsplacardCreator
     */
    public String getArObsplacardCreator() {
        return this.arObsplacardCreator;
    }

    /**
     * Set the value of arObsplacardCreator.
     *
     * @param aArObsplacardCreator Value to assign to this.arObsplacardCreator
     */
    public void setArObsplacardCreator(final String aArObsplacardCreator) {
        this.arObsplacardCreator = aArObsplacardCreator;
    }

    /* Changed Property */
    private Date arObsplacardChanged;
    /**
     * Get the value of arObsplacardChanged.
     *
     * @return the value of arObsplacardChanged
     */
    public Date getArObsplacardChanged() {
        return this.arObsplacardChanged;
    }

    /**
     * Set the value of arObsplacardChanged.
     *
     * @param aArObsplacardChanged Value to assign to this.arObsplacardChanged
     */
    public void setArObsplacardChanged(final Date aArObsplacardChanged) {
        this.arObsplacardChanged = aArObsplacardChanged;
    }

    /* Changed By Property */
    private String arObsplacardChanger;
    /**
     * Get the value of arObsplacardChanger.
     *
     * @return the value of arObsplacardChanger
     */
    public String getArObsplacardChanger() {
        return this.arObsplacardChanger;
    }

    /**
     * Set the value of arObsplacardChanger.
     *
     * @param aArObsplacardChanger Value to assign to this.arObsplacardChanger
     */
    public void setArObsplacardChanger(final String aArObsplacardChanger) {
        this.arObsplacardChanger = aArObsplacardChanger;
    }

    /* Unit Property */
    private ArchiveUnit arObsplacardUnit;
    /**
     * Get the value of arObsplacardUnit.
     *
     * @return the value of arObsplacardUnit
     */
    public ArchiveUnit getArObsplacardUnit() {
        // Refers to the archived unit, not the live one.
        return this.arObsplacardUnit;
    }

    /**
     * Set the value of arObsplacardUnit.
     *
     * @param aArObsplacardUnit Value to assign to this.arObsplacardUnit
     */
    public void setArObsplacardUnit(final ArchiveUnit aArObsplacardUnit) {
        this.arObsplacardUnit = aArObsplacardUnit;
    }

}
