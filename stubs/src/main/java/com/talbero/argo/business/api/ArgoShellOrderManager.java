package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.units.BaseShellOrderManagerPea;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the shell-order manager of the host's orders part (bean "shellOrder"), over the orders of
 * the stand-in equipment order manager. A shell order is the order of that number and sub type of the unit's line, made when
 * there is none, with an item for the unit's equipment type; the unit arrives by an ERO's item and departs against the item
 * of a booking, EDO, rail order or ELO. A booking's item is found by equipment type.
 */
public class ArgoShellOrderManager extends BaseShellOrderManagerPea {

  private static IArgoEquipmentOrderManager orders() {
    return (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
  }

  @Override
  public EqBaseOrder createOrUpdateShellBooking(String inEqoNbr, UnitFacilityVisit inOutUfv, Long inSeqNbr) {
    return shellOrder(EquipmentOrderSubTypeEnum.BOOK, inEqoNbr, inOutUfv);
  }

  @Override
  public EqBaseOrder createOrUpdateShellEDO(String inEdoNbr, UnitFacilityVisit inOutUfv, Long inSeqNbr) {
    return shellOrder(EquipmentOrderSubTypeEnum.EDO, inEdoNbr, inOutUfv);
  }

  @Override
  public EqBaseOrder createOrUpdateShellERO(String inEroNbr, UnitFacilityVisit inInUfv, Long inSeqNbr) {
    return shellOrder(EquipmentOrderSubTypeEnum.ERO, inEroNbr, inInUfv);
  }

  @Override
  public EqBaseOrder createOrUpdateShellRailOrder(String inEroNumber, UnitFacilityVisit inUfv, Long inSeqNbr) {
    return shellOrder(EquipmentOrderSubTypeEnum.RAIL, inEroNumber, inUfv);
  }

  @Override
  public EqBaseOrder createOrUpdateShellELO(String inEloNumber, UnitFacilityVisit inOutUfv, Long inSeqNbr) {
    return shellOrder(EquipmentOrderSubTypeEnum.ELO, inEloNumber, inOutUfv);
  }

  /** The booking's first item of the equipment type; null when it has none. */
  @Override
  public EqBaseOrderItem findBookingOrderItem(Serializable inBookingGkey, boolean inIsDispatch, EquipType inEqType, boolean inEqoiQtyUpdate) {
    Serializable[] items = orders().findEqOrderItemsByEqType(inBookingGkey, inEqType);
    return items == null ? null : ArgoEquipmentOrderManager.item(items[0]);
  }

  /**
   * The order of that number and sub type of the unit's line (made when there is none), the unit assigned to its item for the
   * unit's equipment type; no order when no number is given.
   */
  private static EqBaseOrder shellOrder(EquipmentOrderSubTypeEnum inSubType, String inNbr, UnitFacilityVisit inUfv) {
    if (inNbr == null) {
      return null;
    }
    Unit unit = inUfv.getUfvUnit();
    ScopedBizUnit line = unit.getUnitLineOperator();
    Serializable orderGkey = ArgoEquipmentOrderManager.findOrder(line == null ? null : line.getPrimaryKey(), inNbr, null, inSubType);
    if (orderGkey == null) {
      orderGkey = ArgoEquipmentOrderManager.createOrder(inSubType, line, inNbr, null, null, null, null, null);
    }
    EquipType eqType = unit.getPrimaryEq().getEqEquipType();
    Serializable[] items = orders().findEqOrderItemsByEqType(orderGkey, eqType);
    Serializable itemGkey = items != null ? items[0] : orders().createEquipmentOrderItem(orderGkey, eqType, null);
    orders().preadviseEquipment(orderGkey, inUfv, (Long) itemGkey);
    return ArgoEquipmentOrderManager.order(orderGkey);
  }
}
