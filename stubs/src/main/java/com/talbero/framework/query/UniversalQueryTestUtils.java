package com.talbero.framework.query;

import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

/** Stand-in for the host framework: builds the value objects of saved predicates (see SavedPredicate) for tests. */
public class UniversalQueryTestUtils {

  public static ValueObject getTestPredicateVao(MetafieldId inField, PredicateVerbEnum inVerb, String inValue) {
    ValueObject vao = new ValueObject("SavedPredicate");
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, inField);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, inVerb);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, inValue);
    return vao;
  }

  /** An AND of the two predicates. */
  public static ValueObject getAndJunction(ValueObject inFirst, ValueObject inSecond) {
    ValueObject junction = new ValueObject("SavedPredicate");
    junction.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
    junction.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
    junction.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, PredicateVerbEnum.AND);
    junction.setFieldValue(SimpleSavedQueryField.PRDCT_CHILD_PRDCT_LIST, new ValueHolder[]{inFirst, inSecond});
    return junction;
  }
}
