/*
 * Declares the reefer equipment types as AtomizedEnum constants built from resource keys named
 * after each constant. The static lookups pass EquipRfrTypeEnum.class to inherited helpers,
 * getList returns the getEnumList result, and getMappingClassName returns a fixed class name.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipRfrTypeEnum atom, real constants keyed by their names. */
public class EquipRfrTypeEnum extends AtomizedEnum {

  public static final EquipRfrTypeEnum NON_RFR = new EquipRfrTypeEnum("NON_RFR", "atom.EquipRfrTypeEnum.NON_RFR.description", "atom.EquipRfrTypeEnum.NON_RFR.code", "", "", "");
  public static final EquipRfrTypeEnum INTEG_AIR = new EquipRfrTypeEnum("INTEG_AIR", "atom.EquipRfrTypeEnum.INTEG_AIR.description", "atom.EquipRfrTypeEnum.INTEG_AIR.code", "", "", "");
  public static final EquipRfrTypeEnum INTEG_AIR_SINGLE = new EquipRfrTypeEnum("INTEG_AIR_SINGLE", "atom.EquipRfrTypeEnum.INTEG_AIR_SINGLE.description", "atom.EquipRfrTypeEnum.INTEG_AIR_SINGLE.code", "", "", "");
  public static final EquipRfrTypeEnum INTEG_H20 = new EquipRfrTypeEnum("INTEG_H20", "atom.EquipRfrTypeEnum.INTEG_H20.description", "atom.EquipRfrTypeEnum.INTEG_H20.code", "", "", "");
  public static final EquipRfrTypeEnum INTEG_H20_SINGLE = new EquipRfrTypeEnum("INTEG_H20_SINGLE", "atom.EquipRfrTypeEnum.INTEG_H20_SINGLE.description", "atom.EquipRfrTypeEnum.INTEG_H20_SINGLE.code", "", "", "");
  public static final EquipRfrTypeEnum FANTAINER = new EquipRfrTypeEnum("FANTAINER", "atom.EquipRfrTypeEnum.FANTAINER.description", "atom.EquipRfrTypeEnum.FANTAINER.code", "", "", "");
  public static final EquipRfrTypeEnum PORTHOLE = new EquipRfrTypeEnum("PORTHOLE", "atom.EquipRfrTypeEnum.PORTHOLE.description", "atom.EquipRfrTypeEnum.PORTHOLE.code", "", "", "");
  public static final EquipRfrTypeEnum INTEG_UNK = new EquipRfrTypeEnum("INTEG_UNK", "atom.EquipRfrTypeEnum.INTEG_UNK.description", "atom.EquipRfrTypeEnum.INTEG_UNK.code", "", "", "");

  public static EquipRfrTypeEnum getEnum(String inName) {
    return (EquipRfrTypeEnum) getEnum(EquipRfrTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipRfrTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipRfrTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipRfrTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipRfrTypeEnum.class);
  }

  protected EquipRfrTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipRfrTypeEnum";
  }
}
