/*
 * Supports unit inspector forms that show transit information. It chooses which carrier visit,
 * time and restow widgets are visible from the unit's transit state and category. It also turns
 * carrier visit id widgets into links that open the vessel, train or truck visit inspector.
 * Implementers supply getFromPreFetchedValues, which every decision here reads.
 * setCvWidgetsVisibilityAndLinks hides the whole transit field set, reveals one state's fields and
 * calls addCvIdLinkIfNeeded for each carrier visit id field it shows.
 * updatLinkAttributeIfCvIdField clears the link attribute that addCvIdLinkIfNeeded reads from a
 * widget's field usage before attaching a listener.
 */
package com.talbero.inventory.presentation.inspector;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface IUnitInspectorFormTransitInfoHelper {

    /**
     * These are the screen keys passed to isActionAllowed when a carrier visit link is clicked,
     * one per carrier mode.
     */
    public static final String VESSEL_VISIT_DETAILS = "VesselVisitDetails";
    public static final String TRAIN_VISIT_DETAILS = "TrainVisitDetails";
    public static final String TRUCK_VISIT_DETAILS = "TruckVisitDetails";
    /**
     * These are the variform ids opened by those links; the listener builds a VariformUiCommand
     * from the one that matches the allowed mode.
     */
    public static final String INSPECTOR_VESSEL_VISIT = "INSPECTOR_VESSEL_VISIT";
    public static final String TRAIN_INSPECTOR = "TRAIN_INSPECTOR";
    public static final String INSPECTOR_TRUCK_VISIT = "INSPECTOR_TRUCK_VISIT";

    /**
     * Maps each carrier visit id display field to the field holding that visit's gkey; its four
     * keys are exactly the ids tested in updatLinkAttributeIfCvIdField, so the lookup there always
     * finds a field.
     */
    public static final Map<MetafieldId, MetafieldId> CV_FIELDS = new ImmutableMap.Builder<MetafieldId, MetafieldId>().
            put(UnitField.UFV_DECLARED_IB_ID, UnitField.UFV_DECLARED_IB_CVD).put(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD).
            put(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD).put(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD).build();
    /**
     * Lists every widget that setCvWidgetsVisibilityAndLinks may reveal; all are hidden first so
     * that only the fields of the current transit state end up visible.
     */
    public static final MetafieldId[] SHOW_HIDE_TRANSIT_FIELDS = new MetafieldId[]{InventoryField.UFV_RESTOW_TYPE, UnitField.UFV_DECLARED_IB_ID, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED,
            UnitField.UFV_DECLARED_IB_CVD_ETA, UnitField.UFV_INTENDED_OB_ETD, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL,
            UnitField.UFV_TIME_IN, UnitField.UFV_INTENDED_OB_ETD, UnitField.UFV_TIME_OF_LOADING, UnitField.UFV_TIME_OUT,UnitField.UFV_TIME_COMPLETE};

    /**
     * Contains every field the default methods read through getFromPreFetchedValues: category,
     * transit state, the four carrier mode fields and the four carrier visit gkey fields that
     * CV_FIELDS points to, plus restow type.
     */
    public static final MetafieldIdList UFV_QUERY_FIELDS = new MetafieldIdList(new MetafieldId[]{
            UnitField.UFV_UNIT_CATEGORY,
            InventoryField.UFV_RESTOW_TYPE,
            UnitField.UFV_DECLARED_IB_CVD,
            UnitField.UFV_DECLARED_IB_MODE,
            UnitField.UFV_INTENDED_OB_CVD,
            UnitField.UFV_INTENDED_OB_CARRIER_MODE,
            UnitField.UFV_ACTUAL_IB_CVD,
            UnitField.UFV_ACTUAL_IB_CARRIER_MODE,
            UnitField.UFV_ACTUAL_OB_CVD,
            UnitField.UFV_ACTUAL_OB_CARRIER_MODE,
            InventoryField.UFV_TRANSIT_STATE});


    /**
     * Each state test compares against a single enum constant, so a null state makes every one of
     * them false.
     */
    public static boolean isLoaded(UfvTransitStateEnum inTransitState) {
        return UfvTransitStateEnum.S60_LOADED.equals(inTransitState);
    }

    public static boolean isDeparted(UfvTransitStateEnum inTransitState) {
        return UfvTransitStateEnum.S70_DEPARTED.equals(inTransitState);
    }

    public static boolean isRetired(UfvTransitStateEnum inTransitState) {
        return UfvTransitStateEnum.S99_RETIRED.equals(inTransitState);
    }

    public static boolean isAdvisedOrInbound(UfvTransitStateEnum inTransitState) {
        return (UfvTransitStateEnum.S10_ADVISED.equals(inTransitState) || UfvTransitStateEnum.S20_INBOUND.equals(inTransitState));
    }

    /* *
     * Turns off the inspector link on a carrier visit id field when no carrier visit is known for it.
     * */
    default void updatLinkAttributeIfCvIdField(FieldUsage inFieldUsage) {
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        // Only the four carrier visit id fields are affected; any other field usage is left
        // untouched.
        if (UnitField.UFV_DECLARED_IB_ID.equals(fieldId) ||
                InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED.equals(fieldId) ||
                InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL.equals(fieldId) ||
                InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL.equals(fieldId)) {
            MetafieldId cvdField = CV_FIELDS.get(fieldId);
            Object cvdGkey = getFromPreFetchedValues(cvdField);
            // The attribute is only ever switched off here; when a gkey is known the existing
            // setting stays, so this method cannot turn a field into a link.
            if (cvdGkey == null) {
                inFieldUsage.setAttribute("appearAsALinkInInspectorView", false);
            }
        }
    }

    /**
     * The implementer supplies this value; a null result means no value, for example no carrier
     * visit, an unknown category or a null transit state.
     */
    @Nullable
    Object getFromPreFetchedValues(MetafieldId inFieldId);

    /**
     * Fields without a widget on this form are skipped, so the same field list works for forms
     * that show only some of them.
     */
    default void hideWidgets(MetafieldId[] inFieldIds, IFormController inFormController) {
        for (MetafieldId fieldId : inFieldIds) {
            ICarinaWidget widget = inFormController.getFormWidget(fieldId);
            if (widget != null) {
                widget.setVisible(false);
            }
        }
    }

    default void showWidget(MetafieldId inFieldId, IFormController inFormController) {
        ICarinaWidget widget = inFormController.getFormWidget(inFieldId);
        if (widget != null) {
            widget.setVisible(true);
        }
    }

    /**
     * Worked case: with a null transit state, the advised, loaded and departed tests are false and
     * isRetired(null) is false too. The not-retired branch therefore runs and shows the actual
     * inbound and intended outbound visits with time in and intended departure.
     */
    default void setCvWidgetsVisibilityAndLinks(Serializable inUfvGkey, IFormController inFormController) {
        hideWidgets(SHOW_HIDE_TRANSIT_FIELDS, inFormController);
        Object category = getFromPreFetchedValues(UnitField.UFV_UNIT_CATEGORY);
        // Restow type is revealed only for through units, whatever the transit state.
        if (UnitCategoryEnum.THROUGH.equals(category)) {
            showWidget(InventoryField.UFV_RESTOW_TYPE, inFormController);
        }
        UfvTransitStateEnum transitState = (UfvTransitStateEnum) getFromPreFetchedValues(InventoryField.UFV_TRANSIT_STATE);
        // Advised or inbound units show the declared inbound and intended outbound visit ids with
        // their ETA and ETD.
        if (isAdvisedOrInbound(transitState)) {
            addCvIdLinkIfNeeded(UnitField.UFV_DECLARED_IB_MODE, UnitField.UFV_DECLARED_IB_ID, UnitField.UFV_DECLARED_IB_CVD, inFormController, inUfvGkey);
            addCvIdLinkIfNeeded(UnitField.UFV_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD, inFormController, inUfvGkey);
            //UFV_DECLARED_IB_ID
            showWidget(UnitField.UFV_DECLARED_IB_ID, inFormController);
            //UFV_CV_PLUS_OPR_O_B_INTENDED
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, inFormController);
            //UFV_DECLARED_IB_CVD_ETA
            showWidget(UnitField.UFV_DECLARED_IB_CVD_ETA, inFormController);
            //UFV_INTENDED_OB_ETD
            showWidget(UnitField.UFV_INTENDED_OB_ETD, inFormController);
        } else if (isLoaded(transitState)) {
            // Loaded units show both actual visits with time in and time of loading.
            addCvIdLinkIfNeeded(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD, inFormController, inUfvGkey);
            addCvIdLinkIfNeeded(UnitField.UFV_ACTUAL_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD, inFormController, inUfvGkey);
            //UFV_CV_PLUS_OPR_I_B_ACTUAL
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, inFormController);
            //UFV_CV_PLUS_OPR_O_B_ACTUAL
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, inFormController);
            //UFV_TIME_IN
            showWidget(UnitField.UFV_TIME_IN, inFormController);
            //UFV_TIME_OF_LOADING
            showWidget(UnitField.UFV_TIME_OF_LOADING, inFormController);
        }else if (isDeparted(transitState)) {
            // Departed units show the same actual visits, but with time out in place of time of
            // loading.
            addCvIdLinkIfNeeded(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD, inFormController, inUfvGkey);
            addCvIdLinkIfNeeded(UnitField.UFV_ACTUAL_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, UnitField.UFV_ACTUAL_OB_CVD, inFormController, inUfvGkey);
            //UFV_CV_PLUS_OPR_I_B_ACTUAL
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, inFormController);
            //UFV_CV_PLUS_OPR_O_B_ACTUAL
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL, inFormController);
            //UFV_TIME_IN
            showWidget(UnitField.UFV_TIME_IN, inFormController);
            showWidget(UnitField.UFV_TIME_OUT, inFormController);
        }else if (!isRetired(transitState)) {
            // Any remaining non-retired state, including null, shows the actual inbound and
            // intended outbound visits.
            addCvIdLinkIfNeeded(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD, inFormController, inUfvGkey);
            addCvIdLinkIfNeeded(UnitField.UFV_INTENDED_OB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, UnitField.UFV_INTENDED_OB_CVD, inFormController, inUfvGkey);
            //UFV_CV_PLUS_OPR_I_B_ACTUAL
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, inFormController);
            //UFV_CV_PLUS_OPR_O_B_INTENDED
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED, inFormController);
            //UFV_TIME_IN
            showWidget(UnitField.UFV_TIME_IN, inFormController);
            //UFV_INTENDED_OB_ETD
            showWidget(UnitField.UFV_INTENDED_OB_ETD, inFormController);
        }else {
            // Retired units show only the actual inbound visit and the in, complete and out times.
            addCvIdLinkIfNeeded(UnitField.UFV_ACTUAL_IB_CARRIER_MODE, InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, UnitField.UFV_ACTUAL_IB_CVD, inFormController, inUfvGkey);
            //UFV_CV_PLUS_OPR_I_B_ACTUAL
            showWidget(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL, inFormController);
            //UFV_TIME_IN
            showWidget(UnitField.UFV_TIME_IN, inFormController);
            showWidget(UnitField.UFV_TIME_COMPLETE, inFormController);
            showWidget(UnitField.UFV_TIME_OUT, inFormController);
        }
    }

    /**
     * Returns without a link when the form lacks the id widget or the visit has no carrier visit
     * gkey. The gkey is read from the UnitFacilityVisit entity by the visit's gkey, while the
     * carrier mode comes from the prefetched values.
     */
    default void addCvIdLinkIfNeeded(MetafieldId inCarrierModeField, MetafieldId inCvIdField, MetafieldId inCvdField, IFormController inFormController, Serializable inUfvGkey) {
            ICarinaWidget cvIdFieldWidget = inFormController.getFormWidget(inCvIdField);
            if (cvIdFieldWidget == null) {
                return;
            }
            Serializable cvdGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", inUfvGkey, inCvdField);
            if (cvdGkey == null) {
                return;
            }
            final LocTypeEnum inMode = (LocTypeEnum) getFromPreFetchedValues(inCarrierModeField);
            addCvIdLinkIfNeeded(cvIdFieldWidget, cvdGkey, inMode);
    }

    /**
     * The listener is attached only when the widget's field usage asks to appear as a link; a
     * missing attribute defaults to false.
     */
    default void addCvIdLinkIfNeeded(ICarinaWidget inCvIdFieldWidget, Serializable inCvdGkey, final LocTypeEnum inInMode) {
        Object linkLabelAttribute = inCvIdFieldWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
        boolean showCvIdAsLink = AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false);
        if (showCvIdAsLink) {
            inCvIdFieldWidget.addEventListener(new AbstractCarinaEventListener() {
                @Override
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                    // Mode and permission are checked at click time. Each flag needs both the
                    // matching carrier mode and the user's inspect privilege for that visit, so a
                    // null or other mode, or a denied privilege, makes the click do nothing.
                    boolean isVessel = LocTypeEnum.VESSEL.equals(inInMode) && FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_VESSEL,
                            ArgoUserActions.VSL_INSPECT_VESSEL_VISIT, IUnitInspectorFormTransitInfoHelper.VESSEL_VISIT_DETAILS, new Serializable[]{inCvdGkey});
                    boolean isTrain = LocTypeEnum.TRAIN.equals(inInMode) && FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_TRAIN,
                            ArgoUserActions.RAIL_INSPECT_RAIL_VISIT, IUnitInspectorFormTransitInfoHelper.TRAIN_VISIT_DETAILS, new Serializable[]{inCvdGkey});
                    boolean isTruck = LocTypeEnum.TRUCK.equals(inInMode) && FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_TRUCK_VISIT,
                            ArgoUserActions.ROD_INSPECT_TRUCK_VISIT, IUnitInspectorFormTransitInfoHelper.TRUCK_VISIT_DETAILS, new Serializable[]{inCvdGkey});
                    if (isVessel || isTrain || isTruck) {
                        IBaseCommand command;
                        // At most one flag can be true because the mode is a single value; the
                        // chosen variform id names the inspector to open.
                        if (isVessel) {
                            command = new VariformUiCommand(IUnitInspectorFormTransitInfoHelper.INSPECTOR_VESSEL_VISIT);
                        } else if (isTrain) {
                            command = new VariformUiCommand(IUnitInspectorFormTransitInfoHelper.TRAIN_INSPECTOR);
                        } else {
                            command = new VariformUiCommand(IUnitInspectorFormTransitInfoHelper.INSPECTOR_TRUCK_VISIT);
                        }
                        // Opens the inspector as a non-modal dialog with the carrier visit gkey as
                        // its sole argument.
                        command.setAttribute("modalDialog", false);
                        command.setAttribute("destination", DestinationEnum.DIALOG);
                        command.execute(null, new Serializable[]{inCvdGkey});
                    }
                }
            });
        }
    }
}
