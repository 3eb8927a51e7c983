package com.talbero.argo.business.reference;

import com.talbero.argo.business.api.IReleaseMap;
import com.talbero.argo.business.atoms.EdiReleaseMapCarrierMatchEnum;
import com.talbero.argo.business.atoms.EdiReleaseMapUnitMatchEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Stand-in for the host framework: an EDI release map, kept by the stand-in persistence: what a release message's EDI code
 * does (a hold, or a release, of the flag type of its gkey) and how it matches units and carriers.
 */
public class EdiReleaseMap extends HibernatingEntity implements IReleaseMap {

  private Long edirelmapGkey;
  private String edirelmapEdiCode;
  private Long edirelmapFlagType;
  private Boolean edirelmapIsHold = Boolean.FALSE;
  private EdiReleaseMapCarrierMatchEnum edirelmapReleaseCarrierMatch;
  private EdiReleaseMapUnitMatchEnum edirelmapUnitMatch;

  public Serializable getPrimaryKey() {
    return edirelmapGkey;
  }

  public Long getEdirelmapGkey() {
    return edirelmapGkey;
  }

  public void setEdirelmapGkey(Long inValue) {
    edirelmapGkey = inValue;
  }

  public String getEdirelmapEdiCode() {
    return edirelmapEdiCode;
  }

  public void setEdirelmapEdiCode(String inValue) {
    edirelmapEdiCode = inValue;
  }

  public Long getEdirelmapFlagType() {
    return edirelmapFlagType;
  }

  public void setEdirelmapFlagType(Long inValue) {
    edirelmapFlagType = inValue;
  }

  public Boolean getEdirelmapIsHold() {
    return edirelmapIsHold;
  }

  public void setEdirelmapIsHold(Boolean inValue) {
    edirelmapIsHold = inValue;
  }

  public EdiReleaseMapCarrierMatchEnum getEdirelmapReleaseCarrierMatch() {
    return edirelmapReleaseCarrierMatch;
  }

  public void setEdirelmapReleaseCarrierMatch(EdiReleaseMapCarrierMatchEnum inValue) {
    edirelmapReleaseCarrierMatch = inValue;
  }

  public EdiReleaseMapUnitMatchEnum getEdirelmapUnitMatch() {
    return edirelmapUnitMatch;
  }

  public void setEdirelmapUnitMatch(EdiReleaseMapUnitMatchEnum inValue) {
    edirelmapUnitMatch = inValue;
  }
}
