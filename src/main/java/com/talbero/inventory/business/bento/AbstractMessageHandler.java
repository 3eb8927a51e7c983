/*
 * Narrows the decker and message base for crane-side handlers. It keeps parseBentoMessage
 * abstract, now with a non-null list parameter, and adds crane-related hooks for subclasses. It
 * also adds a protected _hasCraneActivityEntry flag for subclasses.
 */
package com.talbero.inventory.business.bento;

import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.community.bento.BentoNode;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.handler.HatchClerkData;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractMessageHandler extends AbstractEcMessageHandler {

	public AbstractMessageHandler(@NotNull Object inSessionReference) {
		throw new RuntimeException("Unimplemented Method AbstractHCBentoMessageHandler!");
	}

	/**
	 * Does no setup; all state here is the field default below.
	 */
	public AbstractMessageHandler() {
	}
    

	@Override
	protected abstract int parseBentoMessage(@NotNull BentoNode inRequest, @NotNull BentoNode inOutResponse,
											 @NotNull List<HatchClerkData> inHcDataList);

    protected WorkShift
    findMyCraneShift(final int inCraneRef, @NotNull final String inVesselCode) {
		throw new RuntimeException("Unimplemented Method findMyCraneShift!");
    }

    /**
     * Empty hook; subclasses override it to act on the crane.
     */
    protected void
    completeCraneEntry(@NotNull final Che inCrane) {
    }

	protected void
	updatePowQcStatus(final int inWhichTask, @NotNull final Unit inContainer, @NotNull final PointOfWork inPOW) {
		throw new RuntimeException("Unimplemented Method updatePowQcStatus!");
	}

	/**
	 * Starts false, and nothing in these classes sets it, so any change comes from subclasses.
	 */
	protected
	boolean _hasCraneActivityEntry = false;

	private static final Logger LOGGER = LogManager.getLogger(AbstractMessageHandler.class);

}
