package com.talbero.inventory.webservice.types.v1_0;

/**
 * Web-service value holder for storage figures. Unlike the line-storage and power types, the two
 * guarantee fields here have no prefix. All values are text, and equals and hashCode use every
 * field.
 */
public class StorageDetailsWsType implements java.io.Serializable {

	/**
	 * Strings are stored as passed, without parsing. Day counts "5" and "05" make instances
	 * unequal.
	 */
	private java.lang.String calculationStartTime;
	private java.lang.String freeDaysAllowed;
	private java.lang.String lastFreeDay;
	private java.lang.String calculationEndTime;
	private java.lang.String storageDaysTotal;
	private java.lang.String guaranteeThroughDay;
	private java.lang.String guaranteeParty;
	private java.lang.String storagePaidThroughDay;
	private java.lang.String storageDaysPaid;
	private java.lang.String storageDaysOwed;
	private java.lang.String specialNote;

	/**
	 * All fields stay null. Such instances are equal to one another and hash to 1.
	 */
	public StorageDetailsWsType() {
		
	}

	/**
	 * Eleven positional String parameters mean a swapped pair compiles silently. Keep this order
	 * identical to the assignments below.
	 */
	public StorageDetailsWsType(
			java.lang.String calculationStartTime,
			java.lang.String freeDaysAllowed,
			java.lang.String lastFreeDay,
			java.lang.String calculationEndTime,
			java.lang.String storageDaysTotal,
			java.lang.String guaranteeThroughDay,
			java.lang.String guaranteeParty,
			java.lang.String storagePaidThroughDay,
			java.lang.String storageDaysPaid,
			java.lang.String storageDaysOwed,
			java.lang.String specialNote) {
		this.calculationStartTime = calculationStartTime;
		this.freeDaysAllowed = freeDaysAllowed;
		this.lastFreeDay = lastFreeDay;
		this.calculationEndTime = calculationEndTime;
		this.storageDaysTotal = storageDaysTotal;
		this.guaranteeThroughDay = guaranteeThroughDay;
		this.guaranteeParty = guaranteeParty;
		this.storagePaidThroughDay = storagePaidThroughDay;
		this.storageDaysPaid = storageDaysPaid;
		this.storageDaysOwed = storageDaysOwed;
		this.specialNote = specialNote;
	}

	/**
	 * Gets the calculationStartTime value for this StorageDetailsWsType.
	 * 
	 * @return calculationStartTime
	 */
	public java.lang.String getCalculationStartTime() {
		return calculationStartTime;
	}

	/**
	 * Sets the calculationStartTime value for this StorageDetailsWsType.
	 * 
	 * @param calculationStartTime
	 */
	public void setCalculationStartTime(java.lang.String calculationStartTime) {
		this.calculationStartTime = calculationStartTime;
	}

	/**
	 * Gets the freeDaysAllowed value for this StorageDetailsWsType.
	 * 
	 * @return freeDaysAllowed
	 */
	public java.lang.String getFreeDaysAllowed() {
		return freeDaysAllowed;
	}

	/**
	 * Sets the freeDaysAllowed value for this StorageDetailsWsType.
	 * 
	 * @param freeDaysAllowed
	 */
	public void setFreeDaysAllowed(java.lang.String freeDaysAllowed) {
		this.freeDaysAllowed = freeDaysAllowed;
	}

	/**
	 * Gets the lastFreeDay value for this StorageDetailsWsType.
	 * 
	 * @return lastFreeDay
	 */
	public java.lang.String getLastFreeDay() {
		return lastFreeDay;
	}

	/**
	 * Sets the lastFreeDay value for this StorageDetailsWsType.
	 * 
	 * @param lastFreeDay
	 */
	public void setLastFreeDay(java.lang.String lastFreeDay) {
		this.lastFreeDay = lastFreeDay;
	}

	/**
	 * Gets the calculationEndTime value for this StorageDetailsWsType.
	 * 
	 * @return calculationEndTime
	 */
	public java.lang.String getCalculationEndTime() {
		return calculationEndTime;
	}

	/**
	 * Sets the calculationEndTime value for this StorageDetailsWsType.
	 * 
	 * @param calculationEndTime
	 */
	public void setCalculationEndTime(java.lang.String calculationEndTime) {
		this.calculationEndTime = calculationEndTime;
	}

