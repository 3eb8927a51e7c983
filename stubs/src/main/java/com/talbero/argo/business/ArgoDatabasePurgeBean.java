package com.talbero.argo.business;

import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.UserContext;
import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host framework: the database purge (bean "argoDatabasePurgeBean"). It makes the archive copy of an
 * entity (each property X of the entity goes to the archive's property ArX, then the archive fills itself from the
 * entity); the purge run itself (which entities are old enough, in the order set) is the host's job and purges nothing here.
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

  public void purgeDatabaseWithoutJobContext(UserContext inUserContext, Object inPurgeSetting, Object inJobContext) {
  }
}
