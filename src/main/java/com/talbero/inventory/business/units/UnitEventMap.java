package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

/**
 * Maps a unit event to the event of the same kind recorded for a unit in a carriage, payload or
 * accessory role: UNIT_DELIVER becomes UNIT_CARRIAGE_DELIVER, UNIT_PAYLOAD_DELIVER or
 * UNIT_ACCESSORY_DELIVER. A primary unit keeps the event itself, as does an event without a
 * role-specific form.
 */
public class UnitEventMap {

  private static final String UNIT_PREFIX = "UNIT_";
  private static final String[] ROLE_PARTS = {"CARRIAGE_", "PAYLOAD_", "ACCESSORY_"};

  private UnitEventMap() {
  }

  public static EventEnum getRoleSpecificEvent(EventEnum inEvent, EqUnitRoleEnum inRole) {
    String rolePart = EqUnitRoleEnum.CARRIAGE.equals(inRole) ? ROLE_PARTS[0] : EqUnitRoleEnum.PAYLOAD.equals(inRole) ? ROLE_PARTS[1]
        : EqUnitRoleEnum.ACCESSORY.equals(inRole) || EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(inRole) ? ROLE_PARTS[2] : null;
    String key = inEvent.getKey();
    if (rolePart == null || !key.startsWith(UNIT_PREFIX)) {
      return inEvent;
    }
    EventEnum specific = EventEnum.getEnum(UNIT_PREFIX + rolePart + key.substring(UNIT_PREFIX.length()));
    return specific == null ? inEvent : specific;
  }

  /** The event of a primary unit that the role-specific event stands for. */
  public static EventEnum getPrimaryEventType(EventEnum inEvent) {
    String key = inEvent.getKey();
    for (String rolePart : ROLE_PARTS) {
      if (key.startsWith(UNIT_PREFIX + rolePart)) {
        EventEnum primary = EventEnum.getEnum(UNIT_PREFIX + key.substring((UNIT_PREFIX + rolePart).length()));
        if (primary != null) {
          return primary;
        }
      }
    }
    return inEvent;
  }
}
