/*
 * Configures the unit move history table and its create command. Double-click no longer runs
 * update or view; it runs the unit visit inspect action, which also appears in the context menu. A
 * correct-move-event action is added to the context menu and drop-down pane. A create that returns
 * a new key is followed by a second business request whose response replaces the first.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class MoveHistoryTableViewController extends AbstractUnitTableViewController {

	public MoveHistoryTableViewController(String inTableVariformId, String inFormVariformId) {
		super(inTableVariformId, inFormVariformId);
	}

	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);

		// One variable is reused for two location lists: context menu plus double-click for
		// inspect, then context menu plus drop-down button pane for correcting a move event.
		TableLocation.TableLocationList tableLocations;
		tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DOUBLE_CLICK);
		// Update and view are removed from double-click before inspect is added there, so
		// double-click is bound to inspect.
		removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
		removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);
		addRegisteredActionElement(ArgoUserActions.INV_INSPECT_UFV, tableLocations);

		tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
		addRegisteredActionElement(ArgoUserActions.INV_CORRECT_MOVE_EVENT, tableLocations);
	}

	protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
		return new ShowCreateFormCommand(inFormId) {
			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				return new CreateFormDataCommand(inMetafieldFormView, inFormWindow) {
					// Submits through the base command first. If that returns a created key, the
					// key is sent as "mveGkey" to the "invIncUfvMoveCount" service, together with
					// a UnitFacilityVisit crud operation carrying the same field changes, and that
					// service's response is returned instead. With no created key, the base
					// response is returned unchanged.
					protected BizResponse submitChanges(String inEntityId, FieldChanges inChanges) {
						BizResponse res = super.submitChanges(inEntityId, inChanges);
						Serializable mveGkey = res.getCreatedPrimaryKey();
						if (mveGkey != null) {
							// The follow-up request is built with the enclosing controller's user
							// context.
							BizRequest req = new BizRequest(MoveHistoryTableViewController.this.getUserContext());
							req.setParameter("mveGkey", mveGkey);
							CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", inChanges, null);
							req.addCrudOperation(crud);
							return CrudDelegate.executeBizRequest(req, "invIncUfvMoveCount");
						}
						return res;
					}
				};
			}

		};

	}

}
