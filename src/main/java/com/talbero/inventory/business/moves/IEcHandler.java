/*
 * Declares the operations of a message handler for equipment and unit moves. Each operation takes
 * a message and the yard it concerns and returns a message, and most may raise BizViolation. The
 * operations cover selecting and planning deliveries, updating work instructions, assigning
 * positions, advising units, updating exchange lanes, vessel and rail loads and discharges,
 * planning to the yard, starting and stopping crane activity, and equipment delivery and load
 * position requests.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;

public interface IEcHandler {

    Message selectEquipmentForDelivery(Message inMsg, Yard inYard);

    Message planDelivery(Message inMsg, Yard inYard);

    Message workInstructionUpdate(Message inMsg, Yard inYard) throws BizViolation;

    Message assignPosition(Message inMsg, Yard inYard) throws BizViolation;

    Message xdAssignPosition(Message inMsg, Yard inYard, String inPredeckedBinName, String inPredeckedTwinBinName) throws BizViolation;

    Message adviseUnit(Message inMsg, Yard inYard) throws BizViolation;

    Message xdAdviseUnit(Message inMsg, Yard inYard) throws BizViolation;

    Message exchangeLaneUpdate(Message inMsg, Yard inYard) throws BizViolation;

    Message handleVesselDischarge(Message inMsg, Yard inYard, boolean inPowDispatchExternal) throws BizViolation;

    Message handleVesselLoad(Message inMsg, Yard inYard) throws BizViolation;

    Message handleRailLoad(Message inMsg, Yard inYard) throws BizViolation;

    Message planIFTUnitToYard(Message inMessage, Yard inYard) throws BizViolation;

    Message startNewCraneAct(Message inMessage, Yard inYard) throws BizViolation;

    Message stopCurCraneAct(Message inMessage, Yard inYard) throws BizViolation;

    Message handleRailDischarge(Message inMsg, Yard inYard) throws BizViolation;

    Message processNotifyEquipmentDelivery(Message inMsg, Yard inYard) throws BizViolation;

    Message processLoadPositionRequest(Message inMsg, Yard inYard) throws BizViolation;

    /**
     * Sets another IEcHandler as this one's target; the contract does not say how the
     * implementation uses it.
     */
    void setTarget(IEcHandler inTargetHandler);
}
