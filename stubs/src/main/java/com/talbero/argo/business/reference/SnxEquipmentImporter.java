package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

/**
 * Stand-in for the host framework: imports {@code <equipment eqid class type .../>}: finds the container, chassis or
 * accessory of that id and class (CTR, CHS, ACC or the class key), or creates it with the given ISO type.
 */
public class SnxEquipmentImporter extends AbstractSnxEntityImporter implements ISnxEquipmentParser {

  public void parseElement(Element inElement) throws BizViolation {
    parseEquipmentElement(inElement);
  }

  public Equipment parseEquipmentElement(Element inElement) throws BizViolation {
    recordIdentifier(inElement, "eqid");
    String id = getRequiredAttributeStringValue(inElement, "eqid");
    String type = getOptionalAttributeString(inElement, "type", null);
    EquipClassEnum eqClass = (EquipClassEnum) getOptionalAttributeValue(inElement, "class", EquipClassEnum.class, EquipClassEnum.CONTAINER);
    Equipment eq;
    if (EquipClassEnum.CHASSIS.equals(eqClass)) {
      eq = Chassis.findOrCreateChassis(id, type, DataSourceEnum.SNX);
    } else if (EquipClassEnum.ACCESSORY.equals(eqClass)) {
      eq = Accessory.findOrCreateAccessory(id, type, DataSourceEnum.SNX);
    } else {
      eq = Container.findOrCreateContainer(id, type, DataSourceEnum.SNX);
    }
    return eq;
  }
}
