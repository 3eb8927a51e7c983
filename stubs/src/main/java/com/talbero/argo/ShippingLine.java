/*
 * Values sit in plain Java fields with no XML store or schema checks, unlike XmlBeans-generated
 * types, whose setters write into the document's XML.
 */
package com.talbero.argo;

/** Stand-in for the host framework: the EDI shipping line, an XmlBeans-like data class the EDI posters read and fill. */
public class ShippingLine {
    private OrganizationCodes _organizationCodes;
    private String _shippingLineCode;
    private String _shippingLineCodeAgency;
    private String _shippingLineName;

    public OrganizationCodes getOrganizationCodes() {
        return _organizationCodes;
    }

    public void setOrganizationCodes(OrganizationCodes inOrganizationCodes) {
        _organizationCodes = inOrganizationCodes;
    }

    public OrganizationCodes addNewOrganizationCodes() {
        _organizationCodes = new OrganizationCodes();
        return _organizationCodes;
    }

    public String getShippingLineCode() {
        return _shippingLineCode;
    }

    public void setShippingLineCode(String inShippingLineCode) {
        _shippingLineCode = inShippingLineCode;
    }

    public String getShippingLineCodeAgency() {
        return _shippingLineCodeAgency;
    }

    public void setShippingLineCodeAgency(String inShippingLineCodeAgency) {
        _shippingLineCodeAgency = inShippingLineCodeAgency;
    }

    public String getShippingLineName() {
        return _shippingLineName;
    }

    public void setShippingLineName(String inShippingLineName) {
        _shippingLineName = inShippingLineName;
    }
}
