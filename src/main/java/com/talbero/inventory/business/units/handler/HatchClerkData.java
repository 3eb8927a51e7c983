/*
 * Holds the data of one hatch clerk event as a mutable bean. It pairs raw text values (user, crane
 * and truck names, location id, slot, tier, lane) with resolved domain objects (container, its
 * facility visit, work instruction, bin, position, crane and truck equipment) and flags for
 * tandem, quad, twin and replan handling. Callers fill it through setters, or clone an existing
 * instance with the copy constructor. Setting a container is the one setter with side effects:
 * when the thread has a facility, it searches for the container through the unit finder bean and
 * loads the matching unit facility visit through Hibernate. A static helper maps one-letter or
 * named location type codes to location type values.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EClerkOperationModeEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class has no synchronization, and the setters store the references they are given. Any
 * object placed here stays shared with whoever else holds it.
 */
public class HatchClerkData {
    /**
     * The string fields from here down carry values as they arrive with the event. Nothing in this
     * class parses them into the typed fields further down, apart from the container lookup.
     */
    private String _eventType;
    private Date _eventTime;
    private String _eventUser;
    private String _eventCraneShortName;
    private String _eventDescription;
    private LiftModeEnum _eventLiftMode;
    private String _eventEquipmentId;
    private LocTypeEnum _eventLocType;
    private String _eventLocId;
    private String _eventLocSlot;
    private String _eventTruckShortName;
    private String _eventLane;
    private boolean _eventReplan;
    private String _eventN4PlannedPosition;
    private String _eventTier;
    private String _eventLocOrientation;
    private String _eventSlotOnCarriage;
    private String _eventContainerDoorDirection;
    /**
     * The typed domain objects from here on are set separately by callers. The facility visit is
     * the exception, since setting a container can fill it.
     */
    private Container _eventContainer;
    /**
     * Filled either directly by setEventUfv or as a side effect of setEventContainer. The copy
     * constructor does not read it from the source.
     */
    private UnitFacilityVisit _eventUfv;
    private WorkInstruction _eventWorkInstruction;
    private AbstractBin _eventBin;
    private LocPosition _eventPosition;
    private Che _eventCrane;
    private Che _eventTruck;
    private BentoNode _eventResponse;
    private TbdUnit _eventTbdUnit;
    private EClerkOperationModeEnum _eventOperation;
    private boolean _eventMovedAsTandem;
    private boolean _eventMovedAsQuad;
    private boolean _eventRerouteFlexibleMtyAllowed;
    /**
     * The copy constructor does not carry over these four flags, the update-position flag or the
     * planned position object, so a copy starts with them false or null whatever the source held.
     */
    private boolean _eventReplanARefinement = false;
    private boolean _isTwinDischarge = false;
    private boolean _planTwinsToDiffBlocks = false;
    private boolean _shouldDeTwin = false;
    private boolean _updateUfvPosition;
    /**
     * Typed counterpart of the planned position string above. The two are set independently, and
     * nothing here keeps them in step.
     */
    private LocPosition _eventN4PlannedPositionObject;

    /**
     * Used only by setEventContainer, to record a failed visit lookup.
     */
    private static final Logger LOGGER = LogManager.getLogger(HatchClerkData.class);
    public static final String INVOKED_VIA_MANNED_FLOW = "INVOKED_VIA_MANNED_FLOW";

    /**
     * Explicitly clears three flags that Java already defaults to false. Every reference field
     * stays null until a setter is called.
     */
    public HatchClerkData() {
        _eventMovedAsTandem = false;
        _eventMovedAsQuad = false;
        _eventRerouteFlexibleMtyAllowed = false;
    }

