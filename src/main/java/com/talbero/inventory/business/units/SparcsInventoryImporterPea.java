/*
 * Imports container inventory records from an external yard-planning feed into units, each with a
 * facility visit, a yard visit, inbound and outbound carrier visits, a position, goods and a
 * routing, and attaches reefer detail records to units imported earlier. importContainer is the
 * main path: it resolves the line operator and the equipment, derives both carrier visits through
 * resolveLocType and resolveCarrierVisit, creates the unit, places it according to the position
 * type, and then fills unit, goods and visit fields through setUnitFields, setGoods and
 * setUfvFields. The key passed to importContainer is stored on the yard visit, and
 * importReeferDetail later finds the unit by that same key, so reefer details must be imported
 * after their containers. CtrImporterCallback runs one importContainer call inside a persistence
 * callback and logs any failure, so one bad record does not stop the rest.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.sparcsio.SparcsConsts;
import com.talbero.argo.business.xps.mediators.IXpeContainerArgoAccessor;
import com.talbero.argo.business.xps.mediators.IXpeContainerPositionAccessor;
import com.talbero.argo.business.xps.model.XpeImportReeferDetail;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.api.SparcsInventoryImporter;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.YardStowRqmntEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Importer of sparcs inventory.
 *
 */
@SuppressWarnings("unchecked")
public class SparcsInventoryImporterPea extends BaseSessionPea implements SparcsInventoryImporter, SparcsConsts {

    /**
     * Separator that removeDot strips from vessel slot strings before a vessel position is built.
     */
    private static final String DOT = ".";

    /**
     * Failure raised for feed records the importer rejects. The single-message form uses the
     * IMPORT__GENERAL key, and the two-argument forms use IMPORT__BAD_VALUE with the field name
     * and the offending value as message arguments.
     */
    class SparcsImportException extends BizFailure {
        SparcsImportException(String inMsg) {
            super(InventoryPropertyKeys.IMPORT__GENERAL, null, new Object[]{inMsg});
        }

        /**
         * The char is turned into a one-character string for the message. A boxed Character
         * argument binds to the Object overload instead, because Java picks widening to Object
         * before unboxing.
         */
        @SuppressWarnings("UnusedDeclaration")
        SparcsImportException(String inField, char inChar) {
            super(InventoryPropertyKeys.IMPORT__BAD_VALUE, null, new Object[]{inField, "" + inChar});
        }

        SparcsImportException(String inField, Object inValue) {
            super(InventoryPropertyKeys.IMPORT__BAD_VALUE, null, new Object[]{inField, inValue});
        }
    }


