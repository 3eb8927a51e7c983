/*
 * Declares seven equipment kinds as AtomizedEnum constants built from resource keys named after
 * each constant. The static lookups hand CheKindEnum.class to the inherited helpers, and getList
 * returns the getEnumList result.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CheKindEnum atom, real constants keyed by their names. */
public class CheKindEnum extends AtomizedEnum {

  public static final CheKindEnum QC = new CheKindEnum("QC", "atom.CheKindEnum.QC.description", "atom.CheKindEnum.QC.code", "", "", "");
  public static final CheKindEnum AGV = new CheKindEnum("AGV", "atom.CheKindEnum.AGV.description", "atom.CheKindEnum.AGV.code", "", "", "");
  public static final CheKindEnum ITV = new CheKindEnum("ITV", "atom.CheKindEnum.ITV.description", "atom.CheKindEnum.ITV.code", "", "", "");
  public static final CheKindEnum TT = new CheKindEnum("TT", "atom.CheKindEnum.TT.description", "atom.CheKindEnum.TT.code", "", "", "");
  public static final CheKindEnum SC = new CheKindEnum("SC", "atom.CheKindEnum.SC.description", "atom.CheKindEnum.SC.code", "", "", "");
  public static final CheKindEnum ASC = new CheKindEnum("ASC", "atom.CheKindEnum.ASC.description", "atom.CheKindEnum.ASC.code", "", "", "");
  public static final CheKindEnum ASH = new CheKindEnum("ASH", "atom.CheKindEnum.ASH.description", "atom.CheKindEnum.ASH.code", "", "", "");

  public static CheKindEnum getEnum(String inName) {
    return (CheKindEnum) getEnum(CheKindEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CheKindEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CheKindEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CheKindEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CheKindEnum.class);
  }

  protected CheKindEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCheKindEnum";
  }
}