    /**
     * Copies field by field through the setters. Object fields end up shared with the source, not
     * cloned.
     */
    public HatchClerkData(@NotNull HatchClerkData inHatchClerkData) {
        setEventType(inHatchClerkData.getEventType());
        setEventTime(inHatchClerkData.getEventTime());
        setEventUser(inHatchClerkData.getEventUser());
        setEventCraneShortName(inHatchClerkData.getEventCraneShortName());
        setEventDescription(inHatchClerkData.getEventDescription());
        setEventEquipmentId(inHatchClerkData.getEventEquipmentId());
        setEventLocType(inHatchClerkData.getEventLocType());
        setEventLocId(inHatchClerkData.getEventLocId());
        setEventLocSlot(inHatchClerkData.getEventLocSlot());
        setEventLocOrientation(inHatchClerkData.getEventLocOrientation());
        setEventTruckShortName(inHatchClerkData.getEventTruckShortName());
        setEventLane(inHatchClerkData.getEventLane());
        setEventReplan(inHatchClerkData.isEventReplan());
        setEventN4PlannedPosition(inHatchClerkData.getEventN4PlannedPosition());
        setEventTier(inHatchClerkData.getEventTier());
        setEventLiftMode(inHatchClerkData.getEventLiftMode());
        setEventSlotOnCarriage(inHatchClerkData.getEventSlotOnCarriage());
        setEventContainerDoorDirection(inHatchClerkData.getEventContainerDoorDirection());
        // Goes through setEventContainer rather than assigning the field. With a facility on the
        // thread, the visit is looked up again instead of copied. If the source's container is
        // null, the copy keeps its own null.
        setEventContainer(inHatchClerkData.getEventContainer());
        setEventWorkInstruction(inHatchClerkData.getEventWorkInstruction());
        setEventBin(inHatchClerkData.getEventBin());
        setEventPosition(inHatchClerkData.getEventPosition());
        setEventCrane(inHatchClerkData.getEventCrane());
        setEventTruck(inHatchClerkData.getEventTruck());
        setEventResponse(inHatchClerkData.getEventResponse());
        setEventTbdUnit(inHatchClerkData.getEventTbdUnit());
        setEventOperation(inHatchClerkData.getEventOperation());
        setEventMovedAsTandem(inHatchClerkData.isEventMovedAsTandem());
        setEventMovedAsQuad(inHatchClerkData.isEventMovedAsQuad());
        setEventRerouteFlexibleMtyAllowed(inHatchClerkData.isEventRerouteFlexibleMtyAllowed());
    }

    /**
     * Hands the text straight to the lift mode enum's named lookup. Unlike the location type
     * helper below, it has no one-letter shorthand.
     */
    private static LiftModeEnum getLiftModeFromString(@NotNull String inLiftModeString) {
        return LiftModeEnum.getEnum(inLiftModeString);
    }

    /**
     * Null or empty input gives UNKNOWN without calling the enum lookup. A single character is
     * matched by case, so "V" gives VESSEL, "R" gives RAILCAR and "v" or "X" gives UNKNOWN.
     * Matching is case-sensitive.
     */
    public static LocTypeEnum getLocTypeEnumFromString(@Nullable String inLocTypeString) {
        if (inLocTypeString == null || inLocTypeString.isEmpty()) {
            return LocTypeEnum.UNKNOWN;
        } else if (inLocTypeString.length() == 1) {
            switch (inLocTypeString.charAt(0)) {
                case 'V':
                    return LocTypeEnum.VESSEL;
                case 'Y':
                    return LocTypeEnum.YARD;
                case 'C':
                    return LocTypeEnum.CONTAINER;
                case 'T':
                    return LocTypeEnum.TRUCK;
                case 'R':
                    return LocTypeEnum.RAILCAR;
                case 'S':
                    return LocTypeEnum.SEA;
                default:
                    return LocTypeEnum.UNKNOWN;
            }
        } else {
            // Strings of two or more characters are passed whole to the enum's named lookup. What
            // that returns for a name it does not know depends on LocTypeEnum, not on this method.
            return LocTypeEnum.getEnum(inLocTypeString);
        }
    }

    private static LocPosition getLocPositionFromCanonPosition() {
        throw new RuntimeException("Unimplemented Method getLocPositionFromCanonPosition!");
    }

    @NotNull
    public String getEventType() {
        return _eventType;
    }

