/*
 * A serializable data holder with twenty-four nullable fields: twenty strings, two Long values and
 * two Boolean values. It has no behaviour beyond storing and returning them. Callers fill it
 * either through the all-arguments constructor or through the no-argument constructor followed by
 * setters, and read it back through the matching getters. Value equality compares every field
 * through the other object's getters. The hash code sums the hash codes of the fields that are not
 * null. Both methods are synchronized and use a per-instance flag so that a comparison or hash
 * computation that re-enters the same object ends instead of recursing.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * Implements java.io.Serializable, so every non-transient field is written when an instance is
 * serialized. That includes the two bookkeeping fields declared near equals and hashCode, not just
 * the twenty-four data fields.
 */
public class HoldsOrPermissionsDetailsWsType implements java.io.Serializable {
    /**
     * Every data field is a reference type, so each can be null. No field has an initializer, so
     * each stays null until a constructor argument or setter supplies a value.
     */
    private java.lang.String impedimentStatus;

    /**
     * Held as free text rather than a date type. Two instances describing the same moment with
     * different text compare unequal in equals and usually hash differently.
     */
    private java.lang.String impedimentDate;

    private java.lang.String flagTypeId;

    private java.lang.String flagTypePurpose;

    private java.lang.String hpViewId;

    private java.lang.String impedimentRuleTypeRole;

    private java.lang.String impedimentAppliedToClass;

    /**
     * Boxed Long rather than long, so "no id" is represented by null instead of zero. equals
     * treats null and zero as different values.
     */
    private java.lang.Long impedimentAppliedToId;

    private java.lang.String impedimentGuardianClass;

    /**
     * Same boxing rule as the applied-to id. A null here and a null on the other object count as
     * equal; null against any number, including zero, does not.
     */
    private java.lang.Long impedimentGuardianId;

    private java.lang.String impedimentAppliedBy;

    private java.lang.String impedimentReferenceId;

    /**
     * Boxed Boolean with three states: null, TRUE and FALSE. equals keeps null distinct from
     * FALSE. In hashCode a null adds nothing, while FALSE adds 1237 and TRUE adds 1231.
     */
    private java.lang.Boolean flagReferenceIdUnique;

    private java.lang.Boolean flagReferenceIdRequired;

    private java.lang.String flagTypeDescription;

    private java.lang.String flagNote;

    private java.lang.String vetoReferenceId;

    private java.lang.String vetoNote;

    private java.lang.String vetoBy;

    /**
     * Text like the other date-like field, so equality is exact string equality with no
     * normalisation of format or time zone.
     */
    private java.lang.String vetoDate;

    private java.lang.String impedimentAppliedToKey;

    private java.lang.String impedimentGuardianKey;

    private java.lang.String impedimentAffectedEntityClass;

    private java.lang.String impedimentAffectedEntityKey;

    /**
     * Leaves all twenty-four fields null. Filling the object afterwards depends entirely on setter
     * calls; omitting a setter simply leaves that field null.
     */
    public HoldsOrPermissionsDetailsWsType() {
    }

