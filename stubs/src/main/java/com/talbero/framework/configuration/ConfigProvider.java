package com.talbero.framework.configuration;

import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: the "configProvider" bean: keeps configuration settings as
 * ConfigSetting entities of the stand-in store, by config id, scope level (0 global, 1 operator
 * ... 4 yard) and the scope's key.
 */
public class ConfigProvider {

  private static ConfigSetting find(AbstractConfig inConfig, long inScopeLevel, Serializable inScopeGkey) {
    long level = Math.max(0, inScopeLevel);
    String gkey = level == 0 || inScopeGkey == null ? null : inScopeGkey.toString();
    List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ConfigSetting")
        .addDqPredicate(PredicateFactory.eq(ConfigSettingField.CNFIG_ID, inConfig.getConfigId())));
    for (Object o : found) {
      ConfigSetting cfg = (ConfigSetting) o;
      if (cfg.getCnfigScopeLevel().longValue() == level && (gkey == null ? cfg.getCnfigScopeGkey() == null
          : gkey.equals(cfg.getCnfigScopeGkey()))) {
        return cfg;
      }
    }
    return null;
  }

  public synchronized void persistConfigSetting(UserContext inUserContext, Config inConfig, Object inValue,
                                                long inScopeLevel, Serializable inScopeGkey) {
    ConfigSetting cfg = find(inConfig, inScopeLevel, inScopeGkey);
    if (inValue == null) {
      if (cfg != null) {
        HibernateApi.getInstance().delete(cfg);
      }
      return;
    }
    if (cfg == null) {
      cfg = new ConfigSetting();
      cfg.setCnfigId(inConfig.getConfigId());
      cfg.setCnfigScopeLevel(Long.valueOf(Math.max(0, inScopeLevel)));
      cfg.setCnfigScopeGkey(inScopeLevel <= 0 || inScopeGkey == null ? null : inScopeGkey.toString());
    }
    cfg.setCnfigValue(inValue.toString());
    cfg.setCnfigLargeTextValue(null);
    HibernateApi.getInstance().save(cfg);
  }

  public void persistConfigSetting(Config inConfig, Object inValue, long inScopeLevel, Serializable inScopeGkey) {
    persistConfigSetting(null, inConfig, inValue, inScopeLevel, inScopeGkey);
  }

  /** Removes the setting at the user's narrowest scope. */
  public synchronized MessageCollector clearConfigSetting(UserContext inUserContext, Config inConfig) {
    ScopeCoordinates scope = inUserContext.getScopeCoordinate();
    int level = scope.getDepth();
    ConfigSetting cfg = find(inConfig, level, scope.getScopeLevelCoord(level));
    if (cfg != null) {
      HibernateApi.getInstance().delete(cfg);
    }
    return new MessageCollector();
  }

  /** Settings are not cached here. */
  public void clearCachedValues(Config inConfig) {
  }

  /** The value at the narrowest scope of the user that has one, up to global; null if none is set. */
  synchronized String findSetting(AbstractConfig inConfig, UserContext inUserContext) {
    ScopeCoordinates scope = inUserContext == null ? ScopeCoordinates.GLOBAL_SCOPE : inUserContext.getScopeCoordinate();
    for (int level = scope.getDepth(); level >= 0; level--) {
      ConfigSetting cfg = find(inConfig, level, scope.getScopeLevelCoord(level));
      if (cfg != null) {
        return cfg.getCnfigValue() != null ? cfg.getCnfigValue() : cfg.getCnfigLargeTextValue();
      }
    }
    return null;
  }
}
