/*
 * Keeps equipment orders and their items as entities in the HibernateApi store, while each order's
 * line, carrier visit, ports, freight kind and agent, and each item's ordered quantity, sit in two
 * static in-memory maps. Only createOrder and createEquipmentOrderItem fill those maps, so the
 * line-based queries, findOrder and the quantity checks see details only for orders and items made
 * through this class. Most assignment entry points resolve the item with itemOf, which keeps the
 * given item only when it belongs to the given order and otherwise takes the order's first item.
 * The unit is then linked through Unit.assignToOrder, with BizViolation rethrown as BizFailure;
 * for an ERO it is instead given the item as its arrival order item. Tallies and "quantity met"
 * checks count the units whose departure order item is the item in question.
 */
package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the equipment order manager (bean "equipmentOrderManager") over the module's
 * EqBaseOrder/EqBaseOrderItem in the stand-in store. What the host's orders hold beyond those (line, visit, ports,
 * item quantity) is kept here in memory; units are assigned to an order item through Unit.assignToOrder, and arrive by an
 * ERO's item; an item given with an order is used only when it is that order's, else the order's first item.
 */
public class ArgoEquipmentOrderManager implements IArgoEquipmentOrderManager {

  /** Per order gkey: line, vessel or train visit, ports, freight kind. */
  private static final Map<Serializable, Object[]> ORDER_DETAILS = new HashMap<Serializable, Object[]>();
  private static final Map<Serializable, Long> ITEM_QTY = new HashMap<Serializable, Long>();

  private static HibernateApi store() {
    return HibernateApi.getInstance();
  }

  static EqBaseOrder order(Serializable inGkey) {
    return inGkey == null ? null : store().get(EqBaseOrder.class, inGkey instanceof Long ? inGkey : Long.valueOf(inGkey.toString()));
  }

  static EqBaseOrderItem item(Serializable inGkey) {
    return inGkey == null ? null : store().get(EqBaseOrderItem.class, inGkey instanceof Long ? inGkey : Long.valueOf(inGkey.toString()));
  }

