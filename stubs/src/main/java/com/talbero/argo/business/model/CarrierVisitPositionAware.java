package com.talbero.argo.business.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: a carrier visit with its place in a rotation of visits and the visit before it. */
public class CarrierVisitPositionAware {

  private final int _position;
  private final CarrierVisit _previousCv;

  private CarrierVisitPositionAware(int inPosition, CarrierVisit inPreviousCv) {
    _position = inPosition;
    _previousCv = inPreviousCv;
  }

  /** The visits of the rotation by their gkey, each with its place (from 0) and previous visit. */
  public static Map<Long, CarrierVisitPositionAware> buildCarrierVisitPositionAware(List<CarrierVisit> inRotation) {
    Map<Long, CarrierVisitPositionAware> map = new LinkedHashMap<Long, CarrierVisitPositionAware>();
    for (int i = 0; i < inRotation.size(); i++) {
      map.put(inRotation.get(i).getCvGkey(), new CarrierVisitPositionAware(i, i == 0 ? null : inRotation.get(i - 1)));
    }
    return map;
  }

  public int getPosition() {
    return _position;
  }

  public CarrierVisit getPreviousCv() {
    return _previousCv;
  }

  public boolean isFirst() {
    return _position == 0;
  }
}
