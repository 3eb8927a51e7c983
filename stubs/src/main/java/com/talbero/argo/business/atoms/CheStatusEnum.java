/*
 * Declares five status constants on AtomizedEnum, built from resource keys named after each
 * constant. The static lookups delegate to inherited helpers with CheStatusEnum.class.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CheStatusEnum atom, real constants keyed by their names. */
public class CheStatusEnum extends AtomizedEnum {

  public static final CheStatusEnum MANUAL = new CheStatusEnum("MANUAL", "atom.CheStatusEnum.MANUAL.description", "atom.CheStatusEnum.MANUAL.code", "", "", "");
  public static final CheStatusEnum WORKING = new CheStatusEnum("WORKING", "atom.CheStatusEnum.WORKING.description", "atom.CheStatusEnum.WORKING.code", "", "", "");
  public static final CheStatusEnum WANTTOQUIT = new CheStatusEnum("WANTTOQUIT", "atom.CheStatusEnum.WANTTOQUIT.description", "atom.CheStatusEnum.WANTTOQUIT.code", "", "", "");
  public static final CheStatusEnum REHANDLE = new CheStatusEnum("REHANDLE", "atom.CheStatusEnum.REHANDLE.description", "atom.CheStatusEnum.REHANDLE.code", "", "", "");
  public static final CheStatusEnum ONLINEREPAIR = new CheStatusEnum("ONLINEREPAIR", "atom.CheStatusEnum.ONLINEREPAIR.description", "atom.CheStatusEnum.ONLINEREPAIR.code", "", "", "");

  public static CheStatusEnum getEnum(String inName) {
    return (CheStatusEnum) getEnum(CheStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CheStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CheStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CheStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CheStatusEnum.class);
  }

  protected CheStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCheStatusEnum";
  }
}
