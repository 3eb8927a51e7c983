/*
 * Represents one condition of a section factor filter, exposed through ISavedFilterItem by
 * forwarding to the sctfctfltItem accessors of SectionFctFilterItemHbr. The no-argument
 * constructor fills placeholder values and takes the thread's yard. The four-argument constructor,
 * used by SectionFctFilter.createFilterItem, runs it first and then overwrites type, field, value
 * and yard. The owning filter is attached afterward through setItemOwner, which also copies the
 * filter's name, so until then the item carries the placeholder name. Audit events pass through
 * unchanged.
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
 * This class defines the item for SectionFctFilter class.
 */
@SuppressWarnings("serial")
public class SectionFctFilterItem extends SectionFctFilterItemHbr implements ISavedFilterItem, Auditable {

    /**
     * Placeholder filter name that stays until setItemOwner or setFilterName replaces it.
     */
    private static final String SCTFCTFLT_EMPTY_NAME = "SCTFCTFLT_EMPTY_NAME";

    /**
     * Empty Ctor needed by Hibernate.
     */
    public SectionFctFilterItem() {
        super();

        // Field and value start as empty strings rather than null, so an item built only by this
        // constructor returns non-null strings from getField and getValue.
        setSctfctfltItemField("");
        setSctfctfltItemValue("");
        setSctfctfltItemFilterName(SCTFCTFLT_EMPTY_NAME);
        // Placeholder metafield id until setMetafieldId stores a real one.
        setSctfctfltItemMetafieldId("NO_METAFIELD");
        // Defaults the yard to the one ContextHelper binds to the current thread; the
        // four-argument constructor then overwrites it with its own argument.
        setSctfctfltItemYard(ContextHelper.getThreadYard());
    }

    /**
     * Constructor for a section factor filter items.
     * @param inXpsType
     * @param inField
     * @param inValue
     * @param inYard
     */
    public SectionFctFilterItem(@NotNull
    FilterItemXpsTypeEnum inXpsType,
                                @NotNull
                                String inField,
                                @NotNull
                                String inValue,
                                Yard inYard) {
        // Runs the default constructor first so the filter name and metafield placeholders are
        // set; the lines below replace type, field, value and yard. inYard carries no NotNull
        // marker, and a null argument overwrites the thread yard with null.
        this();

        setSctfctfltItemXpsType(inXpsType);
        setSctfctfltItemField(inField);
        setSctfctfltItemValue(inValue);
        setSctfctfltItemYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
    public FilterItemXpsTypeEnum getXpsType() {
        return getSctfctfltItemXpsType();
    }

    /**
     * {@inheritDoc}
     */
    public String getField() {
        return getSctfctfltItemField();
    }

    /**
     * {@inheritDoc}
     */
    public String getValue() {
        return getSctfctfltItemValue();
    }

    /**
     * {@inheritDoc}
     */
    public String getMetafieldId() {
        return getSctfctfltItemMetafieldId();
    }

    /**
     * {@inheritDoc}
     */
    public SavedPredicate getPredicate() {
        return getSctfctfltItemPredicate();
    }

    /**
     * {@inheritDoc}
     */
    public void setItemOwner(ISavedFilter inFilter) {
        // We expect only Saved Filters of this type if not it's a failure
        if (inFilter instanceof SectionFctFilter) {
            // The owner field is typed to SectionFctFilter, hence the cast. The filter name is
            // copied at this moment, so renaming the filter later does not reach the item unless
            // setFilterName is called.
            setSctfctfltItemFilter((SectionFctFilter) inFilter);
            setSctfctfltItemFilterName(inFilter.getFilterName());
        } else {
            // Any other ISavedFilter, including a SegregationFctFilter or null, is only logged.
            // The previous owner and filter name stay in place and no exception reaches the
            // caller.
            LOGGER.error("Wrong type of Filter in setItemOwner");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setYard(Yard inYard) {
        setSctfctfltItemYard(inYard);
    }

    /**
     * {@inheritDoc}
     */
   public void setFilterName(String inFilterName) {
        setSctfctfltItemFilterName(inFilterName);
    }

    /**
     * {@inheritDoc}
     */
    public void setMetafieldId(String inMetafieldId) {
        setSctfctfltItemMetafieldId(inMetafieldId);
    }

    /**
     * {@inheritDoc}
     */
    public void setPredicate(SavedPredicate inPredicate) {
        setSctfctfltItemPredicate(inPredicate);
    }

    /**
     * {@inheritDoc}
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        // Returns the event unchanged, so items neither alter nor suppress auditing.
        return inAuditEvent;
    }

    /**
     * Declared at the end but static, so it is initialized with the class before any setItemOwner
     * call can log through it.
     */
    private static final Logger LOGGER = Logger.getLogger(SectionFctFilterItem.class);

}
