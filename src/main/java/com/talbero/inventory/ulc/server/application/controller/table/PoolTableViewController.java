/*
 * Reference table controller for pools. Its create and update forms use PoolLayoutStrategy, and
 * its purge action is replaced. configureTableView adds the pool purge to the context menu and
 * drop-down pane, and removes ARG_PURGE under SELECT_ACTION from those same two places. Both form
 * commands override only the form view factory.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.ulc.server.application.view.form.PoolLayoutStrategy;

public class PoolTableViewController extends ReferenceVariformTableViewController {

  /**
   * Constructs a new PoolTableViewController.
   *
   * @param inTableVariformId    the variform id for the main list variform
   * @param inFormVariformId     the variform id for the add/edit form variform
   */
  public PoolTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  /**
   * Only the form layout changes here; creating and saving data follow the inherited
   * ShowCreateFormCommand behavior.
   */
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new PoolMetafieldFormViewFactory(inForm, inFormAction);
      }

    };
  }

    @Override
    protected void configureTableView(IMetafieldTableView inTableView) {
        // The parent runs first, so the removal below acts on the actions it has already built.
        super.configureTableView(inTableView);
      TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();

      tableLocations.add(TableLocation.CONTEXT_MENU);
      tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

      // One list serves both calls, so the pool purge appears exactly where the generic purge is
      // removed.
      addRegisteredActionElement(ArgoUserActions.INV_POOL_PURGE,tableLocations);
      removeActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ARG_PURGE ,tableLocations);

    }


    /**
     * As with create, only the layout differs from the inherited update command.
     */
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new PoolMetafieldFormViewFactory(inForm, inFormAction);
      }
    };
  }

  /**
   * Overrides only createLayout, so every other step of building the form view follows
   * DefaultMetafieldFormViewFactory.
   */
  private class PoolMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
      PoolMetafieldFormViewFactory(Form inForm, FormAction inFormAction){
          super(inForm, inFormAction);
      }

      protected ILayoutStrategy createLayout() {
          return  new PoolLayoutStrategy();

      }

  }

}
