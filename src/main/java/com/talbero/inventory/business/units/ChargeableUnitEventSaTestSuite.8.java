package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang.time.DateUtils;

public class ChargeableUnitEventSaTestSuite extends AbstractInventoryTestCase {

  public void testCueUpdatePartialRecords() {
    String ctrId = "CUEU0909773";
    String lineId = "CUE";
    // Single-element arrays let the lambdas pass gkeys from one session to the next, because a
    // lambda can only capture effectively final locals. Each later session re-hydrates entities
    // from these gkeys.
    final Serializable[] inBoundCarrierVisitGkey = new Serializable[1];
    final Serializable[] firstObCarrierVisitGkey = new Serializable[1];
    final Serializable[] secondObCarrierVisitGkey = new Serializable[1];
    final Date todayDate = new Date();
    final Date previous2Day = DateUtils.addDays(todayDate, -2);
    final Date plus2DayDate = DateUtils.addDays(todayDate, 2);
    final Date plus5DayDate = DateUtils.addDays(todayDate, 5);
    final Serializable[] ufvGkey = new Serializable[1];

    setStorageCueCpx();

    sessionForCpx11().invokeRunnable(() -> {
      // Billing extract updates are turned on for entity changes. Only CUEs in QUEUED status are
      // updated until the list is widened further down.
      setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, getXmlFromClassPath());
      setSetting(InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT, "QUEUED");
    }).throwIfError();

    sessionForFacility111().invokeRunnable(() -> {
      LineOperator.findOrCreateLineOperator(lineId);
      CarrierService service = findOrCreateVesselService("CUES", "CUES", new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});

      final CarrierVisit firstCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "CU1", service.getSrvcId(), lineId, "CUV1", "CUV1", "CUV1", "CUV1",
          "CUV1", "U11", "U11", previous2Day);
      firstObCarrierVisitGkey[0] = firstCarrierVisit.getCvGkey();
      firstCarrierVisit.setCvATA(new Date());
      firstCarrierVisit.setCvATD(plus2DayDate);
      firstCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

