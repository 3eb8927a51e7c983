/*
 * Deletes a draft invoice by sending one business request: the draft number goes in as a field
 * change on a CrudOperation for "Unit" with operation code 2, and the request runs through
 * CrudDelegate as "invDeleteInvoice" under the current presentation user context.
 */
package com.talbero.inventory.presentation.api;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.InventoryBizMetafield;

import org.jetbrains.annotations.NotNull;

public interface ICancelInvoiceHeper {

  default BizResponse cancelInvoice(@NotNull String inInovoiceDraftNbr) {
    FieldChanges fieldChanges = new FieldChanges();
    fieldChanges.setFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR, inInovoiceDraftNbr);
    UserContext userContext = FrameworkPresentationUtils.getUserContext();
    BizRequest request = new BizRequest(userContext);
    CrudOperation crudOperation = new CrudOperation(null, 2, "Unit", fieldChanges,null);
    request.addCrudOperation(crudOperation);
    // The response is returned without being checked, so callers read it for success or messages.
    return CrudDelegate.executeBizRequest(request, "invDeleteInvoice");
  }
}
