/*
 * Checks how the unitStorageManager counts free days, days owed and power time for a unit, given
 * the storage or power rule its line operator maps to it. storedUnit is the usual setup:
 * lineWithStorageRule creates the rule and maps it with 8 free days through ruleMapping. A
 * yard-born unit is then rectified to departed with a fixed time in and the given time out. Tests
 * then change the rule, visit or calendar in place and read results again in the same transaction.
 * The two extension tests deploy a bean-backed extension in its own transaction and undeploy it in
 * a finally block.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.calendar.ArgoCalendarEvent;
import com.talbero.argo.business.calendar.ArgoCalendarEventType;
import com.talbero.argo.business.calendar.ArgoCalendarMatch;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.extension.business.Extension;
import com.talbero.external.framework.util.EFieldChanges;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.AppCalendarIntervalEnum;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.external.inventory.AbstractStorageCalculation;
import com.talbero.inventory.external.inventory.EStorageRule;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.Assert.*;

/** Storage days of a unit through the unitStorageManager bean, by its line's storage rule (values of UnitStorageManagerPeaSaTestSuite). */
public class UnitStorageTest {

  /**
   * Charge names passed to the manager. STORAGE goes with the line's storage rule mapping, POWER
   * with the power rule mapping set in the power test.
   */
  private static final String STORAGE = "STORAGE";
  private static final String POWER = "POWER";

