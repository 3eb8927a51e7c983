/*
 * Imports one storage rule from an SNX XML element, either creating it or updating the rule
 * already stored under its "rule-id". A new rule gets its calendar, start and end day rules and
 * power flag through one of two factory methods. An existing rule gets those same four attributes
 * as property updates instead. Both paths then attach start and end day extensions, looked up by
 * name and scope, and apply the remaining optional flags, cut-off hours, power rounding and
 * round-up fields. An extension name that cannot be found raises a BizViolation out of
 * parseElement.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.reference.AbstractScopeAwareSnxImporter;
import com.talbero.extension.business.Extension;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;

import org.jdom.Element;

public class SnxStorageRuleImporter extends AbstractScopeAwareSnxImporter
            implements SnxStorageRuleBase {

    /**
     * {@inheritDoc}
     */
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "rule-id");
        String id = getRequiredAttributeStringValue(inElement, "rule-id");
        // A null result means no rule with this id exists yet, which selects the creation branch
        // below; otherwise the found rule is changed in place.
        StorageRule storRule = StorageRule.findStorageRule(id);

        boolean isCreating = (storRule == null);
        if (isCreating) {
            // The calendar attribute is converted to an ArgoCalendar, and null is passed on when
            // the attribute is absent.
            ArgoCalendar calendar = (ArgoCalendar) getOptionalAttributeValue(inElement, "calendar", ArgoCalendar.class, null);
            String startDay = getOptionalAttributeString(inElement, "start-day-rule", null);
            String endDay = getOptionalAttributeString(inElement, "end-day-rule", null);
            // Defaults to Boolean.FALSE, so the unboxing in the next test never sees null when the
            // attribute is missing; an absent flag creates an ordinary storage rule.
            Boolean isPowerStorage = (Boolean) getOptionalAttributeValue(inElement, "is-rule-for-power", Boolean.class, Boolean.FALSE);
            if (isPowerStorage) {
                storRule = StorageRule.createPowerStorageRule(id, startDay, endDay, calendar);
            } else {
                storRule = StorageRule.createStorageRule(id, startDay, endDay, calendar);
            }
        } else {
            // For a rule that already exists, these four attributes go through the generic
            // property setter rather than through a factory.
            setOptionalProperty(inElement, "calendar", storRule, InventoryField.SRULE_CALENDAR);
            setOptionalProperty(inElement, "start-day-rule", storRule, InventoryField.SRULE_START_DAY);
            setOptionalProperty(inElement, "end-day-rule", storRule, InventoryField.SRULE_END_DAY);
            setOptionalProperty(inElement, "is-rule-for-power", storRule, InventoryField.SRULE_IS_RULE_FOR_POWER);

        }
        // Runs for both new and existing rules, once storRule is known to be non-null, so
        // extensions are attached whichever branch ran.
        setExtensions(inElement, storRule);
        // These remaining attributes are applied the same way whether the rule was just created or
        // already existed.
        setOptionalProperty(inElement, "is-include-start-day", storRule, InventoryField.SRULE_IS_START_DAY_INCLUDED);
        setOptionalProperty(inElement, "is-include-end-day", storRule, InventoryField.SRULE_IS_END_DAY_INCLUDED);
        setOptionalProperty(inElement, "is-include-exempt-days", storRule, InventoryField.SRULE_IS_FREEDAYS_INCLUDED);
        setOptionalProperty(inElement, "is-include-gratis-days", storRule, InventoryField.SRULE_IS_GRATIS_INCLUDED);
        setOptionalProperty(inElement, "start-day-cut-off-hours", storRule, InventoryField.SRULE_START_DAY_CUTT_OFF_HOURS);
        setOptionalProperty(inElement, "end-day-cut-off-hours", storRule, InventoryField.SRULE_END_DAY_CUTT_OFF_HOURS);
        setOptionalProperty(inElement, "power-charge-by", storRule, InventoryField.SRULE_POWER_CHARGE_BY);
        setOptionalProperty(inElement, "power-first-tier-rounding", storRule, InventoryField.SRULE_POWER_FIRST_TIER_ROUNDING);
        setOptionalProperty(inElement, "power-other-tier-rounding", storRule, InventoryField.SRULE_POWER_OTHER_TIER_ROUNDING);
        setOptionalProperty(inElement, "power-other-tier-rounding", storRule, InventoryField.SRULE_POWER_OTHER_TIER_ROUNDING);
        setOptionalProperty(inElement, "round-up-hours", storRule, InventoryField.SRULE_ROUND_UP_HOURS);
        setOptionalProperty(inElement, "round-up-minutes", storRule, InventoryField.SRULE_ROUND_UP_MINUTES);

    }


    /**
     * Method to set the Extensions to SRULE
     *
     * @param inElement
     * @param inStorRule
     */
    private void setExtensions(Element inElement, StorageRule inStorRule)throws BizViolation{
          String startDateExtName=getOptionalAttributeString(inElement,"start-day-extension",null);
          String startDateExtScope=getOptionalAttributeString(inElement,"start-day-extension-scope",null);
          String endDateExtName=getOptionalAttributeString(inElement,"end-day-extension",null);
          String endDateExtScope=getOptionalAttributeString(inElement,"end-day-extension-scope",null);
          // Both scope coordinates are resolved even when no extension name is given; each scope
          // attribute is paired with its own name attribute.
          ScopeCoordinates startDateExtScopeCoord = getScopeCoordinates(getScopeInfo(startDateExtScope, "start-day-extension-scope"));
          ScopeCoordinates endDateExtScopeCoord = getScopeCoordinates(getScopeInfo(endDateExtScope, "end-day-extension-scope"));
          // Without a name the rule's start day extension is left as it is; with a name, a failed
          // lookup throws before any setter runs.
          if(startDateExtName!=null){
             Extension ext= getCodeExtensions(startDateExtName,startDateExtScopeCoord);
             inStorRule.setSruleStartDayExtension(ext);
          }
          if(endDateExtName!=null){
              Extension ext= getCodeExtensions(endDateExtName,endDateExtScopeCoord);
              inStorRule.setSruleEndDayExtension(ext);
          }


    }


    /**
     * Method to get Code Extension
     *
     * @param inStartDateExtName
     * @param inStartDateExtScope
     * @return the extension found
     * @throws BizViolation         when Extension not found
     */
    private  Extension getCodeExtensions(String inStartDateExtName,ScopeCoordinates inStartDateExtScope)throws BizViolation{
         // The lookup uses both the name and the scope coordinates, so the same name under another
         // scope is not found; null becomes a violation that carries the requested name.
         Extension extension=Extension.findExtension(inStartDateExtName,inStartDateExtScope);
         if (extension == null) {
            throw BizViolation.create(ArgoPropertyKeys.CODE_EXTENSION_NOT_FOUND_OR_NOT_ENABLED, null, inStartDateExtName);
        }
        return extension;
    }
}
