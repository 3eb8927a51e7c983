package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;

/**
 * Web tests for the mobile Yard Inspection program, logging in as admin at YRD1111 and checking
 * persisted results.
 */
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {

	private String _ctrId = "YIP1234001";
	private EquipDamageType _dmgTyp1;
	private EqComponent _dmgCmp1;
	private Serializable _unitGkey;
	private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
	private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

	private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInspectionWebTestSuite.class);

	/**
	 * Drives the mobile yard inspection program through every screen for one container, commits,
	 * then checks the unit, equipment, damage and events in a fresh session.
	 */
	public void testFullYardInspection() {
		String myISOCode = "2030";
		MobileLov myISOCodeLov;
		String myNotes = "Ok";
		MobileLov mrDoorDirectionLov;
		String mySeal1 = "SL12345";
		String mySeal2 = "SL12346";
		String mySeal3 = "SL12347";
		String mySeal4 = "SL12348";
		MobileLov myDmgTypeLov1;
		MobileLov myDmgLocLov1;
		MobileLov myContainerGradeLov;
		MobileLov myContainerMaterialMadeFromLov;
		String myEquipMaterial = "Unknown";
		String myCscDate = "MMYY";
		String myCscMnfDate = "2000-12-06 03:00:00.0";
		String myDoorDirection = "South";
		Long myOverHeight = 10L;
		Long myOverLeft = 20L;
		Long myOverRight = 30L;
		Long myOverFwd = 40L;
		Long myOverAft = 50L;
		Double mySafeWeight = 4000d;
		Double myTareWeight = 3000d;
		Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();

		final String equipId = "LGKU1234567";
		// Single-element array so the anonymous Runnables can pass the unit gkey out; the later
		// validation session reads it from here.
		final Serializable[] unitGkey = new Serializable[1];

		// Each invokeRunnable runs in its own yard session, separate from the browser flow, so the
		// unit exists before the inspection screens look it up by equipId.
		_argoTestCase.sessionForYard1111().throwIfError()
				.invokeRunnable(new Runnable() {
					public void run() {
						// Removes units left under this equipment id so a rerun starts without
						// them.
						_ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex());
					}
				});

		_argoTestCase.sessionForYard1111().throwIfError()
				.invokeRunnable(new Runnable() {
					public void run() {

						// Create the Unit.
						Unit unit = null;
						Equipment eq = null;
						try {
							eq = Container.findOrCreateContainer(equipId,
									myISOCode, DataSourceEnum.TESTING);

							if (eq != null) {

								// The unit is placed at yard slot Y54.1 with the generic truck and
								// vessel visits of the current complex.
								unit = _invTestSuite.createYardUnit(eq,
										ContextHelper.getThreadYard(), "Y54.1",
										CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
										CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
							}// if(eq != null)
							assertNotNull(unit);
							unitGkey[0] = unit.getUnitGkey();
							unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);
						} catch (BizViolation inBizViolation) {
							LOGGER.error("Problem to creating Unit ",
									inBizViolation);
						}

					}
				});

		// Now login as admin for YRD1111.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111",
				"Yard Inspection(y)");

		// Enter the unit id and click send.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D,
				equipId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Using the Yard Inspection Metafield
		assertStaticMetafieldsPresent("MYI002");
		// Setting Values

		myISOCodeLov = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, myISOCode);
		// Lookup fields take a MobileLov resolved from the visible label; free-text fields take
		// the plain value.
		values.put(InventoryMobileGuiMetafield.MY_I_S_O_CODE, myISOCodeLov);
		values.put(InventoryMobileGuiMetafield.MY_NOTES, myNotes);
		values.put(InventoryMobileGuiMetafield.MY_SEAL1, mySeal1);
		mrDoorDirectionLov = getMobileLov(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, myDoorDirection);
		values.put(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, mrDoorDirectionLov);

		// Next we need to set these in the table

		setMetafieldValuesInVariform("MYI002", values);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

		// The lookup label must match the displayed option text exactly, including the bracketed
		// description.
		myDmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1,
				"DOOR (DOOR Container)");

		myDmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1,
				"FLOOR (FLOOR Container)");
		
		// Set the values in a table in the variform
		
		values.clear();
		values
				.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, EqDamageSeverityEnum.MINOR);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
		setMetafieldValuesInVariform("MYI003", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Temperature
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		values.clear();
		// Temperature is entered as text, not a number.
		values.put(InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE, "-28");
		values.put(InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.TRUE);
		setMetafieldValuesInVariform("MYI004", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Overdimensions
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_O_O_G_BUTTON);
		values.clear();
		values.put(InventoryMobileGuiMetafield.MY_OVER_AFT, myOverAft);
		values.put(InventoryMobileGuiMetafield.MY_OVER_FWD, myOverFwd);
		values.put(InventoryMobileGuiMetafield.MY_OVER_HEIGHT, myOverHeight);
		values.put(InventoryMobileGuiMetafield.MY_OVER_LEFT, myOverLeft);
		values.put(InventoryMobileGuiMetafield.MY_OVER_RIGHT, myOverRight);
		setMetafieldValuesInVariform("MYI006", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Seals
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_S_E_L_BUTTON);
		values.clear();
		values.put(InventoryMobileGuiMetafield.MY_SEAL1, mySeal1);
		values.put(InventoryMobileGuiMetafield.MY_SEAL2, mySeal2);
		values.put(InventoryMobileGuiMetafield.MY_SEAL3, mySeal3);
		values.put(InventoryMobileGuiMetafield.MY_SEAL4, mySeal4);
		setMetafieldValuesInVariform("MYI008", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Weight
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_W_T_BUTTON);
		values.clear();
		values
				.put(InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, mySafeWeight
						.toString());
		values
				.put(InventoryMobileGuiMetafield.MY_TARE_WEIGHT, myTareWeight
						.toString());
		// There is no send between MYI010 and MYI011; the weight and CSC variforms are both filled
		// and then sent once.
		setMetafieldValuesInVariform("MYI010", values);

		values.clear();
		values.put(InventoryMobileGuiMetafield.MY_CSC_DATE, myCscDate);
		values.put(InventoryMobileGuiMetafield.MY_CSC_MNF_DATE, myCscMnfDate);
		setMetafieldValuesInVariform("MYI011", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Miscellaneous
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_A_D_D_BUTTON);

		values.clear();
		myContainerGradeLov = getMobileLov(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE,
				"TEST_GRADE (TEST_GRADE)");

		myContainerMaterialMadeFromLov = getMobileLov(InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM,
				myEquipMaterial);
		values.put(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, myContainerGradeLov);
		values.put(InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM,
				myContainerMaterialMadeFromLov);
		setMetafieldValuesInVariform("MYI012", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// COMMIT saves everything entered on the inspection screens; the check below expects the
		// flow to return to the container id screen.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		// In a separate transaction, validate the unit.
		_argoTestCase.sessionForYard1111().throwIfError()
				.invokeRunnable(new Runnable() {
					public void run() {
						// Hydrated in a new session so the assertions read what the inspection
						// commit stored.
						Unit unit = Unit.hydrate(unitGkey[0]);
						assertNotNull(unit);

						// Notes
						assertEquals("Unit Notes is NOT updated", unit.getUnitRemark(), myNotes.toUpperCase());

						// Door Direction
						assertEquals("Door Direction is NOT updated", DoorDirectionEnum.SOUTH, unit
								.getFieldValue(UnitField.UNIT_DOOR_DIRECTION));

						UnitEquipment ue = unit.getUnitPrimaryUe();
						assertNotNull(ue);
						Equipment equip = ue.getUeEquipment();
						assertNotNull(equip);

						// ISO Code
						assertEquals("Unit Equipment Type is NOT updated", equip.getEqEquipType().getEqtypId(), myISOCode);

						// Temp
						assertEquals("Reefer On-Power Status is NOT updated", Boolean.TRUE, unit
								.getUnitIsPowered());
						
						// Weight
						assertEquals("Equipment Safe Weight is NOT upated", equip
								.getEqSafeWeightKg(), mySafeWeight);

						assertEquals("Equipment Tare Weight is NOT updated", equip
								.getEqTareWeightKg(), myTareWeight);

						// The CSC expiry is likewise expected in upper case.
						assertEquals("Equipment CSC Expriateion is NOT updated", equip
								.getEqCscExpiration(), myCscDate.toUpperCase());

						// Compared as text, so the expected value must match the stored build
						// date's toString form exactly, including the trailing ".0".
						assertEquals("Equipment Build Date is NOT updated", equip
								.getEqBuildDate().toString(), myCscMnfDate);

						// Misc
						EquipmentState equipState = ue.getUeEquipmentState();
						assertNotNull(equipState);
						// The material is expected uppercased, "Unknown" becoming "UNKNOWN".
						assertEquals("Equipment Material is NOT updated", equip
								.getEqMaterial().getName(), myEquipMaterial.toUpperCase());
						// Only the presence of a grade is checked, not its value.
						assertNotNull(equipState.getEqsGradeID().getEqgrdId());

						// Seal
						assertEquals("Seal1 is NOT updated", unit.getUnitSealNbr1(), mySeal1);

						assertEquals("Seal2 is NOT updated", unit.getUnitSealNbr2(), mySeal2);

						assertEquals("Seal3 is NOT updated", unit.getUnitSealNbr3(), mySeal3);

						assertEquals("Seal4 is NOT updated", unit.getUnitSealNbr4(), mySeal4);

						// Overdimensions
						assertEquals("Oversize back is NOT updated", unit
								.getUnitOogBackCm(), myOverAft);
						assertEquals("Oversize front is NOT updated", unit
								.getUnitOogFrontCm(), myOverFwd);
						assertEquals("Oversize left is NOT updated", unit
								.getUnitOogLeftCm(), myOverLeft);
						assertEquals("Oversize Right is NOT updated", unit
								.getUnitOogRightCm(), myOverRight);
						assertEquals("Oversize top is NOT updated", unit
								.getUnitOogTopCm(), myOverHeight);

						// Damage
						java.util.List<UnitEquipDamageItem> list = unit
								.getUnitPrimaryUe().getUeDamages().getDmgsItems();

						// One damage row was entered on MYI003, so the first item is the one to
						// check.
						UnitEquipDamageItem dmgItem = list.get(0);
						assertNotNull(dmgItem);
						assertEquals("Damage Severity is NOT set",
								EqDamageSeverityEnum.MINOR, dmgItem
										.getDmgitemSeverity());

						assertEquals("Damage Type is NOT set", _dmgTyp1,
								dmgItem.getDmgitemType());

						assertEquals("Damage Location is NOT set", _dmgCmp1,
								dmgItem.getDmgitemComponent());

						// Each screen's change must also leave an event on the unit: property
						// update, overdimensions update and damage.
						assertTrue(sm().hasEventTypeBeenRecorded(
								EventEnum.UNIT_PROPERTY_UPDATE, unit));
						assertTrue(sm().hasEventTypeBeenRecorded(
								EventEnum.UNIT_OVERDIMENSIONS_UPDATE,
								unit));
						assertTrue(sm().hasEventTypeBeenRecorded(
								EventEnum.UNIT_DAMAGED, unit));
					}
				});
	}

	/**
	 * Loads units from hazardPlacards.xml, enters six hazard placards for _ctrId, commits, and
	 * checks the saved placards and the placarded flag.
	 */
	public void testObservedPlacards() {
		final List<String> observedPlacardValues = new ArrayList<String>();
		observedPlacardValues.add("1");
		observedPlacardValues.add("5");
		observedPlacardValues.add("6");
		observedPlacardValues.add("1.1");
		observedPlacardValues.add("2.2");
		observedPlacardValues.add("2.1");

		_ufvTestSuite.importSnxFromFile("hazardPlacards.xml", _argoTestCase.getTestUserContextAtYrd1111());
		// Now login as admin for YRD1111.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111",	"Yard Inspection(y)");

		// Enter the unit id and click send.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");

		// Setting Values
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		
		Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();

		// Go to Hazard
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON);
		MobileLov hzPlacard1 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "1");
		MobileLov hzPlacard2 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "2.2");
		MobileLov hzPlacard3 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "2.1");
		MobileLov hzPlacard4 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "1.1");
		MobileLov hzPlacard5 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "5");
		MobileLov hzPlacard6 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "6");
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, hzPlacard1);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD2, hzPlacard2);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD3, hzPlacard3);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD4, hzPlacard4);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD5, hzPlacard5);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD6, hzPlacard6);
		setMetafieldValuesInVariform("MYI007", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		// Reads the unit in a Hibernate session opened here and closed by endHibernate below, not
		// through invokeRunnable.
		_argoTestCase.startHibernateAtYard1111();
		Unit unit = Unit.hydrate(_unitGkey);
		Set<ObservedPlacard> obsPlacards = unit.getUnitObservedPlacards();
		// Each saved placard text must be one of the six entered; the number of saved placards is
		// not compared, and an empty set passes this loop.
		for (ObservedPlacard placard : obsPlacards){
			assertTrue("Observed Placards did not get saved",
					observedPlacardValues.contains(placard.getObsplacardPlacard().getPlacardText()));
		}
		// Saving observed placards is expected to set the primary equipment's placarded flag to
		// YES.
		assertEquals("Is Placarded flag did not get set to YES", PlacardedEnum.YES, unit.getUnitPrimaryUe().getUePlacarded());
		_argoTestCase.endHibernate();
	}
}