    public void setEventType(String inEventType) {
        _eventType = inEventType;
    }

    @Nullable
    public Date getEventTime() {
        return _eventTime;
    }

    public void setEventTime(Date inEventTime) {
        _eventTime = inEventTime;
    }

    @NotNull
    public String getEventUser() {
        return _eventUser;
    }

    public void setEventUser(String inEventUser) {
        _eventUser = inEventUser;
    }

    @NotNull
    public String getEventCraneShortName() {
        return _eventCraneShortName;
    }

    public void setEventCraneShortName(String inEventCraneShortName) {
        _eventCraneShortName = inEventCraneShortName;
    }

    @NotNull
    public String getEventDescription() {
        return _eventDescription;
    }

    public void setEventDescription(String inEventDescription) {
        _eventDescription = inEventDescription;
    }

    @NotNull
    public LiftModeEnum getEventLiftMode() {
        return _eventLiftMode;
    }

    public void setEventLiftMode(LiftModeEnum inEventLiftMode) {
        _eventLiftMode = inEventLiftMode;
    }

    @NotNull
    public String getEventEquipmentId() {
        return _eventEquipmentId;
    }

    public void setEventEquipmentId(String inEventEquipmentId) {
        _eventEquipmentId = inEventEquipmentId;
    }

    @Nullable
    public LocTypeEnum getEventLocType() {
        return _eventLocType;
    }

    public void setEventLocType(LocTypeEnum inEventLocType) {
        _eventLocType = inEventLocType;
    }

    @Nullable
    public String getEventLocId() {
        return _eventLocId;
    }

    public void setEventLocId(String inEventLocId) {
        _eventLocId = inEventLocId;
    }

    @Nullable
    public String getEventLocSlot() {
        return _eventLocSlot;
    }

    public void setEventLocSlot(String inEventLocSlot) {
        _eventLocSlot = inEventLocSlot;
    }

    @NotNull
    public String getEventTruckShortName() {
        return _eventTruckShortName;
    }

    public void setEventTruckShortName(String inEventTruckShortName) {
        _eventTruckShortName = inEventTruckShortName;
    }

    @NotNull
    public String getEventLane() {
        return _eventLane;
    }

    public void setEventLane(String inEventLane) {
        _eventLane = inEventLane;
    }

    public boolean isEventReplan() {
        return _eventReplan;
    }

    public void setEventReplan(boolean inEventReplan) {
        _eventReplan = inEventReplan;
    }

    @NotNull
    public String getEventN4PlannedPosition() {
        return _eventN4PlannedPosition;
    }

    public void setEventN4PlannedPosition(String inEventN4PlannedPosition) {
        _eventN4PlannedPosition = inEventN4PlannedPosition;
    }

    @NotNull
    public String getEventTier() {
        return _eventTier;
    }

    public void setEventTier(String inEventTier) {
        _eventTier = inEventTier;
    }

    @Nullable
    public String getEventLocOrientation() {
        return _eventLocOrientation;
    }

    public void setEventLocOrientation(String inEventLocOrientation) {
        _eventLocOrientation = inEventLocOrientation;
    }

    @NotNull
    public String getEventSlotOnCarriage() {
        return _eventSlotOnCarriage;
    }

    public void setEventSlotOnCarriage(String inEventSlotOnCarriage) {
        _eventSlotOnCarriage = inEventSlotOnCarriage;
    }

    @NotNull
    public String getEventContainerDoorDirection() {
        return _eventContainerDoorDirection;
    }

    public void setEventContainerDoorDirection(String inEventContainerDoorDirection) {
        _eventContainerDoorDirection = inEventContainerDoorDirection;
    }

    @Nullable
    public Container getEventContainer() {
        return _eventContainer;
    }

