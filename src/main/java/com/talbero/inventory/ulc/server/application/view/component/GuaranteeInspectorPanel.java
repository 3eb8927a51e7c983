/*
 * Shows the guarantees for one _ufvGkey in a table view. createTableViewController narrows the
 * base guarantees query to guarantees applied to the INV class whose applied-to key appears among
 * chargeable unit events for that key. getSecurableSubPanel links the panel to the unit guarantees
 * privilege with the same key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableAwareSubPanel;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableSubPanel;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.ulc.server.application.controller.form.DefaultUnitInspectorSecurableSubPanel;
import com.talbero.inventory.ulc.server.application.controller.table.GuaranteesTableViewController;

import java.io.Serializable;

public class GuaranteeInspectorPanel extends AbstractTableViewInspectorPanel implements IArgoSecurableAwareSubPanel {

    private Serializable _ufvGkey;
    private PropertyKey _titleNameKey;

    public GuaranteeInspectorPanel(Serializable inUfvGkey, PropertyKey inTitleNameKey) {
        super();
        _ufvGkey = inUfvGkey;
        _titleNameKey = inTitleNameKey;
    }

    protected ITableViewController createTableViewController() {
        ITableViewController controller = new GuaranteesTableViewController("INV115", "INV116") {
            @Override
            protected DataQuery createQuery() {
                // Starts from the query the base controller builds and then adds two predicates to
                // it.
                DataQuery dataQuery = super.createQuery();

                // Sub-query over ChargeableUnitEvent rows whose BEXU_UFV_GKEY equals this panel's
                // _ufvGkey; the main query keeps only guarantees whose applied-to primary key is
                // in its result.
                DomainQuery subQuery1 = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, _ufvGkey));

                // Only a DomainQuery receives the added predicates; any other query type is
                // returned as the base controller built it, without the unit filter.
                if (dataQuery instanceof DomainQuery) {
                    return ((DomainQuery) dataQuery)
                            .addDqPredicate(PredicateFactory.subQueryIn(subQuery1, ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY))
                            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV));
                }

                return dataQuery;
            }
        };

        return controller;
    }

    public String getInspectorName() {
        return ViewHelper.getTranslation(_titleNameKey);
    }

    public IArgoSecurableSubPanel getSecurableSubPanel() {
        // Builds a new securable wrapper on each call, pairing this panel with the unit guarantees
        // privilege and _ufvGkey.
        return new DefaultUnitInspectorSecurableSubPanel(this, ArgoPrivs.INSPECT_UNIT_GUARANTEES, _ufvGkey);
    }

}
