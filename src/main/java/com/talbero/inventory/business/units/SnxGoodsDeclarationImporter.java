/*
 * Imports goods-declaration elements onto a unit's goods, creating or updating the declaration
 * with the given sequence number together with its goods-doc children. The one-argument
 * parseElement finds the unit from the element's unit identity and delegates to the two-argument
 * form, which callers that already hold the unit can call directly. Documents are matched by id
 * within their declaration. A new document needs a type attribute; an existing one is updated from
 * whichever attributes are present.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;

import java.util.List;

import org.jdom.Element;

public class SnxGoodsDeclarationImporter extends AbstractSnxInventoryEntityImporter implements SnxGoodsDeclarationBase, ISnxGoodsDeclarationParser {

    /**
     * Called on every goods-declaration element in the data
     *
     * @param inElement xml element.
     * @throws BizViolation
     */
    public void parseElement(Element inElement) throws BizViolation {
        // Registers the sequence-num attribute as the element's identifier before the unit lookup,
        // which may throw.
        recordIdentifier(inElement, "sequence-num");
        Unit unit = findUnitFromUnitIdentityElement(inElement);
        parseElement(inElement, unit);
    }

    @Override
    public GoodsDeclaration parseElement(Element inElement, Unit inUnit) throws BizViolation {
        // The sequence number is required, and findOrCreate keys on it within the unit's goods, so
        // importing the same number again, for example 9898, updates that declaration instead of
        // adding a second one.
        long seq = getRequiredAttributeLongValue(inElement, "sequence-num");
        GoodsBase gdsbase = inUnit.getUnitGoods();
        GoodsDeclaration decl = GoodsDeclaration.findOrCreateGoodsDeclaration(gdsbase, seq);
        setOptionalStringProperty(inElement, "description", decl, InventoryField.GDSDECL_DESCRIPTION);
        setOptionalStringProperty(inElement, "quantity-type", decl, InventoryField.GDSDECL_QUANTITY_TYPE);
        Element docsElement = getOptionalChildElement(inElement, "goods-docs");
        if (docsElement != null) {
            parseDocsElement(docsElement, decl);
        }

        return decl;
    }

    private void parseDocsElement(Element inDocsElement, GoodsDeclaration inDecl) throws BizViolation {
        if (inDocsElement != null) {
            // goods-doc children are matched in the goods-docs element's own namespace.
            List<Element> docsList = inDocsElement.getChildren("goods-doc", inDocsElement.getNamespace());
            for (Element docElement : docsList) {
                String docId = getRequiredAttributeStringValue(docElement, "id");
                GoodsDocuments doc = GoodsDocuments.findGoodsDocuments(inDecl, docId);
                // A missing document is created with a required type; for an existing one, type is
                // just another optional attribute.
                boolean iscreating = (doc == null);
                if (iscreating) {
                    String type = getRequiredAttributeStringValue(docElement, "type");
                    doc = GoodsDocuments.createGoodsDocuments(inDecl, docId, type);
                } else {
                    setOptionalStringProperty(docElement, "type", doc, InventoryField.GDSDOC_TYPE);
                }
                // number-of-documents is stored as a long, and validation-date as a date.
                setOptionalLongProperty(docElement, "number-of-documents", doc, InventoryField.GDSDOC_NUMBER_OF_DOCUMENTS);
                setOptionalStringProperty(docElement, "description1", doc, InventoryField.GDSDOC_DESC1);
                setOptionalStringProperty(docElement, "description2", doc, InventoryField.GDSDOC_DESC2);
                setOptionalStringProperty(docElement, "category", doc, InventoryField.GDSDOC_CATEGORY);
                setOptionalStringProperty(docElement, "remarks", doc, InventoryField.GDSDOC_REMARKS);
                setOptionalDateProperty(docElement, "validation-date", doc, InventoryField.GDSDOC_VALIDATION_DATE);
                setOptionalStringProperty(docElement, "validation-office", doc, InventoryField.GDSDOC_VALIDATION_OFFICE);
                setOptionalStringProperty(docElement, "stamp-code", doc, InventoryField.GDSDOC_STAMPCODE);
            }
        }
    }
}
