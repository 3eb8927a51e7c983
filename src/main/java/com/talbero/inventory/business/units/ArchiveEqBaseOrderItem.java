/*
 * Archived order item that stamps its archive date with the current time whenever onArchive runs.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

public class ArchiveEqBaseOrderItem extends ArchiveEqBaseOrderItemHbr implements IArchiveLifeCycle {
    public void onArchive(HibernatingEntity inEntity) {
        setArEqboiArchiveDate(new Date());
    }

}
