package com.talbero.inventory.business.pools;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.units.EquipmentState;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * An equipment pool imported by SNX (as the start answers a request), with the dates its equipment and member types
 * joined and leave it, and a unit of a member line, then the pool manager's answer to who may use a line's container: its
 * operator and a pool partner with a trucker of the pool; nobody else, nor a trucker outside it.
 */
public class PoolManagerPeaTest {

  @Test
  public void poolPartnersMayUseTheLinesContainer() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final Object[] refs = new Object[8];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      refs[0] = LineOperator.findOrCreateLineOperator("PL1");
      refs[1] = LineOperator.findOrCreateLineOperator("PL2");
      refs[2] = LineOperator.findOrCreateLineOperator("PL3");
      refs[3] = ScopedBizUnit.findOrCreateScopedBizUnit("PTRK1", BizRoleEnum.HAULIER);
      refs[6] = ScopedBizUnit.findOrCreateScopedBizUnit("PTRK2", BizRoleEnum.HAULIER);
      refs[5] = Container.findOrCreateContainer("PLCU1000017", "2200", DataSourceEnum.TESTING);
      EquipmentState.upgradeEqOperator((Container) refs[5], (ScopedBizUnit) refs[0], DataSourceEnum.TESTING);
      refs[4] = Container.findOrCreateContainer("PLCU1000022", "2200", DataSourceEnum.TESTING);
      refs[7] = Container.findOrCreateContainer("PLCU1000038", "2200", DataSourceEnum.TESTING);
      EquipmentState.upgradeEqOperator((Container) refs[7], (ScopedBizUnit) refs[1], DataSourceEnum.TESTING);
    }).throwIfError();

    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><pool id=\"T2POOL\" name=\"T2 POOL\">"
        + "<trucking-companies><trucking-companie id=\"PTRK1\"/></trucking-companies><members>"
        + "<member equipment-operator=\"PL1\"><equpment-classes><equpment-class class=\"CTR\"/></equpment-classes>"
        + "<equpment-types><equpment-type size=\"NOM20\" iso-group=\"GP\" height=\"NOM86\" joined=\"2020-01-05T08:00:00\" removed=\"2099-12-31\"/></equpment-types></member>"
        + "<member equipment-operator=\"PL2\"><equpment-classes><equpment-class class=\"CTR\"/></equpment-classes></member>"
        + "</members><equipments><equipment nbr=\"PLCU1000022\" joined=\"2020-02-01\"/></equipments></pool>"
        + "<unit id=\"PLCU1000043\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"PL1\">"
        + "<equipment eqid=\"PLCU1000043\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/></unit></argo:snx>");
    assertTrue(answer, answer.contains("OK"));

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      PoolManager pm = (PoolManager) Roastery.getBean("poolManager");
      Container ctr = (Container) refs[5];
      ScopedBizUnit owner = (ScopedBizUnit) refs[0];
      ScopedBizUnit partner = (ScopedBizUnit) refs[1];
      assertTrue(pm.eqUseAllowed(ContextHelper.getThreadComplex(), owner, null, ctr));
      assertTrue(pm.eqUseAllowed(ContextHelper.getThreadComplex(), partner, (ScopedBizUnit) refs[3], ctr));
      refused(pm, partner, (ScopedBizUnit) refs[6], ctr, InventoryPropertyKeys.POOL__TRKC_UNAUTHORIZED);
      refused(pm, (ScopedBizUnit) refs[2], null, ctr, InventoryPropertyKeys.POOL__USER_UNAUTHORIZED);
      refused(pm, null, null, ctr, InventoryPropertyKeys.POOL__EQ_AND_USER_REQUIRED);
      // equipment listed in the pool belongs to it, from the day it joined
      assertEquals("T2POOL", pm.determinePoolForEquipment((Container) refs[4]).getPoolId());
      assertEquals(XmlUtil.toDate("2020-02-01", null),
          PoolEquipment.findPoolEquipment(Pool.findPool("T2POOL"), (Container) refs[4]).getPooleqJoined());
      // and so does the equipment of a member, by the operator its equipment state gives it, one with classes only too
      assertEquals("T2POOL", pm.determinePoolForEquipment(ctr).getPoolId());
      assertEquals("T2POOL", pm.determinePoolForEquipment((Container) refs[7]).getPoolId());
      // and the equipment of a unit of a member line, which the unit's line operates
      assertEquals("T2POOL", pm.determinePoolForEquipment(Container.findContainer("PLCU1000043")).getPoolId());
    }).throwIfError();
  }

  @Test
  public void poolOfTheOperatorsEquipmentTypeIsChosenBeforeAPoolOfItsClassOnly() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final Object[] refs = new Object[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      refs[0] = Container.findOrCreateContainer("PLCU1000059", "2200", DataSourceEnum.TESTING);
      EquipmentState.upgradeEqOperator((Container) refs[0], LineOperator.findOrCreateLineOperator("PL4"), DataSourceEnum.TESTING);
      refs[1] = Container.findOrCreateContainer("PLCU1000064", "2200", DataSourceEnum.TESTING);
    }).throwIfError();

    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><pool id=\"T3TYPE\" name=\"T3 TYPE\"><members>"
        + "<member equipment-operator=\"PL4\"><equpment-classes><equpment-class class=\"CTR\"/></equpment-classes>"
        + "<equpment-types><equpment-type size=\"NOM20\" iso-group=\"GP\" height=\"NOM86\" joined=\"2020-01-05T08:00:00\"/></equpment-types></member>"
        + "</members></pool><pool id=\"T3CLASS\" name=\"T3 CLASS\"><members>"
        + "<member equipment-operator=\"PL4\"><equpment-classes><equpment-class class=\"CTR\"/></equpment-classes></member>"
        + "</members></pool></argo:snx>");
    assertTrue(answer, answer.contains("OK"));

    new PersistenceTemplate(uc).invokeRunnable(() -> {
      PoolManager pm = (PoolManager) Roastery.getBean("poolManager");
      // the pool whose member takes the container's type, though another pool of the operator takes its class
      assertEquals("T3TYPE", pm.determinePoolForEquipment((Container) refs[0]).getPoolId());
      // a container without an operator, listed in no pool, is in none
      assertNull(pm.determinePoolForEquipment((Container) refs[1]));
    }).throwIfError();
  }

  private static void refused(PoolManager inPm, ScopedBizUnit inUser, ScopedBizUnit inTruckCo, Container inCtr, PropertyKey inKey) {
    try {
      inPm.eqUseAllowed(ContextHelper.getThreadComplex(), inUser, inTruckCo, inCtr);
      fail("allowed: " + inKey);
    } catch (BizViolation bv) {
      assertEquals(inKey, bv.getMessageKey());
    }
  }
}
