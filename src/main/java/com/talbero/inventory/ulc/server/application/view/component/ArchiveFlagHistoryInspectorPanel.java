/*
 * Lists the archived flag and impediment records of one unit in a table. createTableViewController
 * builds a controller from the stored variform id, and its query filters on the unit id as natural
 * key and on the applied-to class, with the highest flag gkey first. Only the four-argument
 * constructor sets all three fields the controller and query read. With the other constructors
 * these fields stay null and are passed on unchanged. The title uses the translated
 * holds-and-permissions key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.services.ServicesArchiveField;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the ULC Flag History Inspector Panel for archived entities
 *
 */
public class ArchiveFlagHistoryInspectorPanel extends AbstractTableViewInspectorPanel {

    private Serializable _arUnitGkey;
    /**
     * The unit id is compared against the flag's applied-to natural-key field in the query.
     */
    private String _arUnitId;
    private Serializable _arUnitOriginalGkey;
    private String _arVariformId;
    private String _arFlagImpedimentAppliedToClass;

    /**
     * Sets only the unit gkey; the unit id, variform id and applied-to class remain null.
     */
    public ArchiveFlagHistoryInspectorPanel(Serializable inArUnitGkey) {
        _arUnitGkey = inArUnitGkey;
    }

    /**
     * Sets the unit id but leaves the variform id and applied-to class null.
     */
    public ArchiveFlagHistoryInspectorPanel(String inArUnitId, Serializable inArUnitOriginalGkey) {
        _arUnitId = inArUnitId;
        _arUnitOriginalGkey = inArUnitOriginalGkey;
    }

    /**
     * This is the only constructor that sets the variform id and applied-to class, which
     * createTableViewController and its query read.
     */
    public ArchiveFlagHistoryInspectorPanel(String inArUnitId, Serializable inArUnitOriginalGkey, String inTableVariformId, String inAppliedToClass) {
        _arUnitId = inArUnitId;
        _arUnitOriginalGkey = inArUnitOriginalGkey;
        _arVariformId = inTableVariformId;
        _arFlagImpedimentAppliedToClass = inAppliedToClass;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(ArgoPropertyKeys.HOLDS_PERMS);
    }

    @Override
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new AbstractUnitTableViewController(_arVariformId) {
            protected DataQuery createQuery() {
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                // Both predicates are added even when their values are null, unlike the event
                // history panel, which skips null keys. The ordering lists the highest flag gkey
                // first.
                return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
                        .addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_NATURAL_KEY, _arUnitId))
                        .addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_CLASS, _arFlagImpedimentAppliedToClass))

                        .addDqOrdering(Ordering.desc(ServicesArchiveField.AR_FLAG_GKEY));
            }
        };
        return controller;
    }
}
