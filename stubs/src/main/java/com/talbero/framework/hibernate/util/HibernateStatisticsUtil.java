package com.talbero.framework.hibernate.util;

/** Stand-in for the host framework: Hibernate statistics; the in-memory store keeps none, so there is nothing to log or clear. */
public class HibernateStatisticsUtil {

  public static void logComprehensiveStatistics() {
  }

  public static void clearStatistics() {
  }
}
