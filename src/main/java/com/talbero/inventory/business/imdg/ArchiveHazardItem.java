package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

/**
 * This is a class used to represent archived hazard entities
 *
 */
public class ArchiveHazardItem extends ArchiveHazardItemHbr implements Comparable, IArchiveLifeCycle {

    /**
     * Stores the fire code as an XML snapshot, not a reference. A null argument leaves any earlier
     * XML unchanged instead of clearing it.
     */
    public void setArHzrdiFireCode(HazardFireCode inHzrdiFireCode) {

        if(inHzrdiFireCode!=null) {
            super.setArHzrdiFireCodeXML(ArchiveHazardFireCodeXML.toXml(inHzrdiFireCode));
        }
    }

    @Override
    /**
     * Return the result of comparing the IMDG code to this items' IMDG code.
     * If both codes are the same, compare their explosive classes.
     */
    public int compareTo(Object inArHazardItem) {
        // Anything that is not an ArchiveHazardItem, including null, makes this item rank higher;
        // no exception is thrown.
        if (!(inArHazardItem instanceof ArchiveHazardItem))
            return 1;

        // The sort key is the IMDG code key followed by the explosive class, if any; for example,
        // key "K" with class "X" gives "KX". Both items need a non-null IMDG code.
        String thisArHazardKey = this.getArHzrdiImdgCode().getKey();
        String thisArExplosiveClass = this.getArHzrdiExplosiveClass();
        if(thisArExplosiveClass != null)
           thisArHazardKey += thisArExplosiveClass;
        String inArHazardKey = ((ArchiveHazardItem) inArHazardItem).getArHzrdiImdgCode().getKey();
        String inArHazardExplosiveClass = ((ArchiveHazardItem) inArHazardItem).getArHzrdiExplosiveClass();
        if(inArHazardExplosiveClass != null)
           inArHazardKey += inArHazardExplosiveClass;

        return thisArHazardKey.compareTo(inArHazardKey);
    }

    public void onArchive(HibernatingEntity inEntity) {
        setArHzrdiArchiveDate(new Date());
    }
}
