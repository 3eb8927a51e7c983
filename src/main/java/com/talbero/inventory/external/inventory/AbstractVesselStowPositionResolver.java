/*
 * Resolves which vessel stow position to use when a reported position is invalid, incomplete or
 * disagrees with the plan, and records an error event for each case. executeInternal stores the
 * caller's parameter map in _inputParams and then dispatches on its "method" entry; every accessor
 * reads from that map, so it must be set before any resolve method runs. Each resolve method
 * classifies the case as a VesselStowException and getPositionToUseForException maps it to a
 * PositionOption through the overridable option maps, falling back to the static defaults. The
 * position stored under that option's name is returned after a translated message and a service
 * event are recorded.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.external.framework.AbstractGeneralN4CodeExtension;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryServicesUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.rules.EventType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;

/**
 *
 *  This class is base class that implements EVesselStowPositionResolver interface
 *
 */
public class AbstractVesselStowPositionResolver extends  AbstractGeneralN4CodeExtension implements EVesselStowPositionResolver {

    /**
     * Parameter map of the current call, replaced on each executeInternal call and read by every
     * accessor; it holds positions keyed by PositionOption name plus the qcChe, unitFacilityVisit,
     * stowFactor and wqConfigured entries.
     */
    private Map<String, Object> _inputParams;

