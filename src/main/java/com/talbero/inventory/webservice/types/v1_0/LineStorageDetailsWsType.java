/*
 * Holds eleven string values as a serializable bean. The values are filled either through the
 * no-argument constructor and the setters, or all at once through the eleven-argument constructor.
 * No constructor or setter checks, parses or trims its input, so day counts and times stay as
 * whatever text the caller supplies, null included. Equality and hashing compare all eleven fields
 * by value. Both methods lock the instance while they run and use a per-instance marker to answer
 * a nested call on the same object without recomputing.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Implementing Serializable lets instances go through Java serialization. The two marker fields
 * declared near the end are not transient, so their current values are serialized with the data
 * fields.
 */
public class LineStorageDetailsWsType implements java.io.Serializable{
	/**
	 * Every field is a plain String with no initial value, so after the no-argument constructor
	 * each getter reports null until its setter runs.
	 */
	private java.lang.String calculationStartTime;
	private java.lang.String freeDaysAllowed;
	private java.lang.String lastFreeDay;
	private java.lang.String calculationEndTime;
	private java.lang.String lineStorageDaysTotal;
	private java.lang.String lineStorageGuaranteeThroughDay;
	private java.lang.String lineStorageGuaranteeParty;
	private java.lang.String lineStoragePaidThroughDay;
	private java.lang.String lineStorageDaysPaid;
	private java.lang.String lineStorageDaysOwed;
	private java.lang.String specialNote;
	
	/**
	 * Leaves all eleven fields null. They can then be filled through the setters in any order,
	 * since no setter reads or changes another field.
	 */
	public LineStorageDetailsWsType(){
		
	}
	
	/**
	 * Assigns the arguments to the fields by position, in declared order. Because all eleven are
	 * Strings, swapping two arguments compiles without complaint and stores each value in the
	 * other's field, which also changes equals and hashCode results.
	 */
	public LineStorageDetailsWsType(	java.lang.String calculationStartTime,
			java.lang.String freeDaysAllowed,
			java.lang.String lastFreeDay,
			java.lang.String calculationEndTime,
			java.lang.String lineStorageDaysTotal,
			java.lang.String lineStorageGuaranteeThroughDay,
			java.lang.String lineStorageGuaranteeParty,
			java.lang.String lineStoragePaidThroughDay,
			java.lang.String lineStorageDaysPaid,
			java.lang.String lineStorageDaysOwed,
			java.lang.String specialNote){
		this.calculationStartTime = calculationStartTime;
		this.freeDaysAllowed = freeDaysAllowed;
		this.lastFreeDay = lastFreeDay;
		this.calculationEndTime = calculationEndTime;
		this.lineStorageDaysTotal = lineStorageDaysTotal;
		this.lineStorageGuaranteeThroughDay = lineStorageGuaranteeThroughDay;
		this.lineStorageGuaranteeParty = lineStorageGuaranteeParty;
		this.lineStoragePaidThroughDay = lineStoragePaidThroughDay;
		this.lineStorageDaysPaid = lineStorageDaysPaid;
		this.lineStorageDaysOwed = lineStorageDaysOwed;
		this.specialNote = specialNote;
	}

	/**
	 * Gets the calculationStartTime value for this LineStorageDetailsWsType.
	 * 
	 * @return calculationStartTime
	 */
	public java.lang.String getCalculationStartTime() {
		// Returns the stored reference unchanged; String is immutable, so the caller cannot alter
		// the stored value through it.
		return calculationStartTime;
	}

	/**
	 * Sets the calculationStartTime value for this LineStorageDetailsWsType.
	 * 
	 * @param calculationStartTime
	 */
	public void setCalculationStartTime(java.lang.String calculationStartTime) {
		// Accepts null as well; equals then treats this field as matching only another null in the
		// same field.
		this.calculationStartTime = calculationStartTime;
	}

	/**
	 * Gets the freeDaysAllowed value for this LineStorageDetailsWsType.
	 * 
	 * @return freeDaysAllowed
	 */
	public java.lang.String getFreeDaysAllowed() {
		return freeDaysAllowed;
	}

	/**
	 * Sets the freeDaysAllowed value for this LineStorageDetailsWsType.
	 * 
	 * @param freeDaysAllowed
	 */
	public void setFreeDaysAllowed(java.lang.String freeDaysAllowed) {
		this.freeDaysAllowed = freeDaysAllowed;
	}

	/**
	 * Gets the lastFreeDay value for this LineStorageDetailsWsType.
	 * 
	 * @return lastFreeDay
	 */
	public java.lang.String getLastFreeDay() {
		return lastFreeDay;
	}

