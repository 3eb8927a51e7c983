/*
 * XpwTbdUnit copies a small subset of XPS TBD unit fields onto the TbdUnit it was constructed
 * with, and silently drops every other field. Callers invoke one setter per incoming field, and
 * each setter writes at most one independent property, so call order does not matter. Only
 * remarks, the four flex strings, the four flex dates, stow factor, pending-delete flag and yard
 * position reach the target. The wrapped target is the only state. The remark and flex setters
 * dereference it directly, while the last three writing setters first check it for null.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.xps.mediators.IXpeTbdUnitMutator;

import java.util.Date;

/**
 * Applies XPS TBD unit fields to a TbdUnit; most fields are ignored.
 */


public class XpwTbdUnit implements IXpeTbdUnitMutator {

    /**
     * Target record, assigned only by the constructor, so every setter writes to the same TbdUnit
     * for the life of this mutator.
     */
    private TbdUnit _tbdUnit;


    /**
     * Stores the target as given with no check; a null target makes the remark and flex setters
     * throw NullPointerException, while the stow factor, pending-delete and yard position setters
     * just skip.
     */
    public XpwTbdUnit(TbdUnit inTbd) {
        _tbdUnit = inTbd;
    }

    /**
     * The XPS gkey and pkey are discarded, so neither key is ever written to the target.
     */
    @Override
    public void setTbdunitGkey(Long inGkey) {
        // ignore
    }

    @Override
    public void setTbdunitPkey(Long inPkey) {
        // ignore
    }

    /**
     * Equipment ID through dray status are all empty bodies: whatever XPS sends for these fields,
     * including null, leaves the target untouched.
     */
    @Override
    public void setTbdunitTbduEquipID(String inTbduEquipID) {

    }

    @Override
    public void setTbdunitTbduCategory(String inTbduCategory) {

    }

    @Override
    public void setTbdunitTbduFreightKind(String inTbduFreightKind) {

    }

    @Override
    public void setTbdunitTbduVisitState(String inTbduVisitState) {

    }

    @Override
    public void setTbdunitTbduRestowType(String inTbduRestowType) {

    }

    @Override
    public void setTbdunitTbduClass(String inTbduClass) {

    }

    @Override
    public void setTbdunitTbduPickInstruction(String inTbduPickInstruction) {

    }

    @Override
    public void setTbdunitTbduSerialRanges(String inTbduSerialRanges) {

    }

    @Override
    public void setTbdunitTbduBillOfLadingNbr(String inTbduBillOfLadingNbr) {

    }

    @Override
    public void setTbdunitTbduBookingNbr(String inTbduBookingNbr) {

    }

    @Override
    public void setTbdunitTbduDamageSeverity(String inTbduDamageSeverity) {

    }

    @Override
    public void setTbdunitTbduRequiresPower(Boolean inTbduRequiresPower) {

    }

    @Override
    public void setTbdunitTbduTemp1C(Double inTbduTemp1C) {

    }

    @Override
    public void setTbdunitTbduGoodsAndCtrWtKg(Double inTbduGoodsAndCtrWtKg) {

    }

    @Override
    public void setTbdunitTbduIsOog(Boolean inTbduIsOog) {

    }

    @Override
    public void setTbdunitTbduOogBackCm(Long inTbduOogBackCm) {

    }

    @Override
    public void setTbdunitTbduOogFrontCm(Long inTbduOogFrontCm) {

    }

    @Override
    public void setTbdunitTbduOogLeftCm(Long inTbduOogLeftCm) {

    }

    @Override
    public void setTbdunitTbduOogRightCm(Long inTbduOogRightCm) {

    }

    @Override
    public void setTbdunitTbduOogTopCm(Long inTbduOogTopCm) {

    }

    @Override
    public void setTbdunitTbduIsHazardous(Boolean inTbduIsHazardous) {

    }

    @Override
    public void setTbdunitTbduImdgTypes(String inTbduImdgTypes) {

    }

    @Override
    public void setTbdunitTbduDrayStatus(String inTbduDrayStatus) {

    }

    /**
     * No null check on the target here; the incoming value, null included, is passed to the target
     * unchanged.
     */
    @Override
    public void setTbdunitTbduRemarks(String inTbduRemarks) {
        _tbdUnit.setTbduRemark(inTbduRemarks);
    }

    /**
     * Flex strings 01 to 04 map one-to-one onto the same-numbered target fields, with no trimming
     * or validation.
     */
    @Override
    public void setTbdunitTbduFlexString01(String inTbduFlexString01) {
        _tbdUnit.setTbduFlexString01(inTbduFlexString01);
    }

