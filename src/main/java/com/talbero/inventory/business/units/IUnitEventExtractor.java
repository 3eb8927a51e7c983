/*
 * Holds shared constants for extracting unit events: element and attribute names for the unit,
 * routing, goods, visit, line operator, inbound, outbound and flex field groups, plus three lookup
 * maps. The maps are interface constants, so every implementer sees the same instances, and they
 * are created empty here.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.metafields.MetafieldId;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;

public interface IUnitEventExtractor {

    /*
    Element name constants
     */
    public static final String ELM_UNIT_FIELDS = "unit-fields";
    public static final String ELM_ROUTING_FIELD = "routing-fields";
    public static final String ELM_GOODS_FIELD = "goods-fields";

    public static final String ELM_UNIT_VISIT_FIELDS = "unit-visit-fields";
    public static final String ELM_LINE_OPERATOR_FIELDS = "lineoperator-fields";
    public static final String ELM_INBOUND_FIELDS = "inbound-fields";
    public static final String ELM_INTENDED_INBOUND_FIELDS = "intended-inbound-fields";
    public static final String ELM_OUTBOUND_FIELD = "outbound-fields";
    public static final String ELM_INTENDED_OUTBOUND_FIELD = "intended-outbound-fields";
    public static final String ELM_FLEX_FIELD = "flex-fields";

    public static final String DESCRIPTION_A = "description";
    public static final String HIPHEN = "-";
    public static final String AT = "@";

    public static final String UPDATE = "update";
    public static final String ID = "id";

    /**
     * Both maps pair one metafield id with another, and final fixes only the reference, not the
     * contents.
     */
    public static final Map<MetafieldId,MetafieldId> CUE_UNIT_FIELD_MAP = new HashMap<MetafieldId,MetafieldId>();
    public static final Map<MetafieldId,MetafieldId> CUE_UFV_FIELD_MAP = new HashMap<MetafieldId,MetafieldId>();
    /**
     * A MultiKeyMap looks values up by a combination of keys rather than a single key.
     */
    public static final MultiKeyMap CUE_UFV_EVENT_FIELD_MAP = new MultiKeyMap();
}
