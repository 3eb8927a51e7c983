package com.talbero.argo.business.api;

/**
 * Stand-in for the host framework: the EDI utilities bean ("argoEdiUtils"). EDI sessions and their message maps are
 * not kept here, so no session has a known release number.
 */
public class ArgoEdiUtilsBean implements IArgoEdiUtils {

  public String getEdiMessageTypeReleaseNbr(Long inSessionGkey) {
    return null;
  }
}
