package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

/**
 * Abstract persistent base for a segregation factor filter item. Its identity is the gkey alone:
 * equality and hashing ignore every other field.
 */
public abstract class SegregationFctFilterItemHbr extends HibernatingEntity implements Serializable {

    /**
     * Returns null until a gkey has been assigned.
     */
    public Serializable getPrimaryKey() {
        return this.getSgrfctfltItemGkey();
    }

    /**
     * Two items are equal when both carry the same non-null gkey. An item with a null gkey equals
     * only itself. The instanceof test is against this base class, so any subclasses sharing a
     * gkey also compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        Object id = this.getSgrfctfltItemGkey();
        // Without this check, two unsaved items would both compare on a null id, so no unsaved
        // item matches another.
        if (id == null) return false;
        if (!(o instanceof SegregationFctFilterItemHbr)) return false;
        SegregationFctFilterItemHbr that = (SegregationFctFilterItemHbr)o;
        return id.equals(that.getSgrfctfltItemGkey());
    }

    /**
     * Uses the identity hash while the gkey is null and the gkey hash once it is set. An unsaved
     * item placed in a hash set and then given a gkey changes its hash and may no longer be found
     * there.
     */
    public int hashCode() {
        Object id = this.getSgrfctfltItemGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * @return the sgrfctfltItemGkey
     */
    public Long getSgrfctfltItemGkey() {
        return sgrfctfltItemGkey;
    }

    /**
     * @param inSgrfctfltItemGkey the sgrfctfltItemGkey to set
     */
    protected void setSgrfctfltItemGkey(Long inSgrfctfltItemGkey) {
        sgrfctfltItemGkey = inSgrfctfltItemGkey;
    }
    /**
     * Null until assigned; getPrimaryKey, equals and hashCode all read it.
     */
    private Long sgrfctfltItemGkey;

    /**
     * @return the sgrfctfltItemXpsType
     */
    public FilterItemXpsTypeEnum getSgrfctfltItemXpsType() {
        return sgrfctfltItemXpsType;
    }

    /**
     * @param inSgrfctfltItemXpsType the sgrfctfltItemXpsType to set
     */
    protected void setSgrfctfltItemXpsType(FilterItemXpsTypeEnum inSgrfctfltItemXpsType) {
        sgrfctfltItemXpsType = inSgrfctfltItemXpsType;
    }
    private FilterItemXpsTypeEnum sgrfctfltItemXpsType;

    /**
     * @return the sgrfctfltItemFilterName
     */
    public String getSgrfctfltItemFilterName() {
        return sgrfctfltItemFilterName;
    }

    /**
     * @param inSgrfctfltItemFilterName the sgrfctfltItemFilterName to set
     */
    protected void setSgrfctfltItemFilterName(String inSgrfctfltItemFilterName) {
        sgrfctfltItemFilterName = inSgrfctfltItemFilterName;
    }
    private String sgrfctfltItemFilterName;

    /**
     * @return the sgrfctfltItemField
     */
    public String getSgrfctfltItemField() {
        return sgrfctfltItemField;
    }

    /**
     * @param inSgrfctfltItemField the sgrfctfltItemField to set
     */
    protected void setSgrfctfltItemField(String inSgrfctfltItemField) {
        sgrfctfltItemField = inSgrfctfltItemField;
    }
    private String sgrfctfltItemField;

    /**
     * @return the sgrfctfltItemValue
     */
    public String getSgrfctfltItemValue() {
        return sgrfctfltItemValue;
    }

    /**
     * @param inSgrfctfltItemValue the sgrfctfltItemValue to set
     */
    protected void setSgrfctfltItemValue(String inSgrfctfltItemValue) {
        sgrfctfltItemValue = inSgrfctfltItemValue;
    }
    private String sgrfctfltItemValue;

    /**
     * @return the sgrfctfltItemMetafieldId
     */
    public String getSgrfctfltItemMetafieldId() {
        return sgrfctfltItemMetafieldId;
    }

    /**
     * @param inSgrfctfltItemMetafieldId the sgrfctfltItemMetafieldId to set
     */
    protected void setSgrfctfltItemMetafieldId(String inSgrfctfltItemMetafieldId) {
        sgrfctfltItemMetafieldId = inSgrfctfltItemMetafieldId;
    }
    private String sgrfctfltItemMetafieldId;

        /**
     * @return the sgrfctfltItemYard
     */
    public Yard getSgrfctfltItemYard() {
        return sgrfctfltItemYard;
    }

    /**
     * @param inSgrfctfltItemYard the sgrfctfltItemYard to set
     */
    protected void setSgrfctfltItemYard(Yard inSgrfctfltItemYard) {
        sgrfctfltItemYard = inSgrfctfltItemYard;
    }
    private Yard sgrfctfltItemYard;

    /**
     * @return the sgrfctfltItemFilter
     */
    public SegregationFctFilter getSgrfctfltItemFilter() {
        return sgrfctfltItemFilter;
    }

    /**
     * @param inSgrfctfltItemFilter the sgrfctfltItemFilter to set
     */
    protected void setSgrfctfltItemFilter(SegregationFctFilter inSgrfctfltItemFilter) {
        sgrfctfltItemFilter = inSgrfctfltItemFilter;
    }
    private SegregationFctFilter sgrfctfltItemFilter;

    /**
     * @return the sgrfctfltItemPredicate
     */
    public SavedPredicate getSgrfctfltItemPredicate() {
        return sgrfctfltItemPredicate;
    }

    /**
     * @param inSgrfctfltItemPredicate the sgrfctfltItemPredicate to set
     */
    protected void setSgrfctfltItemPredicate(SavedPredicate inSgrfctfltItemPredicate) {
        sgrfctfltItemPredicate = inSgrfctfltItemPredicate;
    }
    private SavedPredicate sgrfctfltItemPredicate;

}