  private static List<EqBaseOrderItem> itemsOf(Serializable inOrderGkey) {
    return store().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EqBaseOrderItem")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqboiOrder.eqboGkey"), inOrderGkey)));
  }

  private static Object detail(Serializable inOrderGkey, int inIndex) {
    Object[] d = inOrderGkey == null ? null : ORDER_DETAILS.get(Long.valueOf(inOrderGkey.toString()));
    return d == null ? null : d[inIndex];
  }

  private static void assign(Serializable inItemGkey, Serializable[] inUfvGkeys) {
    EqBaseOrderItem item = item(inItemGkey);
    for (Serializable ufvGkey : inUfvGkeys) {
      Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
      try {
        unit.assignToOrder(item, null);
      } catch (BizViolation e) {
        throw BizFailure.wrap(e);
      }
    }
  }

  private static Serializable firstItem(Serializable inOrderGkey) {
    List<EqBaseOrderItem> items = itemsOf(Long.valueOf(inOrderGkey.toString()));
    return items.isEmpty() ? null : items.get(0).getEqboiGkey();
  }

  /** The item given where it is one of the order's, else the order's first item: an item is used only with its own order. */
  private static Serializable itemOf(Serializable inOrderGkey, Serializable inItemGkey) {
    EqBaseOrderItem item = item(inItemGkey);
    return item != null && inOrderGkey.toString().equals(String.valueOf(item.getEqboiOrder().getEqboGkey())) ? inItemGkey : firstItem(inOrderGkey);
  }

  /** Recounts the unit tally of the order the unit departs against. */
  public void adjustTally(Long inUeGkey) {
    Unit unit = store().get(Unit.class, inUeGkey);
    EqBaseOrder order = unit == null ? null : unit.getDepartureOrder();
    if (order != null) {
      long count = store().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
          .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ueDepartureOrderItem.eqboiOrder"), order))).size();
      order.setEqboTallyUe(Long.valueOf(count));
    }
  }

  /** The unit arrives by the item: an ERO is an arrival order. */
  private static void arrive(Unit inUnit, Serializable inItemGkey) {
    inUnit.setFieldValue(InventoryField.UE_ARRIVAL_ORDER_ITEM, item(inItemGkey));
  }

  public void assignEROByUfvs(Long inEroGkey, Serializable[] inUfvGkeys, Long inEroItemGkey) {
    Serializable itemGkey = itemOf(inEroGkey, inEroItemGkey);
    for (Serializable ufvGkey : inUfvGkeys) {
      arrive(UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit(), itemGkey);
    }
  }

  public void assignExportBookingByUfvs(Long inBkgGkey, Object inItemGkey, Serializable[] inUfvGkeys, boolean inReserve, boolean inValidate,
                                        boolean inUpdateRouting) {
    assign(itemOf(inBkgGkey, (Serializable) inItemGkey), inUfvGkeys);
  }

  public void assignExportBookingByUfvs(Long inBkgGkey, Long inItemGkey, Serializable[] inUfvGkeys, Boolean inReserve) {
    assignExportBookingByUfvs(inBkgGkey, inItemGkey, inUfvGkeys, false, false, false);
  }

  public void assignExportBookingByUfvs(Long inBkgGkey, Long inItemGkey, Serializable[] inUfvGkeys, Boolean inReserve, boolean inValidate) {
    assignExportBookingByUfvs(inBkgGkey, inItemGkey, inUfvGkeys, false, false, false);
  }

  public void assignExportBookingByUfvs(Serializable inBkgGkey, Serializable inItemGkey, Serializable[] inUfvGkeys, boolean inReserve) {
    assign(itemOf(inBkgGkey, inItemGkey), inUfvGkeys);
  }

  public void assignRailOrderByUfvs(Long inOrderGkey, Long inItemGkey, Serializable[] inUfvGkeys, Boolean inReserve) {
    assign(itemOf(inOrderGkey, inItemGkey), inUfvGkeys);
  }

  public Serializable createBooking(ScopedBizUnit inLine, String inNbr, CarrierVisit inCv, FreightKindEnum inFreightKind, RoutingPoint inPol,
                                    RoutingPoint inPod, Object inAgent) {
    return createOrder(EquipmentOrderSubTypeEnum.BOOK, inLine, inNbr, inCv, inFreightKind, inPol, inPod, inAgent);
  }

  /** Makes an order of the sub type for the line (a booking, or a shell order of the stand-in shell-order manager). */
  static Serializable createOrder(EquipmentOrderSubTypeEnum inSubType, ScopedBizUnit inLine, String inNbr, CarrierVisit inCv,
                                  FreightKindEnum inFreightKind, RoutingPoint inPol, RoutingPoint inPod, Object inAgent) {
    EqBaseOrder order = new EqBaseOrder();
    order.setEqboNbr(inNbr);
    order.setEqboSubType(inSubType);
    Serializable gkey = store().save(order);
    ORDER_DETAILS.put(gkey, new Object[]{inLine, inCv, inPol, inPod, inFreightKind, inAgent});
    return gkey;
  }

  public Serializable createEquipmentOrderItem(Serializable inOrderGkey, EquipType inEqType, Long inQty) {
    EqBaseOrderItem item = new EqBaseOrderItem();
    item.setEqboiOrder(order(inOrderGkey));
    item.setEqoiSampleEquipType(inEqType);
    Serializable gkey = store().save(item);
    ITEM_QTY.put(gkey, inQty);
    return gkey;
  }

  public Serializable[] findEqOrderItemsByEqType(Serializable inOrderGkey, EquipType inEqType) {
    List<Serializable> found = new ArrayList<Serializable>();
    for (EqBaseOrderItem item : itemsOf(inOrderGkey)) {
      if (inEqType == null || inEqType.equals(item.getEqoiSampleEquipType())) {
        found.add(item.getEqboiGkey());
      }
    }
    return found.isEmpty() ? null : found.toArray(new Serializable[found.size()]);
  }

  public CarrierVisit getBookingVesselVisit(Serializable inBkgGkey) {
    return (CarrierVisit) detail(inBkgGkey, 1);
  }

  public DomainQuery getBookingsQueryForLine(Serializable inLineGkey) {
    return ordersOfLine(inLineGkey).addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_SUB_TYPE, EquipmentOrderSubTypeEnum.BOOK));
  }

  /** The orders of the line (those created for it here), by number, labelled with their number and sub type. */
  private static DomainQuery ordersOfLine(Serializable inLineGkey) {
    List<Serializable> gkeys = new ArrayList<Serializable>();
    for (Map.Entry<Serializable, Object[]> order : ORDER_DETAILS.entrySet()) {
      ScopedBizUnit line = (ScopedBizUnit) order.getValue()[0];
      if (line != null && inLineGkey != null && line.getPrimaryKey().toString().equals(inLineGkey.toString())) {
        gkeys.add(order.getKey());
      }
    }
    return QueryUtils.createDomainQuery("EqBaseOrder").addDqField(InventoryField.EQBO_NBR).addDqField(InventoryField.EQBO_SUB_TYPE)
        .addDqPredicate(PredicateFactory.in(MetafieldIdFactory.valueOf("eqboGkey"), gkeys)).addDqOrdering(Ordering.asc(InventoryField.EQBO_NBR));
  }

  /** The items of the order whose units fall short of the quantity ordered (each row keyed by the item). */
  public List getEqOrderItemsQtyNotMet(Long inOrderGkey) {
    List result = new ArrayList();
    for (EqBaseOrderItem item : itemsOf(inOrderGkey)) {
      Long qty = ITEM_QTY.get(item.getEqboiGkey());
      long assigned = store().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
          .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ueDepartureOrderItem"), item))).size();
      if (qty == null || assigned < qty.longValue()) {
        ValueObject vo = new ValueObject("EqBaseOrderItem");
        vo.setEntityPrimaryKey(item.getEqboiGkey());
        vo.setFieldValue(InventoryField.EQBOI_GKEY, item.getEqboiGkey());
        result.add(vo);
      }
    }
    return result;
  }

  public DomainQuery getEquipmentOrdersQueryForLine(Serializable inLineGkey) {
    return ordersOfLine(inLineGkey);
  }

  public DomainQuery getEquipmentOrdersQueryForLineAndSubTypes(Serializable inLineGkey, Serializable[] inSubTypes, EquipClassEnum inEqClass) {
    return ordersOfLine(inLineGkey).addDqPredicate(PredicateFactory.in(InventoryField.EQBO_SUB_TYPE, (Object[]) inSubTypes));
  }

  /** The line's orders (no pools of partner lines are kept here). */
  public DomainQuery getEquipmentOrdersQueryForPoolPartners(Serializable inLineGkey, EquipClassEnum inEqClass, UnitCategoryEnum inCategory,
                                                            FreightKindEnum inFreightKind) {
    return ordersOfLine(inLineGkey);
  }

  /** No gross weight is kept for an order item here. */
  public Double getGrossWtOfSelectedEqoItem(Long inItemGkey) {
    return null;
  }

  public ValueObject getOrderDetails(Serializable inOrderGkey) {
    EqBaseOrder order = order(inOrderGkey);
    if (order == null) {
      return null;
    }
    ValueObject vo = new ValueObject("EqBaseOrder");
    vo.setFieldValue(InventoryField.EQBO_NBR, order.getEqboNbr());
    vo.setFieldValue(InventoryField.EQBO_SUB_TYPE, order.getEqboSubType());
    CarrierVisit cv = (CarrierVisit) detail(inOrderGkey, 1);
    RoutingPoint pod = (RoutingPoint) detail(inOrderGkey, 3);
    vo.setFieldValue(EquipmentOrderSubTypeEnum.RAIL.equals(order.getEqboSubType()) ? InventoryBizMetafield.EQO_TRAIN_VIS_GKEY
        : InventoryBizMetafield.EQO_VES_VIS_GKEY, cv == null ? null : cv.getCvGkey());
    vo.setFieldValue(InventoryBizMetafield.EQO_POD1_GKEY, pod == null ? null : pod.getPrimaryKey());
    vo.setFieldValue(InventoryBizMetafield.UNIT_AGENT1_KEY, detail(inOrderGkey, 5));
    return vo;
  }

  public ValueObject getOrderDetails(String inOrderGkey) {
    return getOrderDetails((Serializable) Long.valueOf(inOrderGkey));
  }

  public Serializable getSharedLineBookingGkey(List<Serializable> inLineGkeys, String inNbr) {
    for (Serializable lineGkey : inLineGkeys) {
      Serializable gkey = findOrder(lineGkey, inNbr, null, EquipmentOrderSubTypeEnum.BOOK);
      if (gkey != null) {
        return gkey;
      }
    }
    return null;
  }

  public EquipmentOrderSubTypeEnum getSubTypeForEquipmentOrder(Serializable inOrderGkey) {
    EqBaseOrder order = order(inOrderGkey);
    return order == null ? null : order.getEqboSubType();
  }

  public Serializable getUniqueBookingGkey(LineOperator inLine, String inNbr, CarrierVisit inCv) {
    return getUniqueBookingGkey((ScopedBizUnit) inLine, inNbr, inCv);
  }

  public Serializable getUniqueBookingGkey(ScopedBizUnit inLine, String inNbr, CarrierVisit inCv) {
    return findOrder(inLine == null ? null : inLine.getPrimaryKey(), inNbr, inCv, EquipmentOrderSubTypeEnum.BOOK);
  }

  /** The order of that number and sub type whose line and visit (where the order has them) are the ones given. */
  static Serializable findOrder(Serializable inLineGkey, String inNbr, CarrierVisit inCv, EquipmentOrderSubTypeEnum inSubType) {
    List<EqBaseOrder> orders = store().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EqBaseOrder")
        .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, inNbr))
        .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_SUB_TYPE, inSubType)));
    for (EqBaseOrder order : orders) {
      ScopedBizUnit line = (ScopedBizUnit) detail(order.getEqboGkey(), 0);
      CarrierVisit cv = (CarrierVisit) detail(order.getEqboGkey(), 1);
      if ((line == null || inLineGkey == null || inLineGkey.equals(line.getPrimaryKey())) && (cv == null || inCv == null || cv.equals(inCv))) {
        return order.getEqboGkey();
      }
    }
    return null;
  }

  public boolean isEqTypeConformToSubstitution(LineOperator inLine, EquipType inOrderedType, EquipType inType) {
    return inOrderedType == null || inType == null || inOrderedType.equals(inType) || inOrderedType.isEqualSizeTypeHeight(inType);
  }

  public boolean isEqTypeConformToSubstitutionForDsp(ScopedBizUnit inLine, EquipType inOrderedType, EquipType inType) {
    return inOrderedType == null || inType == null || inOrderedType.equals(inType) || inOrderedType.isEqualSizeTypeHeight(inType);
  }

  /** True when the booking's items of the type already have as many units as ordered. */
  public boolean isPreadvisedAndReceiveLimitReached(String inNbr, ScopedBizUnit inLine, CarrierVisit inCv, EquipType inEqType, Unit inUnit) {
    Serializable bkg = getUniqueBookingGkey(inLine, inNbr, inCv);
    if (bkg == null) {
      return false;
    }
    for (EqBaseOrderItem item : itemsOf(bkg)) {
      if (inEqType == null || inEqType.equals(item.getEqoiSampleEquipType())) {
        Long qty = ITEM_QTY.get(item.getEqboiGkey());
        long assigned = store().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
            .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ueDepartureOrderItem"), item))).size();
        if (qty == null || assigned < qty.longValue() || item.equals(inUnit.getUnitDepartureOrderItem())) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Off-hires each visit's unit and on-hires its container to the new line through the module's transload manager (which runs
   * the off-hire/on-hire validation, retires the unit at the date and makes a storage unit of the new line), then assigns the
   * new units to the ERO's item, or else to the EDO's or booking's (the item given where it is that order's).
   */
  public void offHireOnHireByUfvs(Long inEdoGkey, Serializable[] inUfvGkeys, Long inEroGkey, Serializable inNewLineGkey, Date inDate,
                                  Long inEroItemGkey, Serializable inBkgGkey) throws BizViolation {
    TransloadManager transload = (TransloadManager) Roastery.getBean("transloadManager");
    Map newLine = inNewLineGkey == null ? null : Collections.singletonMap(InventoryField.UNIT_LINE_OPERATOR, inNewLineGkey);
    Serializable[] newUfvGkeys = new Serializable[inUfvGkeys.length];
    for (int i = 0; i < inUfvGkeys.length; i++) {
      newUfvGkeys[i] = transload.offHireOnHireUnit(UnitFacilityVisit.hydrate(inUfvGkeys[i]), newLine, null, inDate).getUfvGkey();
    }
    if (inEroGkey != null) {
      assignEROByUfvs(inEroGkey, newUfvGkeys, inEroItemGkey);
    } else if (inEdoGkey != null || inBkgGkey != null) {
      assign(itemOf(inEdoGkey != null ? inEdoGkey : inBkgGkey, inEroItemGkey), newUfvGkeys);
    }
  }

  /** The unit is preadvised to the item, else to the first item of the order (its key): it arrives by an ERO's, departs against another's. */
  public void preadviseEquipment(Serializable inOrderNbr, UnitFacilityVisit inUfv, Long inItemGkey) {
    Serializable itemGkey = inItemGkey != null ? inItemGkey : firstItem(inOrderNbr);
    if (itemGkey != null && EquipmentOrderSubTypeEnum.ERO.equals(item(itemGkey).getEqboiOrder().getEqboSubType())) {
      arrive(inUfv.getUfvUnit(), itemGkey);
    } else {
      preadviseUnitForOrderItem(itemGkey, inUfv.getUfvUnit());
    }
  }

  public BizResponse preadviseExportFromBarge(Long inUfvGkey, Long inEroNbr, Long inItemGkey, UnitCategoryEnum inCategory) {
    assign(inItemGkey, new Serializable[]{inUfvGkey});
    if (inCategory != null) {
      UnitFacilityVisit.hydrate(inUfvGkey).getUfvUnit().setUnitCategory(inCategory);
    }
    return new BizResponse();
  }

  public void preadviseUnitForOrderItem(Serializable inItemGkey, Unit inUnit) {
    try {
      inUnit.assignToOrder(item(inItemGkey), null);
    } catch (BizViolation e) {
      throw BizFailure.wrap(e);
    }
  }

  public void reserveEquipmentByUfvs(Serializable inOrderGkey, Serializable[] inUfvGkeys, Long inItemGkey, boolean inReserve) {
    assign(inItemGkey != null ? inItemGkey : firstItem(inOrderGkey), inUfvGkeys);
  }

  public void unReserveFacilityVisitUnits(Serializable[] inUfvGkeys) {
    assign(null, inUfvGkeys);
  }

  public void updateBookingDetails(EdiPostingContext inContext, Long inUfvGkey, String inBkgNbr, LineOperator inLine, EquipType inEqType,
                                   CarrierVisit inObCv) {
    Serializable bkg = getUniqueBookingGkey(inLine, inBkgNbr, inObCv);
    if (bkg == null) {
      bkg = createBooking(inLine, inBkgNbr, inObCv, FreightKindEnum.FCL, null, null, null);
    }
    Serializable[] items = findEqOrderItemsByEqType(bkg, inEqType);
    Serializable itemGkey = items != null ? items[0] : createEquipmentOrderItem(bkg, inEqType, null);
    assign(itemGkey, new Serializable[]{inUfvGkey});
  }

  /** The unit departs against the item. */
  public void updateOrderDetailsToUnit(Unit inUnit, Serializable inOrderGkey, Serializable inItemGkey) {
    preadviseUnitForOrderItem(inItemGkey, inUnit);
  }

  /** Refuses to unreserve a unit that is reserved for no order item. */
  public void validateUfvForUnReserve(Serializable[] inUfvGkeys) throws BizViolation {
    for (Serializable ufvGkey : inUfvGkeys) {
      Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
      if (unit.getUnitDepartureOrderItem() == null) {
        throw BizViolation.create(PropertyKeyFactory.valueOf("UNIT_NOT_RESERVED"), null, unit.getUnitId());
      }
    }
  }
}
