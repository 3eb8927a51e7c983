/*
 * Collects API names as string constants. Each value is spelled exactly like its field, so
 * invUpdateRouting holds "invUpdateRouting", and because field names are unique no two constants
 * share a value. InventoryQueryUtils shows one use: it sets invGetDomainQueryForSharedVvLineList
 * or invGetDomainQueryForActiveVesselVisits as the finder API name of a FinderQuery before calling
 * CrudDelegate.doFinderQuery. Since names travel as text, editing a value while keeping the field
 * name still compiles, yet every caller then sends a different name.
 */
package com.talbero.inventory;

public class InventoryApiMappingConsts
{
  /**
   * As the only declared constructor, this private one keeps other classes from creating or
   * extending the class, so its fields are reached only as static members.
   */
  private InventoryApiMappingConsts()
  {
  }

  public static final String invObtainInboundStowList = "invObtainInboundStowList";
  public static final String invReeferNeedsMonitoringNow = "invReeferNeedsMonitoringNow";
  public static final String invObtainBundledEquipmentList = "invObtainBundledEquipmentList";
  public static final String invObtainedCurrentWIList = "invObtainedCurrentWIList";
  /**
   * InventoryQueryUtils sends this name together with a CV_GKEY parameter and reads
   * VV_LINE_LIST_DQ from the ScopedBizUnit value object in the response.
   */
  public static final String invGetDomainQueryForSharedVvLineList = "invGetDomainQueryForSharedVvLineList";
  /**
   * InventoryQueryUtils sends this name with no parameters and reads VV_LINE_LIST_DQ from the
   * CarrierVisit value object in the response.
   */
  public static final String invGetDomainQueryForActiveVesselVisits = "invGetDomainQueryForActiveVesselVisits";
  public static final String invUpdateRouting = "invUpdateRouting";
  public static final String invUpdateDetails = "invUpdateDetails";
  /**
   * The invFindUfv names from here through invFindUfvArrivingByRail share a prefix and differ only
   * in their ending. invFindUfvInYardByDigits and invFindUfvInYardAndOnTrainByDigits are therefore
   * two separate names, and a caller must pass the exact variant it needs.
   */
  public static final String invFindUfvByDigits = "invFindUfvByDigits";
	public static final String invFindUfvInYardByDigits = "invFindUfvInYardByDigits";
	public static final String invFindUfvInYardAndOnTrainByDigits = "invFindUfvInYardAndOnTrainByDigits";
	public static final String invFindUfvOnRailByDigits = "invFindUfvOnRailByDigits";
  public static final String invFindUfvDepartingByRail="invFindUfvDepartingByRail";
  public static final String invFindUfvDepartingByGenericCarrier="invFindUfvDepartingByGenericCarrier";
	public static final String invFindUfvArrivingByRail = "invFindUfvArrivingByRail";
  public static final String invUpdateOnPowerStatus = "invUpdateOnPowerStatus";
  public static final String invCancelEvent = "invCancelEvent";

  /**
   * The load and discharge names come in several close variants. invStowPosByUnitDigits and
   * invStowPosByUnitDigitsForUnitDisch are distinct, and so are the XPS entries below:
   * invDischargeThruXPS and invDischargeMultiThruXPS, and invLoadThruXPS and invRailLoadThruXPS.
   */
  public static final String invLoadToVessel = "invLoadToVessel";
	public static final String invFindOrCreateStowplanUnit = "invFindOrCreateStowplanUnit";
  public static final String invStowPosByUnitDigits = "invStowPosByUnitDigits";
  public static final String invStowPosByUnitDigitsForUnitDisch= "invStowPosByUnitDigitsForUnitDisch";
	public static final String invDischargeFromVessel = "invDischargeFromVessel";

	public static final String invDischargeThruXPS = "invDischargeThruXPS";
	public static final String invDischargeMultiThruXPS = "invDischargeMultiThruXPS";

	public static final String invLoadThruXPS = "invLoadThruXPS";

	public static final String invRailLoadThruXPS = "invRailLoadThruXPS";

