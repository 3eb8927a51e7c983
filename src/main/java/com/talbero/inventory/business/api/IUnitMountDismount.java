/*
 * Declares the operations that bind equipment to a unit in a role and release it again, plus
 * checks of marry requests and chassis attachment. Every operation except the two
 * validateAttachChs methods declares BizViolation. Several come as overloads where the shorter
 * form drops a slot on carriage or a multi-allowed flag.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.io.Serializable;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * Attaches equipment to units and detaches it: carriages, payloads and accessories, marry and divorce requests
 * (bean "unitMountDismount").
 */
public interface IUnitMountDismount {

  /**
   * Differs from attachEquipment only by the slot on carriage it also takes.
   */
  void hatchClerkAttachEquipment(Unit inUnit, String inEqId, EqUnitRoleEnum inRole, String inSlotOnCarriage) throws BizViolation;
  /**
   * handleBundleEquipmentFields calls this with the PAYLOAD role for each slave id that the unit
   * does not yet hold.
   */
  void attachEquipment(Unit inUnit, String inEqId, EqUnitRoleEnum inRole) throws BizViolation;
  /**
   * detachAndCreateNewUnit calls this and ignores the returned visit.
   */
  UnitFacilityVisit detach(UnitEquipment inAttachedUe) throws BizViolation;
  /**
   * handleBundleEquipmentFields reads the payload unit ids from getPayloadUnits before calling
   * this, so it can return them afterwards.
   */
  void unbundleAllPayLoads(Unit inUnit) throws BizViolation;
  void unbundleUnitEquipment(UnitEquipment inUe) throws BizViolation;
  void confirmUnitEquipment(Unit inUnit, Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs) throws BizViolation;
  /**
   * Same as the overload above, plus the inMultiAllowed flag.
   */
  void confirmUnitEquipment(Unit inUnit, Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs, boolean inMultiAllowed) throws BizViolation;
  /**
   * The parameter order differs from confirmUnitEquipment: the unit comes last here.
   */
  void ensureEqInAllRoles(Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs, Unit inUnit) throws BizViolation;
  void ensureEqInAllRoles(Equipment inChassis, Set inPayloadEqs, Equipment inAccessoryOnCtr, Equipment inAccessoryOnChs, Unit inUnit, boolean inMultiAllowed) throws BizViolation;
  void handleBentoReqeustAttachOrDetachEq(BentoNode inBentoNode) throws BizViolation;
  void marryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey) throws BizViolation;
  void marryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey, String inSlotOnCarriage) throws BizViolation;
  void divorceRequest(Serializable inPrimaryUyvGkey, String inYardPosition) throws BizViolation;
  /**
   * Returns its findings in a MessageCollector but can still throw a BizViolation.
   */
  MessageCollector validateMarryRequest(Serializable inPrimaryUyvGkey, Serializable inAttachedUyvGkey) throws BizViolation;
  MessageCollector validateAttachChs(final Unit inUnit, final Chassis inChs);
  /**
   * inSlotOnCarriage may be null; the two-argument overload takes no slot at all.
   */
  MessageCollector validateAttachChs(final Unit inUnit, final Chassis inChs, final @Nullable String inSlotOnCarriage);
}
