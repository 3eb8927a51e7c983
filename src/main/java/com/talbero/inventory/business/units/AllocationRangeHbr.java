/*
 * Holds the stored fields of an allocation range, each as a nullable wrapper or reference with a
 * plain getter and setter that stores the value it is given without checks. Identity rests on
 * arGkey alone: getPrimaryKey, equals and hashCode all read it. Two instances with the same
 * non-null arGkey are therefore equal whatever their other fields hold, while an instance whose
 * arGkey is null is equal only to itself and hashes by System.identityHashCode. The class is
 * abstract and extends HibernatingEntity, so it is used through subclasses.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

@SuppressWarnings({"unused", "JavaDoc", "RedundantSuppression", "UnnecessaryInterfaceModifier", "UnnecessarySemicolon"})
public abstract class AllocationRangeHbr extends HibernatingEntity implements Serializable  {
// Returns the same arGkey that equals and hashCode read, so the primary key and object identity
// always agree.
@Override
public Serializable getPrimaryKey() {
     return getArGkey();
     }
// The same-reference check comes first, so an instance is equal to itself even with no key.
// Otherwise both sides need equal non-null arGkey values: two instances with arGkey 42 are equal
// even if their rows, columns or flags differ.
@Override
public boolean equals(Object other) {
     if(this == other) {
          return true;
          }
     Object id = getArGkey();
     if( id == null ) {
          return false;
          }
     // Any subclass passes this check, so instances of two different subclasses that share an
     // arGkey compare equal.
     if (!(other instanceof AllocationRangeHbr)) {
          return false;
          }
     AllocationRangeHbr that = (AllocationRangeHbr)other;
     return (id.equals(that.getArGkey()));
     }
// Matches equals: keyed instances hash by the key and unkeyed ones by identity. The hash changes
// when arGkey goes from null to a value, so a hash-based collection that took the instance before
// then will look in a different bucket afterwards.
@Override
public int hashCode() {
     Object id = getArGkey();
     return (id == null ? System.identityHashCode(this) : id.hashCode());
     }
/**
* Returns arGkey.


* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArGkey() {
     return this.arGkey;
     }
/**
* Sets the arGkey.
* @param arGkey The arGkey to set
*/
public void setArGkey(Long arGkey) {
     this.arGkey = arGkey;
     }

// This is the only field equals and hashCode read; every other field is ignored for identity.
private Long arGkey;

/**
* Returns arPkey.


* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArPkey() {
     return this.arPkey;
     }
/**
* Sets the arPkey.
* @param arPkey The arPkey to set
*/
public void setArPkey(Long arPkey) {
     this.arPkey = arPkey;
     }

private Long arPkey;

/**
* Returns arOwnerRef.


* Consider changing the return type from 'Long' to 'long'.
* @return Long
*/
public Long getArOwnerRef() {
     return this.arOwnerRef;
     }
/**
* Sets the arOwnerRef.
* @param arOwnerRef The arOwnerRef to set
*/
public void setArOwnerRef(Long arOwnerRef) {
     this.arOwnerRef = arOwnerRef;
     }

private Long arOwnerRef;
public Long getArPriority() {
     return arPriority;
     }
public void setArPriority(Long arPriority) {
     this.arPriority = arPriority;
     }

private Long arPriority;
/**
* Returns arSelBlock.
* @return String
*/
public String getArSelBlock() {
     return this.arSelBlock;
     }
/**
* Sets the arSelBlock.
* @param arSelBlock The arSelBlock to set
*/
public void setArSelBlock(String arSelBlock) {
     this.arSelBlock = arSelBlock;
     }

private String arSelBlock;

// The sel row and column bounds are stored independently. Nothing here checks that first is at
// most last, or that both ends of a pair are set, so any one of them may be null on its own.
public Long getArSelFirstRow() {
     return arSelFirstRow;
     }

public void setArSelFirstRow(Long arSelFirstRow) {
     this.arSelFirstRow = arSelFirstRow;
     }

private Long arSelFirstRow;

public Long getArSelLastRow() {
     return arSelLastRow;
     }

public void setArSelLastRow(Long arSelLastRow) {
     this.arSelLastRow = arSelLastRow;
     }

private Long arSelLastRow;

public Long getArSelFirstColumn() {
     return arSelFirstColumn;
     }

public void setArSelFirstColumn(Long arSelFirstColumn) {
     this.arSelFirstColumn = arSelFirstColumn;
     }

private Long arSelFirstColumn;

public Long getArSelLastColumn() {
     return arSelLastColumn;
     }

public void setArSelLastColumn(Long arSelLastColumn) {
     this.arSelLastColumn = arSelLastColumn;
     }

private Long arSelLastColumn;

// The ord bounds are a second, separate set of row and column bounds, kept apart from the sel ones
// and stored with no checks either.
public Long getArOrdFirstRow() {
     return arOrdFirstRow;
     }

public void setArOrdFirstRow(Long arOrdFirstRow) {
     this.arOrdFirstRow = arOrdFirstRow;
     }

private Long arOrdFirstRow;

public Long getArOrdLastRow() {
     return arOrdLastRow;
     }

public void setArOrdLastRow(Long arOrdLastRow) {
     this.arOrdLastRow = arOrdLastRow;
     }

private Long arOrdLastRow;

public Long getArOrdFirstColumn() {
     return arOrdFirstColumn;
     }

public void setArOrdFirstColumn(Long arOrdFirstColumn) {
     this.arOrdFirstColumn = arOrdFirstColumn;
     }

