package com.talbero.argo.upgrade.actions;

import com.talbero.argo.test.BaseArgoTestCase;

/** Stand-in for the host framework: base of the tests of an upgrade action's logic. */
public abstract class AbstractArgo35626UpgradeActionTestCase extends BaseArgoTestCase {

    protected final IArgoUpgradeActionLogic _upgradeActionLogic;

    public AbstractArgo35626UpgradeActionTestCase(String inName, IArgoUpgradeActionLogic inUpgradeActionLogic) {
        super(inName);
        _upgradeActionLogic = inUpgradeActionLogic;
    }
}
