/*
 * Builds archived base-order records. The constructor stamps the archive date, and
 * setArEqboOrderItems turns live EqBaseOrderItem sets into ArchiveEqBaseOrderItem copies during a
 * purge job. onArchive saves archive copies of the source entity's events, impediments and
 * properties.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.api.ArgoServicesUtils;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.ArchivePropertySource;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.util.ValueObject;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.ArchiveHoldsPermissions;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ArchiveEqBaseOrder extends ArchiveEqBaseOrderHbr implements IArchiveLifeCycle {
    /**
     * The archive date is set at construction, so each instance carries its creation time before
     * any field is copied into it.
     */
    public ArchiveEqBaseOrder() {
        setArEqboArchiveDate(new Date());
    }

    public void setArEqboOrderItems(Set inEqboOrderItems) {
        // A null set is ignored, which leaves the current items unchanged.
        if(inEqboOrderItems == null){
            return;
        }
        DataSourceEnum src = ContextHelper.getThreadDataSource();
        // Outside a purge job the given set is stored as it is, whatever it holds.
        if (DataSourceEnum.PURGE_JOB.equals(src)) {
            // Only the first element is tested. If it is an EqBaseOrderItem, every element is cast
            // and cloned, so a set that mixes types fails with ClassCastException at the cast,
            // outside the try.
            if(!inEqboOrderItems.isEmpty() && inEqboOrderItems.iterator().next() instanceof EqBaseOrderItem) {
                Set newList = new HashSet();
                Iterator iterator = inEqboOrderItems.iterator();
                while (iterator.hasNext()) {
                    EqBaseOrderItem item = (EqBaseOrderItem)iterator.next();
                    try {
                        ArchiveEqBaseOrderItem entity = (ArchiveEqBaseOrderItem) ArgoDatabasePurgeBean.cloneArchiveObject((IArchiveable) item);
                        // Each clone is pointed back at this order before it is collected, so
                        // every archived item refers to this archived order.
                        entity.setArEqboiOrder(this);
                        newList.add(entity);
                    } catch (Exception e) {
                        LOGGER.error(e);
                        // Any clone failure is logged and rethrown unchecked, so none of the set
                        // is stored.
                        throw new RuntimeException(e);
                    }
                }
                inEqboOrderItems = newList;
            } else if (inEqboOrderItems.isEmpty()){
                inEqboOrderItems = new HashSet(0);
            }
        }
        // The superclass keeps the items under arEqboArOrderItems, a name that differs from this
        // setter's.
        super.setArEqboArOrderItems(inEqboOrderItems);
    }


    /**
     * inEntity must be both Serviceable and LogicalEntity, or the casts throw. Events are copied
     * and saved first, then impediment value objects, then properties, each record saved on its
     * own.
     */
    public void onArchive(HibernatingEntity inEntity) {
        //Archiving Events
        ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
                    List events = servicesMgr.getEventHistory((Serviceable)inEntity);
                    for (Object eventItem : events) {
                        Event event = (Event) eventItem;
                        ArchiveEvent archiveEvent = new ArchiveEvent();
                        archiveEvent.copyFrom(event);
                        HibernateApi.getInstance().save(archiveEvent);
                    }
                    //Archive Holds and permissions
                    Collection impedimentInfos = servicesMgr.getImpedimentsForEntity((LogicalEntity)inEntity);
                    List flagTypesVaoList = ArgoServicesUtils.createVosForImpediments(impedimentInfos);
                    for (Object flagTypesVaoItem : flagTypesVaoList) {
                        ValueObject vo = (ValueObject) flagTypesVaoItem;
                        ArchiveHoldsPermissions hp = new ArchiveHoldsPermissions(vo);
                        HibernateApi.getInstance().save(hp);
                    }
            //Archive properties
          ArchivePropertySource.createArchivePropertySource(inEntity);
    }

    private static final Logger LOGGER = Logger.getLogger(ArchiveEqBaseOrder.class);
}
