/*
 * Lets a user look up one unit by id, show and edit its delivery routing values (trucking company,
 * destination, return-to location, PIN, bonded trucking company, direct inbound-to-outbound flag)
 * together with its unit and visit flex fields, and submit them under the command name
 * "invSetDlvryreq". The unit-id listener runs a query, fills the widgets from the single matching
 * unit, and records the unit and visit keys. Each other field listener copies every routing
 * widget's value into the private fields and enables the save button once a unit key is known. On
 * submit, the command builds its field changes from those cached fields rather than straight from
 * the widgets, and after a successful response it clears most of the widgets. PIN privileges
 * decide whether the PIN widget is masked, disabled or fully editable.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.util.InventoryUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Update delivery requirements for unit
 *
 */
public class UpdateDeliveryRequirementsFormController extends DefaultShowUnitDigitsFormController {


    /**
     * Returns a special command that attaches the primary keys and the delivery requirement values to the BizRequest.
     */
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        // The anonymous command overrides two steps of the inherited submit flow: it builds the
        // field changes from this controller's cached fields, and it resets the form after a
        // successful response.
        return new DefaultShowUnitDigitSubmitFormCommand(this, "invSetDlvryreq") {


            // The keys and routing values come from the fields that the unit-id lookup and the
            // field listeners filled, not from the widgets at submit time, so a value typed
            // without firing a listener is not sent.
            @Override
            protected FieldChanges getFieldChanges() throws BizViolation {
                // The inherited changes are built first; each setFieldChange below replaces any
                // entry with the same field id, so the cached values win over whatever the parent
                // put in.
                FieldChanges fcs = super.getFieldChanges();
                fcs.setFieldChange(UnitField.UFV_GKEY, _ufvKey);
                fcs.setFieldChange(UnitField.UNIT_GKEY, _unitGKey);
                fcs.setFieldChange(InventoryField.UNIT_ID, _unitId);
                fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, _trkCo);
                fcs.setFieldChange(UnitField.UNIT_DESTIN, _dest);
                fcs.setFieldChange(UnitField.UNIT_RTG_RETURN_TO_LOCATION, _retLoc);
                fcs.setFieldChange(UnitField.UNIT_RTG_PIN_NBR, _pin);
                fcs.setFieldChange(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, _blTrkCo);
                fcs.setFieldChange(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, _isDirectedToOb);
                // Runs last so that every flex widget on the form gets an entry, including ones
                // the parent left out.
                fcs = updateOrCreateFlexField(fcs);
                return fcs;
            }


