/*
 * Five factory methods, each returning a WorkInstruction plan for a rail or vessel load or
 * discharge, from a carrier id, a position or yard slot, a door direction, a unit reference and a
 * work queue name.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

public interface EWiApi {

    WorkInstruction createRailLoadPlan(String inRailcarId, String inPosOnCar, String inDoorDirection, String inCtrId, String inWqName);

    WorkInstruction createRailDischPlan(String inRailcarId, String inYardSlot, String inDoorDirection, String inCtrId, String inWqName);

    /**
     * Same shape as the rail load plan, except that the unit is given by a Serializable Tbd key
     * instead of a container id string.
     */
    WorkInstruction createRailLoadPlanForTbd(String inRailcarId, String inPosOnCar, String inDoorDirection, Serializable inTbdGkey, String inWqName);

    WorkInstruction createVesselLoadPlan(String inCvId, String inPosOnVessel, String inDoorDirection, String inCtrId, String inWqName);

    WorkInstruction createVesselDischPlan(String inCvId, String inYardSlot, String inDoorDirection, String inCtrId, String inWqName);
}
