/*
 * Archived hazards entity that keeps its worst fire code as XML and owns a list of archived hazard
 * items. During a purge job, live hazard items passed in are cloned into archive items whose
 * parent link points to this object. onArchive stamps the archive date and records a property
 * source for the source entity. Items can be read back sorted by IMDG key plus explosive class.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.ArchivePropertySource;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Archived hazards entity
 *
 */
public class ArchiveHazards extends ArchiveHazardsHbr implements IArchiveLifeCycle {

    private static final Logger LOGGER = Logger.getLogger(ArchiveHazards.class);

    public void setArHzrdWorstFireCode(HazardFireCode inHzrdWorstFireCode) {

        // A null fire code leaves any XML already stored unchanged.
        if(inHzrdWorstFireCode!=null) {
            super.setArHzrdWorstFireCodeXML(ArchiveHazardFireCodeXML.toXml(inHzrdWorstFireCode));
        }
    }

    public void setArHzrdItems(List inHzrdItems) {
        // A null list is ignored, so the current items are kept.
        if(inHzrdItems!=null)  {
            DataSourceEnum ds = ContextHelper.getThreadDataSource();
            // Outside a purge-job thread the list is stored exactly as given.
            if (DataSourceEnum.PURGE_JOB.equals(ds)) {
                // we need to fill-in archive hazard-items manually by creating them from source hazard-items
                if (!inHzrdItems.isEmpty() && inHzrdItems.iterator().next() instanceof HazardItem) {
                    // Only the first element's type is checked, and each element below is then
                    // cast to HazardItem.
                    List<ArchiveHazardItem> newList = new ArrayList<ArchiveHazardItem>();
                    for (Object inHzrdItem : inHzrdItems) {
                        HazardItem hzrdItem = (HazardItem)inHzrdItem;
                        try {
                            ArchiveHazardItem entity = (ArchiveHazardItem) ArgoDatabasePurgeBean.cloneArchiveObject(hzrdItem);
                            // Sets the parent link so each cloned item points back to this hazards
                            // object.
                            entity.setArHzrdiHazards(this);
                            newList.add(entity);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            // A failed clone is logged and rethrown unchecked, so nothing is
                            // stored for the whole list.
                            throw new RuntimeException(e);
                        }
                    }
                    inHzrdItems = newList;
                } else if (inHzrdItems.isEmpty()) {
                    // An empty list is swapped for a new empty list.
                    inHzrdItems = new ArrayList<ArchiveHazardItem>(0);
                }
            }

            super.setArHzrdArItems(inHzrdItems);
        }
    }

    /**
     * Stamps the archive date and records the archive property source.
     */
    public void onArchive(HibernatingEntity inEntity) {
        setArHzrdArchiveDate(new Date());

        ArchivePropertySource.createArchivePropertySource(inEntity);
    }

    public Iterator getArHazardItemsIteratorOrderedBySeverity() {
        ensureItems();
        List items = getArHzrdArItems();
        // Sorts the stored list in place by ArchiveHazardItem.compareTo, which compares IMDG key
        // plus explosive class. For example, key "3" with no class sorts before "3" with class
        // "A", because "3" < "3A".
        Collections.sort(items);
        return items.iterator();
    }

    protected List<ArchiveHazardItem> ensureItems(){

        List<ArchiveHazardItem> items = getArHzrdArItems();

        // A null list is replaced with an empty one, so the sort always has a list to work on.
        if ( items == null){
            items = new ArrayList<ArchiveHazardItem>();
            setArHzrdItems(items);
        }

        return items;
    }

}
