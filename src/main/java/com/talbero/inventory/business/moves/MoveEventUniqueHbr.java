/*
 * Entity base whose identity is the composite MoveEventUniqueId, so its primary key, equals and
 * hashCode all go through that id.
 */
package com.talbero.inventory.business.moves;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
/** Do not make changes to this class,
/**  please make your changes to the MoveEventUnique Class
/**/

@SuppressWarnings("serial")
public abstract class MoveEventUniqueHbr extends HibernatingEntity implements Serializable {

  private MoveEventUniqueId mveuId;

  
  public Serializable getPrimaryKey(){
  	return getMveuId();
  }    

  public boolean equals(Object other){
     if(this == other)
     	return true;

     Object  id = getMveuId();
     // An entity with no id yet equals only itself, which matches the identity hash used below.
     if(id == null) {
     	return false;
     }
     // The instanceof test lets subclasses such as MoveEventUnique compare equal when their ids
     // match.
     if(!(other instanceof MoveEventUniqueHbr))
     	return false;

     final MoveEventUniqueHbr that = (MoveEventUniqueHbr) other;
     return id.equals(that.getMveuId());
	}

  public int hashCode(){
     Object id = getMveuId();
     // Assigning an id changes the hash, so an entity already in a hash set must be removed before
     // its id is set.
     return id == null ? System.identityHashCode(this) : id.hashCode();
	}
	
	 public MoveEventUniqueId getMveuId() {
	  return mveuId;
	 }
	

	 protected void setMveuId(MoveEventUniqueId mveuId) {
	  this.mveuId = mveuId;
	 }
	

}
