package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * Drives the mobile Yard Inventory screens as admin. Each test purges and creates its equipment in
 * separate sessions before logging in, so the screens see that data.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	private static String QUERY_BUTTON_LABEL = "Query";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	private static String WHEELED_BUTTON_LABEL = "Wheeled";
	private static String CHASSIS_TRACKING_UNIT_ID1 = "CHSU0000011";
	private static String CHASSIS_TRACKING_CHS_ID1 = "CHSZ1000011";

	private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
	/**
	 * Makes stack E04K obsolete, then walks the grounded inventory screens through the neighbouring
	 * stacks E05K, E03K and E02K. The bin is made active again afterwards.
	 */
	public void testYardInvFlowBetweenDifferentHeightedStacks() {
		// One-element array so the lambda can store the bin it looks up and the finally block can
		// reach the same object later; a plain local must be effectively final inside a lambda.
		final AbstractBin[] bin = new AbstractBin[1];
		bin[0] = null;

		try {
			_helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
				IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
				bin[0] = yardUtils.getPersistentYardBin(_argoTestCase.getTestUserContextAtYrd1111(), "E04K", EquipBasicLengthEnum.BASIC20);
				assertNotNull("Stack E04K not exists", bin[0]);
				// The next line expects this delete to leave the bin marked OBSOLETE. The finally
				// block sets that same object back to ACTIVE.
				HibernateApi.getInstance().delete(bin[0]);
				assertTrue(LifeCycleStateEnum.OBSOLETE.equals(bin[0].getLifeCycleState()));
			});
			loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
			assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
			assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
			// Neighbours of the obsoleted E04K. Reaching the stack-name screen for each one shows
			// the position prompt still accepts them.
			setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E05K");
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
			assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
			// Send leaves the grounded flow. The flow goes back to the menu and Grounded is opened
			// again, so each stack starts from an empty position prompt.
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_MENU);
			jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
			assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
			setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E03K");
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
			assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_MENU);
			jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
			assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
			setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E02K");
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		} finally {
			_helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
				// Runs even when a screen assertion fails, so later tests find stack E04K active
				// again.
				bin[0].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertTrue("Cannot make bin active", LifeCycleStateEnum.ACTIVE.equals(bin[0].getLifeCycleState()));
			});
		}
	}

	/**
	 * A container query by six digits: the serial alone finds the unit, and a shifted six-digit
	 * string is rejected as not in the yard.
	 */
	public void testYardInvQueryWithSixDigits() {
		String cntrId = "CNTU0011224";
		// Clears units left by earlier runs for this container ID.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(cntrId);
		});
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(cntrId);
			Unit unit = null;
			try {
				Container ctr = _helper.findOrCreateTestContainer(cntrId, "4200");
				UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
				assertNotNull("cannot create test ufv", ufv);
			} catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}
		});
		//login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// 001122 is the six-digit serial of CNTU0011224 under the ISO 6346 layout (four letters,
		// six serial digits, one check digit). Entering only the serial should open the unit
		// screen.
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "001122");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		// 011224 drops the first serial digit and adds the check digit. It matches no unit, so the
		// prompt must reject it.
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "011224");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertJsfValidation("Unit 011224 is not in Yard");

	}

	/**
	 * Marrying a chassis to a container on the unit screen while moving it to a heap area should
	 * set the container's slot to that heap area.
	 */
	public void testYardInventoryQueryModeChassisMarriageToHeapArea() {
		String heapArea = "CFS";
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID1);
			_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID1);
		});
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			Unit unit = null;
            Chassis chs = null;
            Container ctr = null;
            Long chsGkey = null;
            try {
				//Creating a Container
				ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID1, "D40");
				UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
				assertNotNull("cannot create test ufv", ufv);
				unit = ufv.getUfvUnit();
				assertNotNull("cannot create yard unit", unit);
                //Creating CHS
                chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID1, "C40", DataSourceEnum.TESTING);
				assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID1, chs);
                ufv = _helper.createInYardUfv(chs);
                chsGkey = chs.getEqGkey();
                // Creates a 40-foot yard position at the heap area, so the commit below can place
                // the unit there.
                LocPosition.createYardPosition(ContextHelper.getThreadYard(), heapArea, null, EquipBasicLengthEnum.BASIC40, false);
            } catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}

		});
		//Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		//Entering container number and sending the query
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//Unit screen Enter CHS and Position
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
		// The chassis and the heap-area position go in together in one commit.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID1);
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, heapArea);
		//select commit menu button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		//Logout
		logOut();

		// A new session after logout reads the stored result of the commit rather than screen
		// state.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			UnitFacilityVisit ufv1;
			ufv1 = _helper.reloadUfvById(CHASSIS_TRACKING_UNIT_ID1);
			// The container's last known slot must equal the heap area name.
			assertEquals("Incorrect position updated for 40ftcontainer", heapArea, ufv1.getUfvLastKnownPosition().getPosSlot());

		});


	}

	/**
	 * Entering an in-yard container's number into wheeled slots by number alone should resolve it
	 * to its full ID on every commit.
	 */
	public void testUpdateCtrProvidingCtrNbrWhichAlreadyExistInWheeledPosition() {
		String ctrId = "LGKU0184789";
		// The container number without its four-letter prefix. Each commit should show the full ID
		// LGKU0184789 in the slot it was typed into.
		String ctrNo = "0184789";
		// Purge existing units at yard 1131
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			_helper.purgeUnitsByEqId(ctrId);
		});
		// Create container
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			Unit unit = null;
			try {
				Container ctr = _helper.findOrCreateTestContainer(ctrId, "D40H");
				UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
				assertNotNull("cannot create test ufv", ufv);
				unit = ufv.getUfvUnit();
				assertNotNull("cannot create unit", unit);
			} catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}
		});
		//login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);
		// Wheeled Position
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS);
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Wheeled position
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		// Entering row R01 should expand to its six wheeled positions.
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, ctrNo);
		//select commit menu button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Wheeled position
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "LGKU0184789");
		//Entering container
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, ctrNo);
		//select commit menu button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Wheeled position
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, "LGKU0184789");
	}

	/**
	 * The wheeled inventory update should set the verified yard position flag for every container
	 * listed in the new list. It should clear the flag for a container that appears only in the
	 * old list.
	 */
	public void testUfvVerifiedYardPositionOfWheeledPosition() {
		String cntrId1 = "LGKU1189037";
		String cntrId2 = "LGKU2189037";
		String chsId1 = "LGKZ01";
		String chsId2 = "LGKZ02";
        // Gkeys rather than entities leave this session, because each invokeRunnable is a separate
        // session; the checks below hydrate the visits again by key.
        Long[] ufvGkeys = new Long[3];

        _argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			_helper.purgeUnitsByEqId(cntrId1);
			_helper.purgeUnitsByEqId(cntrId2);
			_helper.purgeUnitsByEqId(chsId1);
			_helper.purgeUnitsByEqId(chsId2);
		});
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			Unit unit1 = null;
            Unit unit2 = null;
            Unit unit3 = null;
            UnitFacilityVisit ufv1 = null;
            UnitFacilityVisit ufv2 = null;
            UnitFacilityVisit ufv3 = null;
            try {
				Container ctr1 = _helper.findOrCreateTestContainer(cntrId1, "2200");
                Container ctr2 = _helper.findOrCreateTestContainer(cntrId2, "2200");
                ufv1 = _helper.createInYardUfv(ctr1);
                assert (ufv1 != null);
                ufvGkeys[0] = ufv1.getUfvGkey();
                ufv2 = _helper.createInYardUfv(ctr2);
                assert (ufv2 != null);
                ufvGkeys[1] = ufv2.getUfvGkey();
                unit1 = ufv1.getUfvUnit();
                unit2 = ufv2.getUfvUnit();
				assertNotNull("cannot create overhanger unit", unit1);
				assertNotNull("cannot create overhanger unit", unit2);
                Chassis chs = Chassis.findOrCreateChassis(chsId1, "CH40", DataSourceEnum.TESTING);
				// Gives the chassis type slot labels 1 to 5. The container entries below carry /1
				// and /3 suffixes from this set.
				chs.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
                // Only the first container goes onto a chassis. The second chassis stays empty.
                unit1.attachCarriage(chs);
                final Chassis chs1 = Chassis.findOrCreateChassis(chsId2, "CH40", DataSourceEnum.TESTING);
				chs1.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
            } catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}
        });
		BizRequest request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1131());
		// Both updates send the same container pairs, only in a different order. Every listed
		// container should end up with a verified yard position.
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new String[]{cntrId2 + "/1", cntrId1 + "/3"});
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new String[]{cntrId1 + "/3", cntrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		// These six positions are the R01001 to R01006 range the wheeled screen shows for row R01.
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new String[]{"R01001.001", "R01002.001", "R01003.001", "R01004.001", "R01005.001", "R01006.001"});
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateWheeledInventory");
		// A message count of zero means the update raised no errors or warnings.
		assertEquals(0, response.getMessageCount());
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			// The first update should mark both listed containers as verified.
			assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition().booleanValue());
			assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition().booleanValue());
		});
		//second update leaves the first container out of the new container list
		request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1131());
		// cntrId1 is still in the old list but left out of the new one. The check below expects
		// its verified flag to drop to false while cntrId2 stays verified.
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new String[]{cntrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new String[]{cntrId1 + "/3", cntrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new String[]{"R01001.001", "R01002.001", "R01003.001", "R01004.001", "R01005.001", "R01006.001"});
		response = CrudDelegate.executeBizRequest(request, "invUpdateWheeledInventory");
		assertEquals(0, response.getMessageCount());
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			assertFalse(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition().booleanValue());
			assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition().booleanValue());
		});

	}
}
