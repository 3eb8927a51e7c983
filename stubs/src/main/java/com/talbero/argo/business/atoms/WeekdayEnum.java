package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WeekdayEnum atom, real constants keyed by their names. */
public class WeekdayEnum extends AtomizedEnum {

  public static final WeekdayEnum SUNDAY = new WeekdayEnum("SUNDAY", "atom.WeekdayEnum.SUNDAY.description", "atom.WeekdayEnum.SUNDAY.code", "", "", "");
  public static final WeekdayEnum MONDAY = new WeekdayEnum("MONDAY", "atom.WeekdayEnum.MONDAY.description", "atom.WeekdayEnum.MONDAY.code", "", "", "");
  public static final WeekdayEnum TUESDAY = new WeekdayEnum("TUESDAY", "atom.WeekdayEnum.TUESDAY.description", "atom.WeekdayEnum.TUESDAY.code", "", "", "");
  public static final WeekdayEnum WEDNESDAY = new WeekdayEnum("WEDNESDAY", "atom.WeekdayEnum.WEDNESDAY.description", "atom.WeekdayEnum.WEDNESDAY.code", "", "", "");
  public static final WeekdayEnum THURSDAY = new WeekdayEnum("THURSDAY", "atom.WeekdayEnum.THURSDAY.description", "atom.WeekdayEnum.THURSDAY.code", "", "", "");
  public static final WeekdayEnum FRIDAY = new WeekdayEnum("FRIDAY", "atom.WeekdayEnum.FRIDAY.description", "atom.WeekdayEnum.FRIDAY.code", "", "", "");
  public static final WeekdayEnum SATURDAY = new WeekdayEnum("SATURDAY", "atom.WeekdayEnum.SATURDAY.description", "atom.WeekdayEnum.SATURDAY.code", "", "", "");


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
