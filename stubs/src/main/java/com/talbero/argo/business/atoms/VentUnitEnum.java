package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the VentUnitEnum atom, real constants keyed by their names. */
public class VentUnitEnum extends AtomizedEnum {

  public static final VentUnitEnum PERCENTAGE = new VentUnitEnum("PERCENTAGE", "atom.VentUnitEnum.PERCENTAGE.description", "atom.VentUnitEnum.PERCENTAGE.code", "", "", "");
  public static final VentUnitEnum CUBIC_FT_MIN = new VentUnitEnum("CUBIC_FT_MIN", "atom.VentUnitEnum.CUBIC_FT_MIN.description", "atom.VentUnitEnum.CUBIC_FT_MIN.code", "", "", "");
  public static final VentUnitEnum CUBIC_M_HOUR = new VentUnitEnum("CUBIC_M_HOUR", "atom.VentUnitEnum.CUBIC_M_HOUR.description", "atom.VentUnitEnum.CUBIC_M_HOUR.code", "", "", "");

  public static VentUnitEnum getEnum(String inName) {
    return (VentUnitEnum) getEnum(VentUnitEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(VentUnitEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(VentUnitEnum.class);
  }

  public static Collection getList() {
    return getEnumList(VentUnitEnum.class);
  }

  public static Iterator iterator() {
    return iterator(VentUnitEnum.class);
  }

  protected VentUnitEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeVentUnitEnum";
  }
}
