package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the ServiceQuantityUnitEnum atom, real constants keyed by their names. */
public class ServiceQuantityUnitEnum extends AtomizedEnum {

  public static final ServiceQuantityUnitEnum ITEMS = new ServiceQuantityUnitEnum("ITEMS", "atom.ServiceQuantityUnitEnum.ITEMS.description", "atom.ServiceQuantityUnitEnum.ITEMS.code", "", "", "");
  public static final ServiceQuantityUnitEnum KILOS = new ServiceQuantityUnitEnum("KILOS", "atom.ServiceQuantityUnitEnum.KILOS.description", "atom.ServiceQuantityUnitEnum.KILOS.code", "", "", "");
  public static final ServiceQuantityUnitEnum DAYS = new ServiceQuantityUnitEnum("DAYS", "atom.ServiceQuantityUnitEnum.DAYS.description", "atom.ServiceQuantityUnitEnum.DAYS.code", "", "", "");
  public static final ServiceQuantityUnitEnum UNITS = new ServiceQuantityUnitEnum("UNITS", "atom.ServiceQuantityUnitEnum.UNITS.description", "atom.ServiceQuantityUnitEnum.UNITS.code", "", "", "");

  public static ServiceQuantityUnitEnum getEnum(String inName) {
    return (ServiceQuantityUnitEnum) getEnum(ServiceQuantityUnitEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(ServiceQuantityUnitEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(ServiceQuantityUnitEnum.class);
  }

  public static Collection getList() {
    return getEnumList(ServiceQuantityUnitEnum.class);
  }

  public static Iterator iterator() {
    return iterator(ServiceQuantityUnitEnum.class);
  }

  protected ServiceQuantityUnitEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeServiceQuantityUnitEnum";
  }
}
