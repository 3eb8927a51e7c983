package com.talbero.payment;

import com.talbero.framework.portal.UserContext;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: a request to the payment service (its fields keyed by PaymentBizMetafield). */
public class PaymentServiceRequest {
  private final UserContext _userContext;
  private Map _pmtFields = new HashMap();
  private Boolean _retry = Boolean.FALSE;

  public PaymentServiceRequest(UserContext inUserContext) {
    _userContext = inUserContext;
  }

  public Map getPmtFields() { return _pmtFields; }
  public void setPmtFields(Map inFields) { _pmtFields = inFields; }
  public Boolean getRetry() { return _retry; }
  public void setRetry(Boolean inRetry) { _retry = inRetry; }

  public String getInvoiceID() {
    Object id = _pmtFields.get(PaymentBizMetafield.PPS_INVOICE_ID);
    return id == null ? null : id.toString();
  }
}
