package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import junit.framework.TestCase;

/**
 * This test suite will test some important business logic of object
 * UnitFacilityVisit and supported entities.
 */

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

  /**
   * Stows a unit on an inbound vessel, discharges it, rectifies the UFV back to inbound and checks
   * the last known slot.
   */
  public void testRectifyUnitNoSyncN4AndXps() {
    // Test Construction --- Construct test entity.

    String ctrId = ArgoTestUtil.getUniqueId("TSMU", 7); // unique for this test
    String vvId = ArgoTestUtil.getUniqueId("PICT", 4);
    String lineId = "MAT";

    startHibernateAtYard1111();
    EquipType eqt = EquipType.findOrCreateEquipType("2200");
    CarrierVisit cv = createTestVesselVisit(vvId, lineId);
    // Only keys and ids cross into later steps; the entity objects are not used after
    // endHibernate.
    Long cvGkey = cv.getCvGkey();
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges fcs = getVesselStowplanFieldChanges(cv, ctrId, lineId);


    // The session is closed before the biz requests are run and reopened afterwards to read their
    // results.
    endHibernate();

    // Stow the unit on the inbound vessel and discharge it
    BizResponse response = stowPlanContainer(fcs);
    assertTrueResponseSuccess(response);
    response = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
    assertTrueResponseSuccess(response);

    startHibernateAtYard1111();
    final Unit unit = getFndr().findActiveUnit(
            ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
    // A Java assert only checks when assertions are enabled; the JUnit asserts further down always
    // check.
    assert (unit != null);
    UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
    assert (ufv != null);
    final Serializable ufvGkey = ufv.getUfvGkey();
    // The visit state is read before rectifying and passed back unchanged, so only the transit
    // state moves to S20_INBOUND.
    UnitVisitStateEnum currentUvsStateEnum = ufv.getUfvUnit().getUnitVisitState();
    endHibernate();

    // Test Logic --- Rectify the UFV back to inbound

    FieldChanges rectifyFcs = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, currentUvsStateEnum);
    response = rectifyUnit(rectifyFcs, new Serializable[]{ufvGkey});
    assertTrueResponseSuccess("Rectify Unit failed", response);

    // Test Evaluation --- Verify correct updates to entities (by loading them directly from DB and asserting)
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unt = reloadUnitById(ctrId);
        UnitFacilityVisit uf = unt.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert (uf != null);
        // Rectifying back to inbound is expected to keep the stow slot as the last known position;
        // the next test covers the case with no slot.
        assertEquals("123456", uf.getUfvLastKnownPosition().getPosSlot());
      }
    });
  }

  /**
   * Same flow as the previous test, but the unit is stowed without a slot and the slot must still
   * be empty after rectify.
   */
  public void testRectifyUnitWithNoStowPos() {
    // Test Construction --- Construct test entity.
    String ctrId = ArgoTestUtil.getUniqueId("TRSU", 7); // unique for this test
    String vvId = ArgoTestUtil.getUniqueId("VLSP", 4);
    String lineId = "MAT";

    startHibernateAtYard1111();
    EquipType eqt = EquipType.findOrCreateEquipType("2200");
    CarrierVisit cv = createTestVesselVisit(vvId, lineId);
    Long cvGkey = cv.getCvGkey();
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges fcs = getVesselStowplanFieldChanges(cv, ctrId, lineId);
    // Clearing the arrive slot checks that rectify leaves the slot empty instead of filling one
    // in.
    fcs.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, null);
    endHibernate();

    // Stow the unit on the inbound vessel without a slot and discharge it
    BizResponse response = stowPlanContainer(fcs);
    assertTrueResponseSuccess(response);
    response = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
    assertTrueResponseSuccess(response);

    // Test Logic --- Find the UFV and rectify it
    startHibernateAtYard1111();
    Unit unit = getFndr().findActiveUnit(
            ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
    assertNotNull(unit);
    UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
    assertNotNull(ufv);
    Long ufvGkey = ufv.getUfvGkey();
    UnitVisitStateEnum currentUvsStateEnum = ufv.getUfvUnit().getUnitVisitState();
    endHibernate();

    FieldChanges rectifyFcs = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, currentUvsStateEnum);
    response = rectifyUnit(rectifyFcs, new Serializable[]{ufvGkey});
    assertTrueResponseSuccess("Rectify Unit failed", response);

    // Test Evaluation --- Verify correct updates to entities (by loading them directly from DB and asserting)
    startHibernateAtYard1111();
    unit = reloadUnitById(ctrId);
    ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
    assertNotNull(ufv);
    LocPosition pos = ufv.getUfvLastKnownPosition();

    assertNull("found position " + pos.getPosSlot(), pos.getPosSlot());
    endHibernate();
  }

  /**
   * Creates an import full unit in Yard1111, strips it from a Yard1112 session and checks that it
   * became empty storage in Yard1111.
   */
  public void testStripUnitNormalMode() {
    // Test Construction --- Construct test entities.
    final String ctrId = "SNMU16319156"; // unique for this test

    // One-element arrays carry gkeys out of the anonymous callbacks, which can only capture final
    // locals, and into later sessions.
    final Long[] ufvGkey = new Long[2];  // original UFV and stripped UFV
    final Long[] unitGkey = new Long[1];

    // The container id is fixed rather than generated, so leftover units from earlier runs are
    // purged first.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId("SNMU16319156");
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
        Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
        assert ctr != null;
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
          ufvGkey[0] = ufv.getUfvGkey();
          Unit unit = ufv.getUfvUnit();
          // Starting as IMPORT and FCL makes the switch to STORAGE and MTY after stripping
          // observable.
          unit.updateCategory(UnitCategoryEnum.IMPORT);
          unit.updateFreightKind(FreightKindEnum.FCL);
          unitGkey[0] = unit.getUnitGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Reload the unit created on yard111 in a Yard112 session and fire a strip request
        Unit unit = reloadUnit(unitGkey[0]); // In Yard112 session
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");

        UnitFacilityVisit strippedUfv;
        try {
          strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
          ufvGkey[1] = strippedUfv.getUfvGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("Unit Strip failed...", inBizViolation);
        }
      }
    });

    // Test Evaluation --- Verify the unit's UFV etc:
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = reloadUfv(ufvGkey[1]).getUfvUnit();
        LocPosition unitCurrentPos = unit.findCurrentPosition();
        assertTrue(unitCurrentPos.isYardPosition());
        // The session here is Yard1111 although the strip ran under Yard1112, so this checks that
        // the stripped unit stays in the yard where it was created, not in the yard of the
        // stripping session.
        assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
        // Stripping is expected to turn the full import unit into an empty storage unit.
        assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind()) ;
      }
    });
  }

  public void testStripUnitNormalModeAnotherYard() {
    // Test Construction --- Construct test entities.
    final String ctrId = "SNAU16319189"; // unique for this test

    final Long[] ufvGkey = new Long[2];  // original UFV and stripped UFV
    final Long[] unitGkey = new Long[1];
    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId("SNAU16319189");
      }
    });

    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
        Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      }
    });

    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
          ufvGkey[0] = ufv.getUfvGkey();
          Unit unit = ufv.getUfvUnit();
          unit.updateCategory(UnitCategoryEnum.IMPORT);
          unit.updateFreightKind(FreightKindEnum.FCL);
          unitGkey[0] = unit.getUnitGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Reload the unit created on yard112 in a yard111 session and fire a strip request
        Unit unit = reloadUnit(unitGkey[0]); // In Yard111 session
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");

        UnitFacilityVisit strippedUfv;
        try {
          strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
          ufvGkey[1] = strippedUfv.getUfvGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("Unit Strip failed...", inBizViolation);
        }
      }
    });

    // Test Evaluation --- Verify the unit's UFV etc:
    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = reloadUfv(ufvGkey[1]).getUfvUnit();
        LocPosition unitCurrentPos = unit.findCurrentPosition();
        assertTrue(unitCurrentPos.isYardPosition());
        // This mirrors the previous test: the unit is created in Yard1112, stripped under
        // Yard1111, and expected to remain in Yard1112.
        assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
        assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind()) ;	}
    });
  }

  /**
   * Registers a notice that runs a Groovy strip on reroute, reroutes the unit and checks that the
   * strip took effect.
   */
  public void testStripUnitViaGroovy() {
    // Test Construction --- Construct test entities.
    final String ctrId = "SGMU16319786"; // unique for this test

    final Long[] ufvGkey = new Long[1];  //  Yard111's UFV
    final Long[] unitGkey = new Long[1];
    // The file name is used to load the script from the classpath, and the plugin name to store
    // and look it up.
    final String groovyStripUnitClass = "GvyStripUnit.groovy";
    final String groovyStripUnitPlugin = "GvyStripUnit";
    final Object[] nrGkey = new Object[1];

    try {
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          purgeUnitsByEqId("SGMU16319786");
          purgeNoticeRequestWithId("SGMU16319786");
        }
      });

      MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
          EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_REROUTE);
          NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, "SGMU16319786", "test.user@mail.example");

          nrGkey[0] = nr.getNoticeGKey();
          nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
          nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test StripUnit by Groovy...");

          String groovyScript = loadFileAsStringFromClasspath(groovyStripUnitClass);
          DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyStripUnitPlugin);
          // The asset is created when absent and otherwise overwritten with the classpath script,
          // so the plugin runs the code shipped with the test whenever that file loads.
          boolean isCreating = digitalAsset == null;

          if (isCreating) {
            digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, groovyStripUnitPlugin, groovyStripUnitPlugin, groovyScript.getBytes());
            HibernateApi.getInstance().save(digitalAsset);
          } else if(groovyScript != null) {
            final FieldChanges newChanges = new FieldChanges();
            newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
            digitalAsset.applyFieldChanges(newChanges);
          }

          // This template is the Groovy that runs when the notice fires. It loads the plugin by
          // the name "GvyStripUnit", which must match groovyStripUnitPlugin, and passes the unit
          // id to its execute method.
          String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                  "def unit = event.getEntity();\n" +
                  "def stripUnit = api.getGroovyClassInstance(\"GvyStripUnit\");\n" +
                  "stripUnit.execute(unit.getFieldValue(\"unitId\"));";

          nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
        }
      });
      assertTrueResponseSuccess(mc);

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
          Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
          ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
        }
      });

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unitGkey[0] = unit.getUnitGkey();
          }
          catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
          }
        }
      });

      startHibernateAtYard1111();
      RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
      endHibernate();

      // Reroute the UFV, which fires the notice that runs the strip groovy
      BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
      FieldChanges changes = new FieldChanges();
      changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
      CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
      request.addCrudOperation(crud);
      // Changing the POD through invUpdateRouting raises the reroute event that the notice request
      // above is registered for, so the strip happens inside this request rather than being called
      // directly.
      BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
      assertTrueResponseSuccess(response);

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // Test Evaluation --- Verify the unit's UFV etc:
          Unit unit = getUnitAfterGroovyExecution("SGMU16319786", UnitCategoryEnum.STORAGE);
          assertNotNull("Groovy Executed Unit not found", unit);
          LocPosition unitCurrentPos = unit.findCurrentPosition();
          assertTrue(unitCurrentPos.isYardPosition());
          assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
          assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
          assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind()) ;
        }
      });

    }
    finally {
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          purgeNoticeRequestWithId("SGMU16319786");
          DigitalAsset plugin = DigitalAsset.findGroovyClass("GvyStripUnit");
          _hibernateApi.delete(plugin, true);
        }
      });
    }
  }




}
