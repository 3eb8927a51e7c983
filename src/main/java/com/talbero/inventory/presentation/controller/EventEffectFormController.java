/*
 * Builds an event-effect form for one unit. initForm fetches the unit's serviceables and verifies
 * them against the chosen event type. It stops with a message when verification reports a severe
 * problem, or when more than one serviceable would be updated by an event type not flagged for
 * bulk update. createWidgets turns each event-effect value holder into an editable widget and
 * records pre-filled defaults in the inherited _autoUpdateFieldWidgets map, which
 * getMetafieldsToFetch uses to leave those fields out of the fetch. Subclasses supply the unit
 * gkey through the setBaseEntityGkeys hook.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.argo.presentation.controller.DefaultConfigurableFormController;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.LovExtraEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Basically a Variform Controller ala VariformController, that supports a subset of
 * the metafields from the UnitFacilityVisit object. We do this, again like VariformController, though perhaps
 * more transparently in initForm().
 *
 */
public class EventEffectFormController extends DefaultConfigurableFormController {

	/**
	 * Unit whose serviceables are fetched; initForm fails if this is still null after
	 * setBaseEntityGkeys.
	 */
	protected Serializable _unitGkey;
	protected Serializable _ufvGkey;
	protected boolean _isBreakBulk;
	/**
	 * Event type rows scanned by isEventTypeBulkUpdate; they must be set before initForm reaches
	 * the bulk check.
	 */
	protected ValueObject[] _eventTypeValueHolders;
	protected FreightKindEnum _freightKind;
	protected Serializable[] _gkeys;
	protected String _serviceOrderLovKey;
	protected LogicalEntityIdentifier[] _serviceables;
	protected EquipClassEnum _eqClass;
	protected Serializable _emptylineGkey;
	protected Serializable _bBulkLineGkey;


