package com.talbero.argo.business.model;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: test data of an upgrade action test: entities of a yard made with given key values
 * (by a registered factory, else by their no-argument constructor and the key field), and the stored entities in a key
 * range emptied of fields or deleted.
 */
public class Argo35626TestHelper {

  /** Makes an entity of a class with a key value, for classes the helper cannot make itself. */
  public interface IKeyedEntityFactory {
    <T extends Entity, K extends Serializable> T newKeyedEntity(Yard inYard, Class<T> inEntityClass, String inEntityName, MetafieldId inKeyFieldId,
                                                                K inKeyFieldValue);
  }

  private final Map<Class, IKeyedEntityFactory> _factories = new HashMap<Class, IKeyedEntityFactory>();

  public void registerKeyedEntityFactory(Class inEntityClass, IKeyedEntityFactory inFactory) {
    _factories.put(inEntityClass, inFactory);
  }

  public Long[] generateIdRange(long inFirst, long inLast) {
    Long[] ids = new Long[(int) (inLast - inFirst + 1)];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = inFirst + i;
    }
    return ids;
  }

  /** One new entity per key value, in the yard (its Yard property, if it has one), not yet saved. */
  public <T extends Entity, K extends Serializable> List<T> newKeyedEntities(Yard inYard, Class<T> inEntityClass, String inEntityName,
                                                                            MetafieldId inKeyFieldId, K[] inKeyValues) {
    List<T> entities = new ArrayList<T>();
    for (K key : inKeyValues) {
      IKeyedEntityFactory factory = _factories.get(inEntityClass);
      T entity = factory == null ? null : factory.newKeyedEntity(inYard, inEntityClass, inEntityName, inKeyFieldId, key);
      if (entity == null) {
        try {
          entity = inEntityClass.newInstance();
        } catch (Exception e) {
          throw new IllegalStateException("cannot make a " + inEntityName, e);
        }
        entity.setFieldValue(inKeyFieldId, key);
        for (Method m : inEntityClass.getMethods()) {
          if (m.getName().startsWith("set") && m.getName().endsWith("Yard") && m.getParameterTypes().length == 1
              && m.getParameterTypes()[0] == Yard.class) {
            try {
              m.invoke(entity, inYard);
            } catch (Exception e) {
              throw new IllegalStateException("cannot set the yard of a " + inEntityName, e);
            }
            break;
          }
        }
      }
      entities.add(entity);
    }
    return entities;
  }

  public void saveHibernateEntities(List inEntities) {
    for (Object entity : inEntities) {
      HibernateApi.getInstance().save(entity);
    }
  }

  public DomainQuery newSimpleDomainQuery(String inEntityName, MetafieldId inField, Object inValue) {
    return QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.eq(inField, inValue));
  }

  public void loadHibernateEntitiesByDomainQuery(Collection inOutEntities, DomainQuery inQuery) {
    inOutEntities.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(inQuery));
  }

  private static List inRange(String inEntityName, MetafieldId inKeyField, Object inFirst, Object inLast) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName)
        .addDqPredicate(PredicateFactory.between(inKeyField, inFirst, inLast)));
  }

  public void setEntityDbTableColsToNullForColumnValueRange(String inEntityName, MetafieldId inKeyField, MetafieldId[] inFields, Object inFirst,
                                                            Object inLast) {
    for (Object o : inRange(inEntityName, inKeyField, inFirst, inLast)) {
      for (MetafieldId field : inFields) {
        ((Entity) o).setFieldValue(field, null);
      }
    }
  }

  public void deleteEntityDbTableRowsForColumnValueRange(String inEntityName, MetafieldId inKeyField, Object inFirst, Object inLast) {
    for (Object o : inRange(inEntityName, inKeyField, inFirst, inLast)) {
      HibernateApi.getInstance().delete(o);
    }
  }
}
