package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.CaPlanStatusEnum;
import com.talbero.argo.business.atoms.CaPositioningEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: a crane activity (delay, break...) planned in or recorded on a work shift, kept by the stand-in persistence. */
public class CraneActivity extends HibernatingEntity {

  private Long craneactivityGkey;

  public Long getCraneactivityGkey() {
    return craneactivityGkey;
  }

  public void setCraneactivityGkey(Long inCraneactivityGkey) {
    craneactivityGkey = inCraneactivityGkey;
  }

  public Serializable getPrimaryKey() {
    return craneactivityGkey;
  }

  private String craneactivityUserDefined;
  private Yard craneactivityYard;
  private WorkShift craneactivityWorkShift;
  private Date craneactivityAbsoluteStartTime;
  private Long craneactivityDuration;
  private CaPlanStatusEnum craneactivityPlanStatusEnum;
  private CaPositioningEnum craneactivityPositioningEnum;
  private Long craneactivityPositioningObjPkey;
  private String craneactivityRemarks;

  public String getCraneactivityUserDefined() {
    return craneactivityUserDefined;
  }

  public void setCraneactivityUserDefined(String inValue) {
    craneactivityUserDefined = inValue;
  }

  public Yard getCraneactivityYard() {
    return craneactivityYard;
  }

  public void setCraneactivityYard(Yard inValue) {
    craneactivityYard = inValue;
  }

  public WorkShift getCraneactivityWorkShift() {
    return craneactivityWorkShift;
  }

  public void setCraneactivityWorkShift(WorkShift inValue) {
    craneactivityWorkShift = inValue;
  }

  public Date getCraneactivityAbsoluteStartTime() {
    return craneactivityAbsoluteStartTime;
  }

  public void setCraneactivityAbsoluteStartTime(Date inValue) {
    craneactivityAbsoluteStartTime = inValue;
  }

  public Long getCraneactivityDuration() {
    return craneactivityDuration;
  }

  public void setCraneactivityDuration(Long inValue) {
    craneactivityDuration = inValue;
  }

  public CaPlanStatusEnum getCraneactivityPlanStatusEnum() {
    return craneactivityPlanStatusEnum;
  }

  public void setCraneactivityPlanStatusEnum(CaPlanStatusEnum inValue) {
    craneactivityPlanStatusEnum = inValue;
  }

  public CaPositioningEnum getCraneactivityPositioningEnum() {
    return craneactivityPositioningEnum;
  }

  public void setCraneactivityPositioningEnum(CaPositioningEnum inValue) {
    craneactivityPositioningEnum = inValue;
  }

  public Long getCraneactivityPositioningObjPkey() {
    return craneactivityPositioningObjPkey;
  }

  public void setCraneactivityPositioningObjPkey(Long inValue) {
    craneactivityPositioningObjPkey = inValue;
  }

  public String getCraneactivityRemarks() {
    return craneactivityRemarks;
  }

  public void setCraneactivityRemarks(String inValue) {
    craneactivityRemarks = inValue;
  }
  /** What a clerk does to a crane activity. */
  public enum CaOperationKind {
    START, STOP
  }

  public static List<CraneActivity> findByWorkShiftAndActivityStatus(WorkShift inShift, CaPlanStatusEnum inStatus) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("CraneActivity")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("craneactivityWorkShift"), inShift))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("craneactivityPlanStatusEnum"), inStatus)));
  }
}
