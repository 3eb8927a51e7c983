/*
 * Table manager for bill of lading goods on a unit facility visit, reading the visit key from the
 * parent command's source list and fetching rows through the invGetUnitBlGoodsBls request. Deletes
 * go through the CRG017 delete form, whose delete command also raises a CustomQueryResultUIEvent
 * after updating models, and the table counts BlGoodsBl changes as affecting it.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.presentation.ui.event.CustomQueryResultUIEvent;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UnitBillOfLadingUiTableManager extends DefaultSharedUiTableManager {

    /**
     * The delete form is always CRG017, whatever form id is passed in.
     */
    @SuppressWarnings("rawtypes")

    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        ShowDeleteFormCommand createDeleteCommand = new ShowDeleteFormCommand("CRG017");
        createDeleteCommand.setDeleteCommand(new DeleteFormDataCommand() {
            @Override
            protected void updateModels(String inEntityName, Serializable[] inDeletedKeys) {
                // The superclass update runs first, then the event is sent from this command.
                super.updateModels(inEntityName, inDeletedKeys);
                CustomQueryResultUIEvent.sendEvent(this);
            }
        });
        return createDeleteCommand;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        List<ValueObject> vaos = new ArrayList<ValueObject>();
        List<Serializable> ufvGkeys = (List<Serializable>) getAttribute("source");
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // The visit key may be null when no parent command or source list is available; it is sent
        // as is.
        request.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId(), getUfvGkey());
        BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invGetUnitBlGoodsBls");
        // When displayMessagesIfNeeded reports true for SEVERE messages, the table gets an empty
        // list.
        if (FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, null, null)) {
            return vaos;
        }
        if (bizResponse.getQueryResult() == null) {
            return vaos;
        }
        return bizResponse.getQueryResult().getRetrievedResults();
    }

    /**
     * Takes the first key of the parent VariformUiCommand's source attribute, e.g. source [42, 57]
     * gives 42; a missing or non-Variform parent, or a null or empty list, gives null.
     */
    private Serializable getUfvGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        if(parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand)parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        }
        return (gkeys != null && ! gkeys.isEmpty()) ? gkeys.get(0) : null;
    }

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    private Serializable getUnitGkey() {
        return (Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getUfvGkey(), UnitField.UFV_UNIT_GKEY);
    }

    /**
     * Besides the entities the superclass handles, changes to BlGoodsBl also affect this table.
     */
    @Override
    public boolean isAffectedByEntity(String inEntityName) {
        return super.isAffectedByEntity(inEntityName) || "BlGoodsBl".equals(inEntityName);
    }
}
