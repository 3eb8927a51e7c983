/*
 * Exercises how a unit's live facility visits follow a chain of four barge visits for one vessel
 * when one visit is moved to come after the last, with the multi-facility vessel visibility
 * setting held at PLAN_SAVE for the run. Every test builds the same setup: four barge visits at
 * different facilities sharing one vessel id, each set to INBOUND, then linked in the order first,
 * second, third, fourth with add(..., AFTER, ...). A unit is then created in the yard and planned
 * to load onto one of those visits inside a work-instruction propagation transaction, and the test
 * records which facilities hold live visits for the unit. Some tests also place an onboard unit or
 * plan a discharge first, and each then calls doShiftLater and checks the chain and the live
 * visits again. Gkeys pass from one transaction to the next through one-element final arrays, and
 * every transaction rehydrates its entities from those gkeys under its own user context.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Random;

import org.testng.annotations.BeforeTest;

/**
 * The setting is turned on in setUp and cleared in tearDown, and doShiftLater is the only method
 * here besides the lifecycle hooks and the tests.
 */
public class CarrierVisibilityArrivingLaterLastLoadPlanSaveSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

  /**
   * Supplies the numeric suffixes added to the base visit id for the second, third and fourth
   * barge visits; nextInt(50) yields 0 to 49, so a base id B and a draw of 17 gives B17. A new
   * instance is made in every setUp call.
   */
  Random rand;
  /**
   * Value written into the multi-facility vessel visibility setting in setUp; tearDown writes null
   * in its place, so the setting holds PLAN_SAVE only between the two hooks.
   */
  private final String SETTING = "PLAN_SAVE";

  /**
   * Passes the test name unchanged to the base test case.
   */
  public CarrierVisibilityArrivingLaterLastLoadPlanSaveSaTestSuite(String inS) {
    super(inS);
  }

  @Override
  @BeforeTest
  protected void setUp() throws Exception {
    // The random source is created before the base setup runs, so it exists before any test body
    // builds visit ids.
    rand = new Random();
    // Base setup runs first; the setting is written only after it returns.
    super.setUp();
    // The setting is written under the complex-level user context in a transaction of its own, the
    // same context every test later uses for phase changes, chain edits, shifts and checks.
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, SETTING);
      }
    });
  }

  @Override
  protected void tearDown() throws Exception {
    // Base teardown runs first and the setting is cleared afterwards, the reverse of the order in
    // setUp.
    super.tearDown();
    PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
    pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Null replaces the PLAN_SAVE value, under the same complex-level context that wrote it.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
      }
    });
  }

  /**
   * The load is planned onto the first visit; before the shift the unit has live visits at the
   * second, third and fourth facilities, and once the first visit is moved behind the fourth, none
   * of those three remain.
   */
  public void testLoadAtFirstMoveFirstToLast() {
    // The complex-level template serves the phase changes, chain edits, shift and every check; the
    // first facility's template serves only the load.
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
    PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
    // getUniqueId builds distinct ids from these prefixes, so each test works on its own container
    // and visits.
    String ctr1 = ArgoTestUtil.getUniqueId("SEC1U");
    String visit1 = ArgoTestUtil.getUniqueId("SEC", 5);

    // All four barge visits share this vessel id; only their visit ids and facilities differ.
    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    // One-element final arrays let the anonymous callbacks and lambdas, which can capture only
    // effectively final locals, hand gkeys on to later transactions; each slot stays null until
    // its creating transaction runs.
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    // The visits are created under the first yard's user context, although each call passes its
    // own facility.
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The first visit keeps the base id; the other three add a random 0 to 49 suffix to it,
        // giving for example base plus 3, base plus 41 and base plus 8.
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    // Fails at once if the creating transaction reported errors, before any gkey slot is read.
    assertTrueResponseSuccess(mc);

    // A fresh transaction rehydrates each visit from its gkey rather than reusing objects from the
    // previous one, and all four are set to INBOUND before any linking.
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);

    // Builds the chain first, second, third, fourth: each add places its first visit AFTER the
    // visit named last in the call, and the three calls run in route order.
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    // Receives the gkey of the unit's active visit at the loading facility; later checks reach the
    // visits at other facilities through that visit's unit.
    final Long[] loadUfv = new Long[1];
    // The load runs through the work-instruction propagation transaction under the first
    // facility's user context; the lambda reads the active yard and the complex from
    // ContextHelper's thread context.
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {
        // The unit is created at position 121B.BS of the active yard, with the complex's generic
        // truck visit and the chosen barge visit as its two carrier visits.
        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        // The active visit's gkey is read before planLoad, so it names the visit at the facility
        // where the unit was created.
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        // planLoad targets the same barge visit the unit was created against, in the same yard.
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        // A BizViolation from createYardUnit or planLoad becomes a test failure carrying its
        // message instead of escaping the lambda.
        fail(inBizViolation.getMessage());
      }

    });
    // mc1 holds the propagation transaction's messages and is checked the same way as the callback
    // results.
    assertTrueResponseSuccess(mc1);