    @Override
    public void setTbdunitTbduFlexString02(String inTbduFlexString02) {
        _tbdUnit.setTbduFlexString02(inTbduFlexString02);
    }

    @Override
    public void setTbdunitTbduFlexString03(String inTbduFlexString03) {
        _tbdUnit.setTbduFlexString03(inTbduFlexString03);
    }

    @Override
    public void setTbdunitTbduFlexString04(String inTbduFlexString04) {
        _tbdUnit.setTbduFlexString04(inTbduFlexString04);
    }

    /**
     * Flex dates 01 to 04 follow the same one-to-one mapping as the flex strings.
     */
    @Override
    public void setTbdunitTbduFlexDate01(Date inTbduFlexDate01) {
        _tbdUnit.setTbduFlexDate01(inTbduFlexDate01);
    }

    @Override
    public void setTbdunitTbduFlexDate02(Date inTbduFlexDate02) {
        _tbdUnit.setTbduFlexDate02(inTbduFlexDate02);
    }

    @Override
    public void setTbdunitTbduFlexDate03(Date inTbduFlexDate03) {
        _tbdUnit.setTbduFlexDate03(inTbduFlexDate03);
    }

    @Override
    public void setTbdunitTbduFlexDate04(Date inTbduFlexDate04) {
        _tbdUnit.setTbduFlexDate04(inTbduFlexDate04);
    }

    /**
     * Facility through position on truck are discarded as well; none of these setters reads its
     * argument.
     */
    @Override
    public void setTbdunitTbduFacility(String inTbduFacility) {

    }

    @Override
    public void setTbdunitTbduSpecialStow(String inTbduSpecialStow) {

    }

    @Override
    public void setTbdunitTbduEquipType(String inTbduEquipType) {

    }

    @Override
    public void setTbdunitTbduGradeID(String inTbduGradeID) {

    }

    @Override
    public void setTbdunitTbduCommodity(String inTbduCommodity) {

    }

    @Override
    public void setTbdunitTbduLineOperator(String inTbduLineOperator) {

    }

    @Override
    public void setTbdunitTbduEqOperator(String inTbduEqOperator) {

    }

    @Override
    public void setTbdunitTbduConsigneeBzu(String inTbduConsigneeBzu) {

    }

    @Override
    public void setTbdunitTbduIbCv(String inTbduIbCv) {

    }

    @Override
    public void setTbdunitTbduObCv(String inTbduObCv) {

    }

    @Override
    public void setTbdunitTbduPOD1(String inTbduPOD1) {

    }

    @Override
    public void setTbdunitTbduPOD2(String inTbduPOD2) {

    }

    @Override
    public void setTbdunitTbduRoutingGroup(String inTbduRoutingGroup) {

    }

    @Override
    public void setTbdunitTbduTruckingCompany(String inTbduTruckingCompany) {

    }

    @Override
    public void setTbdunitTbduDepartureOrderItem(String inTbduDepartureOrderItem) {

    }

    @Override
    public void setTbdunitTbduCondition(String inTbduCondition) {

    }

    @Override
    public void setTbdunitTbduMinSafeWeightKg(Double inTbduMinSafeWeightKg) {

    }

    @Override
    public void setTbdunitTbduTruckLicense(String inTbduTruckLicense) {

    }

    @Override
    public void setTbdunitTbduTransId(String inTbduTransId) {

    }

    @Override
    public void setTbdunitTbduPositionOnTruck(String inTbduPositionOnTruck) {

    }

    /**
     * This setter and the next two guard against a null target and then do nothing, unlike the
     * remark and flex setters above.
     */
    @Override
    public void setTbdunitTbduStowFactor(String inTbduStowFactor) {
        if (_tbdUnit != null) {
            _tbdUnit.setTbduStowFactor(inTbduStowFactor);
        }
    }

    /**
     * A null Boolean is passed through as is, not turned into false.
     */
    @Override
    public void setTbdunitTbduIsPendingDelete(Boolean inTbduIsPendingDelete) {
        if (_tbdUnit != null) {
            _tbdUnit.setTbduIsPendingDelete(inTbduIsPendingDelete);
        }
    }

    @Override
    public void setTbdunitTbduYardPosition(String inTbduYardPosition) {
        if (_tbdUnit != null) {
            _tbdUnit.setTbduYardPosition(inTbduYardPosition);
        }
    }

    /**
     * The carrier incompatibility reason and booking release are the last discarded fields;
     * neither setter touches the target.
     */
    @Override
    public void setTbdunitTbduCarrierIncompatReason(Long inTbduCarrierIncompatReason) {

    }

    @Override
    public void setTbdunitTbduBookingRelease(String inTbduBookingRelease) {

    }
}
