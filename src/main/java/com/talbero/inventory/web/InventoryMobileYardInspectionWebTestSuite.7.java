package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.metafield.business.DbMetafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FrameworkComponentUtils;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Web tests for the mobile yard inspection flows: bundling payload equipment, recording
 * service events with notes, and checking flex date and flex string updates through the
 * mobile screens.
 */
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {

	private String _ctrId = "YIP1234001";
	private String _payloadCtrId1 = "PAY1234001";

	private EquipDamageType _dmgTyp1;
	private EqComponent _dmgCmp1;

	private Serializable _unitGkey;
	private EventType _eventType;
	private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
	private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

	/**
	 * Creates a payload container in the yard, bundles it to the unit through the mobile screens,
	 * and records one minor damage on it. It then checks the bundle roles and the damage fields in
	 * a fresh session.
	 */
	public void testPayLoadEquipmentDamages() {
		Unit payloadUnit = null;
		try {
			_argoTestCase.startHibernateAtYard1111();
			Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId1, "4200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				payloadUnit = _invTestSuite.createYardUnit(eq2,
					ContextHelper.getThreadYard(),
					"Y54.1",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(payloadUnit);
			// The session is ended before the web login, so the browser flow does not run inside
			// this test session.
			_argoTestCase.endHibernate();
		} catch (Exception ex) {
			fail("Failed to create units for bundling " + ex.getMessage());
		}
		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		// Sending a container id moves from the entry screen MYI001 to unit details MYI002.
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Unit Details screen for the Unit _ctrId.
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// Add payload.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);
		assertStaticMetafieldsPresent("MYI009");
		assertMetafieldPresent("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
		assertMetafieldPresent("MYI009", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1);
		// The first submit leaves the bundle id empty, so the required-field validation is
		// expected. The id is set only after that and the button is pressed again.
		jsfSubmitButton("MYI009", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1);
		assertJsfValidation("Required field missing: Enter a value for \"fields.myBundleID1.label-long\".");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId1);
		jsfSubmitButton("MYI009", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1);
		// Add Payload Damage.
		MobileLov myDmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR Container)");
		MobileLov myDmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "FLOOR (FLOOR Container)");
		Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, EqDamageSeverityEnum.MINOR);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
		setMetafieldValuesInVariform("MYI020", values);
		// Submit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Each SEND steps back one screen: first from the damage form to the payload screen
		// MYI009, then to unit details MYI002.
		assertStaticMetafieldsPresent("MYI009");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Commit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Asserts
		_argoTestCase.startHibernateAtYard1111();
		// The unit is read in a new session after COMMIT, so the assertions see what the mobile
		// flow saved.
		Unit unit = Unit.hydrate(_unitGkey);
		// Primary Equipment
		UnitEquipment primaryUe = null;
		UnitEquipment payLoadUe = null;
		// Exactly one payload must be attached. The loop below then picks out the payload and
		// primary equipment by role.
		int payLoadCount = unit.getAttachedPayloadCount();
		assertEquals("Payload count is not correct", 1, payLoadCount);
		Set ueSet = unit.getUnitUeSet();
		for (Object anUeSet : ueSet) {
			UnitEquipment ue = (UnitEquipment) anUeSet;
			if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				payLoadUe = ue;
			} else if (EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole())) {
				primaryUe = ue;
			}
		}
		assertNotNull(payLoadUe);
		assertNotNull(primaryUe);
		assertEquals("Error bundling payload " + _payloadCtrId1 + "to Unit " + _ctrId,
			_payloadCtrId1,
			payLoadUe.getUeEquipment().getEqIdFull());
		assertEquals(_ctrId + " is not primary Equipment for Unit " + _ctrId,
			_ctrId,
			primaryUe.getUeEquipment().getEqIdFull());
		// Payload Damages.
		List list = payLoadUe.getUeDamages().getDmgsItems();
		// Only the first damage item is checked. get(0) throws if no damage was recorded on the
		// payload.
		UnitEquipDamageItem dmgItem = (UnitEquipDamageItem) list.get(0);
		assertNotNull(dmgItem);
		assertEquals("Damage Severity is NOT set",
			EqDamageSeverityEnum.MINOR,
			dmgItem.getDmgitemSeverity());
		assertEquals("Damage Type is NOT set",
			_dmgTyp1,
			dmgItem.getDmgitemType());
		assertEquals("Damage Location is NOT set",
			_dmgCmp1,
			dmgItem.getDmgitemComponent());
		_argoTestCase.endHibernate();
	}

	/**
	 * Record the service event using Event Notes.
	 */
	public void testRecordServiceEventForEventNotes() {
		// Create the test event type
		this.createEventTypeWithFieldChanges();

		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Update Unit Iso Code
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// Record Service Event
		setMetafieldValue("MYI002",
			InventoryMobileGuiMetafield.MY_SERVICE_EVENT,
			"YI_Mobile_TestEvent~~YI_Mobile_TestEvent");
		// Update Event Notes for Record Service Event
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON);
		assertStaticMetafieldsPresent("MYI018");
		String eventNotes = "TESTED";
		setMetafieldValue("MYI018", InventoryMobileGuiMetafield.MY_EVENT_NOTES, eventNotes);
		// Submit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Asserts
		_argoTestCase.startHibernateAtYard1111();
		Unit unit = _ufvTestSuite.reloadUnitById(_ctrId);
		assertNotNull(unit);
		EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
		// Only the most recent event of this type is checked, so older events of the same type on
		// the unit do not affect the assertion.
		Event event = eventManager.getMostRecentEventByType(_eventType, unit);
		assertNotNull(event);
		// Verify Event Notes in Record Service Event
		assertEquals("Event Notes is NOT updated", event.getEvntNote(), eventNotes);
		_argoTestCase.endHibernate();
	}

	/**
	 * Creates a yard unit and imports a flex date metafield and an event type whose effect sets
	 * that field. It then records the event through the mobile screens and checks the unit's
	 * active facility visit flex date.
	 */
	public void testRecordServiceEventForFlexDate() {
		Unit unit = null;
		String ctrId1 = "PAVU8383893";
		_argoTestCase.startHibernateAtYard1111();
		// The purge runs in its own session and ends before the create session starts. This leaves
		// no unit from an earlier run holding this container id.
		_ufvTestSuite.purgeUnitsByEqId(ctrId1, ContextHelper.getThreadComplex());
		_argoTestCase.endHibernate();
		_argoTestCase.startHibernateAtYard1111();
		try {
			Equipment eq1 = Container.findOrCreateContainer(ctrId1, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit = _invTestSuite.createYardUnit(eq1,
					ContextHelper.getThreadYard(),
					"Y55.1",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit);
			_unitGkey = unit.getUnitGkey();
		} catch (BizViolation inBizViolation) {
			inBizViolation.getStackTrace();
		}
		_argoTestCase.endHibernate();

		// import metafield with flex date rule
		_argoTestCase.importSnxFromFile("SnxDbMetafieldImporterUnitFlexDate01.xml",
			_rc.getUserContext());
		// The dictionary must be refreshed after the metafield import and before the event type
		// import, so the flex field named by the event effect can be resolved.
		FrameworkComponentUtils.refreshMetafieldDictionary(_rc.getUserContext(), false);
		_argoTestCase.importSnxFromFile("eventTypeWithFlexDateEffect.xml", _rc.getUserContext());

		// get EventEffect
		_argoTestCase.startHibernateAtYard1111();
		EventType eventType = EventType.findEventType("CUSTOM_Mobile_TestEvent");
		// Only the gkey is kept, because the event type entity belongs to a session that ends
		// below. It is loaded again from the gkey in the assert session.
		Serializable eventTypeGkey = eventType.getEvnttypeGkey();
		Set eventEffectList = eventType.getEvnttypeEventEffects();
		EventEffect field = null;
		if (eventEffectList != null) {
			// Only the last effect visited is kept. With more than one effect, which one is kept
			// depends on the set's iteration order.
			for (Object fieldRule1 : eventEffectList) {
				field = (EventEffect) fieldRule1;
			}
		}
		_argoTestCase.endHibernate();
		_argoTestCase.startHibernateAtYard1111();
		// The unit must be found by id in a fresh session before the web flow looks it up.
		unit = _ufvTestSuite.reloadUnitById(ctrId1);
		assertNotNull(unit);
		_argoTestCase.endHibernate();

		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, ctrId1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Update Unit Iso Code
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// Record Service Event
		setMetafieldValue("MYI002",
			InventoryMobileGuiMetafield.MY_SERVICE_EVENT,
			"CUSTOM_Mobile_TestEvent~~CUSTOM_Mobile_TestEvent");
		// Update FlexDate Field for Record Service Event
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON);
		assertStaticMetafieldsPresent("MYI018");
		// field stays null when the event type has no effects, and this line then throws.
		String fieldName = field.getEvnteffFieldName();
		MetafieldId fieldId = MetafieldIdFactory.valueOf(fieldName);
		assertDynamicMetafieldPresent("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId);
		String flexDate = "2019-08-11 10:10:10";
		setDynamicMetafieldValue("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId, flexDate);
		// Submit and commit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Asserts
		_argoTestCase.startHibernateAtYard1111();
		unit = _ufvTestSuite.reloadUnitById(ctrId1);
		assertNotNull(unit);

		EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
		EventType eventType1 = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
		Event event = eventManager.getMostRecentEventByType(eventType1, unit);
		assertNotNull(event);
		// The unit needs an active facility visit before its flex fields can be read.
		assertNotNull(unit.getUnitActiveUfvNowActive());
		// Verify FlexDate Field in Record Service Event
		assertEquals("UfvFlexDate 01 is NOT updated", unit.getUnitActiveUfvNowActive().getUfvFlexDate01().toString(), "2019-08-11 10:10:10.0");
		_argoTestCase.endHibernate();
	}

	/**
	 * Record the Service Event using Flex String.
	 */
	public void testRecordServiceEventForFlexString() {
		String ctrId1 = "LAKS8383893";
		// Lambdas may only capture effectively final locals, so these one-element arrays carry
		// results out of each session callback into the web steps and later sessions.
		final Unit[] unit = {null};
		final EventEffect[] field = {null};
		final Serializable[] eventTypeGkey = new Serializable[1];

		// throwIfError makes a failure inside the session callback fail the test instead of
		// passing silently.
		_argoTestCase.sessionForYard1111().throwIfError()
					 .invokeRunnable(() -> _ufvTestSuite.purgeUnitsByEqId("LAKS8383893", ContextHelper.getThreadComplex()));

		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			try {
				Equipment eq1 = Container.findOrCreateContainer("LAKS8383893", "4200", DataSourceEnum.TESTING);
				if (eq1 != null) {
					unit[0] = _invTestSuite.createYardUnit(eq1,
						ContextHelper.getThreadYard(),
						"Y55.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
				}
				assertNotNull(unit[0]);
				_unitGkey = unit[0].getUnitGkey();
			} catch (BizViolation inBizViolation) {
				inBizViolation.getStackTrace();
			}

		});

		// import metafield with flex string rule
		_argoTestCase.importSnxFromFile("SnxDbMetafieldImporterUfvFlexString03.xml",
			_rc.getUserContext());
		FrameworkComponentUtils.refreshMetafieldDictionary(_rc.getUserContext(), false);
		_argoTestCase.importSnxFromFile("eventTypeWithFlexStringEffect.xml", _rc.getUserContext());

		// get EventEffect
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			EventType eventType = EventType.findEventType("UNIT_CUST_MANUAL_INSPECTION");
			eventTypeGkey[0] = eventType.getEvnttypeGkey();
			Set eventEffectList = eventType.getEvnttypeEventEffects();
			if (eventEffectList != null) {
				for (Object fieldRule1 : eventEffectList) {
					field[0] = (EventEffect) fieldRule1;
				}
			}

		});
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			unit[0] = _ufvTestSuite.reloadUnitById("LAKS8383893");
			assertNotNull(unit[0]);
		});

		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "LAKS8383893");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Record Service Event.
		setMetafieldValue("MYI002",
			InventoryMobileGuiMetafield.MY_SERVICE_EVENT,
			"UNIT_CUST_MANUAL_INSPECTION~~UNIT_CUST_MANUAL_INSPECTION");
		// Update Flex String for Record Service Event.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON);
		assertStaticMetafieldsPresent("MYI018");
		// field[0] is null if the event type has no effects, and this call then throws.
		String fieldName = field[0].getEvnteffFieldName();
		MetafieldId fieldId = MetafieldIdFactory.valueOf(fieldName);
		assertDynamicMetafieldPresent("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId);
		// Entered as "1~~1", the flex string is expected to read back as "1".
		setDynamicMetafieldValue("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId, "1~~1");
		// Submit and commit.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Asserts.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			// The unit is reloaded after COMMIT so the flex string reflects what the mobile flow
			// saved.
			unit[0] = _ufvTestSuite.reloadUnitById("LAKS8383893");
			assertNotNull(unit[0]);

			EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
			EventType eventType1 = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey[0]);
			Event event = eventManager.getMostRecentEventByType(eventType1, unit[0]);
			assertNotNull(event);
			assertNotNull(unit[0].getUnitActiveUfvNowActive());
			// Verify Flex String Field in Record Service Event.
			assertEquals("UfvFlexString03 is NOT updated",
				unit[0].getUnitActiveUfvNowActive().getUfvFlexString03(),
				"1");
		});
		// Removes the flex string metafield imported above and refreshes the dictionary, so the
		// field rule does not carry over into later tests. Only the first match is deleted.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
		// clear Metafield
		DomainQuery dq = QueryUtils.createDomainQuery("DbMetafield")
								   .addDqPredicate(PredicateFactory.eq(ConfigSettingField.MFDO_ID,
									   UnitField.UFV_FLEX_STRING03.getFieldId()));
		List<DbMetafield> dbMetafields = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if (!dbMetafields.isEmpty()) {
			HibernateApi.getInstance().delete(dbMetafields.get(0));
		}

		});
		FrameworkComponentUtils.refreshMetafieldDictionary(_rc.getUserContext(), false);
	}

}
