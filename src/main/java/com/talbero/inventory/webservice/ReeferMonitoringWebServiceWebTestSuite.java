/*
 * Tests a reefer-monitor web service by sending reefer-monitor XML requests and checking both the
 * replies and the stored unit data. Requests go either over SOAP, through the generated
 * ArgoServicePort with admin credentials against a local server, or in process through
 * ArgoWebServicesFacade.basicInvoke. setUp first calls tearDown to purge any unit with the shared
 * test container id. It then creates that unit in a yard slot at yard 1111 with power required, so
 * each test starts from the same unit. Update tests reload the unit in a new Hibernate session
 * after the call to check the slot the service stored. Hook tests first store four Groovy scripts,
 * read from testdata on the classpath, in the database before calling the service.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BaseConfigurationProperties;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.www.services.argoservice.ArgoServiceLocator;
import com.talbero.www.services.argoservice.ArgoServicePort;

import java.io.StringReader;
import java.net.URL;

import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Relies on helpers called unqualified and not declared here, such as startHibernateAtYard1111,
 * endHibernate, reloadUnitById, createYardUnit and purgeUnitsByEqId, so every database step runs
 * inside one of the sessions those helpers open and close.
 */
public class ReeferMonitoringWebServiceWebTestSuite extends AbstractInventoryTestCase {

  public ReeferMonitoringWebServiceWebTestSuite(String inS) {
    super(inS);
  }

  /**
   * Finds or creates the vessel visit TEST_VV_ID and takes the generic truck visit of the yard's
   * complex. It then creates the test unit at TEST_YARD_POSITION, all within one session that the
   * finally block closes even when a BizViolation ends the setup.
   */
  @Override
  protected void setUp() {
    //TearDown any leftovers from previous runs first
    tearDown();
    // Opened before any lookup, because the yard, facility, complex and visits below are read
    // through this session.
    startHibernateAtYard1111();
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();
    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
    CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
    try {
      //Create a Reefer unit that requires power. We will use this for tests.
      Container ctr = findOrCreateTestContainer(TEST_REEFER_ID, "4231");
      Unit unit = createYardUnit(ctr, yard, TEST_YARD_POSITION, vesselVisit, truckVisit);
      unit.updateRequiresPower(true);
      unit.updateOnPowerStatus(false, true, false);
    }
    catch (BizViolation e) {
      // fail throws, so the finally block still runs endHibernate before the failure reaches
      // JUnit.
      fail(e.getMessage());
      return;
    }
    finally {
      endHibernate();
    }
  }

  @Override
  protected void tearDown() {
    // Runs in its own session so it can be called both on its own after a test and from setUp
    // before any session is open.
    startHibernateAtYard1111();
    // The null check lets a first run, with no container yet, skip the purge instead of purging an
    // id that does not exist.
    if (Container.findContainerWithoutValidation(TEST_REEFER_ID) != null) {
      purgeUnitsByEqId(TEST_REEFER_ID);
    }
    endHibernate();
  }

  /**
   * This test checks retrieval of reefer by reefer id.
   */
  public void testGetReeferQuery() {

    //Get Reefer's for valid reefer
    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <get-reefers>\n" +
        "    <unit-identity id=\"" + TEST_REEFER_ID + "\"/>  \n" +
        "  </get-reefers>\n" +
        "</argo:reefer-monitor>";
    // The request names only the unit id, so the reply depends on the unit setUp created under
    // TEST_REEFER_ID.
    GenericInvokeResponseWsType response = callGenericWebservice(queryXML);

    //Verify positive no exception response
    ResponseType commonResponse = response.getCommonResponse();
    // Only status "3" (ERRORS) counts as failure here, so any other status, for example "0",
    // passes this check.
    assertFalse("Web service returned error: " + commonResponse.getStatusDescription(),
                commonResponse.getStatus().equals(ERRORS));

    // The payload is only checked for presence; the XML that is actually parsed comes from the
    // first query result below.
    String xmlResults = response.getResponsePayLoad();
    assertNotNull(xmlResults);

    // Index 0 assumes at least one query result is returned for a single get-reefers request.
    QueryResultType result = commonResponse.getQueryResults(0);
    Document doc = createDocumentFromXmlString(result.getResult());
    Element rootElement = doc.getRootElement();

    assertTrue("Expecting " + GET_REEFERS_RESPONSE_TAG + " as a root tag",
               rootElement.getName().equals(GET_REEFERS_RESPONSE_TAG));
  }

