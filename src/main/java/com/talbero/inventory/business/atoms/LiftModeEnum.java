/*
 * Declares five constants, QUAD, SINGLE, TANDEM, TWIN and UNKNOWN, each built with its field name
 * as key, resource keys of the form atom.LiftModeEnum.<KEY>.description and .code, and empty
 * strings for background colour, foreground colour and icon path. Every static accessor delegates
 * to AtomizedEnum with LiftModeEnum.class, so this class keeps no collection of its own.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LiftModeEnum extends AtomizedEnum {

  public static final LiftModeEnum QUAD = new LiftModeEnum("QUAD", "atom.LiftModeEnum.QUAD.description", "atom.LiftModeEnum.QUAD.code", "", "", "");
  public static final LiftModeEnum SINGLE = new LiftModeEnum("SINGLE", "atom.LiftModeEnum.SINGLE.description", "atom.LiftModeEnum.SINGLE.code", "", "", "");
  public static final LiftModeEnum TANDEM = new LiftModeEnum("TANDEM", "atom.LiftModeEnum.TANDEM.description", "atom.LiftModeEnum.TANDEM.code", "", "", "");
  public static final LiftModeEnum TWIN = new LiftModeEnum("TWIN", "atom.LiftModeEnum.TWIN.description", "atom.LiftModeEnum.TWIN.code", "", "", "");
  /**
   * UNKNOWN is a declared constant with its own key and resource keys, distinct from a null
   * result.
   */
  public static final LiftModeEnum UNKNOWN = new LiftModeEnum("UNKNOWN", "atom.LiftModeEnum.UNKNOWN.description", "atom.LiftModeEnum.UNKNOWN.code", "", "", "");

  public static LiftModeEnum getEnum(String inName) {
    return (LiftModeEnum) getEnum(LiftModeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(LiftModeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(LiftModeEnum.class);
  }

  public static Collection getList() {
    // Same call as getEnumList; only the declared return type differs.
    return getEnumList(LiftModeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(LiftModeEnum.class);
  }

  protected LiftModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeLiftModeEnum";
  }
}
