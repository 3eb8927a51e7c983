package com.talbero.framework.mobile.layout;

/** Stand-in for the host framework: TODO. */
public interface MobileNullSafeLayoutStrategy {
}