    /**
     * Assigns the arguments to the fields in declaration order, with no validation, trimming or
     * copying. Because most parameters are String and two adjacent pairs share a type, swapping
     * two arguments of the same type compiles silently. Such a mix-up only shows up as wrong data.
     */
    public HoldsOrPermissionsDetailsWsType(
            java.lang.String impedimentStatus,
            java.lang.String impedimentDate,
            java.lang.String flagTypeId,
            java.lang.String flagTypePurpose,
            java.lang.String hpViewId,
            java.lang.String impedimentRuleTypeRole,
            java.lang.String impedimentAppliedToClass,
            java.lang.Long impedimentAppliedToId,
            java.lang.String impedimentGuardianClass,
            java.lang.Long impedimentGuardianId,
            java.lang.String impedimentAppliedBy,
            java.lang.String impedimentReferenceId,
            java.lang.Boolean flagReferenceIdUnique,
            java.lang.Boolean flagReferenceIdRequired,
            java.lang.String flagTypeDescription,
            java.lang.String flagNote,
            java.lang.String vetoReferenceId,
            java.lang.String vetoNote,
            java.lang.String vetoBy,
            java.lang.String vetoDate,
            java.lang.String impedimentAppliedToKey,
            java.lang.String impedimentGuardianKey,
            java.lang.String impedimentAffectedEntityClass,
            java.lang.String impedimentAffectedEntityKey) {
        // Stores the caller's reference directly. This is harmless for String, Long and Boolean
        // because those types are immutable.
        this.impedimentStatus = impedimentStatus;
        this.impedimentDate = impedimentDate;
        this.flagTypeId = flagTypeId;
        this.flagTypePurpose = flagTypePurpose;
        this.hpViewId = hpViewId;
        this.impedimentRuleTypeRole = impedimentRuleTypeRole;
        this.impedimentAppliedToClass = impedimentAppliedToClass;
        // The first of the two Long parameters. A Java long literal passed here is autoboxed, and
        // passing null leaves the id absent.
        this.impedimentAppliedToId = impedimentAppliedToId;
        this.impedimentGuardianClass = impedimentGuardianClass;
        this.impedimentGuardianId = impedimentGuardianId;
        this.impedimentAppliedBy = impedimentAppliedBy;
        this.impedimentReferenceId = impedimentReferenceId;
        // The two Boolean arguments sit next to each other, so exchanging them is not caught by
        // the compiler.
        this.flagReferenceIdUnique = flagReferenceIdUnique;
        this.flagReferenceIdRequired = flagReferenceIdRequired;
        this.flagTypeDescription = flagTypeDescription;
        this.flagNote = flagNote;
        this.vetoReferenceId = vetoReferenceId;
        this.vetoNote = vetoNote;
        this.vetoBy = vetoBy;
        this.vetoDate = vetoDate;
        this.impedimentAppliedToKey = impedimentAppliedToKey;
        this.impedimentGuardianKey = impedimentGuardianKey;
        this.impedimentAffectedEntityClass = impedimentAffectedEntityClass;
        // Last assignment. After it, every field reflects exactly one argument and nothing else is
        // derived or computed.
        this.impedimentAffectedEntityKey = impedimentAffectedEntityKey;
    }

