package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host framework: a gate appointment of a unit, kept by the stand-in persistence, as the unit's gate
 * appointments table shows it. The stand-in's gate makes none.
 */
public class GateAppointment extends HibernatingEntity {

  private Long gapptGkey;
  private Long gapptNbr;
  private Unit gapptUnit;
  private Date gapptRequestedDate;
  private String gapptState;

  public Serializable getPrimaryKey() {
    return gapptGkey;
  }

  public Long getGapptGkey() {
    return gapptGkey;
  }

  public void setGapptGkey(Long inValue) {
    gapptGkey = inValue;
  }

  public Long getGapptNbr() {
    return gapptNbr;
  }

  public void setGapptNbr(Long inValue) {
    gapptNbr = inValue;
  }

  public Unit getGapptUnit() {
    return gapptUnit;
  }

  public void setGapptUnit(Unit inValue) {
    gapptUnit = inValue;
  }

  public Date getGapptRequestedDate() {
    return gapptRequestedDate;
  }

  public void setGapptRequestedDate(Date inValue) {
    gapptRequestedDate = inValue;
  }

  public String getGapptState() {
    return gapptState;
  }

  public void setGapptState(String inValue) {
    gapptState = inValue;
  }
}
