/*
 * Declares the data queries behind push-rate move times: the points of work to compute for, their
 * work instructions, and a Long-to-Long map for a list of keys.
 */
package com.talbero.inventory.business.moves.movetime;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;
import java.util.Map;

public interface IPushrateTimeDbHelper {

    List<PointOfWork> getPowsForPushRateCalculation();

    List<WorkInstruction> getWisForPushRateModel(List<PointOfWork> inPows);

    Map<Long, Long> getWqPowMapInShift(List<Long> inWsPkeys);
}