            // The inherited handling runs first, so the success message and the field resets below
            // apply only after the parent has processed the response.
            @Override
            protected void handleResponse(BizResponse inOutBizResponse) {
                super.handleResponse(inOutBizResponse);
                // Nothing is cleared on failure, which leaves the user's edits in place for a
                // retry.
                if (!inOutBizResponse.hasRequestFailed()) {
                    // The unit id is passed as the single parameter of the translated success
                    // message.
                    Object[] parms = {_unitId};
                    setSuccessMessage(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.DLVRYREQ_EFFECTED, parms));
                    // Only these widgets are reset. The trucking company widget, the flex widgets
                    // and the cached private fields keep their values until the next lookup or
                    // listener run.
                    assignField(InventoryField.UNIT_ID, null);
                    assignField(UnitField.UNIT_RTG_PIN_NBR, null);
                    assignField(UnitField.UNIT_DESTIN, null);
                    assignField(UnitField.UNIT_RTG_RETURN_TO_LOCATION, null);
                    assignField(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, null);
                    assignField(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, null);
                    // Enable inspect button after submit.
                    _inspectButton.setEnabled(getUfvKey() != null );
                }
            }
        };
    }

    /**
     * Overrides the super class implementation in order to hide the field UNIT_RTG_PIN_NBR
     */
    @Override
    protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
        // If pin edit or pin view are not allowed then pin value should be hidden.
        if (inFieldUsage.getMetafieldId().equals(UnitField.UNIT_RTG_PIN_NBR)) {
            // The user context is read here because the privilege checks below need it before the
            // widget is built.
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            // The PIN widget is masked only when the user has neither PIN_EDIT nor PIN_VIEW. For
            // example, a user with only PIN_CHECK_ASSIGNED gets a password-type widget, which
            // configure then also disables.
            if (!ArgoPrivs.PIN_EDIT.isAllowed(userContext) && !ArgoPrivs.PIN_VIEW.isAllowed(userContext)) {
                // The widget type can only be changed on the FieldUsageImp implementation; any
                // other FieldUsage is rendered with its own type.
                if (inFieldUsage instanceof FieldUsageImp) {
                    ((FieldUsageImp) inFieldUsage).setWidgetType(GuiWidgetType.PASSWORD);
                }
            }
        }
        // The widget type has to be set before this call, because the parent builds the widget
        // from the usage.
        return super.createFormWidget(inFieldUsage);
    }

    /**
     * Configur enable/disable fields conditionally.
     */
    @Override
    protected void configure() {
        // The parent call must come first, because the getFormWidget and getButton calls below
        // look up widgets and buttons that it sets up.
        super.configure();

        // Turned off here; the save button's enabled state is instead driven by this class's
        // listeners and by setActiveUfv.
        setAttribute("attachExecuteButtonEnabler", Boolean.FALSE);
        // The message field is listed as ignored so it is not treated as an input field of the
        // form.
        setFieldsToIgnore(new MetafieldIdList(new MetafieldId[]{ArgoGuiMetafield.MESSAGE_FIELD}));
        // The listeners are attached after the widgets exist. Each creator does nothing if its
        // widget is missing from the form.
        createUnitIdListener();
        createPinNbrListener();
        createTrkCoListener();
        createDestListener();
        createRetLocListener();
        createBlTrkCoListener();
        createUfvObDirectListener();
        // PIN handling by privilege: PIN_EDIT leaves the widget editable; PIN_VIEW or
        // PIN_CHECK_ASSIGNED without PIN_EDIT disables it; with none of the three it stays enabled
        // but masked by createFormWidget.
        UserContext context = FrameworkPresentationUtils.getUserContext();
        if (ArgoPrivs.PIN_EDIT.isAllowed(context)) {
            // Nothing changes for editors; the branch only logs when debug output is on.
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("user has the permissions to update pin");
        } else if(ArgoPrivs.PIN_VIEW.isAllowed(context) || ArgoPrivs.PIN_CHECK_ASSIGNED.isAllowed(context)){
            // getFormWidget can return null when the form has no PIN field, hence the guard below.
            ICarinaWidget widget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
            if (widget != null) {
                widget.setEnabled(false) ;
            }
        }
        // Both buttons are cached in fields because the listeners, setActiveUfv and the submit
        // command toggle or relabel them later. The EXECUTE and CANCEL buttons are expected to
        // exist; a missing EXECUTE button would fail on the setEnabled call below.
        _saveButton = getButton(FrameworkUserActions.EXECUTE);
        // Disable save button until a valid unit number is entered.
        _saveButton.setEnabled(false);
        _cancelButton = getButton(FrameworkUserActions.CANCEL);
    }

    /**
     * Add listener that is called when unit id is changed.
     * Retrieves and displays fields associated with the changed unit Id.
     */
    private void createUnitIdListener() {
        // The listener is attached only if the form has a unit-id widget; without it no lookup
        // ever runs, _unitGKey stays null, and save is only enabled through setActiveUfv.
        ICarinaWidget widget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // Each value change on the unit-id widget triggers a fresh server query. A null value,
            // such as a cleared field, does nothing and leaves the previous unit's keys and values
            // in place.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    if (widget.getValue() != null) {
                        Serializable unitId = (Serializable) widget.getValue();
                        _unitId = unitId;
                        // A unit is deliverable only if its visit state is ACTIVE or ADVISED, and
                        // its category is IMPORT, TRANSSHIP or DOMESTIC, or it is EXPORT with a
                        // non-null dray status. For example, an ADVISED EXPORT unit with no dray
                        // status does not match.
                        Object[] visitStates ={UnitVisitStateEnum.ACTIVE,
                                UnitVisitStateEnum.ADVISED};
                        PredicateIntf stateCriterion = PredicateFactory.in(UnitField.UNIT_VISIT_STATE,
                                visitStates);
                        PredicateIntf categoryCriterion = PredicateFactory.disjunction()
                            .add(PredicateFactory.in(UnitField.UNIT_CATEGORY, new UnitCategoryEnum[]{
                                    UnitCategoryEnum.IMPORT, UnitCategoryEnum.TRANSSHIP, UnitCategoryEnum.DOMESTIC}))
                            .add(PredicateFactory.conjunction()
                                .add(PredicateFactory.eq(UnitField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT))
                                .add(PredicateFactory.isNotNull(UnitField.UNIT_DRAY_STATUS)));
                        // The state and category conditions are ANDed together, then ANDed again
                        // with the unit-id equality in the query.
                        final PredicateIntf deliverableCriterion = PredicateFactory.conjunction()
                                .add(stateCriterion).add(categoryCriterion);
                        // The query returns the unit's gkey, active visit, the routing values and
                        // every unit flex field, so a single round trip fills most of the form.
                        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                            .addDqField(UnitField.UNIT_GKEY)
                            .addDqField(UnitField.UNIT_ACTIVE_UFV)
                            .addDqField(UnitField.UNIT_RTG_PIN_NBR)
                            .addDqField(UnitField.UNIT_RTG_TRUCKING_COMPANY)
                            .addDqField(UnitField.UNIT_DESTIN)
                            .addDqField(UnitField.UNIT_RTG_RETURN_TO_LOCATION)
                            .addDqField(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY)
                            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, unitId))
                            .addDqPredicate(deliverableCriterion);
                        // The flex fields are added as extra result columns;
                        // setUnitFlexStringValueToWidget later reads them from row 0 by the same
                        // ids.
                        for (MetafieldId metafieldId : InventoryUtil.UNIT_FLEX_FIELDS_METAFIELDIDS) {
                            dq.addDqField(metafieldId);
                        }
                        RequestContext context = PresentationContextUtils.getRequestContext();
                        UserContext userContext = FrameworkPresentationUtils.getUserContext();
                        // A configuration setting decides whether instance-level security is
                        // skipped for this lookup, so units the user could not normally see may be
                        // found when it is on.
                        boolean bypassInstanceSecurity = InventoryConfig.UNIT_UPDATE_DLRY_REQUIREMENTS.isOn(userContext);
                        dq.setBypassInstanceSecurity(bypassInstanceSecurity);
                        // The CRUD delegate is fetched from the request context by bean name for
                        // every lookup.
                        CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
                        BizResponse br = crudDelegate.processQuery(context, dq);
                        // On a query error, or on zero or several matches, only an error message
                        // is shown; the previous _ufvKey, _unitGKey and widget values are left as
                        // they were.
                        if (br.hasError()) {
                            setErrorMsg(extractErrorMessage(br));
                        } else {
                            QueryResult qr = br.getQueryResult();
                            int resultCount = qr.getCurrentResultCount();
                            if (resultCount == 0) {
                                setErrorMsg(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_DELIVERY_REQUIREMENTS_NO_UNITS,
                                        new Object[]{unitId}));
                            } else {
                                // Exactly one row is required because every value below is read
                                // from row 0.
                                if (resultCount == 1) {
                                    // _ufvKey must be set before setActiveUfv, which reads it to
                                    // load the direct-move flag. setActiveUfv also enables save
                                    // and relabels cancel before _unitGKey is assigned.
                                    _ufvKey = (Serializable) qr.getValue(0, UnitField.UNIT_ACTIVE_UFV);
                                    setActiveUfv();
                                    Long inUnitGKey = (Long) qr.getValue(0, UnitField.UNIT_GKEY);
                                    setActiveUnit(inUnitGKey);

                                    // The direct-move widget shows the flag that setActiveUfv just
                                    // derived, which is always a non-null Boolean.
                                    ICarinaWidget isDirectedToObWidget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                                    if (isDirectedToObWidget != null){
                                        isDirectedToObWidget.setValue(_isDirectedToOb);
                                    }
                                    // PIN, destination, return location and bonded trucking
                                    // company are copied even when null, which clears the widget.
                                    // The trucking company below is copied only when non-null.
                                    _pin = (String) qr.getValue(0, UnitField.UNIT_RTG_PIN_NBR);
                                    ICarinaWidget pinWidget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                                    if (pinWidget != null)
                                    {
                                        pinWidget.setValue(_pin);
                                    }
                                    // When the unit has no trucking company, both _trkCo and its
                                    // widget keep whatever the previous lookup or listener left
                                    // there.
                                    Long trkCo = (Long) qr.getValue(0, UnitField.UNIT_RTG_TRUCKING_COMPANY);
                                    if (trkCo != null)
                                    {
                                        ICarinaWidget trkCoWidget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                                        if (trkCoWidget != null)
                                        {
                                            _trkCo = trkCo;
                                            trkCoWidget.setValue(_trkCo);
                                        }
                                    }
                                    ICarinaWidget destWidget;
                                    _dest = (String) qr.getValue(0, UnitField.UNIT_DESTIN);
                                    destWidget = getFormWidget(UnitField.UNIT_DESTIN);
                                    if (destWidget !=null)
                                    {
                                        destWidget.setValue(_dest);
                                    }
                                    _retLoc = (String) qr.getValue(0, UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                                    ICarinaWidget retLocWidget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                                    if (retLocWidget != null)
                                    {
                                        retLocWidget.setValue(_retLoc);
                                    }
                                    // The bonded trucking company list is re-keyed before its
                                    // value is set, because setBondTrkcLov also writes the form's
                                    // stored value into the widget. The setValue a few lines down
                                    // then replaces that with this unit's value.
                                    setBondTrkcLov(inUnitGKey);
                                    _blTrkCo = (Long) qr.getValue(0, UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                                    ICarinaWidget blTrkCoWidget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                                    if (blTrkCoWidget != null)
                                    {
                                        blTrkCoWidget.setValue(_blTrkCo);
                                    }
                                    // The unit flex values come from this query's result; the
                                    // visit flex values need a separate fetch by visit key.
                                    setUnitFlexStringValueToWidget(qr);
                                    List<ICarinaWidget> inUfvWidgetList = new ArrayList<ICarinaWidget>();
                                    // Only the widgets whose field id is in the active-visit flex
                                    // list are collected, so the extra entity fetch runs only when
                                    // the form shows at least one such field.
                                    for (ICarinaWidget formWidget : getFormWidgets()) {
                                        if (InventoryUtil.ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.contains(
                                                formWidget.getMetafieldId())) {
                                            inUfvWidgetList.add(formWidget);
                                        }
                                    }
                                    if (!inUfvWidgetList.isEmpty()) {
                                        setUfvFlexValueToWidget(inUfvWidgetList);
                                    }
                                } else if (resultCount > 1) {
                                    // Several units with the same id that also match the
                                    // deliverable criteria are shown as an error instead of
                                    // picking one.
                                    setErrorMsg(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_DELIVERY_REQUIREMENTS_TOO_MANY_UNITS,
                                                   new Object[]{unitId}));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Narrows the bonded trucking company choices to the unit's exam and inbond values. It does
     * nothing when the unit key is null or the form has no such widget. The cast assumes that
     * widget is a list-of-values widget.
     */
    private void setBondTrkcLov(Long inUnitGkey) {
        ICarinaLovWidget bondedTrkcWidget = (ICarinaLovWidget) getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
        if (inUnitGkey != null && bondedTrkcWidget != null) {
            // The exam and inbond values are fetched directly from the Unit entity by gkey,
            // outside the earlier query.
            final ValueObject vao = FrameworkPresentationUtils.getEntityFieldValues("Unit", inUnitGkey,
                    new MetafieldIdList(new MetafieldId[]{InventoryField.UNIT_INBOND, InventoryField.UNIT_EXAM}), false);
            // If the fetch returns nothing, both enums stay null and the key is built with nulls.
            ExamEnum examEnum = null;
            InbondEnum inbondEnum = null;
            if (vao != null) {
                inbondEnum = (InbondEnum) vao.getFieldValue(InventoryField.UNIT_INBOND);
                examEnum = (ExamEnum) vao.getFieldValue(InventoryField.UNIT_EXAM);
            }
            BlBondedTruckingCompanyLovKey filterByExamInbond = new BlBondedTruckingCompanyLovKey(examEnum, inbondEnum);
            bondedTrkcWidget.setLovKey(filterByExamInbond);
            // The widget's value is taken from the form's current field values, so the shown
            // selection matches the form's stored value after the list key changes.
            Object fieldValue = getValues().getFieldValue(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
            bondedTrkcWidget.setValue(fieldValue);
        }
    }
    /**
     * Add listener that is enabled when field UNIT_RTG_PIN_NBR is changed and also has valid Unit id
     */
    private void createPinNbrListener() {
        // Both widgets are looked up once, when configure runs, and captured by the listener.
        final ICarinaWidget widget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
        final ICarinaWidget unitWidget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // On a PIN change, every routing value is read back from its widget into the cached
            // fields, so the submit command sends the current screen state. The PIN itself is read
            // last, from the widget that fired.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // The listener needs a unit id on screen; otherwise nothing is cached and,
                    // unlike the other field listeners, the save button is not touched.
                    if (unitWidget.getValue() != null) {
                        // The casts assume the widgets hold Long, String and Boolean values
                        // matching the cached field types.
                        _unitId = (Serializable) unitWidget.getValue();
                        ICarinaWidget trkCoWidget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                        if (trkCoWidget != null) {
                            _trkCo = (Long) trkCoWidget.getValue();
                        }
                        ICarinaWidget destWidget = getFormWidget(UnitField.UNIT_DESTIN);
                        if (destWidget != null) {
                            _dest = (String) destWidget.getValue();
                        }
                        ICarinaWidget retLocWidget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                        if (retLocWidget != null) {
                            _retLoc = (String) retLocWidget.getValue();
                        }
                        ICarinaWidget blTrkCoWidget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                        if (blTrkCoWidget != null) {
                            _blTrkCo = (Long) blTrkCoWidget.getValue();
                        }

                        ICarinaWidget isDirectedToObWidget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                        if (isDirectedToObWidget != null) {
                            _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                        }

                        // After this, all cached values reflect the screen, so save depends only
                        // on whether a lookup has stored a unit key.
                        _pin = (String) widget.getValue();
                        // Enable Save button if valid Unit id is entered.
                        _saveButton.setEnabled(_unitGKey != null);
                    }
                }
            });
        }
    }

    /**
     * Add listener that is enabled when field UNIT_RTG_TRUCKING_COMPANY is changed and also has valid Unit id
     */
    private void createTrkCoListener() {
        // Same pattern as the PIN listener, keyed on the trucking company widget.
        final ICarinaWidget widget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
        final ICarinaWidget unitWidget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // All other routing values are refreshed from their widgets first, then the trucking
            // company from the widget that fired.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // With no unit id on screen the cached values stay as they are, but the save
                    // button is still re-evaluated below.
                    if (unitWidget.getValue() != null) {
                        Serializable unitId = (Serializable) unitWidget.getValue();
                        _unitId = unitId;
                        ICarinaWidget pinWidget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                        if (pinWidget != null) {
                            _pin = (String) pinWidget.getValue();
                        }
                        ICarinaWidget destWidget = getFormWidget(UnitField.UNIT_DESTIN);
                        if (destWidget != null) {
                            _dest = (String) destWidget.getValue();
                        }
                        ICarinaWidget retLocWidget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                        if (retLocWidget != null) {
                            _retLoc = (String) retLocWidget.getValue();
                        }
                        ICarinaWidget blTrkCoWidget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                        if (blTrkCoWidget != null) {
                            _blTrkCo = (Long) blTrkCoWidget.getValue();
                        }
                        ICarinaWidget isDirectedToObWidget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                        if (isDirectedToObWidget != null) {
                            _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                        }
                        // The trucking company widget's value is cast to Long, matching the type
                        // the unit query returns for this field.
                        _trkCo = (Long) widget.getValue();
                    }
                    // Enable Save button if valid Unit id is entered.
                    _saveButton.setEnabled(_unitGKey != null);
                }
            });
        }
    }

    /**
     * Add listener that is enabled when field UNIT_DESTIN is changed and also has valid Unit id
     */
    private void createDestListener() {
        // Same pattern, keyed on the destination widget.
        final ICarinaWidget widget = getFormWidget(UnitField.UNIT_DESTIN);
        final ICarinaWidget unitWidget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // All other routing values are re-read first, and the destination last, from the
            // firing widget.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    if (unitWidget.getValue() != null) {
                        Serializable unitId = (Serializable) unitWidget.getValue();
                        _unitId = unitId;
                        ICarinaWidget trkCoWidget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                        if (trkCoWidget != null) {
                            _trkCo = (Long) trkCoWidget.getValue();
                        }
                        ICarinaWidget pinWidget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                        if (pinWidget != null) {
                            _pin = (String) pinWidget.getValue();
                        }
                        ICarinaWidget retLocWidget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                        if (retLocWidget != null) {
                            _retLoc = (String) retLocWidget.getValue();
                        }
                        ICarinaWidget blTrkCoWidget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                        if (blTrkCoWidget != null) {
                            _blTrkCo = (Long) blTrkCoWidget.getValue();
                        }

                        ICarinaWidget isDirectedToObWidget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                        if (isDirectedToObWidget != null) {
                            _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                        }

                        // Save is re-evaluated below whether or not a unit id was present; it
                        // stays disabled until a lookup has set _unitGKey.
                        _dest = (String) widget.getValue();
                    }
                    // Enable Save button if valid Unit id is entered.
                    _saveButton.setEnabled(_unitGKey != null);
                }
            });
        }
    }

    /**
     * Add listener that is enabled when field UNIT_RTG_RETURN_TO_LOCATION is changed and also has valid Unit id
     */
    private void createRetLocListener() {
        // Same pattern, keyed on the return-to location widget.
        final ICarinaWidget widget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
        final ICarinaWidget unitWidget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // All other routing values are re-read first, and the return location last, from the
            // firing widget.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    if (unitWidget.getValue() != null) {
                        Serializable unitId = (Serializable) unitWidget.getValue();
                        _unitId = unitId;
                        ICarinaWidget trkCoWidget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                        if (trkCoWidget != null) {
                            _trkCo = (Long) trkCoWidget.getValue();
                        }
                        ICarinaWidget destWidget = getFormWidget(UnitField.UNIT_DESTIN);
                        if (destWidget != null) {
                            _dest = (String) destWidget.getValue();
                        }
                        ICarinaWidget pinWidget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                        if (pinWidget != null) {
                            _pin = (String) pinWidget.getValue();
                        }
                        ICarinaWidget blTrkCoWidget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                        if (blTrkCoWidget != null) {
                            _blTrkCo = (Long) blTrkCoWidget.getValue();
                        }
                        ICarinaWidget isDirectedToObWidget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                        if (isDirectedToObWidget != null) {
                            _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                        }

                        // The return location is cached as a String, like the value the unit query
                        // returns for it.
                        _retLoc = (String) widget.getValue();
                    }
                    // Enable Save button if valid Unit id is entered.
                    _saveButton.setEnabled(_unitGKey != null);
                }
            });
        }
    }

    /**
     * Add listener that is enabled when field UNIT_RTG_BOND_TRUCKING_COMPANY is changed and also has valid Unit id
     */
    private void createBlTrkCoListener() {
        // Same pattern, keyed on the bonded trucking company widget, whose choices setBondTrkcLov
        // filters.
        final ICarinaWidget widget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
        final ICarinaWidget unitWidget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // All other routing values are re-read first, and the bonded trucking company last,
            // from the firing widget.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    if (unitWidget.getValue() != null) {
                        Serializable unitId = (Serializable) unitWidget.getValue();
                        _unitId = unitId;
                        ICarinaWidget trkCoWidget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                        if (trkCoWidget != null) {
                            _trkCo = (Long) trkCoWidget.getValue();
                        }
                        ICarinaWidget pinWidget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                        if (pinWidget != null) {
                            _pin = (String) pinWidget.getValue();
                        }
                        ICarinaWidget destWidget = getFormWidget(UnitField.UNIT_DESTIN);
                        if (destWidget != null) {
                            _dest = (String) destWidget.getValue();
                        }
                        ICarinaWidget retLocWidget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                        if (retLocWidget != null) {
                            _retLoc = (String) retLocWidget.getValue();
                        }

                        ICarinaWidget isDirectedToObWidget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
                        if (isDirectedToObWidget != null) {
                            _isDirectedToOb = (Boolean) isDirectedToObWidget.getValue();
                        }

                        // The bonded trucking company is cast to Long, matching the query's value
                        // for this field.
                        _blTrkCo = (Long) widget.getValue();
                    }
                    // Runs even without a unit id, so a stale unit key from an earlier lookup
                    // keeps save enabled.
                    _saveButton.setEnabled(_unitGKey != null);
                }
            });
        }
    }

    /**
     * Add listener that is enabled when field UNIT_IS_DIRECT_IB_TO_OB_MOVE is changed and also has valid Unit id
     */
    private void createUfvObDirectListener() {
        // Same pattern, keyed on the direct inbound-to-outbound move widget.
        final ICarinaWidget widget = getFormWidget(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
        final ICarinaWidget unitWidget = getFormWidget(UnitField.UNIT_ID);
        if (widget != null) {
            // All other routing values are re-read first, and the direct-move flag last, from the
            // firing widget.
            widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    if (unitWidget.getValue() != null) {
                        Serializable unitId = (Serializable) unitWidget.getValue();
                        _unitId = unitId;
                        ICarinaWidget trkCoWidget = getFormWidget(UnitField.UNIT_RTG_TRUCKING_COMPANY);
                        if (trkCoWidget != null) {
                            _trkCo = (Long) trkCoWidget.getValue();
                        }
                        ICarinaWidget pinWidget = getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                        if (pinWidget != null) {
                            _pin = (String) pinWidget.getValue();
                        }
                        ICarinaWidget destWidget = getFormWidget(UnitField.UNIT_DESTIN);
                        if (destWidget != null) {
                            _dest = (String) destWidget.getValue();
                        }
                        ICarinaWidget retLocWidget = getFormWidget(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
                        if (retLocWidget != null) {
                            _retLoc = (String) retLocWidget.getValue();
                        }
                        ICarinaWidget blTrkCoWidget = getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
                        if (blTrkCoWidget != null) {
                            _blTrkCo = (Long) blTrkCoWidget.getValue();
                        }
                        // The cached flag may become null here if the widget holds no value,
                        // unlike the always non-null value setActiveUfv sets.
                        _isDirectedToOb = (Boolean) widget.getValue();
                    }
                    _saveButton.setEnabled(_unitGKey != null);
                }
            });
        }
    }

    /**
     * Enables the save button once a unit is found and sets "isDirectToOb" from the active
     * UFV's UFV_IS_DIRECT_IB_TO_OB_MOVE field value
     */
    private void setActiveUfv() {
        // Defaults to false, so a unit without an active visit is shown as not directed.
        _isDirectedToOb = Boolean.FALSE;
        if (_ufvKey != null) {
            // The flag is read from the UnitFacilityVisit entity by _ufvKey. A null result is
            // folded to false on the next line, so the cached flag is never null after this
            // method.
            _isDirectedToOb = (Boolean) FrameworkPresentationUtils.getEntityFieldValue(
                    "UnitFacilityVisit", _ufvKey, InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
            _isDirectedToOb = (_isDirectedToOb != null && _isDirectedToOb);
        }
        // Save is enabled without checking _unitGKey, which the caller assigns only after this
        // method returns.
        _saveButton.setEnabled(true);
        // The cancel button is relabelled with the translated cancel label once a unit is loaded.
        _cancelButton.setLabel(FrameworkPresentationUtils
                .getTranslation(FrameworkLabelPropertyKeys.LABEL_ACTION_CANCEL));
    }

    /**
     * Sets the unit flex field values from the query result on their widgets.
     *
     * @param inQr - query result holding the unit flex fields
     */
    private void setUnitFlexStringValueToWidget (QueryResult inQr) {
        // Assumes the query included every unit flex field as a String column, which the unit-id
        // listener adds.
        String unitFlexField = null;
        MetafieldId metafieldId = null;
        // Walks the same array that the query used for its columns, so each id finds its value in
        // row 0. A widget that is not on the form is skipped.
        for (int i = 0; i < InventoryUtil.UNIT_FLEX_FIELDS_METAFIELDIDS.length; i++) {
            metafieldId = InventoryUtil.UNIT_FLEX_FIELDS_METAFIELDIDS[i];
            unitFlexField = (String) inQr.getValue(0, metafieldId);
            ICarinaWidget unitFlexFieldWidget = getFormWidget(metafieldId);
            if (unitFlexFieldWidget != null) {
                unitFlexFieldWidget.setValue(unitFlexField);
            }
        }
    }

    /**
     * Fetches the active UFV flex field values and sets them on the given widgets.
     *
     * @param inUfvWidgetList - List of Ufv widget fields
     */
    @SuppressWarnings("unchecked")
    private void setUfvFlexValueToWidget(List<ICarinaWidget> inUfvWidgetList) {
        // The active-visit flex ids are paths from the unit. Keeping only each path's rightmost
        // node gives the field names as seen on the UnitFacilityVisit entity itself.
        MetafieldIdList ufvFlexFields = new MetafieldIdList();
        for (MetafieldId mfId : InventoryUtil.ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST) {
            ufvFlexFields.add(mfId.getMfidRightMostNode());
        }
        // The visit is fetched by the _ufvKey the lookup stored. The caller runs this only after a
        // single-match lookup and only when visit flex widgets exist.
        final ValueObject valueObject = FrameworkPresentationUtils
                .getEntityFieldValues("UnitFacilityVisit", _ufvKey, ufvFlexFields, true);
        for (ICarinaWidget widget : inUfvWidgetList) {
            // Each widget is matched to its fetched value through the rightmost node of its own
            // field id, the same reduction used to build the request.
            widget.setValue(valueObject.getFieldValue(widget.getMetafieldId().getMfidRightMostNode()));
        }
    }

    /**
     * Prepare all the widgets to Submit
     *
     * @param inFcs - Field Change Object
     * @return - FieldChanges
     */
    private FieldChanges updateOrCreateFlexField(FieldChanges inFcs) {
        // The widget array is walked in form order; the unit flex ids are copied into a list so
        // that contains can be used on them.
        final ICarinaWidget[] widgets = (ICarinaWidget[]) getFormWidgets();
        ArrayList<MetafieldId> unitFlexFields = new ArrayList<>(Arrays.asList(InventoryUtil.UNIT_FLEX_FIELDS_METAFIELDIDS));
        for (int i = 0; i < widgets.length; i++) {
            MetafieldId metafieldId = widgets[i].getMetafieldId();
            // Only widgets whose field is a unit flex field or an active-visit flex field are
            // handled; all other widgets keep whatever changes the parent built.
            if (unitFlexFields.contains(metafieldId) || InventoryUtil.ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.contains(metafieldId)) {
                // A flex field with no change yet gets an explicit null change, so every flex
                // widget on the form is present in the submitted changes.
                if (!inFcs.hasFieldChange(metafieldId)) {
                    FieldChange fieldChange = new FieldChange(metafieldId, null);
                    inFcs.setFieldChange(fieldChange);
                } else  {
                    // An existing change is written back with its own new value, leaving its
                    // content unchanged.
                    FieldChange fieldChange = inFcs.getFieldChange(metafieldId);
                    inFcs.setFieldChange(metafieldId, fieldChange.getNewValue());
                }
            }
        }
        return inFcs;
    }

    /**
     * Called by the unit-id listener after a single match. A non-null key here is what lets the
     * field listeners enable save.
     */
    public void setActiveUnit(Long inUnitGKey) {
        _unitGKey = inUnitGKey;
    }

    /**
     * The unit gkey, not the visit key, is used as the submitted request's primary key, and it is
     * null until a lookup finds exactly one unit.
     */
    public Serializable processPrimaryKeyForSubmitRequest() {
        return _unitGKey;
    }

    /**
     * The save button is cached in configure, disabled there, and enabled by setActiveUfv and by
     * the field listeners.
     */
    private CarinaButton _saveButton;
    private CarinaButton _cancelButton;
    /**
     * Set only by setActiveUnit after a single-match lookup and never cleared in this class, so it
     * keeps the last found unit.
     */
    private Long _unitGKey;
    /**
     * Cached copies of the unit id and routing values. The lookup and the field listeners write
     * them, and the submit command reads them.
     */
    private Serializable _unitId;
    private Long _trkCo;
    private String _dest;
    private String _retLoc;
    private String _pin;
    private Long _blTrkCo;
    /**
     * Boolean rather than boolean, so a widget with no value can leave it null.
     */
    private Boolean _isDirectedToOb;
    private static final Logger LOGGER = Logger.getLogger(UpdateDeliveryRequirementsFormController.class);
}
