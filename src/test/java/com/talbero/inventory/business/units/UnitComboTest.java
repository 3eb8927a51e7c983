package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;

import org.junit.Test;

import static org.junit.Assert.*;

/** Combos through loads, shifts and yard moves: a chassis keeps its genset, a shift keeps the chassis, two containers share a chassis. */
public class UnitComboTest {

  private static final UnitManager MNGR = (UnitManager) Roastery.getBean("unitManager");

  /**
   * A container loaded (invLoadToVessel) without its chassis leaves it in the yard with its genset, which a yard move of the chassis
   * takes along; the container can take no chassis genset now. One loaded with its chassis and shifted without the flag keeps it.
   */
  @Test
  public void loadAndShiftKeepTheChassisCombo() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    Serializable[] cvd = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("CMB64V", "CMB");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvd[0] = cv.getCvCvd().getCvdGkey();
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("CMBU640001" + i, UfvTransitStateEnum.S40_YARD, null, cv, "C6" + i);
        MNGR.attachEquipment(ufvs[i].getUfvUnit(), Chassis.findOrCreateChassis("CMBC64000" + i, "CH40", DataSourceEnum.TESTING).getEqIdFull(),
            EqUnitRoleEnum.CARRIAGE);
        MNGR.attachEquipment(ufvs[i].getUfvUnit(), Accessory.findOrCreateAccessory("CMBG64000" + i, "GS40", DataSourceEnum.TESTING).getEqIdFull(),
            EqUnitRoleEnum.ACCESSORY_ON_CHS);
      }
    }).throwIfError();
    Unit[] chs = {ufvs[0].getUfvUnit().getUnitCarriageUnit(), ufvs[1].getUfvUnit().getUnitCarriageUnit()};
    for (int i = 0; i < 3; i++) {
      FieldChanges load = new FieldChanges();
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cvd[0]);
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ufvs[Math.min(i, 1)].getUfvUnit().getUnitId());
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "06400" + i);
      load.setFieldChange(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, i == 1);
      assertFalse(crud(uc, "invLoadToVessel", load).hasError());
    }
    FieldChanges move = new FieldChanges();
    move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, chs[0].getUnitId());
    move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "C69");
    assertFalse(crud(uc, "invRecordYardMove", move).hasError());
    assertEquals(1, chs[0].getAccessoryOnChsCount());
    assertEquals("C69", chs[0].getAccessoryOnChs().findCurrentPosition().getPosSlot());
    assertEquals(0, ufvs[0].getUfvUnit().getAccessoryOnChsCount());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      try {
        ufvs[0].getUfvUnit().attachAccessoryOnChassis(Accessory.findOrCreateAccessory("CMBG640009", "GS40", DataSourceEnum.TESTING));
        fail();
      } catch (BizViolation bv) {
        assertEquals(InventoryPropertyKeys.UNIT_HAS_NO_CHASSIS_CANNOT_ATTACH_ACCESSORY, bv.getMessageKey());
      }
    }).throwIfError();
    assertEquals(chs[1], ufvs[1].getUfvUnit().getUnitCarriageUnit());
    assertEquals("064002", chs[1].findCurrentPosition().getPosSlot());
    assertEquals("064002", chs[1].getAccessoryOnChs().findCurrentPosition().getPosSlot());
  }

  /** Two containers mounted on one chassis by slot (the hatch clerk's attach) both stay on it and move with it; a load takes one off. */
  @Test
  public void twoContainersShareOneChassis() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      Chassis.findOrCreateChassis("CMBC640019", "CH40", DataSourceEnum.TESTING);
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("CMBU640002" + i, UfvTransitStateEnum.S40_YARD, null, null, "C7" + i);
        MNGR.hatchClerkAttachEquipment(ufvs[i].getUfvUnit(), "CMBC640019", EqUnitRoleEnum.CARRIAGE, String.valueOf(i));
      }
    }).throwIfError();
    Unit chs = ufvs[1].getUfvUnit().getUnitCarriageUnit();
    assertEquals(chs, ufvs[0].getUfvUnit().getUnitCarriageUnit());
    assertEquals(2, chs.getCtrCount());
    assertFalse(((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ufvs[0].getUfvUnit()));
    FieldChanges move = new FieldChanges();
    move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, chs.getUnitId());
    move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "C79");
    assertFalse(crud(uc, "invRecordYardMove", move).hasError());
    assertEquals("C79", ufvs[0].getUfvLastKnownPosition().getPosSlot());
    assertEquals("C79", ufvs[1].getUfvLastKnownPosition().getPosSlot());
    new PersistenceTemplate(uc).invokeRunnable(() -> ufvs[0].getUfvUnit().dismount()).throwIfError();
    assertEquals(ufvs[1].getUfvUnit(), chs.getCtrUnits().iterator().next());
    assertEquals(EqUnitRoleEnum.CARRIAGE, chs.getUnitEqRole());
  }

  /**
   * An SNX unit's chassis joins the containers already on it unless its equipment says allow-multi="false" (validate aside); one
   * attached with no slot on carriage takes the chassis off the container on it.
   */
  @Test
  public void chassisJoinsItsContainersOnlyWhenMultipleAreAllowed() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/>";
    String[] attributes = {"", " validate=\"false\"", " allow-multi=\"false\""};
    for (int i = 0; i < 3; i++) {
      String unit = "<unit id=\"RMXU640003" + i + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\"><equipment eqid=\"RMXU640003" + i
          + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><equipment eqid=\"RMXC640003\" type=\"CH40\" class=\"CHS\" role=\"CARRIAGE\"" + attributes[i]
          + "/><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"X64\"/></unit>";
      assertTrue(InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + unit + "</argo:snx>").contains("OK"));
      Unit ctr = new PersistenceTemplate<Unit>(uc).invokeCallable(() -> ((UnitFinder) Roastery.getBean("unitFinder"))
          .findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("RMXU6400030"))).getResult();
      assertEquals(i < 2 ? i + 1 : 0, ctr.getUnitCarriageUnit() == null ? 0 : ctr.getUnitCarriageUnit().getCtrCount());
    }
    new PersistenceTemplate(uc).invokeRunnable(() -> { // a chassis attached by EDI or Sparcs (no slot) leaves the container it carried
      Unit ctr = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("RMXU6400030"));
      assertEquals(1, ctr.attachCarriage(Chassis.findChassis("RMXC640003")).getCtrCount());
    }).throwIfError();
  }

  private static com.talbero.framework.portal.BizResponse crud(UserContext inUc, String inApi, FieldChanges inChanges) {
    BizRequest request = new BizRequest(inUc);
    request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", inChanges, null));
    return CrudDelegate.executeBizRequest(request, inApi);
  }
}
