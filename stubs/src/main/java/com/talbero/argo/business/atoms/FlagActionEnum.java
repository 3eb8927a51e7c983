package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the FlagActionEnum atom, real constants keyed by their names. */
public class FlagActionEnum extends AtomizedEnum {

  public static final FlagActionEnum RELEASE_HOLD = new FlagActionEnum("RELEASE_HOLD", "atom.FlagActionEnum.RELEASE_HOLD.description", "atom.FlagActionEnum.RELEASE_HOLD.code", "", "", "");
  public static final FlagActionEnum GRANT_PERMISSION = new FlagActionEnum("GRANT_PERMISSION", "atom.FlagActionEnum.GRANT_PERMISSION.description", "atom.FlagActionEnum.GRANT_PERMISSION.code", "", "", "");
  public static final FlagActionEnum CANCEL_PERMISSION = new FlagActionEnum("CANCEL_PERMISSION", "atom.FlagActionEnum.CANCEL_PERMISSION.description", "atom.FlagActionEnum.CANCEL_PERMISSION.code", "", "", "");
  public static final FlagActionEnum ADD_HOLD = new FlagActionEnum("ADD_HOLD", "atom.FlagActionEnum.ADD_HOLD.description", "atom.FlagActionEnum.ADD_HOLD.code", "", "", "");

  public static FlagActionEnum getEnum(String inName) {
    return (FlagActionEnum) getEnum(FlagActionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(FlagActionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FlagActionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(FlagActionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FlagActionEnum.class);
  }

  protected FlagActionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeFlagActionEnum";
  }
}
