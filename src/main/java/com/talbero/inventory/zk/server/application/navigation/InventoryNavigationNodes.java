/*
 * Holds the inventory navigation identifiers as shared constants, each created once, when the
 * class is initialized, through NavigationId.getInstance with a string equal to the field name.
 */
package com.talbero.inventory.zk.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed from
 * outside; it only serves its static fields.
 */
public abstract class InventoryNavigationNodes {

    private InventoryNavigationNodes() {
    }

    /**
     * Each key string is spelled exactly as the field name, including the unusual casing of
     * Dlvryreq and GUARANTEES; changing a string changes the identifier that callers get.
     */
    public static final NavigationId UnitQuery = NavigationId.getInstance("UnitQuery");
    public static final NavigationId UnitEquipmentStateTable = NavigationId.getInstance("UnitEquipmentStateTable");
    public static final NavigationId WorkInstructionQuery = NavigationId.getInstance("WorkInstructionQuery");
    public static final NavigationId MoveHistoryTable = NavigationId.getInstance("MoveHistoryTable");
    public static final NavigationId EnterStowPlan = NavigationId.getInstance("EnterStowPlan");
    public static final NavigationId EnterConsist = NavigationId.getInstance("EnterConsist");
    public static final NavigationId RTGCommander = NavigationId.getInstance("RTGCommander");
    public static final NavigationId TrainSchedule = NavigationId.getInstance("TrainSchedule");
    public static final NavigationId VesselLoad = NavigationId.getInstance("VesselLoad");
    public static final NavigationId VesselDischarge = NavigationId.getInstance("VesselDischarge");
    public static final NavigationId VesselInboundUnitFlag = NavigationId.getInstance("VesselInboundUnitFlag");
    public static final NavigationId YardMove = NavigationId.getInstance("YardMove");
    public static final NavigationId SlotCorrection = NavigationId.getInstance("SlotCorrection");
    public static final NavigationId SealUnit = NavigationId.getInstance("SealUnit");
    public static final NavigationId Transload = NavigationId.getInstance("Transload");

    /**
     * Blank lines only group the constants; the grouping has no effect on how each identifier is
     * created.
     */
    public static final NavigationId Dlvryreq = NavigationId.getInstance("Dlvryreq");
    public static final NavigationId Renumber = NavigationId.getInstance("Renumber");
    public static final NavigationId LineOperator = NavigationId.getInstance("LineOperator");
    public static final NavigationId PreadvisedUnits = NavigationId.getInstance("PreadvisedUnits");
    public static final NavigationId StorageRule = NavigationId.getInstance("StorageRule");
    public static final NavigationId HazardPlacard = NavigationId.getInstance("HazardPlacard");
    public static final NavigationId ChargeableUnitEvent = NavigationId.getInstance("ChargeableUnitEvent");
    public static final NavigationId RouteResolver = NavigationId.getInstance("RouteResolver");
    public static final NavigationId TbdUnits = NavigationId.getInstance("TbdUnits");
    public static final NavigationId MyUfvList = NavigationId.getInstance("MyUfvList");
    public static final NavigationId EquipPool = NavigationId.getInstance("EquipPool");
    public static final NavigationId ImportDeliveryOrder = NavigationId.getInstance("ImportDeliveryOrder");
    public static final NavigationId HazardFireCode = NavigationId.getInstance("HazardFireCode");
    public static final NavigationId BargeStowPlan = NavigationId.getInstance("BargeStowPlan");
    public static final NavigationId CustomsDocuments = NavigationId.getInstance("CustomsDocuments");
    public static final NavigationId ArchiveUnit = NavigationId.getInstance("ArchiveUnit");
    public static final NavigationId ArchiveIDOs = NavigationId.getInstance("ArchiveIDOs");
    public static final NavigationId GUARANTEES = NavigationId.getInstance("GUARANTEES");
    public static final NavigationId ServiceOrders = NavigationId.getInstance("ServiceOrders");
    public static final NavigationId HazardousGoods = NavigationId.getInstance("HazardousGoods");
    public static final NavigationId FindOneUnit = NavigationId.getInstance("FindOneUnit");
    public static final NavigationId DeckingHistory = NavigationId.getInstance("DeckingHistory");

    /**
     * The archive identifiers are separate constants with their own key strings, distinct from
     * ChargeableUnitEvent and the other non-archive entries.
     */
    public static final NavigationId ArchiveChargeableUnitEvent = NavigationId.getInstance("ArchiveChargeableUnitEvent");
    public static final NavigationId ArchiveChargeableMarineEvent = NavigationId.getInstance("ArchiveChargeableMarineEvent");
    public static final NavigationId ArchiveChargeableAppointmentEvent = NavigationId.getInstance("ArchiveChargeableAppointmentEvent");

    /**
     * The allocation identifiers follow the same pattern; a new entry needs only another public
     * static final field built through NavigationId.getInstance.
     */
    public static final NavigationId AllocationGroups = NavigationId.getInstance("AllocationGroups");
    public static final NavigationId AllocationRanges = NavigationId.getInstance("AllocationRanges");
    public static final NavigationId UfvAllocationGroups = NavigationId.getInstance("UfvAllocationGroups");

}
