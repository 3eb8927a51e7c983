package com.talbero.payment;

import com.talbero.framework.business.atoms.PaymentServiceResponseStatusEnum;
import com.talbero.framework.business.atoms.PaymentServiceTransactionTypeEnum;
import com.talbero.framework.metafields.MetafieldId;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** Stand-in for a billing service: nothing is ever paid; every payment, profile and card transaction is declined. */
public class PaymentService implements IPaymentService {
  static final String DECLINED_MESSAGE = "declined: no billing service here";

  public Set<MetafieldId> getMetafieldsForTransaction(PaymentServiceTransactionTypeEnum inTxnType) {
    return Collections.emptySet();
  }

  public Map<String, String> getCustomerConfigParams() {
    return Collections.emptyMap();
  }

  public PaymentServiceResponse authorizePayment(PaymentServiceRequest inRequest) {
    return new PaymentServiceResponse(PaymentServiceTransactionTypeEnum.PMT_AUTHORIZE, PaymentServiceResponseStatusEnum.DECLINED, DECLINED_MESSAGE);
  }

  public PaymentServiceResponse authorizeAndCapturePayment(PaymentServiceRequest inRequest) {
    return authorizePayment(inRequest);
  }

  public PaymentServiceProfileResponse createProfile(PaymentServiceRequest inRequest) {
    return new PaymentServiceProfileResponse(PaymentServiceTransactionTypeEnum.CUSTOMER_PROFILE_CRE, PaymentServiceResponseStatusEnum.DECLINED,
                                             DECLINED_MESSAGE);
  }

  public ITransactCreateTokenPaymentServiceResponse iTransactCreateToken(ITransactPaymentServiceRequest inRequest) {
    return new ITransactCreateTokenPaymentServiceResponse();
  }

  public ITransactCreateCustomerPaymentServiceResponse iTransactCreateCustomer(ITransactPaymentServiceRequest inRequest, String inTokenId) {
    return new ITransactCreateCustomerPaymentServiceResponse();
  }

  public ITransactPreAuthorizationPaymentServiceResponse iTransactPreAuthorization(ITransactPaymentServiceRequest inRequest) {
    return new ITransactPreAuthorizationPaymentServiceResponse();
  }
}
