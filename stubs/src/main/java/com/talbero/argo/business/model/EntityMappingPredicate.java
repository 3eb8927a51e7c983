package com.talbero.argo.business.model;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.IMapper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;

/**
 * Stand-in for the host framework: EntityMappingPredicate, kept by the stand-in persistence; maps an entity to the values
 * of the first node of its rule tree (a line's rule DTO) whose field equals the node's value (EQ), and whose sub-predicate holds.
 */
public class EntityMappingPredicate extends HibernatingEntity implements IMapper {

  private Long emapGkey;
  private ValueHolder _rules;

  public EntityMappingPredicate() {
  }

  public EntityMappingPredicate(ValueHolder inRules) {
    _rules = inRules;
  }

  public FieldValue[] mapEntity(Object inEntity) {
    for (ValueHolder node = _rules; node != null; node = (ValueHolder) node.getFieldValue(ArgoField.EMAPP_NEXT_PREDICATE)) {
      if (holds(node, inEntity)) {
        return (FieldValue[]) node.getFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES);
      }
    }
    return null;
  }

  private static boolean holds(ValueHolder inNode, Object inEntity) {
    Object value = HibernatingEntity.readField(inEntity, (MetafieldId) inNode.getFieldValue(ArgoField.EMAPP_METAFIELD));
    Object wanted = inNode.getFieldValue(ArgoField.EMAPP_VALUE);
    boolean eq = wanted == null ? value == null : wanted.equals(value);
    ValueHolder sub = (ValueHolder) inNode.getFieldValue(ArgoField.EMAPP_SUB_PREDICATE);
    return eq != Boolean.TRUE.equals(inNode.getFieldValue(ArgoField.EMAPP_NEGATED)) && (sub == null || holds(sub, inEntity));
  }

  public Long getEmapGkey() {
    return emapGkey;
  }

  public void setEmapGkey(Long inEmapGkey) {
    emapGkey = inEmapGkey;
  }

  public Serializable getPrimaryKey() {
    return emapGkey;
  }
}
