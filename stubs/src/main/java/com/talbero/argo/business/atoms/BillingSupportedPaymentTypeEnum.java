package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the BillingSupportedPaymentTypeEnum atom, real constants keyed by their names. */
public class BillingSupportedPaymentTypeEnum extends AtomizedEnum {

  public static final BillingSupportedPaymentTypeEnum CHECK = new BillingSupportedPaymentTypeEnum("CHECK", "atom.BillingSupportedPaymentTypeEnum.CHECK.description", "atom.BillingSupportedPaymentTypeEnum.CHECK.code", "", "", "");
  public static final BillingSupportedPaymentTypeEnum CASH = new BillingSupportedPaymentTypeEnum("CASH", "atom.BillingSupportedPaymentTypeEnum.CASH.description", "atom.BillingSupportedPaymentTypeEnum.CASH.code", "", "", "");
  public static final BillingSupportedPaymentTypeEnum CREDIT = new BillingSupportedPaymentTypeEnum("CREDIT", "atom.BillingSupportedPaymentTypeEnum.CREDIT.description", "atom.BillingSupportedPaymentTypeEnum.CREDIT.code", "", "", "");
  public static final BillingSupportedPaymentTypeEnum WIRE_TRANSFER = new BillingSupportedPaymentTypeEnum("WIRE_TRANSFER", "atom.BillingSupportedPaymentTypeEnum.WIRE_TRANSFER.description", "atom.BillingSupportedPaymentTypeEnum.WIRE_TRANSFER.code", "", "", "");

  public static BillingSupportedPaymentTypeEnum getEnum(String inName) {
    return (BillingSupportedPaymentTypeEnum) getEnum(BillingSupportedPaymentTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(BillingSupportedPaymentTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(BillingSupportedPaymentTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(BillingSupportedPaymentTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(BillingSupportedPaymentTypeEnum.class);
  }

  protected BillingSupportedPaymentTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeBillingSupportedPaymentTypeEnum";
  }
}
