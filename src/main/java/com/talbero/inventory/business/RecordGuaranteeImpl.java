/*
 * Serves the guarantee web-service requests. recordGuarantee reads a record-guarantee XML element,
 * finds or creates a Guarantee, and copies each child element that is present onto it. It then
 * hands the guarantee to GuaranteeManager.recordGuarantee, along with the action and, for credit
 * pre-authorize guarantees, a map of bill-to card fields, and returns the guarantee as XML.
 * queryGuarantee works out a unit facility visit gkey, either given directly or found through the
 * equipment's active unit, gathers the chargeable unit events extracted for that visit, and
 * returns the guarantees attached to them. Every child element is read in the root element's
 * namespace by the string constants at the end of the class, and the class keeps no instance
 * state.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IGuaranteeProcessor;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.GuaranteeManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * RecordGuaranteeImpl Class is responsible for recording and querying guarantees
 */

public class RecordGuaranteeImpl implements IGuaranteeProcessor {

	/**
	 * Returns a one-element array whose result is the pretty-printed record-guarantee-response.
	 * The steps run in a fixed order. The action is checked before any field is copied, so a
	 * request without it fails with VALIDATION_REQUIRED_FIELD before anything is looked up. A
	 * missing existing guarantee or a bad date raises a BizViolation before GuaranteeManager is
	 * ever called.
	 */
	public QueryResultType[] recordGuarantee(UserContext inUserContext, MessageCollector inOutMessageCollector,
	                                         EntityUpdateWebserviceMessage inOutMessage, Element inRootElement, Element inRecordGuaranteeReq) throws BizViolation {

		// Kept outside its block because the state lookup further down needs it; when no country
		// element is sent, the state is looked up with a null country.
		String externalCountryStr = null;
		String actionStr = null;
		String appliedToClass = null;
		Long appliedToPrimaryKey = null;
		String guaranteeIdStr = null;
		Guarantee gtr = null;
		if (inRecordGuaranteeReq.getChild(ACTION, inRootElement.getNamespace()) != null) {
			actionStr = inRecordGuaranteeReq.getChild(ACTION, inRootElement.getNamespace()).getValue();
		}
		if (inRecordGuaranteeReq.getChild(APPLIED_TO_CLASS, inRootElement.getNamespace()) != null) {
			appliedToClass = inRecordGuaranteeReq.getChild(APPLIED_TO_CLASS, inRootElement.getNamespace()).getValue();
		}
		if (inRecordGuaranteeReq.getChild(APPLIED_TO_PRIMARY_KEY, inRootElement.getNamespace()) != null) {
			// Long.valueOf throws NumberFormatException for empty or non-numeric text, and nothing
			// here turns that into a BizViolation.
			appliedToPrimaryKey = Long.valueOf(inRecordGuaranteeReq.getChild(APPLIED_TO_PRIMARY_KEY, inRootElement.getNamespace()).getValue());
		}

		if (actionStr != null) {
			if (inRecordGuaranteeReq.getChild(GUARANTEE_ID, inRootElement.getNamespace()) != null) {
				// Trimmed before use, so " G1 " becomes "G1" both for the lookup of an existing
				// guarantee and for the id of a new one.
				guaranteeIdStr = inRecordGuaranteeReq.getChild(GUARANTEE_ID, inRootElement.getNamespace()).getValue().trim();
			}
			// Any action other than the exact, case-sensitive CREATE (for example UPDATE, VOID or
			// even "create") needs an existing guarantee. That guarantee is matched on the
			// applied-to primary key, the applied-to class and the guarantee id together.
			if (!actionStr.equals(CREATE)) {
                   //Look up the existing guarantee
                gtr = Guarantee.findGuaranteeForCueAndGuaranteeId(appliedToPrimaryKey, BillingExtractEntityEnum.getEnum(appliedToClass), guaranteeIdStr);
                if (gtr == null) {
                    //Guarantee record not found for [$1]
                    throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_RECORD_NOT_FOUND_FOR_ID, null, guaranteeIdStr, appliedToClass, appliedToPrimaryKey);
                }
			} else {
				// A new guarantee keeps whatever id the Guarantee constructor gives it unless the
				// request sends one.
				gtr = new Guarantee();
				if (guaranteeIdStr != null) {
                       //Override the guaranteeId only when it is provided by user
					gtr.setGnteGuaranteeId(guaranteeIdStr);
				}
			}
		} else {
			throw BizViolation.create(InventoryPropertyKeys.VALIDATION_REQUIRED_FIELD, null, ACTION);
		}
        /*
         *  Update the existing guarantee record or set the values accordingly from the web-service request and finally save the guarantees
         */

