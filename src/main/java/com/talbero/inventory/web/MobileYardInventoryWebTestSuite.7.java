package com.talbero.inventory.web;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.EventType;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"JavaDoc", "ConstantConditions"})

public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {
    private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
        // Labels must match the button text exactly, since buttons are found and pressed by label.
        private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
        private static String QUERY_BUTTON_LABEL = "Query";
        private static String GROUNDED_BUTTON_LABEL = "Grounded";
        private static String WHEELED_BUTTON_LABEL = "Wheeled";
        private static String INSPECTION_BUTTON_LABEL = "Inspection";

      // Swiping a chassis onto a second container must move it there and detach it from the
      // container that held it before.
      public  void testSwipeChassis(){
            String cntu041232 = "CNTU041232";
            String cntu041233 = "CNTU041233";
            String chs41232 = "CHS41232";
            // Purging in its own session first means reruns start with no units for these ids.
            _argoTestCase.startHibernateAtYard1111();
            _helper.purgeUnitsByEqId(cntu041232);
            _helper.purgeUnitsByEqId(cntu041233);
            _helper.purgeUnitsByEqId(chs41232);
            _argoTestCase.endHibernate();

            try {
                _argoTestCase.startHibernateAtYard1111();
                Container ctr1 = _helper.findOrCreateTestContainer(cntu041232, "4200");
                UnitFacilityVisit ufv1 = _helper.createInYardUfv(ctr1);
                assertNotNull("cannot create test ufv", ufv1);
                Unit unit1 = ufv1.getUfvUnit();
                assertNotNull("cannot create yard unit", unit1);
                Chassis chs = Chassis.findOrCreateChassis(chs41232, "C40", DataSourceEnum.TESTING);
                assertNotNull("Cannot create chasssis CHS41232", chs);
                // The chassis starts on the first container so the swipe must also clear that
                // attachment.
                unit1.attachCarriage(chs);

                Container ctr2 = _helper.findOrCreateTestContainer(cntu041233, "4200");
                UnitFacilityVisit ufv2 = _helper.createInYardUfv(ctr2);
                assertNotNull("cannot create test ufv", ufv2);
                Unit unit2 = ufv2.getUfvUnit();
                assertNotNull("cannot create yard unit", unit2);
               
                // The seeding session ends before login; the checks later open a new session
                // rather than reuse these objects.
                _argoTestCase.endHibernate();
             
                loginAsForScope("admin", "admin","OPR1","CPX11","FCY111","YRD1111");
                assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
                jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
                assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
                jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

              setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, cntu041233);
              jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

                // Giving the chassis id on the second container's unit screen and committing
                // performs the swipe.
                setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, chs41232);
                 jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

              _argoTestCase.startHibernateAtYard1111();

                // Reloading in a new session reads the state left by the screen commit, not the
                // objects created above.
                Unit ctrUnit1 = _helper.reloadUnitById(cntu041232);
                Unit ctrUnit2 = _helper.reloadUnitById(cntu041233);
                Unit chsUnit = _helper.reloadUnitById(chs41232);
                assertEquals("Chassis not attached to CNTU041233", chsUnit, ctrUnit2.getUnitCarriageUnit());
                assertNull("Chassis is still attached to CNTU041232", ctrUnit1.getUnitCarriageUnit());


              _argoTestCase.endHibernate();

            } catch (BizViolation bv) {
                fail(bv.getMessage());

            }
        }

         // Uses facility FCY112, yard YRD1121. Stack Y060101 must show one tier row and C060101
         // three. Rows 2 and 3 are not checked to be absent for Y060101.
         public void testGroundedTierSize() {

            loginAsForScope("admin", "admin","OPR1","CPX11","FCY112","YRD1121");
            assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
            assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
            setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "Y060101");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
            assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "Y060101");
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1);
            // Back returns to the position prompt so another stack can be entered without
            // reopening the app.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);


            // C060101 must show tier rows 1 to 3, each with its container number and query button.
            setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
            assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060101");
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR2);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON2);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR3);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON3);
            logOut();
        }

         @SuppressWarnings("unchecked")
         public void testPositionNameUpdateFor40FtContainers() {
             String cntrId = "MYIUOVHR001";
             // Purge and creation share one session here, unlike the swipe test.
             _argoTestCase.startHibernateAtYard1121();
             _helper.purgeUnitsByEqId(cntrId);
             Unit unit = null;
             try {
                 Container ctr = _helper.findOrCreateTestContainer(cntrId, "4200");
                 UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
                 assertNotNull("cannot create test ufv", ufv);
                 LocPosition locPosition = ufv.getUfvLastKnownPosition();
                 // Orientation is seeded as "Y" so the correction event has a known previous value
                 // to compare against "U".
                 locPosition.setPosOrientation("Y");

             } catch (BizViolation e) {
                 fail(e.getMessage());
             }
             _argoTestCase.endHibernate();

             loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

             assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
             jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
             assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
             jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
             assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
             setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYIUOVHR001");
             jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

             assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
             assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
             // Slot A080128.1 is expected to be stored as is and named Y-YRD1121-A08.01.28.1. The
             // yard prefix is added and the row, column and tier are split by dots.
             setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "A080128.1");
             jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

             _argoTestCase.startHibernateAtYard1121();
             UnitFacilityVisit ufv1 = _helper.reloadUfvById("MYIUOVHR001");
             assertEquals("Incorrect position updated for 40ftcontainer",
                     "A080128.1", ufv1.getUfvLastKnownPosition().getPosSlot());
             assertEquals("Incorrect 20ft position slot name updated for 40ftcontainer",
                     "Y-YRD1121-A08.01.28.1", ufv1.getUfvLastKnownPosition().getPosName());
             unit = ufv1.getUfvUnit();
             // The position update must have raised a UNIT_POSITION_CORRECTION event; its field
             // changes carry the orientation before and after.
             EventManager em = (EventManager) Roastery.getBean("eventManager");
             EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_POSITION_CORRECTION);
             Event event = em.getMostRecentEventByType(resolvedEventType, unit);
             Set<EventFieldChange> evntChanges = event.getEvntFieldChanges();
             assertTrue(!evntChanges.isEmpty());
             EventFieldChange orientationEvntFc = null;
             // Takes the first change whose metafield is the position orientation. It stays null
             // if the event did not record one.
             for (EventFieldChange evntFc : evntChanges) {
                 if (ArgoField.POS_ORIENTATION.getFieldId().equals(evntFc.getMetafieldId())) {
                     orientationEvntFc = evntFc;
                     break;
                 }

             }
             assertNotNull(orientationEvntFc);
             assertNotNull(orientationEvntFc.getNewVal());
             assertNotNull(orientationEvntFc.getPrevVal());
             assertEquals("U", orientationEvntFc.getNewVal());
             assertEquals("Y", orientationEvntFc.getPrevVal());

             assertNotNull("Expecting UNIT_POSITION_CORRECTION event", event);
             _argoTestCase.endHibernate();

         }

         public void testUfvVerifiedYardPosition() {

             String cntrId1 = "MYIUOYAR001";
             String cntrId2 = "MYIUABCT002";
             String cntrId3 = "MYIURETT003";
             // Gkeys are kept so the units can be hydrated again in the later sessions that check
             // the flag.
             Long[] ufvGkeys = new Long[3];

             List<String> oldCtrList = new ArrayList<String>();
             List<String> newCtrList = new ArrayList<String>();
             List<String> newCtrList1 = new ArrayList<String>();
             List<String> posList = new ArrayList<String>();

             _argoTestCase.startHibernateAtYard1111();

             _helper.purgeUnitsByEqId(cntrId1);
             _helper.purgeUnitsByEqId(cntrId2);
             _helper.purgeUnitsByEqId(cntrId3);

             Unit unit1 = null;
             Unit unit2 = null;
             Unit unit3 = null;
             UnitFacilityVisit ufv1 = null;
             UnitFacilityVisit ufv2 = null;
             UnitFacilityVisit ufv3 = null;

             try {
                 Container ctr1 = _helper.findOrCreateTestContainer(cntrId1, "2200");
                 Container ctr2 = _helper.findOrCreateTestContainer(cntrId2, "2200");
                 Container ctr3 = _helper.findOrCreateTestContainer(cntrId3, "2200");

                 ufv1 = _helper.createInYardUfv(ctr1);
                 assert (ufv1 != null);
                 correctPosition("E02.1", ufv1);
                 ufvGkeys[0] = ufv1.getUfvGkey();

                 ufv2 = _helper.createInYardUfv(ctr2);
                 assert (ufv2 != null);
                 correctPosition("E02.2", ufv2);
                 ufvGkeys[1] =ufv2.getUfvGkey();

                 ufv3 = _helper.createInYardUfv(ctr3);
                 assert (ufv3 != null);
                 correctPosition("E02.3", ufv3);
                 ufvGkeys[2] = ufv3.getUfvGkey();

                 unit1 = ufv1.getUfvUnit();
                 unit2 = ufv2.getUfvUnit();
                 unit3 = ufv3.getUfvUnit();

                 assertNotNull("cannot create overhanger unit", unit1);
                 assertNotNull("cannot create overhanger unit", unit2);
                 assertNotNull("cannot create overhanger unit", unit3);

                 oldCtrList.add(unit1.getUnitId());
                 oldCtrList.add(unit2.getUnitId());

                 // First pass reports exactly what the yard records, position by position.
                 newCtrList.add(unit1.getUnitId());
                 newCtrList.add(unit2.getUnitId());

                 // Reported contents for the second pass, paired by index with posList: [third
                 // container, nothing].
                 newCtrList1.add(unit3.getUnitId());
                 // The null entry says position E02.2 was found empty. Index i in each list refers
                 // to the same position as posList[i].
                 newCtrList1.add(null);

                 _argoTestCase.endHibernate();

             } catch (BizViolation e) {
                 fail(e.getMessage());
             }

             posList.add("E02.1");
             posList.add("E02.2");

             BizRequest request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1111());
             request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), newCtrList.toArray());
             request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), oldCtrList.toArray());
             request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), posList.toArray());
             // The service is called directly with the three parallel arrays, bypassing the
             // screens. Zero messages means it raised no errors or warnings.
             BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateGroundedInventory");
             assertEquals(0, response.getMessageCount());

             _argoTestCase.startHibernateAtYard1111();
             assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition());
             assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition());
             _argoTestCase.endHibernate();


             // Second pass: E02.1 is reported as holding the third container and E02.2 as empty.
             // The first two units lose their verified flag, and the third gains it even though
             // its recorded slot is E02.3.
             request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1111());
             request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), newCtrList1.toArray());
             request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), oldCtrList.toArray());
             request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), posList.toArray());
             response = CrudDelegate.executeBizRequest(request, "invUpdateGroundedInventory");
             assertEquals(0, response.getMessageCount());

             _argoTestCase.startHibernateAtYard1111();
             assertFalse(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition());
             assertFalse(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition());

             ufv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);

             assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[2]).getUfvVerifiedYardPosition());
             _argoTestCase.endHibernate();
         }

         // From the unit screen the Inspection button opens seal and inspection buttons. TMP leads
         // to the powered field, DMG to the damage list.
         public void testQueryInspectionFlow() {
            String cntrId = "MYIU0142605";
            _argoTestCase.startHibernateAtYard1111();
            _helper.purgeUnitsByEqId(cntrId);

            Unit unit = null;
            try {
                Container ctr = _helper.findOrCreateTestContainer(cntrId, "4200");
                UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
                assertNotNull("cannot create test ufv", ufv);
                unit = ufv.getUfvUnit();
                assertNotNull("cannot create overhanger unit", unit);
            } catch (BizViolation e) {
                fail(e.getMessage());
            }
            _argoTestCase.endHibernate();

            loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

            assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
            assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
            assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
            setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, cntrId);
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
            assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL);
            assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1); // check the seal1 field
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
            jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
            assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);
            // Back from the powered screen must return to the inspection screen with both buttons
            // shown again.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

            assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1); // check the seal1 field
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
            jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
            assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);
         }


    // On a wheeled stack, typing only the digits of a container number into a row and committing
    // must resolve it to the full id. Here 0150264 becomes LGKU0150264.
    public  void testUpdateContainerProvidingDigitsInWheeledPosition(){
        String ctrId = "LGKU0150264";
        String ctrNo = "0150264";
        _argoTestCase.startHibernateAtYard1131();
        _helper.purgeUnitsByEqId(ctrId);
        _argoTestCase.endHibernate();


        _argoTestCase.startHibernateAtYard1131();
        Unit unit = null;
        try {
            Container ctr = _helper.findOrCreateTestContainer(ctrId, "D40H");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);
            unit = ufv.getUfvUnit();
            assertNotNull("cannot create unit", unit);
        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        _argoTestCase.endHibernate();
        loginAsForScope("admin", "admin","OPR1","CPX11","FCY113","YRD1131");

        assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
        assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);
        assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS);
        assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
        assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
        setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
        // Entering row R01 shows the whole range of stacks R01001 to R01006 as one stack name.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
        // Row 3 of the wheeled stack receives the digits; after commit the same row must show the
        // full container id.
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, ctrNo);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, ctrId);
    }

		}
