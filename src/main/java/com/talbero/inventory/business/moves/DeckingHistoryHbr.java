/*
 * Holds one decking history record as a persistable entity whose identity is the Long dhGkey. The
 * record carries a unit id and timestamp, a decking type and node id, and a from-position and a
 * to-position, each given as location type, location id and key, slot, name, tier and bin. It also
 * holds a total score, an execution time, free-text details, a phase and a yard. The class is
 * abstract and only carries state, and equals, hashCode and getPrimaryKey all read dhGkey. The
 * position fields, phase and bins have public setters. The key, uyv key, unit id, timestamp,
 * decking type, node id, score, execution time, details and yard can be set only through protected
 * setters.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Date;

public abstract class DeckingHistoryHbr extends HibernatingEntity implements Serializable {

	/**
	 * Returns the same value that equals and hashCode use, so it stays null until setDhGkey has
	 * been called.
	 */
	public Serializable getPrimaryKey() {
		return getDhGkey();
	}

	@Override
	public boolean equals(final Object other) {
		// The same instance is equal to itself even before it has a key.
		if (this == other)
			return true;
		final Object id = this.getDhGkey();
		// A record without a key equals nothing but itself, so two keyless records with identical
		// fields are still distinct.
		if (id == null)
			return false;
		// instanceof is false for null and true for any subclass, so records of two different
		// concrete subclasses that share a key compare equal.
		if (!(other instanceof DeckingHistoryHbr))
			return false;
		final DeckingHistoryHbr that = (DeckingHistoryHbr) other;
		// Keys are compared by value, so two separate Long objects both holding 42 make the
		// records equal.
		return id.equals(that.getDhGkey());
	}

	@Override
	public int hashCode() {
		final Object id = this.getDhGkey();
		// Uses the identity hash while the key is null, matching equals, which treats keyless
		// records as equal only to themselves. Once a key is set, the hash becomes the key's hash,
		// so a record should get its key before it is placed in a HashSet or used as a HashMap
		// key, or it may not be found there afterwards.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	//---------------------------------------------------------------------
	public Long getDhGkey() {
		return dhGkey;
	}

	// setter for Hibernate only
	protected void setDhGkey(Long dhGkey) {
		// Changing the key changes both the equality and the hash code of this record.
		this.dhGkey = dhGkey;
	}
	//---------------------------------------------------------------------
	public Long getDhUyvGkey() {
		return dhUyvGkey;
	}

	// setter for Hibernate only
	protected void setDhUyvGkey(Long dhUyvGkey) {
		this.dhUyvGkey = dhUyvGkey;
	}
	//---------------------------------------------------------------------
	public String getDhUnitId() {
		return dhUnitId;
	}

	// setter for Hibernate only
	protected void setDhUnitId(String dhUnitId) {
		this.dhUnitId = dhUnitId;
	}
	//---------------------------------------------------------------------
	public Date getDhTimeStamp() {
		return dhTimeStamp;
	}

	// setter for Hibernate only
	protected void setDhTimeStamp(Date dhTimeStamp) {
		this.dhTimeStamp = dhTimeStamp;
	}
	//---------------------------------------------------------------------
	public String getDhDeckingType() {
		return dhDeckingType;
	}

	// setter for Hibernate only
	protected void setDhDeckingType(String dhDeckingType) {
		this.dhDeckingType = dhDeckingType;
	}
	//---------------------------------------------------------------------
	public String getDhNodeId() {
		return dhNodeId;
	}

	// setter for Hibernate only
	protected void setDhNodeId(String dhNodeId) {
		this.dhNodeId = dhNodeId;
	}
	//---------------------------------------------------------------------
	public LocTypeEnum getDhFromPosLocType() {
		return dhFromPosLocType;
	}

	public void setDhFromPosLocType(LocTypeEnum dhFromPosLocType) {
		this.dhFromPosLocType = dhFromPosLocType;
	}
	//---------------------------------------------------------------------
	public String getDhFromPosLocId() {
		return dhFromPosLocId;
	}

	public void setDhFromPosLocId(String dhFromPosLocId) {
		this.dhFromPosLocId = dhFromPosLocId;
	}
	//---------------------------------------------------------------------
	public Long getDhFromPosLocGkey() {
		return dhFromPosLocGkey;
	}

	public void setDhFromPosLocGkey(Long dhFromPosLocGkey) {
		this.dhFromPosLocGkey = dhFromPosLocGkey;
	}
	//---------------------------------------------------------------------
	public String getDhFromPosSlot() {
		return dhFromPosSlot;
	}

	public void setDhFromPosSlot(String dhFromPosSlot) {
		this.dhFromPosSlot = dhFromPosSlot;
	}
	//---------------------------------------------------------------------
	public String getDhFromPosName() {
		return dhFromPosName;
	}

	public void setDhFromPosName(String dhFromPosName) {
		this.dhFromPosName = dhFromPosName;
	}
	//---------------------------------------------------------------------
	public Long getDhFromPosTier() {
		return dhFromPosTier;
	}

	public void setDhFromPosTier(Long dhFromPosTier) {
		this.dhFromPosTier = dhFromPosTier;
	}
	//---------------------------------------------------------------------
	public LocTypeEnum getDhToPosLocType() {
		return dhToPosLocType;
	}

	public void setDhToPosLocType(LocTypeEnum dhToPosLocType) {
		this.dhToPosLocType = dhToPosLocType;
	}
	//---------------------------------------------------------------------
	public String getDhToPosLocId() {
		return dhToPosLocId;
	}

	public void setDhToPosLocId(String dhToPosLocId) {
		this.dhToPosLocId = dhToPosLocId;
	}
	//---------------------------------------------------------------------
	public Long getDhToPosLocGkey() {
		return dhToPosLocGkey;
	}

	public void setDhToPosLocGkey(Long dhToPosLocGkey) {
		this.dhToPosLocGkey = dhToPosLocGkey;
	}
	//---------------------------------------------------------------------
	public String getDhToPosSlot() {
		return dhToPosSlot;
	}

	public void setDhToPosSlot(String dhToPosSlot) {
		this.dhToPosSlot = dhToPosSlot;
	}
	//---------------------------------------------------------------------
	public String getDhToPosName() {
		return dhToPosName;
	}

	public void setDhToPosName(String dhToPosName) {
		this.dhToPosName = dhToPosName;
	}
	//---------------------------------------------------------------------
	public Long getDhToPosTier() {
		return dhToPosTier;
	}

	public void setDhToPosTier(Long dhToPosTier) {
		this.dhToPosTier = dhToPosTier;
	}
	//---------------------------------------------------------------------
	public Long getDhTotalScore() {
		return dhTotalScore;
	}

	// setter for Hibernate only
	protected void setDhTotalScore(Long dhTotalScore) {
		this.dhTotalScore = dhTotalScore;
	}
	//---------------------------------------------------------------------
	public Long getDhExecutionTime() {
		return dhExecutionTime;
	}

	// setter for Hibernate only
	protected void setDhExecutionTime(Long dhExecutionTime) {
		this.dhExecutionTime = dhExecutionTime;
	}
	//---------------------------------------------------------------------
	public String getDhDetails() {
		return dhDetails;
	}

	// setter for Hibernate only
	protected void setDhDetails(String dhDetails) {
		this.dhDetails = dhDetails;
	}
	//---------------------------------------------------------------------
	public DeckingHistoryRecordPhaseEnum getDhPhase() {
		return dhPhase;
	}

	public void setDhPhase(DeckingHistoryRecordPhaseEnum dhPhase) {
		this.dhPhase = dhPhase;
	}
	//---------------------------------------------------------------------
	public Yard getDhYard() {
		return dhYard;
	}

	// setter for Hibernate only
	protected void setDhYard(Yard dhYard) {
		this.dhYard = dhYard;
	}
	//---------------------------------------------------------------------
	public AbstractBin getDhFromPosBin() {
		return dhFromPosBin;
	}

	public void setDhFromPosBin(AbstractBin dhFromPosBin) {
		this.dhFromPosBin = dhFromPosBin;
	}
	//---------------------------------------------------------------------
	public AbstractBin getDhToPosBin() {
		return dhToPosBin;
	}

	public void setDhToPosBin(AbstractBin dhToPosBin) {
		this.dhToPosBin = dhToPosBin;
	}
	//---------------------------------------------------------------------

	// <X-GEN:EDEF:Fields>
	private Long dhGkey;
	private Long dhUyvGkey;
	private String dhUnitId;
	private Date dhTimeStamp;
	private String dhDeckingType;
	private String dhNodeId;
	/**
	 * The six dhFromPos fields below, together with dhFromPosBin, describe the starting position
	 * as independent values, and nothing in this class keeps the location id, key, slot, tier and
	 * bin consistent with one another.
	 */
	private LocTypeEnum dhFromPosLocType;
	private String dhFromPosLocId;
	private Long dhFromPosLocGkey;
	private String dhFromPosSlot;
	private String dhFromPosName;
	private Long dhFromPosTier;
	/**
	 * The to-position fields mirror the from-position fields one for one and follow the same rule.
	 */
	private LocTypeEnum dhToPosLocType;
	private String dhToPosLocId;
	private Long dhToPosLocGkey;
	private String dhToPosSlot;
	private String dhToPosName;
	private Long dhToPosTier;
	private Long dhTotalScore;
	private Long dhExecutionTime;
	private String dhDetails;
	private DeckingHistoryRecordPhaseEnum dhPhase;
	/**
	 * The yard and the two bins hold object references, while dhFromPosLocGkey and dhToPosLocGkey
	 * hold plain Long keys.
	 */
	private Yard dhYard;
	private AbstractBin dhFromPosBin;
	private AbstractBin dhToPosBin;
	// </X-GEN:EDEF:Fields>




}
