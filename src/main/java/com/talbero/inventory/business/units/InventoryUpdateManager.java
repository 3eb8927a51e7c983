/*
 * Applies targeted updates to inventory units and their facility visits: goods details, seal
 * numbers, the accessory genset, the yard position, the PIN, the trucking company and reefer
 * readings. The persistence API and the mount/dismount service come in through the constructor;
 * other services are fetched from the Roastery on each call. Most methods change the Unit in
 * place, and several record a unit event describing the change. updateReefer runs custom
 * validation, then the power, alarm and genset updates (the genset step can bump the unit that
 * carried the old genset), and only then builds a ReeferRecord from the reading values. The
 * trucking-company overload that takes a gkey builds a FieldChange and hands it to the FieldChange
 * overload.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.unit.TemperatureUnit;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IInventoryUpdateManager;
import com.talbero.inventory.business.api.IUnitMountDismount;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * InventoryUpdateManager methods will change certain aspects of the model built around inventory entities.
 */
public class InventoryUpdateManager implements IInventoryUpdateManager {
    /**
     * Used to load trucking companies by gkey and to save the owner unit in updateGoods.
     */
    private HibernateApi _hibernateApi;
    /**
     * Performs genset detach and attach in updateContainerGenset.
     */
    private IUnitMountDismount _unitMountDismount;

    /**
     * Invoke the preferred constructor with appropriate beans looked up via the Roastery.
     */
    public InventoryUpdateManager() {
        // Both collaborators are looked up by bean name and cast, then passed to the two-argument
        // constructor.
        this((HibernateApi) Roastery.getBean("hibernateApi"),
                (IUnitMountDismount) Roastery.getBean("unitMountDismount"));
    }

    /**
     * Use this constructor if you would like to provide specific {@code inHibernateApi} implementation.
     *
     * @param inHibernateApi implementation to be utilized by this instance of {@link InventoryUpdateManager}.
     */
    public InventoryUpdateManager(@NotNull HibernateApi inHibernateApi, @NotNull IUnitMountDismount inUnitMountDismount) {
        _hibernateApi = inHibernateApi;
        _unitMountDismount = inUnitMountDismount;
    }

    /**
     * Update owner unit's goods' fields.
     *
     * @param inOwnerUnit  : Unit to update goods fields.
     * @param inConsignee  : consignee (goods)
     * @param inShipper    : shipper (goods)
     * @param inCommodity  : commodity (goods)
     * @param inDestination: destination (goods)
     * @return Goods
     * @throws BizViolation : if updating the goods fails.
     */
    @Override
    public Goods updateGoods(Unit inOwnerUnit, String inConsignee, String inShipper, Commodity inCommodity,
                             String inOrigin, String inDestination) throws BizViolation {
        // Consignee and shipper go through the goods' update methods, while commodity, origin and
        // destination are assigned directly; the unit itself, not the goods, is passed to
        // saveOrUpdate afterwards.
        Goods goods = inOwnerUnit.ensureGoods();

        goods.updateConsignee(inConsignee);
        goods.updateShipper(inShipper);
        goods.setGdsCommodity(inCommodity);
        goods.setGdsOrigin(inOrigin);
        goods.setGdsDestination(inDestination);
        _hibernateApi.saveOrUpdate(inOwnerUnit);
        return goods;
    }

    /**
     * Writes the four seal slots in order and stops at the first conflict, so a conflict on seal 3
     * leaves the values already written for seals 1 and 2 on the unit. The seal event check runs
     * only after all four are written, and only when inRecordServiceEvent is true; no event is
     * recorded here.
     */
    @Override
    public void updateSeals(UnitFacilityVisit inUfv,
                            String inSeal1,
                            String inSeal2,
                            String inSeal3,
                            String inSeal4,
                            boolean inOverwrite,
                            boolean inRecordServiceEvent) throws BizViolation {
        Unit unit = inUfv.getUfvUnit();
        String unitId = unit.getHumanReadableKey();
        // The visit must be the unit's currently active visit; any other visit of the same unit
        // raises UNITS_NOT_ACTIVE_IN_FACILITY with the unit id and that visit's facility id.
        if (!inUfv.equals(unit.getUnitActiveUfvNowActive())) {
            throw BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, null, unitId, inUfv.getUfvFacility().getFcyId());
        }
        updateSeal(unit, inSeal1, InventoryField.UNIT_SEAL_NBR1, inOverwrite);
        updateSeal(unit, inSeal2, InventoryField.UNIT_SEAL_NBR2, inOverwrite);
        updateSeal(unit, inSeal3, InventoryField.UNIT_SEAL_NBR3, inOverwrite);
        updateSeal(unit, inSeal4, InventoryField.UNIT_SEAL_NBR4, inOverwrite);

