package com.talbero.framework.web;

import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host framework: the mobile page manager (bean "JSFManager"): shared data by name (the terminal's damage
 * codes, "cDamageCodes", from the launcher's settings); the entries of a list of values from the request's list-of-values factory.
 */
public class JSFManager {
  private final Map<String, Object> _sharedData = new ConcurrentHashMap<String, Object>();

  public Object getSharedData(String inName) {
    return _sharedData.get(inName);
  }

  /**
   * Takes the terminal's damage codes from the settings' "damageCodes" ("TYPE:SEVERITY:COMPONENT", comma-separated) as the
   * shared data "cDamageCodes": a damage type id to its severity and component id.
   */
  public void setSettings(Properties inSettings) {
    Map<String, String[]> codes = new HashMap<String, String[]>();
    for (String code : inSettings.getProperty("damageCodes", "").split(",")) {
      String[] parts = code.trim().split(":");
      if (parts.length == 3) {
        codes.put(parts[0], new String[]{parts[1], parts[2]});
      }
    }
    _sharedData.put("cDamageCodes", codes);
  }

  public Collection<LovValue> getLovValues(WebRequestContext inContext, String inLovKey, String inMetafieldId) {
    Lov lov = inContext.getLovFactory().fetchLov(LovKeyFactory.valueOf(inLovKey), inContext);
    return lov == null ? Collections.<LovValue>emptyList() : lov.getCollection(inContext, null);
  }
}
