/*
 * Holds one node of a saved predicate tree, built recursively by
 * FilterDbDataAccessor.getPredicate.
 */
package com.talbero.inventory.business.filters.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A representation of the SavedPredicate and the actual Predicate
public class PositionablePredicate {
    private final Long _predicateGkey;
	private final MetafieldId _predicateMetafieldId;
	/**
	 * From getPredicate this list is never null, but its entries can be null when a child gkey
	 * loads nothing.
	 */
	private final List<PositionablePredicate> _childPredicates;
	/**
	 * Taken from SavedPredicate.getExecutablePredicate; the constructor does not require it to be
	 * non-null.
	 */
	private final PredicateIntf _execPredicate;

	public PositionablePredicate(@NotNull Long inPredicateGkey, @Nullable MetafieldId inPredicateMetafieldId, @Nullable List<PositionablePredicate> inChildPredicates, PredicateIntf inExecPredicate) {
	    _predicateGkey = inPredicateGkey;
		_predicateMetafieldId = inPredicateMetafieldId;
		_childPredicates = inChildPredicates;
		_execPredicate = inExecPredicate;
	}

	public Long getGkey() {
        return _predicateGkey;
    }

	public List<PositionablePredicate> getChildPredicateList() {
		return _childPredicates;
	}

	public MetafieldId getMetafieldId() {
		return _predicateMetafieldId;
	}

	public PredicateIntf getExecPredicate() {
		return _execPredicate;
	}
}
