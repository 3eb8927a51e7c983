/*
 * Holds one pool–trucking company link as an abstract persistent base: a generated key, a banned
 * flag, audit stamps for creation and change, and references to the trucking company and the pool.
 * Identity rests on the generated key. `equals` and `hashCode` use object identity until that key
 * is set, and the key afterwards. All setters are protected, so writes come from subclasses or
 * same-package code, such as the concrete class that sets the two references when it creates a
 * link.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings( value = {"unchecked"})
public abstract class PoolTruckCoHbr extends HibernatingEntity implements Serializable{


	// Default constructor
	public PoolTruckCoHbr(){
	}

	// implementation for primary key methods
	public Serializable getPrimaryKey() {
		// The primary key is the generated key, and it is null before the link is saved.
		return getPooltrkcoGkey();
	}

	// Note: this has to be done differently for each concrete class.
	public boolean equals(Object other) {
		// Same-instance check first, so an unsaved link is still equal to itself.
		if (this == other) {
			return true;
		}
		Object id = getPooltrkcoGkey();
		// An unsaved link (null key) equals no other object.
		if (id == null) {
			return false;
		}
		// Any subclass of this base is comparable, and equality then rests on the key alone.
		if (!(other instanceof PoolTruckCoHbr)) {
			return false;
		}
		final PoolTruckCoHbr that = (PoolTruckCoHbr) other;
		return id.equals(that.getPooltrkcoGkey());
	}

	public int hashCode() {
		Object id = getPooltrkcoGkey();
		// The hash changes when the key is assigned. For that reason the concrete class saves a
		// new link before adding it to the pool's hash set.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/*-------------------
	 * simple fields
	 *-------------------*/

	private Long pooltrkcoGkey;
	public Long getPooltrkcoGkey()                       { return pooltrkcoGkey;}
	protected void setPooltrkcoGkey(Long pooltrkcoGkey) { this.pooltrkcoGkey = pooltrkcoGkey; }

	private Boolean pooltrkcoBanned;
	public Boolean getPooltrkcoBanned()                       { return pooltrkcoBanned;}
	// Protected. The concrete subclass's constructor uses it to default the flag to false.
	protected void setPooltrkcoBanned(Boolean pooltrkcoBanned) { this.pooltrkcoBanned = pooltrkcoBanned; }

	private Date pooltrkcoCreated;
	public Date getPooltrkcoCreated()                       { return pooltrkcoCreated;}
	protected void setPooltrkcoCreated(Date pooltrkcoCreated) { this.pooltrkcoCreated = pooltrkcoCreated; }

	private String pooltrkcoCreator;
	public String getPooltrkcoCreator()                       { return pooltrkcoCreator;}
	protected void setPooltrkcoCreator(String pooltrkcoCreator) { this.pooltrkcoCreator = pooltrkcoCreator; }

	private Date pooltrkcoChanged;
	public Date getPooltrkcoChanged()                       { return pooltrkcoChanged;}
	protected void setPooltrkcoChanged(Date pooltrkcoChanged) { this.pooltrkcoChanged = pooltrkcoChanged; }

	private String pooltrkcoChanger;
	public String getPooltrkcoChanger()                       { return pooltrkcoChanger;}
	protected void setPooltrkcoChanger(String pooltrkcoChanger) { this.pooltrkcoChanger = pooltrkcoChanger; }

	/*--------------------------
	 * references to other classes
	 *--------------------------*/

	private ScopedBizUnit pooltrkcoTruckingCompany;
	// The trucking company reference is one half of the pool-and-company pair that validation
	// requires to be unique.
	public ScopedBizUnit                 getPooltrkcoTruckingCompany()                           { return pooltrkcoTruckingCompany;}protected void setPooltrkcoTruckingCompany(ScopedBizUnit pooltrkcoTruckingCompany) { this.pooltrkcoTruckingCompany = pooltrkcoTruckingCompany; }

	private Pool pooltrkcoPool;
	// The pool reference is the other half of the unique pair. The exporter also filters on it by
	// the pool's key.
	public Pool                 getPooltrkcoPool()                           { return pooltrkcoPool;}protected void setPooltrkcoPool(Pool pooltrkcoPool) { this.pooltrkcoPool = pooltrkcoPool; }

	// end class
}
