/*
 * Tests how the vessel discharge message handler updates a work instruction and its twin, in a
 * non-automated yard, in an automated yard, and under the N4-to-complete-moves setting. A nested
 * subclass of the handler fixes the automation licence, the work queue and the point of work to
 * values given to its constructor. It registers events only when real events are switched on. The
 * non-automated test calls postProcessUpdateWiFields twice on the same hatch clerk data, first
 * without a truck and then with one, and checks the state after each call. Database steps run in
 * separate yard sessions in a fixed order: purge events, create them, then count them.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.EcEvent;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.handler.HatchClerkData;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;

public class UpdateWiOnDischargeSaTestSuite extends BaseArgoTestCase {

	/**
	 * Returned by TestWorkQueue as the first incomplete sequence number; the non-automation test
	 * expects each WI's sequence to equal it.
	 */
	private static final long TEST_SEQUENCE_NUMBER = 55L;

	public UpdateWiOnDischargeSaTestSuite(String s) {
	super(s);
	}

	public void testUpdateWorkInstructionOnVesselDischargeNonAutomation() {
		String craneShortName = "C22";
		String truckShortName = "T08";

		// Plain instances built with constructors, not loaded from the database, so the test
		// inspects their fields directly.
		WorkInstruction fakeWi = new WorkInstruction();
		WorkInstruction fakeTwinWi = new WorkInstruction();
		WorkQueue fakeWq = new TestWorkQueue();
		PointOfWork fakePow = new PointOfWork();
		Che fakeTruck = new Che();

		// Simulate the flow that happens when the move is first created
		fakeWi.updateWiIsN4ToCompleteMove(false);
		fakeTwinWi.updateWiIsN4ToCompleteMove(false);

		HatchClerkData hcData = new HatchClerkData();
		hcData.setEventWorkInstruction(fakeWi);
		hcData.setEventCraneShortName(craneShortName);
		HatchClerkData hcTwinData = new HatchClerkData();
		hcTwinData.setEventWorkInstruction(fakeTwinWi);
		hcTwinData.setEventCraneShortName(craneShortName);
		// Taken before the handler runs, so the discharge time checks below accept a time equal to
		// or later than this.
		Date currentTime = TimeUtils.getCurrentTime();

		// Arguments: automation unlicensed, the fake queue and point of work, no real events, and
		// no settings check, so attemptUpdateN4ToCompleteMoves forces the flag to true.
		VesselDischargeMessageHandler vdMessageHandler = new TestVesselDischargeMsgHandler(false, fakeWq, fakePow, false, false);
		// Called once for each WI before the field update; the assertions below expect both WIs to
		// end up on fakeWq with TEST_SEQUENCE_NUMBER.
		vdMessageHandler.updateWqIfNecessary(hcData);
		vdMessageHandler.updateWqIfNecessary(hcTwinData);

		vdMessageHandler.postProcessUpdateWiFields(hcData, hcTwinData, true);

		assertEquals(WiEcStateEnum.AUTO_FETCH, fakeWi.getWiEcStateFetch());
		assertEquals(WiMoveStageEnum.CARRY_READY, fakeWi.getWiMoveStage());
		assertEquals(craneShortName, fakeWi.getMvhsFetchCheId());
		// No truck has been set on the data yet, so the carry CHE must not be the truck at this
		// stage.
		Assert.assertNotEquals(truckShortName, fakeWi.getMvhsCarryCheId());
		assertTrue(fakeWi.getMvhsTimeDischarge().equals(currentTime) || fakeWi.getMvhsTimeDischarge().after(currentTime));
		assertEquals(fakeWq, fakeWi.getWiWorkQueue());
		assertEquals(TEST_SEQUENCE_NUMBER, fakeWi.getWiSequence().longValue());
		// The flag was cleared above, so true here shows the overridden
		// attemptUpdateN4ToCompleteMoves ran during the update.
		assertTrue(fakeWi.getWiIsN4ToCompleteMove());

		assertEquals(WiEcStateEnum.AUTO_FETCH, fakeTwinWi.getWiEcStateFetch());
		assertEquals(WiMoveStageEnum.CARRY_READY, fakeTwinWi.getWiMoveStage());
		assertEquals(craneShortName, fakeTwinWi.getMvhsFetchCheId());
		Assert.assertNotEquals(truckShortName, fakeTwinWi.getMvhsCarryCheId());
		assertNotNull(fakeWi.getMvhsTimeDischarge());
		assertTrue(fakeTwinWi.getMvhsTimeDischarge().equals(currentTime) || fakeTwinWi.getMvhsTimeDischarge().after(currentTime));
		assertEquals(fakeWq, fakeTwinWi.getWiWorkQueue());
		assertEquals(TEST_SEQUENCE_NUMBER, fakeTwinWi.getWiSequence().longValue());
		assertTrue(fakeTwinWi.getWiIsN4ToCompleteMove());

		// Simulate the flow that happens when the move is completed
		hcData.setEventTruckShortName(truckShortName);
		hcData.setEventTruck(fakeTruck);
		hcTwinData.setEventTruckShortName(truckShortName);
		hcTwinData.setEventTruck(fakeTruck);
		// Same call on the same data, now with a truck; the stage is expected to move from
		// CARRY_READY to CARRY_UNDERWAY, with IMMINENT_MOVE and ITV dispatch set.
		vdMessageHandler.postProcessUpdateWiFields(hcData, hcTwinData, true);

		assertEquals(WiMoveStageEnum.CARRY_UNDERWAY, fakeWi.getWiMoveStage());
		assertEquals(craneShortName, fakeWi.getMvhsFetchCheId());
		assertEquals(truckShortName, fakeWi.getMvhsCarryCheId());
		assertEquals(WiEcStateEnum.IMMINENT_MOVE, fakeWi.getWiEcStateFetch());
		assertTrue(fakeWi.getWiEcStateItvDispatch());
		assertEquals(fakeTruck, fakeWi.getWiItv());

		assertEquals(WiMoveStageEnum.CARRY_UNDERWAY, fakeTwinWi.getWiMoveStage());
		assertEquals(craneShortName, fakeTwinWi.getMvhsFetchCheId());
		assertEquals(truckShortName, fakeTwinWi.getMvhsCarryCheId());
		assertEquals(WiEcStateEnum.IMMINENT_MOVE, fakeTwinWi.getWiEcStateFetch());
		assertTrue(fakeTwinWi.getWiEcStateItvDispatch());
		assertEquals(fakeTruck, fakeTwinWi.getWiItv());
	}

	public void testUpdateWorkInstructionOnVesselDischargeAutomation() {
		// The test case for automation is simpler - basically the WIs shouldn't be changed at all except for the move stage
		String craneShortName = "C22";

		WorkInstruction fakeWi = new WorkInstruction();
		WorkInstruction fakeTwinWi = new WorkInstruction();

		HatchClerkData hcData = new HatchClerkData();
		hcData.setEventWorkInstruction(fakeWi);
		hcData.setEventCraneShortName(craneShortName);
		HatchClerkData hcTwinData = new HatchClerkData();
		hcTwinData.setEventWorkInstruction(fakeTwinWi);
		hcTwinData.setEventCraneShortName(craneShortName);
		fakeWi.updateWiIsN4ToCompleteMove(false);
		fakeTwinWi.updateWiIsN4ToCompleteMove(false);

		// Can pass in null for pow and workqueue and it should still work since automation is licensed
		TestVesselDischargeMsgHandler vdMessageHandler = new TestVesselDischargeMsgHandler(true, null, null, false, false);

		// With automation licensed, the assertions expect the stage to stay PLANNED and no CHE ids
		// or discharge time to be written.
		vdMessageHandler.postProcessUpdateWiFields(hcData, hcTwinData, true);

		assertEquals(WiEcStateEnum.AUTO_FETCH, fakeWi.getWiEcStateFetch());
		assertEquals(WiMoveStageEnum.PLANNED, fakeWi.getWiMoveStage());
		assertNull(fakeWi.getMvhsFetchCheId());
		assertNull(fakeWi.getMvhsCarryCheId());

		assertEquals(WiEcStateEnum.AUTO_FETCH, fakeTwinWi.getWiEcStateFetch());
		assertEquals(WiMoveStageEnum.PLANNED, fakeTwinWi.getWiMoveStage());
		assertNull(fakeTwinWi.getMvhsFetchCheId());
		assertNull(fakeTwinWi.getMvhsCarryCheId());

		// There should be no mvhsTimeDischarge set in the automation flow.
		assertNull(fakeWi.getMvhsTimeDischarge());
		assertTrue(fakeWi.getWiIsN4ToCompleteMove());
		assertTrue(fakeTwinWi.getWiIsN4ToCompleteMove());
		Assert.assertNotEquals(WiMoveStageEnum.CARRY_READY, fakeWi.getWiMoveStage());
		Assert.assertNotEquals(WiMoveStageEnum.CARRY_READY, fakeTwinWi.getWiMoveStage());

		// When vessel discharge is triggered via manned flow, WIs should be confirmed.
		// When triggered via vessel discharge notification, WIs should NOT be confirmed.
		boolean invokedViaMannedFlow = false;
		// Real events are still off here, so registerEvent does nothing; the assertions check that
		// neither the move stage nor the confirmed stage became CARRY_READY.
		vdMessageHandler.updateWiMoveStageAndRegisterEcEventIfRequired(hcData, hcTwinData, true, invokedViaMannedFlow);

		Assert.assertNotEquals(WiMoveStageEnum.CARRY_READY, fakeWi.getWiMoveStage());
		Assert.assertNotEquals(WiMoveStageEnum.CARRY_READY, fakeWi.getWiConfirmedMoveStage());

		Assert.assertNotEquals(WiMoveStageEnum.CARRY_READY, fakeTwinWi.getWiMoveStage());
		Assert.assertNotEquals(WiMoveStageEnum.CARRY_READY, fakeTwinWi.getWiConfirmedMoveStage());

		// From here on registerEvent reaches the real handler, so the manned-flow call below
		// writes EcEvent rows.
		vdMessageHandler.setRealEcEvents(true);
		// purge all ec events before the test checkpoint
		sessionForYard1111().invokeRunnable(() -> purgeAllEcEvents()).throwIfError();
		// Run the move stage updates via the manned flow in their own session
		sessionForYard1111().invokeRunnable(() -> {

			// Built inside the session lambda, so the crane takes the yard bound to that session's
			// thread.
			Che fakeCrane = new Che();
			fakeCrane.setCheYard(ContextHelper.getThreadYard());
			hcData.setEventCrane(fakeCrane);
			hcTwinData.setEventCrane(fakeCrane);

			boolean hereInvokedViaMannedFlow = true;
			// The manned-flow call; assertEcEventQcPut later expects exactly two events from it in
			// a fresh session.
			vdMessageHandler.updateWiMoveStageAndRegisterEcEventIfRequired(hcData, hcTwinData, true, hereInvokedViaMannedFlow);

		}).throwIfError();
		// Run assertions for ec events in a separate session.
		sessionForYard1111().invokeRunnable(() -> assertEcEventQcPut()).throwIfError();
	}

	/**
	 * Saves the current N4_TO_COMPLETE_MOVES value, checks the WI flag with the setting on and
	 * then off, and restores the saved value in the finally block.
	 */
	public void testSetN4ToComplete() {
		// A one-element array lets the lambda store the old setting, since a captured local
		// variable cannot be reassigned.
		Object[] existingInvCoreSetting = new Object[1];
		try {
			sessionForYard1111().invokeRunnable(() -> {
				existingInvCoreSetting[0] = getSetting(InventoryConfig.N4_TO_COMPLETE_MOVES);
				setSetting(InventoryConfig.N4_TO_COMPLETE_MOVES, Boolean.TRUE);
			}).throwIfError();

			sessionForYard1111().invokeRunnable(() -> {
				WorkInstruction fakeWi = new WorkInstruction();
				// Settings check on, so the override passes the call to the real handler and the
				// result depends on the configured setting.
				TestVesselDischargeMsgHandler vdMessageHandler = new TestVesselDischargeMsgHandler(true, null, null, false, true);
				HatchClerkData hcData = new HatchClerkData();
				hcData.setEventWorkInstruction(fakeWi);
				HatchClerkData hcTwinData = new HatchClerkData();

				// The setting is TRUE at this point, so the real logic is expected to mark the WI
				// as N4-to-complete.
				vdMessageHandler.attemptUpdateN4ToCompleteMoves(hcData, hcTwinData, false);

				assertEquals(Boolean.TRUE, fakeWi.getWiIsN4ToCompleteMove());
			}).throwIfError();

			sessionForYard1111().invokeRunnable(() -> {
				setSetting(InventoryConfig.N4_TO_COMPLETE_MOVES, Boolean.FALSE);
			}).throwIfError();

			sessionForYard1111().invokeRunnable(() -> {
				WorkInstruction fakeWi = new WorkInstruction();
				TestVesselDischargeMsgHandler vdMessageHandler = new TestVesselDischargeMsgHandler(true, null, null, false, true);
				HatchClerkData hcData = new HatchClerkData();
				hcData.setEventWorkInstruction(fakeWi);
				HatchClerkData hcTwinData = new HatchClerkData();

				vdMessageHandler.attemptUpdateN4ToCompleteMoves(hcData, hcTwinData, false);

				// assertNotEquals accepts both false and null, so the check passes whether the
				// flag was cleared or never set.
				Assert.assertNotEquals(Boolean.TRUE, fakeWi.getWiIsN4ToCompleteMove());
			}).throwIfError();
		} finally {
			// Runs even after a failed assertion, so later tests see the setting as it was before
			// this test.
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.N4_TO_COMPLETE_MOVES, existingInvCoreSetting[0])).throwIfError();
		}
	}

	/**
	 * Deletes every EcEvent row and flushes, so the deletion reaches the database before the next
	 * session creates new events.
	 */
	private static void purgeAllEcEvents() {
		DomainQuery ecEventsDq = QueryUtils.createDomainQuery("EcEvent");
		HibernateApi.getInstance().deleteByDomainQuery(ecEventsDq);
		HibernateApi.getInstance().flush();
	}

	/**
	 * Passes only if exactly two EcEvent rows exist and each has type 43.
	 */
	private static void assertEcEventQcPut() {
		DomainQuery ecEventsDq = QueryUtils.createDomainQuery("EcEvent");
		List<EcEvent> events = HibernateApi.getInstance().findEntitiesByDomainQuery(ecEventsDq);
		assertEquals(2, events.size());
		for (int i = 0; i < events.size(); i++) {
			EcEvent event = events.get(i);
			assertEquals(43L, event.getEceventType().longValue());
		}
	}

	/**
	 * Handler subclass whose licence check, work queue and point-of-work lookups return the
	 * constructor's values whatever arguments they get. It also lets the test decide whether
	 * events are written and whether the N4 flag follows the settings.
	 */
	private static class TestVesselDischargeMsgHandler extends VesselDischargeMessageHandler {

		/**
		 * Not final, because setRealEcEvents switches it partway through the automation test.
		 */
		private boolean _realEcEvents;
		private final boolean _automationLicensed;
		private final boolean _checkInvCore;
		private final WorkQueue _wq;
		private final PointOfWork _pow;

		TestVesselDischargeMsgHandler(boolean inAutomationLicensed, @Nullable WorkQueue inWorkQueue,
									  @Nullable PointOfWork inPow, boolean inRealEcEvents, boolean inCheckInvCore) {
			_automationLicensed = inAutomationLicensed;
			_wq = inWorkQueue;
			_pow = inPow;
			_realEcEvents = inRealEcEvents;
			_checkInvCore = inCheckInvCore;
		}
		@Override
		boolean isAutomationLicensed() {
			return _automationLicensed;
		}

		@Override
		public boolean allowUpdatesByECN4(@NotNull HatchClerkData inHcData) {
			return true;
		}

		@Override
		@Nullable
		WorkQueue findWorkQueueForPow(@NotNull PointOfWork inPow) {
			// Ignores inPow and may return null; the automation test passes null here.
			return _wq;
		}

		@Override
		PointOfWork getHcPow(@NotNull HatchClerkData inHcData) {
			// Returns the fixed point of work, which may be null, without looking at the data.
			return _pow;
		}

		@Override
		protected PointOfWork getPowByCheName(@NotNull String inCraneShortName, @NotNull Yard inYard) {
			// Same fixed point of work for any crane name and yard.
			return _pow;
		}

		@Override
		protected void registerEvent(@NotNull HatchClerkData inHcData) {
			// Overriden so that events are only registered when real EcEvents are requested.
			if (_realEcEvents) {
				super.registerEvent(inHcData);
			}
		}

		@Override
		void attemptUpdateN4ToCompleteMoves(@NotNull HatchClerkData inHcData, @NotNull HatchClerkData inTwinHcData, boolean inDoingTwinDischarge) {
			// Overriden to set IsN4ToCompleteMove on the fake WI as true by default, unless checkInvCore is specified.
			if (_checkInvCore) {
				super.attemptUpdateN4ToCompleteMoves(inHcData, inTwinHcData, inDoingTwinDischarge);
			} else {
				// Each data object is checked for a WI separately, so data with no WI set is
				// skipped.
				if (inHcData.getEventWorkInstruction() != null) {
					inHcData.getEventWorkInstruction().updateWiIsN4ToCompleteMove(true);
				}
				if (inTwinHcData.getEventWorkInstruction() != null) {
					inTwinHcData.getEventWorkInstruction().updateWiIsN4ToCompleteMove(true);
				}
			}
		}

		/**
		 * Lets one handler instance run with events off first and then with real events on.
		 */
		void setRealEcEvents(boolean inRealEcEvents) {
			_realEcEvents = inRealEcEvents;
		}
	}

	/**
	 * Work queue stub whose first incomplete sequence number is always TEST_SEQUENCE_NUMBER, with
	 * no database lookup.
	 */
	private static class TestWorkQueue extends WorkQueue {
		@Override
		public Long getFirstIncompleteSequenceNbr() {
			return TEST_SEQUENCE_NUMBER;
		}
	}
}
