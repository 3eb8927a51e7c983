package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WsWorkStateEnum atom, real constants keyed by their names. */
public class WsWorkStateEnum extends AtomizedEnum {

  public static final WsWorkStateEnum COMPLETED = new WsWorkStateEnum("COMPLETED", "atom.WsWorkStateEnum.COMPLETED.description", "atom.WsWorkStateEnum.COMPLETED.code", "", "", "");
  public static final WsWorkStateEnum ISSPECIALDEFAULT = new WsWorkStateEnum("ISSPECIALDEFAULT", "atom.WsWorkStateEnum.ISSPECIALDEFAULT.description", "atom.WsWorkStateEnum.ISSPECIALDEFAULT.code", "", "", "");
  public static final WsWorkStateEnum WORKING = new WsWorkStateEnum("WORKING", "atom.WsWorkStateEnum.WORKING.description", "atom.WsWorkStateEnum.WORKING.code", "", "", "");
  public static final WsWorkStateEnum PLANNED = new WsWorkStateEnum("PLANNED", "atom.WsWorkStateEnum.PLANNED.description", "atom.WsWorkStateEnum.PLANNED.code", "", "", "");
  public static final WsWorkStateEnum SUSPENDED = new WsWorkStateEnum("SUSPENDED", "atom.WsWorkStateEnum.SUSPENDED.description", "atom.WsWorkStateEnum.SUSPENDED.code", "", "", "");

  public static WsWorkStateEnum getEnum(String inName) {
    return (WsWorkStateEnum) getEnum(WsWorkStateEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WsWorkStateEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WsWorkStateEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WsWorkStateEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WsWorkStateEnum.class);
  }

  protected WsWorkStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWsWorkStateEnum";
  }
}
