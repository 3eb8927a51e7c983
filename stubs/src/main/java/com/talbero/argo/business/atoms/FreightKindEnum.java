package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the FreightKindEnum atom, real constants keyed by their names. */
public class FreightKindEnum extends AtomizedEnum {

  public static final FreightKindEnum BBK = new FreightKindEnum("BBK", "atom.FreightKindEnum.BBK.description", "atom.FreightKindEnum.BBK.code", "", "", "");
  public static final FreightKindEnum MTY = new FreightKindEnum("MTY", "atom.FreightKindEnum.MTY.description", "atom.FreightKindEnum.MTY.code", "", "", "");
  public static final FreightKindEnum FCL = new FreightKindEnum("FCL", "atom.FreightKindEnum.FCL.description", "atom.FreightKindEnum.FCL.code", "", "", "");
  public static final FreightKindEnum LCL = new FreightKindEnum("LCL", "atom.FreightKindEnum.LCL.description", "atom.FreightKindEnum.LCL.code", "", "", "");

  public static FreightKindEnum getEnum(String inName) {
    return (FreightKindEnum) getEnum(FreightKindEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(FreightKindEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(FreightKindEnum.class);
  }

  public static Collection getList() {
    return getEnumList(FreightKindEnum.class);
  }

  public static Iterator iterator() {
    return iterator(FreightKindEnum.class);
  }

  protected FreightKindEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeFreightKindEnum";
  }
}
