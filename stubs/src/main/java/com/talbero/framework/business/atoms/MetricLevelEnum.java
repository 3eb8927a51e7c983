package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: the levels of a metric shown on a gauge. */
public class MetricLevelEnum extends AtomizedEnum {

  public static final MetricLevelEnum METRIC_GREEN = new MetricLevelEnum("GREEN", "atom.MetricLevelEnum.METRIC_GREEN.description", "atom.MetricLevelEnum.METRIC_GREEN.code", "", "", "");
  public static final MetricLevelEnum METRIC_YELLOW = new MetricLevelEnum("YELLOW", "atom.MetricLevelEnum.METRIC_YELLOW.description", "atom.MetricLevelEnum.METRIC_YELLOW.code", "", "", "");
  public static final MetricLevelEnum METRIC_RED = new MetricLevelEnum("RED", "atom.MetricLevelEnum.METRIC_RED.description", "atom.MetricLevelEnum.METRIC_RED.code", "", "", "");
  public static final MetricLevelEnum METRIC_VALUE = new MetricLevelEnum("VALUE", "atom.MetricLevelEnum.METRIC_VALUE.description", "atom.MetricLevelEnum.METRIC_VALUE.code", "", "", "");

  public static MetricLevelEnum getEnum(String inName) {
    return (MetricLevelEnum) getEnum(MetricLevelEnum.class, inName);
  }

  protected MetricLevelEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeMetricLevelEnum";
  }
}
