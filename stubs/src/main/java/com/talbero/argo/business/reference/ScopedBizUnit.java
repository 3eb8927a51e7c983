package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a business unit (line operator, agent, shipper, trucking company...) with its role, kept by the stand-in persistence. */
public class ScopedBizUnit extends HibernatingEntity {

  private Long bzuGkey;
  private String bzuId;
  private String bzuName;
  private BizRoleEnum bzuRole;
  private String bzuScac;
  private String bzuBic;
  private CreditStatusEnum bzuCreditStatus;
  private ContactInfo bzuCtct;
  private Boolean bzuIsEqOperator = Boolean.FALSE;
  private Double bzuPerUnitGuaranteeLimit;
  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public Serializable getPrimaryKey() {
    return bzuGkey;
  }

  public Long getBzuGkey() {
    return bzuGkey;
  }

  public void setBzuGkey(Long inValue) {
    bzuGkey = inValue;
  }

  public String getBzuId() {
    return bzuId;
  }

  public void setBzuId(String inValue) {
    bzuId = inValue;
  }

  public String getBzuName() {
    return bzuName;
  }

  public void setBzuName(String inValue) {
    bzuName = inValue;
  }

  public BizRoleEnum getBzuRole() {
    return bzuRole;
  }

  public void setBzuRole(BizRoleEnum inValue) {
    bzuRole = inValue;
  }

  public String getBzuScac() {
    return bzuScac;
  }

  public void setBzuScac(String inValue) {
    bzuScac = inValue;
  }

  public String getBzuBic() {
    return bzuBic;
  }

  public void setBzuBic(String inValue) {
    bzuBic = inValue;
  }

  public CreditStatusEnum getBzuCreditStatus() {
    return bzuCreditStatus;
  }

  public void setBzuCreditStatus(CreditStatusEnum inValue) {
    bzuCreditStatus = inValue;
  }

  public ContactInfo getBzuCtct() {
    return bzuCtct;
  }

  public void setBzuCtct(ContactInfo inValue) {
    bzuCtct = inValue;
  }

  public Boolean getBzuIsEqOperator() {
    return bzuIsEqOperator;
  }

  public void setBzuIsEqOperator(Boolean inValue) {
    bzuIsEqOperator = inValue;
  }

  public Double getBzuPerUnitGuaranteeLimit() {
    return bzuPerUnitGuaranteeLimit;
  }

  public void setBzuPerUnitGuaranteeLimit(Double inValue) {
    bzuPerUnitGuaranteeLimit = inValue;
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }

  public String getNaturalKey() {
    return bzuId + ":" + (bzuRole == null ? "" : bzuRole.getKey());
  }

  private static String entityFor(BizRoleEnum inRole) {
    if (BizRoleEnum.LINEOP.equals(inRole)) {
      return "LineOperator";
    } else if (BizRoleEnum.AGENT.equals(inRole)) {
      return "Agent";
    } else if (BizRoleEnum.SHIPPER.equals(inRole)) {
      return "Shipper";
    }
    return "ScopedBizUnit";
  }

  public static ScopedBizUnit hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(ScopedBizUnit.class, inGkey);
  }

  public static ScopedBizUnit findScopedBizUnit(String inId, BizRoleEnum inRole) {
    if (inId == null) {
      return null;
    }
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(entityFor(inRole))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bzuId"), inId))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bzuRole"), inRole)));
    return list.isEmpty() ? null : (ScopedBizUnit) list.get(0);
  }

  public static ScopedBizUnit findScopedBizUnitProxy(String inId, BizRoleEnum inRole) {
    return findScopedBizUnit(inId, inRole);
  }

  public static ScopedBizUnit findEquipmentOperatorProxy(String inId) {
    return findScopedBizUnit(inId, BizRoleEnum.LINEOP);
  }

  static ScopedBizUnit create(String inId, String inName, BizRoleEnum inRole) {
    ScopedBizUnit bzu = BizRoleEnum.LINEOP.equals(inRole) ? new LineOperator() : BizRoleEnum.AGENT.equals(inRole) ? new Agent()
        : BizRoleEnum.SHIPPER.equals(inRole) ? new Shipper() : new ScopedBizUnit();
    bzu.setBzuId(inId);
    bzu.setBzuName(inName == null ? inId : inName);
    bzu.setBzuRole(inRole);
    HibernateApi.getInstance().save(bzu);
    return bzu;
  }

  public static ScopedBizUnit findOrCreateScopedBizUnit(String inId, BizRoleEnum inRole) {
    ScopedBizUnit bzu = findScopedBizUnit(inId, inRole);
    return bzu != null ? bzu : create(inId, inId, inRole);
  }

  /** Finds the business unit of the role by id, or creates it when an id is given. */
  public static ScopedBizUnit resolveScopedBizUnit(String inId, String inName, BizRoleEnum inRole) {
    if (inId == null) {
      return null;
    }
    ScopedBizUnit bzu = findScopedBizUnit(inId, inRole);
    return bzu != null ? bzu : create(inId, inName, inRole);
  }

  public static ScopedBizUnit resolveScopedBizUnit(String inId, String inName, String inScac, String inBic, BizRoleEnum inRole) {
    ScopedBizUnit bzu = resolveScopedBizUnit(inId != null ? inId : inScac != null ? inScac : inBic, inName, inRole);
    if (bzu != null && bzu.getBzuScac() == null) {
      bzu.setBzuScac(inScac);
    }
    return bzu;
  }
}
