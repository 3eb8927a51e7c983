package com.talbero.framework.persistence.scope;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.scope.ScopeCoordinates;

/** Stand-in for the host framework: predicates that select scoped entities (level and key fields) visible at a scope. */
public class ScopedQueryUtils {

  /** Global entities (level 0 or none) and those set at a level of the scope for that level's key (as key or text). */
  public static PredicateIntf getEntityPredicateForEffectiveScope(ScopeCoordinates inScope, MetafieldId inLevelField,
                                                                  MetafieldId inGkeyField) {
    Junction visible = PredicateFactory.disjunction().add(PredicateFactory.isNull(inLevelField))
        .add(PredicateFactory.eq(inLevelField, Long.valueOf(0)));
    for (int level = 1; level <= inScope.getDepth(); level++) {
      Object key = inScope.getScopeLevelCoord(level);
      visible.add(PredicateFactory.conjunction().add(PredicateFactory.eq(inLevelField, Long.valueOf(level)))
          .add(PredicateFactory.disjunction().add(PredicateFactory.eq(inGkeyField, key))
              .add(PredicateFactory.eq(inGkeyField, key.toString()))));
    }
    return visible;
  }
}
