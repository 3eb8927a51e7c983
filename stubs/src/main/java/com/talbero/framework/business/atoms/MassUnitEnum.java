package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.MeasurementUnit;

import java.util.List;

/** Stand-in for the host framework: units of mass, keyed by symbol; UnitUtils converts between them. */
public class MassUnitEnum extends AtomizedEnum implements MeasurementUnit {

  public static final MassUnitEnum KILOGRAMS = new MassUnitEnum("KG", "atom.MassUnitEnum.KG.description", "atom.MassUnitEnum.KG.code", "", "", "");
  public static final MassUnitEnum POUNDS = new MassUnitEnum("LB", "atom.MassUnitEnum.LB.description", "atom.MassUnitEnum.LB.code", "", "", "");
  public static final MassUnitEnum GRAMS = new MassUnitEnum("G", "atom.MassUnitEnum.G.description", "atom.MassUnitEnum.G.code", "", "", "");

  public static List getEnumList() {
    return getEnumList(MassUnitEnum.class);
  }

  protected MassUnitEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeMassUnitEnum";
  }
}
