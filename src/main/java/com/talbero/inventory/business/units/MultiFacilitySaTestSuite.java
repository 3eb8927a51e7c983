/*
 * Tests that walk units through several facilities and yards of one complex and check the unit
 * facility visits (UFVs) that each step creates or changes at the other facilities. Each test
 * first purges its equipment and carrier ids. It builds carriers and units in sessions bound to
 * one yard, facility or the complex, then acts either inside persistence callbacks or through
 * BizRequest CRUD actions such as "invPerformIft" and "invUpdateRouting". It then reopens sessions
 * elsewhere to assert transit states, carriers, routing and events. Gkeys are the only state that
 * crosses sessions, passed through locals or final one-element arrays. Tests that change settings
 * or routing points restore them in a finally block or a closing session.
 */
package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.apache.log4j.Logger;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.services.business.event.Event;
import java.util.Iterator;
import java.util.Set;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import java.util.List;
import com.talbero.services.business.api.EventManager;
import java.util.Collection;

/**
 * JUnit 3 test case. The session, reload, purge and factory helpers it calls unqualified
 * (startHibernateAt..., sessionFor..., reloadUfv..., purgeUnitsByEqId, failOnException and the
 * rest) are not declared here and there are no static imports, so they are inherited from
 * AbstractInventoryTestCase or its ancestors.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase
{
	/**
	 * JUnit 3 builds one instance per test method and passes the method name in here, so the name
	 * must reach the base constructor unchanged.
	 */
	public MultiFacilitySaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite(Class) collects every public no-argument method whose name starts with "test" by
	 * reflection, so any method renamed without that prefix silently drops out of the run.
	 */
	public static Test suite() {
		return new TestSuite(MultiFacilitySaTestSuite.class);
	}

	/**
	 * The base setup runs first and its logging still uses the previous level. Only after it
	 * returns is the framework log threshold lowered to WARN for the test body.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
	}

	/**
	 * After the base teardown the framework log level goes to ERROR, not back to WARN, so logging
	 * between tests is quieter than logging during them.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}


	/**
	 * Receives a chassis-mounted container by truck at yard 1121, loads it onto a barge there,
	 * departs the barge and checks the unit's state at yards 1121 and 1111 after each step.
	 */
	public void testReceiveForBargeOut() {

		// The container and chassis ids are purged at the start of the test, so reruns against the
		// same database begin with no leftover units for either id.
		final String ctr1 = "MFTU8887776";
		final String chs1 = "MFTX8887776";
		final String trkId1 = "MOKE1";


		final String vesselId = "MAUI01";
		final String bargeId = "HAL";
		final String barge1CvId = "BRG1";
		// Both barge visits share the vessel name in bargeId. The first is built at yard 1121 with
		// voyages "101"/"101" and the second at yard 1111 with "101"/"102".
		final String barge2CvId = "BRG2";
		final String lineId = "MAT";
		// Only used to find or create a line operator. The carrier visits in this test are created
		// with lineId.
		final String linePopeye = "POPEYE";

		// Setup
		sessionForYard1111().invoke
				(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Purges units and the three carrier visit ids in one yard 1111
						// transaction before any creation step, so a failure here aborts the test
						// before new data is written.
						purgeUnitsByEqId(ctr1);
						purgeUnitsByEqId(chs1);

						purgeCarrierVisit(vesselId);
						purgeCarrierVisit(barge1CvId);
						purgeCarrierVisit(barge2CvId);
					}
				});

		// The barge is created in the yard 1121 session because createBargeVisit takes its
		// facility and itinerary port from the thread facility of whichever session is open.
		startHibernateAtYard1121();
		LineOperator.findOrCreateLineOperator(linePopeye);

		// Create the barge and route it on to the hub facility
		CarrierVisit barge = createBargeVisit(barge1CvId, bargeId, lineId, "101", "101");
		// The barge's next facility is the one whose UFV is checked at the end of the test, where
		// the unit's actual inbound carrier there must equal this barge's next visit.
		Facility hubFacility = getFcy111();
		barge.setCvNextFacility(hubFacility);
		// Entities from this session are not reused after endHibernate. The gkey is kept in a
		// final local so anonymous callbacks in later sessions can reload the barge.
		final Serializable bargeVvGkey = (Serializable) barge.getCvGkey();

		// Create inbound truck into the current yard
		Yard yard = ContextHelper.getThreadYard();
		// The truck visit is opened at the facility that owns the current thread yard, which is
		// also the facility the unit is received into later in this test.
		Facility facility = yard.getYrdFacility();

		// The same facility and trkId1 are passed to this lookup again inside the receive
		// callback, where the truck is arrived and used as the receive position.
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId1);

		// Test equipment: a chassis by id and a container with equipment type "4200". The chassis
		// becomes the unit's carriage below.
		Chassis chassis = findOrCreateTestChs(chs1);
		Container ctr = findOrCreateTestCtr(ctr1, "4200");

		try {
			// Creates the incoming road UFV at yard 1121 for the truck visit. Attaching the
			// chassis makes it the unit's carriage, which the later asserts follow from yard
			// through load.
			UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, ctr);
			Unit u = ufv.getUfvUnit();
			u.attachCarriage(chassis);
		} catch (BizViolation bv) {
			// A violation while creating the road unit fails the test and returns at once, since
			// every later step reloads this unit by container id.
			failOnException("", bv);
			return;
		}



		// Ends the yard 1121 session before the vessel and the second barge are created at yard
		// 1111.
		endHibernate();

		// Create the vessel and a second barge visit at yard 1111

		startHibernateAtYard1111();
		// Vessel visit
		final Serializable vvGkey = (Serializable) createTestVesselVisit(vesselId, lineId).getCvGkey();
		// And now, go for another of the same
		createBargeVisit(barge2CvId, bargeId, lineId, "101", "102").getCvGkey();
		// The vessel visit gkey captured above is the declared carrier that the later asserts
		// expect at both yards, so it must stay the yard 1111 vessel.
		endHibernate();

		// The routing change runs in its own yard 1121 transaction. The returned message collector
		// is asserted to exist and to hold no errors before the results are read back.
		MessageCollector msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							protected void doInTransaction() {
								// Reloads the UFV by container id inside this session. A null here
								// means the unit created in the earlier session was not found for
								// yard 1121.
								UnitFacilityVisit ufv = reloadUfvById(ctr1);
								assertNotNull(ufv);
								Unit u = ufv.getUfvUnit();

								// The vessel visit is reloaded by gkey because the object returned
								// at creation belongs to a session that has ended.
								CarrierVisit vesselVisit = reloadCv(vvGkey);
								Routing r = u.getUnitRouting();
								// A new unit may have no routing yet, so an empty Routing is built
								// and attached through updateUnitRouting rather than by editing a
								// null.
								if (r == null) {
									r = new Routing();
								}
								Facility facility = ContextHelper.getThreadFacility();
								// POL is set to the current facility's routing point. POD1 "ADL"
								// is also one of the calls createBargeVisit adds to the barge
								// itinerary, and POD2 comes from getRoutingPoint4.
								r.setRtgPOL(facility.getFcyRoutingPoint());

								RoutingPoint pod = RoutingPoint.findRoutingPoint("ADL");
								r.setRtgPOD1(pod);
								r.setRtgPOD2(getRoutingPoint4());

								// The declared carrier and the UFV's outbound carrier are both set
								// to the yard 1111 vessel. The next verification requires the
								// intended outbound carrier mode to be VESSEL.
								r.setRtgDeclaredCv(vesselVisit);
								u.updateUnitRouting(r);

								ufv.updateObCv(vesselVisit);

							}
						});

		assertNotNull(msgs);
		// Passing msgs.toString() as the message puts the collected errors into the failure text
		// when the callback recorded any.
		assertFalse(msgs.toString(), msgs.hasError());

		startHibernateAtYard1121();
		UnitFacilityVisit ufv = reloadUfvById(ctr1);
		assertNotNull(ufv);
		Unit u = ufv.getUfvUnit();
		CarrierVisit vesselVisit = reloadCv(vvGkey);
		// Right after the routing update, both the declared carrier on the routing and the
		// intended outbound carrier's mode point at the vessel.
		assertEquals("wrong value for declared carrier", vesselVisit, u.getUnitRouting().getRtgDeclaredCv());
		assertEquals("wrong value for intended mode", LocTypeEnum.VESSEL, ufv.getUfvIntendedObCv().getCvCarrierMode());
		endHibernate();

		// This unit was attached to a chassis ...
		// When we receive it, the system will deliver the
		// chassis to the same yard location that the unit is assigned to.
		msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							// Receive and move run in one transaction, so the yard move happens
							// only if the receive at the truck position succeeds.
							protected void doInTransaction() {
								try {
									Yard yard = ContextHelper.getThreadYard();
									Facility facility = yard.getYrdFacility();
									UnitFacilityVisit ufv = reloadUfvById(ctr1);
									assertNotNull(ufv);
									Unit u = ufv.getUfvUnit();

									// Fetches the truck visit opened at setup, arrives it, then
									// builds truck position "1" on it as the place the unit is
									// received from.
									CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId1);
									// Put them in the arrived state.
									arriveCarrierToFacility(truckVisit, null);
									LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);

									// The unit is received at the truck position first and only
									// then moved to the yard slot. The verification after this
									// callback expects transit state S40_YARD.
									u.receiveIntoFacility(facility, truckPos);
									LocPosition yardPos = LocPosition.createYardPosition(yard, "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);
									u.move(yardPos);
								} catch (BizViolation bv) {
									// doInTransaction declares no checked exceptions, so the
									// violation is wrapped into a BizFailure to leave the
									// callback.
									throw BizFailure.wrap(bv);
								}
							}
						});

		assertNotNull(msgs);
		assertFalse(msgs.toString(), msgs.hasError());

		startHibernateAtYard1121();
		// The complex is needed to find the generic vessel visit that the intended outbound
		// carrier must equal after the move.
		Complex complex = (Complex) ContextHelper.getThreadComplex();

		UnitFacilityVisit ufv3 = reloadUfvById(ctr1);
		assertNotNull(ufv3);
		// After the yard move the UFV is S40_YARD with the chassis still its carriage.
		assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S40_YARD, ufv3.getUfvTransitState());
		Unit u3 = ufv3.getUfvUnit();
		assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), u3.getUnitCarriageUe().getUeEquipment());
		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u3.getUnitRouting().getRtgDeclaredCv());
		// After the yard move the intended carrier at yard 1121 is the complex's generic vessel
		// visit, while the declared carrier on the routing is still the yard 1111 vessel.
		assertEquals("Wrong intended carrier", CarrierVisit.getGenericVesselVisit(complex), ufv3.getUfvIntendedObCv());
		endHibernate();


		// Check the advised unit at yard 1111.
		startHibernateAtYard1111();
		// The same container has a second UFV at yard 1111. It stays S10_ADVISED with the vessel
		// as both declared and intended carrier while the unit sits in the 1121 yard.
		UnitFacilityVisit ufv4 = reloadUfvById(ctr1);
		assertNotNull(ufv4);
		assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S10_ADVISED, ufv4.getUfvTransitState());
		Unit u4 = ufv4.getUfvUnit();
		// The carriage is read from the shared unit, so the chassis shows as attached from the
		// yard 1111 session as well.
		assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), u4.getUnitCarriageUe().getUeEquipment());
		assertEquals("Wrong declared carrier at 2nd facility", reloadCv(vvGkey), u4.getUnitRouting().getRtgDeclaredCv());
		assertEquals("Wrong intended carrier at 2nd facility", reloadCv(vvGkey), ufv4.getUfvIntendedObCv());
		endHibernate();

		// Load onto the barge.
		msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							// Loading onto the barge is a direct move to a vessel position on the
							// barge visit after arriving the barge; no load API is called.
							protected void doInTransaction() {
								try {
									UnitFacilityVisit ufv = reloadUfvById(ctr1);
									assertNotNull(ufv);
									Unit u = ufv.getUfvUnit();

									CarrierVisit bargeVisit = reloadCv(bargeVvGkey);
									// The barge must be arrived at the facility before a vessel
									// position on it is used for the move.
									arriveCarrierToFacility(bargeVisit, null);
									LocPosition bargeStow = LocPosition.createVesselPosition(bargeVisit, "030402", null);
									// Moving the unit from the yard onto the barge stow slot is
									// the step that later leaves the chassis behind in its own
									// unit.
									u.move(bargeStow);
								} catch (BizViolation bv) {
									throw BizFailure.wrap(bv);
								}
							}
						});

		assertNotNull(msgs);
		assertFalse(msgs.toString(), msgs.hasError());

		startHibernateAtYard1121();
		UnitFacilityVisit ufv5 = reloadUfvById(ctr1);
		assertNotNull(ufv5);
		// After the load the UFV is S60_LOADED and the unit has no carriage.
		assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S60_LOADED, ufv5.getUfvTransitState());
		Unit u5 = ufv5.getUfvUnit();
		assertNull("Chassis should have been left behind", u5.getUnitCarriageUe());
		findOrCreateTestChs(chs1);
		// The chassis now has a UFV of its own, reloaded by the chassis id, and it stays S40_YARD
		// at yard 1121.
		UnitFacilityVisit chassisUfv = reloadUfvById(chs1);
		assertNotNull("Chassis be in its own Unit", chassisUfv);
		assertEquals(UfvTransitStateEnum.S40_YARD, chassisUfv.getUfvTransitState());

		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u5.getUnitRouting().getRtgDeclaredCv());
		CarrierVisit bargeVisit = reloadCv(bargeVvGkey);
		// The actual outbound carrier becomes the barge, while the declared carrier on the routing
		// is still the yard 1111 vessel.
		assertEquals("Wrong actual carrier", bargeVisit, ufv5.getUfvActualObCv());
		endHibernate();

		// Check the loaded unit at yard 1111.
		startHibernateAtYard1111();
		UnitFacilityVisit ufv6 = reloadUfvById(ctr1);
		assertNotNull(ufv6);
		// At yard 1111 the loading changes nothing in transit state; that UFV remains S10_ADVISED.
		assertEquals("Wrong transit state for loaded unit", UfvTransitStateEnum.S10_ADVISED, ufv6.getUfvTransitState());
		Unit u6 = ufv6.getUfvUnit();
		// The chassis detach is visible from yard 1111 too, because carriage belongs to the unit
		// shared by both UFVs.
		assertNull("Chassis should have been left behind", u6.getUnitCarriageUe());
		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u6.getUnitRouting().getRtgDeclaredCv());
		endHibernate();

		// Depart the barge.

		sleep(3);
		msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							protected void doInTransaction() {
								try {
									CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
									CarrierVisit bargeVisit = reloadCv(bargeVvGkey);
									assertNotNull(bargeVisit);
									// The barge is skipped to COMPLETE before the carrier manager
									// moves it and its onboard units to DEPARTED; the truck
									// departures in this file use the same two-step order.
									bargeVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
									cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, bargeVisit, null, false);
								} catch (BizViolation bv) {
									throw BizFailure.wrap(bv);
								}
							}
						});

		// This overload of assertTrueResponseSuccess takes the message collector of a callback
		// rather than a BizResponse.
		assertTrueResponseSuccess(msgs);

		startHibernateAtYard1121();
		UnitFacilityVisit ufv7 = reloadUfvById(ctr1);
		assertNotNull(ufv7);
		// At yard 1121 the departed unit is S70_DEPARTED and its actual outbound carrier is still
		// the barge visit.
		assertEquals("Wrong transit state for departed unit", UfvTransitStateEnum.S70_DEPARTED, ufv7.getUfvTransitState());
		Unit u7 = ufv7.getUfvUnit();
		assertNull("Chassis should have been left behind", u7.getUnitCarriageUe());
		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u7.getUnitRouting().getRtgDeclaredCv());
		CarrierVisit bargeVisit1 = reloadCv(bargeVvGkey);
		assertEquals("Wrong actual carrier", bargeVisit1, ufv7.getUfvActualObCv());
		endHibernate();


		// At yard 1111 the unit is now inbound on the barge's next visit.
		startHibernateAtYard1111();
		UnitFacilityVisit ufv8 = reloadUfvById(ctr1);
		assertNotNull(ufv8);
		// At yard 1111 the departure turned the advised UFV into S20_INBOUND.
		assertEquals("Wrong transit state for inbound unit", UfvTransitStateEnum.S20_INBOUND, ufv8.getUfvTransitState());
		Unit u8 = ufv8.getUfvUnit();
		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u8.getUnitRouting().getRtgDeclaredCv());
		CarrierVisit bargeVisit2 = reloadCv(bargeVvGkey);
		assertNotNull(bargeVisit2);
		// The expected inbound carrier at yard 1111 is whatever findOrCreateNextVisit returns for
		// the departed barge in this session; the assertion needs it to equal the UFV's actual
		// inbound carrier.
		CarrierVisit ibCv = bargeVisit2.findOrCreateNextVisit();
		assertEquals("Wrong actual carrier", ibCv, ufv8.getUfvActualIbCv());
		endHibernate();
	}

    /**
     * A unit with a mounted chassis departs one facility by truck and is then advised to,
     * received into and moved within another facility of the complex.
     */
    public void testIntraComplexTransfer() {
        // Container and chassis ids are purged before the import, so the unit and chassis come
        // only from the imported XML file.
        final String ctr1 = "MATU6346642";
        final String chs1 = "MATZ634664";

        final String lineId = "MAT";

        // Anonymous callbacks can only write to captured locals through a final reference, so each
        // gkey is handed between sessions in a one-element array.
        final Serializable ctrGkey[] = new Serializable[1];
        final Serializable ufv1Gkey[] = new Serializable[1];
        final Serializable ufv2Gkey[] = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctr1);
                        purgeUnitsByEqId(chs1);
                    }
                });

        startHibernateAtYard1111();
        // The "MAT" line and the "KAH" routing point are found or created before the import runs.
        LineOperator.findOrCreateLineOperator(lineId);
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");
        endHibernate();

        // The asserts that follow fix what the imported file must yield at yard 1111: an active
        // UFV and unit, the chassis attached, an attach time without a detach time, and dray
        // status TRANSFER.
        importSnxFromFile("MultiFacilityTest01.xml", getTestUserContextAtYrd1111());

        // Verify things look as expected
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfvById(ctr1);
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            Equipment eq = unit.getPrimaryEq();
            assertNotNull(eq);

            // The container and UFV gkeys are saved here because each later step runs in a
            // different session or facility and reloads by these keys.
            ctrGkey[0] = eq.getEqGkey();
            ufv1Gkey[0] = ufv.getUfvGkey();
            assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertTrue("UFV should be active", ufv.isActive());
            assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
            // The primary equipment has an attach time and no detach time, so the container is
            // still attached to this unit.
            assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
            assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());
            // The import leaves the unit with dray status TRANSFER; testDrayOutAndBack expects
            // OFFSITE from its own file.
            assertEquals("expecting offsite dray status", DrayStatusEnum.TRANSFER, unit.getUnitDrayStatus());
        }
        endHibernate();

        // Dray off the container with a truck
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // Dray-off sequence: truck visit at the UFV's facility, skipped to INBOUND and
            // arrived, unit loaded onto it, then COMPLETE followed by DEPARTED.
            protected void doInTransaction()
            {
                // Reloaded by UFV gkey rather than container id, so the step works on exactly the
                // visit the import created.
                UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                assertNotNull(ufv);

                Facility facility1 = ufv.getUfvFacility();
                ufv.getUfvUnit();
                assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);
                try {

                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "OXP997");
                    // The truck is moved to INBOUND before arriveToFacility, and the load through
                    // UnitManager happens only after the arrival.
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                    truckVisit.arriveToFacility(null);
                    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                    // loadUnitToOutboundVisit is given the truck as the outbound visit, with the
                    // three remaining arguments null.
                    um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                } catch (BizViolation inBv) {
                    // A violation in any dray-off step fails the test from inside the callback.
                    failOnException("", inBv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // make some verifications. the unit should be in departed state, with the chassis still attached.
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            // The unit departs by truck with the chassis still attached. Loading onto a barge in
            // testReceiveForBargeOut leaves the chassis behind instead.
            assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("UFV should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            // Only the UFV departs; the unit itself stays ACTIVE.
            assertEquals("Unit should remain active", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());


            // After the truck departure the unit already has a live UFV at facility 112, which
            // must be S20_INBOUND.
            UnitFacilityVisit nextUfv = unit.getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull("no next UFV", nextUfv);

            assertEquals("wrong value for transit state of next UFV", UfvTransitStateEnum.S20_INBOUND, nextUfv.getUfvTransitState());
        }
        endHibernate();

        // Now advise the unit to the other facility
        msgs = sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            // Runs at yard 1121: the container is loaded by gkey and the unit is advised there on
            // the complex's generic truck and vessel visits.
            protected void doInTransaction() {

                // The container is loaded through the Hibernate API by the gkey saved from the
                // import check, not found again by id.
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                Unit unit = null;
                try {
                    // The base-class helper returns the unit for the container on the generic
                    // truck. The later receive step asserts it is the same unit the advised UFV
                    // belongs to.
                    unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                
                UnitFacilityVisit ufv = null;
                try {
                    // adviseToFacility takes the target facility, a position on the generic truck
                    // and an outbound carrier, and returns the UFV at that facility. Its gkey is
                    // kept for the checks below.
                    ufv = unit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someTruck, null, null), someVessel);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                // If advise threw, the early return above leaves this gkey null, and the reload in
                // the next step then fails its not-null check.
                ufv2Gkey[0] = ufv.getUfvGkey();
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // Make sure everything looks as expected
        startHibernateAtCpx11();
        {
            // A complex-level session is used so visits at both facilities are reloaded by gkey in
            // the same session.
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            // Two distinct UFVs of one unit: the departed one at yard 1111's facility and the one
            // created by the advise.
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            // Advising to the other facility leaves the new UFV in S20_INBOUND. Advising back to
            // the same facility in testDrayOutAndBack gives S10_ADVISED instead.
            assertEquals("ufv2 should be advised", UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
        }
        endHibernate();

        // Now arrive and receive the container
        msgs = sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                // A real truck "XFER03" is opened and arrived at yard 1121 before the unit is
                // looked up on it.
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "XFER03");
                arriveCarrierToFacility(truckVisit, null);
                UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
                Unit unit;
                try {
                    // The helper must return the existing unit on this truck instead of a new one;
                    // the assertion compares it with the unit of the advised UFV.
                    unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
                    assertNotNull(ufv2);
                    assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }

                try {
                    LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit, "1", null);
                    // Receive happens at truck position "1" on the arrived truck, followed by a
                    // move to a yard slot, as in the barge test.
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);

                    LocPosition yardPos = LocPosition.createYardPosition(
                            ContextHelper.getThreadYard(), "B256G.2",
                            null, EquipBasicLengthEnum.BASIC20, false);

                    unit.move(yardPos);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // Verification
        startHibernateAtCpx11();
        {
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            assertEquals("ufv2 should be in yard", UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());

            // The unit ends with exactly two UFVs, the departed one and the one now in the yard.
            assertEquals("unit should have two UFV's", 2, unit.getUnitUfvSet().size());
        }
        endHibernate();
    }
    
    /**
     * A unit with a mounted chassis departs by truck and comes back into the same facility.
     * Afterwards, re-advising the container and moving the old visit back to the yard must fail.
     */
    public void testDrayOutAndBack() {
        // Same flow as testIntraComplexTransfer, but the unit comes back into the facility it
        // left, and two invalid follow-up actions must be rejected.
        final String ctr1 = "MATU6347742";
        final String chs1 = "MATZ634774";

        final String lineId = "MAT";

        // One-element arrays let the callbacks pass gkeys out to the verification sessions.
        final Serializable ctrGkey[] = new Serializable[1];
        final Serializable ufv1Gkey[] = new Serializable[1];
        final Serializable ufv2Gkey[] = new Serializable[1];
        
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctr1);
                        purgeUnitsByEqId(chs1);
                    }
                });

        startHibernateAtYard1111();
        LineOperator.findOrCreateLineOperator(lineId);
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");
        endHibernate();

        // The asserts below require the imported unit to carry dray status OFFSITE rather than
        // TRANSFER.
        importSnxFromFile("MultiFacilityTest02.xml", getTestUserContextAtYrd1111());

        // Verify things look as expected
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfvById(ctr1);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            Equipment eq = unit.getPrimaryEq();
            assertNotNull(eq);
            ctrGkey[0] = eq.getEqGkey();
            ufv1Gkey[0] = ufv.getUfvGkey();
            assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertTrue("UFV should be active", ufv.isActive());
            assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
            assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
            assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());
            // OFFSITE here; after the unit returns and is put in the yard, the dray status must be
            // cleared to null.
            assertEquals("expecting offsite dray status", DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        }
        endHibernate();

        // Dray off the container with a truck
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction()
            {
                UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                assertNotNull(ufv);

                Facility facility1 = ufv.getUfvFacility();
                ufv.getUfvUnit();
                assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);
                try {

                    // Same dray-off order as the intra-complex test: INBOUND, arrive, load,
                    // COMPLETE, then DEPARTED.
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "OXP997");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                    truckVisit.arriveToFacility(null);
                    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                    um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                } catch (BizViolation inBv) {
                    failOnException("", inBv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // make some verifications. the unit should be in departed state, with the chassis still attached.
        startHibernateAtYard1111();
        {
            // After the truck leaves, the first UFV is S70_DEPARTED with the chassis attached and
            // the unit still ACTIVE.
            UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("UFV should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Unit should remain active", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        }
        endHibernate();

        // Now advise the unit back to the facility
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // The advise runs at yard 1111, the same facility the unit just departed from.
            protected void doInTransaction() {

                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                Unit unit = null;
                try {
                    // The unit is looked up on the complex's generic truck visit; a violation
                    // fails the test and returns before the advise.
                    unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                UnitFacilityVisit ufv = null;
                try {
                    // Advising to the facility the unit already departed from creates a second UFV
                    // of the same unit at that facility.
                    ufv = unit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someTruck, null, null), someVessel);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                ufv2Gkey[0] = ufv.getUfvGkey();
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // Make sure everything looks as expected
        startHibernateAtCpx11();
        {
            // Both UFVs are reloaded in a complex session so they can be compared.
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            // Back at its own facility the new UFV is S10_ADVISED, unlike the S20_INBOUND seen
            // when advising to another facility.
            assertEquals("ufv2 should be advised", UfvTransitStateEnum.S10_ADVISED, ufv2.getUfvTransitState());
            // Both UFVs belong to one facility, so the unit has a departed and an advised visit
            // side by side there.
            assertEquals("ufv1 and ufv2 should be for the same facility", ufv1.getUfvFacility(), ufv2.getUfvFacility());
        }
        endHibernate();

        // Now arrive and receive the container
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // Receive path: truck "XFER03" is arrived, the unit found on it must match the advised
            // UFV, then it is received and moved to a yard slot.
            protected void doInTransaction() {
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "XFER03");
                arriveCarrierToFacility(truckVisit, null);
                UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
                Unit unit;
                try {
                    // The helper must return the unit that owns the advised UFV; the assertion
                    // after it checks that.
                    unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
                    assertNotNull(ufv2);
                    assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }

                try {
                    LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit, "1", null);
                    // Receiving at the truck position and moving to the yard slot puts the second
                    // UFV into S40_YARD.
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);

                    LocPosition yardPos = LocPosition.createYardPosition(
                            ContextHelper.getThreadYard(), "B256G.2",
                            null, EquipBasicLengthEnum.BASIC20, false);

                    unit.move(yardPos);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());


        // Verification
        startHibernateAtCpx11();
        {
            // A complex session again reloads both UFVs by gkey for the final state checks.
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            assertEquals("ufv2 should be in yard", UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());

            // Exactly two UFVs exist: the departed visit and the current yard visit at the same
            // facility.
            assertEquals("unit should have two UFV's", 2, unit.getUnitUfvSet().size());
            // Receiving the unit back cleared the OFFSITE dray status to null.
            assertNull("Dray status should be cleared", unit.getUnitDrayStatus());
        }
        endHibernate();


        // Advising the container again while it is in the facility should raise an error.
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // With the container now in the yard, asking for an incoming road unit on the generic
            // truck must raise EQ_ALREADY_IN_FACILITY.
            protected void doInTransaction()
            {
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);

                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                try {
                    // fail() is reached only if no violation is thrown; the catch then checks the
                    // violation's key.
                    findOrCreateIncomingRoadUnit(someTruck, ctr);
                    fail("expected EQ_ALREADY_IN_FACILITY");
                } catch (BizViolation bv) {
                    // assertException matches the violation against the expected property key; any
                    // other key fails the test.
                    assertException(bv, InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY);

                }
            }
        });
        // The expected violation is caught inside the callback, so the collector must still hold
        // no errors.
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // try to flip the departed ufv back to YARD. this should raise an error condition.
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction()
            {
                // The departed first UFV is rectified toward S40_YARD while the second UFV at the
                // same facility is in the yard.
                UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
                try {
                    // Only the transit state is set on the parameters; the expected result is the
                    // UNITS__ACTIVE_UFV_EXISTS violation.
                    RectifyParms parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    assertNotNull(ufv1);
                    ufv1.rectify(parms);
                    fail("expected UNITS__ACTIVE_UFV_EXISTS");
                } catch (BizViolation bv) {
                    assertException(bv, InventoryPropertyKeys.UNITS__ACTIVE_UFV_EXISTS);
                }
            }
        });
        // As with the previous step, the violation is caught in the callback and leaves no error
        // in the collector.
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

    }

	/**
	 * Used by testTransferFacility to log a violation from the truck load and departure rather
	 * than failing the test at that point.
	 */
	private static final Logger LOGGER = Logger.getLogger(MultiFacilitySaTestSuite.class);


	/**
	 * Test that a unit transfer to a facility works OK.
	 */
	public void testTransferFacility()
	{
    	// The purge and the later reload use the literal "TTFU1234001" rather than ctrId, so the
    	// three must stay equal for the test to find its unit.
    	String ctrId = "TTFU1234001";

        // Set the config so that flex fields are transferred.
        startHibernateAtFcy111();
        // Persists COPY_UFV_FLEX_FIELDS as TRUE for the facility scope. The closing session writes
        // FALSE for the same scope.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // The scope gkey is the level-3 coordinate of the test user context at facility 111, which
        // is the key the setting is stored under.
        Serializable scopeGkey = getTestUserContextAtFcy111().getScopeCoordinate().
                getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3.intValue());
        cp.persistConfigSetting(getTestUserContextAtFcy111(), InventoryConfig.COPY_UFV_FLEX_FIELDS,
                Boolean.TRUE, ArgoScope.FACILITY, scopeGkey);

        // Search strictly within the parent complex.
        Facility thisFacility = ContextHelper.getThreadFacility();
        // Facility lookup by the thread facility's routing point within its complex, with the
        // facility itself passed as the third argument.
        Complex complex = thisFacility.getFcyComplex();
        Facility nextFacility = Facility.findFacilityByRoutingPoint(thisFacility.getFcyRoutingPoint(),
                                                                    complex,
                                                                    thisFacility);
        assertNotNull(nextFacility);
        // The lookup must yield facility 113, where the transferred unit's UFV and flex fields are
        // checked later at yard 1131.
        assertEquals(getFcy113(), nextFacility);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback()
         {
             @Override
             protected void doInTransaction()
             {
               // Runs in its own yard 1111 transaction after the config session has ended, so
               // leftover units with this id are gone before discharge starts.
               purgeUnitsByEqId("TTFU1234001");
             }
         });

        //set location
        startHibernateAtYard1111();

        // Kept outside the try so the discharge block can assign it.
        Container ctr = null;
        // Create a vessel visit
        String vvId = "TTFV01";
        // The vessel visit id "TTFV01" is also used by the interfacility transfer tests; it is
        // created, not purged, so each of them works with whatever visit the id resolves to.
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        UnitFacilityVisit ufv = null;
        Unit unit = null;

        // Do a discharge
        try {
        	// Discharge sequence: container with type "2200", incoming UFV on the vessel at stow
        	// "123456", vessel arrived, unit received at the UFV's arrival position, then moved to
        	// a yard slot.
        	ctr = findOrCreateTestContainer(ctrId, "2200");
	        ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

	        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
	                                                             "B123G.1",
	                                                             null,
	                                                             EquipBasicLengthEnum.BASIC20,
	                                                             false);

	        assertNotNull(ufv);
	        unit = ufv.getUfvUnit();
	        // The vessel must be arrived before the unit is received at its arrival position.
	        ibCv.arriveToFacility(null);
	        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	// If discharge fails the test stops here, so the routing code below never sees a null
        	// unit.
        	failOnException("Unit Discharge failed!", inBizViolation);
        }

        ////////////////////////////////////////////////////////////////////////
        // Update the routing info for the unit
        ///////////////////////////////////////////////////////////////////
        assertNotNull(unit);
        // Routing for the transfer: POD1 is this facility's routing point, POL is "ADL", POD2
        // comes from getRoutingPoint4, and the declared carrier is the complex's generic truck
        // visit. This is the reverse of the barge test, where POL was the current facility.
        Routing routing = unit.getUnitRouting();
        if (routing == null)
        {
        	routing = new Routing();
        }

        Facility facility = ContextHelper.getThreadFacility();
        routing.setRtgPOD1(facility.getFcyRoutingPoint());

        RoutingPoint pol = RoutingPoint.findRoutingPoint("ADL");
        routing.setRtgPOL(pol);

        routing.setRtgPOD2(getRoutingPoint4());
        routing.setRtgDeclaredCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
        // The dray status is set to TRANSFER before updateUnitRouting applies the new routing.
        unit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);
        unit.updateUnitRouting(routing);

        ///////////////////////////////////////////////////////////////////
        String flexS01 = "f01";
        // The flexS locals only hold the expected values; the setters below use the same literals,
        // so both must change together.
        String flexS02 = "f02";
        String flexS03 = "f03";
        String flexS04 = "f04";
        String flexS05 = "f05";
        String flexS06 = "f06";
        String flexS07 = "f07";
        String flexS08 = "f08";
        String flexS09 = "f09";
        String flexS10 = "f10";

        // The calendar uses the user's timezone, and the same timezone is passed to
        // assertTimestamp when the first flex date is checked.
        TimeZone tz = ContextHelper.getThreadUserTimezone();
        Calendar c = Calendar.getInstance(tz);
        // Calendar months are zero-based. The argument 07 is an octal literal equal to 7, so 08 or
        // 09 in this position would not compile. set() leaves the current milliseconds in place.
        c.set(2008, 2, 11, 07, 2, 1);
        Date testDate = c.getTime();

        assertNotNull(ufv);

        // All ten flex strings and eight flex dates are set on the yard 1111 UFV; with the copy
        // setting on, the new UFV at facility 113 must carry them.
        ufv.setUfvFlexString01("f01");
        ufv.setUfvFlexString02("f02");
        ufv.setUfvFlexString03("f03");
        ufv.setUfvFlexString04("f04");
        ufv.setUfvFlexString05("f05");
        ufv.setUfvFlexString06("f06");
        ufv.setUfvFlexString07("f07");
        ufv.setUfvFlexString08("f08");
        ufv.setUfvFlexString09("f09");
        ufv.setUfvFlexString10("f10");
        ufv.setUfvFlexDate01(testDate);
        ufv.setUfvFlexDate02(testDate);
        ufv.setUfvFlexDate03(testDate);
        ufv.setUfvFlexDate04(testDate);
        ufv.setUfvFlexDate05(testDate);
        ufv.setUfvFlexDate06(testDate);
        ufv.setUfvFlexDate07(testDate);
        ufv.setUfvFlexDate08(testDate);

        // Load the unit onto a truck and let the truck depart
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, "TTF");
        // Load-out by truck "TTF": the truck is arrived, the unit is moved onto truck position
        // "1", then the truck goes to COMPLETE and DEPARTED.
        arriveCarrierToFacility(truckVisit, null);
        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
        try
        {
        	unit.move(truckPos);
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// A violation in the move or the departure is only logged, so a failure shows up later
			// as a wrong transit state at yard 1131.
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
        }
		catch (BizViolation inBizViolation)
		{
			LOGGER.error(inBizViolation);
		}

        endHibernate();


        //////////////////////////////////////////////////////////////////
        // Check the transferred unit and its flex fields at facility 113.
        //////////////////////////////////////////////////////////////////
        startHibernateAtYard1131();
		// At yard 1131 the transferred unit has a UFV in S20_INBOUND.
		UnitFacilityVisit ufv1 = reloadUfvById("TTFU1234001");
        assertNotNull(ufv1);
		assertEquals("Wrong transit state for loaded unit",
				UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
        // Every flex string must be copied; of the flex dates only the first is checked.
        assertEquals("Wrong value for ufvFlexString01", flexS01, ufv1.getUfvFlexString01());
        assertEquals("Wrong value for ufvFlexString02", flexS02, ufv1.getUfvFlexString02());
        assertEquals("Wrong value for ufvFlexString03", flexS03, ufv1.getUfvFlexString03());
        assertEquals("Wrong value for ufvFlexString04", flexS04, ufv1.getUfvFlexString04());
        assertEquals("Wrong value for ufvFlexString05", flexS05, ufv1.getUfvFlexString05());
        assertEquals("Wrong value for ufvFlexString06", flexS06, ufv1.getUfvFlexString06());
        assertEquals("Wrong value for ufvFlexString07", flexS07, ufv1.getUfvFlexString07());
        assertEquals("Wrong value for ufvFlexString08", flexS08, ufv1.getUfvFlexString08());
        assertEquals("Wrong value for ufvFlexString09", flexS09, ufv1.getUfvFlexString09());
        assertEquals("Wrong value for ufvFlexString10", flexS10, ufv1.getUfvFlexString10());
        // The date is checked field by field from the same six values and timezone used to build
        // it.
        assertTimestamp("Wrong value for ufvFlexDate01", 2008, 2, 11, 07, 2, 1, tz, ufv1.getUfvFlexDate01());

    	endHibernate();

        // Reset the config to its prior state.
        startHibernateAtFcy111();
        // The bean and the scope gkey are fetched again in the new session before the setting is
        // written back to FALSE.
        ConfigProvider cp1 = (ConfigProvider) Roastery.getBean("configProvider");
        Serializable scopeGkey1 = getTestUserContextAtFcy111().getScopeCoordinate().
                getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3.intValue());
        cp1.persistConfigSetting(getTestUserContextAtFcy111(), InventoryConfig.COPY_UFV_FLEX_FIELDS,
                Boolean.FALSE, ArgoScope.FACILITY, scopeGkey1);
        endHibernate();

	}


	/**
	 * Test interfacility transfer of a unit in the yard.
	 */
	public void testInterfacilityTransfer()
	{

    	// This container id is shared with testInterfacilityTransferWithOutboundTrainVisit; each
    	// test purges it first.
    	String ctrId = "IFTU1234051";
		// The array is passed as the key set of the CRUD operation and is read again later to
		// hydrate the departed UFV.
		final Long[] ufvGkey = new Long[1];
		// The unit gkey is kept so the unit can be hydrated in the complex session after the
		// transfer.
		Serializable unitGkey = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
              purgeUnitsByEqId("IFTU1234051");
            }
        });

        // Paired with nullifyStorageCueCpx at the end of the test; the storage chargeable event
        // checked near the end is looked up between the two calls.
        setStorageCueCpx();

        //set location at yard 1111
        startHibernateAtYard1111();

        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        // Do a discharge
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        try
        {
            // Same discharge steps as testTransferFacility, with a slot-on-carriage value set on
            // the yard position.
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

            // put the container in the lane
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                    "B123G.1",
                    null,
                    EquipBasicLengthEnum.BASIC20,
                    false);
            assertNotNull(yardPos);
            // Slot-on-carriage "2" is written into the yard position before the move. The
            // destination UFV's position must still show "2" after the transfer.
            yardPos.updatePosSlotOnCarriage("2");

            assertNotNull(ufv);
            // The UFV gkey goes into the array used as CRUD keys; the unit gkey is kept for the
            // reload after the transfer.
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
            ibCv.arriveToFacility(null);
            assertNotNull(unit);
	        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge Failed!", inBizViolation);
        }

		// A YARD relay from facility 111 to 113, marked IFT-only. Its gkey, not a facility gkey,
		// is the TO_FACILITY value of the transfer request.
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(),
																	   getFcy113(),
																	   LocTypeEnum.YARD,
																	   1L,
																	   24L);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();

		// The session ends before the request, so the CRUD action runs on the committed discharge.
		endHibernate();//111

		//perform the interfacility transfer
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// The request carries one field change, TO_FACILITY set to the relay gkey, applied to the
		// UFV keys in ufvGkey.
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, 
												"UnitFacilityVisit", 
												fcs, 
												ufvGkey);
		
		request.addCrudOperation(crud);
		sleep(2);
		// "invPerformIft" runs the transfer outside any session opened by this test, under the
		// yard 1111 user context.
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrueResponseSuccess(response);
		
		//assert the unit has moved
		startHibernateAtCpx11();

		// The unit and the old UFV are hydrated by gkey in a complex session so both facilities'
		// visits can be read.
		Unit unit = Unit.hydrate(unitGkey);
		UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// After the transfer the unit's active UFV must be a new one at facility 113 in S40_YARD,
		// while the old one is S70_DEPARTED.
		UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
		
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(departedUfv.getUfvTransitState()));
		assertNotNull(activeUfv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(activeUfv.getUfvTransitState()));
		assertTrue(getFcy113().equals(activeUfv.getUfvFacility()));
		
		Facility thisFacility = activeUfv.getUfvFacility();
		// A truck position with slot "OUT" is built only as a reference; the departed UFV's last
		// position must have the same slot. Only the slot is compared.
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);
		
		//get position from previous and current ufv
		LocPosition departedUfvPosition = departedUfv.getUfvLastKnownPosition();
		assertNotNull(departedUfvPosition);
		assertNotNull(departedUfvPosition.getPosSlot());
		assertEquals(truckPos.getPosSlot(), departedUfvPosition.getPosSlot());
		
		LocPosition activeUfvPosition = activeUfv.getUfvLastKnownPosition();
		assertNotNull(activeUfvPosition);
		// The destination position is in yard 1131 with the same slot "B123G.1" and
		// slot-on-carriage "2" as the source position.
		assertEquals(getYrd1131(),  activeUfvPosition.resolveYard());
		assertEquals("B123G.1", activeUfvPosition.getPosSlot());
		assertEquals("2",  activeUfvPosition.getPosSlotOnCarriage());
		
		//assert the event is here
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// The transfer must record both UNIT_IFT_OUT and UNIT_IFT_IN against the unit.
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_OUT, unit));
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_IN, unit));
		
		
		//check a storage chargeable unit event exists for the active ufv
		ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(activeUfv.getUfvFacility(),
																								 activeUfv, 
																								 ChargeableUnitEventTypeEnum.STORAGE);
		// A STORAGE chargeable unit event must exist for the new UFV at its facility, and its UFV
		// gkey must equal that UFV's primary key.
		assertNotNull(cue);
		assertTrue(cue.getBexuUfvGkey().equals(activeUfv.getPrimaryKey()));

        endHibernate();

        nullifyStorageCueCpx();
	}


	/**
	 * Test interfacility transfer of a unit that was rectified from yard to ECIN (not in yard),
	 * so that the transfer will be rejected.
	 */
	public void testInterfacilityTransferNotInYard()
	{
    	// Same setup as testInterfacilityTransfer, except the unit is rectified out of the yard
    	// before the transfer is requested.
    	String ctrId = "IFTU1234052";
		final Long[] ufvGkey = new Long[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
              purgeUnitsByEqId("IFTU1234052");
            }
        });
        //set location at yard 1111
        startHibernateAtYard1111();

        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        // Do a discharge
        UnitFacilityVisit ufv = null;
        try
        {
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

            // put the container in the lane
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                    "B123G.1",
                    null,
                    EquipBasicLengthEnum.BASIC20,
                    false);

            assertNotNull(ufv);
            // The gkey is stored before the receive, so the request can still target this UFV even
            // if later steps fail.
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            ibCv.arriveToFacility(null);
            assertNotNull(unit);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
            unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge Failed!", inBizViolation);
        }

		// Same IFT-only YARD relay from facility 111 to 113 as in the successful transfer test.
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(),
																			   getFcy113(),
																			   LocTypeEnum.YARD,
																			   1L,
																			   24L);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();
		try
		{
			RectifyParms parms = new RectifyParms();
			// Rectifying to S30_ECIN takes the unit out of the yard state without any move.
			parms.setUfvTransitState(UfvTransitStateEnum.S30_ECIN);
			assertNotNull(ufv);
			ufv.rectify(parms);
		}
		catch (BizViolation inBizViolation)
		{
			// If the rectify is refused, the test fails here, since the expected rejection depends
			// on the unit not being in the yard.
			fail("Unable to change transit state " + inBizViolation);
		}

		endHibernate();

		//perform the interfacility transfer
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, 
												"UnitFacilityVisit", 
												fcs, 
												ufvGkey);
		
		request.addCrudOperation(crud);
		// Only the presence of UNIT_IS_NOT_IN_THE_YARD in the response is checked; the response's
		// overall success is not asserted.
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrue("has wrong transit state", response.containsMessage(InventoryPropertyKeys.UNIT_IS_NOT_IN_THE_YARD));
	}

	
	/**
	 * Test interfacility transfer of a unit with a hold, which rejects the transfer;
	 * the hold is then released.
	 */
	public void testInterfacilityTransferHasHold()
	{
    	// Same discharge and relay as the other transfer tests; a hold tied to UNIT_IFT_OUT is
    	// applied before the transfer is requested.
    	String ctrId = "IFTU1234053";
		final Long[] ufvGkey = new Long[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
              purgeUnitsByEqId("IFTU1234053");
            }
        });
        //set location at yard 1111
        startHibernateAtYard1111();

        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        // Do a discharge
        UnitFacilityVisit ufv = null;
		// The unit is declared outside the try because it is needed again for applyHold and
		// applyPermission.
		Unit unit = null;
        try
        {
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

            // put the container in the lane
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                    "B123G.1",
                    null,
                    EquipBasicLengthEnum.BASIC20,
                    false);

            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();
            unit = ufv.getUfvUnit();
            ibCv.arriveToFacility(null);
            assertNotNull(unit);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
            unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge Failed!", inBizViolation);
        }

		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(),
																			   getFcy113(),
																			   LocTypeEnum.YARD,
																			   1L,
																			   24L);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();

		//add hold to the unit
		String holdId = "UNIT_IFT_OUT_HOLD";
		// A SIMPLE_HOLD rule links the hold flag type to the UNIT_IFT_OUT event type, so with the
		// hold applied that event cannot be recorded.
		String ruleId = "UNIT_IFT_OUT_HOLD_RULE";
		// The hold flag type is found or created by id, with purpose HOLD and logical entity UNIT.
		FlagType flagType = FlagType.findOrCreateFlagType(holdId,
				"testflag MultiFacilitySaTestSuite" ,
				FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);

		EventType eventType = EventType.findEventType(EventEnum.UNIT_IFT_OUT.getKey());
		ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD,
				null, null, eventType, flagType, null);

        //set hold to the unit
        try
        {
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // The hold is applied by id to the unit before the session ends, so the transfer
            // request sees it.
            sm.applyHold(holdId, unit, null, null, null);
        }
        catch (BizViolation e)
        {
            failOnException("", e);
        }

		endHibernate();

		//perform the interfacility transfer
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, 
												"UnitFacilityVisit", 
												fcs, 
												ufvGkey);
		
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		// The transfer is rejected through the response message HOLD_PREVENTS_EVENT_RECORDING.
		assertTrue("has a hold", response.containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

		//clear the hold
		startHibernateAtYard1111();
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		try
		{
			// Applying the permission for the same hold id releases the hold on the unit in a new
			// yard 1111 session.
			sm.applyPermission(holdId, unit, null, null, null);
		}
		catch (BizViolation e)
		{
			failOnException("", e);
		}
		endHibernate();
	}

	/**
	 * Does the following:
	 * 1) creating a truck visit on yard 1121
	 * 2) creating an incoming unit for the truck visit in yard 1121
	 * 3) creating another truck visit on yard 1111
	 * 4) creating another incoming unit on the same container id as the unit in step 2) in yard 1111 and making it active
	 * 5) switch to yard 1121
	 * 6) receive the original unit in step 2) in yard 1121 and move it to a yard position
	 *    expect the advised unit to be demoted if any
	 */
	public void testUfvDemotionLogic() {

		// Truck trkId2 is used at yard 1121 and trkId1 at yard 1111; the receive step fetches
		// trkId2 again at 1121.
		final String ctr1 = "RMKU8887776";
		final String trkId1 = "BOKE1";
		final String trkId2 = "BOKE2";
		final String linePopeye = "POPEYE";

		// Only the container's units are purged; the truck visit ids are reused as they stand.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctr1);
			}
		});

		//creating a truck visit on yard 1121
		startHibernateAtYard1121();

		//creating the carrier
		LineOperator.findOrCreateLineOperator(linePopeye);

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId2);
		Container ctr = findOrCreateTestCtr(ctr1, "4200");
		try {
			// First UFV for the container, on a road truck at yard 1121. It is left advised there.
			UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, ctr);
			ufv.getUfvUnit();
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}
		endHibernate();

		//creating a truck visit on yard 1111
		startHibernateAtYard1111();

		//creating the carrier
		LineOperator.findOrCreateLineOperator(linePopeye);

		Yard yard1 = ContextHelper.getThreadYard();
		Facility facility2 = yard1.getYrdFacility();
		CarrierVisit truckVisit1 = CarrierVisit.findOrCreateActiveTruckVisit(facility2, trkId1);
		// The same container id is looked up again in the yard 1111 session.
		Container ctr2 = findOrCreateTestCtr(ctr1, "4200");
		try {
			// A second incoming road UFV for the same container at yard 1111. makeActive turns it
			// active before the 1121 receive.
			UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility2, truckVisit1, ctr2);
			ufv.makeActive();
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}
		endHibernate();

		//switch to yard 1121
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {

			// The only check in this step is that receiving the 1121 UFV while the 1111 visit is
			// active raises no violation; nothing about the 1111 visit is asserted afterwards.
			protected void doInTransaction() {
				try {
					Yard yard = ContextHelper.getThreadYard();
					Facility facility = yard.getYrdFacility();

					// Reloading by container id in the yard 1121 session must return the UFV
					// created there first.
					UnitFacilityVisit ufv =
							reloadUfvById(ctr1);
					assertNotNull(ufv);
					Unit unit = ufv.getUfvUnit();

					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId2);
					//Create Truck Position
					arriveCarrierToFacility(truckVisit, null);

					LocPosition truckPos = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);


					// Receive at the truck position and then a yard move, as in
					// testReceiveForBargeOut.
					unit.receiveIntoFacility(facility, truckPos);

					LocPosition yardPos = LocPosition.createYardPosition(yard, "B221G.2", null,
							EquipBasicLengthEnum.BASIC20, false);
					unit.move(yardPos);
				} catch (BizViolation bv) {
					failOnException("failed to receive unit into the facility where unit was advised", bv);
				}
			}

		});

	}

	/**
	 * Drays a unit out of yard 1111, cancels the live UFV the departure leaves behind, and then
	 * receives the same container again on a new truck, expecting two units for that container.
	 */
	public void testCancelPreAdvUnitDrayOutAndBach() {
		final String ctrId = "TCPU1234568";
		final String cvId = "TCP01";
		final String chsId = "TCPCHS01";
		final String trkId1 = "TCPTRKC";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeCarrierVisit(cvId);
				// Purges the truck id that the last step opens, so its receive starts from a new
				// truck visit.
				purgeCarrierVisit(trkId1);
			}
		});

		//Step 1\\
		//Create Unit on Yard 1111
		//Set OB Carrier, Category, Dray Status
		//DrayOut
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = null;
				try {
					// makeUfv puts the UFV directly into S40_YARD; no vessel or road arrival is
					// involved.
					ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.IMPORT);

					// The routing is used without a null check, so this step requires makeUfv to
					// produce a unit with a routing.
					CarrierVisit obCv = createTestVesselVisit(cvId, "MAT");
					Routing routing = unit.getUnitRouting();
					routing.setRtgDeclaredCv(obCv);
					// OFFSITE dray status is set before the truck takes the unit, as in the
					// dray-out tests.
					unit.setUnitDrayStatus(DrayStatusEnum.OFFSITE);

					//Example Dray Out
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TDOLN");
					//Create Truck Position
					LocPosition onTruck = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);

					Chassis chs1 = findOrCreateTestChs(chsId);
					// The chassis is attached in the yard, before the move onto the truck.
					unit.attachCarriage(chs1);

					arriveCarrierToFacility(truckVisit, null);
					// The truck is arrived before the move onto its position, and the departure
					// follows as COMPLETE then DEPARTED.
					unit.move(onTruck);
					//VVD COMPLETE
					CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
					truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
					cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Cancel Truck Pre-Advise Dray Out
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				Facility fcy = ContextHelper.getThreadFacility();

				// After the dray-out the unit is still ACTIVE with both a completed and a live UFV
				// at this facility.
				Unit unit = reloadUnitById(ctrId);
				UnitFacilityVisit ufvCompleted = unit.getUfvForFacilityCompletedOnly(fcy);
				UnitFacilityVisit ufvLive = unit.getUfvForFacilityLiveOnly(fcy);
				assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
				assertNotNull(ufvCompleted);
				assertNotNull(ufvLive);

				try {
					// Deleting the live UFV is the cancellation; afterwards the unit must be
					// DEPARTED and a UNIT_CANCEL_PREADVISE event recorded.
					unit.deleteUfv(ufvLive);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				assertEquals("UNIT should be DEPARTED", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
				ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
				assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_CANCEL_PREADVISE,unit));
			}
		});

		//Receive BACH\\
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				try {
					Facility fcy = ContextHelper.getThreadFacility();
					// The complex is needed for the unit count query at the end of this step.
					Complex cpx = fcy.getFcyComplex();

					//Create Truck Visit
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(fcy, "TCPTRKC");
					//Create Truck Position
					arriveCarrierToFacility(truckVisit, null);

					LocPosition truckPos = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);
					// The container is found again by id, with type "2200" passed.
					Container ctr = findOrCreateTestCtr(ctrId, "2200");
					// After the cancellation the helper must yield a new unit on the truck,
					// separate from the departed one.
					Unit newUnit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
					newUnit.receiveIntoFacility(fcy, truckPos);

					// Pending changes are flushed so the finder's query sees the newly received
					// unit alongside the departed one.
					flushHibernate();

					//Expecting two units using the same container
					assertEquals(2, getFndr().findAllUnitsUsingEq(cpx, Container.findContainer(ctrId)).size());
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
	}

	/**
	 * Changes the routing of an arrived stowplan unit to a transshipment toward a vessel at yard
	 * 1121 before discharge, then checks that discharge creates an advised UFV there.
	 */
	public void testTransshipUpdateRoutingPriorToDischarge() {
		final String ctrId = "BBCU1859201";
		final String vvId1 = "CV801";
		final String vvId2 = "CV812";
		final String eqTypeId = "2200";
		final String lineId = "MAT";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// Braced array initialiser holding the UFV gkey used as CRUD keys.
		Serializable[] ufvGkey = {null};
		String stowPos = "123456";
		Serializable ibCvGkey;
		Serializable obCvGkey;

		//Creating inbound vessel CV801
		startHibernateAtYard1111();

		//creating equipment type.
		EquipType.findOrCreateEquipType(eqTypeId);
		// The current port id is passed into the stowplan field changes together with the "HJH"
		// port.
		String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();

		//creating inbound vessel CV801 with vesselVisit and lines "MAT"
		CarrierVisit ibCv = createTestVesselVisit(vvId1, lineId);
		ibCvGkey = ibCv.getCvGkey();
		//change the vessel visit phase to INBOUND
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		//uploading stowplan
		FieldChanges changes = getVesselStowplanFieldChanges(ibCv, ctrId, lineId, stowPos, "HJH", currentPort);
		endHibernate();

		// The stowplan upload runs as a business request after the session ends.
		assertTrueResponseSuccess(stowPlanContainer(changes));

		startHibernateAtYard1111();
		// The vessel is reloaded by gkey and then moved from INBOUND to ARRIVED.
		ibCv = reloadCv(ibCvGkey);
		assertNotNull(ibCv);

		//change the vessel visit phase to ARRIVED
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

		//This action will create an ufv record.
		Container ctr = Container.findContainer(ctrId);
		UnitFacilityVisit activeUfv = getFndr().findUfvByIbCarrier(ContextHelper.getThreadFacility(), ctr, ibCv, false);
		assertNotNull(activeUfv);
		// The UFV gkey found on the inbound carrier becomes the key set for the routing update.
		ufvGkey[0] = activeUfv.getUfvGkey();
		endHibernate();

		//creating another routing point to be used to update the routing
		startHibernateAtYard1111();

		// Routing point "LYT" with its code is found or created in its own session and later given
		// as the new POD.
		RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		endHibernate();

		//creating an outbound vessel CV812
		startHibernateAtYard1121();

		// The outbound vessel is created at yard 1121, the facility where the advised UFV must
		// appear.
		CarrierVisit obCv = createTestVesselVisit(vvId2, lineId);
		obCvGkey = obCv.getCvGkey();
		endHibernate();

		//update routing with current facility and next pod as a transshipment
		BizResponse response;
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		changes = new FieldChanges();
		// The routing update sets intended outbound carrier, POD, category TRANSSHIP and dray
		// status TRANSFER in one CRUD operation on the UFV.
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obCvGkey);
		changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
		changes.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.TRANSSHIP);
		changes.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);

		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
		request.addCrudOperation(crud);

		response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
		assertTrueResponseSuccess(response);

		//Discharge From Vessel
		FieldChanges dischChanges = new FieldChanges();
		// The discharge request has no keys; it identifies the unit by the vessel visit details
		// gkey and the container digits, and lands it at yard slot "DC".
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, ibCv.getCvCvd().getCvdGkey());
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "DC");
		BizRequest dischRequest = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "Unit", dischChanges, null);
		dischRequest.addCrudOperation(crudOperation);
		BizResponse dischResponse = CrudDelegate.executeBizRequest(dischRequest, "invDischargeFromVessel");

		assertTrueResponseSuccess(dischResponse);

		//switch to Yard 1121 to check the unit is advised
		startHibernateAtYard1121();
		// At yard 1121 the container must have a new UFV in the ADVISED visit state.
		UnitFacilityVisit newUfv = reloadUfvById(ctrId);
		assertNotNull("New Ufv is not created in the next facility!", newUfv);
		assertEquals("The ufv is not in advised state!", UnitVisitStateEnum.ADVISED, newUfv.getUfvVisitState());
		// Its actual outbound carrier must be the vessel visit given in the routing update.
		assertEquals("The carrier outbound does not match!", obCv, newUfv.getUfvActualObCv());
		endHibernate();

	}


	/**
	 * Same as the prior-to-discharge test, but only freight kind and category are changed before
	 * discharge; outbound carrier, POD and dray status come after it, followed by a truck delivery
	 * out of facility.
	 */
	public void testTransshipUpdateRoutingAfterDischarge() {
		final String ctrId = "BBBB1859211";
		final String vvId1 = "BVB856";
		final String vvId2 = "BVB867";
		final String eqTypeId = "2200";
		final String lineId = "MAT";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// Captured by the anonymous callback below; that works without final because the array
		// reference is never reassigned.
		Serializable[] ufvGkey = {null};
		String stowPos = "123456";
		Serializable ibCvGkey;
		Serializable obCvGkey;

		//Creating inbound vessel BVB856
		startHibernateAtYard1111();

		//creating equipment type.
		EquipType.findOrCreateEquipType(eqTypeId);
		String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();

		//creating inbound vessel BVB856 with vesselVisit and lines "MAT"
		CarrierVisit ibCv = createTestVesselVisit(vvId1, lineId);
		ibCvGkey = ibCv.getCvGkey();
		//change the vessel visit phase to INBOUND
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		//uploading stowplan
		FieldChanges changes = getVesselStowplanFieldChanges(ibCv, ctrId, lineId, stowPos, "HJH", currentPort);
		endHibernate();

		assertTrueResponseSuccess(stowPlanContainer(changes));

		startHibernateAtYard1111();
		ibCv = reloadCv(ibCvGkey);
		assertNotNull(ibCv);

		//change the vessel visit phase to ARRIVED
		ibCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

		//This action will create an ufv record.
		Container ctr = Container.findContainer(ctrId);
		UnitFacilityVisit activeUfv = getFndr().findUfvByIbCarrier(ContextHelper.getThreadFacility(), ctr, ibCv, false);
		assertNotNull(activeUfv);
		ufvGkey[0] = activeUfv.getUfvGkey();
		endHibernate();

		//getting another routing point to be used to update the routing
		startHibernateAtYard1111();

		// The POD is the existing routing point from getRoutingPoint3 rather than a newly created
		// one.
		RoutingPoint pod1 = getRoutingPoint3();
		endHibernate();

		//creating an outbound vessel BVB867
		startHibernateAtYard1121();

		CarrierVisit obCv = createTestVesselVisit(vvId2, lineId);
		obCvGkey = obCv.getCvGkey();
		endHibernate();

		//update freight kind and category to transshipment
		BizResponse response;
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		changes = new FieldChanges();
		// The first update sets only freight kind FCL and category TRANSSHIP.
		changes.setFieldChange(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.FCL);
		changes.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.TRANSSHIP);

		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
		request.addCrudOperation(crud);
		response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
		assertTrueResponseSuccess(response);

		//Discharge From Vessel
		FieldChanges dischChanges = new FieldChanges();
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, ibCv.getCvCvd().getCvdGkey());
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
		dischChanges.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "DC");
		BizRequest dischRequest = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "Unit", dischChanges, null);
		dischRequest.addCrudOperation(crudOperation);
		// Discharge request with the same fields as the prior-to-discharge test.
		BizResponse dischResponse = CrudDelegate.executeBizRequest(dischRequest, "invDischargeFromVessel");

		assertTrueResponseSuccess(dischResponse);

		//Update PoD and Next FACILITY

		BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges rtgChanges = new FieldChanges();
		// After discharge both intended and declared outbound carrier point at the yard 1121
		// vessel, with the new POD and dray status TRANSFER.
		rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obCvGkey);
		rtgChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obCvGkey);
		rtgChanges.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
		rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);

		CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufvGkey);

		rtgUpdateRequest.addCrudOperation(crudOpr);
		BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");

		assertTrueResponseSuccess(rtgResponse);

		//sending an intra trucking unit to get out the facility
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// The UFV is reloaded by the gkey saved before discharge.
				UnitFacilityVisit ufv =
						reloadUfv(ufvGkey[0]);

				assertNotNull(ufv);
				Unit unit = ufv.getUfvUnit();

				assertNotNull(unit);

				try {
					// Truck "INTRA123" is arrived and the unit moved onto it. deliverOutOfFacility
					// is called on the UFV directly, with no carrier departure.
					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "INTRA123");
					//Create Truck Position
					LocPosition truckPos = LocPosition.createTruckPosition(
							truckVisit,
							"1",
							null);
					arriveCarrierToFacility(truckVisit, null);
					unit.move(truckPos);
					ufv.deliverOutOfFacility();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

				// The visit state, not the transit state, must be DEPARTED right after the
				// delivery.
				assertEquals("Ufv is not departed from first facility!", UnitVisitStateEnum.DEPARTED, ufv.getUfvVisitState());
			}
		});

		//switch to Yard 1121 to check the unit is advised
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit newUfv = reloadUfvById(ctrId);
				assertNotNull("New Ufv is not created in the next facility!", newUfv);
				Unit unit = newUfv.getUfvUnit();

				assertEquals("The ufv is not in advised state!", UnitVisitStateEnum.ADVISED, newUfv.getUfvVisitState());
				// The vessel is found by its id at the thread facility and must equal the intended
				// outbound carrier of the unit's active UFV there.
				CarrierVisit obCv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId2);
				assertEquals("The carrier outbound does not match!", obCv, unit.getUnitActiveUfv().getUfvIntendedObCv());
			}
		});

	}


    /**
     * Checks that when a unit is transferred to another facility by train, the unit at the next facility
     * gets the declared outbound vessel visit as its actual outbound carrier visit and keeps the declared POD.
     * Step 1: Create an OB train visit at facility 1, an IB train visit and an OB vessel visit at facility 2.
     * Step 2: Create a unit at facility 1 and declare the vessel visit and POD on it.
     * Step 3: Load the unit on the OB train and depart it.
     * Step 4: Assert carrier visit and POD of the unit at facility 2.
     */
    public void testRoutingPODAfterCtrTransferBetweenFacilities() {
        // The test must end with the vessel visit and POD declared at facility 111 copied onto the
        // unit's UFV at facility 112.
        String ctrId = "MFVU1234590";
        String obRailvisitId = "ObTrainVisit";
        String ibRailvisitId = "IbTrainVisit";
        String obVesselVisitId = "VVisit01";
        String lineId = "MAH";

        // ------------------------------------------------------------------------
        // Step 1: Create the carrier visits.
        // ------------------------------------------------------------------------
        Serializable[] ufvGkey = new Serializable[1];

        // Step 1.1: Remove existing units with the same equipment id.
        // Step 1.2: Create a service itinerary.
        // Step 1.3: Create an outbound train visit at #1 Facility.
        startHibernateAtCpx11();
        // The purge runs in its own complex session before any setup.
        purgeUnitsByEqId(ctrId);
        endHibernate();


        startHibernateAtCpx11();
        // Itinerary and train service are created at complex level; their gkeys are written into
        // the details of both train visits.
        CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("CItinerary", null);
        Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();
        CarrierService carrierServices = CarrierService.findOrCreateCarrierService("CS01", "CarrierService", LocTypeEnum.TRAIN, carrierItinerary);
        Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
        endHibernate();
        // The rail manager bean is fetched once outside any session and used in the facility 111
        // and 112 sessions.
        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");

        startHibernateAtFcy111();
        // Outbound train at facility 111: details created, next facility 112, phase WORKING,
        // saved, then service, itinerary and two calls attached to its details.
        CarrierVisit obTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy111(), obRailvisitId);
        CarrierVisit outTrain = argoRailManager.createOrUpdateTrainVisitDetails(getFcy111(), obTrainVisit, ArgoUtils.timeNow());
        assertNotNull(outTrain);
        outTrain.setCvNextFacility(getFcy112());
        outTrain.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(outTrain);
        outTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        outTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        // Each call gets a port, two strings and an array of ports; the inbound train at facility
        // 112 gets the same two calls.
        outTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        outTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Long obTvGkey = outTrain.getCvGkey();
        endHibernate();

        //step 1.4: Create an inbound train visit at #2 Facility.
        startHibernateAtFcy112();
        CarrierVisit ibTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy112(), ibRailvisitId);
        CarrierVisit inTrain = argoRailManager.createOrUpdateTrainVisitDetails(getFcy112(), ibTrainVisit, ArgoUtils.timeNow());
        assertNotNull(inTrain);
        // The inbound train at facility 112 is INBOUND with the same service and itinerary as the
        // outbound train.
        inTrain.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        _hibernateApi.saveOrUpdate(inTrain);
        inTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        inTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        inTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        inTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Long ibTvGkey = inTrain.getCvGkey();
        endHibernate();

        //step 1.5: Create a OB vessel visit at Facility #2.
        startHibernateAtFcy112();
        getFcy112().getFcyRoutingPoint();
        // The outbound vessel and the POD "LAX" are created at facility 112; line operator and
        // equipment type "2000" are found or created there too.
        CarrierVisit vesselVisit = createTestVesselVisit(obVesselVisitId, lineId);
        Long obVvGkey = vesselVisit.getCvGkey();
        LineOperator.findOrCreateLineOperator(lineId);
        getFcy112().getFcyRoutingPoint();
        final RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        EquipType.findOrCreateEquipType("2000");
        endHibernate();

        //------------------------------------------------------------------------
        // Step 2: Create a unit at #1 Facility and declare its outbound routing.
        //------------------------------------------------------------------------
        //Step 2.1: Create an incoming road unit at #1 Facility and receive it.
        startHibernateAtFcy111();
        Unit unit = null;
        // The container is created with type "2000" and the test line so its unit can take the
        // routing update later.
        Equipment ctr = findOrCreateTestCtr(ctrId, "2000", lineId);
        CarrierVisit someTruck = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TRUCK007");
        try {
            unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
            assertNotNull(unit);
            LocPosition truckPos;
            truckPos = LocPosition.createTruckPosition(someTruck, "1", null);
            // The truck is put into ARRIVED by setting the phase directly, then the unit is
            // received at truck position "1".
            someTruck.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPos);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull(unit);
        // The category is set directly to EXPORT after the receive.
        unit.setUnitCategory(UnitCategoryEnum.EXPORT);

        // Step 2.2: Prepare unit for outbound.
        UnitFacilityVisit ufv = unit.getUnitActiveUfv();
        assertNotNull(ufv);
        try {
            // Rectify moves the received UFV to S40_YARD with no yard move, so the load onto the
            // train can start from the yard state.
            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            ufv.rectify(parms);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        // This gkey is the key set for both routing updates and for hydrating the UFV to load.
        ufvGkey[0] = ufv.getUfvGkey();
        endHibernate();

        //------------------------------------------------------------------------
        // Step 2.3: Route the unit to the vessel visit at #2 Facility as a transfer.
        //------------------------------------------------------------------------
        BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
        FieldChanges rtgChanges = new FieldChanges();
        // First update: intended and declared outbound carrier are the facility 112 vessel, with
        // POD "LAX" and dray TRANSFER.
        rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obVvGkey);
        rtgChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obVvGkey);
        rtgChanges.setFieldChange(UnitField.UFV_POD, pod.getPointGkey());
        rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
        CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufvGkey);
        rtgUpdateRequest.addCrudOperation(crudOpr);
        BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);

        //assert actual OB carrier visit and POD of the unit.
        startHibernateAtFcy111();
        ufv = reloadUfv(ufvGkey[0]);
        assertNotNull(ufv);
        // After the first update the actual outbound carrier is the vessel and POD1 is "LAX".
        assertEquals("", vesselVisit, ufv.getUfvActualObCv());
        unit = ufv.getUfvUnit();
        assertNotNull(unit);
        assertEquals("", pod, unit.getUnitRouting().getRtgPOD1());
        endHibernate();


        //------------------------------------------------------------------------
        //Step 2.4: Route the unit to the outbound train at #1 Facility.
        //------------------------------------------------------------------------
        BizRequest rtgUpdateRequest1;
        rtgUpdateRequest1 = new BizRequest(getTestUserContextAtFcy111());
        rtgChanges = new FieldChanges();
        // Second update changes only the intended outbound carrier, to the train at facility 111.
        rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obTvGkey);
        crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufvGkey);
        rtgUpdateRequest1.addCrudOperation(crudOpr);
        rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest1, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);
        //assert the train is the actual OB carrier visit and the vessel visit stays declared.
        startHibernateAtFcy111();
        ufv = reloadUfv(ufvGkey[0]);
        assertNotNull(ufv);
        // The actual outbound carrier becomes the train while the declared carrier stays the
        // vessel, which is what the transfer carries over later.
        assertEquals("", outTrain, ufv.getUfvActualObCv());
        unit = ufv.getUfvUnit();
        assertNotNull(unit);
        assertEquals("", vesselVisit, unit.getUnitRouting().getRtgDeclaredCv());
        endHibernate();
        //------------------------------------------------------------------------
        // Step 3:Load And Depart train from #1Facility
        //------------------------------------------------------------------------

        startHibernateAtFcy111();
        // Both trains are loaded by gkey in this session.
        CarrierVisit obTrain = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, obTvGkey);
        CarrierVisit ibTrain = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, ibTvGkey);

        //Step 3.1: Load unit on to outbound train.
        final UnitFacilityVisit ufvToDepart = UnitFacilityVisit.hydrate(ufvGkey[0]);
        assertNotNull(ufvToDepart);
        try {
            // Loading onto the train must leave the UFV S60_LOADED before the departure.
            getMngr().loadUnitToOutboundVisit(ufvToDepart, obTrain, null, null, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufvToDepart.getUfvTransitState());

        //Step 3.2: Depart the outbound train with the vessel visit as next facility visit.
        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        try {
            sleep(2);
            // The five-argument overload passes the vessel visit as the next-facility visit; the
            // train is not skipped to COMPLETE first.
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, obTrain, null, false, vesselVisit);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //------------------------------------------------------------------------
        // Step 4:Assert CarrierVisit and POD
        //------------------------------------------------------------------------

        //Step 4.1: at #2 Facility the unit has the declared OB carrier visit and POD.

        startHibernateAtFcy112();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The active unit is found by complex and container, and its newest UFV at facility 112 is
        // the one checked.
        unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        assertNotNull(ufv);
        // The facility 112 UFV's actual outbound carrier must be the declared vessel, not the
        // train.
        assertEquals("After unit transfer, ObActualCarrierVisit is not updated with the Declared ObCarrierVisit", vesselVisit, ufv.getUfvActualObCv());
        assertEquals("After unit transfer, POD is not updated with the Declared POD", pod, unit.getUnitRouting().getRtgPOD1());

        endHibernate();
    }

    /**
     * Create a storage empty unit at facility(1) and preadvise the same container at facility(2)
     * by the generic truck. Then deliver the unit at facility(1) by truck and check the deliver event
     * and the transit state of the preadvised unit at facility(2).
     */
    public void testStorageMtyDepartAtFcy1PreadviseAtFcy2() {
        // Setup the good variables
        String ctrId = "PAVU88877";
        String vvId = "PAV_VV";

        // make sure no existing units with same equipment ID
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // The equipment type id is taken from the facility 111 unit so the preadvise at facility
        // 112 uses the same type.
        String eqTypeId = null;
        Serializable unitFcy1Gkey = null;
        Serializable unitFcy2Gkey = null;


        // in fcy 1 create a stor mty unit
        startHibernateAtYard1111();
        try {
            // Make a UFV directly
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            // The first unit's gkey lets the test tell it apart from the preadvised unit and check
            // its deliver event later.
            Unit unit = ufv.getUfvUnit();
            unitFcy1Gkey = unit.getUnitGkey();
            // Freight kind MTY on the first unit matches the MTY storage preadvise made at
            // facility 112.
            unit.updateFreightKind(FreightKindEnum.MTY);

            // get its eqtype for later use
            eqTypeId = unit.getPrimaryEq().getEqEquipType().getEqtypId();
        } catch (BizViolation inBizViolation) {
            failOnException("Ufv creation failed!", inBizViolation);
        }

        // preadvise a storage empty unit at fcy 2
        startHibernateAtFcy112();
        try {
            // preadvise this unit
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            // The preadvise uses the generic truck visit as inbound carrier and the generic
            // carrier visit as outbound.
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            EquipType eqtyp = EquipType.findEquipType(eqTypeId);
            // Preadvise at facility 112: STORAGE category, MTY freight, user-local data source,
            // test line operator; the other arguments are null or false.
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(getFcy112(), ctrId, eqtyp, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), truckVisit, generic, DataSourceEnum.USER_LCL, null, null, getTestLineOp1(), null, null, false, null);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();

            // check that the unit is not same as created at fcy 1
            assertFalse(unit.equals(Unit.hydrate(unitFcy1Gkey)));
            // The preadvised unit must be a different unit from the facility 111 one and must
            // report isUnitPreadvised at facility 112.
            unitFcy2Gkey = unit.getUnitGkey();
            assertTrue("unit is road advised but isPreadvise doesn't return true", unit.isUnitPreadvised(getFcy112()));
        } catch (BizViolation e) {
            failOnException("", e);
        }

        // at fcy 1 gate out the unit and depart
        endHibernate();
        startHibernateAtFcy111();

        try {
            // Gate-out at facility 111 follows the dray-off order: truck INBOUND, arrived, unit
            // loaded, COMPLETE, DEPARTED.
            Unit unit = Unit.hydrate(unitFcy1Gkey);
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());

            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), "OXP997");
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            truckVisit.arriveToFacility(null);

            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            // The live UFV at facility 111 is loaded onto the truck through UnitManager.
            um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);

            // depart the truck visit
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
        } catch (BizViolation violation) {
            // do nothing
        }
        endHibernate();

        startHibernateAtFcy111();
        // The facility 111 unit must carry a UNIT_DELIVER event after the gate-out.
        Unit unit = Unit.hydrate(unitFcy1Gkey);
        // test
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_DELIVER, unit));
        endHibernate();


        startHibernateAtFcy112();

        Unit unit1 = Unit.hydrate(unitFcy2Gkey);
        // check unit not same as created at fcy 1
        assertNotNull(unit1);
        // The gate-out at facility 111 must not merge the two units.
        assertFalse(unit1.equals(Unit.hydrate(unitFcy1Gkey)));
        UnitFacilityVisit testUfv = unit1.getUfvForFacilityLiveOnly(getFcy112());
        // The expected state depends on the preadvised visit. If the category is STORAGE and both
        // actual outbound and inbound carrier ids are generic, S10_ADVISED is expected; if any one
        // of these differs, S20_INBOUND. With the STORAGE preadvise on generic truck and generic
        // carrier made above, the else branch applies unless one of those values was changed.
        if (!UnitCategoryEnum.STORAGE.equals(testUfv.getUfvUnit().getUnitCategory())
            || !CarrierVisit.isGenericId(testUfv.getUfvActualObCv().getCvId())
            || !CarrierVisit.isGenericId(testUfv.getUfvActualIbCv().getCvId())) {
            assertEquals(UfvTransitStateEnum.S20_INBOUND, unit1.getUfvForFacilityLiveOnly(getFcy112()).getUfvTransitState());
        } else {
            assertEquals(UfvTransitStateEnum.S10_ADVISED, unit1.getUfvForFacilityLiveOnly(getFcy112()).getUfvTransitState());
        }
        endHibernate();
    }

    /**
     * Checks that a THROUGH unit departed on a vessel to the next facility becomes IMPORT there.
     */
    public void testUnitCategoryUpdateInRelayFacilities() {
        // A THROUGH unit on a vessel departing facility 111 toward facility 112 must be IMPORT at
        // facility 112.
        String ctrId = "UCUI2482010";
        String vesselVisitId = "VV248";
        String lineId = "UCU";

        // ------------------------------------------------------------------------
        // Step 1: delete any existing units with same equipment id
        // ------------------------------------------------------------------------
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // Step 2: find or create a carrier service/carrier itinerary
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtCpx11();
        // Vessel itinerary and service are shared by the outbound visit at facility 111 and the
        // inbound visit at facility 112.
        CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("VesItin", null);
        Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();
        CarrierService carrierServices = CarrierService.findOrCreateCarrierService("VesCS", "VesCS", LocTypeEnum.VESSEL, carrierItinerary);
        Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // *Transition fcy1 vessel to WORKING
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy111();
        // Outbound vessel at facility 111 in WORKING; its next facility is set only after the
        // details and gkey are taken.
        CarrierVisit obVesselVisit = createTestVesselVisit(vesselVisitId, lineId);
        assertNotNull(obVesselVisit);
        obVesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(obVesselVisit);
        obVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        obVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        obVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        obVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Serializable obVesselVisitGkey = obVesselVisit.getCvGkey();
        obVesselVisit.setCvNextFacility(getFcy112());
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // *Create fcy2 vessel and set INBOUND
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy112();
        // The inbound visit at facility 112 uses the same vessel visit id and is set INBOUND with
        // the same service and itinerary.
        CarrierVisit ibVesselVisit = createTestVesselVisit(vesselVisitId, lineId);
        assertNotNull(ibVesselVisit);
        ibVesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        _hibernateApi.saveOrUpdate(ibVesselVisit);
        ibVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        ibVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        ibVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        ibVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Serializable ibVesselVisitGkey = ibVesselVisit.getCvGkey();
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // Create a stowplan unit as THROUGH on the OB vessel
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy111();
        Container ctr = null;
        UnitFacilityVisit ufv = null;
        Unit unit;
        LineOperator lineOp;

        // The outbound carrier visit is reloaded by gkey in the new facility 111 session.
        CarrierVisit obCv = CarrierVisit.loadByGkey((Long) obVesselVisitGkey);
        assertNotNull(obCv);
        lineOp = LineOperator.findOrCreateLineOperator(lineId);

        try {
            // Stowplan unit for a "2200" container on the outbound vessel, with the line operator
            // found or created above.
            ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            ufv = getMngr().findOrCreateStowplanUnit(ctr, obCv, lineOp, ContextHelper.getThreadFacility());
        } catch (BizViolation inBv) {
            failOnException("", inBv);
        }

        assertNotNull(ufv);
        unit = ufv.getUfvUnit();
        // THROUGH category, POL "HKG" and POD1 set to facility 112's routing point.
        unit.setUnitCategory(UnitCategoryEnum.THROUGH);
        RoutingPoint pol = RoutingPoint.findRoutingPoint("HKG");
        RoutingPoint pod = getFcy112().getFcyRoutingPoint();
        unit.getUnitRouting().setRtgPOL(pol);
        unit.getUnitRouting().setRtgPOD1(pod);
        // Visit state ACTIVE and actual outbound carrier are set directly on the UFV, with no load
        // step.
        ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
        ufv.setUfvActualObCv(obCv);
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // depart the OB Vessel
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy111();
        final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

        obCv = CarrierVisit.loadByGkey((Long) obVesselVisitGkey);
        CarrierVisit nextFcyCv = CarrierVisit.loadByGkey((Long) ibVesselVisitGkey);
        try {
            // The departure passes the facility 112 vessel as next-facility visit, with no skip to
            // COMPLETE.
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, obCv, null, false, nextFcyCv);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // confirm that the unit is found at fcy2 and its category is IMPORT
        // ---------------------------------------------------------------------------------------------------------------------

        startHibernateAtFcy112();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The container object from the earlier session is only used as the lookup key for the
        // active unit.
        unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);

        ufv = unit.getUnitActiveUfv();
        assertNotNull(ufv);

        // The category is read from the unit, so the change to IMPORT is on the unit shared by
        // both facilities' visits.
        assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        endHibernate();
    }

	/**
	 * 	Unit discharged into the yard with an outbound train visit, then moved by an inter facility transfer.
	 *	Checks the departed and active unit facility visits, their positions and facilities, and the IFT-OUT and IFT-IN events
	 */
	public void testInterfacilityTransferWithOutboundTrainVisit()
	{
		// Same container id as testInterfacilityTransfer; the purge below clears units left by
		// either test.
		final String ctrId = "IFTU1234051";

		// The array doubles as the CRUD key set for the transfer request.
		final Long ufvGkey[] = new Long[1];
		Serializable unitGkey = null;

		// Purge and start @ 1111
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				// Remove old units from DB
				purgeUnitsByEqId(ctrId);
			}
		});
		startHibernateAtYard1111();

		String vvId = "TTFV01";
		String tvId = "TVFV01";


		CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");
		// A train visit at facility 113 becomes the UFV's outbound carrier before the transfer.
		CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(getFcy113(), tvId);
		ArgoRailManager argoRailManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
		final CarrierVisit trainVisit = argoRailManager.createOrUpdateTrainVisitDetails(getFcy113(), cv, ArgoUtils.timeNow());
		try
		{

			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);
			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B123G.1", null, EquipBasicLengthEnum.BASIC20, false);

			assertNotNull(ufv);

			ufvGkey[0] = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
			ibCv.arriveToFacility(null);
			assertNotNull(unit);
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
			// Category IMPORT, and the outbound carrier is set on the UFV by the train visit's
			// gkey.
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			ufv.setUfvObCv(trainVisit.getCvGkey());
		}
		catch (BizViolation inBizViolation)
		{
			failOnException("Unit Discharge Failed!", inBizViolation);
		}

		// Create facility relay
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy113(), LocTypeEnum.TRAIN, 1l, 24l);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		// A TRAIN relay from facility 111 to 113, marked IFT-only; its gkey is the TO_FACILITY
		// value.
		Long facRelGkey = facRel.getFcyrelayGkey();
		endHibernate();


		// Transfer the unit to Fcy113 - do it via a request

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);


		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fcs, ufvGkey);
		request.addCrudOperation(crud);
		// The transfer runs as "invPerformIft" under the yard 1111 context after the setup session
		// has ended.
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrueResponseSuccess(response);


		// at cpx - reload unit and check it's in yard at fcy_113
		startHibernateAtCpx11();
		Unit unit = Unit.hydrate(unitGkey);

		UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// As in testInterfacilityTransfer, the old UFV must be S70_DEPARTED and the active one
		// S40_YARD at facility 113.
		UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(departedUfv.getUfvTransitState()));

		assertNotNull(activeUfv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(activeUfv.getUfvTransitState())); // in yard
		assertTrue(getFcy113().equals(activeUfv.getUfvFacility()));

		Facility thisFacility = activeUfv.getUfvFacility();
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);

		LocPosition departedUfvPosition = departedUfv.getUfvLastKnownPosition();
		assertNotNull(departedUfvPosition);
		assertNotNull(departedUfvPosition.getPosSlot());
		// Only the slot of the departed UFV's last position is compared with the reference truck
		// position "OUT".
		assertEquals(truckPos.getPosSlot(), departedUfvPosition.getPosSlot());

		LocPosition activeUfvPosition = activeUfv.getUfvLastKnownPosition();
		assertNotNull(activeUfvPosition);
		// The destination position is in yard 1131 with the same slot as the source position;
		// slot-on-carriage is not checked here.
		assertEquals(getYrd1131(), activeUfvPosition.resolveYard());
		assertEquals("B123G.1", activeUfvPosition.getPosSlot());


		// Check that the IFT out and IFT in events were recorded, and no rail out event
		ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_OUT, unit));
		// The latest UNIT_IFT_OUT event must carry the departed facility's id.
		Event event1 = em().getMostRecentEventByType(
				EventType.resolveIEventType(EventEnum.UNIT_IFT_OUT), unit);
		assertNotNull(event1);
		String departedFacility = event1.getEventFacilityId();
		assertEquals(departedUfv.getUfvFacility().getFcyId(), departedFacility);

		// The latest UNIT_IFT_IN event must carry the destination facility's id.
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_IN, unit));
		Event event2 = em().getMostRecentEventByType(
				EventType.resolveIEventType(EventEnum.UNIT_IFT_IN), unit);
		assertNotNull(event2);
		String activeFacility = event2.getEventFacilityId();
		assertEquals(activeUfv.getUfvFacility().getFcyId(), activeFacility);

		// Even with a train as outbound carrier, the transfer must not record UNIT_OUT_RAIL.
		assertFalse(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_RAIL, unit));

		endHibernate();
	}

	/**
	 * A unit advised at facility 111 for a vessel at facility 113 is received, rectified to the
	 * yard, marked TRANSFER and gated out by truck. It must end with one UFV at facility 111 and
	 * one at facility 113, while facilities 112 and 113 temporarily share facility 111's routing
	 * point.
	 */
	public void testAdvisedUnitCreatedAtOutboundCvFacilityAfterGateOut()
	{
		final String crtId = "KIRU1120909";

		final String eqTypeId = "2000";
		String lineId = "KE8";
		String obVesselId = "NIKI1";

		// Gkeys of the container and of the advised unit's facility visit
		final Serializable[] ctrGkey = new Serializable[1];
		// Arrays let setup steps in separate sessions hand keys to one another.
		final Serializable[] ufv1Gkey = new Serializable[1];
		Serializable cvGkey = null;
		Serializable unitGkey = null;
		// The original routing points of all three facilities are held so the finally block can
		// restore them.
		RoutingPoint routingFcy1 = null;
		RoutingPoint routingFcy2 = null;
		RoutingPoint routingFcy3 = null;

		// All steps that can throw BizViolation run directly inside this try, so a single catch
		// fails the test and the finally still restores routing points.
		try
		{
			// 1. Setup
			// Get the routing point of the three facilities
			startHibernateAtCpx11();
			purgeUnitsByEqId(crtId);
			endHibernate();
			
			startHibernateAtFcy111();
			Facility fcy1 = ContextHelper.getThreadFacility();
			routingFcy1 = fcy1.getFcyRoutingPoint();
			endHibernate();

			startHibernateAtFcy112();
			// set the routing point to that of fcy 111
			Facility fcy2 = ContextHelper.getThreadFacility();
			routingFcy2 = fcy2.getFcyRoutingPoint();
			// Facility 112 now points at facility 111's routing point.
			fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy1.getPointGkey());
			endHibernate();

			startHibernateAtFcy113();
			Facility fcy3 = ContextHelper.getThreadFacility();
			routingFcy3 = fcy3.getFcyRoutingPoint();
			// Facility 113 is also given facility 111's routing point, so all three share it until
			// the finally block.
			fcy3.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy1.getPointGkey());
			endHibernate();

			// 2. Create an outbound CV at Fcy3.
			startHibernateAtFcy113();
			// The outbound vessel is created at facility 113.
			CarrierVisit cv = createTestVesselVisit(obVesselId, lineId);
			assertNotNull("CarrierVisit not found", cv);
			cvGkey = cv.getCvGkey();
			endHibernate();

			// 3. At Fcy1, create an advised unit on the generic truck visit
			startHibernateAtFcy111();
			LineOperator.findOrCreateLineOperator(lineId);
			EquipType.findOrCreateEquipType(eqTypeId);
			Container ctr = findOrCreateTestCtr(crtId, eqTypeId, lineId);
			assertNotNull("Container not found", ctr);
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			// The unit is found on the generic truck visit, given POL "OAK" and category EXPORT,
			// then advised to facility 111 with the facility 113 vessel as outbound carrier.
			Unit preUnit = findOrCreateIncomingRoadUnit(someTruck, ctr);
			assertNotNull("Unit not found", preUnit);
			unitGkey = preUnit.getPrimaryKey();
			
			RoutingPoint pol = RoutingPoint.findRoutingPoint("OAK");
			preUnit.getUnitRouting().setRtgPOL(pol);
			
			preUnit.updateCategory(UnitCategoryEnum.EXPORT);
			UnitFacilityVisit ufv = preUnit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someTruck, null, null), cv);
			assertNotNull("Unit Facility Visit not found", ufv);
			// The advised UFV's gkey and the container gkey are kept for the yard 1111 receive.
			ufv1Gkey[0] = ufv.getUfvGkey();
			Equipment eq = preUnit.getPrimaryEq();
			assertNotNull(eq);
			ctrGkey[0] = eq.getEqGkey();
			endHibernate();

			// 4. The unit arrives at Fcy1 by truck and is moved to the yard
			startHibernateAtYard1111();
			ctr = (Container)HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
			assertNotNull("Container not found", ctr);
			
			// Truck "KEP1" is arrived; the unit found on it must be the one that owns the advised
			// UFV.
			CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "KEP1");
			assertNotNull("CarrierVisit not found", truckVisit);

			arriveCarrierToFacility(truckVisit, null);
			UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
			assertNotNull("UnitFacilityVisit not found", ufv1);
			Unit unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
			assertNotNull(unit);
			assertEquals("Should be same Unit", unit, ufv1.getUfvUnit());
			LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit,"1", null);
			// Receive at truck position "1", then move to a yard slot.
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);

			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.1", null, EquipBasicLengthEnum.BASIC20, false);
			unit.move(yardPos);
			endHibernate();

			// 5. At Fcy1, the user uses rectify to change the ufvTransitState of the advised unit to yard and attach it to the outbound CV.
			startHibernateAtFcy111();

			ufv1 = reloadUfv(ufv1Gkey[0]);
			assertNotNull(ufv1);
			unit = ufv1.getUfvUnit();
			// The vessel is declared on the routing before the rectify sets transit state
			// S40_YARD, outbound carrier and visit state ACTIVE.
			unit.getUnitRouting().setRtgDeclaredCv(cv);
			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			parms.setObCv(cv);
			parms.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
			ufv1.rectify(parms);
			endHibernate();
			
			// 6. The user at Fcy1 sets the dray status of the unit to transfer.
 			BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
			FieldChanges rtgChanges = new FieldChanges();
			// Dray status TRANSFER is applied through "invUpdateRouting" with the advised UFV's
			// gkey as key.
			rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
			CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufv1Gkey);
			rtgUpdateRequest.addCrudOperation(crudOpr);
			BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
			assertTrueResponseSuccess(rtgResponse);
			
			// 7. Reload the advised unit at Fcy1
			startHibernateAtFcy111();
			// The UFV is reloaded after the CRUD request to pick up the TRANSFER dray status.
			ufv = reloadUfv(ufv1Gkey[0]);
			assertNotNull(ufv);
			Facility facility1 = ufv.getUfvFacility();
			unit = ufv.getUfvUnit();

			// 8. Check the facility of the UFV.
			assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);

			// 9. Truck comes in to be loaded. Unit is moved onto the truck.
			truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "KEP2");
			// Truck "KEP2" goes INBOUND and is arrived; the unit is moved onto it, then COMPLETE
			// and DEPARTED.
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			arriveCarrierToFacility(truckVisit, null);
			LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
			unit.move(truckPos);
		
			// 10. Manually set the truck visit to done
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			
			// 11. Set the truck visit to departed.
			CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
			
			endHibernate();
			
			
			// 12. Start at cpx and load the unit.
			startHibernateAtCpx11();
			// The unit is loaded by the primary key stored at advise time.
			Unit unitStatus = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);

			// 13. Check that the unit has two UFVs.
			Set ufvSet = unitStatus.getUnitUfvSet();
			assertNotNull(ufvSet);
			// Exactly two UFVs must exist after the gate-out.
			assertEquals("Ufv size is not 2", 2, ufvSet.size());


			boolean fcy111 = false;
			boolean fcy113 = false;

			// 14. Check that there is a UFV at fcy111 and one at fcy113.
			Iterator iterator = ufvSet.iterator();
			// The loop only sets flags; both must be true, so one UFV must be at facility 111 and
			// the other at facility 113.
			while (iterator.hasNext())
			{
				UnitFacilityVisit ufvForFacility = (UnitFacilityVisit)iterator.next();
				if (getFcy111().equals(ufvForFacility.getUfvFacility()))
				{
					fcy111 = true;
				}
				else if (getFcy113().equals(ufvForFacility.getUfvFacility()))
				{
					fcy113 = true;
				}
			}
			assertTrue("UnitFacilityVisit not found at fcy111", fcy111);
			assertTrue("UnitFacilityVisit not found at fcy113", fcy113);

			endHibernate();
		}
		catch (BizViolation bv)
		{
			failOnException("", bv);
		}
		finally
		{
			//reset routing points
			startHibernateAtCpx11();
			// Each facility's routing point is written back from the values read during setup.
			Facility fcy1 = getFcy111();
			fcy1.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy1.getPointGkey());
			Facility fcy2 = getFcy112();
			fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy2.getPointGkey());
			Facility fcy3 = getFcy113();
			fcy3.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy3.getPointGkey());
			endHibernate();
		}
	}

	/**
	 * Tests an inter-facility transfer leg by train: a unit in the yard of
	 * facility 1 is loaded onto a shuttle train which then departs, and the
	 * unit's outbound carrier visit at facility 2 must stay non-generic.
	 */

	public void testInterFacilityTransferOutBoundCvUpdate() {

		// IDs of testing entities must be unique to each test case.
		final String ctrId = getUniqueId("GANU", 7);
		// getUniqueId gives fresh ids on each run, so the purges below only matter for leftovers
		// of the same ids.
		final String vesselVisitId = getUniqueId("GANVT", 3);
		final String trkId = getUniqueId("GANTK", 3);
		getUniqueId("BKG", 3);
        String intTrainVisitID = getUniqueId("TR", 3);
		// The line id is fixed; it is the line operator of the preadvised unit.
		final String inLineId = "GAN";
		UnitFacilityVisit ufvForYrd1111 = null;
		CarrierVisit extTruckVisit = null;

		// Make a context to do cleanup in, since all storage structures are
		// empty and need to be recreated under working context.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// We can also use ctrId as our common thread...

				purgeUnitsByEqId(ctrId);
				purgeCarrierVisit(vesselVisitId);
				purgeCarrierVisit(trkId);
			}
		});


		// TRAIN relays are created in both directions, 111 to 112 and 112 to 111.
		startHibernateAtYard1111(); // Facility 1 operator

		// Set up a facility-relay for train

		FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(),
				LocTypeEnum.TRAIN, 1L, 24L);

		LineOperator inLop = LineOperator.findOrCreateLineOperator(inLineId);
		EquipType.findOrCreateEquipType("2200");

		// Facility2's context
		endHibernate();
		startHibernateAtYard1121(); // Facility 2 operator

		FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(),
				LocTypeEnum.TRAIN, 1L, 24L);

		endHibernate();
		// Create carrier visit.
		startHibernateAtYard1121(); // Facility 2 operator

		// Find or create CarrierItinerary by Id
		CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("VESITNRY", null);
		// Vessel itinerary "VESITNRY" and service "VESSRV" are also found or created by
		// testInterFacilityTransferTransitStateUpdate.
		final Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();

		CarrierService carrierServices =
				CarrierService.findOrCreateCarrierService("VESSRV", "VESSRV", LocTypeEnum.VESSEL, carrierItinerary);
		final Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
		endHibernate();
		startHibernateAtYard1121();
		// Vessel visit at yard 1121 in INBOUND with three calls; it is the outbound carrier the
		// preadvised unit is created with.
		CarrierVisit outBoundVVisit = createTestVesselVisit(
				vesselVisitId, inLineId);
		assertNotNull(outBoundVVisit);
		outBoundVVisit.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		_hibernateApi.saveOrUpdate(outBoundVVisit);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LAX", "2", "N", new String[]{"LAX"});

		outBoundVVisit.getCvGkey();

        // Create Carrier Visits

        endHibernate();
        startHibernateAtYard1111();
        // Create the shuttle train itinerary and service
        CarrierItinerary trCarrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("shutTrServ", null);
        // The shuttle train itinerary is found or created and then hydrated again from its gkey
        // before the service is built on it.
        final Serializable trCarrierItineraryGkey = trCarrierItinerary.getItinGkey();
        carrierItinerary = CarrierItinerary.hydrate(trCarrierItineraryGkey);

        CarrierService trCarrierService =
                CarrierService.findOrCreateCarrierService("ShutTr", "ShutTr", LocTypeEnum.TRAIN, carrierItinerary);
        final Serializable trCarrierServiceGkey = trCarrierService.getSrvcGkey();
        endHibernate();
        startHibernateAtYard1111(); // Facility 1 operator
        // Shuttle train at facility 111 with the unique train id, details from the five-argument
        // overload, next facility 112, phase WORKING.
        CarrierVisit shuttleTrVisit = CarrierVisit.findOrCreateTrainVisit(
                getFcy111(), intTrainVisitID);

        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        CarrierVisit shutTrain = argoRailManager.createOrUpdateTrainVisitDetails(getFcy111(),
                null,
                shuttleTrVisit,
                ArgoUtils.timeNow(),
                "OUT");
        assertNotNull(shutTrain);

        shutTrain.setCvNextFacility(getFcy112());
        shutTrain.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(shutTrain);
        shutTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, trCarrierServiceGkey);
        shutTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, trCarrierItineraryGkey);
        shutTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
        shutTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
        // The gkey is final so it can be reloaded in the later facility 111 session.
        final Serializable shuttleTrGkey = shutTrain.getCvGkey();

        endHibernate();
        startHibernateAtYard1121();
        // A train visit with the same id at facility 112 in CREATED, sharing service and
        // itinerary; it is passed as the next-facility visit on departure.
        CarrierVisit futureTrVisit = CarrierVisit.findOrCreateTrainVisit(
                getFcy112(), intTrainVisitID);
        ArgoRailManager newArgoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        CarrierVisit futTrain = newArgoRailManager.createOrUpdateTrainVisitDetails(getFcy112(),
                futureTrVisit, ArgoUtils.timeNow());
        assertNotNull(futTrain);
        futTrain.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
        _hibernateApi.saveOrUpdate(futTrain);
        futTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, trCarrierServiceGkey);
        futTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, trCarrierItineraryGkey);
        futTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
        futTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
        final Serializable futTrainGkey = futTrain.getCvGkey();

        endHibernate();
        startHibernateAtYard1111();

		// Preadvise Unit
		try {
			Equipment ctr = findOrCreateTestCtr(ctrId, "2200", inLineId);
			CarrierVisit genTruck = CarrierVisit
					.getGenericTruckVisit(getCpx11());
			CarrierVisit genVessel = CarrierVisit
					.getGenericVesselVisit(getCpx11());


			// The external truck at facility 111 is the inbound carrier of the new unit.
			extTruckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
			UnitManager um = (UnitManager) Roastery
					.getBean("unitManager");
			// createContainerizedUnit builds the facility 111 UFV on the external truck with the
			// vessel as outbound carrier.
			ufvForYrd1111 = um.createContainerizedUnit(
					null, getFcy111(),
					extTruckVisit, outBoundVVisit,
					ctr, "1", null, null);
			Unit preAdvisedUnit = ufvForYrd1111.getUfvUnit();
			// Advising to facility 112 with generic carriers adds a second UFV to the same unit.
			// The count below must stay one unit.
			preAdvisedUnit.adviseToFacility(getFcy112(),
					LocPosition.createLocPosition(genTruck, null, null),
					genVessel);
			preAdvisedUnit.setUnitLineOperator(inLop);
			preAdvisedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
		} catch (Exception e) {
			failOnException("Unable to Create preadvise Unit in Facility 1", e);
		}

		endHibernate();
		startHibernateAtYard1111();// Facility 1
		// One unit uses the container across the complex: advising adds a facility visit, not a
		// unit.
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());
		endHibernate();

		// Gate - In Facility 1
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = reloadUfvById(ctrId);
					TestCase.assertNotNull(ufv);

					Unit advisedUnit = ufv.getUfvUnit();
					// The UFV's own inbound carrier is arrived, and the unit is received at its
					// last known position before the yard move.
					arriveCarrierToFacility(ufv.getInboundCarrierVisit(), null);
					advisedUnit.receiveIntoFacility(getFcy111(),
							ufv.getUfvLastKnownPosition());
					LocPosition yardPos = LocPosition.createYardPosition(
							getYrd1111(), "B222G.2", null,
							EquipBasicLengthEnum.BASIC20, false
					);
					advisedUnit.move(yardPos);

					// Changes are flushed inside the callback before it returns.
					flushHibernate();

				} catch (BizViolation inBizViolation) {

					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111(); // Facility 1
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		UnitFacilityVisit yardUfv = reloadUfvById(ctrId);
		// At facility 111 the received unit is S40_YARD.
		assertTrue(yardUfv.isTransitState(UfvTransitStateEnum.S40_YARD));
		endHibernate();
		startHibernateAtYard1121(); // Facility2
		UnitFacilityVisit advisedUfv = reloadUfvById(ctrId);
		assertTrue(advisedUfv.isTransitState(UfvTransitStateEnum.S10_ADVISED));
		// At facility 112 the advised UFV's intended and actual outbound carriers are not generic,
		// although the advise passed the generic vessel visit.
		assertFalse(advisedUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(advisedUfv.getUfvActualObCv().isGenericCv());

        // get the Train out bound train visit and transit the visit to DEPART state
        // get the Train inbound train visit and transit to INBOUND state
		endHibernate();
		startHibernateAtFcy111();
		// Loading and departure happen in one facility 111 session using UFV and trains reloaded
		// here.
		final UnitFacilityVisit inYardUfv = reloadUfvById(ctrId); // Facility 1
        final CarrierVisit inShutTrain = reloadCv(shuttleTrGkey);
        final CarrierVisit inFutureTrain = reloadCv(futTrainGkey);

        //Marshal unit
		try {
			// The unit is marshalled onto the shuttle train, which must leave it S60_LOADED.
			getMngr().loadUnitToOutboundVisit(inYardUfv, inShutTrain, null, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UfvTransitStateEnum.S60_LOADED, inYardUfv.getUfvTransitState());

		// Transition the shuttle train and its units to DEPARTED
		try {
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The departure passes the facility 112 train visit as next-facility visit.
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,
                                     inShutTrain, null, false, inFutureTrain);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		// Transit state is checked on the same in-session object right after the departure.
		assertEquals(UfvTransitStateEnum.S70_DEPARTED, inYardUfv.getUfvTransitState());
		// Verify that facility1's ufv is still visible
		endHibernate();
		startHibernateAtCpx11();
		// After departure there is still only one unit for the container.
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		// Confirm that Facility 2's ufv is in inbound state

		endHibernate();
		startHibernateAtYard1121(); // Facility2
		UnitFacilityVisit inboundUfv = reloadUfvById(ctrId);
		// Facility 112's UFV becomes S20_INBOUND and its outbound carriers stay non-generic.
		assertTrue(inboundUfv.isTransitState(UfvTransitStateEnum.S20_INBOUND));
		assertFalse(inboundUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(inboundUfv.getUfvActualObCv().isGenericCv());

		endHibernate();
	}


	/**
	 *       Tests an inter-facility transfer leg by truck.
	 *       The drayStatus of the unit in the yard of facility 1 is set to "TRANSFER"; the unit is
	 *       loaded onto a truck visit which then departs. The UFV transit state must then be
	 *       "DEPARTED" in the source facility and "INBOUND" at the destination facility.
	 *
	 */

	public void testInterFacilityTransferTransitStateUpdate() {

		// IDs of testing entities must be unique to each test case.
		final String ctrId = getUniqueId("PANU", 7);
		// Same setup as the train test, but with TRUCK relays, dray status TRANSFER set at
		// gate-in, and the inbound truck reused for departure.
		final String vesselVisitId = getUniqueId("PANVT", 3);
		final String trkId = getUniqueId("PANTK", 3);
		getUniqueId("BK", 3);
		// The line operator "PAN" is assigned to the preadvised unit below.
		final String inLineId = "PAN";
		UnitFacilityVisit ufvForYrd1111 = null;
		CarrierVisit extTruckVisit = null;

		// Make a context to do cleanup in, since all storage structures are
		// empty and need to be recreated under working context.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// We can also use ctrId as our common thread...
				purgeUnitsByEqId(ctrId);
				purgeCarrierVisit(vesselVisitId);
				purgeCarrierVisit(trkId);
			}
		});


		// TRUCK relays are created in both directions between facilities 111 and 112.
		startHibernateAtYard1111(); // Facility 1 operator

		// Set up a facility-relay for truck

		FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(),
				LocTypeEnum.TRUCK, 1L, 24L);

		LineOperator inLop = LineOperator.findOrCreateLineOperator(inLineId);
		EquipType.findOrCreateEquipType("2200");

		// Facility2's context
		endHibernate();
		startHibernateAtYard1121(); // Facility 2 operator

		FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(),
				LocTypeEnum.TRUCK, 1L, 24L);


		// Create carrier visit.
		endHibernate();
		startHibernateAtYard1121(); // Facility 2 operator

		// Find or create CarrierItinerary by Id
		CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("VESITNRY", null);
		final Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();

		CarrierService carrierServices =
				CarrierService.findOrCreateCarrierService("VESSRV", "VESSRV", LocTypeEnum.VESSEL, carrierItinerary);
		final Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
		endHibernate();
		startHibernateAtYard1121();
		// Same vessel setup as the train test: INBOUND at yard 1121 with three calls.
		CarrierVisit outBoundVVisit = createTestVesselVisit(
				vesselVisitId, inLineId);
		assertNotNull(outBoundVVisit);
		outBoundVVisit.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		_hibernateApi.saveOrUpdate(outBoundVVisit);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LAX", "2", "N", new String[]{"LAX"});

		outBoundVVisit.getCvGkey();
		endHibernate();
		startHibernateAtYard1111();

		// Preadvise Unit
		try {
			Equipment ctr = findOrCreateTestCtr(ctrId, "2200", inLineId);
			CarrierVisit genTruck = CarrierVisit
					.getGenericTruckVisit(getCpx11());
			CarrierVisit genVessel = CarrierVisit
					.getGenericVesselVisit(getCpx11());

			// The external truck becomes the inbound carrier; the departure later fetches a truck
			// visit with the same facility and id.
			extTruckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
			UnitManager um = (UnitManager) Roastery
					.getBean("unitManager");
			ufvForYrd1111 = um.createContainerizedUnit(
					null, getFcy111(),
					extTruckVisit, outBoundVVisit,
					ctr, "1", null, null);
			Unit preAdvisedUnit = ufvForYrd1111.getUfvUnit();
			// Advised to facility 112 on generic carriers, so one unit has visits at both
			// facilities.
			preAdvisedUnit.adviseToFacility(getFcy112(),
					LocPosition.createLocPosition(genTruck, null, null),
					genVessel);
			preAdvisedUnit.setUnitLineOperator(inLop);
			preAdvisedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
		} catch (Exception e) {
			failOnException("Unable to Create preadvise Unit in Facility 1", e);
		}

		endHibernate();
		startHibernateAtYard1111();// Facility 1
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());
		endHibernate();

		// Gate - In Facility 1
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = reloadUfvById(ctrId);
					TestCase.assertNotNull(ufv);

					Unit advisedUnit = ufv.getUfvUnit();
					arriveCarrierToFacility(ufv.getInboundCarrierVisit(), null);
					advisedUnit.receiveIntoFacility(getFcy111(),
							ufv.getUfvLastKnownPosition());
					LocPosition yardPos = LocPosition.createYardPosition(
							getYrd1111(), "B222G.2", null,
							EquipBasicLengthEnum.BASIC20, false
					);
					advisedUnit.move(yardPos);
					// Dray status TRANSFER is set on the unit right after the yard move and before
					// the flush.
					advisedUnit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);

					flushHibernate();

				} catch (BizViolation inBizViolation) {

					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111(); // Facility 1
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		UnitFacilityVisit yardUfv = reloadUfvById(ctrId);
		assertTrue(yardUfv.isTransitState(UfvTransitStateEnum.S40_YARD));
		endHibernate();
		startHibernateAtYard1121(); // Facility2
		UnitFacilityVisit advisedUfv = reloadUfvById(ctrId);
		// Before departure, facility 112's UFV is S10_ADVISED with non-generic outbound carriers.
		assertTrue(advisedUfv.isTransitState(UfvTransitStateEnum.S10_ADVISED));
		assertFalse(advisedUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(advisedUfv.getUfvActualObCv().isGenericCv());

        // get the Truck visit
        // gate the Truck in and transit the visit to Working State
		endHibernate();
		startHibernateAtFcy111();

        // Looked up with the same facility and truck id as the inbound truck created at setup.
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
        Serializable tvGkey = truckVisit.getCvGkey();
        endHibernate();
        startHibernateAtFcy111();
        CarrierVisit tckVisit = reloadCv(tvGkey);
        // The truck is skipped to WORKING in its own session before the load.
        tckVisit.skipToPhase(CarrierVisitPhaseEnum.WORKING);
        endHibernate();
        startHibernateAtFcy111();
        UnitFacilityVisit inYardUfv = reloadUfvById(ctrId);
        tckVisit = reloadCv(tvGkey); // Facility 1
        //Marshal unit
		try {
			// The unit is loaded onto the truck in a new session, reloaded by container id.
			getMngr().loadUnitToOutboundVisit(inYardUfv, tckVisit, null, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

        // depart the truck visit
        endHibernate();
        startHibernateAtFcy111();
        try {
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // This departure passes null as next-facility visit and does not skip the truck to
            // COMPLETE first.
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,
                                     reloadCv(tvGkey), null, false, null);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
        endHibernate();
        startHibernateAtFcy111();
		inYardUfv = reloadUfvById(ctrId);
        // The facility 111 UFV is S70_DEPARTED after reload in a fresh session.
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, inYardUfv.getUfvTransitState());
		// Verify that facility1's ufv is still visible
		endHibernate();
		startHibernateAtCpx11();
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		// Confirm that Facility 2's ufv is in inbound state

		endHibernate();
		startHibernateAtFcy112(); // Facility2
		UnitFacilityVisit inboundUfv = reloadUfvById(ctrId);
		// Facility 112's UFV must be S20_INBOUND with non-generic outbound carriers.
		assertTrue(inboundUfv.isTransitState(UfvTransitStateEnum.S20_INBOUND));
		assertFalse(inboundUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(inboundUfv.getUfvActualObCv().isGenericCv());

		endHibernate();
	}

	/**
	 * Creates a vessel visit at the thread facility through the vessel visit finder, using the
	 * vessel name for id, name and class and the carrier visit id as service, then adds three
	 * itinerary calls.
	 */
	private CarrierVisit createBargeVisit(String inCvId, String inVesName, String inLineId, String inIbVyg, String inObVyg) {
		Facility facility = ContextHelper.getThreadFacility();
		// The current facility's routing point id becomes the middle call of the itinerary.
		String currentPort =  facility.getFcyRoutingPoint().getPointId();
		String vesSrvc = inCvId;
		String vesId = inVesName;
		String vesName = inVesName;
		String vesClass = inVesName;
		// The lloyds id is the vessel name plus "_L" and is cut to its first six characters.
		// Example: "HAL" gives "HAL_L" (five characters, kept), while "HALCYON" gives "HALCYON_L",
		// which is cut to "HALCYO".
		String lloydsId = inVesName + "_L";
		if(lloydsId.length()>6) {
			lloydsId = lloydsId.substring(0, 6);
		}
		// The call sign is the carrier visit id plus "_R", for example "BRG1_R".
		String callSign = inCvId+"_R";
		// The trailing null is passed as the last argument of the finder's createTestVesselVisit.
		CarrierVisit cv = getVvFinder().createTestVesselVisit(facility, vesClass, vesSrvc, inLineId, inCvId,
				vesId, vesName, lloydsId, callSign, inIbVyg,
				inObVyg, null);

		// Three calls in order: "HJH", the current port, then "ADL". "ADL" is the POD1 that
		// testReceiveForBargeOut sets on the unit.
		cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
		cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
		cv.getCvCvd().getCvdItinerary().addCarrierCall("ADL", "1", "A", new String[]{"NYC", "BOS"});


		return cv;
	}

	/**
	 * Runs a YARD interfacility transfer and checks that every move event recorded for the old and
	 * new visits carries freight kind and category.
	 */
	public void testInterFacilityMoveEvents() {
		final String inContainerId = "ARGOU82206";
		final Long[] ufvGkey = new Long[1];
		// Assigned in the setup session and read after it ends, when the request is built.
		Long facRelGkey;
		Serializable unitGkey = null;
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						purgeUnitsByEqId(inContainerId);
					}
				}
		);

		// Turned on before the discharge; unlike testInterfacilityTransfer, this test does not
		// call nullifyStorageCueCpx.
		setStorageCueCpx();
		startHibernateAtYard1111();

		String vesselVisitId = "IFTVV01";
		CarrierVisit ibCv = createTestVesselVisit(vesselVisitId, "MAT");

		UnitFacilityVisit ufv = null;
		Unit unit = null;
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		try {
			// A 40-foot equipment type "4200" is used, so the yard position is created with
			// BASIC40.
			EquipType.findOrCreateEquipType("4200");
			Container ctr = findOrCreateTestContainer(inContainerId, "4200");
			ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "1234", null);
			LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B123G.1", null,
					EquipBasicLengthEnum.BASIC40, false);
			assertNotNull(ufv);
			ufvGkey[0] = ufv.getUfvGkey();
			unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
			ibCv.arriveToFacility(null);
			assertNotNull(unit);
			unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
		} catch(BizViolation inBizViolation) {
			failOnException("Unit Discharge Failed!", inBizViolation);
		}
		// Same IFT-only YARD relay from facility 111 to 113 as testInterfacilityTransfer.
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy113(), LocTypeEnum.YARD, 1L, 24L);
		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		facRelGkey = facRel.getFcyrelayGkey();
		// EXPORT category and LCL freight are set before the session ends, so the transfer's move
		// events have both to record.
		unit.setUnitCategory(UnitCategoryEnum.EXPORT);
		unit.setUnitFreightKind(FreightKindEnum.LCL);
		endHibernate();


		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		// The UFV gkey array is the key set of the transfer request.
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fcs, ufvGkey);
		request.addCrudOperation(crud);


		sleep(2);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrueResponseSuccess(response);

		startHibernateAtCpx11();
		unit = Unit.hydrate(unitGkey);

		UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// As in the other transfer tests: old UFV S70_DEPARTED, new UFV S40_YARD at facility 113.
		UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(departedUfv.getUfvTransitState()));
		assertNotNull(activeUfv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(activeUfv.getUfvTransitState()));
		assertTrue(getFcy113().equals(activeUfv.getUfvFacility()));


		Facility thisFacility = activeUfv.getUfvFacility();
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);
		LocPosition departedUfvPosition = departedUfv.getUfvLastKnownPosition();
		assertNotNull(departedUfvPosition);
		assertNotNull(departedUfvPosition.getPosSlot());
		// Only the slot of the departed position is compared with the reference "OUT" truck
		// position.
		assertEquals(truckPos.getPosSlot(), departedUfvPosition.getPosSlot());


		LocPosition activeUfvPosition = activeUfv.getUfvLastKnownPosition();
		assertNotNull(activeUfvPosition);
		assertEquals(getYrd1131(), activeUfvPosition.resolveYard());
		assertEquals("B123G.1", activeUfvPosition.getPosSlot());

		// The first history is read for the UFV object from the setup session and the second for
		// the active UFV; both lists must be non-null.
		List<MoveEvent> moveEvents1 = MoveEvent.getMoveHistory(ufv);
		List<MoveEvent> moveEvents2 = MoveEvent.getMoveHistory(activeUfv);
		assertNotNull("Move Event History is null for UFV1", moveEvents1);
		assertNotNull("Move Event History is null for UFV2", moveEvents2);
		final Serializable[] moveEventGkey = new Serializable[1];
		// Each event in either history must have non-null freight kind and category. An empty list
		// passes its loop with no event checked.
		for(MoveEvent moveEvent : moveEvents1) {
			moveEventGkey[0] = moveEvent.getEvntGkey();
			assertNotNull("Move event is null", moveEvent);
			assertNotNull("Freight Kind is null", moveEvent.getMveFreightKind());
			assertNotNull("Freight Kind is null", moveEvent.getMveCategory());
		}

		for(MoveEvent moveEvent : moveEvents2) {
			assertNotNull("Move event is null", moveEvent);
			assertNotNull("Freight Kind is null", moveEvent.getMveFreightKind());
			assertNotNull("Freight Kind is null", moveEvent.getMveCategory());
		}

		endHibernate();
	}



	/**
	 * Loads a THROUGH restow unit onto the vessel it arrived on, then drives the vessel through
	 * DEPARTED, COMPLETE, WORKING and DEPARTED again, checking after each change that the UFV's
	 * time in is still set.
	 */
	public void testVerifyUfvTimeInWhenPhaseChangeFromDepartedToComplete() {
		final String ctrId = "TTFV1234002";
		final String vvId = "TTFV02";
		// Lambdas, like anonymous classes, can only use captured locals that are effectively
		// final, so values cross steps through one-element arrays.
		final Unit[] unit = new Unit[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final CarrierVisit[] ibCv = new CarrierVisit[1];
		final Long[] cvGkey = new Long[1];
		final Long[] ufvGkey = new Long[1];
		MessageCollector msgs;
		// Each step's result is checked with throwIfError before the next step starts.
		sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> purgeCarrierVisit(vvId)).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator.findOrCreateLineOperator("MAT");
			// The vessel visit is created after its id was purged, and its gkey is saved for the
			// later steps.
			ibCv[0] = createTestVesselVisit(vvId, "MAT");
			cvGkey[0] = ibCv[0].getCvGkey();
			try {
				Container ctr = findOrCreateTestContainer(ctrId, "2200");
				// The unit arrives on the vessel at stow "123456", is made THROUGH, received and
				// moved to the yard.
				ufv[0] = findOrCreateUfvIncomingByVessel(ctr, ibCv[0], "123456", null);
				assertNotNull(ufv[0]);
				ufvGkey[0] = ufv[0].getUfvGkey();
				LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.1", null,
						EquipBasicLengthEnum.BASIC20, false);
				unit[0] = ufv[0].getUfvUnit();
				unit[0].updateCategory(UnitCategoryEnum.THROUGH);
				ibCv[0].arriveToFacility(null);
				unit[0].receiveIntoFacility(ContextHelper.getThreadFacility(), ufv[0].getUfvArrivePosition());
				unit[0].move(yardPos);
			} catch(BizViolation inBizViolation) {
				failOnException("Unit Discharge failed!", inBizViolation);
			}
			try {
				Routing routing = unit[0].getUnitRouting();
				if(routing == null) {
					routing = new Routing();
				}
				// The inbound vessel is also set as declared and outbound carrier, and the restow
				// type is RESTOW, so the unit goes back onto the vessel it came from.
				routing.setRtgDeclaredCv(ibCv[0]);
				unit[0].updateUnitRouting(routing);
				ufv[0].updateObCv(ibCv[0]);
				ufv[0].updateUfvRestowType(RestowTypeEnum.RESTOW);
			} catch(Exception ex) {
				// A failure in the routing update fails the test with its own message, apart from
				// discharge failures.
				failOnException("Unit Routing Update Failed!", ex);
			}
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			UnitManager um = (UnitManager)Roastery.getBean("unitManager");
			// UFV and vessel are hydrated by gkey in this new session.
			UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
			CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
			try {
				// A BizViolation here fails the test, since the later assertions need the loaded unit.
				um.loadUnitToOutboundVisit(unitFacilityVisit, carrierVisit, null, "123456", null, false);
			} catch(BizViolation inBizViolation) {
				failOnException("Unit Load failed!", inBizViolation);
			}
		}).throwIfError();
		// The first time-in check, after the load and before any phase change.
		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Working",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						try{
							CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
							CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
							TestCase.assertNotNull(carrierVisit);
							// First departure: skip to COMPLETE, then transition the vessel and
							// onboard units to DEPARTED.
							carrierVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
							cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,carrierVisit,null,false);

						}catch (BizViolation bv){
							throw BizFailure.wrap(bv);
						}

					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Departed",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						try{
							CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
							CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
							TestCase.assertNotNull(carrierVisit);
							// Transitions the departed vessel to COMPLETE through the carrier
							// manager, without a skip.
							cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.COMPLETE,carrierVisit,null,false);

						}catch (BizViolation bv){
							throw BizFailure.wrap(bv);
						}

					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Complete",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
						// The phase is set straight back to WORKING, bypassing the carrier
						// manager.
						carrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Working",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);
		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						try{
							CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
							CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
							TestCase.assertNotNull(carrierVisit);
							// Second departure, in the same order as the first; time in is checked
							// once more afterwards.
							carrierVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
							cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,carrierVisit,null,false);

						}catch (BizViolation bv){
							throw BizFailure.wrap(bv);
						}

					}
				});
		assertTrueResponseSuccess(msgs);

		msgs = sessionForYard1111()
				.invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
						TestCase.assertNotNull("Ufv Time In is null after vessel phase change to Departed",unitFacilityVisit.getUfvTimeIn());
					}
				});
		assertTrueResponseSuccess(msgs);
	}

    private static final String IFT_YARD_SLOT = "B123G.1";


    /**
     * Tests that an advised chassis unit is created at the outbound facility after gate out when the
     * CREATE_UFV_FOR_DRAYED_EQUIPMENT setting is set to "CHASSIS".
     */
    public void testAdvisedChassisUnitCreatedAtOutboundCvFacilityAfterGateOutWithSetting() {

        // Setting CREATE_UFV_FOR_DRAYED_EQUIPMENT to "CHASSIS" must make a truck gate-out of a
        // TRANSFER unit leave live units for both the container and its chassis at facility 112.
        final String ctrId = "LGKU0264512";
        final String chsId = "LGKZ0264512";
        final String eqTypeId = "2000";
        final String eqChsTypeId = "4200";
        final String lineId = "LGK";
        final String obVesselId = "ASKGV";


        // Arrays let each callback pass values to the next one.
        final Serializable[] ctrGkey = new Serializable[1];
        final Serializable[] ufv1Gkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] unitGkey = new Serializable[1];
        final RoutingPoint[] routingFcy1 = new RoutingPoint[1];
        final RoutingPoint[] routingFcy2 = new RoutingPoint[1];

        // Everything after the purge runs in this try so the finally block always clears the
        // drayage setting.
        try {
            // Purge any units that we may need to create for the test.
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Both the container and the chassis ids are purged in one complex
                    // transaction.
                    purgeUnitsByEqId(ctrId);
                    purgeUnitsByEqId(chsId);
                }
            });

            // Get the routing point at CPX 1.1.1
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Facility fcy1 = ContextHelper.getThreadFacility();
                    // Facility 111's routing point is read inside a facility 111 session.
                    routingFcy1[0] = fcy1.getFcyRoutingPoint();
                }
            });

            // Get the routing point at CPX 1.1.2
            sessionForFacility112().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Facility 112's routing point becomes POD1 of the unit's routing, which
                    // points the unit at facility 112.
                    Facility fcy2 = ContextHelper.getThreadFacility();
                    routingFcy2[0] = fcy2.getFcyRoutingPoint();
                    fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy2[0].getPointGkey());
                }
            });

            // Set the global Drayage setting so that we would create an advised chassis unit at the outbound facility after drayage.
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The setting is written at complex level before any unit exists.
                    setSetting(InventoryConfig.CREATE_UFV_FOR_DRAYED_EQUIPMENT, "CHASSIS");
                }
            });

            // Create a Vessel visit and advance it to Inbound.
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    final CarrierVisit cv = createTestVesselVisit(obVesselId, lineId);
                    assertNotNull("CarrierVisit not found", cv);
                    cvGkey[0] = cv.getCvGkey();
                    // The vessel at facility 111 is skipped to INBOUND so it can be arrived when
                    // the unit is received.
                    cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                }
            });

            // Create the line operator and equipment types
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    final CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                    // The line operator and both equipment types are found or created before any
                    // container or chassis is made.
                    LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                    EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);
                    EquipType eqChsType = EquipType.findOrCreateEquipType(eqChsTypeId);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                        // The container is made with type "2200" and arrives on the vessel at stow
                        // "123456".
                        Container ctr = findOrCreateTestContainer(ctrId, "2200");

                        UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123456", null);
                        assertNotNull(ufv);
                        ufv1Gkey[0] = ufv.getUfvGkey();
                        Unit unit = ufv.getUfvUnit();
                        assertNotNull(unit);

                        // Category IMPORT, then vessel arrival, receive at the UFV's arrival
                        // position and a move to a yard slot.
                        unit.updateCategory(UnitCategoryEnum.IMPORT);

                        // Arrive the vessel and receive the unit
                        cv.arriveToFacility(null);
                        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());

                        // Move it to slot
                        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.1", null, EquipBasicLengthEnum.BASIC20, false);
                        unit.move(yardPos);

                        // Attach carriage unit
                        Chassis chs1 = findOrCreateTestChs(chsId);
                        // The chassis is attached after the yard move, so the unit leaves the yard
                        // already mounted.
                        unit.attachCarriage(chs1);

                        // Update unit routing to cause advised chassis units.

                        Routing routing = unit.getUnitRouting();
                        if (routing == null) {
                            routing = new Routing();
                        }
                        Facility fcy1 = ContextHelper.getThreadFacility();
                        // With POD1 set to facility 112's routing point, the dray-out leads to
                        // facility 112.
                        routing.setRtgPOD1(routingFcy2[0]);
                        unit.updateUnitRouting(routing);

                    } catch (BizViolation bv) {
                        // Wrapped so the violation can leave the callback, which declares no
                        // checked exceptions.
                        throw BizFailure.wrap(bv);
                    }
                }
            });


            // Mark the drayage status as TRANSFER on the unit so that it can be used for test.
            BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
            FieldChanges rtgChanges = new FieldChanges();
            // Dray status TRANSFER is applied through "invUpdateRouting" on the UFV, outside any
            // callback.
            rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
            CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufv1Gkey);
            rtgUpdateRequest.addCrudOperation(crudOpr);

            BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
            assertTrueResponseSuccess(rtgResponse);

            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                        assertNotNull(ufv);

                        Facility facility1 = ufv.getUfvFacility();
                        Unit unit = ufv.getUfvUnit();

                        assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);

                        // Gate-out by truck "LGKTV28": INBOUND, arrived, unit moved onto truck
                        // position "1", COMPLETE, DEPARTED.
                        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "LGKTV28");
                        truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                        arriveCarrierToFacility(truckVisit, null);

                        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
                        unit.move(truckPos);
                        truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);

                        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                        cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                    } catch (BizViolation bv) {
                        throw BizFailure.wrap(bv);
                    }
                }
            });

            // Test that Active units for Container and Chassis are created at the outbound facility 2.
            sessionForFacility112().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    final Container ctr = Container.findContainer(ctrId);
                    assertNotNull(ctr);
                    UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                    // At facility 112 the container's active unit must be live, meaning active or
                    // advised per the assertion message.
                    Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                    assertNotNull(unit);
                    assertTrue("Primary unit is not Active or advised ", unit.isLiveUnit());

                    final Chassis chs = Chassis.findChassis(chsId);
                    assertNotNull(chs);
                    // The chassis must also have a live unit of its own at facility 112, which is
                    // what the setting adds.
                    final Unit chsUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), chs);
                    assertNotNull(chsUnit);
                    assertTrue("Carriage unit is not Active or advised ", chsUnit.isLiveUnit());
                }
            });

        } finally {
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Clearing the setting in the finally block keeps it from carrying over into
                    // testAdvisedChassisUnitNotCreatedAtOutboundCvFacilityAfterGateOutWithOutSetting,
                    // which sets nothing.
                    clearSetting(InventoryConfig.CREATE_UFV_FOR_DRAYED_EQUIPMENT);
                }
            });
        }
    }

    /**
     * Tests that no advised chassis unit is created after gate out when the
     * CREATE_UFV_FOR_DRAYED_EQUIPMENT setting is not set.
     */
    public void testAdvisedChassisUnitNotCreatedAtOutboundCvFacilityAfterGateOutWithOutSetting() {

        // Same flow as the test with the setting, with different ids and yard slot, and no setting
        // written; it relies on CREATE_UFV_FOR_DRAYED_EQUIPMENT not being set when it starts.
        final String ctrId = "LGKU1264512";
        final String chsId = "LGKZ1264512";
        final String eqTypeId = "2000";
        final String eqChsTypeId = "4200";
        final String lineId = "LGK";
        // The vessel id differs from the other chassis test, but the truck id "LGKTV28" is the
        // same and is not purged.
        final String obVesselId = "ASKVG";


        final Serializable[] ctrGkey = new Serializable[1];
        final Serializable[] ufv1Gkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] unitGkey = new Serializable[1];
        final RoutingPoint[] routingFcy1 = new RoutingPoint[1];
        final RoutingPoint[] routingFcy2 = new RoutingPoint[1];

        // Purge any units that we may need to create for the test.
        sessionForCpx11().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Container and chassis ids are purged in one complex transaction before setup.
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        // Get the routing point at CPX 1.1.1
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Facility fcy1 = ContextHelper.getThreadFacility();
                routingFcy1[0] = fcy1.getFcyRoutingPoint();
            }
        });

        // Get the routing point at CPX 1.1.2
        sessionForFacility112().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Facility fcy2 = ContextHelper.getThreadFacility();
                routingFcy2[0] = fcy2.getFcyRoutingPoint();
                fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy2[0].getPointGkey());
            }
        });

        // Create a Vessel visit at 1.1.1 and advance it to Inbound.
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The vessel at facility 111 is created and skipped to INBOUND for the arrival
                // below.
                final CarrierVisit cv = createTestVesselVisit(obVesselId, lineId);
                assertNotNull("CarrierVisit not found", cv);
                cvGkey[0] = cv.getCvGkey();
                cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });

        // Create the line operator and equipment types
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);
                EquipType eqChsType = EquipType.findOrCreateEquipType(eqChsTypeId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                    // Arrival, receive and yard move as in the test with the setting, using slot
                    // "B256G.2".
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");

                    UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123456", null);
                    assertNotNull(ufv);
                    ufv1Gkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    assertNotNull(unit);

                    unit.updateCategory(UnitCategoryEnum.IMPORT);

                    // Arrive the vessel and receive the unit
                    cv.arriveToFacility(null);
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());

                    // Move it to slot
                    LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.2", null, EquipBasicLengthEnum.BASIC20, false);
                    unit.move(yardPos);

                    // Attach carriage unit
                    Chassis chs1 = findOrCreateTestChs(chsId);
                    // The chassis is attached in the yard so the gate-out carries it.
                    unit.attachCarriage(chs1);

                    // Update unit routing to cause advised chassis units.

                    Routing routing = unit.getUnitRouting();
                    if (routing == null) {
                        routing = new Routing();
                    }
                    Facility fcy1 = ContextHelper.getThreadFacility();
                    // POD1 points the unit at facility 112.
                    routing.setRtgPOD1(routingFcy2[0]);
                    unit.updateUnitRouting(routing);

                } catch (BizViolation bv) {
                    throw BizFailure.wrap(bv);
                }
            }
        });


        // Mark the drayage status as TRANSFER on the unit so that it can be used for test.
        BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
        FieldChanges rtgChanges = new FieldChanges();
        // The same TRANSFER dray status is applied through "invUpdateRouting".
        rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
        CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufv1Gkey);
        rtgUpdateRequest.addCrudOperation(crudOpr);

        BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                    assertNotNull(ufv);

                    Facility facility1 = ufv.getUfvFacility();
                    Unit unit = ufv.getUfvUnit();

                    assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);

                    // Same gate-out truck id and steps as the test with the setting.
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "LGKTV28");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                    arriveCarrierToFacility(truckVisit, null);

                    LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
                    unit.move(truckPos);
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                } catch (BizViolation bv) {
                    throw BizFailure.wrap(bv);
                }
            }
        });

        // Test that the container unit is still active and that no advised units exist for the chassis,
        // as the setting was off when gate out was performed.
        sessionForCpx11().invoke(new CarinaPersistenceCallback() {
            // The final check runs at complex level rather than at facility 112.
            @Override
            protected void doInTransaction() {
                final Container ctr = Container.findContainer(ctrId);
                assertNotNull(ctr);
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                // The container must still have a live unit.
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                assertNotNull(unit);
                assertTrue("Primary unit is not Active or advised ", unit.isLiveUnit());

                final Chassis chs = Chassis.findChassis(chsId);
                assertNotNull(chs);
                // Without the setting, no advised units may exist for the chassis anywhere in the
                // complex.
                final Collection<Unit> advisedUnitsUsingEq = uf.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), chs);
                assertTrue(advisedUnitsUsingEq.isEmpty());
            }
        });
    }

    /**
     * Fetches the event manager bean on each call; testInterfacilityTransferWithOutboundTrainVisit
     * uses it to read the most recent IFT events.
     */
    private EventManager em() {
        return (EventManager) Roastery.getBean("eventManager");
    }

}
