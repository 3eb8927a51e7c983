package com.talbero.inventory.business.units.handler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.IEcMessageHandler;
import com.talbero.inventory.business.atoms.EClerkOperationModeEnum;
import com.talbero.inventory.business.atoms.HatchclerkOperationsEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitHandlerUtils {

	/**
	 * Holds only static helpers and is not meant to be instantiated.
	 */
	private UnitHandlerUtils() {
	}

	/**
	 * Validate and process Hatch Clerk Data
	 *
	 * @param inHcDataList        - Incoming data to be validated
	 * @param inOutMultiHCDataList  - structured hcData for processing
	 * @param inHandler           - IEcMessage Handler
	 * @param inProcessContainerIncluded - Flag to decide if container is to be processed
	 * @return Tuple<Integer, String> Result of validation with error messages if any
	 */
	public static Tuple<Integer, String> validateHcDataList(@NotNull List<HatchClerkData> inHcDataList,
	                                                        @NotNull List<List<HatchClerkData>> inOutMultiHCDataList,
			                                                @NotNull IEcMessageHandler inHandler,
	                                                        boolean inProcessContainerIncluded) {
		// First sort the incoming data
		inHcDataList.sort(new HCDataComparator());
		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done sorting HCData list.");
		// A failed validation is only logged; parsing and processing continue with the same data.
		if (!validateSortedHcData(inHcDataList)) {
			LOGGER.warn("failed to validate vector of HC Data.");
		}
		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done validating sorted HCData list.");
		// populate inOutMultiHCDataList by parsing the input
		parseSortedHcDataBySpreader(inHcDataList, inOutMultiHCDataList);
		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done parsing sorted multi-dimensional HCData list.");
		// More than one spreader section means the items move as a multi-lift, so every item is
		// flagged as tandem before the twin check below.
		boolean thisIsAMultilift = inOutMultiHCDataList.size() > 1;

		String errorMessage = "";
		int result = ERROR;
		StringBuilder sbError = new StringBuilder();
		// Process each line of transaction. e.g. a pair of discharges for twins.
		for (List<HatchClerkData> spreaderSection : inOutMultiHCDataList) {

			for (int index = 0; index < spreaderSection.size(); index++) {

				HatchClerkData hcData = spreaderSection.get(index);
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Index: " + index + " hcData: " + hcData.getEventEquipmentId());
				HatchClerkData hcDataNext = (index == spreaderSection.size() - 1) ? null : spreaderSection.get(index + 1);
				if (thisIsAMultilift) {
					hcData.setEventMovedAsTandem(true);
					if (hcDataNext != null) {
						hcDataNext.setEventMovedAsTandem(true);
					}
				}
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Index: " + index + " hcDataNext: " +
						(hcDataNext != null ? hcDataNext.getEventEquipmentId() : null));

				if (hcDataNext != null) {

					Container container = hcData.getEventContainer();
					Container containerNext = hcDataNext.getEventContainer();

					UnitFacilityVisit ufv = hcData.getEventUfv();
					UnitFacilityVisit ufvNext = hcDataNext.getEventUfv();

					// The container's equipment type wins over the visit's basic length. When both
					// are missing the length is null and the pair never becomes TWIN.
					EquipBasicLengthEnum basicLength = container != null ? (container.getEqEquipType().getEqtypBasicLength()) :
							(ufv != null) ? ufv.getBasicLength() : null;
					EquipBasicLengthEnum basicLengthNext =  containerNext != null ? (containerNext.getEqEquipType().getEqtypBasicLength()) :
							(ufvNext != null) ? ufvNext.getBasicLength() : null;

					// Set operation mode to TWIN, if the next HC Data is twin 20
					if (EquipBasicLengthEnum.BASIC20.equals(basicLength) && EquipBasicLengthEnum.BASIC20.equals(basicLengthNext)) {
						hcData.setEventOperation(EClerkOperationModeEnum.TWIN);
						hcDataNext.setEventOperation(EClerkOperationModeEnum.TWIN);

						if (thisIsAMultilift) {
							// A twin pair inside a multi-lift is a quad, e.g. two twin pairs side
							// by side.
							hcData.setEventMovedAsQuad(true);
							hcDataNext.setEventMovedAsQuad(true);
						}

						LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Index: " + index + " Considering this a multi-lift operation. Quad? " +
								hcData.isEventMovedAsQuad());
					}
				}

				List<HatchClerkData> hcDataList = spreaderSection;
				// The whole section is passed, not just hcData, and this runs once per remaining
				// item in it.
				result = inHandler.onPreProcess(hcDataList);
				LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done preProcess for index " + index + " result: " + result);

				// This break leaves only the current section's loop. The next section still runs,
				// and its result replaces this one in the returned tuple, though the error text
				// stays in sbError.
				if (result != SUCCESS) {
					errorMessage = "UnitHandlerUtils: preProcessDischargeBento error.";
					sbError.append(errorMessage).append('\n');
					break;
				}

				if (inProcessContainerIncluded) {

					// Validate process container 1st time because hcData[0] could be either single or twin
					result = inHandler.processContainer(hcData, hcDataList);
					LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done processContainer result: " + result);

					// After a successful container that has a following item, index is advanced so
					// the following item is not taken on its own in the next pass. It is processed
					// here only when both items were marked TWIN.
					if (result == SUCCESS && hcDataNext != null) {
						//Increase index to skip twin 20ft container.
						index++;

						/*
						 * If processed data (hcData) are twin 20s then process the
						 * second one and so on for this set of data.
						 */
						if (EClerkOperationModeEnum.TWIN.equals(hcData.getEventOperation())
								&& EClerkOperationModeEnum.TWIN.equals(hcDataNext.getEventOperation())) {
							result = inHandler.processContainer(hcDataNext, hcDataList);
							LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done processContainer (Twin) result: " + result);
						}

					} else if (result != SUCCESS) {
						// The first message from the thread message collector, when it holds an
						// error, replaces the generic text.
						errorMessage = "UnitHandlerUtils: processContainer error.";
						MessageCollector mc = ContextHelper.getThreadMessageCollector();
						if (mc != null && mc.hasError()) {
							errorMessage = mc.getMessages().get(0).toString();
						}
						sbError.append(errorMessage);
						break;
					}
				}

				// This is skipped for an item whose processing ended in a break.
				inHandler.onPostProcess(result);
			}
		}

		// The result reflects the last step taken. With an empty input list no section exists, so
		// ERROR is returned with an empty message.
		if (result == SUCCESS) {
			LogUtils.forceLogAtDebug(LOGGER, "HC internal processing: Hatch Clerk Data validated");
		} else {
			String errorStr = sbError.toString();
			LogUtils.forceLogAtDebug(LOGGER, "HC internal processing: Error in Hatch Clerk Data validation. " + errorStr);
		}

		return Tuple.create(result, sbError.toString());
	}

	/**
	 * validate incoming data. Check for some reason an elevator operation might not be valid based on the
	 * data (location, lane, truck) we have.
	 *
	 * @param inHCDataList - Hatch clerk data list
	 * @return true if valid operation, otherwise false
	 */
	public static boolean validateSortedHcData(@NotNull List<HatchClerkData> inHCDataList) {

		// Each item is checked against the one before it. Every problem is logged and the loop
		// keeps going, so one call reports all of them.
		boolean noProblemsFound = true;
		boolean theLastLocationWasHeap = false;
		boolean isInitialIteration = true;
		String theLastTruckShortName = null;
		String theLastLane = null;
		String theLastLocSlot = null;
		String theLastCraneLaneTier = null;
		int theNumberOnTruck = 0;
		int theNumberInLane = 0;
		IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");

		for (HatchClerkData hcData : inHCDataList) {
			AbstractBin bin = null;
			boolean isHeapLocation = false;
			// The bin is only looked up when a slot is given, so a yard item without a slot is
			// never treated as heap.
			if (StringUtils.isNotBlank(hcData.getEventLocSlot())) {
				bin = hcData.getEventBin();
			}
			if (LocTypeEnum.YARD.equals(hcData.getEventLocType()) && bin != null) {
				// level 2 of the bin hierarchy is the block
				AbstractBlock block = AbstractBlock.downcast(bin.findAncestorBinAtLevel(2L));

				isHeapLocation = yardUtils.isBlockHeap(block);
				// The first item has nothing to compare with, so the heap check starts with the
				// second.
				if (theLastLocationWasHeap != isHeapLocation && !isInitialIteration) {
					LOGGER.warn(String.format("HC Data Validation failed %s:" +
									"  some to heap (%s) and others not to heap is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							isHeapLocation ? hcData.getEventLocSlot() : theLastLocSlot
					));
					noProblemsFound = false;
				}
			}

			if (StringUtils.isNotBlank(hcData.getEventTruckShortName())) {
				if (StringUtils.isNotBlank(theLastTruckShortName) &&
						!theLastTruckShortName.equals(hcData.getEventTruckShortName())) {
					// Counts consecutive items on the same truck. For trucks A, A, A the count
					// runs 1, 2, 3 and the third item fails.
					theNumberOnTruck = 1;
				} else {
					theNumberOnTruck++;
				}
				if (theNumberOnTruck > 2) {
					LOGGER.warn(String.format("HC Data Validation failed %s:" +
									"  truck %s declared more than two (%d) items",
							hcData.getEventEquipmentId(),
							hcData.getEventTruckShortName(),
							theNumberOnTruck
					));
					noProblemsFound = false;
				}
				// A truck and a lane cannot be mixed. This fails when either this item or the
				// previous one names a lane.
				if (StringUtils.isNotBlank(theLastLane) || StringUtils.isNotBlank(hcData.getEventLane())) {
					LOGGER.warn(String.format("HC Data Validation failed %s: " +
									" truck %s and %s lane is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							hcData.getEventTruckShortName(),
							StringUtils.isEmpty(theLastLane) ? hcData.getEventLane() : theLastLane));
					noProblemsFound = false;
				}
				if ((isHeapLocation || theLastLocationWasHeap) && hcData.getEventType().equals(HatchclerkOperationsEnum.DISCHARGE)) {
					LOGGER.warn(String.format("HC Data Validation failed %s: " +
									" discharge truck %s and %s heap is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							hcData.getEventTruckShortName(),
							isHeapLocation ? hcData.getEventLocSlot() : theLastLocSlot));
					noProblemsFound = false;
				}
				theLastTruckShortName = hcData.getEventTruckShortName();
			} else {
				if (theLastTruckShortName != null && !theLastTruckShortName.isEmpty()) {
					LOGGER.warn(String.format("HC Data Validation failed %s: " +
									" <empty> truck and %s truck is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							theLastTruckShortName));
					noProblemsFound = false;
				}
			}

			if (StringUtils.isNotBlank(hcData.getEventLane())) {
				if (StringUtils.isNotBlank(theLastLane) && !theLastLane.equals(hcData.getEventLane())) {
					try {
						// Lanes must be numeric and adjacent. "3" then "4" passes, "3" then "5"
						// fails with a difference of 2.
						int laneDifference = (Integer.parseInt(theLastLane) - Integer.parseInt(hcData.getEventLane()));
						if (Math.abs(laneDifference) > 1) {
							LOGGER.warn(String.format("HC Data Validation failed %s: " +
											" lane %s not next to lane %s is not physically possible in one lift",
									hcData.getEventEquipmentId(),
									hcData.getEventLane(),
									theLastLane));
							noProblemsFound = false;
						}
						theNumberInLane = 1;
					} catch (NumberFormatException nex) {
						LOGGER.warn(String.format("HC Data Validation failed %s:  Unexpected lane string %s.",
								hcData.getEventEquipmentId(),
								hcData.getEventLane()));
						noProblemsFound = false;
						// An unparsable lane resets the count to 0, so the check below leaves
						// theLastLane at the earlier lane.
						theNumberInLane = 0;
					}
				} else {
					// The same lane as before, or the first lane seen, adds to the count. A third
					// item in one lane fails.
					theNumberInLane++;
				}

				if (theNumberInLane > 2) {
					LOGGER.warn(String.format("HC Data Validation failed %s:" +
									"  %s lane declared more than two (%d) items",
							hcData.getEventEquipmentId(),
							hcData.getEventLane(),
							theNumberInLane
					));
					noProblemsFound = false;
				}
				if (StringUtils.isNotBlank(theLastTruckShortName) ||
						(hcData.getEventTruckShortName() != null && !hcData.getEventTruckShortName().isEmpty())) {
					LOGGER.warn(String.format("HC Data Validation failed %s:" +
									"  %s lane and %s truck is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							hcData.getEventLane(),
							StringUtils.isNotBlank(theLastTruckShortName) ? theLastTruckShortName : hcData.getEventTruckShortName()));
					noProblemsFound = false;
				}
				if ((isHeapLocation || theLastLocationWasHeap) && hcData.getEventType().equals(HatchclerkOperationsEnum.DISCHARGE)) {
					LOGGER.warn(String.format("HC Data Validation failed %s: " +
									" discharge %s lane and %s heap is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							hcData.getEventLane(),
							StringUtils.isNotEmpty(theLastLocSlot) ? theLastLocSlot : hcData.getEventLocSlot()));
					noProblemsFound = false;
				}
				if (theNumberInLane > 0) {
					theLastLane = hcData.getEventLane();
				}
			} else if (StringUtils.isNotBlank(theLastLane)) {
				LOGGER.warn(String.format("HC Data Validation failed %s:" +
								" <empty> lane and %s lane is not physically possible in one lift",
						hcData.getEventEquipmentId(),
						theLastLane));
				noProblemsFound = false;
			}

			if (hcData.getEventTier() != null) {
				// Once a tier has been seen, all later items must carry the same tier. An item
				// with a null tier is not checked, but it is stored as the last tier. Any non-null
				// tier after it then fails, because it differs from null.
				if (!StringUtils.equals(hcData.getEventTier(), theLastCraneLaneTier) && !isInitialIteration) {
					LOGGER.warn(String.format("HC Data Validation failed %s: " +
									" discharge %s tier and %s tier is not physically possible in one lift",
							hcData.getEventEquipmentId(),
							hcData.getEventTier(),
							theLastCraneLaneTier));
					noProblemsFound = false;
				}
			}
			// These updates run for every item, including ones that failed, so each item is
			// compared with its direct predecessor.
			theLastCraneLaneTier = hcData.getEventTier();
			theLastLocSlot = hcData.getEventLocSlot();
			theLastLocationWasHeap = isHeapLocation;
			isInitialIteration = false;
		}
		return noProblemsFound;
	}

	/**
	 * This function iterates over a sorted list of HC data separating them into multiple lists containing the
	 * HC data for a single spreader. The current list is closed and a new one started whenever a change in
	 * truck or lane is detected, or when a lane list already holds two items or involves a 40ft container.
	 * Each closed list is added to inOutHCDataBySpreader.
	 *
	 * @param inHCDataList HC data from elevator panel sorted by lane and tier.
	 * @param inOutHCDataBySpreader inOutHCDataBySpreaderList to be filled in.
	 */
	public static void parseSortedHcDataBySpreader(@NotNull List<HatchClerkData> inHCDataList, @NotNull List<List<HatchClerkData>> inOutHCDataBySpreader) {

		List<HatchClerkData> currentList = new ArrayList<>();
		for (HatchClerkData currentElement : inHCDataList) {

			// The first element always opens a new section.
			if (currentList.isEmpty()) {
				currentList.add(currentElement);
				continue;
			}

			// get last Data from current list
			HatchClerkData lastElement = currentList.get(currentList.size() - 1);

			/*
			 * When this current element uses a different truck or
			 * has a different lane number to the last element
			 * Create a new section and move the current element to the new section.
			 */
			if ((currentElement.getEventTruck() != null && lastElement.getEventTruck() != null &&
					!currentElement.getEventTruck().getCheId().equals(lastElement.getEventTruck().getCheId())) ||
					StringUtils.isNotBlank(currentElement.getEventLane()) &&
							!currentElement.getEventLane().equals(lastElement.getEventLane())) {

				// A truck change only counts when both items have a truck. A lane change only
				// counts when the current item names a lane.
				inOutHCDataBySpreader.add(currentList);
				currentList = new ArrayList<>();
			} else if (StringUtils.isNotBlank(currentElement.getEventLocSlot()) &&
					StringUtils.isNotBlank(currentElement.getEventLane()) &&
					currentElement.getEventTruck() == null) {
				// A spreader section holds at most two 20ft containers
				EquipBasicLengthEnum lastLength = lastElement.getEventUfv() != null ? lastElement.getEventUfv().getBasicLength() : null;
				EquipBasicLengthEnum currentLength = currentElement.getEventUfv() != null ? currentElement.getEventUfv().getBasicLength() : null;
				// Without a truck, a lane section holds at most two items, and a 40ft item always
				// stands alone. Three 20ft items in lane 1 give [a, b] and [c]. A 20ft then a 40ft
				// give [20] and [40].
				if (currentList.size() >= 2
						|| EquipBasicLengthEnum.BASIC40.equals(lastLength)
						|| EquipBasicLengthEnum.BASIC40.equals(currentLength)) {
					inOutHCDataBySpreader.add(currentList);
					currentList = new ArrayList<>();
				}
			}
			currentList.add(currentElement);
		}

		// The open section is added last. An empty input adds nothing.
		if (!currentList.isEmpty()) {
			inOutHCDataBySpreader.add(currentList);
		}

		// Log the last spreader section
		if (!inOutHCDataBySpreader.isEmpty()) {
			List<HatchClerkData> lastSpreaderSection = inOutHCDataBySpreader.get(inOutHCDataBySpreader.size() - 1);
			LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (DEBUG): Last item added to multi-dimensional list " + lastSpreaderSection + " has " + lastSpreaderSection.size() + " items.");
		}
	}

	/**
	 * Get Load event location data. If the operation type is from apron, then event location is yard,
	 * which may be different from the current unit facility visit location
	 *
	 * @param inVesselVisitRef - Vessel reference
	 * @param inLoc            - Location ID
	 * @return Tuple<type of location, location ID> - event location data
	 */
	@NotNull
	public static Tuple<LocTypeEnum, String> getLoadEventLocationData(@NotNull String inVesselVisitRef, @NotNull String inLoc) {
		// A load is recorded against the vessel visit unless the location is on the apron.
		LocTypeEnum evtLocType = LocTypeEnum.VESSEL;
		String evtLocId = inVesselVisitRef;

		// An apron location means the event takes place in the yard rather than on the vessel
		if (LocPosition.isApron(inLoc)) {
			evtLocType = LocTypeEnum.YARD;
			Yard yard = ContextHelper.getThreadYard();
			// Without a thread yard the type becomes YARD, but the id stays the vessel visit
			// reference.
			if (yard != null) {
				evtLocId = yard.getLocId();
			}
		}
		return Tuple.create(evtLocType, evtLocId);
	}

	/**
	 * Get the block name which default position is apron block
	 * @return - block name if found
	 */
	@Nullable
	public static String getApronBlockName() {
		Serializable yardKey = ContextHelper.getThreadYardKey();
		// Without a yard in the thread context there is no apron block to look up.
		if (yardKey == null) {
			LOGGER.error("Yard Key is null");
			return null;
		}

		IArgoYardUtils argoYardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");


		Serializable apronBlockKey = argoYardUtils.findApronBlock(yardKey);
		if (apronBlockKey != null) {
			// The finder returns only a key, so the block is loaded to read its name. Null is
			// returned when either step finds nothing.
			AbstractBlock apronBlock = (AbstractBlock) HibernateApi.getInstance().get(AbstractBlock.class, apronBlockKey);
			if (apronBlock != null) return apronBlock.getBlockName();
		}
		return null;
	}

	// Result codes of the handler operations
	private static int SUCCESS = 0;
	private static int ERROR   = -1;
	private static final Logger LOGGER = Logger.getLogger(UnitHandlerUtils.class);

}
