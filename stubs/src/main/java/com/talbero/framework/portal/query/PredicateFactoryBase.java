package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the host framework: predicates evaluated in memory against an entity (reading each
 * field along its property path) or a value holder. A path through a collection holds when any
 * element's value does. Subqueries run on the stand-in store with the outer entity at hand.
 */
public class PredicateFactoryBase {

  private static final ThreadLocal<Deque<Object>> OUTER = new ThreadLocal<Deque<Object>>() {
    protected Deque<Object> initialValue() {
      return new ArrayDeque<Object>();
    }
  };

  public static Conjunction conjunction() {
    return new Conjunction();
  }

  public static Disjunction disjunction() {
    return new Disjunction();
  }

  public static PredicateIntf not(final PredicateIntf inPredicate) {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        return !inPredicate.isSatisfiedBy(inTarget);
      }
    };
  }

  public static PredicateIntf pkEq(final Object inPrimaryKey) {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        return same(primaryKey(inTarget), inPrimaryKey);
      }
    };
  }

  public static PredicateIntf subQueryExists(final DomainQuery inSubQuery) {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        return !runSubQuery(inSubQuery, inTarget).isEmpty();
      }
    };
  }

  public static PredicateIntf subQueryCountEq(final DomainQuery inSubQuery, final long inCount) {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        return runSubQuery(inSubQuery, inTarget).size() == inCount;
      }
    };
  }

  /** Holds when the field's value is among the subquery's values of its first field (or primary keys). */
  public static PredicateIntf subQueryIn(final DomainQuery inSubQuery, final MetafieldId inField) {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        return subQueryValuesContain(inSubQuery, inTarget, inField);
      }
    };
  }

  public static PredicateIntf subQueryNotIn(DomainQuery inSubQuery, MetafieldId inField) {
    return not(subQueryIn(inSubQuery, inField));
  }

  static boolean subQueryValuesContain(DomainQuery inSubQuery, Object inTarget, MetafieldId inField) {
    Object value = value(inTarget, inField);
    MetafieldId selected = inSubQuery.getDqFields().getSize() > 0 ? inSubQuery.getDqFields().get(0) : null;
    for (Object row : runSubQuery(inSubQuery, inTarget)) {
      if (matchesEqual(value, selected == null ? primaryKey(row) : value(row, selected))) {
        return true;
      }
    }
    return false;
  }

  static List runSubQuery(DomainQuery inSubQuery, Object inOuterTarget) {
    Deque<Object> outer = OUTER.get();
    outer.push(inOuterTarget);
    try {
      return HibernateApi.getInstance().findEntitiesByDomainQuery(inSubQuery);
    } finally {
      outer.pop();
    }
  }

  /** The value of a field of the target; an outer-query field reads the entity of the enclosing query. */
  static Object value(Object inTarget, MetafieldId inField) {
    if (inField instanceof OuterQueryMetafieldId) {
      Object outer = OUTER.get().peek();
      return outer == null ? null : value(outer, ((OuterQueryMetafieldId) inField)._outerField);
    }
    if (inField instanceof CalculatedMetafieldId) {
      Object left = value(inTarget, ((CalculatedMetafieldId) inField)._left);
      Object right = value(inTarget, ((CalculatedMetafieldId) inField)._right);
      return left instanceof Number && right instanceof Number
          ? Double.valueOf(((Number) left).doubleValue() - ((Number) right).doubleValue()) : null;
    }
    if (MetafieldId.PRIMARY_KEY.equals(inField)) {
      return primaryKey(inTarget);
    }
    return HibernatingEntity.readField(inTarget, inField);
  }

  static Serializable primaryKey(Object inTarget) {
    return inTarget instanceof HibernatingEntity ? ((HibernatingEntity) inTarget).getPrimaryKey()
        : inTarget instanceof ValueHolder ? ((ValueHolder) inTarget).getEntityPrimaryKey() : null;
  }

  /** Equality of a field value and an operand; a collection value matches when any element does. */
  static boolean matchesEqual(Object inValue, Object inOperand) {
    if (inValue instanceof Collection && !(inOperand instanceof Collection)) {
      for (Object v : (Collection) inValue) {
        if (same(v, inOperand)) {
          return true;
        }
      }
      return false;
    }
    return same(inValue, inOperand);
  }

  static boolean same(Object inA, Object inB) {
    if (inA == null || inB == null) {
      return inA == inB;
    }
    if (inA.equals(inB)) {
      return true;
    }
    if (inA instanceof Number && inB instanceof Number) {
      return ((Number) inA).doubleValue() == ((Number) inB).doubleValue();
    }
    if (inA instanceof HibernatingEntity && inB instanceof HibernatingEntity) {
      return primaryKey(inA) != null && primaryKey(inA).equals(primaryKey(inB))
          && (inA.getClass().isInstance(inB) || inB.getClass().isInstance(inA));
    }
    if (inA instanceof HibernatingEntity != inB instanceof HibernatingEntity) {
      return inA instanceof HibernatingEntity ? same(primaryKey(inA), inB) : same(inA, primaryKey(inB));
    }
    if (inA instanceof AtomizedEnum != inB instanceof AtomizedEnum) {
      return inA instanceof AtomizedEnum ? ((AtomizedEnum) inA).getKey().equals(inB.toString())
          : ((AtomizedEnum) inB).getKey().equals(inA.toString());
    }
    if (inA instanceof Date && inB instanceof Date) {
      return ((Date) inA).getTime() == ((Date) inB).getTime();
    }
    return false;
  }

  /** Orders two values: numbers, dates, strings, atoms (by key), entities (by primary key); null first. */
  static int compare(Object inA, Object inB) {
    if (inA == null || inB == null) {
      return inA == inB ? 0 : inA == null ? -1 : 1;
    }
    if (inA instanceof Number && inB instanceof Number) {
      return Double.compare(((Number) inA).doubleValue(), ((Number) inB).doubleValue());
    }
    if (inA instanceof Date && inB instanceof Date) {
      return Long.valueOf(((Date) inA).getTime()).compareTo(((Date) inB).getTime());
    }
    if (inA instanceof HibernatingEntity || inB instanceof HibernatingEntity) {
      return compare(inA instanceof HibernatingEntity ? primaryKey(inA) : inA,
          inB instanceof HibernatingEntity ? primaryKey(inB) : inB);
    }
    if (inA instanceof AtomizedEnum || inB instanceof AtomizedEnum || !(inA instanceof Comparable)
        || inA.getClass() != inB.getClass()) {
      String a = inA instanceof AtomizedEnum ? ((AtomizedEnum) inA).getKey() : inA.toString();
      String b = inB instanceof AtomizedEnum ? ((AtomizedEnum) inB).getKey() : inB.toString();
      return a.compareTo(b);
    }
    return ((Comparable) inA).compareTo(inB);
  }
}
