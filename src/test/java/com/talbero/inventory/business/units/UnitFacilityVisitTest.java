/*
 * Exercises unit facility visit operations end to end. Most tests build their units, vessel
 * visits, chassis and accessories inside `PersistenceTemplate` transactions and pass keys or
 * entities out through one-element arrays. They then act through `crud` (a named API with
 * `FieldChanges` against `UnitFacilityVisit`), through SNX text sent to
 * `InventoryLauncher.invoke`, or through manager beans fetched from `Roastery`. Results are
 * checked afterwards, in a new transaction via `hydrate` or the unit finder, or on the entities
 * kept from setup. Events are checked through `ServicesManager`.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.*;

/** A unit's facility visit as its jobs use it: yard moves, loads (onto another vessel too) and shifts of combos, an SNX-imported departure and its page fields. */
public class UnitFacilityVisitTest {

  @Test
  public void yardMoveRecordsItsEventAndMoveCount() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    final Serializable[] gkey = new Serializable[1];
    // Only the visit gkey leaves the setup transaction. The later checks hydrate the visit again
    // by that key.
    new PersistenceTemplate(uc).invokeRunnable(() -> gkey[0] = InventoryTestUtils.makeUfv("YMVU1800017", UfvTransitStateEnum.S40_YARD)
        .getUfvGkey()).throwIfError();
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "YMVU1800017");
    fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "A18");
    // The unit is named by its digits and the target slot by `UNIT_YARD_SLOT`. The gkey array
    // selects the visit.
    BizResponse response = crud(uc, "invRecordYardMove", fcs, new Serializable[]{gkey[0]});
    assertFalse(String.valueOf(response.getMessages()), response.hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // A fresh transaction sees the committed move. It checks the last known slot, the
      // `UNIT_YARD_MOVE` event, a last move event of kind `YardMove` and exactly one counted move.
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkey[0]);
      assertEquals("A18", ufv.getUfvLastKnownPosition().getPosSlot());
      assertTrue(((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, ufv.getUfvUnit()));
      assertEquals(WiMoveKindEnum.YardMove, MoveEvent.getLastMoveEvent(ufv).getMveMoveKind());
      assertEquals(Long.valueOf(1), ufv.getUfvMoveCount());
    }).throwIfError();
  }

  /** Units loaded to a vessel slot and then moved to a yard slot (the yard move screen's API) are in the yard there, the move a discharge. */
  @Test
  public void loadedUnitMovedToAYardSlotIsInTheYard() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    // `substring(9)` takes the last two characters, "18" and "23". Every slot derived from it
    // stays distinct per unit: yard L1818/L1823, stow 010218/010223 and target B1818/B1823.
    String[] ids = {"LYMU1800018", "LYMU1800023"};
    Serializable[] cvdGkey = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The visit is set to `WORKING` before any unit is created for it.
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("LYM18V", "LYM");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvdGkey[0] = cv.getCvCvd().getCvdGkey();
      for (String id : ids) {
        InventoryTestUtils.makeUfv(id, UfvTransitStateEnum.S40_YARD, null, cv, "L18" + id.substring(9));
      }
    }).throwIfError();
    for (String id : ids) {
      FieldChanges load = new FieldChanges();
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cvdGkey[0]);
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, id);
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "0102" + id.substring(9));
      // The gkeys are null here, so the unit is found from `UNIT_DIGITS` alone.
      assertFalse(crud(uc, "invLoadToVessel", load, null).hasError());
      FieldChanges move = new FieldChanges();
      move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, id);
      move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "B18" + id.substring(9));
      // Each unit is moved right after its own load, so the yard move starts from a vessel slot.
      assertFalse(crud(uc, "invRecordYardMove", move, null).hasError());
    }
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (String id : ids) {
        Unit unit = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(id));
        // A yard move from the vessel must leave the unit in the yard with its time of loading
        // cleared, at the B slot, and with a `UNIT_DISCH` event.
        assertEquals(UfvTransitStateEnum.S40_YARD, unit.getUnitActiveUfv().getUfvTransitState());
        assertNull(unit.getUnitActiveUfv().getUfvTimeOfLoading());
        assertEquals("B18" + id.substring(9), unit.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlot());
        assertTrue(((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_DISCH, unit));
      }
    }).throwIfError();
  }

  /** A unit loaded (invLoadToVessel) onto a vessel other than its declared carrier (an import due out by truck) is loaded and departs with it. */
  @Test
  public void unitLoadedOntoAnotherVesselLeavesWithIt() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    CarrierVisit[] cv = new CarrierVisit[1];
    UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("LOV68V", "LOV");
      cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      // An import unit whose carrier argument is the complex's generic truck visit, not the vessel
      // it is loaded onto below.
      ufv[0] = InventoryTestUtils.makeUfv("LOVU6800025", UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", null,
          CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
    }).throwIfError();
    FieldChanges load = new FieldChanges();
    load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[0].getCvCvd().getCvdGkey());
    load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "LOVU6800025");
    load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "010225");
    assertFalse(crud(uc, "invLoadToVessel", load, null).hasError());
    // The load moves the visit held from setup straight to `S60_LOADED`.
    assertEquals(UfvTransitStateEnum.S60_LOADED, ufv[0].getUfvTransitState());
    // Departing the vessel with its units onboard must carry the unit along.
    new PersistenceTemplate(uc).invokeRunnable(() -> ((CarrierManager) Roastery.getBean("carrierManager"))
        .transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], new Date(), false)).throwIfError();
    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv[0].getUfvTransitState());
    // After departure the visit is `S70_DEPARTED`, and its actual outbound carrier is the vessel
    // it was loaded onto.
    assertEquals(cv[0], ufv[0].getUfvActualObCv());
  }

  /** A yard move (invRecordYardMove) of a container with a genset and of one on a chassis puts the genset and the chassis at the new slot. */
  @Test
  public void yardMoveTakesTheAttachedUnitsAlong() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // Two yard units at F01 and F02. The first gets a genset as `ACCESSORY`, the second a
      // chassis as `CARRIAGE`.
      ufvs[0] = InventoryTestUtils.makeUfv("YMAU1800010", UfvTransitStateEnum.S40_YARD, null, null, "F01");
      ufvs[1] = InventoryTestUtils.makeUfv("YMAU1800025", UfvTransitStateEnum.S40_YARD, null, null, "F02");
      Accessory.findOrCreateAccessory("YMAG180001", "2200", DataSourceEnum.TESTING);
      mngr.attachEquipment(ufvs[0].getUfvUnit(), "YMAG180001", EqUnitRoleEnum.ACCESSORY);
      mngr.attachEquipment(ufvs[1].getUfvUnit(), Chassis.findOrCreateChassis("YMAC180002", "CH40", DataSourceEnum.TESTING).getEqIdFull(),
          EqUnitRoleEnum.CARRIAGE);
    }).throwIfError();
    for (int i = 0; i < ufvs.length; i++) {
      FieldChanges move = new FieldChanges();
      move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ufvs[i].getUfvUnit().getUnitId());
      // "F2" plus the index sends the genset's container to F20 and the chassis's container to
      // F21.
      move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "F2" + i);
      assertFalse(crud(uc, "invRecordYardMove", move, new Serializable[]{ufvs[i].getUfvGkey()}).hasError());
    }
    // The genset is reached from the container's attached accessory units, taking the first.
    Unit genset = ufvs[0].getUfvUnit().getAttachedUnits(EqUnitRoleEnum.ACCESSORY).iterator().next();
    assertEquals("F20", genset.findCurrentPosition().getPosSlot());
    assertEquals("F21", ufvs[1].getUfvUnit().getUnitCarriageUnit().findCurrentPosition().getPosSlot());
  }

  /**
   * Loading (invLoadToVessel) a container on a chassis with a genset and a chassis genset takes them aboard only when attach chassis
   * is asked; else the container leaves them, detached, in the yard, the chassis with its genset, which a yard move of the chassis
   * takes along. A shift on board (invLoadToVessel without the flag) takes what went aboard with it along.
   */
  @Test
  public void vesselLoadTakesTheChassisOnlyWhenAsked() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    final Serializable[] cvdGkey = new Serializable[1];
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("LCH18V", "LCH");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      cvdGkey[0] = cv.getCvCvd().getCvdGkey();
      for (int i = 0; i < ufvs.length; i++) {
        // The containers are LCHU1800016 at L00 and LCHU1800021 at L01. Each gets chassis
        // LCHC18000i, genset LCHG18000i on the container and genset LCHG18001i on the chassis.
        ufvs[i] = InventoryTestUtils.makeUfv(new String[]{"LCHU1800016", "LCHU1800021"}[i], UfvTransitStateEnum.S40_YARD, null, cv, "L0" + i);
        mngr.attachEquipment(ufvs[i].getUfvUnit(), Chassis.findOrCreateChassis("LCHC18000" + i, "CH40", DataSourceEnum.TESTING).getEqIdFull(),
            EqUnitRoleEnum.CARRIAGE);
        mngr.attachEquipment(ufvs[i].getUfvUnit(), Accessory.findOrCreateAccessory("LCHG18000" + i, "GS40", DataSourceEnum.TESTING).getEqIdFull(),
            EqUnitRoleEnum.ACCESSORY);
        mngr.attachEquipment(ufvs[i].getUfvUnit(), Accessory.findOrCreateAccessory("LCHG18001" + i, "GS40", DataSourceEnum.TESTING).getEqIdFull(),
            EqUnitRoleEnum.ACCESSORY_ON_CHS);
      }
    }).throwIfError();
    // The chassis are captured before loading, because loading container 0 without attach chassis
    // leaves it with no carriage unit.
    Unit[] chassis = {ufvs[0].getUfvUnit().getUnitCarriageUnit(), ufvs[1].getUfvUnit().getUnitCarriageUnit()};
    // The loop loads three times. Pass 0 loads container 0 without the flag to 010200, and pass 1
    // loads container 1 with it to 010201. Pass 2 loads container 1 again (`Math.min` gives 1)
    // without the flag to 010202, which is the shift on board.
    for (int i = 0; i < 3; i++) {
      FieldChanges load = new FieldChanges();
      load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cvdGkey[0]);
      load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ufvs[Math.min(i, 1)].getUfvUnit().getUnitId());
      load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "01020" + i);
      load.setFieldChange(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, i == 1);
      assertFalse(crud(uc, "invLoadToVessel", load, null).hasError());
    }
    // Container 0 kept neither chassis, genset nor chassis genset, and its chassis is still at its
    // yard slot L00.
    assertNull(ufvs[0].getUfvUnit().getUnitCarriageUnit());
    assertTrue(ufvs[0].getUfvUnit().getAccessoryUnits().isEmpty());
    assertEquals(0, ufvs[0].getUfvUnit().getAccessoryOnChsCount());
    assertEquals("L00", chassis[0].findCurrentPosition().getPosSlot());
    FieldChanges move = new FieldChanges();
    move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, chassis[0].getUnitId());
    move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "L09");
    // Moving the left-behind chassis alone to L09 must bring its chassis genset along.
    assertFalse(crud(uc, "invRecordYardMove", move, null).hasError());
    assertEquals("L09", chassis[0].getAccessoryOnChs().findCurrentPosition().getPosSlot());
    // Container 1 kept its chassis, and its genset is at a vessel position. The chassis and its
    // genset followed the shift to 010202.
    assertTrue(ufvs[1].getUfvUnit().getAccessoryUnits().iterator().next().findCurrentPosition().isVesselPosition());
    assertEquals(chassis[1], ufvs[1].getUfvUnit().getUnitCarriageUnit());
    assertEquals("010202", chassis[1].findCurrentPosition().getPosSlot());
    assertEquals("010202", chassis[1].getAccessoryOnChs().findCurrentPosition().getPosSlot());
  }

  /** Two containers mounted on one chassis by slot (the hatch clerk's attach) both stay on it and move with it; one dismounted leaves the other on it. */
  @Test
  public void twoContainersShareOneChassis() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The one chassis exists before either container is attached to it by id.
      Chassis.findOrCreateChassis("CMBC640019", "CH40", DataSourceEnum.TESTING);
      for (int i = 0; i < 2; i++) {
        // The containers are CMBU6400020 at C70 and CMBU6400021 at C71. Each is attached with the
        // loop index as its slot text, "0" and "1".
        ufvs[i] = InventoryTestUtils.makeUfv("CMBU640002" + i, UfvTransitStateEnum.S40_YARD, null, null, "C7" + i);
        ((UnitManager) Roastery.getBean("unitManager")).hatchClerkAttachEquipment(ufvs[i].getUfvUnit(), "CMBC640019", EqUnitRoleEnum.CARRIAGE,
            String.valueOf(i));
      }
    }).throwIfError();
    Unit chs = ufvs[1].getUfvUnit().getUnitCarriageUnit();
    assertEquals(chs, ufvs[0].getUfvUnit().getUnitCarriageUnit());
    // Both containers report the same carriage unit, which counts two containers.
    assertEquals(2, chs.getCtrCount());
    // Attaching the second container must not dismount the first, so no `UNIT_DISMOUNT` is
    // recorded for it.
    assertFalse(((ServicesManager) Roastery.getBean("servicesManager")).hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ufvs[0].getUfvUnit()));
    FieldChanges move = new FieldChanges();
    move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, chs.getUnitId());
    move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "C79");
    // The chassis is moved by its own id. Both containers' last known positions follow it to C79.
    assertFalse(crud(uc, "invRecordYardMove", move, null).hasError());
    assertEquals("C79", ufvs[0].getUfvLastKnownPosition().getPosSlot());
    assertEquals("C79", ufvs[1].getUfvLastKnownPosition().getPosSlot());
    // After the first container is dismounted, the second is the only one left on the chassis. The
    // chassis keeps its `CARRIAGE` role.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufvs[0].getUfvUnit().dismount()).throwIfError();
    assertEquals(ufvs[1].getUfvUnit(), chs.getCtrUnits().iterator().next());
    assertEquals(EqUnitRoleEnum.CARRIAGE, chs.getUnitEqRole());
  }

  /**
   * XPS moves (XpwContainerMovement) giving a slot on carriage, of either of two containers on a chassis (F,M,A, slots 1 and 3)
   * and of the chassis, leave the chassis's position and move events without one; each container keeps its own. Set down by XPS
   * without one, a container leaves the chassis and its slot, the other keeping its own.
   */
  @Test
  public void xpsMovesOnASharedChassisGiveTheChassisNoSlotOnCarriage() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // A chassis type with three slot labels, F, M and A.
      EquipType.createEquipType("XPSD", EquipClassEnum.CHASSIS).updateChsSlotLabel("F,M,A");
      for (int i = 0; i < 2; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv("XSDU840000" + i, UfvTransitStateEnum.S40_YARD, null, null, "S90");
        // Both containers share one chassis, at slots "1" and "3". `attachCarriage` returns the
        // chassis unit, whose active visit becomes `ufvs[2]` (the same chassis both times).
        ufvs[2] = ufvs[i].getUfvUnit().attachCarriage(Chassis.findOrCreateChassis("XSDC840000", "XPSD", DataSourceEnum.TESTING), i == 0 ? "1" : "3")
            .getUnitActiveUfv();
      }
    }).throwIfError();
    // Pass 0 moves container 0 with slot 1 to S91, and pass 1 moves container 1 with slot 3 to
    // S92. Pass 2 moves the chassis with slot 1 to S93, and pass 3 moves container 0 with no slot
    // to S94.
    for (int i = 0; i < 4; i++) {
      // the containers and the chassis, each giving a slot on carriage; then the first container giving none
      final int mover = i % 3;
      final Long slotOnCarriage = i == 3 ? null : mover == 1 ? 3L : 1L;
      final String slot = "S9" + (i + 1);
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        // Builds the XPS move from the mover's yard visit in the thread yard, with location type
        // 'Y' and the yard's id.
        XpwContainerMovement xpw = new XpwContainerMovement(ufvs[mover].getUyvForYard(ContextHelper.getThreadYard()));
        xpw.setContainermovementLocType('Y');
        xpw.setContainermovementLocId(ContextHelper.getThreadYard().getYrdId());
        xpw.setContainermovementLocSlot(slot);
        xpw.setContainermovementLocSlotOnCarriage(slotOnCarriage);
        xpw.finishUpdate();
        // The move event is always read from the chassis visit, even when a container moved. Its
        // slot is compared only when a slot on carriage was given.
        LocPosition moved = MoveEvent.getLastMoveEvent(ufvs[2]).getMveToPosition();
        if (slotOnCarriage != null) {
          assertEquals(slot, moved.getPosSlot());
        }
        assertNull(moved.getPosSlotOnCarriage());
      }).throwIfError();
      // After each pass the chassis has no slot on carriage. Container 0 keeps "1" until the last
      // pass clears it, and container 1 keeps "3" throughout.
      assertNull(ufvs[2].getUfvLastKnownPosition().getPosSlotOnCarriage());
      assertEquals(slotOnCarriage == null ? null : "1", ufvs[0].getUfvLastKnownPosition().getPosSlotOnCarriage());
      assertEquals("3", ufvs[1].getUfvLastKnownPosition().getPosSlotOnCarriage());
    }
    // The final move without a slot on carriage took container 0 off the chassis.
    assertNull(ufvs[0].getUfvUnit().getUnitCarriageUnit());
  }

  /**
   * An SNX unit's chassis joins the containers already on it unless its equipment says allow-multi="false" (validate aside); one
   * attached with no slot on carriage takes the chassis off the container on it.
   */
  @Test
  public void chassisJoinsItsContainersOnlyWhenMultipleAreAllowed() throws Exception {
    // Built from the launcher's settings, the same user context the SNX calls use.
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/>";
    // Passes 0, 1 and 2 add no attribute, validate="false" and allow-multi="false" to the chassis
    // equipment element.
    String[] attributes = {"", " validate=\"false\"", " allow-multi=\"false\""};
    for (int i = 0; i < 3; i++) {
      // Each unit, RMXU6400030 to RMXU6400032, names the same chassis RMXC640003 at slot X64.
      String unit = "<unit id=\"RMXU640003" + i + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\"><equipment eqid=\"RMXU640003" + i
          + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><equipment eqid=\"RMXC640003\" type=\"CH40\" class=\"CHS\" role=\"CARRIAGE\"" + attributes[i]
          + "/><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"X64\"/></unit>";
      assertTrue(InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + unit + "</argo:snx>").contains("OK"));
      // The first container is always looked up, to see whether the chassis it rides on gained the
      // new container.
      Unit ctr = new PersistenceTemplate<Unit>(uc).invokeCallable(() -> ((UnitFinder) Roastery.getBean("unitFinder"))
          .findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("RMXU6400030"))).getResult();
      // The expected count is 1 after pass 0 and 2 after pass 1. Pass 2 gives 0, because the first
      // container no longer has the chassis.
      assertEquals(i < 2 ? i + 1 : 0, ctr.getUnitCarriageUnit() == null ? 0 : ctr.getUnitCarriageUnit().getCtrCount());
    }
    new PersistenceTemplate(uc).invokeRunnable(() -> { // a chassis attached by EDI or Sparcs (no slot) leaves the container it carried
      Unit ctr = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("RMXU6400030"));
      // `attachCarriage` without a slot returns the chassis, now carrying just this container.
      assertEquals(1, ctr.attachCarriage(Chassis.findChassis("RMXC640003")).getCtrCount());
    }).throwIfError();
  }

  /**
   * invRectifyUnit back to inbound with history erased takes a discharged unit's arrival and discharge events, their queued
   * charges and its time in; without, it keeps them. The vessel's departure recalled takes back what its units did since
   * they left the yard: a transship discharged and loaded back keeps its arrival, time in and storage charge, a through unit
   * loses its departure; its arrival recalled then leaves them advised, the unit keeping its UNIT_CREATE.
   */
  @Test
  public void rectifyToInboundErasesTheArrivalOnlyWithHistoryErased() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    Serializable[] gkeys = new Serializable[4];
    CarrierVisit[] cv = new CarrierVisit[1];
    FieldChanges disch = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (EventEnum event : new EventEnum[]{EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_DISCH}) { // billable, so the extract charges them
        EventType.findOrCreateBillableEventType(event.getId(), event.getDescription(), LogicalEntityEnum.UNIT, null);
      }
      cv[0] = BaseArgoTestCase.createTestVesselVisit("REH72V", "REH");
      // The vessel arrives before its units are created, so they can be discharged.
      cv[0].arriveToFacility(null);
      // `disch` is filled inside the lambda but reused outside it for every discharge. Only the
      // digits and slot change between calls.
      disch.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv[0].getCvCvd().getCvdGkey());
      for (int i = 0; i < gkeys.length; i++) {
        // Units 0 and 1 are inbound on the visit at vessel slots 010170 and 010171. Unit 2 is a
        // transship and unit 3 a through unit, each made with the visit in both carrier arguments.
        gkeys[i] = (i < 2 ? InventoryTestUtils.makeUfv("REHU720001" + i, UfvTransitStateEnum.S20_INBOUND, cv[0], null, "01017" + i)
            : InventoryTestUtils.makeUfv("REHU720001" + i, UfvTransitStateEnum.S20_INBOUND, i == 2 ? UnitCategoryEnum.TRANSSHIP
            : UnitCategoryEnum.THROUGH, null, cv[0], cv[0])).getUfvGkey();
      }
    }).throwIfError();
    // Only units 0 to 2 are discharged, to slots H72000 to H72002. The through unit stays aboard.
    for (int i = 0; i < 3; i++) {
      disch.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "REHU720001" + i);
      disch.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "H7200" + i);
      assertFalse(crud(uc, "invDischargeFromVessel", disch, null).hasError());
    }
    FieldChanges load = new FieldChanges();
    load.setFieldChange(InventoryBizMetafield.UNIT_LOAD_VESSEL, cv[0].getCvCvd().getCvdGkey());
    // The transship REHU7200012 is loaded back after its discharge.
    load.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "REHU7200012");
    load.setFieldChange(InventoryBizMetafield.UNIT_STOW_POS, "010272");
    assertFalse(crud(uc, "invLoadToVessel", load, null).hasError());
    // Extracting events for all four gkeys queues charges for the billable events registered
    // above.
    new PersistenceTemplate(uc).invokeRunnable(() -> new UnitEventExtractorPea().extractUnitEvents(gkeys)).throwIfError();
    // Unit 0 is rectified with erase history true, and unit 1 with it false.
    for (int i = 0; i < 2; i++) {
      FieldChanges rectify = new FieldChanges();
      rectify.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
      rectify.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, i == 0);
      assertFalse(crud(uc, "invRectifyUnit", rectify, new Serializable[]{gkeys[i]}).hasError());
    }
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkeys[i]);
        assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
        // Only unit 1 keeps its time in and both events. Charges are counted by matching each
        // queued event's type to the event key, giving one per event for unit 1 and none for unit
        // 0.
        assertEquals(i == 1, ufv.getUfvTimeIn() != null);
        for (EventEnum event : new EventEnum[]{EventEnum.UNIT_IN_VESSEL, EventEnum.UNIT_DISCH}) {
          assertEquals(i == 1, sm.hasEventTypeBeenRecorded(event, ufv.getUfvUnit()));
          int charges = 0;
          for (ChargeableUnitEvent cue : UnitEventExtractManager.findChargeableEventsForUfvAndStatuses((Long) gkeys[i], new String[]{"QUEUED"})) {
            charges += event.getKey().equals(cue.getBexuEventType()) ? 1 : 0;
          }
          assertEquals(i == 1 ? 1 : 0, charges);
        }
      }
    }).throwIfError();
    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
    // The vessel departs and is then set back to `WORKING`, which recalls the departure.
    new PersistenceTemplate(uc).invokeRunnable(() -> cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], new Date(), false)).throwIfError();
    new PersistenceTemplate(uc).invokeRunnable(() -> cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.WORKING, cv[0], null, false)).throwIfError();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // After the recall units 2 and 3 are inbound with no `UNIT_OUT_VESSEL`. Only the transship
      // (index 2) still has its arrival, time in and storage charge.
      for (int i = 2; i < gkeys.length; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkeys[i]);
        assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
        assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, ufv.getUfvUnit()));
        assertEquals(i == 2, sm.hasEventTypeBeenRecorded(EventEnum.UNIT_IN_VESSEL, ufv.getUfvUnit()) && ufv.getUfvTimeIn() != null
            && UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ufv.getUfvFacility(), ufv, ChargeableUnitEventTypeEnum.STORAGE) != null);
      }
    }).throwIfError();
    // Setting the visit back to `INBOUND` recalls the arrival. The through unit becomes advised
    // but keeps `UNIT_CREATE`.
    new PersistenceTemplate(uc).invokeRunnable(() -> cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv[0], null, false)).throwIfError();
    assertEquals(UfvTransitStateEnum.S10_ADVISED, UnitFacilityVisit.hydrate(gkeys[3]).getUfvTransitState());
    assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_CREATE, UnitFacilityVisit.hydrate(gkeys[3]).getUfvUnit()));
  }

  /** A rectify to EC in with history erased takes back what came after the arrival (a yard move), the arrival and time in kept. */
  @Test
  public void rectifyToEcInErasesWhatCameAfterTheArrival() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    Serializable[] gkey = new Serializable[1];
    // `move` serves the discharge and then the yard move. The vessel and digits stay, and only the
    // slot changes.
    FieldChanges move = new FieldChanges();
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("REC76V", "REC");
      cv.arriveToFacility(null);
      move.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cv.getCvCvd().getCvdGkey());
      gkey[0] = InventoryTestUtils.makeUfv("RECU7600010", UfvTransitStateEnum.S20_INBOUND, cv, null, "010176").getUfvGkey();
    }).throwIfError();
    move.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, "RECU7600010");
    move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "E7601");
    assertFalse(crud(uc, "invDischargeFromVessel", move, null).hasError());
    Thread.sleep(5); // the yard move applies after the arrival
    move.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "E7602");
    // The single-element `gkey` array selects the visit for the yard move and for the rectify.
    assertFalse(crud(uc, "invRecordYardMove", move, gkey).hasError());
    FieldChanges rectify = new FieldChanges();
    rectify.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S30_ECIN);
    rectify.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
    BizResponse response = crud(uc, "invRectifyUnit", rectify, gkey);
    assertFalse(String.valueOf(response.getMessages()), response.hasError());
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkey[0]);
      // Rectified to `S30_ECIN`, the unit has no `UNIT_YARD_MOVE` left but keeps `UNIT_IN_VESSEL`
      // and its time in.
      assertEquals(UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());
      assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, ufv.getUfvUnit()));
      assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_IN_VESSEL, ufv.getUfvUnit()) && ufv.getUfvTimeIn() != null);
    }).throwIfError();
  }

  /**
   * A load has one time: units on chassis loaded by an SNX move to a vessel slot record their time of loading, UNIT_LOAD and
   * UNIT_DISMOUNT at the time put its details give, else at one time of the clock.
   */
  @Test
  public void loadIsRecordedAtOneTime() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    String[] ids = {"OTLU8000019", "OTLU8000024"};
    Serializable[] gkeys = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("OTL80V", "OTL");
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
      for (int i = 0; i < 2; i++) {
        // Units OTLU8000019 at O80 and OTLU8000024 at O81 are each mounted on their own chassis,
        // so the load also dismounts them.
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD, null, cv, "O8" + i);
        ((UnitManager) Roastery.getBean("unitManager")).attachEquipment(ufv.getUfvUnit(),
            Chassis.findOrCreateChassis("OTLC80000" + i, "CH40", DataSourceEnum.TESTING).getEqIdFull(), EqUnitRoleEnum.CARRIAGE);
        gkeys[i] = ufv.getUfvGkey();
      }
    }).throwIfError();
    for (int i = 0; i < 2; i++) {
      // The units go to vessel slots 010280 and 010281. Only the first move carries a time-put in
      // its move details.
      String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), "<argo:snx xmlns:argo="
          + "\"http://www.talbero.com/argo\"><move><unit-identity id=\"" + ids[i] + "\"/><to-position loc-type=\"VESSEL\" location=\"OTL80V\" slot=\"01028"
          + i + "\"/>" + (i == 0 ? "<move-details time-put=\"2026-12-01T08:00:00\"/>" : "") + "</move></argo:snx>");
      assertTrue(answer, answer.contains("OK"));
    }
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < 2; i++) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkeys[i]);
        Date loaded = ufv.getUfvTimeOfLoading();
        // 86400000 ms is one day. The first unit's loading time, taken from its time-put, lies
        // over a day back, while the second was stamped by the clock.
        assertEquals(i == 0, loaded.before(new Date(System.currentTimeMillis() - 86400000L)));
        // `UNIT_LOAD` and `UNIT_DISMOUNT` must carry the same applied date as the time of loading,
        // which is what makes it one time.
        assertEquals(loaded, sm.getMostRecentEvent(EventEnum.UNIT_LOAD, ufv.getUfvUnit()).getEvntAppliedDate());
        assertEquals(loaded, sm.getMostRecentEvent(EventEnum.UNIT_DISMOUNT, ufv.getUfvUnit()).getEvntAppliedDate());
      }
    }).throwIfError();
  }

  /**
   * Wraps one `CrudOperation` on `UnitFacilityVisit` in a request for the user and runs it under
   * the named API. The gkeys may be null, in which case the tests identify the unit by its digits.
   */
  public static BizResponse crud(UserContext inUc, String inApi, FieldChanges inChanges, Serializable[] inGkeys) {
    BizRequest request = new BizRequest(inUc);
    request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", inChanges, inGkeys));
    return CrudDelegate.executeBizRequest(request, inApi);
  }

  /** An SNX import of a departed unit leaves it departed on that visit, so a storage guarantee of the same request is recorded on it. */
  @Test
  public void snxImportOfADepartedUnitTakesItsGuarantee() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // A departed import unit with truck carriers in and out. It carries a waiver storage guarantee
    // under a `UNIT_SEAL` non-move event.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">"
        + "<line-operator id=\"T18L\"/><unit id=\"DEPU1800034\" category=\"IMPORT\" transit-state=\"DEPARTED\" freight-kind=\"FCL\" line=\"T18L\">"
        + "<equipment eqid=\"DEPU1800034\" type=\"D40\" class=\"CTR\" role=\"PRIMARY\"/><routing>"
        + "<carrier direction=\"IB\" qualifier=\"DECLARED\" mode=\"TRUCK\"/><carrier direction=\"IB\" qualifier=\"ACTUAL\" mode=\"TRUCK\"/>"
        + "<carrier direction=\"OB\" qualifier=\"DECLARED\" mode=\"TRUCK\"/><carrier direction=\"OB\" qualifier=\"ACTUAL\" mode=\"TRUCK\"/></routing>"
        + "<non-move-history><event id=\"UNIT_SEAL\"><storage-guarantees><storage-guarantee type=\"WAIVER\" override-value-type=\"FREE_NOCHARGE\""
        + " customer=\"T18L\" customer-biz-role=\"LINEOP\" start-day=\"2026-12-01T00:00:00\" end-day=\"2026-12-05T00:00:00\"/>"
        + "</storage-guarantees></event></non-move-history></unit></argo:snx>");
    // The exact status element is required, not just "OK" anywhere in the answer.
    assertTrue(answer, answer.contains("<status>OK</status>"));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The departed unit is looked up among all units using the equipment, taking the first.
      Unit unit = (Unit) ((UnitFinder) Roastery.getBean("unitFinder")).findAllUnitsUsingEq(ContextHelper.getThreadComplex(),
          Equipment.findEquipment("DEPU1800034")).iterator().next();
      assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
      assertTrue(unit.getUnitActiveUfv().isTransitState(UfvTransitStateEnum.S70_DEPARTED));
      // The guarantee must hang on the storage chargeable event of the unit's active visit.
      assertFalse(Guarantee.findGuaranteesForCue(UnitEventExtractManager.findExistingChargeableUnitStorageEvent(ContextHelper.getThreadFacility(),
          unit.getUnitActiveUfv(), ChargeableUnitEventTypeEnum.STORAGE)).isEmpty());
    }).throwIfError();
  }

  /** The fields the mobile unit page and the power status form read of a visit: accessory, final plan, intended carrier, record service (not asked for). */
  @Test
  public void visitAnswersTheFieldsItsPagesRead() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    new PersistenceTemplate(UnitLifecycleTest.user()).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("FLDU1800015", UfvTransitStateEnum.S40_YARD);
      Accessory.findOrCreateAccessory("FLDG180001", "2200", DataSourceEnum.TESTING);
      mngr.attachEquipment(ufv.getUfvUnit(), "FLDG180001", EqUnitRoleEnum.ACCESSORY);
      // Gives the visit an outbound vessel visit V18F, read back as the intended carrier.
      ufv.updateObCv(CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "V18F"));
      // A planned yard move to B21 supplies the planned final position.
      InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), null, WiMoveKindEnum.YardMove,
          WiMoveStageEnum.PLANNED, LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B21", null, ufv.getBasicLength(), false));
      MetafieldIdList fields = new MetafieldIdList(InventoryBizMetafield.UNIT_ACRY_ID, InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID,
          InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL, InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED,
          InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
      // Only the five listed fields are asked for, with the visit's gkey. The first argument is
      // null.
      ValueObject vao = InventoryMobileUtil.getUfvVao(null, ufv.getUfvGkey(), fields);
      assertEquals("FLDG180001", vao.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID));
      assertEquals("2200", vao.getFieldValue(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID));
      assertTrue(String.valueOf(vao.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL)).contains("B21"));
      // The intended carrier field reads as "V-V18F", the text the test expects for that visit.
      assertEquals("V-V18F", vao.getFieldValue(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED));
      // The record service field answers `FALSE`.
      assertEquals(Boolean.FALSE, vao.getFieldValue(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT));
    }).throwIfError();
  }
}
