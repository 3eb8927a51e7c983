/*
 * Wraps a replaceable IEcHandler target and passes each interface call through to it, except
 * handleVesselDischarge and setTarget. A discharge message with ID 20010 is first run through the
 * VesselDischargeMessageHandler bean, unless the discharge mechanism is XPS_SERVER. A nonzero
 * result from that handler is returned at once. Otherwise the reply's EcEvent node is rewrapped
 * and either forwarded to the target or, if dispatch is external, sent to ECN4. The bento helper
 * and the discharge handler are looked up through Roastery on every use.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.ecn4.Ecn4BentoClient;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.bento.BentoUtils;
import com.talbero.inventory.business.bento.VesselDischargeMessageHandler;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Delegates message processing to a target EC handler.
 * <p>
 *  All method calls go to the target EC, except vessel discharge, which may first be processed in N4.
 */
public class DelegatingEcHandler implements IEcHandler {

    /**
     * Can be replaced through setTarget, so each delegated call goes to whichever handler was set
     * last.
     */
    private IEcHandler _targetEcHandler;

    /**
     * Package-private, so instances are created only from this package, and the target is expected
     * to be non-null.
     */
    DelegatingEcHandler(@NotNull IEcHandler inTargetEcHandler) {
        _targetEcHandler = inTargetEcHandler;
    }

    @Override
    public Message selectEquipmentForDelivery(final Message inMsg, final Yard inYard) {
        return _targetEcHandler.selectEquipmentForDelivery(inMsg, inYard);
    }

    @Override
    public Message planDelivery(final Message inMsg, final Yard inYard) {
        return _targetEcHandler.planDelivery(inMsg, inYard);
    }

    @Override
    public Message workInstructionUpdate(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.workInstructionUpdate(inMsg, inYard);
    }

    @Override
    public Message assignPosition(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.assignPosition(inMsg, inYard);
    }

    @Override
    public Message xdAssignPosition(@NotNull Message inMsg, @NotNull Yard inYard, @NotNull String inPredeckedBinName, @NotNull String inPredeckedTwinBinName) throws BizViolation {
        return _targetEcHandler.xdAssignPosition(inMsg, inYard, inPredeckedBinName, inPredeckedTwinBinName);
    }

    @Override
    public Message adviseUnit(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.adviseUnit(inMsg, inYard);
    }

    @Override
    public Message xdAdviseUnit(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.xdAdviseUnit(inMsg, inYard);
    }

    @Override
    public Message exchangeLaneUpdate(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.exchangeLaneUpdate(inMsg, inYard);
    }

    /**
     * @see VesselDischargeMessageHandler
     */
    @Override
    public Message handleVesselDischarge(final Message inMsg, final Yard inYard, boolean inPowDispatchExternal) throws BizViolation {

        // Fetched before the branch below, so it is looked up even when the message goes straight
        // to the target.
        VesselDischargeMessageHandler vesselDischargeMessageHandler = getVesselDischargeMessageHandler();

        // Used only for the debug log, because the branch below decides on the message ID and
        // configuration, not on this node.
        BentoNode requestNode = getBentoHelper().extractBentoFromMessage(inMsg);
        LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Request Bento is " + requestNode);
        //Call bento processor here
        if (!(20010 == inMsg.getMessageID()) || isBentoProcessorMechanismSetTo("XPS_SERVER")) {
            // Reached for any message whose ID is not 20010, and for every message when the
            // mechanism is XPS_SERVER. For example, ID 20010 with mechanism N4 skips this branch
            // and continues below.
            LogUtils.forceLogAtInfo(LOGGER, "Discharging unit(s) through XPS using old bento mechanism.");
            return _targetEcHandler.handleVesselDischarge(inMsg, inYard, inPowDispatchExternal);
        }

        // Only selects the log line, since processing below is the same for N4 and for other
        // mechanisms such as XPS_SERVER_WITH_XD.
        if (isBentoProcessorMechanismSetTo("N4")) {
            LogUtils.forceLogAtInfo(LOGGER, "BENTO PROCESSING: Discharging unit(s) using N4.");
        }
        // This local reply is what gets returned on every later path except the missing-EcEvent
        // path and a successful forward.
        Message response = vesselDischargeMessageHandler.processMessage(inMsg, inYard);

        BentoNode responseNode = getBentoHelper().extractBentoFromMessage(response);
        // Any nonzero result, for example -1, ends processing here with the local reply, so
        // neither the target nor ECN4 sees the message.
        if (0 != responseNode.getInteger("result")) {
            return response;
        }
        BentoNode requestNodeWithPos = responseNode.findNode("EcEvent");
        if (requestNodeWithPos == null) {
            LOGGER.error(String.format("Could not find EcEvent node in response: %s", responseNode));
            // Marks the reply as failed and rewraps it under the request's message ID, so the
            // caller receives an error result rather than a forward.
            responseNode.addInteger("result", -1);
            responseNode.addString("error-message", "No EcEvent node in response");
            response = wrapBento(responseNode, inMsg.getMessageID());
            return response;
        }
        // Reuses the request's message ID, which at this point is always 20010.
        Message msgWithPos = wrapBento(requestNodeWithPos, inMsg.getMessageID());

        // False when the EcEvent bento has no subnodes or more than two, or when the mechanism is
        // N4. For example, a bento with three subnodes takes the ECN4 branch instead.
        if (isDischargeBentoToBeForwardedToXps(msgWithPos)) {
            LogUtils.forceLogAtInfo(LOGGER, "BENTO PROCESSING: Forwarding Discharge bento to XPS");
            // This reply is returned only when the thread has no message collector or the
            // collector holds no messages.
            Message returnMsg = _targetEcHandler.handleVesselDischarge(msgWithPos, inYard, inPowDispatchExternal);

            //If forwarding to XPS failed, the thread's message collector holds an error message,
            //in which case we return the N4 response message (from above) instead of the XPS reply.
            MessageCollector mc = ContextHelper.getThreadMessageCollector();
            if (mc != null) {
                // Identifies this cluster node in the error logs only.
                String n4NodeString = ClusterNodeUtils.getUniqueConstantNodeName();

                //Case 1: An XPS TPC error was reported while forwarding the message.
                if (mc.containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR)) {
                    LOGGER.error(String.format("BENTO PROCESSING: Exception forwarding discharge bento to XPS FROM (%s) .", n4NodeString));
                    return response;
                }

                //Case 2: Some other failure - log the first message in the message collector for inspection.
                if (mc.getMessageCount() > 0) {
                    // Any message in the collector, including one added before the forward, makes
                    // this return the local reply instead of the target's reply.
                    LOGGER.error(String.format("BENTO PROCESSING: Unknown error forwarding discharge bento to XPS FROM (%s): %s .", n4NodeString, mc.getMessages().get(0)));
                    return response;
                }
            }
            return returnMsg;
        } else {
            // When the bento is not forwarded and dispatch is not external, nothing is sent on and
            // only the local reply is returned.
            if (inPowDispatchExternal) {
                LogUtils.forceLogAtDebug(LOGGER, "Bento sent to ECN4: " + requestNodeWithPos);
                // No reply is read from ECN4, so the local reply is returned whatever ECN4 does.
                sendMessageToEcn4(msgWithPos, inYard);
            }
        }

