/*
 * Takes one container record, delivered as setter callbacks from an external planning system, and
 * applies it to a unit, its facility visit and its yard visit. Position fields go to an
 * XpwPositionUpdateHandler, and move times, counts and indexes go to a MoveInfoBean; setSource
 * builds both. Many plain fields are written straight to the unit or the facility visit. Category,
 * restow reason, outbound carrier, discharge port and line operator are only stored when
 * setContainersparcsFieldUpdates receives them. finishUpdate must be called after all setters to
 * apply the position, then the restow type, then one batched reroute. Marking an update
 * correction-only drops the move info, so move setters called after that do nothing.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.xps.mediators.IXpeContainerSparcsMutator;
import com.talbero.argo.business.xps.model.XpeContainerSparcsFieldUpdates;
import com.talbero.community.bento.datatypes.Point3D;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.DamageSparcsCodeManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps per-container state between the setter callbacks and finishUpdate, so the setters and
 * finishUpdate for one container record must run on the same instance.
 */
public class XpwContainer implements IXpeContainerSparcsMutator {

	/**
	 * Delegates to setSource, so a new instance starts with fresh move info and a fresh position
	 * updater for the given visit.
	 */
	public XpwContainer(UnitYardVisit inUyv) {
		setSource(inUyv);
	}

	/**
	 * Walks from the yard visit to its facility visit and then to the unit, and caches all three.
	 * No link is null-checked, so the yard visit must already belong to a facility visit that has
	 * a unit. Calling it again replaces the position updater and the move info, which restores
	 * move info even after a correction-only update cleared it. It does not touch the stored
	 * routing values.
	 */
	public final void setSource(UnitYardVisit inUyv) {
		_uyv = inUyv;
		_ufv = _uyv.getUyvUfv();
		_unit = _ufv.getUfvUnit();
		_positionUpdater = new XpwPositionUpdateHandler(inUyv);

		// The move info is keyed by the yard's primary key.
		Serializable yardGkey = inUyv.getUyvYard().getYrdGkey();
		_moveInfo = new MoveInfoBean(yardGkey);
	}

	/**
	 * The incoming key is ignored, and the visit keeps its own primary key.
	 */
	@Override
	public void setContainersparcsGkey(Long inGkey) {
	}

	@Override
	public void setContainersparcsPkey(Long inPkey) {
		// The key is stored on the yard visit itself rather than passed to the position updater.
		_uyv.setUyvPkey(inPkey);
	}

	@Override
	public void setContainersparcsLocType(Character inLocType) {
		// Ignore '%' location types
		if (inLocType != '%') {
			// Every other type character is converted to a location qualifier and handed to the
			// position updater, which applies it when finishUpdate runs.
			LocTypeEnum locQualifier = SparcsInventoryUtils.getN4LocationQualifier(inLocType, true);
			_positionUpdater.setLocQualifier(locQualifier);
		}
	}

	@Override
	public void setContainersparcsLocId(String inLocId) {
		_positionUpdater.setLocId(inLocId);
	}

	@Override
	public void setContainersparcsLocSlot(String inLocSlot) {
		_positionUpdater.setLocSlot(inLocSlot);
	}

	@Override
	public void setContainersparcsLocOrientation(Long inLocOrientation) {
		// A null orientation leaves both the position updater and the facility visit's door
		// direction unchanged.
		if (inLocOrientation == null)
			return; //Do nothing. invalid value was passed. Logging alredy done
		
		// Codes 0 to 7 map in order to UNKNOWN, ANY, FWD, AFT, NORTH, SOUTH, EAST and WEST. Each
		// code sets both the updater's orientation key and the door direction, so for example 3
		// gives AFT on both. Any other number falls through every branch and changes nothing.
		if(inLocOrientation.equals(0L)){
			_positionUpdater.setLocOrientation(DoorDirectionEnum.UNKNOWN.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.UNKNOWN);
		} else if(inLocOrientation.equals(1L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.ANY.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.ANY);
		} else if(inLocOrientation.equals(2L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.FWD.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.FWD);
		} else if(inLocOrientation.equals(3L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.AFT.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.AFT);
		} else if(inLocOrientation.equals(4L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.NORTH.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.NORTH);
		} else if(inLocOrientation.equals(5L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.SOUTH.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.SOUTH);
		} else if(inLocOrientation.equals(6L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.EAST.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.EAST);
		} else if(inLocOrientation.equals(7L)) {
			_positionUpdater.setLocOrientation(DoorDirectionEnum.WEST.getKey());
			_ufv.setUfvDoorDirection(DoorDirectionEnum.WEST);
		}
		
	}
	
	@Override
	public void setContainersparcsLocPdsCoordinates(Point3D inLocPdsCoordinates) {
		// Each link is checked, so a visit with no unit, no primary equipment or no equipment
		// record makes this a no-op.
		Unit unit = _ufv == null ? null : _ufv.getUfvUnit();
		UnitEquipment ue = unit == null ? null : unit.getUnitPrimaryUe();
		Equipment eq = ue == null ? null : ue.getUeEquipment();

		if (eq != null) {
		    eq.updateEqLocPdsCoordinates(inLocPdsCoordinates);
		}

	}

	@Override
	public void setContainersparcsNote(String inNote) {
		_ufv.setUfvSparcsNote(inNote);
	}

	@Override
	public void setContainersparcsStop(Boolean inStop) {
		_ufv.setUfvIsSparcsStopped(inStop);
	}

	@Override
	public void setContainersparcsCorrectionOnly(Boolean inCorrectionOnly) {
		// Null counts as false, so only an explicit true marks the update as correction-only.
		Boolean isCorrectionOnly = inCorrectionOnly != null && inCorrectionOnly;
		_positionUpdater.setCorrectionOnly(isCorrectionOnly);
		
		// Clearing the move info turns every later move setter into a no-op, and finishUpdate then
		// passes null to the position update. Any values already set on the move info are lost.
		if(isCorrectionOnly) //wont be creating a normal move record which would also create an event
			_moveInfo = null;
	}

	@Override
	public void setContainersparcsHasMoveInfo(Boolean inHasMoveInfo) {
		// Null means move info is available. The flag is dropped when the update is
		// correction-only.
		if (inHasMoveInfo == null) {
			inHasMoveInfo = true; // defaults to true
		}
		if(_moveInfo!=null)
			_moveInfo.setIsMoveInfoAvailable(inHasMoveInfo);
	}

