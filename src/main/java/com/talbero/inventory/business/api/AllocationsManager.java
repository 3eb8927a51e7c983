/*
 * Declares lookups of an allocation group by key and of allocation ranges by group or by unit
 * facility visit key. Each ranges lookup has a second overload that takes an extra flag for
 * inactive units.
 */
package com.talbero.inventory.business.api;

import com.talbero.inventory.business.units.AllocationGroup;
import com.talbero.inventory.business.units.AllocationRange;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for Allocations Manager
 */
public interface AllocationsManager {

	public static final String BEAN_ID = "allocationsManager";

	AllocationGroup findAllocationGroup(final Serializable inGkey);

	/**
	 * Marked not-null, so callers can iterate the result without a null check.
	 */
	@NotNull
	List<AllocationRange> findAllocationRanges(final AllocationGroup inAllocationGroup);

	List<AllocationRange> findAllAllocationRangesForUfv(@NotNull final Long inUfvGkey);

	@NotNull
	List<AllocationRange> findAllocationRanges(final AllocationGroup inAllocationGroup, boolean inShouldIncludeInactiveUnits);

	List<AllocationRange> findAllAllocationRangesForUfv(@NotNull final Long inUfvGkey, boolean inShouldIncludeInactiveUnits);
}
