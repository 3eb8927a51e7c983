package com.talbero.inventory.business.units;

import java.io.Serializable;

/**
 * The impediments the refresh job worked out for one unit, per mode of transport, until they are
 * stored on the unit.
 */
public class ImpedimentsBean {

  private final Serializable _unitGkey;
  private final String _impedimentVessel;
  private final String _impedimentRail;
  private final String _impedimentRoad;

  public ImpedimentsBean(Serializable inUnitGkey, String inImpedimentVessel, String inImpedimentRail, String inImpedimentRoad) {
    _unitGkey = inUnitGkey;
    _impedimentVessel = inImpedimentVessel;
    _impedimentRail = inImpedimentRail;
    _impedimentRoad = inImpedimentRoad;
  }

  public Serializable getUnitGkey() {
    return _unitGkey;
  }

  public String getImpedimentVessel() {
    return _impedimentVessel;
  }

  public String getImpedimentRail() {
    return _impedimentRail;
  }

  public String getImpedimentRoad() {
    return _impedimentRoad;
  }
}
