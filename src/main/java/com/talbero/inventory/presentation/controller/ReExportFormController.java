/*
 * Drives the re-export form for a unit facility visit. initForm reads the visit's line operator
 * and primary equipment class. configure uses them to ask the business layer for a booking query
 * for that line and class, and installs that query as the booking picker's list of values. Picking
 * a booking triggers a second business request, and the outbound carrier visit and port of
 * discharge it returns are copied into their form widgets. On submit, the field changes go to the
 * invReExportForUfv business call as one operation keyed by the visit gkey.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * This form provides Re-export action for unit
 */

public class ReExportFormController extends UnitBaseFormController {

    /**
     * Both cached values are read later by getOrdersSelectionQuery as request parameters, so they
     * are fetched here from the visit identified by the form's entity gkey.
     */
    public boolean initForm() {
        _lineGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(UNIT_FACILITY_VISIT_ENTITY,
                getEntityGkey(), InventoryCompoundField.UFV_UNIT_LINE_OP);
        _eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue(UNIT_FACILITY_VISIT_ENTITY,
                getEntityGkey(), InventoryField.UFV_PRIMARY_EQ_CLASS);
        return super.initForm();
    }

    protected void configure() {
        super.configure();

        // Everything below depends on the booking widget; when the form has no such widget,
        // neither the list of values nor the listener is set up.
        ICarinaLovWidget eqoWdgt = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
        if (eqoWdgt != null) {
            DomainQuery query = getOrdersSelectionQuery();
            // A null query, from a severe business message or an empty result, leaves the widget's
            // own list of values in place, but the listener is still attached.
            if (query != null) {
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
                lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
                eqoWdgt.setLovKey(lovKey);
            }
            createBookingListener();
        }
    }

    /**
     * Asks invGetEquipmentOrdersQueryForLine for a query over booking-type orders matching the
     * cached line and equipment class. Returns null when displayMessagesIfNeeded reports severe
     * messages under the booking-number problem title, or when the response carries no query
     * result.
     */
    private DomainQuery getOrdersSelectionQuery() {
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
        req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), _eqClass);
        req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), "Booking");
        BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
        if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
            QueryResult result = response.getQueryResult();
            if (result != null) {
                // The query object is taken from the first row of the result, under
                // ORDER_IDS_QUERY.
                return (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
            }
        }
        return null;
    }

    private void createBookingListener() {
        final ICarinaWidget eqoWdgt = getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
        eqoWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
            // Runs on each change of the booking value; clearing the booking does nothing, so
            // carrier and port values filled earlier stay on the form.
            protected void safeValueChanged(CarinaFormValueEvent inCarinaFormValueEvent) {
                Serializable ordGkey = (Serializable) eqoWdgt.getValue();
                if (ordGkey != null) {
                    BizRequest req = new BizRequest(getUserContext());
                    req.setParameter(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING.getFieldId(), ordGkey);
                    BizResponse response = CrudDelegate.executeBizRequest(req, "invGetObCvPodForBooking");
                    // Severe messages end processing once reported, leaving the carrier and port
                    // widgets untouched.
                    if (FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
                        return;
                    }
                    ValueObject result = response.getValueObject(null);
                    if (result == null) {
                        return;
                    }
                    Long podKey = (Long) result.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
                    Long obCvKey = (Long) result.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);

                    ICarinaLovWidget obCvWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_DECLARED_OB_CV);
                    ICarinaLovWidget podWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_POD);

                    // Each widget is set only when it exists on the form and the booking supplied
                    // a key, so a booking without a port of discharge keeps whatever port is
                    // already chosen.
                    if (obCvWidget != null && obCvKey != null) {
                        obCvWidget.setValue(obCvKey);
                    }
                    if (podWidget != null && podKey != null) {
                        podWidget.setValue(podKey);
                    }
                }
            }
        });
    }

    /**
     * Replaces the default submit with a single CRUD operation on the visit named by inEntityGkey,
     * sent through the invReExportForUfv business call.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @NotNull
            @Override
            public BizResponse submit(final String inEntityName, final Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // The visit gkey is put into the field changes under PRIMARY_KEY, alongside the
                // one-element key array given to the operation.
                inOutFieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, inEntityGkey);

                BizRequest request = new BizRequest(getUserContext());
                CrudOperation crudOp = new CrudOperation(null, 4, UNIT_FACILITY_VISIT_ENTITY,
                        inOutFieldChanges, new Serializable[]{inEntityGkey});
                request.addCrudOperation(crudOp);
                return CrudDelegate.executeBizRequest(request, INVENTORY_RE_EXPORT_FOR_UFV);
            }
        };
    }

    /**
     * Always takes the user context of the current presentation session from
     * FrameworkPresentationUtils, and being final it cannot be overridden by subclasses.
     */
    protected final UserContext getUserContext() {
        return FrameworkPresentationUtils.getUserContext();
    }

    private Serializable _lineGkey;
    private EquipClassEnum _eqClass;

    private static final String UNIT_FACILITY_VISIT_ENTITY = "UnitFacilityVisit";
    private static final String INVENTORY_RE_EXPORT_FOR_UFV = "invReExportForUfv";
}