	/**
	 * This is invoked by the inherent mechanics of variform guts
	 * @return
	 */
	@Override
	public boolean  initForm() {
		// Hook for subclasses, and empty here; it has to fill _unitGkey before the serviceables
		// request below, which sends that key as its only base entity gkey.
		setBaseEntityGkeys();
		_serviceOrderLovKey = (String)getAttribute(ORDER_LOV_KEY);
		// Sets _serviceables, or leaves it unchanged when the response carried a severe message;
		// verification runs only if at least one serviceable came back.
		setInternalServiceables();
		if (_serviceables != null && _serviceables.length > 0) {
			BizResponse response = setInternalVerifiedServiceables();
			if (FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
					ArgoPropertyKeys.EVENT_TYPE_NOT_FOR_ALL_SERVICEABLES,
					ArgoPropertyKeys.EVENT_TYPE_NOT_APPLICABLE_TITLE)) {
				return false;
			}
			// Example: two verified serviceables and an event type whose bulk-update flag is false
			// or missing make initForm show EVENT_TYPE_NOT_ALLOWED_FOR_BULK_UPDATE and return
			// false; with only one serviceable this check is skipped.
			if (_verifiedServiceables != null && _verifiedServiceables.length > 1) {
				boolean allowBulkUpdate = isEventTypeBulkUpdate(_eventTypeId);
				if (!allowBulkUpdate) {
					BizViolation bv = BizViolation.create(ArgoPropertyKeys.EVENT_TYPE_NOT_ALLOWED_FOR_BULK_UPDATE, null, _eventTypeId);
					MessageDialog.showMessageDialog(bv, null, ArgoPropertyKeys.EVENT_TYPE_NOT_APPLICABLE_TITLE);
					return false;
				}
			}
		}
		_isBreakBulk = FreightKindEnum.BBK.equals(_freightKind);
        // Returns false without calling super.initForm() when no unit gkey was set.
        return _unitGkey != null && super.initForm();
	}

	/**
	 * Check whether a given event type is eligible for bulk update or not.
	 * @param inEventTypeId	Given event type id
	 * @return				True when allowed for bulk update
	 */
	protected boolean isEventTypeBulkUpdate(String inEventTypeId) {
		// Returns the bulk-update flag of the first row whose event type id matches; a missing
		// flag or no matching row gives false. inEventTypeId must not be null.
		Object currentEventTypeId = null;
		for (ValueObject currentVo : _eventTypeValueHolders) {
			currentEventTypeId = currentVo.getFieldValue(ArgoBizMetafield.EVENT_TYPE_ID);
			if (inEventTypeId.equals(currentEventTypeId)) {
				Boolean isBulkInsert = (Boolean) currentVo.getFieldValue(ArgoBizMetafield.EVENT_TYPE_CAN_BULK_UPDATE);
				return (isBulkInsert != null && isBulkInsert);
			}
		}
		return false;
	}

	protected BizResponse setInternalVerifiedServiceables() {
		if (_serviceables == null) {
			setInternalServiceables();
		}
		BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
		req.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), _eventTypeId);
		req.setParameter(ArgoBizMetafield.SERVICEABLES.getFieldId(), _serviceables);
		setGetVerifiedServcieableTargetMethod(req);
		BizResponse response = CrudDelegate.processBizRequest(req);
		QueryResult result = response.getQueryResult();
		// An error or an empty result leaves an empty array rather than null, so initForm's length
		// check skips the bulk-update test; the response is returned so the caller can show its
		// messages.
		if (response.hasError() || result == null) {
			_verifiedServiceables = new LogicalEntityIdentifier[0];
		} else {
			_verifiedServiceables = (LogicalEntityIdentifier[]) result.getValue(0, ArgoBizMetafield.SERVICEABLES);
		}
		return response;
	}

	protected void setInternalServiceables() {
		BizRequest req = new BizRequest(PresentationContextUtils.getRequestContext().getUserContext());
		req.setParameter(ArgoBizMetafield.BASE_ENTITY_GKEYS.getFieldId(), new Serializable[]{_unitGkey});
		req.setParameter(ArgoBizMetafield.BASE_ENTITY.getFieldId(), "Unit");
		setGetServcieableTargetMethod(req);
		BizResponse response = CrudDelegate.processBizRequest(req);
		if (FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, ArgoPropertyKeys.EVENT_TYPE_NOT_APPLICABLE_TITLE)) {
			return; // message dialog already shown
		}
		QueryResult result = response.getQueryResult();
		// Serviceables are read from the first result row; a null result leaves _serviceables
		// null, and initForm then skips verification.
		_serviceables = (result == null) ? null: (LogicalEntityIdentifier[]) result.getValue(0, ArgoBizMetafield.SERVICEABLES);
	}

	protected void setGetVerifiedServcieableTargetMethod(BizRequest inReq) {
		// Looks up the registered handler class and method by mapping name and makes them the
		// request's update target; the method below does the same for the unverified serviceables.
		ApiMapping mapping = ApiMappings.getApiMapping("argGetVerifiedServiceables");
		inReq.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
	}

	protected void setGetServcieableTargetMethod(BizRequest inReq) {
		ApiMapping mapping = ApiMappings.getApiMapping("argGetServiceables");
		inReq.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
	}


	/**
	 * Creates a form widget for each event effect value holder, marking required fields
	 * and applying the default values.
	 *
	 * @param inValueHolders event effect value holders
	 * @return the created widgets
	 */
	@SuppressWarnings("unchecked")
    protected List<ICarinaWidget> createWidgets(ValueHolder[] inValueHolders) {
        List<ICarinaWidget> widgets = new ArrayList<ICarinaWidget>();
        ICarinaWidget widget;
        Object defaultValue;
		// Null or empty input gives an empty list; otherwise the list has one entry per value
		// holder, with null where the form has no widget for that metafield.
		if (inValueHolders != null && inValueHolders.length > 0) {
			RequestContext requestContext = PresentationContextUtils.getRequestContext();
			for (ValueHolder valueHolder : inValueHolders) {
				widget = null;
				MetafieldId metafieldId = (MetafieldId)valueHolder.getFieldValue(ArgoBizMetafield.EVENT_EFFECT_METAFIELD_ID);
				IMetafieldDictionary mfd = requestContext.getIMetafieldDictionary();
				FormFieldItem ffi = new FormFieldItem(metafieldId, mfd, DisplayMode.EDITABLE);
				boolean isRequired = false;
				// A missing required flag counts as not required.
				Boolean eventEffectIsRequired = (Boolean)valueHolder.getFieldValue(ArgoBizMetafield.EVENT_EFFECT_IS_REQUIRED);
				if (eventEffectIsRequired != null) {
					isRequired = eventEffectIsRequired;
				}
				if (isRequired){
					ffi.setRequired(true);
				}
				// LOV fields that have a key get no extra entry in their list.
				if (GuiWidgetType.LOV.equals(ffi.getWidgetType()) && ffi.getLovKey() != null) {
					ffi.setLovExtraEntry(LovExtraEntry.EXTRA_ENTRY_NONE);
				}

				getModel().addFieldUsage(ffi);
				widget = getFormWidget(ffi.getMetafieldId());
				defaultValue = valueHolder.getFieldValue(ArgoBizMetafield.EVENT_EFFECT_VALUE);
				// Only non-null, non-empty defaults are applied; those widgets go into
				// _autoUpdateFieldWidgets so that getMetafieldsToFetch leaves them out.
				if (widget != null && defaultValue != null && !"".equals(defaultValue)) {
					widget.setValue(defaultValue);
					_autoUpdateFieldWidgets.put(widget, defaultValue);
				}
				widgets.add(widget);
			}
		}
		return widgets;
	}

    public List<ICarinaWidget> getUpdateFieldWidgets() {
        // Read-only view of the inherited list of update widgets.
        return Collections.unmodifiableList(_updateFieldWidgets);
    }

	/* Put any logic to associate the gkeys elsewhere
	 * Ie, the producers of this form may know the details of how the base entity affects the
	 * variform
	 */
	protected void setBaseEntityGkeys() {
	}

	public MetafieldIdList getMetafieldsToFetch() {
		// Starts from the variform's metafields for the current form action. It then adds each
		// update widget's metafield, qualified by the entity name, unless createWidgets pre-filled
		// that widget.
		MetafieldIdList fieldsToFetch = getVariform().getMetafieldIdList(getFormAction());

		// In case of custom inserted widgets/properties, add those on the update fields.
		if (_updateFieldWidgets != null && !_updateFieldWidgets.isEmpty()) {
			for(final ICarinaWidget w : _updateFieldWidgets) {
				if (!_autoUpdateFieldWidgets.containsKey(w)) {
					fieldsToFetch.add(UnitField.getQualifiedField(w.getMetafieldId(), getEntityName()));
				}
			}
		}
		return fieldsToFetch;
	}

	/**
	 * False until initForm has run; after that, true only when _freightKind is BBK.
	 */
	public boolean isBreakBulk() {
		return _isBreakBulk;
	}

	protected static final Logger LOGGER = Logger.getLogger(EventEffectFormController.class);
    /**
     * Attribute name that initForm reads to set _serviceOrderLovKey.
     */
    public static final String ORDER_LOV_KEY = "ORDER_LOV_KEY";
}
