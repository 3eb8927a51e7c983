/*
 * Visits are created in a PersistenceTemplate run, and the queries then run outside it through the
 * find helpers. Those helpers build a FinderQuery for invFindUfvByDigits with the digits and the
 * ignoreDeparted and searchChassis flags, and pass it to CrudDelegate.doFinderQuery. count
 * requires a response with no messages and reads the result count from row 0. findOne also
 * requires that count to be 1 and returns row 0's UFV_GKEY. attach submits an invAttachEquipment
 * request that names the unit, a non-primary role and the full equipment id.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The finder API "invFindUfvByDigits" (inventoryFacade.findUfvByDigits) as the screens run it through CrudDelegate. */
public class InventoryFacadeFindByDigitsTest {

  @Test
  public void findsVisitsByTheDigitsOfTheirUnitId() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // The array lets the lambda hand the created visits out to the assertions after the run.
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[4];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("FDGU7310001", UfvTransitStateEnum.S40_YARD);
      // Entries 1 and 2 share the digits 7320002 under different prefixes, so one digit search
      // must match two visits.
      ufvs[1] = InventoryTestUtils.makeUfv("FDGU7320002", UfvTransitStateEnum.S40_YARD);
      ufvs[2] = InventoryTestUtils.makeUfv("FDHU7320002", UfvTransitStateEnum.S40_YARD);
      ufvs[3] = InventoryTestUtils.makeUfv("FDGU7330003", UfvTransitStateEnum.S70_DEPARTED);
      // The last visit is made departed in both its transit state and its visit state, so it is
      // the one the ignoreDeparted flag can exclude.
      ufvs[3].setUfvVisitState(UnitVisitStateEnum.DEPARTED);
    }).throwIfError();

    // With ignoreDeparted false, 7310001 matches only entry 0.
    assertEquals(ufvs[0].getUfvGkey(), findOne(uc, "7310001", false));

    // With two matches, row 0's UFV_GKEY value is a Collection holding both gkeys; it is compared
    // as a set because their order is not fixed.
    Collection two = (Collection) find(uc, "7320002", false).getQueryResult().getValue(0, InventoryField.UFV_GKEY);
    assertEquals(new HashSet<Object>(Arrays.asList(ufvs[1].getUfvGkey(), ufvs[2].getUfvGkey())), new HashSet<Object>(two));
    assertEquals(Long.valueOf(2), count(find(uc, "7320002", false)));

    // With ignoreDeparted false, the departed visit is still found.
    assertEquals(ufvs[3].getUfvGkey(), findOne(uc, "7330003", false));
    // With ignoreDeparted true, the same digits give a count of 0 and no gkey in row 0.
    BizResponse none = find(uc, "7330003", true);
    assertEquals(Long.valueOf(0), count(none));
    assertNull(none.getQueryResult().getValue(0, InventoryField.UFV_GKEY));
  }

  /** A genset attached to a container (invAttachEquipment) is found by its own id, the container by its digits, each once; an unknown id is refused. */
  @Test
  public void attachedGensetIsFoundByItsOwnId() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufv[0] = InventoryTestUtils.makeUfv("FDGU7340004", UfvTransitStateEnum.S40_YARD);
      // The accessory must exist before attaching; a second id with no equipment behind it is used
      // for the refusal case.
      Accessory.findOrCreateAccessory("FDGG734001", "2200", DataSourceEnum.TESTING);
    }).throwIfError();
    // A successful attach returns no messages. The failed one only has to contain
    // UNKNOWN_EQUIPMENT_ID.
    assertEquals(0, attach(uc, ufv[0], "FDGG734001").getMessages().size());
    assertTrue(attach(uc, ufv[0], "FDGG734999").containsMessage(ArgoPropertyKeys.UNKNOWN_EQUIPMENT_ID));

    assertEquals(ufv[0].getUfvGkey(), findOne(uc, "7340004", true));
    // The genset's full id is passed as the digits parameter. The visit found is hydrated, and its
    // unit id must equal the genset's id.
    assertEquals("FDGG734001", UnitFacilityVisit.hydrate(findOne(uc, "FDGG734001", true)).getUfvUnit().getUnitId());
  }

  /** The exhaustive search (searchChassis), as the hatch clerk's discharge and load run it, finds a visit by the digits of its id. */
  @Test
  public void exhaustiveSearchFindsVisitsByTheirDigits() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufv[0] = InventoryTestUtils.makeUfv("FDGU7350005", UfvTransitStateEnum.S40_YARD);
    }).throwIfError();

    assertEquals(ufv[0].getUfvGkey(), findOne(uc, "7350005", true, true));
    // "735000" is only the first six of the seven digits 7350005, yet the exhaustive search still
    // finds exactly that visit.
    assertEquals(ufv[0].getUfvGkey(), findOne(uc, "735000", true, true));
  }

  /** Attaches the equipment of that id to the visit's unit as its accessory, as INV057 submits it (invAttachEquipment). */
  public static BizResponse attach(UserContext inUc, UnitFacilityVisit inUfv, String inEqId) {
    // Defaults the role to ACCESSORY.
    return attach(inUc, inUfv, inEqId, EqUnitRoleEnum.ACCESSORY);
  }

  /** Attaches the equipment of that id to the visit's unit in the role, as INV057 submits it (invAttachEquipment). */
  public static BizResponse attach(UserContext inUc, UnitFacilityVisit inUfv, String inEqId, EqUnitRoleEnum inRole) {
    FieldChanges changes = new FieldChanges();
    // The unit is given by its gkey, and the equipment by its full id as typed.
    changes.setFieldChange(UnitField.UE_UNIT, inUfv.getUfvUnit().getUnitGkey());
    changes.setFieldChange(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, inRole);
    changes.setFieldChange(UnitField.UNIT_EQ_ID_FULL, inEqId);
    BizRequest request = new BizRequest(inUc);
    request.addCrudOperation(new CrudOperation(null, 2, "Unit", changes, null));
    // Runs the request through the invAttachEquipment API; the caller inspects the returned
    // messages.
    return CrudDelegate.executeBizRequest(request, "invAttachEquipment");
  }

  private static Long count(BizResponse inResponse) {
    // The messages are put in the assertion text, so a failing query shows why it failed.
    assertEquals(inResponse.getMessages().toString(), 0, inResponse.getMessages().size());
    // The count is read from row 0 under QUERY_RESULT_COUNT, not from the size of the result.
    return (Long) inResponse.getQueryResult().getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
  }

  /** The one visit the digits find. */
  private static Serializable findOne(UserContext inUc, String inDigits, boolean inIgnoreDeparted) {
    return findOne(inUc, inDigits, inIgnoreDeparted, false);
  }

  /** The one visit the digits find, by the exhaustive search when asked. */
  private static Serializable findOne(UserContext inUc, String inDigits, boolean inIgnoreDeparted, boolean inExhaustive) {
    BizResponse found = find(inUc, inDigits, inIgnoreDeparted, inExhaustive);
    assertEquals(Long.valueOf(1), count(found));
    // Row 0's UFV_GKEY is returned only after the count is confirmed to be 1.
    return (Serializable) found.getQueryResult().getValue(0, InventoryField.UFV_GKEY);
  }

  private static BizResponse find(UserContext inUc, String inDigits, boolean inIgnoreDeparted) {
    // Runs without the exhaustive search.
    return find(inUc, inDigits, inIgnoreDeparted, false);
  }

  private static BizResponse find(UserContext inUc, String inDigits, boolean inIgnoreDeparted, boolean inExhaustive) {
    FinderQuery query = new FinderQuery();
    query.setFinderApiName("invFindUfvByDigits");
    // The digits go in under the field id of EQ_ID_NBR_ONLY; the two flags go in under plain
    // string names.
    query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inDigits);
    query.setQueryParameter("ignoreDeparted", inIgnoreDeparted);
    query.setQueryParameter("searchChassis", inExhaustive);
    return CrudDelegate.doFinderQuery(inUc, query);
  }
}
