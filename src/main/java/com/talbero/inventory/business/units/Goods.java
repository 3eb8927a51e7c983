package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.ScopedBizUnit;

/**
 * The goods of a containerized unit, whose shipper and consignee are business units.
 */
public class Goods extends GoodsBase {

  public void updateConsignee(ScopedBizUnit inConsignee) {
    setGdsConsigneeBzu(inConsignee);
  }

  public void updateShipper(ScopedBizUnit inShipper) {
    setGdsShipperBzu(inShipper);
  }
}
