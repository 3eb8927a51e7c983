/*
 * Returns the next value of the sequence named by _extractBatchSeq, passing the current thread's
 * operator key to the inherited getNextSeqValue.
 */
package com.talbero.inventory.util;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ArgoSequenceProvider;

public class BillingSequenceProvider extends ArgoSequenceProvider {

    public Long getBatchNextSeqValue() {
        return super.getNextSeqValue(_extractBatchSeq, (Long) ContextHelper.getThreadOperatorKey());
    }


    private String _extractBatchSeq                 = "EXTRACTBATCHSEQ";

}