	@Override
	public void setContainersparcsMoveKind(String inMoveKind) {
		// The move kind is looked up by its text, and setContainersparcsRestowReason reads it
		// later.
		if (_moveInfo != null) {
			_moveInfo.setMoveKind(WiMoveKindEnum.getEnum(inMoveKind));
		}
	}

	@Override
	public void setContainersparcsDistToStart(Long inDistToStart) {
		if (_moveInfo!=null) {
			_moveInfo.setDistToStart(inDistToStart);
		}
	}

	@Override
	public void setContainersparcsDistOfCarry(Long inDistOfCarry) {
		if (_moveInfo!=null) {
			_moveInfo.setDistOfCarry(inDistOfCarry);
		}
	}

	/**
	 * Each timestamp setter passes its value through avoidAncientPast, so times before the
	 * ANCIENT_PAST floor are stored as null.
	 */
	@Override
	public void setContainersparcsTimeCarryComplete(Date inTimeCarryComplete) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeCarryComplete(avoidAncientPast(inTimeCarryComplete));
		}
	}

    @Override
	public void setContainersparcsTimeDispatch(Date inTimeDispatch) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeDispatch(avoidAncientPast(inTimeDispatch));
		}
	}
	
	@Override
	public void setContainersparcsTimeFetch(Date inTimeFetch) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeFetch(avoidAncientPast(inTimeFetch));
		}
	}
	
	@Override
	public void setContainersparcsTimeDischarge(Date inTimeDischarge) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeDischarge(avoidAncientPast(inTimeDischarge));
		}
	}
	
	@Override
	public void setContainersparcsTimePut(Date inTimePut) {
		if (_moveInfo!=null) {
			_moveInfo.setTimePut(avoidAncientPast(inTimePut));
		}
	}
	
	@Override
	public void setContainersparcsTimeCarryCheFetchReady(Date inTimeCarryCheFetchReady) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeCarryCheFetchReady(avoidAncientPast(inTimeCarryCheFetchReady));
		}
	}

	@Override
	public void setContainersparcsTimeCarryChePutReady(Date inTimeCarryChePutReady) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeCarryChePutReady(avoidAncientPast(inTimeCarryChePutReady));
		}
	}

	@Override
	public void setContainersparcsTimeCarryCheDispatch(Date inTimeCarryCheDispatch) {
		if (_moveInfo!=null) {
			_moveInfo.setTimeCarryCheDispatch(avoidAncientPast(inTimeCarryCheDispatch));
		}
	}

    @Override
    public void setContainersparcsRehandleCount(Long inRehandleCount) {
		if (_moveInfo!=null) {
			_moveInfo.setRehandleCount(inRehandleCount);
		}
	}

    @Override
    public void setContainersparcsTwinFetch(Boolean inTwinFetch) {
		if (_moveInfo!=null) {
			_moveInfo.setTwinFetch(inTwinFetch);
		}
	}

    @Override
    public void setContainersparcsTwinCarry(Boolean inTwinCarry) {
		if (_moveInfo!=null) {
			_moveInfo.setTwinCarry(inTwinCarry);
		}
	}

    @Override
    public void setContainersparcsTwinPut(Boolean inTwinPut) {
		if (_moveInfo!=null) {
			_moveInfo.setTwinPut(inTwinPut);
		}
	}

    @Override
    public void setContainersparcsRestowAccount(String inRestowAccount) {
		if (_moveInfo!=null) {
			_moveInfo.setRestowAccount(inRestowAccount);
		}
	}

    @Override
    public void setContainersparcsServiceOrder(String inServiceOrder) {
		if (_moveInfo!=null) {
			_moveInfo.setServiceOrder(inServiceOrder);
		}
	}

    @Override
    public void setContainersparcsRestowReason(String inRestowReason) {
        // Only through units on a billable restow move take the reason from the UFV's handling reason
		if (_moveInfo == null) {
			// do nothing
		} else if (UnitCategoryEnum.THROUGH.equals(_unit.getUnitCategory()) && isRestowBillableMoveKind(_moveInfo.getMoveKind())) {
            // The argument is never used; the stored reason is the key of the facility visit's
            // current handling reason. The check reads the move kind already on the move info, so
            // setContainersparcsMoveKind must run first or no billable kind is seen.
            _moveInfo.setRestowReason(_ufv.getUfvHandlingReason().getKey());
        }
	}
    @Override
    public void setContainersparcsCheIndexFetch(Long inCheIndexFetch) {
		if (_moveInfo!=null) {
			_moveInfo.setCheIndexFetch(inCheIndexFetch);
		}
	}

    @Override
    public void setContainersparcsCheIndexCarry(Long inCheIndexCarry) {
		if (_moveInfo!=null) {
			_moveInfo.setCheIndexCarry(inCheIndexCarry);
		}
	}

    @Override
    public void setContainersparcsCheIndexPut(Long inCheIndexPut) {
		if (_moveInfo!=null) {
			_moveInfo.setCheIndexPut(inCheIndexPut);
		}
	}

    @Override
    public void setContainersparcsUnVerified(Boolean inUnVerified) {
		if (_ufv != null) {
			// The sender reports unverified and the facility visit stores verified, so the value
			// is inverted: true is stored as false.
			Boolean invertedValue = !inUnVerified;
			_ufv.setUfvVerifiedYardPosition(invertedValue);
		}
	}

	@Override
	public void setContainersparcsWiPow(String inWiPow) {

		if (_moveInfo!=null) {
			_moveInfo.setWiPow(inWiPow);
		}

	
	}

	@Override
	public void setContainersparcsWiBerth(String inWiBerth) {
		if (_moveInfo != null) {
			_moveInfo.setWiBerth(inWiBerth);
		}
	}

	@Override
	public void setContainersparcsHousekeepingCurrentSlot(String inHousekeepingCurrentSlot) {
		if (_ufv != null) {
			_ufv.setUfvHousekeepingCurrentSlot(inHousekeepingCurrentSlot);
		}
	}

	@Override
	public void setContainersparcsHousekeepingFutureSlot(String inHousekeepingFutureSlot) {
		if (_ufv != null) {
			_ufv.setUfvHousekeepingFutureSlot(inHousekeepingFutureSlot);
		}
	}

	@Override
	public void setContainersparcsHousekeepingCurrentScore(Long inHousekeepingCurrentScore) {
		if (_ufv != null) {
			_ufv.setUfvHousekeepingCurrentScore(inHousekeepingCurrentScore);
		}
	}

	@Override
	public void setContainersparcsHousekeepingFutureScore(Long inHousekeepingFutureScore) {
		if (_ufv != null) {
			_ufv.setUfvHousekeepingFutureScore(inHousekeepingFutureScore);
		}
	}

    @Override
    public void setContainersparcsHousekeepingTimeStamp(Date inHousekeepingTimeStamp) {
		if (_ufv != null) {
			_ufv.setUfvHousekeepingTimeStamp(inHousekeepingTimeStamp);
		}
	}

	@Override
	public void setContainersparcsProjDischPort(String inProjDischPort){
		LOGGER.debug("setContainersparcsProjDischPort: inProjDischPort is " + inProjDischPort);
		// Routing is fetched through ensureUnitRouting before any check. The null checks below
		// still cover the case where none comes back.
		Routing routing = _unit.ensureUnitRouting();
							
		// Null or empty text clears the projected POD and writes the routing back to the unit.
		if(inProjDischPort == null || inProjDischPort.isEmpty())
		{	
			if(routing != null){
				routing.setRtgProjectedPOD(null);
				_unit.updateUnitRouting(routing);
				
				LOGGER.debug("setContainersparcsProjDischPort: setting projected POD in routing to null");
			}
			return;
		}
		// '%' leaves the projected POD as it is. Any other code must name a known routing point,
		// or the update is logged and dropped.
		if(routing != null && !"%".equals(inProjDischPort))
		{
			RoutingPoint rp = RoutingPoint.findRoutingPoint(inProjDischPort);
			
			if(rp == null){
				LOGGER.error("setContainersparcsProjDischPort: could not accept update - no routing for " + inProjDischPort);
				return;
			}
			else
			{
				LOGGER.debug("setContainersparcsProjDischPort: found routing for " + inProjDischPort + ", success");
			}
			
			routing.setRtgProjectedPOD(rp);
			_unit.updateUnitRouting(routing);
		}
	}

	@Override
	public void setContainersparcsFieldUpdates(Collection inFieldUpdates) {
		// Entries are applied in collection order, and a repeated field id is applied again, so
		// for stored fields the last value wins. Category, restow reason, outbound carrier, port
		// and line operator are only stored here and take effect in finishUpdate. All other fields
		// change the unit or the facility visit at once.
		for (XpeContainerSparcsFieldUpdates aFieldUpdate : (Collection<XpeContainerSparcsFieldUpdates>) inFieldUpdates) {
			int fieldId = aFieldUpdate.getContainersparcsfieldupdatesFieldId().intValue();
			String fieldValue = aFieldUpdate.getContainersparcsfieldupdatesFieldValue();
            switch (fieldId) {
				case XpwContainer.FIELD_ID_DAMAGE_CODES:
					// The damage code text is handed whole to the damage code manager for this
					// unit.
					DamageSparcsCodeManager.updateUnitDamagesBySparcsDamageCode(fieldValue, _unit);
					break;
				case XpwContainer.FIELD_ID_DAMAGE:
					// not used
					break;
				case XpwContainer.FIELD_ID_REEFER_DESIRED_CONNECT_STATE:
					// The desired power state is only pushed when it differs from what the unit
					// currently wants. A rule violation raised by the unit is swallowed and logged
					// only at debug level.
					Boolean unitWantPower = extractBoolean(fieldValue);
					if (!unitWantPower.equals(_unit.getUnitWantPowered())) {
                        try {
                            _unit.updateOnPowerStatus(_unit.getUnitIsPowered(), unitWantPower, Boolean.FALSE);
                        } catch (BizViolation bizViolation) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("ignoring bizviolation ", bizViolation);
                            }
                        }
                    }
					break;
				case XpwContainer.FIELD_ID_REEFER_ON_POWER:
					// Mirrors the case above for the actual power state. It keeps the unit's
					// desired state and passes TRUE as the last flag, where the desired-state case
					// passes FALSE.
					Boolean unitIsPowered = extractBoolean(fieldValue);
					if (!unitIsPowered.equals(_unit.getUnitIsPowered())) {
                        try {
                            _unit.updateOnPowerStatus(unitIsPowered, _unit.getUnitWantPowered(), Boolean.TRUE);
                        } catch (BizViolation bizViolation) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("ignoring bizviolation ", bizViolation);
                            }
                        }
                    }
					break;
				case XpwContainer.FIELD_ID_SEAL_1:
					_unit.setUnitSealNbr1(fieldValue);
					break;
				case XpwContainer.FIELD_ID_SEAL_2:
					_unit.setUnitSealNbr2(fieldValue);
					break;
				case XpwContainer.FIELD_ID_SEAL_3:
					_unit.setUnitSealNbr3(fieldValue);
					break;
				case XpwContainer.FIELD_ID_HEIGHT:
					// not used
					break;
				case FIELD_ID_EQUIPMENT_TYPE:
					// The equipment type is only upgraded when the unit has a primary equipment
					// record, and the change is tagged with the local user data source.
					UnitEquipment ue = _unit.getUnitPrimaryUe();
					if (ue != null) {
						Equipment equipment = ue.getUeEquipment();
						if (equipment != null) {
							equipment.upgradeEqType(fieldValue, DataSourceEnum.USER_LCL);
						}
					}
					break;
				case XpwContainer.FIELD_ID_GROSS_WEIGHT_TONNES:
					// not used
					break;
				case XpwContainer.FIELD_ID_OVERDIMENSION:
					// not used
					break;
				case XpwContainer.FIELD_ID_OVERDIMENSION_FWD_CM:
					// Out-of-gauge sizes go through extractLong, so a non-numeric value is logged
					// and stored as 0 rather than skipped.
					_unit.setUnitOogFrontCm(extractLong(fieldValue));
					break;
				case XpwContainer.FIELD_ID_OVERDIMENSION_AFT_CM:
					_unit.setUnitOogBackCm(extractLong(fieldValue));
					break;
				case XpwContainer.FIELD_ID_OVERDIMENSION_HIGH_CM:
					_unit.setUnitOogTopCm(extractLong(fieldValue));
					break;
				case XpwContainer.FIELD_ID_OVERDIMENSION_LEFT_CM:
					_unit.setUnitOogLeftCm(extractLong(fieldValue));
					break;
				case XpwContainer.FIELD_ID_OVERDIMENSION_RIGHT_CM:
					_unit.setUnitOogRightCm(extractLong(fieldValue));
					break;

				case XpwContainer.FIELD_ID_CATEGORY:
					// Category and restow reason are kept as raw text for updateRestowType and
					// updateRouting in finishUpdate.
					_xpsCategory = fieldValue;
					break;
				case XpwContainer.FIELD_ID_RESTOW_REASON:
					_xpsRestowCode = fieldValue;
					break;
				case XpwContainer.FIELD_ID_REMARK:
					// The old remark is read before the write so the property-update event records
					// both the old and the new value.
					String oldRemark = _unit.getUnitRemark();
                    _unit.setUnitRemark(fieldValue);
					FieldChanges fcs = new FieldChanges();
					fcs.setFieldChange(InventoryField.UNIT_REMARK, oldRemark, fieldValue);
					_unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, null);
					break;
                case XpwContainer.FIELD_ID_OB_CARRIER:
                    // Outbound carrier, discharge port and line operator are also deferred. A line
                    // operator alone does not trigger the reroute in finishUpdate.
                    _xpsOBCarrier = fieldValue;
                    break;
                case XpwContainer.FIELD_ID_PORT:
                    _xpsDischargePort = fieldValue;
                    break;
                case XpwContainer.FIELD_ID_LINEOP:
                    _xpsLIneOp = fieldValue;
                    break;  
                case XpwContainer.FIELD_ID_YARDMWEIGHT:
					// Null or empty weights are skipped, so the measured weight is only
					// overwritten when a value is present. Non-numeric text is logged and stored
					// as 0.0.
					if (fieldValue != null && !fieldValue.isEmpty()) {
						Double yardWeightKg = extractDouble(fieldValue) ;
						_unit.setUnitGoodsAndCtrWtKgYardMeasured(yardWeightKg);
					}
					break; 
				case XpwContainer.FIELD_ID_UNIT_FLEX_11:
					_unit.setUnitFlexString11(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UNIT_FLEX_12:
					_unit.setUnitFlexString12(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UNIT_FLEX_13:
					_unit.setUnitFlexString13(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UNIT_FLEX_14:
					_unit.setUnitFlexString14(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UNIT_FLEX_15:
					_unit.setUnitFlexString15(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UFV_FLEX_5:
					// The UFV flex fields are written to the facility visit, while the unit flex
					// fields above are written to the unit.
					_ufv.setUfvFlexString05(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UFV_FLEX_6:
					_ufv.setUfvFlexString06(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UFV_FLEX_7:
					_ufv.setUfvFlexString07(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UFV_FLEX_8:
					_ufv.setUfvFlexString08(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UFV_FLEX_9:
					_ufv.setUfvFlexString09(fieldValue);
					break;
				case XpwContainer.FIELD_ID_UFV_FLEX_10:
					_ufv.setUfvFlexString10(fieldValue);
					break;
				case XpwContainer.FIELD_ID_GROUP_CODE:
					updateRoutingGroup(fieldValue);
					break;
				case  XpwContainer.FIELD_ID_N4_STOW_FACTOR:
					// Null is stored as an empty string, unlike the stacking, section and
					// segregation factors, which are stored as given.
					_ufv.setUfvStowFactor(fieldValue != null ? fieldValue : "");
					break;
				case XpwContainer.FIELD_ID_RAS_PRIORITY:
					// Only values starting with an uppercase T set the priority. For example, TRUE
					// gives true and true gives false.
					_ufv.setUfvIsRASPriority(extractBoolean(fieldValue));
					break;
				case XpwContainer.FIELD_ID_N4_STACKING_FACTOR:
					_ufv.setUfvStackingFactor(fieldValue);
					break;
				case XpwContainer.FIELD_ID_N4_SECTION_FACTOR:
					_ufv.setUfvSectionFactor(fieldValue);
					break;
				case XpwContainer.FIELD_ID_N4_OPTIMAL_SLOT:
					if (_ufv != null) {
						_ufv.setUfvOptimalRailTZSlot(fieldValue);
					}
					break;
				case XpwContainer.FIELD_ID_PROJECTED_PORT:
					// Reuses the projected-port setter, so empty text clears the value, '%' is
					// ignored and unknown codes are logged.
					setContainersparcsProjDischPort(fieldValue);
					break;
				case XpwContainer.FIELD_ID_STOW_RESTRICTION:
					VslDeckRqmntEnum vslDeckRqmntEnum = null;
					// The value is parsed as a number: 1 means above deck, 2 means below deck, and
					// anything else means either. Text that fails to parse becomes 0.0 and so also
					// means either; for example, 2.0 gives BELOW.
					if (extractDouble(fieldValue).equals(1.0D))
					{
						vslDeckRqmntEnum = VslDeckRqmntEnum.ABOVE;
					}
					else if (extractDouble(fieldValue).equals(2.0D))
					{
						vslDeckRqmntEnum = VslDeckRqmntEnum.BELOW;
					}
					else
					{
						vslDeckRqmntEnum = VslDeckRqmntEnum.EITHER;
					}
					if (_ufv != null) {
						// The deck requirement is written on the unit, reached through the
						// facility visit.
						_ufv.getUfvUnit().setUnitDeckRqmnt(vslDeckRqmntEnum);
					}
					break;
				case XpwContainer.FIELD_ID_N4_SEGREGATION_FACTOR:
					_ufv.setUfvSegregationFactor(fieldValue);
					break;
				case XpwContainer.FIELD_ID_IB_CARRIER:
					// Resolved at once, unlike the outbound carrier, and written as the actual
					// inbound visit.
					updateIbCarrier(fieldValue);
                    break;

				case XpwContainer.FIELD_ID_MAPPED_SERVICE:
					setMappedService(fieldValue);
                    break;

				case XpwContainer.FIELD_ID_AUTO_CHE_SUITABLE:
					// Goes through the public setter, which does nothing when there is no facility
					// visit.
					setContainersparcsAutoCheSuitable(extractBoolean(fieldValue));
					break;
				case XpwContainer.FIELD_ID_REEFER_TEMP:
					GoodsBase goods = _unit.getUnitGoods();
					if (goods != null) {
						ReeferRqmnts reeferRequirements = goods.getGdsReeferRqmnts();
						if (reeferRequirements != null) {
							Double oldReferTemp = reeferRequirements.getRfreqTempRequiredC();
                            // The value arrives in hundredths of a degree Celsius, so -1850
                            // becomes -18.5. Nothing changes when the unit has no goods or no
                            // reefer requirements. Each applied change records a property-update
                            // event with the old and new temperature.
                            Double newReferTemp = extractDouble(fieldValue) / HUNDRED;
                            reeferRequirements.setRfreqTempRequiredC(newReferTemp);
							FieldChanges fieldChanges = new FieldChanges();
							fieldChanges.setFieldChange(UnitField.UNIT_GDS_RFREQ_TEMP_REQUIRED_C, oldReferTemp, newReferTemp);
							_unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fieldChanges, null);
						}
					}
					break;
                default:
					// Unknown ids are logged with their value and skipped, and the loop goes on
					// with the next entry.
					LOGGER.error("setContainersparcsFieldUpdates: Unknown field ID " + fieldId + " containing value '" + fieldValue + "'.");
                    break;
            }
		}
	}

    /**
     * Parses base-10 text with Long.parseLong. Any text it rejects is logged and returns 0, so
     * callers cannot tell a bad value from a real zero; for example, 12a gives 0.
     */
    private Long extractLong(String inXpsString) {
        long longValue = 0;

        try {
            longValue = Long.parseLong(inXpsString);
        } catch (NumberFormatException e) {
            LOGGER.error("extractLong: could not convert long from <" + inXpsString + ">");
        }

        return longValue;
    }

    /**
     * True only when the text starts with an uppercase T, so T, TRUE and Tx are true, while empty
     * text, F and t are false.
     */
    private Boolean extractBoolean(String inXpsString) {
        return (!inXpsString.isEmpty() && inXpsString.charAt(0) == 'T');
    }

	/**
	 * An unknown group code is logged and ignored. A known code replaces the routing group and
	 * records a reroute event carrying the old and new group. If the unit has no routing, nothing
	 * is written.
	 */
	private void updateRoutingGroup(String inGroupCode) {
		Group grp = Group.findGroupProxy(inGroupCode);
		if(grp == null){
			LOGGER.warn(" ufv Unit is not associated with any routing group, ignoring update on :" + _unit.getUnitId());
			return;
		}

		if (_unit != null && _unit.getUnitRouting() != null) {
			Group oldGroupCode = _unit.getUnitRouting().getRtgGroup();
            _unit.getUnitRouting().setRtgGroup(grp);
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(InventoryField.RTG_GROUP, oldGroupCode, grp);
			_unit.recordUnitEvent(EventEnum.UNIT_REROUTE, fcs, null);
        }
	}

	/**
	 * Same pattern as extractLong: text that Double.parseDouble rejects is logged and yields 0.0.
	 */
	private Double extractDouble(String inXpsString) {
        double doubleValue = 0;

        try {
            doubleValue = Double.parseDouble(inXpsString);
        } catch (NumberFormatException e) {
            LOGGER.error("extractDouble: could not convert double from <" + inXpsString + ">");
        }

        return doubleValue;
    }
    /**
     * Must run after all setter callbacks for the container. The order matters: first the position
     * is updated with the move info, then the restow type is set from the stored category, then a
     * reroute runs if a category, outbound carrier or discharge port arrived.
     */
    public void finishUpdate() {
		// Now all the fields have been done by callbacks, update the fields in the _ufv

		// Update the position
		if (_positionUpdater != null) {
			// Receives null move info when the update was marked correction-only.
			_positionUpdater.updatePosition(_moveInfo);
		}

		// Update the restow type (and the reason which comes in it)
		if ((_xpsCategory!=null) && (!_xpsCategory.isEmpty())) {
			// Runs before updateRouting, so a category that updateRouting later fills in from the
			// carrier never reaches the restow logic.
			updateRestowType();
		}

        // Restow type (and reason) updated - do the routing stuff as well
		if (((_xpsCategory!=null) && (!_xpsCategory.isEmpty()))
                || ((_xpsOBCarrier!=null) && (!_xpsOBCarrier.isEmpty()))
                || ((_xpsDischargePort!=null) && (!_xpsDischargePort.isEmpty()))) {
            // A line operator alone is not enough to reach this call.
            updateRouting();
        }
	}

	@Override
	public void setContainersparcsAutoCheSuitable(Boolean inAutoCheSuitable) {
		if(_ufv!=null)
			_ufv.setUfvIsAutoCheSuitable(inAutoCheSuitable);

	}

    /**
     * Update category, carrier and pod on the UFV
     *
     */
    private void updateRouting() {
        // Carrier visits and the port of loading are resolved against the thread's yard, that
        // yard's facility and the facility's complex.
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        FieldChanges fcs = new FieldChanges();
        boolean clearThePort = false;  // true when shufflingThe unit

        // Update the carrier first, update category only if not been passed by XPS
        if (_xpsOBCarrier!=null && !_xpsOBCarrier.isEmpty()) {
            CarrierVisit cv;    // The carrier visit being added

            // The generic keywords map to the complex's generic visits. Each supplies a default
            // category only when none was sent: VESSEL defaults to E, and TRAIN, RAIL and TRUCK
            // default to I. STORAGE defaults to M and also marks the POD for clearing.
            if (VESSEL.equals(_xpsOBCarrier)) {
                cv = CarrierVisit.getGenericVesselVisit(complex);
                if (_xpsCategory == null) {
                    _xpsCategory = String.valueOf('E');
                }
            } else if (TRAIN.equals(_xpsOBCarrier) || RAIL.equals(_xpsOBCarrier)) {
                cv = CarrierVisit.getGenericTrainVisit(complex);
                if (_xpsCategory == null) {
                    _xpsCategory = String.valueOf('I');
                }
            } else if (TRUCK.equals(_xpsOBCarrier)) {
                cv = CarrierVisit.getGenericTruckVisit(complex);
                if (_xpsCategory == null) {
                    _xpsCategory = String.valueOf('I');
                }
            } else if (STORAGE.equals(_xpsOBCarrier)) {
                cv = CarrierVisit.getGenericCarrierVisit(complex);
                clearThePort = true;
                if(_xpsCategory == null){
                    _xpsCategory = String.valueOf('M');
                }
            } else {
                // Any other text is tried first as a vessel visit at this facility, then as a
                // train visit. A train visit leaves the category unset for through and storage
                // units.
                cv = CarrierVisit.findVesselVisit(facility, _xpsOBCarrier);
                if (cv != null) {
                    if (_xpsCategory == null) {
                        _xpsCategory = String.valueOf('E');
                    }
                } else {
                    // Not a vessel visit, try a train visit of the same name
                    cv = CarrierVisit.findTrainVisit(complex, facility, _xpsOBCarrier);
                    if (cv != null) {
                        if (_xpsCategory == null && !UnitCategoryEnum.THROUGH.equals(_unit.getUnitCategory()) && !UnitCategoryEnum.STORAGE.equals(_unit.getUnitCategory())) {
                            _xpsCategory = String.valueOf('I');
                        }
                    }
                }
            }
            if(cv == null){
                // A carrier that cannot be resolved aborts the whole reroute, so none of the other
                // stored changes are posted.
                LOGGER.error("updateRouting: could not accept reroute from Sparcs - invalid OB carrier  " + _xpsOBCarrier);
                return;
            }
            // Records the new intended outbound visit by its key.
            fcs.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, cv.getCvGkey());
        }

        // XPS gives us the CP_CTR_CATEGORY values; we need to map those to N4 values
        if (_xpsCategory != null && !_xpsCategory.isEmpty()) {
            // Only the first character is used. An unknown letter aborts the reroute without
            // posting anything, including a carrier already recorded above.
            switch(_xpsCategory.charAt(0)) {
                case 'D':
                    updateCategory(UnitCategoryEnum.DOMESTIC, fcs);
                    break;
                case 'E':
                    /* In addition to setting the category, make sure the POL is set in the routing, in case it was wrong before or this is new for us, which will ensure it's
                       considered a local unit (if POL is in the local complex) */
                    updateCategory(UnitCategoryEnum.EXPORT, fcs);
                    // Export sets the port of loading to this facility's routing point.
                    fcs.setFieldChange(UnitField.UFV_POL, facility.getFcyRoutingPoint().getPointGkey());
                    break;
                case 'I':
                    updateCategory(UnitCategoryEnum.IMPORT, fcs);
                    break;
                case 'M':   // Storage
                    clearThePort = true;
                    updateCategory(UnitCategoryEnum.STORAGE, fcs);
                    // Storage also requests the generic outbound visit and the local port of
                    // loading, and marks the POD for clearing.
                    fcs.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, CarrierVisit.getGenericCarrierVisit(complex).getCvGkey());
                    fcs.setFieldChange(UnitField.UFV_POL, facility.getFcyRoutingPoint().getPointGkey());
                    break;
                case 'T':
                    updateCategory(UnitCategoryEnum.TRANSSHIP, fcs);
                    break;
                default:
                    LOGGER.error("updateRouting: could not accept reroute from Sparcs - invalid category  " + _xpsCategory);
                    return;
            }
        }

        // Always update the discharge port, use XPS' POD if it's not null
        if (_xpsDischargePort != null) {
            // Null leaves the POD alone. Empty text asks for a clear only when canUpdatePod allows
            // it, and '%' leaves the POD as it is. Any other text must be a known routing point,
            // which becomes the POD with POD2 blanked; otherwise the reroute is aborted.
            if(_xpsDischargePort.isEmpty()){
                clearThePort = clearThePort || canUpdatePod();
            }else if(!"%".equals(_xpsDischargePort) && canUpdatePod()){
                RoutingPoint rp = RoutingPoint.findRoutingPoint(_xpsDischargePort);

                if (rp == null) {
                    LOGGER.error("updateRouting: could not accept reroute from Sparcs - invalid discharge port " + _xpsDischargePort);
                    return;
                }

                fcs.setFieldChange(UnitField.UFV_POD, rp.getPointGkey());
                fcs.setFieldChange(UnitField.UFV_POD2, "");
            }
        }

        //Clear the POD values if the unit should be shuffle
        if(clearThePort){
            // we are shuffling the container
            fcs.setFieldChange(UnitField.UFV_POD, "");
            // Blank values ask the reroute to clear both PODs. This step runs after the port
            // branch, so a storage carrier or storage category asks to clear the POD even when a
            // port was supplied.
            fcs.setFieldChange(UnitField.UFV_POD2, "");
        }

        // Line op
        if (_xpsLIneOp != null && !_xpsLIneOp.isEmpty()) {
            // An unknown line operator id aborts the reroute, as a bad carrier or port does.
            LineOperator lineop = LineOperator.findLineOperatorById(_xpsLIneOp);

            if (lineop == null) {
                LOGGER.error("updateRouting: could not accept reroute from Sparcs - invalid line op " + _xpsLIneOp);
                return;
            }

            fcs.setFieldChange(UnitField.UFV_LINE_OPERATOR, lineop.getBzuGkey());
        }

        try {
            // Only proceed if there's are actually some field changes to apply
            if (!fcs.getFieldSet().isEmpty()) {
                UnitReroutePosterPea reroutePoster = new UnitReroutePosterPea();                
                // All collected changes are posted together through the reroute poster for this
                // one facility visit.
                reroutePoster.updateRouting(new Serializable [] {_ufv.getPrimaryKey()}, fcs);
            }
        } catch (BizViolation inBizViolation) {
            // If something went wrong in the reroute, just log the exception. We expect XPS to ignore it.
            LOGGER.error("updateRouting: Could not update routing from SPARCS: " + inBizViolation);

            // Besides being logged, the violation is handed to the thread's message collector,
            // when one exists, so the caller can see it.
            MessageCollector mc = MessageCollectorUtils.getMessageCollector();

            if (mc != null) {
                mc.registerExceptions(inBizViolation);
            }
        }
    }
    
    /**    
	 * Behavior: Special handling for POD1 in UNIT_COMPLETE_MOVE pea. When the POD1 is set on the unit (during STOW, REROUTE or UNIT_GATE_IN) XPS should not update the POD1.
	 * In case of complete move, if the destination includes a vessel visit and complete move is run and then later if the vessel is unassigned then pod1 will be null. 
	 * But XPS will send blank data, and it will set the POD1 to null. So, we are adding this condition.
	 */
    private boolean canUpdatePod() {
		// For example, a caller whose external user id ends with :COMPLETE_MOVE, on a unit whose
		// routing already has a POD1, gets false. A missing routing, a missing POD1 or any other
		// user id gives true.
		if (ContextHelper.getThreadExternalUserId() != null && ContextHelper.getThreadExternalUserId().endsWith(":COMPLETE_MOVE") && _unit.getUnitRouting() != null
				&& _unit.getUnitRouting().getRtgPOD1() != null) {
			return false;
		}
		
		return true;
	}

	private void updateIbCarrier(String inIbCarrier) {
        // Empty text is skipped. Carrier keywords and names resolve the same way as the outbound
        // carrier, but no category is derived. An unknown name is logged and the inbound visit is
        // left unchanged.
        if(ArgoUtils.isNotEmpty(inIbCarrier)) {
			Yard yard = ContextHelper.getThreadYard();
			Facility facility = yard.getYrdFacility();
			Complex complex = facility.getFcyComplex();
			CarrierVisit cv;

			if (VESSEL.equals(inIbCarrier)) {
				cv = CarrierVisit.getGenericVesselVisit(complex);
			} else if (TRAIN.equals(inIbCarrier) || RAIL.equals(inIbCarrier)) {
				cv = CarrierVisit.getGenericTrainVisit(complex);
			} else if (TRUCK.equals(inIbCarrier)) {
				cv = CarrierVisit.getGenericTruckVisit(complex);
			} else if (STORAGE.equals(inIbCarrier)) {
				cv = CarrierVisit.getGenericCarrierVisit(complex);
			} else {
				cv = CarrierVisit.findVesselVisit(facility, inIbCarrier);
				if (cv == null) {
					cv = CarrierVisit.findTrainVisit(complex, facility, inIbCarrier);
				}
			}

			if (cv == null) {
				LOGGER.error("updateIbCarrier: invalid IB carrier from SPARCS  " + inIbCarrier);
				return;
			}
			_ufv.updateActualIbCv(cv);
		}
	}

	private void setMappedService(String inMappedService) {
		// Returns quietly on empty input, a missing unit or facility visit, or an unknown service
		// code.
		if (ArgoUtils.isEmpty(inMappedService)
                || _unit == null
                || _ufv == null) {
            return;
        }

        CarrierService carrierSrvcXps = CarrierService.findCarrierService(inMappedService);

        if (carrierSrvcXps == null) {
            return;
        }

        CarrierVisit intendedObCv = _ufv.getUfvIntendedObCv();

        // A specific, non-generic intended outbound visit takes priority over the mapped service.
        if (intendedObCv != null && !intendedObCv.isGenericCv()) {
            return;
        }

        // An import unit whose actual inbound visit already carries a service keeps that service.
        if (UnitCategoryEnum.IMPORT.equals(_unit.getUnitCategory())
                && _ufv.getUfvActualIbCv() != null
                && _ufv.getUfvActualIbCv().getCvCvd() != null
                && _ufv.getUfvActualIbCv().getCvCvd().getCvdService() != null) {
            return;
    }

		Routing routing = _unit.getUnitRouting();
		// Creates the routing when the unit has none, so once the checks pass the service is
		// stored.
		routing = routing == null ? _unit.ensureUnitRouting() : routing;
    	routing.setRtgCarrierService(carrierSrvcXps);
    }

    /**
     * Adds a category change only when it differs from the unit's current category, so an
     * unchanged category adds nothing to the reroute. A null category is ignored.
     */
    private void updateCategory(UnitCategoryEnum inCategory, FieldChanges inFcs) {
        if (inCategory!=null){
            if(!inCategory.equals(_unit.getUnitCategory())){
                inFcs.setFieldChange(UnitField.UFV_CATEGORY, inCategory);
            }
        }
    }

    /**
     * Update the restow type on the UFV
     * Translates the XPS categories for restows into N4 values
     */
    private void updateRestowType() {
        // Import and storage units are logged at error level and skipped.
        UnitCategoryEnum unitCategory = _unit.getUnitCategory();

        // We don't process restows for certain categories
        if ( UnitCategoryEnum.IMPORT.equals(unitCategory) || UnitCategoryEnum.STORAGE.equals(unitCategory) ) {
			LOGGER.error("updateRestowType: XPS attempted to set Restow type on Import or Storage Unit: " + _unit);
		} else {

            if(LOGGER.isInfoEnabled()) {
				LOGGER.info("updateRestowType: XPS sent category/restow: " + _xpsCategory + '/' + _xpsRestowCode + " for unit: " + _unit);
			}

            // Couple of things we can only do given a valid restow code
            char reasonCode = (_xpsRestowCode == null || _xpsRestowCode.isEmpty()) ? ' ' : _xpsRestowCode.charAt(0);

            // For D, E and T there is no default, so an unknown reason leaves the restow type and
            // handling reason unchanged. R defaults to RESTOW with a customs reason: R with reason
            // J gives SHIFT and LINEOP, while R with no reason gives RESTOW and CUSTOMS. S resets
            // both to NONE whatever the reason.
            switch(_xpsCategory.charAt(0)) {
                case 'D':   // Domestic
                case 'E':   // Exports
                case 'T':   /*  Transshipment  - should handle transshipment restows */
                    recordN4RestowType(reasonCode, null);
                    recordN4ReasonCode(reasonCode, null);
                    break;
                case 'R':   // alternative customs restow
                    recordN4RestowType(reasonCode, RestowTypeEnum.RESTOW);
                    recordN4ReasonCode(reasonCode, HandlingReasonEnum.CUSTOMS);
                    break;
                case 'S':     // Stack Both
                    _ufv.setUfvRestowType(RestowTypeEnum.NONE);
                    _ufv.setUfvHandlingReason(HandlingReasonEnum.NONE);
                    break;

                default:
                    LOGGER.error("updateRestowType: XPS sent bad category code: " + _xpsCategory);
                    break;
            }
        }
    }

    /**
     * Update the N4 Restow type
     */
    private void recordN4RestowType(char inReasonCode, RestowTypeEnum inDefaultRestowType) {
        RestowTypeEnum n4RestowType = inDefaultRestowType;

        switch (inReasonCode) {
            case 'A': // Container was re-stowed at the request of the Terminal.
            case 'B': // Container was re-stowed at the request of the Line.
            case 'C': // Container was re-stowed at the request of the Vessel Operator
            case 'D': // Container was re-stowed at the request of CUSTOMS.
                n4RestowType = RestowTypeEnum.RESTOW;
                break;
            case 'I': // Container was shifted from its current location to another container-yard stack position at the request of the Terminal.
            case 'J': // Container was shifted from its current location to another container-yard stack position at the request of the Line.
            case 'K': // Container was shifted from its current location to another position, either at the request of the Vessel Operator
                n4RestowType = RestowTypeEnum.SHIFT;
                break;
            default:
                // Leave n4RestowType as inDefaultRestowType
        }

        if (n4RestowType != null) {
            _ufv.setUfvRestowType(n4RestowType);
        }
    }

    /**
     * Set the reason code on the UFV
     *
     */
    private void recordN4ReasonCode(char inReasonCode, HandlingReasonEnum inDefaultReasonCode) {
        HandlingReasonEnum n4ReasonCode = inDefaultReasonCode;

        switch (inReasonCode) {
            case 'A': // Container was re-stowed at the request of the Terminal.
            case 'I': // Container was shifted from its current location to another container-yard stack position at the request of the Terminal.
                n4ReasonCode = HandlingReasonEnum.TERMINAL;
                break;
            case 'B': // Container was re-stowed at the request of the Line.
            case 'J': // Container was shifted from its current location to another container-yard stack position at the request of the Line.
                n4ReasonCode = HandlingReasonEnum.LINEOP;
                break;
            case 'C': // Container was re-stowed at the request of the Vessel Operator
            case 'K': // Container was shifted from its current location to another position, either at the request of the Vessel Operator
                n4ReasonCode = HandlingReasonEnum.VESSELOP;
                break;
            case 'D': // Container was re-stowed at the request of CUSTOMS.
                n4ReasonCode = HandlingReasonEnum.CUSTOMS;
                break;
            default:
                // Leave n4ReasonCode as inDefaultReasonCode
        }

        if (n4ReasonCode != null) {
            _ufv.setUfvHandlingReason(n4ReasonCode);
        }
    }
  
	/**
	 * Used only by setContainersparcsRestowReason. A null move kind gives false.
	 */
	private Boolean isRestowBillableMoveKind(WiMoveKindEnum inMoveKind) {
        return WiMoveKindEnum.ShiftOnBoard.equals(inMoveKind) || WiMoveKindEnum.VeslDisch.equals(inMoveKind) || WiMoveKindEnum.VeslLoad.equals(inMoveKind);
    }

	@Nullable
	private Date avoidAncientPast(Date inDate) {
		if (inDate == null) {
			return null;
		}
		return inDate.before(ANCIENT_PAST) ? null : inDate;
	}

	/**
	 * Cached by setSource; _ufv and _unit are both reached from this visit.
	 */
	private UnitYardVisit _uyv;
	private UnitFacilityVisit _ufv;
	private Unit _unit;
	/**
	 * Null after a correction-only update, which is why every move setter checks it.
	 */
	private MoveInfoBean _moveInfo; // Only one per UXV

	// Commands for updating the position
	private XpwPositionUpdateHandler _positionUpdater;

	// Values set by fields that need to be processed at the end
	private String _xpsCategory;
    /**
     * Raw values stored by setContainersparcsFieldUpdates and read in finishUpdate. updateRouting
     * can fill _xpsCategory with a default, and setSource does not reset these values.
     */
    private String _xpsRestowCode;
    private String _xpsOBCarrier;
    private String _xpsDischargePort;
	private String _xpsLIneOp;

	private static final Logger LOGGER = Logger.getLogger(XpwContainer.class);
	/**
	 * Field ids carried by each entry given to setContainersparcsFieldUpdates, matched in its
	 * switch.
	 */
	private static final int FIELD_ID_DAMAGE_CODES = 1;
	private static final int FIELD_ID_DAMAGE = 2;
	private static final int FIELD_ID_REEFER_DESIRED_CONNECT_STATE = 3;
	private static final int FIELD_ID_REEFER_ON_POWER = 4;
	private static final int FIELD_ID_SEAL_1 = 5;
	private static final int FIELD_ID_SEAL_2 = 6;
	private static final int FIELD_ID_SEAL_3 = 7;
	private static final int FIELD_ID_HEIGHT = 8;
	private static final int FIELD_ID_EQUIPMENT_TYPE = 9;
	private static final int FIELD_ID_GROSS_WEIGHT_TONNES = 10;
	private static final int FIELD_ID_OVERDIMENSION = 11;
	private static final int FIELD_ID_OVERDIMENSION_FWD_CM = 12;
	private static final int FIELD_ID_OVERDIMENSION_AFT_CM = 13;
	private static final int FIELD_ID_OVERDIMENSION_HIGH_CM = 14;
	private static final int FIELD_ID_OVERDIMENSION_LEFT_CM = 15;
	private static final int FIELD_ID_OVERDIMENSION_RIGHT_CM = 16;
	private static final int FIELD_ID_CATEGORY = 17;
	private static final int FIELD_ID_RESTOW_REASON = 18;
	private static final int FIELD_ID_REMARK = 19;
    private static final int FIELD_ID_OB_CARRIER = 20;
	private static final int FIELD_ID_PORT = 21;
	private static final int FIELD_ID_LINEOP = 22;	
	private static final int FIELD_ID_YARDMWEIGHT = 23;
	private static final int FIELD_ID_UNIT_FLEX_11 = 24;
	private static final int FIELD_ID_UNIT_FLEX_12 = 25;
	private static final int FIELD_ID_UNIT_FLEX_13 = 26;
	private static final int FIELD_ID_UNIT_FLEX_14 = 27;
	private static final int FIELD_ID_UNIT_FLEX_15 = 28;
	private static final int FIELD_ID_UFV_FLEX_5 = 29;
	private static final int FIELD_ID_UFV_FLEX_6 = 30;
	private static final int FIELD_ID_UFV_FLEX_7 = 31;
	private static final int FIELD_ID_UFV_FLEX_8 = 32;
	private static final int FIELD_ID_UFV_FLEX_9 = 33;
	private static final int FIELD_ID_UFV_FLEX_10 = 34;
	private static final int FIELD_ID_GROUP_CODE = 35;
	private static final int FIELD_ID_N4_STOW_FACTOR = 36;
	private static final int FIELD_ID_RAS_PRIORITY = 37;
	private static final int FIELD_ID_N4_STACKING_FACTOR = 38;
	private static final int FIELD_ID_N4_SECTION_FACTOR = 39;
	private static final int FIELD_ID_N4_OPTIMAL_SLOT = 40;
	private static final int FIELD_ID_PROJECTED_PORT  = 41 ;
	private static final int FIELD_ID_STOW_RESTRICTION = 42;
	private static final int FIELD_ID_N4_SEGREGATION_FACTOR = 43;
	private static final int FIELD_ID_IB_CARRIER = 44;
	private static final int FIELD_ID_MAPPED_SERVICE = 45;
	private static final int FIELD_ID_REEFER_TEMP = 46;
	private static final int FIELD_ID_AUTO_CHE_SUITABLE = 47;

    // Useful String constants
    private static final String VESSEL = "VESSEL";
    /**
     * Keywords compared with the carrier text for both outbound and inbound carriers. TRAIN and
     * RAIL both select the generic train visit.
     */
    private static final String TRAIN  = "TRAIN";
	private static final String RAIL   = "RAIL";
	private static final String TRUCK  = "TRUCK";
	private static final String STORAGE = "STORAGE";
	
	/**
	 * Divisor for reefer temperatures, which are sent in hundredths of a degree.
	 */
	private static final int HUNDRED = 100;
    /**
     * 1000 ms after the Unix epoch; move times before this are treated as missing.
     */
    private static final Date ANCIENT_PAST = new Date(1000);
}
