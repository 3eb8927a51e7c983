package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WiTwistLockTypeEnum atom, real constants keyed by their names. */
public class WiTwistLockTypeEnum extends AtomizedEnum {

  public static final WiTwistLockTypeEnum NOTREQUIRED = new WiTwistLockTypeEnum("NOTREQUIRED", "atom.WiTwistLockTypeEnum.NOTREQUIRED.description", "atom.WiTwistLockTypeEnum.NOTREQUIRED.code", "", "", "");
  public static final WiTwistLockTypeEnum ABSENT = new WiTwistLockTypeEnum("ABSENT", "atom.WiTwistLockTypeEnum.ABSENT.description", "atom.WiTwistLockTypeEnum.ABSENT.code", "", "", "");
  public static final WiTwistLockTypeEnum PRESENT = new WiTwistLockTypeEnum("PRESENT", "atom.WiTwistLockTypeEnum.PRESENT.description", "atom.WiTwistLockTypeEnum.PRESENT.code", "", "", "");
  public static final WiTwistLockTypeEnum AUTO = new WiTwistLockTypeEnum("AUTO", "atom.WiTwistLockTypeEnum.AUTO.description", "atom.WiTwistLockTypeEnum.AUTO.code", "", "", "");
  public static final WiTwistLockTypeEnum NOM45 = new WiTwistLockTypeEnum("NOM45", "atom.WiTwistLockTypeEnum.NOM45.description", "atom.WiTwistLockTypeEnum.NOM45.code", "", "", "");
  public static final WiTwistLockTypeEnum AUTONOM45 = new WiTwistLockTypeEnum("AUTONOM45", "atom.WiTwistLockTypeEnum.AUTONOM45.description", "atom.WiTwistLockTypeEnum.AUTONOM45.code", "", "", "");

  public static WiTwistLockTypeEnum getEnum(String inName) {
    return (WiTwistLockTypeEnum) getEnum(WiTwistLockTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WiTwistLockTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WiTwistLockTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WiTwistLockTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WiTwistLockTypeEnum.class);
  }

  protected WiTwistLockTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWiTwistLockTypeEnum";
  }
}
