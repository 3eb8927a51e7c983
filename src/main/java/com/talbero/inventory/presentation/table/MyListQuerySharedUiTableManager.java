package com.talbero.inventory.presentation.table;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQueryImpl;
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

import org.apache.log4j.Logger;

/**
 * For the My List table.
 */
public class MyListQuerySharedUiTableManager  extends DefaultSharedUiTableManager {

    /**
     * Keys of the ufvs on the user's My List. They are reloaded from the biz tier at init and
     * before each query.
     */
    private Serializable[] _ufvGkeys;
    private ICarinaUIEventListener _uiListener;

    @Override
    protected void init() {
        super.init();
        // getPersistedUfvGkeys already stores into _ufvGkeys. The null check covers a null return
        // value from the biz tier.
        _ufvGkeys = getPersistedUfvGkeys();
        if (_ufvGkeys == null) {
            _ufvGkeys = new Serializable[0];
        }
        // More than 950 listed ufvs makes init fail with MY_LIST_TOO_MANY, so the table does not
        // open. Exactly 950 is allowed. createQuery does not repeat this check.
        int maxKeys = 950;
        if (_ufvGkeys.length > maxKeys) {
            throw BizFailure.create(InventoryPropertyKeys.MY_LIST_TOO_MANY, null, Integer.valueOf(maxKeys), "List Selected");
        }
        
        // register with the UI event manager for updates
        _uiListener = new MyListUiEventListener();
        // This listener has to be removed in dispose. Otherwise the event manager keeps this
        // manager reachable and it keeps refreshing its table.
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

        DomainQueryImpl dq = (DomainQueryImpl) super.createQuery();
        // Set most recent first
        dq.removeOrderings();
        dq.addDqOrdering(Ordering.desc(UnitField.UFV_GKEY));
        //Make sure it's safe
        if (_ufvGkeys != null && _ufvGkeys.length > 0) {
            dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, _ufvGkeys));
        } else {
            // empty list - match no ufvs rather than all of them
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, -1));
        }
        return dq;
    }

    /**
     * Fetches the persisted My List ufv keys from the biz tier; empty on a null or failed response.
     */
    public Serializable[] getPersistedUfvGkeys() {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        BizRequest request = new BizRequest(userContext);
        // A null or failed response leaves the list empty, so the query then matches nothing
        // instead of failing.
        BizResponse response = CrudDelegate.executeBizRequest(request, "invGetMyListUfvKeys");
        if (response == null) {
            LOGGER.error("getPersistedUfvGkeys: biz tier returned null response");
            _ufvGkeys = new Serializable[0];
        } else if (response.hasError()) {
            LOGGER.error("getPersistedUfvGkeys: response had errors: " +
                    response.toString());
            _ufvGkeys = new Serializable[0];
        } else {
            _ufvGkeys = (Serializable[]) response.getReturnValue();
        }
        return _ufvGkeys;
    }

   /**
    * Inner class to listen for ui updates to list selected ufvs.
    */
   private class MyListUiEventListener implements ICarinaUIEventListener {
       public void onCarinaUIEvent(ICarinaUIEvent inEvent){
           if (inEvent instanceof MyListCarinaUiEvent){
               MyListCarinaUiEvent event = (MyListCarinaUiEvent)inEvent;
               event.getEventType();
               // An adding event posts an added-to-list message. Every My List event, whatever its
               // type, refreshes the table when the controller supports it.
               if (event.getEventType() == MyListCarinaUiEvent.EVENT_TYPE_ADDING){
                   displayMessage(event.getUfvGkeys());
               }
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
    protected void  displayMessage(Serializable[] inKeysToAdd) {
        // inKeysToAdd must not be null.
        if (inKeysToAdd.length != 0){
            if (inKeysToAdd.length == 1){
                FrameworkPresentationUtils.setStatusBarMessage(InventoryPropertyKeys.MY_LIST_ADDED_ONE);
            }else{
                FrameworkPresentationUtils.setStatusBarMessage(InventoryPropertyKeys.MY_LIST_ADDED_MULTIPLE,
                        new Object[]{Integer.valueOf(inKeysToAdd.length)});
            }
        }
     }

    private static final Logger LOGGER = Logger.getLogger(MyListQuerySharedUiTableManager.class);
}