	public static final String invFindLoadListByObCarrierVisit = "invFindLoadListByObCarrierVisit";
  public static final String invIsQuayCrane = "invIsQuayCrane";

	public static final String invFindOnBoardListByIbCarrierVisit = "invFindOnBoardListByIbCarrierVisit";

  public static final String invApplyFlagToInboundUnit = "invApplyFlagToInboundUnit";
  public static final String invRecordYardMove = "invRecordYardMove";
  public static final String invRecordSlotCorrection = "invRecordSlotCorrection";
  public static final String invSealUnit = "invSealUnit";
  public static final String invTransload= "invTransload";
  public static final String invResurrectUnit= "invResurrectUnit";
  public static final String invSetDlvryreq= "invSetDlvryreq";
  public static final String invPerformIft= "invPerformIft";
  public static final String invRenumber= "invRenumber";
  public static final String invEnterStowplan= "invEnterStowplan";
  public static final String invDepartUnit= "invDepartUnit";

  public static final String invRefreshUnit= "invRefreshUnit";
  public static final String invRectifyUnit= "invRectifyUnit";
  public static final String invDeleteUnit= "invDeleteUnit";

  public static final String invValidateUfvsForDefiningBkgNbr= "invValidateUfvsForDefiningBkgNbr";

  public static final String invValidateUfvsForOffhireOnhire= "invValidateUfvsForOffhireOnhire";

  public static final String invLaunchUnitRefresher= "invLaunchUnitRefresher";

  public static final String invUpdateVisibility= "invUpdateVisibility";

  /**
   * The equipment names taking UFVs as input all end in ByUfvs, e.g. invReserveEquipmentByUfvs and
   * its counterpart invUnReserveEquipmentByUfvs. The two query names before them differ only in
   * their last word, Line or Reserve.
   */
  public static final String invGetEquipmentOrdersQueryForLine= "invGetEquipmentOrdersQueryForLine";
  public static final String invGetEquipmentOrdersQueryForReserve= "invGetEquipmentOrdersQueryForReserve";
  public static final String invReserveEquipmentByUfvs= "invReserveEquipmentByUfvs";
  public static final String invAssignExportBookingByUfvs= "invAssignExportBookingByUfvs";
  public static final String invAssignRailOrderByUfvs= "invAssignRailOrderByUfvs";
  public static final String invOffHireOnHireByUfvs= "invOffHireOnHireByUfvs";
  public static final String invUnReserveEquipmentByUfvs= "invUnReserveEquipmentByUfvs";

  public static final String invReturnUnitsToStorage= "invReturnUnitsToStorage";
  public static final String invReturnUnitsToYard= "invReturnUnitsToYard";
  public static final String invDeleteWi= "invDeleteWi";

  public static final String invAttachEquipment= "invAttachEquipment";
  public static final String invDetachEquipment= "invDetachEquipment";

  public static final String invStripUnit= "invStripUnit";
  public static final String invStuffUnit= "invStuffUnit";
  public static final String invStuffBreakbulk= "invStuffBreakbulk";
  /**
   * invTransloadUnit is a different value from invTransload, declared earlier in the class, even
   * though one name is a prefix of the other.
   */
  public static final String invTransloadUnit= "invTransloadUnit";

  public static final String invGetUnitBlGoodsBls = "invGetUnitBlGoodsBls";
  public static final String invGetValidBillsOfLadingForUnit = "invGetValidBillsOfLadingForUnit";
  public static final String invAssignUnitBillOfLading = "invAssignUnitBillOfLading";

  public static final String invExtractEvents= "invExtractEvents";

  /**
   * The five invCalcStatistic names share a prefix and are chosen by their full text, e.g.
   * invCalcStatisticImportDwell rather than invCalcStatisticFacilityTeus.
   */
  public static final String invCalcStatisticMovesPerDay = "invCalcStatisticMovesPerDay";
  public static final String invCalcStatisticThroughput = "invCalcStatisticThroughput";
  public static final String invCalcStatisticUnitsInYardByCategory = "invCalcStatisticUnitsInYardByCategory";
  public static final String invCalcStatisticImportDwell = "invCalcStatisticImportDwell";
  public static final String invCalcStatisticFacilityTeus = "invCalcStatisticFacilityTeus";

