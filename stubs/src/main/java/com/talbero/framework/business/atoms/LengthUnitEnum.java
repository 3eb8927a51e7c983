package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.unit.MeasurementUnit;

import java.util.List;

/** Stand-in for the host framework: units of length, keyed by symbol; UnitUtils converts between them. */
public class LengthUnitEnum extends AtomizedEnum implements MeasurementUnit {

  public static final LengthUnitEnum CENTIMETERS = new LengthUnitEnum("CM", "atom.LengthUnitEnum.CM.description", "atom.LengthUnitEnum.CM.code", "", "", "");
  public static final LengthUnitEnum MILLIMETERS = new LengthUnitEnum("MM", "atom.LengthUnitEnum.MM.description", "atom.LengthUnitEnum.MM.code", "", "", "");

  public static List getEnumList() {
    return getEnumList(LengthUnitEnum.class);
  }

  protected LengthUnitEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeLengthUnitEnum";
  }
}
