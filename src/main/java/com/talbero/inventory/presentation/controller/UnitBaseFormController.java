package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.security.SecurableActionElement;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.talbero.security.business.entity.DefaultInstanceBasedSecurable;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.springframework.security.ConfigAttributeDefinition;

/***
 *
 * Represents common functionality for multiple commands that reference Unit and GB - BL; DO; AO; GdsHazards;
 */
public class UnitBaseFormController extends FormController {

    /**
     * Cached UFV gkey. getUfvGkey fills it, and getUnitGkey and getEqsGkey read the field
     * directly.
     */
    private Serializable _ufvGkey;

    @Override
    public boolean initForm() {
        // Resolves and caches the UFV gkey before the form initializes, so subclasses that call
        // getUnitGkey after super.initForm find it set.
        this.getUfvGkey();
        return super.initForm();
    }

    /***
     * Returns _ufvGkey. When not computed yet - it will compute it.
     */
    protected Serializable getUfvGkey() {
        // A null result is never cached, so the lookup runs again on every call until one path
        // yields a key.
        if (_ufvGkey != null) {
            return _ufvGkey;
        }

        _ufvGkey = computeUfvGkey();
        return _ufvGkey;
    }

    /***
     * Computes the ufv gkey from the source, the parent commands, the source form controller or the source table.
     */
    protected Serializable computeUfvGkey() {
        // Only the first selected gkey is used. A null or empty source list counts as no key.
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        Serializable ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;

        // Fallback order: own source, then parent command source, then grandparent command source,
        // then source form controller, then source table manager. The first non-null key wins.
        if (ufvGkey == null) {
            // We're dealing with a child command.  In this case we need to drill up the parent commands
            // to find where the unit was set.

            Object parent = getAttribute("parent");
            if (parent != null) {
                if (parent instanceof VariformUiCommand) {
                    VariformUiCommand parentCommand = (VariformUiCommand) parent;
                    gkeys = (List<Serializable>) parentCommand.getAttribute("source");
                    ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
                    // The grandparent command's source is read only when the parent command's own
                    // source gives no key.
                    if (ufvGkey == null) {
                        Object parentInspectorCommand = ((VariformUiCommand) parent).getAttribute("parent");
                        if (parentInspectorCommand != null && parentInspectorCommand instanceof VariformUiCommand) {
                            gkeys = (List<Serializable>) ((VariformUiCommand) parentInspectorCommand).getAttribute("source");
                        }
                    }
                } else if (parent instanceof IAttributeHolder) {
                    // A parent that is not a command is passed over, and only its own parent
                    // command's source is read.
                    Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
                    if (parentParent != null && parentParent instanceof VariformUiCommand) {
                        VariformUiCommand parentCommand = (VariformUiCommand) parentParent;

                        gkeys = (List<Serializable>) parentCommand.getAttribute("source");
                    }
                }
                // Takes the first gkey of the last list fetched above. When no further list was
                // fetched, the result stays null.
                ufvGkey = (gkeys != null && !gkeys.isEmpty()) ? gkeys.get(0) : null;
            }

            Object sourceFormController = getAttribute("sourceFormController");
            if (ufvGkey == null && sourceFormController != null) {
                // The attribute is cast to FormController, so it must hold one.
                ufvGkey = ((FormController) sourceFormController).getEntityGkey();
            }

            if (ufvGkey == null && getAttribute("sourceTableSharedUiManager") != null) {
                ufvGkey = ((ISharedUiTableManager) getAttribute("sourceTableSharedUiManager")).getSourcePrimaryKey();
            }
        }

        return ufvGkey;
    }

    /**
     * Get Unit GKey from UnitFacilityVisit entity.
     * 
     * @return Unit GKey
     */
    public Serializable getUnitGkey() {
        // Reads the cached field, so this relies on initForm or getUfvGkey having resolved the UFV
        // gkey first.
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_UNIT_GKEY);
    }


    /***
     *
     * @return unit's departure order
     */
    @Nullable
    public Serializable getDepartureOrderGkey() {
        // With no unit gkey this returns null without reading the unit. Otherwise the unit gkey is
        // looked up once for the check and again for the field.
        return getUnitGkey() == null ? null : (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UNIT_DEPARTURE_ORDER);
    }


    /**
     * Retrieves Arrival Order Gkey
     */
    @Nullable
    public Serializable getArrivalOrderGkey() {
        return getUnitGkey() == null ? null : (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UNIT_ARRIVAL_ORDER);
    }


    /***
     *
     * @return unit's B/L
     */
    @Nullable
    public Serializable getBlGkey() {
        Serializable blGkey = null;
        // A unit with no BL number skips the server request, and the method returns null.
        String blNbr = (String) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UNIT_GDS_BL_NBR);

        //if unit is assigned to a BL - proceed to retrieve it
        if (blNbr != null) {
            // call findBillOfLading
            BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
            // The server resolves the BL gkey from the number stored on the unit together with
            // this UFV.
            req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), getUfvGkey());
            req.setParameter(InventoryBizMetafield.BILL_OF_LADING_NBR.getFieldId(), blNbr);

            BizResponse res = CrudDelegate.executeBizRequest(req, "invFindBillOfLadingGkey");
            blGkey = res.getReturnValue();
        }
        return blGkey == null ? null : (blGkey);
    }

    public Serializable getGdsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), InventoryField.UNIT_GOODS);
    }

    public Serializable getHazardsGkey() {
        // Chained lookup: UFV to unit, unit to goods, goods to hazards.
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("GoodsBase", getGdsGkey(), InventoryField.GDS_HAZARDS);
    }

    public Serializable getEqsGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, UnitField.UFV_PRIMARY_EQS_GKEY);
    }

    /**
     * Verifies that the privilege is allowed and that the role decision manager allows it for the given primary keys.
     * this form might be called from various entities each required to run individual check.
     */
    public Boolean isAllowed(IPrivilege inPrivilege, Serializable[] inPrimaryKeys) {
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        IDecisionManager decisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
        // If the privilege itself is not allowed, return False immediately
        if (!inPrivilege.isAllowed(uc)) {
            return false;
        }
        // The instance check uses this form's entity name with all the given keys, so each entity
        // that opens the form gets its own check.
        DefaultInstanceBasedSecurable securableObj = new DefaultInstanceBasedSecurable(getEntityName(), inPrimaryKeys, getUserAction(inPrivilege));
        ConfigAttributeDefinition configAttribute = new ConfigAttributeDefinition(inPrivilege);
        return decisionManager.isAllowed(uc, securableObj, configAttribute);

    }

    private static ISecurableObject getUserAction(IPrivilege inPrivilege) {
        // The privilege id key must match a UserAction name for this lookup to resolve.
        return SecurableActionElement.valueOf(UserAction.valueOf(inPrivilege.getPrivilegeId().getKey()), null);
    }

}
