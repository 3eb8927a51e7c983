package com.talbero.inventory.business.bento;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.bento.EcBentoHelper;
import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TpcClient;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFake;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.xpscache.cache.NetworkNode;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;

/**
 * Integration test to verify the logic of the XdLoadBalancer
 */

public class XdLoadBalancerSaTestSuite extends TestCase {

  public XdLoadBalancerSaTestSuite(String inS) {
      super(inS);
  }

  /**
   * With no active XD nodes and the collector reporting an XPS TPC error, each call must still
   * answer result 0. The predecked bin is used when one is given; otherwise the fail-to-deck block
   * name is used.
   */
  public void testNoXdNodes() {

    String predeckedBinName = "BLK010203.1";
    String predeckedTwinBinName = "BLK010205.1";

    String fldName = "FLD";

    // A nice mock is sufficient here - this isn't intended to exercise the yard model.
    Yard yardMock = EasyMock.<Yard>createNiceMock(Yard.class);

    // Create a mock load balancer object, we'll set expectations one by one on this instance, overriding dataflow
    // implementation of certain methods so we're not executing the actual flow.
    XdLoadBalancer loadBalancer = EasyMock.createMockBuilder(XdLoadBalancer.class)
            .addMockedMethods("getAllActiveXdServiceNodes",
                              "processXpsTpcClientMessage",
                              "getMessageCollector",
                              "getFailToDeckPosition",
                              "createDeckingHistoryRecordForFailToDeck").createMock();

    // Create expected test pass through msg
    Message inMessage = getXdRequestMessage(16001);

    // Mock fail to deck position
    LocPosition mockFailToDeckPosition = EasyMock.<LocPosition>createMock(LocPosition.class);
    // A stub allows any number of getBlockName calls, including none, so the test does not depend
    // on how often the block name is read.
    EasyMock.expect(mockFailToDeckPosition.getBlockName()).andStubReturn(fldName);

    // Create a mock Message Collector

    MessageCollector mockMessageCollector = EasyMock.<MessageCollector>createMock(MessageCollector.class);
    // Stubbed so every check for XPS_TPC_ERROR finds it, and getMessages returns a matching
    // violation; both may be called any number of times.
    EasyMock.expect(mockMessageCollector.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)).
            andStubReturn(true);

    EasyMock.expect(mockMessageCollector.getMessages()).
            andStubReturn(Collections.singletonList(
                    BizViolation.<BizViolation>create(ArgoPropertyKeys.XPS_TPC_ERROR, null)));

    // Set the expectations

    // We will return an empty list of XD Nodes
    EasyMock.expect(loadBalancer.getAllActiveXdServiceNodes(yardMock)).andStubReturn(Collections
            .<NetworkNode>emptyList());

    // processXpsTpcClientMessage action
    EasyMock.expect(loadBalancer.processXpsTpcClientMessage((Message)EasyMock.anyObject(), (Yard)EasyMock.anyObject())).
            andStubReturn(inMessage);

    // Make the main line loop happen!
    EasyMock.expect(loadBalancer.getMessageCollector()).andStubReturn(mockMessageCollector);

    // getFailToDeckPosition action
    EasyMock.expect(loadBalancer.getFailToDeckPosition((Yard)EasyMock.anyObject())).
            andStubReturn(mockFailToDeckPosition);
    loadBalancer.createDeckingHistoryRecordForFailToDeck((Message)EasyMock.anyObject(),
                                                         (Yard)EasyMock.anyObject(),
                                                         (String)EasyMock.anyObject(),
                                                         EasyMock.anyInt(),
                                                          (LocPosition)EasyMock.anyObject());
    // times(1) spans both processXdMessage runs. The run with a predecked bin must not create a
    // fail-to-deck history record; only the run with empty bin names may.
    EasyMock.expectLastCall().times(1);
    // Set up for execution
    EasyMock.replay(loadBalancer, mockMessageCollector, mockFailToDeckPosition);

    // So we don't need to call initialize to poll flexfield
    XdLoadBalancer.setDeckingType("XD Position Request");

    // RUN IT!
    Message response = loadBalancer.processXdMessage(inMessage, yardMock, predeckedBinName, predeckedTwinBinName);
    // The predecked bin name must come back unchanged in csBinSlot, with result 0.
    assertNotNull("Unexpected null response message received.", response);
    BentoNode responseNode = getBentoHelper().extractBentoFromMessage(response);
    assertEquals(0, responseNode.getInteger("result"));
    assertEquals(predeckedBinName, responseNode.getString("csBinSlot"));

