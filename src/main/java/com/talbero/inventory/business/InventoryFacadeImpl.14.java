package com.talbero.inventory.business;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.services.IServiceExtract;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.GuaranteeManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {


    /**
     * Returns the gkey of the newest archived ufv of the given archived unit at the current facility.
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void getArchiveUfvForFacility (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The gkey is read from the request parameter keyed by the field id of AR_UNIT_GKEY.
        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryArchiveField.AR_UNIT_GKEY.getFieldId());
        Facility fcy = ContextHelper.getThreadFacility();

        ArchiveUnit archiveUnit = ArchiveUnit.hydrate(unitGkey);
		ArchiveUnitFacilityVisit arUfv = archiveUnit.getArUfvForFacilityNewest(fcy);
        // Null when the archived unit has no visit at the thread's facility. The caller gets a
        // null return value rather than an error.
        Serializable arUfvGkey = arUfv == null ? null : arUfv.getArUfvGkey();
        inOutResponse.setReturnValue(arUfvGkey);
    }

    @Override
    public void recordWaiverForUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only the first crud operation in the request is used. Any further operations are
        // ignored.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        // The field changes are adjusted from the request before they are applied, so this call
        // must stay ahead of applyFieldChanges on the new Guarantee.
        InventoryCargoUtils.updateGuaranteeFieldChanges(fieldChanges, inRequest);
        Guarantee gtr = new Guarantee();
        gtr.applyFieldChanges(fieldChanges);
        GuaranteeManager.createWaiver(gtr);
        // Returns the gkey, which is read only after createWaiver has run.
        inOutResponse.setReturnValue(gtr.getGnteGkey());
    }

    @Override
    public void recordGuaranteeForUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        // Same request-driven adjustment as for waivers, done before the changes reach the
        // Guarantee.
        InventoryCargoUtils.updateGuaranteeFieldChanges(fieldChanges, inRequest);
        Guarantee gtr = new Guarantee();
        gtr.applyFieldChanges(fieldChanges);
        GuaranteeManager.recordGuarantee(gtr);
        inOutResponse.setReturnValue(gtr.getGnteGkey());
    }

    /**
     * Re-exports the unit of the given ufv and applies the export booking, or else the POD and outbound carrier.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void reExportForUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crudOperation.getFieldChanges();
        Serializable ufvPrimaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);
        Serializable podKey = (Serializable) InventoryCargoUtils.getOptionalField(UnitField.UFV_POD, changes);
        Serializable obCvKey = (Serializable) InventoryCargoUtils.getOptionalField(UnitField.UFV_DECLARED_OB_CV, changes);
        Serializable bkgKey = (Serializable) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING, changes);
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");

            // The booking is checked before the ufv is loaded or re-exported, so a mismatch throws
            // before anything changes. A check only fails when both the requested value and the
            // booking's value are present and differ.
            if (bkgKey != null) {
                String bkgGkeyStr = bkgKey.toString();
                ValueObject orderDetails = equipOrdMgr.getOrderDetails(bkgGkeyStr);
                Serializable orderPODGkey = (Serializable) orderDetails.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
                Serializable orderCvGkey = (Serializable) orderDetails.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);
                // POD is checked first, so a request that mismatches both POD and carrier reports
                // only the POD error.
                if (podKey != null && orderPODGkey != null && !podKey.equals(orderPODGkey)) {
                    throw BizViolation.create(InventoryPropertyKeys.ERROR_INCORRECT_POD, null);
                } else if (obCvKey != null && orderCvGkey != null && !obCvKey.equals(orderCvGkey)) {
                    throw BizViolation.create(InventoryPropertyKeys.ERROR_INCORRECT_OB_CARRIER, null, equipOrdMgr.getBookingVesselVisit(bkgKey));
                }
            }

            UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvPrimaryKey);
            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
            // Returns null when no re-export happened. In that case no booking, routing or carrier
            // change is applied and no event is recorded.
            UnitFacilityVisit reExportedUfv = tm.reExportUnit(ufv);
            if (reExportedUfv != null) {
                Unit exportedUnit = reExportedUfv.getUfvUnit();
                // A booking takes precedence over the requested POD and outbound carrier. Those
                // two are applied directly only when no booking was given.
                if (bkgKey != null) {
                    // The booking key must have a numeric string form, or Long.valueOf throws
                    // NumberFormatException.
                    equipOrdMgr.assignExportBookingByUfvs(Long.valueOf(bkgKey.toString()), null, new Serializable[] {(Serializable)reExportedUfv.getPrimaryKey()}, true, false, true);
                } else {
                    if (podKey != null) {
                        RoutingPoint podRouting = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, podKey);
                        exportedUnit.getUnitRouting().setRtgPOD1(podRouting);
                    }
                    if (obCvKey != null) {
                        reExportedUfv.updateObCv(CarrierVisit.findCarrierVisitByGkey(obCvKey));
                    }
                }
                // Recorded on the unit of the re-exported visit after the booking or routing
                // changes.
                exportedUnit.recordUnitEvent(EventEnum.UNIT_REEXPORT, null, "Unit ReExported from Import");
            }
    }


    @Override
    public void recordPrepayGuarantee(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        IServiceExtract serviceExtract = null;

        // The extract gkey is moved onto the guarantee's applied-to primary key and removed, so it
        // is not applied as a field of its own. Its value must parse as a Long.
        if(fieldChanges.hasFieldChange(InventoryBizMetafield.EXTRACT_GKEY)){
                   FieldChange fieldChange = fieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
                   fieldChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, fieldChange.getNewValue());
                   fieldChanges.removeFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
                   Long extractGkey=Long.valueOf(fieldChange.getNewValue().toString());
                   serviceExtract=(IServiceExtract) HibernateApi.getInstance().get(ChargeableUnitEvent.class, extractGkey);
               }
        // The unit id is moved onto the applied-to natural key.
        if(fieldChanges.hasFieldChange(InventoryField.UNIT_ID)) {
                   FieldChange fieldChange = fieldChanges.getFieldChange(InventoryField.UNIT_ID);
                   fieldChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY,fieldChange.getNewValue());
                   fieldChanges.removeFieldChange(UnitField.UNIT_ID);
         }
        // Every prepay guarantee is recorded against the INV entity class, whatever the request
        // carried.
        fieldChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_CLASS,  BillingExtractEntityEnum.INV);

        // For any service other than reefer, storage or line storage, the start and end days are
        // dropped. When no extract gkey was sent, serviceExtract stays null and the days are kept.
        if(serviceExtract!=null && !serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.REEFER.getKey())
                && !serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.STORAGE.getKey())
                && !serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey())){
               if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY)) {
                           fieldChanges.removeFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
                       }
               if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY)) {
                           fieldChanges.removeFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
                       }
           }
        Guarantee gtr = new Guarantee();
        gtr.applyFieldChanges(fieldChanges);
        GuaranteeManager.recordGuarantee(gtr);
        // Returns the guarantee id, not the gkey that the other record methods return.
        inOutResponse.setReturnValue(gtr.getGnteGuaranteeId());
    }

  @Override
  public void updateWaiver(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        // Only the first primary key is used. An empty key array throws
        // ArrayIndexOutOfBoundsException before the not-found check.
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        Guarantee waiver = Guarantee.load(primaryKeys[0]);

        // Current time in the user's time zone. It is used only as the void date for a related
        // guarantee.
        Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), ContextHelper.getThreadUserContext().getTimeZone());

        if (waiver == null) {
            throw BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, "Waiver", primaryKeys[0]);
        }
        // Changes are applied to the waiver before it is voided or updated, so both managers see
        // the new values.
        waiver.applyFieldChanges(fieldChanges);
        Date dateVoidedOrExpired=null;
        Double waiverAmount=null;
        GuaranteeOverrideTypeEnum waiverType=null;
        if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE)) {
                 dateVoidedOrExpired = (Date)  fieldChanges.getFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE).getNewValue();
              }
        if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT)) {
                 waiverAmount = (Double)  fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue();
             }
       if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE)) {
                waiverType= (GuaranteeOverrideTypeEnum) fieldChanges.getFieldChange(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE).getNewValue();
           }

      // A change to the amount or the override type voids the waiver's related guarantee, stamped
      // with the current time. Changes to other fields leave the guarantee alone.
      if(waiverAmount!=null || waiverType!=null) {
          Guarantee relatedGuarantee = Guarantee.getRelatedGuaranteeForWaiver(waiver);
          if (relatedGuarantee!=null) {
              relatedGuarantee.setGnteVoidedOrExpiredDate(timeNow);
                GuaranteeManager.voidGuarantee(relatedGuarantee);
            } 
      }
        //if waiver was expired or voided.
        if (dateVoidedOrExpired != null) {
            GuaranteeManager.voidWaiver(waiver);
        } else {
            GuaranteeManager.updateWaiver(waiver);
        }
    }

      @Override
      public void updateGuarantee(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
          CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
          FieldChanges fieldChanges = crud.getFieldChanges();
          // Only the first primary key is used.
          Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
          Guarantee guarantee = Guarantee.load(primaryKeys[0]);

          if (guarantee == null) {
              throw BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, "Guarantee", primaryKeys[0]);
          }
          // Changes are applied before the void or update decision.
          guarantee.applyFieldChanges(fieldChanges);
          Date dateVoidedOrExpired=null;
          if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE)) {
                   dateVoidedOrExpired = (Date)  fieldChanges.getFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE).getNewValue();
              }
          // A non-null new voided/expired date voids the guarantee. Clearing it or leaving it
          // unchanged updates it instead.
          if (dateVoidedOrExpired != null) {
            GuaranteeManager.voidGuarantee(guarantee);
          }
          else {
            GuaranteeManager.updateGuarantee(guarantee);
          }
    }

	@Override
	public void createServiceOrderForActiveUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] unitGkeys = (Serializable[]) inRequest.getParameterValue("UfvGkeys");
        // The crud operation is optional. Without it every service order field stays null.
        Iterator crudIterator = inRequest.getCrudOperationIterator();
        CrudOperation crud = null;
        if (crudIterator.hasNext()) {
            crud = (CrudOperation) crudIterator.next();
        }
        FieldChanges fields = null;
        if(crud != null) {
            fields = crud.getFieldChanges();
        }

        String srvoNbr = null;
        Long srvoBpGkey = null;
        Long srvoLineGkey = null;
        Date srvoCompletionDate = null;
        String srvoNotes = null;
        Serializable[] srvoEvntTypes = null;

        if(fields != null) {
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_NBR) != null) {
                srvoNbr = (String) fields.getFieldChange(InventoryBizMetafield.SRVO_NBR).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_BILLING_PARTY) != null) {
                srvoBpGkey = (Long) fields.getFieldChange(InventoryBizMetafield.SRVO_BILLING_PARTY).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_LINE) != null) {
                srvoLineGkey = (Long) fields.getFieldChange(InventoryBizMetafield.SRVO_LINE).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_COMPLETION_DATE) != null) {
                srvoCompletionDate = (Date) fields.getFieldChange(InventoryBizMetafield.SRVO_COMPLETION_DATE).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_NOTES) != null) {
                srvoNotes = (String) fields.getFieldChange(InventoryBizMetafield.SRVO_NOTES).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY) != null) {
                srvoEvntTypes = (Serializable[]) fields.getFieldChange(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY).getNewValue();
            }
        }
        // Event types are the one required input. A request with no crud operation always fails
        // here.
        if (srvoEvntTypes == null || srvoEvntTypes.length == 0) {
            throw BizViolation.create(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY);
        }

        ScopedBizUnit srvoLine = null;
        ScopedBizUnit srvoBillingParty = null;
        // Billing party and line are loaded only when their gkeys were sent. Otherwise null is
        // passed to the manager.
        if (srvoBpGkey != null) {
            srvoBillingParty = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, srvoBpGkey);
        }
        if (srvoLineGkey != null) {
            srvoLine = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, srvoLineGkey);
        }

        IArgoServiceOrderManager mgr = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");

        ValueObject value = mgr.createServiceOrderForActiveUnits(unitGkeys, srvoNbr, srvoBillingParty,
                                              srvoLine, srvoCompletionDate, srvoNotes, srvoEvntTypes);
        inOutResponse.setResult(value);
    }


 @Override
 public void getEquipmentOrderItemsQtyNotMet(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The parameter is keyed by the string form of the field, not its field id.
        Long ordergkey = (Long)inRequest.getParameterValue((InventoryField.EQBOI_ORDER).toString());
        IArgoEquipmentOrderManager equipOrdMgr =
                (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        List eqoivaolst = equipOrdMgr.getEqOrderItemsQtyNotMet(ordergkey);
        inOutResponse.setQueryResult(new QueryResultImpl(eqoivaolst));

    }

  @Override
  public void getGrossWeightOfSelectedEqoItem(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long eqoiGkey = (Long)inRequest.getParameterValue((InventoryField.EQBOI_GKEY).toString());
        IArgoEquipmentOrderManager equipOrdMgr =
                (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        Double eqoiGrossWt = equipOrdMgr.getGrossWtOfSelectedEqoItem(eqoiGkey);
        // The weight goes back as a response attribute named after the goods-and-container weight
        // field, not as the return value.
        inOutResponse.setAttribute((UnitField.UFV_GOODS_AND_CTR_WT_KG).toString(), eqoiGrossWt);
  }

  @Override
  public void getBreakBulkUfvLine(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
      Serializable gKey = inRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
      DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
      // A gkey, when given, wins. Otherwise the lookup is by unit id, limited to break-bulk visits
      // in the yard.
      if (gKey != null) {
                 dq.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_GKEY, gKey));
       }
      else {
                String id = inRequest.getParameterStringValue(UnitField.UFV_UNIT_ID.getFieldId());
                dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, id)).
                        addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.BBK)).
                        addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
        }
      List qr =_hibernateApi.findEntitiesByDomainQuery(dq);
      // No match leaves the response without a result, and no error is raised.
      if(qr.isEmpty())
          return;
       // Only the first matching visit is used when several share the unit id.
       UnitFacilityVisit bbulkUfv = (UnitFacilityVisit)qr.get(0);
       Unit unit = bbulkUfv.getUfvUnit();
       ScopedBizUnit lineOp = unit.getUnitLineOperator();
       // A unit without a line operator also leaves the response without a result.
       if (lineOp == null)
            return;
       Serializable lineGkey = lineOp.getBzuGkey();
       ValueObject resultVao = new ValueObject(null);
       inOutResponse.setResult(resultVao);
       resultVao.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, lineGkey);
   }


  @Override
  public void getEmptyUfvLineAndEqClass(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable gKey = inRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        // A gkey, when given, wins. Otherwise the lookup is by unit id, limited to empty visits in
        // the yard.
        if (gKey != null) {
                   dq.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_GKEY, gKey));
         }
        else {
            String id = inRequest.getParameterStringValue(UnitField.UFV_UNIT_ID.getFieldId());
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, id)).
                    addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY)).
                    addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
       }
        List qr = _hibernateApi.findEntitiesByDomainQuery(dq);
        // No match leaves the response without a result.
        if (qr.isEmpty())
            return;

        UnitFacilityVisit ufv = (UnitFacilityVisit) qr.get(0);
        Unit unit = ufv.getUfvUnit();
        Equipment eq = unit.getPrimaryEq();
        // Stays null when the unit has no primary equipment. The result is still returned with a
        // null class.
        EquipClassEnum eqClass = null;
        if (eq != null) {
            eqClass = eq.getEqClass();
        }
        ScopedBizUnit lineOp = unit.getUnitLineOperator();
        // Without a line operator no result is set, even when the equipment class is known.
        if (lineOp == null)
            return;
        Serializable lineGkey = lineOp.getBzuGkey();
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, lineGkey);
        resultVao.setFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS, eqClass);
    }
}
