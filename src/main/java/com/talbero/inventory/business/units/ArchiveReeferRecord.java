/*
 * Archived reefer record; when the archive life cycle calls onArchive, it stamps the archive date
 * with the current time and changes nothing else.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

public class ArchiveReeferRecord extends ArchiveReeferRecordHbr implements IArchiveLifeCycle {


    public transient ReeferRecord _originalEntity;

    @Override
    public void onArchive(HibernatingEntity inEntity) {
        setArRfrecArchiveDate(new Date());
    }


}
