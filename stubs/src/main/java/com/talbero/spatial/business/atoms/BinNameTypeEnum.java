package com.talbero.spatial.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Map;

/** Stand-in for the host framework: the naming schemes of yard bins (the constants the module names). */
public class BinNameTypeEnum extends AtomizedEnum {
  public static final BinNameTypeEnum STANDARD = new BinNameTypeEnum("STANDARD", "atom.BinNameTypeEnum.STANDARD.description", "atom.BinNameTypeEnum.STANDARD.code", "", "", "");
  public static final BinNameTypeEnum ALTERNATE = new BinNameTypeEnum("ALTERNATE", "atom.BinNameTypeEnum.ALTERNATE.description", "atom.BinNameTypeEnum.ALTERNATE.code", "", "", "");

  public static BinNameTypeEnum getEnum(String inName) {
    return (BinNameTypeEnum) getEnum(BinNameTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(BinNameTypeEnum.class);
  }

  protected BinNameTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                  String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.spatial.business.atoms.UserTypeBinNameTypeEnum";
  }
}
