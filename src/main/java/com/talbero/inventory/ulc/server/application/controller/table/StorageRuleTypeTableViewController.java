/*
 * Adds dependent-field behaviour to the create and update forms of a storage-rule table. Both form
 * commands use a form view factory that runs the default configuration and then wires three sets
 * of rules into the form. The power-rule flag switches a group of power fields and the calendar's
 * list of values. The gratis and free-days flags enable or clear the calendar, and the start and
 * end day choices enable or clear their extension fields. Each rule is applied once to the current
 * values through a widget visitor and again on every value change, so a form opened for update
 * starts in a state that matches its data.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.StorageStartEndDayRuleTypeEnum;

public class StorageRuleTypeTableViewController extends ReferenceVariformTableViewController {

  public StorageRuleTypeTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  public StorageRuleTypeTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  /**
   * Overrides the create command only to swap in the storage-rule form view factory; every other
   * create step comes from ShowCreateFormCommand.
   */
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new StorageRuleDefaultMetafieldFormViewFactory(inForm, inFormAction);

      }
    };
  }

  /**
   * Same override as the create command, so update forms get the same field rules as create forms.
   */
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return  new ShowUpdateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new StorageRuleDefaultMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  /**
   * Inner, non-static class so its configureView can reach the outer controller's private wiring
   * methods.
   */
  private class StorageRuleDefaultMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
    StorageRuleDefaultMetafieldFormViewFactory(Form inForm, FormAction inFormAction){
      super(inForm, inFormAction);
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {
      super.configureView(inView);
      // Power wiring runs first and sets the calendar's list; the gratis wiring that follows may
      // then disable and empty the calendar.
      createPowerRuleListener(inView);
      createGratisAndFreeListner(inView);
      createCustomRuleListner(inView);
    }
  }

  /**
   * Keeps the calendar field usable only while at least one of the free-days and gratis flags is
   * set.
   */
  private void createGratisAndFreeListner(final IMetafieldFormView inView) {
    final IMetafieldForm form = inView.getForm();
    final IFormWidget exemptWidget = form.getFormWidget(InventoryField.SRULE_IS_FREEDAYS_INCLUDED);
    final IFormWidget gratisWidget = form.getFormWidget(InventoryField.SRULE_IS_GRATIS_INCLUDED);
    final IFormWidget calendarWidget = form.getFormWidget(InventoryField.SRULE_CALENDAR);

    // A single listener instance is registered on both flag widgets, since a change to either
    // needs the same recomputation from both values.
    AbstractCarinaFormValueListener listner = new AbstractCarinaFormValueListener() {

      protected void safeValueChanged(FormValueEvent inEvent) {
        enableDisableCalendar(exemptWidget, gratisWidget, calendarWidget);
      }
    };

    AbstractFormWidgetVisitor visitor = new AbstractFormWidgetVisitor() {

      // Runs once for each flag widget at setup: it syncs the calendar with the current flag
      // values and registers the shared listener on that widget.
      public void visit(final IFormWidget inFormWidget) {
        enableDisableCalendar(exemptWidget, gratisWidget, calendarWidget);
        inFormWidget.addFormValueListener(listner);
      }
    };

    gratisWidget.accept(visitor);
    exemptWidget.accept(visitor);
  }

  private void enableDisableCalendar(final IFormWidget inExemptWidget, final IFormWidget inGratisWidget, final IFormWidget inCalendarWidget) {
    // Both flags are read from their widgets on every call rather than from the event, so the
    // result does not depend on which flag changed.
    Boolean isExempt = (Boolean) inExemptWidget.getValue();
    Boolean isGratis = (Boolean) inGratisWidget.getValue();
    // Example: free days off and gratis off disables and empties the calendar; turning either flag
    // on enables it again, but the earlier calendar value is not brought back.
    if (!isExempt && !isGratis) {
      inCalendarWidget.setEnabled(false);
      inCalendarWidget.setValue(null);
    } else {
      inCalendarWidget.setEnabled(true);
    }
  }

  /**
   * Mirrors the calendar wiring for the start and end day choices, with one listener shared by
   * both choice widgets.
   */
  private void createCustomRuleListner(final IMetafieldFormView inView) {
    final IMetafieldForm form = inView.getForm();
    final IFormWidget startDayWidget = form.getFormWidget(InventoryField.SRULE_START_DAY);
    final IFormWidget endDayWidget = form.getFormWidget(InventoryField.SRULE_END_DAY);
    final IFormWidget startDayRuleExtensionWidget = form.getFormWidget(InventoryField.SRULE_START_DAY_EXTENSION);
    final IFormWidget endDayRuleExtensionWidget = form.getFormWidget(InventoryField.SRULE_END_DAY_EXTENSION);


    AbstractCarinaFormValueListener listner = new AbstractCarinaFormValueListener() {

      protected void safeValueChanged(FormValueEvent inEvent) {
        enableDisableRuleExtension(startDayWidget, endDayWidget, startDayRuleExtensionWidget, endDayRuleExtensionWidget);
      }
    };

    AbstractFormWidgetVisitor visitor = new AbstractFormWidgetVisitor() {
      public void visit(final IFormWidget inFormWidget) {
       enableDisableRuleExtension(startDayWidget, endDayWidget, startDayRuleExtensionWidget, endDayRuleExtensionWidget);
       inFormWidget.addFormValueListener(listner);
      }
    };

    startDayWidget.accept(visitor);
    endDayWidget.accept(visitor);
  }

  private void enableDisableRuleExtension(final IFormWidget inStartDayWidget, final IFormWidget inEndDayWidget, final IFormWidget inStartDayRuleExtensionWidget, final IFormWidget inEndDayRuleExtensionWidget) {
    String startDay = (String) inStartDayWidget.getValue();
    String endDay = (String) inEndDayWidget.getValue();

    // The constant's key is the receiver of equals, so a null choice counts as not custom and
    // disables the extension.
    if(StorageStartEndDayRuleTypeEnum.CUSTOM.getKey().equals(startDay)){
      inStartDayRuleExtensionWidget.setEnabled(true);
    } else {
      inStartDayRuleExtensionWidget.setEnabled(false);
      inStartDayRuleExtensionWidget.setValue(null);
    }

    // Handled apart from the start day: a CUSTOM start with a non-custom end enables the start
    // extension and disables and clears the end one.
    if(StorageStartEndDayRuleTypeEnum.CUSTOM.getKey().equals(endDay)){
      inEndDayRuleExtensionWidget.setEnabled(true);
    } else {
      inEndDayRuleExtensionWidget.setEnabled(false);
      inEndDayRuleExtensionWidget.setValue(null);
    }
  }

  /**
   * Ties the power flag to five power fields, to whether the charge-by field is required, and to
   * which calendar list the calendar field offers.
   */
  private void createPowerRuleListener(final IMetafieldFormView inView) {
    final IMetafieldForm form = inView.getForm();

    final IFormWidget ruleForPowerWidget = form.getFormWidget(InventoryField.SRULE_IS_RULE_FOR_POWER);
    // The ids are kept in one list so the setup visitor and the change listener toggle exactly the
    // same set of fields.
    final MetafieldIdList powerRuleFields = new MetafieldIdList();
    final IFormWidget calendarWidget = form.getFormWidget(InventoryField.SRULE_CALENDAR);


    powerRuleFields.add(InventoryField.SRULE_START_DAY_CUTT_OFF_HOURS);
    powerRuleFields.add(InventoryField.SRULE_END_DAY_CUTT_OFF_HOURS);
    powerRuleFields.add(InventoryField.SRULE_POWER_CHARGE_BY);
    powerRuleFields.add(InventoryField.SRULE_POWER_FIRST_TIER_ROUNDING);
    powerRuleFields.add(InventoryField.SRULE_POWER_OTHER_TIER_ROUNDING);

    assert ruleForPowerWidget != null;

    // Setup pass: applies the current flag to the fields and the calendar list while keeping
    // whatever calendar is already chosen.
    ruleForPowerWidget.accept(new AbstractFormWidgetVisitor() {
      public void visit(IFormWidget inFormWidget) {
        Boolean isPowerRule = (Boolean) ruleForPowerWidget.getValue();
        for(int i=0; i<powerRuleFields.getSize();i++) {
          form.getFormWidget(powerRuleFields.get(i)).setEnabled(isPowerRule);
        }
        // Charge-by is in the toggled group and is also made required here, so it is demanded only
        // while the power flag is set.
        form.getFormWidget(InventoryField.SRULE_POWER_CHARGE_BY).setRequired(isPowerRule);
        setCalendarWidgetLov(isPowerRule, (AbstractLovFormWidget)calendarWidget);
      }
    });

    ruleForPowerWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
      @Override
      protected void safeValueChanged(FormValueEvent inEvent) {
        final Boolean isPowerRule = (Boolean) ruleForPowerWidget.getValue();
        for(int i=0; i<powerRuleFields.getSize();i++) {
          form.getFormWidget(powerRuleFields.get(i)).setEnabled(isPowerRule);
        }
        form.getFormWidget(InventoryField.SRULE_POWER_CHARGE_BY).setRequired(isPowerRule);
        // On a flag change the calendar is cleared before its list is switched, so a calendar
        // picked under the old list type does not carry over.
        calendarWidget.accept(new AbstractFormWidgetVisitor(){
        public void visit(AbstractLovFormWidget inFormWidget) {
            inFormWidget.setValue(null);
            setCalendarWidgetLov(isPowerRule, inFormWidget);
          }
        });
      }
    });


  }

  /**
   * Picks the POWER or STORAGE calendar type from the flag and points the widget at the calendars
   * list keyed by that type as its parent value.
   */
  private void setCalendarWidgetLov(final Boolean inPowerRule,final AbstractLovFormWidget inFormWidget) {
    CalendarTypeEnum calendarType;
    if(inPowerRule){
      calendarType = CalendarTypeEnum.POWER;
    } else {
      calendarType = CalendarTypeEnum.STORAGE;
    }
    ParentDependentLovKey lovKey = new ParentDependentLovKey("argoLov.calendars", calendarType);
    // The value is saved before the key change and set again after it: at setup the existing
    // calendar stays selected, while in the change listener it was already set to null, so the
    // field ends empty.
    Object o = inFormWidget.getValue();
    inFormWidget.setLovKey(lovKey);
    inFormWidget.setValue(o);
  }


}
