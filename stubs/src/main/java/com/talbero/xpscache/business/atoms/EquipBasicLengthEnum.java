package com.talbero.xpscache.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Map;

/** Stand-in for the host framework: the basic equipment lengths (the constants the module names). */
public class EquipBasicLengthEnum extends AtomizedEnum {
  public static final EquipBasicLengthEnum BASIC20 = new EquipBasicLengthEnum("BASIC20", "atom.EquipBasicLengthEnum.BASIC20.description", "atom.EquipBasicLengthEnum.BASIC20.code", "", "", "");
  public static final EquipBasicLengthEnum BASIC40 = new EquipBasicLengthEnum("BASIC40", "atom.EquipBasicLengthEnum.BASIC40.description", "atom.EquipBasicLengthEnum.BASIC40.code", "", "", "");

  public static EquipBasicLengthEnum getEnum(String inName) {
    return (EquipBasicLengthEnum) getEnum(EquipBasicLengthEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipBasicLengthEnum.class);
  }

  protected EquipBasicLengthEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                  String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.xpscache.business.atoms.UserTypeEquipBasicLengthEnum";
  }
}
