package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;

import java.io.Serializable;

/** Stand-in for the host framework: the archived copy of a position (location type, id and slot). */
public class ArchiveLocPosition implements Serializable {

  private LocTypeEnum arPosLocType;
  private String arPosLocId;
  private String arPosSlot;
  private String arPosOrientation;

  public LocTypeEnum getArPosLocType() {
    return arPosLocType;
  }

  public void setArPosLocType(LocTypeEnum inValue) {
    arPosLocType = inValue;
  }

  public String getArPosLocId() {
    return arPosLocId;
  }

  public void setArPosLocId(String inValue) {
    arPosLocId = inValue;
  }

  public String getArPosSlot() {
    return arPosSlot;
  }

  public void setArPosSlot(String inValue) {
    arPosSlot = inValue;
  }

  public String getArPosOrientation() {
    return arPosOrientation;
  }

  public void setArPosOrientation(String inValue) {
    arPosOrientation = inValue;
  }
}
