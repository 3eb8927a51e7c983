package com.talbero.www.services.inventoryservice;

import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Stand-in for the host framework: the remote interface of the inventory web service, which the module's binding implements. */
public interface InventoryServicePort extends Remote {
  EquipmentInquiryResponseWsType equipmentInquiry(ScopeCoordinateIdsWsType inScope, String inEqId) throws RemoteException;

  EquipmentInquiryByBillOfLadingResponseWsType equipmentInquiryByBillOfLading(ScopeCoordinateIdsWsType inScope, String inBillId) throws RemoteException;

  UpdatePaidThruDayResponseWsType updatePaidThruDay(ScopeCoordinateIdsWsType inScope, String inEqId, String inChargeFor, String inPaidThruDay,
                                                    long inExtractGkey) throws RemoteException;

  ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType inScope, String inEqId, String inChargeFor, String inPaidThruDay,
                                                      String inProposedStartDay, long inExtractGkey, Boolean inIsGuaranteeChargeable)
      throws RemoteException;
}
