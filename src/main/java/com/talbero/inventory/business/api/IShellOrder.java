/*
 * Each create-or-update method takes an order number, a unit visit and a sequence number, returns
 * an EqBaseOrder or null, and may throw BizViolation.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.io.Serializable;
import org.jetbrains.annotations.Nullable;

/**
 * Creates or updates the shell orders (booking, EDO, ERO, rail order, ELO) that a unit visit names and finds booking
 * items (bean "shellOrder").
 */
public interface IShellOrder {

  @Nullable EqBaseOrder createOrUpdateShellBooking(String inEqoNbr, UnitFacilityVisit inOutUfv, Long inSeqNbr) throws BizViolation;
  /**
   * The EDO, booking and ELO methods take the visit as inOutUfv, so they may change it, while ERO
   * takes inInUfv.
   */
  @Nullable EqBaseOrder createOrUpdateShellEDO(String inEdoNbr, UnitFacilityVisit inOutUfv, Long inSeqNbr) throws BizViolation;
  @Nullable EqBaseOrder createOrUpdateShellERO(String inEroNbr, UnitFacilityVisit inInUfv, Long inSeqNbr) throws BizViolation;
  @Nullable EqBaseOrder createOrUpdateShellRailOrder(String inEroNumber, UnitFacilityVisit inUfv, Long inSeqNbr) throws BizViolation;
  @Nullable EqBaseOrder createOrUpdateShellELO(String inEloNumber, UnitFacilityVisit inOutUfv, Long inSeqNbr) throws BizViolation;
  /**
   * Returns the booking item for the gkey and equipment type, or null; the two boolean flags steer
   * the lookup.
   */
  @Nullable EqBaseOrderItem findBookingOrderItem(Serializable inBookingGkey, boolean inIsDispatch, EquipType inEqType, boolean inEqoiQtyUpdate) throws BizViolation;
}
