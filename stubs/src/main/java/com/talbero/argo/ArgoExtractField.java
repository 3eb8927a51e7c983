package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the billing extract and guarantee entities, each id the property path it names. */
public class ArgoExtractField {

    private ArgoExtractField() {
    }

    public static final MetafieldId BEXU_BATCH_ID = MetafieldIdFactory.valueOf("bexuBatchId");
    public static final MetafieldId BEXU_CHANGED = MetafieldIdFactory.valueOf("bexuChanged");
    public static final MetafieldId BEXU_CREATED = MetafieldIdFactory.valueOf("bexuCreated");
    public static final MetafieldId BEXU_EQ_ID = MetafieldIdFactory.valueOf("bexuEqId");
    public static final MetafieldId BEXU_EQ_OWNER_ID = MetafieldIdFactory.valueOf("bexuEqOwnerId");
    public static final MetafieldId BEXU_EVENT_TYPE = MetafieldIdFactory.valueOf("bexuEventType");
    public static final MetafieldId BEXU_FACILITY = MetafieldIdFactory.valueOf("bexuFacility");
    public static final MetafieldId BEXU_FLEX_LONG01 = MetafieldIdFactory.valueOf("bexuFlexLong01");
    public static final MetafieldId BEXU_FLEX_LONG02 = MetafieldIdFactory.valueOf("bexuFlexLong02");
    public static final MetafieldId BEXU_FLEX_STRING01 = MetafieldIdFactory.valueOf("bexuFlexString01");
    public static final MetafieldId BEXU_FLEX_STRING02 = MetafieldIdFactory.valueOf("bexuFlexString02");
    public static final MetafieldId BEXU_FLEX_STRING03 = MetafieldIdFactory.valueOf("bexuFlexString03");
    public static final MetafieldId BEXU_GKEY = MetafieldIdFactory.valueOf("bexuGkey");
    public static final MetafieldId BEXU_IB_CARRIER_LINE_ID = MetafieldIdFactory.valueOf("bexuIbCarrierLineId");
    public static final MetafieldId BEXU_IB_LOC_TYPE = MetafieldIdFactory.valueOf("bexuIbLocType");
    public static final MetafieldId BEXU_LAST_DRAFT_INV_NBR = MetafieldIdFactory.valueOf("bexuLastDraftInvNbr");
    public static final MetafieldId BEXU_LINE_OPERATOR_ID = MetafieldIdFactory.valueOf("bexuLineOperatorId");
    public static final MetafieldId BEXU_OBINTENDED_CARRIER_LINE_ID = MetafieldIdFactory.valueOf("bexuObintendedCarrierLineId");
    public static final MetafieldId BEXU_OB_CARRIER_LINE_ID = MetafieldIdFactory.valueOf("bexuObCarrierLineId");
    public static final MetafieldId BEXU_OB_LOC_TYPE = MetafieldIdFactory.valueOf("bexuObLocType");
    public static final MetafieldId BEXU_OVERRIDE_VALUE_TYPE = MetafieldIdFactory.valueOf("bexuOverrideValueType");
    public static final MetafieldId BEXU_PAYEE_CUSTOMER_ID = MetafieldIdFactory.valueOf("bexuPayeeCustomerId");
    public static final MetafieldId BEXU_PAYEE_ROLE = MetafieldIdFactory.valueOf("bexuPayeeRole");
    public static final MetafieldId BEXU_SOURCE_GKEY = MetafieldIdFactory.valueOf("bexuSourceGkey");
    public static final MetafieldId BEXU_STATUS = MetafieldIdFactory.valueOf("bexuStatus");
    public static final MetafieldId BEXU_UFV_GKEY = MetafieldIdFactory.valueOf("bexuUfvGkey");
    public static final MetafieldId BEXU_UNIT_GKEY = MetafieldIdFactory.valueOf("bexuUnitGkey");
    public static final MetafieldId GNTE_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("gnteAppliedToClass");
    public static final MetafieldId GNTE_APPLIED_TO_NATURAL_KEY = MetafieldIdFactory.valueOf("gnteAppliedToNaturalKey");
    public static final MetafieldId GNTE_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("gnteAppliedToPrimaryKey");
    public static final MetafieldId GNTE_AUTHORIZATION_EXPIRATION = MetafieldIdFactory.valueOf("gnteAuthorizationExpiration");
    public static final MetafieldId GNTE_AUTHORIZATION_NBR = MetafieldIdFactory.valueOf("gnteAuthorizationNbr");
    public static final MetafieldId GNTE_BANK_NAME = MetafieldIdFactory.valueOf("gnteBankName");
    public static final MetafieldId GNTE_CHECK_ROUTING_NBR = MetafieldIdFactory.valueOf("gnteCheckRoutingNbr");
    public static final MetafieldId GNTE_CREATED = MetafieldIdFactory.valueOf("gnteCreated");
    public static final MetafieldId GNTE_CUSTOMER_REFERENCE_ID = MetafieldIdFactory.valueOf("gnteCustomerReferenceId");
    public static final MetafieldId GNTE_EXTERNAL_ADDRESS1 = MetafieldIdFactory.valueOf("gnteExternalAddress1");
    public static final MetafieldId GNTE_EXTERNAL_ADDRESS2 = MetafieldIdFactory.valueOf("gnteExternalAddress2");
    public static final MetafieldId GNTE_EXTERNAL_ADDRESS3 = MetafieldIdFactory.valueOf("gnteExternalAddress3");
    public static final MetafieldId GNTE_EXTERNAL_CITY = MetafieldIdFactory.valueOf("gnteExternalCity");
    public static final MetafieldId GNTE_EXTERNAL_CONTACT_NAME = MetafieldIdFactory.valueOf("gnteExternalContactName");
    public static final MetafieldId GNTE_EXTERNAL_COUNTRY = MetafieldIdFactory.valueOf("gnteExternalCountry");
    public static final MetafieldId GNTE_EXTERNAL_EMAIL_ADDRESS = MetafieldIdFactory.valueOf("gnteExternalEmailAddress");
    public static final MetafieldId GNTE_EXTERNAL_FAX = MetafieldIdFactory.valueOf("gnteExternalFax");
    public static final MetafieldId GNTE_EXTERNAL_MAIL_CODE = MetafieldIdFactory.valueOf("gnteExternalMailCode");
    public static final MetafieldId GNTE_EXTERNAL_STATE = MetafieldIdFactory.valueOf("gnteExternalState");
    public static final MetafieldId GNTE_EXTERNAL_TELEPHONE = MetafieldIdFactory.valueOf("gnteExternalTelephone");
    public static final MetafieldId GNTE_EXTERNAL_USER_ID = MetafieldIdFactory.valueOf("gnteExternalUserId");
    public static final MetafieldId GNTE_GKEY = MetafieldIdFactory.valueOf("gnteGkey");
    public static final MetafieldId GNTE_GUARANTEE_AMOUNT = MetafieldIdFactory.valueOf("gnteGuaranteeAmount");
    public static final MetafieldId GNTE_GUARANTEE_CUSTOMER = MetafieldIdFactory.valueOf("gnteGuaranteeCustomer");
    public static final MetafieldId GNTE_GUARANTEE_END_DAY = MetafieldIdFactory.valueOf("gnteGuaranteeEndDay");
    public static final MetafieldId GNTE_GUARANTEE_ID = MetafieldIdFactory.valueOf("gnteGuaranteeId");
    public static final MetafieldId GNTE_GUARANTEE_START_DAY = MetafieldIdFactory.valueOf("gnteGuaranteeStartDay");
    public static final MetafieldId GNTE_GUARANTEE_TYPE = MetafieldIdFactory.valueOf("gnteGuaranteeType");
    public static final MetafieldId GNTE_INVOICE_STATUS = MetafieldIdFactory.valueOf("gnteInvoiceStatus");
    public static final MetafieldId GNTE_INV_DRAFT_NBR = MetafieldIdFactory.valueOf("gnteInvDraftNbr");
    public static final MetafieldId GNTE_N4_USER_ID = MetafieldIdFactory.valueOf("gnteN4UserId");
    public static final MetafieldId GNTE_NOTES = MetafieldIdFactory.valueOf("gnteNotes");
    public static final MetafieldId GNTE_OVERRIDE_VALUE_TYPE = MetafieldIdFactory.valueOf("gnteOverrideValueType");
    public static final MetafieldId GNTE_PAYMENT_DATE = MetafieldIdFactory.valueOf("gntePaymentDate");
    public static final MetafieldId GNTE_PAYMENT_NBR = MetafieldIdFactory.valueOf("gntePaymentNbr");
    public static final MetafieldId GNTE_PAYMENT_TYPE = MetafieldIdFactory.valueOf("gntePaymentType");
    public static final MetafieldId GNTE_QUANTITY = MetafieldIdFactory.valueOf("gnteQuantity");
    public static final MetafieldId GNTE_RELATED_GUARANTEE = MetafieldIdFactory.valueOf("gnteRelatedGuarantee");
    public static final MetafieldId GNTE_TRANSACTION_REFERENCE = MetafieldIdFactory.valueOf("gnteTransactionReference");
    public static final MetafieldId GNTE_VOIDED_EMAIL_SENT_DATE = MetafieldIdFactory.valueOf("gnteVoidedEmailSentDate");
    public static final MetafieldId GNTE_VOIDED_OR_EXPIRED_DATE = MetafieldIdFactory.valueOf("gnteVoidedOrExpiredDate");
    public static final MetafieldId GNTE_WAIVER_EXPIRATION_DATE = MetafieldIdFactory.valueOf("gnteWaiverExpirationDate");
}
