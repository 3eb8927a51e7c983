/*
 * Finds unit events in srv_event that name a related entity but have no primary event, and links
 * each one to the single event of the matching primary type applied to that related entity within
 * 600 ms of its event time. upgradeTask does nothing when no event of a subsidiary type exists.
 * Otherwise it loads every operator key and fills the static per-operator cache of event type
 * gkeys through cacheEventTypes. For each operator it then runs one JDBC query with that
 * operator's gkeys and links each returned row inside its own PersistenceTemplate call in that
 * operator's scope. The SQL id lists come from appendEventTypes, which ends with
 * appendSubsidiaryEventTypes.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventMap;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Links subsidiary unit events in srv_event that have no primary event to their primary event
 */
public class InventoryUpgradeAction310016 extends AbstractUpgradeAction {

    /**
     * Get build number
     *
     * @return Build number
     */
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    /**
     * Appends event types to query
     *
     * @return StringBuilder
     */
    private static StringBuilder appendEventTypes() {
        // Builds the quoted, comma-separated id list for the SQL IN clause: the primary unit event
        // ids, then the subsidiary ids. Every entry but the last subsidiary one ends with a comma,
        // so the result has no trailing comma; a new id must keep that pattern.
        final StringBuilder sb = new StringBuilder();
               sb.append("'UNIT_BRING_BACK_INTO_YARD',")
                 .append("'UNIT_BRING_TO_COMMUNITY',")
                 .append("'UNIT_DELIVER',")
                 .append("'UNIT_DELIVER_REJECTED',")
                 .append("'UNIT_DERAMP',")
                 .append("'UNIT_DISCH',")
                 .append("'UNIT_DRAY_IN',")
                 .append("'UNIT_IFT_IN',")
                 .append("'UNIT_IFT_OUT',")
                 .append("'UNIT_IN_GATE',")
                 .append("'UNIT_IN_RAIL',")
                 .append("'UNIT_IN_VESSEL',")
                 .append("'UNIT_LOAD',")
                 .append("'UNIT_OUT_GATE',")
                 .append("'UNIT_OUT_RAIL',")
                 .append("'UNIT_OUT_VESSEL',")
                 .append("'UNIT_POSITION_CORRECTION',")
                 .append("'UNIT_RAMP',")
                 .append("'UNIT_RECEIVE',")
                 .append("'UNIT_REROUTE',")
                 .append("'UNIT_RETURN_TO_INBOUND_CARRIER',")
                 .append("'UNIT_ROLL',")
                 .append("'UNIT_SHIFT_ON_CARRIER',")
                 .append("'UNIT_YARD_MOVE',")
                 .append("'UNIT_YARD_SHIFT',")
                 .append(appendSubsidiaryEventTypes());
        return sb;
    }

