package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;

/** Stand-in for the host framework: the contact details of a business unit, kept by the stand-in persistence. */
public class ContactInfo extends HibernatingEntity {

  private Long ctctGkey;
  private String ctctEmailAddress;

  public Serializable getPrimaryKey() {
    return ctctGkey;
  }

  public Long getCtctGkey() {
    return ctctGkey;
  }

  public void setCtctGkey(Long inValue) {
    ctctGkey = inValue;
  }

  public String getCtctEmailAddress() {
    return ctctEmailAddress;
  }

  public void setCtctEmailAddress(String inValue) {
    ctctEmailAddress = inValue;
  }
}