	/**
	 * Sets the lastFreeDay value for this LineStorageDetailsWsType.
	 * 
	 * @param lastFreeDay
	 */
	public void setLastFreeDay(java.lang.String lastFreeDay) {
		this.lastFreeDay = lastFreeDay;
	}

	/**
	 * Gets the calculationEndTime value for this LineStorageDetailsWsType.
	 * 
	 * @return calculationEndTime
	 */
	public java.lang.String getCalculationEndTime() {
		return calculationEndTime;
	}

	/**
	 * Sets the calculationEndTime value for this LineStorageDetailsWsType.
	 * 
	 * @param calculationEndTime
	 */
	public void setCalculationEndTime(java.lang.String calculationEndTime) {
		this.calculationEndTime = calculationEndTime;
	}

	/**
	 * Gets the lineStorageDaysTotal value for this LineStorageDetailsWsType.
	 * 
	 * @return lineStorageDaysTotal
	 */
	public java.lang.String getLineStorageDaysTotal() {
		return lineStorageDaysTotal;
	}

	/**
	 * Sets the lineStorageDaysTotal value for this LineStorageDetailsWsType.
	 * 
	 * @param lineStorageDaysTotal
	 */
	public void setLineStorageDaysTotal(java.lang.String lineStorageDaysTotal) {
		this.lineStorageDaysTotal = lineStorageDaysTotal;
	}

	/**
	 * Gets the lineStorageGuaranteeThroughDay value for this LineStorageDetailsWsType.
	 * 
	 * @return lineStorageGuaranteeThroughDay
	 */
	public java.lang.String getLineStorageGuaranteeThroughDay() {
		return lineStorageGuaranteeThroughDay;
	}

	/**
	 * Sets the lineStorageGuaranteeThroughDay value for this LineStorageDetailsWsType.
	 * 
	 * @param lineStorageGuaranteeThroughDay
	 */
	public void setLineStorageGuaranteeThroughDay(java.lang.String lineStorageGuaranteeThroughDay) {
		this.lineStorageGuaranteeThroughDay = lineStorageGuaranteeThroughDay;
	}

	/**
	 * Gets the lineStorageGuaranteeParty value for this LineStorageDetailsWsType.
	 * 
	 * @return lineStorageGuaranteeParty
	 */
	public java.lang.String getLineStorageGuaranteeParty() {
		return lineStorageGuaranteeParty;
	}

	/**
	 * Sets the lineStorageGuaranteeParty value for this LineStorageDetailsWsType.
	 * 
	 * @param lineStorageGuaranteeParty
	 */
	public void setLineStorageGuaranteeParty(java.lang.String lineStorageGuaranteeParty) {
		this.lineStorageGuaranteeParty = lineStorageGuaranteeParty;
	}

	/**
	 * Gets the lineStoragePaidThroughDay value for this LineStorageDetailsWsType.
	 * 
	 * @return lineStoragePaidThroughDay
	 */
	public java.lang.String getLineStoragePaidThroughDay() {
		return lineStoragePaidThroughDay;
	}

	/**
	 * Sets the lineStoragePaidThroughDay value for this LineStorageDetailsWsType.
	 * 
	 * @param lineStoragePaidThroughDay
	 */
	public void setLineStoragePaidThroughDay(java.lang.String lineStoragePaidThroughDay) {
		this.lineStoragePaidThroughDay = lineStoragePaidThroughDay;
	}

	/**
	 * Gets the lineStorageDaysPaid value for this LineStorageDetailsWsType.
	 * 
	 * @return lineStorageDaysPaid
	 */
	public java.lang.String getLineStorageDaysPaid() {
		return lineStorageDaysPaid;
	}

	/**
	 * Sets the lineStorageDaysPaid value for this LineStorageDetailsWsType.
	 * 
	 * @param lineStorageDaysPaid
	 */
	public void setLineStorageDaysPaid(java.lang.String lineStorageDaysPaid) {
		this.lineStorageDaysPaid = lineStorageDaysPaid;
	}

	/**
	 * Gets the lineStorageDaysOwed value for this LineStorageDetailsWsType.
	 * 
	 * @return lineStorageDaysOwed
	 */
	public java.lang.String getLineStorageDaysOwed() {
		return lineStorageDaysOwed;
	}

	/**
	 * Sets the lineStorageDaysOwed value for this LineStorageDetailsWsType.
	 * 
	 * @param lineStorageDaysOwed
	 */
	public void setLineStorageDaysOwed(java.lang.String lineStorageDaysOwed) {
		this.lineStorageDaysOwed = lineStorageDaysOwed;
	}

	/**
	 * Gets the specialNote value for this LineStorageDetailsWsType.
	 * 
	 * @return specialNote
	 */
	public java.lang.String getSpecialNote() {
		return specialNote;
	}

