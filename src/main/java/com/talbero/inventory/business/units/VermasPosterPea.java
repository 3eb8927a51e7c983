/*
 * Posts the verified gross mass carried by one EDI VERMAS transaction onto a container unit and
 * its facility visit. The public entry checks the XML bean and requires exactly one transaction.
 * It then marks the thread data source as EDI VERMAS and resolves, in order, the line operator,
 * the context carrier visit, the facility, the message direction, the unit category and any
 * booking or bill of lading reference. Next it looks for an existing unit visit and branches on
 * the message function: cancel, replace, or otherwise original, which advises a new unit when none
 * exists. All steps share the posting context, which collects violations, the facility and traced
 * field changes, and several steps stop the posting early when violations are present.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContainerSealNumber;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiContainerSealNumber;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiReference;
import com.talbero.argo.EdiVerifiedGrossMass;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.VermasTransactionDocument;
import com.talbero.argo.VermasTransactionsDocument;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static com.talbero.argo.business.api.ArgoEdiUtils.isEmpty;
import static com.talbero.argo.business.api.ArgoEdiUtils.isNotEmpty;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * 
 * VermasPosterPea posts the verified gross mass data received through EDI-VERMAS messages to units.
 *
 */
public class VermasPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

	/**
	 * Reference type codes, compared case-sensitively against the EDI reference type both when
	 * resolving carrier visits and when updating order details.
	 */
	private static final String BOOK = "BOOKING";
	private static final String BL  = "BL";
	/**
	 * Message function codes. The dispatcher compares them ignoring case, so "x" also cancels. Any
	 * other value, including null, is posted as an original.
	 */
	private static final String MSG_FUNCTION_CANCEL  = "X";
	private static final String MSG_FUNCTION_REPLACE  = "R";
	private static final String MSG_FUNCTION_ORIGINAL  = "O";
	
	/**
	 * @param inEdiPostingContext
	 * @param inXmlObject
	 * @throws BizViolation
	 */
	@Override
	public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
		// Checked before anything else because the next failure message reads the message class
		// from the context.
		if (inEdiPostingContext == null) {
			throw new IllegalArgumentException("null inEdiPostingContext");
		}
		if (inXmlObject == null) {
			throw BizFailure.create(InventoryPropertyKeys.VERMAS_NULL_XMLBEAN, null, inEdiPostingContext.getEdiMessageClass().getName());
		}
		// Any other XML bean type is rejected with both the expected and the actual class names in
		// the failure.
		if (!(inXmlObject instanceof VermasTransactionsDocument)) {
			throw BizFailure.create(InventoryPropertyKeys.VERMAS_XMLBEAN_TYPE_MISMATCH, null, VermasTransactionsDocument.class.getSimpleName(),
					inXmlObject.getClass().getName());
		}
		VermasTransactionsDocument vtsDocument = (VermasTransactionsDocument)inXmlObject;
		
		// The returned Unit may be null when no unit visit could be found or created, for example
		// when the transaction has no container.
		return postToDomainModel(inEdiPostingContext, vtsDocument);
	}

	/**
	 * @param inEdiPostingContext
	 * @param inVvtsDocument
	 * @return Unit
	 * @throws BizViolation
	 */
	private Unit postToDomainModel(EdiPostingContext inEdiPostingContext, VermasTransactionsDocument inVvtsDocument) throws BizViolation {
		
		VermasTransactionsDocument.VermasTransactions vts = inVvtsDocument.getVermasTransactions();
		List<VermasTransactionDocument.VermasTransaction> vtranlist = vts.getVermasTransactionList();

		// Exactly one transaction is accepted. An empty list or a list of three both fail, and the
		// actual size, such as "3", is passed in the message.
		if (vtranlist.size() != 1) {
			throw BizFailure.create(InventoryPropertyKeys.VERMAS_XML_TRANSACTION_DOCUMENT_LENGTH_EXCEED, null, 
					VermasTransactionDocument.VermasTransaction.class.getSimpleName(), String.valueOf(vtranlist.size()));
		} 

		// set the thread data source to EDI-VERMAS for the rest of the posting
		ContextHelper.setThreadDataSource(DataSourceEnum.EDI_VERMAS);
		
		// Safe to take the first element because the size was just proven to be one.
		return postVermasTransaction(inEdiPostingContext, vtranlist.get(0));
	}

	/**
	 * @param inEdiPostingContext
	 * @param inVermasTransaction
	 * @return Unit
	 * @throws BizViolation
	 */
	private Unit postVermasTransaction(EdiPostingContext inEdiPostingContext,
			VermasTransactionDocument.VermasTransaction inVermasTransaction) throws BizViolation{


		// The container block may be absent. Every use below that needs it is guarded by a null
		// check, so the line operator and container number then stay null.
		EdiContainer ediContainer = inVermasTransaction.getEdiContainer();

		// Only adds a violation. That violation surfaces at the next violation check, which is
		// inside line operator resolution when a container is present.
		validateInputFreightKind(inEdiPostingContext, ediContainer);

		LineOperator lineOperator = null;
		String containerNbr = null;

		// Without a container there is no container number to match and no operator to scope
		// booking or bill of lading lookups.
		if(ediContainer != null) {
			containerNbr = ediContainer.getContainerNbr();
			LOGGER.debug("postVGMMessage: eqId:ISO = " + containerNbr);

			//getting line operator
			lineOperator = resloveLineOperator(inEdiPostingContext, ediContainer.getContainerOperator());
		}

		CarrierVisit vesselVisit = null;

		// Load the carrier visit given by the posting context
		if(inEdiPostingContext.getBizContextGkey() != null){
			// The context's business gkey names the carrier visit this posting belongs to. It
			// becomes the inbound or outbound visit below.
			vesselVisit = (CarrierVisit) HibernateApi.getInstance().load(
					CarrierVisit.class,inEdiPostingContext.getBizContextGkey());
		}      
		// It did not make sense to continue on exceptions. For eg we will have some problem in finding
		// facility etc, then what is the sense in finding ufv or posting data.
		inEdiPostingContext.throwIfAnyViolations();

		// Resolves the facility from the EDI facility id, then configuration, then the context
		// visit. A facility found here is also stored on the context.
		Facility facility = resolveFacility(inEdiPostingContext, inVermasTransaction, vesselVisit);
		EdiVesselVisit ediVesselVisit = inVermasTransaction.getEdiVesselVisit();
		CarrierVisit ibCv = null;
		CarrierVisit obCv = null;
		boolean isInbound = false;

		// Direction comes from the EDI vessel visit: any non-empty in-voyage number means inbound.
		// For example, an in-voyage number "123" makes the context visit the inbound visit, and an
		// empty one makes it the outbound visit.
		if (vesselVisit != null && ediVesselVisit != null) {

			if (ArgoEdiUtils.isNotEmpty(ediVesselVisit.getInVoyageNbr())) {
				isInbound = true;
			}

			// look up the vessel visit without requiring validation; an invalid phase still adds a violation
			if(ArgoEdiUtils.isNotEmpty(ediVesselVisit.getVesselId()) && 
					ArgoEdiUtils.isNotEmpty(ediVesselVisit.getVesselIdConvention())) {

				// The returned visit is discarded. The call is made only so that a visit found in
				// an archived, departed, complete, closed or canceled phase records a violation.
				findAndValidateVesselVisitPhase(inEdiPostingContext, ediVesselVisit, facility, lineOperator,
						isInbound, false);
				// Stops the posting when the phase check recorded a violation.
				inEdiPostingContext.throwIfAnyViolations();
			}

			if (isInbound) { 
				ibCv = vesselVisit;      
			} else {
				obCv = vesselVisit;
			}
		} 
			
		// The category comes from the container's own category code. If no enum is found for it,
		// the code below derives one.
		UnitCategoryEnum category = null;
		if(ediContainer != null) {
			category = UnitCategoryEnum.getEnum(ediContainer.getContainerCategory());

			//define the fcy by own carrier visit
			if(facility == null && vesselVisit != null && !vesselVisit.isGenericCv()){
				// A generic carrier visit has no usable facility of its own, so only a real visit
				// supplies one.
				facility = vesselVisit.getCvFacility();
			}	

			//define the fcy by pol/pod1
			if(facility == null){
				// Last facility fallback uses the load port for export, the discharge port for
				// import, and otherwise tries the load port and then the discharge port.
				facility = resolveFacilityFromRouting(inEdiPostingContext, ediContainer, category);
			}

			//derive Unit Category
			if(category == null && facility != null) {
				// Derivation needs a facility routing point. If derivation still yields nothing,
				// the unit is treated as export. With no facility at all the category stays null,
				// and advising later defaults it to export.
				category = deriveUnitCategory(inEdiPostingContext, ediContainer, facility);
				if(category == null) {
					category = UnitCategoryEnum.EXPORT;
				}
			}
		}			
		

		// A booking reference can supply the outbound visit and a bill of lading reference the
		// inbound visit, each only when that side is still unknown.
		EdiReference ediReference = inVermasTransaction.getEdiReference();
		if (ediReference != null) {
			String referenceNbr = ediReference.getReferenceNbr();

			if (BOOK.equals(ediReference.getReferenceType())) {
				// The lookup is scoped by line operator and the current outbound visit, which may
				// be null. Without a resolved line operator no booking gkey is returned.
				Serializable bkgGkey = findBooking(lineOperator, referenceNbr, obCv);
				if(bkgGkey != null && obCv == null){
					obCv = getArgoEqOrderMgr().getBookingVesselVisit(bkgGkey);
				}

				// The booking's visit supplies the facility only as the last resort, after EDI,
				// configuration, context visit and routing.
				if(facility == null && obCv != null){
					facility = obCv.getCvFacility();
				}

			} else if (BL.equals(ediReference.getReferenceType())) {

				// Looked up with the inbound visit as scope. The bill of lading's carrier visit is
				// used only when no inbound visit is known yet.
				IBillOfLading billOfLading = findBillOfLading(lineOperator, referenceNbr, ibCv);
				if (billOfLading != null) {
					Long cvGkey = billOfLading.getCarrierVisitGkey();
					if (cvGkey != null && ibCv == null) {
						ibCv = CarrierVisit.hydrate(cvGkey);

						if(facility == null && ibCv != null){
							facility = ibCv.getCvFacility();
						}
					}
				}
			}
		}
		
		if (facility != null) {
			// Set again because the reference branch may have found a facility after
			// resolveFacility ran.
			inEdiPostingContext.setFacility(facility);
		}

		// When no container record exists, findUfv returns null. Cancel and replace then fail, and
		// an original advises a new unit.
		Container container = Container.findContainer(containerNbr);
		
		UnitFacilityVisit ufv = findUfv(inEdiPostingContext, ediContainer, facility, container, ibCv, obCv);
		
		if (ufv != null) {
			// An existing non-FCL unit only yields a warning, unlike a non-FCL EDI status, which
			// yields a violation.
			validateUnitFrightKind(inEdiPostingContext, ufv.getUfvUnit());
		}
		
		if(ediContainer != null){
			// Cancel and replace both require an existing unit visit. They record their own events
			// and do not advise new units.
			String msgFunction = getMsgFunction(inVermasTransaction);

			if (MSG_FUNCTION_CANCEL.equalsIgnoreCase(msgFunction)) {
				cancelVermasMessage(inEdiPostingContext, ediContainer, containerNbr, ufv);
			}
			else if ( MSG_FUNCTION_REPLACE.equalsIgnoreCase(msgFunction)) {
				vermasReplaceMessage(inEdiPostingContext, ediContainer, containerNbr, ufv);
			} else {
				// Original path: a missing unit visit is created as an advised unit, which
				// requires a known facility.
				if (ufv == null) {
					//Create an advise unit when the parsed UNIT_ID and "facility" are new.
					if (facility == null) {
						throw BizViolation.create(InventoryPropertyKeys.VERMAS_FACILITY_NOT_FOUND, null);
					}
					else
					{
						ufv = adviseAnUnitForVermas(inEdiPostingContext,
								inVermasTransaction, containerNbr, facility, ibCv, obCv, lineOperator,
								category);
					}
				}
				
				// The original function code is passed even when the message carried another or no
				// code, so a missing verified gross weight fails here.
				updateVgmProperties(inEdiPostingContext, inVermasTransaction.getEdiContainer(), ufv, MSG_FUNCTION_ORIGINAL);
				// Flex fields from the same transaction are posted to both the unit and its
				// facility visit.
				postFlexFields(inEdiPostingContext, ufv.getUfvUnit(), inVermasTransaction.getEdiFlexFields());
				postFlexFields(inEdiPostingContext, ufv, inVermasTransaction.getEdiFlexFields());
				
				// Records the created or updated VERMAS event from the field changes traced so
				// far. Cancel and replace record their own events instead.
				finalizeVermasPosting(inEdiPostingContext, ufv.getUfvUnit());
			}
		}
		
		// Every path that reaches this point with a unit visit runs the common finalization,
		// including cancel and replace.
		Unit unit = ufv != null ? ufv.getUfvUnit() : null;
		if(unit != null) {
			finalizePosting(inEdiPostingContext, unit);
		}
				
		return unit;
	}
	
	/**
	 * @param inEdiPostingContext
	 * @param inUnit
	 */
	protected void finalizeVermasPosting(final EdiPostingContext inEdiPostingContext, Unit inUnit) {

		// Picks the updated event when the context says an existing unit or visit was posted to,
		// and the created event otherwise. Each event is recorded only when there is at least one
		// field change. When the changes touch VGM fields, removeVGMFieldChanges receives the
		// unit's getFieldsToRemove list before recording.
		if (inUnit != null) {
			if(inEdiPostingContext.isUpdatingExistingUfv() || inEdiPostingContext.isUpdatingExistingUnit()) {
				FieldChanges tracedChanges = inEdiPostingContext.getTracedFieldChanges();
				if (tracedChanges.getFieldChangeCount() > 0 && tracedChanges.getFieldChangeCount()> 0) {
					//VGM Changes
					if(inUnit.hasVGMchange(tracedChanges)){
						inUnit.removeVGMFieldChanges(tracedChanges,inUnit.getFieldsToRemove());
					}
					inUnit.recordUnitEvent(EventEnum.UNIT_VERMAS_EDI_UPDATED, tracedChanges, null);
				}
			}
			else {
				FieldChanges newEntityChanges = inEdiPostingContext.getNewEntityFieldChanges();
				// For new entities the traced changes are merged into the new-entity changes so
				// that one created event carries both.
				newEntityChanges.addFieldChanges(inEdiPostingContext.getTracedFieldChanges());
				if (newEntityChanges.getFieldChangeCount() > 0) {
					// VGM changes
					if (inUnit.hasVGMchange(newEntityChanges)) {
						inUnit.removeVGMFieldChanges(newEntityChanges, inUnit.getFieldsToRemove());
					}
					inUnit.recordUnitEvent(EventEnum.UNIT_VERMAS_EDI_CREATED, newEntityChanges, null);
				}
			}
		}
	}
	
	/**
	 * @param inEdiPostingContext
	 * @param inUfvUnit
	 */
	private void validateUnitFrightKind(EdiPostingContext inEdiPostingContext, Unit inUfvUnit) {
		// A null unit is skipped. Any freight kind other than FCL is reported as a warning naming
		// the actual kind.
		if(inUfvUnit != null && !inUfvUnit.getUnitFreightKind().equals(FreightKindEnum.FCL)) {
			inEdiPostingContext.addWarning(InventoryPropertyKeys.VERMAS_INVALID_FREIGHT_KIND, null ,inUfvUnit.getUnitFreightKind());
		}
	}

	
	/**
	 * Requires both the container and the unit visit, then clears the VGM fields. Collected
	 * violations are thrown before the cancel event is recorded with the traced changes.
	 */
	private void cancelVermasMessage(EdiPostingContext inEdiPostingContext,
			EdiContainer inEdiContainer, String inContainerNbr, UnitFacilityVisit inUfv) throws BizViolation {
		validateContainerAndUfvExist(inContainerNbr, inUfv);

		updateVgmProperties(inEdiPostingContext, inEdiContainer, inUfv, MSG_FUNCTION_CANCEL);

		// Any violation added while updating the VGM fields, such as an unknown weight unit, stops
		// the posting here before an event is recorded.
		inEdiPostingContext.throwIfAnyViolations();
		if (inUfv.getUfvUnit().hasVGMchange(inEdiPostingContext.getTracedFieldChanges())) {
			inUfv.getUfvUnit().removeVGMFieldChanges(inEdiPostingContext. getTracedFieldChanges(), inUfv.getUfvUnit().getFieldsToRemove());
		}
		inUfv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_VERMAS_EDI_CANCEL, inEdiPostingContext.getTracedFieldChanges(), null);
	}

	/**
	 * Same flow as cancel, but the replace function requires a verified gross weight in the
	 * message and writes it instead of clearing it.
	 */
	private void vermasReplaceMessage(EdiPostingContext inEdiPostingContext,
			EdiContainer inEdiContainer, String inContainerNbr, UnitFacilityVisit inUfv) throws BizViolation {
		validateContainerAndUfvExist(inContainerNbr, inUfv);

		updateVgmProperties(inEdiPostingContext, inEdiContainer, inUfv, MSG_FUNCTION_REPLACE);

		inEdiPostingContext.throwIfAnyViolations();
		if (inUfv.getUfvUnit().hasVGMchange(inEdiPostingContext.getTracedFieldChanges())) {
			inUfv.getUfvUnit().removeVGMFieldChanges(inEdiPostingContext. getTracedFieldChanges(), inUfv.getUfvUnit().getFieldsToRemove());
		}
		inUfv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_VERMAS_EDI_REPLACE, inEdiPostingContext.getTracedFieldChanges(), null);
	}
	
	/**
	 * Looks up the container again by number. A missing container or a missing unit visit produces
	 * the same not-found violation, naming the container number.
	 */
	private void validateContainerAndUfvExist(String inContainerNbr, UnitFacilityVisit inUfv) throws BizViolation {
		Container container = Container.findContainer(inContainerNbr);
		if (container == null || inUfv == null) {
			throw BizViolation.create(InventoryPropertyKeys.VERMAS_UNIT_NOT_FOUND, null, inContainerNbr);
		}
	}

	/**
	 * @param inEdiPostingContext
	 * @param inVermasTransaction
	 * @param inContainer
	 * @param inFacility
	 * @param inIbCv
	 * @param inObCv
	 * @param inLineOperator
	 * @param inCategoryEnum
	 * @return UnitFacilityVisit
	 * @throws BizViolation 
	 */
	private UnitFacilityVisit adviseAnUnitForVermas(
			EdiPostingContext inEdiPostingContext,
			VermasTransactionDocument.VermasTransaction inVermasTransaction,
			String inContainer, Facility inFacility, CarrierVisit inIbCv, CarrierVisit inObCv, LineOperator inLineOperator, UnitCategoryEnum inCategoryEnum)
	throws BizViolation  {

		// The equipment type comes from the EDI ISO code. A missing or unknown code falls back to
		// the unknown equipment type so that the container can still be created.
		String eqIso = inVermasTransaction.getEdiContainer().getContainerISOcode();
		EquipType equipType = null;

		if (eqIso != null) {
			equipType = EquipType.findEquipType(eqIso);
		}
		if (equipType == null) {
			equipType = EquipType.getUnknownEquipType();
		}

		String eqType = equipType.getEqtypId();

		//Container
		Container container = Container.findOrCreateContainer(inContainer, eqType, DataSourceEnum.EDI_VERMAS);

		// Defaults applied before advising: the unknown line operator and the export category.
		if (inLineOperator == null) {
			inLineOperator = LineOperator.getUnknownLineOperator();
		}

		if (inCategoryEnum == null) {
			inCategoryEnum = UnitCategoryEnum.EXPORT;
		}


		EdiVesselVisit ediVv = inVermasTransaction.getEdiVesselVisit();

		// Direction again comes from the in-voyage number. Only the side matching that direction
		// is looked up, and only when the caller did not already supply it. Finder errors return
		// null because validation is not required.
		if (ediVv != null) {
			
			boolean isInbound = false;
			if (ArgoEdiUtils.isNotEmpty(ediVv.getInVoyageNbr())) {
				isInbound = true;
			}

			// Only the side given by the in-voyage based direction flag is looked up, and only
			// when that side is missing.
			if(isInbound && inIbCv == null) {
				inIbCv = findVesselVisit(inEdiPostingContext, ediVv, inFacility, inLineOperator, isInbound, false);
			} else if(!isInbound && inObCv == null) {
				inObCv = findVesselVisit(inEdiPostingContext, ediVv, inFacility, inLineOperator, isInbound, false);
			}
		}

		// The thread complex provides the generic truck and vessel visits that fill unknown sides.
		Complex complex = ContextHelper.getThreadComplex();

		// Trace: export with a known outbound visit gives a generic truck inbound and keeps the
		// outbound visit. Export without one also gets a generic vessel outbound. Import with a
		// known inbound visit keeps it and gets a generic truck outbound. For export, any real
		// inbound visit is replaced by the truck visit.
		if((inIbCv == null) || (UnitCategoryEnum.EXPORT.equals(inCategoryEnum))) {
			inIbCv = CarrierVisit.getGenericTruckVisit(complex);
			inObCv = inObCv != null ? inObCv : CarrierVisit.getGenericVesselVisit(complex);
		}

		if((inObCv == null) || (UnitCategoryEnum.IMPORT.equals(inCategoryEnum))) {
			inObCv = CarrierVisit.getGenericTruckVisit(complex);
		}

		// Finds or creates the advised unit visit at the facility, marked with the EDI VERMAS data
		// source and the container equipment class.
		UnitFacilityVisit ufv = getUnitMngr().findOrCreatePreadvisedUnitEdi(inFacility, inContainer, equipType, container,
				inCategoryEnum, inLineOperator, inIbCv, inObCv,
				DataSourceEnum.EDI_VERMAS, null,EquipClassEnum.CONTAINER,false);
		Unit unit = ufv.getUfvUnit();
		
		// Advised VERMAS units are always full containers.
		unit.setUnitFreightKind(FreightKindEnum.FCL);

		EdiContainer ediContainer = inVermasTransaction.getEdiContainer();

		// The routing's declared visit is the outbound visit for export and the inbound visit for
		// every other category.
		CarrierVisit carrierVisit = UnitCategoryEnum.EXPORT.equals(inCategoryEnum)? inObCv : inIbCv;

		// Routing is written before order details so that booking or bill of lading updates see
		// the unit's routed state.
		updateVermasRouting(inEdiPostingContext, inVermasTransaction, unit, carrierVisit);

		updateOrderDetails(inEdiPostingContext, inVermasTransaction, ufv ,inIbCv, inObCv, inLineOperator, equipType);

		CarrierVisit outboundCv = ufv.getUfvActualObCv();
		CarrierVisit inboundCv = ufv.getUfvActualIbCv();
		// Warns when the side that matters for the category still holds a generic visit, meaning
		// no real vessel visit was found.
		if((UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory()) && (outboundCv != null && outboundCv.isGenericCv())) ||
				(UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory()) && (inboundCv != null && inboundCv.isGenericCv()))){

			inEdiPostingContext.addWarning(InventoryPropertyKeys.VESSEL_VV_IS_NOT_FOUND, null, null);
		}

		// Goods and seals are posted last. The accumulated violations are then thrown so that a
		// faulty advise does not reach the VGM update.
		postGoodsBase(inEdiPostingContext, unit, inVermasTransaction.getEdiCommodity());
		postVermasSeals(unit, ediContainer);

		inEdiPostingContext.throwIfAnyViolations();

		return ufv;
	}

	/**
	 * @param unit
	 * @param ediContainer
	 */
	private void postVermasSeals(Unit unit, EdiContainer ediContainer) {

		// only the first seal group is used; up to four seals are posted to the unit
		List<ContainerSealNumber> containerSealNumbersList = ediContainer.getContainerSealNumbersList();
		// An empty seal group list leaves the unit's seals untouched. Example: a first group with
		// two seals posts seal one and seal two, with null for the third and fourth. A fifth seal
		// is ignored.
		if (!(containerSealNumbersList.isEmpty())) {

			ContainerSealNumber containerSealNumber = containerSealNumbersList.get(0);

			List<EdiContainerSealNumber> containerSealNumberList = containerSealNumber.getContainerSealNumberList();

			int size = containerSealNumberList.size();

			EdiContainerSealNumber containerSealNumber1 = null;
			EdiContainerSealNumber containerSealNumber2 = null;
			EdiContainerSealNumber containerSealNumber3 = null;
			EdiContainerSealNumber containerSealNumber4 = null;

			if (size > 0) {
				containerSealNumber1 = containerSealNumberList.get(0);
			}

			if (size > 1) {
				containerSealNumber2 = containerSealNumberList.get(1);
			}

			if (size > 2) {
				containerSealNumber3 = containerSealNumberList.get(2);
			}

			if (size > 3) {
				containerSealNumber4 = containerSealNumberList.get(3);
			}

			// Slots without a seal become null, so all four seal fields are passed to updateSeals
			// in one call.
			String ctrSealNbr1 = updateSealNbr(containerSealNumber1);
			String ctrSealNbr2 = updateSealNbr(containerSealNumber2);
			String ctrSealNbr3 = updateSealNbr(containerSealNumber3);
			String ctrSealNbr4 = updateSealNbr(containerSealNumber4);			
			
			unit.updateSeals(ctrSealNbr1,ctrSealNbr2,ctrSealNbr3,ctrSealNbr4);

		}

	}

	/**
	 * @param inEdiSeal
	 * @return String
	 */
	private String updateSealNbr(EdiContainerSealNumber inEdiSeal) {
		// Returns the seal id, or null for an empty slot.
		if (inEdiSeal != null) {
			return inEdiSeal.getContainerSealNumberId();
		} else {
			return null;
		}
	}

	/**
	 *
	 * @param inEdiContainer
	 * @return Facility
	 */
	private Facility resolveFacilityFromRouting(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, UnitCategoryEnum inCategoryEnum) {
		// Export looks only at the load port and import only at the discharge port. Any other or
		// null category tries the load port first and uses the discharge port only when no active
		// facility was found.
		Facility facility = null;

		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);

		if (UnitCategoryEnum.EXPORT.equals(inCategoryEnum)) {
			facility = ArgoEdiUtils.findActiveFacilityByRoutingPoint(pol);
		} else if (UnitCategoryEnum.IMPORT.equals(inCategoryEnum)) {
			facility = ArgoEdiUtils.findActiveFacilityByRoutingPoint(pod);
		} else {
			if (pol != null) {
				facility = ArgoEdiUtils.findActiveFacilityByRoutingPoint(pol);
			}
			if (facility == null && pod != null) {
				facility = ArgoEdiUtils.findActiveFacilityByRoutingPoint(pod);
			}
		}

		return facility;
	}

	/**
	 * 
	 * @param inPc
	 * @param inUfv
	 */
	private void updatePostingContextWithUnitProperties(EdiPostingContext inPc, UnitFacilityVisit inUfv) {
		// Copies the unit and visit state into the context because the general posting rule check
		// in updateVgmProperties reads it. It must run before that check.
		Unit ufvUnit = inUfv.getUfvUnit();
		
		inPc.setPostingToNewlyCreatedUnit(ufvUnit.isNewlyCreatedUnit());
		inPc.setPostingToNewlyCreatedUfv(inUfv.isNewlyCreated());		
		inPc.setUnitVisitState(ufvUnit.getUnitVisitState());
		inPc.setUfvTransitState(inUfv.getUfvTransitState());
		inPc.setUnitCategory(ufvUnit.getUnitCategory());
		inPc.setUnitFreightKind(ufvUnit.getUnitFreightKind());
		inPc.setInBoundCvPostingContext(ufvUnit.getInboundCv());
		inPc.setOutBoundCvPostingContext(ufvUnit.getOutboundCv()); 
	}

	private void updateOrderDetails(EdiPostingContext inEdiPostingContext,
			VermasTransactionDocument.VermasTransaction inVermasTransaction,
			UnitFacilityVisit inUnitFacilityVisit, CarrierVisit inIbCV, CarrierVisit inObCV, LineOperator inLineOperator, EquipType inEquipType) throws BizViolation  {

		// Nothing is updated unless the reference has both a number and a non-empty type.
		EdiReference ediReference = inVermasTransaction.getEdiReference();
		if (ediReference == null) {
			return;
		}

		String referenceNbr = ediReference.getReferenceNbr();
		if (referenceNbr != null) {

			String refType = ediReference.getReferenceType();
			if ((refType != null) && (isNotEmpty(refType))) {
				resolveOrderUpdateDetails(inEdiPostingContext, inUnitFacilityVisit, refType, referenceNbr, inLineOperator, inEquipType, inIbCV, inObCV);
			}
		}
	}

	/**
	 * Finds the unique booking Gkey for the booking nbr
	 * @param inLine
	 * @param inBkgNbr
	 * @param inVesselVisit
	 * @return
	 */
	private Serializable findBooking(LineOperator inLine, String inBkgNbr, CarrierVisit inVesselVisit) throws BizViolation {
		// A null line operator returns null without a lookup. As a result, an unresolved operator
		// never yields a booking visit.
		IArgoEquipmentOrderManager equipOrdMgr = getArgoEqOrderMgr();
		if (inLine == null) {
			return null;
		}

		return equipOrdMgr.getUniqueBookingGkey(inLine, inBkgNbr, inVesselVisit);
	}

	/**
	 * Finds the bill of lading for the bill of lading nbr
	 * @param inLine
	 * @param inBLNbr
	 * @param inVesselVisit
	 * @return
	 */
	private IBillOfLading findBillOfLading(LineOperator inLine, String inBLNbr, CarrierVisit inVesselVisit) throws BizViolation {
		// Unlike the booking lookup, this call has no line operator guard. The operator and visit
		// are passed as they are.
		InventoryCargoManager cargoManager = getInventoryCargoManager();

		return cargoManager.findBillOfLading(inBLNbr, inLine, inVesselVisit);
	}

	private void resolveOrderUpdateDetails(EdiPostingContext inEdiPostingContext,
			UnitFacilityVisit inUnitFacilityVisit, String inRefType, String inReferenceNbr, LineOperator inLine,
			EquipType inEquipType, CarrierVisit inIbCV, CarrierVisit inObCV) throws BizViolation {

		// Only the exact codes BL and BOOKING act, and any other type is ignored. A bill of lading
		// that is not found only adds a warning naming the reference and the line. A booking
		// update receives the unit visit gkey and the outbound visit.
		if (inRefType.equals(BL)) {
			LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inLine);
			InventoryCargoManager cargoManager = getInventoryCargoManager();
			IBillOfLading billOfLading = cargoManager.findBillOfLading(inReferenceNbr, line, inIbCV);
			if (billOfLading != null) {
				cargoManager.assignUnitBillOfLading(inUnitFacilityVisit.getUfvUnit(), billOfLading.getGkey());
			} else {
				inEdiPostingContext.addWarning(InventoryPropertyKeys.VERMAS_BL_NOT_FOUND,inReferenceNbr, line.getBzuId());
			}
		} else if (inRefType.equals(BOOK)) {
			getArgoEqOrderMgr().updateBookingDetails(
					inEdiPostingContext, inUnitFacilityVisit.getUfvGkey(),
					inReferenceNbr, inLine, inEquipType, inObCV);
		}
	}

	/**
	 * 
	 * @return
	 */
	private IArgoEquipmentOrderManager getArgoEqOrderMgr(){
		// Looks up the order manager bean on each call rather than caching it.
		return (IArgoEquipmentOrderManager)Roastery.getBean("equipmentOrderManager");	
	}

	/**
	 * 
	 * @return
	 */
	private InventoryCargoManager getInventoryCargoManager() {
		return ((InventoryFacade)Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
	}

	/**
	 * @param inEdiPostingContext
	 * @param inVermasTransaction
	 * @param inUnit
	 * @param inVesselVisit
	 */
	private void updateVermasRouting(EdiPostingContext inEdiPostingContext,
			VermasTransactionDocument.VermasTransaction inVermasTransaction, Unit inUnit, CarrierVisit inVesselVisit) {
		// Extracts all seven routing points with their unit field keys, so any problem is reported
		// against the matching routing field.
		EdiContainer ediContainer = inVermasTransaction.getEdiContainer();

		RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, ediContainer.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
		RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, ediContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
		RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, ediContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
		RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, ediContainer.getDischargePort2(), UnitField.UNIT_RTG_POD2);
		RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, ediContainer.getOptionalPort1(), UnitField.UNIT_RTG_OPT1);
		RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, ediContainer.getOptionalPort2(), UnitField.UNIT_RTG_OPT2);
		RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, ediContainer.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);

		//Set routing.
		Routing routing = inUnit.getSafeRoutingCopy();
		setRoutingInfo(routing, pol, opl, pod, pod2, opt1, opt2, opt3);
		setRoutingDeclaredCv(routing, inVesselVisit);

		inUnit.setUnitRouting(routing);		
	}

	/**
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @param inFacility
	 * @param inContainer
	 * @param inIbCv
	 * @param inObCv
	 * @return UnitFacilityVisit
	 * @throws BizViolation 
	 */
	private UnitFacilityVisit findUfv(EdiPostingContext inEdiPostingContext,
			EdiContainer inEdiContainer, Facility inFacility, Container inContainer, CarrierVisit inIbCv, CarrierVisit inObCv) throws BizViolation {
		
		// With no container record there is nothing to match, so null is returned and the caller
		// decides between failing and advising.
		UnitFacilityVisit ufv = null;
		
		if(inContainer == null) {
			return null;
		}
		
		// With a facility known, a real inbound visit is tried first, then a live visit on a real
		// outbound visit. Generic visits are never used to match.
		if (inFacility != null){
			if(inIbCv != null && !inIbCv.isGenericCv()){
				ufv= getUnitFinder().findUfvByIbCarrier(inFacility, inContainer, inIbCv, false, null);
			}

			if(ufv == null && inObCv != null && !inObCv.isGenericCv()) {
				
				ufv = getUnitFinder().findLiveUfvByObCarrier(inFacility, inContainer, inObCv);		
			}
		}
		
		Unit unit =null;
		// Configuration decides the complex-wide fallback. Without a category code, a search runs
		// only for EXISTING_ACTIVE_UNIT or CARRIER_MISMATCH_ERROR. With a category code, the
		// search is always by category.
		String determineCategory = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_VERMAS_IDENTIFY_UNITS_BY_CATEGORY);
		UnitCategoryEnum category = UnitCategoryEnum.getEnum(inEdiContainer.getContainerCategory());
		// If unit not found, check across complex
		if(ufv == null){
			
			if(category == null && ArgoEdiUtils.isNotEmpty(determineCategory) && ("EXISTING_ACTIVE_UNIT".equals(determineCategory) || "CARRIER_MISMATCH_ERROR".equals(determineCategory))) {
				unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), inContainer);
			} else if(category != null){
				unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(),inContainer,category) ;
			}
			
			if(unit != null) {
				// Under CARRIER_MISMATCH_ERROR, a unit found only complex-wide means its carrier
				// visits did not match, so the posting fails whatever the category branch was.
				if("CARRIER_MISMATCH_ERROR".equals(determineCategory)) {
					throw BizViolation.create(InventoryPropertyKeys.VERMAS_UNIT_CARRIER_VISIT_MISMATCH, null, inContainer.getEqIdFull());
				}
			}
		}
		
	
		
		// A found unit yields its live visit at the facility. Without a facility, it must have
		// exactly one visit: zero or two visits both fail as not found, and a null set leaves the
		// result null.
		if (unit != null) {
			if(inFacility != null) {
				ufv = unit.getUfvForFacilityLiveOnly(inFacility);
			} else {
				Set unitUfvSet = unit.getUnitUfvSet();
				if(unitUfvSet != null){
					if (unitUfvSet.size() == 1) {
						ufv = (UnitFacilityVisit)unitUfvSet.iterator().next();					
					}  else {
						throw BizViolation.create(InventoryPropertyKeys.VERMAS_UNIT_NOT_FOUND, null, inContainer.getEqIdFull());
					}
				}
			}
		}
		return ufv;
	}

	/**
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @param inUfv
	 * @param inMsgFunction 
	 * @throws BizViolation
	 */
	private void updateVgmProperties(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer,
			UnitFacilityVisit inUfv, String inMsgFunction) throws BizViolation {
		
		// True when the thread data source was set to EDI VERMAS at the start of posting. It is
		// only passed on to the gross weight posting.
		final boolean isEdiDataSource = DataSourceEnum.EDI_VERMAS.equals(ContextHelper.getThreadDataSource());
		final Unit ufvUnit = inUfv.getUfvUnit();
		
		//update ufv properties in posting context for general rule validations
		updatePostingContextWithUnitProperties(inEdiPostingContext, inUfv);
		// When general posting rules reject the unit, the VGM update is skipped silently, with no
		// violation.
		if(!inEdiPostingContext.isOkToPostPerGeneralRule(ufvUnit, true)) 
		{
			return;
		}
		final EdiVerifiedGrossMass ediVerifiedGrossMass = inEdiContainer.getContainerVerifiedGrossMass();
		// A missing or empty verified gross weight fails original and replace messages. A cancel
		// falls through to clear the fields.
		if (ediVerifiedGrossMass == null || ArgoEdiUtils.isEmpty(ediVerifiedGrossMass.getVerifiedGrossWt())) {

			// check gross weight is there or not in vmg message for vmg original and replace message
			if ((MSG_FUNCTION_REPLACE.equals(inMsgFunction)	|| MSG_FUNCTION_ORIGINAL.equals(inMsgFunction))) {
				throw BizViolation.create(InventoryPropertyKeys.VERMAS_GROSS_MAS_NOT_FOUND, null);
			} else if (!MSG_FUNCTION_CANCEL.equals(inMsgFunction) && ArgoEdiUtils.isNotEmpty(inEdiContainer.getContainerGrossWt())) {
				postGrossWeight(inEdiPostingContext, ufvUnit, inEdiContainer, isEdiDataSource);
				return;
			}
		}
		if (MSG_FUNCTION_CANCEL.equals(inMsgFunction))
		{
			// Cancel clears the verified gross weight through a callback that also nulls the gross
			// weight source, then clears the verified date. The VGM entity is still recorded when
			// the message supplies one.
			inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, null, true, new ICallBack()
			{
				public void execute() {
					ufvUnit.setUnitGoodsAndCtrWtKgVerfiedGross(null);
					inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_GROSS_WEIGHT_SOURCE, null, true, null);
				}
				
			});
			inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_VGM_VERIFIED_DATE, null, true, null);
			
			if (ediVerifiedGrossMass != null && ArgoEdiUtils.isNotEmpty(ediVerifiedGrossMass.getVgmEntity())) {
				inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_VGM_ENTITY, ediVerifiedGrossMass.getVgmEntity(), true, null);
			}
			return;
		}

		Double verifiedGrossWt = null;
		Date vgmVerifiedDate = null;
		if (ediVerifiedGrossMass != null) {
			// Parses the weight and the verified date. A missing date is set to now only when the
			// unit already has a total weight that differs from the new value, for example 20000.0
			// against 21500.0. An equal weight or no existing weight leaves the date null.
			verifiedGrossWt = safeGetDouble(ediVerifiedGrossMass.getVerifiedGrossWt(), InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
			vgmVerifiedDate = ArgoEdiUtils.convertStringToDate(ediVerifiedGrossMass.getVgmVerifiedDate());
			// vgm verified date not found in input
			// gross weigh has changed 
			Double existingWeight = ufvUnit.getUnitGoodsAndCtrWtKg();
			if (vgmVerifiedDate == null && existingWeight != null && !existingWeight.equals(verifiedGrossWt))
			{
				vgmVerifiedDate = ArgoUtils.timeNow();
			}
		}
		// Only positive weights are converted and validated. A missing unit means kilograms, and
		// an unknown unit adds a violation and returns before any field is written.
		if (verifiedGrossWt  != null && verifiedGrossWt  > 0) {
			String verifiedGrossWtUnit = ediVerifiedGrossMass.getVerifiedGrossWtUnit();
			if(ArgoEdiUtils.isEmpty(verifiedGrossWtUnit)){
				verifiedGrossWtUnit = 	"kg";
			}
			try {
				verifiedGrossWt =  convertWtToKg(String.valueOf(verifiedGrossWt), verifiedGrossWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
			} catch (com.talbero.framework.util.unit.UnitUtils.UnknownUnitException uue) {
				BizViolation violation = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, verifiedGrossWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, uue);
				inEdiPostingContext.addViolation(violation);
				return;
			}
			// Checked after conversion so that the unit's limits apply in kilograms.
			UnitUtils.validateUnitVgmWeight(ufvUnit, verifiedGrossWt);
		}
		
		// Copied to a final local so that the anonymous callback can capture the converted value.
		final Double finalVerifiedGrossWt = verifiedGrossWt;
		// The callback sets the weight on the unit and marks the gross weight source as EDI in the
		// same step.
		inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, verifiedGrossWt, true, new ICallBack()
		{
			public void execute() {
				ufvUnit.setUnitGoodsAndCtrWtKgVerfiedGross(finalVerifiedGrossWt);
				inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.EDI);
			}
			
		});
		
		inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_VGM_VERIFIED_DATE, vgmVerifiedDate);
		
		// The VGM entity is written only when supplied, so a message without one keeps the unit's
		// current value.
		if (ediVerifiedGrossMass != null && ArgoEdiUtils.isNotEmpty(ediVerifiedGrossMass.getVgmEntity())) {
			inEdiPostingContext.updateField(ufvUnit, InventoryField.UNIT_VGM_ENTITY, ediVerifiedGrossMass.getVgmEntity());
		}
	}
	
	/**
	 * 
	 * @param inEdiPostingContext
	 * @param inEdiVv
	 * @param inFacility
	 * @param inLineOperator
	 * @param inIsInbound
	 * @param inIsValidationReqd
	 * @return
	 */
	@Nullable
	protected CarrierVisit findVesselVisit(EdiPostingContext inEdiPostingContext, EdiVesselVisit inEdiVv, Facility inFacility,
	                                       LineOperator inLineOperator, boolean inIsInbound, boolean inIsValidationReqd){
		// Overridable hook that delegates to the phase-checking finder. It is used when advising a
		// unit.
		return findAndValidateVesselVisitPhase(inEdiPostingContext, inEdiVv, inFacility, inLineOperator,inIsInbound, inIsValidationReqd);
	}
	
	/**
	 * findAndValidateVesselVisitPhase
	 *
	 * @param inEdiPostingContext
	 * @param inVesselVisit
	 * @param inFacility
	 * @param inLineOperator
	 * @param inIsInbound
	 * @param inIsValidationReqd
	 * @return
	 */
	@Nullable
	private CarrierVisit findAndValidateVesselVisitPhase(EdiPostingContext inEdiPostingContext, EdiVesselVisit inVesselVisit,
	                                                     Facility inFacility, LineOperator inLineOperator, boolean inIsInbound, boolean inIsValidationReqd){
		CarrierVisit vesselVisit = null;
		// Without both a vessel id and its convention, no lookup is attempted unless validation is
		// required. Every call shown here passes false.
		if ((ArgoEdiUtils.isEmpty(inVesselVisit.getVesselId()) || ArgoEdiUtils.isEmpty(inVesselVisit.getVesselIdConvention())) && !inIsValidationReqd) {
			return null;
		} else {
			try {
				vesselVisit = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, ContextHelper.getThreadComplex(), inFacility, inVesselVisit, inLineOperator, inIsInbound, inIsValidationReqd);
				if (vesselVisit != null) {
					CarrierVisitPhaseEnum vvPhase = vesselVisit.getCvVisitPhase();
					// A visit in an archived, departed, complete, closed or canceled phase adds a
					// violation but is still returned. Callers decide whether to stop by checking
					// violations.
					if (CarrierVisitPhaseEnum.ARCHIVED.equals(vvPhase) || CarrierVisitPhaseEnum.DEPARTED.equals(vvPhase) ||
							CarrierVisitPhaseEnum.COMPLETE.equals(vvPhase) || CarrierVisitPhaseEnum.CLOSED.equals(vvPhase) || CarrierVisitPhaseEnum.CANCELED.equals(vvPhase)) {
						inEdiPostingContext.addViolation(
								BizViolation.create(ArgoPropertyKeys.VESSEL_IN_INVALID_PHASE, null, vesselVisit.getCvId(), ArgoUtils.getEnumDefaultLabel(vvPhase)));
					}
				}
			}catch (BizViolation inBizViolation) {
				// Without required validation, any finder violation just yields null. With it,
				// only the bad-phase violation is recorded, and other violations are dropped while
				// the method returns null.
				if(!inIsValidationReqd){
					return null;
				}
				else if("VVFINDER_BAD_PHASE_FOR_STOWPLAN_IMPORT".equals(inBizViolation.getResourceKey())){
					inEdiPostingContext.addViolation(inBizViolation);
				}	
			}
			return vesselVisit;
		}
	}
	
	/**
	 *
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 * @param inFacility
	 * @return UnitCategoryEnum
	 */
	@Nullable
	private UnitCategoryEnum deriveUnitCategory(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, Facility inFacility) {

		// The container's own category code wins. Otherwise the category is derived from the load
		// and discharge ports relative to the facility's routing point. The result is null with no
		// container or when derivation finds nothing.
		UnitCategoryEnum category = null;

		if (inEdiContainer != null) {
			category = UnitCategoryEnum.getEnum(inEdiContainer.getContainerCategory());

			if (category == null && inFacility != null) {
				RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getLoadPort(), UnitField.UNIT_RTG_POL);
				RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, inEdiContainer.getDischargePort1(), UnitField.UNIT_RTG_POD1);
				category = getUnitMngr().deriveUnitCategory(pol, pod, inFacility.getFcyRoutingPoint(), null, null);
			}
		}
		return category;
	}

	/**
	 * @param inEdiPostingContext
	 * @param inEdiContainer
	 */
	private void validateInputFreightKind(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer) {
		// An absent or empty container status skips the check entirely.
		String status = null;
        if(inEdiContainer != null)
	        status = inEdiContainer.getContainerStatus();

        if(isEmpty(status)) {
            return;
        }

		// Any status that does not map to FCL adds a field violation with the raw status. It is
		// not thrown here.
		FreightKindEnum freightKindEnum = FreightKindEnum.getEnum(status);
		if (!FreightKindEnum.FCL.equals(freightKindEnum)) {
		    BizViolation violation = BizViolation.createFieldViolation(InventoryPropertyKeys.VERMAS_INVALID_FREIGHT_KIND, null, null, status);
		    inEdiPostingContext.addViolation(violation);
        }
	}
	
	

	/**
	 * resolveFacility
	 *
	 * @param inEdiPostingContext
	 * @param inVermasTransaction
	 * @param inVesselVisit
	 * @throws BizViolation
	 */
	private Facility resolveFacility(EdiPostingContext inEdiPostingContext,	VermasTransactionDocument.VermasTransaction inVermasTransaction, CarrierVisit inVesselVisit) throws BizViolation {
		// Priority is the EDI facility id, then the EDI_FACILITY_FOR_POSTING setting, then the
		// facility of a non-generic context visit. An unknown EDI facility id falls through
		// silently, but an unknown configured id fails.
		Facility facility = null;

		EdiFacility ediFacility = inVermasTransaction.getFacility();

		if (ediFacility != null) {
			String facilityId = ediFacility.getFacilityId();
			facility = Facility.findFacility(facilityId);
		}
		// fall back to the EDI_FACILITY_FOR_POSTING setting
		if(facility == null){
			String configValue = (String)ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.EDI_FACILITY_FOR_POSTING);
			if (configValue != null  && ArgoEdiUtils.isNotEmpty(configValue)){
				facility = Facility.findFacility(configValue);
				if (facility == null)
					throw BizViolation.create(InventoryPropertyKeys.VERMAS_INVALID_FACILITY_ID, null, configValue);
			}
		}
		
		//use the posting context vessel visit (if any)
		if(facility == null && inVesselVisit != null && !inVesselVisit.isGenericCv()){
			facility = inVesselVisit.getCvFacility();
		}
		

		// Stored on the context so that later lookups and rules run against this facility.
		if (facility != null){
			inEdiPostingContext.setFacility(facility);
		}

		return facility;
	}

	/**
	 * @param inPc
	 * @param inEdiOperator
	 * @return LineOperator
	 */
	private LineOperator resloveLineOperator(EdiPostingContext inPc,
			EdiOperator inEdiOperator) throws BizViolation {

		// A missing operator block resolves with null id and agency rather than failing here.
		String lineOperatorId = null, lineOperatorIdAgency = null;
		if (inEdiOperator != null) {
			lineOperatorId = inEdiOperator.getOperator();
			lineOperatorIdAgency = inEdiOperator.getOperatorCodeAgency();
		}

		ScopedBizUnit eqUserScopedBizUnit = ScopedBizUnit.resolveScopedBizUnit(lineOperatorId, lineOperatorIdAgency, BizRoleEnum.LINEOP);
		// This check also throws the freight kind violation recorded earlier, so the posting stops
		// before any lookups.
		inPc.throwIfAnyViolations(); // fail fast if missing or ambiguous data

		return LineOperator.resolveLineOprFromScopedBizUnit(eqUserScopedBizUnit);
	}
	
	/**
	 * Returns the raw message function. Matching against the function codes happens in the caller.
	 */
	private String getMsgFunction(VermasTransactionDocument.VermasTransaction inVermasTransaction) {
		return inVermasTransaction.getMsgFunction();
		
	}
	
	
	/**
	 * Only used for a debug trace of the container number.
	 */
	private static final Logger LOGGER = Logger.getLogger(VermasPosterPea.class);

}
