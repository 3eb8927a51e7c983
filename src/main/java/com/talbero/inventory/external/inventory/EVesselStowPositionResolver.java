package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.external.argo.EArgoInterceptor;

import java.util.Map;

/**
 * Client APIs for getting resolved vessel stow position in case of
 * invalid, partial or stow position mismatch to plan scenarios
 * from reported position
 *
 */

public interface EVesselStowPositionResolver extends EArgoInterceptor {

    /**
     * Each value equals the name of the resolver method declared below.
     */
    public static final String INV_VSL_STOW_INVALID_POS_RESOLVER = "resolveStowPosForInvalidReportedPos";
    public static final String INV_VSL_STOW_PARTIAL_POS_RESOLVER = "resolveStowPosForPartialReportedPos";
    public static final String INV_VSL_STOW_MISMATCH_TO_PLAN_POS_RESOLVER = "resolveStowPosOnMismatchToPlan";

    String IS_WQ_CONFIGURED           = "wqConfigured";
    String METHOD                     = "method";
    String REPORTED_POS_STOW_FACTOR   = "stowFactor";
    String VSL_STOW_UFV               = "unitFacilityVisit";
    String VSL_STOW_POS_RESOLVER_EXTENSION_NAME  = "VesselStowPositionResolver";
    String QC_CHE = "qcChe";

    /**
     * These are the sources a resolver can take the stow position from.
     */
    public enum PositionOption {
        PLANNED_POSITION,
        REPORTED_POSITION,
        PLANNED_BAY_DECK_POSITION,
        REPORTED_BAY_PLANNED_DECK_POSITION
    }

    /**
     * These are the reported-position problems. The option maps returned below pair each one with
     * a PositionOption.
     */
    public enum VesselStowException {
        INVALID_POS,
        PARTIAL_POS_WITH_BAY,
        PARTIAL_POS_WITHOUT_BAY,
        MISMATCH_PLAN_NO_STOW_FACTOR,
        MISMATCH_PLAN_SAME_STOW_FACTOR,
        MISMATCH_PLAN_DIFF_STOW_FACTOR
    }

    /**
     * Resolve the vessel stow position from an invalid reported position.
     *
     * @return LocPosition resolved position
     */
    public LocPosition resolveStowPosForInvalidReportedPos();

    /**
     * Resolve the vessel stow position from a partial reported position.
     *
     * @return LocPosition
     */
    public LocPosition resolveStowPosForPartialReportedPos();

    /**
     * Resolve the vessel stow position from the reported position,
     * if it mismatches to the plan position.
     *
     * @return LocPosition
     */
    public LocPosition resolveStowPosOnMismatchToPlan();

    /**
     * Gets the position options to be used when the vessel is configured.
     *
     * @return Map<VesselStowException, PositionOption>
     */
    Map<VesselStowException, PositionOption> getOptionsForConfiguredVessel();

    /**
     * Gets the position options to be used when the vessel is unconfigured.
     *
     * @return Map<VesselStowException, PositionOption>
     */
    Map<VesselStowException, PositionOption> getOptionsForUnConfiguredVessel();
}
