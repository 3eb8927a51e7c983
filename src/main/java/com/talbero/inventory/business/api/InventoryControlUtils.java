package com.talbero.inventory.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.CheUnitHandlingTypeEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of equipment control: position slots on a carriage (its type's slot labels, e.g. "a,b,c,d,e", index 0
 * being the leftmost slot), CHE weight limits and the N4-to-complete flag of work instructions.
 */
public class InventoryControlUtils {

  private static final Logger LOGGER = Logger.getLogger(InventoryControlUtils.class);

  private InventoryControlUtils() {
  }

  /**
   * The slot labels of the carriage that the lane names (its CHE's attached chassis), each with its index; empty
   * when the lane names no such carriage.
   */
  public static Map<String, Integer> getAllowedPositionSlots(String inLane) {
    Map<String, Integer> slots = new LinkedHashMap<String, Integer>();
    Che che = Che.findCheByShortName(inLane, ContextHelper.getThreadYard());
    EquipType type = che == null ? null : getEquipmentTypeOfAttachedCarriage(che);
    String[] labels = getSlotLabels(type);
    for (int i = 0; i < labels.length; i++) {
      slots.put(labels[i], i);
    }
    return slots;
  }

  /**
   * The type of the chassis attached to the CHE, or null when it carries none that inventory knows.
   */
  @Nullable
  public static EquipType getEquipmentTypeOfAttachedCarriage(Che inChe) {
    String chsId = inChe.getCheAttachedChassisId();
    Equipment chs = chsId == null ? null : Equipment.findEquipment(chsId);
    return chs == null ? null : chs.getEqEquipType();
  }

  /**
   * The index, as a string, of the slot on the chassis of the given id; null when the slot is not one of its type's
   * labels nor a number within them.
   */
  @Nullable
  public static String getPositionIndexFromSlotString(String inSlot, String inChassisId) {
    Equipment chs = Equipment.findEquipment(inChassisId);
    Integer index = chs == null ? null : getPositionIndexFromSlotString(inSlot, chs.getEqEquipType());
    return index == null ? null : index.toString();
  }

  /**
   * The index of the slot among the carriage type's slot labels (ignoring case); a slot given as a number is taken
   * as the index itself. Null when neither applies.
   */
  @Nullable
  public static Integer getPositionIndexFromSlotString(String inSlot, @Nullable EquipType inCarriageType) {
    if (inSlot == null) {
      return null;
    }
    String[] labels = getSlotLabels(inCarriageType);
    for (int i = 0; i < labels.length; i++) {
      if (labels[i].equalsIgnoreCase(inSlot.trim())) {
        return i;
      }
    }
    try {
      int index = Integer.parseInt(inSlot.trim());
      return index >= 0 && (labels.length == 0 || index < labels.length) ? index : null;
    } catch (NumberFormatException e) {
      LOGGER.debug("slot " + inSlot + " is not a slot of carriage type " + inCarriageType);
      return null;
    }
  }

  /**
   * The slot label at the index among the carriage type's slot labels; the index itself when the type has no labels.
   */
  @Nullable
  public static String getPositionSlotStringFromPositionIndex(Integer inIndex, @Nullable EquipType inCarriageType) {
    if (inIndex == null) {
      return null;
    }
    String[] labels = getSlotLabels(inCarriageType);
    if (labels.length == 0) {
      return inIndex.toString();
    }
    return inIndex >= 0 && inIndex < labels.length ? labels[inIndex] : null;
  }

  /**
   * The weight in kg that a CHE of the kind may handle in the given way, lift mode and length, as the CHE_WEIGHT_LIMITS
   * setting gives it; null when the setting has no limit for them.
   */
  @Nullable
  public static Double getWeightLimitForCheKind(CheKindEnum inCheKind, CheUnitHandlingTypeEnum inHandlingType,
                                                LiftModeEnum inLiftMode, EquipNominalLengthEnum inNominalLength) {
    String limits = InventoryConfig.CHE_WEIGHT_LIMITS.getSetting(ContextHelper.getThreadUserContext());
    String key = keyOf(inCheKind) + "/" + keyOf(inHandlingType) + "/" + keyOf(inLiftMode) + "/" + keyOf(inNominalLength) + "=";
    for (String limit : limits == null ? new String[0] : limits.split(",")) {
      if (limit.trim().startsWith(key)) {
        return Double.valueOf(limit.trim().substring(key.length()).trim());
      }
    }
    return null;
  }

  private static String keyOf(@Nullable AtomizedEnum inEnum) {
    return inEnum == null ? null : inEnum.getKey();
  }

  /**
   * Whether the gross weight of the unit, with its twin if given, is within the limit of the CHE kind for that
   * handling and the unit's nominal length (20' without primary equipment). Unknown weights count as nothing; no
   * limit means within limit.
   */
  public static boolean isWeightWithinLimitForHandling(CheKindEnum inCheKind, CheUnitHandlingTypeEnum inHandlingType,
                                                       UnitFacilityVisit inUfv, @Nullable UnitFacilityVisit inTwinUfv) {
    LiftModeEnum liftMode = inTwinUfv == null ? LiftModeEnum.SINGLE : LiftModeEnum.TWIN;
    Equipment eq = inUfv.getUfvUnit().getPrimaryEq();
    EquipNominalLengthEnum length = eq == null ? EquipNominalLengthEnum.NOM20 : eq.getEqEquipType().getEqtypNominalLength();
    Double limit = getWeightLimitForCheKind(inCheKind, inHandlingType, liftMode, length);
    if (limit == null) {
      return true;
    }
    double weight = weightOf(inUfv) + (inTwinUfv == null ? 0 : weightOf(inTwinUfv));
    return weight <= limit;
  }

  /**
   * Marks the work instructions as moves that N4 completes, when N4_TO_COMPLETE_MOVES is on.
   */
  public static void performN4ToCompleteFlagSet(List<WorkInstruction> inWis) {
    if (!InventoryConfig.N4_TO_COMPLETE_MOVES.isOn(ContextHelper.getThreadUserContext())) {
      return;
    }
    for (WorkInstruction wi : inWis) {
      wi.updateWiIsN4ToCompleteMove(true);
    }
  }

  private static double weightOf(UnitFacilityVisit inUfv) {
    Double weight = inUfv.getUfvUnit().getUnitGoodsAndCtrWtKg();
    return weight == null ? 0 : weight;
  }

  private static String[] getSlotLabels(@Nullable EquipType inType) {
    String labels = inType == null ? null : inType.getEqtypSlotLabels();
    if (labels == null || labels.trim().length() == 0) {
      return new String[0];
    }
    String[] parts = labels.split(",");
    for (int i = 0; i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }
}
