/*
 * Declares three credit statuses as AtomizedEnum constants, with static lookups delegating to
 * inherited helpers using CreditStatusEnum.class.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CreditStatusEnum atom, real constants keyed by their names. */
public class CreditStatusEnum extends AtomizedEnum {

  public static final CreditStatusEnum OAC = new CreditStatusEnum("OAC", "atom.CreditStatusEnum.OAC.description", "atom.CreditStatusEnum.OAC.code", "", "", "");
  public static final CreditStatusEnum CASH = new CreditStatusEnum("CASH", "atom.CreditStatusEnum.CASH.description", "atom.CreditStatusEnum.CASH.code", "", "", "");
  public static final CreditStatusEnum CHECK = new CreditStatusEnum("CHECK", "atom.CreditStatusEnum.CHECK.description", "atom.CreditStatusEnum.CHECK.code", "", "", "");

  public static CreditStatusEnum getEnum(String inName) {
    return (CreditStatusEnum) getEnum(CreditStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CreditStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CreditStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CreditStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CreditStatusEnum.class);
  }

  protected CreditStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCreditStatusEnum";
  }
}
