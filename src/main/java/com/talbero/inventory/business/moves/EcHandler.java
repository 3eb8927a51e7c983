/*
 * Answers each EC request by calling the matching XpsTpcClient method and returning its reply,
 * with two kinds of exception. The two XD methods go to the load balancer passed to the
 * constructor when there is one. Without a balancer, they log an error and fall back to
 * XpsTpcClient.processXdMessage. Starting a crane activity returns canned TestXpsTpcServer replies
 * for the two extreme message IDs.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.TestXpsTpcServer;
import com.talbero.argo.business.xps.XpsTpcClient;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.bento.IXdLoadBalancer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EcHandler implements IEcHandler {

    /**
     * Null is allowed, in which case the XD methods fall back to XpsTpcClient instead of failing.
     */
    public EcHandler(@Nullable IXdLoadBalancer xdLoadBalancer) {
        super();
        _xdLoadBalancer = xdLoadBalancer;
    }

    /**
     * Set only in the constructor, since nothing in this class reassigns it.
     */
    private IXdLoadBalancer _xdLoadBalancer;

    public Message selectEquipmentForDelivery(final Message inMsg, final Yard inYard) {
        // Passes the message and yard through unchanged and returns XpsTpcClient's reply as this
        // handler's reply, as the other plain methods below also do.
        return XpsTpcClient.processEquipmentSelection(inMsg, inYard);
    }

    public Message planDelivery(final Message inMsg, final Yard inYard) {
        return XpsTpcClient.processPlanDelivery(inMsg, inYard);
    }

    public Message workInstructionUpdate(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processWorkInstructionUpdate(inMsg, inYard);
    }

    public Message assignPosition(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processAssignPosition(inMsg, inYard);
    }

    public Message xdAssignPosition(@NotNull Message inMsg, @NotNull Yard inYard, @NotNull String inPredeckedBinName, @NotNull String inPredeckedTwinBinName) throws BizViolation {
        // The two predecked bin names reach only the load balancer, while the fallback below sends
        // just the message and the yard.
        if (_xdLoadBalancer != null) {
            return _xdLoadBalancer.processXdAssignPosition(inMsg, inYard, inPredeckedBinName, inPredeckedTwinBinName);
        }

        LOGGER.error("No Load Balancer Configured!");
        // The same fallback call as in xdAdviseUnit, so without a balancer both XD requests reach
        // XpsTpcClient the same way.
        return XpsTpcClient.processXdMessage(inMsg, inYard);
    }

    public Message adviseUnit(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processAdviseUnit(inMsg, inYard);
    }

    public Message xdAdviseUnit(final Message inMsg, final Yard inYard) throws BizViolation {
        if (_xdLoadBalancer != null) {
            return _xdLoadBalancer.processXdAdviseUnit(inMsg, inYard);
        }

        LOGGER.error("No Load Balancer Configured!");
        // Logged at error level on every call made without a balancer, not once at construction.
        return XpsTpcClient.processXdMessage(inMsg, inYard);
    }

    public Message exchangeLaneUpdate(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processExchangeLaneUpdate(inMsg, inYard);
    }

    public Message handleVesselDischarge(final Message inMsg, final Yard inYard,
                                         boolean inPowDispatchExternal
    ) throws BizViolation {

        return XpsTpcClient.processVesselDischarge(inMsg, inYard);
    }


    public Message handleVesselLoad(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processVesselLoad(inMsg, inYard);
    }

    public Message handleRailLoad(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processRailLoad(inMsg, inYard);
    }

    public Message planIFTUnitToYard(Message inMessage, Yard inYard) throws BizViolation {
        return XpsTpcClient.processPlanIFTUnitToYard(inMessage, inYard);
    }

    public Message startNewCraneAct(Message inMessage, Yard inYard) throws BizViolation {
        // Message ids MIN_VALUE / MAX_VALUE return canned success / failure replies
        TestXpsTpcServer xpsServer = new TestXpsTpcServer(0, null, null, null);
        if (inMessage.getMessageID() == Integer.MIN_VALUE) {
            return xpsServer.createStartCraneActivitySuccessMessage();
        } else if (inMessage.getMessageID() == Integer.MAX_VALUE) {
            return xpsServer.createStartCraneActivityFailureMessage();
        } else {
            // Any other ID, for example 0 or Integer.MIN_VALUE + 1, is sent to XpsTpcClient.
            return XpsTpcClient.processStartingNewCraneActivity(inMessage, inYard);
        }
    }

    public Message stopCurCraneAct(Message inMessage, Yard inYard) throws BizViolation {
        return XpsTpcClient.processStoppingCurrentCraneActivity(inMessage, inYard);
    }

    @Override
    public Message handleRailDischarge(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processRailDischarge(inMsg, inYard);
    }

    @Override
    public Message processNotifyEquipmentDelivery(final Message inMsg, final Yard inYard) throws BizViolation {
        return XpsTpcClient.processNotifyEquipmentDelivery(inMsg, inYard);
    }

    @Override
    public Message processLoadPositionRequest(Message inMsg, Yard inYard) throws BizViolation {
        return XpsTpcClient.processLoadPositionRequest(inMsg, inYard);
    }

    @Override
    public void setTarget(IEcHandler inTargetHandler) {

    }

    private static final Logger LOGGER = LogManager.getLogger(EcHandler.class);


}
