/*
 * Creates no instances of itself; every static lookup just passes this class to the inherited
 * method.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EcAlarmTypeEnum atom, real constants keyed by their names. */
public class EcAlarmTypeEnum extends AtomizedEnum {


  public static EcAlarmTypeEnum getEnum(String inName) {
    return (EcAlarmTypeEnum) getEnum(EcAlarmTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EcAlarmTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EcAlarmTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EcAlarmTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EcAlarmTypeEnum.class);
  }

  protected EcAlarmTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEcAlarmTypeEnum";
  }
}
