package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the ChargeableUnitEventTypeEnum atom, real constants keyed by their names. */
public class ChargeableUnitEventTypeEnum extends AtomizedEnum {

  public static final ChargeableUnitEventTypeEnum STORAGE = new ChargeableUnitEventTypeEnum("STORAGE", "atom.ChargeableUnitEventTypeEnum.STORAGE.description", "atom.ChargeableUnitEventTypeEnum.STORAGE.code", "", "", "");
  public static final ChargeableUnitEventTypeEnum REEFER = new ChargeableUnitEventTypeEnum("REEFER", "atom.ChargeableUnitEventTypeEnum.REEFER.description", "atom.ChargeableUnitEventTypeEnum.REEFER.code", "", "", "");
  public static final ChargeableUnitEventTypeEnum LINE_STORAGE = new ChargeableUnitEventTypeEnum("LINE_STORAGE", "atom.ChargeableUnitEventTypeEnum.LINE_STORAGE.description", "atom.ChargeableUnitEventTypeEnum.LINE_STORAGE.code", "", "", "");

  public static ChargeableUnitEventTypeEnum getEnum(String inName) {
    return (ChargeableUnitEventTypeEnum) getEnum(ChargeableUnitEventTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(ChargeableUnitEventTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(ChargeableUnitEventTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(ChargeableUnitEventTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(ChargeableUnitEventTypeEnum.class);
  }

  protected ChargeableUnitEventTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeChargeableUnitEventTypeEnum";
  }
}
