package com.talbero.framework.util;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: refreshes the framework's cached components; the stand-in caches neither dictionary nor forms, so there is nothing to refresh. */
public class FrameworkComponentUtils {

  public static void refreshMetafieldDictionary(UserContext inUserContext, boolean inAllNodes) {
  }

  public static void refreshFormProviders(UserContext inUserContext, boolean inAllNodes) {
  }
}
