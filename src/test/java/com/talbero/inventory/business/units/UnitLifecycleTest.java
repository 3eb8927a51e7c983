/*
 * Takes container and breakbulk units through their lifecycle against the unitManager and
 * unitFinder beans and the persisted model. Steps covered are yard creation, lookup, chassis
 * attach and detach, departure, purge, split, preadvice to another train, merging of same-id
 * units, retirement and return to storage. Most tests hand a CarinaPersistenceCallback to run,
 * which executes it in one PersistenceTemplate transaction for a user context built from the
 * launcher settings. run fails the test if the collected messages hold an error. The
 * return-to-storage test commits its setup first, then sends a CRUD request to the
 * invReturnUnitsToStorage action and checks the result outside any callback.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/** A container unit's life through the unitManager and unitFinder beans: born in the yard, found, chassis on and off, departed, purged with its visits. */
public class UnitLifecycleTest {

  /**
   * Builds a new user context from freshly loaded launcher settings on every call. The hold and
   * storage tests reuse it.
   */
  static UserContext user() throws Exception {
    return InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
  }

  /**
   * Asserts on the returned MessageCollector, so errors the template collects rather than throws
   * still fail the test. The message list becomes the assertion text.
   */
  static void run(final CarinaPersistenceCallback inWork) throws Exception {
    MessageCollector mc = new PersistenceTemplate(user()).invoke(inWork);
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
  }

