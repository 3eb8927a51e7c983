package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: the equipment control utilities (bean "argoControlUtils"). Move distances come from
 * equipment control, which is not here: updating them leaves the move history as it is.
 */
public class ArgoControlUtils implements IArgoControlUtils {

  /** The work instructions in the store whose ITV or CHE is the machine, at one of the stages. */
  public List getListOfWisDispatchedToItvOrChe(Che inChe, List<WiMoveStageEnum> inStages) {
    List found = new ArrayList();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"))) {
      WorkInstruction wi = (WorkInstruction) o;
      if ((inChe.equals(wi.getWiItv()) || inChe.equals(wi.getWiChe())) && inStages.contains(wi.getWiMoveStage())) {
        found.add(wi);
      }
    }
    return found;
  }

  public void updateWiMoveHistoryDistances(WorkAssignment inWorkAssignment, Che inChe) {
  }
}
