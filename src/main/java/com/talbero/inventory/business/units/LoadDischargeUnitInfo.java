package com.talbero.inventory.business.units;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A LoadDischargeUnitInfo instance is used to encapsulate the information about a move for a single unit.
 * The move information, like the positional parameters, is captured and written back through the setters.
 *
 */
public class LoadDischargeUnitInfo {

	/**
	 * Only _equipID and _loc come from the base constructor. Door dir, slot, tier and chassis stay
	 * null, and replan false, until their setters are called.
	 */
	private UnitFacilityVisit _ufv;

	private String _equipID;

	private String _loc;

	private String _doorDir;

	private String _slot;

	private String _tier;

	private String _chassis;

	private boolean _replan;

	/**
	 *
	 * @param inEquipID Equipment ID of the unit.
	 * @param inLoc String representation of the from/to location.
	 */
	public LoadDischargeUnitInfo(@NotNull String inEquipID, @Nullable String inLoc) {
		// With this constructor the ufv stays null until setUfv is called.
		_equipID = inEquipID;
		_loc = inLoc;
	}

	/**
	 * @param inUfv An instance of {@link UnitFacilityVisit}.
	 * @param inEquipID Equipment ID of the unit.
	 * @param inLoc String representation of the from/to location.
	 */
	public LoadDischargeUnitInfo(@NotNull UnitFacilityVisit inUfv, @NotNull String inEquipID, @Nullable String inLoc) {
		// Delegates first, so equip id and loc are set before the ufv.
		this(inEquipID, inLoc);
		_ufv = inUfv;
	}

	/**
	 * @return The {@link UnitFacilityVisit} for this Load Discharge Unit INfo.
	 */
	public UnitFacilityVisit getUfv() {
		return _ufv;
	}

	/**
	 * @return The equip id.
	 */
	public String getEquipID() {
		return _equipID;
	}

	/**
	 * @return The loc.
	 */
	public String getLoc() {
		return _loc;
	}

	/**
	 * @return The door dir.
	 */
	public String getDoorDir() {
		return _doorDir;
	}

	/**
	 * @return The slot.
	 */
	public String getSlot() {
		return _slot;
	}

	/**
	 * @return The tier.
	 */
	public String getTier() {
		return _tier;
	}

	/**
	 * @return The chassis.
	 */
	public String getChassis() {
		return _chassis;
	}

	/**
	 * @return The replan.
	 */
	public boolean getReplan() {
		return _replan;
	}

	/**
	 * Setters return this for chaining and do no null checks, so fields required by the
	 * constructors can still be cleared here.
	 */
	public LoadDischargeUnitInfo setUfv(UnitFacilityVisit inUfv) {
		_ufv = inUfv;
		return this;
	}

	public LoadDischargeUnitInfo setEquipID(String inEquipID) {
		_equipID = inEquipID;
		return this;
	}

	public LoadDischargeUnitInfo setLoc(String inLoc) {
		_loc = inLoc;
		return this;
	}

	public LoadDischargeUnitInfo setDoorDir(String inDoorDir) {
		_doorDir = inDoorDir;
		return this;
	}

	public LoadDischargeUnitInfo setSlot(String inSlot) {
		_slot = inSlot;
		return this;
	}

	public LoadDischargeUnitInfo setTier(String inTier) {
		_tier = inTier;
		return this;
	}

	public LoadDischargeUnitInfo setChassis(String inChassis) {
		_chassis = inChassis;
		return this;
	}

	public LoadDischargeUnitInfo setReplan(boolean inReplan) {
		_replan = inReplan;
		return this;
	}
}
