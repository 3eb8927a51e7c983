/*
 * Turns a crane clerk's load or on-board shift request into hatch clerk records, then either
 * forwards a prepared node to ECN4 or registers an EC event. loadUnit filters the reported units
 * and populateHatchClerkDataList rebuilds _hcDataList with one record per unit that passes its
 * lookups and checks. UnitHandlerUtils then validates the list, and postProcessLoad picks the
 * outgoing path. shouldSendMsgToECN4 and registerEcEvent read only the first record, so their
 * results depend on an earlier population run. The yard is cached in _yard from the thread context
 * on first use, unless setYard supplied one earlier.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.ecn4.Ecn4BentoClient;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.IEcMessageHandler;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EClerkOperationModeEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.LoadDischargeUnitInfo;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for hatch clerk handling of units.
 */

public class UnitHandler implements IEcMessageHandler {

    /**
     * Rebuilt by each populateHatchClerkDataList call and kept in the order of the input
     * identifiers; only records that passed every lookup are added, and several methods read only
     * index 0.
     */
    private final List<HatchClerkData> _hcDataList = new ArrayList<>();
    /**
     * Cached yard for the lookups; updateYard fills it from the thread context only while it is
     * null, so a yard given to setYard is not replaced.
     */
    private Yard _yard;
    /**
     * Sentinel node name: postProcessLoad does not send a node with exactly this name to ECN4.
     */
    public static final String NO_ECN4 = "DO NOT INVOLVE ECN4";
    private static final Logger LOGGER = Logger.getLogger(UnitHandler.class);

    /**
     * Message processing is not supported by this class; an error is logged and null is returned.
     *
     * @param inMessage The incoming message
     * @param inYard    The yard to related to
     * @return always null
     */
    @Override
    public Message processMessage(@NotNull Message inMessage, @NotNull Yard inYard) {
        LOGGER.error("This class does not process messages");
        return null;
    }

    /**
     * Returns true if this should be send to ECN4 - otherwise it returns false
     *
     * @return boolean
     */
    @Override
    public boolean shouldSendMsgToECN4() {
        // An empty list means nothing was populated or every unit was skipped, so there is no
        // record to judge the dispatch mode on.
        if (_hcDataList.isEmpty()) {
            LOGGER.debug("HC Data is empty - not sending message to ECN4");
            return false;
        }

        //Before running these checks, ensure that _yard is set.
        updateYard();

        // Only the first record decides for the whole batch; the dispatch check uses that record
        // together with _yard.
        HatchClerkData hcData = _hcDataList.get(0);
        if (isPowDispatchExterhalForHcData(hcData)) {
            LOGGER.debug("POW dispatch external - NOT sending message to ECN4");
            return false;
        }

        LOGGER.debug("Sending message to ECN4");

        return true;
    }

    /**
     * Register EC Event with the given type for the received HC Data, if any, and it has a CHE. If not,
     * log errors as appropriate.
     *
     * @param inEcEventType
     */
    protected void registerEcEvent(String inEcEventType) {
        if (_hcDataList.isEmpty()) {
            LOGGER.debug("HC Data is empty - not registering EC event");
            return;
        }

        // The event carries the first record's crane and work instruction; the work instruction
        // may be null if that unit had none.
        HatchClerkData hcData = _hcDataList.get(0);

        if (hcData.getEventCrane() != null) {
            getControlManager().registerEcEvent(inEcEventType, TimeUtils.getCurrentTime(), hcData.getEventCrane(), hcData.getEventWorkInstruction());
        } else {
            LOGGER.error("HC Data crane is null; cannot register EC event " + inEcEventType);
        }
    }

    /**
     * Looks up the control manager bean by name on every call; nothing is cached here.
     */
    @NotNull
    protected static IArgoControlManager getControlManager() {
        return (IArgoControlManager) Roastery.getBean("controlManager");
    }

    /**
     * To pre-process the hatch clerk data. Just does nothing here.
     *
     * @param inHatchClerkData
     * @return int
     */
    @Override
    public int onPreProcess(@NotNull List<HatchClerkData> inHatchClerkData) {
        // Returns 0 whatever the input list holds; subclasses can override it to do real
        // preprocessing.
        return 0;
    }

    @Override
    public int onPostProcess(final int inResult) {
        // Ignores inResult and returns 0.
        return 0;
    }

