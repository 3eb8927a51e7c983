package com.talbero.argo.upgrade.actions;

/** Stand-in for the host framework. */
public abstract class AbstractArgo35626UpgradeActionTestCase {
}
