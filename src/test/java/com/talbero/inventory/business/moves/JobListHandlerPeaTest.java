/*
 * Sets up a CHE, a point of work on it, an active work queue on that point, and three yard units
 * with work instructions in the queue. It then calls JobListHandlerPea.getJobList and checks the
 * unit ids it returns, in order.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.portal.IJobListResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The job list of a CHE: the moves of the active queues of its point of work, not suspended ones, in actual
 * sequence order, each with its unit's id.
 */
public class JobListHandlerPeaTest {

  @Test
  public void cheGetsTheMovesOfItsPointOfWorkInSequence() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The CHE id and gkey go in this map, which getJobList receives to name the CHE.
    final Map<Object, Object> cheMap = new HashMap<Object, Object>();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      Che che = Che.findOrCreateChe("T2RTG", ContextHelper.getThreadYard(), true);
      cheMap.put(ArgoField.CHE_ID, che.getCheId());
      cheMap.put(ArgoField.CHE_GKEY, che.getCheGkey());
      PointOfWork pow = InventoryTestUtils.findOrCreatePointOfWork("T2POW", che.getCheId());
      WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "T2 JOBS");
      // The queue is tied to the CHE's point of work and set active, so its moves can reach the
      // list.
      wq.setWqPow(pow);
      wq.setActive(Boolean.TRUE);
      String[] ids = {"JOBU1000016", "JOBU1000021", "JOBU1000037"};
      for (int i = 0; i < ids.length; i++) {
        UnitYardVisit uyv = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD).getUyvForYard(ContextHelper.getThreadYard());
        WorkInstruction wi = WorkInstruction.createWorkInstructionToPosition(uyv, null, wq, null);
        // Sequences run backwards, 3, 2 and 1 for i = 0, 1 and 2, so creation order and sequence
        // order differ.
        wi.setWiActualSequence(Long.valueOf(ids.length - i));
        if (i == 1) {
          // The second unit, JOBU1000021 at sequence 2, is suspended and must be left out.
          wi.setWiSuspendState(WiSuspendStateEnum.SUSPEND);
        }
      }
    }).throwIfError();

    // The remaining arguments are passed as they stand.
    IJobListResult result = new JobListHandlerPea().getJobList(uc, cheMap, null, false, false, true);
    List<Object> unitIds = new ArrayList<Object>();
    for (ValueObject vao : result.getCurrentJobList()) {
      unitIds.add(vao.getFieldValue(UnitField.UNIT_ID));
    }
    // JOBU1000037 at sequence 1 comes before JOBU1000016 at sequence 3.
    assertEquals(Arrays.asList("JOBU1000037", "JOBU1000016"), unitIds);
  }
}
