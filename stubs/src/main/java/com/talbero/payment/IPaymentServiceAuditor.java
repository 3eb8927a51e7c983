package com.talbero.payment;

/** Stand-in for the host framework: is told of each saved payment transaction (the module's auditor logs failures). */
public interface IPaymentServiceAuditor {
  void onSave(PaymentServiceRequest inRequest, PaymentServiceResponse inResponse);

  void onSave(PaymentServiceRequest inRequest, PaymentServiceProfileResponse inResponse);
}
