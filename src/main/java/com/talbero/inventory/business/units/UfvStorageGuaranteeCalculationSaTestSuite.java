package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.webservice.IInventoryWsBizFacade;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jdom.Document;
import org.jdom.Element;

/**
 *    This class covers the integrated guarantees calculation for storage
 *
 */
public class UfvStorageGuaranteeCalculationSaTestSuite  extends AbstractInventoryTestCase{

	public static final String STORAGE = "STORAGE";

	/**
	 * test the storage calculation for multiple guarantees of the same line operator
	 * creates two prepay guarantees (from 11 to 8 and from 7 to 1) and a waiver for the current day
	 * the test confirms the days paid calculated for each non-waiver guarantee
	 */
	public void testMultipleGuaranteeStorageCalculation() {

		String cntrId = "GANU8874439";
		String lineOp_id = "PRE";
		String storageRuleString = "PRE_STORAGE_RULE";
		String vvId = "PREVST01";
		// Single-element arrays let the lambdas run in the sessions write results back. Plain
		// locals captured by a lambda must be effectively final.
		Serializable[] inUfvGkey = new Serializable[1];
		Serializable[] inCueGkey = new Serializable[1];
		Serializable[] lineOpGkey = new Serializable[1];
		String[] n4UserId = new String[1];
		// The yard user's zone is used for every day boundary, so guarantee days, time in and time
		// out all line up on the same calendar.
		TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		List<Guarantee> guaranteeList = new ArrayList<>(2);
		List<Long> daysPaidList = new ArrayList<>();
		// This is 15 days before today's midnight in the yard zone, used as both UFV time in and
		// CUE start.
		Date ufvTimeIn15DaysBefore = getBeforeDate(15, timeZone);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");

		sessionForCpx11().invokeRunnable(() -> {
			// Both settings are set at complex scope before any unit exists, so storage CUEs are
			// created while they are in force.
			setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.TRUE);
			setSetting(InventoryConfig.BILLING_CREATE_STORAGE, "PRIMARY");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "PRE_CAL", "PRE_CAL", false);
			// The find-or-create calls let the tests run in any order and more than once against
			// the same data.
			StorageRule.findOrCreateStorageRule(storageRuleString, "YARD_IN", "YARD_OUT", calendar);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator lineOp = LineOperator.findLineOperatorById(lineOp_id);
			// The line operator is imported only when it is absent, so repeated runs do not import
			// it twice.
			if (lineOp == null) {
				importSnxFromFile("SnxPreLineOperator.xml", getTestUserContextAtYrd1111());
			}
		}).throwIfError();

		// Stow the container
		FieldChanges fcs = getDefaultVesselStowplanFieldChanges(cntrId, vvId, lineOp_id);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineOp_id);
		BizResponse response = stowPlanContainer(fcs);
		assertTrueResponseSuccess(response);

		// The UFV gkey is taken from the stow response because later steps look up the unit and
		// its CUE by this key.
		inUfvGkey[0] = extractUfvGkeyFromResponse(response);

		// Discharge the container
		BizResponse bizResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, cntrId));
		assertTrueResponseSuccess(bizResponse);

		// This backdates time in to the start of the day 15 days ago, which is earlier than every
		// guarantee day used below.
		manipulateDateTimeForCueAndUnit(inUfvGkey, ufvTimeIn15DaysBefore, inCueGkey, n4UserId, lineOpGkey);

		//prepay guarantee creation from 11 to 8
		Date guaranteeStart =  getBeforeDate(11, timeZone);
		Date guaranteeEnd =    getBeforeDate(8, timeZone);
		String guaranteeStartDate = formatter.format(guaranteeStart);
		String guaranteeEndDate = formatter.format(guaranteeEnd);
		// The quantity counts both end days: 11, 10, 9 and 8 make 4.
		createGuarantee("PRE_PAY",  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(110.0), String.valueOf(4));

		//prepay guarantee creation from 7 to 1
		guaranteeStart =  getBeforeDate(7, timeZone);
		guaranteeEnd =    getBeforeDate(1, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		// From 7 to 1 inclusive is 7 days.
		createGuarantee("PRE_PAY",  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(110.0), String.valueOf(7));

		Date waivedDate = getBeforeDate(0, timeZone);
		// The waiver covers only today, with the same day as both its start and its end.
		FieldChanges waiverRecordFcsOne = getWavierChanges(inCueGkey[0], lineOpGkey[0], cntrId, waivedDate, waivedDate, ArgoUtils.timeNow());
		BizResponse recordWaiverResponseOne = recordWavier(waiverRecordFcsOne);
		TestUtils.assertTrueResponseSuccess(recordWaiverResponseOne);

		// Time out must be set after all guarantees and waivers are recorded and before days paid
		// are proposed.
		manipulateUnitAndChargeableUnitEvent(timeZone, cntrId, inUfvGkey, inCueGkey);

		//collect the non-waiver guarantees
		removeWaiverGuaranteesIfAny(inUfvGkey, inCueGkey, guaranteeList);
		// Only the two PRE_PAY guarantees remain after today's waiver is removed.
		assertEquals(2, guaranteeList.size());

		calculateDaysPaidForEachGuarantee(guaranteeList, daysPaidList, cntrId);
		assertTrue("First Guarantee storage calculation", daysPaidList.get(0) == 0);
		assertTrue("Second Guarantee storage calculation", daysPaidList.get(1) == 4);

		// This restores the setting switched on at the start. It is reached only if every assert
		// above passes.
		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.FALSE)).throwIfError();
	}


	/**
	 * Stow the container
	 * discharge the container
	 * create prepay guarantee from 11 to 8
	 * create prepay guarantee from 7 to 3
	 * create waiver guarantee 2
	 * create prepay guarantee from 1 to 0
	 */
	public void testPrepayGuaranteeWaiverStorageCalculation() {

		String cntrId = "GANU8879099";
		String lineOp_id = "PRE";
		String storageRuleString = "PRE_STORAGE_RULE";
		String vvId = "PREVST02";
		Serializable[] inUfvGkey = new Serializable[1];
		Serializable[] inCueGkey = new Serializable[1];
		Serializable[] lineOpGkey = new Serializable[1];
		String[] n4UserId = new String[1];
		TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		List<Guarantee> guaranteeList = new ArrayList<>(3);
		List<Long> daysPaidList = new ArrayList<>();
		Date ufvTimeIn15DaysBefore = getBeforeDate(15, timeZone);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");

		sessionForCpx11().invokeRunnable(() -> {
			setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.TRUE);
			setSetting(InventoryConfig.BILLING_CREATE_STORAGE, "PRIMARY");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "PRE_CAL", "PRE_CAL", false);
			StorageRule.findOrCreateStorageRule(storageRuleString, "YARD_IN", "YARD_OUT", calendar);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator lineOp = LineOperator.findLineOperatorById(lineOp_id);
			if (lineOp == null) {
				importSnxFromFile("SnxPreLineOperator.xml", getTestUserContextAtYrd1111());
			}
		}).throwIfError();

		//Stow EventList - 1
		FieldChanges fcs = getDefaultVesselStowplanFieldChanges(cntrId, vvId, lineOp_id);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineOp_id);
		BizResponse response = stowPlanContainer(fcs);
		assertTrueResponseSuccess(response);

		inUfvGkey[0] = extractUfvGkeyFromResponse(response);

		// Discharge the container
		BizResponse bizResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, cntrId));
		assertTrueResponseSuccess(bizResponse);

		manipulateDateTimeForCueAndUnit(inUfvGkey, ufvTimeIn15DaysBefore, inCueGkey, n4UserId, lineOpGkey);

		//prepay guarantee creation from 11 to 8
		Date guaranteeStart =  getBeforeDate(11, timeZone);
		Date guaranteeEnd =    getBeforeDate(8, timeZone);
		String guaranteeStartDate = formatter.format(guaranteeStart);
		String guaranteeEndDate = formatter.format(guaranteeEnd);
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(110.0), String.valueOf(4));

		//guarantee creation from 7 to 3
		guaranteeStart =  getBeforeDate(7, timeZone);
		guaranteeEnd =    getBeforeDate(3, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		// From 7 to 3 inclusive is 5 days.
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(110.0), String.valueOf(5));

		//waiver guarantee creation
		Date waivedDate = getBeforeDate(2, timeZone);
		FieldChanges waiverRecordFcsOne = getWavierChanges(inCueGkey[0], lineOpGkey[0], cntrId, waivedDate, waivedDate, ArgoUtils.timeNow());
		BizResponse recordWaiverResponseOne = recordWavier(waiverRecordFcsOne);
		TestUtils.assertTrueResponseSuccess(recordWaiverResponseOne);

		//prepay guarantee creation from 1 to 0
		guaranteeStart =  getBeforeDate(1, timeZone);
		guaranteeEnd =    getBeforeDate(0, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		// From 1 to 0 inclusive is 2 days, ending at today's midnight.
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(110.0), String.valueOf(2));

		manipulateUnitAndChargeableUnitEvent(timeZone, cntrId, inUfvGkey, inCueGkey);

		//collect the non-waiver guarantees
		removeWaiverGuaranteesIfAny(inUfvGkey, inCueGkey, guaranteeList);
		// The day 2 waiver is removed, leaving three PRE_PAY guarantees.
		assertEquals(3, guaranteeList.size());

		calculateDaysPaidForEachGuarantee(guaranteeList, daysPaidList, cntrId);
		assertTrue("First Guarantee storage calculation", daysPaidList.get(0) == 0);
		assertTrue("Second Guarantee storage calculation", daysPaidList.get(1) == 4);
		assertTrue("Fourth Guarantee storage calculation", daysPaidList.get(2) == 9);//Till Time Out 9 days

		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.FALSE)).throwIfError();
	}

	/**
	 * Stow the container
	 * discharge the container
	 * create prepay guarantee from 11 to 8
	 * create prepay guarantee from 7 to 3
	 * create waiver guarantee 2
	 * create prepay guarantee from 1 to 0
	 * create waiver guarantee for the day after the time out
	 */
	public void testGuaranteeWaiverAfterTimeOutStorageCalculation() {

		String cntrId = "GANU8876066";
		String lineOp_id = "PRE";
		String storageRuleString = "PRE_STORAGE_RULE";
		String vvId = "PREVST03";
		Serializable[] inUfvGkey = new Serializable[1];
		Serializable[] inCueGkey = new Serializable[1];
		Serializable[] lineOpGkey = new Serializable[1];
		String[] n4UserId = new String[1];
		TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		List<Guarantee> guaranteeList = new ArrayList<>(3);
		List<Long> daysPaidList = new ArrayList<>();
		Date ufvTimeIn15DaysBefore = getBeforeDate(15, timeZone);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");

		sessionForCpx11().invokeRunnable(() -> {
			setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.TRUE);
			setSetting(InventoryConfig.BILLING_CREATE_STORAGE, "PRIMARY");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "PRE_CAL", "PRE_CAL", false);
			StorageRule.findOrCreateStorageRule(storageRuleString, "YARD_IN", "YARD_OUT", calendar);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator lineOp = LineOperator.findLineOperatorById(lineOp_id);
			if (lineOp == null) {
				importSnxFromFile("SnxPreLineOperator.xml", getTestUserContextAtYrd1111());
			}
		}).throwIfError();

		//Stow EventList - 1
		FieldChanges fcs = getDefaultVesselStowplanFieldChanges(cntrId, vvId, lineOp_id);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineOp_id);
		BizResponse response = stowPlanContainer(fcs);
		assertTrueResponseSuccess(response);

		inUfvGkey[0] = extractUfvGkeyFromResponse(response);

		// Discharge the container
		BizResponse bizResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, cntrId));
		assertTrueResponseSuccess(bizResponse);

		manipulateDateTimeForCueAndUnit(inUfvGkey, ufvTimeIn15DaysBefore, inCueGkey, n4UserId, lineOpGkey);

		//prepay guarantee creation from 11 to 8
		Date guaranteeStart =  getBeforeDate(11, timeZone);
		Date guaranteeEnd =    getBeforeDate(8, timeZone);
		String guaranteeStartDate = formatter.format(guaranteeStart);
		String guaranteeEndDate = formatter.format(guaranteeEnd);
		// Same days as the other tests, but with different amounts: 40, 100 and 300 here against
		// 110 elsewhere.
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(40.0), String.valueOf(4));

		//guarantee creation from 7 to 3
		guaranteeStart =  getBeforeDate(7, timeZone);
		guaranteeEnd =    getBeforeDate(3, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(100.0), String.valueOf(5));

		//waiver guarantee creation on Day 2
		Date waivedDate = getBeforeDate(2, timeZone);
		FieldChanges waiverRecordFcsOne = getWavierChanges(inCueGkey[0], lineOpGkey[0], cntrId, waivedDate, waivedDate, ArgoUtils.timeNow());
		BizResponse recordWaiverResponseOne = recordWavier(waiverRecordFcsOne);
		TestUtils.assertTrueResponseSuccess(recordWaiverResponseOne);

		//prepay guarantee creation from 1 to 0
		guaranteeStart =  getBeforeDate(1, timeZone);
		guaranteeEnd =    getBeforeDate(0, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(300.0), String.valueOf(2));

		//waiver guarantee creation for the next day, after the time out
		waivedDate = getAfterDate(1, timeZone);
		FieldChanges waiverRecordFcsTwo = getWavierChanges(inCueGkey[0], lineOpGkey[0], cntrId, waivedDate, waivedDate, ArgoUtils.timeNow());
		BizResponse recordWaiverResponseTwo = recordWavier(waiverRecordFcsTwo);
		TestUtils.assertTrueResponseSuccess(recordWaiverResponseTwo);

		manipulateUnitAndChargeableUnitEvent(timeZone, cntrId, inUfvGkey, inCueGkey);

		//collect the non-waiver guarantees
		removeWaiverGuaranteesIfAny(inUfvGkey, inCueGkey, guaranteeList);
		// Both waivers are removed, leaving three PRE_PAY guarantees.
		assertEquals(3, guaranteeList.size());

		calculateDaysPaidForEachGuarantee(guaranteeList, daysPaidList, cntrId);
		assertTrue("First Guarantee storage calculation", daysPaidList.get(0) == 0);
		assertTrue("Second Guarantee storage calculation", daysPaidList.get(1) == 4);//paused on waiver day
		assertTrue("Fourth Guarantee storage calculation", daysPaidList.get(2) == 9);//Till Time Out 9 days

		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.FALSE)).throwIfError();
	}


	/**
	 * Stow and discharge the container
	 * create waiver guarantee 11
	 * create prepay guarantee from 10 to 7
	 * create prepay guarantee from 6 to 2
	 * create prepay guarantee from 1 to 0
	 */
	public void testWaiverGuaranteeStorageCalculation() {

		String cntrId = "GANU8871454";
		String lineOp_id = "PRE";
		String storageRuleString = "PRE_STORAGE_RULE";
		String vvId = "PREVST04";
		Serializable[] inUfvGkey = new Serializable[1];
		Serializable[] inCueGkey = new Serializable[1];
		Serializable[] lineOpGkey = new Serializable[1];
		String[] n4UserId = new String[1];
		TimeZone timeZone = getTestUserContextAtYrd1111().getTimeZone();
		List<Guarantee> guaranteeList = new ArrayList<>(3);
		List<Long> daysPaidList = new ArrayList<>();
		Date ufvTimeIn15DaysBefore = getBeforeDate(15, timeZone);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");

		sessionForCpx11().invokeRunnable(() -> {
			setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.TRUE);
			setSetting(InventoryConfig.BILLING_CREATE_STORAGE, "PRIMARY");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "PRE_CAL", "PRE_CAL", false);
			StorageRule.findOrCreateStorageRule(storageRuleString, "YARD_IN", "YARD_OUT", calendar);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			LineOperator lineOp = LineOperator.findLineOperatorById(lineOp_id);
			if (lineOp == null) {
				importSnxFromFile("SnxPreLineOperator.xml", getTestUserContextAtYrd1111());
			}
		}).throwIfError();

		//Stow EventList - 1
		FieldChanges fcs = getDefaultVesselStowplanFieldChanges(cntrId, vvId, lineOp_id);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineOp_id);
		BizResponse response = stowPlanContainer(fcs);
		assertTrueResponseSuccess(response);


		inUfvGkey[0] = extractUfvGkeyFromResponse(response);

		// Discharge the container
		BizResponse bizResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, cntrId));
		assertTrueResponseSuccess(bizResponse);

		manipulateDateTimeForCueAndUnit(inUfvGkey, ufvTimeIn15DaysBefore, inCueGkey, n4UserId, lineOpGkey);

		//waiver guarantee creation
		Date waivedDate = getBeforeDate(11, timeZone);
		FieldChanges waiverRecordFcsOne = getWavierChanges(inCueGkey[0], lineOpGkey[0], cntrId, waivedDate, waivedDate, ArgoUtils.timeNow());
		BizResponse recordWaiverResponseOne = recordWavier(waiverRecordFcsOne);
		TestUtils.assertTrueResponseSuccess(recordWaiverResponseOne);

		//prepay guarantee creation from 10 to 7
		Date guaranteeStart =  getBeforeDate(10, timeZone);
		Date guaranteeEnd =    getBeforeDate(7, timeZone);
		String guaranteeStartDate = formatter.format(guaranteeStart);
		String guaranteeEndDate = formatter.format(guaranteeEnd);
		// From 10 to 7 inclusive is 4 days.
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(40.0), String.valueOf(4));

		//guarantee creation from 6 to 2
		guaranteeStart =  getBeforeDate(6, timeZone);
		guaranteeEnd =    getBeforeDate(2, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		// From 6 to 2 inclusive is 5 days.
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(100.0), String.valueOf(5));

		//prepay guarantee creation from 1 to 0
		guaranteeStart =  getBeforeDate(1, timeZone);
		guaranteeEnd =    getBeforeDate(0, timeZone);
		guaranteeStartDate = formatter.format(guaranteeStart);
		guaranteeEndDate = formatter.format(guaranteeEnd);
		createGuarantee(GuaranteeTypeEnum.PRE_PAY.getKey(),  inCueGkey[0].toString(), cntrId, lineOp_id, n4UserId[0], guaranteeStartDate, guaranteeEndDate, String.valueOf(300.0), String.valueOf(2));

		manipulateUnitAndChargeableUnitEvent(timeZone, cntrId, inUfvGkey, inCueGkey);

		//collect the non-waiver guarantees
		removeWaiverGuaranteesIfAny(inUfvGkey, inCueGkey, guaranteeList);
		// Only the waiver on day 11 is removed, leaving three PRE_PAY guarantees.
		assertEquals(3, guaranteeList.size());

		calculateDaysPaidForEachGuarantee(guaranteeList, daysPaidList, cntrId);
		assertTrue("Second Guarantee storage calculation", daysPaidList.get(0) == 0);
		assertTrue("Third Guarantee storage calculation", daysPaidList.get(1) == 4);
		assertTrue("Fourth Guarantee storage calculation", daysPaidList.get(2) == 9);//Till Time Out 9 days

		sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.FALSE)).throwIfError();
	}


	/**
	 * Hydrate the unit visit and collect the guarantees of the CUE
	 * without the waiver guarantees
	 *
	 * @param inUfvGkey     ufv Gkey
	 * @param inCueGkey     CUE Gkey
	 * @param inGteList     Out guarantee List
	 */
	private void removeWaiverGuaranteesIfAny(Serializable[] inUfvGkey, Serializable[] inCueGkey, List<Guarantee> inGteList) {
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit.hydrate(inUfvGkey[0]);
			List<Guarantee> guaranteeList = Guarantee.getGuaranteeListForCUEs(inCueGkey, BillingExtractEntityEnum.INV);
			// Each test records at least one waiver and prepay guarantees on the CUE, so an empty
			// list means the guarantees were not attached.
			assertFalse(guaranteeList.isEmpty());
			// Waivers are dropped so that each index in daysPaidList matches a PRE_PAY guarantee.
			// The asserts check by position, so they depend on the order getGuaranteeListForCUEs
			// returns.
			guaranteeList.removeIf(e -> GuaranteeTypeEnum.WAIVER.equals(e.getGnteGuaranteeType()));
			inGteList.addAll(guaranteeList);
		}).throwIfError();
	}

	/**
	 * Create Date and time for Unit and Chargable unit event
	 * manipulateUnitAndChargeableUnitEvent
	 *
	 * @param inZone        TimeZone
	 * @param inCtrId       container Id
	 * @param inUfvGkey     Ufv Gkey
	 * @param inCueGkey     CUE Gkey
	 */
	private void  manipulateUnitAndChargeableUnitEvent(TimeZone inZone, String inCtrId, Serializable[] inUfvGkey, Serializable[] inCueGkey) {

		//create date and time for Unit and chargeableUnit
		sessionForYard1111().invokeRunnable(() -> {
			// Time out is the current instant in the yard zone. Today, which is day 0, is
			// therefore the last day of the visit, and anything from getAfterDate(1) falls after
			// the time out.
			Date ufvTimeOutDate = Date.from(LocalDateTime.now(inZone.toZoneId()).atZone(inZone.toZoneId()).toInstant());

			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey[0]);
			// Transit state, UFV visit state and unit visit state are all set to departed so the
			// unit reads as gone before days paid are proposed.
			ufv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S70_DEPARTED);
			ufv.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED);
			ufv.setUfvTimeOut(ufvTimeOutDate);

			ChargeableUnitEvent bexu = ChargeableUnitEvent.hydrate(inCueGkey[0]);
			assertNotNull(bexu);
			// The CUE end is set to the same instant as the unit's time out, so the storage period
			// ends exactly at the departure.
			bexu.setBexuRuleEndDay(ufvTimeOutDate);
			bexu.setBexuEventEndTime(ufvTimeOutDate);

		}).throwIfError();

	}


	/**
	 * Manipulate the Unit Time in date and the storage CUE start for testing the storage
	 *
	 * @param inUfvGkey     Unit facility visit key
	 * @param inUfvTimeIn   The ufv time in
	 * @param inCueGkey     CUE Gkey
	 * @param inUserId      User Id
	 * @param inLineGkey    LineOp Gkey
	 */
	private void manipulateDateTimeForCueAndUnit(Serializable[] inUfvGkey, Date inUfvTimeIn, Serializable[] inCueGkey, String[] inUserId, Serializable[] inLineGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey[0]);
			ufv.updateUfvTimeIn(inUfvTimeIn);
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(inUfvGkey[0], ufv.getUfvUnit().getUnitId(), ChargeableUnitEventTypeEnum.STORAGE.getKey());
			// The gkey is handed back so guarantees and waivers can be applied to this storage
			// CUE.
			inCueGkey[0] = cue.getBexuGkey();
			assertNotNull(cue);
			// The CUE start is set to the same backdated instant as the UFV time in, so storage
			// counts from 15 days ago.
			cue.setBexuRuleStartDay(inUfvTimeIn);
			cue.setBexuEventStartTime(inUfvTimeIn);
			inUserId[0] = getTestUserContextAtYrd1111().getUserId();
			// This is the line operator's gkey, which the waiver field changes need.
			inLineGkey[0] = ufv.getUfvUnit().getUnitLineOperator().getBzuGkey();
		}).throwIfError();
	}

	/**
	 * Calculate the days paid on each guarantee list and set it to days paid list
	 *
	 * @param inGteList     guarantee list
	 * @param inDaysPaid    days paid returns in this
	 * @param inCtrId       container Id
	 */
	private void calculateDaysPaidForEachGuarantee(List<Guarantee> inGteList, List<Long> inDaysPaid, String inCtrId) {
		// This is the same pattern used when the guarantees were created. The formatter has no
		// zone set, so it prints in the JVM default zone. The Z offset keeps the instant exact
		// anyway.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
		for(Guarantee eachGuarantee : inGteList) {
			// A new response object is used for each guarantee so a days-paid value never carries
			// over from the previous one.
			ProposePaidThruDayResponseWsType inResponse = new ProposePaidThruDayResponseWsType();

			String guaranteeStartDate = formatter.format(eachGuarantee.getGnteGuaranteeStartDay());
			String guaranteeEndDate = formatter.format(eachGuarantee.getGnteGuaranteeEndDay());

			try {
				final IInventoryWsBizFacade bizFacade = (IInventoryWsBizFacade) PortalApplicationContext.getBean("inventoryWsBizFacade");
				bizFacade.proposePaidThruDay(getTestUserContextAtYrd1111(), inCtrId, "STORAGE", guaranteeEndDate, guaranteeStartDate,
						eachGuarantee.getGnteAppliedToPrimaryKey(), inResponse, true);
			} catch (BizViolation inBizViolation) {
				failOnException("unable to process paid thru day", inBizViolation);
			}
			// The value is collected in the same order as inGteList, which the callers index by
			// position.
			inDaysPaid.add(inResponse.getDaysPaid());
		}
	}


	/**
	 * @param inDaysBefore minus in days
	 * @param inZone TimeZone
	 * @return New Time that is minus in days before
	 */
	private Date getBeforeDate(int inDaysBefore, TimeZone inZone) {
		// Returns midnight at the start of the day that lies inDaysBefore days before today, in
		// the given zone. With 0 this is the start of today, so a guarantee "from 1 to 0" starts
		// at yesterday's midnight and ends at today's midnight.
		return Date.from(LocalDate.now(inZone.toZoneId()).minusDays(inDaysBefore).atStartOfDay(inZone.toZoneId()).toInstant());
	}

	/**
	 * @param inDaysAfter plus in days
	 * @param inZone TimeZone
	 * @return New Time that is plus in days After
	 */
	private Date getAfterDate(int inDaysAfter, TimeZone inZone) {
		return Date.from(LocalDate.now(inZone.toZoneId()).plusDays(inDaysAfter).atStartOfDay(inZone.toZoneId()).toInstant());
	}


	/**
	 * Creates a guarantee record
	 *
	 * @param inGuaranteeType Guarantee Type
	 * @param inExtractGkey CUE Gkey
	 * @param inUnitId Unit Id
	 * @param inLineId LineOp ID
	 * @param inUserId N4 User ID
	 * @param inStartDate Stating Date
	 * @param inEndDate Ending Date
	 * @param inAuthAmount Auth Amt
	 * @param inQuantity No of Days to be created
	 */
	private void createGuarantee(String inGuaranteeType, String inExtractGkey, String inUnitId, String inLineId, String inUserId, String inStartDate, String inEndDate, String inAuthAmount, String inQuantity) {
		sessionForYard1111().invokeRunnable(() -> {
			// The request is built and processed inside the yard session, so the guarantee is
			// stored under that session.
			String xmlStringWithExtractGkey = getRecordGuaranteeRequest(inGuaranteeType, inExtractGkey, inUnitId, inLineId, inUserId, inStartDate, inEndDate, inAuthAmount, inQuantity);
			createGuaranteeRecord(xmlStringWithExtractGkey);
		}).throwIfError();
	}


	/**
	 * Parses the guarantee request and processes it through the billing web service handler
	 *
	 * @param inXmlStringWithExtractGkey guarantee request xml
	 */
	private void createGuaranteeRecord(String inXmlStringWithExtractGkey) {
		// XML that cannot be parsed fails here rather than inside the handler.
		Document xmlDocument =  XmlUtil.parse(inXmlStringWithExtractGkey);
		assertNotNull(xmlDocument);
		MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
		EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();

		Element element = xmlDocument.getRootElement();
		try {
			// The whole billing root element is handed to the handler. The
			// record-guarantee-request inside it creates the guarantee against the CUE given in
			// appliedToPrimaryKey.
			new BillingWebServiceHandlerImpl().processUpdate(inOutMessageCollector, inOutMessage, getTestUserContextAtYrd1111(), element, null);
		} catch (Exception inException) {
			CarinaUtils.getCompactStackTrace(inException);
			fail("Following exception occured while creating guarantee record " + inException);
		}
	}

	/**
	 *
	 * @param inGuaranteeType Guarantee Type
	 * @param inExtractGkey CUE Gkey
	 * @param inUnitId Unit Id
	 * @param inLineId Line Id
	 * @param inUserId User Id
	 * @param inStartDate Start Date
	 * @param inEndDate End Date
	 * @param inAuthAmount Auth Amt
	 * @param inQuantity No of Days to be created
	 * @return String with CUE gkey and other details
	 */
	private static String getRecordGuaranteeRequest(String inGuaranteeType, String inExtractGkey, String inUnitId, String inLineId, String inUserId, String inStartDate, 
												String inEndDate, String inAuthAmount, String inQuantity) {
		// Values are concatenated into the XML without escaping, so the arguments must not contain
		// markup characters such as < or &.
		return "<billing>\n" +
				"        <record-guarantee-request>\n" +
				"                        <action>CREATE</action> \n" +
				"            <appliedToClass>INV</appliedToClass>\n" +
				"            <!-- Chargeable Unit Event Gkey-->\n" +
				"            <appliedToPrimaryKey>"+ inExtractGkey +"</appliedToPrimaryKey>\n" +
				"            <appliedToNaturalKey>"+ inUnitId +"</appliedToNaturalKey>\n" +
				"            <n4UserId>"+ inUserId +"</n4UserId>\n" +
				"            <externalEmailAddress>test.user@mail.example</externalEmailAddress>\n" +
				"               <!-- CREDIT_PREAUTHORIZE -->\n" +
				"            <guaranteeType>"+ inGuaranteeType +"</guaranteeType>\n" +
				"            <!-- in String XML_DATE_TIME_ZONE_FORMAT = \"yyyy-MM-dd'T'HH:mm:ss Z\"-->\n" +
				"            <guaranteeStartDay>"+ inStartDate +"</guaranteeStartDay>\n" +
				"            <guaranteeEndDay>"+ inEndDate +"</guaranteeEndDay>\n" +
				"            <quantity>"+ inQuantity +"</quantity>\n" +
				"            <guaranteeAmount>"+ inAuthAmount +"</guaranteeAmount>\n" +
				"            <voidedOrExpiredDate></voidedOrExpiredDate>\n" +
				"            <notes>QASKIPAUTHOIRZE#</notes>\n" +
				"            <!-- CREDIT -->\n" +
				"            <paymentType>CREDIT</paymentType>\n" +
				"            <guaranteeCustomer>"+ inLineId +"</guaranteeCustomer>      \n" +
				"            <guaranteeCustomerBizRole>LINEOP</guaranteeCustomerBizRole>\n" +
				"        </record-guarantee-request>\n" +
				"    </billing>";
	}

	/**
	 * JUnit 3 passes the test method name through this constructor.
	 */
	public UfvStorageGuaranteeCalculationSaTestSuite(String inS) {super(inS);}

	/**
	 * This is mandated by JUnit
	 *
	 * @return Test
	 */
	public static Test suite() {return new TestSuite(UfvStorageGuaranteeCalculationSaTestSuite.class);}

}
