package com.talbero.framework.eventbus;

import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host framework: the event bus. Once a unit of work has committed, each create, update and delete of an entity
 * that a processor is subscribed to (EventBusSubscription) is handed to that processor, in the committing thread, if its
 * filter lets the event through.
 */
public class EventBus {

  private static final List<EventBusSubscription> SUBSCRIPTIONS = new CopyOnWriteArrayList<EventBusSubscription>();

  static void subscribe(EventBusSubscription inSubscription) {
    SUBSCRIPTIONS.add(inSubscription);
  }

  /** The entity names that processors are subscribed to. */
  public static Set<String> getSubscribedEntityNames() {
    Set<String> names = new HashSet<String>();
    for (EventBusSubscription s : SUBSCRIPTIONS) {
      names.add(s.getEntityName());
    }
    return names;
  }

  /** Hands each event to the processors subscribed to its entity. */
  public static void publish(List<BusEvent> inEvents) {
    for (BusEvent event : inEvents) {
      for (EventBusSubscription s : SUBSCRIPTIONS) {
        if (s.getEntityName().equals(event._entityName) && s.getProcessor().filter(event, null)) {
          MessageCollector mc = MessageCollectorFactory.createMessageCollector();
          s.getProcessor().process(event, null, mc);
        }
      }
    }
  }

  /** An entity created, updated or deleted: its event type, the fields it was created with, that changed or it had (a part as the map of its fields), and the user. */
  public static class BusEvent implements IBusEvent {
    private final String _entityName;
    private final String _eventType;
    private final Map<MetafieldId, Object> _fields;
    private final UserContext _userContext;

    public BusEvent(String inEntityName, String inEventType, Map<MetafieldId, Object> inFields, UserContext inUserContext) {
      _entityName = inEntityName;
      _eventType = inEventType;
      _fields = inFields;
      _userContext = inUserContext;
    }

    public String getEventType() {
      return _eventType;
    }

    public Object getFieldValue(MetafieldId inField) {
      return _fields.get(inField);
    }

    public UserContext getUserContext() {
      return _userContext;
    }

    public String toString() {
      return _eventType + " " + _entityName + " " + _fields;
    }
  }
}
