package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: a yard of a facility, with its bin model and the lookup of its bins by name, kept by the stand-in persistence. */
public class Yard extends HibernatingEntity implements ILocation {

  private Long yrdGkey;
  private String yrdId;
  private String yrdName;
  private Facility yrdFacility;
  private AbstractBin yrdBinModel;
  private XpsImportStateEnum yrdXpsImportState;
  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public Serializable getPrimaryKey() {
    return yrdGkey;
  }

  public Long getYrdGkey() {
    return yrdGkey;
  }

  public void setYrdGkey(Long inValue) {
    yrdGkey = inValue;
  }

  public String getYrdId() {
    return yrdId;
  }

  public void setYrdId(String inValue) {
    yrdId = inValue;
  }

  public String getYrdName() {
    return yrdName;
  }

  public void setYrdName(String inValue) {
    yrdName = inValue;
  }

  public Facility getYrdFacility() {
    return yrdFacility;
  }

  public void setYrdFacility(Facility inValue) {
    yrdFacility = inValue;
  }

  public AbstractBin getYrdBinModel() {
    return yrdBinModel;
  }

  public void setYrdBinModel(AbstractBin inValue) {
    yrdBinModel = inValue;
  }

  public XpsImportStateEnum getYrdXpsImportState() {
    return yrdXpsImportState;
  }

  public void setYrdXpsImportState(XpsImportStateEnum inValue) {
    yrdXpsImportState = inValue;
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }

  public String getId() {
    return yrdId;
  }

  /** The scope path of the yard: operator/complex/facility/yard. */
  public String getYrdPathName() {
    StringBuilder sb = new StringBuilder();
    if (yrdFacility != null) {
      Complex cpx = yrdFacility.getFcyComplex();
      if (cpx != null) {
        if (cpx.getCpxOperator() != null) {
          sb.append(cpx.getCpxOperator().getOprId()).append('/');
        }
        sb.append(cpx.getCpxId()).append('/');
      }
      sb.append(yrdFacility.getFcyId()).append('/');
    }
    return sb.append(yrdId).toString();
  }

  public String getScopeName() {
    return getYrdPathName();
  }

  // ILocation

  public Long getLocGkey() {
    return yrdGkey;
  }

  public String getLocId() {
    return yrdId;
  }

  public LocTypeEnum getLocType() {
    return LocTypeEnum.YARD;
  }

  public Facility getLocFacility() {
    return yrdFacility;
  }

  public CarrierVisit getInboundCv() {
    return null;
  }

  public CarrierVisit getOutboundCv() {
    return null;
  }

  public void verifyMoveToAllowed(Object inUfv, String inSlot) throws BizViolation {
  }

  public void verifyShiftToAllowed(Object inUfv, String inSlot) throws BizViolation {
  }

  public static Yard loadByGkey(Serializable inGkey) {
    return HibernateApi.getInstance().load(Yard.class, inGkey);
  }

  public static Yard findYard(String inId, Facility inFacility) {
    return (Yard) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Yard")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdId"), inId))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdFacility"), inFacility)));
  }

  /** The yard of that id in the facility, made (named by its id) when missing. */
  public static Yard findOrCreateYard(String inId, Facility inFacility) {
    Yard yard = findYard(inId, inFacility);
    if (yard == null) {
      yard = new Yard();
      yard.setYrdId(inId);
      yard.setYrdName(inId);
      yard.setYrdFacility(inFacility);
      HibernateApi.getInstance().save(yard);
    }
    return yard;
  }

  public static List findActiveYardsForFacility(Facility inFacility) {
    List list = new ArrayList();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Yard")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("yrdFacility"), inFacility)))) {
      if (!LifeCycleStateEnum.OBSOLETE.equals(((Yard) o).getLifeCycleState())) {
        list.add(o);
      }
    }
    return list;
  }

  /** The bin of the yard named (or alternately named) so: one inside its bin model, or any kept bin when the yard has no model. */
  public AbstractBin findBin(String inName) {
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AbstractBin"))) {
      AbstractBin bin = (AbstractBin) o;
      if ((inName.equals(bin.getAbnName()) || inName.equals(bin.getAbnNameAlt()))
          && (yrdBinModel == null || yrdBinModel.equals(bin.findAncestorBinAtLevel(yrdBinModel.getBinLevel())))) {
        return bin;
      }
    }
    return null;
  }

  public YrdBlkSupplement findYrdBlkSupplement(AbstractBlock inBlock) {
    return (YrdBlkSupplement) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("YrdBlkSupplement")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ybsYard"), this))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ybsBlock"), inBlock)));
  }
}