  /**
   * This test checks updation of reefer by reefer id.
   */
  public void testUpdateReefersQuery() {
    // Assigned only after the unit is reloaded, from the slot the service stored.
    String expectedPositionSlot;
    // A single reefer-monitoring entry moves the unit to slot M51C in yard YRD1111 and posts
    // reefer settings plus one recording-history row in the same request.
    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <update-reefers>\n" +
        "    <reefer-monitoring>\n" +
        "    <unit-identity id=\"" + TEST_REEFER_ID + "\"/>  \n" +
        "      <position loc-type=\"YARD\" location=\"YRD1111\" slot=\"" + TEST_AVAILABLE_YARD_SLOT_UPDATED_POSITION + "\" orientation=\"string\" carrier-id=\"string\"/>\n" +
        "      <reefer \n" +
        "    temp-reqd-c=\"110.00\"\n" +
        "    o2-pct=\"100.00\"\n" +
        "    co2-pct=\"0.01\"\n" +
        "    humidity-pct=\"10.00\"\n" +
        "    vent-required-value=\"10.00\"\n" +
        "    vent-required-unit=\"PERCENTAGE\"\n" +
        "    temp-min-c=\"10.00\"\n" +
        "    temp-max-c=\"110.00\"\n" +
        "    temp-display-unit=\"C\"\n" +
        "    is-power=\"N\"\n" +
        "    wanted-is-power=\"N\"\n" +
        "    time-latest-on-power=\"2012-01-07T11:42:56\"\n" +
        "    time-monitor-1=\"2014-10-27T02:44:59\"\n" +
        "    time-monitor-2=\"2013-06-17T10:14:58\"\n" +
        "    time-monitor-3=\"2005-09-12T01:55:02-07:00\"\n" +
        "    time-monitor-4=\"2006-11-29T09:20:00\"/>\n" +
        "      <reefer-recording-histories>\n" +
        "        <reefer-recording-history\n" +
        "    time-of-recording=\"2005-09-12T01:55:02-07:00\"\n" +
        "    return-temp-c=\"100.00\"\n" +
        "    vent-setting=\"100.00\"\n" +
        "    vent-unit=\"PERCENTAGE\"\n" +
        "    humidity-pct=\"100.00\"\n" +
        "    o2-pct=\"100.00\"\n" +
        "    co2-pct=\"100.00\"\n" +
        "    rec-fault-code=\"N\"\n" +
        "    max_mtr_tmp=\"100.00\"\n" +
        "    min_mtr_tmp=\"100.00\"\n" +
        "    defrost-temp=\"100.00\"\n" +
        "    tmp-set-pt=\"100.00\"\n" +
        "    supply-tmp=\"100.00\"\n" +
        "    fuel-lvl=\"100.00\"\n" +
        "    reefer-hours=\"100.00\"\n" +
        "    remark=\"100.00\"/>\n" +
        "      </reefer-recording-histories>\n" +
        "    </reefer-monitoring>\n" +
        "  </update-reefers>\n" +
        "</argo:reefer-monitor>";

    GenericInvokeResponseWsType response = callGenericWebservice(queryXML);

    //Verify positive no exception response
    ResponseType commonResponse = response.getCommonResponse();
    assertFalse("Web service returned error: " + commonResponse.getStatusDescription(),
                commonResponse.getStatus().equals(ERRORS));

    // Check if direct update posted as expected. The slot should be M51C
    startHibernateAtYard1111();
    // Read in a new session opened after the call, so the check sees what the service stored
    // rather than anything held by this test.
    Unit unit = reloadUnitById(TEST_REEFER_ID);
    assertNotNull(unit);
    // The active visit is fetched while the session is open; its last yard position is read after
    // endHibernate.
    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
    endHibernate();
    assertNotNull(ufv);
    LocPosition pos;
    pos = ufv.getLastYardPosition();
    assertNotNull(pos);
    expectedPositionSlot = pos.getPosSlot();
    assertTrue("Expected updated Yard slot position: " + TEST_AVAILABLE_YARD_SLOT_UPDATED_POSITION,
               expectedPositionSlot.equals(TEST_AVAILABLE_YARD_SLOT_UPDATED_POSITION));

  }

