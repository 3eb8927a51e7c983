package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CaPositioningEnum atom, real constants keyed by their names. */
public class CaPositioningEnum extends AtomizedEnum {

  public static final CaPositioningEnum FIXED_START = new CaPositioningEnum("FIXED_START", "atom.CaPositioningEnum.FIXED_START.description", "atom.CaPositioningEnum.FIXED_START.code", "", "", "");
  public static final CaPositioningEnum PRE_WI = new CaPositioningEnum("PRE_WI", "atom.CaPositioningEnum.PRE_WI.description", "atom.CaPositioningEnum.PRE_WI.code", "", "", "");
  public static final CaPositioningEnum POST_WI = new CaPositioningEnum("POST_WI", "atom.CaPositioningEnum.POST_WI.description", "atom.CaPositioningEnum.POST_WI.code", "", "", "");
  public static final CaPositioningEnum PRE_WQ = new CaPositioningEnum("PRE_WQ", "atom.CaPositioningEnum.PRE_WQ.description", "atom.CaPositioningEnum.PRE_WQ.code", "", "", "");
  public static final CaPositioningEnum POST_WQ = new CaPositioningEnum("POST_WQ", "atom.CaPositioningEnum.POST_WQ.description", "atom.CaPositioningEnum.POST_WQ.code", "", "", "");

  public static CaPositioningEnum getEnum(String inName) {
    return (CaPositioningEnum) getEnum(CaPositioningEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CaPositioningEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CaPositioningEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CaPositioningEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CaPositioningEnum.class);
  }

  protected CaPositioningEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCaPositioningEnum";
  }
}
