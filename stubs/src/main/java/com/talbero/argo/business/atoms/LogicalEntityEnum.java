package com.talbero.argo.business.atoms;

import com.talbero.argo.business.api.AbstractLogicalEntityEnum;
import com.talbero.framework.metafields.Metafield;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the LogicalEntityEnum atom, real constants keyed by their names. */
public class LogicalEntityEnum extends AbstractLogicalEntityEnum {

  public static final LogicalEntityEnum UNIT = new LogicalEntityEnum("UNIT", "atom.LogicalEntityEnum.UNIT.description", "atom.LogicalEntityEnum.UNIT.code", "", "", "",
      "com.talbero.inventory.business.units.Unit");
  public static final LogicalEntityEnum EQ = new LogicalEntityEnum("EQ", "atom.LogicalEntityEnum.EQ.description", "atom.LogicalEntityEnum.EQ.code", "", "", "",
      "com.talbero.inventory.business.units.EquipmentState");
  public static final LogicalEntityEnum BL = new LogicalEntityEnum("BL", "atom.LogicalEntityEnum.BL.description", "atom.LogicalEntityEnum.BL.code", "", "", "",
      "com.talbero.inventory.business.units.InventoryCargoManagerPea$UnitBl");
  public static final LogicalEntityEnum VV = new LogicalEntityEnum("VV", "atom.LogicalEntityEnum.VV.description", "atom.LogicalEntityEnum.VV.code", "", "", "",
      "com.talbero.argo.business.model.VisitDetails");

  public static LogicalEntityEnum getEnum(String inName) {
    return (LogicalEntityEnum) getEnum(LogicalEntityEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(LogicalEntityEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(LogicalEntityEnum.class);
  }

  public static Collection getList() {
    return getEnumList(LogicalEntityEnum.class);
  }

  public static Iterator iterator() {
    return iterator(LogicalEntityEnum.class);
  }

  protected LogicalEntityEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath, String inDomainClassName) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath, inDomainClassName);
  }

  /** The fields of the entity that an event effect can update; none are listed here. */
  public List<Metafield> getUpdateFields() {
    return new java.util.ArrayList<Metafield>();
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeLogicalEntityEnum";
  }
}
