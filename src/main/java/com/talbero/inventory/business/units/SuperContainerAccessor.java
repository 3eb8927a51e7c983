/*
 * Exposes one unit's container data through the flat getter set of ISuperContainerAccessor, built
 * around a single yard visit of that unit. createAccessor picks the first yard visit of a facility
 * visit, and the constructor hands it to XprContainer; the getters then read the inherited fields
 * _unit, _ue, _ufv, _uyv, _routing, _reeferRqmnts and _lastKnownPosition. Position getters
 * delegate to an XprContainerPosition built once in the constructor. Most getters walk a chain of
 * references and return null at the first missing link, and a good number return null
 * unconditionally. The two protected carrier methods choose between declared, actual, intended and
 * generic carrier visits, and the declared visit-gkey getters build on them.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ISuperContainerAccessor;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.community.bento.datatypes.Point3D;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Hardcoded implementation of ISuperContainerAccessor, reading its values
 * from the unit, its facility and yard visits, routing and reefer requirements.
 */


public class SuperContainerAccessor extends XprContainer implements ISuperContainerAccessor {
    /**
     * Built once in the constructor from _uyv, _ufv and _lastKnownPosition. The containerposition
     * getters for gkey, location type and id, slot, PDS coordinates and slot on carriage delegate
     * to it.
     */
    private XprContainerPosition _positionReader;

    /**
     * super(inUyv) runs first, so the inherited _uyv, _ufv and _lastKnownPosition passed to the
     * position reader hold whatever the superclass constructor set from this yard visit.
     */
    public SuperContainerAccessor(UnitYardVisit inUyv) {
        super(inUyv);
        _positionReader = new XprContainerPosition(_uyv, _ufv, _lastKnownPosition);
    }

    /**
     * Only the first element the facility visit's yard-visit list yields is used, and any further
     * yard visits are ignored. A null or empty list raises a BizFailure carrying the unit id and
     * facility instead of returning null, so callers get either an accessor or an exception.
     */
    public static SuperContainerAccessor createAccessor(UnitFacilityVisit inUfv) {
        List uyvs = inUfv.getUfvUyvList();
        if (uyvs != null && !uyvs.isEmpty()) {
            Iterator it = uyvs.iterator();
            UnitYardVisit uyv = (UnitYardVisit) it.next();
            return new SuperContainerAccessor(uyv);
        } else
            throw BizFailure.create(InventoryPropertyKeys.UNIT_UFV_HAS_NO_YARD_VISITS,
                    null,
                    inUfv.getUfvUnit().getUnitId(),
                    inUfv.getUfvFacility());
    }

    /**
     * Null when there is no unit equipment or it has no departure order item. Otherwise it follows
     * the item to its order and returns that order's number.
     */
    @Override
    @Nullable
    public String getDepartureEquipmentOrderNbr() {
        String orderNbr = null;
        if ((_ue != null) && (_ue.getUeDepartureOrderItem() != null)) {
            orderNbr = _ue.getUeDepartureOrderItem().getEqboiOrder().getEqboNbr();
        }
        return orderNbr;
    }

    /**
     * Follows the same path as the departure version, but through the arrival order item.
     */
    @Override
    @Nullable
    public String getArrivalEquipmentOrderNbr() {
        String orderNbr = null;
        if ((_ue != null) && (_ue.getUeArrivalOrderItem() != null)) {
            orderNbr = _ue.getUeArrivalOrderItem().getEqboiOrder().getEqboNbr();
        }
        return orderNbr;
    }

    /**
     * The SealNbr getters pass the unit's stored seal numbers straight through. The
     * getContainerargoSeal1 to Seal4 methods further down are separate and return null.
     */
    @Override
    public String getContainerargoSealNbr1() {
        return _unit.getUnitSealNbr1();
    }

    @Override
    public String getContainerargoSealNbr2() {
        return _unit.getUnitSealNbr2();
    }

    public String getContainerargoSealNbr3() {
        return _unit.getUnitSealNbr3();
    }

    public String getContainerargoSealNbr4() {
        return _unit.getUnitSealNbr4();
    }

    /**
     * An empty freight kind returns the literal "MT" before goods are looked at, so an empty unit
     * never reports a commodity even when goods are attached. Otherwise the result is null when
     * either the goods or the commodity is missing.
     */
    @Override
    @Nullable
    public String getContainerargoCommodityShortName() {
        if (_unit.getUnitFreightKind() == FreightKindEnum.MTY)
            return "MT";

        Commodity commodity = _unit.getUnitGoods() == null ? null : _unit.getUnitGoods().getGdsCommodity();
        return commodity == null ? null : commodity.getCmdyShortName();
    }

    /**
     * The vent percentage is formatted with Double.toString, so 25.0 becomes "25.0". The result is
     * null when there are no reefer requirements or no vent value.
     */
    @Override
    @Nullable
    public String getContainerargoReeferVentPct() {
        Double ventPct = _reeferRqmnts == null ? null : _reeferRqmnts.getRfreqVentRequired();
        return ventPct == null ? null : ventPct.toString();
    }

    /**
     * Returns the enum key of the vent unit, not display text.
     */
    @Override
    @Nullable
    public String getContainerargoReeferVentUnitAsString() {
        VentUnitEnum ventUnitEnum = _reeferRqmnts == null ? null : _reeferRqmnts.getRfreqVentUnit();
        return ventUnitEnum == null ? null : ventUnitEnum.getKey();
    }

