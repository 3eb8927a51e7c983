/*
 * Applies yard inventory corrections sent from a mobile form to unit facility visits: grounded
 * slot scans, wheeled scans that pair up to two containers with a chassis, and single-visit edits
 * of position, orientation, notes, genset and chassis. Each entry point reads parallel arrays or
 * one crud operation from the request and resolves equipment numbers to active units. It then
 * checks each unit's last known position and transit state, bumps displaced units, corrects
 * positions and stamps the visit as verified. When the last known position is on a carrier, a
 * custom validator extension is asked first, and its outcome comes back through extension context
 * parameters. Each entry point that reaches its end passes the field changes, with the form data
 * and operation name added, to custom validation and then strips those temporary entries.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.extension.handlers.ICustomInventoryCorrectionValidatorHandler;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * This will be the facade class between RDT and inventory.
 *
 */
public class MobileYardInventoryFacadeImpl implements MobileYardInventoryFacade {


    /**
     * Parameter keys under which invokeCustomValidation stores the handler's response and its
     * yard-position verdict in the extension context. The three update methods read both back from
     * getParameters(): the response status decides whether the verdict is used at all.
     */
    private static final String GROOVY_RESPONSE = "RESPONSE";
    private static final String GROOVY_RET_VALUE = "RET_VALUE";