		if (appliedToClass != null) {
			// The class and primary key are copied even onto an existing guarantee, so an update
			// can repoint it to the values sent.
			gtr.setGnteAppliedToClass(BillingExtractEntityEnum.getEnum(appliedToClass));
		}
		if (gtr != null) {          //A request without an action was refused above
			// Runs whatever the request held, so when the primary key element is absent the
			// guarantee's primary key is set to null.
			gtr.setGnteAppliedToPrimaryKey(appliedToPrimaryKey);
		}
		// A guarantee id element that is present but blank is skipped here; on CREATE it was
		// already assigned in the branch above.
		if (guaranteeIdStr != null && !guaranteeIdStr.isEmpty()) {
			gtr.setGnteGuaranteeId(guaranteeIdStr.trim());
		}
		// Each optional element below is copied only when present. An absent element leaves the
		// guarantee's current value untouched, while a present but empty element is written as the
		// empty string that JDOM's getValue returns.
		if (inRecordGuaranteeReq.getChild(APPLIED_TO_NATURAL_KEY, inRootElement.getNamespace()) != null) {
			gtr.setGnteAppliedToNaturalKey((inRecordGuaranteeReq.getChild(APPLIED_TO_NATURAL_KEY, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(N4USERID, inRootElement.getNamespace()) != null) {
			gtr.setGnteN4UserId((inRecordGuaranteeReq.getChild(N4USERID, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_USERID, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalUserId((inRecordGuaranteeReq.getChild(EXTERNAL_USERID, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_CONTACT_NAME, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalContactName((inRecordGuaranteeReq.getChild(EXTERNAL_CONTACT_NAME, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_ADDRESS1, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalAddress1((inRecordGuaranteeReq.getChild(EXTERNAL_ADDRESS1, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_ADDRESS2, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalAddress2((inRecordGuaranteeReq.getChild(EXTERNAL_ADDRESS2, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_ADDRESS3, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalAddress3((inRecordGuaranteeReq.getChild(EXTERNAL_ADDRESS3, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_CITY, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalCity((inRecordGuaranteeReq.getChild(EXTERNAL_CITY, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_COUNTRY, inRootElement.getNamespace()) != null) {
			externalCountryStr = inRecordGuaranteeReq.getChild(EXTERNAL_COUNTRY, inRootElement.getNamespace()).getValue();
			// The country is resolved by its code through RefCountry before the state block runs.
			gtr.setGnteExternalCountry(RefCountry.findCountry(externalCountryStr));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_STATE, inRootElement.getNamespace()) != null) {
			String externalStateStr = inRecordGuaranteeReq.getChild(EXTERNAL_STATE, inRootElement.getNamespace()).getValue();
			// The state is found by its code within the country text read above, so sending a
			// state without a country passes null as the country.
			gtr.setGnteExternalState(RefState.findState(externalCountryStr, externalStateStr));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_MAIL_CODE, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalMailCode((inRecordGuaranteeReq.getChild(EXTERNAL_MAIL_CODE, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_TELEPHONE, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalTelephone((inRecordGuaranteeReq.getChild(EXTERNAL_TELEPHONE, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_FAX, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalFax((inRecordGuaranteeReq.getChild(EXTERNAL_FAX, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_EMAIL_ADDRESS, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalEmailAddress((inRecordGuaranteeReq.getChild(EXTERNAL_EMAIL_ADDRESS, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(GUARANTEE_TYPE, inRootElement.getNamespace()) != null) {
			String guaranteeTypeStr = inRecordGuaranteeReq.getChild(GUARANTEE_TYPE, inRootElement.getNamespace()).getValue();
			if (guaranteeTypeStr != null) {
				// The type set here also decides, further down, whether the bill-to card details
				// are collected.
				gtr.setGnteGuaranteeType(GuaranteeTypeEnum.getEnum(guaranteeTypeStr));
			}
		}
		if (inRecordGuaranteeReq.getChild(GUARANTEE_START_DAY, inRootElement.getNamespace()) != null) {
			String guaranteeStartDayStr = inRecordGuaranteeReq.getChild(GUARANTEE_START_DAY, inRootElement.getNamespace()).getValue();
			// Empty date text leaves the start day unchanged instead of clearing it. Text that
			// DateUtil.xmlDateStringToDate cannot parse raises GUARANTEE_DATE_FORMAT_IS_WRONG
			// naming the field, the class key (null if no class is set) and the primary key.
			if (!guaranteeStartDayStr.isEmpty()) {
				try {
					gtr.setGnteGuaranteeStartDay(DateUtil.xmlDateStringToDate(guaranteeStartDayStr));
				} catch (ParseException e) {
					throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_DATE_FORMAT_IS_WRONG, null, "Start Date : " + guaranteeStartDayStr, gtr.getGnteAppliedToClass() != null ? gtr.getGnteAppliedToClass().getKey() : null, gtr.getGnteAppliedToPrimaryKey());
				}
			}
		}
		if (inRecordGuaranteeReq.getChild(GUARANTEE_END_DAY, inRootElement.getNamespace()) != null) {
			String guaranteeEndDayStr = inRecordGuaranteeReq.getChild(GUARANTEE_END_DAY, inRootElement.getNamespace()).getValue();
			// Same rule as the start day: empty text is ignored and unparsable text raises the
			// date-format violation labelled as the end date.
			if (!guaranteeEndDayStr.isEmpty()) {
				try {
					gtr.setGnteGuaranteeEndDay(DateUtil.xmlDateStringToDate(guaranteeEndDayStr));
				} catch (ParseException e) {
					throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_DATE_FORMAT_IS_WRONG, null, "End Date : " + guaranteeEndDayStr, gtr.getGnteAppliedToClass() != null ? gtr.getGnteAppliedToClass().getKey() : null, gtr.getGnteAppliedToPrimaryKey());
				}
			}
		}
		if (inRecordGuaranteeReq.getChild(QUANTITY, inRootElement.getNamespace()) != null) {
			// Double.valueOf turns "2" into 2.0 but throws NumberFormatException on empty or
			// non-numeric text; the amount below behaves the same way.
			gtr.setGnteQuantity(Double.valueOf(inRecordGuaranteeReq.getChild(QUANTITY, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(GUARANTEE_AMOUNT, inRootElement.getNamespace()) != null) {
			gtr.setGnteGuaranteeAmount(Double.valueOf(inRecordGuaranteeReq.getChild(GUARANTEE_AMOUNT, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(VOIDED_OR_EXPIRED_DATE, inRootElement.getNamespace()) != null) {
			String voidedOrExpiredDateStr = inRecordGuaranteeReq.getChild(VOIDED_OR_EXPIRED_DATE, inRootElement.getNamespace()).getValue();
			// Same date handling as the start and end days, with the violation labelled as the
			// void or expired date.
			if (!voidedOrExpiredDateStr.isEmpty()) {
				try {
					gtr.setGnteVoidedOrExpiredDate(DateUtil.xmlDateStringToDate(voidedOrExpiredDateStr));
				} catch (ParseException e) {
					throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_DATE_FORMAT_IS_WRONG, null, "Void/Expired Date : " + voidedOrExpiredDateStr, gtr.getGnteAppliedToClass() != null ? gtr.getGnteAppliedToClass().getKey() : null, gtr.getGnteAppliedToPrimaryKey());
				}
			}
		}
		if (inRecordGuaranteeReq.getChild(NOTES, inRootElement.getNamespace()) != null) {
			gtr.setGnteNotes((inRecordGuaranteeReq.getChild(NOTES, inRootElement.getNamespace()).getValue()));
		}
		if (inRecordGuaranteeReq.getChild(EXTERNAL_USERID, inRootElement.getNamespace()) != null) {
			gtr.setGnteExternalUserId((inRecordGuaranteeReq.getChild(EXTERNAL_USERID, inRootElement.getNamespace()).getValue()));
		}
		// The customer is resolved only when both the customer id and its business role are sent,
		// because ScopedBizUnit is found by that pair.
		if (inRecordGuaranteeReq.getChild(GUARANTEE_CUSTOMER, inRootElement.getNamespace()) != null
				&& inRecordGuaranteeReq.getChild(GUARANTEE_CUSTOMER_BIZROLE, inRootElement.getNamespace()) != null) {
			String guaranteeCustomerBizRoleStr = inRecordGuaranteeReq.getChild(GUARANTEE_CUSTOMER_BIZROLE, inRootElement.getNamespace()).getValue();
			if (guaranteeCustomerBizRoleStr != null) {
				String guaranteeCustomer = inRecordGuaranteeReq.getChild(GUARANTEE_CUSTOMER, inRootElement.getNamespace()).getValue();
				gtr.setGnteGuaranteeCustomer(ScopedBizUnit.findScopedBizUnit(guaranteeCustomer, BizRoleEnum.getEnum(guaranteeCustomerBizRoleStr)));
			}
		}
		if (inRecordGuaranteeReq.getChild(GUARANTEE_OVERRIDE_TYPE, inRootElement.getNamespace()) != null) {
			String gntOvrType = inRecordGuaranteeReq.getChild(GUARANTEE_OVERRIDE_TYPE, inRootElement.getNamespace()).getValue();
			if (gntOvrType != null) {
				gtr.setGnteOverrideValueType(GuaranteeOverrideTypeEnum.getEnum(gntOvrType));
			}
		}
		if (inRecordGuaranteeReq.getChild(CUSTOMER_REFERENCE_ID, inRootElement.getNamespace()) != null) {
			gtr.setGnteCustomerReferenceId((inRecordGuaranteeReq.getChild(CUSTOMER_REFERENCE_ID, inRootElement.getNamespace()).getValue()));
		}
		/*
		 * For pre-authorize guarantees, fetch the credit card details from the request xml into a map
		 * that is passed on to the Guarantee Manager.
		 */
		Map mapPreAuthorizeData = null;
		// The type is read after all copying, so an update that sends no guaranteeType still uses
		// the stored type. For any other type the map stays null.
		if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(gtr.getGnteGuaranteeType())) {
			mapPreAuthorizeData = getToPreAuthorizeCrditCardDetails(inRootElement, inRecordGuaranteeReq);
		}
		if (inRecordGuaranteeReq.getChild(RELATED_GUARANTEE_ID, inRootElement.getNamespace()) != null) {
			String relatedGuaranteeId = inRecordGuaranteeReq.getChild(RELATED_GUARANTEE_ID, inRootElement.getNamespace()).getValue();
			if (relatedGuaranteeId != null) {
				// Found by guarantee id alone, and the result is stored as it comes back, with no
				// not-found check here.
				Guarantee waiver = Guarantee.findGuaranteeByGuaranteeId(relatedGuaranteeId);
				gtr.setGnteRelatedGuarantee(waiver);
			}
		}
		if (inRecordGuaranteeReq.getChild(PAYMENT_TYPE, inRootElement.getNamespace()) != null) {
			String paymentType = inRecordGuaranteeReq.getChild(PAYMENT_TYPE, inRootElement.getNamespace()).getValue();
			if (paymentType != null) {
				gtr.setGntePaymentType(PaymentTypeEnum.getEnum(paymentType));
			}
		}
		// The guarantee and the untouched action string are handed over only after every field and
		// check above has passed, so a failing request leaves nothing partly recorded by this
		// method.
		GuaranteeManager.recordGuarantee(gtr, actionStr, mapPreAuthorizeData);
		QueryResultType returnVal = new QueryResultType();
		// The response holds an empty guarantees element, followed by whatever createGuaranteeXML
		// appends to the response root for this guarantee.
		Element eResponse = new Element("record-guarantee-response");
		Element elem = new Element("guarantees");
		eResponse.addContent(elem);
		gtr.createGuaranteeXML(inOutMessageCollector, gtr, eResponse);
		returnVal.setResult(XmlUtil.toString(eResponse, true));
		return new QueryResultType[]{returnVal};
	}


	/**
	 * Needs appliedToClass plus either a unit facility visit gkey or an equipment id; when both
	 * are sent, the gkey is used and the equipment id is ignored. Returns a one-element array
	 * holding the query-guarantee-response XML.
	 */
	public QueryResultType[] queryGuarantee(UserContext inUserContext, MessageCollector inOutMessageCollector,
	                                        EntityUpdateWebserviceMessage inOutMessage, Element inRootElement, Element inQueryGuaranteeReq) throws BizViolation {

		String appliedToClass = null;
		Long ufvGkey = null;
		String eqId = null;
		if (inQueryGuaranteeReq.getChild(APPLIED_TO_CLASS, inRootElement.getNamespace()) != null) {
			appliedToClass = inQueryGuaranteeReq.getChild(APPLIED_TO_CLASS, inRootElement.getNamespace()).getValue();
		}

		if (inQueryGuaranteeReq.getChild(UNIT_FACILITY_VISIT_GKEY, inRootElement.getNamespace()) != null) {
			String ufvStr = inQueryGuaranteeReq.getChild(UNIT_FACILITY_VISIT_GKEY, inRootElement.getNamespace()).getValue();
			if (ufvStr != null && !ufvStr.isEmpty()) {
				// Blank gkey text is treated as absent, so the equipment id can be used instead.
				ufvGkey = Long.valueOf(ufvStr);
			}
		}

		if (inQueryGuaranteeReq.getChild(EQ_ID, inRootElement.getNamespace()) != null) {
			eqId = inQueryGuaranteeReq.getChild(EQ_ID, inRootElement.getNamespace()).getValue();
		}

		// Throw a violation if both gkey & eqId are missing
		if (appliedToClass != null && !appliedToClass.isEmpty()) {
			// With the gkey missing, a null or empty equipment id fails with
			// UFV_GKEY_OR_EQID_IS_REQUIRED. Otherwise the else branch always runs, since the id is
			// then known to be non-empty.
			if (ufvGkey == null && (eqId == null || eqId.isEmpty())) {
				// UFV GKey or EqId is required
				throw BizViolation.create(InventoryPropertyKeys.UFV_GKEY_OR_EQID_IS_REQUIRED, null, null);
			} else if (ufvGkey == null && !eqId.isEmpty()) {
				// Get the UFV GKey with the Equipment Id
				UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
				// The chain goes from the equipment, to its active unit in the thread's complex,
				// to that unit's currently active visit. If any step finds nothing, ufvGkey stays
				// null and the query goes on with it.
				Equipment eq = Equipment.findEquipment(eqId);
				if (eq != null) {
					Unit activeUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
					if (activeUnit != null) {
						UnitFacilityVisit activeUfv = activeUnit.getUnitActiveUfvNowActive();
						if (activeUfv != null) {
							ufvGkey = activeUfv.getUfvGkey();
						}
					}
				}
			}

			QueryResultType returnVal = new QueryResultType();
			Element eResponse = new Element("query-guarantee-response");
			Element gtrElem = new Element("guarantees");
			//Get the ChargeableUnitEvent for the Unit FacilityVisit gkey
			List cueLists = UnitEventExtractManager.getExtractedRecordListByUnitFacilityGkey(ufvGkey);
			List extractGkeys = new ArrayList();
			assert cueLists != null;
			for (Object cueObject : cueLists) {
				ChargeableUnitEvent cue = (ChargeableUnitEvent) cueObject;
				if (cue != null) {
					extractGkeys.add(cue.getBexuGkey());
				}
			}

			/* Get Guarantee details and prepare response */
			if (!cueLists.isEmpty()) {
				// A new, unsaved Guarantee serves only to call createGuaranteeXML, which writes
				// each found guarantee into the guarantees element.
				Guarantee gnte = new Guarantee();
				List guaranteeLists = Guarantee.getGuaranteeListForCUEs(extractGkeys, BillingExtractEntityEnum.getEnum(appliedToClass));
				assert guaranteeLists != null;
				for (Object gnteObject : guaranteeLists) {
					Guarantee guarantee = (Guarantee) gnteObject;
					if (guarantee != null) {
						gnte.createGuaranteeXML(inOutMessageCollector, guarantee, gtrElem);
					}
				}
			}
			eResponse.addContent(gtrElem);
			returnVal.setResult(XmlUtil.toString(eResponse, true));
			return new QueryResultType[]{returnVal};
		} else {
			//AppliedTo Class is required
			throw BizViolation.create(InventoryPropertyKeys.APPLIED_TO_CLASS_IS_REQUIRED, null, null);
		}
	}

	/**
	 * Passes the guarantee straight to GuaranteeManager with no checks of its own.
	 */
	@Override
	public void updateUfvGuaranteeThruDayAndParty(Guarantee inGnte) {
		GuaranteeManager.updateUfvGuaranteeThruDayAndParty(inGnte);
	}


	/**
	 * Gathers the bill-to card fields from the billToInformation child into a map keyed by the
	 * same element names; for example, a name child holding "J" becomes key "name" with value "J".
	 * Children that are absent leave their keys out. With no billToInformation element the map is
	 * empty rather than null, unlike the null map passed for other guarantee types.
	 */
	private static Map getToPreAuthorizeCrditCardDetails(Element inRootElement, Element inRecordGuaranteeReq) {
		Map mapPreAuthorizeData = new HashMap();
		Element billToCreditCardInfo = (inRecordGuaranteeReq.getChild(BILL_TO_INFORMATION, inRootElement.getNamespace()));
		if (billToCreditCardInfo == null) {
			return mapPreAuthorizeData;
		}
		if (billToCreditCardInfo.getChild(NAME, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(NAME, (billToCreditCardInfo.getChild(NAME, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(STREET1, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(STREET1, (billToCreditCardInfo.getChild(STREET1, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(STREET2, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(STREET2, (billToCreditCardInfo.getChild(STREET2, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(CITY, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(CITY, (billToCreditCardInfo.getChild(CITY, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(STATE, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(STATE, (billToCreditCardInfo.getChild(STATE, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(ZIP_CODE, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(ZIP_CODE, (billToCreditCardInfo.getChild(ZIP_CODE, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(COUNTRY, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(COUNTRY, (billToCreditCardInfo.getChild(COUNTRY, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(CC_ACCOUNT_NBR, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(CC_ACCOUNT_NBR, (billToCreditCardInfo.getChild(CC_ACCOUNT_NBR, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(EXPIRATION_DATE, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(EXPIRATION_DATE, (billToCreditCardInfo.getChild(EXPIRATION_DATE, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(CARD_VERIFICATION_NBR, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(CARD_VERIFICATION_NBR, (billToCreditCardInfo.getChild(CARD_VERIFICATION_NBR, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(CUSTOMER_CARD_REFERENCE_ID, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(CUSTOMER_CARD_REFERENCE_ID, (billToCreditCardInfo.getChild(CUSTOMER_CARD_REFERENCE_ID, inRootElement.getNamespace()).getValue()));
		}
		if (billToCreditCardInfo.getChild(CREATE_PROFILE, inRootElement.getNamespace()) != null) {
			mapPreAuthorizeData.put(CREATE_PROFILE, (billToCreditCardInfo.getChild(CREATE_PROFILE, inRootElement.getNamespace()).getValue()));
		}
		return mapPreAuthorizeData;
	}

	/**
	 * Element names read from requests, each in the root element's namespace, together with the
	 * action values. The related guarantee id name starts with a capital R, so the request element
	 * must match that case.
	 */
	public static final String ACTION = "action";
	/**
	 * Compared case-sensitively with the trimless action text, so " CREATE" with a leading space
	 * is treated as a non-create action.
	 */
	public static final String CREATE = "CREATE";
	public static final String UPDATE = "UPDATE";
	public static final String VOID = "VOID";
	public static final String GUARANTEE_ID = "guaranteeId";
	public static final String APPLIED_TO_CLASS = "appliedToClass";
	public static final String APPLIED_TO_PRIMARY_KEY = "appliedToPrimaryKey";
	public static final String APPLIED_TO_NATURAL_KEY = "appliedToNaturalKey";
	public static final String N4USERID = "n4UserId";
	public static final String EXTERNAL_USERID = "externalUserId";
	public static final String EXTERNAL_CONTACT_NAME = "externalContactName";
	public static final String EXTERNAL_ADDRESS1 = "externalAddress1";
	public static final String EXTERNAL_ADDRESS2 = "externalAddress2";
	public static final String EXTERNAL_ADDRESS3 = "externalAddress3";
	public static final String EXTERNAL_CITY = "externalCity";
	public static final String EXTERNAL_STATE = "externalState";
	public static final String EXTERNAL_MAIL_CODE = "externalMailCode";
	public static final String EXTERNAL_COUNTRY = "externalCountry";
	public static final String EXTERNAL_TELEPHONE = "externalTelephone";
	public static final String EXTERNAL_FAX = "externalFax";
	public static final String EXTERNAL_EMAIL_ADDRESS = "externalEmailAddress";
	public static final String GUARANTEE_TYPE = "guaranteeType";
	public static final String GUARANTEE_START_DAY = "guaranteeStartDay";
	public static final String GUARANTEE_END_DAY = "guaranteeEndDay";
	public static final String GUARANTEE_AMOUNT = "guaranteeAmount";
	public static final String QUANTITY = "quantity";
	public static final String VOIDED_OR_EXPIRED_DATE = "voidedOrExpiredDate";
	public static final String NOTES = "notes";
	public static final String GUARANTEE_CUSTOMER = "guaranteeCustomer";
	public static final String GUARANTEE_CUSTOMER_BIZROLE = "guaranteeCustomerBizRole";
	/**
	 * Read only by the query, as the primary way to find the visit whose events are searched.
	 */
	public static final String UNIT_FACILITY_VISIT_GKEY = "unitFacilityVisitGkey";
	public static final String GUARANTEE_OVERRIDE_TYPE = "guaranteeOverrideType";
	/**
	 * Names of the children under billToInformation, which also serve as the keys of the
	 * pre-authorize map that GuaranteeManager receives.
	 */
	public static final String BILL_TO_INFORMATION = "billToInformation";
	public static final String NAME = "name";
	public static final String STREET1 = "street1";
	public static final String STREET2 = "street2";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP_CODE = "zipCode";
	public static final String COUNTRY = "country";
	public static final String CC_ACCOUNT_NBR = "ccAccountNbr";
	public static final String EXPIRATION_DATE = "expirationDate";
	public static final String CARD_VERIFICATION_NBR = "cardVerificationNbr";
	public static final String CUSTOMER_CARD_REFERENCE_ID = "customerCardReferenceId";
	public static final String CUSTOMER_REFERENCE_ID = "customerReferenceId";
	public static final String CREATE_PROFILE = "createProfile";
	public static final String PROFILE_ORDER_OVERRIDE = "profileOrderOverride";
	public static final String RELATED_GUARANTEE_ID = "RelatedGuaranteeId";
	public static final String REQUIRED = "REQUIRED";
	public static final String REEFER = "REEFER";
	public static final String STORAGE = "STORAGE";
	/**
	 * Used by the query to find the active visit when no unit facility visit gkey is sent.
	 */
	public static final String EQ_ID = "eqId";
	public static final String PAYMENT_TYPE = "paymentType";
}
