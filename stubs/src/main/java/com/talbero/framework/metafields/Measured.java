package com.talbero.framework.metafields;

import com.talbero.framework.util.unit.MeasurementUnit;

/** Stand-in for the host framework: the unit a measured field is stored in and the unit its users see. */
public interface Measured {

  MeasurementUnit getDataUnit();

  MeasurementUnit getUserUnit();
}
