/*
 * Finds the Unit given by the element's unit identity and applies its oog child. A missing oog
 * child raises a required-attribute violation before the unit is changed.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

public class SnxUnitOogImporter extends AbstractSnxInventoryEntityImporter {

	public void parseElement(Element inElement) throws BizViolation {
		Unit unit = findUnitFromUnitIdentityElement(inElement);
		Element oogElement = inElement.getChild("oog", inElement.getNamespace());
		if (oogElement == null) {
			throw requiredAttributeNotFound("oog");
		}

		applyOogElement(unit, oogElement);
	}
}
