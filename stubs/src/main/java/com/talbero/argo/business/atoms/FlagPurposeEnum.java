package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the FlagPurposeEnum atom, real constants keyed by their names. */
public class FlagPurposeEnum extends AtomizedEnum {

  public static final FlagPurposeEnum HOLD = new FlagPurposeEnum("HOLD", "atom.FlagPurposeEnum.HOLD.description", "atom.FlagPurposeEnum.HOLD.code", "", "", "");
  public static final FlagPurposeEnum PERMISSION = new FlagPurposeEnum("PERMISSION", "atom.FlagPurposeEnum.PERMISSION.description", "atom.FlagPurposeEnum.PERMISSION.code", "", "", "");

  public static FlagPurposeEnum getEnum(String inName) {
    return (FlagPurposeEnum) getEnum(FlagPurposeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(FlagPurposeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FlagPurposeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(FlagPurposeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FlagPurposeEnum.class);
  }

  protected FlagPurposeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeFlagPurposeEnum";
  }
}
