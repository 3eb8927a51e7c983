/*
 * Runs XpsBentoConnection against a real socket inside an opened session. The first test starts a
 * TestBentoServer on the port the connection falls back to and expects one message with the same
 * id within 100 milliseconds. The second sends with nothing listening and expects the
 * connection-failure key.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.bento.TestBentoServer;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Assert;
import org.junit.Test;

public class XpsBentoConnectionSaTestSuite extends BaseN4Test {


  @Test
  public void testSendBento() throws TimeoutException, InterruptedException {
    try (TestBentoServer server = new TestBentoServer(8888).start()) {
      int msgId = -1;
      session().openAndRun(() -> {
        new XpsBentoConnection().sendBento(new Message(msgId), ContextHelper.getThreadYard());
      });

      List<Message> messages = server.awaitMessages(1, 100, TimeUnit.MILLISECONDS);
      Assert.assertEquals(1, messages.size());
      Assert.assertEquals(msgId, messages.get(0).getMessageID());
    }
  }

  @Test
  public void testSendBentoNoXps() {
    session().openAndRun(() -> {
      try {
        int msgId = -1;
        new XpsBentoConnection().sendBento(new Message(msgId), ContextHelper.getThreadYard());
        // Assert.fail throws an AssertionError, which the BizViolation catch does not intercept,
        // so a send that returns normally fails the test.
        Assert.fail("Expected BizViolation");
      } catch (BizViolation inBv) {
        Assert.assertEquals(InventoryPropertyKeys.XPS_SERVER_CONNECTION_FAILURE, inBv.getMessageKey());
      }
    });
  }

}
