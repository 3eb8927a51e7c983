package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.apache.log4j.Logger;

/**
 * Test cases for units moving between multiple facilities.
 *
 */
@SuppressWarnings({"JUnitTestCaseWithNoTests"})
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase
{

	// Used only to log a failure of the truck departure.
	private static final Logger LOGGER = Logger.getLogger(MultiFacilitySaTestSuite.class);


	/**
	 * Test that a unit transfer to a facility works OK.
	 */
	public void testTransferFacility()
	{
    	String ctrId = "TTFU1234001";

        // Set the config so that flex fields are transferred.
        startHibernateAtFcy111();
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        Serializable scopeGkey = getTestUserContextAtFcy111().getScopeCoordinate().
                getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3.intValue());
        // Flex fields are copied to the next facility's visit only while COPY_UFV_FLEX_FIELDS is
        // on. It is set at facility scope for fcy111, using the level-3 scope coordinate. The
        // checks at yard 1131 depend on it, and the end of the test sets it back to FALSE.
        cp.persistConfigSetting(getTestUserContextAtFcy111(), InventoryConfig.COPY_UFV_FLEX_FIELDS,
                Boolean.TRUE, ArgoScope.FACILITY, scopeGkey);

        // Search strictly within the parent complex.
        Facility thisFacility = ContextHelper.getThreadFacility();
        Complex complex = thisFacility.getFcyComplex();
        // The search excludes thisFacility and stays inside its complex, so the only other
        // facility with the same routing point must be fcy113. The later checks read the unit at
        // yard 1131 on that basis.
        Facility nextFacility = Facility.findFacilityByRoutingPoint(thisFacility.getFcyRoutingPoint(),
                                                                    complex,
                                                                    thisFacility);
        assertNotNull(nextFacility);
        assertEquals(getFcy113(), nextFacility);
        endHibernate();

        // Any unit left with this equipment id from an earlier run is purged first, so the
        // find-or-create calls below build a fresh unit.
        sessionForYard1111().invoke(new CarinaPersistenceCallback()
         {
             @Override
             protected void doInTransaction()
             {
               purgeUnitsByEqId("TTFU1234001");
             }
         });

        //set location
        startHibernateAtYard1111();

        Container ctr = null;
        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        UnitFacilityVisit ufv = null;
        Unit unit = null;

        // Do a discharge
        try {
        	ctr = findOrCreateTestContainer(ctrId, "2200");
	        ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

	        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
	                                                             "B123G.1",
	                                                             null,
	                                                             EquipBasicLengthEnum.BASIC20,
	                                                             false);

	        assertNotNull(ufv);
	        unit = ufv.getUfvUnit();
	        ibCv.arriveToFacility(null);
	        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge failed!", inBizViolation);
        }

        ////////////////////////////////////////////////////////////////////////
        // Update the routing info for the unit
        ///////////////////////////////////////////////////////////////////
        assertNotNull(unit);
        Routing routing = unit.getUnitRouting();
        if (routing == null)
        {
        	routing = new Routing();
        }

        Facility facility = ContextHelper.getThreadFacility();
        // POD1 is this facility's routing point and the dray status is TRANSFER, which together
        // send the unit to the next facility in the complex.
        routing.setRtgPOD1(facility.getFcyRoutingPoint());

        RoutingPoint pol = RoutingPoint.findRoutingPoint("ADL");
        routing.setRtgPOL(pol);

        routing.setRtgPOD2(getRoutingPoint4());
        routing.setRtgDeclaredCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
        unit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);
        unit.updateUnitRouting(routing);

        ///////////////////////////////////////////////////////////////////
        String flexS01 = "f01";
        String flexS02 = "f02";
        String flexS03 = "f03";
        String flexS04 = "f04";
        String flexS05 = "f05";
        String flexS06 = "f06";
        String flexS07 = "f07";
        String flexS08 = "f08";
        String flexS09 = "f09";
        String flexS10 = "f10";

        TimeZone tz = ContextHelper.getThreadUserTimezone();
        Calendar c = Calendar.getInstance(tz);
        // Calendar months are zero-based, so 2 is March. 07 is an octal literal, equal to 7 only
        // because it is below 8. Calendar.set leaves the milliseconds at the current time. The
        // assertTimestamp call below passes the same six values, so both places must change
        // together.
        c.set(2008, 2, 11, 07, 2, 1);
        Date testDate = c.getTime();

        assertNotNull(ufv);

        // The expected flexS01..flexS10 values must match these literals. They are set before the
        // truck departs so that the departure copies them.
        ufv.setUfvFlexString01("f01");
        ufv.setUfvFlexString02("f02");
        ufv.setUfvFlexString03("f03");
        ufv.setUfvFlexString04("f04");
        ufv.setUfvFlexString05("f05");
        ufv.setUfvFlexString06("f06");
        ufv.setUfvFlexString07("f07");
        ufv.setUfvFlexString08("f08");
        ufv.setUfvFlexString09("f09");
        ufv.setUfvFlexString10("f10");
        ufv.setUfvFlexDate01(testDate);
        ufv.setUfvFlexDate02(testDate);
        ufv.setUfvFlexDate03(testDate);
        ufv.setUfvFlexDate04(testDate);
        ufv.setUfvFlexDate05(testDate);
        ufv.setUfvFlexDate06(testDate);
        ufv.setUfvFlexDate07(testDate);
        ufv.setUfvFlexDate08(testDate);

        // Load the unit onto a truck and let the truck depart
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, "TTF");
        arriveCarrierToFacility(truckVisit, null);
        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
        try
        {
        	unit.move(truckPos);
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The visit is forced to COMPLETE first and then moved to DEPARTED with its units on
			// board. A failure here is only logged, so it shows up later as failed checks at yard
			// 1131, not here.
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
        }
		catch (BizViolation inBizViolation)
		{
			LOGGER.error(inBizViolation);
		}

        endHibernate();


        //////////////////////////////////////////////////////////////////
        // Check the transferred unit and its flex fields at facility 113.
        //////////////////////////////////////////////////////////////////
        startHibernateAtYard1131();
		UnitFacilityVisit ufv1 = reloadUfvById("TTFU1234001");
        assertNotNull(ufv1);
		// The unit left fcy111 by truck as a TRANSFER with POD1 set, so the test expects the visit
		// at facility 113 to be waiting as inbound, not already in the yard.
		assertEquals("Wrong transit state for loaded unit",
				UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
        assertEquals("Wrong value for ufvFlexString01", flexS01, ufv1.getUfvFlexString01());
        assertEquals("Wrong value for ufvFlexString02", flexS02, ufv1.getUfvFlexString02());
        assertEquals("Wrong value for ufvFlexString03", flexS03, ufv1.getUfvFlexString03());
        assertEquals("Wrong value for ufvFlexString04", flexS04, ufv1.getUfvFlexString04());
        assertEquals("Wrong value for ufvFlexString05", flexS05, ufv1.getUfvFlexString05());
        assertEquals("Wrong value for ufvFlexString06", flexS06, ufv1.getUfvFlexString06());
        assertEquals("Wrong value for ufvFlexString07", flexS07, ufv1.getUfvFlexString07());
        assertEquals("Wrong value for ufvFlexString08", flexS08, ufv1.getUfvFlexString08());
        assertEquals("Wrong value for ufvFlexString09", flexS09, ufv1.getUfvFlexString09());
        assertEquals("Wrong value for ufvFlexString10", flexS10, ufv1.getUfvFlexString10());
        // Of the eight flex dates set, only the first is checked.
        assertTimestamp("Wrong value for ufvFlexDate01", 2008, 2, 11, 07, 2, 1, tz, ufv1.getUfvFlexDate01());

    	endHibernate();

        // Reset the config to its prior state.
        startHibernateAtFcy111();
        ConfigProvider cp1 = (ConfigProvider) Roastery.getBean("configProvider");
        Serializable scopeGkey1 = getTestUserContextAtFcy111().getScopeCoordinate().
                getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3.intValue());
        cp1.persistConfigSetting(getTestUserContextAtFcy111(), InventoryConfig.COPY_UFV_FLEX_FIELDS,
                Boolean.FALSE, ArgoScope.FACILITY, scopeGkey1);
        endHibernate();

	}


	/**
	 * Test interfacility transfer of a unit in the yard.
	 */
	public void testInterfacilityTransfer()
	{

    	String ctrId = "IFTU1234051";
		// A one-element key array. It is passed as the key list of the CrudOperation, so the
		// transfer applies to exactly this visit.
		final Long[] ufvGkey = new Long[1];
		Serializable unitGkey = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
              purgeUnitsByEqId("IFTU1234051");
            }
        });

        // Paired with nullifyStorageCueCpx at the end. The storage chargeable-event check for the
        // new visit depends on it.
        setStorageCueCpx();

        //set location at yard 1111
        startHibernateAtYard1111();

        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        // Do a discharge
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        try
        {
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

            // put the container in the lane
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                    "B123G.1",
                    null,
                    EquipBasicLengthEnum.BASIC20,
                    false);
            assertNotNull(yardPos);
            // The slot-on-carriage value "2" must survive the transfer; it is checked on the
            // active visit's position later.
            yardPos.updatePosSlotOnCarriage("2");

            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
            ibCv.arriveToFacility(null);
            assertNotNull(unit);
	        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
			unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge Failed!", inBizViolation);
        }

		// A yard relay from fcy111 to fcy113, restricted to interfacility transfers. Its key, not
		// a facility key, is what the request sends as TO_FACILITY.
		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(),
																	   getFcy113(),
																	   LocTypeEnum.YARD,
																	   1L,
																	   24L);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();

		// The setup session is ended before the request, which runs on its own user context at
		// yard 1111.
		endHibernate();//111

		//perform the interfacility transfer
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, 
												"UnitFacilityVisit", 
												fcs, 
												ufvGkey);
		
		request.addCrudOperation(crud);
		sleep(2);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		assertTrueResponseSuccess(response);
		
		//assert the unit has moved
		startHibernateAtCpx11();

		Unit unit = Unit.hydrate(unitGkey);
		UnitFacilityVisit departedUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
		
		// The old visit must be departed. The unit must have a new active visit in the yard at
		// fcy113.
		assertTrue(UfvTransitStateEnum.S70_DEPARTED.equals(departedUfv.getUfvTransitState()));
		assertNotNull(activeUfv);
		assertTrue(UfvTransitStateEnum.S40_YARD.equals(activeUfv.getUfvTransitState()));
		assertTrue(getFcy113().equals(activeUfv.getUfvFacility()));
		
		Facility thisFacility = activeUfv.getUfvFacility();
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(thisFacility, "IFT");
		// This truck position is built only to compare slot names. The departed visit's last slot
		// must equal it, "OUT".
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "OUT", null);
		
		//get position from previous and current ufv
		LocPosition departedUfvPosition = departedUfv.getUfvLastKnownPosition();
		assertNotNull(departedUfvPosition);
		assertNotNull(departedUfvPosition.getPosSlot());
		assertEquals(truckPos.getPosSlot(), departedUfvPosition.getPosSlot());
		
		LocPosition activeUfvPosition = activeUfv.getUfvLastKnownPosition();
		assertNotNull(activeUfvPosition);
		// The position carries over to the matching yard at 113: same slot "B123G.1" and the same
		// slot on carriage.
		assertEquals(getYrd1131(),  activeUfvPosition.resolveYard());
		assertEquals("B123G.1", activeUfvPosition.getPosSlot());
		assertEquals("2",  activeUfvPosition.getPosSlotOnCarriage());
		
		//assert the event is here
		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// Both the out and in transfer events must be recorded against the same unit.
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_OUT, unit));
		assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_IN, unit));
		
		
		//check a storage chargeable unit event exists for the active ufv
		ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEvent(activeUfv.getUfvFacility(),
																								 activeUfv, 
																								 ChargeableUnitEventTypeEnum.STORAGE);
		assertNotNull(cue);
		// The storage event must belong to the new visit, not the departed one.
		assertTrue(cue.getBexuUfvGkey().equals(activeUfv.getPrimaryKey()));

        endHibernate();

        nullifyStorageCueCpx();
	}


	/**
	 * Test interfacility transfer of a unit that was rectified from yard to ECIN (not in yard),
	 * so that the transfer will be rejected.
	 */
	public void testInterfacilityTransferNotInYard()
	{
    	String ctrId = "IFTU1234052";
		final Long[] ufvGkey = new Long[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
              purgeUnitsByEqId("IFTU1234052");
            }
        });
        //set location at yard 1111
        startHibernateAtYard1111();

        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        // Do a discharge
        UnitFacilityVisit ufv = null;
        try
        {
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

            // put the container in the lane
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                    "B123G.1",
                    null,
                    EquipBasicLengthEnum.BASIC20,
                    false);

            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            ibCv.arriveToFacility(null);
            assertNotNull(unit);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
            unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge Failed!", inBizViolation);
        }

		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(),
																			   getFcy113(),
																			   LocTypeEnum.YARD,
																			   1L,
																			   24L);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();
		try
		{
			RectifyParms parms = new RectifyParms();
			// Rectifying to S30_ECIN takes the unit out of the yard, so the transfer request must
			// be refused with UNIT_IS_NOT_IN_THE_YARD.
			parms.setUfvTransitState(UfvTransitStateEnum.S30_ECIN);
			assertNotNull(ufv);
			ufv.rectify(parms);
		}
		catch (BizViolation inBizViolation)
		{
			fail("Unable to change transit state " + inBizViolation);
		}

		endHibernate();

		//perform the interfacility transfer
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, 
												"UnitFacilityVisit", 
												fcs, 
												ufvGkey);
		
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		// No session is open at this point, so there is nothing to end.
		assertTrue("has wrong transit state", response.containsMessage(InventoryPropertyKeys.UNIT_IS_NOT_IN_THE_YARD));
	}

	
	/**
	 * Test interfacility transfer of a unit with a hold, which rejects the transfer;
	 * the hold is then released.
	 */
	public void testInterfacilityTransferHasHold()
	{
    	String ctrId = "IFTU1234053";
		final Long[] ufvGkey = new Long[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
              purgeUnitsByEqId("IFTU1234053");
            }
        });
        //set location at yard 1111
        startHibernateAtYard1111();

        // Create a vessel visit
        String vvId = "TTFV01";
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");

        // Do a discharge
        UnitFacilityVisit ufv = null;
		Unit unit = null;
        try
        {
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            ufv = findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null);

            // put the container in the lane
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                    "B123G.1",
                    null,
                    EquipBasicLengthEnum.BASIC20,
                    false);

            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();
            unit = ufv.getUfvUnit();
            ibCv.arriveToFacility(null);
            assertNotNull(unit);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());
            unit.move(yardPos);
        }
        catch (BizViolation inBizViolation)
        {
        	failOnException("Unit Discharge Failed!", inBizViolation);
        }

		FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(),
																			   getFcy113(),
																			   LocTypeEnum.YARD,
																			   1L,
																			   24L);

		facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
		Long facRelGkey = facRel.getFcyrelayGkey();

		//add hold to the unit
		String holdId = "UNIT_IFT_OUT_HOLD";
		String ruleId = "UNIT_IFT_OUT_HOLD_RULE";
		// A hold flag type plus a simple-hold rule tied to UNIT_IFT_OUT. While the hold is active,
		// recording that event is blocked, which is what rejects the transfer.
		FlagType flagType = FlagType.findOrCreateFlagType(holdId,
				"testflag MultiFacilitySaTestSuite" ,
				FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);

		EventType eventType = EventType.findEventType(EventEnum.UNIT_IFT_OUT.getKey());
		ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD,
				null, null, eventType, flagType, null);

        //set hold to the unit
        try
        {
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // The hold is applied before the session ends, so the transfer request sees it.
            sm.applyHold(holdId, unit, null, null, null);
        }
        catch (BizViolation e)
        {
            failOnException("", e);
        }

		endHibernate();

		//perform the interfacility transfer
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
		CrudOperation crud = new CrudOperation(null, 2, 
												"UnitFacilityVisit", 
												fcs, 
												ufvGkey);
		
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
		// The refusal must come from the hold, not from some other check.
		assertTrue("has a hold", response.containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

		//clear the hold
		startHibernateAtYard1111();
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		try
		{
			// Granting the permission for the same flag releases the hold. The unit object here
			// comes from the earlier session.
			sm.applyPermission(holdId, unit, null, null, null);
		}
		catch (BizViolation e)
		{
			failOnException("", e);
		}
		endHibernate();
	}
	
	
}
