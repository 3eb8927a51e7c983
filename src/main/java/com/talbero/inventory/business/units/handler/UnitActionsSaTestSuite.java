/*
 * Tests when UnitFacilityVisit.moveOrCorrectPosition registers a move for a change of position.
 * Carrier visits and positions are EasyMock stubs. BentoUtils and ContextHelper statics are mocked
 * through PowerMock, so the shift-on-board check answers false on its first call and true after
 * that. TestUfv pins the current position and swaps registerMove for a flag. The outcome of each
 * step therefore depends on how many times the static check has already been called, so the steps
 * must stay in their order.
 */
package com.talbero.inventory.business.units.handler;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.bento.BentoUtils;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.powermock.api.easymock.PowerMock;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit3.PowerMockSuite;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * PrepareForTest names the classes whose static methods are mocked below. PowerMock can only
 * intercept those statics in classes it has loaded itself.
 */
@RunWith(PowerMockRunner.class)
@PrepareForTest({BentoUtils.class, ContextHelper.class})
@PowerMockIgnore({"javax.management.*", "com.yourkit.*", "org.apache.log4j.*"})
public class UnitActionsSaTestSuite extends TestCase {

	// Set by TestUfv.registerMove and never cleared by it. A true value stays until the test
	// resets it by hand.
	private boolean _registerMoveHit;

	// Wraps the class in a PowerMockSuite so a JUnit 3 runner loads it through PowerMock, which
	// the static mocking needs.
	public static TestSuite suite() throws Exception {
		// Add class so its tests are included in suite.
		TestSuite suite = new PowerMockSuite(UnitActionsSaTestSuite.class.getSimpleName(), UnitActionsSaTestSuite.class);
		return suite;
	}

