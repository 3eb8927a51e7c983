package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipmentOrderSubTypeEnum atom, real constants keyed by their names. */
public class EquipmentOrderSubTypeEnum extends AtomizedEnum {

  public static final EquipmentOrderSubTypeEnum ELO = new EquipmentOrderSubTypeEnum("ELO", "atom.EquipmentOrderSubTypeEnum.ELO.description", "atom.EquipmentOrderSubTypeEnum.ELO.code", "", "", "");
  public static final EquipmentOrderSubTypeEnum EDO = new EquipmentOrderSubTypeEnum("EDO", "atom.EquipmentOrderSubTypeEnum.EDO.description", "atom.EquipmentOrderSubTypeEnum.EDO.code", "", "", "");
  public static final EquipmentOrderSubTypeEnum RAIL = new EquipmentOrderSubTypeEnum("RAIL", "atom.EquipmentOrderSubTypeEnum.RAIL.description", "atom.EquipmentOrderSubTypeEnum.RAIL.code", "", "", "");
  public static final EquipmentOrderSubTypeEnum ERO = new EquipmentOrderSubTypeEnum("ERO", "atom.EquipmentOrderSubTypeEnum.ERO.description", "atom.EquipmentOrderSubTypeEnum.ERO.code", "", "", "");
  public static final EquipmentOrderSubTypeEnum BOOK = new EquipmentOrderSubTypeEnum("BOOK", "atom.EquipmentOrderSubTypeEnum.BOOK.description", "atom.EquipmentOrderSubTypeEnum.BOOK.code", "", "", "");

  public static EquipmentOrderSubTypeEnum getEnum(String inName) {
    return (EquipmentOrderSubTypeEnum) getEnum(EquipmentOrderSubTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipmentOrderSubTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipmentOrderSubTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipmentOrderSubTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipmentOrderSubTypeEnum.class);
  }

  protected EquipmentOrderSubTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  /** A booking's code is BKG, as INV071 reads an order's type in its list label ("(BKG "); the other sub types' codes are their keys. */
  protected String getCode() {
    return this == BOOK ? "BKG" : getKey();
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipmentOrderSubTypeEnum";
  }
}
