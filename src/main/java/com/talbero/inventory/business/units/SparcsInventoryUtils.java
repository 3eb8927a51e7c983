/*
 * Converts between the values XPS (SPARCS) exchanges and inventory enums through static methods on
 * a class that cannot be instantiated. Location qualifiers, move kinds and the one-letter states
 * are matched by explicit comparisons. Move stages, door directions and twist lock types are read
 * from arrays whose position is the XPS number, through byIndex in one direction and indexOf in
 * the other. Unmatched input falls back to a fixed default on each side, so distinct unknown
 * values collapse onto the same result.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WiTwistLockTypeEnum;
import com.talbero.argo.business.sparcsio.SparcsConsts;
import com.talbero.inventory.business.atoms.DeckingRestrictionEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;

/**
 * Translates between the codes the XPS (SPARCS) interface exchanges and the inventory's own values. Each
 * pair of getN4.../getXps... methods is one table read both ways.
 */
public class SparcsInventoryUtils {

  /**
   * Both location qualifier methods compare against this yard qualifier, alongside the qualifiers
   * taken from SparcsConsts.
   */
  private static final char LOCQ_YARD = 'Y';

  /** XPS move kind codes, in the order of MOVE_KINDS. */
  private static final String[] XPS_MOVE_KINDS = {"YARD", "RDSC", "RLOD", "LOAD", "DSCH", "RECV", "DLVR", "SHFT", "SHOB", "OTHR"};
  /**
   * This array must keep the same length and order as XPS_MOVE_KINDS, because both lookups pair
   * the entries by index; for example, LOAD at position 3 maps to VeslLoad and back.
   */
  private static final WiMoveKindEnum[] MOVE_KINDS = {WiMoveKindEnum.YardMove, WiMoveKindEnum.RailDisch, WiMoveKindEnum.RailLoad,
      WiMoveKindEnum.VeslLoad, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.Receival, WiMoveKindEnum.Delivery, WiMoveKindEnum.YardShift,
      WiMoveKindEnum.ShiftOnBoard, WiMoveKindEnum.Other};

  /** Move stages by their XPS number. */
  private static final WiMoveStageEnum[] MOVE_STAGES = {WiMoveStageEnum.NONE, WiMoveStageEnum.PLANNED, WiMoveStageEnum.FETCH_UNDERWAY,
      WiMoveStageEnum.CARRY_READY, WiMoveStageEnum.CARRY_UNDERWAY, WiMoveStageEnum.CARRY_COMPLETE, WiMoveStageEnum.PUT_UNDERWAY,
      WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE};

  /** Door directions by their XPS number; 0 (SparcsConsts.L_DOOR_SAME) is any direction. */
  private static final DoorDirectionEnum[] DOOR_DIRECTIONS = {DoorDirectionEnum.ANY, DoorDirectionEnum.FWD, DoorDirectionEnum.AFT,
      DoorDirectionEnum.NORTH, DoorDirectionEnum.SOUTH, DoorDirectionEnum.EAST, DoorDirectionEnum.WEST};

  /** Twist lock types by their XPS number. */
  private static final WiTwistLockTypeEnum[] TWIST_LOCK_TYPES = {WiTwistLockTypeEnum.NOTREQUIRED, WiTwistLockTypeEnum.ABSENT,
      WiTwistLockTypeEnum.PRESENT, WiTwistLockTypeEnum.AUTO, WiTwistLockTypeEnum.NOM45, WiTwistLockTypeEnum.AUTONOM45};

  /**
   * The constructor is private, so the class is used only through its static methods.
   */
  private SparcsInventoryUtils() {
  }

  //--------------------------------------------------------------------------------------------
  // location qualifier
  //--------------------------------------------------------------------------------------------

  /**
   * The location type of an XPS location qualifier.
   *
   * @param inUnknownIsYard whether a qualifier that names no location type is taken as the yard
   */
  public static LocTypeEnum getN4LocationQualifier(char inLocType, boolean inUnknownIsYard) {
    if (SparcsConsts.LOCQ_VESSEL == inLocType) {
      return LocTypeEnum.VESSEL;
    }
    if (SparcsConsts.LOCQ_TRUCK == inLocType) {
      return LocTypeEnum.TRUCK;
    }
    if (SparcsConsts.LOCQ_RAIL == inLocType) {
      return LocTypeEnum.RAILCAR;
    }
    if (LOCQ_YARD == inLocType) {
      return LocTypeEnum.YARD;
    }
    // With inUnknownIsYard true, an unmatched qualifier reads as YARD, the same as 'Y'; with false
    // it reads as UNKNOWN.
    return inUnknownIsYard ? LocTypeEnum.YARD : LocTypeEnum.UNKNOWN;
  }

