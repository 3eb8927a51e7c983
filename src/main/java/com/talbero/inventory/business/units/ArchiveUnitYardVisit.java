/*
 * Archived yard visit that keeps its yard only as a path name and stamps its archive date when it
 * is archived.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

public class ArchiveUnitYardVisit extends ArchiveUnitYardVisitHbr implements IArchiveLifeCycle {

    public void setArUyvYard(final Yard inUyvYard) {
        if (inUyvYard != null) {
            super.setArUyvYardId(inUyvYard.getYrdPathName());
        }
    }

    /**
     * Only sets the archive date to now; the live entity is not read.
     */
    @Override
    public void onArchive(final HibernatingEntity inEntity) {
        setArUyvArchiveDate(new Date());
    }
}
