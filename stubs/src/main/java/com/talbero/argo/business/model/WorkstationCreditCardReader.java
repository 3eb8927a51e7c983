package com.talbero.argo.business.model;

import com.talbero.argo.business.reference.CreditCardReader;
import com.talbero.argo.business.reference.Workstation;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: the link of a workstation to a credit card reader, kept by the stand-in persistence. */
public class WorkstationCreditCardReader extends HibernatingEntity {

  private Long wccrGkey;
  private Workstation wccrWorkstation;
  private CreditCardReader wccrCreditCardReader;

  public Serializable getPrimaryKey() {
    return wccrGkey;
  }

  public Long getWccrGkey() {
    return wccrGkey;
  }

  public void setWccrGkey(Long inValue) {
    wccrGkey = inValue;
  }

  public Workstation getWccrWorkstation() {
    return wccrWorkstation;
  }

  public void setWccrWorkstation(Workstation inValue) {
    wccrWorkstation = inValue;
  }

  public CreditCardReader getWccrCreditCardReader() {
    return wccrCreditCardReader;
  }

  public void setWccrCreditCardReader(CreditCardReader inValue) {
    wccrCreditCardReader = inValue;
  }

  public static WorkstationCreditCardReader createConsoleCreditCardReader(Workstation inWorkstation, CreditCardReader inReader) {
    WorkstationCreditCardReader link = new WorkstationCreditCardReader();
    link.setWccrWorkstation(inWorkstation);
    link.setWccrCreditCardReader(inReader);
    HibernateApi.getInstance().save(link);
    inWorkstation.getHwCardReaders().add(link);
    inReader.getCcrdrWorkstationCreditCardReaders().add(link);
    return link;
  }
}
