package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.KeyValuePair;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: a query on one entity: predicates, the fields to retrieve,
 * orderings, a maximum and aggregates. The stand-in HibernateApi hands it the stored entities of
 * that entity name and it selects, orders and reads them in memory. Hints that only shape SQL
 * (scoping, security, joins, counts) change nothing here.
 */
public class DomainQuery extends DataQuery {

  private final String _entityName;
  final List<PredicateIntf> _predicates = new ArrayList<PredicateIntf>();
  private final MetafieldIdList _fields = new MetafieldIdList();
  final List<Ordering> _orderings = new ArrayList<Ordering>();
  private final Map<MetafieldId, AggregateFunctionType> _aggregates = new LinkedHashMap<MetafieldId, AggregateFunctionType>();
  private int _maxResults = -1;
  private boolean _distinct;

  protected DomainQuery(String inEntityName) {
    _entityName = inEntityName;
  }

  public String getEntityName() {
    return _entityName;
  }

  public DomainQuery addDqPredicate(PredicateIntf inPredicate) {
    _predicates.add(inPredicate);
    return this;
  }

  public DomainQuery setFilter(PredicateIntf inFilter) {
    return addDqPredicate(inFilter);
  }

  public DomainQuery addDqJoin(PredicateIntf inJoin) {
    return this;
  }

  public DomainQuery addDqField(MetafieldId inField) {
    _fields.add(inField);
    return this;
  }

  public DomainQuery addDqField(String inFieldId) {
    return addDqField(MetafieldIdFactory.valueOf(inFieldId));
  }

  public DomainQuery setDqFields(MetafieldIdList inFields) {
    _fields.getFields().clear();
    return addDqFields(inFields);
  }

  public DomainQuery addDqFields(MetafieldIdList inFields) {
    _fields.addAll(inFields);
    return this;
  }

  public DomainQuery addMetafieldIds(MetafieldIdList inFields) {
    return addDqFields(inFields);
  }

  public MetafieldIdList getDqFields() {
    return _fields;
  }

  public DomainQuery addDqAggregateField(AggregateFunctionType inFunction, MetafieldId inField) {
    _aggregates.put(inField, inFunction);
    return this;
  }

  public DomainQuery addDqOrdering(Ordering inOrdering) {
    _orderings.add(inOrdering);
    return this;
  }

  public DomainQuery addDqOrderings(Ordering[] inOrderings) {
    _orderings.addAll(Arrays.asList(inOrderings));
    return this;
  }

  public void setOrderings(List inOrderings) {
    _orderings.clear();
    _orderings.addAll(inOrderings);
  }

  public List getOrderings() {
    return new ArrayList<Ordering>(_orderings);
  }

  public DomainQuery setDqMaxResults(int inMaxResults) {
    _maxResults = inMaxResults;
    return this;
  }

  public DomainQuery setMaxResults(int inMaxResults) {
    return setDqMaxResults(inMaxResults);
  }

  public DomainQuery setDqFieldsDistinct() {
    return setDqFieldsDistinct(true);
  }

  public DomainQuery setDqFieldsDistinct(boolean inDistinct) {
    _distinct = inDistinct;
    return this;
  }

  public DomainQuery setScopingEnabled(boolean inScopingEnabled) {
    return this;
  }

  public DomainQuery setBypassInstanceSecurity(boolean inBypass) {
    return this;
  }

  public DomainQuery setEnforceHorizonScoping(boolean inEnforce) {
    return this;
  }

  public DomainQuery setFullLeftOuterJoin(boolean inFullLeftOuterJoin) {
    return this;
  }

  public DomainQuery setRequireTotalCount(boolean inRequireTotalCount) {
    return this;
  }

  public DomainQuery setFormatResultsForUI(boolean inFormat) {
    return this;
  }

  public DomainQuery setSelectForUpdate(boolean inSelectForUpdate) {
    return this;
  }

