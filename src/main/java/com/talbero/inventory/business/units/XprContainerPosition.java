/*
 * Adapts a unit yard visit's last known position into the container-position accessor that XPS
 * mediators read. Each getter works out one field on demand from the unit facility visit and its
 * LocPosition. The loc id and slot getters share a scheme driven by two InventoryConfig flags read
 * from the thread's user context. With GATE_OPERATIONAL_POSITION_IN_LOC_ID on, an operational
 * position goes in the loc id and the truck slot in the slot; with it off, the carrier visit id
 * goes in the loc id and an operational position in the slot. Both pick the inbound carrier visit
 * before the S60_LOADED transit state and the outbound one from then on.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.api.ITruckVisitDetails;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.mediators.IXpeContainerPositionAccessor;
import com.talbero.community.bento.datatypes.Point3D;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XprContainerPosition implements IXpeContainerPositionAccessor {

  private static final Logger LOGGER = Logger.getLogger(XprContainerPosition.class);

  /**
   * Derives the facility visit and last known position from the yard visit, so all three fields
   * agree with what the yard visit holds at construction time.
   */
  public XprContainerPosition(UnitYardVisit inUyv) {
    _uyv = inUyv;
    _ufv = _uyv.getUyvUfv();
    _lastKnownPosition = _ufv.getUfvLastKnownPosition();
  }             

  /**
   * Leaves every field null; of the getters, only orientation, PDS coordinates and slot on
   * carriage check for null before reading them.
   */
  public XprContainerPosition() {
  }

  /**
   * Takes the three values as given, so the position used here may differ from the facility
   * visit's own last known position.
   */
  public XprContainerPosition(UnitYardVisit inUyv,
                              UnitFacilityVisit inUfv,
                              LocPosition inLastKnownPosition) {
    _uyv = inUyv;
    _ufv = inUfv;
    _lastKnownPosition = inLastKnownPosition;
  }

  public Long getContainerpositionGkey() {
    return null;
  }

  public Long getContainerpositionPkey() {
    return null;
  }

  @Override
  public Character getContainerpositionLocType() {
    // Reads the loc type from the facility visit's current last known position and converts it to
    // the XPS location qualifier character.
    return SparcsInventoryUtils.getXpsLocationQualifier (_ufv.getUfvLastKnownPosition().getPosLocType());
  }

  @Override
  public String getContainerpositionLocId() {

    // Carrier positions resolve a carrier visit; any other position reports the id of its yard, or
    // null when no yard resolves.
    if (_lastKnownPosition.isCarrierPosition()) {
      CarrierVisit cv;
      // Before S60_LOADED the unit is treated as arriving, so the inbound visit is used; once
      // loaded or later, the outbound one.
      if (_ufv.isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED)) {
        cv = _lastKnownPosition.resolveInboundCarrierVisit();
      } else {
        cv = _lastKnownPosition.resolveOutboundCarrierVisit();
      }
      if(InventoryConfig.GATE_OPERATIONAL_POSITION_IN_LOC_ID.isOn(ContextHelper.getThreadUserContext())){
        //old code behavior
        LOGGER.debug("Old LOC_ID Behavior: Operational position TIP/TQ is sent in the LOC_ID");
        // With this flag on, the truck visit's own position wins even when the position carries
        // its own operational position id.
        if (InventoryConfig.GATE_OPERATIONAL_POSITION_BY_TRUCK.isOn(ContextHelper.getThreadUserContext())) {
          LOGGER.debug("Old behavior, use position of truck visit");
          return cv == null ? null : cv.getCarrierVisitPosition();
        } else {
          LOGGER.debug("New LOC_ID behavior is turned on to get operational position from lastKnownPosition operational pos id");
          String cvPosId = cv == null ? null : cv.getCarrierVisitPosition();
          String operationalPosId = _lastKnownPosition.getPosOperationalPosId();
          // The operational position id overrides the carrier visit position only when the carrier
          // is a truck and the id is set; otherwise the visit position is returned, which may be
          // null.
          if (LocTypeEnum.TRUCK.equals((cv != null ? cv.getCvCarrierMode() : null)) && operationalPosId != null) {
            LOGGER.debug("Container is on a truck, get underlying operational position of this container if not null");
            return operationalPosId;
          }
          return cvPosId;
        }
      } else {
        LOGGER.debug("New LOC_ID Behavior: CV ID passed in LOC_ID, not operational position");
        // Return CV ID instead (not operational position)
        return cv == null ? null : cv.getCvId();
      }
    } else {
      Yard yard = _lastKnownPosition.resolveYard();
      return yard == null ? null : yard.getId();
    }
  }

  @Override
  public String getContainerpositionLocSlot() {

    // A railcar slot is qualified by its car, so loc id "RC1" with slot "A" yields "RC1.A".
    if (_lastKnownPosition.getPosLocType() == LocTypeEnum.RAILCAR) {
      return _lastKnownPosition.getPosLocId()
              + "." +
              _lastKnownPosition.getPosSlot();
    } else if (LocTypeEnum.TRUCK.equals(_lastKnownPosition.getPosLocType())) {
      // In this mode the operational position already travels in the loc id, so the slot keeps the
      // plain truck slot.
      if (InventoryConfig.GATE_OPERATIONAL_POSITION_IN_LOC_ID.isOn(ContextHelper.getThreadUserContext())) {
        LOGGER.debug("OLD LOC_ID BEHAVIOR: Slot on TRUCK (1,2) is returned in the slot");
        return _lastKnownPosition.getPosSlot();
      } else {
        LOGGER.debug("NEW LOC_ID BEHAVIOR: operational position is returned in SLOT");
        CarrierVisit cv;
        if (_ufv.isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED)) {
          cv = _lastKnownPosition.resolveInboundCarrierVisit();
        } else {
          cv = _lastKnownPosition.resolveOutboundCarrierVisit();
        }
        String cvPosId = cv == null ? null : cv.getCarrierVisitPosition();
        String operationalPosId = _lastKnownPosition.getPosOperationalPosId();
        String locSlot;

        // Chooses where the operational position comes from: the truck visit alone, or the
        // position's own id falling back to the truck visit's.
        if (InventoryConfig.GATE_OPERATIONAL_POSITION_BY_TRUCK.isOn(ContextHelper.getThreadUserContext())) {
          LOGGER.debug("Old Behavior: take operational position from TRUCK");
          locSlot = cvPosId;
        } else {
          LOGGER.debug("New Behavior: take operational position for last known position");
          // use operational position id as the slot if not null
          locSlot = operationalPosId == null ? cvPosId : operationalPosId;
        }

        // An operational position is discarded when it is missing, when it only repeats the
        // carrier visit id, or when it names an exchange lane the truck has already left.
        if (locSlot == null
                || locSlot.equals(cv == null ? null : cv.getCvId()) // Operational position id is copied from CV ID if user didn't specify
                || isToClearExchangeLane(locSlot, cv)) { // Carrier has already departed from the given exchange lane
          // For a loaded unit, a slot on carriage that is set and not "0" is preferred; every
          // other case falls back to the plain slot.
          if (_ufv.isTransitState(UfvTransitStateEnum.S60_LOADED) && _lastKnownPosition.getPosSlotOnCarriage() != null &&
                  !"0".equals(_lastKnownPosition.getPosSlotOnCarriage())) { // If is Loaded, use slot on carriage otherwise the slot
            locSlot = _lastKnownPosition.getPosSlotOnCarriage();
          } else {
            locSlot = _lastKnownPosition.getPosSlot();
          }
        }

        return locSlot;
      }
    } else {
      // Other location types return the slot as is
      return _lastKnownPosition.getPosSlot();
    }
  }

  /**
   * Returns true only when the slot names the exchange lane recorded on the carrier visit's truck
   * visit details and that lane reports the carrier as no longer in it. A null slot, a null
   * carrier visit, missing truck visit details or a missing lane all give false. The lookup goes
   * through the argoRoadManager bean, keyed by the carrier visit gkey.
   */
  private boolean isToClearExchangeLane(String inLocSlot, CarrierVisit inCv) {
    if (inLocSlot == null || inCv == null){
      return false;
    }

    ArgoRoadManager argoRoadMgr = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
    ITruckVisitDetails tvd = argoRoadMgr.getTvdFromCvGkey(inCv.getCvGkey());
    if (tvd != null) {
      ExchangeLane exchangeLane = tvd.getTruckExchangeLane();
      if (exchangeLane != null && inLocSlot.equals(exchangeLane.getLaneId())) {
        if (!exchangeLane.isCarrierInLane(inCv)) {
          return true;
        }
      }
    }
    return false;
  }

  public Long getContainerpositionLocOrientation() {
    // A missing facility visit reports unknown orientation rather than failing.
    if (_ufv == null) {
      return 0L;
    }
    DoorDirectionEnum doorDirectionEnum = _ufv.getUfvDoorDirection();
    //the orientation (direction):
    //0 UNKNOWN = door direction is not known
    //1 ANY = door direction is not relevant for this unit
    //2 FWD = door direction is forward
    //3 AFT = door direction is aft
    //4 NORTH = door direction is north
    //5 SOUTH = door direction is south
    //6 EAST = door direction is east
    //7 WEST = door direction is west
    if (DoorDirectionEnum.UNKNOWN.equals(doorDirectionEnum)) {
      return 0L;
    } else if (DoorDirectionEnum.ANY.equals(doorDirectionEnum)) {
      return 1L;
    } else if (DoorDirectionEnum.FWD.equals(doorDirectionEnum)) {
      return 2L;
    } else if (DoorDirectionEnum.AFT.equals(doorDirectionEnum)) {
      return 3L;
    } else if (DoorDirectionEnum.NORTH.equals(doorDirectionEnum)) {
      return 4L;
    } else if (DoorDirectionEnum.SOUTH.equals(doorDirectionEnum)) {
      return 5L;
    } else if (DoorDirectionEnum.EAST.equals(doorDirectionEnum)) {
      return 6L;
    } else if (DoorDirectionEnum.WEST.equals(doorDirectionEnum)) {
      return 7L;
    } else {
      //Should never get here.
      return 0L;
    }
  }

  /**
   * Walks facility visit, unit, primary equipment and equipment in turn, so a null at any step
   * yields null.
   */
  @Nullable
  public Point3D getContainerpositionLocPdsCoordinates() {
    Unit unit = _ufv == null ? null : _ufv.getUfvUnit();
    UnitEquipment ue = unit == null ? null : unit.getUnitPrimaryUe();
    Equipment eq = ue == null ? null : ue.getUeEquipment();
    return eq == null ? null : eq.getEqLocPdsCoordinates();
  }

  public Long getContainerpositionLocSlotOnCarriage() {
    // Parses the slot on carriage as a number; a null position or an empty slot gives 0.
    if (_lastKnownPosition != null) {
      if (StringUtils.isNotEmpty(_lastKnownPosition.getPosSlotOnCarriage())) {
        return Long.valueOf(_lastKnownPosition.getPosSlotOnCarriage());
      }
    }
    return 0L;
  }

  private UnitYardVisit _uyv;
  private UnitFacilityVisit _ufv;
  /**
   * Position read by the loc id, slot and slot-on-carriage getters.
   */
  private LocPosition _lastKnownPosition;
}
