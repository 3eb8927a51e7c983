package com.talbero.framework.util.unit;

/** Stand-in for the host framework: units of mass (the user units of mass fields); UnitUtils converts between them. */
public enum MassUnit implements MeasurementUnit {
  KILOGRAMS("KG"), POUNDS("LB"), GRAMS("G");

  private final String _name;

  MassUnit(String inName) {
    _name = inName;
  }

  public String getName() {
    return _name;
  }
}
