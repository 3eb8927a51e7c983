package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

    private static final Logger LOGGER;


    /**
     * We create and fire a Cluster JObDetail to execute {@link InventoryUnitEventExtractJob}.
     * Accepts Operator information from Userconext and Frequency at which the job shoudl run from configuration engine
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void launchEventBillingExtractJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        UserContext userCt = inRequest.getUserContext();
        ScopeCoordinates scope = userCt.getScopeCoordinate();
        int scopeDepth = scope.getDepth();

//Job needs to be triggered on Operator level with Complex
        if (scopeDepth >= ScopeCoordinates.SCOPE_LEVEL_1.intValue()) {
            // The job context keeps only the scope levels 1 and 2 coordinates, so it runs at
            // operator and complex level even when the user is scoped deeper.
            ScopeCoordinates sc = new ScopeCoordinates(new Long[]{(Long) scope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue()),
                    (Long) scope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_2.intValue())});
            UserContext uc = UserContextUtils.createUserContext(userCt.getUserGkey(), userCt.getUserId(), sc);

//Get Current Operator/complex from the user's scope

            Serializable opScope = scope.getScopeLevelCoord(ArgoScope.OPERATOR.intValue());
            Serializable cpxScope = scope.getScopeLevelCoord(ArgoScope.COMPLEX.intValue());
            Operator operator = (Operator) Roastery.getHibernateApi().get(Operator.class, opScope);
            Complex complex = (Complex) Roastery.getHibernateApi().get(Complex.class, cpxScope);

//Create Cluster Job Name from Operator/Complex data
            String jobName = "EventBillingExtract for " + operator.getOprId() + "." + complex.getCpxId();
            String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);

            QuartzJobDetail qj = new QuartzJobDetail(jobName, InventoryUnitEventExtractJob.class);
            long repeatMinutes = InventoryConfig.BILLING_EXTRACT_FREQUENCY_IN_MINUTES.getValue(inRequest.getUserContext());
            // Minutes become milliseconds for the trigger, so 15 minutes gives 900000 ms. The long
            // literal keeps the product in long arithmetic.
            qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(jobName, "DEFAULT", 60000L * repeatMinutes));
            qj.setJobParm("QuartzUserContext", uc);
            qj.setJobParm("Event Billing Extract", jobName);
            qj.setDescription("Running at " + operator.getOprId());

            // The node is checked before fire, so no job starts without an execution node.
            if (StringUtils.isBlank(node)) {
                throw BizViolation.create(InventoryPropertyKeys.BILLING_EVENT_EXTRACT_NODE_NAME_IS_REQUIRED, null);
            }
            qj.setJobClustered(true);
            qj.setExecutionNode(node);
            qj.fire();
        } else {
            // A scope shallower than level 1 cannot name an operator, so the extract is refused.
            throw BizViolation.create(InventoryPropertyKeys.BILLING_EVENT_EXTRACT_OTHER_THAN_OPERATOR_LEVEL, null);
        }
    }


    /**
     * Updates unit level data, including the gross wt source.
     *
     * @throws BizViolation
     */

    @Override
    public void updatePhysicalStatus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Only the first CRUD operation of the request is read; any others are ignored.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        FieldChanges applyFcs = new FieldChanges();
        FieldChanges ctrWtFcs = new FieldChanges();

        Double ctrWtKg = null;
        GrossWeightSourceEnum grossWeightSource = null;
        for (Iterator iterator = changes.getIterator(); iterator.hasNext(); ) {
            FieldChange fc = (FieldChange) iterator.next();
            MetafieldId metafieldId = fc.getMetafieldId().getMfidRightMostNode();
            Object priorValue = fc.getPriorValue();
            Object newValue = fc.getNewValue();
            // When the true bills of lading setting is on, the bill of lading number is applied
            // only if it differs from the prior value. When the setting is off, it falls through
            // to the final branch and is applied unconditionally.
            if (metafieldId != null && InventoryBizMetafield.BILL_OF_LADING_NBR.equals(metafieldId) && InventoryConfig.TRUE_BILLS_OF_LADING.isOn(inRequest.getUserContext())) {
                if (!Objects.equals(priorValue, newValue)) {
                    applyFcs.setFieldChange(fc);
                }

            } else if (InventoryField.UNIT_GOODS_AND_CTR_WT_KG.equals(metafieldId)) {
                // The container weight is taken out of the generic changes and applied per unit
                // below through updateGoodsAndCtrWtKg, with the gross weight source forced to
                // USER.
                ctrWtKg = (Double) fc.getNewValue();
                Double oldCtrWt = (Double) fc.getPriorValue();
                changes.removeFieldChange(metafieldId);
                Double convertedOldCtrWt = null;
                Double convertedNewCtrWt = null;

                // The kilogram values are converted to the user's measurement unit only for the
                // recorded event. If no unit is found, ctrWtFcs stays empty, but the weight is
                // still applied below.
                MeasurementUnit userUnitEnum = UnitUtils.getMeasuredUnit((null != metafieldId) ? metafieldId : null);
                if (null != userUnitEnum) {
                    if (null != ctrWtKg) {
                        convertedNewCtrWt = com.talbero.framework.util.unit.UnitUtils.convertTo(ctrWtKg, MassUnitEnum.KILOGRAMS, userUnitEnum);
                    }
                    if (null != oldCtrWt) {
                        convertedOldCtrWt = com.talbero.framework.util.unit.UnitUtils.convertTo(oldCtrWt, MassUnitEnum.KILOGRAMS, userUnitEnum);
                    }
                    ctrWtFcs.setFieldChange(fc.getMetafieldId(), convertedOldCtrWt, convertedNewCtrWt);
                    ctrWtFcs.setFieldChange(InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.USER);
                }

            } else {
                applyFcs.setFieldChange(fc);
            }


        }

        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable ufvGkey = primaryKeys[i];
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            FieldChanges fcs = new FieldChanges();
            for (Iterator iterator = applyFcs.getIterator(); iterator.hasNext(); ) {
                FieldChange fc = (FieldChange) iterator.next();
                MetafieldId metafieldId = fc.getMetafieldId();
                // The prior value is read from the visit before applyFieldChanges runs at the next
                // step, so this loop must stay ahead of it or the recorded prior values would
                // equal the new ones.
                FieldChange recordedFc = new FieldChange(metafieldId, ufv.getFieldValue(metafieldId), fc.getNewValue());
                fcs.setFieldChange(recordedFc);
            }
            ufv.applyFieldChanges(applyFcs);
            Unit unit = ufv.getUfvUnit();
            LOGGER.info("Updating physical status for unit " + unit);

            boolean isGrossWtAlreadyValidated = false;
            // A change of equipment type moves reefer power: reefer to non-reefer clears the power
            // requirement, and non-reefer to reefer sets it unless the unit is empty (MTY). Reefer
            // to reefer or non-reefer to non-reefer leaves it unchanged.
            if (fcs.hasFieldChange(UnitField.UFV_EQUIP_TYPE)) {
                boolean isOldETReefer = false;
                boolean isNewETReefer = false;
                Long unitOldEqTypeGkey = (Long) fcs.getFieldChange(UnitField.UFV_EQUIP_TYPE).getPriorValue();
                EquipType oldEquipType = EquipType.hydrate(unitOldEqTypeGkey);
                Long unitEqTypeGkey = (Long) fcs.getFieldChange(UnitField.UFV_EQUIP_TYPE).getNewValue();
                EquipType equipType = EquipType.hydrate(unitEqTypeGkey);
                isOldETReefer = !oldEquipType.getEqtypRfrType().getKey().equalsIgnoreCase(EquipRfrTypeEnum.NON_RFR.getKey());
                isNewETReefer = !equipType.getEqtypRfrType().getKey().equalsIgnoreCase(EquipRfrTypeEnum.NON_RFR.getKey());
                if (isOldETReefer && !isNewETReefer) {
                    unit.updateRequiresPower(false);
                } else if (!isOldETReefer && isNewETReefer && !FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
                    unit.updateRequiresPower(true);
                }
                if (equipType != null) {
                    Equipment equipment = unit.getPrimaryEq();
                    if (equipment != null) {
                        equipment.updateEqTareWtKg(equipType.getTareWeightKg());
                    }
                }
                validateGrossWeight(unit, ctrWtKg);
                // The equipment type is dropped here so the physical update event below does not
                // list it.
                fcs.removeFieldChange(UnitField.UFV_EQUIP_TYPE);
                // The flag stops a second gross weight check when the freight kind changed in the
                // same request.
                isGrossWtAlreadyValidated = true;
            }
            if (!isGrossWtAlreadyValidated && (fcs.hasFieldChange(UnitField.UFV_FREIGHT_KIND))) {
                validateGrossWeight(unit, ctrWtKg);
            }
            if (ctrWtKg != null) {
                unit.updateGoodsAndCtrWtKg(ctrWtKg);
                unit.updateGrossWeightSource(GrossWeightSourceEnum.USER);
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ctrWtFcs, null);
            }
            // The yard-measured weight is kept out of the physical update event.
            if (fcs.hasFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED)) {
                fcs.removeFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED);
            }
            // No update event is recorded when nothing is left to report.
            if (fcs.getIterator().hasNext()) {
                InventoryCargoUtils.recordUnitUpdateEvent(unit, "Physical details updates", fcs);
            }
            // This tests the original request changes, not fcs. It marks the primary equipment's
            // data source as user-local when the primary equipment type was edited.
            if (changes.hasFieldChange(UnitField.UNIT_PRIMARY_EQTYPE)) {
                UnitEquipment ue = unit.getUnitPrimaryUe();
                Equipment eq = ue == null ? null : ue.getUeEquipment();
                if (eq != null) {
                    eq.updateDataSource(DataSourceEnum.USER_LCL);
                }
            }
            // Denormalized fields are refreshed last, after every update to the unit in this pass.
            unit.updateDenormalizedFields();
        }

    }

    /**
     * Updates for Unit's SPARCS details at ufv level.
     */
    @Override
    public void updateSparcsDetails(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        // A null or empty change set leaves the visits untouched.
        if ((changes == null) || (changes.getFieldChangeCount() <= 0)) return;

        FieldChanges ufvAuditChanges = null;
        // Only the audit fields go into the event. The event is skipped when none of them changed,
        // while all changes are still applied to every visit.
        for (MetafieldId fieldId : UnitField.UFV_AUDIT_FIELDS) {
            if (changes.hasFieldChange(fieldId)) {
                if (ufvAuditChanges == null) {
                    ufvAuditChanges = new FieldChanges();
                }
                ufvAuditChanges.setFieldChange(changes.getFieldChange(fieldId));
            }
        }
        // The note is built once and shared by the events of all selected visits.
        String notes = UnitEquipment.getMessage(InventoryPropertyKeys.SPARCS_DETAILS_UPDATED, null);
        Serializable[] ufvPrimaryKeys = (Serializable[]) crud.getPrimaryKeys();
        for (Serializable ufvGkey : ufvPrimaryKeys) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            ufv.applyFieldChanges(changes);
            Unit unit = ufv.getUfvUnit();
            if (ufvAuditChanges != null) {
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ufvAuditChanges, notes);
            }
        }
    }

    /**
     * Update the Verified Gross weight and VGM entity of the selected units
     *
     * @throws BizViolation
     */

    @Override
    public void updateVGMWeight(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        FieldChanges applyFcs = new FieldChanges();
        FieldChanges vgmWtFcs = new FieldChanges();

        Double ctrVgmWt = null;
        String vgmEntity = null;

        for (Iterator iterator = changes.getIterator(); iterator.hasNext(); ) {
            FieldChange fc = (FieldChange) iterator.next();
            MetafieldId mc = fc.getMetafieldId().getMfidRightMostNode();
            // The verified gross weight and the VGM entity are set on the unit through their own
            // update methods rather than applied as generic visit changes.
            if (InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.equals(mc)) {
                ctrVgmWt = (Double) fc.getNewValue();
                changes.removeFieldChange(mc);
                vgmWtFcs.setFieldChange(fc);

            } else if (UnitField.UNIT_VGM_ENTITY.equals(mc)) {
                vgmEntity = (String) fc.getNewValue();
                changes.removeFieldChange(mc);
                vgmWtFcs.setFieldChange(fc);
            } else {
                applyFcs.setFieldChange(fc);
            }
        }

        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable ufvGkey = primaryKeys[i];
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            ufv.applyFieldChanges(applyFcs);
            Unit unit = ufv.getUfvUnit();

            // The verified date is set to now whenever the weight field is present, even if its
            // new value is null.
            if (vgmWtFcs.hasFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS)) {
                unit.updateVerifiedGrossMassWtKg(ctrVgmWt);
                unit.updateVgmVerifiedDate(ArgoUtils.timeNow());
            }
            if (vgmWtFcs.hasFieldChange(UnitField.UFV_UNIT_VGM_ENTITY)) {
                unit.updateVerifiedEntity(vgmEntity);
            }

            // The event lists only the generically applied fields, not the VGM weight or entity.
            if (applyFcs.getFieldChangeCount() > 0) {
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, applyFcs, null);
            }
        }
    }

    /**
     * Method for Unit.updateGrossWeightSource
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void updateGrossWeightSource(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        FieldChanges applyFcs = new FieldChanges();
        GrossWeightSourceEnum ctrGrossWeightSource = null;
        // Only the gross weight source is taken from the request; any other field is ignored.
        for (Iterator iterator = changes.getIterator(); iterator.hasNext(); ) {
            FieldChange fc = (FieldChange) iterator.next();
            MetafieldId mc = fc.getMetafieldId().getMfidRightMostNode();
            Object priorValue = fc.getPriorValue();
            Object newValue = fc.getNewValue();
            if (InventoryField.UNIT_GROSS_WEIGHT_SOURCE.equals(mc)) {
                ctrGrossWeightSource = (GrossWeightSourceEnum) fc.getNewValue();
                changes.removeFieldChange(mc);
                applyFcs.setFieldChange(fc);
            }
        }
        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable ufvGkey = primaryKeys[i];
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            FieldChanges fcs = new FieldChanges();
            for (Iterator iterator = applyFcs.getIterator(); iterator.hasNext(); ) {
                FieldChange fc = (FieldChange) iterator.next();
                MetafieldId metafieldId = fc.getMetafieldId();
                FieldChange recordedFc = new FieldChange(metafieldId, ufv.getFieldValue(metafieldId), fc.getNewValue());
                fcs.setFieldChange(recordedFc);
            }
            Unit unit = ufv.getUfvUnit();
            // A null new source changes nothing and records no event. The recorded event carries
            // the prior values sent in the request.
            if (ctrGrossWeightSource != null) {
                unit.updateGrossWeightSource(ctrGrossWeightSource);
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, applyFcs, null);
            }
        }

    }

    /**
     * Returns the gkey of the unit's newest visit at the thread's facility, or null if the unit
     * has no visit there.
     */
    @Override
    public void getUfvForFacility(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());
        Facility fcy = ContextHelper.getThreadFacility();
        Unit unit = Unit.hydrate(unitGkey);
        UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(fcy);
        Serializable ufvGkey = ufv == null ? null : ufv.getUfvGkey();
        inOutResponse.setReturnValue(ufvGkey);
    }


    /**
     * Method to create Hazards entity for a unit.
     *
     * @param inRequest
     * @param inOutResponse
     */
    @Override
    public void createHazardsForUnit(BizRequest inRequest, BizResponse inOutResponse) {
        // Attaches a newly created Hazards entity to the unit.
        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());
        Unit unit = Unit.hydrate(unitGkey);
        Hazards hazards = Hazards.createHazardsEntity();
        unit.attachHazards(hazards);
    }

    /**
     * Find a bill of lading by number, line operator and carrier visit.
     *
     * @param inBlNbr
     * @param inLineOp
     * @param inCv
     * @return
     * @throws BizViolation
     */
    @Override
    public IBillOfLading findBillOfLading(String inBlNbr, ScopedBizUnit inLineOp, CarrierVisit inCv) throws BizViolation {
        // The cargo manager is obtained through the "inventoryFacade" bean.
        InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
        return cargoManager.findBillOfLading(inBlNbr, inLineOp, inCv);
    }


    @Override
    public void findBillOfLadingGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        IBillOfLading bl = null;
        ScopedBizUnit lineOp = null;
        String blNbr = (String) inRequest.getParameterValue(InventoryBizMetafield.BILL_OF_LADING_NBR.getFieldId());
        Serializable ufvGkey = (Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());
        String lineOperator = (String) inRequest.getParameterValue(InventoryBizMetafield.BILL_OF_LADING_LINE_OPERATOR_ID.getFieldId());
        if (blNbr == null) {
            throw BizFailure.create("null blNbr");
        }
        if (ufvGkey == null) {
            throw BizFailure.create("null ufvGkey");
        }
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        if (ufv == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "UnitFacilityVisit", ufvGkey);
        }
        // A bill of lading number ending in "+" skips every lookup, so the returned gkey is null.
        if (!blNbr.endsWith("+")) {
            if (lineOperator != null) {
                lineOp = LineOperator.findLineOperatorById(lineOperator);
            }
            // A line operator id that is absent or not found falls back to the unit's line
            // operator.
            lineOp = lineOp != null ? lineOp : ufv.getUfvUnit().getUnitLineOperator();
            bl = findBillOfLading(blNbr, lineOp, ufv.getUfvUnit().getCvForBillOfLading());
            // If no bill of lading matches, the first goods bill of lading of the unit is used. A
            // BizViolation there is only logged and leaves the result null.
            if (bl == null) {
                InventoryCargoManager inventoryCargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
                try {
                    Collection billOfLadings = inventoryCargoMgr.getBlsForGoodsBl(ufv.getUfvUnit());
                    bl = (billOfLadings == null || billOfLadings.isEmpty()) ? null : (IBillOfLading) billOfLadings.iterator().next();
                } catch (BizViolation inBv) {
                    LOGGER.warn("BillOfLading not found for unit " + ufv.getUfvUnit().getUnitId() + blNbr);
                }
            }
        }
        // The response holds the bill of lading gkey, or null when none was found.
        inOutResponse.setReturnValue(bl == null ? null : (Serializable) bl.getGkey());
    }


}