    /**
     * Here is where the unit is actually imported.
     *
     * @param inXpeContainerArgo     the container Data
     * @param inXpeContainerPosition the container position data
     * @param inPkey                 the bizkey for pos Seq Number
     * @return the created unit
     * @throws com.talbero.framework.util.BizViolation a normal exception
     */
    @Override
    public final Unit importContainer(IXpeContainerArgoAccessor inXpeContainerArgo, IXpeContainerPositionAccessor inXpeContainerPosition,
                                      Long inPkey)
            throws BizViolation {
        // Position qualifier 'Z' marks a deleted container; nothing to import.
        Character posQual = inXpeContainerPosition.getContainerpositionLocType();
        // posQual is a boxed Character, and this comparison unboxes it, so a null location type
        // throws NullPointerException. A 'Z' record returns null before any operator, equipment or
        // unit is looked up or created.
        if (posQual == 'Z') {
            return null;
        }

        // All carrier visits and positions below are built in this thread's yard and its facility,
        // so a yard must already be set in the thread context.
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();

        // get line operator as or create as scoped bizUnit
        IBizUnitManager bizUnitManager = getBizUnitManager();
        String lineOperator = inXpeContainerArgo.getContainerargoLineOperator();
        if (StringUtils.isEmpty(lineOperator)) {
            // This keeps findOrCreateScopedBizUnit from being given an empty id, so every record
            // without an operator shares one placeholder operator.
            lineOperator = "?L?"; // placeholder for a missing line operator
        }
        // This is a find-or-create lookup, so importing many containers of the same operator
        // reuses one scoped business unit with the LINEOP role.
        ScopedBizUnit lineOp = bizUnitManager.findOrCreateScopedBizUnit(lineOperator, BizRoleEnum.LINEOP);

        // Create/get the sparcs equipment.
        final Character equipKind = inXpeContainerArgo.getContainerargoQEquipmentType();
        final String eqId = inXpeContainerArgo.getContainerargoEquipmentId();
        final String eqtypeId = inXpeContainerArgo.getContainerargoEquipmentType();
        final Equipment eq;
        // The switch unboxes the equipment kind. A blank kind is a container and 'C' is a chassis.
        // 'P' and 'B' are rejected with a general message, and any other kind is rejected as a bad
        // value. Every rejection happens before the unit is created.
        switch (equipKind) {
            case ' ':
                eq = Container.findOrCreateContainer(eqId, eqtypeId, DataSourceEnum.SPARCS_IMPORT);
                break;
            case 'P':
                throw new SparcsImportException("Plug Projection ignored: " + eqId);

            case 'B':
                // Break bulk is not handled yet.
                throw new SparcsImportException("Break Bulk not yet handled: " + eqId);
            case 'C':
                eq = Chassis.findOrCreateChassis(eqId, eqtypeId, DataSourceEnum.SPARCS_IMPORT);
                break;

            default:
                throw new SparcsImportException("Equip Kind", equipKind);
        }

        // Update the line operator.
        if ( lineOp != null) {
            // This passes the resolved operator to the equipment with the import data source. The
            // null check skips it when the manager returned no business unit.
            EquipmentState.upgradeEqOperator(eq, lineOp, DataSourceEnum.SPARCS_IMPORT);
        }
        // The arrive qualifier is normalised first. For example, a blank arrive qualifier with
        // category 'I' becomes 'V', so the arrive visit id is looked up as a vessel visit.
        char qual = resolveLocType(inXpeContainerArgo.getContainerargoQCategory(), inXpeContainerArgo.getContainerargoQArrive());
        String cvId = inXpeContainerArgo.getContainerargoArriveVisit();
        String truckId = inXpeContainerArgo.getContainerargoTransId();
        CarrierVisit ibCv = resolveCarrierVisit(qual, facility, cvId, truckId);

        // Unlike the inbound side, the depart qualifier is used as given. Any value other than
        // 'V', 'R' or 'T' falls to the generic carrier visit in resolveCarrierVisit, and the same
        // truck id is reused for an outbound truck.
        qual = inXpeContainerArgo.getContainerargoQDepart();
        cvId = inXpeContainerArgo.getContainerargoDepartVisit();
        CarrierVisit obCv = resolveCarrierVisit(qual, facility, cvId, truckId);

        // This creates the unit and its facility visit for the equipment, with both resolved
        // carrier visits. The returned facility visit is the handle for everything below.
        UnitFacilityVisit ufv = getUnitMgr().createContainerizedUnit(
                null,
                facility,
                ibCv, // inbound
                obCv, // outbound
                eq,  // the container
                null,
                null,
                null
        );
        Unit unit = ufv.getUfvUnit();

        UnitYardVisit uyv = ufv.getUyvForYard(yard);
        // This key is what importReeferDetail passes to UnitYardVisit.findByPkey, which ties later
        // reefer details to this unit.
        uyv.setUyvPkey(inPkey);

        ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        // The visit is flagged visible and saved before the position switch, so it is already
        // saved when rail and bundle-slave records throw below.
        _hibernateApi.save(ufv);

        // Set the position according to the location type.
        switch (posQual) {

            // Community containers get no position and are not made active. Only the log entry
            // marks them.
            case 'C':
                LOGGER.info("importContainer: incoming (Community) container");
                break;

            // Rail and bundle-slave positions throw after the unit and visit were created and
            // saved in this call.
            case 'R':
                // Rail position not yet handled
                throw new SparcsImportException("rail not handled: <" + eqId + ">");

            case 'S':
                // bundle slave; not handled
                throw new SparcsImportException("Found a 'bundle slave', but can not yet handle it eqId: <" + eqId + ">");
            case 'T':
                // truck position: the unit is placed on the active truck visit
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckId);
                LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, inXpeContainerPosition.getContainerpositionLocSlot(), null);
                // Unit and visit are activated before the last known position is set, as in the
                // vessel and yard branches.
                unit.makeActive();
                ufv.makeActive();
                ufv.setUfvLastKnownPosition(truckPos);
                Boolean b = inXpeContainerArgo.getContainerargoWasDelivered();
                // The delivered flag is a nullable Boolean, so it counts only when present and
                // true. Records imported through CtrImporterCallback never reach this with true,
                // because delivered containers are skipped there.
                if (b != null && b) {
                    ufv.makeDeparted();
                    unit.makeDeparted();
                }
                break;

            case 'V':
                // vessel. Location id refers to the vessel visit.
                cvId = inXpeContainerPosition.getContainerpositionLocId();
                CarrierVisit posCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

                // Determine if this is the autocreated vessel visit, or a true VVD with CVD
                final boolean isScheduledVessel = posCv.getCvCvd() != null;
                String slot = inXpeContainerPosition.getContainerpositionLocSlot();
                // For example, a slot "010.82" becomes "01082" before the vessel position is
                // created.
                slot = removeDot(slot);
                LocPosition carrierPos = LocPosition.createVesselPosition(posCv, slot, null);
                unit.makeActive();
                ufv.makeActive();
                ufv.setUfvLastKnownPosition(carrierPos);

