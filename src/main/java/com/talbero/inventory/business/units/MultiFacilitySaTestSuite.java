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

/**
 * Exercises one container across two facilities: each step runs at yard 1121 and is then checked
 * at both 1121 and 1111, because the unit keeps a separate facility visit at each.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase
{
	public MultiFacilitySaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(MultiFacilitySaTestSuite.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// Framework logging is turned down to WARN for each test and set to ERROR after it.
		LogUtils.setFrameworkLogLevel(Level.WARN);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}


	/**
	 * Receives a chassis-mounted container by truck at yard 1121, loads it onto a barge there,
	 * departs the barge and checks the unit's state at yards 1121 and 1111 after each step.
	 */
	public void testReceiveForBargeOut() {

		final String ctr1 = "MFTU8887776";
		final String chs1 = "MFTX8887776";
		final String trkId1 = "MOKE1";


		final String vesselId = "MAUI01";
		final String bargeId = "HAL";
		final String barge1CvId = "BRG1";
		final String barge2CvId = "BRG2";
		final String lineId = "MAT";
		final String linePopeye = "POPEYE";

		// Setup
		sessionForYard1111().invoke
				(new CarinaPersistenceCallback() {
					// Removes units and visits left by earlier runs so the find-or-create calls
					// below start from a known state.
					protected void doInTransaction() {
						purgeUnitsByEqId(ctr1);
						purgeUnitsByEqId(chs1);

						purgeCarrierVisit(vesselId);
						purgeCarrierVisit(barge1CvId);
						purgeCarrierVisit(barge2CvId);
					}
				});

		startHibernateAtYard1121();
		LineOperator.findOrCreateLineOperator(linePopeye);

		// Create the barge and route it on to the hub facility
		CarrierVisit barge = createBargeVisit(barge1CvId, bargeId, lineId, "101", "101");
		Facility hubFacility = getFcy111();
		// Routing the barge to the hub facility is what later makes the unit inbound at yard 1111
		// on the barge's next visit.
		barge.setCvNextFacility(hubFacility);
		// Only the gkey is kept, since the barge entity belongs to the session that ends below;
		// later sessions reload it by key.
		final Serializable bargeVvGkey = (Serializable) barge.getCvGkey();

		// Create inbound truck into the current yard
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();

		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId1);

		Chassis chassis = findOrCreateTestChs(chs1);
		Container ctr = findOrCreateTestCtr(ctr1, "4200");

		try {
			UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, ctr);
			Unit u = ufv.getUfvUnit();
			u.attachCarriage(chassis);
		} catch (BizViolation bv) {
			// The remaining steps depend on the mounted unit existing, so the test stops here.
			failOnException("", bv);
			return;
		}



		endHibernate();

		// Create the vessel and a second barge visit at yard 1111

		startHibernateAtYard1111();
		// Vessel visit
		final Serializable vvGkey = (Serializable) createTestVesselVisit(vesselId, lineId).getCvGkey();
		// And now, go for another of the same
		createBargeVisit(barge2CvId, bargeId, lineId, "101", "102").getCvGkey();
		endHibernate();

		MessageCollector msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							protected void doInTransaction() {
								UnitFacilityVisit ufv = reloadUfvById(ctr1);
								assertNotNull(ufv);
								Unit u = ufv.getUfvUnit();

								CarrierVisit vesselVisit = reloadCv(vvGkey);
								Routing r = u.getUnitRouting();
								// A unit received by road may have no routing yet, so an empty one
								// is built.
								if (r == null) {
									r = new Routing();
								}
								Facility facility = ContextHelper.getThreadFacility();
								r.setRtgPOL(facility.getFcyRoutingPoint());

								RoutingPoint pod = RoutingPoint.findRoutingPoint("ADL");
								r.setRtgPOD1(pod);
								r.setRtgPOD2(getRoutingPoint4());

								r.setRtgDeclaredCv(vesselVisit);
								u.updateUnitRouting(r);

								// Sets the intended outbound carrier to the vessel; the check
								// below expects its carrier mode to be VESSEL.
								ufv.updateObCv(vesselVisit);

							}
						});

		assertNotNull(msgs);
		// The collector's text is used as the failure message so any business error is shown.
		assertFalse(msgs.toString(), msgs.hasError());

		startHibernateAtYard1121();
		UnitFacilityVisit ufv = reloadUfvById(ctr1);
		assertNotNull(ufv);
		Unit u = ufv.getUfvUnit();
		CarrierVisit vesselVisit = reloadCv(vvGkey);
		assertEquals("wrong value for declared carrier", vesselVisit, u.getUnitRouting().getRtgDeclaredCv());
		assertEquals("wrong value for intended mode", LocTypeEnum.VESSEL, ufv.getUfvIntendedObCv().getCvCarrierMode());
		endHibernate();

		// This unit was attached to a chassis ...
		// When we receive it, the system will deliver the
		// chassis to the same yard location that the unit is assigned to.
		msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							protected void doInTransaction() {
								try {
									Yard yard = ContextHelper.getThreadYard();
									Facility facility = yard.getYrdFacility();
									UnitFacilityVisit ufv = reloadUfvById(ctr1);
									assertNotNull(ufv);
									Unit u = ufv.getUfvUnit();

									CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId1);
									// Put them in the arrived state.
									arriveCarrierToFacility(truckVisit, null);
									LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);

									u.receiveIntoFacility(facility, truckPos);
									LocPosition yardPos = LocPosition.createYardPosition(yard, "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);
									u.move(yardPos);
								} catch (BizViolation bv) {
									// Wrapping lets the violation end the transaction and surface
									// in the returned messages.
									throw BizFailure.wrap(bv);
								}
							}
						});

		assertNotNull(msgs);
		assertFalse(msgs.toString(), msgs.hasError());

		startHibernateAtYard1121();
		Complex complex = (Complex) ContextHelper.getThreadComplex();

		UnitFacilityVisit ufv3 = reloadUfvById(ctr1);
		assertNotNull(ufv3);
		// After receipt at 1121 the unit is in the yard, but its intended carrier is the complex's
		// generic vessel visit, not the declared vessel.
		assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S40_YARD, ufv3.getUfvTransitState());
		Unit u3 = ufv3.getUfvUnit();
		assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), u3.getUnitCarriageUe().getUeEquipment());
		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u3.getUnitRouting().getRtgDeclaredCv());
		assertEquals("Wrong intended carrier", CarrierVisit.getGenericVesselVisit(complex), ufv3.getUfvIntendedObCv());
		endHibernate();


		// Check the advised unit at yard 1111.
		startHibernateAtYard1111();
		UnitFacilityVisit ufv4 = reloadUfvById(ctr1);
		assertNotNull(ufv4);
		// At the other facility the same unit stays advised, with the declared vessel as its
		// intended carrier.
		assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S10_ADVISED, ufv4.getUfvTransitState());
		Unit u4 = ufv4.getUfvUnit();
		assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), u4.getUnitCarriageUe().getUeEquipment());
		assertEquals("Wrong declared carrier at 2nd facility", reloadCv(vvGkey), u4.getUnitRouting().getRtgDeclaredCv());
		assertEquals("Wrong intended carrier at 2nd facility", reloadCv(vvGkey), ufv4.getUfvIntendedObCv());
		endHibernate();

		// Load onto the barge.
		msgs =
				sessionForYard1121().invoke
						(new CarinaPersistenceCallback() {
							protected void doInTransaction() {
								try {
									UnitFacilityVisit ufv = reloadUfvById(ctr1);
									assertNotNull(ufv);
									Unit u = ufv.getUfvUnit();

									CarrierVisit bargeVisit = reloadCv(bargeVvGkey);
									// The barge visit is arrived before the unit is stowed on it.
									arriveCarrierToFacility(bargeVisit, null);
									LocPosition bargeStow = LocPosition.createVesselPosition(bargeVisit, "030402", null);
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
		assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S60_LOADED, ufv5.getUfvTransitState());
		Unit u5 = ufv5.getUfvUnit();
		// Loading onto the barge strips the chassis, which must remain in the yard as its own
		// unit.
		assertNull("Chassis should have been left behind", u5.getUnitCarriageUe());
		findOrCreateTestChs(chs1);
		UnitFacilityVisit chassisUfv = reloadUfvById(chs1);
		assertNotNull("Chassis be in its own Unit", chassisUfv);
		assertEquals(UfvTransitStateEnum.S40_YARD, chassisUfv.getUfvTransitState());

		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u5.getUnitRouting().getRtgDeclaredCv());
		CarrierVisit bargeVisit = reloadCv(bargeVvGkey);
		assertEquals("Wrong actual carrier", bargeVisit, ufv5.getUfvActualObCv());
		endHibernate();

		// Check the loaded unit at yard 1111.
		startHibernateAtYard1111();
		UnitFacilityVisit ufv6 = reloadUfvById(ctr1);
		assertNotNull(ufv6);
		// Loading at 1121 does not advance the unit's visit at 1111; it is still advised.
		assertEquals("Wrong transit state for loaded unit", UfvTransitStateEnum.S10_ADVISED, ufv6.getUfvTransitState());
		Unit u6 = ufv6.getUfvUnit();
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
									// The barge is forced to COMPLETE first; the transition to
									// DEPARTED then also moves the units on board.
									bargeVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
									cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, bargeVisit, null, false);
								} catch (BizViolation bv) {
									throw BizFailure.wrap(bv);
								}
							}
						});

		assertTrueResponseSuccess(msgs);

		startHibernateAtYard1121();
		UnitFacilityVisit ufv7 = reloadUfvById(ctr1);
		assertNotNull(ufv7);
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
		// Departure from 1121 turns the advised visit at 1111 into an inbound one.
		assertEquals("Wrong transit state for inbound unit", UfvTransitStateEnum.S20_INBOUND, ufv8.getUfvTransitState());
		Unit u8 = ufv8.getUfvUnit();
		assertEquals("Wrong declared carrier", reloadCv(vvGkey), u8.getUnitRouting().getRtgDeclaredCv());
		CarrierVisit bargeVisit2 = reloadCv(bargeVvGkey);
		assertNotNull(bargeVisit2);
		// The expected inbound carrier is the barge's next visit, which exists because the barge
		// was routed on to the hub facility.
		CarrierVisit ibCv = bargeVisit2.findOrCreateNextVisit();
		assertEquals("Wrong actual carrier", ibCv, ufv8.getUfvActualIbCv());
		endHibernate();
	}

}
