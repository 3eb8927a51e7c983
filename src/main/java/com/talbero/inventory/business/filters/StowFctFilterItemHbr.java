/*
 * Holds the persisted state of a filter item in private fields with public getters and protected
 * setters, plus the owning StowFctFilter and an optional SavedPredicate. Identity rests on the
 * gkey alone: equals and hashCode ignore field, value, yard and owner. Two items with the same
 * field and value but different gkeys are therefore distinct.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

public abstract class StowFctFilterItemHbr extends HibernatingEntity implements Serializable {


	/**
	 * Surrogate key returned by getPrimaryKey and compared by equals; only the protected setter
	 * assigns it.
	 */
	private Long				stwfctfltItemGkey;

	// Xps filter type this item applies to.
	private FilterItemXpsTypeEnum	stwfctfltItemXpsType;

	// The name of the filter the item belongs to.
	private String				stwfctfltItemFilterName;

	// The field that this item applies to
	private String				stwfctfltItemField;

	// The value to apply for the field
	private String				stwfctfltItemValue;

	// The metafield associated with this item
	private String				stwfctfltItemMetafieldId;

	// The yard that this item applies to
	private Yard				stwfctfltItemYard;

	// The filter that the item belongs to
	private StowFctFilter		stwfctfltItemFilter;

	// The predicate associated with this item
	private SavedPredicate		stwfctfltItemPredicate;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Serializable getPrimaryKey() {
		// Returns the gkey, which is null until setStwfctfltItemGkey is called.
		return (getStwfctfltItemGkey());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		Serializable id = getStwfctfltItemGkey();

		// An item with no gkey equals only itself, because the same-reference check above has
		// already returned true.
		if (id == null) {
			return (false);
		}

		// Any StowFctFilterItemHbr subclass passes this test; null fails it, so equals(null)
		// returns false.
		if (!(o instanceof StowFctFilterItemHbr)) {
			return (false);
		}

		StowFctFilterItemHbr that = (StowFctFilterItemHbr) o;

		// For example, two items that each have gkey 12 are equal even if their field and value
		// differ. If the other item has no gkey, id.equals(null) gives false.
		return (id.equals(that.getStwfctfltItemGkey()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		Serializable id = getStwfctfltItemGkey();

		// Falls back to the identity hash when the gkey is null, which is consistent with equals.
		// After the gkey is set, the hash is the gkey's hash instead.
		return (id == null ? System.identityHashCode(this) : id.hashCode());
	}

	public Long getStwfctfltItemGkey() {
		return stwfctfltItemGkey;
	}

	protected void setStwfctfltItemGkey(Long inStwfctfltItemGkey) {
		stwfctfltItemGkey = inStwfctfltItemGkey;
	}

	public FilterItemXpsTypeEnum getStwfctfltItemXpsType() {
		return stwfctfltItemXpsType;
	}

	protected void setStwfctfltItemXpsType(FilterItemXpsTypeEnum inStwfctfltItemXpsType) {
		stwfctfltItemXpsType = inStwfctfltItemXpsType;
	}

	public String getStwfctfltItemFilterName() {
		return stwfctfltItemFilterName;
	}

	protected void setStwfctfltItemFilterName(String inStwfctfltItemFilterName) {
		stwfctfltItemFilterName = inStwfctfltItemFilterName;
	}

	public String getStwfctfltItemField() {
		return stwfctfltItemField;
	}

	protected void setStwfctfltItemField(String inStwfctfltItemField) {
		stwfctfltItemField = inStwfctfltItemField;
	}

	public String getStwfctfltItemValue() {
		return stwfctfltItemValue;
	}

	protected void setStwfctfltItemValue(String inStwfctfltItemValue) {
		stwfctfltItemValue = inStwfctfltItemValue;
	}

	public String getStwfctfltItemMetafieldId() {
		return stwfctfltItemMetafieldId;
	}

	protected void setStwfctfltItemMetafieldId(String inStwfctfltItemMetafieldId) {
		stwfctfltItemMetafieldId = inStwfctfltItemMetafieldId;
	}

	public Yard getStwfctfltItemYard() {
		return stwfctfltItemYard;
	}

	protected void setStwfctfltItemYard(Yard inStwfctfltItemYard) {
		stwfctfltItemYard = inStwfctfltItemYard;
	}

	public StowFctFilter getStwfctfltItemFilter() {
		return stwfctfltItemFilter;
	}

	/**
	 * The owner is stored separately from stwfctfltItemFilterName. StowFctFilterItem.setItemOwner
	 * sets both together, but this setter changes only the owner.
	 */
	protected void setStwfctfltItemFilter(StowFctFilter inStwfctfltItemFilter) {
		stwfctfltItemFilter = inStwfctfltItemFilter;
	}

	public SavedPredicate getStwfctfltItemPredicate() {
		return stwfctfltItemPredicate;
	}

	protected void setStwfctfltItemPredicate(SavedPredicate inStwfctfltItemPredicate) {
		stwfctfltItemPredicate = inStwfctfltItemPredicate;
	}
}
