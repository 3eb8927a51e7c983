/*
 * Only static privilege constants live here, each made once at class load through
 * PrivilegeFactory.valueOf; the private constructor stops instances.
 */
package com.talbero.argo.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/** Stand-in for the host framework: the privileges the code checks, each id its own name. */
public class ArgoPrivs {

    private ArgoPrivs() {
    }

    public static final IPrivilege APPLY_HOLD_PERMISSION = PrivilegeFactory.valueOf("APPLY_HOLD_PERMISSION");
    public static final IPrivilege DLVRYREQ = PrivilegeFactory.valueOf("DLVRYREQ");
    public static final IPrivilege EDIT_UNIT_EVENT_HISTORY = PrivilegeFactory.valueOf("EDIT_UNIT_EVENT_HISTORY");
    public static final IPrivilege EQUIPMENT_EDIT = PrivilegeFactory.valueOf("EQUIPMENT_EDIT");
    public static final IPrivilege EQUIPMENT_REROUTE = PrivilegeFactory.valueOf("EQUIPMENT_REROUTE");
    public static final IPrivilege EQUIPMENT_STATUS_VIEW = PrivilegeFactory.valueOf("EQUIPMENT_STATUS_VIEW");
    public static final IPrivilege IMPORT_DELIVERY_ORDER_VIEW = PrivilegeFactory.valueOf("IMPORT_DELIVERY_ORDER_VIEW");
    public static final IPrivilege INSPECT_EDO = PrivilegeFactory.valueOf("INSPECT_EDO");
    public static final IPrivilege INSPECT_ELO = PrivilegeFactory.valueOf("INSPECT_ELO");
    public static final IPrivilege INSPECT_ERO = PrivilegeFactory.valueOf("INSPECT_ERO");
    public static final IPrivilege INSPECT_EXPORT_BOOKING = PrivilegeFactory.valueOf("INSPECT_EXPORT_BOOKING");
    public static final IPrivilege INSPECT_RAILORDER = PrivilegeFactory.valueOf("INSPECT_RAILORDER");
    public static final IPrivilege INSPECT_TRAIN = PrivilegeFactory.valueOf("INSPECT_TRAIN");
    public static final IPrivilege INSPECT_TRUCK_VISIT = PrivilegeFactory.valueOf("INSPECT_TRUCK_VISIT");
    public static final IPrivilege INSPECT_UNIT_GOODS = PrivilegeFactory.valueOf("INSPECT_UNIT_GOODS");
    public static final IPrivilege INSPECT_UNIT_GUARANTEES = PrivilegeFactory.valueOf("INSPECT_UNIT_GUARANTEES");
    public static final IPrivilege INSPECT_UNIT_HISTORY = PrivilegeFactory.valueOf("INSPECT_UNIT_HISTORY");
    public static final IPrivilege INSPECT_UNIT_HOLDSPERMS = PrivilegeFactory.valueOf("INSPECT_UNIT_HOLDSPERMS");
    public static final IPrivilege INSPECT_UNIT_REEFER = PrivilegeFactory.valueOf("INSPECT_UNIT_REEFER");
    public static final IPrivilege INSPECT_UNIT_SHIPPERCONSIGNEE = PrivilegeFactory.valueOf("INSPECT_UNIT_SHIPPERCONSIGNEE");
    public static final IPrivilege INSPECT_UVD_CARGO_LOTS = PrivilegeFactory.valueOf("INSPECT_UVD_CARGO_LOTS");
    public static final IPrivilege INSPECT_VESSEL = PrivilegeFactory.valueOf("INSPECT_VESSEL");
    public static final IPrivilege INV_DLVRYREQ = PrivilegeFactory.valueOf("INV_DLVRYREQ");
    public static final IPrivilege INV_SHOW_UNIT_UPDATE_EDITOR = PrivilegeFactory.valueOf("INV_SHOW_UNIT_UPDATE_EDITOR");
    public static final IPrivilege LINE_AGENTS_VIEW = PrivilegeFactory.valueOf("LINE_AGENTS_VIEW");
    public static final IPrivilege LINE_BOOKING_RULES_EDIT = PrivilegeFactory.valueOf("LINE_BOOKING_RULES_EDIT");
    public static final IPrivilege LINE_BOOKING_RULES_VIEW = PrivilegeFactory.valueOf("LINE_BOOKING_RULES_VIEW");
    public static final IPrivilege LINE_GATE_RESTRICTION_VIEW = PrivilegeFactory.valueOf("LINE_GATE_RESTRICTION_VIEW");
    public static final IPrivilege LINE_LINE_STORAGE_RULES_EDIT = PrivilegeFactory.valueOf("LINE_LINE_STORAGE_RULES_EDIT");
    public static final IPrivilege LINE_LINE_STORAGE_RULES_VIEW = PrivilegeFactory.valueOf("LINE_LINE_STORAGE_RULES_VIEW");
    public static final IPrivilege LINE_PORT_RESTRICTIONS_VIEW = PrivilegeFactory.valueOf("LINE_PORT_RESTRICTIONS_VIEW");
    public static final IPrivilege LINE_POWER_RULES_EDIT = PrivilegeFactory.valueOf("LINE_POWER_RULES_EDIT");
    public static final IPrivilege LINE_POWER_RULES_VIEW = PrivilegeFactory.valueOf("LINE_POWER_RULES_VIEW");
    public static final IPrivilege LINE_STORAGE_RULES_EDIT = PrivilegeFactory.valueOf("LINE_STORAGE_RULES_EDIT");
    public static final IPrivilege LINE_STORAGE_RULES_VIEW = PrivilegeFactory.valueOf("LINE_STORAGE_RULES_VIEW");
    public static final IPrivilege LINE_TRUCKING_COS_VIEW = PrivilegeFactory.valueOf("LINE_TRUCKING_COS_VIEW");
    public static final IPrivilege PIN_CHECK_ASSIGNED = PrivilegeFactory.valueOf("PIN_CHECK_ASSIGNED");
    public static final IPrivilege PIN_EDIT = PrivilegeFactory.valueOf("PIN_EDIT");
    public static final IPrivilege PIN_VIEW = PrivilegeFactory.valueOf("PIN_VIEW");
    public static final IPrivilege SET_DAMAGES = PrivilegeFactory.valueOf("SET_DAMAGES");
    public static final IPrivilege STOW_PLAN_ENTRY = PrivilegeFactory.valueOf("STOW_PLAN_ENTRY");
    public static final IPrivilege STUFF_STRIP_UNIT = PrivilegeFactory.valueOf("STUFF_STRIP_UNIT");
    public static final IPrivilege UNITS_VIEW = PrivilegeFactory.valueOf("UNITS_VIEW");
    public static final IPrivilege UNIT_GUARANTEE_EDIT = PrivilegeFactory.valueOf("UNIT_GUARANTEE_EDIT");
    public static final IPrivilege UNIT_GUARANTEE_VIEW = PrivilegeFactory.valueOf("UNIT_GUARANTEE_VIEW");
    public static final IPrivilege UNIT_PAID_GUARANTEE_EDIT = PrivilegeFactory.valueOf("UNIT_PAID_GUARANTEE_EDIT");
    public static final IPrivilege UNIT_PAID_GUARANTEE_VIEW = PrivilegeFactory.valueOf("UNIT_PAID_GUARANTEE_VIEW");
    public static final IPrivilege UNIT_PREPAY_GUARANTEE_EDIT = PrivilegeFactory.valueOf("UNIT_PREPAY_GUARANTEE_EDIT");
    public static final IPrivilege UNIT_PREPAY_GUARANTEE_VIEW = PrivilegeFactory.valueOf("UNIT_PREPAY_GUARANTEE_VIEW");
    public static final IPrivilege UNIT_WAIVER_EDIT = PrivilegeFactory.valueOf("UNIT_WAIVER_EDIT");
    public static final IPrivilege UNIT_WAIVER_VIEW = PrivilegeFactory.valueOf("UNIT_WAIVER_VIEW");
    public static final IPrivilege UPDATE_HAZARDS = PrivilegeFactory.valueOf("UPDATE_HAZARDS");
    public static final IPrivilege UPDATE_LAST_FREE_DAY = PrivilegeFactory.valueOf("UPDATE_LAST_FREE_DAY");
    public static final IPrivilege UPDATE_LINE_OPERATOR = PrivilegeFactory.valueOf("UPDATE_LINE_OPERATOR");
    public static final IPrivilege UPDATE_OTHER_STUFF = PrivilegeFactory.valueOf("UPDATE_OTHER_STUFF");
    public static final IPrivilege UPDATE_OVER_DIMENSION_VALUES = PrivilegeFactory.valueOf("UPDATE_OVER_DIMENSION_VALUES");
    public static final IPrivilege UPDATE_PAID_THRU_DAY = PrivilegeFactory.valueOf("UPDATE_PAID_THRU_DAY");
    public static final IPrivilege UPDATE_PHYSICAL_STATUS = PrivilegeFactory.valueOf("UPDATE_PHYSICAL_STATUS");
    public static final IPrivilege UPDATE_SEALS = PrivilegeFactory.valueOf("UPDATE_SEALS");
    public static final IPrivilege UPDATE_SHIPMENT_DETAILS = PrivilegeFactory.valueOf("UPDATE_SHIPMENT_DETAILS");
    public static final IPrivilege UPDATE_SPARCS_STUFF = PrivilegeFactory.valueOf("UPDATE_SPARCS_STUFF");
    public static final IPrivilege UPDATE_STORAGE = PrivilegeFactory.valueOf("UPDATE_STORAGE");
}
