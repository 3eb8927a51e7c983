/*
 * Archived goods declaration whose documents setter converts live GoodsDocuments into
 * ArchiveGoodsDocuments when the thread runs a purge job, mirroring the declaration handling in
 * ArchiveGoodsBase. Each cloned document is linked back to this declaration, and onArchive stamps
 * the archive date.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ArchiveGoodsDeclaration extends ArchiveGoodsDeclarationHbr implements IArchiveLifeCycle {

    /**
     * Exposes the declaration key under a document-table name; it returns the same value as
     * getArGdsdeclGkey.
     */
    public Long getArGdsdocTableKey() {
        return getArGdsdeclGkey();
    }

    /**
     * Stores the documents; during a purge job, goods documents are cloned into archive documents.
     * @param inGdsdeclDocuments Set
     */
    public void setArGdsdeclDocuments(Set inGdsdeclDocuments) {
        if (inGdsdeclDocuments != null) {
            DataSourceEnum src = ContextHelper.getThreadDataSource();
            if (DataSourceEnum.PURGE_JOB.equals(src)) {
                // As with declarations, the first element's type decides for the whole set;
                // converted clones point back at this declaration, and a clone failure is logged
                // and rethrown unchecked before anything is stored.
                if (!inGdsdeclDocuments.isEmpty() && inGdsdeclDocuments.iterator().next() instanceof GoodsDocuments) {
                    Set<ArchiveGoodsDocuments> newList = new HashSet<ArchiveGoodsDocuments>();
                    for (Object inGdsdeclDocument : inGdsdeclDocuments) {
                        GoodsDocuments gdoc = (GoodsDocuments) inGdsdeclDocument;
                        try {
                            ArchiveGoodsDocuments entity = (ArchiveGoodsDocuments) ArgoDatabasePurgeBean.cloneArchiveObject(gdoc);
                            entity.setArGdsdocGoodsDeclaration(this);
                            newList.add(entity);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            throw new RuntimeException(e);
                        }
                    }
                    inGdsdeclDocuments = newList;
                }
                else if (inGdsdeclDocuments.isEmpty()) {
                    inGdsdeclDocuments = new HashSet<ArchiveGoodsDocuments>(0);
                }
            }
            // Outside a purge job, or when the first element is not a GoodsDocuments, the incoming
            // set is stored as given.
            super.setArGdsdeclArDocuments(inGdsdeclDocuments);
        }
    }

    // --------------------------------------------------------------------------
    // IArchiveLifeCycle methods                                                                          //
    // --------------------------------------------------------------------------

    /**
     * Set archive date.
     * @param inEntity HibernatingEntity
     */
    public void onArchive(HibernatingEntity inEntity) {
        // Only the date is set here; unlike ArchiveGoodsBase.onArchive, no archive property source
        // is created.
        setArGdsdeclArchiveDate(new Date());
    }

    // --------------------------------------------------------------------------
    // Data members
    // --------------------------------------------------------------------------

    // Logger
    private static final Logger LOGGER = Logger.getLogger(ArchiveGoodsDeclaration.class);

    /**
     * Declared transient, so Java serialization skips it.
     */
    public transient GoodsDeclaration _originalEntity;
}
