/*
 * Stands in for a real IEcHandler by answering each request with a canned response from a
 * TestXpsTpcServer, built from the test equipment id, position id, port number and exchange area
 * held on the instance. Requests read through getBentoNode are parsed into a BentoNode, logged,
 * and appended to a static request log that tests can snapshot or clear. Some handlers also change
 * persisted state. Delivery and receival planning can create a planned work instruction on a test
 * road queue. Exchange lane and work instruction updates adjust the first gate move of a truck
 * transaction, and vessel discharge and load events move unit facility visits and progress or
 * complete their work instructions. Static flags set through the static setters are shared by all
 * instances and alter how the next discharge, load or exchange lane update is handled; each is
 * cleared once acted on.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.TestXpsTpcServer;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesManager;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class MockEcHandler implements IEcHandler {
	/**
	 * Only when this is true and _unit is non-null does createWorkInstruction create anything;
	 * otherwise planning calls only build responses.
	 */
	private boolean _createWi;
	/**
	 * Equipment id passed to every TestXpsTpcServer this handler builds; setTestEqId replaces it
	 * after passing the value through SparcsInventoryUtils.stripCheckDigitIfNeeded.
	 */
	private String _testEqId = "TEST1231237";
	/**
	 * Position id passed to every TestXpsTpcServer, and also used by assignPosition as the yard
	 * slot of the receival work instruction.
	 */
	private String _testPosId = "A230.3";
	/**
	 * Handed to the server only in selectEquipmentForDelivery, planDelivery and assignPosition;
	 * null until set.
	 */
	private String _testExchangeAreaId;
	/**
	 * Private and not assigned anywhere in this class, so every TestXpsTpcServer here is built
	 * with port 0.
	 */
	private int _testPortNumber;
	/**
	 * Static, so it is shared by all handler instances; getBentoRequestLog copies it and
	 * clearBentoRequestLog swaps in a new empty list.
	 */
	private static List<BentoNode> _bentoRequestLog = new ArrayList<BentoNode>();
	/**
	 * Subject of any work instruction created by createWorkInstruction, and the unit whose remarks
	 * workInstructionUpdate rewrites.
	 */
	private Unit _unit;
	private static final Logger LOGGER = Logger.getLogger(MockEcHandler.class);

	public static final String TEST_ROAD_QUEUE = "TEST_ROAD_QUEUE";

	// flags that alter how the next incoming messages are handled
	private static boolean ignoreNextCntrMove;
	/**
	 * When true, the first discharge subject to reach the check makes handleVesselDischarge throw
	 * XPS_TPC_ERROR; the flag is cleared just before the throw.
	 */
	private static boolean throwXpsTpcErrorOnNextVesselDischarge;
	/**
	 * Applied to the next discharge subject that has a work instruction, then cleared; it stays
	 * set while subjects without a work instruction are processed.
	 */
	private static LocPosition replanPosForNextVesselDischarge;
	/**
	 * Gkey of the work queue that the next discharge work instruction with a plan is moved to,
	 * then cleared.
	 */
	private static Long switchWqGkeyForNextVesselDischarge;
	/**
	 * When true, the next exchange lane update with a non-blank lane is logged and dropped, and
	 * the flag is cleared; blank-lane updates leave it set.
	 */
	private static boolean ignoreNextExchangeLaneUpdate;

	/**
	 * Key of the request string that xdAssignPosition reads and echoes back into its response.
	 */
	static final String YARD_CONTROL_REQUEST_NAME = "requestName";

	/**
	 * Set the equipment id to use when creating test responses.
	 *
	 * @param inEqId the test container id as a string
	 */
	public void setTestEqId(String inEqId) {
		// A null id leaves the previous value in place, so the default survives a null argument.
		if (inEqId != null) {
			_testEqId = SparcsInventoryUtils.stripCheckDigitIfNeeded(inEqId);
		}
	}

	/**
	 * Set the position id to use when creating test responses.
	 *
	 * @param inPosId
	 */
	public void setTestPosId(String inPosId) {
		// A null id is ignored and the previous position id stays.
		if (inPosId != null) {
			_testPosId = inPosId;
		}
	}

	/**
	 * Set the exchange area id code to use when creating test responses.
	 *
	 * @param inExchangeAreaId
	 */
	public void setTestExchangeAreaId(String inExchangeAreaId) {
		// Unlike the id setters, null is accepted here and clears the exchange area.
		_testExchangeAreaId = inExchangeAreaId;
	}

	/**
	 * Get the last value set for the exchange area id configured for this mock
	 * handler instance.
	 *
	 * @return
	 */
	public String getTestExchangeArea() {
		return _testExchangeAreaId;
	}

	/**
	 * Set the Unit for which work instructions are created and whose remarks
	 * are updated on work instruction updates.
	 * 
	 * @param inUnit
	 */
	public void setUnit(Unit inUnit) {
		_unit = inUnit;
	}

	/**
	 * Set to true to indicate that calls to createWorkInstruction should
	 * create a work instruction.
	 * 
	 * @param inCreateWi
	 */
	public void setCreateWi(boolean inCreateWi) {
		_createWi = inCreateWi;
	}

	public Message selectEquipmentForDelivery(Message inMsg, Yard inYard) {
		BentoNode node;
		try {
			node = getBentoNode(inMsg);
		} catch (BizViolation bve) {
			// This method declares no checked exception, so a parse failure is rewrapped as an
			// unchecked BizFailure.
			throw BizFailure.wrap(bve);
		}
		long tvGkey = node.getLong("tvGkey", 0L);
		node.getLong("tranGkey", 0L);
		String doorDirection = node.getString("ctrDoorDirection", null);
		String ctrTruckPosition = node.getString("ctrTruckPosition", null);
		// The truck visit is loaded by the request's tvGkey, which defaults to 0 when the request
		// carries none.
		CarrierVisit truckCv = (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, tvGkey);
		LocPosition.createTruckPosition(truckCv, ctrTruckPosition, doorDirection);
		node.getString("workQueue", null);
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		xpsServer.setTestExchangeAreaId(_testExchangeAreaId);
		// The response is built from this instance's test fields and the given yard, not from
		// values in the request.
		return xpsServer.createSelectEquipmentResponseMessage();
	}

	public Message planDelivery(Message inMsg, Yard inYard) {
		BentoNode node;
		try {
			node = getBentoNode(inMsg);
		} catch (BizViolation bve) {
			// Parse failures are rewrapped as unchecked BizFailure, as in
			// selectEquipmentForDelivery.
			throw BizFailure.wrap(bve);
		}
		String eqId = node.getString("eqId", null);
		long tvGkey = node.getLong("tvGkey", 0L);
		long tranGkey = node.getLong("tranGkey", 0L);
		String doorDirection = node.getString("ctrDoorDirection", null);
		String ctrTruckPosition = node.getString("ctrTruckPosition", null);
		CarrierVisit truckCv = (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, tvGkey);
		// The planned delivery position is the truck slot and door direction given in the request
		// for the looked-up truck visit.
		LocPosition pos = LocPosition.createTruckPosition(truckCv, ctrTruckPosition, doorDirection);
		node.getString("workQueue", null);
		// Creates a Delivery work instruction to the truck position only after setCreateWi(true)
		// and setUnit with a non-null unit; otherwise this call does nothing.
		createWorkInstruction(tvGkey, tranGkey, eqId, pos, inYard, WiMoveKindEnum.Delivery);
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		xpsServer.setTestExchangeAreaId(_testExchangeAreaId);
		return xpsServer.createPlanDeliveryResponseMessage();
	}

	/**
	 * Unlike the two delivery handlers, a parse failure propagates here as the checked
	 * BizViolation.
	 */
	public Message assignPosition(Message inMsg, Yard inYard) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);
		String eqId = node.getString("eqId", null);
		long tvGkey = node.getLong("tvGkey", 0L);
		long tranGkey = node.getLong("tranGkey", 0L);
		// The receival target is always the configured test position in the given yard, built with
		// EquipBasicLengthEnum.BASIC20, whatever the request asks for.
		LocPosition pos = LocPosition.createYardPosition(inYard, _testPosId, null, EquipBasicLengthEnum.BASIC20, false);
		node.getString("workQueue", null);
		// Same preconditions as planDelivery apply; the created work instruction is a Receival to
		// the test position.
		createWorkInstruction(tvGkey, tranGkey, eqId, pos, inYard, WiMoveKindEnum.Receival);
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		xpsServer.setTestExchangeAreaId(_testExchangeAreaId);
		return xpsServer.createAssignPositionResponseMessage();
	}

	@Override
	public Message xdAssignPosition(@NotNull Message inMsg, @NotNull Yard inYard,
	                                @NotNull String inPredeckedBinName,
	                                @NotNull String inPredeckedTwinBinName) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);

		// Each child node of the request is copied in order into these two slots, so the request
		// may carry at most two containers.
		BentoNode[] container = new BentoNode[2];
		String[] containerId = new String[2];
		LocPosition wiToPos = null;
		boolean shouldDeckAsTwin, shouldDeckToDifferentBlocks = false;

		int ir = 0;
		Iterator niter = node.getNodesIterator();
		while (niter.hasNext()) {
			BentoNode child = (BentoNode) niter.next();
			container[ir] = child;
			containerId[ir] = container[ir].getString("cntrID");
			ir++;
		}

		// A request without any child node is rejected before any unit lookup.
		if (container[0] == null) {
			throw BizFailure.create("No container found in message " + inMsg);
		}

		String yardControlRequest = node.getString(YARD_CONTROL_REQUEST_NAME);
		// Boolean.parseBoolean yields false for a missing value or anything but "true" ignoring
		// case, so twin decking must be asked for explicitly.
		shouldDeckAsTwin = Boolean.parseBoolean(node.getString("deckAsTwin"));

		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		// Only the first container is resolved here, as an active unit in the thread's complex; a
		// missing unit fails with a BizFailure naming the yard.
		Unit yardUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(containerId[0]));
		if (yardUnit == null) {
			throw BizFailure.create(String.format("Could not find active unit %s in yard %s",
					containerId[0], inYard.getYrdName()));
		}

		// The unit must also have a facility visit that is active now, else the same failure is
		// raised.
		final UnitFacilityVisit ufv = yardUnit.getUnitActiveUfvNowActive();
		if (ufv == null) {
			throw BizFailure.create(String.format("Could not find active unit %s in yard %s",
					containerId[0], inYard.getYrdName()));
		}

		// The response carries the to-position of the visit's next work instruction, or null when
		// it has none.
		if (ufv.getNextWorkInstruction() != null) {
			wiToPos = ufv.getNextWorkInstruction().getWiToPosition();
		}

		// Twin decking needs the second container to resolve to an active unit with an active
		// facility visit, else a BizFailure names it.
		if (shouldDeckAsTwin) {

			Unit yardUnit2 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(containerId[1]));
			UnitFacilityVisit ufv2 = null;
			if (yardUnit2 != null) {
				ufv2 = yardUnit2.getUnitActiveUfvNowActive();
			}
			if (ufv2 == null) {
				throw BizFailure.create(String.format("Could not find active unit %s in yard %s",
						containerId[1], inYard.getYrdName()));
			}

			// Different blocks are requested exactly when the two visits report different door
			// directions.
			shouldDeckToDifferentBlocks = ufv.getUfvDoorDirection() != ufv2.getUfvDoorDirection();
		}

		// Unlike the delivery and receival handlers, no exchange area id is set on this server.
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);

		return xpsServer.createXdRequestResponseMessage(containerId[0],
		                                                yardControlRequest,
		                                                wiToPos,
		                                                shouldDeckAsTwin,
				shouldDeckToDifferentBlocks);
	}

	/**
	 * Returns null without parsing the message, so nothing is added to the request log.
	 */
	@Nullable
	@Override
	public Message adviseUnit(Message inMsg, Yard inYard) throws BizViolation {
		return null;
	}

	/**
	 * The message is not parsed or logged; the response comes entirely from the test server.
	 */
	@Override
	public Message xdAdviseUnit(Message inMsg, Yard inYard) throws BizViolation {
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		return xpsServer.createXdAdviseUnitResponseMessage();
	}

	/**
	 * Always returns null; the only effect is on the first gate work instruction of the request's
	 * truck transaction.
	 */
	@Nullable
	@Override
	public Message exchangeLaneUpdate(Message inMsg, Yard inYard) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);

		node.getLong("tvGkey", 0L);
		long tranGkey = node.getLong("tranGkey", 0L);
		String lane = node.getString("exchangeLaneId", "");

		// A blank or missing lane ends the call before the ignore flag is checked, so the flag is
		// not consumed.
		if (StringUtils.isBlank(lane)) {
			return null;
		}

		// One-shot: the flag is cleared, the update is logged and nothing else happens.
		if (ignoreNextExchangeLaneUpdate) {
			MockEcHandler.setIgnoreNextExchangeLaneUpdate(false);
			LogUtils.forceLogAtInfo(MockEcHandler.LOGGER, "ignoring exchange lane update for tran " + tranGkey + " to " + lane +
			                        " as instructed by ignoreNextExchangeLaneUpdate");
			return null;
		}

		// Only the first gate move found for the transaction is updated; no move found means no
		// change.
		List<WorkInstruction> wiList = WorkInstruction.findGateMovesForTruckTransaction(tranGkey);
		if (!wiList.isEmpty()) {
			WorkInstruction wi = wiList.get(0);
			UnitFacilityVisit ufv = wi.getWiUfv();

			// receivals get the lane as operational position of the ufv, deliveries move the wi to the lane
			LocPosition yardPos = LocPosition.createYardPosition(inYard, lane, null, ufv.getBasicLength(), true);
			// Receivals keep their work instruction and only the operational position id of the
			// visit's last known position becomes the lane; deliveries move the work instruction
			// itself to the lane; other move kinds change nothing.
			if (WiMoveKindEnum.Receival.equals(wi.getWiMoveKind())) {
				LogUtils.forceLogAtInfo(MockEcHandler.LOGGER, "updating operational position of " + ufv + " to exchange lane " + yardPos);
				ufv.getUfvLastKnownPosition().updatePosOperationalPosId(lane);
			} else if (WiMoveKindEnum.Delivery.equals(wi.getWiMoveKind())) {
				LogUtils.forceLogAtInfo(MockEcHandler.LOGGER, "updating position of " + wi.describeWi() + " to exchange lane " + yardPos);
				wi.updateWiPosition(yardPos);
			}
		}

		return null;
	}


	/**
	 * Shared parse step for most handlers: the message data is prepared for reading, a BentoNode
	 * is built, logged at info, and appended to the static request log before being returned.
	 */
	private BentoNode getBentoNode(Message inMsg) throws BizViolation {
		inMsg.getData().prepareToRead();
		try {
			BentoNode node = new BentoNode(inMsg);
			_bentoRequestLog.add(node);
			LOGGER.info(node.getName() + ": " + node.writeToBentoTextString());
			return node;
		} catch (IOException e) {
			// An IOException during parsing becomes a BizViolation with XPS_TPC_ERROR, logged with
			// its cause; failed requests are not added to the request log.
			BizViolation bv = BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
			LOGGER.error(bv.getMessage(), e);
			throw bv;
		}
	}

	@Override
	@Nullable
	public Message workInstructionUpdate(Message inMsg, Yard inYard) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);

		long tranGkey = node.getLong("tranGkey", 0L);
		String wiAction = node.getString("wiAction");
		
		// With a unit set, an existing remark is written back unchanged, while a missing remark
		// becomes the action tag; e.g. action activate with no remark gives [wiAction="activate"].
		if (_unit != null) {
			_unit.updateRemarks(_unit.getUnitRemark() != null ? _unit.getUnitRemark() : "[wiAction=\"" + wiAction + "\"]");
		}

		List<WorkInstruction> wiList = WorkInstruction.findGateMovesForTruckTransaction(tranGkey);
		if (!wiList.isEmpty()) {
			WorkInstruction wi = wiList.get(0);
			// Only the activate action changes the first gate move, setting its fetch state to
			// IMMINENT_MOVE; other actions and transactions without moves leave work instructions
			// alone.
			if ("activate".equals(wiAction)) {
				wi.setWiEcStateFetch(WiEcStateEnum.IMMINENT_MOVE);
			}

		}
		
		return null;
	}

	public Message handleVesselDischarge(Message inMsg, Yard inYard, boolean powDispatchExternal) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);
		// These asserts run only when the JVM has assertions enabled; they require node name
		// EcEvent, message id 20010, event type vesselDischarge and an eventSubjects node.
		assert("EcEvent".equals(node.getName()));
		assert(20010 == inMsg.getMessageID());
		
		assert("EcEvent".equals(node.getName()));
		String eventType = node.getString("eventType");
		assert(eventType != null);
		assert("vesselDischarge".equals(eventType));
		
		BentoNode eventSubjects = node.findNode("eventSubjects");
		assert(eventSubjects != null);
		
		Iterator<BentoNode> nodeItr = eventSubjects.getNodesIterator();
		while (nodeItr.hasNext()) {
			BentoNode itrNode = nodeItr.next();
			// Child nodes with any other name are skipped without processing.
			if ("eventSubject".equals(itrNode.getName())) {

				String lane = itrNode.getString("eventLane", null);
				String locType = itrNode.getString("eventLocType", null);
				String locId = itrNode.getString("eventLocId", null);
				String locSlot = itrNode.getString("eventLocSlot", null);
				String che = itrNode.getString("eventChe", null);

				// Asserted subject rules: without a lane the location type must be Y or a che must
				// be given; with a lane a tier must be present and, if non-empty, greater than
				// zero.
				if (lane == null) {
					assert("Y".equals(locType) || che != null);
				} else {
					assert(lane != null);

					String tier = itrNode.getString("eventTier", null);
					assert(tier != null);
					if (!tier.isEmpty()) {
						assert(Integer.valueOf(tier) > 0);
					}
				}


				String unitId = itrNode.getString("eventEquipment");
				UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
				// The unit is found by exact digits of its equipment id, and the next work
				// instruction is taken from its yard visit in the thread's yard.
				SearchResults searchResults = unitFinder.findUfvByExactDigits(unitId, true, false);
				Serializable ufvKey = searchResults.getFoundPrimaryKey();
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvKey);
				WorkInstruction workInstruction = ufv.getUyvForYard(ContextHelper.getThreadYard()).getNextWorkInstruction();

				// Every subject in this message is skipped while the flag is set, because it is
				// only cleared after the loop ends.
				if (ignoreNextCntrMove) {
					LogUtils.forceLogAtInfo(LOGGER, "skipped processing of " + (workInstruction != null ? workInstruction.describeWiInclDispatchStateInfo() : ufv.getPrimaryEqId()) +
					                                " as instructed by ignoreNextCntrMove");
					continue;
				}

				// The throw happens at the first subject reaching this point, so subjects handled
				// earlier in the same message have already been processed.
				if (throwXpsTpcErrorOnNextVesselDischarge) {
					LogUtils.forceLogAtInfo(LOGGER, "will throw XPS_TPC_ERROR instead of processing of "
					                                + (workInstruction != null ? workInstruction.describeWiInclDispatchStateInfo() : ufv.getPrimaryEqId()) +
					                                " as instructed by throwXpsTpcErrorOnNextVesselDischarge");
					MockEcHandler.setThrowXpsTpcErrorOnNextVesselDischarge(false);
					throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
				}

				if (workInstruction != null) {
					// The replanned position is applied before the move below, so the resolved
					// position is compared with the new plan.
					if (replanPosForNextVesselDischarge != null) {
						LogUtils.forceLogAtInfo(LOGGER, "replanned " + workInstruction.describeWiInclDispatchStateInfo() +
						                                " to " + MockEcHandler.replanPosForNextVesselDischarge +
						                                " as instructed by replanPosForNextVesselDischarge");
						workInstruction.updatePosition(MockEcHandler.replanPosForNextVesselDischarge);
						MockEcHandler.setReplanPosForNextVesselDischarge(null);
					}
					// Both the queue association and the WI_WQ_PKEY field are set, to the target
					// queue and its pkey respectively.
					if (switchWqGkeyForNextVesselDischarge != null) {
						WorkQueue diffWq = WorkQueue.hydrate(switchWqGkeyForNextVesselDischarge);
						LogUtils.forceLogAtInfo(LOGGER, "switched " + workInstruction.describeWiInclDispatchStateInfo() +
						                                " from " + workInstruction.getWiWorkQueue() + " to " + diffWq +
						                                " as instructed by switchWqGkeyForNextVesselDischarge");
						workInstruction.updateWiWorkQueue(diffWq);
						workInstruction.setFieldValue(MovesField.WI_WQ_PKEY, diffWq.getWqPkey());
						MockEcHandler.setSwitchWqGkeyForNextVesselDischarge(null);
					}

					// Yard is the default location type; only a TIPC plan for a direct delivery
					// switches it to truck below.
					LocTypeEnum locTypeEnum = LocTypeEnum.YARD;
					LocPosition planPosition = workInstruction.getWiToPosition();
					String n4PlannedPosition = itrNode.getString("eventN4PlannedPosition", null);
					// The unit is moved only when no che is reported and a planned to-position
					// exists; otherwise only the sequence and save steps below run.
					if (che == null && planPosition != null) {

						assert(locSlot != null || lane != null);
						// With no slot and a TIPC plan, the lane becomes the slot; otherwise a
						// direct delivery with a reported planned position uses that value as both
						// location id and slot.
						if (locSlot == null && planPosition.isTIPC()) {
							locSlot = lane;

							if (ufv.isDirectDelivery()) {
								locTypeEnum = LocTypeEnum.TRUCK;
							}

						} else if (ufv.isDirectDelivery() && n4PlannedPosition != null) {
							locSlot = n4PlannedPosition;
							locId = n4PlannedPosition;
						}

						// Orientation is the key of the visit's door direction, or an empty string
						// when it has none.
						String orientation = ufv.getUfvDoorDirection() != null ? ufv.getUfvDoorDirection().getKey() : "";

                        LocPosition locPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(),
                                                                                locTypeEnum,
                                                                                locId,
                                                                                locSlot,
                                                                                orientation,
                                                                                ufv.getBasicLength());
                        // A reported position different from the plan marks the move CARRY_READY
                        // unless it is already being carried, in which case the stage is left as
                        // is; a matching position, or any direct delivery, marks it COMPLETE.
                        if (!workInstruction.getWiToPosition().isSamePosition(locPosition) &&
                            !ufv.isDirectDelivery()) {
                            if (!workInstruction.isBeingCarried()) {
                                workInstruction.updateWiMoveStage(WiMoveStageEnum.CARRY_READY);
                            }
                        } else {
                            workInstruction.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
                        }

                        if (ufv.isDirectDelivery()) {
                            workInstruction.updateMvhsFetchCheId(che);
                            workInstruction.updateMvhsPutCheId(che);

                        }

						// The visit is moved to the resolved position after its work instruction
						// stage has been updated.
						ufv.moveOrCorrectPosition(locPosition, null);
					}

					WorkQueue wiWorkQueue = workInstruction.getWiWorkQueue();
					// A work instruction without a queue, or whose queue has no last sequence
					// number, gets actual sequence 1; otherwise it gets one past the queue's last
					// actual sequence, e.g. 7 gives 8.
					if (wiWorkQueue != null && wiWorkQueue.getLastSequenceNbr() != null) {
						workInstruction.updateWiActualSequence(wiWorkQueue.getLastActualSequenceNbr() + 1L);
					} else {
						workInstruction.updateWiActualSequence(1L);
					}
					HibernateApi.getInstance().saveOrUpdate(workInstruction);
					// Saved and flushed per subject, so pending changes are written to the
					// database before the next subject is looked up.
					HibernateApi.getInstance().flush();

					LOGGER.info("Progressing discharge " + workInstruction.describeWiInclDispatchStateInfo());
				} else {
					LOGGER.warn("Did not find a plan for discharging " + ufv.getPrimaryEqId());
				}
			}
		}
        // Cleared once per message after all subjects; this line is not reached when the throw
        // flag fires.
        setIgnoreNextCntrMove(false);
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		// Every discharge that does not throw gets the same hatchclerk success response.
		return xpsServer.createHatchclerkSuccessMessage();

	}

	public Message handleVesselLoad(Message inMsg, Yard inYard) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);

		// Unlike discharge, a missing eventSubjects node is allowed and every child node is
		// treated as a subject whatever its name.
		BentoNode eventSubjects = node.findNode("eventSubjects");
		if (eventSubjects != null) {
			Collection<BentoNode> eventSubjectNodeColl = eventSubjects.getNodes();
			for (BentoNode eventSubjectNode : eventSubjectNodeColl) {
				String unitId = eventSubjectNode.getString("eventEquipment");
				String locId = eventSubjectNode.getString("eventLocId");
				String locSlot = eventSubjectNode.getString("eventLocSlot");

				UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
				SearchResults searchResults = unitFinder.findUfvByExactDigits(unitId, true, false);
				Serializable ufvKey = searchResults.getFoundPrimaryKey();
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvKey);
				// Load uses the visit's last work instruction, while discharge uses the next one.
				WorkInstruction workInstruction = ufv.getUyvForYard(ContextHelper.getThreadYard()).getLastWorkInstruction();
				LocPosition position = LocPosition.resolvePosition(ufv.getUfvFacility(), LocTypeEnum.VESSEL, locId, locSlot, null, ufv.getBasicLength());
				// The vessel check runs before the ignore flag is examined, so even skipped
				// subjects must resolve to a vessel position.
				if (!position.isVesselPosition()) {
					throw BizFailure.create("Expected vessel position, found " + position + " when attempting to load " + ufv.getPrimaryEqId());
				}

				if (workInstruction != null) {
					if (ignoreNextCntrMove) {
						LOGGER.info("skipped processing of " + workInstruction.describeWiInclDispatchStateInfo() +
						            " as instructed by ignoreNextCntrMove");
					} else if (workInstruction.isN4ToCompleteMove()) {
						LOGGER.warn("skipped completion of " + workInstruction.describeWiInclDispatchStateInfo() +
						            " to " + position + " as instructed by isN4ToCompleteMove");
					} else {
						// The visit is moved and saved first, then the work instruction is
						// completed and saved.
						LOGGER.info("Completing load " + workInstruction.describeWiInclDispatchStateInfo() + " to " + position);
						ufv.moveOrCorrectPosition(position, null);
						HibernateApi.getInstance().saveOrUpdate(ufv);
                        workInstruction.completeForMockTestUnit();
						HibernateApi.getInstance().saveOrUpdate(workInstruction);
					}
				} else {
					// Without a plan the unit is still moved to the reported vessel position,
					// unless the ignore flag is set.
					LOGGER.warn("Did not find a plan for loading " + ufv.getPrimaryEqId() + ", using " + position + " as target");
					if (ignoreNextCntrMove) {
						LOGGER.info("skipped processing of " + ufv.getPrimaryEqId() + " as instructed by ignoreNextCntrMove");
					} else {
						ufv.moveOrCorrectPosition(position, null);
						HibernateApi.getInstance().saveOrUpdate(ufv);
					}
				}
			}
		}
        // Cleared after every subject has been handled, as in discharge.
        setIgnoreNextCntrMove(false);
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);

        return xpsServer.createHatchclerkSuccessMessage();
	}

	public Message handleRailLoad(Message inMsg, Yard inYard) throws BizViolation {
		// Parsed only so the request is logged and recorded; the response is a fixed success.
		getBentoNode(inMsg);

		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);

		return xpsServer.createRailInspSuccessMessage();
	}

	public Message handleRailDischarge(Message inMsg, Yard inYard) throws BizViolation {
		// Parsed only for logging and the request log, as in handleRailLoad.
		getBentoNode(inMsg);

		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);

		return xpsServer.createRailInspSuccessMessage();
	}

	public Message processLoadPositionRequest(Message inMsg, Yard inYard) throws BizViolation {
		BentoNode node = getBentoNode(inMsg);
		String currentMode =  null;
		String twinMode = "twin";
		String pow = null;
		// Only message id 20016 named GetLoadPos is accepted; anything else raises
		// INVALID_LOAD_POS_BENTO_REQUEST.
		if (inMsg.getMessageID() != 20016) {
			throw BizViolation.create(InventoryPropertyKeys.INVALID_LOAD_POS_BENTO_REQUEST, null, "Invalid message ID");
		}
		if (!"GetLoadPos".equals(node.getName())){
			throw BizViolation.create(InventoryPropertyKeys.INVALID_LOAD_POS_BENTO_REQUEST, null,  "Invalid message name");	
		}
		
		pow = node.getString("pow");
		node.getString("vesselVisit");
		currentMode = node.getString("mode");
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Load Position Request Bento message received: " + node.writeToBentoTextString());
		}

		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		BentoNode resultNode = new BentoNode();
		// The response is steered by TbdUnit rows whose TBDU_FLEX_STRING01 is "2" for an error,
		// "1" for assigned units and "3" for candidates; any row marked "2" short-circuits with
		// result -1 and a fixed error message.
		DomainQuery dq = QueryUtils.createDomainQuery(TbdUnit.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(InventoryField.TBDU_FLEX_STRING01, "2"));
		List<TbdUnit> tbdListErr = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);				
		if (tbdListErr != null && !tbdListErr.isEmpty()) {
			resultNode.addInteger("result", -1);
			resultNode.addString("error-message", "POW's Vessel Visit TESTCV does not match TESTCRN1");
			return xpsServer.createLoadPositionRequestResponse(resultNode);
		}
		// Success responses carry result 0 and fixed load positions two apart, starting at
		// loadPos1.
		resultNode.addInteger("result", 0);
		resultNode.addString("loadPos1", "223456");
		dq = QueryUtils.createDomainQuery(TbdUnit.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(InventoryField.TBDU_FLEX_STRING01, "1"));
		List<TbdUnit> tbdList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if(tbdList != null && !tbdList.isEmpty()) {
			resultNode.addLong("tbdGkey1", tbdList.get(0).getTbduGkey());
		}
		
		// A missing or empty mode in the request falls back to the mode stored in the user's
		// session map.
		if (currentMode == null || currentMode.isEmpty()) {
			currentMode = (String) N4MobileUtil.getLocalMapInUserSession("mode");
		}
		// Twin, tandem and quad each add a second position; tbdGkey2 reads the second TbdUnit
		// marked "1", so these modes need at least two such rows.
		if (twinMode.equals(currentMode) || "tandem".equals(currentMode) || "quad".equals(currentMode)) {
			resultNode.addString("loadPos2", "223458");	
			resultNode.addLong("tbdGkey2", tbdList.get(1).getTbduGkey());
		}
		// A third position is added only for tandem or quad and only if the request names cntr3;
		// e.g. tandem with cntr3 yields loadPos1 to loadPos3.
		if ("tandem".equals(currentMode) || "quad".equals(currentMode)) {
			String cntr3 = node.getString("cntr3", null);
			if (cntr3 != null) {
				resultNode.addString("loadPos3", "223460");	
				resultNode.addLong("tbdGkey3", tbdList.get(2).getTbduGkey());
			} 
		}
		// Quad with cntr4 adds the fourth position and needs a fourth TbdUnit marked "1".
		if ("quad".equals(currentMode)) {
			String cntr4 = node.getString("cntr4", null);
			if (cntr4 != null) {
				resultNode.addString("loadPos4", "223462");	
				resultNode.addLong("tbdGkey4", tbdList.get(3).getTbduGkey());
			}
		}
		
		// Compound metafield reaching from a yard visit to its unit's id, used to look up the yard
		// visits of units TESTPLN001 and TESTPLN002.
		MetafieldId uyvUnitId = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UYV_UNIT, InventoryField.UNIT_ID);
	    dq = QueryUtils.createDomainQuery(UnitYardVisit.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(uyvUnitId,"TESTPLN001"));
	    List<UnitYardVisit> uyvList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	    if(uyvList != null && !uyvList.isEmpty()) {
	    	// The yard visit gkeys are returned under ufvGkey1 and ufvGkey2, each only when a
	    	// match exists.
	    	resultNode.addLong("ufvGkey1", uyvList.get(0).getUyvGkey());
		}
	    dq = QueryUtils.createDomainQuery(UnitYardVisit.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(uyvUnitId,"TESTPLN002"));
	    uyvList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	    if(uyvList != null && !uyvList.isEmpty()) {
	    	resultNode.addLong("ufvGkey2", uyvList.get(0).getUyvGkey());
		}
	    
	    dq = QueryUtils.createDomainQuery(TbdUnit.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(InventoryField.TBDU_FLEX_STRING01, "3"));
	    List<TbdUnit> tbdCandidateGkeyList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	    // Candidates are numbered from 1 in query result order, giving candidateTBDGkey1,
	    // candidateTBDGkey2 and so on.
	    int ctr = 1;
	    for (Iterator iterator = tbdCandidateGkeyList.iterator(); iterator.hasNext();) {
	    	TbdUnit tbd = (TbdUnit) iterator.next();
	    	String cGkey = "candidateTBDGkey" + ctr;
	    	resultNode.addLong(cGkey, tbd.getTbduGkey());
				ctr++;
		}	
	    if (LOGGER.isInfoEnabled()) {
			LOGGER.info("createLoadPositionRequestSuccessMessage: " + node.writeToBentoTextString());
		}
		return xpsServer.createLoadPositionRequestResponse(resultNode);
	}

	/* (non-Javadoc)
	 * @see com.talbero.inventory.business.moves.IEcHandler#setTarget(com.talbero.inventory.business.moves.IEcHandler)
	 */
	@Override
	public void setTarget(IEcHandler inTargetHandler) {
		//target has no effect on this mock handler
		
	}

	/**
	 * <p>Create a work instruction using the attributes provided.  The work
	 * instruction is created for the unit given to {@link #setUnit}, and this
	 * method will only create a work
	 * instruction if {@link #setCreateWi} was invoked with a value of true
	 * and {@link #setUnit} was provided with a non-null unit value.  The
	 * work instruction is assigned to a test queue named {@code TEST_ROAD_QUEUE}
	 * which is created if it does not exist.  It is created with the
	 * 'active' flag set to true.</p>
	 * 
	 * @param inTvGkey
	 * @param inTranGkey
	 * @param inEqId
	 * @param inPos
	 * @param inYard
	 * @param inMoveKind
	 */
	private void createWorkInstruction(long inTvGkey, long inTranGkey, String inEqId, LocPosition inPos, Yard inYard, WiMoveKindEnum inMoveKind) {
		// Does nothing unless setCreateWi(true) was called and a unit is set; both are instance
		// state, so each handler instance decides separately.
		if (_createWi && _unit != null) {
			// The work instruction always goes to the yard's TEST_ROAD_QUEUE, which is activated
			// on the way.
			WorkQueue wq = findOrCreateTestRoadQueue(inYard);
			WorkInstruction.findGateMovesForTruckTransaction(inTranGkey);
				WorkInstruction wi = ((MovesManager) Roastery.getBean("movesManager")).createWorkInstruction(_unit, inYard, 1.0, wq, 1);
				// The truck visit and transaction gkeys of the request are stored on the new work
				// instruction.
				wi.setWiTvGkey(inTvGkey);
				wi.setWiTranGkey(inTranGkey);
				wi.updateWiPosition(inPos);
				wi.updateWiMoveKind(inMoveKind);
				// Position and move kind are set first, then the stage is set to PLANNED.
				wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
		}
	}


	private WorkQueue findOrCreateTestRoadQueue(Yard inYard) {
		// The queue is keyed by yard gkey and the fixed name, and is set active on every call,
		// even when it already existed.
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(inYard.getYrdGkey(), TEST_ROAD_QUEUE);
		wq.setActive(Boolean.TRUE);
		return wq;
	}
	
	/**
	 * Clear the static log of Bento messages so a test can be run with known
	 * results instead of an unpredictable mixture of values.
	 */
	public static void clearBentoRequestLog() {
		// A new list replaces the old one, so snapshots already taken with getBentoRequestLog are
		// not emptied.
		_bentoRequestLog = new ArrayList<BentoNode>();
	}

	/**
	 * Get a new list containing the entries of the bento request log
	 * at the time of the invocation.  Can be used to persist the state for
	 * later comparison, e.g., test results.
	 *
	 * @return
	 */
	public static List<BentoNode> getBentoRequestLog() {
		// The list is a copy, so later requests do not appear in it and changes to it do not touch
		// the log; the nodes themselves are shared.
		List<BentoNode> bentoNodes = new ArrayList<BentoNode>();
		bentoNodes.addAll(_bentoRequestLog);
		return bentoNodes;
	}

	@Override
	public Message processNotifyEquipmentDelivery(Message inMsg, Yard inYard)
			throws BizViolation {
		// Parsed only so the request is logged and recorded; the response is a fixed success.
		getBentoNode(inMsg);
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, inYard, _testPosId);
		
		return xpsServer.createNotifyEquipmentDeliverySuccessMessage();
		
	}

    @Override
    public Message planIFTUnitToYard(Message inMsg, Yard inYard) throws BizViolation {
        // Returns null without parsing the message, so nothing is logged or recorded.
        return null;
    }

    @Override
    public Message startNewCraneAct(Message inStartNewActMsg, Yard inThreadYard) throws BizViolation{
		// The server is built with the thread's yard, not the yard passed in.
		TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, ContextHelper.getThreadYard(), _testPosId);

        return xpsServer.createStartCraneActivitySuccessMessage();

    }

    @Override
    public Message stopCurCraneAct(Message inStopCurActMsg, Yard inThreadYard) throws BizViolation{
        // Also built with the thread's yard rather than the yard argument.
        TestXpsTpcServer xpsServer = new TestXpsTpcServer(_testPortNumber, _testEqId, ContextHelper.getThreadYard(), _testPosId);

        return xpsServer.createStartCraneActivitySuccessMessage();

    }

    public static void setIgnoreNextCntrMove(boolean b) {
        // Read by both vessel handlers, which clear it after handling all subjects of a message.
        ignoreNextCntrMove = b;

    }

	public static void setThrowXpsTpcErrorOnNextVesselDischarge(boolean b) {
		// Consumed by the next discharge subject that reaches the check in handleVesselDischarge.
		throwXpsTpcErrorOnNextVesselDischarge = b;
	}

	public static void setReplanPosForNextVesselDischarge(@Nullable LocPosition inPos) {
		// Pass null to cancel a pending replan; otherwise it applies to the next discharge with a
		// work instruction.
		replanPosForNextVesselDischarge = inPos;
	}

	public static void setSwitchWqGkeyForNextVesselDischarge(@Nullable Long inWqGkeyToSwitchTo) {
		// Pass null to cancel a pending switch; the gkey is hydrated as a WorkQueue only when
		// used.
		switchWqGkeyForNextVesselDischarge = inWqGkeyToSwitchTo;
	}

	public static void setIgnoreNextExchangeLaneUpdate(boolean b) {
		// Consumed by the next exchange lane update that carries a non-blank lane.
		ignoreNextExchangeLaneUpdate = b;
	}
}
