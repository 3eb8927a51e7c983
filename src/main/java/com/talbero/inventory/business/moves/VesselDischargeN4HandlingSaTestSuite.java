/*
 * Checks that DelegatingEcHandler, with its vessel-discharge handler, bento helper, bento wrapping
 * and ECN4 send replaced by test doubles, passes the wrapped result on to ECN4 when the processor
 * mechanism is N4. The subclass records the ID of whatever message reaches sendMessageToEcn4 and
 * compares it with the marker ID that wrapBento always returns. A second run uses an EC handler
 * that returns a bare Message and requires a different recorded ID.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.bento.VesselDischargeMessageHandler;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

public class VesselDischargeN4HandlingSaTestSuite extends TestCase {

	/**
	 * wrapBento always builds its Message with this ID, so seeing it at the send step shows that
	 * the wrapped bento was what got sent.
	 */
	private static final int MSD_WITH_POS_ID = 123454321;


	public void testSendingBentoToEcn4() {

		VesselDischargeMessageHandler mockVdHandler = EasyMock.createMock(VesselDischargeMessageHandler.class);
		// Matches any arguments and any number of calls, and answers each one with an empty
		// Message.
		EasyMock.expect(mockVdHandler.processMessage(EasyMock.anyObject(), EasyMock.anyObject())).andStubReturn(new Message());
		EasyMock.replay(mockVdHandler);

		BentoNode responseNode = new BentoNode();

		// The bento helper double returns this node for any message: result 0 with one EcEvent
		// child.
		responseNode.addInteger("result", 0);
		BentoNode requestNodeWithPos = new BentoNode("EcEvent");
		responseNode.addChildNode(requestNodeWithPos);

		DelegatingEcHandler delegatingHandler = new TestDelegatingEcHandler(mockVdHandler, responseNode, new MockEcHandler());

		Message message = new Message();
		message.setMessageID(20010);
		Yard yard = new Yard();

		try {
			delegatingHandler.handleVesselDischarge(message, yard, true);
		} catch (BizViolation inBizViolation) {
			fail();
		}
		assertEquals(MSD_WITH_POS_ID, ((TestDelegatingEcHandler) delegatingHandler).getMessageToEcn4Id());



		// Now with an EcHandler that returns an empty message

		message.setMessageID(20015);

		MockEcHandler fakeMockEcHandler = new MockEcHandler() {
			@Override
			public Message handleVesselDischarge(Message inMessage, Yard inYard, boolean inPowDispatchExternal) throws BizViolation {
				return new Message();
			}
		};

		// A new instance starts its recorded ID at 0, so if nothing is sent the value stays 0 and
		// differs from the marker.
		delegatingHandler = new TestDelegatingEcHandler(mockVdHandler, responseNode, fakeMockEcHandler);

		try {
			delegatingHandler.handleVesselDischarge(message, yard, true);
		} catch (BizViolation inBizViolation) {
			fail();
		}

		Assert.assertNotEquals(MSD_WITH_POS_ID, ((TestDelegatingEcHandler) delegatingHandler).getMessageToEcn4Id());

	}

	private static class TestDelegatingEcHandler extends DelegatingEcHandler {

		private final VesselDischargeMessageHandler _vdHandler;
		private final BentoNode _responseNode;
		private int _messageToEcn4Id;


		TestDelegatingEcHandler(VesselDischargeMessageHandler inHandler,
								BentoNode inResponseNode, MockEcHandler inMockEcHandler) {
			super(inMockEcHandler);
			_vdHandler = inHandler;
			_responseNode = inResponseNode;
		}

		@Override
		VesselDischargeMessageHandler getVesselDischargeMessageHandler() {
			return _vdHandler;
		}

		@Override
		IEcBentoHelper getBentoHelper() {
			// Builds a new replayed mock on each call; its stub answers any number of extract
			// calls with the shared response node.
			IEcBentoHelper mockBentoHelper = EasyMock.createMock(IEcBentoHelper.class);
			EasyMock.expect(mockBentoHelper.extractBentoFromMessage(EasyMock.anyObject())).andStubReturn(_responseNode);
			EasyMock.replay(mockBentoHelper);
			return mockBentoHelper;
		}

		@Override
		Message wrapBento(BentoNode inNode, int inBentoId) throws BizViolation {
			return new Message(MSD_WITH_POS_ID);
		}

		@Override
		boolean isBentoProcessorMechanismSetTo(@NotNull String inMechanism) {
			// Only N4 reads as active; any other name falls through to the real check.
			switch (inMechanism) {
				case "XPS_SERVER":
					return false;
				case "XPS_SERVER_WITH_XD":
					return false;
				case "N4":
					return true;
				default:
					return super.isBentoProcessorMechanismSetTo(inMechanism);
			}

		}

		@Override
		void sendMessageToEcn4(@NotNull Message inMessage, Yard inYard) {
			_messageToEcn4Id = inMessage.getMessageID();
		}

		public int getMessageToEcn4Id() {
			return _messageToEcn4Id;
		}

	}

}
