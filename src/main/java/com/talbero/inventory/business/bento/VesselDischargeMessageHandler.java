package com.talbero.inventory.business.bento;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EClerkOperationModeEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.atoms.TimeFrameEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.moves.IWorkFinder;
import com.talbero.inventory.business.moves.WorkFinder;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.handler.HatchClerkData;
import com.talbero.inventory.business.units.handler.UnitHandlerUtils;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles vessel discharge bento messages in four steps: validate, pre-process, deck and
 * post-process. The response's "result" entry carries the outcome, 0 meaning success.
 */
public class VesselDischargeMessageHandler extends AbstractMessageHandler
{

	public static final String BEAN_ID = "dischargeMessageHandler";

	private static final Logger LOGGER = LogManager.getLogger(VesselDischargeMessageHandler.class);

	/**
	 * Each step relies on the HatchClerkData sections that validation fills. The request is
	 * attached to the response only when both checks pass.
	 */
	@Override
	protected void processBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse)
	{
		String errorMessage = "";
		Integer resultHolder = new Integer(0);
		List<List<HatchClerkData>> multiHcDataList =
			new ArrayList<List<HatchClerkData>>();



		// Validate the moves of the request
		validateDischargeBento(inRequest, inOutResponse, resultHolder, errorMessage, multiHcDataList);
		// The outcome is read from the response, where validateDischargeBento writes it.
		if(0 != inOutResponse.getInteger("result"))
		{
			LOGGER.error(String.format("Validation failed for discharge bento request. Error was [%s]", inOutResponse.getString("error-message", "")));
			return; // Return immediately if we fail validation
		}

		// Process each container of the request
		preProcessDischargeBento(inRequest, inOutResponse, resultHolder, errorMessage, multiHcDataList);
		if(0 != inOutResponse.getInteger("result"))
		{
			LOGGER.error(String.format("Pre-processing failed for discharge bento request. Error was [%s]", inOutResponse.getString("error-message", "")));
			return;
		}

		// Deck the units that need a new or refined position and feed the positions back into the request bento
		performDeckingIfRequired(inRequest, inOutResponse, resultHolder, errorMessage, multiHcDataList);

		// Update the work instructions with the decked positions and complete the discharge
		postProcessDischargeBento(inRequest, inOutResponse, resultHolder, errorMessage, multiHcDataList);

		// Now that we're done with the message we can attach it to the response.
		inOutResponse.addChildNode(inRequest);
	}


	/**
	 * All required steps to verify DSCH move validity
	 *
	 * @param inOutResponse         - Response Bento
	 * @param inOutResult           - Integer Results Holder
	 * @param inOutErrorMessage     - Error Message String Holder
	 * @param inOutMultiHCDataList  - List<List<HatchClerkData>> used in ALL DSCH bento methods
	 */
	private void validateDischargeBento(BentoNode inRequest,
	                                    BentoNode inOutResponse,
	                                    Integer inOutResult,
	                                    String inOutErrorMessage,
	                                    List<List<HatchClerkData>> inOutMultiHCDataList)
	{
		int result = 0;
		List<HatchClerkData> hcDataList = new ArrayList<HatchClerkData>();

		result = parseBentoMessage(inRequest, inOutResponse, hcDataList);

		// DEBUG
		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done parsing Bento Message");
		LogUtils.forceLogAtDebug(LOGGER, "Result after parseBentoMessage(): " + result);

		// If the bento move data was parsed
		if(result == 0)
		{
			// A parsed message with no subjects fails with -60.
			if(hcDataList.isEmpty())
			{
				// If NO data in bento
				result = -60;
				inOutErrorMessage = "Empty Hatch Clerk Message";
				LOGGER.error(inOutErrorMessage + " - " + inRequest);
			}
			else
			{
				// Splits the flat list into per-spreader sections in inOutMultiHCDataList, which
				// every later step iterates.
				Tuple<Integer, String> tupleResult = UnitHandlerUtils.validateHcDataList(hcDataList, inOutMultiHCDataList, this, false);
				result = tupleResult.getFirst();
				inOutErrorMessage = tupleResult.getSecond();
			}
		}
		inOutResult = new Integer(result);
		// "result" and "error-message" are written even on success.
		inOutResponse.addInteger("result", inOutResult);
		inOutResponse.addString("error-message", inOutErrorMessage);
	}

	/**
	 * All required steps to preprocess DSCH move data
	 *
	 * @param inOutResponse         - Response Bento
	 * @param inOutResult           - Integer Results Holder
	 * @param inOutErrorMessage     - Error Message String Holder
	 * @param inMultiHCDataList     - List<List<HatchClerkData>> used in ALL DSCH bento methods
	 */
	private void preProcessDischargeBento(BentoNode inRequest,
	                                      BentoNode inOutResponse,
	                                      Integer inOutResult,
	                                      String inOutErrorMessage,
	                                      List<List<HatchClerkData>> inMultiHCDataList)
	{

		if(!BentoUtils.bentoProcessingMechanismDischargeSetToN4())
		{
			// Force positive result
			inOutResult = new Integer(0);
		}

		List<HatchClerkData> hcDataList = new ArrayList<HatchClerkData>();
		boolean thisIsAMultilift = inMultiHCDataList.size() > 1;
		int result = 0;

		for(List<HatchClerkData> spreaderSection : inMultiHCDataList)
		{
			for(int index = 0; index < spreaderSection.size(); index++)
			{
				HatchClerkData hcData = spreaderSection.get(index);

				// DEBUG
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Index: " + index + " hcData: " + hcData.getEventEquipmentId());

				// null marks the last entry of the section.
				HatchClerkData hcDataNext = index == spreaderSection.size() - 1 ? null : spreaderSection.get(index + 1);
				hcDataList = spreaderSection;
				result = processContainer(hcData, hcDataList); // 0 --> Success

				// DEBUG
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done processContainer result: " + result);

				// If we have multiple containers then lets iterate to the next one
				if(result == 0 && hcDataNext != null)
				{
					// Once this entry succeeds, the following entry is consumed by this step. It
					// is handed to processContainer only when both entries are TWIN.
					// processContainer returns early for the second container of a twin and only
					// adjusts its replan flag.
					index++;

					// Process the second 20' of a twin lift as well
					if(EClerkOperationModeEnum.TWIN.equals(hcData.getEventOperation())
						&&
						EClerkOperationModeEnum.TWIN.equals(hcDataNext.getEventOperation()))
					{
						result = processContainer(hcDataNext, hcDataList);

						// DEBUG
						LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done processContainer (Twin) result: " + result);
					}
				}

				// Post processing
				onPostProcess(result);
			}
		}

		// Only the outcome of the final processContainer call reaches the response.
		inOutResult = new Integer(result);
		inOutResponse.addInteger("result", inOutResult);
		inOutResponse.addString("error-message", inOutErrorMessage);
	}


	/**
	 * All required steps to perform DSCH and update Box Positions if required
	 *
	 * @param inOutResponse         - Response Bento
	 * @param inOutResult           - Integer Results Holder
	 * @param inOutErrorMessage     - Error Message String Holder
	 * @param inMultiHCDataList     - List<List<HatchClerkData>> used in ALL DSCH bento methods
	 */
	private void performDeckingIfRequired(BentoNode inRequest,
	                                      BentoNode inOutResponse,
	                                      Integer inOutResult,
	                                      String inOutErrorMessage,
	                                      List<List<HatchClerkData>> inMultiHCDataList)
	{

		List<HatchClerkData> hcDataList = new ArrayList<HatchClerkData>();
		boolean thisIsAMultilift = inMultiHCDataList.size() > 1;

		// Custom Multi Lift / Lift loop
		for(List<HatchClerkData> spreaderSection : inMultiHCDataList)
		{
			// Each spreader section must hold at least one entry. Its first entry drives decking
			// for the whole section.
			requestDeckingAndUpdate(spreaderSection.get(0), spreaderSection, inRequest);
		}

		inOutResult = new Integer(0);

	}

	/**
	 * Decks a given unit if a replan is required. Updates HCDS for the primary unit and its twin with the decked
	 * position, if applicable, and feeds the positions into the request bento.
	 *
	 * @param inHcData      - Container specific Info such as Container, Che, etc
	 * @param inHcDataList  - If container is part of twin then list has twin container Info
	 * @param inOutRequestBento
	 */
	private void requestDeckingAndUpdate(@NotNull HatchClerkData inHcData,
	                                     @NotNull List<HatchClerkData> inHcDataList,
	                                     @NotNull BentoNode inOutRequestBento)
	{
		HatchClerkData hcTwinData = null;
		boolean doingTwinDischarge = false;
		boolean shouldPlanTwinsToDifferentBlocks = false;

		Unit unit = getUnitFinder().findActiveUnit(
			ContextHelper.getThreadComplex(), inHcData.getEventContainer());
		Unit twinUnit = null;
		Che truckChe = inHcData.getEventTruck() != null
			               ? inHcData.getEventTruck()
			               : Che.findCheByShortName(inHcData.getEventTruckShortName(), ContextHelper.getThreadYard());

		// The event crane's POW, if any, is passed to decking.
		PointOfWork ourPow = inHcData.getEventCrane() != null ? inHcData.getEventCrane().getChePointOfWork() : null;

		Map<Unit, LocPosition> deckingPositions = new HashMap<Unit, LocPosition>();

		LocPosition chosenSlotPosition = null;
		LocPosition chosenTwinSlotPosition = null;

		// Only replanned moves are decked. For other moves the map stays empty, and the bento is
		// refreshed from the existing WI plans.
		if(inHcData.isEventReplan()|| shouldReplanMove(inHcData))
		{
			boolean shouldRefine = inHcData.isEventReplanARefinement();

			doingTwinDischarge = inHcData.doingTwinDischarge();
			shouldPlanTwinsToDifferentBlocks = inHcData.shouldPlanTwinsToDifferentBlocks();

			if (doingTwinDischarge)
			{
				// A twin section must hold the partner at index 1.
				hcTwinData = inHcDataList.get(1);
				twinUnit = getUnitFinder().findActiveUnit(
					ContextHelper.getThreadComplex(),
					hcTwinData.getEventContainer());
			}

			// Direct deliveries keep their following WIs. For other moves, following yard or
			// position-less moves are cancelled before decking.
			if (inHcData.getEventUfv() != null
				&& !inHcData.getEventUfv().isDirectDelivery())
			{
				// find and delete any work instructions following the current one
				findAndDeleteExtraMoves(inHcData.getEventWorkInstruction());

				if (doingTwinDischarge)
				{
					findAndDeleteExtraMoves(hcTwinData.getEventWorkInstruction());
				}
			}

			//Set timeframe - Default to IMMINENT Move
			TimeFrameEnum deckingTimeFrame = TimeFrameEnum.IMMINENT;


			/*
			 * Swap Floating Position
			 */
			if (inHcData.getEventTruck() != null
				&& !inHcData.getEventTruck().isAutomatedChe())
			{
				// The swap is tried only for a manned truck. A BizViolation is logged at debug and
				// decking goes ahead.
				try
				{
					LocPosition outChosenSlot = handleSwapFloatingPosition(chosenSlotPosition, inHcData, deckingTimeFrame, doingTwinDischarge);
					if(outChosenSlot != null)
					{
						chosenSlotPosition = outChosenSlot;
					}
				}
				catch(BizViolation inBizViolation)
				{
					LOGGER.debug("DISCHARGE PROCESSING STATUS: Exception while handling Swap Floating Position for UFV for container"
						+ inHcData.getEventContainer(), inBizViolation);
				}
			}



			// Get the decked positions for this move set
			if (shouldRefine)
			{
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Requesting a *refined* position from XD");
			}
			else
			{
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Requesting a new position from XD");
			}

			deckingPositions = findDeckedPosition(unit, twinUnit, deckingTimeFrame, ourPow, truckChe,
			                                      doingTwinDischarge, shouldPlanTwinsToDifferentBlocks,
			                                      shouldRefine);



			// A unit present in the map with a null slot falls back to a position in the FTD
			// block.
			if (deckingPositions.containsKey(unit))
			{
				chosenSlotPosition = deckingPositions.get(unit);
				if (chosenSlotPosition == null)
				{
					chosenSlotPosition = handleNoSlotFound(chosenSlotPosition, inHcData, doingTwinDischarge);
				}

				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Stuffing decked " + chosenSlotPosition + " position into HcData");
				// Post-processing reads the position object back; the slot string goes into the
				// bento.
				inHcData.setEventN4PlannedPositionObject(chosenSlotPosition);
				inHcData.setEventN4PlannedPosition(chosenSlotPosition != null ? chosenSlotPosition.getPosSlot() : null);
			}


			// The twin is updated only when decking returned an entry for the twin unit.
			if (doingTwinDischarge && deckingPositions.containsKey(twinUnit))
			{
				chosenTwinSlotPosition = deckingPositions.get(twinUnit);
				if (chosenTwinSlotPosition == null)
				{
					chosenTwinSlotPosition =  handleNoSlotFound(chosenTwinSlotPosition, hcTwinData, doingTwinDischarge);
				}

				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Stuffing decked " + chosenTwinSlotPosition + " position into HcData");
				hcTwinData.setEventN4PlannedPositionObject(chosenTwinSlotPosition);
				hcTwinData.setEventN4PlannedPosition(chosenTwinSlotPosition != null ? chosenTwinSlotPosition.getPosSlot() : null);
			}


		}

		/*
		 * Updating bento with new decking information
		 */
		updateBentoWithDeckingPositionsREFACTOR(inOutRequestBento, deckingPositions);
	}
	private void postProcessDischargeBento(BentoNode inRequest,
							  BentoNode inOutResponse,
							  Integer inOutResult,
							  String inOutErrorMessage,
							  List<List<HatchClerkData>> inMultiHCDataList)
	{
		// Post-processing runs only when the discharge mechanism is set to N4. Otherwise WIs, unit
		// positions and sequences are left untouched.
		if(!BentoUtils.bentoProcessingMechanismDischargeSetToN4())
		{
			return; // skip post processing all together
		}

		//Check to see if the message was invoked via the manned flow
		BentoAttribute attribute = inRequest.findAttribute("INVOKED_VIA_MANNED_FLOW");
		// A missing attribute counts as false; getBoolean is read only when the attribute is
		// present.
		boolean invokedViaMannedFlow = attribute == null ? false : inRequest.getBoolean("INVOKED_VIA_MANNED_FLOW");

		// Custom Multi Lift / Lift loop
		for(List<HatchClerkData> spreaderSection : inMultiHCDataList)
		{
			for(int index = 0; index < spreaderSection.size(); index++)
			{
				HatchClerkData hcData = spreaderSection.get(index);

				HatchClerkData hcTwinData = null;
				boolean doingTwinDischarge = false;
				Unit unit = getUnitFinder().findActiveUnit(
					ContextHelper.getThreadComplex(), hcData.getEventContainer());
				Unit twinUnit = null;
				PointOfWork ourPow = hcData.getEventCrane() != null ? hcData.getEventCrane().getChePointOfWork() : null;

				int result = 0;

				// DEBUG
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Index: " + index + " hcData: " + hcData.getEventEquipmentId());

				// The partner is taken from index 1 whenever the first entry is TWIN and the
				// section holds more than one entry.
				if(EClerkOperationModeEnum.TWIN.equals(hcData.getEventOperation())
					&&
					spreaderSection.size() > 1)
				{
					hcTwinData = spreaderSection.get(1);
					doingTwinDischarge = true;
					hcData.setDoingTwinDischarge(true);
					hcTwinData.setDoingTwinDischarge(true);

					twinUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), hcTwinData.getEventContainer());
				}



				//Update all applicable work instructions with decked position
				LocPosition prevWiPos = replanContainer(hcData, hcData.getEventN4PlannedPositionObject(), "");

				LocPosition prevTwinWiPos = null;
				// A locked twin WI keeps its plan.
				if (doingTwinDischarge && hcTwinData.getEventWorkInstruction() != null &&
					!hcTwinData.getEventWorkInstruction().getWiIsLocked())
				{
					prevTwinWiPos = replanContainer(hcTwinData,
						hcTwinData.getEventN4PlannedPositionObject(), "");
				}

				// Discharge carry che
				if(hcData.getEventWorkInstruction() != null
					&& (hcData.getEventTruck() != null
					|| hcData.getEventWorkInstruction().getWiItv() != null))
				{
					// The event truck takes precedence over the WI's assigned ITV. The same carry
					// CHE is recorded for the twin.
					Che carryChe = hcData.getEventTruck() != null
						               ? hcData.getEventTruck()
						               : hcData.getEventWorkInstruction().getWiItv();

					if(carryChe != null)
					{
						LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Updating move history - setting CarryChe: " + carryChe.getCheShortName());
						hcData.getEventWorkInstruction().updateMvhsCarryCheId(carryChe.getCheShortName());
						if (doingTwinDischarge && hcTwinData.getEventWorkInstruction() != null)
						{
							hcTwinData.getEventWorkInstruction().updateMvhsCarryCheId(carryChe.getCheShortName());
						}
					}
					inOutResult = 0;
				}
				if(hcData.getEventCrane() != null && hcData.getEventWorkInstruction() != null)
				{
					// The crane records the primary WI's gkey as its last work instruction.
					hcData.getEventCrane().setCheLastWorkInstructionReference(hcData.getEventWorkInstruction().getWiGkey());
				}

				if (shouldUpdateUnitToApron(hcData))
				{
					// shouldUpdateUnitToApron returns false for a null twin, so a single discharge
					// always takes the one-unit branch. When both twins go to the apron they share
					// one apron position.
					boolean updateBothTwins = shouldUpdateUnitToApron(hcTwinData);
					try {
						if (updateBothTwins)
						{
							updateUfvToApron(hcData, true, unit, twinUnit);
						}
						else
						{
							updateUfvToApron(hcData, false, unit, null);
						}
					} catch(BizViolation bv)
					{
						LOGGER.error("Failure creating apron loc position; twin container not moved to apron ", bv);
					}
				}
				else if (hcData.isUpdateUfvPosition())
				{
					// The twin's data is passed in on purpose. For a twin, the twin's position is
					// built from its own slot. For a single it is null, and only the primary unit
					// moves to the event position.
					updateUfvPosition(hcTwinData, doingTwinDischarge, unit,
					                  twinUnit, hcData.getEventPosition());
				}

				if(0 == result
					&& hcData.getEventWorkInstruction() != null)
				{
					// Work queues are realigned only without an automation license, and only when
					// ECN4 may update this POW. The flush writes the new queue and sequence before
					// the actual sequence is computed.
					if(!isAutomationLicensed() && allowUpdatesByECN4(hcData))
					{
						// Update the work queue if needed
						updateWqIfNecessary(hcData);

						if(doingTwinDischarge && hcTwinData.getEventWorkInstruction() != null)
						{
							updateWqIfNecessary(hcTwinData);
						}

						// Flush the pending changes to DB
						HibernateApi.getInstance().flush();
					}

					// Needs to happen after updating work queue, otherwise sequence gets overridden.
					//guard against overwriting actual sequence if WI is moving to invalid position

					List<WorkInstruction> updateWis = new ArrayList<WorkInstruction>();
					// List order sets the actual-sequence order, so the primary WI is always
					// numbered before its twin.
					updateWis.add(hcData.getEventWorkInstruction());
					boolean anyWiWasToEqpc = prevWiPos != null && prevWiPos.isEQPC();
					boolean anyWiIsToInvalidPos = "???".equals(hcData.getEventWorkInstruction().getWiPosition().getPosSlot());

					if (doingTwinDischarge && hcTwinData.getEventWorkInstruction() != null)
					{
						updateWis.add(hcTwinData.getEventWorkInstruction());
						anyWiWasToEqpc = anyWiWasToEqpc || prevTwinWiPos != null && prevTwinWiPos.isEQPC();
						anyWiIsToInvalidPos = anyWiIsToInvalidPos ||
							"???".equals(hcTwinData.getEventWorkInstruction().getWiPosition().getPosSlot());

					}
					// Both conditions are evaluated across the pair. One twin moving away from
					// EQPC while the other lands on "???" is enough to skip actual sequencing for
					// both WIs.
					if (anyWiWasToEqpc && anyWiIsToInvalidPos && // WI changed *from* EQPC *to* ???
						!getControlManager().shouldTaskHandlerSendVesselDischargeBento()) //if bento is to be treated as primary, don't skip this.
					{
						LOGGER.warn("WI position is changing from EQPC to ???, will keep ActualSequence not set this time, in order to retry decking once more");
					}
					else
					{
						setWiActualSequence(updateWis);
					}
				}

				if(0 == result)
				{
					// Set the done flag, we already checked if we needed this flag
					updateVesselLiftHistoryFlagsIfNeeded(hcData);

					if(doingTwinDischarge)
					{
						updateVesselLiftHistoryFlagsIfNeeded(hcTwinData);
					}
				}



				if(0 == result
					&& hcData.getEventWorkInstruction() != null)
				{

					postProcessUpdateWiFields(hcData, hcTwinData, doingTwinDischarge);
				}

				if(doingTwinDischarge && hcData.shouldPlanTwinsToDifferentBlocks() && 0 != result)
				{
					registerEcAlarm("eSubjectJobNotCompleted", hcData);
				}

				// This runs for every entry, whatever the earlier steps returned.
				updateWiMoveStageAndRegisterEcEventIfRequired(hcData, hcTwinData, doingTwinDischarge, invokedViaMannedFlow);

				inOutResult = 0;
				if(doingTwinDischarge)
				{
					// The twin at index 1 was handled together with the primary, so it is skipped.
					index++; // Skipping the twin data because we already processed both as a pair
				}
			}
		}

		inOutResponse.addInteger("result", inOutResult);
		if(inOutResult != 0)
		{
			if(inOutErrorMessage.isEmpty())
			{
				// Get the first non-alarm message added to the response
				String childName = "";
				Collection<BentoNode> childNodes  = inOutResponse.getNodes();
				// The first child that is not an EcAlarm supplies the message from its
				// description; failing that, a generic text is used.
				for(Iterator iterator = childNodes.iterator(); iterator.hasNext();)
				{
					BentoNode childNode = (BentoNode) iterator.next();
					childName = childNode.getName();
					if(childName.equalsIgnoreCase("EcAlarm"))
					{
						continue;
					}
					else
					{
						inOutErrorMessage = childNode.getString("description");
						break;
					}
				}
			}
			if(inOutErrorMessage.isEmpty())
			{
				inOutErrorMessage = "AbstractEcEventMessageHandler error.";
			}
			inOutResponse.addString("error-message", inOutErrorMessage);
		}
	}

	/**
	 * Used to set EC State if invoked via manned
	 *
	 * @param inHcData  - HCData for current container
	 * @param inHcTwinData - HCData for twin current container
	 * @param inDoingTwinDischarge - Boolean indicating that current event is twin discharge
	 * @param inInvokedViaMannedFlow - Boolean indicating that current event was invoked via manned
	 */
	void updateWiMoveStageAndRegisterEcEventIfRequired(HatchClerkData inHcData, HatchClerkData inHcTwinData,
	                                                   boolean inDoingTwinDischarge, boolean inInvokedViaMannedFlow)
	{
		// The move goes to carry ready and a QCPL event is registered in two cases: a manned-flow
		// message for a POW not dispatched externally, or a POW that ECN4 may not update.
		boolean powDispatchExternal = isPowDispatchExternal(inHcData.getEventCraneShortName(), ContextHelper.getThreadYard());
		boolean needUpdateMoveStage = (inInvokedViaMannedFlow && !powDispatchExternal) || !allowUpdatesByECN4(inHcData);

		if(needUpdateMoveStage)
		{
			updateHcdWiToCarryReady(inHcData, inInvokedViaMannedFlow);
			registerEvent(inHcData);
			if(inDoingTwinDischarge && inHcTwinData.getEventWorkInstruction() != null)
			{
				updateHcdWiToCarryReady(inHcTwinData, inInvokedViaMannedFlow);
				registerEvent(inHcTwinData);
			}
		}
	}

	/**
	 * Registers a QCPL event stamped with the current time for the event crane and WI.
	 */
	protected void registerEvent(@NotNull HatchClerkData inHcData)
	{
		getControlManager().registerEcEvent(
			"QCPL", TimeUtils.getCurrentTime(), inHcData.getEventCrane(),
			inHcData.getEventWorkInstruction());
	}

	/**
	 * Order matters here. AUTO_FETCH is set first and preFillWiFields runs last, so when a truck
	 * name is present the fetch state ends up as IMMINENT_MOVE.
	 */
	void postProcessUpdateWiFields(@NotNull HatchClerkData inHcData, @NotNull HatchClerkData inTwinHcData,
	                               boolean inDoingTwinDischarge)
	{

		if(inHcData.getEventWorkInstruction() != null)
		{
			// Set the EC fetch state to AutoFetch
			inHcData.getEventWorkInstruction().updateWiEcStateFetch(WiEcStateEnum.AUTO_FETCH);

			if(inDoingTwinDischarge && inTwinHcData.getEventWorkInstruction() != null)
			{
				inTwinHcData.getEventWorkInstruction().updateWiEcStateFetch(WiEcStateEnum.AUTO_FETCH);
			}

			attemptUpdateN4ToCompleteMoves(inHcData, inTwinHcData, inDoingTwinDischarge);
		}

		// Pre-fill the WI fields when the crane's POW is dispatched externally
		if(isPowDispatchExternal(inHcData.getEventCraneShortName(), ContextHelper.getThreadYard()))
		{
			preFillWiFields(inHcData);

			if(inDoingTwinDischarge && inTwinHcData.getEventWorkInstruction() != null)
			{
				preFillWiFields(inTwinHcData);
			}

		}

	}

	/**
	 * Flags the work instructions of the discharge for completion by N4
	 *
	 * @param inHcData  - HCData for current container
	 * @param inTwinHcData - HCData for twin current container
	 * @param inDoingTwinDischarge - Boolean indicating that current event is twin discharge
	 */
	void attemptUpdateN4ToCompleteMoves(@NotNull HatchClerkData inHcData, @NotNull HatchClerkData inTwinHcData,
	                                    boolean inDoingTwinDischarge)
	{
		// The primary WI comes first, then the twin's WI when it has one.
		List<WorkInstruction> wiList = new ArrayList<WorkInstruction>();
		wiList.add(inHcData.getEventWorkInstruction());
		if(inDoingTwinDischarge
			&& inTwinHcData.getEventWorkInstruction() != null)
		{
			wiList.add(inTwinHcData.getEventWorkInstruction());
		}

		InventoryControlUtils.performN4ToCompleteFlagSet(wiList);
	}

	/**
	 * True when any one of the four features is enabled for the thread user context.
	 */
	boolean isAutomationLicensed()
	{
		UserContext uc = ContextHelper.getThreadUserContext();
		return FeatureIdFactory.valueOf("AUTOMATION").isEnabled(uc) ||
			FeatureIdFactory.valueOf("AUTOMATED").isEnabled(uc) ||
			FeatureIdFactory.valueOf("ASH").isEnabled(uc) ||
			FeatureIdFactory.valueOf("AGV").isEnabled(uc);
	}

	@Nullable
	WorkQueue findWorkQueueForPow(@NotNull PointOfWork inPow)
	{
		WorkFinder wf = new WorkFinder();
		return wf.findCurrentWorkQueueForPOW(inPow);
	}

	/**
	 * Requires a WI on the data. With a truck name the move is marked carry underway; without one,
	 * carry ready. The fetch CHE and discharge time are set either way.
	 */
	private static void preFillWiFields(@NotNull HatchClerkData inHcData)
	{
		WorkInstruction wi = inHcData.getEventWorkInstruction();

		if(inHcData.getEventTruckShortName() != null)
		{
			// Update move stage to be CARRY
			wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
			wi.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
			wi.updateMvhsCarryCheId(inHcData.getEventTruckShortName());
			wi.updateWiEcStateFetch(WiEcStateEnum.IMMINENT_MOVE);
			LogUtils.forceLogAtDebug(LOGGER, "Pre-populated Move Stage CARRY_UNDERWAY and Carry CHE name: " + inHcData.getEventTruckShortName());

			// Send Truck CHE to WI EC fields
			if(inHcData.getEventTruck() != null)
			{

				// A null dispatch flag counts as unset.
				if(!Boolean.TRUE.equals(wi.getWiEcStateItvDispatch()))
				{
					wi.updateWiEcStateItvDispatch(true);
					LogUtils.forceLogAtDebug(LOGGER, "Pre-populated EC state ITV dispatch");
				}

				// An ITV already on the WI is kept.
				if(wi.getWiItv()==null)
				{
					wi.updateWiItv(inHcData.getEventTruck());
					LogUtils.forceLogAtDebug(LOGGER, "Pre-populated WI truck CHE " + inHcData.getEventTruck().getCheId());
				}

				wi.updateMvhsCarryCheIndex(inHcData.getEventTruck().getCheId());
				LogUtils.forceLogAtDebug(LOGGER, "Pre-populated Carry CHE ID: " + inHcData.getEventTruck().getCheId());
			}
		}
		else
		{
			// Update move stage to be carry ready
			wi.updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
			wi.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_READY);
			LogUtils.forceLogAtDebug(LOGGER, "Pre-populated Move Stage CARRY_READY");
		}

		wi.updateMvhsFetchCheId(inHcData.getEventCraneShortName());
		wi.updateMvhsTimeDischarge(TimeUtils.getCurrentTime());
		LogUtils.forceLogAtDebug(LOGGER, "Pre-populated Fetch CHE name and Time Discharge: " + inHcData.getEventCraneShortName() + " " + TimeUtils
			.getCurrentTime());

		// Setting the fetch CHE id of the crane we lifted from
		if(inHcData.getEventCrane() != null)
		{
			wi.updateMvhsFetchCheIndex(inHcData.getEventCrane().getCheId());
			LogUtils.forceLogAtDebug(LOGGER, "Pre-populated Fetch CHE ID: " + inHcData.getEventCrane().getCheId());
		}
	}

	/**
	 * Searches for work queue which contains WI's from the POW of the given CHE, and updates the WI to the POW's WQ if
	 * needed.
	 * Should only be necessary if crane has changed POW.
	 */
	boolean updateWqIfNecessary(@NotNull HatchClerkData inHcData)
	{
		// Returns true only when the WI was moved to the current queue of the crane's POW.
		boolean needUpdate = false;
		WorkInstruction wi = inHcData.getEventWorkInstruction();
		PointOfWork pow = getHcPow(inHcData);

		if (pow != null)
		{
			WorkFinder wf = new WorkFinder();
			WorkQueue wqForPow = findWorkQueueForPow(pow);
			if (wqForPow != null && !wqForPow.equals(wi.getWiWorkQueue()))
			{
				String ufvEquipID = inHcData.getEventUfv() != null ?
					inHcData.getEventUfv().getPrimaryEqId() : "NULL_ID";
				String wiWqName = wi.getWiWorkQueue() != null ?
					wi.getWiWorkQueue().getWqName() : "NULL WQ";

				LogUtils.forceLogAtDebug(
					LOGGER, "moving WI " + ufvEquipID + " from WQ " + wiWqName + " to " + wqForPow.getWqName());

				// Read before the WI joins the queue, so the value reflects the queue as it stood.
				Long firstIncompleteSeqNum = wqForPow.getFirstIncompleteSequenceNbr();
				wi.updateWiWorkQueue(wqForPow);
				needUpdate = true;

				//Put the WI at the first incomplete sequence of its new WQ
				if (firstIncompleteSeqNum != null)
				{
					LogUtils.forceLogAtDebug(LOGGER, "changing WI " + ufvEquipID +
						" sequence to " + firstIncompleteSeqNum);
					wi.updateWiSequence(firstIncompleteSeqNum);
				}

			}
		}
		return needUpdate;
	}

	/**
	 * Updates Bento message with new position information that has been decked (new position) for each unit on the
	 * Bento Object
	 *
	 * @param inOutDischargeBento
	 * @param inDeckingPositions - map of container Unit Objects to LocPositions for each decked unit
	 */
	private static void updateBentoWithDeckingPositionsREFACTOR(@NotNull BentoNode inOutDischargeBento, @NotNull Map<Unit, LocPosition> inDeckingPositions)
	{
		// Walks subjects, then their nodes: the same two levels parseBentoMessage reads.
		if(inOutDischargeBento == null)
		{
			LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Invalid bento message for Vessel Discharge request.");
			return;
		}

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		boolean bFedN4PlannedPos = false;
		Iterator<BentoNode> itSubjects = inOutDischargeBento.getNodesIterator();
		while(itSubjects.hasNext())
		{
			BentoNode eventSubjects = itSubjects.next();
			Iterator<BentoNode> itSubjectNodes = eventSubjects.getNodesIterator();
			while(itSubjectNodes.hasNext())
			{
				BentoNode subjectNode = itSubjectNodes.next();
				String evtEquipment = subjectNode.getString("eventEquipment", null);
				String evtN4PlannedPosition = subjectNode.getString("eventN4PlannedPosition", null);

				// Lookup our decked bins from the decking response and add / replace the node attribute
				try
				{
					// Only active visits are searched.
					SearchResults results = unitFinder.findUfvByExactDigits(evtEquipment, true, false);
					UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
					String plannedPosition = null;

					// Lookup our planned position
					if(inDeckingPositions.containsKey(ufv.getUfvUnit()) && inDeckingPositions.get(ufv.getUfvUnit()) != null)
					{
						plannedPosition = inDeckingPositions.get(ufv.getUfvUnit()).getPosSlot();
					}
					else
					{
						WorkInstruction wiNext = ufv != null ? ufv.getNextWorkInstruction() : null;
						WorkInstruction wiLast = ufv != null ? ufv.getLastWorkInstruction() : null;
						LocPosition lastPos = wiLast!= null ? wiLast.getWiToPosition() : null;
						LocPosition locPos = wiNext != null ? wiNext.getWiToPosition() : null;

						// Lookup our existing plan
						plannedPosition = locPos != null ? locPos.buildPosName() : "";

						// Lookup our last planned position
						if(ufv != null && ufv.isDirectDelivery() && lastPos != null)
						{
							LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Feeding LocId of the Position:"  + lastPos.getPosLocId() + " and Slot On Carriage: " + lastPos.getPosSlotOnCarriage());
							subjectNode.addString("eventLocId", lastPos.getPosLocId());
							subjectNode.addString("eventSlotOnCarriage", lastPos.getPosSlotOnCarriage());
						}
					}

					if(!plannedPosition.isEmpty())
					{
						LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Feeding N4 Planned Position." + plannedPosition);
						subjectNode.addString("eventN4PlannedPosition", plannedPosition);
						bFedN4PlannedPos = true;
					}
				}
				catch(BizViolation inBizViolation)
				{
					// A lookup failure skips only this node; the remaining nodes are still
					// updated.
					LOGGER.error("Exception finding UFV for container " + evtEquipment, inBizViolation);
				}
			}
		}
	}

	@Override
	public boolean shouldSendMsgToECN4()
	{
		return super.shouldSendMsgToECN4();
	}

	/**
	 * Parses the discharge bento into individual HCDS objects and checks them for errors
	 *
	 * @param inRequest       - BentoNode from bento in
	 * @param inOutResponse   - BentoNode response object
	 * @param inOutHCDataList - List<HatchClerkData> Hatch Clerk Data List with record per discharged container
	 * @return - Integer result
	 */
	@Override
	protected int parseBentoMessage(@NotNull BentoNode inRequest,
	                                @NotNull BentoNode inOutResponse,
	                                @NotNull List<HatchClerkData> inOutHCDataList)
	{
		// Parsing stops at the first bad subject with one of these codes: -26 (container or visit
		// unknown), -27 (no position for a typed location), -28 (protected bin), -29 (bin rejected
		// by dischargeYardBinValidForN4). Entries parsed before that point stay in the list.
		int result = 0;
		// Entry data
		HatchClerkData hcData = new HatchClerkData();
		Che che = null;
		PointOfWork evtPow = null;
		Yard yard = null;
		String evtVesselRef = null;

		hcData.setEventType(inRequest.getString("eventType"));
		hcData.setEventUser(inRequest.getString("eventUser"));

		// Get the crane that we are discharging from
		String cheName = inRequest.getString("eventChe");
		hcData.setEventCraneShortName(cheName);
		yard = ContextHelper.getThreadYard();
		if(yard != null)
		{
			che = Che.findCheByShortName(cheName, yard);
			if(che != null)
			{
				hcData.setEventCrane(che);
				if(che.getChePointOfWork() == null)
				{
					LOGGER.warn("During discharge, the crane " + cheName + " does not seem to have the PoW set.");
				}
			}
			else
			{
				LOGGER.error("NULL crane in parseBentoMessage. Message: " + inRequest);
			}
		}
		evtVesselRef = inRequest.getString("eventVesselRef");
		hcData.setEventDescription(inRequest.getString("eventDescription"));

		// A request without liftMode is treated as SINGLE.
		String liftModeString = inRequest.getString("liftMode", "SINGLE");
		hcData.setEventLiftMode(LiftModeEnum.getEnum(liftModeString));

		// TWIN and QUAD lift modes both map to the TWIN operation; any other mode is SINGLE.
		hcData.setEventOperation(getOperationModeFromLiftMode(hcData.getEventLiftMode()));
		hcData.setEventResponse(inOutResponse);

		// Iterate through all subjects in the move
		Iterator<BentoNode> itSubjects = inRequest.getNodesIterator();
		while(itSubjects.hasNext())
		{
			BentoNode subject = itSubjects.next();
			// The operation is reset on the shared template for each subject. A single-unit
			// subject of a quad lift is copied as SINGLE.
			hcData.setEventOperation(getOperationModeFromLiftMode(hcData.getEventLiftMode()));
			if (LiftModeEnum.QUAD.equals(hcData.getEventLiftMode()) && subject.getNodes().size() == 1)
			{
				LogUtils.forceLogAtDebug(LOGGER, "Encountered a single unit as part of a quad lift. Assuming Triplet.");
				hcData.setEventOperation(EClerkOperationModeEnum.SINGLE);
			}
			Iterator<BentoNode> itSubjectNodes = subject.getNodesIterator();

			while(itSubjectNodes.hasNext())
			{
				BentoNode subjectNode = itSubjectNodes.next();

				// Make a copy of the main hatchclerkdata entry object, this allows us to maintain
				// distinct fields for twins
				HatchClerkData hcDataNode = new HatchClerkData(hcData);

				// Containerlevel data
				hcDataNode.setEventEquipmentId(subjectNode.getString("eventEquipment"));

				// Lets get the position of the subjectNode
				String locType = subjectNode.getString("eventLocType", null);
				hcDataNode.setEventLocType(HatchClerkData.getLocTypeEnumFromString(locType));
				hcDataNode.setEventLocSlot(subjectNode.getString("eventLocSlot", null));

				// A slot equal to the crane's short name exempts the subject from the location-id
				// check below.
				boolean isOCRDisch =
					(hcDataNode.getEventLocSlot() != null
						&& hcDataNode.getEventLocSlot().equals(hcData.getEventCraneShortName()));

				hcDataNode.setEventLocId(subjectNode.getString("eventLocId", null));

				// Check that no one accidentally assigned Location ID to Vesselreference
				if(hcDataNode.getEventLocId() != null
					&& hcDataNode.getEventLocId().equals(evtVesselRef)
					&& !isOCRDisch)
				{
					// A location id equal to the vessel reference is only logged; the subject is
					// still accepted.
					LOGGER.error(
						String.format(
							"Vessel reference and locID should be different." +
								" VesselRef = %s and LocID = %s", evtVesselRef, hcDataNode.getEventLocId()));
				}

				// Get the CHE entries if there are any
				String truckName = subjectNode.getString("eventChe", null);
				hcDataNode.setEventTruckShortName(truckName);
				if(truckName != null
					&& !truckName.isEmpty()
					&& yard != null)
				{
					Che truck = Che.findCheByShortName(truckName, yard);
					hcDataNode.setEventTruck(truck);
				}

				// Get the other position types if there are any
				hcDataNode.setEventLane(subjectNode.getString("eventLane", null));
				hcDataNode.setEventTier(subjectNode.getString("eventTier", null));
				hcDataNode.setEventSlotOnCarriage(subjectNode.getString("eventSlotOnCarriage", null));
				hcDataNode.setEventContainerDoorDirection(subjectNode.getString("ctrDoorDirection", null));
				hcDataNode.setEventReplan(subjectNode.getBoolean("subjectReplan", false));
				hcDataNode.setEventN4PlannedPosition(subjectNode.getString("eventN4PlannedPosition", null));

				hcDataNode.setEventContainer(Container.findContainer(hcDataNode.getEventEquipmentId()));

				// The container and its visit must be known
				if(hcDataNode.getEventContainer() == null
					|| hcDataNode.getEventUfv() == null)
				{
					LOGGER.error("Container not found during discharge." + hcDataNode);
					registerEcAlarm("eSubjectContainerNotFound", hcDataNode);
					return -26;
				}

				if(hcDataNode.getEventUfv() != null
					&& hcDataNode.getEventUfv().getNextWorkInstruction() != null)
				{
					WorkInstruction wi = hcDataNode.getEventUfv().getNextWorkInstruction();

					hcDataNode.setEventWorkInstruction(wi);

					// The WI primary key is written back onto the subject node of the request.
					if(wi.getWiPkey()!=null)
					{
						subjectNode.addLong("wiPkey", wi.getWiPkey());
					}
				}

				// Resolve the event position; fall back to the apron if it can't be resolved
				if(hcDataNode.getEventLocSlot() != null && !hcDataNode.getEventLocSlot().isEmpty()) {
					try
					{
						LocPosition eventPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
							hcDataNode.getEventLocSlot(), hcDataNode.getEventLocOrientation(),
							hcDataNode.getEventContainer().getEqEquipType().getEqtypBasicLength(), true);
						hcDataNode.setEventPosition(eventPosition);
					}
					catch(BizViolation bv)
					{
						LOGGER.error("Error resolving event position. Will process discharge to Apron: "
							+ bv.getMessage(), bv);
						// The apron block stands in when the slot cannot be resolved. If even that
						// position cannot be built, the slot still names the apron block but the
						// event position stays null, so the bin checks below are skipped.
						Serializable apronBlockGkey =
							getArgoYardUtils().findApronBlock(ContextHelper.getThreadYardKey());
						if (apronBlockGkey != null) {
							AbstractBlock apronBlock = (AbstractBlock) HibernateApi
								.getInstance().load(AbstractBlock.class, apronBlockGkey);
							try {
								LocPosition eventPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
									apronBlock.getAbnName(), hcDataNode.getEventLocOrientation(),
									hcDataNode.getEventContainer().getEqEquipType().getEqtypBasicLength(), true);
								hcDataNode.setEventPosition(eventPosition);
							} catch (BizViolation bvA) {
								LOGGER.error("Failed to create apron position.");
							}

							hcDataNode.setEventLocSlot(apronBlock.getAbnName());
						} else {
							LOGGER.error("Apron block not found. Possibly due to misconfiguration.");
							// Without an apron block the slot is cleared and no event position is
							// set.
							hcDataNode.setEventLocSlot("");
						}
					}
				}
				else if(hcDataNode.getEventLocType() != null && !LocTypeEnum.UNKNOWN.equals(hcDataNode.getEventLocType()))
				{
					// We need to have a position to discharge to..
					LOGGER.error("Invalid Position found during discharge." + hcDataNode);
					registerEcAlarm("eSubjectInvalidPosition", hcDataNode);
					return -27;
				}
				// If we have a position then we need to check that we may discharge to its bin
				if(hcDataNode.getEventPosition() != null)
				{
					if(hcDataNode.getEventPosition().isProtectedYardPosition())
					{
						//We cannot discharge to protected bins
						LOGGER.error("Cannot discharge to protected bin. " + hcDataNode);
						registerEcAlarm("eSubjectCantDischargeTo0", hcDataNode);
						return -28;
					}
					hcDataNode.setEventBin(hcDataNode.getEventPosition().getPosBin());
					if(hcDataNode.getEventBin() != null
						&& !dischargeYardBinValidForN4(hcDataNode.getEventBin()))
					{
						//We cannot discharge to invalid yard bins
						LOGGER.error("Cannot discharge to invalid yard bin. " + hcDataNode);
						registerEcAlarm("eSubjectCantDischargeTo1", hcDataNode);
						return -29;
					}
				}
				inOutHCDataList.add(hcDataNode);
			}
		}
		return result;
	}

	private static EClerkOperationModeEnum getOperationModeFromLiftMode(LiftModeEnum inEventLiftMode)
	{
		return LiftModeEnum.TWIN.equals(inEventLiftMode) || LiftModeEnum.QUAD.equals(inEventLiftMode)
			       ? EClerkOperationModeEnum.TWIN
			       : EClerkOperationModeEnum.SINGLE;
	}

	/**
	 * Process the discharge of the current singular or twin/master container
	 *
	 * @param inHcData     - HCD of current singular container
	 * @param inHcDataList - List<HCD> for current multi-container event. If singular then the List only has
	 *                     one record.
	 * @return - An integer result of the move (0 is ok)
	 */
	@Override
	public int processContainer(@NotNull HatchClerkData inHcData, @NotNull List<HatchClerkData> inHcDataList)
	{
		// A twin needs at least two entries, with known containers at positions 0 and 1. Otherwise
		// it fails with -26 and a container-not-found alarm.
		int result = 0;

		//If we are processing a twin and we do not have two containers in the message
		if(EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation())
			&& (
			inHcDataList.size() < 2
				|| inHcDataList.get(0).getEventContainer() == null
				|| inHcDataList.get(1).getEventContainer() == null)
			)
		{
			// One of the containers is null or the list size is less than 2
			LOGGER.error("Container not found during discharge." + inHcData);
			registerEcAlarm("eSubjectContainerNotFound", inHcData);
			return -26;
		}
		boolean isThisFirstCntrInTwin =
			EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation())
			&& inHcDataList.get(0).getEventContainer().equals(inHcData.getEventContainer());
		boolean isThisSecondCntrInTwin = EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation()) &&
			inHcDataList.get(1).getEventContainer().equals(inHcData.getEventContainer());

		/*
		 * The second container of a twin is handled together with the first one.
		 * For a twin lift to an external truck, only flag it for replan when it is not planned to a TIPC position.
		 */
		if (isThisSecondCntrInTwin)
		{
			// Requires the twin's WI whenever its visit is a direct delivery. A TIPC plan needs no
			// decking; any other plan is flagged for a replan.
			if (inHcData.getEventUfv() != null &&
				inHcData.getEventUfv().isDirectDelivery())
			{
				LocPosition planPosition = inHcData.getEventWorkInstruction().getWiToPosition();
				if (planPosition.isTIPC())
				{
					LogUtils.forceLogAtDebug(LOGGER,"BENTO PROCESSING (Debug): Direct Discharge to external " +
						"truck. No Xd Position or replan required for Twin");
					inHcData.setEventReplan(false);
				}
				else
				{
					LogUtils.forceLogAtDebug(LOGGER,"BENTO PROCESSING (Debug): Direct Discharge to external " +
						"truck. Xd Position or replan required for Twin");
					inHcData.setEventReplan(true);
				}
			}
			LOGGER.info(String.format(
				"Skipping processContainer for second container %s in twin with %s",
				inHcDataList.get(1).getEventContainer().getEqIdFull(),
				inHcDataList.get(0).getEventContainer().getEqIdFull()));
			return result;
		}

		completeCraneEntry(inHcData.getEventCrane());
		result = handleDischargeContainer(inHcData, inHcDataList); // 0 --> Success
		boolean isPlanInBentoSuccessResponse = shouldBentoResponseIncludePlan();

		// Plans go into the response only when shouldBentoResponseIncludePlan returns true, which
		// it never does in this class. For the first container of a twin, the second container's
		// plan is added as well.
		if(result == 0 && isPlanInBentoSuccessResponse)
		{
			addContainerPlanToResponse(inHcData.getEventUfv().getUfvUnit());
			if(isThisFirstCntrInTwin)
			{
				addContainerPlanToResponse(inHcDataList.get(1).getEventUfv().getUfvUnit());
			}
		}

		return result;
	}

	protected boolean shouldBentoResponseIncludePlan()
	{
		return false;
	}

	@Override
	public int onPreProcess(@NotNull List<HatchClerkData> inHCDataList)
	{
		int result = 0;
		// In this class handleDischargeFromWrongPow throws. A discharge detected as coming from a
		// wrong POW therefore aborts pre-processing with a RuntimeException.
		boolean isDischargedFromWrongPow = isDischargeFromWrongPow(inHCDataList);
		if (isDischargedFromWrongPow)
		{
			handleDischargeFromWrongPow(inHCDataList);
		}

		// Entries flagged for detwinning by handleDischargeContainer are released from their twins
		// before any new pairing is attempted.
		for (HatchClerkData hcData : inHCDataList)
		{
			if (hcData.isShouldDeTwin())
			{
				deTwinWorkInstruction(hcData);
			}
		}
		// Once we know that we have 2 containers, lets see if they can be twinned
		if(EClerkOperationModeEnum.TWIN.equals(inHCDataList.get(0).getEventOperation())
			&& inHCDataList.size() > 1)
		{	// If the two containers are valid twins, then lets twin them.
			// A pair that fails validateTwinContainers yields -55; a valid pair returns
			// handleTwin's result.
			if(validateTwinContainers(inHCDataList.get(0), inHCDataList.get(1)))
			{
				result = handleTwin(inHCDataList.get(0), inHCDataList.get(1));
			}
			else
			{ // We failed to twin up the two containers
				result = -55;
			}
		}

		return result;
	}

	@Override
	public int onPostProcess(int inResult)
	{
		return inResult;
	}

	protected int handleDischargeContainer(@NotNull HatchClerkData inHcData, @NotNull List<HatchClerkData> inHcDataList)
	{
		int result = 0;
		HatchClerkData hcTwinData = null;
		boolean doingTwinDischarge = false;
		boolean planTwinsToDifferentBlocks = false;

		Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), inHcData.getEventContainer());
		Unit twinUnit = null;
		Che truckChe = Che.findCheByShortName(inHcData.getEventTruckShortName(), ContextHelper.getThreadYard());
		PointOfWork ourPow = null;

		// A missing crane is only logged. ourPow stays null and the discharge continues.
		if (inHcData.getEventCrane() != null)
		{
			ourPow = inHcData.getEventCrane().getChePointOfWork();
		}
		else if(StringUtils.isNotBlank(inHcData.getEventCraneShortName()))
		{
			LOGGER.error("Crane specified in discharge request (" + inHcData.getEventCraneShortName() + ") not found!");

		}
		else {
			LOGGER.error("No crane specified in discharge request!");
		}

		// DEBUG
		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: HandleDischargeContainer 1. " + inHcData + " - Result: " + result);

		if(inHcData.getEventWorkInstruction() != null)
		{
			LOGGER.debug("BENTO PROCESSING: WorkInstruction is not null");

			//handle twin, check for opposite doors, and if so, set planTwinsToDifferentBlocks to true

			if(EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation()))
			{
				hcTwinData = inHcDataList.get(1);
				doingTwinDischarge = true;
				inHcData.setDoingTwinDischarge(true);
				hcTwinData.setDoingTwinDischarge(true);
				twinUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), hcTwinData.getEventContainer());

				// Opposite door directions mark both entries to be planned to different blocks.
				// requestDeckingAndUpdate passes this flag on to decking.
				boolean twinsWithOppositeDoorDirection = twinDischargeWithOppositeDoorDirection(inHcData, hcTwinData);

				// look if dispatch is external
				boolean isPowDispatchExternal = isPowDispatchExternal(ourPow);

				// look if none of the WIs is marked Definite move
				boolean movesAreNotDefinite = !inHcData.getEventWorkInstruction().getWiIsDefiniteMove();

				if (hcTwinData.getEventWorkInstruction() != null) {
					movesAreNotDefinite = movesAreNotDefinite &&
						!hcTwinData.getEventWorkInstruction().getWiIsDefiniteMove();
				}

				if(twinsWithOppositeDoorDirection)
				{
					planTwinsToDifferentBlocks = true;
					inHcData.setShouldPlanTwinsToDifferentBlocks(true);
					hcTwinData.setShouldPlanTwinsToDifferentBlocks(true);
					LogUtils.forceLogAtDebug(LOGGER,
						String.format("BENTO PROCESSING (Debug): isPowDispatchExternal: (%s)", isPowDispatchExternal ? "true" : "false"));
					LogUtils.forceLogAtDebug(LOGGER,
						String.format("BENTO PROCESSING (Debug): movesAreNotDefinite: (%s)", movesAreNotDefinite ? "true" : "false"));
				}
			}
			else if(inHcData.getEventWorkInstruction().getWiTwinIntendedFetch())
			{
				// A single discharge of a move with twin flags: flag it to be deTwinned
				LogUtils.forceLogAtInfo(LOGGER, "BENTO PROCESSSING (Debug): Attempt to do a single discharge of move with twin flags: "
					+ inHcData.getEventWorkInstruction() + ". An attempt will be made to deTwin it. Intended for twin carry? " + inHcData.getEventWorkInstruction().getMvhsTwinCarry());
				// onPreProcess acts on this flag by detwinning the WI together with its actual
				// vessel twin companion.
				inHcData.setShouldDeTwin(true);
			}

			HashMap<String, LocPosition> locMap = new HashMap<>();
			// If we are not changing the plan we don't care about the following work instructions
			if(!shouldReplanMove(inHcData))
			{
				LocPosition planPosition = inHcData.getEventWorkInstruction().getWiToPosition();
				LocPosition planTwinPosition = null;

				if(doingTwinDischarge && hcTwinData.getEventWorkInstruction() != null)
				{
					planTwinPosition = hcTwinData.getEventWorkInstruction().getWiToPosition();
				}

				if(!inHcData.getEventWorkInstruction().getWiIsDefiniteMove())
				{
					//If plan not definite then replan!
					LogUtils.forceLogAtDebug(LOGGER, "Plan is tentative. Will attempt to redeck.");
					inHcData.setEventReplan(true);
				}
				else
				{
					// Plan is definite; refine it if it is not to a specific stack
					if (inHcData.getEventWorkInstruction().getWiToPosition().getPosBin() == null)
					{
						LOGGER.error("WorkInstruction has invalid position (null bin) " + inHcData.getEventWorkInstruction().describeWi());
						return -27;
					}

					if(!AbstractBin.isBinInstanceOf(
						inHcData.getEventWorkInstruction().getWiToPosition().getPosBin(), AbstractStack.class))
					{
						LogUtils.forceLogAtDebug(LOGGER, "Plan is definitive but to a non-specific location. Will attempt to refine");
						inHcData.setEventReplan(true); // Exception to normal behavior
						// requestDeckingAndUpdate then asks decking for a refined position instead
						// of a new one.
						inHcData.setEventReplanARefinement(true);
					}
				}

				if(inHcData.getEventUfv() != null
					&& inHcData.getEventUfv().isDirectDelivery())
				{
					// If vessel lift to external chassis
					if (planPosition.isTIPC())
					{
						// no decking for a container going to an external truck
						LogUtils.forceLogAtDebug(LOGGER,"BENTO PROCESSING (Debug): " +
							"Direct Discharge to external truck. No Xd Position or replan required.");
						inHcData.setEventReplan(false);
					}
					// Direct deliveries return here, after the definite/tentative checks, so a
					// TIPC plan clears any replan flag set above.
					return result;
				}

				// Following extra moves are deleted only for an automated ITV or when the request
				// names a slot.
				if((inHcData.getEventTruck() != null
					&&
					inHcData.getEventTruck().isAutomatedItv())
					||
					StringUtils.isNotBlank(inHcData.getEventLocSlot())
					)
				{
					LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Truck: " + inHcData.getEventTruck()
						+ " Slot: " + inHcData.getEventLocSlot() + " N4Planned Position: " + inHcData
						.getEventN4PlannedPosition());

					findAndDeleteExtraMoves(inHcData.getEventWorkInstruction());

					// Find and delete any extra moves of the twin
					if(hcTwinData != null &&
						hcTwinData.getEventWorkInstruction() != null)
					{
						findAndDeleteExtraMoves(hcTwinData.getEventWorkInstruction());
					}



					LocPosition chosenSlotPosition = null;
					LocPosition chosenTwinSlotPosition = null;
					String newPlanUserName = null;
					String newTwinPlanUserName = null;

					// A planned position supplied in the request skips resolving the discharge
					// slot here.
					if(inHcData.getEventN4PlannedPosition() == null
						|| inHcData.getEventN4PlannedPosition().isEmpty())
					{
						boolean shouldDeckAsTwin =
							doingTwinDischarge && (!isPowDispatchExternal(ourPow)
								|| planTwinsToDifferentBlocks);

						boolean updateUfvPosition = false;

						if(inHcData.getEventLocSlot() != null && !inHcData.getEventLocSlot().isEmpty())
						{
							LocPosition dischargePosition = null;
							try
							{
								dischargePosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
										inHcData.getEventLocSlot(), inHcData.getEventLocOrientation(),
										inHcData.getEventContainer().getEqEquipType().getEqtypBasicLength(), true);
							} catch(BizViolation inBizViolation) {
								// An unresolvable slot is reported as -27, the same code
								// parseBentoMessage uses for a missing position.
								LOGGER.error("Exception resolving position " + inHcData.getEventLocSlot() + " : " + inBizViolation);
								// Abort processing handle like unresolvable position!
								return -27;
							}

							if(dischargePosition == null)
							{
								return -27;
							}

							LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Discharge Position is " +
								dischargePosition + " Plan Position is " + planPosition);

							// An EQPC discharge slot is redecked as a fresh plan, not a
							// refinement. isUpdateUfvPosition stays false, so post-processing
							// leaves the unit's last known position alone.
							if(dischargePosition.isEQPC())
							{
								// Don't update unit last known pos; we'll replan to a better location
								LogUtils.forceLogAtDebug(LOGGER,"Discharge position is EQPC. Will attempt to redeck." +
									" Will not update Ufv");
								updateUfvPosition = false;
								inHcData.setEventReplan(true);
								inHcData.setEventReplanARefinement(false);
								inHcData.setUpdateUfvPosition(false);
								
							}
							else
							{
								// Discharge position is resolvable, update ufv last known position
								updateUfvPosition = true;
								// Post-processing reads this flag and moves the unit to the event
								// position parsed from the request.
								inHcData.setUpdateUfvPosition(true);
							}

						}
					}

				}
			}
		}
		else if(EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation()))
		{
			// Without a WI, a twin is only marked as such; no plan checks are made.
			hcTwinData = inHcDataList.get(1);
			twinUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), hcTwinData.getEventContainer());
			doingTwinDischarge = true;
			inHcData.setDoingTwinDischarge(true);
			hcTwinData.setDoingTwinDischarge(true);

		}



		return result;
	}

	/**
	 * Checks whether the unit should be put in the apron: it has neither a WI nor a bin, or it has a WI and
	 * its event lane is an apron lane.
	 */
	private static boolean shouldUpdateUnitToApron(HatchClerkData inHcData)
	{
		// A null entry, such as the missing twin of a single, never goes to the apron.
		if (inHcData == null)
		{
			return false;
		}

		boolean putInApron = (inHcData.getEventWorkInstruction() == null &&
			inHcData.getEventBin() == null) ||
			(inHcData.getEventWorkInstruction() != null &&
			 inHcData.getEventLane() != null &&
				!inHcData.getEventLane().isEmpty() &&
				LocPosition.isApron(inHcData.getEventLane()));

		if (putInApron)
		{
			LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Setting unit(s) in apron as they have no or invalid plan(s).");
		}

		return putInApron;
	}

	@Nullable
	protected String getApronBlockName()
	{
		return UnitHandlerUtils.getApronBlockName();
	}

	protected LocPosition createApronPosition(String inApronBlockName, HatchClerkData inHcData,
	                                          boolean inDoingTwinDischarge) throws BizViolation
	{
		return LocPosition.createYardPosition(ContextHelper.getThreadYard(),
			inApronBlockName, inHcData.getEventLocOrientation(), inHcData.getEventContainer()
				.getEqEquipType().getEqtypBasicLength(), true);
	}

	public void updateUfvToApron(HatchClerkData inHcData,
	                             boolean inDoingTwinDischarge,
	                             Unit inUnit, Unit inTwinUnit) throws BizViolation
	{
		String apronBlockName = getApronBlockName();

		// Without an apron block a BizViolation with INVALID_YARD_BIN is thrown;
		// postProcessDischargeBento logs it and carries on.
		if (apronBlockName == null)
		{
			LOGGER.error("updateUfvToApron: APRON block not found");
			throw BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, null, "Apron block not found", ContextHelper.getThreadYardId());
		}

		LocPosition apronPos = createApronPosition(apronBlockName, inHcData, inDoingTwinDischarge);
		// Both twins receive the same apron position.
		updateUfvPosition(inHcData, inDoingTwinDischarge, inUnit, inTwinUnit, apronPos, true);
	}

	protected void updateUfvPosition(HatchClerkData inHcData,
	                                 boolean inDoingTwinDischarge,
	                                 Unit inUnit, Unit inTwinUnit,
	                                 LocPosition inDischargePosition)
	{
		updateUfvPosition(inHcData, inDoingTwinDischarge, inUnit, inTwinUnit, inDischargePosition, false);
	}

	protected void updateUfvPosition(HatchClerkData inHcData,
	                               boolean inDoingTwinDischarge,
	                               Unit inUnit, Unit inTwinUnit,
	                               LocPosition inDischargePosition, boolean inSamePositionForTwins)
	{
		// Position failures are logged and added to the thread message collector rather than
		// thrown, so the twin is still updated after a failure on the primary.
		UnitFacilityVisit ufv = inUnit != null ? inUnit.getUnitActiveUfvNowActive() : null;
		if(ufv != null)
		{
			try
			{
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Updating unit last known position to "
					+ inDischargePosition);
				ufv.moveOrCorrectPosition(inDischargePosition, null);
			}
			catch(BizViolation bv)
			{
				LOGGER.error("Error updating unit position", bv);
				ContextHelper.getThreadMessageCollector().appendMessage(bv.getSeverity(), bv.getMessageKey(), bv.getMessage(), null);
			}

		}

		// Update last known position of twinUnit if they are twins
		if(inDoingTwinDischarge)
		{
			LocPosition twinDischargePosition = null;
			try {
				// Unless the same position is requested, the twin's position is built from this
				// entry's slot and orientation.
				twinDischargePosition = inSamePositionForTwins
					? inDischargePosition
					: LocPosition.createYardPosition(
						ContextHelper.getThreadYard(),
						inHcData.getEventLocSlot(), inHcData.getEventLocOrientation(),
						inHcData.getEventContainer().getEqEquipType().getEqtypBasicLength(), true);
			} catch(BizViolation inBizViolation) {
				LOGGER.error("Exception resolving position " + inHcData.getEventLocSlot() + " : " + inBizViolation);
			}

			UnitFacilityVisit ufvTwin = inTwinUnit != null ? inTwinUnit.getUnitActiveUfvNowActive() : null;

			if(ufvTwin != null)
			{
				try
				{
					LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Updating twin unit last known position to "
						+ twinDischargePosition);
					ufvTwin.moveOrCorrectPosition(twinDischargePosition, null);
				}
				catch(BizViolation bv)
				{
					LOGGER.error("Error updating unit position", bv);
					ContextHelper.getThreadMessageCollector().appendMessage(bv.getSeverity(), bv.getMessageKey(), bv.getMessage(), null);
				}
			}
		}
	}

	private boolean isBinCoveredCheDispatchedByExternal(AbstractBin inPosBin)
	{
		return false;
	}

	boolean allowUpdatesByECN4(@NotNull HatchClerkData inHcData)
	{
		PointOfWork pow = getHcPow(inHcData);

		String craneName = "NULL";
		if(inHcData.getEventCrane() != null)
		{
			craneName = inHcData.getEventCrane().getCheShortName();
		}

		// Without a POW, ECN4 updates are refused. An external POW always allows them; otherwise
		// the EC flavor must be ECN4.
		if(pow == null)
		{
			LOGGER.error("Null POW for crane " + craneName);
			return false;
		}

		if(pow.isPowDispatchExternal())
		{
			return true;
		}
		else
		{
			return ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext());
		}
	}

	/**
	 * Find the POW from the HC data, safely
	 */
	@Nullable
	PointOfWork getHcPow(@NotNull HatchClerkData inHcData)
	{
		PointOfWork pow = null;
		if (inHcData.getEventCrane() != null)
		{
			pow = inHcData.getEventCrane().getChePointOfWork();
		}

		if (pow == null)
		{
			// fall back to looking up the crane's POW
			pow = Che.findChePointOfWork(inHcData.getEventCrane());
		}

		return pow;
	}

	/**
	 * A POW is dispatched externally unless its dispatch mode is A4 or RAILPREDECK.
	 */
	private static boolean isPowDispatchExternal(@NotNull PointOfWork inPoW)
	{
		// A null POW counts as not externally dispatched.
		if(inPoW != null)
		{
			return !PowDispatchModeEnum.A4.equals(inPoW.getPointofworkDispatchModeEnum())
				&& !PowDispatchModeEnum.RAILPREDECK.equals(inPoW.getPointofworkDispatchModeEnum());
		}

		return false;
	}

	private boolean isPowDispatchExternal(@NotNull String inCraneShortName, @NotNull Yard inYard)
	{
		// An unknown crane yields no POW, and therefore false.
		PointOfWork pow = getPowByCheName(inCraneShortName, inYard);
		return isPowDispatchExternal(pow);
	}

	@Nullable
	protected PointOfWork getPowByCheName(@NotNull String inCraneShortName, @NotNull Yard inYard)
	{
		Che che = Che.findCheByShortName(inCraneShortName, inYard);
		if (che == null)
		{
			LOGGER.error("Cannot find Che " + inCraneShortName);
		}
		return che != null ? Che.findChePointOfWork(che) : null;
	}


	/**
	 * Updates the crane lane and, unless the move is already carry ready or underway, the move stage to carry ready.
	 */
	private static void updateHcdWiToCarryReady(@NotNull HatchClerkData inHcData, boolean inNeedUpdateConfirmedMoveStage)
	{
		if(inHcData.getEventWorkInstruction() == null)
		{
			LOGGER.error("Cannot update a null WorkInstruction.");
			return;
		}

		// Example: lane "3" sets crane lane 3; a non-numeric lane leaves the crane lane unchanged.
		Long craneLane = null;
		if(inHcData.getEventLane() != null && !inHcData.getEventLane().isEmpty())
		{
			try
			{
				craneLane = Long.valueOf(inHcData.getEventLane());
			}
			catch(NumberFormatException inE)
			{
				LogUtils.forceLogAtDebug(LOGGER, "Unable to parse lane " + inHcData.getEventLane());
			}
			if(craneLane != null)
			{
				inHcData.getEventWorkInstruction().updateWiCraneLane(craneLane);
			}
		}

		// A move already carry ready or carry underway keeps its stage. A move on an automated ITV
		// is never changed here.
		if(!WiMoveStageEnum.CARRY_READY.equals(inHcData.getEventWorkInstruction().getWiMoveStage())
			&& !WiMoveStageEnum.CARRY_UNDERWAY.equals(inHcData.getEventWorkInstruction().getWiMoveStage()))
		{
			Che eventTruck = inHcData.getEventTruck();
			if (eventTruck != null && eventTruck.isAutomatedItv()) {
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): NOT Changing move stage to CARRY_READY " + "for " +
					inHcData.getEventWorkInstruction().describeWi());
			}
			else
			{
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Changing move stage to CARRY_READY for " +
					inHcData.getEventWorkInstruction().describeWi());
				inHcData.getEventWorkInstruction().updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
				inHcData.getEventWorkInstruction().updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_READY);
				inHcData.getEventWorkInstruction().updateMvhsTimeFetch(TimeUtils.getCurrentTime());
			}
		}
	}

	/**
	 * Checks that the two containers can be discharged as a twin: both active, both 20' and not the first
	 * on a vessel while the second is off.
	 *
	 * @param inHcData1
	 * @param inHcData2
	 */
	protected boolean validateTwinContainers(@NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2)
	{
		int numFound = 0;

		// Both containers must be known
		if(inHcData1.getEventContainer() == null
			|| inHcData2.getEventContainer() == null)
		{
			LOGGER.error(
				String.format("Unexpected failure validating twin containers. Container1: %s, Container2: %s",
							inHcData1.getEventEquipmentId(), inHcData2.getEventEquipmentId()));
			return false;
		}

		// Check if the unit has an active facility visit

		try
		{
			if(!isActiveUnit(inHcData1))
			{
				LOGGER.error(String.format("Unit %s does not have an active unit facility visit.", inHcData1.getEventEquipmentId()));
				return false;
			}
			if(!isActiveUnit(inHcData2))
			{
				LOGGER.error(String.format("Unit %s does not have an active unit facility visit.", inHcData2.getEventEquipmentId()));
				return false;
			}
		}
		catch(BizViolation inBizViolation)
		{
			LOGGER.error(String.format("Failure validating twin containers. Container1: %s, Container2: %s. %s",
							inHcData1.getEventEquipmentId(),
							inHcData2.getEventEquipmentId(),
							inBizViolation.getLocalizedMessage()));
			return false;
		}

		// Check if both containers are 20'
		if(!EquipBasicLengthEnum.BASIC20.equals(inHcData1.getEventContainer().getEqEquipType().getEqtypBasicLength()))
		{
			LOGGER.error(String.format("Unit %s is part of a twin discharge but is not a 20'.", inHcData1.getEventEquipmentId()));
			return false;
		}

		if(!EquipBasicLengthEnum.BASIC20.equals(inHcData2.getEventContainer().getEqEquipType().getEqtypBasicLength()))
		{
			LOGGER.error(String.format("Unit %s is part of a twin discharge but is not a 20'.", inHcData2.getEventEquipmentId()));
			return false;
		}

		// Check the positions of both containers
		UnitFacilityVisit ufv1 = getUnitFinder().findLiveUfvByEquipment(ContextHelper.getThreadFacility(), inHcData1.getEventContainer());
		UnitFacilityVisit ufv2 = getUnitFinder().findLiveUfvByEquipment(ContextHelper.getThreadFacility(), inHcData2.getEventContainer());

		if(ufv1 != null)
		{
			if(ufv2 != null)
			{
				// Only the first container on the vessel with the second off is rejected; the
				// reverse order is accepted.
				if(ufv1.getUfvLastKnownPosition().isVesselPosition()
					&& !ufv2.getUfvLastKnownPosition().isVesselPosition())
				{
					// 1st container is on vessel but second is NOT
					LOGGER.error(String.format(
						"The first unit of a twin pair (%s) is on a vessel while the second (%s) is off.",
						inHcData1.getEventEquipmentId(), inHcData2.getEventEquipmentId()));
					return false;
				}
			}
			else
			{
				LOGGER.error(String.format("Could not determine the active unit facility visit for %s", inHcData2.getEventEquipmentId()));
				return false;
			}
		}
		else
		{
			LOGGER.error(String.format("Could not determine the active unit facility visit for %s", inHcData1.getEventEquipmentId()));
			return false;
		}

		return true;
	}

	private boolean isActiveUnit(@NotNull HatchClerkData inHcData1) throws BizViolation
	{
		SearchResults results = getUnitFinder().findUfvByExactDigits(inHcData1.getEventEquipmentId(), true, false);

		// Any count other than exactly one fails and registers an alarm.
		if(results.getFoundCount() != 1)
		{
			LOGGER.error(String.format("Multiple active units found for %s", inHcData1.getEventEquipmentId()));
			registerEcAlarm("Multiple active units found", inHcData1);
			return false;
		}

		UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance()
			.load(UnitFacilityVisit.class, results.getFoundPrimaryKey());

		if(ufv == null
			|| ufv.getUfvUnit() == null)
		{
			LOGGER.error(String.format("Invalid unit facility visit found for %s", inHcData1.getEventEquipmentId()));
			registerEcAlarm("Invalid unit facility visit", inHcData1);
			return false;
		}
		return true;
	}

	protected int handleTwin(@NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2)
	{
		int result = -56;
		boolean isN4DoingVDP = BentoUtils.bentoProcessingMechanismDischargeSetToN4();
		WorkInstruction twinForData1WI = null, twinForData2WI = null;
		WorkQueue wq1 = null, wq2 = null;
		boolean isANewTwin = false;
		boolean dischargedToITV = false, dischargedToAGV = false;

		String wi1Name = null, wi2Name = null, wqName = null, wq2Name = null;

		//Check if we have work to do here
		if(inHcData1.getEventWorkInstruction() == null
			&& inHcData2.getEventWorkInstruction() == null)
		{
			// No work to do here
			return 0;
		}

		if(inHcData1.getEventWorkInstruction() != null
			&& inHcData2.getEventWorkInstruction() != null)
		{
			wq1 = inHcData1.getEventWorkInstruction().getWiWorkQueue();
			if (wq1 != null)
			{
				wqName = wq1.getWqName();
			}

			wi1Name = inHcData1.getEventWorkInstruction().getPrimaryEqId();
			twinForData1WI = inHcData1.getEventWorkInstruction().getTwinCompanion();

			wq2 = inHcData2.getEventWorkInstruction().getWiWorkQueue();
			if (wq2 != null)
			{
				wq2Name = wq2.getWqName();
			}
			wi2Name = inHcData2.getEventWorkInstruction().getPrimaryEqId();
			twinForData2WI = inHcData2.getEventWorkInstruction().getTwinCompanion();

			// dischargedToITV is set only when both entries carry a truck.
			if(inHcData1.getEventTruck() != null && inHcData2.getEventTruck() != null)
			{
				dischargedToITV = true;
				dischargedToAGV = inHcData1.getEventTruck().isAutomatedChe() && inHcData2.getEventTruck().isAutomatedChe();
			}

			result = 0;

			// The WIs form a new twin unless the first WI's companion is already the second WI
			isANewTwin = twinForData1WI == null || twinForData1WI != inHcData2.getEventWorkInstruction();
			if(!isANewTwin)
			{
				// Fix up twinned work instructions that are reversed on discharge
				if (isN4DoingVDP &&
					inHcData1.getEventWorkInstruction().getWiSequence() > inHcData2.getEventWorkInstruction().getWiSequence())
				{
					WorkInstruction actualPrevWi = inHcData2.getEventWorkInstruction();
					WorkInstruction actualNextWi = inHcData1.getEventWorkInstruction();

					LOGGER.debug(String.format("Fixing up twin work instructions %s and %s that were reversed on discharge",
						wi1Name, wi2Name));

					actualPrevWi.updateWiTwinWith(TwinWithEnum.NEXT);
					actualNextWi.updateWiTwinWith(TwinWithEnum.PREV);
				}
				flagForReplanIfRequired(inHcData1, inHcData2, false);
			}
			else
			{
				boolean twinUp = false;


				/* Twin the WIs only if they are in the same work queue, or if N4 does the VDP and neither
				WI is complete, in which case the second WI is moved to the end of the first WI's queue. */
				if (wq1 != null)
				{

					if(wq2 != null && wq1.equals(wq2))
					{
						//If WQ1 and WQ2 equal
						twinUp = true;

						LOGGER.debug(String.format("BENTO PROCESSING (Debug): Needs Twin up as WIs are in same WQ",
							wi1Name, wi2Name));
					}
					else
					{
						if (isN4DoingVDP && !inHcData1.getEventWorkInstruction().isWiMoveComplete()
							&& !inHcData2.getEventWorkInstruction().isWiMoveComplete()){
							LOGGER.debug(String.format("Twin discharge queues do not match %s from %s - %s from %s",
								wi1Name, wqName, wi2Name, wq2Name));
							// inserting twin beside its next

							if (wq1 != null)
							{
								WorkQueue wiQueueToMoveTwin = wq1;
								LOGGER.debug(String.format("Inserting work instruction %s in %s...", wi2Name, wqName));

								inHcData2.getEventWorkInstruction().updateWiWorkQueue(wiQueueToMoveTwin);

								// The second WI goes to the end of the first WI's queue: a last
								// sequence of 150 gives it 151.
								inHcData2.getEventWorkInstruction().updateWiSequence(wq1.getLastSequenceNbr() + 1);

								twinUp = true;

							}


						} else
						{
							LOGGER.warn(String.format("Not possible to insert WI %s beside %s, because %s is complete",
								wi2Name, wi1Name, inHcData1.getEventWorkInstruction().isWiMoveComplete() ? wi1Name : wi2Name));
						}
					}
				}
				else
				{
					LOGGER.error(String.format("Not possible to insert WI, because WI %s has no work queue", wi1Name));

				}

				// Twinning happens only when N4 does the discharge processing. Both WIs are first
				// released from any earlier partner, then linked as NEXT and PREV in discharge
				// order.
				if(isN4DoingVDP && twinUp)
				{
					// deTwin both WIs first, then twin them with each other
					LOGGER.debug(String.format("BENTO PROCESSING (Debug): deTwinning and Twin up for N4 VDP as XPS & XPS_WITH_XD handle in preprocess"));

					deTwinWorkInstruction(inHcData1);
					deTwinWorkInstruction(inHcData2);

					if (inHcData1.getEventWorkInstruction().getTwinCompanion() != null
						|| inHcData2.getEventWorkInstruction().getTwinCompanion() != null)
					{
						LOGGER.error(String.format("Not twinning %s and %s, because a previous twin is still attached", wi1Name, wi2Name));
					}
					else
					{
						inHcData1.getEventWorkInstruction().updateWiTwinWith(TwinWithEnum.NEXT);
						inHcData2.getEventWorkInstruction().updateWiTwinWith(TwinWithEnum.PREV);

						inHcData1.getEventWorkInstruction().updateWiTwinIntendedFetch(true);
						inHcData2.getEventWorkInstruction().updateWiTwinIntendedFetch(true);
						// Intended put is set only when the pair did not land on two trucks. A pair
						// discharged to trucks is twinned for the fetch only.
						if (!dischargedToITV)
						{
							inHcData1.getEventWorkInstruction().updateWiTwinIntendedPut(true);
							inHcData2.getEventWorkInstruction().updateWiTwinIntendedPut(true);
						}
					}

				}

				flagForReplanIfRequired(inHcData1, inHcData2, true);
			}

			if (wq1 != null)
			{
				LogUtils.forceLogAtDebug(LOGGER,"BENTO PROCESSING (Debug): WQ has not been sorted after twin WI shuffling.");
			}
		}
		else
		{
			// If only one container has a work instruction we can process them as singles
			inHcData1.setEventOperation(EClerkOperationModeEnum.SINGLE);
			inHcData2.setEventOperation(EClerkOperationModeEnum.SINGLE);
			LOGGER.warn("Received Twin Discharge Message but only one container has work instruction therefore discharging as single.");
			return 0;
		}
		return result;
	}

	/**
	 * DeTwins the event's work instruction together with its actual vessel twin companion, if any.
	 *
	 * @param inHcData - hcData containing the discharged WI
	 */
	protected void deTwinWorkInstruction(@NotNull HatchClerkData inHcData)
	{
		List<WorkInstruction> wisToDetwin = new ArrayList<WorkInstruction>();
		// Requires a WI. Its actual vessel twin companion, if any, is detwinned together with it.
		WorkInstruction companionWi = inHcData.getEventWorkInstruction().getWiActualVesselTwinWi();
		LogUtils.forceLogAtInfo(LOGGER, String.format("BENTO PROCESSING (Debug): While deTwinning, found companion %s", companionWi));

		wisToDetwin.add(inHcData.getEventWorkInstruction());
		if (companionWi != null)
		{
			wisToDetwin.add(companionWi);
		}
		UnitManager unitManager = ((UnitManager) Roastery.getBean("unitManager"));

		try
		{
			unitManager.deTwinWis(wisToDetwin);
		}
		catch(BizViolation inBizViolation)
		{
			// A detwin failure is only logged; processing continues.
			LOGGER.error(String.format("Exception deTwinning %s", inHcData.getEventWorkInstruction()), inBizViolation);
		}

	}

	protected void flagForReplanIfRequired(@NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2, boolean inNewTwin)
	{
		boolean replanRequired = shouldReplanTwinMove(inHcData1, inHcData2);
		if (replanRequired)
		{
			LogUtils.forceLogAtDebug(LOGGER,String.format("Replanning %s twins %s and %s",
				inNewTwin ? "new" : "", inHcData1.getEventEquipmentId(), inHcData2.getEventEquipmentId()));

			getUnitFinder().findActiveUnit(
				ContextHelper.getThreadComplex(), inHcData1.getEventContainer());
			getUnitFinder().findActiveUnit(
				ContextHelper.getThreadComplex(), inHcData2.getEventContainer());

			inHcData1.setEventReplan(true);
			inHcData2.setEventReplan(true);
		}
		else
		{
			boolean plansAreDefinite = inHcData1.getEventWorkInstruction().getWiIsDefiniteMove()
				|| inHcData2.getEventWorkInstruction().getWiIsDefiniteMove();

			// When no replan is needed, a definite plan on either WI clears the replan flag on
			// both. Otherwise the flags are left as they are.
			if (plansAreDefinite)
			{
				inHcData1.setEventReplan(false);
				inHcData2.setEventReplan(false);
			}
		}
	}

	/**
	 * Sets the actual sequence of each given WI to the next actual sequence of its work queue, in list order.
	 *
	 * @param inOrderedWiList
	 */
	protected void setWiActualSequence(@NotNull List<WorkInstruction> inOrderedWiList)
	{
		// A null or empty list does nothing.
		if(inOrderedWiList == null
		   || inOrderedWiList.size() < 1)
		{
			return;
		}

		for (WorkInstruction wiToUpdate : inOrderedWiList)
		{

			WorkQueue wq = wiToUpdate.getWiWorkQueue();
			// WIs without a queue are skipped.
			if (wq == null)
			{
				LOGGER.error("Unable to update actual sequence for " + wiToUpdate.describeWi() + ". Invalid WQ");
				continue;
			}

			// the next actual sequence follows the last one used in the WQ
			long maxUsedActualSequenceNumber = wq.getLastActualSequenceNbr();
			LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): MaxActualSequence for WQ " + wq + " is " + maxUsedActualSequenceNumber);

			// Example: a last actual sequence of 41 gives this WI 42. The flush below writes it
			// before the next WI in the list reads its queue's last value.
			maxUsedActualSequenceNumber++;

			LogUtils.forceLogAtDebug(LOGGER,"BENTO PROCESSING (Debug): Updating " + wiToUpdate.describeWi() + " actual sequence to " + maxUsedActualSequenceNumber);
			wiToUpdate.updateWiActualSequence(maxUsedActualSequenceNumber);
			HibernateApi.getInstance().flush();
		}
	}


	/**
	 * Tests whether any discharge was performed by a crane other than the one of the POW recorded on its WI.
	 */
	protected boolean isDischargeFromWrongPow(@NotNull List<HatchClerkData> inHcDataList)
	{
		boolean result = false;
		for (HatchClerkData hcData : inHcDataList)
		{
			if (hcData.getEventWorkInstruction() == null)
			{
				continue;
			}
			Long powPKey = hcData.getEventWorkInstruction().getMvhsPowPkey();

			if (powPKey == null)
			{
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (DEBUG) - Skipping check for wrong POW because POW pkey is null");
				continue;
			}

			PointOfWork pow = PointOfWork.findByPkey((Long) ContextHelper.getThreadYardKey(), powPKey);
			// A CHE id of 0 on either side skips the comparison. Example: a POW with CHE id 12 and
			// a crane with id 15 reports a wrong POW.
			if (pow != null && pow.getPointofworkCheId().longValue() != 0L &&
				hcData.getEventCrane() != null &&
				hcData.getEventCrane().getCheId().longValue() != 0L &&
				!hcData.getEventCrane().getCheId().equals(pow.getPointofworkCheId()))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Not supported by this handler.
	 */
	protected void handleDischargeFromWrongPow(@NotNull List<HatchClerkData> inHcDataList)
	{
		throw new RuntimeException("Unimplemented Method handleDischargeFromWrongPow!");
	}


	protected void findAndDeleteExtraMoves(@NotNull WorkInstruction inWi)
	{
		if(inWi == null)
		{
			LOGGER.error("Null WorkInstruction passed to findAndDeleteExtraMoves");
			return;
		}

		WorkInstruction nextWI = inWi.getNextWorkInstruction();

		// Following WIs are cancelled while their destination is missing, binless and not a vessel
		// load, or in the yard. The first other destination stops the walk.
		while(nextWI != null &&
			(
				nextWI.getWiToPosition() == null
				|| (
				nextWI.getWiToPosition().getPosBin() == null
					&&
					!WiMoveKindEnum.VeslLoad.equals(nextWI.getWiMoveKind()))
				||
				nextWI.getWiToPosition().isYardPosition()
			)
			)
		{
			cancelWorkInstruction(nextWI, false);
			nextWI = nextWI.getNextWorkInstruction();
		}
	}

	/**
	 * Cancels a work instruction. Incomplete yard shift WIs of its work queue that target it are deleted first,
	 * if they should be reverted.
	 *
	 * @param inWi                 is the work instruction to cancel
	 * @param inSetAssignedChassis is whether you want to clear assigned chassis when cancelling the wi
	 * @return false if the WI or its work queue is missing, true otherwise
	 */
	protected boolean cancelWorkInstruction(@NotNull WorkInstruction inWi, boolean inSetAssignedChassis)
	{
		if(inWi == null)
		{
			return false;
		}

		if(inWi.getWiWorkQueue() == null)
		{
			LOGGER.warn(
				"CntrPlanner::doCntrPlannerCancelWI: WI is not null but WQ is Null which indicates a bad reference of WI. ");
			return false;
		}

		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Request to cancel WI: " + inWi.describeWi());

		// Yard shifts that target this WI are deleted before it, where shouldRevertThisShift
		// allows.
		List<WorkInstruction> wqWiList = getIncompleteWorkInstructions(inWi.getWiWorkQueue());
		for(WorkInstruction wi : wqWiList)
		{
			if(wi.getWiYardShiftTargetWi() != null
				&& wi.getWiYardShiftTargetWi().equals(inWi)
				&& shouldRevertThisShift(wi))
			{
				LogUtils.forceLogAtDebug(LOGGER, "Attempting to cancel work instruction " + wi.describeWi());
				ArgoUtils.carefulDelete(wi);
			}
		}
		if(inSetAssignedChassis)
		{
			String chassisID = inWi.getWiAssignedChassId();
			if(StringUtils.isNotBlank(chassisID))
			{
				inWi.updateAssignedChassisId(null);
			}
		}


		// Remove the requested work instruction
		UnitFacilityVisit ufv = inWi.getWiUfv();
		LogUtils.forceLogAtDebug(LOGGER, "Attempting to cancel work instruction " + inWi.describeWi());
		ArgoUtils.carefulDelete(inWi);

		// Clear the projected POD
		if(ufv.getUfvUnit().getUnitRouting().getRtgProjectedPOD() != null)
		{
			ufv.getUfvUnit().getUnitRouting().setRtgProjectedPOD(null);
		}
		return true;
	}

	/**
	 * Checks whether a yard shift WI should be reverted: not if it is complete, underway or dispatched to an ASC.
	 *
	 * @param inWi
	 * @return
	 */
	private boolean shouldRevertThisShift(WorkInstruction inWi)
	{
		if(inWi == null)
		{
			LOGGER.error("Bad input to shouldRevertThisShift");
			return false;
		}

		WiMoveStageEnum theMoveStage = inWi.getWiMoveStage();
		if(WiMoveStageEnum.COMPLETE.equals(theMoveStage))
		{
			// no use reverting a shift if the work is done!
			return false;
		}
		if(WiMoveStageEnum.CARRY_UNDERWAY.equals(theMoveStage))
		{
			return false;
		}

		Che dispatchedChe = null;
		// An ITV dispatch is checked before a CHE dispatch. A shift not dispatched to any CHE is
		// always reverted.
		if(Boolean.TRUE.equals(inWi.getWiEcStateItvDispatch()))
		{
			dispatchedChe = Che.findChe(inWi.getWiItvId(), ContextHelper.getThreadYard());
		}
		else if(Boolean.TRUE.equals(inWi.getWiEcStateDispatch()))
		{
			dispatchedChe = inWi.getWiChe();
		}

		if(dispatchedChe == null)
		{
			return true;
		}

		if(CheKindEnum.ASC.equals(dispatchedChe.getCheKind()))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private List<WorkInstruction> getIncompleteWorkInstructions(WorkQueue inWiWorkQueue)
	{
		List<WorkInstruction> incompleteWis = new ArrayList<WorkInstruction>();
		if(inWiWorkQueue == null)
		{
			// A null queue gives an empty list.
			return Collections.emptyList();
		}
		return getWorkFinder().findIncompleteWisForWorkQueue(inWiWorkQueue.getWqGkey());

	}
	
	/**
	 * Indicates whether the event's work instruction should be redecked based on the plan
	 * and whether it is attached to a truck.
	 *
	 * @param inHcData - will get WI from this
	 * @return
	 */
	protected boolean shouldReplanMove(@NotNull HatchClerkData inHcData)
	{
		// twins are not replanned here
		if(EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation()))
		{
			return false;
		}

		// A replan flag is kept only for a non-definite move with no truck yet; twins are never
		// replanned here.
		boolean shouldReplanToEC = false;
		if(inHcData.getEventWorkInstruction() != null)
		{
			if(inHcData.isEventReplan())
			{
				shouldReplanToEC = true;
			}

			// Definite moves keep their plan
			if(inHcData.getEventWorkInstruction().getWiIsDefiniteMove())
			{
				shouldReplanToEC = false;
			}

			//Do not replan if the truck is set at this point
			if(inHcData.getEventTruck() != null)
			{
				shouldReplanToEC = false;
			}
		}

		return shouldReplanToEC;
	}

	/**
	 * Indicates whether move should be redecked, based on plan positions of twin pair.
	 *
	 * @param inHcData1
	 * @param inHcData2
	 * @return
	 */
	protected boolean shouldReplanTwinMove(@NotNull HatchClerkData inHcData1, @NotNull HatchClerkData inHcData2)
	{
		// Rule order matters. A WI unfit for a twin lift, or a replan flag on either side, asks
		// for a replan. A definite move on either side cancels it. Both plans resolving to blocks
		// cancels it. With the door-direction setting on, opposite doors on an externally
		// dispatched POW cancel it.
		boolean shouldReplan = false;
		if(inHcData1.getEventWorkInstruction() != null
			&& inHcData2.getEventWorkInstruction() != null)
		{
			// Reference comparison: both containers on one truck object ends the check with no
			// replan.
			if(inHcData1.getEventTruck() != null && inHcData2.getEventTruck() != null &&
				inHcData1.getEventTruck() == inHcData2.getEventTruck())
			{
				// both go to the same truck, nothing to decide
				return false;
			}

			if(!inHcData1.getEventWorkInstruction().isWIPotentialForTwinLift())
			{
				shouldReplan = true;
			}

			if(inHcData1.isEventReplan() || inHcData2.isEventReplan())
			{
				shouldReplan = true;
			}


			if(inHcData1.getEventWorkInstruction().getWiIsDefiniteMove()
				|| inHcData2.getEventWorkInstruction().getWiIsDefiniteMove())
			{
				shouldReplan = false;
			}


			/*
			 * Don't replan when the plans of both WIs resolve to a block
			 */
			if (shouldReplan && inHcData1.getEventWorkInstruction().getWiPosition() != null
				&& inHcData2.getEventWorkInstruction().getWiPosition() != null)
			{
				if (inHcData1.getEventWorkInstruction().getWiPosition().getPosBin() != null
					&& inHcData2.getEventWorkInstruction().getWiPosition().getPosBin() != null)
				{
					AbstractBlock posBlock =
						BinModelHelper.getBlockFromModelBin(
							inHcData1.getEventWorkInstruction().getWiPosition().getPosBin());
					AbstractBlock twinPosBlock =
						BinModelHelper.getBlockFromModelBin(
							inHcData2.getEventWorkInstruction().getWiPosition().getPosBin());
					if (posBlock != null && twinPosBlock != null)
					{
						shouldReplan = false;
					}
				}
			}

			PointOfWork ourPow = null;
			if(inHcData1.getEventCrane() != null)
			{
				ourPow = inHcData1.getEventCrane().getChePointOfWork();
			}

			boolean isPlanTwinsWithDiffDoorDirectionToDiffBlk = InventoryConfig.HC_DISCHARGE_PLANTWN_WITH_DIFFDOOR_DIFFBLK.isOn(ContextHelper.getThreadUserContext());

			/*
			 * With the door direction setting on, twins with opposite doors on an externally dispatched POW are not replanned
			 */
			if (shouldReplan && isPlanTwinsWithDiffDoorDirectionToDiffBlk)
			{
				if (twinDischargeWithOppositeDoorDirection(inHcData1, inHcData2))
				{
					if (isPowDispatchExternal(ourPow))
					{
						shouldReplan = false;
						LogUtils.forceLogAtDebug(LOGGER,
							String.format("Door Direction Setting is True, was going to return shouldReplanToEC true, but switched to false."));
					}
					else
					{
						LogUtils.forceLogAtDebug(LOGGER,
							String.format("Door Direction Setting is True and doors are different but the POW is not dispatched externally."));
					}
				}
				else
				{
					LogUtils.forceLogAtDebug(LOGGER,
						String.format("Door Direction Setting is True but the doors are not different anyway."));
				}
			}
		}

		return shouldReplan;
	}

	/**
	 * Checks whether the twins have opposite door directions
	 */
	private boolean twinDischargeWithOppositeDoorDirection(HatchClerkData inHcData1, HatchClerkData inHcData2)
	{
		String cntrDoorDirection = inHcData1.getEventContainerDoorDirection();
		String twinDoorDirection = inHcData2.getEventContainerDoorDirection();

		LogUtils.forceLogAtDebug(LOGGER,
			String.format("BENTO PROCESSING (Debug): Twin dicharge DD1 - (%s), DD2 - (%s)",
				cntrDoorDirection, twinDoorDirection));

		// Can't determine if there is an opposite when we don't have door direction for the containers
		boolean haveBothDoorDirection = StringUtils.isNotBlank(cntrDoorDirection) && StringUtils.isNotBlank(twinDoorDirection);
		if (!haveBothDoorDirection)
		{
			return false;
		}

		// Values that differ only in letter case count as the same direction.
		boolean oppositeDoorDirection =
			!cntrDoorDirection.equalsIgnoreCase(twinDoorDirection);

		if(oppositeDoorDirection)
		{
			LOGGER.warn( "Twins DSCH with opposite door direction");
		}
		return oppositeDoorDirection;
	}

	/**
	 * Not supported by this handler.
	 *
	 * @param inHcData
	 */
	protected int dischargeToExternalTruck(@NotNull HatchClerkData inHcData)
	{
		throw new RuntimeException("Unimplemented Method dischargeToExternalTruck!");
	}

	/**
	 * Yard equivalent of discharge destination validator.
	 * @param inBin
	 * @return
	 */
	protected boolean dischargeYardBinValidForN4(@NotNull AbstractBin inBin)
	{
		// Every bin is accepted here, so parseBentoMessage never returns -29 from this class.
		return true;
	}


	private LocPosition handleNoSlotFound(@Nullable LocPosition inOutChosenSlot, @NotNull HatchClerkData inHcData,
	                                      boolean inDoingTwinDischarge)
	{
		// Returns a position in the FTD block when no slot was chosen. Returns null when there is
		// no FTD block or its position cannot be built.
		if(inOutChosenSlot == null)
		{
			Serializable ftdBlockGkey = getArgoYardUtils().findFTDBlock(ContextHelper.getThreadYardKey());

			if(ftdBlockGkey != null)
			{
				AbstractBlock ftdBlock = (AbstractBlock) HibernateApi.getInstance().load(AbstractBlock.class, ftdBlockGkey);

				try
				{

					LocPosition ftdLocation = LocPosition.createYardPosition(
						ContextHelper.getThreadYard(),
						ftdBlock.getAbnName(), inHcData.getEventLocOrientation(),
						inHcData.getEventContainer().getEqEquipType().getEqtypBasicLength(), true);
					LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Created FTD Position " + ftdLocation);
					inOutChosenSlot = ftdLocation;
				}
				catch(BizViolation inBizViolation)
				{
					LOGGER.error("Exception fetching failed to deck position.", inBizViolation);
				}
			}
		}

		return inOutChosenSlot;
	}

	@Nullable
	protected LocPosition handleSwapFloatingPosition(@Nullable LocPosition inChosenSlot,
		@NotNull HatchClerkData inHcData, @NotNull TimeFrameEnum inDeckingTimeFrame, boolean inDoingTwinDischarge) throws BizViolation {
		LocPosition outChosenSlot = null;

		// Applies only when all of these hold: a chosen slot, a known crane on a non-external POW,
		// a single lift, an ASC bin and the COMPOSITE time frame. Only a planned vessel discharge
		// is swapped.
		if (inChosenSlot != null && inHcData.getEventCrane() != null) {
			if (!isPowDispatchExternal(inHcData.getEventCrane().getChePointOfWork())) {
				if (!inDoingTwinDischarge && inChosenSlot.isAscBin() && inDeckingTimeFrame == TimeFrameEnum.COMPOSITE) {
					Long wiGkey = getArgoYardUtils().getYardStackLowestOccupantToReplanWiGKey(ContextHelper.getThreadUserContext(), inChosenSlot);
					// A gkey of 0 means there is no occupant to swap.
					if (wiGkey.longValue() != 0L) {
						WorkInstruction swapWithLowestWi = WorkInstruction.hydrate(wiGkey);
						if(swapWithLowestWi != null && swapWithLowestWi.getWiMoveKind() == WiMoveKindEnum.VeslDisch && swapWithLowestWi.getWiMoveStage() != null && swapWithLowestWi.getWiMoveStage() == WiMoveStageEnum.PLANNED)
						{
							outChosenSlot = replanSwapWorkInstruction(inHcData, swapWithLowestWi, inChosenSlot);
							if(outChosenSlot != null)
							{
								LogUtils.forceLogAtDebug(LOGGER , "DISCHARGE PROCESSING STATUS: Successfully Replanned " + swapWithLowestWi.describeWi() + "to new position: " + outChosenSlot);
							}
						}
						else
						{
							LogUtils.forceLogAtDebug(LOGGER , "DISCHARGE PROCESSING STATUS: Replannable " + swapWithLowestWi.describeWi() + " has move stage: " + swapWithLowestWi.getWiMoveStage() + " and is already fetched from " + inChosenSlot);
						}
					}
					else {
						LogUtils.forceLogAtDebug(LOGGER , "DISCHARGE PROCESSING STATUS: Replannable WI not found at " + inChosenSlot);
					}
				}
			}
		}
		return outChosenSlot;
	}

	private LocPosition replanSwapWorkInstruction(@NotNull HatchClerkData inHcData,@NotNull WorkInstruction inSwapWI, @NotNull LocPosition inChosenSlot) throws BizViolation {
		LocPosition newDischargePosition = null;
		EquipBasicLengthEnum basicLengthEnum;

		try {
			// Basic length comes from the swapped WI's visit, else from this event's WI, else
			// defaults to 20'.
			basicLengthEnum = EquipBasicLengthEnum.BASIC20;
			if (inSwapWI.getWiUyv() != null && inSwapWI.getWiUyv().getUyvUfv() != null) {
				basicLengthEnum = inSwapWI.getWiUyv().getUyvUfv().getBasicLength();
			}
			else if (inHcData.getEventWorkInstruction() != null && inHcData.getEventWorkInstruction().getWiUyv() != null && inHcData.getEventWorkInstruction().getWiUyv().getUyvUfv() != null)
			{
				basicLengthEnum = inHcData.getEventWorkInstruction().getWiUyv().getUyvUfv().getBasicLength();
			}
			else
			{
				LOGGER.warn("Assuming basic length of 20 for " + inSwapWI.describeWi());
				basicLengthEnum = EquipBasicLengthEnum.BASIC20;
			}

			newDischargePosition = getArgoYardUtils().getLocPositionNextSlotAboveTheLowestTier(inChosenSlot, inHcData.getEventLocOrientation(), basicLengthEnum);

			if(newDischargePosition == null)
			{
				LOGGER.error("DISCHARGE PROCESSING STATUS: New Discharge Position cannot be created for" + inSwapWI.describeWi());
				return newDischargePosition;
			}

			// The swapped WI is updated and saved only when the new slot differs.
			if(!newDischargePosition.getPosSlot().equals(inChosenSlot.getPosSlot()))
			{
				LogUtils.forceLogAtDebug(LOGGER, "DISCHARGE PROCESSING STATUS: Updating WI Position from" + inChosenSlot.getPosSlot() + " to " + newDischargePosition.getPosSlot() + " for " + inSwapWI.describeWi() );
				inSwapWI.updateWiPosition(newDischargePosition);
				inSwapWI.calculateNewWiMoveNumberNext();
				HibernateApi.getInstance().saveOrUpdate(inSwapWI);
			}
		}
		catch(BizViolation inBizViolation) {
			LOGGER.error("DISCHARGE PROCESSING STATUS: Replanning to next available tier position " + inHcData.getEventLocSlot() + " : " +inBizViolation);
		}
		return newDischargePosition;
	}

	private LocPosition replanContainer(@NotNull HatchClerkData inHcData,
										@NotNull LocPosition inChosenSlot,
										@NotNull String inNewPlanUserName)
	{
		// Returns the previous position only when the plan changed; null otherwise.
		LocPosition prevPosition = null;
		// Update WI Plan if it is changed
		if(inHcData.getEventWorkInstruction() != null
		   && inChosenSlot != null
		   && !inChosenSlot.equals(inHcData.getEventWorkInstruction().getWiToPosition()))
		{
            LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Updating WI Position for " + inHcData.getEventWorkInstruction()
                .describeWi() + " to " + inChosenSlot);
            prevPosition = inHcData.getEventWorkInstruction().getWiPosition();
			inHcData.getEventWorkInstruction().updateWiPosition(inChosenSlot);
		}

		return prevPosition;
	}

	@NotNull
	protected static IArgoControlManager getControlManager()
	{
		// Beans are looked up from Roastery on every call.
		return (IArgoControlManager) Roastery.getBean("controlManager");
	}

	private static IEcBentoHelper getBentoHelper()
	{
		return (IEcBentoHelper) Roastery.getBean("ecBentoHelper");
	}

	private static IWorkFinder getWorkFinder()
	{
		return (IWorkFinder) Roastery.getBean("workFinder");
	}
	private static IArgoYardUtils getArgoYardUtils()
	{
		return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
	}
}
