/*
 * Declares one constant, ALUMINUM; each static lookup just passes this class to the inherited
 * method.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipMaterialEnum atom, real constants keyed by their names. */
public class EquipMaterialEnum extends AtomizedEnum {

  public static final EquipMaterialEnum ALUMINUM = new EquipMaterialEnum("ALUMINUM", "atom.EquipMaterialEnum.ALUMINUM.description", "atom.EquipMaterialEnum.ALUMINUM.code", "", "", "");

  public static EquipMaterialEnum getEnum(String inName) {
    return (EquipMaterialEnum) getEnum(EquipMaterialEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipMaterialEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipMaterialEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipMaterialEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipMaterialEnum.class);
  }

  protected EquipMaterialEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipMaterialEnum";
  }
}
