/*
 * Archive copy of a unit combo. When archived, it stamps the archive time and the live combo's
 * primary key, and findbyOriginalGkey can later find it again by that key.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.metafields.MetafieldIdFactory;

import java.util.Date;

public class ArchiveUnitCombo extends ArchiveUnitComboHbr implements IArchiveLifeCycle {

  /** The archive copy of the live combo with that gkey, or null. */
  public static ArchiveUnitCombo findbyOriginalGkey(Long inOriginalGkey) {
    // Matches on arUcOriginalGkey, the field onArchive fills, so a live combo's gkey leads to its
    // archive copy.
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitCombo")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("arUcOriginalGkey"), inOriginalGkey));
    return (ArchiveUnitCombo) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  @Override
  public void onArchive(HibernatingEntity inEntity) {
    setArUcArchiveDate(new Date());
    // The cast throws ClassCastException if the entity's primary key is not a Long.
    setArUcOriginalGkey((Long) inEntity.getPrimaryKey());
  }
}
