package com.talbero.argo.business;

import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Stand-in for the host framework: the database purge (bean "argoDatabasePurgeBean"). It makes the archive copy of an
 * entity (each property X of the entity goes to the archive's property ArX, then the archive fills itself from the
 * entity), and runs the purge: the purge managers' queries name the entities old enough to go.
 */
public class ArgoDatabasePurgeBean {

  private String[] _orderedList;

  /** The archive copy of an archivable entity or of a position. */
  public static Object cloneArchiveObject(Object inSource) {
    Class archiveClass = inSource instanceof IArchiveable ? ((IArchiveable) inSource).getArchiveClass()
        : inSource instanceof LocPosition ? ArchiveLocPosition.class : null;
    if (archiveClass == null) {
      return null;
    }
    Object archive;
    try {
      archive = archiveClass.newInstance();
    } catch (Exception e) {
      throw new IllegalStateException("cannot create " + archiveClass.getName(), e);
    }
    for (Method getter : inSource.getClass().getMethods()) {
      String name = getter.getName();
      if (!name.startsWith("get") || name.equals("getClass") || getter.getParameterTypes().length > 0 || Modifier.isStatic(getter.getModifiers())) {
        continue;
      }
      for (Method setter : archiveClass.getMethods()) {
        if (setter.getName().equals("setAr" + name.substring(3)) && setter.getParameterTypes().length == 1
            && !setter.getParameterTypes()[0].isPrimitive()) {
          try {
            Object value = getter.invoke(inSource);
            if (value == null || setter.getParameterTypes()[0].isInstance(value)) {
              setter.invoke(archive, value);
            }
          } catch (Exception e) {
            // a property that cannot be read or set is not archived
          }
          break;
        }
      }
    }
    if (archive instanceof IArchiveLifeCycle && inSource instanceof HibernatingEntity) {
      ((IArchiveLifeCycle) archive).onArchive((HibernatingEntity) inSource);
    }
    return archive;
  }

  /** The entity itself: the stand-in persistence has no lazy proxies. */
  public static Object loadRealObjectFromProxy(Object inEntity) {
    return inEntity;
  }

  /** The archived text of a flex field: its field id and value, e.g. "ufvFlexString01: ABC". */
  public static String prependFlexLabel(MetafieldId inField, Object inValue) {
    String value = inValue instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) inValue) : String.valueOf(inValue);
    return inField.getFieldId() + ": " + value;
  }

  public static XStream getXStream() {
    return new XStream();
  }

  public void setOrderedList(String[] inEntityNames) {
    _orderedList = inEntityNames;
  }

  /**
   * Runs the purge managers named in the order set (bean ids), else every purge manager of the context: each query's
   * entities are purged (archived when archivable, then deleted), each in a unit of work of its own.
   */
  public void purgeDatabaseWithoutJobContext(final UserContext inUserContext, final Object inPurgeSetting, Object inJobContext) {
    ListableBeanFactory beans = (ListableBeanFactory) Roastery.getBeanFactory();
    String[] managers = _orderedList != null ? _orderedList : beans.getBeanNamesForType(AbstractPurgeManager.class);
    Map<String, Long> failures = new HashMap<String, Long>();
    for (String managerId : managers) {
      AbstractPurgeManager manager = (AbstractPurgeManager) beans.getBean(managerId);
      for (PurgeQuery query : manager.getPurgeQueries(inUserContext, System.currentTimeMillis()).values()) {
        final DomainQuery dq = query.getDomainQuery();
        Serializable[] keys = new PersistenceTemplate<Serializable[]>(inUserContext).invokeCallable(new Callable<Serializable[]>() {
          public Serializable[] call() {
            return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
          }
        }).getResult();
        for (Serializable key : keys) {
          new PersistenceTemplate(inUserContext).invokeCallable(new ArgoPurgeBeanExecutor(dq.getEntityName(), inUserContext, inPurgeSetting, key, failures));
        }
      }
    }
  }
}