        // verify that the seal event is allowed for the unit if required
        if (inRecordServiceEvent) {
            // The services manager is fetched per call, and only when the event has to be
            // verified.
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            IEventType eventType = EventEnum.UNIT_SEAL;

            // This check applies only when recording the service event; an inactive unit is
            // reported against the UNIT_SEAL event id.
            if (!unit.isActive()) {
                throw BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, null, unitId, eventType.getId());
            }

            // verifyEventAllowed returns a violation instead of throwing it; null means the event
            // is allowed.
            BizViolation bv = srvcMgr.verifyEventAllowed(eventType, unit);
            if (bv != null) {
                throw bv;
            }
        }

    }

    /**
     * Without overwrite, a violation is raised only when the existing value is non-empty and
     * differs from the new one. With existing "A1": new "A1" passes and rewrites the same value,
     * new "B2" fails, and new null also fails because "A1".equals(null) is false. An empty
     * existing value always accepts the new value, and with overwrite any value, null included,
     * replaces it.
     */
    private static void updateSeal(Unit inUnit, String inNew, MetafieldId inField, boolean inOverWrite) throws BizViolation {
        String existing = inUnit.getFieldString(inField);
        if (!inOverWrite && !StringUtils.isEmpty(existing) && existing != null && !existing.equals(inNew)) {
            throw BizViolation.createFieldViolation(InventoryPropertyKeys.UNITS_ALREADY_SEALED, null, inField, existing, inUnit.getHumanReadableKey());
        }
        inUnit.setFieldValue(inField, inNew);
    }

    @Override
    public void updateContainerGenset(Unit inUnit, String inGensetId) throws BizViolation {

        // The finder is used only to locate the active unit of the old genset after it is
        // detached.
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

        UnitEquipment accessoryUe = inUnit.getAccessoryOnCtr();
        // Ids are compared case-insensitively. With current "GS01" and new "gs01" nothing happens;
        // with current null and new "GS02" only an attach happens; with current "GS01" and new
        // null only a detach happens.
        String currentGensetId = accessoryUe == null ? null : accessoryUe.getHumanReadableKey();
        boolean isGenSetChanged = false;
        // The first test covers a present current genset; the second covers a null current genset
        // with a non-null new id, because equalsIgnoreCase(null) returns false. Two nulls leave
        // the flag false.
        if (currentGensetId != null) {
            isGenSetChanged = !currentGensetId.equalsIgnoreCase(inGensetId);
        }
        if (!isGenSetChanged && inGensetId != null) {
            isGenSetChanged = !inGensetId.equalsIgnoreCase(currentGensetId);
        }

        if (isGenSetChanged && currentGensetId != null) {
            // The flush pushes the detach to the database before the active unit for the old
            // genset's equipment is queried.
            _unitMountDismount.detach(accessoryUe);
            HibernateApi.getInstance().flush();

            // The old genset is looked up as a unit of its own in the thread complex. If it has
            // one, its live visit in the thread facility is bumped without a position, which
            // rebuilds its position from its last known yard location; a null visit makes bumpUnit
            // return at once.
            Equipment eq = Equipment.findEquipment(currentGensetId);
            Unit newUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);

            if (newUnit != null) {
                UnitFacilityVisit newUfv = newUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                bumpUnit(newUfv, null);
            }
        }

        if (isGenSetChanged && inGensetId != null) {
            // The new genset is attached by id in the ACCESSORY role, after any old one has been
            // detached.
            _unitMountDismount.attachEquipment(inUnit, inGensetId, EqUnitRoleEnum.ACCESSORY);
        }
    }

    /**
     * In case you want to recalculate the position of the unit/update cache data regarding a Unit.
     *
     * @param inUfv : UnitFacilityVisit
     * @throws BizViolation : Any exception thrown by 'ufv.correctPosition()' is sent out.
     */
    @Override
    public void bumpUnit(UnitFacilityVisit inUfv, @Nullable String inPos) throws BizViolation {
        // Delegates with no operational position.
        bumpUnit(inUfv, inPos, null);
    }

    /**
     * Rebuilds a visit's position at block or section level. The bin comes from inPos when given
     * (resolved as a 20-foot slot), otherwise from the last known position if that is a yard
     * position. With no bin, for example when the unit sits on a vessel and no inPos is given, the
     * method does nothing.
     */
    @Override
    public void bumpUnit(UnitFacilityVisit inUfv, @Nullable String inPos, @Nullable String inOperationalPos) throws BizViolation {
        if (inUfv == null) {
            return;
        }

        AbstractBin yardBin = null;
        LocPosition currentPos = inUfv.getUfvLastKnownPosition();
        // An explicit inPos takes precedence over the last known position, even when that is a
        // yard position.
        if (inPos != null) {
            yardBin = getPersistentYardBin(inPos, EquipBasicLengthEnum.BASIC20);
        } else if (currentPos != null && currentPos.isYardPosition()) {
            yardBin = currentPos.getPosBin();
        }

        // Orientation and slot on carriage are always taken from the last known position, even
        // when the bin comes from inPos.
        String orientation = currentPos == null ? null : currentPos.getPosOrientation();
        String slotOnCarriage = currentPos == null ? null : currentPos.getPosSlotOnCarriage();

        if (yardBin != null) {
            AbstractBlock block = null;
            AbstractSection section = null;

            // The bin type decides the name used: a block gives its block name, a section its own
            // name, and a stack its parent section's name. Any other bin type leaves both null and
            // raises CANNOT_DETERMINE_YARD_BLOCK.
            if (AbstractBin.isBinInstanceOf(yardBin, AbstractBlock.class)) {
                block = (AbstractBlock) HibernateApi.getInstance().downcast(yardBin, AbstractBlock.class);
            } else if (AbstractBin.isBinInstanceOf(yardBin, AbstractSection.class)) {
                section = (AbstractSection) HibernateApi.getInstance().downcast(yardBin, AbstractSection.class);
            } else if (AbstractBin.isBinInstanceOf(yardBin, AbstractStack.class)) {
                section = (AbstractSection) HibernateApi.getInstance().downcast(yardBin.getAbnParentBin(), AbstractSection.class);
            }

            if (block == null && section == null) {
                // Empty strings stand in for a missing unit or bin name in the violation message.
                String unitId = "";
                if (inUfv.getUfvUnit() != null) {
                    unitId = inUfv.getUfvUnit().getUnitId();
                }
                String currPosName = "";
                if (yardBin != null) {
                    currPosName = yardBin.getAbnName();
                }
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_DETERMINE_YARD_BLOCK, null, unitId, currPosName);
            }

            String blockName = "";
            // A section name is used whenever a section was resolved, including the stack case.
            if (section != null) {
                blockName = section.getAbnName();
            } else {
                blockName = block.getBlockName();
            }

            // The new position carries only the block or section name, so row and tier detail of
            // the original slot are not kept; orientation and basic length 20 are passed along.
            LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), blockName, orientation, EquipBasicLengthEnum.BASIC20, true);
            // Slot on carriage and operational position are copied onto the new position only when
            // present.
            if (slotOnCarriage != null)
                newPos.setPosSlotOnCarriage(slotOnCarriage);
            if (inOperationalPos != null) {
                newPos.updatePosOperationalPosId(inOperationalPos);
            }
            // The rebuilt position is applied through the visit's correctPosition.
            inUfv.correctPosition(newPos, false);
        }
    }

    /**
     * Returns null when the thread has no yard or the yard position cannot be created; callers
     * then skip the position update.
     */
    @Nullable
    private static AbstractBin getPersistentYardBin(String inYardSlot, EquipBasicLengthEnum inEqLength) throws BizViolation {
        Yard yard = ContextHelper.getThreadYard();
        if (yard != null) {
            LocPosition yardPos = LocPosition.createYardPosition(yard, inYardSlot, null, inEqLength, true);
            if (yardPos != null) {
                return yardPos.getPosBin();
            }
        }
        return null;
    }


    /**
     * Updates the provided Unit's PIN number (Please note reference to Line Operator is not PIN, but RTG/Trucker ID)
     *
     * @param inUnit   - Unit who's PIN is to be updated
     * @param inPinNbr - Desired PIN nbr, may be null
     * @throws BizViolation - throws failure if the line doesn't support PIN
     */
    @Override
    public Unit updatePinNbr(Unit inUnit, String inPinNbr) throws BizViolation {
        // When the unit uses PINs, routing is created if missing, and the PIN and an event are
        // written only when the value changes. With current "123": new null clears it and records
        // UNIT_PIN_ASSIGNED, and new "123" does nothing. With current null, new null does nothing,
        // but new "" is stored and records the event.
        if (inUnit.isPinNbrUsed()) {
            Routing routing = setRoutingIfEmpty(inUnit);
            String currentPinNbr = routing.getRtgPinNbr();
            if ((inPinNbr == null && currentPinNbr != null) || // setting null over non-null
                    (inPinNbr != null && !inPinNbr.equals(currentPinNbr)) // setting new pin number
                    ) {
                routing.setRtgPinNbr(inPinNbr);
                inUnit.recordUnitEvent(EventEnum.UNIT_PIN_ASSIGNED, null, null);
            }
        } else if (inPinNbr != null && !inPinNbr.isEmpty()) {
            // When PINs are not used, null or empty input is silently accepted; a non-empty PIN is
            // logged and raised as a BizFailure naming the unit.
            String msg = "attempted to set PIN number when the line doesn't support PIN ";
            LOGGER.warn(msg);
            throw BizFailure.create(msg + inUnit);
        }
        return inUnit;
    }

    @Override
    public void updateTruckingCo(Unit inUnit, Serializable inTrkCoGkey) {
        if (inTrkCoGkey == null) {
            // never assign trucker to empty
            // never remove existing trucker from empty
            return;
        }
        Routing routing = setRoutingIfEmpty(inUnit);

        // An equal gkey means no event is recorded; otherwise the change is built with the current
        // gkey as its explicit prior value.
        Serializable currentTrkCoGkey = getCurrentTrkCoGkey(routing);
        if (inTrkCoGkey.equals(currentTrkCoGkey)) {
            // nothing to do, it is the same
            return;
        }
        FieldChange fc = new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, currentTrkCoGkey, inTrkCoGkey);
        updateTruckingCo(inUnit, fc);
    }

    /**
     * explicitly set trucking company
     * FieldChange utilized to follow traditional policies
     * null: if move from yard to null then use its current trucking company
     *
     * @param inUnit
     * @param inFc   with EXPLICIT prior value
     */
    @Override
    public void updateTruckingCo(Unit inUnit, FieldChange inFc) {
        // Only a change for the routing trucking-company field is acted on; null or other fields
        // are ignored silently.
        if (inFc == null || !inFc.getMetafieldId().equals(UnitField.UNIT_RTG_TRUCKING_COMPANY)) {
            return;
        }

        Routing routing = setRoutingIfEmpty(inUnit);
        Serializable trkCoGkey = (Serializable) inFc.getNewValue();
        // The new company entity is loaded by gkey through the injected persistence API; a null
        // gkey leaves truckCo null, which later clears the routing's company.
        ScopedBizUnit truckCo = trkCoGkey == null ? null :
                (ScopedBizUnit) _hibernateApi.get(ScopedBizUnit.class, trkCoGkey);

        //update change using current truckingCo
        if (trkCoGkey == null) {
            // never assign trucker to empty
            // never remove existing trucker from empty
            Serializable currentTrkCoGkey = getCurrentTrkCoGkey(routing);
            // When the new value is null: with no current company there is nothing to clear, so it
            // returns; otherwise the change is rebuilt with the current gkey as prior, and the
            // trucker is cleared below.
            if (currentTrkCoGkey == null) {
                // nothing to do, empty is empty
                return;
            }
            inFc = new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, currentTrkCoGkey, trkCoGkey);
        }
        //still need to use current trucking company
        if (inFc.getPriorValue() == null) {
            // A change built without a prior value gets the current gkey filled in; if that equals
            // the new gkey nothing is recorded. With no current company, the change is kept as
            // given.
            Serializable currentTrkCoGkey = getCurrentTrkCoGkey(routing);
            if (currentTrkCoGkey != null) {
                if (currentTrkCoGkey.equals(trkCoGkey)) {
                    // nothing to do, it is the same
                    return;
                }
                inFc = new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, currentTrkCoGkey, trkCoGkey);
            }
        }

        // Routing is updated first, then UNIT_TRUCKER_ASSIGNED is recorded with the single
        // resolved field change.
        routing.setRtgTruckingCompany(truckCo);
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(inFc);
        inUnit.recordUnitEvent(EventEnum.UNIT_TRUCKER_ASSIGNED, changes, null, null);
    }

    /**
     * Attaches a new Routing to the unit when it has none, so callers can always write routing
     * fields on the returned object.
     */
    private static Routing setRoutingIfEmpty(Unit inUnit) {
        Routing routing = inUnit.getUnitRouting();
        if (routing == null) {
            routing = new Routing();
            inUnit.setUnitRouting(routing);
        }

        return routing;
    }

    @Nullable
    private static Serializable getCurrentTrkCoGkey(Routing inRouting) {
        // Reads the current company's gkey; a null routing or company yields null, which compares
        // as "no trucker".
        if (inRouting == null) {
            return null;
        }
        ScopedBizUnit currentTrkCo = inRouting.getRtgTruckingCompany();
        return currentTrkCo == null ? null : currentTrkCo.getBzuGkey();
    }

    /**
     * inUpdateData holds two nested maps: under UNIT_EQUIPMENT the request fields for power, alarm
     * and genset id, which must be present, and under RFREC_UNIT the optional reading values. The
     * visit is hydrated from inUfvGkey.
     */
    @Override
    public void updateReefer(UserContext inUserContext, MessageCollector inOutMessageCollector,
                             Serializable inUfvGkey, Map inUpdateData) throws BizViolation {

        Map reeferReqFields = (Map) inUpdateData.get(InventoryField.UNIT_EQUIPMENT.getFieldId());
        Boolean onPower = (Boolean) reeferReqFields.get(InventoryField.UNIT_IS_POWERED.getFieldId());
        Boolean isAlarmOn = (Boolean) reeferReqFields.get(InventoryField.UNIT_IS_ALARM_ON.getFieldId());
        String gensetId = (String) reeferReqFields.get(InventoryBizMetafield.UNIT_ACRY_ID.getFieldId());
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        Unit unit = ufv.getUfvUnit();
        FieldChanges reeferRecChanges = new FieldChanges();

        // Violations from custom validation and from the power, alarm and genset updates go to the
        // collector when one is given, and the method returns without creating a reefer record.
        // Reading-value errors further down are thrown instead.
        try {
            callCustomCode(unit, inUpdateData);
            // Power is updated before the alarm and genset, all on the same unit.
            unit.updateOnPowerStatus(onPower, null, Boolean.TRUE);
            unit.updateIsAlarmOnStatus(isAlarmOn, true);
            updateContainerGenset(unit, gensetId);
        } catch (BizViolation bv) {
            if (inOutMessageCollector != null) {
                inOutMessageCollector.registerExceptions(bv);
            }
            return;
        }
        Map reeferRecordFields = (Map) inUpdateData.get(InventoryField.RFREC_UNIT.getFieldId());
        // A reefer record is created only when the reading map exists and has at least one entry.
        if (reeferRecordFields != null && !reeferRecordFields.isEmpty()) {
            ReeferRecord rfrec = ReeferRecord.createReeferRecord(unit);
            Object recordedTime = null;
            try {
                // The recorded time must be a Date; any other type raises
                // VALIDATION__INVALID_DATE_OBJECT carrying the offending value.
                if ((recordedTime = reeferRecordFields.get(InventoryField.RFREC_TIME.getFieldId())) != null) {
                    rfrec.setRfrecTime((Date) recordedTime);
                }
            } catch (ClassCastException e) {
                LOGGER.error("Invalid date value", e);
                throw BizViolation.createFieldViolation(FrameworkPropertyKeys.VALIDATION__INVALID_DATE_OBJECT, null, InventoryField.RFREC_TIME, null, recordedTime);
            }

            String returnTemp = null;
            Double returnTempInDouble = null;
            try {
                if ((returnTemp = (String) reeferRecordFields.get(InventoryField.RFREC_RETURN_TMP.getFieldId())) != null) {
                    // Return temperature is parsed through UnitUtils with Celsius as both source
                    // and target, so the text is read as a number with no conversion.
                    returnTempInDouble = (Double) com.talbero.framework.util.unit.UnitUtils.convertToValue(returnTemp, TemperatureUnit.C, TemperatureUnit.C, Double.class);
                    rfrec.updateReturnTmp(returnTempInDouble);
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_RETURN_TMP, returnTempInDouble);
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, returnTemp, "Return Temp");
            }

            String supplyTemp = null;
            Double supplyTempInDouble = null;
            try {
                // Supply temperature is parsed the same way as return temperature and is also
                // added to the recorded changes.
                if ((supplyTemp = (String) reeferRecordFields.get(InventoryField.RFREC_SUPPLY_TMP.getFieldId())) != null) {
                    supplyTempInDouble = (Double) com.talbero.framework.util.unit.UnitUtils.convertToValue(supplyTemp, TemperatureUnit.C, TemperatureUnit.C, Double.class);
                    rfrec.setRfrecSupplyTmp(supplyTempInDouble);
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_SUPPLY_TMP, supplyTempInDouble);
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, supplyTemp, "Supply Temp");
            }

            Boolean isBulbOn;
            // Boolean and text readings are copied as given and tracked in the change set; a wrong
            // type raises ClassCastException, which is not converted here.
            if ((isBulbOn = (Boolean) reeferRecordFields.get(InventoryField.RFREC_IS_BULB_ON.getFieldId())) != null) {
                rfrec.setRfrecIsBulbOn(isBulbOn);
                reeferRecChanges.setFieldChange(InventoryField.RFREC_IS_BULB_ON, isBulbOn);
            }

            Boolean areDrainsOpen;
            if ((areDrainsOpen = (Boolean) reeferRecordFields.get(InventoryField.RFREC_ARE_DRAINS_OPEN.getFieldId())) != null) {
                rfrec.setRfrecAreDrainsOpen(areDrainsOpen);
                reeferRecChanges.setFieldChange(InventoryField.RFREC_ARE_DRAINS_OPEN, areDrainsOpen);
            }

            String notes;
            if ((notes = (String) reeferRecordFields.get(InventoryField.RFREC_REMARK.getFieldId())) != null) {
                rfrec.setRfrecRemark(notes);
                reeferRecChanges.setFieldChange(InventoryField.RFREC_REMARK, notes);
            }

            String ventSetting = null;
            try {
                if ((ventSetting = (String) reeferRecordFields.get(InventoryField.RFREC_VENT_SETTING.getFieldId())) != null) {
                    // Numeric text is read with Double.valueOf: "12.5" gives 12.5, while "abc"
                    // throws NumberFormatException, which becomes FIELD_MUST_BE_NUMERICAL with the
                    // raw text and the field label.
                    rfrec.setRfrecVentSetting(Double.valueOf(ventSetting));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_VENT_SETTING, Double.valueOf(ventSetting));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, ventSetting, "Vent Setting");
            }

            Object ventUnitEnumKey;
            if ((ventUnitEnumKey = reeferRecordFields.get(InventoryField.RFREC_VENT_UNIT.getFieldId())) != null) {
                // The vent unit key is cast to String and resolved through VentUnitEnum for both
                // the record and the change set.
                rfrec.setRfrecVentUnit(VentUnitEnum.getEnum((String) ventUnitEnumKey));
                reeferRecChanges.setFieldChange(InventoryField.RFREC_VENT_UNIT, VentUnitEnum.getEnum((String) ventUnitEnumKey));
            }

            String humidity = null;
            try {
                if ((humidity = (String) reeferRecordFields.get(InventoryField.RFREC_HMDTY.getFieldId())) != null) {
                    rfrec.setRfrecHmdty(Double.valueOf(humidity));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_HMDTY, Double.valueOf(humidity));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, humidity, "Humidity");
            }

            String co2 = null;
            try {
                if ((co2 = (String) reeferRecordFields.get(InventoryField.RFREC_C_O2.getFieldId())) != null) {
                    rfrec.setRfrecCO2(Double.valueOf(co2));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_C_O2, Double.valueOf(co2));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, co2, "CO2");
            }

            String o2 = null;
            try {
                if ((o2 = (String) reeferRecordFields.get(InventoryField.RFREC_O2.getFieldId())) != null) {
                    rfrec.setRfrecO2(Double.valueOf(o2));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_O2, Double.valueOf(o2));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, o2, "O2");
            }
            String tempSetPoint = null;
            try {
                if ((tempSetPoint = (String) reeferRecordFields.get(InventoryField.RFREC_SET_POINT_TMP.getFieldId())) != null) {
                    rfrec.setRfrecSetPointTmp(Double.valueOf(tempSetPoint));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_SET_POINT_TMP, Double.valueOf(tempSetPoint));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, tempSetPoint, "Set Point");
            }

            String defrostTemp = null;
            try {
                if ((defrostTemp = (String) reeferRecordFields.get(InventoryField.RFREC_DEFROST_TMP.getFieldId())) != null) {
                    rfrec.setRfrecDefrostTmp(Double.valueOf(defrostTemp));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_DEFROST_TMP, Double.valueOf(defrostTemp));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, defrostTemp, "Defrost Temp");
            }
            String faultCode;
            if ((faultCode = (String) reeferRecordFields.get(InventoryField.RFREC_FAULT_CODE.getFieldId())) != null) {
                rfrec.setRfrecFaultCode(faultCode);
                reeferRecChanges.setFieldChange(InventoryField.RFREC_FAULT_CODE, faultCode);
            }

            String fuelLevel = null;
            try {
                if ((fuelLevel = (String) reeferRecordFields.get(InventoryField.RFREC_FUEL_LEVEL.getFieldId())) != null) {
                    rfrec.setRfrecFuelLevel(Double.valueOf(fuelLevel));
                    reeferRecChanges.setFieldChange(InventoryField.RFREC_FUEL_LEVEL, Double.valueOf(fuelLevel));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, fuelLevel, "Fuel Level");
            }

            String sensor1Temp = null;
            try {
                // Sensor temperatures are set on the record but not added to the change set, so a
                // reading with only sensor values records no event.
                if ((sensor1Temp = (String) reeferRecordFields.get(InventoryField.RFREC_SENSOR1_TMP.getFieldId())) != null) {
                    rfrec.setRfrecSensor1Tmp(Double.valueOf(sensor1Temp));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, sensor1Temp, "Sensor1 Temp");
            }

            String sensor2Temp = null;
            try {
                if ((sensor2Temp = (String) reeferRecordFields.get(InventoryField.RFREC_SENSOR2_TMP.getFieldId())) != null) {
                    rfrec.setRfrecSensor2Tmp(Double.valueOf(sensor2Temp));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, sensor2Temp, "Sensor2 Temp");
            }

            String sensor3Temp = null;
            try {
                if ((sensor3Temp = (String) reeferRecordFields.get(InventoryField.RFREC_SENSOR3_TMP.getFieldId())) != null) {
                    rfrec.setRfrecSensor3Tmp(Double.valueOf(sensor3Temp));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, sensor3Temp, "Sensor3 Temp");
            }

            String sensor4Temp = null;
            try {
                if ((sensor4Temp = (String) reeferRecordFields.get(InventoryField.RFREC_SENSOR4_TMP.getFieldId())) != null) {
                    rfrec.setRfrecSensor4Tmp(Double.valueOf(sensor4Temp));
                }
            } catch (NumberFormatException nfe) {
                LOGGER.error("Invalid number entered", nfe);
                throw BizViolation.create(InventoryPropertyKeys.FIELD_MUST_BE_NUMERICAL, null, sensor4Temp, "Sensor4 Temp");
            }

            // REEFER_SETTINGS_RECORDED is recorded only when at least one tracked reading was
            // supplied; time and sensor values do not count.
            if (reeferRecChanges.getFieldChangeCount() > 0) {
                unit.recordUnitEvent(EventEnum.REEFER_SETTINGS_RECORDED, reeferRecChanges, "Reefer changes are recorded");
            }
        }
    }

    /**
     * Wraps the whole update map in one FieldChange under "REEFER_DATA" and passes it to custom
     * validation under "reeferMonitoringProgram"; a violation thrown there ends updateReefer
     * before any other update.
     */
    private static void callCustomCode(Unit inReeferUnit, Map inReeferData) throws BizViolation {

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(new FieldChange("REEFER_DATA", inReeferData));
        InventoryUtil.doCustomValidation(inReeferUnit, fcs, "reeferMonitoringProgram");
    }

    // --------------------------------------------------------
    // Member variables.
    // --------------------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(InventoryUpdateManager.class);
}
