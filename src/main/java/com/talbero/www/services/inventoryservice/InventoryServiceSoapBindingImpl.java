/*
 * Exposes the inventory port as thin pass-through methods with no state of their own: every call
 * looks up the host services bean afresh and returns its response unchanged.
 */
package com.talbero.www.services.inventoryservice;

import com.talbero.framework.business.Roastery;
import com.talbero.inventory.webservice.IInventoryHostServices;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryByBillOfLadingResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.EquipmentInquiryResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ProposePaidThruDayResponseWsType;
import com.talbero.inventory.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.inventory.webservice.types.v1_0.UpdatePaidThruDayResponseWsType;

import java.rmi.RemoteException;

/**
 * SOAP binding for the inventory service port. Each operation takes the scope coordinates first,
 * and each declares RemoteException as the remote port interface requires. Each hands on to the
 * inventory host services (bean inventoryHostServices).
 */
public class InventoryServiceSoapBindingImpl implements InventoryServicePort {

	@Override
	public EquipmentInquiryResponseWsType equipmentInquiry(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String eqId) throws RemoteException {
		// eqId is passed on without any check in this method.
		return getHostServices().equipmentInquiry(scopeCoordinateIdsWsType, eqId);
	}

	@Override
	public EquipmentInquiryByBillOfLadingResponseWsType equipmentInquiryByBillOfLading(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String billId) throws RemoteException {
		return getHostServices().equipmentInquiryByBillOfLading(scopeCoordinateIdsWsType, billId);
	}

	/**
	 * extractGkey is a primitive long, so it is always present; the day strings go to the host
	 * services as given, with no parsing here.
	 */
	@Override
	public UpdatePaidThruDayResponseWsType updatePaidThruDay(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String eqId, String chargeFor, String paidThruDay, long extractGkey) throws RemoteException {
		return getHostServices().updatePaidThruDay(scopeCoordinateIdsWsType, eqId, chargeFor, paidThruDay, extractGkey);
	}

	/**
	 * Boolean.TRUE.equals turns the nullable wrapper into a primitive: null and FALSE both give
	 * false, and only TRUE gives true.
	 */
	@Override
	public ProposePaidThruDayResponseWsType proposePaidThruDay(ScopeCoordinateIdsWsType scopeCoordinateIdsWsType, String eqId, String chargeFor, String paidThruDay, String proposedStartDay, long extractGkey, Boolean isGuaranteeChargeable) throws RemoteException {
		return getHostServices().proposePaidThruDay(scopeCoordinateIdsWsType, eqId, chargeFor, paidThruDay, proposedStartDay, extractGkey,
				Boolean.TRUE.equals(isGuaranteeChargeable));
	}

	/**
	 * Fetched by name on each call rather than cached; the cast throws ClassCastException if the
	 * bean named inventoryHostServices is of another type.
	 */
	private static IInventoryHostServices getHostServices() {
		return (IInventoryHostServices) Roastery.getBean("inventoryHostServices");
	}
}
