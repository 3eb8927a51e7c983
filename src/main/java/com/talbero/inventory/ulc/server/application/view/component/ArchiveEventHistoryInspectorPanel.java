/*
 * Shows the event history of one archived entity as a table. The constructor stores the keys it is
 * given, and createTableViewController builds a table controller whose createQuery reads those
 * fields each time it builds the query. The query always filters on the applied-to class. It adds
 * the natural-key and original-primary-key filters only when those values are non-null, and it
 * sorts by event gkey from highest to lowest. The inspector title comes from a translated property
 * key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.services.ServicesArchiveField;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the ULC Event History Inspector Panel for archived entities
 *
 */
public class ArchiveEventHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * These fields are set only in the constructor and read inside the anonymous controller's
     * createQuery, so every query built uses the values given at construction.
     */
    private String _arNaturalKey;
    private Serializable _arOriginalGkey;
    private String _arVariformId;
    private String _arEvntAppliedToClass;


    public ArchiveEventHistoryInspectorPanel(String inArNaturalKey, Serializable inArOriginalGkey, String inTableVariformId, String inAppliedToClass) {
        _arNaturalKey = inArNaturalKey;
        _arOriginalGkey = inArOriginalGkey;
        // The variform id is passed to the controller constructor in createTableViewController,
        // not used in the query itself.
        _arVariformId = inTableVariformId;
        _arEvntAppliedToClass = inAppliedToClass;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.INSPECTOR_EVENT_HISTORY);
    }

    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new AbstractUnitTableViewController(_arVariformId) {
            protected DataQuery createQuery() {
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                DomainQuery dq = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition());
                // The class filter is added unconditionally. The two key filters below only narrow
                // it, so with both keys null the query matches every archived event recorded for
                // that class.
                dq.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_APPLIED_TO_CLASS, _arEvntAppliedToClass));
                if (_arNaturalKey != null) {
                    dq.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_APPLIED_TO_NATURAL_KEY, _arNaturalKey));
                }
                if (_arOriginalGkey != null) {
                    dq.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_APPLIED_TO_PRIMARY_KEY, _arOriginalGkey));
                }
                // Descending gkey order puts the highest gkey first; events with gkeys 5, 9 and 7
                // are listed as 9, 7, 5.
                dq.addDqOrdering(Ordering.desc(ServicesArchiveField.AR_EVNT_GKEY));
                return dq;
            }
        };
        return controller;
    }
}
