/*
 * Checks that CraneActivityFacade chooses between two paths for crane activity start and stop,
 * depending on whether the N4 hook says the facade handles the activity itself. A test subclass
 * overrides the send, message-building, yard and handler hooks so that each records a flag instead
 * of reaching real systems. Its message-creation overrides also check the captured message node.
 * The single test runs start then stop on an XPS-handled facade and then on an internally handled
 * one, and reads the flags after each call.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.CraneActivity;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFake;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests the start and stop handling of crane activities by CraneActivityFacade.
 */
public class CraneActivityFacadeSaTestSuite extends TestCase {

    public CraneActivityFacadeSaTestSuite(String inS) {
        super(inS);
    }

    public void testPerformCraneActivity() {
        // The constructor flag is inverted by hcCraneActivityActionsPerformedByN4, so true here
        // means XPS handles the activity and false means N4 handles it internally.
        CraneActivityFacade caFacadeInvolveXps = new TestCraneActivityFacade(true);
        CraneActivityFacade caFacadeInternal = new TestCraneActivityFacade(false);
        // One collector serves all four calls, so each hasError check also covers errors left by
        // any earlier call.
        MessageCollector mc = new MessageCollectorFake();
        WorkShift shift = new WorkShift();

        try {
            // ensure a message is sent to Xps when crane activities are handled by Xps
            caFacadeInvolveXps.performCraneActivityStart(mc, "Activity1", "TSTVSL", "CRANE", "REMARK", shift, 1000000L);
            // The flag is set only after super.sendCraneActivityStartBento returns without
            // throwing, so this proves the XPS start path ran to the end.
            assertTrue(((TestCraneActivityFacade) caFacadeInvolveXps).isSentBentoStartToXps());
            assertFalse(mc.hasError());
            caFacadeInvolveXps.performCraneActivityStop(mc, "Activity1", "TSTVSL", "CRANE", "REMARK", shift);
            assertTrue(((TestCraneActivityFacade) caFacadeInvolveXps).isSentBentoStopToXps());
            assertFalse(mc.hasError());

            // ensure no message sent to Xps when SA won't be handled by Xps, but to send message to Ecn4 and internal method should be called
            caFacadeInternal.performCraneActivityStart(mc, "Activity1", "TSTVSL", "CRANE", "REMARK", shift, 1000000L);
            assertFalse(mc.hasError());
            assertFalse(((TestCraneActivityFacade) caFacadeInternal).isSentBentoStartToXps());
            assertTrue(((TestCraneActivityFacade) caFacadeInternal).isSentBentoToEcn4());
            // Reads _interbalActivityStart, which only the overridden
            // performCraneActivityHandlerAction sets, and only for a START kind.
            assertTrue(((TestCraneActivityFacade) caFacadeInternal).isIntervalActivityStart());
            ((TestCraneActivityFacade) caFacadeInternal).setSentBentoToEcn4(false);
            caFacadeInternal.performCraneActivityStop(mc, "Activity1", "TSTVSL", "CRANE", "REMARK", shift);
            assertFalse(mc.hasError());
            assertFalse(((TestCraneActivityFacade) caFacadeInternal).isSentBentoStopToXps());
            // This passes because of the stop call alone: the ECN4 flag was reset just before it,
            // otherwise the start's send would already have set it.
            assertTrue(((TestCraneActivityFacade) caFacadeInternal).isSentBentoToEcn4());
            assertTrue(((TestCraneActivityFacade) caFacadeInternal).isInternalActivityStop());

        } catch (BizViolation inBizViolation) {
            // A BizViolation from any of the four calls is logged and fails the test; later steps
            // are not run.
            LOGGER.error(inBizViolation.getMessage());
            fail();
        }

    }

    /**
     * Test crane activity facade. This class records which messages were sent and
     * checks the built message nodes for correctness.
     */
    private static class TestCraneActivityFacade extends CraneActivityFacade {

        /**
         * Holds the node from the last constructMessage call; assertMessageNode reads it right
         * after the super create call, so the test expects message creation to go through
         * constructMessage.
         */
        private BentoNode _messageNode;
        private final boolean _involveXps;
        private boolean _sentBentoStartToXps;
        private boolean _sentBentoStopToXps;
        private boolean _interbalActivityStart;
        private boolean _internalActivityStop;
        private boolean _sentBentoToEcn4;

        TestCraneActivityFacade(boolean inInvolveXps) {
            _involveXps = inInvolveXps;
        }

        /**
         * Inverts the constructor flag, which turns a facade built with true onto the XPS path.
         */
        protected boolean hcCraneActivityActionsPerformedByN4() {
            return !_involveXps;
        }

        @Override
        public void sendCraneActivityStartBento(@NotNull MessageCollector inCollector,
                                                @NotNull String inNewCrnAct, @NotNull String inVslVstRef,
                                                @NotNull String inCrnName, @NotNull String inRemarks,
                                                @NotNull String inShiftName, Long inDurationMillis) throws BizViolation {
            super.sendCraneActivityStartBento(inCollector, inNewCrnAct, inVslVstRef, inCrnName, inRemarks, inShiftName, inDurationMillis);
            _sentBentoStartToXps = true;
        }

