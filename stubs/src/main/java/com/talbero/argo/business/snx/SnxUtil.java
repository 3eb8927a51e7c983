package com.talbero.argo.business.snx;

import com.talbero.argo.business.reference.SnxEquipmentExporter;
import com.talbero.argo.business.reference.SnxEquipmentImporter;
import com.talbero.framework.business.Roastery;

import java.io.Serializable;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Stand-in for the host framework: finds the SNX importer of an element (bean "snx(element in camel case)Importer") and
 * the exporter of an entity (bean "snx(entity name)Exporter"); the host's own equipment has its own importer and
 * exporter.
 */
public class SnxUtil {

  private static final String[] EQUIPMENT = {"Equipment", "Container", "Chassis", "Accessory"};

  public static Object getSnxImporterForElement(String inElementName) {
    if ("equipment".equals(inElementName)) {
      return new SnxEquipmentImporter();
    }
    StringBuilder id = new StringBuilder("snx");
    for (String part : inElementName.split("-")) {
      id.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    return Roastery.getBean(id.append("Importer").toString());
  }

  public static IEntityXmlExporter getSnxExporterForEntity(String inEntityName) {
    for (String eq : EQUIPMENT) {
      if (eq.equals(inEntityName)) {
        return new SnxEquipmentExporter(inEntityName);
      }
    }
    return (IEntityXmlExporter) Roastery.getBean("snx" + inEntityName + "Exporter");
  }

  /** Whether entities of that name have an SNX exporter. */
  public static boolean isEntitySnxExportable(String inEntityName) {
    for (String eq : EQUIPMENT) {
      if (eq.equals(inEntityName)) {
        return true;
      }
    }
    return Roastery.getBeanFactory().containsBean("snx" + inEntityName + "Exporter");
  }

  /** An {@code <snx>} element holding the elements of the entities of those primary keys. */
  public static Element getSnxExport(String inEntityName, Serializable[] inPrimaryKeys) {
    IEntityXmlExporter exporter = getSnxExporterForEntity(inEntityName);
    exporter.setPrimaryKeys(inPrimaryKeys);
    Element root = new Element("snx");
    for (Iterator it = exporter.getElementIterator(); it.hasNext();) {
      root.addContent((Element) it.next());
    }
    return root;
  }
}
