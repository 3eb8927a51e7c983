package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the FlagStatusEnum atom, real constants keyed by their names. */
public class FlagStatusEnum extends AtomizedEnum {

  public static final FlagStatusEnum RELEASED = new FlagStatusEnum("RELEASED", "atom.FlagStatusEnum.RELEASED.description", "atom.FlagStatusEnum.RELEASED.code", "", "", "");
  public static final FlagStatusEnum ACTIVE = new FlagStatusEnum("ACTIVE", "atom.FlagStatusEnum.ACTIVE.description", "atom.FlagStatusEnum.ACTIVE.code", "", "", "");
  public static final FlagStatusEnum GRANTED = new FlagStatusEnum("GRANTED", "atom.FlagStatusEnum.GRANTED.description", "atom.FlagStatusEnum.GRANTED.code", "", "", "");
  public static final FlagStatusEnum REQUIRED = new FlagStatusEnum("REQUIRED", "atom.FlagStatusEnum.REQUIRED.description", "atom.FlagStatusEnum.REQUIRED.code", "", "", "");

  public static FlagStatusEnum getEnum(String inName) {
    return (FlagStatusEnum) getEnum(FlagStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(FlagStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FlagStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(FlagStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FlagStatusEnum.class);
  }

  protected FlagStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeFlagStatusEnum";
  }
}
