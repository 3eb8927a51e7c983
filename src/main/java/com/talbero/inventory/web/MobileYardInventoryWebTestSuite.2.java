package com.talbero.inventory.web;

import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

/**
 * Browser tests for the grounded-position screens of the mobile Yard Inventory app. Each test
 * creates an in-yard unit for TEST_OVERHANGER_UNIT_ID in a Hibernate session, then logs in as
 * admin and drives the screens by button labels and metafields.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	/**
	 * Every test uses this one unit ID and places it in the same stacks. The MAH tests end with
	 * cleanUpMahTestYardUnit before logging out.
	 */
	private static String TEST_OVERHANGER_UNIT_ID = "MYIOVHR001";
	private InventoryTestCaseHelper _helper = new
			InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");


	/**
	 * Verifies that an overhanging container placed in a block with the same 20' and 40'
	 * bin names is shown again at its position after paging to the next stack and back.
	 */
	public void testCTRPlacementInAGWBlockWithSame20And40BinNames(){
		_argoTestCase.startHibernateAtYard1131();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}
		// The session is closed before any browser step starts. A BizViolation above ends the test
		// through fail before this line is reached.
		_argoTestCase.endHibernate();

		// The scope must name the yard the unit was set up in: YRD1131 with
		// startHibernateAtYard1131 here, and YRD1121 in the other tests.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// YINVGroundedPosition takes the position and the reversed flag. After Send,
		// YINVGroundedPos shows one stack with its slot fields. Checking the fields before typing
		// makes a wrong screen fail here.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);

		// The position is in a block whose 20' and 40' bins share names. The unit is entered
		// straight into the first stack shown after Send, with no Next.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "300B01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Paging to the next stack and back is how the commit is checked: after returning,
		// CTR_NBR1 must show the unit again.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
	}


	/** Scenario 1: Overhanger Container Qtor-MAH flow
	 */
	public void testOverHangerCtrMAH() {

		_argoTestCase.startHibernateAtYard1121();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}

		_argoTestCase.endHibernate();

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Starting at C060101.1, Next shows stack C060103 and the following Next shows C060105.
		// Stack names step by two, and every stack-name assert below depends on that layout of
		// YRD1121.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		cleanUpMahTestYardUnit();

		logOut();
	}



	/**
	 * Scenario 2: Move a container from top of the stack to bottom of the stack, mulitple locations,
	 * going from forward to reverse etc
	 */
	public void testCtrMoveFromTopOfStackToBottomOfStackMAH() {
		_argoTestCase.startHibernateAtYard1121();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}
		_argoTestCase.endHibernate();

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// All three slot fields must exist, since the unit is later moved between CTR_NBR1 and
		// CTR_NBR3.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);

		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");

		// The unit moves within stack C060103 from slot 1 to slot 3. Slot 1 is blanked first, so
		// the unit ID is in only one slot when the commit is sent.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);

		// Back returns to the position form, which must offer Home. Home leads to the menu with
		// the Grounded button, so the same position can be entered again with the reversed flag.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);

		jsfSubmitButtonWithLabel("Home");

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		// The second pass enters the same position with the reversed flag set. The asserts below
		// still expect the unit in CTR_NBR3, where the forward pass committed it, so slot
		// numbering on this screen must not follow the flag.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED,
				Boolean.TRUE);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);

		// On the reversed pass the move is undone: slot 3 is cleared and the unit goes back into
		// slot 1, then committed.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		cleanUpMahTestYardUnit();

		logOut();
	}


	/**
	 * Move a container from bottom of the stack to top of the stack, mulitple locations,
	 * going from forward to reverse etc
	 */
	public void testCtrMoveFromBottomOfStackToTopOfStackMAH() {
		_argoTestCase.startHibernateAtYard1121();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}
		_argoTestCase.endHibernate();

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);

		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		// On C060105 only CTR_NBR2 is required. The slot fields asserted differ from stack to
		// stack.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);

		// The unit moves from slot 3 back to slot 1 of C060103. Slot 3 is blanked first, so the ID
		// is in one slot only at commit.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		// placing back for moving from the top of the stack
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);

		jsfSubmitButtonWithLabel("Home");
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		// With the reversed flag set, the unit committed to CTR_NBR1 in the forward pass is still
		// expected in CTR_NBR1.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED,
				Boolean.TRUE);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		// Slot 1 already shows the unit here, as asserted above. The same clear-and-set is
		// committed again on the reversed pass and checked after paging.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		cleanUpMahTestYardUnit();

		logOut();
	}

}
