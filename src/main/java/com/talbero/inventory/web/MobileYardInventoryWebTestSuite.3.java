package com.talbero.inventory.web;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * Web tests for the mobile yard inventory screens: placing units in grounded and
 * wheeled positions, checking the stack status rules, and verifying the validation
 * messages shown by the mobile screens.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	private static String QUERY_BUTTON_LABEL = "Query";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	private static String WHEELED_BUTTON_LABEL = "Wheeled";
	private static String INSPECTION_BUTTON_LABEL = "Inspection";
	private static String CV_ID = "BRATV999";
	private static String LINE_ID = "APL";
	private static String TEST_CTR = "BRATCTR0001";

	private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");

	public void testInvalidUnitPlacedInGroundedInventory() {

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		//assert check
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "A141501.3");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//get stack name
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "A141501");
		//assert check
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "XXXX");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// A unit id with no matching unit in the yard must be rejected on commit.
		assertJsfValidation("Unit XXXX is not in Yard");
		logOut();
	}
	public void testInvalidPositionUpdate() {
		final CarrierVisit[] cv = new CarrierVisit[1];
		final EquipType[] eqtyp2200 = new EquipType[1];

		// Arrays carry results out of the lambda, because captured locals must be effectively
		// final. The vessel visit is arrived so units can be stowed on it.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(()->{
			cv[0] = _helper.createTestVesselVisit(CV_ID, LINE_ID);
			cv[0].arriveToFacility(null);

			eqtyp2200[0] = EquipType.findEquipType("2200");
		});

		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
			// Any unit left over with the same equipment id is purged first, so the stowplan below
			// creates a fresh unit.
			_helper.purgeUnitsByEqId(TEST_CTR);
			// The stack status is cleared before the test so a status left by an earlier run
			// cannot change which tiers are accepted.
			setStackStatus("339A01", " ");
		});

		//stow test container
		new FinderQuery();

		FieldChanges stowChanges = new FieldChanges();
		stowChanges.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv[0].getCvCvd().getCvdGkey());
		stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
		stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv[0].getCvGkey());
		stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, TEST_CTR);
		stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200[0].getEqtypId());
		stowChanges.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
		stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "APL");
		stowChanges.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		// The freight kind is MTY, so the gross weight is set to the tare weight of the 2200 type.
		stowChanges.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200[0].getEqtypTareWeightKg());
		stowChanges.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
		stowChanges.setFieldChange(UnitField.UNIT_POL_ID, "KAH");
		stowChanges.setFieldChange(UnitField.UNIT_POD_ID, "LAX");

		BizRequest stowRequest = new BizRequest(_helper.getTestUserContextAtYrd1131());
		CrudOperation crud = new CrudOperation(null, 2, "Unit", stowChanges, null);
		stowRequest.addCrudOperation(crud);
		BizResponse stowResponse;
		// Entering the unit through the stowplan leaves it on the inbound vessel, not in the yard.
		// The three "is on VESSEL" assertions that follow depend on this.
		stowResponse = CrudDelegate.executeBizRequest(stowRequest, "invEnterStowplan");
		MessageCollector msgCollector = stowResponse.getMessageCollector();
		// Any stowplan error stops the test here, so it is not mistaken later for a screen
		// failure.
		if (msgCollector != null && msgCollector.hasError()) {
			fail(msgCollector.getMessages().toString());
		}

		// This test uses facility FCY113 and yard YRD1131, matching the helper sessions, while the
		// first test uses YRD1121.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		//assert check
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
		//update position
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The same vessel check must hold on each entry path: this query screen, then the grounded
		// screen, then the wheeled screen.
		assertJsfValidation("Invalid position update. Unit BRATCTR0001 is on VESSEL");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		jsfSubmitButtonWithLabel("Home");

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "M27A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Next moves off the entered stack. Entering M27A01.A and pressing Next shows M27B01.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		//get stack name
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "M27B01");
		//assert check
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("Invalid position update. Unit BRATCTR0001 is on VESSEL");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		jsfSubmitButtonWithLabel("Home");

		assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);

		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//get stack name
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
		//assert check
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("Invalid position update. Unit BRATCTR0001 is on VESSEL");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		jsfSubmitButtonWithLabel("Home");

		// move the test unit into the yard directly
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
			UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(TEST_CTR));
			assertNotNull("Unit is null", unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("Ufv is null", ufv);

			try {
				LocPosition locPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "339A01.A", null, EquipBasicLengthEnum.BASIC20, true);
				RectifyParms parms = new RectifyParms();
				parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
				parms.setPosition(locPos);
				ufv.rectify(parms);
			} catch (BizViolation inBizViolation) {
				fail("Error: " + inBizViolation.getMessage());
			}

		});
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//update position
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.E");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Tier E is outside the tiers of block 339A01 under the blank status, while tier C below
		// is accepted and returns to the container prompt.
		assertJsfValidation("Invalid tier code: E is not valid in block 339A01 of yard YRD1131.");

		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.C");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// check unit move on to screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// The stack status is changed while the unit screen is still open, so the next commit is
		// checked against the new status. Under it, tier D must be rejected and tier B accepted.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> setStackStatus("339A01", " 3        "));
		//update position
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.D");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("Invalid tier code: D is not valid in block 339A01 of yard YRD1131.");
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.B");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// check unit move on to screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		/** Verify the yard position against each stack status */
		verifyYardPosWithStackStatus('R');
		verifyYardPosWithStackStatus('X');
		verifyYardPosWithStackStatus('H');
		verifyYardPosWithStackStatus('B');
		verifyYardPosWithStackStatus('A');
		verifyYardPosWithStackStatus('P');
		verifyYardPosWithStackStatus('T');
		// The stack status is set back to blank so the final move to tier A is accepted and the
		// stack ends as it started.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> setStackStatus("339A01", " "));
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// check unit move on to screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		/** Clean up */
		_argoTestCase.startHibernateAtYard1131();
		_helper.purgeUnitsByEqId(TEST_CTR);
		_argoTestCase.endHibernate();
	}

}
