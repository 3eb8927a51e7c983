/*
 * Looks up the persistent class for an entity name through HiberCache each time get is called.
 * BasicMonitoringEvent.record stops without recording when get returns null.
 */
package com.talbero.inventory.business.monitor;

import com.talbero.framework.persistence.HiberCache;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class HiberCacheName2EntityClassSupplier implements Supplier<Class> {
    // ----------------------------------------------------
    public HiberCacheName2EntityClassSupplier(@NotNull final String inEntityName) {
        _name = inEntityName;
    }

    // ----------------------------------------------------
    @Override
    public Class get() {
        return HiberCache.entityName2EntityClass(_name);
    }

    private final String _name;
}
