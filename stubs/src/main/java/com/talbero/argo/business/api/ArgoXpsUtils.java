package com.talbero.argo.business.api;

/**
 * Stand-in for the host framework: the settings the XPS equipment control keeps (EC parameters). There is no XPS here:
 * no parameter has a value and each setting is off.
 */
public class ArgoXpsUtils {

  public static String getEcParameterValue(String inParameterId) {
    return null;
  }

  public static boolean isFollowTRKDIR() {
    return false;
  }

  public static Boolean isIMMRFR() {
    return Boolean.FALSE;
  }

  public static boolean isSetOnTTRearFirst() {
    return false;
  }

  public static boolean isTBDUnitAllowDispatchSettingOn() {
    return false;
  }
}
