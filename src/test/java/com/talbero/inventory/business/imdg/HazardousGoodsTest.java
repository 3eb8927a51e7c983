/*
 * Drives SNX imports through InventoryLauncher.invoke and then checks the stored hazardous goods,
 * unit hazards and observed placards in a fresh PersistenceTemplate unit of work; one test calls
 * the observed-placard API directly. Units are made with InventoryTestUtils.makeUfv in their own
 * unit of work before any SNX document names them. throwIfError rethrows each runnable's errors,
 * assertion failures included.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.*;

/** Hazardous goods and the hazards and observed placards of a unit, as SNX imports and the placard API take them. */
public class HazardousGoodsTest {

  /** Goods imported by SNX are found by their UN number, and hazards of that number imported for a unit make it hazardous. */
  @Test
  public void importedGoodsAreFoundByUnNumberAndMakeTheUnitHazardous() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // The unit is created, and its unit of work ended, before the import that names it by its id.
    new PersistenceTemplate(uc).invokeRunnable(() -> InventoryTestUtils.makeUfv("HZGU1800018", UfvTransitStateEnum.S40_YARD)).throwIfError();
    // One document carries both the goods definition for UN 1203 and the unit's hazard of that
    // number; the return value is the reply text.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">"
        + "<hazardous-goods><hazard un=\"1203\" imdg=\"3\" proper-name=\"GASOLINE\"/></hazardous-goods>"
        + "<unit-hazards><unit-identity id=\"HZGU1800018\"/><hazards><hazard imdg=\"3\" un=\"1203\"/></hazards></unit-hazards></argo:snx>");
    // The full reply is the assertion message, so a failed import shows what it answered.
    assertTrue(answer, answer.contains("<status>OK</status>"));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      assertEquals("GASOLINE", HazardousGoods.findHazardousGoods("1203").getHzgoodsProperShippingName());
      // Lookup is by UN number only; the proper shipping name finds nothing.
      assertNull(HazardousGoods.findHazardousGoods("GASOLINE"));
      // The unitFinder bean resolves the active unit of the equipment within the thread's complex.
      Unit unit = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
          Equipment.findEquipment("HZGU1800018"));
      assertEquals(Boolean.TRUE, unit.getUnitIsHazard());
    }).throwIfError();
  }

  /** A hazard of packing group III, the group of the least dangerous goods, is imported with that group. */
  @Test
  public void hazardOfPackingGroupThreeIsImportedWithItsGroup() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    new PersistenceTemplate(uc).invokeRunnable(() -> InventoryTestUtils.makeUfv("HZGU1800034", UfvTransitStateEnum.S40_YARD)).throwIfError();
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">"
        + "<unit-hazards><unit-identity id=\"HZGU1800034\"/><hazards><hazard imdg=\"3\" un=\"1993\" packing-group=\"III\"/></hazards>"
        + "</unit-hazards></argo:snx>");
    assertTrue(answer, answer.contains("<status>OK</status>"));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      Unit unit = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(),
          Equipment.findEquipment("HZGU1800034"));
      // The import gave this unit a single hazard item, so the first one from the iterator is that
      // item.
      HazardItem item = unit.getUnitGoods().getGdsHazards().getHazardItemsIterator().next();
      // The packing group is compared through its key text.
      assertEquals("III", item.getHzrdiPackingGroup().getKey());
    }).throwIfError();
  }

  /** A placard observed on a unit once is refused the second time; another placard is taken. */
  @Test
  public void duplicateObservedPlacardIsRefused() throws Exception {
    // The whole test runs in one unit of work, so the placards and the unit exist only inside it.
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      Unit unit = InventoryTestUtils.makeUfv("OBPU1800019", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      Placard flammable = Placard.createPlacard("T18FL", "flammable", 0.0);
      new ObservedPlacard().attachPlacardToUnit(unit, flammable);
      try {
        // Attaching the same placard again must throw rather than add a second row.
        new ObservedPlacard().attachPlacardToUnit(unit, flammable);
        fail("the same placard observed twice");
      } catch (BizViolation e) {
        assertEquals(InventoryPropertyKeys.ERRKEY_PLACARD_ALREADY_ADDED_WITH_UNIT, e.getMessageKey());
      }
      // A different placard is accepted, and the count of 2 shows the refused attach left nothing
      // behind.
      new ObservedPlacard().attachPlacardToUnit(unit, Placard.createPlacard("T18CO", "corrosive", 0.0));
      assertEquals(2, unit.getUnitObservedPlacards().size());
    }).throwIfError();
  }

  /** An SNX unit naming an observed placard of a text no placard has is refused, and no placard-less row is kept. */
  @Test
  public void observedPlacardOfUnknownTextIsRefused() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // A one-element array lets the lambda hand the created unit out to the code after its unit of
    // work.
    final Unit[] unit = new Unit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> unit[0] = InventoryTestUtils.makeUfv("OBPU1800025", UfvTransitStateEnum.S40_YARD).getUfvUnit())
        .throwIfError();
    // The unit names placard T18NONE, which no placard in this test is created with.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">"
        + "<unit id=\"OBPU1800025\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\"><equipment eqid=\"OBPU1800025\""
        + " type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><observed-placards><observed-placard placard=\"T18NONE\" remarks=\"seen at gate\"/>"
        + "</observed-placards></unit></argo:snx>");
    // The reply names the rule, the field and the rejected value.
    assertTrue(answer, answer.contains("SNX_INVALID_VALUE [placard, T18NONE]"));
    // Passes whether the unit's set of observed placards is null or empty.
    assertTrue(String.valueOf(unit[0].getUnitObservedPlacards()),
        unit[0].getUnitObservedPlacards() == null || unit[0].getUnitObservedPlacards().isEmpty());
  }
}
