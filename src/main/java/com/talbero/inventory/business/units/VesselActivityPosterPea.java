package com.talbero.inventory.business.units;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Date;

/**
 * Posts a vessel activity: a unit discharged from its inbound vessel visit into the yard, or loaded from the yard onto its
 * outbound vessel visit. The rail poster posts deramps and ramps the same way on train visits.
 */
public class VesselActivityPosterPea extends ActivityPosterPea {

	/**
	 * Discharges (or deramps) the unit the activity names into its yard slot, advising it first when it is not known,
	 * or loads (or ramps) the unit found in this facility's yard; the move records the activity's event, at its time.
	 *
	 * @param inEdiPostingContext Context including list of violations
	 * @param inEdiActivity One activity
	 * @return Unit The unit the activity moved
	 * @throws BizViolation when the activity cannot be posted
	 */
	@Override
	protected Unit postOne(EdiPostingContext inEdiPostingContext, ActivityTransactionDocument.ActivityTransaction inEdiActivity)
			throws BizViolation {
		String eventTypeId = getEventTypeId(inEdiActivity);
		EdiContainer ediContainer = inEdiActivity.getEdiContainer();
		Facility facility = getEdiFacility(inEdiPostingContext);
		Date activityDate = getActivityDate(inEdiActivity, inEdiPostingContext);
		Container container = findOrCreateContainer(inEdiPostingContext, ediContainer);
		ScopedBizUnit line = validateEdiLineOperator(inEdiPostingContext, ediContainer);
		inEdiPostingContext.throwIfAnyViolations();

		MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(null, activityDate);
		UnitFacilityVisit ufv;
		if (EventEnum.UNIT_DISCH.getKey().equals(eventTypeId) || EventEnum.UNIT_DERAMP.getKey().equals(eventTypeId)) {
			UnitCategoryEnum category = validateEdiCategory(inEdiPostingContext, ediContainer);
			FreightKindEnum freightKind = validateEdiFreightKind(inEdiPostingContext, ediContainer);
			EquipType eqType = validateEqType(inEdiPostingContext, ediContainer);
			CarrierVisit ibCv = findCarrierVisit(inEdiPostingContext, facility, inEdiActivity.getEdiInboundVisit(), line, true);
			CarrierVisit obCv = validateEdiOtherVisit(inEdiPostingContext, line, inEdiActivity.getEdiOutboundVisit());
			inEdiPostingContext.throwIfAnyViolations();
			ufv = findOrCreatePreadvisedUnit(inEdiPostingContext, facility, container.getEqIdFull(), container, eqType, category,
					freightKind, line, ibCv, obCv, ediContainer.getContainerRemark());
			inEdiPostingContext.throwIfAnyViolations();
			// The activity reports a move that has happened: the unit is on the carrier now (an advised unit too), not in the yard.
			ufv.makeActive();
			validateNotInYard(inEdiPostingContext, ufv.getUfvUnit());
			inEdiPostingContext.throwIfAnyViolations();
			postRouting(inEdiPostingContext, ufv, ediContainer, obCv);
			getUnitMngr().dischargeUnitFromInboundVisit(ufv, ibCv.getCvCvd(), moveInfo, getYardSlot(ediContainer), null, false, null, true);
		} else {
			Unit activeUnit = findActiveUnitInYard(inEdiPostingContext, facility, container, ediContainer);
			CarrierVisit obCv = findCarrierVisit(inEdiPostingContext, facility, inEdiActivity.getEdiOutboundVisit(), line, false);
			inEdiPostingContext.throwIfAnyViolations();
			ufv = activeUnit.getUfvForFacilityLiveOnly(facility);
			postRouting(inEdiPostingContext, ufv, ediContainer, obCv);
			getUnitMngr().loadUnitToOutboundVisit(ufv, obCv, moveInfo, null, null);
		}

		Unit unit = ufv.getUfvUnit();
		finalizePosting(inEdiPostingContext, unit);
		return unit;
	}

	/**
	 * The vessel visit of the EDI carrier visit (by its vessel and its inbound or outbound voyage); the generic vessel
	 * visit, with a warning, when it names one that is not found, and without one when it names none.
	 */
	protected CarrierVisit findCarrierVisit(EdiPostingContext inEdiPostingContext, Facility inFacility, EdiCarrierVisit inEdiVisit,
											ScopedBizUnit inLine, boolean inIsInbound) throws BizViolation {
		EdiVesselVisit ediVesselVisit = inEdiVisit == null ? null : inEdiVisit.getEdiVesselVisit();
		CarrierVisit cv = ediVesselVisit == null ? null
				: getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inFacility.getFcyComplex(), inFacility, ediVesselVisit, inLine, inIsInbound);
		if (cv == null) {
			if (ediVesselVisit != null) {
				inEdiPostingContext.addWarning(InventoryPropertyKeys.VESSEL_VV_IS_NOT_FOUND, null, null);
			}
			cv = CarrierVisit.getGenericVesselVisit(inFacility.getFcyComplex());
		}
		return cv;
	}
}