    /**
     * Gets the impedimentStatus value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentStatus() {
        // Returns the stored reference as is, which may be null. equals and hashCode read the
        // other object through getters like this one.
        return impedimentStatus;
    }

    /**
     * Sets the impedimentStatus value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentStatus(java.lang.String impedimentStatus) {
        // Overwrites without checks. Changing any field on an instance already stored in a
        // hash-based collection changes its hashCode, so it may no longer be found there.
        this.impedimentStatus = impedimentStatus;
    }

    /**
     * Gets the impedimentDate value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentDate() {
        return impedimentDate;
    }

    /**
     * Sets the impedimentDate value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentDate(java.lang.String impedimentDate) {
        this.impedimentDate = impedimentDate;
    }

    /**
     * Gets the flagTypeId value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getFlagTypeId() {
        return flagTypeId;
    }

    /**
     * Sets the flagTypeId value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setFlagTypeId(java.lang.String flagTypeId) {
        this.flagTypeId = flagTypeId;
    }

    /**
     * Gets the flagTypePurpose value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getFlagTypePurpose() {
        return flagTypePurpose;
    }

    /**
     * Sets the flagTypePurpose value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setFlagTypePurpose(java.lang.String flagTypePurpose) {
        this.flagTypePurpose = flagTypePurpose;
    }

    /**
     * Gets the hpViewId value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getHpViewId() {
        return hpViewId;
    }

    /**
     * Sets the hpViewId value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setHpViewId(java.lang.String hpViewId) {
        this.hpViewId = hpViewId;
    }

    /**
     * Gets the impedimentRuleTypeRole value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentRuleTypeRole() {
        return impedimentRuleTypeRole;
    }

    /**
     * Sets the impedimentRuleTypeRole value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentRuleTypeRole(java.lang.String impedimentRuleTypeRole) {
        this.impedimentRuleTypeRole = impedimentRuleTypeRole;
    }

    /**
     * Gets the impedimentAppliedToClass value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentAppliedToClass() {
        return impedimentAppliedToClass;
    }

    /**
     * Sets the impedimentAppliedToClass value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentAppliedToClass(java.lang.String impedimentAppliedToClass) {
        this.impedimentAppliedToClass = impedimentAppliedToClass;
    }

    /**
     * Gets the impedimentAppliedToId value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.Long getImpedimentAppliedToId() {
        // May return null. Callers that unbox the result into a primitive long get a
        // NullPointerException when the id was never set.
        return impedimentAppliedToId;
    }

    /**
     * Sets the impedimentAppliedToId value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentAppliedToId(java.lang.Long impedimentAppliedToId) {
        // Accepts null to clear the id. With a non-null value, hashCode later adds (int)(value ^
        // (value >>> 32)); for 5L that adds 5.
        this.impedimentAppliedToId = impedimentAppliedToId;
    }

    /**
     * Gets the impedimentGuardianClass value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentGuardianClass() {
        return impedimentGuardianClass;
    }

    /**
     * Sets the impedimentGuardianClass value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentGuardianClass(java.lang.String impedimentGuardianClass) {
        this.impedimentGuardianClass = impedimentGuardianClass;
    }

    /**
     * Gets the impedimentGuardianId value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.Long getImpedimentGuardianId() {
        return impedimentGuardianId;
    }

    /**
     * Sets the impedimentGuardianId value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentGuardianId(java.lang.Long impedimentGuardianId) {
        this.impedimentGuardianId = impedimentGuardianId;
    }

    /**
     * Gets the impedimentAppliedBy value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentAppliedBy() {
        return impedimentAppliedBy;
    }

    /**
     * Sets the impedimentAppliedBy value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentAppliedBy(java.lang.String impedimentAppliedBy) {
        this.impedimentAppliedBy = impedimentAppliedBy;
    }

    /**
     * Gets the impedimentReferenceId value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentReferenceId() {
        return impedimentReferenceId;
    }

    /**
     * Sets the impedimentReferenceId value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentReferenceId(java.lang.String impedimentReferenceId) {
        this.impedimentReferenceId = impedimentReferenceId;
    }

    /**
     * Gets the flagReferenceIdUnique value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.Boolean getFlagReferenceIdUnique() {
        // Returns the three-state value. Code that treats it as a primitive boolean must decide
        // what null means before unboxing.
        return flagReferenceIdUnique;
    }

    /**
     * Sets the flagReferenceIdUnique value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setFlagReferenceIdUnique(java.lang.Boolean flagReferenceIdUnique) {
        this.flagReferenceIdUnique = flagReferenceIdUnique;
    }

    /**
     * Gets the flagReferenceIdRequired value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.Boolean getFlagReferenceIdRequired() {
        // Same three-state behaviour as the uniqueness flag. FALSE and null are distinct in both
        // equals and hashCode.
        return flagReferenceIdRequired;
    }

    /**
     * Sets the flagReferenceIdRequired value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setFlagReferenceIdRequired(java.lang.Boolean flagReferenceIdRequired) {
        this.flagReferenceIdRequired = flagReferenceIdRequired;
    }

    /**
     * Gets the flagTypeDescription value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getFlagTypeDescription() {
        return flagTypeDescription;
    }

    /**
     * Sets the flagTypeDescription value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setFlagTypeDescription(java.lang.String flagTypeDescription) {
        this.flagTypeDescription = flagTypeDescription;
    }

    /**
     * Gets the flagNote value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getFlagNote() {
        return flagNote;
    }

    /**
     * Sets the flagNote value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setFlagNote(java.lang.String flagNote) {
        this.flagNote = flagNote;
    }

    /**
     * Gets the vetoReferenceId value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getVetoReferenceId() {
        return vetoReferenceId;
    }

    /**
     * Sets the vetoReferenceId value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setVetoReferenceId(java.lang.String vetoReferenceId) {
        this.vetoReferenceId = vetoReferenceId;
    }

    /**
     * Gets the vetoNote value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getVetoNote() {
        return vetoNote;
    }

    /**
     * Sets the vetoNote value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setVetoNote(java.lang.String vetoNote) {
        this.vetoNote = vetoNote;
    }

    /**
     * Gets the vetoBy value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getVetoBy() {
        return vetoBy;
    }

    /**
     * Sets the vetoBy value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setVetoBy(java.lang.String vetoBy) {
        this.vetoBy = vetoBy;
    }

    /**
     * Gets the vetoDate value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getVetoDate() {
        return vetoDate;
    }

    /**
     * Sets the vetoDate value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setVetoDate(java.lang.String vetoDate) {
        // Stores the text exactly as given. Equality on this field later depends on identical
        // characters, not on the moment the text denotes.
        this.vetoDate = vetoDate;
    }

    /**
     * Gets the impedimentAppliedToKey value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentAppliedToKey() {
        return impedimentAppliedToKey;
    }

    /**
     * Sets the impedimentAppliedToKey value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentAppliedToKey(java.lang.String impedimentAppliedToKey) {
        this.impedimentAppliedToKey = impedimentAppliedToKey;
    }

    /**
     * Gets the impedimentGuardianKey value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentGuardianKey() {
        return impedimentGuardianKey;
    }

    /**
     * Sets the impedimentGuardianKey value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentGuardianKey(java.lang.String impedimentGuardianKey) {
        this.impedimentGuardianKey = impedimentGuardianKey;
    }

    /**
     * Gets the impedimentAffectedEntityClass value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentAffectedEntityClass() {
        return impedimentAffectedEntityClass;
    }

    /**
     * Sets the impedimentAffectedEntityClass value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentAffectedEntityClass(java.lang.String impedimentAffectedEntityClass) {
        this.impedimentAffectedEntityClass = impedimentAffectedEntityClass;
    }

    /**
     * Gets the impedimentAffectedEntityKey value for this HoldsOrPermissionsDetailsWsType.
     */
    public java.lang.String getImpedimentAffectedEntityKey() {
        // The last of the twenty-four getters. equals and hashCode both call it when processing
        // the other object and this object respectively.
        return impedimentAffectedEntityKey;
    }

