/*
 * Purges a unit's chargeable unit events that are still in QUEUED status. purgeCueQueued finds
 * their primary keys by unit gkey and status, then loads and purges each one.
 * purgeStorageCueQueued calls it unless the thread runs as a purge job for a unit whose category
 * is not storage.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.ICuePurge;

import java.io.Serializable;

public class CuePurge implements ICuePurge{

	public CuePurge(){

	}

	@Override public void purgeCueQueued(final Unit inUnit){
		DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UNIT_GKEY, inUnit.getUnitGkey()))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_STATUS, "QUEUED"));

		Serializable[] cueGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		// With no matching keys there is nothing to load, so the loop is skipped.
		if(cueGkeys == null || cueGkeys.length == 0)
			return;

		for(Serializable cueGkey : cueGkeys){
			ChargeableUnitEvent cue = (ChargeableUnitEvent)HibernateApi.getInstance().load(ChargeableUnitEvent.class,cueGkey);
			cue.purge();
		}
	}

	@Override
	public void purgeStorageCueQueued(final Unit inUnit) {

		DataSourceEnum src = ContextHelper.getThreadDataSource();
		// Inside a purge job only storage units are purged; any other data source purges
		// regardless of the unit's category.
		if (DataSourceEnum.PURGE_JOB.equals(src) 
				&& !UnitCategoryEnum.STORAGE.equals(inUnit.getUnitCategory()) ){
			return;
		}
		
		purgeCueQueued(inUnit);
	}

}
