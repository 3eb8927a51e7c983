/*
 * Records, updates and voids guarantees and waivers on chargeable unit events (CUEs). It keeps
 * three dependent records in step: the CUE's status and override fields, the unit facility visit's
 * guarantee-thru day and party for storage, reefer and line-storage charges, and billing holds on
 * the unit. The public dispatcher picks a path by guarantee type and action. Most paths validate,
 * save the guarantee through Hibernate, then run the UFV update, the CUE update and the hold
 * release or apply. Credit pre-authorizations first get an authorization from the payment service,
 * through either the classic API with retries or a three-call REST flow. Date helpers find the
 * unbroken chain of guarantees after the last free or paid-thru day.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PaymentServiceResponseStatusEnum;
import com.talbero.framework.business.atoms.PaymentServiceTransactionTypeEnum;
import com.talbero.framework.metafields.IFieldValidator;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.call.ICallingContext;
import com.talbero.framework.portal.context.call.ICallingContextManager;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.payment.IPaymentService;
import com.talbero.payment.IPaymentServiceManager;
import com.talbero.payment.ITransactCreateCustomerPaymentServiceResponse;
import com.talbero.payment.ITransactCreateTokenPaymentServiceResponse;
import com.talbero.payment.ITransactPaymentServiceRequest;
import com.talbero.payment.ITransactPaymentSoruceResponse;
import com.talbero.payment.ITransactPreAuthorizationPaymentServiceResponse;
import com.talbero.payment.PaymentBizMetafield;
import com.talbero.payment.PaymentServiceProfileResponse;
import com.talbero.payment.PaymentServiceRequest;
import com.talbero.payment.PaymentServiceResponse;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.Flag;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.mutable.MutableDouble;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GuaranteeManager {
	/**
	 * All members are static, and the private constructor keeps the class from being instantiated.
	 */
	private GuaranteeManager() {
		
	}
	/**
	 * QUEUED, GUARANTEED and CANCELLED are compared with the CUE status. STORAGE, REEFER and
	 * LINE_STORAGE are compared with the CUE event type. POWER is passed to
	 * getUfvCalculatedLastFreeDayDate for reefer events.
	 */
	public static final String LINE_STORAGE = "LINE_STORAGE";
	public static final String GUARANTEED = "GUARANTEED";
	public static final String CANCELLED = "CANCELLED";
	public static final String QUEUED = "QUEUED";
	public static final String REEFER = "REEFER";
	public static final String STORAGE = "STORAGE";
	public static final String POWER = "POWER";



	/**
	 * CREATE, UPDATE and VOID are the values expected in inAction, compared with equals, so case
	 * matters.
	 */
	public static final String ACTION = "action";
	public static final String CREATE = "CREATE";
	public static final String UPDATE = "UPDATE";
	public static final String VOID = "VOID";
	
	/**
	 * This method handle the recording of Guarantees, Waivers and Credit Pre-authorization
	 *
	 * @param inOutGuarantee Guarantee
	 * @param inAction action
	 * @param inPreAuthorizeData inPreAuthorizeData
	 */
	public static void recordGuarantee(Guarantee inOutGuarantee, String inAction, Map inPreAuthorizeData) throws BizViolation {
				
		// Dispatches on guarantee type first, then on action. An action other than CREATE, UPDATE
		// or VOID does nothing, and so does a type outside WAIVER, CREDIT_PREAUTHORIZE, OAC and
		// PRE_PAY. inPreAuthorizeData is used only by the credit pre-authorization branch.
		if (GuaranteeTypeEnum.WAIVER.equals(inOutGuarantee.getGnteGuaranteeType())) {//For Waivers
			if(inAction.equals(CREATE)){
				createWaiver(inOutGuarantee);
			}else if(inAction.equals(UPDATE)){
				updateWaiver(inOutGuarantee);
			}else if(inAction.equals(VOID)){
				voidWaiver(inOutGuarantee);
			}
		}  else if(GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(inOutGuarantee.getGnteGuaranteeType())){//For Credit Pre-authorization
			if(inAction.equals(CREATE)){
				if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(inOutGuarantee.getGnteGuaranteeType())) {
					createGuaranteePreAuthorization(inOutGuarantee, inPreAuthorizeData);
				}
			}else if(inAction.equals(UPDATE)){
				if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(inOutGuarantee.getGnteGuaranteeType())) {
					updateGuaranteePreAuthorization(inOutGuarantee, inPreAuthorizeData);
				}
			}else if(inAction.equals(VOID)){
				// Voiding a pre-authorization uses the same voidGuarantee path as OAC and prepaid
				// guarantees, and no payment service call is made for it.
				voidGuarantee(inOutGuarantee);
			}

		}else if(GuaranteeTypeEnum.OAC.equals(inOutGuarantee.getGnteGuaranteeType())||GuaranteeTypeEnum.PRE_PAY.equals(inOutGuarantee.getGnteGuaranteeType())){
			if(inAction.equals(CREATE)){
				recordGuarantee(inOutGuarantee);
			}else if(inAction.equals(UPDATE)){
				updateGuarantee(inOutGuarantee);
			}else if(inAction.equals(VOID)){
				voidGuarantee(inOutGuarantee);
			}
		}
	}

	/**
	 * Creates an OAC or prepaid guarantee. It checks the party's credit status, the amount and the
	 * per-unit credit limit, fills in defaults, saves, then syncs the UFV, the CUE and billing
	 * holds. A BizViolation thrown before the save means this method has persisted nothing.
	 */
	public static void recordGuarantee(Guarantee inOutGuarantee) throws BizViolation {

		//check if exists a fixed price.
		if(GuaranteeTypeEnum.WAIVER.equals(inOutGuarantee.getGnteGuaranteeType())&&GuaranteeTypeEnum.PAID.equals(inOutGuarantee.getGnteGuaranteeType())||getCueGuaranteeForFixedPriceWiaver(inOutGuarantee)==null){
			// Reached when the leading type test holds or when no guarantee is linked to a
			// fixed-price waiver on this event. Otherwise the else branch throws
			// GUARANTEE_EXISTS_FOR_FIXED_WAIVER with the event id.
			validateGuaranteeStatus(inOutGuarantee);
			if(!GuaranteeTypeEnum.WAIVER.equals(inOutGuarantee.getField(ArgoExtractField.GNTE_GUARANTEE_TYPE))){
			
				 Double  amount	= inOutGuarantee.getGnteGuaranteeAmount();
				// !(amount > 0.0) rejects zero, negative amounts and NaN alike, while a null
				// amount skips the check.
				if(amount!= null && !(amount > 0.0)){
					throw BizViolation.create(ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_SHOULD_NOT_BE_ZERO, null);
				}
			}

			UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");

			// Handed to isPerContainerCreditLimitValid as an output holder, then quoted in the
			// limit-exceeded message next to the customer's per-unit limit.
			MutableDouble inOutTotalAmount = new MutableDouble();
			Boolean isCreidtLimitValid= usm.isPerContainerCreditLimitValid(inOutGuarantee.getGnteGuaranteeCustomer(), inOutGuarantee.getGnteGuaranteeAmount(),
	                inOutGuarantee.getGnteAppliedToPrimaryKey(), inOutGuarantee.getGnteAppliedToClass(),inOutGuarantee.getGnteGkey()/*Needed for update*/,inOutTotalAmount);

	        if(!isCreidtLimitValid){
	            throw BizViolation.create(ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_EXCEEDS_PER_UNIT_LIMIT,null, inOutTotalAmount, inOutGuarantee.getGnteGuaranteeCustomer().getBzuPerUnitGuaranteeLimit());
	        }

	        // An ID supplied by the caller is kept, and only a missing one is drawn from the
	        // sequence.
	        if(inOutGuarantee.getGnteGuaranteeId() == null){
	            inOutGuarantee.setGnteGuaranteeId(inOutGuarantee.getGuaranteeIdFromSequenceProvide());

	        }

	        // Without an explicit payment type, an OAC or prepaid guarantee is recorded as
	        // ON_ACCOUNT.
	        if(inOutGuarantee.getGntePaymentType() == null){
	            inOutGuarantee.setGntePaymentType(PaymentTypeEnum.ON_ACCOUNT);
	        }
	        
	        // Stores CREATE under the "ACTION" attribute of the current calling context. With no
	        // context the step is skipped, and recording still goes on.
	        ICallingContextManager mgr = (ICallingContextManager) PortalApplicationContext.getBean("callingContextManager");
			ICallingContext ctx = mgr.getContext();
			if(ctx !=null)
			{
				ctx.setAttribute("ACTION", CREATE);
			}
	        
	        // Links the fixed-price waiver on the same event, if there is one, and copies the
	        // customer's contact email. Both happen before the save, so they are persisted with
	        // the guarantee.
	        setRelatedGuaranteeIfNull(inOutGuarantee);
	        setGnteCustomerEmailAddressIfNull(inOutGuarantee);
	        // Saved before the UFV and CUE updates, which find the event's guarantees by query, so
	        // this guarantee can be among them.
	        HibernateApi.getInstance().save(inOutGuarantee);
	     
			//set/update UFV guaranteed thru day and party
			updateUfvGuaranteeThruDayAndParty(inOutGuarantee);
			//update CUE attributes
			updateCUEattributes( inOutGuarantee , CREATE );
			//release payment holds
			paymentHoldReleaseOrApply(inOutGuarantee, Boolean.TRUE);
		
			
		}else{
			throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_EXISTS_FOR_FIXED_WAIVER, null, inOutGuarantee.getGnteAppliedToEventId());
		}
		
	}



	/**
	 * Get a Guarantee in case there is a Fixed Price Waiver for the cue attached.
	 * @param inGuarantee Guarantee
	 * @return Guarantee
	 */
	private static Guarantee getCueGuaranteeForFixedPriceWiaver(Guarantee inGuarantee){
		// Two lookups: the active fixed-price waiver on the same applied-to key, then the
		// guarantee linked to that waiver. Returns null when either one is missing.
		Guarantee fixedWaiver = Guarantee.findFixedPriceWaiverFor(inGuarantee.getGnteAppliedToPrimaryKey());
		Guarantee guarantee = null;
		if(fixedWaiver != null){
			guarantee = getRelatedGuaranteeForWaiver(fixedWaiver);
		}
		return guarantee;
	}

	/*
	 * set the related Guarantee if the related Guarantee is null at this point means there is Fixed Price Waiver exists
	 */
	private static void setRelatedGuaranteeIfNull(Guarantee inOutGuarantee) {
		// A guarantee that is already linked is kept. Otherwise the event's fixed-price waiver is
		// linked, or null when there is none.
		if (inOutGuarantee.getGnteRelatedGuarantee() == null) {
			Guarantee fixedPriceWaiver = Guarantee
					.findFixedPriceWaiverFor(inOutGuarantee.getGnteAppliedToPrimaryKey());
			inOutGuarantee.setGnteRelatedGuarantee(fixedPriceWaiver);
		}
	}

	/*
	 * set the Guarantee external email address from the Guarantee customer's contact
	 * if no email address is set yet
	 */
	private static void setGnteCustomerEmailAddressIfNull(Guarantee inOutGuarantee) {
		// An email supplied by the caller wins, and with no customer contact the field stays null.
		// getGnteGuaranteeCustomer is dereferenced directly, so the guarantee needs a customer
		// here.
		if (inOutGuarantee.getGnteExternalEmailAddress() == null) {
			ScopedBizUnit scb=inOutGuarantee.getGnteGuaranteeCustomer();
			if(scb.getBzuCtct() != null){
				String gteCustomerEmailAddress=scb.getBzuCtct().getCtctEmailAddress();
				inOutGuarantee.setGnteExternalEmailAddress(gteCustomerEmailAddress);
			}

		}
	}

	/**
	 * Retrieve the related guarantee for a waiver
	 * @param inWaiver Guarantee
	 * @return Guarantee 
	 */
	@Nullable
	private static Guarantee getRelatedGuaranteeForWaiver(Guarantee inWaiver){
		return Guarantee.getRelatedGuaranteeForWaiver(inWaiver);
	}
	
	/**
	 * This method updates the Guarantee for a storage or Power CUE. 
	 *
	 * @param inOutGuarantee Guarantee
	 * @throws BizViolation 
	 */
	public static void updateGuarantee(final Guarantee inOutGuarantee)throws BizViolation {
		
		// ACTION is set to UPDATE before any validation. recordGuarantee, by contrast, sets CREATE
		// only after its checks pass.
		ICallingContextManager mgr = (ICallingContextManager) PortalApplicationContext.getBean("callingContextManager");
		ICallingContext ctx = mgr.getContext();
		if(ctx !=null)
		{
			ctx.setAttribute("ACTION", UPDATE);
		}
		if(!GuaranteeTypeEnum.WAIVER.equals(inOutGuarantee.getField(ArgoExtractField.GNTE_GUARANTEE_TYPE))){
			Double  amount = inOutGuarantee.getGnteGuaranteeAmount();
			if(amount!=null &&( !(amount> 0.0))) {
				throw BizViolation.create(
						ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_SHOULD_NOT_BE_ZERO,
						null);
			}
		}
		// Same checks as recordGuarantee, but the ID and payment type already on the record are
		// left as they are.
		validateGuaranteeStatus(inOutGuarantee);
        UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
        MutableDouble inOutTotalAmount = new MutableDouble();
        Boolean isCreidtLimitValid= usm.isPerContainerCreditLimitValid(inOutGuarantee.getGnteGuaranteeCustomer(), inOutGuarantee.getGnteGuaranteeAmount(),
                inOutGuarantee.getGnteAppliedToPrimaryKey(), inOutGuarantee.getGnteAppliedToClass(),inOutGuarantee.getGnteGkey()/*Needed for update*/,inOutTotalAmount);

        // The save, UFV sync, CUE sync and hold release run only when the limit check passes.
        // Otherwise nothing is saved and the limit error is thrown.
        if(isCreidtLimitValid) {
			//update Guarantee
			HibernateApi.getInstance().save(inOutGuarantee);

			//set/update UFV guaranteed thru day and party
			updateUfvGuaranteeThruDayAndParty(inOutGuarantee);

			//update CUE attributes
			updateCUEattributes(inOutGuarantee, UPDATE);

			//release payment holds
			paymentHoldReleaseOrApply(inOutGuarantee, Boolean.TRUE);

		}else{
            throw BizViolation.create(ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_EXCEEDS_PER_UNIT_LIMIT,null, inOutTotalAmount, inOutGuarantee.getGnteGuaranteeCustomer().getBzuPerUnitGuaranteeLimit());
        }

	}


	/**
	 * Voids a guarantee whose voided-or-expired date is already on the record; voidWaiver and
	 * createWaiver set it before calling. It refuses while the unit has an uncancelled gate
	 * transaction, then re-derives the UFV and CUE state and reapplies billing holds.
	 */
	public static void voidGuarantee(final Guarantee inOutGuarantee) throws BizViolation {

		//Check for uncanceled gate transactions of the unit

		ChargeableUnitEvent cue = ChargeableUnitEvent.getCUErecordForGuarantee(inOutGuarantee);
		// With no CUE the gate-transaction check is skipped. updateCUEattributes below then throws
		// BILLING_GUARANTEE_UPDATE_FAILED_FOR_CUE.
		if (cue != null) {
			ArgoRoadManager argoRoadMgr = (ArgoRoadManager) Roastery.getBean("argoRoadManager");
			if (argoRoadMgr.doesUnitHaveUncanceledTransaction(cue.getBexuUnitGkey())) {
				throw BizViolation.create(ArgoPropertyKeys.ERROR_VALID_GATE_TRANSACTION_EXISTS, null, inOutGuarantee.getGnteGuaranteeId(), cue.getBexuEqId());
			}
		}

		ICallingContextManager mgr = (ICallingContextManager) PortalApplicationContext.getBean("callingContextManager");
		ICallingContext ctx = mgr.getContext();
		if(ctx !=null)
		{
			ctx.setAttribute("ACTION", VOID);
		}
		//update Guarantee
		HibernateApi.getInstance().save(inOutGuarantee);
		// Flushing writes the void to the database before the queries below, which leave out
		// guarantees that have a voided-or-expired date.
		Roastery.getHibernateApi().flush();

		//set/update UFV guaranteed thru day and party, then update CUE attributes
		updateUfvGuaranteeThruDayAndParty ( inOutGuarantee);
		updateCUEattributes ( inOutGuarantee , VOID);


		// A missing CUE counts as having no other guarantee. When another non-voided guarantee
		// still covers the CUE, the UFV values computed just above are kept and not blanked.
		boolean nonvoidGnteExists = cue == null ? false :
				Guarantee.isNonVoidedGuaranteeExistsForCue(cue.getBexuGkey(), inOutGuarantee); //if true, cannot blank out UGTD and UGP

		if(!nonvoidGnteExists)
		{
			nullifyUfvGuaranteeThruDayAndParty( cue );
		}

		//apply payment holds
		paymentHoldReleaseOrApply(inOutGuarantee, Boolean.FALSE);



	}
	
	
	/**
	 * Creates a credit-card pre-authorization guarantee. It refuses when the event already has a
	 * guarantee tied to a fixed-price waiver, gets an authorization from the payment service, then
	 * saves and syncs. The credit-status and credit-limit checks of recordGuarantee are not
	 * applied on this path.
	 */
	public static void createGuaranteePreAuthorization(final Guarantee inOutGuarantee,Map inMapPreAuthorizeData) throws BizViolation {
		
		if(getCueGuaranteeForFixedPriceWiaver(inOutGuarantee) !=null){		
			throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_EXISTS_FOR_FIXED_WAIVER, null, inOutGuarantee.getGnteAppliedToEventId());
		}
		
		// Payment failures are logged and rethrown unchanged, so this method saves nothing in that
		// case.
		try {
			getCreditCardAuthorization(inOutGuarantee, inMapPreAuthorizeData);
		}catch (BizViolation bv) {
			LOGGER.error("Cannot pre athuraize the Gurantee due to  : ", bv);
			throw bv;
		}
		
		String authNbr = inOutGuarantee.getGnteAuthorizationNbr();
		String trnRefNbr = inOutGuarantee.getGnteTransactionReference();
		// A call that returns without throwing still counts as a failure when both the
		// authorization number and the transaction reference are null or empty.
		if ((authNbr == null || authNbr.isEmpty()) && (trnRefNbr == null || trnRefNbr.isEmpty())) {
			LOGGER.error("CC PreAuthorization is failed. " + inOutGuarantee.toString());
			throw BizViolation.create(FrameworkPropertyKeys.FAILURE__NAVIS, null, inOutGuarantee.toString());
		}

		
		// Unlike recordGuarantee, a fresh ID is always drawn from the sequence here, replacing any
		// ID already on the record.
		inOutGuarantee.setGnteGuaranteeId(inOutGuarantee.getGuaranteeIdFromSequenceProvide());
		// The iTransact path may already have set CREDIT or DEBIT from the payment source, and
		// CREDIT is only the fallback.
		if (inOutGuarantee.getGntePaymentType() != null ) {
			inOutGuarantee.setGntePaymentType(inOutGuarantee.getGntePaymentType());
		} else {
			inOutGuarantee.setGntePaymentType(PaymentTypeEnum.CREDIT);
		}
		setGnteCustomerEmailAddressIfNull(inOutGuarantee);
		HibernateApi.getInstance().save(inOutGuarantee);
		updateUfvGuaranteeThruDayAndParty(inOutGuarantee);
		updateCUEattributes(inOutGuarantee, CREATE);
		paymentHoldReleaseOrApply(inOutGuarantee, Boolean.TRUE);
	}

	/**
	 * Creates a waiver. A fixed-price waiver is limited to one active per event and needs a
	 * positive amount. A free waiver must not overlap the event's existing waivers. After the
	 * save, a single guarantee that the waiver's days overlap is voided, and such an overlap with
	 * several guarantees on the event throws.
	 */
	public static void createWaiver(Guarantee inOutGuarantee) throws BizViolation {

		//if waiver type is fixed, no more than 1 waiver should be allowed
		GuaranteeOverrideTypeEnum waiverType = inOutGuarantee.getGnteOverrideValueType();

		// Waiver amount cannot be zero
		if (GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType)) {
			// hasFixedPriceWaiver counts only waivers with no voided-or-expired date, so a voided
			// fixed-price waiver does not block a new one.
			if(hasFixedPriceWaiver(inOutGuarantee))
			  throw BizViolation.create(
				    ArgoPropertyKeys.BILLING_GUARANTEE_FIXED_PRICE_WAIVER_EXISTS,
					null, inOutGuarantee.getGnteAppliedToEventId());
			
			Double amount = inOutGuarantee.getGnteGuaranteeAmount();
			// !(amount > 0.0) rejects zero and negative amounts, while a null amount passes.
			if (amount != null && !(amount > 0.0)) {
				throw BizViolation
						.create(ArgoPropertyKeys.BILLING_FIXED_PRICE_WAIVER_AMOUNT_SHOULD_NOT_BE_ZERO,
								null);
			}
		}

		//if current waiver is free-no-charege, only 1 waiver should be allowed
		if (GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(waiverType)) {
			// Each waiver ID returned for this event is loaded and compared by calendar day. IDs
			// that no longer resolve to a guarantee are skipped.
			Set<String> waiverIds = Guarantee.getListOfWaiversOnly(BillingExtractEntityEnum.INV, inOutGuarantee.getGnteAppliedToPrimaryKey());
			if (!waiverIds.isEmpty()) {
				// new GregorianCalendar().getTimeZone() gives the JVM default zone, which the
				// range checks below use.
				TimeZone tz = new GregorianCalendar().getTimeZone();
				for (String waiverId : waiverIds) {
					Guarantee existingWaiver = Guarantee.findGuaranteeByGuaranteeId(waiverId);
					if (existingWaiver != null) {
						Date waiverStartDay = existingWaiver.getGnteGuaranteeStartDay();
						Date waiverEndDay = existingWaiver.getGnteGuaranteeEndDay();

						// Identical start and end days raise the more specific
						// BILLING_WAIVER_EXIST_FOR_SAME_DATE error before the general overlap
						// test.
						if (DateUtils.isSameDay(waiverStartDay, inOutGuarantee.getGnteGuaranteeStartDay()) && DateUtils.isSameDay(waiverEndDay, inOutGuarantee.getGnteGuaranteeEndDay())) {
							throw BizViolation.create(ArgoPropertyKeys.BILLING_WAIVER_EXIST_FOR_SAME_DATE, null, inOutGuarantee.getGnteAppliedToEventId(), inOutGuarantee.getGnteOverrideValueType());
						}

						boolean isWaiverOnSameDay = DateUtils.isSameDay(waiverStartDay, waiverEndDay);
						// Java binds && tighter than ||. So this is true when the existing waiver
						// is a single day equal to the new start day, or whenever the two end days
						// fall on the same calendar day.
						boolean isExistingWaiverOnSameDay = isWaiverOnSameDay && DateUtils.isSameDay(waiverStartDay, inOutGuarantee.getGnteGuaranteeStartDay()) ||
								(DateUtils.isSameDay(waiverEndDay, inOutGuarantee.getGnteGuaranteeEndDay()));

						// Any of these tests rejects the new waiver. The private datesInRange
						// handles the whole existing period. Example: existing days 3 to 6 and new
						// days 4 to 5: 3 is before 4 and 6 is after 5, so it is rejected.
						if (isExistingWaiverOnSameDay
								|| ArgoUtils.datesInRange(waiverStartDay, waiverStartDay, inOutGuarantee.getGnteGuaranteeStartDay(), inOutGuarantee.getGnteGuaranteeEndDay(), tz)
								|| datesInRange(waiverStartDay, waiverEndDay, inOutGuarantee.getGnteGuaranteeStartDay(), inOutGuarantee.getGnteGuaranteeEndDay(), tz)
								|| ArgoUtils.datesInRange(waiverEndDay, waiverEndDay, inOutGuarantee.getGnteGuaranteeStartDay(), inOutGuarantee.getGnteGuaranteeEndDay(), tz)) {
							throw BizViolation.create(ArgoPropertyKeys.BILLING_WAIVER_ALREADY_EXIST_FOR_GIVEN_DATE, null, inOutGuarantee.getGnteAppliedToEventId(), inOutGuarantee.getGnteOverrideValueType());
						}
					}
				}
			}

		}
		// set payment type
		if (GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(inOutGuarantee
				.getGnteOverrideValueType())) {
			// Free waivers are recorded with payment type FREE. Fixed-price waivers, and any other
			// override type, get CREDIT. A type set by the caller is overwritten either way.
			inOutGuarantee.setGntePaymentType(PaymentTypeEnum.FREE);
		} else {
			inOutGuarantee.setGntePaymentType(PaymentTypeEnum.CREDIT);
		}

		if(inOutGuarantee.getGnteGuaranteeId() == null){
			inOutGuarantee.setGnteGuaranteeId(inOutGuarantee.getGuaranteeIdFromSequenceProvide());
		}

		setGnteCustomerEmailAddressIfNull(inOutGuarantee);
		// The waiver is saved before the CUE update and before the guarantee scan below.
		HibernateApi.getInstance().save(inOutGuarantee);

		// update CUE attributes
		updateCUEattributes(inOutGuarantee, CREATE);

		// release payment holds
		if (GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(inOutGuarantee.getGnteOverrideValueType())) {
			// Only free waivers release billing holds and set the UFV guarantee-thru fields here.
			// A fixed-price waiver leaves both untouched when it is created.
			paymentHoldReleaseOrApply(inOutGuarantee, Boolean.TRUE);			
		    updateUfvGTDAndPartyForWaiver(inOutGuarantee, CREATE);
		}

		// Each guarantee on the same event is compared with the new waiver's days. An overlap
		// voids the guarantee only when it is the sole one. With two or more, the first overlap
		// throws MORE_THAN_ONE_GUARANTEE_EXISTS, listing all the IDs joined by commas.
		Set<String> gnteIds = Guarantee.getListOfGuaranteesOnly(BillingExtractEntityEnum.INV, inOutGuarantee.getGnteAppliedToPrimaryKey());
		if (!gnteIds.isEmpty()) {
			boolean multipleGnteExists = gnteIds.size() > 1;

			TimeZone tz = new GregorianCalendar().getTimeZone();
			// Used as the voided-or-expired date of any guarantee that this waiver displaces.
			Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), tz);

			for (String gnteId : gnteIds) {
				Guarantee relatedGuarantee = Guarantee.findGuaranteeByGuaranteeId(gnteId);

				// only one guarantee (most recent) can exist per event, which can have a linked fixed price waiver
				if (relatedGuarantee != null) {
					Date waiverStartDay = inOutGuarantee.getGnteGuaranteeStartDay();
					Date waiverEndDay = inOutGuarantee.getGnteGuaranteeEndDay();

					boolean isWaiverOnSameDay = DateUtils.isSameDay(waiverStartDay, waiverEndDay);
					// && binds first here as well. It is true for a single-day waiver on the
					// guarantee's start day, or when waiver and guarantee end on the same calendar
					// day.
					boolean isGnteAndWaiverOnSameDay = isWaiverOnSameDay && DateUtils.isSameDay(waiverStartDay, relatedGuarantee.getGnteGuaranteeStartDay()) ||
							(DateUtils.isSameDay(waiverEndDay, relatedGuarantee.getGnteGuaranteeEndDay()));

					// Also matches a waiver that ends on the very day the guarantee begins.
					boolean isWaiverEdayAndGnteSdaySame = (DateUtils.isSameDay(waiverEndDay, relatedGuarantee.getGnteGuaranteeStartDay()));

					if (isGnteAndWaiverOnSameDay ||
							isWaiverEdayAndGnteSdaySame ||
							ArgoUtils.datesInRange(waiverStartDay,waiverStartDay, relatedGuarantee.getGnteGuaranteeStartDay(), relatedGuarantee.getGnteGuaranteeEndDay(), tz)) {
						if (multipleGnteExists) {
							throw BizViolation.create(InventoryPropertyKeys.MORE_THAN_ONE_GUARANTEE_EXISTS, null, inOutGuarantee.getGnteAppliedToEventId(), ArgoUtils.createStringFromSetValues(gnteIds, ", "));
						} else {
							relatedGuarantee.setGnteVoidedOrExpiredDate(timeNow);
							voidGuarantee(relatedGuarantee);
						}

						// A guarantee already voided or rejected above is not put through the
						// wider range check below.
						continue;
					}

					// Example: waiver days 2 to 8 and guarantee days 4 to 6. The waiver starts
					// before the guarantee and ends after it, so the guarantee is voided when it
					// is the only one.
					if (datesInRange(waiverStartDay, waiverEndDay, relatedGuarantee.getGnteGuaranteeStartDay(), relatedGuarantee.getGnteGuaranteeEndDay(), tz)) {
						if (multipleGnteExists) {
							throw BizViolation.create(InventoryPropertyKeys.MORE_THAN_ONE_GUARANTEE_EXISTS, null, inOutGuarantee.getGnteAppliedToEventId(), ArgoUtils.createStringFromSetValues(gnteIds, ", "));
						} else {
							relatedGuarantee.setGnteVoidedOrExpiredDate(timeNow);
							voidGuarantee(relatedGuarantee);
						}
					}
				}
			}
		}
	}

	/**
	 * True when the span inFromDate..inToDate starts on or before inFromRange and either ends on
	 * or after inToRange or ends strictly inside the range. Equal cases are compared by calendar
	 * day. Any null date gives false, and a null zone falls back to the default. Example: span
	 * days 1 to 5 and range days 3 to 10 give true; span days 4 to 5 give false.
	 */
	private static boolean datesInRange(Date inFromDate, Date inToDate, Date inFromRange, Date inToRange, TimeZone inTimeZone) {
		if (inFromDate == null || inToDate == null || inFromRange == null || inToRange == null) {
			return false;
		}
		if (inTimeZone == null) {
			inTimeZone = TimeZone.getDefault();
		}
		Calendar instance = Calendar.getInstance(inTimeZone);
		instance.setTime(inFromDate);
		inFromDate = instance.getTime();
		instance.setTime(inToDate);
		inToDate = instance.getTime();

		instance.setTime(inFromRange);
		inFromRange = instance.getTime();
		instance.setTime(inToRange);
		inToRange = instance.getTime();

		// A span whose start lies after its end never matches.
		if (inFromDate.after(inToDate) || inToDate.before(inFromDate)) {
			return false;
		}
		return (inFromDate.before(inFromRange)|| DateUtils.isSameDay(inFromDate, inFromRange)) && (inToDate.after(inToRange) || DateUtils.isSameDay(inToDate, inToRange) || (inToDate.after(inFromRange) && inToDate.before(inToRange)));
	}

	/**
	 * True when the event already has a waiver with override type FIXED_PRICE and no
	 * voided-or-expired date.
	 */
	private static boolean hasFixedPriceWaiver(Guarantee inOutGuarantee) {
		DomainQuery dq = QueryUtils.createDomainQuery("Guarantee")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.WAIVER))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inOutGuarantee.getGnteAppliedToPrimaryKey()))
                .addDqPredicate(PredicateFactory.isNull(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE))
                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE, GuaranteeOverrideTypeEnum.FIXED_PRICE));
		return Roastery.getHibernateApi().existsByDomainQuery(dq);
	}

	/**
	 * True when an active waiver with the same event, start day, end day and override type exists.
	 * The query matches the days by equality, not by calendar day.
	 */
	private static boolean hasWaiverOnSameDay(Guarantee inOutGuarantee) {
		DomainQuery dq = QueryUtils.createDomainQuery("Guarantee")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.WAIVER))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inOutGuarantee.getGnteAppliedToPrimaryKey()))
				.addDqPredicate(PredicateFactory.isNull(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_GUARANTEE_START_DAY, inOutGuarantee.getGnteGuaranteeStartDay()))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_GUARANTEE_END_DAY, inOutGuarantee.getGnteGuaranteeEndDay()))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE, inOutGuarantee.getGnteOverrideValueType()));
		return Roastery.getHibernateApi().existsByDomainQuery(dq);
	}

	/**
	 * Re-authorizes the card for the current amount, then re-syncs the UFV, the CUE and billing
	 * holds. This method neither saves the guarantee nor assigns a new ID.
	 */
	public static void updateGuaranteePreAuthorization(final Guarantee inOutGuarantee,Map inMapPreAuthorizeData)throws BizViolation {

		getCreditCardAuthorization(inOutGuarantee, inMapPreAuthorizeData);
		updateUfvGuaranteeThruDayAndParty(inOutGuarantee);
		updateCUEattributes(inOutGuarantee, UPDATE);
		paymentHoldReleaseOrApply(inOutGuarantee, Boolean.TRUE);

	}
	
	/**
	 * A waiver with a null amount or an amount of exactly zero also releases billing holds. A
	 * waiver with any other amount only updates the CUE and the UFV.
	 */
	public static void updateWaiver(Guarantee inOutGuarantee) throws BizViolation {
		updateCUEattributes( inOutGuarantee , UPDATE );
		if (inOutGuarantee.getGnteGuaranteeAmount() == null || inOutGuarantee.getGnteGuaranteeAmount() == 0.0) {
			paymentHoldReleaseOrApply(inOutGuarantee, Boolean.TRUE);
		}
		updateUfvGTDAndPartyForWaiver(inOutGuarantee,UPDATE);
	}

	/**
	 * Voiding a waiver first voids its linked guarantee with the waiver's voided-or-expired date.
	 * It then saves and flushes the waiver so the later queries no longer pick it up.
	 */
	public static void voidWaiver(Guarantee inOutGuarantee) throws BizViolation {

		Guarantee relatedGuarantee = getRelatedGuaranteeForWaiver(inOutGuarantee);
		if(relatedGuarantee != null){
			relatedGuarantee.setGnteVoidedOrExpiredDate(inOutGuarantee.getGnteVoidedOrExpiredDate());
			voidGuarantee(relatedGuarantee);
		}
		HibernateApi.getInstance().save(inOutGuarantee);
		Roastery.getHibernateApi().flush();
		updateUfvGuaranteeThruDayAndParty ( inOutGuarantee);
		updateCUEattributes( inOutGuarantee , VOID );


		// Holds are reapplied only for a waiver with a null or zero amount, matching the release
		// done by updateWaiver.
		if (inOutGuarantee.getGnteGuaranteeAmount() == null ||
				inOutGuarantee.getGnteGuaranteeAmount() == 0.0) {
			//apply payment holds
			paymentHoldReleaseOrApply(inOutGuarantee, Boolean.FALSE);
		}

	}
	
	
	/**
	 * Methods to manage UFV Guaranteed Thru Date and UFV Guaranteed Party
	 * @param inGnte
	 */
	public static void updateUfvGuaranteeThruDayAndParty(Guarantee inGnte){
		// Looks up the CUE for the guarantee. When there is none, the two-argument form returns at
		// once.
		ChargeableUnitEvent cue = ChargeableUnitEvent.getCUErecordForGuarantee(inGnte);
		updateUfvGuaranteeThruDayAndParty(cue, inGnte);
	}	
	/**
	 * 
	 * @param inCue
	 * @param inGuaranteeOrWavier - could be Guarantee or Waiver
	 */
	public static void updateUfvGuaranteeThruDayAndParty ( ChargeableUnitEvent inCue,
		 Guarantee inGuaranteeOrWavier){

		// Recomputes the guarantee-thru day and party from all active guarantees on the CUE, not
		// only the one passed in. inGuaranteeOrWavier serves only as a fallback and, for
		// non-storage events, as the party source.
		if(inCue == null){
			return;
		}

		// For STORAGE, REEFER and LINE_STORAGE events the values go both to the matching UFV pair
		// and to the CUE. Other event types only get the CUE party.
		if ( STORAGE.equals( inCue.getBexuEventType() )||
				REEFER.equals( inCue.getBexuEventType() ) ||
				LINE_STORAGE.equals( inCue.getBexuEventType() )) {

			UnitFacilityVisit ufv = (UnitFacilityVisit)HibernateApi.getInstance().load( UnitFacilityVisit.class , inCue.getBexuUfvGkey());
			ScopedBizUnit gnteCustomer = null;
			Date gnteThruDay = null;
			Date freeWaiverExpDate = null;
			ScopedBizUnit freeWaiverCustomer = null;


			// The event type string is passed straight through to choose which last free day is
			// computed.
			Date ufvLastFreeDay = ufv.getUfvCalculatedLastFreeDayDate(inCue.getBexuEventType());



			//get most recent Guarantee continuing after the last free day
			Guarantee recentGnteOrWavier = getMostRecentGuaranteeAfterLastFreeDay(inCue, ufv, ufvLastFreeDay);

			// Case one: a chain of guarantees runs on from the last free or paid-thru day. When
			// the CUE also has a fixed-price waiver, the later of its expiration and the chain's
			// last end day wins, together with that record's customer. Example: chain ends day 20
			// and the waiver expires day 15, so day 20 and the chain's customer are used.
			if ( recentGnteOrWavier != null )
			{


				//check if waivers exist:
				Guarantee waiver = Guarantee.findFixedPriceWaiverFor( ( Long ) inCue.getPrimaryKey() );
				if(waiver !=null){
					gnteThruDay = waiver.getGnteWaiverExpirationDate();
					gnteCustomer = waiver.getGnteGuaranteeCustomer();
					Date gnteGuaranteeEndDay = recentGnteOrWavier.getGnteGuaranteeEndDay();
					if(gnteGuaranteeEndDay.after(gnteThruDay)){
						gnteThruDay = gnteGuaranteeEndDay;
						gnteCustomer = recentGnteOrWavier.getGnteGuaranteeCustomer();
					}
				}else{
					gnteThruDay = recentGnteOrWavier.isWavier() ? recentGnteOrWavier.getGnteWaiverExpirationDate() : recentGnteOrWavier.getGnteGuaranteeEndDay();
					gnteCustomer = recentGnteOrWavier.getGnteGuaranteeCustomer();
				}
			}
			else if ( isDateContiguousOrSame( ufvLastFreeDay, inGuaranteeOrWavier.getGnteGuaranteeStartDay() ) && !inGuaranteeOrWavier.isGuaranteeVoided() )
            {
                // Case two: there is no chain, but the passed record starts on or one day after
                // the last free day and is not voided, so it supplies the values alone. In every
                // other case both stay null, which clears the UFV and CUE fields.
                gnteThruDay = inGuaranteeOrWavier.getGnteGuaranteeEndDay();
                gnteCustomer = inGuaranteeOrWavier.getGnteGuaranteeCustomer();

            }


			if ( STORAGE.equals( inCue.getBexuEventType() ) )
			{
				ufv.setUfvGuaranteeParty( gnteCustomer );
				ufv.setUfvGuaranteeThruDay( gnteThruDay );
			}
			else if ( REEFER.equals( inCue.getBexuEventType() ))
			{
				ufv.setUfvPowerGuaranteeParty( gnteCustomer );
				ufv.setUfvPowerGuaranteeThruDay( gnteThruDay );
			}
			else if ( LINE_STORAGE.equals( inCue.getBexuEventType() ) )
			{
				ufv.setUfvLineGuaranteeParty( gnteCustomer );
				ufv.setUfvLineGuaranteeThruDay( gnteThruDay );
			}


			// The CUE keeps the party's ID rather than the entity, and a null party clears it.
			inCue.setBexuGuaranteeParty(gnteCustomer != null ? gnteCustomer.getBzuId() : null);
			inCue.setBexuGuaranteeThruDay(gnteThruDay);
		} else {
			// Non-storage events get only the party, read from the passed record's customer, which
			// must not be null here.
			inCue.setBexuGuaranteeParty(inGuaranteeOrWavier.getGnteGuaranteeCustomer().getBzuId());
		}
	}





	/**
	 * Sets the UFV guarantee thru day and party from a free waiver.
	 * @param inCue
	 * @param inFreeWaiver
	 * @param inAction
	 * @param inUfv
	 */
	private static void updateUfvGTDAndPartyForFreeWaiver(ChargeableUnitEvent inCue, Guarantee inFreeWaiver, String inAction, UnitFacilityVisit inUfv){
		//based on the eventType STORAGE/ CUE_POWER /CUE_LINESTORAGE
		if ( STORAGE.equals( inCue.getBexuEventType() ) ) {

		
			// Sets one UFV pair from a free waiver, chosen by event type. A voided or expired
			// waiver, or a VOID action, clears the pair. For reefer and line storage the waiver's
			// expiration and customer are written directly. Storage picks among the cases below
			// and otherwise keeps the UFV's current values.
			if(inFreeWaiver.getGnteVoidedOrExpiredDate() != null || VOID.equals(inAction)) {				
				inUfv.setUfvGuaranteeThruDay(null);
				inUfv.setUfvGuaranteeParty(null);
				return ;
			}
			
			Date  guaranteeThruDay = inUfv.getUfvGuaranteeThruDay();
			ScopedBizUnit customer = inUfv.getUfvGuaranteeParty();

			// Case A: the paid-thru day equals the waiver start day. The waiver supplies the
			// values only when no guarantee chain continues from the waiver's expiration day.
			if ( inUfv.getUfvPaidThruDay() != null && isPtdNextDayIsSameAsWavierStartDay( inFreeWaiver, inUfv) )
			{


				//if there is no current guarantee existing for that charge then update UGTD  and UGP
				Guarantee recentGnte = getMostRecentGuaranteeAfterLastFreeDay(inCue, inUfv, inFreeWaiver.getGnteWaiverExpirationDate());
				if(recentGnte == null){
					  guaranteeThruDay = inFreeWaiver.getGnteWaiverExpirationDate();
					  customer = inFreeWaiver.getGnteGuaranteeCustomer();
				}


			}
			else if( isGnteNextDayIsSameAsWavierStartDay( inFreeWaiver, inUfv , inCue))
			{
				 // Case B: the waiver starts the day after the current guarantee chain ends, so it
				 // extends that chain.
				 guaranteeThruDay = inFreeWaiver.getGnteWaiverExpirationDate();
				 customer = inFreeWaiver.getGnteGuaranteeCustomer();


			}else if ( isLfdNextDayIsSameAsWavierStartDay( inFreeWaiver, inUfv, inCue)) {

				// Case C: the waiver starts on or right after the last free day and no guarantee
				// starts that day. A chain continuing from the waiver's expiration wins. Failing
				// that, the later-starting of the CUE's last guarantee and the waiver is used, and
				// failing both, the waiver itself.
				Guarantee recentGnteOrWavier = getMostRecentGuaranteeAfterLastFreeDay(inCue, inUfv,inFreeWaiver.getGnteWaiverExpirationDate());
				if (recentGnteOrWavier == null) {
					recentGnteOrWavier = Guarantee.findLastGuaranteeForCue(inCue,inFreeWaiver);

					if (recentGnteOrWavier != null) {
						Guarantee latestGnte = recentGnteOrWavier.getGnteGuaranteeStartDay().after(inFreeWaiver.getGnteGuaranteeStartDay()) ? recentGnteOrWavier : inFreeWaiver;
						guaranteeThruDay = latestGnte.isWavier() ? latestGnte.getGnteWaiverExpirationDate() : latestGnte.getGnteGuaranteeEndDay();
						customer = latestGnte.getGnteGuaranteeCustomer();
					} else {
						guaranteeThruDay = inFreeWaiver.getGnteWaiverExpirationDate();
						customer = inFreeWaiver.getGnteGuaranteeCustomer();
					}
				}else{
					guaranteeThruDay = recentGnteOrWavier.isWavier() ? recentGnteOrWavier.getGnteWaiverExpirationDate() : recentGnteOrWavier.getGnteGuaranteeEndDay();
					customer = recentGnteOrWavier.getGnteGuaranteeCustomer();
				}

			}
									
			inUfv.setUfvGuaranteeThruDay((guaranteeThruDay));
			inUfv.setUfvGuaranteeParty(customer);

		} else if( REEFER.equals( inCue.getBexuEventType() ))
		{
			if(inFreeWaiver.getGnteVoidedOrExpiredDate() != null || VOID.equals(inAction)) {
				inUfv.setUfvPowerGuaranteeThruDay(null);
				inUfv.setUfvPowerGuaranteeParty(null);
				return ;
			}
			inUfv.setUfvPowerGuaranteeThruDay(inFreeWaiver.getGnteWaiverExpirationDate());
			inUfv.setUfvPowerGuaranteeParty(inFreeWaiver.getGnteGuaranteeCustomer());



		}else if( LINE_STORAGE.equals( inCue.getBexuEventType() ))
		{
			if(inFreeWaiver.getGnteVoidedOrExpiredDate() != null || VOID.equals(inAction)) {
				inUfv.setUfvLineGuaranteeThruDay(null);
				inUfv.setUfvLineGuaranteeParty(null);
				return ;
			}
			inUfv.setUfvLineGuaranteeThruDay(inFreeWaiver.getGnteWaiverExpirationDate());
			inUfv.setUfvLineGuaranteeParty(inFreeWaiver.getGnteGuaranteeCustomer());

		}
		




		
	}

	/**
	 * Refreshes the UFV after a waiver change. Fixed-price waivers defer to their linked
	 * guarantee. Free waivers either clear the storage pair on void or expiry, or run the full
	 * recompute with the waiver as fallback. Nothing happens when the CUE or the UFV cannot be
	 * found.
	 */
	public static void updateUfvGTDAndPartyForWaiver(Guarantee inWaiver, String inAction){
		ChargeableUnitEvent cue = ChargeableUnitEvent.getCUErecordForGuarantee(inWaiver);
		if(cue != null){
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
			if(ufv !=null){

				if(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(inWaiver.getGnteOverrideValueType())){
					// for fixed price we are update with Guarantee.
					Guarantee guarantee = Guarantee.getRelatedGuaranteeForWaiver(inWaiver);
					if(guarantee !=null)
						updateUfvGuaranteeThruDayAndParty(guarantee);

				}else if(GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(inWaiver.getGnteOverrideValueType())){
					// for free charge we are updating with Free Wavier only.
					if(inWaiver.getGnteVoidedOrExpiredDate() != null || VOID.equals(inAction)) {
						// Only the storage pair is cleared here, whatever the CUE's event type.
						ufv.setUfvGuaranteeThruDay(null);
						ufv.setUfvGuaranteeParty(null);
					}else {
						updateUfvGuaranteeThruDayAndParty(cue, inWaiver);
					}
				

				}
			}
		}
	}

	/**
	 * 
	 * @param inCue
	 * @param inUfv
	 * @param inFreeWaiverExpDate
	 * @return
	 * 
	 * Get the most recent guarantee linked to the storage/power cue
	 * AND it is the guarantee directly after the last free day or the last paid day (for partially guaranteed charges)
	 *   regard if it is guarantee or waiver
	 * This method is used to set UFV guaranteed thru date and party
	 */
	@Nullable
	private static Guarantee getMostRecentGuaranteeAfterLastFreeDay(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv, Date inFreeWaiverExpDate){
		// Returns the last guarantee or free waiver in the unbroken chain that starts at the last
		// free day or paid-thru day. It returns null when the first one does not start there, and
		// the earliest one when no start point is known. The query already excludes fixed-price
		// waivers and voided records.
		List<Guarantee> gntes = getGauranteeListOfNotExpiredForCUE( inCue.getBexuGkey(), BillingExtractEntityEnum.INV, ArgoExtractField.GNTE_GUARANTEE_START_DAY);
		// Sorted again in memory by start day, with null start days last, so the chain is walked
		// in start order.
		Collections.sort(gntes, new GuaranteeComparatorByDate());
		Guarantee guarantee = null;
		Date priorGnteEndDay = null;
		if(!gntes.isEmpty()){

			//determine the lastFreeDay
			Date lastFreeDay = null;
			Date paidThruDay = null;
			if(STORAGE.equals(inCue.getBexuEventType())){
				lastFreeDay = inUfv.getUfvCalculatedLastFreeDayDate(STORAGE);
				paidThruDay = inUfv.getUfvPaidThruDay();
			}
			else if(REEFER.equals(inCue.getBexuEventType())){
				lastFreeDay = inUfv.getUfvCalculatedLastFreeDayDate(POWER);
				paidThruDay = inUfv.getUfvPowerPaidThruDay();
			}
			else if(LINE_STORAGE.equals(inCue.getBexuEventType())){
				lastFreeDay = inUfv.getUfvCalculatedLastFreeDayDate(LINE_STORAGE);
				paidThruDay = inUfv.getUfvLinePaidThruDay();
			}

			// A waiver expiration, when given, replaces the computed last free day as the chain's
			// starting point.
			if(inFreeWaiverExpDate != null)
				lastFreeDay = inFreeWaiverExpDate;

			//truncate to the day
			if(lastFreeDay != null)
				lastFreeDay = ArgoUtils.truncate(lastFreeDay, Calendar.DATE);
			if(paidThruDay != null)
				paidThruDay = ArgoUtils.truncate(paidThruDay, Calendar.DATE);

            // Default result: the earliest guarantee. It is returned as is when the last free day
            // or its start day is unknown, because the walk below then stops at the first record.
            guarantee = gntes.get(0);//getting the first gurantee , after cue created
            Date guaranteeFirstStartDay = guarantee.getGnteGuaranteeStartDay();
            if(guaranteeFirstStartDay != null)
                guaranteeFirstStartDay = ArgoUtils.truncate(guaranteeFirstStartDay, Calendar.DATE);


            //To addOne Day
			long paidThruDayOneDay = 0;
			Date paidThruDayPlusOne = null;
			if(paidThruDay != null){
				// MILLIS_PER_DAY adds exactly 24 hours to the truncated paid-thru day.
				paidThruDayOneDay = paidThruDay.getTime() + DateUtils.MILLIS_PER_DAY;
				paidThruDayPlusOne = new Date(paidThruDayOneDay);
			}

			// Anchors the chain. Without a paid-thru day, the first start must equal the last free
			// day or the day after. With one, the day after the last free day is tried first, then
			// the paid-thru day or the day after it. Any other start returns null.
			if(lastFreeDay != null && guaranteeFirstStartDay != null){
				long lastFreeDayPlusOneDay = lastFreeDay.getTime() + DateUtils.MILLIS_PER_DAY;//add One Day
				Date lastFreeDayPlusOne = new Date(lastFreeDayPlusOneDay);

				//compare the first Guarantee Start Day with lastFreeDay or PaidThruDay depending on Null Condition
				if(paidThruDay == null){
					if((DateUtils.isSameDay(lastFreeDayPlusOne,guaranteeFirstStartDay)) || (DateUtils.isSameDay(lastFreeDay,guaranteeFirstStartDay))){
						priorGnteEndDay = lastFreeDay;
					} else {//its not sequential one
						return guarantee = null;
					}

				} else {//paidThruDay != null
					if(DateUtils.isSameDay(lastFreeDayPlusOne,guaranteeFirstStartDay)){
						priorGnteEndDay = lastFreeDay;
					} else if((DateUtils.isSameDay(paidThruDayPlusOne,guaranteeFirstStartDay)) || (DateUtils.isSameDay(paidThruDay,guaranteeFirstStartDay))){
						priorGnteEndDay = paidThruDay;
					} else {//its not sequential one
						return guarantee = null;
					}
				}
			}

			Guarantee priorGnte = null;
			// Walks the chain: each start day must equal the previous end day or the day after,
			// and the walk stops at the first gap. Example: last free day 10 and guarantees on
			// days 11-15, 16-20 and 25-30. The first two link, day 25 breaks the chain, and the
			// 16-20 guarantee is returned.
			for ( Guarantee gnte : gntes ) {

					if ( !isDateContiguousOrSame( priorGnteEndDay, ArgoUtils.truncate(gnte.getGnteGuaranteeStartDay(),
							Calendar.DATE )) )
					{
						break;
					}

					Date gnteOrWavierEndDay = new Date();
					if ( gnte.isWavier() )
					{
						// A waiver without an expiration date falls back to its guarantee end day.
						gnteOrWavierEndDay = ( gnte.getGnteWaiverExpirationDate() == null ? gnte.getGnteGuaranteeEndDay() : gnte
							.getGnteWaiverExpirationDate() );
					}
					else
					{
						gnteOrWavierEndDay = gnte.getGnteGuaranteeEndDay();
					}


					priorGnteEndDay = ArgoUtils.truncate(gnteOrWavierEndDay, Calendar.DATE);
					priorGnte = gnte;

			}


			// When the first record already fails the contiguity test, priorGnte stays null and
			// the earliest guarantee is returned.
			guarantee = ( priorGnte != null ) ? priorGnte : guarantee;

		}

		return guarantee;
	}

	/*
	 * check if inPriorGnteEndDay and gnteGuaranteeStartDay are consecutive dates
	 */
	private static boolean isDateContiguous(Date inPriorGnteEndDay, Date inGnteGuaranteeStartDay) {

		// True only when the start day is exactly the calendar day after the prior end day. A null
		// prior end gives false.
		if(inPriorGnteEndDay == null) 
			return false;

		Calendar priorDatecalendar = getCalendar(inPriorGnteEndDay);

		//add 1 day to priorGnteEndDay
		priorDatecalendar.add( Calendar.DATE, 1 );

		Calendar gnteStartDay = getCalendar(inGnteGuaranteeStartDay);

		return DateUtils.isSameDay( priorDatecalendar.getTime(), gnteStartDay.getTime() );
	}

	
	private static boolean isDateContiguousOrSame(Date inPriorGnteEndDay, Date inGnteGuaranteeStartDay)
	{

		// Like isDateContiguous, but the same day is also accepted. Example: a prior end on day 15
		// accepts starts on day 15 or 16, not day 17. Calendar.add moves to the next calendar day
		// in the default zone instead of adding fixed milliseconds.
		if ( inPriorGnteEndDay == null )
		{
			return false;
		}
		Calendar priorDatecalendar = getCalendar( inPriorGnteEndDay );
		Date priorDay =  priorDatecalendar.getTime();
		priorDatecalendar.add( Calendar.DATE, 1 );
		Date priorDayPlusOne =  priorDatecalendar.getTime();
		Calendar gnteStartDay = getCalendar( inGnteGuaranteeStartDay );

		return (DateUtils.isSameDay( priorDay, gnteStartDay.getTime() ) || DateUtils.isSameDay( priorDayPlusOne, gnteStartDay.getTime()));
	}
	
	/**
	 * Creates Calender object for date
	 * @param inPriorGnteStartDay
	 * @return
	 */
	private static Calendar getCalendar(Date inPriorGnteStartDay) {
		// The Calendar uses the JVM default zone, the zone new GregorianCalendar().getTimeZone()
		// yields.
		ContextHelper.getThreadUserContext();
		final TimeZone timeZone = new GregorianCalendar().getTimeZone();
		Calendar calendar = Calendar.getInstance( timeZone );
		calendar.setTime( inPriorGnteStartDay );
		return calendar;
	}
	
	/**
	 * Gets all Guarantees for a charge not expired
	 * @param inAppliedToGkey
	 * @param inInv
	 * @return A list of guarantees for the given criteria
	 */
	private static List<Guarantee> getGauranteeListOfNotExpiredForCUE(Long inAppliedToGkey, BillingExtractEntityEnum inInv, MetafieldId inSortFieldId){
		// Fixed-price waivers are excluded, and a null override type is kept by an explicit test,
		// since a not-equal predicate does not match nulls in SQL. Fixed-price waivers are read
		// separately through findFixedPriceWaiverFor.
		Junction isNotFixedPriceOrNullOverrideType = PredicateFactory.disjunction().add(PredicateFactory.ne(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE, GuaranteeOverrideTypeEnum.FIXED_PRICE)).add(PredicateFactory.isNull(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE));
		DomainQuery query =  QueryUtils.createDomainQuery("Guarantee")
				  .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inAppliedToGkey))
				  .addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, inInv))
				  .addDqPredicate(isNotFixedPriceOrNullOverrideType)
				  .addDqPredicate(PredicateFactory.isNull(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE));
		// With a null sort field no ordering is added and the database decides the order.
		if(null != inSortFieldId) {
			query.addDqOrdering(Ordering.asc(inSortFieldId));
		}
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(query);
	}

	/**
	 * Orders guarantees by start day ascending, treating a null guarantee as one with a null start
	 * day.
	 */
	static class GuaranteeComparatorByDate implements Comparator< Guarantee >{

		/**
		 * nullValuesOperand attribute is either 1 or -1. As equivalents, null values will be
		 * considered the following way:
		 * 1 will order null values to be last.
		 * -1 will order null values to be first.
		 */
		private int _nullValuesOperand = 1;

		/**
		 * Compares 2 Guarantees by date, according to the _nullValuesOperand operand variable.
		 */
		@Override
		public int compare(Guarantee inGuarantee1, Guarantee inGuarantee2) {
			Date date1 = inGuarantee1 != null ? inGuarantee1.getGnteGuaranteeStartDay() : null;
			Date date2 = inGuarantee2 != null ? inGuarantee2.getGnteGuaranteeStartDay() : null;

			// With the operand at 1, a null date sorts after any real date: compare(null, d)
			// returns 1 and compare(d, null) returns -1.
			if (date1 == null) {
				if (date2 == null) {
					return 0;
				} else {
					return _nullValuesOperand * 1;
				}
			} else {
				if (date2 == null) {
					return _nullValuesOperand * -1;
				} else {
					return date1.compareTo(date2);
				}
			}
		}



	}

	/**
	 * Determines whether lfd or lfd + 1 is the waiver start date and no guarantee starts on that day
	 * @param inFreeWaiver
	 * @param inUfv
	 * @param inCue
	 * @return true if lfd or lfd + 1 = waiverStartDate and no guarantee exists on that day, else false
	 */
	private static boolean isLfdNextDayIsSameAsWavierStartDay(Guarantee inFreeWaiver, UnitFacilityVisit inUfv,
			ChargeableUnitEvent inCue) {

		// True when the waiver starts on the last free day or the day after, and no guarantee for
		// this CUE starts on the waiver's start day.
		Date waiverStartDate = inFreeWaiver.getGnteGuaranteeStartDay();
		// Uses the no-argument last-free-day form, not the form that takes an event type.
		Date lfd = inUfv.getUfvCalculatedLastFreeDayDate();
		Date lfdNextDay = DateUtils.addDays(lfd, 1);


		lfdNextDay = ArgoUtils.getLocalTimeStartOfDay(lfdNextDay);
		waiverStartDate = ArgoUtils.getLocalTimeStartOfDay(waiverStartDate);

		boolean isSameDay = DateUtils.isSameDay(lfdNextDay, waiverStartDate) || DateUtils.isSameDay(lfd, waiverStartDate);

		boolean gnteExists = Guarantee.isGuaranteeExistsOnSameDayAsAsWavierStartDate(inFreeWaiver, inCue);

		return isSameDay && !gnteExists;

	}


	/**
	 *  checks if ptd is the same day as the free waiver start day
	 * @param inFreeWaiver
	 * @param inUfv
	 * @return
	 */

	private static boolean isPtdNextDayIsSameAsWavierStartDay( Guarantee inFreeWaiver, UnitFacilityVisit inUfv)
	{
		// Compares the paid-thru day itself with the waiver start day by calendar day.
		Date waiverStartDate = inFreeWaiver.getGnteGuaranteeStartDay();
		Date ptd = inUfv.getUfvPaidThruDay();
		Date ptdNextDay = DateUtils.addDays( ptd, 1 );
		ptdNextDay = ArgoUtils.getLocalTimeStartOfDay( ptdNextDay );
		return DateUtils.isSameDay( ptd, waiverStartDate );

	}


	/**
	 * Method returns true if last guarantee is in continuation after last free day or ptd and
	 * start day of free waiver is same as next day of last guarantee end date.
	 */
	private static boolean isGnteNextDayIsSameAsWavierStartDay(Guarantee inFreeWaiver, UnitFacilityVisit inUfv , ChargeableUnitEvent inCue) {


		// True when a guarantee chain exists, anchored at the waiver's expiration, and the waiver
		// begins the day after that chain's last guarantee ends. Example: chain ends day 20 and
		// waiver starts day 21, giving true.
		Guarantee gnte = getMostRecentGuaranteeAfterLastFreeDay(inCue, inUfv, inFreeWaiver.getGnteWaiverExpirationDate());
		if (gnte == null) {
			return false;
		}
		Date waiverStartDate = inFreeWaiver.getGnteGuaranteeStartDay();
		Date lastGnteDay = null;
		waiverStartDate = ArgoUtils.getLocalTimeStartOfDay(waiverStartDate);
		lastGnteDay = gnte.getGnteGuaranteeEndDay();
		lastGnteDay = ArgoUtils.getLocalTimeStartOfDay(lastGnteDay);
		lastGnteDay = DateUtils.addDays(lastGnteDay, 1);


		return DateUtils.isSameDay(lastGnteDay, waiverStartDate);
	}

	/**
	 * Update payment status
	 *
	 * @param inGnte, isReleased If true then release the holds else apply holds
	 */
	private static void paymentHoldReleaseOrApply(Guarantee inGnte, Boolean inIsReleased) throws BizViolation {

		//get ChargeableUnitEvent
		ChargeableUnitEvent cue = (ChargeableUnitEvent)HibernateApi.getInstance().load( ChargeableUnitEvent.class, inGnte.getGnteAppliedToPrimaryKey() );

		// Holds are found through flags tied to the CUE's source event, then applied to or
		// released from the unit. The CUE is loaded by the guarantee's applied-to key and supplies
		// both the unit and the source event.
		ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");

		// The unit is fetched as a LogicalEntity because the services manager applies holds and
		// permissions to that type.
		LogicalEntity logicalEntity = (LogicalEntity)HibernateApi.getInstance().get(LogicalEntityEnum.UNIT.getDomainClass(), cue.getBexuUnitGkey());


		//get flags attached to this CUE
		DomainQuery dq = QueryUtils.createDomainQuery( "Flag" ).addDqPredicate( PredicateFactory.eq( ServicesField.FLAG_ASSOCIATED_EVENT_GKEY , cue.getBexuSourceGkey() ) );
		List holds = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		for(Object holdObj : holds){
			Flag flag = (Flag) holdObj;
			// A flag type with no billing-hold setting counts as false, and its flag is left
			// alone.
			boolean billingHold = flag.getFlagFlagType().getFlgtypIsBillingHoldRequired() != null ? flag.getFlagFlagType().getFlgtypIsBillingHoldRequired().booleanValue() :  false;

			if(billingHold){
				// Release grants the permission for the flag type with a note carrying the
				// guarantee ID. Otherwise the hold is applied again with an Expired note.
				if(inIsReleased){
					servicesMgr.applyPermission(flag.getFlagFlagType().getFlgtypId(), logicalEntity, null, "", "Released. Guarantee ID: " + inGnte.getGnteGuaranteeId());
				}else{
					servicesMgr.applyHold(flag.getFlagFlagType().getFlgtypId(), logicalEntity, null, "", "Expired. Guarantee ID: " + inGnte.getGnteGuaranteeId());
				}
			}

		}
	}



	/**
	 * update the CUE attributes
	 * @param inGnte
	 * @throws BizViolation
	 */
	private static void updateCUEattributes(Guarantee inGnte, String inAction) throws BizViolation {

		//get ChargeableUnitEvent
		ChargeableUnitEvent cue = ChargeableUnitEvent.getCUErecordForGuarantee(inGnte);

		// Every CUE sync needs the CUE. Without one, the guarantee's natural key is reported in
		// the thrown error.
		if(cue == null){
			throw BizViolation.create(ArgoPropertyKeys.BILLING_GUARANTEE_UPDATE_FAILED_FOR_CUE, null, null, inGnte.getGnteAppliedToNaturalKey());
		}


		// OAC, prepaid and pre-authorized guarantees share one path and waivers take the other.
		// Any other type leaves the CUE unchanged.
		if(inGnte.getGnteGuaranteeType().equals(GuaranteeTypeEnum.OAC) ||inGnte.getGnteGuaranteeType().equals( GuaranteeTypeEnum.PRE_PAY)
				|| inGnte.getGnteGuaranteeType().equals(GuaranteeTypeEnum.CREDIT_PREAUTHORIZE)){//If guarantee
			setCUEattributesForGuarantee(inGnte, inAction, cue);

		}else if(inGnte.getGnteGuaranteeType().equals(GuaranteeTypeEnum.WAIVER)){//If waiver
			setCUEattributesForWaiver(inGnte, inAction, cue);
		}


	}

	/**
	 * set CUE attributes when Guarantee is created, updated or voided
	 * @param inGnte
	 * @param inAction
	 * @param inCue
	 * @throws BizViolation
	 */
	private static void setCUEattributesForGuarantee(Guarantee inGnte, String inAction, ChargeableUnitEvent inCue) throws BizViolation {
		// Only non-storage CUEs change here. CREATE on QUEUED or UPDATE on GUARANTEED gives
		// GUARANTEED with the guarantee's ID, gkey and party. VOID on GUARANTEED returns the CUE
		// to QUEUED and clears those fields. Any other pair throws. Storage-type CUEs are
		// untouched; their guarantee data is kept on the UFV.
		if(!(inCue.getBexuEventType().equals(STORAGE) || inCue.getBexuEventType().equals(REEFER) || LINE_STORAGE.equals(inCue.getBexuEventType()))){//FOR GATE CUE types
			if(((inAction.equals(CREATE) && inCue.getBexuStatus().equals(QUEUED)) ||
				(inAction.equals(UPDATE) && inCue.getBexuStatus().equals(GUARANTEED)))){
				inCue.setBexuStatus( GUARANTEED );
				inCue.setBexuGuaranteeId(inGnte.getGnteGuaranteeId());
				inCue.setBexuGuaranteeGkey(inGnte.getGnteGkey());
				inCue.setBexuGuaranteeParty(inGnte.getGnteGuaranteeCustomer().getBzuId());
			}else if((inAction.equals(VOID) && inCue.getBexuStatus().equals(GUARANTEED))){
				inCue.setBexuStatus( QUEUED );
				inCue.setBexuGuaranteeId(null);
				inCue.setBexuGuaranteeGkey(null);
				inCue.setBexuGuaranteeParty(null);	
			}else{
    				throw BizViolation.create(ArgoPropertyKeys.BILLING_INVALID_CUE_STATUS_TO_RECORD_GUARANTEE, null, inGnte.getGnteAppliedToNaturalKey(), "(setCUEattributesForGuarantee) Gkey: " + inCue.getBexuGkey() + " " + inCue.getBexuEqId());
			}
		}
	}

	
	/**
	 *  set CUE attributes when Waiver is created, updated or voided
	 * @param inGnte
	 * @param inAction
	 * @param inCue
	 * @throws BizViolation
	 */
	private static void setCUEattributesForWaiver(Guarantee inGnte, String inAction, ChargeableUnitEvent inCue) throws BizViolation {
		if((inCue.getBexuEventType().equals(STORAGE) || inCue.getBexuEventType().equals(REEFER) || LINE_STORAGE.equals(inCue.getBexuEventType()))
				&& GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(inGnte.getGnteOverrideValueType())){//free waivers on storage CUE types leave the CUE unchanged
			return;
		}

		//for free-no-change waiver
		if(GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(inGnte.getGnteOverrideValueType())){
			// Free waiver: CREATE on QUEUED or UPDATE on CANCELLED marks the CUE CANCELLED with
			// the waiver's IDs and a zero override value. VOID on CANCELLED restores QUEUED and
			// clears the IDs and the override. Other pairs throw.
			if(((inAction.equals(CREATE) && inCue.getBexuStatus().equals(QUEUED)) ||
				(inAction.equals(UPDATE) && inCue.getBexuStatus().equals(CANCELLED)))){
				inCue.setBexuStatus( CANCELLED );
				inCue.setBexuGuaranteeId(inGnte.getGnteGuaranteeId());
				inCue.setBexuGuaranteeGkey(inGnte.getGnteGkey());
				inCue.setBexuGuaranteeParty(inGnte.getGnteGuaranteeCustomer().getBzuId());
				inCue.setBexuIsOverrideValue(Boolean.TRUE);
				inCue.setBexuOverrideValueType(GuaranteeOverrideTypeEnum.FREE_NOCHARGE.getKey());
				inCue.setBexuOverrideValue(new Double(0.0));
			}else if((inAction.equals(VOID) && inCue.getBexuStatus().equals(CANCELLED))){
				inCue.setBexuStatus( QUEUED );
				inCue.setBexuGuaranteeId(null);
				inCue.setBexuGuaranteeGkey(null);
				inCue.setBexuGuaranteeParty(null);
				inCue.setBexuIsOverrideValue(Boolean.FALSE);
				inCue.setBexuOverrideValueType(null);
				inCue.setBexuOverrideValue(null);
			}else{
					throw BizViolation.create(ArgoPropertyKeys.BILLING_INVALID_CUE_STATUS_TO_RECORD_GUARANTEE, null, inGnte.getGnteAppliedToNaturalKey(), "(setCUEattributesForWaiver - FREE_OF_CHARGE) Gkey: " + inCue.getBexuGkey() + " " + inCue.getBexuEqId());
			}
		}

		//for fixed-price waiver
		if(!GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(inGnte.getGnteOverrideValueType())){
			// Any non-free waiver keeps the CUE QUEUED and stores the waiver amount as a
			// FIXED_PRICE override value. This holds for storage CUEs as well. The CUE must be
			// QUEUED for every action, or the call throws.
			if(((inAction.equals(CREATE)||inAction.equals(UPDATE)) && inCue.getBexuStatus().equals(QUEUED))){
				inCue.setBexuIsOverrideValue(Boolean.TRUE);
				inCue.setBexuOverrideValueType(GuaranteeOverrideTypeEnum.FIXED_PRICE.getKey());
				inCue.setBexuOverrideValue(inGnte.getGnteGuaranteeAmount());
			}else if((inAction.equals(VOID) && inCue.getBexuStatus().equals(QUEUED))){
				inCue.setBexuIsOverrideValue(Boolean.FALSE);
				inCue.setBexuOverrideValueType(null);
				inCue.setBexuOverrideValue(null);
			}else{
					throw BizViolation.create(ArgoPropertyKeys.BILLING_INVALID_CUE_STATUS_TO_RECORD_GUARANTEE, null, inGnte.getGnteAppliedToNaturalKey(), "(setCUEattributesForWaiver - FIXED_PRICE) Gkey: " + inCue.getBexuGkey() + " " + inCue.getBexuEqId());
			}
		}
	}

	/**
	 * Authorize the credit card
	 * @param inOutGuarantee A Guarantee object
	 * @param inMapPreAuthorizeData Pre-authorize data
	 * @throws BizViolation e
	 */
	private static void getCreditCardAuthorization(Guarantee inOutGuarantee, Map inMapPreAuthorizeData) throws BizViolation {

		if (inMapPreAuthorizeData.isEmpty()) {
		}

		// Fills the guarantee's authorization number and transaction reference from the payment
		// service. A declined or failed call leaves them as they were.
		UserContext userContext = ContextHelper.getThreadUserContext();
        MessageCollector errorMsgs = MessageCollectorFactory.createMessageCollector();
        // Throws when the payment service manager records errors while building the service.
        IPaymentService paymentService = initializePaymentService(userContext, errorMsgs);

		Set<MetafieldId> fieldsForAuthPayment = paymentService.getMetafieldsForTransaction(PaymentServiceTransactionTypeEnum.PMT_AUTHORIZE);
		PaymentServiceRequest authReq = new PaymentServiceRequest(userContext);
		Map<MetafieldId, Object> authFields = new HashMap<MetafieldId, Object>(fieldsForAuthPayment.size());

		Date nowdate = new Date(System.currentTimeMillis());
		// The timestamp follows SDF's pattern, 15 characters at seconds resolution, so "GRNTE"
		// plus it makes a 20-character invoice ID.
		String timestamp = formatTimestamp(nowdate);

		String webServiceType = getPaymentWebServiceType(paymentService);
		// A missing type, or any value other than REST with case ignored, uses the classic
		// authorize API below. REST goes to the iTransact flow.
		if(!ArgoUtils.isNotEmpty(webServiceType) || !REST.equalsIgnoreCase(webServiceType)){

			String custCardRefId = null;
			if(inMapPreAuthorizeData.containsKey(CUSTOMER_CARD_REFERENCE_ID)){
				custCardRefId = (String) inMapPreAuthorizeData.get(CUSTOMER_CARD_REFERENCE_ID);
			}

			// A stored card reference stands in for the card details, so card validation and
			// profile creation are skipped.
			if (ArgoUtils.isNotEmpty(custCardRefId)) {//IF CustomerReferenceNnumber is not NULL then dont validate the credit card info
				authFields.put(PaymentBizMetafield.PPS_CUSTOMER_REF_NUM, custCardRefId);
			}
			else {

				validateCreditCardData(inMapPreAuthorizeData);

				Map<MetafieldId, Object> profileCreateFields = new HashMap<MetafieldId, Object>(fieldsForAuthPayment.size());
				if (inMapPreAuthorizeData.containsKey(CC_ACCOUNT_NBR)) {
					profileCreateFields.put(PaymentBizMetafield.PPS_CC_ACCOUNT_NUM, inMapPreAuthorizeData.get(CC_ACCOUNT_NBR));
				}
				if (inMapPreAuthorizeData.containsKey(CARD_VERIFICATION_NBR)) {
					profileCreateFields.put(PaymentBizMetafield.PPS_CC_VERIFICATION_NUM, inMapPreAuthorizeData.get(CARD_VERIFICATION_NBR));
				}
				if (inMapPreAuthorizeData.containsKey(EXPIRATION_DATE)) {
					profileCreateFields.put(PaymentBizMetafield.PPS_CC_EXP_DATE, inMapPreAuthorizeData.get(EXPIRATION_DATE));
				}

				PaymentServiceRequest profileCreateReq = new PaymentServiceRequest(userContext);
				profileCreateReq.setPmtFields(profileCreateFields);

				// With createProfile set to the string true, a customer profile is created and
				// only its reference is sent. Otherwise the card fields go straight into the
				// authorization. A failed profile with processor messages throws; without messages
				// the authorization goes ahead with no card fields.
				if (inMapPreAuthorizeData.containsKey(CREATE_PROFILE) && Boolean.parseBoolean((String) inMapPreAuthorizeData.get(CREATE_PROFILE))) {
					PaymentServiceProfileResponse resp = paymentService.createProfile(profileCreateReq);
					if (resp.isSuccess()) {
						authFields.put(PaymentBizMetafield.PPS_CUSTOMER_REF_NUM, resp.getCustomerRefNum());
					} else {
						parsePaymentServiceProfileError(resp);
					}
				} else {
					authFields.putAll(profileCreateFields);
				}
			}

			String ppsId = "GRNTE"+ timestamp;
			authFields.put(PaymentBizMetafield.PPS_INVOICE_ID, ppsId);
			authFields.put(PaymentBizMetafield.PPS_AMOUNT, inOutGuarantee.getGnteGuaranteeAmount());

			// The verification number is sent whenever it is supplied, even with a card reference
			// or a new profile.
			if (inMapPreAuthorizeData.containsKey(CARD_VERIFICATION_NBR)) {
				authFields.put(PaymentBizMetafield.PPS_CC_VERIFICATION_NUM, inMapPreAuthorizeData.get(CARD_VERIFICATION_NBR));
			}
			if (inMapPreAuthorizeData.containsKey(STREET1)) {
				authFields.put(PaymentBizMetafield.PPS_CCH_ADDR1, inMapPreAuthorizeData.get(STREET1));
			}
			if (inMapPreAuthorizeData.containsKey(STREET2)) {
				authFields.put(PaymentBizMetafield.PPS_CCH_ADDR2, inMapPreAuthorizeData.get(STREET2));
			}
			if (inMapPreAuthorizeData.containsKey(CITY)) {
				authFields.put(PaymentBizMetafield.PPS_CCH_CITY, inMapPreAuthorizeData.get(CITY));
			}
			if (inMapPreAuthorizeData.containsKey(STATE)) {
				authFields.put(PaymentBizMetafield.PPS_CCH_REGION, inMapPreAuthorizeData.get(STATE));
			}
			if (inMapPreAuthorizeData.containsKey(ZIP_CODE)) {
				authFields.put(PaymentBizMetafield.PPS_CCH_POSTAL_CODE, inMapPreAuthorizeData.get(ZIP_CODE));
			}
			if (inMapPreAuthorizeData.containsKey(COUNTRY)) {
				authFields.put(PaymentBizMetafield.PPS_CCH_COUNTRY_CODE, inMapPreAuthorizeData.get(COUNTRY));
			}

			authReq.setPmtFields(authFields);
			// False makes any retry use authorizePayment rather than authorize-and-capture.
			Boolean isAuthorizeAndCapturePayment = Boolean.FALSE;

			PaymentServiceResponse resp = paymentService.authorizePayment(authReq);

			// A retryable failure is retried, and a successful retry writes the authorization
			// number and reference itself. resp still holds the first response, so the checks
			// below see that first result.
			if (!resp.isSuccess()) {
				reTryPaymentService(resp, authFields, isAuthorizeAndCapturePayment, paymentService,inOutGuarantee);
			}

			// Transaction errors and declines add one FAILURE__NAVIS message per processor code to
			// the thread's message collector, without throwing. createGuaranteePreAuthorization's
			// empty-field check then throws.
			if (!resp.isSuccess()
					&& (PaymentServiceResponseStatusEnum.TXN_ERROR.equals(resp.getStatus()) || PaymentServiceResponseStatusEnum.DECLINED.equals(resp.getStatus()))) {
				MessageCollector mc = ContextHelper.getThreadMessageCollector();
			
                Map errMsgMap = resp.getProcessorStatusMsgs();
                if(errMsgMap !=null){
                    Set errMsgKeys=errMsgMap.keySet();
                    Iterator it = errMsgKeys.iterator();
                    while(it.hasNext()){
                        String code=((String)it.next());
                        String msg=((String)(errMsgMap.get(code)));
                        if( mc != null){
                            mc.appendMessage(BizViolation.create(
                                    FrameworkPropertyKeys.FAILURE__NAVIS, null, code +" "
                                            + msg));
                        }
                    }
                }
			}

			if (resp.isSuccess()) {
				inOutGuarantee.setGnteAuthorizationNbr(resp.getProcessorTxnAuthCode());
				// The reference has the form processorRef::invoiceId.
				String tranRef = resp.getProcessorTxnRef().toString()+"::"+ppsId;
				inOutGuarantee.setGnteTransactionReference(tranRef);
			}
		}else{
			processITransactPaymentService(userContext, paymentService, inMapPreAuthorizeData, inOutGuarantee);
		}

	}

	/**
	 * Logs the token error and adds CREDIT_CARD_PROCESS_FAILED_TOKEN_CREATION with its code and
	 * message to the bound message collector. It then always throws
	 * ERROR_WHILE_RECORDING_GUARANTEE, a null response included.
	 */
	private static void parseITransactTokenPaymentServiceError(
			ITransactCreateTokenPaymentServiceResponse inTokenPmtServiceResponse) throws BizViolation {
		if (inTokenPmtServiceResponse != null) {
			String responseCode = String.valueOf(inTokenPmtServiceResponse.getResponseCode());
			String responseMsg = inTokenPmtServiceResponse.getResponseMsg();

			LOGGER.info("ITransact Create token failed with error, the error code is : " + responseCode +
					" and the response error message is :" + responseMsg);

			Objects.requireNonNull( TransactionParms.getBoundParms().getMessageCollector() ).appendMessage( new MetafieldUserMessageImp(
					ArgoPropertyKeys.CREDIT_CARD_PROCESS_FAILED_TOKEN_CREATION, null, new String[]{ responseCode, responseMsg } ) );
		}
		throw BizViolation.create(ArgoPropertyKeys.ERROR_WHILE_RECORDING_GUARANTEE, null,null, null);
	}

	/**
	 * Same pattern for the create-customer step, with
	 * CREDIT_CARD_PROCESS_FAILED_CUSTOMER_CREATION. It always throws.
	 */
	private static void parseITransactCustomerPaymentServiceError(
			ITransactCreateCustomerPaymentServiceResponse inCustomerPmtServiceResponse) throws BizViolation {
		if (inCustomerPmtServiceResponse != null) {
			String responseCode = String.valueOf(inCustomerPmtServiceResponse.getResponseCode());
			String responseMsg = inCustomerPmtServiceResponse.getResponseMsg();

			LOGGER.info("ITransact Create customer failed with error, the error code is : " + responseCode +
					" and the response error message is :" + responseMsg);

			Objects.requireNonNull( TransactionParms.getBoundParms().getMessageCollector() )
					.appendMessage( new MetafieldUserMessageImp(
							ArgoPropertyKeys.CREDIT_CARD_PROCESS_FAILED_CUSTOMER_CREATION, null, new String[]{ responseCode, responseMsg } ) );
		}
		throw BizViolation.create(ArgoPropertyKeys.ERROR_WHILE_RECORDING_GUARANTEE, null,null, null);
	}

	/**
	 * Same pattern for the pre-authorization step, with
	 * CREDIT_CARD_PROCESS_FAILED_PREAUTH_TRANSACTION. It always throws.
	 */
	private static void parseITransactPreAuthPaymentServiceError(
			ITransactPreAuthorizationPaymentServiceResponse inPreAuthPmtServiceResponse) throws BizViolation {
		if (inPreAuthPmtServiceResponse != null) {
			String responseCode = String.valueOf(inPreAuthPmtServiceResponse.getResponseCode());
			String responseMsg = inPreAuthPmtServiceResponse.getResponseMsg();

			LOGGER.info("ITransact Pre-Authorization transaction failed with error, the error code is : " + responseCode +
					" and the response error message is :" + responseMsg);

			Objects.requireNonNull( TransactionParms.getBoundParms().getMessageCollector() ).appendMessage(
					new MetafieldUserMessageImp(ArgoPropertyKeys.CREDIT_CARD_PROCESS_FAILED_PREAUTH_TRANSACTION, null, new String[]{ responseCode, responseMsg } ) );
		}
		throw BizViolation.create(ArgoPropertyKeys.ERROR_WHILE_RECORDING_GUARANTEE, null,null, null);
	}

	private static void processITransactPaymentService(UserContext inUserContext,
			IPaymentService inPaymentService, Map inMapPreAuthorizeData, Guarantee inOutGuarantee) throws BizViolation {
		// Runs three dependent REST calls. The first makes a token from the card, ACH and address
		// data, the second a customer from that token, and the third a pre-authorization against
		// that customer and payment source. A step reporting TXN_ERROR throws through its parse
		// method, so the later steps never run.
		ITransactPaymentServiceRequest paymentServiceRequest = new ITransactPaymentServiceRequest();
		paymentServiceRequest.setUserContext(ContextHelper.getThreadUserContext());

			// A zero or negative amount is rejected before any call, while a null amount passes
			// this check.
			Double  amount = inOutGuarantee.getGnteGuaranteeAmount();
			if(amount !=null && !(amount> 0.0)){
				throw BizViolation.create(
						ArgoPropertyKeys.BILLING_GUARANTEE_AMOUNT_SHOULD_BE_GREATERTHAN_ZERO,
						null);
			}

			ScopedBizUnit customer = inOutGuarantee.getGnteGuaranteeCustomer();
			if(customer == null){
				throw BizViolation.create(ArgoPropertyKeys.GUARANTEE_CUSTOMER_IS_NOT_AVAILABLE,null);
			}

			//process 1st Rest API
			ITransactCreateTokenPaymentServiceResponse tokenResponse = processITransactCreateToken(paymentServiceRequest, inPaymentService, inMapPreAuthorizeData,inOutGuarantee);
			// The status is compared with TXN_ERROR's key, ignoring case. Any other status lets
			// the flow continue.
			if (tokenResponse != null && PaymentServiceResponseStatusEnum.TXN_ERROR.getKey().equalsIgnoreCase(tokenResponse.getTranStatus())) {
				parseITransactTokenPaymentServiceError(tokenResponse);
			}

			// A null token response ends the flow without an error, leaving the guarantee with no
			// authorization number.
			if (tokenResponse != null) {
				String customerId = null;
				String paymentSourceId = null;
				ITransactPaymentSoruceResponse paymentSource = tokenResponse.getPayment_source();
				if (paymentSource != null) {
					paymentSourceId = paymentSource.getId();
				}
				String tokenId = tokenResponse.getToken();

				//process 2nd Rest API
				ITransactCreateCustomerPaymentServiceResponse customerResponse = inPaymentService
						.iTransactCreateCustomer(paymentServiceRequest, tokenId);
				if (customerResponse != null && PaymentServiceResponseStatusEnum.TXN_ERROR.getKey().equalsIgnoreCase(customerResponse.getTranStatus())) {
					parseITransactCustomerPaymentServiceError(customerResponse);
				}

				// A null customer response leaves customerId null, and constructAuthDetails then
				// leaves out the customer ID entry.
				if (customerResponse != null) {
					customerId = customerResponse.getId();
				}

				Date nowdate = new Date(System.currentTimeMillis());
				String timestamp = formatTimestamp(nowdate);
				String ppsId = "GRNTE" + timestamp;

				paymentServiceRequest.setPreAuthDetails(constructAuthDetails(inMapPreAuthorizeData, inOutGuarantee, customerId,
						paymentSourceId, ppsId));

				//process 3rd Rest API
				ITransactPreAuthorizationPaymentServiceResponse preAuthPmtServiceResponse = inPaymentService
						.iTransactPreAuthorization(paymentServiceRequest);
				if (preAuthPmtServiceResponse != null && PaymentServiceResponseStatusEnum.TXN_ERROR.getKey().equalsIgnoreCase(
						preAuthPmtServiceResponse.getTranStatus())) {
					parseITransactPreAuthPaymentServiceError(preAuthPmtServiceResponse);
				}

				// The authorization code and id::invoiceId are stored. The payment type follows
				// the payment source: CREDIT for a credit card, DEBIT for a debit card, and
				// unchanged otherwise.
				if (preAuthPmtServiceResponse != null) {
					inOutGuarantee.setGnteAuthorizationNbr(preAuthPmtServiceResponse.getAuthorization_code());
					String tranRef = preAuthPmtServiceResponse.getId() + "::" + ppsId;
					inOutGuarantee.setGnteTransactionReference(tranRef);

					ITransactPaymentSoruceResponse pmtSource = preAuthPmtServiceResponse.getPayment_source();
					if (pmtSource != null) {
						if (pmtSource.getCredit_card()) {
							inOutGuarantee.setGntePaymentType(PaymentTypeEnum.CREDIT);
						} else if (pmtSource.getDebit_card()) {
							inOutGuarantee.setGntePaymentType(PaymentTypeEnum.DEBIT);
						}
					}
				}
			}
	}

	private static ITransactCreateTokenPaymentServiceResponse processITransactCreateToken(
			ITransactPaymentServiceRequest inPaymentServiceRequest, IPaymentService inPaymentService, Map inMapPreAuthorizeData,
			Guarantee inOutGuarantee) {
		// With a null data map, no card, ACH or address details are set before the token call.
		if (inMapPreAuthorizeData != null) {
			inPaymentServiceRequest.setCardDetails(constructCardDetails(inMapPreAuthorizeData));

			inPaymentServiceRequest.setAchDetails(constructAchDetails(inOutGuarantee));

			inPaymentServiceRequest.setAddressDetails(constructAddressDetails(inMapPreAuthorizeData));
		}
		return inPaymentService.iTransactCreateToken(inPaymentServiceRequest);
	}

	private static Map<String, Object> constructAddressDetails(Map inMapPreAuthorizeData) {
		// Missing keys become null values in the address map, and country is not carried over.
		Map<String, Object> addressDetailsMap = new HashMap<String, Object>();
		addressDetailsMap.put(STREET1, inMapPreAuthorizeData.get(STREET1));
		addressDetailsMap.put(STREET2, inMapPreAuthorizeData.get(STREET2));
		addressDetailsMap.put(CITY, inMapPreAuthorizeData.get(CITY));
		addressDetailsMap.put(STATE, inMapPreAuthorizeData.get(STATE));
		addressDetailsMap.put(ZIP_CODE, inMapPreAuthorizeData.get(ZIP_CODE));
		return addressDetailsMap;
	}

	private static Map<String, Object> constructAchDetails(Guarantee inOutGuarantee) {
		// Only the contact name and telephone come from the guarantee, and the other ACH entries
		// are blank.
		Map<String, Object> achDetailsMap = new HashMap<String, Object>();
		achDetailsMap.put(ACH_NAME, inOutGuarantee.getGnteExternalContactName());
		achDetailsMap.put(ACH_ACCOUNT_NUMBER, "");
		achDetailsMap.put(ACH_ROUTING_NUMBER, "");
		achDetailsMap.put(ACH_PHONE_NUMBER, inOutGuarantee.getGnteExternalTelephone());
		achDetailsMap.put(ACH_SEC_CODE, "");
		achDetailsMap.put(ACH_CHECK_NUMBER, "");
		achDetailsMap.put(ACH_SAVING_ACCOUNT, "");
		return achDetailsMap;
	}

	private static Map<String, Object> constructCardDetails(Map inMapPreAuthorizeData) {
		// The holder's name goes under ACH_NAME, whose key text is the same as NAME's.
		Map<String, Object> cardDetailsMap = new HashMap<String, Object>();
		cardDetailsMap.put(ACH_NAME, inMapPreAuthorizeData.get(NAME));
		cardDetailsMap.put(CC_ACCOUNT_NBR, inMapPreAuthorizeData.get(CC_ACCOUNT_NBR));
		cardDetailsMap.put(CARD_VERIFICATION_NBR, inMapPreAuthorizeData.get(CARD_VERIFICATION_NBR));
		cardDetailsMap.put(EXPIRATION_DATE, inMapPreAuthorizeData.get(EXPIRATION_DATE));
		return cardDetailsMap;
	}

	private static Map<String, Object> constructAuthDetails(Map inMapPreAuthorizeData, Guarantee inGuarantee, String inCustomerId,
			String inPaymentSourceId, String inPpsId) {
		Double guaranteeAmount = inGuarantee.getGnteGuaranteeAmount();
		// The service takes the amount in cents as a Double, so 125.50 becomes 12550.0. Capture is
		// set to false, so the call only authorizes the amount.
		guaranteeAmount = guaranteeAmount * 100;//Convert to cents

		Map<String, Object> preAuthDetailsMap = new HashMap<String, Object>();
		preAuthDetailsMap.put(AUTH_AMOUNT, guaranteeAmount);
		if (inCustomerId != null) {
			preAuthDetailsMap.put(AUTH_CUST_ID, inCustomerId);
		}
		preAuthDetailsMap.put(AUTH_PMT_SRC_ID, inPaymentSourceId);
		preAuthDetailsMap.put(AUTH_ADDRESS_CODE, inMapPreAuthorizeData.get(ZIP_CODE));
		preAuthDetailsMap.put(AUTH_CAPTURE, Boolean.FALSE);
		preAuthDetailsMap.put(AUTH_ORDER_NUM, inPpsId);
		preAuthDetailsMap.put(AUTH_MERCHANT_RECEIPT, Boolean.TRUE);
		preAuthDetailsMap.put(AUTH_CUSTOMER_RECEIPT, Boolean.TRUE);
		return preAuthDetailsMap;
	}

	private static String getPaymentWebServiceType( IPaymentService inPaymentService ) {

		String wsType = null;

		// Reads the TYPE entry of the service's customer config. Returns null when the config or
		// the entry is missing.
		Map<String,String> customerConfigParams = inPaymentService.getCustomerConfigParams();

		if(customerConfigParams !=null){
			wsType = customerConfigParams.get(TYPE);
		}
		return wsType;

	}
	
	private static boolean isQABusinessTestCase(Guarantee inGuarantee) {
		// True when the notes contain the marker anywhere.
		String notes = inGuarantee.getGnteNotes();
		return (notes != null  && notes.contains(QASKIPAUTHOIRZE));
	}

	private static void removeQASkipAuthorizeNote(Guarantee inOutGuarantee) {
		String notes = inOutGuarantee.getGnteNotes();
		// The marker is stripped only at the very start. Notes of "QASKIPAUTHOIRZE#note" become
		// "note", while a marker further in is kept.
		if (notes != null && notes.indexOf(QASKIPAUTHOIRZE) == 0) {
			inOutGuarantee.setGnteNotes(notes.substring(QASKIPAUTHOIRZE.length()));
		}
	}

	public static final String QASKIPAUTHOIRZE = "QASKIPAUTHOIRZE#";
	/**
	 * Retries a failed authorization only when the response allows it: up to two more calls one
	 * second apart, so three calls at most. The first success stores the auth code and the plain
	 * processor reference, without the invoice suffix, and returns. Two failed retries go to
	 * prasePaymentServiceError, which throws only when the processor sent messages.
	 */
	private static void reTryPaymentService(PaymentServiceResponse inResp, Map inAuthFields, Boolean inIsAuthorizeAndCapturePayment,
			IPaymentService inPaymentService, Guarantee inOutGuarantee) throws BizViolation {
		// Check if Payment Service is asking for retry
		if (inResp.isEligibleForRetry()) {
			UserContext userContext = ContextHelper.getThreadUserContext();
			PaymentServiceRequest authReq = new PaymentServiceRequest(userContext);
			PaymentServiceResponse resp = inResp;

			if (authReq != null) {
				authReq.setPmtFields(inAuthFields);
				authReq.setRetry(Boolean.TRUE);
			}

			// At the worst, its hit 3 times with 1 second delay between hits.
			for (int i = 0; i < 2; i++) {
				try {
					// An interrupted sleep is logged and the retry call still goes ahead.
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException iex) {
					LOGGER.warn("Retry CC Payment Transaction was interrupted. Ignored.");
				}

				// Each retry sends the previous response's processor reference as PPS_TXN_RESULT
				// in the shared field map.
				inAuthFields.put(PaymentBizMetafield.PPS_TXN_RESULT, resp.getProcessorTxnRef());

				if (inIsAuthorizeAndCapturePayment) {
					resp = inPaymentService.authorizeAndCapturePayment(authReq);
				} else {
					resp = inPaymentService.authorizePayment(authReq);
				}

				// Exit from retry loop if retry success.
				if (resp.isSuccess()) {
					inOutGuarantee.setGnteAuthorizationNbr(resp.getProcessorTxnAuthCode());
					inOutGuarantee.setGnteTransactionReference(resp.getProcessorTxnRef().toString());
					return;
				}
			}

			// When comes here, it means retry failed. Lets parse error message
			prasePaymentServiceError(resp);
		}

	}

	// Constants
	public static final String NAME = "name";
	/**
	 * Keys of the pre-authorize data map, read by getCreditCardAuthorization and produced by
	 * AuthData.getPreAuthorizeData.
	 */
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
	public static final String CREATE_PROFILE = "createProfile";
	
	/**
	 * CC_AUTH_CODE and CC_AUTH_TRAN_REF are written back by authorizeCardAndCapturePayment.
	 * GUARANTEE_AMOUNT, CC_TYPE and CURRENCY_CODE are read from its transaction map.
	 */
	public static final String CC_AUTH_CODE = "ccAuthCode";
	public static final String CC_AUTH_TRAN_REF = "ccAuthTranRef";
	public static final String GUARANTEE_AMOUNT = "guaranteeAmount";
	public static final String CC_TYPE = "ccType";
	public static final String CURRENCY_CODE = "currencyCode";
	
	 /**
	  * TYPE is the key looked up in the service's customer config, and REST is the value that
	  * selects the iTransact flow.
	  */
	 public static final String TYPE = "type";
	 public static final String REST = "REST";
	
	 /**
	  * Keys of the ACH details map sent with the token call.
	  */
	 public static final String ACH_NAME = "name";
	 public static final String ACH_ACCOUNT_NUMBER = "account_number";
	 public static final String ACH_ROUTING_NUMBER = "routing_number";
	 public static final String ACH_PHONE_NUMBER = "phone_number";
	 public static final String ACH_SEC_CODE = "sec_code";
	 public static final String ACH_CHECK_NUMBER = "check_number";
	 public static final String ACH_SAVING_ACCOUNT = "savings_account";
	
	 /**
	  * Keys of the pre-authorization details map built by constructAuthDetails.
	  */
	 public static final String AUTH_AMOUNT = "amount";
	 public static final String AUTH_CUST_ID = "customer_id";
	 public static final String AUTH_PMT_SRC_ID = "payment_source_id";
	 public static final String AUTH_ADDRESS_CODE = "address_postal_code";
	 public static final String AUTH_CAPTURE = "capture";
	 public static final String AUTH_ORDER_NUM = "order_number";
	 public static final String AUTH_MERCHANT_RECEIPT = "send_merchant_receipt";
	 public static final String AUTH_CUSTOMER_RECEIPT = "send_customer_receipt";
	// PPS manager
	protected static final IPaymentServiceManager PPS_MGR = (IPaymentServiceManager) Roastery.getBean("paymentServiceManager");

	/**
	 * The pattern gives a local timestamp to the second, such as yyyyMMdd, a literal T, then
	 * HHmmss.
	 */
	private static final DateFormat SDF = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
	private static final Logger LOGGER = Logger.getLogger(GuaranteeManager.class);

	/** SDF is shared by all threads, so it is used under its own lock. */
	private static String formatTimestamp(Date inDate) {
		synchronized (SDF) {
			return SDF.format(inDate);
		}
	}


	/**
	 * This method is used to authorize a credit card and make a payment
	 * @param inOutPaymentTransactionMap
	 * @throws BizViolation 
	 */
	public static void authorizeCardAndCapturePayment(Map <String,Object> inOutPaymentTransactionMap) throws BizViolation {

		// Authorizes and captures in one call from a string-keyed transaction map. On success, the
		// auth code and processorRef::invoiceId are written back into the same map under
		// CC_AUTH_CODE and CC_AUTH_TRAN_REF. A failure with processor messages throws; one without
		// messages returns with the map unchanged. No retry is tried here.
		UserContext userContext = ContextHelper.getThreadUserContext();
		IPaymentService paymentService = initializePaymentService(userContext, MessageCollectorFactory.createMessageCollector());

		Set<MetafieldId> fieldsForAuthPayment = paymentService.getMetafieldsForTransaction(PaymentServiceTransactionTypeEnum.PMT_AUTHORIZE);
		PaymentServiceRequest authReq = new PaymentServiceRequest(userContext);
		PaymentServiceResponse resp = null;
		Map<MetafieldId, Object> authFields = new HashMap<MetafieldId, Object>(fieldsForAuthPayment.size());		
		
		Date nowdate = new Date(System.currentTimeMillis());
		String timestamp = formatTimestamp(nowdate);
		String ppsId = "GRNTE"+ timestamp;
		authFields.put(PaymentBizMetafield.PPS_INVOICE_ID, ppsId);
					
		setPaymentServiceParams(authFields, inOutPaymentTransactionMap);
		
		authReq.setPmtFields(authFields);
		resp = paymentService.authorizeAndCapturePayment(authReq);
		
		if(!resp.isSuccess()){
			prasePaymentServiceError(resp);
		}else{
			inOutPaymentTransactionMap.put(CC_AUTH_CODE,resp.getProcessorTxnAuthCode());
			inOutPaymentTransactionMap.put(CC_AUTH_TRAN_REF,resp.getProcessorTxnRef().toString()+"::"+ppsId);
		}
		
		

	}

	
	/**
	 *  This is helper method to map the parameters from the payment transaction map to Payment Service Field Parameters
	 * @param inOutParamsMap
	 * @param inPaymentTranMap
	 */
	private static void setPaymentServiceParams(Map<MetafieldId, Object> inOutParamsMap,Map <String, Object> inPaymentTranMap) {
		
		// Every field is copied, so a key missing from the transaction map becomes a null value in
		// the request.
		inOutParamsMap.put(PaymentBizMetafield.PPS_AMOUNT, inPaymentTranMap.get(GUARANTEE_AMOUNT));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CC_TYPE, inPaymentTranMap.get(CC_TYPE));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CC_ACCOUNT_NUM, inPaymentTranMap.get(CC_ACCOUNT_NBR));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CC_VERIFICATION_NUM, inPaymentTranMap.get(CARD_VERIFICATION_NBR));
		inOutParamsMap.put(PaymentBizMetafield.PPS_AMOUNT_CURRENCY_CODE, inPaymentTranMap.get(CURRENCY_CODE));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_NAME, inPaymentTranMap.get(NAME));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_ADDR1, inPaymentTranMap.get(STREET1));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_ADDR2, inPaymentTranMap.get(STREET2));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_CITY, inPaymentTranMap.get(CITY));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_REGION, inPaymentTranMap.get(STATE));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_POSTAL_CODE, inPaymentTranMap.get(ZIP_CODE));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CCH_COUNTRY_CODE, inPaymentTranMap.get(COUNTRY));
		inOutParamsMap.put(PaymentBizMetafield.PPS_CC_EXP_DATE, inPaymentTranMap.get(EXPIRATION_DATE));

	}
	
	/**
	 * This methods collects the processor error messages and throws a BizViolation
	 *
	 * @param inResponse PaymentServiceResponse
	 * @throws BizViolation e
	 */
	private static void prasePaymentServiceError(PaymentServiceResponse inResponse) throws BizViolation {
		// Collects every processor code and message into the bound transaction's collector, then
		// throws once. A failed response with no messages returns normally.
		if(inResponse.hasProcessorStatusMsgs()){
			Map errorMap = inResponse.getProcessorStatusMsgs();	
			if(errorMap != null && !errorMap.isEmpty()){
				Set msgCodes=errorMap.keySet();			
				Iterator it = msgCodes.iterator();
				while(it.hasNext()){
					String code=((String)it.next());
					String msg=((String)(errorMap.get(code)));
					TransactionParms.getBoundParms().getMessageCollector().appendMessage(new MetafieldUserMessageImp(ArgoPropertyKeys.CREDIT_CARD_PROCESS_IS_FAILED, null, new String[]{ code,msg }));
				}
				throw BizViolation.create(ArgoPropertyKeys.ERROR_WHILE_RECORDING_GUARANTEE, null,null, null);
			}
		}
	}
	
	/**
	 * This methods collects the processor error messages and throws a BizViolation
	 *
	 *
	 * @param inResponse PaymentServiceProfileResponse
	 * @throws BizViolation e
	 */
	private static void parsePaymentServiceProfileError(PaymentServiceProfileResponse inResponse) throws BizViolation {
		// Works like prasePaymentServiceError but throws
		// ERROR_WHILE_RECORDING_PREAUTHORIZE_PROFILE.
		if(inResponse.hasProcessorStatusMsgs()){
			Map errorMap = inResponse.getProcessorStatusMsgs();
			if(errorMap != null && !errorMap.isEmpty()){
				Set msgCodes=errorMap.keySet();
				Iterator it = msgCodes.iterator();
				while(it.hasNext()){
					String code=((String)it.next());
					String msg=((String)(errorMap.get(code)));
					TransactionParms.getBoundParms().getMessageCollector().appendMessage(new MetafieldUserMessageImp(ArgoPropertyKeys.CREDIT_CARD_PROCESS_IS_FAILED, null, new String[]{ code,msg }));
				}
				throw BizViolation.create(ArgoPropertyKeys.ERROR_WHILE_RECORDING_PREAUTHORIZE_PROFILE, null,null, null);
			}
		}
	}

	/**
	 * Find the Guarantee applied to the given event
	 *
	 * @param inEvent ChargeableUnitEvent
	 * @return Guarantee
	 */
	@Nullable
	public static Guarantee getGuarantee(ChargeableUnitEvent inEvent) {
		// Matches on the CUE's service extract gkey and the INV class, and voided guarantees and
		// waivers are not filtered out.
		DomainQuery dq = QueryUtils.createDomainQuery("Guarantee").
				addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inEvent.getServiceExtractGkey())).
				addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV));
		return (Guarantee)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Find the Guarantees applied to the charges of the given UFV
	 *
	 * @param inUfvGkey ID of the related UFV
	 * @return List of Guarantees
	 */
	@Nullable
	public static List<Guarantee> getGnteesForUFV(Serializable inUfvGkey) {
		// The subquery selects the UFV's CUEs, and every guarantee of class INV on them is
		// returned, waivers and voided ones included.
		DomainQuery subQuery = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey));
		DomainQuery dq = QueryUtils.createDomainQuery("Guarantee").
				addDqPredicate(PredicateFactory.subQueryIn(subQuery, ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY)).
				addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV));
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}
	
	
	/**
	 * Initializes Payment Service POJO
	 * @param inUserContext UserContext
	 * @param inMessageCollector MessageCollector
	 * @return IPaymentService
	 */
	@Nullable
	private static IPaymentService initializePaymentService(UserContext inUserContext, MessageCollector inMessageCollector ) throws BizViolation{
		// Errors recorded while getting the service are chained into one BizViolation and thrown.
		// Otherwise the service is returned.
		IPaymentService ps = PPS_MGR.getService(inUserContext, inMessageCollector);
		if (inMessageCollector.hasError()) {
			BizViolation bv = ArgoUtils.appendToExceptionChain(null, inMessageCollector.getMessages());
			throw bv;
		}
		return ps;
	}

    /**
     * Holds the pre-authorize form values. getPreAuthorizeData turns them into the map that
     * getCreditCardAuthorization reads, with unset fields as null values.
     */
    protected static class AuthData {
        private String _name;
        private String _street1;
        private String _street2;
        private String _city;
        private String _state;
        private String _zipCode;
        private String _country;
        private String _ccAccountNbr;
        private String _expirationDate;
        private String _cardVerificationNbr;
        private String _customerCardReferenceId;



        AuthData() {
		}

		public void setName(String inName) {
			_name = inName;
		}

		public void setStreet1(String inStreet1) {
			_street1 = inStreet1;
		}

		public void setStreet2(String inStreet2) {
			_street2 = inStreet2;
		}

		public void setCity(String inCity) {
			_city = inCity;
		}

		public void setState(String inState) {
			_state = inState;
		}

		public void setZipCode(String inZipCode) {
			_zipCode = inZipCode;
		}

		public void setCountry(String inCountry) {
			_country = inCountry;
		}

		public void setCcAccountNbr(String inCcAccountNbr) {
			_ccAccountNbr = inCcAccountNbr;
		}

		public void setExpirationDate(String inExpirationDate) {
			_expirationDate = inExpirationDate;
		}

		public void setCardVerificationNbr(String inCardVerificationNbr) {
			_cardVerificationNbr = inCardVerificationNbr;
		}

		public void setCustomerCardReferenceId(String inCustomerCardReferenceId) {
			_customerCardReferenceId = inCustomerCardReferenceId;
		}

		public Map<String, String> getPreAuthorizeData() {
			Map<String, String> authData = new HashMap<>();
            authData.put(NAME,_name);
			authData.put(STREET1,_street1);
            authData.put(STREET2,_street2);
            authData.put(CITY,_city);
            authData.put(STATE,_state);
            authData.put(ZIP_CODE,_zipCode);
            authData.put(COUNTRY,_country);
            authData.put(CC_ACCOUNT_NBR,_ccAccountNbr);
            authData.put(EXPIRATION_DATE,_expirationDate);
            authData.put(CARD_VERIFICATION_NBR,_cardVerificationNbr);
            authData.put(CUSTOMER_CARD_REFERENCE_ID,_customerCardReferenceId);
            return  authData;
		}
	}

	/**
	 * This method is responsible for validating the expiry date and card verification number
	 *
	 * @param inMapPreAuthorizeData Map of CC details
	 * @throws BizViolation e
	 */
	private static void validateCreditCardData(Map inMapPreAuthorizeData) throws BizViolation {

		// Checks the expiration date and verification number against their metafield rules. Both
		// values are cast to String, so they must be Strings or absent.
		IMetafieldDictionary mfd = Roastery.getMetafieldDictionary();
		IFieldValidator validator = mfd.getValidator();

		validator.validateString(PaymentBizMetafield.PPS_CC_EXP_DATE, (String)inMapPreAuthorizeData.get(EXPIRATION_DATE));
		validator.validateString(PaymentBizMetafield.PPS_CC_VERIFICATION_NUM, (String)inMapPreAuthorizeData.get(CARD_VERIFICATION_NBR));

	}


	/**
	 * This method will validate the status of the guarantor to check if it is an OAC.
	 * @param inOutGuarantee
	 * @throws BizViolation
	 */
	private static void validateGuaranteeStatus(Guarantee inOutGuarantee)
			throws BizViolation {
		//Get the guarantee customer and retrieve the credit status
		ScopedBizUnit gnteCustomer = inOutGuarantee.getGnteGuaranteeCustomer();
		// The party's credit status is checked only when the guarantee has a customer, a CUE and a
		// UFV. A null status always fails. Any status other than OAC fails unless the self-service
		// skip setting is on for the current user context.
		if(gnteCustomer != null){
			CreditStatusEnum creditStatus = gnteCustomer.getBzuCreditStatus();
			ChargeableUnitEvent cue = ChargeableUnitEvent.getCUErecordForGuarantee(inOutGuarantee);
			if(cue!=null){
				UnitFacilityVisit ufv=UnitFacilityVisit.hydrate(cue.getBexuUfvGkey());
				if (ufv!=null) {
					if (creditStatus == null) {
						throw BizViolation.create(
								InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC, null,
								ufv.getUfvUnit(), gnteCustomer.getBzuId(), "NULL");
					}
					if (!CreditStatusEnum.OAC.equals(creditStatus) &&
							!InventoryConfig.BILLING_SKIP_VALIDATION_FOR_OAC_GUARANTEE_OF_SELF_SERVICE_GUARANTEE.isOn(ContextHelper.getThreadUserContext())) {
						throw BizViolation.create(
								InventoryPropertyKeys.UFV__GUARANTEE_PARTY_NOT_OAC, null,
								ufv.getUfvUnit(), gnteCustomer.getBzuId(), creditStatus);
					}
				}
			}
		}

	}

	/**
	 *  If there are no other open / valid guarantees for the cue, release the ufv's UGTD and UGP
	 * @param inCue
	 */
	private static void nullifyUfvGuaranteeThruDayAndParty(ChargeableUnitEvent inCue) {
		if(inCue != null) {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inCue.getBexuUfvGkey());
			if(ufv != null){
				// Clears only the pair matching the CUE's event type, compared through the enum
				// keys.
				if(ChargeableUnitEventTypeEnum.STORAGE.getKey().equals(inCue.getBexuEventType())) {
					ufv.setUfvGuaranteeParty(null);
					ufv.setUfvGuaranteeThruDay(null);
				} else if( ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey().equals(inCue.getBexuEventType() )) {
					ufv.setUfvLineGuaranteeParty(null);
					ufv.setUfvLineGuaranteeThruDay(null);
				} else if( ChargeableUnitEventTypeEnum.REEFER.getKey().equals(inCue.getBexuEventType())) {
					ufv.setUfvPowerGuaranteeParty(null);
					ufv.setUfvPowerGuaranteeThruDay(null);
				}
			}
		}
	}

}
