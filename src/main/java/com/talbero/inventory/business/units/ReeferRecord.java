package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One reefer monitoring record of a unit: temperatures, atmosphere and state read at a time.
 */
public class ReeferRecord extends ReeferRecordHbr implements IArchiveable {

  /** A new record of the unit, taken now from the current data source, added to the unit's records. */
  public static ReeferRecord createReeferRecord(Unit inUnit) {
    ReeferRecord rr = new ReeferRecord();
    rr.setRfrecUnit(inUnit);
    rr.setRfrecTime(new Date());
    rr.setRfrecDataSource(ContextHelper.getThreadDataSource());
    // saved before it joins the unit's set: its hash is its gkey once it has one
    HibernateApi.getInstance().save(rr);
    Set records = inUnit.getUnitReeferRecordSet();
    if (records == null) {
      records = new HashSet();
      inUnit.setUnitReeferRecordSet(records);
    }
    records.add(rr);
    return rr;
  }

  public void updateReturnTmp(Double inReturnTmp) {
    setRfrecReturnTmp(inReturnTmp);
  }

  public Class getArchiveClass() {
    return ArchiveReeferRecord.class;
  }

  public boolean doArchive() {
    return true;
  }
}
