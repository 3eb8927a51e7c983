/*
 * Shows a form that assigns an export booking or rail order, and optionally one of its order
 * items, to every selected unit facility visit. execute first asks the server to validate the
 * selected keys, which yields the line operator key, an order-item-not-unique flag and the primary
 * equipment class; the base form opens only when a line operator key came back. The orders list is
 * filled from a server-built query for that line and class, and picking an order refills the item
 * list with the order's items whose quantity is not yet met. The execute button is rewired to ask
 * a yes/no/cancel question, store the answer in a field, and run the custom update command, whose
 * submitter picks the booking or rail service from the chosen order's label text.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Carina-based command for assigning a booking to units.
 */
public class AssignExportBookingFormCommand extends ShowUpdateFormCommand {
  /**
   * Read from row 0 of the validation result and sent with the line key when the orders query is
   * requested.
   */
  private EquipClassEnum _eqClass;

  /**
   * Ctr
   *
   * @param inFormId FormId
   */
  public AssignExportBookingFormCommand(String inFormId) {
    super(inFormId);
  }





  /**
   * Executes this command
   *
   * @param inEntityName	name of the entity in which this command was executed
   * @param inPrimaryKeys	primary key of the entity executed upon
   */
  @Override
  public void execute(String inEntityName, Serializable[] inPrimaryKeys) {

    // Stored before validation because both the validation request and the final submit send this
    // whole array, so every selected visit is assigned in one call.
    _primaryKeys = inPrimaryKeys;
    // Validation clears _lineGkey before it runs, so any failed or empty response leaves it null
    // and no form is opened.
    this.validateUnitsAndSetLineGkeyAndEqClass();
    if (this._lineGkey != null) {
      super.execute(inEntityName, inPrimaryKeys);
    }
  }



  /**
   *  This method overwrites the configureView() method.
   *  As execute button's action listener we are setting a new style listener here,
   *  which shows message to Confirm updating.
   */
  @Override
  protected void configureView(IMetafieldFormView inFormView) {
    super.configureView(inFormView);
    // Only the EXECUTE button is rewired; other buttons keep the listeners the base view gave
    // them.
    ULCButton saveButton = inFormView.getButton(FrameworkUserActions.EXECUTE);

    IActionListener[] listeners = saveButton.getActionListeners();

    //removing existing listeners, so only our confirmation listener handles the button.
    for (int i = 0; i < listeners.length; i++) {
      IActionListener l = listeners[i];
      saveButton.removeActionListener(l);
    }
    // This listener only opens the question; the update itself runs from the dialog's callback
    // once the user answers.
    saveButton.addActionListener(new AbstractCarinaActionListener() {

      @Override
      protected void safeActionPerformed(ActionEvent inEvent) {
        OptionDialog.showQuestion(InventoryPropertyKeys.PROMPT__UPDATE_UNIT_WITH_ITEM_VALUES,
                                  InventoryPropertyKeys.TITLE__UPDATE_UNIT_WITH_ITEM_VALUES, ButtonTypes.YES_NO_CANCEL, new AbstractCarinaOptionCommand() {

          @Override
          protected void safeExecute(ButtonType inOption) {
              // YES stores true and NO stores false in the field the submitter sends; Cancel or
              // any other answer returns here without updating, so the form stays open.
              if (ButtonType.YES.equals(inOption)) {
                _updateUnitWithItemValues = true;
              }
            else if (ButtonType.NO.equals(inOption)) {
              _updateUnitWithItemValues = false;
            }
            else {
              return;
            }
            // Relies on _updateFormCommand from createCommand and _ufvGkey from processPrimaryKey,
            // so both must have run before the button is pressed.
            _updateFormCommand.execute("UnitFacilityVisit",_ufvGkey);
          }
        });
      }
    });
  }



