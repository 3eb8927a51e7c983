package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;

import java.io.Serializable;

/**
 * The archived routing of a unit: its declared carrier kept as key and id.
 */
public class ArchiveRouting implements Serializable {


  private Long arRtgDeclaredCvGkey;
  private String arRtgDeclaredCvId;

  public Long getArRtgDeclaredCvGkey() {
    return arRtgDeclaredCvGkey;
  }

  public void setArRtgDeclaredCvGkey(Long inArRtgDeclaredCvGkey) {
    arRtgDeclaredCvGkey = inArRtgDeclaredCvGkey;
  }

  public String getArRtgDeclaredCvId() {
    return arRtgDeclaredCvId;
  }

  public void setArRtgDeclaredCvId(String inArRtgDeclaredCvId) {
    arRtgDeclaredCvId = inArRtgDeclaredCvId;
  }

  /** Only the visit's gkey and id are kept; a null visit leaves both unchanged. */
  public void setArRtgDeclaredCv(CarrierVisit inCv) {
    if (inCv != null) {
      setArRtgDeclaredCvGkey(inCv.getCvGkey());
      setArRtgDeclaredCvId(inCv.getCvId());
    }
  }
}
