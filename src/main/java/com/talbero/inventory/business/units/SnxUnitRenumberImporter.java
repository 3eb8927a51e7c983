package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;

import org.jdom.Element;

public class SnxUnitRenumberImporter  extends AbstractSnxInventoryEntityImporter {

	/**
	 * Renumbers the equipment given by the renumber element's bad-id, which must be
	 * attached to the Unit, to its corrected-id.
	 *
	 * @param inRootElement
	 * @throws BizViolation
	 */
	public void parseElement(Element inRootElement) throws BizViolation {

		Unit unit = findUnitFromUnitIdentityElement(inRootElement);

		Element renumberElement =  inRootElement.getChild("renumber", inRootElement.getNamespace());
		if (renumberElement == null) {
			throw requiredAttributeNotFound("renumber");
		}

		String badId = getRequiredAttributeStringValue(renumberElement, BAD_ID);

        // bad-id must name existing equipment that is currently attached to this Unit. Either
        // failure throws before corrected-id is read.
        Equipment eq = Equipment.findEquipment(badId);
		if (eq == null) {
			throw genericViolation("No Equipment with id <" + badId + "> exists in the system");
		}

		// Has to really be on this Unit.
		UnitEquipment ue = unit.getCurrentlyAttachedUe(eq);
		if (ue == null) {
			throw genericViolation("No Equipment with id <" + badId + "> is attached to Unit " + unit.getUnitId());
		}


		// A missing corrected-id is therefore reported only once bad-id has passed both checks.
		String newId = getRequiredAttributeStringValue(renumberElement, CORRECTED_ID);

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		um.renumberUnitEquipment(ue, newId);
	}

	private static final String BAD_ID = "bad-id";
	private static final String CORRECTED_ID = "corrected-id";
}
