/*
 * Checks that InventoryControlUtils.isWeightWithinLimitForHandling returns true for single and
 * twin 40-foot units with known or null gross weights, and for one NOMXX unit. Each test runs
 * inside a yard session, builds EasyMock visit chains through getUfvByGrossWeightNomEquipLength,
 * and hands them to one of two assert helpers that fix the CHE kind and handling type. setUp
 * installs the test CHE weight-limit settings before any test body runs.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.CheUnitHandlingTypeEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import org.easymock.EasyMock;

public class InventoryControlUtilsSaTestSuite extends AbstractInventoryTestCase {

	public InventoryControlUtilsSaTestSuite(final String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		// The base setup runs first; the weight-limit settings are then written inside a yard
		// session, and throwIfError turns any failure in that session into a setup failure.
		super.setUp();
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.setTestCheWeightLimitsSettingForTest(InventoryTestUtils.getTestSettingsForCheWeightLimits());
		}).throwIfError();
	}

	/**
	 * A lone NOM40 unit whose weight is null, with no twin, must still pass the ASH lift check.
	 */
	public void testUnitWeightIsNullTwinUfvIsNull() {
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(null);
			assertWeightWithinLimitForHandling(ufv, null);
		}).throwIfError();
	}

	public void testUnitWeightNotNullTwinUfvIsNull() {
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(10000D);
			UnitFacilityVisit twinUfv = getUfv(null);
			// Only the 10000 kg unit is checked; null is passed as the twin.
			assertWeightWithinLimitForHandling(ufv, null);
		}).throwIfError();
	}

	public void testTwinUnitsWeightValidation() {
		// First 40' unit weight = 10000KG. Second 40' unit weight = null
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(10000D);
			UnitFacilityVisit twinUfv = getUfv(null);
			assertWeightWithinLimitForHandling(ufv, twinUfv);
		}).throwIfError();

		// First 40' unit weight = null. Second 40' unit weight = 10000KG
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(null);
			UnitFacilityVisit twinUfv = getUfv(10000D);
			assertWeightWithinLimitForHandling(ufv, twinUfv);
		}).throwIfError();

		// First 40' unit weight = 10000KG. Second 40' unit weight = 10000KG
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(10000D);
			UnitFacilityVisit twinUfv = getUfv(10000D);
			assertWeightWithinLimitForHandling(ufv, twinUfv);
		}).throwIfError();


		// First 40' unit weight = null. Second 40' unit weight = null
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(null);
			UnitFacilityVisit twinUfv = getUfv(null);
			assertWeightWithinLimitForHandling(ufv, twinUfv);
		}).throwIfError();
	}

	public void testUnitWeightValidationAutoTruck() {
		// First 40' unit weight = 100000KG. Second 40' unit weight = null
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getUfv(100000D);
			UnitFacilityVisit twinUfv = getUfv(null);
			assertAutoTruckWeightWithinLimitForCarry(ufv, twinUfv);
		}).throwIfError();

		// First 40' unit weight = 100000KG. Second 40' unit weight = 100000KG
		sessionForYard1111().invokeRunnable(() -> {
			// The pair totals 200000 kg, and this must still be within the ITV carry limit under
			// the test settings.
			UnitFacilityVisit ufv = getUfv(100000D);
			UnitFacilityVisit twinUfv = getUfv(100000D);
			assertAutoTruckWeightWithinLimitForCarry(ufv, twinUfv);
		}).throwIfError();
	}

	public void testUnitWeightNotNullNomXX() {
		// Unit weight = 10000KG and nomXX length container
		sessionForYard1111().invokeRunnable(() -> {
			// Same single-unit ASH lift check, but the equipment type reports NOMXX in place of
			// NOM40.
			UnitFacilityVisit ufv = getUfvByGrossWeightNomEquipLength(10000D, EquipNominalLengthEnum.NOMXX);
			assertWeightWithinLimitForHandling(ufv, null);
		}).throwIfError();
	}

	/**
	 * Fixes the equipment to ASH with a LIFT handling type; a false result fails the calling test.
	 */
	private static void assertWeightWithinLimitForHandling(final UnitFacilityVisit inUfv, final UnitFacilityVisit inTwinUfv) {
		assertTrue(InventoryControlUtils.isWeightWithinLimitForHandling(CheKindEnum.ASH, CheUnitHandlingTypeEnum.LIFT, inUfv, inTwinUfv));
	}

	/**
	 * Fixes the equipment to ITV with a CARRY handling type.
	 */
	private static void assertAutoTruckWeightWithinLimitForCarry(final UnitFacilityVisit inUfv, final UnitFacilityVisit inTwinUfv) {
		assertTrue(InventoryControlUtils.isWeightWithinLimitForHandling(CheKindEnum.ITV, CheUnitHandlingTypeEnum.CARRY, inUfv, inTwinUfv));
	}

	private static UnitFacilityVisit getUfv(final Double inGrossWeight) {
		// Every test unit built through this helper is NOM40 unless a test calls the longer
		// builder directly.
		return getUfvByGrossWeightNomEquipLength(inGrossWeight, EquipNominalLengthEnum.NOM40);
	}

	/**
	 * Builds the chain visit → unit → primary equipment → equipment type, so the code under test
	 * can reach both the gross weight and the nominal length.
	 */
	private static UnitFacilityVisit getUfvByGrossWeightNomEquipLength(
			final Double inGrossWeight,
			final EquipNominalLengthEnum inEquipNominalLengthEnum) {

		// Nice mocks return default values for calls that are not stubbed, and anyTimes lets the
		// code under test call each stub repeatedly.
		EquipType eqType = EasyMock.createNiceMock(EquipType.class);
		EasyMock.expect(eqType.getEqtypNominalLength()).andReturn(inEquipNominalLengthEnum).anyTimes();

		Equipment primaryEq = EasyMock.createNiceMock(Equipment.class);
		EasyMock.expect(primaryEq.getEqEquipType()).andReturn(eqType).anyTimes();


		Unit unit = EasyMock.createNiceMock(Unit.class);
		EasyMock.expect(unit.getUnitGoodsAndCtrWtKg()).andReturn(inGrossWeight).anyTimes();
		EasyMock.expect(unit.getPrimaryEq()).andReturn(primaryEq).anyTimes();


		UnitFacilityVisit ufv = EasyMock.createNiceMock(UnitFacilityVisit.class);
		EasyMock.expect(ufv.getUfvUnit()).andReturn(unit).anyTimes();

		// Replay moves all four mocks from recording to answering; the stubbed values are returned
		// only after this call.
		EasyMock.replay(eqType, primaryEq, unit, ufv);

		return ufv;
	}
}
