package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: how often a calendar event repeats. */
public class AppCalendarIntervalEnum extends AtomizedEnum {

  public static final AppCalendarIntervalEnum WEEKLY = new AppCalendarIntervalEnum("WEEKLY", "atom.AppCalendarIntervalEnum.WEEKLY.description", "atom.AppCalendarIntervalEnum.WEEKLY.code", "", "", "");

  public static AppCalendarIntervalEnum getEnum(String inName) {
    return (AppCalendarIntervalEnum) getEnum(AppCalendarIntervalEnum.class, inName);
  }

  protected AppCalendarIntervalEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeAppCalendarIntervalEnum";
  }
}
