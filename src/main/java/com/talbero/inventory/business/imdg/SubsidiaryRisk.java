package com.talbero.inventory.business.imdg;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The class that represents a SubsidiaryRisk entity. This will point back to 1 Cargo and 1 IMDG class. The IMDG class
 * will indicate the subsidiary's sub-classification. The Cargo will indicate which it belonged to.
 */
public class SubsidiaryRisk extends SubsidiaryRiskHbr {

    /**
     * Create and Save Subsidiary Risks.
     *
     * @param inSubsidiaryRisk - The SubsidiaryRisk
     * @param inHzgoods        -  HazardousGoods
     * @param inPlacard        - The placard of the subsidiary risk
     * @param inIsPlacardOptional - Whether the placard is optional
     * @return - The created or updated SubsidiaryRisk
     */
    
    public static SubsidiaryRisk createSubsidiaryRisks(ImdgClass inSubsidiaryRisk, HazardousGoods inHzgoods, Placard inPlacard, Boolean inIsPlacardOptional) {
        //find existing subsidiary Risks - reuse it if it already exists
        SubsidiaryRisk sRisks = findSubsidiaryRisk(inSubsidiaryRisk, inHzgoods.getHzgoodsGkey());
        // A found risk already has a gkey, so it keeps its identity. A new one has none until
        // saveOrUpdate below assigns it.
        if (sRisks == null) {
            sRisks = new SubsidiaryRisk();
        }

        //Save to table, also add to subsidiary risk to cargo
        Set<SubsidiaryRisk> subRiskSet = inHzgoods.getHzgoodsSubsidiaryRisks();
        // A goods item with no risk set yet gets a fresh set. The set is handed back through
        // updateHzgoodsSubsidiaryRisks below.
        if (subRiskSet == null) {
            subRiskSet = new HashSet<SubsidiaryRisk>();
        }

        // Equality is by gkey, so adding a risk that was found and is already in the set leaves
        // the set unchanged.
        subRiskSet.add(sRisks);
        sRisks.setSubriskHazardousGoods(inHzgoods);
        sRisks.setSubriskImdgClass(inSubsidiaryRisk);
        sRisks.setSubriskPlacard(inPlacard);
        sRisks.setSubriskIsPlacardOptional(inIsPlacardOptional);
        // The goods get the set before the risk is saved, so both sides of the link are set when
        // the save runs.
        inHzgoods.updateHzgoodsSubsidiaryRisks(subRiskSet);
        HibernateApi.getInstance().saveOrUpdate(sRisks);
        return sRisks;
    }
    /**
     * Perform a find on the table to see if a subsidiary risk exists before creating a duplicate.
     *
     * @param inSubsidiaryRisk - The SubsidiaryRisk Imdg Class
     * @param inHzGoodsGkey    - HazardousGoods Gkey
     * @return - The SubsidiaryRisk that was found or not
     */
    @Nullable
    public static SubsidiaryRisk findSubsidiaryRisk(ImdgClass inSubsidiaryRisk,
                                                    Serializable inHzGoodsGkey) {

        // The match is on both the IMDG class and the goods gkey. That pair is expected to
        // identify at most one row, which is what keeps createSubsidiaryRisks from inserting
        // duplicates.
        DomainQuery dq = QueryUtils.createDomainQuery("SubsidiaryRisk")
            .addDqPredicate(PredicateFactory.eq(InventoryField.SUBRISK_IMDG_CLASS, inSubsidiaryRisk))
            .addDqPredicate(PredicateFactory.eq(InventoryField.SUBRISK_HAZARDOUS_GOODS, inHzGoodsGkey));

        // Look to see if there is an existing subsidiary risk... If so, pick it up and return it. Otherwise, return null.
        return (SubsidiaryRisk) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Find the Subsidiary Risks associated with the Hazardous Goods.
     *
     * @param inHzGoodsGkey - The Hazardous Goods Gkey
     * @return - Subsidiary Risks
     */
    public static List<SubsidiaryRisk> findSubsidiaryRisk(Serializable inHzGoodsGkey) {

        DomainQuery dq = QueryUtils.createDomainQuery("SubsidiaryRisk")
            .addDqPredicate(PredicateFactory.eq(InventoryField.SUBRISK_HAZARDOUS_GOODS, inHzGoodsGkey));

        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }


    /**
     * Find the Subsidiary Risks associated with the UN Number.
     *
     * @param inUNNumber - The UN Number
     * @return - SubsidiaryRisks
     */
    public static List<SubsidiaryRisk> findSubsidiaryRisk(String inUNNumber) {
        // This compound field goes from the risk to its goods' UN number. The result can span
        // risks of many different goods.
        MetafieldId hzGoodsUNNumber = MetafieldIdFactory.getCompoundMetafieldId(
            InventoryField.SUBRISK_HAZARDOUS_GOODS,
            InventoryField.HZGOODS_UN_NBR);
        DomainQuery dq = QueryUtils.createDomainQuery("SubsidiaryRisk")
            .addDqPredicate(PredicateFactory.eq(hzGoodsUNNumber, inUNNumber));

        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * A null list gives an empty set. When inIncludeOptional is false, both optional flags are
     * unboxed, so neither may be null. Each risk adds its own placard and also its goods' placard.
     * The set collapses repeats: two risks of the same goods yield that goods placard once.
     */
    public static Set<Placard> getPlacards(List<SubsidiaryRisk> inRisks, boolean inIncludeOptional){
        Set<Placard> placards = new HashSet<Placard>();
        if (inRisks != null) {
            for (SubsidiaryRisk risk : inRisks) {
                if (inIncludeOptional || !risk.getSubriskIsPlacardOptional()) {
                    placards.add(risk.getSubriskPlacard());
                }
                if(inIncludeOptional || !risk.getSubriskHazardousGoods().getHzgoodsIsPlacardOptional()) {
                    placards.add(risk.getSubriskHazardousGoods().getHzgoodsPlacard());
                }
            }
        }
        return placards;
    }
}
