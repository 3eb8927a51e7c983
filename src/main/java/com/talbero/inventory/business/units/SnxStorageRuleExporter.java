/*
 * Exports storage rules as SNX "storage-rule" elements. createScalarQuery selects the rule's own
 * fields along with fields reached through its start-day extension, end-day extension and
 * calendar. createOneEntityElement then turns the values of the current row into attributes.
 * rule-id goes through setAttributeFromField and every other value through an optional setter.
 * Each extension's scope gkey and scope level are combined by setScope into a scope path name. A
 * field added to the element has to be listed in the query too, since its value is read back from
 * the row.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoCalendarField;
import com.talbero.argo.business.reference.AbstractScopeAwareSnxExporter;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.inventory.InventoryField;

import org.jdom.Element;

public class SnxStorageRuleExporter extends AbstractScopeAwareSnxExporter implements SnxStorageRuleBase {

    protected SnxStorageRuleExporter() {
         super(null, null);
     }

    /**
     * Lists the rule fields plus the compound fields for both extensions' name, scope gkey and
     * scope level and the calendar id, with setFullLeftOuterJoin(true) set on the query.
     */
    @Override
    protected DomainQuery createScalarQuery() {
        final DomainQuery dq = QueryUtils.createDomainQuery("StorageRule")
                .addDqField(InventoryField.SRULE_ID)
                .addDqField(InventoryField.SRULE_IS_RULE_FOR_POWER)
                .addDqField(InventoryField.SRULE_START_DAY)
                .addDqField(START_DAY_EXTENSION_ID)
                .addDqField(START_DAY_EXTENSION_SCOPE_LEVEL)
                .addDqField(START_DAY_EXTENSION_SCOPE)
                .addDqField(InventoryField.SRULE_IS_START_DAY_INCLUDED)
                .addDqField(InventoryField.SRULE_END_DAY)
                .addDqField(END_DAY_EXTENSION_ID)
                .addDqField(END_DAY_EXTENSION_SCOPE_LEVEL)
                .addDqField(END_DAY_EXTENSION_SCOPE)
                .addDqField(InventoryField.SRULE_IS_END_DAY_INCLUDED)
                .addDqField(InventoryField.SRULE_IS_FREEDAYS_INCLUDED)
                .addDqField(InventoryField.SRULE_IS_GRATIS_INCLUDED)
                .addDqField(InventoryField.SRULE_START_DAY_CUTT_OFF_HOURS)
                .addDqField(InventoryField.SRULE_END_DAY_CUTT_OFF_HOURS)
                .addDqField(InventoryField.SRULE_POWER_CHARGE_BY)
                .addDqField(InventoryField.SRULE_POWER_FIRST_TIER_ROUNDING)
                .addDqField(InventoryField.SRULE_POWER_OTHER_TIER_ROUNDING)
                .addDqField(CALENDAR_ID)
                .addDqField(InventoryField.SRULE_ROUND_UP_HOURS)
                .addDqField(InventoryField.SRULE_ROUND_UP_MINUTES)
                .setFullLeftOuterJoin(true);
        return dq;
    }

    /**
     * Builds one element from the current row in a fixed attribute order that follows the query's
     * field list; the two extension scopes are not fields in the row but values computed by
     * setScope from two fields each.
     */
    @Override
    protected Element createOneEntityElement() {
        final Element sruleElement = createElement("storage-rule");
        setAttributeFromField(sruleElement, "rule-id", InventoryField.SRULE_ID);
        setOptionalAttributeFromField(sruleElement, "is-rule-for-power", InventoryField.SRULE_IS_RULE_FOR_POWER);
        setOptionalAttributeFromField(sruleElement, "start-day-rule", InventoryField.SRULE_START_DAY);
        setOptionalAttribute(sruleElement, "start-day-extension", getProperty(START_DAY_EXTENSION_ID));
        setOptionalAttribute(sruleElement, "start-day-extension-scope", setScope(START_DAY_EXTENSION_SCOPE, START_DAY_EXTENSION_SCOPE_LEVEL));
        setOptionalAttributeFromField(sruleElement, "is-include-start-day", InventoryField.SRULE_IS_START_DAY_INCLUDED);
        setOptionalAttributeFromField(sruleElement, "end-day-rule", InventoryField.SRULE_END_DAY);
        setOptionalAttributeFromField(sruleElement, "end-day-extension", END_DAY_EXTENSION_ID);
        setOptionalAttribute(sruleElement, "end-day-extension-scope", setScope(END_DAY_EXTENSION_SCOPE, END_DAY_EXTENSION_SCOPE_LEVEL));
        setOptionalAttributeFromField(sruleElement, "is-include-end-day", InventoryField.SRULE_IS_END_DAY_INCLUDED);
        setOptionalAttributeFromField(sruleElement, "is-include-exempt-days", InventoryField.SRULE_IS_FREEDAYS_INCLUDED);
        setOptionalAttributeFromField(sruleElement, "is-include-gratis-days", InventoryField.SRULE_IS_GRATIS_INCLUDED);
        setOptionalAttributeFromField(sruleElement, "start-day-cut-off-hours", InventoryField.SRULE_START_DAY_CUTT_OFF_HOURS);
        setOptionalAttributeFromField(sruleElement, "end-day-cut-off-hours", InventoryField.SRULE_END_DAY_CUTT_OFF_HOURS);
        setOptionalAttributeFromField(sruleElement, "power-charge-by", InventoryField.SRULE_POWER_CHARGE_BY);
        setOptionalAttributeFromField(sruleElement, "power-first-tier-rounding",InventoryField.SRULE_POWER_FIRST_TIER_ROUNDING);
        setOptionalAttributeFromField(sruleElement, "power-other-tier-rounding", InventoryField.SRULE_POWER_OTHER_TIER_ROUNDING);
        setOptionalAttributeFromField(sruleElement, "calendar", CALENDAR_ID);
        setOptionalAttributeFromField(sruleElement, "round-up-hours", InventoryField.SRULE_ROUND_UP_HOURS);
        setOptionalAttributeFromField(sruleElement, "round-up-minutes", InventoryField.SRULE_ROUND_UP_MINUTES);
        return sruleElement;
    }

    /**
     * Reads the extension's scope gkey as a String and converts it with Long.parseLong, so "42"
     * becomes 42L, and a non-numeric string throws NumberFormatException out of the export. When
     * no gkey is present, null is passed on. The scope level is cast to Long, and both values go
     * to getScopePathName, whose result is returned.
     */
    private Object setScope(MetafieldId inExtScope, MetafieldId inExtScopeLevel) {
        String scopeGkey = (String) getProperty(inExtScope);
        Long gkey = null;
        if(scopeGkey != null) {
            gkey = Long.parseLong(scopeGkey);
        }
        Long scopeLevel = (Long) getProperty(inExtScopeLevel);
        return getScopePathName(gkey, scopeLevel);
    }

    /**
     * Each compound id is a path from the storage rule through one relation to a field of the
     * related entity; here the calendar relation leads to the calendar's id.
     */
    private static final MetafieldId CALENDAR_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_CALENDAR,
                                                                ArgoCalendarField.ARGOCAL_ID);
    /**
     * The three start-day ids read the extension's name, scope gkey and scope level through the
     * same relation; the end-day ids below do the same through the end-day extension.
     */
    private static final MetafieldId START_DAY_EXTENSION_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_START_DAY_EXTENSION,
                                                                ExtensionField.EXT_NAME);
    private static final MetafieldId START_DAY_EXTENSION_SCOPE = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_START_DAY_EXTENSION,
                                                                ExtensionField.EXT_SCOPE_GKEY);
    private static final MetafieldId START_DAY_EXTENSION_SCOPE_LEVEL = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_START_DAY_EXTENSION,
                                                                ExtensionField.EXT_SCOPE_LEVEL);
    private static final MetafieldId END_DAY_EXTENSION_ID = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_END_DAY_EXTENSION,
                                                                ExtensionField.EXT_NAME);
    private static final MetafieldId END_DAY_EXTENSION_SCOPE = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_END_DAY_EXTENSION,
                                                                ExtensionField.EXT_SCOPE_GKEY);
    private static final MetafieldId END_DAY_EXTENSION_SCOPE_LEVEL = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.SRULE_END_DAY_EXTENSION,
                                                                ExtensionField.EXT_SCOPE_LEVEL);
}
