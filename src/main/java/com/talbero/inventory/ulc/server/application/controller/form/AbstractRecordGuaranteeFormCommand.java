/*
 * Shows a business update form whose save goes through a posting logic API, and lets concrete
 * subclasses add extra field changes and choose the layout. The inner view factory points the
 * extract event type list of values at the most recent primary key. It also listens to that
 * widget, so picking a storage, reefer or line storage event makes the guarantee start and end day
 * fields required. On submit, the field changes gathered by the framework pass through
 * updateMandatoryFieldChanges before they are returned, so subclasses see and can amend each
 * submission.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoExtractField;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowBusinessUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.FormViewOption;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * This is a generic base class for showing the metafield update form and calling posting logic for synchronous validation/submit.
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractRecordGuaranteeFormCommand extends ShowBusinessUpdateFormCommand {

  /**
   * Same as the three argument constructor, but the modal choice is left to the two argument
   * superclass constructor.
   */
  public AbstractRecordGuaranteeFormCommand(String inFormId, String inPostingLogicApiName) {
    super(inFormId, inPostingLogicApiName);
  }

  /**
   * @param inFormId The ID of the form to show.
   * @param inPostingLogicApiName The Posting Logic Plugin API name to invoke when the form Save button is pushed.
   * @param inIsModal If <tt>true</tt>, the form will be displayed as a modal dialog. If false the form will be embedded in its own content pane.
   */
  public AbstractRecordGuaranteeFormCommand(String inFormId, String inPostingLogicApiName, boolean inIsModal) {
    super(inFormId, inPostingLogicApiName, inIsModal);
  }

  @Override
  protected UpdateFormDataCommand createUpdateFormDataCommand(final IMetafieldFormView inMetafieldFormView, ULCRootPane inFormWindow) {
    // The anonymous subclass captures inMetafieldFormView, which is why it is final, so the hook
    // below gets the same view this data command was built for.
    return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow) {
      @Override
      protected FieldChanges getFieldChanges() throws BizViolation {
        FieldChanges fieldChanges = super.getFieldChanges();

        // Runs after the superclass has gathered the form values, so a subclass can add or
        // overwrite entries in the same FieldChanges object; a BizViolation from the superclass
        // call skips this hook.
        updateMandatoryFieldChanges(inMetafieldFormView, fieldChanges);
        return fieldChanges;
      }
    };
  }

  /**
   * Called on every save with the live field changes; implementations must change inFieldChanges
   * in place because nothing is returned.
   */
  protected abstract void updateMandatoryFieldChanges(IMetafieldFormView inMetafieldFormView, FieldChanges inFieldChanges);

  @Override
  protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
    // Each form built by this command gets the event type list key and listener wired in by the
    // inner factory.
    return new RecordGuaranteeMetafieldFormViewFactory(inForm, inFormAction);
  }

  /**
   * @return An instance of {@link ILayoutStrategy} to control the form's UI layout. No layout will be applied if <tt>null</tt> was returned.
   */
  public abstract ILayoutStrategy getLayoutStrategy();

  /**
   * A default implementation of {@link IMetafieldFormViewFactory} to customize the form.
   */
  protected class RecordGuaranteeMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
    RecordGuaranteeMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    RecordGuaranteeMetafieldFormViewFactory(Form inForm, FormAction inFormAction, FormViewOption inOption) {
      super(inForm, inFormAction, inOption);
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {
      super.configureView(inView);
      // Both steps look the event type widget up on their own, so each does nothing when the form
      // lacks that field.
      setLovKeyForExtractEventType(inView);
      createEventTypeListener(inView);
    }

    /**
     * Creates an event type parent dependent key for lov corresponding to event type field.
     *
     * @param inView
     */
    private void setLovKeyForExtractEventType(IMetafieldFormView inView) {
      IFormWidget eventTypeWidget = inView.getForm().getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
      if (null != eventTypeWidget && eventTypeWidget instanceof AbstractLovFormWidget) {
        // The list is keyed by the first of the most recent primary keys, so the events offered
        // depend on that record; an empty key array would throw ArrayIndexOutOfBoundsException
        // here.
        ParentDependentLovKey parentDependentLovKey =
          new ParentDependentLovKey("argoExtractLov.ufvUnitEvent", getMostRecentPrimaryKeys()[0]);
        ((AbstractLovFormWidget) eventTypeWidget).setLovKey(parentDependentLovKey);
      }
    }

    private void createEventTypeListener(final IMetafieldFormView inFormView) {
      IMetafieldForm form = inFormView.getForm();
      final IFormWidget eventTypeWidget = form.getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
      if (eventTypeWidget != null) {
        // Each value change of the event type widget re-evaluates which day fields are required.
        eventTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          protected void safeValueChanged(FormValueEvent inEvent) {
            // Reads the widget's current value rather than the event's, and treats it as the gkey
            // of a ChargeableUnitEvent in configureStartEndDays.
            Serializable eventGkey = (Serializable) (eventTypeWidget.getValue());
            configureStartEndDays(inFormView, eventGkey);
          }
        });

      }
    }

    private void configureStartEndDays(IMetafieldFormView inFormView, Serializable inEventGkey) {
      // Looks up the event type field of the chosen chargeable unit event; when it is null the
      // required flags of both day widgets keep their previous state.
      String eventType = (String) ViewHelper.getEntityFieldValue("ChargeableUnitEvent", inEventGkey, ArgoExtractField.BEXU_EVENT_TYPE);
      if (eventType != null) {
        IMetafieldForm form = inFormView.getForm();
        IFormWidget startDayWidget = form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
        IFormWidget endDayWidget = form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
        // For example, an event of type "REEFER" makes both day fields required, and changing to
        // any type other than the three listed makes both optional again.
        boolean isStorageOrReefer = "STORAGE".equals(eventType) || "REEFER".equals(eventType) || "LINE_STORAGE".equals(eventType);
        if (startDayWidget != null) {
          startDayWidget.setRequired(isStorageOrReefer);
        }
        if (endDayWidget != null) {
          endDayWidget.setRequired(isStorageOrReefer);
        }
      }
    }

    @Override
    protected ILayoutStrategy createLayout() {
      // Delegates to the outer command so each concrete subclass decides the layout; a null
      // strategy means no layout is applied, per the abstract method's contract.
      return AbstractRecordGuaranteeFormCommand.this.getLayoutStrategy();
    }

  }
}
