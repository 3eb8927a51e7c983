package com.talbero.inventory.business.moves;

import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.api.ITruckTransaction;
import com.talbero.argo.business.api.ITruckVisitDetails;
import com.talbero.argo.business.sparcsio.SparcsConsts;
import com.talbero.argo.business.xps.mediators.IXpeWorkInstructionAccessor;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.units.SparcsInventoryUtils;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides an implementation of the "as-used" interface for the
 * WorkInstructionEntity as required by the XPE.
 * 
 *  @see WorkInstruction
 */

public class XprWorkInstruction implements IXpeWorkInstructionAccessor
{
    
    // - Constants ---------------------------------------------------------
    
    /** Represents a value of Zero */
    private static final Long ZIP = new Long(0);
    
    /** An instance of the Logger class */
    private static final Logger LOGGER = Logger.getLogger(XprWorkInstruction.class);
    
    // - Private data memebers ---------------------------------------------
    
    /** The work instruction entity to be used */
    private WorkInstruction _wi;
    
    /** UnitYardVisit Entity which identifies the Unit to be moved */
    private UnitYardVisit   _uyv;
    
    /** TbdUnit Entity which identifies the Tbd unit to be moved */
    private TbdUnit         _tbdUnit;
    
    private ITruckVisitDetails _tvd;
    private final ITruckTransaction _tran;
    
    // - Constructor -------------------------------------------------------
    
    /**
     * Constructs an instance of the interface implementation using the
     * entity WorkInstruction.
     *
     * @param inWi an instance of the WorkInstruction entity class.
     */
    public XprWorkInstruction(WorkInstruction inWi)
    {
        // _wi must be set first, since both lookups below read it. The helpers log lookup failures
        // themselves, so building the accessor does not fail on them.
        _wi = inWi;
        _uyv = _wi.getWiUyv();
        _tbdUnit = _wi.getWiTbdUnit();
        // Resolved once here and never refreshed. It is null when the WI has no positive truck
        // visit gkey or the lookup failed.
        _tvd = getTruckVisitDetails();
        // Resolved once here. It is null when the WI has no positive transaction gkey or the
        // lookup failed.
        _tran = getTruckTransactionDetails();
    }
    
