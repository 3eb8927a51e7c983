/*
 * Declares purges of queued cue entries, and of queued storage cue entries, for one unit.
 */
package com.talbero.inventory.business.api;

import com.talbero.inventory.business.units.Unit;

public interface ICuePurge {
    public static final String BEAN_ID = "cuePurge";

    void purgeCueQueued(final Unit inUnit);

    void purgeStorageCueQueued(final Unit inUnit);

}
