package com.talbero.inventory.web;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

/**
 * Web test of bundling on the mobile Yard Inventory screens, run once from a wheeled position and
 * once from a grounded one. Both tests reuse the same four equipment ids, so each must leave none
 * of those units behind.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	/**
	 * Buttons are found by their visible text, so these labels must match the screen text exactly.
	 */
	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	private static String WHEELED_BUTTON_LABEL = "Wheeled";
	/**
	 * Each master gets the payload with the same suffix; the assertions below depend on that
	 * pairing.
	 */
	private static String TEST_BDL_MASTER_UNIT_ID1 = "MYIBDLMST01";
	private static String TEST_BDL_PAYLOAD_UNIT_ID1 = "MYIBDLPYL01";
	private static String TEST_BDL_MASTER_UNIT_ID2 = "MYIBDLMST02";
	private static String TEST_BDL_PAYLOAD_UNIT_ID2 = "MYIBDLPYL02";
	private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");

	public void testBundlingInWheeledInventory() {
		// The data is built at yard 1131 because the login below is scoped to YRD1131. The units
		// would not be listed under any other yard.
		_argoTestCase.startHibernateAtYard1131();

		Unit unit1 = null, unit2 = null, unit3 = null, unit4 = null;
		
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID1, ufv);		
			unit1 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID1, unit1);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID1, ufv);		
			unit2 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID1, unit2);
			// Makes MST01 carry PYL01 as its payload, so MST01 shows a bundle button and PYL01 is
			// listed on its bundle screen.
			unit1.attachPayload(unit2.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID1).getUeEquipment());

			ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID2, ufv);		
			unit3 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID2, unit3);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID2, ufv);		
			unit4 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID2, unit4);
			unit3.attachPayload(unit4.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID2).getUeEquipment());
			
		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		// The setup session is closed before the web login, so the screens read the units and
		// bundles built above.
		_argoTestCase.endHibernate();
				
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		assertTrue("Yard Inventory is not accessible",  jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Wheeled button is not accessible",  jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);		

		// Position R01 gives pages of six wheeled slots: the first is R01001~R01006, and Next
		// moves to R01007~R01012. That is why six container fields are checked on each page.
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
		
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		
		String stackName = getStackNameFromResponse();
		assertEquals("R01001~R01006", stackName);

		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
		
		// MST01 is put into the first slot of page one, and MST02 later into the first slot of
		// page two. The Prev and Next checks below confirm that both committed values are still
		// shown.
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("R01007~R01012", stackName);

		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("R01001~R01006", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("R01007~R01012", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID2);
		
		// MST02 has a payload attached, so its row must offer a bundle button.
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		stackName = getStackNameFromResponse();
		assertEquals("R01001~R01006", stackName);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");

		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		// Opens the bundle screen for MST01. It has six id fields here, and the first holds its
		// current payload PYL01.
		jsfSubmitButton("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_PAYLOAD_UNIT_ID1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6);
		
		// Replaces PYL01 with MST02 as MST01's payload: the first id is blanked and MST02 is
		// entered in the second.
		setMetafieldValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, "");
		setMetafieldValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2, TEST_BDL_MASTER_UNIT_ID2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// An empty string means the commit must give no validation message.
		assertJsfValidation("");
		
		// Should return to Wheeled Position screen and display the 1st of the stack.
		stackName = getStackNameFromResponse();
		// After the commit the wheeled screen reopens on the first page, not on the bundle screen.
		assertEquals("R01001~R01006", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		jsfSubmitButton("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		// MST02 was entered in the second field but is now listed first, so the saved bundle holds
		// only MST02.
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_MASTER_UNIT_ID2);
		// Commits with no changes, which must also pass validation.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		stackName = getStackNameFromResponse();
		assertEquals("R01007~R01012", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// Once MST02 is bundled under MST01, slot one of page two shows PYL02 where MST02 was
		// entered before.
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_PAYLOAD_UNIT_ID2);
		
		// Purge test containers.
		_argoTestCase.startHibernateAtYard1131();
		_helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID1);
		_helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID1);
		_helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID2);
		_helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID2);
		_argoTestCase.endHibernate();
	}
	
	public void testBundlingInGroundedInventoryMAH() {
		// Yard 1121 here matches the YRD1121 login scope below.
		_argoTestCase.startHibernateAtYard1121();
		Unit unit1 = null, unit2 = null, unit3 = null, unit4 = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID1, ufv);		
			unit1 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID1, unit1);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID1, ufv);		
			unit2 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID1, unit2);
			unit1.attachPayload(unit2.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID1).getUeEquipment());

			ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID2, ufv);		
			unit3 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID2, unit3);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID2, ufv);		
			unit4 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID2, unit4);
			unit3.attachPayload(unit4.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID2).getUeEquipment());
			
		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		_argoTestCase.endHibernate();
		
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible",  jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Wheeled button is not accessible",  jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
		
		// Grounded position C060101 shows three container fields instead of six.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		String stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2); 
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3); 
		
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		
		stackName = getStackNameFromResponse();
		// From C060101, Next moves to C060103, and on that page the entry is made in the second
		// container field, not the first.
		assertEquals("C060103", stackName);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, TEST_BDL_MASTER_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				
		stackName = getStackNameFromResponse();
		assertEquals("C060103", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, TEST_BDL_MASTER_UNIT_ID2);
		// MST02 sits in the second field on this page, so its bundle button is the second one.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON2);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		jsfSubmitButton("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_PAYLOAD_UNIT_ID1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3);
		// Only four bundle id fields are shown on the grounded bundle screen.
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4);
		
		// The Clear button empties the bundle fields before MST02 is entered in the second one.
		// This gives the same result as blanking the first field by hand in the wheeled test.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_CLEAR);
		
		setMetafieldValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2, TEST_BDL_MASTER_UNIT_ID2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("");
		
		// Should return to Grounded Position screen and display the 1st of the stack.
		stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		jsfSubmitButton("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		// MST02 is listed first here too, though it was entered in the second field.
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_MASTER_UNIT_ID2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		stackName = getStackNameFromResponse();
		assertEquals("C060103", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		// PYL02 now shows in MST02's place, as on the wheeled screen.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, TEST_BDL_PAYLOAD_UNIT_ID2);
		
		cleanUpMahTestYardUnit();
	}

}