	/**
	 * invCalcArUnitsOnBoardCarrierByLineLengthCategory, declared further down, differs from this
	 * name only by the Ar after invCalc, so the two are separate keys.
	 */
	public static final String invCalcUnitsOnBoardCarrierByLineLengthCategory = "invCalcUnitsOnBoardCarrierByLineLengthCategory";

  public static final String invGetCvOpsProgressStats = "invGetCvOpsProgressStats";

  public static final String invLaunchBillingEventExtract = "invLaunchBillingEventExtract";

  public static final String invUpdatePhysicalStatus= "invUpdatePhysicalStatus";
  public static final String invUpdateSparcsDetails= "invUpdateSparcsDetails";

  public static final String invUpdateVGM = "invUpdateVGM";

  public static final String invUpdateGrossWeightSource = "invUpdateGrossWeightSource";

  /**
   * invGetArUfvForFacility, declared further down, differs from this name only by Ar and is a
   * separate key.
   */
  public static final String invGetUfvForFacility = "invGetUfvForFacility";
  public static final String invCreateHazardsForUnit = "invCreateHazardsForUnit";
  public static final String invFindBillOfLadingGkey= "invFindBillOfLadingGkey";

  public static final String invCloneTbdUnit= "invCloneTbdUnit";
  public static final String invCreateTbdUnits= "invCreateTbdUnits";
  public static final String invUpdateTbdUnits= "invUpdateTbdUnits";
  public static final String invFindUfvKeysForEqIds= "invFindUfvKeysForEqIds";
  public static final String invGetMyListUfvKeys= "invGetMyListUfvKeys";
  public static final String invUpdateMyListUfvKeys= "invUpdateMyListUfvKeys";
	public static final String invCancelAdvisedUnit= "invCancelAdvisedUnit";
  public static final String invImportDeliveryOrderAssign= "invImportDeliveryOrderAssign";

  public static final String invGetUnitCargoIcon= "invGetUnitCargoIcon";

  public static final String invImportDeliveryOrderCancel= "invImportDeliveryOrderCancel";

  public static final String invUpdateEqUseDetails = "invUpdateEqUseDetails";
  public static final String invUpdateInspectionData = "invUpdateInspectionData";

  //Mobile Services
  public static final String invRecordMobileServiceEvent= "invRecordMobileServiceEvent";

  public static final String invUpdateHatchClerkData= "invUpdateHatchClerkData";
  public static final String invAssignEROByUfvs = "invAssignEROByUfvs";

  /**
   * The charge, invoice and receipt names form paired operations: invDeleteInvoice removes an
   * invoice by name while invDeleteInvoiceItems is a separate key, and the View names for payment
   * and invoice receipts differ only in that word.
   */
  public static final String invQueryUnitCharges = "invQueryUnitCharges";
  public static final String invPayCharges = "invPayCharges";

  public static final String invDeleteInvoice = "invDeleteInvoice";
  public static final String invDeleteInvoiceItems = "invDeleteInvoiceItems";
  public static final String invPrepayGuarantee = "invPrepayGuarantee";

  public static final String invViewPaymentReceipt = "invViewPaymentReceipt";
  public static final String invFinalizeInvoice = "invFinalizeInvoice";
  public static final String invViewInvoiceReceipt = "invViewInvoiceReceipt";

  public static final String invUpdateLineOperator= "invUpdateLineOperator";

  public static final String invUpdatePosOrientation= "invUpdatePosOrientation";
  public static final String invUpdatePosSlotOnCarriage= "invUpdatePosSlotOnCarriage";

	public static final String invGetArUfvForFacility= "invGetArUfvForFacility";