	/**
	 * Gets the storageDaysTotal value for this StorageDetailsWsType.
	 * 
	 * @return storageDaysTotal
	 */
	public java.lang.String getStorageDaysTotal() {
		return storageDaysTotal;
	}

	/**
	 * Sets the storageDaysTotal value for this StorageDetailsWsType.
	 * 
	 * @param storageDaysTotal
	 */
	public void setStorageDaysTotal(java.lang.String storageDaysTotal) {
		this.storageDaysTotal = storageDaysTotal;
	}

	/**
	 * Gets the guaranteeThroughDay value for this StorageDetailsWsType.
	 * 
	 * @return guaranteeThroughDay
	 */
	public java.lang.String getGuaranteeThroughDay() {
		return guaranteeThroughDay;
	}

	/**
	 * Sets the guaranteeThroughDay value for this StorageDetailsWsType.
	 * 
	 * @param guaranteeThroughDay
	 */
	public void setGuaranteeThroughDay(java.lang.String guaranteeThroughDay) {
		this.guaranteeThroughDay = guaranteeThroughDay;
	}

	/**
	 * Gets the guaranteeParty value for this StorageDetailsWsType.
	 * 
	 * @return guaranteeParty
	 */
	public java.lang.String getGuaranteeParty() {
		return guaranteeParty;
	}

	/**
	 * Sets the guaranteeParty value for this StorageDetailsWsType.
	 * 
	 * @param guaranteeParty
	 */
	public void setGuaranteeParty(java.lang.String guaranteeParty) {
		this.guaranteeParty = guaranteeParty;
	}

	/**
	 * Gets the storagePaidThroughDay value for this StorageDetailsWsType.
	 * 
	 * @return storagePaidThroughDay
	 */
	public java.lang.String getStoragePaidThroughDay() {
		return storagePaidThroughDay;
	}

	/**
	 * Sets the storagePaidThroughDay value for this StorageDetailsWsType.
	 * 
	 * @param storagePaidThroughDay
	 */
	public void setStoragePaidThroughDay(java.lang.String storagePaidThroughDay) {
		this.storagePaidThroughDay = storagePaidThroughDay;
	}

	/**
	 * Gets the storageDaysPaid value for this StorageDetailsWsType.
	 * 
	 * @return storageDaysPaid
	 */
	public java.lang.String getStorageDaysPaid() {
		return storageDaysPaid;
	}

	/**
	 * Sets the storageDaysPaid value for this StorageDetailsWsType.
	 * 
	 * @param storageDaysPaid
	 */
	public void setStorageDaysPaid(java.lang.String storageDaysPaid) {
		this.storageDaysPaid = storageDaysPaid;
	}

	/**
	 * Gets the storageDaysOwed value for this StorageDetailsWsType.
	 * 
	 * @return storageDaysOwed
	 */
	public java.lang.String getStorageDaysOwed() {
		return storageDaysOwed;
	}

	/**
	 * Sets the storageDaysOwed value for this StorageDetailsWsType.
	 * 
	 * @param storageDaysOwed
	 */
	public void setStorageDaysOwed(java.lang.String storageDaysOwed) {
		this.storageDaysOwed = storageDaysOwed;
	}

	/**
	 * Gets the specialNote value for this StorageDetailsWsType.
	 * 
	 * @return specialNote
	 */
	public java.lang.String getSpecialNote() {
		return specialNote;
	}

	/**
	 * Sets the specialNote value for this StorageDetailsWsType.
	 * 
	 * @param specialNote
	 */
	public void setSpecialNote(java.lang.String specialNote) {
		this.specialNote = specialNote;
	}
	
