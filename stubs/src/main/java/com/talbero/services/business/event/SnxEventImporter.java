/*
 * parseElement calls parseEventElement and discards the event it returns. The event type is looked
 * up by the required id attribute, an id with no type raises badReference, and every optional
 * attribute left out becomes null on the event.
 */
package com.talbero.services.business.event;

import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ISnxEventParser;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.business.rules.EventType;

import org.jdom.Element;

import java.util.Date;

/**
 * Stand-in for the host framework: reads an SNX event element (id, note, time-event-applied, user-id, quantity,
 * quantity-unit, related-entity-id/-class) into an event of that type that is not yet recorded (bean "snxEventImporter").
 */
public class SnxEventImporter extends AbstractSnxEntityImporter implements ISnxEventParser {

  public void parseElement(Element inElement) throws BizViolation {
    parseEventElement(inElement);
  }

  public IEvent parseEventElement(Element inElement) throws BizViolation {
    String id = getRequiredAttributeStringValue(inElement, "id");
    EventType type = EventType.findEventType(id);
    if (type == null) {
      throw badReference("id", id);
    }
    Event event = new Event();
    event.setEvntEventType(type);
    event.setEvntNote(getOptionalAttributeString(inElement, "note", null));
    event.setEvntAppliedDate((Date) getOptionalAttributeValue(inElement, "time-event-applied", Date.class, null));
    event.setEvntAppliedBy(getOptionalAttributeString(inElement, "user-id", null));
    event.setEvntQuantity((Double) getOptionalAttributeValue(inElement, "quantity", Double.class, null));
    event.setEvntQuantityUnit((ServiceQuantityUnitEnum) getOptionalAttributeValue(inElement, "quantity-unit", ServiceQuantityUnitEnum.class, null));
    event.setEvntRelatedEntityId(getOptionalAttributeString(inElement, "related-entity-id", null));
    event.setEvntRelatedEntityClass(getOptionalAttributeString(inElement, "related-entity-class", null));
    return event;
  }
}
