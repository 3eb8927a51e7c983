/*
 * Exports hazardous goods records as SNX XML, the form that SnxHazardousGoodsImporter reads back.
 * createScalarQuery names the HazardousGoods fields to read. createOneEntityElement reads them
 * back through the inherited field accessors and builds a hazardous-goods element with one hazard
 * child that carries those fields as attributes. The hazard's own placard is loaded by its key. A
 * second query for each goods row fetches its subsidiary risks, and each risk becomes a risks
 * child with its own nested placard structure.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxHazardousGoodsExporter extends AbstractSnxXmlExporter implements SnxHazardousGoodsBase
{
    /**
     * Passes null translations and a null namespace to the base exporter; the two-argument form
     * supplies both.
     */
    protected SnxHazardousGoodsExporter()
    {
        super(null, null);
    }

    protected SnxHazardousGoodsExporter(Map inTranslations, Namespace inNamespace)
    {
        super(inTranslations, inNamespace);
    }

    /**
     * Lists the fields that createOneEntityElement reads back. HZGOODS_PLACARD is treated there as
     * the placard's key rather than the entity, so the placard text needs a separate load.
     */
    protected DomainQuery createScalarQuery()
    {
        DomainQuery dq = QueryUtils.
                createDomainQuery(HazardousGoods.class.getSimpleName()).
                addDqField(InventoryField.HZGOODS_UN_NBR).
                addDqField(InventoryField.HZGOODS_IMDG_CLASS).
                addDqField(InventoryField.HZGOODS_IS_PLACARD_OPTIONAL).
                addDqField(InventoryField.HZGOODS_PROPER_SHIPPING_NAME).
                addDqField(InventoryField.HZGOODS_PLACARD).
                addDqField(InventoryField.HZGOODS_NBR_TYPE);

        // Asks for left outer joins on the joined fields, so a goods row that lacks a referenced
        // value is not dropped from the result.
        dq.setFullLeftOuterJoin(true);
        return dq;
    }

    protected Element createOneEntityElement() {
        // <hazardous-goods>
        //     <hazard un="..." imdg="..." proper-name="..." haz-nbr-type="..." placard-optional="true|false">
        //     <hazard-item-placards>
        //     <hazard-item-placard>
        //       <placard placard-text="..." />
        //     </hazard-item-placard>
        //     </hazard-item-placards>
        //        <risks risk="..." placard-optional="true|false">
        //           <hazard-item-placards>
        //             <hazard-item-placard>
        //                 <placard placard-text="..." />
        //             </hazard-item-placard>
        //           </hazard-item-placards>
        //        </risks>
        //     </hazard>
        // </hazardous-goods>
        Element hzGoodsElement = createElement(E_HAZARDOUS_GOODS);
        // Elements
        Element hazardElement = createElement("hazard");

        // un, imdg, proper-name and haz-nbr-type are always written. On import the first three are
        // required, while a missing haz-nbr-type defaults to the UN type.
        setAttributeFromField(hazardElement, "un",           InventoryField.HZGOODS_UN_NBR);
        setAttributeFromField(hazardElement, "imdg",                InventoryField.HZGOODS_IMDG_CLASS);
        setAttributeFromField(hazardElement, "proper-name", InventoryField.HZGOODS_PROPER_SHIPPING_NAME);
        setAttributeFromField(hazardElement, "haz-nbr-type", InventoryField.HZGOODS_NBR_TYPE);

        // placard-optional is written only when it has a value; on import its absence gives null.
        setOptionalAttributeFromField(hazardElement, "placard-optional", InventoryField.HZGOODS_IS_PLACARD_OPTIONAL);

        // A null key means the goods have no placard, so no hazard-item-placards child is written.
        Serializable hzPlacardsGkey = (Serializable) getProperty(InventoryField.HZGOODS_PLACARD);

        if (hzPlacardsGkey != null) {
            // Loads the whole Placard by key, because the query returned only the key and the
            // exported element needs the text.
            Placard hzGoodsPlacard = (Placard) HibernateApi.getInstance().load(Placard.class, hzPlacardsGkey);

            createPlacardElement(hazardElement, hzGoodsPlacard.getPlacardText());
        }

        // Because risks are added after the placard, hazard-item-placards comes before any risks
        // children inside hazard.
        createRisksElement(hazardElement);
        
        hzGoodsElement.addContent(hazardElement);
        return hzGoodsElement;
    }

    /**
     * Creates Subsidiary Risk element.
     */
    private void createRisksElement(Element inOutHazardousGoodsElement) {
        // Selects the subsidiary risks that belong to the current goods row by matching its gkey.
        // This query runs once for every exported goods row.
        DomainQuery dq = QueryUtils.createDomainQuery(SubsidiaryRisk.class.getSimpleName())
                .addDqField(InventoryField.SUBRISK_IMDG_CLASS)
                .addDqField(InventoryField.SUBRISK_IS_PLACARD_OPTIONAL)
                .addDqField(InventoryField.SUBRISK_PLACARD)
                .addDqField(InventoryField.SUBRISK_GKEY)
                .addDqPredicate(PredicateFactory.eq(InventoryField.SUBRISK_HAZARDOUS_GOODS,
                        getProperty(InventoryField.HZGOODS_GKEY)));

        // The results are used as SubsidiaryRisk entities, not as field rows, and are cast that
        // way below.
        List subRiskList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        for ( Iterator it = subRiskList.iterator(); it.hasNext(); ) {
            SubsidiaryRisk subsidiaryRisks = (SubsidiaryRisk) it.next();

            // Elements
            Element risksElement = createElement(E_RISKS);

            // The risk attribute carries the subsidiary risk's IMDG class, which the importer
            // converts back to an ImdgClass.
            setAttribute(risksElement,         A_RISK,             subsidiaryRisks.getSubriskImdgClass());
            setAttribute(risksElement,         A_PLACARD_OPTIONAL, subsidiaryRisks.getSubriskIsPlacardOptional());

            Placard placard = subsidiaryRisks.getSubriskPlacard();

            // A risk without a placard gets no hazard-item-placards child, and the importer then
            // gives it a null placard.
            if (placard != null) {
                createPlacardElement(risksElement, placard.getPlacardText());
            }

            inOutHazardousGoodsElement.addContent(risksElement);
        }
    }

    /**
     * Creates Placard element.
     */
    private void createPlacardElement(Element inOutHazardousGoodsElement, String inPlacardText) {
        // Wraps the text in the three-level nesting hazard-item-placards, then
        // hazard-item-placard, then placard, which the importer's createPlacard walks. Each call
        // emits exactly one placard.
        Element hzItemPlacardsElement   = createElement("hazard-item-placards");
        Element hzItemPlacardElement   = createElement("hazard-item-placard");
        Element hzPlacardElement = createElement(E_PLACARD);

        setAttribute(hzPlacardElement,  "placard-text",     inPlacardText);
        hzItemPlacardElement.addContent(hzPlacardElement);
        hzItemPlacardsElement.addContent(hzItemPlacardElement);
        inOutHazardousGoodsElement.addContent(hzItemPlacardsElement);
    }

}