//  Verify the Ufv's exists on only to limit
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv1);


        // Before the shift, the unit must have a live visit at each of the three facilities that
        // come after the loading one in the chain.
        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv2);

        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv4);
      }
    });
    assertTrueResponseSuccess(mc);
// Now changing the ATA's, so each port is arriving after the other
// Second -> third -> fourth -> first
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // All four visits are hydrated, but only the first and fourth are passed to the shift.
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(firstCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);

    //Check whether the LOADED-UFVs moved along with it;
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The loading facility's own visit still hydrates; the checks below expect the unit to
        // have no live visit left at the second, third or fourth facility.
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv1);

        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv2);

        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv3);

        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNull(ufv4);
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * The load is at the second visit: before the shift, live visits exist at the third and fourth
   * facilities but not at the first, which comes earlier in the chain; after the second visit
   * moves behind the fourth, none of the three remain.
   */
  public void testLoadAtSecondMoveSecondToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
    PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
    String ctr1 = ArgoTestUtil.getUniqueId("PNR1U");
    String visit1 = ArgoTestUtil.getUniqueId("PNR", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    final Long[] loadUfv = new Long[1];
    // The load now runs under the second facility's context and against the second barge visit, so
    // the unit starts at that facility.
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {
        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

//  Verify the Ufv's exists on only to limit
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Hydrated from the load gkey, this is the second facility's visit; the first facility is
        // checked for absence because it comes before the loading visit.
        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv2);


        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Only the second and fourth visits are needed for the shift, so only they are hydrated.
        CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(secondCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // With the second visit moved last, no visit in the chain follows it, and the unit's live
        // visits at every other facility are expected to be gone.
        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv2);

        UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);

        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv3);

        UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNull(ufv4);
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * Same pattern with the load at the third visit: before the shift only the fourth facility has a
   * live visit beyond the loading one, and after the third visit moves behind the fourth, that one
   * is gone too.
   */
  public void testLoadAtThirdMoveThirdToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
    // Third facility's user context, used for the load below.
    PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
    String ctr1 = ArgoTestUtil.getUniqueId("LOW1U");
    String visit1 = ArgoTestUtil.getUniqueId("LOW", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        // The visits are created in the order first, third, second, fourth, yet the add calls
        // below still build the chain first, second, third, fourth.
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        // The phase updates also run in a different order from the earlier tests; every visit is
        // still INBOUND before linking.
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    final Long[] loadUfv = new Long[1];
    // The load runs under the third facility's context onto the third barge visit.
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy3, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy3[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {
        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv3);

        // Only the fourth facility comes after the third visit, so it is the one facility expected
        // to hold a live visit; the first and second must have none.
        UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);

        UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv2);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The third visit is passed as the visit to move and the fourth as the visit it goes
        // after.
        CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(thirdCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // After the shift no visit follows the third, so every other facility, the fourth
        // included, has no live visit for the unit.
        UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv3);

        UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv2);

        UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);

        UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNull(ufv4);
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * Two units use the first visit, one placed onboard and made active there and one loaded there;
   * a discharge is planned at the second facility, then the second visit moves behind the fourth,
   * and both units keep live visits at the second, third and fourth facilities.
   */
  public void testLoadAt1stDiscAt2ndOBsInAllMove2ndToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
    PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy113());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
    String ctr1 = ArgoTestUtil.getUniqueId("QOS1U");
    // Second container id, for the loaded unit; the first container is used for the onboard unit.
    String ctr2 = ArgoTestUtil.getUniqueId("QOS2U");

    String visit1 = ArgoTestUtil.getUniqueId("QOS", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    //On-board and make them Active
    final Long[] ufvGkey = new Long[1];
    // Created outside any callback through the first yard's session, on the first barge visit; the
    // returned Serializable gkey is used directly to hydrate the visit below.
    final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
    mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        // Sets the first barge visit as the actual inbound carrier before makeActive, so
        // activation runs on a visit that already records its arrival carrier.
        ufv1.updateActualIbCv(cv1);
        try {
          ufv1.makeActive();
        } catch (BizViolation inBizViolation) {
          // Any BizViolation from makeActive fails the test, with no message attached.
          fail();
        }
        ufvGkey[0] = ufv1.getUfvGkey();
      }
    });
    assertTrueResponseSuccess(mc);


    final Long[] loadUfv = new Long[1];
    // The loaded unit is created and planned as in the single-load tests, under the first
    // facility's context onto the first visit, using the second container.
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
      Container container1 = findOrCreateContainer(ctr2);
      Unit loadUnit = null;
      try {

        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv1);

        // Before the discharge plan and the shift, the loaded unit must have live visits at all
        // three later facilities.
        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv2);
      }
    });
    assertTrueResponseSuccess(mc);

    final Long[] discWiGkey = new Long[1];
    final WorkInstruction[] dischWi = new WorkInstruction[1];
    // Discharge planning runs in a propagation transaction under the Yrd1121 user context, the
    // same yard passed to planDischarge.
    mc = executeWiPropagationTran(ptYard2, () -> {
      UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
      assertNotNull(ufv1);

      UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
      assertNotNull(ufv2);
      try {
        // planDischarge receives the unit's visit at the second facility rather than the loading
        // visit, together with the second barge visit; a null result or a BizViolation fails the
        // test.
        dischWi[0] = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }
      assertNotNull(dischWi[0]);
      // Keeps the gkey of the work instruction returned by the discharge plan.
      discWiGkey[0] = dischWi[0].getWiGkey();
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The second visit, where the discharge is planned, is the one moved to follow the fourth.
        CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(secondCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        assertNotNull(secondCv);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        assertNotNull(fourthCv);
        // Confirms the shift: the fourth visit now points to the second, and the second, now last,
        // has no next visit.
        assertEquals(fourthCv.getCvNextCv(), secondCv);
        assertNull(secondCv.getCvNextCv());
        //Check OB-Ufv moved
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(ufv1);
        // The onboard unit keeps a live visit at the second facility after the shift, along with
        // the third and fourth checked next.
        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv2);

        //Check OB-UFV not moved
        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        //Check OB-UFV not moved
        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv4);

        //Check loadUFV moved
        UnitFacilityVisit secondUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(secondUfv1);

        UnitFacilityVisit secondUfv2 = secondUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(secondUfv2);

        UnitFacilityVisit secondUfv3 = secondUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(secondUfv3);

        UnitFacilityVisit secondUfv4 = secondUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(secondUfv4);
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * The load is at the second visit and the discharge is at the fourth, whose visit is created at
   * getFcy115 here; after the second visit moves behind the fourth, the unit's visits at the first
   * and third facilities are gone, but the discharge visit stays with a FIX_POS arrival position.
   */
  public void testLoadAt2ndDischAt4thMove2ndToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    // Carries the context of the getFcy112 facility, which hosts the second visit where the load
    // is planned.
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy112());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // Yard user context used for the discharge plan at the fourth visit's facility.
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1141());
    String ctr1 = ArgoTestUtil.getUniqueId("MOT1U");

    String visit1 = ArgoTestUtil.getUniqueId("TOS", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        // The fourth visit is created at getFcy115, and every later check of the fourth facility
        // in this test uses getFcy115 as well.
        vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    final Long[] loadUfv = new Long[1];
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {

        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv2);

        // Before the discharge plan and the shift, the third and fourth facilities hold live
        // visits, and the first, earlier in the chain, holds none.
        UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);
      }
    });
    assertTrueResponseSuccess(mc);

    final Long[] discWiGkey = new Long[1];
    final WorkInstruction[] dischWi = new WorkInstruction[1];
    // The discharge is planned in Yrd1141 against the unit's live visit at the fourth facility and
    // the fourth barge visit.
    mc = executeWiPropagationTran(ptYard2, () -> {
      UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
      assertNotNull(ufv2);

      UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
      assertNotNull(ufv4);
      try {
        dischWi[0] = planDischarge(getYrd1141(), ufv4.getUfvGkey(), vvGkeyFcy4[0]);
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }
      assertNotNull(dischWi[0]);
      discWiGkey[0] = dischWi[0].getWiGkey();
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(secondCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        assertNotNull(secondCv);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        assertNotNull(fourthCv);
        // Chain check: the fourth visit's next visit is the second, and the second is last.
        assertEquals(fourthCv.getCvNextCv(), secondCv);
        assertNull(secondCv.getCvNextCv());
        //Check loadUFV moved
        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv2);

        // After the shift, the unit's live visits at the first and third facilities are gone.
        UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);

        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv3);

        //isPlanned-UFV not moved
        UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);
        // The surviving visit's arrival position name must contain FIX_POS; a contains check, so
        // text before or after it still passes.
        assertTrue(ufv4.getUfvArrivePosition().getPosName().contains("FIX_POS"));
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * The load is at the second visit, then the first visit moves behind the fourth and becomes
   * last; afterwards the unit has live visits at the first, third and fourth facilities, so the
   * first facility gains one it lacked before the shift.
   */
  public void testLoadAt2ndMove1stToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    // Second facility's user context, used for the load onto the second visit.
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy112());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    String ctr1 = ArgoTestUtil.getUniqueId("LQW1U");

    String visit1 = ArgoTestUtil.getUniqueId("LQW", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    final Long[] loadUfv = new Long[1];
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {

        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv2);

        // Before the shift, the third and fourth (getFcy115) facilities hold visits and the first
        // holds none.
        UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The first visit, which comes before the loading visit, is the one moved.
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(firstCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        assertNotNull(firstCv);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        assertNotNull(fourthCv);
        // After the shift the fourth visit's next is the first, and the first has no next.
        assertEquals(fourthCv.getCvNextCv(), firstCv);
        assertNull(firstCv.getCvNextCv());
        //Check loadUFV moved
        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv2);

        // The first facility now comes after the loading visit and holds a live visit for the
        // unit, where before the shift the check expected null.
        UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv1);

        // The third and fourth facilities keep their visits across the shift.
        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * The load is at the third visit, then the first visit moves behind the fourth; the first
   * facility gains a live visit, the fourth keeps its own, and the second, still before the
   * loading visit, has none.
   */
  public void testLoadAt3rdMove1stToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    // Third facility's user context, used for the load.
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy113());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    String ctr1 = ArgoTestUtil.getUniqueId("BND1U");

    String visit1 = ArgoTestUtil.getUniqueId("BND", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    final Long[] loadUfv = new Long[1];
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
      // The unit is created and planned against the third barge visit.
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy3[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {

        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv3);

        // Before the shift only the fourth facility, after the loading visit, holds a live visit;
        // the first and second do not.
        UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNull(ufv1);

        UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv2);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(firstCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        assertNotNull(firstCv);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        assertNotNull(fourthCv);
        assertEquals(fourthCv.getCvNextCv(), firstCv);
        assertNull(firstCv.getCvNextCv());
        //Check loadUFV moved
        UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv3);

        // With the first visit now after the fourth, the first facility holds a live visit.
        UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv1);

        // The second visit still comes before the third, so its facility stays without a live
        // visit.
        UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv2);

        // The fourth facility, between the loading visit and the moved first visit, keeps its
        // visit.
        UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * The load is at the first visit, with a discharge planned at the second facility, then the
   * first visit moves behind the fourth; the discharge plan alone removes the visits at the third
   * and fourth facilities, and after the shift only the second facility's visit remains, with a
   * FIX_POS arrival position.
   */
  public void testLoadAt1stDischAt2ndMove1stToLast() {
    PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
    PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
    PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // Yard user context for the discharge plan at the second facility.
    PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
    String ctr1 = ArgoTestUtil.getUniqueId("LOD1U");

    String visit1 = ArgoTestUtil.getUniqueId("LOD", 5);

    String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
    final Long[] vvGkeyFcy1 = new Long[1];
    final Long[] vvGkeyFcy2 = new Long[1];
    final Long[] vvGkeyFcy3 = new Long[1];
    final Long[] vvGkeyFcy4 = new Long[1];
    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
        vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
        vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + rand.nextInt(50), vesselId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);

