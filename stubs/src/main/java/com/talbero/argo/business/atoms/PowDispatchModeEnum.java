package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the PowDispatchModeEnum atom, real constants keyed by their names. */
public class PowDispatchModeEnum extends AtomizedEnum {

  public static final PowDispatchModeEnum OPTIMIZETRUCKS = new PowDispatchModeEnum("OPTIMIZETRUCKS", "atom.PowDispatchModeEnum.OPTIMIZETRUCKS.description", "atom.PowDispatchModeEnum.OPTIMIZETRUCKS.code", "", "", "");
  public static final PowDispatchModeEnum A4 = new PowDispatchModeEnum("A4", "atom.PowDispatchModeEnum.A4.description", "atom.PowDispatchModeEnum.A4.code", "", "", "");
  public static final PowDispatchModeEnum AUTO = new PowDispatchModeEnum("AUTO", "atom.PowDispatchModeEnum.AUTO.description", "atom.PowDispatchModeEnum.AUTO.code", "", "", "");
  public static final PowDispatchModeEnum RAILPREDECK = new PowDispatchModeEnum("RAILPREDECK", "atom.PowDispatchModeEnum.RAILPREDECK.description", "atom.PowDispatchModeEnum.RAILPREDECK.code", "", "", "");

  public static PowDispatchModeEnum getEnum(String inName) {
    return (PowDispatchModeEnum) getEnum(PowDispatchModeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(PowDispatchModeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(PowDispatchModeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(PowDispatchModeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(PowDispatchModeEnum.class);
  }

  protected PowDispatchModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypePowDispatchModeEnum";
  }
}
