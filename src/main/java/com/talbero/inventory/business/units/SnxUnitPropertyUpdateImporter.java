package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

/**
 * This subclass of parse Element, extracts all the possible
 * property Elements out in sequence.
 *
 */
public class SnxUnitPropertyUpdateImporter extends AbstractSnxInventoryEntityImporter {

	/**
	 * Iterate through the children of inRootElement, and delegate
	 * to the appropriate sub-element parsing method depending on the name of the
	 * child element.  Element ordering within inRootElement is not constrained.
	 *
	 * @param inRootElement
	 * @throws BizViolation
	 */
	public void parseElement(Element inRootElement) throws BizViolation {

		Unit unit = findUnitFromUnitIdentityElement(inRootElement);
		// The tracker is taken before any change so the event posted at the end carries every
		// field changed below.
		FieldChangeTracker tracker = unit.createFieldChangeTracker();

		// If the incoming Unit element has unit elements, process them and update the Unit.

	    Element element = getOptionalChildElement(inRootElement, "unit-etc");
		if (element != null) {
			applyEtcElement(unit, element);
		}

	    element = getOptionalChildElement(inRootElement, "reefer");
		// A reefer element without attributes is skipped, so an empty reefer tag leaves the
		// current settings untouched.
		if (element != null && !element.getAttributes().isEmpty()) {
            applyReeferElement(unit, element);
		}

	    element = getOptionalChildElement(inRootElement, "handling");
		if (element != null) {
			applyHandlingElement(unit, element);
		}

	    element = getOptionalChildElement(inRootElement, "special-stows");
		if (element != null) {
			parseSpecialStowsElement(unit, element);
		}

	    element = getOptionalChildElement(inRootElement, "contents");
		if (element != null) {
			applyContentsElement(unit,  element);
		}

	    element = getOptionalChildElement(inRootElement, "unit-flex");
		if (element != null) {
			applyUnitFlexElement(unit, element);
		}

		element = getOptionalChildElement(inRootElement, "ufv-flex");
		if (element != null) {
			Set ufvSet = unit.getUnitUfvSet();
			Iterator ufvIterator = ufvSet.iterator();
		   while(ufvIterator.hasNext())
		   {
			   UnitFacilityVisit ufv = (UnitFacilityVisit)ufvIterator.next();
			   // UFV flex values go only to visits whose transit state is before S50_ECOUT. Later
			   // visits keep their values.
			   if (ufv.isTransitStatePriorTo(com.talbero.inventory.business.atoms.UfvTransitStateEnum.S50_ECOUT) )
			   {
				   applyUfvFlexElement(ufv, element);
			   }
		   }
		}

	    element = getOptionalChildElement(inRootElement, "routing");
		if (element != null) {
			applyRoutingElement(element, unit);
		}

		// If the incoming Unit element has dynamic flex fields, process them and update the Unit.
		parseCustomDynamicFlexFields(unit, inRootElement);

		FieldChanges fcs = tracker.getChanges(unit);
		// The event is posted unconditionally, even when no tracked field changed.
		postEvent(unit, inRootElement, fcs, EventEnum.UNIT_PROPERTY_UPDATE);
	}
}