    /**
     * To load container into the ship.  THe following task is carried out.
     * <ol>
     * <li>Populate input into the hatch-clerk data format
     * <li>Validate the populated hatch-clerk data
     * <li>Send the node to ECN4, or register an EC event for a manned flow when ECN4 is not involved
     * </ol>
     *
     * @param inLoadData              LoadDischargeTransactionInfo model object with the load transaction data
     * @param inIsShiftOnSameCarrier  The is shift on the same carrier
     * @param inTbdUnitGkeys          To list of GKeys for the TBD Unit
     * @param inNodeToSendToEcn4      The Node to be sent to ECN4
     */
    public void loadUnit(@NotNull LoadDischargeTransactionInfo inLoadData,
                         boolean inIsShiftOnSameCarrier,
                         @NotNull Serializable[] inTbdUnitGkeys,
                         @NotNull BentoNode inNodeToSendToEcn4) {

        VisitDetails visitDetails = inLoadData.getVisitDetails();
        final String cheShortName = inLoadData.getCheShortName();
        String vdStr = visitDetails != null ? visitDetails.toString() : "null";
        LOGGER.debug(String.format("VisitDetails %s, CHE %s", vdStr, cheShortName));

        List<String> ufvIDs = new ArrayList<>();
        List<String> locs = new ArrayList<>();
        List<Serializable> tbdGkeys = new ArrayList<>();

        // i tracks the position in inLoadData.getUnits(), so each unit takes the TBD gkey at its
        // own index. Example: units A (loc 01), B (no loc), C (loc 02) give ufvIDs [A, C] and
        // tbdGkeys [g0, g2].
        int i = 0;
        for (LoadDischargeUnitInfo ldUnit : inLoadData.getUnits()) {
            String digit = ldUnit.getEquipID();
            String loc = ldUnit.getLoc();
            LOGGER.debug(String.format("digit %s, loc[i] %s", digit, loc));
            // A unit lacking an equipment ID or a location is dropped from all three lists
            // together, keeping them aligned index by index.
            if (digit != null && loc != null) {
                ufvIDs.add(digit);
                locs.add(loc);
                tbdGkeys.add(inTbdUnitGkeys[i]);
            }
            i++;
        }

        try {
            populateHatchClerkDataList(
                    inIsShiftOnSameCarrier,
                    inLoadData.getVisitDetails(),
                    inLoadData.getCheShortName(),
                    ufvIDs.toArray(new String[0]),
                    locs.toArray(new String[0]),
                    tbdGkeys.toArray(new Serializable[0]),
                    inLoadData.getLiftModeEnum());

        } catch (BizViolation inBizViolation) {
            // A BizViolation aborts the load before validation; _hcDataList may still hold records
            // added before the failure, since it is cleared only at the start of population.
            LOGGER.error(inBizViolation.getMessage());
            return;
        }

        if (_hcDataList.isEmpty()) {
            LOGGER.debug("HC Data list is empty; loadUnit skipped");
            return;
        }

        LogUtils.forceLogAtDebug(LOGGER, "HC internal processing: Hatch Clerk Data for load populated successfully");

        List<List<HatchClerkData>> multiHcDataList = new ArrayList<>();

        // Only the tuple's second item, an error text, is checked here; any non-blank text stops
        // the load before anything is sent or registered.
        Tuple<Integer, String> tupleResult = UnitHandlerUtils.validateHcDataList(_hcDataList, multiHcDataList, this, true);
        String errorString = tupleResult.getSecond();
        if (!StringUtils.isBlank(errorString)) {
            LOGGER.error("Error in loadUnit: " + errorString);
            return;
        }

        postProcessLoad(inNodeToSendToEcn4, inLoadData.isInvokedViaMannedFlow());
    }

    /**
     * Any node not named NO_ECN4 goes to ECN4. With the sentinel name, a QCFL EC event is
     * registered only for a manned flow; otherwise nothing further happens.
     */
    protected void postProcessLoad(@NotNull BentoNode inNodeToSendToEcn4, boolean inInvokedViaMannedFlow) {
        if (!NO_ECN4.equals(inNodeToSendToEcn4.getName())) {
            sendToEcn4(inNodeToSendToEcn4);
        } else if (inInvokedViaMannedFlow) {
            registerEcEvent("QCFL");
        }
    }

    protected void sendToEcn4(@NotNull BentoNode inNodeToSendToEcn4) {
        // Uses the thread's yard rather than the cached _yard, so sending does not depend on
        // updateYard having run.
        Yard yard = ContextHelper.getThreadYard();
        if (yard != null) {
            // The node is written into message 20010 and sent without waiting for a reply; a write
            // failure is logged and not rethrown.
            Message msg = new Message(20010);
            try {
                inNodeToSendToEcn4.writeToStream(msg);
                Ecn4BentoClient.processWithNoResponse(msg, yard);
            } catch (IOException inE) {
                LOGGER.error("Error in sending message 20010 to ECN4: " + inE.getMessage());
            }
        } else {
            LOGGER.error("NULL yard in sendToEcn4");
        }
    }

