/*
 * Persistent record of an import delivery order: a generated key, an id, issue, expiry and
 * document-provided details, damage and return-location settings, ten flexible strings and two
 * flexible dates, audit stamps, and links to a line, an inbound carrier visit, an outbound carrier
 * operator, a complex and a set of units. Identity hangs on the generated key: getPrimaryKey,
 * equals and hashCode all read idoGkey, so a record without a key is equal only to itself. Every
 * setter is protected, so code outside this package and its subclasses can read the values but
 * cannot change them.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Abstract base class to provide definition specific to hibernate.
 */
public abstract class ImportDeliveryOrderHbr extends HibernatingEntity implements Serializable {

	/**
	 * Returns the generated key as the primary key, so it is null until idoGkey has been assigned.
	 */
	public Serializable getPrimaryKey() {
		return getIdoGkey();
	}

	/**
	 * Two records are equal when they are the same instance or when both carry the same non-null
	 * key; a record whose own key is null never equals another instance, even one that also lacks
	 * a key.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		Object pk = getIdoGkey();
		if (pk == null) {
			return false;
		}

		// Any subclass instance passes this check, so records of different subclasses with the
		// same key count as equal.
		if (!(other instanceof ImportDeliveryOrderHbr)) {
			return false;
		}

		ImportDeliveryOrderHbr that = (ImportDeliveryOrderHbr) other;
		// If the other record has no key, pk.equals(null) is false.
		return pk.equals(that.getIdoGkey());
	}

	/**
	 * Matches equals: a keyless record hashes by identity, and a keyed record hashes by its Long
	 * key, so two records with key 42L both hash to 42 and compare equal.
	 */
	public int hashCode() {
		Object pk = getIdoGkey();
		return pk == null ? System.identityHashCode(this) : pk.hashCode();
	}


	/**
	 * The generated key that the identity methods above depend on; null on a record that has not
	 * been given one.
	 */
	public Long getIdoGkey() {
		return idoGkey;
	}

	protected void setIdoGkey(Long idoGkey) {
		this.idoGkey = idoGkey;
	}

	public String getIdoId() {
		return idoId;
	}

	protected void setIdoId(String idoId) {
		this.idoId = idoId;
	}

	public Date getIdoIssueDate() {
		return idoIssueDate;
	}

	protected void setIdoIssueDate(Date idoIssueDate) {
		this.idoIssueDate = idoIssueDate;
	}

	public Date getIdoExpiryDate() {
		return idoExpiryDate;
	}

	protected void setIdoExpiryDate(Date idoExpiryDate) {
		this.idoExpiryDate = idoExpiryDate;
	}

	/**
	 * A Boolean wrapper, so it may be null as well as true or false.
	 */
	public Boolean getIdoIsDocProvided() {
		return idoIsDocProvided;
	}

	protected void setIdoIsDocProvided(Boolean idoIsDocProvided) {
		this.idoIsDocProvided = idoIsDocProvided;
	}

	public Date getIdoDocProvidedDate() {
		return idoDocProvidedDate;
	}

	protected void setIdoDocProvidedDate(Date idoDocProvidedDate) {
		this.idoDocProvidedDate = idoDocProvidedDate;
	}

	public String getIdoDocProvidedBy() {
		return idoDocProvidedBy;
	}

	protected void setIdoDocProvidedBy(String idoDocProvidedBy) {
		this.idoDocProvidedBy = idoDocProvidedBy;
	}

	/**
	 * Also a Boolean wrapper that can be null; this code attaches no meaning to the value.
	 */
	public Boolean getIdoIgnoreDamages() {
		return idoIgnoreDamages;
	}

	protected void setIdoIgnoreDamages(Boolean idoIgnoreDamages) {
		this.idoIgnoreDamages = idoIgnoreDamages;
	}

	public String getIdoReturnToLocation() {
		return idoReturnToLocation;
	}

	protected void setIdoReturnToLocation(String idoReturnToLocation) {
		this.idoReturnToLocation = idoReturnToLocation;
	}

	/**
	 * The ten flexible string fields and the two flexible date fields that follow are plain
	 * holders, and nothing in this class reads or checks their content.
	 */
	public String getIdoFlexString01() {
		return idoFlexString01;
	}

	protected void setIdoFlexString01(String idoFlexString01) {
		this.idoFlexString01 = idoFlexString01;
	}

	public String getIdoFlexString02() {
		return idoFlexString02;
	}

	protected void setIdoFlexString02(String idoFlexString02) {
		this.idoFlexString02 = idoFlexString02;
	}

	public String getIdoFlexString03() {
		return idoFlexString03;
	}

	protected void setIdoFlexString03(String idoFlexString03) {
		this.idoFlexString03 = idoFlexString03;
	}

	public String getIdoFlexString04() {
		return idoFlexString04;
	}

