/*
 * Implements one stowage filter item: a field, a value, an XPS type, a yard and a link to its
 * owning StowFctFilter. Construction fills placeholder defaults, and setItemOwner later sets the
 * owner and the filter name. The interface methods forward to StowFctFilterItemHbr accessors.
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

public class StowFctFilterItem extends StowFctFilterItemHbr implements ISavedFilterItem, Auditable {

	/**
	 * Placeholder filter name, kept until setItemOwner copies the owner's name in.
	 */
	private static final String	STWFCTFLT_EMPTY_NAME	= "STWFCTFLT_EMPTY_NAME";


	public StowFctFilterItem() {
		super();

		// Field and value start as empty strings and name and metafield as fixed markers, so a
		// bare item has no null text fields; the XPS type stays null.
		setStwfctfltItemField("");
		setStwfctfltItemValue("");
		setStwfctfltItemFilterName(STWFCTFLT_EMPTY_NAME);
		setStwfctfltItemMetafieldId("NO_METAFIELD");
		// The yard comes from the current thread's context. The four-argument constructor
		// overwrites it with its own argument, even if that argument is null.
		setStwfctfltItemYard(ContextHelper.getThreadYard());
	}

	public StowFctFilterItem(@NotNull FilterItemXpsTypeEnum inXpsType, @NotNull String inField, @NotNull String inValue, Yard inYard) {
		this();

		setStwfctfltItemXpsType(inXpsType);
		setStwfctfltItemField(inField);
		setStwfctfltItemValue(inValue);
		setStwfctfltItemYard(inYard);
	}

	public FilterItemXpsTypeEnum getXpsType() {
		return getStwfctfltItemXpsType();
	}

	public String getField() {
		return getStwfctfltItemField();
	}

	public String getValue() {
		return getStwfctfltItemValue();
	}

	public String getMetafieldId() {
		return getStwfctfltItemMetafieldId();
	}

	public SavedPredicate getPredicate() {
		return getStwfctfltItemPredicate();
	}

	public void setItemOwner(ISavedFilter inFilter) {
		// Any other ISavedFilter implementation is only logged, which leaves the owner and filter
		// name unchanged.
		if (inFilter instanceof StowFctFilter) {
			setStwfctfltItemFilter((StowFctFilter) inFilter);
			// The name is copied at the time of the call, so a later StowFctFilter.setFilterName
			// does not change the name stored on this item.
			setStwfctfltItemFilterName(inFilter.getFilterName());
		} else {
			LOGGER.error("Wrong type of Filter in setItemOwner");
		}
	}

	public void setYard(Yard inYard) {
		setStwfctfltItemYard(inYard);
	}

	public void setFilterName(String inFilterName) {
		setStwfctfltItemFilterName(inFilterName);
	}

	public void setMetafieldId(String inMetafieldId) {
		setStwfctfltItemMetafieldId(inMetafieldId);
	}

	public void setPredicate(SavedPredicate inPredicate) {
		setStwfctfltItemPredicate(inPredicate);
	}

	public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	private static final Logger LOGGER = Logger.getLogger(StowFctFilterItem.class);
}
