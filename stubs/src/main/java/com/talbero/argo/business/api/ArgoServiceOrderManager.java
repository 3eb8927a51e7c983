package com.talbero.argo.business.api;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the host framework: the service order manager (bean "serviceOrderManager"). A service order is kept in
 * memory as the unit and event type pairs it orders (the units of the active visits it is made for); an event of such a
 * pair belongs to it.
 */
public class ArgoServiceOrderManager implements IArgoServiceOrderManager {

  private static final Map<String, String> ORDER_BY_UNIT_AND_TYPE = new HashMap<String, String>();

  private static String pair(Object inUnitGkey, Object inEventTypeGkey) {
    return inUnitGkey + "/" + inEventTypeGkey;
  }

  public ValueObject createServiceOrderForActiveUnits(Serializable[] inUnitGkeys, String inSrvoNbr, ScopedBizUnit inBillingParty,
                                                      ScopedBizUnit inLine, Date inCompletionDate, String inNotes, Serializable[] inEventTypeGkeys)
      throws BizViolation {
    for (Serializable ufv : inUnitGkeys) {
      for (Serializable type : inEventTypeGkeys) {
        ORDER_BY_UNIT_AND_TYPE.put(pair(UnitFacilityVisit.hydrate(ufv).getUfvUnit().getUnitGkey(), type), inSrvoNbr);
      }
    }
    ValueObject vo = new ValueObject("ServiceOrder");
    vo.setFieldValue(MetafieldIdFactory.valueOf("srvoNbr"), inSrvoNbr);
    vo.setFieldValue(MetafieldIdFactory.valueOf("srvoUnits"), Arrays.asList(inUnitGkeys));
    return vo;
  }

  /** The numbers of the service orders held, in order. */
  public static Collection<String> getServiceOrderNbrs() {
    return new TreeSet<String>(ORDER_BY_UNIT_AND_TYPE.values());
  }

  public String getServiceOrderForUnitEvents(Collection<Serializable> inEventGkeys) {
    for (Serializable gkey : inEventGkeys) {
      Event event = HibernateApi.getInstance().get(Event.class, gkey);
      if (event != null && event.getEvntEventType() != null) {
        String nbr = ORDER_BY_UNIT_AND_TYPE.get(pair(event.getEvntAppliedToPrimaryKey(), event.getEvntEventType().getEvnttypeGkey()));
        if (nbr != null) {
          return nbr;
        }
      }
    }
    return null;
  }
}
