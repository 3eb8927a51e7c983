/*
 * Integration tests that release billing holds on a container unit through the generic-invoke
 * operation of the Argo SOAP web service, then check the result in the database. Each test calls
 * doSetUp with fresh ids. doSetUp builds a unit discharged from a vessel visit, billable event
 * types, hold flag types, service rules, auto-update rules and links between flags and rules. The
 * test then records service events, so the unit event extractor creates hold flags and chargeable
 * unit events, and writes the chargeable primary keys into a sample request read from an XML file.
 * The response XML is checked for hold-released entries, and a new Hibernate session confirms each
 * flag's status. Fixture entities live in instance fields shared by the tests and helpers, and
 * sessions are ended and restarted between phases.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FlagStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.FileUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BaseConfigurationProperties;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceImpediment;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.www.services.argoservice.ArgoServiceLocator;
import com.talbero.www.services.argoservice.ArgoServicePort;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.FlushMode;
import org.jdom.Document;
import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class InventoryEventWebTestSuite extends AbstractInventoryTestCase {
	/**
	 * Bean name used to look up the configuration properties whose port goes into
	 * SERVICES_SERVICE_URL.
	 */
	private static final String CONFIGURATION_PROPERTIES = "ConfigurationProperties";
  /**
   * JUnit 3 style constructor: inS is the test method name, passed on to the base test case.
   */
  public InventoryEventWebTestSuite(String inS) {
    super(inS);
  }

  /**
   * JUnit 3 builds this suite by reflection from every public method whose name starts with
   * "test".
   */
  public static Test suite() {
    return new TestSuite(InventoryEventWebTestSuite.class);
  }

  /**
   * The base class opens the session first, then the flush mode is switched to Hibernate's COMMIT
   * mode. Pending changes then reach the database only when a transaction commits, not
   * automatically before queries.
   */
  @Override
  public void startHibernateWithUser(UserContext inUserContext) {
    super.startHibernateWithUser(inUserContext);
    HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
  }

  /*
   * The hold applied by the HOLD_RULE_ID_1 rule should be released through the web service.
   * The service is called with a user id and password.
   */
  public void testOneHoldRelease() throws BizViolation {

    // Each run gets distinct ids so fixtures from earlier runs don't collide. doSetUp also purges
    // units and visits with these ids before creating new ones. vesUnit ends up as the unit's stow
    // position in findOrCreatePreadvisedVesselUnit.
    String vesselEqId   = ArgoTestUtil.getUniqueId("BOLU");
    String vesselVisitId = ArgoTestUtil.getUniqueId("BOL", 5);
    String vesUnit      = ArgoTestUtil.getUniqueId("VSLU");

    String loyd         = ArgoTestUtil.getUniqueId("HOD", 5);
    String ibVoy        = ArgoTestUtil.getUniqueId("OIB", 5);
    String obVoy        = ArgoTestUtil.getUniqueId("OOB", 5);
    try {
      // Any setup exception becomes a test failure through failOnException instead of propagating
      // with its checked type.
      doSetUp(vesselEqId, vesselVisitId, vesUnit, loyd , ibVoy, obVoy);
    } catch (Exception e) {
      failOnException("", e);
    }

    // doSetUp ended its own session, so the event type and unit held in fields are re-read into
    // this new session before they are used.
    startHibernateAtYard1111();
    HibernateApi.getInstance().refresh(_holdEventType1);
    HibernateApi.getInstance().refresh(_unit);

    //create service event1 with hold1 applied
    ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
    // Records event type 1 against the unit. In doSetUp, event type 1 belongs to auto-update rule
    // 1, which is linked to hold flag type 1 with the release setting false.
    _serviceEvent1 = servicesMgr.recordEvent(_holdEventType1, HOLD_TEST_SERVICE_EVENT_1, null, null, _unit);

    UnitEventExtractor eventExtractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
    // Only the visit's gkey is used after this session ends, so the entity itself is not needed in
    // the next session.
    UnitFacilityVisit ufv = _unit.getUnitActiveUfvNowActive();

    // Ending the session here finishes the event recording before extraction runs in a separate
    // session.
    endHibernate();
    startHibernateAtYard1111();

    //extract unit events to create hold flags and chargeable events
    eventExtractor.extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});

    // confirm the flag and chargeable used in the response from the web service
    _flagEntity1 = confirmFlagEntity(_holdFlagType1.getFlgtypGkey());

    //create a DomainQuery to find the ChargeableUnitEvent for the hold.
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, ufv.getUfvGkey()))
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, TEST_HOLD_EVENT_TYPE_1));

    //find and confirm the hold chargeable
    _cueEntity1 = HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    // A null result means extraction produced no chargeable for hold event type 1, and the release
    // request below could not be built.
    assertNotNull(_cueEntity1);

    // Stays null only if a call in the try block fails. Each catch calls fail, which throws, so
    // the response is never read while null.
    GenericInvokeResponseWsType response = null;
    // Plain JAXP XPath, used only to pull the raw sample out of the samples file.
    XPath xpath = XPathFactory.newInstance().newXPath();

    //set up xpath expression to pull the xml sample for generic apex service invoke web service
    String pathExpression = XPATH_RELEASE_CONTAINER_HOLD;

    //find the file data/ArgoWebserviceSamples.xml
    File file = FileUtil.getFile(PATH_TO_WEBSERVICE_SAMPLES_XML);

    //Get the XML sample
    InputSource inputSource = new InputSource(file.getPath());
    try {
      // The expression selects a single sample element. The request XML is stored as text inside
      // that element, so its first child's value is the request document as a string.
      Object nodeObj = xpath.evaluate(pathExpression, inputSource, XPathConstants.NODE);
      Node node = (Node)nodeObj;

      // Assumes the selected sample exists and its first child holds the request text. A missing
      // sample makes node null and throws here, outside the caught exception types.
      String sampleXmlString = node.getFirstChild().getNodeValue();

      //create jdom document from the xml string
      Document testDocument = XmlUtil.parse(sampleXmlString);

      //Locate the chargeable extract-gkey among the children
      Element releaseElement= testDocument.getRootElement().getChild("release-hold");

      // The extract-gkey element tells the service which chargeable, and so which hold, to
      // release.
      Element extractGkeyElem = releaseElement.getChild("extract-gkey");

      //Set the value for the chargeable extract-gkey
      extractGkeyElem.setText(_cueEntity1.getPrimaryKey().toString());

      //create the argo associated WS classes
      ArgoServiceLocator serviceLocator = new ArgoServiceLocator();
      // The endpoint is a local server whose port comes from the configuration bean read when the
      // class loads.
      ArgoServicePort port = serviceLocator.getArgoServicePort(new URL(SERVICES_SERVICE_URL));
      //Set the userId and Password that allows generic invoke call.
      Stub stub = (Stub)port;
      stub._setProperty(Stub.USERNAME_PROPERTY, WEBSERVICE_USERNAME);
      stub._setProperty(Stub.PASSWORD_PROPERTY, WEBSERVICE_PASSOWORD);

      //make generic invoke call
      response = port.genericInvoke(getScopeCoordinateIds(), XmlUtil.toString(testDocument, true));
    }
    catch (MalformedURLException e) {
      // Each catch turns the checked exception into a JUnit failure that names the cause.
      fail("Generic Web Service Call received the following unexpected error: " + e);
    }
    catch (XPathExpressionException e) {
      fail("Error loading xml document: " + e);
    }
    catch (RemoteException e){
      fail("Generic Web Service Call received the following unexpected error: " + e); 	  							
		}
    catch (ServiceException e) {
      fail("Generic Web Service Call received the following unexpected error: " + e);
    }

    //Get the status of the response
    response.getStatus();

    //Get the common response and make sure it holds a single query result.
    ResponseType commonResponse = response.getCommonResponse();
    // All release results come back inside one query result, so exactly one is expected here.
    QueryResultType[] queryResultTypes = commonResponse.getQueryResults();
    assertEquals(queryResultTypes.length, 1);

    //pull the result string and turn it into an xml document
    String resultStr = queryResultTypes[0].getResult();
    // The query result is itself an XML string and is parsed into a second document.
    Document responseDocument = XmlUtil.parse(resultStr);

    //Get the root element for extraction
    Element rootElement = responseDocument.getRootElement();
    // Response elements are namespaced, so the root's namespace is passed to each lookup. A
    // missing hold-released element would make releaseElem null on the next line.
    Element releaseElem = rootElement.getChild("hold-released", rootElement.getNamespace());

    //make sure the info in the response matches our expectation
    String flagTypeId = releaseElem.getChildText("flag-type-id", rootElement.getNamespace());
    // The service echoes the released hold's flag type id, which must be hold type 1.
    assertEquals(flagTypeId, TEST_HOLD_TYPE_1);

    // The entity id in the response must name the unit the flag was applied to.
    String responseUnitId = releaseElem.getChildText("entity-id", rootElement.getNamespace());
    assertEquals(responseUnitId, _unit.getUnitId());

    endHibernate();

    // A new session reads the flag as the web service left it rather than a copy cached before the
    // call.
    startHibernateAtYard1111();

    //make sure the flag is released.
    HibernateApi.getInstance().refresh(_flagEntity1);
    // ServiceImpediment combines the flag with the unit to report its current status, expected
    // RELEASED after the call.
    ServiceImpediment impediment = new ServiceImpediment((Flag)_flagEntity1, _unit);
    assertEquals(FlagStatusEnum.RELEASED, impediment.getStatus());

    endHibernate();

  }

  /*
   * 2 of 3 holds applied to the container should be released.
   */
  public void testTwoOfThreeHoldRelease() throws BizViolation {

    // Prefixes differ from the first test, so the two tests don't share units or visits.
    String vesselEqId   = ArgoTestUtil.getUniqueId("BILU");
    String vesselVisitId = ArgoTestUtil.getUniqueId("BIL", 5);
    String vesUnit      = ArgoTestUtil.getUniqueId("VSLU");

    String loyd         = ArgoTestUtil.getUniqueId("HLD", 5);
    String ibVoy        = ArgoTestUtil.getUniqueId("HIB", 5);
    String obVoy        = ArgoTestUtil.getUniqueId("HOB", 5);
    try {
      doSetUp(vesselEqId, vesselVisitId, vesUnit, loyd , ibVoy, obVoy);
    } catch (Exception e) {
      failOnException("", e);
    }

    // All three event types and the unit are refreshed because doSetUp ended the session that
    // loaded them.
    startHibernateAtYard1111();
    HibernateApi.getInstance().refresh(_holdEventType1);
    HibernateApi.getInstance().refresh(_holdEventType2);
    HibernateApi.getInstance().refresh(_holdEventType3);
    HibernateApi.getInstance().refresh(_unit);

    //create 3 service events to trigger holds
    ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
    // One event per hold type. Each event type's auto-update rule links to its own hold flag type,
    // so three holds should result.
    _serviceEvent1 = servicesMgr.recordEvent(_holdEventType1, HOLD_TEST_SERVICE_EVENT_1, null, null, _unit);
    _serviceEvent2 = servicesMgr.recordEvent(_holdEventType2, HOLD_TEST_SERVICE_EVENT_2, null, null, _unit);
    _serviceEvent3 = servicesMgr.recordEvent(_holdEventType3, HOLD_TEST_SERVICE_EVENT_3, null, null, _unit);

    //extract events to create holds
    UnitEventExtractor eventExtractor = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
    // Unlike the first test, the visit is taken as the newest one for the test facility rather
    // than the active one.
    UnitFacilityVisit ufv = _unit.getUfvForFacilityNewest(_facility);

    endHibernate();
    startHibernateAtYard1111();

    //extract unit events to create hold flags and chargeable events
    eventExtractor.extractUnitEvents(new Serializable[]{ufv.getUfvGkey()});

    //confirm the flag entities created
    _flagEntity1 = confirmFlagEntity(_holdFlagType1.getFlgtypGkey());
    _flagEntity2 = confirmFlagEntity(_holdFlagType2.getFlgtypGkey());
    _flagEntity3 = confirmFlagEntity(_holdFlagType3.getFlgtypGkey());

    //confirm the chargeables
    _cueEntity1 =  confirmCueEntity(ufv, TEST_HOLD_EVENT_TYPE_1);
    _cueEntity2 =  confirmCueEntity(ufv, TEST_HOLD_EVENT_TYPE_2);
    _cueEntity3 =  confirmCueEntity(ufv, TEST_HOLD_EVENT_TYPE_3);


    GenericInvokeResponseWsType response = null;
    XPath xpath = XPathFactory.newInstance().newXPath();

    //set up xpath expression to pull the xml sample for generic apex service invoke web service
    String pathExpression = XPATH_RELEASE_CONTAINER_HOLD;

    //find the file data/ArgoWebserviceSamples.xml
    File file = FileUtil.getFile(PATH_TO_WEBSERVICE_SAMPLES_XML);

    //Get the XML sample
    InputSource inputSource = new InputSource(file.getPath());
    try {
      Object nodeObj = xpath.evaluate(pathExpression, inputSource, XPathConstants.NODE);
      Node node = (Node)nodeObj;

      String sampleXmlString = node.getFirstChild().getNodeValue();

      //create jdom document from the xml string
      Document testDocument = XmlUtil.parse(sampleXmlString);

      //Locate the chargeable extract-gkey among the children
      Element releaseElement= testDocument.getRootElement().getChild("release-hold");

      // The sample's single release-hold element first receives chargeable 1's gkey.
      Element extractGkeyElem = releaseElement.getChild("extract-gkey");
      //set up first hold release
      extractGkeyElem.setText(_cueEntity1.getPrimaryKey().toString());

      //set up second hold to release
      Element releaseElement2 = (Element)releaseElement.clone();

      //Set up the second hold to be released
      Element extractGkeyElem2 = releaseElement.getChild("extract-gkey");
      extractGkeyElem2.setText(_cueEntity3.getPrimaryKey().toString());

      //Add the second hold release to the main request document
      testDocument.getRootElement().addContent(releaseElement2);
      
      //create the argo associated WS classes
      ArgoServiceLocator serviceLocator = new ArgoServiceLocator();
      ArgoServicePort port = serviceLocator.getArgoServicePort(new URL(SERVICES_SERVICE_URL));
      //Set the userId and Password that allows generic invoke call.
      Stub stub = (Stub)port;
      stub._setProperty(Stub.USERNAME_PROPERTY, WEBSERVICE_USERNAME);
      stub._setProperty(Stub.PASSWORD_PROPERTY, WEBSERVICE_PASSOWORD);

      //make generic invoke call
      response = port.genericInvoke(getScopeCoordinateIds(), XmlUtil.toString(testDocument, true));
    }
    catch (MalformedURLException e) {
      fail("Generic Web Service Call received the following unexpected error: " + e);
    }
    catch (XPathExpressionException e) {
      fail("Error loading xml document: " + e);
    }
    catch (RemoteException e){
      fail("Generic Web Service Call received the following unexpected error: " + e); 	  							
		}
    catch (ServiceException e) {
      fail("Generic Web Service Call received the following unexpected error: " + e);
    }

    //Get the status of the response
    response.getStatus();

    //Get the common response and make sure it holds a single query result.
    ResponseType commonResponse = response.getCommonResponse();
    QueryResultType[] queryResultTypes = commonResponse.getQueryResults();
    assertEquals(queryResultTypes.length, 1);

    //pull the result string and turn it into an xml document
    String resultStr = queryResultTypes[0].getResult();
    Document responseDocument = XmlUtil.parse(resultStr);

    //Get the root element for extraction
    Element rootElement = responseDocument.getRootElement();
    // getChildren returns every hold-released entry in the response namespace, one per released
    // hold.
    List releaseNodes = rootElement.getChildren("hold-released", rootElement.getNamespace());

    // Flags record which expected hold types appeared in the response. An entry of any other type
    // fails at once.
    boolean holdType1Release = false;
    boolean holdType3Release = false;


    for (Object releaseNodeObj : releaseNodes) {
      Element releaseElem = (Element)releaseNodeObj;

      //make sure the info in the response matches our expectation
      String responseUnitId = releaseElem.getChildText("entity-id", rootElement.getNamespace());
      // Every released entry must refer to the test unit.
      assertEquals(responseUnitId, _unit.getUnitId());

      String flagTypeId = releaseElem.getChildText("flag-type-id", rootElement.getNamespace());
      if (TEST_HOLD_TYPE_1.equals(flagTypeId)) {
        holdType1Release = true;
      } else if (TEST_HOLD_TYPE_3.equals(flagTypeId)) {
        holdType3Release = true;
      } else {
        fail("Unexpected hold release type: " + flagTypeId);
      }
    }

    assert(holdType1Release);
    assert(holdType3Release);

    endHibernate();

    startHibernateAtYard1111();

    //confirm hold 1 is now released.
    HibernateApi.getInstance().refresh(_flagEntity1);
    ServiceImpediment impediment = new ServiceImpediment((Flag)_flagEntity1, _unit);
    assertEquals(FlagStatusEnum.RELEASED, impediment.getStatus());

    //confirm hold 2 not released
    HibernateApi.getInstance().refresh(_flagEntity2);
    ServiceImpediment impediment2 = new ServiceImpediment((Flag)_flagEntity2, _unit);
    // Hold 2's chargeable was not in the request, so its flag must still be ACTIVE.
    assertEquals(FlagStatusEnum.ACTIVE, impediment2.getStatus());

    //confirm hold 3 is now released.
    HibernateApi.getInstance().refresh(_flagEntity3);
    ServiceImpediment impediment3 = new ServiceImpediment((Flag)_flagEntity3, _unit);
    // Hold 3 was requested through the original release-hold element and must be RELEASED.
    assertEquals(FlagStatusEnum.RELEASED, impediment3.getStatus());

    endHibernate();
  }
  /////////////////////////////////
  // Support Methods
  /////////////////////////////////

  private void doSetUp(String inEqId, String inVisitId, String inVesUnit, String inLoyd, String inIbVoy,
                       String inObVoy)
          throws Exception {
    // The base setUp is run from here, inside each test, so the per-test ids are known before the
    // fixtures are built.
    super.setUp();
    startHibernateAtYard1111();
    _yard = ContextHelper.getThreadYard();
    _facility = _yard.getYrdFacility();

	String eqtypId = "5000";

    // Purging by equipment id and visit id first lets reruns reuse ids without duplicate units or
    // visits.
    purgeUnitsByEqId(inEqId);
    purgeCarrierVisit(inVisitId);
    // Creates the container, the vessel visit and the unit, and discharges the unit into the
    // facility, setting _vesselVisit and _unit.
    createUnit(eqtypId, inEqId, inVisitId, inVesUnit , inLoyd, inIbVoy, inObVoy);

    //Create a new test event type of type LogicalEntityEnum.UNIT
    _holdEventType1 = EventType.findOrCreateEventType(TEST_HOLD_EVENT_TYPE_1, TEST_HOLD_EVENT_TYPE_DESC_1, LogicalEntityEnum.UNIT, null);
    // Setting the service Event type Billable
    _holdEventType1.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
    // The session is flushed after each event type, so later queries in doSetUp see it.
    flushHibernate();

    _holdEventType2 = EventType.findOrCreateEventType(TEST_HOLD_EVENT_TYPE_2, TEST_HOLD_EVENT_TYPE_DESC_2, LogicalEntityEnum.UNIT, null);
    // Setting the service Event type Billable
    _holdEventType2.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
    flushHibernate();

    _holdEventType3 = EventType.findOrCreateEventType(TEST_HOLD_EVENT_TYPE_3, TEST_HOLD_EVENT_TYPE_DESC_3, LogicalEntityEnum.UNIT, null);
    // Setting the service Event type Billable
    _holdEventType3.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
    flushHibernate();


    //Create the test hold flag types and set them up as billing holds
    _holdFlagType1 = FlagType.updateOrCreateFlagType(
        TEST_HOLD_TYPE_1, TEST_HOLD_TYPE_DESC_1,
        FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
    _holdFlagType1.setFieldValue(ServicesField.FLGTYP_IS_BILLING_HOLD_REQUIRED, true);

    _holdFlagType2 = FlagType.updateOrCreateFlagType(
        TEST_HOLD_TYPE_2, TEST_HOLD_TYPE_DESC_2,
        FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
    _holdFlagType2.setFieldValue(ServicesField.FLGTYP_IS_BILLING_HOLD_REQUIRED, true);

    _holdFlagType3 = FlagType.updateOrCreateFlagType(
        TEST_HOLD_TYPE_3, TEST_HOLD_TYPE_DESC_3,
        FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
    _holdFlagType3.setFieldValue(ServicesField.FLGTYP_IS_BILLING_HOLD_REQUIRED, true);

    // The three flag types are saved explicitly before the service rules and links refer to them.
    HibernateApi.getInstance().save(_holdFlagType1);
    HibernateApi.getInstance().save(_holdFlagType2);
    HibernateApi.getInstance().save(_holdFlagType3);

    // Setting up the Service Rules
    EventType eventType = EventType.findEventType(EventEnum.UNIT_DELIVER.getKey());
    // Each rule is created as a SIMPLE_HOLD rule with flag type 1. Its flag type field is then set
    // to flag types 1, 2 and 3 for rules 1, 2 and 3.
    _serviceRule1 = ServiceRule.findOrCreateServiceRule(TEST_HOLD_SERVICE_RULE_1, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null,
            eventType, _holdFlagType1, null);
    _serviceRule1.setFieldValue(ServicesField.SRVRUL_FLAG_TYPE, _holdFlagType1);

    _serviceRule2 = ServiceRule.findOrCreateServiceRule(TEST_HOLD_SERVICE_RULE_2, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null,
                eventType, _holdFlagType1, null);
    _serviceRule2.setFieldValue(ServicesField.SRVRUL_FLAG_TYPE, _holdFlagType2);

    _serviceRule3 = ServiceRule.findOrCreateServiceRule(TEST_HOLD_SERVICE_RULE_3, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null,
                eventType, _holdFlagType1, null);
    _serviceRule3.setFieldValue(ServicesField.SRVRUL_FLAG_TYPE, _holdFlagType3);

    HibernateApi.getInstance().saveOrUpdate(_serviceRule1);

    //Find or create the auto update rule 1
    _holdAutoUpdateRule1 = AutoUpdateRule.findAutoUpdateRule(HOLD_RULE_ID_1);
    if (_holdAutoUpdateRule1 == null){
      _holdAutoUpdateRule1 = new AutoUpdateRule();
      _holdAutoUpdateRule1.setFieldValue(ServicesField.AUTORL_NAME, HOLD_RULE_ID_1);
      _holdAutoUpdateRule1.setFieldValue(ServicesField.AUTORL_EVENT_TYPE, _holdEventType1);
      HibernateApi.getInstance().saveOrUpdate(_holdAutoUpdateRule1);
    }

    _holdAutoUpdateRule2 = AutoUpdateRule.findAutoUpdateRule(HOLD_RULE_ID_2);
    if (_holdAutoUpdateRule2 == null){
      _holdAutoUpdateRule2 = new AutoUpdateRule();
      _holdAutoUpdateRule2.setFieldValue(ServicesField.AUTORL_NAME, HOLD_RULE_ID_2);
      _holdAutoUpdateRule2.setFieldValue(ServicesField.AUTORL_EVENT_TYPE, _holdEventType2);
      HibernateApi.getInstance().saveOrUpdate(_holdAutoUpdateRule2);
    }

    _holdAutoUpdateRule3 = AutoUpdateRule.findAutoUpdateRule(HOLD_RULE_ID_3);
    if (_holdAutoUpdateRule3 == null){
      _holdAutoUpdateRule3 = new AutoUpdateRule();
      _holdAutoUpdateRule3.setFieldValue(ServicesField.AUTORL_NAME, HOLD_RULE_ID_3);
      _holdAutoUpdateRule3.setFieldValue(ServicesField.AUTORL_EVENT_TYPE, _holdEventType3);
      HibernateApi.getInstance().saveOrUpdate(_holdAutoUpdateRule3);
    }

    //Find or create the link between the flag and the auto update rule
    _holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(_holdFlagType1, _holdAutoUpdateRule1);
    if (_holdUpdateFlag1 == null) {
      _holdUpdateFlag1 = new AutoUpdateFlag();
      _holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, _holdAutoUpdateRule1);
      _holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, _holdFlagType1);
      _holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
      _holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_NOTES, HOLD_UPDATE_FLAG_NOTE_1);
      HibernateApi.getInstance().saveOrUpdate(_holdUpdateFlag1);
    }

    //Find or create the link between the flag and the auto update rule
    _holdUpdateFlag2 = AutoUpdateFlag.findAutoUpdateFlag(_holdFlagType2, _holdAutoUpdateRule2);
    if (_holdUpdateFlag2 == null) {
      _holdUpdateFlag2 = new AutoUpdateFlag();
      _holdUpdateFlag2.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, _holdAutoUpdateRule2);
      _holdUpdateFlag2.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, _holdFlagType2);
      _holdUpdateFlag2.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
      _holdUpdateFlag2.setFieldValue(ServicesField.AUTOFLAG_NOTES, HOLD_UPDATE_FLAG_NOTE_2);
      HibernateApi.getInstance().saveOrUpdate(_holdUpdateFlag2);
    }

    //Find or create the link between the flag and the auto update rule
    _holdUpdateFlag3 = AutoUpdateFlag.findAutoUpdateFlag(_holdFlagType3, _holdAutoUpdateRule3);
    if (_holdUpdateFlag3 == null) {
      _holdUpdateFlag3 = new AutoUpdateFlag();
      _holdUpdateFlag3.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, _holdAutoUpdateRule3);
      _holdUpdateFlag3.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, _holdFlagType3);
      _holdUpdateFlag3.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
      _holdUpdateFlag3.setFieldValue(ServicesField.AUTOFLAG_NOTES, HOLD_UPDATE_FLAG_NOTE_3);
      HibernateApi.getInstance().saveOrUpdate(_holdUpdateFlag3);
    }

    // Ends the setup session, so every test must start a new session before it touches the fixture
    // entities.
    endHibernate();
  }

  /**
   * Finds the chargeable unit event for a visit and event type id. The unique lookup expects at
   * most one match, and a missing match fails the test.
   */
  private Entity confirmCueEntity(UnitFacilityVisit inUfv, String inEventTypeId) {
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfv.getUfvGkey()))
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, inEventTypeId));

    Entity cueEntity = HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    assertNotNull(cueEntity);

    return cueEntity;
  }

  /**
   * Finds the flag applied to _unit with the given flag type gkey. _unit must already be set by
   * doSetUp, and a missing flag fails the test.
   */
  private Entity confirmFlagEntity(Long inFlagTypeGkey) {

    DomainQuery dq = QueryUtils.createDomainQuery("Flag")
            .addDqPredicate(PredicateFactory.eq(ServicesField.FLAG_APPLIED_TO_PRIMARY_KEY, _unit.getUnitGkey()))
            .addDqPredicate(PredicateFactory.eq(ServicesField.FLAG_FLAG_TYPE, inFlagTypeGkey));

    Entity flagEntity = HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    assertNotNull(flagEntity);

    return flagEntity;
  }



  /**
   * Creates a test unit on a new test vessel visit and discharges it into the facility.
   */
  private void createUnit(String inEqtypId, String inVesselEqId, String inVesselVisitId, String inVesUnit,
                           String inLoyd, String inIbVoy, String inObVoy) {
    try {
      Equipment eq = findOrCreateTestContainer(inVesselEqId, inEqtypId);
      // Creates the vessel visit for the test facility from the given visit id, Lloyds value and
      // voyage ids. The other literal arguments are fixed test values.
      _vesselVisit = getVvFinder().createTestVesselVisit(_facility, "JCLASS", "DISC", "JASON", inVesselVisitId, "HOLDCVES", "HOLDCVESNM", inLoyd, "HOLDCCAL", inIbVoy, inObVoy, null);

      _unit = findOrCreatePreadvisedVesselUnit(_vesselVisit, eq, inVesUnit, null);
      // The unit is advised to the facility at a position on the vessel visit, with no slot given.
      _unit.adviseToFacility(_facility, LocPosition.createLocPosition(_vesselVisit, null, null), null);
      CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
      // The visit must be INBOUND before the carrier and its onboard units are moved to ARRIVED.
      _vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
      cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, _vesselVisit, null, false);
      // Flushing writes the arrival state before the discharge call reads it.
      flushHibernate();
      try {
        // The discharge uses the unit's active facility visit and the vessel's carrier visit
        // details, placing the unit in the facility.
        getMngr().dischargeUnitFromInboundVisit(_unit.getUnitActiveUfvNowActive(), _vesselVisit.getCvCvd(), null, null, null);
      } catch (BizViolation e) {
        failOnException("", e);
      }
    } catch (BizViolation e) {
      failOnException("", e);
    }
  }

  /**
   * Rejects any visit that isn't a vessel visit, has no facility, or is given no equipment. It
   * first looks for a unit declared inbound on this visit, then on the complex's generic vessel
   * visit. An ADVISED or ACTIVE unit is reused, and an ADVISED one is re-advised onto this vessel.
   * Otherwise a new containerized unit is created.
   */
  private Unit findOrCreatePreadvisedVesselUnit(CarrierVisit inVesselVisit, Equipment inPrimaryEq, String inStowPosition, String inDoorDirection) throws BizViolation {

    if (inVesselVisit.getCvCarrierMode() != LocTypeEnum.VESSEL) {
      throw new IllegalArgumentException("expected a VESSEL CarrierVisit " + inVesselVisit);
    }
    Facility facility = inVesselVisit.getCvFacility();
    if (facility == null) {
      throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
    }
    if (inPrimaryEq == null) {
      throw new IllegalArgumentException("inPrimaryEq is null");
    }

    Complex complex = facility.getFcyComplex();

    Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);
    if (unit == null) {
      unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
    }
    // A unit found in any state other than ADVISED or ACTIVE is not reused and falls through to
    // creating a new one.
    if (unit != null) {
      UnitVisitStateEnum unitState = unit.getUnitVisitState();
      if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
        if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
          // advised: put in advised vessel (this may move from generic vessel - if so, that is okay)
          LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
          unit.adviseToFacility(facility, inboundPos, null);
        }
        return unit;
      }
    }

    // Outbound vv is set to be the generic carrier visit of the complex.
    CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
    UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inVesselVisit, obCv, inPrimaryEq, inStowPosition, inDoorDirection, null);

    // createContainerizedUnit returns the facility visit, and the unit is read from it.
    unit = ufv.getUfvUnit();

    return unit;
  }


  /**
   * Deletes fixtures in dependency order: chargeables and flags, then service events, then
   * flag-to-rule links before the rules and flag types they point to, then service rules, flag
   * types, event types, the unit and the vessel visit. Null checks skip anything a failed test
   * never created.
   */
  private void doTearDown() throws Exception {
        super.tearDown();

        startHibernateAtYard1111();

    if (_cueEntity1 != null) {
      HibernateApi.getInstance().delete(_cueEntity1);
    }

    if (_cueEntity2 != null) {
      HibernateApi.getInstance().delete(_cueEntity2);
    }

    if (_cueEntity3 != null) {
      HibernateApi.getInstance().delete(_cueEntity3);
    }

    if (_flagEntity1 != null) {
      HibernateApi.getInstance().delete(_flagEntity1);
    }

    if (_flagEntity2 != null) {
      HibernateApi.getInstance().delete(_flagEntity2);
    }


    if (_flagEntity3 != null) {
      HibernateApi.getInstance().delete(_flagEntity3);
    }

    if (_serviceEvent1 != null) {
      HibernateApi.getInstance().delete(_serviceEvent1);
    }

    if (_serviceEvent2 != null) {
      HibernateApi.getInstance().delete(_serviceEvent2);
    }


    if (_serviceEvent3 != null) {
      HibernateApi.getInstance().delete(_serviceEvent3);
    }


    if (_holdUpdateFlag1 != null) {
      HibernateApi.getInstance().delete(_holdUpdateFlag1);
    }

    if (_holdUpdateFlag2 != null) {
      HibernateApi.getInstance().delete(_holdUpdateFlag2);
    }

    if (_holdUpdateFlag3 != null) {
      HibernateApi.getInstance().delete(_holdUpdateFlag3);
    }

    if (_holdAutoUpdateRule1 != null) {
      HibernateApi.getInstance().delete(_holdAutoUpdateRule1);
    }

    if (_holdAutoUpdateRule2 != null) {
      HibernateApi.getInstance().delete(_holdAutoUpdateRule2);
    }

    if (_holdAutoUpdateRule3 != null) {
      HibernateApi.getInstance().delete(_holdAutoUpdateRule3);
    }

    if (_serviceRule1 != null) {
      HibernateApi.getInstance().delete(_serviceRule1);
    }

    if (_serviceRule2 != null) {
      HibernateApi.getInstance().delete(_serviceRule2);
    }

    if (_serviceRule3 != null) {
      HibernateApi.getInstance().delete(_serviceRule3);
    }

    if (_holdFlagType1 != null) {
      HibernateApi.getInstance().delete(_holdFlagType1);
    }

    if (_holdFlagType2 != null) {
      HibernateApi.getInstance().delete(_holdFlagType2);
    }

    if (_holdFlagType3 != null) {
      HibernateApi.getInstance().delete(_holdFlagType3);
    }

    if (_holdEventType1 != null) {
      HibernateApi.getInstance().delete(_holdEventType1);
    }

    if (_holdEventType2 != null) {
      HibernateApi.getInstance().delete(_holdEventType2);
    }


    if (_holdEventType3 != null) {
      HibernateApi.getInstance().delete(_holdEventType3);
    }


        if (_unit != null) {
          HibernateApi.getInstance().delete(_unit);
        }

        if (_vesselVisit != null) {
          // The visit's phase is set to CANCELED before it is deleted.
          _vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.CANCELED);
          HibernateApi.getInstance().delete(_vesselVisit);
        }

        endHibernate();
      }

  /**
   * Reads the operator, complex, facility and yard ids from the thread context inside a session it
   * opens and ends itself. It is called while building the web service request.
   */
  public ScopeCoordinateIdsWsType getScopeCoordinateIds() {
    startHibernateAtYard1111();

    //build the scope coordinates from the current thread context
    ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
    scopeCoordinates.setOperatorId(ContextHelper.getThreadOperator().getOprId());
    scopeCoordinates.setComplexId(ContextHelper.getThreadComplex().getCpxId());
    scopeCoordinates.setFacilityId(ContextHelper.getThreadFacility().getFcyId());
    scopeCoordinates.setYardId(ContextHelper.getThreadYard().getYrdId());

    endHibernate();
    return scopeCoordinates;
  }
  /////////////////////
  //Entities
  /////////////////////

  //access the configuration properties bean to determine the port number for communicating with the services service
  private static final BaseConfigurationProperties BC = (BaseConfigurationProperties)Roastery.getBean(CONFIGURATION_PROPERTIES);
  /**
   * Endpoint of the Argo service on the local server, built from the configured port.
   */
  private static final String SERVICES_SERVICE_URL = "http://localhost:" + BC.getPort() + "/apex/services/argoservice";

  /**
   * Facility and yard of the thread context, set in doSetUp and used when creating the vessel
   * visit and finding the unit's visit.
   */
  private Facility _facility;
  private Yard _yard;
  private CarrierVisit _vesselVisit;
  private Unit _unit;

  /**
   * Hold group 1 fixtures, used by both tests. Fields stay null until created, which the teardown
   * null checks rely on.
   */
  private EventType _holdEventType1;
  private FlagType _holdFlagType1;
  private AutoUpdateRule _holdAutoUpdateRule1;
  private Entity _flagEntity1;
  private ServiceRule _serviceRule1;
  private AutoUpdateFlag _holdUpdateFlag1;
  private IEvent _serviceEvent1;
  private Entity _cueEntity1;

  /**
   * Names used to find an existing auto-update rule before a new one is created.
   */
  private static final String HOLD_RULE_ID_1 = "TEST HOLD RULE 1" ;

  //event type constants to support hold release service event
  private static final String TEST_HOLD_EVENT_TYPE_1 = "TEST HOLD EVENT TYPE 1" ;
  private static final String TEST_HOLD_TYPE_1 = "TEST HOLD TYPE 1";
  private static final String TEST_HOLD_EVENT_TYPE_DESC_1 = "Event Type 1 to test hold functionality";
  private static final String TEST_HOLD_TYPE_DESC_1 = "This is test hold type 1";
  private static final String TEST_HOLD_SERVICE_RULE_1 = "TEST HOLD SERVICE RULE 1";
  private static final String HOLD_UPDATE_FLAG_NOTE_1 = "Hold Update Flag 1 Note";
  private static final String HOLD_TEST_SERVICE_EVENT_1 = "HOLD TEST SERVICE EVENT 1" ;

  /**
   * Hold group 2 fixtures, used only by the test that releases two of three holds.
   */
  private EventType _holdEventType2;
  private FlagType _holdFlagType2;
  private AutoUpdateRule _holdAutoUpdateRule2;
  private Entity _flagEntity2;
  private ServiceRule _serviceRule2;
  private AutoUpdateFlag _holdUpdateFlag2;
  private IEvent _serviceEvent2;
  private Entity _cueEntity2;

  private static final String HOLD_RULE_ID_2 = "TEST HOLD RULE 12" ;

  //event type constants to support hold release service event
  private static final String TEST_HOLD_EVENT_TYPE_2 = "TEST HOLD EVENT TYPE 2" ;
  private static final String TEST_HOLD_TYPE_2 = "TEST HOLD TYPE 2";
  private static final String TEST_HOLD_EVENT_TYPE_DESC_2 = "Event Type 2 to test hold functionality";
  private static final String TEST_HOLD_TYPE_DESC_2 = "This is test hold type 2";
  private static final String TEST_HOLD_SERVICE_RULE_2 = "TEST HOLD SERVICE RULE 2";
  private static final String HOLD_UPDATE_FLAG_NOTE_2 = "Hold Update Flag 2 Note";
  private static final String HOLD_TEST_SERVICE_EVENT_2 = "HOLD TEST SERVICE EVENT 2" ;


  /**
   * Hold group 3 fixtures, used only by the test that releases two of three holds.
   */
  private EventType _holdEventType3;
  private FlagType _holdFlagType3;
  private AutoUpdateRule _holdAutoUpdateRule3;
  private Entity _flagEntity3;
  private ServiceRule _serviceRule3;
  private AutoUpdateFlag _holdUpdateFlag3;
  private IEvent _serviceEvent3;
  private Entity _cueEntity3;

  private static final String HOLD_RULE_ID_3 = "TEST HOLD RULE 3" ;

  //event type constants to support hold release service event
  private static final String TEST_HOLD_EVENT_TYPE_3 = "TEST HOLD EVENT TYPE 3" ;
  private static final String TEST_HOLD_TYPE_3 = "TEST HOLD TYPE 3";
  private static final String TEST_HOLD_EVENT_TYPE_DESC_3 = "Event Type 3 to test hold functionality";
  private static final String TEST_HOLD_TYPE_DESC_3 = "This is test hold type 3";
  private static final String TEST_HOLD_SERVICE_RULE_3 = "TEST HOLD SERVICE RULE 3";
  private static final String HOLD_UPDATE_FLAG_NOTE_3 = "Hold Update Flag 3 Note";
  private static final String HOLD_TEST_SERVICE_EVENT_3 = "HOLD TEST SERVICE EVENT 3" ;

  //Xpath query for the extract chargeable releases flag web service sample
  private static final String XPATH_RELEASE_CONTAINER_HOLD = "//samples/sample-set[@id='EVENT']/sample[@id='release-container-hold']";

  /**
   * Relative path resolved through FileUtil.getFile.
   */
  private static final String PATH_TO_WEBSERVICE_SAMPLES_XML = "data/ArgoWebserviceSamples.xml";

  /**
   * Credentials set on the JAX-RPC stub for the generic invoke call.
   */
  private static final String WEBSERVICE_USERNAME = "admin";
  private static final String WEBSERVICE_PASSOWORD = "admin";
}
