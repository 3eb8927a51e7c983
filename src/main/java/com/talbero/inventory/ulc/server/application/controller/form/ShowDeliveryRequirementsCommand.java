/*
 * Builds the delivery-requirements form for a single unit. Entering a unit Id runs a query for one
 * deliverable unit and fills the form's key and routing widgets from it. When the form id passed
 * in equals "INV124", a listener on each routing widget copies every routing widget's current
 * value into fields shared on the anonymous UnitDigitsCommand, and the submit command sends that
 * snapshot as field changes. The listeners and the button helpers all reach the submit command
 * through _command, so createCommand must have stored it before any of them run.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.Map;

/**
 * Adds nothing to its base class except the command built by createFormCommand, whose behaviour
 * depends on the form id it is given.
 */
public class ShowDeliveryRequirementsCommand extends AbstractShowUnitDigitsCommand {
  /**
   * Used only for the debug message written when the user may edit the PIN.
   */
  static final Logger LOGGER = Logger.getLogger(ShowDeliveryRequirementsCommand.class);

  /**
   * Passes both arguments unchanged to the base class, which is expected to hand them to
   * createFormCommand.
   */
  public ShowDeliveryRequirementsCommand(String inFormId, String inPostingLogicApiName) {
    super(inFormId, inPostingLogicApiName);
  }

  
  /**
   * Returns an anonymous UnitDigitsCommand with two modes. For form "INV124" the routing fields
   * get change listeners, Save starts enabled and the submission carries every routing field. For
   * any other form only the unit Id lookup is wired, and Save stays disabled until a lookup
   * succeeds.
   */
  public AbstractShowUnitDigitsCommand.UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
    // Both strings are captured as finals so the nested anonymous classes can compare them when
    // they configure the view and build field changes.
    final String formInUse = inFormId;
    final String thisForm = "INV124";
    return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

