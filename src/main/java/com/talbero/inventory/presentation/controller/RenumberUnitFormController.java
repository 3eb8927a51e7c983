/*
 * Renumbers a unit: the form shows the selected unit's current id read-only, takes a new id, and
 * submits the change through an "invRenumber" request. On success, the first row of the response
 * supplies the visit key, the old and new ids for the message, and whether the unit still has an
 * active visit, which decides whether the inspect button is enabled. The form then shows the new
 * id as the old one and clears the new id field. For the attached-unit variant the entity is
 * forced to Unit, and its key comes from the "source" attribute.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenumberUnitFormController extends DefaultShowUnitDigitsFormController {


    /**
     * True only for the variform "FORM_ATTACHED_UNIT_RENUMBER". It is set in initForm and read by
     * getEntityName and getEntityGkey.
     */
    private boolean _isAttachedEquipment;

    public RenumberUnitFormController() {
    }

    public RenumberUnitFormController(@NotNull RequestContext inRequestContext,@NotNull IPresentationHelper inPresentationHelper) {
        super(inRequestContext, inPresentationHelper);
    }

    @Override
    public boolean initForm() {
        // Set before super.initForm so that any call to getEntityName or getEntityGkey made during
        // it already sees the attached-unit variant.
        _isAttachedEquipment = "FORM_ATTACHED_UNIT_RENUMBER".equals(getVariform().getVariformId());
        return super.initForm();
    }

    @Override
    public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
        MetafieldId metafieldId = inWidget.getMetafieldId();
        // The old id widget ignores the supplied value and instead shows the id looked up for the
        // current entity.
        if (InventoryBizMetafield.UNIT_OLD_ID.equals(metafieldId)) {
            String selectedUnitId = getSelectedUnitValue(getSelectedEntityName(), getEntityName(), getEntityGkey());
            inWidget.setValue(selectedUnitId);
        } else {
            super.setWidgetValue(inWidget, inValue);
        }
    }

    @Nullable
    final String getSelectedUnitValue(String inSelectedEntityName, String inEntityName, Serializable inEntityGkey) {
        String selectedUnitId;
        if ("Unit".equals(inSelectedEntityName) || "Unit".equals(inEntityName)) {
            selectedUnitId = (String) getPresentationHelper().getEntityFieldValue("Unit", inEntityGkey, UnitField.UE_EQ_ID_FULL);
        } else if ("UnitFacilityVisit".equals(inSelectedEntityName) || "UnitFacilityVisit".equals(inEntityName)) {
            selectedUnitId = (String) getPresentationHelper().getEntityFieldValue("UnitFacilityVisit", inEntityGkey, UnitField.UFV_UNIT_ID);
        } else {
            selectedUnitId = (String) getPresentationHelper().getEntityFieldValue("Unit", inEntityGkey, UnitField.UNIT_ID);
        }
        return selectedUnitId;
    }

    @Override
    protected void configure() {
        super.configure();
        // The old unit id is read-only
        final ICarinaWidget oldIdW = getFormWidget(InventoryBizMetafield.UNIT_OLD_ID);
        if (oldIdW != null) {
            oldIdW.setEnabled(false);
        }
        createUnitIdListener();
    }

    private void createUnitIdListener() {
        final ICarinaWidget unitIdWidget = getFormWidget(InventoryBizMetafield.UNIT_NEW_ID);
        if (unitIdWidget != null) {
            // Each change to the new id widget is handled by an EquipmentIdListener.
            unitIdWidget.addFormValueListener(new EquipmentIdListener());
        }
    }

    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new DefaultShowUnitDigitSubmitFormCommand(this, "invRenumber") {
            protected void augmentRequest(BizRequest inBizRequest) {
                inBizRequest.setParameter("ENTITY_NAME", getFormController().getSelectedEntityName());
                // Prefers the key of a unit picked on the form; when there is none, the form's own
                // entity key is sent.
                inBizRequest.setParameter("PRIMARY_KEY", getFormController().getSelectedPrimaryKey() != null ? getFormController().getSelectedPrimaryKey() : getFormController().getEntityGkey());
            }

            @Override
            protected void handleResponse(BizResponse inResponse) {
                super.handleResponse(inResponse);
                if (!inResponse.hasRequestFailed()) {
                    // Display the message on the UI
                    QueryResult qr = inResponse.getQueryResult();
                    // The visit key is kept on the controller so that getUfvKey and updateModels
                    // below work with the renumbered visit.
                    RenumberUnitFormController.this._ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);

                    Object eqIdFm = qr.getValue(0, InventoryBizMetafield.UNIT_OLD_ID);
                    Object eqIdTo = qr.getValue(0, InventoryBizMetafield.UNIT_NEW_ID);

                    Object[] parms = new Object[]{eqIdFm, eqIdTo};
                    setSuccessMsg(getPresentationHelper().getTranslation(InventoryPropertyKeys.RENUMBER_EFFECTED, parms));

                    // The new id becomes the old one and the new id field is emptied, so the same
                    // unit can be renumbered again without reopening the form.
                    RenumberUnitFormController.this.assignField(InventoryBizMetafield.UNIT_OLD_ID, eqIdTo);
                    RenumberUnitFormController.this.assignField(InventoryBizMetafield.UNIT_NEW_ID, null);
                    Object activeUfv = null;
                    // With no visit key, or no unit for it, activeUfv stays null and the inspect
                    // button is disabled.
                    if (RenumberUnitFormController.this.getUfvKey() != null) {
                        Serializable unitGkey = (Serializable) getPresentationHelper().getEntityFieldValue(
                                "UnitFacilityVisit", RenumberUnitFormController.this.getUfvKey(), UnitField.UFV_UNIT_GKEY);
                        if (unitGkey != null) {
                            activeUfv = getPresentationHelper().getEntityFieldValue(
                                    "Unit", unitGkey, UnitField.UNIT_ACTIVE_UFV);
                        }
                    }
                    // Inspection is only possible for a unit with an active visit
                    RenumberUnitFormController.this.getInspectButton().setEnabled(activeUfv != null);
                } else {
                    RenumberUnitFormController.this.getInspectButton().setEnabled(false);
                }
                if (!inResponse.hasRequestFailed()) {
                    updateModels(RenumberUnitFormController.this._ufvKey);
                }
                // Reset the previously selected unit and re-enable the unit id
                else if (RenumberUnitFormController.this.getSelectedPrimaryKey() != null) {
                    RenumberUnitFormController.this.setPreSelectedUnit(null, null);
                    RenumberUnitFormController.this.getUnitIdWidget().setEnabled(true);
                }
            }
        };
    }

    @Override
    public String getEntityName() {
        if (_isAttachedEquipment) {
            return "Unit";
        }
        return super.getEntityName();
    }

    @Override
    public Serializable getEntityGkey() {
        if (_isAttachedEquipment) {
            // The "source" attribute is read as a list of keys and only its first entry is used;
            // an empty list falls back to the inherited key.
            List<Serializable> source = (List<Serializable>) getAttribute("source");
            if (!source.isEmpty()) {
                return source.get(0);
            }
        }
        return super.getEntityGkey();
    }
}
