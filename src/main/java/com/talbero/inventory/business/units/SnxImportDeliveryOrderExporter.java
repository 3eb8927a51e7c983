/*
 * Serializes import delivery orders into SNX XML elements. createScalarQuery names the order
 * columns, and createOneEntityElement turns the current row into an import-delivery-order element,
 * reading values through getProperty and the inherited attribute setters. Carrier data becomes a
 * nested carrier element. The units tied to the order are fetched by a second query keyed on the
 * order's gkey and written as a nested units list. The compound metafield ids at the end reach
 * through the order's line, inbound carrier visit, outbound carrier operator and unit routing to
 * business unit ids.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class SnxImportDeliveryOrderExporter extends AbstractSnxXmlExporter implements SnxImportDeliveryOrderBase {

    /**
     * Passes null translations and a null namespace to the base exporter.
     */
    protected SnxImportDeliveryOrderExporter() {
        super(null, null);
    }

    /**
     * The translations map and namespace are handed unchanged to the base exporter.
     */
    protected SnxImportDeliveryOrderExporter(Map inTranslations, Namespace inNamespace) {
        super(inTranslations, inNamespace);
    }

    /**
     * Each field read later through getProperty or the FromField setters is listed here, including
     * IDO_GKEY, which is never written as an attribute and is used only by appendUnitsElement as
     * the key for its unit query.
     */
    protected DomainQuery createScalarQuery() {

        DomainQuery dq = QueryUtils.createDomainQuery("ImportDeliveryOrder")
                .addDqField(InventoryField.IDO_ID)
                .addDqField(IDO_LINE_ID)
                .addDqField(InventoryField.IDO_ISSUE_DATE)
                .addDqField(InventoryField.IDO_EXPIRY_DATE)
                .addDqField(IDO_CV_ID)
                .addDqField(IDO_CV_MODE)
                .addDqField(IDO_CARRIER_OPERATOR_ID)
                .addDqField(InventoryField.IDO_RETURN_TO_LOCATION)
                .addDqField(InventoryField.IDO_IS_DOC_PROVIDED)
                .addDqField(InventoryField.IDO_DOC_PROVIDED_BY)
                .addDqField(InventoryField.IDO_DOC_PROVIDED_DATE)
                .addDqField(InventoryField.IDO_GKEY)
                .addDqField(InventoryField.IDO_FLEX_STRING01)
                .addDqField(InventoryField.IDO_FLEX_STRING02)
                .addDqField(InventoryField.IDO_FLEX_STRING03)
                .addDqField(InventoryField.IDO_FLEX_STRING04)
                .addDqField(InventoryField.IDO_FLEX_STRING05)
                .addDqField(InventoryField.IDO_FLEX_STRING06)
                .addDqField(InventoryField.IDO_FLEX_STRING07)
                .addDqField(InventoryField.IDO_FLEX_STRING08)
                .addDqField(InventoryField.IDO_FLEX_STRING09)
                .addDqField(InventoryField.IDO_FLEX_STRING10)
                .addDqField(InventoryField.IDO_FLEX_DATE01)
                .addDqField(InventoryField.IDO_FLEX_DATE02)
        .setFullLeftOuterJoin(true);

        return dq;
    }

    protected Element createOneEntityElement() {

        // Attributes and children are added in a fixed order: number and line-id first, then the
        // carrier child, then the optional attributes, and the units child last.
        Element idoElement = createElement("import-delivery-order");

        setAttributeFromField(idoElement, "number", InventoryField.IDO_ID);

        setAttributeFromField(idoElement, "line-id", IDO_LINE_ID);

        appendCarrierElement(idoElement);

        setOptionalAttributeFromField(idoElement, "issue-date", InventoryField.IDO_ISSUE_DATE);

        // The expiry date is formatted here rather than through setOptionalAttributeFromField, so
        // it is written as a date only; for example, month 3 and day 7 come out as yyyy-03-07 with
        // the time of day dropped, and a null date writes no expiry-date attribute.
        Date idoExpiryDate = (Date) getProperty(InventoryField.IDO_EXPIRY_DATE);
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);

        if (idoExpiryDate != null) {
            String strIdoExpiryDate = format.format(idoExpiryDate);
            setOptionalAttribute(idoElement, "expiry-date", strIdoExpiryDate);
        }
        

        // carrier-operator holds the business unit id reached through the outbound carrier
        // operator, which the importer resolves back in the haulier role.
        setOptionalAttributeFromField(idoElement, "carrier-operator", IDO_CARRIER_OPERATOR_ID);

        setOptionalAttributeFromField(idoElement, "return-to-location", InventoryField.IDO_RETURN_TO_LOCATION);

        setOptionalAttributeFromField(idoElement, "is-doc-provided", InventoryField.IDO_IS_DOC_PROVIDED);

        setOptionalAttributeFromField(idoElement, "provided-by", InventoryField.IDO_DOC_PROVIDED_BY);

        setOptionalAttributeFromField(idoElement, "provided-date", InventoryField.IDO_DOC_PROVIDED_DATE);

        
        // The flex attribute names match the ones the importer reads, so exported flex values map
        // back onto the same fields.
        setOptionalAttributeFromField(idoElement, "ido-flex-string-1", InventoryField.IDO_FLEX_STRING01);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-2", InventoryField.IDO_FLEX_STRING02);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-3", InventoryField.IDO_FLEX_STRING03);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-4", InventoryField.IDO_FLEX_STRING04);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-5", InventoryField.IDO_FLEX_STRING05);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-6", InventoryField.IDO_FLEX_STRING06);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-7", InventoryField.IDO_FLEX_STRING07);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-8", InventoryField.IDO_FLEX_STRING08);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-9", InventoryField.IDO_FLEX_STRING09);

        setOptionalAttributeFromField(idoElement, "ido-flex-string-10", InventoryField.IDO_FLEX_STRING10);

        setOptionalAttributeFromField(idoElement, "ido-flex-date-1", InventoryField.IDO_FLEX_DATE01);

        setOptionalAttributeFromField(idoElement, "ido-flex-date-2", InventoryField.IDO_FLEX_DATE02);

        // Uses the IDO_GKEY from the current row; an order with no linked units gets no units
        // child.
        appendUnitsElement(idoElement);

        return idoElement;
    }

    /**
     * Writes a carrier child only when the inbound carrier visit id is present; its mode comes
     * from the same visit through IDO_CV_MODE.
     */
    private void appendCarrierElement(Element inIdoElement) {
        String cvId = (String) getProperty(IDO_CV_ID);
        if(cvId != null) {
            Element carrierElement = createElement("carrier");
            setAttribute(carrierElement, "id", cvId);
            setAttributeFromField(carrierElement, "mode", IDO_CV_MODE);
            inIdoElement.addContent(carrierElement);
        }
    }

    private void appendUnitsElement(Element inIdoElement) {

        Serializable gkey = (Serializable) getProperty(InventoryField.IDO_GKEY);

        // A null gkey or element logs a warning and leaves the order without a units child.
        if (gkey == null || inIdoElement == null) {
            LOGGER.warn("appendUnitsElement called with null args");
            return;
        }

        // The column order here fixes the indexes read below: 0 is the unit id, 1 the expiry date,
        // 2 the trucking company id and 3 the equipment type id, so any reordering must be matched
        // there.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqField(InventoryField.UNIT_ID)
                .addDqField(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE)
                .addDqField(UNIT_RTG_TRUCKING_COMPANY_ID)
                .addDqField(UnitField.UNIT_PRIMARY_EQTYPE_ID)
                .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_IMPORT_DELIVERY_ORDER, gkey))
                .setFullLeftOuterJoin(true);

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // The units element is added only when the query returns at least one row, so no empty
        // units child is ever written.
        if (qr != null && qr.getTotalResultCount() != 0) {
            Element unitsElement = createElement("units");
            Iterator iterator = qr.getIterator();
            while (iterator.hasNext()) {
                Object[] values = (Object[]) iterator.next();
                Element unitElement = createElement("unit");
                Object unitId = values[0];
                Object expirtyDate = values[1];
                Object trcukingCompanyId = values[2];
                Object equipTypeId = values[3];
                
                setAttribute(unitElement, "id", unitId);
                // Uses the same date-only yyyy-MM-dd format as the order's own expiry date; a null
                // expiry writes no attribute.
                Date expiryDate = (Date) expirtyDate;
                if (expirtyDate != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    format.setLenient(false);
                    String strExpiryDate = format.format(expiryDate);
                    setOptionalAttribute(unitElement, "expiry-date", strExpiryDate);
                }
                setOptionalAttribute(unitElement, "trucking-company-id", trcukingCompanyId);
                setOptionalAttribute(unitElement, "equip-type-id", equipTypeId);
                
                unitsElement.addContent(unitElement);
            }
            inIdoElement.addContent(unitsElement);
        }


    }

    /**
     * Compound ids walk a reference path; IDO_LINE_ID reads the business unit id of the order's
     * line.
     */
    private static final MetafieldId IDO_LINE_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.IDO_LINE,
                                                                                            ArgoRefField.BZU_ID);
    /**
     * Both carrier ids go through the order's inbound carrier visit, one to its id and one to its
     * carrier mode.
     */
    private static final MetafieldId IDO_CV_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.IDO_IB_CV,
                                                                                          ArgoField.CV_ID);
    private static final MetafieldId IDO_CV_MODE = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.IDO_IB_CV,
                                                                                            ArgoField.CV_CARRIER_MODE);
    private static final MetafieldId IDO_CARRIER_OPERATOR_ID = MetafieldIdFactory.getCompoundMetafieldId(
            InventoryField.IDO_OB_CARRIER_OPERATOR,
            ArgoRefField.BZU_ID);

    /**
     * Static fields initialize in textual order, so this must stay above
     * UNIT_RTG_TRUCKING_COMPANY_ID, which extends this routing-to-trucking-company path by the
     * business unit id.
     */
    private static final MetafieldId UNIT_RTG_TRUCKING_COMPANY = MetafieldIdFactory.getCompoundMetafieldId(
            InventoryField.UNIT_ROUTING,
            InventoryField.RTG_TRUCKING_COMPANY);
    private static final MetafieldId UNIT_RTG_TRUCKING_COMPANY_ID = MetafieldIdFactory.getCompoundMetafieldId(
            UNIT_RTG_TRUCKING_COMPANY,
            ArgoRefField.BZU_ID);


    /**
     * Used only by appendUnitsElement to report null arguments.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxImportDeliveryOrderExporter.class);
}
