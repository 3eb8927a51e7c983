/*
 * Posts activity transaction documents through the ediPostingManager bean and checks what each
 * posting left behind: units received into yard slots, discharged from vessel visits and delivered
 * out, together with their events, times, freight kinds, routing, chassis and accessories. The
 * class setup points the activity facility setting at the thread facility and gives three event
 * types the external ids that the activities name. The teardown clears that setting and restores
 * the saved ids. Tests build documents with activity(), post them with post(), seed advised units
 * with snx(), and read results back inside PersistenceTemplate runs through assertInYard() and
 * activeUnit().
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ActivityTransactionDocument;
import com.talbero.argo.ActivityTransactionsDocument;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.EdiPostingManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Activity EDI posted through the EDI layer ("ediPostingManager") to the "activityPoster" bean, which hands each activity to
 * the road or vessel poster by the event type its activity type names.
 */
public class ActivityPosterPeaTest {

  /**
   * Pairs of an event type id and the external id the test activities carry as their type. An
   * activity resolves to its event type only while setUp has put these ids in place.
   */
  private static final String[][] ACTIVITY_TYPES = {{"UNIT_RECEIVE", "A19GATEIN"}, {"UNIT_DISCH", "A19DISCH"}, {"UNIT_DELIVER", "A19GATEOUT"}};
  /**
   * The external ids the event types had before setUp, kept by the same index as ACTIVITY_TYPES so
   * that tearDown can put each one back.
   */
  private static final String[] _priorExternalIds = new String[ACTIVITY_TYPES.length];
  /**
   * The user context that setUp builds from the launcher settings and that every posting, SNX
   * import and persistence run uses.
   */
  private static UserContext _uc;

