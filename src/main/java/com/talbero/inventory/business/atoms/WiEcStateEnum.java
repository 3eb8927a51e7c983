/*
 * Declares four constants, AUTO_FETCH, IMMINENT_MOVE, NONE and PRIORITY_FETCH, each keyed by its
 * field name with atom.WiEcStateEnum resource keys and empty strings for background colour,
 * foreground colour and icon path. Every static accessor forwards WiEcStateEnum.class to the
 * matching AtomizedEnum helper, so the class has no lookup table of its own.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WiEcStateEnum extends AtomizedEnum {

  public static final WiEcStateEnum AUTO_FETCH = new WiEcStateEnum("AUTO_FETCH", "atom.WiEcStateEnum.AUTO_FETCH.description", "atom.WiEcStateEnum.AUTO_FETCH.code", "", "", "");
  public static final WiEcStateEnum IMMINENT_MOVE = new WiEcStateEnum("IMMINENT_MOVE", "atom.WiEcStateEnum.IMMINENT_MOVE.description", "atom.WiEcStateEnum.IMMINENT_MOVE.code", "", "", "");
  /**
   * NONE here is a real instance, distinct from HandlingReasonEnum.NONE and
   * WiSuspendStateEnum.NONE, since each is built by its own class.
   */
  public static final WiEcStateEnum NONE = new WiEcStateEnum("NONE", "atom.WiEcStateEnum.NONE.description", "atom.WiEcStateEnum.NONE.code", "", "", "");
  public static final WiEcStateEnum PRIORITY_FETCH = new WiEcStateEnum("PRIORITY_FETCH", "atom.WiEcStateEnum.PRIORITY_FETCH.description", "atom.WiEcStateEnum.PRIORITY_FETCH.code", "", "", "");

  public static WiEcStateEnum getEnum(String inName) {
    return (WiEcStateEnum) getEnum(WiEcStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WiEcStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WiEcStateEnum.class);
  }

  public static Collection getList() {
    // Same call as getEnumList; only the return type is wider.
    return getEnumList(WiEcStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WiEcStateEnum.class);
  }

  protected WiEcStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeWiEcStateEnum";
  }
}