  public static LocTypeEnum getN4LocationQualifier(Character inLocType, boolean inUnknownIsYard) {
    // A null Character becomes a space before the check, so null acts as an unmatched qualifier
    // rather than raising an error.
    return getN4LocationQualifier(inLocType == null ? ' ' : inLocType.charValue(), inUnknownIsYard);
  }

  public static Character getXpsLocationQualifier(LocTypeEnum inLocType) {
    if (LocTypeEnum.VESSEL.equals(inLocType)) {
      return SparcsConsts.LOCQ_VESSEL;
    }
    if (LocTypeEnum.TRUCK.equals(inLocType)) {
      return SparcsConsts.LOCQ_TRUCK;
    }
    // TRAIN and RAILCAR both map to the rail qualifier, so a TRAIN sent out comes back as RAILCAR.
    if (LocTypeEnum.RAILCAR.equals(inLocType) || LocTypeEnum.TRAIN.equals(inLocType)) {
      return SparcsConsts.LOCQ_RAIL;
    }
    if (LocTypeEnum.YARD.equals(inLocType)) {
      return LOCQ_YARD;
    }
    // Any other location type, including null, yields the unknown qualifier; equals is called on
    // the constants, so null reaches this line without an exception.
    return SparcsConsts.LOCQ_UNKNOWN;
  }

  //--------------------------------------------------------------------------------------------
  // move kind and stage
  //--------------------------------------------------------------------------------------------

  /** The move kind of an XPS move kind code; a code that names none is Other. */
  public static WiMoveKindEnum getN4MoveKind(String inMoveKind) {
    // A linear search over the parallel arrays; for example, "DSCH" is found at index 4 and gives
    // VeslDisch, while null or an unlisted code ends as Other.
    for (int i = 0; i < XPS_MOVE_KINDS.length; i++) {
      if (XPS_MOVE_KINDS[i].equals(inMoveKind)) {
        return MOVE_KINDS[i];
      }
    }
    return WiMoveKindEnum.Other;
  }

  public static String getXpsMoveKind(WiMoveKindEnum inMoveKind) {
    for (int i = 0; i < MOVE_KINDS.length; i++) {
      if (MOVE_KINDS[i].equals(inMoveKind)) {
        return XPS_MOVE_KINDS[i];
      }
    }
    // An enum not in MOVE_KINDS, or null, becomes OTHR, the same code Other maps to.
    return "OTHR";
  }

  public static WiMoveStageEnum getN4MoveStage(Long inMoveStage) {
    // The XPS number is the array index: 3 gives CARRY_READY, while null, a negative number, or 9
    // and above give NONE.
    return (WiMoveStageEnum) byIndex(MOVE_STAGES, inMoveStage, WiMoveStageEnum.NONE);
  }

  public static Long getXpsMoveStage(WiMoveStageEnum inMoveStage) {
    // A stage not in the table, or null, gives 0, the same number as NONE, so it reads back as
    // NONE.
    return indexOf(MOVE_STAGES, inMoveStage);
  }

  //--------------------------------------------------------------------------------------------
  // door direction and twist locks
  //--------------------------------------------------------------------------------------------

  public static DoorDirectionEnum getN4DoorDirection(Long inDoorDirection) {
    // Null reads as ANY, but an out-of-range number reads as UNKNOWN, so a missing value and a bad
    // one give different results.
    if (inDoorDirection == null) {
      return DoorDirectionEnum.ANY;
    }
    // For example, 4 gives SOUTH and 7 gives UNKNOWN.
    return (DoorDirectionEnum) byIndex(DOOR_DIRECTIONS, inDoorDirection, DoorDirectionEnum.UNKNOWN);
  }

  public static Long getXpsDoorDirection(DoorDirectionEnum inDoorDirection) {
    // UNKNOWN is not in the table, so it goes out as 0, which reads back as ANY.
    return indexOf(DOOR_DIRECTIONS, inDoorDirection);
  }

  public static WiTwistLockTypeEnum getN4TwistLockType(Long inTwistLockType) {
    // For example, 5 gives AUTONOM45, while 6, a negative number or null gives NOTREQUIRED.
    return (WiTwistLockTypeEnum) byIndex(TWIST_LOCK_TYPES, inTwistLockType, WiTwistLockTypeEnum.NOTREQUIRED);
  }

  public static Long getXpsTwistLockType(WiTwistLockTypeEnum inTwistLockType) {
    return indexOf(TWIST_LOCK_TYPES, inTwistLockType);
  }

  //--------------------------------------------------------------------------------------------
  // one-letter states
  //--------------------------------------------------------------------------------------------

