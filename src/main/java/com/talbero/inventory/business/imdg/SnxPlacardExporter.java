/*
 * Exports Placard records as SNX placard elements. createScalarQuery names the text,
 * further-explanation and minimum-weight fields. createOneEntityElement writes them as the
 * placard-text, explanation and min-wt-kg attributes that SnxPlacardImporter reads.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.inventory.InventoryField;

import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This Exporter class is for exporting the placard text, further explanation and minimum weight
 */
public class SnxPlacardExporter extends AbstractSnxXmlExporter implements SnxPlacardBase
{
    protected SnxPlacardExporter()
    {
        super(null, null);
    }

    protected SnxPlacardExporter(Map inTranslations, Namespace inNamespace)
    {
        super(inTranslations, inNamespace);
    }

    protected DomainQuery createScalarQuery()
    {
        DomainQuery domainQuery = QueryUtils.
                createDomainQuery(Placard.class.getSimpleName()).
                addDqField(InventoryField.PLACARD_TEXT).
                addDqField(InventoryField.PLACARD_FURTHER_EXPLANATION).
                addDqField(InventoryField.PLACARD_MIN_WT_KG);
        return domainQuery;
    }

    protected Element createOneEntityElement() {
        // <placard placard-text="..."/>

        Element placardElement = createElement("placard");

        setAttributeFromField(placardElement, "placard-text", InventoryField.PLACARD_TEXT);
        // Only explanation is written as optional. placard-text and min-wt-kg use the plain
        // setter, although the importer treats min-wt-kg as optional.
        setOptionalAttributeFromField(placardElement, "explanation", InventoryField.PLACARD_FURTHER_EXPLANATION);
        setAttributeFromField(placardElement, "min-wt-kg", InventoryField.PLACARD_MIN_WT_KG);

        return placardElement;
    }
}
