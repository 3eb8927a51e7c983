/*
 * Carries out strip, stuff, transload, off-hire/on-hire and re-export operations on yard
 * containers, each by retiring the unit that holds the container and then creating, reusing or
 * extending another unit that takes over the same container at the same yard position. Every
 * operation follows one order: validate and collect violations, optionally record the service
 * event, move the old visit off its slot with moveUfvBeforeRetiring, retire it and end its storage
 * charge, flush, then build and rectify the replacement. transloadUnit composes stripUnit and
 * stuffUnit, then copies cargo attributes from the original laden unit onto the newly stuffed one.
 * Most public operations finish by opening storage, line-storage or reefer billing events through
 * the static createChg helpers.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;
import com.talbero.inventory.extension.handlers.IOffhireOnhireValidationInterceptionHandler;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Stateless apart from the inherited persistence handle; managers and finders are looked up as
 * beans on each call, so instances hold no per-operation data.
 */
public class TransloadManagerPea extends BaseSessionPea implements TransloadManager {

	@Override
	public void transloadUnit(UnitFacilityVisit inUfv, Container inToCtr) throws BizViolation {

    // Moves the cargo of the laden unit on inUfv into the empty unit holding inToCtr in the same
    // complex: the laden unit is stripped to a new empty unit, the empty one is stuffed to a new
    // full unit, and attributes are then copied from the retired laden unit to the stuffed unit.
    Unit fromUnit = inUfv.getUfvUnit();
    UnitEquipment fromUe = fromUnit.getUnitPrimaryUe();
    Equipment fromEq = fromUe.getUeEquipment();
    ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");

    // check to make sure from unit is laden
    if (FreightKindEnum.MTY.equals(fromUnit.getUnitFreightKind())) {
      // Checked before any lookup so an empty source fails fast with a field violation tied to the
      // transload-from id.
      throw BizViolation.createFieldViolation( InventoryPropertyKeys.TRANSLOAD_FROM_NOT_LADEN, null, InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, fromUnit.getHumanReadableKey()  );
    }
    
    // Check that the carrier visit of the unit is not locked.
    InventoryUtil.validateCvLocked(inUfv, null, false);

    // find to unit if exists
    Unit toUnit = getFndr().findAttachedUnit(fromUnit.getUnitComplex(), inToCtr);
    if (toUnit != null && FreightKindEnum.MTY.equals(toUnit.getUnitFreightKind())) {

      // check to make sure the to unit not already attached to orders
      UnitEquipment toUe = toUnit.getUnitPrimaryUe();
      // An empty unit already attached to a departure order item cannot receive cargo, since the
      // order item of the laden unit is assigned to the stuffed unit later on.
      EqBaseOrderItem eqboi = toUe.getUeDepartureOrderItem();
      if (eqboi != null) {
        throw BizViolation.create(InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED, null, toUnit, fromUnit);
      }

      // check to make sure from unit and to unit are the same state
      if (!fromUnit.getUnitVisitState().equals(toUnit.getUnitVisitState())) {
        throw BizViolation.create(InventoryPropertyKeys.TRANSLOAD_ACTIVE_TO_INACTIVE, null, toUnit.getUnitVisitState(), fromUnit.getUnitVisitState());
      }

      // check to make sure the to unit is in the same location as the from unit
      LocPosition toLoc   = toUnit.findCurrentPosition();
      LocPosition fromLoc = fromUnit.findCurrentPosition();
      // Positions are compared after resolveLocation, so two units in different slots of the same
      // resolved location still pass.
      if(!toLoc.resolveLocation().equals(fromLoc.resolveLocation())){
        throw BizViolation.create(InventoryPropertyKeys.TRANSLOAD_DIFFERENT_LOCATIONS, null, toLoc.getPosName(), fromLoc.getPosName());
      }

      //check to make sure both units can be transloaded
      BizViolation fromUnitBV = srvcMgr.verifyEventAllowed(EventEnum.UNIT_TRANSLOAD, fromUnit);
      BizViolation toUnitBV = srvcMgr.verifyEventAllowed(EventEnum.UNIT_TRANSLOAD, toUnit);
      // append viol
      if (toUnitBV != null && fromUnitBV != null) {
        toUnitBV = toUnitBV.appendToChain(fromUnitBV);
        throw toUnitBV;
      } else if (fromUnitBV != null) {
        throw fromUnitBV;
      } else if (toUnitBV != null) {
        throw toUnitBV;
      }

      UnitFacilityVisit strippedUfv = null;
      String stripNote = "Stripped " + fromUnit.getUnitId() + " to " + toUnit.getUnitId();
      String stuffNote = "Stuffed " + toUnit.getUnitId() + " from " + fromUnit.getUnitId();

      // 1. first strip from unit
      TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
      // stripUnit retires fromUnit and returns the visit of a new MTY unit for the same container,
      // so from here on writes go to strippedUnit while fromUnit is only read for source values.
      strippedUfv = tm.stripUnit(fromUnit.getUnitActiveUfv(), null, false, null, stripNote, true);
      Unit strippedUnit = strippedUfv.getUfvUnit();
      Equipment strippedCtr = strippedUnit.getUeEquipment();
      _hibernateApi.save(strippedUfv);

      // 2. then stuff to unit
      UnitFacilityVisit stuffedUfv = null;


      // The category of the laden unit is passed down so the new full unit keeps it; in the
      // transload path coreStuffUfv uses this category instead of forcing EXPORT.
      stuffedUfv = tm.stuffUnit(toUnit.getUnitActiveUfv(), null, false, null, stuffNote, fromUnit.getUnitCategory(), true);
      Unit stuffedUnit = stuffedUfv.getUfvUnit();
      Equipment stuffedCtr = stuffedUnit.getUeEquipment();

      // copy BL number and reefer requirements from the from unit's goods
      if (fromUnit.getUnitGoods() != null) {
        String blNbr = fromUnit.getUnitGoods().getGdsBlNbr();
        if (blNbr != null) {
          stuffedUnit.getUnitGoods().setGdsBlNbr(blNbr);
        }

        ReeferRqmnts reeferRqmnts = fromUnit.getUnitGoods().getGdsReeferRqmnts();
        if (reeferRqmnts != null) {
          // A copy is set on the stuffed goods so the two units do not share one reefer
          // requirements object.
          reeferRqmnts = reeferRqmnts.makeCopy();
          stuffedUnit.getUnitGoods().setGdsReeferRqmnts(reeferRqmnts);
          Double rfreqTempRequiredC = reeferRqmnts.getRfreqTempRequiredC();
          // A required temperature on a unit whose equipment is not a reefer still marks the
          // stuffed unit as needing power.
          if (rfreqTempRequiredC != null) {
            if (!stuffedUnit.isReefer()) {
              stuffedUnit.updateRequiresPower(true);
            }
          }
        }
      }

      // copy over the planning agent if set
      if (fromUnit.getUnitAgent1() != null) {
        stuffedUnit.updateAgent1(fromUnit.getUnitAgent1());
        // The agent is moved rather than copied: the new empty unit inherited the agent through
        // getBizRoleMap in stripUnit and has it cleared here.
        strippedUnit.updateAgent1(null);
      }

      // copy over the secondary agent if set
      if (fromUnit.getUnitAgent2() != null) {
        stuffedUnit.updateAgent2(fromUnit.getUnitAgent2());
        strippedUnit.updateAgent2(null);
      }
      _hibernateApi.save(stuffedUfv);

      // copy over the POD1 field if set
      RoutingPoint pod = fromUnit.getUnitRouting().getRtgPOD1();

      strippedUnit.getUnitPrimaryUe().setUeDetachTime(ArgoUtils.timeNow());

      stuffedUnit.getUnitPrimaryUe().setUeDetachTime(ArgoUtils.timeNow());

      //update weights of both units
      double tareFromKg = strippedCtr.getEqTareWeightKg();
      double tareToKg   = stuffedCtr.getEqTareWeightKg();
      double bbkKg      = strippedUnit.getUnitGoodsAndCtrWtKg() == null ? 0.0 : strippedUnit.getUnitGoodsAndCtrWtKg();

      // The new empty unit is left carrying only the tare of its own container.
      strippedUnit.setUnitGoodsAndCtrWtKg(tareFromKg);

      double fromUnitTareKg = fromUnit.getUnitEquipment().getEqTareWeightKg();
      // Gross weight is the laden unit's gross minus its own tare plus the receiving container's
      // tare; for example 20000 kg gross, 2200 kg source tare and 3800 kg target tare give 21600
      // kg.
      double weight = fromUnit.getUnitGoodsAndCtrWtKg() - fromUnitTareKg + stuffedUnit.getUnitEquipment().getEqTareWeightKg();
      stuffedUnit.updateGoodsAndCtrWtKg(weight);

      CarrierVisit fromCv = inUfv.getUfvObCv(); // from unit
      // The stuffed visit takes over the outbound carrier visit of the original laden visit passed
      // in as inUfv.
      stuffedUfv.setUfvObCv(fromCv.getCvGkey());

      stuffedUnit.getUnitRouting().setRtgPOD1(pod);


      EqBaseOrder fromUnitBkg = fromUnit.getDepartureOrder(); // order from unit

      ScopedBizUnit fromUnitLine = fromUnit.getUnitLineOperator(); // line op from unit
      ScopedBizUnit toUnitLine = toUnit.getUnitLineOperator(); // line op to unit

      // The departure order moves only when the laden unit has one and a known line operator; with
      // an unknown operator no order is assigned and no violation is raised.
      if (fromUnitBkg != null && !LineOperator.isUnknownLineOperator(fromUnitLine)) {
        // Same line operator on both units: the order item of the laden unit is assigned directly
        // to the stuffed unit's primary equipment.
        if (fromUnitLine.equals(toUnitLine)) {
          stuffedUnit.assignToOrder(fromUnit.getUnitDepartureOrderItem(), stuffedUnit.getPrimaryEq());
        } else {
          // check the pool manager to see if from unit line op can use to unit equipment before assigning
          PoolManager poolMgr = (PoolManager) Roastery.getBean("poolManager");
          // Different line operators: the pool manager decides whether the laden unit's operator
          // may use the target container; if it may, the stuffed unit takes that operator and the
          // order, otherwise it silently keeps its own operator and gets no order.
          boolean eqUseAllowed = poolMgr.eqUseAllowed(ContextHelper.getThreadComplex(), fromUnitLine, null, toUnit.getUnitEquipment());
          if (eqUseAllowed) {
            if (!fromUnitLine.equals(toUnitLine)) {
              stuffedUnit.updateLineOperator(fromUnitLine);
              stuffedUnit.assignToOrder(fromUnit.getUnitDepartureOrderItem(), stuffedUnit.getPrimaryEq());
            }
          }
        }
      }

      if(fromUnit.getUnitIsHazard()){
        stuffedUnit.getUnitGoods().setGdsIsHazardous(true);
      }

      Group fromUnitGroup = fromUnit.getUnitRouting().getRtgGroup();
      if (fromUnitGroup != null) {
        stuffedUnit.getUnitRouting().setRtgGroup(fromUnitGroup);
      }

      //populate the unit special stow if it is present on From unit to the TO unit
      SpecialStow fromUnitSpecialStow = fromUnit.getUnitSpecialStow();
      if (fromUnitSpecialStow != null)
        stuffedUnit.setUnitSpecialStow(fromUnitSpecialStow);

      //transfer oog attributes to new unit
      if(fromUnit.getUnitIsOog()) {

        Long unitOogFront = fromUnit.getUnitOogFrontCm();
        Long unitOogBack = fromUnit.getUnitOogBackCm();
        Long unitOogTop = fromUnit.getUnitOogTopCm();
        Long unitOogLeft = fromUnit.getUnitOogLeftCm();
        Long unitOogRight = fromUnit.getUnitOogRightCm();

        stuffedUnit.setUnitIsOog(fromUnit.getUnitIsOog());
        stuffedUnit.setUnitOogBackCm(unitOogBack);
        stuffedUnit.setUnitOogFrontCm(unitOogFront);
        stuffedUnit.setUnitOogTopCm(unitOogTop);
        stuffedUnit.setUnitOogLeftCm(unitOogLeft);
        stuffedUnit.setUnitOogRightCm(unitOogRight);
        stuffedUnit.setUnitIsOog(true);
      }
      // copy damage info as well
      UnitEquipDamages fromUnitDamages = fromUnit.getUnitDamages();
      if (fromUnitDamages != null) {
        // Damages are cloned for the stripped unit so the new empty unit does not share damage
        // records with the retired one.
        strippedUnit.setUnitDamages(fromUnitDamages.cloneDamages(strippedUnit));
      }

      RoutingPoint pol = fromUnit.getUnitRouting().getRtgPOL();
      stuffedUnit.getUnitRouting().setRtgPOL(pol);

      CarrierVisit ibDeclaredCv=fromUnit.getUnitDeclaredIbCv();
      stuffedUnit.updateDeclaredIbCv(ibDeclaredCv);

      //  Redirect flags from the from unit to the stuffed unit.
      ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
      // Flags held on the retired laden unit are redirected to the stuffed unit through the
      // services manager.
      servicesMgr.redirectFlags(fromUnit, stuffedUnit, true);


      // If IMPDOD info of from unit need to be carried to to-unit.
      if (fromUnit.getUnitGoods() != null) {
          stuffedUnit.getUnitGoods().updateFromGoods(fromUnit.getUnitGoods());
      }

      // The import delivery order is moved, not shared: it is set on the stuffed unit and cleared
      // from the retired laden unit.
      if (fromUnit.getUnitImportDeliveryOrder() != null) {
          stuffedUnit.updateImportDeliveryOrder(fromUnit.getUnitImportDeliveryOrder());
          fromUnit.updateImportDeliveryOrder(null);
      }
      //To handle BL numbers during transloading to empties
      if (fromUnit.getUnitGoods() != null) {
        String blNbr = fromUnit.getUnitGoods().getGdsBlNbr();
        if (stuffedUnit.getUnitGoods() != null) {
          if (blNbr != null) {
            // The bill of lading link is assigned to the stuffed goods and removed from the laden
            // unit's goods, so the BL ends up on only one unit.
            stuffedUnit.getUnitGoods().assignUnitBl(blNbr);
            fromUnit.getUnitGoods().removeUnitBillOfLading(blNbr);
          }
        }
      }

      //write changes out to db
      _hibernateApi.save(strippedUnit);
      _hibernateApi.save(stuffedUnit);
      _hibernateApi.flush();

      // record events for service emptied and service stuffed
      srvcMgr.recordEvent(EventEnum.UNIT_TRANSLOAD, null, null, null, strippedUnit);
      srvcMgr.recordEvent(EventEnum.UNIT_TRANSLOAD, null, null, null, stuffedUnit);

    } else {
		  // Reached when no unit is attached to inToCtr or the attached unit is not MTY.
		  throw BizViolation.create(InventoryPropertyKeys.TRANSLOAD_MTY_NOT_FOUND, null, inToCtr.getEqIdFull());
    }

	}

