/*
 * Controls the unit inspector. Whatever selection opened it, createComponent resolves a
 * UnitFacilityVisit key into _ufvGkey and rewrites the arguments so the inspection's source is
 * that visit. It also publishes the key in the request context before the superclass builds the
 * component. shouldInspectionBeAdded then decides each variform tab from fields of the unit or the
 * visit, through getters that fall back to lookups when the cached keys are empty. dispose clears
 * the request-context key, and attachListeners registers a UnitInspectorListener; the request
 * context supplier has to be set before createComponent runs.
 */
package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.event.ICarinaUIEventManager;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitInspectorController extends DefaultArgoInspectorController implements ISecurableInspectionHelper {

    @Override
    @Nullable
    public Object createComponent(@NotNull String inVariformId, @Nullable Map<String, Object> inArguments) {
        RequestContext requestContext = getRequestContextSupplier().get();
        // "source" holds the selected primary keys; only the first is used, and a missing or empty
        // list gives a null key.
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        Serializable inGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;

        ISharedUiTableManager sourceTable = (ISharedUiTableManager) getAttribute("sourceTableSharedUiManager");
        // The entity name comes from the source table's "entityname" when there is a table,
        // otherwise from the arguments; with neither, the final else throws.
        String sourceEntityName = sourceTable == null ? null : (String) sourceTable.getAttribute("entityname");
        if (sourceEntityName == null && inArguments != null && !inArguments.isEmpty()) {
            sourceEntityName = (String) inArguments.get("entityname");
        }
        UserContext uc = requestContext.getUserContext();
        if ("UnitFacilityVisit".equals(sourceEntityName)) {
            _ufvGkey = inGkey;

            // if we're in the wrong facility for the unit then gkey should be null.
            // want to throw an exception saying that the unit isn't in our facility
            Serializable fcyGkey = ContextHelper.getFacilityKey(uc);
            // The facility name only feeds the error message; with no facility key it is null.
            Object fcyName = (fcyGkey == null) ? null : FrameworkPresentationUtils.getEntityFieldValue("Facility", fcyGkey, ArgoField.FCY_NAME);
            // A null inGkey throws nothing here; the check on _ufvGkey after the branches reports
            // it instead.
            if (_ufvGkey != null) {
                // The message is built first so that it can be logged when the lookup throws, and
                // thrown when no unit key results.
                String msg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_WRONG_FACILITY, new Object[]{fcyName, _ufvGkey});
                try {
                    // A failing lookup is logged, not rethrown; _unitGkey keeps its earlier value,
                    // and if that is null the check below throws msg.
                    _unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_UNIT_GKEY);
                } catch (Exception e) {
                    LOGGER.error(msg);
                }

                if (_unitGkey == null)
                    throw BizFailure.create(msg);
            }
        } else if ("Unit".equals(sourceEntityName)) {
            // get the active unit facility visit for the unit
            _ufvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", inGkey, InventoryField.UNIT_ACTIVE_UFV);
            // if no ufv found, the unit is unavailable unless the user is at scope level 3;
            // then ask the server for the unit's ufv in the facility
            if (_ufvGkey == null) {
                if (!uc.getScopeCoordinate().isValidScopeLevel(ScopeCoordinates.SCOPE_LEVEL_3)) {
                    String wrongFcyMsg = requestContext.getMessageTranslator().getMessage(InventoryPropertyKeys.UNIT_NOT_AVAILABLE_IN_LOGGED_IN_FACILITY);
                    throw BizFailure.create(wrongFcyMsg);
                }

                // The server request "invGetUfvForFacility" gets the unit key as its parameter;
                // its return value becomes the visit key, and a null return falls through to the
                // check below.
                BizRequest request = new BizRequest(uc);
                request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), inGkey);
                BizResponse response = CrudDelegate.executeBizRequest(request, "invGetUfvForFacility");
                _ufvGkey = (Serializable) response.getReturnValue();
            }

        } else if ("Unit".equals(sourceEntityName)) {
            _ufvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", inGkey, UnitField.UE_CURRENT_UFV);
        } else {
            throw BizFailure.create("called with inappropriate entity class: " + sourceEntityName);
        }

        // Every branch that doesn't throw ends here, so any path without a visit key fails, e.g. a
        // Unit with no active visit whose server lookup returns null.
        if (_ufvGkey == null) {
            throw BizFailure.create("selected Unit had no Active UFV");
        }

        // pass the ufv gkey on as the source of the inspection
        gkeys = new ArrayList<Serializable>(1);
        gkeys.add(_ufvGkey);
        if (inArguments != null) {
            // inArguments has to be mutable; with null arguments only the request-context
            // attribute below is set.
            inArguments.put("source", gkeys);

            inArguments.put("entityGkey", _ufvGkey);
            // entityPrimaryKeys gets the same single visit key as an array.
            inArguments.put("entityPrimaryKeys", gkeys.toArray(new Serializable[gkeys.size()]));
        }
        // Stored under the UFV_GKEY field id; dispose sets it back to null.
        requestContext.setAttribute(InventoryField.UFV_GKEY.getFieldId(), _ufvGkey);
        return super.createComponent(inVariformId, inArguments);
    }


    @Override
    public boolean shouldInspectionBeAdded(@NotNull String inVariformId) {
        // Reefer and power tabs show only when the unit requires power; a null value counts as
        // false.
        if ("INSPECTOR_REEFER".equals(inVariformId) || "FORM_POWER".equals(inVariformId)) {
            //if itRequiresPower, then return true.
            Boolean rp = (Boolean) getEntityFieldValue(UnitField.UNIT_REQUIRES_POWER);
            return (rp != null && rp);
        } else if ("INSPECTOR_EQUIPMENT".equals(inVariformId)) {
            // The equipment tab needs a primary equipment-state key on the visit, and the contents
            // tab needs a goods key on the unit.
            return getEqsGkey() != null;
        } else if ("FORM_CONTENTS".equals(inVariformId)) {
            return getGdsGkey() != null;
        } else if (doesVariformNeedsSecurityCheck(inVariformId)) {
            // INV009, INV081 and INV107 are decided by isInspectionSecurable from
            // ISecurableInspectionHelper.
            return isInspectionSecurable(inVariformId);
        } else if ("INV064".equals(inVariformId)) {
            // INV064 shows only when the TRUE_BILLS_OF_LADING setting is on for the current user.
            return InventoryConfig.TRUE_BILLS_OF_LADING.isOn(FrameworkPresentationUtils.getUserContext());
        }

        // Any other variform falls back to the superclass rule.
        return super.shouldInspectionBeAdded(inVariformId);
    }

    protected void attachListeners() {
        ICarinaUIEventManager carinaUIEventManager = (ICarinaUIEventManager) FrameworkPresentationUtils.getCarinaUIEventManager();
        // Without an event manager no listener is attached and _carinalistener is left unchanged.
        if (carinaUIEventManager != null) {
            // The listener receives this controller and its attributes as they are when this runs.
            _carinalistener = new UnitInspectorListener(this, getAttributes());
            carinaUIEventManager.addListener(_carinalistener);
        }
    }


    /**
     * override.  NULL out the ufv in requestContext.
     */
    @Override
    public void dispose() {
        setUfvInRequestContext(null);
        super.dispose();
    }

    /**
     * find the ufvgkey for this object, based on the gkey in the source attribute.
     *
     * @return ufv primary key
     */
    public Serializable getUfvGkey() {
        // The cached visit key wins; otherwise the first element of "source" is used, which
        // createComponent has already rewritten to the visit key when it received arguments.
        if (_ufvGkey != null) return _ufvGkey;
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        return gkeys.get(0);
    }

    public Supplier<RequestContext> getRequestContextSupplier() {
        return _requestContextSupplier;
    }

    public void setRequestContextSupplier(Supplier<RequestContext> inRequestContextSupplier) {
        _requestContextSupplier = inRequestContextSupplier;
    }

    private void setUfvInRequestContext(@Nullable final Serializable inUfvGkey) {
        RequestContext requestContext = getRequestContextSupplier().get();
        // A null request context skips the write.
        if (requestContext != null) {
            requestContext.setAttribute(InventoryField.UFV_GKEY.getFieldId(), inUfvGkey);
        }
    }

    @Nullable
    private Serializable getUnitGkey() {
        // The unit key is cached only by the UnitFacilityVisit branch of createComponent;
        // otherwise it is read from the visit on every call.
        if (_unitGkey != null) return _unitGkey;
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
    }

    @Nullable
    private Serializable getGdsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), InventoryField.UNIT_GOODS);
    }

    @Nullable
    private Object getEntityFieldValue(MetafieldId inFieldId) {
        // Values are read from the Unit entity, so inFieldId has to be a Unit field such as
        // UNIT_REQUIRES_POWER.
        return FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), inFieldId);
    }

    @Nullable
    private Serializable getEqsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_PRIMARY_EQS_GKEY);
    }

    private static Boolean doesVariformNeedsSecurityCheck(String inVariformId) {
        return ("INV009".equals(inVariformId)
                || "INV081".equals(inVariformId)
                || "INV107".equals(inVariformId));
    }


    private Supplier<RequestContext> _requestContextSupplier;
    /**
     * Set by createComponent and read through getUfvGkey.
     */
    private Serializable _ufvGkey = null;
    /**
     * Set only when the inspector was opened from a UnitFacilityVisit.
     */
    private Serializable _unitGkey = null;

    private static final Logger LOGGER = Logger.getLogger(UnitInspectorController.class);
}
