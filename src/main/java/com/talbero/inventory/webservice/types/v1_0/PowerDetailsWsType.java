package com.talbero.inventory.webservice.types.v1_0;

/**
 * Web-service value holder for power figures. All fields are text, and equality and hashing cover
 * every one of them.
 */
public class PowerDetailsWsType implements java.io.Serializable{
	/**
	 * Each value is kept exactly as supplied. A day count of "5" is not equal to "05" or "5.0".
	 */
	private java.lang.String calculationStartTime;
	private java.lang.String freeDaysAllowed;
	private java.lang.String lastFreeDay;
	private java.lang.String calculationEndTime;
	private java.lang.String powerDaysTotal;
	private java.lang.String powerGuaranteeThroughDay;
	private java.lang.String powerGuaranteeParty;
	private java.lang.String powerPaidThroughDay;
	private java.lang.String powerDaysPaid;
	private java.lang.String powerDaysOwed;
	private java.lang.String specialNote;
	
	/**
	 * Every field starts as null. Such instances compare equal to each other and hash to 1.
	 */
	public PowerDetailsWsType(){
		
	}
	
	/**
	 * The eleven String parameters are positional, so a swapped pair still compiles. Their order
	 * must match the assignments below.
	 */
	public PowerDetailsWsType(	java.lang.String calculationStartTime,
			java.lang.String freeDaysAllowed,
			java.lang.String lastFreeDay,
			java.lang.String calculationEndTime,
			java.lang.String powerDaysTotal,
			java.lang.String powerGuaranteeThroughDay,
			java.lang.String powerGuaranteeParty,
			java.lang.String powerPaidThroughDay,
			java.lang.String powerDaysPaid,
			java.lang.String powerDaysOwed,
			java.lang.String specialNote){
		this.calculationStartTime = calculationStartTime;
		this.freeDaysAllowed = freeDaysAllowed;
		this.lastFreeDay = lastFreeDay;
		this.calculationEndTime = calculationEndTime;
		this.powerDaysTotal = powerDaysTotal;
		this.powerGuaranteeThroughDay = powerGuaranteeThroughDay;
		this.powerGuaranteeParty = powerGuaranteeParty;
		this.powerPaidThroughDay = powerPaidThroughDay;
		this.powerDaysPaid = powerDaysPaid;
		this.powerDaysOwed = powerDaysOwed;
		this.specialNote = specialNote;
	}

	/**
	 * Gets the calculationStartTime value for this PowerDetailsWsType.
	 * 
	 * @return calculationStartTime
	 */
	public java.lang.String getCalculationStartTime() {
		return calculationStartTime;
	}

	/**
	 * Sets the calculationStartTime value for this PowerDetailsWsType.
	 * 
	 * @param calculationStartTime
	 */
	public void setCalculationStartTime(java.lang.String calculationStartTime) {
		this.calculationStartTime = calculationStartTime;
	}

	/**
	 * Gets the freeDaysAllowed value for this PowerDetailsWsType.
	 * 
	 * @return freeDaysAllowed
	 */
	public java.lang.String getFreeDaysAllowed() {
		return freeDaysAllowed;
	}

	/**
	 * Sets the freeDaysAllowed value for this PowerDetailsWsType.
	 * 
	 * @param freeDaysAllowed
	 */
	public void setFreeDaysAllowed(java.lang.String freeDaysAllowed) {
		this.freeDaysAllowed = freeDaysAllowed;
	}

	/**
	 * Gets the lastFreeDay value for this PowerDetailsWsType.
	 * 
	 * @return lastFreeDay
	 */
	public java.lang.String getLastFreeDay() {
		return lastFreeDay;
	}

	/**
	 * Sets the lastFreeDay value for this PowerDetailsWsType.
	 * 
	 * @param lastFreeDay
	 */
	public void setLastFreeDay(java.lang.String lastFreeDay) {
		this.lastFreeDay = lastFreeDay;
	}

	/**
	 * Gets the calculationEndTime value for this PowerDetailsWsType.
	 * 
	 * @return calculationEndTime
	 */
	public java.lang.String getCalculationEndTime() {
		return calculationEndTime;
	}

