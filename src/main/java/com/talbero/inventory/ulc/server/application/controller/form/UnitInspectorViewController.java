/*
 * Builds and drives an inspector screen for one unit facility visit. The constructor resolves the
 * visit key, and when it can the unit key, from either kind of key. defineFields maps each logical
 * field id to a visit-qualified id in _fieldMap, and obtainFreshValues loads those ids into
 * _values and caches the unit, equipment, goods and hazard keys. fillPanes draws an icon pane, a
 * status pane and a transit pane; createSubPanels adds the detail tabs; createActionsMenuItems
 * builds the permitted action menu. Every getFieldValue call needs _fieldMap from defineFields and
 * _values from obtainFreshValues, and the cached keys only exist once obtainFreshValues has run.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.argo.ulc.server.application.view.ArgoIcons;
import com.talbero.argo.util.ArgoUiHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.SelectActionCommand;
import com.talbero.framework.ulc.server.application.util.CarinaUlcUtilities;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.ulc.server.extension.ULCLinkLabel;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.InventoryUiEntityCommandProvider;
import com.talbero.inventory.ulc.server.application.controller.UpdateContentsOfMyListCommand;
import com.talbero.inventory.ulc.server.application.view.component.AttachedEquipmentInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.DamagesInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.DataSourceInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.EquipmentInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.GoodsInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.GuaranteeInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.ReeferInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.RoutingInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitBillOfLadingInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitCargoLotInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitFlagInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitGoodsDeclarationInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitItineraryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitLineStorageInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitMoveHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitPowerInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitServiceHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.component.UnitStorageInspectorPanel;
import com.talbero.inventory.ulc.server.application.view.form.UnitInspectorView;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.business.entity.DefaultInstanceBasedSecurable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.util.Font;
import com.ulcjava.base.application.util.ULCIcon;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * UnitInspectorViewController handles actions specific to a UnitInspectorView.
 */
@Deprecated
public class UnitInspectorViewController extends AbstractArgoInspectorViewController {


