package com.talbero.inventory.upgrade.umr;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Encapsulate SQL queries applied to DMG Property Source for UnitEquipment
 */
public class ArgoPropertySourceUeGkeys {

    private Set<Object> _ueGkeys; // Cached UE gkeys based on DMG Property Source

    /**
     * Cache UE gkeys based on DMG Property Source.
     * If there are more than 10000 property source records we will do a drive query instead.
     * @param inJt JDBC Template.
     */
    public ArgoPropertySourceUeGkeys(final JdbcTemplate inJt) {
        // The count picks the mode. 0 gives an empty set, 1 to 10000 are loaded into memory, and
        // above that _ueGkeys stays null.
        int count = inJt.queryForInt("SELECT count(*) " + FROM_ARGO_PROPERTY_SOURCES);

        if (count == 0) {
            LOGGER.warn("No property sources found for UnitEquipment");
            _ueGkeys = Collections.emptySet();
        } else if (count <= 10000) {
            LOGGER.warn("Query UE property sources");

            List<Object> ueGkeys = inJt.queryForList(SELECT_ARGO_PROPERTY_SOURCES, Object.class);
            // Collecting into a set collapses duplicate gkeys and gives constant-time lookups.
            _ueGkeys = ueGkeys.stream().collect(Collectors.toSet());

            LOGGER.warn("Done, count is " + _ueGkeys.size());
        }
    }

    /**
     * Determines if there is UE dmg property source for {@code inUeGkey} or not.
     * If we did not get a count and did not cached UE gkey, we assume there are gkeys for all UEs
     * and will do a drive query for them whenever we encounter a UE.
     * @param inUeGkey UE gkey to check
     * @return true if inUeGkey has ue dmg property source
     */
    public boolean hasPropertySource(final Object inUeGkey) {
        // A null set means there were more than 10000 rows. Every UE is then treated as having a
        // property source and must be queried individually.
        return _ueGkeys == null ? true : _ueGkeys.contains(inUeGkey);
    }

    private static final String FROM_ARGO_PROPERTY_SOURCES =
            "from argo_property_source" +
                    " WHERE applied_to_entity='UnitEquipment' AND property_group='DAMAGE'";

    private static final String SELECT_ARGO_PROPERTY_SOURCES = "SELECT applied_to_gkey " + FROM_ARGO_PROPERTY_SOURCES;

    private static final Logger LOGGER = Logger.getLogger(ArgoPropertySourceUeGkeys.class);
}
