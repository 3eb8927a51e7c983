/*
 * Holds the archived state of one move event as plain properties, adding move-specific fields to
 * what ArchiveEvent carries, for a subclass to complete. Every accessor is a direct read or write
 * of one field, with no checks, conversion or derived values, so the properties are independent
 * and can be set in any order. Wrapper types are used throughout, so any property can be null when
 * unset. Because the class is Serializable, any non-null field value must itself be serializable
 * for an instance to serialize.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.services.business.event.ArchiveEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Bean holding the archived data of a move event.
 */
@SuppressWarnings("serial")
public abstract class ArchiveMoveEventHbr
		extends ArchiveEvent
		implements Serializable {

	/**
	 * Kept apart from the move's own timestamps below; no setter relates it to them.
	 */
	private Date arMveArchiveDate;
	/**
	 * A key held as a plain Long value rather than as an object reference, so nothing here ties it
	 * to a loaded object.
	 */
	private Long arMveOriginalGkey;
	private WiMoveKindEnum arMveMoveKind;
	private String arMveLineSnapshot;
	/**
	 * The carrier is kept both as a key and as an id string; no code here checks that the two
	 * agree.
	 */
	private Long arMveCarrierGkey;
	private String arMveCarrierId;
	private Boolean arMveExclude;
	/**
	 * Distances are whole numbers in Long fields; no unit is defined in this class, and no range
	 * check is made.
	 */
	private Long arMveDistToStart;
	private Long arMveDistOfCarry;
	/**
	 * Timestamps of the move's stages; no code here enforces any order between them, such as
	 * dispatch before fetch.
	 */
	private Date arMveTimeCarryComplete;
	private Date arMveTimeDispatch;
	private Date arMveTimeFetch;
	private Date arMveTimeDischarge;
	private Date arMveTimePut;
	private Date arMveTimeCarryCheFetchReady;
	private Date arMveTimeCarryChePutReady;
	private Date arMveTimeCarryCheDispatch;
	private Date arMveTZArrivalTime;
	/**
	 * Stored as given, with no check against negative values.
	 */
	private Long arMveRehandleCount;
	/**
	 * Three independent twin flags, one per stage; each is Boolean, so it can be true, false or
	 * null.
	 */
	private Boolean arMveTwinFetch;
	private Boolean arMveTwinCarry;
	private Boolean arMveTwinPut;
	private String arMveRestowAccount;
	private String arMveServiceOrder;
	private String arMveRestowReason;
	private Boolean arMveProcessed;
	/**
	 * Login names are plain strings per stage and are not linked to the Che references below;
	 * changing one does not update the other.
	 */
	private String arMveCheCarryLoginName;
	private String arMveChePutLoginName;
	private String arMveCheFetchLoginName;
	private String arMvePOW;
	private String arMveBerth;
	private UnitCategoryEnum arMveCategory;
	private FreightKindEnum arMveFreightKind;
	private String arMveClusterNode;
	private Date arMveTimeFetchCheDispatch;
	/**
	 * References to archive objects, not keys, so the record holds those objects directly.
	 */
	private ArchiveUnit arMveUnit;
	private ArchiveUnitFacilityVisit arMveUfv;
	/**
	 * Four separate Che slots; nothing stops one Che from being stored in several of them.
	 */
	private Che arMveCheFetch;
	private Che arMveCheCarry;
	private Che arMveChePut;
	private Che arMveCheQuayCrane;
	/**
	 * From and to positions are stored independently; no code here compares them.
	 */
	private ArchiveLocPosition arMveFromPositionComp;
	private ArchiveLocPosition arMveToPositionComp;
	/**
	 * A raw Map with no type parameters, so the types of keys and values are not checked at
	 * compile time.
	 */
	private Map amveCustomFlexFields;

	public Date getArMveArchiveDate() {
		return arMveArchiveDate;
	}

	/**
	 * Stores the caller's Date object itself; since Date is mutable, later changes to that object
	 * show through this getter.
	 */
	public void setArMveArchiveDate(final Date inArMveArchiveDate) {
		arMveArchiveDate = inArMveArchiveDate;
	}

	public Long getArMveOriginalGkey() {
		return arMveOriginalGkey;
	}

	public void setArMveOriginalGkey(final Long inArMveOriginalGkey) {
		arMveOriginalGkey = inArMveOriginalGkey;
	}

	public WiMoveKindEnum getArMveMoveKind() {
		return arMveMoveKind;
	}

	public void setArMveMoveKind(final WiMoveKindEnum inArMveMoveKind) {
		arMveMoveKind = inArMveMoveKind;
	}

	public String getArMveLineSnapshot() {
		return arMveLineSnapshot;
	}

	public void setArMveLineSnapshot(final String inArMveLineSnapshot) {
		arMveLineSnapshot = inArMveLineSnapshot;
	}

	public Long getArMveCarrierGkey() {
		return arMveCarrierGkey;
	}

	public void setArMveCarrierGkey(final Long inArMveCarrierGkey) {
		arMveCarrierGkey = inArMveCarrierGkey;
	}

	public String getArMveCarrierId() {
		return arMveCarrierId;
	}

	public void setArMveCarrierId(final String inArMveCarrierId) {
		arMveCarrierId = inArMveCarrierId;
	}

	/**
	 * Returns null when never set, so a caller that unboxes it directly, as in an if test, gets a
	 * NullPointerException.
	 */
	public Boolean getArMveExclude() {
		return arMveExclude;
	}

	public void setArMveExclude(final Boolean inArMveExclude) {
		arMveExclude = inArMveExclude;
	}

	public Long getArMveDistToStart() {
		return arMveDistToStart;
	}

	public void setArMveDistToStart(final Long inArMveDistToStart) {
		arMveDistToStart = inArMveDistToStart;
	}

	public Long getArMveDistOfCarry() {
		return arMveDistOfCarry;
	}

	public void setArMveDistOfCarry(final Long inArMveDistOfCarry) {
		arMveDistOfCarry = inArMveDistOfCarry;
	}

	public Date getArMveTimeCarryComplete() {
		return arMveTimeCarryComplete;
	}

	/**
	 * Null is accepted and clears the value; no comparison is made with the other stage times.
	 */
	public void setArMveTimeCarryComplete(final Date inArMveTimeCarryComplete) {
		arMveTimeCarryComplete = inArMveTimeCarryComplete;
	}

	public Date getArMveTimeDispatch() {
		return arMveTimeDispatch;
	}

	public void setArMveTimeDispatch(final Date inArMveTimeDispatch) {
		arMveTimeDispatch = inArMveTimeDispatch;
	}

	public Date getArMveTimeFetch() {
		return arMveTimeFetch;
	}

	public void setArMveTimeFetch(final Date inArMveTimeFetch) {
		arMveTimeFetch = inArMveTimeFetch;
	}

	public Date getArMveTimeDischarge() {
		return arMveTimeDischarge;
	}

	public void setArMveTimeDischarge(final Date inArMveTimeDischarge) {
		arMveTimeDischarge = inArMveTimeDischarge;
	}

	public Date getArMveTimePut() {
		return arMveTimePut;
	}

	public void setArMveTimePut(final Date inArMveTimePut) {
		arMveTimePut = inArMveTimePut;
	}

	public Date getArMveTimeCarryCheFetchReady() {
		return arMveTimeCarryCheFetchReady;
	}

	public void setArMveTimeCarryCheFetchReady(final Date inArMveTimeCarryCheFetchReady) {
		arMveTimeCarryCheFetchReady = inArMveTimeCarryCheFetchReady;
	}

	public Date getArMveTimeCarryChePutReady() {
		return arMveTimeCarryChePutReady;
	}

	public void setArMveTimeCarryChePutReady(final Date inArMveTimeCarryChePutReady) {
		arMveTimeCarryChePutReady = inArMveTimeCarryChePutReady;
	}

	public Date getArMveTimeCarryCheDispatch() {
		return arMveTimeCarryCheDispatch;
	}

	public void setArMveTimeCarryCheDispatch(final Date inArMveTimeCarryCheDispatch) {
		arMveTimeCarryCheDispatch = inArMveTimeCarryCheDispatch;
	}

	public Date getArMveTZArrivalTime() {
		return arMveTZArrivalTime;
	}

	public void setArMveTZArrivalTime(final Date inArMveTZArrivalTime) {
		arMveTZArrivalTime = inArMveTZArrivalTime;
	}

	/**
	 * Unboxing a null result to long throws NullPointerException, so callers that do arithmetic
	 * must check for null first.
	 */
	public Long getArMveRehandleCount() {
		return arMveRehandleCount;
	}

	public void setArMveRehandleCount(final Long inArMveRehandleCount) {
		arMveRehandleCount = inArMveRehandleCount;
	}

	public Boolean getArMveTwinFetch() {
		return arMveTwinFetch;
	}

	/**
	 * Each twin setter touches only its own flag; setting fetch does not change carry or put.
	 */
	public void setArMveTwinFetch(final Boolean inArMveTwinFetch) {
		arMveTwinFetch = inArMveTwinFetch;
	}

	public Boolean getArMveTwinCarry() {
		return arMveTwinCarry;
	}

	public void setArMveTwinCarry(final Boolean inArMveTwinCarry) {
		arMveTwinCarry = inArMveTwinCarry;
	}

	public Boolean getArMveTwinPut() {
		return arMveTwinPut;
	}

	public void setArMveTwinPut(final Boolean inArMveTwinPut) {
		arMveTwinPut = inArMveTwinPut;
	}

	public String getArMveRestowAccount() {
		return arMveRestowAccount;
	}

	public void setArMveRestowAccount(final String inArMveRestowAccount) {
		arMveRestowAccount = inArMveRestowAccount;
	}

	public String getArMveServiceOrder() {
		return arMveServiceOrder;
	}

	public void setArMveServiceOrder(final String inArMveServiceOrder) {
		arMveServiceOrder = inArMveServiceOrder;
	}

	public String getArMveRestowReason() {
		return arMveRestowReason;
	}

	public void setArMveRestowReason(final String inArMveRestowReason) {
		arMveRestowReason = inArMveRestowReason;
	}

	/**
	 * Like the other Boolean properties, this can be null as well as true or false; callers must
	 * treat null on its own terms.
	 */
	public Boolean getArMveProcessed() {
		return arMveProcessed;
	}

	public void setArMveProcessed(final Boolean inArMveProcessed) {
		arMveProcessed = inArMveProcessed;
	}

	public String getArMveCheCarryLoginName() {
		return arMveCheCarryLoginName;
	}

	/**
	 * Only the string is stored; the matching Che reference is set separately.
	 */
	public void setArMveCheCarryLoginName(final String inArMveCheCarryLoginName) {
		arMveCheCarryLoginName = inArMveCheCarryLoginName;
	}

	public String getArMveChePutLoginName() {
		return arMveChePutLoginName;
	}

	public void setArMveChePutLoginName(final String inArMveChePutLoginName) {
		arMveChePutLoginName = inArMveChePutLoginName;
	}

	public String getArMveCheFetchLoginName() {
		return arMveCheFetchLoginName;
	}

	public void setArMveCheFetchLoginName(final String inArMveCheFetchLoginName) {
		arMveCheFetchLoginName = inArMveCheFetchLoginName;
	}

	public String getArMvePOW() {
		return arMvePOW;
	}

	public void setArMvePOW(final String inArMvePOW) {
		arMvePOW = inArMvePOW;
	}

	public String getArMveBerth() {
		return arMveBerth;
	}

	public void setArMveBerth(final String inArMveBerth) {
		arMveBerth = inArMveBerth;
	}

	public UnitCategoryEnum getArMveCategory() {
		return arMveCategory;
	}

	public void setArMveCategory(final UnitCategoryEnum inArMveCategory) {
		arMveCategory = inArMveCategory;
	}

	public FreightKindEnum getArMveFreightKind() {
		return arMveFreightKind;
	}

	public void setArMveFreightKind(final FreightKindEnum inArMveFreightKind) {
		arMveFreightKind = inArMveFreightKind;
	}

	public String getArMveClusterNode() {
		return arMveClusterNode;
	}

	public void setArMveClusterNode(final String inArMveClusterNode) {
		arMveClusterNode = inArMveClusterNode;
	}

	public Date getArMveTimeFetchCheDispatch() {
		return arMveTimeFetchCheDispatch;
	}

	public void setArMveTimeFetchCheDispatch(final Date inArMveTimeFetchCheDispatch) {
		arMveTimeFetchCheDispatch = inArMveTimeFetchCheDispatch;
	}

	/**
	 * Returns the stored ArchiveUnit object itself, so changes made through it affect what this
	 * record holds.
	 */
	public ArchiveUnit getArMveUnit() {
		return arMveUnit;
	}

	public void setArMveUnit(final ArchiveUnit inArMveUnit) {
		arMveUnit = inArMveUnit;
	}

	public ArchiveUnitFacilityVisit getArMveUfv() {
		return arMveUfv;
	}

	public void setArMveUfv(final ArchiveUnitFacilityVisit inArMveUfv) {
		arMveUfv = inArMveUfv;
	}

	public Che getArMveCheFetch() {
		return arMveCheFetch;
	}

	/**
	 * Any Che can be passed, including one already held in another Che slot, or null.
	 */
	public void setArMveCheFetch(final Che inArMveCheFetch) {
		arMveCheFetch = inArMveCheFetch;
	}

	public Che getArMveCheCarry() {
		return arMveCheCarry;
	}

	public void setArMveCheCarry(final Che inArMveCheCarry) {
		arMveCheCarry = inArMveCheCarry;
	}

	public Che getArMveChePut() {
		return arMveChePut;
	}

	public void setArMveChePut(final Che inArMveChePut) {
		arMveChePut = inArMveChePut;
	}

	public Che getArMveCheQuayCrane() {
		return arMveCheQuayCrane;
	}

	public void setArMveCheQuayCrane(final Che inArMveCheQuayCrane) {
		arMveCheQuayCrane = inArMveCheQuayCrane;
	}

	public ArchiveLocPosition getArMveFromPositionComp() {
		return arMveFromPositionComp;
	}

	/**
	 * Stores the ArchiveLocPosition reference as given; the to position is not touched.
	 */
	public void setArMveFromPositionComp(final ArchiveLocPosition inArMveFromPositionComp) {
		arMveFromPositionComp = inArMveFromPositionComp;
	}

	public ArchiveLocPosition getArMveToPositionComp() {
		return arMveToPositionComp;
	}

	public void setArMveToPositionComp(final ArchiveLocPosition inArMveToPositionComp) {
		arMveToPositionComp = inArMveToPositionComp;
	}

	/**
	 * Returns the stored map itself, so callers that add or remove entries change this record's
	 * custom fields directly.
	 */
	public Map getAmveCustomFlexFields() {
		return amveCustomFlexFields;
	}

	/**
	 * Keeps the passed map object, so later edits by the caller show through; null is stored as
	 * given.
	 */
	public void setAmveCustomFlexFields(final Map inAmveCustomFlexFields) {
		amveCustomFlexFields = inAmveCustomFlexFields;
	}
}
