/*
 * Extends ArgoExtensionResponse with an optional custom storage start date and end date, both null
 * until set.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.extension.handlers.ArgoExtensionResponse;

import java.util.Date;

/**
 * Response class for the storage rule extension.
 *
 */
public class StorageRuleExtensionResponse extends ArgoExtensionResponse {

    /**
     * Null means no customised date was supplied; the storage rule handler sets at most one of the
     * two dates per call.
     */
    private Date _customizedStartDate;
    private Date _customizedEndDate;

    public Date getCustomizedStartDate(){
        return _customizedStartDate;
    }

    public Date getCustomizedEndDate(){
        return _customizedEndDate;
    }

    public void setCustomizedStartDate(Date inCustomizedStartDate){
        _customizedStartDate = inCustomizedStartDate;
    }

    public void setCustomizedEndDate(Date inCustomizedEndDate){
        _customizedEndDate = inCustomizedEndDate;
    }
}