  /** A copy that can be enhanced without changing this query. */
  public DomainQuery createEnhanceableClone() {
    DomainQuery copy = new DomainQueryImpl(_entityName);
    copy._predicates.addAll(_predicates);
    copy._fields.addAll(_fields);
    copy._orderings.addAll(_orderings);
    copy._aggregates.putAll(_aggregates);
    copy._maxResults = _maxResults;
    copy._distinct = _distinct;
    return copy;
  }

  /** The field values the query's predicates compare with. */
  public KeyValuePair[] getFieldValues() {
    List<KeyValuePair> values = new ArrayList<KeyValuePair>();
    for (PredicateIntf p : _predicates) {
      values.add(new KeyValuePair(null, p.toString()));
    }
    return values.toArray(new KeyValuePair[values.size()]);
  }

  /** An HQL text of the query, for logs and SQL helpers. */
  public String toHqlObjectQueryString(String inAlias) {
    StringBuilder sb = new StringBuilder("select ").append(inAlias).append(" from ").append(_entityName)
        .append(" as ").append(inAlias);
    for (int i = 0; i < _predicates.size(); i++) {
      sb.append(i == 0 ? " where " : " and ").append(_predicates.get(i));
    }
    return sb.toString();
  }

  /** Of the candidates, those the predicates hold for, ordered and cut to the maximum. */
  public List selectEntities(Collection<?> inCandidates) {
    List<Object> found = new ArrayList<Object>();
    for (Object candidate : inCandidates) {
      boolean ok = true;
      for (int i = 0; ok && i < _predicates.size(); i++) {
        ok = _predicates.get(i).isSatisfiedBy(candidate);
      }
      if (ok) {
        found.add(candidate);
      }
    }
    if (!_orderings.isEmpty()) {
      Collections.sort(found, new Comparator<Object>() {
        public int compare(Object inA, Object inB) {
          for (Ordering o : _orderings) {
            int c = PredicateFactoryBase.compare(PredicateFactoryBase.value(inA, o.getFieldId()),
                PredicateFactoryBase.value(inB, o.getFieldId()));
            if (c != 0) {
              return o.isAscending() ? c : -c;
            }
          }
          return 0;
        }
      });
    }
    return _maxResults >= 0 && found.size() > _maxResults ? new ArrayList<Object>(found.subList(0, _maxResults)) : found;
  }

  /** The query's fields (or aggregates) of the given entities as rows. */
  public QueryResult selectValues(List<?> inEntities) {
    List<ValueHolder> rows = new ArrayList<ValueHolder>();
    MetafieldIdList fields = _fields;
    if (!_aggregates.isEmpty()) {
      fields = new MetafieldIdList(_aggregates.keySet().toArray(new MetafieldId[0]));
      ValueObject row = new ValueObject(_entityName);
      for (MetafieldId field : _aggregates.keySet()) {
        Object max = null;
        for (Object entity : inEntities) {
          Object v = PredicateFactoryBase.value(entity, field);
          if (v != null && (max == null || PredicateFactoryBase.compare(v, max) > 0)) {
            max = v;
          }
        }
        row.setFieldValue(field, max);
      }
      rows.add(row);
    } else {
      List<List<Object>> seen = new ArrayList<List<Object>>();
      for (Object entity : inEntities) {
        ValueObject row = new ValueObject(_entityName);
        row.setEntityPrimaryKey(PredicateFactoryBase.primaryKey(entity));
        List<Object> values = new ArrayList<Object>();
        for (MetafieldId field : fields) {
          Object v = PredicateFactoryBase.value(entity, field);
          // a field naming an entity answers its primary key, and a date the Timestamp a row holds, as the host's value queries do
          v = v instanceof HibernatingEntity ? PredicateFactoryBase.primaryKey(v) : v instanceof Date && !(v instanceof Timestamp)
              ? new Timestamp(((Date) v).getTime()) : v;
          row.setFieldValue(field, v);
          values.add(v);
        }
        if (_distinct) {
          if (seen.contains(values)) {
            continue;
          }
          seen.add(values);
        }
        rows.add(row);
      }
    }
    return new QueryResultImpl(rows, fields, com.talbero.framework.metafields.MetafieldId.PRIMARY_KEY);
  }

  public String toString() {
    return toHqlObjectQueryString("e");
  }
}
