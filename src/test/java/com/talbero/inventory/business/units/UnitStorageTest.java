package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/** Storage days of a unit through the unitStorageManager bean, by its line's storage rule (values of UnitStorageManagerPeaSaTestSuite). */
public class UnitStorageTest {

  private static final String STORAGE = "STORAGE";

  public static Date local(int inMonth, int inDay, int inHour) {
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(2006, inMonth, inDay, inHour, 0);
    return cal.getTime();
  }

  /** A unit of the line stored from Feb 16 01:00 to the time out, under a YARD_IN..YARD_OUT rule of 8 free days. */
  public static UnitFacilityVisit storedUnit(String inCtrId, String inRuleId, boolean inFreeTimeCharged, Date inTimeOut) throws BizViolation {
    UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    LineOperator line = lineWithStorageRule(inCtrId, inRuleId, inFreeTimeCharged);
    UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), Container.findContainer(inCtrId), "F01", "stored");
    ufv.getUfvUnit().setUnitLineOperator(line);
    RectifyParms parms = new RectifyParms();
    parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
    parms.setTimeIn(local(1, 16, 1));
    parms.setTimeOut(inTimeOut);
    parms.setTimeOfLoading(inTimeOut);
    mngr.rectifyUfv(ufv, parms);
    return ufv;
  }

  /** A line whose storage rule maps the container's unit to the YARD_IN..YARD_OUT rule of 8 free days. */
  public static LineOperator lineWithStorageRule(String inCtrId, String inRuleId, boolean inFreeTimeCharged) throws BizViolation {
    StorageRule rule = StorageRule.findOrCreateStorageRule(inRuleId, "YARD_IN", "YARD_OUT", null);
    rule.setSruleIsFreedaysIncluded(Boolean.FALSE);
    rule.setSruleIsGratisIncluded(Boolean.FALSE);
    rule.setSruleIsFreeTimeChgedIfExceeded(inFreeTimeCharged);
    Container ctr = Container.findOrCreateContainer(inCtrId, "2200", DataSourceEnum.TESTING);
    ValueObject vao = new ValueObject("EntityMappingPredicate");
    vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf("ufvUnit.unitId"));
    vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
    vao.setFieldValue(ArgoField.EMAPP_VALUE, ctr.getEqIdFull());
    vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, new FieldValue[]{
        new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, rule.getSruleGkey(), rule.getSruleId()),
        new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, Long.valueOf(8), "8")});
    LineOperator line = LineOperator.findOrCreateLineOperator("T1" + inCtrId.substring(7));
    line.setLineStorageRuleDto(vao);
    return line;
  }

  @Test
  public void eightFreeDaysFromYardInLeaveSixOwedAtDeparture() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = storedUnit("STGU1000016", "T1 YARD_IN NO FREEDAYS", false, local(2, 1, 21));
          assertEquals(8, usm.getFreeDays(ufv, STORAGE));
          assertEquals(local(1, 16, 1), usm.getFirstFreeDay(ufv, STORAGE));
          assertEquals(local(1, 23, 1), usm.getLastFreeDay(ufv, STORAGE));
          assertEquals(local(1, 23, 1), ufv.getUfvCalculatedLastFreeDayDate());
          assertNull(ufv.getUfvCalculatedLastFreeDayDate("REEFER"));
          ufv.setUfvPowerLastFreeDay(local(1, 20, 0));
          assertEquals(local(1, 20, 0), ufv.getUfvCalculatedLastFreeDayDate("REEFER"));
          assertEquals(6, usm.getStorageDaysOwed(ufv, STORAGE));
          assertTrue(usm.isStorageOwed(ufv, STORAGE));
          // a proposed paid-thru day past the departure does not add days
          assertEquals(6, usm.getStorageDaysCalculation(ufv, local(2, 10, 21), null, STORAGE).getDaysOwed());
          // proposed paid-thru day Feb 26: Feb 24 to 26 are owed
          assertEquals(3, usm.getStorageDaysCalculation(ufv, local(1, 26, 12), null, STORAGE).getDaysOwed());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  @Test
  public void freeTimeChargedOnceExceededAndPaidDaysAreNotOwed() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = storedUnit("STGU1000021", "T1 YARD_IN FREE TIME CHARGED", true, local(2, 2, 18));
          assertEquals(15, usm.getStorageDaysOwed(ufv, STORAGE));
          ufv.setUfvPaidThruDay(local(1, 26, 12));
          assertEquals(4, usm.getStorageDaysOwed(ufv, STORAGE));
          ufv.setUfvPaidThruDay(local(2, 2, 12));
          assertFalse(usm.isStorageOwed(ufv, STORAGE));
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }
}
