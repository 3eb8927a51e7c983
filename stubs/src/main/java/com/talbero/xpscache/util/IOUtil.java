package com.talbero.xpscache.util;

/** Stand-in for the host framework: small I/O and thread helpers. */
public class IOUtil {

  /** Sleeps, returning early (with the thread's interrupt flag set again) when interrupted. */
  public static void safeThreadSleep(long inMillis) {
    try {
      Thread.sleep(inMillis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
