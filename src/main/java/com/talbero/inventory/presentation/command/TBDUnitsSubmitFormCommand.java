/*
 * Submits the TBD units form: a create reads the requested clone count, accepts it only between 1
 * and 1000, and sends the same create request once per batch, pausing between batches. An update
 * sends one request with the form's field changes, and any other form action goes to the base
 * class submit. In the create loop the clone count in inOutFieldChanges is overwritten before each
 * call, so each call asks for one batch's worth of units rather than the full count.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.xpscache.util.IOUtil;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class TBDUnitsSubmitFormCommand extends SubmitFormCommand {

    @Override
    @NotNull
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        UserContext context = FrameworkPresentationUtils.getUserContext();

        BizResponse resp = null;
        if (FormAction.CREATE.equals(getFormAction())) {

            // The new value is cast to Long and unboxed by the range check, so a missing or null
            // clone count throws NullPointerException.
            Long cloneCount = (Long) inOutFieldChanges.getFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT).getNewValue();

            resp = new BizResponse();

            if (cloneCount >= 1 && cloneCount <= 1000) {


                // The configured value is multiplied by 1000 to get milliseconds; for example, 2
                // becomes 2000.
                long sleepTimeInMilliSeconds = ((Long) InventoryConfig.TBDUNIT_THREAD_SLEEP_TIME_FREQUENCY.getValue(context)) * 1000;

                long batchSize = (Long) (InventoryConfig.TBDUNIT_GENERATE_BATCH_SIZE.getValue(context));

                // Worked example: cloneCount 250 and batchSize 100 give 3 iterations, sending 100,
                // 100 and then 50.
                Long itrCount = getIterationCount(cloneCount, batchSize);
                Long remaincount = cloneCount;

                BizRequest request = new BizRequest(context);
                // The request and operation are built once and sent again on every pass of the
                // loop.
                CrudOperation crud = new CrudOperation(inEntityGkey, 1, inEntityName, inOutFieldChanges, new Serializable[]{inEntityGkey});
                request.addCrudOperation(crud);

                // Create the units in batches, pausing between batches
                for (int i = 0; i < itrCount; i++) {
                    // Each batch asks for batchSize units, or for whatever remains if that is
                    // smaller; with 250 and 100 the remaining counts are 250, 150 and 50, so the
                    // last batch asks for 50.
                    inOutFieldChanges.setFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT, remaincount > (batchSize) ? batchSize : remaincount);
                    resp = CrudDelegate.executeBizRequest(request, "invCreateTbdUnits");
                    // The first failing batch ends the submit and its response is returned;
                    // batches already executed are not undone here.
                    if (resp.hasError()) {
                        return resp;
                    }
                    // The pause also runs after the last batch, before the method returns.
                    IOUtil.safeThreadSleep(sleepTimeInMilliSeconds);
                    remaincount = remaincount - batchSize;
                }
            } else {
                // Counts such as 0 or 1001 create nothing and return the new response carrying
                // only this severe message.
                resp.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.TBD_UNIT_INVALID_NUMBER_OF_COPIES_MESSAGE, null, null);
            }
        } else if (FormAction.UPDATE.equals(getFormAction())) {
            BizRequest request = new BizRequest(context);
            CrudOperation crud = new CrudOperation(inEntityGkey, 2, inEntityName, inOutFieldChanges, new Serializable[]{inEntityGkey});
            request.addCrudOperation(crud);
            String api = "invUpdateTbdUnits";
            return CrudDelegate.executeBizRequest(request, api);
        }
        else{
            return super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
        }
        // For a create this is either the last batch's response or the response holding the
        // invalid count message.
        return resp;
    }

    /**
     * Divides and rounds up: 200/100 gives 2 and 201/100 gives 3. A batch size of zero throws
     * ArithmeticException at the remainder.
     */
    private Long getIterationCount(Long inTotalCount, Long inBatchSize) {
        if ((inTotalCount % inBatchSize) == 0) {
            return inTotalCount / inBatchSize;
        }
        return (inTotalCount / inBatchSize) + 1;
    }


}
