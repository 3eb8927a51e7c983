/*
 * Each test runs its setup and its assertions in one PersistenceTemplate run, built on a user
 * context from the launcher's loaded settings, and then calls throwIfError on the outcome. The
 * first test gets its archive unit from a live visit through
 * ArgoDatabasePurgeBean.cloneArchiveObject. The other three build archive entities by hand and
 * save them through HibernateApi only where a query or a panel has to load them back by gkey.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ArchiveGoodsBase;
import com.talbero.inventory.business.units.ArchiveGoodsDeclaration;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.ArchiveUnitGoodsUiTableManager;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveUnitPowerInspectorPanel;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The archive copy the purge makes of a unit (ArchiveUnitSaTestSuite.testArchiveUnitWithSparcsDamageCode): the
 * archived unit keeps its equipment id and damage code and gets its archive date; and what the archived unit's
 * itinerary, goods table and power inspector read from its archived visit.
 */
public class ArchiveUnitTest {

  @Test
  public void purgedUnitIsArchivedWithItsEquipmentAndDamageCode() throws Exception {
    // The visit, the clone and the assertions all share this one run, so the clone reads the unit
    // inside the same persistence session it was made in.
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("ARCU1000015", UfvTransitStateEnum.S10_ADVISED);
      // The damage code goes on the unit's primary equipment before cloning, so the clone can only
      // have it by copying it from there.
      ufv.getUfvUnit().getUnitPrimaryUe().updateSparcsDamageCode("B1");

      // cloneArchiveObject is given the unit, not the visit, and its result is cast to
      // ArchiveUnit.
      ArchiveUnit arUnit = (ArchiveUnit) ArgoDatabasePurgeBean.cloneArchiveObject(ufv.getUfvUnit());
      assertEquals("ARCU1000015", arUnit.getArUnitEquipmentId());
      assertEquals("B1", arUnit.getArUnitSparcsDamageCode());
      // Only that an archive date was set is checked, not its value.
      assertNotNull(arUnit.getArUnitArchiveDate());
    }).throwIfError();
  }

  /** The itinerary names the routing point of the visit's facility, not the facility again. */
  @Test
  public void itineraryGivesTheRoutingPointOfTheVisitsFacility() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      // These archive objects are never saved; the itinerary is read from memory.
      ArchiveUnit arUnit = new ArchiveUnit();
      ArchiveUnitFacilityVisit arUfv = new ArchiveUnitFacilityVisit();
      arUfv.setArUfvFacility(ContextHelper.getThreadFacility());
      // A singleton set makes this the unit's only visit, so itinerary row 0 can only come from
      // it.
      arUnit.setArUnitArUfvSet(Collections.singleton(arUfv));
      assertEquals(ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId(),
          arUnit.getArUnitItineraryVaa()[0].getFieldValue(ArchiveUnitField.AR_UFV_FACILITY_POINT_ID));
    }).throwIfError();
  }

  /** The goods table of an archived visit lists the declarations of its unit's archived goods. */
  @Test
  public void goodsTableListsTheDeclarationsOfTheVisitsUnit() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      ArchiveGoodsBase goods = new ArchiveGoodsBase();
      // Saves go in reference order: goods first, then the declaration and the unit that point at
      // it, then the visit that points at the unit. Saving the visit gives it the gkey that the
      // parent command's source carries.
      HibernateApi.getInstance().save(goods);
      ArchiveGoodsDeclaration decl = new ArchiveGoodsDeclaration();
      decl.setArGdsdeclArchiveGoods(goods);
      HibernateApi.getInstance().save(decl);
      ArchiveUnit arUnit = new ArchiveUnit();
      arUnit.setArArchiveUnitGoods(goods);
      HibernateApi.getInstance().save(arUnit);
      ArchiveUnitFacilityVisit arUfv = new ArchiveUnitFacilityVisit();
      arUfv.setArUfvUnit(arUnit);
      HibernateApi.getInstance().save(arUfv);

      VariformUiCommand parent = new VariformUiCommand("FORM_ARUFV_CONTENTS");
      // The parent command stands in for the contents form, and its source is the list of selected
      // visit gkeys, here just the one.
      parent.setAttribute("source", Collections.<Serializable>singletonList(arUfv.getArUfvGkey()));
      ArchiveUnitGoodsUiTableManager manager = new ArchiveUnitGoodsUiTableManager();
      manager.getAttributes().put("entityname", "ArchiveGoodsDeclaration");
      // The manager builds its query from these two attributes: the entity to list and the parent
      // command with the selected visit.
      manager.getAttributes().put("parent", parent);
      // The query that createQuery returns is cast to DomainQuery and run, and it must return
      // exactly the one declaration.
      assertEquals(Collections.singletonList(decl), HibernateApi.getInstance().findEntitiesByDomainQuery((DomainQuery) manager.createQuery()));
    }).throwIfError();
  }

  /** The power inspector's owed pane shows the power days owed, not the total again. */
  @Test
  public void powerInspectorOwedPaneShowsThePowerDaysOwed() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      ArchiveUnitFacilityVisit arUfv = new ArchiveUnitFacilityVisit();
      // The visit is saved only so it has a gkey for the panel to load.
      HibernateApi.getInstance().save(arUfv);
      // The first child of the panel's component holds the panes.
      ULCContainer panes = (ULCContainer) ((ULCContainer) new ArchiveUnitPowerInspectorPanel(arUfv.getArUfvGkey()).getComponent()).getComponents()[0];
      // The fourth pane is the one read as the owed pane.
      ULCComponent[] owed = ((ULCContainer) panes.getComponents()[3]).getComponents();
      List<String> titles = new ArrayList<String>();
      // Starting at index 0, every other component is cast to ULCLabel and taken as a title.
      for (int i = 0; i < owed.length; i += 2) {
        titles.add(((ULCLabel) owed[i]).getText());
      }
      // The titles are compared with field ids. On failure, the message shows the whole list.
      assertTrue(titles.toString(), titles.contains(InventoryArchiveField.AR_UFV_POWER_DAYS_OWED.getFieldId()));
      assertTrue(titles.toString(), !titles.contains(InventoryArchiveField.AR_UFV_POWER_DAYS_TOTAL.getFieldId()));
    }).throwIfError();
  }
}
