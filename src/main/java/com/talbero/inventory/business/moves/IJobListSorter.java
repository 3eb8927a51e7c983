package com.talbero.inventory.business.moves;

import java.util.Comparator;

/**
 * Orders the work instructions of a job list.
 */
public interface IJobListSorter extends Comparator<WorkInstruction> {
}
