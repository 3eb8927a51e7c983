/*
 * Holds one field and value pair of an allocation filter; FilterDbDataAccessor builds it only for
 * rows whose field is non-null, while the value may be null.
 */
package com.talbero.inventory.business.filters.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Models the allocation filter items
public class PositionableFilterItem {
	private final String _filterItemField;
	private final String _filterItemValue;

	public PositionableFilterItem(@NotNull String inItemField, @Nullable String inItemValue) {
		_filterItemField = inItemField;
		_filterItemValue = inItemValue;
	}

	public String getField() {
		return _filterItemField;
	}

	public String getValue() {
		return _filterItemValue;
	}
}