  @Override
  protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
    super.populateForm(inCurrentValues, inFormView);
    // Runs after the base population so the orders widget's list is replaced with the
    // line-specific query; that query uses _lineGkey and _eqClass, which validation in execute
    // sets.
    IFormWidget orderIds = inFormView.getForm().getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
    resetOrdersWidget(orderIds);
  }

  protected ValueHolder fetchCurrentValues(Form inForm, Serializable inPrimaryKey) {
    // Returns a new value object instead of loading the record for inPrimaryKey, so no stored
    // entity values are placed in the form.
    return new ValueObject("Dummy");
  }


  /**
   * This method overriding the base class method to set own command like AssignExportBookingUpdateFormDataCommand
   */
  @Override
  protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
    // Kept in a field as well as returned so the confirmation callback in configureView can
    // execute it later.
    _updateFormCommand = new AssignExportBookingUpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    return _updateFormCommand;
  }



  /**
   * Capture user primary key for later use.
   *
   * @param inPrimaryKey primary key
   * @return primary key
   */
  @Override
  protected Serializable processPrimaryKey(Serializable inPrimaryKey) {
    Serializable primaryKey =  super.processPrimaryKey(inPrimaryKey);
    // Keeps the key exactly as passed in, not the value returned by the base processing; this raw
    // key is what the confirmation callback passes to the update command.
    _ufvGkey = inPrimaryKey;
    return primaryKey;
  }


  /**
   * Form UI behavior.
   */
  protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
    return new DefaultMetafieldFormViewFactory(inForm, inFormAction) {
      @Override
      protected ILayoutStrategy createLayout() {
        return new NullSafeLayoutStrategy() {
          protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
            // The booking field is always laid out; the order item field is added only when the
            // line's order items are not unique and the DISPLAY_ORDER_ITEM_WIDGET setting is on
            // for the current user.
            MultipleFieldLayoutPanel bkgPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
            bkgPanel.addFieldAndLabel(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
            if (_lineOrderItemNotUnique && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext())){
              bkgPanel.addFieldAndLabel(InventoryBizMetafield.EQO_ITEM);
            }
            return bkgPanel.getComponent();
          }
        };
      }



        @Override
      protected void configureView(IMetafieldFormView inView) {
        super.configureView(inView);
        IMetafieldForm form = inView.getForm();
        // The null check covers forms that have no order item widget; when present it gets a 500
        // by 50 preferred size.
        IFormWidget eqoiWidget = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
        if (eqoiWidget != null) {
          eqoiWidget.getComponent().setPreferredSize(new Dimension(500, 50));
        }
        createBookingListener(form);
      }


        /**
         *  Create booking widget's value listener.
         *
         * @param inMetafieldForm
         */
        private void createBookingListener(IMetafieldForm inMetafieldForm) {
          final IFormWidget bkgWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
          final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
          if (bkgWidget != null) {

            bkgWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
              @Override
              protected void safeValueChanged(FormValueEvent inEvent) {
                // The booking widget's value is a gkey held as a string, so "1234" becomes 1234L;
                // a non-numeric string would make the Long constructor throw, and a cleared
                // selection passes null on to setEqoiLov.
                String gkeyAsString= (String) bkgWidget.getValue();
                Long gkey = null;
                if (gkeyAsString!=null) {
                  gkey = new Long(gkeyAsString);
                }
                setEqoiLov(eqoiWidget, gkey);
              }
            });
          }
        }

    };
  }
  /**
   *  Pre-validation to have one line operator directly or inderectly for  picked units,
   *  if have  more than one line operator,  it throw error
   */
  private void validateUnitsAndSetLineGkeyAndEqClass() {
    // Both values are reset on every call so results from an earlier run cannot carry over when
    // this one fails.
    this._lineGkey = null;
    this._lineOrderItemNotUnique = false;
    UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
    BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
    req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), this._primaryKeys);
    BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForDefiningBkgNbr");
    // The result is read only when the helper returns false; otherwise the three fields keep their
    // reset values.
    if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null,
                                            InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
      QueryResult result = response.getQueryResult();
      if (result != null) {
        // Only the first row is read; the line key, the flag and the equipment class all come from
        // row 0.
        this._lineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
        Boolean notUnique = (Boolean) result.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
        if (notUnique != null) {
          // A null flag in the result leaves the reset value false, so the order item field stays
          // hidden.
          this._lineOrderItemNotUnique = notUnique;
        }
        this._eqClass = (EquipClassEnum) result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
      }
    }
  }

  /**
   * Sets the orders widget's LOV to the line's booking and rail order query.
   *
   * @param inTypeWidget
   */
  private void resetOrdersWidget(IFormWidget inTypeWidget) {
    // The visitor acts only on list-backed widgets; any other widget type is left as it is.
    inTypeWidget.accept(
            new AbstractFormWidgetVisitor() {
              public void visit(AbstractLovFormWidget inTarget) {
                DomainQuery query = getOrdersSelectionQuery();
                // When the query could not be fetched the widget keeps whatever list the base
                // population gave it.
                if (query == null) {
                  return;
                }
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
                // Selects the LABEL1_PAREN_LABEL2 display style for entries; the submitter later
                // looks for "(BKG " or "(RAIL " inside the chosen entry's text.
                lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
                inTarget.setLovKey(lovKey);
              }
            }
    );
  }

  /**
   * Fetches the query listing the line's bookings and rail orders.
   *
   * @return the orders query, or null if it could not be fetched
   */
  @Nullable
  private DomainQuery getOrdersSelectionQuery() {
    UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
    BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
    req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), this._lineGkey);
    req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), this._eqClass);
    // Asks for bookings and rail orders together, which is why the submitter must tell the two
    // kinds apart by label.
    req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), "Booking_And_Rail");
    BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
    DomainQuery dq = null;
    if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null,
                                            InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
      QueryResult result = response.getQueryResult();
      if (result != null) {
        // Only row 0 is read, and the value must be a DomainQuery or the cast fails.
        dq = (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
      }
    }
    return dq;
  }




  //~------------------------Class---------------------------------------------


  private class AssignExportBookingUpdateFormDataCommand extends UpdateFormDataCommand {
    AssignExportBookingUpdateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
      super(inFormView, inFormWindow);
      setSubmitter(new IUpdateSubmitter() {
                     public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
                       UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
                       BizRequest req = new BizRequest(ulcRequestContext.getUserContext());

                       // Both widgets are looked up on every submit; the orders widget is used
                       // without a null check, so it must exist on the form.
                       IFormWidget ordersWidget = getFormView().getForm().getFormWidget(
                              InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
                       IFormWidget orderItemWdgt = getFormView().getForm().getFormWidget(
                               InventoryBizMetafield.EQO_ITEM);

                       Serializable orderKey = (Serializable)ordersWidget.getValue();
                       // The item parameter is sent only when the item widget exists; otherwise
                       // the request carries no item value.
                       if (orderItemWdgt != null) {
                         req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), (Serializable)orderItemWdgt.getValue());
                       }
                       // Sends all keys captured in execute rather than the single inPrimaryKey
                       // passed to submit.
                       req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(),
                               _primaryKeys);
                       req.setParameter(InventoryBizMetafield.ORDER_KEY.getFieldId(), orderKey);
                       req.setParameter(InventoryBizMetafield.UPDATE_UNIT_WITH_ITEM_VALUES.getFieldId(),
                                        _updateUnitWithItemValues);
                       BizResponse response = null;
                       // The booking marker is tested first, so a label holding both markers goes
                       // to the booking service; a label with neither marker sends nothing and
                       // returns a null response.
                       if (ordersWidget.getUiValue().contains(_bookType)) {
                         response = CrudDelegate.executeBizRequest(req, "invAssignExportBookingByUfvs");
                       } else if (ordersWidget.getUiValue().contains(_railType)) {
                         response = CrudDelegate.executeBizRequest(req, "invAssignRailOrderByUfvs");
                       }
                            return response;
                          }
                        }
      );
    }


  }


  private void setEqoiLov(IFormWidget inEqoiwdgt,
                          final Long inEqoGkey) {
    // No item widget means nothing to refill, so a booking change then has no effect on item
    // choices.
    if (inEqoiwdgt == null) {
      return;
    }

    inEqoiwdgt.accept(
            new AbstractFormWidgetVisitor() {
              public void visit(AbstractLovFormWidget inFormWidget) {
                // Fetches the order's items whose quantity is not yet met and collects their
                // primary keys; a null result leaves the key list empty.
                BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
                QueryResult rslt = rsp.getQueryResult();
                List eqoigkeys = new ArrayList();
                if (rslt != null) {
                  Iterator itr = rslt.getIterator();
                  while (itr.hasNext()) {
                    ValueObject eqoivao = (ValueObject) itr.next();
                    eqoigkeys.add(eqoivao.getEntityPrimaryKey());
                  }
                }


                    // Limits the item list to rows of the chosen order whose gkey is among the
                    // collected keys; the query is built every time but used only when keys were
                    // found.
                    DomainQuery dq =
                      QueryUtils.createDomainQuery("EqBaseOrderItem")
                              .addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)

                              .addDqField(InventoryField.EQBOI_GKEY)
                              .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
                              .addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));


                      // With keys found the list switches to this query and
                      // selectSingleChoiceElement is called on it; otherwise the widget gets the
                      // empty list, clearing any earlier choices.
                      if (!(eqoigkeys.isEmpty())) {
                        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                        inFormWidget.setLovKey(lovKey);
                        inFormWidget.selectSingleChoiceElement();
                      }
                    else {
                      inFormWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
                    }
                  }

            }
    );

  }

  /**
   * Read from the current request context on every call rather than cached, so it reflects the
   * user of the request in progress.
   */
  protected final UserContext getUserContext() {
    return UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
  }



  //~--- fields ---------------------------------------------------------------

  private Boolean _updateUnitWithItemValues = false;
  /**
   * Set by createCommand and executed from the confirmation dialog with "UnitFacilityVisit" and
   * _ufvGkey.
   */
  private IUpdateFormDataCommand _updateFormCommand;
  private Serializable _ufvGkey;
  /**
   * Null until validation finds a line operator; execute opens the form only when this is
   * non-null.
   */
  private Serializable _lineGkey;
  /**
   * Declared without a value; validation sets it to false first, so it is non-null once execute
   * has run.
   */
  private Boolean _lineOrderItemNotUnique;
  private Serializable[] _primaryKeys;
  /**
   * Markers matched with contains against the selected order's display text; the trailing space is
   * part of each marker.
   */
  private String _bookType = "(BKG ";
  private String _railType = "(RAIL ";
}
