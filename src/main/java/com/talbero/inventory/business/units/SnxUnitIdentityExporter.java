/*
 * Exports each unit as a unit-identity element carrying its id and a type. The type comes from
 * whether the unit has equipment.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.WSUnitIdentificationTypeEnum;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxUnitIdentityExporter extends AbstractSnxXmlExporter {

	/**
	 * Passes null translations and namespace to the base exporter.
	 */
	protected SnxUnitIdentityExporter() {
		super(null, null);
	}

	protected SnxUnitIdentityExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);
	}

	@Override
	protected DomainQuery createScalarQuery() {
        // The full left outer join keeps units without equipment as rows, so they still get an
        // element.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqField(InventoryField.UNIT_ID)
                .addDqField(InventoryField.UNIT_EQUIPMENT).setFullLeftOuterJoin(true);

		return dq;
	}

	@Override
	protected Element createOneEntityElement() {
		Element identityElement = createElement("unit-identity");
		setAttributeFromField(identityElement, "id", InventoryField.UNIT_ID);

		Serializable primaryUEGkey = (Serializable) getProperty(InventoryField.UNIT_EQUIPMENT);
		// No equipment gkey marks the unit as Breakbulk; any equipment gkey marks it as
		// Containerized.
		if (primaryUEGkey == null) {
			setAttribute(identityElement, "type", WSUnitIdentificationTypeEnum.Breakbulk.getKey());
		} else {
			setAttribute(identityElement, "type", WSUnitIdentificationTypeEnum.Containerized.getKey());
		}

		return identityElement;
	}
}
