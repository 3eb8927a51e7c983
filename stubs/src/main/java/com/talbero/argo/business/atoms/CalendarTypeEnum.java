package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CalendarTypeEnum atom, real constants keyed by their names. */
public class CalendarTypeEnum extends AtomizedEnum {

  public static final CalendarTypeEnum POWER = new CalendarTypeEnum("POWER", "atom.CalendarTypeEnum.POWER.description", "atom.CalendarTypeEnum.POWER.code", "", "", "");
  public static final CalendarTypeEnum STORAGE = new CalendarTypeEnum("STORAGE", "atom.CalendarTypeEnum.STORAGE.description", "atom.CalendarTypeEnum.STORAGE.code", "", "", "");

  public static CalendarTypeEnum getEnum(String inName) {
    return (CalendarTypeEnum) getEnum(CalendarTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CalendarTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CalendarTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CalendarTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CalendarTypeEnum.class);
  }

  protected CalendarTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCalendarTypeEnum";
  }
}
