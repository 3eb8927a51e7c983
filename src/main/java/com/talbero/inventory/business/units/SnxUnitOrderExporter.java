package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.api.ISnxUnitOrderExporter;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Exports the order of a unit's order item as the element the SNX unit importer reads back: booking, edo, ero,
 * elo or rail-order, by the order's sub type, with the order number as its id. Without an order item the
 * element has no attributes, so the unit exporter leaves it out.
 */
public class SnxUnitOrderExporter implements ISnxUnitOrderExporter {

  public Element createEntityElement(Serializable inOrderItemGkey) {
    EqBaseOrderItem item = inOrderItemGkey == null ? null : HibernateApi.getInstance().get(EqBaseOrderItem.class, inOrderItemGkey);
    EqBaseOrder order = item == null ? null : item.getEqboiOrder();
    Element e = new Element(order == null ? "booking" : elementName(order.getEqboSubType()));
    if (order != null && order.getEqboNbr() != null) {
      e.setAttribute("id", order.getEqboNbr());
    }
    return e;
  }

  private static String elementName(EquipmentOrderSubTypeEnum inSubType) {
    if (EquipmentOrderSubTypeEnum.EDO.equals(inSubType)) {
      return "edo";
    }
    if (EquipmentOrderSubTypeEnum.ERO.equals(inSubType)) {
      return "ero";
    }
    if (EquipmentOrderSubTypeEnum.ELO.equals(inSubType)) {
      return "elo";
    }
    if (EquipmentOrderSubTypeEnum.RAIL.equals(inSubType)) {
      return "rail-order";
    }
    return "booking";
  }
}
