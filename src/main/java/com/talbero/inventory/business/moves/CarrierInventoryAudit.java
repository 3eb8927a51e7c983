package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCarrierVisibilityUtils;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.units.CarrierVisibilityContext;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.List;

/**
 * CarrierInventoryAudit keeps track of unit facility visits created, deleted or failed for a carrier visit action.
 * An initial audit is kept on the thread and its values are copied into each recorded audit entry.
 */
public class CarrierInventoryAudit extends CarrierInventoryAuditHbr {


	/**
	 * Creates the thread's initial carrier inventory audit from the visibility context, if none exists yet.
	 *
	 * @param inVisibilityContext
	 */
	public static void createThreadCarrierInventoryAudit(CarrierVisibilityContext inVisibilityContext) {
		// Only the first call on a thread builds the audit. Later calls keep the existing one, so
		// a second context on the same thread cannot replace its primary visit, reference visit or
		// trigger.
		if(InventoryCarrierVisibilityUtils.getThreadCarrierInventoryAudit() == null) {
			CarrierInventoryAudit cia = new CarrierInventoryAudit();
			// The primary visit is dereferenced without a check and must not be null.
			CarrierVisit primaryCv = inVisibilityContext.getPrimaryCV();
			cia.setCiaPrimaryCvGkey(primaryCv.getCvGkey());
			cia.setCiaPrimaryCvId(primaryCv.getCvId());
			Facility primaryFacility = primaryCv.getCvFacility();
			// A visit without a facility gives a null facility ID instead of failing.
			cia.setCiaPrimaryCvFcyId(primaryFacility == null ? null : primaryFacility.getFcyId());
			CarrierVisit referenceCv = inVisibilityContext.getReferenceCv();
			// The reference visit is optional; without it the three reference fields stay null.
			if(referenceCv != null) {
				cia.setCiaReferenceCvGkey(referenceCv.getCvGkey());
				cia.setCiaReferenceCvId(referenceCv.getCvId());
				Facility refFacility = referenceCv.getCvFacility();
				cia.setCiaReferenceCvFcyId(refFacility == null ? null : refFacility.getFcyId());
			}
			cia.setCiaTrigger(inVisibilityContext.getTrigger());
			cia.setCiaComplex(ContextHelper.getThreadComplex());
			InventoryCarrierVisibilityUtils.setThreadCarrierInventoryAudit(cia);
		}
	}

	/**
	 * Creates the thread's initial carrier inventory audit from the carrier visit fields of the context's bus event,
	 * if none exists yet.
	 *
	 * @param inVisibilityContext
	 */
	public static void createThreadCarrierInventoryAuditOnWiDelete(CarrierVisibilityContext inVisibilityContext) {
		if(InventoryCarrierVisibilityUtils.getThreadCarrierInventoryAudit() == null) {
			CarrierInventoryAudit cia = new CarrierInventoryAudit();
			IBusEvent busEvent = inVisibilityContext.getBusEvent();
			// The bus event values are cast directly, so they must be a Long and Strings or a
			// ClassCastException is thrown. This path never sets reference fields.
			Long currentCvGkey = (Long) busEvent.getFieldValue(ArgoField.CV_GKEY);
			String currentCvId = (String) busEvent.getFieldValue(ArgoField.CV_ID);
			String currentCvFacilityId = (String) busEvent.getFieldValue(ArgoField.CV_FACILITY);
			cia.setCiaPrimaryCvGkey(currentCvGkey);
			cia.setCiaPrimaryCvId(currentCvId);
			cia.setCiaPrimaryCvFcyId(currentCvFacilityId);
			cia.setCiaTrigger(inVisibilityContext.getTrigger());
			cia.setCiaComplex(ContextHelper.getThreadComplex());
			InventoryCarrierVisibilityUtils.setThreadCarrierInventoryAudit(cia);
		}
	}

