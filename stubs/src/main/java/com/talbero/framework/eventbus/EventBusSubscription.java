package com.talbero.framework.eventbus;

/** Stand-in for the host framework: a processor of the module's wiring subscribed to the creates and updates of an entity on the event bus. */
public class EventBusSubscription {

  private final String _entityName;
  private final AbstractEventBusProcessor _processor;

  /** Subscribes the processor to the entity's events (a bean of the wiring that is made at start). */
  public EventBusSubscription(String inEntityName, AbstractEventBusProcessor inProcessor) {
    _entityName = inEntityName;
    _processor = inProcessor;
    EventBus.subscribe(this);
  }

  public String getEntityName() {
    return _entityName;
  }

  public AbstractEventBusProcessor getProcessor() {
    return _processor;
  }
}
