/*
 * Finds the Unit from the element's identity and applies its reefer child. A missing reefer child
 * raises a required-attribute violation, and the unit is left unchanged.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

public class SnxUnitReeferImporter extends AbstractSnxInventoryEntityImporter {

	public void parseElement(Element inRootElement) throws BizViolation {
		Unit unit = findUnitFromUnitIdentityElement(inRootElement);
		Element reeferElement = inRootElement.getChild("reefer", inRootElement.getNamespace());
		if (reeferElement == null) {
			throw requiredAttributeNotFound("reefer");
		}

		applyReeferElement(unit, reeferElement);
	}
}
