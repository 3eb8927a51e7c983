package com.talbero.argo.business.extract;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;

import org.jdom.Element;

/** Stand-in for the host framework: exports guarantees as SNX {@code <guarantee>} elements, with the attributes the SNX guarantee import reads. */
public class SnxUnitGuaranteeExporter extends AbstractSnxXmlExporter implements SnxGuaranteeBase {

  public SnxUnitGuaranteeExporter() {
    super(null, null);
  }

  protected DomainQuery createScalarQuery() {
    return QueryUtils.createDomainQuery("Guarantee");
  }

  protected Element createOneEntityElement() {
    Element e = createElement("guarantee");
    setAttributeFromField(e, "id", ArgoExtractField.GNTE_GUARANTEE_ID);
    setAttributeFromField(e, "type", ArgoExtractField.GNTE_GUARANTEE_TYPE);
    setOptionalAttributeFromField(e, "override-value-type", ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
    setOptionalAttributeFromField(e, "applied-to-class", ArgoExtractField.GNTE_APPLIED_TO_CLASS);
    setOptionalAttributeFromField(e, "applied-to-primary-key", ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY);
    setOptionalAttributeFromField(e, "amount", ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
    setOptionalAttributeFromField(e, "quantity", ArgoExtractField.GNTE_QUANTITY);
    setOptionalAttributeFromField(e, "customer", MetafieldIdFactory.valueOf("gnteGuaranteeCustomer.bzuId"));
    setOptionalAttributeFromField(e, "customer-biz-role", MetafieldIdFactory.valueOf("gnteGuaranteeCustomer.bzuRole"));
    setOptionalAttributeFromField(e, "start-day", ArgoExtractField.GNTE_GUARANTEE_START_DAY);
    setOptionalAttributeFromField(e, "end-day", ArgoExtractField.GNTE_GUARANTEE_END_DAY);
    setOptionalAttributeFromField(e, "voided-expired-date", ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
    setOptionalAttributeFromField(e, "waiver-expiration-date", ArgoExtractField.GNTE_WAIVER_EXPIRATION_DATE);
    setOptionalAttributeFromField(e, "authorization-expiration", ArgoExtractField.GNTE_AUTHORIZATION_EXPIRATION);
    setOptionalAttributeFromField(e, "customer-reference", ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
    setOptionalAttributeFromField(e, "n4-user-id", ArgoExtractField.GNTE_N4_USER_ID);
    setOptionalAttributeFromField(e, "notes", ArgoExtractField.GNTE_NOTES);
    setOptionalAttributeFromField(e, "ext-user-id", ArgoExtractField.GNTE_EXTERNAL_USER_ID);
    return e;
  }
}
