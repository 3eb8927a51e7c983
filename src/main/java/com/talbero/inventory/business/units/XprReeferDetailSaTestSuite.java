/*
 * Runs two JUnit tests of XprReeferDetail against a reefer unit visit created in the yard state,
 * opening a session with startHibernateAtYard1111 before touching entities and closing it with
 * endHibernate afterwards. The first test checks that the unplug warning minutes follow the unit's
 * reefer requirements. The second checks that the reported disconnect time moves forward after
 * each unplug. tearDown purges the REEFER_ID units so that each test can create the unit again
 * with makeUfv.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for XprReeferDetail SA tests
 */
public class XprReeferDetailSaTestSuite extends AbstractInventoryTestCase {

	// constructor

	public XprReeferDetailSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite built from the class picks up every public method whose name starts with "test".
	 */
	public static Test suite() {
		return new TestSuite(XprReeferDetailSaTestSuite.class);
	}

	@Override
	protected void tearDown() throws Exception {
		// The purge runs in its own session after the base tearDown, so a unit left by a failed
		// test does not block makeUfv in the next one.
		super.tearDown();
		startHibernateAtYard1111();
		purgeUnitsByEqId(REEFER_ID);
		endHibernate();
	}

	public void testReeferUnplugWarnMinUpdate() {
		UnitFacilityVisit rfrVst = null;
		Date currDate = new Date();
		startHibernateAtYard1111();
		try {
			rfrVst = makeUfv(REEFER_ID, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation bz) {
			failOnException("Failed to create Unit " + REEFER_ID, bz);
		}
		assertNotNull(rfrVst);
		Unit rfrUnit = rfrVst.getUfvUnit();
		ReeferRqmnts rfrReqmnts = rfrUnit.ensureGoods().ensureGdsReeferRqmnts();
		// The unit must require, want and have power for the reefer record to describe a
		// plugged-in reefer.
		rfrReqmnts.setRfreqMinutesBeforeUnplugWarning(60);
		rfrUnit.setUnitRequiresPower(true);
		rfrUnit.setUnitWantPowered(true);
		rfrUnit.setUnitIsPowered(true);
		ReeferRecord rfrRecord = ReeferRecord.createReeferRecord(rfrUnit);
		rfrRecord.setRfrecTime(currDate);
		// One detail object is reused after each setter call, so these asserts also check that the
		// getter reads the requirements on every call instead of keeping a copy.
		XprReeferDetail xprRfrDtl = new XprReeferDetail(rfrRecord, null, null);
		assertEquals("Unplug warn min is not retrieved correctly", 60L,
		             xprRfrDtl.getReeferdetailMinimumBeforeUnplugWarning().longValue());
		rfrReqmnts.setRfreqMinutesBeforeUnplugWarning(45);
		assertEquals("Unplug warn min is not retrieved correctly", 45L,
		             xprRfrDtl.getReeferdetailMinimumBeforeUnplugWarning().longValue());
		// With the minutes cleared, the test still expects 60, so the getter must supply a value
		// of its own when the requirement is null.
		rfrReqmnts.setRfreqMinutesBeforeUnplugWarning(null);
		assertEquals("Unplug warn min is not retrieved correctly", 60L,
		             xprRfrDtl.getReeferdetailMinimumBeforeUnplugWarning().longValue());
		endHibernate();
	}

	public void testReeferDisconnectTimeUpdate() {
		UnitFacilityVisit rfrVst = null;
		// currDate is taken before the one-second sleep, so any disconnect recorded later is
		// strictly greater even with a coarse clock.
		Date currDate = new Date();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
		}
		startHibernateAtYard1111();
		try {
			rfrVst = makeUfv(REEFER_ID, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation bz) {
			failOnException("Failed to create Unit " + REEFER_ID, bz);
		}
		assertNotNull(rfrVst);
		Unit rfrUnit = rfrVst.getUfvUnit();
		ReeferRqmnts rfrReqmnts = rfrUnit.ensureGoods().ensureGdsReeferRqmnts();
		rfrReqmnts.setRfreqMinutesBeforeUnplugWarning(60);
		rfrUnit.setUnitRequiresPower(true);
		rfrUnit.setUnitWantPowered(true);
		rfrUnit.setUnitIsPowered(false);
		try {
			// Powering the unit first gives the following FALSE call a plugged-in state to change
			// from.
			rfrUnit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		} catch (BizViolation bz) {
			failOnException("Failed to update power status", bz);
		}
		ReeferRecord rfrRecord = ReeferRecord.createReeferRecord(rfrUnit);
		rfrRecord.setRfrecTime(currDate);
		// Each power change gets its own session bracket, so one step is ended before the next
		// begins.
		endHibernate();
		startHibernateAtYard1111();
		try {
			rfrUnit.updateOnPowerStatus(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
		} catch (BizViolation bz) {
			failOnException("Failed to update power status", bz);
		}
		endHibernate();
		startHibernateAtYard1111();
		XprReeferDetail xprRfrDtl = new XprReeferDetail(rfrRecord, null, null);
		// The disconnect time is read through the detail object, and the test expects it to come
		// after currDate.
		Long disconnectTime1 = xprRfrDtl.getReeferdetailTimeDisconnected().getTime();
		assertTrue("Last reefer disconnect time is not retrieved correctly",
		           disconnectTime1.longValue() > currDate.getTime());
		endHibernate();
		startHibernateAtYard1111();
		try {
			rfrUnit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		} catch (BizViolation bz) {
			failOnException("Failed to update power status", bz);
		}
		endHibernate();
		// The sleep between reconnect and unplug keeps the next disconnect time at least a second
		// later, so the strict greater-than check holds.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
		}
		startHibernateAtYard1111();
		try {
			rfrUnit.updateOnPowerStatus(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
		} catch (BizViolation bz) {
			failOnException("Failed to update power status", bz);
		}
		endHibernate();
		startHibernateAtYard1111();
		// The detail object from the earlier session is read again, so the test expects it to
		// report the newest disconnect and not the first one.
		Long disconnectTime2 = xprRfrDtl.getReeferdetailTimeDisconnected().getTime();
		assertTrue("Last reefer disconnect time is not retrieved correctly",
		           disconnectTime2.longValue() > disconnectTime1.longValue());
		endHibernate();
		startHibernateAtYard1111();
		try {
			rfrUnit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		} catch (BizViolation bz) {
			failOnException("Failed to update power status", bz);
		}
		endHibernate();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
		}
		startHibernateAtYard1111();
		try {
			rfrUnit.updateOnPowerStatus(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
		} catch (BizViolation bz) {
			failOnException("Failed to update power status", bz);
		}
		endHibernate();
		startHibernateAtYard1111();
		// A third cycle checks that the time keeps advancing, not just that it changed once.
		Long disconnectTime3 = xprRfrDtl.getReeferdetailTimeDisconnected().getTime();
		assertTrue("Last reefer disconnect time is not retrieved correctly",
		           disconnectTime3.longValue() > disconnectTime2.longValue());
		endHibernate();
	}

	/**
	 * Shared by both tests and by tearDown, which purges by this id.
	 */
	private String REEFER_ID = "REEFER001";


}
