package com.talbero.argo.business.security;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.metafields.MetafieldId;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host framework: the fields of a securable entity that name a business unit, with the unit's role (and whether it may be empty). */
public class BizFieldList {

  private final Map<MetafieldId, BizRoleEnum> _roles = new LinkedHashMap<MetafieldId, BizRoleEnum>();
  private final Map<MetafieldId, Boolean> _nullable = new LinkedHashMap<MetafieldId, Boolean>();

  public void add(MetafieldId inField, BizRoleEnum inRole) {
    add(inField, inRole, false);
  }

  public void add(MetafieldId inField, BizRoleEnum inRole, boolean inNullable) {
    _roles.put(inField, inRole);
    _nullable.put(inField, inNullable);
  }
}
