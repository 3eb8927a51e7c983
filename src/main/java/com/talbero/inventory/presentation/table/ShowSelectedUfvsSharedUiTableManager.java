/*
 * Shows a table restricted to the unit visit keys passed in the source attribute. init reads those
 * keys, rejects more than 950 and registers a listener for My List UI events, and dispose must run
 * to remove that listener. createQuery re-reads the keys each time and filters on them. A My List
 * event shows an added message and asks a supporting controller to rebuild the query and refresh.
 */
package com.talbero.inventory.presentation.table;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.ICarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.event.MyListCarinaUiEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowSelectedUfvsSharedUiTableManager extends DefaultSharedUiTableManager {
    /**
     * Last keys read from the source attribute; every getPersistedUfvGkeys call rewrites it.
     */
    private Serializable[] _ufvGkeys;
    private ICarinaUIEventListener _uiListener;

    @Override
    protected void init() {
        super.init();
        _ufvGkeys = getPersistedUfvGkeys();
        if (_ufvGkeys == null) {
            _ufvGkeys = new Serializable[0];
        }
        int maxKeys = 950;
        // 951 keys fail with MY_LIST_TOO_MANY carrying the limit; 950 or fewer pass.
        if (_ufvGkeys.length > maxKeys) {
            throw BizFailure.create(InventoryPropertyKeys.MY_LIST_TOO_MANY, null, Integer.valueOf(maxKeys), "List Selected");
        }
        // register with the UI event manager for updates
        _uiListener = new MyListUiEventListener();
        // The listener is an inner class, so it keeps this manager reachable from the event
        // manager until dispose removes it.
        FrameworkPresentationUtils.getCarinaUIEventManager().addListener(_uiListener);
    }

    @Override
    public void dispose() {
        FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(_uiListener);
        _uiListener = null;
        super.dispose();
    }

    @Override
    public DataQuery createQuery() {
        // make sure we have the latest list
        getPersistedUfvGkeys();
        DomainQuery dq = (DomainQuery) super.createQuery();
        //Make sure it's safe
        if (_ufvGkeys != null && _ufvGkeys.length > 0) {
            // The keys are read fresh just above, so changes to the source list since init show up
            // on each rebuild.
            dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, _ufvGkeys));
        } else {
            // empty list - match no ufvs rather than all of them
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, -1));
        }
        return dq;
    }

    public Serializable[] getPersistedUfvGkeys() {
        // getSource is called twice; when the attribute is absent each call yields a new empty
        // list, so the array is empty, while a source of two keys gives an array of length two.
        _ufvGkeys = getSource().toArray(new Serializable[getSource().size()]);
        return _ufvGkeys;
    }

    private class MyListUiEventListener implements ICarinaUIEventListener {
        public void onCarinaUIEvent(ICarinaUIEvent inEvent) {
            // Other event types are ignored.
            if (inEvent instanceof MyListCarinaUiEvent) {
                MyListCarinaUiEvent event = (MyListCarinaUiEvent) inEvent;

                // An adding event posts an added-to-list message. Every My List event refreshes the table
                // when the controller supports it.
                if (event.getEventType() == MyListCarinaUiEvent.EVENT_TYPE_ADDING) {
                    displayMessage(event.getUfvGkeys());
                }
                // Only a controller implementing IMyListTableController is asked to rebuild; with
                // any other controller the table is left as shown.
                if (getTableController() instanceof IMyListTableController) {
                    ((IMyListTableController) getTableController()).rebuildQueryAndRefreshTable();
                }
            }
        }
    }

    /**
     * Display a status bar message where keys have been added.
     * One key - single message; more than one - message with the count.
     * Ignore if no keys.
     */
    protected void displayMessage(Serializable[] inKeysToAdd) {
        if (inKeysToAdd.length != 0) {
            if (inKeysToAdd.length == 1) {
                FrameworkPresentationUtils.setStatusBarMessage(InventoryPropertyKeys.MY_LIST_ADDED_ONE);
            } else {
                FrameworkPresentationUtils.setStatusBarMessage(InventoryPropertyKeys.MY_LIST_ADDED_MULTIPLE,
                        new Object[]{Integer.valueOf(inKeysToAdd.length)});
            }
        }
    }

    private List<Serializable> getSource() {
        // Unchecked cast: the attribute must hold a List of keys; a missing attribute is replaced
        // by an empty list that is not stored back.
        List<Serializable> source = (List<Serializable>) getAttribute("source");

        if (source == null) {
            source = new ArrayList<Serializable>();
        }

        return source;
    }

}
