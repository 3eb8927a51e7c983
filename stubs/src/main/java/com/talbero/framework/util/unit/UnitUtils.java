package com.talbero.framework.util.unit;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * Stand-in for the host framework: converts values between units of measure (by each unit's
 * name: mass through kilograms, length through millimetres, temperature through Celsius), finds
 * a unit by name and tells the user unit of a measured field.
 */
public class UnitUtils {

  /** A unit name that none of the candidate units has. */
  public static class UnknownUnitException extends Exception {
    public UnknownUnitException(String inMessage) {
      super(inMessage);
    }
  }

  private static double toStandard(String inUnit, double inValue) {
    return "LB".equals(inUnit) ? inValue * 0.45359237 : "G".equals(inUnit) ? inValue / 1000
        : "CM".equals(inUnit) ? inValue * 10 : "F".equals(inUnit) ? (inValue - 32) * 5 / 9 : inValue;
  }

  private static double fromStandard(String inUnit, double inValue) {
    return "LB".equals(inUnit) ? inValue / 0.45359237 : "G".equals(inUnit) ? inValue * 1000
        : "CM".equals(inUnit) ? inValue / 10 : "F".equals(inUnit) ? inValue * 9 / 5 + 32 : inValue;
  }

  public static Double convertTo(Double inValue, MeasurementUnit inFromUnit, MeasurementUnit inToUnit) {
    if (inValue == null || inFromUnit == null || inToUnit == null || inFromUnit.getName().equals(inToUnit.getName())) {
      return inValue;
    }
    return fromStandard(inToUnit.getName(), toStandard(inFromUnit.getName(), inValue));
  }

  /** Converts a number (or its text) and gives it as the requested class (Double, Long, Integer or String). */
  public static Object convertToValue(Object inValue, MeasurementUnit inFromUnit, MeasurementUnit inToUnit, Class inClass) {
    if (inValue == null) {
      return null;
    }
    double value = inValue instanceof Number ? ((Number) inValue).doubleValue() : Double.parseDouble(inValue.toString().trim());
    Double converted = convertTo(value, inFromUnit, inToUnit);
    return inClass == Long.class ? Long.valueOf(Math.round(converted)) : inClass == Integer.class
        ? Integer.valueOf((int) Math.round(converted)) : inClass == String.class ? converted.toString() : converted;
  }

  /** The candidate unit named so (ignoring case), the default for no name; an unknown name is an exception. */
  public static MeasurementUnit lookupUnit(String inUnitName, List inPotentialUnits, MeasurementUnit inDefaultUnit)
      throws UnknownUnitException {
    if (inUnitName == null || inUnitName.trim().length() == 0) {
      return inDefaultUnit;
    }
    for (Object unit : inPotentialUnits) {
      if (((MeasurementUnit) unit).getName().equalsIgnoreCase(inUnitName.trim())) {
        return (MeasurementUnit) unit;
      }
    }
    throw new UnknownUnitException("unknown unit " + inUnitName);
  }

  /** The unit the current user sees the field in (MassUnit, TemperatureUnit or another unit), or null if it is not measured. */
  public static MeasurementUnit getMeasuredUnit(MetafieldId inField) {
    Metafield field = inField == null ? null : Roastery.getMetafieldDictionary().findMetafield(inField);
    Measured measured = field == null ? null : field.getMeasured();
    MeasurementUnit unit = measured == null ? null : measured.getUserUnit();
    if (unit instanceof AtomizedEnum) {
      for (MassUnit m : MassUnit.values()) {
        if (m.getName().equals(unit.getName())) {
          return m;
        }
      }
      for (TemperatureUnit t : TemperatureUnit.values()) {
        if (t.getName().equals(unit.getName())) {
          return t;
        }
      }
    }
    return unit;
  }
}
