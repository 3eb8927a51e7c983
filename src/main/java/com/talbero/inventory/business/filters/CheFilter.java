/*
 * Concrete filter entity built on the stored fields of CheFilterHbr, adding the audit and
 * accessor/mutator interfaces. It adapts Collection-typed list setters to the base List setters
 * and passes audit events through unchanged.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeCheFilterAccessor;
import com.talbero.argo.business.xps.mediators.IXpeCheFilterMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This is a container class where all default fields from CheFilterHbr are contained
 */
public class CheFilter extends CheFilterHbr  implements Auditable, IXpeCheFilterAccessor, IXpeCheFilterMutator {


    public CheFilter() {
    }

    /**
     * Builds an empty filter, then binds it to the given yard.
     */
    public CheFilter(@NotNull Yard inYard) {
        this();
        setChefilterYard(inYard);
    }


    /**
     * The cast throws ClassCastException for a Set or other non-List Collection, while null passes
     * through.
     */
    public void setChefilterTextFields(Collection inCheFilterTextFields) {
        super.setChefilterTextFields((List) inCheFilterTextFields);
    }

    public void setChefilterWtArray(Collection inCheFilterWtArray) {
        super.setChefilterWtArray((List) inCheFilterWtArray);
    }

    public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent) {
        return inAuditEvent;
    }
}
