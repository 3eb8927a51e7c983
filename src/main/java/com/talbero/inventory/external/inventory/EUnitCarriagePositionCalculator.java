/*
 * Returns the next position slot on a carriage as an Integer, from the carriage EquipType, the
 * dispatch work instruction and a list of candidate work instructions.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

public interface EUnitCarriagePositionCalculator {

    Integer getNextPositionSlotOnCarriage(EquipType inCarriageEquipmentType, WorkInstruction inDispatchWI, List<WorkInstruction> inCandidateWIs);
}
