package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the GuaranteeTypeEnum atom, real constants keyed by their names. */
public class GuaranteeTypeEnum extends AtomizedEnum {

  public static final GuaranteeTypeEnum OAC = new GuaranteeTypeEnum("OAC", "atom.GuaranteeTypeEnum.OAC.description", "atom.GuaranteeTypeEnum.OAC.code", "", "", "");
  public static final GuaranteeTypeEnum CREDIT_PREAUTHORIZE = new GuaranteeTypeEnum("CREDIT_PREAUTHORIZE", "atom.GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.description", "atom.GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.code", "", "", "");
  public static final GuaranteeTypeEnum WAIVER = new GuaranteeTypeEnum("WAIVER", "atom.GuaranteeTypeEnum.WAIVER.description", "atom.GuaranteeTypeEnum.WAIVER.code", "", "", "");
  public static final GuaranteeTypeEnum PRE_PAY = new GuaranteeTypeEnum("PRE_PAY", "atom.GuaranteeTypeEnum.PRE_PAY.description", "atom.GuaranteeTypeEnum.PRE_PAY.code", "", "", "");
  public static final GuaranteeTypeEnum PAID = new GuaranteeTypeEnum("PAID", "atom.GuaranteeTypeEnum.PAID.description", "atom.GuaranteeTypeEnum.PAID.code", "", "", "");

  public static GuaranteeTypeEnum getEnum(String inName) {
    return (GuaranteeTypeEnum) getEnum(GuaranteeTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(GuaranteeTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(GuaranteeTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(GuaranteeTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(GuaranteeTypeEnum.class);
  }

  protected GuaranteeTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeGuaranteeTypeEnum";
  }
}
