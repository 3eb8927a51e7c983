/*
 * Fetches DomainQuery objects by running a finder request and unpacking its answer. Each method
 * fills a FinderQuery with a finder API name from InventoryApiMappingConsts, plus a carrier-visit
 * key for the shared line list. It sends the query through CrudDelegate.doFinderQuery with the
 * request's user context. It then takes one value object from the BizResponse by entity name and
 * reads its VV_LINE_LIST_DQ field. Neither method keeps state between calls.
 */
package com.talbero.inventory;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

public abstract class InventoryQueryUtils
{
	public static DomainQuery getDomainQueryForSharedVvLineList(Serializable inCvGkey, RequestContext inContext)
	{
		FinderQuery finderQuery = new FinderQuery();
		finderQuery.setQueryParameter(ArgoField.CV_GKEY.getFieldId(), inCvGkey);
		finderQuery.setFinderApiName(InventoryApiMappingConsts.invGetDomainQueryForSharedVvLineList);

		BizResponse response = CrudDelegate.doFinderQuery(inContext.getUserContext(), finderQuery);
		ValueObject vao = response.getValueObject("ScopedBizUnit");

		DomainQuery dq = null;
		// A response without a ScopedBizUnit value object returns null, so callers must check the
		// result.
		if (vao != null)
			dq = (DomainQuery) vao.getFieldValue(ArgoBizMetafield.VV_LINE_LIST_DQ);

		return dq;
	}

	public static DomainQuery getDomainQueryForActiveVesselVisits(RequestContext inContext)
	{
		FinderQuery finderQuery = new FinderQuery();
		finderQuery.setFinderApiName(InventoryApiMappingConsts.invGetDomainQueryForActiveVesselVisits);

		BizResponse response = CrudDelegate.doFinderQuery(inContext.getUserContext(), finderQuery);
		ValueObject vao = response.getValueObject("CarrierVisit");

		DomainQuery dq = null;
		// Here too a missing CarrierVisit value object leaves dq null, and the same
		// VV_LINE_LIST_DQ field is read.
		if (vao != null)
			dq = (DomainQuery) vao.getFieldValue(ArgoBizMetafield.VV_LINE_LIST_DQ);

		return dq;
	}
}