  public static DeckingRestrictionEnum getN4DeckingRestriction(Character inDeckingRestrict) {
    char c = charOf(inDeckingRestrict);
    // Only 'D' and 'R' are matched, and the test is case-sensitive, so 'd', null or any other
    // letter gives NONE.
    return c == 'D' ? DeckingRestrictionEnum.TRANSFER_DIRECT : c == 'R' ? DeckingRestrictionEnum.TRANSFER_RACK : DeckingRestrictionEnum.NONE;
  }

  public static Character getXpsDeckingRestriction(DeckingRestrictionEnum inDeckingRestrict) {
    // NONE, null and any other value go out as a space, which reads back as NONE.
    return DeckingRestrictionEnum.TRANSFER_DIRECT.equals(inDeckingRestrict) ? 'D' : DeckingRestrictionEnum.TRANSFER_RACK.equals(inDeckingRestrict) ? 'R' : ' ';
  }

  public static TwinWithEnum getN4TwinWith(Character inTwinWith) {
    char c = charOf(inTwinWith);
    // Only upper-case 'P' and 'N' are matched; everything else, null included, gives NONE.
    return c == 'P' ? TwinWithEnum.PREV : c == 'N' ? TwinWithEnum.NEXT : TwinWithEnum.NONE;
  }

  public static Character getXpsTwinWith(TwinWithEnum inTwinWith) {
    return TwinWithEnum.PREV.equals(inTwinWith) ? 'P' : TwinWithEnum.NEXT.equals(inTwinWith) ? 'N' : ' ';
  }

  public static WiSuspendStateEnum getN4WiSuspendState(Character inSuspendState) {
    char c = charOf(inSuspendState);
    // Here 'Y' means SYSTEM_BYPASS, not the yard; anything other than S, B or Y gives NONE.
    return c == 'S' ? WiSuspendStateEnum.SUSPEND : c == 'B' ? WiSuspendStateEnum.BYPASS : c == 'Y' ? WiSuspendStateEnum.SYSTEM_BYPASS
        : WiSuspendStateEnum.NONE;
  }

  public static Character getXpsWiSuspendState(WiSuspendStateEnum inSuspendState) {
    return WiSuspendStateEnum.SUSPEND.equals(inSuspendState) ? 'S' : WiSuspendStateEnum.BYPASS.equals(inSuspendState) ? 'B'
        : WiSuspendStateEnum.SYSTEM_BYPASS.equals(inSuspendState) ? 'Y' : ' ';
  }

  public static WiEcStateEnum getN4EcState(Character inEcState) {
    char c = charOf(inEcState);
    // Anything other than A, P or I, null included, gives NONE, which getXpsEcState sends back as
    // a space.
    return c == 'A' ? WiEcStateEnum.AUTO_FETCH : c == 'P' ? WiEcStateEnum.PRIORITY_FETCH : c == 'I' ? WiEcStateEnum.IMMINENT_MOVE
        : WiEcStateEnum.NONE;
  }

  public static Character getXpsEcState(WiEcStateEnum inEcState) {
    return WiEcStateEnum.AUTO_FETCH.equals(inEcState) ? 'A' : WiEcStateEnum.PRIORITY_FETCH.equals(inEcState) ? 'P'
        : WiEcStateEnum.IMMINENT_MOVE.equals(inEcState) ? 'I' : ' ';
  }

  //--------------------------------------------------------------------------------------------
  // numbers kept as they are (none is 0 to XPS)
  //--------------------------------------------------------------------------------------------

  public static Long getN4EcHold(Long inEcHold) {
    // The hold number passes through unchanged, null included; only the XPS direction replaces
    // null.
    return inEcHold;
  }

  public static Long getXpsEcHold(Long inEcHold) {
    // XPS gets 0 for no value, so null and a real 0 both arrive as 0 and cannot be told apart when
    // read back.
    return inEcHold == null ? Long.valueOf(0L) : inEcHold;
  }

  public static Long getN4CreateTool(Long inCreateTool) {
    return inCreateTool;
  }

  public static long getXPSCreateTool(Long inCreateTool) {
    // Unlike the other Xps methods, this one returns a primitive long, so null becomes 0L rather
    // than a boxed value.
    return inCreateTool == null ? 0L : inCreateTool.longValue();
  }

  public static Long getN4LoadSequence(Long inLoadSequence) {
    return inLoadSequence;
  }

  public static Long getXpsLoadPattern(Long inLoadPattern) {
    // Null becomes 0, so XPS always receives a number.
    return inLoadPattern == null ? Long.valueOf(0L) : inLoadPattern;
  }

  //--------------------------------------------------------------------------------------------
  // units
  //--------------------------------------------------------------------------------------------

