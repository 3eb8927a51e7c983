/*
 * Answers incoming bento requests and asks an expert decker for yard positions for containers.
 * processMessage unpacks the request, lets the subclass's parseBentoMessage fill a HatchClerkData
 * list, validates that list, and sends back a response carrying a result code plus either an error
 * message or a plan response. Separately, findDeckedPosition finds the container's active visit
 * and next work instruction, chooses a CHE ID and request type, then calls
 * requestExpertDeckerPosition. That method builds a YardControlRequest bento, sends it through the
 * EC handler, and turns the returned slot strings into yard positions for each container.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EcAlarmTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.bento.IEcBentoHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.api.IEcMessageHandler;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TimeFrameEnum;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.handler.HatchClerkData;
import com.talbero.inventory.business.units.handler.UnitHandlerUtils;
import com.talbero.xpscache.constants.BlockType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply only parseBentoMessage; the request/response flow and the decker position
 * request are shared here. Collaborators such as the bento helper, EC handler and unit finder are
 * looked up as named beans on each call, not held in fields.
 */
public abstract class AbstractEcMessageHandler implements IEcMessageHandler {

	public static final String XD_REQUEST = "XD deck request";
	public static final String INVALID_POS_FROM_XPS_DECKING = "???";

	//YARD_CONTROL_REQUESTS
	static final int YC_REQUEST_FIND_POS_USING_ALLOC = 1;
	/**
	 * Request-type codes. Each is sent as the "requestID" string and selects the "requestName" in
	 * requestExpertDeckerPosition. A code with no case there, such as
	 * YC_REQUEST_FIND_POS_USING_ALLOC, falls to the default branch and yields an empty map.
	 */
	static final int YC_REQUEST_REFINE_PLANNED_POS = 2;
	static final int YC_REQUEST_FIND_POS_FOR_YARD_SHIFT = 3;
	static final int YC_REQUEST_DROP_FLOATING_POSITION = 5;
    /**
     * The default request type in findDeckedPosition. It is also the only code for which container
     * nodes get a "cntrDD" door-direction entry.
     */
    static final int YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE = 8;

	/**
	 * The "requestName" values sent alongside the matching request codes above.
	 */
	static final String YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE_NAME = "FindPositionForVesselDischarge";
	static final String YC_REQUEST_REFINE_PLANNED_POS_NAME = "RefinePlannedPosition";
	/**
	 * Key for the stack to avoid. It is added only for refine and yard-shift requests, and only
	 * when a name is given.
	 */
	static final String YARD_CONTROL_REQUEST_AVOID_STACK = "avoidStack";
	static final String YC_REQUEST_FLOATING_POS_NAME = "DropFloatingPosition";
	static final String YC_REQUEST_FIND_POS_FOR_YARD_SHIFT_NAME = "FindPositionForYardShift";
	/**
	 * Added as a true boolean to every YardControlRequest built by
	 * createBaseBentoForExpertDeckerPositionRequest.
	 */
	static final String YC_RESPONSE_DECKING_RESULT = "DeckingResult";


	/**
	 * Names the response node after the request plus "-Response", so a request named "Foo" gets
	 * "Foo-Response". The reply reuses the incoming message ID so the sender can match it. If
	 * writing fails, the error is logged and the message is returned anyway.
	 */
	@Override
	public
	Message processMessage(@NotNull Message inMessage, @NotNull Yard inYard) {
        IEcBentoHelper bentoHelper = (IEcBentoHelper) Roastery.getBean("ecBentoHelper");
        BentoNode requestNode = bentoHelper.extractBentoFromMessage(inMessage);

        BentoNode responseNode = new BentoNode(requestNode.getName() + "-Response");

        processBentoMessage(requestNode, responseNode);
        LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Response node being wrapped in msg is " + responseNode);

        Message msg = new Message(inMessage.getMessageID());
        try {
            responseNode.writeToStream(msg);
        } catch (IOException e) {
            LOGGER.error("Error writing response bento message to stream", e);
        }

        return msg;
    }

