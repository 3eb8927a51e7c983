package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: a work shift of a point of work (start, duration in milliseconds, next shift), kept by the stand-in persistence. */
public class WorkShift extends HibernatingEntity {

  private Long workshiftGkey;

  public Long getWorkshiftGkey() {
    return workshiftGkey;
  }

  public void setWorkshiftGkey(Long inWorkshiftGkey) {
    workshiftGkey = inWorkshiftGkey;
  }

  public Serializable getPrimaryKey() {
    return workshiftGkey;
  }

  private Long workshiftPkey;
  private Yard workshiftYard;
  private String workshiftShiftName;
  private PointOfWork workshiftOwnerPow;
  private Date workshiftStartTime;
  private Long workshiftDuration;
  private Date workshiftFirstLiftTime;
  private Date workshiftLastLiftTime;
  private WsWorkStateEnum workshiftWorkStateEnum;
  private WorkShift workshiftNextShift;

  public Long getWorkshiftPkey() {
    return workshiftPkey;
  }

  public void setWorkshiftPkey(Long inValue) {
    workshiftPkey = inValue;
  }

  public Yard getWorkshiftYard() {
    return workshiftYard;
  }

  public void setWorkshiftYard(Yard inValue) {
    workshiftYard = inValue;
  }

  public String getWorkshiftShiftName() {
    return workshiftShiftName;
  }

  public void setWorkshiftShiftName(String inValue) {
    workshiftShiftName = inValue;
  }

  public PointOfWork getWorkshiftOwnerPow() {
    return workshiftOwnerPow;
  }

  public void setWorkshiftOwnerPow(PointOfWork inValue) {
    workshiftOwnerPow = inValue;
  }

  public Date getWorkshiftStartTime() {
    return workshiftStartTime;
  }

  public void setWorkshiftStartTime(Date inValue) {
    workshiftStartTime = inValue;
  }

  public Long getWorkshiftDuration() {
    return workshiftDuration;
  }

  public void setWorkshiftDuration(Long inValue) {
    workshiftDuration = inValue;
  }

  public Date getWorkshiftFirstLiftTime() {
    return workshiftFirstLiftTime;
  }

  public void setWorkshiftFirstLiftTime(Date inValue) {
    workshiftFirstLiftTime = inValue;
  }

  public Date getWorkshiftLastLiftTime() {
    return workshiftLastLiftTime;
  }

  public void setWorkshiftLastLiftTime(Date inValue) {
    workshiftLastLiftTime = inValue;
  }

  public WsWorkStateEnum getWorkshiftWorkStateEnum() {
    return workshiftWorkStateEnum;
  }

  public void setWorkshiftWorkStateEnum(WsWorkStateEnum inValue) {
    workshiftWorkStateEnum = inValue;
  }

  public WorkShift getWorkshiftNextShift() {
    return workshiftNextShift;
  }

  public void setWorkshiftNextShift(WorkShift inValue) {
    workshiftNextShift = inValue;
  }
  public void updateWorkShiftNextShift(WorkShift inShift) {
    workshiftNextShift = inShift;
  }

  public void updateWorkshiftOwnerPow(PointOfWork inPow) {
    workshiftOwnerPow = inPow;
  }

  public static WorkShift findByPkey(Yard inYard, Long inPkey) {
    return (WorkShift) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("WorkShift")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("workshiftYard"), inYard))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("workshiftPkey"), inPkey)));
  }

  /** The shifts, by start time, of the points of work (named as the CHE or of the CHE of that short name) working the vessel visit. */
  public static List<WorkShift> findByVesselVisitRefAndChePow(String inVesselVisitRef, String inCheName) {
    List<WorkShift> shifts = new ArrayList<WorkShift>();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkShift"))) {
      WorkShift ws = (WorkShift) o;
      PointOfWork pow = ws.getWorkshiftOwnerPow();
      CarrierVisit cv = pow == null ? null : pow.getPointofworkVesselVisit();
      if (cv != null && inVesselVisitRef.equals(cv.getCvId()) && (inCheName.equals(pow.getPointofworkName()) || isPowOfChe(pow, inCheName))) {
        shifts.add(ws);
      }
    }
    java.util.Collections.sort(shifts, new java.util.Comparator<WorkShift>() {
      public int compare(WorkShift inA, WorkShift inB) {
        return inA.getWorkshiftStartTime().compareTo(inB.getWorkshiftStartTime());
      }
    });
    return shifts;
  }

  private static boolean isPowOfChe(PointOfWork inPow, String inCheName) {
    Che che = inPow.getPointofworkYard() == null ? null : Che.findCheByShortName(inCheName, inPow.getPointofworkYard());
    return che != null && che.getCheId() != null && che.getCheId().equals(inPow.getPointofworkCheId());
  }
}