  /**
   * The waiver and guarantee names come in Record and Update pairs. invRecordWaiverForUfv and
   * invUpdateWaiver are distinct values, as are invRecordGuaranteeForUfv and invUpdateGuarantee.
   */
  public static final String invAuthorizeCreditCardPayment= "invAuthorizeCreditCardPayment";
  public static final String invRecordWaiverForUfv= "invRecordWaiverForUfv";
  public static final String invRecordGuaranteeForUfv= "invRecordGuaranteeForUfv";
  public static final String invUpdateGuarantee= "invUpdateGuarantee";
  public static final String invUpdateWaiver= "invUpdateWaiver";
  public static final String invCreateServiceOrderForActiveUnits= "invCreateServiceOrderForActiveUnits";
  public static final String invCalcArUnitsOnBoardCarrierByLineLengthCategory= "invCalcArUnitsOnBoardCarrierByLineLengthCategory";

  public static final String invDeriveUnitCategory = "invDeriveUnitCategory";

  public static final String invUpdateWheeledInventory = "invUpdateWheeledInventory";
  public static final String invUnbundleUnit = "invUnbundleUnit";
  public static final String invUpdateGroundedInventory = "invUpdateGroundedInventory";
  public static final String invUpdateYardUnitInventory = "invUpdateYardUnitInventory";
  public static final String invGetEquipmentOrderItemsQtyNotMet = "invGetEquipmentOrderItemsQtyNotMet";
  public static final String invGetGrossWeightOfSelectedEqoItem = "invGetGrossWeightOfSelectedEqoItem";
  public static final String invRailDischargeThruXPS = "invRailDischargeThruXPS";

  public static final String invPayUnitChargesByCreditCard = "invPayUnitChargesByCreditCard";

  public static final String invGetBreakBulkUfvLine = "invGetBreakBulkUfvLine";
  public static final String invGetEmptyUfvLineAndEqClass = "invGetEmptyUfvLineAndEqClass";

  public static final String invPoolPurge = "invPoolPurge";
  public static final String invCheckIfUnitHasActiveGateTrans="invCheckIfUnitHasActiveGateTrans";

  //XPS Related
  public static final String invRequestLoadPosFromXPS="invRequestLoadPosFromXPS";

  public static final String invIsLineOpOrdItemUnique="invIsLineOpOrdItemUnique";

  public static final String invIncUfvMoveCount = "invIncUfvMoveCount";
  public static final String invInitializeUfvMoveCount = "invInitializeUfvMoveCount";
  public static final String invUpdateUnitEvent = "invUpdateUnitEvent";
  public static final String invLastKnowPosByUnitForUnitLoad = "invLastKnowPosByUnitForUnitLoad";

  /**
   * Unlike every other value in the class, this one starts with arg rather than inv.
   */
  public static final String argContainerIdValidation = "argContainerIdValidation";

  public static final String invCorrectUnitAttributes = "invCorrectUnitAttributes";

  public static final String invUpdateUfvRailConeStatus = "invUpdateUfvRailConeStatus";

  public static final String invScheduleArchiveUnitUpgradeJob = "invScheduleArchiveUnitUpgradeJob";

  /**
   * These two names differ only in the word Auto. Callers must use the spelling exactly as written
   * here, since the value is passed as text.
   */
  public static final String invEventConatinsAnyAutoUpdateValue = "invEventConatinsAnyAutoUpdateValue";
  public static final String invEventConatinsAnyUpdateValue = "invEventConatinsAnyUpdateValue";

  public static final String invFindUfvInIbOrObTrain = "invFindUfvInIbOrObTrain";

  /**
   * invUndoLoad and invUndoDisch form a pair, as do invPropagateFailedUfvs and
   * invUpdateFailedUfvsFacility below. Each name in a pair is its own key.
   */
  public static final String invUndoLoad = "invUndoLoad";
  public static final String invUndoDisch = "invUndoDisch";

  public static final String invPropagateFailedUfvs = "invPropagateFailedUfvs";
  public static final String invUpdateFailedUfvsFacility = "invUpdateFailedUfvsFacility";

  public static final String invReExportForUfv = "invReExportForUfv";
  public static final String invGetObCvPodForBooking = "invGetObCvPodForBooking";

  public static final String invValidateAndGetExtractEventStatuses = "invValidateAndGetExtractEventStatuses";
}