	/**
	 * Implementations return 0 on success and add the parsed entries to inHcDataList; any other
	 * value is written out as the "result" code. On failure an implementation may add child nodes
	 * with a "description", which processBentoMessage uses as the error text.
	 */
	protected abstract int parseBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse,
	                                         final List<HatchClerkData> inHcDataList);

	/**
	 * Fills inOutResponse in place. It always adds an integer "result". A non-zero result also
	 * adds an "error-message"; a zero result goes on to addAnyPlanResponse.
	 */
	void processBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse) {
        int result = 0;
        String outErrorMessage = "";
        final List<HatchClerkData> hcDataList = new ArrayList<HatchClerkData>();

        result = parseBentoMessage(inRequest, inOutResponse, hcDataList);
        LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING STATUS: Done parsing Bento Message");
        LogUtils.forceLogAtDebug(LOGGER, "Result after parseBentoMessage(): " + result);
        // A successful parse that produced no entries is still a failure, reported as -60.
        if (result == 0) {
            if (hcDataList.isEmpty()) {
                result = -60;
                outErrorMessage = "Empty Hatch Clerk Message";
                LOGGER.error(outErrorMessage + " - " + inRequest);
            } else {
                List<List<HatchClerkData>> multiHCDataList = new ArrayList<List<HatchClerkData>>();
                // The validator's code and message replace the parse result, so a clean parse can
                // still end non-zero here.
                Tuple<Integer, String> tupleResult = UnitHandlerUtils.validateHcDataList(hcDataList, multiHCDataList, this, true);
                result = tupleResult.getFirst();
                outErrorMessage = tupleResult.getSecond();
            }
        }
        inOutResponse.addInteger("result", result);
        if (result != 0) {
            // With no message yet, use the "description" of the first child node not named EcAlarm
            // (case-insensitive). For example, children [EcAlarm, X{description="bad"}] give
            // "bad".
            if (outErrorMessage.isEmpty()) {
                String childName = "";
                Collection<BentoNode> childNodes = inOutResponse.getNodes();
                for (BentoNode childNode : childNodes) {
                    childName = childNode.getName();
                    if (childName.equalsIgnoreCase("EcAlarm")) {
                        continue;
                    }
                    outErrorMessage = childNode.getString("description");
                    break;
                }
            }
            // Generic text, so the response always carries a non-empty error-message when result
            // is non-zero.
            if (outErrorMessage.isEmpty()) {
                outErrorMessage = "AbstractEcEventMessageHandler error.";
            }
            inOutResponse.addString("error-message", outErrorMessage);
        } else {
            // Passing null adds nothing here; the call lets overriding subclasses attach their own
            // plan text on success.
            addAnyPlanResponse(null, inOutResponse);
        }
    }

	/**
	 * Adds "clerk-rdt-response" only for non-null, non-empty text.
	 */
	protected void addAnyPlanResponse(@Nullable String inPlanResponse, @NotNull BentoNode inOutResponse) {
        if (inPlanResponse != null && !inPlanResponse.isEmpty()) {
            inOutResponse.addString("clerk-rdt-response", inPlanResponse);
        }
    }

	@Override
	public boolean shouldSendMsgToECN4() {
		throw new RuntimeException("Unimplemented Method shouldSendMsgToECN4!");
	}

	protected void addContainerPlanToResponse(@NotNull Unit inContainer) {
		throw new RuntimeException("Unimplemented Method addContainerPlanToResponse!");
	}

    protected void registerEcAlarm(@NotNull BentoNode inOutResponse, @NotNull EcAlarmTypeEnum inAlarmType, @NotNull String inSubjectName,
                                   @NotNull String inWhere, @NotNull String inUserId, @NotNull String inDescription) {
        throw new RuntimeException("Unimplemented Method registerEcAlarm!");
    }

    protected void registerEcAlarm(@NotNull EcAlarmTypeEnum inAlarmType, @NotNull HatchClerkData inHatchClerkData) {
        throw new RuntimeException("Unimplemented Method registerEcAlarm!");
    }

    protected void registerEcAlarm(@NotNull String inAlarmTypeString, @NotNull HatchClerkData inHatchClerkData) {
        //TBD: Not implemented
    }
	
	/**
	 * Returns null, not an empty map, when the active visit or its next work instruction cannot be
	 * found. Otherwise it returns whatever requestExpertDeckerPosition gives back.
	 */
	protected
	Map<Unit, LocPosition> findDeckedPosition(@NotNull Unit inContainer, @Nullable Unit inContainerTwin, @NotNull TimeFrameEnum inTimeFrameEnum,
	                                          @Nullable PointOfWork inPOW, @Nullable Che inTruck, boolean inShouldDeckAsTwin,
	                                          boolean inShouldDeckToDifferentBlock, boolean inShouldRefinePosition) {
		UnitFacilityVisit ufv = null;
        SearchResults results = null;
        try {
            // The finder's match supplies a primary key, which is then loaded as the
            // UnitFacilityVisit; a BizViolation from either step ends the method with null.
            results = getUnitFinder().findUfvByExactDigits(inContainer.getUnitId(), true, false);
            if (results == null) {
                LOGGER.error("Could not find active ufv for " + inContainer.getUnitId());
                return null;
            }
            ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
        } catch (BizViolation inBizViolation) {
            LOGGER.error("Exception finding decked positionCould not find ufv for " + inContainer.getUnitId(), inBizViolation);
            return null;
        }

		final WorkInstruction wi = ufv.getNextWorkInstruction();
		if (wi == null) {
			LOGGER.error("Could not find WorkInstruction for " + inContainer.getUnitId());
			return null;
		}

		// CHE precedence is the passed truck, then the WI's CHE, then its ITV, then 0. For
		// example, with no truck, no WI CHE and an ITV with ID 42, cheId is 42.
		Che wiChe = wi.getWiChe() != null ? wi.getWiChe() : wi.getWiItv();
		long cheId = inTruck != null ? inTruck.getCheId() : (wiChe != null ? wiChe.getCheId() : 0);
		// An ID of 0 is still sent to the decker; it only triggers a warning.
		if (cheId == 0) {
			LOGGER.warn("Could not find che for WI: " + wi.describeWi() +
			        " . It could be due delayed CHE dispatch. Using dummy CHE ID :0 ");						
		}
		// Refining a planned position takes priority; otherwise the request is for vessel
		// discharge.
		int requestType = YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE;
		if (inShouldRefinePosition) {
			requestType = YC_REQUEST_REFINE_PLANNED_POS;
		}
		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Attempting to call XD with Wi CheId " + cheId);
		Map<Unit, LocPosition> deckingPosition = requestExpertDeckerPosition(wi, inContainer, inContainerTwin, inTimeFrameEnum,
		        inShouldDeckAsTwin, cheId, requestType, null);
		return deckingPosition;
	}
	
	/**
	 * The "deckAsTwin" flag and the second container node are both added only when twin decking is
	 * asked for and a twin is present. A lone container asked to deck as twin is sent as single.
	 * Numeric and boolean values are written as strings.
	 */
	protected BentoNode createBaseBentoForExpertDeckerPositionRequest(@NotNull final Unit inContainer, 
			@Nullable final Unit inContainerTwin, @NotNull final TimeFrameEnum inTimeFrame, final long inCheId, final int inRequestId, 
			boolean inShouldDeckAsTwin, boolean inShouldUpdateWi) {
		if (inShouldDeckAsTwin && inContainerTwin == null) {
		    LOGGER.warn("Request for twin decking made without a second container. Attempting to proceed with decking "
		            + "first container:" + inContainer.getUnitId() + " as single.");
		}
		BentoNode bentoNode =  new BentoNode("YardControlRequest");
    	bentoNode.addString("requestID", Integer.toString(inRequestId));
    	bentoNode.addString("cheID", Long.toString(inCheId));
    	bentoNode.addString("timeFrame", inTimeFrame.getKey());
    	bentoNode.addString("deckAsTwin", Boolean.toString(inShouldDeckAsTwin && inContainerTwin != null));
    	bentoNode.addString("updatePlan", Boolean.toString(inShouldUpdateWi));
    	bentoNode.addBoolean(YC_RESPONSE_DECKING_RESULT, true);
    	BentoNode containerBentoNode = new BentoNode("container");
    	containerBentoNode.addString("cntrID", inContainer.getUnitId());
    	// Door direction is sent only for vessel-discharge requests, and only when the active
    	// visit has one.
    	if (inRequestId == YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE) {				
			UnitFacilityVisit ufv = inContainer.getUnitActiveUfvNowActive();
			if (ufv != null && ufv.getUfvDoorDirection() != null) {
				containerBentoNode.addString("cntrDD", ufv.getUfvDoorDirection().getKey());
			}			
		}
    	bentoNode.addChildNode(containerBentoNode);    	

    	if (inShouldDeckAsTwin && inContainerTwin != null) {    		
    		BentoNode twinContainerBentoNode = new BentoNode("container");
    		twinContainerBentoNode.addString("cntrID", inContainerTwin.getUnitId());
    		if (inRequestId == YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE) {				
    			UnitFacilityVisit twinUfv = inContainerTwin.getUnitActiveUfvNowActive();
    			if (twinUfv != null && twinUfv.getUfvDoorDirection() != null) {
    				twinContainerBentoNode.addString("cntrDD", twinUfv.getUfvDoorDirection().getKey());
    			}			
    		}
    		bentoNode.addChildNode(twinContainerBentoNode);
    	}
    	return bentoNode;
	}
	
	/**
	 * The returned map is empty for an unknown request ID or a stream write failure. Otherwise it
	 * holds inContainer, mapped to null when no slot came back, and, for twin decking, the twin as
	 * well. The base request is always built with updatePlan false.
	 */
	protected Map<Unit, LocPosition> requestExpertDeckerPosition(@Nullable final WorkInstruction inWorkInstruction, 
			@NotNull final Unit inContainer, @Nullable final Unit inContainerTwin, @NotNull final TimeFrameEnum inTimeFrame, 
			final boolean inShouldDeckAsTwin,final long inCheId, final int inRequestId, final String inAvoidStackName) {    	    	
    	Map<Unit, LocPosition> deckingPositions = new HashMap<Unit, LocPosition>();
    	BentoNode requestNode = createBaseBentoForExpertDeckerPositionRequest(inContainer, inContainerTwin, inTimeFrame,
    	        inCheId, inRequestId, inShouldDeckAsTwin, false);
		String predeckedBinName = "";
		String predeckedTwinBinName = "";
    	
    	switch (inRequestId) {
			case YC_REQUEST_REFINE_PLANNED_POS:
				requestNode.addString("requestName", YC_REQUEST_REFINE_PLANNED_POS_NAME);
				if (inAvoidStackName != null) {
					requestNode.addString(YARD_CONTROL_REQUEST_AVOID_STACK, inAvoidStackName);
				}
				break;
			case YC_REQUEST_DROP_FLOATING_POSITION:
				requestNode.addString("requestName", YC_REQUEST_FLOATING_POS_NAME);
				break;
			case YC_REQUEST_FIND_POS_FOR_YARD_SHIFT:
				requestNode.addString("requestName", YC_REQUEST_FIND_POS_FOR_YARD_SHIFT_NAME);
				if (inAvoidStackName != null) {
					requestNode.addString(YARD_CONTROL_REQUEST_AVOID_STACK, inAvoidStackName);
				}
				break;

			case YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE:				
				// Sends "wheeled" as the wheeled block type when the WI's destination is wheeled,
				// and as an empty string otherwise.
				String wheeledBlock = inWorkInstruction.getWiToPosition().isWheeled() ? BlockType.WHEELED.toString() : "";
				requestNode.addString("requestName", YC_REQUEST_FIND_POS_FOR_VESSEL_DISCHARGE_NAME);
				requestNode.addString("wheeled", wheeledBlock);
				// The slot of the WI's current position goes to xdAssignPosition alongside the
				// request as the predecked bin.
				predeckedBinName = inWorkInstruction.getWiPosition().getPosSlot();
				if (inShouldDeckAsTwin && inContainerTwin != null) {
					// Lookup failures for the twin are only logged; predeckedTwinBinName then
					// stays empty and the request still goes out.
					try {
						UnitFacilityVisit twinUfv = null;
						SearchResults results = getUnitFinder().findUfvByExactDigits(inContainerTwin.getUnitId(), true, false);
				        if(results != null) {
				        	twinUfv = (UnitFacilityVisit) HibernateApi.getInstance()
				        			    .load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
				        	if(twinUfv != null) {				        		
				        			WorkInstruction twinWi = twinUfv.getNextWorkInstruction();
				        			if (twinWi != null) {
				        				predeckedTwinBinName = twinWi.getWiPosition().getPosSlot();
				        			}
				        			else {
				        				LOGGER.error("ShouldDeckAsTwin; twinWi is NULL");
				        			}
				        		}
				        		else {
				        			LOGGER.error("ShouldDeckAsTwin; twinUfv is NULL");
				        		}
				        }
				        else {
				        	LOGGER.error("Could not find active ufv for " + inContainerTwin.getUnitId());
				        }						
					} catch (BizViolation inBizViolation) {
						LOGGER.error("Error in finding twin container by digits " + inContainerTwin.getUnitId() + 
								" predeckedTwinBinName considered empty ");
					}
				}
				break;
			default:
				LOGGER.error(String.format("requestExpertDeckerPosition- Invalid Request Id : %s", inRequestId));
				return deckingPositions;
		}
    	
    	LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Bento message for XD request is " + requestNode);

    	int messageId = 16001;
    	LocPosition suggestedPosition = null;
        LocPosition twinPosition = null;
    	Message msg = new Message(messageId);
    	IEcHandler ecHandler = getEcHandler();
    	try {
    		// A write failure returns the still-empty map.
    		requestNode.writeToStream(msg);
    	} catch (IOException e) {
    		LOGGER.error(String.format("Error writing discharge unit bento message to stream %s", e.getLocalizedMessage()));
    		return deckingPositions;
    	}
    	try {
    		// Both the decker call and response parsing run against the yard bound to the current
    		// thread.
    		Message resultFromXd = ecHandler.xdAssignPosition(msg, ContextHelper.getThreadYard(), predeckedBinName, predeckedTwinBinName);
    		BentoNode responseNode = extractRequestBentoFromMessage(resultFromXd);
    		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Bento message response after XD request is " + responseNode);
    		// A missing "csBinSlot" reads as "" and maps the container to null. This lets callers
    		// tell "no slot suggested" apart from a request that never got a response.
    		String suggestPositionString = responseNode.getString("csBinSlot", "");
    		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Resolving suggested position " + suggestPositionString);    		
    		if (suggestPositionString.isEmpty()) {
    			deckingPositions.put(inContainer, null);
    		}
    		else {
    			suggestedPosition = resolveDeckingPosition(inWorkInstruction, inContainer, suggestPositionString);
    			
    			deckingPositions.put(inContainer, suggestedPosition);    		
    		}
    		if (inShouldDeckAsTwin && inContainerTwin != null) {
    			String twinPositionString = responseNode.getString("csTwinBinSlot", "");
        		LogUtils.forceLogAtDebug(LOGGER, "BENTO PROCESSING (Debug): Resolving twin position " + twinPositionString);
        		if (twinPositionString.isEmpty()) {
        			deckingPositions.put(inContainerTwin, null);
        		}
        		else {
        			// The twin's position is resolved with the first container's work instruction,
        			// so its facility, door direction and basic length come from that WI's data.
        			twinPosition = resolveDeckingPosition(inWorkInstruction, inContainerTwin, twinPositionString);
        			deckingPositions.put(inContainerTwin, twinPosition);  
        		}			
    		}    		
    	}
    	catch (Throwable t) {
    		// Any failure, including one while resolving positions, returns the map with whatever
    		// entries were already put.
    		LOGGER.error(String.format("Assign Position failed. Exception : %s", t.getMessage()), t);
    		return deckingPositions;
    	}

    	return deckingPositions;
    }
    
    /**
     * With a WI, it uses the WI's facility, door direction and visit basic length; without one, it
     * uses the container's facility and basic length with UNKNOWN door direction. It always
     * resolves as a YARD location in the thread's yard.
     */
    private static LocPosition resolveDeckingPosition(@Nullable WorkInstruction inWorkInstruction, @NotNull Unit inContainer,
                                                      String inPositionString) {
        if (inWorkInstruction != null) {
            return LocPosition.resolvePosition(inWorkInstruction.getWiFacility(), LocTypeEnum.YARD, ContextHelper.getThreadYardId(),
                    inPositionString, inWorkInstruction.getWiDoorDirection().getKey(), inWorkInstruction.getWiUfv().getBasicLength());
        }
        return LocPosition.resolvePosition(inContainer.getLocFacility(), LocTypeEnum.YARD, ContextHelper.getThreadYardId(),
                inPositionString, DoorDirectionEnum.UNKNOWN.getKey(), inContainer.getBasicLength());
    }

    private static IEcHandler getEcHandler() {
        IEcHandler ec = (IEcHandler) Roastery.getBean("ecHandler");
        return ec;
    }
    
    /**
     * Readies the message's data stream before the BentoNode is built from the message.
     */
    private static BentoNode extractRequestBentoFromMessage(Message inMsg) throws Exception{
    	BentoNode bentoNode = null;
    	MemoryStream mStream = inMsg.getData();
 	   	mStream.prepareToRead();
 	   	bentoNode = new BentoNode(inMsg);
 	   	return bentoNode;
        }
    
    /**
     * Public and static, so callers outside this hierarchy can share the same bean lookup used for
     * both the container and twin visit searches.
     */
    public static UnitFinder getUnitFinder() {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        return unitFinder;
    }     	    

    private static final Logger LOGGER = LogManager.getLogger(AbstractEcMessageHandler.class);
}
