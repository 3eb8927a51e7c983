package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the GuaranteeOverrideTypeEnum atom, real constants keyed by their names. */
public class GuaranteeOverrideTypeEnum extends AtomizedEnum {

  public static final GuaranteeOverrideTypeEnum FREE_NOCHARGE = new GuaranteeOverrideTypeEnum("FREE_NOCHARGE", "atom.GuaranteeOverrideTypeEnum.FREE_NOCHARGE.description", "atom.GuaranteeOverrideTypeEnum.FREE_NOCHARGE.code", "", "", "");
  public static final GuaranteeOverrideTypeEnum FIXED_PRICE = new GuaranteeOverrideTypeEnum("FIXED_PRICE", "atom.GuaranteeOverrideTypeEnum.FIXED_PRICE.description", "atom.GuaranteeOverrideTypeEnum.FIXED_PRICE.code", "", "", "");

  public static GuaranteeOverrideTypeEnum getEnum(String inName) {
    return (GuaranteeOverrideTypeEnum) getEnum(GuaranteeOverrideTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(GuaranteeOverrideTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(GuaranteeOverrideTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(GuaranteeOverrideTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(GuaranteeOverrideTypeEnum.class);
  }

  protected GuaranteeOverrideTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeGuaranteeOverrideTypeEnum";
  }
}
