package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;

import org.jdom.Element;

/** Stand-in for the host framework: exports equipment (container, chassis, accessory) as {@code <equipment eqid class type/>}. */
public class SnxEquipmentExporter extends AbstractSnxXmlExporter {

  private final String _entityName;

  public SnxEquipmentExporter(String inEntityName) {
    super(null, null);
    _entityName = inEntityName;
  }

  protected DomainQuery createScalarQuery() {
    return QueryUtils.createDomainQuery(_entityName);
  }

  protected Element createOneEntityElement() {
    Element e = createElement("equipment");
    setAttributeFromField(e, "eqid", MetafieldIdFactory.valueOf("eqIdFull"));
    setAttribute(e, "class", eqClass2Str((EquipClassEnum) getProperty(MetafieldIdFactory.valueOf("eqClass"))));
    setOptionalAttributeFromField(e, "type", MetafieldIdFactory.valueOf("eqEquipType.eqtypId"));
    return e;
  }
}
