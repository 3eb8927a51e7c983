/*
 * Per-row context that pairs one unit-equipment row with shared lookup caches. It answers what the
 * statement builders ask: master visit, operator and event gkeys, yard, active visit,
 * accessory-on-chassis state and property sources. The two-argument constructor leaves every cache
 * except the property-source gkeys null, and the primary pass uses that form. Lookups that go to a
 * cache need the six-argument form.
 */
package com.talbero.inventory.upgrade.umr;

import org.jetbrains.annotations.Nullable;

public class UeContext implements IUeContext {
	public UeContext(UeRow inUeRow, ArgoPropertySourceUeGkeys inArgoPropertySourceUeGkeys) {
		_ueRow = inUeRow;
		_argoPropertySourceUeGkeys = inArgoPropertySourceUeGkeys;
	}


	public UeContext(UeRow inUeRow, UfvRows inUfvRows, YardRows inYrdRows, EventTypeRows inEventTypeRows, AcryOnChsUeRows inAcryOnChsUeRows, ArgoPropertySourceUeGkeys inArgoPropertySourceUeGkeys) {
		_ueRow = inUeRow;
		_ufvRows = inUfvRows;
		_yardRows = inYrdRows;
		_eventTypeRows = inEventTypeRows;
		_acryOnChsUeRows = inAcryOnChsUeRows;
		_argoPropertySourceUeGkeys = inArgoPropertySourceUeGkeys;
	}

	@Override
	public boolean hasPropertySource() {
		return _argoPropertySourceUeGkeys.hasPropertySource(getUeRow().getUeGkey());
	}

	public UeRow getUeRow() {
		return _ueRow;
	}

	@Nullable
	public UfvRow findMasterUfvRow() {
		// The result is cached on the row. A null result is stored too, but because null fails
		// this test, the next call looks it up again.
		if (_ueRow.getMasterUfvRow() != null) {
			return _ueRow.getMasterUfvRow();
		}
		UfvRow ufvRow = _ufvRows.findMasterUfvRow(_ueRow);
		_ueRow.setMasterUfvRow(ufvRow);
		return ufvRow;
	}

	public Object getOprGkey(Object inCpxGkey) {
		return _eventTypeRows.getOprGkey(inCpxGkey);
	}

	public Object getEventGkey(Object inOprGkey, Object inEventTypeId) {
		return _eventTypeRows.getEventGkey(inOprGkey, inEventTypeId);
	}

	public Object getYrdGkey(Object inFcyGkey) {
		return _yardRows.getYardGkey(inFcyGkey);
	}

	public boolean hasActiveUfv() {
		return _ufvRows.hasActiveUfv(_ueRow);
	}

	@Override
	public boolean hasAccessoryOnChs() {
		// Returns false when the context was built without the accessory cache.
		return (_acryOnChsUeRows == null) ? false : _acryOnChsUeRows.hasAccessoryOnChs(_ueRow.getUnitGkey());
	}

	public EntityIdentity getCarriageIdentity(Object inUnitGkey) {
		return _acryOnChsUeRows.getCarriageIdentity(inUnitGkey);
	}

	public void cacheCarriageUnit(Object inUnitGkey, EntityIdentity inEntityIdentity) {
		_acryOnChsUeRows.cacheCarriageUnit(inUnitGkey, inEntityIdentity);
	}

	private UeRow _ueRow;
	private YardRows _yardRows;
	private EventTypeRows _eventTypeRows;
	private UfvRows _ufvRows;
	private AcryOnChsUeRows _acryOnChsUeRows;
	private ArgoPropertySourceUeGkeys _argoPropertySourceUeGkeys;

}