                // With a scheduled visit, its own phase decides: an inbound visit sets the arrive
                // position, and a departed one marks the unit departed and makes this vessel its
                // outbound visit. A visit in any other phase leaves only the last known position
                // set.
                if(isScheduledVessel) {
                    if (posCv.isInbound()) {
                        ufv.setUfvArrivePosition(carrierPos);
                    } else if (posCv.hasDepartedFacility()) {
                        ufv.makeDeparted();
                        ufv.updateObCv(posCv);
                        unit.makeDeparted();
                    }
                } else {
                    // Direction is not known here, so it is guessed from the container data.
                    if (isInbound(inXpeContainerArgo, inXpeContainerPosition, posCv)) {
                        ufv.setUfvArrivePosition(carrierPos);
                    } else {
                        // outbound
                        if (posCv.isInbound()) {
                            // The unit is judged outbound but its vessel visit is still inbound,
                            // so the visit and its onboard units are moved to ARRIVED first. The
                            // departed check below then sees the updated visit.
                            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, posCv, null, false);
                        }

                        if (posCv.hasDepartedFacility()) {
                            ufv.makeDeparted();
                            ufv.updateObCv(posCv);
                            unit.makeDeparted();
                        }
                    }
                }
                break;

            case 'Y':
                // Yard positions are built from the slot string and the unit's basic length, so
                // the equipment type must already be set on the unit.
                String yardSlot = inXpeContainerPosition.getContainerpositionLocSlot();
                LocPosition yardPos = LocPosition.createYardPosition(yard, yardSlot, null, unit.getBasicLength(), false);
                unit.makeActive();
                ufv.makeActive();
                ufv.setUfvLastKnownPosition(yardPos);
                // This reuses the same nullable delivered flag as the truck branch, with the same
                // departed handling.
                b = inXpeContainerArgo.getContainerargoWasDelivered();
                if (b != null && b) {
                    ufv.makeDeparted();
                    unit.makeDeparted();
                }
                break;

            default:
                // Any other location type is rejected as a bad value after the unit has been
                // created and saved.
                throw new SparcsImportException("Position Qualifier", posQual);
        }

        // Update fields on the unit. Update its goods, but only if it is not an empty.
        setUnitFields(unit, inXpeContainerArgo, obCv, lineOp);
        // Status 'E' skips setGoods, so empties get no commodity, reefer requirements or hazards.
        // A null status would throw NullPointerException on charValue.
        if (inXpeContainerArgo.getContainerargoQStatus().charValue() != 'E') {
            setGoods(unit, inXpeContainerArgo);
        }

        // Update fields on the ufv.
        setUfvFields(ufv, inXpeContainerArgo);


        // Only a BizViolation from the shell booking is caught and logged, and the unit is still
        // returned. Other exceptions propagate to the caller.
        try {
            IShellOrder sh = (IShellOrder)Roastery.getBean("shellOrder");
            // Create a shell booking  if "booking" is indicated in the XPE
            sh.createOrUpdateShellBooking(inXpeContainerArgo.getContainerargoBookingNumber(),ufv, null);

        }catch(BizViolation bv){
            LOGGER.error("createShellBooking : Error creating booking for unit "+unit+", exception: "+bv);
        }
        
        // This runs after every field, goods and visit update above, so it sees the final values.
        unit.updateDenormalizedFields(false);
        
        return unit;
    }


    /**
     * Finds the yard visit in the thread's yard by the key importContainer stored, walks to its
     * unit, creates a reefer record and copies the feed fields into it through an XpwReeferDetail
     * writer, then saves it. It returns null, after logging, when the visit, facility visit or
     * unit cannot be found.
     */
    @Override
    public ReeferRecord importReeferDetail(final XpeImportReeferDetail inXpe, Long inPkey) throws BizViolation {

        // Find the unit yard visit to set:
        ReeferRecord rr = null;
        Unit unit = null;

        // look directly for the UnitYardVisit.
        Long pkey = inPkey;
        // The lookup is scoped to the thread's yard key, so a key stored under another yard is not
        // found.
        UnitYardVisit uyv = UnitYardVisit.findByPkey(ContextHelper.getThreadYardKey(), pkey);
        if (uyv == null) {
            LOGGER.error("importReeferDetail: could not find UnitYardVisit for pkey " + pkey);
        } else {
            // uyv is non-null here, so getUnitForUyv only checks the facility visit and unit
            // links.
            unit = getUnitForUyv("importReeferDetail", uyv.getUyvGkey(), uyv);
        }

        if (unit != null) {
            rr = ReeferRecord.createReeferRecord(unit);

            // The writer sets each value on rr, so all the setters below must run before the save.
            XpwReeferDetail mutator = new XpwReeferDetail(rr);

            mutator.setReeferdetailPkey(inPkey);
            // The container key written is the yard visit's gkey found by the lookup, not the key
            // carried in the feed record, and the pkey is the caller's key.
            mutator.setReeferdetailContainerKey(uyv.getUyvGkey());
            mutator.setReeferdetailContainerId(inXpe.getReeferdetailContainerId());

            mutator.setReeferdetailMaximumOkTemperature(inXpe.getReeferdetailMaximumOkTemperature());
            mutator.setReeferdetailMinimumOkTemperature(inXpe.getReeferdetailMinimumOkTemperature());
            mutator.setReeferdetailReceivalTemperature(inXpe.getReeferdetailReceivalTemperature());
            mutator.setReeferdetailHumidityPct(inXpe.getReeferdetailHumidityPct());
            mutator.setReeferdetailO2Pct(inXpe.getReeferdetailO2Pct());
            mutator.setReeferdetailCO2Pct(inXpe.getReeferdetailCO2Pct());
            mutator.setReeferdetailMonitorTime1(inXpe.getReeferdetailMonitorTime1());
            mutator.setReeferdetailMonitorTime2(inXpe.getReeferdetailMonitorTime2());
            mutator.setReeferdetailMonitorTime3(inXpe.getReeferdetailMonitorTime3());
            mutator.setReeferdetailMonitorTime4(inXpe.getReeferdetailMonitorTime4());
            mutator.setReeferdetailMinimumBeforeApplyToNext(inXpe.getReeferdetailMinimumBeforeApplyToNext());
            mutator.setReeferdetailMinimumBeforeUnplugWarning(inXpe.getReeferdetailMinimumBeforeUnplugWarning());
            mutator.setReeferdetailTimeMonitoringStarts(inXpe.getReeferdetailTimeMonitoringStarts());
            mutator.setReeferdetailTimeToPlugIn(inXpe.getReeferdetailTimeToPlugIn());
            mutator.setReeferdetailTimeDisconnected(inXpe.getReeferdetailTimeDisconnected());
            mutator.setReeferdetailSetpointExpectedTemperature(inXpe.getReeferdetailSetpointExpectedTemperature());
            mutator.setReeferdetailSupplyTemperature(inXpe.getReeferdetailSupplyTemperature());
            mutator.setReeferdetailReturnTemperature(inXpe.getReeferdetailReturnTemperature());
            mutator.setReeferdetailMinimumTemperature(inXpe.getReeferdetailMinimumTemperature());
            mutator.setReeferdetailMaximumTemperature(inXpe.getReeferdetailMaximumTemperature());
            mutator.setReeferdetailHumidity(inXpe.getReeferdetailHumidity());
            mutator.setReeferdetailVentSetting(inXpe.getReeferdetailVentSetting());
            mutator.setReeferdetailVentUnits(inXpe.getReeferdetailVentUnits());
            mutator.setReeferdetailDrainsOpen(inXpe.getReeferdetailDrainsOpen());
            mutator.setReeferdetailBulbOn(inXpe.getReeferdetailBulbOn());
            mutator.setReeferdetailFanSet(inXpe.getReeferdetailFanSet());
            mutator.setReeferdetailDefrostTemperature(inXpe.getReeferdetailDefrostTemperature());
            mutator.setReeferdetailDefrostInterval(inXpe.getReeferdetailDefrostInterval());
            mutator.setReeferdetailClient(inXpe.getReeferdetailClient());
            mutator.setReeferdetailExpectedSizeType(inXpe.getReeferdetailExpectedSizeType());
            mutator.setReeferdetailFacType(inXpe.getReeferdetailFacType());
            mutator.setReeferdetailComType(inXpe.getReeferdetailComType());

            mutator.setReeferdetailMalfunction(inXpe.getReeferdetailMalfunction());
            mutator.setReeferdetailRemarks(inXpe.getReeferdetailRemarks());
            mutator.setReeferdetailMessageEvent(inXpe.getReeferdetailMessageEvent());
            mutator.setReeferdetailSource(inXpe.getReeferdetailSource());
            mutator.setReeferdetailTask(inXpe.getReeferdetailTask());
            mutator.setReeferdetailEventTime(inXpe.getReeferdetailEventTime());
            mutator.setReeferdetailActive(inXpe.getReeferdetailActive());
            mutator.setReeferdetailDetailsSource(inXpe.getReeferdetailDetailsSource());
            mutator.setReeferdetailRefconContainerId(inXpe.getReeferdetailRefconContainerId());
            mutator.setReeferdetailRequest6072(inXpe.getReeferdetailRequest6072());
            mutator.setReeferdetailFaultCode(inXpe.getReeferdetailFaultCode());

            // The record is saved only after every field has been copied.
            HibernateApi.getInstance().save(rr);

            // The dump runs only when debug is enabled for this logger, though each line is
            // written at warn level. It prints the feed values, not the saved record.
            if(LOGGER.isDebugEnabled()) {
                LOGGER.warn("importReeferDetail properties: ");
                LOGGER.warn("  getReeferdetailGkey: " + inXpe.getReeferdetailGkey());
                LOGGER.warn("  getReeferdetailPkey: " + inXpe.getReeferdetailPkey());
                LOGGER.warn("  getReeferdetailContainerKey: " + inXpe.getReeferdetailContainerKey());
                LOGGER.warn("  getReeferdetailContainerId: " + inXpe.getReeferdetailContainerId());
                LOGGER.warn("  getReeferdetailMaximumOkTemperature: " + inXpe.getReeferdetailMaximumOkTemperature());
                LOGGER.warn("  getReeferdetailMinimumOkTemperature: " + inXpe.getReeferdetailMinimumOkTemperature());
                LOGGER.warn("  getReeferdetailReceivalTemperature: " + inXpe.getReeferdetailReceivalTemperature());
                LOGGER.warn("  getReeferdetailHumidityPct: " + inXpe.getReeferdetailHumidityPct());
                LOGGER.warn("  getReeferdetailO2Pct: " + inXpe.getReeferdetailO2Pct());
                LOGGER.warn("  getReeferdetailMonitorTime1: " + inXpe.getReeferdetailMonitorTime1());
                LOGGER.warn("  getReeferdetailMonitorTime2: " + inXpe.getReeferdetailMonitorTime2());
                LOGGER.warn("  getReeferdetailMonitorTime3: " + inXpe.getReeferdetailMonitorTime3());
                LOGGER.warn("  getReeferdetailMonitorTime4: " + inXpe.getReeferdetailMonitorTime4());
                LOGGER.warn("  getReeferdetailMinimumBeforeApplyToNext: " + inXpe.getReeferdetailMinimumBeforeApplyToNext());
                LOGGER.warn("  getReeferdetailMinimumBeforeUnplugWarning: " + inXpe.getReeferdetailMinimumBeforeUnplugWarning());
                LOGGER.warn("  getReeferdetailTimeMonitoringStarts: " + inXpe.getReeferdetailTimeMonitoringStarts());
                LOGGER.warn("  getReeferdetailTimeToPlugIn: " + inXpe.getReeferdetailTimeToPlugIn());
                LOGGER.warn("  getReeferdetailTimeDisconnected: " + inXpe.getReeferdetailTimeDisconnected());
                LOGGER.warn("  getReeferdetailSetpointExpectedTemperature: " + inXpe.getReeferdetailSetpointExpectedTemperature());
                LOGGER.warn("  getReeferdetailSupplyTemperature: " + inXpe.getReeferdetailSupplyTemperature());
                LOGGER.warn("  getReeferdetailReturnTemperature: " + inXpe.getReeferdetailReturnTemperature());
                LOGGER.warn("  getReeferdetailMinimumTemperature: " + inXpe.getReeferdetailMinimumTemperature());
                LOGGER.warn("  getReeferdetailMaximumTemperature: " + inXpe.getReeferdetailMaximumTemperature());
                LOGGER.warn("  getReeferdetailHumidity: " + inXpe.getReeferdetailHumidity());
                LOGGER.warn("  getReeferdetailVentSetting: " + inXpe.getReeferdetailVentSetting());
                LOGGER.warn("  getReeferdetailVentUnits: " + inXpe.getReeferdetailVentUnits());

                LOGGER.warn("  getReeferdetailVent: " + inXpe.getReeferdetailVent());
                LOGGER.warn("  getReeferdetailDrainsOpen: " + inXpe.getReeferdetailDrainsOpen());
                LOGGER.warn("  getReeferdetailBulbOn: " + inXpe.getReeferdetailBulbOn());
                LOGGER.warn("  getReeferdetailFanSet: " + inXpe.getReeferdetailFanSet());
                LOGGER.warn("  getReeferdetailDefrostTemperature: " + inXpe.getReeferdetailDefrostTemperature());
                LOGGER.warn("  getReeferdetailDefrostInterval: " + inXpe.getReeferdetailDefrostInterval());
                LOGGER.warn("  getReeferdetailClient: " + inXpe.getReeferdetailClient());
                LOGGER.warn("  getReeferdetailExpectedSizeType: " + inXpe.getReeferdetailExpectedSizeType());
                LOGGER.warn("  getReeferdetailFacType: " + inXpe.getReeferdetailFacType());
                LOGGER.warn("  getReeferdetailComType: " + inXpe.getReeferdetailComType());

                LOGGER.warn("  getReeferdetailMalfunction: " + inXpe.getReeferdetailMalfunction());
                LOGGER.warn("  getReeferdetailRemarks: " + inXpe.getReeferdetailRemarks());
                LOGGER.warn("  getReeferdetailMessageEvent: " + inXpe.getReeferdetailMessageEvent());
                LOGGER.warn("  getReeferdetailSource: " + inXpe.getReeferdetailSource());

                LOGGER.warn("  getReeferdetailRefconContainerId: " + inXpe.getReeferdetailRefconContainerId());
                LOGGER.warn("  getReeferdetailRequest6072: " + inXpe.getReeferdetailRequest6072());
                LOGGER.warn("  getReeferdetailFaultCode: " + inXpe.getReeferdetailFaultCode());
            }
        }

        // rr is still null when no unit was found, so callers must check for null.
        return rr;
    }

    /**
     * Return the unit of the given UnitYardVisit.
     *
     * @param inLogMessagePrefix used to show where error messages came from
     * @param inUyvGkey          the UnitYardVisit gkey
     * @param inUyv              the currently found UnitYardVisit (null OK)
     * @return the Unit, or null if call did not find it
     */
    private Unit getUnitForUyv(final String inLogMessagePrefix, final long inUyvGkey, UnitYardVisit inUyv) {
        // Walks yard visit to facility visit to unit, logging the first missing link with the
        // caller's prefix and the gkey. It returns null in each missing case.
        Unit unit = null;
        if (inUyv == null) {
            LOGGER.error(inLogMessagePrefix + ": could not find UnitYardVisit for gkey " + inUyvGkey);
        } else {
            UnitFacilityVisit ufv = inUyv.getUyvUfv();
            if (ufv == null) {
                LOGGER.error(inLogMessagePrefix + ": could not find UnitFacilityVisit for UnitYardVisit gkey: " + inUyvGkey);
            } else {
                unit = ufv.getUfvUnit();
                if (unit == null) {
                    LOGGER.error(inLogMessagePrefix + ": could not find Unit for UnitYardVisit gkey: " + inUyvGkey);
                }
            }
        }
        return unit;
    }

    /**
     * Maps a qualifier to 'V', 'T' or 'R'. For example, qualifier 'R' stays 'R'; a blank qualifier
     * with category 'T' gives 'V'; a blank qualifier with category 'E' gives 'T'.
     */
    private char resolveLocType(final char inCategory, final char inQual) {

        char qual;
        if (inQual == 'V' || inQual == 'T' || inQual == 'R') {
            qual = inQual; // already a carrier qualifier
        } else {
            // Otherwise default to vessel for import or transshipment, else to truck
            if (inCategory == 'I' || inCategory == 'T') {
                qual = 'V';
            } else {
                qual = 'T';
            }
        }
        return qual;
    }

    /**
     * Resolve the correct carrier visit for this unit.
     *
     * @param inQual      whether vessel or train or truck
     * @param inFacility  The facility of interest
     * @param inCvId      the carrier visit id
     * @param inTruckId   the truck id, if applicable, may be null
     * @return The carrier visit for the unit
     */
    private CarrierVisit resolveCarrierVisit(final char inQual, final Facility inFacility, final String inCvId, final String inTruckId) {
        // 'V' and 'R' look up the visit by visit id, while 'T' uses the truck id and ignores the
        // visit id. The result is never null from this switch.
        CarrierVisit cv;
        switch (inQual) {

            case 'V':
                cv = CarrierVisit.findOrCreateVesselVisit(inFacility, inCvId);
                break;

            case 'R':
                cv = CarrierVisit.findOrCreateTrainVisit(inFacility, inCvId);
                break;

            case 'T':
                cv = CarrierVisit.findOrCreateActiveTruckVisit(inFacility, inTruckId);
                break;
            default:
                // The log prefix reads inbound even when called for the outbound visit. The
                // fallback is the generic visit of the facility's complex.
                LOGGER.warn("resolveInboundCarrierVisit: unexpected qualifier "
                        + inQual + ':' + inCvId + ':' + inTruckId);
                cv = CarrierVisit.getGenericCarrierVisit(inFacility.getFcyComplex());
                break;
        }
        return cv;
    }

    /**
     * Determine whether or not this is an inbound; used when position is truck or vessel.
     *
     * @param inContainerArgo     the container data
     * @param inContainerPosition the container position data
     * @param inCurrentCarrier The vessel or truck carrier
     * @return true if the container is judged to be inbound
     */

    private boolean isInbound(IXpeContainerArgoAccessor inContainerArgo, IXpeContainerPositionAccessor inContainerPosition, CarrierVisit inCurrentCarrier) {

        // A delivered container, or one whose carrier is at the facility, is not inbound.
        if (Boolean.TRUE.equals(inContainerArgo.getContainerargoWasDelivered())) {
            // Delivered, or a carrier already at the facility, is judged outbound before any id or
            // category is compared.
            return false;
        }
        if (inCurrentCarrier.isAtFacility()) {
            return false;
        }


        // These are the raw feed values. Ids are compared as plain strings, so differences in case
        // or padding count as different carriers.
        final String obCarrier = inContainerArgo.getContainerargoDepartVisit();
        final String ibCarrier = inContainerArgo.getContainerargoArriveVisit();
        final String posCarrier = inContainerPosition.getContainerpositionLocId();
        final char posQual = inContainerPosition.getContainerpositionLocType();
        final char category = inContainerArgo.getContainerargoQCategory();
        final Date outTime = inContainerArgo.getContainerargoYardOutTime();

        // Example for a vessel position: depart visit "A1" and location "A1" give false. Arrive
        // "A1" with depart "B2" and location "A1" gives true. With neither id matching, category
        // 'E' gives false and 'I' gives true, and other categories are outbound only when a
        // yard-out time exists.
        if (posQual == 'V') {
            // Position is on vessel.
            // If the out visit is the same as the curent visit, then OB
            if (StringUtils.equals(obCarrier, posCarrier)) {
                return false;
            }
            // Else if the vessel IN visit is same as current, the IB
            if (StringUtils.equals(ibCarrier, posCarrier)) {
                return true;
            }
            // Else if the category is EXPORT, then OB
            if (category == 'E') {
                return false;
            }
            // Else if the category is IMPORT, then IB
            if (category == 'I') {
                return true;
            }
            // Else if the yard out time is not null, its an OB
            if (outTime != null) {
                return false;
            }
            // Else IB
            return true;
        } else {
            // Position is train or truck.  If the out voy matches this (plain name match), then OB
            if (StringUtils.equals(obCarrier, posCarrier)) {
                return false;
            }

            // Else if export, its inbound
            if (category == 'E') {
                return true;
            }
            // Else if import, out-bound
            if (category == 'I') {
                return false;
            }
            // Else if there is yard out time, this must be outbound
            if (outTime != null) {
                return false;
            }
            // else it should be inbound.

            return true;
        }

    }

    private void setUnitFields(Unit inUnit, IXpeContainerArgoAccessor inCtr, CarrierVisit inObCv, ScopedBizUnit inLineOp)
            throws BizViolation {

        // Freight kind is mapped from the same status character that decides whether setGoods
        // runs.
        inUnit.setUnitFreightKind(SparcsInventoryUtils.getN4FreightKind(inCtr.getContainerargoQStatus()));

        // Deck requirement
        inUnit.setUnitDeckRqmnt(SparcsInventoryUtils.deckBool2DeckRqmnt(inCtr.getContainerargoQHazStowReq()));

        // Power related
        inUnit.setUnitRequiresPower(inCtr.getContainerargoLiveReefer());
        inUnit.setUnitIsPowered(inCtr.getContainerargoOnPower());
        inUnit.setUnitWantPowered(inCtr.getContainerargoDesiredOnPowerState());

        // OOG transfer
        inUnit.setUnitOogBackCm(inCtr.getContainerargoOverdimensionBack());
        inUnit.setUnitOogFrontCm(inCtr.getContainerargoOverdimensionFront());
        inUnit.setUnitOogLeftCm(inCtr.getContainerargoOverdimensionLeft());
        inUnit.setUnitOogRightCm(inCtr.getContainerargoOverdimensionRight());
        inUnit.setUnitOogTopCm(inCtr.getContainerargoOverdimensionTop());

        //  Validation, Availability, and Operator.
        inUnit.setUnitValidateReleaseGroup(inCtr.getContainerargoValidateReleaseGroup());
        inUnit.setUnitIsTransferableRelease(inCtr.getContainerargoTransferableRelease());
        inUnit.setUnitLineOperator(inLineOp);

        // A missing weight is stored as 0.0 rather than null.
        Double containerargoWeight = 0.0;
        if (inCtr.getContainerargoWeight() != null)
        {
            containerargoWeight = inCtr.getContainerargoWeight().doubleValue();
        }
        inUnit.setUnitGoodsAndCtrWtKg(containerargoWeight);
        //Set Slave weight and Dimension flag fields
        //When true, slave weight or slave dimension should be ignored, else it will be considered.
        inUnit.setUnitIgnorePayloadWeights(!inCtr.getContainerargoAddSlaveWeights());
        inUnit.setUnitIgnorePayloadHeights(!inCtr.getContainerargoAddSlaveHeights());
        // Special Stow
        final String stowId = inCtr.getContainerargoStow1();
        // Special stow is only set when an id is given; a blank id leaves any existing special
        // stow in place.
        if (!StringUtils.isEmpty(stowId)) {
            SpecialStow ss = SpecialStow.findOrCreateSpecialStow(stowId);
            inUnit.setUnitSpecialStow(ss);
        }

        // Chassis
        final String chsId = inCtr.getContainerargoChassis();
        // A chassis id that is blank after trimming is treated as absent.
        if (chsId != null && !StringUtils.isEmpty(chsId.trim())) {
            // Chassis given.
            Chassis chs = Chassis.findChassis(chsId);
            if (chs == null) {
                // No such chassis exists. Create one based on the container equipType
                Equipment eq = inUnit.getPrimaryEq();
                // An unknown chassis is created with the default chassis type for the unit's
                // primary equipment, so the equipment must already be attached.
                String chsType = Chassis.getDefaultChsTypeIdForEq(eq);
                chs = Chassis.findOrCreateChassis(chsId, chsType, DataSourceEnum.SPARCS_IMPORT);
            }
            inUnit.attachCarriage(chs);
        }

        // Routing
        Routing routing = new Routing();
        // Port codes are resolved to routing points. The same load port code also becomes the
        // goods origin in setGoods.
        routing.setRtgPOL(getRoutingPoint(inCtr.getContainerargoLoadPort()));
        routing.setRtgPOD1(getRoutingPoint(inCtr.getContainerargoDischargePort()));
        routing.setRtgDeclaredCv(inObCv);

        // Unit group/batch
        String groupId = inCtr.getContainerargoGroup();
        // The group is set on the routing only when a group id is present.
        if (!StringUtils.isEmpty(groupId)) {
            Group g = Group.findOrCreateGroup(groupId);
            routing.setRtgGroup(g);

        }

        inUnit.setUnitRouting(routing);
    }

    /**
     * ensureGoods returns the unit's goods, creating them if absent, so repeated imports update
     * one goods object.
     */
    private void setGoods(Unit inUnit, IXpeContainerArgoAccessor inCtr) {
        // Goods are attached - modify attribs if existing, create and set if absent
        GoodsBase goods = inUnit.ensureGoods();

        goods.setGdsDestination(inCtr.getContainerargoDestination());

        goods.setGdsOrigin(inCtr.getContainerargoLoadPort());

        String commodityCode = inCtr.getContainerargoCommodity();
        if (!StringUtils.isEmpty(commodityCode)) {
            Commodity cmdy = Commodity.findOrCreateCommodity(commodityCode);
            goods.setGdsCommodity(cmdy);
        }
        if (inCtr.getContainerargoLiveReefer()) {
            ReeferRqmnts rfr = new ReeferRqmnts();

            // Reefer temperatures are unboxed without null checks, so a live reefer missing any of
            // the three values throws NullPointerException.
            Double setPoint = inCtr.getContainerargoReeferTemp().doubleValue();
            Double tmpMin = inCtr.getContainerargoLowerReeferTemp().doubleValue();
            Double tmpMax = inCtr.getContainerargoUpperReeferTemp().doubleValue();

            rfr.setRfreqTempRequiredC(setPoint);
            // If min and max are both zero, the limits are left unset

            if (tmpMin.equals(0.00d) && tmpMax.equals(0.00d)) {
                rfr.setRfreqTempLimitMinC(null);
                rfr.setRfreqTempLimitMaxC(null);
            } else {
                rfr.setRfreqTempLimitMinC(tmpMin);
                rfr.setRfreqTempLimitMaxC(tmpMax);
            }

            // The Fahrenheit display flag is the inverse of the feed's prefer-Celsius flag.
            rfr.setRfreqTempShowFahrenheit(!inCtr.getContainerargoPreferCelsiusTemp());

            goods.setGdsReeferRqmnts(rfr);
        }

        // Existing hazards are kept and new items are added to them; a hazards entity is only
        // created and attached when the first usable code is found.
        Hazards hazards = goods.getGdsHazards();
        String[] hazclasses = inCtr.getContainerargoHazards();
        if (hazclasses != null) {
            for (int i = 0; i < hazclasses.length; i++) {
                String hazclass = hazclasses[i];
                if (hazclass != null) {
                    // Entries are trimmed and blank ones skipped. Each remaining entry, repeats
                    // included, adds one hazard item.
                    String imdgId = hazclass.trim();
                    if (!StringUtils.isEmpty(imdgId)) {
                        ImdgClass imdgClass = ImdgClass.getEnum(imdgId);
                        if (imdgClass == null) {
                            // Unrecognised IMDG codes are stored as class 9 rather than rejected,
                            // with a warning naming the container.
                            imdgClass = ImdgClass.IMDG_9;
                            LOGGER.warn("Invalid IMDG class code " + imdgId + " converted it to class " + imdgClass.getCodePropertyKey()
                                    + "for container " + inCtr.getContainerargoEquipmentId());
                        }
                        if (hazards == null) {
                            hazards = Hazards.createHazardsEntity();
                            goods.attachHazards(hazards);
                        }
                        hazards.addHazardItem(imdgClass, null);
                    }
                }
            }
        }

    }


    private void setUfvFields(UnitFacilityVisit inUfv, IXpeContainerArgoAccessor inCtr) throws BizViolation {
        //  unit fields that are typically dealt with on submit
        final char category = inCtr.getContainerargoQCategory();
        // The category drives visit settings in SparcsInventoryUtils before any times are applied.
        SparcsInventoryUtils.setUfvPerXpsCategory(category, inUfv);

        // Time of last move
        inUfv.setUfvTimeOfLastMove(inCtr.getContainerargoLastMoveTime());
        inUfv.setUfvDlvTimeAppntmnt(inCtr.getContainerargoAppointmentTime());

        inUfv.setUfvTimeInventory(inCtr.getContainerargoInventoryTime());

        // Set various transit state times.
        if (inCtr.getContainerargoRnDTime() != null) {
            inUfv.advanceTransitState(UfvTransitStateEnum.S30_ECIN, inCtr.getContainerargoRnDTime());
        }
        if (inCtr.getContainerargoYardInTime() != null) {
            inUfv.advanceTransitState(UfvTransitStateEnum.S40_YARD, inCtr.getContainerargoYardInTime());
        }
        if (inCtr.getContainerargoYardOutTime() != null) {
            inUfv.advanceTransitState(UfvTransitStateEnum.S60_LOADED, inCtr.getContainerargoYardOutTime());
        }

        // Yard Stowage Type

        if (inCtr.getContainerargoWheeledCare()) {
            if (inCtr.getContainerargoMustPlanToWheels()) {
                inUfv.setUfvYardStowageType(YardStowRqmntEnum.WHEELS);
            } else {
                inUfv.setUfvYardStowageType(YardStowRqmntEnum.GROUND);
            }
        } else {
            inUfv.setUfvYardStowageType(YardStowRqmntEnum.EITHER);
        }

        // Stopped, changed and verified
        inUfv.setUfvIsSparcsStopped(inCtr.getContainerargoStop());
        inUfv.setUfvHasChanged(inCtr.getContainerargoChanged());
        inUfv.setUfvVerifiedForLoad(inCtr.getContainerargoVerifiedLoadList());
        // The feed carries an unverified flag, so it is negated for the verified yard position.
        inUfv.setUfvVerifiedYardPosition(!inCtr.getContainerargoUnVerified());

        inUfv.setUfvIsRASPriority(inCtr.getContainerargoRailRASPriorityContainer());
    }



    /**
     * Remove the first '.' from a stow position.
     *
     * @param inStowPos the stow position
     * @return Stow Pos without '.'
     */
    private String removeDot(final String inStowPos) {
        // Only the first dot is removed, and null passes through. For example, "12.3.4" becomes
        // "123.4".
        int dotIndex;
        String retStr = inStowPos;
        if (inStowPos != null) {
            if ((dotIndex = inStowPos.indexOf(DOT)) != -1) {
                retStr = inStowPos.substring(0, dotIndex) + inStowPos.substring(dotIndex + 1, inStowPos.length());
            }
        }
        return retStr;
    }

    /**
     * Resolves a port code through RoutingPoint, used for both load and discharge ports.
     */
    private RoutingPoint getRoutingPoint(String inPortCode) {
        return RoutingPoint.resolveRoutingPointFromPortCode(inPortCode);
    }

    private UnitManager getUnitMgr() {
        // The bean is looked up by name on every call rather than cached.
        Object unitManagerBean = Roastery.getBean("unitManager");
        return (UnitManager) unitManagerBean;
    }

    private IBizUnitManager getBizUnitManager() {
        Object bean = Roastery.getBean("bizUnitManager");
        return (IBizUnitManager) bean;
    }

    /**
     * One logger is shared by the importer and its callback class, so callback entries appear
     * under this class.
     */
    private static final Logger LOGGER = Logger.getLogger(SparcsInventoryImporterPea.class);


    /**
     * Transaction callback that imports a single container.
     *
     */
    private class CtrImporterCallback extends CarinaPersistenceCallback {

        /**
         * setContainer must be called before the callback runs, otherwise the fields are null and
         * doInTransaction throws.
         */
        CtrImporterCallback() {
        }

        /**
         * Imports the container set through setContainer inside the persistence callback. Ids
         * beginning with a lowercase "z" and delivered containers are skipped, and every Throwable
         * from importContainer is logged instead of rethrown.
         */
        protected void doInTransaction() {

            final String ctrId = _xpeContainerArgo.getContainerargoEquipmentId();

            // The test is case-sensitive, so an id starting with an uppercase "Z" is still
            // imported.
            if (ctrId.startsWith("z")) {
                // Ignore z#### containers.
                return;
            }


            if (Boolean.TRUE.equals(_xpeContainerArgo.getContainerargoWasDelivered())) {
                LOGGER.info("importContainers: ignoring delivered container <" + ctrId + ">, sparcs key <" + _containerPkey + ">");
                return;
            }
            LOGGER.info("importContainers: Importing <" + ctrId + ">, sparcs key <" + _containerPkey + ">");

            // The start time is taken just before the import so the logged elapsed time covers
            // only importContainer.
            long startTime = DateUtil.getStartTime();
            try {
                Unit unit = importContainer(_xpeContainerArgo, _xpeContainerPosition, _containerPkey);
                // importContainer returns null for deleted positions, so this can log a null unit.
                LOGGER.info("importContainers: " + DateUtil.formElapsedTimeMsg(startTime, "to create <" + unit + ">"));
            } catch (Throwable e) {
                // Log and go on, so that the other containers can still be imported
                LOGGER.error("importContainers: Import of Container " + _xpeContainerArgo.getContainerargoEquipmentId() + "failed with the following exception: " + e);
                LOGGER.error(e);
            }
        }

        /**
         * Stores one container's data for the next doInTransaction. Calling it again overwrites
         * the previous container.
         */
        public void setContainer(final IXpeContainerArgoAccessor inXpeContainerArgo, final IXpeContainerPositionAccessor inXpeContainerPosition,
                                 Long inContainerPkey) {
            _xpeContainerArgo = inXpeContainerArgo;
            _xpeContainerPosition = inXpeContainerPosition;
            _containerPkey = inContainerPkey;
        }

        /**
         * These hold exactly one pending container. They are read only by doInTransaction.
         */
        private Long _containerPkey;
        private IXpeContainerArgoAccessor _xpeContainerArgo;
        private IXpeContainerPositionAccessor _xpeContainerPosition;
    }

}
