/*
 * Exports units as SNX by turning each submitted unit gkey into the gkey of that unit's newest
 * visit at the thread facility, then passing those to the parent exporter.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class SnxUnitExporter extends FastSnxUnitExporter {

    public SnxUnitExporter() {
        super(null, null);
    }

    // override to resolve submitted unit gkeys to the newest ufv at the thread facility
    @Override
    public void setPrimaryKeys(final Serializable[] inPrimaryKeys) {
        // The result keeps the input's length and order. A slot stays null when no unit is found
        // for the gkey, which is logged, or when the unit has no visit at the thread facility.
        Serializable[] ufvGkeys = new Serializable[inPrimaryKeys.length];
        for (int i = 0; i < inPrimaryKeys.length; i++) {
            Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, inPrimaryKeys[i]);
            if (unit == null) {
                LOGGER.error("No unit found for gkey <" + inPrimaryKeys[i] + ">");
            } else {
                UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                if (ufv != null) {
                    ufvGkeys[i] = ufv.getUfvGkey();
                }
            }
        }
        super.setPrimaryKeys(ufvGkeys);
    }

    private static final Logger LOGGER = Logger.getLogger(SnxUnitExporter.class);
}
