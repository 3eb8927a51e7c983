/*
 * Declares four constants keyed by their mixed-case names, such as NoGuardian and
 * MatchByCarrierId2; the static lookups delegate to the inherited methods, and getMappingClassName
 * returns a fixed class name.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EdiReleaseMapCarrierMatchEnum atom, real constants keyed by their names. */
public class EdiReleaseMapCarrierMatchEnum extends AtomizedEnum {

  public static final EdiReleaseMapCarrierMatchEnum NoGuardian = new EdiReleaseMapCarrierMatchEnum("NoGuardian", "atom.EdiReleaseMapCarrierMatchEnum.NoGuardian.description", "atom.EdiReleaseMapCarrierMatchEnum.NoGuardian.code", "", "", "");
  public static final EdiReleaseMapCarrierMatchEnum MatchByCarrierId = new EdiReleaseMapCarrierMatchEnum("MatchByCarrierId", "atom.EdiReleaseMapCarrierMatchEnum.MatchByCarrierId.description", "atom.EdiReleaseMapCarrierMatchEnum.MatchByCarrierId.code", "", "", "");
  public static final EdiReleaseMapCarrierMatchEnum MatchByCarrierVisit = new EdiReleaseMapCarrierMatchEnum("MatchByCarrierVisit", "atom.EdiReleaseMapCarrierMatchEnum.MatchByCarrierVisit.description", "atom.EdiReleaseMapCarrierMatchEnum.MatchByCarrierVisit.code", "", "", "");
  public static final EdiReleaseMapCarrierMatchEnum MatchByCarrierId2 = new EdiReleaseMapCarrierMatchEnum("MatchByCarrierId2", "atom.EdiReleaseMapCarrierMatchEnum.MatchByCarrierId2.description", "atom.EdiReleaseMapCarrierMatchEnum.MatchByCarrierId2.code", "", "", "");

  public static EdiReleaseMapCarrierMatchEnum getEnum(String inName) {
    return (EdiReleaseMapCarrierMatchEnum) getEnum(EdiReleaseMapCarrierMatchEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EdiReleaseMapCarrierMatchEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EdiReleaseMapCarrierMatchEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EdiReleaseMapCarrierMatchEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EdiReleaseMapCarrierMatchEnum.class);
  }

  protected EdiReleaseMapCarrierMatchEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEdiReleaseMapCarrierMatchEnum";
  }
}
