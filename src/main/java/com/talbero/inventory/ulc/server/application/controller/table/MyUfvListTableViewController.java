package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.ulc.server.application.controller.ShowHelpEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.RefreshTableEntityCommand;
import com.talbero.framework.ulc.server.application.event.IUiListener;
import com.talbero.framework.ulc.server.application.event.UiEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.inventory.ulc.server.application.event.MyListUiEvent;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Table of the current user's "My List". The unit visit keys are loaded from the biz tier, and the
 * table is kept in step with add and remove events from the back end.
 */
public class MyUfvListTableViewController extends SpecificUfvListTableViewController {


  /**
   * Creates a new controller for  My List  list.
   */
  public MyUfvListTableViewController() {
    // The keys come from a static helper because no instance code can run before the super
    // constructor call.
    super(getPersistedUfvGkeys());
  }

  /**
   * On a null response or an error response, this logs and returns an empty array, so the list
   * opens empty instead of failing. A null return value is also tolerated, because the superclass
   * turns null into an empty array.
   */
  private static Serializable[] getPersistedUfvGkeys() {
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    UserContext userContext = requestContext.getUserContext();
    BizRequest request = new BizRequest(userContext);

    BizResponse response = CrudDelegate.executeBizRequest(request, "invGetMyListUfvKeys");
    Serializable[] keys;

    if (response == null) {
      LOGGER.error("getPersistedUfvGkeys: biz tier returned null response");
      keys = new Serializable[0];
    } else if (response.hasError()) {
      LOGGER.error("getPersistedUfvGkeys: response had errors: " + response.toString());
      keys = new Serializable[0];
    } else {
      keys = (Serializable[])response.getReturnValue();
    }

    return keys;
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    removeFromToDisplayMenu(ArgoUserActions.INV_MY_LIST_ADD_SELECTED);
    addToDisplayMenu(ArgoUserActions.INV_MY_LIST_ADD_FROM_FORM);
    addToDisplayMenu(ArgoUserActions.INV_MY_LIST_REMOVE_SELECTED);

    // The listener is kept in a field so that internalDispose can remove the same instance.
    _uiListener = new MyListUiEventListener();
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    requestContext.getUiEventManager().addListener(_uiListener);
  }

  /**
   * This is the listener that makes the client respond to requests that originate from the back end.
   *
   */
  private class MyListUiEventListener implements IUiListener {
    /**
     * {@inheritDoc}
     */
    public void onUiEvent(UiEvent inEvent) {
      if (inEvent instanceof MyListUiEvent) {
        MyListUiEvent event = (MyListUiEvent) inEvent;

        if (event.getEventType() == MyListUiEvent.EVENT_TYPE_ADDING) {
          // A preening add reloads the whole persisted list instead of merging locally. The status
          // message still counts only the keys carried by the event.
          if (event.isPreening()) {
            // here we always re-build the query off the persisted my list, then display the new rows as an Add fn.
            rebuildQuery(getPersistedUfvGkeys());
            displayMessage(event.getUfvGkeys());
          } else {
            addUfvGkeys(event.getUfvGkeys());
          }
        } else if (event.getEventType() == MyListUiEvent.EVENT_TYPE_REMOVING) {
          removeUfvGkeys(event.getUfvGkeys());
        }
      }
    }
  }

  /**
   * Returns an entity command which can be used to refresh
   * the table held in this controller's table view.
   * @return entity command to refresh a table
   */
  @Override
  protected IEntityCommand createRefreshCommand() {
    ULCMetafieldTable table = getTableView().getTable();
    return new RefreshTableEntityCommand(table, true) {
      public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Re-reads the persisted keys before each refresh, so units added or removed elsewhere
        // show up.
        rebuildQuery(getPersistedUfvGkeys());
        super.execute(inEntityName, inPrimaryKeys);
      }
    };
  }

  /**
   * Returns a registered IEntityCommand for showing the help for this page
   * @return IEntityCommand for showing the help for this page.
   */
  @Override
  protected IEntityCommand createHelpCommand() {
    String helpId = "INV103";
    return new ShowHelpEntityCommand(helpId);
  }
  /**
   * Unregisters the listener before the parent disposes, so later events are not delivered to a
   * disposed controller.
   */
  public void internalDispose() {
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    requestContext.getUiEventManager().removeListener(_uiListener);
    _uiListener = null;
    super.internalDispose();
  }

  private IUiListener _uiListener;
  private static final Logger LOGGER = Logger.getLogger(MyUfvListTableViewController.class);
}
