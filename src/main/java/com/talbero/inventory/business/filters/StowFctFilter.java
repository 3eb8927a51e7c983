/*
 * Exposes a stowage filter entity through the generic saved-filter interface. Each ISavedFilter
 * getter and setter forwards to the matching stwfctfilter accessor of StowFctFilterHbr, which
 * holds the state. The public setters here give callers write access to fields whose inherited
 * setters are protected.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StowFctFilter extends StowFctFilterHbr implements Auditable, ISavedFilter {

	public StowFctFilter() {
		super();
	}

	/**
	 * Chains to the no-argument constructor first and then sets the yard, so the filter starts
	 * with a yard but no name, keys, predicate or items.
	 */
	public StowFctFilter(@NotNull Yard inYard) {
		this();
        setStwfctfilterYard(inYard);
	}

	public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	public Long getFilterGkey() {
		return getStwfctfilterGkey();
	}

	public Long getFilterPkey() {
		return getStwfctfilterPkey();
	}

	/**
	 * This is a fixed entity name, not a stored field, so every instance reports the same base
	 * entity.
	 */
	public String getFilterBaseEntity() {
		return "UnitFacilityVisit";
	}

	public String getFilterName() {
		return getStwfctfilterName();
	}

	public Yard getFilterYard() {
		return getStwfctfilterYard();
	}

	public SavedPredicate getFilterBasePredicate() {
		return getStwfctfilterBasePredicate();
	}

	public Set getFilterItems() {
		return getStwfctfilterItems();
	}

	public void setFilterName(String inName) {
		setStwfctfilterName(inName);
	}

	public void setFilterItems(Set inFilterItems) {
		setStwfctfilterItems(inFilterItems);
	}

	/**
	 * The new item takes this filter's current yard, but it is not added to the item set or linked
	 * to this filter as owner here. Those steps need setItemOwner and setFilterItems.
	 */
	public ISavedFilterItem createFilterItem(@NotNull FilterItemXpsTypeEnum inXpsType, @NotNull String inField, @NotNull String inValue) {
		return new StowFctFilterItem(inXpsType, inField, inValue, getFilterYard());
	}

	public void setYard(@NotNull Yard inYard) {
		setStwfctfilterYard(inYard);
	}

	public void setPkey(@NotNull Long inPkey) {
		setStwfctfilterPkey(inPkey);
	}

	public void setBasePredicate(@NotNull SavedPredicate inPredicate) {
		setStwfctfilterBasePredicate(inPredicate);
	}

	public void setFactor(@NotNull String inFactor) {
		setStwfctfilterFactor(inFactor);
	}
}
