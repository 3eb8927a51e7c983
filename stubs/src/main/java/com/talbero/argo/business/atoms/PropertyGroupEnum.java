package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the PropertyGroupEnum atom, real constants keyed by their names. */
public class PropertyGroupEnum extends AtomizedEnum {

  public static final PropertyGroupEnum ROUTING = new PropertyGroupEnum("ROUTING", "atom.PropertyGroupEnum.ROUTING.description", "atom.PropertyGroupEnum.ROUTING.code", "", "", "");
  public static final PropertyGroupEnum CTR_OPERATOR = new PropertyGroupEnum("CTR_OPERATOR", "atom.PropertyGroupEnum.CTR_OPERATOR.description", "atom.PropertyGroupEnum.CTR_OPERATOR.code", "", "", "");
  public static final PropertyGroupEnum REEFER = new PropertyGroupEnum("REEFER", "atom.PropertyGroupEnum.REEFER.description", "atom.PropertyGroupEnum.REEFER.code", "", "", "");
  public static final PropertyGroupEnum REEFER_TEMP_MAX = new PropertyGroupEnum("REEFER_TEMP_MAX", "atom.PropertyGroupEnum.REEFER_TEMP_MAX.description", "atom.PropertyGroupEnum.REEFER_TEMP_MAX.code", "", "", "");
  public static final PropertyGroupEnum REEFER_TEMP_MIN = new PropertyGroupEnum("REEFER_TEMP_MIN", "atom.PropertyGroupEnum.REEFER_TEMP_MIN.description", "atom.PropertyGroupEnum.REEFER_TEMP_MIN.code", "", "", "");
  public static final PropertyGroupEnum REEFER_TEMP_REQ = new PropertyGroupEnum("REEFER_TEMP_REQ", "atom.PropertyGroupEnum.REEFER_TEMP_REQ.description", "atom.PropertyGroupEnum.REEFER_TEMP_REQ.code", "", "", "");
  public static final PropertyGroupEnum TARE_WEIGHT_KG = new PropertyGroupEnum("TARE_WEIGHT_KG", "atom.PropertyGroupEnum.TARE_WEIGHT_KG.description", "atom.PropertyGroupEnum.TARE_WEIGHT_KG.code", "", "", "");
  public static final PropertyGroupEnum GROSS_WEIGHT = new PropertyGroupEnum("GROSS_WEIGHT", "atom.PropertyGroupEnum.GROSS_WEIGHT.description", "atom.PropertyGroupEnum.GROSS_WEIGHT.code", "", "", "");
  public static final PropertyGroupEnum SEALS = new PropertyGroupEnum("SEALS", "atom.PropertyGroupEnum.SEALS.description", "atom.PropertyGroupEnum.SEALS.code", "", "", "");
  public static final PropertyGroupEnum DAMAGE = new PropertyGroupEnum("DAMAGE", "atom.PropertyGroupEnum.DAMAGE.description", "atom.PropertyGroupEnum.DAMAGE.code", "", "", "");
  public static final PropertyGroupEnum COMMODITY = new PropertyGroupEnum("COMMODITY", "atom.PropertyGroupEnum.COMMODITY.description", "atom.PropertyGroupEnum.COMMODITY.code", "", "", "");
  public static final PropertyGroupEnum HAZARDS = new PropertyGroupEnum("HAZARDS", "atom.PropertyGroupEnum.HAZARDS.description", "atom.PropertyGroupEnum.HAZARDS.code", "", "", "");
  public static final PropertyGroupEnum EQUIP_TYPE = new PropertyGroupEnum("EQUIP_TYPE", "atom.PropertyGroupEnum.EQUIP_TYPE.description", "atom.PropertyGroupEnum.EQUIP_TYPE.code", "", "", "");

  public static PropertyGroupEnum getEnum(String inName) {
    return (PropertyGroupEnum) getEnum(PropertyGroupEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(PropertyGroupEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(PropertyGroupEnum.class);
  }

  public static Collection getList() {
    return getEnumList(PropertyGroupEnum.class);
  }

  public static Iterator iterator() {
    return iterator(PropertyGroupEnum.class);
  }

  protected PropertyGroupEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypePropertyGroupEnum";
  }
}
