package com.talbero.inventory.business.pools;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.units.EquipmentState;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.*;

/** The trucking companies of a pool imported by SNX: a pool partner's container goes to the pool's trucker and no other. */
public class PoolTruckCoTest {

  @Test
  public void truckerOutsideThePoolIsRefused() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      LineOperator.findOrCreateLineOperator("P18A");
      LineOperator.findOrCreateLineOperator("P18B");
      ScopedBizUnit.findOrCreateScopedBizUnit("T18IN", BizRoleEnum.HAULIER);
      ScopedBizUnit.findOrCreateScopedBizUnit("T18OUT", BizRoleEnum.HAULIER);
      EquipmentState.upgradeEqOperator(Container.findOrCreateContainer("PTCU1800014", "2200", DataSourceEnum.TESTING),
          LineOperator.findLineOperatorById("P18A"), DataSourceEnum.TESTING);
    }).throwIfError();
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><pool id=\"P18POOL\" name=\"P18 POOL\">"
        + "<trucking-companies><trucking-companie id=\"T18IN\"/></trucking-companies><members>"
        + "<member equipment-operator=\"P18A\"><equpment-classes><equpment-class class=\"CTR\"/></equpment-classes></member>"
        + "<member equipment-operator=\"P18B\"><equpment-classes><equpment-class class=\"CTR\"/></equpment-classes></member>"
        + "</members></pool></argo:snx>");
    assertTrue(answer, answer.contains("OK"));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      PoolManager pm = (PoolManager) Roastery.getBean("poolManager");
      Container ctr = (Container) Container.findEquipment("PTCU1800014");
      ScopedBizUnit partner = LineOperator.findLineOperatorById("P18B");
      assertTrue(pm.eqUseAllowed(ContextHelper.getThreadComplex(), partner, ScopedBizUnit.findScopedBizUnit("T18IN", BizRoleEnum.HAULIER), ctr));
      try {
        pm.eqUseAllowed(ContextHelper.getThreadComplex(), partner, ScopedBizUnit.findScopedBizUnit("T18OUT", BizRoleEnum.HAULIER), ctr);
        fail("a trucker outside the pool took its container");
      } catch (BizViolation bv) {
        assertEquals(InventoryPropertyKeys.POOL__TRKC_UNAUTHORIZED, bv.getMessageKey());
      }
    }).throwIfError();
  }
}
