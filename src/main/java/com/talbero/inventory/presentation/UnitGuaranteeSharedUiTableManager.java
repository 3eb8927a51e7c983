package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Gets list items from request context then create table model
 */
public class UnitGuaranteeSharedUiTableManager extends DefaultSharedUiTableManager {

    /**
     * The guarantees of the visit the table is opened on (its source): those applied to one of its chargeable unit events,
     * of class INV, as the desktop guarantees panel lists them.
     */
    @Override
    public DataQuery createQuery() {
        DomainQuery events = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, getSourcePrimaryKey()));
        return ((DomainQuery) super.createQuery())
                .addDqPredicate(PredicateFactory.subQueryIn(events, ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV));
    }

    @Nullable
    @SuppressWarnings(value = {"unchecked"})
    public List<? extends ValueHolder> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        // Prefers the selected items stored in the shared request context, then falls back to this
        // manager's own request context. If both are null, the model is null.
        List<? extends ValueHolder> guaranteeList = (List) PresentationContextUtils.getRequestContext().getAttribute("invoiceItemSelectedVaoFromTableModel");
        //Created list from here
        if (guaranteeList == null) {
            //Else From this
            guaranteeList = (List) this.getRequestContext().getAttribute("invoiceItemValueObject");
        }
        return guaranteeList;
    }

    /**
     * When inner tab active clear currentSelection
     */
    @Override
    public void onTabActivation(CarinaUIEvent inCarinaUIEvent) {
        // The selection is cleared after the parent handling, so no earlier choice survives into
        // the newly shown tab.
        super.onTabActivation(inCarinaUIEvent);
        setCurrentSelection(null);
    }

    /**
     * Puts the current selection into the request context for guarantee calculation
     */
    @Override
    public void onSelectionChanged(List<Serializable> inSerializableList) {
        super.onSelectionChanged(inSerializableList);
        // A null or empty selection stores null, so the calculation never sees a previous
        // selection.
        if (inSerializableList != null && !inSerializableList.isEmpty()) {
            this.getRequestContext().setAttribute("guaranteeItemVaoFromTableModelToCalculate", getCurrentSelection());
        } else {
            this.getRequestContext().setAttribute("guaranteeItemVaoFromTableModelToCalculate", null);
        }
    }

}
