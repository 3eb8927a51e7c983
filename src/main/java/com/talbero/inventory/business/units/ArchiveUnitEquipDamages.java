/*
 * Archive copy of an equipment damages record; when its item list is set during a purge job it
 * turns live damage items into archive items linked back to it, and it stamps its archive date
 * when archived.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ArchiveUnitEquipDamages extends ArchiveUnitEquipDamagesHbr implements IArchiveLifeCycle {

	private static final Logger LOGGER = Logger.getLogger(ArchiveUnitEquipDamages.class);
	
	/**
	 * Null input leaves the current items unchanged; outside a purge job a non-null list is stored
	 * as given.
	 */
	public void setArDmgsItems(List inDmgsItems) {
		
		if(inDmgsItems != null) {
			
			//If called from purge job...
			DataSourceEnum src = ContextHelper.getThreadDataSource();
			if(DataSourceEnum.PURGE_JOB.equals(src)) {
				
				//To avoid ClassCastException;
				if(!inDmgsItems.isEmpty() && inDmgsItems.iterator().next() instanceof UnitEquipDamageItem) {
					
					List<ArchiveUnitEquipDamageItem> newList = new ArrayList<ArchiveUnitEquipDamageItem>();
					
					for (Object inDmgsItem : inDmgsItems) {
						UnitEquipDamageItem item = (UnitEquipDamageItem) inDmgsItem;
						try {
							ArchiveUnitEquipDamageItem entity = (ArchiveUnitEquipDamageItem) ArgoDatabasePurgeBean.cloneArchiveObject(item);
							entity.setArDmgitemDmgs(this);
							newList.add(entity);
						} catch (Exception e) {
							LOGGER.error(e);
							throw new RuntimeException(e);
						}
					}
					
					inDmgsItems = newList;
					
				} else if(inDmgsItems.isEmpty())
					inDmgsItems = new ArrayList<ArchiveUnitEquipDamageItem>(0);
			}
			
			super.setArDmgsArItems(inDmgsItems);
		}
	}

	@Override
	public void onArchive(HibernatingEntity inEntity) {
		// Stamps the current time; the passed entity is not used.
		setArDmgsArchiveDate(new Date());
	}
	
	/**
	 * Declared transient, so Java serialization skips it.
	 */
	public transient UnitEquipDamages _originalEntity;
}