    public void setEventContainer(Container inEventContainer) {
        // A null container is ignored outright. The previous container and visit stay in place, so
        // this setter can never clear them.
        if (inEventContainer == null) {
            return;
        }
        // The container is stored before the lookup, so it is kept even if the lookup below fails
        // or is skipped.
        _eventContainer = inEventContainer;

        // Without a facility on the current thread, no lookup happens and _eventUfv keeps whatever
        // it held before.
        Facility facility = ContextHelper.getThreadFacility();
        if (facility != null) {
            try {
                getUnitFinder().findUfvByExactDigits(inEventContainer.getEqIdFull(), true, false);
                // The finder searches on the full equipment id, and the primary key it reports is
                // loaded as a unit facility visit. That replaces any visit set earlier through
                // setEventUfv.
                SearchResults results = getUnitFinder()
                        .findUfvByExactDigits(inEventContainer.getEqIdFull(), true, false);
                _eventUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, results.getFoundPrimaryKey());
            } catch (BizViolation inBizViolation) {
                LOGGER.error("Exception finding UFV for container " + inEventContainer.getEqIdFull(), inBizViolation);
            }
        }
    }

    @Nullable
    public UnitFacilityVisit getEventUfv() {
        return _eventUfv;
    }

    /**
     * Assigns directly with no check that the visit matches the stored container. A later
     * setEventContainer call with a facility present overwrites it.
     */
    public void setEventUfv(UnitFacilityVisit inEventUfv) {
        _eventUfv = inEventUfv;
    }

    @Nullable
    public WorkInstruction getEventWorkInstruction() {
        return _eventWorkInstruction;
    }

    public void setEventWorkInstruction(WorkInstruction inEventWorkInstruction) {
        _eventWorkInstruction = inEventWorkInstruction;
    }

    @Nullable
    public AbstractBin getEventBin() {
        return _eventBin;
    }

    public void setEventBin(AbstractBin inEventBin) {
        _eventBin = inEventBin;
    }

    @Nullable
    public LocPosition getEventPosition() {
        return _eventPosition;
    }

    public void setEventPosition(LocPosition inEventPosition) {
        _eventPosition = inEventPosition;
    }

    @Nullable
    public Che getEventCrane() {
        return _eventCrane;
    }

    public void setEventCrane(Che inEventCrane) {
        _eventCrane = inEventCrane;
    }

    @Nullable
    public Che getEventTruck() {
        return _eventTruck;
    }

    public void setEventTruck(Che inEventTruck) {
        _eventTruck = inEventTruck;
    }

    @Nullable
    public BentoNode getEventResponse() {
        return _eventResponse;
    }

    public void setEventResponse(BentoNode inEventResponse) {
        _eventResponse = inEventResponse;
    }

    @Nullable
    public TbdUnit getEventTbdUnit() {
        return _eventTbdUnit;
    }

    public void setEventTbdUnit(TbdUnit inEventTbdUnit) {
        _eventTbdUnit = inEventTbdUnit;
    }

    @NotNull
    public EClerkOperationModeEnum getEventOperation() {
        return _eventOperation;
    }

    public void setEventOperation(EClerkOperationModeEnum inEventOperation) {
        _eventOperation = inEventOperation;
    }

    public boolean isEventMovedAsTandem() {
        return _eventMovedAsTandem;
    }

    public void setEventMovedAsTandem(boolean inEventMovedAsTandem) {
        _eventMovedAsTandem = inEventMovedAsTandem;
    }

    public boolean isEventMovedAsQuad() {
        return _eventMovedAsQuad;
    }

    public void setEventMovedAsQuad(boolean inEventMovedAsQuad) {
        _eventMovedAsQuad = inEventMovedAsQuad;
    }

    public boolean isEventRerouteFlexibleMtyAllowed() {
        return _eventRerouteFlexibleMtyAllowed;
    }

    public void setEventRerouteFlexibleMtyAllowed(boolean inEventRerouteFlexibleMtyAllowed) {
        _eventRerouteFlexibleMtyAllowed = inEventRerouteFlexibleMtyAllowed;
    }

    public boolean isEventReplanARefinement() {
        return _eventReplanARefinement;
    }

    public void setEventReplanARefinement(boolean inEventReplanARefinement) {
        _eventReplanARefinement = inEventReplanARefinement;
    }

    /**
     * The getter and setter names differ from the field: doingTwinDischarge and
     * setDoingTwinDischarge read and write _isTwinDischarge.
     */
    public boolean doingTwinDischarge() {return _isTwinDischarge;}

    public void setDoingTwinDischarge(boolean inDoingTwinDischarge) {_isTwinDischarge = inDoingTwinDischarge;}

    /**
     * Backed by _planTwinsToDiffBlocks. It defaults to false and is not copied by the copy
     * constructor.
     */
    public boolean shouldPlanTwinsToDifferentBlocks(){return _planTwinsToDiffBlocks;}

    public void setShouldPlanTwinsToDifferentBlocks(boolean inShouldPlanTwinsToDifferentBlocks) { _planTwinsToDiffBlocks = inShouldPlanTwinsToDifferentBlocks;}

    /**
     * Backed by _shouldDeTwin. Its getter below uses the isShouldDeTwin form.
     */
    public void setShouldDeTwin(boolean inShouldDeTwin) { _shouldDeTwin = inShouldDeTwin;}

    public boolean isShouldDeTwin(){return _shouldDeTwin;}

    /**
     * Unlike the other twin-related flags, _updateUfvPosition has no initializer, but as a Java
     * boolean it still starts false.
     */
    public void setUpdateUfvPosition(boolean inUpdateUfvPosition) {_updateUfvPosition = inUpdateUfvPosition;}

    public boolean isUpdateUfvPosition() {return _updateUfvPosition;}

    /**
     * Stores the reference as given. No parsing or link to the planned position string happens
     * here.
     */
    public void setEventN4PlannedPositionObject(LocPosition inEventN4PlannedPositionObject) {
        this._eventN4PlannedPositionObject = inEventN4PlannedPositionObject;
    }

    public LocPosition getEventN4PlannedPositionObject() {
        return _eventN4PlannedPositionObject;
    }

    /**
     * Fetches the finder from the bean registry by the name "unitFinder" on every call, with no
     * caching in this class. The bean must be registered under that name and be a UnitFinder, or
     * the cast fails.
     */
    private static UnitFinder getUnitFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    @Override
    public String toString() {
        // Joins a label and value for the fields in the order they are declared, with no separator
        // between one value and the next label. Null fields print as "null". The work instruction
        // is rendered through describeWi, and a null one prints "null". The twin, de-twin,
        // refinement, update-position and planned position object fields are not included.
        String sb = "Type: " + _eventType +
                "Time: " + _eventTime +
                "User: " + _eventUser +
                "CraneName: " + _eventCraneShortName +
                "Description: " + _eventDescription +
                "LiftMode: " + _eventLiftMode +
                "EquipId: " + _eventEquipmentId +
                "LocType: " + _eventLocType +
                "LocId: " + _eventLocId +
                "LocSlot: " + _eventLocSlot +
                "TruckName: " + _eventTruckShortName +
                "Lane: " + _eventLane +
                "IsReplan: " + _eventReplan +
                "HasN4PlannedPosition: " + _eventN4PlannedPosition +
                "Tier: " + _eventTier +
                "LocOrientation: " + _eventLocOrientation +
                "SlotOnCarriage: " + _eventSlotOnCarriage +
                "DoorDirection: " + _eventContainerDoorDirection +
                "Container: " + _eventContainer +
                "Ufv: " + _eventUfv +
                "WorkInstruction: " + (_eventWorkInstruction != null ? _eventWorkInstruction.describeWi() : null) +
                "Bin: " + _eventBin +
                "Position: " + _eventPosition +
                "CraneChe: " + _eventCrane +
                "TruckChe: " + _eventTruck +
                "ResponseBento: " + _eventResponse +
                "TbdUnit: " + _eventTbdUnit +
                "OperationMode: " + _eventOperation +
                "IsMovedAsTandem: " + _eventMovedAsTandem +
                "IsMovedAsQuad: " + _eventMovedAsQuad +
                "IsRerouteFlexMtyAllowed: " + _eventRerouteFlexibleMtyAllowed;
        return sb;
    }
}