  /**
   * This test checks updation of reefer by reefer id.
   */
  public void testUpdateReefersWithErrorQuery() {
    String expectedPositionSlot;
    // The first entry is the unit setUp created, moved to slot 111; the second uses
    // TEST_ERROR_REEFER_ID at location "X", an id this class never creates.
    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <update-reefers>\n" +
        "    <reefer-monitoring>\n" +
        "    <unit-identity id=\"" + TEST_REEFER_ID + "\"/>  \n" +
        "      <position loc-type=\"YARD\" location=\"YRD1111\" slot=\"" + TEST_YARD_SLOT_UPDATED_POSITION + "\" orientation=\"string\" carrier-id=\"string\"/>\n" +
        "      <reefer \n" +
        "    temp-reqd-c=\"97.00\"\n" +
        "    o2-pct=\"100.00\"\n" +
        "    co2-pct=\"0.01\"\n" +
        "    humidity-pct=\"10.00\"\n" +
        "    vent-required-value=\"10.00\"\n" +
        "    vent-required-unit=\"PERCENTAGE\"\n" +
        "    temp-min-c=\"10.00\"\n" +
        "    temp-max-c=\"110.00\"\n" +
        "    temp-display-unit=\"C\"\n" +
        "    is-power=\"N\"\n" +
        "    wanted-is-power=\"N\"\n" +
        "    time-latest-on-power=\"2012-01-07T11:42:56\"\n" +
        "    time-monitor-1=\"2014-10-27T02:44:59\"\n" +
        "    time-monitor-2=\"2013-06-17T10:14:58\"\n" +
        "    time-monitor-3=\"2005-09-12T01:55:02-07:00\"\n" +
        "    time-monitor-4=\"2006-11-29T09:20:00\"/>\n" +
        "    </reefer-monitoring>\n" +
        "    <reefer-monitoring>\n" +
        "    <unit-identity id=\"" + TEST_ERROR_REEFER_ID + "\"/>  \n" +
        "      <position loc-type=\"YARD\" location=\"X\" slot=\"" + TEST_YARD_SLOT_UPDATED_POSITION + "\" orientation=\"string\" carrier-id=\"string\"/>\n" +
        "      <reefer \n" +
        "    temp-reqd-c=\"110.00\"\n" +
        "    o2-pct=\"100.00\"\n" +
        "    co2-pct=\"0.01\"\n" +
        "    humidity-pct=\"10.00\"\n" +
        "    vent-required-value=\"10.00\"\n" +
        "    vent-required-unit=\"PERCENTAGE\"\n" +
        "    temp-min-c=\"10.00\"\n" +
        "    temp-max-c=\"110.00\"\n" +
        "    temp-display-unit=\"C\"\n" +
        "    is-power=\"N\"\n" +
        "    wanted-is-power=\"N\"\n" +
        "    time-latest-on-power=\"2012-01-07T11:42:56\"\n" +
        "    time-monitor-1=\"2014-10-27T02:44:59\"\n" +
        "    time-monitor-2=\"2013-06-17T10:14:58\"\n" +
        "    time-monitor-3=\"2005-09-12T01:55:02-07:00\"\n" +
        "    time-monitor-4=\"2006-11-29T09:20:00\"/>\n" +
        "    </reefer-monitoring>\n" +
        "  </update-reefers>\n" +
        "</argo:reefer-monitor>";

    GenericInvokeResponseWsType response = callGenericWebservice(queryXML);

    //Verify that the second reefer produced an error response
    ResponseType commonResponse = response.getCommonResponse();
    // The whole response must report status "3" because of the second entry. The checks below
    // still require the first entry's update to have been saved.
    assertTrue("Web service expected error: " + commonResponse.getStatusDescription(),
               commonResponse.getStatus().equals(ERRORS));

    // The valid first reefer is still updated. The slot should be 111
    startHibernateAtYard1111();
    // Same reload pattern as the update test: a new session after the call, so the stored slot is
    // what gets compared.
    Unit unit = reloadUnitById(TEST_REEFER_ID);
    assertNotNull(unit);
    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
    endHibernate();
    assertNotNull(ufv);
    LocPosition pos;
    pos = ufv.getLastYardPosition();
    assertNotNull(pos);
    expectedPositionSlot = pos.getPosSlot();
    assertTrue("Expected updated Yard slot position: " + TEST_YARD_SLOT_UPDATED_POSITION,
               expectedPositionSlot.equals(TEST_YARD_SLOT_UPDATED_POSITION));
  }

