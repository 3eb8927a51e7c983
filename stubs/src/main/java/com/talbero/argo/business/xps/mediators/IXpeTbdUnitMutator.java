package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/** Stand-in for the host framework: writes the TbdUnit fields that the XPS cache hands to the module. */
public interface IXpeTbdUnitMutator {

  void setTbdunitGkey(Long inGkey);

  void setTbdunitPkey(Long inPkey);

  void setTbdunitTbduEquipID(String inTbduEquipID);

  void setTbdunitTbduCategory(String inTbduCategory);

  void setTbdunitTbduFreightKind(String inTbduFreightKind);

  void setTbdunitTbduVisitState(String inTbduVisitState);

  void setTbdunitTbduRestowType(String inTbduRestowType);

  void setTbdunitTbduClass(String inTbduClass);

  void setTbdunitTbduPickInstruction(String inTbduPickInstruction);

  void setTbdunitTbduSerialRanges(String inTbduSerialRanges);

  void setTbdunitTbduBillOfLadingNbr(String inTbduBillOfLadingNbr);

  void setTbdunitTbduBookingNbr(String inTbduBookingNbr);

  void setTbdunitTbduDamageSeverity(String inTbduDamageSeverity);

  void setTbdunitTbduRequiresPower(Boolean inTbduRequiresPower);

  void setTbdunitTbduTemp1C(Double inTbduTemp1C);

  void setTbdunitTbduGoodsAndCtrWtKg(Double inTbduGoodsAndCtrWtKg);

  void setTbdunitTbduIsOog(Boolean inTbduIsOog);

  void setTbdunitTbduOogBackCm(Long inTbduOogBackCm);

  void setTbdunitTbduOogFrontCm(Long inTbduOogFrontCm);

  void setTbdunitTbduOogLeftCm(Long inTbduOogLeftCm);

  void setTbdunitTbduOogRightCm(Long inTbduOogRightCm);

  void setTbdunitTbduOogTopCm(Long inTbduOogTopCm);

  void setTbdunitTbduIsHazardous(Boolean inTbduIsHazardous);

  void setTbdunitTbduImdgTypes(String inTbduImdgTypes);

  void setTbdunitTbduDrayStatus(String inTbduDrayStatus);

  void setTbdunitTbduRemarks(String inTbduRemarks);

  void setTbdunitTbduFlexString01(String inTbduFlexString01);

  void setTbdunitTbduFlexString02(String inTbduFlexString02);

  void setTbdunitTbduFlexString03(String inTbduFlexString03);

  void setTbdunitTbduFlexString04(String inTbduFlexString04);

  void setTbdunitTbduFlexDate01(Date inTbduFlexDate01);

  void setTbdunitTbduFlexDate02(Date inTbduFlexDate02);

  void setTbdunitTbduFlexDate03(Date inTbduFlexDate03);

  void setTbdunitTbduFlexDate04(Date inTbduFlexDate04);

  void setTbdunitTbduFacility(String inTbduFacility);

  void setTbdunitTbduSpecialStow(String inTbduSpecialStow);

  void setTbdunitTbduEquipType(String inTbduEquipType);

  void setTbdunitTbduGradeID(String inTbduGradeID);

  void setTbdunitTbduCommodity(String inTbduCommodity);

  void setTbdunitTbduLineOperator(String inTbduLineOperator);

  void setTbdunitTbduEqOperator(String inTbduEqOperator);

  void setTbdunitTbduConsigneeBzu(String inTbduConsigneeBzu);

  void setTbdunitTbduIbCv(String inTbduIbCv);

  void setTbdunitTbduObCv(String inTbduObCv);

  void setTbdunitTbduPOD1(String inTbduPOD1);

  void setTbdunitTbduPOD2(String inTbduPOD2);

  void setTbdunitTbduRoutingGroup(String inTbduRoutingGroup);

  void setTbdunitTbduTruckingCompany(String inTbduTruckingCompany);

  void setTbdunitTbduDepartureOrderItem(String inTbduDepartureOrderItem);

  void setTbdunitTbduCondition(String inTbduCondition);

  void setTbdunitTbduMinSafeWeightKg(Double inTbduMinSafeWeightKg);

  void setTbdunitTbduTruckLicense(String inTbduTruckLicense);

  void setTbdunitTbduTransId(String inTbduTransId);

  void setTbdunitTbduPositionOnTruck(String inTbduPositionOnTruck);

  void setTbdunitTbduStowFactor(String inTbduStowFactor);

  void setTbdunitTbduIsPendingDelete(Boolean inTbduIsPendingDelete);

  void setTbdunitTbduYardPosition(String inTbduYardPosition);

  void setTbdunitTbduCarrierIncompatReason(Long inTbduCarrierIncompatReason);

  void setTbdunitTbduBookingRelease(String inTbduBookingRelease);
}
