package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: the kind of a payment service transaction. */
public class PaymentServiceTransactionTypeEnum extends AtomizedEnum {

  public static final PaymentServiceTransactionTypeEnum CUSTOMER_PROFILE_CRE = new PaymentServiceTransactionTypeEnum("CUSTOMER_PROFILE_CRE", "atom.PaymentServiceTransactionTypeEnum.CUSTOMER_PROFILE_CRE.description", "atom.PaymentServiceTransactionTypeEnum.CUSTOMER_PROFILE_CRE.code", "", "", "");
  public static final PaymentServiceTransactionTypeEnum PMT_AUTHORIZE = new PaymentServiceTransactionTypeEnum("PMT_AUTHORIZE", "atom.PaymentServiceTransactionTypeEnum.PMT_AUTHORIZE.description", "atom.PaymentServiceTransactionTypeEnum.PMT_AUTHORIZE.code", "", "", "");

  public static PaymentServiceTransactionTypeEnum getEnum(String inName) {
    return (PaymentServiceTransactionTypeEnum) getEnum(PaymentServiceTransactionTypeEnum.class, inName);
  }

  protected PaymentServiceTransactionTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypePaymentServiceTransactionTypeEnum";
  }
}
