/*
 * Finds or creates inventory units; every method throws BizViolation when it cannot. Most return
 * the UnitFacilityVisit, while the breakbulk methods and
 * createContainerizedUnitAdvisedToAllFacilities return the Unit itself. In most overload families
 * the longer form keeps the shorter one's parameters in the same order and appends more, so a
 * caller can pick the shortest form that carries what it has.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds or creates units and their visits: preadvised, stowplan, yard born, breakbulk, outgoing and TBD units.
 */
public interface IUnitFactory {

  /**
   * The second form appends a UnitCategoryEnum after the primary equipment.
   */
  UnitFacilityVisit findOrCreateIncomingRoadUnit(Facility inFacility, CarrierVisit inDeclaredIbCarrier, Equipment inPrimaryEq) throws BizViolation;
  UnitFacilityVisit findOrCreateIncomingRoadUnit(Facility inFacility, CarrierVisit inDeclaredIbCarrier, Equipment inPrimaryEq, UnitCategoryEnum inCategory) throws BizViolation;
  /**
   * The breakbulk methods work by unit id rather than by Equipment and return Unit. This one finds
   * or creates within a Complex, not a Facility, against the declared inbound carrier.
   */
  Unit findOrCreateIncomingBreakbulkUnit(Complex inComplex, String inUnitId, CarrierVisit inDeclaredIbCarrier) throws BizViolation;
  Unit createBreakbulkUnitInYard(Facility inFacility, CarrierVisit inOutboundCarrier, String inUnitId, String inYardSlot, String inYardOrientation) throws BizViolation;
  Unit createBreakbulkUnitInContainer(Facility inFacility, Unit inUnit, String inNewBreakBulkUnitId) throws BizViolation;
  /**
   * Splits inQtyMoved off the original unit into a new unit named inNewUnitId; the quantity is a
   * Double, so a fractional amount can be passed.
   */
  Unit splitBreakbulkUnit(Unit inOriginalUnit, String inNewUnitId, Double inQtyMoved) throws BizViolation;
  /**
   * The two createYardBornUnit forms differ in how the spot is given: this one takes a facility
   * and a slot string, the other a LocPosition with no separate facility argument.
   */
  UnitFacilityVisit createYardBornUnit(Facility inFacility, Equipment inEquipment, String inYardSlot, String inCreateNote) throws BizViolation;
  UnitFacilityVisit createUnitFromBundledEquipment(Facility inFacility, Equipment inDetachedEquipment, String inSlot, String inCreateNote, UnitFacilityVisit inMasterUfv) throws BizViolation;
  UnitFacilityVisit createYardBornUnit(Equipment inEquipment, LocPosition inYardPos, String inCreateNote) throws BizViolation;
  /**
   * Adds the line operator to the LocPosition form; the next overload also takes a map from
   * BizRoleEnum to ScopedBizUnit for further roles.
   */
  UnitFacilityVisit createYardBornUnitWithLineOp(Equipment inEquipment, LocPosition inYardPos, String inCreateNote, ScopedBizUnit inLineOp) throws BizViolation;
  UnitFacilityVisit createYardBornUnitWithLineOp(Equipment inEquipment, LocPosition inYardPos, String inCreateNote, ScopedBizUnit inLineOp, Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation;
  /**
   * Has the same parameter lists as the two createYardBornUnitWithLineOp forms, so a caller
   * chooses between them only by method name.
   */
  UnitFacilityVisit createUnitWithoutRectify(Equipment inEquipment, LocPosition inYardPos, String inCreateNote, ScopedBizUnit inLineOp) throws BizViolation;
  UnitFacilityVisit createUnitWithoutRectify(Equipment inEquipment, LocPosition inYardPos, String inCreateNote, ScopedBizUnit inLineOp, Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation;
  /**
   * The six forms grow step by step: the second adds the POD routing point, the third the
   * equipment operator, shipper and trucking company, the fourth inMakeActive, the fifth an agent
   * and the sixth a second agent. Each step keeps all earlier parameters in place.
   */
  UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEquipId, EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark) throws BizViolation;
  UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEquipId, EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, RoutingPoint inPod) throws BizViolation;
  UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEquipId, EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper, ScopedBizUnit inTruckingCompany) throws BizViolation;
  UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEquipId, EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper, ScopedBizUnit inTruckingCompany, boolean inMakeActive) throws BizViolation;
  UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEquipId, EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper, ScopedBizUnit inTruckingCompany, boolean inMakeActive, ScopedBizUnit inAgent) throws BizViolation;
  UnitFacilityVisit findOrCreatePreadvisedUnit(Facility inFacility, String inEquipId, EquipType inEqType, UnitCategoryEnum inCategory, FreightKindEnum inFreightKind, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, RoutingPoint inPod, ScopedBizUnit inEquipmentOperator, ScopedBizUnit inShipper, ScopedBizUnit inTruckingCompany, boolean inMakeActive, ScopedBizUnit inAgent, ScopedBizUnit inAgent2) throws BizViolation;
  /**
   * The EDI forms take both an equip id and an Equipment and put the equip class and freight kind
   * near the end. The second form inserts the POD before the class and then appends inMakeActive,
   * so the two forms do not line up argument by argument.
   */
  UnitFacilityVisit findOrCreatePreadvisedUnitEdi(Facility inFacility, String inEquipId, EquipType inEqType, Equipment inEquipment, UnitCategoryEnum inCategory, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, EquipClassEnum inEquipClassEnum, FreightKindEnum inFreightKindEnum) throws BizViolation;
  UnitFacilityVisit findOrCreatePreadvisedUnitEdi(Facility inFacility, String inEquipId, EquipType inEqType, Equipment inEquipment, UnitCategoryEnum inCategory, ScopedBizUnit inLineOp, CarrierVisit inIbCarrier, CarrierVisit inObCarrier, DataSourceEnum inDataSourceEnum, String inRemark, RoutingPoint inPod, EquipClassEnum inEquipClassEnum, FreightKindEnum inFreightKindEnum, boolean inMakeActive) throws BizViolation;
  /**
   * The barge forms add inIftFcyList and then inArriveSlot, with the unit category kept between
   * them.
   */
  UnitFacilityVisit findOrCreateBargeStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility, UnitCategoryEnum inUnitCategory) throws BizViolation;
  UnitFacilityVisit findOrCreateBargeStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility, List<Facility> inIftFcyList, UnitCategoryEnum inUnitCategory) throws BizViolation;
  UnitFacilityVisit findOrCreateBargeStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility, List<Facility> inIftFcyList, UnitCategoryEnum inUnitCategory, String inArriveSlot) throws BizViolation;
  /**
   * The first two stowplan forms take no freight kind or category; the last two add inIftFcyList,
   * a FreightKindEnum and a UnitCategoryEnum. Each pair has a form that appends the arrive slot.
   */
  UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility) throws BizViolation;
  UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility, String inArriveSlot) throws BizViolation;
  UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility, List<Facility> inIftFcyList, FreightKindEnum inFreightKind, UnitCategoryEnum inCategoryEnum) throws BizViolation;
  UnitFacilityVisit findOrCreateStowplanUnit(Equipment inEq, CarrierVisit inVesselVisit, ScopedBizUnit inScopedBizUnit, Facility inUfvFacility, List<Facility> inIftFcyList, FreightKindEnum inFreightKind, UnitCategoryEnum inCategoryEnum, String inArriveSlot) throws BizViolation;
  /**
   * Takes the create note first, unlike the yard-born methods, where the note follows the
   * position; the second form appends a role map.
   */
  UnitFacilityVisit createContainerizedUnit(String inCreateNote, Facility inFacility, CarrierVisit inIbCv, CarrierVisit inObCv, Equipment inPrimaryEq, String inArriveSlot, String inArriveOrientation, ScopedBizUnit inLineOperator) throws BizViolation;
  UnitFacilityVisit createContainerizedUnit(String inCreateNote, Facility inFacility, CarrierVisit inIbCv, CarrierVisit inObCv, Equipment inPrimaryEq, String inArriveSlot, String inArriveOrientation, ScopedBizUnit inLineOperator, Map<BizRoleEnum, ScopedBizUnit> inBizUnitRoleMap) throws BizViolation;
  /**
   * Takes no Facility argument and returns Unit rather than UnitFacilityVisit.
   */
  Unit createContainerizedUnitAdvisedToAllFacilities(CarrierVisit inIbCv, CarrierVisit inObCv, Equipment inPrimaryEq, String inArriveSlot, String inArriveOrientation, ScopedBizUnit inLineOperator) throws BizViolation;
  /**
   * inPayloadEqs is a raw Set, so its element type is not fixed by the signature; the container
   * and the chassis each get their own accessory argument.
   */
  UnitFacilityVisit findOrCreateOutgoingUnit(Equipment inPrimaryEq, Chassis inChassis, Set inPayloadEqs, Accessory inAccessoryOnCtr, Accessory inAccessoryOnChs) throws BizViolation;
  /**
   * Returns the created TbdUnit objects as a list and takes the serial ranges and yard position as
   * strings; the second form appends a RestowTypeEnum.
   */
  List<TbdUnit> createTbdUnits(Facility inFacility, Long inCopyCount, CarrierVisit inCarrierVisit, EquipType inEqType, ScopedBizUnit inLineOperator, RoutingPoint inPOD1, UnitCategoryEnum inTbdUnitCategory, String inSerialRanges, String inYardPosition) throws BizViolation;
  List<TbdUnit> createTbdUnits(Facility inFacility, Long inCopyCount, CarrierVisit inCarrierVisit, EquipType inEqType, ScopedBizUnit inLineOperator, RoutingPoint inPOD1, UnitCategoryEnum inTbdUnitCategory, String inSerialRanges, String inYardPosition, RestowTypeEnum inRestowTypeEnum) throws BizViolation;
}
