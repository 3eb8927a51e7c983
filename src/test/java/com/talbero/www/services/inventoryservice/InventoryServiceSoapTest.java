/*
 * Starts an Axis SOAP server once for the class, on the configured bind address and a free port,
 * and stops it after all tests. Each test creates its data in a persistence transaction and then
 * talks to the server over plain HTTP. call wraps an operation and its parameters in a SOAP
 * envelope whose scope comes from the settings, posts it and parses the reply. text reads one
 * element's trimmed text from that reply. The first test checks the equipment inquiry with and
 * without a bill of lading and the inquiry by bill. The second extracts a billable receive event
 * on a stored unit and proposes and updates its paid-thru day twice.
 */
package com.talbero.www.services.inventoryservice;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitStorageTest;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The SOAP inventory service as the start serves it through Axis (here at a free port): the equipment inquiry by equipment
 * id and by bill of lading, and the proposal and update of a paid-thru day, each handed on to the inventory host services.
 */
public class InventoryServiceSoapTest {

  /**
   * Set once in serve and read by every test and helper; call needs the settings for the scope and
   * the server for its port.
   */
  private static Properties _settings;
  private static UserContext _userContext;
  private static SimpleAxisServer _server;

  @BeforeClass
  public static void serve() throws Exception {
    _settings = InventoryLauncher.loadSettings();
    _userContext = InventoryLauncher.createUserContext(_settings);
    // Port 0 lets the operating system pick a free port; call reads the port actually bound from
    // the server socket.
    _server = InventoryLauncher.serveSoap(_settings.getProperty("bind"), 0, _userContext);
  }

  @AfterClass
  public static void stop() {
    _server.stop();
  }

  @Test
  public void equipmentInquiryByIdAndByBillAnswersUnitsWithAndWithoutABill() throws Exception {
    new PersistenceTemplate(_userContext).invokeRunnable(() -> {
      InventoryTestUtils.makeUfv("SOAU2400019", UfvTransitStateEnum.S40_YARD);
      // Only this unit gets a bill, so the plain inquiry's answer is expected to carry no
      // billOfLadingNbr element.
      UnitFacilityVisit billed = InventoryTestUtils.makeUfv("SOAU2400024", UfvTransitStateEnum.S40_YARD);
      ((InventoryCargoManager) Roastery.getBean("inventoryCargoManager")).assignUnitBillOfLading(billed.getUfvUnit(), "SOA24BL1");
    }).throwIfError();

    Element plain = call("equipmentInquiry", "<eqId>SOAU2400019</eqId>");
    assertEquals("0", text(plain, "status"));
    assertEquals("SOAU2400019", text(plain, "eqId"));
    assertNull(text(plain, "billOfLadingNbr"));

    Element billed = call("equipmentInquiry", "<eqId>SOAU2400024</eqId>");
    assertEquals("0", text(billed, "status"));
    assertEquals("SOA24BL1", text(billed, "billOfLadingNbr"));

    // Inquiry by bill must lead back to the one unit that was given the bill above.
    Element byBill = call("equipmentInquiryByBillOfLading", "<billId>SOA24BL1</billId>");
    assertEquals("0", text(byBill, "status"));
    assertEquals("SOAU2400024", text(byBill, "eqId"));
  }

