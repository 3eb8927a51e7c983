package com.talbero.inventory.business;

import com.google.common.base.Strings;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IUnitLoadDischarge;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.LoadDischargeUnitInfo;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.Iterator;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * Session facade for hatch-clerk and rail discharge requests. Each discharge method checks every
 * named unit before any move is made, so one bad unit stops the whole request.
 */
public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {

    @Override
    public void dischargeUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Violations found for one unit are chained through bv so they are reported together. bv
        // is reset for each unit.
        BizViolation bv = null;
        Che inCrane = null;
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        Boolean[] replanCntrs = (Boolean[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_REPLAN_UNIT.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vesselVisitRefGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DISCH_VESSEL.getFieldId());
        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        String tier = (String) inRequest.getParameterValue(InventoryBizMetafield.RDT_TIER.getFieldId());
        UnitFacilityVisit ufv;
        IEventType eventType;
        Unit unit;
        String unitId;
        ValueObject resultVao = new ValueObject(null);
        String chsDigits = (String) inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId());
        // The visit is read by gkey before the loop, so a missing visit fails before any unit is
        // looked at.
        if (vvd == null)
            throw BizFailure.create("Cannot discharge from vessel because vessel visit doesn't exist");
        if (cheShortName != null) {
            inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
        }
        int unitCount = 0;
        Unit[] units = new Unit[digits.length];
        // Null entries in digits are skipped. Only units that pass every check are stored in
        // units, and unitCount counts them.
        for (String digit : digits) {
            if (digit != null) {
                ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                bv = null;
                eventType = srvcMgr.getEventType(EventEnum.UNIT_DISCH.getKey());
                unit = ufv.getUfvUnit();
                unitId = unit.getHumanReadableKey();
                // The active, facility and position checks are chained and thrown together. The
                // event-rule check runs only if all three pass.
                if (!unit.isActive())
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
                if (!ufv.equals(unit.getUnitActiveUfvNowActive()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId, ufv.getUfvFacility().getFcyId());
                LocPosition currentPos = ufv.getUfvLastKnownPosition();
                // A unit in an apron slot may be discharged even when its last known position is
                // not on the vessel.
                boolean isPosApron = (currentPos != null && LocPosition.isApron(currentPos.getPosSlot()));
                if (!isPosApron && !LocTypeEnum.VESSEL.equals(ufv.getUfvLastKnownPosition().getPosLocType()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_DISCH_FROM_VESSEL_OR_TRAIN, bv, unitId);
                if (bv != null)
                    throw bv;
                bv = srvcMgr.verifyEventAllowed(eventType, unit);
                if (bv != null)
                    throw bv;

                // The visit is read again by gkey for each unit before verifyDischargeAllowed. The
                // copy read last is the one passed into the transaction.
                vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
                vvd.verifyDischargeAllowed(ufv);

                MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
                info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);
                if (inCrane != null) {
                    info.setCheIndexPut(inCrane.getCheId());
                }
                units[unitCount++] = unit;
            }
        }
        String chassisId = "";
        if (chsDigits != null) {
            // A single chassis can go under only one unit, so units[0] is the unit it attaches to
            // below.
            if (unitCount > 1) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_CHASSIS_ON_MULTIPLE_CNTRS, null, chsDigits);
            }
            Chassis chs = Chassis.findChassis(chsDigits);
            if (chs == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NOMATCHING_UNITS, null, chsDigits);
            }
            // Under the ECN4 flavor the attach validation is skipped here, and the attach after
            // discharge is skipped too.
            if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
                MessageCollector mc = getMngr().validateAttachChs(units[0], chs, null);
                if (mc.hasError()) {
                    throw CarinaUtils.convertToBizViolation(mc);
                }
            }
            chassisId = chs.getEqIdFull();
        } else if (((chsDigits == null) || (chsDigits.isEmpty())) && listContainsAllNulls(lanes)) {
            throw BizViolation.create(InventoryPropertyKeys.NO_LOCATION_PROVIDED_AT_DISCHARGE, null, null);
        }
        // The chassis and location checks above all run before this point, so a rejected request
        // discharges nothing.
        LiftModeEnum liftModeEnum = computeLiftMode(digits);
        LoadDischargeTransactionInfo dischargeData = new LoadDischargeTransactionInfo(vvd, cheShortName).setInvokedViaMannedFlow(true).setLiftModeEnum(liftModeEnum);
        for (int i = 0; i < unitCount; i++) {
            // With no lanes array, every unit gets an empty lane.
            String lane = lanes == null ? "" : lanes[i];
            LoadDischargeUnitInfo ldUnit = new LoadDischargeUnitInfo(digits[i], lane).setChassis(chassisId).setTier(tier);
            if (replanCntrs != null && Boolean.TRUE.equals(replanCntrs[i])) {
                ldUnit.setReplan(true);
            }
            dischargeData.addUnit(ldUnit);
        }
        IUnitLoadDischarge loadDischarge = (IUnitLoadDischarge) Roastery.getBean("unitLoadDischarge");
        loadDischarge.dischargeUnit(dischargeData);
        // The chassis is attached only after the discharge call has returned.
        if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
            if (chsDigits != null) {
                getMngr().attachEquipment(units[0], chsDigits, EqUnitRoleEnum.CARRIAGE);
            }
        }
    }

    /**
     * Same checks as dischargeUnit, but each unit may carry its own chassis, lane, tier and slot
     * on carriage.
     */
    @Override
    public void dischargeMultiUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        BizViolation bv = null;
        Che inCrane = null;
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        Boolean[] replanCntrs = (Boolean[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_REPLAN_UNIT.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vesselVisitRefGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DISCH_VESSEL.getFieldId());
        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        String[] tiers = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_TIER.getFieldId());
        String[] chassis = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_CHASSIS.getFieldId());
        String[] slots = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_SLOTS_ON_CARRIAGE.getFieldId());
        UnitFacilityVisit ufv;
        IEventType eventType;
        Unit unit;
        Set ueSet;
        String unitId;
        ValueObject resultVao = new ValueObject(null);
        String chsDigits = (String) inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId());
        if (vvd == null)
            throw BizFailure.create("Cannot discharge from vessel because vessel visit doesn't exist");
        if (cheShortName != null) {
            inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
        }
        int unitCount = 0;
        Unit[] units = new Unit[digits.length];
        for (String digit : digits) {
            if (digit != null) {
                ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                bv = null;
                eventType = srvcMgr.getEventType(EventEnum.UNIT_DISCH.getKey());
                unit = ufv.getUfvUnit();
                unitId = unit.getHumanReadableKey();
                if (!unit.isActive())
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
                if (!ufv.equals(unit.getUnitActiveUfvNowActive()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId, ufv.getUfvFacility().getFcyId());
                LocPosition currentPos = ufv.getUfvLastKnownPosition();
                boolean isPosApron = (currentPos != null && LocPosition.isApron(currentPos.getPosSlot()));
                if (!isPosApron && !LocTypeEnum.VESSEL.equals(ufv.getUfvLastKnownPosition().getPosLocType()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_DISCH_FROM_VESSEL_OR_TRAIN, bv, unitId);
                if (bv != null)
                    throw bv;
                bv = srvcMgr.verifyEventAllowed(eventType, unit);
                if (bv != null)
                    throw bv;
                // Equipment attached to the unit must also allow the discharge event. Any
                // violation is thrown at once.
                ueSet = unit.getUnitUeSet();
                if (ueSet != null) {
                    for (Iterator itr = ueSet.iterator(); itr.hasNext(); ) {
                        UnitEquipment ue = (UnitEquipment) itr.next();
                        if (ue.thisUnit() != null) {
                            bv = srvcMgr.verifyEventAllowed(eventType, ue.thisUnit());
                        }
                        if (bv != null)
                            throw bv;
                    }
                }
                vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
                vvd.verifyDischargeAllowed(ufv);

                MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
                info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);
                if (inCrane != null) {
                    info.setCheIndexPut(inCrane.getCheId());
                }
                // Chassis entries are matched to units by their position among the accepted units.
                // A found chassis is replaced in the array by its full id, which the build loop
                // and the attach step below both read.
                if (chassis != null && chassis.length > unitCount && (chassis[unitCount] != null)) {
                    chassis[unitCount] = resolveChassis(unit, chassis[unitCount]);
                } else if (lanes[unitCount] == null) {
                    throw BizViolation.create(InventoryPropertyKeys.NO_LOCATION_PROVIDED_AT_DISCHARGE, null, null);
                }
                units[unitCount++] = unit;
            }
        }
        LiftModeEnum liftModeEnum = computeLiftMode(digits);
        LoadDischargeTransactionInfo dischargeData = new LoadDischargeTransactionInfo(vvd, cheShortName).setInvokedViaMannedFlow(true).setLiftModeEnum(liftModeEnum);
        for (int i = 0; i < unitCount; i++) {
            // Parameter arrays that are missing or shorter than the unit count give an empty value
            // for that unit.
            String lane = lanes == null || lanes.length <= i ? "" : lanes[i];
            String slot = slots == null || slots.length <= i ? "" : slots[i];
            String tier = tiers == null || tiers.length <= i ? "" : tiers[i];
            String chs = chassis == null || chassis.length <= i ? "" : chassis[i];
            LoadDischargeUnitInfo ldUnit = new LoadDischargeUnitInfo(digits[i], lane).setChassis(chs).setSlot(slot).setTier(tier);
            if (replanCntrs != null && Boolean.TRUE.equals(replanCntrs[i])) {
                ldUnit.setReplan(true);
            }
            dischargeData.addUnit(ldUnit);
        }
        IUnitLoadDischarge loadDischarge = (IUnitLoadDischarge) Roastery.getBean("unitLoadDischarge");
        loadDischarge.dischargeUnit(dischargeData);
        if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
            String slot;
            // A chassis is attached only where a non-empty resolved id exists, with that unit's
            // slot on carriage, or null if none was sent.
            for (int i = 0; i < units.length; i++) {
                Unit unit1 = units[i];
                slot = (null != slots && slots.length > i) ? slots[i] : null;
                if (chassis != null && chassis.length > i && !Strings.isNullOrEmpty(chassis[i])) {
                    getMngr().hatchClerkAttachEquipment(unit1, chassis[i], EqUnitRoleEnum.CARRIAGE, slot);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty chassis entry. Otherwise it returns the full equipment id,
     * or throws if the chassis is not found or, outside ECN4, the attach fails validation.
     */
    @Nullable
    private String resolveChassis(Unit inUnit, @Nullable String inChsDigits) throws BizViolation {
        String chassisId = null;
        if (!Strings.isNullOrEmpty(inChsDigits)) {
            Chassis chs = Chassis.findChassis(inChsDigits);
            if (chs == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NOMATCHING_UNITS, null, inChsDigits);
            }
            if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
                MessageCollector mc = getMngr().validateAttachChs(inUnit, chs, null);
                if (mc.hasError()) {
                    throw CarinaUtils.convertToBizViolation(mc);
                }
            }
            chassisId = chs.getEqIdFull();
        }
        return chassisId;
    }

    /**
     * Returns true for a null array, an empty array, or one holding only null or empty strings.
     * For example {null, ""} gives true and {null, "L1"} gives false.
     */
    private static boolean listContainsAllNulls(String[] inArrList) {
        boolean empty = true;
        if (inArrList == null) {
            return empty;
        }
        for (String item : inArrList) {
            if (!Strings.isNullOrEmpty(item)) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    /**
     * Rail discharge. A unit qualifies only from a railcar, a train, or a yard position that is a
     * ramp bin.
     */
    @Override
    public void railDischargeThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        BizViolation bv = null;
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        String chsDigits = null;
        if (inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId()) != null) {
            chsDigits = (String) inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId());
        }
        String slotOnCarriage = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE.getFieldId());
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        ValueObject resultVao = new ValueObject(null);
        int unitCount = 0;
        Unit unit;
        String unitId;
        Unit[] units = new Unit[digits.length];
        for (String digit : digits) {
            if (digit != null) {
                bv = null;
                UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                LocPosition lastKnownPos = ufv.getUfvLastKnownPosition();
                unit = ufv.getUfvUnit();
                unitId = unit.getHumanReadableKey();
                if (!unit.isActive())
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, EventEnum.UNIT_DERAMP.getId());
                if (!ufv.equals(unit.getUnitActiveUfvNowActive()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId, ufv.getUfvFacility().getFcyId());
                // Units on a train or car also pass the deramp event rules. That result is added
                // to the chain of any state violations found above.
                boolean isUnitOnTrainOrCar = (LocTypeEnum.RAILCAR.equals(lastKnownPos.getPosLocType()) || LocTypeEnum.TRAIN.equals(lastKnownPos.getPosLocType()));
                if (!isUnitOnTrainOrCar) {
                    if (LocTypeEnum.YARD.equals(lastKnownPos.getPosLocType())) {
                        if (!lastKnownPos.isRampBin()) {
                            bv = BizViolation.create(InventoryPropertyKeys.RAIL_DISCH_FROM_INVALID_LOC, bv);
                        }
                    } else {
                        bv = BizViolation.create(InventoryPropertyKeys.RAIL_DISCH_FROM_INVALID_LOC, bv);
                    }
                }
                if (isUnitOnTrainOrCar) {
                    BizViolation evtAllowedViolation = srvcMgr.verifyEventAllowed(EventEnum.UNIT_DERAMP, unit);
                    if (evtAllowedViolation != null) {
                        bv = evtAllowedViolation.appendToChain(bv);
                    }
                }
                if (bv != null)
                    throw bv;
                units[unitCount++] = unit;
            }
        }
        // As in the vessel flow, a chassis may be given for one unit only.
        if (chsDigits != null) {
            if (unitCount > 1) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_CHASSIS_ON_MULTIPLE_CNTRS, null, chsDigits);
            }
            Chassis chs = Chassis.findChassis(chsDigits);
            if (chs == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NOMATCHING_UNITS, null, chsDigits);
            }
            // The type and line checks run under every flavor. Only the attach validation depends
            // on ECN4.
            validateChsTypeWithUnitEquipType(units[0], chs);
            validateChsLineWithUnitLine(units[0], chs);
            if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
                MessageCollector mc = getMngr().validateAttachChs(units[0], chs, null);
                if (mc.hasError()) {
                    throw CarinaUtils.convertToBizViolation(mc);
                }
            }
        }
        // The manager receives the raw digits, lanes and chassis digits, not the checked units.
        getMngr().railDischargeUnit(cheShortName, digits, chsDigits, lanes, slotOnCarriage);
        if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
            if (chsDigits != null) {
                // The attach runs after the discharge, using the slot on carriage sent in the
                // request.
                getMngr().hatchClerkAttachEquipment(units[0], chsDigits, EqUnitRoleEnum.CARRIAGE, slotOnCarriage);
            }
        }
    }

    /**
     * Kept only to satisfy the interface. Loading is handled by loadByInvFacade.
     */
    @Override
    @Deprecated
    public void loadThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        loadByInvFacade(inRequest, inOutResponse);
    }


}
