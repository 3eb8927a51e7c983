/*
 * Exercises EDI posting by building XmlBeans transaction documents with private builders and
 * posting several of them in one call to ediPostingManager's postMessage. The tests read the
 * returned MessageCollectors by the position of their transaction, so index 2 belongs to the third
 * document. Most tests first create a vessel visit with visit(), post a mix of good and bad
 * transactions, and assert errors only on the bad ones. They then reload units by container id in
 * a fresh PersistenceTemplate call, checking the fields the good transactions set and that the
 * refused ones created no unit. The builders fill in only the fields each test needs: container
 * 2200, operator "JASON", and the vessel id reused as voyage number.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.DischlistTransactionDocument;
import com.talbero.argo.DischlistTransactionsDocument;
import com.talbero.argo.EdiBillOfLading;
import com.talbero.argo.EdiCarrierVisit;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.HazardTransactionDocument;
import com.talbero.argo.HazardTransactionsDocument;
import com.talbero.argo.InventoryUpdatesTransactionDocument;
import com.talbero.argo.InventoryUpdatesTransactionsDocument;
import com.talbero.argo.Port;
import com.talbero.argo.VermasTransactionDocument;
import com.talbero.argo.VermasTransactionsDocument;
import com.talbero.argo.business.api.EdiPostingManager;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;

import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Discharge lists, hazards, inventory updates and verified gross masses posted through the EDI layer ("ediPostingManager"),
 * which hands each transaction to the poster bean of its document: "dischlistPoster", "hazardPoster",
 * "inventoryUpdatesPoster" and "vermasPoster".
 */
public class DischlistHazardAndVermasPosterTest {

