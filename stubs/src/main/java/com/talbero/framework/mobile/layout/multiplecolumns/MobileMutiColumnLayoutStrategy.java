package com.talbero.framework.mobile.layout.multiplecolumns;

/** Stand-in for the host framework: TODO. */
public class MobileMutiColumnLayoutStrategy implements com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy {
}
