package com.talbero.framework.ulc.server.application.controller.form.widget;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/**
 * Stand-in for the host framework: a table of the entities of one master entity: its query keeps
 * the rows whose master reference field holds the master primary key, and what it creates gets
 * that key, the table then reading its rows again.
 */
public class DefaultVariformChildTableViewController extends ArgoDefaultVariformTableViewController {
    private final MetafieldId _masterRefField;
    protected Serializable _masterPrimaryKey;

    public DefaultVariformChildTableViewController(String inTableVariformId, String inFormVariformId, MetafieldId inMasterRefField) {
        super(inTableVariformId, inFormVariformId);
        _masterRefField = inMasterRefField;
    }

    public DefaultVariformChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        this(inTableVariformId, inFormVariformId, inMasterRefFieldId == null ? null : MetafieldIdFactory.valueOf(inMasterRefFieldId));
    }

    protected DataQuery createQuery() {
        DataQuery query = super.createQuery();
        if (query instanceof DomainQuery && _masterRefField != null) {
            ((DomainQuery) query).addDqPredicate(PredicateFactory.eq(_masterRefField, _masterPrimaryKey));
        }
        return query;
    }

    public MetafieldId getMasterRefField() {
        return _masterRefField;
    }

    public Serializable getMasterPrimaryKey() {
        return _masterPrimaryKey;
    }

    /** Shows the children of that master. */
    public void setMasterPrimaryKey(Serializable inMasterPrimaryKey) {
        _masterPrimaryKey = inMasterPrimaryKey;
        replaceQuery();
    }

    public void refreshTable() {
        replaceQuery();
    }

    /** Creates the entity of the form with the master key in its master reference field. */
    public static class ParentAwareCreateFormDataCommand extends CreateFormDataCommand {
        private final DefaultVariformChildTableViewController _parent;

        public ParentAwareCreateFormDataCommand(DefaultVariformChildTableViewController inParent, IMetafieldFormView inFormView,
                                                ULCRootPane inFormWindow) {
            super(inFormView, inFormWindow);
            _parent = inParent;
        }

        protected BizResponse submitChanges(String inEntityName, FieldChanges inChanges) {
            if (_parent.getMasterRefField() != null) {
                inChanges.setFieldChange(_parent.getMasterRefField(), _parent.getMasterPrimaryKey());
            }
            return super.submitChanges(inEntityName, inChanges);
        }

        /** Done: the open table reads its rows again, with the one made. */
        protected boolean finish(BizResponse inResponse) {
            boolean done = super.finish(inResponse);
            if (done) {
                _parent.refresh();
            }
            return done;
        }
    }
}
