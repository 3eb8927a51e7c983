/*
 * Supplies do-nothing defaults for the five work-instruction plan callbacks of EWiApi, each
 * returning null, so an extension subclass overrides only the plan types it supports. The methods
 * share no state and may be called in any order. Callers must be ready for a null WorkInstruction
 * from any method that is not overridden.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The extension class must be a subclass of AbstractWiApi.  For instance
 *       public class WiApiExt extends AbstractWiApi {
 *          @Override
 *          public WorkInstruction createRailLoadPlan(
 *                  String inRailcarId,
 *                  String inPosOnCar,
 *                  String inDoorDirection,
 *                  String inCtrId,
 *                  String inWqName) {
 *              return null;
 *          }
 *       }
 */
public abstract class AbstractWiApi extends AbstractExtensionCallback implements EWiApi {

    /**
     * Rail load plan keyed by railcar, position on the car, door direction, container id and
     * work-queue name; it yields null unless overridden.
     */
    @Nullable
    @Override
    public WorkInstruction createRailLoadPlan(String inRailcarId,
                                              String inPosOnCar,
                                              String inDoorDirection,
                                              String inCtrId,
                                              String inWqName) {
        return null;
    }

    /**
     * Rail discharge takes a yard slot in place of the position on the car; the other parameters
     * are the same, and it returns null here.
     */
    @Nullable
    @Override
    public WorkInstruction createRailDischPlan(String inRailcarId,
                                               String inYardSlot,
                                               String inDoorDirection,
                                               String inCtrId,
                                               String inWqName) {
        return null;
    }

    /**
     * Variant of the rail load plan that identifies the unit by inTbdGkey, a Serializable key,
     * instead of a container id.
     */
    @Nullable
    @Override
    public WorkInstruction createRailLoadPlanForTbd(String inRailcarId,
                                                    String inPosOnCar,
                                                    String inDoorDirection,
                                                    Serializable inTbdGkey,
                                                    String inWqName) {
        return null;
    }

    /**
     * Vessel load plan addressed by inCvId and a position on the vessel rather than by a railcar.
     */
    @Nullable
    @Override
    public WorkInstruction createVesselLoadPlan(String inCvId,
                                                String inPosOnVessel,
                                                String inDoorDirection,
                                                String inCtrId,
                                                String inWqName) {
        return null;
    }

    /**
     * Vessel discharge mirrors the rail discharge, pairing inCvId with a yard slot.
     */
    @Nullable
    @Override
    public WorkInstruction createVesselDischPlan(String inCvId,
                                                 String inYardSlot,
                                                 String inDoorDirection,
                                                 String inCtrId,
                                                 String inWqName) {
        return null;
    }
}
