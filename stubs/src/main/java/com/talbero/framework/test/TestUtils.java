package com.talbero.framework.test;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import junit.framework.Assert;

/** Stand-in for the host framework: assertions on the messages of a response or collector. */
public class TestUtils {

  public static void assertTrueResponseSuccess(MessageCollector inMc) {
    Assert.assertFalse("unexpected errors: " + inMc, inMc.hasError());
  }

  public static void assertResponseFailed(MessageCollector inMc, PropertyKey inExpectedKey) {
    Assert.assertTrue("expected error " + inExpectedKey + " but got " + inMc, inMc.hasError() && inMc.containsMessage(inExpectedKey));
  }
}
