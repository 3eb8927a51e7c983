package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extensions subclass this and override the calculation; the inherited default proposes no
 * carriage slot, so callers of the interface must accept a null result.
 */
public class AbstractUnitCarriagePositionCalculator extends AbstractExtensionCallback implements EUnitCarriagePositionCalculator {

    /**
     * The default implementation of the user extension which computes the next position slot on the carriage.
     * It returns no position. Subclasses should override this implementation.
     *
     * @return the expected encoded position slot on carriage of the dispatch work instruction.
     */
    @Nullable
    public Integer getNextPositionSlotOnCarriage(@NotNull EquipType inCarriageEquipmentType,
                                                 @NotNull WorkInstruction inDispatchWI,
                                                 @NotNull List<WorkInstruction> inCandidateWIs) {
        return null;
    }
}
