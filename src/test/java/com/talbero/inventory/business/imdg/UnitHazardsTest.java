/*
 * Builds placards, hazardous goods and a yard unit with hazards. It checks which observed placards
 * the Hazards static helpers report as missing or not permitted, and when the unitManager bean's
 * computeUnitPlacardMismatch reports a mismatch. It also covers IMDG class parsing, the worst
 * class, and hazards saved through the invUpdateDetails biz request. Transactional bodies run in a
 * CarinaPersistenceCallback, and failures are read from the MessageCollector that invoke returns.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

/** Goods hazards on a unit and the placards they call for, checked as the unitManager bean checks a gate's observed placards. */
public class UnitHazardsTest {

  @Test
  public void hazardousUnitNeedsItsPlacardsAndNoOthers() throws Exception {
    // Fetched before the callback and kept final, so the anonymous class can use it.
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    MessageCollector mc = new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings()))
        .invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Placard flammable = Placard.createPlacard("T1P3", "flammable", 0.0);
          Placard corrosive = Placard.createPlacard("T1P8", "corrosive", 0.0);
          Placard marine = Placard.createPlacard("T1MP", "marine pollutant", 0.0);
          // Goods of UN 1805 in class 8 name corrosive as their placard, which is why corrosive
          // counts as permitted below though no item lists it.
          HazardousGoods.createOrUpdateHazardousGoods("phosphoric acid", "1805", ImdgClass.IMDG_8, corrosive, Boolean.TRUE);
          Container ctr = Container.findOrCreateContainer("HAZU1000010", "2200", DataSourceEnum.TESTING);
          // A yard-born unit on the container; the remaining arguments are passed as they stand.
          Unit unit = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "C01", "haz").getUfvUnit();

          Hazards hazards = Hazards.createHazardsEntity();
          // The fuel item, UN 1203, gets the flammable and marine placards, each wrapped in a
          // HazardItemPlacard through its HZRDIP_PLACARD field.
          HazardItem fuel = hazards.addHazardItem(ImdgClass.IMDG_3, "1203");
          for (Placard p : new Placard[]{flammable, marine}) {
            HazardItemPlacard hip = new HazardItemPlacard();
            hip.setFieldValue(InventoryField.HZRDIP_PLACARD, p);
            fuel.addPlacard(hip);
          }
          // The second item lists no placards of its own.
          hazards.addHazardItem(ImdgClass.IMDG_8, "1805");
          // Attaching marks the unit hazardous and stores this very Hazards object on its goods.
          unit.attachHazards(hazards);
          assertTrue(unit.getUnitIsHazard());
          assertSame(hazards, unit.getUnitGoods().getGdsHazards());

          // placards given on an item are required; the goods' own placard of a UN number is optional here
          assertEquals("[T1MP, T1P3]", Hazards.getPlacardIdsMissing(hazards, Collections.<Placard>emptySet()).toString());
          // With nothing observed, T1P3 and T1MP are missing, so there is a mismatch.
          assertTrue(mngr.computeUnitPlacardMismatch(hazards, Collections.<Placard>emptySet()));
          // Observing exactly the item placards gives no mismatch.
          assertFalse(mngr.computeUnitPlacardMismatch(hazards, Arrays.asList(flammable, marine)));
          // An extra corrosive is still no mismatch, since it is the placard of the 1805 goods.
          assertFalse(mngr.computeUnitPlacardMismatch(hazards, Arrays.asList(flammable, marine, corrosive)));
          Placard explosive = Placard.createPlacard("T1P1", "explosive", 0.0);
          // Explosive belongs to no item and no goods, so it alone is reported; flammable passes.
          assertEquals("[T1P1]", Hazards.getPlacardIdsNotPermitted(hazards, Arrays.asList(flammable, explosive)).toString());
          // All required placards are present, yet one not-permitted placard still makes a
          // mismatch.
          assertTrue(mngr.computeUnitPlacardMismatch(hazards, Arrays.asList(flammable, marine, explosive)));
          // With no hazards at all, observing nothing is no mismatch.
          assertFalse(mngr.computeUnitPlacardMismatch(null, Collections.<Placard>emptySet()));
        } catch (Exception e) {
          // Checked exceptions become an AssertionError so the unit of work fails.
          throw new AssertionError(e);
        }
      }
    });
    // The collector's messages are the assertion message, showing any failure raised inside the
    // callback.
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
  }

  @Test
  public void classTextCarriesTheExplosiveGroupAndTheWorstClassFollowsTheItems() throws Exception {
    MessageCollector mc = new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings()))
        .invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Hazards hazards = Hazards.createHazardsEntity();
          hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
          // The class text "1.2A" is split into class IMDG_12 and explosive group "A".
          HazardItem explosive = hazards.addHazardItem("1.2A", "1732");
          assertSame(ImdgClass.IMDG_12, explosive.getHzrdiImdgClass());
          assertEquals("A", explosive.getHzrdiExplosiveClass());
          // Of 4.1 and 1.2, class 1.2 is the worst.
          assertEquals("1.2", hazards.getWorstHazardClass());
          try {
            // "9.9" names no known class and is refused with that key.
            hazards.addHazardItem("9.9", "9999");
            fail("unknown class taken");
          } catch (BizViolation e) {
            assertEquals(InventoryPropertyKeys.STOWPLAN_UNKNOWN_IMDG_CODE, e.getMessageKey());
          }
          hazards.deleteHazardItem(explosive);
          assertNull(hazards.findHazardItem("1732"));
          // Once the 1.2 item is deleted, the worst class falls back to the remaining 4.1.
          assertEquals("4.1", hazards.getWorstHazardClass());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
  }

  /** Hazard items saved in the unit details editor (invUpdateDetails) make both selected units hazardous, as their goods are. */
  @Test
  public void hazardsFromTheDetailsEditorMakeTheUnitsHazardous() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The array lets the first lambda hand the visit keys to the code that follows.
    Serializable[] ufvGkeys = new Serializable[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvGkeys[0] = InventoryTestUtils.makeUfv("HAZU3000018", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      ufvGkeys[1] = InventoryTestUtils.makeUfv("HAZU3000023", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();
    FieldChanges changes = new FieldChanges();
    // Both items are value objects from item(); classes 3 and 2.1 give 2.1 as the worst class
    // below.
    changes.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, new ValueHolder[]{item(ImdgClass.IMDG_3, "1203"), item(ImdgClass.IMDG_21, "1075")});
    BizRequest request = new BizRequest(uc);
    // One CRUD operation on UnitFacilityVisit carries the changes for both visits; the null and 1
    // arguments are passed as they stand.
    request.addCrudOperation(new CrudOperation(null, 1, "UnitFacilityVisit", changes, ufvGkeys));
    // The request runs as the invUpdateDetails biz task and must finish without error.
    assertFalse(CrudDelegate.executeBizRequest(request, "invUpdateDetails").hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (Serializable gkey : ufvGkeys) {
        Unit unit = UnitFacilityVisit.hydrate(gkey).getUfvUnit();
        // Each unit's worst class is 2.1, from its 2.1 and 3 items.
        assertEquals("2.1", unit.getUnitGoods().getGdsHazards().getWorstHazardClass());
        assertTrue(unit.getUnitIsHazard());
      }
    }).throwIfError();
  }

  /**
   * Builds a HazardItem value object that holds only the IMDG class and UN number fields.
   */
  private static ValueObject item(ImdgClass inClass, String inUnNbr) {
    ValueObject item = new ValueObject("HazardItem");
    item.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, inClass);
    item.setFieldValue(InventoryField.HZRDI_U_NNUM, inUnNbr);
    return item;
  }
}
