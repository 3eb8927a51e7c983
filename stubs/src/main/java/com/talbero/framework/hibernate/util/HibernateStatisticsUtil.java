package com.talbero.framework.hibernate.util;

/** Stand-in for the host framework. */
public class HibernateStatisticsUtil {
}
