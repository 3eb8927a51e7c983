/*
 * Declares twelve message class constants, each keyed by its own name, with description and code
 * resource keys built as atom.EdiMessageClassEnum.NAME.description and .code, and with empty
 * colour and icon strings. Lookups by name, map, list or iterator pass this class to the inherited
 * methods, and getList gives the same result as getEnumList.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the EdiMessageClassEnum atom, real constants keyed by their names. */
public class EdiMessageClassEnum extends AtomizedEnum {

  public static final EdiMessageClassEnum STOWPLAN = new EdiMessageClassEnum("STOWPLAN", "atom.EdiMessageClassEnum.STOWPLAN.description", "atom.EdiMessageClassEnum.STOWPLAN.code", "", "", "");
  public static final EdiMessageClassEnum BOOKING = new EdiMessageClassEnum("BOOKING", "atom.EdiMessageClassEnum.BOOKING.description", "atom.EdiMessageClassEnum.BOOKING.code", "", "", "");
  public static final EdiMessageClassEnum PREADVISE = new EdiMessageClassEnum("PREADVISE", "atom.EdiMessageClassEnum.PREADVISE.description", "atom.EdiMessageClassEnum.PREADVISE.code", "", "", "");
  public static final EdiMessageClassEnum MANIFEST = new EdiMessageClassEnum("MANIFEST", "atom.EdiMessageClassEnum.MANIFEST.description", "atom.EdiMessageClassEnum.MANIFEST.code", "", "", "");
  public static final EdiMessageClassEnum LOADLIST = new EdiMessageClassEnum("LOADLIST", "atom.EdiMessageClassEnum.LOADLIST.description", "atom.EdiMessageClassEnum.LOADLIST.code", "", "", "");
  public static final EdiMessageClassEnum DISCHLIST = new EdiMessageClassEnum("DISCHLIST", "atom.EdiMessageClassEnum.DISCHLIST.description", "atom.EdiMessageClassEnum.DISCHLIST.code", "", "", "");
  public static final EdiMessageClassEnum INVENTORYUPDATES = new EdiMessageClassEnum("INVENTORYUPDATES", "atom.EdiMessageClassEnum.INVENTORYUPDATES.description", "atom.EdiMessageClassEnum.INVENTORYUPDATES.code", "", "", "");
  public static final EdiMessageClassEnum ACTIVITY = new EdiMessageClassEnum("ACTIVITY", "atom.EdiMessageClassEnum.ACTIVITY.description", "atom.EdiMessageClassEnum.ACTIVITY.code", "", "", "");
  public static final EdiMessageClassEnum RAILWAYBILL = new EdiMessageClassEnum("RAILWAYBILL", "atom.EdiMessageClassEnum.RAILWAYBILL.description", "atom.EdiMessageClassEnum.RAILWAYBILL.code", "", "", "");
  public static final EdiMessageClassEnum HAZARD = new EdiMessageClassEnum("HAZARD", "atom.EdiMessageClassEnum.HAZARD.description", "atom.EdiMessageClassEnum.HAZARD.code", "", "", "");
  public static final EdiMessageClassEnum RELEASE = new EdiMessageClassEnum("RELEASE", "atom.EdiMessageClassEnum.RELEASE.description", "atom.EdiMessageClassEnum.RELEASE.code", "", "", "");
  public static final EdiMessageClassEnum VERMAS = new EdiMessageClassEnum("VERMAS", "atom.EdiMessageClassEnum.VERMAS.description", "atom.EdiMessageClassEnum.VERMAS.code", "", "", "");

  public static EdiMessageClassEnum getEnum(String inName) {
    return (EdiMessageClassEnum) getEnum(EdiMessageClassEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EdiMessageClassEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EdiMessageClassEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EdiMessageClassEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EdiMessageClassEnum.class);
  }

  protected EdiMessageClassEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeEdiMessageClassEnum";
  }
}
