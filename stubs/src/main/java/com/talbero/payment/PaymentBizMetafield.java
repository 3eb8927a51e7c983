package com.talbero.payment;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the fields of a payment service request. */
public class PaymentBizMetafield {
  public static final MetafieldId PPS_AMOUNT = MetafieldIdFactory.valueOf("ppsAmount");
  public static final MetafieldId PPS_AMOUNT_CURRENCY_CODE = MetafieldIdFactory.valueOf("ppsAmountCurrencyCode");
  public static final MetafieldId PPS_CCH_ADDR1 = MetafieldIdFactory.valueOf("ppsCchAddr1");
  public static final MetafieldId PPS_CCH_ADDR2 = MetafieldIdFactory.valueOf("ppsCchAddr2");
  public static final MetafieldId PPS_CCH_CITY = MetafieldIdFactory.valueOf("ppsCchCity");
  public static final MetafieldId PPS_CCH_COUNTRY_CODE = MetafieldIdFactory.valueOf("ppsCchCountryCode");
  public static final MetafieldId PPS_CCH_NAME = MetafieldIdFactory.valueOf("ppsCchName");
  public static final MetafieldId PPS_CCH_POSTAL_CODE = MetafieldIdFactory.valueOf("ppsCchPostalCode");
  public static final MetafieldId PPS_CCH_REGION = MetafieldIdFactory.valueOf("ppsCchRegion");
  public static final MetafieldId PPS_CC_ACCOUNT_NUM = MetafieldIdFactory.valueOf("ppsCcAccountNum");
  public static final MetafieldId PPS_CC_EXP_DATE = MetafieldIdFactory.valueOf("ppsCcExpDate");
  public static final MetafieldId PPS_CC_TYPE = MetafieldIdFactory.valueOf("ppsCcType");
  public static final MetafieldId PPS_CC_VERIFICATION_NUM = MetafieldIdFactory.valueOf("ppsCcVerificationNum");
  public static final MetafieldId PPS_CUSTOMER_REF_NUM = MetafieldIdFactory.valueOf("ppsCustomerRefNum");
  public static final MetafieldId PPS_INVOICE_ID = MetafieldIdFactory.valueOf("ppsInvoiceId");
  public static final MetafieldId PPS_TXN_RESULT = MetafieldIdFactory.valueOf("ppsTxnResult");
}