	/**
	 * Records an audit entry for the unit facility visit, based on the thread's initial audit. For a carrier visit
	 * delete the primary carrier visit is recorded as the affected one, otherwise the given carrier visit.
	 *
	 * @param inAffectedCv
	 * @param inUfv
	 * @param inResultEnum
	 */
	public static void recordCarrierInventoryAudit(CarrierVisit inAffectedCv, UnitFacilityVisit inUfv, CarrierInventoryAuditResultEnum inResultEnum) {
		// Without an initial audit on the thread nothing is recorded, and the call does nothing.
		CarrierInventoryAudit inInitialAudit = InventoryCarrierVisibilityUtils.getThreadCarrierInventoryAudit();
		if(inInitialAudit != null) {
			CarrierInventoryAudit cia = new CarrierInventoryAudit();
			cia.setCiaPrimaryCvGkey(inInitialAudit.getCiaPrimaryCvGkey());
			cia.setCiaPrimaryCvId(inInitialAudit.getCiaPrimaryCvId());
			cia.setCiaPrimaryCvFcyId(inInitialAudit.getCiaPrimaryCvFcyId());
			cia.setCiaReferenceCvGkey(inInitialAudit.getCiaReferenceCvGkey());
			cia.setCiaReferenceCvId(inInitialAudit.getCiaReferenceCvId());
			cia.setCiaReferenceCvFcyId(inInitialAudit.getCiaReferenceCvFcyId());
			cia.setCiaTrigger(inInitialAudit.getCiaTrigger());
			cia.setCiaComplex(inInitialAudit.getCiaComplex());
			cia.setCiaResult(inResultEnum);
			// The visit's unit and facility are read without null checks.
			cia.setCiaUnitGkey(inUfv.getUfvUnit().getUnitGkey());
			cia.setCiaUnitId(inUfv.getUfvUnit().getUnitId());
			// A deleted visit is recorded without its gkey; the unit gkey and unit ID still
			// identify it.
			cia.setCiaUfvGkey(CarrierInventoryAuditResultEnum.UFV_DELETED == inResultEnum ? null : inUfv.getUfvGkey());
			cia.setCiaAffectedCvFcyId(inUfv.getUfvFacility().getId());
			// On a carrier visit delete, inAffectedCv is never read, so it may be null in that
			// case only.
			if(CarrierInventoryAuditTriggerEnum.CARRIER_VISIT_DELETE == inInitialAudit.getCiaTrigger()) {
				cia.setCiaAffectedCvGkey(inInitialAudit.getCiaPrimaryCvGkey());
				cia.setCiaAffectedCvId(inInitialAudit.getCiaPrimaryCvId());
			} else {
				cia.setCiaAffectedCvGkey(inAffectedCv.getCvGkey());
				cia.setCiaAffectedCvId(inAffectedCv.getCvId());
			}

			// Each call saves a new row, so calling twice for the same visit records two entries.
			HibernateApi.getInstance().save(cia);
		}
	}

	/**
	 * record audit entry for failed ufvs to carrier inventory audit table.
	 *
	 * @param inUfv
	 * @param inResultEnum
	 * @param inNotes
	 */
	public static void recordCarrierInventoryAuditForFailedUfvs(UnitFacilityVisit inUfv, CarrierInventoryAuditResultEnum inResultEnum, String inNotes) {
		CarrierInventoryAudit inInInitialAudit = InventoryCarrierVisibilityUtils.getThreadCarrierInventoryAudit();
		if(inInInitialAudit != null) {
			saveCarrierInventoryAudit(inUfv, inResultEnum, inNotes, inInInitialAudit);
		}
	}

	/**
	 * Saves a new audit entry for the unit facility visit, based on the given initial audit.
	 *
	 * @param inUfv
	 * @param inResultEnum
	 * @param inNotes
	 * @param inInInitialAudit
	 */
	private static void saveCarrierInventoryAudit(UnitFacilityVisit inUfv, CarrierInventoryAuditResultEnum inResultEnum, String inNotes, CarrierInventoryAudit inInInitialAudit) {
		CarrierInventoryAudit cia = new CarrierInventoryAudit();
		cia.setCiaPrimaryCvGkey(inInInitialAudit.getCiaPrimaryCvGkey());
		cia.setCiaPrimaryCvId(inInInitialAudit.getCiaPrimaryCvId());
		cia.setCiaPrimaryCvFcyId(inInInitialAudit.getCiaPrimaryCvFcyId());
		cia.setCiaReferenceCvGkey(inInInitialAudit.getCiaReferenceCvGkey());
		cia.setCiaReferenceCvId(inInInitialAudit.getCiaReferenceCvId());
		cia.setCiaReferenceCvFcyId(inInInitialAudit.getCiaReferenceCvFcyId());
		cia.setCiaTrigger(inInInitialAudit.getCiaTrigger());
		cia.setCiaComplex(inInInitialAudit.getCiaComplex());
		cia.setCiaResult(inResultEnum);
		cia.setCiaUnitGkey(inUfv.getUfvUnit().getUnitGkey());
		cia.setCiaUnitId(inUfv.getUfvUnit().getUnitId());
		cia.setCiaUfvGkey(CarrierInventoryAuditResultEnum.UFV_DELETED == inResultEnum ? null : inUfv.getUfvGkey());

		// A failed create records the primary visit as the affected one. Other results copy the
		// affected fields from the initial audit. Only getInitialAuditForVesselDivertFailedUfvs
		// sets those fields; the two thread creators above never do.
		if(inResultEnum == CarrierInventoryAuditResultEnum.UFV_CREATE_FAILED) {
			cia.setCiaAffectedCvFcyId(inInInitialAudit.getCiaPrimaryCvFcyId());
			cia.setCiaAffectedCvGkey(inInInitialAudit.getCiaPrimaryCvGkey());
			cia.setCiaAffectedCvId(inInInitialAudit.getCiaPrimaryCvId());
		} else {
			cia.setCiaAffectedCvFcyId(inInInitialAudit.getCiaAffectedCvFcyId());
			cia.setCiaAffectedCvGkey(inInInitialAudit.getCiaAffectedCvGkey());
			cia.setCiaAffectedCvId(inInInitialAudit.getCiaAffectedCvId());
		}
		cia.setCiaNotes(inNotes);

		HibernateApi.getInstance().save(cia);
	}

