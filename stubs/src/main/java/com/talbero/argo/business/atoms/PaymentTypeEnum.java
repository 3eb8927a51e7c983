package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the PaymentTypeEnum atom, real constants keyed by their names. */
public class PaymentTypeEnum extends AtomizedEnum {

  public static final PaymentTypeEnum CHECK = new PaymentTypeEnum("CHECK", "atom.PaymentTypeEnum.CHECK.description", "atom.PaymentTypeEnum.CHECK.code", "", "", "");
  public static final PaymentTypeEnum WIRE_TRANSFER = new PaymentTypeEnum("WIRE_TRANSFER", "atom.PaymentTypeEnum.WIRE_TRANSFER.description", "atom.PaymentTypeEnum.WIRE_TRANSFER.code", "", "", "");
  public static final PaymentTypeEnum CREDIT = new PaymentTypeEnum("CREDIT", "atom.PaymentTypeEnum.CREDIT.description", "atom.PaymentTypeEnum.CREDIT.code", "", "", "");
  public static final PaymentTypeEnum ON_ACCOUNT = new PaymentTypeEnum("ON_ACCOUNT", "atom.PaymentTypeEnum.ON_ACCOUNT.description", "atom.PaymentTypeEnum.ON_ACCOUNT.code", "", "", "");
  public static final PaymentTypeEnum FREE = new PaymentTypeEnum("FREE", "atom.PaymentTypeEnum.FREE.description", "atom.PaymentTypeEnum.FREE.code", "", "", "");
  public static final PaymentTypeEnum DEBIT = new PaymentTypeEnum("DEBIT", "atom.PaymentTypeEnum.DEBIT.description", "atom.PaymentTypeEnum.DEBIT.code", "", "", "");
  public static final PaymentTypeEnum MONEY_ORDER = new PaymentTypeEnum("MONEY_ORDER", "atom.PaymentTypeEnum.MONEY_ORDER.description", "atom.PaymentTypeEnum.MONEY_ORDER.code", "", "", "");
  public static final PaymentTypeEnum CASH = new PaymentTypeEnum("CASH", "atom.PaymentTypeEnum.CASH.description", "atom.PaymentTypeEnum.CASH.code", "", "", "");

  public static PaymentTypeEnum getEnum(String inName) {
    return (PaymentTypeEnum) getEnum(PaymentTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(PaymentTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(PaymentTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(PaymentTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(PaymentTypeEnum.class);
  }

  protected PaymentTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypePaymentTypeEnum";
  }
}
