/*
 * Each test loads the settings, builds a user context, creates yard visits inside a
 * PersistenceTemplate transaction, and posts icu XML through InventoryLauncher.invoke with the
 * scope ids read from the settings. Assertions read the answer as plain text and then read the
 * entities' getters to see what the handler changed. The first test sends four requests in
 * sequence against one unit and a missing one. The third test builds its expected dates with
 * XmlUtil.toDate in the resolver's time zone, so the expected value and the stored value go
 * through the same zone conversion.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventManagerPea;
import com.talbero.services.business.rules.EventType;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The incremental container update request of the generic web service ("icu" -> icuWebServiceHandler), as the start
 * serves it: the listed unit's visit gets the property; a request without properties, or with a date that is none, is rejected;
 * an unknown unit is only warned of; dates, Y/N flags and unit fields reached through a path are converted and set on every
 * listed unit, and the request's built-in event (of a named user) is recorded on each.
 */
public class ICUWebServiceHandlerImplTest {

  @Test
  public void icuUpdatesThePropertyOfTheListedUnit() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // A one-element array lets the lambda pass the created visit out to the assertions.
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("ICUU3300015", UfvTransitStateEnum.S40_YARD))
        .throwIfError();
    // The scope string is computed once and reused for all four requests in this test.
    String scope = InventoryLauncher.getScopeIds(settings);

    String answer = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"ICUU3300015\"/></units>"
        + "<properties><property tag=\"ufvFlexString01\" value=\"CHECKED\"/></properties></icu>");
    // The answer is passed as the assertion message, so a failure prints the whole response.
    assertTrue(answer, answer.contains("status=\"0\""));
    // The getter is read on the visit object created during setup, so the check depends on the
    // handler's change being visible through that object.
    assertEquals("CHECKED", ufv[0].getUfvFlexString01());

    // The request lists a unit but has no properties element.
    String noProps = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"ICUU3300015\"/></units></icu>");
    assertTrue(noProps, noProps.contains("status=\"3\""));
    // The month, day and hour in this value are all out of range, so it cannot be converted to a
    // date.
    String badDate = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"ICUU3300015\"/></units>"
        + "<properties><property tag=\"ufvFlexDate01\" value=\"2024-13-45T99:00:00\"/></properties></icu>");
    // The assertion looks for the conversion error key in the answer text rather than for a status
    // value.
    assertTrue(badDate, badDate.contains("ERROR_IN_TYPE_CONVERSION"));
    String unknown = InventoryLauncher.invoke(uc, scope, "<icu><units><unit-identity id=\"NONE0000000\"/></units>"
        + "<properties><property tag=\"ufvFlexString01\" value=\"X\"/></properties></icu>");
    // No visit was created for this id.
    assertTrue(unknown, unknown.contains("status=\"1\""));
  }

  @Test
  public void icuWithAFreightKindThatIsNoneIsRejectedAndTheUnitKeepsItsFreightKind() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("ICUU1030000", UfvTransitStateEnum.S40_YARD))
        .throwIfError();
    // The freight kind is read before the request so it can be compared afterwards.
    FreightKindEnum freightKind = ufv[0].getUfvUnit().getUnitFreightKind();

    // The tag is a path that goes from the visit to its unit's freight kind.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<icu><units><unit-identity id=\"ICUU1030000\"/></units>"
        + "<properties><property tag=\"ufvUnit.unitFreightKind\" value=\"FULL\"/></properties></icu>");
    // Any status other than 0 passes; the test does not pin which one.
    assertFalse(answer, answer.contains("status=\"0\""));
    assertEquals(freightKind, ufv[0].getUfvUnit().getUnitFreightKind());
  }

  @Test
  public void icuWithADateABooleanAUnitFieldAndABuiltInEventUpdatesBothUnitsAndRecordsTheEvent() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // Each id's index matches the index of its visit in ufvs.
    final String[] ids = {"ICUU2400013", "ICUU2400029"};
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD);
      }
    }).throwIfError();

    // Both units share one units element, one properties block of three tags, and one event
    // element that gives the note, the applying user and the applied time.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<icu><units><unit-identity id=\"" + ids[0]
        + "\"/><unit-identity id=\"" + ids[1] + "\"/></units><properties><property tag=\"ufvFlexDate01\" value=\"2024-05-01T10:30:00\"/>"
        + "<property tag=\"ufvIsSparcsStopped\" value=\"Y\"/><property tag=\"ufvUnit.unitFlexString01\" value=\"ICU24\"/></properties>"
        + "<event id=\"UNIT_PROPERTY_UPDATE\" note=\"icu 24\" user-id=\"clerk24\" time-event-applied=\"2024-05-01T11:00:00\"/></icu>");
    assertTrue(answer, answer.contains("status=\"0\""));
    for (UnitFacilityVisit ufv : ufvs) {
      assertEquals(XmlUtil.toDate("2024-05-01T10:30:00", ArgoPropertyResolverProvider.getTimeZone()), ufv.getUfvFlexDate01());
      assertEquals(Boolean.TRUE, ufv.getUfvIsSparcsStopped());
      assertEquals("ICU24", ufv.getUfvUnit().getUnitFlexString01());
      // get(0) takes the first event of this type found for the unit; if none is found, the call
      // throws and the test fails there.
      Event event = EventManagerPea.findEvents(EventType.findEventType("UNIT_PROPERTY_UPDATE"), ufv.getUfvUnit()).get(0);
      assertEquals("icu 24", event.getEvntNote());
      assertEquals("clerk24", event.getEvntAppliedBy());
      assertEquals(XmlUtil.toDate("2024-05-01T11:00:00", ArgoPropertyResolverProvider.getTimeZone()), event.getEvntAppliedDate());
    }
  }
}
