package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WiMoveStageEnum atom, real constants keyed by their names. */
public class WiMoveStageEnum extends AtomizedEnum {

  public static final WiMoveStageEnum COMPLETE = new WiMoveStageEnum("COMPLETE", "atom.WiMoveStageEnum.COMPLETE.description", "atom.WiMoveStageEnum.COMPLETE.code", "", "", "");
  public static final WiMoveStageEnum PLANNED = new WiMoveStageEnum("PLANNED", "atom.WiMoveStageEnum.PLANNED.description", "atom.WiMoveStageEnum.PLANNED.code", "", "", "");
  public static final WiMoveStageEnum CARRY_UNDERWAY = new WiMoveStageEnum("CARRY_UNDERWAY", "atom.WiMoveStageEnum.CARRY_UNDERWAY.description", "atom.WiMoveStageEnum.CARRY_UNDERWAY.code", "", "", "");
  public static final WiMoveStageEnum CARRY_COMPLETE = new WiMoveStageEnum("CARRY_COMPLETE", "atom.WiMoveStageEnum.CARRY_COMPLETE.description", "atom.WiMoveStageEnum.CARRY_COMPLETE.code", "", "", "");
  public static final WiMoveStageEnum PUT_COMPLETE = new WiMoveStageEnum("PUT_COMPLETE", "atom.WiMoveStageEnum.PUT_COMPLETE.description", "atom.WiMoveStageEnum.PUT_COMPLETE.code", "", "", "");
  public static final WiMoveStageEnum FETCH_UNDERWAY = new WiMoveStageEnum("FETCH_UNDERWAY", "atom.WiMoveStageEnum.FETCH_UNDERWAY.description", "atom.WiMoveStageEnum.FETCH_UNDERWAY.code", "", "", "");
  public static final WiMoveStageEnum CARRY_READY = new WiMoveStageEnum("CARRY_READY", "atom.WiMoveStageEnum.CARRY_READY.description", "atom.WiMoveStageEnum.CARRY_READY.code", "", "", "");
  public static final WiMoveStageEnum PUT_UNDERWAY = new WiMoveStageEnum("PUT_UNDERWAY", "atom.WiMoveStageEnum.PUT_UNDERWAY.description", "atom.WiMoveStageEnum.PUT_UNDERWAY.code", "", "", "");
  public static final WiMoveStageEnum NONE = new WiMoveStageEnum("NONE", "atom.WiMoveStageEnum.NONE.description", "atom.WiMoveStageEnum.NONE.code", "", "", "");

  public static WiMoveStageEnum getEnum(String inName) {
    return (WiMoveStageEnum) getEnum(WiMoveStageEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WiMoveStageEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WiMoveStageEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WiMoveStageEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WiMoveStageEnum.class);
  }

  protected WiMoveStageEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWiMoveStageEnum";
  }
}
