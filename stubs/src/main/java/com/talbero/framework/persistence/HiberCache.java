package com.talbero.framework.persistence;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: what the mappings tell about entities, here found from the
 * concrete HibernatingEntity classes under com.talbero on the class path (entity name = simple
 * class name) and their bean properties. There are no mapping files, so no class metadata.
 */
public class HiberCache {

  private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
  private static Map<String, Class> _entities;

  private static synchronized Map<String, Class> entities() {
    if (_entities == null) {
      Map<String, Class> found = new LinkedHashMap<String, Class>();
      // class files are listed by name and loaded (not read by Spring's class reader, which fails on newer class files)
      Resource[] classFiles;
      try {
        classFiles = new PathMatchingResourcePatternResolver().getResources("classpath*:com/talbero/**/*.class");
      } catch (IOException e) {
        throw BizFailure.wrap(e);
      }
      for (Resource r : classFiles) {
        try {
          String path = r.getURL().toString();
          String name = path.substring(path.lastIndexOf("com/talbero/"), path.length() - 6).replace('/', '.');
          Class c = Class.forName(name, false, HiberCache.class.getClassLoader());
          if (HibernatingEntity.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
            found.put(c.getSimpleName(), c);
          }
        } catch (Throwable e) {
          // a class that does not load is no entity here
        }
      }
      _entities = found;
    }
    return _entities;
  }

  public static Class entityName2EntityClass(String inEntityName) {
    Class c = entities().get(inEntityName);
    if (c == null) {
      throw BizFailure.create("unknown entity " + inEntityName);
    }
    return c;
  }

  /** The entity that has the property, or null. */
  public static Class getEntityClassForField(String inFieldId) {
    for (Class c : entities().values()) {
      if (getter(c, inFieldId) != null) {
        return c;
      }
    }
    return null;
  }

  /** Whether the field's path starts at a property of the entity (true for an entity not known here). */
  public static boolean isEntityField(String inEntityName, MetafieldId inField) {
    Class c = entities().get(inEntityName);
    return c == null || HibernatingEntity.findGetter(c, inField.getFieldId().split("\\.")[0]) != null;
  }

  public static String getEntityNameForField(String inFieldId) {
    Class c = getEntityClassForField(inFieldId);
    return c == null ? null : c.getSimpleName();
  }

  /** The type of the field read along its path, else of its right-most node (a node of a part, such as a routing's POL), or null. */
  public static Class getFieldClass(MetafieldId inField) {
    Class type = getFieldClass(inField.getFieldId());
    return type != null ? type : getFieldClass(inField.getMfidRightMostNode().getFieldId());
  }

  /** The type of the property, or null; a property path is followed from the entity that has its first property. */
  public static Class getFieldClass(String inFieldId) {
    String[] nodes = inFieldId.split("\\.");
    Class c = getEntityClassForField(nodes[0]);
    for (int i = 0; i < nodes.length && c != null; i++) {
      Method getter = HibernatingEntity.findGetter(c, nodes[i]);
      c = getter == null ? null : getter.getReturnType();
    }
    return c;
  }

  /** The Hibernate basic type of the property, or null for an entity, a collection or an unknown property. */
  public static Type getFieldType(String inFieldId) {
    Class type = getFieldClass(inFieldId);
    return type == null ? null : Date.class.isAssignableFrom(type) ? StandardBasicTypes.TIMESTAMP
        : type == String.class ? StandardBasicTypes.STRING : type == Long.class ? StandardBasicTypes.LONG
        : type == Double.class ? StandardBasicTypes.DOUBLE : type == Boolean.class ? StandardBasicTypes.BOOLEAN : null;
  }

  /** A property value as text: an atom's key, a date in ISO form (yyyy-MM-dd'T'HH:mm:ss), else its text. */
  public static String property2String(MetafieldId inField, Object inValue) {
    return inValue == null ? null : inValue instanceof AtomizedEnum ? ((AtomizedEnum) inValue).getKey()
        : inValue instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) inValue) : inValue.toString();
  }

  /** The text of a property (as property2String writes it) as a value of the property's type. */
  public static Object string2Property(MetafieldId inField, String inText) {
    return inText == null ? null : string2Property(getFieldClass(inField.getMfidRightMostNode().getFieldId()), inText);
  }

  /**
   * The text as a value of the type: a Boolean, an atom by its key, or a number or a date (yyyy-MM-ddTHH:mm:ss or
   * yyyy-MM-dd) of the type, a blank one null and one that is none refused (a form's text too, as the host's metafield
   * layer converts it); for a String or another type, the text itself.
   */
  static Object string2Property(Class inType, String inText) {
    String text = inText.trim();
    boolean number = inType != null && Number.class.isAssignableFrom(inType);
    boolean date = inType != null && Date.class.isAssignableFrom(inType);
    if (!number && !date) {
      return inType == Boolean.class ? Boolean.valueOf(inText)
          : inType != null && AtomizedEnum.class.isAssignableFrom(inType) ? AtomizedEnum.getEnum(inType, inText) : inText;
    }
    try {
      Object value = text.isEmpty() ? null : number ? inType.getConstructor(String.class).newInstance(text) : XmlUtil.toDate(text, null);
      if (value != null || text.isEmpty()) {
        return value;
      }
    } catch (ReflectiveOperationException e) {
      // no number of the type
    }
    throw BizFailure.create("cannot read " + inText + " as " + inType.getSimpleName());
  }

  public static String getEntityNameFromClassName(String inClassName) {
    return inClassName.substring(inClassName.lastIndexOf('.') + 1);
  }

  public static ClassMetadata getClassMetadata(String inEntityName) {
    return null;
  }

  private static Method getter(Class inClass, String inFieldId) {
    return inFieldId.indexOf('.') < 0 ? HibernatingEntity.findGetter(inClass, inFieldId) : null;
  }
}
