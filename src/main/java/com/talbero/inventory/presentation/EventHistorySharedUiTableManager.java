package com.talbero.inventory.presentation;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A custom model code to invoke a new biz API and display the events.
 *
 */
public class EventHistorySharedUiTableManager extends AbstractSharedUiTableManager {

	/**
	 * Creates a custom model for event history shard table model.
	 *
	 * @param inArgs Args
	 * @return model
	 * @throws BizViolation
	 */
	public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
		List<ValueObject> vaos = new ArrayList<ValueObject>();
		BizRequest req = new BizRequest(getRequestContext().getUserContext());
		Serializable ufvGkey = getSourcePrimaryKey();
		// No source key returns null rather than an empty list.
		if (ufvGkey == null) {
			return null;
		}
		Serializable unitGkey =
				(Serializable) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
		// The same unit key and class go under both the event and the impediment parameters, so
		// the API named by a subclass gets its inputs from the same request.
		req.setParameter(ArgoBizMetafield.EVENT_AFFECTED_ENTITY_KEY.getFieldId(), unitGkey);
		req.setParameter(ArgoBizMetafield.EVENT_AFFECTED_ENTITY_CLASS.getFieldId(), "Unit");
		req.setParameter(ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_KEY.getFieldId(), unitGkey);
		req.setParameter(ArgoBizMetafield.IMPEDIMENT_AFFECTED_ENTITY_CLASS.getFieldId(), "Unit");
		BizResponse bizResponse = CrudDelegate.executeBizRequest(req, getApiMappingsConsts());
		QueryResult qt = bizResponse.getQueryResult();
		// A response without a query result gives an empty list, which still passes through
		// setAdditionalValuesInVaos.
		if (qt != null) {
			vaos = qt.getRetrievedResults();
		}
		setAdditionalValuesInVaos(vaos);
		return vaos;
	}

	/**
	 *
	 * @return biz api name
	 */
	protected String getApiMappingsConsts() {
		return ("argGetEventHistory");
	}

	/**
	 * Sets the additional values in the VO's
	 * @param inVaos List of value objects to be set
	 */
	protected void setAdditionalValuesInVaos(List<ValueObject> inVaos) {
		// Do Nothing in base
		}

}
