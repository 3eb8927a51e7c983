package com.talbero.inventory.web;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * Web tests for the mobile Yard Inventory screens. Each test seeds units in a Hibernate session,
 * ends that session, drives the UI through a login, then opens new sessions to read back what the
 * UI committed.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	private static String YARD_INVENTORY_APP_BUTTON_LABEL                 	= "Yard Inventory(i)";
	private static String QUERY_BUTTON_LABEL                             	= "Query";
	private static String GROUNDED_BUTTON_LABEL                           	= "Grounded";
    private static String TEST_YARD_UNIT_ID                              	= "MYITESTUFV01";
	/**
	 * Each chassis test uses its own container and chassis pair, so one test's purge or marriage
	 * never touches another test's units.
	 */
	private static String CHASSIS_TRACKING_UNIT_ID1							= "CHSU0000011";
	private static String CHASSIS_TRACKING_UNIT_ID2							= "CHSU0000022";
	private static String CHASSIS_TRACKING_UNIT_ID3							= "CHSU0000033";
    private static String CHASSIS_TRACKING_CHS_ID1							= "CHSZ1000011";
	private static String CHASSIS_TRACKING_CHS_ID2							= "CHSZ1000022";
	private static String CHASSIS_TRACKING_CHS_ID3							= "CHSZ1000033";
	private InventoryTestCaseHelper _helper          = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
	
    /**
     * Tests divorcing a chassis from a container in Yard Inventory.
     */
	public void testYardInventoryChassisDivorce() {
		
		_helper.startHibernateAtYard1111();
		// Both the container and the chassis units are purged first, so the later query by the
		// chassis id only matches units made in this run. The exact-count check after the divorce
		// depends on this.
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID2);
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID2);
		_helper.endHibernate();

		// Seeding runs in a new session, after the purge session has ended.
		_helper.startHibernateAtYard1111();
        Unit unit = null;
		Chassis chs = null;
		Container ctr = null;
		Long chsGkey = null;
        try {
            ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID2, "D40");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);

            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

			// The chassis also gets its own in-yard visit below, so it exists as a unit whose unit
			// id equals the chassis id. The queries on UNIT_ID rely on this.
			chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID2, "C40", DataSourceEnum.TESTING);
			assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID2, chs);

			ufv = _helper.createInYardUfv(chs);
			DomainQuery dq = QueryUtils.createDomainQuery("Unit");
			dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID2));
			Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
      // The chassis unit must exist before the UI marries it. Otherwise the later checks would
      // find nothing to compare.
      assertTrue(units.length > 0);

			chsGkey = Long.valueOf(units[0].toString());

        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        // The session ends before login, so the seeded units are in place before any screen reads
        // them.
        _helper.endHibernate();

		// Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// Set container
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Commit
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// Entering the chassis id in the chassis field of the unit screen marries the chassis to
		// the container on commit.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Back on the prompt screen, so the commit was processed
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// Each UI pass starts from a fresh login and the application menu, so the second pass
		// begins on the same screens as the first.
		logOut();

		// Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// Set container
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Commit with an empty chassis to divorce it
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// An empty chassis field on commit divorces the chassis from the container.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, "");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Back on the prompt screen, so the commit was processed
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		logOut();

		_helper.startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID2));
		Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		_helper.endHibernate();

		// Exactly one unit may carry the chassis id after the divorce. The divorce must bring back
		// the chassis unit rather than add another one.
		assertTrue(units.length == 1);

		// Primary keys come back as Serializable and are turned into a Long through their text.
		// For example, a key of 1234 becomes "1234" and then 1234L.
		Long chsUpdatedGkey = Long.valueOf(units[0].toString());

		_helper.startHibernateAtYard1111();

		// The unit is hydrated in a fresh session. Its newest visit is taken for the thread
		// facility that this session start sets up.
		Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
		UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		_helper.endHibernate();

		String ufvVState = ufvChsUnit.getUfvVisitState().getName();
		String ufvTState = ufvChsUnit.getUfvTransitState().toString();

		// The message treats a non-active visit after the divorce as the chassis still being
		// retired.
		assertEquals("Chassis with ufv " + ufvChsUnit + " is still retired after divorce! Current V-State: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
	}
	
	   /**
     * Tests marrying a chassis to a container and then divorcing it in Yard Inventory.
     */
	public void testYardInventoryChassisMarriageDivorce() {
		
		_helper.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID1);
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID1);
		_helper.endHibernate();

		_helper.startHibernateAtYard1111();
        Unit unit = null;
		Chassis chs = null;
		Container ctr = null;
		Long chsGkey = null;
        try {
            // Seeding is the same as in the divorce-only test, using the first container and
            // chassis pair.
            ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID1, "D40");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);

            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

			chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID1, "C40", DataSourceEnum.TESTING);
			assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID1, chs);

			ufv = _helper.createInYardUfv(chs);
			DomainQuery dq = QueryUtils.createDomainQuery("Unit");
			dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
			Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            assertTrue(units.length > 0);

			chsGkey = Long.valueOf(units[0].toString());

        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        _helper.endHibernate();

		// log on
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// open Yard Inventory menu item
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// submit query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// read the prompt screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);

		// SEND
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Marriage
		// read the confirm screen
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// Marriage step, which commits the chassis id against the container.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID1);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// return to the prompt screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// log off
		logOut();

		// connect to database
		_helper.startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
		Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		// disconnect from database
		_helper.endHibernate();

		// Only presence is checked after the marriage. The exact count is checked after the
		// divorce.
		assertTrue(units.length > 0);
		UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");

		Long chsUpdatedGkey = Long.valueOf(units[0].toString());

		// connect to database again
		_helper.startHibernateAtYard1111();

		Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
		UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		// disconnect from database again
		_helper.endHibernate();

		String ufvVState = ufvChsUnit.getUfvVisitState().getName();
		String ufvTState = ufvChsUnit.getUfvTransitState().toString();

		// After the marriage the chassis unit's newest visit is still expected to be active.
		assertEquals("Chassis " + ufvChsUnit + " is not active!: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
		
		// Divorce
		// log in again
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// open Yard Inventory menu item
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// submit query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// read the prompt screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);

		// SEND
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// read the confirm screen
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// Divorce step, which commits an empty chassis field for the same container.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, "");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// return to the prompt screen

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// log off
		logOut();

		// connect to database once again
		_helper.startHibernateAtYard1111();

		// The query and the result array are reused, so this count reflects only the state after
		// the divorce.
		dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
		units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		// disconnect from database yet again
		_helper.endHibernate();

		// As in the divorce-only test, the divorce must leave a single unit with the chassis id.
		assertTrue(units.length == 1);

		chsUpdatedGkey = Long.valueOf(units[0].toString());

		// connect again
		_helper.startHibernateAtYard1111();

		chsUnit = Unit.hydrate(chsUpdatedGkey);
		ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		// ...and disconnect again and again
		_helper.endHibernate();

		ufvVState = ufvChsUnit.getUfvVisitState().getName();
		ufvTState = ufvChsUnit.getUfvTransitState().toString();

		assertEquals("Chassis with ufv " + ufvChsUnit + " is still retired after divorce! Current V-State: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
	}

    /**
     * Tests marrying a chassis to a grounded container in grounded mode.
     */
	public void testYardInventoryGroundedModeChassisMarriage() {

		_helper.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID3);
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID3);
		_helper.endHibernate();

		_helper.startHibernateAtYard1111();
		Unit unit = null;
		Chassis chs = null;
		Container ctr = null;
		Long chsGkey = null;
		try {
			ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID3, "D40");
			// The container is put at E01C.1, so the grounded query on stack E01C below lists it
			// in the first container slot.
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr, "E01C.1");
			assertNotNull("cannot create test ufv", ufv);

			unit = ufv.getUfvUnit();
			assertNotNull("cannot create yard unit", unit);

			chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID3, "C40", DataSourceEnum.TESTING);
			assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID3, chs);

			// The chassis is made in-yard without a position, so it does not show up in stack
			// E01C.
			ufv = _helper.createInYardUfv(chs);

			chsGkey = chs.getEqGkey();

		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		_helper.endHibernate();

		// Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Grounded
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// Prompt Screen.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);

		// Grounded mode looks up by stack position instead of by container id.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E01C");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Grounded Screen.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// The first slot must hold this container. Opening it with the first query button then
		// reaches the right unit.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, CHASSIS_TRACKING_UNIT_ID3);

		// Click Query to open the unit
		jsfSubmitButton("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1);

		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S);
		// The chassis field starts empty, which shows the container is not married before this
		// commit.
		assertMetafieldsValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, "");
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID3);
		// In grounded mode the commit returns to the grounded stack screen, not to a prompt, as
		// the next check shows.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Back on the grounded screen, so the commit was processed
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);

		logOut();

		_helper.startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID3));
		Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		_helper.endHibernate();

		assertTrue(units.length > 0);
		UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");

		Long chsUpdatedGkey = Long.valueOf(units[0].toString());

		_helper.startHibernateAtYard1111();

		Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
		UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		_helper.endHibernate();

		String ufvVState = ufvChsUnit.getUfvVisitState().getName();
		String ufvTState = ufvChsUnit.getUfvTransitState().toString();

		assertEquals("Chassis " + ufvChsUnit + " is not active!: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
	}

	/**
	 * Tests commit to go to current page in Yard Inventory.
	 */
	public void testCommitStayOnSamePageYI() {
		// Create test data.
		_argoTestCase.startHibernateAtYard1131();

		Unit unit = null;
		try {
			// The data is made in yard 1131, which matches the FCY113 and YRD1131 scope used for
			// the login below. A different yard would leave the position query empty.
			Container ctr = _helper.findOrCreateTestContainer(TEST_YARD_UNIT_ID, "D40H");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);

			unit = ufv.getUfvUnit();
			assertNotNull("cannot create unit", unit);

		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		_argoTestCase.endHibernate();

		// Log In
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		// Open Yard Inventory.
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Click Grounded to query position.
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// Plain Text - YINV Position Prompt.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
		// The position prompt must offer the reversed-position, men-working and home controls
		// along with the position field.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		// Set position value.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "300B01.A");

		// Send to query.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Plain Text. Grounded Query Form
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		// The first container slot on the grounded form takes the unit id typed in below.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		// Enter query value into query metafield.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_YARD_UNIT_ID);

		// Send Grounded Query Form
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Verify that CTR_NBR1 is present on the grounded page.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		// After the commit the grounded form is shown again rather than the position prompt. The
		// first slot must still hold the entered unit id.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		// Verify it still holds the entered unit id.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_YARD_UNIT_ID);
	}

}
