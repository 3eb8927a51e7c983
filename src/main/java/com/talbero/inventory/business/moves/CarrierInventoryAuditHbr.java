package com.talbero.inventory.business.moves;

import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;

import java.io.Serializable;

/**
 * Abstract persistent audit entry. Identity rests only on ciaGkey. Each carrier visit role
 * (primary, reference, affected) is kept as a gkey, an id and a facility id.
 */
public abstract class CarrierInventoryAuditHbr extends HibernatingEntity implements Serializable {

    public Serializable getPrimaryKey() {
        return getCiaGkey();
    }

    /**
     * Two entries are equal only when both have the same non-null gkey. An entry without a gkey
     * equals only itself, so two unsaved entries never compare equal, even with identical fields.
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;
        Object id = getCiaGkey();
        if (id == null)
            return false;
        // instanceof accepts any subclass, so entries of different concrete subclasses with the
        // same gkey compare equal.
        if (!(other instanceof CarrierInventoryAuditHbr))
            return false;

        CarrierInventoryAuditHbr that = (CarrierInventoryAuditHbr) other;
        return id.equals(that.getCiaGkey());
    }

    /**
     * Uses the identity hash while the gkey is null, which keeps it consistent with equals. The
     * hash changes once a gkey is set, so an entry put into a hashed set or map before it gets a
     * gkey cannot be found there afterwards.
     */
    public int hashCode() {
        Object id = getCiaGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    // -----------------------------------------------------------------------------
    // gkey
    private Long ciaGkey;

    public Long getCiaGkey() {
        return ciaGkey;
    }

    /**
     * Setters are protected, so values can be changed only from subclasses or this package.
     */
    protected void setCiaGkey(Long ciaGkey) {
        this.ciaGkey = ciaGkey;
    }

    // -----------------------------------------------------------------------------
    // carrierVisit: primary carrier visit - audit key
    private Long ciaPrimaryCvGkey;
    /**
     * The gkey, id and facility id are separate fields. Nothing here keeps them consistent, so
     * they should be set together for the same visit.
     */
    private String ciaPrimaryCvId;
    private String ciaPrimaryCvFcyId;

    public Long getCiaPrimaryCvGkey() {
        return ciaPrimaryCvGkey;
    }

    protected void setCiaPrimaryCvGkey(Long ciaPrimaryCvGkey) {
        this.ciaPrimaryCvGkey = ciaPrimaryCvGkey;
    }

    public String getCiaPrimaryCvId() {
        return ciaPrimaryCvId;
    }

    protected void setCiaPrimaryCvId(String ciaPrimaryCvId) {
        this.ciaPrimaryCvId = ciaPrimaryCvId;
    }

    public String getCiaPrimaryCvFcyId() {
        return ciaPrimaryCvFcyId;
    }

    protected void setCiaPrimaryCvFcyId(String ciaPrimaryCvFcyId) {
        this.ciaPrimaryCvFcyId = ciaPrimaryCvFcyId;
    }

    // -----------------------------------------------------------------------------
    // auditTrigger
    private CarrierInventoryAuditTriggerEnum ciaTrigger;

    public CarrierInventoryAuditTriggerEnum getCiaTrigger() {
        return ciaTrigger;
    }

    protected void setCiaTrigger(CarrierInventoryAuditTriggerEnum ciaTrigger) {
        this.ciaTrigger = ciaTrigger;
    }

    // -----------------------------------------------------------------------------
    // carrierVisit: the carrier visit in which the event occurred
    // Usually, same as ciaPrimaryCv. If different, then it is Diverted from ciaPrimaryCv.
    private Long ciaReferenceCvGkey;
    /**
     * Same three-part shape as the primary visit. Compare gkeys to tell whether the reference
     * visit differs from the primary one.
     */
    private String ciaReferenceCvId;
    private String ciaReferenceCvFcyId;

    public Long getCiaReferenceCvGkey() {
        return ciaReferenceCvGkey;
    }

    protected void setCiaReferenceCvGkey(Long ciaReferenceCvGkey) {
        this.ciaReferenceCvGkey = ciaReferenceCvGkey;
    }

    public String getCiaReferenceCvId() {
        return ciaReferenceCvId;
    }

    protected void setCiaReferenceCvId(String ciaReferenceCvId) {
        this.ciaReferenceCvId = ciaReferenceCvId;
    }

    public String getCiaReferenceCvFcyId() {
        return ciaReferenceCvFcyId;
    }

    protected void setCiaReferenceCvFcyId(String ciaReferenceCvFcyId) {
        this.ciaReferenceCvFcyId = ciaReferenceCvFcyId;
    }

    // -----------------------------------------------------------------------------
    // auditResult
    private CarrierInventoryAuditResultEnum ciaResult;

    public CarrierInventoryAuditResultEnum getCiaResult() {
        return ciaResult;
    }

    protected void setCiaResult(CarrierInventoryAuditResultEnum ciaResult) {
        this.ciaResult = ciaResult;
    }

    // -----------------------------------------------------------------------------
    // unit: for identification of the CAI entry with a unit
    private Long ciaUnitGkey;
    private String ciaUnitId;

    public Long getCiaUnitGkey() {
        return ciaUnitGkey;
    }

    protected void setCiaUnitGkey(Long ciaUnitGkey) {
        this.ciaUnitGkey = ciaUnitGkey;
    }

    public String getCiaUnitId() {
        return ciaUnitId;
    }

    protected void setCiaUnitId(String ciaUnitId) {
        this.ciaUnitId = ciaUnitId;
    }

    // -----------------------------------------------------------------------------
    // ufv: for identification of the CAI entry with a ufv
    // Mostly used when the field has to contain a value, but there is no referenced unit
    private Long ciaUfvGkey;

    public Long getCiaUfvGkey() {
        return ciaUfvGkey;
    }

    protected void setCiaUfvGkey(Long ciaUfvGkey) {
        this.ciaUfvGkey = ciaUfvGkey;
    }

    // -----------------------------------------------------------------------------
    // carrierVisit: the carrier visit that was explicitly mentioned in the audit trail
    // Usually, same as ciaPrimaryCv. If not, this indicate that the REQUESTED carrier was
    // not the one impacted. Useful to audit bad input.
    private Long ciaAffectedCvGkey;
    /**
     * Same three-part shape as the primary visit. A gkey that differs from the primary gkey marks
     * a requested carrier that was not the one impacted.
     */
    private String ciaAffectedCvId;
    private String ciaAffectedCvFcyId;

    public Long getCiaAffectedCvGkey() {
        return ciaAffectedCvGkey;
    }

    protected void setCiaAffectedCvGkey(Long ciaAffectedCvGkey) {
        this.ciaAffectedCvGkey = ciaAffectedCvGkey;
    }

    public String getCiaAffectedCvId() {
        return ciaAffectedCvId;
    }

    protected void setCiaAffectedCvId(String ciaAffectedCvId) {
        this.ciaAffectedCvId = ciaAffectedCvId;
    }

    public String getCiaAffectedCvFcyId() {
        return ciaAffectedCvFcyId;
    }

    protected void setCiaAffectedCvFcyId(String ciaAffectedCvFcyId) {
        this.ciaAffectedCvFcyId = ciaAffectedCvFcyId;
    }

    // -----------------------------------------------------------------------------
    // notes: Add important details that are not easy to standardize, will be
    // helpful to system administrator that is analyzing the audit entry.
    private String ciaNotes;

    public String getCiaNotes() {
        return ciaNotes;
    }

    protected void setCiaNotes(String ciaNotes) {
        this.ciaNotes = ciaNotes;
    }

    // -----------------------------------------------------------------------------
    // complex
    private Complex ciaComplex;

    public Complex getCiaComplex() {
        return ciaComplex;
    }

    protected void setCiaComplex(Complex ciaComplex) {
        this.ciaComplex = ciaComplex;
    }

}
