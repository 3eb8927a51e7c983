package com.talbero.framework.persistence.hibernate.customization;

/** Stand-in for the host framework. */
public class HibernateMappingUtils {
}