  @Test
  public void yardBornUnitIsFoundCarriesAChassisDepartsAndIsPurged() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final UnitFinder fndr = (UnitFinder) Roastery.getBean("unitFinder");
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container ctr = Container.findOrCreateContainer("LIFU1000012", "2200", DataSourceEnum.TESTING);
          Chassis chs = Chassis.findOrCreateChassis("LIFC100001", "2200", DataSourceEnum.TESTING);
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "A12", "born");
          Unit unit = ufv.getUfvUnit();
          // createYardBornUnit leaves the visit in S40_YARD at the given slot, A12, marked as a
          // yard position.
          assertTrue(ufv.isTransitState(UfvTransitStateEnum.S40_YARD));
          assertEquals("A12", ufv.getUfvLastKnownPosition().getPosSlot());
          assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());
          // While in the yard, the unit is the active unit for its container within the thread's
          // complex. assertSame demands the identical instance.
          assertSame(unit, fndr.findActiveUnit(ContextHelper.getThreadComplex(), ctr));

          // The chassis is attached as CARRIAGE by its full id, then the unit equipment found by
          // that id is detached. Afterwards no equipment remains attached.
          mngr.attachEquipment(unit, chs.getEqIdFull(), EqUnitRoleEnum.CARRIAGE);
          assertTrue(unit.hasAnyAttachedUe());
          mngr.detach(unit.getUnitEquipment(chs.getEqIdFull()));
          assertFalse(unit.hasAnyAttachedUe());

          // Once departed, the finder returns no active unit. purgeUnit must then remove the unit
          // and its facility visit, which is checked by loading the visit's gkey and getting null.
          ufv.makeDeparted();
          assertTrue(ufv.isTransitState(UfvTransitStateEnum.S70_DEPARTED));
          assertNull(fndr.findActiveUnit(ContextHelper.getThreadComplex(), ctr));
          mngr.purgeUnit(unit);
          assertTrue(fndr.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr).isEmpty());
          assertNull(HibernateApi.getInstance().get(UnitFacilityVisit.class, ufv.getUfvGkey()));
        } catch (Exception e) {
          // Catches every exception, not only BizViolation, so failures of the direct persistence
          // calls above also surface as a test failure.
          throw new AssertionError(e);
        }
      }
    });
  }

  @Test
  public void attachRefusesUnknownEquipmentAndANewChassisSwipesTheOld() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container ctr = Container.findOrCreateContainer("LIFU1000028", "2200", DataSourceEnum.TESTING);
          Chassis first = Chassis.findOrCreateChassis("LIFC100002", "2200", DataSourceEnum.TESTING);
          Chassis second = Chassis.findOrCreateChassis("LIFC100003", "2200", DataSourceEnum.TESTING);
          Unit unit = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "A13", "born").getUfvUnit();
          try {
            // An id with no equipment record must raise ERROR_EQUIP_DOES_NOT_EXIST. The unit stays
            // usable for the attaches that follow.
            mngr.attachEquipment(unit, "NOSUCHCHS1", EqUnitRoleEnum.CARRIAGE);
            fail("attached unknown equipment");
          } catch (BizViolation e) {
            assertEquals(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, e.getMessageKey());
          }
          mngr.attachEquipment(unit, first.getEqIdFull(), EqUnitRoleEnum.CARRIAGE);
          // A second chassis in the CARRIAGE role replaces the first. The first id no longer
          // resolves on the unit, and the carriage unit's primary equipment is the second chassis.
          mngr.attachEquipment(unit, second.getEqIdFull(), EqUnitRoleEnum.CARRIAGE);
          assertNull(unit.getUnitEquipment(first.getEqIdFull()));
          assertNotNull(unit.getUnitEquipment(second.getEqIdFull()));
          assertEquals(second, unit.getUnitCarriageUnit().getPrimaryEq());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** Splitting a breakbulk unit moves the quantity moved to the new unit and takes it off the original. */
  @Test
  public void breakbulkSplitMovesTheQuantityToTheNewUnit() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Breakbulk unit created in the yard at slot A14 on the complex's generic carrier visit.
          Unit bbk = mngr.createBreakbulkUnitInYard(ContextHelper.getThreadFacility(),
              CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()), "LIFB0001", "A14", null);
          bbk.updateGoodsAndCtrWtKg(1000.0);
          // Splitting 400 off 1000 kg gives the new unit 400 and leaves the original 1000 − 400 =
          // 600. A delta of 0.0 requires exact equality.
          Unit part = mngr.splitBreakbulkUnit(bbk, "LIFB0002", 400.0);
          assertEquals(400.0, part.getUnitGoodsAndCtrWtKg(), 0.0);
          assertEquals(600.0, bbk.getUnitGoodsAndCtrWtKg(), 0.0);
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * A unit drayed in for a train and not yet in the gate, advised by EDI to arrive on another train, gets one new unit for
   * that use; the drayed-in unit goes back to advised.
   */
  @Test
  public void unitAdvisedToAnotherTrainGetsOneNewUnit() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          CarrierVisit firstTrain = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), "TRN51");
          CarrierVisit otherTrain = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), "TRN52");
          // S20_INBOUND visit with the generic truck visit and the first train. It is then made
          // EXPORT and FCL, playing the drayed-in unit that is not yet through the gate.
          UnitFacilityVisit drayed = InventoryTestUtils.makeUfv("LIFU5100016", UfvTransitStateEnum.S20_INBOUND,
              CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), firstTrain, null);
          Unit drayedUnit = drayed.getUfvUnit();
          drayedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
          drayedUnit.setUnitFreightKind(FreightKindEnum.FCL);
          // Preadvises the same id from EDI as IMPORT FCL on the other train. The manager answers
          // with the visit of a separate unit rather than reusing the drayed-in one.
          UnitFacilityVisit advised = mngr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), "LIFU5100016",
              drayedUnit.getPrimaryEq().getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, drayedUnit.getUnitLineOperator(),
              otherTrain, CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()), DataSourceEnum.EDI_ACTIVITY, null);
          // Loads every Unit row with this id. Exactly two are expected, the drayed-in unit and
          // the new one, and the drayed-in unit's visit state becomes ADVISED.
          List units = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
              .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, "LIFU5100016")));
          assertEquals(2, units.size());
          assertTrue(units.contains(drayedUnit));
          assertTrue(units.contains(advised.getUfvUnit()));
          assertEquals(UnitVisitStateEnum.ADVISED, drayedUnit.getUnitVisitState());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** An advised unit of the same id is merged into the unit in the yard and purged, though neither visit is verified for load. */
  @Test
  public void advisedUnitOfTheSameIdIsMergedIntoTheYardUnit() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Two units with one id: one only advised, one in the yard.
          Unit advised = InventoryTestUtils.makeUfv("LIFU1050013", UfvTransitStateEnum.S10_ADVISED).getUfvUnit();
          Unit inYard = InventoryTestUtils.makeUfv("LIFU1050013", UfvTransitStateEnum.S40_YARD).getUfvUnit();
          // Merging from the yard unit deletes the advised unit. Loading each gkey afterwards
          // gives null for the advised unit and still finds the yard unit.
          mngr.mergeMeaselyUnits(inYard);
          assertNull(HibernateApi.getInstance().get(Unit.class, advised.getUnitGkey()));
          assertNotNull(HibernateApi.getInstance().get(Unit.class, inYard.getUnitGkey()));
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** Retiring a unit retires its visits that have not departed; a visit that departed another facility keeps its history. */
  @Test
  public void retiringAUnitKeepsItsDepartedVisit() throws Exception {
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit inYard = InventoryTestUtils.makeUfv("LIFU4200013", UfvTransitStateEnum.S40_YARD);
          // Second visit of the same unit at facility FCY112, advanced to the yard and then
          // departed, so the unit has one departed and one yard visit before retiring.
          UnitFacilityVisit departed = UnitFacilityVisit.createUnitFacilityVisit(inYard.getUfvUnit(), Facility.findFacility("FCY112"), null, null);
          departed.advanceTransitState(UfvTransitStateEnum.S40_YARD, new Date());
          departed.makeDeparted();
          // Retiring through the unit moves the yard visit to S99_RETIRED and RETIRED, while the
          // departed visit keeps S70_DEPARTED and DEPARTED.
          inYard.getUfvUnit().makeRetired();
          assertEquals(UfvTransitStateEnum.S70_DEPARTED, departed.getUfvTransitState());
          assertEquals(UnitVisitStateEnum.DEPARTED, departed.getUfvVisitState());
          assertEquals(UfvTransitStateEnum.S99_RETIRED, inYard.getUfvTransitState());
          assertEquals(UnitVisitStateEnum.RETIRED, inYard.getUfvVisitState());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** A booked export unit returned to storage (invReturnUnitsToStorage) leaves its booking, which counts one unit less. */
  @Test
  public void returnToStorageTakesTheUnitOffItsBooking() throws Exception {
    // One-element arrays let the anonymous callback hand the visit and booking to the code after
    // the transaction, since captured locals cannot be reassigned.
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    final EqBaseOrder[] booking = new EqBaseOrder[1];
    run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          ufv[0] = InventoryTestUtils.makeUfv("LIFU4300019", UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT, "2200", null, null);
          ufv[0].getUfvUnit().updateLineOperator(LineOperator.findOrCreateLineOperator("T43RS"));
          // Creates or updates shell booking BKG-T43 for this visit. After commit, its
          // unit-equipment tally is expected to be 1.
          booking[0] = ((IShellOrder) Roastery.getBean("shellOrder")).createOrUpdateShellBooking("BKG-T43", ufv[0], null);
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
    assertEquals(Long.valueOf(1), booking[0].getEqboTallyUe());

    BizRequest request = new BizRequest(user());
    // Single CRUD operation on UnitFacilityVisit whose only key is the committed visit's gkey.
    request.addCrudOperation(new CrudOperation(null, 2, "UnitFacilityVisit", null, new Serializable[]{ufv[0].getUfvGkey()}));
    // Runs the named action in its own request, outside any callback. The response's compact
    // string becomes the assertion text if it reports an error.
    BizResponse response = CrudDelegate.executeBizRequest(request, "invReturnUnitsToStorage");
    assertFalse(response.toCompactString(), response.hasError());
    // Reads through the references kept from the setup transaction. The unit must be STORAGE with
    // no departure order item, and the booking tally must drop from 1 to 0.
    assertEquals(UnitCategoryEnum.STORAGE, ufv[0].getUfvUnit().getUnitCategory());
    assertNull(ufv[0].getUfvUnit().getUnitDepartureOrderItem());
    assertEquals(Long.valueOf(0), booking[0].getEqboTallyUe());
  }
}
