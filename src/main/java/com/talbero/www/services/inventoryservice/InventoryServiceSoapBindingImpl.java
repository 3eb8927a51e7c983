package com.talbero.www.services.inventoryservice;

import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;

import java.rmi.RemoteException;

/**
 * SOAP binding for the inventory service port. Each operation takes the scope coordinates first,
 * and each declares RemoteException as the remote port interface requires.
 */
public class InventoryServiceSoapBindingImpl implements InventoryServicePort {

	@Override
	public EquipmentInquiryResponseWsType equipmentInquiry(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String eqId) throws RemoteException {
		return null;
	}

	@Override
	public EquipmentInquiryByBillOfLadingResponseWsType equipmentInquiryByBillOfLading(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String billId) throws RemoteException {
		return null;
	}

	@Override
	public UpdatePaidThruDayResponseWsType updatePaidThruDay(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String eqId, String chargeFor, String paidThruDay, long extractGkey) throws RemoteException {
		return null;
	}

	@Override
	public ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String eqId, String chargeFor, String paidThruDay, String proposedStartDay, long extractGkey, Boolean isGuaranteeChargeable) throws RemoteException {
		return null;
	}


}
