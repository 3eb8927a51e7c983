/*
 * Declares five length constants keyed by their names, NOM20, NOM40, NOM45, NOM22 and NOMXX.
 * Unlike the height constants, they offer no conversion to units, and the lookups delegate to
 * inherited methods.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipNominalLengthEnum atom, real constants keyed by their names. */
public class EquipNominalLengthEnum extends AtomizedEnum {

  public static final EquipNominalLengthEnum NOM20 = new EquipNominalLengthEnum("NOM20", "atom.EquipNominalLengthEnum.NOM20.description", "atom.EquipNominalLengthEnum.NOM20.code", "", "", "");
  public static final EquipNominalLengthEnum NOM40 = new EquipNominalLengthEnum("NOM40", "atom.EquipNominalLengthEnum.NOM40.description", "atom.EquipNominalLengthEnum.NOM40.code", "", "", "");
  public static final EquipNominalLengthEnum NOM45 = new EquipNominalLengthEnum("NOM45", "atom.EquipNominalLengthEnum.NOM45.description", "atom.EquipNominalLengthEnum.NOM45.code", "", "", "");
  public static final EquipNominalLengthEnum NOM22 = new EquipNominalLengthEnum("NOM22", "atom.EquipNominalLengthEnum.NOM22.description", "atom.EquipNominalLengthEnum.NOM22.code", "", "", "");
  public static final EquipNominalLengthEnum NOMXX = new EquipNominalLengthEnum("NOMXX", "atom.EquipNominalLengthEnum.NOMXX.description", "atom.EquipNominalLengthEnum.NOMXX.code", "", "", "");

  public static EquipNominalLengthEnum getEnum(String inName) {
    return (EquipNominalLengthEnum) getEnum(EquipNominalLengthEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipNominalLengthEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipNominalLengthEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipNominalLengthEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipNominalLengthEnum.class);
  }

  protected EquipNominalLengthEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipNominalLengthEnum";
  }
}
