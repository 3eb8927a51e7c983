package com.talbero.argo.business.xps.util;

/**
 * Stand-in for the host framework: reads the status characters XPS keeps for a yard stack: a number is the highest usable
 * tier; else the first character is an impediment code: P physical obstruction, T temporarily blocked, E extended transfer point.
 */
public class StackStatusUtils {

  public static char getImpedimentStatus(String inStatusChars) {
    return inStatusChars == null || inStatusChars.trim().length() == 0 ? ' ' : inStatusChars.trim().charAt(0);
  }

  public static boolean isPhysicalObstruction(String inStatusChars) {
    return getImpedimentStatus(inStatusChars) == 'P';
  }

  public static boolean isTempBlocked(String inStatusChars) {
    return getImpedimentStatus(inStatusChars) == 'T';
  }

  public static boolean isExtendedTp(char inImpediment) {
    return inImpediment == 'E';
  }
}