	/**
	 * Sets the calculationEndTime value for this PowerDetailsWsType.
	 * 
	 * @param calculationEndTime
	 */
	public void setCalculationEndTime(java.lang.String calculationEndTime) {
		this.calculationEndTime = calculationEndTime;
	}

	/**
	 * Gets the powerDaysTotal value for this PowerDetailsWsType.
	 * 
	 * @return powerDaysTotal
	 */
	public java.lang.String getPowerDaysTotal() {
		return powerDaysTotal;
	}

	/**
	 * Sets the powerDaysTotal value for this PowerDetailsWsType.
	 * 
	 * @param powerDaysTotal
	 */
	public void setPowerDaysTotal(java.lang.String powerDaysTotal) {
		this.powerDaysTotal = powerDaysTotal;
	}

	/**
	 * Gets the powerGuaranteeThroughDay value for this PowerDetailsWsType.
	 * 
	 * @return powerGuaranteeThroughDay
	 */
	public java.lang.String getPowerGuaranteeThroughDay() {
		return powerGuaranteeThroughDay;
	}

	/**
	 * Sets the powerGuaranteeThroughDay value for this PowerDetailsWsType.
	 * 
	 * @param powerGuaranteeThroughDay
	 */
	public void setPowerGuaranteeThroughDay(java.lang.String powerGuaranteeThroughDay) {
		this.powerGuaranteeThroughDay = powerGuaranteeThroughDay;
	}

	/**
	 * Gets the powerGuaranteeParty value for this PowerDetailsWsType.
	 * 
	 * @return powerGuaranteeParty
	 */
	public java.lang.String getPowerGuaranteeParty() {
		return powerGuaranteeParty;
	}

	/**
	 * Sets the powerGuaranteeParty value for this PowerDetailsWsType.
	 * 
	 * @param powerGuaranteeParty
	 */
	public void setPowerGuaranteeParty(java.lang.String powerGuaranteeParty) {
		this.powerGuaranteeParty = powerGuaranteeParty;
	}

	/**
	 * Gets the powerPaidThroughDay value for this PowerDetailsWsType.
	 * 
	 * @return powerPaidThroughDay
	 */
	public java.lang.String getPowerPaidThroughDay() {
		return powerPaidThroughDay;
	}

	/**
	 * Sets the powerPaidThroughDay value for this PowerDetailsWsType.
	 * 
	 * @param powerPaidThroughDay
	 */
	public void setPowerPaidThroughDay(java.lang.String powerPaidThroughDay) {
		this.powerPaidThroughDay = powerPaidThroughDay;
	}

	/**
	 * Gets the powerDaysPaid value for this PowerDetailsWsType.
	 * 
	 * @return powerDaysPaid
	 */
	public java.lang.String getPowerDaysPaid() {
		return powerDaysPaid;
	}

	/**
	 * Sets the powerDaysPaid value for this PowerDetailsWsType.
	 * 
	 * @param powerDaysPaid
	 */
	public void setPowerDaysPaid(java.lang.String powerDaysPaid) {
		this.powerDaysPaid = powerDaysPaid;
	}

	/**
	 * Gets the powerDaysOwed value for this PowerDetailsWsType.
	 * 
	 * @return powerDaysOwed
	 */
	public java.lang.String getPowerDaysOwed() {
		return powerDaysOwed;
	}

	/**
	 * Sets the powerDaysOwed value for this PowerDetailsWsType.
	 * 
	 * @param powerDaysOwed
	 */
	public void setPowerDaysOwed(java.lang.String powerDaysOwed) {
		this.powerDaysOwed = powerDaysOwed;
	}

	/**
	 * Gets the specialNote value for this PowerDetailsWsType.
	 * 
	 * @return specialNote
	 */
	public java.lang.String getSpecialNote() {
		return specialNote;
	}

	/**
	 * Sets the specialNote value for this PowerDetailsWsType.
	 * 
	 * @param specialNote
	 */
	public void setSpecialNote(java.lang.String specialNote) {
		this.specialNote = specialNote;
	}
	
