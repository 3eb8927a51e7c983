package com.talbero.inventory.presentation.controller;

import com.google.common.base.Strings;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.view.IIconProvider;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Unit inspector form. It can turn the unit id and related unit id into links that open the
 * equipment state dialog, relabels the related unit widgets by unit role, shows a cargo icon for
 * break bulk units, and shows the carriage row only for units mounted on a chassis.
 */
public class UnitInspectorIconFormController extends UnitBaseFormController {

	/**
	 * Set by both link listeners at click time, so it holds the equipment state gkey of whichever
	 * link was clicked last.
	 */
	private Serializable _eqsGkey;

	@Override
	protected void configure() {
		super.configure();
        //If the controller is configured as "InspectorForm", make the unit id and related unit id widgets behave as links
        Boolean isInspectorForm = AttributeUtils.getAttributeAsBooleanOrDefault(getAttribute("inspectorForm"), false);
        if(isInspectorForm) {
            ICarinaWidget unitIdWidget = getUnitIdWidget();
            if (unitIdWidget != null) {
                // Each widget opts in through its own field usage. createFormWidget clears this
                // flag for the unit id when there is no equipment state gkey, so no listener is
                // added in that case.
                Object linkLabelAttribute = unitIdWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
                boolean isLink = AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false);
                // The unit id link also needs the equipment view or edit privilege. The related
                // unit link below has no privilege check.
                if (isLink && isEqLinkAllowed()) {
                    unitIdWidget.addEventListener(new AbstractCarinaEventListener() {
                        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                            // Values are read when the link is clicked, not during configure, so
                            // the link follows what the form currently shows.
                            final Serializable eqsGkey = (Serializable) getFieldValue(InventoryField.EQS_GKEY);
                            // This lookup works as an existence check: the dialog opens only when
                            // the equipment state entity resolves to a gkey.
                            UnitInspectorIconFormController.this._eqsGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
                                    "EquipmentState", eqsGkey, InventoryField.EQS_GKEY);
                            if (UnitInspectorIconFormController.this._eqsGkey != null) {
                                final VariformUiCommand command = new VariformUiCommand("INV039");
                                // Opens as a non-modal dialog, so the inspector stays usable while
                                // the dialog is open.
                                command.setAttribute("modalDialog", false);
                                command.setAttribute("destination", DestinationEnum.DIALOG);
                                command.execute(null, new Serializable[]{eqsGkey});
                            }
                        }
                    });
                }
            }
            ICarinaWidget unitRelatedWidget = getFormWidget(InventoryGuiMetafield.RELATED_UNIT_ID);
            if (unitRelatedWidget != null) {
                Object linkLabelAttribute = unitRelatedWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
                boolean isLink = AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false);
                if (isLink) {
                    unitRelatedWidget.addEventListener(new AbstractCarinaEventListener() {
                        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                            // Uses the related equipment state gkey of the facility visit, not the
                            // unit's own gkey.
                            final Serializable relatedGKey = (Serializable) getFieldValue(UnitField.UFV_RELATED_EQS_GKEY);
                            UnitInspectorIconFormController.this._eqsGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
                                    "EquipmentState", relatedGKey, InventoryField.EQS_GKEY);
                            if (UnitInspectorIconFormController.this._eqsGkey != null) {
                                final VariformUiCommand relatedEntityCommand = new VariformUiCommand("INV039");
                                relatedEntityCommand.setAttribute("destination", DestinationEnum.DIALOG);
                                relatedEntityCommand.setAttribute("modalDialog", false);
                                relatedEntityCommand.execute(null, new Serializable[]{relatedGKey});
                            }
                        }
                    });
                }
            }
        }
	}

    /**
     * configure reads this same attribute from the widget's field usage. Clearing it here
     * therefore stops the unit id from becoming a link. This changes the passed field usage object
     * itself.
     */
    @Override
    protected ICarinaWidget createFormWidget(final FieldUsage inFieldUsage) {
        //If there's no equipment state gkey, do not setup clickable link for Unit ID. Simply render a label.
        if(UnitField.UFV_UNIT_ID.equals(inFieldUsage.getMetafieldId()) &&
                getFieldValue(InventoryField.EQS_GKEY) == null) {
            inFieldUsage.setAttribute("appearAsALinkInInspectorView", false);
        }
        return super.createFormWidget(inFieldUsage);
    }

    /**
     * @return the unit id field as a carina widget
     */
    @Nullable
    protected ICarinaWidget getUnitIdWidget() {
        // Returns null when the form has no unit id widget.
        return getFormWidget(UnitField.UFV_UNIT_ID);
    }

    /**
     * Changes labels of the related unit id and role widgets according to the unit role.
     * <p>
     * Supported related unit cases are hard coded in this method. Those cases are;  <br/>
     * <br/>
     * a) If unit role value is {@code EqUnitRoleEnum.PRIMARY} OR {@code EqUnitRoleEnum.ACCESSORY_ON_CHS} then
     *    change related unit id and role labels to <b>CHASSIS</b> type related labels.
     * b) If unit role value is {@code EqUnitRoleEnum.ACCESSORY} then
     *    change related unit id and role labels to <b>CONTAINER</b> type related labels.
     * c) If unit role value is {@code EqUnitRoleEnum.PAYLOAD} then
     *    If related unit's equip type's class is container then change related unit id and role labels
     *    to <b>CONTAINER</b> type related labels.
     *    If related unit's equip type's class is chassis then change related unit id and role labels to
     * <ul>
     *     <li>
     *        <b>CASSETTE</b> type related labels if the equip type is defined as chassis cassette in the system. </li><br/>
     *     <li><b>CHASSIS</b> type related labels if the equip type is not defined as chassis cassette in the system.
     *     </li>
     * </ul>
     */
    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Forms without the role widget skip relabelling altogether.
        ICarinaWidget unitRoleWidget = getFormWidget(InventoryGuiMetafield.UNIT_EQ_ROLE);
        if (unitRoleWidget == null) {
            return;
        }
        // The role is read from the widget, so it reflects the values just assigned. A null or
        // unlisted role leaves the labels unchanged.
        EqUnitRoleEnum role = (EqUnitRoleEnum) unitRoleWidget.getValue();
        MessageTranslator translator = PresentationContextUtils.getRequestContext().getMessageTranslator();

        if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(role) ||
                EqUnitRoleEnum.PRIMARY.equals(role)) {
            configureRelatedUnitWidgets(translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CHASSIS_UNIT_ID),
                    translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CHASSIS_UNIT_ROLE));

        } else if (EqUnitRoleEnum.ACCESSORY.equals(role)) {
            configureRelatedUnitWidgets(translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CONTAINER_UNIT_ID),
                    translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CONTAINER_UNIT_ROLE));

        } else if (EqUnitRoleEnum.PAYLOAD.equals(role)) {
            // For payload the labels depend on the related unit's equipment type. If the type or
            // its class cannot be found, the labels stay unchanged, and so do classes other than
            // container and chassis.
            Serializable equipTypeGkey = findRelatedUnitEquipTypeGkey();
            EquipClassEnum eqClass = findEquipTypeClass(equipTypeGkey);
            if (eqClass != null && eqClass == EquipClassEnum.CONTAINER) {
                configureRelatedUnitWidgets(translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CONTAINER_UNIT_ID),
                        translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CONTAINER_UNIT_ROLE));

            } else if (eqClass != null && eqClass == EquipClassEnum.CHASSIS) {
                if (Boolean.TRUE.equals(isCassette(equipTypeGkey))){
                    configureRelatedUnitWidgets(translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CASSETTE_UNIT_ID),
                        translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CASSETTE_UNIT_ROLE));
                }
                else{
                    configureRelatedUnitWidgets(translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CHASSIS_UNIT_ID),
                        translator.getMessage(InventoryPropertyKeys.UNIT_INSPECTOR_RELATED_CHASSIS_UNIT_ROLE));
                }
            }
        }
    }

    /**
     * Changes labels of related unit id and related role widgets with given value.
     * <p>
     *  To update labels, following 'displayShortLabels' attribute should be true.
     *
     * <pre>
     * <widget metafield="UnitEq.UnitRole" display="LABEL_WITHOUT_VALUE"/>
     * .
     * .
     * <widget metafield="UnitRelated.UnitId" display="LABEL_WITH_VALUE"/>
     * <widget metafield="RelUnitUnitRole.UnitRole" display="LABEL_WITH_VALUE"/>
     * .
     * .
     * <attribute key="displayShortLabels" value="true"/>
     *   </pre>
     * </p>
     * @param inLabelIdText given label value for related unit id widget
     * @param inLabelRoleText given label value for related unit role widget
     */
    private void configureRelatedUnitWidgets(String inLabelIdText, String inLabelRoleText) {
        ICarinaWidget relUnitIdWidget = getFormWidget(InventoryGuiMetafield.RELATED_UNIT_ID);
        ICarinaWidget relUnitRoleWidget = getFormWidget(InventoryGuiMetafield.RELATED_UNIT_EQ_ROLE);
        // Labels are touched only when the form sets "displayShortLabels" to true and has a
        // related unit id widget.
        boolean displayShortLabel = AttributeUtils.getAttributeAsBooleanOrDefault(getAttribute("displayShortLabels"), false);
        if(displayShortLabel && relUnitIdWidget != null) {
            if (!Strings.isNullOrEmpty(inLabelIdText)){
                relUnitIdWidget.setWidgetShortLabelText(inLabelIdText);
                if (relUnitRoleWidget != null) {
                    relUnitRoleWidget.setWidgetShortLabelText(inLabelRoleText);
                }
            } else if (! Strings.isNullOrEmpty(inLabelRoleText)) {
                relUnitIdWidget.setWidgetLabelText(inLabelIdText);
                if (relUnitRoleWidget != null) {
                    relUnitRoleWidget.setWidgetLabelText(inLabelRoleText);
                }
            }
        }
    }

    /**
     * <p>Breakbulk units show their cargo icon, falling back to a default icon.
     * <p>{@inheritDoc}
     */
    @Override
    protected byte[] setNonChartImageValueIfNull(Metafield inMetafield, ValueHolder inOriginalValues)
    {
        // Break bulk units get their icon from a server request. Every other freight kind uses the
        // superclass behaviour.
        if(isBreakBulk()) {
            final RequestContext requestContext = PresentationContextUtils.getRequestContext();
            final BizRequest req = new BizRequest(requestContext.getUserContext());
            req.setParameter(InventoryField.UFV_GKEY.getFieldId(), getUfvGkey());
            // The request is keyed by the facility visit gkey only.
            BizResponse res = CrudDelegate.executeBizRequest(req, "invGetUnitCargoIcon");
            byte[] iconByteArray = (byte[]) res.getValueObject(null).getFieldValue(InventoryBizMetafield.UNIT_CARGO_ICON);
            // When no cargo icon is stored, the bundled 24x24 image is rendered at 20x20 through
            // the icon provider bean.
            if(iconByteArray == null) {
                IconId icon = IconId.getInstance("/images/cubes_24X24.png");
                List<IconId> icons = new ArrayList<IconId>();
                icons.add(icon);
                IIconProvider iconProvider = (IIconProvider) requestContext.getBean("iconProvider");
                if (iconProvider != null) {
                    iconByteArray = iconProvider.getIconAsByteArray(icons, 20, 20, null);
                }
            }
            // Returns null if there is neither a stored icon nor an icon provider bean.
            return iconByteArray; 
        } else {
            return super.setNonChartImageValueIfNull(inMetafield, inOriginalValues);
        }
    }
    
    private boolean isBreakBulk() {
          // Goes through getFieldValue, so it still works before form values are loaded. A null
          // freight kind counts as not break bulk.
          FreightKindEnum freightKind = ((FreightKindEnum)getFieldValue(UnitField.UFV_FREIGHT_KIND));
          return FreightKindEnum.BBK.equals(freightKind);
    }
    
    /**
     * Qualifies the metafield against the form's entity and prefers the values already loaded in
     * the form. When that value is missing or null, it looks the field up on the entity by gkey. A
     * field that really is null is therefore looked up again on every call.
     */
    private Object getFieldValue(MetafieldId inMetafieldId) {
        inMetafieldId = UnitField.getQualifiedField(inMetafieldId, getEntityName());
        Object value = null;
        if (getValues() != null) {
            value = getValues().getFieldValue(inMetafieldId);
        }
        if (value == null) {
            value = FrameworkPresentationUtils.getEntityFieldValue(getEntityName(), getEntityGkey(), inMetafieldId);
        }
        return value;
    }

	/**
	 * The related unit id and role rows and the carriage row are mutually exclusive. A unit
	 * mounted on a chassis shows the carriage row instead of the related unit rows.
	 */
	@Override
	protected boolean includeField(FieldUsage inFieldUsage) {
        final MetafieldId fieldId = inFieldUsage.getMetafieldId();
        if (UnitField.UFV_RELATED_UNIT_ID.equals(fieldId) || UnitField.UFV_RELATED_ROLE.equals(fieldId)) {
                return !isMountedOnChassis();
        } else if (UnitField.UNIT_CARRIAGE_UE_EQ_ID.equals(fieldId)) {
			    return isMountedOnChassis();
			}
		return super.includeField(inFieldUsage);
	}

    /**
     * The carriage row shows the chassis of a unit mounted on one.
     * <p>{@inheritDoc}
     */
    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        // The carriage widget ignores inValue and shows the unit's chassis instead. When the unit
        // is not mounted, the widget is left untouched.
        if (UnitField.UNIT_CARRIAGE_UE_EQ_ID.equals(inWidget.getMetafieldId())) {
            if (isMountedOnChassis()) {
                inWidget.setValue(getFieldValue(UnitField.UFV_UNIT_CHS));
            }
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }

    private boolean isMountedOnChassis() {
        // True only when the related role is CARRIAGE and the unit role is payload or primary. A
        // null in either role gives false.
        final EqUnitRoleEnum relatedUnitRole = (EqUnitRoleEnum) getFieldValue(UnitField.UFV_RELATED_ROLE);
        final EqUnitRoleEnum unitRole = (EqUnitRoleEnum) getFieldValue(UnitField.UFV_UNIT_ROLE);
        //Payload and primary roles could be on chassis as payload
        return EqUnitRoleEnum.CARRIAGE.equals(relatedUnitRole) && (EqUnitRoleEnum.PAYLOAD.equals(unitRole) || EqUnitRoleEnum.PRIMARY.equals(unitRole));
    }

    /**
     * Tells whether the given equip type is a chassis cassette
     */
    @Nullable
    private static Boolean isCassette(Serializable inEquipTypeGkey) {
        // May return null when the flag is not set on the equipment type.
        return (Boolean) FrameworkPresentationUtils.getEntityFieldValue("EquipType", inEquipTypeGkey, ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE);
    }

    /**
     * Tries to find equipment type gkey for related unit id
     */
    @Nullable
    private Serializable findRelatedUnitEquipTypeGkey() {
        // Resolves unit id to unit gkey, then to its primary equipment type. A null at any step
        // gives null.
        Serializable eqTypeGkey = null;
        ICarinaWidget relUnitIdWidget = getFormWidget(InventoryGuiMetafield.RELATED_UNIT_ID);
        if(relUnitIdWidget != null) {
            String relUnitId = (String) relUnitIdWidget.getValue();
            if(relUnitId != null) {
                Serializable relUnitGkey = FrameworkPresentationUtils.getEntityPrimaryKey("Unit", relUnitId, InventoryField.UNIT_ID);
                if(relUnitGkey != null) {
                    eqTypeGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
                            "Unit", relUnitGkey, InventoryField.UNIT_PRIMARY_EQTYPE);
                }
            }
        }
        return eqTypeGkey;
    }

    /**
     * Tries to find associated equip type's class
     */
    @Nullable
    private static EquipClassEnum findEquipTypeClass(Serializable inEqTypeGkey) {
        EquipClassEnum eqClass = null;
        if(inEqTypeGkey != null) {
            eqClass= (EquipClassEnum)FrameworkPresentationUtils.getEntityFieldValue(
                    "EquipType", inEqTypeGkey, ArgoRefField.EQTYP_CLASS);
        }
        return eqClass;
    }

    /**
     * @return true if and only if the context privileges allow viewing of EquipmentState associated with the Unit
     */
    private Boolean isEqLinkAllowed() {
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        // Either privilege is enough; the link is refused only when both are denied.
        if (!ArgoPrivs.EQUIPMENT_STATUS_VIEW.isAllowed(uc) && !ArgoPrivs.EQUIPMENT_EDIT.isAllowed(uc)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