    void populateHatchClerkDataList(boolean inIsShiftOnSameCarrier,
                                    @NotNull VisitDetails inVvd,
                                    @NotNull String inCheShortName,
                                    @NotNull String[] inDigits,
                                    @NotNull String[] inLoc,
                                    @NotNull Serializable[] inTbdUnitGkeys,
                                    @Nullable LiftModeEnum inLiftModeEnum)
            throws BizViolation {
        // Starts at -1 so the first increment yields 0. It indexes inLoc and inTbdUnitGkeys in
        // step with inDigits, so both arrays must be at least as long as inDigits, though
        // inTbdUnitGkeys may also be empty.
        int locCtr = -1;
        // Clearing first makes each call replace, not extend, the records of an earlier load.
        _hcDataList.clear();
        // A missing lift mode defaults to SINGLE for every record.
        LiftModeEnum liftMode = inLiftModeEnum != null ? inLiftModeEnum : LiftModeEnum.SINGLE;

        for (String equipId : inDigits) {
            // locCtr advances for every unit, including skipped ones.
            locCtr++;

            HatchClerkData hcData = new HatchClerkData();

            hcData.setEventType(inIsShiftOnSameCarrier ? "vesselShiftOnBoard" : "vesselLoad");
            hcData.setEventTime(ArgoUtils.timeNow());
            hcData.setEventUser(ContextHelper.getThreadUserId());
            hcData.setEventCraneShortName(inCheShortName);
            populateRerouteFlexibleMtyAllowed(hcData);

            hcData.setEventOperation(EClerkOperationModeEnum.SINGLE);

            //The vessel visit reference is the ID of the visit's carrier visit.
            String vesselVisitRef = inVvd.getCvdCv().getCvId();

            hcData.setEventDescription(inIsShiftOnSameCarrier ? "Shift container on vessel" : "Load container to vessel");
            hcData.setEventLiftMode(liftMode);
            hcData.setEventEquipmentId(equipId);

            // The slot is resolved against the vessel visit into a location type and ID; the type
            // later decides whether a position can be built.
            Tuple<LocTypeEnum, String> locTypeAndId = getLocationTypeAndId(vesselVisitRef, inLoc[locCtr]);
            LocTypeEnum locType = locTypeAndId.getFirst();
            hcData.setEventLocType(locType);

            String locId = locTypeAndId.getSecond();
            hcData.setEventLocId(locId);
            hcData.setEventTruckShortName("");
            hcData.setEventLocSlot(inLoc[locCtr]);

            //Calculate some boolean here to remove complication from later code.
            boolean divertToApron = (inLoc[locCtr] != null) && isDivertToApron(inLoc[locCtr]);

            // A location ID that differs from the visit reference is only logged when the slot is
            // not the apron; the record is still built.
            if (!locId.equals(vesselVisitRef) && !divertToApron) {
                LOGGER.error("Vessel reference and locID should be same. VesselRef = " + vesselVisitRef + " and LocID = " + locId);
            }

            //Get the TBD reference
            Long tbdUnitGKey = (inTbdUnitGkeys.length > 0) ? (Long) inTbdUnitGkeys[locCtr] : null;
            // An empty key array or a null entry becomes 0, meaning no TBD unit. Example: empty
            // inTbdUnitGkeys gives null, then 0, so tbdUnit stays null and every TBD check below
            // is passed over. Non-empty entries must be Long for the cast.
            tbdUnitGKey = (tbdUnitGKey == null) ? 0L : tbdUnitGKey;

            //Now get some work instruction specific data that may also be load-specific
            TbdUnit tbdUnit = (tbdUnitGKey != 0) ? getTbdUnit(tbdUnitGKey) : null;
            hcData.setEventTbdUnit(tbdUnit);

            // A non-zero key that finds no TbdUnit skips this unit, and its record is not added.
            if ((tbdUnitGKey != 0) && (tbdUnit == null)) {
                LOGGER.error("No TbdUnit found with gKey " + tbdUnitGKey);
                continue;
            }

            WorkInstruction evtTBDWi = null;
            if (tbdUnit != null) {
                evtTBDWi = tbdUnit.getNextWorkInstruction();
                // A TBD unit without a next work instruction has nothing to hand over to the
                // container, so the unit is skipped.
                if (evtTBDWi == null) {
                    LOGGER.error("No WI found for TbdUnit with gKey " + tbdUnitGKey);
                    continue;
                }
            }

            // A null POW only means the crane's POW reference is left unchanged further down.
            PointOfWork evtPow = getPointOfWorkByCheName(inCheShortName);

            //Find the UFV related to the Equipment ID
            UnitFacilityVisit ufv = getUfv(equipId);
            hcData.setEventUfv(ufv);

            // Without a UFV the unit is skipped; the record already holds the null UFV but is
            // never added.
            if (ufv == null) {
                LOGGER.error("UFV with equipment ID " + equipId + " not found");
                continue;
            }

            WorkInstruction wi = ufv.getNextWorkInstruction();
            hcData.setEventWorkInstruction(wi);
            // A container with its own work instruction cannot take over a TBD unit's instruction.
            // Without a TBD unit, the container's own instruction, or null, stays on the record.
            if (wi != null) {
                //A Working Instruction is found for the conTainer
                if (evtTBDWi != null) {
                    LOGGER.error("CntrID " + equipId + " already has a WI and cannot be used to replace TbdUnit with gKey " + tbdUnitGKey);
                    continue;
                }
            }

            // On the TBD path, diverting to the apron is refused. replaceTbdUnitWithUfv moves the
            // TBD data and instruction onto the UFV and updates the record; a false result skips
            // the unit.
            if (evtTBDWi != null) {
                //We have a TBD Unit with a WI, which is moved over to the UFV.
                if (divertToApron) {
                    LOGGER.error("Cannot load TbdUnit to Apron.");
                    continue;
                }
                if (!replaceTbdUnitWithUfv(tbdUnit, ufv, hcData)) continue;
            }

            //Add the target location (slot position) into target storage as well. First check for an apron move.
            LocPosition hcPosition = null;
            // A position is built only when the target is a vessel location or the apron and both
            // the location ID and the slot are non-blank. Example: a slot equal to the apron block
            // name gives an apron yard position, while a vessel slot gives a position on the
            // visit's carrier visit.
            if ((divertToApron || locType == LocTypeEnum.VESSEL)
                    && (!StringUtils.isBlank(locId) && !StringUtils.isBlank(inLoc[locCtr]))) {
                if (!divertToApron) {
                    //Load/Shift-on-board to vessel and going to vessel (Not Diverting).
                    hcPosition = getVesselPosition(inVvd, inLoc[locCtr]);
                } else {
                    //Load Move over the wharf to APRON.
                    hcPosition = getApronPosition();
                }

                // A null position leaves the record without position and bin, but it is still
                // added.
                if (hcPosition != null) {
                    hcData.setEventPosition(hcPosition);
                    hcData.setEventBin(hcPosition.getPosBin());
                }
            } else {
                // Unlike the skips above, this returns from the whole method, so later units are
                // not processed while records already added stay in _hcDataList.
                LOGGER.error("Neither HC location is VESSEL, nor diverting to APRON");
                return;
            }

            // If the crane is found, its clerk vessel code and, when a POW was found, its POW
            // reference are set for each unit in turn.
            Che crane = findCheByShortName(inCheShortName);
            hcData.setEventCrane(crane);

            if (crane != null) {
                crane.setCheClerkVesselCode(vesselVisitRef);
                if (evtPow != null) {
                    crane.setCheClerkPowReference(evtPow.getPointofworkPkey());
                } else {
                    LOGGER.error("NULL crane in loadUnitInternal");
                }
            }

            // Reached only when every check above passed for this unit.
            _hcDataList.add(hcData);
        }
    }

