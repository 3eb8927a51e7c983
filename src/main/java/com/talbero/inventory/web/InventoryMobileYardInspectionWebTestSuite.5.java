package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Web tests for the mobile yard inspection screens. The genset damage test
 * drives the inspection screens and checks the damage entries.
 */
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase{

	/**
	 * Container id used by the setup and typed into screen MYI001 twice (lines 144 and 327), so
	 * all three uses must stay the same value.
	 */
	private String _bdlCtrId2 = "BDL00000002";
	/**
	 * Accessory id for the genset. The check on screen MYI005 expects this exact value in the
	 * genset id field.
	 */
	private String _gensetId = "GEN00000001";

	/**
	 * Used here only for createYardUnit.
	 */
	private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

	/**
	 * Seeds seven accessory damage types and components, bundles a genset onto a container in the
	 * yard, and enters seven damages across two pages of MYI019. It then commits, reopens the same
	 * container and checks that type, location and severity were kept for each position.
	 */
	public void testGensetDamages(){
		String bdlCtrId2 = _bdlCtrId2;
		String gensetId = _gensetId;
	
		Unit containerUnit1 = null;
		Unit containerUnit2 = null;
	
		//Expected Equipment Damage Types on the create page
		String[] gensetDamageTypes = {"DMGTYPE1 (DMGTYPE1)", "DMGTYPE2 (DMGTYPE2)", "DMGTYPE3 (DMGTYPE3)", "DMGTYPE4 (DMGTYPE4)", "DMGTYPE5 (DMGTYPE5)",
				"DMGTYPE6 (DMGTYPE6)", "DMGTYPE7 (DMGTYPE7)"};
	
		//Expected Damage Severities on the create page
		String[] damgeSeverityValues = {"Minor", "Major"};
	
		//Expected Equipment Components on the create page
		String[] damageLocationValues = {"AFT1 (AFT1)", "AFT2 (AFT2)", "AFT3 (AFT3)", "AFT4 (AFT4)", "AFT5 (AFT5)",
				"AFT6 (AFT6)", "AFT7 (AFT7)"};
	
		//Get Damage Types
		_argoTestCase.startHibernateAtYard1111();
		// The id and description are the same string, and that pair is what the expected labels in
		// gensetDamageTypes repeat, for example "DMGTYPE1 (DMGTYPE1)". The ACCESSORY class ties
		// these types to the genset rather than the container.
		EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE1",
				"DMGTYPE1", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE2",
				"DMGTYPE2", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType3 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE3",
				"DMGTYPE3", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType4 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE4",
				"DMGTYPE4", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType5 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE5",
				"DMGTYPE5", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType6 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE6",
				"DMGTYPE6", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType7 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE7",
				"DMGTYPE7", EquipClassEnum.ACCESSORY);
		// Each setup group runs inside its own startHibernateAtYard1111/endHibernate pair.
		_argoTestCase.endHibernate();
	
		//Get Equipment Components
		_argoTestCase.startHibernateAtYard1111();
		// The components use the same id and description, which gives the expected labels in
		// damageLocationValues, for example "AFT1 (AFT1)".
		EqComponent cmp1 = EqComponent.findOrCreateEqComponent("AFT1", "AFT1", EquipClassEnum.ACCESSORY);
		EqComponent cmp2 = EqComponent.findOrCreateEqComponent("AFT2", "AFT2", EquipClassEnum.ACCESSORY);
		EqComponent cmp3 = EqComponent.findOrCreateEqComponent("AFT3", "AFT3", EquipClassEnum.ACCESSORY);
		EqComponent cmp4 = EqComponent.findOrCreateEqComponent("AFT4", "AFT4", EquipClassEnum.ACCESSORY);
		EqComponent cmp5 = EqComponent.findOrCreateEqComponent("AFT5", "AFT5", EquipClassEnum.ACCESSORY);
		EqComponent cmp6 = EqComponent.findOrCreateEqComponent("AFT6", "AFT6", EquipClassEnum.ACCESSORY);
		EqComponent cmp7 = EqComponent.findOrCreateEqComponent("AFT7", "AFT7", EquipClassEnum.ACCESSORY);
		_argoTestCase.endHibernate();
	
		//Create container unit and genset unit
		_argoTestCase.startHibernateAtYard1111();
		try {
			// The type is looked up before it is created, so a rerun against existing data does
			// not try to create MG01 twice. It must exist before findOrCreateAccessory uses it at
			// line 99.
			EquipType eqType = EquipType.findEquipType("MG01");
			if (eqType == null) {
				eqType = EquipType.createEquipType("MG01", EquipClassEnum.ACCESSORY);
			}
			// "4200" is also the ISO code later chosen on MYI002 at lines 148 and 331.
			Equipment eq1 = Container.findOrCreateContainer(bdlCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				// Both units go to the same position "Y54.1" with the generic truck and vessel
				// visits of the thread complex.
				containerUnit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			// This assert sits inside the try block. A JUnit assertion failure is not an
			// Exception, so it escapes the catch and keeps its own message instead of "Failed to
			// create yard units".
			assertNotNull(containerUnit1);
	
			Equipment eq2 = Accessory.findOrCreateAccessory(gensetId, "MG01", DataSourceEnum.TESTING);
			if (eq2 != null) {
				containerUnit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(containerUnit2);
			// If getUnitEquipment returns null, the NullPointerException is caught below and
			// reported through fail().
			containerUnit1.attachEquipment(containerUnit2.getUnitEquipment(gensetId).getUeEquipment(), EqUnitRoleEnum.ACCESSORY, true);
	
			// Both units are re-read by gkey before the bundle check, so the check does not rely
			// on the instances held before attachEquipment.
			containerUnit1 = Unit.hydrate(containerUnit1.getUnitGkey());
			containerUnit2 = Unit.hydrate(containerUnit2.getUnitGkey());
			assertTrue("Unit " + bdlCtrId2 + " has not been bundled",
					containerUnit1.getAttachedUnits(EqUnitRoleEnum.ACCESSORY).contains(containerUnit2));
	
		} catch (Exception ex) {
			// fail() throws, so nothing after this block runs with a null containerUnit1.
			fail("Failed to create yard units " + ex.getMessage());
		}
		//Create and attach Accessory/GenSet Damages
		Set ueSet = containerUnit1.getUnitUeSet();
		Iterator<UnitEquipment> itr = ueSet.iterator();
		UnitEquipment gensetUe = null;
		// The loop takes the first unit equipment with the ACCESSORY role. Set order is
		// unspecified, but only the genset was attached in that role. A null role here would
		// throw.
		while (itr.hasNext()) {
			UnitEquipment ue = itr.next();
			if (ue.getUeEqRole().equals(EqUnitRoleEnum.ACCESSORY)) {
				gensetUe = ue;
				break;
			}
		}
		// This fails if the bundle did not place the genset among the container's unit equipment.
		assertNotNull("Genset Unit Equipment is not found", gensetUe);
		// Seven damages in screen order. The first five are MINOR and fill the five rows of the
		// first damage page. The last two are MAJOR and land on rows 1 and 2 after More is
		// pressed.
		UnitEquipDamages gensetDmgs = new UnitEquipDamages();
		// The type, component and severity at each position match what the screen steps enter and
		// what the read-back asserts expect.
		gensetDmgs.addDamageItem(dmgType1, cmp1, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType2, cmp2, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType3, cmp3, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType4, cmp4, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType5, cmp5, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType6, cmp6, EqDamageSeverityEnum.MAJOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType7, cmp7, EqDamageSeverityEnum.MAJOR, new Date(), null);
	
		// The damages are attached to the genset's unit equipment, not to the container's.
		gensetUe.attachDamages(gensetDmgs);
		// Pending writes are flushed while the session is still open, before endHibernate.
		HibernateApi.getInstance().flush();
		_argoTestCase.endHibernate();
	
		//Login into Mobile
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
	
		//Select the container unit to create inspection and add GenSet damages
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		// The container id typed here must match the unit created in setup.
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D,_bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
	
		assertStaticMetafieldsPresent("MYI002");
		// The ISO code LOV must match the "4200" used when the container was created.
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// The T_M_P button leads to the genset screens MYI004 and MYI005. MYI005 is expected to
		// show the attached genset id.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
	
		assertStaticMetafieldsPresent("MYI004");
		assertStaticMetafieldsPresent("MYI005");
		assertMetafieldsValue("MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID, gensetId);
	
		// The "D" button opens damage page MYI019 with five rows of seven fields each, plus the
		// More button.
		jsfSubmitButtonWithLabel("D");
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D2);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D3);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D4);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D5);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		//Select Minor severity
		MobileLov sev1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S1, "Minor");
		// These are lookups only; nothing is set on the screen until line 230.
		MobileLov sev2 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S2, "Minor");
		MobileLov sev3 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S3, "Minor");
		MobileLov sev4 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S4, "Minor");
		MobileLov sev5 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S5, "Minor");
	
		// The Major LOVs are looked up through the row 4 and row 5 fields. After More is pressed,
		// they are set into rows 1 and 2 at lines 279 and 280.
		MobileLov sev6 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S4, "Major");
		MobileLov sev7 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S5, "Major");
	
		//Select Damage Type dropdown
		MobileLov dmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, "DMGTYPE1 (DMGTYPE1)");
		MobileLov dmgTypeLov2 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, "DMGTYPE2 (DMGTYPE2)");
		MobileLov dmgTypeLov3 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, "DMGTYPE3 (DMGTYPE3)");
		MobileLov dmgTypeLov4 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, "DMGTYPE4 (DMGTYPE4)");
		MobileLov dmgTypeLov5 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, "DMGTYPE5 (DMGTYPE5)");
	
		// Types 6 and 7 are looked up through the row 4 and row 5 fields. After More, they are set
		// into rows 1 and 2 at lines 282 and 283.
		MobileLov dmgTypeLov6 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, "DMGTYPE6 (DMGTYPE6)");
		MobileLov dmgTypeLov7 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, "DMGTYPE7 (DMGTYPE7)");
	
		//Select Damage Location dropdown
		MobileLov dmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, "AFT1 (AFT1)");
		MobileLov dmgLocLov2 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, "AFT2 (AFT2)");
		MobileLov dmgLocLov3 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, "AFT3 (AFT3)");
		MobileLov dmgLocLov4 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, "AFT4 (AFT4)");
		MobileLov dmgLocLov5 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, "AFT5 (AFT5)");
	
		// Locations 6 and 7 are looked up through the row 4 and row 5 fields. After More, they are
		// set into rows 1 and 2 at lines 285 and 286.
		MobileLov dmgLocLov6 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, "AFT6 (AFT6)");
		MobileLov dmgLocLov7 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, "AFT7 (AFT7)");
	
		//Set severity
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1, sev1);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2, sev2);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S3, sev3);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S4, sev4);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S5, sev5);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, dmgTypeLov1);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, dmgTypeLov2);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, dmgTypeLov3);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, dmgTypeLov4);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, dmgTypeLov5);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, dmgLocLov1);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, dmgLocLov2);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, dmgLocLov3);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, dmgLocLov4);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, dmgLocLov5);
	
		// Quantity, width, length and depth equal the entry number: 1 to 5 here, and 6 and 7 on
		// the More page. None of these values are read back later; only type, location and
		// severity are checked.
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q5, "5");
	
		//Width
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W5, "5");
	
		//Length
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N5, "5");
	
		//Depth
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D5, "5");
	
		//Press More button on Damages Page
		jsfSubmitButton("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		//Set severity on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1, sev6);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2, sev7);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, dmgTypeLov6);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, dmgTypeLov7);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, dmgLocLov6);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, dmgLocLov7);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q2, "7");
	
		//Width on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W2, "7");
	
		//Length on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, "7");
	
		//Depth on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D2, "7");
	
		//Should navigate to Next Page of Damage
		jsfSubmitButton("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1);
	
		// commit damages
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Sending from the damage page returns to the genset screens MYI004 and MYI005.
		assertStaticMetafieldsPresent("MYI004");
		assertStaticMetafieldsPresent("MYI005");
	
		// commit genset
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Sending from the genset screens returns to container screen MYI002. The commit that
		// follows saves the whole inspection.
		assertStaticMetafieldsPresent("MYI002");
		//commit the container
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
	
		//Select same container unit to check if the damages got saved
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		// This reopens the same container to read the saved damages back through the same path:
		// MYI001, then MYI002, then the genset screens, then the "D" button.
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D,_bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
	
		assertStaticMetafieldsPresent("MYI002");
		isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
	
		assertStaticMetafieldsPresent("MYI004");
		assertStaticMetafieldsPresent("MYI005");
		assertMetafieldsValue("MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID, gensetId);
	
		//Press D
		jsfSubmitButtonWithLabel("D");
	
		//Get Selected value from dropdown
		String[] dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		String[] dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		String[] dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		// The selected value holds a prefix and the label, separated by "~~". With a limit of 2,
		// any later "~~" stays part of the label. If no "~~" is present, index 1 throws
		// ArrayIndexOutOfBoundsException. An empty array throws at index 0.
		String dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		String dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		String dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		// Row n on the first page maps to index n-1 of the expected arrays. Severity index 0 is
		// "Minor" for rows 1 to 5.
		assertEquals("Invalid value in Genset Damage Type 1 dropdown", gensetDamageTypes[0], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 1 dropdown", damageLocationValues[0], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 1 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 2 dropdown", gensetDamageTypes[1], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 2 dropdown", damageLocationValues[1], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 2 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S3);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 3 dropdown", gensetDamageTypes[2], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 3 dropdown", damageLocationValues[2], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 3 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S4);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 4 dropdown", gensetDamageTypes[3], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 4 dropdown", damageLocationValues[3], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 4 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S5);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 5 dropdown", gensetDamageTypes[4], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 5 dropdown", damageLocationValues[4], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 5 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		//Press More button on Damages Page
		jsfSubmitButton("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		//Get Selected value from More Damages Page
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		// On the More page, row 1 is the sixth entry, so it uses index 5. Severity index 1 is
		// "Major".
		assertEquals("Invalid value in Genset Damage Type 1 dropdown on More Damages Page", gensetDamageTypes[5], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 1 dropdown on More Damages Page", damageLocationValues[5], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 1 dropdown on More Damages Page", damgeSeverityValues[1], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		// Row 2 on the More page is the seventh and last entry, so it uses index 6 of each array.
		assertEquals("Invalid value in Genset Damage Type 2 dropdown on More Damages Page", gensetDamageTypes[6], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 2 dropdown on More Damages Page", damageLocationValues[6], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 2 dropdown on More Damages Page", damgeSeverityValues[1], dmgSevVal);
	}
}
