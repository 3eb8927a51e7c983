package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WeekdayEnum atom, real constants keyed by their names. */
public class WeekdayEnum extends AtomizedEnum {


  public static WeekdayEnum getEnum(String inName) {
    return (WeekdayEnum) getEnum(WeekdayEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WeekdayEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WeekdayEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WeekdayEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WeekdayEnum.class);
  }

  protected WeekdayEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWeekdayEnum";
  }
}
