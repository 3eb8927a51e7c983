package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CarrierDirectionEnum atom, real constants keyed by their names. */
public class CarrierDirectionEnum extends AtomizedEnum {

  public static final CarrierDirectionEnum IB = new CarrierDirectionEnum("IB", "atom.CarrierDirectionEnum.IB.description", "atom.CarrierDirectionEnum.IB.code", "", "", "");
  public static final CarrierDirectionEnum OB = new CarrierDirectionEnum("OB", "atom.CarrierDirectionEnum.OB.description", "atom.CarrierDirectionEnum.OB.code", "", "", "");

  public static CarrierDirectionEnum getEnum(String inName) {
    return (CarrierDirectionEnum) getEnum(CarrierDirectionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierDirectionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierDirectionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CarrierDirectionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierDirectionEnum.class);
  }

  protected CarrierDirectionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCarrierDirectionEnum";
  }
}
