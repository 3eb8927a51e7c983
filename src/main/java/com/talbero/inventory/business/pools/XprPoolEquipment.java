/*
 * Exposes a Pool through the IXpePoolEquipmentAccessor interface, reading values directly from the
 * wrapped pool on each call. Every getter tolerates a null pool. Scalar getters then return null,
 * and the equipment-id getter returns an empty array. The id list contains only the full ids of
 * equipment whose pool entry is currently in use.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.mediators.IXpePoolEquipmentAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XprPoolEquipment implements IXpePoolEquipmentAccessor {
    private static final Logger LOGGER = Logger.getLogger(XprPoolEquipment.class);

    private final Pool _pool;

    public XprPoolEquipment(Pool inPool) {
        _pool = inPool;
    }

    @Nullable
    public Long getPoolequipmentGkey() {
        if (_pool != null) {
            return _pool.getPoolGkey();
        }
        return null;
    }

    @Nullable
    public Long getPoolequipmentPkey() {
        // No value is read from the pool here; this getter returns null in every case.
        return null;
    }

    @Nullable
    public String getPoolequipmentId() {
        if (_pool != null) {
            return _pool.getPoolId();
        }
        return null;
    }

    @Nullable
    public String getPoolequipmentName() {
        if (_pool != null) {
            return _pool.getPoolName();
        }
        return null;
    }

    @Nullable
    public String[] getPoolequipmentEquipIds() {
        if (_pool != null) {
            // The raw Set is cast element by element below, so every non-null entry must be a
            // PoolEquipment.
            Set poolEqs = _pool.getPoolEquipment();
            if (poolEqs != null && !poolEqs.isEmpty()) {
                Collection<String> peList = new ArrayList<String>(poolEqs.size());
                for (Iterator poolEqIter = poolEqs.iterator(); poolEqIter.hasNext(); ) {
                    Object o = poolEqIter.next();
                    PoolEquipment pe = (PoolEquipment) o;
                    if (pe == null) {
                        LOGGER.info("Found a null PoolEquipment for Pool [" + getPoolequipmentId() + "]. This will not be put into the cache");
                        continue;
                    }
                    // Entries no longer in use are dropped: for example, three entries with one
                    // not in use and all equipment set give an array of two ids.
                    if (!pe.isCurrentlyInUse()) {
                        LOGGER.info("Found an unused for PoolEquipment [" + pe + "]. This will not be put into the cache");
                        continue;
                    }
                    Equipment eq = pe.getPooleqEquipment();
                    // An in-use entry without equipment is skipped silently, unlike the logged
                    // skips above.
                    if (eq != null) {
                        peList.add(eq.getEqIdFull());
                    }
                }
                return peList.toArray(new String[peList.size()]);
            }
        }
        // An empty array, never null, is returned when there is no pool or its equipment set is
        // null or empty.
        return new String[0];
    }
}