  /**
   * Opens a session as the global user and finds or creates the ArgoUser "gwstest". It builds a
   * UserContext for that user, scoped to yard 1111 through the entity scoper, closes the session
   * and returns the context. Each call opens and closes its own session.
   */
  @Override
  public UserContext getAdminUserContextAtYrd1111() {

    // Test scopes are set up before the session in which getYrd1111 is used to look up the yard
    // gkey.
    initializeTestScopes();
    startHibernateWithGlobalUser();
    ArgoUser user = ArgoUser.findOrCreateArgoUser("gwstest", "gwstest", "gws", "test");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");

    // Both beans are fetched by name and cast, so a renamed or missing bean fails here rather than
    // later.
    N4EntityScoper scoper = (N4EntityScoper)Roastery.getBeanFactory().getBean("entityScoper");
    // ScopeEnum.YARD together with yard 1111's gkey gives the coordinates the context is bound to;
    // the SOAP and facade calls name the same yard as YRD1111.
    ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
    UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
    endHibernate();
    return userContext;
  }

  /**
   * This test checks working of pre and post handler methods
   */
  public void testPreAndPostInvokeUsingGenericWebservice() {
    //Set groovy pre and post hooks
    UserContext uc = getAdminUserContextAtYrd1111();
    // The session runs as the admin context just built, so the four script rows are written under
    // that user.
    startHibernateWithUser(uc);
    try {
      // Each script is read from testdata/ on the classpath and stored under an id that is its
      // file name without ".groovy", for example PREINVOKE_REEFER stored as PREINVOKE_REEFER_ID.
      String groovyClassPath = "testdata/" + PREINVOKE_REEFER;
      String groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(PREINVOKE_REEFER_ID, groovyScript);
      groovyClassPath = "testdata/" + POSTINVOKE_REEFER;
      groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(POSTINVOKE_REEFER_ID, groovyScript);
      groovyClassPath = "testdata/" + PREINVOKE_REEFER_TX;
      groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(PREINVOKE_REEFER_TX_ID, groovyScript);
      groovyClassPath = "testdata/" + POSTINVOKE_REEFER_TX;
      groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(POSTINVOKE_REEFER_TX_ID, groovyScript);
    }
    catch (Exception e) {
      // Logged first so the cause is kept; failOnException then ends the test, and the finally
      // block still closes the session.
      LOGGER.info("Setup failed, tests will be skipped, but tear down run", e);
      failOnException("failed to populate pre and post invoke groovy in database", e);
    }
    finally {
      endHibernate();
    }

    // Same request and checks as testGetReeferQuery, now with the four hook scripts stored, so a
    // passing run shows the reply keeps its normal form with hooks present.
    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <get-reefers>\n" +
        "    <unit-identity id=\"" + TEST_REEFER_ID + "\"/>  \n" +
        "  </get-reefers>\n" +
        "</argo:reefer-monitor>";
    GenericInvokeResponseWsType response = callGenericWebservice(queryXML);

    //Verify positive no exception response
    ResponseType commonResponse = response.getCommonResponse();
    assertFalse("Web service returned error: " + commonResponse.getStatusDescription(),
                commonResponse.getStatus().equals(ERRORS));

    String xmlResults = response.getResponsePayLoad();
    assertNotNull(xmlResults);

    QueryResultType result = commonResponse.getQueryResults(0);
    Document doc = createDocumentFromXmlString(result.getResult());

    Element rootElement = doc.getRootElement();

    assertTrue("Expecting " + GET_REEFERS_RESPONSE_TAG + " as a root tag",
               rootElement.getName().equals(GET_REEFERS_RESPONSE_TAG));
  }

