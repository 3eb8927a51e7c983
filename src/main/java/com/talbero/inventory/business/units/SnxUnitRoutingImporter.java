package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import org.jdom.Element;

/**
 * This subclass of Parse Element, extracts all the possible Routing Elements out in sequence.
 *
 */
public class SnxUnitRoutingImporter extends AbstractSnxInventoryEntityImporter {


	/**
	 * Iterate through the children of inRootElement, and process each element found.
	 *
	 * @param inRootElement
	 * @throws BizViolation
	 */
	public void parseElement(Element inRootElement) throws BizViolation {

		Unit unit = findUnitFromUnitIdentityElement(inRootElement);
		FieldChangeTracker tracker = unit.createFieldChangeTracker();
		EdiPostingContext postingContext = ContextHelper.getThreadEdiPostingContext();

		// The facility attribute defaults to the thread facility. Only when both are null is the
		// facility taken from the EDI posting context.
		Facility facility = (Facility) getOptionalAttributeValue(inRootElement, "facility", Facility.class, ContextHelper.getThreadFacility());

		if (facility == null)
		{
			facility = findFacilityForSnxMessage(postingContext);
		}

		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		// fcyId is used only in the violation message. The UFV lookup above has already run with a
		// possibly null facility.
		String fcyId = (facility != null ? facility.getFcyId() : "null");
		if (ufv == null) {
			throw BizViolation.create(InventoryPropertyKeys.ROUTING_NO_UFV,null, unit.getUnitId(), fcyId);
		}

		Element routingElement =  getOptionalChildElement(inRootElement, "routing");
		 if (routingElement == null) {
		    throw requiredAttributeNotFound("routing");
		 }
		 CarriersBean carriers = extractCarriers(routingElement, facility);

		 // Declared carriers change only when given. Absent ones keep their current values.
		 if (carriers.getCvDeclaredIb() != null) {
		 	unit.setUnitDeclaredIbCv(carriers.getCvDeclaredIb());
		 }
		 if (carriers.getCvDeclaredOb() != null) {
		 	unit.getUnitRouting().setRtgDeclaredCv(carriers.getCvDeclaredOb());
		 }

		 if (carriers.getCvActualIb() != null || carriers.getCvActualOb() != null) {
			// If any carrier given for actuals, the Unit must not be beyond the yard state yet.
		 	if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S40_YARD)) {
                throw BizViolation.create(InventoryPropertyKeys.ROUTING_TOO_LATE, null, unit.getUnitId(), facility.getFcyId(), ufv.getUfvTransitState());
            }
			// Actual carriers are applied only after the S40_YARD check above, so a late update
			// throws without setting either one.
			if (carriers.getCvActualIb() != null) {
				ufv.setUfvActualIbCv(carriers.getCvActualIb());
			}
			if (carriers.getCvActualOb() != null) {
				ufv.updateObCv(carriers.getCvActualOb());
			}
		 }

		 // The routing element is applied after the carrier updates. The OB check below then sees
		 // both.
		 applyRoutingElement(routingElement, unit);

		// Never allow Unit declared OB CV to be different from UFV actual OB CV.
		 UnitUtils.validateUfvObCv(ufv.getUfvUnit());

		 Element etcElement = getOptionalChildElement(inRootElement, "unit-etc");
		 if (etcElement != null) {
			 applyEtcElement(unit, etcElement);
		 }

		 Element unitFlexElement = getOptionalChildElement(inRootElement, "unit-flex");
		if (unitFlexElement != null) {
			applyUnitFlexElement(unit, unitFlexElement);
		}

		 Element ufvFlexElement = getOptionalChildElement(inRootElement, "ufv-flex");
		if (ufvFlexElement != null) {
			applyUfvFlexElement(ufv, ufvFlexElement);
		}

		// Posting All the Property Changes to the Unit and UFV.
		FieldChanges fcs = tracker.getChanges(unit);

		// The event is posted as UNIT_REROUTE even when only etc or flex values changed.
		postEvent(unit, inRootElement, fcs, EventEnum.UNIT_REROUTE);
	}
}