    /**
     * Creates sql fragment for subsidiary event types.
     *
     * @return StringBuilder
     */
    private static StringBuilder appendSubsidiaryEventTypes() {
        // Only the subsidiary ids. noSubsidiaryEvents uses this list alone, while appendEventTypes
        // appends it after the primary ids.
        final StringBuilder sb = new StringBuilder();
               sb.append("'UNIT_CARRIAGE_BRING_BACK_INTO_YARD',")
                 .append("'UNIT_PAYLOAD_BRING_BACK_INTO_YARD',")
                 .append("'UNIT_ACCESSORY_BRING_BACK_INTO_YARD',")
                 .append("'UNIT_CARRIAGE_BRING_TO_COMMUNITY',")
                 .append("'UNIT_PAYLOAD_BRING_TO_COMMUNITY',")
                 .append("'UNIT_ACCESSORY_BRING_TO_COMMUNITY',")
                 .append("'UNIT_CARRIAGE_DELIVER',")
                 .append("'UNIT_PAYLOAD_DELIVER',")
                 .append("'UNIT_ACCESSORY_DELIVER',")
                 .append("'UNIT_CARRIAGE_DELIVER_REJECTED',")
                 .append("'UNIT_PAYLOAD_DELIVER_REJECTED',")
                 .append("'UNIT_ACCESSORY_DELIVER_REJECTED',")
                 .append("'UNIT_PAYLOAD_DERAMP',")
                 .append("'UNIT_ACCESSORY_DERAMP',")
                 .append("'UNIT_PAYLOAD_DISCH',")
                 .append("'UNIT_ACCESSORY_DISCH',")
                 .append("'UNIT_CARRIAGE_DRAY_IN',")
                 .append("'UNIT_PAYLOAD_DRAY_IN',")
                 .append("'UNIT_ACCESSORY_DRAY_IN',")
                 .append("'UNIT_CARRIAGE_IFT_IN',")
                 .append("'UNIT_PAYLOAD_IFT_IN',")
                 .append("'UNIT_ACCESSORY_IFT_IN',")
                 .append("'UNIT_CARRIAGE_IFT_OUT',")
                 .append("'UNIT_PAYLOAD_IFT_OUT',")
                 .append("'UNIT_ACCESSORY_IFT_OUT',")
                 .append("'UNIT_CARRIAGE_IN_GATE',")
                 .append("'UNIT_PAYLOAD_IN_GATE',")
                 .append("'UNIT_ACCESSORY_IN_GATE',")
                 .append("'UNIT_PAYLOAD_IN_RAIL',")
                 .append("'UNIT_ACCESSORY_IN_RAIL',")
                 .append("'UNIT_PAYLOAD_IN_VESSEL',")
                 .append("'UNIT_ACCESSORY_IN_VESSEL',")
                 .append("'UNIT_PAYLOAD_LOAD',")
                 .append("'UNIT_CARRIAGE_OUT_GATE',")
                 .append("'UNIT_PAYLOAD_OUT_GATE',")
                 .append("'UNIT_ACCESSORY_OUT_GATE',")
                 .append("'UNIT_PAYLOAD_OUT_RAIL',")
                 .append("'UNIT_ACCESSORY_OUT_RAIL',")
                 .append("'UNIT_PAYLOAD_OUT_VESSEL',")
                 .append("'UNIT_CARRIAGE_POSITION_CORRECTION',")
                 .append("'UNIT_PAYLOAD_POSITION_CORRECTION',")
                 .append("'UNIT_ACCESSORY_POSITION_CORRECTION',")
                 .append("'UNIT_PAYLOAD_RAMP',")
                 .append("'UNIT_ACCESSORY_RAMP',")
                 .append("'UNIT_CARRIAGE_RECEIVE',")
                 .append("'UNIT_PAYLOAD_RECEIVE',")
                 .append("'UNIT_ACCESSORY_RECEIVE',")
                 .append("'UNIT_PAYLOAD_REROUTE',")
                 .append("'UNIT_ACCESSORY_REROUTE',")
                 .append("'UNIT_PAYLOAD_RETURN_TO_INBOUND_CARRIER',")
                 .append("'UNIT_ACCESSORY_RETURN_TO_INBOUND_CARRIER',")
                 .append("'UNIT_PAYLOAD_ROLL',")
                 .append("'UNIT_PAYLOAD_SHIFT_ON_CARRIER',")
                 .append("'UNIT_ACCESSORY_SHIFT_ON_CARRIER',")
                 .append("'UNIT_CARRIAGE_YARD_MOVE',")
                 .append("'UNIT_PAYLOAD_YARD_MOVE',")
                 .append("'UNIT_ACCESSORY_YARD_MOVE',")
                 .append("'UNIT_CARRIAGE_YARD_SHIFT',")
                 .append("'UNIT_PAYLOAD_YARD_SHIFT',")
                 .append("'UNIT_ACCESSORY_YARD_SHIFT'");
        return sb;
    }

    /**
     * Event type gkeys per operator, filled by cacheEventTypes. Keys are the operator gkey as a
     * string, or GLOBAL when the entity set has no operator. upgradeTask looks keys up with
     * oprGkey.toString(), so both sides must use the same string form. Being static, the map keeps
     * its entries across calls.
     */
    private static final Map<Serializable, List<Serializable>> EVENT_TYPES_BY_OPR = new HashMap<Serializable, List<Serializable>>();
    /**
     * Every event type gkey read by cacheEventTypes, across all operators, with duplicates dropped
     * by the set.
     */
    private static final Set<Serializable> EVENT_TYPE_GKEYS = new HashSet<Serializable>();
    private static final String GLOBAL = "G";

    /**
     * Used only to assemble FIND_EVENT_TYPE_GKEY_SQL, which joins srv_event_types to
     * ref_entity_set on reference_set and yields one row per event type with its opr_gkey. The
     * builder must stay declared above that constant: static fields initialize in textual order,
     * and otherwise it would still be null.
     */
    private static final StringBuilder SB = new StringBuilder();
    /**
     * Find All event types by operator
     */
    private static final String FIND_EVENT_TYPE_GKEY_SQL =
            SB.append("SELECT opr_gkey, srv_event_types.gkey, id ").
               append("FROM srv_event_types, ref_entity_set ").
               append("WHERE id in (").append(appendEventTypes()).append(") ").
               append("AND reference_set=ref_entity_set.gkey").
               toString();

