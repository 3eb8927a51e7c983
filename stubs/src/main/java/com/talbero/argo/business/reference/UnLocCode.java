package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.reference.business.locale.RefCountry;

import java.io.Serializable;

/** Stand-in for the host framework: a UN/LOCODE, kept by the stand-in persistence. */
public class UnLocCode extends HibernatingEntity {

  private Long unlocGkey;
  private String unlocId;

  public Serializable getPrimaryKey() {
    return unlocGkey;
  }

  public Long getUnlocGkey() {
    return unlocGkey;
  }

  public void setUnlocGkey(Long inValue) {
    unlocGkey = inValue;
  }

  public String getUnlocId() {
    return unlocId;
  }

  public void setUnlocId(String inValue) {
    unlocId = inValue;
  }

  private RefCountry unlocCntry;
  private String unlocPlaceName;

  public RefCountry getUnlocCntry() {
    return unlocCntry;
  }

  public void setUnlocCntry(RefCountry inValue) {
    unlocCntry = inValue;
  }

  public String getUnlocPlaceName() {
    return unlocPlaceName;
  }

  public void setUnlocPlaceName(String inValue) {
    unlocPlaceName = inValue;
  }
}
