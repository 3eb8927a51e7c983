package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the BillingExtractEntityEnum atom, real constants keyed by their names. */
public class BillingExtractEntityEnum extends AtomizedEnum {

  public static final BillingExtractEntityEnum INV = new BillingExtractEntityEnum("INV", "atom.BillingExtractEntityEnum.INV.description", "atom.BillingExtractEntityEnum.INV.code", "", "", "");
  public static final BillingExtractEntityEnum MARINE = new BillingExtractEntityEnum("MARINE", "atom.BillingExtractEntityEnum.MARINE.description", "atom.BillingExtractEntityEnum.MARINE.code", "", "", "");

  public static BillingExtractEntityEnum getEnum(String inName) {
    return (BillingExtractEntityEnum) getEnum(BillingExtractEntityEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(BillingExtractEntityEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(BillingExtractEntityEnum.class);
  }

  public static Collection getList() {
    return getEnumList(BillingExtractEntityEnum.class);
  }

  public static Iterator iterator() {
    return iterator(BillingExtractEntityEnum.class);
  }

  protected BillingExtractEntityEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeBillingExtractEntityEnum";
  }
}
