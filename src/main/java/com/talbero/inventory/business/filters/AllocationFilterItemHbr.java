/*
 * Holds one filter item's persisted fields behind protected setters that AllocationFilterItem
 * fills in. Its default constructor seeds empty field and value strings, a fixed default owner
 * name, a fixed default metafield id and the thread's yard. setItemOwner later stores the owning
 * AllocationFilter together with a copy of its name. Identity rests on afitemGkey, compared and
 * hashed the same way as the other entity bases here.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

/**
 * Hibernate base entity for an allocation filter item.
 */
public abstract class AllocationFilterItemHbr
        extends HibernatingEntity
        implements Serializable {


    private Long afitemGkey;
    private FilterItemXpsTypeEnum afItemXpsType;
    /**
     * Holds a copy taken when setItemOwner or setFilterName runs; renaming the owning
     * AllocationFilter afterward does not update it.
     */
    private String afItemAfName;
    private String afItemField;
    private String afItemValue;
    private String afItemMetafieldId;
    private Yard afItemYard;
    /**
     * Back reference to the owner; only an AllocationFilter can be stored, and setItemOwner logs
     * an error and leaves this unchanged for any other ISavedFilter.
     */
    private AllocationFilter afItemAf;
    private SavedPredicate afItemPredicate;

    /**
     * This method returns primary key.
     *
     * @return Primary Key
     */
    @Override
    public Serializable getPrimaryKey() {
        return getAfitemGkey();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        Object id = getAfitemGkey();

        // An item not yet given a key equals only itself, so two new items with the same field and
        // value are distinct.
        if (id == null) return false;

        if (!(other instanceof AllocationFilterItemHbr)) return false;

        final AllocationFilterItemHbr that = (AllocationFilterItemHbr) other;

        return id.equals(that.getAfitemGkey());

    }

    @Override
    public int hashCode() {
        Object id = getAfitemGkey();

        // Uses the identity hash until afitemGkey is set, then the key's hash; an item added to a
        // hash-based Set before its key is assigned is no longer found in that Set afterward.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getAfitemGkey() {
        return afitemGkey;
    }

    protected void setAfitemGkey(Long afitemGkey) {
        this.afitemGkey = afitemGkey;
    }

    public FilterItemXpsTypeEnum getAfItemXpsType() {
        return afItemXpsType;
    }

    protected void setAfItemXpsType(FilterItemXpsTypeEnum afItemXpsType) {
        this.afItemXpsType = afItemXpsType;
    }

    public String getAfItemAfName() {
        return afItemAfName;
    }

    protected void setAfItemAfName(String afItemAfName) {
        this.afItemAfName = afItemAfName;
    }

    public String getAfItemField() {
        return afItemField;
    }

    protected void setAfItemField(String afItemField) {
        this.afItemField = afItemField;
    }

    public String getAfItemValue() {
        return afItemValue;
    }

    protected void setAfItemValue(String afItemValue) {
        this.afItemValue = afItemValue;
    }

    public String getAfItemMetafieldId() {
        return afItemMetafieldId;
    }

    protected void setAfItemMetafieldId(String afItemMetafieldId) {
        this.afItemMetafieldId = afItemMetafieldId;
    }

    public Yard getAfItemYard() {
        return afItemYard;
    }

    protected void setAfItemYard(Yard afItemYard) {
        this.afItemYard = afItemYard;
    }

    public AllocationFilter getAfItemAf() {
        return afItemAf;
    }

    protected void setAfItemAf(AllocationFilter afItemAf) {
        this.afItemAf = afItemAf;
    }

    public SavedPredicate getAfItemPredicate() {
        return afItemPredicate;
    }

    protected void setAfItemPredicate(SavedPredicate afItemPredicate) {
        this.afItemPredicate = afItemPredicate;
    }

}
