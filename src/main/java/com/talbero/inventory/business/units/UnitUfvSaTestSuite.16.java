package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.rules.FlagType;
import java.io.Serializable;
import java.util.Date;

/**
 * Unit and unit facility visit scenarios; each test opens and closes its own Hibernate sessions,
 * so objects are reread after a session ends to see what was committed.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {


  /**
   * Verifies that a stowplanned unit discharged at a facility is a through unit
   * until a facility relay exists, after which it is derived as an import unit.
   *
   * @throws com.talbero.framework.util.BizViolation
   */
  public void testDeriveUnitCategoryForRelayFacility() throws BizViolation {

    String ctrId1 = "ELAI1214007";
    String ctrId2 = "ELAI1215007";
    String facilityId = "NEK_FCY";
    String relayFacilityId = "NEK_RLY";
    String vesselVisitId = "NEKVESRLY";
    String lineId = "NEK9";
    String equipType = "2200";

    startHibernateAtCpx11();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Complex complex = ContextHelper.getThreadComplex();

    RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("NRNEK", "NRNEK");
    assertNotNull("RoutingPoint-1 is null", rp1);
    RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("RLKIR", "RLKIR");
    assertNotNull("RoutingPoint-2 is null", rp2);
    RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");

    Facility facilityNor = Facility.findOrCreateFacility(facilityId, "Normal Facility", complex, rp1);
    assertNotNull("Facility (normal) null", facilityNor);
    Facility facilityRly = Facility.findOrCreateFacility(relayFacilityId, "Relay Facility", complex, rp2);
    assertNotNull("Facility (Relay) null", facilityRly);

    //Container stowplanned before the relay exists
    Equipment eq1 = findOrCreateTestContainer(ctrId1, equipType);

    // Container stowplanned after the relay exists
    Equipment eq2 = findOrCreateTestContainer(ctrId2, equipType);

    // Ending the session commits the routing points, facilities and containers before the line and
    // vessel visit are created in a new one.
    endHibernate();
    startHibernateAtCpx11();

    LineOperator line1 = LineOperator.findOrCreateLineOperator(lineId);
    assertNotNull("LineOperator not found", line1);

    CarrierVisit vesselVisit =
            getVvFinder().createTestVesselVisit(facilityNor,
                    "NEKRLY", "FCYRLY", lineId, vesselVisitId, "NEKRLY",
                    "KIRCVESNM", "NEKRLY", "NEKRLY", "NEKRLY", "NEKRLY", null);
    assertNotNull("CarrierVisit not found", vesselVisit);

    // The itinerary calls at the routing points created above; RLKIR is the relay facility's
    // routing point and serves as the discharge port in both stowplans.
    vesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("NRNEK", "1", "H");
    vesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("RLKIR", "1", "H");
    vesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("SIN", "1", "H");

    //We assign the pod1 of the container
    endHibernate();
    // No session is open while stowplanning, and the unit it produces is read back in a fresh
    // session.
    stowplanContainer(ctrId1, "SGSIN", "RLKIR", equipType, "123451", lineId, vesselVisit);
    startHibernateAtCpx11();

    Unit unit = unitFinder.findAdvisedUnitByCarrierBestMatch(ContextHelper.getThreadComplex(), eq1, vesselVisit);
    assertNotNull("Unit not Found", unit);
    // No facility relay exists yet, so discharging at RLKIR leaves this unit a through unit.
    assertEquals(UnitCategoryEnum.THROUGH, unit.getUnitCategory());

    endHibernate();
    startHibernateAtCpx11();
    // The relay from the normal to the relay facility for vessel moves is created and committed in
    // its own session, before the second stowplan.
    FacilityRelay relay = FacilityRelay.findOrCreateFacilityRelay(facilityNor, facilityRly, LocTypeEnum.VESSEL, null, null);
    assertNotNull("FacilityRelay not created", relay);

    //We assign the pod2 of the container
    endHibernate();
    stowplanContainer(ctrId2, "SGSIN", "RLKIR", equipType, "123452", lineId, vesselVisit);
    startHibernateAtCpx11();

    unit = unitFinder.findAdvisedUnitByCarrierBestMatch(ContextHelper.getThreadComplex(), eq2, vesselVisit);
    assertNotNull("Unit not Found", unit);
    // Same port of discharge as the first container, but with the relay in place the category
    // comes out as import; the first unit is not rechecked.
    assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());

    endHibernate();
  }
  
  /**
   * An advised UFV is not visible in Sparcs, and retiring its unit must leave it that way once the
   * change is persisted.
   */
  public void testRetiredUfvVisibilityInSparcs() {
    String ctrId = "SPLU345678";
    startHibernateAtYard1111();

    // make sure container is not already in database
    purgeUnitsByEqId(ctrId);

    //Create an advised UFV
    UnitFacilityVisit ufv = null;
    // The gkey is kept so the UFV can be loaded again after the creating session has closed.
    Serializable ufvGkey = null;
    try {
      ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
      ufvGkey = ufv.getUfvGkey();
    }
    catch (BizViolation bv) {
      failOnException("", bv);
    }
    assertNotNull(ufv);
    assertFalse("Visible to Sparcs should be false, but it is : " + ufv.getUfvVisibleInSparcs(), ufv.getUfvVisibleInSparcs());
    Unit unit = ufv.getUfvUnit();
    //Make the Unit dead
    try {
      unit.makeRetired();
    } catch (BizViolation bv) {
    }
        
    endHibernate();

    //Verification
    startHibernate();
    // A new session and transaction make the load read the persisted visibility flag rather than
    // the object held by the earlier session.
    startTransaction();
    ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertFalse("Visible to Sparcs should not be true, but it is : " + ufv.getUfvVisibleInSparcs(), ufv.getUfvVisibleInSparcs());
    endHibernate();
  }

  /**
   * Sets and then clears the required temperature through updateDetails, checking the stored
   * reefer requirement after each update.
   */
  public void testIsRequiresPowerValueWhenTempRquiredIsUpdated() {

    Double tempReqC = -14d;
    String ctrId = ArgoTestUtil.getUniqueId("RFRU", 7);
    // updateDetails takes an array of UFV gkeys; this one holds the single UFV created below.
    Serializable[] ufvGkeys = new Serializable[1];
    try {
      startHibernateAtYard1111();
      // Create Unit
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      Unit unit = ufv.getUfvUnit();
      Equipment equipment = unit.getPrimaryEq();
      assertNotNull(equipment);
      
      //set equip type to reefer
      EquipType type = EquipType.findOrCreateEquipType("22R1");
      assertNotNull(type);
      equipment.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE , type);
      assertFalse(unit.isReefer());
      ufvGkeys[0] = ufv.getUfvGkey();
    } catch (BizViolation bv) {
      failOnException("", bv);
    } finally {
      // The session is closed even on failure, because updateDetails is called with no session
      // open.
      endHibernate();
    }

    //updated Reefer Temperature in UFV
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(UnitField.UFV_TEMP_REQUIRED_C, tempReqC);
    BizResponse response = updateDetails(ufvGkeys, changes);
    assertTrueResponseSuccess(response);
    validateRfreqTempRequiredC(ufvGkeys[0], tempReqC, false);

    //Null out Reefer Temperature in UFV
    changes = new FieldChanges();
    changes.setFieldChange(UnitField.UFV_TEMP_REQUIRED_C, null);
    response = updateDetails(ufvGkeys, changes);
    assertTrueResponseSuccess(response);
    validateRfreqTempRequiredC(ufvGkeys[0], tempReqC, true);
  }    


  /**
   * getUnitCurrentlyAttachedEquipIds gives null with nothing attached, exactly the chassis id with
   * only the chassis attached, and a value containing both ids with both attached; the order of
   * the two ids is not asserted.
   */
  public void testUnitCurrentlyAttachedEquipment() {

    String ctrId = ArgoTestUtil.getUniqueId("CONU", 7);
    String chsId = ArgoTestUtil.getUniqueId("CHSU", 7);
    String accId = ArgoTestUtil.getUniqueId("ACCU", 7);

    // The chassis and accessory are created and committed in their own transaction before the unit
    // session starts.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
        findOrCreateTestAcry(accId);
      }
    });

    startHibernateAtYard1111();
    try {
      // Create Unit
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      Unit unit = ufv.getUfvUnit();
      assertNotNull("No unit found for Id:" + ctrId, unit);
      assertFalse("Unit has already attached equipment", unit.hasAnyAttachedUe());

      assertNull("Method getUnitCurrentlyAttachedEquipIds in Unit class has attached equipment ids", unit.getUnitCurrentlyAttachedEquipIds());

      Chassis chassis = Chassis.findChassis(chsId);
      UnitEquipment attachedChassisUe = unit.attachCarriage(chassis);

      assertNotNull("Chassis is not attached", attachedChassisUe);

      assertEquals("Method getUnitCurrentlyAttachedEquipIds in Unit class does not contain attached chassis equipment id", chsId, unit.getUnitCurrentlyAttachedEquipIds());

      Accessory accessory = Accessory.findAccessory(accId);
      UnitEquipment attachedAccUe = unit.attachAccessory(accessory);

      assertNotNull("Accessory is not attached", attachedAccUe);
      String currentlyAttachedIds = unit.getUnitCurrentlyAttachedEquipIds();
      assertTrue("Method getUnitCurrentlyAttachedEquipIds in Unit class does not contain attached equipment ids", currentlyAttachedIds.contains(chsId) && currentlyAttachedIds.contains(accId));

      attachedAccUe.detach("");
      // After the detach, the accessory no longer resolves to an attached unit equipment, while
      // the chassis stays attached.
      attachedAccUe = unit.getCurrentlyAttachedUe(accessory);
      assertNull("Accessory is not detached", attachedAccUe);
      assertEquals("Method getUnitCurrentlyAttachedEquipIds in Unit class does not contain attached chassis equipment id", chsId, unit.getUnitCurrentlyAttachedEquipIds());

      attachedChassisUe.detach("");
      attachedChassisUe = unit.getCurrentlyAttachedUe(chassis);
      assertNull("Chassis is not detached", attachedChassisUe);
      assertNull("Method getUnitCurrentlyAttachedEquipIds in Unit class has attached equipment ids", unit.getUnitCurrentlyAttachedEquipIds());

    }
    catch (BizViolation inBizViolation) {
      failOnException("Exception in testUnitCurrentlyAttachedEquipment()",
              inBizViolation);
    }
    endHibernate();
  }


  /**
   * A hold applied to the chassis's equipment state stays on the chassis unit after it is
   * detached, and the container no longer has a carriage unit.
   */
  public void testDetachingChsShouldRemoveImpediments() {
    String ctrId = ArgoTestUtil.getUniqueId("PAVU");
    String chsId = ArgoTestUtil.getUniqueId("PAVZ");
    String flgTypId = ArgoTestUtil.getUniqueId("PAVF");
    String eqTypeId = "SI";
    startHibernateAtYard1111();

    Unit ctrUnit = null;
    Unit chsUnit = null;
    Serializable unitGkey = null;
    Serializable chsGkey = null;
    Equipment chs = null;

    // The flag type is a hold on the equipment entity, so it is applied to the chassis's equipment
    // state rather than to a unit.
    FlagType flagType1 = FlagType.findOrCreateFlagType(flgTypId, null, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.EQ);
    assertNotNull("FlagType is null", flagType1);

    try{
      // Create CTR Unit
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      ctrUnit = ufv.getUfvUnit();
      unitGkey = ctrUnit.getUnitGkey();
      chs = findOrCreateTestChs(chsId);

      // Create CHS Unit
      UnitFacilityVisit ufvChs = getMngr().createYardBornUnit(
                ContextHelper.getThreadFacility(), chs, "DB", "14138");
      chsUnit = ufvChs.getUfvUnit();
      chsUnit.getPrimaryEq();
      chsGkey = chsUnit.getUnitGkey();
    } catch (BizViolation inBizViolation) {
      failOnException("",
              inBizViolation);
    }

    // The attach runs as its own request, so the creating session is closed first.
    endHibernate();
    BizResponse response = invokeAttachEquipment(chs.getEqIdFull(), unitGkey, EqUnitRoleEnum.CARRIAGE);
    assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);
    try{
      //Apply flag to chs
      startHibernateAtYard1111();
      ServicesManager srvMgr = (ServicesManager) Roastery.getBean("servicesManager");
      // The hold is applied and asserted only when the services manager accepts the flag type for
      // equipment.
      boolean isValidFlag = srvMgr.isFlagValid(LogicalEntityEnum.EQ, flagType1.getFlgtypId(), null);
      ctrUnit = reloadUnit(unitGkey);
      chsUnit = reloadUnit(chsGkey);
      if(isValidFlag)  {
        srvMgr.applyGuardedHold(flagType1.getFlgtypId(), chsUnit.getUeEquipmentState(), null, null, null);
        assertTrue(chsUnit.getUnitStoppedRoad());
        assertEquals("Unit does not have Hold", chsUnit.getUnitAppliedHoldOrPermName(), flagType1.getFlgtypId());
      }
    }  catch (BizViolation inBizViolation) {
      failOnException("",
              inBizViolation);
    }
    endHibernate();
    // Rereading in a new session shows the hold was persisted, not only set in memory.
    startHibernateAtYard1111();
    ctrUnit = Unit.hydrate(unitGkey);
    chsUnit = reloadUnit(chsGkey);
    assertNotNull("Hold is not applied to the unit", chsUnit.getUnitEquipmentState().getEqsHoldOrPermName());
    endHibernate();

    try{
      // Detach the chassis from the container
      BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
      FieldChanges fcs = new FieldChanges();
      fcs.setFieldChange(UnitField.UE_EQ_ID_FULL, chs.getEqIdFull());
      // The key passed to the detach operation is the chassis unit's gkey.
      Object[] primaryKeys = new Serializable[]{chsGkey};
      CrudOperation cop = new CrudOperation(null, 2, Unit.class.getSimpleName(), fcs, null);
      cop.setPrimaryKeys(primaryKeys);
      req.addCrudOperation(cop);
      BizResponse res = CrudDelegate.executeBizRequest(req, "invDetachEquipment");
      assertFalse("Detach CHASSIS from CONTAINER failed", res.hasRequestFailed());
    } catch (Exception ex) {
      failOnException("Detach CHASSIS from CONTAINER failed",
              ex);
    }
    try {
      //Verify the holds after detaching
      startHibernateAtYard1111();
      ctrUnit = Unit.hydrate(unitGkey);
      assertNull(ctrUnit.getUnitCarriageUnit());
      assertFalse("Hold is not removed from the unit", flagType1.getFlgtypId().equals(ctrUnit.getUnitActiveImpediments()));
      // The chassis unit is found again by its equipment rather than by the earlier gkey.
      chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
      assertNotNull("Hold is  removed from the unit", chsUnit.getUnitEquipmentState().getEqsHoldOrPermName() );
    } catch (Exception inBizViolation) {
      failOnException("Cannot detach and create the new chs ctrUnit ",
              inBizViolation);
    }
    endHibernate();
  }

  /**
   * After the chassis is detached from a container linked to a vessel visit, the chassis unit's
   * outbound carrier and its UFV's actual inbound and outbound carriers are all the generic truck
   * visit.
   */
  public void testDetachingChsShouldUpdateCarrierVisit() {
    String ctrId = "PAV1233011";
    String chsId = "PAVCHA";
    String eqTypeId = "SI";
    String cvId = "PAVCV";
    // The ids are fixed, so units left by an earlier run are purged in a separate committed
    // transaction first.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
    // make sure container is not already in database
    purgeUnitsByEqId(ctrId);
    purgeUnitsByEqId(chsId);
      }
    });
    startHibernateAtYard1111();

    Unit ctrUnit = null;
    Unit chsUnit = null;
    Serializable unitGkey = null;
    Equipment chs = null;

    try{
      // Create CTR Unit
      CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);
      // The vessel visit is arrived and put in the arrived phase before the container unit is
      // created with it.
      vesselVisit.arriveToFacility(new Date());
      vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

      Container ctr = findOrCreateTestContainer(ctrId, "2200");
      Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "B121.2", truckVisit, vesselVisit);
      assertNotNull(unit);
      unitGkey = unit.getUnitGkey();
      chs = findOrCreateTestChs(chsId);

      // Create CHS Unit
      UnitFacilityVisit ufvChs = getMngr().createYardBornUnit(
                ContextHelper.getThreadFacility(), chs, "DB", "14138");
      chsUnit = ufvChs.getUfvUnit();
      chsUnit.getPrimaryEq();
      chsUnit.getUnitGkey();
    } catch (BizViolation inBizViolation) {
      failOnException("",
              inBizViolation);
    }

    endHibernate();
    BizResponse response = invokeAttachEquipment(chs.getEqIdFull(), unitGkey, EqUnitRoleEnum.CARRIAGE);
    assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);

    startHibernateAtYard1111();
    ctrUnit = Unit.hydrate(unitGkey);
    // Here the detach is keyed by the gkey of the container's carriage unit equipment, read after
    // the attach has been committed.
    Serializable chsGkey = ctrUnit.getUnitCarriageUe().getUeGkey();
    endHibernate();

    try{
      // Detach the chassis from the container
      BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
      FieldChanges fcs = new FieldChanges();
      fcs.setFieldChange(UnitField.UE_EQ_ID_FULL, chs.getEqIdFull());
      Object[] primaryKeys = new Serializable[]{chsGkey};
      CrudOperation cop = new CrudOperation(null, 2, Unit.class.getSimpleName(), fcs, null);
      cop.setPrimaryKeys(primaryKeys);
      req.addCrudOperation(cop);
      BizResponse res = CrudDelegate.executeBizRequest(req, "invDetachEquipment");
      assertFalse("Detach CHASSIS from CONTAINER failed", res.hasRequestFailed());
    } catch (Exception ex) {
      failOnException("Detach CHASSIS from CONTAINER failed",
              ex);
    }
    try {
      //Verify the carriers of the chassis unit after detaching
      startHibernateAtYard1111();
      ctrUnit = Unit.hydrate(unitGkey);
      CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
      assertEquals("Outbound carrier is not updated to gen_truck after detaching", "GEN_TRUCK", chsUnit.getOutboundCv().getCvId());
      assertEquals("Outbound carrier details updated after detaching", "GEN_TRUCK", chsUnit.getUnitActiveUfv().getUfvActualObCv().getCvId());
      assertEquals("inbound carrier is not updated to gen_trunk", "GEN_TRUCK", chsUnit.getUnitActiveUfv().getUfvActualIbCv().getCvId());
    }   catch (Exception inBizViolation) {
      failOnException("Cannot detach and create the new chs ctrUnit ",
              inBizViolation);
    }
    endHibernate();
  }
    
  /*
   * Receiving a vessel unit with a too long carrier visit id fails with a string-too-long validation error.
   */
  public void testArrivePosLengthValidation() {
    String ctrId = "TAPU1234001";
    // This carrier visit id is 22 characters long, which the receive is expected to reject as too
    // long.
    String cvId = "1232TA0OEOEOLLE0LDDDFF";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // make sure container is not already in database
        purgeUnitsByEqId(ctrId);
      }
    });
    // The length failure comes back as an error in the returned message collector; failOnException
    // covers only a BizViolation thrown by the receive call itself.
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          receiveVesselUnit(cvId, ctrId);
        } catch (BizViolation inBizViolation) {
          failOnException("",
                  inBizViolation);
        }
      }
    });
    assertTrue(mc.hasError());
    assertResponseFailed(mc, FrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG);
  }

}
