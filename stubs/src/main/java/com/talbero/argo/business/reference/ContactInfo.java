package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: the contact details (name, address, telephone, mail) of a business unit, kept by the stand-in persistence. */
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

  private String ctctName;
  private String ctctAddressLine1;
  private String ctctAddressLine2;
  private String ctctAddressLine3;
  private String ctctCity;
  private String ctctMailCode;
  private String ctctState;
  private String ctctCountry;
  private String ctctTel;
  private String ctctFax;
  private String ctctSms;
  private String ctctWebSiteURL;

  public String getCtctName() {
    return ctctName;
  }

  public void setCtctName(String inValue) {
    ctctName = inValue;
  }

  public String getCtctAddressLine1() {
    return ctctAddressLine1;
  }

  public void setCtctAddressLine1(String inValue) {
    ctctAddressLine1 = inValue;
  }

  public String getCtctAddressLine2() {
    return ctctAddressLine2;
  }

  public void setCtctAddressLine2(String inValue) {
    ctctAddressLine2 = inValue;
  }

  public String getCtctAddressLine3() {
    return ctctAddressLine3;
  }

  public void setCtctAddressLine3(String inValue) {
    ctctAddressLine3 = inValue;
  }

  public String getCtctCity() {
    return ctctCity;
  }

  public void setCtctCity(String inValue) {
    ctctCity = inValue;
  }

  public String getCtctMailCode() {
    return ctctMailCode;
  }

  public void setCtctMailCode(String inValue) {
    ctctMailCode = inValue;
  }

  public String getCtctState() {
    return ctctState;
  }

  public void setCtctState(String inValue) {
    ctctState = inValue;
  }

  public String getCtctCountry() {
    return ctctCountry;
  }

  public void setCtctCountry(String inValue) {
    ctctCountry = inValue;
  }

  public String getCtctTel() {
    return ctctTel;
  }

  public void setCtctTel(String inValue) {
    ctctTel = inValue;
  }

  public String getCtctFax() {
    return ctctFax;
  }

  public void setCtctFax(String inValue) {
    ctctFax = inValue;
  }

  public String getCtctSms() {
    return ctctSms;
  }

  public void setCtctSms(String inValue) {
    ctctSms = inValue;
  }

  public String getCtctWebSiteURL() {
    return ctctWebSiteURL;
  }

  public void setCtctWebSiteURL(String inValue) {
    ctctWebSiteURL = inValue;
  }
}
