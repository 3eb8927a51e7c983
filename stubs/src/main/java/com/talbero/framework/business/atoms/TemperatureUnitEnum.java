package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.MeasurementUnit;

import java.util.List;

/** Stand-in for the host framework: units of temperature, keyed by symbol; UnitUtils converts between them. */
public class TemperatureUnitEnum extends AtomizedEnum implements MeasurementUnit {

  public static final TemperatureUnitEnum C = new TemperatureUnitEnum("C", "atom.TemperatureUnitEnum.C.description", "atom.TemperatureUnitEnum.C.code", "", "", "");
  public static final TemperatureUnitEnum F = new TemperatureUnitEnum("F", "atom.TemperatureUnitEnum.F.description", "atom.TemperatureUnitEnum.F.code", "", "", "");

  public static List getEnumList() {
    return getEnumList(TemperatureUnitEnum.class);
  }

  protected TemperatureUnitEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeTemperatureUnitEnum";
  }
}
