package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.IAssociatedArchiveEntitiesAware;
import com.talbero.argo.business.api.ArgoServicesUtils;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.ArchivePropertySource;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ArchiveObservedPlacard;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.moves.ArchiveMoveEvent;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.ArchiveHoldsPermissions;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.proxy.HibernateProxy;
import org.jetbrains.annotations.Nullable;

public class ArchiveUnit extends ArchiveUnitHbr implements IArchiveLifeCycle, IAssociatedArchiveEntitiesAware
{

	private ImportDeliveryOrder _ido;
	
	
	/**
	 * Only the visit's gkey and ID are stored. getArUnitDeclaredIbCv loads the visit again by
	 * gkey, and a null argument leaves both values unchanged.
	 */
	public void setArUnitDeclaredIbCv(CarrierVisit inUnitDeclaredIbCv)
	{
    if (inUnitDeclaredIbCv != null)
    {
		  super.setArUnitDeclaredIbCvGkey((Long)inUnitDeclaredIbCv.getPrimaryKey());
		  super.setArUnitDeclaredIbCvId(inUnitDeclaredIbCv.getCvId());
    }
	}

    @Override
    public void setArUnitImpediments( String inArUnitImpedimentsStr ) {

        // Strings of 255 characters or more are cut to their first 250 characters. Shorter
        // strings, including those of 251 to 254 characters, are stored unchanged, and null is
        // passed through.
        if(inArUnitImpedimentsStr != null && inArUnitImpedimentsStr.length() >= 255) {
            String impedStr = inArUnitImpedimentsStr.substring( 0, 250);
            super.setArUnitImpediments( impedStr );
        } else {
            super.setArUnitImpediments( inArUnitImpedimentsStr );
        }
    }

	public void setArUnitImportDeliveryOrder(ImportDeliveryOrder inUnitImportDeliveryOrder)
	{
    if (inUnitImportDeliveryOrder != null)
    {
      UserContext userContext = ContextHelper.getThreadUserContext();
        boolean doArchive = ArgoConfig.ARCHIVE_IDOS_PRIOR_TO_PURGE.isOn(userContext);
      if (doArchive)
      {
        // An archive copy of the order that already exists is linked straight away. Otherwise the
        // live order is kept in _ido, which getAssociatedEntities returns; an
        // ArchiveImportDeliveryOrder later passed to linkParentEntity is then linked. Nothing is
        // recorded when the config flag is off.
        ArchiveImportDeliveryOrder ido = ArchiveImportDeliveryOrder.findbyOriginalGkey(inUnitImportDeliveryOrder.getIdoGkey());
        if (ido == null) {
          _ido = inUnitImportDeliveryOrder;
        } else {
          super.setArUnitArchiveImportDeliveryOrder(ido);
        }
      } 
    }
	}

  public void setArUnitEquipment(Equipment inEquipment)
  {
    if (inEquipment != null)
    {
      super.setArUnitEquipmentId(inEquipment.getEqIdFull());
    }
  }

	public void setArUnitArrivalOrderItem(EqBaseOrderItem inArrivalOrderItem)
	{
    if (inArrivalOrderItem != null)
    {
      // Only the order's subtype and number are kept, not a link to the order item. A null item
      // leaves both unchanged.
      EqBaseOrder order = inArrivalOrderItem.getEqboiOrder();
      super.setArUnitArrivalOrderType(order.getEqboSubType());
      super.setArUnitArrivalOrderNbr(order.getEqboNbr());
    }
	}

	public void setArUnitDepartureOrderItem(EqBaseOrderItem inDepartureOrderItem)
	{
    if (inDepartureOrderItem != null)
    {
      EqBaseOrder order = inDepartureOrderItem.getEqboiOrder();
      super.setArUnitDepartureOrderType(order.getEqboSubType());
      super.setArUnitDepartureOrderNbr(order.getEqboNbr());
    }
	}

	public void setArUnitMnrStatus(MnrStatus inMnrStatus)
	{
    if (inMnrStatus != null)
    {
      super.setArUnitMnrStatusId(inMnrStatus.getMnrstatId());
    }
	}

	public void setArUnitGrade(EquipGrade inEquipGrade)
	{
    if (inEquipGrade != null)
    {
      super.setArUnitGradeId(inEquipGrade.getEqgrdId());
    }
	}

	public void setArUnitCondition(EquipCondition inConditionID)
	{
    if (inConditionID != null)
    {
      super.setArUnitConditionId(inConditionID.getEqcondId());
    }
	}

  public void setArUnitDamages(UnitEquipDamages inDamages)
  {
    if (inDamages != null)
    {
      // Damages are cloned into an archive object rather than shared with the live unit.
      ArchiveUnitEquipDamages clone = (ArchiveUnitEquipDamages)ArgoDatabasePurgeBean.cloneArchiveObject(inDamages);
      super.setArUnitEqsDamages(clone);
    }
  }

  public void setArUnitSpecialStow(SpecialStow inUnitSpecialStow)
  {
    if (inUnitSpecialStow != null)
    {
      super.setArUnitSpecialStowId(inUnitSpecialStow.getStwId());
    }
  }

  public void setArUnitSpecialStow2(SpecialStow inUnitSpecialStow2)
  {
    if (inUnitSpecialStow2 != null)
    {
      super.setArUnitSpecialStow2Id(inUnitSpecialStow2.getStwId());
    }
  }

  public void setArUnitSpecialStow3(SpecialStow inUnitSpecialStow3)
  {
    if (inUnitSpecialStow3 != null)
    {
      super.setArUnitSpecialStow3Id(inUnitSpecialStow3.getStwId());
    }
  }

	public void setArUnitLineOperator(ScopedBizUnit inUnitLineOperator)
	{
    if (inUnitLineOperator != null)
    {
      super.setArUnitLineOperatorId(inUnitLineOperator.getBzuId());
    }
	}