  @Test
  public void proposeAndUpdatePaidThruDayAnswerTheDaysOwedTwiceInARow() throws Exception {
    // A one-element array carries the extract gkey out of the lambda for the proposals and updates
    // below.
    final Long[] extractGkey = new Long[1];
    new PersistenceTemplate(_userContext).invokeRunnable(() -> {
      // local(2, 1) is Mar 1 at 21:00, the day the stored unit leaves, because local counts months
      // from 0.
      UnitFacilityVisit ufv = UnitStorageTest.storedUnit("SOAU2400030", "SOA24 YARD_IN 8 FREE", false, local(2, 1));
      Event event = (Event) ufv.getUfvUnit().recordUnitEvent(EventType.findOrCreateBillableEventType(EventEnum.UNIT_RECEIVE.getId(), null, LogicalEntityEnum.UNIT, null), null, "stored");
      ((UnitEventExtractor) Roastery.getBean("unitEventExtractor")).extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});
      // The extract created for the recorded event is found by its source gkey, which is the
      // event's gkey, and must be unique.
      extractGkey[0] = ((ChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ChargeableUnitEvent")
          .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, event.getEvntGkey())))).getBexuGkey();
    }).throwIfError();

    // 8 free days from Feb 16: Feb 24 to 26 are owed
    assertEquals("3", text(propose(local(1, 26), extractGkey[0]), "daysOwed"));
    // Paying through Feb 26 moves the start of the next proposal to Feb 27.
    assertEquals("0", text(update(local(1, 26), extractGkey[0]), "status"));
    // paid thru Feb 26: Feb 27 and 28 are owed
    Element second = propose(local(1, 28), extractGkey[0]);
    // The previous paid-thru day comes back in the same pattern that format writes, so the two
    // strings compare equal.
    assertEquals(format(local(1, 26)), text(second, "previousPaidThruDay"));
    assertEquals("2", text(second, "daysOwed"));
    assertEquals("0", text(update(local(1, 28), extractGkey[0]), "status"));
    // Paid through Feb 28 with the unit leaving on Mar 1, one day is still owed.
    assertEquals("1", text(propose(local(2, 1), extractGkey[0]), "daysOwed"));
  }

  /** The day at 21:00, the hour the stored unit leaves on Mar 1. */
  private static Date local(int inMonth, int inDay) {
    // The hour is fixed at 21 so every paid-thru day matches the time of day at which the unit
    // leaves.
    return UnitStorageTest.local(inMonth, inDay, 21);
  }

  private static String format(Date inDay) {
    // The pattern ends in a numeric zone offset, so requests and the expected previousPaidThruDay
    // are written in one form.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z").format(inDay);
  }

  private static Element propose(Date inPaidThruDay, Long inExtractGkey) throws Exception {
    // proposedStartDay is sent as xsi:nil, which needs the xsi namespace that call declares on the
    // envelope.
    return call("proposePaidThruDay", "<eqId>SOAU2400030</eqId><chargeFor>STORAGE</chargeFor><paidThruDay>" + format(inPaidThruDay)
        + "</paidThruDay><proposedStartDay xsi:nil=\"true\"/><extractGkey>" + inExtractGkey + "</extractGkey><isGuaranteeChargeable>false</isGuaranteeChargeable>");
  }

  private static Element update(Date inPaidThruDay, Long inExtractGkey) throws Exception {
    // The update sends only the unit, charge, day and extract, without the start day or guarantee
    // flag of the proposal.
    return call("updatePaidThruDay", "<eqId>SOAU2400030</eqId><chargeFor>STORAGE</chargeFor><paidThruDay>" + format(inPaidThruDay)
        + "</paidThruDay><extractGkey>" + inExtractGkey + "</extractGkey>");
  }

  /** POSTs the operation with the start's scope and the parameters, as a SOAP client does; answers the response's body. */
  private static Element call(String inOperation, String inParameters) throws Exception {
    // Every operation sits in the inventory service namespace and begins with the scope element,
    // built from the operator, complex, facility and yard settings.
    String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xmlns:inv=\"http://www.talbero.com/services/inventoryservice\"><soapenv:Body><inv:" + inOperation + "><scope><operatorId>"
        + _settings.getProperty("operator") + "</operatorId><complexId>" + _settings.getProperty("complex") + "</complexId><facilityId>"
        + _settings.getProperty("facility") + "</facilityId><yardId>" + _settings.getProperty("yard") + "</yardId></scope>" + inParameters
        + "</inv:" + inOperation + "></soapenv:Body></soapenv:Envelope>";
    HttpURLConnection c = (HttpURLConnection) new URL("http://" + _settings.getProperty("bind") + ":" + _server.getServerSocket().getLocalPort()
        + "/axis/services/inventoryservice").openConnection();
    // Writing to the connection's output stream makes HttpURLConnection send a POST.
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
    // SOAP 1.1 over HTTP expects the SOAPAction header to be present; it is sent empty and quoted.
    c.setRequestProperty("SOAPAction", "\"\"");
    OutputStream out = c.getOutputStream();
    out.write(envelope.getBytes("UTF-8"));
    out.close();
    // For status 400 and above, getInputStream throws, so a fault reply is read from the error
    // stream and parsed like any other reply.
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // read returns -1 at end of stream, which ends the loop; each chunk of n bytes is copied as it
    // arrives.
    for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
      answer.write(buf, 0, n);
    }
    // The root is the whole Envelope, so text searches it for descendants at any depth.
    return XmlUtil.parse(answer.toString("UTF-8")).getRootElement();
  }

  /** The text of the first element of the name in the answer, null when there is none or it is nil. */
  private static String text(Element inAnswer, String inName) {
    // getDescendants walks the whole subtree in document order, so the first match is the earliest
    // element of that name.
    Iterator it = inAnswer.getDescendants(new ElementFilter(inName));
    return it.hasNext() ? ((Element) it.next()).getTextTrim() : null;
  }
}
