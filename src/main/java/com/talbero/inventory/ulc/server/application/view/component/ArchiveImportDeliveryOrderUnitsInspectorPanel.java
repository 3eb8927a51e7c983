/*
 * Lists the archive units that belong to one archived import delivery order. The order gkey from
 * the constructor is the only filter in the query that the table controller builds on a fixed
 * variform id. The query adds no ordering of its own, and the title comes from a translated
 * property key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Inspector panel listing the archive units of an archived import delivery order
 */
public class ArchiveImportDeliveryOrderUnitsInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Gkey of the archived import delivery order, matched against each archive unit's
     * delivery-order field.
     */
    private Serializable _arIdoGkey;

    public ArchiveImportDeliveryOrderUnitsInspectorPanel(Serializable inArIdoGkey) {
        _arIdoGkey = inArIdoGkey;
    }

    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new AbstractUnitTableViewController("INVA016") {
            protected DataQuery createQuery() {
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                DomainQuery dq = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition());
                // This equality is the single predicate, so the table shows exactly the units
                // whose delivery-order field holds this gkey.
                dq.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ARCHIVE_IMPORT_DELIVERY_ORDER, _arIdoGkey));
                return dq;
            }
        };
        return controller;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_IDO_UNITS);
    }
}
