/*
 * Applies the required seals child to the Unit named by the element's identity and posts a
 * UNIT_SEAL event with the resulting field changes.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

public class SnxUnitSealsImporter extends AbstractSnxInventoryEntityImporter {
  public void parseElement(Element inRootElement) throws BizViolation {
    Unit unit = findUnitFromUnitIdentityElement(inRootElement);
    // The tracker is taken before the seals are applied, so the changes read at the end reflect
    // what applySealsElement altered on the unit.
    FieldChangeTracker tracker = unit.createFieldChangeTracker();

    Element sealsElement =  getRequiredChildElement(inRootElement, "seals");

    applySealsElement(unit, sealsElement);

    FieldChanges fcs = tracker.getChanges(unit);
    postEvent(unit, inRootElement, fcs, EventEnum.UNIT_SEAL);
  }
}