	/**
	 * Sets the specialNote value for this LineStorageDetailsWsType.
	 * 
	 * @param specialNote
	 */
	public void setSpecialNote(java.lang.String specialNote) {
		this.specialNote = specialNote;
	}
	
	/**
	 * Holds the object currently being compared, or null when no comparison is running. equals
	 * stores the argument here before checking fields and resets it to null before returning the
	 * result.
	 */
	private java.lang.Object __equalsCalc = null;
    /**
     * Synchronizing on this keeps two threads from overwriting each other's marker. It does not
     * lock the other object, whose getters are read without holding its monitor.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        // Returns false for null and for any object outside this class and its subclasses. This
        // check runs before the cast on the next line, so that cast cannot throw.
        if (!(obj instanceof LineStorageDetailsWsType)) return false;
        LineStorageDetailsWsType other = (LineStorageDetailsWsType) obj;
        if (obj == null) return false;
        // An identical reference returns true without touching the marker.
        if (this == obj) return true;
        // A non-null marker means this call is nested inside a comparison already running on this
        // instance. It then answers true only for the very object being compared, so a cycle of
        // references ends instead of recursing without limit.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Set before the field checks so that any nested call made during them can see it.
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null, or when this side is non-null and
        // String.equals agrees; the && chain stops at the first mismatch. Example: if
        // this.specialNote is null and the other's is "x", the first arm fails because one side is
        // non-null, and the second fails because this side is null.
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
            ((this.lineStorageDaysTotal==null && other.getLineStorageDaysTotal()==null) || 
             (this.lineStorageDaysTotal!=null &&
              this.lineStorageDaysTotal.equals(other.getLineStorageDaysTotal()))) &&
            ((this.lineStorageGuaranteeThroughDay==null && other.getLineStorageGuaranteeThroughDay()==null) || 
             (this.lineStorageGuaranteeThroughDay!=null &&
              this.lineStorageGuaranteeThroughDay.equals(other.getLineStorageGuaranteeThroughDay()))) &&
            ((this.lineStorageGuaranteeParty==null && other.getLineStorageGuaranteeParty()==null) || 
             (this.lineStorageGuaranteeParty!=null &&
              this.lineStorageGuaranteeParty.equals(other.getLineStorageGuaranteeParty()))) &&
            ((this.lineStoragePaidThroughDay==null && other.getLineStoragePaidThroughDay()==null) || 
             (this.lineStoragePaidThroughDay!=null &&
              this.lineStoragePaidThroughDay.equals(other.getLineStoragePaidThroughDay()))) &&
            ((this.lineStorageDaysPaid==null && other.getLineStorageDaysPaid()==null) || 
             (this.lineStorageDaysPaid!=null &&
              this.lineStorageDaysPaid.equals(other.getLineStorageDaysPaid()))) &&
            ((this.lineStorageDaysOwed==null && other.getLineStorageDaysOwed()==null) || 
             (this.lineStorageDaysOwed!=null &&
              this.lineStorageDaysOwed.equals(other.getLineStorageDaysOwed()))) &&
            ((this.specialNote==null && other.getSpecialNote()==null) || 
             (this.specialNote!=null &&
              this.specialNote.equals(other.getSpecialNote())));
        // Reset once the comparison finishes, so the next call on this instance starts without a
        // marker.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running on this instance, so a nested call can be detected.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // A nested call made during the computation returns 0 instead of recursing.
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the String hash of each non-null field, skipping nulls; int
        // addition wraps on overflow. Example: only specialNote set to "a" gives 1 + 97 = 98, and
        // all fields null gives 1. Because the hash is a plain sum, swapping values between two
        // fields leaves it unchanged even though equals then reports false; this is allowed, since
        // only equal objects must share a hash.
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
        if (getLineStorageDaysTotal() != null) {
            _hashCode += getLineStorageDaysTotal().hashCode();
        }
        if (getLineStorageGuaranteeThroughDay() != null) {
            _hashCode += getLineStorageGuaranteeThroughDay().hashCode();
        }
        if (getLineStorageGuaranteeParty() != null) {
            _hashCode += getLineStorageGuaranteeParty().hashCode();
        }
        if (getLineStoragePaidThroughDay() != null) {
            _hashCode += getLineStoragePaidThroughDay().hashCode();
        }
        if (getLineStorageDaysPaid() != null) {
            _hashCode += getLineStorageDaysPaid().hashCode();
        }
        if (getLineStorageDaysOwed() != null) {
            _hashCode += getLineStorageDaysOwed().hashCode();
        }
        if (getSpecialNote() != null) {
            _hashCode += getSpecialNote().hashCode();
        }
        // Reset so that later calls compute the sum again rather than returning 0.
        __hashCodeCalc = false;
        return _hashCode;
    }
}
