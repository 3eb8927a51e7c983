/*
 * Declares twenty-six constants of an AtomizedEnum subclass, each built with its field name as
 * key, resource keys of the form atom.StorageStartEndDayRuleTypeEnum.<KEY>.description and .code,
 * and empty strings for the colour and icon arguments. The class holds no state beyond these
 * constants; getEnum, getEnumMap, getEnumList, getList and iterator each pass
 * StorageStartEndDayRuleTypeEnum.class to the AtomizedEnum helper of the same name.
 * getMappingClassName ties the set to a persistence-side class named by string.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StorageStartEndDayRuleTypeEnum extends AtomizedEnum {

  /**
   * Constants appear in alphabetical order of key; nothing in this class depends on that order,
   * and the position of each in getEnumList is set by the superclass.
   */
  public static final StorageStartEndDayRuleTypeEnum ATA = new StorageStartEndDayRuleTypeEnum("ATA", "atom.StorageStartEndDayRuleTypeEnum.ATA.description", "atom.StorageStartEndDayRuleTypeEnum.ATA.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum ATD = new StorageStartEndDayRuleTypeEnum("ATD", "atom.StorageStartEndDayRuleTypeEnum.ATD.description", "atom.StorageStartEndDayRuleTypeEnum.ATD.code", "", "", "");
  /**
   * COMPLEX_IN and COMPLEX_OUT are two independent constants; the IN and OUT suffixes are part of
   * the key strings and create no link between the objects.
   */
  public static final StorageStartEndDayRuleTypeEnum COMPLEX_IN = new StorageStartEndDayRuleTypeEnum("COMPLEX_IN", "atom.StorageStartEndDayRuleTypeEnum.COMPLEX_IN.description", "atom.StorageStartEndDayRuleTypeEnum.COMPLEX_IN.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum COMPLEX_OUT = new StorageStartEndDayRuleTypeEnum("COMPLEX_OUT", "atom.StorageStartEndDayRuleTypeEnum.COMPLEX_OUT.description", "atom.StorageStartEndDayRuleTypeEnum.COMPLEX_OUT.code", "", "", "");
  /**
   * CUSTOM is keyed like the others; this class attaches no extra data or behaviour to it.
   */
  public static final StorageStartEndDayRuleTypeEnum CUSTOM = new StorageStartEndDayRuleTypeEnum("CUSTOM", "atom.StorageStartEndDayRuleTypeEnum.CUSTOM.description", "atom.StorageStartEndDayRuleTypeEnum.CUSTOM.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum DIS_DONE = new StorageStartEndDayRuleTypeEnum("DIS_DONE", "atom.StorageStartEndDayRuleTypeEnum.DIS_DONE.description", "atom.StorageStartEndDayRuleTypeEnum.DIS_DONE.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum END_WORK = new StorageStartEndDayRuleTypeEnum("END_WORK", "atom.StorageStartEndDayRuleTypeEnum.END_WORK.description", "atom.StorageStartEndDayRuleTypeEnum.END_WORK.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum ETA = new StorageStartEndDayRuleTypeEnum("ETA", "atom.StorageStartEndDayRuleTypeEnum.ETA.description", "atom.StorageStartEndDayRuleTypeEnum.ETA.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum FAD = new StorageStartEndDayRuleTypeEnum("FAD", "atom.StorageStartEndDayRuleTypeEnum.FAD.description", "atom.StorageStartEndDayRuleTypeEnum.FAD.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum FFD = new StorageStartEndDayRuleTypeEnum("FFD", "atom.StorageStartEndDayRuleTypeEnum.FFD.description", "atom.StorageStartEndDayRuleTypeEnum.FFD.code", "", "", "");
  /**
   * OB_CARRIER_WORK_START is a separate constant with its own key and resource keys, not a variant
   * of START_WORK.
   */
  public static final StorageStartEndDayRuleTypeEnum OB_CARRIER_WORK_START = new StorageStartEndDayRuleTypeEnum("OB_CARRIER_WORK_START", "atom.StorageStartEndDayRuleTypeEnum.OB_CARRIER_WORK_START.description", "atom.StorageStartEndDayRuleTypeEnum.OB_CARRIER_WORK_START.code", "", "", "");
  /**
   * POWER_CONNECT and POWER_DISCONNECT are another such pair, kept as separate constants with
   * separate resource keys.
   */
  public static final StorageStartEndDayRuleTypeEnum POWER_CONNECT = new StorageStartEndDayRuleTypeEnum("POWER_CONNECT", "atom.StorageStartEndDayRuleTypeEnum.POWER_CONNECT.description", "atom.StorageStartEndDayRuleTypeEnum.POWER_CONNECT.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum POWER_DISCONNECT = new StorageStartEndDayRuleTypeEnum("POWER_DISCONNECT", "atom.StorageStartEndDayRuleTypeEnum.POWER_DISCONNECT.description", "atom.StorageStartEndDayRuleTypeEnum.POWER_DISCONNECT.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum START_WORK = new StorageStartEndDayRuleTypeEnum("START_WORK", "atom.StorageStartEndDayRuleTypeEnum.START_WORK.description", "atom.StorageStartEndDayRuleTypeEnum.START_WORK.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum TIME_LABOR_ON_BOARD = new StorageStartEndDayRuleTypeEnum("TIME_LABOR_ON_BOARD", "atom.StorageStartEndDayRuleTypeEnum.TIME_LABOR_ON_BOARD.description", "atom.StorageStartEndDayRuleTypeEnum.TIME_LABOR_ON_BOARD.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum TIME_OF_LOADING = new StorageStartEndDayRuleTypeEnum("TIME_OF_LOADING", "atom.StorageStartEndDayRuleTypeEnum.TIME_OF_LOADING.description", "atom.StorageStartEndDayRuleTypeEnum.TIME_OF_LOADING.code", "", "", "");
  /**
   * The eight UFV_FLEX_DATE constants differ only in a two-digit suffix, 01 through 08; the zero
   * padding is part of each key, so the first key is UFV_FLEX_DATE01, not UFV_FLEX_DATE1.
   */
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE01 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE01", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE01.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE01.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE02 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE02", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE02.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE02.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE03 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE03", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE03.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE03.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE04 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE04", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE04.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE04.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE05 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE05", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE05.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE05.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE06 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE06", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE06.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE06.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE07 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE07", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE07.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE07.code", "", "", "");
  /**
   * A further entry in this series would follow the same pattern, for example key UFV_FLEX_DATE09
   * with resource keys atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE09.description and .code.
   */
  public static final StorageStartEndDayRuleTypeEnum UFV_FLEX_DATE08 = new StorageStartEndDayRuleTypeEnum("UFV_FLEX_DATE08", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE08.description", "atom.StorageStartEndDayRuleTypeEnum.UFV_FLEX_DATE08.code", "", "", "");
  /**
   * YARD_IN and YARD_OUT, like COMPLEX_IN and COMPLEX_OUT, are separate constants whose keys
   * differ only in the suffix.
   */
  public static final StorageStartEndDayRuleTypeEnum YARD_IN = new StorageStartEndDayRuleTypeEnum("YARD_IN", "atom.StorageStartEndDayRuleTypeEnum.YARD_IN.description", "atom.StorageStartEndDayRuleTypeEnum.YARD_IN.code", "", "", "");
  public static final StorageStartEndDayRuleTypeEnum YARD_OUT = new StorageStartEndDayRuleTypeEnum("YARD_OUT", "atom.StorageStartEndDayRuleTypeEnum.YARD_OUT.description", "atom.StorageStartEndDayRuleTypeEnum.YARD_OUT.code", "", "", "");

  public static StorageStartEndDayRuleTypeEnum getEnum(String inName) {
    // Hands inName unchanged to the superclass lookup for this class and casts the result; the
    // keys it can correspond to are the first constructor arguments above, such as DIS_DONE or
    // TIME_OF_LOADING.
    return (StorageStartEndDayRuleTypeEnum) getEnum(StorageStartEndDayRuleTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    // Raw Map; its key and value types are set by the superclass helper, and callers cast entries
    // themselves.
    return getEnumMap(StorageStartEndDayRuleTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(StorageStartEndDayRuleTypeEnum.class);
  }

  public static Collection getList() {
    // Identical call to getEnumList above, exposed with the wider Collection return type.
    return getEnumList(StorageStartEndDayRuleTypeEnum.class);
  }

  public static Iterator iterator() {
    // Returns the superclass iterator for this Class; the Iterator is raw, so elements come back
    // as Object and need a cast to StorageStartEndDayRuleTypeEnum.
    return iterator(StorageStartEndDayRuleTypeEnum.class);
  }

  /**
   * Protected, so code outside this package can only add instances by subclassing.
   */
  protected StorageStartEndDayRuleTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // String literal naming the persistence class; the compiler does not check this value against
    // a rename.
    return "com.talbero.inventory.persistence.atoms.UserTypeStorageStartEndDayRuleTypeEnum";
  }
}
