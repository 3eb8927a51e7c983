/*
 * Hibernate-mapped state of an archived yard visit: plain fields with getters and setters, plus
 * identity based on arUyvGkey. ArchiveUnitYardVisit extends it with the archive behavior.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class ArchiveUnitYardVisitHbr
    extends HibernatingEntity
    implements Serializable
{

    private Long                     arUyvGkey;
    
    private Date                     arUyvArchiveDate;
    
    private Long                     arUyvOriginalGkey;

    private String                   arUyvYardId;

    private Long                     arUyvPkey;

    /**
     * Back-reference to the owning archive facility visit, set by ArchiveUnitFacilityVisit when it
     * clones yard visits.
     */
    private ArchiveUnitFacilityVisit arUyvUfv;

    
    public ArchiveUnitYardVisitHbr()
    {
    }

    
    /**
     * The primary key is the gkey, so it is null until a gkey is assigned.
     */
    public Serializable getPrimaryKey()
    {
        return getArUyvGkey();
    }
    
    
    public boolean equals( final Object other )
    {
        if ( this == other )
        {
            return true;
        }

        Object id = getArUyvGkey();

        // An instance without a gkey equals only itself, so two yard visits without gkeys never
        // compare equal.
        if ( id == null )
        {
            return false;
        }

        // Instances of any subclass of this type are equal when their gkeys are equal.
        if ( !( other instanceof ArchiveUnitYardVisitHbr) )
        {
            return false;
        }

        ArchiveUnitYardVisitHbr that = (ArchiveUnitYardVisitHbr) other;

        return (id.equals( that.getArUyvGkey() ) );
    }

    
    public int hashCode()
    {
        Object id = getArUyvGkey();

        // Uses the identity hash while the gkey is null, so the hash code changes once a gkey is
        // set.
        return id == null ? System.identityHashCode( this ) : id.hashCode();
    }

    
    public Long getArUyvGkey() {
        return arUyvGkey;
    }
    
    
    public void setArUyvGkey(Long arUyvGkey) {
        this.arUyvGkey = arUyvGkey;
    }

    
    public Date getArUyvArchiveDate() {
        return arUyvArchiveDate;
    }
    
    
    public void setArUyvArchiveDate(Date arUyvArchiveDate) {
        this.arUyvArchiveDate = arUyvArchiveDate;
    }

    
    public Long getArUyvOriginalGkey() {
        return arUyvOriginalGkey;
    }

    
    public void setArUyvOriginalGkey(Long arUyvOriginalGkey) {
        this.arUyvOriginalGkey = arUyvOriginalGkey;
    }

    
    public String getArUyvYardId() {
        return arUyvYardId;
    }

    
    public void setArUyvYardId(String arUyvYardId) {
        this.arUyvYardId = arUyvYardId;
    }

    
    public Long getArUyvPkey() {
        return arUyvPkey;
    }

    
    public void setArUyvPkey(Long arUyvPkey) {
        this.arUyvPkey = arUyvPkey;
    }

    
    public ArchiveUnitFacilityVisit getArUyvUfv() {
        return arUyvUfv;
    }

    
    public void setArUyvUfv(ArchiveUnitFacilityVisit arUyvUfv) {
        this.arUyvUfv = arUyvUfv;
    }

}
