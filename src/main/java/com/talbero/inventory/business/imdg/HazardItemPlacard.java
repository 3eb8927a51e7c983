/*
 * Creates placard links tied to a hazard item. The factory does not save, so the caller must, as
 * Hazards.setHazardsHazItemsVao does after addPlacard.
 */
package com.talbero.inventory.business.imdg;

/**
 * A placard given for one hazard item.
 */
public class HazardItemPlacard extends HazardItemPlacardHbr {

    public static HazardItemPlacard createHazardItemPlacardEntity(HazardItem inItem) {
        HazardItemPlacard placard = new HazardItemPlacard();
        placard.setHzrdipHazardItem(inItem);
        return placard;
    }

    public void updateParentHazardItem(HazardItem inItem) {
        setHzrdipHazardItem(inItem);
    }
}
