package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: the equipment order (booking, EDO, ERO) manager (bean "equipmentOrderManager"). */
public interface IArgoEquipmentOrderManager {

  void adjustTally(Long inLong);

  void assignEROByUfvs(Long inLong0, Serializable[] inSerializable1, Long inLong2);

  void assignExportBookingByUfvs(Long inLong0, Object inValue1, Serializable[] inSerializable2, boolean inboolean3, boolean inboolean4, boolean inboolean5);

  void assignExportBookingByUfvs(Long inLong0, Long inLong1, Serializable[] inSerializable2, Boolean inBoolean3);

  void assignExportBookingByUfvs(Long inLong0, Long inLong1, Serializable[] inSerializable2, Boolean inBoolean3, boolean inboolean4);

  void assignExportBookingByUfvs(Serializable inSerializable0, Serializable inSerializable1, Serializable[] inSerializable2, boolean inboolean3);

  void assignRailOrderByUfvs(Long inLong0, Long inLong1, Serializable[] inSerializable2, Boolean inBoolean3);

  Serializable createBooking(ScopedBizUnit inScopedBizUnit0, String inString1, CarrierVisit inCarrierVisit2, FreightKindEnum inFreightKindEnum3, RoutingPoint inRoutingPoint4, RoutingPoint inRoutingPoint5, Object inValue6);

  Serializable createEquipmentOrderItem(Serializable inSerializable0, EquipType inEquipType1, Long inLong2);

  Serializable[] findEqOrderItemsByEqType(Serializable inSerializable0, EquipType inEquipType1);

  CarrierVisit getBookingVesselVisit(Serializable inSerializable);

  DomainQuery getBookingsQueryForLine(Serializable inSerializable);

  List getEqOrderItemsQtyNotMet(Long inLong);

  DomainQuery getEquipmentOrdersQueryForLine(Serializable inSerializable);

  DomainQuery getEquipmentOrdersQueryForLineAndSubTypes(Serializable inSerializable0, Serializable[] inSerializable1, EquipClassEnum inEquipClassEnum2);

  DomainQuery getEquipmentOrdersQueryForPoolPartners(Serializable inSerializable0, EquipClassEnum inEquipClassEnum1, UnitCategoryEnum inUnitCategoryEnum2, FreightKindEnum inFreightKindEnum3);

  Double getGrossWtOfSelectedEqoItem(Long inLong);

  ValueObject getOrderDetails(Serializable inSerializable);

  ValueObject getOrderDetails(String inString);

  Serializable getSharedLineBookingGkey(List<Serializable> inList0, String inString1);

  EquipmentOrderSubTypeEnum getSubTypeForEquipmentOrder(Serializable inSerializable);

  Serializable getUniqueBookingGkey(LineOperator inLineOperator0, String inString1, CarrierVisit inCarrierVisit2);

  Serializable getUniqueBookingGkey(ScopedBizUnit inScopedBizUnit0, String inString1, CarrierVisit inCarrierVisit2);

  boolean isEqTypeConformToSubstitution(LineOperator inLineOperator0, EquipType inEquipType1, EquipType inEquipType2);

  boolean isEqTypeConformToSubstitutionForDsp(ScopedBizUnit inScopedBizUnit0, EquipType inEquipType1, EquipType inEquipType2);

  boolean isPreadvisedAndReceiveLimitReached(String inString0, ScopedBizUnit inScopedBizUnit1, CarrierVisit inCarrierVisit2, EquipType inEquipType3, Unit inUnit4);

  void offHireOnHireByUfvs(Long inLong0, Serializable[] inSerializable1, Long inLong2, Serializable inSerializable3, Date inDate4, Long inLong5, Serializable inSerializable6) throws BizViolation;

  void preadviseEquipment(Serializable inSerializable0, UnitFacilityVisit inUnitFacilityVisit1, Long inLong2);

  BizResponse preadviseExportFromBarge(Long inLong0, Long inLong1, Long inLong2, UnitCategoryEnum inUnitCategoryEnum3);

  void preadviseUnitForOrderItem(Serializable inSerializable0, Unit inUnit1);

  void reserveEquipmentByUfvs(Serializable inSerializable0, Serializable[] inSerializable1, Long inLong2, boolean inboolean3);

  void unReserveFacilityVisitUnits(Serializable[] inSerializable);

  void updateBookingDetails(EdiPostingContext inEdiPostingContext0, Long inLong1, String inString2, LineOperator inLineOperator3, EquipType inEquipType4, CarrierVisit inCarrierVisit5);

  void updateOrderDetailsToUnit(Unit inUnit0, Serializable inSerializable1, Serializable inSerializable2);

  void validateUfvForUnReserve(Serializable[] inSerializable) throws BizViolation;
}
