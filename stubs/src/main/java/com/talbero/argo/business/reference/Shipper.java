package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;

/** Stand-in for the host framework: a shipper or consignee, a business unit of role SHIPPER, kept by the stand-in persistence. */
public class Shipper extends ScopedBizUnit {

  private String shipperCode;

  public String getShipperCode() {
    return shipperCode;
  }

  public void setShipperCode(String inValue) {
    shipperCode = inValue;
  }

  public static Shipper findShipper(String inId) {
    return (Shipper) findScopedBizUnit(inId, BizRoleEnum.SHIPPER);
  }

  public static Shipper createShipper(String inId, String inName) {
    return (Shipper) create(inId, inName, BizRoleEnum.SHIPPER);
  }

  public static Shipper createShipperWithNameAndCode(String inId, String inName, String inCode, String inCodeAgency) {
    Shipper shipper = createShipper(inId, inName);
    shipper.setShipperCode(inCode);
    return shipper;
  }

  public static Shipper findOrCreateShipper(String inId, String inName) {
    Shipper shipper = findShipper(inId);
    return shipper != null ? shipper : createShipper(inId, inName);
  }

  public static Shipper findOrCreateShipperProxy(String inId, String inName) {
    return findOrCreateShipper(inId, inName);
  }
}