  /**
   * clear() first, so no field of the current time leaks in; minutes, seconds and milliseconds
   * stay zero. The month is zero-based as in Calendar, so local(1, 16, 1) is February 16 at 01:00.
   * Days past a month's end roll into the next month, which vesselVisit relies on.
   */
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
    // Finds the container that lineWithStorageRule has just created. The rule and line must exist
    // before the unit is made.
    UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), Container.findContainer(inCtrId), "F01", "stored");
    ufv.getUfvUnit().setUnitLineOperator(line);
    // Rectifies straight to departed. Time in is February 16 01:00, and the time out also serves
    // as the time of loading, so a YARD_IN..YARD_OUT rule spans exactly this stay.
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
    // Both calendar inclusion flags start FALSE. The calendar test sets them TRUE to bring its
    // exempt and gratis days into the count.
    rule.setSruleIsFreedaysIncluded(Boolean.FALSE);
    rule.setSruleIsGratisIncluded(Boolean.FALSE);
    rule.setSruleIsFreeTimeChgedIfExceeded(inFreeTimeCharged);
    Container ctr = Container.findOrCreateContainer(inCtrId, "2200", DataSourceEnum.TESTING);
    // Line id is T1 followed by the container id from index 7: STGU1000016 gives T10016. Ids
    // shorter than seven characters throw.
    LineOperator line = LineOperator.findOrCreateLineOperator("T1" + inCtrId.substring(7));
    // The line's storage rule table maps only this container's unit id to the rule, with 8 free
    // days.
    line.setLineStorageRuleDto(ruleMapping(ctr.getEqIdFull(), InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, rule, 8));
    return line;
  }

  /** The line's mapping of the unit to the rule (under the rule's table key) with the free days. */
  public static ValueObject ruleMapping(String inUnitId, MetafieldId inRuleTableKey, StorageRule inRule, long inFreeDays) {
    // One EntityMappingPredicate: unit id equal to inUnitId selects its mapped values. These are
    // the rule under the given table key (gkey, with its id as display) and the free days as a
    // Long with its string form.
    ValueObject vao = new ValueObject("EntityMappingPredicate");
    vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf("ufvUnit.unitId"));
    vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
    vao.setFieldValue(ArgoField.EMAPP_VALUE, inUnitId);
    vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, new FieldValue[]{
        new FieldValue(inRuleTableKey, inRule.getSruleGkey(), inRule.getSruleId()),
        new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, Long.valueOf(inFreeDays), String.valueOf(inFreeDays))});
    return vao;
  }

  @Test
  public void eightFreeDaysFromYardInLeaveSixOwedAtDeparture() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Stay from February 16 01:00 to March 1 21:00 under the plain 8-free-day rule.
          UnitFacilityVisit ufv = storedUnit("STGU1000016", "T1 YARD_IN NO FREEDAYS", false, local(2, 1, 21));
          assertEquals(8, usm.getFreeDays(ufv, STORAGE));
          assertEquals(local(1, 16, 1), usm.getFirstFreeDay(ufv, STORAGE));
          // Eight free days counted from the first free day itself, 16 through 23 February. The
          // last free day keeps the 01:00 time of the time in.
          assertEquals(local(1, 23, 1), usm.getLastFreeDay(ufv, STORAGE));
          assertEquals(local(1, 23, 1), ufv.getUfvCalculatedLastFreeDayDate());
          // No REEFER last free day is calculated until the power last free day is set. Afterwards
          // that set value is returned.
          assertNull(ufv.getUfvCalculatedLastFreeDayDate("REEFER"));
          ufv.setUfvPowerLastFreeDay(local(1, 20, 0));
          assertEquals(local(1, 20, 0), ufv.getUfvCalculatedLastFreeDayDate("REEFER"));
          // Owed days are 24 to 28 February (five) plus March 1, giving 6.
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
          // With free time charged once exceeded, the whole stay from 16 February to 2 March 18:00
          // is owed: 13 February days plus 2 March days is 15.
          UnitFacilityVisit ufv = storedUnit("STGU1000021", "T1 YARD_IN FREE TIME CHARGED", true, local(2, 2, 18));
          assertEquals(15, usm.getStorageDaysOwed(ufv, STORAGE));
          // Paid through 26 February leaves 27 and 28 February and 1 and 2 March, so 4 are owed.
          ufv.setUfvPaidThruDay(local(1, 26, 12));
          assertEquals(4, usm.getStorageDaysOwed(ufv, STORAGE));
          // Paid through the departure day leaves nothing owed.
          ufv.setUfvPaidThruDay(local(2, 2, 12));
          assertFalse(usm.isStorageOwed(ufv, STORAGE));
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** A last free day set by hand is itself free, also when the rule does not count its end day. */
  @Test
  public void manualLastFreeDayIsFreeWhenTheEndDayIsNotCounted() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = storedUnit("STGU1050012", "T105 YARD_IN END DAY EXCLUDED", false, local(2, 1, 21));
          // The end-day flag is changed on the rule after the unit is stored. The count below
          // reflects it, so the rule is read when the calculation runs.
          StorageRule.findStorageRule("T105 YARD_IN END DAY EXCLUDED").setSruleIsEndDayIncluded(Boolean.FALSE);
          ufv.setUfvLastFreeDay(local(1, 25, 1));
          // Feb 16 to Feb 28 are counted; Feb 16 to 25 are free, so Feb 26 to 28 are owed
          assertEquals(3, usm.getStorageDaysOwed(ufv, STORAGE));
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** Deploys customer code as the extension of that name and type, its code the wiring's bean of that name (as the stand-in runs extensions). */
  public static void deployExtension(String inName, String inTypeId, Class inCode) {
    // Registers the class as a bean definition under the extension's name. It then records an
    // extension of that name and type with empty code at global scope. undeployExtension removes
    // both.
    wiring().registerBeanDefinition(inName, new RootBeanDefinition(inCode));
    Extension.createOrUpdate(inName, ExtensionLanguageEnum.GROOVY, inTypeId, new byte[0], ScopeCoordinates.GLOBAL_SCOPE);
  }

  public static void undeployExtension(String inName) {
    wiring().removeBeanDefinition(inName);
    Extension.findExtension(inName, null).purge();
  }

  private static BeanDefinitionRegistry wiring() {
    // Casts the bean factory to ConfigurableApplicationContext and its inner factory to
    // BeanDefinitionRegistry, so definitions can be added and removed while the context runs.
    return (BeanDefinitionRegistry) ((ConfigurableApplicationContext) Roastery.getBeanFactory()).getBeanFactory();
  }

  /** A vessel visit whose ETA, ATA, first availability, discharge done, first free day, start and end work and ATD are a day apart from the day. */
  private static CarrierVisit vesselVisit(String inId, int inMonth, int inDay) {
    // Times sit at midnight, 0 to 7 days after inDay, in the order of the type list in the carrier
    // test, so type index i maps to inDay + i. ATA and ATD are set on the visit itself, the rest
    // on one VisitDetails added to it.
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inId);
    VisitDetails cvd = new VisitDetails();
    cvd.setCvdETA(local(inMonth, inDay, 0));
    cv.setCvATA(local(inMonth, inDay + 1, 0));
    cvd.setCvdTimeFirstAvailability(local(inMonth, inDay + 2, 0));
    cvd.setCvdTimeDischargeComplete(local(inMonth, inDay + 3, 0));
    cvd.setCvdTimeFirstFreeDay(local(inMonth, inDay + 4, 0));
    cvd.setCarrierStartWorkTime(local(inMonth, inDay + 5, 0));
    cvd.setCarrierEndWorkTime(local(inMonth, inDay + 6, 0));
    cv.setCvATD(local(inMonth, inDay + 7, 0));
    cv.addVisitDetail(cvd);
    return cv;
  }

  @Test
  public void carrierDayTypesStartAtTheInboundVisitsTimeAndEndAtTheOutbounds() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Departure March 20 18:00. Inbound vessel times start 10 February, outbound times 1
          // March.
          UnitFacilityVisit ufv = storedUnit("STGU4800015", "T48 CARRIER DAYS", false, local(2, 20, 18));
          ufv.setUfvActualIbCv(vesselVisit("T48IB", 1, 10));
          ufv.setUfvActualObCv(vesselVisit("T48OB", 2, 1));
          StorageRule rule = StorageRule.findStorageRule("T48 CARRIER DAYS");
          // For each type, the start comes from the inbound visit and the end from the outbound
          // one. Type i starts 10 + i February and ends 1 + i March at midnight, and the type name
          // is the assertion message.
          String[] types = {"ETA", "ATA", "FAD", "DIS_DONE", "FFD", "START_WORK", "END_WORK", "ATD"};
          for (int i = 0; i < types.length; i++) {
            rule.setSruleStartDay(types[i]);
            rule.setSruleEndDay(types[i]);
            UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufv, null, null, STORAGE);
            assertEquals(types[i], local(1, 10 + i, 0), calc.getCalculationStartTime());
            assertEquals(types[i], local(2, 1 + i, 0), calc.getConfiguredEndTime());
          }
          // the outbound visit's work start ends the stay: Feb 14 (first free day) to Mar 6 is 21 days, 13 past the 8 free
          rule.setSruleStartDay("FFD");
          // The end now comes from the outbound visit's start work time, offset 5 from 1 March,
          // instead of the stored departure of March 20.
          rule.setSruleEndDay("OB_CARRIER_WORK_START");
          assertEquals(13, usm.getStorageDaysOwed(ufv, STORAGE));
          // a visit without details gives no start
          ufv.setUfvActualIbCv(CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "T48NODETAILS"));
          assertTrue(usm.getStorageDaysCalculation(ufv, null, null, STORAGE).isStartDateNull());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  @Test
  public void powerDayTypesRunFromConnectToDisconnectOrDeparture() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Made directly in the yard rather than through storedUnit, so it has no time of loading
          // until one is set below.
          UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("STGU4800020", UfvTransitStateEnum.S40_YARD);
          Unit unit = ufv.getUfvUnit();
          unit.setUnitLineOperator(lineWithStorageRule("STGU4800020", "T48 POWER DAYS", false));
          StorageRule rule = StorageRule.findStorageRule("T48 POWER DAYS");
          rule.setSruleStartDay("POWER_CONNECT");
          rule.setSruleEndDay("POWER_DISCONNECT");
          // Before any power connect there is no start.
          assertTrue(usm.getStorageDaysCalculation(ufv, null, null, STORAGE).isStartDateNull());
          // Connecting records a power connect event. The start equals that event's time, and the
          // end stays null until a disconnect.
          unit.updateOnPowerStatus(true, true, true);
          UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufv, null, null, STORAGE);
          assertEquals(((EventManager) Roastery.getBean("eventManager")).getMostRecentEventByType(
              EventType.resolveIEventType(EventEnum.UNIT_POWER_CONNECT), unit).getEventTime(), calc.getCalculationStartTime());
          assertNull(calc.getConfiguredEndTime());
          // After a disconnect, the end is the unit's last reefer disconnect time.
          unit.updateOnPowerStatus(false, true, true);
          assertEquals(UnitUtils.getLastReeferDisconnectTime(unit), usm.getStorageDaysCalculation(ufv, null, null, STORAGE).getConfiguredEndTime());
          // connected again: the earlier disconnect ends nothing, the loading does
          unit.updateOnPowerStatus(true, true, true);
          assertNull(usm.getStorageDaysCalculation(ufv, null, null, STORAGE).getConfiguredEndTime());
          // While connected again, setting the time of loading to March 1 at midnight makes that
          // the end.
          ufv.setUfvTimeOfLoading(local(2, 1, 0));
          assertEquals(local(2, 1, 0), usm.getStorageDaysCalculation(ufv, null, null, STORAGE).getConfiguredEndTime());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** A CUSTOM day extension: storage starts two days after the time in and ends the day before the time out. */
  public static class TwoDaysAfterInToDayBeforeOut implements EStorageRule {
    /**
     * Adds two days to the new value of the time in: a time in of 16 February 01:00 starts storage
     * at 18 February 01:00.
     */
    public Date calculateStorageStartDate(EFieldChanges inChanges) {
      return shift((FieldChanges) inChanges, InventoryField.UFV_TIME_IN, 2);
    }

    /**
     * Subtracts one day from the new time out: 2 March 21:00 ends storage at 1 March 21:00.
     */
    public Date calculateStorageEndDate(EFieldChanges inChanges) {
      return shift((FieldChanges) inChanges, InventoryField.UFV_TIME_OUT, -1);
    }

    /**
     * Requires the field change to be present with a Date new value. Whole calendar days are added
     * in the default time zone.
     */
    private static Date shift(FieldChanges inChanges, MetafieldId inField, int inDays) {
      Calendar cal = Calendar.getInstance();
      cal.setTime((Date) inChanges.getFieldChange(inField).getNewValue());
      cal.add(Calendar.DATE, inDays);
      return cal.getTime();
    }
  }

  @Test
  public void customDaysAreTheRulesExtensionsDatesAndAnUnknownExtensionIsRefused() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    final UserContext uc = UnitLifecycleTest.user();
    String scope = InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings());
    // Deployed and committed in its own transaction before the SNX requests, so the rule import
    // finds the extension by name.
    new PersistenceTemplate(uc).invokeRunnable(() -> deployExtension("T48StorageDays", "STORAGE_RULE", TwoDaysAfterInToDayBeforeOut.class)).throwIfError();
    try {
      // Imports a rule whose start and end days are both CUSTOM and taken from the deployed
      // extension. The answer text must contain OK.
      String answer = InventoryLauncher.invoke(uc, scope, "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><storage-rule rule-id=\"T48 CUSTOM\""
          + " start-day-rule=\"CUSTOM\" end-day-rule=\"CUSTOM\" start-day-extension=\"T48StorageDays\" end-day-extension=\"T48StorageDays\"/></argo:snx>");
      assertTrue(answer, answer.contains("OK"));
      // A rule naming an extension that does not exist is refused with
      // CODE_EXTENSION_NOT_FOUND_OR_NOT_ENABLED. The transaction below checks that no rule of that
      // id was saved.
      answer = InventoryLauncher.invoke(uc, scope, "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><storage-rule rule-id=\"T48 CUSTOM UNKNOWN\""
          + " start-day-rule=\"CUSTOM\" end-day-rule=\"CUSTOM\" start-day-extension=\"T48NoSuchExtension\"/></argo:snx>");
      assertTrue(answer, answer.contains("CODE_EXTENSION_NOT_FOUND_OR_NOT_ENABLED"));
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            assertNull(StorageRule.findStorageRule("T48 CUSTOM UNKNOWN"));
            // Feb 18 01:00 to Mar 1 21:00: 12 days, 4 past the 8 free
            UnitFacilityVisit ufv = storedUnit("STGU4800036", "T48 CUSTOM", false, local(2, 2, 21));
            UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufv, null, null, STORAGE);
            assertEquals(local(1, 18, 1), calc.getCalculationStartTime());
            assertEquals(local(2, 1, 21), calc.getConfiguredEndTime());
            assertEquals(4, calc.getDaysOwed());
          } catch (BizViolation e) {
            throw new AssertionError(e);
          }
        }
      });
    } finally {
      // Runs even when an assertion fails, so the bean definition and extension do not carry into
      // later tests.
      new PersistenceTemplate(uc).invokeRunnable(() -> undeployExtension("T48StorageDays")).throwIfError();
    }
  }

  /** A storage calculation extension whose before hook fails. */
  public static class FailingBeforeCalculation extends AbstractStorageCalculation {
    @Override
    public void beforeUnitStorageCalculationExtension(Map inMap) {
      // Throws from the hook run before the calculation, so any storage calculation that runs this
      // extension fails with it.
      throw new IllegalStateException("no tariff");
    }

    public void unitStorageCalculationExtension(Map inMap) {
    }
  }

  /** A calculation whose extension fails fails too: it answers no days owed as if the extension had run. */
  @Test
  public void aFailingCalculationExtensionFailsTheCalculation() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    final UserContext uc = UnitLifecycleTest.user();
    // The visit is created and committed first, and only its gkey is kept, so the later
    // transaction loads it afresh.
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvGkey[0] = storedUnit("STGU1110016", "T111 YARD_IN 8 FREE", false, local(2, 1, 21)).getUfvGkey();
    }).throwIfError();
    // STORAGE_CALCULATION extension deployed in its own transaction once the visit exists.
    new PersistenceTemplate(uc).invokeRunnable(() -> deployExtension("T111FailingCalculation", "STORAGE_CALCULATION", FailingBeforeCalculation.class))
        .throwIfError();
    try {
      // Uses the template's invoke directly rather than run, because an error is expected here.
      // The collector must report one whose messages name the extension.
      MessageCollector mc = new PersistenceTemplate(uc).invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          usm.getStorageDaysOwed((UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]), STORAGE);
        }
      });
      assertTrue(String.valueOf(mc.getMessages()), mc.hasError());
      assertTrue(String.valueOf(mc.getMessages()), String.valueOf(mc.getMessages()).contains("T111FailingCalculation"));
    } finally {
      new PersistenceTemplate(uc).invokeRunnable(() -> undeployExtension("T111FailingCalculation")).throwIfError();
    }
  }

  /** The weekly exempt Sundays and Mondays and gratis Saturdays and Tuesdays of the rule's calendar (the suite's calendar scenario). */
  @Test
  public void calendarExemptDaysDoNotUseUpFreeDaysAndGratisDaysAreNotCharged() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = storedUnit("STGU4800040", "T48 YARD_IN CALENDAR", false, local(2, 1, 21));
          // STORAGE calendar with four weekly events, each first occurring on a day matching the
          // weekday in its name.
          ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "T48 STORAGE", "T48 STORAGE", false);
          weeklyEvent(calendar, "ExemptSunday", "EXEMPT_DAY", local(1, 12, 0));
          weeklyEvent(calendar, "ExemptMonday", "EXEMPT_DAY", local(1, 27, 0));
          weeklyEvent(calendar, "GratisSaturday", "GRATIS_DAY", local(1, 18, 0));
          weeklyEvent(calendar, "GratisTuesday", "GRATIS_DAY", local(1, 28, 0));
          StorageRule rule = StorageRule.findStorageRule("T48 YARD_IN CALENDAR");
          rule.setSruleCalendar(calendar);
          rule.setSruleIsFreedaysIncluded(Boolean.TRUE);
          rule.setSruleIsGratisIncluded(Boolean.TRUE);
          // exempt Feb 19 moves the last free day on; of Feb 25 to Mar 1, the gratis 25th and 28th are not owed
          assertEquals(local(1, 24, 1), usm.getLastFreeDay(ufv, STORAGE));
          assertEquals(3, usm.getStorageDaysOwed(ufv, STORAGE));
          // A proposed paid-thru of 28 February 21:00 bounds the count. 25 to 28 February minus
          // the gratis 25th and 28th leaves 2.
          UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufv, local(1, 28, 21), null, STORAGE);
          assertEquals(2, calc.getDaysOwed());
          // Matches are checked by position: three entries, the middle one untyped with duration 2
          // for the chargeable days, and the last named after the gratis Tuesday event.
          List matches = calc.getCalendarMatches().getEntries();
          assertEquals(3, matches.size());
          ArgoCalendarMatch chargeable = (ArgoCalendarMatch) matches.get(1);
          assertNull(chargeable.getType());
          assertEquals(2, chargeable.getDuration());
          assertEquals("GratisTuesday", ((ArgoCalendarMatch) matches.get(2)).getName());

          // With both flags off, the calendar no longer counts. The last free day returns to 23
          // February, 6 are owed as in the plain case, and no calendar matches are produced.
          rule.setSruleIsFreedaysIncluded(Boolean.FALSE);
          rule.setSruleIsGratisIncluded(Boolean.FALSE);
          assertEquals(local(1, 23, 1), usm.getLastFreeDay(ufv, STORAGE));
          assertEquals(6, usm.getStorageDaysOwed(ufv, STORAGE));
          assertTrue(usm.getStorageDaysCalculation(ufv, null, null, STORAGE).getCalendarMatches().getEntries().isEmpty());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * Saves a new weekly event of the given type for the thread's facility, first occurring on
   * inFirstDay. The event type is found or created by its id.
   */
  private static void weeklyEvent(ArgoCalendar inCalendar, String inName, String inType, Date inFirstDay) {
    ArgoCalendarEvent event = new ArgoCalendarEvent();
    event.setArgocalevtName(inName);
    event.setArgocalevtCalendar(inCalendar);
    event.setArgocalevtEventType(ArgoCalendarEventType.findOrCreateArgoCalendarEventType(inType));
    event.setArgocalevtFacility(ContextHelper.getThreadFacility());
    event.setArgocalevtOccurrDateStart(inFirstDay);
    event.setArgocalevtInterval(AppCalendarIntervalEnum.WEEKLY);
    HibernateApi.getInstance().save(event);
  }

  /** Power by hour counts the hours on power, rounded as the rule says; by 24-hour day, the 24 hours begun (the suite's power figures). */
  @Test
  public void powerChargedByHourOrBy24HourDayCountsTheTimeOnPower() throws Exception {
    final UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Feb 16 01:00 to Feb 18 04:07: 51 h 7 min, 3 calendar days
          UnitFacilityVisit ufv = storedUnit("STGU4800041", "T48 YARD_IN POWER", false, minutesAfter(local(1, 16, 1), 51 * 60 + 7));
          // Power rule built separately and mapped into the line's power rule table with 0 free
          // days, for the same unit id.
          StorageRule rule = StorageRule.findOrCreatePowerRule("T48 POWER BY HOUR", Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE,
              "YARD_IN", "YARD_OUT", null);
          rule.setSrulePowerChargeBy(PowerChargeEnum.HOUR);
          ((LineOperator) ufv.getUfvUnit().getUnitLineOperator()).setLinePowerRuleDto(
              ruleMapping(ufv.getUfvUnit().getUnitId(), InventoryBizMetafield.POWER_RULE_TABLE_KEY, rule, 0));
          // By hour with no round-up, 51 h 7 min counts 51 hours. A round-up of 1 minute turns the
          // extra 7 minutes into a 52nd hour owed.
          assertEquals(51, usm.getPowerHoursTotal(ufv, POWER));
          rule.setSruleRoundUpMinutes(Long.valueOf(1));
          assertEquals(52, usm.getStorageDaysOwed(ufv, POWER));
          // paid through 08:00 (7 h, a first tier of 8) of 59 h 7 min (8 + 5 tiers of 12): 60 owed
          rule.setSruleRoundUpMinutes(null);
          rule.setSrulePowerFirstTierRounding(Long.valueOf(8));
          rule.setSrulePowerOtherTierRounding(Long.valueOf(12));
          // The visit's time out is moved in place to 59 h 7 min after the time in, without
          // rectifying again.
          ufv.setUfvTimeOut(minutesAfter(local(1, 16, 1), 59 * 60 + 7));
          ufv.setUfvPowerPaidThruDay(local(1, 16, 8));
          assertEquals(60, usm.getStorageDaysOwed(ufv, POWER));

          // 47 h 30 min by 24-hour day: 2, not the 3 calendar days
          rule.setSrulePowerChargeBy(PowerChargeEnum.DAY_24HOUR);
          rule.setSrulePowerFirstTierRounding(null);
          rule.setSrulePowerOtherTierRounding(null);
          // Power paid-thru cleared so the earlier 08:00 no longer reduces the 24-hour count.
          ufv.setUfvPowerPaidThruDay(null);
          ufv.setUfvTimeOut(minutesAfter(local(1, 16, 1), 47 * 60 + 30));
          assertEquals(2, usm.getStorageDaysOwed(ufv, POWER));
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * Multiplies by 60000L so the arithmetic is done in long. For example 51 * 60 + 7 = 3067 minutes
   * becomes 184,020,000 ms.
   */
  private static Date minutesAfter(Date inTime, int inMinutes) {
    return new Date(inTime.getTime() + inMinutes * 60000L);
  }
}
