package com.talbero.argo.business.portal;

import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Element;

/** Stand-in for the host framework: what an EDI extract works on and produces (period, filter, numbers, keys, XML). */
public class EdiExtractDao {

  private Long _cvGkey;
  private boolean _plannedFlag;
  private TimeZone _timeZone;
  private Date _fromDate;
  private Date _toDate;
  private SavedPredicate _savedPredicate;
  private String _batchNbr;
  private String _interchangeNbr;
  private Long _transactionSetNbr;
  private Serializable[] _primaryKeys;
  private Element _xmlDoc;

  public void setCvGkey(Long inCvGkey) {
    _cvGkey = inCvGkey;
  }

  public void setPlannedFlag(boolean inPlanned) {
    _plannedFlag = inPlanned;
  }

  public void setTimeZone(TimeZone inTimeZone) {
    _timeZone = inTimeZone;
  }

  public Date getFromDate() {
    return _fromDate;
  }

  public void setFromDate(Date inDate) {
    _fromDate = inDate;
  }

  public Date getToDate() {
    return _toDate;
  }

  public void setToDate(Date inDate) {
    _toDate = inDate;
  }

  public SavedPredicate getSavedPredicate() {
    return _savedPredicate;
  }

  public String getBatchNbr() {
    return _batchNbr;
  }

  public void setBatchNbr(String inBatchNbr) {
    _batchNbr = inBatchNbr;
  }

  public String getInterchangeNbr() {
    return _interchangeNbr;
  }

  public void setInterchangeNbr(String inInterchangeNbr) {
    _interchangeNbr = inInterchangeNbr;
  }

  public Long getTransactionSetNbr() {
    return _transactionSetNbr;
  }

  public void setTransactionSetNbr(Long inNbr) {
    _transactionSetNbr = inNbr;
  }

  public Serializable[] getPrimaryKeys() {
    return _primaryKeys;
  }

  public void setPrimaryKeys(Serializable[] inPrimaryKeys) {
    _primaryKeys = inPrimaryKeys;
  }

  public void setXmlDoc(Element inXmlDoc) {
    _xmlDoc = inXmlDoc;
  }
}
