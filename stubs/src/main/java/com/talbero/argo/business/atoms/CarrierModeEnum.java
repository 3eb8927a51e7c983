package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CarrierModeEnum atom, real constants keyed by their names. */
public class CarrierModeEnum extends AtomizedEnum {

  public static final CarrierModeEnum VESSEL = new CarrierModeEnum("VESSEL", "atom.CarrierModeEnum.VESSEL.description", "atom.CarrierModeEnum.VESSEL.code", "", "", "");
  public static final CarrierModeEnum TRUCK = new CarrierModeEnum("TRUCK", "atom.CarrierModeEnum.TRUCK.description", "atom.CarrierModeEnum.TRUCK.code", "", "", "");
  public static final CarrierModeEnum TRAIN = new CarrierModeEnum("TRAIN", "atom.CarrierModeEnum.TRAIN.description", "atom.CarrierModeEnum.TRAIN.code", "", "", "");
  public static final CarrierModeEnum UNKNOWN = new CarrierModeEnum("UNKNOWN", "atom.CarrierModeEnum.UNKNOWN.description", "atom.CarrierModeEnum.UNKNOWN.code", "", "", "");

  public static CarrierModeEnum getEnum(String inName) {
    return (CarrierModeEnum) getEnum(CarrierModeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierModeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierModeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CarrierModeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierModeEnum.class);
  }

  protected CarrierModeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCarrierModeEnum";
  }
}