	/**
	 * Records an audit entry for a vessel divert, based on the given initial audit.
	 *
	 * @param inInitialAudit
	 * @param inUfv
	 * @param inResultEnum
	 * @param inNotes
	 */
	public static void recordCarrierInventoryAuditForVesselDivert(CarrierInventoryAudit inInitialAudit, UnitFacilityVisit inUfv, CarrierInventoryAuditResultEnum inResultEnum, String inNotes) {
		// A null initial audit records nothing.
		if(inInitialAudit != null) {
			saveCarrierInventoryAudit(inUfv, inResultEnum, inNotes, inInitialAudit);
		}
	}

	/**
	 * Creates the initial audit used to record failed UFVs of a vessel divert in the CarrierInventoryAudit table
	 *
	 * @param inCarrierVisit
	 * @param inToFacility
	 * @return the initial audit, not saved
	 */
	public static CarrierInventoryAudit getInitialAuditForVesselDivertFailedUfvs(CarrierVisit inCarrierVisit, Facility inToFacility) {
		// With a null carrier visit an empty, unsaved audit is returned; entries saved from it
		// carry no visit, trigger or complex.
		CarrierInventoryAudit initialAudit = new CarrierInventoryAudit();
		if(inCarrierVisit != null) {
			initialAudit.setCiaPrimaryCvGkey(inCarrierVisit.getCvGkey());
			initialAudit.setCiaPrimaryCvId(inCarrierVisit.getCvId());
			// The visit's facility and inToFacility must be non-null when a visit is given.
			initialAudit.setCiaPrimaryCvFcyId(inCarrierVisit.getCvFacility().getFcyId());
			// Reference and affected visit are the same as the primary visit. Only the facility
			// differs: the primary keeps the visit's own facility, while reference and affected
			// take the destination facility.
			initialAudit.setCiaReferenceCvGkey(inCarrierVisit.getCvGkey());
			initialAudit.setCiaReferenceCvId(inCarrierVisit.getCvId());
			initialAudit.setCiaReferenceCvFcyId(inToFacility.getFcyId());
			initialAudit.setCiaTrigger(CarrierInventoryAuditTriggerEnum.VESSEL_DIVERT);
			initialAudit.setCiaComplex(ContextHelper.getThreadComplex());
			initialAudit.setCiaAffectedCvFcyId(inToFacility.getFcyId());
			initialAudit.setCiaAffectedCvGkey(inCarrierVisit.getCvGkey());
			initialAudit.setCiaAffectedCvId(inCarrierVisit.getCvId());
		}
		return initialAudit;
	}

	/**
	 * Get the auditing for the Gkeys from the CarrierInventoryAudit table.
	 *
	 * @param inPrimaryGkeys
	 * @return the audits with the given gkeys
	 */
	public static List<CarrierInventoryAudit> getCarrierInvetoryAudit(Serializable[] inPrimaryGkeys) {
		DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
														   .addDqPredicate(PredicateFactory.in(InventoryField.CIA_GKEY, inPrimaryGkeys));
		// Scoping is turned off so the lookup is not limited to the current scope.
		dq.setScopingEnabled(false);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Marks this audit as a successful create and clears any notes left over from an earlier
	 * result.
	 */
	public void setCiaResult() {
		setCiaResult(CarrierInventoryAuditResultEnum.UFV_CREATED);
		setCiaNotes(null);
	}
}