  @BeforeClass
  public static void setUp() throws Exception {
    // Every later PersistenceTemplate run uses this context, so it has to exist before any test
    // runs.
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // Activity EDI posts to the facility this setting names, so it is set to the thread facility
      // here and removed again in tearDown.
      setActivityFacility(ContextHelper.getThreadFacility().getFcyId());
      // Saves each type's current external id before replacing it, so that tearDown restores
      // exactly what was there.
      for (int i = 0; i < ACTIVITY_TYPES.length; i++) {
        EventType type = EventType.findEventType(ACTIVITY_TYPES[i][0]);
        _priorExternalIds[i] = type.getEvnttypeExternalId();
        type.setEvnttypeExternalId(ACTIVITY_TYPES[i][1]);
      }
    }).throwIfError();
  }

  /**
   * Runs after all tests and undoes both changes that setUp made.
   */
  @AfterClass
  public static void tearDown() {
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      setActivityFacility(null);
      for (int i = 0; i < ACTIVITY_TYPES.length; i++) {
        EventType.findEventType(ACTIVITY_TYPES[i][0]).setEvnttypeExternalId(_priorExternalIds[i]);
      }
    }).throwIfError();
  }

  @Test
  public void gateInReceivesEachUnitIntoItsYardSlot() {
    // Both gate-ins go in one posting. The first slot carries a prefix, but assertInYard below
    // expects the bare slot, so the posting stores only the part after it.
    List<MessageCollector> results = post(activity("A19GATEIN", "AGIU1900001", "STORAGE", "MTY", "Y-A0101", null),
        activity("A19GATEIN", "AGIU1900002", "EXPORT", "FCL", "A0102", null));

    assertNoErrors(results);
    assertInYard("AGIU1900001", "A0101", EventEnum.UNIT_RECEIVE);
    assertInYard("AGIU1900002", "A0102", EventEnum.UNIT_RECEIVE);
  }

  @Test
  public void dischargeTakesTheUnitFromTheVesselIntoTheYard() {
    // The vessel visit is created and moved to WORKING first, so the discharge has a live inbound
    // visit to take the unit from.
    new PersistenceTemplate(_uc).invokeRunnable(() -> BaseArgoTestCase.createTestVesselVisit("A19VV", "JASON")
        .safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING)).throwIfError();

    assertNoErrors(post(activity("A19DISCH", "ADSU1900001", "IMPORT", "FCL", "A0201", "A19VV")));
    // The discharged unit's actual inbound carrier visit is the visit the activity named.
    assertEquals("A19VV", assertInYard("ADSU1900001", "A0201", EventEnum.UNIT_DISCH).getUfvActualIbCv().getCvId());
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      int discharges = 0;
      // Counts the unit's UNIT_DISCH events in its event history. Exactly one is expected, so the
      // posting records the discharge a single time.
      for (Object event : ((ServicesManager) Roastery.getBean("servicesManager")).getEventHistory(activeUnit("ADSU1900001"))) {
        discharges += EventEnum.UNIT_DISCH.getKey().equals(((Event) event).getEventTypeId()) ? 1 : 0;
      }
      assertEquals(1, discharges);
    }).throwIfError();
  }

  @Test
  public void dischargeOnANewVisitPutsNewAndStowedUnitsInTheYardAtTheActivityTime() {
    // One-element array, so the visit created inside the lambda can be read after it.
    final CarrierVisit[] cv = new CarrierVisit[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("A19NV", "JASON");
      // Gives the new visit an itinerary containing the port OAK.
      cv[0].getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("A19NV", new String[]{"OAK"}));
    }).throwIfError();
    // Stows ADSU1900012 on the new visit before any discharge. ADSU1900011 is never stowed, so it
    // reaches the discharge unknown.
    assertFalse(StowplanPosterPeaTest.enterStow(_uc, cv[0], "ADSU1900012", "123401").hasRequestFailed());

    // an unknown port of discharge fails the posting after the discharge set the visit WORKING
    ActivityTransactionsDocument unknownPod = activity("A19DISCH", "ADSU1900013", "IMPORT", "FCL", "A0205", "A19NV");
    // Adds a discharge port that no routing point matches.
    unknownPod.getActivityTransactions().getActivityTransactionArray()[0].getEdiContainer().addNewDischargePort1().setPortId("ZZNOPE");
    assertTrue(post(unknownPod).get(0).hasError());
    // The visit is still CREATED after the failed posting, so the WORKING phase that the discharge
    // set was undone along with the rest.
    assertEquals(CarrierVisitPhaseEnum.CREATED, cv[0].getCvVisitPhase());
    // Discharges the stowed unit and the never-seen unit together on the still-CREATED visit. This
    // posting moves the visit to WORKING.
    assertNoErrors(post(activity("A19DISCH", "ADSU1900012", "IMPORT", "FCL", "A0204", "A19NV"),
        activity("A19DISCH", "ADSU1900011", "IMPORT", "FCL", "A0203", "A19NV")));
    assertEquals(CarrierVisitPhaseEnum.WORKING, cv[0].getCvVisitPhase());
    assertInYard("ADSU1900012", "A0204", EventEnum.UNIT_DISCH);
    Unit unit = assertInYard("ADSU1900011", "A0203", EventEnum.UNIT_DISCH).getUfvUnit();
    // The discharge event's applied date is the activity's local time converted to UTC in the
    // facility's time zone, not the time of posting.
    new PersistenceTemplate(_uc).invokeRunnable(() -> assertEquals(
        ArgoEdiUtils.convertLocalToUtcDate("2026-01-05T10:30:00", ContextHelper.getThreadFacility().getTimeZone()),
        ((ServicesManager) Roastery.getBean("servicesManager")).getMostRecentEvent(EventEnum.UNIT_DISCH, unit).getEvntAppliedDate()))
        .throwIfError();
    // A second discharge of a unit already in the yard is answered with EDI__ACTIVITY_IN_YARD.
    assertTrue(post(activity("A19DISCH", "ADSU1900011", "IMPORT", "FCL", "A0205", "A19NV")).get(0)
        .containsMessage(InventoryPropertyKeys.EDI__ACTIVITY_IN_YARD));
  }

  /**
   * A discharge and a gate-in reported for a past time take the units in at that time, and their storage counts from it; a
   * gate-out reported for that time takes the unit out at it.
   */
  @Test
  public void reportedActivitiesTakeTheUnitsInAtTheirTime() {
    new PersistenceTemplate(_uc).invokeRunnable(() -> BaseArgoTestCase.createTestVesselVisit("A19TV", "JASON")
        .safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING)).throwIfError();
    assertNoErrors(post(activity("A19DISCH", "ATIU1900014", "IMPORT", "FCL", "A0401", "A19TV"),
        activity("A19GATEIN", "ATIU1900025", "STORAGE", "MTY", "A0402", null)));
    // a gate-in of a unit already in the yard is refused
    assertTrue(post(activity("A19GATEIN", "ATIU1900025", "STORAGE", "MTY", "A0403", null)).get(0)
        .containsMessage(InventoryPropertyKeys.EDI__ACTIVITY_IN_YARD));
    // Looked up once, outside the transaction, and used inside it to read each unit's first free
    // storage day.
    UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
    UnitFacilityVisit[] gatedIn = new UnitFacilityVisit[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // The time both activities carry, as activity() sets it, converted to UTC the same way the
      // poster converts it.
      Date reported = ArgoEdiUtils.convertLocalToUtcDate("2026-01-05T10:30:00", ContextHelper.getThreadFacility().getTimeZone());
      for (String id : new String[]{"ATIU1900014", "ATIU1900025"}) {
        UnitFacilityVisit ufv = activeUnit(id).getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        // Gives each unit a line operator built by UnitStorageTest.lineWithStorageRule before the
        // first free day of its STORAGE is asked for.
        ufv.getUfvUnit().setUnitLineOperator(UnitStorageTest.lineWithStorageRule(id, "T19 YARD_IN " + id, false));
        assertEquals(reported, ufv.getUfvTimeIn());
        // Storage counts from the reported time in, not from the time of posting.
        assertEquals(reported, usm.getFirstFreeDay(ufv, "STORAGE"));
        // Left holding the last unit of the loop, ATIU1900025, which is the gate-in unit that goes
        // out next.
        gatedIn[0] = ufv;
      }
    }).throwIfError();
    // A gate-out needs no slot, so none is given.
    assertNoErrors(post(activity("A19GATEOUT", "ATIU1900025", "STORAGE", "MTY", null, null)));
    // The gate-out carries the same reported time as the gate-in, so time out equals time in.
    assertEquals(gatedIn[0].getUfvTimeIn(), gatedIn[0].getUfvTimeOut());
  }

  /**
   * Units that SNX advised are received by a road gate-in as any other, keeping the freight kind SNX gave them; a unit never seen
   * before takes the activity's; a second gate-in of one is refused.
   */
  @Test
  public void gateInKeepsTheFreightKindSnxAdvised() throws Exception {
    // Builds two advised units whose freight kinds are the opposite of what their gate-in
    // activities will say.
    String units = "";
    for (String[] unit : new String[][]{{"AFKU1900001", "MTY"}, {"AFKU1900002", "FCL"}}) {
      units += "<unit id=\"" + unit[0] + "\" category=\"STORAGE\" transit-state=\"ADVISED\" freight-kind=\"" + unit[1]
          + "\" line=\"T19A\"><equipment eqid=\"" + unit[0] + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/></unit>";
    }
    snx(units);

    // The third container has no advised unit, so the posting creates it with the activity's
    // freight kind.
    assertNoErrors(post(activity("A19GATEIN", "AFKU1900001", "STORAGE", "FCL", "A0601", null),
        activity("A19GATEIN", "AFKU1900002", "STORAGE", "MTY", "A0602", null),
        activity("A19GATEIN", "AFKU1900003", "STORAGE", "FCL", "A0603", null)));
    // The advised kinds for the first two units, MTY and FCL, and the activity's kind for the
    // third.
    String[] expected = {"MTY", "FCL", "FCL"};
    for (int i = 0; i < expected.length; i++) {
      // Ids and slots are built from the index: i = 0 gives AFKU1900001 in slot A0601, and i = 2
      // gives AFKU1900003 in A0603.
      Unit unit = assertInYard("AFKU190000" + (i + 1), "A060" + (i + 1), EventEnum.UNIT_RECEIVE).getUfvUnit();
      assertEquals(unit.getUnitId(), expected[i], unit.getUnitFreightKind().getKey());
    }
    assertTrue(post(activity("A19GATEIN", "AFKU1900002", "STORAGE", "MTY", "A0604", null)).get(0)
        .containsMessage(InventoryPropertyKeys.EDI__ACTIVITY_IN_YARD));
  }

  /** A gate-in of a unit SNX advised on a chassis brings the chassis into the yard with it, at its slot and the activity's time. */
  @Test
  public void gateInBringsTheChassisTheUnitWasAdvisedOn() throws Exception {
    // The advised unit carries a chassis in the CARRIAGE role beside its primary container.
    String unit = "<unit id=\"ACHU1900001\" category=\"STORAGE\" transit-state=\"ADVISED\" freight-kind=\"MTY\" line=\"T19A\">"
        + "<equipment eqid=\"ACHU1900001\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/>"
        + "<equipment eqid=\"ACHC190001\" type=\"CH40\" class=\"CHS\" role=\"CARRIAGE\"/></unit>";
    snx(unit);

    assertNoErrors(post(activity("A19GATEIN", "ACHU1900001", "STORAGE", "MTY", "A0701", null)));
    UnitFacilityVisit ufv = assertInYard("ACHU1900001", "A0701", EventEnum.UNIT_RECEIVE);
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      // The chassis is reached through the container unit's carriage unit and its active facility
      // visit.
      UnitFacilityVisit chs = ufv.getUfvUnit().getUnitCarriageUnit().getUnitActiveUfv();
      assertEquals(UfvTransitStateEnum.S40_YARD, chs.getUfvTransitState());
      assertEquals("A0701", chs.getUfvLastKnownPosition().getPosSlot());
      // The chassis gets the container's yard slot with no slot-on-carriage part.
      assertEquals(null, chs.getUfvLastKnownPosition().getPosSlotOnCarriage());
      assertEquals(ufv.getUfvTimeIn(), chs.getUfvTimeIn());
    }).throwIfError();
    // the unit gone out stays out when the next unit advised on its chassis comes in
    assertNoErrors(post(activity("A19GATEOUT", "ACHU1900001", "STORAGE", "MTY", null, null)));
    // The same chassis is advised again under a new container id, after the first container has
    // gone out.
    snx(unit.replace("ACHU1900001", "ACHU1900002"));
    assertNoErrors(post(activity("A19GATEIN", "ACHU1900002", "STORAGE", "MTY", "A0702", null)));
    // The gate-in of the second container does not bring the first one, already departed, back
    // into the yard.
    assertEquals(UnitVisitStateEnum.DEPARTED, ufv.getUfvUnit().getUnitVisitState());
  }

  /** A gate-in's second and third optional ports go to the unit's routing, each in its own place. */
  @Test
  public void gateInTakesTheOptionalPortsIntoTheRouting() {
    // Both routing points must exist before posting, for the optional port ids to resolve to
    // points.
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      RoutingPoint.findOrCreateRoutingPoint("A19P2", null);
      RoutingPoint.findOrCreateRoutingPoint("A19P3", null);
    }).throwIfError();
    ActivityTransactionsDocument gateIn = activity("A19GATEIN", "AOPU1900001", "STORAGE", "MTY", "A0901", null);
    EdiContainer ctr = gateIn.getActivityTransactions().getActivityTransactionArray()[0].getEdiContainer();
    // The port ids go on the document's container, which post() then sends as it stands.
    ctr.addNewOptionalPort2().setPortId("A19P2");
    ctr.addNewOptionalPort3().setPortId("A19P3");

    assertNoErrors(post(gateIn));
    // The routing is read in a separate run, after the posting's own transaction.
    Unit unit = assertInYard("AOPU1900001", "A0901", EventEnum.UNIT_RECEIVE).getUfvUnit();
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      assertEquals("A19P2", unit.getUnitRouting().getRtgOPT2().getPointId());
      assertEquals("A19P3", unit.getUnitRouting().getRtgOPT3().getPointId());
    }).throwIfError();
  }

  /**
   * A road gate-out takes the container's chassis and the chassis' genset out with it at the activity's time, each with its
   * role's deliver and out-gate events; a second gate-out of it is refused.
   */
  @Test
  public void gateOutDeliversTheUnitsCombo() throws Exception {
    // Advises the container on a chassis, so the gate-in that follows brings the chassis in with
    // it.
    snx("<unit id=\"AGOU1900001\" category=\"STORAGE\" transit-state=\"ADVISED\" freight-kind=\"MTY\" line=\"T19A\">"
        + "<equipment eqid=\"AGOU1900001\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/>"
        + "<equipment eqid=\"AGOC190001\" type=\"CH40\" class=\"CHS\" role=\"CARRIAGE\"/></unit>");
    assertNoErrors(post(activity("A19GATEIN", "AGOU1900001", "STORAGE", "MTY", "A0801", null)));
    // Holds the container unit, its chassis, and a genset attached to the chassis, in that order,
    // which lines up with the roles array below.
    Unit[] units = new Unit[3];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      units[0] = activeUnit("AGOU1900001");
      units[1] = units[0].getUnitCarriageUnit();
      // The genset is attached to the chassis as ACCESSORY_ON_CHS after the gate-in, so it is in
      // the yard only through the chassis.
      units[2] = units[1].attachEquipment(Accessory.findOrCreateAccessory("AGOG190001", "GS40", DataSourceEnum.TESTING),
          EqUnitRoleEnum.ACCESSORY_ON_CHS, true);
    }).throwIfError();

    assertNoErrors(post(activity("A19GATEOUT", "AGOU1900001", "STORAGE", "MTY", null, null)));
    // Event-id prefixes by index: for the chassis (index 1) the expected events are
    // UNIT_CARRIAGE_DELIVER and UNIT_CARRIAGE_OUT_GATE.
    String[] roles = {"", "CARRIAGE_", "ACCESSORY_"};
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      Date reported = ArgoEdiUtils.convertLocalToUtcDate("2026-01-05T10:30:00", ContextHelper.getThreadFacility().getTimeZone());
      EventManager em = (EventManager) Roastery.getBean("eventManager");
      for (int i = 0; i < units.length; i++) {
        // Reloaded by gkey, so the state read is the one the gate-out stored.
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(units[i].getUnitActiveUfv().getUfvGkey());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
        assertEquals(reported, ufv.getUfvTimeOut());
        for (String event : new String[]{"UNIT_" + roles[i] + "DELIVER", "UNIT_" + roles[i] + "OUT_GATE"}) {
          // Exactly one of each event, so the gate-out recorded each role's events once.
          assertEquals(event, 1, em.getEventHistory(EventType.findEventType(event), ufv.getUfvUnit()).size());
        }
      }
    }).throwIfError();
    // With nothing left in the yard, a second gate-out of the container fails.
    assertTrue(post(activity("A19GATEOUT", "AGOU1900001", "STORAGE", "MTY", null, null)).get(0).hasError());
  }

  @Test
  public void unknownActivityTypeIsRefused() {
    // The activity type matches no event type's external id.
    List<MessageCollector> results = post(activity("A19NOSUCH", "AUKU1900001", "STORAGE", "MTY", "A0301", null));

    assertTrue(results.get(0).containsMessage(InventoryPropertyKeys.EDI__ACTIVITY_NOT_SUPPORTED));
    // The refused activity creates no container.
    new PersistenceTemplate(_uc).invokeRunnable(() -> assertEquals(null, Container.findContainer("AUKU1900001"))).throwIfError();
  }

  /**
   * Posts all documents in one call. Tests that post a single document read its result at index 0.
   */
  public static List<MessageCollector> post(ActivityTransactionsDocument... inActivities) {
    return ((EdiPostingManager) Roastery.getBean("ediPostingManager")).postMessage(_uc, inActivities);
  }

  /** Imports the SNX units of line T19A through the launcher. */
  private static void snx(String inUnits) throws Exception {
    // Wraps the units in an SNX root under line operator T19A and runs it through the launcher at
    // the settings' scope.
    String answer = InventoryLauncher.invoke(_uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"T19A\"/>" + inUnits + "</argo:snx>");
    // The answer has to report status 0; otherwise the assertion fails and shows the answer.
    assertTrue(answer, answer.contains("status=\"0\""));
  }

  /**
   * Fails on the first collector with an error and shows its messages.
   */
  private static void assertNoErrors(List<MessageCollector> inResults) {
    for (MessageCollector mc : inResults) {
      assertFalse(mc.toString(), mc.hasError());
    }
  }

  /** The active unit of the container is in the yard slot, with the activity's event. */
  private static UnitFacilityVisit assertInYard(String inCtrId, String inSlot, EventEnum inEvent) {
    // One-element array, so the visit found inside the lambda can be returned.
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      Unit unit = activeUnit(inCtrId);
      assertNotNull(inCtrId, unit);
      // The live visit of the unit at the thread facility, which is the visit whose state and slot
      // are checked.
      ufv[0] = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
      assertEquals(UfvTransitStateEnum.S40_YARD, ufv[0].getUfvTransitState());
      assertEquals(inSlot, ufv[0].getUfvLastKnownPosition().getPosSlot());
      // Checks only that an event of the given type has been recorded for the unit at some point,
      // not how many.
      assertTrue(((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(inEvent, unit));
    }).throwIfError();
    return ufv[0];
  }

  private static Unit activeUnit(String inCtrId) {
    // Looks up the container's active unit within the thread complex.
    return ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(inCtrId));
  }

  /**
   * Builds a document holding one activity for one ISO 2200 container. A null slot leaves the
   * arrived slot empty, and a null vessel id leaves out the inbound visit.
   */
  public static ActivityTransactionsDocument activity(String inType, String inCtrId, String inCategory, String inFreightKind,
                                                       String inSlot, String inVesselId) {
    ActivityTransactionsDocument doc = new ActivityTransactionsDocument();
    doc.setActivityTransactions(new ActivityTransactionsDocument.ActivityTransactions());
    ActivityTransactionDocument.ActivityTransaction activity = doc.getActivityTransactions().addNewActivityTransaction();
    activity.setActivityType(inType);
    // Every activity carries this same local time, which the tests convert to UTC in the
    // facility's time zone to compare against stored times.
    activity.setActivityDate("2026-01-05T10:30:00");
    EdiContainer ctr = new EdiContainer();
    ctr.setContainerNbr(inCtrId);
    ctr.setContainerISOcode("2200");
    ctr.setContainerCategory(inCategory);
    ctr.setContainerStatus(inFreightKind);
    ctr.setContainerArrivedPositionSlot(inSlot);
    activity.setEdiContainer(ctr);
    if (inVesselId != null) {
      EdiVesselVisit vv = new EdiVesselVisit();
      vv.setVesselId(inVesselId);
      // The vessel id is also used as the inbound voyage number, so a visit created under that id
      // is the one it matches.
      vv.setInVoyageNbr(inVesselId);
      EdiCarrierVisit inbound = new EdiCarrierVisit();
      inbound.setEdiVesselVisit(vv);
      activity.setEdiInboundVisit(inbound);
    }
    return doc;
  }

  /** The facility activity EDI posts to, at the user's scope; null removes the setting. */
  private static void setActivityFacility(String inFacilityId) {
    // Stores the setting at the depth of the user's own scope and at that level's coordinate, so
    // tearDown clears the same entry that setUp wrote.
    ScopeCoordinates scope = _uc.getScopeCoordinate();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ArgoConfig.POST_ACTIVITY_FACILITY, inFacilityId,
        scope.getDepth(), scope.getScopeLevelCoord(scope.getDepth()));
  }
}
