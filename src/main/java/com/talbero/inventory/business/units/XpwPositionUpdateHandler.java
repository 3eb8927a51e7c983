/*
 * Applies a position reported by the XPS cache to a unit's yard visit. A caller builds the handler
 * around a UnitYardVisit, fills the reported location fields through the setters, then calls
 * updatePosition, so the setters must run first. updatePosition asks needUpdate whether anything
 * changed, resolves the target position, and then either corrects or moves the unit. It tries an
 * inter-facility (IFT) move inside a block shared with the reported yard before falling back to
 * the plain location attributes. After a grounding from a rail car slot it dismounts the chassis
 * and posts an XPS task for it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.model.YrdBlkSharedYard;
import com.talbero.argo.business.model.YrdBlkSupplement;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.xpsmessage.IXpsMessageContext;
import com.talbero.xpscache.xpsmessage.IXpsMessageContextFactory;
import com.talbero.xpscache.xpsmessage.IXpsMessageTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XpwPositionUpdateHandler {
	
	/**
	 * Location type as reported; while it is null needUpdate returns false, so updatePosition does
	 * nothing.
	 */
	private LocTypeEnum _locQualifier;
	/**
	 * For TRUCK, an id longer than one character that starts with '@' keeps the old truck slot;
	 * for YARD it is compared with the last known loc id and with the shared yards' loc ids.
	 */
	private String _locId;
	private String _locSlot;
	private String _locOrientation;
	/**
	 * Chooses correctPosition over moveUnit; it stays false unless set, so a real move is the
	 * default.
	 */
	private boolean _isCorrectionOnly;
	/**
	 * The facility visit and unit are fetched through this reference on each use rather than
	 * cached, so every check sees the current last known position.
	 */
	private final UnitYardVisit _uyv;
	
	/**
	 * Full id of the primary equipment, or UNKNOWN_CTR_ID when the unit has none; it is used only
	 * in BizFailure messages.
	 */
	private final String _cntrId;
	
	private static final String UNKNOWN_CTR_ID = "UNKNOWN";
	
	/** Unit ID tag to be included in the debugging messages, to make them easier to correlate.
	 */
	private String _ctrIdTag;
	
    /**
     * Rail car slot reported with the position, if any.
     */
    private String _slotOnCarriage;

	
	/**
	 * The facility visit and unit are dereferenced without checks, so the visit must already carry
	 * both.
	 */
	public XpwPositionUpdateHandler(@NotNull UnitYardVisit inUyv) {
		_uyv = inUyv;

		// Snag the unit Id of this instance for debugging purposes.
		
		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		Unit unit = ufv.getUfvUnit();
		
		// The primary equipment id is used in error messages.
		Equipment equipment = unit.getPrimaryEq();

		if (equipment != null) {
			_cntrId = equipment.getEqIdFull();
		} else {
			_cntrId = UNKNOWN_CTR_ID;
		}

		_ctrIdTag = unit.getUnitId();

	}
	
	public void setLocQualifier(LocTypeEnum inLocQualifier) {
		_locQualifier = inLocQualifier;
	}
	
	public void setLocId(String inLocId) {
		_locId = inLocId;
	}
	
	public void setLocSlot(String inLocSlot) {
		_locSlot= inLocSlot;
	}

	/**
	 * Kept as a decimal string so it compares with StringUtils.equals against the stored slot on
	 * carriage, e.g. 3L becomes "3"; null clears it.
	 */
	public void setLocSlotOnCarriage(Long inLocSlotOnCarriage) {
		_slotOnCarriage = inLocSlotOnCarriage != null ? inLocSlotOnCarriage.toString() : null;
	}

	public void setLocOrientation(String inLocOrientation) {
		_locOrientation = inLocOrientation;
	}
	
	public void setCorrectionOnly(boolean inCorrectionOnly) {
		_isCorrectionOnly = inCorrectionOnly;
	}
	
	/**
	 * Throws BizFailure when no position can be resolved or when the move or correction raises a
	 * BizViolation.
	 */
	public void updatePosition(MoveInfoBean inMoveInfoBean) {
		
		if(!needUpdate()) {
			debug("Position update skipped");
			return;
		}
		
		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();
        // Read before the move, because the move replaces the last known position and
        // isDismountAction needs the earlier rail car slot.
        String currSlotOnCarriage = ufvLastKnownPosition != null ? ufvLastKnownPosition.getPosSlotOnCarriage() : null;
        // A detected IFT position wins; attribute resolution runs only when this returns null.
        LocPosition position = getPositionToUseIfIftMove();
		debug("getPositionToUseIfIftMove(): " + position);
		if(position == null) {
			debug("Position is null, try resolving using the location attributes");
			position = resolvePositionUsingLocationAttributes();
			debug("After resolving, position is: " + position);
			if (position == null) {
				throw BizFailure.create("XpwPositionUpdateHandler.updatePosition: Could not resolve Position update for ("
						+ _cntrId + ") from Cache");
			}
		}
		
		//
		//Deal with "@" tractor addresses...
		//
		if(LocTypeEnum.TRUCK.equals(_locQualifier)
				&& _locId.length() > 1
				&& _locId.charAt(0) == '@') {
			// If the new position looks like a tractor and the old one was on a truck, keep the old truck slot
			// (so XPS doesn't step on the unit's position on the truck with the operational position).
			debug("Work around to keep XPS from stepping on the units position on the truck with the operational position");
			// The old truck slot is copied only if the unit was last on a truck; otherwise the
			// resolved position is used unchanged.
			if(ufvLastKnownPosition != null
					&& LocTypeEnum.TRUCK.equals(ufvLastKnownPosition.getPosLocType())) {
				String oldSlot = ufvLastKnownPosition.getPosSlot();
				position.updatePosTruckSlot(oldSlot);
			}
		}

        try {
            // Apply the reported rail car slot
            if(_slotOnCarriage != null){
                // Set before the move or correction so the stored position carries the reported
                // rail car slot.
                position.updatePosSlotOnCarriage(_slotOnCarriage);
            }
            if (_isCorrectionOnly) {
                correctPosition(position, inMoveInfoBean);
            } else {
                moveUnit(position, inMoveInfoBean);
            }

            // Copied only when non-blank, so an empty reference leaves any existing ECS reference
            // in place.
            if (inMoveInfoBean != null && StringUtils.isNotBlank(inMoveInfoBean.getEcsUnitRef())) {
                ufv.setUfvEcsUnitReference(inMoveInfoBean.getEcsUnitRef());
            }

            // Runs after the move, so the dismount reads the unit's new grounded position as its
            // current position.
            if (isDismountAction(position, currSlotOnCarriage)) {
                dismountAndPostChsTask();
            }

        } catch (BizViolation bv) {
			// The checked BizViolation is rethrown as an unchecked BizFailure that names the
			// equipment.
			throw BizFailure.create("XpwPositionUpdateHandler.updatePosition: Could not accept Position update for ("
					+ _cntrId + ") from Cache: " + bv);
		}
	}

    /**
     * Dismount action: get the chassis coming out of the dismount and post its position update task to XPS.
     *
     * @throws BizViolation
     */
    private void dismountAndPostChsTask() throws BizViolation {
        debug("Dismount unit");
        Unit unit = _uyv.getUyvUfv().getUfvUnit();
        // A null result means there is no chassis to dismount, so no task is posted.
        Unit chsUnit = unit.dismount();
        if (chsUnit != null) {
            UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfv();
            if (chsUfv != null) {
                // If this setting is empty, pos stays null and the task still goes out with a null
                // position.
                String chsSlot = InventoryConfig.CHASSIS_DISMOUNT_SLOT.getSetting(ContextHelper.getThreadUserContext());
                LocPosition pos = null;
                LocPosition currentPos = unit.findCurrentPosition();
                // The chassis slot is resolved in the same yard as the container's current
                // position.
                Yard yard = currentPos.resolveYard();
                if (StringUtils.isNotEmpty(chsSlot)) {
                    try {
                        // Any failure to build the configured yard position falls back to the
                        // container's current position.
                        pos = LocPosition.createYardPosition(yard, chsSlot, null, chsUnit.getBasicLength(), true);
                    } catch (Exception ex) {
                        pos = currentPos;
                    }
                    debug("Chassis position: " + pos);
                } else {
                    debug("Chassis slot is empty");
                }
                debug("Post chs task");
                postTaskForDismountedChassis(chsUfv, pos);
            } else {
                debug("Chassis UFV is null");
            }
        }
    }

    private boolean isDismountAction(LocPosition inResolvedPosition, String inCurrentSlotOnCarriage) {
        // Example: a grounded target, no reported slot on carriage and a previous slot "4" gives
        // true; a previous slot of null gives false.
        boolean isDismountAction = inResolvedPosition.isGrounded() && _slotOnCarriage == null && inCurrentSlotOnCarriage != null;
        debug("IsDismountAction? " + isDismountAction);
        return isDismountAction;
    }

    protected void moveUnit(LocPosition inResolvedPosition, MoveInfoBean inMoveInfoBean) throws BizViolation {
		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		debug("Move " + ufv + " to " + inResolvedPosition);

		// Move details are passed only when the bean reports them available; otherwise the move is
		// made with null.
		if(inMoveInfoBean != null && inMoveInfoBean.isMoveInfoAvailable()) {
			ufv.move(inResolvedPosition, inMoveInfoBean, Boolean.FALSE, Boolean.FALSE);
		} else {
			ufv.move(inResolvedPosition, null, Boolean.FALSE, Boolean.FALSE);
		}
		debug("After move, unit's new position " + ufv.getUfvLastKnownPosition());
	}
	
	private void correctPosition(LocPosition inResolvedPosition, MoveInfoBean inMoveInfoBean) throws BizViolation {
		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();
		debug("Trying to correct last known position to [" + inResolvedPosition + "]");

		// Correction goes ahead unless an active receive truck transaction is found below.
		boolean isOkToCorrect = true;
		
		// A unit on a truck being reported in an exchange lane transfer zone is not corrected
		// while an active receive truck transaction exists for it.
		if (inResolvedPosition.isTransferZone() && ufvLastKnownPosition != null
				&& ufvLastKnownPosition.isTruckPosition()) {
			debug("Position is Transfer Zone [" + inResolvedPosition
					+ "] and UFV last known position is Truck position ["
					+ ufvLastKnownPosition + "]");
			// The transfer zone bin's name is used as the exchange lane id.
			String laneId = inResolvedPosition.getPosBin().getAbnName();
			if (laneId != null) {
				debug("Trying to find ExchangeLane for lane id [" + laneId
						+ "]");
				ExchangeLane lane = ExchangeLane.findById(laneId);
				if (lane != null) {
					debug("Found ExchangeLane for land id [" + laneId + "]");
					Serializable unitGkey = ufv.getUfvUnit().getUnitGkey();
					ArgoRoadManager roadMgr = (ArgoRoadManager) Roastery
							.getBean("argoRoadManager");
					debug("Trying to find a receive truck transaction");
					Serializable tranGkey = roadMgr
							.findActiveReceiveTransactionForUnit(unitGkey);
					// An active receive transaction blocks the correction, leaving the truck
					// position as it is.
					if (tranGkey != null) {						
						LOGGER.info("Found Receive TruckTransaction with gkey ["
								+ tranGkey
								+ "] for Unit ["
								+ ufv.getUfvUnit().getUnitId()
								+ "]... will skip position correction now.");
						isOkToCorrect = false;
					}
				}
			}
		}
		
		if (isOkToCorrect) {
			LOGGER.info("Correcting position [" + inResolvedPosition + "] for Unit [" + ufv.getUfvUnit().getUnitId()
					+ "].");
			// Correction, unlike moveUnit, passes the move info bean through without checking
			// whether it is available.
			ufv.moveOrCorrectPosition(inResolvedPosition, inMoveInfoBean, Boolean.FALSE);
		}
	}
	
	LocPosition resolvePositionUsingLocationAttributes() {
		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		// Resolves the reported qualifier, id, slot and orientation in the unit's facility, using
		// the unit's basic length.
		return LocPosition.resolvePosition(ufv.getUfvFacility(), _locQualifier, _locId, _locSlot, _locOrientation, ufv.getBasicLength());
	}
	
	
	/**
	 * Compares the new position coming from the Cache with the unit's last known position
	 * and decides if a position update to the domain is necessary.
	 */
	boolean needUpdate() {
        debug("Verify whether position update is required for " + _uyv.getUyvUfv().getUfvUnit());
        if (_locQualifier == null) {
            debug("Skipping update because _locQualifier is null");
            return false;
        }

		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();
		// With no stored position, any non-null qualifier triggers an update; otherwise receival
		// on a truck is skipped and the remaining cases depend on isPositionChanged.
		if (ufvLastKnownPosition == null) {
			debug("Position update needed as ufvLastKnownPosition is null");
			return true;
		}
		
		// Receival on a truck is not applied as a position update.
		return !isReceivalOnTruck() && (isPositionChanged());
	}
	
	
	boolean isPositionChanged() {
		// The assert is checked only with assertions enabled; needUpdate calls this only after its
		// own null check.
		assert (_uyv.getUyvUfv().getUfvLastKnownPosition() != null);
		LocPosition ufvLastKnownPosition = _uyv.getUyvUfv().getUfvLastKnownPosition();

		debug("LastKnownPosition: " + ufvLastKnownPosition);
		debug("isTransferZone: " + ufvLastKnownPosition.isTransferZone());
		debug("LocSlot: " + _locSlot + ", ufvPosSlot: " + ufvLastKnownPosition.getPosSlot());
		debug("LocId: " + _locId + ", ufvLocId: " + ufvLastKnownPosition.getPosLocId());
		debug("LocOrientation: " + _locOrientation + ", ufvPosOrientation: " + ufvLastKnownPosition.getPosOrientation());
		debug("LocQualifier: " + _locQualifier + ", ufvLocType: " + ufvLastKnownPosition.getPosLocType());
		debug("SlotOnCarriage: " + _slotOnCarriage + ", ufvSlotOnCarriage: " + ufvLastKnownPosition.getPosSlotOnCarriage());

		// If the incoming Pos Slot, Pos Loc Id, Pos Orientation, Pos Loc Type and Slot On Carriage are same as UFV's
		// Last Known Position fields, then we don't need to update the position.
		boolean posChanged = !StringUtils.equals(_locSlot, ufvLastKnownPosition.getPosSlot())
				|| !StringUtils.equals(_locId, ufvLastKnownPosition.getPosLocId())
				|| !StringUtils.equals(_locOrientation, ufvLastKnownPosition.getPosOrientation())
				|| !ObjectUtils.equals(_locQualifier, ufvLastKnownPosition.getPosLocType())
				|| !StringUtils.equals(_slotOnCarriage, ufvLastKnownPosition.getPosSlotOnCarriage());
		// The fields are compared null-safely, e.g. reported slot "A1" against stored "A1" with
		// the same id, orientation and type, and both slots on carriage null, gives false.
		debug("Position changed? " +  posChanged);
		return posChanged;
	}

	boolean isReceivalOnTruck() {
		// True for a TRUCK report while the visit is S30_ECIN, or while it is S20_INBOUND and the
		// unit is a reefer.
		boolean receivalOnTruck = (LocTypeEnum.TRUCK.equals(_locQualifier))
				&& (
						UfvTransitStateEnum.S30_ECIN.equals(_uyv.getUyvUfv().getUfvTransitState()) 
				||
						(UfvTransitStateEnum.S20_INBOUND.equals(_uyv.getUyvUfv().getUfvTransitState()) &&
						_uyv.getUyvUfv().getUfvUnit().isReefer())
				);
		debug("Is receival on truck? " + receivalOnTruck);
		return receivalOnTruck;
	}

    /**
     * Utility method to post the position update for the chassis coming out of telescoped container.
     *
     * @param inChsUfv - UFV of being dismounted chassis
     * @param inPos - position where chassis is after dismount.
     */
    private void postTaskForDismountedChassis(UnitFacilityVisit inChsUfv, LocPosition inPos){
        FieldChanges fc = new FieldChanges();
        // The task carries only the last known position change, which may be null when no chassis
        // slot was configured.
        fc.setFieldChange(UnitField.UFV_LAST_KNOWN_POSITION, inPos);
        IXpsMessageContextFactory contextFactory = (IXpsMessageContextFactory) Roastery
                .getBean("xpsMessageContextFactory");
        IXpsMessageContext context = contextFactory
                .getXpsMessageContextForYard(ContextHelper.getThreadYard());
        AuditEvent auditEvent = new AuditEvent(TimeUtils.getCurrentTime(),
                ContextHelper.getThreadUserId(), 2, null, inChsUfv, fc);
        List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();
        auditEvents.add(auditEvent);
        if (!auditEvents.isEmpty()) {
            Collection<IXpsMessageTask> xpsMessageTasks = context
                    .getXpsMessageTaskProcessor().createXpsMessageTasks(auditEvents);
            // Tasks are posted only if the processor produced any from the audit event.
            if (!xpsMessageTasks.isEmpty()) {
                debug("Posting the XPS Message tasks : " + xpsMessageTasks.toString());
                context.getDomainModelUpdateListener().postXpsMessageTasks(xpsMessageTasks);
                debug(" Position updated handler --> updatePosition-->postTask for dismounted chassis is completed.");
            }
        }
    }

	// True when a yard position is reported with a loc id other than the one of the last known yard position.
	boolean isAlienYardMove(){
		UnitFacilityVisit ufv = _uyv.getUyvUfv();
		LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();

		if (ufvLastKnownPosition == null) {
			debug("isAlienYardMove is returning false because the last known position of UFV is null");
			return false;
		}

		if (LocTypeEnum.YARD.equals(_locQualifier)
				&& ufvLastKnownPosition.isYardPosition()) {
			String ufvLastKnownPositionLocId = ufvLastKnownPosition.getPosLocId();
				// A stored loc id of null gives false; e.g. stored "Y1" and reported "Y2" gives
				// true.
				boolean result = ufvLastKnownPositionLocId != null && !StringUtils.equals(ufvLastKnownPositionLocId, _locId);
				if (result) {
					debug("Loc Id changed from " + ufvLastKnownPositionLocId
							+ " to "	+ _locId);
				}
				return result;
		}
		return false;
	}

	@Nullable
	private LocPosition getPositionToUseIfIftMove() {
		// Any exception during detection is logged at debug level and yields null, so
		// updatePosition falls back to the location attributes.
		try {
			UnitFacilityVisit ufv = _uyv.getUyvUfv();
			LocPosition ufvLastKnownPosition = ufv.getUfvLastKnownPosition();

			if (!isAlienYardMove()) {
				return null;
			}
			debug("isAlienYardMove returned true");

			AbstractBin ufvCurrentBin = ufvLastKnownPosition.getPosBin();
			if(ufvCurrentBin == null){
				debug("getPositionToUseIfIftMove: UFV's current bin is null");
				return null;
			}
			AbstractBlock ufvCurrentBlock = BinModelHelper.getBlockFromModelBin(ufvCurrentBin);

			String ufvLastKnownPositionLocId = ufvLastKnownPosition.getPosLocId();

			// The reported slot is resolved against the unit's current yard loc id, not the
			// reported one, so it is looked up in the current yard's block model.
			LocPosition ufvNewPosition = LocPosition.resolvePosition(ufv.getUfvFacility(), LocTypeEnum.YARD,
					ufvLastKnownPositionLocId, _locSlot, _locOrientation, ufv.getBasicLength());
			if (ufvNewPosition == null) {
				debug("Could not resolve Loc Id (" + ufvLastKnownPositionLocId + ") Loc Slot (" + _locSlot
						+ ") to a valid position");
				return null;
			}

			AbstractBin ufvNewBin = ufvNewPosition.getPosBin();
			if(ufvNewBin == null){
				return null;
			}
			AbstractBlock ufvNewBlock = BinModelHelper.getBlockFromModelBin(ufvNewBin);
			// The IFT position is accepted only if the new bin lies in the same block as the
			// current bin and that block's supplement lists the reported yard as a shared yard.
			if(ObjectUtils.equals(ufvNewBlock, ufvCurrentBlock)){
				Yard ufvLastKnownPositionYard = ufvLastKnownPosition.resolveYard();
				YrdBlkSupplement blockSupl = ufvLastKnownPositionYard.findYrdBlkSupplement(ufvCurrentBlock);
				if(blockSupl != null){
                    // The block must be shared with the reported yard
                    Set sharedYardSet = blockSupl.getYbsYbySet();
                    for (Object obj : sharedYardSet) {
                        YrdBlkSharedYard sharedYard = (YrdBlkSharedYard) obj;
                        // Matches the reported loc id against each shared yard; the first match
                        // returns the resolved position.
                        if (_locId.equals(sharedYard.getYbyYard().getLocId())) {
                            debug("IFT move detected");
                            return ufvNewPosition;
                        }
                    }
				}
				return null;
			}
			debug("Rejecting IFT move, outside its current block.");
			return null;
		}  catch (Exception e) {
			debug("Exception while detecting if there was an IFT move" + e);
			return null;
		}
	}


	/**
	 * Prefixes each message with the unit id, which the constructor captures.
	 */
	private void debug(String inMsg) {
		// Include the unit id in the debug output for easy searching.
		LOGGER.debug((_ctrIdTag + ":" + inMsg));
	}
	
	private static final Logger LOGGER = Logger.getLogger(XpwPositionUpdateHandler.class);

}
