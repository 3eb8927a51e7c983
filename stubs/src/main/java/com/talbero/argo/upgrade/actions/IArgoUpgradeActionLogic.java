package com.talbero.argo.upgrade.actions;

import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: one part of an upgrade action's work. */
public interface IArgoUpgradeActionLogic {

    void upgrade(MessageCollector inOutMessageCollector);
}