    @Override
    public int processContainer(@NotNull HatchClerkData inHatchClerkData,
                                @NotNull List<HatchClerkData> inHCDataList) {
        // updateYard must run first because the helper is built with _yard.
        updateYard();
        UnitHandlerHelper handlerHelper = new UnitHandlerHelper(_yard, inHatchClerkData);
        // The crane entry is completed before the container is processed, and the helper's result
        // is returned unchanged.
        handlerHelper.completeCraneEntry();
        return handlerHelper.processContainer();
    }

    @Nullable
    protected PointOfWork getPointOfWorkByCheName(@NotNull String inCheName) {
        updateYard();
        return PointOfWork.findPointOfWorkByName(inCheName, _yard);
    }

    @Nullable
    protected LocPosition getApronPosition() throws BizViolation {
        updateYard();
        // Builds a yard position in the apron block with no further slot detail and BASIC20 as the
        // basic length.
        String apronBlockName = UnitHandlerUtils.getApronBlockName();
        return LocPosition.createYardPosition(_yard, apronBlockName, null, EquipBasicLengthEnum.BASIC20, false);
    }

    @Nullable
    protected Che findCheByShortName(@NotNull String inCheShortName) {
        updateYard();
        return Che.findCheByShortName(inCheShortName, _yard);
    }