	/**
	 * Points at the object under comparison only while equals is in progress, and is null
	 * otherwise. It is serialized with the data fields because it is not transient.
	 */
	private java.lang.Object __equalsCalc = null;
    /**
     * The instance lock is held throughout, so the marker cannot be seen by another thread's call
     * on this object.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        // A null argument fails instanceof and returns false before the cast. Subclass instances
        // pass.
        if (!(obj instanceof StorageDetailsWsType)) return false;
        StorageDetailsWsType other = (StorageDetailsWsType) obj;
        if (obj == null) return false;
        // The same reference is equal without the marker being checked or set.
        if (this == obj) return true;
        // Only a re-entrant call on the holding thread can get here while a comparison is running.
        // It answers by identity with the object in progress instead of repeating the field
        // checks.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Set before the field checks so a nested call stops at the guard above.
        __equalsCalc = obj;
        boolean _equals;
        // Both null is a match, one null is a mismatch, and otherwise String.equals decides. This
        // object's fields are read directly and the other's via getters.
        _equals = true && 
            ((this.calculationStartTime==null && other.getCalculationStartTime()==null) || 
             (this.calculationStartTime!=null &&
              this.calculationStartTime.equals(other.getCalculationStartTime()))) &&
            ((this.freeDaysAllowed==null && other.getFreeDaysAllowed()==null) || 
             (this.freeDaysAllowed!=null &&
              this.freeDaysAllowed.equals(other.getFreeDaysAllowed()))) &&
            ((this.lastFreeDay==null && other.getLastFreeDay()==null) || 
             (this.lastFreeDay!=null &&
              this.lastFreeDay.equals(other.getLastFreeDay()))) &&
            ((this.calculationEndTime==null && other.getCalculationEndTime()==null) || 
             (this.calculationEndTime!=null &&
              this.calculationEndTime.equals(other.getCalculationEndTime()))) &&
            ((this.storageDaysTotal==null && other.getStorageDaysTotal()==null) || 
             (this.storageDaysTotal!=null &&
              this.storageDaysTotal.equals(other.getStorageDaysTotal()))) &&
            ((this.guaranteeThroughDay==null && other.getGuaranteeThroughDay()==null) || 
             (this.guaranteeThroughDay!=null &&
              this.guaranteeThroughDay.equals(other.getGuaranteeThroughDay()))) &&
            ((this.guaranteeParty==null && other.getGuaranteeParty()==null) || 
             (this.guaranteeParty!=null &&
              this.guaranteeParty.equals(other.getGuaranteeParty()))) &&
            ((this.storagePaidThroughDay==null && other.getStoragePaidThroughDay()==null) || 
             (this.storagePaidThroughDay!=null &&
              this.storagePaidThroughDay.equals(other.getStoragePaidThroughDay()))) &&
            ((this.storageDaysPaid==null && other.getStorageDaysPaid()==null) || 
             (this.storageDaysPaid!=null &&
              this.storageDaysPaid.equals(other.getStorageDaysPaid()))) &&
            ((this.storageDaysOwed==null && other.getStorageDaysOwed()==null) || 
             (this.storageDaysOwed!=null &&
              this.storageDaysOwed.equals(other.getStorageDaysOwed()))) &&
            ((this.specialNote==null && other.getSpecialNote()==null) || 
             (this.specialNote!=null &&
              this.specialNote.equals(other.getSpecialNote())));
        // Clear the marker so that the next call compares normally.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is executing on this instance.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // A nested call during the sum contributes 0 rather than recursing.
        if (__hashCodeCalc) {
            return 0;
        }
        // Flag is raised before any getter is called, so a re-entrant call is caught.
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. Example: storageDaysPaid = "a" alone
        // gives 1 + 97 = 98. The sum ignores which field holds a value and wraps on int overflow,
        // while equal objects always produce equal sums.
        int _hashCode = 1;
        if (getCalculationStartTime() != null) {
            _hashCode += getCalculationStartTime().hashCode();
        }
        if (getFreeDaysAllowed() != null) {
            _hashCode += getFreeDaysAllowed().hashCode();
        }
        if (getLastFreeDay() != null) {
            _hashCode += getLastFreeDay().hashCode();
        }
        if (getCalculationEndTime() != null) {
            _hashCode += getCalculationEndTime().hashCode();
        }
        if (getStorageDaysTotal() != null) {
            _hashCode += getStorageDaysTotal().hashCode();
        }
        if (getGuaranteeThroughDay() != null) {
            _hashCode += getGuaranteeThroughDay().hashCode();
        }
        if (getGuaranteeParty() != null) {
            _hashCode += getGuaranteeParty().hashCode();
        }
        if (getStoragePaidThroughDay() != null) {
            _hashCode += getStoragePaidThroughDay().hashCode();
        }
        if (getStorageDaysPaid() != null) {
            _hashCode += getStorageDaysPaid().hashCode();
        }
        if (getStorageDaysOwed() != null) {
            _hashCode += getStorageDaysOwed().hashCode();
        }
        if (getSpecialNote() != null) {
            _hashCode += getSpecialNote().hashCode();
        }
        // Lowered again so the next call computes a fresh sum.
        __hashCodeCalc = false;
        return _hashCode;
    }
}