  @Override
  public UnitFacilityVisit stripUnit(UnitFacilityVisit inStrippedUfv, Map inAdditionalUpdates,
                                     boolean inKeepGoodsAsBreakBulk, String inBBlkId,
                                     String inNote)
          throws BizViolation {
        // Defaults inIsTransload to false, so the plain UNIT_STRIP event is used.
        return stripUnit(inStrippedUfv, inAdditionalUpdates, inKeepGoodsAsBreakBulk, inBBlkId, inNote,
                false);
  }

  @Override
  public UnitFacilityVisit stripUnit(UnitFacilityVisit inStrippedUfv, Map inAdditionalUpdates,
                                     boolean inKeepGoodsAsBreakBulk, String inBBlkId,
                                     String inNote, boolean inIsTransload)
          throws BizViolation {
    // Supplies an empty FieldChanges, meaning no event flex fields and no export booking key are
    // passed on.
    return stripUnit(inStrippedUfv, inAdditionalUpdates, inKeepGoodsAsBreakBulk, inBBlkId, inNote, inIsTransload,
                     new FieldChanges());
  }

	@Override
  public UnitFacilityVisit stripUnit(UnitFacilityVisit inStrippedUfv, Map inAdditionalUpdates,
                                     boolean inKeepGoodsAsBreakBulk, String inBBlkId, String inNote,
                                     boolean inIsTransload, FieldChanges inFieldChanges)
      throws BizViolation {
    // Retires the laden unit on inStrippedUfv and returns the visit of a new MTY STORAGE unit for
    // the same container at the same slot; with inKeepGoodsAsBreakBulk a breakbulk unit also
    // receives the original goods.
    Unit strippedUnit = inStrippedUfv.getUfvUnit();
    String unitFromId = strippedUnit.getHumanReadableKey();
    // ensureGoods is used instead of the plain getter; the null check below still treats missing
    // goods as not laden.
    GoodsBase strippedGoods = strippedUnit.ensureGoods();

    CarrierVisit actualIbCv = inStrippedUfv.getUfvActualIbCv();
    CarrierVisit declaredIbCv = strippedUnit.getUnitDeclaredIbCv();
    ScopedBizUnit lineOp = strippedUnit.getUnitLineOperator();

    IEventType serviceStrip = null;
    Map eventFlexFields=null;
    // Event flex fields come only from the EVENT_FLEX_FIELDS change, if present, and are passed to
    // both strip events.
    FieldChange eventFlexFieldsFc = inFieldChanges.getFieldChange(ArgoBizMetafield.EVENT_FLEX_FIELDS);
    if(eventFlexFieldsFc != null){
      eventFlexFields = (Map)eventFlexFieldsFc.getNewValue();
    }

    ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
    boolean isInheritRetiredUnitIb = false;
    final CodedConfig setting = InventoryConfig.INHERIT_PROPERTY_FROM_RETIRED_UNIT;
    // A transload records UNIT_TRANSLOAD_STRIP; only a plain strip consults the
    // INHERIT_PROPERTY_FROM_RETIRED_UNIT setting, whose STRIP_RETAIN_IB_ACTUAL value makes the new
    // empty visit keep the old actual inbound carrier visit.
    if (inIsTransload) {
      serviceStrip = EventEnum.UNIT_TRANSLOAD_STRIP;
    } else {
      serviceStrip = EventEnum.UNIT_STRIP;
      isInheritRetiredUnitIb = setting.isSetTo("STRIP_RETAIN_IB_ACTUAL",ContextHelper.getThreadUserContext());
    }
    BizViolation bv = null;
    // check in yard
    if (!UfvTransitStateEnum.S40_YARD.equals(inStrippedUfv.getUfvTransitState())) {
      // Each check passes the violation built so far into the new one, so every failing check of
      // this group is thrown together as one chain.
      bv = BizViolation.create(InventoryPropertyKeys.NOT_INYARD, bv, serviceStrip, unitFromId);
    }

    // check to make sure from unit is laden
    if (strippedGoods == null || FreightKindEnum.MTY.equals(strippedUnit.getUnitFreightKind())) {
      bv = BizViolation.createFieldViolation( InventoryPropertyKeys.TRANSLOAD_FROM_NOT_LADEN, bv, InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, strippedUnit.getHumanReadableKey());
    }

    Equipment eq = strippedUnit.getPrimaryEq();
    // check containerized
    if (eq == null || !EquipClassEnum.CONTAINER.equals(eq.getEqClass())) {
      bv = BizViolation.create(InventoryPropertyKeys.TRANSLOAD_NOT_CONTAINERIZED, bv, unitFromId);
    }

    // Kept before the container check's outcome is known, so a non-container unit yields null
    // rather than a null dereference in the breakbulk event note.
    String eqFullId = eq != null ? eq.getEqIdFull() : null;

    //check load lot attached or not
    InventoryCargoManager cargoManager = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
    if (cargoManager.hasUnitAttachedCargoLots(strippedUnit)) {
      bv = BizViolation.create(InventoryPropertyKeys.UNIT_HAS_MANIFESTED_LOTS_CANNOT_BE_STRIPPED, bv, unitFromId);
    }

    if (bv != null) {
      throw bv;
    }

    // A failure of the outbound visit validation is appended to the chain and thrown; bv is null
    // here because the earlier group has already thrown otherwise.
    try {
      UnitUtils.validateUfvObCv(strippedUnit);
    }  catch (BizViolation inBizViolation) {
      bv = inBizViolation.appendToChain(bv);
    }
      if (bv != null) {
        throw bv;
      }

    bv = srvcMgr.verifyEventAllowed(serviceStrip, strippedUnit);
    if (bv != null) {
      throw bv;
    }

    // The strip event is recorded on the old unit before it is moved and retired, carrying the
    // note, additional updates and flex fields.
    srvcMgr.recordEvent(serviceStrip, inNote, null, null, null, strippedUnit, inAdditionalUpdates, null, null, null, eventFlexFields, null);

    // Returns the old slot, which the new empty unit and the breakbulk unit reuse; Boolean false
    // suppresses the extra yard-move event.
    LocPosition oldPos = moveUfvBeforeRetiring(inStrippedUfv, "Moved by strip unit operation.", Boolean.valueOf(false));
    //before retiring save the power
    Boolean strippedUnitRequiresPower = strippedUnit.getUnitRequiresPower();
    Boolean strippedUnitWantPowered = strippedUnit.getUnitWantPowered();
    strippedUnit.makeRetired();
    // retire the from UFV
    inStrippedUfv.setUfvTimeOut(inStrippedUfv.getUfvTimeComplete());
    UnitEventExtractManager.updateStorageEventEndTime(inStrippedUfv, ChargeableUnitEventTypeEnum.STORAGE);

    // Flush before creating the new unit.
    _hibernateApi.flush();

    Facility facility = inStrippedUfv.getUfvFacility();
    // The new unit takes the old position, the stripped unit's line operator and its first agent
    // as AGENT role.
    UnitFacilityVisit newCtrUfv = getMgr().createYardBornUnitWithLineOp(eq, oldPos, "Created by strip unit operation.", lineOp, getBizRoleMap(strippedUnit));
    if(isInheritRetiredUnitIb) {
      newCtrUfv.setUfvActualIbCv(inStrippedUfv.getUfvActualIbCv());
    }
    Unit newCtrUnit = newCtrUfv.getUfvUnit();

    newCtrUnit.setUnitCategory(UnitCategoryEnum.STORAGE);
    newCtrUnit.setUnitDeckRqmnt(VslDeckRqmntEnum.EITHER);
    newCtrUnit.setUnitFreightKind(FreightKindEnum.MTY);
    // After stripping the new unit weighs only its tare.
    newCtrUnit.setUnitWeightToTareWeight();
    newCtrUnit.setUnitLineOperator(strippedUnit.getUnitLineOperator());

    // detach chassis if there and attach it to the new empty unit.
    UnitEquipment carriage = strippedUnit.getUnitCarriageUe();
    // Every undetached CARRIAGE equipment is detached from the stripped unit, and the chassis of
    // the carriage found first is attached to the new empty unit.
    if (carriage != null) {
      Equipment chassis = carriage.getUeEquipment();
      String eventNote = ArgoUtils.getUserMessageTranslator().getMessage(InventoryPropertyKeys.CHASSIS_DETACHED);
      Set<UnitEquipment> ueSet = strippedUnit.getUnitUeSet();
      if (ueSet != null) {
        for (UnitEquipment ue : ueSet) {
          if (EqUnitRoleEnum.CARRIAGE.equals(ue.getUeEqRole())
              && ue.hasNotBeenDetached()) {
            ue.detach(ue.getUeEquipment().getEqIdFull() + ": " + eventNote, Boolean.valueOf(false));
          }
        }
      }
      // skip validation of the attach for SNX data source
      boolean isValidated = !DataSourceEnum.SNX.equals(ContextHelper.getThreadDataSource());
      newCtrUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, true, isValidated, false);
    }

