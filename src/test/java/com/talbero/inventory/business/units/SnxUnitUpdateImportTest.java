/*
 * Sends SNX messages as XML strings to InventoryLauncher.invoke and checks both the answer and the
 * stored entities. Each test loads the launcher settings, makes its user context, and builds
 * fixtures in a PersistenceTemplate runnable whose throwIfError rethrows failures; fixtures come
 * out through final arrays. Success is read as status="0" in the answer, which is also the
 * assertion text so that a refusal shows its reason. Refusals are read as a message inside the
 * answer. Most messages start with the prefixed SNX root and close with its end tag; the damages
 * message declares a default namespace instead.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.event.EventManagerPea;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SNX updates of a unit, as the start serves them: a seals update records the UNIT_SEAL event with only the seal that changed;
 * a reefer recording without its time is refused and not kept, while the unit's other recordings are; a new unit with an
 * ERO gives its equipment its line as operator.
 */
public class SnxUnitUpdateImportTest {

  /**
   * Opening tag of an SNX root with the argo prefix; callers append the body and the matching end
   * tag.
   */
  private static final String SNX = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">";

  @Test
  public void sealsUpdateRecordsOnlyTheChangedSeal() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    // The yard unit whose seals the message updates.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("SLSU2400010", UfvTransitStateEnum.S40_YARD)).throwIfError();

