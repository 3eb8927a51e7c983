package com.talbero.inventory.business.imdg;

import com.talbero.inventory.business.units.SnxHazard;

/**
 * Element and attribute names shared by the hazardous goods exporter and importer. Renaming one
 * changes the SNX format on both sides.
 */
public interface SnxHazardousGoodsBase extends SnxHazard {
    /**
     * Hazardous Goods
     */
    public static final String E_HAZARDOUS_GOODS = "hazardous-goods";

    /**
     * Placard
     */
    public static final String E_PLACARD = "placard";

    /**
     * Subsidiary Risk
     */
    public static final String E_RISKS = "risks";

    /**
     * Hazardous Goods - UN Number
     */
    public static final String A_UN_NUMBER = "un-number";

    /**
     * Hazardous Goods - IMDG Class
     */
    public static final String A_CLASS = "class";

    /**
     * Placard name
     */
    public static final String A_PLACARD_NAME = "placard-name";

    /**
     * Shipping Name.
     */
    public static final String A_SHIPPING_NAME = "proper-shipping-name";

    /**
     * Risk. Used for Subsidiary Risks
     */
    public static final String A_RISK = "risk";

    /**
     * Is Placard Optional or not
     */
    public static final String A_PLACARD_OPTIONAL = "placard-optional";

}
