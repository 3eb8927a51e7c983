package com.talbero.framework.query.business;

import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework: a saved filter condition: a junction (AND/OR) of child
 * predicates or a verb on a field with a value, possibly negated; it turns into an executable
 * predicate. Made from a value holder of SimpleSavedQueryField values.
 */
public class SavedPredicate extends HibernatingEntity {

  private Long _prdctGkey;
  private String _prdctMetafield;
  private PredicateVerbEnum _prdctVerb;
  private String _prdctValue;
  private String _prdctUiValue;
  private Boolean _prdctNegated = Boolean.FALSE;
  private Long _prdctOrder;
  private PredicateParmEnum _prdctParameterType;
  private List<SavedPredicate> _prdctChildPrdctList = new ArrayList<SavedPredicate>();
  private SavedPredicate _prdctParentPredicate;
  /** The value as given, before it is kept as text. */
  private transient Object _value;

  public SavedPredicate() {
  }

  public SavedPredicate(ValueHolder inValues) {
    MetafieldId field = (MetafieldId) inValues.getFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD);
    _prdctMetafield = field == null ? null : field.getFieldId();
    _prdctVerb = (PredicateVerbEnum) inValues.getFieldValue(SimpleSavedQueryField.PRDCT_VERB);
    _value = inValues.getFieldValue(SimpleSavedQueryField.PRDCT_VALUE);
    _prdctValue = _value instanceof AtomizedEnum ? ((AtomizedEnum) _value).getKey() : _value == null ? null : _value.toString();
    Object uiValue = inValues.getFieldValue(SimpleSavedQueryField.PRDCT_UI_VALUE);
    _prdctUiValue = uiValue == null ? null : uiValue.toString();
    _prdctNegated = Boolean.TRUE.equals(inValues.getFieldValue(SimpleSavedQueryField.PRDCT_NEGATED));
    Object order = inValues.getFieldValue(SimpleSavedQueryField.PRDCT_ORDER);
    _prdctOrder = order == null ? null : Long.valueOf(((Number) order).longValue());
    _prdctParameterType = (PredicateParmEnum) inValues.getFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE);
    Object children = inValues.getFieldValue(SimpleSavedQueryField.PRDCT_CHILD_PRDCT_LIST);
    if (children instanceof ValueHolder[]) {
      for (ValueHolder child : (ValueHolder[]) children) {
        SavedPredicate sp = new SavedPredicate(child);
        sp._prdctParentPredicate = this;
        _prdctChildPrdctList.add(sp);
      }
    }
  }

  /** The values of a saved predicate, as the constructor takes them. */
  public static ValueHolder createPredicateValueHolder(MetafieldId inField, PredicateVerbEnum inVerb, Object inValue,
                                                       Object inUiValue, int inOrder, boolean inNegated,
                                                       PredicateParmEnum inParmType, String inLabel,
                                                       ValueHolder[] inChildren) {
    ValueObject vo = new ValueObject("SavedPredicate");
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, inField);
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, inVerb);
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, inValue);
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_UI_VALUE, inUiValue);
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_ORDER, Long.valueOf(inOrder));
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.valueOf(inNegated));
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, inParmType);
    vo.setFieldValue(SimpleSavedQueryField.PRDCT_CHILD_PRDCT_LIST, inChildren);
    return vo;
  }

  /** The condition this saved predicate stands for. */
  public PredicateIntf getExecutablePredicate() {
    PredicateIntf p;
    if (_prdctVerb == PredicateVerbEnum.AND || _prdctVerb == PredicateVerbEnum.OR) {
      Junction j = _prdctVerb == PredicateVerbEnum.AND ? PredicateFactory.conjunction() : PredicateFactory.disjunction();
      boolean empty = true;
      for (SavedPredicate child : _prdctChildPrdctList) {
        PredicateIntf c = child.getExecutablePredicate();
        if (c != null) {
          j.add(c);
          empty = false;
        }
      }
      if (empty) {
        // a group with no conditions constrains nothing: there is no executable predicate
        return null;
      }
      p = j;
    } else {
      p = PredicateFactory.createPredicate(null, getMetafieldId(), _prdctVerb, _value != null ? _value : _prdctValue);
    }
    return Boolean.TRUE.equals(_prdctNegated) ? PredicateFactory.not(p) : p;
  }

  public MetafieldId getMetafieldId() {
    return _prdctMetafield == null ? null : MetafieldIdFactory.valueOf(_prdctMetafield);
  }

  public Serializable getPrimaryKey() {
    return _prdctGkey;
  }

  public Long getPrdctGkey() {
    return _prdctGkey;
  }

  public void setPrdctGkey(Long inPrdctGkey) {
    _prdctGkey = inPrdctGkey;
  }

  public PredicateVerbEnum getPrdctVerb() {
    return _prdctVerb;
  }

  public String getPrdctValue() {
    return _prdctValue;
  }

  public Boolean getPrdctNegated() {
    return _prdctNegated;
  }

  public void setPrdctOrder(Long inPrdctOrder) {
    _prdctOrder = inPrdctOrder;
  }

  public List<SavedPredicate> getPrdctChildPrdctList() {
    return _prdctChildPrdctList;
  }

  public void setPrdctChildPrdctList(List<SavedPredicate> inPrdctChildPrdctList) {
    _prdctChildPrdctList = inPrdctChildPrdctList;
  }

  public void setPrdctParentPredicate(SavedPredicate inPrdctParentPredicate) {
    _prdctParentPredicate = inPrdctParentPredicate;
  }
}
