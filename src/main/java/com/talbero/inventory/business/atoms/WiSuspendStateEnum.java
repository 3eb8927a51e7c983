package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WiSuspendStateEnum extends AtomizedEnum {

  public static WiSuspendStateEnum getEnum(String inName) {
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
    return "com.talbero.inventory.persistence.atoms.UserTypeWiSuspendStateEnum";
  }
}
