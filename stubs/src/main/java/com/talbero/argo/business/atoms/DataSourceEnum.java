/*
 * Declares the data sources as AtomizedEnum constants, each built from description and code
 * resource keys named after the constant. Every static lookup passes DataSourceEnum.class to the
 * inherited helper of the same name. getList calls getEnumList, so both give the same result, one
 * typed as a List and the other as a Collection. getMappingClassName returns a fixed persistence
 * class name.
 */
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the DataSourceEnum atom, real constants keyed by their names. */
public class DataSourceEnum extends AtomizedEnum {

  public static final DataSourceEnum TESTING = new DataSourceEnum("TESTING", "atom.DataSourceEnum.TESTING.description", "atom.DataSourceEnum.TESTING.code", "", "", "");
  public static final DataSourceEnum AUTOMATION = new DataSourceEnum("AUTOMATION", "atom.DataSourceEnum.AUTOMATION.description", "atom.DataSourceEnum.AUTOMATION.code", "", "", "");
  public static final DataSourceEnum UNKNOWN = new DataSourceEnum("UNKNOWN", "atom.DataSourceEnum.UNKNOWN.description", "atom.DataSourceEnum.UNKNOWN.code", "", "", "");
  public static final DataSourceEnum EDI_LDLT = new DataSourceEnum("EDI_LDLT", "atom.DataSourceEnum.EDI_LDLT.description", "atom.DataSourceEnum.EDI_LDLT.code", "", "", "");
  public static final DataSourceEnum USER_LCL = new DataSourceEnum("USER_LCL", "atom.DataSourceEnum.USER_LCL.description", "atom.DataSourceEnum.USER_LCL.code", "", "", "");
  public static final DataSourceEnum XPS = new DataSourceEnum("XPS", "atom.DataSourceEnum.XPS.description", "atom.DataSourceEnum.XPS.code", "", "", "");
  public static final DataSourceEnum SNX = new DataSourceEnum("SNX", "atom.DataSourceEnum.SNX.description", "atom.DataSourceEnum.SNX.code", "", "", "");
  public static final DataSourceEnum SPARCS_IMPORT = new DataSourceEnum("SPARCS_IMPORT", "atom.DataSourceEnum.SPARCS_IMPORT.description", "atom.DataSourceEnum.SPARCS_IMPORT.code", "", "", "");
  public static final DataSourceEnum PURGE_JOB = new DataSourceEnum("PURGE_JOB", "atom.DataSourceEnum.PURGE_JOB.description", "atom.DataSourceEnum.PURGE_JOB.code", "", "", "");
  public static final DataSourceEnum EDI_INVENTORYUPDATES = new DataSourceEnum("EDI_INVENTORYUPDATES", "atom.DataSourceEnum.EDI_INVENTORYUPDATES.description", "atom.DataSourceEnum.EDI_INVENTORYUPDATES.code", "", "", "");
  public static final DataSourceEnum EDI_RLWAYBILL = new DataSourceEnum("EDI_RLWAYBILL", "atom.DataSourceEnum.EDI_RLWAYBILL.description", "atom.DataSourceEnum.EDI_RLWAYBILL.code", "", "", "");
  public static final DataSourceEnum IN_GATE = new DataSourceEnum("IN_GATE", "atom.DataSourceEnum.IN_GATE.description", "atom.DataSourceEnum.IN_GATE.code", "", "", "");
  public static final DataSourceEnum EDI_HAZRD = new DataSourceEnum("EDI_HAZRD", "atom.DataSourceEnum.EDI_HAZRD.description", "atom.DataSourceEnum.EDI_HAZRD.code", "", "", "");
  public static final DataSourceEnum UI_DISCHARGELIST = new DataSourceEnum("UI_DISCHARGELIST", "atom.DataSourceEnum.UI_DISCHARGELIST.description", "atom.DataSourceEnum.UI_DISCHARGELIST.code", "", "", "");
  public static final DataSourceEnum EDI_DCLT = new DataSourceEnum("EDI_DCLT", "atom.DataSourceEnum.EDI_DCLT.description", "atom.DataSourceEnum.EDI_DCLT.code", "", "", "");
  public static final DataSourceEnum EDI_STOW = new DataSourceEnum("EDI_STOW", "atom.DataSourceEnum.EDI_STOW.description", "atom.DataSourceEnum.EDI_STOW.code", "", "", "");
  public static final DataSourceEnum REFCON = new DataSourceEnum("REFCON", "atom.DataSourceEnum.REFCON.description", "atom.DataSourceEnum.REFCON.code", "", "", "");
  public static final DataSourceEnum EDI_RELS = new DataSourceEnum("EDI_RELS", "atom.DataSourceEnum.EDI_RELS.description", "atom.DataSourceEnum.EDI_RELS.code", "", "", "");
  public static final DataSourceEnum EDI_PREADVISE = new DataSourceEnum("EDI_PREADVISE", "atom.DataSourceEnum.EDI_PREADVISE.description", "atom.DataSourceEnum.EDI_PREADVISE.code", "", "", "");
  public static final DataSourceEnum UI_LOADLIST = new DataSourceEnum("UI_LOADLIST", "atom.DataSourceEnum.UI_LOADLIST.description", "atom.DataSourceEnum.UI_LOADLIST.code", "", "", "");
  public static final DataSourceEnum EDI_SAUDIMANIFEST = new DataSourceEnum("EDI_SAUDIMANIFEST", "atom.DataSourceEnum.EDI_SAUDIMANIFEST.description", "atom.DataSourceEnum.EDI_SAUDIMANIFEST.code", "", "", "");
  public static final DataSourceEnum EDI_VERMAS = new DataSourceEnum("EDI_VERMAS", "atom.DataSourceEnum.EDI_VERMAS.description", "atom.DataSourceEnum.EDI_VERMAS.code", "", "", "");
  public static final DataSourceEnum EDI_CNST = new DataSourceEnum("EDI_CNST", "atom.DataSourceEnum.EDI_CNST.description", "atom.DataSourceEnum.EDI_CNST.code", "", "", "");
  public static final DataSourceEnum EDI_ACTIVITY = new DataSourceEnum("EDI_ACTIVITY", "atom.DataSourceEnum.EDI_ACTIVITY.description", "atom.DataSourceEnum.EDI_ACTIVITY.code", "", "", "");
  public static final DataSourceEnum AUTO_GEN = new DataSourceEnum("AUTO_GEN", "atom.DataSourceEnum.AUTO_GEN.description", "atom.DataSourceEnum.AUTO_GEN.code", "", "", "");

  public static DataSourceEnum getEnum(String inName) {
    return (DataSourceEnum) getEnum(DataSourceEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(DataSourceEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(DataSourceEnum.class);
  }

  public static Collection getList() {
    return getEnumList(DataSourceEnum.class);
  }

  public static Iterator iterator() {
    return iterator(DataSourceEnum.class);
  }

  protected DataSourceEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeDataSourceEnum";
  }
}
