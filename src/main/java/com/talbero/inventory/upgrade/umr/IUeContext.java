/*
 * Context around one UeRow: the master Ufv row, key lookups from Cpx, Opr, Fcy and event type,
 * flags for property source, active Ufv and accessory on Chs, and a cache of carriage identities
 * by unit key.
 */
package com.talbero.inventory.upgrade.umr;

public interface IUeContext {

    boolean hasPropertySource();

    UeRow getUeRow();

    UfvRow findMasterUfvRow();

    Object getOprGkey(Object inCpxGkey);

    Object getEventGkey(Object inOprGkey, Object inEventTypeId);

    Object getYrdGkey(Object inFcyGkey);

    boolean hasActiveUfv();

    boolean hasAccessoryOnChs();

    EntityIdentity getCarriageIdentity(Object inUnitGkey);

    void cacheCarriageUnit(Object inUnitGkey, EntityIdentity inEntityIdentity);
}
