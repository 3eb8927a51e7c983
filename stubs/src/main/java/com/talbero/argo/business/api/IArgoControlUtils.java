package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;

import java.util.List;

/** Stand-in for the host framework: the equipment control utilities (work instructions dispatched to CHE, move distances). */
public interface IArgoControlUtils {

  List getListOfWisDispatchedToItvOrChe(Che inChe0, List<WiMoveStageEnum> inList1);

  void updateWiMoveHistoryDistances(WorkAssignment inWorkAssignment0, Che inChe1);
}
