package com.talbero.inventory.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {
	private EquipDamageType _dmgTyp1;
	private EqComponent _dmgCmp1;
	private EquipGrade _eqGrade;
	private static String _eventTypeId = "YI_Mobile_TestEvent";
	private EventType _eventType;
	private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();
	private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
	private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

	/**
	 * Tests that inspection fields set on a unit are shown on the mobile yard inspection screens,
	 * and that they are empty for a unit without them.
	 */
	public void testInspectionFieldsPopulation() {
		Unit unit1 = null;
		Unit unit2 = null;
		String ctrId1 = "CNTU114105";
		String ctrId2 = "CNTU114106";
		_argoTestCase.startHibernateAtYard1111();

		// Purging by the same ids used below makes each run start without leftover units; keep
		// these literals in step with ctrId1 and ctrId2.
		_ufvTestSuite.purgeUnitsByEqId("CNTU114105", ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId("CNTU114106", ContextHelper.getThreadComplex());

		// The unboxed settings throw if either is null. Turning off "stop prepopulate" lets the
		// inspection screens fill ISO and seal fields from the unit, which the seal assertions
		// rely on.
		Boolean stopISOPrepopulation = (Boolean) _argoTestCase.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO);
		if (stopISOPrepopulation) {
			_argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO, false);
		}
		Boolean stopSEALSPrepopulation = (Boolean) _argoTestCase.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS);
		if (stopSEALSPrepopulation) {
			_argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS, false);
		}

		// The setting changes are closed out in their own session before the units are built in a
		// fresh one.
		_argoTestCase.endHibernate();
		_argoTestCase.startHibernateAtYard1111();

		Equipment eq1 = null;
		try {
			eq1 = Container.findOrCreateContainer(ctrId1, "2200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y56.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
		} catch (BizViolation bizViolation) {
			// The exception is swallowed, so unit1 stays null and the assertNotNull below fails
			// the test.
			bizViolation.getMessage();
		}
		assertNotNull(unit1);

		_eqGrade = EquipGrade.findOrCreateEquipGrade("TEST_GRADE");
		assertNotNull(_eqGrade);
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_UE_GRADE, _eqGrade);
		unit1.setFieldValue(UnitField.UNIT_REMARK, "TEST");
		unit1.setFieldValue(UnitField.UNIT_SEAL_NBR1, "SEAL1");
		unit1.setFieldValue(UnitField.UNIT_FLEX_STRING01, "FLEX1");
		unit1.setFieldValue(UnitField.UNIT_DOOR_DIRECTION, DoorDirectionEnum.ANY);
		// OOG back of 1 cm is shown as "1" in the over-aft field.
		unit1.setFieldValue(UnitField.UNIT_OOG_BACK_CM, 1);
		unit1.setFieldValue(UnitField.UNIT_IS_OOG, true);
		_dmgTyp1 = EquipDamageType.findOrCreateEquipDamageType("DOOR", "DOOR", EquipClassEnum.CONTAINER);
		_dmgTyp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
		assertNotNull(_dmgTyp1);
		_dmgCmp1 = EqComponent.findOrCreateEqComponent("FLOOR", "FLOOR", EquipClassEnum.CONTAINER);
		_dmgCmp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
		assertNotNull(_dmgCmp1);
		UnitEquipDamages dmgs = new UnitEquipDamages();
		// The component becomes damage location L1 ("FLOOR (FLOOR Container)"), the type becomes
		// T1, and MAJOR shows as "Major".
		dmgs.addDamageItem(_dmgTyp1, _dmgCmp1, EqDamageSeverityEnum.MAJOR, new Date(), null);
		unit1.thisUnit().attachDamages(dmgs);
		// The placard is created only when missing, so reruns reuse the existing "1.1".
		Placard placard = Placard.findPlacard("1.1");
		if (placard == null) {
			placard = Placard.createPlacard("1.1", null, null);
		}
		// This observed placard is what the HAZ screen shows as placard 1 for the first unit.
		ObservedPlacard.createObservedPlacard(unit1, "1.1");

		// Weights are shown with one decimal and a "kg" unit: 20000D reads "20000.0", 1900D reads
		// "1900.0".
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 20000D);
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG, 1900D);
		// The CSC expiration is stored as text and shown unchanged as "0717".
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION, "0717");

		Equipment eq2 = null;
		try {
			eq2 = Container.findOrCreateContainer(ctrId2, "2200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y56.2", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
		} catch (BizViolation bizViolation) {
			// As above, a failed create leaves unit2 null for the assertion below.
			bizViolation.getMessage();
		}
		assertNotNull(unit2);
		// The session is ended before login so the web screens read the committed units.
		_argoTestCase.endHibernate();
		// The login scope names the same yard the units were created in.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		// navigate to YI icon
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, ctrId1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, "SEAL1");

		MobileLov lovDoorDir = getMobileLov(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, "Any");
		// Picklist fields are compared as gkey, "~~", then label; an empty picklist reads "~~ ----
		// ".
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, lovDoorDir.getGkey() + "~~" + lovDoorDir.getLabel());

		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "TEST");

		//navigate to DMG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
		assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);
		MobileLov lovDmgL1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "FLOOR (FLOOR Container)");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1, lovDmgL1.getGkey() + "~~" + lovDmgL1.getLabel());
		MobileLov lovDmgT1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR Container)");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, lovDmgT1.getGkey() + "~~" + lovDmgT1.getLabel());
		MobileLov lovDmgS1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S1, "Major");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S1, lovDmgS1.getGkey() + "~~" + lovDmgS1.getLabel());

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to OOG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_O_O_G_BUTTON);
		assertStaticMetafieldsPresent("MYI006");
		assertMetafieldPresent("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT);
		assertMetafieldsValue("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT, "1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to HAZ menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON);
		assertStaticMetafieldsPresent("MYI015");
		assertMetafieldPresent("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED);
		// Placarded must be YES before the placard picklist is checked.
		setMetafieldValue("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED, PlacardedEnum.YES);
		assertMetafieldPresent("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1);
		MobileLov lovPlacard = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "1.1");
		assertMetafieldsValue("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1, lovPlacard.getGkey() + "~~" + lovPlacard.getLabel());
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to SEL menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_S_E_L_BUTTON);
		assertStaticMetafieldsPresent("MYI008");
		assertMetafieldPresent("MYI008", InventoryMobileGuiMetafield.MY_SEAL1);
		assertMetafieldsValue("MYI008", InventoryMobileGuiMetafield.MY_SEAL1, "SEAL1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to WT menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_W_T_BUTTON);
		assertStaticMetafieldsPresent("MYI010");
		assertMetafieldPresent("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT);
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, "20000.0");
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT, "kg");

		assertMetafieldPresent("MYI010", InventoryMobileGuiMetafield.MY_TARE_WEIGHT);
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_TARE_WEIGHT, "1900.0");
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT, "kg");
		assertStaticMetafieldsPresent("MYI011");
		assertMetafieldPresent("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE);
		assertMetafieldsValue("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE, "0717");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to CONGRADE menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_A_D_D_BUTTON);
		assertStaticMetafieldsPresent("MYI012");
		assertMetafieldPresent("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE);
		MobileLov lovGrade = getMobileLov(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, "TEST_GRADE (TEST_GRADE)");
		assertMetafieldsValue("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, lovGrade.getGkey() + "~~" + lovGrade.getLabel());

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		// The first Back leaves the button menu for MYI002, the second returns to MYI001 for the
		// next container id.
		assertStaticMetafieldsPresent("MYI002");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

		//enter second container
		assertStaticMetafieldsPresent("MYI001");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, ctrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertStaticMetafieldsPresent("MYI002");
		// The second unit has no inspection data, so text fields are empty and picklists read "~~
		// ---- ".
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, "");
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, "~~ ---- ");
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "");

		//navigate to DMG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
		assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);

		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1, "~~ ---- ");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, "~~ ---- ");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S1, "~~ ---- ");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to OOG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_O_O_G_BUTTON);
		assertStaticMetafieldsPresent("MYI006");
		assertMetafieldPresent("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT);
		assertMetafieldsValue("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT, "");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to HAZ menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON);
		assertStaticMetafieldsPresent("MYI015");
		assertMetafieldPresent("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED);
		assertMetafieldsValue("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED, "~~ ---- ");
		assertMetafieldPresent("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1);
		assertMetafieldsValue("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "~~ ---- ");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to SEL menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_S_E_L_BUTTON);
		assertStaticMetafieldsPresent("MYI008");
		assertMetafieldPresent("MYI008", InventoryMobileGuiMetafield.MY_SEAL1);
		assertMetafieldsValue("MYI008", InventoryMobileGuiMetafield.MY_SEAL1, "");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to WT menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_W_T_BUTTON);
		assertStaticMetafieldsPresent("MYI010");
		assertMetafieldPresent("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT);
		// The numeric safe weight shows "0.0" rather than empty when unset.
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, "0.0");
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT, "kg");
		assertStaticMetafieldsPresent("MYI011");
		assertMetafieldPresent("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE);
		assertMetafieldsValue("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE, "");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to CONGRADE menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_A_D_D_BUTTON);
		assertStaticMetafieldsPresent("MYI012");
		assertMetafieldPresent("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE);
		assertMetafieldsValue("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, "~~ ---- ");
	}

	/**
	 * Finds or creates the test event type for units and gives it one updatable effect, then
	 * checks that exactly one effect is registered.
	 */
	private void createEventTypeWithFieldChanges() {
		_argoTestCase.startHibernateAtYard1111();
		_eventType = ServiceTestUtils.findOrCreateEventType(_eventTypeId, "IMYI Web Test Suite: I am a event type", LogicalEntityEnum.UNIT, null);
		Serializable eventTypeGkey = _eventType.getEvnttypeGkey();
		_argoTestCase.endHibernate();

		// Obsoletable deletion is disabled while the event effect is created
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
			_ufvTestSuite.startHibernateAtYard1111();
			// The effect list is read in its own session and used after that session ends.
			List eventEffects = _eventType.getEventEffects();
			_ufvTestSuite.endHibernate();

			// An effect is created only when none exists, so reruns against the same event type
			// keep the count at the single effect asserted below.
			if (eventEffects.isEmpty()) {
				FieldChanges changes = new FieldChanges();
				// Picks the unit update field at index 18, so reordering that list changes which
				// field the effect targets.
				changes.setFieldChange(ServicesField.EVNTEFF_FIELD_NAME, LogicalEntityEnum.UNIT.getUpdateFields().get(18).getFieldId());
				changes.setFieldChange(ServicesField.EVNTEFF_IS_UPDATABLE, true);
				changes.setFieldChange(ServicesField.EVNTEFF_EVENT_TYPE, eventTypeGkey);
				BizResponse br = _delegate.requestCreate(_rc.getUserContext(), "EventEffect", null, changes);
				assertTrueResponseSuccess("Unexpected exception occured when creating event effect", br);
			}
		} finally {
			// Re-enabled in finally so a failed create or assertion never leaves obsoletable
			// deletion off.
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}
		_ufvTestSuite.startHibernateAtYard1111();
		// Reloaded by gkey in a new session so the effect created through the delegate is visible.
		_eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
		Set<EventEffect> eventTypeEffects = _eventType.getEvnttypeEventEffects();
		assertNotNull("Event Type has no registered effects", eventTypeEffects);
		// Exactly one effect is expected, matching the single create above.
		assertEquals("Event Type has no registered effects", 1, eventTypeEffects.size());
		_ufvTestSuite.endHibernate();
	}

}
