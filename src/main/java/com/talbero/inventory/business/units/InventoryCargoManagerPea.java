package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.IBlGoodsBl;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Inventory's side of the cargo links: a unit carries its bills of lading as the comma-separated numbers on its
 * goods, and a bill of lading is seen through the units that carry it (line, category and carrier of the first
 * such unit). Cargo lots are not kept by inventory, so no unit has any.
 */
public class InventoryCargoManagerPea implements InventoryCargoManager {

  public IBillOfLading findBillOfLading(String inBlNbr, ScopedBizUnit inLineOperator, CarrierVisit inCarrierVisit) {
    for (Object u : findUnitsForBillOfLading(inBlNbr)) {
      Unit unit = (Unit) u;
      if ((inLineOperator == null || inLineOperator.equals(unit.getUnitLineOperator()))
          && (inCarrierVisit == null || inCarrierVisit.equals(unit.getCvForBillOfLading()))) {
        return new UnitBl(inBlNbr, unit);
      }
    }
    return null;
  }

  /** One bill per line operator and carrier among the units that carry the number. */
  public List findBillOfLadings(String inBlNbr) {
    Map<String, IBillOfLading> bls = new LinkedHashMap<String, IBillOfLading>();
    for (Object u : findUnitsForBillOfLading(inBlNbr)) {
      UnitBl bl = new UnitBl(inBlNbr, (Unit) u);
      String key = bl.getLineOperatorId() + "/" + bl.getCarrierVisitGkey();
      if (!bls.containsKey(key)) {
        bls.put(key, bl);
      }
    }
    return new ArrayList<IBillOfLading>(bls.values());
  }

  /** A bill not carried yet by any unit comes into being when a unit is assigned to it (its gkey is its number). */
  public IBillOfLading findOrCreateBillOfLading(String inBlNbr, ScopedBizUnit inLineOperator, UnitCategoryEnum inCategory,
                                                CarrierVisit inCarrierVisit, DataSourceEnum inDataSource) {
    IBillOfLading bl = findBillOfLading(inBlNbr, inLineOperator, inCarrierVisit);
    return bl != null ? bl : new UnitBl(inBlNbr, inLineOperator, inCategory, inCarrierVisit, null, null);
  }

  public void deleteBillOfLading(IBillOfLading inBl) {
    for (Object u : findUnitsForBillOfLading(inBl)) {
      removeUnitBillOfLading((Unit) u, inBl);
    }
  }

  public boolean hasBlAttachedGoodsOrItems(IBillOfLading inBl) {
    return !findUnitsForBillOfLading(inBl).isEmpty();
  }

  /**
   * The bill's ports are those of the routing of its units, its origin and destination those of their goods. Each value
   * given is written on every unit of the bill; a null leaves the value as it is.
   */
  public void updateBlRouting(IBillOfLading inBl, RoutingPoint inPol, RoutingPoint inPod1, RoutingPoint inPod2,
                              String inOrigin, String inDestination, CarrierVisit inCarrierVisit) {
    for (Object u : findUnitsForBillOfLading(inBl)) {
      Unit unit = (Unit) u;
      if (inPol != null) {
        unit.ensureUnitRouting().setRtgPOL(inPol);
      }
      if (inPod1 != null) {
        unit.ensureUnitRouting().setRtgPOD1(inPod1);
      }
      if (inPod2 != null) {
        unit.ensureUnitRouting().setRtgPOD2(inPod2);
      }
      if (inOrigin != null) {
        unit.getUnitGoods().setGdsOrigin(inOrigin);
      }
      if (inDestination != null) {
        unit.getUnitGoods().setGdsDestination(inDestination);
      }
    }
  }

  public void assignUnitBillOfLading(Unit inUnit, Serializable inBlGkey) {
    inUnit.ensureGoods().assignUnitBl(inBlGkey.toString());
  }

