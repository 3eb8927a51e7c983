/*
 * Declares one constant, NONE; the static lookups pass this class to the inherited methods, and
 * getList returns what getEnumList does.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipEventsTypeToRecordEnum atom, real constants keyed by their names. */
public class EquipEventsTypeToRecordEnum extends AtomizedEnum {

  public static final EquipEventsTypeToRecordEnum NONE = new EquipEventsTypeToRecordEnum("NONE", "atom.EquipEventsTypeToRecordEnum.NONE.description", "atom.EquipEventsTypeToRecordEnum.NONE.code", "", "", "");

  public static EquipEventsTypeToRecordEnum getEnum(String inName) {
    return (EquipEventsTypeToRecordEnum) getEnum(EquipEventsTypeToRecordEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipEventsTypeToRecordEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipEventsTypeToRecordEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipEventsTypeToRecordEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipEventsTypeToRecordEnum.class);
  }

  protected EquipEventsTypeToRecordEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipEventsTypeToRecordEnum";
  }
}
