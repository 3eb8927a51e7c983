package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host framework: base of the persistent entities, kept by the stand-in
 * HibernateApi. A field is read and written through the bean getters and setters along its
 * metafield id's property path ("ufvUnit.unitId" -> getUfvUnit().getUnitId()); getFieldValue gives a reference field
 * as the primary key of the entity it refers to, which it may be set from, and a number or date field may be set from its text.
 */
public abstract class HibernatingEntity implements Entity, Serializable {

  /** The entity's key; null for a persistent part that has no key of its own. */
  public Serializable getPrimaryKey() {
    return null;
  }

  /** The entity's class name without package, e.g. "Unit". */
  public String getEntityName() {
    Class c = getClass();
    while (c.isAnonymousClass()) {
      c = c.getSuperclass();
    }
    return c.getSimpleName();
  }

  /** The field's value; null for a field that no property of the entity holds (a request's own field), as applyFieldChanges skips it. */
  public Object getFieldValue(MetafieldId inField) {
    if (!HiberCache.isEntityField(getEntityName(), inField)) {
      return null;
    }
    Object value = readField(this, inField);
    return value instanceof HibernatingEntity && ((HibernatingEntity) value).getPrimaryKey() != null ? ((HibernatingEntity) value).getPrimaryKey() : value;
  }

