/*
 * Creates no instances of itself; its static lookups only hand this class to the inherited
 * methods.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EcAlarmPriorityEnum atom, real constants keyed by their names. */
public class EcAlarmPriorityEnum extends AtomizedEnum {


  public static EcAlarmPriorityEnum getEnum(String inName) {
    return (EcAlarmPriorityEnum) getEnum(EcAlarmPriorityEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EcAlarmPriorityEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EcAlarmPriorityEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EcAlarmPriorityEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EcAlarmPriorityEnum.class);
  }

  protected EcAlarmPriorityEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEcAlarmPriorityEnum";
  }
}
