/*
 * Declares five entry points of the inventory host web service: two equipment inquiries, one
 * paid-thru-day update and two paid-thru-day proposals. Each method takes the scope coordinate ids
 * first and returns its own response bean, and none declares a checked exception, so callers learn
 * the outcome from the status part of that bean.
 */
package com.talbero.inventory.webservice;

import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;

public interface IInventoryHostServices {

    EquipmentInquiryResponseWsType equipmentInquiry(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId);

    UpdatePaidThruDayResponseWsType updatePaidThruDay(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId, String inChargeFor, String inPtdDate, Long inExtractGkey);

    ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId, String inChargeFor, String inPtdDate, String inProposedStartDay, Long inExtractGkey);

    /**
     * Takes the same arguments as the overload above plus the trailing guarantee flag, and returns
     * the same response type.
     */
    ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inEqId, String inChargeFor, String inPtdDate, String inProposedStartDay, Long inExtractGkey, boolean inIsGuaranteeChargeable);

    EquipmentInquiryByBillOfLadingResponseWsType equipmentInquiryByBillOfLading(ScopeCoordinateIdsWsType inScopeCoordinateIds, String inBillId);
}
