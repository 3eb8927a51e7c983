/*
 * Maps container-movement setters from the Xpe mediator interface onto a single unit yard visit.
 * Location fields go to a position update handler. Move timing, distance, twin and equipment-index
 * fields go to a move info bean keyed by the yard. Note, stop flag, door direction and equipment
 * coordinates are written straight onto the facility visit or its equipment. setSource, which the
 * constructor calls, must run before any setter, because each setter reads the fields it fills.
 * finishUpdate then passes the collected move info to the position handler.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.mediators.IXpeContainerMovementMutator;
import com.talbero.community.bento.datatypes.Point3D;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public final class XpwContainerMovement implements IXpeContainerMovementMutator {

	public XpwContainerMovement(UnitYardVisit inUyv) {
		setSource(inUyv);
	}

	/**
	 * Rebinds the adapter to a new yard visit. It replaces the position handler and starts a fresh
	 * move info bean, so values set for an earlier source are dropped. A null visit throws on the
	 * first dereference.
	 */
	public void setSource(UnitYardVisit inUyv) {
		_uyv = inUyv;
		_ufv = _uyv.getUyvUfv();
		_positionUpdater = new XpwPositionUpdateHandler(inUyv);
		Serializable yardGkey = _uyv.getUyvYard().getYrdGkey();
		_moveInfo = new MoveInfoBean(yardGkey);
	}

	@Override
	public void setContainermovementGkey(Long inGkey) {
	}

	@Override
	public void setContainermovementPkey(Long inPkey) {
		_uyv.setUyvPkey(inPkey);
	}

	@Override
	public void setContainermovementLocType(Character inLocType) {
		// A '%' leaves the location qualifier unset; any other character is mapped through
		// SparcsInventoryUtils first.
		if (inLocType.charValue() != '%') {
			LocTypeEnum locQualifier = SparcsInventoryUtils.getN4LocationQualifier(inLocType, true);
			_positionUpdater.setLocQualifier(locQualifier);
		}
	}

	@Override
	public void setContainermovementLocId(String inLocId) {
		_positionUpdater.setLocId(inLocId);
	}

	@Override
	public void setContainermovementLocSlot(String inLocSlot) {
		_positionUpdater.setLocSlot(inLocSlot);
	}

	@Override
	public void setContainermovementLocOrientation(Long inLocOrientation) {
		// Null leaves both the handler and the visit's door direction unchanged. Values outside 0
		// to 7 are ignored without error. For example, 3 sets AFT on the handler as its key and on
		// the facility visit as the enum.
		if (inLocOrientation == null) {
			return;
		}
		// Note Xpe defines doordir as an integer value ->   0 = UNKNOWN, 1 = ANY,
		// 2 = FWD, 3 = AFT, 4 = NORTH, 5 = SOUTH, 6 = EAST, 7 = WEST.
		if (inLocOrientation.equals(0L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.UNKNOWN.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.UNKNOWN);
		} else if (inLocOrientation.equals(1L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.ANY.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.ANY);
		} else if (inLocOrientation.equals(2L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.FWD.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.FWD);
		} else if (inLocOrientation.equals(3L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.AFT.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.AFT);
		} else if (inLocOrientation.equals(4L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.NORTH.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.NORTH);
		} else if (inLocOrientation.equals(5L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.SOUTH.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.SOUTH);
		} else if (inLocOrientation.equals(6L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.EAST.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.EAST);
		} else if (inLocOrientation.equals(7L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.WEST.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.WEST);
		}
	}

	@Override
	public void setContainermovementLocPdsCoordinates(Point3D inLocPdsCoordinates) {
		// This attributes is intended for eq
		// first get to the Unit for this ufv
		Unit unit = _ufv == null ? null : _ufv.getUfvUnit();
		//get to the UE for this unit
		UnitEquipment ue = unit == null ? null : unit.getUnitPrimaryUe();
		// and finally to the equipment, which we can set
		Equipment eq = ue == null ? null : ue.getUeEquipment();
		// A missing link anywhere in the chain (no facility visit, unit, primary unit equipment or
		// equipment) makes this a silent no-op.
		if (eq != null) {
			eq.updateEqLocPdsCoordinates(inLocPdsCoordinates);
		}
	}

	@Override
	public void setContainermovementNote(String inNote) {
		_ufv.setUfvSparcsNote(inNote);
	}

	@Override
	public void setContainermovementStop(Boolean inStop) {
		_ufv.setUfvIsSparcsStopped(inStop);
	}

	@Override
	public void setContainermovementCorrectionOnly(Boolean inCorrectionOnly) {
		// A null flag counts as false. When the flag is true, the bean is dropped, which has three
		// effects: values already set on it are lost, every move-info setter called afterwards
		// does nothing, and finishUpdate passes null to the handler.
		Boolean isCorrectionOnly = inCorrectionOnly != null && inCorrectionOnly;
		_positionUpdater.setCorrectionOnly(isCorrectionOnly);
		if (isCorrectionOnly) {
			//if it's only a correction then don't bother saving movement details
			_moveInfo = null;
		}
	}

	@Override
	public void setContainermovementHasMoveInfo(Boolean inHasMoveInfo) {
		// A null flag is treated as true. If a correction-only update has already dropped the
		// bean, the flag is not recorded anywhere.
		if (inHasMoveInfo == null) {
			inHasMoveInfo = true;
		}
		if (_moveInfo != null) {
			_moveInfo.setIsMoveInfoAvailable(inHasMoveInfo);
		}
	}

	@Override
	public void setContainermovementMoveKind(String inMoveKind) {
		if (_moveInfo != null) {
			_moveInfo.setMoveKind(WiMoveKindEnum.getEnum(inMoveKind));
		}
	}

	@Override
	public void setContainermovementDistToStart(Long inDistToStart) {
		if (_moveInfo != null) {
			_moveInfo.setDistToStart(inDistToStart);
		}
	}

	@Override
	public void setContainermovementDistOfCarry(Long inDistOfCarry) {
		if (_moveInfo != null) {
			_moveInfo.setDistOfCarry(inDistOfCarry);
		}
	}

	@Override
	public void setContainermovementTimeCarryComplete(Date inTimeCarryComplete) {
		if (_moveInfo != null) {
			// Like the other time setters here, this one stores null for any time within the first
			// second of the epoch.
			_moveInfo.setTimeCarryComplete(avoidAncientPast(inTimeCarryComplete));
		}
	}

	@Override
	public void setContainermovementTimeDispatch(Date inTimeDispatch) {
		if (_moveInfo != null) {
			_moveInfo.setTimeDispatch(avoidAncientPast(inTimeDispatch));
		}
	}

	@Override
	public void setContainermovementTimeFetch(Date inTimeFetch) {
		if (_moveInfo != null) {
			_moveInfo.setTimeFetch(avoidAncientPast(inTimeFetch));
		}
	}

	@Override
	public void setContainermovementTimeDischarge(Date inTimeDischarge) {
		if (_moveInfo != null) {
			_moveInfo.setTimeDischarge(avoidAncientPast(inTimeDischarge));
		}
	}

	@Override
	public void setContainermovementTimePut(Date inTimePut) {
		if (_moveInfo != null) {
			_moveInfo.setTimePut(avoidAncientPast(inTimePut));
		}
	}

	@Override
	public void setContainermovementTimeCarryCheFetchReady(Date inTimeCarryCheFetchReady) {
		if (_moveInfo != null) {
			_moveInfo.setTimeCarryCheFetchReady(avoidAncientPast(inTimeCarryCheFetchReady));
		}
	}

	@Override
	public void setContainermovementTimeCarryChePutReady(Date inTimeCarryChePutReady) {
		if (_moveInfo != null) {
			_moveInfo.setTimeCarryChePutReady(avoidAncientPast(inTimeCarryChePutReady));
		}
	}

	@Override
	public void setContainermovementTimeCarryCheDispatch(Date inTimeCarryCheDispatch) {
		if (_moveInfo != null) {
			_moveInfo.setTimeCarryCheDispatch(avoidAncientPast(inTimeCarryCheDispatch));
		}
	}

	@Override
	public void setContainermovementRehandleCount(Long inRehandleCount) {
		if (_moveInfo != null) {
			_moveInfo.setRehandleCount(inRehandleCount);
		}
	}

	@Override
	public void setContainermovementTwinFetch(Boolean inTwinFetch) {
		if (_moveInfo != null) {
			_moveInfo.setTwinFetch(inTwinFetch);
		}
	}

	@Override
	public void setContainermovementTwinCarry(Boolean inTwinCarry) {
		if (_moveInfo != null) {
			_moveInfo.setTwinCarry(inTwinCarry);
		}
	}

	@Override
	public void setContainermovementTwinPut(Boolean inTwinPut) {
		if (_moveInfo != null) {
			_moveInfo.setTwinPut(inTwinPut);
		}
	}

	public void setContainermovementServiceOrder(String inServiceOrder) {
		if (_moveInfo != null) {
			_moveInfo.setServiceOrder(inServiceOrder);
		}
	}

	@Override
	public void setContainermovementCheIndexFetch(Long inCheIndexFetch) {
		if (_moveInfo != null) {
			_moveInfo.setCheIndexFetch(inCheIndexFetch);
		}
	}

	@Override
	public void setContainermovementCheIndexCarry(Long inCheIndexCarry) {
		if (_moveInfo != null) {
			_moveInfo.setCheIndexCarry(inCheIndexCarry);
		}
	}

	@Override
	public void setContainermovementCheIndexPut(Long inCheIndexPut) {
		if (_moveInfo != null) {
			_moveInfo.setCheIndexPut(inCheIndexPut);
		}
	}

	/**
	 * Holds the work instruction position.
	 */
	@Override
	public void setContainermovementWiPow(String inWiPow) {
		if (_moveInfo != null) {
			_moveInfo.setWiPow(inWiPow);
		}
	}

	/**
	 * Vert Slot Pos On Carriage
	 */
	@Override
	public void setContainermovementLocSlotOnCarriage(Long inLocSlotOnCarriage) {
		if (_positionUpdater != null) {
			_positionUpdater.setLocSlotOnCarriage(inLocSlotOnCarriage);
		}
	}

	@Override
	public void setContainermovementTZArrivalTime(Date inTZArrivalTime) {
		if (_moveInfo != null) {
			// Unlike the other time setters, this one stores the arrival time without the
			// avoidAncientPast filter.
			_moveInfo.setTimeTzArrival(inTZArrivalTime);
		}
	}

	@Override
	public void setContainermovementEcsUnitRef(String inEcsUnitRef) {
		if (_moveInfo != null) {
			_moveInfo.setEcsUnitRef(inEcsUnitRef);
		}
	}

	/**
	 * Position and move info are applied only here. The direct writes to the facility visit and
	 * equipment have already happened when their setters ran.
	 */
	public void finishUpdate() {
		if (_positionUpdater != null) {
			_positionUpdater.updatePosition(_moveInfo);
		}
	}

	@Nullable
	private Date avoidAncientPast(Date inDate) {
		if (inDate == null) {
			return null;
		}
		return inDate.before(ANCIENT_PAST) ? null : inDate;
	}

	private UnitYardVisit _uyv;
	private UnitFacilityVisit _ufv;
	/**
	 * Becomes null after a correction-only update, which is why every move-info setter checks it
	 * first.
	 */
	private MoveInfoBean _moveInfo;
	private XpwPositionUpdateHandler _positionUpdater;

	/**
	 * One second after the epoch; move timestamps earlier than this are treated as absent.
	 */
	private static final Date ANCIENT_PAST = new Date(1000);
}
