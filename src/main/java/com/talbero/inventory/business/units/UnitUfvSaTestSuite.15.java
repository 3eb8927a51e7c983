package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.webservice.ReeferMonitoringWebServiceHandlerImpl;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Tests of unit and unit facility visit behaviour: reefer monitoring updates, visible-in-sparcs
 * after an SNX round trip, position corrections from a vessel, and rectifying a held unit.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {
  /*
* Description : Test Processing of ReeferMonitoring update.
*/

  public void testVerifyProcessUpdateReefer() {

    // Create a Reefer
    cleanUpTestReefer();
    Serializable gKey = createTestReefer();
    assertNotNull("Cannot create test reefer", gKey);

    // The reefer is hydrated in its own session to confirm it exists before the update is sent.
    startHibernateAtYard1111();
    Unit reefUnit = Unit.hydrate(gKey);
    assertNotNull(reefUnit);
    endHibernate();

    // The update is keyed by the unit-identity id, and vent-required-unit PERCENTAGE is the value
    // the final assertion reads back.
    String reeferXml = "<argo:reefer-monitor xmlns:argo=\"http://www.argo.example/argo\">\n" +
      "    <update-reefers>\n" +
      "\n" +
      "        <!-- 1 or more repetitions: -->\n" +
      "        <reefer-monitoring>\n" +
      "            <unit-identity id=\"REEF1234567\"/>\n" +
      "            <position loc-type=\"YARD\" location=\"YRD1111\" slot=\"111\" orientation=\"string\" carrier-id=\"string\"/>\n" +
      "            <reefer\n" +
      "                    temp-reqd-c=\"110.00\"\n" +
      "                    o2-pct=\"100.00\"\n" +
      "                    co2-pct=\"0.01\"\n" +
      "                    humidity-pct=\"10.00\"\n" +
      "                    vent-required-value=\"10.00\"\n" +
      "                    vent-required-unit=\"PERCENTAGE\"\n" +
      "                    temp-min-c=\"10.00\"\n" +
      "                    temp-max-c=\"110.00\"\n" +
      "                    temp-display-unit=\"C\"\n" +
      "                    is-power=\"N\"\n" +
      "                    wanted-is-power=\"N\"\n" +
      "                    time-latest-on-power=\"2012-01-07T11:42:56\"\n" +
      "                    time-monitor-1=\"2005-09-12T01:55:02-07:00\"\n" +
      "                    time-monitor-2=\"2006-11-29T09:20:00\"\n" +
      "                    time-monitor-3=\"2013-06-17T10:14:58\"\n" +
      "                    time-monitor-4=\"2014-10-27T02:44:59\"\n" +
      "                    is-alarm-on=\"Y\"/>\n" +
      "        </reefer-monitoring>\n" +
      "    </update-reefers>\n" +
      "</argo:reefer-monitor>";

    Document xmlDocument = XmlUtil.parse(reeferXml);
    assertNotNull(xmlDocument);

    MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
    EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
    Element element = xmlDocument.getRootElement();

    try {
      final QueryResultType[] result = new ReeferMonitoringWebServiceHandlerImpl().processUpdate(inOutMessageCollector,
                                                                                                 inOutMessage,
                                                                                                 getTestUserContextAtYrd1111(),
                                                                                                 element,
                                                                                                 null);
      assertNotNull(result);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }

    //Re-load the container/reefer and verify that the vent unit is updated
    startHibernateAtYard1111();
    reefUnit = Unit.hydrate(gKey);
    assertNotNull(reefUnit);
    assertEquals(VentUnitEnum.PERCENTAGE, reefUnit.ensureGoods().ensureGdsReeferRqmnts().getRfreqVentUnit());
    endHibernate();

  }
/*
 * Description : Test that a departed UFV exported as visible in sparcs is imported back as not visible in sparcs.
 */

  public void testUnitVisibleSparcsWithClosedVisits() {
    final String ctrId = "UVSPRCS001";
    final String vvIbId = "INVV";
    final String vvObId = "OUTVV";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
      }
    });

    // A one-element array lets the anonymous callback hand the UFV gkey back out, because a local
    // captured by an inner class must be effectively final and so cannot be reassigned inside it.
    final Serializable[] ufvGkey = new Serializable[1];
    
    // Create a Unit    
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        final CarrierVisit ibVesselVisit = createTestVesselVisit(vvIbId, "POPEYE");
        final CarrierVisit obVesselVisit = createTestVesselVisit(vvObId, "POPEYE");

        try {
          LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
          // The UFV is made directly in the departed state and then forced visible, which is the
          // combination the import is expected to reset.
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED, ibVesselVisit, obVesselVisit, "B22.2");
          assertNotNull(ufv);
          ufv.setFieldValue(InventoryField.UFV_VISIBLE_IN_SPARCS, true);
          
          ufvGkey[0] = ufv.getUfvGkey();
          Unit unit = ufv.getUfvUnit();
          unit.updateLineOperator(line);
          
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }

      }
    });

    StringBuilder unitXml = new StringBuilder("");
    startHibernateAtYard1111();
    IEntityXmlExporter exportUnits = SnxUtil.getSnxExporterForEntity("UnitFacilityVisit");
    exportUnits.setPrimaryKeys(ufvGkey);
    Iterator<Element> iter = (Iterator<Element>) exportUnits.getElementIterator();
    while(iter.hasNext()){
      Element element = iter.next();
      unitXml.append(XmlUtil.toString(element, true));
    }
    // The exporter may yield several elements, so they are wrapped in a single snx root to give
    // the SAX parser one well-formed document.
    unitXml = new StringBuilder("<snx>").append(unitXml.toString()).append("</snx>");
    endHibernate();

    // The unit is purged before import so that the import must create it from the exported XML
    // alone, and the next callback confirms no active unit is left.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assertNull(unit);
      }
    });

    InputStream ip = new ByteArrayInputStream(unitXml.toString().getBytes());
    try {
      SAXBuilder saxBuilder = new SAXBuilder();
      Document document = saxBuilder.build(ip);
     importSnx(document, getTestUserContextAtYrd1111());
    } catch (Exception e1) {
      // Any parse or import failure is rethrown as a BizFailure that carries the original
      // exception text.
      throw BizFailure.create("could not build JDOM Tree from file content: " + e1);
    } finally {
      // Closing happens in finally so the stream is released on both success and failure; a
      // failure to close is ignored.
      try {
        ip.close();
      } catch (IOException ioe) {
        //nothing we can do
      }
    }

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The imported unit is looked up as departed, not active, because the exported UFV was in
        // S70_DEPARTED.
        Unit unit = getFndr().findDepartedUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assertNotNull(unit);
        UnitFacilityVisit ufv = unit.findMostRecentHistoryUfv();
        assertNotNull(ufv);
        // This is the point of the test: the export carried visible-in-sparcs as true, yet the
        // reimported departed visit must have it false.
        assertFalse(ufv.getUfvVisibleInSparcs());
      }
    });
  }

  /*
* Description : Test Processing of Change Position from Vessel to Train, Barge and Truck
*/

  public void testChangePositionFromVessel2TrnVesBrgTrk() {
    final String ctrId = "TRUS1343200";

    final String vvId1 = "VSLPI01";
    final String vvId2 = "VSLPI02";
    final String tvId = "TVLPICT";
    final String trkId = "TRKPICT";

    final String lineId = "MAT";
    final String eqTypeId = "2200";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
        purgeCarrierVisit(vvId1);
        purgeCarrierVisit(vvId2);
        purgeCarrierVisit(tvId);
      }
    });

    startHibernateAtYard1111();
    EquipType.findOrCreateEquipType(eqTypeId);

    // The current facility's routing point is passed into the stowplan changes together with the
    // inbound vessel visit.
    final String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();
    CarrierVisit cv = createTestVesselVisit(vvId1, lineId);
    // The vessel visit is put in the inbound phase before the stowplan is applied, and the stowed
    // unit is then expected at vvId1.
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, lineId, null, "HJH", currentPort);
    endHibernate();

    assertTrueResponseSuccess(stowPlanContainer(changes));

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        UnitFacilityVisit ufv = reloadUfvById(ctrId);

        //change position to train must be rejected
        CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy111(), tvId);
        LocPosition pos = LocPosition.createTrainPosition(trainVisit, null, null, null);
        try {
          assertNotNull(ufv);
          assertEquals(vvId1, ufv.getUfvLastKnownPosition().getPosLocId());
          // fail() throws an AssertionError rather than a BizViolation, so an accepted train
          // position escapes this catch and fails the test.
          ufv.correctPosition(pos, true);
          //Should not reach here
          fail("allowing disallowed positions");
        } catch (BizViolation bv) {
          assertException(bv, InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE);
        }

        //change position to another vessel visit at the same facility
        pos = LocPosition.createVesselPosition(CarrierVisit.findOrCreateVesselVisit(getFcy111(), vvId2), null, null);
        // Moving to another vessel visit may be either accepted or rejected; a rejection passes
        // only if it carries the illegal-location-change key.
        try {
          assertNotNull(ufv);
          ufv.correctPosition(pos, true);
        } catch (BizViolation bv) {
          assertException(bv, InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE);
        }

        //change position to a barge (vessel visit with a next facility)
        CarrierVisit bargeVisit = CarrierVisit.findOrCreateVesselVisit(getFcy111(), vvId2);
        bargeVisit.setCvNextFacility(getFcy112());

        try {
          assertNotNull(ufv);
          ufv.correctPosition(pos, true);
        } catch (BizViolation bv) {
          assertException(bv, InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE);
        }

        //change position to truck
        pos = LocPosition.createTruckPosition(CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId), null, null, null);
        // Correcting a vessel position to a truck must be accepted, so any violation here fails
        // the test.
        try {
          assertNotNull(ufv);
          ufv.correctPosition(pos, true);
        } catch (BizViolation bv) {
          failOnException("", bv);
        }
        
        //and reload the unit to make sure there is now a reference to truck visit
        ufv = reloadUfvById(ctrId);
        assertNotNull(ufv);
        pos = ufv.getUfvLastKnownPosition();
        assertTrue(pos.isTruckPosition());
      }
    });
    // All messages collected inside the session must be success for the test to pass.
    assertTrueResponseSuccess(mc);

  }
  /*
* Description : A unit discharged from vessel with holds linked to auto update rules can be rectified to inbound.
*/

  public void testRectifyUnitHasHoldDuringDischarge(){
    // Unique ids keep reruns from colliding with units, flags or rules left from earlier runs,
    // since the finally block only purges the two auto update rules.
    String ctrId = ArgoTestUtil.getUniqueId("KIRU", 7);
    String vvId = ArgoTestUtil.getUniqueId("VVRU", 4);
    String lineId = "MEN";
    String flagType = ArgoTestUtil.getUniqueId("KIRF", 4);
    String autoRule = ArgoTestUtil.getUniqueId("KRLE", 4);
    String flagType1 = ArgoTestUtil.getUniqueId("NEKF", 4);
    String autoRule1 = ArgoTestUtil.getUniqueId("NRLE", 4);

    try {
      startHibernateAtYard1111();
      // Create a hold to flag
      FlagType newFlag = FlagType.findOrCreateFlagType(flagType, flagType, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
      assertNotNull("Hold/permission not found", newFlag);

      ServiceRule.findOrCreateServiceRule(flagType, ServiceRuleTypeEnum.SIMPLE_HOLD,
                 null, null, EventType.findEventType("UNIT_DISCH"),
                 FlagType.findFlagType(flagType),
                 null);

      endHibernate();
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // create auto rule
          EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_DISCH);
          assertNotNull("EventType is null", eventType);

          AutoUpdateRule testAutoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autoRule, eventType, null, null, null);
          assertNotNull("AutoUpdateRule is null", testAutoUpRule);
        }
      });

      // The flag is linked to the rule only when no link exists yet, so a rerun reuses the
      // existing link instead of adding a duplicate.
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
           FlagType holdOrPermFlagType = FlagType.findFlagType(flagType);
           AutoUpdateRule autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule);
           AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdOrPermFlagType, autoUpRule);
           if (holdUpdateFlag1 == null) {
             holdUpdateFlag1 = new AutoUpdateFlag();
             holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpRule);
             holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdOrPermFlagType);
             holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
             _hibernateApi.saveOrUpdate(holdUpdateFlag1);
           }
        }
      });


      startHibernateAtYard1111();
      //Put 1 container on board
      EquipType eqType = EquipType.findOrCreateEquipType("2200");
      CarrierVisit cv = createTestVesselVisit(vvId, lineId);
      assertNotNull("CarrierVisit not found", cv);
      Long cvGkey = cv.getCvGkey();
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

      FieldChanges changes = getVesselStowplanFieldChanges(cv,
                              ctrId,
                              lineId,
                              eqType);

      endHibernate();
      assertTrueResponseSuccess(stowPlanContainer(changes));

      // Discharge records UNIT_DISCH, the event that both the simple hold rule and the first auto
      // update rule are attached to.
      BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(cvGkey,ctrId));
      assertTrueResponseSuccess(dischResponse);


      startHibernateAtYard1111();
      Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
      assertNotNull("Unit not found", unit);
      UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
      assertNotNull("UnitFacilityVisit not found", ufv);
      // The UFV gkey is kept as a plain value because rectifyUnit runs after this session has
      // ended.
      Long ufvGkey = ufv.getUfvGkey();
      endHibernate();


      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // create auto rule
          EventType newEventType = EventType.findOrCreateEventType("SAMPLE_ENT", "Test Event", LogicalEntityEnum.UNIT, null);
          assertNotNull("EventType is null", newEventType);
          AutoUpdateRule testAutoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autoRule1, newEventType, null, null, null);
          assertNotNull("AutoUpdateRule is null", testAutoUpRule);
        }
      });


      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          //Link a second hold to the second auto rule
          FlagType holdFlag = FlagType.findOrCreateFlagType(flagType1, flagType1, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
          assertNotNull("Hold/permission not found", holdFlag);
          AutoUpdateRule autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule1);
          AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdFlag, autoUpRule);
          if (holdUpdateFlag1 == null) {
            holdUpdateFlag1 = new AutoUpdateFlag();
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpRule);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdFlag);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
            _hibernateApi.saveOrUpdate(holdUpdateFlag1);
          }
        }
      });

      startHibernateAtYard1111();
      // The unit is rehydrated because the earlier instance belongs to a session that has ended.
      unit = Unit.hydrate(unit.getUnitGkey());
      EventType newEventType = EventType.findOrCreateEventType("SAMPLE_ENT", "Test Event", LogicalEntityEnum.UNIT, null);
      unit.recordUnitEvent(newEventType, null, null);
      unit.setUnitFlexString08("test");
      _hibernateApi.saveOrUpdate(unit);
      _hibernateApi.flush();
      UnitVisitStateEnum visitState = ufv.getUfvUnit().getUnitVisitState();
      endHibernate();

      // Rectify targets S20_INBOUND while keeping the unit's current visit state, and must succeed
      // even though the unit carries holds placed by auto update rules.
      FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, visitState);
      BizResponse rectifyResp = rectifyUnit(rectifyChanges, new Serializable[] {ufvGkey});
      assertTrueResponseSuccess("Rectify Unit failed", rectifyResp);

    } finally {
      startHibernateAtYard1111();
      AutoUpdateRule autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule);
      autoUpRule.purge();
      autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule1);
      autoUpRule.purge();
      endHibernate();
    }

  }

}
