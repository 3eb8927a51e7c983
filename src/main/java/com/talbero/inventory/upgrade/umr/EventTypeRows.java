/*
 * Loads, once and in the constructor, the lookups the unit upgrade needs for events. First, for
 * each operator, it resolves the built-in event types inside a persistence transaction under that
 * operator's system user context. Then it reads the gkeys of six unit event types into a map from
 * operator key to a map from event id to gkey, and reads a map from complex gkey to operator gkey.
 * Later lookups only read these maps.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class EventTypeRows {

    public EventTypeRows(JdbcTemplate inJt) {
        _jt = inJt;
        LOGGER.warn("Query event types");
        _oprGkeys = _jt.queryForList("SELECT gkey from argo_operator", Long.class);
        for (Serializable operatorKey : _oprGkeys) {
            // Runs once per operator row, with the context scoped to that operator, before
            // srv_event_types is queried.
            UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);
            new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    EventType.resolveAllBuiltInEventTypes();
                }
            });
        }
        List<Map<String, Object>> eventTypes = inJt.queryForList(SELECT_EVENT_TYPE_GKEY_SQL);
        for (Map<String, Object> eventType : eventTypes) {
            Object oprGkey = eventType.get("opr_gkey");
            // Keys are stored as strings, so a lookup with the same number matches whatever
            // numeric type the driver returned. Example: opr_gkey 7 is stored under "7". Rows with
            // a null operator go under "G".
            Object key = oprGkey != null ? oprGkey.toString() : GLOBAL;
            Map<Object, Object> oprEventTypes = _eventTypes.computeIfAbsent(key, k -> new HashMap<>());
            Object eventTypeId = eventType.get("id");
            Object eventTypeGkey = eventType.get("gkey");
            // If the same id appears twice for one operator key, the later row's gkey replaces the
            // earlier one.
            oprEventTypes.put(eventTypeId, eventTypeGkey);
        }
        LOGGER.warn("Done");
        LOGGER.warn("Query complex rows");
        _cpxRows = inJt.queryForList(SELECT_CPX_GKEY_SQL);
        for (Map<String, Object> cpxRow : _cpxRows) {
            _cpx2OprGkey.put(cpxRow.get("gkey"), cpxRow.get("opr_gkey"));
        }
        LOGGER.warn("Done");
    }

    public Object getEventGkey(Object inOprGkey, Object inEventTypeId) {
        // inOprGkey must be non-null. The global map is used only when the operator has no map at
        // all. If the operator map exists but lacks the id, the result is null and the global map
        // is not checked.
        Map<Object, Object> oprEventTypes = _eventTypes.get(inOprGkey.toString());
        if (oprEventTypes == null) {
            oprEventTypes = _eventTypes.get(GLOBAL);
        }
        return oprEventTypes.get(inEventTypeId);
    }

    public Object getOprGkey(Object inCpxGkey) {
        // Returns null for a complex that was not loaded.
        return _cpx2OprGkey.get(inCpxGkey);
    }

    private JdbcTemplate _jt;
    private Map<Object, Map<Object, Object>> _eventTypes = new HashMap<>();
    private List<Long> _oprGkeys;
    private List<Map<String, Object>> _cpxRows;
    private Map<Object, Object> _cpx2OprGkey = new HashMap<>();

    private static final String GLOBAL = "G";
    private static final String SELECT_CPX_GKEY_SQL = "SELECT gkey, opr_gkey from argo_complex";
    private static final String SELECT_OPR_GKEY_SQL = "SELECT gkey from argo_operator";
    private static final String SELECT_EVENT_TYPE_GKEY_SQL = "SELECT opr_gkey, srv_event_types.gkey, id FROM srv_event_types, ref_entity_set WHERE id in ('UNIT_CREATE', 'UNIT_ACTIVATE', 'UNIT_CARRIAGE_MOUNT', 'UNIT_BUNDLE_PAYLOAD_ADD', 'UNIT_CTR_ACCESSORY_MOUNT', 'UNIT_CHS_ACCESSORY_MOUNT') AND reference_set=ref_entity_set.gkey";
    private static final Logger LOGGER = Logger.getLogger(EventTypeRows.class);
}
