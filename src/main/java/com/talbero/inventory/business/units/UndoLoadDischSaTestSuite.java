/*
 * Integration tests for the undo-load and undo-discharge business requests and how they treat
 * chargeable unit events (CUEs). Each test builds its own line operator, vessel visit and unit
 * inside `sessionForYard1111().invokeRunnable` blocks, then runs a load or discharge request. It
 * then runs `UnitEventExtractorPea` to produce the CUE and sometimes moves that CUE from QUEUED to
 * INVOICED or DRAFT. Finally it calls `invUndoLoad`, `invUndoDisch` or
 * `invValidateAndGetExtractEventStatuses` and checks whether the CUE survives, is deleted, or
 * blocks validation. Keys move between separate session blocks in one-element arrays, because a
 * lambda can only capture effectively final locals but may write into an array element. The steps
 * depend on each other in order: the visit is advanced to WORKING before the transaction, and
 * extraction runs before any CUE lookup.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Set;

import org.testng.annotations.BeforeTest;

/**
 * Helpers such as `createTestVesselVisit`, `createUnitInYard`, `loadUnitToVessel`,
 * `dischargeFromVessel`, `findByUfvGkeyAndEventType` and `sessionForYard1111` are called
 * unqualified with no static imports, so they are inherited from
 * `AbstractCarrierVisibilityBaseTestCase` or its ancestors.
 */