  /**
   * This test checks that the reefer response attributes and elements are populated
   */
  public void testGetReeferQueryResponseValidation() {
    // A separate container id keeps this unit apart from the TEST_REEFER_ID unit that setUp and
    // tearDown manage.
    String ctrId = "MSNZ1234321";

    //Get Reefer's for valid reefer
    startHibernateAtYard1111();
    // Purges any unit left from an earlier run with this id before a new one is created; tearDown
    // does not cover this id.
    if (Container.findContainerWithoutValidation(ctrId) != null) {
      purgeUnitsByEqId(ctrId);
    }

    // Facility and complex come from the thread context of the session just opened at yard 1111.
    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), TEST_VV_ID);
    CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
    try {
      //Create a Reefer unit that requires power. We will use this for tests.
      Container ctr = findOrCreateTestContainer(ctrId, "2230");
      // Placed at DC91.5, next to the setUp unit at DC90.5, and given the same power settings.
      Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "DC91.5", vesselVisit, truckVisit);
      unit.updateRequiresPower(true);
      unit.updateOnPowerStatus(false, true, false);
    }
    catch (BizViolation e) {
      // fail throws, so the finally block closes the session and the goods step below never runs.
      fail(e.getMessage());
    }
    finally {
      endHibernate();
    }

    // add goods and reefer requirement
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The unit is looked up again by id, because the session that created it has already
        // ended.
        Unit unit = reloadUnitById(ctrId);
        GoodsBase goods = unit.ensureGoods();
        ReeferRqmnts rqmnts = new ReeferRqmnts();
        rqmnts.setRfreqRequestedOffPowerTime(ArgoUtils.timeNow());
        goods.setGdsReeferRqmnts(rqmnts);
      }
    });
    assertTrueResponseSuccess(mc);

    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <get-reefers>\n" +
        "    <unit-identity id=\"" + ctrId + "\"/>  \n" +
        "  </get-reefers>\n" +
        "</argo:reefer-monitor>";
    // Goes through the in-process facade, not SOAP, and with true requires response status "0".
    Element eResponse = invokeBasicWS(queryXML, true);
    assertEquals("get-reefers-response", eResponse.getName());
    Element eReeferMonitoring = eResponse.getChild("reefer-monitoring");
    assertNotNull("<reefer-monitoring>", eReeferMonitoring);
    // Children are matched in the reefer-monitoring element's namespace; JDOM's getChild without a
    // namespace only matches elements in no namespace.
    Namespace ns = eReeferMonitoring.getNamespace();
    Element eReefer = eReeferMonitoring.getChild("reefer", ns);

    // time-requested-off-power is expected to reflect the requirement stored above. time-requested
    // must also be present.
    String offPower = eReefer.getAttributeValue("time-requested-off-power");
    String reqTime = eReefer.getAttributeValue("time-requested");
    assertNotNull("Time Requested off power is null: ", offPower);
    assertNotNull("Time Requested is null: ", reqTime);

    Element eContents = eReeferMonitoring.getChild("contents", ns);
    // Chained lookup: a missing equipment element throws NullPointerException here rather than
    // failing the ownership assertion below.
    Element eOwnership = eReeferMonitoring.getChild("equipment", ns).getChild("ownership", ns);


    assertNotNull("<contents> is null", eContents);
    assertNotNull("<ownership> is null", eOwnership);
  }


  /**
   * Times 100 SOAP get-reefers calls with the default setup and logs each duration and the total.
   */
  public void notestGroovyHookPerformanceWithoutGroovy() {

    //Get Reefer's for valid reefer
    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <get-reefers>\n" +
        "    <unit-identity id=\"" + TEST_REEFER_ID + "\"/>  \n" +
        "  </get-reefers>\n" +
        "</argo:reefer-monitor>";

    long totalTime = 0;
    for (int i = 0; i < 100; i++) {
      long currTimeB = System.currentTimeMillis();
      GenericInvokeResponseWsType response = callGenericWebservice(queryXML);
      long currTimeA = System.currentTimeMillis();
      // Wall-clock milliseconds per call; for example, a start of 1000 and an end of 1015 give 15,
      // logged as "Time for 1 call = 15" when i is 0.
      long diff = currTimeA - currTimeB;
      LOGGER.info("Time for " + (i + 1) + " call = " + diff);
      totalTime = totalTime + diff;
      //Verify positive no exception response
      ResponseType commonResponse = response.getCommonResponse();
      // Each call is also checked for status "3", so an erroring call stops the loop instead of
      // being timed.
      assertFalse("Web service returned error: " + commonResponse.getStatusDescription(),
                  commonResponse.getStatus().equals(ERRORS));
    }
    LOGGER.info("Total time for 100 executions (without groovy) = " + totalTime + " milli sec");

  }

  /**
   * This test measures call times with the pre and post handler groovy hooks installed
   */
  public void notestGroovyHookPerformanceWithGroovy() {
    //Set groovy pre and post hooks
    UserContext uc = getAdminUserContextAtYrd1111();
    // Stores the same four hook scripts as the pre/post invoke test and then runs the same 100
    // timed calls. Comparing its logged total with the run without Groovy shows what the hooks
    // cost.
    startHibernateWithUser(uc);
    try {
      String groovyClassPath = "testdata/" + PREINVOKE_REEFER;
      String groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(PREINVOKE_REEFER_ID, groovyScript);
      groovyClassPath = "testdata/" + POSTINVOKE_REEFER;
      groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(POSTINVOKE_REEFER_ID, groovyScript);
      groovyClassPath = "testdata/" + PREINVOKE_REEFER_TX;
      groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(PREINVOKE_REEFER_TX_ID, groovyScript);
      groovyClassPath = "testdata/" + POSTINVOKE_REEFER_TX;
      groovyScript = ArgoUtils.loadClasspathFileAsString(groovyClassPath);
      findOrCreateGroovyInDatabase(POSTINVOKE_REEFER_TX_ID, groovyScript);
    }
    catch (Exception e) {
      LOGGER.info("Setup failed, tests will be skipped, but tear down run", e);
      failOnException("failed to populate pre and post invoke groovy in database", e);
    }
    finally {
      endHibernate();
    }

    //Get Reefer's for valid reefer
    String queryXML = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n" +
        "  <get-reefers>\n" +
        "    <unit-identity id=\"" + TEST_REEFER_ID + "\"/>  \n" +
        "  </get-reefers>\n" +
        "</argo:reefer-monitor>";

    long totalTime = 0;
    for (int i = 0; i < 100; i++) {
      long currTimeB = System.currentTimeMillis();
      GenericInvokeResponseWsType response = callGenericWebservice(queryXML);
      long currTimeA = System.currentTimeMillis();
      long diff = currTimeA - currTimeB;
      LOGGER.info("Time for " + (i + 1) + " call = " + diff);
      totalTime = totalTime + diff;
      //Verify positive no exception response
      ResponseType commonResponse = response.getCommonResponse();
      assertFalse("Web service returned error: " + commonResponse.getStatusDescription(),
                  commonResponse.getStatus().equals(ERRORS));
    }
    // If each of the 100 calls took 20 ms, totalTime would be 2000 and the log would read 2000
    // milli sec.
    LOGGER.info("Total time for 100 executions (with groovy) = " + totalTime + " milli sec");

  }

  /**
   * Calls basicInvoke with the admin context and the scope string from getScopeCoordinateIds. It
   * checks the root status attribute against "0" for expected success or "3" otherwise, then
   * returns the get-reefers-response child.
   */
  private Element invokeBasicWS(String inRequestXml, boolean inExpectSuccess) {
    UserContext uc = getAdminUserContextAtYrd1111();
    IArgoWebService ws = new ArgoWebServicesFacade(uc);
    String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);

    Document dResponse = XmlUtil.parse(xmlResponse);
    assertNotNull(dResponse);
    Element eResponseRoot = dResponse.getRootElement();
    String status = eResponseRoot.getAttributeValue("status");
    if (inExpectSuccess) {
      assertEquals("Response status", "0", status);
    }
    else {
      assertEquals("Response status", "3", status);
    }

    Element eGateResponse = eResponseRoot.getChild("get-reefers-response");
    // Serializing and re-parsing the child makes it the root of its own new document, so the
    // caller gets a standalone element.
    dResponse = XmlUtil.parse(XmlUtil.toString(eGateResponse, true));
    return dResponse.getRootElement();
  }

  public String getScopeCoordinateIds() {
    ScopeCoordinateIdsWsType coords = getScopeCoordinates();
    // With the values below this yields "OPR1/CPX11/FCY111/YRD1111".
    return coords.getOperatorId() + "/" + coords.getComplexId() + "/" + coords.getFacilityId() + "/" + coords.getYardId();
  }

  /**
   * Uses the same four ids that callGenericWebservice sets inline, so both call paths run in the
   * same scope and must be changed together.
   */
  public ScopeCoordinateIdsWsType getScopeCoordinates() {
    ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
    scopeCoordinates.setOperatorId("OPR1");
    scopeCoordinates.setComplexId("CPX11");
    scopeCoordinates.setFacilityId("FCY111");
    scopeCoordinates.setYardId("YRD1111");
    return scopeCoordinates;
  }


  /**
   * Any parse failure becomes a BizFailure whose message carries the input text; the original
   * exception is not attached.
   */
  private Document createDocumentFromXmlString(String inXmlString) {
    StringReader sr = new StringReader(inXmlString);
    try {
      SAXBuilder builder = new SAXBuilder();
      return builder.build(sr);
    }
    catch (Exception e) {
      throw BizFailure.create("could not build JDOM Tree from xml string: " + inXmlString);
    }
  }


  /**
   * Builds the same OPR1/CPX11/FCY111/YRD1111 scope and gets a port for ARGO_SERVICE_URL. It sets
   * basic-auth credentials on the JAX-RPC stub and sends the query through genericInvoke. Because
   * fail throws, a caught error never returns the initial null.
   */
  protected GenericInvokeResponseWsType callGenericWebservice(String inQueryXML) {

    GenericInvokeResponseWsType response = null;
    try {

      ScopeCoordinateIdsWsType scope = new ScopeCoordinateIdsWsType();
      scope.setOperatorId("OPR1");
      scope.setComplexId("CPX11");
      scope.setFacilityId("FCY111");
      scope.setYardId("YRD1111");
      ArgoServiceLocator service = new ArgoServiceLocator();
      // A malformed URL or an unreachable server surfaces as a Throwable and fails the test with
      // that message.
      ArgoServicePort port = service.getArgoServicePort(new URL(ARGO_SERVICE_URL));
      Stub stub = (Stub)port;

      // The standard javax.xml.rpc.Stub username and password properties carry the credentials for
      // HTTP authentication on the call.
      stub._setProperty(Stub.USERNAME_PROPERTY, "admin");
      stub._setProperty(Stub.PASSWORD_PROPERTY, "admin");

      response = port.genericInvoke(scope, inQueryXML);
    } catch (Throwable throwable) {
      fail(throwable.getMessage());
    }
    return response;
  }

  /**
   * Shared by setUp, tearDown and most tests as the unit they create, purge and query.
   */
  private static String TEST_REEFER_ID = "RMTESTUNIT02";
  /**
   * Sent only as the second, failing entry in the error test; no unit is created for it here.
   */
  private static String TEST_ERROR_REEFER_ID = "RMTESTUNIT03";
  private static final String TEST_VV_ID = "RMTESTVV02";
  /**
   * Where setUp places the test unit; the response validation test uses DC91.5 instead.
   */
  private static final String TEST_YARD_POSITION = "DC90.5";
  /**
   * Slot the error test writes for the valid first entry and then expects to read back.
   */
  private static final String TEST_YARD_SLOT_UPDATED_POSITION = "111";
  private static final String TEST_AVAILABLE_YARD_SLOT_UPDATED_POSITION = "M51C";
  /**
   * Must be declared before ARGO_SERVICE_URL: static fields initialize in textual order, and the
   * URL reads BC.getPort().
   */
  private static final BaseConfigurationProperties BC =
      (BaseConfigurationProperties)Roastery.getBean("ConfigurationProperties");
  /**
   * Points at localhost on the configured port, so the SOAP tests need a server running there.
   */
  private static final String ARGO_SERVICE_URL = "http://localhost:" + BC.getPort() + "/apex/services/argoservice";
  /**
   * Status value compared against getStatus; invokeBasicWS uses the same "3" literal for an
   * expected failure.
   */
  private static String ERRORS = "3";
  private static String GET_REEFERS_RESPONSE_TAG = "get-reefers-response";
  private static final Logger LOGGER = Logger.getLogger(ReeferMonitoringWebServiceWebTestSuite.class);

  /**
   * File names looked up under testdata/ on the classpath; the matching *_ID constants below are
   * the same names without ".groovy".
   */
  private static final String PREINVOKE_REEFER = "ReeferMonitoringWebServiceHandlerImplPreInvoke.groovy";
  private static final String POSTINVOKE_REEFER = "ReeferMonitoringWebServiceHandlerImplPostInvoke.groovy";
  private static final String PREINVOKE_REEFER_TX = "ReeferMonitoringWebServiceHandlerImplPreInvokeInTx.groovy";
  private static final String POSTINVOKE_REEFER_TX = "ReeferMonitoringWebServiceHandlerImplPostInvokeInTx.groovy";
  /**
   * Ids under which findOrCreateGroovyInDatabase stores each script.
   */
  private static final String PREINVOKE_REEFER_ID = "ReeferMonitoringWebServiceHandlerImplPreInvoke";
  private static final String POSTINVOKE_REEFER_ID = "ReeferMonitoringWebServiceHandlerImplPostInvoke";
  private static final String PREINVOKE_REEFER_TX_ID = "ReeferMonitoringWebServiceHandlerImplPreInvokeInTx";
  private static final String POSTINVOKE_REEFER_TX_ID = "ReeferMonitoringWebServiceHandlerImplPostInvokeInTx";
}
