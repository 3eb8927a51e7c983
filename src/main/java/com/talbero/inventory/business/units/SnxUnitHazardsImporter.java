/*
 * Attaches hazards to a unit: the unit is found from its identity element, a hazards child is
 * required, and the extracted Hazards go on the unit's goods.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.imdg.Hazards;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxUnitHazardsImporter extends AbstractSnxInventoryEntityImporter {
    public void parseElement(Element inElement) throws BizViolation {
        Unit unit = findUnitFromUnitIdentityElement(inElement);
        Namespace ns = inElement.getNamespace();

        Element hazardsElement = inElement.getChild("hazards", ns);
        // A missing hazards child stops the import before the unit's goods are touched.
        if (hazardsElement == null) {
            throw requiredAttributeNotFound("hazards");
        }

        Hazards hazards = extractHazards(hazardsElement);
        unit.ensureGoods().attachHazards(hazards);
    }
}
