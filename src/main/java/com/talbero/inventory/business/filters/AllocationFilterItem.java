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
 * Allocation filter item that exposes its hbr properties through ISavedFilterItem.
 */
public class AllocationFilterItem
        extends AllocationFilterItemHbr
        implements ISavedFilterItem, Auditable {

    private static final String AF_EMPTY_NAME = "AF_EMPTY_NAME";

    /**
     * Fills every string with a non-null placeholder so a bare item never holds null there.
     * AF_EMPTY_NAME stays as the filter name until an owner or name is set.
     */
    public AllocationFilterItem() {

        setAfItemField("");
        setAfItemValue("");
        setAfItemAfName(AF_EMPTY_NAME);
        setMetafieldId("NO_METAFIELD");
        // Defaults to the thread's yard. The four-argument constructor then replaces it, even when
        // the yard passed in is null.
        setAfItemYard(ContextHelper.getThreadYard());
    }


    public AllocationFilterItem(@NotNull FilterItemXpsTypeEnum inXpsType,
                                @NotNull String inField,
                                @NotNull String inValue,
                                Yard inYard) {
        this();
        setAfItemXpsType(inXpsType);
        setAfItemField(inField);
        setAfItemValue(inValue);
        setAfItemYard(inYard);
    }

    /**
     * getter xps type
     *
     * @return - FilterItemXpsTypeEnum
     */
    @Override
    public FilterItemXpsTypeEnum getXpsType() {
        return getAfItemXpsType();
    }

    /**
     * getter for field
     *
     * @return - field
     */
    @Override
    public String getField() {
        return getAfItemField();
    }

    /**
     * getter value
     *
     * @return - string value
     */
    @Override
    public String getValue() {
        return getAfItemValue();
    }

    /**
     * getter metafield id
     *
     * @return - metafield id
     */
    @Override
    public String getMetafieldId() {
        return getAfItemMetafieldId();
    }

    /**
     * Get predicate for this filter item.
     *
     * @return a predicate
     */
    @Override
    public SavedPredicate getPredicate() {
        return getAfItemPredicate();
    }

    /**
     * Set filter owner.
     *
     * @param inFilter - owning filter
     */
    @Override
    public void setItemOwner(ISavedFilter inFilter) {
        // Only an AllocationFilter can own this item. For any other type, the item is left
        // unchanged and only an error is logged.
        if (inFilter instanceof AllocationFilter) {
            setAfItemAf((AllocationFilter) inFilter);
            // The name is copied once, here. Renaming the filter later does not update this item
            // unless setFilterName is called.
            setAfItemAfName(inFilter.getFilterName());
        } else {
            LOGGER.error("Wrong type of Filter in setItemOwner");
        }
    }

    /**
     * Set yard.
     *
     * @param inYard - yard
     */
    @Override
    public void setYard(Yard inYard) {
        setAfItemYard(inYard);
    }

    /**
     * Set filter name.
     *
     * @param inFilterName - name
     */
    @Override
    public void setFilterName(String inFilterName) {
        setAfItemAfName(inFilterName);
    }

    /**
     * Set metafield id.
     *
     * @param inMetafieldId - metafield id
     */
    @Override
    public void setMetafieldId(String inMetafieldId) {
        setAfItemMetafieldId(inMetafieldId);
    }

    /**
     * Set predicate.
     *
     * @param inPredicate - predicate
     */
    @Override
    public void setPredicate(SavedPredicate inPredicate) {
        setAfItemPredicate(inPredicate);
    }

    /**
     * Override this method if you want to make any modifications in the audit event before it is actually sent.
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    private static final Logger LOGGER = Logger.getLogger(AllocationFilterItem.class);

}