    // Empty strings for both bin names mean no predecked position, so the fail-to-deck block "FLD"
    // is expected instead.
    response = loadBalancer.processXdMessage(inMessage, yardMock, "", "");
    assertNotNull("Unexpected null response message received.", response);
    responseNode = getBentoHelper().extractBentoFromMessage(response);
    assertEquals(0, responseNode.getInteger("result"));
    assertEquals(fldName, responseNode.getString("csBinSlot"));

    // Verify the expectations
    EasyMock.verify(loadBalancer);

  }

  /**
   * The nodes are added with the later activity time first. Afterwards the same list instance must
   * start with the earlier one, so the sort happens in place on the list from
   * getAllActiveXdServiceNodes.
   */
  public void testXdNodeSort() {

    // A nice mock is sufficient here - this isn't intended to exercise the yard model.
    Yard yardMock = EasyMock.<Yard>createNiceMock(Yard.class);

    // A nice mock returns defaults for unstubbed calls, so the node client needs no expectations
    // of its own.
    TpcClient clientMock = EasyMock.<TpcClient>createNiceMock(TpcClient.class);

    List<NetworkNode> nodeList = new ArrayList<NetworkNode>();

    NetworkNode node1 = new NetworkNode(false, "", "", "", "TEST_1");
    // 20.0 cast to long is 20. node1 is busier than node2 (10) but sits first, so an unsorted list
    // would fail the final assertion.
    node1._activityTime = (long)20.0;
    nodeList.add(node1);

    NetworkNode node2 = new NetworkNode(false, "", "", "", "TEST_2");
    node2._activityTime = (long)10.0;
    nodeList.add(node2);

    // Create a dummy request message
    Message inMessage = getXdRequestMessage(16001);

    // Create a mock load balancer object, we'll set expectations one by one on this instance, overriding dataflow
    // implementation of certain methods so we're not executing the actual flow.
    XdLoadBalancer loadBalancer = EasyMock.createMockBuilder(XdLoadBalancer.class)
            .addMockedMethods("getAllActiveXdServiceNodes",
                    "getTpcClientForNode",
                    "sendMessageToXdNode",
                    "updateNodeActivityTime").createMock();

    // We will return a list of items with different activity times.
    EasyMock.expect(loadBalancer.getAllActiveXdServiceNodes(yardMock)).andReturn(nodeList);

    // Stub getTpcClientForNode so no real server is contacted.
    EasyMock.expect(loadBalancer.getTpcClientForNode((NetworkNode) EasyMock.anyObject())).
                 andStubReturn(clientMock);

    // sendMessageToXdNode declares IOException, so recording the expectation needs this try. The
    // mock does not throw while recording.
    try {
      // andReturn without times allows exactly one send, so only the first node after sorting is
      // contacted.
      EasyMock.expect(loadBalancer.sendMessageToXdNode(EasyMock.<TpcClient>anyObject(),
                                                       EasyMock.<Message>anyObject())).
                                                       andReturn(getResponseMessage(inMessage));
    } catch (IOException ioe) {
      fail("Exception sending message");
    }

    // Exactly one activity update is expected, for whichever node was used.
    loadBalancer.updateNodeActivityTime((NetworkNode) EasyMock.anyObject());
    EasyMock.expectLastCall();

    EasyMock.replay(loadBalancer);

    // Verify the list of nodes is not yet in activity time order
    assertEquals("Unsorted list", node1, nodeList.get(0));

    // During the process of handling a Xd Position Request it will call sort
    loadBalancer.processXdMessage(inMessage, yardMock, "", "");

    // node2 (activity 10) must now be first. This assertion sees the sort only because nodeList is
    // the instance returned by the mock.
    assertEquals("Sorted list", node2, nodeList.get(0));

    // Verify the expectations
    EasyMock.verify(loadBalancer);

  }

  /**
   *   Force a TPC error on the node and verify it is caught and handled.
   */
  public void testSwallowedTpcException() {

    // A nice mock is sufficient here - this isn't intended to exercise the yard model.
    Yard yardMock = EasyMock.<Yard>createNiceMock(Yard.class);

    // A single node means a single send attempt; andReturn below allows no retry.
    List<NetworkNode> nodeList = new ArrayList<NetworkNode>();
    NetworkNode techNode = new NetworkNode();
    nodeList.add(techNode);

    // Stub getTpcClientForNode so no real server is contacted.

    TpcClient clientMock = EasyMock.<TpcClient>createNiceMock(TpcClient.class);

    // Preloaded with an XPS_TPC_ERROR warning. With it present, a send that returns normally is
    // still expected to flag the node inactive and fall back to XPS processing.
    MessageCollectorFake messageCollector = new MessageCollectorFake();
    messageCollector.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.XPS_TPC_ERROR, "Test message", new Object[0]);

    // Create a dummy request message
    Message inMessage = getXdRequestMessage(16001);

    XdLoadBalancer loadBalancer = EasyMock.createMockBuilder(XdLoadBalancer.class)
        .addMockedMethods("getAllActiveXdServiceNodes",
            "getTpcClientForNode",
            "sendMessageToXdNode",
            "getMessageCollector",
            "getNewMessageCollector",
            "flagNodeAsInactive",
            "fallbackXpsProcessing"
      ).createMock();

    // getAllActiveXdServiceNodes

    EasyMock.expect(loadBalancer.getAllActiveXdServiceNodes(yardMock)).andReturn(nodeList);

    EasyMock.expect(loadBalancer.getTpcClientForNode((NetworkNode)EasyMock.anyObject())).andReturn(
          clientMock);

    try {
      EasyMock.expect(loadBalancer.sendMessageToXdNode(EasyMock.<TpcClient>anyObject(),
            EasyMock.<Message>anyObject())).andReturn(getResponseMessage(inMessage));
    } catch (IOException ioe) {
     fail("Exception sending message");
    }

    // Cheating, the message collector is thread-based and not set up, replace
    // when there's a message error.
    EasyMock.expect(loadBalancer.getMessageCollector()).andReturn(messageCollector);
    // Both accessors hand out the same fake, and each must be called exactly once.
    EasyMock.expect(loadBalancer.getNewMessageCollector()).andReturn(messageCollector);

    // flagNodeAsInactive
    loadBalancer.flagNodeAsInactive((NetworkNode)EasyMock.anyObject());
    EasyMock.expectLastCall();

    // Fallback processing must run exactly once, and its reply is what processXdMessage returns.
    EasyMock.expect(loadBalancer.fallbackXpsProcessing((Message)EasyMock.anyObject(),
                                                        (Yard)EasyMock.anyObject(),
                                                        (CodeTimer)EasyMock.anyObject(),
                                                        (String)EasyMock.anyObject(),
                                                        (String)EasyMock.anyObject(),
                                                        (String)EasyMock.anyObject())).
                    andReturn(getResponseMessage(inMessage));

    // Set up for execution
    EasyMock.replay(loadBalancer);

    // RUN IT!
    Message response = loadBalancer.processXdMessage(inMessage, yardMock, "", "");
    assertNotNull("Unexpected null response message received.", response);

    // Verify the expectations
    EasyMock.verify(loadBalancer);
  }

  /**
   * A socket timeout must be answered through createConnectionFailureResponse, called exactly
   * once. No node-inactive flag or fallback processing is recorded here.
   */
  public void testTimeoutExceptionHandling() {

      // A nice mock is sufficient here - this isn't intended to exercise the yard model.
      Yard yardMock = EasyMock.<Yard>createNiceMock(Yard.class);

      List<NetworkNode> nodeList = new ArrayList<NetworkNode>();
      NetworkNode techNode = new NetworkNode();
      nodeList.add(techNode);

      // Stub getTpcClientForNode so no real server is contacted.

      TpcClient clientMock = EasyMock.<TpcClient>createNiceMock(TpcClient.class);

      // Create a dummy request message
      Message inMessage = getXdRequestMessage(16001);

      XdLoadBalancer loadBalancer = EasyMock.createMockBuilder(XdLoadBalancer.class)
              .addMockedMethods("getAllActiveXdServiceNodes",
                      "getTpcClientForNode",
                      "sendMessageToXdNode",
                      "createConnectionFailureResponse").createMock();

      EasyMock.expect(loadBalancer.getAllActiveXdServiceNodes(yardMock)).andReturn(nodeList);

      EasyMock.expect(loadBalancer.getTpcClientForNode((NetworkNode)EasyMock.anyObject())).
                              andReturn(clientMock);

      try {
          // SocketTimeoutException extends IOException. Keeping it apart from the plain
          // IOException test checks that the timeout takes its own path.
          EasyMock.expect(loadBalancer.sendMessageToXdNode(EasyMock.<TpcClient>anyObject(),
                  EasyMock.<Message>anyObject())).andThrow(new SocketTimeoutException());
      } catch (IOException ioe) {
          fail("Exception sending message");
      }

      EasyMock.expect(loadBalancer.createConnectionFailureResponse((Message)EasyMock.anyObject(),
                                                              (Yard)EasyMock.anyObject(),
                                                              (String)EasyMock.anyObject(),
                                                              (String)EasyMock.anyObject(),
                                                              (String)EasyMock.anyObject())).
                                                               andReturn(getResponseMessage(inMessage));
      EasyMock.replay(loadBalancer);

      // RUN IT!
      Message response = loadBalancer.processXdMessage(inMessage, yardMock, "", "");
      assertNotNull("Unexpected null response message received.", response);

      // Verify the expectations
      EasyMock.verify(loadBalancer);
  }

  /**
   * A plain IOException from the send must flag the node inactive and go to fallback processing,
   * each exactly once.
   */
  public void testIoExceptionHandling() {

    // A nice mock is sufficient here - this isn't intended to exercise the yard model.
    Yard yardMock = EasyMock.<Yard>createNiceMock(Yard.class);

    List<NetworkNode> nodeList = new ArrayList<NetworkNode>();
    NetworkNode techNode = new NetworkNode();
    nodeList.add(techNode);

    // Stub getTpcClientForNode so no real server is contacted.

    TpcClient clientMock = EasyMock.<TpcClient>createNiceMock(TpcClient.class);

    // Create a dummy request message
    Message inMessage = getXdRequestMessage(16001);

    XdLoadBalancer loadBalancer = EasyMock.createMockBuilder(XdLoadBalancer.class)
            .addMockedMethods("getAllActiveXdServiceNodes",
                              "getTpcClientForNode",
                              "sendMessageToXdNode",
                              "flagNodeAsInactive",
                              "fallbackXpsProcessing").createMock();

    EasyMock.expect(loadBalancer.getAllActiveXdServiceNodes(yardMock)).andReturn(nodeList);

    EasyMock.expect(loadBalancer.getTpcClientForNode((NetworkNode)EasyMock.anyObject())).
                                      andReturn(clientMock);

    try {
    EasyMock.expect(loadBalancer.sendMessageToXdNode(EasyMock.<TpcClient>anyObject(),
                                                     EasyMock.<Message>anyObject())).
                                                      andThrow(new IOException());
    } catch (IOException ioe) {
      fail("Exception sending message");
    }

    loadBalancer.flagNodeAsInactive((NetworkNode)EasyMock.anyObject());
    EasyMock.expectLastCall();

    EasyMock.expect(loadBalancer.fallbackXpsProcessing((Message)EasyMock.anyObject(),
                                                       (Yard)EasyMock.anyObject(),
                                                       (CodeTimer)EasyMock.anyObject(),
                                                       (String)EasyMock.anyObject(),
                                                       (String)EasyMock.anyObject(),
                                                       (String)EasyMock.anyObject())).
                                                              andReturn(getResponseMessage(inMessage));
    EasyMock.replay(loadBalancer);

    // RUN IT!
    Message response = loadBalancer.processXdMessage(inMessage, yardMock, "", "");
    assertNotNull("Unexpected null response message received.", response);

    // Verify the expectations
    EasyMock.verify(loadBalancer);
  }


  /**
   * fail throws, so a test that passes never gets a null message from here.
   */
  private static Message getXdRequestMessage(int inMsgId) {
    BentoNode requestNode = new BentoNode("TestRequest");
    Message requestMsg = null;

    try {
        requestMsg = getBentoHelper().wrapBentoInMessage(requestNode, inMsgId);
    } catch (BizViolation inBizViolation) {
      fail("Failed to create test request message: " + inBizViolation.getMessage());
    }

    return requestMsg;
  }

  /**
   * The reply carries the request's message id and result 0. A write failure is only logged, and
   * the message is still returned.
   */
  private static Message getResponseMessage(Message inMessage) {

    BentoNode responseNode = new BentoNode("TestResponse");
    responseNode.addInteger("result", 0);

    // Create a pass through msg.
    Message msg = new Message(inMessage.getMessageID());
    try {
        responseNode.writeToStream(msg);
    } catch (IOException e) {
        LOGGER.error("Error writing response bento message to stream", e);
    }

    return msg;
  }

  /**
   * Gets access to the ecBentoHelper entity.
   *
   * @return The <code>IEcBentoHelper</code>
   */
  private static IEcBentoHelper getBentoHelper() {
    // Created on first use and shared by every test in this class.
    if (_bentoHelper == null) {
      _bentoHelper = new EcBentoHelper();
    }
    return _bentoHelper;
  }

  private static EcBentoHelper _bentoHelper;
  private static final Logger LOGGER = LogManager.getLogger(XdLoadBalancerSaTestSuite.class);

}
