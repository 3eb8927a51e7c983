package com.talbero.payment;

import com.talbero.framework.business.atoms.PaymentServiceResponseStatusEnum;
import com.talbero.framework.business.atoms.PaymentServiceTransactionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: the payment service's answer to a transaction. */
public class PaymentServiceResponse {
  private final PaymentServiceTransactionTypeEnum _txnType;
  private final PaymentServiceResponseStatusEnum _status;
  private final Map<String, String> _processorStatusMsgs = new HashMap<String, String>();

  public PaymentServiceResponse(PaymentServiceTransactionTypeEnum inTxnType, PaymentServiceResponseStatusEnum inStatus, String inMessage) {
    _txnType = inTxnType;
    _status = inStatus;
    _processorStatusMsgs.put("status", inMessage);
  }

  public PaymentServiceTransactionTypeEnum getTxnType() { return _txnType; }
  public PaymentServiceResponseStatusEnum getStatus() { return _status; }
  public Map<String, String> getProcessorStatusMsgs() { return _processorStatusMsgs; }
  public boolean hasProcessorStatusMsgs() { return !_processorStatusMsgs.isEmpty(); }
  public boolean isSuccess() { return false; }
  public boolean isEligibleForRetry() { return false; }
  public String getProcessorTxnRef() { return null; }
  public String getProcessorTxnAuthCode() { return null; }
}
