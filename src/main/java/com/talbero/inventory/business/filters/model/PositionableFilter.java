/*
 * Holds one loaded allocation filter: its gkey, name, items and optional base predicate, as built
 * by FilterDbDataAccessor.
 */
package com.talbero.inventory.business.filters.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Models the allocation filter
public class PositionableFilter{
    private final Long _filterGkey; //Null when no allocation filter could be loaded
	private final String _filterName;
	private final List<PositionableFilterItem> _filterItems;

	@Nullable private final PositionablePredicate _basePredicate;

	public PositionableFilter(@Nullable Long inFilterGkey, @Nullable String inFilterName, @NotNull List<PositionableFilterItem> inItemList, @Nullable PositionablePredicate inBasePredicate) {
        _filterGkey = inFilterGkey;
        _filterName = inFilterName;
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getFilterItemList.
		_filterItems = inItemList;
		_basePredicate = inBasePredicate;
	}

	@Nullable
	public PositionablePredicate getBasePredicate() {
		return _basePredicate;
	}

	public List<PositionableFilterItem> getFilterItemList() {
		return _filterItems;
	}

	public String getName() {
		return _filterName;
	}

    /**
     * Only the gkey decides emptiness; the DUMMY_FILTER fallback is detected this way, not by its
     * name.
     */
    public boolean isEmptyPosFilter() {
        return _filterGkey == null;
    }
}
