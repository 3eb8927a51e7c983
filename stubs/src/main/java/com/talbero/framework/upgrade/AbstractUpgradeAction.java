package com.talbero.framework.upgrade;

/** Stand-in for the host framework. */
public abstract class AbstractUpgradeAction {
}