    protected void populateRerouteFlexibleMtyAllowed(@NotNull HatchClerkData inHcData) {
        // Copies the AUTOSTOW_ALLOW_REROUTING_EMPTIES setting for the current user context onto
        // the record.
        inHcData.setEventRerouteFlexibleMtyAllowed(InventoryConfig.AUTOSTOW_ALLOW_REROUTING_EMPTIES.isOn(ContextHelper.getThreadUserContext()));
    }

    @NotNull
    protected Tuple<LocTypeEnum, String> getLocationTypeAndId(@NotNull String inVsselVisitRef, @NotNull String inLocSlot) {
        return UnitHandlerUtils.getLoadEventLocationData(inVsselVisitRef, inLocSlot);
    }

    /**
     * Determine if container will be diverted to apron
     *
     * @param inLocSlot
     */
    protected boolean isDivertToApron(@NotNull String inLocSlot) {
        // Requires an exact, case-sensitive match with the apron block name; any other slot text
        // means no diversion.
        String apronBlockName = UnitHandlerUtils.getApronBlockName();
        boolean divertToApron = inLocSlot.equals(apronBlockName);
        return divertToApron;
    }

    @Nullable
    protected TbdUnit getTbdUnit(Long inTbdUnitGkey) {
        // A null result makes populateHatchClerkDataList log the gkey and skip the unit.
        return (TbdUnit) HibernateApi.getInstance().get(TbdUnit.class, inTbdUnitGkey);
    }

    @Nullable
    protected UnitFacilityVisit getUfv(@NotNull String inEquipId) throws BizViolation {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // Searches by exact equipment digits, then loads the UFV by the primary key that the
        // search found.
        SearchResults results = unitFinder.findUfvByExactDigits(inEquipId, true, false);
        return (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
    }

    @NotNull
    protected LocPosition getVesselPosition(@NotNull VisitDetails inVvd, @NotNull String inSlot) throws BizViolation {
        return LocPosition.createVesselPosition(inVvd.getCvdCv(), inSlot, null);
    }

    protected boolean replaceTbdUnitWithUfv(@NotNull TbdUnit inTbdUnit,
                                            @NotNull UnitFacilityVisit inUfv,
                                            @NotNull HatchClerkData inHcData)
            throws BizViolation {
        // The TBD properties and work instruction are copied before the next instruction is read
        // back, so the read sees the merged instruction.
        inTbdUnit.copyTBDPropertiesToUfv(inUfv);
        TbdUnit.copyWiFromTbd(inUfv, inTbdUnit);
        //We now need to reassign the UFV's Work Instruction.
        WorkInstruction wi = inUfv.getNextWorkInstruction();
        inHcData.setEventWorkInstruction(wi);

        // A UFV that still has no work instruction after the merge reports failure, so the caller
        // skips the unit.
        if (wi == null) {
            Serializable tbdUnitGKey = inTbdUnit.getPrimaryKey();
            String equipId = inUfv.getPrimaryEqId();
            LOGGER.error("Problem merging work instructions from TbdUnit " + tbdUnitGKey + " to UFV " + equipId);
            return false;
        }

        return true;
    }

    protected void updateYard() {
        // Only fills an unset yard; once set, the value stays until setYard changes it.
        if (_yard == null) {
            _yard = ContextHelper.getThreadYard();
        }
    }

    protected void setYard(Yard inYard) {
        _yard = inYard;
    }

    int getHcDataListSize() {
        return _hcDataList.size();
    }

    /**
     * Builds the helper with the current _yard without calling updateYard; shouldSendMsgToECN4
     * calls updateYard beforehand.
     */
    protected boolean isPowDispatchExterhalForHcData(HatchClerkData inHatchClerkData) {
        UnitHandlerHelper uhHelper = new UnitHandlerHelper(_yard, inHatchClerkData);
        return uhHelper.isPowDispatchExternal();
    }

    @Nullable
    HatchClerkData getHcData(int inIndex) {
        // Returns null for an index past the end instead of throwing.
        return (inIndex < _hcDataList.size() ? _hcDataList.get(inIndex) : null);
    }

    void addHcData(@NotNull HatchClerkData inHcData) {
        _hcDataList.add(inHcData);
    }

}
