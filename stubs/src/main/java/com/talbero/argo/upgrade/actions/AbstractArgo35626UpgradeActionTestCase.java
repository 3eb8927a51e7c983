package com.talbero.argo.upgrade.actions;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: base of the tests of an upgrade action's logic, with the check of the relations it sets. */
public abstract class AbstractArgo35626UpgradeActionTestCase extends BaseArgoTestCase {

    protected final IArgoUpgradeActionLogic _upgradeActionLogic;

    public AbstractArgo35626UpgradeActionTestCase(String inName, IArgoUpgradeActionLogic inUpgradeActionLogic) {
        super(inName);
        _upgradeActionLogic = inUpgradeActionLogic;
    }

    /** Adds an issue when the relation is missing, or not of its class, though its pkey was given, or set without one. */
    protected <T> void checkFk(List<String> inIssues, Object inEntity, Class<T> inRelatedClass, MetafieldId inField, T inRelated,
                               Serializable[] inPkeys) {
        boolean hasPkey = inPkeys != null && inPkeys.length > 0 && inPkeys[0] != null;
        if (hasPkey && !inRelatedClass.isInstance(inRelated)) {
            inIssues.add(inEntity + ": " + inField + " is not the " + inRelatedClass.getSimpleName() + " of pkey " + inPkeys[0]);
        } else if (!hasPkey && inRelated != null) {
            inIssues.add(inEntity + ": " + inField + " is set without a pkey");
        }
    }
}