  @Test
  public void dischargeListAdvisesEachUnitOnItsVesselVisit() throws Exception {
    // Creates visit T34DL and returns the user context that every post and read in this test uses.
    UserContext uc = visit("T34DL");

    // The third list names T34NOVV, a visit that is never created, so it is expected to fail.
    List<MessageCollector> results = post(uc, dischlist("DLSU3400001", "T34DL"), dischlist("DLSU3400002", "T34DL"),
        dischlist("DLSU3400003", "T34NOVV"));

    // Only the first two results must be clean; the third is checked on its own.
    assertNoErrors(results.subList(0, 2));
    assertTrue(results.get(2).hasError());
    // The checks run in their own persistence call; throwIfError raises any error that call
    // reported.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (String ctrId : new String[]{"DLSU3400001", "DLSU3400002"}) {
        Unit unit = unit(ctrId);
        assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        // The inbound visit id matches because dischlist sets both the vessel id and the inbound
        // voyage number to T34DL.
        assertEquals("T34DL", unit.getInboundCv().getCvId());
      }
      assertNull(unit("DLSU3400003"));
    }).throwIfError();
  }

  /**
   * A discharge list naming a bill that SNX gave two units (routing, origin and destination) sets the POL and POD it gives on
   * the bill's units and keeps their origin and destination; one with an unknown POD is refused and changes nothing.
   */
  @Test
  public void dischargeListNamingABillSetsItsPortsOnTheBillsUnitsAndKeepsTheirOriginAndDestination() throws Exception {
    // A visit named T59BL, which both the SNX units and billDischlist name.
    UserContext uc = visit("T59BL");
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // HKG and SHA are created as routing points; the SNX uses HKG as POL and POD, and the good
      // discharge list moves the units to SHA.
      RoutingPoint.findOrCreateRoutingPoint("HKG", "HKHKG");
      RoutingPoint.findOrCreateRoutingPoint("SHA", "CNSHA");
    }).throwIfError();
    // The loop adds units BLSU5900001 and BLSU5900002, both on bill BL59 with POL and POD HKG,
    // origins ORIG1 and ORIG2, destinations DEST1 and DEST2, inbound on T59BL and outbound by
    // truck.
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">";
    for (int i = 1; i <= 2; i++) {
      snx += "<unit id=\"BLSU590000" + i + "\" category=\"IMPORT\" transit-state=\"INBOUND\" freight-kind=\"FCL\" line=\"JASON\">"
          + "<equipment eqid=\"BLSU590000" + i + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><contents bl-nbr=\"BL59\"/>"
          + "<routing pol=\"HKG\" pod-1=\"HKG\" origin=\"ORIG" + i + "\" destination=\"DEST" + i + "\">"
          + "<carrier direction=\"IB\" qualifier=\"DECLARED\" mode=\"VESSEL\" id=\"T59BL\"/><carrier direction=\"IB\" qualifier=\"ACTUAL\" mode=\"VESSEL\" id=\"T59BL\"/>"
          + "<carrier direction=\"OB\" qualifier=\"DECLARED\" mode=\"TRUCK\"/><carrier direction=\"OB\" qualifier=\"ACTUAL\" mode=\"TRUCK\"/></routing></unit>";
    }
    // The SNX goes through the launcher, using scope ids from freshly loaded settings, rather than
    // through ediPostingManager; "OK" in the answer is taken as success.
    String answer = InventoryLauncher.invoke(uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + "</argo:snx>");
    assertTrue(answer, answer.contains("OK"));

    // Both lists name bill BL59 but other containers; the first gives SHA and OAK, the second
    // gives POD "ZZZ".
    List<MessageCollector> results = post(uc, billDischlist("DLSU5900003", "SHA", "OAK"), billDischlist("DLSU5900004", "HKG", "ZZZ"));

    // The first list posts cleanly and the second, with POD ZZZ, is refused.
    assertNoErrors(results.subList(0, 1));
    assertTrue(results.get(1).hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (int i = 1; i <= 2; i++) {
        Unit unit = unit("BLSU590000" + i);
        // Both bill units now have POL SHA and POD OAK, from the first list, instead of the HKG
        // they were given by the SNX.
        assertEquals("SHA", unit.getUnitRouting().getRtgPOL().getPointId());
        assertEquals("OAK", unit.getUnitRouting().getRtgPOD1().getPointId());
        // Origin and destination still hold the per-unit SNX values, showing that the list changed
        // only the ports.
        assertEquals("ORIG" + i, unit.getUnitGoods().getGdsOrigin());
        assertEquals("DEST" + i, unit.getUnitGoods().getGdsDestination());
      }
      // The refused list created no unit for its own container.
      assertNull(unit("DLSU5900004"));
    }).throwIfError();
  }

  /** A discharge list whose commodity asks only for a humidity gives the new unit that humidity among its reefer requirements. */
  @Test
  public void dischargeListGivesTheNewUnitTheHumidityItsCommodityAsks() throws Exception {
    UserContext uc = visit("T81HU");
    DischlistTransactionsDocument doc = dischlist("DLSU8100001", "T81HU");
    EdiCommodity commodity = new EdiCommodity();
    // Only the humidity is set on the commodity, as a string; it is expected to be stored as the
    // number 70.
    commodity.setHumidityRequired("70");
    // The commodity goes on the single transaction at index 0 of the document.
    doc.getDischlistTransactions().getDischlistTransactionArray(0).setEdiCommodity(commodity);

    assertNoErrors(post(uc, doc));
    // The stored humidity percentage is compared as a Double, so "70" must reach the unit's reefer
    // requirements as 70.0.
    new PersistenceTemplate(uc).invokeRunnable(() -> assertEquals(Double.valueOf(70),
        unit("DLSU8100001").getUnitGoods().getGdsReeferRqmnts().getRfreqHumidityPct())).throwIfError();
  }

  @Test
  public void hazardMessageStoresItsItemsOnEachUnit() throws Exception {
    UserContext uc = visit("T34HZ");
    // Creates placard T34P in advance; each hazard transaction names it as hazardLabel1.
    new PersistenceTemplate(uc).invokeRunnable(() -> Placard.createPlacard("T34P", null, null)).throwIfError();

    // Classes "3" and "8" are expected to post; "99" is expected to be refused with
    // STOWPLAN_UNKNOWN_IMDG_CODE.
    List<MessageCollector> results = post(uc, hazard("HZSU3400001", "3"), hazard("HZSU3400002", "8"), hazard("HZSU3400003", "99"));

    assertNoErrors(results.subList(0, 2));
    assertTrue(results.get(2).containsMessage(InventoryPropertyKeys.STOWPLAN_UNKNOWN_IMDG_CODE));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      String[][] posted = {{"HZSU3400001", "3"}, {"HZSU3400002", "8"}};
      for (String[] ctr : posted) {
        Unit unit = unit(ctr[0]);
        // Each posted transaction carries a single hazard, so the first item is the one it sent.
        HazardItem item = (HazardItem) unit.getUnitGoods().getGdsHazards().getHzrdItems().get(0);
        assertEquals(ImdgClass.getEnum(ctr[1]), item.getHzrdiImdgCode());
        // The placard set's first element is read; the test expects it to be the T34P placard.
        assertEquals("T34P", ((HazardItemPlacard) item.getHzrdiPlacardSet().iterator().next()).getHzrdipPlacard().getPlacardText());
        // The equipment operator comes from the "JASON" that container() sets through line().
        assertEquals("JASON", unit.getUnitPrimaryUe().getUeEqOperator().getBzuId());
      }
      assertNull(unit("HZSU3400003"));
    }).throwIfError();
  }

  @Test
  public void inventoryUpdatesPreadviseEachUnitForItsVesselVisit() throws Exception {
    UserContext uc = visit("T34IU");

    // The third update has no vessel, so inventoryUpdate leaves its outbound visit unset.
    List<MessageCollector> results = post(uc, inventoryUpdate("IUSU3400001", "T34IU"), inventoryUpdate("IUSU3400002", "T34IU"),
        inventoryUpdate("IUSU3400003", null));

    assertNoErrors(results.subList(0, 2));
    // A missing outbound visit must be reported with OUTBOUND_VESSEL_VISIT_IS_REQUIRED, not just
    // any error.
    assertTrue(results.get(2).containsMessage(InventoryPropertyKeys.OUTBOUND_VESSEL_VISIT_IS_REQUIRED));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      assertEquals("T34IU", unit("IUSU3400001").getOutboundCv().getCvId());
      assertEquals("T34IU", unit("IUSU3400002").getOutboundCv().getCvId());
      assertNull(unit("IUSU3400003"));
    }).throwIfError();
  }

  @Test
  public void inventoryUpdatesWithHazardsAreReplacedAndCanceledByTheirReferenceAndTheUnitHazardousWhileItHasThem() throws Exception {
    UserContext uc = visit("T38IU");

    // First round: function "9" with reference R1 and class 3 for one unit, and R2 with class 8
    // for the other.
    assertNoErrors(post(uc, inventoryUpdate("IUSU3800001", "T38IU", "9", "R1", "3"),
        inventoryUpdate("IUSU3800002", "T38IU", "9", "R2", "8")));
    // Second round: R1 with "X" and class 6.1, R2 with "D" and no hazard, then "D" with reference
    // R9 for the first unit, which it was never posted with.
    List<MessageCollector> results = post(uc, inventoryUpdate("IUSU3800001", "T38IU", "X", "R1", "6.1"),
        inventoryUpdate("IUSU3800002", "T38IU", "D", "R2", null), inventoryUpdate("IUSU3800001", "T38IU", "D", "R9", null));

    assertNoErrors(results.subList(0, 2));
    // The R9 cancellation does not match the unit's reference and is refused with
    // ERRKEY__MSG_NBR_MISMATCH, so it must leave the unit's hazard in place.
    assertTrue(results.get(2).containsMessage(InventoryPropertyKeys.ERRKEY__MSG_NBR_MISMATCH));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // After the R1 replacement, the first item holds class 6.1 instead of 3.
      HazardItem replaced = (HazardItem) unit("IUSU3800001").getUnitGoods().getGdsHazards().getHzrdItems().get(0);
      assertEquals(ImdgClass.getEnum("6.1"), replaced.getHzrdiImdgCode());
      // The R2 cancellation leaves no hazards at all, and the unit's hazard flag follows; the
      // first unit still has hazards and stays flagged.
      assertNull(unit("IUSU3800002").getUnitGoods().getGdsHazards());
      assertEquals(Boolean.TRUE, unit("IUSU3800001").getUnitIsHazard());
      assertEquals(Boolean.FALSE, unit("IUSU3800002").getUnitIsHazard());
    }).throwIfError();
  }

  @Test
  public void inventoryUpdateLoadingHereIsExportAndOneForAPointServedFromHereTransship() throws Exception {
    UserContext uc = visit("T38CT");
    // Creates points NYC and HKG and an itinerary with an OAK call (sequence "1", "L", listing
    // NYC) and an HKG call (sequence "2", "D"), and sets it on T38CT's visit details.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      RoutingPoint.findOrCreateRoutingPoint("NYC", "USNYC");
      RoutingPoint.findOrCreateRoutingPoint("HKG", "HKHKG");
      CarrierItinerary itin = CarrierItinerary.findOrCreateCarrierItinerary("T38CT", null);
      itin.addCarrierCall("OAK", "1", "L", new String[]{"NYC"});
      itin.addCarrierCall("HKG", "2", "D");
      CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), "T38CT").getCvCvd().setCvdItinerary(itin);
    }).throwIfError();

    // Both updates load at OAK on T38CT; one discharges at HKG, a call of the itinerary, and the
    // other at NYC, listed only under the OAK call.
    assertNoErrors(post(uc, routedUpdate("IUSU3800011", "HKG"), routedUpdate("IUSU3800012", "NYC")));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // HKG yields EXPORT and NYC yields TRANSSHIP, so the category depends on how the POD appears
      // in the visit's itinerary.
      assertEquals(UnitCategoryEnum.EXPORT, unit("IUSU3800011").getUnitCategory());
      assertEquals(UnitCategoryEnum.TRANSSHIP, unit("IUSU3800012").getUnitCategory());
    }).throwIfError();
  }

  @Test
  public void vermasAdvisesANewExportUnitWithAWarningAndRefusesAnEmpty() throws Exception {
    // No visit is created here; the vermas transactions name a facility but no vessel.
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());

    // Same builder, differing only in freight kind: "FCL" versus "MTY".
    List<MessageCollector> results = post(uc, vermas("VMSU3400001", "FCL"), vermas("VMSU3400002", "MTY"));

    assertFalse(results.get(0).toString(), results.get(0).hasError());
    // The FCL unit is created but must also carry at least one warning-level message.
    assertTrue(results.get(0).containsMessageLevel(MessageLevel.WARNING));
    // The MTY one is refused with VERMAS_INVALID_FREIGHT_KIND.
    assertTrue(results.get(1).containsMessage(InventoryPropertyKeys.VERMAS_INVALID_FREIGHT_KIND));
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The 21000 KG that vermas() sets is stored as a verified gross weight of 21000.0.
      assertEquals(Double.valueOf(21000), unit("VMSU3400001").getUnitGoodsAndCtrWtKgVerfiedGross());
      assertNull(unit("VMSU3400002"));
    }).throwIfError();
  }

  /** A verified gross mass naming only the outbound vessel visit advises the new export unit to leave on that visit. */
  @Test
  public void vermasNamingItsOutboundVisitAdvisesTheUnitOnThatVisit() throws Exception {
    UserContext uc = visit("T26VM");
    // Builds on the FCL vermas and then adds a vessel visit to it.
    VermasTransactionsDocument doc = vermas("VMSU2600001", "FCL");
    EdiVesselVisit vv = new EdiVesselVisit();
    vv.setVesselId("T26VM");
    // The visit is named by vessel id, with convention "ID", and by outbound voyage T26VM only; no
    // inbound voyage is given.
    vv.setVesselIdConvention("ID");
    vv.setOutVoyageNbr("T26VM");
    doc.getVermasTransactions().getVermasTransactionList().get(0).setEdiVesselVisit(vv);

    // The test checks only for the absence of errors; warnings are allowed.
    assertFalse(post(uc, doc).get(0).hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> assertEquals("T26VM", unit("VMSU2600001").getOutboundCv().getCvId())).throwIfError();
  }

  /**
   * Each call loads settings and makes a new user context, then creates the vessel visit with
   * "JASON", the same operator that line() uses.
   */
  private static UserContext visit(String inVesselId) throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(uc).invokeRunnable(() -> BaseArgoTestCase.createTestVesselVisit(inVesselId, "JASON")).throwIfError();
    return uc;
  }

  private static List<MessageCollector> post(UserContext inUc, XmlObject... inTransactions) {
    // All transactions go in one postMessage call, which returns the collectors that the tests
    // read by index.
    return ((EdiPostingManager) Roastery.getBean("ediPostingManager")).postMessage(inUc, inTransactions);
  }

  private static void assertNoErrors(List<MessageCollector> inResults) {
    for (MessageCollector mc : inResults) {
      assertFalse(mc.toString(), mc.hasError());
    }
  }

  /** The unit of the container, advised or active. */
  private static Unit unit(String inCtrId) {
    // Query on the unitId metafield; when several units match, the first one returned is used, and
    // an empty result gives null.
    List units = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("unitId"), inCtrId)));
    return units.isEmpty() ? null : (Unit) units.get(0);
  }

  /**
   * Every EDI container here is type 2200, category EXPORT and operator JASON; the freight kind
   * goes into the container status.
   */
  private static EdiContainer container(String inCtrId, String inFreightKind) {
    EdiContainer ctr = new EdiContainer();
    ctr.setContainerNbr(inCtrId);
    ctr.setContainerISOcode("2200");
    ctr.setContainerCategory("EXPORT");
    ctr.setContainerStatus(inFreightKind);
    ctr.setContainerOperator(line());
    return ctr;
  }

  private static EdiOperator line() {
    EdiOperator line = new EdiOperator();
    line.setOperator("JASON");
    return line;
  }

  /**
   * The vessel id is also used as the outbound voyage number, the same way dischlist uses it as
   * the inbound one.
   */
  private static EdiCarrierVisit outbound(String inVesselId) {
    EdiVesselVisit vv = new EdiVesselVisit();
    vv.setVesselId(inVesselId);
    vv.setOutVoyageNbr(inVesselId);
    EdiCarrierVisit visit = new EdiCarrierVisit();
    visit.setEdiVesselVisit(vv);
    return visit;
  }

  /**
   * A single IMPORT, FCL discharge transaction inbound on the visit named by the vessel id.
   */
  private static DischlistTransactionsDocument dischlist(String inCtrId, String inVesselId) {
    DischlistTransactionsDocument doc = new DischlistTransactionsDocument();
    doc.setDischlistTransactions(new DischlistTransactionsDocument.DischlistTransactions());
    DischlistTransactionDocument.DischlistTransaction disch = doc.getDischlistTransactions().addNewDischlistTransaction();
    disch.setContainerId(inCtrId);
    disch.setContainerType("2200");
    disch.setFreightKind("FCL");
    disch.setCategory("IMPORT");
    disch.setContainerOperator(line());
    EdiVesselVisit vv = new EdiVesselVisit();
    vv.setVesselId(inVesselId);
    vv.setInVoyageNbr(inVesselId);
    disch.setEdiInboundVesselVisit(vv);
    return doc;
  }

  /** A discharge list of the container on T59BL naming bill BL59, loaded at the POL for the POD. */
  private static DischlistTransactionsDocument billDischlist(String inCtrId, String inPol, String inPod) {
    // Reuses dischlist with T59BL, then adds the bill and the import routing.
    DischlistTransactionsDocument doc = dischlist(inCtrId, "T59BL");
    DischlistTransactionDocument.DischlistTransaction disch = doc.getDischlistTransactions().getDischlistTransactionArray(0);
    EdiBillOfLading bl = new EdiBillOfLading();
    bl.setBlNbr("BL59");
    disch.setEdiBillOfLading(bl);
    EdiRouting routing = new EdiRouting();
    // Each Port is created and assigned before its id is set through the getter.
    routing.setLoadPort(new Port());
    routing.getLoadPort().setPortId(inPol);
    routing.setDischargePort1(new Port());
    routing.getDischargePort1().setPortId(inPod);
    disch.setImportRouting(routing);
    return doc;
  }

  /**
   * The outbound visit is always T34HZ, the visit that hazardMessageStoresItsItemsOnEachUnit
   * creates; every item has UN 1203 and label T34P.
   */
  private static HazardTransactionsDocument hazard(String inCtrId, String inImdgClass) {
    HazardTransactionsDocument doc = new HazardTransactionsDocument();
    doc.setHazardTransactions(new HazardTransactionsDocument.HazardTransactions());
    HazardTransactionDocument.HazardTransaction hazard = doc.getHazardTransactions().addNewHazardTransaction();
    hazard.setEdiContainer(container(inCtrId, "FCL"));
    hazard.setEdiOutboundVisit(outbound("T34HZ"));
    EdiHazard item = hazard.addNewEdiHazard();
    item.setImdgClass(inImdgClass);
    item.setUnNbr("1203");
    item.setHazardLabel1("T34P");
    return doc;
  }

  private static InventoryUpdatesTransactionsDocument inventoryUpdate(String inCtrId, String inVesselId) {
    // Function "9", no reference and no hazard, the plain case that the simple preadvise tests
    // post.
    return inventoryUpdate(inCtrId, inVesselId, "9", null, null);
  }

  /** An inventory update of the message function and reference, with a hazard of the IMDG class when one is given. */
  private static InventoryUpdatesTransactionsDocument inventoryUpdate(String inCtrId, String inVesselId, String inFunction,
                                                                      String inReference, String inImdgClass) {
    InventoryUpdatesTransactionsDocument doc = new InventoryUpdatesTransactionsDocument();
    doc.setInventoryUpdatesTransactions(new InventoryUpdatesTransactionsDocument.InventoryUpdatesTransactions());
    InventoryUpdatesTransactionDocument.InventoryUpdatesTransaction update =
        doc.getInventoryUpdatesTransactions().addNewInventoryUpdatesTransaction();
    update.setMsgFunction(inFunction);
    update.setMsgReferenceNbr(inReference);
    update.setEdiContainer(container(inCtrId, "FCL"));
    // A null vessel id leaves the outbound visit unset, which is the refused case in the preadvise
    // test.
    update.setEdiOutboundVisit(inVesselId == null ? null : outbound(inVesselId));
    // The hazard is added only when a class is given, so cancellations carry no hazard item.
    if (inImdgClass != null) {
      EdiHazard item = update.addNewEdiHazard();
      item.setImdgClass(inImdgClass);
      item.setUnNbr("1203");
    }
    return doc;
  }

  /** An inventory update of an export container loaded here onto T38CT for the port of discharge. */
  private static InventoryUpdatesTransactionsDocument routedUpdate(String inCtrId, String inPod) {
    // Starts from a plain update on T38CT and adds OAK as the container's load port and the given
    // point as its first discharge port.
    InventoryUpdatesTransactionsDocument doc = inventoryUpdate(inCtrId, "T38CT");
    EdiContainer ctr = doc.getInventoryUpdatesTransactions().getInventoryUpdatesTransactionArray(0).getEdiContainer();
    ctr.addNewLoadPort().setPortId("OAK");
    ctr.addNewDischargePort1().setPortId(inPod);
    return doc;
  }

  private static VermasTransactionsDocument vermas(String inCtrId, String inFreightKind) {
    VermasTransactionsDocument doc = new VermasTransactionsDocument();
    doc.setVermasTransactions(new VermasTransactionsDocument.VermasTransactions());
    // The transaction is added through the list rather than an addNew method, then filled in
    // below.
    VermasTransactionDocument.VermasTransaction vgm = new VermasTransactionDocument.VermasTransaction();
    doc.getVermasTransactions().getVermasTransactionList().add(vgm);
    EdiContainer ctr = container(inCtrId, inFreightKind);
    // The weight is a string, "21000", with the unit "KG" set on the next line.
    ctr.addNewContainerVerifiedGrossMass().setVerifiedGrossWt("21000");
    ctr.getContainerVerifiedGrossMass().setVerifiedGrossWtUnit("KG");
    vgm.setEdiContainer(ctr);
    EdiFacility facility = new EdiFacility();
    // Facility "FCY111" is the only location this transaction names.
    facility.setFacilityId("FCY111");
    vgm.setFacility(facility);
    return doc;
  }
}