    /**
     * Every routing-point getter in this class follows one pattern. It picks a slot from the
     * routing (POL, POD1, POD2, OPL, OPT1 to OPT3), returns null if the routing or that slot is
     * empty, and then reads one attribute of the point.
     */
    @Override
    @Nullable
    public String getContainerargoDischargePort2() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOpdPort1() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOpdPort2() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOpdPort3() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        return rp == null ? null : rp.getPointId();
    }

    /**
     * Verified gross mass in kilograms as stored on the unit; a null value passes through
     * unchanged.
     */
    @Override
    public Double getContainerargoVGMWeight() {
        Double vgmWt = _unit.getUnitGoodsAndCtrWtKgVerfiedGross();
        return vgmWt == null ? null : vgmWt;
    }

    @Override
    public String getContainerargoVGMEntity() {
        String vgmEntity = _unit.getUnitVgmEntity();
        return vgmEntity == null ? null : vgmEntity;
    }

    /**
     * Date.toString produces the JVM's default-zone text form, not an ISO string. The result is
     * null when no verification date is stored.
     */
    @Override
    public String getContainerargoVGMVerifiedDate() {
        Date vgmVerifiedDate = _unit.getUnitVgmVerifiedDate();
        return vgmVerifiedDate == null ? null : vgmVerifiedDate.toString();
    }

    /**
     * Returns null unconditionally; no rail cone status is derived here.
     */
    @Override
    public Long getContainerargoRailConeStatus() {
        return null;
    }

    /**
     * Both enum-key getters call getKey directly. As a precondition, the unit must have a category
     * and a freight kind set, or these calls throw a NullPointerException.
     */
    @Override
    public String getContainerargoCategoryEnumKey() {
        return _unit.getUnitCategory().getKey();
    }

    @Override
    public String getContainerargoStatusEnumKey() {
        return _unit.getUnitFreightKind().getKey();
    }

    /**
     * Null when the unit carries no goods or the goods have no hazards. Otherwise it returns the
     * hazard items as value holders.
     */
    @Override
    @Nullable
    public ValueHolder[] getContainerargoHazItemsVao() {
        GoodsBase goods = _unit.getUnitGoods();
        Hazards hazards = goods == null ? null : goods.getGdsHazards();
        return hazards == null ? null : hazards.getHazardsHazItemsVao();
    }

    /**
     * Collects the full ids of payload-role equipment in the iteration order of the unit's
     * equipment set. The array is allocated only on the first payload match, so a unit with no
     * payload equipment returns null rather than an empty array. Example: a set of three entries
     * with one payload gives an array of length two, holding that id in slot 0 with slot 1 left
     * null.
     */
    @Override
    @Nullable
    public String[] getContainerargoBundles() {
        int i = 0;

        String[] bundles = null;

        Set ueSet = _unit.getUnitUeSet();
        if (ueSet != null) {
            Iterator it = ueSet.iterator();
            while (it.hasNext()) {
                UnitEquipment ue = (UnitEquipment) it.next();
                if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
                    if (bundles == null) {
                        // one slot fewer than the unit's equipment set
                        bundles = new String[ueSet.size() - 1];
                    }
                    bundles[i] = ue.getUeEquipment().getEqIdFull();
                    i++;
                }
            }
        }
        return bundles;
    }

    /**
     * Returns null unconditionally.
     */
    @Override
    @Nullable
    public String getContainerargoDepartVisitLocType() {
        return null;
    }

    /**
     * Container and chassis accessory getters come in pairs. Each pair reads the container-side
     * and chassis-side accessory fields of the same unit.
     */
    @Override
    public String getContainerargoAccessoryId() {
        return _unit.getUnitAcryId();
    }

    public String getChassisargoAccessoryId() {
        return _unit.getUnitChsAcryId();
    }

    /**
     * The stored eqtype id is cast to String, so the unit must hold a String there.
     */
    @Override
    public String getContainerargoAcryEqtypId() {
        return (String) _unit.getUnitAcryEqtypeId();
    }

    public String getChassisargoAcryEqtypId() {
        return (String) _unit.getUnitChsAcryEqtypeId();
    }

    /**
     * The accessory type is cast to EquipIsoGroupEnum and reported by its key; a null type gives
     * null.
     */
    @Override
    @Nullable
    public String getContainerargoAcryTypeId() {
        return _unit.getUnitAcryType() == null ? null : ((EquipIsoGroupEnum) _unit.getUnitAcryType()).getKey();
    }

    public String getChassisargoAcryTypeId() {
        return _unit.getUnitChassisAcryType() == null ? null : ((EquipIsoGroupEnum) _unit.getUnitChassisAcryType()).getKey();
    }

    @Override
    public String getContainerargoAcryDescription() {
        return _unit.getUnitAcryDescription();
    }

    public String getChassisargoAcryDescription() {
        return _unit.getUnitChassisAcryDescription();
    }

    /**
     * Reports the required temperature in Celsius as text only when the unit's requires-power flag
     * is Boolean.TRUE. A null or false flag yields null even if reefer requirements exist.
     * Example: power required with a required value of -18.0 gives "-18.0".
     */
    @Override
    @Nullable
    public String getContainerargoReeferTempAsString() {
        Boolean unitRequiredPower = _unit.getUnitRequiresPower();
        if ((unitRequiredPower != null) && unitRequiredPower) {
            return _reeferRqmnts != null && _reeferRqmnts.getRfreqTempRequiredC() != null ? _reeferRqmnts.getRfreqTempRequiredC().toString() : null;
        } else
            return null;

    }

    /**
     * Converts the stored maximum limit through doubleValue into a Float, so the result carries
     * float precision. Null when there are no requirements or no limit.
     */
    @Override
    @Nullable
    public Float getContainerargoUpperReeferTemp() {

        if (_reeferRqmnts != null && _reeferRqmnts.getRfreqTempLimitMaxC() != null)
            return new Float(_reeferRqmnts.getRfreqTempLimitMaxC().doubleValue());
        else
            return null;
    }

    /**
     * Uses the same conversion as the upper limit, but for the minimum.
     */
    @Override
    @Nullable
    public Float getContainerargoLowerReeferTemp() {
        if (_reeferRqmnts != null && _reeferRqmnts.getRfreqTempLimitMinC() != null)
            return new Float(_reeferRqmnts.getRfreqTempLimitMinC().doubleValue());
        else
            return null;
    }

    /**
     * Reads the owner through _unit.getUnitPrimaryUe() rather than the inherited _ue, via that
     * equipment's state. Each missing link returns null.
     */
    @Override
    @Nullable
    public String getContainerargoOwner() {
        if (_unit.getUnitPrimaryUe() == null)
            return null;
        EquipmentState eqs = _unit.getUnitPrimaryUe().getUeEquipmentState();
        ScopedBizUnit bzu = eqs == null ? null : eqs.getEqsEqOwner();
        return bzu == null ? null : bzu.getBzuId();
    }

    /**
     * Follows the same path as the owner getter, but returns the previous operator's id.
     */
    @Override
    @Nullable
    public String getContainerargoPreviousOperator() {
        if (_unit.getUnitPrimaryUe() == null)
            return null;
        EquipmentState eqs = _unit.getUnitPrimaryUe().getUeEquipmentState();
        ScopedBizUnit bzu = eqs == null ? null : eqs.getEqsEqPreviousOperator();
        return bzu == null ? null : bzu.getBzuId();
    }

    /**
     * Follows the same path as the owner id, but returns the business unit's primary key instead
     * of its id.
     */
    @Nullable
    public Serializable getContainerargoOwnerGkey() {
        if (_unit.getUnitPrimaryUe() == null)
            return null;
        EquipmentState eqs = _unit.getUnitPrimaryUe().getUeEquipmentState();
        ScopedBizUnit bzu = eqs == null ? null : eqs.getEqsEqOwner();
        return bzu == null ? null : bzu.getPrimaryKey();
    }

    /**
     * Returns the primary key of the current equipment operator, not the owner.
     */
    @Nullable
    public Serializable getContainerargoEquipmentOperatorGkey() {
        if (_unit.getUnitPrimaryUe() == null)
            return null;
        EquipmentState eqs = _unit.getUnitPrimaryUe().getUeEquipmentState();
        ScopedBizUnit bzu = eqs == null ? null : eqs.getEqsEqOperator();
        return bzu == null ? null : bzu.getPrimaryKey();
    }

    /**
     * Arrival visit gkey taken from the inherited inbound-carrier lookup. The gkey getters here
     * call getCvGkey on the chosen visit directly.
     */
    @Override
    public Serializable getContainerargoArriveVisitGkey() {
        return getInboundCarrier().getCvGkey();
    }

    /**
     * Uses the declared-over-actual choice made by getDeclaredInboundCarrier below; the outbound
     * pair works the same way with getDeclaredOutboundCarrier.
     */
    public Serializable getContainerargoDeclaredInboundVisitGkey() {
        return getDeclaredInboundCarrier().getCvGkey();
    }

    public Serializable getContainerargoDepartVisitGkey() {
        return getOutboundCarrier().getCvGkey();
    }

    public Serializable getContainerargoDeclaredOutboundVisitGkey() {
        return getDeclaredOutboundCarrier().getCvGkey();
    }

    /**
     * Damage records come from the primary equipment, but only when getContainerargoDamage reports
     * TRUE, and that check judges by _ue's severity. Any other or missing severity gives null here
     * rather than an empty array.
     */
    @Nullable
    public ValueHolder[] getContainerargoDamages() {
        if (_unit.getUnitPrimaryUe() == null)
            return null;
        if (Boolean.TRUE.equals(getContainerargoDamage())) {
            return _unit.getUnitPrimaryUe().getUeDamageVao();
        } else
            return null;
    }

    /**
     * Null when the unit has no goods; otherwise returns the goods' declarations as value holders.
     */
    public ValueHolder[] getContainerargoCommodityDeclarations() {
        if (_unit.getUnitGoods() != null)
            return _unit.getUnitGoods().getGdsDeclarationVao();
        else
            return null;
    }


    /**
     * Returns one of three results: FALSE when there is no unit equipment, TRUE for MAJOR or MINOR
     * severity, and null for any other or missing severity. getContainerargoDamages tests
     * Boolean.TRUE.equals, so it treats FALSE and null alike.
     */
    @Override
    @Nullable
    public Boolean getContainerargoDamage() {
        Boolean damage = null;
        if (_ue == null) {
            damage = Boolean.FALSE;
        } else {
            EqDamageSeverityEnum sev = _ue.getUeDamageSeverity();
            if (sev != null && (EqDamageSeverityEnum.MAJOR.equals(sev)
                    || EqDamageSeverityEnum.MINOR.equals(sev)))
                damage = Boolean.TRUE;
        }
        return damage;
    }

    @Override
    @Nullable
    public String getContainerargoOriginalLoadPort() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        return rp == null ? null : rp.getPointId();
    }

    /**
     * Returns the flag-1 reference id of the unit reached through _ufv, not through _unit.
     */
    public String getContainerargoECNNbr() {
        return _ufv.getUfvUnit().getUnitFlag1ReferenceId();
    }

    /**
     * Maps the inherited one-character reefer type to its EDI code with ArgoEdiUtils. When there
     * is no reefer type, it returns null without calling the mapper.
     */
    @Override
    @Nullable
    public String getContainerargoEquipmentRfrType() {
        Character qRfr = getContainerargoQReeferType();
        if (qRfr == null) {
            return null;
        }

        return ArgoEdiUtils.rfrTypeChar2EdiRfrType(qRfr);
    }

    /**
     * Starts from the current slot when the facility visit's last known position is on a vessel,
     * then walks the yard visit's work instructions in list order. Each instruction not yet
     * COMPLETE whose position is on a vessel overwrites the result, so the last such instruction
     * wins. Example: current vessel slot A with pending instructions to a yard slot and then
     * vessel slot B returns B; with no pending vessel instruction, A (or null) stands.
     */
    @Override
    @Nullable
    public String getContainerargoPlannedVesselSlot() {
        String plannedSlot = null;
        if (LocTypeEnum.VESSEL.equals(_uyv.getUyvUfv().getUfvLastKnownPosition().getPosLocType()))
            plannedSlot = getContainerpositionLocSlot();

        List wiList = _uyv.getUyvWiList();

        if (wiList != null) {
            // Null list entries are skipped, and completed instructions are ignored, so finished
            // moves never count as planned slots.
            for (int i = 0; i < wiList.size(); i++) {
                WorkInstruction currentWI = (WorkInstruction) wiList.get(i);
                if (currentWI != null) {
                    WiMoveStageEnum currentMoveStage = currentWI.getWiMoveStage();
                    if (!WiMoveStageEnum.COMPLETE.equals(currentMoveStage)) {
                        LocPosition position = currentWI.getWiPosition();
                        if (LocTypeEnum.VESSEL.equals(position.getPosLocType()))
                            plannedSlot = position.getPosSlot();
                    }
                }
            }
        }
        return plannedSlot;
    }

    /**
     * Null when the facility visit has no final planned position.
     */
    @Nullable
    public String getContainerFinalPlannedPosSlot() {
        String plannedSlot = null;
        if (_ufv.getFinalPlannedPosition() != null)
            plannedSlot = _ufv.getFinalPlannedPosition().getPosSlot();
        return plannedSlot;
    }

    /**
     * Null when the facility visit has no arrival position.
     */
    @Nullable
    public String getContainerargoArrivedSlot() {
        if (_ufv.getUfvArrivePosition() != null)
            return _ufv.getUfvArrivePosition().getPosSlot();
        return null;
    }

    /**
     * The UnLoc getters go from the routing point to its UnLoc record and return that record's id.
     */
    @Nullable
    public String getContainerargoLoadPortUnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    @Nullable
    public String getContainerargoOriginalLoadPortUnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    @Nullable
    public String getContainerargoDischargePort1UnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    @Nullable
    public String getContainerargoDischargePort2UnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    @Override
    @Nullable
    public String getContainerargoOpdPort1UnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    @Override
    @Nullable
    public String getContainerargoOpdPort2UnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    @Override
    @Nullable
    public String getContainerargoOpdPort3UnLoc() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        return rp == null ? null : rp.getPointUnLoc().getUnlocId();
    }

    /**
     * toString on a String returns the same string, so the K code comes back as stored or null;
     * every ScheduleKCode getter below does the same.
     */
    @Override
    @Nullable
    public String getContainerargoLoadPortScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort1ScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort2ScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort1ScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort2ScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort3ScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    @Override
    @Nullable
    public String getContainerargoOriginalLoadPortScheduleKCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        String kCode = rp == null ? null : rp.getPointScheduleKCode();
        return kCode == null ? null : kCode.toString();
    }

    /**
     * The ScheduleDCode getters return the point's schedule D code as stored.
     */
    @Override
    @Nullable
    public String getContainerargoLoadPortScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort1ScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort2ScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort1ScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort2ScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort3ScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    @Override
    @Nullable
    public String getContainerargoOriginalLoadPortScheduleDCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        return rp == null ? null : rp.getPointScheduleDCode();
    }

    /**
     * The SplcCode getters return the point's SPLC code as stored.
     */
    @Override
    @Nullable
    public String getContainerargoLoadPortSplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
        return rp == null ? null : rp.getPointSplcCode();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort1SplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
        return rp == null ? null : rp.getPointSplcCode();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort2SplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        return rp == null ? null : rp.getPointSplcCode();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort1SplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        return rp == null ? null : rp.getPointSplcCode();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort2SplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        return rp == null ? null : rp.getPointSplcCode();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort3SplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        return rp == null ? null : rp.getPointSplcCode();
    }

    @Override
    @Nullable
    public String getContainerargoOriginalLoadPortSplcCode() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        return rp == null ? null : rp.getPointSplcCode();
    }

    /**
     * Check digit of the equipment behind _ue; null when there is no unit equipment.
     */
    public String getContainerargoEquipmentCheckDigit() {
        if (_ue == null) {
            return null;
        }
        return _ue.getUeEquipment().getEqIdCheckDigit();
    }

    /**
     * The Name getters return the place name from the point's UnLoc record.
     */
    @Nullable
    public String getContainerargoLoadPortName() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    @Nullable
    public String getContainerargoDischargePort1Name() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    @Nullable
    public String getContainerargoDischargePort2Name() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort1Name() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort2Name() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort3Name() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    @Nullable
    public String getContainerargoOriginalLoadPortName() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        return rp == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
    }

    /**
     * The Id getters return the routing point's own id. For POD2 and OPT1 to OPT3 these match
     * getContainerargoDischargePort2 and getContainerargoOpdPort1 to Port3 above.
     */
    @Override
    @Nullable
    public String getContainerargoLoadPortId() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOL();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOriginalLoadPortId() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPL();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort1Id() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD1();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoDischargePort2Id() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgPOD2();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort1Id() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT1();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort2Id() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT2();
        return rp == null ? null : rp.getPointId();
    }

    @Override
    @Nullable
    public String getContainerargoOptionalDischargePort3Id() {
        RoutingPoint rp = _routing == null ? null : _routing.getRtgOPT3();
        return rp == null ? null : rp.getPointId();
    }

    /**
     * Unit flex strings pass through unchanged from _unit.
     */
    public String getContainerargoUnitFlexString01() {
        return _unit.getUnitFlexString01();
    }

    public String getContainerargoUnitFlexString02() {
        return _unit.getUnitFlexString02();
    }

    public String getContainerargoUnitFlexString03() {
        return _unit.getUnitFlexString03();
    }

    public String getContainerargoUnitFlexString04() {
        return _unit.getUnitFlexString04();
    }

    public String getContainerargoUnitFlexString05() {
        return _unit.getUnitFlexString05();
    }

    public String getContainerargoUnitFlexString06() {
        return _unit.getUnitFlexString06();
    }

    public String getContainerargoUnitFlexString07() {
        return _unit.getUnitFlexString07();
    }

    public String getContainerargoUnitFlexString08() {
        return _unit.getUnitFlexString08();
    }

    public String getContainerargoUnitFlexString09() {
        return _unit.getUnitFlexString09();
    }

    public String getContainerargoUnitFlexString10() {
        return _unit.getUnitFlexString10();
    }

    public String getContainerargoUnitFlexString11() {
        return _unit.getUnitFlexString11();
    }

    public String getContainerargoUnitFlexString12() {
        return _unit.getUnitFlexString12();
    }

    public String getContainerargoUnitFlexString13() {
        return _unit.getUnitFlexString13();
    }

    /**
     * Returns a fixed four-slot array in this order: facility-visit flex 09, facility-visit flex
     * 10, unit flex 14, unit flex 15. A slot holds null when its field is unset.
     */
    @Override
    public String[] getContainerargoFlexStringsCntr() {
        String[] flexArray = new String[4];
        flexArray[0] = getContainerargoUfvFlexString09();
        flexArray[1] = getContainerargoUfvFlexString10();
        flexArray[2] = getContainerargoUnitFlexString14();
        flexArray[3] = getContainerargoUnitFlexString15();

        return flexArray;
    }

    public String getContainerargoUnitFlexString14() {
        return _unit.getUnitFlexString14();
    }

    public String getContainerargoUnitFlexString15() {
        return _unit.getUnitFlexString15();
    }

    /**
     * Facility-visit flex strings read _ufv rather than _unit.
     */
    public String getContainerargoUfvFlexString01() {
        return _ufv.getUfvFlexString01();
    }

    public String getContainerargoUfvFlexString02() {
        return _ufv.getUfvFlexString02();
    }

    public String getContainerargoUfvFlexString03() {
        return _ufv.getUfvFlexString03();
    }

    public String getContainerargoUfvFlexString04() {
        return _ufv.getUfvFlexString04();
    }

    public String getContainerargoUfvFlexString05() {
        return _ufv.getUfvFlexString05();
    }

    public String getContainerargoUfvFlexString06() {
        return _ufv.getUfvFlexString06();
    }

    public String getContainerargoUfvFlexString07() {
        return _ufv.getUfvFlexString07();
    }

    public String getContainerargoUfvFlexString08() {
        return _ufv.getUfvFlexString08();
    }

    public String getContainerargoUfvFlexString09() {
        return _ufv.getUfvFlexString09();
    }

    public String getContainerargoUfvFlexString10() {
        return _ufv.getUfvFlexString10();
    }

    /**
     * As a precondition, the unit must carry goods, since the bill-of-lading number is read from
     * them without a null check.
     */
    public String getContainerargoBillOfLadingNbr() {
        return _ufv.getUfvUnit().getUnitGoods().getGdsBlNbr();
    }

    /**
     * The waybill number and date come from the unit reached through the facility visit.
     */
    @Nullable
    public String getContainerargoWayBillNbr() {
        return _ufv.getUfvUnit().getUnitWayBillNbr();
    }

    @Nullable
    public Date getContainerargoWayBillDate() {
        return _ufv.getUfvUnit().getUnitWayBillDate();
    }

    /**
     * From here down to getContainerargoBoxStrength, each getter returns null unconditionally.
     * That includes the Seal1 to Seal4 variants, which differ from the SealNbr getters above.
     */
    @Override
    @Nullable
    public Long getContainerargoVisitState() {
        return null;
    }

    @Override
    @Nullable
    public Long getContainerargoTransitState() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoSeal1() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoSeal2() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoSeal3() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoSeal4() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoPositionOnTruck() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoTruckLicense() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoTruckCompany() {
        return null;
    }

    @Override
    public String getContainerargoTruckDriver() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoCustomsAgent() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoExchangeLane() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoImportDelivGroup() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoECn() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoReeferComment() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoDeliveryTask() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoBillOfLading() {
        return null;
    }

    @Override
    @Nullable
    public String getContainerargoBoxStrength() {
        return null;
    }

    /**
     * Delegates to the position reader built in the constructor.
     */
    public Long getContainerpositionGkey() {
        return _positionReader.getContainerpositionGkey();
    }

    public Long getContainerpositionPkey() {
        return _positionReader.getContainerpositionGkey();
    }

    public Character getContainerpositionLocType() {
        return _positionReader.getContainerpositionLocType();
    }

    public String getContainerpositionLocId() {
        return _positionReader.getContainerpositionLocId();
    }

    public String getContainerpositionLocSlot() {
        return _positionReader.getContainerpositionLocSlot();
    }

    /**
     * Maps the door direction to a numeric code: UNKNOWN 0, ANY 1, FWD 2, AFT 3, NORTH 4, SOUTH 5,
     * EAST 6, WEST 7. A missing facility visit, a null direction or any other value also yields 0,
     * so 0 does not tell unknown apart from absent. Example: EAST gives 6.
     */
    public Long getContainerpositionLocOrientation() {
        if (_ufv == null)
            return 0L;

        DoorDirectionEnum doorDirectionEnum = _ufv.getUfvDoorDirection();
        if (DoorDirectionEnum.UNKNOWN.equals(doorDirectionEnum))
            return 0L;
        else if (DoorDirectionEnum.ANY.equals(doorDirectionEnum))
            return 1L;
        else if (DoorDirectionEnum.FWD.equals(doorDirectionEnum))
            return 2L;
        else if (DoorDirectionEnum.AFT.equals(doorDirectionEnum))
            return 3L;
        else if (DoorDirectionEnum.NORTH.equals(doorDirectionEnum))
            return 4L;
        else if (DoorDirectionEnum.SOUTH.equals(doorDirectionEnum))
            return 5L;
        else if (DoorDirectionEnum.EAST.equals(doorDirectionEnum))
            return 6L;
        else if (DoorDirectionEnum.WEST.equals(doorDirectionEnum))
            return 7L;
        else return 0L;
    }

    /**
     * Null when the inherited routing is absent.
     */
    @Nullable
    public String getContainerRoutingPinNbr() {
        return _routing == null ? null : _routing.getRtgPinNbr();
    }

    /**
     * Returns the inherited _lastKnownPosition field as held, not a fresh read from _ufv.
     */
    public LocPosition getContainerLastKnownPosition() {
        return _lastKnownPosition;
    }

    /**
     * Reads the arrival position from the facility visit each time.
     */
    public LocPosition getContainerArrivePosition() {
        return _ufv.getUfvArrivePosition();
    }

    /**
     * Resolves the unit's carriage equipment to a Chassis; null when the unit has no carriage
     * equipment.
     */
    @Nullable
    public Chassis getAttachedChassis() {
        UnitEquipment ue = _unit.getUnitCarriageUe();
        if (ue != null)
            return Chassis.resolveChsFromEq(ue.getUeEquipment());
        else
            return null;
    }

    /**
     * Damage records are returned only when the carriage equipment resolves to a chassis. They
     * come from the carriage unit equipment's mobile damages, not from the Chassis object.
     */
    @Nullable
    public ValueHolder[] getAttachedChassisDamages() {
        UnitEquipment ue = _unit.getUnitCarriageUe();
        if (ue != null) {
            Chassis chassis = Chassis.resolveChsFromEq(ue.getUeEquipment());
            if (chassis != null)
                return ue.getMobileDamagesVao();
        }


        return null;
    }

    /**
     * The weight getters turn kilogram Doubles into text with Double.toString, so 24500.0 becomes
     * "24500.0". The result is null when the weight is unset.
     */
    @Nullable
    public String getContainerWeightAssignedAtGate() {
        Double assignedGateWt = _unit.getUnitGoodsAndCtrWtKgGateMeasured();
        return assignedGateWt == null ? null : assignedGateWt.toString();
    }

    @Nullable
    public String getContainerWeightAssignedAtYard() {
        Double assignedYardWt = _unit.getUnitGoodsAndCtrWtKgYardMeasured();
        return assignedYardWt == null ? null : assignedYardWt.toString();
    }

    @Nullable
    public String getContainerBookedWeight() {
        Double bookedWt = _unit.getUnitGoodsAndCtrWtKgAdvised();
        return bookedWt == null ? null : bookedWt.toString();
    }

    /**
     * Safe weight comes from the unit's primary equipment record; null when there is no such
     * record or no safe weight.
     */
    @Nullable
    public String getContainerSafeWeight() {
        if (_unit.getPrimaryEq() == null)
            return null;
        Double safeWt = _unit.getPrimaryEq().getEqSafeWeightKg();
        return safeWt == null ? null : safeWt.toString();
    }

    /**
     * Condition id of _ue's equipment condition; null when there is no unit equipment or no
     * condition.
     */
    @Nullable
    public String getContainerargoCondition() {
        if (_ue == null)
            return null;
        EquipCondition ueCondition = _ue.getUeConditionID();
        return ueCondition == null ? null : ueCondition.getEqcondId();
    }

    /**
     * The build date is formatted with Date.toString; null when there is no unit equipment or no
     * build date.
     */
    @Nullable
    public String getContainerargoEquipmentBuiltDate() {
        if (_ue == null)
            return null;
        Date buildDate = _ue.getUeEquipment().getEqBuildDate();
        return buildDate == null ? null : buildDate.toString();
    }

    /**
     * CSC expiration is returned as the stored string; null when there is no unit equipment.
     */
    public String getContainerargoEquipmentCSCExpiry() {
        if (_ue == null) {
            return null;
        }

        return _ue.getUeEquipment().getEqCscExpiration();
    }

    /**
     * Calls toString on the unit's primary key directly, so the unit must have one.
     */
    public String getContainerUnitGkey() {
        return _unit.getPrimaryKey().toString();
    }


    /**
     * M&R status id; null when there is no unit equipment or no status.
     */
    @Override
    @Nullable
    public String getContainerargoMnRStatus() {
        if (_ue == null) {
            return null;
        }

        MnrStatus status = _ue.getUeMnrStatus();
        return status == null ? null : status.getMnrstatId();
    }

    @Nullable
    public String getContainerImportDeliveryOrderNbr() {
        return _unit.getUnitImportDeliveryOrder() == null ? null : _unit.getUnitImportDeliveryOrder().getIdoId();
    }

    /**
     * The intended outbound mode and id come from the facility visit's intended outbound carrier
     * visit, reported as the carrier-mode key and the visit id.
     */
    @Nullable
    public String getContainerIntendedObMode() {
        return _ufv.getUfvIntendedObCv() == null ? null : _ufv.getUfvIntendedObCv().getCvCarrierMode().getKey();
    }

    @Nullable
    public String getContainerIntendedObId() {
        return _ufv.getUfvIntendedObCv() == null ? null : _ufv.getUfvIntendedObCv().getCvId();
    }

    /**
     * Reads the declared outbound visit from the unit's routing directly rather than from the
     * inherited _routing.
     */
    @Nullable
    public String getContainerDeclaredObMode() {
        return _unit.getUnitRouting().getRtgDeclaredCv() == null ? null : _unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode().getKey();
    }

    @Nullable
    public String getContainerDeclaredObId() {
        return _unit.getUnitRouting().getRtgDeclaredCv() == null ? null : _unit.getUnitRouting().getRtgDeclaredCv().getCvId();
    }

    /**
     * The declared inbound mode and id come from the unit's declared inbound carrier visit.
     */
    @Nullable
    public String getContainerDeclaredInMode() {
        return _unit.getUnitDeclaredIbCv() == null ? null : _unit.getUnitDeclaredIbCv().getCvCarrierMode().getKey();
    }

    @Nullable
    public String getContainerDeclaredInId() {
        return _unit.getUnitDeclaredIbCv() == null ? null : _unit.getUnitDeclaredIbCv().getCvId();

    }

    @Nullable
    public String getContainerRestowTypeEnumKey() {
        return _ufv.getUfvRestowType() == null ? null : _ufv.getUfvRestowType().getKey();
    }

    /**
     * Follows unit equipment, then arrival order item, then its order, then that order's purpose.
     * Null at any missing link or when the purpose has no id; the description getter below uses
     * the same chain.
     */
    @Override
    public String getOrderPurposeId() {
        if (_ue == null)
            return null;
        OrderPurpose op = null;
        EqBaseOrderItem ueArrivalOrderItem = _ue.getUeArrivalOrderItem();
        if (ueArrivalOrderItem != null && ueArrivalOrderItem.getEqboiOrder() != null) {
            op = ueArrivalOrderItem.getEqboiOrder().getEqoOrderPurpose();
        }
        return op != null && op.getOrderpurposeId() != null ? op.getOrderpurposeId() : null;
    }

    @Override
    public String getOrderPurposeDescription() {
        if (_ue == null)
            return null;
        OrderPurpose op = null;
        EqBaseOrderItem ueArrivalOrderItem = _ue.getUeArrivalOrderItem();
        if (ueArrivalOrderItem != null && ueArrivalOrderItem.getEqboiOrder() != null) {
            op = ueArrivalOrderItem.getEqboiOrder().getEqoOrderPurpose();
        }
        return op != null && op.getOrderpurposeDescription() != null ? op.getOrderpurposeDescription() : null;
    }

    /**
     * Departure counterparts of the order-purpose getters, reading the departure order item
     * instead.
     */
    public String getEdoDepartureOrderPurposeId() {
        if (_ue == null)
            return null;
        OrderPurpose op = null;
        EqBaseOrderItem ueDepartureItem = _ue.getUeDepartureOrderItem();
        if (ueDepartureItem != null && ueDepartureItem.getEqboiOrder() != null) {
            op = ueDepartureItem.getEqboiOrder().getEqoOrderPurpose();
        }
        return op != null && op.getOrderpurposeId() != null ? op.getOrderpurposeId() : null;
    }

    public String getEdoDepartureOrderPurposeDescription() {
        if (_ue == null)
            return null;
        OrderPurpose op = null;
        EqBaseOrderItem ueDepartureItem = _ue.getUeDepartureOrderItem();
        if (ueDepartureItem != null && ueDepartureItem.getEqboiOrder() != null) {
            op = ueDepartureItem.getEqboiOrder().getEqoOrderPurpose();
        }
        return op != null && op.getOrderpurposeDescription() != null ? op.getOrderpurposeDescription() : null;
    }

    /**
     * An explicitly set last free day on the facility visit takes precedence; otherwise the
     * calculated last-free-day date is returned.
     */
    public Date getContainerStorageLastFreeDay() {
        return _ufv.getUfvLastFreeDay() != null ? _ufv.getUfvLastFreeDay() : _ufv.getUfvCalculatedLastFreeDayDate();
    }

    public Date getContainerLineStorageLastFreeDay() {
        return _ufv.getUfvLineLastFreeDay();
    }

    public Date getContainerPowerLastFreeDay() {
        return _ufv.getUfvPowerLastFreeDay();
    }

    /**
     * The controlled-atmosphere and power-time getters read the reefer requirements and return
     * null when there are none.
     */
    public Double getContainerCo2Required() {
        return _reeferRqmnts != null ? _reeferRqmnts.getRfreqCO2Pct() : null;
    }

    public Double getContainerO2Required() {
        return _reeferRqmnts != null ? _reeferRqmnts.getRfreqO2Pct() : null;
    }

    public Double getContainerHumidityRequired() {
        return _reeferRqmnts != null ? _reeferRqmnts.getRfreqHumidityPct() : null;
    }

    public Date getContainerLatestOnPowerTime() {
        return _reeferRqmnts != null ? _reeferRqmnts.getRfreqLatestOnPowerTime() : null;
    }

    /**
     * Returns null unconditionally.
     */
    @Nullable
    public String getUnitRelayFacilityId() {
        return null;
    }

    /**
     * Delegates to the position reader, which may return null.
     */
    @Nullable
    public Point3D getContainerpositionLocPdsCoordinates()
    {
      return _positionReader.getContainerpositionLocPdsCoordinates();
    }

    @Nullable
    public Long getContainerpositionLocSlotOnCarriage()
    {
      return _positionReader.getContainerpositionLocSlotOnCarriage();
    }

    /**
     * Example: with no actual inbound visit and no declared one, the result is the generic truck
     * visit of the unit's complex. With actual visit V1 and declared vessel visit V2, V2 is
     * reported. If the declared visit equals V1 or is not a vessel visit, V1 is reported.
     */
    protected CarrierVisit getDeclaredInboundCarrier() {
        CarrierVisit cv;
        if (_ufv.getUfvActualIbCv() == null) {// no actual inbound visit: declared inbound visit, else the generic truck visit
            if (_unit.getUnitDeclaredIbCv() != null)
                cv = _unit.getUnitDeclaredIbCv();
            else
                cv = CarrierVisit.getGenericTruckVisit(_unit.getUnitComplex());
        } else {
            if (_unit.getUnitDeclaredIbCv() != null &&   // a declared vessel visit other than the actual one wins
                    !_unit.getUnitDeclaredIbCv().equals(_ufv.getUfvActualIbCv()) &&
                    _unit.getUnitDeclaredIbCv().getCvCarrierMode().equals(LocTypeEnum.VESSEL))
                cv = _unit.getUnitDeclaredIbCv();
            else
                cv = _ufv.getUfvActualIbCv();
        }
        return cv;
    }

    /**
     * Precedence runs declared, then actual, then intended, then generic. Example: a declared
     * vessel visit at facility F1 beats an actual outbound truck visit at F2, but loses to an
     * actual visit at F1. With no actual outbound visit, a non-generic declared vessel visit wins
     * outright. Otherwise the intended visit is used, and last the generic visit of the thread's
     * complex (not the unit's complex, as on the inbound side).
     */
    protected CarrierVisit getDeclaredOutboundCarrier() {
        CarrierVisit cv;
        if (_unit.getUnitRouting() != null &&  // a non-generic declared vessel visit at another facility than the actual one wins
                _unit.getUnitRouting().getRtgDeclaredCv() != null &&
                !_unit.getUnitRouting().getRtgDeclaredCv().isGenericCv() &&
                _unit.getUnitRouting().getRtgDeclaredCv().getCvCarrierMode().equals(LocTypeEnum.VESSEL) &&
                !_unit.getUnitRouting().getRtgDeclaredCv().equals(_ufv.getUfvActualObCv()) &&
                (_ufv.getUfvActualObCv() == null ||
                !_unit.getUnitRouting().getRtgDeclaredCv().getCvFacility().equals(_ufv.getUfvActualObCv().getCvFacility()))
                )
            cv = _unit.getUnitRouting().getRtgDeclaredCv();
        else if (_ufv.getUfvActualObCv() != null)
            cv = _ufv.getUfvActualObCv();
        else if (_ufv.getUfvIntendedObCv() != null)
            cv = _ufv.getUfvIntendedObCv();
        else
            cv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
        return cv;
    }
}
