package com.talbero.inventory.business.atoms;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EqUnitRoleEnum extends AtomizedEnum {

  public static final EqUnitRoleEnum ACCESSORY = new EqUnitRoleEnum("ACCESSORY", "atom.EqUnitRoleEnum.ACCESSORY.description", "atom.EqUnitRoleEnum.ACCESSORY.code", "", "", "");
  public static final EqUnitRoleEnum ACCESSORY_ON_CHS = new EqUnitRoleEnum("ACCESSORY_ON_CHS", "atom.EqUnitRoleEnum.ACCESSORY_ON_CHS.description", "atom.EqUnitRoleEnum.ACCESSORY_ON_CHS.code", "", "", "");
  public static final EqUnitRoleEnum CARRIAGE = new EqUnitRoleEnum("CARRIAGE", "atom.EqUnitRoleEnum.CARRIAGE.description", "atom.EqUnitRoleEnum.CARRIAGE.code", "", "", "");
  public static final EqUnitRoleEnum PAYLOAD = new EqUnitRoleEnum("PAYLOAD", "atom.EqUnitRoleEnum.PAYLOAD.description", "atom.EqUnitRoleEnum.PAYLOAD.code", "", "", "");
  public static final EqUnitRoleEnum PRIMARY = new EqUnitRoleEnum("PRIMARY", "atom.EqUnitRoleEnum.PRIMARY.description", "atom.EqUnitRoleEnum.PRIMARY.code", "", "", "");

  public static EqUnitRoleEnum getEnum(String inName) {
    return (EqUnitRoleEnum) getEnum(EqUnitRoleEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(EqUnitRoleEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(EqUnitRoleEnum.class);
  }

  public static Collection getList() {
    return getEnumList(EqUnitRoleEnum.class);
  }

  public static Iterator iterator() {
    return iterator(EqUnitRoleEnum.class);
  }

  protected EqUnitRoleEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  /**
   * Whether a piece of equipment can fill this role in a unit whose other piece is of the other given class. The
   * answer does not depend on the order of the two classes: a container takes a container as primary or payload,
   * a chassis as carriage or payload and an accessory as accessory; a chassis takes a chassis as payload and an
   * accessory as accessory on chassis.
   */
  public boolean isValidFor(EquipClassEnum inClass1, EquipClassEnum inClass2) {
    boolean hasCtr = inClass1 == EquipClassEnum.CONTAINER || inClass2 == EquipClassEnum.CONTAINER;
    boolean hasChs = inClass1 == EquipClassEnum.CHASSIS || inClass2 == EquipClassEnum.CHASSIS;
    boolean hasAcc = inClass1 == EquipClassEnum.ACCESSORY || inClass2 == EquipClassEnum.ACCESSORY;
    if (this == PRIMARY) {
      return hasCtr && inClass1 == inClass2;
    }
    if (this == PAYLOAD) {
      return (hasCtr || hasChs) && !hasAcc;
    }
    if (this == CARRIAGE) {
      return hasCtr && hasChs;
    }
    if (this == ACCESSORY) {
      return hasCtr && hasAcc;
    }
    return this == ACCESSORY_ON_CHS && hasChs && hasAcc;
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.inventory.persistence.atoms.UserTypeEqUnitRoleEnum";
  }
}
