/*
 * Declares twelve two-letter constants, each keyed by its own letters, with description and code
 * resource keys built from them and with empty colour and icon strings. Lookups by name, map, list
 * or iterator pass this class to the inherited methods, getList returns what getEnumList does, and
 * getMappingClassName returns a fixed class name.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipIsoGroupEnum atom, real constants keyed by their names. */
public class EquipIsoGroupEnum extends AtomizedEnum {

  public static final EquipIsoGroupEnum GP = new EquipIsoGroupEnum("GP", "atom.EquipIsoGroupEnum.GP.description", "atom.EquipIsoGroupEnum.GP.code", "", "", "");
  public static final EquipIsoGroupEnum CH = new EquipIsoGroupEnum("CH", "atom.EquipIsoGroupEnum.CH.description", "atom.EquipIsoGroupEnum.CH.code", "", "", "");
  public static final EquipIsoGroupEnum VH = new EquipIsoGroupEnum("VH", "atom.EquipIsoGroupEnum.VH.description", "atom.EquipIsoGroupEnum.VH.code", "", "", "");
  public static final EquipIsoGroupEnum PS = new EquipIsoGroupEnum("PS", "atom.EquipIsoGroupEnum.PS.description", "atom.EquipIsoGroupEnum.PS.code", "", "", "");
  public static final EquipIsoGroupEnum PL = new EquipIsoGroupEnum("PL", "atom.EquipIsoGroupEnum.PL.description", "atom.EquipIsoGroupEnum.PL.code", "", "", "");
  public static final EquipIsoGroupEnum PC = new EquipIsoGroupEnum("PC", "atom.EquipIsoGroupEnum.PC.description", "atom.EquipIsoGroupEnum.PC.code", "", "", "");
  public static final EquipIsoGroupEnum UT = new EquipIsoGroupEnum("UT", "atom.EquipIsoGroupEnum.UT.description", "atom.EquipIsoGroupEnum.UT.code", "", "", "");
  public static final EquipIsoGroupEnum NA = new EquipIsoGroupEnum("NA", "atom.EquipIsoGroupEnum.NA.description", "atom.EquipIsoGroupEnum.NA.code", "", "", "");
  public static final EquipIsoGroupEnum TD = new EquipIsoGroupEnum("TD", "atom.EquipIsoGroupEnum.TD.description", "atom.EquipIsoGroupEnum.TD.code", "", "", "");
  public static final EquipIsoGroupEnum TN = new EquipIsoGroupEnum("TN", "atom.EquipIsoGroupEnum.TN.description", "atom.EquipIsoGroupEnum.TN.code", "", "", "");
  public static final EquipIsoGroupEnum PR = new EquipIsoGroupEnum("PR", "atom.EquipIsoGroupEnum.PR.description", "atom.EquipIsoGroupEnum.PR.code", "", "", "");
  public static final EquipIsoGroupEnum GU = new EquipIsoGroupEnum("GU", "atom.EquipIsoGroupEnum.GU.description", "atom.EquipIsoGroupEnum.GU.code", "", "", "");

  public static EquipIsoGroupEnum getEnum(String inName) {
    return (EquipIsoGroupEnum) getEnum(EquipIsoGroupEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipIsoGroupEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipIsoGroupEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipIsoGroupEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipIsoGroupEnum.class);
  }

  protected EquipIsoGroupEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipIsoGroupEnum";
  }
}
