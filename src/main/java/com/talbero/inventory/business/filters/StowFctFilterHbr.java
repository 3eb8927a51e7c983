/*
 * Holds the persisted state of a stowage filter in private fields with public getters and
 * protected setters, and defines identity by the gkey. equals and hashCode both read the gkey. Two
 * instances with the same non-null gkey count as one, while an instance without a gkey is equal
 * only to itself.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Set;

public abstract class StowFctFilterHbr extends HibernatingEntity implements Serializable {

	/**
	 * Surrogate key returned by getPrimaryKey and read by equals and hashCode; only the protected
	 * setter assigns it.
	 */
	private Long			stwfctfilterGkey;

	// Persistent key (used with name to identify saved filters)
	private Long			stwfctfilterPkey;

	// The name of the filter
	private String			stwfctfilterName;

    /**
     * Free-form factor string, written only through the protected setter that
     * StowFctFilter.setFactor exposes.
     */
    private String			stwfctfilterFactor;

	// The yard that this filter applies to
	private Yard			stwfctfilterYard;

	// The base (user controlled) predicate of the filter
	private SavedPredicate	stwfctfilterBasePredicate;

	// All the filter items that make up the filter
	private Set				stwfctfilterItems;


	public StowFctFilterHbr() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Serializable getPrimaryKey() {
		return (getStwfctfilterGkey());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		Serializable id = getStwfctfilterGkey();

		// A filter without a gkey matches nothing but itself, because the same-reference case
		// above has already returned true.
		if (id == null) {
			return (false);
		}

		// Any StowFctFilterHbr subclass passes this test, and null fails it. For example, two
		// StowFctFilter objects that both have gkey 7 are equal even when their names differ.
		if (!(o instanceof StowFctFilterHbr)) {
			return (false);
		}

		StowFctFilterHbr that = (StowFctFilterHbr) o;

		return (id.equals(that.getStwfctfilterGkey()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		Serializable id = getStwfctfilterGkey();

		// Without a gkey this uses the identity hash, which matches equals. Once the gkey is set,
		// the hash becomes the gkey's hash, so the value differs before and after the key is
		// assigned.
		return (id == null ? System.identityHashCode(this) : id.hashCode());
	}

	public Long getStwfctfilterGkey() {
		return stwfctfilterGkey;
	}

	protected void setStwfctfilterGkey(Long inStwfctfilterGkey) {
		stwfctfilterGkey = inStwfctfilterGkey;
	}

	public Long getStwfctfilterPkey() {
		return stwfctfilterPkey;
	}

	protected void setStwfctfilterPkey(Long inStwfctfilterPkey) {
		stwfctfilterPkey = inStwfctfilterPkey;
	}

	public String getStwfctfilterName() {
		return stwfctfilterName;
	}

	protected void setStwfctfilterName(String inStwfctfilterName) {
		stwfctfilterName = inStwfctfilterName;
	}

    public String getStwfctfilterFactor() {
        return stwfctfilterFactor;
    }

    protected void setStwfctfilterFactor(String inStwfctfilterFactor) {
        stwfctfilterFactor = inStwfctfilterFactor;
    }

	public Yard getStwfctfilterYard() {
		return stwfctfilterYard;
	}

	protected void setStwfctfilterYard(Yard inStwfctfilterYard) {
		stwfctfilterYard = inStwfctfilterYard;
	}

	public SavedPredicate getStwfctfilterBasePredicate() {
		return stwfctfilterBasePredicate;
	}

	protected void setStwfctfilterBasePredicate(SavedPredicate inStwfctfilterBasePredicate) {
		stwfctfilterBasePredicate = inStwfctfilterBasePredicate;
	}

	public Set getStwfctfilterItems() {
		return stwfctfilterItems;
	}

	protected void setStwfctfilterItems(Set inStwfctfilterItems) {
		stwfctfilterItems = inStwfctfilterItems;
	}
}