    // Only seal-1 is given, so only that seal changes.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), SNX
        + "<unit-seals><unit-identity id=\"SLSU2400010\"/><seals seal-1=\"S24\"/></unit-seals></argo:snx>");
    assertTrue(answer, answer.contains("status=\"0\""));
    // The first UNIT_SEAL event recorded for the unit.
    Event sealed = EventManagerPea.findEvents(EventType.resolveIEventType(EventEnum.UNIT_SEAL), ufv[0].getUfvUnit()).get(0);
    List<String> changed = new ArrayList<String>();
    // Collects the metafield id of each field change on that event; the result must be exactly
    // unitSealNbr1, with none of the other seals.
    for (Object fc : sealed.getEvntFieldChanges()) {
      changed.add(((EventFieldChange) fc).getEvntfcMetafieldId());
    }
    assertEquals("[unitSealNbr1]", changed.toString());
  }

  /**
   * The equipment of a unit made with an ERO is operated by the unit's line, and the unit arrives by its shell ERO; a unit of a
   * line not known is refused.
   */
  @Test
  public void unitsWithAnEroTakeTheirLineAsEquipmentOperator() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    // Each row is a unit id and its line; the third line, T50NONE, is declared in no message.
    String[][] units = {{"EROU5000012", "T50A"}, {"EROU5000028", "T50B"}, {"EROU5000033", "T50NONE"}};
    // The first message declares lines T50A and T50B before its units; the second has no
    // declarations.
    String[] snx = {SNX + "<line-operator id=\"T50A\"/><line-operator id=\"T50B\"/>", SNX};
    // i / 2 is 0 for the first two units and 1 for the third, so the first message gets both known
    // lines' units and the second gets only the unknown line's unit.
    for (int i = 0; i < units.length; i++) {
      // Empty storage units in the yard, each with one container and an ERO whose id is "ERO-"
      // plus its line.
      snx[i / 2] += "<unit id=\"" + units[i][0] + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"" + units[i][1]
          + "\"><equipment eqid=\"" + units[i][0] + "\" type=\"D40\" class=\"CTR\" role=\"PRIMARY\"/><ero id=\"ERO-" + units[i][1] + "\"/></unit>";
    }

    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), snx[0] + "</argo:snx>");
    assertTrue(answer, answer.contains("status=\"0\""));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // Only the two units of the first message are checked.
      for (int i = 0; i < 2; i++) {
        Equipment eq = Equipment.findEquipment(units[i][0]);
        // The box's operator is the unit's line.
        assertEquals(units[i][1], eq.getEquipmentOperator().getBzuId());
        // The active unit's arrival order item leads to the ERO; its number and ERO subtype must
        // match the message.
        EqBaseOrder ero = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), eq)
            .getUnitArrivalOrderItem().getEqboiOrder();
        assertEquals("ERO-" + units[i][1], ero.getEqboNbr());
        assertEquals(EquipmentOrderSubTypeEnum.ERO, ero.getEqboSubType());
      }
    }).throwIfError();
    answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), snx[1] + "</argo:snx>");
    // The second message is refused and names the bad line reference.
    assertTrue(answer, answer.contains("SNX_BAD_REFERENCE [line, T50NONE]"));
  }

  @Test
  public void reeferRecordingWithoutTimeIsRefusedAndNotKept() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    // A yard unit made with equipment type 4530, the type the message gives.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("RFRU2400011", "4530", UfvTransitStateEnum.S40_YARD))
        .throwIfError();

    // Two recordings: the first with a time and return-temp 4.5, the second with return-temp 7.5
    // and no time.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), SNX + "<unit id=\"RFRU2400011\" category=\"STORAGE\""
        + " transit-state=\"YARD\" freight-kind=\"FCL\"><equipment eqid=\"RFRU2400011\" type=\"4530\" class=\"CTR\" role=\"PRIMARY\"/>"
        + "<reefer-recording-histories><reefer-recording-history time-of-recording=\"2024-05-01T10:00:00\" return-temp-c=\"4.5\"/>"
        + "<reefer-recording-history return-temp-c=\"7.5\"/></reefer-recording-histories></unit></argo:snx>");
    // The answer names the missing time-of-recording.
    assertTrue(answer, answer.contains("time-of-recording"));
    Unit unit = ufv[0].getUfvUnit();
    // One recording is on the unit, and it is the 4.5 one; the timeless 7.5 one was dropped.
    assertEquals(1, unit.getUnitReeferRecordSet().size());
    assertEquals(4.5, ((ReeferRecord) unit.getUnitReeferRecordSet().iterator().next()).getRfrecReturnTmp(), 0.001);
    // A domain query on RFREC_UNIT also finds one ReeferRecord in the store, so the refused
    // recording was not saved outside the unit's set either.
    assertEquals(1, HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ReeferRecord")
        .addDqPredicate(PredicateFactory.eq(InventoryField.RFREC_UNIT, unit.getUnitGkey()))).size());
  }

  /** A full bundle that names none of the unit's payloads detaches them all and leaves only the ones it names. */
  @Test
  public void fullBundleNamingOtherPayloadsDetachesTheOldOnes() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    // ids[0] is the unit to be bundled; ids[1] and ids[2] are sent as its payload one after the
    // other.
    final String[] ids = {"BDLU1030000", "BDLU1030011", "BDLU1030022"};
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 0; i < ids.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD);
      }
    }).throwIfError();
    String scope = InventoryLauncher.getScopeIds(settings);
    // i runs 1 then 2, so the first message bundles ids[1] and the second names only ids[2].
    for (int i = 1; i < ids.length; i++) {
      String answer = InventoryLauncher.invoke(uc, scope, SNX + "<unit-bundle><unit-identity id=\"" + ids[0] + "\"/><bundle><equipment id=\""
          + ids[i] + "\"/></bundle></unit-bundle></argo:snx>");
      assertTrue(answer, answer.contains("status=\"0\""));
    }

    List<String> payloads = new ArrayList<String>();
    for (Unit payload : ufvs[0].getUfvUnit().getPayloadUnits()) {
      payloads.add(payload.getUnitId());
    }
    // After both messages only ids[2] is a payload: the second full bundle detached ids[1].
    assertEquals("[" + ids[2] + "]", payloads.toString());
  }

  /** Equipment damages of a message whose elements are in the SNX namespace (its attributes, unprefixed, in none) damage the box as listed. */
  @Test
  public void equipmentDamagesInTheSnxNamespaceDamageTheBoxAsListed() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> ufv[0] = InventoryTestUtils.makeUfv("DMGU1030000", UfvTransitStateEnum.S40_YARD)).throwIfError();

    // The root and its children are in the default namespace, and the attributes carry no prefix.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(settings), "<snx xmlns=\"http://www.talbero.com/argo\">"
        + "<equipment-damages><equipment-identity eqid=\"DMGU1030000\" class=\"CTR\" role=\"PRIMARY\"/><damages>"
        + "<damage type=\"T103HOL\" component=\"T103FRM\" severity=\"MAJOR\"/></damages></equipment-damages></snx>");
    assertTrue(answer, answer.contains("status=\"0\""));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The first damage item on the unit's primary equipment.
      UnitEquipDamageItem item = (UnitEquipDamageItem) ufv[0].getUfvUnit().getUnitPrimaryUe().getUeDamages().getDmgsItems().iterator().next();
      assertEquals("T103HOL", item.getDmgitemType().getEqdmgtypId());
      assertEquals("T103FRM", item.getDmgitemComponent().getEqcmpId());
      assertEquals(EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
    }).throwIfError();
  }

  /** A box departed by facility-inout and back in the yard as a new unit is departed again by the next facility-inout: its active unit. */
  @Test
  public void facilityOutOfABoxBackAsANewUnitDepartsItsActiveUnit() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext uc = InventoryLauncher.createUserContext(settings);
    String scope = InventoryLauncher.getScopeIds(settings);
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    // Holds the facility id read inside the runnable for use in the message.
    final String[] fcyId = new String[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("FIOU1030001", UfvTransitStateEnum.S40_YARD);
      fcyId[0] = ContextHelper.getThreadFacility().getFcyId();
    }).throwIfError();
    // Departs the box by truck from the thread's facility at a fixed time.
    String out = SNX + "<facility-inout eqid=\"FIOU1030001\" direction=\"out\" mode=\"TRUCK\" facility=\"" + fcyId[0]
        + "\" time=\"2024-05-01T10:00:00\"/></argo:snx>";
    String answer = InventoryLauncher.invoke(uc, scope, out);
    assertTrue(answer, answer.contains("status=\"0\""));
    // A new yard unit for the same box, made after the first one departed.
    new PersistenceTemplate(uc).invokeRunnable(() -> ufvs[1] = InventoryTestUtils.makeUfv("FIOU1030001", UfvTransitStateEnum.S40_YARD)).throwIfError();

    // The same message, with its date moved later.
    answer = InventoryLauncher.invoke(uc, scope, out.replace("2024-05-01", "2024-06-01"));
    assertTrue(answer, answer.contains("status=\"0\""));
    // The second unit, the box's active one, is the one departed.
    assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufvs[1].getUfvTransitState());
  }
}
