package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.ulc.server.application.controller.form.GoodsDeclarationMetafieldFormViewFactory;
import com.ulcjava.base.application.ULCRootPane;

/**
 * Child table of goods declarations whose create and update forms are built by
 * GoodsDeclarationMetafieldFormViewFactory.
 */
public class GoodsDeclarationChildTableViewController extends ArgoDefaultVariformChildTableViewController  {
	/**
	 * Constructor.
	 *
	 * @param inTableVariformId - Variform Id of the table to be displayed
	 * @param inFormVariformId  - Variform Id of the form used to create or edit row elements
	 * @param inMasterRefFieldId
	 */
	public GoodsDeclarationChildTableViewController(String inTableVariformId, String inFormVariformId, MetafieldId inMasterRefFieldId) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
	}
	/**
	 * Creates the Controller.
	 *
	 * @param inTableVariformId   - Variform Id of the table to be displayed
	 * @param inFormVariformId    - Variform Id of the form used to create or edit row elements
	 * @param inMasterRefFieldStr -  id corresponds to a metafield id which refers to the metafield in the table variform which refers to the master entity.
	 */
	public GoodsDeclarationChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldStr) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldStr);
	}

	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);
		TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
		// SNX export is added only when the table's entity id is known and SnxUtil reports that
		// entity as exportable. A null entity id leaves the action off.
		EntityId entityId = getTable().getEntityId();
		if (entityId != null && SnxUtil.isEntitySnxExportable(entityId.getEntityName())) {
			addRegisteredActionElement(ArgoUserActions.ARG_EXPORT_SNX, tableLocations);
		}
	}

	/**
	 * Override to return custom command that displays GoodsDeclarationMetafieldForm.
	 */
	protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
		// A null form id yields no create command. Otherwise the command swaps in the goods
		// declaration form factory. It also uses a parent-aware create command that is handed this
		// controller, so the new row is created in the context of the current master record.
		return inFormId == null ? null : new ShowCreateFormCommand(inFormId) {
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new GoodsDeclarationMetafieldFormViewFactory(inForm, inFormAction);
			}

			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(GoodsDeclarationChildTableViewController.this, inMetafieldFormView, inFormWindow);
			}
		};
	}

	/**
	 * Override to return custom command that displays GoodsDeclarationMetafieldForm.
	 */
	protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
		// A null form id yields no update command. Unlike create, update swaps only the form
		// factory and keeps the default data command.
		return inFormId == null ? null : new ShowUpdateFormCommand(inFormId) {
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new GoodsDeclarationMetafieldFormViewFactory(inForm, inFormAction);
			}
		};
	}


}
