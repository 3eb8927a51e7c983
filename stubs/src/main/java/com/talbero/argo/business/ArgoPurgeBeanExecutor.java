package com.talbero.argo.business;

import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.UserContext;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for the host framework: purges one entity (by entity name and primary key) for the purge job: keeps its archive
 * copy when it is archived, then deletes it. A purge that fails is counted in the failures map under the entity name.
 */
public class ArgoPurgeBeanExecutor implements Callable<Object> {

  private final String _entityName;
  private final Serializable _primaryKey;
  private final Map<String, Long> _failures;

  public ArgoPurgeBeanExecutor(String inEntityName, UserContext inUserContext, Object inPurgeSetting, Serializable inPrimaryKey,
                               Map<String, Long> inFailures) {
    _entityName = inEntityName;
    _primaryKey = inPrimaryKey;
    _failures = inFailures;
  }

  public Object call() {
    try {
      Object entity = HibernateApi.getInstance().get(HiberCache.entityName2EntityClass(_entityName), _primaryKey);
      if (entity == null) {
        return null;
      }
      if (entity instanceof IArchiveable && ((IArchiveable) entity).doArchive()) {
        HibernateApi.getInstance().save(ArgoDatabasePurgeBean.cloneArchiveObject(entity));
      }
      HibernateApi.getInstance().delete(entity);
    } catch (RuntimeException e) {
      Long count = _failures.get(_entityName);
      _failures.put(_entityName, count == null ? 1L : count + 1);
    }
    return null;
  }
}