  /** The freight kind of an XPS freight status; unknown is break-bulk, as break-bulk is sent as unknown. */
  public static FreightKindEnum getN4FreightKind(Character inStatus) {
    // The constants call equals on the argument, so a null status falls through to BBK without an
    // exception.
    if (SparcsConsts.STAT_FCL.equals(inStatus)) {
      return FreightKindEnum.FCL;
    }
    if (SparcsConsts.STAT_LCL.equals(inStatus)) {
      return FreightKindEnum.LCL;
    }
    if (SparcsConsts.STAT_MTY.equals(inStatus)) {
      return FreightKindEnum.MTY;
    }
    return FreightKindEnum.BBK;
  }

  /** The deck requirement of an XPS stowage qualifier. */
  public static VslDeckRqmntEnum deckBool2DeckRqmnt(Character inHazStowReq) {
    // Only the above and below qualifiers are matched; null and any other value mean EITHER.
    if (SparcsConsts.RSTQ_ABOVE.equals(inHazStowReq)) {
      return VslDeckRqmntEnum.ABOVE;
    }
    if (SparcsConsts.RSTQ_BELOW.equals(inHazStowReq)) {
      return VslDeckRqmntEnum.BELOW;
    }
    return VslDeckRqmntEnum.EITHER;
  }

  /**
   * Sets the unit's category, and the visit's restow type for a through unit, from an XPS category; an
   * unknown category changes nothing.
   */
  public static void setUfvPerXpsCategory(char inCategory, UnitFacilityVisit inUfv) {
    // For an unknown code, category stays null and the guard below leaves the unit unchanged.
    UnitCategoryEnum category = null;
    if (SparcsConsts.CTGY_EXPORT == inCategory) {
      category = UnitCategoryEnum.EXPORT;
    } else if (SparcsConsts.CTGY_IMPORT == inCategory) {
      category = UnitCategoryEnum.IMPORT;
    } else if (SparcsConsts.CTGY_TRANSHIP == inCategory) {
      category = UnitCategoryEnum.TRANSSHIP;
    } else if (SparcsConsts.CTGY_STORAGE == inCategory) {
      category = UnitCategoryEnum.STORAGE;
    } else if (SparcsConsts.CTGY_DOMESTIC == inCategory) {
      category = UnitCategoryEnum.DOMESTIC;
    } else if (SparcsConsts.CTGY_THROUGH == inCategory || SparcsConsts.CTGY_RESTOW == inCategory) {
      category = UnitCategoryEnum.THROUGH;
      // A through code gives restow type NONE and a restow code gives RESTOW, both with category
      // THROUGH; only this branch touches the restow type, so the other categories keep the
      // visit's current value.
      inUfv.setUfvRestowType(SparcsConsts.CTGY_THROUGH == inCategory ? RestowTypeEnum.NONE : RestowTypeEnum.RESTOW);
    }
    if (category != null) {
      // The category is updated on the visit's unit, not on the visit itself.
      inUfv.getUfvUnit().updateCategory(category);
    }
  }

  /** A full container id with its check digit (4 letters and 7 digits) loses the check digit. */
  public static String stripCheckDigitIfNeeded(String inEqId) {
    // The id must be exactly four letters followed by seven digits; for example, ABCD1234567
    // becomes ABCD123456, while ABCD123456 is returned unchanged. A null id throws
    // NullPointerException.
    if (inEqId.matches("[A-Za-z]{4}[0-9]{7}")) {
      return inEqId.substring(0, inEqId.length() - 1);
    }
    return inEqId;
  }

  //--------------------------------------------------------------------------------------------
  // tables
  //--------------------------------------------------------------------------------------------

  private static char charOf(Character inChar) {
    // A space matches none of the one-letter codes, so null falls to each method's default.
    return inChar == null ? ' ' : inChar.charValue();
  }

  private static Object byIndex(Object[] inTable, Long inIndex, Object inDefault) {
    // The null test comes first, so the comparisons that unbox the Long never see null; a negative
    // or too-large index returns the default instead of throwing.
    if (inIndex == null || inIndex < 0 || inIndex >= inTable.length) {
      return inDefault;
    }
    return inTable[inIndex.intValue()];
  }

  private static Long indexOf(Object[] inTable, Object inValue) {
    for (int i = 0; i < inTable.length; i++) {
      // equals is called on the table entry, so a null value never matches.
      if (inTable[i].equals(inValue)) {
        return Long.valueOf(i);
      }
    }
    // No match gives 0, the same number as each table's first entry, so an unlisted value reads
    // back as that first entry.
    return Long.valueOf(0L);
  }
}
