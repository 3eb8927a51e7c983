/*
 * Tests how RdsDeckingConnection.sendRdsDeckingRequest behaves on success and on each kind of
 * failure. Each test builds a partial EasyMock mock that replaces node lookup, TPC client lookup
 * and message sending, while the real sendRdsDeckingRequest runs against those stubs. Request and
 * response messages come from two static helpers that wrap bare BentoNodes through a lazily
 * created, shared EcBentoHelper. Every failure test expects the call to end in a BizViolation,
 * whether the cause is a missing node, a warning left in the message collector, a socket timeout
 * or a plain IOException.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.bento.EcBentoHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.xpscache.cache.NetworkNode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import junit.framework.Assert;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Test;

import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.createMockBuilder;
import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

public class RdsDeckingConnectionSaTestSuite {

  /**
   * Shared across all tests and created on first use by getBentoHelper; testSuccess reads it
   * directly, so it relies on getRdsRequestMessage having run first.
   */
  private static EcBentoHelper _bentoHelper;
  private static final Logger LOGGER = LogManager.getLogger(RdsDeckingConnection.class);

  @Test
  public void testSuccess() throws BizViolation {
    Yard yardMock = createNiceMock(Yard.class);
    TpcClient clientMock = createNiceMock(TpcClient.class);
    // Only the three named methods are stubbed; every other method, including
    // sendRdsDeckingRequest, runs its real code against those stubs.
    RdsDeckingConnection connection = createMockBuilder(RdsDeckingConnection.class)
        .addMockedMethods("getRdsNode", "getTpcClientForNode", "sendMessageToRdsNode")
        .createMock();
    expect(connection.getRdsNode(yardMock)).andReturn(new NetworkNode());
    expect(connection.getTpcClientForNode((NetworkNode) anyObject())).andReturn(clientMock);
    // Building the request here also creates _bentoHelper, which the assertion below reads
    // directly.
    Message inMessage = getRdsRequestMessage(16003);
    try {
      // sendMessageToRdsNode declares IOException, so recording the expectation must sit in a try
      // block even though recording never throws; the stub echoes the request's message ID with a
      // result of 0.
      expect(connection.sendMessageToRdsNode((TpcClient) anyObject(), (Message) anyObject()))
          .andReturn(getResponseMessage(inMessage));
    } catch (IOException ioe) {
      Assert.fail("Exception sending message");
    }
    replay(connection);
    Message response = connection.sendRdsDeckingRequest(inMessage, yardMock);
    BentoNode responseBento = _bentoHelper.extractBentoFromMessage(response);
    // The response is decoded back into a bento, and its "result" integer must be the 0 written by
    // getResponseMessage, showing the reply passed through unchanged.
    org.junit.Assert.assertEquals("Expected successful response", 0L, responseBento.getInteger("result"));
    // Fails if any recorded expectation, such as the node or client lookup, was never called.
    verify(connection);
  }

  @Test(expected = BizViolation.class)
  public void testNoNode() throws BizViolation {
    Yard yardMock = createNiceMock(Yard.class);
    RdsDeckingConnection connection = createMockBuilder(RdsDeckingConnection.class)
        .addMockedMethod("getRdsNode")
        .createMock();
    // The node lookup fails with RDS_CONNECTION_FAILURE, and the test passes only if that
    // BizViolation escapes sendRdsDeckingRequest.
    expect(connection.getRdsNode(yardMock))
        .andThrow(BizViolation.create(InventoryPropertyKeys.RDS_CONNECTION_FAILURE, null));
    replay(connection);
    Message inMessage = getRdsRequestMessage(16003);
    connection.sendRdsDeckingRequest(inMessage, yardMock);
    verify(connection);
  }

  @Test(expected = BizViolation.class)
  public void testSwallowedTpcException() throws BizViolation {
    Yard yardMock = createNiceMock(Yard.class);
    TpcClient clientMock = createNiceMock(TpcClient.class);
    // The collector holds a single WARNING under XPS_TPC_ERROR, which stands for a TPC error the
    // client reported without throwing.
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    messageCollector.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.XPS_TPC_ERROR,
        "Test message");
    Message inMessage = getRdsRequestMessage(16003);
    RdsDeckingConnection connection = createMockBuilder(RdsDeckingConnection.class)
        .addMockedMethods("getRdsNode", "getTpcClientForNode",
            "sendMessageToRdsNode", "getMessageCollector")
        .createMock();
    expect(connection.getRdsNode(yardMock)).andReturn(new NetworkNode());
    expect(connection.getTpcClientForNode((NetworkNode) anyObject())).andReturn(clientMock);
    try {
      // The send itself succeeds with a result of 0, so the only difference from testSuccess is
      // the warning in the collector.
      expect(connection.sendMessageToRdsNode((TpcClient) anyObject(), (Message) anyObject()))
          .andReturn(getResponseMessage(inMessage));
    } catch (IOException ioe) {
      Assert.fail("Exception sending message");
    }
    // Because the test expects a BizViolation, sendRdsDeckingRequest must inspect this collector
    // after sending and raise the warning as an error.
    expect(connection.getMessageCollector()).andReturn(messageCollector);
    replay(connection);
    connection.sendRdsDeckingRequest(inMessage, yardMock);
    verify(connection);
  }

  @Test(expected = BizViolation.class)
  public void testTimeoutExceptionHandling() throws BizViolation {
    Yard yardMock = createNiceMock(Yard.class);
    TpcClient clientMock = createNiceMock(TpcClient.class);
    Message inMessage = getRdsRequestMessage(16003);
    RdsDeckingConnection connection = createMockBuilder(RdsDeckingConnection.class)
        .addMockedMethods("getRdsNode", "getTpcClientForNode", "sendMessageToRdsNode")
        .createMock();
    expect(connection.getRdsNode(yardMock)).andReturn(new NetworkNode());
    expect(connection.getTpcClientForNode((NetworkNode) anyObject())).andReturn(clientMock);
    try {
      // A SocketTimeoutException from the send must come out of sendRdsDeckingRequest as a
      // BizViolation, not as an IOException.
      expect(connection.sendMessageToRdsNode((TpcClient) anyObject(), (Message) anyObject()))
          .andThrow(new SocketTimeoutException());
    } catch (IOException ioe) {
      Assert.fail("Exception sending message");
    }
    replay(connection);
    connection.sendRdsDeckingRequest(inMessage, yardMock);
    verify(connection);
  }

  @Test(expected = BizViolation.class)
  public void testIoExceptionHandling() throws BizViolation {
    Yard yardMock = createNiceMock(Yard.class);
    TpcClient clientMock = createNiceMock(TpcClient.class);
    Message inMessage = getRdsRequestMessage(16003);
    RdsDeckingConnection connection = createMockBuilder(RdsDeckingConnection.class)
        .addMockedMethods("getRdsNode", "getTpcClientForNode", "sendMessageToRdsNode")
        .createMock();
    expect(connection.getRdsNode(yardMock)).andReturn(new NetworkNode());
    expect(connection.getTpcClientForNode((NetworkNode) anyObject())).andReturn(clientMock);
    try {
      // Same as the timeout case but with a plain IOException, so both I/O failure paths must end
      // in a BizViolation.
      expect(connection.sendMessageToRdsNode((TpcClient) anyObject(), (Message) anyObject()))
          .andThrow(new IOException());
    } catch (IOException ioe) {
      Assert.fail("Exception sending message");
    }
    expectLastCall();
    replay(connection);
    connection.sendRdsDeckingRequest(inMessage, yardMock);
    verify(connection);
  }

  /**
   * Wraps an empty "TestRequest" bento under the given message ID; a BizViolation while wrapping
   * fails the test at once, so null is never handed to a test.
   */
  private static Message getRdsRequestMessage(int inMsgId) {
    BentoNode requestNode = new BentoNode("TestRequest");
    Message requestMsg = null;
    try {
      requestMsg = getBentoHelper().wrapBentoInMessage(requestNode, inMsgId);
    } catch (BizViolation inBizViolation) {
      Assert.fail("Failed to create test request message: " + inBizViolation.getMessage());
    }
    return requestMsg;
  }

  /**
   * Builds a reply that carries the request's message ID and a bento whose "result" field is 0. If
   * writing the bento fails, the error is only logged and the message is returned without a body.
   */
  private static Message getResponseMessage(Message inMessage) {
    BentoNode responseNode = new BentoNode("TestResponse");
    responseNode.addInteger("result", 0);
    Message msg = new Message(inMessage.getMessageID());
    try {
      responseNode.writeToStream(msg);
    } catch (IOException e) {
      LOGGER.error("Error writing response bento message to stream", e);
    }
    return msg;
  }

  /**
   * Lazily creates the helper once and reuses it for every later call in the JVM.
   */
  private static EcBentoHelper getBentoHelper() {
    if (_bentoHelper == null) {
      _bentoHelper = new EcBentoHelper();
    }
    return _bentoHelper;
  }
}
