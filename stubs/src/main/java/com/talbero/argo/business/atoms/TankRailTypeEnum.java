package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the TankRailTypeEnum atom, real constants keyed by their names. */
public class TankRailTypeEnum extends AtomizedEnum {

  public static final TankRailTypeEnum TOP = new TankRailTypeEnum("TOP", "atom.TankRailTypeEnum.TOP.description", "atom.TankRailTypeEnum.TOP.code", "", "", "");
  public static final TankRailTypeEnum BOTTOM = new TankRailTypeEnum("BOTTOM", "atom.TankRailTypeEnum.BOTTOM.description", "atom.TankRailTypeEnum.BOTTOM.code", "", "", "");
  public static final TankRailTypeEnum BOTH = new TankRailTypeEnum("BOTH", "atom.TankRailTypeEnum.BOTH.description", "atom.TankRailTypeEnum.BOTH.code", "", "", "");
  public static final TankRailTypeEnum UNKNOWN = new TankRailTypeEnum("UNKNOWN", "atom.TankRailTypeEnum.UNKNOWN.description", "atom.TankRailTypeEnum.UNKNOWN.code", "", "", "");

  public static TankRailTypeEnum getEnum(String inName) {
    return (TankRailTypeEnum) getEnum(TankRailTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(TankRailTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(TankRailTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(TankRailTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(TankRailTypeEnum.class);
  }

  protected TankRailTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeTankRailTypeEnum";
  }
}