  public void setFieldValue(MetafieldId inField, Object inValue) {
    String path = inField.getFieldId();
    int dot = path.lastIndexOf('.');
    Object target = dot < 0 ? this : readPath(this, path.substring(0, dot));
    if (target == null) {
      throw BizFailure.create("cannot set " + path + " on " + this + ": " + path.substring(0, dot) + " is null");
    }
    String property = dot < 0 ? path : path.substring(dot + 1);
    Method setter = findSetter(target.getClass(), property, inValue);
    if (setter == null && inValue instanceof Serializable && !(inValue instanceof HibernatingEntity)) {
      // a reference field given its entity's primary key (or a page's text of it), as the framework sets a lookup field
      for (Method m : setters(target.getClass(), property)) {
        if (setter == null && HibernatingEntity.class.isAssignableFrom(m.getParameterTypes()[0])) {
          setter = m;
        }
      }
      Serializable key = inValue instanceof String && ((String) inValue).matches("\\d+") ? Long.valueOf((String) inValue) : (Serializable) inValue;
      Object entity = setter == null ? null : HibernateApi.getInstance().get(setter.getParameterTypes()[0], key);
      if (setter != null && entity == null) {
        throw BizFailure.create("no " + setter.getParameterTypes()[0].getSimpleName() + " with primary key " + inValue + " for " + path);
      }
      inValue = setter == null ? inValue : entity;
    }
    if (setter == null && inValue instanceof String) {
      // a form's text, converted to the field's type (a number or a date) as the host's metafield layer does
      for (Method m : setters(target.getClass(), property)) {
        Class type = box(m.getParameterTypes()[0]);
        if (setter == null && (Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type))) {
          setter = m;
          inValue = HiberCache.string2Property(type, (String) inValue);
        }
      }
    }
    if (setter == null) {
      throw BizFailure.create("no setter for " + property + " on " + target.getClass().getName());
    }
    invoke(setter, target, inValue);
  }

  /** Sets each changed field of the entity (its path starts at a property of the entity) to its new value. */
  public void applyFieldChanges(FieldChanges inChanges) {
    for (Iterator<FieldChange> it = inChanges.getIterator(); it.hasNext();) {
      FieldChange fc = it.next();
      if (!MetafieldId.PRIMARY_KEY.equals(fc.getMetafieldId()) && HiberCache.isEntityField(getEntityName(), fc.getMetafieldId())) {
        setFieldValue(fc.getMetafieldId(), fc.getNewValue());
      }
    }
  }

  /** The entity's name and primary key as a value object. */
  public ValueObject getValueObject() {
    ValueObject vo = new ValueObject(getEntityName());
    vo.setEntityPrimaryKey(getPrimaryKey());
    return vo;
  }

  /** The entity's name, primary key and the values of the given fields as a value object. */
  public ValueObject getValueObject(MetafieldIdList inFields) {
    ValueObject vo = getValueObject();
    for (MetafieldId field : inFields) {
      vo.setFieldValue(field, getFieldValue(field));
    }
    return vo;
  }

  /** Hook of the host: checks changes before they are applied; null when they are fine. */
  public BizViolation validateChanges(FieldChanges inChanges) {
    return null;
  }

  /** Hook of the host, called by HibernateApi.save before a new entity is stored. */
  public void preProcessInsert(FieldChanges inOutMoreChanges) {
  }

  /** Hook of the host, called after an update applied its changes; more changes may be added. */
  public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
  }

  /** Hook of the host, called by HibernateApi.delete before the entity is removed. */
  public void preProcessDelete(FieldChanges inOutMoreChanges) {
  }

  /** Hook of the host: checks whether the entity may be deleted; null when it may. */
  public BizViolation validateDeletion() {
    return null;
  }

  /** True when no other stored entity of this class has the same values in the given fields. */
  public boolean isUniqueInClass(MetafieldIdList inFields) {
    DomainQuery dq = QueryUtils.createDomainQuery(getEntityName());
    for (MetafieldId field : inFields) {
      dq.addDqPredicate(PredicateFactory.eq(field, getFieldValue(field)));
    }
    for (Object other : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      if (other != this) {
        return false;
      }
    }
    return true;
  }

  /** Deletes the entity. */
  public void purge() {
    HibernateApi.getInstance().delete(this);
  }

  /**
   * The value of a field of an entity or bean, read along the field's property path; a value
   * holder gives its own value. A path through a collection gives the list of the element values.
   */
  public static Object readField(Object inTarget, MetafieldId inField) {
    if (inTarget instanceof ValueHolder && !(inTarget instanceof HibernatingEntity)) {
      return ((ValueHolder) inTarget).getFieldValue(inField);
    }
    return readPath(inTarget, inField.getFieldId());
  }

  /** The field that names an entity of the class: its key field's with "Id" for "Gkey" (bzuGkey: bzuId), or null. */
  public static MetafieldId findIdField(Class inClass) {
    for (Method getter : inClass.getMethods()) {
      String id = getter.getName().replaceFirst("^get(\\w+)Gkey$", "$1Id");
      if (!id.equals(getter.getName()) && findGetter(inClass, id) != null) {
        return MetafieldIdFactory.valueOf(Character.toLowerCase(id.charAt(0)) + id.substring(1));
      }
    }
    return null;
  }

  static Object readPath(Object inTarget, String inPath) {
    Object value = inTarget;
    String[] nodes = inPath.split("\\.");
    for (int i = 0; i < nodes.length && value != null; i++) {
      if (value instanceof Collection) {
        List<Object> values = new ArrayList<Object>();
        String rest = join(nodes, i);
        for (Object element : (Collection) value) {
          Object v = readPath(element, rest);
          if (v instanceof Collection) {
            values.addAll((Collection) v);
          } else if (v != null) {
            values.add(v);
          }
        }
        return values;
      }
      Method getter = findGetter(value.getClass(), nodes[i]);
      if (getter == null) {
        throw BizFailure.create("no property " + nodes[i] + " (of " + inPath + ") on " + value.getClass().getName());
      }
      value = invoke(getter, value);
    }
    return value;
  }

  private static String join(String[] inNodes, int inFrom) {
    StringBuilder sb = new StringBuilder();
    for (int i = inFrom; i < inNodes.length; i++) {
      sb.append(i > inFrom ? "." : "").append(inNodes[i]);
    }
    return sb.toString();
  }

  static Method findGetter(Class inClass, String inProperty) {
    String cap = Character.toUpperCase(inProperty.charAt(0)) + inProperty.substring(1);
    for (String name : new String[]{"get" + cap, "is" + cap, "get" + inProperty}) {
      try {
        Method m = inClass.getMethod(name);
        if (!Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class) {
          m.setAccessible(true);
          return m;
        }
      } catch (NoSuchMethodException e) {
        // try the next name
      }
    }
    return null;
  }

  private static String setterName(String inProperty) {
    return "set" + Character.toUpperCase(inProperty.charAt(0)) + inProperty.substring(1);
  }

  static Method findSetter(Class inClass, String inProperty, Object inValue) {
    for (Method m : setters(inClass, inProperty)) {
      Class type = m.getParameterTypes()[0];
      if (inValue == null ? !type.isPrimitive() : box(type).isInstance(inValue)) {
        return m;
      }
    }
    return null;
  }

  /** The property's one-argument setters, public or not (the Hbr classes declare theirs protected), of the class and its superclasses. */
  private static List<Method> setters(Class inClass, String inProperty) {
    List<Method> setters = new ArrayList<Method>();
    for (Class c = inClass; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(setterName(inProperty)) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
          m.setAccessible(true);
          setters.add(m);
        }
      }
    }
    return setters;
  }

  private static Class box(Class inType) {
    if (!inType.isPrimitive()) {
      return inType;
    }
    return inType == boolean.class ? Boolean.class : inType == long.class ? Long.class : inType == int.class
        ? Integer.class : inType == double.class ? Double.class : inType == float.class ? Float.class
        : inType == short.class ? Short.class : inType == byte.class ? Byte.class : Character.class;
  }

  static Object invoke(Method inMethod, Object inTarget, Object... inArgs) {
    try {
      return inMethod.invoke(inTarget, inArgs);
    } catch (IllegalAccessException e) {
      throw BizFailure.wrap(e);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : BizFailure.wrap(e.getCause());
    }
  }
}
