package com.talbero.framework.mobile.layout.generic;

/** Stand-in for the host framework: TODO. */
public class MobileGenericLayoutStrategy implements com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy {
}