      // The submit command is kept in _command because the factory's listeners and helpers call it
      // to show messages and record the active keys.
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        _command = new ShowDeliveryRequirementsDigitsSubmitFormDataCommand(inMetafieldFormView);
        return _command;
      }
      
      // Customises field widgets, view wiring and layout for this form on top of the unit-digits
      // factory.
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new AbstractShowUnitDigitsCommand.UnitDigitsCommand.UnitDigitsFormViewFactory(inForm, inFormAction) {
          
          // Masks the PIN field as a password when the user holds neither PIN_EDIT nor PIN_VIEW.
          // The widget type changes only when the usage is a FieldUsageImp; any other
          // implementation is returned as the superclass configured it.
          protected FieldUsage configureField(FieldUsage inField) {
            FieldUsage fieldUsage = super.configureField(inField);
            if (inField.getMetafieldId().equals(UnitField.UNIT_RTG_PIN_NBR)) {
              final UserContext userContext = getUlcRequestContext().getUserContext();

              // Example: a user with PIN_VIEW only keeps a plain PIN widget here, and
              // configureView later disables it; a user with neither privilege gets a masked
              // widget.
              if (!ArgoPrivs.PIN_EDIT.isAllowed(userContext) && !ArgoPrivs.PIN_VIEW.isAllowed(userContext)) {
                if (fieldUsage instanceof FieldUsageImp) {
                  ((FieldUsageImp) fieldUsage).setWidgetType(GuiWidgetType.PASSWORD);
                }
              }

            }
            return fieldUsage;

          }

          // Assigned in configureView and used by setErrorMsg, setActiveUfv and setActiveUnit to
          // toggle Save and relabel Cancel, so those helpers depend on configureView having run.
          private ULCButton _saveButton;
          private ULCButton _cancelButton;
          
          // Wires the listeners, applies PIN privileges to the PIN widget and takes manual control
          // of the Save and Cancel buttons.
          protected void configureView(IMetafieldFormView inView) {
            super.configureView(inView);
            IMetafieldForm form = inView.getForm();
            // The unit Id lookup is wired for every form id; the routing-field listeners below are
            // added only for "INV124".
            createUnitIdListener(form);
            if (formInUse.equals(thisForm)) {
              createPinNbrListener(form);
              createTrkCoListener(form);
              createDestListener(form);
              createRetLocListener(form);
              createBlTrkCoListener(form);
              createUfvObDirectListener(form);
            }
            UlcRequestContext ulcRequestContext = getUlcRequestContext();
            UserContext context = ulcRequestContext.getUserContext();
            // PIN_EDIT leaves the PIN widget editable. PIN_VIEW or PIN_CHECK_ASSIGNED disables it.
            // A user with none of the three gets no change here, so the widget stays enabled,
            // masked by configureField.
            if (ArgoPrivs.PIN_EDIT.isAllowed(context)) {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("user has the permissions to update pin");
              }
            } else if (ArgoPrivs.PIN_VIEW.isAllowed(context) || ArgoPrivs.PIN_CHECK_ASSIGNED.isAllowed(context)) {
              // Skipped when the form has no PIN widget.
              IFormWidget widget = form.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
              if (widget != null) {
                widget.setEnabled(false);
              }
            }

            _saveButton = inView.getButton(FrameworkUserActions.EXECUTE);
            // Removing the enabler leaves the button's state to the explicit setEnabled calls here
            // and in the helper methods.
            _saveButton.setEnabler(null);
            // On "INV124" Save starts enabled. Elsewhere it starts disabled, and setActiveUfv or
            // setActiveUnit enable it once a lookup finds exactly one unit.
            if (formInUse.equals(thisForm)){
              _saveButton.setEnabled(true);
            }else{
              _saveButton.setEnabled(false);
            }

            _cancelButton = inView.getButton(FrameworkUserActions.CANCEL);
            // Cancel is detached the same way, because setErrorMsg and setActiveUfv swap its label
            // between Close and Cancel.
            _cancelButton.setEnabler(null);
          }

          // Triggered on the Id, looks up the single deliverable unit and fills in its routing fields.
          private void createUnitIdListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_ID);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  // Clearing the Id to null does nothing, so the previous keys, widget values and
                  // message remain.
                  if (widget.getValue() != null) {
                    final Serializable unitId = (Serializable) widget.getValue();
                    // Only units whose visit state is ACTIVE or ADVISED count as deliverable.
                    Object[] visits = {UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED};
                    PredicateIntf stateCriterion = PredicateFactory.in(UnitField.UNIT_VISIT_STATE, visits);

                    // Import, transship and domestic units match on category alone; an export unit
                    // matches only when its dray status is set. Example: an EXPORT unit with a
                    // null dray status is excluded, so an Id naming only that unit gives the
                    // no-units message.
                    PredicateIntf categoryCriterion = PredicateFactory.disjunction()
                      .add(PredicateFactory.in(UnitField.UNIT_CATEGORY, new UnitCategoryEnum[]{UnitCategoryEnum.IMPORT, UnitCategoryEnum.TRANSSHIP, UnitCategoryEnum.DOMESTIC}))
                      .add(PredicateFactory.conjunction()
                        .add(PredicateFactory.eq(UnitField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT))
                        .add(PredicateFactory.isNotNull(UnitField.UNIT_DRAY_STATUS)));

                    // Both the state rule and the category rule must hold.
                    PredicateIntf deliverableCriterion = PredicateFactory
                      .conjunction().add(stateCriterion)
                      .add(categoryCriterion);

                    // Fetches the keys and every routing value in one query, filtered by an exact
                    // Id match plus the deliverable rules, so the widgets can be filled without
                    // further lookups.
                    DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqField(UnitField.UNIT_GKEY)
                      .addDqField(UnitField.UNIT_ACTIVE_UFV)
                      .addDqField(UnitField.UNIT_RTG_PIN_NBR)
                      .addDqField(UnitField.UNIT_RTG_TRUCKING_COMPANY)
                      .addDqField(UnitField.UNIT_DESTIN)
                      .addDqField(UnitField.UNIT_RTG_RETURN_TO_LOCATION)
                      .addDqField(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY)
                      .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, unitId))
                      .addDqPredicate(deliverableCriterion);

                    final UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
                    UserContext userContext = context.getUserContext();
                    // A configuration setting for the current user decides whether this lookup
                    // skips instance-level security.
                    boolean bypassInstanceSecurity = InventoryConfig.UNIT_UPDATE_DLRY_REQUIREMENTS.isOn(userContext);
                    dq.setBypassInstanceSecurity(bypassInstanceSecurity);

                    final CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
                    BizResponse br = crudDelegate.processQuery(context, dq);
                    // A query error goes straight to _command rather than through the setErrorMsg
                    // helper, so the Save state and the Cancel label are left as they were.
                    if (br.hasError()) {
                      _command.setErrorMsg(_command.extractErrorMessage(br));
                    } else {
                      QueryResult qr = br.getQueryResult();
                      int resultCount = qr.getCurrentResultCount();
                      // No match shows a message naming the Id, disables Save and relabels Cancel
                      // as Close.
                      if (resultCount == 0) {
                        setErrorMsg(ViewHelper.getTranslation(
                          InventoryPropertyKeys.UNIT_DELIVERY_REQUIREMENTS_NO_UNITS,
                          new Object[]{unitId}));
                      } else if (resultCount == 1) {
                        // Must run before the direct-move widget is filled below. Through the
                        // submit command it records the UFV key and loads _isDirectedToOb from
                        // that visit; it also clears any message and enables Save.
                        setActiveUfv((Long) qr.getValue(0, UnitField.UNIT_ACTIVE_UFV));
                        // Kept in a local so it can fill the hidden widget and feed the bonded
                        // trucking company filter.
                        Long inUnitGKey = (Long) qr.getValue(0, UnitField.UNIT_GKEY);
                        setActiveUnit(inUnitGKey);
                        // The hidden key fields, which the routing-field listeners read.
                        inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV).setValue(_ufvGKey);
                        // Set without a null check, so the form is expected to contain the
                        // UNIT_ACTIVE_UFV and UNIT_GKEY widgets.
                        inForm.getFormWidget(UnitField.UNIT_GKEY).setValue(inUnitGKey);
                        // The PIN is always written, even when null. The other routing widgets
                        // below are written only for non-null values, so looking up a second unit
                        // with no destination keeps the first unit's destination on screen.
                        String pinNbr = (String) qr.getValue(0, UnitField.UNIT_RTG_PIN_NBR);
                        IFormWidget pinWidget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                        if (pinWidget != null) {
                          pinWidget.setValue(pinNbr);
                        }
                        // The trucking company is cast to Long, the same type its widget is set
                        // with.
                        Long trkCo = ((Long) qr.getValue(0, UnitField.UNIT_RTG_TRUCKING_COMPANY));
                        if (trkCo != null) {
                          IFormWidget trkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                          if (trkCoWidget != null) {
                            trkCoWidget.setValue(trkCo);
                          }
                        }
                        String dest = ((String) qr.getValue(0, UnitField.UNIT_DESTIN));
                        if (dest != null) {
                          IFormWidget destWidget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
                          if (destWidget != null) {
                            destWidget.setValue(dest);
                          }
                        }
                        String retLoc = ((String) qr.getValue(0, UnitField.UNIT_RTG_RETURN_TO_LOCATION));
                        if (retLoc != null) {
                          IFormWidget retLocWidget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                          if (retLocWidget != null) {
                            retLocWidget.setValue(retLoc);
                          }
                        }
                        // Filter the bonded trucking company list by the unit's exam and inbond status
                        setBondTrkcLov(inForm, inUnitGKey);
                        // Filled after setBondTrkcLov has replaced the list key, so the value is
                        // chosen against the filtered list.
                        Long blTrkCo = ((Long) qr.getValue(0, UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY));
                        if (blTrkCo != null) {
                          IFormWidget blTrkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                          if (blTrkCoWidget != null) {
                            blTrkCoWidget.setValue(blTrkCo);
                          }
                        }

                        //Set the UNIT_IS_DIRECT_IB_TO_OB_MOVE field based on the UFV of the selected gkey
                        IFormWidget isDirectedToObWidget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                        if (isDirectedToObWidget != null) {
                          // Shows the flag that setActiveUfv loaded from the unit facility visit,
                          // which is FALSE when the visit key was null.
                          isDirectedToObWidget.setValue(_isDirectedToOb);
                        }
                      } else if (resultCount > 1) {
                        setErrorMsg(ViewHelper.getTranslation(
                          InventoryPropertyKeys.UNIT_DELIVERY_REQUIREMENTS_TOO_MANY_UNITS,
                          new Object[]{unitId}));
                      }
                    }
                  }
                }
              });
            }
          }

          // Disables the unit Id widget on "INV124", so the Id cannot be changed there. On each
          // PIN change while an Id is present, it snapshots the keys and every routing widget into
          // the shared fields, taking its own widget last. The other routing listeners follow the
          // same pattern.
          private void createPinNbrListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
            final IFormWidget unitWidget = inForm.getFormWidget(UnitField.UNIT_ID);
            if (unitWidget != null) {
              unitWidget.setEnabled(false);
            }
            final IFormWidget ufvgkeyWidget = inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV);
            final IFormWidget unitgkeyWidget = inForm.getFormWidget(UnitField.UNIT_GKEY);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  // Changes are ignored until a unit Id is present.
                  if (unitWidget.getValue() != null) {
                    final Serializable unitId = (Serializable) unitWidget.getValue();
                    // Unlike the other routing listeners, this goes through the helpers. That
                    // reloads the direct-move flag, clears any message and enables Save; the flag
                    // is then overwritten from its widget below.
                    setActiveUfv((Long) ufvgkeyWidget.getValue());
                    setActiveUnit((Long) unitgkeyWidget.getValue());
                    // Stored so getFieldChanges can send the Id back with the routing values.
                    _unitId = unitId;
                    IFormWidget trkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                    if (trkCoWidget != null) {
                      _trkCo = (Long) trkCoWidget.getValue();
                    }
                    IFormWidget destWidget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
                    if (destWidget != null) {
                      _dest = (String) destWidget.getValue();
                    }
                    IFormWidget retLocWidget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                    if (retLocWidget != null) {
                      _retLoc = (String) retLocWidget.getValue();
                    }
                    IFormWidget blTrkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                    if (blTrkCoWidget != null) {
                      _blTrkCo = (Long) blTrkCoWidget.getValue();
                    }
                    //Set _isDirectedToOb based on the value of the UNIT_IS_DIRECT_IB_TO_OB_MOVE field
                    IFormWidget isDirectedToObWidget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                    if (isDirectedToObWidget != null) {
                      // A null widget value leaves _isDirectedToOb null rather than FALSE.
                      _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                    }

                    // Read last so the snapshot holds the value that fired the event.
                    _pin = (String) widget.getValue();
                  }
                }
              });
            }
          }

          // Same snapshot as the PIN listener, but it assigns the keys directly, so Save, Cancel
          // and the message are left unchanged.
          private void createTrkCoListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
            final IFormWidget unitWidget = inForm.getFormWidget(UnitField.UNIT_ID);
            final IFormWidget ufvgkeyWidget = inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV);
            final IFormWidget unitgkeyWidget = inForm.getFormWidget(UnitField.UNIT_GKEY);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  if (unitWidget.getValue() != null) {
                    final Serializable unitId = (Serializable) unitWidget.getValue();
                    // Direct assignment: no direct-move lookup happens here, unlike setActiveUfv.
                    _ufvGKey = (Long) ufvgkeyWidget.getValue();
                    _unitGKey = (Long) unitgkeyWidget.getValue();
                    _unitId = unitId;
                    IFormWidget pinWidget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                    if (pinWidget != null) {
                      _pin = (String) pinWidget.getValue();
                    }
                    IFormWidget destWidget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
                    if (destWidget != null) {
                      _dest = (String) destWidget.getValue();
                    }
                    IFormWidget retLocWidget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                    if (retLocWidget != null) {
                      _retLoc = (String) retLocWidget.getValue();
                    }
                    IFormWidget blTrkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                    if (blTrkCoWidget != null) {
                      _blTrkCo = (Long) blTrkCoWidget.getValue();
                    }
                    //Set _isDirectedToOb based on the value of the UNIT_IS_DIRECT_IB_TO_OB_MOVE field
                    IFormWidget isDirectedToObWidget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                    if (isDirectedToObWidget != null) {
                      _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                    }

                    // The changed trucking company is read last.
                    _trkCo = (Long) widget.getValue();
                  }
                }
              });
            }
          }

          // Same snapshot pattern, fired by the destination widget.
          private void createDestListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
            final IFormWidget unitWidget = inForm.getFormWidget(UnitField.UNIT_ID);
            final IFormWidget ufvgkeyWidget = inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV);
            final IFormWidget unitgkeyWidget = inForm.getFormWidget(UnitField.UNIT_GKEY);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  if (unitWidget.getValue() != null) {
                    final Serializable unitId = (Serializable) unitWidget.getValue();
                    _ufvGKey = (Long) ufvgkeyWidget.getValue();
                    _unitGKey = (Long) unitgkeyWidget.getValue();
                    _unitId = unitId;
                    IFormWidget trkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                    if (trkCoWidget != null) {
                      _trkCo = (Long) trkCoWidget.getValue();
                    }
                    IFormWidget pinWidget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                    if (pinWidget != null) {
                      _pin = (String) pinWidget.getValue();
                    }
                    IFormWidget retLocWidget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                    if (retLocWidget != null) {
                      _retLoc = (String) retLocWidget.getValue();
                    }
                    IFormWidget blTrkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                    if (blTrkCoWidget != null) {
                      _blTrkCo = (Long) blTrkCoWidget.getValue();
                    }
                    //Set _isDirectedToOb based on the value of the UNIT_IS_DIRECT_IB_TO_OB_MOVE field
                    IFormWidget isDirectedToObWidget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                    if (isDirectedToObWidget != null) {
                      _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                    }

                    // The new destination is read last.
                    _dest = (String) widget.getValue();
                  }
                }
              });
            }
          }

          // Same snapshot pattern, fired by the return-to-location widget.
          private void createRetLocListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
            final IFormWidget unitWidget = inForm.getFormWidget(UnitField.UNIT_ID);
            final IFormWidget ufvgkeyWidget = inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV);
            final IFormWidget unitgkeyWidget = inForm.getFormWidget(UnitField.UNIT_GKEY);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  if (unitWidget.getValue() != null) {
                    final Serializable unitId = (Serializable) unitWidget.getValue();
                    _ufvGKey = (Long) ufvgkeyWidget.getValue();
                    _unitGKey = (Long) unitgkeyWidget.getValue();
                    _unitId = unitId;
                    IFormWidget trkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                    if (trkCoWidget != null) {
                      _trkCo = (Long) trkCoWidget.getValue();
                    }
                    IFormWidget destWidget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
                    if (destWidget != null) {
                      _dest = (String) destWidget.getValue();
                    }
                    IFormWidget pinWidget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                    if (pinWidget != null) {
                      _pin = (String) pinWidget.getValue();
                    }
                    IFormWidget blTrkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                    if (blTrkCoWidget != null) {
                      _blTrkCo = (Long) blTrkCoWidget.getValue();
                    }
                    //Set _isDirectedToOb based on the value of the UNIT_IS_DIRECT_IB_TO_OB_MOVE field
                    IFormWidget isDirectedToObWidget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                    if (isDirectedToObWidget != null) {
                      _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                    }

                    // The new return-to-location is read last.
                    _retLoc = (String) widget.getValue();
                  }
                }
              });
            }
          }

          // Same snapshot pattern, fired by the bonded trucking company widget.
          private void createBlTrkCoListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
            final IFormWidget unitWidget = inForm.getFormWidget(UnitField.UNIT_ID);
            final IFormWidget ufvgkeyWidget = inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV);
            final IFormWidget unitgkeyWidget = inForm.getFormWidget(UnitField.UNIT_GKEY);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  if (unitWidget.getValue() != null) {
                    final Serializable unitId = (Serializable) unitWidget.getValue();
                    _ufvGKey = (Long) ufvgkeyWidget.getValue();
                    _unitGKey = (Long) unitgkeyWidget.getValue();
                    _unitId = unitId;
                    IFormWidget trkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                    if (trkCoWidget != null) {
                      _trkCo = (Long) trkCoWidget.getValue();
                    }
                    IFormWidget pinWidget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                    if (pinWidget != null) {
                      _pin = (String) pinWidget.getValue();
                    }
                    IFormWidget destWidget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
                    if (destWidget != null) {
                      _dest = (String) destWidget.getValue();
                    }
                    IFormWidget retLocWidget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                    if (retLocWidget != null) {
                      _retLoc = (String) retLocWidget.getValue();
                    }
                    //Set _isDirectedToOb based on the value of the UNIT_IS_DIRECT_IB_TO_OB_MOVE field
                    IFormWidget isDirectedToObWidget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                    if (isDirectedToObWidget != null) {
                      _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                    }

                    // The new bonded trucking company is read last.
                    _blTrkCo = (Long) widget.getValue();
                  }
                }
              });
            }
          }

          // Same snapshot pattern, fired by the direct-move widget. It reads the other routing
          // widgets but never calls setActiveUfv, so the flag comes only from the widget.
          private void createUfvObDirectListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
            final IFormWidget unitWidget = inForm.getFormWidget(UnitField.UNIT_ID);
            final IFormWidget ufvgkeyWidget = inForm.getFormWidget(UnitField.UNIT_ACTIVE_UFV);
            final IFormWidget unitgkeyWidget = inForm.getFormWidget(UnitField.UNIT_GKEY);
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {
                  if (unitWidget.getValue() != null) {
                    final Serializable unitId = (Serializable) unitWidget.getValue();
                    _ufvGKey = (Long) ufvgkeyWidget.getValue();
                    _unitGKey = (Long) unitgkeyWidget.getValue();
                    _unitId = unitId;
                    IFormWidget trkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                    if (trkCoWidget != null) {
                      _trkCo = (Long) trkCoWidget.getValue();
                    }
                    IFormWidget pinWidget = inForm.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                    if (pinWidget != null) {
                      _pin = (String) pinWidget.getValue();
                    }
                    IFormWidget destWidget = inForm.getFormWidget(UnitField.UNIT_DESTIN);
                    if (destWidget != null) {
                      _dest = (String) destWidget.getValue();
                    }
                    IFormWidget retLocWidget = inForm.getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                    if (retLocWidget != null) {
                      _retLoc = (String) retLocWidget.getValue();
                    }
                    IFormWidget blTrkCoWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                    if (blTrkCoWidget != null) {
                      _blTrkCo = (Long) blTrkCoWidget.getValue();
                    }

                    // The widget value is cast to Boolean; an empty widget gives null.
                    _isDirectedToOb = (Boolean) widget.getValue();
                  }
                }
              });
            }
          }

          // Narrows the bonded trucking company list to the unit's inbond and exam status. Nothing
          // happens without a unit key or the widget. The visitor's overload runs only when the
          // widget is an LOV widget.
          final void setBondTrkcLov(IMetafieldForm inForm, final Long inUnitGkey) {
            final IFormWidget bondedTrkcWidget = inForm.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
            if (inUnitGkey != null && bondedTrkcWidget != null) {
              bondedTrkcWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inFormWidget) {
                  // Loads just the two status fields of the unit by key.
                  ValueObject vao = ViewHelper.getEntityFieldValues("Unit", inUnitGkey, new MetafieldIdList(new MetafieldId[]{InventoryField.UNIT_INBOND, InventoryField.UNIT_EXAM}), false);
                  ExamEnum examEnum = null;
                  InbondEnum inbondEnum = null;
                  // When no values come back, both statuses stay null and the key is built with
                  // nulls.
                  if (vao != null) {
                    inbondEnum = (InbondEnum) vao.getFieldValue(InventoryField.UNIT_INBOND);
                    examEnum = (ExamEnum) vao.getFieldValue(InventoryField.UNIT_EXAM);
                  }
                  BlBondedTruckingCompanyLovKey filterByExamInbond = new BlBondedTruckingCompanyLovKey(examEnum, inbondEnum);
                  ((AbstractLovFormWidget) bondedTrkcWidget).setLovKey(filterByExamInbond);
                }
              });
            }

          }

          // Shows the message, blocks saving and relabels Cancel as Close, since there is nothing
          // to submit.
          final void setErrorMsg(String inErrorMsg) {
            _command.setErrorMsg(inErrorMsg);
            _saveButton.setEnabled(false);
            _cancelButton.setText(ViewHelper.getTranslation(FrameworkLabelPropertyKeys.LABEL_ACTION_CLOSE));
          }

          // Records the UFV, which also reloads the direct-move flag, and then undoes setErrorMsg:
          // it blanks the message, re-enables Save and restores the Cancel label.
          final void setActiveUfv(Long inUfvGKey) {
            _command.setActiveUfv(inUfvGKey);
            // Get rid of any error
            _command.setErrorMsg("");
            _saveButton.setEnabled(true);
            _cancelButton.setText(ViewHelper.getTranslation(FrameworkLabelPropertyKeys.LABEL_ACTION_CANCEL));

          }

          // Same reset as setActiveUfv, for the unit key only; the direct-move flag is not
          // touched.
          final void setActiveUnit(Long inUnitGKey) {
            _command.setActiveUnit(inUnitGKey);
            _command.setErrorMsg("");
            _saveButton.setEnabled(true);
            _cancelButton.setText(ViewHelper.getTranslation(FrameworkLabelPropertyKeys.LABEL_ACTION_CANCEL));
          }

          // The fields go in a top panel in the order added, with the message pane wrapped below
          // it.
          protected ILayoutStrategy createLayout() {
            return new NullSafeLayoutStrategy() {
              protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                final MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                panel.addFieldAndLabel(InventoryField.UNIT_ID);
                // The routing group is shown, but no listener copies it into the snapshot and
                // getFieldChanges does not send it.
                panel.addFieldAndLabel(UnitField.UNIT_RTG_GROUP);
                panel.addFieldAndLabel(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                panel.addFieldAndLabel(UnitField.UNIT_DESTIN);
                panel.addFieldAndLabel(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                panel.addFieldAndLabel(UnitField.UNIT_RTG_PIN_NBR);
                panel.addFieldAndLabel(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                panel.addFieldAndLabel(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);

                TopBottomLayoutPanel topBottomPanel = new TopBottomLayoutPanel();
                // The bottom pane is where messages from _command are meant to appear.
                ULCComponent messagePanel = createMessagePane();
                topBottomPanel.setTopPanel(panel);
                topBottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(messagePanel));
                return topBottomPanel.getComponent();
              }
            };
          }
        };
      }

      // These fields live on the anonymous UnitDigitsCommand, so the factory's listeners write
      // them and the submit command reads them when building field changes.
      ShowDeliveryRequirementsDigitsSubmitFormDataCommand _command;
      // Set by setActiveUfv or assigned directly by the routing listeners.
      Long _ufvGKey;
      Long _unitGKey;
      // Only the routing listeners set this; the unit lookup does not.
      Serializable _unitId;
      Long _trkCo;
      String _dest;
      String _retLoc;
      String _pin;
      Long _blTrkCo;
      // Either loaded from the unit facility visit by setActiveUfv or copied from the direct-move
      // widget; it may be null.
      Boolean _isDirectedToOb;

      // The submit command. It also gives the factory public access to messages and the active
      // keys.
      class ShowDeliveryRequirementsDigitsSubmitFormDataCommand extends UnitDigitsCommand.AbstractDigitsSubmitFormDataCommand {

        ShowDeliveryRequirementsDigitsSubmitFormDataCommand(IMetafieldFormView inView) {
          super(inView);
        }

        
        /**
         * Overridden only to delegate to the superclass; the unit lookup calls it through _command
         * to turn a failed query into text.
         */
        public String extractErrorMessage(BizResponse inResponse) {
          return super.extractErrorMessage(inResponse);
        }

        @Override
        public void setErrorMsg(String inMsg) {
          super.setErrorMsg(inMsg);
        }

        /**
         * Resets the flag to FALSE, then looks it up from the unit facility visit when a key is
         * given. Example: a null key leaves FALSE, and a visit whose field is unset can make it
         * null.
         */
        public void setActiveUfv(Long inUfvGKey) {
          _ufvGKey = inUfvGKey;
          // Fetch the UFV_IS_DIRECT_IB_TO_OB_MOVE field
          _isDirectedToOb = Boolean.FALSE;
          if (_ufvGKey != null) {
            _isDirectedToOb = (Boolean) ViewHelper.getEntityFieldValue("UnitFacilityVisit", _ufvGKey, InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
          }
        }

        /**
         * Stores the key only; it does not touch the message, Save or the direct-move flag.
         */
        public void setActiveUnit(Long inUnitGKey) {
          _unitGKey = inUnitGKey;
        }

        
        /**
         * Always sends the UFV and unit keys. On "INV124" it also sends the Id and every routing
         * value exactly as the shared fields last held them, including nulls.
         */
        protected FieldChanges getFieldChanges() throws BizViolation {
          FieldChanges fcs = super.getFieldChanges();
          fcs.setFieldChange(InventoryField.UFV_GKEY, _ufvGKey);
          fcs.setFieldChange(UnitField.UNIT_GKEY, _unitGKey);
          if (formInUse.equals(thisForm)) {
            fcs.setFieldChange(InventoryField.UNIT_ID, _unitId);
            fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, _trkCo);
            fcs.setFieldChange(UnitField.UNIT_DESTIN, _dest);
            fcs.setFieldChange(UnitField.UNIT_RTG_RETURN_TO_LOCATION, _retLoc);
            fcs.setFieldChange(UnitField.UNIT_RTG_PIN_NBR, _pin);
            fcs.setFieldChange(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, _blTrkCo);
            fcs.setFieldChange(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, _isDirectedToOb);
          }
          return fcs;
        }

        
        /**
         * Runs the base handling first. On failure it shows the error and moves focus to the field
         * the response names; on success it reports the updated unit and blanks the form for the
         * next one.
         */
        protected void handleResponse(BizResponse inResponse) {
          super.handleResponse(inResponse);
          if (inResponse.hasRequestFailed()) {
            // Inside this class this resolves to the command's own setErrorMsg, not the factory
            // helper, so the Save button and Cancel label are not changed here.
            setErrorMsg(extractErrorMessage(inResponse));
            focusOnField(extractFailedField(inResponse));
          } else {
            QueryResult qr = inResponse.getQueryResult();
            // Reads the unit Id from the response's first row for the success message.
            Object eqId = qr.getValue(0, InventoryField.UNIT_ID);
            Object[] parms = {eqId};
            setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.DLVRYREQ_EFFECTED, parms));
            // Six fields are blanked; the trucking company widget is left as it was.
            assignField(InventoryField.UNIT_ID, null);
            assignField(UnitField.UNIT_RTG_PIN_NBR, null);
            assignField(UnitField.UNIT_DESTIN, null);
            assignField(UnitField.UNIT_RTG_RETURN_TO_LOCATION, null);
            assignField(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, null);
            assignField(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, null);

          }
        }
      }
    };
  }
}
