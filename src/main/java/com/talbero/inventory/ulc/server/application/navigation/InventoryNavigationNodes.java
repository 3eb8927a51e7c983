/*
 * Namespace of NavigationId constants, each created once during class initialisation by
 * NavigationId.getInstance with a string identical to the field's own name. The class is abstract
 * and its only constructor is private, so it cannot be instantiated and no class outside it can
 * extend it. Callers reach the constants statically.
 */
package com.talbero.inventory.ulc.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

public abstract class InventoryNavigationNodes {

    /**
     * Private, so the constants are reached only through the class and never through an instance.
     */
    private InventoryNavigationNodes() {
    }

    /**
     * Static finals initialise in declaration order when the class is first used, so every
     * getInstance call below runs at that moment and never again for this class.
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
     * Each id string repeats its field name exactly, casing included, as with Dlvryreq here and
     * GUARANTEES below. Only the string reaches getInstance, not the field name, so renaming a
     * field alone leaves its id unchanged.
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
    public static final NavigationId FindOneUnit = NavigationId.getInstance("FindOneUnit");
    public static final NavigationId HazardousGoods = NavigationId.getInstance("HazardousGoods");
    public static final NavigationId ArchiveChargeableUnitEvent = NavigationId.getInstance("ArchiveChargeableUnitEvent");
    public static final NavigationId ArchiveChargeableMarineEvent = NavigationId.getInstance("ArchiveChargeableMarineEvent");
    public static final NavigationId ArchiveChargeableAppointmentEvent = NavigationId.getInstance("ArchiveChargeableAppointmentEvent");
    public static final NavigationId DeckingHistory = NavigationId.getInstance("DeckingHistory");
    public static final NavigationId AllocationGroups = NavigationId.getInstance("AllocationGroups");
    public static final NavigationId AllocationRanges = NavigationId.getInstance("AllocationRanges");
    public static final NavigationId UfvAllocationGroups = NavigationId.getInstance("UfvAllocationGroups");

}