      final CarrierVisit secondCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "CU2", service.getSrvcId(), lineId, "CUV2", "CUV2", "CUV2", "CUV2",
          "CUV2", "U25", "U26", previous2Day);
      secondObCarrierVisitGkey[0] = secondCarrierVisit.getCvGkey();
      secondCarrierVisit.setCvATA(new Date());
      secondCarrierVisit.setCvATD(plus5DayDate);
      secondCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

      final CarrierVisit ibCarrierVisit = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "CU3", service.getSrvcId(), lineId, "CUV3", "CUV3", "CUV3", "CUV3",
          "CUV3", "U33", "U33", previous2Day);
      inBoundCarrierVisitGkey[0] = ibCarrierVisit.getCvGkey();
    }).throwIfError();

    //Advise unit to facility
    sessionForYard1111().invokeRunnable(() -> {
      CarrierVisit IBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
      Container ctr = Container.findOrCreateContainer(ctrId, EquipType.findOrCreateEquipType("2200").getEqtypId(), DataSourceEnum.TESTING);
      Unit unit = findOrCreatePreadvisedVesselUnit(IBCarrierVisit, ctr, "123123", null);

      UnitFacilityVisit ufv = unit.adviseToFacility(getFcy111(), LocPosition.createLocPosition(IBCarrierVisit, null, null), null);
      ufvGkey[0] = ufv.getUfvGkey();

      IBCarrierVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The inbound visit goes through INBOUND to ARRIVED with its units. This must happen before
      // the discharge a few sessions later can run from it.
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, IBCarrierVisit, null, false);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      CarrierVisit IBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
      inBoundCarrierVisitGkey[0] = IBCarrierVisit.getCvGkey();
      // The inbound visit gets an ATA, an ATD and the WORKING phase in its own session. This
      // happens after the arrival transition and before the discharge.
      IBCarrierVisit.setCvATA(new Date());
      IBCarrierVisit.setCvATD(plus2DayDate);
      IBCarrierVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      CarrierVisit IBCarrierVisit = CarrierVisit.hydrate(inBoundCarrierVisitGkey[0]);
      LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "EC", null, EquipBasicLengthEnum.BASIC20, false);
      getMngr().dischargeUnitFromInboundVisit(ufv, IBCarrierVisit.getCvCvd(), null, yardPos.getPosSlot(), null);
    }).throwIfError();

    // Assign the first OB visit to the unit
    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      CarrierVisit obCarrierVisit = CarrierVisit.hydrate(firstObCarrierVisitGkey[0]);
      // The first OB visit is assigned before extraction. This way the first CUE records carry the
      // first visit's id, ATA and line.
      ufv.updateObCv(obCarrierVisit);
    }).throwIfError();

    //Extract unit event
    sessionForYard1111().invokeRunnable(() -> {
      UnitEventExtractor extractorPea = new UnitEventExtractorPea();
      // Extraction runs only for the UFV gkeys passed in, which here is the single unit.
      extractorPea.extractUnitEvents(ufvGkey);
    }).throwIfError();

    //Verify that a CUE record was created for unit
    //Validate that CUE attributes hold corect value
    validateTimeBasedCueAttributes(ctrId, ufvGkey[0]);
    // The discharge CUE is checked by event type key. It is a non-time-based record, unlike the
    // storage CUE.
    validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], EventEnum.UNIT_DISCH.getKey());


    //Now UFV obCv attributes changed and now validate CUE again
    //Move unit to another ob visit
    sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT, new String[]{"QUEUED", "PARTIAL"})).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      ChargeableUnitEvent chargeableUnitEvent1 = findByUfvGkeyAndEventType(ufv.getUfvGkey(), ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey(), true);
      // The CUE must be marked PARTIAL before updateObCv runs in the next session. Otherwise the
      // update path is tested only against a QUEUED record.
      chargeableUnitEvent1.setBexuStatus("PARTIAL");
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
      CarrierVisit obCarrierVisit = CarrierVisit.hydrate(secondObCarrierVisitGkey[0]);
      ufv.updateObCv(obCarrierVisit);
    }).throwIfError();


    //Validate that PEA dont throw any exception
    validateTimeBasedCueAttributes(ctrId, ufvGkey[0]);
    validateNonTimeBasedCueAttributes(ctrId, ufvGkey[0], EventEnum.UNIT_DISCH.getKey());

    // These settings are reset to the values other tests expect. The reset happens only if every
    // step above succeeded.
    sessionForCpx11().invokeRunnable(() -> {
      setSetting(InventoryConfig.BILLING_UPDATE_EXTRACT_ON_ENTITY_UPDATE, null);
      setSetting(InventoryConfig.BILLING_CUE_STATUS_UPDATE_EVENT, "QUEUED");
    }).throwIfError();
  }

  /**
   * The visit id "SRITESTVSL3333344444" is 20 characters long: 10 letters and 10 digits. The check
   * at the end expects the CUE's FmPosLocId to hold all 20 of them, with none cut off.
   */
  public void testCuePosLocIdForMaxLength() {
    final String ctrId = "SRIU8884832";
    final String equipType = "2200";
    final String carrierVisitId = "SRITESTVSL3333344444";
    final String vesClassId = "SRIVSL";
    final String vesId = "SRIVSL";
    final Serializable[] ufvGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      //Pre-clean
      purgeUnitsByEqId("SRIU8884832");
      purgeChgUnitEventsByEqId("SRIU8884832");
      purgeCarrierVisit("SRITESTVSL3333344444");
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //create vessel visit
      ContextHelper.getThreadFacility();
      ScopedBizUnit line = getTestLineOp1();
      assertNotNull(line);
      CarrierService service = findOrCreateVesselService(vesClassId, vesClassId, new String[]{"SGSIN", "USOAK", "NZAKL", "NZLYT", "CNHKG", "USLAX"});
      CarrierVisit cv1 = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), vesId, service.getSrvcId(), line.getBzuId(), carrierVisitId, vesClassId, vesClassId,
          vesClassId, vesClassId, "S11", "S11", null);

      //Advise unit
      Container ctr = Container.findOrCreateContainer(ctrId, equipType, DataSourceEnum.TESTING);
      UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
      UnitFacilityVisit ufv = unitManager.findOrCreateStowplanUnit(ctr, cv1, null, ContextHelper.getThreadFacility());

      //Yard position to discharge to
      Yard yard = ContextHelper.getThreadYard();
      LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);

      //Vessel position to discharge from
      LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "56767", null);

      //Discharge Unit. After this move, a cue record wiill be created with VESSEL as event PosLocId
      MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
      MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos, cv1, moveInfo, EventEnum.UNIT_DISCH);
      ufvGkey[0] = ufv.getUfvGkey();
    }).throwIfError();


    sessionForYard1111().invokeRunnable(() -> {
      //extract event
      int extractedRows = new UnitEventExtractorPea().extractUnitEvents(new Serializable[]{ufvGkey[0]});
      // At least one row must be extracted, since the discharge event alone should produce a CUE.
      assertTrue("Minimum 1 record is expected to be extracted", extractedRows >= 1);

      ChargeableUnitEvent cueDisch = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, "UNIT_DISCH");
      assertNotNull(cueDisch);
      // The unit is discharged from a vessel position on cv1, so FmPosLocId comes from the
      // 20-character visit id. A shorter id would fail this check rather than test the maximum
      // length.
      assertEquals("Length of FmPosLocId is not " + 20, 20, cueDisch.getBexuFmPosLocId().length());
    }).throwIfError();
  }

  /**
   * The storage CUE must mirror both the actual and the intended OB visit: id, ATA and carrier
   * line. Both OB visits must be set on the UFV, or the getter chains fail.
   */
  private void validateTimeBasedCueAttributes(final String inCtrId, final Serializable inUfvGkey) {
    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
      ChargeableUnitEvent chargeableUnitEvent1 = findByUfvGkeyAndEventType(ufv.getUfvGkey(), inCtrId, ChargeableUnitEventTypeEnum.STORAGE.getKey(), true);

      assertNotNull(chargeableUnitEvent1);
      assertEquals(chargeableUnitEvent1.getBexuObId(), ufv.getUfvActualObCv().getCvId());
      assertEquals(chargeableUnitEvent1.getOBCarrierATA(), ufv.getUfvActualObCv().getCvATA());
      assertEquals(chargeableUnitEvent1.getBexuObCarrierLineId(), ufv.getUfvActualObCv().getCarrierOperatorId());

      assertEquals(chargeableUnitEvent1.getBexuObintendedId(), ufv.getUfvIntendedObCv().getCvId());
      assertEquals(chargeableUnitEvent1.getBexuObintendedCarrierATA(), ufv.getUfvIntendedObCv().getCvATA());
      assertEquals(chargeableUnitEvent1.getBexuObintendedCarrierLineId(), ufv.getUfvIntendedObCv().getCarrierOperatorId());
    }).throwIfError();
  }

  /**
   * For the given event type, only the actual OB visit's id and ATA are compared.
   */
  private void validateNonTimeBasedCueAttributes(final String inCtrId, final Serializable inUfvGkey, String inEventypeId) {
    sessionForYard1111().invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
      ChargeableUnitEvent chargeableUnitEvent = findByUfvGkeyAndEventType(ufv.getUfvGkey(), inCtrId, inEventypeId);

      assertNotNull(chargeableUnitEvent);
      assertEquals("OBId of CUE should be same : " + inEventypeId, chargeableUnitEvent.getBexuObId(), ufv.getUfvActualObCv().getCvId());
      assertEquals("OBCarrierATA of CUE should be same :" + inEventypeId, chargeableUnitEvent.getOBCarrierATA(), ufv.getUfvActualObCv().getCvATA());
    }).throwIfError();
  }

  /**
   * The assertion below expects the value written to UFV flex string 02 by the stuff request to
   * appear in the storage CUE's flex string 01. That depends on the extract map set first.
   */
  public void testCueFlexFieldUpdateOnUnitStuff() {
    String ctrId = "GANU8909922";
    String stuffCode = "SC";
    Serializable[] ufvGkey = new Serializable[1];
    String eventTypeId = "UNIT_STUFF";

    setStorageCueCpx();
    // The extract map setting is cleared again at the end of this test.
    sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_EXTRACT_MAP, getUfvFlexXmlString())).throwIfError();

    sessionForFacility111().invokeRunnable(() -> {
      //Create event Type.
      EventType eventType = EventType.findOrCreateEventType(eventTypeId, null, LogicalEntityEnum.UNIT, null);
      // The event type is marked billable and notifiable. Stuffing then records a UNIT_STUFF event
      // that the billing extract can act on.
      eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
      eventType.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
    }).throwIfError();

    sessionForFacility111().invokeRunnable(() -> {
      //Create event Effect
      EventType eventType = EventType.findEventType(eventTypeId);
      EventEffect eEffect = EventEffect.findOrCreateEventEffect(UnitField.UNIT_UFV_FLEX_STRING02.getQualifiedId(), eventType);
      // The event effect on flex string 02 is made required and updatable. This lets the stuff
      // request carry and apply that field.
      eEffect.setFieldValue(ServicesField.EVNTEFF_IS_REQUIRED, Boolean.TRUE);
      eEffect.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, Boolean.TRUE);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //Create empty unit in the yard
      UnitFacilityVisit ufv = makeUfv("GANU8909922", UfvTransitStateEnum.S40_YARD);
      assertNotNull(ufv);
      Unit unit = ufv.getUfvUnit();
      assertNotNull(unit);
      // The unit is made empty (MTY) so that it can be stuffed.
      unit.setUnitFreightKind(FreightKindEnum.MTY);
      ufvGkey[0] = ufv.getPrimaryKey();
    }).throwIfError();

    //Invoke stuff unit through a biz request
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges changes = new FieldChanges();
    Map updateFields = new HashMap();
    // The mutated-fields map lists flex string 02 with the same "SC" value set in the field
    // changes below.
    updateFields.put(MetafieldIdFactory.valueOf(UnitField.UNIT_UFV_FLEX_STRING02.getQualifiedId()), "SC");

    changes.setFieldChange(MetafieldId.PRIMARY_KEY, ufvGkey[0]);
    changes.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, null);
    changes.setFieldChange(UnitField.UNIT_UFV_FLEX_STRING02, "SC");
    changes.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFields);

    CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, null);
    request.addCrudOperation(crud);
    // The unit is stuffed through the "invStuffUnit" biz request rather than by direct calls. The
    // response must report success before the CUE is checked.
    BizResponse response = CrudDelegate.executeBizRequest(request, "invStuffUnit");

    assertTrueResponseSuccess(response.getMessageCollector());
    sessionForYard1111().invokeRunnable(() -> {
      Container ctr = Container.findContainer(ctrId);
      Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
      assertNotNull(unit);
      assertNotNull(unit.getUnitActiveUfv());

      ChargeableUnitEvent storageEvent = findByUfvGkeyAndEventType(unit.getUnitActiveUfv().getUfvGkey(), ctrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());
      // After stuffing, the lookup goes through the container's active unit and its active UFV.
      assertEquals(stuffCode, storageEvent.getBexuFlexString01());
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //Cleanup
      EventType evtType = EventType.findEventType(eventTypeId);
      EventEffect eEffects = EventEffect.findEventEffect(UnitField.UNIT_UFV_FLEX_STRING02.getQualifiedId(), evtType);
      if (eEffects != null) {
        HibernateApi.getInstance().delete(eEffects, true);
      }
    }).throwIfError();

    nullifyConfigSettings(InventoryConfig.BILLING_EXTRACT_MAP);
  }

  private Serializable[] stripUnit(final Serializable[] inUnitGkey) {
    final Serializable[] newEmptyUnitGkey = new Serializable[1];
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Unit preStripUnit = reloadUnit(inUnitGkey[0]);
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
          UnitFacilityVisit newUfv = tm.stripUnit(preStripUnit.getUnitActiveUfv(), null, false, null, "Stripped");
          newEmptyUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
        } catch (BizViolation inBizViolation) {
          failOnException("Strip unit failed due to :", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(mc);
    return newEmptyUnitGkey;
  }

  private Serializable[] stuffUnit(final Serializable[] inUnitGkey) {
    final Serializable[] newUnitGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Unit preStripUnit = reloadUnit(inUnitGkey[0]);
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
          UnitFacilityVisit newUfv = tm.stuffUnit(preStripUnit.getUnitActiveUfv(), null, false, null, "Stuffed");
          newUnitGkey[0] = newUfv.getUfvUnit().getUnitGkey();
        } catch (BizViolation inBizViolation) {
          failOnException("Stuff unit failed due to :", inBizViolation);
        }
      }
    });
    return newUnitGkey;
  }
}
