package com.talbero.payment;

import com.talbero.framework.portal.UserContext;

import java.util.Map;

/** Stand-in for the host framework: a request to the card gateway (card, bank, address and pre-authorization details). */
public class ITransactPaymentServiceRequest {
  private UserContext _userContext;
  private Map<String, Object> _cardDetails;
  private Map<String, Object> _achDetails;
  private Map<String, Object> _addressDetails;
  private Map<String, Object> _preAuthDetails;

  public void setUserContext(UserContext inUserContext) { _userContext = inUserContext; }
  public void setCardDetails(Map<String, Object> inDetails) { _cardDetails = inDetails; }
  public void setAchDetails(Map<String, Object> inDetails) { _achDetails = inDetails; }
  public void setAddressDetails(Map<String, Object> inDetails) { _addressDetails = inDetails; }
  public void setPreAuthDetails(Map<String, Object> inDetails) { _preAuthDetails = inDetails; }
}
