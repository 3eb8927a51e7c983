/*
 * Controls which fields are enabled on the storage rule form and keeps them in step with the
 * fields they depend on. configure sets up three groups of fields in a fixed order. It handles the
 * power-rule group first, then the calendar group driven by the gratis and free-days checkboxes,
 * then the start-day and end-day extensions. Each group applies its state once when the form opens
 * and then adds a value listener that applies the same logic again on every change. Two of the
 * groups share the calendar widget: the power-rule group sets its list key, and the gratis/free
 * group may disable it and clear it afterwards.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.StorageStartEndDayRuleTypeEnum;

public class StorageRuleTypeFormController extends FormController{

    @Override
    protected void configure() {
        super.configure();
        // The power-rule setup must run before the gratis/free setup: it sets the calendar's list
        // key and keeps its value, and the gratis/free setup may then clear that value.
        createPowerRuleListener();
        createGratisAndFreeListner();
        createCustomRuleListner();
    }

    /**
     * This method creates custome listners
     */
    private void createGratisAndFreeListner() {
        // The exempt widget is bound to the free-days-included field.
        final ICarinaWidget exemptWidget = getFormWidget(InventoryField.SRULE_IS_FREEDAYS_INCLUDED);
        final ICarinaWidget gratisWidget = getFormWidget(InventoryField.SRULE_IS_GRATIS_INCLUDED);
        final ICarinaWidget calendarWidget = getFormWidget(InventoryField.SRULE_CALENDAR);
        // One listener instance is registered on both checkboxes, so a change to either one
        // re-evaluates the calendar.
        AbstractCarinaFormValueListener listner = new AbstractCarinaFormValueListener(){

            protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
                enableDisableCalendar(exemptWidget, gratisWidget, calendarWidget);

            }
        };
        // Applying the rule once before the listeners are attached makes the calendar state right
        // for the loaded values.
        enableDisableCalendar(exemptWidget, gratisWidget, calendarWidget);
        gratisWidget.addFormValueListener(listner);
        exemptWidget.addFormValueListener(listner);

    }




    private void enableDisableCalendar(ICarinaWidget inExemptWidget, ICarinaWidget inGratisWidget, ICarinaWidget inCalendarWidget) {

            // Both values are unboxed in the test below, so each checkbox must hold a non-null
            // Boolean.
            Boolean isExempt = (Boolean) inExemptWidget.getValue();
            Boolean isGratis = (Boolean) inGratisWidget.getValue();

            // The calendar is enabled when at least one box is ticked: false/false disables it and
            // clears its value, while true/false or false/true enables it.
            if (!isExempt && !isGratis) {
                inCalendarWidget.setEnabled(false);
                inCalendarWidget.setValue(null);
            }
            else {
                inCalendarWidget.setEnabled(true);
            }

    }

    private void createCustomRuleListner() {
        final ICarinaWidget startDayWidget = getFormWidget(InventoryField.SRULE_START_DAY);
        final ICarinaWidget endDayWidget = getFormWidget(InventoryField.SRULE_END_DAY);
        final ICarinaWidget startDayRuleExtensionWidget = getFormWidget(InventoryField.SRULE_START_DAY_EXTENSION);
        final ICarinaWidget endDayRuleExtensionWidget = getFormWidget(InventoryField.SRULE_END_DAY_EXTENSION);

        // A single listener on both the start-day and end-day widgets re-evaluates both extensions
        // whenever either day rule changes.
        AbstractCarinaFormValueListener listner = new AbstractCarinaFormValueListener(){

            protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
                enableDisableRuleExtension(startDayWidget, endDayWidget, startDayRuleExtensionWidget, endDayRuleExtensionWidget);
            }
        };
        enableDisableRuleExtension(startDayWidget, endDayWidget, startDayRuleExtensionWidget, endDayRuleExtensionWidget);
        startDayWidget.addFormValueListener(listner);
        endDayWidget.addFormValueListener(listner);

    }

    private void enableDisableRuleExtension(ICarinaWidget inStartDayWidget, ICarinaWidget inEndDayWidget, ICarinaWidget inStartDayRuleExtensionWidget, ICarinaWidget inEndDayRuleExtensionWidget) {

        String startDay = (String) inStartDayWidget.getValue();
        String endDay = (String) inEndDayWidget.getValue();
        // Calling equals on the CUSTOM key means a null day value counts as not custom, so its
        // extension is disabled and cleared.
        if (StorageStartEndDayRuleTypeEnum.CUSTOM.getKey().equals(startDay)) {
            inStartDayRuleExtensionWidget.setEnabled(true);
        }else {
            inStartDayRuleExtensionWidget.setEnabled(false);
            inStartDayRuleExtensionWidget.setValue(null);
        }
        // The end-day check does not depend on the start-day result, so each extension follows
        // only its own day rule.
        if (StorageStartEndDayRuleTypeEnum.CUSTOM.getKey().equals(endDay)) {
            inEndDayRuleExtensionWidget.setEnabled(true);
        }else {
            inEndDayRuleExtensionWidget.setEnabled(false);
            inEndDayRuleExtensionWidget.setValue(null);
        }

    }

    private void createPowerRuleListener() {
        final ICarinaWidget ruleForPowerWidget = getFormWidget(InventoryField.SRULE_IS_RULE_FOR_POWER);
        // These five cut-off, charge-by and rounding fields are enabled only while the power-rule
        // flag is set.
        final MetafieldIdList powerRuleFields = new MetafieldIdList();
        final ICarinaLovWidget calendarWidget = (ICarinaLovWidget) getFormWidget(InventoryField.SRULE_CALENDAR);
        powerRuleFields.add(InventoryField.SRULE_START_DAY_CUTT_OFF_HOURS);
        powerRuleFields.add(InventoryField.SRULE_END_DAY_CUTT_OFF_HOURS);
        powerRuleFields.add(InventoryField.SRULE_POWER_CHARGE_BY);
        powerRuleFields.add(InventoryField.SRULE_POWER_FIRST_TIER_ROUNDING);
        powerRuleFields.add(InventoryField.SRULE_POWER_OTHER_TIER_ROUNDING);

        assert ruleForPowerWidget != null;
        // The initial pass enables or disables the fields and sets the calendar list key, but
        // unlike the listener it does not change the required flag of the charge-by field.
        Boolean isPowerRule = (Boolean) ruleForPowerWidget.getValue();

        for (int i = 0; i < powerRuleFields.getSize(); i++) {
        	getFormWidget(powerRuleFields.get(i)).setEnabled(isPowerRule);
        }

		setCalendarWidgetLov(isPowerRule, calendarWidget);

		ruleForPowerWidget.addFormValueListener(new AbstractCarinaFormValueListener(){

            protected void safeValueChanged(final CarinaFormValueEvent inEvent) {
                // The listener reads the flag again rather than using the initial value, because
                // the outer variable was captured when the form opened.
                Boolean isPowerRule = (Boolean) ruleForPowerWidget.getValue();
                for (int i = 0; i < powerRuleFields.getSize(); i++) {
                	getFormWidget(powerRuleFields.get(i)).setEnabled(isPowerRule);
                }
                // Charge-by becomes required exactly when it is enabled for a power rule.
                getFormWidget(InventoryField.SRULE_POWER_CHARGE_BY).setRequired(isPowerRule);
				// On a toggle, the calendar value is cleared before the list changes, so
				// setCalendarWidgetLov puts back null rather than a calendar of the other type.
				calendarWidget.setValue(null);
				setCalendarWidgetLov(isPowerRule, calendarWidget);

            }
        });

    }

    /**
     * Points the calendar list at "argoLov.calendars" with POWER or STORAGE as the parent value,
     * for example true gives power calendars; the argument is unboxed, so it must not be null.
     */
    private void setCalendarWidgetLov(Boolean inPowerRule, ICarinaLovWidget inFormWidget) {
    	CalendarTypeEnum calendarType;
		if (inPowerRule){
			calendarType = CalendarTypeEnum.POWER;
		} else {
			calendarType = CalendarTypeEnum.STORAGE;
		}
		ParentDependentLovKey lovKey = new ParentDependentLovKey("argoLov.calendars",calendarType);
    	// The current value is saved before the key changes and set again afterwards, so that on
    	// first configuration a loaded calendar remains selected.
    	Object o = inFormWidget.getValue();
		inFormWidget.setLovKey(lovKey);
		inFormWidget.setValue(o);
	}


 }
