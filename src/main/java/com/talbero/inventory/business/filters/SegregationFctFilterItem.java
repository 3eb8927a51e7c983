/*
 * Models one condition of a segregation factor filter, reachable through ISavedFilterItem and
 * backed by the sgrfctfltItem accessors of SegregationFctFilterItemHbr. The no-argument
 * constructor sets placeholders and the thread's yard. The four-argument constructor, called by
 * SegregationFctFilter.createFilterItem, builds on it and overwrites type, field, value and yard.
 * setItemOwner attaches the owning filter afterward and copies its name, replacing the placeholder
 * name. Audit events are returned as received.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class defines the item for SegregationFctFilter class.
 */
@SuppressWarnings("serial")
public class SegregationFctFilterItem extends SegregationFctFilterItemHbr implements ISavedFilterItem, Auditable {

    /**
     * Placeholder filter name kept until setItemOwner or setFilterName stores a real one.
     */
    private static final String SGRFCTFLT_EMPTY_NAME = "SGRFCTFLT_EMPTY_NAME";

    /**
     * Empty Ctor needed by Hibernate.
     */
    public SegregationFctFilterItem() {
        super();

        // Empty strings instead of null mean an item made only by this constructor never returns
        // null from getField or getValue.
        setSgrfctfltItemField("");
        setSgrfctfltItemValue("");
        setSgrfctfltItemFilterName(SGRFCTFLT_EMPTY_NAME);
        setSgrfctfltItemMetafieldId("NO_METAFIELD");
        // Takes the yard bound to the current thread by ContextHelper; the four-argument
        // constructor replaces it with its argument.
        setSgrfctfltItemYard(ContextHelper.getThreadYard());
    }

    /**
     * Constructor for a segregation factor filter items.
     * @param inXpsType
     * @param inField
     * @param inValue
     * @param inYard
     */
    public SegregationFctFilterItem(@NotNull
    FilterItemXpsTypeEnum inXpsType,
                                @NotNull
                                String inField,
                                @NotNull
                                String inValue,
                                Yard inYard) {
        // Default construction runs first so the name and metafield placeholders exist; the next
        // lines then replace type, field, value and yard. inYard is not marked NotNull, so passing
        // null replaces the thread yard with null.
        this();

        setSgrfctfltItemXpsType(inXpsType);
        setSgrfctfltItemField(inField);
        setSgrfctfltItemValue(inValue);
        setSgrfctfltItemYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
    public FilterItemXpsTypeEnum getXpsType() {
        return getSgrfctfltItemXpsType();
    }

    /**
     * {@inheritDoc}
     */
    public String getField() {
        return getSgrfctfltItemField();
    }

    /**
     * {@inheritDoc}
     */
    public String getValue() {
        return getSgrfctfltItemValue();
    }

    /**
     * {@inheritDoc}
     */
    public String getMetafieldId() {
        return getSgrfctfltItemMetafieldId();
    }

    /**
     * {@inheritDoc}
     */
    public SavedPredicate getPredicate() {
        return getSgrfctfltItemPredicate();
    }

    /**
     * {@inheritDoc}
     */
    public void setItemOwner(ISavedFilter inFilter) {
        // We expect only Saved Filters of this type if not it's a failure
        if (inFilter instanceof SegregationFctFilter) {
            // The cast is required because the owner field holds a SegregationFctFilter. The
            // filter's name is copied once here and is not refreshed if the filter is renamed,
            // unless setFilterName is called.
            setSgrfctfltItemFilter((SegregationFctFilter) inFilter);
            setSgrfctfltItemFilterName(inFilter.getFilterName());
        } else {
            // Any other filter type, or null, is logged and otherwise ignored; the earlier owner
            // and name remain and the caller gets no exception.
            LOGGER.error("Wrong type of Filter in setItemOwner");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setYard(Yard inYard) {
        setSgrfctfltItemYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
   public void setFilterName(String inFilterName) {
        setSgrfctfltItemFilterName(inFilterName);
    }

    /**
     * {@inheritDoc}
     */
    public void setMetafieldId(String inMetafieldId) {
        setSgrfctfltItemMetafieldId(inMetafieldId);
    }

    /**
     * {@inheritDoc}
     */
    public void setPredicate(SavedPredicate inPredicate) {
        setSgrfctfltItemPredicate(inPredicate);
    }

    /**
     * {@inheritDoc}
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Passes the event through untouched, so items make no change to auditing.
        return inAuditEvent;
    }

    /**
     * Static, so although declared last it is ready when the class loads, before setItemOwner can
     * log through it.
     */
    private static final Logger LOGGER = Logger.getLogger(SegregationFctFilterItem.class);

}
