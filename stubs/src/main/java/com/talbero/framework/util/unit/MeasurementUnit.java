package com.talbero.framework.util.unit;

/** Stand-in for the host framework: a unit of measure, known by its name (its symbol, e.g. "KG", "C", "MM"). */
public interface MeasurementUnit {

  String getName();
}