        @Override
        public void sendCraneActivityStopBento(@NotNull MessageCollector inCollector, @NotNull String inNewCrnAct, @NotNull String inVslVstRef, @NotNull String inCrnName, @NotNull String inRemarks, @NotNull String inShiftName) throws BizViolation {
            super.sendCraneActivityStopBento(inCollector, inNewCrnAct, inVslVstRef, inCrnName, inRemarks, inShiftName);
            _sentBentoStopToXps = true;
        }

        @Override
        protected Message createStartNewCrnActivityMsg(String inNewCrnAct, String inShiftName, String inVslVstRef, String inCrnName, String inRemarks, Long inDurationInMillis) throws BizViolation {
            Message msg = super.createStartNewCrnActivityMsg(inNewCrnAct, inShiftName, inVslVstRef, inCrnName, inRemarks, inDurationInMillis);
            assertMessageNode(inNewCrnAct, "activityStart", inShiftName, inVslVstRef, inCrnName, inRemarks, inDurationInMillis);
            return msg;
        }

        /**
         * Keeps the node for later checks and returns an empty Message; the message id is ignored.
         */
        @Override
        protected Message constructMessage(BentoNode inNode, int inMsgId) {
            _messageNode = inNode;
            return new Message();
        }

        @Override
        protected Message createStopCurrentCrnActivityMsg(String inNewCrnAct, String inShiftName, String inVslVstRef, String inCrnName, String inRemarks) throws BizViolation {
            Message msg = super.createStopCurrentCrnActivityMsg(inNewCrnAct, inShiftName, inVslVstRef, inCrnName, inRemarks);
            // Stop messages carry no duration, so null is passed and the duration check is
            // skipped.
            assertMessageNode(inNewCrnAct, "activityStop", inShiftName, inVslVstRef, inCrnName, inRemarks, null);
            return msg;
        }

        boolean isSentBentoStartToXps() {
            return _sentBentoStartToXps;
        }

        boolean isSentBentoStopToXps() {
            return _sentBentoStopToXps;
        }

        boolean isSentBentoToEcn4() {
            return _sentBentoToEcn4;
        }

        void setSentBentoToEcn4(boolean inSentBentoToEcn4) {
            _sentBentoToEcn4 = inSentBentoToEcn4;
        }

        boolean isIntervalActivityStart() {
            return _interbalActivityStart;
        }

        boolean isInternalActivityStop() {
            return _internalActivityStop;
        }

        /**
         * Replaces the internal handler with flag recording; any kind other than START counts as a
         * stop.
         */
        @Override
        protected void performCraneActivityHandlerAction(@NotNull CraneActivity.CaOperationKind inActivityKind, @NotNull MessageCollector inCollector, @NotNull String inNewCrnAct, @NotNull String inRemarks, @NotNull WorkShift inShift, Long inDurationMillis) {
            if (CraneActivity.CaOperationKind.START.equals(inActivityKind)) {
                _interbalActivityStart = true;
            } else {
                _internalActivityStop = true;
            }
        }

        @Override
        protected Yard getContextYard() {
            // A fresh Yard stands in for the context lookup, so no user or scope context is
            // needed.
            return new Yard();
        }

        @Override
        protected void sendMessageToEcn4(Yard inYard, Message inMsg) {
            // Only records that an ECN4 send was requested; the message is never sent.
            _sentBentoToEcn4 = true;
        }

        /**
         * Checks that the node is named WorkShift and that eventType, shiftRef, vesselref, pow and
         * remarks match the arguments; for the start call here, duration must read back as
         * 1000000.
         */
        private void assertMessageNode(@NotNull String inNewCrnAct, @NotNull String inEventType, @NotNull String inShiftName, @NotNull String inVslVstRef,
                                       @NotNull String inCrnName, @NotNull String inRemarks, @Nullable Long inDurationInMillis) {
            TestCase.assertNotNull(_messageNode);
            TestCase.assertEquals("WorkShift", _messageNode.getName());
            TestCase.assertEquals(inEventType, _messageNode.getString("eventType"));
            TestCase.assertEquals(inShiftName, _messageNode.getString("shiftRef"));
            TestCase.assertEquals(inVslVstRef, _messageNode.getString("vesselref"));
            TestCase.assertEquals(inCrnName, _messageNode.getString("pow"));
            TestCase.assertEquals(inRemarks, _messageNode.getString("remarks"));
            // A null duration, as passed for stop messages, skips the duration check.
            if (inDurationInMillis != null) {
                TestCase.assertEquals(inDurationInMillis, Long.valueOf(_messageNode.getDuration("duration")));
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(CraneActivityFacadeSaTestSuite.class);
}
