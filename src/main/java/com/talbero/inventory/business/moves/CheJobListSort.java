/*
 * Orders the work instructions of a CHE job list by handing every comparison to one
 * MultiComparator, which the constructor builds once from four WorkInstructionComparators and
 * which is the sorter's only state.
 */
package com.talbero.inventory.business.moves;

import com.talbero.inventory.business.api.WorkInstructionComparators;
import com.talbero.inventory.util.MultiComparator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Used to sort the objects by different columns
 *
 */
public final class CheJobListSort implements IJobListSorter {

    private final MultiComparator<WorkInstruction> _compareByPriority;

    /**
     * Constructor
     */
    public CheJobListSort() {
        // The comparators are handed to the MultiComparator in this order: prioritization,
        // rehandled, queue order, sequence number; changing the array order changes the list it
        // receives.
        List<Comparator<WorkInstruction>> priorityComparators = Arrays.asList(new Comparator[]{
                WorkInstructionComparators.COMPARE_BY_PRIORITIZATION,
                WorkInstructionComparators.COMPARE_IF_REHANDLED,
                WorkInstructionComparators.COMPARE_BY_QUEUE_ORDER,
                WorkInstructionComparators.COMPARE_BY_SEQUENCE_NUMBER
        });
        _compareByPriority = new MultiComparator<WorkInstruction>(priorityComparators);
    }

    /**
     * Compare CHE jobs based on prioritization, rehandling, queue order and sequence number
     */
    public int compare(@NotNull WorkInstruction inWorkInstructionA, @NotNull WorkInstruction inWorkInstructionB) {
        return _compareByPriority.compare(inWorkInstructionA, inWorkInstructionB);
    }
}
