package com.talbero.inventory.business.api;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Exports an equipment order item of a unit as an SNX element.
 */
public interface ISnxUnitOrderExporter {

  Element createEntityElement(Serializable inOrderItemGkey);
}