    // - Interface Methods -------------------------------------------------
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionStrictLoad"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsStrictLoad() {
        return _wi.getWiIsStrictLoad();
    }
    
    /**
     * Returns the modelled value of "workinstruction.longInstructionNominatedChe"
     * 
     * @return Long holding the modelled value or null
     */
    public @Nullable Long getWorkinstructionNominatedChe() {
        Che nomChe = _wi.getWiNominatedChe();
        return nomChe == null ? null : nomChe.getChePkey();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionGkey"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionGkey() {
        return _wi.getWiGkey();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionPkey".  If
     * there was no XPS Pkey modelled for this WI, return Zero as a placeholder.
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionPkey() {
        Long wiPkey = _wi.getWiPkey();
        return wiPkey == null ? ZIP : wiPkey;
    }
    
    /**
     * <pre>
     * Returns the Gkey of the UnitYardVisit associated with this work
     * instruction, or null if there is none.
     * </pre>
     *
     * @return the modeled value or null
     */
    public @Nullable Long getWorkinstructionContainerGkey() {
        return _uyv == null ? null : _uyv.getUyvGkey();
    }
    
    /**
     * <pre>
     * Same as above, except use the Pkey.
     * </pre>
     *
     * @return the modeled value or null
     */
    public @Nullable Long getWorkinstructionContainerPkey() {
        return _uyv == null ? null : _uyv.getUyvPkey();
    }
    
    /**
     * Retrieve the Gkey of the TBD unit.
     * 
     * @return the modeled value or null
     */
    public @Nullable Long getWorkinstructionTbdGkey() {
        return _tbdUnit == null ? null : _tbdUnit.getTbduGkey();
    }
    
    /**
     * Retrieve the PKEY of the TBD unit.
     * 
     * @return the modeled value or null
     */
    public @Nullable Long getWorkinstructionTbdPkey() {
        return _tbdUnit == null ? null : _tbdUnit.getTbduPkey();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionMoveNumber"
     * 
     * @return Double holding the modelled value
     */
    public Double getWorkinstructionMoveNumber() {
        return _wi.getWiMoveNumber();
    }
    
    /**
     * Returns the modelled value of "workinstruction.longInstructionTranGkey"
     * 
     * @return Long holding the modelled value or null
     */
    public Long getWorkinstructionTranGkey() {
        return _wi.getWiTranGkey();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workqueueReference"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionQueueReference() {
        WorkQueue wq = _wi.getWiWorkQueue();
        // When no queue entity is attached, falls back to the queue pkey stored on the WI itself,
        // which may also be null.
        return wq == null ? _wi.getWiWqPkey() : wq.getWqPkey();
    }
    
    /**
     * Returns the modelled value of "workinstruction.dateWorkinstructionTimeStamp"
     * 
     * @return Date holding the modelled value
     */
    public Date getWorkinstructionTimeStamp() {
        return _wi.getWiTimeModified();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionSequence"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionSequence() {
        return _wi.getWiSequence();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionRangeReference"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionRangeReference() {
        return _wi.getWiArPkey();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionECHold"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionECHold() {
        return SparcsInventoryUtils.getXpsEcHold(_wi.getWiEcHold());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionIntendedCheId"
     * 
     * @return Long holding the modelled value or null
     */
    public @Nullable Long getWorkinstructionIntendedCheId() {
        Che che = _wi.getWiIntendedChe();
        // Sends the CHE id, unlike the nominated CHE, which sends the pkey.
        return che == null ? null : che.getCheId();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionMoveKind"
     * 
     * @return String holding the modelled value
     */
    public String getWorkinstructionMoveKind() {
        return SparcsInventoryUtils.getXpsMoveKind(_wi.getWiMoveKind());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionCarrierLocType"
     * 
     * @return Character holding the modelled value
     */
    public Character getWorkinstructionCarrierLocType() {
        return SparcsInventoryUtils.getXpsLocationQualifier(_wi.getWiCarrierLocType());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionCarrierLocId"
     * 
     * @return String holding the modelled value
     */
    public String getWorkinstructionCarrierLocId() {
        return _wi.getWiCarrierLocId();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionLocType"
     * 
     * @return Character holding the modelled value
     */
    public Character getWorkinstructionLocType() {
        // Reads the position directly, so the WI is expected to have one.
        return SparcsInventoryUtils.getXpsLocationQualifier(_wi.getWiPosition().getPosLocType());
    }
    
    /**
     * Returns true if our WI qualifies to be encoded as a "full rail
     * location" for transmission to XPS; which is true when:
     * <ul>
     * <li>
     * <i>Qualifier type is a rail qualifier</i>;
     * </li>
     * <li>
     * <i>The WI carrier location and position location are present and not equal</i>.
     * </li>
     * </ul>
     *
     * @return the determination
     */
    private boolean useFullRailLocNaming()
    {
        // Rail naming applies only when the qualifier is rail and the carrier and position
        // location ids differ, ignoring case. For example, carrier "TRAIN1" with position "CAR7"
        // and slot "A2" gives id "TRAIN1" and slot "CAR7.A2". Carrier "car7" with position "CAR7"
        // keeps the plain naming.
        return SparcsConsts.LOCQ_RAIL.equals(getWorkinstructionLocType()) &&
               _wi.getWiCarrierLocId() != null && _wi.getWiPosition() != null &&
               ! _wi.getWiCarrierLocId().equalsIgnoreCase(_wi.getWiPosition().getPosLocId());
    }
    
    /*
     * Create location naming as follows:
     * 
     * <ul>
     * <li>If rail qualified and carrier rail differs from position rail, then
     * revert to carrier ID & appended location ID and slot; else</li>
     * <li>Assume standard SPARCS location ID and slot.</li>
     * </ul>
     *
     * @return the location string
     */
    public String getWorkinstructionLocId() {
        // Must use the same test as getWorkinstructionLocSlot so the id and slot stay paired.
        // Changing one without the other would split a rail location.
        if (useFullRailLocNaming()) {
            return _wi.getWiCarrierLocId();
        }
        return _wi.getWiPosition().getPosLocId();
    }

    /**
     * Returns the modelled value of "workinstruction.workinstructionLocSlot"
     * 
     * @return String holding the modelled value
     */
    public String getWorkinstructionLocSlot() {
        if (useFullRailLocNaming()) {
            // The position location id moves into the slot, so no part of the location is lost
            // when the carrier id takes its place.
            return _wi.getWiPosition().getPosLocId() + "." + _wi.getWiPosition().getPosSlot();
        }
        return _wi.getWiPosition().getPosSlot();
    }
    
    /**
     * Returns the modelled value of "workinstruction.longWiLocOrientation"
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionLocOrientation() {
        // Same conversion as getWorkinstructionDoorDirection, so orientation and door direction
        // always carry the same value.
        return SparcsInventoryUtils.getXpsDoorDirection(_wi.getWiDoorDirection());
    }

    /**
     * Returns the modeled slot on carriage.
     *
     * @return the modeled value or zero
     */
    public Long getWorkinstructionLocSlotOnCarriage()
    {

        // A null position or an empty slot yields 0. A non-numeric slot makes Long.valueOf throw
        // NumberFormatException.
        if (_wi.getWiPosition() != null && StringUtils.isNotEmpty(_wi.getWiPosition().getPosSlotOnCarriage())) {
            return Long.valueOf(_wi.getWiPosition().getPosSlotOnCarriage());
        }
        return 0L;
    }

    /**
     * Returns the modelled value of "workinstruction.workinstructionTwislockType"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionTwistLockType() {
        return SparcsInventoryUtils.getXpsTwistLockType(_wi.getWiTwistLockType());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionDoorDirection"
     * 
     * @return Long holding the modelled value
     */
    public Long getWorkinstructionDoorDirection() {
        return SparcsInventoryUtils.getXpsDoorDirection(_wi.getWiDoorDirection());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionDeckingRestrict"
     * 
     * @return Character holding the modelled value
     */
    public Character getWorkinstructionDeckingRestrict() {
        return SparcsInventoryUtils.getXpsDeckingRestriction(_wi.getWiDeckingRestrict());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionTwinWith"
     * 
     * @return Character holding the modelled value
     */
    public Character getWorkinstructionTwinWith() {
        return SparcsInventoryUtils.getXpsTwinWith(_wi.getWiTwinWith());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionSuspendState"
     * 
     * @return Character holding the modelled value
     */
    public Character getWorkinstructionSuspendState() {
        return SparcsInventoryUtils.getXpsWiSuspendState(_wi.getWiSuspendState());
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionEcStateFetch"
     * 
     * @return Character holding the modelled value
     */
    public Character getWorkinstructionEcStateFetch() {
        return SparcsInventoryUtils.getXpsEcState(_wi.getWiEcStateFetch());
    }
    
    /**
     * "workinstruction.boolEcStateDispatchRequest" is not modelled.
     * 
     * Returns false
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionEcStateDispatchRequest() {
        return false;
    }
    
    /**
     * "workinstruction.boolEcStateItvDispatchRequest" is not modelled.
     * 
     * Returns false
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionEcStateItvDispatchRequest() {
        return false;
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionTwinIntendedFetch"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionTwinIntendedFetch() {
        return _wi.getWiTwinIntendedFetch();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionTwinIntendedCarry"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionTwinIntendedCarry() {
        return _wi.getWiTwinIntendedCarry();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionTwinIntendedPut"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionTwinIntendedPut() {
        return _wi.getWiTwinIntendedPut();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionIsLocked"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsLocked() {
        return _wi.getWiIsLocked();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionIsConfirmed"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsConfirmed() {
        return _wi.getWiIsConfirmed();
    }
    
    /**
     * Returns the definite-move flag of the work instruction.
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsDefiniteMove() {
        return _wi.getWiIsDefiniteMove();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionIncrementCraneLane"
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsIncrementCraneLane() {
        return _wi.getWiIsIncrementCraneLane();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolWiIsBeingDeleted"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsBeingDeleted() {
        return _wi.getWiIsBeingDeleted();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolWiIsShouldBeSent"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsShouldBeSent() {
        return _wi.getWiIsShouldBeSent();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolInstructionPWPsequenced"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsSequencedByPwp() {
        return _wi.getWiIsSequencedByPWP();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolIgnoreGateHold"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsIgnoreGateHold() {
        return _wi.getWiIsIgnoreGateHold();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionGateTruckLicense"
     * 
     * @return String holding the modelled value or null
     */
    public @Nullable String getWorkinstructionGateTruckLicense() {

        String trklLicense = null;
        if (_tvd != null) {
            trklLicense = _tvd.getTruckLicenseNbr();
        }
        return trklLicense;
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionGateBatNumber"
     * or the TranNbr if no active visit.
     * 
     * @return String holding the modelled value or null
     */
    public @Nullable String getWorkinstructionGateBatNumber()
    {
        /*
         * First try to get the bat number from the visit; else try to use
         * value of tran.tranNbr.
         */
        String batNbr = null;
        try {
            if (_tvd != null) {
                batNbr = _tvd.getTruckBatNbr();
            }
            // The tran number is used only when the visit gives no bat number. Any exception is
            // logged and the value found so far is returned, possibly null.
            if (batNbr == null && _tran != null) {
                batNbr = String.valueOf(_tran.getTranNbr());
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception while trying to resolve Truck Transaction associated with WI: " + e); //$NON-NLS-1$
        }
        return batNbr;
    }
    
    /**
     * "workinstruction.workinstructionGateDoorDirection" is not modelled.
     * 
     * @return always null
     */
    public @Nullable String getWorkinstructionGateDoorDirection() {
        return null;
    }
    
    /**
     * Returns the container position on the truck taken from the truck
     * transaction, when it is greater than zero.
     * 
     * @return String holding the modelled value or null
     */
    public @Nullable String getWorkinstructionGatePositionOnTruck()
    {
        String posOnTruck = null;
        
        try {
            if (_tran != null) {
                Integer tranCtrTrkPos = _tran.getTranCtrTruckPosition();
                // A null, zero or negative position is treated as unset and gives null.
                if (tranCtrTrkPos != null && tranCtrTrkPos.intValue() > 0) {
                    posOnTruck = Integer.toString(tranCtrTrkPos);
                }
            }
        }
        catch (Exception e) {
            LOGGER.error("Exception while trying to resolve Truck Transaction associated with WI: " + e); //$NON-NLS-1$
        }
        return posOnTruck;
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionGateTruckVisitGkey"
     * 
     * @return Long holding the modelled value or null
     */
    public @Nullable Long getWorkinstructionGateTruckVisitGkey() {
        return _wi.getWiTvGkey();
    }
    
    /**
     * This returns the swappable-delivery flag of the work instruction,
     * or false if null.
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsSwappableDelivery() {
        return _wi.getWiIsSwappableDelivery() == null ? Boolean.FALSE : _wi.getWiIsSwappableDelivery();
    }
    
    /**
     * This returns the modelled value of "workinstruction.boolIsN4PickedQueue"
     * or false if null.
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsN4PickedQueue()
    {
        return _wi.getWiIsN4SpecifiedQueue() == null ? Boolean.FALSE : _wi.getWiIsN4SpecifiedQueue();
    }
    
    /**
     * Returns the modelled value of "workinstruction.workinstructionGateTranSeq"
     * 
     * @return Long holding the modelled value or null
     */
    public @Nullable Long getWorkinstructionGateTranSeq() {
        Integer gateTranSeq = _wi.getWiGateTranSeq();

        if (gateTranSeq != null) {
            // Widens the Integer to a Long; a null value stays null.
            return  (long) gateTranSeq;
        }
        return null;
    }
    
    /**
     * "workinstruction.workinstructionWaterside" is not modelled.
     * 
     * @return always false
     */
    public Boolean getWorkinstructionIsWaterSide()
    {
        return false;
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolWiIsTandemWithNext"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsTandemWithNext() {
        return _wi.getWiIsTandemWithNext();
    }
    
    /**
     * Returns the modelled value of "workinstruction.boolWiIsTandemWithPrevious"
     * 
     * @return Boolean holding the modelled value
     */
    public Boolean getWorkinstructionIsTandemWithPrevious() {
        return _wi.getWiIsTandemWithPrevious();
    }

    /**
     * This returns the modeled Truck Transaction GKey.
     * 
     * @return Long value or null
     */
    public @Nullable Long getWorkinstructionGateTruckTransactionGkey() {
        // Same source as getWorkinstructionTranGkey.
        return _wi.getWiTranGkey();
    }

    public Long getWorkinstructionPlannerId() {
        return _wi.getWiPlannerCreate();
    }
    
    public Date getWorkinstructionPlanTime() {
        return _wi.getWiTimeCreated();
    }
    
    public @Nullable Long getWorkinstructionHistoryPowReference() {
        return _wi.getMvhsPowPkey();
    }
    
    public Long getWorkinstructionTruckVisitReference() {
        return _wi.getWiTruckVisitRef();
    }
    
    public Long getWorkinstructionModifierId() {
        return _wi.getWiPlannerModify();
    }
    
    public Date getWorkinstructionModifiedTime() {
        // Same source as getWorkinstructionTimeStamp.
        return _wi.getWiTimeModified();
    }
    
    public Date getWorkinstructionTZArrivalTime() {
        return _wi.getMvhsTZArrivalTime();
    }
    
    public Long getWorkinstructionXpsObjectVersion() {
        return _wi.getWiXpsObjectVersion();
    }
    
    public Long getWorkinstructionCreatedByTool() {
        return SparcsInventoryUtils.getXPSCreateTool(_wi.getWiCreateTool());
    }
    
    public Date getWorkinstructionEstimatedMoveTime() {
        return _wi.getWiEstimatedMoveTime();
    }
    
    
    public String getWorkinstructionServiceOrder() {
    	return _wi.getWiServiceOrder();
    }    
    
    public Long getWorkinstructionPoolLevel() {
    	return _wi.getWiPoolLevel();
    }
    
    public @Nullable Long getWorkinstructionHistoryPoolRef() {
    	return _wi.getMvhsPoolPkey();
    }

    public @Nullable String getWorkinstructionChassisType() {
    	return null;
    }    
    
    public String getWorkinstructionOriginalFromQual() {
    	return _wi.getWiOriginalFromQual();
    }

    public String getWorkinstructionAssignedChassId() {
    	return _wi.getWiAssignedChassId();
    	
    }    
    
    public String getWorkinstructionYardMoveFilter() {
    	return _wi.getWiYardMoveFilter();
    }    
    
    public Long getWorkinstructionActualSequence() {
    	return _wi.getWiActualSequence();
    	
    }

    @Nullable
    public Long getWorkinstructionEmtTimeHorizonMin() {
        // A null horizon is sent as -1, so this never returns null.
        if (_wi.getWiEmtTimeHorizonMin() == null) {
            return -1L;
        }
        return _wi.getWiEmtTimeHorizonMin();
    }

    public Boolean getWorkinstructionCanPair() {
        // Always true, whatever the WI holds.
        return Boolean.TRUE;
    }

    public String getWorkinstructionPairWith() {
        return _wi.getWiPairWith();
    }

    public Boolean getWorkinstructionIsBIMSwappable() {
        // A null flag counts as swappable here, while a null alarm flag below counts as no alarm.
        return _wi.getWiIsBimSwappable() == null ? true : _wi.getWiIsBimSwappable().booleanValue();
    }

    public Boolean getWorkinstructionHasActiveAlarm() {
        return _wi.getWiHasActiveAlarm() == null ? false : _wi.getWiHasActiveAlarm().booleanValue();
    }

    public Long getWorkinstructionAssignedYardCraneRef() {
        Che che = _wi.getWiAssignedYardCrane();
        // Null when no yard crane is assigned. Like the nominated CHE, it sends the pkey.
        return che == null ? null : che.getChePkey();
    }

    public Long getWorkinstructionYardCraneSequence() {
        return _wi.getWiYardCraneSequence();
    }

    @Nullable
    public Long getWorkinstructionActualVesselTwin() {
    WorkInstruction wi = _wi.getWiActualVesselTwinWi();
    // Pkey of the twin WI. It is null when there is no twin or the twin has no pkey.
    return wi == null ? null : wi.getWiPkey();
    }

    public Long getWorkinstructionHistoryStartDistance() {
        Long dts = _wi.getMvhsDistToStart();
        // A null distance is sent as 0.
        return  dts != null  ? dts : 0L;
    }

    public Long getWorkinstructionHistoryCarryDistance() {
        Long dts = _wi.getMvhsDistOfCarry();
        // A null distance is sent as 0, as for the start distance.
        return  dts != null  ? dts : 0L;
    }
    
    public Long getWorkinstructionConfMoveStage() {
    	return SparcsInventoryUtils.getXpsMoveStage(_wi.getWiConfirmedMoveStage());
    }


    /**
     * This will return the associated TruckVisitDetails object,
     * null when not found
     *
     * @return WorkInstruction TruckVisitDetails object, or null
     */
    @Nullable
    private ITruckVisitDetails getTruckVisitDetails() {
        ITruckVisitDetails tvd = null;
        try {
            Long cvGkey = _wi.getWiTvGkey();
            // Only positive gkeys are looked up; null, zero or negative means no visit. The
            // manager bean is fetched by name on each call.
            if (cvGkey != null && cvGkey > 0) {
                ArgoRoadManager argoRoadMgr = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
                tvd = argoRoadMgr.getTvdFromCvGkey(cvGkey);
            }
        }
        catch (Exception e) {
            // The error is logged and swallowed, so the accessor still builds, with a null visit.
            LOGGER.error("Exception while trying to resolve TV associated with WI: " + e); //$NON-NLS-1$
        }
        return tvd;
    }

    /**
     * This will return the associated TruckTransaction object,
     * null when not found
     *
     * @return WorkInstruction TruckTransaction object, or null
     */
    @Nullable
    private ITruckTransaction getTruckTransactionDetails() {
        ITruckTransaction tran = null;
        try {
            Long tranGkey = _wi.getWiTranGkey();
            // Same rule as the visit lookup: only positive transaction gkeys are resolved.
            if (tranGkey != null && tranGkey > 0) {
                ArgoRoadManager argoRoadMgr = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
                tran = argoRoadMgr.getTruckTransactionDetails(tranGkey);
            }
        }
        catch (Exception e) {
            // The error is logged and null returned, which leaves _tran null for the gate getters.
            LOGGER.error("Exception while trying to resolve Truck Transaction associated with WI: " + e); //$NON-NLS-1$
        }
        return tran;
    }
}
