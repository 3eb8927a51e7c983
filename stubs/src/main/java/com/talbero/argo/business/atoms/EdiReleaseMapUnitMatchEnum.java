/*
 * Declares three constants keyed by their mixed-case names, ByUnitIdAndObVisit, ByUnitIdAndVisit
 * and ByUnitIdOnly; each static lookup passes this class to the inherited method.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EdiReleaseMapUnitMatchEnum atom, real constants keyed by their names. */
public class EdiReleaseMapUnitMatchEnum extends AtomizedEnum {

  public static final EdiReleaseMapUnitMatchEnum ByUnitIdAndObVisit = new EdiReleaseMapUnitMatchEnum("ByUnitIdAndObVisit", "atom.EdiReleaseMapUnitMatchEnum.ByUnitIdAndObVisit.description", "atom.EdiReleaseMapUnitMatchEnum.ByUnitIdAndObVisit.code", "", "", "");
  public static final EdiReleaseMapUnitMatchEnum ByUnitIdAndVisit = new EdiReleaseMapUnitMatchEnum("ByUnitIdAndVisit", "atom.EdiReleaseMapUnitMatchEnum.ByUnitIdAndVisit.description", "atom.EdiReleaseMapUnitMatchEnum.ByUnitIdAndVisit.code", "", "", "");
  public static final EdiReleaseMapUnitMatchEnum ByUnitIdOnly = new EdiReleaseMapUnitMatchEnum("ByUnitIdOnly", "atom.EdiReleaseMapUnitMatchEnum.ByUnitIdOnly.description", "atom.EdiReleaseMapUnitMatchEnum.ByUnitIdOnly.code", "", "", "");

  public static EdiReleaseMapUnitMatchEnum getEnum(String inName) {
    return (EdiReleaseMapUnitMatchEnum) getEnum(EdiReleaseMapUnitMatchEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EdiReleaseMapUnitMatchEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EdiReleaseMapUnitMatchEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EdiReleaseMapUnitMatchEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EdiReleaseMapUnitMatchEnum.class);
  }

  protected EdiReleaseMapUnitMatchEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEdiReleaseMapUnitMatchEnum";
  }
}
