/*
 * Declares the contract of the inventory business facade as a flat set of operations. Most of them
 * take a BizRequest and a BizResponse, return void and may throw BizViolation, so inputs arrive in
 * the request and results come back only by being written into the response or through the
 * exception. The interface holds no state and declares no order between its operations. A few
 * members depart from that shape: getInventoryCargoManager and findBillOfLading return values
 * directly, and findUEAttributesByEqId and isQuayCrane declare no checked exception.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.InventoryCargoManager;

/**
 * None of the methods has a default body, so any implementing class has to define every operation
 * declared here, the deprecated ones included.
 */
public interface InventoryFacade {

    /**
     * As an interface field this is implicitly public, static and final, so it is a compile-time
     * constant that can be read without any instance of the facade.
     */
    public static final String BEAN_ID = "inventoryFacade";

    /**
     * Takes no request or response and returns the cargo manager object itself, so callers work
     * with it through the InventoryCargoManager type rather than through this facade's
     * request/response convention.
     */
    InventoryCargoManager getInventoryCargoManager();

    /**
     * With a void return, whatever this operation produces has to be placed in inResp by the
     * implementation; the same holds for every other BizRequest/BizResponse method below.
     */
    void postStowplanToDomainModel(BizRequest inReq, BizResponse inResp) throws BizViolation;

    /**
     * findUfvByDigits, findUfvInYardByDigits and findUfvInYardAndOnTrainByDigits share one
     * signature, so what separates their searches lies entirely in their implementations and in
     * what each expects inReq to carry.
     */
    void findUfvByDigits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvInYardByDigits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvInYardAndOnTrainByDigits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void startUnitBackgroundJobs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void createStorageReeferExtractEvents(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateOnPowerStatus(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void cancelEvent(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void loadToVessel(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void dischargeFromVessel(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void applyFlagToInboundUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void recordYardMove(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void recordSlotCorrection(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void sealUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void transloadUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void resurrectUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void setDlvryreq(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void renumber(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void refreshUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void departUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void deleteUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    /**
     * Unlike its neighbours this declares no throws clause, so an implementation cannot raise
     * BizViolation here and has to report problems through inResp or an unchecked exception.
     */
    void findUEAttributesByEqId(BizRequest inReq, BizResponse inResp);

    void updateSparcsVisibility(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void validateUfvsForDefiningBkgNbr(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void validateUfvsForOffhireOnhire(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getEquipmentOrdersQueryForLine(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getEquipmentOrdersQueryForReserve(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void reserveEquipmentByUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void assignExportBookingByUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void assignRailOrderByUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void unReserveEquipmentByUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void returnUnitsToStorage(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void deleteWorkInstruction(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void attachEquipment(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void detachEquipment(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void stripUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void stuffUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void stuffBreakbulk(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getUnitBlGoodsBls(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getValidBillsOfLadingForUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void assignUnitBillOfLading(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void extractEvents(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcStatisticMovesPerDay(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcStatisticUnitsInYardByCategory(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcStatisticImportDwell(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void launchEventBillingExtractJob(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updatePhysicalStatus(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateSparcsDetails(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateVGMWeight(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateGrossWeightSource(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getUfvForFacility(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void createHazardsForUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    /**
     * The only method that takes typed lookup inputs (a unit id, a line operator and a carrier
     * visit) instead of a BizRequest; it hands back an IBillOfLading directly and still signals
     * failure with BizViolation.
     */
    IBillOfLading findBillOfLading(String inEqUnitId, ScopedBizUnit inLineOperator, CarrierVisit inCarrierVisit) throws BizViolation;

    void getEquipmentProperties(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findBillOfLadingGkey(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void cloneTbdUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void createTbdUnits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateTbdUnits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvKeysForEqIds(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getMyListUfvKeys(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateMyListUfvKeys(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void cancelAdvisedUfv(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void importDeliveryOrderAssign(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void importDeliveryOrderCancel(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateEqUseDetails(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateInspectionData(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void recordMobileServiceEvent(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateHatchClerkData(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void obtainBundledEquipmentList(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void obtainCurrentWIList(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void assignEROByUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    @Deprecated
    void dischargeThruXPS(BizRequest inReq, BizResponse inResp) throws BizViolation;

    /**
     * Deprecated in the same way as dischargeThruXPS and equally still required of every
     * implementation.
     */
    @Deprecated
    void dischargeMultiThruXPS(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void dischargeUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void dischargeMultiUnits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    /**
     * Also deprecated, yet still part of the contract every implementation has to fulfil.
     */
    @Deprecated
    void loadThruXPS(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void loadByInvFacade(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void queryUnitCharges(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void payUnitCharges(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void recordPrepayGuarantee(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void finalizeInvoice(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getInvoiceReceiptUrl(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void deleteInvoice(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void deleteInvoiceItems(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateLineOperator(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateUfvRailConeStatus(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateUfvPosOrientation(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateUfvPosSlotOnCarriage(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getPaymentReceiptUrl(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getArchiveUfvForFacility(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void recordWaiverForUfv(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void recordGuaranteeForUfv(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateWaiver(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateGuarantee(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void createServiceOrderForActiveUnits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcArchivedUnitsOnBoardCarrierByLineLengthCategory(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getDerivedUnitCategory(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getEquipmentOrderItemsQtyNotMet(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getGrossWeightOfSelectedEqoItem(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void railDischargeThruXPS(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void payUnitChargesByCreditCard(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getBreakBulkUfvLine(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getEmptyUfvLineAndEqClass(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void purgePool(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getStowPositionByUnitDigitsForUnitDisch(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvOnRailByDigits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvDepartingByRail(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvInIbOrObTrain(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvDepartingByGenericCarrier(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findUfvArrivingByRail(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getStowPositionByUnitDigits(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void railLoadThruXPS(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void performIft(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void offHireOnHireByUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcStatisticThroughput(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcStatisticFacilityTeus(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void calcUnitsOnBoardCarrierByLineLengthCategory(BizRequest inReq, BizResponse inResp) throws BizViolation;

    /**
     * Like findUEAttributesByEqId, declares no checked exception, so BizViolation cannot escape it
     * and any failure has to be expressed in inResp or as an unchecked exception.
     */
    void isQuayCrane(BizRequest inReq, BizResponse inResp);

    void findOnBoardListByIbCarrierVisit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findLoadListByObCarrierVisit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void findOrCreateStowplanUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void unbundleUnit(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void checkIfUnitHasActiveGateTrans(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getUnitCargoIcon(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void requestXPSForLoadPosition(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void isLineOpOrdItemUnique(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void incUfvMoveCount(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void invInitializeUfvMoveCount(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateUnitEvent(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void getLastKnowPosByUnitForUnitLoad(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void reeferNeedsMonitoringNow(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void isContainerIdValid(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void correctUnitAttributes(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void scheduleArchiveUnitUpgradeJob(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void eventConatinsAnyAutoUpdateValue(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void eventConatinsAnyUpdateValue(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void propagateFailedUfvs(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void updateFailedUfvsFacility(BizRequest inReq, BizResponse inResp) throws BizViolation;

    void reExportForUfv(BizRequest inReq,BizResponse inResp) throws BizViolation;

    void getObCvPodForBooking(BizRequest inReq, BizResponse inResp) throws BizViolation;
    void validateAndGetExtractEventStatuses(BizRequest inReq, BizResponse inResp) throws BizViolation;

}
