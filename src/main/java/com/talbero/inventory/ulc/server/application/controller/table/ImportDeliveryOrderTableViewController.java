/*
 * Configures the import delivery order table so that its create and update commands open forms
 * from one factory. Those forms use a dedicated layout strategy. When a form contains the
 * "document provided" widget, the factory attaches a listener to it. Setting that flag to true
 * fills the "provided by" field with the current user id and the "provided date" field with the
 * current time. Setting it to false clears both fields.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ulc.server.application.view.form.ImportDeliveryOrderLayoutStrategy;

import java.util.Date;

public class ImportDeliveryOrderTableViewController extends ReferenceVariformTableViewController {

	public ImportDeliveryOrderTableViewController(String inTableVariformId, String inFormVariformId) {
		super(inTableVariformId, inFormVariformId);
	}

	/**
	 * Replaces only the form factory of the inherited create command.
	 */
	protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
		return new ShowCreateFormCommand(inFormId) {

			@SuppressWarnings("rawtypes")
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new ImportDeliveryOrderMetafieldFormViewFactory(inForm, inFormAction);
			}
		};
	}

	/**
	 * Uses the same factory as the create command, so the update form shares its layout and
	 * listener.
	 */
	protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
		return new ShowUpdateFormCommand(inFormId) {

			@SuppressWarnings("rawtypes")
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new ImportDeliveryOrderMetafieldFormViewFactory(inForm, inFormAction);
			}
		};
	}

	/**
	 * An inner class rather than a static one, because the listener reaches the controller's
	 * getUserContext through the enclosing instance.
	 */
	private class ImportDeliveryOrderMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

		private ImportDeliveryOrderMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
			super(inForm, inFormAction);
		}

		@Override
		protected ILayoutStrategy createLayout() {
			return new ImportDeliveryOrderLayoutStrategy();
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void configureView(IMetafieldFormView inView) {
			// Lets the default factory configure the view before the listener is added.
			super.configureView(inView);

			// Declared final so the anonymous listener below can capture it.
			final IMetafieldForm form = inView.getForm();
			IFormWidget isDocProvidedFormWidget = form.getFormWidget(InventoryField.IDO_IS_DOC_PROVIDED);
			// The listener is attached only when this form contains the document-provided field. A
			// form without it gets no auto-fill.
			if (isDocProvidedFormWidget != null) {
				isDocProvidedFormWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
					@Override
					protected void safeValueChanged(FormValueEvent inEvent) {
						// Looks the widget up again from the form each time an event arrives,
						// instead of reusing the reference captured when configuring.
						IFormWidget isDocProvidedFormWidget = form.getFormWidget(InventoryField.IDO_IS_DOC_PROVIDED);
						if (isDocProvidedFormWidget != null) {
							Boolean isDocProvided = (Boolean) isDocProvidedFormWidget.getValue();
							IFormWidget docProvidedByFormWidget =
									form.getFormWidget(InventoryField.IDO_DOC_PROVIDED_BY);
							IFormWidget docProvidedDateFormWidget =
									form.getFormWidget(InventoryField.IDO_DOC_PROVIDED_DATE);
							// Example: ticking the flag sets "provided by" to the logged-in user
							// id and the date to now. Unticking it sets both fields to null.
							if (isDocProvided) {
								// Each target widget is checked separately, so a form that lacks
								// one of them still updates the other.
								if (docProvidedByFormWidget != null) {
									docProvidedByFormWidget.setValue(ImportDeliveryOrderTableViewController.this.getUserContext()
											.getUserId(), true);
								}
								if (docProvidedDateFormWidget != null) {
									docProvidedDateFormWidget.setValue(new Date(), true);
								}
							} else {
								// Clearing mirrors the filling branch, so the two fields never
								// keep values once the flag is off.
								if (docProvidedByFormWidget != null) {
									docProvidedByFormWidget.setValue(null, true);
								}
								if (docProvidedDateFormWidget != null) {
									docProvidedDateFormWidget.setValue(null, true);
								}
							}
						}
					}
				});
			}

		}

	}
}
