package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/** Stand-in for the host framework: a chassis, kept by the stand-in persistence. */
public class Chassis extends Equipment {

  public static Chassis findChassis(String inId) {
    return (Chassis) find("Chassis", inId);
  }

  public static Chassis findOrCreateChassis(String inId, String inEqTypeId, DataSourceEnum inDataSource) {
    Chassis chs = findChassis(inId);
    return chs != null ? chs : (Chassis) create(new Chassis(), EquipClassEnum.CHASSIS, inId, inEqTypeId, inDataSource);
  }

  public static Chassis resolveChsFromEq(Equipment inEq) {
    return inEq instanceof Chassis ? (Chassis) inEq : null;
  }

  /** The default chassis type that fits the given container: a 20' or a 40' chassis. */
  public static String getDefaultChsTypeIdForEq(Equipment inEq) {
    EquipType type = inEq == null ? null : inEq.getEqEquipType();
    return type != null && EquipBasicLengthEnum.BASIC20.equals(type.getEqtypBasicLength()) ? "CH20" : "CH40";
  }

  public void setEqLifeCycleState(LifeCycleStateEnum inState) {
    setLifeCycleState(inState);
  }
}
