/*
 * Archived goods record that stores the consignee, shipper and commodity as string ids rather than
 * references. Live hazards and goods declarations are turned into archive copies through
 * ArgoDatabasePurgeBean.cloneArchiveObject. The declaration setter converts only when the thread's
 * data source is PURGE_JOB and otherwise stores the set it receives. onArchive stamps the archive
 * date.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.ArchivePropertySource;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.inventory.business.imdg.ArchiveHazards;
import com.talbero.inventory.business.imdg.Hazards;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ArchiveGoodsBase extends ArchiveGoodsBaseHbr implements IArchiveLifeCycle {


    /**
     * Keeps only the unit's id; a null argument leaves the previously stored id unchanged rather
     * than clearing it, and the shipper and commodity setters below follow the same rule.
     */
    public void setArGdsConsigneeBzu(ScopedBizUnit inGdsConsigneeBzu) {
        if (inGdsConsigneeBzu != null) {
            super.setArGdsConsigneeBzuId(inGdsConsigneeBzu.getBzuId());
        }
    }

    public void setArGdsShipperBzu(ScopedBizUnit inGdsShipperBzu) {
        if (inGdsShipperBzu != null) {
            super.setArGdsShipperBzuId(inGdsShipperBzu.getBzuId());
        }
    }

    public void setArGdsCommodity(Commodity inGdsCommodity) {
        if (inGdsCommodity != null) {
            super.setArGdsCommodityId(inGdsCommodity.getCmdyId());
        }
    }

    /**
     * The cast assumes cloneArchiveObject returns an ArchiveHazards for a Hazards input; null
     * leaves the stored archive hazards as they were.
     */
    public void setArGdsHazards(Hazards inGdsHazards) {
        if (inGdsHazards != null) {
            ArchiveHazards archive = (ArchiveHazards) ArgoDatabasePurgeBean.cloneArchiveObject(inGdsHazards);
            super.setArGdsArchiveHazards(archive);
        }
    }

    /**
     * Stores the declarations; during a purge job, goods declarations are cloned into archive declarations.
     * @param inGdsDeclaration Set
     */
    public void setArGdsDeclaration(Set inGdsDeclaration) {
        if (inGdsDeclaration != null) {
            // Outside a purge job the incoming set is stored exactly as given, without cloning.
            DataSourceEnum src = ContextHelper.getThreadDataSource();
            if (DataSourceEnum.PURGE_JOB.equals(src)) {
                // The first element's type decides for the whole set: when it is a
                // GoodsDeclaration every element is cast and cloned, and a non-empty set of any
                // other type falls through and is stored unchanged.
                if (!inGdsDeclaration.isEmpty() && inGdsDeclaration.iterator().next() instanceof GoodsDeclaration) {
                    Set<ArchiveGoodsDeclaration> newList = new HashSet<ArchiveGoodsDeclaration>();
                    for (Object anInGdsDeclaration : inGdsDeclaration) {
                        GoodsDeclaration declaration = (GoodsDeclaration) anInGdsDeclaration;
                        try {
                            ArchiveGoodsDeclaration entity = (ArchiveGoodsDeclaration) ArgoDatabasePurgeBean.cloneArchiveObject(declaration);
                            // Each clone is pointed back at this record so the child's parent link
                            // matches the set that holds it.
                            entity.setArGdsdeclArchiveGoods(this);
                            newList.add(entity);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            // A cloning failure is logged and rethrown unchecked, so nothing is
                            // stored for that call.
                            throw new RuntimeException(e);
                        }
                    }
                    inGdsDeclaration = newList;
                }
                else if (inGdsDeclaration.isEmpty()) {
                    // An empty set is replaced by a fresh empty HashSet rather than storing the
                    // caller's own instance.
                    inGdsDeclaration = new HashSet<ArchiveGoodsDeclaration>(0);
                }
            }
            super.setArGdsArDeclaration(inGdsDeclaration);
        }
    }

    /**
     * Set archive date and create archive property source.
     * @param inEntity HibernatingEntity
     */
    public void onArchive(HibernatingEntity inEntity) {
        // The archive date is the time of this call, set before the archive property source is
        // created for the passed entity.
        setArGdsArchiveDate(new Date());
        ArchivePropertySource.createArchivePropertySource(inEntity);
    }

    // --------------------------------------------------------------------------
    // Data members
    // --------------------------------------------------------------------------

    // Logger
    private static final Logger LOGGER = Logger.getLogger(ArchiveGoodsBase.class);

}
