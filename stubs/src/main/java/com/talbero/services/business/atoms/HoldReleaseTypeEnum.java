package com.talbero.services.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Map;

/** Stand-in for the host framework: the ways a billing system releases a hold (an invoice, a payment); the module looks them up by name. */
public class HoldReleaseTypeEnum extends AtomizedEnum {

  public static final HoldReleaseTypeEnum INVOICE = new HoldReleaseTypeEnum("INVOICE", "atom.HoldReleaseTypeEnum.INVOICE.description", "atom.HoldReleaseTypeEnum.INVOICE.code", "", "", "");
  public static final HoldReleaseTypeEnum PAYMENT = new HoldReleaseTypeEnum("PAYMENT", "atom.HoldReleaseTypeEnum.PAYMENT.description", "atom.HoldReleaseTypeEnum.PAYMENT.code", "", "", "");

  public static HoldReleaseTypeEnum getEnum(String inName) {
    return (HoldReleaseTypeEnum) getEnum(HoldReleaseTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(HoldReleaseTypeEnum.class);
  }

  protected HoldReleaseTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                  String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.services.business.atoms.UserTypeHoldReleaseTypeEnum";
  }
}
