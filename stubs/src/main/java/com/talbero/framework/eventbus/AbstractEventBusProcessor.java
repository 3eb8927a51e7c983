package com.talbero.framework.eventbus;

import com.talbero.framework.events.eventbus.IBusEvent;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Map;

/** Stand-in for the host framework: base of the event bus listeners: an event that passes filter is handed to process. */
public abstract class AbstractEventBusProcessor {

  public boolean filter(IBusEvent inEvent, Map inProperties) {
    return true;
  }

  public abstract void process(IBusEvent inEvent, Map inProperties, MessageCollector inOutMessageCollector);

  /** The bean id of the component tests use to wait for this processor, or null. */
  public String getAfterTestComponentBeanId() {
    return null;
  }
}