    // copy damage info as well
    UnitEquipDamages strippedUnitDamages = strippedUnit.getDamages((eq));
    if (strippedUnitDamages != null) {
      UnitEquipDamages newCtrUnitDamages = strippedUnitDamages.cloneDamages();

      newCtrUnit.attachDamages(eq, newCtrUnitDamages);
    }

      EventManager em = (EventManager) Roastery.getBean("eventManager");
      EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_CREATE);
      em.getMostRecentEventByType(
              resolvedEventType,
              newCtrUnit);

    // Billing extract: create change-to-storage event via exporter
    Map<String, String> flexFieldsMap = getMappedCueFlexFields();
    createChgStorageEvent(newCtrUfv, newCtrUnit, flexFieldsMap); 
    
    // Billing extract: create change-to-LineStorage event via exporter
    createChgLineStorageEvent(newCtrUfv, newCtrUnit, flexFieldsMap);
    
    // If Transloading, also record UNIT_TRANSLOAD_TO_EMPTY
    if (inIsTransload && eq != null) {
      newCtrUnit.recordUnitEvent(EventEnum.UNIT_TRANSLOAD_TO_EMPTY, null, inNote);
    }

    // Assign additional properties from UI. InVal for property format, Unit can throw BV
    if (inAdditionalUpdates != null) {
      FieldChanges userEnteredFieldChanges = new FieldChanges(inAdditionalUpdates);
      newCtrUnit.applyFieldChanges(userEnteredFieldChanges);
    }

    // if user request keeping payload as breakbulk, create bbk now
    if (inKeepGoodsAsBreakBulk) {
      // The breakbulk option needs a goods id; a null id throws a required-field violation.
      if(inBBlkId == null ){
        bv = BizViolation.create( FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, "Goods Id");
      }
      if (bv != null) {
        throw bv;
      }

      // The breakbulk unit takes the stripped unit's declared inbound and outbound carrier visits
      // and is advised at a position built from the actual inbound carrier visit.
      Unit breakBulkUnit = Unit.createBreakbulkUnit(
              strippedUnit.getUnitComplex(),
              declaredIbCv,
              inStrippedUfv.getUfvObCv(),
              inBBlkId);

      UnitFacilityVisit newBbkUfv = breakBulkUnit.adviseToFacility(facility, LocPosition.createLocPosition(actualIbCv, null, null), inStrippedUfv.getUfvObCv());
      breakBulkUnit.setUnitCategory(strippedUnit.getUnitCategory());
      breakBulkUnit.setUnitDeckRqmnt(strippedUnit.getUnitDeckRqmnt());
      double tareKg = strippedUnit.getUnitPrimaryUe().getUeEquipment().getEqTareWeightKg();
      if (strippedUnit.getUnitGoodsAndCtrWtKg() != null ) {
        // Goods-only weight is gross minus tare, for example 18000 kg gross and 2200 kg tare give
        // 15800 kg; with no gross weight on record the breakbulk weight is left unset.
        double weight = strippedUnit.getUnitGoodsAndCtrWtKg() - tareKg;
        breakBulkUnit.setUnitGoodsAndCtrWtKg(weight);
      }
      breakBulkUnit.setUnitLineOperator(strippedUnit.getUnitLineOperator());
      breakBulkUnit.setUnitRequiresPower(strippedUnitRequiresPower);
      breakBulkUnit.setUnitRouting(strippedUnit.getUnitRouting());
      breakBulkUnit.setUnitSpecialStow(strippedUnit.getUnitSpecialStow());
      breakBulkUnit.setUnitWantPowered(strippedUnitWantPowered);
      // The two goods records swap owners: the breakbulk unit receives the original goods, while
      // the retired unit gets the breakbulk's fresh goods carrying copies of the main fields; both
      // sides of each link are set so they stay consistent.
      GoodsBase simpleGoods = breakBulkUnit.getUnitGoods();
      if(strippedGoods != null) {
        simpleGoods.setGdsCommodity(strippedGoods.getGdsCommodity());
        simpleGoods.setGdsShipperBzu(strippedGoods.getGdsShipperBzu());
        simpleGoods.setGdsConsigneeBzu(strippedGoods.getGdsConsigneeBzu());
        simpleGoods.setGdsDestination(strippedGoods.getGdsDestination());
        simpleGoods.setGdsIsHazardous(strippedGoods.getGdsIsHazardous());
        strippedGoods.setGdsUnit(breakBulkUnit);
      }
      strippedUnit.setUnitGoods(simpleGoods);
      simpleGoods.setGdsUnit(strippedUnit);
      breakBulkUnit.setUnitGoods(strippedGoods);

      // move the new breakbulk UFV into the yard at the stripped unit's slot
      RectifyParms parms = new RectifyParms();
      parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
      parms.setTimeIn(inStrippedUfv.getUfvTimeIn());
      parms.setSlot(oldPos.getPosSlot());
      parms.setEraseHistory(false);   // Keep existing unit history
      newBbkUfv.rectify(parms);

      // The breakbulk unit gets its own UNIT_STRIP event naming the container it came from.
      srvcMgr.recordEvent(EventEnum.UNIT_STRIP, "stripped from " + eqFullId, null, null, null, breakBulkUnit, inAdditionalUpdates, null, null, null, eventFlexFields, null);

      // Billing extract: create storage event via exporter
      createChgStorageEvent(newBbkUfv, breakBulkUnit, flexFieldsMap);

      // Billing extract: create line-storage event via exporter
      createChgLineStorageEvent(newBbkUfv, breakBulkUnit, flexFieldsMap);
    }

    // The breakbulk visit, when created, is not returned; callers receive the new empty container
    // visit.
    return newCtrUfv;
  }

  @Override
  public UnitFacilityVisit stuffUnit(UnitFacilityVisit inEmptyUfv, Map inAdditionalUpdates, boolean inStuffBreakbulkIntoUnit, String inBBlkId, String inNote)
          throws BizViolation {
    // Defaults to a non-transload stuff with no category, which makes the full unit EXPORT.
    return stuffUnit(inEmptyUfv, inAdditionalUpdates, inStuffBreakbulkIntoUnit, inBBlkId, inNote,
                     null, false);
  }

  @Override
  public UnitFacilityVisit stuffUnit(UnitFacilityVisit inEmptyUfv, Map inAdditionalUpdates,
                                     boolean inStuffBreakbulkIntoUnit, String inBBlkId, String inNote,
                                     UnitCategoryEnum inCategory, boolean inIsTransload)
          throws BizViolation {

    // Supplies an empty FieldChanges, so no booking key or flex fields are used.
    return stuffUnit(inEmptyUfv, inAdditionalUpdates, inStuffBreakbulkIntoUnit, inBBlkId, inNote,
                     inCategory, inIsTransload, new FieldChanges());
  }

	@Override
  public UnitFacilityVisit stuffUnit(UnitFacilityVisit inEmptyUfv, Map inAdditionalUpdates,
                                     boolean inStuffBreakbulkIntoUnit, String inBBlkId, String inNote,
                                     UnitCategoryEnum inCategoryEnum, boolean inIsTransload,
                                     FieldChanges inFieldChanges)
      throws BizViolation {

	  // With inStuffBreakbulkIntoUnit, inBBlkId must match exactly one BBK visit in the yard; zero
	  // or several matches both raise TRANSLOAD_BBK_NOT_FOUND.
	  UnitFacilityVisit bbkUfv;
		if (inStuffBreakbulkIntoUnit) {
			DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, inBBlkId))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.BBK))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));

			List foundBbks = _hibernateApi.findEntitiesByDomainQuery(dq);
			if (foundBbks.size() != 1) {
				throw BizViolation.create(InventoryPropertyKeys.TRANSLOAD_BBK_NOT_FOUND, null, inBBlkId, inEmptyUfv.getUfvUnit().getUnitId());
			}
			bbkUfv = (UnitFacilityVisit) foundBbks.get(0);
		} else {
			bbkUfv = null;
		}
    Map eventFlexFields=null;
    FieldChange eventFlexFieldsFc = inFieldChanges.getFieldChange(ArgoBizMetafield.EVENT_FLEX_FIELDS);
    if (eventFlexFieldsFc != null) {
      eventFlexFields = (Map) eventFlexFieldsFc.getNewValue();
    }
      ServicesManager srvcMgr  = (ServicesManager) Roastery.getBean("servicesManager");
    IEventType serviceStuff = null;

    if (inIsTransload) {
      serviceStuff = EventEnum.UNIT_TRANSLOAD_TO_FULL;
    } else {
      serviceStuff = EventEnum.UNIT_STUFF;
    }

    BizViolation bv = null;
    UnitFacilityVisit stuffedUfv = null;
    // An optional export booking key arrives as a string in the field changes and is converted to
    // a gkey; a non-numeric value fails with NumberFormatException.
    String orderKey = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING, inFieldChanges);
    Long orderGkey = null;
    if (StringUtils.isNotEmpty(orderKey)) {
      orderGkey = new Long(orderKey);
    }

    IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
    ValueObject ordVO = null;
    ScopedBizUnit agentOne = null;
    if (orderGkey != null) {
      ordVO = argoOrderMgr.getOrderDetails(orderGkey.toString());
    }
    // For a BOOK order the vessel visit's lock is checked before anything changes; the order's
    // first agent is also kept and applied to the full unit.
    if (ordVO != null) {
      EquipmentOrderSubTypeEnum eqboSubType = (EquipmentOrderSubTypeEnum)ordVO.getFieldValue(InventoryField.EQBO_SUB_TYPE);
      Object cvGkey = null;
      if(EquipmentOrderSubTypeEnum.BOOK.equals(eqboSubType))
        cvGkey = ordVO.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);

      if (cvGkey != null) {
        CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, (Serializable) cvGkey);
        if (cv != null) {
          cv.validateCvLocked();
        }
      }
      agentOne = (ScopedBizUnit) ordVO.getFieldValue(InventoryBizMetafield.UNIT_AGENT1_KEY);
    }
    // A transload passes the category and note but never an order, while a plain stuff passes the
    // booking gkey so coreStuffUfv can reuse an advised export visit.
    if (inIsTransload) {
      stuffedUfv = coreStuffUfv(inEmptyUfv, bbkUfv, inCategoryEnum, inIsTransload, null, inNote);
    } else {
      stuffedUfv = coreStuffUfv(inEmptyUfv, bbkUfv, null, false, orderGkey);
    }
    Unit unit = stuffedUfv.getUfvUnit();
    // The order item is read from the empty unit, which coreStuffUfv has already retired, and
    // assigned to the new full unit's equipment.
    unit.assignToOrder(inEmptyUfv.getUfvUnit().getUnitDepartureOrderItem(), inEmptyUfv.getUfvUnit().getPrimaryEq());
    if (agentOne != null) {
      unit.setUnitAgent1(agentOne);
    }
    // The service event is verified on the new full unit, after the old one has already been
    // retired.
    bv = srvcMgr.verifyEventAllowed(serviceStuff, unit);
    if (bv != null) {
      throw bv;
    }
    srvcMgr.recordEvent(serviceStuff, inNote, null, null, null, unit, inAdditionalUpdates, null, null, null, eventFlexFields, null);

    // Billing extract: create storage event via exporter
    Map<String, String> flexFieldsMap = getMappedCueFlexFields();
    createChgStorageEvent(stuffedUfv, unit, flexFieldsMap);
    
    // Billing extract: create Line storage event via exporter
    createChgLineStorageEvent(stuffedUfv, unit, flexFieldsMap);
    
		return stuffedUfv;
	}

  @Override
  public UnitFacilityVisit offHireOnHireUnit(UnitFacilityVisit inUfv, Map inAdditionalUpdates, String inNote, Date inApplyDate)
    throws BizViolation {

    // All checks, retirement and creation happen in coreOnHireOffHireUfv; this method then applies
    // caller updates and copies data from the retired unit.
    UnitFacilityVisit newUfv = coreOnHireOffHireUfv(inUfv, inApplyDate);
    Unit unit = newUfv.getUfvUnit();

    // Assign additional properties from UI. InVal for property format, Unit can throw BV
    FieldChanges userEnteredFieldChanges = null;
    if (inAdditionalUpdates != null) {
      userEnteredFieldChanges = new FieldChanges(inAdditionalUpdates);
      unit.applyFieldChanges(userEnteredFieldChanges);
    }
    // VGM details, gross weight source and actual inbound and outbound carrier visits are copied
    // from the retired unit and visit onto the new ones.
    setVgmDetails(inUfv.getUfvUnit(), unit);
    setGrossWeightSource(inUfv.getUfvUnit(),unit);
    newUfv.setUfvActualIbCv(inUfv.getUfvActualIbCv());
    newUfv.setUfvActualObCv(inUfv.getUfvActualObCv());
    // Billing extract: create incremental events
    Map<String, String> flexFieldsMap = getMappedCueFlexFields();
    // Besides storage and line-storage, on-hire also opens a reefer charge when the new unit is a
    // reefer.
    createChgStorageEvent(newUfv, unit, flexFieldsMap);
    createChgLineStorageEvent(newUfv, unit, flexFieldsMap);
    createChgReeferEvent(newUfv, unit, flexFieldsMap);
    
    return newUfv;
  }
  /**
   * Copies VGM entity, verification date and verified gross weight from the old unit to the new
   * one.
   */
  private void setVgmDetails(Unit inOldUnit, Unit inNewUnit){
    inNewUnit.setUnitVgmEntity(inOldUnit.getUnitVgmEntity());
    inNewUnit.setUnitVgmVerifiedDate(inOldUnit.getUnitVgmVerifiedDate());
    inNewUnit.setUnitGoodsAndCtrWtKgVerfiedGross(inOldUnit.getUnitGoodsAndCtrWtKgVerfiedGross());
  }

  private void setGrossWeightSource(Unit inOldUnit,Unit inNewUnit){

      // Copies the source of the gross weight figure so it follows the container onto its new
      // unit.
      inNewUnit.setUnitGrossWeightSource(inOldUnit.getUnitGrossWeightSource());
  }
  /**
	 * Finds the empty container in the yard by id, retires its unit and attaches the container
   * to the breakbulk unit at the yard position of the empty unit.
	 */
	@Override
	public UnitFacilityVisit stuffBreakbulk(UnitFacilityVisit inBreakbulkUfv, Map inAdditionalUpdates, String inEmptyId, String inNote)
		throws BizViolation {
		// The empty is looked up by its equipment lookup key, MTY freight kind and yard transit
		// state.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ_ID, Equipment.getEqLookupKey(inEmptyId)))
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY))
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));

		// A missing match throws TRANSLOAD_MTY_NOT_FOUND; uniqueness of the match is left to
		// getUniqueEntityByDomainQuery.
		UnitFacilityVisit emptyUfv = (UnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
		if (emptyUfv == null) {
			throw BizViolation.create(InventoryPropertyKeys.TRANSLOAD_MTY_NOT_FOUND, null, inEmptyId);
		}
		// With a breakbulk visit given, coreStuffUfv returns that same visit, now FCL and carrying
		// the container.
		UnitFacilityVisit stuffedUfv = coreStuffUfv(emptyUfv, inBreakbulkUfv);
		Unit unit = stuffedUfv.getUfvUnit();

    // Assign additional properties from UI. InVal for property format, Unit can throw BV
    FieldChanges userEnteredFieldChanges = null;
    if (inAdditionalUpdates != null) {
      userEnteredFieldChanges = new FieldChanges(inAdditionalUpdates);
      unit.applyFieldChanges(userEnteredFieldChanges);
    }

    // The stuff event on the breakbulk unit carries the user's field changes, or null when none
    // were given.
    unit.recordUnitEvent(EventEnum.UNIT_STUFF, userEnteredFieldChanges, inNote);

		return stuffedUfv;
	}

	@Override
	public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inEmptyUfv, UnitFacilityVisit inBbkUfv) throws BizViolation {
    // Plain stuff with no category and no transload flag.
    return coreStuffUfv(inEmptyUfv, inBbkUfv, null, false);
  }

  @Override
  public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inEmptyUfv, UnitFacilityVisit inBbkUfv, UnitCategoryEnum inCategoryEnum, boolean inIsTransload)
      throws BizViolation {
    // Adds no order gkey, so no advised export visit is looked up.
    return coreStuffUfv(inEmptyUfv, inBbkUfv, inCategoryEnum, inIsTransload, null);
  }

	@Override
	public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inEmptyUfv, UnitFacilityVisit inBbkUfv, UnitCategoryEnum inCategoryEnum, boolean inIsTransload, Long inOrderGkey)
		throws BizViolation {
	  // Adds no note, so a transload event note falls back to the container id.
	  return coreStuffUfv(inEmptyUfv, inBbkUfv, inCategoryEnum, inIsTransload, inOrderGkey, null);
	}

	public UnitFacilityVisit coreStuffUfv(UnitFacilityVisit inEmptyUfv, UnitFacilityVisit inBbkUfv, UnitCategoryEnum inCategoryEnum, boolean inIsTransload, Long inOrderGkey, String inNote)
    throws BizViolation {

		// Retires the empty unit on inEmptyUfv and returns either a full unit at its slot or, when
		// inBbkUfv is given, the breakbulk visit with the container attached.
		Unit emptyUnit = inEmptyUfv.getUfvUnit();
		Unit bbkUnit = inBbkUfv == null ? null : inBbkUfv.getUfvUnit();

    // get chassis and chassis accessory if they are there.
    UnitEquipment emptyCarriage = emptyUnit.getUnitCarriageUe();
    UnitEquipment emptyChsAccessory = emptyUnit.getAccessoryOnChs();

    ServicesManager srvcMgr  = (ServicesManager) Roastery.getBean("servicesManager");

    String emptyUnitId = emptyUnit.getHumanReadableKey();
    BizViolation bv = null;
		// check in yard
		if (!UfvTransitStateEnum.S40_YARD.equals(inEmptyUfv.getUfvTransitState())) {
			bv = BizViolation.create(InventoryPropertyKeys.NOT_INYARD, bv, EventEnum.UNIT_STUFF.getId(), emptyUnitId);
		}

		// check to make sure the empty unit is not laden
		if (FreightKindEnum.FCL.equals(emptyUnit.getUnitFreightKind())) {
		  bv = BizViolation.createFieldViolation( InventoryPropertyKeys.TRANSLOAD_TO_NOT_EMPTY, bv, InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, emptyUnitId);

		}

		Equipment eq = emptyUnit.getPrimaryEq();
		// check containerized
		if (eq == null || !EquipClassEnum.CONTAINER.equals(eq.getEqClass())) {
		  bv = BizViolation.create(InventoryPropertyKeys.TRANSLOAD_NOT_CONTAINERIZED, bv, emptyUnitId);
		}

        if (bv != null) {
          throw bv;
        }

        // Event permission is checked on the empty unit, using the transload-to-full event for
        // transloads and UNIT_STUFF otherwise.
        if (inIsTransload) {
          bv = srvcMgr.verifyEventAllowed(EventEnum.UNIT_TRANSLOAD_TO_FULL, emptyUnit);
        } else {
          bv = srvcMgr.verifyEventAllowed(EventEnum.UNIT_STUFF, emptyUnit);
        }
        if (bv != null) {
          throw bv;
        }

    // Frees the empty unit's slot and keeps the old position for the new full unit or breakbulk.
    LocPosition oldPos = moveUfvBeforeRetiring(inEmptyUfv, "Moved by stuff unit operation.", Boolean.valueOf(false));
		emptyUnit.detachCarriage("detach carriage before retiring");
		emptyUnit.makeRetired();
    // retire the from UFV
    inEmptyUfv.setUfvTimeOut(inEmptyUfv.getUfvTimeComplete());
    UnitEventExtractManager.updateStorageEventEndTime(inEmptyUfv,ChargeableUnitEventTypeEnum.STORAGE);
    if (inIsTransload && eq != null) {
      // Without a caller note, the transload event on the retired empty unit reads "stuffed to"
      // followed by the full container id.
      String stuffNote = inNote != null ? inNote : "stuffed to " + eq.getEqIdFull();
      emptyUnit.recordUnitEvent(EventEnum.UNIT_TRANSLOAD_STUFF, null, stuffNote);
    }

    // Flush before creating the new unit.
    _hibernateApi.flush();

    // copy damage info as well
    UnitEquipDamages emptyUnitDamages = emptyUnit.getDamages(eq);
    UnitEquipDamages fullUnitUnitDamages = null;
    if (emptyUnitDamages != null) {
      fullUnitUnitDamages = emptyUnitDamages.cloneDamages();
    }
    if (inBbkUfv == null) {
      UnitFacilityVisit fullUfv = null;
      // see if we need to get an already advised ufv by the order's outbound carrier visit
      if (inOrderGkey != null) {
        // Only when an order gkey is given: an already advised export visit on the order's
        // outbound visit is reused instead of creating a new unit.
        fullUfv = getAdvisedUfvByEqoObCv(inEmptyUfv, inOrderGkey);
      }
      // either fullUfv is still null or it is an already advised ufv
      if (fullUfv == null) {
        // A newly created unit is not rectified yet; its category, freight kind and weight are set
        // first and the rectify below places it.
        fullUfv = getMgr().createUnitWithoutRectify(eq, oldPos, "Created by stuff unit operation.", null, getBizRoleMap(emptyUnit));
      }
      Unit fullUnit = fullUfv.getUfvUnit();
      if (inIsTransload) {
        fullUnit.setUnitCategory(inCategoryEnum);
      } else {
        fullUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
      }

			fullUnit.setUnitDeckRqmnt(VslDeckRqmntEnum.EITHER);
			fullUnit.setUnitFreightKind(FreightKindEnum.FCL);
			// The new full unit starts at tare weight; the cargo weight is set by the caller where
			// needed, as transloadUnit does.
			fullUnit.setUnitWeightToTareWeight();
			fullUnit.setUnitLineOperator(emptyUnit.getUnitLineOperator());

            // Rectify moves the full visit into the yard at the old position before chassis and
            // accessory are reattached.
            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setPosition(oldPos);
            fullUfv.rectify(parms);
        if (emptyCarriage != null) {
          fullUnit.attachCarriage(emptyCarriage.getUeEquipment());
        }

        if (emptyChsAccessory != null) {
          fullUnit.attachAccessoryOnChassis(emptyChsAccessory.getUeEquipment());
        }

        // Save Damages means persist current damages
        if(fullUnitUnitDamages!=null) {
            fullUnit.attachDamages(eq, fullUnitUnitDamages);
        }
      return fullUfv;
    }
    // Breakbulk path: the breakbulk unit becomes FCL, takes the old position and gets the
    // container as its primary equipment.
    bbkUnit.setUnitFreightKind(FreightKindEnum.FCL);
    inBbkUfv.setUfvLastKnownPosition(oldPos);

    UnitEquipment ue = bbkUnit.attachEquipment(eq, EqUnitRoleEnum.PRIMARY, false);
    _hibernateApi.save(ue);

    // Save Damages means persist current damages
    if(fullUnitUnitDamages!=null){
      ue.attachDamages(fullUnitUnitDamages);
    }

    double tareKg = eq.getEqTareWeightKg();
    double bbkKg = bbkUnit.getUnitGoodsAndCtrWtKg() == null ? 0.0 : bbkUnit.getUnitGoodsAndCtrWtKg();
    // The container's tare is added to the goods weight, for example 12000 kg of goods and a 2300
    // kg tare give 14300 kg; a missing weight counts as 0.
    double weight = bbkKg + tareKg;
    bbkUnit.setUnitGoodsAndCtrWtKg(weight);

    return inBbkUfv;
  }

  /**
   * Returns the first ADVISED EXPORT visit for the empty unit's equipment on the order's outbound
   * carrier visit, or null when the order, its visit or a match is absent.
   */
  private UnitFacilityVisit getAdvisedUfvByEqoObCv(UnitFacilityVisit inEmptyUfv, Long inOrderGkey) {
    UnitFacilityVisit advisedUfv = null;
    CarrierVisit cv = null;
    Unit emptyUnit = inEmptyUfv.getUfvUnit();

    IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
    ValueObject ordVO = argoOrderMgr.getOrderDetails(inOrderGkey.toString());
    if (ordVO != null) {
      EquipmentOrderSubTypeEnum eqboSubType = (EquipmentOrderSubTypeEnum)ordVO.getFieldValue(InventoryField.EQBO_SUB_TYPE);
      Object cvGkey = null;
      // BOOK orders use the vessel visit, RAIL orders the train visit; other subtypes yield no
      // visit and so no match.
      if(EquipmentOrderSubTypeEnum.BOOK.equals(eqboSubType))
        cvGkey = ordVO.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);
      else if(EquipmentOrderSubTypeEnum.RAIL.equals(eqboSubType))
        cvGkey = ordVO.getFieldValue(InventoryBizMetafield.EQO_TRAIN_VIS_GKEY);

      if (cvGkey != null) {
        cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, (Serializable) cvGkey);
        if (cv != null) {
          Facility facility = inEmptyUfv.getUfvFacility();
          List<UnitFacilityVisit> ufvList = getFndr().findUfvsByObCarrier(facility, emptyUnit.getPrimaryEq(), cv.getCvGkey(), new UnitVisitStateEnum[]{UnitVisitStateEnum.ADVISED}, UnitCategoryEnum.EXPORT);
          if (ufvList != null && !ufvList.isEmpty()) {
            advisedUfv = ufvList.get(0);
          }
        }
      }
    }
    return advisedUfv;
  }

  @Override
  public UnitFacilityVisit coreOnHireOffHireUfv(UnitFacilityVisit inUfv, Date inApplyDate)
    throws BizViolation
  {
    // Validates, retires the unit on inUfv with inApplyDate as its out time, and returns either a
    // preadvised STORAGE visit for the same container rectified into the yard, or a new yard-born
    // unit.
    Unit unit = inUfv.getUfvUnit();
    ServicesManager srvcMgr  = (ServicesManager) Roastery.getBean("servicesManager");

    String unitId = unit.getHumanReadableKey();
    BizViolation bv = null;
    // check in yard
    if (!UfvTransitStateEnum.S40_YARD.equals(inUfv.getUfvTransitState())) {
      bv = BizViolation.create(InventoryPropertyKeys.NOT_INYARD, bv, EventEnum.UNIT_ONHIRE.getId(), unitId);
    }

    Equipment eq = unit.getPrimaryEq();
    // check containerized
    if (eq == null || !EquipClassEnum.CONTAINER.equals(eq.getEqClass())) {
      bv = BizViolation.create(InventoryPropertyKeys.NOT_CONTAINERIZED, bv, unitId);
    }
    if (bv != null) {
      throw bv;
    }

    bv = srvcMgr.verifyEventAllowed(EventEnum.UNIT_ONHIRE, unit);
    if (bv != null) {
      throw bv;
    }

    // Off-hire/on-hire validation and the category checks run only for FCL units.
    if (FreightKindEnum.FCL.equals(unit.getUnitFreightKind())) {
      OffhireOnhireValidator validator = new OffhireOnhireValidator(inUfv);
      UserContext uc = ContextHelper.getThreadUserContext();
      // The validator is passed to the code extension as a context parameter, so an extension can
      // run its own checks with it.
      ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "OffhireOnhireValidation", null);
      extensionContext.setParameter("OFF_HIRE_ON_HIRE_VALIDATOR", validator);

      IOffhireOnhireValidationInterceptionHandler handler = (IOffhireOnhireValidationInterceptionHandler) PortalApplicationContext.getBean("offhireOnhireValidationExtensionHandler");
      ArgoExtensionResponse response = handler.invoke(extensionContext);

      ExtensionResponseStatus responseStatus = response.getStatus();
      // With no extension, a disabled one or one that failed, the built-in validator runs and may
      // throw. An UNKNOWN status is only logged, and processing continues to the category checks.
      if (ExtensionResponseStatus.NO_EXTENSION.equals(responseStatus) || ExtensionResponseStatus.EXTENSION_DISABLED.equals(responseStatus)
              || ExtensionResponseStatus.FAILED.equals(responseStatus)) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Off-hire On-hire validation code extension is not defined or disabled, executing default validation.");
        }

        validator.validateAll();

        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Off-hire On-hire default validation executed.");
        }
      } else if (ExtensionResponseStatus.UNKNOWN.equals(responseStatus)) {
        LOGGER.error("Off-hire On-hire validation code extension executed with unknown issue.");
      } else if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Off-hire On-hire validation code extension executed.");
      }

      // check category, EXPORT container can go on hire only if allowed by setting
      if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
        Boolean offHireOnHireExportEnabled = InventoryConfig.ALLOW_OFF_HIRE_ON_HIRE_FOR_EXPORT.isOn(uc);

        if (!offHireOnHireExportEnabled) {
          bv = BizViolation.create(InventoryPropertyKeys.CATEGORY_NOT_VALID_FOR_ON_HIRE, bv, unit.getUnitCategory());
        }
      }

      // check category, TRANSSHIP container cannot go on hire
      if (UnitCategoryEnum.TRANSSHIP.equals(unit.getUnitCategory())) {
        bv = BizViolation.create(InventoryPropertyKeys.CATEGORY_NOT_VALID_FOR_ON_HIRE, bv, unit.getUnitCategory());
      }

      // check category, THROUGH container cannot go on hire
      if (UnitCategoryEnum.THROUGH.equals(unit.getUnitCategory())) {
        bv = BizViolation.create(InventoryPropertyKeys.CATEGORY_NOT_VALID_FOR_ON_HIRE, bv, unit.getUnitCategory());
      }
    }

    if (bv != null) {
      throw bv;
    }
    // Unlike strip and stuff, the unit is not moved off its slot first, and the out time is the
    // caller's apply date rather than the completion time.
    unit.makeRetired();
    // retire the from UFV
    inUfv.setUfvTimeOut(inApplyDate);
    UnitEventExtractManager.updateStorageEventEndTime(inUfv,ChargeableUnitEventTypeEnum.STORAGE);

    // Flush before creating the new unit.
    _hibernateApi.flush();

    Facility facility = inUfv.getUfvFacility();
    // The last known position is read after retirement and reused for the replacement visit.
    LocPosition position = inUfv.getUfvLastKnownPosition();
    String slot = position.getPosSlot();
    // A preadvised STORAGE unit for the same equipment is preferred over creating a new one.
    UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(facility, eq, UnitCategoryEnum.STORAGE);
    if (ufv != null) {
      RectifyParms parms = new RectifyParms();
      parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
      parms.setPosition(position);
      getMgr().rectifyUfv(ufv, parms);
    } else {
      ufv = getMgr().createYardBornUnit(eq, position, "On-Hire");
    }

    return ufv;
  }

      @Override
    public UnitFacilityVisit reExportUnit(UnitFacilityVisit inImportUfv)
        throws BizViolation {
      // The import gross weight is read before reExportUfv retires the unit, then applied to the
      // new export unit.
      Unit importUnit = inImportUfv.getUfvUnit();
      Double importGrosWt = importUnit.getUnitGoodsAndCtrWtKg();

      UnitFacilityVisit reExportedUfv = reExportUfv(inImportUfv);
      Unit unit = reExportedUfv.getUfvUnit();
      unit.updateGoodsAndCtrWtKg(importGrosWt);

        // Initial storage charges
        Map<String, String> flexFieldsMap = getMappedCueFlexFields();
        createChgStorageEvent(reExportedUfv, unit, flexFieldsMap);
        createChgLineStorageEvent(reExportedUfv, unit, flexFieldsMap);

    return reExportedUfv;
  }

    private UnitFacilityVisit reExportUfv(UnitFacilityVisit inImportUfv)
      throws BizViolation {
        // Defaults to an empty list so the payload loop below runs zero times for a unit without
        // bundled payloads.
        Collection<Unit> impPayloadUnits = Collections.EMPTY_LIST;
      Unit importUnit = inImportUfv.getUfvUnit();
      // get imp accessory if it is there.
      UnitEquipment importChsAccessory = importUnit.getAccessoryOnChs();

      FreightKindEnum importFreightKind = importUnit.getUnitFreightKind();
      CarrierVisit ibCv = importUnit.getInboundCv();
      Equipment impEq = importUnit.getUnitEquipment();
      // The old slot is kept for the new export unit, and no yard-move event is recorded.
      LocPosition oldPos = moveUfvBeforeRetiring(inImportUfv, UNIT_MOVE_NOTE, Boolean.valueOf(false));
      ScopedBizUnit unitLineOp = importUnit.getUnitLineOperator();
      // detach chassis if it is there.
      UnitEquipment importCarriage = importUnit.getUnitCarriageUe();
      importUnit.detachCarriage(DETACH_CARRIAGE_NOTE);
      //if bundle, detach payloads
      if (importUnit.isUnitBundled() && importUnit.getUnitHasPayloadEquipment()) {
          impPayloadUnits = importUnit.getPayloadUnits();
          importUnit.detachPayload(importUnit.getUnitId());
      }
      importUnit.makeRetired();
      // retire the from UFV
      inImportUfv.setUfvTimeOut(inImportUfv.getUfvTimeComplete());
      // Both STORAGE and LINE_STORAGE charges of the import visit are closed, which the strip and
      // stuff paths do only for STORAGE.
      UnitEventExtractManager.updateStorageEventEndTime(inImportUfv, ChargeableUnitEventTypeEnum.STORAGE);
      UnitEventExtractManager.updateStorageEventEndTime(inImportUfv, ChargeableUnitEventTypeEnum.LINE_STORAGE);

      // Flush before creating the new unit.
      _hibernateApi.flush();

      // The export unit is created without rectify; category, freight kind, line operator and
      // actual inbound visit are set before it is placed.
      UnitFacilityVisit exportUfv = getMgr().createUnitWithoutRectify(impEq, oldPos, REEXPORT_UNIT_CREATE_NOTE, null, getBizRoleMap(importUnit));
      Unit exportUnit = exportUfv.getUfvUnit();

      exportUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
      exportUnit.setUnitFreightKind(importFreightKind);
      exportUnit.setUnitLineOperator(unitLineOp);
      exportUfv.setUfvActualIbCv(ibCv);
      
      RectifyParms parms = new RectifyParms();
      parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
      parms.setPosition(oldPos);
      exportUfv.rectify(parms);
      
      //Updating chassis value 
      if (importCarriage != null) {
        exportUnit.attachCarriage(importCarriage.getUnitEquipment());
      }
      
      // Update chassis accessory value if it is there.
      if (importChsAccessory != null) {
          exportUnit.attachAccessoryOnChassis(importChsAccessory.getUnitEquipment());
      }
      // Update Damages
      if (importUnit.getDamages(impEq) != null) {
          exportUnit.attachDamages(exportUnit.getUnitEquipment(), importUnit.getDamages(impEq).cloneDamages());
      }

      for(Unit unit :impPayloadUnits){
        // Each payload is found again as a container by its unit id and attached to the export
        // unit.
        Container ctr = Container.findContainer(unit.getUnitId());
        exportUnit.attachPayload(ctr);
      }

      return exportUfv;
  }

  /**
   * Event note used when the import visit is moved off its slot before re-export.
   */
  public static final String UNIT_MOVE_NOTE = "Moved by Re Export unit operation.";

  /**
   * Used by the off-hire/on-hire validation to log how the code extension responded.
   */
  private static final Logger LOGGER = Logger.getLogger(TransloadManagerPea.class);

  /**
   * Note attached to the carriage detach of the import unit before re-export.
   */
  public static final String DETACH_CARRIAGE_NOTE = "Detach carriage before retiring";

  /**
   * Note given to the unit created by re-export.
   */
  public static final String REEXPORT_UNIT_CREATE_NOTE = "Created by Re Export unit operation.";

  /**
   * Opens a STORAGE charge for the new unit starting at its most recent UNIT_CREATE applied date
   * with no end time, then sets the storage rule start day; with no such event or a disallowed
   * equipment role nothing is created.
   */
  private static void createChgStorageEvent(UnitFacilityVisit inNewCtrUfv, Unit inNewCtrUnit, Map inFlexFieldMap) {
    boolean allowCreation = UnitEventExtractManager.validateStorageSetting(inNewCtrUfv.getUfvUnit().getUnitEqRole());        
    if (!allowCreation) {
        return;
    }
    EventManager em = (EventManager) Roastery.getBean("eventManager");
    EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_CREATE);
    Event event = em.getMostRecentEventByType(
        resolvedEventType,
        inNewCtrUnit);
    if (event != null) {
      ChargeableUnitEvent cue = UnitEventExtractManager.createStorageEventWhenUnitStripOrStuff(inNewCtrUfv, inNewCtrUnit, event, null, inFlexFieldMap);
      cue.setBexuEventType(ChargeableUnitEventTypeEnum.STORAGE.getKey());
      cue.setBexuEventStartTime(event.getEvntAppliedDate());
      cue.setBexuEventEndTime(null);
      UnitEventExtractManager.updateStorageRuleStartDay(cue, inNewCtrUfv);
    }     
  }

  /**
   * Same as the storage helper but typed LINE_STORAGE, checked against the line-storage setting,
   * and without the rule start day update.
   */
  private static void createChgLineStorageEvent(UnitFacilityVisit inNewCtrUfv, Unit inNewCtrUnit, Map inFlexFieldMap) {
    boolean allowCreation = UnitEventExtractManager.validateLineStorageSetting(inNewCtrUfv.getUfvUnit().getUnitEqRole());
    if (!allowCreation) {
        return;
    }
    EventManager em = (EventManager) Roastery.getBean("eventManager");
    EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_CREATE);
    Event event = em.getMostRecentEventByType(
        resolvedEventType,
        inNewCtrUnit);
    if (event != null) {
      ChargeableUnitEvent cue = UnitEventExtractManager.createStorageEventWhenUnitStripOrStuff(inNewCtrUfv, inNewCtrUnit, event, null, inFlexFieldMap);
      cue.setBexuEventType(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey());
      cue.setBexuEventStartTime(event.getEvntAppliedDate());
      cue.setBexuEventEndTime(null);
    }
  }

  /**
   * for on-hire (create and populate reefer cue as needed)
   */
  private static void createChgReeferEvent(UnitFacilityVisit inNewCtrUfv, Unit inNewCtrUnit, Map inFlexFieldMap) {
    // Only reefer units with a UNIT_CREATE event get a charge, and only when BILLING_CREATE_REEFER
    // is on; flex fields are not passed for this charge.
    if (inNewCtrUnit != null && inNewCtrUnit.isReefer()) {
      EventManager em = (EventManager) Roastery.getBean("eventManager");
      EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_CREATE);
      Event event = em.getMostRecentEventByType(
              resolvedEventType,
              inNewCtrUnit);
          if (event != null) {
              UserContext userContext = ContextHelper.getThreadUserContext();
              // create the reefer event only if enabled by setting
              if (InventoryConfig.BILLING_CREATE_REEFER.isOn(userContext)) {
                  ChargeableUnitEvent cue = UnitEventExtractManager.createStorageEventWhenUnitStripOrStuff(
                      inNewCtrUfv, inNewCtrUnit, event, null, null);
                  cue.setBexuEventType(ChargeableUnitEventTypeEnum.REEFER.getKey());
                  cue.setBexuEventStartTime(event.getEvntAppliedDate());
                  cue.setBexuEventEndTime(null);
              }
          }            
      }
    }
  
  /**
   * Two-argument form records the UNIT_YARD_MOVE event.
   */
  private static LocPosition moveUfvBeforeRetiring(UnitFacilityVisit inRetiringUfv, String inNotes)
      throws BizViolation {
    return moveUfvBeforeRetiring(inRetiringUfv, inNotes, Boolean.valueOf(true));
  }

  private static LocPosition moveUfvBeforeRetiring(UnitFacilityVisit inRetiringUfv, String inNotes,
                                                   Boolean inEventRecordAllowed)
      throws BizViolation {
    // Moves the visit to the same yard with an empty slot name, so its old slot is free for the
    // replacement unit, and returns the old position for reuse.
    LocPosition oldPos = inRetiringUfv.getUfvLastKnownPosition();
    LocPosition newPos = LocPosition.createYardPosition(oldPos.resolveYard(), "", null, null, false);

    inRetiringUfv.setUfvLastKnownPosition(newPos);

    FieldChanges fcs = new FieldChanges();
    // The position change is described as a FieldChange so the optional yard-move event carries
    // old and new positions.
    fcs.setFieldChange(new FieldChange(InventoryField.UFV_LAST_KNOWN_POSITION, oldPos, newPos));

    if (inEventRecordAllowed) {
      // record the yard move event
      ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
      srvcMgr.recordEvent(EventEnum.UNIT_YARD_MOVE, inNotes, null, null, inRetiringUfv.getUfvUnit(), fcs);
    }
    return oldPos;
  }

  /**
   * Role map handed to unit creation so the new unit takes the old unit's first agent as AGENT;
   * the value may be null when no agent is set.
   */
  private Map getBizRoleMap(Unit inUnit) {
    Map<BizRoleEnum, ScopedBizUnit> unitRoleMap = new HashMap<BizRoleEnum, ScopedBizUnit>();
    unitRoleMap.put(BizRoleEnum.AGENT, inUnit.getUnitAgent1());
    return unitRoleMap;
  }

  /**
   * Billing extract flex fields mapped for the current thread's user context, shared by the
   * storage and line-storage helpers.
   */
  private static Map<String, String> getMappedCueFlexFields() {
    return UnitEventExtractorPea.getFlexFieldsFromBillingExtractMap(ContextHelper.getThreadUserContext());
  }
  
  /**
   * Looked up as a bean on each call rather than cached.
   */
  private static UnitManager getMgr() {
		return (UnitManager) Roastery.getBean("unitManager");

	}
  /**
   * Looked up as a bean on each call rather than cached.
   */
  private static UnitFinder getFndr() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}
}