    /**
     * Sets the impedimentAffectedEntityKey value for this HoldsOrPermissionsDetailsWsType.
     */
    public void setImpedimentAffectedEntityKey(java.lang.String impedimentAffectedEntityKey) {
        // The last setter. Like all the others, it is the only way to change this field after
        // construction.
        this.impedimentAffectedEntityKey = impedimentAffectedEntityKey;
    }

    /**
     * Holds the object currently being compared while equals is running on this instance, and null
     * otherwise. A nested call back into equals on the same instance can then return early instead
     * of recursing through the field comparisons.
     */
    private java.lang.Object __equalsCalc = null;

    /**
     * Synchronized on this instance, so the bookkeeping in the field above belongs to one thread
     * at a time. Only the thread already inside can re-enter and observe a non-null value.
     */
    public synchronized boolean equals(java.lang.Object obj) {
        // instanceof is false for null, so a null argument returns false here. Subclass instances
        // pass this test.
        if (!(obj instanceof HoldsOrPermissionsDetailsWsType)) return false;
        HoldsOrPermissionsDetailsWsType other = (HoldsOrPermissionsDetailsWsType) obj;
        if (obj == null) return false;
        // Identity shortcut: an object equals itself without touching the bookkeeping field or any
        // data field.
        if (this == obj) return true;
        // A non-null value means this instance is already in the middle of a comparison on this
        // thread. The nested call answers true only if it is comparing against the same object as
        // the outer call, and false otherwise.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // Recorded before the field comparisons so that any re-entrant call made while comparing
        // fields sees it.
        __equalsCalc = obj;
        boolean _equals;
        // Each clause is true when both sides are null, or when this side is non-null and equals
        // the other side's getter value. The && chain stops at the first mismatching field.
        // Example: this has flagNote "a" and the other has null; "a".equals(null) is false, so the
        // result is false. Values come from the other object's getters, so a subclass that
        // overrides a getter changes what is compared.
        _equals = true &&
                ((this.impedimentStatus == null && other.getImpedimentStatus() == null) ||
                        (this.impedimentStatus != null &&
                                this.impedimentStatus.equals(other.getImpedimentStatus()))) &&
                ((this.impedimentDate == null && other.getImpedimentDate() == null) ||
                        (this.impedimentDate != null &&
                                this.impedimentDate.equals(other.getImpedimentDate()))) &&
                ((this.flagTypeId == null && other.getFlagTypeId() == null) ||
                        (this.flagTypeId != null &&
                                this.flagTypeId.equals(other.getFlagTypeId()))) &&
                ((this.flagTypePurpose == null && other.getFlagTypePurpose() == null) ||
                        (this.flagTypePurpose != null &&
                                this.flagTypePurpose.equals(other.getFlagTypePurpose()))) &&
                ((this.hpViewId == null && other.getHpViewId() == null) ||
                        (this.hpViewId != null &&
                                this.hpViewId.equals(other.getHpViewId()))) &&
                ((this.impedimentRuleTypeRole == null && other.getImpedimentRuleTypeRole() == null) ||
                        (this.impedimentRuleTypeRole != null &&
                                this.impedimentRuleTypeRole.equals(other.getImpedimentRuleTypeRole()))) &&
                ((this.impedimentAppliedToClass == null && other.getImpedimentAppliedToClass() == null) ||
                        (this.impedimentAppliedToClass != null &&
                                this.impedimentAppliedToClass.equals(other.getImpedimentAppliedToClass()))) &&
                ((this.impedimentAppliedToId == null && other.getImpedimentAppliedToId() == null) ||
                        (this.impedimentAppliedToId != null &&
                                this.impedimentAppliedToId.equals(other.getImpedimentAppliedToId()))) &&
                ((this.impedimentGuardianClass == null && other.getImpedimentGuardianClass() == null) ||
                        (this.impedimentGuardianClass != null &&
                                this.impedimentGuardianClass.equals(other.getImpedimentGuardianClass()))) &&
                ((this.impedimentGuardianId == null && other.getImpedimentGuardianId() == null) ||
                        (this.impedimentGuardianId != null &&
                                this.impedimentGuardianId.equals(other.getImpedimentGuardianId()))) &&
                ((this.impedimentAppliedBy == null && other.getImpedimentAppliedBy() == null) ||
                        (this.impedimentAppliedBy != null &&
                                this.impedimentAppliedBy.equals(other.getImpedimentAppliedBy()))) &&
                ((this.impedimentReferenceId == null && other.getImpedimentReferenceId() == null) ||
                        (this.impedimentReferenceId != null &&
                                this.impedimentReferenceId.equals(other.getImpedimentReferenceId()))) &&
                ((this.flagReferenceIdUnique == null && other.getFlagReferenceIdUnique() == null) ||
                        (this.flagReferenceIdUnique != null &&
                                this.flagReferenceIdUnique.equals(other.getFlagReferenceIdUnique()))) &&
                ((this.flagReferenceIdRequired == null && other.getFlagReferenceIdRequired() == null) ||
                        (this.flagReferenceIdRequired != null &&
                                this.flagReferenceIdRequired.equals(other.getFlagReferenceIdRequired()))) &&
                ((this.flagTypeDescription == null && other.getFlagTypeDescription() == null) ||
                        (this.flagTypeDescription != null &&
                                this.flagTypeDescription.equals(other.getFlagTypeDescription()))) &&
                ((this.flagNote == null && other.getFlagNote() == null) ||
                        (this.flagNote != null &&
                                this.flagNote.equals(other.getFlagNote()))) &&
                ((this.vetoReferenceId == null && other.getVetoReferenceId() == null) ||
                        (this.vetoReferenceId != null &&
                                this.vetoReferenceId.equals(other.getVetoReferenceId()))) &&
                ((this.vetoNote == null && other.getVetoNote() == null) ||
                        (this.vetoNote != null &&
                                this.vetoNote.equals(other.getVetoNote()))) &&
                ((this.vetoBy == null && other.getVetoBy() == null) ||
                        (this.vetoBy != null &&
                                this.vetoBy.equals(other.getVetoBy()))) &&
                ((this.vetoDate == null && other.getVetoDate() == null) ||
                        (this.vetoDate != null &&
                                this.vetoDate.equals(other.getVetoDate()))) &&
                ((this.impedimentAppliedToKey == null && other.getImpedimentAppliedToKey() == null) ||
                        (this.impedimentAppliedToKey != null &&
                                this.impedimentAppliedToKey.equals(other.getImpedimentAppliedToKey()))) &&
                ((this.impedimentGuardianKey == null && other.getImpedimentGuardianKey() == null) ||
                        (this.impedimentGuardianKey != null &&
                                this.impedimentGuardianKey.equals(other.getImpedimentGuardianKey()))) &&
                ((this.impedimentAffectedEntityClass == null && other.getImpedimentAffectedEntityClass() == null) ||
                        (this.impedimentAffectedEntityClass != null &&
                                this.impedimentAffectedEntityClass.equals(other.getImpedimentAffectedEntityClass()))) &&
                ((this.impedimentAffectedEntityKey == null && other.getImpedimentAffectedEntityKey() == null) ||
                        (this.impedimentAffectedEntityKey != null &&
                                this.impedimentAffectedEntityKey.equals(other.getImpedimentAffectedEntityKey())));
        // Clears the in-progress marker so the next, independent call to equals on this instance
        // does the full comparison again. Without this reset, later calls would fall into the
        // early-return branch.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True only while hashCode is running on this instance. A re-entrant call then returns 0
     * instead of recursing.
     */
    private boolean __hashCodeCalc = false;

    /**
     * Synchronized like equals, so the flag above is only ever seen as true by the thread
     * computing the hash.
     */
    public synchronized int hashCode() {
        // Re-entrant call on the same thread: it contributes 0 to whatever outer computation
        // triggered it.
        if (__hashCodeCalc) {
            return 0;
        }
        // Set before any getter is called so that a getter leading back into this method hits the
        // early return.
        __hashCodeCalc = true;
        // Starting value. An instance with every field null hashes to exactly 1.
        int _hashCode = 1;
        // Each non-null field adds its own hash code to the running sum, and null fields add
        // nothing. Addition wraps on int overflow. The sum ignores which field held a value, so
        // moving the same string from one String field to another leaves the hash unchanged;
        // equals still tells such objects apart.
        if (getImpedimentStatus() != null) {
            _hashCode += getImpedimentStatus().hashCode();
        }
        if (getImpedimentDate() != null) {
            _hashCode += getImpedimentDate().hashCode();
        }
        if (getFlagTypeId() != null) {
            _hashCode += getFlagTypeId().hashCode();
        }
        if (getFlagTypePurpose() != null) {
            _hashCode += getFlagTypePurpose().hashCode();
        }
        if (getHpViewId() != null) {
            _hashCode += getHpViewId().hashCode();
        }
        if (getImpedimentRuleTypeRole() != null) {
            _hashCode += getImpedimentRuleTypeRole().hashCode();
        }
        if (getImpedimentAppliedToClass() != null) {
            _hashCode += getImpedimentAppliedToClass().hashCode();
        }
        if (getImpedimentAppliedToId() != null) {
            // Long.hashCode folds the high and low 32 bits together, so 5L adds 5 and 0L adds 0.
            // As a result, a zero id and a null id contribute the same amount here even though
            // equals distinguishes them.
            _hashCode += getImpedimentAppliedToId().hashCode();
        }
        if (getImpedimentGuardianClass() != null) {
            _hashCode += getImpedimentGuardianClass().hashCode();
        }
        if (getImpedimentGuardianId() != null) {
            _hashCode += getImpedimentGuardianId().hashCode();
        }
        if (getImpedimentAppliedBy() != null) {
            _hashCode += getImpedimentAppliedBy().hashCode();
        }
        if (getImpedimentReferenceId() != null) {
            _hashCode += getImpedimentReferenceId().hashCode();
        }
        if (getFlagReferenceIdUnique() != null) {
            // Boolean.TRUE contributes 1231 and Boolean.FALSE 1237. With only this field set to
            // TRUE, the result is 1 + 1231 = 1232.
            _hashCode += getFlagReferenceIdUnique().hashCode();
        }
        if (getFlagReferenceIdRequired() != null) {
            // Same Boolean contribution as above. If both flags are TRUE and every other field is
            // null, the result is 1 + 1231 + 1231 = 2463.
            _hashCode += getFlagReferenceIdRequired().hashCode();
        }
        if (getFlagTypeDescription() != null) {
            _hashCode += getFlagTypeDescription().hashCode();
        }
        if (getFlagNote() != null) {
            _hashCode += getFlagNote().hashCode();
        }
        if (getVetoReferenceId() != null) {
            _hashCode += getVetoReferenceId().hashCode();
        }
        if (getVetoNote() != null) {
            _hashCode += getVetoNote().hashCode();
        }
        if (getVetoBy() != null) {
            _hashCode += getVetoBy().hashCode();
        }
        if (getVetoDate() != null) {
            _hashCode += getVetoDate().hashCode();
        }
        // The key fields contribute the same way as every other string. Two instances differing
        // only in which key field holds a value share a hash and are separated only by equals.
        if (getImpedimentAppliedToKey() != null) {
            _hashCode += getImpedimentAppliedToKey().hashCode();
        }
        if (getImpedimentGuardianKey() != null) {
            _hashCode += getImpedimentGuardianKey().hashCode();
        }
        if (getImpedimentAffectedEntityClass() != null) {
            _hashCode += getImpedimentAffectedEntityClass().hashCode();
        }
        if (getImpedimentAffectedEntityKey() != null) {
            // The last addition. The fields covered are exactly those compared in equals, so equal
            // instances always produce the same sum.
            _hashCode += getImpedimentAffectedEntityKey().hashCode();
        }
        // Reset so the next independent call computes the hash afresh. If it were left true, every
        // later call would return 0.
        __hashCodeCalc = false;
        return _hashCode;
    }
}
