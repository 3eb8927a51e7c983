package com.talbero.framework.persistence;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.TransactionParms;
import org.hibernate.FlushMode;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Stand-in for the host framework: the persistence of the entities, in memory. Entities are kept
 * per class by primary key. Saving an entity without a primary key gives it the next gkey (one
 * sequence for all entities), through the Long setter of the property that getPrimaryKey() reads.
 * Domain queries select among the stored entities of their entity name (the simple name of the
 * entity's class or of one of its superclasses), and the rows of the view of that name ("views").
 * Saving an entity also saves the unsaved entities it holds, and gives a null set an empty one; deleting one also
 * deletes the children it owns (the entities of its collections that refer back to it), and so does a commit for the
 * children its collections no longer hold. A unit of work keeps the state of the stored entities at its start, to set them
 * back when it fails, and records its saves and deletes, to undo them; the fields of what it deletes are taken as it is
 * deleted. Once it commits, an entity it created is in the sets mapped to its references, and one it deleted no longer, as a
 * reload gives them (mappedSets).
 */
public class HibernateApi {

  static final HibernateApi INSTANCE = new HibernateApi();

  private final Map<Class, Map<Serializable, Object>> _store = new LinkedHashMap<Class, Map<Serializable, Object>>();
  private final AtomicLong _nextGkey = new AtomicLong(1);
  private final Map<Class, Method> _gkeySetters = new HashMap<Class, Method>();
  private boolean _obsoletableDeleteEnabled;
  private final Map<String, Supplier<Collection>> _views = new HashMap<String, Supplier<Collection>>();

  private static final ThreadLocal<HibernateApi> THREAD_INSTANCE = new ThreadLocal<HibernateApi>();

  public static HibernateApi getInstance() {
    HibernateApi api = THREAD_INSTANCE.get();
    return api != null ? api : INSTANCE;
  }

  /** Makes getInstance answer another api (a test's mock) on this thread; null goes back to the store. */
  public static void setThreadInstance(HibernateApi inApi) {
    THREAD_INSTANCE.set(inApi);
  }

  public synchronized Serializable save(Object inEntity) {
    HibernatingEntity entity = (HibernatingEntity) inEntity;
    if (entity.getPrimaryKey() == null) {
      FieldChanges moreChanges = new FieldChanges();
      entity.preProcessInsert(moreChanges);
      entity.applyFieldChanges(moreChanges);
      HibernatingEntity.invoke(gkeySetter(entity), entity, Long.valueOf(_nextGkey.getAndIncrement()));
    }
    for (Field field : persistentFields(entity.getClass())) {
      if (field.getType() == Set.class && readField(field, entity) == null) {
        // a mapped set left null reads as an empty set, as the host's loaded entity gives it
        writeField(field, entity, new HashSet());
      }
    }
    Map<Serializable, Object> byKey = _store.get(entity.getClass());
    if (byKey == null) {
      byKey = new LinkedHashMap<Serializable, Object>();
      _store.put(entity.getClass(), byKey);
    }
    Object prior = byKey.put(entity.getPrimaryKey(), entity);
    record(byKey, entity.getPrimaryKey(), prior);
    for (Object held : heldEntities(entity, false)) {
      // what Hibernate cascades: a reference to an unsaved entity is saved with the entity that holds it
      if (((HibernatingEntity) held).getPrimaryKey() == null && hasOwnKey(held)) {
        save(held);
      }
    }
    if (prior == null) {
      if (WORK.get() != null) {
        WORK.get()._created.add(entity);
      } else {
        link(entity, false);
      }
    }
    return entity.getPrimaryKey();
  }

  /** Adds the entity to (deleted: takes it from) each set mapped to one of its references, in the entity it refers to, as a reload of that one gives it. */
  private static void link(Object inEntity, boolean inDeleted) {
    for (Field ref : persistentFields(inEntity.getClass())) {
      Object owner = readField(ref, inEntity);
      if (owner instanceof HibernatingEntity && owner != inEntity) {
        for (Field set : mappedSets(owner.getClass(), inEntity.getClass(), ref)) {
          Set held = (Set) readField(set, owner);
          if (held == null) {
            held = new HashSet();
            writeField(set, owner, held);
          }
          // by identity: an entity added before it had its key sits where its hash was then
          if (inDeleted) {
            held.removeIf(o -> o == inEntity);
          } else if (held.stream().noneMatch(o -> o == inEntity)) {
            held.add(inEntity);
          }
        }
      }
    }
  }

  private static final Map<List<Object>, List<Field>> MAPPED_SETS = new ConcurrentHashMap<List<Object>, List<Field>>();

  /**
   * The owner's sets that hold the entities of the class that refer to it by the field, as their names tell (the mappings are
   * not here): the set's name, less its owner's prefix and a closing "Set" or "s", ends the class's name (less a closing "s")
   * or begins the field's name; none for a field that is no property of the class (has no getter), which no mapping names.
   */
  private static List<Field> mappedSets(Class inOwner, Class inClass, Field inRef) {
    List<Object> key = Arrays.<Object>asList(inOwner, inClass, inRef);
    List<Field> sets = MAPPED_SETS.get(key);
    if (sets == null) {
      sets = new ArrayList<Field>();
      for (Field set : HibernatingEntity.findGetter(inClass, inRef.getName()) == null ? Collections.<Field>emptyList() : persistentFields(inOwner)) {
        String name = set.getName().replaceFirst("^_?[a-z]+", "").replaceFirst("Set$", "").replaceFirst("s$", "");
        if (set.getType() == Set.class && !name.isEmpty() && (inClass.getSimpleName().replaceFirst("s$", "").endsWith(name)
            || inRef.getName().toLowerCase().startsWith(name.toLowerCase()))) {
          sets.add(set);
        }
      }
      MAPPED_SETS.put(key, sets);
    }
    return sets;
  }

  /** The entities the entity's persistent fields hold, in references and collections; only the children that refer back to it when asked. */
  private static List<Object> heldEntities(Object inEntity, boolean inOwnedChildrenOnly) {
    List<Object> held = new ArrayList<Object>();
    for (Field field : persistentFields(inEntity.getClass())) {
      Object value = readField(field, inEntity);
      for (Object v : value instanceof Collection ? (Collection) value : Collections.singleton(value)) {
        if (v instanceof HibernatingEntity && v != inEntity
            && (!inOwnedChildrenOnly || value instanceof Collection && refersTo(v, inEntity))) {
          held.add(v);
        }
      }
    }
    return held;
  }

  private static boolean refersTo(Object inChild, Object inParent) {
    for (Field field : persistentFields(inChild.getClass())) {
      if (readField(field, inChild) == inParent) {
        return true;
      }
    }
    return false;
  }

  /** Whether the entity's class has a primary key of its own (a persistent part has none). */
  private static boolean hasOwnKey(Object inEntity) {
    try {
      return inEntity.getClass().getMethod("getPrimaryKey").getDeclaringClass() != HibernatingEntity.class;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  private static final Map<Class, List<Field>> PERSISTENT_FIELDS = new ConcurrentHashMap<Class, List<Field>>();

  /** The persistent (instance, not transient) fields of the class and its superclasses below HibernatingEntity and the JDK's. */
  public static List<Field> persistentFields(Class inClass) {
    List<Field> fields = PERSISTENT_FIELDS.get(inClass);
    if (fields == null) {
      fields = new ArrayList<Field>();
      for (Class c = inClass; c != null && c != HibernatingEntity.class && !c.getName().startsWith("java."); c = c.getSuperclass()) {
        for (Field f : c.getDeclaredFields()) {
          int mod = f.getModifiers();
          if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
            f.setAccessible(true);
            fields.add(f);
          }
        }
      }
      PERSISTENT_FIELDS.put(inClass, fields);
    }
    return fields;
  }

  public static Object readField(Field inField, Object inTarget) {
    try {
      return inField.get(inTarget);
    } catch (IllegalAccessException e) {
      throw BizFailure.wrap(e);
    }
  }

  private static void writeField(Field inField, Object inTarget, Object inValue) {
    try {
      inField.set(inTarget, inValue);
    } catch (IllegalAccessException e) {
      throw BizFailure.wrap(e);
    }
  }

  /** The setter of the primary key property: the Long setter that, given a value, makes getPrimaryKey() return it. */
  private Method gkeySetter(HibernatingEntity inEntity) {
    Method found = _gkeySetters.get(inEntity.getClass());
    if (found != null) {
      return found;
    }
    Long probe = Long.valueOf(Long.MIN_VALUE + 7);
    List<Method> setters = new ArrayList<Method>();
    for (Class c = inEntity.getClass(); c != null; c = c.getSuperclass()) {
      setters.addAll(Arrays.asList(c.getDeclaredMethods()));
    }
    for (Method m : setters) {
      Class[] types = m.getParameterTypes();
      if (m.getName().startsWith("set") && types.length == 1 && types[0] == Long.class) {
        Method getter = HibernatingEntity.findGetter(inEntity.getClass(), m.getName().substring(3));
        if (getter == null || getter.getReturnType() != Long.class || HibernatingEntity.invoke(getter, inEntity) != null) {
          continue;
        }
        m.setAccessible(true);
        HibernatingEntity.invoke(m, inEntity, probe);
        boolean isKey = probe.equals(inEntity.getPrimaryKey());
        HibernatingEntity.invoke(m, inEntity, (Object) null);
        if (isKey) {
          _gkeySetters.put(inEntity.getClass(), m);
          return m;
        }
      }
    }
    throw BizFailure.create("no gkey setter found for " + inEntity.getClass().getName());
  }

  public void saveOrUpdate(Object inEntity) {
    save(inEntity);
  }

  public void saveOrUpdateEntity(Object inEntity) {
    save(inEntity);
  }

  public void update(Object inEntity) {
    save(inEntity);
  }

  public synchronized void delete(Object inEntity) {
    HibernatingEntity entity = (HibernatingEntity) inEntity;
    FieldChanges moreChanges = new FieldChanges();
    entity.preProcessDelete(moreChanges);
    entity.applyFieldChanges(moreChanges);
    Map<Serializable, Object> byKey = _store.get(entity.getClass());
    if (byKey != null && WORK.get() != null && byKey.get(entity.getPrimaryKey()) == entity) {
      WORK.get()._deleted.addAll(EntityUpdateInterception.deleted(entity));
    }
    if (byKey != null) {
      Object removed = byKey.remove(entity.getPrimaryKey());
      record(byKey, entity.getPrimaryKey(), removed);
      if (removed == entity && WORK.get() != null) {
        WORK.get()._removed.add(entity);
      } else if (removed == entity) {
        link(entity, true);
      }
    }
    for (Object child : heldEntities(entity, true)) {
      // the children the entity owns (its collections' entities that refer back to it) go with it
      if (get(child.getClass(), ((HibernatingEntity) child).getPrimaryKey()) == child) {
        delete(child);
      }
    }
  }

  /**
   * Deletes each child that an owned collection held at the start of the unit of work committing and holds no more, as the
   * host deletes orphans when a unit of work commits.
   */
  public synchronized void deleteOrphans() {
    for (Map.Entry<Object, Object[]> e : WORK.get()._start.entrySet()) {
      Object owner = e.getKey();
      if (isInState(owner, e.getValue())) {
        continue;
      }
      List<Object> now = heldEntities(owner, true);
      for (Object taken : e.getValue()) {
        for (Object child : taken instanceof Held && ((Held) taken)._value instanceof Collection ? (Object[]) ((Held) taken)._content : new Object[0]) {
          if (child instanceof HibernatingEntity && !now.contains(child) && refersTo(child, owner)
              && get(child.getClass(), ((HibernatingEntity) child).getPrimaryKey()) == child) {
            delete(child);
          }
        }
      }
    }
  }

  /** A unit of work: the steps that undo its saves and deletes, the stored entities' state at its start, what it created, and what it deleted (EntityUpdateInterception.deleted; all it removed from the store). */
  static final class Work {
    final List<Runnable> _undo = new ArrayList<Runnable>();
    Map<Object, Object[]> _start;
    final List<Object> _created = new ArrayList<Object>();
    final List<Object[]> _deleted = new ArrayList<Object[]>();
    final List<Object> _removed = new ArrayList<Object>();
  }

  /** The unit of work running on this thread. */
  private static final ThreadLocal<Work> WORK = new ThreadLocal<Work>();
  /** The units of work running on any thread. */
  private static final Set<Work> RUNNING = Collections.newSetFromMap(new IdentityHashMap<Work, Boolean>());
  /** The states of the stored entities last taken. */
  private Map<Object, Object[]> _lastStates = new IdentityHashMap<Object, Object[]>();

  static Work currentWork() {
    return WORK.get();
  }

  private void record(final Map<Serializable, Object> inByKey, final Serializable inKey, final Object inPrior) {
    final Object now = inByKey.get(inKey);
    if (now != inPrior && WORK.get() != null) {
      WORK.get()._undo.add(new Runnable() {
        public void run() {
          if (inPrior == null) {
            inByKey.remove(inKey);
          } else {
            inByKey.put(inKey, inPrior);
          }
        }
      });
    }
  }

  /** Starts a unit of work on this thread; answers the one it runs in, for endUnitOfWork. */
  public static Object beginUnitOfWork() {
    Work outer = WORK.get();
    Work work = new Work();
    synchronized (INSTANCE) {
      work._start = INSTANCE.states();
      RUNNING.add(work);
    }
    WORK.set(work);
    return outer;
  }

  /**
   * Ends this thread's unit of work. One that failed drops what it saved, restores what it deleted and sets the stored
   * entities back as they were at its start, as the host rolls back; one run within another's transaction leaves that one
   * to commit what it did; one that commits has the other units of work running take what changed since its start, as it
   * now is, as their start (what one of them changed meanwhile too: the store does not know who changed what).
   */
  public static void endUnitOfWork(Object inOuter, boolean inFailed, boolean inWithinOuter) {
    Work work = WORK.get();
    Work outer = (Work) inOuter;
    synchronized (INSTANCE) {
      RUNNING.remove(work);
      if (inFailed) {
        for (int i = work._undo.size() - 1; i >= 0; i--) {
          work._undo.get(i).run();
        }
        for (Map.Entry<Object, Object[]> e : work._start.entrySet()) {
          restore(e.getKey(), e.getValue());
        }
      } else if (inWithinOuter && outer != null) {
        outer._undo.addAll(work._undo);
        outer._created.addAll(work._created);
        outer._deleted.addAll(work._deleted);
        outer._removed.addAll(work._removed);
      } else {
        for (Object created : work._created) {
          link(created, false);
        }
        for (Object removed : work._removed) {
          link(removed, true);
        }
        Map<Object, Object[]> now = RUNNING.isEmpty() ? null : INSTANCE.states();
        for (Work other : RUNNING) {
          Map<Object, Object[]> start = new IdentityHashMap<Object, Object[]>(other._start);
          for (Object deleted : work._start.keySet()) {
            if (!now.containsKey(deleted)) {
              start.remove(deleted);
            }
          }
          for (Map.Entry<Object, Object[]> e : now.entrySet()) {
            if (work._start.get(e.getKey()) != e.getValue()) {
              start.put(e.getKey(), e.getValue());
            }
          }
          other._start = start;
        }
      }
    }
    WORK.set(outer);
  }

  /** The state of each stored entity; one unchanged since the states were last taken keeps the state taken then. */
  private Map<Object, Object[]> states() {
    Map<Object, Object[]> states = new IdentityHashMap<Object, Object[]>(_lastStates.size() + 16);
    for (Map<Serializable, Object> byKey : _store.values()) {
      for (Object entity : byKey.values()) {
        Object[] last = _lastStates.get(entity);
        states.put(entity, last != null && isInState(entity, last) ? last : state(entity, false));
      }
    }
    _lastStates = states;
    return states;
  }

  /** The values of the entity's (or part's) persistent fields; a collection, map or part (of an entity) held with its content. */
  static Object[] state(Object inTarget, boolean inPart) {
    List<Field> fields = persistentFields(inTarget.getClass());
    Object[] state = new Object[fields.size()];
    for (int i = 0; i < state.length; i++) {
      Object v = readField(fields.get(i), inTarget);
      state[i] = v instanceof Collection || v instanceof Map || !inPart && isPart(v) ? new Held(v) : v;
    }
    return state;
  }

  static boolean isInState(Object inTarget, Object[] inState) {
    List<Field> fields = persistentFields(inTarget.getClass());
    for (int i = 0; i < inState.length; i++) {
      if (changed(readField(fields.get(i), inTarget), inState[i])) {
        return false;
      }
    }
    return true;
  }

  private static void restore(Object inTarget, Object[] inState) {
    List<Field> fields = persistentFields(inTarget.getClass());
    for (int i = 0; i < inState.length; i++) {
      if (changed(readField(fields.get(i), inTarget), inState[i])) {
        writeField(fields.get(i), inTarget, inState[i] instanceof Held ? ((Held) inState[i])._value : inState[i]);
        if (inState[i] instanceof Held) {
          ((Held) inState[i]).restore();
        }
      }
    }
  }

  /** Whether a field's value is no longer the one taken (a held collection, map or part: it or its content). */
  private static boolean changed(Object inValue, Object inTaken) {
    return inTaken instanceof Held ? !((Held) inTaken).holds(inValue) : !same(inValue, inTaken);
  }

  private static boolean same(Object inValue, Object inOther) {
    return inValue == inOther || inValue != null && !(inValue instanceof HibernatingEntity) && inValue.equals(inOther);
  }

  /** Whether the value is a part an entity holds, such as a position. */
  static boolean isPart(Object inValue) {
    return inValue != null && !(inValue instanceof HibernatingEntity) && !(inValue instanceof AtomizedEnum) && !(inValue instanceof Enum)
        && inValue.getClass().getName().startsWith("com.talbero.");
  }

  /** A collection, map or part a field holds, with its elements, entries or state when taken. */
  static final class Held {
    final Object _value;
    final Object _content;

    Held(Object inValue) {
      _value = inValue;
      _content = inValue instanceof Collection ? ((Collection) inValue).toArray() : inValue instanceof Map ? new HashMap((Map) inValue) : state(inValue, true);
    }

    boolean holds(Object inValue) {
      return inValue == _value && contentKept();
    }

    private boolean contentKept() {
      if (_value instanceof Collection) {
        Object[] elements = (Object[]) _content;
        int i = 0;
        for (Iterator it = ((Collection) _value).iterator(); it.hasNext(); i++) {
          if (i >= elements.length || !same(it.next(), elements[i])) {
            return false;
          }
        }
        return i == elements.length;
      }
      return _value instanceof Map ? _value.equals(_content) : isInState(_value, (Object[]) _content);
    }

    void restore() {
      if (_value instanceof Collection && !contentKept()) {
        ((Collection) _value).clear();
        ((Collection) _value).addAll(Arrays.asList((Object[]) _content));
      } else if (_value instanceof Map && !contentKept()) {
        ((Map) _value).clear();
        ((Map) _value).putAll((Map) _content);
      } else if (!(_value instanceof Collection || _value instanceof Map)) {
        HibernateApi.restore(_value, (Object[]) _content);
      }
    }
  }

  public void delete(Object inEntity, boolean inCascade) {
    delete(inEntity);
  }

  public synchronized <T> T get(Class<T> inClass, Serializable inPrimaryKey) {
    if (inPrimaryKey == null) {
      return null;
    }
    for (Map.Entry<Class, Map<Serializable, Object>> e : _store.entrySet()) {
      if (inClass.isAssignableFrom(e.getKey())) {
        Object found = e.getValue().get(inPrimaryKey);
        if (found != null) {
          return (T) found;
        }
      }
    }
    return null;
  }

  /** As get: null for a missing entity, as the callers check. */
  public <T> T load(Class<T> inClass, Serializable inPrimaryKey) {
    return get(inClass, inPrimaryKey);
  }

  /** As load, the class named by its full or simple name. */
  public Object load(String inEntityClassName, Serializable inPrimaryKey) {
    try {
      return load(Class.forName(inEntityClassName), inPrimaryKey);
    } catch (ClassNotFoundException e) {
      return load(HiberCache.entityName2EntityClass(inEntityClassName), inPrimaryKey);
    }
  }

  public <T> T downcast(Object inEntity, Class<T> inClass) {
    return inClass.cast(inEntity);
  }

  /** In memory there is nothing to reload. */
  public void refresh(Object inEntity) {
  }

  /** In memory there is nothing to write. */
  public void flush() {
  }

  /** The unit of work bound to the thread, or null outside one. */
  public Object getCurrentSession() {
    return TransactionParms.getBoundParms();
  }

  public void setFlushMode(FlushMode inFlushMode) {
  }

  public void setSessionScopedInterceptorId(String inInterceptorId) {
  }

  public void setEntityScoping(boolean inEntityScoping) {
  }

  public boolean getObsoletableDeleteEnabled() {
    return _obsoletableDeleteEnabled;
  }

  public void setObsoletableDeleteEnabled(boolean inEnabled) {
    _obsoletableDeleteEnabled = inEnabled;
  }

  /** The database views (bean property "views"): by entity name, what makes the view's rows from the store at each query. */
  public void setViews(Map<String, Supplier<Collection>> inViews) {
    _views.putAll(inViews);
  }

  synchronized List<Object> candidates(String inEntityName) {
    List<Object> found = new ArrayList<Object>();
    if (_views.containsKey(inEntityName)) {
      found.addAll(_views.get(inEntityName).get());
    }
    for (Map.Entry<Class, Map<Serializable, Object>> e : _store.entrySet()) {
      for (Class c = e.getKey(); c != null; c = c.getSuperclass()) {
        if (c.getSimpleName().equals(inEntityName)) {
          found.addAll(e.getValue().values());
          break;
        }
      }
    }
    return found;
  }

  public List findEntitiesByDomainQuery(DomainQuery inQuery) {
    return inQuery.selectEntities(candidates(inQuery.getEntityName()));
  }

  /** The values of the query's fields per entity found; iterated, a row is the array of its field values, as the host's value queries give. */
  public QueryResult findValuesByDomainQuery(DomainQuery inQuery) {
    QueryResult values = inQuery.selectValues(findEntitiesByDomainQuery(inQuery));
    return new QueryResultImpl(values.getRetrievedResults(), values.getFieldList(), values.getPrimaryKeyField()) {
      public Iterator getIterator() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int row = 0; row < getTotalResultCount(); row++) {
          Object[] v = new Object[getFieldList().getSize()];
          for (int col = 0; col < v.length; col++) {
            v[col] = getValue(row, col);
          }
          rows.add(v);
        }
        return rows.iterator();
      }
    };
  }

  public List findValueObjectsByDomainQuery(DomainQuery inQuery) {
    return findValuesByDomainQuery(inQuery).getRetrievedResults();
  }

  public Serializable[] findPrimaryKeysByDomainQuery(DomainQuery inQuery) {
    List entities = findEntitiesByDomainQuery(inQuery);
    Serializable[] keys = new Serializable[entities.size()];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = ((HibernatingEntity) entities.get(i)).getPrimaryKey();
    }
    return keys;
  }

  public int findCountByDomainQuery(DomainQuery inQuery) {
    return findEntitiesByDomainQuery(inQuery).size();
  }

  public boolean existsByDomainQuery(DomainQuery inQuery) {
    return !findEntitiesByDomainQuery(inQuery).isEmpty();
  }

  /** The one entity found, or null; more than one is a failure. */
  public <T> T getUniqueEntityByDomainQuery(DomainQuery inQuery) {
    List entities = findEntitiesByDomainQuery(inQuery);
    if (entities.size() > 1) {
      throw BizFailure.create("more than one " + inQuery.getEntityName() + " found by " + inQuery);
    }
    return entities.isEmpty() ? null : (T) entities.get(0);
  }

  public void deleteByDomainQuery(DomainQuery inQuery) {
    for (Object entity : findEntitiesByDomainQuery(inQuery)) {
      delete(entity);
    }
  }

  /** Counts (Long) of the entities found, nested by the values of the query's fields in order. */
  public Map findRecapByDomainQuery(DomainQuery inQuery) {
    QueryResult values = findValuesByDomainQuery(inQuery);
    Map<Object, Object> recap = new LinkedHashMap<Object, Object>();
    int depth = inQuery.getDqFields().getSize();
    for (int row = 0; row < values.getTotalResultCount(); row++) {
      Map<Object, Object> level = recap;
      for (int col = 0; col < depth - 1; col++) {
        Object key = values.getValue(row, col);
        Map<Object, Object> next = (Map<Object, Object>) level.get(key);
        if (next == null) {
          next = new LinkedHashMap<Object, Object>();
          level.put(key, next);
        }
        level = next;
      }
      Object key = depth == 0 ? null : values.getValue(row, depth - 1);
      Long count = (Long) level.get(key);
      level.put(key, Long.valueOf(count == null ? 1 : count + 1));
    }
    return recap;
  }

  /** Applies the changes to each of the named entities. */
  public void batchUpdate(String inEntityName, Serializable[] inPrimaryKeys, FieldChanges inChanges) {
    List<Object> candidates = candidates(inEntityName);
    for (Serializable key : inPrimaryKeys) {
      for (Object entity : candidates) {
        if (key.equals(((HibernatingEntity) entity).getPrimaryKey())) {
          ((HibernatingEntity) entity).applyFieldChanges(inChanges);
        }
      }
    }
  }
}
