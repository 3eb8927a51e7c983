package com.talbero.inventory.web;

import com.meterware.httpunit.WebForm;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;
import org.apache.log4j.Logger;

// Web tests for yard inspection in the mobile flow.
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {

	/**
	 * Fixed equipment ids reused on every run; tearDown purges each one so the next run starts
	 * without units for them.
	 */
	private String _ctrId = "YIP1234001";
	private String _bdlCtrId = "BDL00000001";
	private String _payloadCtrId = "PAY00000001";
	private String _bdlCtrId2 = "BDL00000002";
	private String _payloadCtrId2 = "PAY00000002";
	private String _payloadCtrId3 = "PAY00000003";
	private String _payloadCtrId4 = "PAY00000004";
	private String _payloadCtrId5 = "PAY00000005";
	private String _payloadCtrId6 = "PAY00000006";
	private String _payloadCtrId7 = "PAY00000007";
	private String _gensetId = "GEN00000001";
	private String _payloadCtrId1 = "PAY1234001";

	private EquipDamageType _dmgTyp1;
	private EquipDamageType _dmgTyp2;
	private EqComponent _dmgCmp1;
	private EquipGrade _eqGrade;
	private Serializable _unitGkey;

	private static String _eventTypeId = "YI_Mobile_TestEvent";
	private EventType _eventType;

	private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
	/**
	 * Both helper suites get the same "YIP" argument.
	 */
	private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
	private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");
	private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInspectionWebTestSuite.class);

	private void createEventTypeWithEventEffectsTempReqd() {
		// One-element array because the lambdas can only capture effectively final locals; it
		// carries the event type gkey out of the session into the later create and reload steps.
		final Serializable[] eventTypeGkey = new Serializable[1];
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_eventType = ServiceTestUtils.findOrCreateEventType(
					"UNIT_TEST",
					"IMYI Web Test Suite: I am a event type",
					LogicalEntityEnum.UNIT, null);
			eventTypeGkey[0] = _eventType.getEvnttypeGkey();
		});

		// Obsoletable delete is turned off only around the effect check and creation; the finally
		// block turns it back on even when the create assertion fails, so later tests do not run
		// with it off.
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
			//Check if event effects exist before creating them
			final List[] eventEffects = new List[1];
			_ufvTestSuite.sessionForYard1111().throwIfError().invokeRunnable(
					() -> eventEffects[0] = _eventType.getEventEffects()
			);

			// The effect is created only when the type has none, so repeated runs keep exactly one
			// effect, which the size check of 1 below depends on.
			if (eventEffects[0].isEmpty()) {

				FieldChanges changes = new FieldChanges();
				changes.setFieldChange(ServicesField.EVNTEFF_FIELD_NAME, LogicalEntityEnum.UNIT.getUpdateFields().get(79).getFieldId());
				changes.setFieldChange(ServicesField.EVNTEFF_IS_UPDATABLE, Boolean.TRUE);
				changes.setFieldChange(ServicesField.EVNTEFF_IS_REQUIRED, Boolean.TRUE);
				changes.setFieldChange(ServicesField.EVNTEFF_IS_TRACEABLE, Boolean.TRUE);
				changes.setFieldChange(ServicesField.EVNTEFF_EVENT_TYPE, eventTypeGkey[0]);
				BizResponse br = _delegate.requestCreate(_rc.getUserContext(), "EventEffect", null, changes);
				assertTrueResponseSuccess("Unexpected exception occured when creating event effect", br);
			}

		} finally {
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}

		// Reloads the type by gkey in a fresh session so the effect set reflects the effect
		// created through the delegate, not the instance held from the first session.
		_ufvTestSuite.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey[0]);
			Set<EventEffect> eventTypeEffects = _eventType.getEvnttypeEventEffects();
			assertNotNull("Event Type has no registered effects", eventTypeEffects);
			assertEquals("Event Type has no registered effects", 1, eventTypeEffects.size());
		});
	}

	/**
	 * Creates a container unit and a genset accessory unit in the same slot, then attaches the
	 * genset to the container. Any exception becomes a test failure.
	 */
	private void createUnitWithGenset(Unit inOutUnit1, Unit inOutUnit2) {
		try {
			_argoTestCase.startHibernateAtYard1111();
			Equipment eq = null;

			// The accessory type is created on first use so the accessory lookup below can find
			// its type.
			EquipType eqType = EquipType.findEquipType("MG01");
			if(eqType == null) {
				eqType = EquipType.createEquipType("MG01", EquipClassEnum.ACCESSORY);
			}

			eq = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);

			if (eq != null) {
				inOutUnit1 = _invTestSuite.createYardUnit(eq,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(inOutUnit1);

			eq = Accessory.findOrCreateAccessory(_gensetId, "MG01", DataSourceEnum.TESTING);

			if (eq != null) {
				inOutUnit2 = _invTestSuite.createYardUnit(eq,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(inOutUnit2);

			inOutUnit1.attachEquipment(inOutUnit2.getUnitEquipment(_gensetId).getUeEquipment(), EqUnitRoleEnum.ACCESSORY, true);

			// Rehydrates both units after the attach so the bundle check reads current state.
			inOutUnit1 = Unit.hydrate(inOutUnit1.getUnitGkey());
			inOutUnit2 = Unit.hydrate(inOutUnit2.getUnitGkey());

			assertTrue("Unit " + _bdlCtrId2 + " has not been bundled",
					inOutUnit1.getAttachedUnits(EqUnitRoleEnum.ACCESSORY).contains(inOutUnit2));

			_argoTestCase.endHibernate();
		} catch (Exception ex) {
			fail("Failed to create yard units " + ex.getMessage());
		}

	}

	/*
    Checks that expected values are in the provided field. Useful for tests where values are auto-populated.
     */
	private void assertMetafieldValue(String inVariformId, MetafieldId inMetafieldId, String[] inValue) {
		WebForm form = getDialog().getForm();
		if (form != null) {
			String formId = form.getName();

			// Builds the rendered input name. For example, form "f", variform "MYI004" and
			// metafield "X" give "f:MYI004-X_input".
			String clientId = formId + ":" + inVariformId + "-" + inMetafieldId + "_input";

			String[] names = form.getParameterNames();
			// Stops at the first parameter whose name matches; a missing form or no matching name
			// falls through to the failure below.
			for (String name : names) {
				if (name.equals(clientId)) {
					boolean foundValue = false;

					String value = form.getParameterValue(name);

					for (String s : inValue) {
						if (value.equals(s)) {
							foundValue = true;
							break;
						}
					}

					if (!foundValue) {
						assertEquals("Auto-populated value in field is not the same as expected", value);
					}

					return;
				}

			}
		}

		Assert.fail(inVariformId + " " + inMetafieldId + " is not found on the current page");
	}

	/**
	 * Only SEVERE messages fail the test; warnings and info pass. The caller's text is logged
	 * before the failure so it appears alongside the collector dump.
	 */
	private void assertTrueResponseSuccess(String inErrMsg, MessageCollector inResponse) {
		if (inResponse.containsMessageLevel(MessageLevel.SEVERE)) {
			LOGGER.error(inErrMsg);
		}
		assertTrueResponseSuccess(inResponse);
	}

	private void assertTrueResponseSuccess(MessageCollector inMessageCollector) {
		if (inMessageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
			fail("Request failed. SEVERE Errors in message collector: " + inMessageCollector.toString());
		}
	}

	/**
	 * Entering -33 for the reefer temperature through the mobile inspection must leave the unit
	 * marked as requiring power.
	 */
	public void testPowerReqdFlagUpdateBasedonTemp() {
		String equipId = "EQID2195760";
		String myISOCode = "2030";
		Serializable unitGkey = null;
		_argoTestCase.startHibernateAtYard1111();
		// Leftover units for this id from earlier runs are purged in their own session before the
		// unit is created again.
		_ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex());

		_argoTestCase.endHibernate();

		_argoTestCase.startHibernateAtYard1111();

		Equipment eq = null;
		try {
			eq = Container.findOrCreateContainer(equipId, myISOCode, DataSourceEnum.TESTING);

			Unit unit = null;
			if (eq != null) {
				unit = _invTestSuite.createYardUnit(eq,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit);
			unitGkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			inBizViolation.printStackTrace();
		}

		_argoTestCase.endHibernate();


		// Login happens only after the session that created the unit has ended, so the web flow
		// works on the stored unit.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		// The TMP button leads to form MYI004, which holds the reefer temperature and power
		// fields.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE);

		// change temperature to -33
		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE, "-33");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// SEND applies the form and COMMIT saves it; the database checks below run only after
		// both.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		_argoTestCase.startHibernateAtYard1111();

		Unit unit = Unit.hydrate(unitGkey);

		assertEquals("Unit Requires Power is expected to be true", unit.getUnitRequiresPower(), Boolean.TRUE);

		_argoTestCase.endHibernate();
	}

	/**
	 * Starts the unit powered and requiring power, then switches power off and on through the
	 * mobile flow. Each change must keep requires-power true and record the matching disconnect or
	 * connect event.
	 */
	public void testRecordedEventOfUpdatingOnPowerStatusInReeferContainerInYardInspction() {


		String equipId = "LGKU0235844";
		String myISOCode = "2030";
		final Serializable[] unitGkey = new Serializable[1];

		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
				() -> _ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex()));


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Equipment eq = null;
			try {
				eq = Container.findOrCreateContainer(equipId, myISOCode, DataSourceEnum.TESTING);

				Unit unit = null;
				if (eq != null) {
					unit = _invTestSuite.createYardUnit(eq,
							ContextHelper.getThreadYard(),
							"Y54.1",
							CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
				}
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();
				// These values set the starting state, so the first pass is a real change from on
				// to off power.
				unit.setFieldValue(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);
				unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);
				unit.setFieldValue(UnitField.UNIT_TEMP_REQUIRED_C, -10.0D);


			} catch (BizViolation inBizViolation) {
				LOGGER.error("Problem to creating Unit ", inBizViolation);
			}
		});


		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);

		// take the unit off power
		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.FALSE);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Unit unit = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit);

			assertEquals("Unit Requires Power is expected to be true", unit.getUnitRequiresPower(), Boolean.TRUE);
			assertEquals("Unit On power is expected to be true ", unit.getUnitIsPowered(), Boolean.FALSE);

			assertTrue(" Unit power dis connnect event not recorded ", sm().hasEventTypeBeenRecorded(EventEnum.UNIT_POWER_DISCONNECT, unit));

		});

		// The second pass reuses the same login and starts again from container entry on MYI001.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);

		// put the unit back on power
		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.TRUE);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Unit unit = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit);

			assertEquals("Unit Requires Power is expected to be true", unit.getUnitRequiresPower(), Boolean.TRUE);
			assertEquals("Unit On power is expected to be false ", unit.getUnitIsPowered(), Boolean.TRUE);
			assertTrue(" Unit power connnect event not recorded ", sm().hasEventTypeBeenRecorded(EventEnum.UNIT_POWER_CONNECT, unit));

		});


	}

	/**
	 * Uses a different ISO code from the reefer test and expects the commit to be refused rather
	 * than the unit put on power.
	 */
	public void testRecordedEventOfUpdatingOnPowerStatusInNonReeferContainerInYardInspction() {


		String equipId = "LGKU1235844";
		String myISOCode = "2200";
		final Serializable[] unitGkey = new Serializable[1];

		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
				() -> _ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex()));


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Equipment eq = null;
			try {
				eq = Container.findOrCreateContainer(equipId, myISOCode, DataSourceEnum.TESTING);

				Unit unit = null;
				if (eq != null) {
					unit = _invTestSuite.createYardUnit(eq,
							ContextHelper.getThreadYard(),
							"Y54.1",
							CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
				}
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();

			} catch (BizViolation inBizViolation) {
				LOGGER.error("Problem to creating Unit ", inBizViolation);
			}
		});


		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);

		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.TRUE);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


		String errorMsg = extractErrorMessage();

		assertNotNull(errorMsg);
		// The message must match exactly, including the equipment id, e.g. "Unit LGKU1235844 can
		// not be put On-Power. It is not a live reefer."
		assertTrue("Wrongly fetching reefer container ", errorMsg.equals("Unit " + equipId + " can not be put On-Power. It is not a live reefer."));


	}

	/**
	 * The bean is fetched from Roastery on every call rather than kept in a field.
	 */
	private ServicesManager sm() {
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	private EventManager em() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	/**
	 * The parent tearDown runs first; all purges then share one hibernate session at yard 1111.
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		//for argo test case
		_argoTestCase.startHibernateAtYard1111();

		Unit unit = Unit.hydrate(_unitGkey);
		_ufvTestSuite.purgeUnits(unit.getUnitEquipment(), unit.getUnitComplex());

		// Purging by id is applied to every fixed id, whether or not the test that just ran
		// created a unit for it.
		_ufvTestSuite.purgeUnitsByEqId(_bdlCtrId, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_bdlCtrId2, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId2, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId3, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId4, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId5, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId6, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId7, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_gensetId, ContextHelper.getThreadComplex());

		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId1, ContextHelper.getThreadComplex());

		// Cleared so a later test does not reuse this unit gkey.
		_unitGkey = null;
		_argoTestCase.endHibernate();

	}
}
