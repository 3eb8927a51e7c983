/*
 * Links one unit to one placard as an observed placard and keeps the unit's placard-mismatch flag
 * in step with it. Records come from createObservedPlacard, which saves at once, or from
 * attachPlacardToUnit, which only wires both sides; both add the record to the unit's
 * observed-placard set and create that set when the unit has none. The persistence hooks and
 * validateChanges use canAttach to refuse a second record for the same placard on one unit.
 * validateObservedPlacards rebuilds the unit's placard set as it will stand after the insert,
 * update or delete, then asks the unit manager whether it mismatches the goods' hazards. Each hook
 * also records a property-update event on the unit.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ObservedPlacardHbr;
import com.talbero.inventory.business.units.Unit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ObservedPlacard extends ObservedPlacardHbr implements Auditable, IArchiveable {
	/**
	 * Creates an observed placard for the given unit.
	 * @param inUnit - Unit to which attach the placard
	 * @param inPlacardText - placard text
	 */
	public static ObservedPlacard createObservedPlacard(Unit inUnit, String inPlacardText) {
		ObservedPlacard obsPlacard = new ObservedPlacard();
		// The placard is looked up by its text. Unknown text returns null before anything is
		// attached or saved.
		Placard placard = Placard.findPlacard(inPlacardText);
		if (placard == null) {
			return null;
		}

		// The unit side of the link is filled in here, so the unit's in-memory set holds the new
		// record as well as the record holding its unit reference.
		Set obspSet = inUnit.getUnitObservedPlacards();
		if (obspSet == null) {
			obspSet = new HashSet();
			inUnit.updateUnitObservedPlacards(obspSet);
		}
		obsPlacard.setObsplacardUnit(inUnit);
		obspSet.add(obsPlacard);
		obsPlacard.setObsplacardPlacard(placard);
		HibernateApi.getInstance().saveOrUpdate(obsPlacard);
		return obsPlacard;
}

	/**
	 * Attaches to given unit
	 * @param inUnit a <code>Unit</code>
	 * @param inPlacard a <code>Placard</code>
	 * @throws BizViolation if the placard is already attached to the unit
	 */
	public void attachPlacardToUnit(Unit inUnit, Placard inPlacard) throws BizViolation {
		// Runs before any field is set, so a duplicate throws BizViolation and leaves this record
		// and the unit's set untouched.
		canAttach(inUnit, inPlacard);
		setObsplacardUnit(inUnit);
		setObsplacardPlacard(inPlacard);
		Set obpSet = inUnit.getUnitObservedPlacards();
		if (obpSet == null) {
			obpSet = new HashSet();
			inUnit.updateUnitObservedPlacards(obpSet);
		}
		// No saveOrUpdate call is made here, unlike createObservedPlacard.
		obpSet.add(this);
		// Refreshes the unit's mismatch flag as if this placard were already inserted.
		validateObservedPlacards("INSERT");
	}

	/**
	 * Looks up ObservedPlacard for a given unit by placard text
	 * @param inUnit  given unit
	 * @param placardText placard text
	 * @return ObservedPlacard for given unit and placard text else null
	 */
	@Nullable
	public static ObservedPlacard findObservedPlacard(Unit inUnit, String placardText) {
		Placard placard = Placard.findPlacard(placardText);
		if (placard == null) {
			return null;
		}
		// Matches on both the placard key and the unit key; unknown placard text has already
		// returned null above without running this query.
		DomainQuery dq = QueryUtils.createDomainQuery("ObservedPlacard")
				.addDqPredicate(PredicateFactory.eq(InventoryField.OBSPLACARD_PLACARD, placard.getPlacardGkey()))
				.addDqPredicate(PredicateFactory.eq(InventoryField.OBSPLACARD_UNIT, inUnit.getUnitGkey()));

		return (ObservedPlacard) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Passes every audit event through unchanged.
	 */
	public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
		return inAuditEvent;
	}

	@Override
	public void preProcessInsert(FieldChanges inOutMoreChanges) {
		super.preProcessInsert(inOutMoreChanges);
		validateObservedPlacards("INSERT");
		// The event carries a fixed note and no field changes; insert and update share one note
		// while delete uses its own.
		getObsplacardUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, null, "Observed Placard Updated");
	}

	@Override
	public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
		super.preProcessUpdate(inChanges, inOutMoreChanges);
		validateObservedPlacards("UPDATE");
		getObsplacardUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, null, "Observed Placard Updated");
	}

	@Override
	public void preProcessDelete(FieldChanges inOutMoreChanges) {
		super.preProcessDelete(inOutMoreChanges);
		// Passing DELETE makes validateObservedPlacards drop this placard from the set read back
		// for the unit.
		validateObservedPlacards("DELETE");
		getObsplacardUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, null, "Observed Placard Deleted");
	}

	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		BizViolation bv = super.validateChanges(inChanges);

		// The duplicate check runs only when the placard field itself changed; a violation is
		// chained onto any from the superclass instead of thrown, so both come back together.
		if(inChanges.hasFieldChange(InventoryField.OBSPLACARD_PLACARD)) {
			try {
				canAttach(getObsplacardUnit(), getObsplacardPlacard());
			} catch (BizViolation bizViolation) {
				LOGGER.debug("Caught BizViolation validate changes with " + inChanges, bizViolation);
				bv = bizViolation.appendToChain(bv);
			}
		}
		return bv;
	}

	/**
	 * Compares by equals against every other record in the unit's set and skips this record by
	 * identity, so re-checking a record does not match itself. Example: a unit holds records for
	 * placards A and B; a new record attaching B throws, while re-checking the record that already
	 * holds B does not.
	 */
	private void canAttach(Unit inUnit, Placard inPlacard) throws BizViolation {
		if (inUnit.getUnitObservedPlacards() != null) {
			for (Object obp : inUnit.getUnitObservedPlacards()) {
				if (obp != this && inPlacard.equals(((ObservedPlacard) obp).getObsplacardPlacard())) {
					throw BizViolation.create(InventoryPropertyKeys.ERRKEY_PLACARD_ALREADY_ADDED_WITH_UNIT, null, inPlacard.getPlacardText(), inUnit);
				}
			}
		}
	}

	private void validateObservedPlacards(String inCrudOperation) {
		UnitManager unitMngr = (UnitManager) Roastery.getBean("unitManager");
		Map<Long, Placard> obsPlacardMap = new HashMap<Long, Placard>();
		Set<Placard> obsPlacardSet = new HashSet<Placard>();
		Unit unit = getObsplacardUnit();
		// With no unit set there is nothing to recompute, so the flag is left alone.
		if (unit == null) {
			return;
		}
		// Reads the unit's saved records rather than the in-memory set, so the change being
		// processed is folded in by hand below.
		DomainQuery dq = QueryUtils.createDomainQuery("ObservedPlacard")
				.addDqField(InventoryField.OBSPLACARD_PLACARD)
				.addDqField(InventoryField.OBSPLACARD_GKEY)
				 .addDqPredicate(PredicateFactory.eq(InventoryField.OBSPLACARD_UNIT, unit.getUnitGkey()));
		List<ObservedPlacard> observedPlacardList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		if (observedPlacardList != null && !observedPlacardList.isEmpty()) {
			for (ObservedPlacard obsPlacard : observedPlacardList) {
				Placard currPlacard = obsPlacard.getObsplacardPlacard();
				Long obsPlacardGkey = obsPlacard.getObsplacardGkey();
				// Keys every saved record by its gkey so an update can swap out just this record's
				// placard; null placards stay in the map but are left out of the set.
				obsPlacardMap.put(obsPlacardGkey, currPlacard);
				if (currPlacard != null) {
					obsPlacardSet.add(currPlacard);
				}
			}
		}
		// Any case other than INSERT or UPDATE with a placard falls to the removal branch,
		// including INSERT or UPDATE with no placard, where removing null leaves the set as read.
		if (("INSERT").equals(inCrudOperation) && getObsplacardPlacard() != null) {
			obsPlacardSet.add(getObsplacardPlacard());
		} else if (("UPDATE").equals(inCrudOperation) && getObsplacardPlacard() != null) {
			if (obsPlacardMap != null && !obsPlacardMap.isEmpty()) {
				// Rebuilds the set from the map, putting this record's new placard in place of its
				// saved one. Example: saved 10->A and 11->B, this record is 11 now holding C,
				// giving {A, C}. If this record has no gkey yet, every entry takes the new
				// placard; with no saved rows the set stays empty.
				obsPlacardSet.clear();
				for (Map.Entry<Long, Placard> entry : obsPlacardMap.entrySet()) {
					if (getObsplacardGkey() != null && !getObsplacardGkey().equals(entry.getKey())) {
						obsPlacardSet.add(entry.getValue());
					} else {
						obsPlacardSet.add(getObsplacardPlacard());
					}
				}
			}
		} else { /* Delete */
			obsPlacardSet.remove(getObsplacardPlacard());
		}
		// ensureGoods is called on the unit; its goods' hazards and the rebuilt set decide the
		// flag.
		GoodsBase unitGoods = unit.ensureGoods();
		Hazards unitHazards = unitGoods.getGdsHazards();
		boolean arePlacardsMismatched = unitMngr.computeUnitPlacardMismatch(unitHazards, obsPlacardSet);
		// Writes the flag only when it was never set or its value changed, so an unchanged result
		// adds no field change.
		if (unit.getUnitArePlacardsMismatched() == null || arePlacardsMismatched != unit.getUnitArePlacardsMismatched()) {
			unit.setFieldValue(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED, arePlacardsMismatched);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(ObservedPlacard.class);

	@Override
	public Class getArchiveClass() {
		return ArchiveObservedPlacard.class;
	}

    @Override
    public boolean doArchive() {
        return true;
    }

}
