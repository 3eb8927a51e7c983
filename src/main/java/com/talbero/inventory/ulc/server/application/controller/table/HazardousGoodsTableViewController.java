/*
 * Configures the hazardous goods table and the forms it opens. When the table is set up,
 * double-click no longer runs the inherited update or view actions. The hazardous goods inspect
 * action is offered instead, on double-click and in the context menu. The create and update
 * commands both build their forms through a nested factory. That factory places six hazardous
 * goods fields in a titled two-column panel at the top of a border layout.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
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
import com.talbero.framework.ulc.server.application.view.form.TwoColumnLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class HazardousGoodsTableViewController extends ArgoDefaultVariformTableViewController {

	public HazardousGoodsTableViewController(String inTableVariformId) {
		super(inTableVariformId);
	}

	public HazardousGoodsTableViewController(String inTableVariformId, String inFormVariformId) {
		super(inTableVariformId, inFormVariformId);
	}

	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		// Runs the inherited table setup first, so that the removals and additions below apply on
		// top of it.
		super.configureTableView(inTableView);

		// These are the places where the inspect action is offered: the right-click menu and a row
		// double-click.
		TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DOUBLE_CLICK);

		// Frees double-click from update and view, so that the inspect action registered below is
		// what a double-click offers.
		removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
		removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

		// Registers the inspect action once for both locations in the list built above.
		addRegisteredActionElement(ArgoUserActions.CARGO_INSPECT_HZGOODS, tableLocations);

		tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
		tableLocations.add(TableLocation.KEYBOARD_SHORTCUT);

	}

	/**
	 * Returns the fixed category "unit" for grouping this table's popup menu entries.
	 */
	@Override
	protected String getPopupMenuGroupCategory() {
		return "unit";
	}

	/**
	 * Keeps the inherited create-form command but swaps in the hazardous goods form factory, so
	 * new records get the custom layout.
	 */
	protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
		return new ShowCreateFormCommand(inFormId) {

			@SuppressWarnings("rawtypes")
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new HazardousGoodsFormViewFactory(inForm, inFormAction);
			}
		};
	}

	/**
	 * Uses the same factory as the create command, so the update form has the same layout as the
	 * create form.
	 */
	protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
		return new ShowUpdateFormCommand(inFormId) {

			@SuppressWarnings("rawtypes")
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new HazardousGoodsFormViewFactory(inForm, inFormAction);
			}
		};
	}
	

	/**
	 * Declared static because it uses no state from the enclosing controller.
	 */
	private static class HazardousGoodsFormViewFactory extends DefaultMetafieldFormViewFactory {

		private HazardousGoodsFormViewFactory(Form inForm, FormAction inFormAction) {
			super(inForm, inFormAction);
		}

		@Override
		protected ILayoutStrategy createLayout() {
			// Only the layout step of the two-column strategy is replaced.
			return new TwoColumnLayoutStrategy() {

				@Override
				protected ULCComponent safeLayout(Map inOrderedFormWidgets) {

					// Only the NORTH region is filled, so the panel sits at the top at its
					// preferred height instead of stretching over the whole form.
					ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
					pane.add(createUpperPane(inOrderedFormWidgets).getComponent(), ULCBorderLayoutPane.NORTH);
					return pane;
				}
			};
		}

		/**
		 * Builds the titled panel from the ordered widget map. Calls alternate between the left
		 * and right column, three fields each, in the order written.
		 */
		private static AbstractLayoutPanel createUpperPane(Map inOrderedFormWidgets) {
			TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inOrderedFormWidgets);
			panel.setTitle(InventoryPropertyKeys.HZGOODS_DETAILS);

			panel.addLeftFieldAndLabel(InventoryField.HZGOODS_UN_NBR);
			panel.addRightFieldAndLabel(InventoryField.HZGOODS_IMDG_CLASS);
			panel.addLeftFieldAndLabel(InventoryField.HZGOODS_PROPER_SHIPPING_NAME);
			panel.addRightFieldAndLabel(InventoryField.HZGOODS_NBR_TYPE);
			panel.addLeftFieldAndLabel(InventoryField.HZGOODS_IS_PLACARD_OPTIONAL);
			panel.addRightFieldAndLabel(InventoryField.HZGOODS_PLACARD);
			return panel;
		}
	}
	



}
