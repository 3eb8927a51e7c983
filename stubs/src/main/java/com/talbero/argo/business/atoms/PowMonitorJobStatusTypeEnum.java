package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the PowMonitorJobStatusTypeEnum atom, real constants keyed by their names. */
public class PowMonitorJobStatusTypeEnum extends AtomizedEnum {

  public static final PowMonitorJobStatusTypeEnum COMPLETED = new PowMonitorJobStatusTypeEnum("COMPLETED", "atom.PowMonitorJobStatusTypeEnum.COMPLETED.description", "atom.PowMonitorJobStatusTypeEnum.COMPLETED.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum TO_GO = new PowMonitorJobStatusTypeEnum("TO_GO", "atom.PowMonitorJobStatusTypeEnum.TO_GO.description", "atom.PowMonitorJobStatusTypeEnum.TO_GO.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum HANDLED_BY_CRANE = new PowMonitorJobStatusTypeEnum("HANDLED_BY_CRANE", "atom.PowMonitorJobStatusTypeEnum.HANDLED_BY_CRANE.description", "atom.PowMonitorJobStatusTypeEnum.HANDLED_BY_CRANE.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum PM_TO_CRANE = new PowMonitorJobStatusTypeEnum("PM_TO_CRANE", "atom.PowMonitorJobStatusTypeEnum.PM_TO_CRANE.description", "atom.PowMonitorJobStatusTypeEnum.PM_TO_CRANE.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum PM_AT_CRANE = new PowMonitorJobStatusTypeEnum("PM_AT_CRANE", "atom.PowMonitorJobStatusTypeEnum.PM_AT_CRANE.description", "atom.PowMonitorJobStatusTypeEnum.PM_AT_CRANE.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum AT_PARALLEL_BUFFER = new PowMonitorJobStatusTypeEnum("AT_PARALLEL_BUFFER", "atom.PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER.description", "atom.PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum PM_TO_YARD_DESTINATION = new PowMonitorJobStatusTypeEnum("PM_TO_YARD_DESTINATION", "atom.PowMonitorJobStatusTypeEnum.PM_TO_YARD_DESTINATION.description", "atom.PowMonitorJobStatusTypeEnum.PM_TO_YARD_DESTINATION.code", "", "", "");
  public static final PowMonitorJobStatusTypeEnum PM_AT_YARD_DESTINATION = new PowMonitorJobStatusTypeEnum("PM_AT_YARD_DESTINATION", "atom.PowMonitorJobStatusTypeEnum.PM_AT_YARD_DESTINATION.description", "atom.PowMonitorJobStatusTypeEnum.PM_AT_YARD_DESTINATION.code", "", "", "");

  public static PowMonitorJobStatusTypeEnum getEnum(String inName) {
    return (PowMonitorJobStatusTypeEnum) getEnum(PowMonitorJobStatusTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(PowMonitorJobStatusTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(PowMonitorJobStatusTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(PowMonitorJobStatusTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(PowMonitorJobStatusTypeEnum.class);
  }

  protected PowMonitorJobStatusTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypePowMonitorJobStatusTypeEnum";
  }
}