    /**
     * %s is replaced with one operator's comma-joined event type gkeys. The query selects unit
     * events that point at a related entity but have no primary event yet.
     */
    private static final String FIND_EVENT_GKEYS_SQL =
            "SELECT gkey, applied_to_gkey, placed_time, related_entity_gkey FROM srv_event " +
                    "WHERE event_type_gkey in (%s) " +
                    "AND applied_to_class = 'UNIT' " +
                    "AND related_entity_gkey IS NOT NULL " +
                    "AND primary_event_gkey IS NULL";
    
    public static final String BEAN_ID = "inventoryUpgradeAction310016";

    /**
     * Links subsidiary unit events in srv_event that have no primary event to their primary event
     */
    public MessageCollector upgradeTask() {
        // Plain JDBC is used for the bulk reads; the linking itself goes through Hibernate
        // entities.
        final JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());

        // The check counts every event of a subsidiary type, linked or not, so any such row is
        // enough to run the full pass.
        if (noSubsidiaryEvents(jt)) { // no subsidiary event to correct, no-op mode
            return null;
        }

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        try {
            final DomainQuery dq = QueryUtils.
                    createDomainQuery("Operator");
            LOGGER.warn("Fetch operators");
            // Operator keys are read in the system user context, before any operator-scoped work.
            final Serializable[] operatorKeys = InventoryUpgradeAction310016.
                    getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
            // Must run before the loop, which reads EVENT_TYPES_BY_OPR for each operator.
            cacheEventTypes(jt, operatorKeys);
            for (Serializable oprGkey : operatorKeys) {
                // Only this operator's own list is used; types cached under GLOBAL are not looked
                // up here.
                List<Serializable> eventTypes =
                        EVENT_TYPES_BY_OPR.get(oprGkey.toString());

                // Example: gkeys [101, 102] give "event_type_gkey in (101,102)".
                final String findEventsGkeysSql = String.format(FIND_EVENT_GKEYS_SQL,
                        StringUtils.join(eventTypes, ','));

                List<Map<String, Object>> list = jt.queryForList(findEventsGkeysSql);
                for (Map<String, Object> eventRow : list) {
                    Object gkey = eventRow.get("gkey");
                    Object appliedToGkey = eventRow.get("applied_to_gkey");
                    Object relatedEntityGkey = eventRow.get("related_entity_gkey");

                    // Each event is linked in a separate PersistenceTemplate call under a system
                    // context scoped to the current operator. Loading and the primary-event query
                    // therefore run in that operator's scope.
                    UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey);
                    new PersistenceTemplate(userContext).invoke(
                            new CarinaPersistenceCallback() {
                                protected void doInTransaction() {
                                    // From the captured row values, gkey is the event to link,
                                    // appliedToGkey its unit (used only in log messages) and
                                    // relatedEntityGkey the entity the primary event must be
                                    // applied to.
                                    Event attachedEqEvent = (Event) HibernateApi.getInstance().load(Event.class, (Serializable) gkey);
                                    Unit currentUnit = Unit.hydrate((Serializable) appliedToGkey);
                                    // The event's own type id is mapped through UnitEventMap to a
                                    // primary event type. That type is then resolved to the
                                    // EventType whose gkey the query filters on.
                                    IEventType primaryEventType = UnitEventMap.getPrimaryEventType(EventEnum.getEnum(attachedEqEvent.getEvntEventType().getId()));
                                    EventType eventType = EventType.resolveIEventType(primaryEventType);
                                    Date appliedTime = attachedEqEvent.getEventTime();
                                    // search window of 600 ms on either side of the event time
                                    Date fromTime = DateUtils.addMilliseconds(appliedTime, -600);
                                    Date toTime = DateUtils.addMilliseconds(appliedTime, 600);
                                    // Example: an event time of 12:00:00.500 gives a window from
                                    // 11:59:59.900 to 12:00:01.100 on the applied date of
                                    // candidate primary events.
                                    DomainQuery dq = QueryUtils.createDomainQuery("Event")
                                            .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, relatedEntityGkey))
                                            .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_EVENT_TYPE, eventType.getEvnttypeGkey()))
                                            .addDqPredicate(PredicateFactory.between(ServicesField.EVNT_APPLIED_DATE, fromTime, toTime));
                                    List<Event> primaryEvents = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

                                    // No match leaves primary_event_gkey null and moves on to the
                                    // next row; nothing is added to the message collector.
                                    if (primaryEvents.isEmpty()) {
                                        LOGGER.error("No primary event found for unit<" + currentUnit + ">, event type <" + primaryEventType.getId() + ">");
                                        return;
                                    }

                                    // With two or more matches no event is chosen, and the row
                                    // stays unlinked.
                                    if (primaryEvents.size() > 1) {
                                        LOGGER.error("Multiple events found for unit<" + currentUnit + ">, event type <" + primaryEventType.getId() + ">");
                                        return;
                                    }

                                    Event primaryEvent = primaryEvents.get(0);
                                    LOGGER.warn("Update Event's <" + attachedEqEvent.getEvntGkey() + "> primary event to <" + primaryEvent.getEvntGkey() + ">");
                                    attachedEqEvent.updateRelatedEvent(primaryEvent);
                                }
                            }
                    );
                }
            }
        } catch (Exception upgradeException) {
            // Any exception ends the whole pass, including the remaining operators. It is logged
            // as a compact stack trace and registered in the returned collector.
            LOGGER.error(CarinaUtils.getCompactStackTrace(upgradeException));
            messageCollector.registerExceptions(upgradeException);
        }

        return messageCollector;
    }

    /**
     * Verify presence of subsidiary events
     *
     * @param inJt JdbcTemplate connection cursor
     * @return true if no subsidiary events present
     */
    private static boolean noSubsidiaryEvents(final JdbcTemplate inJt) {
        // Counts events of any subsidiary type across all operators, whether or not
        // primary_event_gkey is set. Example: a count of 0 returns true, and upgradeTask returns
        // null without further work.
        final long cnt = inJt.queryForLong("SELECT COUNT(*) FROM srv_event WHERE event_type_gkey in " +
                "(SELECT gkey from srv_event_types WHERE id in(" + appendSubsidiaryEventTypes() + "))");
        return cnt == 0;
    }

    /**
     * Resolves the built-in event types once per operator, each in that operator's scope. Only
     * after those transactions does it read srv_event_types by JDBC. Each row's gkey is added to
     * its operator key's list and to EVENT_TYPE_GKEYS.
     */
    void cacheEventTypes(JdbcTemplate inJt, Serializable... inOprGkeys) {
        LOGGER.warn("Cache eventtypes by operator");
        for (Serializable operatorKey : inOprGkeys) {
            UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);
            new PersistenceTemplate(userContext).invoke(
                    new CarinaPersistenceCallback() {
                        protected void doInTransaction() {
                            EventType.resolveAllBuiltInEventTypes();
                        }
                    }
            );
        }

        List<Map<String, Object>> eventTypes = inJt.queryForList(FIND_EVENT_TYPE_GKEY_SQL);
        for (Map<String, Object> eventType : eventTypes) {
            Serializable oprGkey = (Serializable) eventType.get("opr_gkey");
            // Rows with a null opr_gkey go under GLOBAL. Example: rows (5, 101), (5, 102), (null,
            // 103) give 5 → [101, 102] and G → [103].
            String key = oprGkey != null ? oprGkey.toString() : GLOBAL;
            List<Serializable> oprEventTypes = EVENT_TYPES_BY_OPR.get(key);
            // A list is created on the first use of its key; a repeated call appends the same
            // gkeys again to existing lists.
            if (oprEventTypes == null) {
                oprEventTypes = new ArrayList<Serializable>();
                EVENT_TYPES_BY_OPR.put(key, oprEventTypes);
            }
            Serializable eventTypeGkey = (Serializable) eventType.get("gkey");
            oprEventTypes.add(eventTypeGkey);
            EVENT_TYPE_GKEYS.add(eventTypeGkey);
        }
    }

    /**
	 * Returns the primary keys of the DomainQuery as a 1D array. This method
	 * is like {@link HibernateApi#findPrimaryKeysByDomainQuery(DomainQuery)}
	 * except that this one will execute in its own context.
	 * 
	 * @param inDq the query to run
	 * @param inUc the user context to run the query in
	 * @return the primary keys found
	 */
	static private Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, final UserContext inUc) {
		PersistenceTemplate pt = new PersistenceTemplate(inUc);
		// A one-element array lets the anonymous callback hand its result back, since it cannot
		// assign a local of the enclosing method.
		final Object[] gkeyHolder = new Object[1];
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
			}
		});
		// The cast expects findPrimaryKeysByDomainQuery to return a Serializable array.
		return (Serializable[]) gkeyHolder[0];
	}

    private static final Integer BUILD_NUMBER = 310016;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310016.class);
}
