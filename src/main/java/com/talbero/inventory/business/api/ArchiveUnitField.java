/*
 * Defines compound field paths over archived unit records and a method that rewrites a field id so
 * it can be read starting from a chosen archive entity. Each constant joins simple ids, mostly
 * inherited through InventoryArchiveField, into a dotted navigation path read left to right, such
 * as facility visit to unit to unit attribute. Static fields are initialised in the order they
 * appear, so a constant built from other constants in this class must stay below them or it would
 * capture null. getQualifiedField works out which entity owns the first node of a field and
 * prefixes the path from the requested base entity to that owner.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.ServicesMovesArchiveField;
import com.talbero.inventory.business.units.ArchiveGoodsBase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates all relevant MetafieldIDs used to access ArchiveUnit info. Provides means of mapping between a field name
 * on the Archive object and its corresponding application object.
 */
public class ArchiveUnitField implements InventoryArchiveField {

    /**
     * Unlike most constants here it starts from a routing point, not from an archive entity, and
     * reads the place name of that point's UN/LOC.
     */
    public static final MetafieldId POINT_NAME = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.POINT_UN_LOC, ArgoRefField.UNLOC_PLACE_NAME);
    /**
     * From here to AR_UFV_CURRENT_UFV every path starts at a facility visit and steps through
     * AR_UFV_UNIT to reach an attribute of the archived unit.
     */
    public static final MetafieldId AR_UFV_UNIT_ID                              = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_ID);

    public static final MetafieldId AR_UFV_UNIT_GKEY                            = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_GKEY);
    public static final MetafieldId AR_UFV_EQ_ROLE                              = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_EQ_ROLE);
    public static final MetafieldId AR_UFV_DAMAGE_SEVERITY                      = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_DAMAGE_SEVERITY);
    public static final MetafieldId AR_UFV_CONDITION_ID                         = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_CONDITION_ID);
    public static final MetafieldId AR_UFV_IS_FOLDED                            = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_IS_FOLDED);
    public static final MetafieldId AR_UFV_SPARCS_DAMAGE_CODE                   = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_SPARCS_DAMAGE_CODE);
    public static final MetafieldId AR_UFV_EQS_DAMAGES                          = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_EQS_DAMAGES);
    public static final MetafieldId AR_UFV_BAD_NBR                              = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_BAD_NBR);
    public static final MetafieldId AR_UFV_ARRIVAL_ORDER_NBR                    = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_ARRIVAL_ORDER_NBR);
    public static final MetafieldId AR_UFV_MNR_STATUS_ID                        = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_MNR_STATUS_ID);
    public static final MetafieldId AR_UFV_CARRIAGE_UNIT_ID                     = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_CARRIAGE_UNIT_ID);
    /**
     * The right-hand side is itself a compound, so the path has three links: facility visit to
     * unit, unit to its carriage unit, then that unit's damage severity.
     */
    public static final MetafieldId AR_UFV_CARRIAGE_DMG_SEVERITY                = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ARCHIVE_CARRIAGE_UNIT, AR_UNIT_DAMAGE_SEVERITY));
    public static final MetafieldId AR_UFV_EQ_TYPE_ID                           = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, InventoryBizMetafield.AR_UNIT_EQ_TYPE_ID);
    public static final MetafieldId AR_UFV_CURRENT_UFV                          = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_ACTIVE_UFV);
    /**
     * Starts at the visit's last known position component and reads its name.
     */
    public static final MetafieldId AR_UFV_POS_NAME                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_LAST_KNOWN_POSITION_COMP, AR_POS_NAME);
    /**
     * Combines the two constants above, so it must stay below them. It runs visit to unit to that
     * unit's active visit to position name, which reads the unit's current position rather than
     * this visit's own.
     */
    public static final MetafieldId AR_UFV_CURRENT_POS_NAME                     = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_CURRENT_UFV, AR_UFV_POS_NAME);
    public static final MetafieldId AR_UFV_GOODS                                = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_ARCHIVE_UNIT_GOODS);
    /**
     * The AR_UNIT_ prefix marks paths that start at the archived unit. This group reads fields of
     * its goods record, and AR_UNIT_HAZARDS_GKEY below builds on AR_UNIT_HAZARDS.
     */
    public static final MetafieldId AR_UNIT_GDS_GKEY                            = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_GKEY);
    /**
     * Starts at a goods record and goes to its unit's active facility visit. getQualifiedField
     * uses it when the base entity is goods and the field belongs to a facility visit.
     */
    public static final MetafieldId AR_GDS_UFV                                  = MetafieldIdFactory.getCompoundMetafieldId(AR_GDS_UNIT, AR_UNIT_ACTIVE_UFV);
    public static final MetafieldId AR_UNIT_HAZARDS                             = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_ARCHIVE_HAZARDS);
    public static final MetafieldId AR_UNIT_HAZARDS_GKEY                        = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_HAZARDS, AR_HZRD_GKEY);
    public static final MetafieldId AR_UNIT_GDS_IS_HAZARDOUS                    = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_IS_HAZARDOUS);
    public static final MetafieldId AR_UNIT_GDS_DESTINATION                     = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_DESTINATION);
    public static final MetafieldId AR_UNIT_GDS_ORIGIN                          = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_ORIGIN);
    public static final MetafieldId AR_UNIT_GDS_SHIPPER_BZU_ID                  = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_SHIPPER_BZU_ID);
    public static final MetafieldId AR_UNIT_GDS_CONSIGNEE_BZU_ID                = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_CONSIGNEE_BZU_ID);
    public static final MetafieldId AR_UNIT_GDS_CMDY_ID                         = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_COMMODITY_ID);
    /**
     * Yard-visit paths reach the unit through the yard visit's facility visit. AR_UYV_GOODS then
     * extends this constant to the goods, so the two must keep this order.
     */
    public static final MetafieldId AR_UYV_UNIT                                 = MetafieldIdFactory.getCompoundMetafieldId(AR_UYV_UFV, AR_UFV_UNIT);
    public static final MetafieldId AR_UYV_GOODS                                = MetafieldIdFactory.getCompoundMetafieldId(AR_UYV_UNIT, AR_ARCHIVE_UNIT_GOODS);
    public static final MetafieldId AR_UFV_LINE_OPERATOR                        = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_LINE_OPERATOR_ID);
    /**
     * A chain of three constants, each built on the one before: the unit's current position, its
     * location type, and that same value read from a facility visit.
     */
    public static final MetafieldId AR_UNIT_CURRENT_POSITION                    = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ACTIVE_UFV, AR_UFV_LAST_KNOWN_POSITION_COMP);
    public static final MetafieldId AR_UNIT_CURRENT_POS_TYPE                    = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_CURRENT_POSITION, AR_POS_LOC_TYPE);
    public static final MetafieldId AR_UFV_CURRENT_POSITION_TYPE                = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_CURRENT_POS_TYPE);
    /**
     * Routing ids read from the unit's routing component: ports, optional points, trucking and
     * bond details, group, declared visit and carrier service.
     */
    public static final MetafieldId AR_UNIT_OPL_ID                              = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_O_P_L_ID);
    public static final MetafieldId AR_UNIT_POL_ID                              = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_P_O_L_ID);
    public static final MetafieldId AR_UNIT_POD_ID                              = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_P_O_D1_ID);
    public static final MetafieldId AR_UNIT_POD2_ID                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_P_O_D2_ID);
    public static final MetafieldId AR_UNIT_OPT1_ID                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_O_P_T1_ID);
    public static final MetafieldId AR_UNIT_OPT2_ID                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_O_P_T2_ID);
    public static final MetafieldId AR_UNIT_OPT3_ID                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_O_P_T3_ID);
    public static final MetafieldId AR_UNIT_RTG_TRUCKING_COMPANY_ID             = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_TRUCKING_COMPANY_ID);
    public static final MetafieldId AR_UNIT_RTG_RETURN_TO_LOCATION              = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_RETURN_TO_LOCATION);
    public static final MetafieldId AR_UNIT_RTG_DESCRIPTION                     = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_DESCRIPTION);
    public static final MetafieldId AR_UNIT_RTG_BOND_TRUCKING_COMPANY           = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_BOND_TRUCKING_COMPANY_ID);
    public static final MetafieldId AR_UNIT_GROUP_ID                            = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_GROUP_ID);
    public static final MetafieldId AR_UNIT_RTG_DECLARED_CV_ID                  = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_DECLARED_CV_ID);
    public static final MetafieldId AR_UNIT_RTG_CARRIER_SERVICE_ID              = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_CARRIER_SERVICE_ID);
    public static final MetafieldId AR_UNIT_RTG_BOND_DESTINATION                = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ROUTING_COMP, AR_RTG_BONDED_DESTINATION);
    /**
     * The reefer requirement constants below all extend this goods-to-requirements path, so it
     * must be declared first.
     */
    public static final MetafieldId AR_UNIT_GDS_REEFER_RQMNTS                   = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, AR_GDS_REEFER_RQMNTS);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME      = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_LATEST_ON_POWER_TIME);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME  = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_REQUESTED_OFF_POWER_TIME);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_VENT_REQUIRED             = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_VENT_REQUIRED);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_VENT_UNIT                 = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_VENT_UNIT);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_HUMIDITY_PCT              = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_HUMIDITY_PCT);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_O2_PCT                    = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_O2_PCT);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_CO2_PCT                   = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_C_O2_PCT);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_TEMP_SET_POINT_C          = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_TEMP_REQUIRED_C);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C          = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_TEMP_LIMIT_MIN_C);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C          = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_TEMP_LIMIT_MAX_C);
    public static final MetafieldId AR_UNIT_GDS_RFREQ_TEMP_SHOW_FAHRENHEIT      = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_GDS_REEFER_RQMNTS, RFREQ_TEMP_SHOW_FAHRENHEIT);
    /**
     * These temperature paths read InventoryBizMetafield fields held directly on goods, not those
     * inside the reefer requirements component above.
     */
    public static final MetafieldId AR_UNIT_GDS_TEMP_SET_POINT                  = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, InventoryBizMetafield.AR_GDS_TEMP_REQUIRED);
    public static final MetafieldId AR_UNIT_GDS_TEMP_LIMIT_MIN                  = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, InventoryBizMetafield.AR_GDS_TEMP_LIMIT_MIN);
    public static final MetafieldId AR_UNIT_GDS_TEMP_LIMIT_MAX                  = MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, InventoryBizMetafield.AR_GDS_TEMP_LIMIT_MAX);
    /**
     * Location type, id and gkey read from the facility visit's last known position component.
     */
    public static final MetafieldId AR_UFV_POS_LOC_TYPE                         = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_LAST_KNOWN_POSITION_COMP, AR_POS_LOC_TYPE);
    public static final MetafieldId AR_UFV_POS_LOC_ID                           = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_LAST_KNOWN_POSITION_COMP, AR_POS_LOC_ID);
    public static final MetafieldId AR_UFV_POS_LOC_GKEY                         = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_LAST_KNOWN_POSITION_COMP, AR_POS_LOC_GKEY);
    public static final MetafieldId AR_UFV_FACILITY_ID                          = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_FACILITY, ArgoField.FCY_ID);
    /**
     * Starts at a facility rather than a visit. The next constant prefixes it with AR_UFV_FACILITY
     * to reach the terminal from a facility visit.
     */
    public static final MetafieldId AR_FCY_POINT_TERMINAL                       = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.FCY_ROUTING_POINT, ArgoRefField.POINT_TERMINAL);
    public static final MetafieldId AR_UFV_FACILITY_TERMINAL                    = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_FACILITY, AR_FCY_POINT_TERMINAL);
    /**
     * Uses UnitField, a same-package class, for the facility's point UN/LOC place.
     */
    public static final MetafieldId AR_UFV_FACILITY_PLACE                       = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_FACILITY, UnitField.FCY_POINT_UNLOC_PLACE);
    /**
     * Nested compound: facility visit to facility, facility to its routing point, then the point
     * id.
     */
    public static final MetafieldId AR_UFV_FACILITY_POINT_ID                    = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_FACILITY, MetafieldIdFactory.getCompoundMetafieldId(ArgoField.FCY_ROUTING_POINT, ArgoRefField.POINT_ID));
    /**
     * Starts from an archived move's facility visit, as defined in ServicesMovesArchiveField, then
     * steps to the unit.
     */
    public static final MetafieldId AR_MVE_UNIT                                 = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesArchiveField.AR_MVE_UFV, AR_UFV_UNIT);
    /**
     * Operator chain: unit to complex to operator. The next two constants prefix it with the
     * visit-to-unit and yard-visit-to-visit links, so all three must keep this order.
     */
    public static final MetafieldId AR_UNIT_OPERATOR                            = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_COMPLEX, ArgoField.CPX_OPERATOR);
    public static final MetafieldId AR_UFV_OPERATOR                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_OPERATOR);
    public static final MetafieldId AR_UYV_OPERATOR                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UYV_UFV, AR_UFV_OPERATOR);
    public static final MetafieldId AR_UFV_CATEGORY                             = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_CATEGORY);
    /**
     * Starts at the unit and reads the transit state of its active facility visit.
     */
    public static final MetafieldId AR_UNIT_CURRENT_UFV_TRANSIT_STATE           = MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ACTIVE_UFV, AR_UFV_TRANSIT_STATE);
    public static final MetafieldId AR_UFV_DEPARTURE_ORDER_NBR                  = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_DEPARTURE_ORDER_NBR);
    public static final MetafieldId AR_UFV_UNIT_EQUIPMENT_ID                         = MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, AR_UNIT_EQUIPMENT_ID);

    /**
     * Used only to report a field that getQualifiedField cannot map.
     */
    private static final Logger LOGGER = Logger.getLogger(ArchiveUnitField.class);
    /**
     * Separator between nodes in a compound id's qualified string. Only the part before its first
     * occurrence is used to find the owning entity.
     */
    private static final char DELIMITTER = '.';

    /**
     * Mapping method to translate an unqualified MetafieldId associated with a given base entity to a MetafieldId
     * qualified to that entity
     *
     * @param inMfid     Unqualified MetafieldId
     * @param inBaseEntity "ArchiveUnit", "ArchiveUnitFacilityVisit", "ArchiveUnitYardVisit" or "ArchiveGoodsBase"
     * @return MetafieldId qualified for the given based entity, or the given MetafieldId if it could not be mapped
     */
    @Nullable
    public static MetafieldId getQualifiedField(MetafieldId inMfid, String inBaseEntity) {
        // The qualified id is the dotted path text. The assert runs only with assertions enabled,
        // and a null string would otherwise fail at the indexOf call below.
        String leftNode = inMfid.getQualifiedId();
        assert (leftNode != null);
        // indexOf returns -1 when there is no separator, and the test is greater than zero. A
        // simple id, or one starting with the separator, is therefore looked up whole, while for
        // "a.b.c" only "a" is looked up.
        final int delimitter = leftNode.indexOf(DELIMITTER);       // Trim to first node if compound metaId
        if (delimitter > 0) {
            leftNode = leftNode.substring(0, delimitter);
        }
        // Both the entity name and its class are looked up for the first node. The class test
        // below can replace the name.
        String entityOfField = HiberCache.getEntityNameForField(leftNode);
        Class entityClass = HiberCache.getEntityClassForField(leftNode);
        // Any subclass of ArchiveGoodsBase is treated as ArchiveGoodsBase, so every goods variant
        // shares the single goods branch under each base entity.
        if (ArchiveGoodsBase.class.isAssignableFrom(entityClass)) {
            entityOfField = "ArchiveGoodsBase";
        }

        // Two-level dispatch: first on the base entity the caller reads from, then on the entity
        // that owns the field. The prefix added is the path from the base to that owner, and a
        // field already on the base entity is returned unchanged. An unknown or null base entity
        // matches no branch, since equals on a literal returns false for null, and falls to the
        // error at the end.
        if ("ArchiveUnit".equals(inBaseEntity)) {

            if ("ArchiveUnitFacilityVisit".equals(entityOfField)) {
                // For example, a facility visit field asked for from an ArchiveUnit becomes
                // AR_UNIT_ACTIVE_UFV followed by that field. It is read from the unit's active
                // visit, not from any earlier visit.
                return MetafieldIdFactory.getCompoundMetafieldId(AR_UNIT_ACTIVE_UFV, inMfid);
            }
            if ("ArchiveUnit".equals(entityOfField)) {
                return inMfid;
            }
            // EquipmentState fields are mapped only from an ArchiveUnit base, through
            // UnitField.UNIT_PRIMARY_EQS. From any other base they reach the error log.
            if ("EquipmentState".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_PRIMARY_EQS, inMfid);
            }
            if ("ArchiveGoodsBase".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_ARCHIVE_UNIT_GOODS, inMfid);
            }
        } else if ("ArchiveUnitFacilityVisit".equals(inBaseEntity)) {

            // From a facility visit there is no branch for yard visit fields. Goods fields go
            // through AR_UFV_GOODS, which passes via the unit.
            if ("ArchiveUnitFacilityVisit".equals(entityOfField)) {
                return inMfid;
            }
            if ("ArchiveUnit".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_UNIT, inMfid);
            }
            if ("ArchiveGoodsBase".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_UFV_GOODS, inMfid);
            }
        } else if ("ArchiveUnitYardVisit".equals(inBaseEntity)) {

            // A yard visit is the only base here with its own yard visit case. Unit and goods
            // fields reach it through AR_UYV_UNIT and AR_UYV_GOODS, which pass via the facility
            // visit.
            if ("ArchiveUnitYardVisit".equals(entityOfField)) {
                return inMfid;
            }
            if ("ArchiveUnitFacilityVisit".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_UYV_UFV, inMfid);
            }
            if ("ArchiveUnit".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_UYV_UNIT, inMfid);
            }
            if ("ArchiveGoodsBase".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_UYV_GOODS, inMfid);
            }
        } else if ("ArchiveGoodsBase".equals(inBaseEntity)) {

            // Goods to facility visit goes through the unit's active visit (AR_GDS_UFV), so the
            // same goods record always maps to its unit's current visit.
            if ("ArchiveUnitFacilityVisit".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_GDS_UFV, inMfid);
            }
            if ("ArchiveUnit".equals(entityOfField)) {
                return MetafieldIdFactory.getCompoundMetafieldId(AR_GDS_UNIT, inMfid);
            }
            if ("ArchiveGoodsBase".equals(entityOfField)) {
                return inMfid;
            }
        }
        // Reached for any unmatched base or owner entity. The error is logged, and the caller gets
        // the input unchanged rather than null, so a wrong path surfaces only later when the field
        // is read.
        LOGGER.error("getQualifiedField of ArchiveUnitField: could not map <" + inMfid + "> of class <" + entityOfField + '>');
        return inMfid;
    }

    /**
     * 24 hours × 60 minutes × 60 seconds × 1000 ms = 86,400,000. The L suffix makes it a long, so
     * products such as days times this value are computed in long arithmetic.
     */
    public static final long MILLIS_PER_DAY = 86400000L;
}
