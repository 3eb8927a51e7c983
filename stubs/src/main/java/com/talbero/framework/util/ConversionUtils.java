package com.talbero.framework.util;

import java.math.RoundingMode;

/** Stand-in for the host framework: number conversion settings. */
public class ConversionUtils {

  public static RoundingMode getDefaultDecimalRoundingMode() {
    return RoundingMode.HALF_UP;
  }
}