	/**
	 * Checks when a position change of a unit on a carrier registers a move.
	 */
	public void testRegisterShiftOnCarrierEvent() throws BizViolation {

		// Facility / vessel visits
		Facility fakeFclt = new Facility();
		// andStubReturn allows any number of calls. Each visit reports being at the same Facility
		// object, so any facility check sees one facility.
		CarrierVisit mockVesselVisit1 = createMock(CarrierVisit.class);
		expect(mockVesselVisit1.isAtFacility()).andStubReturn(true);
		expect(mockVesselVisit1.getCvFacility()).andStubReturn(fakeFclt);
		CarrierVisit mockVesselVisit2 = createMock(CarrierVisit.class);
		expect(mockVesselVisit2.isAtFacility()).andStubReturn(true);
		expect(mockVesselVisit2.getCvFacility()).andStubReturn(fakeFclt);
		CarrierVisit mockTrainVisit = createMock(CarrierVisit.class);
		expect(mockTrainVisit.isAtFacility()).andStubReturn(true);
		expect(mockTrainVisit.getCvFacility()).andStubReturn(fakeFclt);

		// At same vessel
		LocPosition mockPosVessel0 = createMock(LocPosition.class);
		expect(mockPosVessel0.isCarrierPosition()).andStubReturn(true);
		expect(mockPosVessel0.isYardPosition()).andStubReturn(false);
		expect(mockPosVessel0.getPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
		expect(mockPosVessel0.resolveOutboundCarrierVisit()).andStubReturn(mockVesselVisit1);

		// At same vessel
		LocPosition mockPosVessel1 = createMock(LocPosition.class);
		expect(mockPosVessel1.isCarrierPosition()).andStubReturn(true);
		expect(mockPosVessel1.isYardPosition()).andStubReturn(false);
		expect(mockPosVessel1.getPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
		expect(mockPosVessel1.resolveOutboundCarrierVisit()).andStubReturn(mockVesselVisit1);

		// At another vessel
		LocPosition mockPosVessel2 = createMock(LocPosition.class);
		expect(mockPosVessel2.isCarrierPosition()).andStubReturn(true);
		expect(mockPosVessel2.isYardPosition()).andStubReturn(false);
		expect(mockPosVessel2.getPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
		expect(mockPosVessel2.resolveOutboundCarrierVisit()).andStubReturn(mockVesselVisit2);

		// At train
		LocPosition mockPosTrain = createMock(LocPosition.class);
		expect(mockPosTrain.isCarrierPosition()).andStubReturn(true);
		expect(mockPosTrain.isYardPosition()).andStubReturn(false);
		expect(mockPosTrain.getPosLocType()).andStubReturn(LocTypeEnum.TRAIN);
		expect(mockPosTrain.resolveOutboundCarrierVisit()).andStubReturn(mockTrainVisit);

		// At blocks
		LocPosition mockPosYard1 = createMock(LocPosition.class);
		// createMock builds strict-default mocks, where an unstubbed call fails. The yard
		// positions therefore also stub the QC-platform and landside checks, and return a null
		// outbound visit.
		expect(mockPosYard1.isCarrierPosition()).andStubReturn(false);
		expect(mockPosYard1.isQcPlatformPosition()).andStubReturn(false);
		expect(mockPosYard1.isYardPosition()).andStubReturn(true);
		expect(mockPosYard1.getPosLocType()).andStubReturn(LocTypeEnum.YARD);
		expect(mockPosYard1.resolveOutboundCarrierVisit()).andStubReturn(null);
		expect(mockPosYard1.isLandsideTransferPoint()).andStubReturn(false);

		// Another block position
		LocPosition mockPosYard2 = createMock(LocPosition.class);
		expect(mockPosYard2.isCarrierPosition()).andStubReturn(false);
		expect(mockPosYard2.isQcPlatformPosition()).andStubReturn(false);
		expect(mockPosYard2.isYardPosition()).andStubReturn(true);
		expect(mockPosYard2.getPosLocType()).andStubReturn(LocTypeEnum.YARD);
		expect(mockPosYard2.resolveOutboundCarrierVisit()).andStubReturn(null);
		expect(mockPosYard2.isLandsideTransferPoint()).andStubReturn(false);

		// Until replay, calls on these mocks only record expectations and do not return the
		// stubbed values.
		replay(mockPosVessel0, mockPosVessel1, mockPosVessel2, mockPosTrain, mockPosYard1, mockPosYard2, mockVesselVisit1, mockVesselVisit2, mockTrainVisit);

		new UserContext(1L, "testUsder");

		// First check reports the shift-on-board mechanism as not N4, later checks as N4
		PowerMock.mockStatic(BentoUtils.class);
		// The first call returns false. Every later call matches the anyTimes expectation and
		// returns true.
		expect(BentoUtils.bentoProcessingMechanismShiftOnBoardSetToN4()).andReturn(false).times(1);
		expect(BentoUtils.bentoProcessingMechanismShiftOnBoardSetToN4()).andReturn(true).anyTimes();


		PowerMock.mockStatic(ContextHelper.class);
		expect(ContextHelper.getThreadDataSource()).andStubReturn(DataSourceEnum.XPS);

		// Static mocks need PowerMock.replay; the EasyMock replay above does not cover them.
		PowerMock.replay(BentoUtils.class, ContextHelper.class);

		// Class under test
		UnitFacilityVisit fakeUfv = new TestUfv(mockPosVessel0);
		// Shift on same vessel, mechanism not N4 => no move registered
		fakeUfv.moveOrCorrectPosition(mockPosVessel1, new MoveInfoBean(1L), false);
		// Only this first call gets the false answer from the shift-on-board check.
		assertFalse(_registerMoveHit);
		// Shift on same vessel, N4 mechanism ON => move registered
		fakeUfv.moveOrCorrectPosition(mockPosVessel1, new MoveInfoBean(1L), false);
		// The positions are the same as in the previous call. correctPosition does nothing, so
		// fakeUfv is still at mockPosVessel0. The only thing that changed is the static check,
		// which now returns true.
		assertTrue(_registerMoveHit);
		// Reset so that the later asserts only see moves registered after this point.
		_registerMoveHit = false;
		// Change to another vessel
		fakeUfv.moveOrCorrectPosition(mockPosVessel2, new MoveInfoBean(1L), false);
		// The target position resolves to a different visit, so this is not a shift on the same
		// carrier.
		assertFalse(_registerMoveHit);
		// Likewise for train
		fakeUfv.moveOrCorrectPosition(mockPosTrain, new MoveInfoBean(1L), false);
		assertFalse(_registerMoveHit);

		// From block:
		fakeUfv = new TestUfv(mockPosYard1);
		// change block ok:
		fakeUfv.moveOrCorrectPosition(mockPosYard2, new MoveInfoBean(1L), false);
		// Two yard positions both have a null outbound visit and no carrier position.
		assertFalse(_registerMoveHit);

		// From train:
		fakeUfv = new TestUfv(mockPosTrain);
		// change to vessel:
		fakeUfv.moveOrCorrectPosition(mockPosVessel0, new MoveInfoBean(1L), false);
		// The train position and the vessel position have different location types and different
		// visits.
		assertFalse(_registerMoveHit);
	}

	// Inner, non-static class, so registerMove can set the enclosing test's flag.
	private class TestUfv extends UnitFacilityVisit {
		private final LocPosition _curPos;

		TestUfv(LocPosition inCurPos) {
			_curPos = inCurPos;
		}

		/**
		 * Returns the constructor value every time, so each TestUfv stays at its starting position
		 * across calls.
		 */
		@Override
		public LocPosition getUfvLastKnownPosition() {
			return _curPos;
		}

		/**
		 * Replaces the real registration. The test observes only whether this method was reached,
		 * not the arguments passed to it.
		 */
		@Override
		protected void registerMove(EventEnum inEventEnum, LocPosition inNewPos,
		                            CarrierVisit inCarrierVisit, MoveInfoBean inMoveInfo,
		                            Boolean inIsAppliedToCombo, Boolean inIsAttachedCarriage)
				throws BizViolation {
			// Just record that a move was registered
			_registerMoveHit = true;
		}

		/**
		  * Does nothing, so the test only observes whether a move is registered.
		  *
		  * @param inNewPos new position
		  * @param inDisallowLocationChange whether a location change is disallowed
		  * @throws BizViolation bv
		  */
		@Override
		public void correctPosition(LocPosition inNewPos, boolean inDisallowLocationChange) throws BizViolation {
		}

		/**
		 * Returns true for every facility, so a facility check in the code under test always
		 * passes.
		 */
		@Override
		public boolean isForFacility(Facility inFacility) {
			return true;
		}
	}
}
