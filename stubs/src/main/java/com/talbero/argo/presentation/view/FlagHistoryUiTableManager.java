package com.talbero.argo.presentation.view;

/**
 * Stand-in for the host framework: the table of an entity's holds and permissions (behaves as the default table manager).
 * It tells the screens opened from it (the flag actions) the entity whose flags it lists: the request's "baseEntityName"
 * and "baseEntityGkey".
 */
public abstract class FlagHistoryUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {

    protected void init() {
        getRequestContext().setAttribute("baseEntityName", getBaseEntityName());
        getRequestContext().setAttribute("baseEntityGkey", getMasterPrimaryKey());
    }

    /** The name of the entity whose flags are listed; a subclass names it. */
    public abstract String getBaseEntityName();
}
