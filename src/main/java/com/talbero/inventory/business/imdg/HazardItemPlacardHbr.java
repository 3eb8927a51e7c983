/*
 * Stores one link from a hazard item to a placard, with a free-text description, as unchecked
 * getter/setter pairs. HazardItemPlacard sets the item link, Hazards.setHazardsHazItemsVao fills
 * the placard and description from value holders, and getHazardsHazItemsVao reads them back by
 * placard text.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of HazardItemPlacard; behaviour lives in the subclass.
 */
public abstract class HazardItemPlacardHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key, returned by getPrimaryKey.
     */
    private Long hzrdipGkey;
    private String hzrdipDescription;
    /**
     * Set by createHazardItemPlacardEntity and by updateParentHazardItem.
     */
    private HazardItem hzrdipHazardItem;
    /**
     * Hazards.getHazardsHazItemsVao allows this to be null and then writes a null placard text.
     */
    private Placard hzrdipPlacard;

    public Serializable getPrimaryKey() {
        return getHzrdipGkey();
    }

    public Long getHzrdipGkey() {
        return hzrdipGkey;
    }

    public void setHzrdipGkey(Long inValue) {
        hzrdipGkey = inValue;
    }

    public String getHzrdipDescription() {
        return hzrdipDescription;
    }

    public void setHzrdipDescription(String inValue) {
        hzrdipDescription = inValue;
    }

    public HazardItem getHzrdipHazardItem() {
        return hzrdipHazardItem;
    }

    public void setHzrdipHazardItem(HazardItem inValue) {
        hzrdipHazardItem = inValue;
    }

    public Placard getHzrdipPlacard() {
        return hzrdipPlacard;
    }

    public void setHzrdipPlacard(Placard inValue) {
        hzrdipPlacard = inValue;
    }
}