    /**
     * Update GROUNDED inventory
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void updateGroundedInventory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Form data and operation name are read up front but used only at the very end, where
        // invokeCustomRdtGroovy adds them to the field changes for custom validation and removes
        // them again in its finally block.
        final Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
        final Object rdtOperationForCustomCode = inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());

        // Three parallel arrays read by the same index: entry i pairs the container previously
        // recorded in a slot, the container scanned there now, and the slot string itself. A null
        // in either container array means the slot was empty before or after the scan.
        Object[] newCtrNbrs = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.NEW_CTR_LIST.getFieldId());
        Object[] oldCtrNbrs = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.OLD_CTR_LIST.getFieldId());
        Object[] newPositions = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.POS_LIST.getFieldId());
        // May be null; the loop still runs, but the arrays are then not published and
        // invokeCustomRdtGroovy returns without running custom validation.
        FieldChanges changes = (FieldChanges)inRequest.getParameterValue(InventoryBizMetafield.FIELD_CHANGES.getFieldId());

        // Both beans are looked up once per call and shared by every loop iteration.
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit newUnit = null;

        // length of the arrays are same, use any one for iterating
        if ((newCtrNbrs == null || oldCtrNbrs == null || newPositions == null ||
                newCtrNbrs.length < 1)) {
            // A missing array or an empty new list ends the call here, before the field changes
            // are filled in or custom validation runs.
            return;
        }

        // The loop is bounded by the new list only, so the old container and position arrays must
        // hold at least this many entries.
        int numCtrs = newCtrNbrs.length;

        for (int i = 0; i < numCtrs; i++){
            // Reset for each entry; they are set only when a new container is given and then
            // decide whether that container's position is corrected further down.
            boolean isYardPosition = false;
            boolean isCarrierPosition = false;

            final String oldCtrNbr = (String) oldCtrNbrs[i];
            final String newCtrNbr = (String) newCtrNbrs[i];
            final String pos = (String) newPositions[i];
            EquipBasicLengthEnum eqLength = null;
            LocPosition newPos = null;

            UnitFacilityVisit oldUfv = null;
            UnitFacilityVisit newUfv = null;
            // A slot that was empty and is still empty needs no work.
            if (oldCtrNbr == null && newCtrNbr == null) {
                continue;
            }
            if (oldCtrNbr != null && oldCtrNbr.equals(newCtrNbr)) {
                // Old and new container numbers match, only position is being changed, so set verified yard pos
                oldUfv = getActiveUfv(unitFinder, oldCtrNbr);

                if (oldUfv != null) {
                    updateUfvVerifiedYardPosition(oldUfv);
                }

            } else {

                boolean isCtrNbrChanged;
                if (!(oldCtrNbr != null && newCtrNbr != null)) {
                    isCtrNbrChanged = true;
                } else {
                    isCtrNbrChanged = !oldCtrNbr.equals(newCtrNbr);
                }

                if (isCtrNbrChanged) {
                    // An old number containing "+" is not a real container to look up; it is
                    // handled below by bumping whatever currently occupies the scanned slot.
                    if (oldCtrNbr != null && !oldCtrNbr.contains("+")) {
                        oldUfv = getActiveUfv(unitFinder, oldCtrNbr);
                    }

                    if (newCtrNbr != null) {
                        // The new container must resolve to equipment with an active unit whose
                        // primary equipment is not a chassis; each failure throws a BizViolation
                        // naming the scanned number and stops the request.
                        Equipment eq = Equipment.findEquipment(newCtrNbr);
                        if (eq  == null )
                            throw BizViolation.create(InventoryPropertyKeys.UNIT_PRIMARY_UE_NOT_FOUND, null, newCtrNbr);

                        newUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq );

                        if (newUnit == null)
                            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, newCtrNbr);
                        // The basic length of the container's equipment type sizes the yard
                        // position built here and, for 40-foot units, later selects the 40-foot
                        // bin instead of the scanned slot.
                        eqLength = newUnit.getUnitPrimaryUe().getUeEquipment().
                                getEqEquipType().getEqtypBasicLength();
                        if (newUnit.isPrimaryEqAChassis())
                            throw BizViolation.create(InventoryPropertyKeys.YARD_INV_CHS_IN_GROUNDED_AREA, null, newCtrNbr);

                        newUfv = newUnit.getUnitActiveUfvNowActive();
                        LocPosition currPos = newUfv.getUfvLastKnownPosition();
                        // The target position is built from the scanned slot with no orientation;
                        // the unit's last known position is read separately to classify where it
                        // is now.
                        newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), pos, null, eqLength, true);
                        LocTypeEnum posLocType = currPos.getPosLocType();
                        // Yard and carrier are the two classes used below; a last known position
                        // of any other type is neither, so the unit is not corrected unless the
                        // rejection rule lets it through and it is still marked yard later.
                        isYardPosition = currPos != null && posLocType == LocTypeEnum.YARD;
                        isCarrierPosition = currPos != null && (posLocType == LocTypeEnum.VESSEL || posLocType == LocTypeEnum.TRAIN
                                || posLocType == LocTypeEnum.RAILCAR || posLocType == LocTypeEnum.TRUCK);

                        boolean isGroovyResult = false;
                        // For units on a vessel, train, railcar or truck the custom validator is
                        // asked first. If its status is NO_EXTENSION or EXTENSION_DISABLED the
                        // built-in rules apply and the unit is treated as a yard unit so its
                        // position is corrected below; otherwise the handler's verdict is used,
                        // and a true verdict skips the transit-state rule.
                        if (isCarrierPosition) {
                            Map map = invokeCustomValidation(newUfv.getUfvGkey(), newPos).getParameters();

                            ArgoExtensionResponse response = (ArgoExtensionResponse) map.get(GROOVY_RESPONSE);

                            if (!shouldInvokeBuiltInValidations(response.getStatus())) {
                                isGroovyResult = (boolean) map.get(GROOVY_RET_VALUE);
                            } else {
                                isYardPosition = true;
                            }
                        }

                        // Rejection rule: unless the extension approved, a unit whose last known
                        // position is outside the yard must be in S30_ECIN, S40_YARD or S50_ECOUT.
                        // Otherwise the request fails with the unit id and the location type name,
                        // or "UNKNOWN POSITION" when there is none.
                        if (!isGroovyResult && !(currPos.isYardPosition()) &&
                                !(UfvTransitStateEnum.S30_ECIN.equals(newUfv.getUfvTransitState())
                                        || UfvTransitStateEnum.S40_YARD.equals(newUfv.getUfvTransitState())
                                        || UfvTransitStateEnum.S50_ECOUT.equals(newUfv.getUfvTransitState()))) {
                            String unitId = newUnit.getUnitId();
                            String loc = "UNKNOWN POSITION";
                            if (currPos != null) {
                                if (posLocType != null) {
                                    loc = posLocType.getName();
                                }
                            }
                            throw BizViolation.create(InventoryPropertyKeys.YARD_INV_INVALID_POSITION_UPDATE, null, unitId, loc);
                        }

                        // Any unit passing the checks is put into S40_YARD, so a unit in S30_ECIN
                        // or S50_ECOUT, or one approved by the extension, ends up recorded as in
                        // the yard.
                        if (!UfvTransitStateEnum.S40_YARD.equals(newUfv.getUfvTransitState())) {
                            newUfv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
                        }
                    }

                    // If container changed or removed and current container is being bumped
                    if (oldCtrNbr != null && oldCtrNbr.contains("+")) { // bump whatever occupies the 20ft and 40ft slots

                        // Orientation for the 20-foot search position is copied from the new
                        // unit's last known position when one exists; with no new unit, or no last
                        // position, it stays null.
                        String orientation = null;

                        if (newUfv != null && newUfv.getUfvLastKnownPosition() != null) {
                            orientation = newUfv.getUfvLastKnownPosition().getPosOrientation();
                        }

                        // Both the 20-foot slot and its 40-foot bin are searched so that a unit
                        // occupying either footprint of the scanned location is found and bumped.
                        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                                pos, orientation, EquipBasicLengthEnum.BASIC20, true);
                        String pos40 = InventoryCargoUtils.get40FtBinName(pos);
                        LocPosition yardPos40 = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
                                pos40, null, EquipBasicLengthEnum.BASIC40, true);

                        List<LocPosition> posList = new ArrayList<>();
                        posList.add(yardPos); // 20ft Pos
                        posList.add(yardPos40); //40ft Pos

                        // The result maps each searched position to the visit keys found there;
                        // the lists are merged into one, so a visit reported under both positions
                        // appears twice and is bumped twice.
                        Map<LocPosition, List<Serializable>> ufvMap = unitMgr.findAllInterestedUfvsBySlot(ContextHelper.getThreadYard(), posList, EquipBasicLengthEnum.BASIC20);
                        List<Serializable> ufvList = new ArrayList<>();
                        Set<Map.Entry<LocPosition, List<Serializable>>> posEntrySet = ufvMap.entrySet();
                        for (Map.Entry<LocPosition, List<Serializable>> e : posEntrySet) {
                            ufvList.addAll(e.getValue());
                        }

                        // A "+" request with nothing actually occupying either position fails with
                        // UNITS_MOVE_IN_YARD_MISMATCH, reported against the 20-foot position; each
                        // found visit is loaded by key and bumped relative to the scanned slot.
                        if (ufvList != null && !ufvList.isEmpty()) {
                            Iterator itr = ufvList.iterator();
                            Serializable ufvGkey;
                            while (itr.hasNext()) {
                                ufvGkey = (Serializable) itr.next();
                                UnitFacilityVisit bumpUfv = (UnitFacilityVisit) HibernateApi.getInstance().
                                        load(UnitFacilityVisit.class, ufvGkey);
                                unitMgr.bumpUnit(bumpUfv, pos);
                            }
                        } else {
                            throw BizViolation.create(InventoryPropertyKeys.UNITS_MOVE_IN_YARD_MISMATCH, null, yardPos);
                        }
                    }
                    // The displaced old container is bumped unless its number appears anywhere in
                    // the new list, compared case-insensitively, which means it was rescanned into
                    // another slot in this same request and will be positioned there. A bumped
                    // unit also loses its verified flag.
                    if (oldUfv != null) {
                        boolean bumpUnit = true;

                        for (Object o : newCtrNbrs) {
                            if ((oldCtrNbr != null && oldCtrNbr.equalsIgnoreCase((String) o))) {
                                bumpUnit = false;
                                break;
                            }

                        }
                        if (bumpUnit) {
                            unitMgr.bumpUnit(oldUfv, pos);
                            oldUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.FALSE);
                        }
                    }

                    // Only units classed as yard units, including carrier units when no extension
                    // is active, are corrected and stamped here; a carrier unit approved by the
                    // extension gets its transit state set but no correction or verified flag in
                    // this method.
                    if (newUfv != null && isYardPosition) {
                        Boolean isPositionCorrected = InventoryCargoUtils.
                                validateUfvForPositionCorrection(newUfv, pos, eqLength);

                        // A 40-foot unit is addressed at the 40-foot bin derived from the scanned
                        // slot, replacing the position built earlier from the raw slot.
                        if (EquipBasicLengthEnum.BASIC40.equals(eqLength)) {
                            String binName40ft = InventoryCargoUtils.get40FtBinName(pos);
                            newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), binName40ft,
                                    null, eqLength, true);
                        }

                        // The correction is skipped when the utility reports the unit already
                        // matches the scanned slot; the time and verified flag below are stamped
                        // either way.
                        if (!isPositionCorrected) {
                            newUfv.correctPosition(newPos, false);
                        }

                        newUfv.setFieldValue(InventoryField.UFV_TIME_INVENTORY, ArgoUtils.timeNow());
                        newUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.TRUE);
                    }
                }
            }
        }

        // The arrays are published in the field changes so custom code can see what was scanned;
        // invokeCustomRdtGroovy removes these entries again for the YINVGroundedPos and
        // YINVWheeledPos operations.
        if (changes != null) {
            changes.setFieldChange(InventoryBizMetafield.NEW_CTR_LIST, newCtrNbrs);
            changes.setFieldChange(InventoryBizMetafield.OLD_CTR_LIST, oldCtrNbrs);
            changes.setFieldChange(InventoryBizMetafield.POS_LIST, newPositions);
        }
        invokeCustomRdtGroovy(/*Unit*/ null,
                rdtVariformDataForCustomCode, rdtOperationForCustomCode, changes);
    }

    /**
     * Builds an extension context named CustomInventoryCorrectionValidator carrying the visit key,
     * the target position and the VALIDATE_YARD trigger, and invokes the handler bean with it. The
     * handler's response and its yard-position verdict are then stored back into the same context
     * under the two class constants, and the context is returned for the caller to read.
     */
    private ArgoExtensionContext invokeCustomValidation(Serializable inUfvGkey, LocPosition inPosition) {
        UserContext uc = ContextHelper.getThreadUserContext();
        ArgoExtensionContext extensionContext =
                ArgoExtensionContext.createExtensionContext(uc, "CustomInventoryCorrectionValidator", null);

        extensionContext.setParameter("UFV_GKEY", inUfvGkey);
        extensionContext.setParameter("LOC_POSITION", inPosition);
        extensionContext.setParameter("TRIGGER", "VALIDATE_YARD");

        ICustomInventoryCorrectionValidatorHandler handler =
                (ICustomInventoryCorrectionValidatorHandler) PortalApplicationContext.getBean("customInventoryCorrectionValidatorHandler");

        ArgoExtensionResponse response = (ArgoExtensionResponse) handler.invoke(extensionContext);
        // The verdict is read from the handler instance after invoke, so it reflects what the
        // handler recorded during this call.
        boolean validation = handler.isYardPositionValid();
        extensionContext.setParameter(GROOVY_RET_VALUE, validation);
        extensionContext.setParameter(GROOVY_RESPONSE, response);
        return extensionContext;
    }

    /**
     * Does nothing when no field changes were supplied. Otherwise it adds the form data and
     * operation name, runs custom validation under "YardInventoryProgram" with the given unit
     * (null for the slot-scan methods), and always removes the temporary entries in finally, even
     * when validation throws. For the grounded and wheeled operations it also removes the arrays
     * the callers added, and the B and chassis lists for the wheeled one.
     */
    private void invokeCustomRdtGroovy(Unit inUnit, Map inRdtVariformDataForCustomCode,
                                       Object inRdtOperationForCustomCode, FieldChanges inFcs) throws BizViolation {
        if (inFcs == null) {
            return;
        }
        try {
            if (inRdtVariformDataForCustomCode != null) {
                inFcs.setFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA, inRdtVariformDataForCustomCode);
            }
            if (inRdtOperationForCustomCode != null) {
                inFcs.setFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME, inRdtOperationForCustomCode);
            }
            InventoryUtil.doCustomValidation(inUnit, inFcs, "YardInventoryProgram");
        }
        finally {
            inFcs.removeFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA);
            inFcs.removeFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME);
            if("YINVGroundedPos".equals(inRdtOperationForCustomCode) || "YINVWheeledPos".equals(inRdtOperationForCustomCode)) {
                inFcs.removeFieldChange(InventoryBizMetafield.FIELD_CHANGES);
                inFcs.removeFieldChange(InventoryBizMetafield.NEW_CTR_LIST);
                inFcs.removeFieldChange(InventoryBizMetafield.OLD_CTR_LIST);
                inFcs.removeFieldChange(InventoryBizMetafield.POS_LIST);
            }
            if ("YINVWheeledPos".equals(inRdtOperationForCustomCode)){
                inFcs.removeFieldChange(InventoryBizMetafield.NEW_CTR_LIST_B);
                inFcs.removeFieldChange(InventoryBizMetafield.OLD_CTR_LIST_B);
                inFcs.removeFieldChange(InventoryBizMetafield.NEW_CHS_LIST);
                inFcs.removeFieldChange(InventoryBizMetafield.OLD_CHS_LIST);
            }
        }
    }

    /**
     * Never returns normally for an unknown number or one without an active unit; both throw. The
     * returned visit can still be null when the unit has no currently active visit.
     */
    private UnitFacilityVisit getActiveUfv(UnitFinder inUnitFinder, String inOldCtrNbr) throws BizViolation {
        Equipment eq = Equipment.findEquipment(inOldCtrNbr);
        if (eq  == null ) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_PRIMARY_UE_NOT_FOUND, null, inOldCtrNbr);
        }
        Unit oldUnit = inUnitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq );
        if (oldUnit == null) {
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inOldCtrNbr);
        }
        return oldUnit.getUnitActiveUfvNowActive();
    }

    /**
     * Writes only when the flag is currently false, so an already verified visit gets no new field
     * change.
     */
    private void updateUfvVerifiedYardPosition(UnitFacilityVisit inOldUfv) {
        if (inOldUfv != null && !inOldUfv.getUfvVerifiedYardPosition()) {
            inOldUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.TRUE);
        }
    }

    /**
     * True only for NO_EXTENSION and EXTENSION_DISABLED; any other status, including a failed one,
     * means the extension's own verdict is used instead of the built-in checks.
     */
    boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus) {
        return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) ||
                ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
    }

    /**
     * Update YARD/GROUNDED/WHEELED unit attribute and positions
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void updateYardUnitInventory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Only the first crud operation is read; any further operations in the request are
        // ignored. An empty iterator makes next() throw.
        Iterator crudOpsIter = inRequest.getCrudOperationIterator();
        // Always process set of one
        CrudOperation crudOperation = (CrudOperation)crudOpsIter.next();
        Object[] primaryKeys = crudOperation.getPrimaryKeys();
        // The first primary key is the visit key; without one the method returns before any field,
        // note or custom validation is touched.
        Serializable ufvGKey = (Serializable)primaryKeys[0];
        FieldChanges changes = crudOperation.getFieldChanges();
        final Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
        final Object rdtOperationForCustomCode = inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());

        // Nothing to update without a GKey
        if(ufvGKey == null) {
            return;
        }
        boolean isYardPosition = false;
        boolean isCarrierPosition = false;
        EquipBasicLengthEnum eqLength = null ;
        LocPosition newPos = null;
        UnitManager unitManager = getMngr();

        // The visit is fetched by key and used directly, so the key must refer to an existing
        // visit.
        UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGKey);
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        Unit unit = ufv.getUfvUnit();
        FieldChanges fields = crudOperation.getFieldChanges();

        String positionString = null;
        String positionOrient = null;

        // A position is applied only when the form sent a position change; otherwise the visit's
        // current slot is reused if an orientation needs applying.
        if(fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_POS) != null) {
            positionString = (String) fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_POS).getNewValue();
        }
        // Orientation rules, traced: no orientation change at all gives UNKNOWN; a change to empty
        // with no prior value gives UNKNOWN; a change to empty with a prior value keeps the empty
        // string; a change to null with a prior value leaves it null.
        if(fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_POS_ORIENT) != null) {
            positionOrient = (String) fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_POS_ORIENT).getNewValue();
            // Set to UK if new orientation is empty and old orientation is null
            Object oldPosOrientation = fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_POS_ORIENT).getPriorValue();
            if (StringUtils.isEmpty(positionOrient) && oldPosOrientation == null) {
                positionOrient = DoorDirectionEnum.UNKNOWN.getKey();
            }
        } else {
            positionOrient = DoorDirectionEnum.UNKNOWN.getKey();
        }

        // Reached whenever either value is set, which includes the defaulted UNKNOWN orientation;
        // an orientation-only edit keeps the unit in its current slot by reusing the last known
        // slot name.
        if(positionString != null || positionOrient != null) {
            if (positionString == null) {
                positionString = ufv.getUfvLastKnownPosition().getPosSlot();
            }
            // The visit's basic length sizes the new yard position.
            EquipBasicLengthEnum eqtypeBasicLength = (ufv != null) ? ufv.getBasicLength(): EquipBasicLengthEnum.BASIC20;
            newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), positionString, positionOrient, eqtypeBasicLength, true);
            // Tier and stack status are validated before any field of the visit changes, so an
            // INVALID_TIER failure leaves position and transit state untouched.
            validateStackStatus(positionString,newPos,ufv);
            LocPosition currPos = ufv.getUfvLastKnownPosition();
            LocTypeEnum posLocType = currPos.getPosLocType();
            isYardPosition = currPos != null && posLocType == LocTypeEnum.YARD;
            isCarrierPosition = currPos != null && (posLocType == LocTypeEnum.VESSEL || posLocType == LocTypeEnum.TRAIN
                    || posLocType == LocTypeEnum.RAILCAR || posLocType == LocTypeEnum.TRUCK);

            boolean isGroovyResult = false;
            // Same extension rule as the slot scans: with no active extension the unit is treated
            // as a yard unit, otherwise the handler's verdict decides whether the transit-state
            // rule below is skipped.
            if (isCarrierPosition) {
                Map map = invokeCustomValidation(ufvGKey, newPos).getParameters();

                ArgoExtensionResponse response = (ArgoExtensionResponse) map.get(GROOVY_RESPONSE);

                if (!shouldInvokeBuiltInValidations(response.getStatus())) {
                    isGroovyResult = (boolean) map.get(GROOVY_RET_VALUE);
                } else
                    isYardPosition = true;
            }
            // A last known position without a location type skips every transit-state check and
            // goes straight to correction.
            if(posLocType != null) {

                if (!isGroovyResult && !(currPos.isYardPosition())
                        && !(UfvTransitStateEnum.S30_ECIN.equals(ufv.getUfvTransitState()) ||
                        UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()) ||
                        UfvTransitStateEnum.S50_ECOUT.equals(ufv.getUfvTransitState()))) {

                    final String unitId = unit.getUnitId();
                    String loc = "UNKNOWN POSITION";

                    if (currPos != null) {
                        LocTypeEnum locType = currPos.getPosLocType();
                        if (locType != null)
                            loc = locType.getName();
                    }
                    throw BizViolation.create(InventoryPropertyKeys.YARD_INV_INVALID_POSITION_UPDATE,
                            null, unitId, loc);
                }

                // The prior state is captured before it is forced to S40_YARD, so the truck check
                // below still sees the original S60_LOADED value.
                UfvTransitStateEnum priorTransitState = ufv.getUfvTransitState();
                if (!UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
                    ufv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
                }

                // Only yard and truck positions are corrected here; for vessel, train and railcar
                // positions the transit state is set but the position is left as it was.
                if (LocTypeEnum.YARD.equals(posLocType)) {
                    ufv.correctPosition(newPos, false);
                } else if (LocTypeEnum.TRUCK.equals(posLocType)) {
                    // A unit loaded on a truck cannot be moved by inventory correction; the error
                    // text carries the unit id.
                    if(UfvTransitStateEnum.S60_LOADED.equals(priorTransitState)) {
                        String errStr = "Unit " + unit.getUnitId() + " loaded on TRUCK";
                        throw BizViolation.create(InventoryPropertyKeys.YARD_INV_INVALID_POSITION_UPDATE, null, errStr);
                    }
                    ufv.correctPosition(newPos, false);
                }

            } else { // current position has no location type
                ufv.correctPosition(newPos, false);
            }
        }

        // Remarks are written on every call: an absent or null notes value clears them to an empty
        // string.
        String remarks;
        if(fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_NOTES) != null
                && fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_NOTES).getNewValue() != null) {
            remarks = (String) fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_NOTES).getNewValue();
        } else {
            remarks = "";
        }
        unit.updateRemarks(remarks);

        // The genset is updated only when the form sent a genset change; its new value is passed
        // as is, including null.
        if(fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_GENSET) != null) {
            unitManager.updateContainerGenset(unit,
                    (String) fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_GENSET).getNewValue());
        }

        // The chassis change is detected case-insensitively, with an empty new value treated as
        // null. Examples: old X and new empty gives a change; old null and new Y gives a change;
        // old abc and new ABC gives no change.
        String oldChs = null;
        String newChs = null;
        if(fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_C_H_S) != null) {
            oldChs = (String) fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_C_H_S).getPriorValue();
        }

        if(fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_C_H_S) != null) {
            newChs = StringUtils.defaultIfEmpty((String) fields.getFieldChange(InventoryBizMetafield.YINV_UNIT_C_H_S).getNewValue(), null);
        }

        boolean isChsChanged = false;
        if (oldChs != null) {
            isChsChanged = !oldChs.equalsIgnoreCase(newChs);
        }
        if(!isChsChanged && newChs != null) {
            isChsChanged = !newChs.equalsIgnoreCase(oldChs);
        }
        // When a chassis was attached and has changed, it is detached from this unit and flushed
        // so the following lookup sees the detached state. The old chassis's own active unit is
        // then bumped with no target slot; a CANNOT_DETERMINE_YARD_BLOCK violation from that bump
        // is ignored and any other is rethrown.
        if(isChsChanged && oldChs != null) {
            UnitEquipment carriageUe = unit.getUnitCarriageUe();
            carriageUe.detachFromInventory(unit);
            HibernateApi.getInstance().flush();

            Equipment eq = Equipment.findEquipment(oldChs);
            if (eq  == null ) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, oldChs);
            }

            Unit newUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            if(newUnit != null)
            {
                UnitFacilityVisit newUfv = newUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                try {
                    unitManager.bumpUnit(newUfv, null);
                } catch (BizViolation bv) {
                    if(!bv.getMessageKey().equals(InventoryPropertyKeys.CANNOT_DETERMINE_YARD_BLOCK)) {
                        throw bv;
                    }
                }
            }

        }
        // The new chassis must be known equipment and is attached as this unit's carriage; an
        // unknown number fails with the no-active-units message key.
        if(isChsChanged && newChs != null) {
            Equipment eq = Equipment.findEquipment(newChs);
            if (eq  == null )
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, newChs);

            unitManager.attachEquipment(unit, newChs, EqUnitRoleEnum.CARRIAGE);
        }

        invokeCustomRdtGroovy(unit,
                rdtVariformDataForCustomCode, rdtOperationForCustomCode, changes);
    }

    /**
     * True only when the new unit belongs to a combo, the combo contains every entry of the given
     * list, and every PRIMARY or CARRIAGE member of the combo is in the list. Example: combo {A
     * primary, C carriage} with list [A, C] is true; with list [A] it is false because C is
     * missing.
     */
    private static boolean isYardMove(Unit inNewUnit, List<Unit> inStackUnits) {
        if(inNewUnit == null || inNewUnit.getUnitCombo() == null)
            return false;

        Set<Unit> comboUnits = inNewUnit.getUnitCombo().getUcUnits();
        if (!comboUnits.containsAll(inStackUnits)){
            return false;
        }

        for (Unit comboUnit : comboUnits) {
            EqUnitRoleEnum comboRole = comboUnit.getUnitEqRole();
            if (comboRole == EqUnitRoleEnum.CARRIAGE || comboRole == EqUnitRoleEnum.PRIMARY) {
                if (!(inStackUnits.contains(comboUnit)))
                    return false;
            }
        }
        return true;
    }

    /**
     * Update wheeled inventory and position i.e. unit assigned position.
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void updateWheeledInventory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // The new and old container lists, the chassis lists and the position list are parallel
        // and must all be present; only the B lists are optional.
        final Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
        final Object rdtOperationForCustomCode = inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());

        Object[] inNewCtrNbrList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.NEW_CTR_LIST.getFieldId());
        Object[] inOldCtrNbrList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.OLD_CTR_LIST.getFieldId());
        Object[] inNewCtrNbrBList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.NEW_CTR_LIST_B.getFieldId());
        Object[] inOldCtrNbrBList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.OLD_CTR_LIST_B.getFieldId());
        Object[] inNewChsNbrList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.NEW_CHS_LIST.getFieldId());
        Object[] inOldChsNbrList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.OLD_CHS_LIST.getFieldId());
        Object[] inPosList = (Object[]) inRequest.getParameterValue(InventoryBizMetafield.POS_LIST.getFieldId());
        FieldChanges changes = (FieldChanges)inRequest.getParameterValue(InventoryBizMetafield.FIELD_CHANGES.getFieldId());

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        List<String> allCtrsChanged = new ArrayList<>();

        // The row count is the longer of the A and B lists, so every other array must have at
        // least that many entries.
        int numUnits = inNewCtrNbrList.length;
        int numUnitsB = 0;

        if (inNewCtrNbrBList != null) {
            numUnitsB = inNewCtrNbrBList.length;
        }
        if (numUnits < numUnitsB) {
            numUnits = numUnitsB;
        }
        // Validation to capture all container numbers in current scan
        for (int i = 0; i < numUnits; i++) {
            // First pass: collects every new container number of the request, A and B, with any
            // "/slot" suffix stripped, e.g. "ABCU123/2" becomes "ABCU123". Later bump decisions
            // use this list to tell whether an old container reappears anywhere in the same scan.
            String inNewCtrNbr = (String) inNewCtrNbrList[i];
            String inNewCtrNbrB = inNewCtrNbrBList == null ? null : (String) inNewCtrNbrBList[i];
            if (inNewCtrNbr != null) {
                String[] inCtrNbrWithSlot = inNewCtrNbr.split("/");
                inNewCtrNbr = inCtrNbrWithSlot[0];
                allCtrsChanged.add(inNewCtrNbr);
            }
            if (inNewCtrNbrB != null) {
                String[] inCtrNbrWithSlotB = inNewCtrNbrB.split("/");
                inNewCtrNbrB = inCtrNbrWithSlotB[0];
                allCtrsChanged.add(inNewCtrNbrB);
            }
        }

        // Second pass: handles one row at a time, each row being one wheeled location with up to
        // two containers and one chassis.
        for (int i = 0; i < numUnits; i++) {
            String inNewCtrNbr = (String) inNewCtrNbrList[i];
            String inOldCtrNbr = (String) inOldCtrNbrList[i];
            String inNewCtrNbrB = inNewCtrNbrBList == null ? null : (String) inNewCtrNbrBList[i];
            String inOldCtrNbrB = inNewCtrNbrBList == null ? null : (String) inOldCtrNbrBList[i];
            String inNewChsNbr = (String) inNewChsNbrList[i];
            String inOldChsNbr = (String) inOldChsNbrList[i];
            String inPos = (String) inPosList[i];
            // Each container value may carry a slot on the carriage after "/"; the part before it
            // is the container number and the part after it, when present, the slot label.
            String inSlotOnCarriage = null;
            String inSlotBOnCarriage = null;
            String inOldSlotOnCarriage = null;
            String inOldSlotBOnCarriage = null;
            if (inNewCtrNbr != null) {
                String[] inCtrNbrWithSlot = inNewCtrNbr.split("/");
                inNewCtrNbr = inCtrNbrWithSlot[0];

                if (inCtrNbrWithSlot.length > 1) {
                    inSlotOnCarriage = inCtrNbrWithSlot[1];
                }
            }
            if (inOldCtrNbr != null) {
                String[] inOldCtrNbrWithSlot = inOldCtrNbr.split("/");
                inOldCtrNbr = inOldCtrNbrWithSlot[0];

                if (inOldCtrNbrWithSlot.length > 1) {
                    inOldSlotOnCarriage = inOldCtrNbrWithSlot[1];
                }
            }
            if (inNewCtrNbrB != null) {
                String[] inCtrNbrWithSlotB = inNewCtrNbrB.split("/");
                inNewCtrNbrB = inCtrNbrWithSlotB[0];
                if (inCtrNbrWithSlotB.length > 1) {
                    inSlotBOnCarriage = inCtrNbrWithSlotB[1];
                }
            }
            if (inOldCtrNbrB != null) {
                String[] inOldCtrNbrBWithSlot = inOldCtrNbrB.split("/");
                inOldCtrNbrB = inOldCtrNbrBWithSlot[0];
                if (inOldCtrNbrBWithSlot.length > 1) {
                    inOldSlotBOnCarriage = inOldCtrNbrBWithSlot[1];
                }
            }

            Boolean isPositionCorrected = false;
            Boolean isPositionCorrectedB = false;

            boolean isCtrNbrChanged = false;
            boolean isCtrNbrBChanged = false;
            boolean isYardPosition = false;
            boolean isCarrierPosition = false;

            UnitFacilityVisit oldUfv = null;
            UnitFacilityVisit oldUfvB = null;
            UnitFacilityVisit newUfv = null;
            UnitFacilityVisit newUfvB = null;

            Unit newUnit = null;
            Unit newUnitB = null;
            UnitEquipment oldCarriage = null;
            UnitEquipment newCarriage = null;
            UnitEquipment oldCarriageB = null;
            UnitEquipment newCarriageB = null;
            Unit newChsUnit = null;
            EquipBasicLengthEnum eqLength = null;
            EquipBasicLengthEnum eqLengthB = null;
            LocPosition newPos = null;

            // A row with no container on either side is skipped, even when a chassis number is
            // given.
            if (inOldCtrNbr != null || inNewCtrNbr != null || inOldCtrNbrB != null || inNewCtrNbrB != null) {

                // Container and chassis changes use exact equality here, while the bump checks
                // elsewhere ignore case; a null old value counts as a change only when a new value
                // is given.
                if (inOldCtrNbr != null) {
                    isCtrNbrChanged = !inOldCtrNbr.equals(inNewCtrNbr);
                } else {
                    isCtrNbrChanged = inNewCtrNbr != null;
                }

                if (inOldCtrNbrB != null) {
                    isCtrNbrBChanged = !inOldCtrNbrB.equals(inNewCtrNbrB);
                } else {
                    isCtrNbrBChanged = inNewCtrNbrB != null;
                }

                boolean isChsNbrChanged;

                if (inOldChsNbr != null) {
                    isChsNbrChanged = !inOldChsNbr.equals(inNewChsNbr);
                } else {
                    isChsNbrChanged = inNewChsNbr != null;
                }

                // Existing containers, those without "+", are loaded with their carriage.
                // checkLateInventory rejects a changed container whose current work instruction is
                // already CARRY_UNDERWAY.
                if (inOldCtrNbr != null && !inOldCtrNbr.contains("+")) {

                    Unit oldUnit = getOldUnitDetails(unitFinder, inOldCtrNbr);
                    oldUfv = oldUnit.getUnitActiveUfvNowActive();
                    oldCarriage = oldUnit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
                    checkLateInventory(isCtrNbrChanged, oldUfv, oldUnit);
                }
                if (inOldCtrNbrB != null && !inOldCtrNbrB.contains("+")) {

                    Unit oldUnitB = getOldUnitDetails(unitFinder, inOldCtrNbrB);
                    oldUfvB = oldUnitB.getUnitActiveUfvNowActive();
                    oldCarriageB = oldUnitB.getUeInRole(EqUnitRoleEnum.CARRIAGE);
                    checkLateInventory(isCtrNbrBChanged, oldUfvB, oldUnitB);
                }
                // With no container or chassis change only slot-on-carriage edits apply, e.g. old
                // "X/1" and new "X/2" sets slot 2 on X's visit; a new slot equal to the old one
                // writes nothing.
                if (!isCtrNbrChanged && !isCtrNbrBChanged && !isChsNbrChanged) {
                    if (inSlotOnCarriage != null && !inSlotOnCarriage.equals(inOldSlotOnCarriage)) {
                        oldUfv.updateSlotOnCarriage(inSlotOnCarriage);
                    }

                    if (inSlotBOnCarriage != null && !inSlotBOnCarriage.equals(inOldSlotBOnCarriage)) {
                        oldUfvB.updateSlotOnCarriage(inSlotBOnCarriage);
                    }
                } else {
                    // Two containers without a chassis must both be non-chassis equipment.
                    validateCtrsInCtrPositions(inNewCtrNbr, inNewCtrNbrB, inNewChsNbr);

                    // If the entered container was the old chassis, or appears anywhere in the old
                    // chassis list, it is detached from whatever it was carried by and becomes its
                    // own unit; each detach is flushed so the lookups that follow see it.
                    if (inNewCtrNbr != null) {
                        Equipment eq = Equipment.findEquipment(inNewCtrNbr);
                        newUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);

                        if (newUnit == null) {
                            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inNewCtrNbr);
                        }

                        if (inNewCtrNbr.equalsIgnoreCase(inOldChsNbr) && oldCarriage != null) { // Entered container was the old chassis, detach the old carriage
                            InventoryCargoUtils.detachAndCreateNewUnit(oldCarriage.getUeGkey(), oldCarriage);
                            HibernateApi.getInstance().flush();
                        } else if (new ArrayList<>(Arrays.asList(inOldChsNbrList)).contains(inNewCtrNbr)) { //If this Ctr is a part of chassis list, remove Ctr Unit from Chassis.
                            UnitEquipment oldChsUe = unitFinder.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(), ContextHelper.getThreadComplex(), eq);
                            InventoryCargoUtils.detachAndCreateNewUnit(oldChsUe.getUeGkey(), oldChsUe);
                            HibernateApi.getInstance().flush();
                        }
                        // The transit-state checks from here on match the grounded scan.
                        newUfv = newUnit.getUnitActiveUfvNowActive();
                        eqLength = newUnit.getUnitPrimaryUe().getUeEquipment().
                                getEqEquipType().getEqtypBasicLength();
                        LocPosition currPos = newUfv.getUfvLastKnownPosition();
                        newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPos, null, eqLength, true);
                        LocTypeEnum posLocType = currPos.getPosLocType();
                        isYardPosition = currPos != null && posLocType == LocTypeEnum.YARD;
                        isCarrierPosition = currPos != null && (posLocType == LocTypeEnum.VESSEL || posLocType == LocTypeEnum.TRAIN
                                || posLocType == LocTypeEnum.RAILCAR || posLocType == LocTypeEnum.TRUCK);

                        boolean isGroovyResult = false;
                        if (isCarrierPosition) {
                            Map map = invokeCustomValidation(newUfv.getUfvGkey(), newPos).getParameters();

                            ArgoExtensionResponse response = (ArgoExtensionResponse) map.get(GROOVY_RESPONSE);

                            if (!shouldInvokeBuiltInValidations(response.getStatus())) {
                                isGroovyResult = (boolean) map.get(GROOVY_RET_VALUE);
                            } else
                                isYardPosition = true;
                        }

                        if (!isGroovyResult && !(currPos.isYardPosition()) &&
                                !(UfvTransitStateEnum.S30_ECIN.equals(newUfv.getUfvTransitState())
                                        || UfvTransitStateEnum.S40_YARD.equals(newUfv.getUfvTransitState())
                                        || UfvTransitStateEnum.S50_ECOUT.equals(newUfv.getUfvTransitState()))) {
                            String unitId = newUnit.getUnitId();
                            String loc = "UNKNOWN POSITION";
                            if (currPos != null) {
                                if (posLocType != null) {
                                    loc = posLocType.getName();
                                }
                            }
                            throw BizViolation.create(InventoryPropertyKeys.YARD_INV_INVALID_POSITION_UPDATE, null, unitId, loc);
                        }

                        if (!UfvTransitStateEnum.S40_YARD.equals(newUfv.getUfvTransitState())) {
                            newUfv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
                        }

                        // The new unit's current carriage is kept so updateContainerIfChanged can
                        // tell whether it already sits on the entered chassis.
                        newCarriage = newUnit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
                    }

                    // Container A is validated and stamped as verified before container B is
                    // looked at, because B reuses and overwrites the position and yard flags.
                    if (newUfv != null && isYardPosition) {
                        isPositionCorrected = InventoryCargoUtils.
                                validateUfvForPositionCorrection(newUfv, inPos, eqLength);
                        newUfv.setFieldValue(InventoryField.UFV_TIME_INVENTORY, ArgoUtils.timeNow());
                        newUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.TRUE);
                    }

                    // Container B mirrors container A, sharing the same slot string; it overwrites
                    // the target position and yard flags, so anything below that reads them sees
                    // B's values when B is present.
                    if (inNewCtrNbrB != null) {
                        Equipment eq = Equipment.findEquipment(inNewCtrNbrB);
                        newUnitB = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);

                        if (newUnitB == null) {
                            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inNewCtrNbrB);
                        }

                        if (inNewCtrNbrB.equalsIgnoreCase(inOldChsNbr) && oldCarriageB != null) {
                            InventoryCargoUtils.detachAndCreateNewUnit(oldCarriageB.getUeGkey(), oldCarriageB);
                            HibernateApi.getInstance().flush();
                        } else if (new ArrayList<>(Arrays.asList(inOldChsNbrList)).contains(inNewCtrNbrB)) { //If this Ctr is a part of chassis list, remove Ctr Unit from Chassis.

                            UnitEquipment oldChsUe = unitFinder.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(), ContextHelper.getThreadComplex(), eq);
                            InventoryCargoUtils.detachAndCreateNewUnit(oldChsUe.getUeGkey(), oldChsUe);
                            HibernateApi.getInstance().flush();
                        }
                        newUfvB = newUnitB.getUnitActiveUfvNowActive();
                        eqLengthB = newUnitB.getUnitPrimaryUe().getUeEquipment().
                                getEqEquipType().getEqtypBasicLength();
                        LocPosition currPos = newUfvB.getUfvLastKnownPosition();
                        newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPos, null, eqLengthB, true);
                        LocTypeEnum posLocType = currPos.getPosLocType();
                        isYardPosition = currPos != null && posLocType == LocTypeEnum.YARD;
                        isCarrierPosition = currPos != null && (posLocType == LocTypeEnum.VESSEL || posLocType == LocTypeEnum.TRAIN
                                || posLocType == LocTypeEnum.RAILCAR || posLocType == LocTypeEnum.TRUCK);

                        boolean isGroovyResult = false;
                        if (isCarrierPosition) {
                            Map map = invokeCustomValidation(newUfvB.getUfvGkey(), newPos).getParameters();

                            ArgoExtensionResponse response = (ArgoExtensionResponse) map.get(GROOVY_RESPONSE);

                            if (!shouldInvokeBuiltInValidations(response.getStatus())) {
                                isGroovyResult = (boolean) map.get(GROOVY_RET_VALUE);
                            } else
                                isYardPosition = true;
                        }

                        if (!isGroovyResult && !(currPos.isYardPosition()) &&
                                !(UfvTransitStateEnum.S30_ECIN.equals(newUfvB.getUfvTransitState())
                                        || UfvTransitStateEnum.S40_YARD.equals(newUfvB.getUfvTransitState())
                                        || UfvTransitStateEnum.S50_ECOUT.equals(newUfvB.getUfvTransitState()))) {
                            String unitId = newUnitB.getUnitId();
                            String loc = "UNKNOWN POSITION";
                            if (currPos != null) {
                                if (posLocType != null) {
                                    loc = posLocType.getName();
                                }
                            }
                            throw BizViolation.create(InventoryPropertyKeys.YARD_INV_INVALID_POSITION_UPDATE, null, unitId, loc);
                        }

                        if (!UfvTransitStateEnum.S40_YARD.equals(newUfvB.getUfvTransitState())) {
                            newUfvB.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
                        }

                        newCarriageB = newUnitB.getUeInRole(EqUnitRoleEnum.CARRIAGE);
                    }
                    if (newUfvB != null && isYardPosition) {
                        isPositionCorrectedB = InventoryCargoUtils.
                                validateUfvForPositionCorrection(newUfvB, inPos, eqLengthB);
                        newUfvB.setFieldValue(InventoryField.UFV_TIME_INVENTORY, ArgoUtils.timeNow());
                        newUfvB.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.TRUE);
                    }
                    // The unit currently carrying the new chassis is looked up so its carriage can
                    // be released, or so it can take part in the combo check; it may be null.
                    if (isChsNbrChanged && inNewChsNbr != null) { // Find the unit currently attached to the new chassis
                        Equipment chsEq = Equipment.findEquipment(inNewChsNbr);

                        if (chsEq == null)
                            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inNewChsNbr);

                        newChsUnit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), chsEq);

                    }

                    // For regular moving in Inventory
                    if (isYardMove(newUnit, Arrays.asList(newUnit, newUnitB, newChsUnit))) {
                        // When the scanned units form the whole combo of container A, the combo is
                        // moved together through A's visit to a 20-foot position at the slot, and
                        // no bumping or reattaching happens.
                        newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPos, null,
                                EquipBasicLengthEnum.BASIC20, true);
                        newUfv.moveOrCorrectPosition(newPos, null);
                    } else {
                        // Only the chassis changed on this row: containers stay, and the carriage
                        // is swapped.
                        if (!isCtrNbrChanged && !isCtrNbrBChanged) {

                            //If Chassis Number is changed and not updated as part of above move in code then do the below operations

                            if (isChsNbrChanged) {
                                // The old carriage is detached from the unchanged container A and
                                // flushed. The old chassis's own unit is then bumped unless that
                                // chassis was rescanned in the new chassis list of this request.
                                if (oldCarriage != null && !isCtrNbrChanged && !isCtrNbrBChanged) {
                                    if (inOldCtrNbr.equals(inNewCtrNbr)
                                            || (inNewCtrNbr != null && inNewCtrNbr.equals(inOldCtrNbr))) {
                                        InventoryCargoUtils.detachAndCreateNewUnit(oldCarriage.getUeGkey(), oldCarriage);
                                        HibernateApi.getInstance().flush();

                                        Equipment chsEq = Equipment.findEquipment(inOldChsNbr);
                                        Unit chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
                                        UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();


                                        boolean bumpUnit = true;
                                        for (Object o : inNewChsNbrList) {
                                            if ((inOldChsNbr != null && inOldChsNbr.equalsIgnoreCase((String) o))) {
                                                bumpUnit = false;
                                                break;
                                            }

                                        }
                                        if (bumpUnit) {
                                            unitMgr.bumpUnit(chsUfv, inPos);
                                        }

                                    }
                                }

                                // The new chassis is freed from any unit it carries before being
                                // attached to container A, and to B when present, each with its
                                // own slot index resolved against the chassis. A typed slot label
                                // that cannot be resolved fails.
                                if (inNewChsNbr != null) {
                                    //Remove the Chassis from the designated unit if any before attaching the New Chassis
                                    if (newChsUnit != null) {
                                        UnitEquipment chsUe = newChsUnit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
                                        if (chsUe != null) {
                                            InventoryCargoUtils.detachAndCreateNewUnit(chsUe.getUeGkey(), chsUe);
                                            HibernateApi.getInstance().flush();
                                        }
                                    }

                                    String slotIndex = InventoryControlUtils.getPositionIndexFromSlotString(inSlotOnCarriage, inNewChsNbr);

                                    if (slotIndex == null && inSlotOnCarriage != null) {
                                        throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_LABEL, null, null, null, new String[]{inNewChsNbr});
                                    }
                                    unitMgr.hatchClerkAttachEquipment(newUnit, inNewChsNbr, EqUnitRoleEnum.CARRIAGE, slotIndex);
                                    if (inNewCtrNbrB != null) {
                                        slotIndex = InventoryControlUtils.getPositionIndexFromSlotString(inSlotBOnCarriage, inNewChsNbr);
                                        if (slotIndex == null && inSlotBOnCarriage != null) {
                                            throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_LABEL, null, null, null, new String[]{inNewChsNbr});
                                        }
                                        unitMgr.hatchClerkAttachEquipment(newUnitB, inNewChsNbr, EqUnitRoleEnum.CARRIAGE, slotIndex);
                                    }
                                }
                            }
                        } else {
                            // Containers A and B are handled separately; each call receives the
                            // other container's change flag, which controls whether its old unit
                            // is bumped on the unchanged-chassis path.
                            if (isCtrNbrChanged) {
                                updateContainerIfChanged(inNewCtrNbrList, unitMgr, inNewCtrNbr,
                                        inOldCtrNbr, inNewChsNbr, inPos, inSlotOnCarriage, isPositionCorrected,
                                        isChsNbrChanged, oldUfv, newUfv, newUnit, oldCarriage, newCarriage,
                                        newChsUnit, isCtrNbrBChanged, allCtrsChanged);
                            }

                            if (isCtrNbrBChanged) {
                                updateContainerIfChanged(inNewCtrNbrBList, unitMgr, inNewCtrNbrB,
                                        inOldCtrNbrB, inNewChsNbr, inPos, inSlotBOnCarriage, isPositionCorrectedB,
                                        isChsNbrChanged, oldUfvB, newUfvB, newUnitB, oldCarriageB, newCarriageB,
                                        newChsUnit, isCtrNbrChanged, allCtrsChanged);
                            }
                        }
                    }
                }
            }
        }
        // Publishes every scanned list so custom code can see the whole request;
        // invokeCustomRdtGroovy strips them again afterwards for the wheeled operation.
        if (changes != null) {
            changes.setFieldChange(InventoryBizMetafield.NEW_CTR_LIST, inNewCtrNbrList);
            changes.setFieldChange(InventoryBizMetafield.OLD_CTR_LIST, inOldCtrNbrList);
            changes.setFieldChange(InventoryBizMetafield.NEW_CTR_LIST_B, inNewCtrNbrBList);
            changes.setFieldChange(InventoryBizMetafield.OLD_CTR_LIST_B, inOldCtrNbrBList);
            changes.setFieldChange(InventoryBizMetafield.NEW_CHS_LIST, inNewChsNbrList);
            changes.setFieldChange(InventoryBizMetafield.OLD_CHS_LIST, inOldChsNbrList);
            changes.setFieldChange(InventoryBizMetafield.POS_LIST, inPosList);
        }
        invokeCustomRdtGroovy(/*Unit*/ null,
                rdtVariformDataForCustomCode, rdtOperationForCustomCode, changes);
    }

    /**
     * Applies only to a changed container: if any current work instruction of the old visit is in
     * CARRY_UNDERWAY, the request fails with INVENTORY_TOO_LATE naming the old unit.
     */
    private void checkLateInventory(boolean inIsCtrNbrChanged, UnitFacilityVisit inOldUfv, Unit inOldUnit) throws BizViolation {
        if (inIsCtrNbrChanged && inOldUfv != null) {
            List<WorkInstruction> wiList = inOldUfv.getCurrentWiList(false);
            for (WorkInstruction wi : wiList) {
                if (WiMoveStageEnum.CARRY_UNDERWAY.equals(wi.getWiMoveStage())) {
                    throw BizViolation.create(InventoryPropertyKeys.INVENTORY_TOO_LATE, null, inOldUnit.getUnitId());
                }
            }
        }
    }

    /**
     * Never returns null; a container number without an active unit throws instead.
     */
    @NotNull
    private Unit getOldUnitDetails(UnitFinder inUnitFinder, String inInOldCtrNbr) throws BizViolation {
        Equipment eq = Equipment.findEquipment(inInOldCtrNbr);
        Unit oldUnit = inUnitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
        if (oldUnit == null)
            throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, inInOldCtrNbr);
        return oldUnit;
    }

    /**
     * Checked only when both containers are given and no chassis: either one being chassis-class
     * equipment fails. An unknown equipment number passes this check and fails later in the
     * lookup.
     */
    private void validateCtrsInCtrPositions(String inNewCtrNbr, String inNewCtrNbrB, String inNewChsNbr) throws BizViolation {
        if (inNewCtrNbr != null && inNewCtrNbrB != null && inNewChsNbr == null) {
            Equipment eqA = Equipment.findEquipment(inNewCtrNbr);
            Equipment eqB = Equipment.findEquipment(inNewCtrNbrB);

            if (eqA != null && eqA.getEqEquipType().getEqtypClass() == EquipClassEnum.CHASSIS) {
                throw BizViolation.create(InventoryPropertyKeys.INV_CHS_NOT_ALLOWED_IN_CTR_POSITION, null, inNewCtrNbr);
            }

            if (eqB != null && eqB.getEqEquipType().getEqtypClass() == EquipClassEnum.CHASSIS) {
                throw BizViolation.create(InventoryPropertyKeys.INV_CHS_NOT_ALLOWED_IN_CTR_POSITION, null, inNewCtrNbrB);
            }
        }
    }

    /**
     * Applies one changed container of a wheeled row. It first bumps whatever occupies the slot on
     * a "+" request. It then either swaps the chassis, when the chassis changed, or reuses the
     * current one, bumping the old container when allowed, correcting the new container's position
     * and attaching the chassis with its resolved slot index.
     */
    private void updateContainerIfChanged(Object[] inInNewCtrNbrList, UnitManager inUnitMgr, String inInNewCtrNbr,
                                          String inInOldCtrNbr, String inInNewChsNbr, String inInPos, String inInSlotOnCarriage,
                                          Boolean inIsPositionCorrected, boolean inIsChsNbrChanged, UnitFacilityVisit inOldUfv,
                                          UnitFacilityVisit inNewUfv, Unit inNewUnit, UnitEquipment inOldCarriage, UnitEquipment inNewCarriage,
                                          Unit inNewChsUnit, Boolean inIsOtherCtrChanged, List<String> inAllCtrChanged)
            throws BizViolation {

        // For a slot string such as "R1.2" the prefix before the last dot, "R1", is searched too,
        // so units recorded without a tier are found; a string with no dot, or only a leading one,
        // is searched as given.
        if (inInOldCtrNbr != null && inInOldCtrNbr.contains("+")) {
            List<LocPosition> posList = new ArrayList<>();
            int lastDot = inInPos.lastIndexOf('.');
            LocPosition yardPosNoTier = null;
            if (lastDot > 0) {
                String posNoTier = inInPos.substring(0, lastDot);
                yardPosNoTier = LocPosition.createYardPosition(ContextHelper.getThreadYard(), posNoTier,
                        null, EquipBasicLengthEnum.BASIC20, true);
                posList.add(yardPosNoTier);
            }

            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inInPos,
                    null, EquipBasicLengthEnum.BASIC20, true);
            posList.add(yardPos);

            Map<LocPosition, List<Serializable>> ufvMap = inUnitMgr.findAllInterestedUfvsBySlot(ContextHelper.getThreadYard(), posList, EquipBasicLengthEnum.BASIC20);
            List<Serializable> ufvList = new ArrayList<>();
            Set<Map.Entry<LocPosition, List<Serializable>>> posEntrySet = ufvMap.entrySet();
            for (Map.Entry<LocPosition, List<Serializable>> e : posEntrySet) {
                ufvList.addAll(e.getValue());
            }
            // Keys that no longer hydrate are skipped, and the container being placed is never
            // bumped out of its own slot.
            for (Serializable ufvGkey : ufvList) {
                UnitFacilityVisit bumpUfv = UnitFacilityVisit.hydrate(ufvGkey);
                if (bumpUfv != null) {
                    if (!bumpUfv.getUfvUnit().getUnitId().equals(inInNewCtrNbr)) {
                        inUnitMgr.bumpUnit(bumpUfv, inInPos);
                    }
                }
            }
        }
        // The old unit is bumped only when its number does not reappear anywhere in this request's
        // scan, and it then loses its verified flag.
        if (inIsChsNbrChanged) {
            if (inOldUfv != null && inOldCarriage != null) {
                if (inInOldCtrNbr.equals(inInNewCtrNbr)
                        || (inInNewCtrNbr != null && inInNewCtrNbr.equals(inInOldCtrNbr))) {
                    InventoryCargoUtils.detachAndCreateNewUnit(inOldCarriage.getUeGkey(), inOldCarriage);
                }
                if (!inAllCtrChanged.contains(inInOldCtrNbr)) {
                    inUnitMgr.bumpUnit(inOldUfv, inInPos);
                    inOldUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.FALSE);
                }
            }
            if (inInNewChsNbr != null) {

                if (inNewUfv != null) {

                    // A carriage already on the new unit is detached only when it is a different
                    // chassis from the one entered; the entered chassis is then attached with the
                    // resolved slot index.
                    if (inNewCarriage != null) {
                        Equipment eq = inNewCarriage.getUeEquipment();
                        if (eq != null) {
                            String eqId = eq.getEqIdFull();
                            if (!inInNewChsNbr.equals(eqId)) {
                                InventoryCargoUtils.detachAndCreateNewUnit(inNewCarriage.getUeGkey(), inNewCarriage);
                            }
                        }
                    }

                    // The slot label is resolved against the new chassis number. An entered
                    // label that cannot be resolved fails, and no label gives a null index.
                    String slotIndex = InventoryControlUtils.getPositionIndexFromSlotString(inInSlotOnCarriage, inInNewChsNbr);

                    if (slotIndex == null && inInSlotOnCarriage != null) {
                        throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_LABEL, null, null, null, new String[]{inInNewChsNbr});
                    }

                    // Any carriage still on the unit is released before the hatch clerk attach, so
                    // the unit never holds two carriages.
                    if (inNewUnit.getUeInRole(EqUnitRoleEnum.CARRIAGE) != null) {
                        inNewUnit.detachCarriage("detach before reattached");
                    }


                    inUnitMgr.hatchClerkAttachEquipment(inNewUnit, inInNewChsNbr, EqUnitRoleEnum.CARRIAGE, slotIndex);
                    LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inInPos,
                            null, EquipBasicLengthEnum.BASIC20, true);

                    // The position is corrected only when the earlier validation did not report
                    // the unit as already placed at the slot.
                    if (!inIsPositionCorrected) {
                        inNewUfv.correctPosition(newPos, false);
                    }
                }

            } else {

                // The chassis was removed from the row: only the new container's position is
                // corrected.
                if (inNewUfv != null) {
                    LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inInPos,
                            null, EquipBasicLengthEnum.BASIC20, true);

                    if (!inIsPositionCorrected) {
                        inNewUfv.correctPosition(newPos, false);
                    }
                }
            }

        } else {
            // If the old container carries the chassis now entered for the new one, it is
            // dismounted first so the chassis can move to the new container.
            if (inOldUfv != null && inOldUfv.getUfvUnit().getUnitCarriageUnit() != null
                    && inOldUfv.getUfvUnit().getUnitCarriageUnit().getUnitId().equals(inInNewChsNbr)) { // Old container has new chassis attached, detach chassis from old container
                inOldUfv.getUfvUnit().dismount();
            }

            // Bump rule: the old unit is bumped only when it is not rescanned elsewhere in the
            // request and the row's other container did not change; a null flag is treated as
            // changed, so nothing is bumped. Example: A goes from X to Y, B is unchanged and X is
            // not scanned elsewhere, so X is bumped.
            boolean bumpUnit = (inInOldCtrNbr == null ||
                    !inAllCtrChanged.contains(inInOldCtrNbr));

            inIsOtherCtrChanged = inIsOtherCtrChanged == null ? Boolean.TRUE : inIsOtherCtrChanged;

            if (!inIsOtherCtrChanged && bumpUnit && inOldUfv != null) {
                inUnitMgr.bumpUnit(inOldUfv, inInPos);
                inOldUfv.setFieldValue(InventoryField.UFV_VERIFIED_YARD_POSITION, Boolean.FALSE);

            }
            //update position for new ufv
            if (inNewUfv != null) {
                // The new container is placed at a 20-foot position at the slot, and a chassis
                // entered on the row is attached with its resolved slot index.
                LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inInPos,
                        null, EquipBasicLengthEnum.BASIC20, true);

                if (!inIsPositionCorrected) {
                    inNewUfv.correctPosition(newPos, false);
                }
                //attach new chassis on Container
                if (inInNewChsNbr != null) {

                    String slotIndex = InventoryControlUtils.getPositionIndexFromSlotString(inInSlotOnCarriage, inInNewChsNbr);

                    // As on the chassis-changed paths, an unresolved index fails only when a
                    // slot was typed.
                    if (slotIndex == null && inInSlotOnCarriage != null) {
                        throw new BizViolation(ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE_LABEL, null, null, null, new String[]{inInNewChsNbr});
                    }

                    if (inNewUnit.getUeInRole(EqUnitRoleEnum.CARRIAGE) != null) {
                        inNewUnit.detachCarriage("detach before reattached");
                    }

                    inUnitMgr.hatchClerkAttachEquipment(inNewUnit, inInNewChsNbr, EqUnitRoleEnum.CARRIAGE, slotIndex);

                }
            }
        }
    }

    /**
     * Fetches the unit manager bean on each call.
     */
    private static UnitManager getMngr()
    {
        return (UnitManager) Roastery.getBean("unitManager");
    }
    /**
     * Method to validate entered tier and stack status of a container position on YARD/WHEELED
     * @param inPositionString
     * @param inLocPosition
     * @param ufv
     * @throws BizViolation
     */
    private void validateStackStatus(String inPositionString,LocPosition inLocPosition,UnitFacilityVisit ufv) throws BizViolation {

        // Skipped for an empty slot string. The tier name comes from the slot string, the block
        // from the position's bin, and a slot equal to the unit's current slot is not checked
        // again.
        if(StringUtils.isNotEmpty(inPositionString)) {
            String tierName = LocPosition.getTierNameFromSlotName(inPositionString);
            AbstractBin abstractBin = inLocPosition.getPosBin();
            AbstractBlock block = BinModelHelper.getBlockFromModelBin(abstractBin);
            boolean validSlot = true;

            if(ufv.getUfvLastKnownPosition()!=null){
                validSlot = ufv.getUfvLastKnownPosition().getPosSlot()!=null?!(ufv.getUfvLastKnownPosition().getPosSlot().equals(inPositionString)):true;
            }

            if(tierName!=null && block!=null && block.getAblConvIdTier()!=null && validSlot) {

                // The tier name is converted to a logical tier number through the block's tier
                // naming table; a non-positive result skips validation entirely.
                Long logicalPos = BinName.findPositionFromBinNameAndTable(tierName,block.getAblConvIdTier().getBntGkey());
                if (logicalPos > 0) {
                    long minTier = abstractBin.getAbnZIndexMin();
                    long maxTier = abstractBin.getAbnZIndexMax();

                    // The tier must lie within the bin's minimum and maximum tier index. The stack
                    // status then narrows it: a numeric status caps the tier, e.g. status "3"
                    // rejects tier 4, and a non-numeric one rejects the stack when
                    // isYardStackBlocked says it is blocked.
                    boolean isValidTier = (logicalPos >= minTier && logicalPos <= maxTier);

                    if (isValidTier) {
                        String maxTierStr = StackStatus.findStackStatusChar(abstractBin,ContextHelper.getThreadYardKey());
                        if (maxTierStr != null && StringUtils.isNotEmpty(maxTierStr.trim())) {
                            maxTierStr = maxTierStr.trim();
                            try {
                                isValidTier = (logicalPos > 0 && logicalPos <= Long.parseLong(maxTierStr));
                            } catch (NumberFormatException ex) {
                                isValidTier = !isYardStackBlocked(inLocPosition, maxTierStr);
                            }
                        }
                    }

                    if (!isValidTier) {
                        // The error names the tier, the bin's standard name with tier and the yard
                        // id.
                        String blockName = abstractBin.getUiFullPositionWithTier(BinNameTypeEnum.STANDARD, null);
                        throw BizViolation.create(ArgoPropertyKeys.INVALID_TIER, null, tierName, blockName, ContextHelper.getThreadYard().getYrdId());
                    }
                }
            }
        }
    }

    /**
     * Return boolean to check if Yard stack is extended TP or Blocked
     * Used For Mobile Transaction
     *
     * @param inPosition
     * @param inMaxTier
     * @return TRUE or False
     */
    private boolean isYardStackBlocked(@NotNull LocPosition inPosition, String inMaxTier) {

        // A stack counts as blocked when StackStatusUtils reports a physical obstruction or a
        // temporary block for the status, or an extended TP for its impediment character; any
        // other status lets the tier through.
        char impedimentChar = StackStatusUtils.getImpedimentStatus(inMaxTier);
        if ((inMaxTier != null && (StackStatusUtils.isPhysicalObstruction(inMaxTier) || StackStatusUtils.isTempBlocked(inMaxTier)))
               || StackStatusUtils.isExtendedTp(impedimentChar)) {
            return true;
        }
        return false;
    }
}