//Setting up the visit order based on path movement currently
        add(cv2, ShiftOrderEnum.AFTER, cv1);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.AFTER, cv3);
      }
    });
    assertTrueResponseSuccess(mc);
    final Long[] loadUfv = new Long[1];
    final MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
      CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
      Container container1 = findOrCreateContainer(ctr1);
      Unit loadUnit = null;
      try {

        loadUnit = createYardUnit(container1,
                                  ContextHelper.getThreadFacility().getActiveYard(),
                                  "121B.BS",
                                  CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                  carrierVisit);
        assertNotNull(loadUnit);
        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

    });
    assertTrueResponseSuccess(mc1);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv1);

        // Before the discharge plan, the load at the first visit gives the unit live visits at all
        // three later facilities.
        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNotNull(ufv4);

        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv3);

        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv2);
      }
    });
    assertTrueResponseSuccess(mc);

    // Plans a discharge for the unit's visit at the second facility onto the second barge visit;
    // unlike the fourth test, the returned work instruction is not kept.
    mc = executeWiPropagationTran(ptYard2, () -> {
      UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
      boolean test = ufv1.hasPlan();
      assertNotNull(ufv1);

      UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
      assertNotNull(ufv2);
      try {
        planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
      } catch (BizViolation inBizViolation) {
        // A BizViolation from planDischarge fails the test with no message.
        fail();
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Checked after the discharge plan but before any shift: the facilities beyond the
        // discharge facility have lost their live visits, while the discharge facility keeps one.
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv1);
        //Dischg fcy
        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv2);
        //In-Transit fcy
        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNull(ufv4);
        //In-Transit fcy
        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv3);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The loading visit itself is the one moved behind the fourth.
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

        //Setting up the visit order based on path movement currently
        doShiftLater(firstCv, fourthCv);
      }
    });
    assertTrueResponseSuccess(mc);
    mc = ptCpx.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
        assertNotNull(firstCv);
        CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
        assertNotNull(fourthCv);
        // Chain check: the fourth visit's next is the first, and the first is last.
        assertEquals(fourthCv.getCvNextCv(), firstCv);
        assertNull(firstCv.getCvNextCv());
        //Check loadUFV moved
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
        assertNotNull(ufv1);

        // The third and fourth facilities stay without live visits after the shift.
        UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv3);

        UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
        assertNull(ufv4);

        //isPlanned-UFV not moved
        UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv2);
        // The discharge facility's visit remains, and its arrival position name contains FIX_POS.
        assertTrue(ufv2.getUfvArrivePosition().getPosName().contains("FIX_POS"));
      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * Moves inSelectedVisit to come after inShiftAfterCv through the base class's shift with AFTER;
   * the tests check the result: inShiftAfterCv's next visit becomes inSelectedVisit, which has no
   * next when inShiftAfterCv was last.
   */
  public void doShiftLater(CarrierVisit inSelectedVisit, CarrierVisit inShiftAfterCv) {
    shift(inSelectedVisit, ShiftOrderEnum.AFTER, inShiftAfterCv);
  }

}
