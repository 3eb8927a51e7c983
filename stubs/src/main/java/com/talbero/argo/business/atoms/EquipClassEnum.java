/*
 * Declares five constants, ACCESSORY, CHASSIS, CONTAINER, MAFI and DUMMY, keyed by their names
 * with empty colour and icon strings; the static lookups delegate to the inherited methods.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipClassEnum atom, real constants keyed by their names. */
public class EquipClassEnum extends AtomizedEnum {

  public static final EquipClassEnum ACCESSORY = new EquipClassEnum("ACCESSORY", "atom.EquipClassEnum.ACCESSORY.description", "atom.EquipClassEnum.ACCESSORY.code", "", "", "");
  public static final EquipClassEnum CHASSIS = new EquipClassEnum("CHASSIS", "atom.EquipClassEnum.CHASSIS.description", "atom.EquipClassEnum.CHASSIS.code", "", "", "");
  public static final EquipClassEnum CONTAINER = new EquipClassEnum("CONTAINER", "atom.EquipClassEnum.CONTAINER.description", "atom.EquipClassEnum.CONTAINER.code", "", "", "");
  public static final EquipClassEnum MAFI = new EquipClassEnum("MAFI", "atom.EquipClassEnum.MAFI.description", "atom.EquipClassEnum.MAFI.code", "", "", "");
  public static final EquipClassEnum DUMMY = new EquipClassEnum("DUMMY", "atom.EquipClassEnum.DUMMY.description", "atom.EquipClassEnum.DUMMY.code", "", "", "");

  public static EquipClassEnum getEnum(String inName) {
    return (EquipClassEnum) getEnum(EquipClassEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipClassEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipClassEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipClassEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipClassEnum.class);
  }

  protected EquipClassEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipClassEnum";
  }
}
