package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Unchecked casts are needed because getUnitUeSet is read through a raw Set and Iterator.
 */
@SuppressWarnings("unchecked")
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {
	
	/**
	 * All seven containers are found or created by these IDs, so a rerun reuses existing equipment
	 * rather than failing on a duplicate ID.
	 */
	private String   _bdlCtrId2 = "BDL00000002";
	private String   _payloadCtrId2 = "PAY00000002";
	private String   _payloadCtrId3 = "PAY00000003";
	private String   _payloadCtrId4 = "PAY00000004";
	private String   _payloadCtrId5 = "PAY00000005";
	private String   _payloadCtrId6 = "PAY00000006";
	private String   _payloadCtrId7 = "PAY00000007";
	
	private InventoryFacadeSaTestSuite	 _invTestSuite = new InventoryFacadeSaTestSuite("YIP");
	
    /**
     * Creates one bundle unit and six payload units in slot Y54.1, bundles them through the mobile
     * Yard Inspection screens, then checks in a fresh session that all six are attached.
     */
    public void testBundlingOfSixPayLoads() {
		Unit unit1 = null;
		Unit unit2 = null;
		Unit unit3 = null;
		Unit unit4 = null;
		Unit unit5 = null;
		Unit unit6 = null;
		Unit unit7 = null;
		
		try {
			_argoTestCase.startHibernateAtYard1111();
			
			Equipment eq1 = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit1 = _invTestSuite.createYardUnit(eq1,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			// If findOrCreateContainer returns null the unit stays null, so this assert also
			// catches missing equipment.
			assertNotNull(unit1);
			
			Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				unit2 = _invTestSuite.createYardUnit(eq2,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit2);
			
			Equipment eq3 = Container.findOrCreateContainer(_payloadCtrId3, "4200", DataSourceEnum.TESTING);
			if (eq3 != null) {
				unit3 = _invTestSuite.createYardUnit(eq3,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit3);
			
			Equipment eq4 = Container.findOrCreateContainer(_payloadCtrId4, "4200", DataSourceEnum.TESTING);
			if (eq4 != null) {
				unit4 = _invTestSuite.createYardUnit(eq4,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit4);
			
			Equipment eq5 = Container.findOrCreateContainer(_payloadCtrId5, "4200", DataSourceEnum.TESTING);
			if (eq5 != null) {
				unit5 = _invTestSuite.createYardUnit(eq5,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit5);
			
			Equipment eq6 = Container.findOrCreateContainer(_payloadCtrId6, "4200", DataSourceEnum.TESTING);
			if (eq6 != null) {
				unit6 = _invTestSuite.createYardUnit(eq6,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit6);
			
			Equipment eq7 = Container.findOrCreateContainer(_payloadCtrId7, "4200", DataSourceEnum.TESTING);
			if (eq7 != null) {
				unit7 = _invTestSuite.createYardUnit(eq7,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit7);
			
			// The setup session is closed before the mobile login, and a new session is opened
			// afterwards to read what the commit wrote.
			_argoTestCase.endHibernate();
		}
		catch (Exception ex) {
			// Any setup exception becomes a test failure, so the mobile steps below never run
			// against partial data.
			fail("Failed to create units for bundling " + ex.getMessage());
		}
		
		//Simulates logging of user in mobile device
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
		// Send on MYI001 leads to MYI002, which is asserted next.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		
		assertStaticMetafieldsPresent("MYI002");

		// The ISO code chosen here is the same "4200" used to create the bundle container.
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// The bundle button opens MYI009, the screen that takes up to six payload IDs.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);
		
		assertStaticMetafieldsPresent("MYI009");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId2);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, _payloadCtrId3);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, _payloadCtrId4);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, _payloadCtrId5);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, _payloadCtrId6);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, _payloadCtrId7);
		
		// Send submits the six IDs, and only Commit applies the bundle; the check below runs after
		// both.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		//Validate if 6 payloads are attached to unit
		_argoTestCase.startHibernateAtYard1111();
		// unit1 belongs to the closed setup session, so it is reloaded by gkey in the new one.
		Unit unit = Unit.hydrate(unit1.getUnitGkey());
		UnitEquipment primaryUe = null;
		UnitEquipment payLoadUe = null;
		int payLoadCount = unit.getAttachedPayloadCount();
		// Exactly six are expected, one for each MY_BUNDLE_I_D field filled above.
		assertEquals("Payload count is not correct", 6, payLoadCount);
		
		Set ueSet = unit.getUnitUeSet();
		Iterator itr = ueSet.iterator();
		String[] payloads = new String[] {_payloadCtrId2, _payloadCtrId3, _payloadCtrId4, _payloadCtrId5, _payloadCtrId6, _payloadCtrId7};
		List<String> payLoadList = Arrays.asList(payloads);
		// Only entries with the PAYLOAD role are checked, so the bundle's own equipment is
		// skipped. Together with the count of six, this requires every payload to come from the
		// list.
		while(itr.hasNext()) {
			UnitEquipment ue = (UnitEquipment) itr.next();
			if(EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				String eqId = ue.getUeEquipment().getEqIdFull();
				assertTrue(eqId + " is not a payload of Unit" + _bdlCtrId2 ,payLoadList.contains(eqId));
			}
		}
		
		_argoTestCase.endHibernate();
	}
	
	/**
	 * Bundles the six payloads directly through the domain API, checks that the mobile screen
	 * shows them, then clears every bundle field and commits to unbundle them.
	 */
	public void testUnBundlingSixPayLoads() {
		Unit unit1 = null;
		Unit unit2 = null;
		Unit unit3 = null;
		Unit unit4 = null;
		Unit unit5 = null;
		Unit unit6 = null;
		Unit unit7 = null;
		// This list is used both to check the prefilled screen fields and to check the result
		// after unbundling.
		String[] payloads = new String[] {_payloadCtrId2, _payloadCtrId3, _payloadCtrId4, _payloadCtrId5, _payloadCtrId6, _payloadCtrId7};
		
		try {
			_argoTestCase.startHibernateAtYard1111();
			
			Equipment eq1 = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit1 = _invTestSuite.createYardUnit(eq1,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit1);
			
			Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				unit2 = _invTestSuite.createYardUnit(eq2,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit2);
						
			Equipment eq3 = Container.findOrCreateContainer(_payloadCtrId3, "4200", DataSourceEnum.TESTING);
			if (eq3 != null) {
				unit3 = _invTestSuite.createYardUnit(eq3,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit3);
			
			Equipment eq4 = Container.findOrCreateContainer(_payloadCtrId4, "4200", DataSourceEnum.TESTING);
			if (eq4 != null) {
				unit4 = _invTestSuite.createYardUnit(eq4,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit4);
			
			Equipment eq5 = Container.findOrCreateContainer(_payloadCtrId5, "4200", DataSourceEnum.TESTING);
			if (eq5 != null) {
				unit5 = _invTestSuite.createYardUnit(eq5,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit5);
			
			Equipment eq6 = Container.findOrCreateContainer(_payloadCtrId6, "4200", DataSourceEnum.TESTING);
			if (eq6 != null) {
				unit6 = _invTestSuite.createYardUnit(eq6,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit6);
			
			Equipment eq7 = Container.findOrCreateContainer(_payloadCtrId7, "4200", DataSourceEnum.TESTING);
			if (eq7 != null) {
				unit7 = _invTestSuite.createYardUnit(eq7,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit7);
			
			
			//Bundle pay loads
			unit1.attachEquipment(unit2.getUnitEquipment(_payloadCtrId2).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			// Each attachment takes the payload's equipment from its own unit and attaches it to
			// unit1 with the PAYLOAD role.
			unit1.attachEquipment(unit3.getUnitEquipment(_payloadCtrId3).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit4.getUnitEquipment(_payloadCtrId4).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit5.getUnitEquipment(_payloadCtrId5).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit6.getUnitEquipment(_payloadCtrId6).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit7.getUnitEquipment(_payloadCtrId7).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			
			// This is read in the same session as the attachEquipment calls above, before that
			// session ends.
			Collection<Unit> payloadUnits = unit1.getAttachedUnits(EqUnitRoleEnum.PAYLOAD);
			// Each payload unit is reloaded by gkey before the contains check, so it is compared
			// as loaded in this session.
			unit2 = Unit.hydrate(unit2.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId2 + " has not been bundled", payloadUnits.contains(unit2));
			
			unit3 = Unit.hydrate(unit3.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId3 + " has not been bundled", payloadUnits.contains(unit3));
			
			unit4 = Unit.hydrate(unit4.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId4 + " has not been bundled", payloadUnits.contains(unit4));
			
			unit5 = Unit.hydrate(unit5.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId5 + " has not been bundled", payloadUnits.contains(unit5));
			
			unit6 = Unit.hydrate(unit6.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId6 + " has not been bundled", payloadUnits.contains(unit6));
			
			unit7 = Unit.hydrate(unit7.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId7 + " has not been bundled", payloadUnits.contains(unit7));
			
			_argoTestCase.endHibernate();
		}
		catch (Exception ex) {
			fail("Failed to create units for bundling " + ex.getMessage());
		}		
		
		//Simulates logging of user in mobile device
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		
		assertStaticMetafieldsPresent("MYI002");

		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);
		
		assertStaticMetafieldsPresent("MYI009");
		// Each field is checked against the whole list of six IDs rather than a single ID, so the
		// order in which the screen fills the fields is not fixed by the test.
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, payloads);
		// All six fields are blanked, and committing the blank fields is the unbundle request
		// checked below.
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, "");
		
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		//Validate if all pay loads are unbundled
		_argoTestCase.startHibernateAtYard1111();
		
		// The unit is reloaded by gkey because unit1 came from the setup session.
		Unit unit = Unit.hydrate(unit1.getUnitGkey());
		UnitEquipment primaryUe = null;
		UnitEquipment payLoadUe = null;
		int payLoadCount = unit.getAttachedPayloadCount();
		// Zero is expected because every bundle field was submitted empty.
		assertEquals("Payload count is not correct", 0, payLoadCount);
		
		Set ueSet = unit.getUnitUeSet();
		Iterator itr = ueSet.iterator();
		List<String> payLoadList = Arrays.asList(payloads);
		// This also confirms that none of the six IDs is still held in the PAYLOAD role on the
		// bundle unit.
		while(itr.hasNext()) {
			UnitEquipment ue = (UnitEquipment) itr.next();
			if(EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				String eqId = ue.getUeEquipment().getEqIdFull();
				assertFalse(eqId + " is a payload of Unit" + _bdlCtrId2 ,payLoadList.contains(eqId));
			}
		}
		
		_argoTestCase.endHibernate();
	}
}
