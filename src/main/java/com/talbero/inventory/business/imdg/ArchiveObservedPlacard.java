package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.inventory.business.units.ArchiveObservedPlacardHbr;

import java.util.Date;

/**
 * This is a class used to represent archived observed placard entities
 *
 */
public class ArchiveObservedPlacard extends ArchiveObservedPlacardHbr implements IArchiveLifeCycle {

    /**
     * Copies the gkey and text of the given placard.
     */
    public void setArObsplacardPlacard(final Placard inObsplacardPlacard) {
        // Only the gkey and text are kept, not a reference to the placard. A null placard leaves
        // both fields unchanged.
        if(inObsplacardPlacard!=null) {
            setArObsplacardPlacardGkey(inObsplacardPlacard.getPlacardGkey());
            setArObsplacardPlacardText(inObsplacardPlacard.getPlacardText());
        }
    }

    /**
     * Stamps the archive date.
     */
    public void onArchive(HibernatingEntity inEntity) {
        setArObsplacardArchiveDate(new Date());
    }

}
