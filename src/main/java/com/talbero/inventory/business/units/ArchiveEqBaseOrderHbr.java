package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Abstract persistent base for archived equipment orders. Identity rests only on arEqboGkey.
 */
@SuppressWarnings({"unused", "JavaDoc", "RedundantSuppression", "UnnecessaryInterfaceModifier", "UnnecessarySemicolon"})
public abstract class ArchiveEqBaseOrderHbr extends HibernatingEntity implements Serializable  {
@Override
public Serializable getPrimaryKey() {
     // Until a key is assigned, the primary key is null.
     return getArEqboGkey();
     }
@Override
public boolean equals(Object other) {
     if(this == other) {
          return true;
          }
     Object id = getArEqboGkey();
     // An order without arEqboGkey equals only itself, so unsaved copies with the same data stay
     // distinct.
     if( id == null ) {
          return false;
          }
     // The instanceof test accepts subclasses, so any two instances sharing arEqboGkey compare
     // equal.
     if (!(other instanceof ArchiveEqBaseOrderHbr)) {
          return false;
          }
     ArchiveEqBaseOrderHbr that = (ArchiveEqBaseOrderHbr)other;
     return (id.equals(that.getArEqboGkey()));
     }
@Override
public int hashCode() {
     Object id = getArEqboGkey();
     // The identity hash is used while arEqboGkey is null and the key's hash afterwards. An
     // instance stored in a hash set before it gets a key stays under its old hash.
     return (id == null ? System.identityHashCode(this) : id.hashCode());
     }
/**
* Returns arEqboGkey.
* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArEqboGkey() {
     return this.arEqboGkey;
     }
/**
* Sets the arEqboGkey.
* @param arEqboGkey The arEqboGkey to set
*/
public void setArEqboGkey(Long arEqboGkey) {
     this.arEqboGkey = arEqboGkey;
     }

private Long arEqboGkey;

/**
* Returns arEqboArchiveDate.
* @return Date
*/
public Date getArEqboArchiveDate() {
     return this.arEqboArchiveDate;
     }
/**
* Sets the arEqboArchiveDate.
* @param arEqboArchiveDate The arEqboArchiveDate to set
*/
public void setArEqboArchiveDate(Date arEqboArchiveDate) {
     this.arEqboArchiveDate = arEqboArchiveDate;
     }

private Date arEqboArchiveDate;

/**
* Returns arEqboOriginalGkey.
* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArEqboOriginalGkey() {
     return this.arEqboOriginalGkey;
     }
/**
* Sets the arEqboOriginalGkey.
* @param arEqboOriginalGkey The arEqboOriginalGkey to set
*/
public void setArEqboOriginalGkey(Long arEqboOriginalGkey) {
     this.arEqboOriginalGkey = arEqboOriginalGkey;
     }

private Long arEqboOriginalGkey;

/**
* Returns arEqboSubType.
* @return EquipmentOrderSubTypeEnum
*/
public EquipmentOrderSubTypeEnum getArEqboSubType() {
     return this.arEqboSubType;
     }
/**
* Sets the arEqboSubType.
* @param arEqboSubType The arEqboSubType to set
*/
public void setArEqboSubType(EquipmentOrderSubTypeEnum arEqboSubType) {
     this.arEqboSubType = arEqboSubType;
     }

private EquipmentOrderSubTypeEnum arEqboSubType;

/**
* Returns arEqboNbr.
* @return String
*/
public String getArEqboNbr() {
     return this.arEqboNbr;
     }
/**
* Sets the arEqboNbr.
* @param arEqboNbr The arEqboNbr to set
*/
public void setArEqboNbr(String arEqboNbr) {
     this.arEqboNbr = arEqboNbr;
     }

private String arEqboNbr;

/**
* Returns arEqboCreated.
* @return Date
*/
public Date getArEqboCreated() {
     return this.arEqboCreated;
     }
/**
* Sets the arEqboCreated.
* @param arEqboCreated The arEqboCreated to set
*/
public void setArEqboCreated(Date arEqboCreated) {
     this.arEqboCreated = arEqboCreated;
     }

private Date arEqboCreated;

/**
* Returns arEqboCreator.
* @return String
*/
public String getArEqboCreator() {
     return this.arEqboCreator;
     }
/**
* Sets the arEqboCreator.
* @param arEqboCreator The arEqboCreator to set
*/
public void setArEqboCreator(String arEqboCreator) {
     this.arEqboCreator = arEqboCreator;
     }

private String arEqboCreator;

/**
* Returns arEqboChanged.
* @return Date
*/
public Date getArEqboChanged() {
     return this.arEqboChanged;
     }
/**
* Sets the arEqboChanged.
* @param arEqboChanged The arEqboChanged to set
*/
public void setArEqboChanged(Date arEqboChanged) {
     this.arEqboChanged = arEqboChanged;
     }

private Date arEqboChanged;

/**
* Returns arEqboChanger.
* @return String
*/
public String getArEqboChanger() {
     return this.arEqboChanger;
     }
/**
* Sets the arEqboChanger.
* @param arEqboChanger The arEqboChanger to set
*/
public void setArEqboChanger(String arEqboChanger) {
     this.arEqboChanger = arEqboChanger;
     }

private String arEqboChanger;

/**
* Returns arEqboArOrderItems.
* @return Set
*/
public Set getArEqboArOrderItems() {
     return this.arEqboArOrderItems;
     }
/**
* Sets the arEqboArOrderItems.
* @param arEqboArOrderItems The arEqboArOrderItems to set
*/
public void setArEqboArOrderItems(Set arEqboArOrderItems) {
     this.arEqboArOrderItems = arEqboArOrderItems;
     }

// This is a raw Set. After a purge-job assignment it holds ArchiveEqBaseOrderItem objects;
// otherwise it holds whatever the caller passed.
private Set arEqboArOrderItems;

}
