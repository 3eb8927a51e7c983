package com.talbero.inventory.upgrade.umr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Caches {@code AccesoryOnChsUeRow} for {@code master chs}.
 */
public class AcryOnChsUeRows {

    private Map<Object, AccesoryOnChsUeRow> _master2AcryOnChsMap;
    private Map<Object, EntityIdentity> _carriageUnits;

    public AcryOnChsUeRows(final JdbcTemplate inJt, final Long... inUnitGkeys) {
        String selectCountAcryOnChs = SELECT_COUNT_ACRY_ON_CHS_UE_SQL;
        String selectAcryOnChsUe = SELECT_ACRY_ON_CHS_UE_SQL;
        // The same gkey filter goes on both queries so the count matches the rows read. A null or
        // empty argument applies no filter, meaning all units.
        if(inUnitGkeys != null && inUnitGkeys.length > 0) {
            String appendUnitGkeys = " AND u.gkey in (" + StringUtils.join(inUnitGkeys, ",") + ")";
            selectCountAcryOnChs += appendUnitGkeys;
            selectAcryOnChsUe += appendUnitGkeys;
        }

        // Query count
        LOGGER.warn("Query count of acry_on_chs"); // START

        // The count runs first so an empty result skips the row query and the maps can be
        // presized.
        int count = inJt.queryForInt(selectCountAcryOnChs);

        LOGGER.warn("Done, count is " + count); // DONE

        if (count == 0) {
            // With no rows, both maps are empty and hasAccessoryOnChs always returns false.
            _master2AcryOnChsMap = Collections.emptyMap();
            _carriageUnits = Collections.emptyMap();
        } else {
            LOGGER.warn("Query acry_on_chs ue rows"); // START

            _master2AcryOnChsMap = new HashMap<>(count);
            _carriageUnits = new HashMap<>(count);
            inJt.query(selectAcryOnChsUe, new RowCallbackHandler() {
                public void processRow(final ResultSet inResultSet) throws SQLException {
                    AccesoryOnChsUeRow ueRow = new AccesoryOnChsUeRow(inResultSet);
                    // The map is keyed by unit gkey. If a master has several attached accessory
                    // rows, the last row read wins.
                    _master2AcryOnChsMap.put(ueRow.getUnitGkey(), ueRow);
                }
            });

            LOGGER.warn("Done"); // DONE
        }
    }

    /**
     * @param inUnitGkey master gkey
     * @return true if {@code inUnitGkey} master has attached accessory.
     */
    public boolean hasAccessoryOnChs(final Object inUnitGkey) {
        return _master2AcryOnChsMap.containsKey(inUnitGkey);
    }

    /**
     * Return all {@code AccesoryOnChsUeRow} for cache
     * @return Collection of {@code AccesoryOnChsUeRow}
     */
    public Collection<AccesoryOnChsUeRow> getAcryOnChsUeRows() {
        return _master2AcryOnChsMap.isEmpty() ? Collections.<AccesoryOnChsUeRow>emptyList() : _master2AcryOnChsMap.values();
    }

    /**
     * Cache the {@code EntityIdentity} of {@code Carriage Unit Facility Visit} that was created.
     * @param inUnitGkey master unit gkey
     * @param inEntityIdentity EntityIdentity of the {@code Carriage UnitFacilityVisit}
     */
    public void cacheCarriageUnit(final Object inUnitGkey, final EntityIdentity inEntityIdentity) {
        _carriageUnits.put(inUnitGkey, inEntityIdentity);
    }

    /**
     * Retrieve the cached {@code EntityIdentity} of {@code Carriage Unit Facility Visit} that was created
     * for asscessory on chassis.
     * @param inUnitGkey master unit gkey
     * @return EntityIdentity for carriage UFV
     */
    public EntityIdentity getCarriageIdentity(final Object inUnitGkey) {
        return _carriageUnits.get(inUnitGkey);
    }

    /**
     * This role filter is appended to both the count and the row query, keeping them over the same
     * row set.
     */
    private static final String WHERE_ROLE_IN_ACRY_ON_CHS = " AND e.eq_role = 'ACCESSORY_ON_CHS'";

    /**
     * Only equipment still attached (detach_time null) on units in the active, advised or departed
     * state is read.
     */
    private static final String SELECT_ACRY_ON_CHS_UE_SQL = "SELECT u.id, e.gkey, unit_gkey, e.eq_gkey, e.eq_role, e.bad_nbr, e.is_folded, e.sparcs_damage_code, e.dmgs_gkey, e.is_reserved, e.placarded, e.eqs_gkey, e.condition_gkey, e.damage,  e.arrive_order_item_gkey, e.depart_order_item_gkey, e.mnr_status_gkey, e.attach_time, u.visit_state, u.declrd_ib_cv, u.cv_gkey, u.category, u.complex_gkey, u.line_op, u.unit_combo, u.active_ufv, u.carriage_ue, u.freight_kind, eq.id_full, t.tare_weight_kg FROM inv_unit_equip e left join inv_unit u on u.gkey = e.unit_gkey left join ref_equipment eq on eq.gkey=e.eq_gkey left join ref_equip_type t on t.gkey=eq.eqtyp_gkey WHERE e.detach_time IS NULL AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED')" + WHERE_ROLE_IN_ACRY_ON_CHS;

    private static final String SELECT_COUNT_ACRY_ON_CHS_UE_SQL = "SELECT count(*) FROM inv_unit_equip e left join inv_unit u on u.gkey = e.unit_gkey left join ref_equipment eq on eq.gkey=e.eq_gkey left join ref_equip_type t on t.gkey=eq.eqtyp_gkey WHERE e.detach_time IS NULL AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED')" + WHERE_ROLE_IN_ACRY_ON_CHS;

    private static final Logger LOGGER = Logger.getLogger(AcryOnChsUeRows.class);
}
