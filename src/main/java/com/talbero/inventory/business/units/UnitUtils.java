package com.talbero.inventory.business.units;

import com.talbero.argo.EdiAttachedEquipment;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.Date;

/**
 * Static helpers about units: equipment ids as searched, weights, attached equipment and carriers.
 */
public class UnitUtils {

  /** EDI attached equipment classes that name an accessory. */
  private static final String[] ACCESSORY_CLASSES = {"GENSET", "CLIPON"};

  /** How far the gross weight of an empty unit may be from its tare weight. */
  private static final double MTY_TARE_TOLERANCE = 0.1;

  private UnitUtils() {
  }

  /**
   * The full equipment id (owner prefix and number) the input names, upper case, or null when the input is
   * not a full equipment id.
   *
   * @param inEqId the id as entered
   * @param inCheckDigitOptional whether the id may come without its check digit
   */
  public static String getEquipmentFullId(String inEqId, boolean inCheckDigitOptional) {
    if (inEqId == null) {
      return null;
    }
    String id = inEqId.trim().toUpperCase();
    String pattern = inCheckDigitOptional ? "[A-Z]{4}[0-9]{6,7}" : "[A-Z]{4}[0-9]{7}";
    return id.matches(pattern) ? id : null;
  }

  /**
   * The search pattern for the number part of an equipment id: a number with its check digit (7 digits)
   * as is, a number without it (6 digits) followed by a wildcard, anything else wrapped in wildcards.
   */
  public static String getEquipmentIdNbrOnly(String inEqId) {
    if (inEqId.matches("[0-9]{7}")) {
      return inEqId;
    }
    if (inEqId.matches("[0-9]{6}")) {
      return inEqId + '%';
    }
    return '%' + inEqId + '%';
  }

  /** The number of containers in a bundle: the primary one and the containers attached to it. */
  public static int countPayloadsInPrimaryUnit(EdiAttachedEquipment[] inAttachedEquipment) {
    int count = 1;
    for (EdiAttachedEquipment attached : inAttachedEquipment) {
      if (resolveEqClass(attached.getAttachedEquipmentClass()) == EquipClassEnum.CONTAINER) {
        count++;
      }
    }
    return count;
  }

  /** The equipment class an EDI attached equipment class names; the accessory kinds are accessories. */
  public static EquipClassEnum resolveEqClass(String inEdiEqClass) {
    if (inEdiEqClass == null) {
      return null;
    }
    String eqClass = inEdiEqClass.trim().toUpperCase();
    for (String accessory : ACCESSORY_CLASSES) {
      if (accessory.equals(eqClass)) {
        return EquipClassEnum.ACCESSORY;
      }
    }
    return EquipClassEnum.getEnum(eqClass);
  }

  /** When the unit was last disconnected from power, or null if it never was. */
  public static Date getLastReeferDisconnectTime(Unit inUnit) {
    EventManager em = (EventManager) Roastery.getBean("eventManager");
    Event event = em.getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_POWER_DISCONNECT), inUnit);
    return event == null ? null : event.getEventTime();
  }

  /** The unit the current user sees the field in, or null if the field is not measured. */
  public static MeasurementUnit getMeasuredUnit(MetafieldId inField) {
    return com.talbero.framework.util.unit.UnitUtils.getMeasuredUnit(inField);
  }

  /** The new value of a field the changes must hold. */
  public static Object getRequiredField(MetafieldId inField, FieldChanges inChanges) throws BizViolation {
    FieldChange fc = inChanges == null ? null : inChanges.getFieldChange(inField);
    if (fc == null || fc.getNewValue() == null) {
      throw BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, inField);
    }
    return fc.getNewValue();
  }

  /** The value rounded to the nearest whole number. */
  public static Long roundOfToValueLong(Double inValue) {
    return inValue == null ? null : Long.valueOf(Math.round(inValue.doubleValue()));
  }

  /** The carrier the unit's routing declares to leave on must be the one its visit is to leave on. */
  public static void validateUfvObCv(Unit inUnit) throws BizViolation {
    UnitFacilityVisit ufv = inUnit.getUnitActiveUfvNowActive();
    CarrierVisit declaredCv = inUnit.getUnitRouting() == null ? null : inUnit.getUnitRouting().getRtgDeclaredCv();
    CarrierVisit actualCv = ufv == null ? null : ufv.getUfvActualObCv();
    if (declaredCv != null && actualCv != null && !declaredCv.equals(actualCv)) {
      throw BizViolation.create(InventoryPropertyKeys.ERROR_INCORRECT_OB_CARRIER, null, inUnit.getUnitId(), declaredCv.getCvId(),
          actualCv.getCvId());
    }
  }

  public static void validateUnitGrossWeight(Unit inUnit, Double inWtKg) throws BizViolation {
    validateUnitGrossWeight(inUnit, inWtKg, true);
  }

  /**
   * A gross weight of an empty unit must be its tare weight, give or take a tenth; one of a unit with
   * cargo must be above the tare weight. Updates not made by a human user only refuse a gross weight of a
   * unit with cargo below the tare weight.
   */
  public static void validateUnitGrossWeight(Unit inUnit, Double inWtKg, boolean inIsHumanUser) throws BizViolation {
    Equipment eq = inUnit.getUnitEquipment();
    Double tareKg = eq == null ? null : eq.getEqTareWeightKg();
    if (tareKg == null && eq != null && eq.getEqEquipType() != null) {
      tareKg = eq.getEqEquipType().getEqtypTareWeightKg();
    }
    if (inWtKg == null || tareKg == null) {
      return;
    }
    if (FreightKindEnum.MTY.equals(inUnit.getUnitFreightKind())) {
      if (inWtKg > tareKg * (1 + MTY_TARE_TOLERANCE) || inWtKg < tareKg * (1 - MTY_TARE_TOLERANCE)) {
        throw BizViolation.create(InventoryPropertyKeys.UNITS__CTR_MTY_GROSSWT_MUST_EQUAL_TAREWT, null, inWtKg, tareKg);
      }
    } else if (inWtKg < tareKg || inIsHumanUser && inWtKg.doubleValue() == tareKg.doubleValue()) {
      throw BizViolation.create(InventoryPropertyKeys.UNITS__GROSSWT_CANT_BE_LESS_OR_EQUAL_TO_TAREWT, null, inWtKg, tareKg);
    }
  }

  public static void validateUnitVgmWeight(Unit inUnit, Double inWtKg) throws BizViolation {
    validateUnitVgmWeight(inUnit, inWtKg, true);
  }

  /** The verified gross mass is checked against the tare weight like the gross weight. */
  public static void validateUnitVgmWeight(Unit inUnit, Double inWtKg, boolean inIsHumanUser) throws BizViolation {
    validateUnitGrossWeight(inUnit, inWtKg, inIsHumanUser);
  }

  /**
   * Checks a gross or verified gross weight posted by EDI as the EDI weight setting says: WARN posts a
   * refused weight as a warning, NONE does not check, any other value refuses it.
   */
  public static void validateGrossOrVgmWeight(EdiPostingContext inEdiPostingContext, String inConfigValue, Unit inUnit, Double inWtKg)
      throws BizViolation {
    if ("NONE".equalsIgnoreCase(inConfigValue)) {
      return;
    }
    try {
      validateUnitGrossWeight(inUnit, inWtKg, false);
    } catch (BizViolation bv) {
      if (!"WARN".equalsIgnoreCase(inConfigValue)) {
        throw bv;
      }
      inEdiPostingContext.addViolationAsWarning(bv);
    }
  }
}
