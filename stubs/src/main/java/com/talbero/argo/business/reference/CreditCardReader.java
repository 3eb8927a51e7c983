package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: a credit card reader device, kept by the stand-in persistence. */
public class CreditCardReader extends HibernatingEntity {

  private Long hwGkey;
  private String hwId;
  private String hwHostAddress;
  private Set ccrdrWorkstationCreditCardReaders = new HashSet();

  public Serializable getPrimaryKey() {
    return hwGkey;
  }

  public Long getHwGkey() {
    return hwGkey;
  }

  public void setHwGkey(Long inValue) {
    hwGkey = inValue;
  }

  public String getHwId() {
    return hwId;
  }

  public void setHwId(String inValue) {
    hwId = inValue;
  }

  public String getHwHostAddress() {
    return hwHostAddress;
  }

  public void setHwHostAddress(String inValue) {
    hwHostAddress = inValue;
  }

  public Set getCcrdrWorkstationCreditCardReaders() {
    return ccrdrWorkstationCreditCardReaders;
  }

  public void setCcrdrWorkstationCreditCardReaders(Set inValue) {
    ccrdrWorkstationCreditCardReaders = inValue;
  }

  public static CreditCardReader createCreditCardReader(String inId) {
    CreditCardReader reader = new CreditCardReader();
    reader.setHwId(inId);
    HibernateApi.getInstance().save(reader);
    return reader;
  }
}