        return response;
    }

    /**
     * Case A: Returns false in one of below cases, meaning the Bento should NOT be forwarded to XPS:
     *      - if the message holds no bento
     *      - if the bento does not contain one or two sub nodes
     *      - if the discharge bento processing mechanism is set to N4
     * Case B: Otherwise returns true.
     */
    boolean isDischargeBentoToBeForwardedToXps(Message inMsg) {
        BentoNode requestNode = getBentoHelper().extractBentoFromMessage(inMsg);

        //Validate we have a valid bento to work with
        if (requestNode == null) {
            LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Invalid bento message. Null BentoNode!");
            return false;
        }
        if (requestNode.getNodes().size() < 1 || requestNode.getNodes().size() > 2) {
            LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Invalid bento message. Unexpected number of SubjectNodes!");
            return false;
        }

        if (isBentoProcessorMechanismSetTo("N4")) {
            return false;
        }

        return true;
    }

    VesselDischargeMessageHandler getVesselDischargeMessageHandler() {
        // Looked up anew on each call, and package-private so a subclass in this package can
        // override it.
        return (VesselDischargeMessageHandler) Roastery.getBean("dischargeMessageHandler");
    }


    Message wrapBento(BentoNode inNode, int inMessageId) throws BizViolation{
        // Any BizViolation thrown by the helper propagates out of handleVesselDischarge.
        return getBentoHelper().wrapBentoInMessage(inNode, inMessageId);
    }

    void sendMessageToEcn4(@NotNull Message inMessage, Yard inYard) {
      Ecn4BentoClient.processWithNoResponse(inMessage,inYard);
    }

    @Override
    public Message handleVesselLoad(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.handleVesselLoad(inMsg, inYard);
    }

    @Override
    public Message handleRailLoad(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.handleRailLoad(inMsg, inYard);
    }

    @Override
    public Message planIFTUnitToYard(Message inMessage, Yard inYard) throws BizViolation {
        return _targetEcHandler.planIFTUnitToYard(inMessage, inYard);
    }

    @Override
    public Message startNewCraneAct(Message inStartNewActMsg, Yard inYard) throws BizViolation {
        return _targetEcHandler.startNewCraneAct(inStartNewActMsg, inYard);
    }

    @Override
    public Message stopCurCraneAct(Message inStopCurActMsg, Yard inThreadYard) throws BizViolation {
        return _targetEcHandler.stopCurCraneAct(inStopCurActMsg, inThreadYard);
    }

    @Override
    public Message handleRailDischarge(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.handleRailDischarge(inMsg, inYard);
    }

    @Override
    public Message processNotifyEquipmentDelivery(final Message inMsg, final Yard inYard) throws BizViolation {
        return _targetEcHandler.processNotifyEquipmentDelivery(inMsg, inYard);
    }

    @Override
    public Message processLoadPositionRequest(Message inMsg, Yard inYard) throws BizViolation {
        return _targetEcHandler.processLoadPositionRequest(inMsg, inYard);
    }

    @Override
    public void setTarget(@NotNull IEcHandler inTargetHandler) {
        // Affects all later delegated calls, including the forward inside handleVesselDischarge.
        _targetEcHandler = inTargetHandler;
    }

    IEcBentoHelper getBentoHelper() {
        // Looked up by bean name on every call rather than cached, so each extract or wrap uses
        // whatever getBean returns at that time.
        return (IEcBentoHelper) Roastery.getBean("ecBentoHelper");
    }

    boolean isBentoProcessorMechanismSetTo(@NotNull String inMechanism) {
        // A String switch matches with equals, so an unknown name such as "XPS" returns false,
        // while a null argument throws NullPointerException.
        switch (inMechanism) {
            case "XPS_SERVER":
                return BentoUtils.bentoProcessingMechanismDischargeSetToXpsServer();
            case "XPS_SERVER_WITH_XD":
                return BentoUtils.bentoProcessingMechanismDischargeSetToXpsServerWithXd();
            case "N4":
                return BentoUtils.bentoProcessingMechanismDischargeSetToN4();
        }
        return false;
    }

    private static final Logger LOGGER = Logger.getLogger(DelegatingEcHandler.class);

}
