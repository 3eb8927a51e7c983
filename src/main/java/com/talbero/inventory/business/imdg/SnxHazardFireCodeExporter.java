/*
 * Writes hazard fire code records as hazard-fire-code XML elements. createScalarQuery picks the
 * five fields read for each record, and createOneEntityElement turns each record into one element
 * named with the shared constants.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.inventory.InventoryField;

import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxHazardFireCodeExporter extends AbstractSnxXmlExporter implements SnxHazardFireCodeBase {

	protected SnxHazardFireCodeExporter() {
		// The no-argument form passes null translations and a null namespace to the base exporter.
		super(null, null);
	}

	protected SnxHazardFireCodeExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);
	}

	@Override
	protected DomainQuery createScalarQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery(HazardFireCode.class.getSimpleName())
				.addDqField(InventoryField.FIRECODE_IMDG_CLASS)
				.addDqField(InventoryField.FIRECODE_UN_NBR)
				.addDqField(InventoryField.FIRECODE_FIRE_CODE)
				.addDqField(InventoryField.FIRECODE_FIRE_CODE_CLASS)
				.addDqField(InventoryField.FIRECODE_DESCRIPTION)
		;
		return dq;
	}

	@Override
	protected Element createOneEntityElement() {
		Element hazfcdElement = createElement(E_HAZARD_FIRE_CODE);
		setAttributeFromField(hazfcdElement, A_IMDG_CLASS, InventoryField.FIRECODE_IMDG_CLASS);
		setAttributeFromField(hazfcdElement, A_UN_NUMBER, InventoryField.FIRECODE_UN_NBR);
		setAttributeFromField(hazfcdElement, A_FIRE_CODE, InventoryField.FIRECODE_FIRE_CODE);
		setAttributeFromField(hazfcdElement, A_FIRE_CODE_CLASS, InventoryField.FIRECODE_FIRE_CODE_CLASS);
		// Description is the only attribute set through the optional call; the other four go
		// through setAttributeFromField.
		setOptionalAttributeFromField(hazfcdElement, A_DESCRIPTION, InventoryField.FIRECODE_DESCRIPTION);

		return hazfcdElement;
	}
}
