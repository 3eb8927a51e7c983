/*
 * Static helpers for unit handling that keep no state beyond two constant field lists built at
 * class load. Lock checks, custom validation and move-kind checks report failure by throwing
 * BizViolation or returning false. isMoveKindAllowed chains getEffectiveMoveKind into
 * mapWiMoveKindEnumToEventType and asks the services manager only when an event type results.
 * validateCvLocked routes field updates through isLocked and other cases to the carrier visit's
 * own check. The two stack queries differ only in the tier filter.
 */
package com.talbero.inventory.util;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InventoryUtil {

    /**
     * Puts the form changes, the unit and the program id into one map keyed by metafield and hands
     * it to the custom-code validation hook. The same map object is returned afterwards, and any
     * BizViolation from the hook is not caught here.
     */
    public static Map doCustomValidation(Unit inUnit, FieldChanges inChanges, String inProgramId) throws BizViolation {
        Map<MetafieldId, Object> args = new HashMap<MetafieldId, Object>();
        args.put(InventoryBizMetafield.RDT_FORM_CHANGES, inChanges);
        args.put(InventoryBizMetafield.RDT_ENTITY, inUnit);
        args.put(InventoryBizMetafield.RDT_APPLICATION_NAME, inProgramId);
        ArgoGroovyUtils.validateChangesUsingCustomCode(args);
        return args;
    }

    /**
     * Returns action code string to display on the DW Tables
     *
     * @param inIsAlarmOn
     * @param inIsPowered
     * @param inIsWantPowered
     * @param inIsRequiresMonitor
     * @return
     */
    public static String determineActionCodeToDisplay(Boolean inIsAlarmOn, Boolean inIsPowered, Boolean inIsWantPowered, boolean inIsRequiresMonitor) {

        // Prepare data for the action code. So add the actions for current reefer conditions in a way that will be translate to Action Code  (to be displayed at DW Tables)
        List<String> actions = new ArrayList<String>();
        // The three Boolean arguments are unboxed, so each must be non-null.
        if (inIsAlarmOn) {
            actions.add("A"); // action for alarm to be turned off
        }
        // Adds a power action only when the current and wanted states differ: powered true and
        // wanted false gives "D", powered false and wanted true gives "C", equal states add
        // nothing.
        if (inIsPowered ^ inIsWantPowered) { // only when the current power status differs from the wanted one
            String tempAction = "C"; // Connect, if the power settings are set 'on'
            if (inIsPowered) { // but the status is 'on'
                tempAction = "D"; // Disconnect, if the status is 'on'
            }
            actions.add(tempAction);
        }
        // Monitoring is added only for a powered unit, so a unit still waiting to be connected
        // gets no "M".
        if (inIsPowered && inIsRequiresMonitor) {
            actions.add("M"); // if the unit is powered and requires condition monitoring, action to start monitoring
        }
        // Actions keep the order alarm, power, monitor. For example, alarm on, not powered, wanted
        // powered and requiring a monitor gives "A,C". No actions gives an empty string.
        return StringUtils.join(actions, ',');
    }


    /**
     * Checks the routing's declared carrier visit first and then the intended outbound visit, so
     * when both are locked the declared one's violation is thrown. A field update raises the
     * field-specific error via isLocked, while any other case defers to the visit's own
     * validateCvLocked. A null visit passes silently.
     */
    public static void validateCvLocked(UnitFacilityVisit inUnitFacilityVisit, String inFieldName, boolean inFieldUpdate) throws BizViolation {

        if (inUnitFacilityVisit != null) {
            if (inUnitFacilityVisit.getUfvUnit() != null) {
                // A unit without routing counts as having no declared visit, so only the outbound
                // visit is checked.
                CarrierVisit declaredCv = inUnitFacilityVisit.getUfvUnit().getUnitRouting() != null ? inUnitFacilityVisit.getUfvUnit().getUnitRouting().getRtgDeclaredCv() : null;
                if (declaredCv != null) {
                    if (inFieldUpdate) {
                        isLocked(declaredCv, inFieldName);
                    } else {
                        declaredCv.validateCvLocked();
                    }
                }
            }
            // Checked even when the visit has no unit, because it comes from the facility visit
            // itself.
            CarrierVisit intendedCv = inUnitFacilityVisit.getUfvIntendedObCv();
            if (intendedCv != null) {
                if (inFieldUpdate) {
                    isLocked(intendedCv, inFieldName);
                } else {
                    intendedCv.validateCvLocked();
                }
            }
        }
    }


    /**
     * Disables the set-damages and create-service-order actions when no ISO code is given.
     */
    public static void performUiActions(String inIsoCode, Map<String, IBaseCommand> inActionCommands) {
        // Acts only when no ISO code is given. Each action is looked up by its name and set to
        // never enable. Actions missing from the map are skipped, but the map itself must be
        // non-null here.
        if (inIsoCode == null) {
            // Define the local references
            IBaseCommand invSetDamagesActionCommand = null;
            // First, disable the Action Items.
            if (ArgoUserActions.INV_SET_DAMAGES != null) {
                invSetDamagesActionCommand = inActionCommands.get(ArgoUserActions.INV_SET_DAMAGES.getName());
                if (invSetDamagesActionCommand != null) {
                    invSetDamagesActionCommand.setAttribute("enable", "never");
                }
            }
            IBaseCommand serviceOrderActionCommand = null;
            if (ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS != null) {
                serviceOrderActionCommand = inActionCommands.get(ArgoUserActions.INV_CREATE_SERVICE_ORDER_FOR_UNITS.getName());
                if (serviceOrderActionCommand != null) {
                    serviceOrderActionCommand.setAttribute("enable", "never");
                }
            }
        }
    }

    /**
     * Throws a BizViolation naming the field when the visit is locked and returns normally
     * otherwise.
     */
    private static void isLocked(CarrierVisit inCarrierVisit, String inFieldName) throws BizViolation {
        if (inCarrierVisit.isLocked()) {
            throw BizViolation.create(ArgoPropertyKeys.ERROR_FIELD_UPDATE_VESSEL_VISIT_LOCKED, null, inFieldName);
        }
    }

    /**
     * Fifteen unit flex string field ids, numbered 01 to 15 in order.
     */
    public static final MetafieldId[] UNIT_FLEX_FIELDS_METAFIELDIDS = new MetafieldId[] { UnitField.UNIT_FLEX_STRING01, UnitField.UNIT_FLEX_STRING02, UnitField.UNIT_FLEX_STRING03, UnitField.UNIT_FLEX_STRING04, UnitField.UNIT_FLEX_STRING05,
            UnitField.UNIT_FLEX_STRING06, UnitField.UNIT_FLEX_STRING07, UnitField.UNIT_FLEX_STRING08, UnitField.UNIT_FLEX_STRING09, UnitField.UNIT_FLEX_STRING10, UnitField.UNIT_FLEX_STRING11, UnitField.UNIT_FLEX_STRING12, UnitField.UNIT_FLEX_STRING13,
            UnitField.UNIT_FLEX_STRING14, UnitField.UNIT_FLEX_STRING15 };

    /**
     * Filled once in the static block below with ten UFV flex string ids followed by eight UFV
     * flex date ids.
     */
    public static final MetafieldIdList ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST = new MetafieldIdList();

    static {
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING01);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING02);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING03);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING04);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING05);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING06);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING07);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING08);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING09);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_STRING10);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE01);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE02);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE03);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE04);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE05);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE06);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE07);
        ACTIVE_UFV_FLEX_FIELDS_METAFIELDIDLIST.add(UnitField.UNIT_UFV_FLEX_DATE08);
    }

    /**
     * The move kind is first resolved against the target position, so the permission check uses
     * the effective kind rather than the requested one. For example, YardMove maps to the
     * UNIT_YARD_MOVE event and the services manager decides. A kind with no event type is allowed
     * without asking.
     */
    public static boolean isMoveKindAllowed(@NotNull WiMoveKindEnum inMoveKindEnum, @NotNull Unit inUnit, LocPosition inWiToPosition) {
        // The bean is fetched from the container on each call rather than held in a field.
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        WiMoveKindEnum effectiveMoveKind = getEffectiveMoveKind(inMoveKindEnum, inWiToPosition);
        EventType eventType = mapWiMoveKindEnumToEventType(effectiveMoveKind);
        if (eventType != null) {
            return sm.isEventAllowed(eventType, inUnit);
        }
        return true;
    }

    public static WiMoveKindEnum getEffectiveMoveKind(@NotNull WiMoveKindEnum inMoveKindEnum,
                                                      LocPosition inWiToPosition) {
        // Delegates entirely to the control manager, passing the target position through
        // unchanged.
        IArgoControlManager controlManager = (IArgoControlManager) Roastery.getBean("controlManager");
        return controlManager.getEffectiveMoveKind(inMoveKindEnum, inWiToPosition);
    }

    @Nullable
    public static EventType mapWiMoveKindEnumToEventType(@NotNull WiMoveKindEnum inMoveKindEnum) {
        // Looks up the event type by the key of the matching unit event: vessel and rail loads and
        // discharges map to load, discharge, ramp and deramp, and receival, delivery and yard move
        // map to their own events. The lookup's result is returned as is.
        if (WiMoveKindEnum.VeslLoad.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_LOAD.getKey());
        } else if (WiMoveKindEnum.VeslDisch.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_DISCH.getKey());
        } else if (WiMoveKindEnum.RailLoad.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_RAMP.getKey());
        } else if (WiMoveKindEnum.RailDisch.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_DERAMP.getKey());
        } else if (WiMoveKindEnum.Receival.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_RECEIVE.getKey());
        } else if (WiMoveKindEnum.Delivery.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_DELIVER.getKey());
        } else if (WiMoveKindEnum.YardMove.equals(inMoveKindEnum)) {
            return EventType.findEventType(EventEnum.UNIT_YARD_MOVE.getKey());
        }
        // Any other move kind maps to null, which isMoveKindAllowed treats as allowed.
        return null;
    }

    /**
     * Get ufvs for above the given tier
     * @param inBinGkey
     * @param inBaseTier
     * @return
     */
    public static List<UnitFacilityVisit> findUfvsListForYardStackAboveTier(@NotNull Long inBinGkey, int inBaseTier) {
        // Selects facility visits in the given bin whose tier is strictly above the base tier,
        // excluding departed and retired ones, ordered lowest tier first. For example, base tier 2
        // returns tiers 3, 4 and so on, but not tier 2 itself.
        DomainQuery stackDomainQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inBinGkey))
                .addDqPredicate(PredicateFactory.gt(UnitField.UFV_POS_TIER, inBaseTier))
                .addDqPredicate(PredicateFactory.not(
                        PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{
                                UfvTransitStateEnum.S70_DEPARTED,
                                UfvTransitStateEnum.S99_RETIRED})))
                .addDqOrdering(Ordering.asc(UnitField.UFV_POS_TIER));

        // Callers use only the rows, so the query does not ask for a total count.
        stackDomainQuery.setRequireTotalCount(false);

        return HibernateApi.getInstance().findEntitiesByDomainQuery(stackDomainQuery);
    }

    /**
     * Get ufvs for in below to above order for given bin gkey
     * @param inBinGkey
     * @return
     */
    public static List<UnitFacilityVisit> findUfvsListForYardStackAscendingTierOrder(@NotNull Long inBinGkey) {
        // Same query as findUfvsListForYardStackAboveTier without the tier filter, so the whole
        // active stack of the bin is returned from the bottom up.
        DomainQuery stackDomainQuery = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inBinGkey))
                .addDqPredicate(PredicateFactory.not(
                        PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{
                                UfvTransitStateEnum.S70_DEPARTED,
                                UfvTransitStateEnum.S99_RETIRED})))
                .addDqOrdering(Ordering.asc(UnitField.UFV_POS_TIER));

        stackDomainQuery.setRequireTotalCount(false);

        return HibernateApi.getInstance().findEntitiesByDomainQuery(stackDomainQuery);
    }
}
