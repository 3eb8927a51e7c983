/*
 * Declares two constants, RESOLVED and ACTIVE, keyed by their names; lookups by name, map, list or
 * iterator delegate to inherited methods with this class.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EcAlarmStatusEnum atom, real constants keyed by their names. */
public class EcAlarmStatusEnum extends AtomizedEnum {

  public static final EcAlarmStatusEnum RESOLVED = new EcAlarmStatusEnum("RESOLVED", "atom.EcAlarmStatusEnum.RESOLVED.description", "atom.EcAlarmStatusEnum.RESOLVED.code", "", "", "");
  public static final EcAlarmStatusEnum ACTIVE = new EcAlarmStatusEnum("ACTIVE", "atom.EcAlarmStatusEnum.ACTIVE.description", "atom.EcAlarmStatusEnum.ACTIVE.code", "", "", "");

  public static EcAlarmStatusEnum getEnum(String inName) {
    return (EcAlarmStatusEnum) getEnum(EcAlarmStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EcAlarmStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EcAlarmStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EcAlarmStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EcAlarmStatusEnum.class);
  }

  protected EcAlarmStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEcAlarmStatusEnum";
  }
}