public class UndoLoadDischSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
    /**
     * Passes the test name straight to the base test case.
     */
    public UndoLoadDischSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Only delegates to the base teardown.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Checks that undo-load succeeds while keeping a load CUE whose status is INVOICED, because
     * the request asks to delete only queued CUEs.
     */
    public void testUndoLoadAfterCueInvoiced() {
        // Each test uses its own container id and visit id so that units and visits created by
        // different tests do not collide.
        String ctrId = "HRXU9863451";
        String carrierVisitId = "SRI00845";
        String lineId = "HRA";
        // The three one-element arrays carry keys out of one session lambda and into the following
        // ones, where entities are read again by key.
        Serializable[] cvGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create vessel
        sessionForYard1111().invokeRunnable(() -> {
            // Makes sure the line operator exists before the vessel visit is created for it;
            // `findOrCreate` also lets the test be rerun against existing data.
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            // Only the key leaves this session; later blocks call `CarrierVisit.hydrate` with it
            // to get the visit back.
            cvGkey[0] = cv.getPrimaryKey();
        }).throwIfError();

        // create unit and do gate-in
        ufvGkey[0] = createUnitInYard(sessionForYard1111(), ctrId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        assertNotNull(ufvGkey[0]);

        // update intended operator
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            // The phase is stepped through INBOUND, ARRIVED and WORKING in that order, one call
            // per phase, before the unit is routed to this visit.
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // Sets this vessel visit as the unit's intended outbound visit, so the load request
            // that follows targets it.
            getRerouteMngr().updateIntendedObCv(ufv.getUfvUnit(), cv);
            // Stores the key of the visit's `CvCvd` object, not the carrier visit key;
            // `loadUnitToVessel` is given this key.
            visitGkey[0] = cv.getCvCvd().getPrimaryKey();
        }).throwIfError();

        // perform transactions: UNIT_LOAD
        BizResponse response = loadUnitToVessel(visitGkey[0], ctrId, false);
        // The load must succeed, since every later check assumes the unit is on board.
        assertTrueResponseSuccess(response);

        // update cue status
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // A successful load leaves the unit facility visit in S60_LOADED.
            assertTrue(UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState()));

            // Extract UE data
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);

            // check cue and update the status to invoiced
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey, ctrId, EventEnum.UNIT_LOAD.getId());
            assertNotNull(cueLoad);
            // A freshly extracted CUE starts out in status QUEUED.
            assertTrue("QUEUED".equals(cueLoad.getBexuStatus()));

            // The status is changed on the entity inside this session, so the undo-load request,
            // which runs later and separately, meets an INVOICED CUE rather than a queued one.
            cueLoad.setBexuStatus("INVOICED");
            cueLoad.setBexuEventEndTime(null);
        }).throwIfError();

        // Undo-load Transaction
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges fcs = new FieldChanges();
        // Field changes ask for the unit to go back to S40_YARD and stay ACTIVE, to erase history,
        // and to delete only QUEUED CUEs.
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);

        // A single operation on entity "Unit" whose targets are the keys in `ufvGkey`.
        CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, ufvGkey);
        request.addCrudOperation(rectifyCrudOperation);
        // Runs the named business request `invUndoLoad` through the CRUD delegate and returns its
        // response.
        BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invUndoLoad");
        TestUtils.assertTrueResponseSuccess(bizResponse);

        // verify existence of the cue
        sessionForYard1111().invokeRunnable(() -> {
            // The INVOICED CUE must still exist after a successful undo-load, because only queued
            // CUEs were allowed to be deleted.
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey, ctrId, EventEnum.UNIT_LOAD.getId());
            assertNotNull(cueLoad);
        }).throwIfError();
    }

    /**
     * Checks that validating CUE statuses fails when the load CUE is in DRAFT; no undo-load is
     * sent, so the CUE stays.
     */
    public void testUndoLoadAfterCueDraft() {
        String ctrId = "DRXU9863451";
        String carrierVisitId = "SRI00945";
        String lineId = "HRA";
        Serializable[] cvGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getPrimaryKey();
        }).throwIfError();

        // create unit and do gate-in
        ufvGkey[0] = createUnitInYard(sessionForYard1111(), ctrId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        assertNotNull(ufvGkey[0]);

        // update intended operator
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            getRerouteMngr().updateIntendedObCv(ufv.getUfvUnit(), cv);
            visitGkey[0] = cv.getCvCvd().getPrimaryKey();
        }).throwIfError();

        // perform Transactions: UNIT_LOAD
        BizResponse response = loadUnitToVessel(visitGkey[0], ctrId, false);
        assertTrueResponseSuccess(response);

        // update cue status
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState()));

            // Extract UE data
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);

            //  check cue and update the status to draft
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey, ctrId, EventEnum.UNIT_LOAD.getId());
            assertNotNull(cueLoad);
            assertTrue("QUEUED".equals(cueLoad.getBexuStatus()));

            // Moves the CUE to DRAFT, the status that the validation request below is expected to
            // reject.
            cueLoad.setBexuStatus("DRAFT");
            cueLoad.setBexuEventEndTime(null);
        }).throwIfError();

        // validate the cue statuses before undo-load
        BizRequest validateRequest = new BizRequest(getTestUserContextAtYrd1111());
        // Request parameters are keyed by field id: the unit facility visit key and the
        // `UNIT_LOAD` event enum whose CUEs are checked.
        validateRequest.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkey[0]);
        validateRequest.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_LOAD);

        // `invValidateAndGetExtractEventStatuses` only inspects CUE statuses; it carries no CRUD
        // operation.
        BizResponse cueResponse = CrudDelegate.executeBizRequest(validateRequest, "invValidateAndGetExtractEventStatuses");
        // The failure must carry `PROMPT_CUE_STATUS_IN_DRAFT_STATUS` specifically, not just any
        // error.
        TestUtils.assertResponseFailed(cueResponse,InventoryPropertyKeys.PROMPT_CUE_STATUS_IN_DRAFT_STATUS);

        // verify existence of the cue
        sessionForYard1111().invokeRunnable(() -> {
            // Validation does not remove the CUE, so it is still found afterwards.
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey, ctrId, EventEnum.UNIT_LOAD.getId());
            assertNotNull(cueLoad);
        }).throwIfError();
    }

    /**
     * Runs the full happy path: a QUEUED load CUE passes validation, then undo-load deletes it.
     */
    public void testValidateAndPerformUndoLoad() {
        String ctrId = "BRXU9863451";
        String carrierVisitId = "SRI00745";
        String lineId = "HRA";
        Serializable[] cvGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getPrimaryKey();
        }).throwIfError();

        // create unit and do gate-in
        ufvGkey[0] = createUnitInYard(sessionForYard1111(), ctrId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        assertNotNull(ufvGkey[0]);

        // update intended operator
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            getRerouteMngr().updateIntendedObCv(ufv.getUfvUnit(), cv);
            visitGkey[0] = cv.getCvCvd().getPrimaryKey();
        }).throwIfError();

        // perform transactions: UNIT_LOAD
        BizResponse response = loadUnitToVessel(visitGkey[0], ctrId, false);
        assertTrueResponseSuccess(response);

        // check cue status
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState()));

            // Extract UE data
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);

            // check cue is still queued
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey, ctrId, EventEnum.UNIT_LOAD.getId());
            assertNotNull(cueLoad);
            assertTrue("QUEUED".equals(cueLoad.getBexuStatus()));
            // Only the event end time is cleared; the status stays QUEUED, which is the status
            // undo-load may delete.
            cueLoad.setBexuEventEndTime(null);
        }).throwIfError();

        // Validate the cue statuses and then perform undo-load transaction
        BizRequest validateRequest = new BizRequest(getTestUserContextAtYrd1111());
        validateRequest.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkey[0]);
        validateRequest.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_LOAD);

        BizResponse cueResponse = CrudDelegate.executeBizRequest(validateRequest, "invValidateAndGetExtractEventStatuses");
        // With a QUEUED CUE, validation is expected to succeed rather than return the draft
        // prompt.
        TestUtils.assertTrueResponseSuccess(cueResponse);

        // Undo-load Transaction
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        // These are the same field changes as in the invoiced test; the only difference here is
        // that the CUE is still queued.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);

        CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, ufvGkey);
        request.addCrudOperation(rectifyCrudOperation);
        BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invUndoLoad");
        // `assertTrueResponseSuccess` is called through `TestUtils` here, while the load response
        // above uses the unqualified inherited form.
        TestUtils.assertTrueResponseSuccess(bizResponse);

        // verify deletion of the cue
        sessionForYard1111().invokeRunnable(() -> {
            // The lookup is given the single key `ufvGkey[0]` here, while earlier lookups were
            // given the whole array.
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, EventEnum.UNIT_LOAD.getId());
            // The CUE is gone because it was QUEUED and the request set
            // `IS_DELETE_ONLY_QUEUED_CUE`.
            assertNull(cueLoad);
        }).throwIfError();
    }

    /**
     * Checks that field values set by an auto-update rule on `UNIT_LOAD` are cleared again when
     * the load is undone.
     */
    public void testUndoLoadWithAutoUpdateRule() {
        String ctrId = "PADU0023411";
        String carrierVisitId = "SRI00341";
        String lineId = "HRA";
        Serializable[] cvGkey = new Serializable[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];
        // Ids for the hold flag type, the service rule and the auto-update rule, each created
        // through `findOrCreate` below.
        String holdId = "HOLD";
        String srvBRId = "SRVBR";
        String autoUpRuleId = "TESTRULE";

        // create vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getPrimaryKey();
        }).throwIfError();

        // create unit and do gate-in
        ufvGkey[0] = createUnitInYard(sessionForYard1111(), ctrId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        assertNotNull(ufvGkey[0]);

        // update intended operator
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            getRerouteMngr().updateIntendedObCv(ufv.getUfvUnit(), cv);
            // Uses `getCvdGkey()` where the other load tests use `getPrimaryKey()` on the same
            // `CvCvd` object; the result goes to `loadUnitToVessel` in the same way.
            visitGkey[0] = cv.getCvCvd().getCvdGkey();
        }).throwIfError();

        // SA for Auto Update Rule
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // The resolved `UNIT_LOAD` event type is shared by the service rule and the
            // auto-update rule, so both react to the same load.
            EventType loadEventType = EventType.resolveIEventType(EventEnum.UNIT_LOAD);
            // The rules must be in place while the unit is still in the yard, before the load
            // fires them.
            assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

            //create the HOLD flag type and Brokerage rule
            FlagType holdOrPermFlagType = FlagType.findOrCreateFlagType(holdId, holdId, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
            // Links a SIMPLE_HOLD service rule to the load event and the hold flag type.
            ServiceTestUtils.findOrCreateServiceRule(srvBRId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, loadEventType, holdOrPermFlagType);

            // create test Rule UNIT_LOAD
            AutoUpdateRule autoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autoUpRuleId, loadEventType, null, null, null);
            assertNotNull(autoUpRule);

            // Two fields get literal values, BL number "121" and seal 1 "10001"; these are the
            // values checked after the load.
            ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpRule, InventoryCompoundField.UNIT_GOODS_BL_NBR.getQualifiedId(), "121");
            ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpRule, InventoryCompoundField.UNIT_SEAL_NBR1.getQualifiedId(), "10001");
            // The third entry maps the verified gross weight metafield to another field's
            // qualified id, not to a literal value.
            ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpRule,
                    InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS_VALUES.getQualifiedId(),
                    UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.getQualifiedId());
        }).throwIfError();

        // perform transactions: UNIT_LOAD
        BizResponse response = loadUnitToVessel(visitGkey[0], ctrId, false);
        assertTrueResponseSuccess(response);

        // verify auto-updated field values
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S60_LOADED.equals(ufv.getUfvTransitState()));

            AutoUpdateRule autoUpdateRule = AutoUpdateRule.findAutoUpdateRule(autoUpRuleId);
            Set<AutoUpdateRule> updateFields = autoUpdateRule.getAutorlAutoUpdateFields();
            assertNotNull(updateFields);
            // The rule must hold exactly the three fields added above; a rerun that added more
            // would fail here.
            assertEquals(3, updateFields.size());

            // assert for unit-BL,seal-1 updated value
            String blNo = (String)ufv.getUfvUnit().getFieldValue(InventoryCompoundField.UNIT_GOODS_BL_NBR.getQualifiedId());
            assertEquals("121", blNo);

            String sealNo = (String)ufv.getUfvUnit().getFieldValue(InventoryCompoundField.UNIT_SEAL_NBR1.getQualifiedId());
            assertEquals("10001", sealNo);
        }).throwIfError();

        // Undo-load Transaction
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);

        CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, ufvGkey);
        request.addCrudOperation(rectifyCrudOperation);
        BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invUndoLoad");
        // Only checks that the undo-load response has no error, instead of calling
        // `assertTrueResponseSuccess`.
        assertFalse(bizResponse.hasError());

        // verify updated field values to original
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

            // The undo-load must have recorded a `UNIT_UNDO_LOAD` event on the unit; the most
            // recent one is fetched through the service manager.
            EventType undoLoadEventType = EventType.resolveIEventType(EventEnum.UNIT_UNDO_LOAD);
            assertNotNull(undoLoadEventType);

            Event undoLoadEvent = (Event) getServiceManager().getMostRecentEvent(undoLoadEventType, ufv.getUfvUnit());
            assertNotNull(undoLoadEvent);

            // assert for unit-BL,seal-1 values reverted
            String blNo = (String)ufv.getUfvUnit().getFieldValue(UnitField.UNIT_GDS_BL_NBR.getFieldId());
            assertNull(blNo);

            String sealNo = (String)ufv.getUfvUnit().getFieldValue(UnitField.UNIT_SEAL_NBR1.getFieldId());
            assertNull(sealNo);
        }).throwIfError();
    }

    /**
     * Checks that undo-discharge returns the unit to S20_INBOUND and deletes its QUEUED discharge
     * CUE.
     */
    public void testUndoDisch() {
        String ctrId = "HRU0023411";
        String carrierVisitId = "SRI00241";
        String lineId = "HRA";
        // Typed `Long[]` because it stores `getCvGkey()`, and that value is passed to both
        // `createUnitOnboard` and `CarrierVisit.hydrate`.
        Long[] cvGkey = new Long[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create Vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getCvGkey();
        }).throwIfError();

        // create unit on board the vessel
        ufvGkey[0] = createUnitOnboard(sessionForYard1111(), ctrId, cvGkey[0], "4200", "123456");
        assertNotNull(ufvGkey[0]);

        // advance the visit phase and make the unit inbound
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // After the phases advance, the unit is put in S20_INBOUND and made active so that it
            // can be discharged.
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.makeActive();
        }).throwIfError();

        // perform discharge transaction
        BizResponse response = dischargeFromVessel(carrierVisitId, ctrId);
        assertTrueResponseSuccess(response);

        // verify the unit is in the yard and extract events
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // A successful discharge leaves the unit in S40_YARD; extraction in the same block
            // then produces the discharge CUE.
            assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

            // Extract UE data
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);
        }).throwIfError();

        // perform Undo Discharge
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges fcs = new FieldChanges();
        // Undo-discharge targets S20_INBOUND, the state the unit had before discharge, instead of
        // the S40_YARD used by undo-load.
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);

        CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, ufvGkey);
        request.addCrudOperation(rectifyCrudOperation);
        // Uses the `invUndoDisch` business request with the same operation shape as undo-load.
        BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invUndoDisch");
        assertFalse(bizResponse.hasError());

        // verify CUE_DISCH has been deleted.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));

            // check cueDisch and assert nullity
            ChargeableUnitEvent cueDisch = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, EventEnum.UNIT_DISCH.getId());
            assertNull(cueDisch);
        }).throwIfError();
    }

    /**
     * Checks that an INVOICED discharge CUE survives undo-discharge when only queued CUEs may be
     * deleted.
     */
    public void testUndoDischAfterCueInvoiced() {
        String ctrId = "HRU1123411";
        String carrierVisitId = "SRI11241";
        String lineId = "HRA";
        Long[] cvGkey = new Long[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create Vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getCvGkey();
        }).throwIfError();

        // create unit on board the vessel
        ufvGkey[0] = createUnitOnboard(sessionForYard1111(), ctrId, cvGkey[0], "4200", "123456");
        assertNotNull(ufvGkey[0]);

        // advance the visit phase and make the unit inbound
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.makeActive();
        }).throwIfError();

        // perform discharge transaction
        BizResponse response = dischargeFromVessel(carrierVisitId, ctrId);
        assertTrueResponseSuccess(response);

        // Extract UE data
        sessionForYard1111().invokeRunnable(() -> {
            // Extraction runs in its own session block, before the separate block that looks up
            // and edits the CUE.
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);
        }).throwIfError();

        // verify creation of the cue and update the status
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

            // Check cue and update the status
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, EventEnum.UNIT_DISCH.getId());
            assertNotNull(cueLoad);
            assertTrue("QUEUED".equals(cueLoad.getBexuStatus()));

            // INVOICED is not a queued status, so the undo-discharge below must leave this CUE in
            // place.
            cueLoad.setBexuStatus("INVOICED");
            cueLoad.setBexuEventEndTime(null);
        }).throwIfError();

        // Undo discharge Transaction
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);

        CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, ufvGkey);
        request.addCrudOperation(rectifyCrudOperation);
        BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invUndoDisch");
        // The undo must succeed even though one CUE cannot be deleted.
        TestUtils.assertTrueResponseSuccess(bizResponse);

        // verify existence of the cue
        sessionForYard1111().invokeRunnable(() -> {
            // The invoiced discharge CUE is still present after the undo.
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, EventEnum.UNIT_DISCH.getId());
            assertNotNull(cueLoad);
        }).throwIfError();
    }

    /**
     * Checks that validating CUE statuses fails with the draft prompt when the discharge CUE is in
     * DRAFT.
     */
    public void testValidateUndoDischAfterCueDraft() {
        String ctrId = "HRU8003411";
        String carrierVisitId = "SRI12241";
        String lineId = "HRA";
        Long[] cvGkey = new Long[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create Vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getCvGkey();
        }).throwIfError();

        // create unit on board the vessel
        ufvGkey[0] = createUnitOnboard(sessionForYard1111(), ctrId, cvGkey[0], "4200", "123456");
        assertNotNull(ufvGkey[0]);

        // advance the visit phase and make the unit inbound
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.makeActive();

        }).throwIfError();

        // perform discharge transaction
        BizResponse response = dischargeFromVessel(carrierVisitId, ctrId);
        assertTrueResponseSuccess(response);

        // Extract UE data
        sessionForYard1111().invokeRunnable(() -> {
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);
        }).throwIfError();

        // Check cue and update the status to draft
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

            // Check cue and update the status to draft
            ChargeableUnitEvent cueLoad = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, EventEnum.UNIT_DISCH.getId());
            assertNotNull(cueLoad);
            assertTrue("QUEUED".equals(cueLoad.getBexuStatus()));

            // Moves the discharge CUE to DRAFT, the status the validation below must reject.
            cueLoad.setBexuStatus("DRAFT");
            cueLoad.setBexuEventEndTime(null);
        }).throwIfError();

        // validate the cue statuses before undo-discharge
        BizRequest validateRequest = new BizRequest(getTestUserContextAtYrd1111());
        validateRequest.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkey[0]);
        // Validation is scoped to the `UNIT_DISCH` event so that it checks the discharge CUE.
        validateRequest.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_DISCH);

        BizResponse cueResponse = CrudDelegate.executeBizRequest(validateRequest, "invValidateAndGetExtractEventStatuses");
        // The expected failure key is the same draft prompt as in the undo-load draft test.
        TestUtils.assertResponseFailed(cueResponse,InventoryPropertyKeys.PROMPT_CUE_STATUS_IN_DRAFT_STATUS);
    }

    /**
     * Checks that validation succeeds for an INVOICED discharge CUE and reports which event ids
     * have CUEs.
     */
    public void testValidateUndoDischAfterCueInvoiced() {
        String ctrId = "HRU8002411";
        String carrierVisitId = "SRI17741";
        String lineId = "HRA";
        Long[] cvGkey = new Long[1];
        Serializable[] ufvGkey = new Serializable[1];
        Serializable[] visitGkey = new Serializable[1];

        // create Vessel
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, lineId);
            cvGkey[0] = cv.getCvGkey();
        }).throwIfError();

        // create unit on board the vessel
        ufvGkey[0] = createUnitOnboard(sessionForYard1111(), ctrId, cvGkey[0], "4200", "123456");
        assertNotNull(ufvGkey[0]);

        // advance the visit phase and make the unit inbound
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.makeActive();
        }).throwIfError();

        // perform discharge transaction
        BizResponse response = dischargeFromVessel(carrierVisitId, ctrId);
        assertTrueResponseSuccess(response);

        // Extract UE data
        sessionForYard1111().invokeRunnable(() -> {
            int extractedRows = new UnitEventExtractorPea().extractUnitEvents(ufvGkey);
            assertTrue(extractedRows > 0);
        }).throwIfError();

        // verify cue and update the status
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));

            //check cue and update the status to invoiced
            ChargeableUnitEvent cueDisch = findByUfvGkeyAndEventType(ufvGkey[0], ctrId, EventEnum.UNIT_DISCH.getId());
            assertNotNull(cueDisch);
            assertTrue("QUEUED".equals(cueDisch.getBexuStatus()));

            // INVOICED, unlike DRAFT, does not make validation fail, as the success assertion
            // below requires.
            cueDisch.setBexuStatus("INVOICED");
            cueDisch.setBexuEventEndTime(null);
        }).throwIfError();

        // validate the cue statuses before undo-discharge
        BizRequest validateRequest = new BizRequest(getTestUserContextAtYrd1111());
        validateRequest.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkey[0]);
        validateRequest.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_DISCH);

        BizResponse cueResponse = CrudDelegate.executeBizRequest(validateRequest, "invValidateAndGetExtractEventStatuses");
        TestUtils.assertTrueResponseSuccess(cueResponse);

        // The result is read as a value object from the response, fetched with a null argument.
        ValueObject resultVao = cueResponse.getValueObject(null);
        assertNotNull(resultVao);

        // `CUE_EVENT_IDS` is returned as one string, and the assertion below compares it for exact
        // equality with the `UNIT_DISCH` key.
        String eventIds = (String) resultVao.getFieldValue(InventoryBizMetafield.CUE_EVENT_IDS);
        assertNotNull(eventIds);
        // The string equals the `UNIT_DISCH` key exactly, so here it names only this single event;
        // a second event id in the string would fail the comparison.
        assertTrue(EventEnum.UNIT_DISCH.getKey().equals(eventIds));
    }
}
