/*
 * Declares four constants, BYPASS, NONE, SUSPEND and SYSTEM_BYPASS, each built through the
 * protected constructor with its field name as key, atom.WiSuspendStateEnum resource keys and
 * empty colour and icon strings. Lookup by name, the map, the list and the iterator come from
 * AtomizedEnum helpers given WiSuspendStateEnum.class.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WiSuspendStateEnum extends AtomizedEnum {

  public static final WiSuspendStateEnum BYPASS = new WiSuspendStateEnum("BYPASS", "atom.WiSuspendStateEnum.BYPASS.description", "atom.WiSuspendStateEnum.BYPASS.code", "", "", "");
  public static final WiSuspendStateEnum NONE = new WiSuspendStateEnum("NONE", "atom.WiSuspendStateEnum.NONE.description", "atom.WiSuspendStateEnum.NONE.code", "", "", "");
  public static final WiSuspendStateEnum SUSPEND = new WiSuspendStateEnum("SUSPEND", "atom.WiSuspendStateEnum.SUSPEND.description", "atom.WiSuspendStateEnum.SUSPEND.code", "", "", "");
  /**
   * SYSTEM_BYPASS and BYPASS are separate constants; the shared word in their keys links them only
   * by name.
   */
  public static final WiSuspendStateEnum SYSTEM_BYPASS = new WiSuspendStateEnum("SYSTEM_BYPASS", "atom.WiSuspendStateEnum.SYSTEM_BYPASS.description", "atom.WiSuspendStateEnum.SYSTEM_BYPASS.code", "", "", "");

  public static WiSuspendStateEnum getEnum(String inName) {
    // The cast is to WiSuspendStateEnum; the superclass decides what comes back for an unknown
    // name.
    return (WiSuspendStateEnum) getEnum(WiSuspendStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WiSuspendStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WiSuspendStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WiSuspendStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WiSuspendStateEnum.class);
  }

  protected WiSuspendStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // Persistence class named as a string literal, which the compiler does not check.
    return "com.talbero.inventory.persistence.atoms.UserTypeWiSuspendStateEnum";
  }
}
