/*
 * Tests transload and strip in three ways. The first calls the transload manager directly inside
 * one transaction and checks both a rejection and a successful move of goods. The second enters a
 * transload on the desktop transload screen, collecting what AbstractDirectSubmitFormDataCommand
 * logs, and then checks that both units are unchanged. The third submits an "invStripUnit" request
 * and looks up the breakbulk unit it made. Setup runs through UnitLifecycleTest.run with a
 * CarinaPersistenceCallback, whose doInTransaction cannot throw BizViolation, so that exception is
 * rethrown as an AssertionError.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.junit.Test;

import static org.junit.Assert.*;

/** Transload through the transloadManager bean and the desktop transload screen: the cargo of a laden container goes into an empty one beside it. */
public class TransloadTest {

  @Test
  public void cargoMovesFromTheLadenUnitIntoTheEmptyOne() throws Exception {
    // The beans are fetched before the callback and held in final locals so that the anonymous
    // class can use them.
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final UnitFinder fndr = (UnitFinder) Roastery.getBean("unitFinder");
    final TransloadManager tm = (TransloadManager) Roastery.getBean(TransloadManager.BEAN_ID);
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container full = Container.findOrCreateContainer("TRLU1000015", "2200", DataSourceEnum.TESTING);
          Container empty = Container.findOrCreateContainer("TRLU1000020", "2200", DataSourceEnum.TESTING);
          // Both units are yard-born at slot D01; the first is made laden with freight kind FCL,
          // bill of lading "BL77" and 20000 kg.
          UnitFacilityVisit fromUfv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), full, "D01", "full");
          Unit from = fromUfv.getUfvUnit();
          from.updateFreightKind(FreightKindEnum.FCL);
          from.ensureGoods().setGdsBlNbr("BL77");
          from.updateGoodsAndCtrWtKg(20000.0);
          Unit to = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), empty, "D01", "empty").getUfvUnit();
          try {
            // The unit on the empty container is not laden, so transloading from it must throw a
            // BizViolation keyed TRANSLOAD_FROM_NOT_LADEN; if nothing is thrown, fail() ends the
            // test.
            tm.transloadUnit(to.getUnitActiveUfv(), full);
            fail("transloaded from an empty");
          } catch (BizViolation e) {
            assertEquals(InventoryPropertyKeys.TRANSLOAD_FROM_NOT_LADEN, e.getMessageKey());
          }

          // Transloads from the laden visit into the empty container, then looks up the active
          // unit of each container.
          tm.transloadUnit(fromUfv, empty);
          Unit stuffed = fndr.findActiveUnit(ContextHelper.getThreadComplex(), empty);
          Unit stripped = fndr.findActiveUnit(ContextHelper.getThreadComplex(), full);
          // The target unit takes the freight kind and the bill of lading, and the source becomes
          // empty (MTY).
          assertEquals(FreightKindEnum.FCL, stuffed.getUnitFreightKind());
          assertEquals("BL77", stuffed.getUnitGoods().getGdsBlNbr());
          assertEquals(FreightKindEnum.MTY, stripped.getUnitFreightKind());
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * A transload entered on the transload screen that fails once it has stripped and stuffed (a container without a tare
   * weight) leaves both units as they were; the screen shows the failure's text.
   */
  @Test
  public void failedTransloadLeavesBothUnitsAsTheyWere() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final Unit[] units = new Unit[2];
    // The empty container is found or created before the setup transaction opens.
    final Container empty = Container.findOrCreateContainer("TRLU3900020", "2200", DataSourceEnum.TESTING);
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container full = Container.findOrCreateContainer("TRLU3900014", "2200", DataSourceEnum.TESTING);
          // The laden container's tare weight is cleared before its unit is created.
          full.setEqTareWeightKg(null);
          units[0] = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), full, "D39", "full").getUfvUnit();
          units[0].updateFreightKind(FreightKindEnum.FCL);
          units[0].updateGoodsAndCtrWtKg(20000.0);
          units[1] = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), empty, "D39", "empty").getUfvUnit();
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
    // collectLogged gathers what the command class logs into the list and returns the appender,
    // which the finally block detaches.
    final List<Object> shown = new ArrayList<Object>();
    AppenderSkeleton errors = DesktopNavigationTest.collectLogged(AbstractDirectSubmitFormDataCommand.class, shown);
    // A request context carrying the test user is installed so the screen runs as that user, and
    // it is cleared in the finally block whether or not the entry throws.
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    UlcRequestContext context = new UlcRequestContext();
    context.setUserContext(UnitLifecycleTest.user());
    contexts.setContext(context);
    try {
      // The source and target container ids are entered into the transload screen's from and to
      // fields.
      DesktopNavigationTest.enter(DesktopNavigationTest.screen(InventoryNavigationNodes.Transload), "unitTransloadFromId", "TRLU3900014",
          "unitTransloadToId", "TRLU3900020");
    } finally {
      contexts.clearContext();
      Logger.getLogger(AbstractDirectSubmitFormDataCommand.class).removeAppender(errors);
    }
    // the failure has no message key: the screen shows the response's own text
    assertEquals(1, shown.size());
    // Exactly one entry is collected, and its text must contain "NullPointerException".
    assertTrue(String.valueOf(shown.get(0)), String.valueOf(shown.get(0)).contains("NullPointerException"));
    // Both units must still be active in the yard, and the source must still be FCL.
    for (Unit unit : units) {
      assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
      assertEquals(UfvTransitStateEnum.S40_YARD, unit.getUnitActiveUfv().getUfvTransitState());
    }
    assertEquals(FreightKindEnum.FCL, units[0].getUnitFreightKind());
  }

  /** A strip on the strip form (invStripUnit) that keeps the cargo as breakbulk puts the breakbulk unit in the yard at the container's slot. */
  @Test
  public void cargoKeptAsBreakbulkStaysAtTheStrippedContainersSlot() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    // The key is stored as a Serializable in a one-element array so the callback can hand it to
    // the request helper.
    final Serializable[] keys = new Serializable[1];
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container full = Container.findOrCreateContainer("TRLU4100010", "2200", DataSourceEnum.TESTING);
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), full, "D41", "full");
          ufv.getUfvUnit().updateFreightKind(FreightKindEnum.FCL);
          ufv.getUfvUnit().updateGoodsAndCtrWtKg(20000.0);
          keys[0] = ufv.getUfvGkey();
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
    FieldChanges form = new FieldChanges();
    // Keeping the goods is switched on, and the goods id "TRLBBK41" becomes the id of the
    // breakbulk unit.
    form.setFieldChange(InventoryBizMetafield.STRIP_KEEP_GOODS, Boolean.TRUE);
    form.setFieldChange(InventoryBizMetafield.STRIP_GOODS_ID, "TRLBBK41");
    // The strip is sent through the request helper from ReferenceFieldByKeyTest, on entity
    // UnitFacilityVisit, for the one key saved above.
    BizResponse response = ReferenceFieldByKeyTest.request("invStripUnit", "UnitFacilityVisit", keys, form);
    assertFalse(response.getMessages().toString(), response.hasError());
    // A domain query on Unit by id must find exactly one unit named "TRLBBK41".
    List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, "TRLBBK41")));
    assertEquals(1, found.size());
    UnitFacilityVisit breakbulk = ((Unit) found.get(0)).getUnitActiveUfv();
    assertEquals(UfvTransitStateEnum.S40_YARD, breakbulk.getUfvTransitState());
    // The breakbulk unit's active visit must be in the yard at D41, the stripped container's slot.
    assertEquals("D41", breakbulk.getUfvLastKnownPosition().getPosSlot());
  }
}
