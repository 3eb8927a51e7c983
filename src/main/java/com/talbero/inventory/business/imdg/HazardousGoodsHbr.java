/*
 * Holds the stored state of one dangerous-goods reference record as unchecked getter/setter pairs.
 * HazardousGoods writes them through createOrUpdateHazardousGoods and
 * updateHzgoodsSubsidiaryRisks, and finds records by querying the UN number.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of HazardousGoods; behaviour lives in the subclass.
 */
public abstract class HazardousGoodsHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key, returned by getPrimaryKey; createOrUpdateHazardousGoods never sets it.
     */
    private Long hzgoodsGkey;
    /**
     * Lookup key for findHazardousGoods, which takes the first match if several records share it;
     * it is written only when a record is created.
     */
    private String hzgoodsUnNbr;
    private String hzgoodsProperShippingName;
    private ImdgClass hzgoodsImdgClass;
    /**
     * The placard and its optional flag are written together and overwritten on every
     * create-or-update, nulls included.
     */
    private Placard hzgoodsPlacard;
    private Boolean hzgoodsIsPlacardOptional;
    /**
     * Left unchanged when createOrUpdateHazardousGoods is called without a number type.
     */
    private HazardsNumberTypeEnum hzgoodsNbrType;
    /**
     * Raw set; updateHzgoodsSubsidiaryRisks stores a Set of SubsidiaryRisk here, replacing the
     * whole set.
     */
    private Set hzgoodsSubsidiaryRisks;

    public Serializable getPrimaryKey() {
        return getHzgoodsGkey();
    }

    public Long getHzgoodsGkey() {
        return hzgoodsGkey;
    }

    public void setHzgoodsGkey(Long inValue) {
        hzgoodsGkey = inValue;
    }

    public String getHzgoodsUnNbr() {
        return hzgoodsUnNbr;
    }

    public void setHzgoodsUnNbr(String inValue) {
        hzgoodsUnNbr = inValue;
    }

    public String getHzgoodsProperShippingName() {
        return hzgoodsProperShippingName;
    }

    public void setHzgoodsProperShippingName(String inValue) {
        hzgoodsProperShippingName = inValue;
    }

    public ImdgClass getHzgoodsImdgClass() {
        return hzgoodsImdgClass;
    }

    public void setHzgoodsImdgClass(ImdgClass inValue) {
        hzgoodsImdgClass = inValue;
    }

    public Placard getHzgoodsPlacard() {
        return hzgoodsPlacard;
    }

    public void setHzgoodsPlacard(Placard inValue) {
        hzgoodsPlacard = inValue;
    }

    public Boolean getHzgoodsIsPlacardOptional() {
        return hzgoodsIsPlacardOptional;
    }

    public void setHzgoodsIsPlacardOptional(Boolean inValue) {
        hzgoodsIsPlacardOptional = inValue;
    }

    public HazardsNumberTypeEnum getHzgoodsNbrType() {
        return hzgoodsNbrType;
    }

    public void setHzgoodsNbrType(HazardsNumberTypeEnum inValue) {
        hzgoodsNbrType = inValue;
    }

    public Set getHzgoodsSubsidiaryRisks() {
        return hzgoodsSubsidiaryRisks;
    }

    public void setHzgoodsSubsidiaryRisks(Set inValue) {
        hzgoodsSubsidiaryRisks = inValue;
    }
}
