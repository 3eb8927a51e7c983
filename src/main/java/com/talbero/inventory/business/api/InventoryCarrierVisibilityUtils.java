/*
 * Holds a per-thread CarrierInventoryAudit and maps the context of an inventory change to a
 * CarrierInventoryAuditTriggerEnum. Callers set, read and remove the thread-local value through
 * the three static accessors, and each thread sees only its own value. A caller that sets it
 * should remove it afterwards so it does not carry over into later work on a reused thread. The
 * trigger methods are pure mappings: each checks a few known inputs in turn and returns a fixed
 * default for anything else, including null.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;

import org.apache.log4j.Logger;

public class InventoryCarrierVisibilityUtils {
    private static final Logger LOGGER = Logger.getLogger(InventoryCarrierVisibilityUtils.class);
    /**
     * The insert-order strings recognised by getTriggerBasedOnVesselOperation. Matching is exact
     * and case-sensitive.
     */
    private static final String ADD_BEFORE = "ADD_BEFORE";
    private static final String ADD_AFTER = "ADD_AFTER";
    private static final String SHIFT_BEFORE = "SHIFT_BEFORE";
    private static final String SHIFT_AFTER = "SHIFT_AFTER";

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private InventoryCarrierVisibilityUtils() {
    }

    private static final ThreadLocal<CarrierInventoryAudit> CARRIER_INVENTORY_AUDIT_THREAD_LOCAL = new ThreadLocal<CarrierInventoryAudit>();

    public static CarrierInventoryAudit getThreadCarrierInventoryAudit() {
        return CARRIER_INVENTORY_AUDIT_THREAD_LOCAL.get();
    }


    public static void setThreadCarrierInventoryAudit(CarrierInventoryAudit inInitialInvAudit) {
        CARRIER_INVENTORY_AUDIT_THREAD_LOCAL.set(inInitialInvAudit);
    }


    /**
     * remove is called only when a value is present, so a thread with nothing set is left
     * untouched.
     */
    public static void removeThreadLocalValue() {
        if (CARRIER_INVENTORY_AUDIT_THREAD_LOCAL.get() != null) {
            CARRIER_INVENTORY_AUDIT_THREAD_LOCAL.remove();
        }
    }

    /**
     * Reads the data source stored on the current thread. Any source other than the four listed,
     * including none, gives USER_LCL.
     */
    public static CarrierInventoryAuditTriggerEnum getTriggerBasedOnDataSource() {
        DataSourceEnum dataSourceEnum = ContextHelper.getThreadDataSource();
        if (DataSourceEnum.EDI_STOW == dataSourceEnum) {
            return CarrierInventoryAuditTriggerEnum.EDI_STOW;
        } else if (DataSourceEnum.EDI_DCLT == dataSourceEnum) {
            return CarrierInventoryAuditTriggerEnum.EDI_DISCHARGE_LIST;
        } else if (DataSourceEnum.EDI_LDLT == dataSourceEnum) {
            return CarrierInventoryAuditTriggerEnum.EDI_LOAD_LIST;
        } else if (DataSourceEnum.SNX == dataSourceEnum) {
            return CarrierInventoryAuditTriggerEnum.SNX_UNIT_IMPORT;
        } else {
            return CarrierInventoryAuditTriggerEnum.USER_LCL;
        }
    }

    /**
     * Any value that does not match the first three constants, including null, gives SHIFT_AFTER.
     */
    public static CarrierInventoryAuditTriggerEnum getTriggerBasedOnVesselOperation(String inCvInsertOrder) {
        if (ADD_BEFORE.equals(inCvInsertOrder)) {
            return CarrierInventoryAuditTriggerEnum.ADD_BEFORE;
        } else if (ADD_AFTER.equals(inCvInsertOrder)) {
            return CarrierInventoryAuditTriggerEnum.ADD_AFTER;
        } else if (SHIFT_BEFORE.equals(inCvInsertOrder)) {
            return CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE;
        } else {
            return CarrierInventoryAuditTriggerEnum.SHIFT_AFTER;
        }
    }

    /**
     * Vessel discharge and vessel load map to their plan-create triggers. Every other move kind,
     * including null, is treated as a shift on board.
     */
    public static CarrierInventoryAuditTriggerEnum getTriggerBasedOnWiCreate(WiMoveKindEnum inWiMoveKindEnum) {
        if (WiMoveKindEnum.VeslDisch == inWiMoveKindEnum) {
            return CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE;
        } else if (WiMoveKindEnum.VeslLoad == inWiMoveKindEnum) {
            return CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CREATE;
        } else {
            return CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_PLAN_CREATE;
        }
    }

    /**
     * Same split as getTriggerBasedOnWiCreate, returning the update triggers.
     */
    public static CarrierInventoryAuditTriggerEnum getTriggerBasedOnWiUpdate(WiMoveKindEnum inWiMoveKindEnum) {
        if (WiMoveKindEnum.VeslDisch == inWiMoveKindEnum) {
            return CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_UPDATE;
        } else if (WiMoveKindEnum.VeslLoad == inWiMoveKindEnum) {
            return CarrierInventoryAuditTriggerEnum.LOAD_PLAN_UPDATE;
        } else {
            return CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_UPDATE;
        }
    }

    /**
     * Same split again, returning the cancel triggers when a work instruction is deleted.
     */
    public static CarrierInventoryAuditTriggerEnum getTriggerBasedOnWiDelete(WiMoveKindEnum inWiMoveKindEnum) {
        if (WiMoveKindEnum.VeslDisch == inWiMoveKindEnum) {
            return CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CANCEL;
        } else if (WiMoveKindEnum.VeslLoad == inWiMoveKindEnum) {
            return CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CANCEL;
        } else {
            return CarrierInventoryAuditTriggerEnum.SHIFT_ON_BOARD_PLAN_CANCEL;
        }
    }
}
