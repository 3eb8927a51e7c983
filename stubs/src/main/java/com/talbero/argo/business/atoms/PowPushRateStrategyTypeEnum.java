package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the PowPushRateStrategyTypeEnum atom, real constants keyed by their names. */
public class PowPushRateStrategyTypeEnum extends AtomizedEnum {

  public static final PowPushRateStrategyTypeEnum INTERBLOCK = new PowPushRateStrategyTypeEnum("INTERBLOCK", "atom.PowPushRateStrategyTypeEnum.INTERBLOCK.description", "atom.PowPushRateStrategyTypeEnum.INTERBLOCK.code", "", "", "");
  public static final PowPushRateStrategyTypeEnum INTRABLOCK = new PowPushRateStrategyTypeEnum("INTRABLOCK", "atom.PowPushRateStrategyTypeEnum.INTRABLOCK.description", "atom.PowPushRateStrategyTypeEnum.INTRABLOCK.code", "", "", "");

  public static PowPushRateStrategyTypeEnum getEnum(String inName) {
    return (PowPushRateStrategyTypeEnum) getEnum(PowPushRateStrategyTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(PowPushRateStrategyTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(PowPushRateStrategyTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(PowPushRateStrategyTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(PowPushRateStrategyTypeEnum.class);
  }

  protected PowPushRateStrategyTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypePowPushRateStrategyTypeEnum";
  }
}
