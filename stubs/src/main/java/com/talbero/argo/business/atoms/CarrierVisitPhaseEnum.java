package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the CarrierVisitPhaseEnum atom, real constants keyed by their names. */
public class CarrierVisitPhaseEnum extends AtomizedEnum {

  public static final CarrierVisitPhaseEnum CREATED = new CarrierVisitPhaseEnum("CREATED", "atom.CarrierVisitPhaseEnum.CREATED.description", "atom.CarrierVisitPhaseEnum.CREATED.code", "", "", "");
  public static final CarrierVisitPhaseEnum INBOUND = new CarrierVisitPhaseEnum("INBOUND", "atom.CarrierVisitPhaseEnum.INBOUND.description", "atom.CarrierVisitPhaseEnum.INBOUND.code", "", "", "");
  public static final CarrierVisitPhaseEnum ARRIVED = new CarrierVisitPhaseEnum("ARRIVED", "atom.CarrierVisitPhaseEnum.ARRIVED.description", "atom.CarrierVisitPhaseEnum.ARRIVED.code", "", "", "");
  public static final CarrierVisitPhaseEnum WORKING = new CarrierVisitPhaseEnum("WORKING", "atom.CarrierVisitPhaseEnum.WORKING.description", "atom.CarrierVisitPhaseEnum.WORKING.code", "", "", "");
  public static final CarrierVisitPhaseEnum COMPLETE = new CarrierVisitPhaseEnum("COMPLETE", "atom.CarrierVisitPhaseEnum.COMPLETE.description", "atom.CarrierVisitPhaseEnum.COMPLETE.code", "", "", "");
  public static final CarrierVisitPhaseEnum DEPARTED = new CarrierVisitPhaseEnum("DEPARTED", "atom.CarrierVisitPhaseEnum.DEPARTED.description", "atom.CarrierVisitPhaseEnum.DEPARTED.code", "", "", "");
  public static final CarrierVisitPhaseEnum CLOSED = new CarrierVisitPhaseEnum("CLOSED", "atom.CarrierVisitPhaseEnum.CLOSED.description", "atom.CarrierVisitPhaseEnum.CLOSED.code", "", "", "");
  public static final CarrierVisitPhaseEnum CANCELED = new CarrierVisitPhaseEnum("CANCELED", "atom.CarrierVisitPhaseEnum.CANCELED.description", "atom.CarrierVisitPhaseEnum.CANCELED.code", "", "", "");
  public static final CarrierVisitPhaseEnum ARCHIVED = new CarrierVisitPhaseEnum("ARCHIVED", "atom.CarrierVisitPhaseEnum.ARCHIVED.description", "atom.CarrierVisitPhaseEnum.ARCHIVED.code", "", "", "");

  public static CarrierVisitPhaseEnum getEnum(String inName) {
    return (CarrierVisitPhaseEnum) getEnum(CarrierVisitPhaseEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(CarrierVisitPhaseEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(CarrierVisitPhaseEnum.class);
  }

  public static Collection getList() {
    return getEnumList(CarrierVisitPhaseEnum.class);
  }

  public static Iterator iterator() {
    return iterator(CarrierVisitPhaseEnum.class);
  }

  protected CarrierVisitPhaseEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeCarrierVisitPhaseEnum";
  }
}
