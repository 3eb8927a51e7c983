package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

public class SnxUnitReturnToStorageImporter  extends AbstractSnxInventoryEntityImporter {

	/**
	 * Returns the Unit identified by inRootElement to storage.
	 *
	 * @param inRootElement
	 * @throws BizViolation
	 */
	public void parseElement(Element inRootElement) throws BizViolation {

		// Only the unit identity is read. Any other child elements are ignored.
		Unit unit = findUnitFromUnitIdentityElement(inRootElement);

		unit.returnToStorageUnit();
	}

}
