package com.talbero.argo.business.reference;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a routing point (port or inland point) with its UN/LOCODE and schedule codes, kept by the stand-in persistence. */
public class RoutingPoint extends HibernatingEntity {

  private Long pointGkey;
  private String pointId;
  private UnLocCode pointUnLoc;
  private String pointScheduleDCode;
  private String pointScheduleKCode;
  private String pointSplcCode;
  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public Serializable getPrimaryKey() {
    return pointGkey;
  }

  public Long getPointGkey() {
    return pointGkey;
  }

  public void setPointGkey(Long inValue) {
    pointGkey = inValue;
  }

  public String getPointId() {
    return pointId;
  }

  public void setPointId(String inValue) {
    pointId = inValue;
  }

  public UnLocCode getPointUnLoc() {
    return pointUnLoc;
  }

  public void setPointUnLoc(UnLocCode inValue) {
    pointUnLoc = inValue;
  }

  public String getPointScheduleDCode() {
    return pointScheduleDCode;
  }

  public void setPointScheduleDCode(String inValue) {
    pointScheduleDCode = inValue;
  }

  public String getPointScheduleKCode() {
    return pointScheduleKCode;
  }

  public void setPointScheduleKCode(String inValue) {
    pointScheduleKCode = inValue;
  }

  public String getPointSplcCode() {
    return pointSplcCode;
  }

  public void setPointSplcCode(String inValue) {
    pointSplcCode = inValue;
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }

  public static RoutingPoint findRoutingPoint(String inId) {
    return (RoutingPoint) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("RoutingPoint").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointId"), inId)));
  }

  public String getPointUnlocId() {
    return pointUnLoc == null ? null : pointUnLoc.getUnlocId();
  }

  public static RoutingPoint findOrCreateRoutingPoint(String inId, String inUnLocId) {
    RoutingPoint rp = findRoutingPoint(inId);
    if (rp == null) {
      rp = new RoutingPoint();
      rp.setPointId(inId);
      if (inUnLocId != null) {
        UnLocCode unloc = new UnLocCode();
        unloc.setUnlocId(inUnLocId);
        HibernateApi.getInstance().save(unloc);
        rp.setPointUnLoc(unloc);
      }
      HibernateApi.getInstance().save(rp);
    }
    return rp;
  }

  public static RoutingPoint resolveRoutingPointFromUnLoc(String inUnLocId) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("RoutingPoint")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointUnLoc.unlocId"), inUnLocId)));
    return list.isEmpty() ? null : (RoutingPoint) list.get(0);
  }

  /** A port code is a point id, or a UN/LOCODE when no point has that id. */
  public static RoutingPoint resolveRoutingPointFromPortCode(String inCode) {
    RoutingPoint rp = findRoutingPoint(inCode);
    return rp != null ? rp : resolveRoutingPointFromUnLoc(inCode);
  }

  public static RoutingPoint resolveRoutingPointFromEncoding(String inConvention, String inCode) {
    return resolveRoutingPointFromPortCode(inCode);
  }

  private String pointTerminal;

  public String getPointTerminal() {
    return pointTerminal;
  }

  public void setPointTerminal(String inValue) {
    pointTerminal = inValue;
  }
}
