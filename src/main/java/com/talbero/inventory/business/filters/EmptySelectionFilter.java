/*
 * Concrete empty-selection filter entity built on EmptySelectionFilterHbr, adding the audit and
 * accessor/mutator interfaces. It mirrors CheFilter with a yard constructor, Collection-typed list
 * setters that cast to the base List setters, and audit events passed through unchanged.
 */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.mediators.IXpeEmptySelectionFilterAccessor;
import com.talbero.argo.business.xps.mediators.IXpeEmptySelectionFilterMutator;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This is a container class where all default fields from EmptySelectionFilterHbr are contained
 */
public class EmptySelectionFilter extends EmptySelectionFilterHbr  implements Auditable, IXpeEmptySelectionFilterAccessor, IXpeEmptySelectionFilterMutator {
    public EmptySelectionFilter() {
    }

    /**
     * Runs the no-arg constructor, then binds the filter to the given yard.
     */
    public EmptySelectionFilter(@NotNull Yard inYard) {
        this();
        setEmptyselectionfilterYard(inYard);
    }

    /**
     * The List cast throws ClassCastException for a Set or other non-List Collection, while null
     * passes through to the base setter.
     */
    public void setEmptyselectionfilterTextFields(Collection inEmptySelectionFilterTextFields) {
        super.setEmptyselectionfilterTextFields((List) inEmptySelectionFilterTextFields);
    }


    public void setEmptyselectionfilterWtArray(Collection inEmptySelectionFilterWtArray) {
        super.setEmptyselectionfilterWtArray((List) inEmptySelectionFilterWtArray);
    }

    /**
     * Returns the given event as is, so no audit field is altered.
     */
    public AuditEvent vetAuditEvent(final AuditEvent inAuditEvent) {
        return inAuditEvent;
    }
}
