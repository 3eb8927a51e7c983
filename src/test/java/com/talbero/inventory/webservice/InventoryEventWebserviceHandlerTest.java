/*
 * Two tests exercise the release-hold request. The first sends an empty request and then one with
 * an unknown release type. The second builds a billing chain in a single transaction and then
 * releases it. That chain is a billable event type, a hold flag type, and an auto-update rule
 * joined to the hold type by a saved AutoUpdateFlag. Recording the billable event on each of two
 * units yields an active hold whose associated event gkey matches the event. extractUnitEvents
 * then creates ChargeableUnitEvent rows, each found by that same gkey as its source. The release
 * request names each extract's gkey, and the test checks that both holds are inactive and that
 * their vetoes carry the helper's reference number.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The hold-release request of the generic web service ("inventory-event" -> inventoryEventWebServiceHandler), as the start
 * serves it: the billing holds that a billable event applied by its auto-update rule are released by the event's billing
 * extract; an unknown release type or extract is refused.
 */
public class InventoryEventWebserviceHandlerTest {

  @Test
  public void answersWithAResponseElementAndReportsAnUnknownReleaseType() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    String scope = InventoryLauncher.getScopeIds(settings);
    // A request with no release-hold element is still expected to answer status 0 inside an
    // inventory-event-response element.
    String empty = InventoryLauncher.invoke(InventoryLauncher.createUserContext(settings), scope, "<inventory-event/>");
    assertTrue(empty, empty.contains("status=\"0\""));
    assertTrue(empty, empty.contains("inventory-event-response"));

    String bad = InventoryLauncher.invoke(InventoryLauncher.createUserContext(settings), scope,
        "<inventory-event><release-hold><release-type>NO_SUCH_TYPE</release-type><extract-gkey>1</extract-gkey>"
            + "<entity-type>INV</entity-type></release-hold></inventory-event>");
    assertTrue(bad, bad.contains("status=\"3\""));
    assertTrue(bad, bad.contains("NO_SUCH_TYPE"));
    // indexOf of -1 means no hold-released element appears, so nothing was released for the
    // unknown type.
    assertEquals(bad, -1, bad.indexOf("hold-released"));
  }

  @Test
  public void releaseForTwoUnitsBillingExtractsReleasesTheirHolds() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final String[] ids = {"HRLU2400016", "HRLU2400021"};
    final Unit[] units = new Unit[2];
    final Flag[] holds = new Flag[2];
    final ChargeableUnitEvent[] extracts = new ChargeableUnitEvent[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      EventType billable = EventType.findOrCreateBillableEventType("HRL24_STORAGE_BILLED", "storage billed", LogicalEntityEnum.UNIT, null);
      FlagType hold = FlagType.findOrCreateFlagType("HRL24_BILLING_HOLD", "billing hold", FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
      AutoUpdateRule rule = ServiceTestUtils.findOrCreateAutoUpdateRule("HRL24_HOLD_ON_BILLING", billable, null, "hold until paid", null);
      // The saved AutoUpdateFlag joins the rule to the hold flag type; the hold lookup below
      // expects an active hold of that type once the billable event is recorded.
      AutoUpdateFlag applyHold = new AutoUpdateFlag();
      applyHold.setAutoflagAutoUpdateRule(rule);
      applyHold.setAutoflagFlagType(hold);
      HibernateApi.getInstance().save(applyHold);
      ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
      Serializable[] ufvGkeys = new Serializable[2];
      for (int i = 0; i < ids.length; i++) {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD);
        units[i] = ufv.getUfvUnit();
        ufvGkeys[i] = ufv.getUfvGkey();
        // Recording the billable event on the unit is what the rule acts on.
        Event event = (Event) sm.recordEvent(billable, "billed", null, null, units[i]);
        // get(0) takes the first active hold of the type; an empty list would throw and fail the
        // setup.
        holds[i] = (Flag) Flag.findActiveFlagsForEntity(hold, units[i], null).get(0);
        // The hold's associated event gkey is the key used below to find the billing extract.
        assertEquals(event.getEvntGkey(), holds[i].getFlagAssociatedEventGkey());
      }
      ((UnitEventExtractor) Roastery.getBean("unitEventExtractor")).extractUnitEvents(ufvGkeys);
      for (int i = 0; i < ids.length; i++) {
        // The extract is looked up as the unique ChargeableUnitEvent whose source gkey equals the
        // hold's event gkey.
        extracts[i] = (ChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ChargeableUnitEvent")
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, holds[i].getFlagAssociatedEventGkey())));
      }
    }).throwIfError();

    // The two holds are released with different release types, PAYMENT and INVOICE, one per
    // extract, in a single request.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<inventory-event>" + release("PAYMENT", extracts[0].getBexuGkey())
        + release("INVOICE", extracts[1].getBexuGkey()) + "</inventory-event>");
    assertTrue(answer, answer.contains("status=\"0\""));
    for (int i = 0; i < ids.length; i++) {
      assertTrue(answer, answer.contains("entity-id>" + ids[i] + "</"));
      assertFalse(holds[i].isActive());
      // The first veto on each hold must carry PAY-24, the reference number that the helper writes
      // into every release.
      assertEquals("PAY-24", holds[i].getFlagVetoes().iterator().next().getVetoReferenceId());
    }

    // No extract has a negative gkey, so the release must be refused and nothing reported as
    // released.
    String unknown = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<inventory-event>" + release("PAYMENT", -24L) + "</inventory-event>");
    assertTrue(unknown, unknown.contains("status=\"3\""));
    assertEquals(unknown, -1, unknown.indexOf("hold-released"));
  }

  /**
   * Builds one release-hold element with the given type and extract gkey; the reference number,
   * notes and entity type INV are fixed.
   */
  private static String release(String inType, Long inExtractGkey) {
    return "<release-hold><release-type>" + inType + "</release-type><extract-gkey>" + inExtractGkey + "</extract-gkey>"
        + "<reference-number>PAY-24</reference-number><notes>paid</notes><entity-type>INV</entity-type></release-hold>";
  }
}
