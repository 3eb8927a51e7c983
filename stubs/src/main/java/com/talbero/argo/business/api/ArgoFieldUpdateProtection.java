package com.talbero.argo.business.api;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Stand-in for the host framework: the protection of a container's equipment type (bean "fieldUpdateProtection"): a
 * change of the type is refused unless both the old and the new type are known and of the same length and height.
 */
public class ArgoFieldUpdateProtection implements IArgoFieldUpdateProtection {

  public void checkForProtectedFieldUpdate(FieldChanges inFieldChanges, Container inContainer) throws BizViolation {
    FieldChange fc = inFieldChanges.getFieldChange(ArgoRefField.EQ_EQUIP_TYPE);
    if (fc == null) {
      return;
    }
    EquipType prior = (EquipType) fc.getPriorValue();
    EquipType next = (EquipType) fc.getNewValue();
    if (prior == null || next == null || prior.getEqtypNominalLength() != next.getEqtypNominalLength()
        || prior.getEqtypNominalHeight() != next.getEqtypNominalHeight()) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED"), null, inContainer.getEqIdFull());
    }
  }
}
