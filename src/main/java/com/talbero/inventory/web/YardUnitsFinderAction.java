/*
 * Finds yard units from the digits the operator typed on the MYI001 form and prepares the
 * inspection screens for the result. The action first clears the session keys and screens left by
 * an earlier search. It then checks the digit count against a configured minimum and runs the
 * finder, searching again with the chassis flag when nothing matches. It branches on the match
 * count: none, exactly one (form filled from the database and service event list built), two to
 * five (duplicates form shown), or six or more. The session's "mutiple_keys" entry and the program
 * data hold the shared state.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.argo.presentation.CustomValuesLovKey;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class YardUnitsFinderAction implements IYardUnitsFinderAction {

	public static final String BEAN_ID = "yardUnitsFinderAction";

	@Nullable
	@Override
	public MessageCollector executeAction(
			WebRequestContext inContext, String inPageId, List inVariformList,
			Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
		return processGivenDigits(inContext, inProgramData);
	}

	@Nullable
	private MessageCollector processGivenDigits(WebRequestContext inContext,
												Map<String, FieldChanges> inProgramData) {
		// This runs first, so a new search never shows the previous unit's screens or keys, even
		// when it returns early for missing digits.
		init(inContext, inProgramData);

		String digits = getUnitDigits(inProgramData);
		// This is the minimum number of typed characters. For example, with a minimum of 4, "123"
		// gets the UNIT_NUMBER_FOUND_LESS_CHAR violation carrying 4, while "1234" goes on to the
		// search.
		int noOfDigits = (int) ArgoConfig.NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());

		// Typing nothing is not an error: the screens are already cleared and null is returned.
		if (digits == null || digits.isEmpty()) {
			return null;
		} else if (!(digits.length() >= noOfDigits)) {
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
			return msgCollector;
		}

		QueryResult result = findUnitsInYard(digits, inContext);
		// Messages are built for every count, but only a collector holding a SEVERE message is
		// returned at the end. With two to five matches the duplicate message is SEVERE, so it
		// goes back.
		MessageCollector msgCollector = validateUnitSearchResult(result, digits);
		int unitIdCount = getResultCount(result);

		if (unitIdCount == 0) {
			processEmptySearchResults(inProgramData, inContext); //Clears the multiple keys in the user session.
		} else if (unitIdCount == 1) {
			// The single match is in row 0. Its gkey is also kept in the session under the UFV
			// gkey field id.
			Serializable ufvGkey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);
			processSingleUnit(ufvGkey, inProgramData, inContext);
			N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), ufvGkey);
		} else if (resultReturnedMaxRows(unitIdCount)) {
			processMaxSearchResults(result, inProgramData, inContext);
		} else {
			processMultiSearchResults(result, inProgramData, inContext);
		}

		return msgCollector.containsMessageLevel(MessageLevel.SEVERE) ? msgCollector : null;
	}

	@Override
	public void init(WebRequestContext inContext, Map<String, FieldChanges> inOutProgramData) {
		// Uses the session key spelled "mutiple_keys", the same key the processing methods write.
		N4MobileUtil.removeLocalMapInUserSession("mutiple_keys");
		InventoryMobileUtil.clearYardInspectionScreens(inOutProgramData);
	}

	@Nullable
	@Override
	public String getUnitDigits(Map<String, FieldChanges> inProgramData) {
		String digits = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		// Empty input is turned into null, so callers only have to test for null.
		return digits == null ? null : digits.isEmpty() ? null : digits;
	}

	/**
	 * This overload and the three-argument one below return null for any input; only the
	 * single-argument form reads MYI001.
	 */
	@Override
	public String getUnitDigits(Map<String, FieldChanges> inProgramData, String inVariformId) { return null;
	}

	@Override
	public String getUnitDigits(Map<String, FieldChanges> inProgramData, String inVariformId,
								MetafieldId inMetafieldId) {
		return null;
	}

	@Override
	public QueryResult findUnitsInYard(String inDigits, WebRequestContext inContext) {
		QueryResult qr = doFinderForUnit(inDigits, inContext, Boolean.FALSE);
		// The count comes from row 0 as a Long, and a missing value counts as zero.
		Object value = qr.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		int unitIdCount = value == null ? 0 : ((Long) value).intValue();
		if (unitIdCount == 0) {
            /* If no equipments found, search again with expanded search to include bundled UE's */
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("YardInventoryHelper: Executing the finder with expanded search option to include bundled UE's");
			}
			// The second pass sets "searchChassis" to true, and its result replaces the first even
			// if it also finds nothing.
			qr = doFinderForUnit(inDigits, inContext, Boolean.TRUE);
		}

		return qr;
	}

	private static QueryResult doFinderForUnit(String inDigits, WebRequestContext inContext,
											   Boolean inDoExhaustiveSearch) {
		FinderQuery query = new FinderQuery();
		query.setFinderApiName("invFindUfvInYardByDigits");
		query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
		query.setQueryParameter("searchChassis", inDoExhaustiveSearch);
		return N4MobileUtil.getQueryResult(inContext, query);
	}

	@Override
	public int getResultCount(QueryResult inResult) {
		Object value = inResult.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		// Uses the same count rule as the search itself, so the branches in processGivenDigits
		// agree with the validation messages.
		return value == null ? 0 : ((Long) value).intValue();
	}

	@Override
	public MessageCollector validateUnitSearchResult(QueryResult inResult, String inDigits) {
		Object value = inResult.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		int unitIdCount = value == null ? 0 : ((Long) value).intValue();

		MessageCollector msgCollector = new BizResponse();
		// Example: 0 matches give UNIT_NOT_IN_YARD with the digits, 1 gives no message, 3 give the
		// SEVERE duplicate message, and 7 give UNIT_INSPECTOR_FOUND_MANY carrying 7.
		if (unitIdCount == 0) {
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, inDigits));
		} else if (unitIdCount != 1) {
			if (unitIdCount >= 6) {
				msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, unitIdCount));
			} else {
				msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, new Object[]{"mykey", "one"});
			}
		}

		return msgCollector;
	}

	@Override
	public MessageCollector validateUnitSearchResult(QueryResult inResult, String inDigits, boolean inIsLoad) {
		return null;
	}

	@Override
	public boolean resultReturnedMaxRows(int inResultCount) {
		// Six is also the threshold in validateUnitSearchResult, so both treat the same counts as
		// too many.
		return inResultCount >= 6;
	}

	@Override
	public void processEmptySearchResults(Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext) {
		// Sets the key to null rather than removing it as init does.
		N4MobileUtil.setLocalMapInUserSession("mutiple_keys", null);
	}

	@Override
	public void processSingleUnit(Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData,
								  WebRequestContext inContext) {
		IInventoryMobileFormPopulator mobileFormPopulator = (IInventoryMobileFormPopulator) inContext.getBean("inventoryMobileFormPopulator");
		// The form is filled before the event list is built, and createEventTypesCutomLOV then
		// writes into the same MYI002 field changes.
		mobileFormPopulator.populateProgramDataFromDB(inContext, inUfvGkey, inOutProgramData);
		createEventTypesCutomLOV(inUfvGkey, inOutProgramData, inContext);
	}

	@Override
	public void processMultiSearchResults(QueryResult inResult, Map<String, FieldChanges> inOutProgramData,
										  WebRequestContext inContext) {
		// Only row 0's gkey is stored under "mutiple_keys"; MYI013 is then registered as the
		// "duplicates" form to display.
		N4MobileUtil.setLocalMapInUserSession("mutiple_keys", inResult.getValue(0, UnitField.UFV_GKEY));
		N4MobileUtil.getUserModel().getDisplayedVariforms().put("duplicates", "MYI013");
	}

	@Override
	public void processMaxSearchResults(QueryResult inResult, Map<String, FieldChanges> inOutProgramData,
										WebRequestContext inContext) {
		N4MobileUtil.setLocalMapInUserSession("mutiple_keys", inResult.getValue(0, UnitField.UFV_GKEY));
	}

	@Override
	public void createEventTypesCutomLOV(Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData, WebRequestContext inContext) {
		// The event query works on the unit, so the ufv gkey is first mapped to its unit gkey.
		Serializable unitGkey = InventoryMobileUtil.getUnitGkey(inContext, inUfvGkey);
		FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MYI002", true);
		//Below code is to populate the Service events
		LogicalEntityIdentifier[] serviceables = new LogicalEntityIdentifier[]{new LogicalEntityIdentifier(unitGkey, LogicalEntityEnum.UNIT)};
		BizRequest req = new BizRequest(inContext.getUserContext());
		req.setParameter(ArgoBizMetafield.SERVICEABLES.getFieldId(), serviceables);
		// The single unit is passed as the serviceables parameter, so argGetEventTypes returns
		// event types for that unit only.
		BizResponse response = CrudDelegate.executeBizRequest(req, "argGetEventTypes");
		QueryResult result = response.getQueryResult();
		List<ValueObject> valueObjects = new ArrayList<ValueObject>();

		// Both bounds are inclusive. A row that is not a ValueObject is logged and skipped, so the
		// list can be shorter than the result.
		for (int j = result.getFirstResult(); j <= result.getLastResult(); j++) {

			try {
				ValueObject valueObject = (ValueObject) result.getValueHolder(j);
				valueObjects.add(valueObject);
			} catch (ClassCastException e) {
				LOGGER.error("Wrong result type - expected valueObject, received " + result.getValueHolder(j)
						.getClass(), e);
			}

		}
		// The full value objects are kept in the session under "EVENT_TYPE_VOS", while the form's
		// list gets copies that carry only the event type id.
		N4MobileUtil.setLocalMapInUserSession("EVENT_TYPE_VOS", valueObjects);
		ValueObject[] vos = valueObjects.toArray(new ValueObject[0]);

		ValueObject[] strippedVo = new ValueObject[vos.length];
		for (int i = 0; i < vos.length; i++) {
			ValueObject eventTypeValueHolder = vos[i];
			//only the event type Id is passed on, not the whole entity
			ValueObject vo = new ValueObject("IEventType");
			vo.setFieldIfNotPresent(ArgoBizMetafield.EVENT_TYPE_ID, eventTypeValueHolder.getFieldValue(ArgoBizMetafield.EVENT_TYPE_ID));
			strippedVo[i] = vo;
		}
		CustomValuesLovKey lovKey = new CustomValuesLovKey("argoLov.customLovValues", strippedVo);
		// The custom LOV on MYI002's service event field offers these stripped ids in the order
		// the query returned them.
		N4MobileUtil.setLovKey("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, lovKey);
		fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON, null, serviceables);
	}

	private static final Logger LOGGER = Logger.getLogger(YardUnitsFinderAction.class);

}
