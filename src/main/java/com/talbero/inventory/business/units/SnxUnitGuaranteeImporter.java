/*
 * Imports guarantee records for a unit facility visit from SNX XML elements. The three-argument
 * parseElement picks a recorder by element name: storage-guarantees, power-guarantees, or a single
 * guarantee tied to an event. Each recorder first makes sure a chargeable unit event exists for
 * the visit, flushes the session, looks the event up again and fails if it is still missing. Each
 * guarantee element then becomes a new or looked-up Guarantee, which the outer parseGuarantee
 * fills from its attributes and which is passed with its action to GuaranteeManager. The inner
 * recorder classes reach the outer importer's attribute helpers and parseGuarantee through the
 * enclosing instance.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.extract.SnxGuaranteeBase;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class SnxUnitGuaranteeImporter extends AbstractSnxEntityImporter implements SnxGuaranteeBase {

	public static final String BEAN_ID = "snxUnitGuaranteeImporter";

	/**
	 * Has no body, so an element passed here is ignored; guarantees are recorded only through the
	 * overload that also takes the unit facility visit and event key.
	 */
	public void parseElement(Element inGnteElement) {
	}

	/**
	 * The element name selects the recorder; inEventGkey matters only to the single-guarantee
	 * recorder, which uses it to find the chargeable event and, when none exists, to name the
	 * event type in the error.
	 */
	public void parseElement(Element inGnteElement, UnitFacilityVisit inUfv, Long inEventGkey) throws BizViolation {
		AbstractSnxGuarantee snxGuarantee = createGuaranteeRecorder(inUfv, inGnteElement, inEventGkey);
		snxGuarantee.extractCueAndrecordGuarantee(inEventGkey);
	}

	/**
	 *  Parse the attributes for a guarantee
	 * @param inOutGnte
	 * @param inGnteElement
	 * @throws BizViolation
	 */
	private void parseGuarantee(Guarantee inOutGnte, Element inGnteElement) throws BizViolation {

		// The void/expiry date is read and checked first, so a guarantee already past that date is
		// rejected before any other attribute is set on it.
		setOptionalDateProperty(inGnteElement, "voided-expired-date", inOutGnte, ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
		verifyIfGuarateeVoidedOrExpired(inOutGnte.getGnteVoidedOrExpiredDate());

		// Type is required; only a WAIVER also requires an override value type, and other types
		// leave the override type unset.
		GuaranteeTypeEnum gnteType = (GuaranteeTypeEnum) getRequiredAttributeValue(inGnteElement, "type", GuaranteeTypeEnum.class);
		inOutGnte.setGnteGuaranteeType(gnteType);

		GuaranteeOverrideTypeEnum gnteOverrideType = null;
		if (GuaranteeTypeEnum.WAIVER.equals(gnteType)) {
			gnteOverrideType = (GuaranteeOverrideTypeEnum) getRequiredAttributeValue(inGnteElement, "override-value-type", GuaranteeOverrideTypeEnum.class);
			inOutGnte.setGnteOverrideValueType(gnteOverrideType);
		}
		setOptionalDoubleProperty(inGnteElement, "amount", inOutGnte, ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
		setOptionalDoubleProperty(inGnteElement, "quantity", inOutGnte, ArgoExtractField.GNTE_QUANTITY);

		setOptionalStringProperty(inGnteElement, "id", inOutGnte, ArgoExtractField.GNTE_GUARANTEE_ID);
		setOptionalStringProperty(inGnteElement, "n4-user-id", inOutGnte, ArgoExtractField.GNTE_N4_USER_ID);
		setOptionalStringProperty(inGnteElement, "notes", inOutGnte, ArgoExtractField.GNTE_NOTES);
		setOptionalDateProperty(inGnteElement, "start-day", inOutGnte, ArgoExtractField.GNTE_GUARANTEE_START_DAY);
		setOptionalDateProperty(inGnteElement, "end-day", inOutGnte, ArgoExtractField.GNTE_GUARANTEE_END_DAY);
		setOptionalDateProperty(inGnteElement, "authorization-expiration", inOutGnte, ArgoExtractField.GNTE_AUTHORIZATION_EXPIRATION);
		setOptionalDateProperty(inGnteElement, "waiver-expiration-date", inOutGnte, ArgoExtractField.GNTE_WAIVER_EXPIRATION_DATE);
		setOptionalStringProperty(inGnteElement, "customer-reference", inOutGnte, ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);

		setCustomer(inOutGnte, inGnteElement);
		// Runs after the plain notes attribute was copied above, so its result replaces that
		// value.
		setNotes(inOutGnte, inGnteElement);
		setExternalUserDetails(inOutGnte, inGnteElement);
	}

	/**
	 * For a CREDIT_PREAUTHORIZE guarantee the notes get the QASKIPAUTHOIRZE# prefix unless they
	 * already start with it: notes "abc" become "QASKIPAUTHOIRZE#abc", while notes already holding
	 * that prefix stay unchanged. A missing notes attribute is read as an empty string, so the
	 * note becomes the prefix alone.
	 */
	private void setNotes(Guarantee inGnte, Element inGnteElement){
		String notes = getOptionalAttributeString(inGnteElement, "notes", "");
		if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(inGnte.getGnteGuaranteeType()) && notes.indexOf("QASKIPAUTHOIRZE#") != 0) {
			notes = "QASKIPAUTHOIRZE#" + notes;
		}
		inGnte.setGnteNotes(notes);
	}

	private void setExternalUserDetails(Guarantee inGnte, Element inGnteElement) throws BizViolation {
		// All external-user fields are read only when ext-user-id is present; without it they are
		// ignored even if the element carries them.
		String extUserId = getOptionalAttributeString(inGnteElement, "ext-user-id", null);
		if (extUserId != null) {
			inGnte.setGnteExternalUserId(extUserId);
            setOptionalStringProperty(inGnteElement, "ext-user-contact-name", inGnte,
                                      ArgoExtractField.GNTE_EXTERNAL_CONTACT_NAME);
            setCountryState(inGnte, inGnteElement);
			setOptionalStringProperty(inGnteElement, "ext-user-city", inGnte, ArgoExtractField.GNTE_EXTERNAL_CITY);
			setOptionalStringProperty(inGnteElement, "ext-user-address1", inGnte, ArgoExtractField.GNTE_EXTERNAL_ADDRESS1);
			setOptionalStringProperty(inGnteElement, "ext-user-address2", inGnte, ArgoExtractField.GNTE_EXTERNAL_ADDRESS2);
			setOptionalStringProperty(inGnteElement, "ext-user-address3", inGnte, ArgoExtractField.GNTE_EXTERNAL_ADDRESS3);
			setOptionalStringProperty(inGnteElement, "ext-user-telephone", inGnte, ArgoExtractField.GNTE_EXTERNAL_TELEPHONE);
			setOptionalStringProperty(inGnteElement, "ext-user-fax", inGnte, ArgoExtractField.GNTE_EXTERNAL_FAX);
			setOptionalStringProperty(inGnteElement, "ext-user-email-address", inGnte, ArgoExtractField.GNTE_EXTERNAL_EMAIL_ADDRESS);
		}
	}

	private void setCustomer(Guarantee inGnte, Element inGnteElement) throws BizViolation {
		String gnteCustomerId = getOptionalAttributeString(inGnteElement, "customer", null);
		// customer-biz-role becomes required only when a customer is given, because the id is
		// resolved together with the role; an id that resolves to no unit throws invalidValue for
		// customer.
		if (gnteCustomerId != null) {
			BizRoleEnum bizRole = (BizRoleEnum) getRequiredAttributeValue(inGnteElement, "customer-biz-role", BizRoleEnum.class);
			ScopedBizUnit customer = ScopedBizUnit.findScopedBizUnitProxy(gnteCustomerId, bizRole);
			if (customer == null) {
				throw invalidValue("customer", gnteCustomerId);
			}

			inGnte.setGnteGuaranteeCustomer(customer);
		}
	}

	private void setCountryState(Guarantee inGnte, Element inGnteElement) throws BizViolation {
		setOptionalProperty(inGnteElement, "ext-user-country", inGnte, ArgoExtractField.GNTE_EXTERNAL_COUNTRY, RefCountry.class);

		String stateStr = getOptionalAttributeString(inGnteElement, "ext-user-state", null);
		// Country is set first because the state is looked up by that country's code; a state
		// given without a resolvable country throws as if ext-user-country were missing.
		if(stateStr != null && inGnte.getGnteExternalCountry() == null){
			throw requiredAttributeNotFound("ext-user-country");
		}
		// The state is optional; only resolve it when one was given.
		if (stateStr != null) {
			RefState state = RefState.findState(inGnte.getGnteExternalCountry().getCntryCode(), stateStr);
			if (state == null) {
				throw invalidValue("ext-user-state", stateStr);
			}
			inGnte.setGnteExternalState(state);
		}
	}

	/**
	 * Rejects a guarantee whose void/expiry date has already passed: with the date yesterday and
	 * the current time today, timeNow.after is true and a BizViolation is thrown. A future date or
	 * a missing one passes.
	 */
	private void verifyIfGuarateeVoidedOrExpired(Date inVoidOrExpiredDate) throws BizViolation {
		// If the voided or expired date not entered then ignore.
		if (inVoidOrExpiredDate != null ) {
             Date timeNow = TimeUtils.getCurrentTime();
			 if(timeNow.after(inVoidOrExpiredDate)){
				throw BizViolation.create(ArgoPropertyKeys.INFO,null,"SNX does not support to convert voided/expired guarantee records."+inVoidOrExpiredDate);
			}
		}
	}
   /**
    * Maps the element name to its recorder. storage-guarantees and power-guarantees each hold a
    * list of child guarantees, while guarantee is itself one guarantee for an event; any other
    * name throws a BizFailure.
    */
   private  AbstractSnxGuarantee createGuaranteeRecorder(UnitFacilityVisit inUfv,Element inParentElement,Serializable inEventGkey)
   {
	   String elName=inParentElement.getName();
	   if("storage-guarantees".equals(elName))
	   {
		   return new SnxStorageGuarantee(inUfv,inParentElement);
	   }
	   else if("power-guarantees".equals(elName))
	   {
		return  new SnxReeferGuarantee(inUfv,inParentElement);
	   }
	   else if("guarantee".equals(elName))
	   {
		return new SnxEventGuarantee(inUfv,inParentElement,inEventGkey);
	   }
	   throw  BizFailure.create("invalid element"+elName);
   }
	
  /**
   * Holds the visit and parent element for one import; subclasses decide how the chargeable event
   * is created and found and which elements under the parent are recorded.
   */
  protected abstract class AbstractSnxGuarantee
  {
	  private UnitFacilityVisit _ufv;
	  private  Element _gnteParentElement;
	  AbstractSnxGuarantee(UnitFacilityVisit inUfv,Element inParentElement)
	  {
         this._ufv=inUfv;
		 this._gnteParentElement=inParentElement;
	  }
	  protected void extractCueAndrecordGuarantee(Serializable inEventGkey)  throws BizViolation{
		  // Flushing before and after creating the chargeable event pushes pending session changes
		  // to the database, so the lookup query that follows can see them.
		  HibernateApi.getInstance().flush();
		  // find cue .If cue is null, create cue.
		  createChargeableEvent(this._ufv);

		  HibernateApi.getInstance().flush();
		  // refind cue if it's null raise exception.
		  ChargeableUnitEvent cue= findCue(this._ufv);
		  // If there is still no event after creation, the error names the event type: it comes
		  // from the element name for storage and power, or from the loaded Event otherwise.
		  if (cue == null) {
			  String unitId = this._ufv.getUfvUnit().getUnitId();
			  String eventType;
			   if(this._gnteParentElement.getName().equals("storage-guarantees"))
			   {
				   eventType = ChargeableUnitEventTypeEnum.STORAGE.getKey();
			   }
			   else if("power-guarantees".equals(this._gnteParentElement.getName()))
			   {
				   eventType = ChargeableUnitEventTypeEnum.REEFER.getKey();
			   }
			   else {
				   // Only the single-guarantee path reaches here, so the gkey passed in is the
				   // event's key.
				   Event event=(Event) HibernateApi.getInstance().load(Event.class,inEventGkey);
				   eventType= event.getEventTypeId();
			   }
			  
			  throw BizViolation.create(ArgoPropertyKeys.ERROR_CHARGEABLE_UNIT_EVENT_COUND_NOT_FIND, null, eventType, unitId);
		  }
		  recordGuarantees(_gnteParentElement, cue);
	  }
	  protected void recordGuarantee(Element inGnteElement, ChargeableUnitEvent inCue) throws BizViolation {



		// Action defaults to CREATE when absent; any other value is treated as an update or void
		// of an existing guarantee and is handed unchanged to GuaranteeManager.
		String action = getOptionalAttributeString(inGnteElement, "action", "CREATE");
		 Guarantee gnte=null;
			if ("CREATE".equals(action)) {  //Create

				// A new guarantee is attached to this chargeable event by its gkey, with the unit
				// id as natural key; with a null cue nothing would be recorded.
				if (inCue != null) {
					gnte = new Guarantee();
					gnte.setGnteAppliedToPrimaryKey(inCue.getBexuGkey());
					gnte.setGnteAppliedToNaturalKey(this._ufv.getUfvUnit().getUnitId());
					gnte.setGnteAppliedToClass(BillingExtractEntityEnum.INV);
				}
			} else {  //Update or Void
				// An existing guarantee is found by its id plus the class and primary key it was
				// applied to, all three required; no match throws
				// GUARANTEE_RECORD_NOT_FOUND_FOR_ID.
				String gnteId = getRequiredAttributeStringValue(inGnteElement, "id");
				BillingExtractEntityEnum appliedToClass = (BillingExtractEntityEnum) getRequiredAttributeValue(inGnteElement, "applied-to-class", BillingExtractEntityEnum.class);
				Long appliedToPrimaryKey = getRequiredAttributeLongValue(inGnteElement, "applied-to-primary-key");


				gnte = Guarantee.findGuaranteeForCueAndGuaranteeId(appliedToPrimaryKey, appliedToClass, gnteId);
				if (gnte == null) {
					throw BizViolation.create(InventoryPropertyKeys.GUARANTEE_RECORD_NOT_FOUND_FOR_ID, null, gnteId, appliedToClass, appliedToPrimaryKey);
				}
			}

			if (gnte != null) {
				//Populate prop
				SnxUnitGuaranteeImporter.this.parseGuarantee(gnte, inGnteElement);
				Map<String, String> mapPreAuthorizeData = null;
				if (GuaranteeTypeEnum.WAIVER.equals(gnte.getGnteGuaranteeType())) {
					Element billToInfoElement = getOptionalChildElement(inGnteElement, "billToInformation");
					// Bill-to data is collected only for waivers, and only when the
					// billToInformation child has at least one attribute; otherwise null goes to
					// GuaranteeManager.
					if (billToInfoElement != null && !billToInfoElement.getAttributes().isEmpty()) {
						mapPreAuthorizeData = parseBillToInformationElement(billToInfoElement);
					}
				}
				GuaranteeManager.recordGuarantee(gnte, action, mapPreAuthorizeData);
		}
	  }
	  /**
	   * Copies the bill-to attributes into AuthData, leaving absent ones null, and returns the map
	   * that AuthData builds from them.
	   */
	  private Map<String, String> parseBillToInformationElement(Element inBillToInfoElement) {
			GuaranteeManager.AuthData authData=new GuaranteeManager.AuthData();
			authData.setName(getOptionalAttributeString(inBillToInfoElement, "name", null));
			authData.setCardVerificationNbr(getOptionalAttributeString(inBillToInfoElement, "card-verification-nbr", null));
			authData.setCcAccountNbr(getOptionalAttributeString(inBillToInfoElement, "cc-account-nbr", null));
			authData.setCity(getOptionalAttributeString(inBillToInfoElement, "city", null));
			authData.setCountry(getOptionalAttributeString(inBillToInfoElement, "country", null));
			authData.setExpirationDate(getOptionalAttributeString(inBillToInfoElement, "expiration-date", null));
			authData.setState(getOptionalAttributeString(inBillToInfoElement, "state", null));
			authData.setStreet1(getOptionalAttributeString(inBillToInfoElement, "street1", null));
			authData.setStreet2(getOptionalAttributeString(inBillToInfoElement, "street2", null));
			authData.setZipCode(getOptionalAttributeString(inBillToInfoElement, "zipCode", null));

			return authData.getPreAuthorizeData();
	    }
	 /**
	  * Records each guarantee held by the parent element against the cue.
	  */
	 protected abstract void recordGuarantees(Element inGnteParentElement, ChargeableUnitEvent inCue) throws BizViolation;

	 /**
	  * May return null when the visit has no matching chargeable event.
	  */
	 @Nullable
	 protected abstract ChargeableUnitEvent findCue(UnitFacilityVisit inUfv);
	 /**
	  * Must leave a chargeable event in the session that findCue can find after the following
	  * flush.
	  */
	 protected abstract void createChargeableEvent(UnitFacilityVisit inUfv) throws  BizViolation;
  }
 private  class SnxStorageGuarantee extends AbstractSnxGuarantee
 {
	 SnxStorageGuarantee(UnitFacilityVisit inUfv,Element inGnteElement)
	{
		super(inUfv, inGnteElement);
	}
	 @Override
	 protected void recordGuarantees(Element inGnteParentElement, ChargeableUnitEvent inCue) throws BizViolation {
            // Only storage-guarantee children in the parent's namespace are recorded; a parent
            // with none records nothing and raises no error.
            List<Element> strGnteElements=inGnteParentElement.getChildren("storage-guarantee",inGnteParentElement.getNamespace());
			if(strGnteElements!=null&&( !strGnteElements.isEmpty()))
			{
				for(Element strGnteElement:strGnteElements)
				{
					recordGuarantee(strGnteElement, inCue);
				}
			}
		}
	  @Override
	  @Nullable
	  protected ChargeableUnitEvent findCue(UnitFacilityVisit inUfv) {
		  // Searches for the STORAGE event in the current thread's facility.
		  return UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(),inUfv,ChargeableUnitEventTypeEnum.STORAGE);
	  }
	  @Override
	  protected void createChargeableEvent(UnitFacilityVisit inUfv) {
		  UnitEventExtractManager.createStorageChargeIfMissing((inUfv));
	  }
 }

 private class SnxReeferGuarantee extends AbstractSnxGuarantee
 {
	 SnxReeferGuarantee(UnitFacilityVisit inUfv,Element inGnteElement)
	 {
		 super(inUfv, inGnteElement);
	 }
	 @Override
	 protected void recordGuarantees(Element inGnteParentElement, ChargeableUnitEvent inCue) throws BizViolation {
		 // Only power-guarantee children in the parent's namespace are recorded; a parent with
		 // none records nothing.
		 List<Element> strGnteElements=inGnteParentElement.getChildren("power-guarantee",inGnteParentElement.getNamespace());
		 if(strGnteElements!=null&&( !strGnteElements.isEmpty()))
		 {
			 for(Element strGnteElement:strGnteElements)
			 {
				 recordGuarantee(strGnteElement, inCue);
			 }
		 }
	 }
     @Override
     @Nullable
	 protected ChargeableUnitEvent findCue(UnitFacilityVisit inUfv) {
		 // Searches for the REEFER event in the visit's own facility rather than the thread's
		 // facility.
		 return UnitEventExtractManager.findExistingChargeableUnitStorageEvent(inUfv.getUfvFacility(),inUfv,ChargeableUnitEventTypeEnum.REEFER);
	 }
	 @Override
	 protected void createChargeableEvent(UnitFacilityVisit inUfv) {
		// Creates the reefer charge only when findCue finds none for this visit.
		ChargeableUnitEvent cue= findCue(inUfv);
		  if(cue==null)
		  {
			   UnitEventExtractManager.createReeferChargeIfMissing(inUfv);
		  }  	 
	 }
 }

  private  class SnxEventGuarantee extends AbstractSnxGuarantee
  {
	  /**
	   * Stays null when the two-argument constructor is used; findCue casts it to Long.
	   */
	  private Serializable _eventGkey;
	  SnxEventGuarantee(UnitFacilityVisit inUfv,Element inGnteElement,Serializable inEventGkey)
	  {
		this(inUfv, inGnteElement);  
		_eventGkey=inEventGkey; 
	  }
	  
	  SnxEventGuarantee(UnitFacilityVisit inUfv,Element inGnteElement)
	  {
	     super(inUfv, inGnteElement);  
	  }
	@Override
	protected void recordGuarantees(Element inGnteParentElement, ChargeableUnitEvent inCue) throws BizViolation {
		   // The parent element is itself the single guarantee, so it is recorded directly.
		   recordGuarantee(inGnteParentElement, inCue);
			
	}

	@Override
	@Nullable
    protected ChargeableUnitEvent findCue(UnitFacilityVisit inUfv) {
		// Matches the chargeable event by visit gkey and source event gkey; the cast requires the
		// event key to be a Long.
		return UnitEventExtractManager.findByUfvGkeyAndSourceGkey(inUfv.getUfvGkey(),(Long) _eventGkey);
	}
    @Override
    protected void createChargeableEvent(UnitFacilityVisit inUfv) throws BizViolation {
         // extract charge by event.
    	 UnitEventExtractor eventExtractor=(UnitEventExtractor)Roastery.getBean("unitEventExtractor"); 
    	 // Runs the unit event extractor for this one visit's gkey; the caller then flushes and
    	 // looks the event up with findCue.
    	 eventExtractor.extractUnitEvents(new Serializable[]{inUfv.getUfvGkey()});
	}
 }
}
