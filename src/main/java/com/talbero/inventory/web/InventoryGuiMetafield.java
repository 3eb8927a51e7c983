/*
 * Holds the MetafieldId values shared by the inventory screens as public static final constants,
 * each made once by MetafieldIdFactory.valueOf from a string when the class is initialized. Code
 * refers to a field through the constant, so the compiler checks the constant name, while only the
 * string reaches the field id at runtime: a renamed constant shows up at compile time, a changed
 * string does not.
 */
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids of form and table fields of the inventory screens.
 */
public class InventoryGuiMetafield {

  /**
   * Each id string is the constant name in lower camel case, words joined and later words
   * capitalised, so UNIT_IS_OOG gives "unitIsOog" and UNIT_GOODS_AND_CTR_WT_KG gives
   * "unitGoodsAndCtrWtKg"; keep that pattern when adding one.
   */
  public static final MetafieldId ACTUAL_UNIT_ID = MetafieldIdFactory.valueOf("actualUnitId");
  public static final MetafieldId BILL_OF_LADING_GKEY = MetafieldIdFactory.valueOf("billOfLadingGkey");
  public static final MetafieldId CARRY_POSITION_ON_AHT = MetafieldIdFactory.valueOf("carryPositionOnAht");
  /**
   * Only one EQS flex string id is declared here, 01, unlike the numbered runs for the UFV and
   * unit flex fields further down.
   */
  public static final MetafieldId EQS_FLEX_STRING01 = MetafieldIdFactory.valueOf("eqsFlexString01");
  public static final MetafieldId FULL_NUM_OF_DIGITS = MetafieldIdFactory.valueOf("fullNumOfDigits");
  public static final MetafieldId HAZARDS_INFO_POPUP = MetafieldIdFactory.valueOf("hazardsInfoPopup");
  public static final MetafieldId INSPECT_UNIT_IMAGE = MetafieldIdFactory.valueOf("inspectUnitImage");
  /**
   * Constants stay in ascending order of their names by character code, which is why the POOLMBR_
   * entries come before the POOL_ entries: the M of POOLMBR sorts below the underscore.
   */
  public static final MetafieldId POOLMBR_EQ_CLASS_TABLE_KEY = MetafieldIdFactory.valueOf("poolmbrEqClassTableKey");
  public static final MetafieldId POOLMBR_EQ_TYPE_TABLE_KEY = MetafieldIdFactory.valueOf("poolmbrEqTypeTableKey");
  /**
   * The three POOL_ table key ids, like the two POOLMBR_ ones, all end in TableKey in their
   * strings.
   */
  public static final MetafieldId POOL_EQUIPMENT_TABLE_KEY = MetafieldIdFactory.valueOf("poolEquipmentTableKey");
  public static final MetafieldId POOL_MEMBER_TABLE_KEY = MetafieldIdFactory.valueOf("poolMemberTableKey");
  public static final MetafieldId POOL_TRUCK_CO_TABLE_KEY = MetafieldIdFactory.valueOf("poolTruckCoTableKey");
  public static final MetafieldId RELATED_UNIT_EQ_ROLE = MetafieldIdFactory.valueOf("relatedUnitEqRole");
  public static final MetafieldId RELATED_UNIT_ID = MetafieldIdFactory.valueOf("relatedUnitId");
  /**
   * By the same ordering the end-day extension id precedes the start-day one; the pair is two
   * separate ids, not one range value.
   */
  public static final MetafieldId SRULE_END_DAY_EXTENSION = MetafieldIdFactory.valueOf("sruleEndDayExtension");
  public static final MetafieldId SRULE_START_DAY_EXTENSION = MetafieldIdFactory.valueOf("sruleStartDayExtension");
  public static final MetafieldId STUFF_EMPTY_ID = MetafieldIdFactory.valueOf("stuffEmptyId");
  public static final MetafieldId STUFF_GOODS_ID = MetafieldIdFactory.valueOf("stuffGoodsId");
  public static final MetafieldId TO_FACILITY = MetafieldIdFactory.valueOf("toFacility");
  public static final MetafieldId UFV_DOOR_DIRECTION_ON_AHT = MetafieldIdFactory.valueOf("ufvDoorDirectionOnAht");
  /**
   * UFV flex dates run 01 to 08, eight ids, with the number zero-padded to two digits in both the
   * constant and the string, so the first is "ufvFlexDate01", never "ufvFlexDate1".
   */
  public static final MetafieldId UFV_FLEX_DATE01 = MetafieldIdFactory.valueOf("ufvFlexDate01");
  public static final MetafieldId UFV_FLEX_DATE02 = MetafieldIdFactory.valueOf("ufvFlexDate02");
  public static final MetafieldId UFV_FLEX_DATE03 = MetafieldIdFactory.valueOf("ufvFlexDate03");
  public static final MetafieldId UFV_FLEX_DATE04 = MetafieldIdFactory.valueOf("ufvFlexDate04");
  public static final MetafieldId UFV_FLEX_DATE05 = MetafieldIdFactory.valueOf("ufvFlexDate05");
  public static final MetafieldId UFV_FLEX_DATE06 = MetafieldIdFactory.valueOf("ufvFlexDate06");
  public static final MetafieldId UFV_FLEX_DATE07 = MetafieldIdFactory.valueOf("ufvFlexDate07");
  public static final MetafieldId UFV_FLEX_DATE08 = MetafieldIdFactory.valueOf("ufvFlexDate08");
  /**
   * UFV flex strings run 01 to 10, ten ids, padded the same way; the tenth needs no padding and
   * ends in "10".
   */
  public static final MetafieldId UFV_FLEX_STRING01 = MetafieldIdFactory.valueOf("ufvFlexString01");
  public static final MetafieldId UFV_FLEX_STRING02 = MetafieldIdFactory.valueOf("ufvFlexString02");
  public static final MetafieldId UFV_FLEX_STRING03 = MetafieldIdFactory.valueOf("ufvFlexString03");
  public static final MetafieldId UFV_FLEX_STRING04 = MetafieldIdFactory.valueOf("ufvFlexString04");
  public static final MetafieldId UFV_FLEX_STRING05 = MetafieldIdFactory.valueOf("ufvFlexString05");
  public static final MetafieldId UFV_FLEX_STRING06 = MetafieldIdFactory.valueOf("ufvFlexString06");
  public static final MetafieldId UFV_FLEX_STRING07 = MetafieldIdFactory.valueOf("ufvFlexString07");
  public static final MetafieldId UFV_FLEX_STRING08 = MetafieldIdFactory.valueOf("ufvFlexString08");
  public static final MetafieldId UFV_FLEX_STRING09 = MetafieldIdFactory.valueOf("ufvFlexString09");
  public static final MetafieldId UFV_FLEX_STRING10 = MetafieldIdFactory.valueOf("ufvFlexString10");
  public static final MetafieldId UFV_MOVE_COUNT = MetafieldIdFactory.valueOf("ufvMoveCount");
  public static final MetafieldId UNIT_EQ_ROLE = MetafieldIdFactory.valueOf("unitEqRole");
  /**
   * Unit flex strings run further, 01 to 15, fifteen ids; a sixteenth would need both a new
   * constant and a new string "unitFlexString16".
   */
  public static final MetafieldId UNIT_FLEX_STRING01 = MetafieldIdFactory.valueOf("unitFlexString01");
  public static final MetafieldId UNIT_FLEX_STRING02 = MetafieldIdFactory.valueOf("unitFlexString02");
  public static final MetafieldId UNIT_FLEX_STRING03 = MetafieldIdFactory.valueOf("unitFlexString03");
  public static final MetafieldId UNIT_FLEX_STRING04 = MetafieldIdFactory.valueOf("unitFlexString04");
  public static final MetafieldId UNIT_FLEX_STRING05 = MetafieldIdFactory.valueOf("unitFlexString05");
  public static final MetafieldId UNIT_FLEX_STRING06 = MetafieldIdFactory.valueOf("unitFlexString06");
  public static final MetafieldId UNIT_FLEX_STRING07 = MetafieldIdFactory.valueOf("unitFlexString07");
  public static final MetafieldId UNIT_FLEX_STRING08 = MetafieldIdFactory.valueOf("unitFlexString08");
  public static final MetafieldId UNIT_FLEX_STRING09 = MetafieldIdFactory.valueOf("unitFlexString09");
  public static final MetafieldId UNIT_FLEX_STRING10 = MetafieldIdFactory.valueOf("unitFlexString10");
  public static final MetafieldId UNIT_FLEX_STRING11 = MetafieldIdFactory.valueOf("unitFlexString11");
  public static final MetafieldId UNIT_FLEX_STRING12 = MetafieldIdFactory.valueOf("unitFlexString12");
  public static final MetafieldId UNIT_FLEX_STRING13 = MetafieldIdFactory.valueOf("unitFlexString13");
  public static final MetafieldId UNIT_FLEX_STRING14 = MetafieldIdFactory.valueOf("unitFlexString14");
  public static final MetafieldId UNIT_FLEX_STRING15 = MetafieldIdFactory.valueOf("unitFlexString15");
  public static final MetafieldId UNIT_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKg");
  public static final MetafieldId UNIT_HAZARDS = MetafieldIdFactory.valueOf("unitHazards");
  public static final MetafieldId UNIT_IS_OOG = MetafieldIdFactory.valueOf("unitIsOog");
  public static final MetafieldId UNIT_MY_LIST_ID_LIST = MetafieldIdFactory.valueOf("unitMyListIdList");
  public static final MetafieldId UNIT_REEFER_RECORD_TABLE_KEY = MetafieldIdFactory.valueOf("unitReeferRecordTableKey");
  public static final MetafieldId UNIT_SERVICE_ORDERS_ID = MetafieldIdFactory.valueOf("unitServiceOrdersId");
  /**
   * The three stopped ids differ only in their last word, Rail, Road and Vessel, each with its own
   * string.
   */
  public static final MetafieldId UNIT_STOPPED_RAIL = MetafieldIdFactory.valueOf("unitStoppedRail");
  public static final MetafieldId UNIT_STOPPED_ROAD = MetafieldIdFactory.valueOf("unitStoppedRoad");
  public static final MetafieldId UNIT_STOPPED_VESSEL = MetafieldIdFactory.valueOf("unitStoppedVessel");
  /**
   * This is the last constant in the ordering; any id added after it must still sort by name.
   */
  public static final MetafieldId WI_ICON = MetafieldIdFactory.valueOf("wiIcon");
}
