package com.talbero.inventory.business.units;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.business.rules.EventType;

import java.util.Date;

/**
 * Posts a road activity: a unit received by truck into the yard (gate-in), or delivered from the yard out of the facility
 * by truck (gate-out).
 */
public class RoadActivityPosterPea extends ActivityPosterPea {

	/**
	 * Receives the unit the activity names into its yard slot, advising it on the generic truck visit first when it is
	 * not known, recording the activity's event at its time; or delivers the unit found in this facility's yard, and the units
	 * of its combo, onto the truck and out of the facility at the activity's time.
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
		inEdiPostingContext.throwIfAnyViolations();
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

		UnitFacilityVisit ufv;
		if (EventEnum.UNIT_RECEIVE.getKey().equals(eventTypeId)) {
			UnitCategoryEnum category = validateEdiCategory(inEdiPostingContext, ediContainer);
			FreightKindEnum freightKind = validateEdiFreightKind(inEdiPostingContext, ediContainer);
			EquipType eqType = validateEqType(inEdiPostingContext, ediContainer);
			ScopedBizUnit line = validateEdiLineOperator(inEdiPostingContext, ediContainer);
			CarrierVisit obCv = validateEdiOtherVisit(inEdiPostingContext, line, inEdiActivity.getEdiOutboundVisit());
			inEdiPostingContext.throwIfAnyViolations();
			ufv = findOrCreatePreadvisedUnit(inEdiPostingContext, facility, container.getEqIdFull(), container, eqType, category,
					freightKind, line, truckVisit, obCv, ediContainer.getContainerRemark());
			inEdiPostingContext.throwIfAnyViolations();
			Unit unit = ufv.getUfvUnit();
			validateNotInYard(inEdiPostingContext, unit);
			inEdiPostingContext.throwIfAnyViolations();
			postRouting(inEdiPostingContext, ufv, ediContainer, obCv);
			// The preadvised visit is the one received, with the units of its combo not yet in;
			// placeUnitInYard would advise the unit to the facility once more.
			unit.receiveIntoFacility(facility, LocPosition.createYardPosition(facility.getActiveYard(), getYardSlot(ediContainer),
					null, unit.getBasicLength(), false), activityDate);
			unit.recordUnitEvent(EventType.findEventType(eventTypeId), null, null, activityDate);
		} else {
			Unit activeUnit = findActiveUnitInYard(inEdiPostingContext, facility, container, ediContainer);
			inEdiPostingContext.throwIfAnyViolations();
			ufv = activeUnit.getUfvForFacilityLiveOnly(facility);
			postRouting(inEdiPostingContext, ufv, ediContainer, truckVisit);
			// The move onto the truck takes the combo along, each unit recording its role's deliver event; then each leaves by gate.
			ufv.move(LocPosition.createTruckPosition(truckVisit, null, null),
					MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_DELIVER), activityDate));
			ufv.deliverOutOfFacility(activityDate);
			for (Unit related : activeUnit.getRelatedUnits()) {
				if (related.getUnitActiveUfv() != null) {
					related.getUnitActiveUfv().deliverOutOfFacility(activityDate);
				}
			}
		}

		Unit unit = ufv.getUfvUnit();
		finalizePosting(inEdiPostingContext, unit);
		return unit;
	}
}
