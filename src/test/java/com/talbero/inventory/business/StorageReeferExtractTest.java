/*
 * Runs the storage/reefer extract request apxCreateStorageReeferExtractEvents through CrudDelegate
 * and waits on CreateStorageRefferExtractEventsJob through QuartzJobs.await. It then checks which
 * charges each unit facility visit ends up with. Units are built in one transaction, and the
 * billing settings are persisted at the user's scope through setting. Each test resets those
 * settings to null in a finally block, so they do not outlive it. The charges helper reads event
 * types from the record-guarantee form's list of values, which needs the request context that
 * desktopContext sets up in _contexts and that tearDown clears after each test.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.QuartzJobs;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitFacilityVisitTest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.desktopContext;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The storage/reefer extract API, called as the first commit calls it: its job makes the STORAGE charge of each unit in
 * the yard whose role the storage setting lists (PRIMARY by default: not a genset or a carried chassis), the REEFER charge
 * of a reefer only with the reefer setting on and the LINE_STORAGE charge of the roles the setting lists, once; a unit
 * not in the yard gets none. The record-guarantee form of a unit then offers its charges.
 */
public class StorageReeferExtractTest {

  /**
   * Holds the presentation request context that desktopContext builds and that the form helpers
   * used by charges rely on.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @After
  public void tearDown() {
    // Clears the context after every test, so the next test starts without one.
    _contexts.clearContext();
  }

  @Test
  public void extractChargesTheYardUnitsOnceAndTheGuaranteeFormOffersThem() throws Exception {
    final UserContext uc = desktopContext(_contexts);
    // Slot 0 is a dry container in the yard, 1 a reefer in the yard, 2 an inbound container, 3 the
    // container's chassis and 4 the reefer's genset.
    final Serializable[] ufvs = new Serializable[5];
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ctr = InventoryTestUtils.makeUfv("EXTU1000011", UfvTransitStateEnum.S40_YARD);
      ufvs[0] = ctr.getUfvGkey();
      UnitFacilityVisit reefer = InventoryTestUtils.makeUfv("EXTU1000027", UfvTransitStateEnum.S40_YARD);
      // Setting an integrated refrigeration type makes this unit the reefer case.
      reefer.getUfvUnit().getPrimaryEq().setEqRfrType(EquipRfrTypeEnum.INTEG_AIR);
      ufvs[1] = reefer.getUfvGkey();
      // S20_INBOUND is not in the yard, so this visit is expected to get no charge at all.
      ufvs[2] = InventoryTestUtils.makeUfv("EXTU1000032", UfvTransitStateEnum.S20_INBOUND).getUfvGkey();
      // Attaching the chassis as CARRIAGE gives it a unit of its own, whose active visit is read
      // into slot 3.
      mngr.attachEquipment(ctr.getUfvUnit(), Chassis.findOrCreateChassis("EXTC100001", "CH40", DataSourceEnum.TESTING).getEqIdFull(),
          EqUnitRoleEnum.CARRIAGE);
      mngr.attachEquipment(reefer.getUfvUnit(), Accessory.findOrCreateAccessory("EXTG100001", "GS40", DataSourceEnum.TESTING).getEqIdFull(),
          EqUnitRoleEnum.ACCESSORY);
      ufvs[3] = ctr.getUfvUnit().getUnitCarriageUnit().getUnitActiveUfv().getUfvGkey();
      ufvs[4] = reefer.getUfvUnit().getAttachedUnits(EqUnitRoleEnum.ACCESSORY).iterator().next().getUnitActiveUfv().getUfvGkey();
      // Line storage is limited to the PRIMARY role, so the carried chassis and the genset are
      // expected to get none.
      setting(uc, InventoryConfig.BILLING_CREATE_LINE_STORAGE, "PRIMARY");
    }).throwIfError();
    try {
      // Three runs: the first with the reefer setting off and the next two with it on, so a
      // repeated run must leave the charge lists unchanged.
      for (int run = 0; run < 3; run++) {
        if (run == 1) { // the reefer charge only once the setting is on
          // After the first run the reefer has only the storage charges.
          assertEquals(Arrays.asList("LINE_STORAGE", "STORAGE"), charges(ufvs[1]));
          new PersistenceTemplate(uc).invokeRunnable(() -> setting(uc, InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE)).throwIfError();
        }
        // A one-slot array lets the lambda hand the response out for the error check.
        final BizResponse[] response = new BizResponse[1];
        // The request runs inside the lambda while the job is awaited by name; the test expects a
        // null result from the wait.
        assertNull(QuartzJobs.await("CreateStorageRefferExtractEventsJob",
            () -> response[0] = CrudDelegate.executeBizRequest(new BizRequest(uc), "apxCreateStorageReeferExtractEvents")));
        // The response text becomes the failure message when the request reports an error.
        assertFalse(response[0].toString(), response[0].hasError());
      }
    } finally {
      // Runs even when a run fails, resetting both settings to null.
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        setting(uc, InventoryConfig.BILLING_CREATE_LINE_STORAGE, null);
        setting(uc, InventoryConfig.BILLING_CREATE_REEFER, null);
      }).throwIfError();
    }
    assertEquals(Arrays.asList("LINE_STORAGE", "STORAGE"), charges(ufvs[0]));
    assertEquals(Arrays.asList("LINE_STORAGE", "REEFER", "STORAGE"), charges(ufvs[1]));
    // The inbound unit is not in the yard, so it has no charge.
    assertEquals(Collections.emptyList(), charges(ufvs[2]));
    // The chassis carries a role the setting does not list.
    assertEquals(Collections.emptyList(), charges(ufvs[3]));
    // The genset's role is not listed either, so it gets none.
    assertEquals(Collections.emptyList(), charges(ufvs[4]));
  }

  /**
   * A discharge (invDischargeFromVessel) starts the unit's STORAGE and LINE_STORAGE charges at its time in, and none of its
   * chassis (a role no setting lists); the extract API run then makes no second.
   */
  @Test
  public void dischargeChargesTheUnitAtItsTimeInOnce() throws Exception {
    final UserContext uc = desktopContext(_contexts);
    // One-slot arrays let the transaction lambdas hand the visit and the units out to the later
    // steps.
    final CarrierVisit[] cv = new CarrierVisit[1];
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("EXT72V", "EXT");
      // The visit is arrived at the facility before a unit is made inbound on it.
      cv[0].arriveToFacility(null);
      ufvs[0] = InventoryTestUtils.makeUfv("EXTU7200016", UfvTransitStateEnum.S20_INBOUND, cv[0], null, "010182");
      ((UnitManager) Roastery.getBean("unitManager")).attachEquipment(ufvs[0].getUfvUnit(),
          Chassis.findOrCreateChassis("EXTC720001", "CH40", DataSourceEnum.TESTING).getEqIdFull(), EqUnitRoleEnum.CARRIAGE);
      // The chassis's own active visit, which must get no charge.
      ufvs[1] = ufvs[0].getUfvUnit().getUnitCarriageUnit().getUnitActiveUfv();
      setting(uc, InventoryConfig.BILLING_CREATE_LINE_STORAGE, "PRIMARY");
    }).throwIfError();
    try {
      // The discharge request names the vessel by its cvd gkey, the unit by its id and the target
      // yard slot D72.
      FieldChanges disch = new FieldChanges();
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv[0].getCvCvd().getCvdGkey());
      disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "EXTU7200016");
      disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D72");
      assertFalse(UnitFacilityVisitTest.crud(uc, "invDischargeFromVessel", disch, null).hasError());
      // Each run checks the events before it runs the extract. The second run's check therefore
      // sees the state after one extract, and a duplicate there would make the list three long.
      for (int run = 0; run < 2; run++) {
        new PersistenceTemplate(uc).invokeRunnable(() -> {
          List<String> types = new ArrayList<String>();
          for (ChargeableUnitEvent cue : UnitEventExtractManager.findExistingEventsByUfv(ufvs[0])) {
            types.add(cue.getBexuEventType());
            // Every event must start at the unit's time in, not at the time of the extract run.
            assertEquals(ufvs[0].getUfvTimeIn(), cue.getBexuEventStartTime());
          }
          // Sorted because the lookup's order is not relied on.
          Collections.sort(types);
          assertEquals(Arrays.asList("LINE_STORAGE", "STORAGE"), types);
          // No event exists for the chassis's visit.
          assertEquals(Collections.emptyList(), UnitEventExtractManager.findExistingEventsByUfv(ufvs[1]));
        }).throwIfError();
        assertNull(QuartzJobs.await("CreateStorageRefferExtractEventsJob",
            () -> CrudDelegate.executeBizRequest(new BizRequest(uc), "apxCreateStorageReeferExtractEvents")));
      }
    } finally {
      // The finally block resets the setting even when the discharge or a check fails.
      new PersistenceTemplate(uc).invokeRunnable(() -> setting(uc, InventoryConfig.BILLING_CREATE_LINE_STORAGE, null)).throwIfError();
    }
  }

  /** A new charge carries its unit's fields as they are then: a hazardous reefer's true, a dry box's false, the ISO code and group, the owner. */
  @Test
  public void aNewChargeCarriesItsUnitsFields() throws Exception {
    final UserContext uc = desktopContext(_contexts);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // Each unit gets its own ISO code, which the charge is expected to copy.
      ufvs[0] = InventoryTestUtils.makeUfv("EXTU9700013", "2230", UfvTransitStateEnum.S40_YARD);
      Hazards hazards = Hazards.createHazardsEntity();
      // One class 3 hazard item is enough to make the unit hazardous.
      hazards.addHazardItem(ImdgClass.IMDG_3, "1203");
      ufvs[0].getUfvUnit().attachHazards(hazards);
      // Needing power makes the charge's refrigerated flag true.
      ufvs[0].getUfvUnit().updateRequiresPower(Boolean.TRUE);
      ufvs[1] = InventoryTestUtils.makeUfv("EXTU9700029", "2200", UfvTransitStateEnum.S40_YARD);
      // Only the dry unit gets an owner, which the charge must carry as its owner id.
      ufvs[1].getUfvUnit().getUnitEquipmentState().setEqsEqOwner(LineOperator.findOrCreateLineOperator("EXT97"));
    }).throwIfError();
    // One extract run, then both units' charges are read back in a new transaction.
    assertNull(QuartzJobs.await("CreateStorageRefferExtractEventsJob",
        () -> CrudDelegate.executeBizRequest(new BizRequest(uc), "apxCreateStorageReeferExtractEvents")));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // get(0) takes the first charge of each unit and expects at least one to exist.
      ChargeableUnitEvent reefer = UnitEventExtractManager.findExistingEventsByUfv(ufvs[0]).get(0);
      ChargeableUnitEvent dry = UnitEventExtractManager.findExistingEventsByUfv(ufvs[1]).get(0);
      // The list order is hazardous, refrigerated, out of gauge, ISO code.
      assertEquals(Arrays.asList(true, true, false, "2230"), Arrays.asList(reefer.getBexuIsHazardous(), reefer.getBexuIsRefrigerated(),
          reefer.getBexuIsOog(), reefer.getBexuIsoCode()));
      // The dry box adds its ISO group and owner id to the same checks.
      assertEquals(Arrays.asList(false, false, false, "2200", "GP", "EXT97"), Arrays.asList(dry.getBexuIsHazardous(), dry.getBexuIsRefrigerated(),
          dry.getBexuIsOog(), dry.getBexuIsoCode(), dry.getBexuIsoGroup(), dry.getBexuEqOwnerId()));
    }).throwIfError();
  }

  /**
   * Persists the value at the user's deepest scope level, using the scope coordinate at that
   * depth; the tests pass null to reset a setting.
   */
  private static void setting(UserContext inUc, Config inConfig, Object inValue) {
    int depth = inUc.getScopeCoordinate().getDepth();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(inUc, inConfig, inValue,
        depth, inUc.getScopeCoordinate().getScopeLevelCoord(depth));
  }

  /** The event types the record-guarantee form of the unit visit offers, sorted. */
  private static List<String> charges(Serializable inUfvGkey) {
    // The list of values maps event types to labels; its keys are copied into a list so they can
    // be sorted.
    List<String> types = new ArrayList<String>(lov(open(ArgoUserActions.INV_RECORD_GUARANTEE, inUfvGkey)
        .getFormWidget(InventoryBizMetafield.EXTRACT_EVENT_TYPE)).keySet());
    // Sorted so the tests can compare against a fixed order.
    Collections.sort(types);
    return types;
  }
}