  public void setArUnitRouting(Routing inUnitRouting)
  {
    if (inUnitRouting != null)
    {
      ArchiveRouting archiveRouting = (ArchiveRouting)ArgoDatabasePurgeBean.cloneArchiveObject(inUnitRouting);
      super.setArUnitRoutingComp(archiveRouting);
    }
  }

  public void setArUnitGoods(GoodsBase inUnitGoods) {
    if (inUnitGoods != null) {
      //morph GoodsBase into ArchiveGoodsBase
      try {
        IArchiveable actualGoods = inUnitGoods;
        // A proxy is unwrapped only when the entity name is something other than "GoodsBase", so
        // the clone is built from the real subclass. The original gkey is still read from the
        // argument as passed.
        if (!"GoodsBase".equals(inUnitGoods.getEntityName()) && inUnitGoods instanceof HibernateProxy) {
          actualGoods = (IArchiveable) ArgoDatabasePurgeBean.loadRealObjectFromProxy(inUnitGoods);
        }
        ArchiveGoodsBase goods = (ArchiveGoodsBase) ArgoDatabasePurgeBean.cloneArchiveObject(actualGoods);
        goods.setArGdsUnit(this);
        goods.setArGdsOriginalGkey(inUnitGoods.getGdsGkey());
        super.setArArchiveUnitGoods(goods);
      } catch (Exception e) {
        // Any cloning failure is logged and rethrown unchecked, which stops the archive of this
        // unit.
        LOGGER.error(e);
        throw new RuntimeException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public void setArUnitUfvSet(Set inUnitUfvSet)
  {
    if (inUnitUfvSet != null)
    {
      DataSourceEnum src = ContextHelper.getThreadDataSource();
      if (DataSourceEnum.PURGE_JOB.equals(src))
      {
        // Only the first element's type is checked; when it is a live UnitFacilityVisit every
        // element is cast and cloned, otherwise the set is stored as given. This conversion runs
        // only under the purge job data source.
        if (inUnitUfvSet.isEmpty() == false && (inUnitUfvSet.iterator().next() instanceof UnitFacilityVisit))
        {
          
          Set<ArchiveUnitFacilityVisit> newList = new HashSet<ArchiveUnitFacilityVisit>();
          for (Object anInUnitUfvSet : inUnitUfvSet)
          {
            UnitFacilityVisit ufv = (UnitFacilityVisit) anInUnitUfvSet;
            try
            {
              ArchiveUnitFacilityVisit entity = (ArchiveUnitFacilityVisit) ArgoDatabasePurgeBean.cloneArchiveObject(ufv);
              entity.setArUfvUnit(this);
              entity.setOringalGkey(ufv.getUfvGkey());
              newList.add(entity);

              // _originalEntity must be set before this setter runs during a purge, since it is
              // read here without a null check. The clone whose original gkey matches the original
              // unit's active UFV becomes this archive unit's active UFV.
              if (_originalEntity.getUnitActiveUfv() != null)
              {
                if (ufv.getUfvGkey().equals(_originalEntity.getUnitActiveUfv().getUfvGkey()))
                {
                  setArUnitActiveUfv(entity); 
                }
              }
            }
            catch (Exception e)
            {
              LOGGER.error(e);
              throw new RuntimeException(e);
            }
          }
          inUnitUfvSet = newList;
        }
        else if (inUnitUfvSet.isEmpty())
        {
          // An empty set is swapped for a fresh empty set of archive visits, so the stored set
          // never holds the caller's instance.
          inUnitUfvSet = new HashSet<ArchiveUnitFacilityVisit>(0);
        }
      }
      super.setArUnitArUfvSet(inUnitUfvSet);
    }
  }


  @SuppressWarnings("unchecked")
  public void setArUnitReeferRecordSet(Set inUnitReeferRecordSet)
  {
    if (inUnitReeferRecordSet != null)
    {
      DataSourceEnum src = ContextHelper.getThreadDataSource();
      if (DataSourceEnum.PURGE_JOB.equals(src))
      {
          if (inUnitReeferRecordSet.isEmpty() == false && (inUnitReeferRecordSet.iterator().next() instanceof ReeferRecord))
          {

              Set<ArchiveReeferRecord> newList = new HashSet<ArchiveReeferRecord>();
              for (Object anInUnitReeferRecordSet : inUnitReeferRecordSet)
              {
                  ReeferRecord record = (ReeferRecord) anInUnitReeferRecordSet;
                  try
                  {
                      ArchiveReeferRecord entity = (ArchiveReeferRecord) ArgoDatabasePurgeBean.cloneArchiveObject(record);
                      entity.setArRfrecUnit(this);
                      newList.add(entity);
                  }
                  catch (Exception e)
                  {
                      LOGGER.error(e);
                      throw new RuntimeException(e);
                  }
              }
              inUnitReeferRecordSet = newList;
          }
          else if (inUnitReeferRecordSet.isEmpty())
          {
              inUnitReeferRecordSet = new HashSet<ArchiveReeferRecord>(0);
          }
      }
      super.setArUnitArReeferRecordSet(inUnitReeferRecordSet);
    }
  }

    public void setArUnitObservedPlacards(Set inUnitObservedPlacards)
    {


        if (inUnitObservedPlacards != null)
        {
            DataSourceEnum src = ContextHelper.getThreadDataSource();

            if (DataSourceEnum.PURGE_JOB.equals(src))
            {
                if (inUnitObservedPlacards.isEmpty() == false && (inUnitObservedPlacards.iterator().next() instanceof ObservedPlacard))
                {

                    Set<ArchiveObservedPlacard> newList = new HashSet<ArchiveObservedPlacard>();
                    for (Object inUnitObservedPlacard : inUnitObservedPlacards)
                    {
                        ObservedPlacard placard = (ObservedPlacard) inUnitObservedPlacard;
                        try
                        {
                            ArchiveObservedPlacard entity = (ArchiveObservedPlacard) ArgoDatabasePurgeBean.cloneArchiveObject(placard);
                            entity.setArObsplacardUnit( this );
                            newList.add(entity);
                        }
                        catch (Exception e)
                        {
                            LOGGER.error(e);
                            throw new RuntimeException(e);
                        }
                    }
                    inUnitObservedPlacards = newList;
                }
                else if (inUnitObservedPlacards.isEmpty())
                {
                    inUnitObservedPlacards = new HashSet<ArchiveObservedPlacard>(0);
                }
            }


            super.setArUnitArObservedPlacards(inUnitObservedPlacards);
        }
    }

	/**
	 * Sets the Unit agent 1
	 * @param inUnitAgent1
	 */
	public void setArUnitAgent1(ScopedBizUnit inUnitAgent1)
	{
	  if (inUnitAgent1 != null)
	  {
	    super.setArUnitAgent1Id(inUnitAgent1.getBzuId());
	  }
	}

	/**
	 * Sets the Unit agent 2
	 * @param inUnitAgent2
	 */
	public void setArUnitAgent2(ScopedBizUnit inUnitAgent2)
	{
	  if (inUnitAgent2 != null)
	  {
	    super.setArUnitAgent2Id(inUnitAgent2.getBzuId());
	  }
	}

	/**
	 * Sets the EqUnitRole enum field that describes the Unit's role as a CARRIAGE or PAYLOAD or PRIMARY.
	 * @param inUnitEqRole the EqUnitRoleEnum
	 */
  @Override
	public void setArUnitEqRole(EqUnitRoleEnum inUnitEqRole)
	{
	  // A null role is ignored, so the role already set is kept.
	  if (inUnitEqRole != null)
	  {
      super.setArUnitEqRole(inUnitEqRole);
	  }
	}


  /**
   * create and save the archive object.
   * @param inEntity
   */
  @SuppressWarnings("unchecked")
  public void onArchive(HibernatingEntity inEntity)
  {

      // The archive date is stamped when onArchive starts, and createArchiveUnit copies it to the
      // units it creates.
      setArUnitArchiveDate(new Date());

      // Each non-null flex string gets its field label prepended; null flex strings stay null.
      if (getArUnitFlexString01() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING01, getArUnitFlexString01());
          setArUnitFlexString01(flexValue);
      }
      if (getArUnitFlexString02() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING02, getArUnitFlexString02());
          setArUnitFlexString02(flexValue);
      }
      if (getArUnitFlexString03() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING03, getArUnitFlexString03());
          setArUnitFlexString03(flexValue);
      }
      if (getArUnitFlexString04() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING04, getArUnitFlexString04());
          setArUnitFlexString04(flexValue);
      }
      if (getArUnitFlexString05() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING05, getArUnitFlexString05());
          setArUnitFlexString05(flexValue);
      }
      if (getArUnitFlexString06() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING06, getArUnitFlexString06());
          setArUnitFlexString06(flexValue);
      }
      if (getArUnitFlexString07() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING07, getArUnitFlexString07());
          setArUnitFlexString07(flexValue);
      }
      if (getArUnitFlexString08() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING08, getArUnitFlexString08());
          setArUnitFlexString08(flexValue);
      }
      if (getArUnitFlexString09() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING09, getArUnitFlexString09());
          setArUnitFlexString09(flexValue);
      }
      if (getArUnitFlexString10() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING10, getArUnitFlexString10());
          setArUnitFlexString10(flexValue);
      }
      if (getArUnitFlexString11() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING11, getArUnitFlexString11());
          setArUnitFlexString11(flexValue);
      }
      if (getArUnitFlexString12() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING12, getArUnitFlexString12());
          setArUnitFlexString12(flexValue);
      }
      if (getArUnitFlexString13() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING13, getArUnitFlexString13());
          setArUnitFlexString13(flexValue);
      }
      if (getArUnitFlexString14() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING14, getArUnitFlexString14());
          setArUnitFlexString14(flexValue);
      }
      if (getArUnitFlexString15() != null)
      {
          String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(InventoryField.UNIT_FLEX_STRING15, getArUnitFlexString15());
          setArUnitFlexString15(flexValue);
      }
    // create ArchiveHoldsPermissions objects
    ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
    // The impediments of the live entity are each saved as an ArchiveHoldsPermissions row.
    Collection impedimentInfos = servicesMgr.getImpedimentsForEntity((LogicalEntity) inEntity);
    List flagTypesVaoList = ArgoServicesUtils.createVosForImpediments(impedimentInfos);
    for (Object aFlagTypesVaoList : flagTypesVaoList)
    {
        ValueObject vo = (ValueObject) aFlagTypesVaoList;
        ArchiveHoldsPermissions hp = new ArchiveHoldsPermissions(vo);
        HibernateApi.getInstance().save(hp);
    }

    // Archive Events
    List<Event> events = servicesMgr.getEventHistory((Serviceable) inEntity);
    for (Event event1 : events)
    {
      Event event = event1;
      EventEnum eventEnum = EventEnum.getEnum(event.getEventTypeId());
      // Events in MOVE_EVENT_LIST are not saved as plain archive events, because the move history
      // below records them. Saving them here as well would store them twice.
      if (MOVE_EVENT_LIST.contains(eventEnum))
      {
        LOGGER.info("Skipping this event as this will be recorded once Move Events are archived");
      }
      else
      {
        ArchiveEvent archiveEvent = new ArchiveEvent();
        archiveEvent.copyFrom(event);
        HibernateApi.getInstance().save(archiveEvent);
      }
    }

    // Archive Move Events
    List<MoveEvent> moveHistory = getMoveHistory(inEntity.getPrimaryKey());
    Set<ArchiveMoveEvent> movesSet = new HashSet<ArchiveMoveEvent>();
    for (MoveEvent aMoveHistory : moveHistory)
    {
      MoveEvent moveHist = aMoveHistory;
      ArchiveMoveEvent archiveMove = new ArchiveMoveEvent();
      // The archived UFV set is passed, so setArUnitUfvSet must already have filled it before
      // onArchive runs.
      archiveMove.copyFrom(moveHist, getArUnitArUfvSet());
      archiveMove.setArMveUnit(this);
      movesSet.add(archiveMove);
    }
    super.setArUnitMoves(movesSet);

    ArchivePropertySource.createArchivePropertySource(inEntity);
    // save this ArchiveUnit
    HibernateApi.getInstance().save(this);

    // see if the unit has an assigned ArchiveUnitCombo
    ArchiveUnitCombo archiveUnitCombo = getArUnitArchiveCombo();
    if (archiveUnitCombo != null)
    {
      // then check to see if we already recorded this combo
      Set<ArchiveUnit> archiveUnits = archiveUnitCombo.getArUcArchiveUnits();
      if (archiveUnits == null)
      {
        // not previously recorded, create a new collection.
        archiveUnits = new HashSet<ArchiveUnit>();
        archiveUnitCombo.setArUcArchiveUnits(archiveUnits);
      }

      // iterate through the other units in this combo and set up carriage relationship
      Unit unit = (Unit) inEntity;
      UnitCombo unitCombo = unit.getUnitCombo();
      Set<Unit> unitsToPurge = new HashSet<Unit>();
      if (unitCombo != null)
      {
        Set<Unit> units = unitCombo.getUcUnits();
        Unit[] comboUnits = units.toArray(new Unit[units.size()]);

        // This unit is added first so that findArchiveUnitFromList can find it while the combo
        // members are linked.
        archiveUnits.add(this);

        // A combo member that has an archive copy neither in the combo's set nor by original gkey
        // is cloned and queued for purge. The purge happens only after the relationships below are
        // set.
        for (Unit comboUnit : comboUnits)
        {
          ArchiveUnit archiveUnit = findArchiveUnitFromList(comboUnit, archiveUnits);
          if (archiveUnit == null)
          {
            archiveUnit = findbyOriginalGkey(comboUnit.getUnitGkey());
          }
          if (archiveUnit == null)
          {
            archiveUnit = (ArchiveUnit) ArgoDatabasePurgeBean.cloneArchiveObject(comboUnit);
            unitsToPurge.add(comboUnit);
          }
          archiveUnits.add(archiveUnit);
        }

        // Only members whose archive copy is in the combo's set are linked, and only to a related
        // unit whose archive copy is also in that set.
        for (Unit comboUnit : comboUnits)
        {
          ArchiveUnit archiveUnit = findArchiveUnitFromList(comboUnit, archiveUnits);
          if (archiveUnit != null)
          {
            Unit relatedUnit = comboUnit.getUnitRelatedUnit();
            if (relatedUnit != null)
            {
              boolean isMountedOnCarriage = comboUnit.getUnitCarriageUnit() != null;

              ArchiveUnit relatedArchiveUnit = findArchiveUnitFromList(relatedUnit, archiveUnits);
              if (relatedArchiveUnit != null)
              {
                // set the relationship on the related units
                archiveUnit.setArUnitArchiveRelatedUnit(relatedArchiveUnit);
                // The carriage link is set only when the live unit sits on a carriage. Otherwise
                // only the related link is recorded.
                if (isMountedOnCarriage)
                {
                  // set the related unit as this unit's carriage
                  archiveUnit.setArUnitArchiveCarriageUnit(relatedArchiveUnit);
                  archiveUnit.setArUnitCarriageUnitId(relatedArchiveUnit.getArUnitId());
                }
              }
            }
          }
        }

        // cleanup remaining units
        for (Unit purgeUnit : unitsToPurge)
        {
          purgeUnit.purge();
        }
      }
    }
  }

  /**
   * The carriage and payload units can be combo and related together before the unit is archived. So we need
   * to check to if the related unit will also be archived to make sure we set the carriage/related relationship.
   * @param inUnit
   * @param inArchiveUnits
   * @return the archive unit whose original gkey matches inUnit, or null
   */
  private static ArchiveUnit findArchiveUnitFromList(Unit inUnit, Collection<ArchiveUnit> inArchiveUnits)
  {
    for (ArchiveUnit archivedUnit : inArchiveUnits)
    {
      // Matches on the original gkey, so every archive unit in the list must have one set or this
      // comparison fails. The first match in the collection's iteration order is returned.
      if (archivedUnit.getArUnitOriginalGkey().equals(inUnit.getUnitGkey()))
      {
        return archivedUnit;
      }
    }
    return null;
  }

  /**
   *
   * @param inPrimaryKey  the ArchiveUnit gkey
   * @return the hydrated ArchiveUnit instance
   */
  public static ArchiveUnit hydrate(Serializable inPrimaryKey)
  {
    return (ArchiveUnit)HibernateApi.getInstance().load(ArchiveUnit.class, inPrimaryKey);
  }


  /**
   * Find/Return the best ArchiveUnitFacilityVisit object on a given inFacility that this archiveUnit has been to/done things at.
   * If there is one that is not completed (via getArUfvForFacilityLiveOnly), this getter returns it. Otherwise it returns
   * the most recently completed one (via getUfvForFacilityCompletedOnly).
   *
   * @param inFacility  only consider these  ARUfv's
   * @return  the best one, or null
   */
  @Nullable
  public final ArchiveUnitFacilityVisit getArUfvForFacilityNewest(Facility inFacility) {
    ArchiveUnitFacilityVisit ufv = getArUfvForFacilityLiveOnly(inFacility);
    if (ufv == null) {
      ufv = getUfvForFacilityCompletedOnly(inFacility);
    }
    return ufv;
  }

  /**
   * Find/Return the best ACTIVE or ADVISED ArchiveUnitFacilityVisit object on a given inFacility that this archiveUnit has been to/done things at.
   * 
   * @param inFacility  only this facility
   * @return  the current one id available, else possibly null.
   */
  @Nullable
  public final ArchiveUnitFacilityVisit getArUfvForFacilityLiveOnly(Facility inFacility) {
    ArchiveUnitFacilityVisit bestUfv = null;
    Set<ArchiveUnitFacilityVisit> ufvSet = getArUnitArUfvSet();
    if (ufvSet != null) {
      for (ArchiveUnitFacilityVisit arUnitFacilityVisit : ufvSet) {
        ArchiveUnitFacilityVisit thisUfv = arUnitFacilityVisit;
        if (thisUfv.isForFacility(inFacility)) {
          // The first incomplete visit in the set's iteration order wins. Any further live visit
          // for the same facility is logged and ignored.
          if (!thisUfv.isComplete()) { // if thisUfv *not* completed, might be a candidate
            if (bestUfv == null) {
              bestUfv = thisUfv;
            } else { // more than one live UFV
              LOGGER.error("getArUfvForFacilityLiveOnly: more than one active/advised UFV: " + thisUfv);
            }
          }
        }
      }
    }
    return bestUfv;
  }

  /**
   * Find/Return the most recently COMPLETED ArchiveUnitFacilityVisit object on a given inFacility that this archiveUnit has been to/done things at.
   * 
   * @param inFacility  only this facility
   * @return  the current one id available, else possibly null.
   */
  @Nullable
  public final ArchiveUnitFacilityVisit getUfvForFacilityCompletedOnly(Facility inFacility) {
    ArchiveUnitFacilityVisit bestUfv = null;
    Set<ArchiveUnitFacilityVisit> ufvSet = getArUnitArUfvSet();
    if (ufvSet != null) {
      for (ArchiveUnitFacilityVisit arUnitFacilityVisit : ufvSet) {
        ArchiveUnitFacilityVisit thisUfv = arUnitFacilityVisit;
        if (thisUfv.isForFacility(inFacility)) {
          if (thisUfv.isComplete()) { // if thisUfv completed, is a candidate
            if (bestUfv == null) {
              bestUfv = thisUfv; // it is a candidate only.
            } else { // (bestUfv != null)
              // need to decide which one is more recent.
              Date tBest = bestUfv.getArUfvTimeComplete();
              Date tThis = thisUfv.getArUfvTimeComplete();
              // A best candidate with no completion time gives way to the current one. A current
              // candidate with no completion time never replaces a timed best.
              if (tBest == null || tThis == null) {
                // a completed UFV without a completion time is logged
                LOGGER.error("getArUfvForFacilityCompletedOnly: ArUnit has a completed ARUFV with a null timestamp: " + this);
                if (tBest == null) {
                  bestUfv = thisUfv; // the earlier one has no completion time, use this one.
                }
              } else if (tThis.after(tBest)) {
                bestUfv = thisUfv; // this one was completed more recently
              }
              // else we already have a later one
            }
          }
        }
      }
    }
    return bestUfv;
  }

  /**
   * Get whether or not this ArchiveUnit is comprised of a PAYLOAD unit. This is an inquiry that is very
   * dependent on having an ArchiveUnitCombo and its associated ArchiveUnit objects. If a Unit is not in a combo, that will NOT qualify as "composed of a payload unit" (return FALSE).
   * @return TRUE if a unit in the combo has the PAYLOAD role, else FALSE
   */
  public Boolean getArUnitHasPayloadEquipment()
  {
    ArchiveUnitCombo archiveUnitCombo = getArUnitArchiveCombo();
    // if there is an archive combo, iterate through the component units in the combo to see if there is a Payload.
    if (archiveUnitCombo != null)
    {
      Set<ArchiveUnit> archiveUnits = archiveUnitCombo.getArUcArchiveUnits();
      // The combo's set includes this unit, so a PAYLOAD unit that sits in a combo reports TRUE
      // for itself.
      for (ArchiveUnit archiveUnit : archiveUnits)
      {
        if (EqUnitRoleEnum.PAYLOAD.equals(archiveUnit.getArUnitEqRole()))
        {
          return Boolean.TRUE;
        }
      }
    }
    // no combo or no payload found.
    return Boolean.FALSE;
  }

  /**
   * Return the VisitDetails (CVD) associated with the ArchiveUnit's ArUnitDeclaredIbCv.
   * The value returned can be NULL if no corresponding ArUnitDeclaredIbCv.
   * @return VisitDetails object of the corresponding ArUnitDeclaredIbCv.
   */
  @Nullable
  public VisitDetails getArUnitDeclaredIbCvCvd() {
    CarrierVisit decIbCv = getArUnitDeclaredIbCv(); 
    return decIbCv == null ? null : decIbCv.getCvCvd();
  }

  /**
   * Get the BasicLength for this ArcheiveUnit's equipment.
   *
   * @return the EquipBasicLengthEnum, or null if there is not applicable equipment for the ArchiveUnit.
   */
  @Nullable
  public EquipBasicLengthEnum getArUnitBasicLength()
  {
    Equipment eq = getArEquipment();
    if (eq == null)
    {
      return null;
    }
    else
    {
      // basic length is a property of the equip type.
      EquipType eqType = eq.getEqEquipType();
      // If the equipment has no equip type, default to basic20.
      return eqType == null? EquipBasicLengthEnum.BASIC20 : eqType.getEqtypBasicLength();
    }
  }

  /**
   * Return the ArUnitDeclaredIbCv associated with the ArchiveUnit.
   * @return CarrierVisit object or null if none exists in the database.
   */
  @Nullable
  public CarrierVisit getArUnitDeclaredIbCv()
  {
    Serializable ibCvGkey = getArUnitDeclaredIbCvGkey();
    CarrierVisit ibCv = null; // for IB, it's OK for there to be no CV gkey.
    if (ibCvGkey != null)
    {
     ibCv = CarrierVisit.findCarrierVisitByGkey(ibCvGkey);
    }

    return ibCv;
  }

  /**
   * Computes the itinerary (list of unit facility visits) of this ArchiveUnit.
   * @return returns an array of ValueHolder encoding an ARUFV structure.
   */
  public ValueHolder[] getArUnitItineraryVaa()
  {
    // sort the ArUfvs by visit state, then by in-time.
    List<ArchiveUnitFacilityVisit> ufvList = new ArrayList<ArchiveUnitFacilityVisit>(getArUnitArUfvSet());
    // The order runs by visit-state value first, then by in-time within the same state. Rows with
    // no in-time fall back to disallowNull.
    Collections.sort(ufvList, new Comparator() {
      public int compare(Object inObj1, Object inObj2) {
        ArchiveUnitFacilityVisit ufv1 = (ArchiveUnitFacilityVisit) inObj1;
        ArchiveUnitFacilityVisit ufv2 = (ArchiveUnitFacilityVisit) inObj2;
        int uv1 = getArUnitVisitStateValue(ufv1.getArUfvVisitState());
        int uv2 = getArUnitVisitStateValue(ufv2.getArUfvVisitState());
        if (uv1 < uv2) { // ints, OK
          return -1;
        }
        if (uv1 > uv2) { // ints, OK
          return 1;
        }
        // otherwise primary key is (uvState, uvInTime). Just sort by in-time date.

        // a missing in-time sorts last, which disallowNull(null) handles.
        Date t1 = disallowNull(ufv1.getArUfvTimeIn()); // local method
        Date t2 = disallowNull(ufv2.getArUfvTimeIn());
        return t1.compareTo(t2);
      }
    });

    MetafieldIdList fields = new MetafieldIdList();
    fields.add(ArchiveUnitField.AR_UFV_FACILITY_ID);
    fields.add(ArchiveUnitField.AR_UFV_FACILITY_POINT_ID);
    fields.add(ArchiveUnitField.AR_UFV_FACILITY_TERMINAL);
    fields.add(ArchiveUnitField.AR_UFV_FACILITY_PLACE);
    fields.add(InventoryArchiveField.AR_UFV_VISIT_STATE);
    fields.add(InventoryArchiveField.AR_UFV_TIME_IN);
    fields.add(InventoryArchiveField.AR_UFV_TIME_OUT);
    ValueHolder[] vaoArray = new ValueHolder[ufvList.size()];
    int i = 0;
    for (ArchiveUnitFacilityVisit ufv : ufvList) {
      vaoArray[i++] = ufv.getValueObject(fields);
    }
    return vaoArray;
  }

  /**
   * Is this Damaged.
   * @return boolean
   */
  public boolean isDamaged()
  {
    return !EqDamageSeverityEnum.NONE.equals(getArUnitDamageSeverity());
  }

  /**
   * get the in time of the earliest UFV of this unit.
   * In other words, the inbound (arrival) timestamp.
   * @return a <code>Date</code> or null.
   */
  @Nullable
  public Date getUnitComplexInTime() {
    Date complexInTime = null;
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
            .addDqField(InventoryArchiveField.AR_UFV_TIME_IN)
            .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_UNIT, this.getPrimaryKey()))
            .addDqPredicate(PredicateFactory.isNotNull(InventoryArchiveField.AR_UFV_TIME_IN))
            .addDqOrdering(Ordering.asc(InventoryArchiveField.AR_UFV_TIME_IN));

    // Set query for multi-complex mode.
    dq.setScopingEnabled(Boolean.FALSE);
    List<ArchiveUnitFacilityVisit> ufvs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    // get and return the first (earliest one) if there is a UFV.  else null.
    if (!ufvs.isEmpty())
    {
      ArchiveUnitFacilityVisit arUfv = ufvs.get(0);
      complexInTime = arUfv.getArUfvTimeIn();
    }
    return complexInTime;
  }


  /**
   * Map null to a far-future Date, to handle sorting.
   * If inDate != null return it, else return a date 20 days in to the future.
   *
   * @param inDate  Date to either return, or map-from if null.
   * @return if inDate == null, return a Date that is sometime in the future, in relation to system time.
   *  Else return inDate itself.
   */
  static Date disallowNull(Date inDate)
  {
    // Example: 1000 * 60 * 60 * 24 * 20 = 1,728,000,000 ms, which is 20 days. A missing time
    // therefore sorts after real times only up to 20 days past the current clock, and it shifts
    // from one call to the next.
    return inDate != null ? inDate : new Date(System.currentTimeMillis() + /*20 days to the future*/1000L*60L*60L*24L*20L);
  }

  /**
   * This utility establishes a mapping of UnitVisitStateEnum to integer.
   * It is used in a compare to sort such that a set of UFVs is sorted
   * by visit state as first primary key, and in-time
   * as the second primary key.
   *
   * @param inArUnitVisitState  a state that maps to n integer
   * @return  an equivalent sortable "value"
   */
  static int getArUnitVisitStateValue(UnitVisitStateEnum inArUnitVisitState)
  {
    // Resulting sort order is any other state, which maps to -1 and so comes first, then DEPARTED,
    // ACTIVE and ADVISED. The value 1 is never returned.
    if (UnitVisitStateEnum.DEPARTED.equals(inArUnitVisitState)) {
      return 0;
    }
    if (UnitVisitStateEnum.ACTIVE.equals(inArUnitVisitState)) {
      return 2;
    }
    if (UnitVisitStateEnum.ADVISED.equals(inArUnitVisitState)) {
      return 3;
    }
    return -1;
  }

  /**
   * Returns an List of MoveEvents based on the unit primary key
   * @param inUnitGkey -
   * @return List  -
   */
  private static List getMoveHistory(Serializable inUnitGkey)
  {
    // The query has no ordering, and the moves end up in a HashSet anyway.
    DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent") 
      .addDqPredicate(PredicateFactory.eq(UnitField.MVE_UNIT, inUnitGkey));

    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  /**
   * Return the ArchiveUnit object associated with the supplied original Unit gkey.
   *
   * @param inOriginalGkey original Unit object gkey to search with
   * @return Existing ArchiveUnit object or null if none exist.
   */
  public static ArchiveUnit findbyOriginalGkey(Long inOriginalGkey)
  {
    // Expects at most one archive unit per original gkey.
    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit")
            .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY, inOriginalGkey));
    return (ArchiveUnit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }


  /**
  * Returns the related equipment, or null.
  * @return equipment, or null
  */
  @Nullable
  public Equipment getArEquipment() {
       Equipment eq = null;
       String ueId = getArUnitEquipmentId();
       if(ueId != null) {
           eq = Equipment.findEquipment(ueId);
       }
       return  eq;
   }

  /**
   * @param inEqId the equipment ID
   * @param inEqRole the equipment's equipment role
   * @return an archive unit with matching ID/role, or null
   */
  @Nullable
  public static ArchiveUnit findArUnit(String inEqId, EqUnitRoleEnum inEqRole) {
  	DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnit")
  		.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_EQUIPMENT_ID, inEqId))
  		.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UNIT_EQ_ROLE, inEqRole));
  	return (ArchiveUnit)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  /**
   * Creates an Archive Unit w/ the provided parameters.
   * @param inEqRole - the equip unit role.
   * @param inPrimaryUnitGkey - the primary unit to be archived gkey.
   * @param inEqId - the equip unit id.
   * @return newly - created archive unit
   */
  @Nullable
  public static ArchiveUnit createArchiveUnit(EqUnitRoleEnum inEqRole,
    // component:
    Serializable inPrimaryUnitGkey,
    String inEqId,
    Serializable inDmgsGkey,
    String inConditionId,
    EqDamageSeverityEnum inDamageSeverity,
    String inBadNbr,
    Boolean inIsFolded,
    String inSparcsDamageCode,
    EquipmentOrderSubTypeEnum inArriveEqboType,
    String inArriveEqboNbr,
    EquipmentOrderSubTypeEnum inDepartEqboType,
    String inDepartEqboNbr,
    Boolean inIsReserved,
    String inMnrStatusId,
    PlacardedEnum inPlacarded)
  {
    if(inPrimaryUnitGkey == null) {
      return(null);
    }
    ArchiveUnit primaryUnit = (ArchiveUnit)HibernateApi.getInstance().get(ArchiveUnit.class, inPrimaryUnitGkey);
    if (primaryUnit == null) {
      return(null);
    }

		// attempting to archive that primary unit?
    if (EqUnitRoleEnum.PRIMARY == inEqRole) {
      return(null); // only CARRIAGE or PAYLOAD roles are created here
    }
    ArchiveUnitEquipDamages damages =
      inDmgsGkey == null ? null : (ArchiveUnitEquipDamages) HibernateApi.getInstance().get(ArchiveUnitEquipDamages.class, inDmgsGkey);
    ArchiveUnit archiveUnit = new ArchiveUnit();

    // copy over the properties of the primary unit.
    archiveUnit.setArUnitNeedsReview(primaryUnit.getArUnitNeedsReview());
    // The declared inbound visit is the generic carrier visit of the primary unit's complex, not
    // the primary unit's own declared visit.
    archiveUnit.setArUnitDeclaredIbCvGkey(CarrierVisit.getGenericCarrierVisit((primaryUnit.getArUnitComplex())).getCvGkey());
    archiveUnit.setArUnitCategory(primaryUnit.getArUnitCategory());
    archiveUnit.setArUnitFreightKind(primaryUnit.getArUnitFreightKind());
    archiveUnit.setArUnitVisitState(primaryUnit.getArUnitVisitState());
    archiveUnit.setArUnitComplex(primaryUnit.getArUnitComplex());
    archiveUnit.setArUnitDeckRqmnt(primaryUnit.getArUnitDeckRqmnt());
    archiveUnit.setArUnitRequiresPower(primaryUnit.getArUnitRequiresPower());
    archiveUnit.setArUnitIsPowered(primaryUnit.getArUnitIsPowered());
    archiveUnit.setArUnitWantPowered(primaryUnit.getArUnitWantPowered());
    archiveUnit.setArUnitValidateReleaseGroup(primaryUnit.getArUnitValidateReleaseGroup());
    archiveUnit.setArUnitIsTransferableRelease(primaryUnit.getArUnitIsTransferableRelease());
    archiveUnit.setArUnitIgnorePayloadHeights(primaryUnit.getArUnitIgnorePayloadHeights());
    archiveUnit.setArUnitIgnorePayloadWeights(primaryUnit.getArUnitIgnorePayloadWeights());
    archiveUnit.setArUnitRoutingComp(primaryUnit.getArUnitRoutingComp());
    archiveUnit.setArUnitStoppedVessel(primaryUnit.getArUnitStoppedVessel());
    archiveUnit.setArUnitStoppedRail(primaryUnit.getArUnitStoppedRail());
    archiveUnit.setArUnitStoppedRoad(primaryUnit.getArUnitStoppedRoad());

    // set stuff specific to CARRIAGE/PAYLOAD
    archiveUnit.setArUnitArrivalOrderType(inArriveEqboType);
    archiveUnit.setArUnitArrivalOrderNbr(inArriveEqboNbr);
    archiveUnit.setArUnitDepartureOrderType(inDepartEqboType);
    archiveUnit.setArUnitDepartureOrderNbr(inDepartEqboNbr);
    archiveUnit.setArUnitIsReserved(inIsReserved);
    archiveUnit.setArUnitMnrStatusId(inMnrStatusId);
    archiveUnit.setArUnitPlacarded(inPlacarded);

    // set up the unit damages object
    archiveUnit.setArUnitEqsDamages(damages);
    archiveUnit.setArUnitEquipmentId(inEqId);
    archiveUnit.setArUnitBadNbr(inBadNbr);
    archiveUnit.setArUnitIsFolded(inIsFolded);
    archiveUnit.setArUnitSparcsDamageCode(inSparcsDamageCode);
    archiveUnit.setArUnitConditionId(inConditionId);
    archiveUnit.setArUnitDamageSeverity(inDamageSeverity);
    archiveUnit.setArUnitEqRole(inEqRole);
    Equipment eq = Equipment.findEquipment(inEqId);
    if (eq != null)
    {
      archiveUnit.setArUnitEquipment(eq);
    }
    archiveUnit.setArUnitId(inEqId);

    // Correct relationships
    if (EqUnitRoleEnum.CARRIAGE == inEqRole) {
      primaryUnit.setArUnitArchiveRelatedUnit(archiveUnit);
      primaryUnit.setArUnitArchiveCarriageUnit(archiveUnit);
    } else {
      archiveUnit.setArUnitArchiveRelatedUnit(primaryUnit);
    }

    Set<ArchiveUnit> unitSet;
    ArchiveUnitCombo unitCombo = primaryUnit.getArUnitArchiveCombo();
    // A primary unit without a combo gets a new one that holds the primary unit, and it is saved
    // before the new unit joins it.
    if (unitCombo == null) {
      unitCombo = new ArchiveUnitCombo();
      primaryUnit.setArUnitArchiveCombo(unitCombo);
      unitSet = new HashSet<ArchiveUnit>();
      unitSet.add(primaryUnit);
      unitCombo.setArUcArchiveUnits(unitSet);
      HibernateApi.getInstance().save(unitCombo);
    } else {
           unitSet = unitCombo.getArUcArchiveUnits();
    }

    archiveUnit.setArUnitArchiveCombo(unitCombo);
    unitSet.add(archiveUnit);
    archiveUnit.setArUnitArchiveDate(primaryUnit.getArUnitArchiveDate());

    // Saved before the damages fixup, which reads the new unit's gkey as the owner key.
    HibernateApi.getInstance().save(archiveUnit);
    
    // Some fixup for ArchiveUnitEquipDamages, if applicable    
    if (damages != null)
    {
      // the damages are owned by the new archive unit.
      damages.setArDmgsOwnerEntityName("Unit");
      damages.setArDmgsOwnerEntityGkey( archiveUnit.getArUnitGkey());
    }
    
    //Set up the ArUnitArUfvSet
    Set<ArchiveUnitFacilityVisit> prinmaryArUfvSet = primaryUnit.getArUnitArUfvSet();
    // Each of the primary unit's archived facility visits is cloned onto the new unit, giving it
    // the same itinerary.
    for (ArchiveUnitFacilityVisit arUfv : prinmaryArUfvSet)
    {
      arUfv.cloneUfv( archiveUnit );
    }

    return(archiveUnit);


  }

    public void setArUnitCombo(UnitCombo inUnitCombo)
    {
      if (inUnitCombo != null)
      {
        // A combo already archived for the same original gkey is reused, so all members of one
        // live combo share a single archive combo. Only a new clone is saved here.
        ArchiveUnitCombo archiveUnitCombo = ArchiveUnitCombo.findbyOriginalGkey(inUnitCombo.getUcGkey());
        if (archiveUnitCombo == null)
        {
          archiveUnitCombo = (ArchiveUnitCombo)ArgoDatabasePurgeBean.cloneArchiveObject(inUnitCombo);
          HibernateApi.getInstance().save(archiveUnitCombo);
        }
        super.setArUnitArchiveCombo(archiveUnitCombo);
      }
    }

    @Override
    public void setArUnitArchiveCarriageUnit(ArchiveUnit inArchiveCarriageUnit) {
      // A null carriage is ignored, so an existing link and ID are never cleared through this
      // setter. A non-null carriage also copies its unit ID.
      if (inArchiveCarriageUnit != null) {
          super.setArUnitArchiveCarriageUnit(inArchiveCarriageUnit);
          setArUnitCarriageUnitId(inArchiveCarriageUnit.getArUnitId());
      }
    }

    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();
        if (bv != null) {
            return bv;
        }
        // Runs only when the superclass found no violation. A related-unit link that points at
        // this unit itself is cleared before the deletion goes ahead.
        if (this.equals(getArUnitArchiveRelatedUnit())) {
            this.setArUnitArchiveRelatedUnit(null);
        }
        return null;
    }

    /**
   * To String
   * @return String
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("ArchiveUnit[");
    sb.append(this.getArUnitId()).append(':').append(this.getArUnitEqRole()).append(':');
    // Visit state, category and freight kind are printed only when present, each followed by a
    // colon.
    if (this.getArUnitVisitState() != null)
    {
      sb.append(this.getArUnitVisitState().getKey()).append(':');
    }
    if (this.getArUnitCategory() != null)
    {
      sb.append(this.getArUnitCategory().getKey()).append(':');
    }
    if (this.getArUnitFreightKind() != null)
    {
      sb.append(this.getArUnitFreightKind().getKey()).append(':');
    }
    sb.append(']');
    return sb.toString();
  }

	@Override
	public List<Entity> getAssociatedEntities() {
		// Holds the live import delivery order only when no archive copy existed at the time
		// setArUnitImportDeliveryOrder ran; otherwise the list is empty.
		return _ido != null ? Collections.<Entity>singletonList(_ido) : Collections.<Entity>emptyList();
	}
	
	@Override
	public void linkParentEntity(Entity inEntity) {
		if (inEntity instanceof ArchiveImportDeliveryOrder) {
			setArUnitArchiveImportDeliveryOrder((ArchiveImportDeliveryOrder)inEntity);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(ArchiveUnit.class);

  // The original Unit being archived; used to find its active UFV. Not set when loading from the database.
	public transient Unit _originalEntity;

  // Events that are archived as move events instead of plain events.
  public static final List<EventEnum> MOVE_EVENT_LIST = Collections.unmodifiableList(Arrays.asList(EventEnum.UNIT_LOAD, EventEnum.UNIT_DISCH, EventEnum.UNIT_RAMP,EventEnum.UNIT_DERAMP,
          EventEnum.UNIT_DELIVER,EventEnum.UNIT_RECEIVE,EventEnum.UNIT_YARD_SHIFT,EventEnum.UNIT_YARD_MOVE,EventEnum.UNIT_SHIFT_ON_CARRIER));

}
