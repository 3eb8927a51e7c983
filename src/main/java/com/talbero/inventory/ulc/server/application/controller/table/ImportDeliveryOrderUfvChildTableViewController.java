/*
 * Runs the table of units attached to an import delivery order shown in a parent form, and lets
 * the user add, change or cancel those units. Create and update both open a form built by the
 * inner view factory, then send an "invImportDeliveryOrderAssign" business request. That request
 * carries the parent's key and the equipment id, expiry date, trucking company and equipment type
 * taken from the child form. Delete asks for confirmation and sends one
 * "invImportDeliveryOrderCancel" request for all selected rows. The parent form is read when a
 * form opens and again on submit, so setParentForm must be called before either happens.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IParentMetafieldFormAware;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.ulc.server.application.view.form.ImportDeliveryOrderUfvLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class ImportDeliveryOrderUfvChildTableViewController extends ArgoDefaultVariformChildTableViewController implements IParentMetafieldFormAware {
	/**
	 * The enclosing order's form, read for its table key on submit and its line when a child form
	 * opens; it stays null until setParentForm runs, and any dereference before then throws
	 * NullPointerException.
	 */
	private IMetafieldForm _parentForm;

	/**
	 * Only stored and returned by the accessors below; nothing else in this class reads it.
	 */
	private String _subtype;


	/**
	 * @param inTableVariformId  table variform to use.
	 * @param inFormVariformId   form variform to use.
	 * @param inMasterRefFieldId reference to the field on the parent entity.
	 */
	public ImportDeliveryOrderUfvChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
	}

	public void setParentForm(IMetafieldForm inForm) {
		_parentForm = inForm;
	}

	public IMetafieldForm getParentForm() {
		return _parentForm;
	}

	public String getSubtype() {
		return _subtype;
	}

	public void setSubtype(String inSubtype) {
		_subtype = inSubtype;
	}

	@Nullable
	private Object getFieldValue(FieldChanges inFieldChanges, MetafieldId inMetafieldId) {
		if (inFieldChanges.hasFieldChange(inMetafieldId)) {
			return inFieldChanges.getFieldChange(inMetafieldId).getNewValue();
		}
		return null;
	}

	/**
	 * Returns the changed value if there is one, otherwise the value currently shown in the form.
	 */
	private Object getFieldValue(FieldChanges inFieldChanges, IMetafieldForm inForm, MetafieldId inMetafieldId) {
		if (inFieldChanges.hasFieldChange(inMetafieldId)) {
			return inFieldChanges.getFieldChange(inMetafieldId).getNewValue();
		}
		return inForm.getFormWidget(inMetafieldId).getValue();
	}

	@Nullable
	protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
		if (inFormId == null) {
			return null;
		}
		ShowCreateFormCommand showCreateCommand = new ShowCreateFormCommand(inFormId) {
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new ImportDeliveryOrderUfvMetafieldFormViewFactory(inForm, inFormAction);
			}

			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				CreateFormDataCommand.ICreateSubmitter createSubmitter = new CreateFormDataCommand.ICreateSubmitter() {
					// The entity name is not used; the target order comes from the parent form at
					// the moment of submit, not when the form opened.
					public BizResponse submit(String inEntityName, FieldChanges inChanges) {
						RequestContext requestContext = ImportDeliveryOrderUfvChildTableViewController.this.getRequestContext();
						UserContext userContext = requestContext.getUserContext();

						Serializable idoGkey = (Serializable) _parentForm.getFormWidget(InventoryBizMetafield.IDO_UNIT_TABLE_KEY).getValue();
						Serializable unitId = (Serializable) getFieldValue(inChanges, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
						Date expiryDate = (Date) getFieldValue(inChanges, InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE);
						Serializable trkcGkey = (Serializable) getFieldValue(inChanges, InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY);
						Serializable eqTypGkey = (Serializable) getFieldValue(inChanges, UnitField.UNIT_PRIMARY_EQTYPE);

						// Create and update end in the same request, so the server-side assign
						// handles both a new unit and a changed one.
						return assignUnit(userContext, idoGkey, eqTypGkey, unitId, expiryDate, trkcGkey);
					}
				};

				CreateFormDataCommand createCommand = new CreateFormDataCommand(inMetafieldFormView, inFormWindow);
				createCommand.setSubmitter(createSubmitter);
				return createCommand;
			}
		};
		return showCreateCommand;
	}

	@Nullable
	protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
		if (inFormId == null) {
			return null;
		}
		ShowUpdateFormCommand showUpdateCommand = new ShowUpdateFormCommand(inFormId) {
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new ImportDeliveryOrderUfvMetafieldFormViewFactory(inForm, inFormAction);
			}

			protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) {
				UpdateFormDataCommand.IUpdateSubmitter updateSubmitter = new UpdateFormDataCommand.IUpdateSubmitter() {
					// The row's primary key is not sent; the unit is named by its equipment id
					// together with the order's key.
					public BizResponse submit(String inEntityName, Serializable inPrimarykey, FieldChanges inChanges) {
						RequestContext requestContext = ImportDeliveryOrderUfvChildTableViewController.this.getRequestContext();
						UserContext userContext = requestContext.getUserContext();

						Serializable idoGkey = (Serializable) _parentForm.getFormWidget(InventoryBizMetafield.IDO_UNIT_TABLE_KEY).getValue();
						// Unlike create, fields without a change take the value currently shown in
						// the form.
						IMetafieldForm form = inMetafieldFormView.getForm();
						Serializable unitId = (Serializable) getFieldValue(inChanges, form, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
						Date expiryDate = (Date) getFieldValue(inChanges, form, InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE);
						Serializable trkcGkey = (Serializable) getFieldValue(inChanges, form, InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY);
						Serializable eqTypGkey = (Serializable) getFieldValue(inChanges, form, UnitField.UNIT_PRIMARY_EQTYPE);
						return assignUnit(userContext, idoGkey, eqTypGkey, unitId, expiryDate, trkcGkey);
					}
				};
				UpdateFormDataCommand updateCommand = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
				updateCommand.setSubmitter(updateSubmitter);
				return updateCommand;
			}
		};
		return showUpdateCommand;
	}

	/**
	 * Replaces deletion with cancellation. The dialog uses the cancel-order texts, and the
	 * submitter sends every selected key in one request instead of one request per row.
	 */
	protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
		DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
			public BizResponse[] submit(String inEntityName, Serializable[] inPrimarykeys) {
				UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
				UserContext userContext = ulcRequestContext.getUserContext();
				// cancelUnits wraps a single response, so the result always has one element
				// however many rows were selected.
				return (cancelUnits(userContext, inPrimarykeys));
			}
		};
		DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
		deleteCommand.setSubmitter(deleteSubmitter);
		ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
		showDeleteCommand.setDeleteCommand(deleteCommand);
		showDeleteCommand.setTitleMessage(InventoryPropertyKeys.LABEL_CONFIRM_CANCEL_IMPORT_DELIVERY_ORDER);
		showDeleteCommand.setPromptMessage(InventoryPropertyKeys.CONFIRM_CANCEL_IMPORT_DELIVERY_ORDER);
		showDeleteCommand.setCancelMessage(InventoryPropertyKeys.LABEL_CANCEL_CANCEL_IMPORT_DELIVERY_ORDER);
		return showDeleteCommand;
	}

	/**
	 * Reworks the table actions: double-click inspects the unit instead of the default view, and
	 * the update-unit action goes in the context menu and the drop-down pane.
	 */
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);

		// Must follow super.configureTableView, which registers the default double-click view;
		// removing it first lets the inspect action own the double-click.
		removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);

		TableLocation.TableLocationList doubleClickLoc = new TableLocation.TableLocationList();
		doubleClickLoc.add(TableLocation.DOUBLE_CLICK);
		doubleClickLoc.add(TableLocation.DROP_DOWN_BUTTON_PANE);
		addRegisteredActionElement(ArgoUserActions.INV_INSPECT_UFV, doubleClickLoc);

		TableLocation.TableLocationList actionsAndContext = new TableLocation.TableLocationList();
		actionsAndContext.add(TableLocation.CONTEXT_MENU);
		actionsAndContext.add(TableLocation.DROP_DOWN_BUTTON_PANE);
		addRegisteredActionElement(ArgoUserActions.INV_UPDATE_IDO_UNIT, actionsAndContext);
		
	}

	/**
	 * Non-static so it can read _parentForm when a create or update form is built.
	 */
	private class ImportDeliveryOrderUfvMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {
		private ImportDeliveryOrderUfvMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
			super(inForm, inFormAction);
		}

		@Override
		protected ILayoutStrategy createLayout() {
			return new ImportDeliveryOrderUfvLayoutStrategy();
		}

		@Override
		protected void configureView(final IMetafieldFormView inView) {
			super.configureView(inView);

			final IMetafieldForm form = inView.getForm();

			//get value for ido line
			IFormWidget lineWidget = _parentForm.getFormWidget(InventoryField.IDO_LINE);
			// The line is read once, when the form opens; a later change on the parent form does
			// not alter the unit list of a form already open.
			Serializable lineGkey = (Serializable) lineWidget.getValue();


			IFormWidget unitIdWidget = form.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

				// Once the typed equipment id resolves, its equipment type is copied into the type
				// widget, so the submit has a type without the user entering it.
				unitIdWidget.addFormValueListener(new EquipmentIdListener(true, false) {
					protected void populateAdditionalFields(ValueHolder inEquipmentValues) {
						IFormWidget eqTypeWidget = form.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
						eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
					}
				});

			// Limits the equipment id choices to units of the parent's line.
			populateEquipment(form, lineGkey);
		}

		/**
		 * The visitor only handles the LOV widget case: that widget gets its list from the query
		 * below and shows no extra entry.
		 */
		private void populateEquipment(IMetafieldForm inForm, final Serializable inLineGkey) {
			IFormWidget equipWidget = inForm.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
			// Taken outside the visitor so the query is built against the context current while
			// the form is being configured.
			final RequestContext context = UlcRequestContextFactory.currentUlcRequestContext();

			equipWidget.accept(new AbstractFormWidgetVisitor() {
				public void visit(AbstractLovFormWidget inFormWidget) {
					DomainQuery dq = getDqToPopulateUnitLov(context, inLineGkey);
					IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
					inFormWidget.setLovKey(lovKey);
					inFormWidget.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
				}
			});

		}
	}

	/**
	 * Builds the unit list query: units in the user's complex whose line operator is the given
	 * line, with category import or transship and visit state active or advised. It returns only
	 * the full equipment id, sorted ascending, e.g. a line's active import unit appears but a
	 * departed one does not.
	 */
	private static DomainQuery getDqToPopulateUnitLov(RequestContext inContext, Serializable inLineGkey) {

		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, ContextHelper.getComplexKey(inContext)));
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_LINE_OPERATOR, inLineGkey));
		dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY, new Object[]{UnitCategoryEnum.IMPORT, UnitCategoryEnum.TRANSSHIP}));
		dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, new Object[]{UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED}));
		dq.addDqField(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
		dq.addDqOrdering(Ordering.asc(UnitField.UNIT_PRIMARY_EQ_ID_FULL));
		
		return dq;
	}

	/**
	 * Packs the six values into request parameters keyed by each metafield's string form; nulls
	 * are passed as they are, and the named server handler decides the result.
	 */
	private static BizResponse assignUnit(UserContext inUserContext, Serializable inIdoGkey, Serializable inEqtypGkey, Serializable inUnitId, Date inExpiryDate, Serializable inTrkcGkey) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(InventoryField.IDO_GKEY.toString(), inIdoGkey);
		request.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), inUnitId);
		request.setParameter(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE.toString(), inExpiryDate);
		request.setParameter(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY.toString(), inTrkcGkey);
		request.setParameter(UnitField.UNIT_PRIMARY_EQTYPE.toString(), inEqtypGkey);
		return CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderAssign");
	}

	/**
	 * All keys go into one CRUD operation of one request, so the cancel handler sees the whole
	 * selection together.
	 */
	private static BizResponse[] cancelUnits(UserContext inUserContext, Serializable[] inUfvGkeys) {
		BizRequest request = new BizRequest(inUserContext);
		CrudOperation crudOperation = new CrudOperation();
		crudOperation.setPrimaryKeys(inUfvGkeys);
		request.addCrudOperation(crudOperation);

		BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderCancel");

		return new BizResponse[]{response};
	}
}
