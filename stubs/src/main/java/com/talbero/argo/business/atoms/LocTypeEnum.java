package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the LocTypeEnum atom, real constants keyed by their names. */
public class LocTypeEnum extends AtomizedEnum {

  public static final LocTypeEnum TRUCK = new LocTypeEnum("TRUCK", "atom.LocTypeEnum.TRUCK.description", "atom.LocTypeEnum.TRUCK.code", "", "", "");
  public static final LocTypeEnum RAILCAR = new LocTypeEnum("RAILCAR", "atom.LocTypeEnum.RAILCAR.description", "atom.LocTypeEnum.RAILCAR.code", "", "", "");
  public static final LocTypeEnum TRAIN = new LocTypeEnum("TRAIN", "atom.LocTypeEnum.TRAIN.description", "atom.LocTypeEnum.TRAIN.code", "", "", "");
  public static final LocTypeEnum VESSEL = new LocTypeEnum("VESSEL", "atom.LocTypeEnum.VESSEL.description", "atom.LocTypeEnum.VESSEL.code", "", "", "");
  public static final LocTypeEnum YARD = new LocTypeEnum("YARD", "atom.LocTypeEnum.YARD.description", "atom.LocTypeEnum.YARD.code", "", "", "");
  public static final LocTypeEnum UNKNOWN = new LocTypeEnum("UNKNOWN", "atom.LocTypeEnum.UNKNOWN.description", "atom.LocTypeEnum.UNKNOWN.code", "", "", "");
  public static final LocTypeEnum CONTAINER = new LocTypeEnum("CONTAINER", "atom.LocTypeEnum.CONTAINER.description", "atom.LocTypeEnum.CONTAINER.code", "", "", "");
  public static final LocTypeEnum SEA = new LocTypeEnum("SEA", "atom.LocTypeEnum.SEA.description", "atom.LocTypeEnum.SEA.code", "", "", "");
  public static final LocTypeEnum COMMUNITY = new LocTypeEnum("COMMUNITY", "atom.LocTypeEnum.COMMUNITY.description", "atom.LocTypeEnum.COMMUNITY.code", "", "", "");

  public static LocTypeEnum getEnum(String inName) {
    return (LocTypeEnum) getEnum(LocTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(LocTypeEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(LocTypeEnum.class);
  }

  public static Collection getList() {
    return getEnumList(LocTypeEnum.class);
  }

  public static Iterator iterator() {
    return iterator(LocTypeEnum.class);
  }

  protected LocTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeLocTypeEnum";
  }
}