    /**
     * Accepts either a UnitFacilityVisit key or a Unit key, and always ends with a non-null
     * _ufvGkey or a BizFailure. For a visit key, the unit key is read from the visit. For a unit
     * key, the unit's active visit is used, or else the visit at the user's facility. A null visit
     * key passes the first branch untouched and then fails the final null check.
     */
    public UnitInspectorViewController(final String inEntityName, final Serializable inGkey) {

        if ("UnitFacilityVisit".equals(inEntityName)) {

            _ufvGkey = inGkey;

            if (_ufvGkey != null) {

                // The facility key comes from the user's login context, so a user who is not
                // logged in at a facility fails here, before any lookup.
                Serializable fcyGkey = ContextHelper.getFacilityKey(FrameworkPresentationUtils.getUserContext());
                if (fcyGkey == null) {
                    throw BizFailure.create("The Unit does not have an active facility visit and the user is not logged in to a facility; cannot retrieve facility dependent visit information. Please log in at Facility level to view this information.");
                }
                // The facility name is read only to fill in the error message that is built next.
                Object fcyName = FrameworkPresentationUtils.getEntityFieldValue("Facility", fcyGkey, ArgoField.FCY_NAME);

                // The message is built before the lookup so the logged error and the thrown
                // failure carry the same text, naming the facility and the visit key.
                String msg = ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_WRONG_FACILITY, new Object[]{fcyName, _ufvGkey});

                // Any exception from the lookup is only logged, leaving _unitGkey null; the check
                // below then turns that into a BizFailure with the same message.
                try {
                    _unitGkey = (Serializable) (ViewHelper.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_UNIT_GKEY));
                }
                catch (Exception e) {
                    LOGGER.error(msg);
                }

                if (_unitGkey == null) {
                    throw BizFailure.create(msg);
                }
            }
        } else if ("Unit".equals(inEntityName)) {

            // Reads the unit's active visit; null means the unit has no active visit and the
            // facility-level fallback below is tried.
            _ufvGkey = (Serializable) (ViewHelper.getEntityFieldValue("Unit", inGkey, InventoryField.UNIT_ACTIVE_UFV));

            if (_ufvGkey == null) {

                // Scope level 3 must be valid for the user's scope coordinate before the
                // facility-dependent request is sent; otherwise the constructor fails with the
                // same facility message used in the visit branch.
                UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
                if (!(uc.getScopeCoordinate().isValidScopeLevel(ScopeCoordinates.SCOPE_LEVEL_3.intValue()))) {
                    throw BizFailure.create("The Unit does not have an active facility visit and the user is not logged in to a facility; cannot retrieve facility dependent visit information. Please log in at Facility level to view this information.");
                }

                BizRequest request = new BizRequest(uc);
                request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), inGkey);
                // The business request "invGetUfvForFacility" receives the unit key and returns
                // the unit's visit key for the current facility; its return value may still be
                // null.
                BizResponse response = CrudDelegate.executeBizRequest(request, "invGetUfvForFacility");
                _ufvGkey = (Serializable) response.getReturnValue();
            }

        } else if ("Unit".equals(inEntityName)) {

            _ufvGkey = (Serializable) (ViewHelper.getEntityFieldValue("Unit", inGkey, UnitField.UE_CURRENT_UFV));

        } else {

            throw BizFailure.create("called with inappropriate entity class: " + inEntityName);
        }

        // Catches every path that left the visit key null, for example a visit branch given a null
        // key or a facility request that returned nothing.
        if (_ufvGkey == null) {

            throw BizFailure.create("selected Unit had no Active UFV");
        }


        // The view is created last, only after both keys checked out, so a failed lookup never
        // builds a view.
        _view = new UnitInspectorView("INV011");
    }

    /**
     * Runs the inherited configuration first, then sets the clipboard text and wires the
     * add-to-list button. String.valueOf turns a missing unit id into the text "null".
     */
    @Override
    protected void configureInspectorView() {

        super.configureInspectorView();

        setClipboardCopyString(String.valueOf(getFieldValue(UnitField.UNIT_ID)));

        final UnitInspectorView view = (UnitInspectorView) _view;

        view.getAddToMyListButton().addActionListener(new AbstractCarinaActionListener() {
            protected void safeActionPerformed(ActionEvent inEvent) {
                // The second argument true is passed to UpdateContentsOfMyListCommand, and the
                // command is built on every click.
                IEntityCommand command = new UpdateContentsOfMyListCommand(view, true);

                // The list is updated with the visit key, not the unit key, under the
                // UnitFacilityVisit entity name.
                command.execute("UnitFacilityVisit", new Serializable[]{_ufvGkey});
            }
        });

    }

    /**
     * Gets the title
     *
     * @return the title
     */
    protected String getTitle() {
        // The unit id is the single argument formatted into the translated title, so a null id
        // shows however the translation fills a null argument.
        return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_SPECIFIC_TITLE, new Object[]{getFieldValue(UnitField.UNIT_ID)});
    }

    /**
     * Registers every field the screen reads, in two groups: fields resolved through
     * resolveAndAddField go into _qualifiedFields, and fields resolved through
     * resolveAndAddExtraFields go into _extraQualifiedFields, which obtainFreshValues fetches in a
     * second query. Both kinds land in _fieldMap, keyed by the logical id, so getFieldValue works
     * the same for either group. Any field read elsewhere but not registered here yields null from
     * getFieldValue.
     */
    protected void defineFields() {
        _qualifiedFields = new MetafieldIdList();
        _extraQualifiedFields = new MetafieldIdList();

        // Raw map from a logical MetafieldId to its UnitFacilityVisit-qualified MetafieldId; the
        // value may be null when the id could not be qualified.
        _fieldMap = new HashMap();

        resolveAndAddField(ArgoRefField.EQ_HEIGHT_MM);
        resolveAndAddField(ArgoRefField.EQTYP_ID);
        resolveAndAddField(ArgoRefField.EQTYP_NOMINAL_LENGTH);
        resolveAndAddField(ArgoRefField.EQTYP_PICT_ID);
        // Read by isBundle to decide whether the icon pane draws a bundle.
        resolveAndAddExtraFields(InventoryBizMetafield.UNIT_HAS_PAYLOAD_EQUIPMENT);
        resolveAndAddField(InventoryField.UNIT_ID);
        resolveAndAddField(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
        resolveAndAddField(UnitField.UNIT_SPECIAL_STOW_ID);
        resolveAndAddField(UnitField.UNIT_SPECIAL_STOW_ID2);
        resolveAndAddField(UnitField.UNIT_SPECIAL_STOW_ID3);
        resolveAndAddField(InventoryField.UNIT_CATEGORY);
        resolveAndAddField(InventoryField.UNIT_FREIGHT_KIND);
        resolveAndAddField(InventoryField.UNIT_GKEY);
        resolveAndAddField(InventoryField.UE_GKEY);
        resolveAndAddField(InventoryField.EQS_GKEY);
        resolveAndAddField(UnitField.UE_EQ_CLASS);
        resolveAndAddField(UnitField.UFV_DEPARTURE_ORDER_NBR);
        resolveAndAddField(InventoryField.GDS_GKEY);
        resolveAndAddField(UnitField.UNIT_GDS_BL_NBR);
        resolveAndAddField(InventoryField.GDS_HAZARDS);
        resolveAndAddField(UnitField.UNIT_LINE_OPERATOR_ID);
        resolveAndAddField(UnitField.UNIT_LINE_OPERATOR_NAME);

        // Carrier mode, id and visit key for declared, actual and intended inbound and outbound
        // carriers; fillTransitPane picks which triples to show from the transit state.
        resolveAndAddExtraFields(UnitField.UNIT_DECLARED_IB_CARRIER_MODE);
        resolveAndAddExtraFields(UnitField.UNIT_DECLARED_IB_ID);
        resolveAndAddExtraFields(UnitField.UNIT_DECLARED_IB_CVD);
        resolveAndAddExtraFields(UnitField.UFV_ACTUAL_IB_CARRIER_MODE);
        resolveAndAddExtraFields(UnitField.UFV_ACTUAL_IB_ID);
        resolveAndAddExtraFields(UnitField.UFV_ACTUAL_IB_CVD);
        resolveAndAddExtraFields(UnitField.UFV_INTENDED_OB_CARRIER_MODE);
        resolveAndAddExtraFields(UnitField.UFV_INTENDED_OB_ID);
        resolveAndAddExtraFields(UnitField.UFV_INTENDED_OB_CVD);
        resolveAndAddExtraFields(UnitField.UFV_ACTUAL_OB_CARRIER_MODE);
        resolveAndAddExtraFields(UnitField.UFV_ACTUAL_OB_ID);
        resolveAndAddExtraFields(UnitField.UFV_ACTUAL_OB_CVD);
        resolveAndAddExtraFields(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL);
        resolveAndAddExtraFields(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
        resolveAndAddExtraFields(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL);

        // The terminal name used by addDescription is not registered here, so getFieldValue
        // returns null for it and the port description falls back to the name field registered
        // here.
        resolveAndAddField(UnitField.UNIT_DECLARED_IB_ETA);
        resolveAndAddField(UnitField.UNIT_HAZARDS);
        resolveAndAddField(UnitField.UNIT_POD_ID);
        resolveAndAddField(UnitField.UNIT_POD_NAME);
        resolveAndAddField(UnitField.UNIT_REQUIRES_POWER);
        resolveAndAddField(UnitField.UNIT_WANT_POWERED);

        // Order keys used by fillStatusPane to decide whether order numbers become links.
        resolveAndAddExtraFields(UnitField.UNIT_DEPARTURE_ORDER);
        resolveAndAddExtraFields(UnitField.UNIT_DEPARTURE_ORDER_NBR);
        resolveAndAddExtraFields(UnitField.UNIT_ARRIVAL_ORDER);
        resolveAndAddExtraFields(UnitField.UNIT_ARRIVAL_ORDER_NBR);
        resolveAndAddExtraFields(UnitField.UFV_ARRIVAL_ORDER_NBR);

        // Carriage fields drive the chassis flag on the container icon and the chassis link label
        // in the icon pane.
        resolveAndAddField(UnitField.UNIT_PRIMARY_EQ_SPARCS_DAMAGE_CODE);
        resolveAndAddField(UnitField.UNIT_CARRIAGE_UE_GKEY);
        resolveAndAddField(UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);
        resolveAndAddField(UnitField.UNIT_CARRIAGE_UE_EQ_ID);
        resolveAndAddField(UnitField.UFV_GKEY);
        resolveAndAddField(UnitField.UFV_TRANSIT_STATE);
        resolveAndAddExtraFields(InventoryBizMetafield.UFV_COMPLEX_POSITION);
        resolveAndAddExtraFields(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        resolveAndAddExtraFields(UnitField.UFV_POS_ORIENTATION);

        // Time fields, of which fillTransitPane shows only those matching the visit's transit
        // state.
        resolveAndAddField(UnitField.UFV_INTENDED_OB_ETD);
        resolveAndAddField(UnitField.UFV_TIME_IN);
        resolveAndAddField(UnitField.UFV_TIME_OUT);
        resolveAndAddField(UnitField.UFV_TIME_OF_LAST_MOVE);
        resolveAndAddField(UnitField.UFV_TIME_OF_LOADING);
        resolveAndAddField(UnitField.UFV_TIME_COMPLETE);
        resolveAndAddField(UnitField.UFV_RESTOW_TYPE);

        // Out-of-gauge dimensions in centimetres; each positive value sets one side flag on the
        // container icon.
        resolveAndAddField(UnitField.UNIT_IS_OOG);
        resolveAndAddField(UnitField.UNIT_OOG_TOP_CM);
        resolveAndAddField(UnitField.UNIT_OOG_LEFT_CM);
        resolveAndAddField(UnitField.UNIT_OOG_RIGHT_CM);
        resolveAndAddField(UnitField.UNIT_OOG_FRONT_CM);
        resolveAndAddField(UnitField.UNIT_OOG_BACK_CM);

        // Accessory, damage and basic-length values feed the icon builders' overlay flags.
        resolveAndAddExtraFields(UnitField.EQS_EQ_USES_ACCESSORIES);
        resolveAndAddField(UnitField.UNIT_PRIMARY_DAMAGES);
        resolveAndAddField(UnitField.UNIT_PRIMARY_EQ_DAMAGE_SEVERITY);
        resolveAndAddField(UnitField.EQ_BASIC_LENGTH);
        resolveAndAddField(UnitField.UNIT_PLACARDED);
        resolveAndAddExtraFields(UnitField.UNIT_CUSTOMS_ID);
        resolveAndAddField(InventoryField.UFV_DLV_TIME_APPNTMNT);
    }

    /**
     * Clears the panes first so that a refill replaces the earlier rows instead of adding to them,
     * then fills the icon pane (0), status pane (1) and transit pane (2) in that order.
     */
    protected void fillPanes() {
        _view.clearPanes();

        fillCtrIconPane();
        fillStatusPane();
        fillTransitPane();
    }

    /**
     * Returns the qualified id used by the view to find the value in _values, or null for an
     * unregistered field.
     */
    private MetafieldId mapField(MetafieldId inField) {
        return ((MetafieldId) _fieldMap.get(inField));
    }

    /**
     * The checks are ordered, so the first match wins: a break-bulk unit that also carries payload
     * equipment is drawn as break-bulk, and a bundle whose equipment class is chassis is drawn as
     * a bundle. Anything else falls through to the container drawing.
     */
    private void fillCtrIconPane() {
        if (isBreakBulk()) {
            drawBreakbulk();
        } else if (isBundle()) {
            drawBundle();
        } else if (isChassis()) {
            drawChassis();
        } else {
            drawContainer();
        }
    }


    private boolean isBreakBulk() {
        // Compares by equals, so a null freight kind simply gives false.
        FreightKindEnum freightKind = (FreightKindEnum) getFieldValue(UnitField.UNIT_FREIGHT_KIND);
        return FreightKindEnum.BBK.equals(freightKind);
    }

    private boolean isBundle() {
        // Only Boolean.TRUE counts; null or FALSE gives false.
        return Boolean.TRUE.equals(getFieldValue(InventoryBizMetafield.UNIT_HAS_PAYLOAD_EQUIPMENT));
    }

    private boolean isChassis() {
        EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.UE_EQ_CLASS);
        return EquipClassEnum.CHASSIS.equals(eqClass);
    }


    /**
     * Draws the container picture with its overlay flags into pane 0, then the unit id (possibly
     * linked), the chassis id when one is attached, and the equipment type id, closing with a
     * filler row.
     */
    private void drawContainer() {

        // The picture id comes from the equipment type and may be null; it is handed to the icon
        // builder as is.
        Long pictId = (Long) getFieldValue(ArgoRefField.EQTYP_PICT_ID);

        ULCIcon ctrIcon = getContainerIcon(pictId);

        ULCLabel icon = new ULCLabel(ctrIcon);
        _view.setPaneTitle(0, InventoryPropertyKeys.CONTAINER);
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

        addEqLabel();
        addChassisLabel();

        _view.addFieldToPane(0, mapField(ArgoRefField.EQTYP_ID), _values, true);
        _view.addFillerRow(0);
    }

    /**
     * Adds a hazards link and one placard icon per distinct IMDG class to pane 1. It does nothing
     * when the goods have no hazard set, and it relies on obtainFreshValues having set
     * _hazardsGkey.
     */
    private void drawHazardPlacards() {

        if (_hazardsGkey == null) {
            return;
        }

        List<ULCIcon> icons = getHazardPlacardIcons();

        ULCLinkLabel details = new ULCLinkLabel(ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_HAZARDS));
        // A smaller 10-point plain font sets the link apart from the field rows.
        details.setFont(new Font("SansSerif", Font.PLAIN, 10));

        details.addActionListener(new AbstractCarinaActionListener() {
            public void safeActionPerformed(ActionEvent inEvent) {
                // The popup is built on each click from the hazard key current at that moment and
                // is shown anchored to the link label.
                HazardsInfoPopup hazInspector = new HazardsInfoPopup(_hazardsGkey);
                hazInspector.show(details);
            }
        });

        // The link goes into the box pane first, so it sits before the placard icons, which follow
        // in the order the icon list returns them.
        ULCBoxPane iconPane = new ULCBoxPane(6, 1);
        iconPane.add(1, details);
        for (ULCIcon ulcIcon : icons) {
            iconPane.add(1, new ULCLabel(ulcIcon));
        }

        _view.addComponent(1, 2, ULCBoxPane.BOX_LEFT_TOP, iconPane);
    }

    /**
     * Queries the hazard items of the current hazard set for their primary class and both
     * secondary classes, with distinct rows, and gathers every class into a set. A class that
     * appears as primary on one item and secondary on another therefore yields one icon. The icon
     * order follows HashSet iteration, not the query order.
     */
    private List<ULCIcon> getHazardPlacardIcons() {

        List<ULCIcon> iconList = new ArrayList<ULCIcon>();

        // Find all the IMDG Classes for this Hazard set
        DomainQuery dq = QueryUtils.createDomainQuery("HazardItem")
                .addDqField(InventoryField.HZRDI_IMDG_CLASS)
                .addDqField(InventoryField.HZRDI_SECONDARY_I_M_O1)
                .addDqField(InventoryField.HZRDI_SECONDARY_I_M_O2);

        // Restricts the query to items of this unit's hazard set; _hazardsGkey is non-null here
        // because the only caller returns early on null.
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, _hazardsGkey));

        dq.setDqFieldsDistinct();

        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

        BizResponse br = CrudDelegate.doDomainQuery(uc, dq);

        QueryResult queryResult = br.getQueryResult();

        Set<ImdgClass> imdgClasses = new HashSet<ImdgClass>(5);
        // Walks the rows from the first to the last result index inclusive, reading the three
        // class columns of each row.
        for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {

            ImdgClass primaryClass = (ImdgClass) queryResult.getValue(row, InventoryField.HZRDI_IMDG_CLASS);
            ImdgClass secondaryClass1 = (ImdgClass) queryResult.getValue(row, InventoryField.HZRDI_SECONDARY_I_M_O1);
            ImdgClass secondaryClass2 = (ImdgClass) queryResult.getValue(row, InventoryField.HZRDI_SECONDARY_I_M_O2);

            // The primary class is added even when null; getImdgClassIcon returns null for it, so
            // no icon results.
            imdgClasses.add(primaryClass);
            // Null secondary classes are skipped, since many items have at most a primary class.
            if (secondaryClass1 != null) {
                imdgClasses.add(secondaryClass1);
            }
            if (secondaryClass2 != null) {
                imdgClasses.add(secondaryClass2);
            }
        }

        // Classes with no matching icon name are dropped here, so the list can be shorter than the
        // set.
        for (ImdgClass imdgClass : imdgClasses) {

            ULCIcon icon = getImdgClassIcon(imdgClass);
            if (icon != null) {
                iconList.add(icon);
            }
        }

        return iconList;
    }

    /**
     * Maps each listed IMDG class constant to an icon file name and loads it in its 24x24 size.
     * For example IMDG_21 gives the name "2-1", the base path "/images/placard/2-1" and the suffix
     * "-24x24". Any class not in the chain, and null, returns null.
     */
    @Nullable
    private ULCIcon getImdgClassIcon(ImdgClass inClass) {

        ULCIcon result = null;
        String iconName = null;

        if (inClass == ImdgClass.IMDG_1) {
            iconName = "1";
        } else if (inClass == ImdgClass.IMDG_11) {
            iconName = "1-1";
        } else if (inClass == ImdgClass.IMDG_12) {
            iconName = "1-2";
        } else if (inClass == ImdgClass.IMDG_13) {
            iconName = "1-3";
        } else if (inClass == ImdgClass.IMDG_14) {
            iconName = "1-4";
        } else if (inClass == ImdgClass.IMDG_15) {
            iconName = "1-5";
        } else if (inClass == ImdgClass.IMDG_16) {
            iconName = "1-6";
        } else if (inClass == ImdgClass.IMDG_2) {
            iconName = "2";
        } else if (inClass == ImdgClass.IMDG_21) {
            iconName = "2-1";
        } else if (inClass == ImdgClass.IMDG_22) {
            iconName = "2-2";
        } else if (inClass == ImdgClass.IMDG_23) {
            iconName = "2-3";
        } else if (inClass == ImdgClass.IMDG_3) {
            iconName = "3";
        } else if (inClass == ImdgClass.IMDG_31) {
            iconName = "3-1";
        } else if (inClass == ImdgClass.IMDG_32) {
            iconName = "3-2";
        } else if (inClass == ImdgClass.IMDG_33) {
            iconName = "3-3";
        } else if (inClass == ImdgClass.IMDG_41) {
            iconName = "4-1";
        } else if (inClass == ImdgClass.IMDG_42) {
            iconName = "4-2";
        } else if (inClass == ImdgClass.IMDG_43) {
            iconName = "4-3";
        } else if (inClass == ImdgClass.IMDG_51) {
            iconName = "5-1";
        } else if (inClass == ImdgClass.IMDG_52) {
            iconName = "5-2";
        } else if (inClass == ImdgClass.IMDG_61) {
            iconName = "6-1";
        } else if (inClass == ImdgClass.IMDG_62) {
            iconName = "6-2";
        } else if (inClass == ImdgClass.IMDG_7) {
            iconName = "7";
        } else if (inClass == ImdgClass.IMDG_8) {
            iconName = "8";
        } else if (inClass == ImdgClass.IMDG_9) {
            iconName = "9";
        }

        // A path is built only when a name was chosen, so unmatched classes never reach the icon
        // loader.
        if (iconName != null) {
            StringBuffer basePath = new StringBuffer();
            basePath.append("/images");
            basePath.append("/placard");
            basePath.append("/").append(iconName);

            result = (ULCIcon) ArgoUiHelper.getIcon(basePath, "-24x24");
        }

        return result;
    }

    /**
     * Loads the fixed "ellipsis" placard in the same 24x24 size and folder as the class placards.
     */
    private ULCIcon getEllipsisIcon() {
        StringBuffer basePath = new StringBuffer();
        basePath.append("/images");
        basePath.append("/placard");
        basePath.append("/ellipsis");

        ULCIcon icon = (ULCIcon) ArgoUiHelper.getIcon(basePath, "-24x24");

        return icon;
    }


    /**
     * Same layout as drawContainer, except for the chassis title and picture and for leaving out
     * the chassis label, since the unit is itself the chassis.
     */
    private void drawChassis() {

        Long pictId = (Long) getFieldValue(ArgoRefField.EQTYP_PICT_ID);

        ULCIcon chsIcon = getChassisIcon(pictId);

        ULCLabel icon = new ULCLabel(chsIcon);
        _view.setPaneTitle(0, InventoryPropertyKeys.CHASSIS);
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

        addEqLabel();

        _view.addFieldToPane(0, mapField(ArgoRefField.EQTYP_ID), _values, true);
        _view.addFillerRow(0);
    }

    /**
     * The chassis picture gets overlays for accessory, damage and 40-foot basic length;
     * out-of-gauge flags are not applied to chassis.
     */
    private ULCIcon getChassisIcon(Long inPictId) {
        ChassisIconBuilder chassisIconBuilder = new ChassisIconBuilder(inPictId);

        chassisIconBuilder.setHasAccessory(hasAccessory());
        chassisIconBuilder.setHasDamages(hasDamages());
        chassisIconBuilder.setBasicLength40(isBasicLength40());

        return chassisIconBuilder.getIcon();
    }

    /**
     * Combines the picture id with five out-of-gauge sides, an attached chassis, an accessory,
     * damage and 40-foot basic length; each flag comes from one helper below reading _values.
     */
    private ULCIcon getContainerIcon(Long inPictId) {
        ContainerIconBuilder containerIconBuilder = new ContainerIconBuilder(inPictId);

        containerIconBuilder.setOogBack(isOogBack());
        containerIconBuilder.setOogFront(isOogFront());
        containerIconBuilder.setOogLeft(isOogLeft());
        containerIconBuilder.setOogRight(isOogRight());
        containerIconBuilder.setOogTop(isOogTop());
        containerIconBuilder.setHasChassis(hasChassis());
        containerIconBuilder.setHasAccessory(hasAccessory());
        containerIconBuilder.setHasDamages(hasDamages());
        containerIconBuilder.setBasicLength40(isBasicLength40());

        return containerIconBuilder.getIcon();

    }

    /**
     * A side counts as out of gauge only for a positive centimetre value: null or 0 gives false,
     * and 15 gives true.
     */
    private boolean isOogTop() {
        Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_TOP_CM);
        return (cm != null && cm > 0);
    }

    private boolean isOogLeft() {
        Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_LEFT_CM);
        return (cm != null && cm > 0);
    }

    private boolean isOogRight() {
        Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_RIGHT_CM);
        return (cm != null && cm > 0);
    }

    private boolean isOogFront() {
        Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
        return (cm != null && cm > 0);
    }

    private boolean isOogBack() {
        Long cm = (Long) getFieldValue(UnitField.UNIT_OOG_BACK_CM);
        return (cm != null && cm > 0);
    }

    /**
     * A missing value counts as no accessory.
     */
    private boolean hasAccessory() {
        Boolean result = (Boolean) getFieldValue(UnitField.EQS_EQ_USES_ACCESSORIES);
        return ((result != null) && result);
    }

    /**
     * Damage shows for any severity except NONE and REPAIRED; a null severity also counts as
     * undamaged.
     */
    private boolean hasDamages() {

        boolean result = false;

        EqDamageSeverityEnum damageState = (EqDamageSeverityEnum) getFieldValue(UnitField.UNIT_PRIMARY_EQ_DAMAGE_SEVERITY);
        if ((damageState != null) && !(EqDamageSeverityEnum.NONE.equals(damageState)) && !(EqDamageSeverityEnum.REPAIRED.equals(damageState))) {
            result = true;
        }
        return result;
    }

    /**
     * A non-null carriage unit key alone marks the container as mounted on a chassis.
     */
    private boolean hasChassis() {
        return getFieldValue(UnitField.UNIT_CARRIAGE_UE_GKEY) != null;
    }

    /**
     * Only BASIC40 sets the flag; every other basic length and null gives false.
     */
    private boolean isBasicLength40() {
        Object value = getFieldValue(UnitField.EQ_BASIC_LENGTH);
        return EquipBasicLengthEnum.BASIC40.equals(value);
    }

    /**
     * Adds the chassis id row to pane 0 only when a carriage equipment key exists. The row is a
     * link that opens the INV_INSPECT_ES command on the carriage unit, whose key is read at click
     * time, so it uses the values loaded at that moment.
     */
    private void addChassisLabel() {
        Serializable chassisGKey = (Serializable) getFieldValue(UnitField.UNIT_CARRIAGE_UE_EQ_GKEY);
        if (chassisGKey != null) {
            String chsId = (String) getFieldValue(UnitField.UNIT_CARRIAGE_UE_EQ_ID);

            ULCLinkLabel chsLabel = _view.addLinkedFieldToPane(0, mapField(UnitField.UNIT_CARRIAGE_UE_EQ_ID), _values, true);

            chsLabel.addActionListener(new AbstractCarinaActionListener() {
                public void safeActionPerformed(ActionEvent inEvent) {

                    IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                    IUiEntityCommand command = commandRegistry.get(ArgoUserActions.INV_INSPECT_ES);

                    Serializable carriageUeGKey = (Serializable) getFieldValue(UnitField.UNIT_CARRIAGE_UE_GKEY);
                    // The carriage unit key is passed under the "Unit" entity name, not the
                    // equipment key used to decide whether to show the row.
                    command.execute("Unit", new Serializable[]{carriageUeGKey});
                }
            });
        }
    }


    /**
     * Shows the unit id in pane 0, as a link to the equipment state inspector when isEqLinkAllowed
     * holds and as plain text otherwise. The link passes _eqsGkey as it stands at click time.
     */
    private void addEqLabel() {

        EquipClassEnum eqClass = (EquipClassEnum) getFieldValue(UnitField.UE_EQ_CLASS);

        UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

        if (isEqLinkAllowed(eqClass)) {
            ULCLinkLabel ctrLabel = _view.addLinkedFieldToPane(0, mapField(UnitField.UNIT_ID), _values, true);

            ctrLabel.addActionListener(new AbstractCarinaActionListener() {
                public void safeActionPerformed(ActionEvent inEvent) {

                    IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                    IUiEntityCommand command = commandRegistry.get(ArgoUserActions.INV_INSPECT_ES);

                    command.execute("EquipmentState", new Serializable[]{_eqsGkey});
                }
            });
        } else {
            _view.addFieldToPane(0, mapField(UnitField.UNIT_ID), _values, true);
        }
    }

    /**
     * The ternary returns false for any equipment class other than container, chassis or
     * accessory, null included. For those three classes it returns true when the user holds either
     * the equipment status view privilege or the equipment edit privilege; a chassis with edit
     * rights only, for instance, is linked.
     */
    private boolean isEqLinkAllowed(EquipClassEnum inEqClass) {

        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

        return (!EquipClassEnum.CONTAINER.equals(inEqClass) && !EquipClassEnum.CHASSIS.equals(inEqClass) && !EquipClassEnum.ACCESSORY.equals(inEqClass)
                ? false : ((ArgoPrivs.EQUIPMENT_STATUS_VIEW.isAllowed(uc)) || (ArgoPrivs.EQUIPMENT_EDIT.isAllowed(uc))));
    }

    /**
     * Break-bulk units get their picture from the server: the business request
     * "invGetUnitCargoIcon" takes the visit key and returns the icon bytes. When no bytes come
     * back, the standard cubes icon stands in, so the pane always has a picture.
     */
    private void drawBreakbulk() {

        UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();

        BizRequest req = new BizRequest(requestContext.getUserContext());
        req.setParameter(InventoryField.UFV_GKEY.getFieldId(), _ufvGkey);

        BizResponse res = CrudDelegate.executeBizRequest(req, "invGetUnitCargoIcon");

        // The byte array is read from the response's value object under the cargo icon metafield;
        // the bytes are passed unchanged to the ULCIcon constructor.
        byte[] iconByteArray = (byte[]) res.getValueObject(null).getFieldValue(InventoryBizMetafield.UNIT_CARGO_ICON);

        ULCIcon ctrIcon;
        if (iconByteArray == null) {
            ctrIcon = ArgoIcons.CUBES_16x16_NORMAL.getIcon();
        } else {
            ctrIcon = new ULCIcon(iconByteArray);
        }

        ULCLabel icon = new ULCLabel(ctrIcon);
        _view.setPaneTitle(0, InventoryPropertyKeys.UNIT);
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

        _view.addFieldToPane(0, mapField(InventoryField.UNIT_ID), _values, true);
        _view.addFillerRow(0);

    }

    /**
     * Bundles show a bundle picture and the unit id only; there is no equipment link or chassis
     * row.
     */
    private void drawBundle() {

        Long pictId = (Long) getFieldValue(ArgoRefField.EQTYP_PICT_ID);

        ULCIcon bundleIcon = getBundleIcon(pictId);

        ULCLabel icon = new ULCLabel(bundleIcon);
        _view.setPaneTitle(0, InventoryPropertyKeys.BUNDLE);
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, icon);

        _view.addFieldToPane(0, mapField(InventoryField.UNIT_ID), _values, true);
        _view.addFillerRow(0);
    }

    /**
     * Bundle pictures carry only the accessory and damage overlays.
     */
    private ULCIcon getBundleIcon(Long inPictId) {

        BundleIconBuilder bundleIconBuilder = new BundleIconBuilder(inPictId);

        bundleIconBuilder.setHasAccessory(hasAccessory());
        bundleIconBuilder.setHasDamages(hasDamages());

        return bundleIconBuilder.getIcon();
    }


    /**
     * Fills pane 1 with status rows in the order of these calls, then the departure and arrival
     * order numbers, the bill of lading, placarded state, flex fields and hazard placards, ending
     * with a filler row.
     */
    private void fillStatusPane() {
        _view.setPaneTitle(1, InventoryPropertyKeys.UNIT_STATUS);
        addCenter(UnitField.UFV_TRANSIT_STATE);
        addCenter(InventoryField.UFV_TIME_OF_LAST_MOVE);
        addCenter(InventoryBizMetafield.UFV_COMPLEX_POSITION);
        addCenter(UnitField.UFV_POS_ORIENTATION);
        // Written out instead of using addCenter so that the fifth argument false can be passed,
        // which the two-argument addCenter calls inShowNullValue.
        _view.addFieldToPane(1, mapField(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL), _values, true, false);
        addCenter(InventoryField.UNIT_FREIGHT_KIND);
        addCenter(UnitField.UNIT_LINE_OPERATOR_ID);
        addCenter(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
        addCenter(UnitField.UNIT_SPECIAL_STOW_ID);
        addCenter(UnitField.UNIT_SPECIAL_STOW_ID2);
        addCenter(UnitField.UNIT_SPECIAL_STOW_ID3);
        addCenter(UnitField.UNIT_CUSTOMS_ID, false);

        // The departure order number is a link only when the unit has a departure order and the
        // user may inspect that order as an export booking; otherwise it is plain text.
        Serializable orderGkey = (Serializable) getFieldValue(UnitField.UNIT_DEPARTURE_ORDER);
        if (orderGkey != null) {
            boolean isBookingLinkAllowed = isActionAllowed(ArgoPrivs.INSPECT_EXPORT_BOOKING, ArgoUserActions.ORD_INSPECT_EXPORT_BOOKING,
                    "Booking", new Serializable[]{orderGkey});
            if (isBookingLinkAllowed) {
                ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(1, mapField(UnitField.UFV_DEPARTURE_ORDER_NBR), _values, true);
                linkLabel.addActionListener(new AbstractCarinaActionListener() {
                    public void safeActionPerformed(ActionEvent inEvent) {
                        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
                        UserContext userContext = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
                        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
                        // The order's sub type is fetched at click time, so the inspector opened
                        // matches the order as it stands then, not when the pane was drawn.
                        EquipmentOrderSubTypeEnum orderType = invBizFacade.getSubTypeForEquipmentOrder(
                                userContext, messageCollector, orderGkey);

                        if (!messageCollector.hasError() && orderType != null) {
                            IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                            IUiEntityCommand command;

                            // ELO, EDO and rail orders open their own inspectors; every other sub
                            // type opens the export booking inspector.
                            if (EquipmentOrderSubTypeEnum.ELO.equals(orderType))
                                command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_ELO);
                            else if (EquipmentOrderSubTypeEnum.EDO.equals(orderType))
                                command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_EDO);
                            else if (EquipmentOrderSubTypeEnum.RAIL.equals(orderType))
                                command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_RAIL_ORDER);
                            else
                                command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_EXPORT_BOOKING);
                            // A null entity name is passed; the order key alone identifies what to
                            // open.
                            command.execute(null, new Serializable[]{orderGkey});
                        } else {
                            // this case should not happen; error logged for possible future investigation
                            LOGGER.error("Unexpected error in message collector for getSubTypeForEquipmentOrder!");
                        }
                    }
                });
            } else {
                _view.addFieldToPane(1, mapField(UnitField.UFV_DEPARTURE_ORDER_NBR), _values, true);
            }
        } else {
            _view.addFieldToPane(1, mapField(UnitField.UFV_DEPARTURE_ORDER_NBR), _values, true);
        }

        // The arrival order number is shown only as a link and only when an arrival order exists;
        // without one no arrival row is added at all.
        final Serializable arrOrderGkey = (Serializable) getFieldValue(UnitField.UNIT_ARRIVAL_ORDER);

        if (arrOrderGkey != null) {
            ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(1, mapField(UnitField.UFV_ARRIVAL_ORDER_NBR), _values, true);
            linkLabel.addActionListener(new AbstractCarinaActionListener() {
                public void safeActionPerformed(ActionEvent inEvent) {
                    IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
                    UserContext userContext = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
                    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
                    EquipmentOrderSubTypeEnum orderType = invBizFacade.getSubTypeForEquipmentOrder(
                            userContext, messageCollector, arrOrderGkey);

                    // The sub type is only checked for an error or null; any valid sub type opens
                    // the ORD_INSPECT_ERO command.
                    if (!messageCollector.hasError() && orderType != null) {
                        IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                        IUiEntityCommand command = commandRegistry.get(ArgoUserActions.ORD_INSPECT_ERO);
                        command.execute(null, new Serializable[]{arrOrderGkey});
                    } else {
                        // this case should not happen; error logged for possible future investigation
                        LOGGER.error("Unexpected error in message collector for getSubTypeForEquipmentOrder!");
                    }
                }
            });
        }

        String blNbr = (String) getFieldValue(UnitField.UNIT_GDS_BL_NBR);

        // No bill of lading row is added when the goods carry no bill of lading number.
        if (blNbr != null) {

            UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
            // With the true-bills-of-lading setting off, the number is always shown as plain text.
            boolean truBLs = InventoryConfig.TRUE_BILLS_OF_LADING.isOn(requestContext.getUserContext());

            if (truBLs) {

                BizRequest req = new BizRequest(requestContext.getUserContext());

                req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), _ufvGkey);
                req.setParameter(InventoryBizMetafield.BILL_OF_LADING_NBR.getFieldId(), blNbr);

                // The business request "invFindBillOfLadingGkey" receives the visit key and the
                // number and returns the bill's key, or null when none matches.
                BizResponse res = CrudDelegate.executeBizRequest(req, "invFindBillOfLadingGkey");

                final Serializable blGkey = res.getReturnValue();

                // The bill of lading sub-panel's securable decides the link permission for this
                // visit, so the link follows the same rule as the bill of lading tab.
                boolean blPanelAllowed = new UnitBillOfLadingInspectorPanel().getSecurableSubPanel().isAllowed(new Serializable[]{_ufvGkey});


                // Both a found bill key and permission are needed for a link; either missing falls
                // back to a plain row.
                if (blGkey != null && blPanelAllowed) {
                    {
                        ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(1, mapField(UnitField.UNIT_GDS_BL_NBR), _values, true);
                        linkLabel.addActionListener(new AbstractCarinaActionListener() {
                            public void safeActionPerformed(ActionEvent inEvent) {
                                IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                                IUiEntityCommand command = commandRegistry.get(ArgoUserActions.CARGO_INSPECT_BILL_OF_LADING);
                                command.execute(null, new Serializable[]{blGkey});
                            }
                        });
                    }
                } else {
                    addCenter(UnitField.UNIT_GDS_BL_NBR);
                }
            } else {
                addCenter(UnitField.UNIT_GDS_BL_NBR);
            }
        }

        addCenter(UnitField.UNIT_PLACARDED);

        // Flex fields are added in four groups: unit then visit fields for the unit group, then
        // visit then unit fields for the rules group. The row order in the pane follows these
        // calls.
        _view.addFlexFieldsByGroup("INV007", "Unit", _unitGkey, 1, ArgoPropertyKeys.FIELD_GROUP_UNIT);

        _view.addFlexFieldsByGroup("INV007", "UnitFacilityVisit", _ufvGkey, 1, ArgoPropertyKeys.FIELD_GROUP_UNIT);

        _view.addFlexFieldsByGroup("INV007", "UnitFacilityVisit", _ufvGkey, 1, ArgoPropertyKeys.FIELD_GROUP_RULES);

        _view.addFlexFieldsByGroup("INV007", "Unit", _unitGkey, 1, ArgoPropertyKeys.FIELD_GROUP_RULES);

        // The hazard placards come after the flex fields, so they appear near the bottom of the
        // status pane, above the filler row.
        drawHazardPlacards();

        _view.addFillerRow(1);
    }


    /**
     * Pane 1 is the status pane; the field is looked up through mapField so the view finds it in
     * _values.
     */
    private void addCenter(MetafieldId inField) {
        _view.addFieldToPane(1, mapField(inField), _values, true);
    }

    /**
     * Same as the one-argument form but passes the caller's flag through as the fifth argument.
     */
    private void addCenter(MetafieldId inField, boolean inShowNullValue) {
        _view.addFieldToPane(1, mapField(inField), _values, true, inShowNullValue);
    }

    /**
     * Fills pane 2 with category, restow type for through units only, the port of discharge, and
     * carrier and time rows chosen by transit state, ending with the delivery appointment time.
     * For example, a visit in S60_LOADED shows the actual inbound and outbound carriers with time
     * in and time of loading, while any state not tested here takes the final branch with the
     * actual inbound and intended outbound carriers.
     */
    private void fillTransitPane() {
        _view.setPaneTitle(2, InventoryPropertyKeys.TRANSIT);

        UnitCategoryEnum category = (UnitCategoryEnum) getFieldValue(InventoryField.UNIT_CATEGORY);

        addRight(InventoryField.UNIT_CATEGORY);
        if (UnitCategoryEnum.THROUGH.equals(category)) {
            addRight(InventoryField.UFV_RESTOW_TYPE);
        }
        addRight(UnitField.UNIT_POD_ID);

        Object transitState = getFieldValue(InventoryField.UFV_TRANSIT_STATE);
        // Advised and inbound visits have no actual carrier yet, so the declared inbound and
        // intended outbound carriers and their ETA and ETD are shown.
        if (UfvTransitStateEnum.S10_ADVISED.equals(transitState) || UfvTransitStateEnum.S20_INBOUND.equals(transitState)) {
            // Here the inbound id row uses the plain declared id, while the other carrier rows use
            // the combined carrier-and-operator metafields.
            addCarrier(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, UnitField.UNIT_DECLARED_IB_ID, UnitField.UNIT_DECLARED_IB_CVD);
            addCarrier(UnitField.UFV_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD);
            addRight(UnitField.UNIT_DECLARED_IB_ETA);
            addRight(UnitField.UFV_INTENDED_OB_ETD);
        } else if (UfvTransitStateEnum.S60_LOADED.equals(transitState)) {
            addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
            addCarrier(UnitField.UFV_ACTUAL_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD);
            addRight(UnitField.UFV_TIME_IN);
            addRight(UnitField.UFV_TIME_OF_LOADING);
        } else if (UfvTransitStateEnum.S70_DEPARTED.equals(transitState)) {
            addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
            addCarrier(UnitField.UFV_ACTUAL_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD);
            addRight(UnitField.UFV_TIME_IN);
            addRight(UnitField.UFV_TIME_OUT);
        } else if (UfvTransitStateEnum.S99_RETIRED.equals(transitState)) {
            addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
            addRight(UnitField.UFV_TIME_IN);
            addRight(UnitField.UFV_TIME_COMPLETE);
            addRight(UnitField.UFV_TIME_OUT);
        } else {
            addCarrier(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD);
            addCarrier(UnitField.UFV_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD);
            addRight(UnitField.UFV_TIME_IN);
            addRight(UnitField.UFV_INTENDED_OB_ETD);
        }

        // The delivery appointment time is added in every transit state.
        addRight(InventoryField.UFV_DLV_TIME_APPNTMNT);

        _view.addFillerRow(2);
    }

    /**
     * Shows the carrier id row in pane 2, as a link when the carrier visit key is set, the mode is
     * vessel, train or truck, and the user may inspect that kind of visit for this key. At most
     * one of the three flags can be true, because the mode equals at most one value. Any other
     * mode, a null mode or a missing permission gives a plain row.
     */
    private void addCarrier(MetafieldId inModeField, final MetafieldId inIdField, MetafieldId inGkeyField) {
        // The third argument is the carrier visit key field; a null key means no visit to link to.
        final Serializable gkey = (Serializable) getFieldValue(inGkeyField);
        if (gkey != null) {
            final LocTypeEnum mode = (LocTypeEnum) getFieldValue(inModeField);
            final boolean isVessel = LocTypeEnum.VESSEL.equals(mode) &&
                    isActionAllowed(ArgoPrivs.INSPECT_VESSEL, ArgoUserActions.VSL_INSPECT_VESSEL_VISIT,
                            "VesselVisitDetails", new Serializable[]{gkey});
            final boolean isTrain = LocTypeEnum.TRAIN.equals(mode) &&
                    isActionAllowed(ArgoPrivs.INSPECT_TRAIN, ArgoUserActions.RAIL_INSPECT_RAIL_VISIT,
                            "TrainVisitDetails", new Serializable[]{gkey});
            final boolean isTruck = LocTypeEnum.TRUCK.equals(mode) &&
                    isActionAllowed(ArgoPrivs.INSPECT_TRUCK_VISIT, ArgoUserActions.ROD_INSPECT_TRUCK_VISIT,
                            "TruckVisitDetails", new Serializable[]{gkey});
            if (!isVessel && !isTrain && !isTruck) {

                addRight(inIdField);
            } else {

                // The flags are computed once when the pane is drawn, and the listener only uses
                // them to choose the command; the permission is not checked again on click.
                ULCLinkLabel linkLabel = _view.addLinkedFieldToPane(2, mapField(inIdField), _values, true);
                linkLabel.addActionListener(new AbstractCarinaActionListener() {
                    public void safeActionPerformed(ActionEvent inEvent) {
                        IUiEntityCommandRegistry commandRegistry = ControllerHelper.getUiEntityCommandRegistry();
                        IUiEntityCommand command;
                        if (isVessel) {
                            command = commandRegistry.get(ArgoUserActions.VSL_INSPECT_VESSEL_VISIT);
                        } else if (isTrain) {
                            command = commandRegistry.get(ArgoUserActions.RAIL_INSPECT_RAIL_VISIT);
                        } else {
                            command = commandRegistry.get(ArgoUserActions.ROD_INSPECT_TRUCK_VISIT);
                        }
                        command.execute(null, new Serializable[]{gkey});
                    }
                });

            }
        } else {
            addRight(inIdField);
        }
    }

    /**
     * Pane 2 is the transit pane.
     */
    private void addRight(MetafieldId inField) {
        _view.addFieldToPane(2, mapField(inField), _values, true);
    }


    /**
     * Adds the detail tabs in this fixed order and relies on the keys cached by obtainFreshValues.
     * Equipment and damages tabs need a unit equipment key, goods needs a goods key, reefer and
     * power tabs need the requires-power flag to be true, the bill of lading tab needs the
     * true-bills setting, and placards and cargo lots each need their privilege. Instance-secured
     * tabs are added through addSubPanelInstanceSecured.
     */
    protected void createSubPanels() {

        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

        // The flex field holder is fetched once and shared by the panels that take it; it is null
        // when the unit or visit key is null.
        ValueHolder flexFields = getAllFlexFieldsFromDB();

        if (_ueGkey != null) {
            addSubPanel(new EquipmentInspectorPanel(_unitGkey, flexFields));
        }
        addSubPanelInstanceSecured(new RoutingInspectorPanel(_unitGkey, _ufvGkey, flexFields));

        if (_gdsGkey != null) {
            addSubPanelInstanceSecured(new GoodsInspectorPanel(_unitGkey, flexFields, _ufvGkey));
        }

        if (_ueGkey != null) {
            addSubPanel(new DamagesInspectorPanel(_ueGkey));
        }

        addSubPanelInstanceSecured(new UnitFlagInspectorPanel(_unitGkey, "Unit", _ufvGkey));

        // A null requires-power value is treated as false, so neither the reefer tab nor the power
        // tab is added.
        Boolean requiresPowerValue = (Boolean) getFieldValue(UnitField.UNIT_REQUIRES_POWER);
        boolean requiresPower = (requiresPowerValue != null && requiresPowerValue);

        if (requiresPower) {
            addSubPanelInstanceSecured(new ReeferInspectorPanel(_unitGkey, flexFields, _ufvGkey));
        }

        addSubPanelInstanceSecured(new UnitStorageInspectorPanel(_ufvGkey));
        addSubPanelInstanceSecured(new UnitLineStorageInspectorPanel(_ufvGkey));

        if (requiresPower) {
            addSubPanelInstanceSecured(new UnitPowerInspectorPanel(_ufvGkey));
        }

        addSubPanelInstanceSecured(new UnitServiceHistoryInspectorPanel(_unitGkey, "Unit", _ufvGkey));
        addSubPanel(new UnitMoveHistoryInspectorPanel(_unitGkey));
        addSubPanel(new AttachedEquipmentInspectorPanel(_unitGkey));

        // The data source tab receives every cached key, any of which may be null.
        addSubPanel(new DataSourceInspectorPanel(_unitGkey, _ufvGkey, _ueGkey,
                _eqsGkey, _gdsGkey, _hazardsGkey));

        boolean trueBls = InventoryConfig.TRUE_BILLS_OF_LADING.isOn(uc);

        if (trueBls) {
            addSubPanelInstanceSecured(new UnitBillOfLadingInspectorPanel(_ufvGkey));
        }

        addSubPanel(new UnitGoodsDeclarationInspectorPanel(_gdsGkey));

        addSubPanel(new UnitItineraryInspectorPanel(_unitGkey, InventoryPropertyKeys.UNIT_ITINERARY));

        if (InventoryPrivs.UNIT_OBSERVED_PLACARDS_VIEW.isAllowed(uc)) {
            addSubPanel(new UnitPlacardsInspectorPanel(_unitGkey, InventoryPropertyKeys.UNIT_OBSERVED_PLACARD));
        }

        addSubPanelInstanceSecured(new GuaranteeInspectorPanel(_ufvGkey, InventoryPropertyKeys.INSPECTOR_GUARANTEES));

        if (ArgoPrivs.INSPECT_UVD_CARGO_LOTS.isAllowed(uc)) {
            addSubPanel(new UnitCargoLotInspectorPanel(_unitGkey, "Unit"));
        }
    }

    /**
     * Reloads _values with the main field list and appends the second list fetched under the same
     * visit key, then rewrites the port of discharge as a description and refreshes flex fields in
     * the existing sub-panels. Only after that are the cached keys re-read from the new values, so
     * later drawing uses current keys.
     */
    protected void obtainFreshValues() {
        _values = ViewHelper.getEntityFieldValues("UnitFacilityVisit", _ufvGkey, _qualifiedFields, false);

        ValueObject extraValues = ViewHelper.getEntityFieldValues("UnitFacilityVisit", _ufvGkey, _extraQualifiedFields, false);

        // The appended values are merged into the main value object, so getFieldValue sees both
        // lists through one object.
        if (extraValues != null) {
            _values.appendValueObject(extraValues);
        }

        // Runs right after the reload, so the description is built from raw values once per load
        // and never wraps an already combined value.
        addDescription(UnitField.UNIT_POD_ID, UnitField.UNIT_POD_TERMINAL, UnitField.UNIT_POD_NAME);

        // Uses _unitGkey as it stood before this call, because it is only reassigned below; when
        // it is still null the holder is null and no sub-panel is refreshed.
        ValueHolder flexFields = getAllFlexFieldsFromDB();

        if (flexFields != null) {
            // Each entry of _subPanels is cast to AbstractInspectorPanel, so every entry must be
            // one.
            for (Object aSubPanel : _subPanels) {
                AbstractInspectorPanel subpane = (AbstractInspectorPanel) aSubPanel;
                subpane.refreshFlexFields(flexFields);
            }
        }

        _unitGkey = (Serializable) (getFieldValue(UnitField.UNIT_GKEY));
        _ueGkey = (Serializable) (getFieldValue(UnitField.UE_GKEY));
        _eqsGkey = (Serializable) (getFieldValue(InventoryField.EQS_GKEY));
        _gdsGkey = (Serializable) (getFieldValue(UnitField.GDS_GKEY));
        _hazardsGkey = (Serializable) getFieldValue(UnitField.GDS_HAZARDS);
    }

    /**
     * Replaces the id's value in _values with "name (id)", taking the first name field and falling
     * back to the second. For example, id "ABC" with a null first name and second name "Alpha"
     * becomes "Alpha (ABC)"; if both names are null, string concatenation gives "null (ABC)". A
     * null id or an unregistered id field leaves _values unchanged.
     */
    private void addDescription(MetafieldId inIdField, MetafieldId inName1Field, MetafieldId inName2Field) {
        String value = (String) getFieldValue(inIdField);
        if (value != null) {
            // NOTE: change in the metafieldIds will break this
            MetafieldId mappedIdField = (MetafieldId) _fieldMap.get(inIdField);
            if (mappedIdField != null) {
                Object desc = getFieldValue(inName1Field);
                if (desc == null) {
                    desc = getFieldValue(inName2Field);
                }
                _values.setFieldValue(mappedIdField, desc + " (" + value + ")");
            }
        }
    }

    /**
     * Adds every permitted unit action under its parent node, then a Ctrl+S item that opens the
     * actions popup when that keystroke action is permitted. Permission uses both the global grant
     * and the role decision manager for this visit.
     */
    @SuppressWarnings({"JavaDoc"})
    protected void createActionsMenuItems() {

        // Get the decision manager and UserContext.
        IDecisionManager decisionMgr = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
        UserContext userCtxt = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
        // A null user context ends menu building with a programming failure, since every
        // permission check below needs it.
        if (userCtxt == null)
            throw BizFailure.createProgrammingFailure("Will not process a secured query without a user context.");

        /////////////////////////////////
        // Add the permitted unit actions, each under its parent action's menu node.
        /////////////////////////////////
        List unitActions = InventoryUiEntityCommandProvider.getUnitActions();
        List<UserAction> parentActions = new ArrayList<UserAction>();
        // Each entry is a two-element UserAction array: index 0 is the action and index 1 is its
        // parent. A parent node appears only once one of its children is permitted.
        for (Object unitAction : unitActions) {
            UserAction[] userAction = (UserAction[]) unitAction;
            addActionIfPermitted(decisionMgr, userCtxt, userAction[1], userAction[0], parentActions);
        }

        if (isActionPermitted(decisionMgr, userCtxt, ArgoUserActions.INV_ACTION_KEYSTROKE)) {
            // The command opens the actions popup menu itself, so the keystroke gives keyboard
            // access to the other items.
            IEntityCommand command = SelectActionCommand.createEntityCommand(getActionsPopupMenu());
            addToActionsMenu(null, ArgoUserActions.INV_ACTION_KEYSTROKE,
                    "keystroke", InventoryPropertyKeys.INV_ACTION_KEYSTROKE, null, CarinaUlcUtilities.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), command, null, null);
        }
    }

    /**
     * A parent node is added with itself as both node and action, bound to the visit key.
     */
    private void addMenuNode(UserAction inUserAction) {
        addToActionsMenu(inUserAction, inUserAction, "UnitFacilityVisit", _ufvGkey);
    }

    /**
     * Adds the action under its parent when permitted. Whether the list of parents is empty or
     * not, a parent is added as a node and recorded only the first time, so later children of the
     * same parent reuse its node. The parent node always goes in before its child.
     */
    private void addActionIfPermitted(IDecisionManager inDecisionManager, UserContext inUserContext, UserAction inParentAction, UserAction inAction, List<UserAction> inParentActions) {
        if (isActionPermitted(inDecisionManager, inUserContext, inAction)) {
            if (!inParentActions.isEmpty()) {
                if (!inParentActions.contains(inParentAction)) {
                    addMenuNode(inParentAction);
                    inParentActions.add(inParentAction);
                }
            } else {
                addMenuNode(inParentAction);
                inParentActions.add(inParentAction);
            }
            addToActionsMenu(inParentAction, inAction, "UnitFacilityVisit", _ufvGkey);
        }
    }

    /**
     * Checks the global security grant first and returns false without asking the decision manager
     * when it is refused. Otherwise it asks the decision manager about this action on the
     * UnitFacilityVisit identified by _ufvGkey.
     */
    private boolean isActionPermitted(IDecisionManager inDecisionManager, UserContext inUserContext, final UserAction inAction) {

        boolean isGranted = ControllerHelper.isGrantedBySecurity(inAction, null);
        if (!isGranted) {
            return false;
        }
        boolean isAllowed = inDecisionManager.isAllowed(inUserContext, new DefaultInstanceBasedSecurable("UnitFacilityVisit",
                new Serializable[]{_ufvGkey}, SecurableActionElement.valueOf(inAction, null)), null);

        return isAllowed;
    }

    /**
     * Translates the logical id through _fieldMap and returns null for unregistered or
     * unqualifiable fields. For a mapped field _values must already be loaded by
     * obtainFreshValues.
     */
    @Nullable
    private Object getFieldValue(final MetafieldId inFieldId) {
        MetafieldId qualifiedFieldId = (MetafieldId) _fieldMap.get(inFieldId);
        if (qualifiedFieldId == null)
            return null;

        return _values.getFieldValue(qualifiedFieldId);
    }


    /**
     * Qualifies the id against UnitFacilityVisit for the main query. An id that cannot be
     * qualified is left out of the query but still mapped to null, so getFieldValue returns null
     * for it instead of failing.
     */
    private void resolveAndAddField(final MetafieldId inField) {

        MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");
        if (qualifiedField != null) {
            _qualifiedFields.add(qualifiedField);
        }

        _fieldMap.put(inField, qualifiedField);
    }

    /**
     * Same mapping as resolveAndAddField, but the qualified id goes into the list fetched by the
     * second query in obtainFreshValues, which appends its result to _values.
     */
    private void resolveAndAddExtraFields(final MetafieldId inField) {

        MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");
        if (_extraQualifiedFields != null) {
            _extraQualifiedFields.add(qualifiedField);
        }

        _fieldMap.put(inField, qualifiedField);
    }


    /**
     * Returns the unit's and the visit's flex fields merged into one value object, or null unless
     * both keys are known. The primary key entry is removed after the merge, so the merged holder
     * does not carry one entity's key.
     */
    @Nullable
    private ValueHolder getAllFlexFieldsFromDB() {

        if (_unitGkey != null && _ufvGkey != null) {

            // Get UNIT flex fields
            ValueObject flexFields = getFlexFields("INV007", "Unit", _unitGkey);
            // Get UFV flex fields
            ValueObject ufvflexFields = getFlexFields("INV007", "UnitFacilityVisit", _ufvGkey);

            flexFields.appendValueObject(ufvflexFields);
            flexFields.unsetFieldValue(MetafieldId.PRIMARY_KEY);

            return flexFields;
        }

        return null;
    }

    /**
     * Returns the unit key as last cached; it may be null until obtainFreshValues has loaded it.
     */
    protected Serializable getUnitGkey() {
        return _unitGkey;
    }


    /**
     * Set by the constructor only when it was given a visit key, and re-read from the values on
     * every obtainFreshValues.
     */
    private Serializable _unitGkey;
    /**
     * The unit equipment, equipment state, goods and hazard set keys are set only by
     * obtainFreshValues and stay null until it runs.
     */
    private Serializable _ueGkey;
    private Serializable _eqsGkey;
    private Serializable _gdsGkey;
    private Serializable _hazardsGkey;
    /**
     * Set only in the constructor, which fails rather than leave it null; every query, request and
     * command in this class uses it.
     */
    private Serializable _ufvGkey;
    /**
     * Raw map from a logical field id to its qualified id, filled by defineFields and read by
     * getFieldValue, mapField and addDescription.
     */
    private Map _fieldMap;
    private MetafieldIdList _qualifiedFields;
    private MetafieldIdList _extraQualifiedFields;
    /**
     * Field values for the current visit, replaced on every obtainFreshValues and changed in place
     * by addDescription.
     */
    private ValueObject _values;

    private final static Logger LOGGER = Logger.getLogger(UnitInspectorViewController.class);

}
