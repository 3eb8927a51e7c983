package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.inventory.business.api.IUnitUpdateFilterRules;

/**
 *  More rules to exclude posting for certain logic in EDI posting framework.
 * 
 */
public class EdiUnitUpdateFilterRules implements IUnitUpdateFilterRules {

    /**
     * Determine if routing updates are to be ignored for the EDI posting.
     */
    @Override
    public boolean ignoreRoutingUpdate() {

        // Outside an EDI posting, routing updates are always applied.
        EdiPostingContext ediPostingContext = ContextHelper.getThreadEdiPostingContext();
        if (ediPostingContext == null) {
            return false;
        }

        // Only load-list, consist and activity EDI can suppress routing, and only when the posting
        // context asks for it.
        if ((DataSourceEnum.EDI_LDLT.equals(ContextHelper.getThreadDataSource())) ||
                (DataSourceEnum.EDI_CNST.equals(ContextHelper.getThreadDataSource())) ||
                (DataSourceEnum.EDI_ACTIVITY.equals(ContextHelper.getThreadDataSource()))) {
            return ediPostingContext.isIgnoreRouting();
        }
        return false;
    }
}
