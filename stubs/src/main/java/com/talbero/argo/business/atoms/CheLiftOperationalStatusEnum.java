/*
 * Declares two lift statuses as AtomizedEnum constants, with static lookups that pass the class
 * literal to inherited helpers and getList returning the getEnumList result.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CheLiftOperationalStatusEnum atom, real constants keyed by their names. */
public class CheLiftOperationalStatusEnum extends AtomizedEnum {

  public static final CheLiftOperationalStatusEnum FULL = new CheLiftOperationalStatusEnum("FULL", "atom.CheLiftOperationalStatusEnum.FULL.description", "atom.CheLiftOperationalStatusEnum.FULL.code", "", "", "");
  public static final CheLiftOperationalStatusEnum OUTOFSERVICE = new CheLiftOperationalStatusEnum("OUTOFSERVICE", "atom.CheLiftOperationalStatusEnum.OUTOFSERVICE.description", "atom.CheLiftOperationalStatusEnum.OUTOFSERVICE.code", "", "", "");

  public static CheLiftOperationalStatusEnum getEnum(String inName) {
    return (CheLiftOperationalStatusEnum) getEnum(CheLiftOperationalStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CheLiftOperationalStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CheLiftOperationalStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CheLiftOperationalStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CheLiftOperationalStatusEnum.class);
  }

  protected CheLiftOperationalStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCheLiftOperationalStatusEnum";
  }
}