	protected void setIdoFlexString04(String idoFlexString04) {
		this.idoFlexString04 = idoFlexString04;
	}

	public String getIdoFlexString05() {
		return idoFlexString05;
	}

	protected void setIdoFlexString05(String idoFlexString05) {
		this.idoFlexString05 = idoFlexString05;
	}

	public String getIdoFlexString06() {
		return idoFlexString06;
	}

	protected void setIdoFlexString06(String idoFlexString06) {
		this.idoFlexString06 = idoFlexString06;
	}

	public String getIdoFlexString07() {
		return idoFlexString07;
	}

	protected void setIdoFlexString07(String idoFlexString07) {
		this.idoFlexString07 = idoFlexString07;
	}

	public String getIdoFlexString08() {
		return idoFlexString08;
	}

	protected void setIdoFlexString08(String idoFlexString08) {
		this.idoFlexString08 = idoFlexString08;
	}

	public String getIdoFlexString09() {
		return idoFlexString09;
	}

	protected void setIdoFlexString09(String idoFlexString09) {
		this.idoFlexString09 = idoFlexString09;
	}

	public String getIdoFlexString10() {
		return idoFlexString10;
	}

	protected void setIdoFlexString10(String idoFlexString10) {
		this.idoFlexString10 = idoFlexString10;
	}

	public Date getIdoFlexDate01() {
		return idoFlexDate01;
	}

	protected void setIdoFlexDate01(Date idoFlexDate01) {
		this.idoFlexDate01 = idoFlexDate01;
	}

	public Date getIdoFlexDate02() {
		return idoFlexDate02;
	}

	protected void setIdoFlexDate02(Date idoFlexDate02) {
		this.idoFlexDate02 = idoFlexDate02;
	}

	/**
	 * The created/creator and changed/changer pairs are only stored here; this class never sets
	 * them itself.
	 */
	public Date getIdoCreated() {
		return idoCreated;
	}

	protected void setIdoCreated(Date idoCreated) {
		this.idoCreated = idoCreated;
	}

	public String getIdoCreator() {
		return idoCreator;
	}

	protected void setIdoCreator(String idoCreator) {
		this.idoCreator = idoCreator;
	}

	public Date getIdoChanged() {
		return idoChanged;
	}

	protected void setIdoChanged(Date idoChanged) {
		this.idoChanged = idoChanged;
	}

	public String getIdoChanger() {
		return idoChanger;
	}

	protected void setIdoChanger(String idoChanger) {
		this.idoChanger = idoChanger;
	}

	public ScopedBizUnit getIdoLine() {
		return idoLine;
	}

	protected void setIdoLine(ScopedBizUnit idoLine) {
		this.idoLine = idoLine;
	}

	public CarrierVisit getIdoIbCv() {
		return idoIbCv;
	}

	protected void setIdoIbCv(CarrierVisit idoIbCv) {
		this.idoIbCv = idoIbCv;
	}

	public ScopedBizUnit getIdoObCarrierOperator() {
		return idoObCarrierOperator;
	}

	protected void setIdoObCarrierOperator(ScopedBizUnit idoObCarrierOperator) {
		this.idoObCarrierOperator = idoObCarrierOperator;
	}

	public Complex getIdoComplex() {
		return idoComplex;
	}

	protected void setIdoComplex(Complex idoComplex) {
		this.idoComplex = idoComplex;
	}

	/**
	 * A raw Set, so the element type is not fixed by this code, and the same collection instance
	 * passed to setIdoUnits is returned here.
	 */
	public Set getIdoUnits() {
		return idoUnits;
	}

	protected void setIdoUnits(Set idoUnits) {
		this.idoUnits = idoUnits;
	}

	/**
	 * Backing fields for the accessors above, all null on a freshly created instance.
	 */
	private Long idoGkey;
	private String idoId;
	private Date idoIssueDate;
	private Date idoExpiryDate;
	private Boolean idoIsDocProvided;
	private Date idoDocProvidedDate;
	private String idoDocProvidedBy;
	private Boolean idoIgnoreDamages;
	private String idoReturnToLocation;
	private String idoFlexString01;
	private String idoFlexString02;
	private String idoFlexString03;
	private String idoFlexString04;
	private String idoFlexString05;
	private String idoFlexString06;
	private String idoFlexString07;
	private String idoFlexString08;
	private String idoFlexString09;
	private String idoFlexString10;
	private Date idoFlexDate01;
	private Date idoFlexDate02;
	private Date idoCreated;
	private String idoCreator;
	private Date idoChanged;
	private String idoChanger;
	private ScopedBizUnit idoLine;
	private CarrierVisit idoIbCv;
	private ScopedBizUnit idoObCarrierOperator;
	private Complex idoComplex;
	private Set idoUnits;
}
