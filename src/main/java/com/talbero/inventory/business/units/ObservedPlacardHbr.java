package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.imdg.Placard;

import java.io.Serializable;
import java.util.Date;

/**
 * An observation of a placard on a unit
 * 
 */
public abstract class ObservedPlacardHbr extends HibernatingEntity
 implements Serializable
 {


	/**
	 * The primary key is the gkey. It is null on an instance that has none set.
	 */
	public Serializable getPrimaryKey() {  
		return getObsplacardGkey();
	}

	/**
	 * identifies meaningful equality of two different instances of 
	 * persistent objects
	 */
	@Override
	public boolean equals( Object other ) {  
		// The same instance is always equal, even without a gkey.
		if ( this == other ) {
			return true;
		}

		Object id = getObsplacardGkey();
      
		// Without a gkey only identity counts, which was already checked above, so two instances
		// that both lack a gkey are never equal.
		if (id == null) {
			// same instance only
			return false;
		}
      
		// Also makes null unequal. Subclass instances compare by gkey too.
		if (!(other instanceof ObservedPlacardHbr)) {
			return false;
		}

		ObservedPlacardHbr that = (ObservedPlacardHbr) other;
      
		// Equal gkeys mean equal objects, whatever the remark, dates or links hold.
		return id.equals( that.getObsplacardGkey() );
	 }
	
	/**
	 * computes the object hash code.
	 */
	@Override
	public int hashCode() {  
		Object id = getObsplacardGkey();
     
		// Identity hash matches identity equality while there is no gkey. The hash changes once a
		// gkey is set, so an instance stored in a hash set before that will not be found
		// afterwards.
		if (id == null) {
			return System.identityHashCode(this);
		}
     
		return id.hashCode();  
	}


	/**
	 * Getter for the obsplacardGkey property. 
	 * @see #setObsplacardGkey
	 */
	public Long getObsplacardGkey() {
		return obsplacardGkey;
	}


	/**
	 * Setter for the obsplacardGkey property. 
	 * @see #getObsplacardGkey
	 */
	protected void setObsplacardGkey(Long obsplacardGkey) {
		// Setters are protected, so only subclasses change these fields.
		this.obsplacardGkey = obsplacardGkey;
	}


	/**
	 * Getter for the obsplacardRemark property. 
	 * @see #setObsplacardRemark
	 */
	public String getObsplacardRemark() {
		return obsplacardRemark;
	}


	/**
	 * Setter for the obsplacardRemark property. 
	 * @see #getObsplacardRemark
	 */
	protected void setObsplacardRemark(String obsplacardRemark) {
		this.obsplacardRemark = obsplacardRemark;
	}



	/**
	 * Getter for the obsplacardCreated property. 
	 * @see #setObsplacardCreated
	 */
	public Date getObsplacardCreated() {
		return obsplacardCreated;
	}


	/**
	 * Setter for the obsplacardCreated property. 
	 * @see #getObsplacardCreated
	 */
	protected void setObsplacardCreated(Date obsplacardCreated) {
		this.obsplacardCreated = obsplacardCreated;
	}


	/**
	 * Getter for the obsplacardCreator property. 
	 * @see #setObsplacardCreator
	 */
	public String getObsplacardCreator() {
		return obsplacardCreator;
	}


	/**
	 * Setter for the obsplacardCreator property. 
	 * @see #getObsplacardCreator
	 */
	protected void setObsplacardCreator(String obsplacardCreator) {
		this.obsplacardCreator = obsplacardCreator;
	}


	/**
	 * Getter for the obsplacardChanged property. 
	 * @see #setObsplacardChanged
	 */
	public Date getObsplacardChanged() {
		return obsplacardChanged;
	}


	/**
	 * Setter for the obsplacardChanged property. 
	 * @see #getObsplacardChanged
	 */
	protected void setObsplacardChanged(Date obsplacardChanged) {
		this.obsplacardChanged = obsplacardChanged;
	}


	/**
	 * Getter for the obsplacardChanger property. 
	 * @see #setObsplacardChanger
	 */
	public String getObsplacardChanger() {
		return obsplacardChanger;
	}


	/**
	 * Setter for the obsplacardChanger property. 
	 * @see #getObsplacardChanger
	 */
	protected void setObsplacardChanger(String obsplacardChanger) {
		this.obsplacardChanger = obsplacardChanger;
	}


	/**
	 * Getter for the obsplacardUnit property. 
	 * @see #setObsplacardUnit
	 */
	public Unit getObsplacardUnit() {
		return obsplacardUnit;
	}


	/**
	 * Setter for the obsplacardUnit property. 
	 * @see #getObsplacardUnit
	 */
	protected void setObsplacardUnit(Unit obsplacardUnit) {
		this.obsplacardUnit = obsplacardUnit;
	}


	/**
	 * Getter for the obsplacardPlacard property. 
	 * @see #setObsplacardPlacard
	 */
	public Placard getObsplacardPlacard() {
		return obsplacardPlacard;
	}


	/**
	 * Setter for the obsplacardPlacard property. 
	 * @see #getObsplacardPlacard
	 */
	protected void setObsplacardPlacard(Placard obsplacardPlacard) {
		this.obsplacardPlacard = obsplacardPlacard;
	}

	// member variables
   private Long obsplacardGkey;
   private String obsplacardRemark;
   private Date obsplacardCreated;
   private String obsplacardCreator;
   private Date obsplacardChanged;
   private String obsplacardChanger;
   private Unit obsplacardUnit;
   private Placard obsplacardPlacard;
}
