package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the RailConeStatusEnum atom, real constants keyed by their names. */
public class RailConeStatusEnum extends AtomizedEnum {

  public static final RailConeStatusEnum NO_CONES = new RailConeStatusEnum("NO_CONES", "atom.RailConeStatusEnum.NO_CONES.description", "atom.RailConeStatusEnum.NO_CONES.code", "", "", "");
  public static final RailConeStatusEnum UNLOCKED_CONES = new RailConeStatusEnum("UNLOCKED_CONES", "atom.RailConeStatusEnum.UNLOCKED_CONES.description", "atom.RailConeStatusEnum.UNLOCKED_CONES.code", "", "", "");
  public static final RailConeStatusEnum LOCKED_CONES = new RailConeStatusEnum("LOCKED_CONES", "atom.RailConeStatusEnum.LOCKED_CONES.description", "atom.RailConeStatusEnum.LOCKED_CONES.code", "", "", "");

  public static RailConeStatusEnum getEnum(String inName) {
    return (RailConeStatusEnum) getEnum(RailConeStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(RailConeStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(RailConeStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(RailConeStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(RailConeStatusEnum.class);
  }

  protected RailConeStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeRailConeStatusEnum";
  }
}
