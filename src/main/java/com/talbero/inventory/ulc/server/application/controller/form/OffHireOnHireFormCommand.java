/*
 * Shows a single off-hire/on-hire update form for a batch of selected unit facility visits and
 * submits it as one business request for all of them. execute first asks the server to validate
 * the selected keys and return their line operator key, and opens the form only when one comes
 * back. That key is then used to fetch the query that fills the EDO order list. While the form is
 * open, a line operator change records whether that operator's order items are not unique, and
 * while that flag is set, an ERO change reloads the order item list. On submit, the inner update
 * command reads the order widgets and the changed line operator and date, and sends them with
 * every stored primary key.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.services.ServicesField;
import com.talbero.services.web.ServicesGuiMetafield;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Extends the generic update form command, but edits many entities at once instead of loading one.
 */
public class OffHireOnHireFormCommand extends ShowUpdateFormCommand {

	/**
	 * Constructor that takes the form id
	 * @param inFormId      - The form id
	 */
	public OffHireOnHireFormCommand(String inFormId) {
		super(inFormId);
	}

	/**
	 * Executes the command
	 * @param inEntityName The name of the entity on which the edit command is being invoked.
	 * @param inPrimaryKeys The primary keys of the selected entities.
	 */
	public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
		// The keys are stored before validation because both the validation request and the later
		// submit read them from this field.
		_primaryKeys = inPrimaryKeys;
		// A failed validation leaves _lineGkey null, so no form opens for a selection the server
		// rejected.
		validateUnitsAndSetLineGkey();
		if (_lineGkey != null) {
			super.execute(inEntityName, inPrimaryKeys);
		}
	}

	/**
	 * @param inCurrentValues current values to populate
	 * @param inFormView      the form view
	 */
	protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
		// Fields are populated by the base class first, and then the EDO widget gets a list of
		// choices limited to the validated line.
		super.populateForm(inCurrentValues, inFormView);
		IFormWidget orderIds = inFormView.getForm().getFormWidget(InventoryBizMetafield.EDO_NBR);
		resetOrdersWidget(orderIds);
	}

	/**
	 * @param inForm     the target form
	 * @param inGkey     gkey to identify
	 * @return vao
	 */
	protected ValueHolder fetchCurrentValues(Form inForm, Serializable inGkey) {
		// We are not selecting only one entity here.
		return new ValueObject("Dummy");
	}

	/**
	 * Supplies the submit command that replaces the default per-entity save with the batch
	 * request.
	 */
	protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
		return new OffHireOnHireUpdateFormDataCommand(inMetafieldFormView, inFormWindow);
	}

	/**
	 * The returned factory defines the form's layout and attaches the two listeners that keep the
	 * order item list in step with the chosen line operator and ERO order.
	 */
	protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
		return new DefaultMetafieldFormViewFactory(inForm, inFormAction)
		{
			protected ILayoutStrategy createLayout() {
				return new NullSafeLayoutStrategy() {
					@SuppressWarnings({"unchecked"})
					protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
						MultipleFieldLayoutPanel bkgPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
						// Widgets are laid out in this order: line operator, applied date, EDO,
						// ERO, and, only when the configuration switch is on, the order item.
						bkgPanel.addFieldAndLabel(UnitField.UFV_LINE_OPERATOR);
						bkgPanel.addFieldAndLabel(ServicesGuiMetafield.EVNT_APPLIED_DATE);
						bkgPanel.addFieldAndLabel(InventoryBizMetafield.EDO_NBR);
						bkgPanel.addFieldAndLabel(InventoryBizMetafield.ERO_NBR);
						if (ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext())) {
							bkgPanel.addFieldAndLabel(InventoryBizMetafield.EQO_ITEM);
							// Depends on configureView having already stored the form in
							// _metafieldForm. The item widget starts disabled and is enabled only
							// when the line operator listener finds that the operator's order
							// items are not unique.
							IFormWidget eqItem = _metafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
							if (eqItem != null) {
								eqItem.setEnabled(false);
							}
						}
						return bkgPanel.getComponent();
					}
				};
			}

			protected void configureView(IMetafieldFormView inView) {
				super.configureView(inView);
				IMetafieldForm form = inView.getForm();
				_metafieldForm = form;
				final IFormWidget eqoiWidget = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
				if (eqoiWidget != null) {
					// Gives the order item widget a 500 by 50 preferred size.
					eqoiWidget.getComponent().setPreferredSize(new Dimension(500, 50));
				}
				createLineOperatorListener(form);
				createBookingListener(form);
			}

			/**
			 * Create a listener on the ERO order to filter the order items by the selected order
			 * @param inMetafieldForm   - A metafield form
			 */
			private void createBookingListener(final IMetafieldForm inMetafieldForm) {
				final IFormWidget eroWdgt = inMetafieldForm.getFormWidget(InventoryBizMetafield.ERO_NBR);
				final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
				if (eroWdgt != null) {
					eroWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
						protected void safeValueChanged(FormValueEvent inEvent) {
							// The ERO widget holds the order key as a string, for example "42",
							// which becomes the Long 42. A cleared widget yields null, and null is
							// passed on as the order key.
							String gkeyAsString = (String) eroWdgt.getValue();
							Long gkey = null;
							if (gkeyAsString != null) {
								gkey = new Long(gkeyAsString);
							}
							// Items are reloaded only after a line operator change has set the
							// flag. Until then, it keeps its initial FALSE value.
							if (_lineOrderItemNotUnique) {
								setEqoiLov(eqoiWidget, gkey);
							}
						}
					});
				}
			}

			private void createLineOperatorListener(final IMetafieldForm inMetafieldForm) {
				IFormWidget linewidget = inMetafieldForm.getFormWidget(UnitField.UFV_LINE_OPERATOR);
				if (linewidget != null) {
					linewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
						protected void safeValueChanged(FormValueEvent inEvent) {
							// Reads the widget's current value from the form when the event fires.
							IFormWidget lineOpWidget = inMetafieldForm.getFormWidget(UnitField.UFV_LINE_OPERATOR);

							UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
							BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
							req.setParameter(UnitField.UFV_LINE_OPERATOR.getFieldId(), (Serializable) lineOpWidget.getValue());
							// The server answers whether this line operator's order items are not
							// unique.
							BizResponse response = CrudDelegate.executeBizRequest(req, "invIsLineOpOrdItemUnique");

							QueryResult res = response.getQueryResult();
							Boolean isNotUnique = res == null ? null : (Boolean) res.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
							// A missing result or a missing value both count as FALSE, so the flag
							// is never null.
							_lineOrderItemNotUnique = Boolean.valueOf(Boolean.TRUE.equals(isNotUnique));
							if (_lineOrderItemNotUnique.booleanValue()) {
								IFormWidget eqItem = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
								if (eqItem != null) {
									eqItem.setEnabled(true);
								}
							}
						}
					});
				}
			}
		};

	}
	/**
	 * Runs on each execute, setting _lineGkey anew from the server's reply for the current
	 * selection.
	 */
	private void validateUnitsAndSetLineGkey() {
		// Cleared first so that a key from an earlier run cannot let execute open the form after
		// this validation fails.
		_lineGkey = null;
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
		req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), _primaryKeys);
		BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForOffhireOnhire");
		// The key is read from the first result row only when displayMessagesIfNeeded returns
		// false for SEVERE messages.
		if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.OFFHIRE_ONHIRE_PROBLEM_DIALOG_TITLE)) {
			QueryResult result = response.getQueryResult();
			if (result != null) {
				_lineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
			}
		}
	}

	/**
	 * Acts only if the widget is a list widget. If no query comes back, the widget keeps its
	 * existing list key.
	 */
	private void resetOrdersWidget(IFormWidget inTypeWidget) {
		inTypeWidget.accept(new AbstractFormWidgetVisitor() {
			public void visit(AbstractLovFormWidget inTarget) {
				DomainQuery query = getOrdersSelectionQuery();
				if (query == null) {
					return;
				}
				IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
				inTarget.setLovKey(lovKey);
			}
		});
	}

	private DomainQuery getOrdersSelectionQuery() {
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
		req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
		// Requests orders of the "Only_Edo" type for the validated line operator.
		req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), "Only_Edo");
		BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
		DomainQuery dq = null;
		if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.OFFHIRE_ONHIRE_PROBLEM_DIALOG_TITLE)) {
			QueryResult result = response.getQueryResult();
			if (result != null) {
				// The server returns a ready-built domain query in the first row, and that query
				// becomes the list key.
				dq = (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
			}
		}
		return dq;
	}
	private static final Logger LOGGER = Logger.getLogger(OffHireOnHireFormCommand.class);

	/**
	 * Line operator key from validation: it decides whether the form opens and limits the EDO
	 * choices.
	 */
	private Serializable _lineGkey;

	private class OffHireOnHireUpdateFormDataCommand extends UpdateFormDataCommand {

		OffHireOnHireUpdateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
			super(inFormView, inFormWindow);
			// The entity name and single key passed to submit are ignored, and the request carries
			// every key stored in _primaryKeys.
			setSubmitter(new UpdateFormDataCommand.IUpdateSubmitter() {
				public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
					UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
					BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
					IFormWidget edOrdersWidget = getFormView().getForm().getFormWidget(InventoryBizMetafield.EDO_NBR);
					Serializable edOrderKey = (Serializable) edOrdersWidget.getValue();
					IFormWidget erOrdersWidget = getFormView().getForm().getFormWidget(InventoryBizMetafield.ERO_NBR);
					Serializable erOrderKey = (Serializable) erOrdersWidget.getValue();
					req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), _primaryKeys);
					req.setParameter(InventoryBizMetafield.EDO_NBR.getFieldId(), edOrderKey);
					// The ERO widget's value is sent under the IDO_UNIT_TABLE_KEY field id, not
					// under ERO_NBR.
					req.setParameter(InventoryBizMetafield.IDO_UNIT_TABLE_KEY.getFieldId(), erOrderKey);
					IFormWidget  eroItemsWidget = getFormView().getForm().getFormWidget(InventoryBizMetafield.EQO_ITEM);
					Serializable eroItemGkey = (Serializable) eroItemsWidget.getValue();
					req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), eroItemGkey);
					// The line operator and applied date come from the recorded field changes,
					// while the order and item keys are read straight from their widgets.
					Serializable lineOprGkey = (Serializable) inChanges.getFieldChange(UnitField.UFV_LINE_OPERATOR).getNewValue();
					Date effDate = (Date) inChanges.getFieldChange(ServicesField.EVNT_APPLIED_DATE).getNewValue();
					req.setParameter(UnitField.UFV_LINE_OPERATOR.getFieldId(), lineOprGkey);
					req.setParameter(ServicesField.EVNT_APPLIED_DATE.getFieldId(), effDate);
					BizResponse response = CrudDelegate.executeBizRequest(req, "invOffHireOnHireByUfvs");

					return response;
				}
			});
		}
	}

	/**
	 * Rebuilds the order item list for one ERO order, offering only the items the server reports
	 * as quantity not met.
	 */
	private void setEqoiLov(final IFormWidget inEqoiwdgt , final Long inEqoGkey) {
		if (inEqoiwdgt == null) {
			return;
		}
		inEqoiwdgt.accept(new AbstractFormWidgetVisitor() {
			public void visit(AbstractLovFormWidget inFormWidget) {
			  // inEqoGkey may be null when the ERO widget was cleared.
			  BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
			  QueryResult rslt = rsp.getQueryResult();
				List eqoigkeys = new ArrayList();
				if (rslt != null) {
					Iterator itr = rslt.getIterator();
					while (itr.hasNext()) {
					 ValueObject eqoivao = (ValueObject) itr.next();
						eqoigkeys.add(eqoivao.getEntityPrimaryKey());
					}
				}
				// Example: if items 7 and 9 of the order are unmet, the query keeps items whose
				// order equals inEqoGkey and whose gkey is in [7, 9]. With no unmet items, a
				// gkey-equals-null predicate is used instead of an empty IN list.
				DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem")
					.addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
					.addDqField(InventoryField.EQBOI_GKEY)
					.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
				  .addDqPredicate(eqoigkeys.isEmpty() ? PredicateFactory.eq(InventoryField.EQBOI_GKEY, null)
						: PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));
				// The list is replaced even when no item qualifies (it then lists none), so items of a previous order do not remain.
				IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
				inFormWidget.setLovKey(lovKey);
				if (!eqoigkeys.isEmpty()) {
					// An automatic choice is attempted only when at least one item qualified.
					inFormWidget.selectSingleChoiceElement();
				}
			}
		});
	}

	/**
	 * Get the user context
	 * @return UserContext
	 */
	protected final UserContext getUserContext() {
		// Looks up the current request's context on every call, so the anonymous listeners and
		// visitors use the user of the request that is running.
		return UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
	}

	/**
	 * Written only by the line operator listener, read by the ERO listener.
	 */
	private Boolean _lineOrderItemNotUnique = Boolean.FALSE;
	/**
	 * Set by execute and shared by validation and the batch submit.
	 */
	private Serializable[] _primaryKeys;
	/**
	 * Set in configureView and read by the layout to disable the order item widget.
	 */
	private IMetafieldForm _metafieldForm;

}
