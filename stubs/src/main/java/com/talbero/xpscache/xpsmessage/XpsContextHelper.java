package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework: whether the thread's transaction posts to XPS manually (set through ContextHelper). */
public class XpsContextHelper {
  private static final ThreadLocal<Boolean> MANUAL_POSTING = new ThreadLocal<Boolean>();

  public static boolean isTransForXPSManualPosting() {
    return Boolean.TRUE.equals(MANUAL_POSTING.get());
  }

  public static void setTransForXPSManualPosting(Boolean inManualPosting) {
    MANUAL_POSTING.set(inManualPosting);
  }
}
