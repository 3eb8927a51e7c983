/*
 * Holds the persisted state of one stacking filter item as private fields with public getters and
 * protected setters. Identity is the gkey: getPrimaryKey returns it, and equals and hashCode
 * compare or hash it while ignoring the field, the value and the owner. Each item keeps a
 * reference to its owning StackingFctFilter and a separate copy of that filter's name.
 * StackingFctFilterItem.setItemOwner writes both of them together.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

public abstract class StackingFctFilterItemHbr extends HibernatingEntity implements Serializable {

    public Serializable getPrimaryKey() {
        return this.getStkfctfltItemGkey();
    }

    /**
     * An item is equal only to itself or to another item with the same non-null gkey. An unsaved
     * item with a null gkey never equals a different instance, even one with the same field and
     * value.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        Object id = this.getStkfctfltItemGkey();
        if (id == null) return false;
        if (!(o instanceof StackingFctFilterItemHbr)) return false;
        StackingFctFilterItemHbr that = (StackingFctFilterItemHbr)o;
        return id.equals(that.getStkfctfltItemGkey());
    }

    /**
     * Uses the identity hash until a gkey exists and the gkey's hash after that. This stays
     * consistent with equals, but the value changes once the gkey is assigned.
     */
    public int hashCode() {
        Object id = this.getStkfctfltItemGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * @return the stkfctfltItemGkey
     */
    public Long getStkfctfltItemGkey() {
        return stkfctfltItemGkey;
    }

    /**
     * @param inStkfctfltItemGkey the stkfctfltItemGkey to set
     */
    protected void setStkfctfltItemGkey(Long inStkfctfltItemGkey) {
        stkfctfltItemGkey = inStkfctfltItemGkey;
    }
    private Long stkfctfltItemGkey;

    /**
     * @return the stkfctfltItemXpsType
     */
    public FilterItemXpsTypeEnum getStkfctfltItemXpsType() {
        return stkfctfltItemXpsType;
    }

    /**
     * @param inStkfctfltItemXpsType the stkfctfltItemXpsType to set
     */
    protected void setStkfctfltItemXpsType(FilterItemXpsTypeEnum inStkfctfltItemXpsType) {
        stkfctfltItemXpsType = inStkfctfltItemXpsType;
    }
    /**
     * The Xps type of the condition; the no-argument constructor leaves it null.
     */
    private FilterItemXpsTypeEnum stkfctfltItemXpsType;

    /**
     * @return the stkfctfltItemFilterName
     */
    public String getStkfctfltItemFilterName() {
        return stkfctfltItemFilterName;
    }

    /**
     * @param inStkfctfltItemFilterName the stkfctfltItemFilterName to set
     */
    protected void setStkfctfltItemFilterName(String inStkfctfltItemFilterName) {
        stkfctfltItemFilterName = inStkfctfltItemFilterName;
    }
    /**
     * A copy of the owning filter's name, kept apart from stkfctfltItemFilter, so it can differ
     * from that filter's current name.
     */
    private String stkfctfltItemFilterName;

    /**
     * @return the stkfctfltItemField
     */
    public String getStkfctfltItemField() {
        return stkfctfltItemField;
    }

    /**
     * @param inStkfctfltItemField the stkfctfltItemField to set
     */
    protected void setStkfctfltItemField(String inStkfctfltItemField) {
        stkfctfltItemField = inStkfctfltItemField;
    }
    private String stkfctfltItemField;

    /**
     * @return the stkfctfltItemValue
     */
    public String getStkfctfltItemValue() {
        return stkfctfltItemValue;
    }

    /**
     * @param inStkfctfltItemValue the stkfctfltItemValue to set
     */
    protected void setStkfctfltItemValue(String inStkfctfltItemValue) {
        stkfctfltItemValue = inStkfctfltItemValue;
    }
    private String stkfctfltItemValue;

        /**
     * @return the stkfctfltItemMetafieldId
     */
    public String getStkfctfltItemMetafieldId() {
        return stkfctfltItemMetafieldId;
    }

    /**
     * @param inStkfctfltItemMetafieldId the stkfctfltItemMetafieldId to set
     */
    protected void setStkfctfltItemMetafieldId(String inStkfctfltItemMetafieldId) {
        stkfctfltItemMetafieldId = inStkfctfltItemMetafieldId;
    }
    /**
     * Set to NO_METAFIELD by the no-argument constructor.
     */
    private String stkfctfltItemMetafieldId;

    /**
     * @return the stkfctfltItemYard
     */
    public Yard getStkfctfltItemYard() {
        return stkfctfltItemYard;
    }

    /**
     * @param inStkfctfltItemYard the stkfctfltItemYard to set
     */
    protected void setStkfctfltItemYard(Yard inStkfctfltItemYard) {
        stkfctfltItemYard = inStkfctfltItemYard;
    }
    /**
     * The item's own yard, set separately from the owning filter's yard, so the two can differ.
     */
    private Yard stkfctfltItemYard;

    /**
     * @return the stkfctfltItemFilter
     */
    public StackingFctFilter getStkfctfltItemFilter() {
        return stkfctfltItemFilter;
    }

    /**
     * @param inStkfctfltItemFilter the stkfctfltItemFilter to set
     */
    protected void setStkfctfltItemFilter(StackingFctFilter inStkfctfltItemFilter) {
        stkfctfltItemFilter = inStkfctfltItemFilter;
    }
    /**
     * Back-reference to the owning filter, typed to StackingFctFilter; it stays null until
     * setItemOwner links the item.
     */
    private StackingFctFilter stkfctfltItemFilter;

    /**
     * @return the stkfctfltItemPredicate
     */
    public SavedPredicate getStkfctfltItemPredicate() {
        return stkfctfltItemPredicate;
    }

    /**
     * @param inStkfctfltItemPredicate the stkfctfltItemPredicate to set
     */
    protected void setStkfctfltItemPredicate(SavedPredicate inStkfctfltItemPredicate) {
        stkfctfltItemPredicate = inStkfctfltItemPredicate;
    }
    /**
     * The predicate stored for the item; nothing in these classes derives it from the field and
     * the value.
     */
    private SavedPredicate stkfctfltItemPredicate;

    
}
