/*
 * Posts EDI load-list and release transactions through the posting manager and then checks the
 * resulting units. The builders loadlist and release each create a document holding one
 * transaction. post sends any number of documents at once, and the tests read the i-th message
 * collector as the result of the i-th document. Each test first sets up data in its own
 * PersistenceTemplate call, then posts outside any transaction, then checks the units in a new
 * PersistenceTemplate call. makeInboundVesselToHkg supplies the vessel visit and itinerary that
 * load-list documents refer to.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiOperator;
import com.talbero.argo.EdiReleaseIdentifier;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiStorageGuarantee;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.LoadlistTransactionDocument;
import com.talbero.argo.LoadlistTransactionsDocument;
import com.talbero.argo.Port;
import com.talbero.argo.ReleaseTransactionDocument;
import com.talbero.argo.ReleaseTransactionsDocument;
import com.talbero.argo.business.api.EdiPostingManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.EdiReleaseMapCarrierMatchEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EdiReleaseMap;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.rules.FlagType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Load lists and releases posted through the EDI layer ("ediPostingManager"), which hands each transaction to the poster
 * bean of its document: "loadlistPoster" and "releasePoster" (which finds the host's release maps of its EDI codes).
 */
public class LoadlistAndReleasePosterTest {

  /**
   * Three entries are posted: one for a container with no unit yet, one for an existing export
   * unit, and one whose discharge port T19NOPORT was never created.
   */
  @Test
  public void loadListRoutesEachUnitToTheVessel() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      makeInboundVesselToHkg();
      // Only LLSU1900002 exists before posting, so the later check shows that posting created a
      // unit for LLSU1900001.
      InventoryTestUtils.makeUfv("LLSU1900002", UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT, "2200", null, null);
    }).throwIfError();

    // All three documents go in one call, so each result must be read by its position.
    List<MessageCollector> results = post(uc, loadlist("LLSU1900001", "HKG"), loadlist("LLSU1900002", "HKG"),
        loadlist("LLSU1900003", "T19NOPORT"));

    assertFalse(results.get(0).toString(), results.get(0).hasError());
    assertFalse(results.get(1).toString(), results.get(1).hasError());
    // The unknown discharge port must make its own entry fail, while the two others succeed.
    assertTrue(results.get(2).hasError());
    // Both containers must now be active export units going out on T19LL with HKG as the first
    // port of discharge.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (String ctrId : new String[]{"LLSU1900001", "LLSU1900002"}) {
        Unit unit = activeUnit(ctrId);
        assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertEquals("T19LL", unit.getOutboundCv().getCvId());
        assertEquals("HKG", unit.getUnitRouting().getRtgPOD1().getPointId());
      }
    }).throwIfError();
  }

  /** The inbound vessel visit T19LL, calling at OAK, then HKG. */
  private static void makeInboundVesselToHkg() {
    // The routing points are created first, because the itinerary below refers to them by id.
    RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
    RoutingPoint.findOrCreateRoutingPoint("HKG", "HKHKG");
    // The visit id T19LL matches the vessel id and outbound voyage that loadlist writes into every
    // entry.
    CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("T19LL", "JASON");
    // The itinerary OAK then HKG matches the load port OAK and the discharge port HKG used by
    // loadlist.
    cv.getCvCvd().setCvdItinerary(CarrierItinerary.findOrCreateCarrierItinerary("T19LL", new String[]{"OAK", "HKG"}));
    // The visit is put in the INBOUND phase before any entry is posted against it.
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
  }

  @Test
  public void loadListEntryWithoutRoutingIsDeletedOrRefusedForItsMissingRouting() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // Only the vessel is set up here; the unit comes from the first posting below.
    new PersistenceTemplate(uc).invokeRunnable(LoadlistAndReleasePosterTest::makeInboundVesselToHkg).throwIfError();
    // This first posting creates the unit that the next two entries refer to.
    assertFalse(post(uc, loadlist("LLSU1030004", "HKG")).get(0).hasError());

    LoadlistTransactionsDocument delete = loadlist("LLSU1030004", "HKG");
    // Message function "D" marks the entry as a delete, and its routing is removed to show that a
    // delete needs none.
    delete.getLoadlistTransactions().getLoadlistTransactionArray(0).setMsgFunction("D");
    delete.getLoadlistTransactions().getLoadlistTransactionArray(0).setExportRouting(null);
    LoadlistTransactionsDocument noRouting = loadlist("LLSU1030004", "HKG");
    // This entry has the same missing routing but no delete function, so it must be refused.
    noRouting.getLoadlistTransactions().getLoadlistTransactionArray(0).setExportRouting(null);
    List<MessageCollector> results = post(uc, delete, noRouting);

    assertFalse(results.get(0).toString(), results.get(0).hasError());
    // The refusal is recognized by the ROUTING_NOT_FOUND text in the collector's messages, not by
    // a message key.
    assertTrue(results.get(1).toString(), results.get(1).toString().contains("ROUTING_NOT_FOUND"));
  }

  @Test
  public void releasePostsItsExamAndInbondStatusToEachImportUnit() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("T19RL", "JASON");
      InventoryTestUtils.makeUfv("RLSU1900001", UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", cv, null);
      InventoryTestUtils.makeUfv("RLSU1900002", UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", cv, null);
    }).throwIfError();

    // One release transaction lists both containers, so a single posting must update two units.
    ReleaseTransactionsDocument release = release("T19RL", null, "RLSU1900001", "RLSU1900002");
    // The exam and inbond statuses are set on the transaction, not per container.
    release.getReleaseTransactions().getReleaseTransactionArray(0).setExamStatus("ONSITE");
    release.getReleaseTransactions().getReleaseTransactionArray(0).setInbondStatus("INBOND");
    List<MessageCollector> results = post(uc, release);

    assertFalse(results.get(0).toString(), results.get(0).hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      for (String ctrId : new String[]{"RLSU1900001", "RLSU1900002"}) {
        // Both statuses must reach each listed unit, checked through a fresh lookup of the active
        // unit.
        assertEquals(ExamEnum.ONSITE, activeUnit(ctrId).getUnitExam());
        assertEquals(InbondEnum.INBOND, activeUnit(ctrId).getUnitInbond());
      }
    }).throwIfError();
  }

  /**
   * A release map ties EDI code 1H to a hold flag type. A release with code 1H for two units must
   * place one active flag on each, and a release with an unmapped code must fail and leave the
   * third unit without flags.
   */
  @Test
  public void releaseAppliesTheHoldMappedToItsEdiCode() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("T34RL", "JASON");
      for (String ctrId : new String[]{"RLSU3400001", "RLSU3400002", "RLSU3400003"}) {
        InventoryTestUtils.makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", cv, null);
      }
      // The map is built and saved in the setup transaction, so the release poster can find it by
      // its EDI code when posting.
      EdiReleaseMap map = new EdiReleaseMap();
      map.setEdirelmapEdiCode("1H");
      // The flag type T34CUSTOMS is a hold on units; the map stores only its gkey.
      map.setEdirelmapFlagType(FlagType.findOrCreateFlagType("T34CUSTOMS", "customs", FlagPurposeEnum.HOLD, false,
          LogicalEntityEnum.UNIT).getFlgtypGkey());
      // The map is marked as a hold and set to the NoGuardian carrier-match mode.
      map.setEdirelmapIsHold(Boolean.TRUE);
      map.setEdirelmapReleaseCarrierMatch(EdiReleaseMapCarrierMatchEnum.NoGuardian);
      HibernateApi.getInstance().save(map);
    }).throwIfError();

    // The second release uses code T34NOCODE, which no map has.
    List<MessageCollector> results = post(uc, release("T34RL", "1H", "RLSU3400001", "RLSU3400002"),
        release("T34RL", "T34NOCODE", "RLSU3400003"));

    assertFalse(results.get(0).toString(), results.get(0).hasError());
    assertTrue(results.get(1).hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      assertEquals(1, FlagType.findActiveFlagsOnEntity(activeUnit("RLSU3400001")).size());
      assertEquals(1, FlagType.findActiveFlagsOnEntity(activeUnit("RLSU3400002")).size());
      // The unit named only in the failed release must have no active flag at all.
      assertTrue(FlagType.findActiveFlagsOnEntity(activeUnit("RLSU3400003")).isEmpty());
    }).throwIfError();
  }

  /**
   * A release that carries a storage guarantee from an on-account guarantor must set the guarantee
   * party and thru day on the unit's active visit.
   */
  @Test
  public void releaseWithAGuaranteeOfAnOacGuarantorIsPosted() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("T105RL", "JASON");
      InventoryTestUtils.makeUfv("RLSU1050001", UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", cv, null);
      // The guarantor is put on account in the setup transaction, before the release is posted.
      LineOperator.findOrCreateLineOperator("T105G").setBzuCreditStatus(CreditStatusEnum.OAC);
    }).throwIfError();

    ReleaseTransactionsDocument release = release("T105RL", null, "RLSU1050001");
    EdiStorageGuarantee guarantee = new EdiStorageGuarantee();
    // The date is given as "yyyy-MM-dd HH:mm:ss". The check below expects midnight of 1 January
    // 2099 in the default time zone as the thru day.
    guarantee.setGuaranteeDate("2099-01-01 00:00:00");
    guarantee.setGuarantorId("T105G");
    // The id and its encoding both carry T105G.
    guarantee.setGuarantorIdEncoding("T105G");
    release.getReleaseTransactions().getReleaseTransactionArray(0).setEdiStorageGuarantee(guarantee);
    List<MessageCollector> results = post(uc, release);

    assertFalse(results.get(0).toString(), results.get(0).hasError());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      UnitFacilityVisit ufv = activeUnit("RLSU1050001").getUnitActiveUfv();
      assertEquals("T105G", ufv.getUfvGuaranteeParty().getBzuId());
      // The guarantee date becomes the visit's guarantee-thru day.
      assertEquals(new GregorianCalendar(2099, Calendar.JANUARY, 1).getTime(), ufv.getUfvGuaranteeThruDay());
    }).throwIfError();
  }

  /**
   * The bean is fetched on every call. The varargs let a test post several documents in one call
   * and get one collector per document back.
   */
  private static List<MessageCollector> post(UserContext inUc, XmlObject... inTransactions) {
    return ((EdiPostingManager) Roastery.getBean("ediPostingManager")).postMessage(inUc, inTransactions);
  }

  /**
   * Uses the thread's complex and the container found by id. It must run inside a
   * PersistenceTemplate call, and it is always called that way here.
   */
  private static Unit activeUnit(String inCtrId) {
    return ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(inCtrId));
  }

  /**
   * Builds an empty export 2200 container operated by JASON, going out on T19LL from OAK to the
   * given discharge port. The vessel and load port match makeInboundVesselToHkg.
   */
  private static LoadlistTransactionsDocument loadlist(String inCtrId, String inPod) {
    LoadlistTransactionsDocument doc = new LoadlistTransactionsDocument();
    doc.setLoadlistTransactions(new LoadlistTransactionsDocument.LoadlistTransactions());
    LoadlistTransactionDocument.LoadlistTransaction load = doc.getLoadlistTransactions().addNewLoadlistTransaction();
    load.setContainerId(inCtrId);
    load.setContainerType("2200");
    load.setFreightKind("MTY");
    load.setCategory("EXPORT");
    EdiOperator line = new EdiOperator();
    line.setOperator("JASON");
    load.setContainerOperator(line);
    EdiVesselVisit vv = new EdiVesselVisit();
    vv.setVesselId("T19LL");
    vv.setOutVoyageNbr("T19LL");
    load.setEdiOutboundVesselVisit(vv);
    EdiRouting routing = new EdiRouting();
    routing.setLoadPort(port("OAK"));
    routing.setDischargePort1(port(inPod));
    load.setExportRouting(routing);
    return doc;
  }

  /**
   * Builds one release transaction against the inbound voyage named like the vessel id, as the
   * test vessel visits are named. The EDI code may be null. Each container id becomes a release
   * identifier of the same transaction.
   */
  private static ReleaseTransactionsDocument release(String inVesselId, String inEdiCode, String... inCtrIds) {
    ReleaseTransactionsDocument doc = new ReleaseTransactionsDocument();
    doc.setReleaseTransactions(new ReleaseTransactionsDocument.ReleaseTransactions());
    ReleaseTransactionDocument.ReleaseTransaction release = doc.getReleaseTransactions().addNewReleaseTransaction();
    EdiVesselVisit vv = new EdiVesselVisit();
    vv.setVesselId(inVesselId);
    vv.setInVoyageNbr(inVesselId);
    release.setEdiVesselVisit(vv);
    release.setEdiCode(inEdiCode);
    // The message type id is fixed for every release built here.
    release.setMsgTypeId("350");
    for (String ctrId : inCtrIds) {
      EdiReleaseIdentifier identifier = release.addNewEdiReleaseIdentifier();
      identifier.setReleaseIdentifierNbr(ctrId);
    }
    return doc;
  }

  /**
   * Wraps a port id such as OAK or HKG for the routing of a load-list entry.
   */
  private static Port port(String inId) {
    Port port = new Port();
    port.setPortId(inId);
    return port;
  }
}
