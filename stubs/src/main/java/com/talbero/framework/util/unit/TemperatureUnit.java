package com.talbero.framework.util.unit;

/** Stand-in for the host framework: units of temperature (the user units of temperature fields); UnitUtils converts between them. */
public enum TemperatureUnit implements MeasurementUnit {
  C("C"), F("F");

  private final String _name;

  TemperatureUnit(String inName) {
    _name = inName;
  }

  public String getName() {
    return _name;
  }
}
