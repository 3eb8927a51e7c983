/*
 * Declares fourteen height constants keyed by their names and adds getValueInUnits, which reads
 * the digits after NOM as feet followed by one inch digit. For example, NOM86 is 8 ft 6 in, which
 * is 102 in or 2590.8 mm, and NOM102 is 10 ft 2 in, which is 3098.8 mm. A key without two or three
 * digits, such as NOMNA, gives 0. CENTIMETERS divides the millimetres by 10, and any other unit
 * gets millimetres.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EquipNominalHeightEnum atom, real constants keyed by their names. */
public class EquipNominalHeightEnum extends AtomizedEnum {

  public static final EquipNominalHeightEnum NOM21 = new EquipNominalHeightEnum("NOM21", "atom.EquipNominalHeightEnum.NOM21.description", "atom.EquipNominalHeightEnum.NOM21.code", "", "", "");
  public static final EquipNominalHeightEnum NOM80 = new EquipNominalHeightEnum("NOM80", "atom.EquipNominalHeightEnum.NOM80.description", "atom.EquipNominalHeightEnum.NOM80.code", "", "", "");
  public static final EquipNominalHeightEnum NOM86 = new EquipNominalHeightEnum("NOM86", "atom.EquipNominalHeightEnum.NOM86.description", "atom.EquipNominalHeightEnum.NOM86.code", "", "", "");
  public static final EquipNominalHeightEnum NOMNA = new EquipNominalHeightEnum("NOMNA", "atom.EquipNominalHeightEnum.NOMNA.description", "atom.EquipNominalHeightEnum.NOMNA.code", "", "", "");
  public static final EquipNominalHeightEnum NOM90 = new EquipNominalHeightEnum("NOM90", "atom.EquipNominalHeightEnum.NOM90.description", "atom.EquipNominalHeightEnum.NOM90.code", "", "", "");
  public static final EquipNominalHeightEnum NOM91 = new EquipNominalHeightEnum("NOM91", "atom.EquipNominalHeightEnum.NOM91.description", "atom.EquipNominalHeightEnum.NOM91.code", "", "", "");
  public static final EquipNominalHeightEnum NOM76 = new EquipNominalHeightEnum("NOM76", "atom.EquipNominalHeightEnum.NOM76.description", "atom.EquipNominalHeightEnum.NOM76.code", "", "", "");
  public static final EquipNominalHeightEnum NOM102 = new EquipNominalHeightEnum("NOM102", "atom.EquipNominalHeightEnum.NOM102.description", "atom.EquipNominalHeightEnum.NOM102.code", "", "", "");
  public static final EquipNominalHeightEnum NOM96 = new EquipNominalHeightEnum("NOM96", "atom.EquipNominalHeightEnum.NOM96.description", "atom.EquipNominalHeightEnum.NOM96.code", "", "", "");
  public static final EquipNominalHeightEnum NOM10 = new EquipNominalHeightEnum("NOM10", "atom.EquipNominalHeightEnum.NOM10.description", "atom.EquipNominalHeightEnum.NOM10.code", "", "", "");
  public static final EquipNominalHeightEnum NOM106 = new EquipNominalHeightEnum("NOM106", "atom.EquipNominalHeightEnum.NOM106.description", "atom.EquipNominalHeightEnum.NOM106.code", "", "", "");
  public static final EquipNominalHeightEnum NOM114 = new EquipNominalHeightEnum("NOM114", "atom.EquipNominalHeightEnum.NOM114.description", "atom.EquipNominalHeightEnum.NOM114.code", "", "", "");
  public static final EquipNominalHeightEnum NOM116 = new EquipNominalHeightEnum("NOM116", "atom.EquipNominalHeightEnum.NOM116.description", "atom.EquipNominalHeightEnum.NOM116.code", "", "", "");
  public static final EquipNominalHeightEnum NOM130 = new EquipNominalHeightEnum("NOM130", "atom.EquipNominalHeightEnum.NOM130.description", "atom.EquipNominalHeightEnum.NOM130.code", "", "", "");

  public static EquipNominalHeightEnum getEnum(String inName) {
    return (EquipNominalHeightEnum) getEnum(EquipNominalHeightEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EquipNominalHeightEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EquipNominalHeightEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EquipNominalHeightEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EquipNominalHeightEnum.class);
  }

  protected EquipNominalHeightEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEquipNominalHeightEnum";
  }

  /** The height in the unit (MM or CM): the key NOMfi is f feet i inches; 0 for one without a height. */
  public double getValueInUnits(LengthUnitEnum inUnit) {
    String digits = getKey().substring(3);
    if (!digits.matches("\\d{2,3}")) {
      return 0;
    }
    int inches = Integer.parseInt(digits.substring(0, digits.length() - 1)) * 12 + Integer.parseInt(digits.substring(digits.length() - 1));
    double mm = inches * 25.4;
    return LengthUnitEnum.CENTIMETERS.equals(inUnit) ? mm / 10 : mm;
  }
}
