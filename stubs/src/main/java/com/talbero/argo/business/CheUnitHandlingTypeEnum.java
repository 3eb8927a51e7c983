package com.talbero.argo.business;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CheUnitHandlingTypeEnum atom, real constants keyed by their names. */
public class CheUnitHandlingTypeEnum extends AtomizedEnum {

  public static final CheUnitHandlingTypeEnum LIFT = new CheUnitHandlingTypeEnum("LIFT", "atom.CheUnitHandlingTypeEnum.LIFT.description", "atom.CheUnitHandlingTypeEnum.LIFT.code", "", "", "");
  public static final CheUnitHandlingTypeEnum CARRY = new CheUnitHandlingTypeEnum("CARRY", "atom.CheUnitHandlingTypeEnum.CARRY.description", "atom.CheUnitHandlingTypeEnum.CARRY.code", "", "", "");

  public static CheUnitHandlingTypeEnum getEnum(String inName) {
    return (CheUnitHandlingTypeEnum) getEnum(CheUnitHandlingTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CheUnitHandlingTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CheUnitHandlingTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CheUnitHandlingTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CheUnitHandlingTypeEnum.class);
  }

  protected CheUnitHandlingTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCheUnitHandlingTypeEnum";
  }
}
