/*
 * Runs an update form for one unit's details, opened by typing an equipment number. The number is
 * resolved to a single unit key through a finder query, edits are submitted through a named update
 * API, and the hazards field is shown as a button that opens an editor dialog. Populating the form
 * stores the loaded values, then clears and disables the order-number and equipment-type fields
 * for BBK freight or enables them otherwise. A listener undoes any edit that moves the freight
 * kind to or from BBK, comparing against the stored values, so populateForm must have run before
 * the user edits that field.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.form.ApiNameUpdateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowNaturalKey2UpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NaturalKey2MetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Customizes the update form command for unit details.
 */
public class UnitDetailsEditorShowUpdateFormCommand extends ShowNaturalKey2UpdateFormCommand {

  /**
   * Values the form was last populated with. The freight kind listener uses them both as the
   * baseline for comparison and as the value to restore.
   */
  private ValueHolder _currentValues;

  /**
   * Creates a new {@link UnitDetailsEditorShowUpdateFormCommand} instance.
   */
  public UnitDetailsEditorShowUpdateFormCommand() {
    super("INV049", true);
  }

  /**
   * Searches for a persistent business object using the Natural Key value entered by a user.
   *
   * @param inNaturalKey The search string.
   * @param inFormView   The form view object.
   * @return A persistent object's Serializable primary key (GKEY) value.
   */
  @Override
  protected Serializable lookupPrimaryKey(Serializable inNaturalKey, IMetafieldFormView inFormView) {
    // The cast only holds for views built by a NaturalKey2MetafieldFormViewFactory, such as the
    // one from createFormViewFactory; any other view type throws ClassCastException.
    NaturalKey2MetafieldFormViewFactory.NaturalKey2MetafieldFormView naturalKey2FormView = (NaturalKey2MetafieldFormViewFactory.NaturalKey2MetafieldFormView) inFormView;
    String searchString = inNaturalKey.toString();

    //At least 4 characters are required for equipment number search
    final int minDigits = 4;

    // Short input is rejected before any query runs. For example, "123" has length 3, which is
    // less than 4, so the message is shown, focus returns to the key field, and null leaves no
    // unit loaded.
    if (searchString.length() < minDigits) {
      String message = ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_MORE_DIGITS, new String[]{String.valueOf(minDigits)});
      naturalKey2FormView.setNaturalKeyFeedbackMessage(message, true);
      naturalKey2FormView.getNaturalKeyFormWidget().getComponent().requestFocus();
      return null;
    }
    FinderQuery query = new FinderQuery();
    query.setFinderApiName("invFindUfvByDigits");
    query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), searchString);
    query.setQueryParameter("ignoreDeparted", Boolean.TRUE);
    query.setQueryParameter("searchChassis", Boolean.FALSE);

    UserContext userContext = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    BizResponse bizResponse = CrudDelegate.doFinderQuery(userContext, query);
    // On a failed query the user gets an error dialog and a status bar message, and null is
    // returned. The key field's feedback message is left as it was.
    if (bizResponse.hasRequestFailed()) {
      MessageDialog.showMessageDialog(bizResponse, FrameworkUiPropertyKeys.FAILURE__SEARCH_VERBOSE,
          FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
      ControllerHelper.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__SEARCH);
      return null;
    }
    QueryResult result = bizResponse.getQueryResult();
    // The match count is read from the first result row, and a missing value counts as zero. The
    // cast expects the finder to report the count as a Long.
    Object value = result.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
    int foundRecords = value == null ? 0 : ((Long) value).intValue();

    // Only exactly one match yields a key. If the digits "1234" match three units, the message
    // reports 3 matches and null is returned, so the user must type more digits.
    if (foundRecords == 0) {
      String message = ViewHelper.getTranslation(FrameworkUiPropertyKeys.LABEL__SEARCH_FOUND_NO_MATCH);
      naturalKey2FormView.setNaturalKeyFeedbackMessage(message, true);
      return null;
    } else if (foundRecords == 1) {
      // Passing null and false clears any feedback left by an earlier failed lookup.
      naturalKey2FormView.setNaturalKeyFeedbackMessage(null, false);
      // The key comes from the same first row that carried the count.
      Serializable entityPrimaryKey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);
      return entityPrimaryKey;
    } else {
      // Found multiple records with the same natural key.
      String message = ViewHelper.getTranslation(FrameworkUiPropertyKeys.LABEL__SEARCH_FOUND_N_MATCHES, new Object[]{new Integer(foundRecords)});
      naturalKey2FormView.setNaturalKeyFeedbackMessage(message, true);
      return null;
    }
  }

  /**
   * Creates a <code>IUpdateFormDataCommand</code> command for this form.
   *
   * @param inFormWindow      The dialog window actually displayed.
   * @param inMetafieldFormView The dialog content.
   * @return A <code>IUpdateFormDataCommand</code> command.
   */
  @Override
  protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
    // Edits on this form go through the invUpdateDetails API submitter rather than the command's
    // own default submission.
    UpdateFormDataCommand updateCommand = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    ApiNameUpdateSubmitter submitter = new ApiNameUpdateSubmitter("invUpdateDetails");

    updateCommand.setSubmitter(submitter);
    return updateCommand;
  }

  /*
   * Overridden to use a NaturalKey2MetafieldFormViewFactory whose views show the hazards field
   * as a widget opened in a dialog.
   * @see com.talbero.framework.ulc.server.application.controller.form.ShowNaturalKey2UpdateFormCommand#createFormViewFactory(com.talbero.framework.presentation.variforms.Form, com.talbero.framework.presentation.variforms.FormAction)
   */
  @Override
  protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
    return new NaturalKey2MetafieldFormViewFactory(inForm, inFormAction) {
      @Override
      protected IMetafieldFormView createView() {
        IMetafieldFormView view = super.createView();
        // A widget factory is added to every view this factory creates. It builds a widget only
        // for the hazards field and returns null for every other field, so it supplies nothing for
        // those.
        view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
          @Nullable
          public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();
            if (InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO.equals(metafieldId)) {
              // The hazard editor is wrapped so it opens in a dialog. Its button reads as "add"
              // while the field value is null and as "edit" once a value exists, and its help
              // context is INV031.
              OpenInDialogFormWidget openInDialogFormWidget = new OpenInDialogFormWidget(new EqHazardFormWidget(inFieldUsage, true));
              openInDialogFormWidget.setNullValueButtonLabel(InventoryPropertyKeys.LABEL_ADD_HAZARD);
              openInDialogFormWidget.setNonNullValueButtonLabel(InventoryPropertyKeys.LABEL_EDIT_HAZARD);
              openInDialogFormWidget.setHelpContext("INV031");
              return openInDialogFormWidget;
            }
            return null;
          }
        });
        return view;
      }
    };
  }

  /**
   * Overriden to add additional form configuration
   */
  @Override
  protected void configureView(IMetafieldFormView inFormView) {
    // The base configuration runs first, and then the freight kind listener is attached to the
    // form's widget.
    super.configureView(inFormView);
    IMetafieldForm inForm = inFormView.getForm();
    createFreightKindListener(inForm);
  }

  /**
   * Overriden to enable or disable equipment tab fields depending on Freight Kind
   */
  @Override
  protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
    // The values are stored before the base populate runs. If filling the widgets raises value
    // events, the listener then compares against these values and not those of a previously loaded
    // unit.
    _currentValues = inCurrentValues;
    super.populateForm(inCurrentValues, inFormView);
    IMetafieldForm inForm = inFormView.getForm();
    // This runs after the base populate, so the freight kind widget already holds the loaded
    // value.
    enableDisableFieldsForFreightKind(inForm);
  }

  /**
   * Attaches a value listener to the freight kind widget. The code expects that widget to exist in
   * the form; if it were absent, getFormWidget's result would be dereferenced as null.
   */
  private void createFreightKindListener(final IMetafieldForm inForm) {
    IFormWidget isBBKWidget = inForm.getFormWidget(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);
    isBBKWidget.addFormValueListener(
        new AbstractCarinaFormValueListener() {
          public void safeValueChanged(FormValueEvent inEvent) {
            IFormWidget unitIdWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT,
                InventoryField.UNIT_ID));
            // A null unit id means the form holds no loaded unit, so there is no baseline to
            // compare against and the change is ignored.
            String unitIdValue = (String) unitIdWidget.getValue();
            // Skip when no unit is loaded in the form
            if (unitIdValue != null) {
              IFormWidget isBBKWidget = inForm.getFormWidget(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);
              FreightKindEnum newFreightKind = (FreightKindEnum) isBBKWidget.getValue();
              FreightKindEnum oldFrtKind = (FreightKindEnum) _currentValues.getFieldValue(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);
              // True when exactly one of the old and new kinds is BBK. For example, BBK to null or
              // null to BBK is reverted, while a change between two kinds that are both not BBK is
              // allowed; a null value counts as not BBK.
              if ((FreightKindEnum.BBK.equals(newFreightKind) && !FreightKindEnum.BBK.equals(oldFrtKind)) ||
                  (FreightKindEnum.BBK.equals(oldFrtKind) && !FreightKindEnum.BBK.equals(newFreightKind))) {
                BizViolation bv = BizViolation.create(
                    InventoryPropertyKeys.UNIT_FREIGHT_KIND_CANNOT_BE_CHANGED_TO_FROM_BBK, null );
                MessageDialog.showMessageDialog(bv, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                // Restores the loaded freight kind. If this raises another value event, the old
                // and new kinds are now equal, so the condition is false and the listener does not
                // loop.
                isBBKWidget.setValue(_currentValues.getFieldValue(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND), true);
              }
            }
          }
        }
    );
  }

  /**
   * For BBK freight, clears and disables the departure order number, arrival order number,
   * equipment type and reefer type widgets; for any other kind it re-enables them. It is called
   * only from populateForm, so the field states follow the loaded freight kind and are not
   * recomputed when the user edits it.
   */
  private void enableDisableFieldsForFreightKind(IMetafieldForm inForm) {
    IFormWidget unitIdWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT,
        InventoryField.UNIT_ID));
    String unitIdValue = (String) unitIdWidget.getValue();
    // Skip when no unit is loaded in the form
    if (unitIdValue != null) {
      IFormWidget isBBKWidget = inForm.getFormWidget(InventoryCompoundField.UFV_UNIT_FREIGHT_KIND);
      FreightKindEnum freightKind = (FreightKindEnum) isBBKWidget.getValue();
      MetafieldId unitPrimaryUe = InventoryField.UFV_UNIT;
      // The compound ids are built by chaining paths. The order numbers follow unit, then
      // departure or arrival order item, then order, then number; the equipment and reefer types
      // hang off the unit's equipment.
      MetafieldId departureOrderItem = MetafieldIdFactory.getCompoundMetafieldId(unitPrimaryUe, InventoryField.UE_DEPARTURE_ORDER_ITEM);
      MetafieldId departureOrder = MetafieldIdFactory.getCompoundMetafieldId(departureOrderItem, InventoryField.EQBOI_ORDER);
      MetafieldId departureNbr = MetafieldIdFactory.getCompoundMetafieldId(departureOrder, InventoryField.EQBO_NBR);
      MetafieldId arrivalOrderItem = MetafieldIdFactory.getCompoundMetafieldId(unitPrimaryUe, InventoryField.UE_ARRIVAL_ORDER_ITEM);
      MetafieldId arrivalOrder = MetafieldIdFactory.getCompoundMetafieldId(arrivalOrderItem, InventoryField.EQBOI_ORDER);
      MetafieldId arrivalNbr = MetafieldIdFactory.getCompoundMetafieldId(arrivalOrder, InventoryField.EQBO_NBR);
      MetafieldId ueEquipment = MetafieldIdFactory.getCompoundMetafieldId(unitPrimaryUe, InventoryField.UE_EQUIPMENT);
      MetafieldId eqEquipType = MetafieldIdFactory.getCompoundMetafieldId(ueEquipment, ArgoRefField.EQ_EQUIP_TYPE);
      MetafieldId eqRfrTyep = MetafieldIdFactory.getCompoundMetafieldId(ueEquipment, ArgoRefField.EQ_RFR_TYPE);

      // Any of these lookups may return null when the form does not contain the field, which is
      // why each widget is null-checked before use.
      IFormWidget departureNbrWidget = inForm.getFormWidget(departureNbr);
      IFormWidget arrivalNbrWidget = inForm.getFormWidget(arrivalNbr);
      IFormWidget eqEquipTypeWidget = inForm.getFormWidget(eqEquipType);
      IFormWidget eqRfrTyepWidget = inForm.getFormWidget(eqRfrTyep);

      if (FreightKindEnum.BBK.equals(freightKind)) {
        if (departureNbrWidget != null) {
          departureNbrWidget.setValue(null);
          departureNbrWidget.setEnabled(false);
        }
        if (arrivalNbrWidget != null) {
          arrivalNbrWidget.setValue(null);
          arrivalNbrWidget.setEnabled(false);
        }
        if (eqEquipTypeWidget != null) {
          eqEquipTypeWidget.setValue(null);
          eqEquipTypeWidget.setEnabled(false);
        }
        if (eqRfrTyepWidget != null) {
          eqRfrTyepWidget.setValue(null);
          eqRfrTyepWidget.setEnabled(false);
        }
      } else {
        // Other freight kinds only re-enable the widgets; their values stay as loaded and are not
        // restored.
        if (departureNbrWidget != null) {
          departureNbrWidget.setEnabled(true);
        }
        if (arrivalNbrWidget != null) {
          arrivalNbrWidget.setEnabled(true);
        }
        if (eqEquipTypeWidget != null) {
          eqEquipTypeWidget.setEnabled(true);
        }
        if (eqRfrTyepWidget != null) {
          eqRfrTyepWidget.setEnabled(true);
        }
      }
    }
  }

}
