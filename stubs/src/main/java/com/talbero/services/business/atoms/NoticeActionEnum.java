package com.talbero.services.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Map;

/** Stand-in for the host framework: how a notice is given (the constants the module names). */
public class NoticeActionEnum extends AtomizedEnum {
  public static final NoticeActionEnum EMAIL = new NoticeActionEnum("EMAIL", "atom.NoticeActionEnum.EMAIL.description", "atom.NoticeActionEnum.EMAIL.code", "", "", "");
  public static final NoticeActionEnum SMS = new NoticeActionEnum("SMS", "atom.NoticeActionEnum.SMS.description", "atom.NoticeActionEnum.SMS.code", "", "", "");
  public static final NoticeActionEnum GROOVY = new NoticeActionEnum("GROOVY", "atom.NoticeActionEnum.GROOVY.description", "atom.NoticeActionEnum.GROOVY.code", "", "", "");

  public static NoticeActionEnum getEnum(String inName) {
    return (NoticeActionEnum) getEnum(NoticeActionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(NoticeActionEnum.class);
  }

  protected NoticeActionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                  String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.services.business.atoms.UserTypeNoticeActionEnum";
  }
}
