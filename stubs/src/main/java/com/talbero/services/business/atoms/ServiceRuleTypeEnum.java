package com.talbero.services.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Map;

/** Stand-in for the host framework: the kinds of service rule (the constants the module names). */
public class ServiceRuleTypeEnum extends AtomizedEnum {
  public static final ServiceRuleTypeEnum SIMPLE_HOLD = new ServiceRuleTypeEnum("SIMPLE_HOLD", "atom.ServiceRuleTypeEnum.SIMPLE_HOLD.description", "atom.ServiceRuleTypeEnum.SIMPLE_HOLD.code", "", "", "");
  public static final ServiceRuleTypeEnum SIMPLE_PERMISSION = new ServiceRuleTypeEnum("SIMPLE_PERMISSION", "atom.ServiceRuleTypeEnum.SIMPLE_PERMISSION.description", "atom.ServiceRuleTypeEnum.SIMPLE_PERMISSION.code", "", "", "");
  public static final ServiceRuleTypeEnum HOLD_ON_GUARDIAN = new ServiceRuleTypeEnum("HOLD_ON_GUARDIAN", "atom.ServiceRuleTypeEnum.HOLD_ON_GUARDIAN.description", "atom.ServiceRuleTypeEnum.HOLD_ON_GUARDIAN.code", "", "", "");

  public static ServiceRuleTypeEnum getEnum(String inName) {
    return (ServiceRuleTypeEnum) getEnum(ServiceRuleTypeEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(ServiceRuleTypeEnum.class);
  }

  protected ServiceRuleTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                  String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    return "com.talbero.services.business.atoms.UserTypeServiceRuleTypeEnum";
  }
}