	/**
	 * Refers to the object under comparison only while equals is running; it is null at all other
	 * times. As a non-transient field, it is written out on serialization.
	 */
	private java.lang.Object __equalsCalc = null;
    /**
     * Synchronized on this instance, so the marker is set and cleared without another thread's
     * call on the same object interleaving.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        // Null fails instanceof and returns false here, before the cast. An instance of a subclass
        // is accepted.
        if (!(obj instanceof PowerDetailsWsType)) return false;
        PowerDetailsWsType other = (PowerDetailsWsType) obj;
        if (obj == null) return false;
        // Identical references return true without touching the marker.
        if (this == obj) return true;
        // Reached only by a re-entrant call on the same thread while a comparison is in progress.
        // It returns whether obj is the object already being compared, rather than walking the
        // fields again.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Recorded before any field is compared, so the check above can stop a nested call.
        __equalsCalc = obj;
        boolean _equals;
        // Two nulls match and a single null does not; otherwise String.equals decides. Own fields
        // are read directly and the other object's through its getters.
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
            ((this.powerDaysTotal==null && other.getPowerDaysTotal()==null) || 
             (this.powerDaysTotal!=null &&
              this.powerDaysTotal.equals(other.getPowerDaysTotal()))) &&
            ((this.powerGuaranteeThroughDay==null && other.getPowerGuaranteeThroughDay()==null) || 
             (this.powerGuaranteeThroughDay!=null &&
              this.powerGuaranteeThroughDay.equals(other.getPowerGuaranteeThroughDay()))) &&
            ((this.powerGuaranteeParty==null && other.getPowerGuaranteeParty()==null) || 
             (this.powerGuaranteeParty!=null &&
              this.powerGuaranteeParty.equals(other.getPowerGuaranteeParty()))) &&
            ((this.powerPaidThroughDay==null && other.getPowerPaidThroughDay()==null) || 
             (this.powerPaidThroughDay!=null &&
              this.powerPaidThroughDay.equals(other.getPowerPaidThroughDay()))) &&
            ((this.powerDaysPaid==null && other.getPowerDaysPaid()==null) || 
             (this.powerDaysPaid!=null &&
              this.powerDaysPaid.equals(other.getPowerDaysPaid()))) &&
            ((this.powerDaysOwed==null && other.getPowerDaysOwed()==null) || 
             (this.powerDaysOwed!=null &&
              this.powerDaysOwed.equals(other.getPowerDaysOwed()))) &&
            ((this.specialNote==null && other.getSpecialNote()==null) || 
             (this.specialNote!=null &&
              this.specialNote.equals(other.getSpecialNote())));
        // Cleared so the next equals call compares fields normally.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set only for the duration of a hashCode call on this instance.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        // A nested call while the sum is being built adds 0 instead of recursing.
        if (__hashCodeCalc) {
            return 0;
        }
        // Flag first, so a re-entrant call meets the guard above.
        __hashCodeCalc = true;
        // The hash is 1 plus the hash of each non-null field. With only powerDaysOwed = "a", it is
        // 1 + 97 = 98. Addition ignores field position and wraps on overflow. Objects that are
        // equal hold equal strings, so they get equal sums.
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
        if (getPowerDaysTotal() != null) {
            _hashCode += getPowerDaysTotal().hashCode();
        }
        if (getPowerGuaranteeThroughDay() != null) {
            _hashCode += getPowerGuaranteeThroughDay().hashCode();
        }
        if (getPowerGuaranteeParty() != null) {
            _hashCode += getPowerGuaranteeParty().hashCode();
        }
        if (getPowerPaidThroughDay() != null) {
            _hashCode += getPowerPaidThroughDay().hashCode();
        }
        if (getPowerDaysPaid() != null) {
            _hashCode += getPowerDaysPaid().hashCode();
        }
        if (getPowerDaysOwed() != null) {
            _hashCode += getPowerDaysOwed().hashCode();
        }
        if (getSpecialNote() != null) {
            _hashCode += getSpecialNote().hashCode();
        }
        // Reset so the next call recomputes the sum.
        __hashCodeCalc = false;
        return _hashCode;
    }
}
