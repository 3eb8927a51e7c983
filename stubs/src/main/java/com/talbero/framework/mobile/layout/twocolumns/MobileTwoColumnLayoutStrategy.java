package com.talbero.framework.mobile.layout.twocolumns;

/** Stand-in for the host framework: TODO. */
public class MobileTwoColumnLayoutStrategy implements com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy {
}
