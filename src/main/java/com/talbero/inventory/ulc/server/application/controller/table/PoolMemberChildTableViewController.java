/*
 * Child table controller for pool members. Its create and update forms are laid out by
 * PoolMemberLayoutStrategy. Both commands override only the form view factory, and the create
 * command also supplies a ParentAwareCreateFormDataCommand. That data command is bound to this
 * controller and to the form view and window being shown.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.ulc.server.application.view.form.PoolMemberLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

public class PoolMemberChildTableViewController extends ArgoDefaultVariformChildTableViewController {

  public PoolMemberChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
    super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
  }

  /**
   * On the create path, the anonymous command swaps in both the pool-member factory and the
   * parent-aware data command.
   */
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new PoolMemberFormViewFactory(inForm, inFormAction);
      }

      // PoolMemberChildTableViewController.this passes the outer controller, not the anonymous
      // command, as the parent.
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(PoolMemberChildTableViewController.this,
            inMetafieldFormView, inFormWindow);
      }
    };
  }

  /**
   * The update path changes only the layout; its data command stays the inherited one.
   */
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new PoolMemberFormViewFactory(inForm, inFormAction);
      }
    };
  }

  /**
   * This class is static because it uses no outer instance. It differs from the default factory
   * only in its layout.
   */
  private static class PoolMemberFormViewFactory extends DefaultMetafieldFormViewFactory {

    PoolMemberFormViewFactory(Form inForm, FormAction inFormAction){
      super(inForm, inFormAction);
    }

    protected ILayoutStrategy createLayout() {
      return new PoolMemberLayoutStrategy();
    }

  }

}
