/*
 * Reads every argo_yard row once in the constructor and splits them into two facility-to-yard
 * maps, one for obsolete yards and one for all others. A lookup prefers the non-obsolete yard and
 * falls back to the obsolete one.
 */
package com.talbero.inventory.upgrade.umr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Map fcy to active yard. If no one exists, map
 * to the inactive/obsolete yard.
 */
public class YardRows {

    /**
     * Returns null when the facility has no yard of either kind.
     */
    public Object getYardGkey(Object inFcyGkey) {
        Object yrdGkey = _fcy2ActiveYrd.get(inFcyGkey);
        if (yrdGkey == null) {
            yrdGkey = _fcy2ObsoleteYrd.get(inFcyGkey);
        }
        return yrdGkey;
    }

    public YardRows( JdbcTemplate inJt ) {

        LOGGER.warn("Query yard rows");
        List<Map<String, Object>> allYardRows = inJt.queryForList(SELECT_ALL_YARD);
        for (Map<String, Object> yrdRow : allYardRows) {
            // Any state other than OBS, including null, counts as active.
            boolean isObsolete = "OBS".equals(yrdRow.get("life_cycle_state"));
            if (isObsolete) {
                // putIfAbsent keeps the first yard returned for a facility and ignores later ones
                // of the same kind. The query has no ORDER BY, so which yard wins depends on the
                // database's row order.
                _fcy2ObsoleteYrd.putIfAbsent(yrdRow.get("fcy_gkey"), yrdRow.get("gkey"));
            } else {
                _fcy2ActiveYrd.putIfAbsent(yrdRow.get("fcy_gkey"), yrdRow.get("gkey"));
            }
        }
        LOGGER.warn("Done");
    }

    private Map<Object, Object> _fcy2ActiveYrd = new HashMap<>();
    private Map<Object, Object> _fcy2ObsoleteYrd = new HashMap<>();

    private static final String SELECT_ALL_YARD = "SELECT gkey, fcy_gkey, life_cycle_state FROM argo_yard";

    private static final Logger LOGGER = Logger.getLogger(YardRows.class);

}
