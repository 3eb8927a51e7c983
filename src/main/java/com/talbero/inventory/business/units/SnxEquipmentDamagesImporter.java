/*
 * Imports one equipment-damages XML element onto the unit record of the equipment it names. It
 * reads the eqid from the equipment-identity child and resolves it to an Equipment. It then uses
 * the unitFinder bean to get the unit that equipment is attached to in the thread's complex, and
 * passes the damages child to the unit-equipment currently attached there. A missing identity
 * element or unknown equipment raises a BizViolation. Equipment with no attached unit is skipped
 * without error.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.DamageSparcsCodeManager;
import com.talbero.inventory.business.api.UnitFinder;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Parse and import one individual EquipmentDamages element, e.g.
 *
 * <equipment-damages>
 * <equipment-identity eqid="BMOU2104034" class="CONT" role="PRIMARY"/>
 * <damages>
 * <damage type="HOLE" component="" severity=""></damage>
 * </damages>
 * </equipment-damages>
 */

public class SnxEquipmentDamagesImporter extends AbstractSnxInventoryEntityImporter {
	 /**
	  * The element's own namespace is reused for every child lookup, so children must share the
	  * root's namespace to be found.
	  */
	 public void parseElement(final Element inElement) throws BizViolation {
        Namespace ns = inElement.getNamespace();
		Element eqIdentityElement = inElement.getChild("equipment-identity", ns);
        if (eqIdentityElement == null) {
            throw requiredAttributeNotFound("equipment-identity");
        }
		recordIdentifier(eqIdentityElement, "eqid");
		// The unqualified eqid attribute is tried first, and the namespace-qualified one only when
		// that is absent.
		String equipmentFullId = eqIdentityElement.getAttributeValue("eqid");
		if (equipmentFullId == null) {
			equipmentFullId = eqIdentityElement.getAttributeValue("eqid", ns);
		}
		Equipment equipment = Equipment.findEquipment(equipmentFullId);

		if (equipment == null) {
			throw BizViolation.create(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, null, equipmentFullId);

		}
		   // The finder comes from the Roastery bean registry by name rather than by injection.
		   UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		   Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), equipment);

        // Damages are only applied when the equipment is currently attached to a unit.
        if (unit != null) {
            UnitEquipment ue = unit.getCurrentlyAttachedUe(equipment);
            if (ue != null) {
                Element damagesElement = inElement.getChild("damages", ns);
                applyDamagesElement(ue, damagesElement);
                // Runs after applyDamagesElement so the recomputed codes reflect the damages just
                // applied.
                DamageSparcsCodeManager.setSparcsDamageCodesFor(ue);
            }
        }
	}

}