private Long arOrdFirstColumn;

public Long getArOrdLastColumn() {
     return arOrdLastColumn;
     }

public void setArOrdLastColumn(Long arOrdLastColumn) {
     this.arOrdLastColumn = arOrdLastColumn;
     }

private Long arOrdLastColumn;

public Long getArTierLimit() {
     return arTierLimit;
     }

public void setArTierLimit(Long arTierLimit) {
     this.arTierLimit = arTierLimit;
     }

private Long arTierLimit;

public String getArZSeq() {
     return arZSeq;
     }

public void setArZSeq(String arZSeq) {
     this.arZSeq = arZSeq;
     }

private String arZSeq;

public String getArMajorAxis() {
     return arMajorAxis;
     }

public void setArMajorAxis(String arMajorAxis) {
     this.arMajorAxis = arMajorAxis;
     }

private String arMajorAxis;

public Long getArMinTier() {
     return arMinTier;
     }

public void setArMinTier(Long arMinTier) {
     this.arMinTier = arMinTier;
     }

private Long arMinTier;

public Long getArMaxContainers() {
     return arMaxContainers;
     }

public void setArMaxContainers(Long arMaxContainers) {
     this.arMaxContainers = arMaxContainers;
     }

private Long arMaxContainers;

// Start and stop times are plain Long values, and either may be null. Nothing here checks that
// stop comes after start.
public Long getArStartTime() {
     return arStartTime;
     }

public void setArStartTime(Long arStartTime) {
     this.arStartTime = arStartTime;
     }

private Long arStartTime;

public Long getArStopTime() {
     return arStopTime;
     }

public void setArStopTime(Long arStopTime) {
     this.arStopTime = arStopTime;
     }

private Long arStopTime;

public Long getArEdParmSet() {
     return arEdParmSet;
     }

public void setArEdParmSet(Long arEdParmSet) {
     this.arEdParmSet = arEdParmSet;
     }

private Long arEdParmSet;

// The Boolean flags from here through arAutoCreateFollowOnMove are wrappers that may be null, so
// unboxing one directly, as in if (getArActive()), throws NullPointerException when it is null.
public Boolean getArActive() {
     return arActive;
     }

public void setArActive(Boolean arActive) {
     this.arActive = arActive;
     }

private Boolean arActive;

public Boolean getArDirect() {
     return arDirect;
     }

public void setArDirect(Boolean arDirect) {
     this.arDirect = arDirect;
     }

private Boolean arDirect;

public Boolean getArSuper() {
     return arSuper;
     }

public void setArSuper(Boolean arSuper) {
     this.arSuper = arSuper;
     }

private Boolean arSuper;

public Boolean getArKeySlots() {
     return arKeySlots;
     }

public void setArKeySlots(Boolean arKeySlots) {
     this.arKeySlots = arKeySlots;
     }

private Boolean arKeySlots;

public Boolean getArProtectFromDelete() {
     return arProtectFromDelete;
     }

public void setArProtectFromDelete(Boolean arProtectFromDelete) {
     this.arProtectFromDelete = arProtectFromDelete;
     }

private Boolean arProtectFromDelete;

public Boolean getArMountsOnly()
{
    return arMountsOnly;
}

public void setArMountsOnly(Boolean inArMountsOnly)
{
     this.arMountsOnly = inArMountsOnly;
}

private Boolean arMountsOnly;

public Boolean getArStackForTwinLift()
{
    return arStackForTwinLift;
}

public void setArStackForTwinLift(Boolean inArStackForTwinLift)
{
     this.arStackForTwinLift = inArStackForTwinLift;
}

private Boolean arStackForTwinLift;

public Boolean getArAutoCreateFollowOnMove() {
     return arAutoCreateFollowOnMove;
     }

public void setArAutoCreateFollowOnMove(Boolean arAutoCreateFollowOnMove) {
     this.arAutoCreateFollowOnMove = arAutoCreateFollowOnMove;
     }

private Boolean arAutoCreateFollowOnMove;

public Long getArDesiredTurnOver() {
     return arDesiredTurnOver;
     }

public void setArDesiredTurnOver(Long arDesiredTurnOver) {
     this.arDesiredTurnOver = arDesiredTurnOver;
     }

private Long arDesiredTurnOver;

public String getArEDStrategy() {
     return arEDStrategy;
     }

public void setArEDStrategy(String arEDStrategy) {
     this.arEDStrategy = arEDStrategy;
     }

private String arEDStrategy;

public Long getArStackAreaType() {
     return arStackAreaType;
     }

public void setArStackAreaType(Long arStackAreaType) {
     this.arStackAreaType = arStackAreaType;
     }

private Long arStackAreaType;

// This Long is a separate field from the Boolean arKeySlots, and setting one never changes the
// other.
public Long getArLeaveKeyNSlots() {
    return arLeaveKeyNSlots;
}

public void setArLeaveKeyNSlots(Long arLeaveKeyNSlots) {
    this.arLeaveKeyNSlots = arLeaveKeyNSlots;
}

private Long arLeaveKeyNSlots;

/**
* Returns arYard.
 *
* @return Yard
*/
public Yard getArYard() {
     return this.arYard;
     }
/**
* Sets the arYard.
 *
* @param arYard The arYard to set
*/
public void setArYard(Yard arYard) {
     this.arYard = arYard;
     }

// Held as a Yard object reference, unlike arOwnerRef, which is a plain Long.
private Yard arYard;

}
