/*
 * Finds storage and power rules by id, creates and saves new ones, and refuses deletion of a rule
 * that a line operator still maps. Each find-or-create method calls findStorageRule first and
 * reaches the private create only when no rule has the id, so a found rule comes back unchanged
 * whatever the arguments. create replaces null day flags with defaults before saving.
 * validateDeletion walks every line operator's three rule tables and compares their mapped values
 * with this rule's gkey.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A storage (or power) rule: which events start and end the chargeable time, whether the start
 * and end days count, and the calendar whose days are exempt or free of charge.
 */
public class StorageRule extends StorageRuleHbr {

  /**
   * Matches on the id alone, across both storage and power rules. Returns null when nothing
   * matches, and otherwise the first row, since the query sets no order.
   */
  public static StorageRule findStorageRule(String inId) {
    DomainQuery dq = QueryUtils.createDomainQuery("StorageRule").addDqPredicate(PredicateFactory.eq(InventoryField.SRULE_ID, inId));
    List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    return found.isEmpty() ? null : (StorageRule) found.get(0);
  }

  /**
   * All four day flags go in as null, so create's defaults apply. Nothing checks for an existing
   * rule with the same id.
   */
  public static StorageRule createStorageRule(String inId, String inStartDay, String inEndDay, ArgoCalendar inCalendar) {
    return create(inId, Boolean.FALSE, null, null, null, null, inStartDay, inEndDay, inCalendar);
  }

  public static StorageRule createPowerStorageRule(String inId, String inStartDay, String inEndDay, ArgoCalendar inCalendar) {
    return create(inId, Boolean.TRUE, null, null, null, null, inStartDay, inEndDay, inCalendar);
  }

  public static StorageRule findOrCreateStorageRule(String inId, String inStartDay, String inEndDay, ArgoCalendar inCalendar) {
    StorageRule rule = findStorageRule(inId);
    return rule != null ? rule : createStorageRule(inId, inStartDay, inEndDay, inCalendar);
  }

  /**
   * The lookup ignores the power flag, so a found rule is returned as stored even if it is a power
   * rule.
   */
  public static StorageRule findOrCreateStorageRule(String inId, Boolean inIsStartDayIncluded, Boolean inIsEndDayIncluded, Boolean inIsFreedaysIncluded,
                                                    Boolean inIsGratisIncluded, String inStartDay, String inEndDay, ArgoCalendar inCalendar) {
    StorageRule rule = findStorageRule(inId);
    return rule != null ? rule
        : create(inId, Boolean.FALSE, inIsStartDayIncluded, inIsEndDayIncluded, inIsFreedaysIncluded, inIsGratisIncluded, inStartDay, inEndDay, inCalendar);
  }

  public static StorageRule findOrCreatePowerRule(String inId, Boolean inIsStartDayIncluded, Boolean inIsEndDayIncluded, Boolean inIsFreedaysIncluded,
                                                  Boolean inIsGratisIncluded, String inStartDay, String inEndDay, ArgoCalendar inCalendar) {
    StorageRule rule = findStorageRule(inId);
    return rule != null ? rule
        : create(inId, Boolean.TRUE, inIsStartDayIncluded, inIsEndDayIncluded, inIsFreedaysIncluded, inIsGratisIncluded, inStartDay, inEndDay, inCalendar);
  }

  /** A rule that a line's storage, line storage or power rule table maps is not deleted. */
  @Override
  public BizViolation validateDeletion() {
    BizViolation bv = super.validateDeletion();
    // Only mapped values under these field ids count. An equal value under any other field id is
    // ignored.
    List ruleKeys = Arrays.asList(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, InventoryBizMetafield.LINE_STORAGE_RULE_TABLE_KEY,
        InventoryBizMetafield.POWER_RULE_TABLE_KEY);
    // The query has no filter, so every line operator is loaded and checked.
    for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("LineOperator"))) {
      LineOperator line = (LineOperator) found;
      for (ValueHolder table : new ValueHolder[]{line.getLineStorageRuleDto(), line.getLineLineStorageRuleDto(), line.getLinePowerRuleDto()}) {
        // Each table is a chain of predicate nodes linked by the next-predicate field. A null
        // table or a null next ends the walk.
        for (ValueHolder node = table; node != null; node = (ValueHolder) node.getFieldValue(ArgoField.EMAPP_NEXT_PREDICATE)) {
          FieldValue[] mapped = (FieldValue[]) node.getFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES);
          for (int i = 0; mapped != null && i < mapped.length; i++) {
            // Both sides are compared as text, so gkey Long 42 matches a mapped Long 42 or the
            // string "42".
            if (ruleKeys.contains(mapped[i].getFieldId()) && String.valueOf(getSruleGkey()).equals(String.valueOf(mapped[i].getValue()))) {
              // The first reference wins. The violation names this rule's id and that line, and is
              // chained onto the superclass result.
              return BizViolation.create(InventoryPropertyKeys.STORAGE_RULE_ID_REFERENCED, bv, getSruleId(), line.getBzuId());
            }
          }
        }
      }
    }
    // When no reference is found, this is the superclass result, which may be null.
    return bv;
  }

  private static StorageRule create(String inId, Boolean inIsPower, Boolean inIsStartDayIncluded, Boolean inIsEndDayIncluded, Boolean inIsFreedaysIncluded,
                                    Boolean inIsGratisIncluded, String inStartDay, String inEndDay, ArgoCalendar inCalendar) {
    StorageRule rule = new StorageRule();
    rule.setSruleId(inId);
    rule.setSruleIsRuleForPower(inIsPower);
    // A null argument takes the default: start and end day are counted, free days and gratis are
    // not.
    rule.setSruleIsStartDayIncluded(inIsStartDayIncluded != null ? inIsStartDayIncluded : Boolean.TRUE);
    rule.setSruleIsEndDayIncluded(inIsEndDayIncluded != null ? inIsEndDayIncluded : Boolean.TRUE);
    rule.setSruleIsFreedaysIncluded(inIsFreedaysIncluded != null ? inIsFreedaysIncluded : Boolean.FALSE);
    rule.setSruleIsGratisIncluded(inIsGratisIncluded != null ? inIsGratisIncluded : Boolean.FALSE);
    rule.setSruleStartDay(inStartDay);
    rule.setSruleEndDay(inEndDay);
    rule.setSruleCalendar(inCalendar);
    rule.setSruleCreated(new Date());
    HibernateApi.getInstance().save(rule);
    return rule;
  }
}
