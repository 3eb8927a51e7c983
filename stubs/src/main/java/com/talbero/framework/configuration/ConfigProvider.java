package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: the "configProvider" bean: keeps configuration settings in
 * memory by config id, scope level (0 global, 1 operator ... 4 yard) and the scope's key.
 */
public class ConfigProvider {

  private final Map<String, String> _settings = new HashMap<String, String>();

  private static String key(AbstractConfig inConfig, long inScopeLevel, Serializable inScopeGkey) {
    return inConfig.getConfigId() + "|" + (inScopeLevel <= 0 ? 0 : inScopeLevel) + "|"
        + (inScopeLevel <= 0 ? null : inScopeGkey);
  }

  public synchronized void persistConfigSetting(UserContext inUserContext, Config inConfig, Object inValue,
                                                long inScopeLevel, Serializable inScopeGkey) {
    String key = key(inConfig, inScopeLevel, inScopeGkey);
    if (inValue == null) {
      _settings.remove(key);
    } else {
      _settings.put(key, inValue.toString());
    }
  }

  public void persistConfigSetting(Config inConfig, Object inValue, long inScopeLevel, Serializable inScopeGkey) {
    persistConfigSetting(null, inConfig, inValue, inScopeLevel, inScopeGkey);
  }

  /** Removes the setting at the user's narrowest scope. */
  public synchronized void clearConfigSetting(UserContext inUserContext, Config inConfig) {
    ScopeCoordinates scope = inUserContext.getScopeCoordinate();
    int level = scope.getDepth();
    _settings.remove(key(inConfig, level, scope.getScopeLevelCoord(level)));
  }

  /** Settings are not cached here. */
  public void clearCachedValues(Config inConfig) {
  }

  /** The value at the narrowest scope of the user that has one, up to global; null if none is set. */
  synchronized String findSetting(AbstractConfig inConfig, UserContext inUserContext) {
    ScopeCoordinates scope = inUserContext == null ? ScopeCoordinates.GLOBAL_SCOPE : inUserContext.getScopeCoordinate();
    for (int level = scope.getDepth(); level >= 0; level--) {
      String value = _settings.get(key(inConfig, level, scope.getScopeLevelCoord(level)));
      if (value != null) {
        return value;
      }
    }
    return null;
  }
}
