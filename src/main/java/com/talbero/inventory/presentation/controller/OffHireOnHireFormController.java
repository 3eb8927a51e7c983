/*
 * Drives a dialog that off-hires or on-hires a set of selected unit facility visits in one step.
 * initForm stores the selected keys and sends them to a validation request, which also returns the
 * line operator that order lists are built from. configure then fills the EDO and booking lists
 * and wires listeners: a line operator change asks whether that line's order items are not unique
 * and rebuilds the booking list, while an ERO or booking change refills the item list only when
 * that flag is set. On submit, the stored keys and the chosen orders, item, line operator and
 * applied date go out in a single "invOffHireOnHireByUfvs" request, and the dialog then hides.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitUtils;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OffHireOnHireFormController extends ArgoDefaultBulkUpdateFormController {


	/**
	 * Set only by enableEqoiItemWidget. It starts FALSE, so displayEqoiLov leaves the item list
	 * alone until a line operator reply marks that line's order items as not unique.
	 */
	private Boolean _lineOrderItemNotUnique = Boolean.FALSE;

	/**
	 * Captured once in initForm and reused by both the validation request and the submit request.
	 */
	private Serializable[] _primaryKeys;
	/**
	 * True only when the export config is on and the entity's unit category is EXPORT. It swaps
	 * the ERO field for the export booking field and adds the booking parameter on submit.
	 */
	private boolean _isAllowOnHireOffHireForExport;

	@Override
	public boolean initForm() {
		// Stored before validation, because validateUnitsAndSetLineGkey sends these keys.
		_primaryKeys = getPrimaryKeys();
		// The category is read for getEntityGkey() alone, not for each of the selected keys.
		if (InventoryConfig.ALLOW_OFF_HIRE_ON_HIRE_FOR_EXPORT.isOn(getUserContext())) {
			//check if selected unit is export
			UnitCategoryEnum selectedUnitCategory = (UnitCategoryEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(), UnitField.UFV_UNIT_CATEGORY);
			_isAllowOnHireOffHireForExport = UnitCategoryEnum.EXPORT.equals(selectedUnitCategory);
		}
		// Short-circuit: when validation reports an error, super.initForm is never called and the
		// form fails to open.
		return validateUnitsAndSetLineGkey() && super.initForm();

	}

	/**
	 * Returns an empty value object for any key, so the form opens blank instead of showing a
	 * selected unit's current values.
	 */
	public ValueHolder fetchCurrentValues(Serializable inPrimaryKey) {
		final ValueObject emptyValues = new ValueObject(getEntityName());
		return emptyValues;
	}

	@Override
	protected boolean includeField(final FieldUsage inFieldUsage) {
		// ERO and export booking are mutually exclusive: with the export flag true, the booking
		// field is shown and ERO is hidden; otherwise ERO is shown and booking is hidden.
		if (InventoryBizMetafield.EQO_ITEM.equals(inFieldUsage.getMetafieldId())) {
			return ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext());
		} else if (InventoryBizMetafield.ERO_NBR.equals(inFieldUsage.getMetafieldId())) {
			return !_isAllowOnHireOffHireForExport;
		} else if (InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING.equals(inFieldUsage.getMetafieldId())) {
			return _isAllowOnHireOffHireForExport;
		}
		return super.includeField(inFieldUsage);
	}

	/**
	 * Gets an ISubmitFormCommand appropriate for the current Form Command Controller.
	 *
	 * @return Initialized ISubmitFormCommand object.
	 */
	public ISubmitFormCommand getCreateUpdateDataCommand() {
		return new SubmitFormCommand(this) {
			/**
			 * {@inheritDoc}
			 */
			@Override
			@NotNull
			public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
				BizResponse response = new BizResponse();
				BizRequest req = new BizRequest(OffHireOnHireFormController.this.getUserContext());

				try {
					// A widget left out by includeField yields a null parameter here rather than a
					// failure.
					ICarinaWidget edOrdersWidget = OffHireOnHireFormController.this.getFormWidget(InventoryBizMetafield.EDO_NBR);
					final Serializable edOrderKey = edOrdersWidget == null ? null : (Serializable) edOrdersWidget.getValue();
	
					ICarinaWidget erOrdersWidget = OffHireOnHireFormController.this.getFormWidget(InventoryBizMetafield.ERO_NBR);
					final Serializable erOrderKey = erOrdersWidget == null ? null : (Serializable) erOrdersWidget.getValue();
	
					req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), _primaryKeys);
					// The EDO list gives its key as text; the facade reads the EDO's gkey as a Long.
					req.setParameter(InventoryBizMetafield.EDO_NBR.getFieldId(), edOrderKey == null ? null : Long.valueOf(edOrderKey.toString()));
					// The ERO key is passed unconverted, under the IDO unit table key parameter.
					req.setParameter(InventoryBizMetafield.IDO_UNIT_TABLE_KEY.getFieldId(), erOrderKey);

					ICarinaWidget eroItemsWidget = OffHireOnHireFormController.this.getFormWidget(InventoryBizMetafield.EQO_ITEM);
					final Serializable eroItemGkey = eroItemsWidget == null ? null : (Serializable) eroItemsWidget.getValue();
					req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), eroItemGkey);

					//use multioff/on action with one item
					final Serializable lineOprGkey = (Serializable) UnitUtils.getRequiredField(UnitField.UFV_LINE_OPERATOR, inOutFieldChanges);
					final Date effDate = (Date) UnitUtils.getRequiredField(ServicesField.EVNT_APPLIED_DATE, inOutFieldChanges);
					req.setParameter(UnitField.UFV_LINE_OPERATOR.getFieldId(), lineOprGkey);
					req.setParameter(ServicesField.EVNT_APPLIED_DATE.getFieldId(), effDate);
					// Adds the booking parameter only in export mode.
					setBookingRequest(req);

					// Replaces the empty response created above, which is returned only if an
					// exception cut the block short.
					response = CrudDelegate.executeBizRequest(req, "invOffHireOnHireByUfvs");
				} catch (BizViolation inBizViolation) {
					response.registerExceptions(inBizViolation);
				}
				return response;

			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey,
									  FieldChanges inOutFieldChanges) {
				//close the dialog
				super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
				// Runs after the inherited after-submit handling has processed the response.
				OffHireOnHireFormController.this.getFormUiProcessor().hideWindow(getFormController());
			}
		};

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configure() {
		super.configure();

		getFormWidget(InventoryBizMetafield.EQO_ITEM);
		// Listeners are attached before the lists are filled below.
		createLineOperatorListener();
		createEquipmentRecieveOrderListener();
        createBookingListener();
		// Both the EDO list and the booking list start from the line operator key found during
		// validation.
		ICarinaLovWidget edoWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.EDO_NBR);
		resetOrdersWidget(edoWidget);
		ICarinaLovWidget bookwidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
		resetOrdersWidget(bookwidget);

	}

	/**
	 * An ERO change refills the order item list for that ERO.
	 */
	private void createEquipmentRecieveOrderListener() {
		final ICarinaWidget eroWdgt = getFormWidget(InventoryBizMetafield.ERO_NBR);
		final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.EQO_ITEM);
		if (eroWdgt != null) {
			eroWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
				@Override
				protected void safeValueChanged(CarinaFormValueEvent inEvent) {
					// The value is cast to String and parsed to a Long in displayEqoiLov.
					displayEqoiLov((String) eroWdgt.getValue());
				}
			});
		}
	}

    private void createBookingListener() {
        final ICarinaLovWidget bookWdgt = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
        if (bookWdgt != null) {
            bookWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
				@Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    displayEqoiLov((String) bookWdgt.getValue());
                }
            });
        }
    }

    /**
     * inValue must be decimal text: "42" becomes 42L, while null stays null and is passed on as
     * the order key.
     */
    private void displayEqoiLov(final String inValue) {
        final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.EQO_ITEM);
        Long gkey = null;
        if (inValue != null) {
            gkey = new Long(inValue);
        }
        // When the flag is false, the item list keeps whatever it already holds.
        if (_lineOrderItemNotUnique) {
            setEqoiLov(eqoiWidget, gkey);
        }
    }

    /**
     * Each line operator change sends one uniqueness request and one orders-query request.
     */
    private void createLineOperatorListener() {
        final ICarinaWidget linewidget = getFormWidget(UnitField.UFV_LINE_OPERATOR);
        if (linewidget != null) {
            linewidget.addFormValueListener(new AbstractCarinaFormValueListener() {
				@Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    enableEqoiItemWidget((Serializable) linewidget.getValue());
                    setBookingwidget((Serializable) linewidget.getValue());
                }
            });
        }
    }

    private void enableEqoiItemWidget(final Serializable inValue) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(UnitField.UFV_LINE_OPERATOR.getFieldId(), inValue);
		// A missing query result or a null value leaves the flag false.
		BizResponse response = CrudDelegate.executeBizRequest(req, "invIsLineOpOrdItemUnique");
		QueryResult res = response.getQueryResult();
		Boolean isNotUnique = res == null ? null : (Boolean) res.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
		_lineOrderItemNotUnique = isNotUnique != null && isNotUnique;

		// This only ever enables the item widget; a later line operator whose reply is "unique"
		// does not disable it again.
		if (_lineOrderItemNotUnique) {
			ICarinaWidget eqItem = getFormWidget(InventoryBizMetafield.EQO_ITEM);
			if (eqItem != null)
				eqItem.setEnabled(true);
		}


	}

	/**
	 * A null line operator resets the booking list to empty, and a null query leaves the current
	 * list in place.
	 */
	private void setBookingwidget(final Serializable inValue) {
		ICarinaLovWidget bookWdgt = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
		if (bookWdgt != null) {
			if (inValue != null) {
				DomainQuery query = getOrdersSelectionQuery(inValue, "Booking");
				if (query != null) {
					IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
					// Shows each booking as its first label followed by its second label in
					// parentheses.
					lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
					bookWdgt.setLovKey(lovKey);
				}

			} else {
				// default it to default value
				bookWdgt.setLovKey(ArgoLovFactory.EMPTY_LOV);
			}
		}
	}


	/**
	 * Restricts the item list to items of the given order whose quantity is not yet met. Example:
	 * if an order has items 7, 8 and 9 and only item 8 is short, the list offers just 8, and
	 * selectSingleChoiceElement can then pick it.
	 */
	private void setEqoiLov(final ICarinaLovWidget inEqoiwdgt, final Long inEqoGkey) {
		if (inEqoiwdgt == null)
			return;

		final BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
		QueryResult rslt = rsp.getQueryResult();
		List eqoigkeys = new ArrayList();
		if (rslt != null) {
			for (Iterator itr = rslt.getIterator(); itr.hasNext();) {
				final ValueObject eqoivao = (ValueObject) itr.next();
				eqoigkeys.add(eqoivao.getEntityPrimaryKey());
			}
		}


		// Both predicates apply: the item must belong to inEqoGkey and also be among the collected
		// keys.
		DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem")
				.addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
				.addDqField(InventoryField.EQBOI_GKEY)
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
				.addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));

		// When no item still lacks quantity, the widget gets the empty list; the
		// query built above is then unused.
		if (!eqoigkeys.isEmpty()) {
			IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
			inEqoiwdgt.setLovKey(lovKey);
			inEqoiwdgt.selectSingleChoiceElement();
		} else {
			inEqoiwdgt.setLovKey(ArgoLovFactory.EMPTY_LOV);
		}
	}

	/**
	 * Filled by validation and read by resetOrdersWidget, so validation must run before the lists
	 * are reset.
	 */
	private Serializable _lineGkey;

	private boolean validateUnitsAndSetLineGkey() {
		// Cleared first, so a failed or message-raising validation leaves it null and the order
		// lists empty.
		_lineGkey = null;
		BizRequest req = new BizRequest(getUserContext());

		req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), _primaryKeys);
		BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForOffhireOnhire");

		if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null,
				InventoryPropertyKeys.OFFHIRE_ONHIRE_PROBLEM_DIALOG_TITLE)) {
			final QueryResult result = response.getQueryResult();
			if (result != null) {
				// Only the first row is read; the line operator key comes from it.
				_lineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
			}
		}

		// The form opens only if the response carries no error, independently of whether a line
		// key was found.
		return !response.hasError();

	}

	private void resetOrdersWidget(final ICarinaLovWidget inTypeWidget) {
		if (inTypeWidget == null)
			return;

		// Without a line operator, no orders can be listed.
		if (_lineGkey == null) {
			inTypeWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
			return;
		}

		// Uses the "Only_Edo" order type even for the booking widget; setBookingwidget later
		// switches the booking list to "Booking" once a line operator is chosen.
		DomainQuery query = getOrdersSelectionQuery(_lineGkey, "Only_Edo");
		if (query != null) {
			IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
			inTypeWidget.setLovKey(lovKey);
		}
	}


	/**
	 * The server returns a ready DomainQuery in the first row. The result is null when SEVERE
	 * messages were shown or no row came back.
	 */
	private DomainQuery getOrdersSelectionQuery(final Serializable inLineGkey, final String inApiConsts) {
		BizRequest req = new BizRequest(getUserContext());
		req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), inLineGkey);
		req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), inApiConsts);
		BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
		DomainQuery dq = null;
		if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null,
				InventoryPropertyKeys.OFFHIRE_ONHIRE_PROBLEM_DIALOG_TITLE)) {
			final QueryResult result = response.getQueryResult();
			if (result != null) {
				dq = (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
			}
		}
		return dq;
	}

	/**
	 * Adds the booking key under the booking-and-ERO parameter, and only in export mode.
	 */
	private void setBookingRequest(final BizRequest inRequest) {
		if (_isAllowOnHireOffHireForExport) {
			final ICarinaWidget bookingWidget = getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
			final Serializable bookingGkey = bookingWidget == null ? null : (Serializable) bookingWidget.getValue();
			inRequest.setParameter(InventoryBizMetafield.BKG_AND_ERO.getFieldId(), bookingGkey);
		}
	}

	/**
	 * Every business request in this controller is built with this context.
	 */
	protected final UserContext getUserContext() {
		return (FrameworkPresentationUtils.getUserContext());
	}

}