  public void removeUnitBillOfLading(Unit inUnit, IBillOfLading inBl) {
    if (inUnit.getUnitGoods() != null) {
      inUnit.getUnitGoods().removeUnitBillOfLading(inBl.getNbr());
    }
  }

  public void findOrCreateBlGdsBl(Unit inUnit, IBillOfLading inBl) {
    inUnit.ensureGoods().assignUnitBl(inBl.getNbr());
  }

  public void findOrCreateBlGoodsBl(Unit inUnit, IBillOfLading inBl) {
    findOrCreateBlGdsBl(inUnit, inBl);
  }

  /** The units whose goods carry the bill: given as its number, all of them; given as IBillOfLading, those of its line and carrier. */
  public List findUnitsForBillOfLading(Object inBl) {
    IBillOfLading bl = inBl instanceof IBillOfLading ? (IBillOfLading) inBl : null;
    String nbr = bl != null ? bl.getNbr() : String.valueOf(inBl);
    DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.like(UnitField.UNIT_GDS_BL_NBR, "%" + nbr + "%"));
    List<Unit> units = new ArrayList<Unit>();
    for (Object u : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      Unit unit = (Unit) u;
      if (blNbrs(unit).contains(nbr) && (bl == null || same(bl.getLineOperatorId(), unit.getUnitLineOperator() == null ? null
          : unit.getUnitLineOperator().getBzuId()) && same(bl.getCarrierVisitGkey(), unit.getCvForBillOfLading() == null ? null
          : unit.getCvForBillOfLading().getCvGkey()))) {
        units.add(unit);
      }
    }
    return units;
  }

  public Collection getBlGoodsBls(Unit inUnit) {
    List<IBlGoodsBl> bls = new ArrayList<IBlGoodsBl>();
    for (String nbr : blNbrs(inUnit)) {
      bls.add(new UnitBl(nbr, inUnit));
    }
    return bls;
  }

  public Collection getBlsForGoodsBl(Unit inUnit) throws BizViolation {
    return getBlGoodsBls(inUnit);
  }

  /** The bills of the unit's line and carrier, as carried by any unit. */
  public Collection getValidBillsOfLadingForUnit(Unit inUnit) {
    DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.isNotNull(UnitField.UNIT_GDS_BL_NBR));
    Map<String, IBillOfLading> bls = new LinkedHashMap<String, IBillOfLading>();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      Unit u = (Unit) o;
      if (same(u.getUnitLineOperator(), inUnit.getUnitLineOperator()) && same(u.getCvForBillOfLading(), inUnit.getCvForBillOfLading())) {
        for (String nbr : blNbrs(u)) {
          if (!bls.containsKey(nbr)) {
            bls.put(nbr, new UnitBl(nbr, u));
          }
        }
      }
    }
    return new ArrayList<IBillOfLading>(bls.values());
  }

  public boolean hasUnitAttachedCargoLots(Unit inUnit) {
    return false;
  }

  /** Assigns the active unit of that id to the delivery order, until the given expiry when there is one. */
  public Unit importDeliveryOrderAssign(String inUnitId, Serializable inIdoGkey, Serializable inTruckingCoGkey,
                                        Serializable inEqTypeGkey, Date inExpiryDate) {
    DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, inUnitId))
        .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
    List units = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    if (units.isEmpty()) {
      return null;
    }
    Unit unit = (Unit) units.get(0);
    unit.updateImportDeliveryOrder(HibernateApi.getInstance().get(ImportDeliveryOrder.class, inIdoGkey));
    if (inExpiryDate != null) {
      unit.setUnitImportDeliveryOrderExpiryDate(inExpiryDate);
    }
    return unit;
  }

  /** The bill links ride on the unit's goods, so a new unit id leaves nothing to update. */
  public void renumberUnitCallback(Unit inUnit) {
  }

  public byte[] getUnitIcon(Serializable inUfvGkey) {
    return null;
  }

  /** A bill is seen through its units, so a change of the unit's carrier, ports or line cannot contradict it. */
  public void validateUnitWithAssociatedBl(BizResponse inResponse, Unit inUnit, FieldChanges inFieldChanges, boolean inIsCvChanged,
                                           boolean inIsPodChanged, boolean inIsPolChanged, boolean inIsLineChanged) {
  }

  private static List<String> blNbrs(Unit inUnit) {
    List<String> nbrs = new ArrayList<String>();
    Goods goods = inUnit.getUnitGoods();
    if (goods != null && goods.getGdsBlNbr() != null) {
      for (String s : Arrays.asList(goods.getGdsBlNbr().split(","))) {
        if (s.trim().length() > 0) {
          nbrs.add(s.trim());
        }
      }
    }
    return nbrs;
  }

  private static boolean same(Object inA, Object inB) {
    return inA == null ? inB == null : inA.equals(inB);
  }

  /**
   * A bill of lading as its units show it; its gkey is its number. It is kept in the store under that number, so that
   * holds and permissions can be applied to it and found on it.
   */
  private static class UnitBl extends HibernatingEntity implements IBillOfLading, IBlGoodsBl, LogicalEntity {
    private final String _nbr;
    private final ScopedBizUnit _line;
    private final UnitCategoryEnum _category;
    private final CarrierVisit _cv;
    private final Goods _goods;
    private final Routing _routing;

    UnitBl(String inNbr, Unit inUnit) {
      this(inNbr, inUnit.getUnitLineOperator(), inUnit.getUnitCategory(), inUnit.getCvForBillOfLading(), inUnit.getUnitGoods(),
          inUnit.getUnitRouting());
    }

    UnitBl(String inNbr, ScopedBizUnit inLine, UnitCategoryEnum inCategory, CarrierVisit inCv, Goods inGoods, Routing inRouting) {
      _nbr = inNbr;
      _line = inLine;
      _category = inCategory;
      _cv = inCv;
      _goods = inGoods;
      _routing = inRouting;
      HibernateApi.getInstance().save(this);
    }

    public Serializable getGkey() {
      return _nbr;
    }

    @Override
    public Serializable getPrimaryKey() {
      return _nbr;
    }

    public String getHumanReadableKey() {
      return _nbr;
    }

    public LogicalEntityEnum getLogicalEntityType() {
      return LogicalEntityEnum.BL;
    }

    public IBillOfLading getBillOfLading() {
      return this;
    }

    public String getNbr() {
      return _nbr;
    }

    public String getOriginalBlNbr() {
      return _nbr;
    }

    public String getLineOperatorId() {
      return _line == null ? null : _line.getBzuId();
    }

    public UnitCategoryEnum getCategory() {
      return _category;
    }

    public Long getCarrierVisitGkey() {
      return _cv == null ? null : _cv.getCvGkey();
    }

    public String getCarrierVisitId() {
      return _cv == null ? null : _cv.getCvId();
    }

    public String getShipperName() {
      return _goods == null || _goods.getGdsShipperBzu() == null ? null : _goods.getGdsShipperBzu().getBzuName();
    }

    public String getConsigneeName() {
      return _goods == null || _goods.getGdsConsigneeBzu() == null ? null : _goods.getGdsConsigneeBzu().getBzuName();
    }

    public String getPolId() {
      return _routing == null || _routing.getRtgPOL() == null ? null : _routing.getRtgPOL().getPointId();
    }

    public String getPod1Id() {
      return _routing == null || _routing.getRtgPOD1() == null ? null : _routing.getRtgPOD1().getPointId();
    }

    public String getPod2Id() {
      return _routing == null || _routing.getRtgPOD2() == null ? null : _routing.getRtgPOD2().getPointId();
    }

    public String getOrigin() {
      return _goods == null ? null : _goods.getGdsOrigin();
    }

    public String getDestination() {
      return _goods == null ? null : _goods.getGdsDestination();
    }
  }
}
