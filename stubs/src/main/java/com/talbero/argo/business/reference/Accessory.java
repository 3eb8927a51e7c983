package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: an accessory (genset, clip-on unit...), kept by the stand-in persistence. */
public class Accessory extends Equipment {

  public static Accessory findAccessory(String inId) {
    return (Accessory) find("Accessory", inId);
  }

  public static Accessory createAccessory(String inId, String inEqTypeId, DataSourceEnum inDataSource) throws BizViolation {
    return (Accessory) create(new Accessory(), EquipClassEnum.ACCESSORY, inId, inEqTypeId, inDataSource);
  }

  public static Accessory findOrCreateAccessory(String inId, String inEqTypeId, DataSourceEnum inDataSource) throws BizViolation {
    Accessory acry = findAccessory(inId);
    return acry != null ? acry : createAccessory(inId, inEqTypeId, inDataSource);
  }
}
