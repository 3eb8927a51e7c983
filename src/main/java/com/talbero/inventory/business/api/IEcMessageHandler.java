package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.inventory.business.atoms.EClerkOperationModeEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.units.handler.HatchClerkData;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public interface IEcMessageHandler {

	/**
	 * Name under which the implementation is registered as a bean.
	 */
	String BEAN_ID = "ecMessageHandler";	
	
	Message processMessage(@NotNull final Message inMessage, @NotNull Yard inYard);

	boolean shouldSendMsgToECN4();

	/**
	 * The pre- and post-processing hooks return int results. onPostProcess receives a result as
	 * its argument.
	 */
	int onPreProcess(@NotNull final List<HatchClerkData> inHcDataList);

	int onPostProcess(int inResult);

	/**
	 * Handles one container while the whole work list stays available.
	 */
	int processContainer(@NotNull HatchClerkData inHcData, @NotNull final List<HatchClerkData> inAllWorkList);


	/**
	 * Works out from the crane operation whether the move was a twin and/or tandem vessel lift.
	 * Updating the vessel lift history flags is not implemented yet; only a warning is logged.
	 *
	 * @param inHcData The hatch clerk data the best describes the crane operation being performed
	 */
	default void updateVesselLiftHistoryFlagsIfNeeded(@NotNull HatchClerkData inHcData) {
		//This only applies for operations.  50/50 pair is an IN or an OUT and does neither of these
		if (inHcData.getEventWorkInstruction() != null) {
			// First estimate, taken from the operation mode and the tandem and quad movement
			// flags.
			boolean wasMovedAsTwinVessel = EClerkOperationModeEnum.TWIN.equals(inHcData.getEventOperation());
			boolean wasMovedAsTandemVessel = inHcData.isEventMovedAsTandem() || inHcData.isEventMovedAsQuad();
			// An explicit lift mode overrides both flags, and QUAD counts as both twin and tandem.
			// A null or other lift mode keeps the estimate above.
			LiftModeEnum liftMode = inHcData.getEventLiftMode();
			if (LiftModeEnum.SINGLE.equals(liftMode)) {
				wasMovedAsTwinVessel = false;
				wasMovedAsTandemVessel = false;
			} else if (LiftModeEnum.TWIN.equals(liftMode)) {
				wasMovedAsTwinVessel = true;
				wasMovedAsTandemVessel = false;
			} else if (LiftModeEnum.TANDEM.equals(liftMode)) {
				wasMovedAsTwinVessel = false;
				wasMovedAsTandemVessel = true;
			} else if (LiftModeEnum.QUAD.equals(liftMode)) {
				wasMovedAsTwinVessel = true;
				wasMovedAsTandemVessel = true;
			}
			//We need to add in determining the stakeNbr from the data if we decide that the VesselLiftHistory is worth updating
			//TODO Here we need to handle setting the SingleLashingHappened fields and linearMotionHappened fields
			LOGGER.warn("Not actually updating vessel lift history flags right now. This needs to be implemented...");
			return;
		}
	}

	Logger LOGGER = Logger.getLogger(IEcMessageHandler.class);
}
