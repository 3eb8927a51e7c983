/*
 * Base IShellOrder implementation on a session pea. Each shell-order method returns null without
 * using its arguments, so no booking, EDO, ERO, rail order or ELO is created or updated, and no
 * booking item is found. Callers must accept a null result.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.IShellOrder;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class BaseShellOrderManagerPea extends BaseSessionPea implements IShellOrder {

    @Override
    @Nullable
    public EqBaseOrder createOrUpdateShellBooking(String inEqoNbr, UnitFacilityVisit inOutUfv, Long inSeqNbr) {
        return null;
    }

    @Override
    @Nullable
    public EqBaseOrder createOrUpdateShellEDO(String inEdoNbr, UnitFacilityVisit inOutUfv, Long inSeqNbr) throws BizViolation {
        return null;
    }


    @Override
    @Nullable
    public EqBaseOrder createOrUpdateShellERO(String inEroNbr, UnitFacilityVisit inInUfv, Long inSeqNbr) throws BizViolation {
        return null;
    }

    @Override
    @Nullable
    public EqBaseOrder createOrUpdateShellRailOrder(String inEroNumber, UnitFacilityVisit inUfv, Long inSeqNbr) throws BizViolation {
        return null;
    }

    @Override
    @Nullable
    public EqBaseOrder createOrUpdateShellELO(String inEloNumber, UnitFacilityVisit inOutUfv, Long inSeqNbr) throws BizViolation {
        return null;
    }

    /**
     * Returns null for any booking gkey, equipment type and flags; this body throws no
     * BizViolation.
     */
    @Override
    @Nullable
    public EqBaseOrderItem findBookingOrderItem(Serializable inBookingGkey, boolean inIsDispatch, EquipType inEqType, boolean inEqoiQtyUpdate) throws BizViolation {
        return null;
    }
}
