package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.form.ApiNameCreateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.AttachEquipmentSubmitFormCommand;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class AttachedEquipmentChildTableViewController extends ArgoDefaultVariformChildTableViewController {

  /** The containers a chassis row carries. */
  private static final MetafieldId CTR_UNITS = MetafieldIdFactory.valueOf("ctrUnits");

  /**
   * Table variform INV041 and form variform INV057, with the child rows linked to their parent
   * through UE_UNIT.
   */
  public AttachedEquipmentChildTableViewController() {
    super("INV041", "INV057", InventoryField.UE_UNIT);
  }

  /**
   * The rows linked to the unit through UE_UNIT, and the chassis that carries it: a chassis carrying several units is one
   * row, linked through UE_UNIT to one of them (the one attached last; after a detach, one that remains).
   */
  @Override
  protected DataQuery createQuery() {
    DomainQuery query = (DomainQuery) getSharedUiTableManager().createQuery();
    query.addDqPredicate(PredicateFactory.disjunction().add(PredicateFactory.eq(InventoryField.UE_UNIT, getMasterPrimaryKey()))
        .add(PredicateFactory.eq(CTR_UNITS, getMasterPrimaryKey())));
    return query;
  }

  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        CreateFormDataCommand createFormCommand;
        // The parent-aware command gets this controller, so the create form is tied to the parent
        // row of this child table.
        createFormCommand = new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(AttachedEquipmentChildTableViewController.this, inMetafieldFormView, inFormWindow);
        // Submission calls the named API "invAttachEquipment", not a plain entity create, with the
        // form's fields mapped as the attach form's submit command maps them.
        createFormCommand.setSubmitter(new ApiNameCreateSubmitter("invAttachEquipment") {
          public BizResponse submit(String inEntityName, FieldChanges inChanges) {
            return super.submit(inEntityName, AttachEquipmentSubmitFormCommand.mapAttachFields(inChanges));
          }
        });
        return createFormCommand;
      }
    };
  }

  /**
   * Delete is shown to the user as detach. The prompt and title use the detach keys, and
   * submission calls "invDetachEquipment" rather than deleting the entity, with the parent unit as
   * the unit the row is detached from.
   */
  protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
    ShowDeleteFormCommand showDelFrmCmd = new ShowDeleteFormCommand(inFormId);
    showDelFrmCmd.setPromptMessage(InventoryPropertyKeys.PROMPT__DETACH_ITEMS);
    showDelFrmCmd.setTitleMessage(InventoryPropertyKeys.LABEL_ACTION_DETACH);
    DeleteFormDataCommand delFrmDataCmd = new DeleteFormDataCommand();
    delFrmDataCmd.setSubmitter(new DeleteFormDataCommand.IDeleteSubmitter() {
      public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
        BizRequest request = new BizRequest(PresentationContextUtils.getRequestContext().getUserContext());
        request.setParameter(InventoryField.UNIT_GKEY.getFieldId(), getMasterPrimaryKey());
        request.addCrudOperation(new CrudOperation(null, 3, inEntityName, null, inPrimaryKeys));
        return new BizResponse[]{CrudDelegate.executeBizRequest(request, "invDetachEquipment")};
      }
    });
    showDelFrmCmd.setDeleteCommand(delFrmDataCmd);
    return showDelFrmCmd;
  }



  /**
   * Configures the table view.
   *
   * @param inTableView the table view
   */
  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    // The chained list is itself a TableLocation, so one value covers both the context menu and
    // the drop-down button pane.
    TableLocation tableLocations = new TableLocation.TableLocationList()
        .add(TableLocation.CONTEXT_MENU).add(TableLocation.DROP_DOWN_BUTTON_PANE);
    addRegisteredActionElement(ArgoUserActions.INV_ADD_FLAG_ON_UNIT_EQUIPMENT, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_SET_DAMAGES, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_RENUMBER_UNIT, tableLocations);

    // The default update and view are taken off double click before inspect is added there. Double
    // click then runs only the inspect action registered here.
    removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
    removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

    addRegisteredActionElement(ArgoUserActions.INV_INSPECT_ES, TableLocation.DOUBLE_CLICK);
  }

}
