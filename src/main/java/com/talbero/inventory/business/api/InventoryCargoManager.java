/*
 * Declares the cargo operations that inventory calls. They cover looking up, creating and deleting
 * bills of lading, and linking bills to units and goods. They also cover unit queries such as
 * cargo lots, an import delivery order assignment, a renumber callback and the unit icon. Lookups
 * by bill number also take a line operator and carrier visit to pick one bill.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * What inventory asks of the cargo side (bean "inventoryCargoManager"): bills of lading and their links to units
 * and goods, cargo lots, import delivery order assignment and the unit icon.
 */
public interface InventoryCargoManager {

  IBillOfLading findBillOfLading(String inBlNbr, ScopedBizUnit inLineOperator, CarrierVisit inCarrierVisit);

  /**
   * Takes only the number and returns a raw List rather than a single bill.
   */
  List findBillOfLadings(String inBlNbr);

  /**
   * Unlike findBillOfLading, this also takes the unit category and data source, which a created
   * bill can use.
   */
  IBillOfLading findOrCreateBillOfLading(String inBlNbr, ScopedBizUnit inLineOperator, UnitCategoryEnum inCategory,
                                         CarrierVisit inCarrierVisit, DataSourceEnum inDataSource);

  void deleteBillOfLading(IBillOfLading inBl);

  boolean hasBlAttachedGoodsOrItems(IBillOfLading inBl);

  void updateBlRouting(IBillOfLading inBl, RoutingPoint inPol, RoutingPoint inPod1, RoutingPoint inPod2,
                       String inOrigin, String inDestination, CarrierVisit inCarrierVisit);

  /**
   * Identifies the bill by its Serializable key rather than by an IBillOfLading object.
   */
  void assignUnitBillOfLading(Unit inUnit, Serializable inBlGkey);

  void removeUnitBillOfLading(Unit inUnit, IBillOfLading inBl);

  void findOrCreateBlGdsBl(Unit inUnit, IBillOfLading inBl);

  void findOrCreateBlGoodsBl(Unit inUnit, IBillOfLading inBl);

  /**
   * Takes the bill as a plain Object, not an IBillOfLading.
   */
  List findUnitsForBillOfLading(Object inBl);

  Collection getBlGoodsBls(Unit inUnit);

  /**
   * The only collection getter here that declares a BizViolation.
   */
  Collection getBlsForGoodsBl(Unit inUnit) throws BizViolation;

  Collection getValidBillsOfLadingForUnit(Unit inUnit);

  boolean hasUnitAttachedCargoLots(Unit inUnit);

  /**
   * Returns the Unit whose id was given, after the assignment; the other arguments are all keys
   * except the expiry date.
   */
  Unit importDeliveryOrderAssign(String inUnitId, Serializable inIdoGkey, Serializable inTruckingCoGkey,
                                 Serializable inEqTypeGkey, Date inExpiryDate);

  void renumberUnitCallback(Unit inUnit);

  /**
   * Returns raw image bytes for the visit whose key is given.
   */
  byte[] getUnitIcon(Serializable inUfvGkey);

  /**
   * Reports its result through inResponse rather than by return or exception; the four flags tell
   * it which of carrier visit, POD, POL and line changed.
   */
  void validateUnitWithAssociatedBl(BizResponse inResponse, Unit inUnit, FieldChanges inFieldChanges, boolean inIsCvChanged,
                                    boolean inIsPodChanged, boolean inIsPolChanged, boolean inIsLineChanged);
}
