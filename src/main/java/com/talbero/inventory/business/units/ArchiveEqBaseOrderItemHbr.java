package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract persistent base for archived order items. Identity rests only on arEqboiGkey.
 */
@SuppressWarnings({"unused", "JavaDoc", "RedundantSuppression", "UnnecessaryInterfaceModifier", "UnnecessarySemicolon"})
public abstract class ArchiveEqBaseOrderItemHbr extends HibernatingEntity implements Serializable  {
@Override
public Serializable getPrimaryKey() {
     return getArEqboiGkey();
     }
@Override
public boolean equals(Object other) {
     if(this == other) {
          return true;
          }
     Object id = getArEqboiGkey();
     // An item without arEqboiGkey equals only itself, so unsaved items with the same data remain
     // distinct.
     if( id == null ) {
          return false;
          }
     // The instanceof test accepts subclasses, so instances sharing arEqboiGkey compare equal.
     if (!(other instanceof ArchiveEqBaseOrderItemHbr)) {
          return false;
          }
     ArchiveEqBaseOrderItemHbr that = (ArchiveEqBaseOrderItemHbr)other;
     return (id.equals(that.getArEqboiGkey()));
     }
@Override
public int hashCode() {
     Object id = getArEqboiGkey();
     // The identity hash is used until arEqboiGkey is set, then the key's hash. A set holding this
     // item before it gets a key keeps it under the old hash.
     return (id == null ? System.identityHashCode(this) : id.hashCode());
     }
/**
* Returns arEqboiGkey.
* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArEqboiGkey() {
     return this.arEqboiGkey;
     }
/**
* Sets the arEqboiGkey.
* @param arEqboiGkey The arEqboiGkey to set
*/
public void setArEqboiGkey(Long arEqboiGkey) {
     this.arEqboiGkey = arEqboiGkey;
     }

private Long arEqboiGkey;

/**
* Returns arEqboiArchiveDate.
* @return Date
*/
public Date getArEqboiArchiveDate() {
     return this.arEqboiArchiveDate;
     }
/**
* Sets the arEqboiArchiveDate.
* @param arEqboiArchiveDate The arEqboiArchiveDate to set
*/
public void setArEqboiArchiveDate(Date arEqboiArchiveDate) {
     this.arEqboiArchiveDate = arEqboiArchiveDate;
     }

private Date arEqboiArchiveDate;

/**
* Returns arEqboiOriginalGkey.
* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArEqboiOriginalGkey() {
     return this.arEqboiOriginalGkey;
     }
/**
* Sets the arEqboiOriginalGkey.
* @param arEqboiOriginalGkey The arEqboiOriginalGkey to set
*/
public void setArEqboiOriginalGkey(Long arEqboiOriginalGkey) {
     this.arEqboiOriginalGkey = arEqboiOriginalGkey;
     }

private Long arEqboiOriginalGkey;

/**
* Returns arEqboiCreated.
* @return Date
*/
public Date getArEqboiCreated() {
     return this.arEqboiCreated;
     }
/**
* Sets the arEqboiCreated.
* @param arEqboiCreated The arEqboiCreated to set
*/
public void setArEqboiCreated(Date arEqboiCreated) {
     this.arEqboiCreated = arEqboiCreated;
     }

private Date arEqboiCreated;

/**
* Returns arEqboiCreator.
* @return String
*/
public String getArEqboiCreator() {
     return this.arEqboiCreator;
     }
/**
* Sets the arEqboiCreator.
* @param arEqboiCreator The arEqboiCreator to set
*/
public void setArEqboiCreator(String arEqboiCreator) {
     this.arEqboiCreator = arEqboiCreator;
     }

private String arEqboiCreator;

/**
* Returns arEqboiChanged.
* @return Date
*/
public Date getArEqboiChanged() {
     return this.arEqboiChanged;
     }
/**
* Sets the arEqboiChanged.
* @param arEqboiChanged The arEqboiChanged to set
*/
public void setArEqboiChanged(Date arEqboiChanged) {
     this.arEqboiChanged = arEqboiChanged;
     }

private Date arEqboiChanged;

/**
* Returns arEqboiChanger.
* @return String
*/
public String getArEqboiChanger() {
     return this.arEqboiChanger;
     }
/**
* Sets the arEqboiChanger.
* @param arEqboiChanger The arEqboiChanger to set
*/
public void setArEqboiChanger(String arEqboiChanger) {
     this.arEqboiChanger = arEqboiChanger;
     }

private String arEqboiChanger;

/**
* Returns arEqboiOrder.
* @return ArchiveEqBaseOrder
*/
public ArchiveEqBaseOrder getArEqboiOrder() {
     return this.arEqboiOrder;
     }
/**
* Sets the arEqboiOrder.
* @param arEqboiOrder The arEqboiOrder to set
*/
public void setArEqboiOrder(ArchiveEqBaseOrder arEqboiOrder) {
     this.arEqboiOrder = arEqboiOrder;
     }

// During a purge job, ArchiveEqBaseOrder sets this link on each cloned item so that the item
// points at the archive order, not the live one.
private ArchiveEqBaseOrder arEqboiOrder;

}
