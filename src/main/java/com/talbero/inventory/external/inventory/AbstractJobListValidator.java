package com.talbero.inventory.external.inventory;

import com.talbero.argo.ContextHelper;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.CheJobListFilter;
import com.talbero.inventory.business.moves.CheJobListSort;
import com.talbero.inventory.business.moves.IJobListFilter;
import com.talbero.inventory.business.moves.IJobListSorter;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This abstract class creates an implementation for the EJobListValidator.
 * This is a worker call back that will be called while job list for a specific logged-inter worker is being built. This API can be used to filter (by removing) some WIs coming in to validator or to sort the WIs coming in.
 * @see com.talbero.inventory.business.moves.CheJobListFilter filterJobList
 * @see com.talbero.inventory.business.moves.CheJobListSort sortJobList
 * 
*/

public abstract class AbstractJobListValidator extends AbstractExtensionCallback  implements EJobListValidator {
    /**
     * Public so that subclasses can log under the same category.
     */
    public static final Logger LOGGER = Logger.getLogger(AbstractJobListValidator.class);
    /**
     *  Worker calls this to filter the current job list. Default implementation applies the standard CHE job list filter.
     *  @param inJobListData job list data to be filtered
     */
    @Override
    public void filterJobList(@NotNull Map inJobListData ) {

        // Default Handling calls standard filter
        IJobListFilter iJobListFilter = new CheJobListFilter(); // create a new filter
        // A BizViolation from the filter is recorded or logged rather than thrown, so building the
        // job list carries on.
        try {
            iJobListFilter.cheJobListFilter(ContextHelper.getThreadUserContext(), inJobListData);
        } catch(BizViolation bv) {
            // Record to exceptions and continue
            TransactionParms parms = TransactionParms.getBoundParms();
            // The bound transaction parameters are used directly. When they hold no collector, the
            // violation is only logged at info level.
            MessageCollector mc = parms.getMessageCollector();
            if (mc != null) {
                mc.registerExceptions(bv);
            } else {
                LOGGER.info("Encountered BizViolation in filterJobList:",bv);
            }
        }

    }
    
    /**
     * Worker calls this to sort the job lsit the way they want.
     * @param inJobListData JOB_LIST list containing the List of WorkInstructions to be sorted
     */
    @Override
    public void sortJobList(@NotNull Map inJobListData) {
        // Default Handling just uses the standard job list sorter. 
        IJobListSorter iJobListSorter = new CheJobListSort(); //Create a sorter instance.
        try {
            // The list under "JOB_LIST" must be a LinkedList and is sorted in place, so the
            // caller's map sees the new order. A missing key or another list type throws, and that
            // is caught below.
            List<WorkInstruction> workInstructions = (LinkedList) inJobListData.get("JOB_LIST"); //get the workInstructions
            Collections.sort(workInstructions,iJobListSorter); //sort the workinstructions with the standard sorter
        } catch (Exception ex) {
            // Record to exceptions and continue
            TransactionParms parms = TransactionParms.getBoundParms();
            MessageCollector mc = parms.getMessageCollector();
              // Unlike filtering, any exception is caught here, not only BizViolation.
              if (mc != null) {
                  mc.registerExceptions(ex);
              } else {
                  LOGGER.info("Encountered Exception in sortJobList:",ex);
              }
        }
    }

    /**
     * Empty by default, so no field changes are made.
     */
    @Override
    public void getFieldChanges(@NotNull Map inJobListData) {

    }


}
