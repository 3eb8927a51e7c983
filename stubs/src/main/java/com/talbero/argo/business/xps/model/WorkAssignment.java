package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.WaMovePurposeEnum;
import com.talbero.argo.business.atoms.WaStatusEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.services.business.event.EventEcAlarm;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a work assignment of a CHE (the moves it is sent to do), kept by the stand-in persistence. */
public class WorkAssignment extends HibernatingEntity {

  private Long workassignmentGkey;

  public Long getWorkassignmentGkey() {
    return workassignmentGkey;
  }

  public void setWorkassignmentGkey(Long inWorkassignmentGkey) {
    workassignmentGkey = inWorkassignmentGkey;
  }

  public Serializable getPrimaryKey() {
    return workassignmentGkey;
  }

  private Long workassignmentPkey;
  private Yard workassignmentYard;
  private Che workassignmentChe;
  private WaStatusEnum workassignmentStatusEnum;
  private WaMovePurposeEnum workassignmentMovePurposeEnum;
  private Boolean workassignmentHasActiveAlarm;

  public Long getWorkassignmentPkey() {
    return workassignmentPkey;
  }

  public void setWorkassignmentPkey(Long inValue) {
    workassignmentPkey = inValue;
  }

  public Yard getWorkassignmentYard() {
    return workassignmentYard;
  }

  public void setWorkassignmentYard(Yard inValue) {
    workassignmentYard = inValue;
  }

  public Che getWorkassignmentChe() {
    return workassignmentChe;
  }

  public void setWorkassignmentChe(Che inValue) {
    workassignmentChe = inValue;
  }

  public WaStatusEnum getWorkassignmentStatusEnum() {
    return workassignmentStatusEnum;
  }

  public void setWorkassignmentStatusEnum(WaStatusEnum inValue) {
    workassignmentStatusEnum = inValue;
  }

  public WaMovePurposeEnum getWorkassignmentMovePurposeEnum() {
    return workassignmentMovePurposeEnum;
  }

  public void setWorkassignmentMovePurposeEnum(WaMovePurposeEnum inValue) {
    workassignmentMovePurposeEnum = inValue;
  }

  public Boolean getWorkassignmentHasActiveAlarm() {
    return workassignmentHasActiveAlarm;
  }

  public void setWorkassignmentHasActiveAlarm(Boolean inValue) {
    workassignmentHasActiveAlarm = inValue;
  }
  public static WorkAssignment create(Che inChe) {
    WorkAssignment wa = new WorkAssignment();
    wa.setWorkassignmentChe(inChe);
    wa.setWorkassignmentYard(inChe.getCheYard());
    HibernateApi.getInstance().save(wa);
    return wa;
  }

  public static WorkAssignment hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(WorkAssignment.class, inGkey);
  }

  public static WorkAssignment findByPkey(Serializable inYardGkey, Long inPkey) {
    return (WorkAssignment) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("WorkAssignment")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("workassignmentYard.yrdGkey"), inYardGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("workassignmentPkey"), inPkey)));
  }

  public void updateHasActiveAlarm(boolean inActive) {
    workassignmentHasActiveAlarm = inActive;
  }

  public List<EventEcAlarm> getWorkAssignmentAlarms() {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EventEcAlarm")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ecalarmWorkAssignmentGkey"), workassignmentGkey)));
  }

  /** Not yet finished: neither completed, aborted nor rejected. */
  public boolean hasSomeActiveStatus() {
    return !(WaStatusEnum.COMPLETED.equals(workassignmentStatusEnum) || WaStatusEnum.ABORTED.equals(workassignmentStatusEnum)
        || WaStatusEnum.REJECTED.equals(workassignmentStatusEnum));
  }

  /** An assignment of an automated CHE whose moves the module handles itself. */
  public boolean isN4HandledAutomatedCheWa() {
    return workassignmentChe != null && workassignmentChe.isAutomatedChe();
  }

  public String describeWa() {
    return "WA " + workassignmentPkey + (workassignmentChe == null ? "" : " of " + workassignmentChe.getCheShortName()) + " " + workassignmentStatusEnum;
  }
}
