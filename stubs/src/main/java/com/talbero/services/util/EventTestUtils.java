package com.talbero.services.util;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;

import java.util.List;

/** Stand-in for the host framework's test helpers for service events. */
public class EventTestUtils {

  public static ServicesManager sm() {
    return (ServicesManager) Roastery.getBean("servicesManager");
  }

  public static EventManager em() {
    return (EventManager) Roastery.getBean("eventManager");
  }

  /** How many of the events recorded a change of the field. */
  public static int getNoOfParticularEventRecorded(List inEvents, MetafieldId inFieldId) {
    int count = 0;
    for (Object o : inEvents) {
      for (EventFieldChange fc : ((Event) o).getEvntFieldChanges()) {
        if (inFieldId.getFieldId().equals(fc.getEvntfcMetafieldId())) {
          count++;
          break;
        }
      }
    }
    return count;
  }
}