    /**
     * Method for executing method defined using method key.
     *
     * @param inParams :- Parameters required for executing referenced methods
     * @return Result of method executed.
     */
    public final Object executeInternal(Map<String, Object> inParams) {
        // The "method" entry must be a String naming one of the three resolve methods; a null
        // value makes the string switch below throw a NullPointerException.
        String method = (String) inParams.get("method");
        // Must run before the dispatch, because the resolve methods read all their inputs through
        // _inputParams.
        initialize(inParams);

        switch (method) {

            case "resolveStowPosForInvalidReportedPos":
                return resolveStowPosForInvalidReportedPos();
            case "resolveStowPosForPartialReportedPos":
                return resolveStowPosForPartialReportedPos();
            case "resolveStowPosOnMismatchToPlan":
                return resolveStowPosOnMismatchToPlan();
            // Unknown names are logged and yield null instead of a position.
            default:
                log(Level.ERROR,"Invalid method "+method+", not handled");
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocPosition resolveStowPosForInvalidReportedPos() {
       // For INVALID_POS both default maps pick PLANNED_BAY_DECK_POSITION, so unless an override
       // says otherwise the entry stored under that name is returned.
       LocPosition posToUse =  getPositionToUseForException(VesselStowException.INVALID_POS);

        // The message is built in the user's locale from the reported position, the chosen
        // position and the unit visit; the chosen position is null if the parameters lack an entry
        // for the chosen option.
        String msg = MessageTranslatorUtils.getMessage(getMessageTranslator(),
                InventoryPropertyKeys.ERROR_INVALID_REPORTED_UNIT_STOW_POSITION,
                getReportedVesselPosition(),
                posToUse,
                getUnitFacilityVisit());

        // A failure to record is only logged inside recordServiceEvent, so the chosen position is
        // still returned.
        recordServiceEvent(EventEnum.CHE_ERROR_REPORTED_STOW_POSITION_INVALID,
                posToUse,
                msg);


        return posToUse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocPosition resolveStowPosForPartialReportedPos() {

        LocPosition posToUse = null;

        // Only a slot string of exactly two characters selects PARTIAL_POS_WITH_BAY: "12" takes
        // that branch, while "123", an empty string or a null slot (StringUtils.length gives 0 for
        // null) takes PARTIAL_POS_WITHOUT_BAY. The reported position itself must be present.
        if (StringUtils.length(getReportedVesselPosition().getPosSlot()) == 2) {
             posToUse = getPositionToUseForException(VesselStowException.PARTIAL_POS_WITH_BAY);
        } else {
             posToUse = getPositionToUseForException(VesselStowException.PARTIAL_POS_WITHOUT_BAY);
        }

        String msg = MessageTranslatorUtils.getMessage(getMessageTranslator(),
                InventoryPropertyKeys.ERROR_INCOMPLETE_REPORTED_UNIT_STOW_POSITION,
                getReportedVesselPosition(),
                posToUse,
                getUnitFacilityVisit());

        recordServiceEvent(EventEnum.CHE_ERROR_REPORTED_STOW_POSITION_INCOMPLETE,
                posToUse,
                msg);

        return posToUse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LocPosition resolveStowPosOnMismatchToPlan() {

        LocPosition posToUse = null;
        // A null stow factor is treated as a slot with nothing planned to it; otherwise the slot's
        // factor is compared with the unit visit's own.
        String stowFactor = getStowFactorForReportedSlot();

        if (stowFactor == null) {
            //equipment being planned to an unplanned slot
            log(Level.WARN,"Attempting to load the container "+getUnitFacilityVisit()+" to a unplanned slot");

            // With the default maps all three mismatch cases return the reported position.
            posToUse = getPositionToUseForException(VesselStowException.MISMATCH_PLAN_NO_STOW_FACTOR);

            // The stow factor passed to the message is null on this branch.
            String msg = MessageTranslatorUtils.getMessage(getMessageTranslator(),
                    InventoryPropertyKeys.ERROR_REPORTED_STOW_POSITION_MISMATCH_TO_PLAN,
                    getReportedVesselPosition(),
                    getStowFactorForReportedSlot(),
                    posToUse,
                    getUnitFacilityVisit());

            recordServiceEvent(EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_UNKNOWN_STOW_FACTOR,
                    posToUse,
                    msg);

            return posToUse;
        }

        String ufvStowFactor = getUnitFacilityVisit().getUfvStowFactor();

        // The comparison is exact and case-sensitive, and a null unit stow factor never equals the
        // slot's non-null one, so it falls through to the different-factor case. Example: slot "A"
        // with unit "A" is the same case; slot "A" with unit "a" is the different case.
        if (stowFactor.equals(ufvStowFactor)) {
            log(Level.INFO,"Stow factor ["+ufvStowFactor +"] for "+getUnitFacilityVisit()+" matches " +
                            "stow factor ["+stowFactor+"] of equipment planned to slot ["+getReportedVesselPosition()+"]");

            //Planned slot with similar STF
            posToUse = getPositionToUseForException(VesselStowException.MISMATCH_PLAN_SAME_STOW_FACTOR);

            String msg = MessageTranslatorUtils.getMessage(getMessageTranslator(),
                    InventoryPropertyKeys.ERROR_REPORTED_STOW_POSITION_MISMATCH_TO_PLAN,
                    getReportedVesselPosition(),
                    getStowFactorForReportedSlot(),
                    posToUse,
                    getUnitFacilityVisit());

            recordServiceEvent(EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_SAME_STOW_FACTOR,
                    posToUse,
                    msg);
            return posToUse;
        }

        log(Level.WARN,"Stow factor ["+ufvStowFactor +"] for "+getUnitFacilityVisit()+" does not match " +
                        "stow factor ["+stowFactor+"] of equipment planned to slot ["+getReportedVesselPosition()+"]");

        //Planned slot with different STF
        posToUse = getPositionToUseForException(VesselStowException.MISMATCH_PLAN_DIFF_STOW_FACTOR);

        String msg = MessageTranslatorUtils.getMessage(getMessageTranslator(),
                InventoryPropertyKeys.ERROR_REPORTED_STOW_POSITION_MISMATCH_TO_PLAN,
                getReportedVesselPosition(),
                getStowFactorForReportedSlot(),
                posToUse,
                getUnitFacilityVisit());

        recordServiceEvent(EventEnum.CHE_ERROR_POS_MISMATCH_TO_PLAN_DIFF_STOW_FACTOR,
                posToUse,
                msg);

        return posToUse;
    }


    /**
     * Convenience method for recording service events.
     *
     * @param inEventEnum      -  event
     * @param inLocPosition    -  loc position
     * @param inEcAlarmMessage -  comments
     */

    private void recordServiceEvent(@NotNull EventEnum inEventEnum, @NotNull LocPosition inLocPosition,
                                    @NotNull String inEcAlarmMessage) {
        // Only the QC CHE, unit visit, resolved event type and message reach the service; a
        // BizViolation is logged rather than rethrown so the calling resolve method still returns
        // its position.
        try {
            InventoryServicesUtils.recordServiceEventOnCheException(getQcChe(), getUnitFacilityVisit(),
                    EventType.resolveIEventType(inEventEnum), inEcAlarmMessage);
        } catch (BizViolation inBizViolation) {
            log(Level.ERROR, "Exception recording service event of type " + inEventEnum + " for Che: " + getQcChe() + " - " + inBizViolation);
        }
    }

    /**
     * Looks up the translator for the current thread user's locale through the
     * messageTranslatorProvider bean on every call, so a thread user context must be present.
     */
    private static MessageTranslator getMessageTranslator() {
        Locale locale = ContextHelper.getThreadUserContext().getUserLocale();
        //we initialize the message translator with the portal application context default bean (taken from spring config)
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        return translatorProvider.getMessageTranslator(locale);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Map<VesselStowException, PositionOption> getOptionsForConfiguredVessel() {
        // Returns the shared static default map itself, not a copy; subclasses override this to
        // supply their own options, and only the cases present in the returned map take precedence
        // over the defaults.
        return DEFAULT_OPTIONS_CONFIGURED_VESSEL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<VesselStowException, PositionOption> getOptionsForUnConfiguredVessel() {
        // Counterpart for unconfigured work queues, also returning the shared static map.
        return DEFAULT_OPTIONS_UNCONFIGURED_VESSEL;
    }

    /**
     * Method returns the QC CHE
     *
     * @return
     */
    protected final Che getQcChe() {
        return (Che) _inputParams.get("qcChe");
    }

    /**
     * Method returns Reported position
     * @return
     */

    protected final LocPosition getReportedVesselPosition() {
        // Positions are stored under PositionOption names, the same keys
        // getPositionToUseForException reads, so REPORTED_POSITION is reachable both here and as a
        // chosen option.
        return (LocPosition) _inputParams.get(PositionOption.REPORTED_POSITION.toString());
    }

    /**
     * Method returns Planned position
     * @return
     */
    protected final LocPosition getPlannedVesselPosition() {
        return (LocPosition) _inputParams.get(PositionOption.PLANNED_POSITION.toString());
    }

    /**
     * Method returns unit facility visit
     * @return
     */

    protected final UnitFacilityVisit getUnitFacilityVisit() {
        return (UnitFacilityVisit) _inputParams.get("unitFacilityVisit");
    }

    /**
     * Method returns stow factor of the reported slot
     * @return
     */

    protected final String getStowFactorForReportedSlot() {
        // Null when no stow factor was supplied, which resolveStowPosOnMismatchToPlan treats as an
        // unplanned slot.
        return (String)_inputParams.get("stowFactor");
    }

    /**
     * Method returns whether the vessel work queue is configured
     * @return
     */

    protected final boolean isWqConfigured() {
        // A missing wqConfigured entry means unconfigured; when present the value must be a
        // non-null Boolean, since it is unboxed.
        if (_inputParams.containsKey("wqConfigured")) {
            return (Boolean) _inputParams.get("wqConfigured");
        }
        return false;
    }

    /**
     * This method gets called to determine the set of options available
     * for a configured work queue for each of the defined scenarios.
     * This allows for customers to merge his existing options with the default.
     *
     * @return
     */

    protected Map<VesselStowException, PositionOption> getDefaultOptionsForConfiguredVessel() {
        // Returns a new HashMap copy, so a subclass can add or replace entries and return it from
        // getOptionsForConfiguredVessel without altering the shared defaults.
        return new HashMap<>(DEFAULT_OPTIONS_CONFIGURED_VESSEL);
    }


    /**
     * This method gets called to determine the set of options available for unconfigured work queue for all defined scenarios.
     * This allows for customers to merge his existing options with the default.
     *
     * @return
     */
    protected Map<VesselStowException, PositionOption> getDefaultOptionsForUnConfiguredVessel() {
        // Like the configured variant: a modifiable copy of the unconfigured defaults.
        return new HashMap<>(DEFAULT_OPTIONS_UNCONFIGURED_VESSEL);
    }

    /**
     * Internal method to initialize N4 extension callback
     * @param inParams
     */
    private void initialize(Map<String, Object> inParams) {
        _inputParams = inParams;
    }

    /**
     * Function to arrive at the option based on the exception case
     * @param inExceptionCase
     * @return
     */
    private LocPosition getPositionToUseForException(VesselStowException inExceptionCase) {

        // The work-queue flag only selects which option map is consulted; lookup and fallback are
        // the same on both branches.
        if (isWqConfigured()) {
            //vessel work queue is configured

            Map<VesselStowException , PositionOption> userOptions =  getOptionsForConfiguredVessel();
            PositionOption optionForConfigVessel = null;

            // A case missing from the override's map falls back to the default, e.g. an override
            // holding only INVALID_POS -> REPORTED_POSITION still resolves PARTIAL_POS_WITH_BAY to
            // REPORTED_BAY_PLANNED_DECK_POSITION. Values in the map must be non-null, since the
            // chosen option's toString is called for logging.
            if (userOptions.containsKey(inExceptionCase)) {
                optionForConfigVessel = userOptions.get(inExceptionCase);
                log(Level.DEBUG,"Using user option ["+optionForConfigVessel.toString() +
                        "] for configured vessel for " + inExceptionCase.toString());
            } else {
                optionForConfigVessel = DEFAULT_OPTIONS_CONFIGURED_VESSEL.get(inExceptionCase);
                log(Level.DEBUG,"Using default option ["+optionForConfigVessel.toString() +
                        "] for configured vessel for " + inExceptionCase.toString());
            }

            // Returns the parameter stored under the option's toString key, or null if the caller
            // supplied none.
            return (LocPosition) _inputParams.get(optionForConfigVessel.toString());

        } else {
            // vessel work queue is unconfigured
            Map<VesselStowException , PositionOption> userOptions = getOptionsForUnConfiguredVessel();
            PositionOption optionForUnconfigVessel = null;

            if (userOptions.containsKey(inExceptionCase)) {
                optionForUnconfigVessel = userOptions.get(inExceptionCase);
                log(Level.DEBUG,"Using user option ["+optionForUnconfigVessel.toString() +
                        "] for unconfigured vessel for " + inExceptionCase.toString());
            } else {
                optionForUnconfigVessel = DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.get(inExceptionCase);
                log(Level.DEBUG,"Using default option ["+optionForUnconfigVessel.toString() +
                        "] for unconfigured vessel for " + inExceptionCase.toString());
            }

            // Same key lookup as on the configured branch.
            return (LocPosition) _inputParams.get(optionForUnconfigVessel.toString());
        }
    }



    /**
     * Fallback maps consulted when an option map lacks a case; each of the six cases used in this
     * class is mapped, so the fallback lookup finds an option.
     */
    private static final Map<VesselStowException, PositionOption> DEFAULT_OPTIONS_CONFIGURED_VESSEL = new HashMap<>();
    private static final Map<VesselStowException, PositionOption> DEFAULT_OPTIONS_UNCONFIGURED_VESSEL = new HashMap<>();

    static {
        // Invalid and bay-less partial positions take PLANNED_BAY_DECK_POSITION, a partial
        // position with a two-character slot takes REPORTED_BAY_PLANNED_DECK_POSITION, and all
        // three mismatch cases keep REPORTED_POSITION.
        DEFAULT_OPTIONS_CONFIGURED_VESSEL.put(VesselStowException.INVALID_POS, PositionOption.PLANNED_BAY_DECK_POSITION);
        DEFAULT_OPTIONS_CONFIGURED_VESSEL.put(VesselStowException.PARTIAL_POS_WITH_BAY, PositionOption.REPORTED_BAY_PLANNED_DECK_POSITION);
        DEFAULT_OPTIONS_CONFIGURED_VESSEL.put(VesselStowException.PARTIAL_POS_WITHOUT_BAY, PositionOption.PLANNED_BAY_DECK_POSITION);
        DEFAULT_OPTIONS_CONFIGURED_VESSEL.put(VesselStowException.MISMATCH_PLAN_NO_STOW_FACTOR, PositionOption.REPORTED_POSITION);
        DEFAULT_OPTIONS_CONFIGURED_VESSEL.put(VesselStowException.MISMATCH_PLAN_SAME_STOW_FACTOR, PositionOption.REPORTED_POSITION);
        DEFAULT_OPTIONS_CONFIGURED_VESSEL.put(VesselStowException.MISMATCH_PLAN_DIFF_STOW_FACTOR, PositionOption.REPORTED_POSITION);

        // The unconfigured defaults match the configured ones entry for entry, but the maps are
        // separate, so changing one does not change the other.
        DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.put(VesselStowException.INVALID_POS, PositionOption.PLANNED_BAY_DECK_POSITION);
        DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.put(VesselStowException.PARTIAL_POS_WITH_BAY, PositionOption.REPORTED_BAY_PLANNED_DECK_POSITION);
        DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.put(VesselStowException.PARTIAL_POS_WITHOUT_BAY, PositionOption.PLANNED_BAY_DECK_POSITION);
        DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.put(VesselStowException.MISMATCH_PLAN_NO_STOW_FACTOR, PositionOption.REPORTED_POSITION);
        DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.put(VesselStowException.MISMATCH_PLAN_SAME_STOW_FACTOR, PositionOption.REPORTED_POSITION);
        DEFAULT_OPTIONS_UNCONFIGURED_VESSEL.put(VesselStowException.MISMATCH_PLAN_DIFF_STOW_FACTOR, PositionOption.REPORTED_POSITION);
    }

}
