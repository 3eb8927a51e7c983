package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;

import org.apache.log4j.Logger;

/**
 * <p>
 * This is the real Unit protection class.  It implements the InventoryFieldUpdateProtection.IInventoryProtectedEntity interface to give specific zone protection.
 * <p>
 * At the moment it only applies to protected zones.
 */
class UnitProtected implements InventoryFieldUpdateProtection.IInventoryProtectedEntity {


  /**
   * Looks up the active unit for the container in the thread complex. When none is found, both
   * fields stay null and notValidScopeThenSkip reports true.
   */
  UnitProtected(Container inCtr) {

    UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");

    _unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), inCtr);
    if (_unit != null) {
      _ufv = _unit.getUnitActiveUfvNowActive();
    }
  }

  /**
   * inUnit must not be null because it is dereferenced at once. The visit may still be null, and
   * notValidScopeThenSkip checks for that.
   */
  UnitProtected(Unit inUnit) {
    _unit = inUnit;
    _ufv = _unit.getUnitActiveUfvNowActive();
  }


  @Override
  public boolean notValidScopeThenSkip() {
    boolean skipCheck = true;

    // Changes from XPS or automation always skip the check, whatever state the unit is in.
    boolean isFromXps = DataSourceEnum.XPS.equals(ContextHelper.getThreadDataSource());
    if (isFromXps) {
      return skipCheck;
    }

    //Always skip the check if coming from automation
    boolean isFromAutomation = DataSourceEnum.AUTOMATION.equals(ContextHelper.getThreadDataSource());
    if (isFromAutomation) {
      return skipCheck;
    }

    // Otherwise the check is skipped only when the unit or the visit is missing. The other methods
    // rely on both being set once this returns false.
    return (_unit == null || _ufv == null);
  }

  /**
   * Check if the unit is in protected zone.
   *
   * @return true if the unit is in a protected zone
   */
  @Override
  public boolean isProtectedZone() {
    // Precondition: notValidScopeThenSkip returned false, so _ufv is not null.
    return _ufv.getUfvLastKnownPosition().isProtectedYardPosition();
  }

  /**
   * Can this unit update this field?  There are certain cases where updates are permitted.
   *
   * @param inProtectedFieldChange [in] The blocked field tried to change
   * @return true if the update can go through
   */
  @Override
  public boolean canUpdate(FieldChange inProtectedFieldChange) {
    MetafieldId protectedField = inProtectedFieldChange.getMetafieldId();
    // An equipment type change passes in any zone when size, type and height match. If either
    // value is not an EquipType, the change is logged and refused.
    if (ArgoRefField.EQ_EQUIP_TYPE.equals(protectedField)) {
      // The equipment type can be changed if size, type and height have NOT changed.  This is allowed even in protected zones.
      Object newValue = inProtectedFieldChange.getNewValue();
      Object priorValue = inProtectedFieldChange.getPriorValue();
      if (!(newValue instanceof EquipType)) {
        LOGGER.error("New value " + newValue + ", is not an EquipType");
        return false;
      }
      if (!(priorValue instanceof EquipType)) {
        LOGGER.error("Prior value " + priorValue + ", is not an EquipType");
        return false;
      }

      EquipType newEqType = (EquipType) newValue;
      EquipType priorEqType = (EquipType) priorValue;
      return newEqType.isEqualSizeTypeHeight(priorEqType);

    } else if (ArgoRefField.EQ_LENGTH_MM.equals(protectedField) || ArgoRefField.EQ_HEIGHT_MM.equals(protectedField) ||
               ArgoRefField.EQ_WIDTH_MM.equals(protectedField)) {

      // The dimension fields are only updated together with EQ_EQUIP_TYPE, which adds all three of them
      // in addOrRemoveFieldChangesBeforeValidation.

      Object priorValue = inProtectedFieldChange.getPriorValue();
      // Dimensions are never zone-checked. For example, 12192 to 12192 passes, while 12192 to 6096
      // is refused even outside a protected zone.
      Object newValue = inProtectedFieldChange.getNewValue();



      // The dimension may only pass when it is unchanged.
      return priorValue == null ? newValue == null : priorValue.equals(newValue);


    }
    // Any other field is refused only inside a protected zone.
    return !isProtectedZone();
  }

  /**
   * Modify the field changes to some simpler action if applicable.
   *
   * @param inOutFieldChanges [in/out] The field changes to be modified to a simpler action if applicable
   */
  @Override
  public void addOrRemoveFieldChangesBeforeValidation(FieldChanges inOutFieldChanges) {

    // Adds length, height and width changes derived from the prior and new types, so canUpdate
    // checks each dimension too. Nothing is added unless both values are EquipTypes.
    if (inOutFieldChanges.hasFieldChange(ArgoRefField.EQ_EQUIP_TYPE)) {

      Object priorValue = inOutFieldChanges.getFieldChange(ArgoRefField.EQ_EQUIP_TYPE).getPriorValue();
      Object newValue = inOutFieldChanges.getFieldChange(ArgoRefField.EQ_EQUIP_TYPE).getNewValue();
      if (priorValue instanceof EquipType && newValue instanceof EquipType) {
        EquipType priorEqType = (EquipType) priorValue;
        EquipType newEqType = (EquipType) newValue;
        inOutFieldChanges.setFieldChange(ArgoRefField.EQ_LENGTH_MM, priorEqType.getEqtypLengthMm(), newEqType.getEqtypLengthMm());
        inOutFieldChanges.setFieldChange(ArgoRefField.EQ_HEIGHT_MM, priorEqType.getEqtypHeightMm(), newEqType.getEqtypHeightMm());
        inOutFieldChanges.setFieldChange(ArgoRefField.EQ_WIDTH_MM, priorEqType.getEqtypWidthMm(), newEqType.getEqtypWidthMm());
      }
    }
  }

  /**
   * Answer the manufactured BizViolation message that describes the field that cannot be changed.
   *
   * @param inPriorBv
   * @param inProtectedField
   * @return The bizvioaltion with added info on the UFV position.
   */
  @Override
  public BizViolation manufactureBizViolation(BizViolation inPriorBv, final MetafieldId inProtectedField) {
    // Needs both _unit and _ufv. The message carries the prior violation, the field, the unit id
    // and the last known position.
    return BizViolation.create(InventoryPropertyKeys.UNIT_PROTECTED_FIELD_UPDATE_NOT_ALLOWED, inPriorBv, inProtectedField, _unit.getUnitId(), _ufv.getUfvLastKnownPosition());
  }


  private Unit _unit;
  private UnitFacilityVisit _ufv;
  private static final Logger LOGGER = Logger.getLogger(UnitProtected.class);
}
