/*
 * Exports goods declarations as goods-declaration XML elements. createScalarQuery selects the
 * declaration fields plus the owning unit's key reached through its goods. createOneEntityElement
 * turns the current row's properties into one element, optionally embedding a unit identity
 * element built by the snxUnitIdentityExporter bean. It then appends a goods-docs child filled by
 * a separate query on the declaration's documents. Calling dontAppendUnitIdentifierElement drops
 * the unit identity part from every element this instance builds afterwards.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * this class handles export of goods defn
 */

public class SnxGoodsDeclarationExporter extends AbstractSnxXmlExporter implements SnxGoodsDeclarationBase, ISnxGoodsDeclarationExporter {

    /**
     * Starts as true; in this class the only change is dontAppendUnitIdentifierElement clearing
     * it, and nothing sets it back.
     */
    private boolean _isUnitIdentifierElementRequired = true;

    /**
     * A compound path from the declaration through its goods to the unit, so each row also carries
     * the owning unit's key.
     */
    private static final MetafieldId GDS_UNIT = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.GDSDECL_GOODS, InventoryField.GDS_UNIT);

    /**
     * Constructors.
     */
    protected SnxGoodsDeclarationExporter() {
        super(null, null);
    }

    protected SnxGoodsDeclarationExporter(Map inTranslations, Namespace inNamespace) {
        super(inTranslations, inNamespace);
    }

    /**
     * Create an appropriate DomainQuery.
     *
     * @return A new DomainQuery object.
     */
    protected DomainQuery createScalarQuery() {
        // The full left outer join keeps declaration rows even when the joined goods or unit path
        // is empty; in that case GDS_UNIT comes back null and no unit identity is written.
        DomainQuery dq = QueryUtils.createDomainQuery("GoodsDeclaration")
                .addDqField(InventoryField.GDSDECL_DESCRIPTION)
                .addDqField(InventoryField.GDSDECL_QUANTITY_TYPE)
                .addDqField(InventoryField.GDSDECL_SEQ)
                .addDqField(InventoryField.GDSDECL_DOCUMENTS)
                .addDqField(GDS_UNIT)
                .setFullLeftOuterJoin(true);
        return dq;
    }

    /**
     * Create new element
     */
    protected Element createOneEntityElement() {
        Element declElement = createElement("goods-declaration");
        // sequence-num goes through the plain setter while description and quantity-type use the
        // optional one, so only the latter two may be left out of the element.
        setAttributeFromField(declElement, "sequence-num", InventoryField.GDSDECL_SEQ);
        setOptionalAttributeFromField(declElement, "description", InventoryField.GDSDECL_DESCRIPTION);
        setOptionalAttributeFromField(declElement, "quantity-type", InventoryField.GDSDECL_QUANTITY_TYPE);
        Serializable unitGkey = (Serializable) getProperty(GDS_UNIT);
        // The unit identity is embedded only when the flag is set and the row has a unit key, and
        // only the first element from the iterator is used.
        if (_isUnitIdentifierElementRequired && unitGkey != null) {
            // The bean is fetched again for each declaration and given this one key, so its
            // iterator yields only this unit's identity.
            SnxUnitIdentityExporter unitIdentityExporter = (SnxUnitIdentityExporter) Roastery.getBean("snxUnitIdentityExporter");
            unitIdentityExporter.setPrimaryKeys(new Serializable[]{unitGkey});
            Iterator itr = unitIdentityExporter.getElementIterator();
            if (itr.hasNext()) {
                Element e = (Element) itr.next();
                declElement.addContent(e);
            }
        }

        // Documents are appended after any unit identity, so within goods-declaration the unit
        // element comes before goods-docs.
        appendGoodsDocsElement(declElement);
        return declElement;
    }

    private void appendGoodsDocsElement(Element inDeclElement) {
        // Looks up the current declaration's documents by its gkey; with a null gkey, or a null
        // element, a warning is logged and nothing is added.
        Serializable gkey = (Serializable) getProperty(InventoryField.GDSDECL_GKEY);
        if (gkey != null && inDeclElement != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("GoodsDocuments")
                    .addDqField(InventoryField.GDSDOC_ID)
                    .addDqField(InventoryField.GDSDOC_NUMBER_OF_DOCUMENTS)
                    .addDqField(InventoryField.GDSDOC_DESC1)
                    .addDqField(InventoryField.GDSDOC_DESC2)
                    .addDqField(InventoryField.GDSDOC_CATEGORY)
                    .addDqField(InventoryField.GDSDOC_REMARKS)
                    .addDqField(InventoryField.GDSDOC_STAMPCODE)
                    .addDqField(InventoryField.GDSDOC_TYPE)
                    .addDqField(InventoryField.GDSDOC_VALIDATION_DATE)
                    .addDqField(InventoryField.GDSDOC_VALIDATION_OFFICE)
                    .addDqPredicate(PredicateFactory.eq(InventoryField.GDSDOC_GOODS_DECLARATION, gkey));
            QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

            // The goods-docs wrapper is added only when the query returns at least one row, so a
            // declaration without documents gets no empty goods-docs element.
            if (qr != null && qr.getTotalResultCount() != 0) {
                Element docsElement = createElement("goods-docs");
                for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
                    // Each row's columns follow the order of the addDqField calls above, so adding
                    // or reordering a field means changing both places.
                    Object[] v = (Object[]) iterator.next();
                    Element docElement = createElement("goods-doc");
                    int col = -1;  // pre-incremented before each read, so the first column is 0
                    Object id = v[++col];
                    Object numOfDocs = v[++col];
                    Object desc1 = v[++col];
                    Object desc2 = v[++col];
                    Object category = v[++col];
                    Object remarks = v[++col];
                    Object stapmcode = v[++col];
                    Object type = v[++col];
                    Object valDate = v[++col];
                    Object valOffice = v[++col];

                    // Only id is written with the plain setter; the others are optional. The
                    // attribute order differs from the column order, with type written second.
                    setAttribute(docElement, "id", id);
                    setOptionalAttribute(docElement, "type", type);
                    setOptionalAttribute(docElement, "number-of-documents", numOfDocs);
                    setOptionalAttribute(docElement, "description1", desc1);
                    setOptionalAttribute(docElement, "description2", desc2);
                    setOptionalAttribute(docElement, "category", category);
                    setOptionalAttribute(docElement, "remarks", remarks);
                    setOptionalAttribute(docElement, "stamp-code", stapmcode);
                    setOptionalAttribute(docElement, "validation-date", valDate);
                    setOptionalAttribute(docElement, "validation-office", valOffice);

                    docsElement.addContent(docElement);
                }
                inDeclElement.addContent(docsElement);
            }
        } else {
            LOGGER.warn("appendGoodsDocsElement called with null args");
        }

    }

    @Override
    public void dontAppendUnitIdentifierElement() {
        _isUnitIdentifierElementRequired = false;
    }

    /**
     * Used only for the warning about null arguments in appendGoodsDocsElement.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxGoodsDeclarationExporter.class);
}
