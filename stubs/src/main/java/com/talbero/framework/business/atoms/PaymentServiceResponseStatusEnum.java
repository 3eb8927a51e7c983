package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: the outcome of a payment service call. */
public class PaymentServiceResponseStatusEnum extends AtomizedEnum {

  public static final PaymentServiceResponseStatusEnum DECLINED = new PaymentServiceResponseStatusEnum("DECLINED", "atom.PaymentServiceResponseStatusEnum.DECLINED.description", "atom.PaymentServiceResponseStatusEnum.DECLINED.code", "", "", "");
  public static final PaymentServiceResponseStatusEnum TXN_ERROR = new PaymentServiceResponseStatusEnum("TXN_ERROR", "atom.PaymentServiceResponseStatusEnum.TXN_ERROR.description", "atom.PaymentServiceResponseStatusEnum.TXN_ERROR.code", "", "", "");

  public static PaymentServiceResponseStatusEnum getEnum(String inName) {
    return (PaymentServiceResponseStatusEnum) getEnum(PaymentServiceResponseStatusEnum.class, inName);
  }

  protected PaymentServiceResponseStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypePaymentServiceResponseStatusEnum";
  }
}
