/*
 * Exercises SNX web-service updates of users and units at the yard 1111 test fixture through three
 * routes: genericInvoke on the web-service facade, basicInvoke that returns an XML envelope, and
 * direct calls to SNXWebServiceHandler.processUpdate. Tests seed data in a Hibernate session or a
 * persistence callback and end that session before the service call. They then reopen a session to
 * reload the entities and assert what was stored. Helpers build the SNX request either as literal
 * XML strings or with JDOM, and parse the responses; the two user contexts filled in setUp are
 * shared by every invocation. Tests that change a configuration setting or install an extension
 * trigger put it back in a finally block.
 */
package com.talbero.inventory.webservice;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.extension.business.ExtensionInjection;
import com.talbero.framework.ExtensionPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.security.business.user.BaseUser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;

/**
 * JUnit 3 style suite; the Hibernate session helpers, the fixture entities such as getYrd1111 and
 * getFcy111, and the unit factories used below are inherited from AbstractInventoryTestCase or its
 * ancestors.
 */
public class SNXWebServiceHandlerSaTestSuite extends AbstractInventoryTestCase {

  /**
   * Receives the name of the test method to run and passes it to the base test case.
   */
  public SNXWebServiceHandlerSaTestSuite(String inS) {
    super(inS);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // The admin context is the one the facade helpers use, so genericInvoke and basicInvoke calls
    // run as this user.
    _user = getAdminUserContextAtYrd1111();
    // The test user context is read inside a yard session, and the session is closed again, so
    // each test begins with no session open.
    startHibernateAtYard1111();
    _userContext = getTestUserContextAtYrd1111();
    endHibernate();
    // Sets HibernateApi logging to INFO for the rest of the run.
    LogUtils.setLogLevel(HibernateApi.class, Level.INFO);
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Creates a user, sends an SNX user element that carries the id through genericInvoke with
   * success expected, then reloads the user and checks both names.
   */
  public void testArgoUserUpdateFirstAndLastNameGenericInvoke() {
    String userId = "TUAUWMV67";
    String lineId = "MAT";
    String pwd = "PWD123456";
    String firstName = "FIRST";
    String lastName = "LAST";
    String newFirstName = "NEWFIRST";

    /** Purge any pre-existing User with this name */
    purgeArgoUser("TUAUWMV67");

    /** Create new user, retrieve back */
    Serializable userGkey = createUser("TUAUWMV67", "PWD123456", "FIRST", "LAST", "MAT");
    // Reloading in a fresh session shows that the createUser callback committed the user.
    startHibernateAtYard1111();
    ArgoUser user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(firstName.equals(user.getBuserFirstName()));
    assertTrue(lastName.equals(user.getBuserLastName()));

    // The read session must be closed before the callback opens its own transaction; the update is
    // then committed before the reload below.
    endHibernate();
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Passing true makes the request carry the id attribute, which the handler needs to find
        // the user.
        String xmlStringWithUserInfo = getInputString("TUAUWMV67", "PWD123456", "NEWFIRST", true);
        // With true, invokeArgoWS asserts a SUCCESS status and returns the root of the parsed
        // first query result.
        Element eResponse = invokeArgoWS(xmlStringWithUserInfo, true);
        assertNotNull(eResponse);
      }
    });

    startHibernateAtYard1111();
    user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(newFirstName.equals(user.getBuserFirstName()));
    // getInputString writes one value into both first-name and last-name, so the last name is
    // expected to equal newFirstName as well.
    assertTrue(newFirstName.equals(user.getBuserLastName()));

    endHibernate();
  }

  /**
   * Same scenario, but the handler is called directly, so the raw result text of the first
   * QueryResultType is checked instead of the facade status.
   */
  public void testArgoUserUpdateFirstAndLastName() {
    String userId = "TUAUWMV67";
    String lineId = "MAT";
    String pwd = "PWD123456";
    String firstName = "FIRST";
    String lastName = "LAST";
    String newFirstName = "NEWFIRST";


    /** Purge any pre-existing User with this name */
    purgeArgoUser("TUAUWMV67");

    /** Create new user, retrieve back */
    Serializable userGkey = createUser("TUAUWMV67", "PWD123456", "FIRST", "LAST", "MAT");
    startHibernateAtYard1111();
    ArgoUser user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(firstName.equals(user.getBuserFirstName()));
    assertTrue(lastName.equals(user.getBuserLastName()));

    endHibernate();
    // A one-element array lets the anonymous callback hand the response text out, because an inner
    // class can only capture final locals.
    final String[] responseAsString = new String[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        String xmlStringWithUserInfo = getInputString("TUAUWMV67", "PWD123456", "NEWFIRST", true);
        QueryResultType[] resultTypes = invokeSnxArgoUserRequest(xmlStringWithUserInfo);
        assertNotNull(resultTypes);
        responseAsString[0] = resultTypes[0].getResult();
      }
    });
    // The response is parsed after the transaction has finished; validateResponse turns malformed
    // XML into a BizFailure.
    Element eResponse = validateResponse(responseAsString[0]);
    assertNotNull(eResponse);
    Element eStatus = eResponse.getChild("status");
    // The handler reports success as the text OK in the status child of the response root.
    assertTrue("OK".equals(eStatus.getText()));

    startHibernateAtYard1111();
    user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(newFirstName.equals(user.getBuserFirstName()));
    assertTrue(newFirstName.equals(user.getBuserLastName()));

    endHibernate();
  }

  /**
   * Negative case: the request omits the user id, and the handler must answer with the status text
   * Failed.
   */
  public void testArgoUserUpdateInvalidRequest() {
    String userId = "TUAUWMV67";
    String lineId = "MAT";
    String pwd = "PWD123456";
    String firstName = "FIRST";
    String lastName = "LAST";
    String newFirstName = "NEWFIRST";
    /** Purge any pre-existing User with this name */
    purgeArgoUser("TUAUWMV67");

    /** Create new user, retrieve back */
    Serializable userGkey = createUser("TUAUWMV67", "PWD123456", "FIRST", "LAST", "MAT");
    startHibernateAtYard1111();
    ArgoUser user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(firstName.equals(user.getBuserFirstName()));
    assertTrue(lastName.equals(user.getBuserLastName()));

    endHibernate();
    final String[] responseAsString = new String[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // false leaves the id attribute off the user element, and this is what makes the request
        // invalid.
        String xmlStringWithUserInfo = getInputString("TUAUWMV67", "PWD123456", "NEWFIRST", false);
        QueryResultType[] resultTypes = invokeSnxArgoUserRequest(xmlStringWithUserInfo);
        assertNotNull(resultTypes);
        responseAsString[0] = resultTypes[0].getResult();
      }
    });

    /** try updating one user's firstName and lastName ... should fail */
    Element eResponse = validateResponse(responseAsString[0]);
    assertNotNull(eResponse);
    Element eStatus = eResponse.getChild("status");
    // The user is not reloaded here; only the Failed status is asserted.
    assertTrue("Failed".equals(eStatus.getText()));
  }

  /**  use std previous Servlet route basicInvoke to do the same thing
   *   Create a user with a first and last name.  Then update the first and last name using a snx.argo.user
   */
  public void testArgoUserUpdateFirstAndLastNameByBasicInvoke() {
    String userId = "TUBU21149";
    String lineId = "MAT";
    String pwd = "PWD123456";
    String firstName = "FIRST";
    String lastName = "LAST";
    String newFirstName = "NEWFIRST";


    /** Purge any pre-existing User with this name */
    purgeArgoUser("TUBU21149");

    /** Create new user, retrieve back */
    Serializable userGkey = createUser("TUBU21149", "PWD123456", "FIRST", "LAST", "MAT");
    startHibernateAtYard1111();
    ArgoUser user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(firstName.equals(user.getBuserFirstName()));
    assertTrue(lastName.equals(user.getBuserLastName()));

    endHibernate();
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        String xmlStringWithUserInfo = getInputString("TUBU21149", "PWD123456", "NEWFIRST", true);
        // invokeBasicWS pulls the snx-response element in the argo namespace out of the
        // basicInvoke envelope; a null from the lookup would fail the assertion below.
        Element eSnxResponse = invokeBasicWS(xmlStringWithUserInfo, true);
        assertNotNull(eSnxResponse);
        Element eStatus = eSnxResponse.getChild("status");
        // The basic route reports the same OK status text as the direct handler call.
        assertEquals("OK", eStatus.getText());
      }
    });

    startHibernateAtYard1111();
    user = (ArgoUser) _hibernateApi.load(ArgoUser.class, userGkey);
    assertNotNull(user);
    assertTrue(newFirstName.equals(user.getBuserFirstName()));
    assertTrue(newFirstName.equals(user.getBuserLastName()));

    endHibernate();


  }

  /**
   * Makes the system property for checkdigit correction to false and tries to post a container of differnt checkdigit
   * Expects a warning
   * Resets the system property for checkdigit correction to true
   *
   * */
  public void testShowWarningForCntrExisitsDiffCheckDigit() {
    String ctrId1 = "METU2261930"; //ctr to be posted
    String ctrId2 = "METU2261938"; //ctr with same number but different check digit with the ctr to be posted

    //If the container already exists from the last run or by any test case make sure that purge it
    startHibernateAtYard1111();
    UnitFinder unitFinder1 = (UnitFinder) Roastery.getBean("unitFinder");
    Equipment equipment1 = Equipment.findEquipment(ctrId1);
    if(equipment1 !=null){
      Unit unit1 = unitFinder1.findActiveUnit(ContextHelper.getThreadComplex(), equipment1);
      UnitManager unitMgr1 = (UnitManager) Roastery.getBean("unitManager");
      if(unit1 != null){
        unitMgr1.purgeUnit(unit1);
      }
    }
    endHibernate();

    //Disable the system property for correcting the check digit
    startHibernateAtYard1111();
    // The setting is stored at the scope level returned by getMaxScopeLevel and its coordinate
    // gkey; the finally block reuses the same scope and gkey to store TRUE again.
    UserContext userContext = ContextHelper.getThreadUserContext();
    ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
    ScopeCoordinates scopeCoordinates = userContext.getScopeCoordinate();
    int scope = scopeCoordinates.getMaxScopeLevel();
    Serializable scopeGkey = scopeCoordinates.getScopeLevelCoord(scope);
    cp.persistConfigSetting(userContext, ArgoConfig.CHECK_DIGIT_CORRECTION, Boolean.FALSE, Long.valueOf(scope), scopeGkey);
    endHibernate();
    // The outer try makes sure the setting is restored and the unit purged even when an assertion
    // fails.
    try {

    //post a new container to the system with incorrect checkdigit
    try {
      String xml = createUnitInfo(ctrId1);
      // The first posting, sent through genericInvoke, creates the unit for ctrId1 and must
      // succeed.
      Element eSnxResponse = invokeArgoWS(xml, true);
      assertEquals("snx-response", eSnxResponse.getName());
      Element eStatus = eSnxResponse.getChild("status");
      assertEquals("OK", eStatus.getText());
    }catch(Exception e){
        fail(ExceptionUtils.getFullStackTrace(e));
    }

    // Confirms that the posting left an active unit for that equipment before the second posting.
    startHibernateAtYard1111();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Equipment equipment = Equipment.findEquipment(ctrId1);
    assertNotNull(equipment);
    Unit unit  =unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),equipment);
    assertNotNull(unit);
    endHibernate();

    final String[] responseAsString = new String[1];
    // The second posting goes straight to processUpdate so that its MessageCollector stays in hand
    // for the warning check below.
    String xml = createUnitInfo(ctrId2);
    Document xmlDocument = XmlUtil.parse(xml);
    assertNotNull(xmlDocument);
    MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
    EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
    Element element = xmlDocument.getRootElement();
    SNXWebServiceHandler snxWeb = new SNXWebServiceHandler();
    QueryResultType[] resultTypes = snxWeb.processUpdate(inOutMessageCollector, inOutMessage, _userContext, element, null);
    assertNotNull(resultTypes);
    responseAsString[0] = resultTypes[0].getResult();

    Element eResponse = validateResponse(responseAsString[0]);
    assertNotNull(eResponse);
    Element eStatus = eResponse.getChild("status");
    // The status is still OK: the differing check digit is expected as a message in the collector,
    // not as a failed update.
    assertTrue("OK".equals(eStatus.getText()));
    //check the message
    assertTrue("warning not displayed",inOutMessageCollector.containsMessage(ArgoPropertyKeys.EQID_CHECK_DIGIT_DIFFERENT));

    } finally {
    //reset and enable back the system property for correcting the check digit
    startHibernateAtYard1111();
    // Writes the setting back to TRUE, using the scope values captured before the try.
    cp.persistConfigSetting(userContext, ArgoConfig.CHECK_DIGIT_CORRECTION, Boolean.TRUE, Long.valueOf(scope), scopeGkey);

    //Purge the new unit created
    unitFinder1 = (UnitFinder) Roastery.getBean("unitFinder");
    equipment1 = Equipment.findEquipment(ctrId1);
    if(equipment1 !=null){
      Unit unit1 = unitFinder1.findActiveUnit(ContextHelper.getThreadComplex(), equipment1);
      UnitManager unitMgr1 = (UnitManager) Roastery.getBean("unitManager");
      if(unit1 != null){
        unitMgr1.purgeUnit(unit1);
      }
    }
    endHibernate();
    }
  }

   /**
    * Installs an extension trigger and posts a reefer update through basicInvoke for a container
    * whose type is in iso group GP. The test expects the response to carry the validation error
    * the trigger raises.
    */
   public void testReeferCapabilitiesOfNonReeferContainerViaWebService() {
       // Delete existing container
    try {
        // Obsoletable deletion is off only around this delete, and the finally block turns it back
        // on even if the lookup or delete throws.
        _hibernateApi.setObsoletableDeleteEnabled(false);
        startHibernateAtYard1111();
        ArgoUtils.carefulDelete(Container.findContainer("RCTU2302342"));
    } finally {
        endHibernate();
        _hibernateApi.setObsoletableDeleteEnabled(true);
    }

    String snxToImport = "SnxTestReeferContainer.xml";
        Serializable extensionTriggerGkey = null;
    try {
      // The trigger is created inside a facility 111 session; createExtensionTrigger reads its
      // groovy source from testdata.
      startHibernateAtFcy111();
      extensionTriggerGkey = createExtensionTrigger("ValidateReeferInterceptor.groovy",
              "ValidateReeferCapabilities", "Container");
      assertNotNull(extensionTriggerGkey);

      endHibernate();

      startHibernateAtYard1111();

      // Type 2200 is forced into iso group GP; the trigger's message text, which the genericInvoke
      // variant checks, refers to this non-reefer iso group.
      EquipType equipType = EquipType.findOrCreateEquipType("2200");
      equipType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);

      endHibernate();

        // false makes the helper require status 3 on the envelope, the failure code.
        Element eSnxResponse = invokeBasicWebServiceGetFullResponse(loadFileAsStringFromClasspath(snxToImport), false);
        assertNotNull(eSnxResponse);
        // Searches the messages element of the envelope for a message-id equal to the extension
        // validation error key.
        Element eMessages = eSnxResponse.getChild("messages");
        List<Element> eMessageList = eMessages.getChildren("message");
        assertTrue(eMessageList != null && !eMessageList.isEmpty());
        boolean errorFound = false;
        for (Element eMessage: eMessageList) {
            if (ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC
                    .getKey().equals(eMessage.getAttributeValue("message-id"))) {
                errorFound = true;
            }
        }
        assertTrue("reefer validation is skipped via WebService basicInvoke", errorFound);
    } finally {
        // The trigger is removed in finally so it cannot affect later tests; the gkey is still
        // null if creation threw before it was assigned.
        startHibernateAtFcy111();
        if (extensionTriggerGkey != null) {
            ExtensionInjection trigger = (ExtensionInjection) _hibernateApi.load(
                    ExtensionInjection.class, extensionTriggerGkey);
            ArgoUtils.carefulDelete(trigger);
        }
        endHibernate();

    }
  }
   /**
    * Same reefer validation check as above, but through genericInvoke, where errors come back in
    * the common response's message collector.
    */
   public void testReeferCapabilitiesOfNonReeferContainerViaWebServiceGenericInvoke() {
        // Delete existing container
        try {
            _hibernateApi.setObsoletableDeleteEnabled(false);
            startHibernateAtYard1111();
            ArgoUtils.carefulDelete(Container.findContainer("RCTU2302342"));
        } finally {
            endHibernate();
            _hibernateApi.setObsoletableDeleteEnabled(true);
        }

        String snxToImport = "SnxTestReeferContainer.xml";
        Serializable extensionTriggerGkey = null;
        try {
            startHibernateAtFcy111();
            extensionTriggerGkey = createExtensionTrigger("ValidateReeferInterceptor.groovy",
                    "ValidateReeferCapabilities", "Container");
            assertNotNull(extensionTriggerGkey);

            endHibernate();

            startHibernateAtYard1111();

            EquipType equipType = EquipType.findOrCreateEquipType("2200");
            equipType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);

            endHibernate();

            // A fresh admin context is built for this facade instead of reusing _user.
            IArgoWebService ws = new ArgoWebServicesFacade(getAdminUserContextAtYrd1111());
            GenericInvokeResponseWsType response = ws.genericInvoke(getScopeCoordinates(),
                    loadFileAsStringFromClasspath(snxToImport));
            assertNotNull(response);
            boolean errorFound = false;
            /*
             * Error messages from genericInvoke are read at the CommonResponse level and not
             * in the snx-response, as with basic invoke.
             */
            MessageType[] messageTypes = response.getCommonResponse().getMessageCollector().getMessages();
            for (MessageType msgType : messageTypes) {
                // Only messages with severity SEVERE are compared, and the severity test ignores
                // case.
                if ("SEVERE".equalsIgnoreCase(msgType.getSeverityLevel())) {
                    // compare against the translated text of the expected validation error
                    MessageTranslator translator = TranslationUtils.getTranslationContext(getAdminUserContextAtYrd1111()).getMessageTranslator();
                    String msg = translator.getMessage(ExtensionPropertyKeys.ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC,
                            new String[]{"Reefer properties update is not allowed on a non-reefer iso-group " + EquipIsoGroupEnum.GP.getKey()});
                    if (msg != null && msg.equals(msgType.getMessage())) {
                        errorFound = true;
                    }
                }
            }
            assertTrue("reefer validation is skipped via WebService genericInvoke", errorFound);
        } finally {
            startHibernateAtFcy111();
            if (extensionTriggerGkey != null) {
                ExtensionInjection trigger = (ExtensionInjection) _hibernateApi.load(
                        ExtensionInjection.class, extensionTriggerGkey);
                ArgoUtils.carefulDelete(trigger);
            }
            endHibernate();

        }
    }

  /**
   * Builds an SNX posting for an empty storage container in the yard at YRD1111 slot A15, line
   * MAT, with truck inbound routing; the unit id, unique-key and eqid all take inCtrId.
   */
  public String createUnitInfo(String inCtrId) {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><argo:snx xmlns:argo=\"http://www.talbero.com/argo\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.talbero.com/argo snx.xsd\"><unit id=\"" + inCtrId + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\" unique-key=\"" + inCtrId + "\"><equipment eqid=\"" + inCtrId + "\" type=\"D40\" class=\"CTR\" role=\"PRIMARY\" /><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"A15\"/><routing><carrier direction=\"IB\" qualifier=\"DECLARED\" mode=\"TRUCK\"/><carrier direction=\"IB\" qualifier=\"ACTUAL\" mode=\"TRUCK\"/><carrier direction=\"OB\" qualifier=\"DECLARED\" mode=\"UNKNOWN\"/><carrier direction=\"OB\" qualifier=\"ACTUAL\" mode=\"UNKNOWN\"/></routing><contents weight-kg=\"3084\"/><timestamp>2010-05-20T17:49:22</timestamp></unit></argo:snx>";
    return xml;
  }

  /**
   * Sets up an inbound import unit on a vessel visit with group ICD and line KEP2, posts a
   * unit-routing message with a pin number, then checks that the group remains and the pin is
   * stored.
   */
  public  void testUpdatePinNullifiesGroup() {
    String ctrId = "NIKI1230000";
    String vesId = "NIKI1";
    try {
      //Setup : create line operator, container, carrier visit and an incoming unit with a group
      startHibernateAtYard1111();
      LineOperator line = LineOperator.findOrCreateLineOperator("KEP2");
      assertNotNull("LineOperator not found", line);
      // Turns on pin-number use for line KEP2, the line the unit is moved to below.
      line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
      Container ctr = findOrCreateTestCtr(ctrId, "2200");
      CarrierVisit cv = createTestVesselVisit(vesId, "KEP2");
      assertNotNull("CarrierVisit not found", cv);
      UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123", null);
      assertNotNull("UnitFacilityVisit not found", ufv);
      Unit unit = ufv.getUfvUnit();
      assertNotNull("Unit not found", unit);
      unit.updateLineOperator(line);
      unit.updateCategory(UnitCategoryEnum.IMPORT);
      Group unitGroup = Group.findOrCreateGroup("ICD");
      assertNotNull("Group not created ", unitGroup);
      unit.getUnitRouting().setRtgGroup(unitGroup);
      // Saves the unit with its new line, category and routing group before the session ends.
      HibernateApi.getInstance().save(unit);
      endHibernate();
      // Posted after the setup session has ended; invokeArgoWS with true requires SUCCESS and
      // returns the snx-response root.
      String xml = createUnitInformation(ctrId, vesId);
      Element eSnxResponse = invokeArgoWS(xml, true);
      assertNotNull("Element not found", eSnxResponse);
      assertEquals("snx-response", eSnxResponse.getName());
      Element eStatus = eSnxResponse.getChild("status");
      assertEquals("OK", eStatus.getText());
      startHibernateAtYard1111();
      // Called with the same container, visit and id as in setup, so it reaches the visit that was
      // just updated.
      UnitFacilityVisit ufvTest = findOrCreateUfvIncomingByVessel(ctr, cv, "123", null);
      assertNotNull("UnitFacilityVisit not found", ufvTest);
      Unit testUnit = ufvTest.getUfvUnit();
      assertNotNull("Unit not found", testUnit);
      assertNotNull("Group not found in the unit", testUnit.getUnitRouting().getRtgGroup());
      // The expected value is the pin-number attribute written by createUnitInformation.
      assertEquals("Pin Number is not equal", "032621011100", testUnit.getUnitRouting().getRtgPinNbr());
      endHibernate();
    } catch (Exception ex) {
      fail(ExceptionUtils.getFullStackTrace(ex));
    }
  }

  /**
   *   Configure an existing yard unit.
   *   Create a yard unit with want power flag set as true prior to the POSTING upd msg arrival.
   *   POST new updt msg via web service that includes reefer rqmnt details.
   *   Wantpower indicator will only be updated if it is provided via the snx posting message.
   *   The unit want power should be retained as TRUE and not updated automatically.
   */
  public void testUnitWantPowerRetainedIfNotProvidedViaWebService() {
    final String containerId = "MSAU1235351";
    final String eqType = "22R0";
    // Each template.invoke runs its callback in its own transaction and returns a
    // MessageCollector, which must report success before the next step.
    PersistenceTemplate template = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // purge the unit
    MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(containerId);
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);

    // create the yard unit
    mc = template.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(containerId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, eqType);
          Unit unit = ufv.getUfvUnit();
          assertNotNull("Unit is not created", unit);

          // Create reefer requirements on the current unit which mimics the requirements provided via snx posting
          ReeferRqmnts reeferRqmnts = new ReeferRqmnts();
          // Sets a required temperature of 22.0 degrees C on the unit's goods, the same kind of
          // detail the SNX posting supplies.
          reeferRqmnts.setRfreqTempRequiredC(new Double(22.0));
          unit.getUnitGoods().setGdsReeferRqmnts(reeferRqmnts);

          // want-powered is set to true before the posting; the posting file must leave it at
          // TRUE.
          unit.updateWantPowered(true);
          _hibernateApi.save(unit);

        } catch (BizViolation inBizViolation) {
          failOnException("failed creating yard unit", inBizViolation);
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);

    String snxToImport = "SnxTestReeferContainerWantPower.xml";
    Serializable extensionTriggerGkey = null;

    // The full basicInvoke envelope must have status 0.
    Element eSnxResponse = invokeBasicWebServiceGetFullResponse(loadFileAsStringFromClasspath(snxToImport), true);
    assertNotNull(eSnxResponse);
    startHibernateAtYard1111();
    // Reloads the visit by container id in a new session, so the value read is the one that was
    // committed.
    UnitFacilityVisit ufv = reloadUfvById(containerId);
    assertNotNull("Ufv does not exist", ufv);
    Unit unit = ufv.getUfvUnit();
    assertNotNull(unit);
    assertEquals("Unit WantIsPower should not be updated unless the want power is provided in snx posting message", Boolean.TRUE, unit.getUnitWantPowered());
    endHibernate();
  }

  /**
   * 1)Create Yard unit for which an interchange message is posted.
   * 2)In ICU unit message, the commodity value is empty
   * 3)Check the posting is successful without exception.
   */
  public void testIcuMsgWithCommodityEmptyPostedSuccess() {
    // Posts an interchange message with an empty commodity for an existing yard unit and expects
    // it to succeed.
    final String containerId = "MSAU128249";  //unit id to be posted
    final String eqType = "2200";
    PersistenceTemplate template = new PersistenceTemplate(getTestUserContextAtYrd1111());

    // Purge the existing unit if any
    MessageCollector mc = template.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(containerId);
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);

    // Create the yard unit
    mc = template.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(containerId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, eqType);
          Unit unit = ufv.getUfvUnit();
          assertNotNull("Unit is not created", unit);
        } catch (BizViolation inBizViolation) {
          failOnException("failed creating yard unit", inBizViolation);
        }
      }
    });
    TestUtils.assertTrueResponseSuccess(mc);

    String snxToImport = "icuTestCommodityBlank.xml";
    Serializable extensionTriggerGkey = null;

    // true makes the helper require status 0 before the root name and status-id are checked.
    Element eSnxResponse = invokeBasicWebServiceGetFullResponse(loadFileAsStringFromClasspath(snxToImport), true);
    assertNotNull(eSnxResponse);
    assertEquals("argo-response", eSnxResponse.getName());
    // The argo-response root also carries a status-id attribute, which must be OK.
    assertEquals("Posting icu message with commodity value empty is failed", "OK", eSnxResponse.getAttribute("status-id").getValue());
  }

  /**
   * Builds a unit-routing message that identifies the container by id and its inbound vessel
   * carrier and sets only the routing pin-number.
   */
  private String createUnitInformation(String inCtrId, String inVesselId) {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><argo:snx xmlns:argo=\"http://www.talbero.com/argo\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.talbero.com/argo snx.xsd\"><unit-routing><unit-identity type=\"CONTAINERIZED\" id=\"" + inCtrId + "\"> <carrier direction=\"IB\" id=\"" + inVesselId + "\" mode=\"VESSEL\"/> </unit-identity><routing pin-number=\"032621011100\"/> </unit-routing></argo:snx>";
    return xml;
  }


  /**
   * Creates or updates an extension trigger from a groovy test file.
   *
   * @param inGroovyFileName the name of the groovy file under testdata containing the trigger
   * @param inExtensionName  the name of the extension
   * @param inEntityName     the entity name the trigger applies to
   * @return the gkey of the extension trigger
   */
  public Serializable createExtensionTrigger(String inGroovyFileName, String inExtensionName,
                                             String inEntityName) {
    // The groovy source is read from the testdata folder under the given file name.
    String groovy = TestFileUtils.getFileContentsAsString("testdata/" + inGroovyFileName);
    // create the extension
    UserContext uc = UserContextUtils.getSystemUserContext();

    // The trigger is created as the system user; the second scope argument is the scope of the
    // facility 111 test user.
    return ExtensionTestUtils.createOrUpdateExtensionTrigger(uc, inExtensionName, groovy, inEntityName,
            uc.getScopeCoordinate(), getTestUserContextAtFcy111().getScopeCoordinate());
  }

  @Nullable
  protected String get1stMessage(ResponseType inResponse) {
    // Returns the text of the first message, or null when there are none; invokeArgoWS uses it as
    // the failure message of its status assertion.
    MessageType[] msgs = inResponse.getMessageCollector().getMessages();
    return msgs != null && msgs.length > 0 ? msgs[0].getMessage() : null;
  }

  @Nullable
  protected Element invokeArgoWS(final String inRequestXml, final boolean inExpectSuccess) {
    Element eResponseRoot = null;
    IArgoWebService ws = new ArgoWebServicesFacade(_user);
    GenericInvokeResponseWsType response = ws.genericInvoke(getScopeCoordinates(), inRequestXml);

    ResponseType commonResponse = response.getCommonResponse();
    String commonResponseText;
    if ("0".equals(commonResponse.getStatus())) {
      commonResponseText = successStatus[0];
    } else if ("1".equals(commonResponse.getStatus())) {
      commonResponseText = successStatus[1];
    } else if ("2".equals(commonResponse.getStatus())) {
      commonResponseText = successStatus[2];
    } else if ("3".equals(commonResponse.getStatus())) {
      commonResponseText = "FAILURE";
    } else {
      commonResponseText = commonResponse.getStatus();
    }

    if (inExpectSuccess) {
      assertTrue(Arrays.asList(successStatus).contains(commonResponseText));
      assertEquals(get1stMessage(commonResponse), successStatus[0], commonResponseText);
      // Only the first query result is parsed; its root element is the return value.
      String content = commonResponse.getQueryResults()[0].getResult();
      eResponseRoot = parseResponse(content);
    } else {
      assertEquals("Response status", "FAILURE", commonResponseText);
    }
    return eResponseRoot;
  }

  /**
   * Returns the snx-response child in the argo namespace, or null when the envelope has none.
   */
  public Element invokeBasicWS(final String inRequestXml, final boolean inExpectSuccess) {
    Element eResponseRoot = invokeBasicWebServiceGetFullResponse(inRequestXml, inExpectSuccess);
    Element eResponse = eResponseRoot.getChild("snx-response", XmlUtil.ARGO_NAMESPACE);
    return eResponse;
  }

  /**
   * Calls basicInvoke with slash-joined scope ids and returns the parsed envelope root; its status
   * attribute must be 0 when success is expected and 3 otherwise, so any other value fails either
   * way.
   */
  private Element invokeBasicWebServiceGetFullResponse(final String inRequestXml, final boolean inExpectSuccess) {
    IArgoWebService ws = new ArgoWebServicesFacade(_user);
    String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);
    Document dResponse = XmlUtil.parse(xmlResponse);
    assertNotNull(dResponse);
    Element eResponseRoot = dResponse.getRootElement();
    String status = eResponseRoot.getAttributeValue("status");

    if (inExpectSuccess) {
      assertEquals("Response status", "0", status);
    } else {
      assertEquals("Response status", "3", status);
    }
    return eResponseRoot;
  }

  private String getScopeCoordinateIds() {
    // Gives OPR1/CPX11/FCY111/YRD1111 for the fixed coordinates below.
    ScopeCoordinateIdsWsType coords = getScopeCoordinates();
    return coords.getOperatorId() + "/" + coords.getComplexId() + "/" + coords.getFacilityId() + "/" +
            coords.getYardId();
  }

  @Nullable
  private QueryResultType[] invokeSnxArgoUserRequest(final String inStr) {
    Document xmlDocument = XmlUtil.parse(inStr);
    assertNotNull(xmlDocument);
    MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
    EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
    Element element = xmlDocument.getRootElement();
    SNXWebServiceHandler snxWeb = new SNXWebServiceHandler();
    return snxWeb.processUpdate(inOutMessageCollector, inOutMessage, _userContext, element, null);
  }

  private Serializable createUser(final String inUserId, final String inPwd, final String inFirstName, final String inLastName, final String inLineId) {
    // The gkey is read inside the callback and handed out through a one-element array.
    final Serializable[] userGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(inLineId);
        ArgoUser user = ArgoUser.findOrCreateArgoUser(inUserId, inPwd, inFirstName, inLastName);
        // Scopes the user to the operator, complex, facility and yard 1111 fixture ids.
        user.setScope(getOpr1().getId(), getCpx11().getId(), getFcy111().getId(), getYrd1111().getId());
        // Links the user to the line operator given by inLineId, creating that operator if needed.
        user.setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, lineOperator);
        userGkey[0] = user.getPrimaryKey();
        user.setBuserActive("Y");
      }
    });
    return userGkey[0];
  }


  /**
   * Deletes the user if it exists, with obsoletable deletion turned off for the delete and back on
   * in finally.
   */
  private void purgeArgoUser(final String inUserId) {
    try {
      HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          BaseUser user = BaseUser.findBaseUser(inUserId);
          // Does nothing when no user has this id, so it can run before a first create.
          if (user !=null) {
            HibernateApi.getInstance().delete(user);
          }
        }
      });
    }
    finally {
      HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
    }
  }

  /**
   * Fixed ids for the yard 1111 fixture; both the genericInvoke and the basicInvoke paths use
   * them.
   */
  private ScopeCoordinateIdsWsType getScopeCoordinates() {
    ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();

    scopeCoordinates.setOperatorId("OPR1");
    scopeCoordinates.setComplexId("CPX11");
    scopeCoordinates.setFacilityId("FCY111");
    scopeCoordinates.setYardId("YRD1111");
    return scopeCoordinates;
  }

  /**
   * Both the input text and the parsed document must be non-null, or the test fails.
   */
  private Element parseResponse(String inXmlResponse) {
    assertNotNull(inXmlResponse);
    Document doc = XmlUtil.parse(inXmlResponse);
    assertNotNull(doc);
    return doc.getRootElement();
  }

  /**
   * Turns null into an empty string so the request builder always gets a String.
   */
  private String getNotNullValue(String inStr) {
    return inStr != null ? inStr : "";
  }

  /**
   * One value is used for both first and last name; inIsReqValid controls whether the id attribute
   * is written.
   */
  private String getInputString(String inUserId, String inPwd, String inFirstLastName, boolean inIsReqValid) {
    return createUserInfoReq(getNotNullValue(inUserId), getNotNullValue(inPwd), getNotNullValue(inFirstLastName), inIsReqValid);
  }

  /**
   * Builds an argo:snx root with the argo and xsi namespaces and the snx.xsd schema location,
   * holding a single user element scoped to yard 1111.
   */
  private String createUserInfoReq(String inUserId, String inPwd, String inFirstLastName, boolean inIsReqValid) {
    Date dt = TimeUtils.getCurrentTime();
    Element rootElement = new Element("snx", XmlUtil.ARGO_NAMESPACE);
    rootElement.addNamespaceDeclaration(XmlUtil.ARGO_NAMESPACE);
    String responseSchemaName = "snx.xsd";

    rootElement.addNamespaceDeclaration(XmlUtil.XSI_NAMESPACE);
    XmlUtil.addSchemaLocation(rootElement, XmlUtil.ARGO_NAMESPACE, responseSchemaName);
    Element userElement = new Element("user");
    // Leaving out the id is how the invalid request for the Failed-status test is produced.
    if (inIsReqValid) {
      XmlUtil.setAttribute(userElement, "id", inUserId, null);
    }
    XmlUtil.setOptionalAttribute(userElement, "password", inPwd, null);

    XmlUtil.setOptionalAttribute(userElement, "first-name", inFirstLastName, null);
    XmlUtil.setOptionalAttribute(userElement, "last-name", inFirstLastName, null);


    XmlUtil.setOptionalAttribute(userElement, "operator", "OPR1", null);
    XmlUtil.setOptionalAttribute(userElement, "complex", "CPX11", null);
    XmlUtil.setOptionalAttribute(userElement, "facility", "FCY111", null);
    XmlUtil.setOptionalAttribute(userElement, "yard", "YRD1111", null);

    // Both dates come from one reading of the current time, in Date.toString form.
    XmlUtil.setOptionalAttribute(userElement, "created-date", dt.toString(), null);
    XmlUtil.setOptionalAttribute(userElement, "modified-date", dt.toString(), null);
    XmlUtil.setOptionalAttribute(userElement, "active", "Y", null);
    rootElement.addContent(userElement);
    return XmlUtil.toString(rootElement, true);
  }

  /**
   * Parses response text into a JDOM root, with external general and parameter entities turned
   * off. Any parse error is rethrown as a BizFailure, and a failure to close the stream is
   * ignored. getBytes uses the platform default charset.
   */
  private Element validateResponse(String inStr) {
    Element rootElement = null;
    InputStream is = new ByteArrayInputStream(inStr.getBytes());
    try {
      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = builder.build(is);
      rootElement = doc.getRootElement();
    } catch (Exception e) {
      throw BizFailure.create("could not build JDOM Tree from file content: " + e);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        ;
      }

    }
    return rootElement;
  }

  protected final static Namespace NS = XmlUtil.ARGO_NAMESPACE;
  /**
   * The order matches the status codes 0, 1 and 2 in invokeArgoWS; index 0 is the only text
   * accepted when success is expected.
   */
  private static String[] successStatus = {"SUCCESS", "WARNING", "INFO"};


  /**
   * Admin context at yard 1111 used by the facade helpers.
   */
  private UserContext _user;
  /**
   * Test user context at yard 1111 passed to processUpdate.
   */
  private UserContext _userContext;
}
