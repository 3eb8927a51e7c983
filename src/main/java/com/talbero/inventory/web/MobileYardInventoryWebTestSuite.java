/*
 * Drives the mobile yard inventory application through its JSF screens and checks both what the
 * screens show and the stored state behind them. Most tests follow one order: seed units, chassis,
 * vessel visits, bins or stack statuses inside short Hibernate sessions, end those sessions, log
 * in for an operator, complex, facility and yard scope, then press buttons and fill metafields on
 * named mobile forms. Many tests then open a new session to reload entities and assert on them.
 * Some tests skip the screens and send parallel lists straight to the grounded or wheeled
 * inventory update requests. Shared private helpers read the stack name from the response HTML,
 * write stack status characters, build yard positions and purge fixed test ids, and tearDown calls
 * the purge helpers.
 */
package com.talbero.inventory.web;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.www.services.argoservice.ArgoServiceLocator;
import com.talbero.www.services.argoservice.ArgoServicePort;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.Stub;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitEquipment;
import java.io.Serializable;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.EventType;
import java.util.ArrayList;
import java.util.Set;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import java.util.HashMap;
import java.util.Map;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.spatial.business.model.BinContext;
import java.util.Collection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Web tests for the mobile yard inventory screens: querying a unit and walking
 * grounded and wheeled positions.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	//	Labels
	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	/**
	 * The label constants are matched against button captions on the rendered screens by
	 * jsCanFindButtonWithLabel and jsfSubmitButtonWithLabel, so a caption change on a screen needs
	 * the same change here.
	 */
	private static String QUERY_BUTTON_LABEL = "Query";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	private static String WHEELED_BUTTON_LABEL = "Wheeled";
	private static String INSPECTION_BUTTON_LABEL = "Inspection";

	//	Variables
	private static String TEST_YARD_UNIT_ID = "MYITESTUFV01";
	/**
	 * Seal and notes strings are typed into the inspection and unit forms by testQueryFlow; only
	 * their entry and the commits are checked, not the stored values.
	 */
	private static String SEAL_TEST_TEXT = "seal1test";
	private static String NOTES_TEST_TEXT = "notestest";
	/**
	 * Status text that callGenericWebservice treats as a failed call: the call fails when the
	 * common response status equals this string.
	 */
	private static String ERRORS = "3";


	// Helpers
	private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
	/**
	 * The traversal tests log every expected position through this logger before comparing it with
	 * the screen, so a failing walk shows how far it got.
	 */
	private static final Logger LOGGER = Logger.getLogger(MobileYardInventoryWebTestSuite.class);


	/**
	 * The base setUp runs first, then the helper prepares its test scopes, then this class's log
	 * level is set to INFO so the per-stack "Current Pos" lines are written.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Initializing Test Scopes
		_helper.initializeTestScopes();
		LogUtils.setLogLevel(getClass(), Level.INFO);  //Set Logging for Test case
	}

	/**
	 * The base tearDown runs before any purge. TEST_YARD_UNIT_ID is purged in a yard 1111 session,
	 * where testQueryFlow creates it through createTestYrd1111Unit; cleanUpMahTestYardUnit then
	 * opens its own yard 1121 session and purges the other fixed ids and the CV_ID vessel visits.
	 * Each session is ended before the next one starts.
	 */
	@Override
	protected void tearDown() throws java.lang.Exception {
		super.tearDown();
		//Purges all units with given ID. Encapsulates method call with hibernate start and end
		_argoTestCase.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
		_argoTestCase.endHibernate();
		cleanUpMahTestYardUnit();
	}

	/**
	 * Builds a scope from the four ids, connects to the Argo web service port, puts the user and
	 * password on the JAX-RPC stub and sends the query XML through genericInvoke. Any Throwable in
	 * the try, including a failed assertion, is turned into fail with its message, so the method
	 * returns only a response whose status is not ERRORS and whose payload is not null.
	 */
	protected GenericInvokeResponseWsType callGenericWebservice(String inUser, String inPass, String inOpr, String inCpx, String inFcy, String inYrd, String inQueryXML)
	{
		GenericInvokeResponseWsType response = null;
		try

		{
			ScopeCoordinateIdsWsType scope = new ScopeCoordinateIdsWsType();
			scope.setOperatorId(inOpr);
			scope.setComplexId(inCpx);
			scope.setFacilityId(inFcy);
			scope.setYardId(inYrd);

			ArgoServiceLocator service = new ArgoServiceLocator(); //Argo service locator
			// The endpoint is the base URL with "/services/argoservice" appended; a URL that
			// cannot be parsed throws inside the try and ends in fail.
			ArgoServicePort port = service.getArgoServicePort(new URL(getBaseUrl() + "/services/argoservice")); //Argo ws port

			// The port is cast to javax.xml.rpc.Stub because the credentials are passed as stub
			// properties, not as arguments of genericInvoke.
			Stub stub = (Stub) port;

			// Set the userName and password in the webservice stub
			stub._setProperty(javax.xml.rpc.Stub.USERNAME_PROPERTY, inUser);
			stub._setProperty(javax.xml.rpc.Stub.PASSWORD_PROPERTY, inPass);

			//Call Generic Web Service
			response = port.genericInvoke(scope, inQueryXML);
			ResponseType commonResponse = response.getCommonResponse();
			// A null common response or null status throws inside the try and ends in fail with
			// that exception's message; otherwise the status text is compared with ERRORS by
			// equals.
			assertFalse("Web service returned error: " + commonResponse.getStatusDescription(), commonResponse.getStatus().equals(ERRORS));

			// Only the presence of the payload is checked here; its XML content is left to the
			// caller.
			String xmlResults = response.getResponsePayLoad();
			assertNotNull(xmlResults);
		}
		catch (Throwable throwable)
		{
			fail(throwable.getMessage());
		}
		return response;

	}

	/**
	 * Walks the query path for one container at YRD1111: open TEST_YARD_UNIT_ID from the container
	 * prompt, edit seal 1 and the ISO code on the inspection form, commit, edit the notes on the
	 * unit form, commit, and expect to land back on the container prompt.
	 */
	public void testQueryFlow()

	{
		// The four scope ids are operator, complex, facility and yard; every later screen and
		// lookup in this test runs in YRD1111.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111" ); //LOG into YRD1111
		// The app button is checked right after login, before any test data exist, so a failure
		// here points at the login or menu rather than the data.
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible

		// The unit is created in its own yard 1111 session, which ends before the Yard Inventory
		// app is opened, so the query that follows looks it up after creation.
		createTestYrd1111Unit() ;//Creates a Test unit

		// Pressing the app button leads to the screen with the Query, Grounded and Wheeled buttons
		// used throughout this class.
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL)); //Check If Query Button is accessible
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL); //Submit Query button

		// The first argument names the mobile form that must be current; assertMetafieldPresent
		// fails when the field is not on it, which is how each step checks which screen it
		// reached.
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER); //Check If container prompt is accessible
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_YARD_UNIT_ID);//set textbox value to unit ID to be queried
		// Send on the menu bar submits the container prompt; the screen that follows is the unit
		// screen with the Inspection button.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Query Unit

		assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL)); //Check If Inspection Button is accessible
		// The Inspection button opens form MYI002, where the seal and ISO code fields are edited.
		jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL); //SubmitInspection button

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1); //Check If Seal 1 is available
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, SEAL_TEST_TEXT); //Set Seal1 to SEAL_TEST_TEXT
		// The ISO field takes a MobileLov, looked up by the value "4200", rather than plain text.
		MobileLov isoLov = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");    //Get ISO Code 4200
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoLov);  ///Set ISO Code to 4200

        // The first commit saves the inspection form and leads to the unit form, where the notes
        // field is checked next.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);   //Commit Changes

		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES); //Check if notes are available
		// The notes value goes to the YINVUnit form, which is separate from the inspection form
		// committed just before.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, NOTES_TEST_TEXT); //set Notes text to NOTES_TEST_TEXT

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);  //Commit Changes
		// After the second commit the app is back on the container prompt, which ends one query
		// cycle.
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER); //Check If container prompt is accessible
		logOut();
	}

	/**
	 * Checks the grounded walk order in block C06 of YRD1121: after starting at C060101, each Next
	 * must show the stack name built in the loops. Sections 01 to 29 alternate direction over the
	 * odd columns 01 to 27, so the walk covers 29 × 14 = 406 stacks and its last comparison is
	 * C062927, followed by one more Next that is not checked.
	 */
	public void testGroundedTraversalMAHBlockC06()
	{
		//Start by logging as Admin
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121" ); //LOG into YRD1121

		//Check that Yard Inventory is present
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
		// The Grounded button on the app's main screen leads to the grounded position prompt, form
		// YINVGroundedPosition.
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button

		//Check that Grounded Button is present
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL)); //Check If Grounded Button is accessible
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL); //Submit grounded button

		//Check that Grounded Position, Is Position Reversed, Move with Men Working, Home Button  are Present
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED); //Check If Is Position Reversed checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING); //Check If Move with Men Working checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON); //Check If Home button is available

		// Starting at C060101.1 makes the first screen show C060101, which is the first name the
		// loop expects for section 01, column 01.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1"); //set grounded position to C060101.1
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send


		final String block = "C06";
		// DecimalFormat("00") pads to at least two digits: 1 becomes "01" and 27 stays "27", so
		// the built names such as C060103 match the seven-character names on screen.
		DecimalFormat dcf = new DecimalFormat("00"); //Used format to have a consistent length value

		//Used for loop to go through each section and column
		for (int i = 1; i <= 29; i++)
		{
			// The section text for i = 1 is "01", giving names that start with C0601.
			String section = dcf.format(i); //Formatted value of section (adds zero in front if value is less than 10)

			//Determining if section is odd or even
			int val = i % 2;
			// The remainder of i divided by 2 picks the direction: i = 1 gives 1 and ascending
			// columns, i = 2 gives 0 and descending columns, so section 02 starts at C060227.
			if (val == 1) //Odd section - move left to right
			{
				// j runs over odd columns only, stepping by 2 from 01 to 27, which gives 14 stacks
				// per section; the test expects Next to skip the even column numbers the same way.
				for (int j = 1; j <= 27; j += 2)
				{
					String col = dcf.format(j); //Formatted Column value

					String currPos = block + section + col;
					// Logged before the comparison, so the last "Current Pos" line in the log is
					// the stack that failed.
					LOGGER.info("Current Pos = " + currPos);
					// getStackNameFromResponse reads the first bold text of the current response;
					// the built name is the expected value, so a failure shows it against the
					// screen's name.
					assertEquals(currPos, getStackNameFromResponse());
					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
			else    //Even section - move right to left
			{
				// Even sections go back down: j = 27, 25, ... 1, so after C060127, the end of
				// section 01, Next is expected to show C060227 rather than C060201.
				for (int j = 27; j >= 1; j -= 2)
				{
					String col = dcf.format(j); //Formatted Column value

					String currPos = block + section + col;
					LOGGER.info("Current Pos = " + currPos);
					assertEquals(currPos, getStackNameFromResponse());
					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
		}//End (for loop)
		logOut();
	}

	/**
	 * Checks that Back from the grounded stack screen returns to the position prompt and that a
	 * fresh Send then Next works: C060101.1 shows C060101, Back, Send again, Next shows C060103,
	 * Back again. It then logs out and in again and checks only that the Yard Inventory button is
	 * there.
	 */
	public void testBackButtonFromGroundedInventoryMAH()
	{
		//Start by logging as Admin
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121" ); //LOG into YRD1121

		//Check that Yard Inventory is present
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button

		//Check that Grounded Button is present
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL)); //Check If Grounded Button is accessible
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL); //Submit grounded button

		//Check that Grounded Position, Is Position Reversed, Move with Men Working, Home Button  are Present
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED); //Check If Is Position Reversed checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING); //Check If Move with Men Working checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON); //Check If Home button is available

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1"); //set grounded position to C060101.1
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send

		//TODO: Check block name is sent as C06 from the web ui

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		// assertMetafieldsValue compares the field's shown value with the text; for the entered
		// C060101.1 the stack name field must read C060101.
		assertMetafieldsValue("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060101"); //Check that value for stack name is C060101

		// Back on the stack screen must return to the position prompt, which the next assertion
		// checks through the YINV_POS field.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button

		//Check if the previous page (Grounded Position) is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1"); //set grounded position to C060101.1
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send
		// Send then Next moves one stack on from C060101; as in the C06 walk, the next stack is
		// column 03, not 02.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON); //Next button

		assertMetafieldPresent("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		// C060103 here matches the second name of section 01 in the full C06 walk.
		assertMetafieldsValue("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103"); //Check that value for stack name is C060103

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		logOut();

		// The second login at the same scope checks only that the app button is available again
		// after logOut; the test ends without pressing it.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121" ); //LOG into YRD1121
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
	}

	/**
	 * Enters "A34324" at YRD1121 and expects the Send to be rejected; the whole JSF validation
	 * text is matched, and it names YRD1121, the yard of the login.
	 */
	public void testInvalidGroundedPositionMAH()
	{
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121" ); //LOG into YRD1121

		//Check that Yard Inventory is present
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button

		//Check that Grounded Button is present
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL)); //Check If Grounded Button is accessible
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL); //Submit grounded button

		//Check that Grounded Position, Is Position Reversed, Move with Men Working, Home Button  are Present
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED); //Check If Is Position Reversed checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING); //Check If Move with Men Working checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON); //Check If Home button is available

		// Any text the grounded prompt cannot resolve to a position in the yard leads to the
		// validation message checked below.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "A34324"); //set grounded position to an invalid position
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send

		//Check if Error message is generated for invalid Position
		assertJsfValidation("Invalid position: A34324 is not a valid position within YRD1121."); //Check if Error message is in JSF validation
	}

	/**
	 * On the wheeled screens at YRD1131 the zone "R01" shows the range R01001~R01006 as one page,
	 * and Back returns to the position prompt. Entering the first slot R01001.001 and pressing
	 * Next shows R01007~R01012, so each wheeled page covers six positions and Next moves on by
	 * six.
	 */
	public void testBackButtonFromWheeledInventory()
	{
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131" ); //LOG into YRD1131

		//Check that Yard Inventory is present
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button

		//Check that Wheeled Button is present
		assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL)); //Check If Wheeled Button is accessible
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL); //Submit wheeled button

		//Check that Wheeled Position, Is Position Reversed, Home Button are Present
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Wheeled Position input is available
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED); //Check If Is Position Reversed checkbox is available
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON); //Check If Home button is available

		// A zone name without a slot is accepted by the wheeled prompt and opens the first page of
		// that zone.
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01"); //set wheeled position to zone
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send


		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		// On wheeled screens the stack name field holds a range, first and last position joined by
		// "~".
		assertMetafieldsValue("YINVWheeledPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006"); //Check that value for stack name is R01 Zone location Range

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button

		//Check if the previous page (Wheeled Position) is available
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Wheeled Position input is available

		// A full slot inside the first page opens that same page, so Next from it must show the
		// second page.
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01001.001"); //set wheeled position to R01001.001 location
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON); //Next button

		assertMetafieldPresent("YINVWheeledPos",InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		// The second page starts at R01007, six positions after R01001.
		assertMetafieldsValue("YINVWheeledPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01007~R01012"); //Check that value for stack name is R01007~R01012 location

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Wheeled Position input is available
		logOut();
	}// End of back button from wheeled inventory

	/**
	 * Waits five seconds, logs in at MYIWTS_YRD and walks block E from E205A with Next, comparing
	 * the stack name field with "E" + section + column letter. Sections run over odd numbers from
	 * 205 to 261 and then from 299 to 347; direction follows the count of visited sections held in
	 * k, not the section number.
	 */
	public void notestGroundedTraversalGCTBlockE205()
	{
		//Sleep for about 5 seconds
		try{ Thread.sleep(5000); }catch (InterruptedException ex){/*Do nothing*/}

		//Start by logging as Admin
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "MYIWTS_FCY", "MYIWTS_YRD" ); //LOG into MYIWTS_YRD

		//Check that Yard Inventory is present
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button

		//Check that Grounded Button is present
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL)); //Check If Grounded Button is accessible
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL); //Submit grounded button

		//Check that Grounded Position, Is Position Reversed, Move with Men Working, Home Button  are Present
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED); //Check If Is Position Reversed checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING); //Check If Move with Men Working checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON); //Check If Home button is available

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E205A"); //set grounded position to E205A.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send


		final String block = "E";
		DecimalFormat dcf = new DecimalFormat("00"); //Used format to have a consistent length value

		// k starts at 1 and grows once per section; i starts odd and moves in steps of 2, so i is
		// always odd and could not pick the direction itself.
		int k = 1;//counting the index of sections

		for (int i = 205; i <=347; i += 2)
		{
			//Skip sections 263 to 297
			if (i == 263)
			{
				// When i reaches 263 it is set to 299 and that value is used in this pass; the
				// loop's i += 2 then goes on to 301. The first range gives (261 − 205) / 2 + 1 =
				// 29 sections and the second (347 − 299) / 2 + 1 = 25, 54 in all.
				i = 299;
			}

			// DecimalFormat("00") sets only a minimum of two digits, so the three-digit sections
			// keep every digit: 205 becomes "205".
			String section = dcf.format(i); //Formatted value of section (adds zero in front if value is less than 10)

			//Determining if section is odd or even
			int val = k % 2;
			// With k = 1 for section 205 the first section goes up from A, matching the start at
			// E205A.
			if (val == 1) //Odd section - move left to right  - A to I
			{
				// Codes 65 to 73 give nine columns per section.
				for (int j = 65; j <= 73; j++)
				{
					// The cast turns the code into its letter, so j = 65 gives "A" and the first
					// name E205A.
					String col = String.valueOf((char)j);

					String currPos = block + section + col;
					LOGGER.info("Current Pos = " + currPos);

					//Check for stack name returned in response
					assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
					// Unlike the C06 walk, this walk reads the YINV_STACK_NAME field on form
					// YINVGroundedPos instead of the bold text of the response.
					assertMetafieldsValue("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, currPos);

					//pressing Next button
					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
			else    //Even section - move right to left - I to A
			{
				for (int j = 73; j >= 65; j--)
				{
					String col = String.valueOf((char)j);

					String currPos = block + section + col;
					LOGGER.info("Current Pos = " + currPos);

					//Check for stack name returned in response
					assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
					assertMetafieldsValue("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, currPos);

					//pressing Next button
					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
			k++;//counting the index of sections, since 'i' advances by 2 and skips some sections
		}//End (for loop)
		logOut();
	}

	/**
	 * Walks a whole block at YRD1131 without hard-coded names: the expected order comes from the
	 * yard's bin model, sections sorted by row index and stacks in each section by column index,
	 * ascending in odd-counted sections and descending in even ones.
	 */
	public void testGroundedTraversalAGWBlockBG()
	{
		//Start by logging as Admin
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131" ); //LOG into YRD1131

		//Check that Yard Inventory is present
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button

		//Check that Grounded Button is present
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL)); //Check If Grounded Button is accessible
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL); //Submit grounded button

		//Check that Grounded Position, Is Position Reversed, Move with Men Working, Home Button  are Present
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED); //Check If Is Position Reversed checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING); //Check If Move with Men Working checkbox is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON); //Check If Home button is available

		// 300B01.A is both the screen's start position and the bin looked up below, so the first
		// expected name is the stack containing it.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "300B01.A"); //set grounded position to 300B01.A
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send

		//Open hibernate to look up the stacks
		_argoTestCase.startHibernateAtYard1131();		//start hibernate of operator at YRD1131

		// bin stays null until the lookup succeeds; a failed lookup ends the test through fail
		// before bin is used.
		AbstractBin bin = null;
		try
		{
			// The yard utilities come from the Roastery bean registry under the name
			// "argoYardUtils".
			IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
			// The position text is resolved in yard 1131's test user context for
			// EquipBasicLengthEnum.BASIC20.
			bin = yardUtils.getPersistentYardBin(_argoTestCase.getTestUserContextAtYrd1131(), "300B01.A", EquipBasicLengthEnum.BASIC20);
		}
		catch (Exception ex)
		{
			fail("300B01.A is not a valid bin." + ex.getMessage());
		}

		// The block is taken from the bin, so every section of that block is walked, not only the
		// one holding 300B01.
		AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin); //gets the block for current bin
		// Sections are the block's descendants of bin type "ABM_SECTION"; sorting them with
		// RowIndexComparator fixes the order in which sectionIndex counts them.
		List<AbstractBin> sections = block.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));
		// Collections.sort changes the list in place, so secItr below visits the sections in row
		// order.
		Collections.sort(sections, new BinModelHelper.RowIndexComparator());

		// downcast turns the AbstractBin into an AbstractSection so section methods such as
		// getMaxColumn can be called; every section and stack below is downcast the same way.
		AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(sections.get(0), AbstractSection.class);
		List<AbstractBin> stacks = section.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
		// numCols, lastCol and numSections describe only the first sorted section and the block
		// and go to the log; the walk recounts the stacks of each section, so sections of
		// different widths are handled.
		int numCols = stacks.size();
		long lastCol = section.getMaxColumn();
		int numSections = sections.size();

		// These counts are logged at error level, so they appear with the INFO setting made in
		// setUp.
		LOGGER.error("numSections = " + numSections);
		LOGGER.error("numCols = " + numCols);
		LOGGER.error("lastCol = " + lastCol);


		// The raw Iterator returns Object, which is cast back to AbstractBin before the downcast.
		Iterator secItr = sections.iterator(); //Iterator through all sections

		// sectionIndex counts from 1, so the first sorted section is walked by ascending column
		// index.
		int sectionIndex = 0;  //counter of current section
        while (secItr.hasNext())
		{
			sectionIndex++;
			// Each section is downcast before its stacks are looked up, as for the first section
			// above.
			AbstractSection currSection = (AbstractSection) HibernateApi.getInstance().downcast((AbstractBin)secItr.next(), AbstractSection.class);
			stacks = currSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));

			// Stacks of bin type "ABM_STACK" are sorted by column index, the order Next is
			// expected to follow within a section.
			Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
			int stackSize = stacks.size();

			int traversalDirection = (sectionIndex % 2);
			if (traversalDirection == 1)  //Odd Section left to right
			{
				for (int k = 0; k < stackSize; k++)
				{
					AbstractStack currStack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get(k), AbstractStack.class);
					// getAbnName gives the stack name stored in the bin model, which must equal
					// the bold stack name on the screen.
					String currStackName = currStack.getAbnName();
					LOGGER.info("Current Pos = " + currStackName);

					// The model's name is the expected value; a failure shows which stack the
					// screen showed instead.
					assertEquals(currStackName, getStackNameFromResponse());

					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
			else  //Even Section - Right to Left
			{
				// Even-counted sections run from the last sorted stack down to index 0, so l
				// starts at stackSize − 1, the highest column index.
				for (int l = stackSize - 1; l >= 0; l--)
				{
					AbstractStack currStack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get(l), AbstractStack.class);
					String currStackName = currStack.getAbnName();
					LOGGER.info("Current Pos = " + currStackName);

					assertEquals(currStackName, getStackNameFromResponse());

					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
		}//End (while loop)
		// The yard 1131 session opened before the lookup stays open through the whole screen walk,
		// because the section and stack lookups inside the loop run in it; it is ended before
		// logOut.
		_argoTestCase.endHibernate();     //hibernate for logged in yard
		logOut();
	}
	/**
	 * Fixed id for the overhanger tests; cleanUpMahTestYardUnit purges units with this id.
	 */
	private static String TEST_OVERHANGER_UNIT_ID = "MYIOVHR001";


	/**
	 * Verifies that an overhanging container placed in a block with the same 20' and 40'
	 * bin names is shown again at its position after paging to the next stack and back.
	 */
	public void testCTRPlacementInAGWBlockWithSame20And40BinNames(){
		// The container and its in-yard visit are created in a yard 1131 session that ends before
		// login, so the screens run after the unit exists. A BizViolation from creation ends the
		// test through fail.
		_argoTestCase.startHibernateAtYard1131();
		Unit unit = null;
		try {
			// findOrCreateTestContainer reuses the container record if it already exists; ISO code
			// "4200" is used for it.
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}
		// The session is ended before login, so no Hibernate session stays open while the screens
		// run.
		_argoTestCase.endHibernate();

		// The login uses YRD1131, the same yard in which the unit was just created.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "300B01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		// Typing the id in CTR_NBR1 at the first stack places the unit there once committed.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		// Commit saves the grounded page and keeps the grounded screen open, so Next and Prev can
		// follow.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Next then Prev leaves the stack and comes back, so the last assertion reads the page as
		// reloaded after the commit.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// CTR_NBR1 must still show the overhanger id after the page is reloaded.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
	}


	/** Scenario 1: Overhanger Container Qtor-MAH flow
	 */
	public void testOverHangerCtrMAH() {

		// Same create-then-place pattern at YRD1121 in block C06: Send at C060101.1 and Next reach
		// C060103, where the unit goes into CTR_NBR1 and is committed. Next to C060105 and Prev
		// back to C060103 must show it still in CTR_NBR1; cleanUpMahTestYardUnit runs before
		// logOut.
		_argoTestCase.startHibernateAtYard1121();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}

		_argoTestCase.endHibernate();

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Next from the start stack C060101 reaches C060103, the stack used for placement here.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		// The id goes into the first container field of C060103.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		// C060105 follows C060103, two columns on, as in the C06 walk.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		// Cleanup runs inside the test while still logged in; tearDown runs the same cleanup once
		// more.
		cleanUpMahTestYardUnit();

		logOut();
	}



	/**
	 * Scenario 2: Move a container from top of the stack to bottom of the stack, mulitple locations,
	 * going from forward to reverse etc
	 */
	public void testCtrMoveFromTopOfStackToBottomOfStackMAH() {
		// Places the unit in CTR_NBR1 at C060103, then moves it to CTR_NBR3 of the same stack,
		// checking each commit by paging to C060105 and back. The second half starts again from
		// Home with IS_POS_REVERSED set, checks that Send plus Next still reaches C060103 with the
		// unit in CTR_NBR3, and moves it back to CTR_NBR1.
		_argoTestCase.startHibernateAtYard1121();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}
		_argoTestCase.endHibernate();

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		// The stack screen is expected to show three container fields, CTR_NBR1 to CTR_NBR3, for
		// C060103.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// All three fields are checked before any is written, so a missing field fails before data
		// change.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);

		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");

		// Both fields change before the single commit, so the unit leaves CTR_NBR1 and appears in
		// CTR_NBR3 in one update.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, "");
		// TEST_OVERHANGER_UNIT_ID is typed into the third field on the same page as the blanking
		// of the first.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		// After the move CTR_NBR3 must show the id once the page is reloaded through Next and
		// Prev.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);

		// Back from the stack screen returns to the position prompt, where the Home button is
		// checked and pressed to reach the app's main buttons.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);

		// Home is pressed by its caption, leading back to the screen with the Grounded button.
		jsfSubmitButtonWithLabel("Home");

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		// IS_POS_REVERSED is set to Boolean.TRUE before Send; the assertions that follow expect
		// the same stacks, C060103 then C060105, as without it.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED,
				Boolean.TRUE);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		// With the reversed flag set, the unit must still be read in CTR_NBR3, where the earlier
		// commit put it.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);

		// The second move clears CTR_NBR3 and fills CTR_NBR1 in one commit, reversing the first
		// move.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		// Cleanup runs before logOut, inside the test.
		cleanUpMahTestYardUnit();

		logOut();
	}


	/**
	 * Move a container from bottom of the stack to top of the stack, mulitple locations,
	 * going from forward to reverse etc
	 */
	public void testCtrMoveFromBottomOfStackToTopOfStackMAH() {
		// Mirror of the previous test: the unit first goes into CTR_NBR3 at C060103 and is then
		// moved to CTR_NBR1, with paging to C060105 and back after each commit. The reversed pass
		// from Home checks it is still in CTR_NBR1 and commits the same field values once more.
		_argoTestCase.startHibernateAtYard1121();
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_OVERHANGER_UNIT_ID, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create overhanger unit", unit);
		} catch (BizViolation bizViolation) {
			fail(bizViolation.getMessage());
		}
		_argoTestCase.endHibernate();

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);

		// The first placement is in the third container field of C060103.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		// At C060105 only the presence of CTR_NBR2 is checked; no value is asserted for that
		// stack.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3,
				TEST_OVERHANGER_UNIT_ID);

		// CTR_NBR3 is blanked and CTR_NBR1 takes the id in the same commit, moving the unit from
		// field 3 to field 1.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		// placing back for moving from the top of the stack
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		// Back returns to the position prompt, where the Home button must be present.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);

		// Home is pressed by caption to restart the grounded flow with the reversed flag.
		jsfSubmitButtonWithLabel("Home");
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1");
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED,
				Boolean.TRUE);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		// On the reversed pass CTR_NBR3 is set to "" and CTR_NBR1 to the id it already shows; the
		// checks after paging expect the unit still in CTR_NBR1.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "");
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060105");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103");
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1,
				TEST_OVERHANGER_UNIT_ID);

		cleanUpMahTestYardUnit();

		logOut();
	}
	/**
	 * CV_ID, LINE_ID and TEST_CTR serve the vessel tests: a vessel visit for line APL and a
	 * container stowed on it. cleanUpMahTestYardUnit purges TEST_CTR and the visits with CV_ID.
	 */
	private static String CV_ID = "BRATV999";
	private static String LINE_ID = "APL";
	private static String TEST_CTR = "BRATCTR0001";

	/**
	 * Enters the id "XXXX" in CTR_NBR3 at stack A141501 of YRD1121 and expects the commit to be
	 * rejected with "Unit XXXX is not in Yard".
	 */
	public void testInvalidUnitPlacedInGroundedInventory() {

		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		//assert check
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// A141501.3 opens the stack A141501, whose name is asserted before the container field is
		// used.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "A141501.3");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//get stack name
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "A141501");
		//assert check
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		// "XXXX" is typed into the third container field; no unit with that id is created by this
		// test.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "XXXX");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The whole validation text is matched, so it must name the typed id exactly.
		assertJsfValidation("Unit XXXX is not in Yard");
		logOut();
	}
	public void testInvalidPositionUpdate() {
		// One-element arrays hold values set inside the lambdas, which can only capture
		// effectively final locals; the vessel visit and equipment type are read from them after
		// the session ends.
		final CarrierVisit[] cv = new CarrierVisit[1];
		final EquipType[] eqtyp2200 = new EquipType[1];

		// sessionForYard1131().throwIfError().invokeRunnable runs the lambda in a yard 1131
		// session and rethrows an error from it, so a setup failure stops the test here.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(()->{
			cv[0] = _helper.createTestVesselVisit(CV_ID, LINE_ID);
			// The new vessel visit for line APL is arrived at the facility before a unit is stowed
			// on it.
			cv[0].arriveToFacility(null);

			// The 2200 equipment type supplies both the type id and the tare weight used in the
			// stowplan below.
			eqtyp2200[0] = EquipType.findEquipType("2200");
		});

		// A second session purges leftovers of TEST_CTR from earlier runs.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(TEST_CTR);
			// Stack 339A01's status is set to a single space, so the later tier checks start from
			// that status value.
			setStackStatus("339A01", " ");
		});

		//stow test container
		new FinderQuery();

		// The field changes describe an import, empty (MTY) unit of type 2200 on the inbound
		// vessel visit, with the tare weight as goods-and-container weight and fixed arrival slot,
		// line operator and ports of loading and discharge.
		FieldChanges stowChanges = new FieldChanges();
		// The inbound vessel is given by the visit details' gkey, while the declared inbound
		// fields use the visit id and the visit gkey.
		stowChanges.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv[0].getCvCvd().getCvdGkey());
		stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
		stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv[0].getCvGkey());
		stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, TEST_CTR);
		stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200[0].getEqtypId());
		// The arrival slot "123456" is a fixed stowage position on the vessel for this test unit.
		stowChanges.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
		stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "APL");
		stowChanges.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		stowChanges.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200[0].getEqtypTareWeightKg());
		stowChanges.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
		stowChanges.setFieldChange(UnitField.UNIT_POL_ID, "KAH");
		stowChanges.setFieldChange(UnitField.UNIT_POD_ID, "LAX");

		// The request runs in yard 1131's test user context, outside any session opened by this
		// test.
		BizRequest stowRequest = new BizRequest(_helper.getTestUserContextAtYrd1131());
		CrudOperation crud = new CrudOperation(null, 2, "Unit", stowChanges, null);
		stowRequest.addCrudOperation(crud);
		BizResponse stowResponse;
		// "invEnterStowplan" creates the unit from the field changes; it then sits on the vessel,
		// which the mobile screens below must refuse to move.
		stowResponse = CrudDelegate.executeBizRequest(stowRequest, "invEnterStowplan");
		MessageCollector msgCollector = stowResponse.getMessageCollector();
		// A non-null collector holding an error ends the test with all collected messages; a null
		// collector is taken as success.
		if (msgCollector != null && msgCollector.hasError()) {
			fail(msgCollector.getMessages().toString());
		}

		// Login at YRD1131, the yard where stack 339A01 and the zone R01 used below are looked up.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		//assert check
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
		//update position
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		// While the unit is still on the vessel, a yard position set from the unit screen must be
		// refused; the same message is expected below from the grounded and wheeled screens.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The message names TEST_CTR, BRATCTR0001, and its current carrier type.
		assertJsfValidation("Invalid position update. Unit BRATCTR0001 is on VESSEL");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		jsfSubmitButtonWithLabel("Home");

		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// M27A01.A opens the grounded screen; Next then shows M27B01, where the vessel unit is
		// typed into CTR_NBR1.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "M27A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// The grounded commit is refused with the same "is on VESSEL" text as the unit screen.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		//get stack name
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "M27B01");
		//assert check
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("Invalid position update. Unit BRATCTR0001 is on VESSEL");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		jsfSubmitButtonWithLabel("Home");

		assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);

		// On the wheeled screen the zone R01 opens page R01001~R01006, with six container fields.
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//get stack name
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
		//assert check
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
		// The vessel unit goes into slot field 3 of the wheeled page, and the commit is refused
		// the same way.
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("Invalid position update. Unit BRATCTR0001 is on VESSEL");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		jsfSubmitButtonWithLabel("Home");

		// move the test unit into the yard directly
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
			// The unit is moved into the yard directly, outside the screens: the active unit for
			// TEST_CTR in the thread complex is found through the "unitFinder" bean.
			UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
			// findActiveUnit takes the complex and the equipment record found by the full id.
			Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(TEST_CTR));
			assertNotNull("Unit is null", unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("Ufv is null", ufv);

			try {
				// The yard position for 339A01.A is built in the session's yard for
				// EquipBasicLengthEnum.BASIC20; a BizViolation from it or from rectify fails the
				// test inside the lambda.
				LocPosition locPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "339A01.A", null, EquipBasicLengthEnum.BASIC20, true);
				RectifyParms parms = new RectifyParms();
				// RectifyParms carries the target transit state S40_YARD and the new position;
				// rectify applies both to the active facility visit.
				parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
				parms.setPosition(locPos);
				// From here on the mobile position updates are checked against the stack's tiers,
				// as the next error messages show, instead of the vessel rule.
				ufv.rectify(parms);
			} catch (BizViolation inBizViolation) {
				fail("Error: " + inBizViolation.getMessage());
			}

		});
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//update position
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		// Tier E is typed while the stack status is a single space.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.E");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The refused commit keeps the unit screen open, so the next entry is typed on the same
		// form.
		assertJsfValidation("Invalid tier code: E is not valid in block 339A01 of yard YRD1131.");

		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		// Tier C is accepted, and the commit returns to the container prompt checked next.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.C");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// check unit move on to screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// The status is changed in its own yard 1131 session between two screen actions; the unit
		// screen already open then gets tier D refused and tier B accepted under the new status
		// value.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> setStackStatus("339A01", " 3        "));
		//update position
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.D");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Tier D is refused under the status written just before.
		assertJsfValidation("Invalid tier code: D is not valid in block 339A01 of yard YRD1131.");
		// Tier B is accepted, which returns to the container prompt, so the unit is queried again
		// below.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.B");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// check unit move on to screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
		// This Send opens the unit screen again; the seven verify calls below run one after
		// another on it, each setting one status character and expecting tier A to be refused with
		// the screen left open.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		/** Verify the yard position against each stack status */
		verifyYardPosWithStackStatus('R');
		// Each call writes the status in its own yard 1131 session before the screen commit.
		verifyYardPosWithStackStatus('X');
		verifyYardPosWithStackStatus('H');
		verifyYardPosWithStackStatus('B');
		verifyYardPosWithStackStatus('A');
		verifyYardPosWithStackStatus('P');
		verifyYardPosWithStackStatus('T');
		// With the status back to a single space, tier A is accepted and the app returns to the
		// container prompt, ending the tier checks.
		_helper.sessionForYard1131().throwIfError().invokeRunnable(() -> setStackStatus("339A01", " "));
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.A");
		// This commit is expected to succeed, unlike the seven tier A commits before it.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// check unit move on to screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		/** Clean up */
		_argoTestCase.startHibernateAtYard1131();
		// TEST_CTR is purged here in a yard 1131 session; the CV_ID visit is left for tearDown's
		// cleanup.
		_helper.purgeUnitsByEqId(TEST_CTR);
		_argoTestCase.endHibernate();
	}
	/**
	 * Each master id ending in 01 or 02 is paired with the payload id with the same ending in the
	 * bundling tests.
	 */
	private static String TEST_BDL_MASTER_UNIT_ID1 = "MYIBDLMST01";
	private static String TEST_BDL_PAYLOAD_UNIT_ID1 = "MYIBDLPYL01";
	private static String TEST_BDL_MASTER_UNIT_ID2 = "MYIBDLMST02";
	private static String TEST_BDL_PAYLOAD_UNIT_ID2 = "MYIBDLPYL02";

	/**
	 * Builds two bundles at YRD1131 and places master 1 on page R01001~R01006 and master 2 on page
	 * R01007~R01012. It then uses master 1's bundle screen to replace payload 1 with master 2 and
	 * checks the result on the bundle screen and on page two.
	 */
	public void testBundlingInWheeledInventory() {
		_argoTestCase.startHibernateAtYard1131();

		// Four units: unit1 and unit3 are masters, unit2 and unit4 their payloads.
		Unit unit1 = null, unit2 = null, unit3 = null, unit4 = null;
		
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID1, ufv);		
			unit1 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID1, unit1);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID1, ufv);		
			unit2 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID1, unit2);
			// attachPayload is given the payload unit's equipment, found by id through
			// getUnitEquipment, and makes it a payload of unit1.
			unit1.attachPayload(unit2.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID1).getUeEquipment());

			ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID2, ufv);		
			unit3 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID2, unit3);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID2, ufv);		
			unit4 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID2, unit4);
			// The second bundle is built the same way, master 2 carrying payload 2's equipment.
			unit3.attachPayload(unit4.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID2).getUeEquipment());
			
		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		// All four units and both bundles exist before the session ends and the login starts.
		_argoTestCase.endHibernate();
				
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		assertTrue("Yard Inventory is not accessible",  jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Wheeled button is not accessible",  jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);		

		// The zone R01 opens the first wheeled page.
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
		
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		
		// On wheeled screens the bold stack name is the page's range, read the same way as the
		// grounded stack names.
		String stackName = getStackNameFromResponse();
		assertEquals("R01001~R01006", stackName);

		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
		
		// Master 1 goes into the first container field of page one.
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		// The commit stays on the wheeled page, so Next moves straight to page two.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("R01007~R01012", stackName);

		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5); 
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
		// Master 2 goes into the first container field of page two.
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		// Prev and Next between the two pages reload each page so the checks below read what the
		// commits stored.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("R01001~R01006", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// Page one's CTR_NBR1 must show master 1 after the reload.
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("R01007~R01012", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID2);
		
		// BUNDLE_BUTTON1 is expected next to field 1, which holds master 2 with its payload.
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		stackName = getStackNameFromResponse();
		assertEquals("R01001~R01006", stackName);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");

		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		// Opens the bundle screen for the unit in field 1 of page one, master 1.
		jsfSubmitButton("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		// The first bundle entry shows payload 1, attached during setup.
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_PAYLOAD_UNIT_ID1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6);
		
		// Clearing the first entry and typing master 2 into the second changes master 1's bundle
		// in one commit.
		setMetafieldValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, "");
		setMetafieldValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2, TEST_BDL_MASTER_UNIT_ID2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The commit is checked with assertJsfValidation and an empty expected text.
		assertJsfValidation("");
		
		// Should return to Wheeled Position screen and display the 1st of the stack.
		stackName = getStackNameFromResponse();
		// The commit returns to page one of the wheeled screen.
		assertEquals("R01001~R01006", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		jsfSubmitButton("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		// Reopened, the bundle screen lists master 2 in the first entry, though it was typed into
		// the second.
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_MASTER_UNIT_ID2);
		// Committing the bundle screen unchanged is checked the same way as the first bundle
		// commit.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		stackName = getStackNameFromResponse();
		assertEquals("R01007~R01012", stackName);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// Page two's CTR_NBR1, which held master 2, now shows payload 2.
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_PAYLOAD_UNIT_ID2);
		
		// Purge test containers.
		_argoTestCase.startHibernateAtYard1131();
		// The four ids are purged in yard 1131; tearDown's cleanUpMahTestYardUnit purges them
		// again in a yard 1121 session.
		_helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID1);
		_helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID1);
		_helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID2);
		_helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID2);
		_argoTestCase.endHibernate();
	}
	
	/**
	 * The grounded version at YRD1121: master 1 goes into CTR_NBR1 at C060101 and master 2 into
	 * CTR_NBR2 at C060103, and each field shows its own bundle button. Master 1's bundle screen is
	 * emptied with Clear, master 2 is typed in the second entry and committed; afterwards master 2
	 * is master 1's first bundle entry and C060103's CTR_NBR2 shows payload 2.
	 */
	public void testBundlingInGroundedInventoryMAH() {
		_argoTestCase.startHibernateAtYard1121();
		Unit unit1 = null, unit2 = null, unit3 = null, unit4 = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID1, ufv);		
			unit1 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID1, unit1);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID1, ufv);		
			unit2 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID1, unit2);
			// Payload 1's equipment is attached to master 1 within the same setup session.
			unit1.attachPayload(unit2.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID1).getUeEquipment());

			ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_MASTER_UNIT_ID2, ufv);		
			unit3 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle master unit "+TEST_BDL_MASTER_UNIT_ID2, unit3);
			
			ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID2, "4200");
			ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv for "+TEST_BDL_PAYLOAD_UNIT_ID2, ufv);		
			unit4 = ufv.getUfvUnit();
			assertNotNull("cannot create bundle payload unit "+TEST_BDL_PAYLOAD_UNIT_ID2, unit4);
			unit3.attachPayload(unit4.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID2).getUeEquipment());
			
		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		_argoTestCase.endHibernate();
		
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

		assertTrue("Yard Inventory is not accessible",  jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Wheeled button is not accessible",  jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		// The Grounded button is checked and pressed here, leading to the grounded prompt.
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
		
		// A stack name without a tier suffix, C060101, opens the grounded screen at that stack.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		String stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2); 
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3); 
		
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		
		stackName = getStackNameFromResponse();
		// Next from C060101 reaches C060103, two columns on.
		assertEquals("C060103", stackName);

		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		
		// Master 2 goes into the second container field here, unlike the wheeled test, which used
		// field 1 on both pages.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, TEST_BDL_MASTER_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);
		
		stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		// BUNDLE_BUTTON1 is expected next to master 1 in field 1.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				
		stackName = getStackNameFromResponse();
		assertEquals("C060103", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, TEST_BDL_MASTER_UNIT_ID2);
		// Bundle buttons follow the field index: master 2 sits in CTR_NBR2, so BUNDLE_BUTTON2 is
		// checked.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON2);

		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);

		stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		// Opens master 1's bundle screen from the grounded page.
		jsfSubmitButton("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_PAYLOAD_UNIT_ID1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4);
		
		// Clear empties the bundle form instead of blanking the first entry by hand as the wheeled
		// test does.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_CLEAR);
		
		// Master 2 is typed into the second bundle entry after the form is cleared.
		setMetafieldValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2, TEST_BDL_MASTER_UNIT_ID2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The commit is checked with assertJsfValidation and an empty expected text, as in the
		// wheeled test.
		assertJsfValidation("");
		
		// Should return to Grounded Position screen and display the 1st of the stack.
		stackName = getStackNameFromResponse();
		assertEquals("C060101", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_BDL_MASTER_UNIT_ID1);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		jsfSubmitButton("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1);
		assertMetafieldPresent("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
		// After the commit, master 1's first bundle entry holds master 2.
		assertMetafieldsValue("YINVBundles", InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, TEST_BDL_MASTER_UNIT_ID2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("");
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
		stackName = getStackNameFromResponse();
		assertEquals("C060103", stackName);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
		// Next to C060103 shows payload 2 in CTR_NBR2, where master 2 was before.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, TEST_BDL_PAYLOAD_UNIT_ID2);
		
		// Cleanup runs in a yard 1121 session inside the test.
		cleanUpMahTestYardUnit();
	}
    /**
     * TEST_CHS_UNIT_ID is the chassis used with TEST_YARD_UNIT_ID; each CHASSIS_TRACKING pair
     * below joins one container id with one chassis id.
     */
    private static String TEST_CHS_UNIT_ID = "MYITESTCHS01";
    private static String CHASSIS_TRACKING_UNIT_ID1 = "CHSU0000011";
    private static String CHASSIS_TRACKING_CHS_ID1 = "CHSZ1000011";

    /**
     * Bundles payload 1 into master 1, then opens master 1 from the query screen, goes to
     * inspection and its bundle screen MYI009, clears it, sends and commits twice to reach the
     * container prompt. The unit is then reloaded by gkey in a new session and must report no
     * attached payloads.
     */
    public void testUnBundlingInQueryInventoryMAH() {
        _argoTestCase.startHibernateAtYard1121();
        Unit unit1 = null;
        Unit unit2 = null;

        try {
            Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_MASTER_UNIT_ID1, ufv);
            unit1 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle master unit " + TEST_BDL_MASTER_UNIT_ID1, unit1);

            // Create the unit to serve as a payload
            ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
            ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_PAYLOAD_UNIT_ID1, ufv);
            unit2 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle payload unit " + TEST_BDL_PAYLOAD_UNIT_ID1, unit2);

            // Now bundle them.
            unit1.attachPayload(unit2.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID1).getUeEquipment());

        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        // The setup session ends with the bundle in place, before any screen runs.
        _argoTestCase.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");
        // Login at YRD1121, where the bundle was created.
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible",
                jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        // Send Container ID
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_BDL_MASTER_UNIT_ID1);
        // Send opens the unit screen for master 1.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Container details Screen.
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
        // The unit screen is checked for the notes, chassis, genset and inspection button fields
        // before the inspection screen is opened by caption.
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON);
        // The caption "Inspection" is passed directly instead of INSPECTION_BUTTON_LABEL; both
        // hold the same text.
        jsfSubmitButtonWithLabel("Inspection");

        // Bundling button
        assertStaticMetafieldsPresent("MYI002");
        // The bundle button sits on the static form MYInspButtons, shown with the inspection form
        // MYI002.
        assertStaticMetafieldsPresent("MYInspButtons");
        // MY_B_D_L_BUTTON opens the bundle form MYI009.
        jsfSubmitButton("MYInspButtons",InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);

        // Bundling screen
        assertStaticMetafieldsPresent("MYI009");
        // Clear removes payload 1 from the bundle form before Send.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_CLEAR);
        // Send Container ID
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        // Submit Container Record
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        // Two commits are pressed in a row; the test expects to end on the container prompt after
        // them.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // assertStaticMetafieldsPresent checks the prompt form as a whole rather than one field.
        assertStaticMetafieldsPresent("YINVContainerPrompt");

        _argoTestCase.startHibernateAtYard1121();
        // unit1 came from a session that has ended, so only its gkey is used; Unit.hydrate loads
        // the unit in the new session to read getAttachedPayloadCount.
        unit1 = Unit.hydrate(unit1.getUnitGkey());
        // A count of 0 shows the payload was detached by the screen commits.
        assertEquals("Unbundling did not work for Unit " + TEST_BDL_MASTER_UNIT_ID1, 0, unit1.getAttachedPayloadCount());
        _argoTestCase.endHibernate();

        // Cleanup runs in a yard 1121 session after the check's session has ended.
        cleanUpMahTestYardUnit();

    }

    /**
     * This test case is for Bundling from Mobile
     */
    public void testBundlingInQueryInventoryMAH() {

        // Same path as the unbundling test but with no payload attached in setup: payload 1's id
        // is typed into MY_BUNDLE_I_D1 on MYI009, and after Send and two commits master 1 must
        // report exactly one attached payload.
        _argoTestCase.startHibernateAtYard1121();

        Unit unit1 = null;
        Unit unit2 = null;

        try {
            Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_MASTER_UNIT_ID1, ufv);
            unit1 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle master unit " + TEST_BDL_MASTER_UNIT_ID1, unit1);

            // Create the unit to serve as a payload
            ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
            ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_PAYLOAD_UNIT_ID1, ufv);
            unit2 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle payload unit " + TEST_BDL_PAYLOAD_UNIT_ID1, unit2);

        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        _argoTestCase.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible",
                jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        // Send Container ID
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_BDL_MASTER_UNIT_ID1);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Container details Screen.
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON);
        jsfSubmitButtonWithLabel("Inspection");

        // Bundling button
        assertStaticMetafieldsPresent("MYI002");
        assertStaticMetafieldsPresent("MYInspButtons");
        jsfSubmitButton("MYInspButtons",InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);

        // Bundling screen
        assertStaticMetafieldsPresent("MYI009");
        // The payload id goes into the first bundle entry of form MYI009.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, TEST_BDL_PAYLOAD_UNIT_ID1);

        // Send Container ID
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        // Submit Container Record
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        // As in the unbundling test, two commits are pressed in a row before the container prompt
        // is checked.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertStaticMetafieldsPresent("YINVContainerPrompt");

        _argoTestCase.startHibernateAtYard1121();
        // The unit is reloaded by gkey in a new session, as in the unbundling test.
        unit1 = Unit.hydrate(unit1.getUnitGkey());
        // A count of 1 shows the payload typed on the bundle form was attached.
        assertEquals("Unbundling did not work for Unit " + TEST_BDL_MASTER_UNIT_ID1, 1, unit1.getAttachedPayloadCount());
        _argoTestCase.endHibernate();

        // Clean up
        cleanUpMahTestYardUnit();

    }

    /**
     * Test case for WheeledContainer cycle.
     * In yard Inventory move CHASSIS to its own container cycle
     */
    public void testMoveCHSToOwnUnit() {
        // Both ids are purged in a session of their own, ended before the unit and chassis are
        // created in a second session.
        _argoTestCase.startHibernateAtYard1131();
        _helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
        _helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID);
        _argoTestCase.endHibernate();

        // Create a unit with Chassis attached
        _argoTestCase.startHibernateAtYard1131();

        Unit unit = null;

        try {
            // The container uses ISO code "D40H" here, created at yard 1131.
            Container ctr = _helper.findOrCreateTestContainer(TEST_YARD_UNIT_ID, "D40H");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);
            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

            // The chassis is found or created with type "C40" and DataSourceEnum.TESTING, then
            // attached to the container's unit as its carriage.
            Chassis chs = Chassis.findOrCreateChassis(TEST_CHS_UNIT_ID, "C40", DataSourceEnum.TESTING);
            assertNotNull("Cannot create CHS " + TEST_CHS_UNIT_ID, chs);

            //attach chs with the test unit.
            unit.attachCarriage(chs);

            // The unit is reloaded by gkey and its carriage unit equipment read, which checks the
            // attachment; the chassis id is upper-cased before comparison with TEST_CHS_UNIT_ID.
            unit = (Unit) HibernateApi.getInstance().load(Unit.class, unit.getUnitGkey());
            UnitEquipment chsUe = unit.getUnitCarriageUe();
            assertNotNull("CHS " + TEST_CHS_UNIT_ID + " not attached to Unit " + TEST_YARD_UNIT_ID, chsUe);
            // Both the null check and the id check use the same message, so a failure of either
            // names the chassis and the container.
            assertEquals("CHS " + TEST_CHS_UNIT_ID + " not attached to Unit " + TEST_YARD_UNIT_ID, TEST_CHS_UNIT_ID, chsUe.getUeEquipment().getEqIdFull().toUpperCase());
        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        _argoTestCase.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Wheeled button is not accessible",
                jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);

        // Select R01 yard position
        setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
        // Send with the zone R01 opens the first wheeled page.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Six container fields, CTR_NBR1 to CTR_NBR6, are checked on the first page.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5);
        // The container will go into the sixth field, which pairs with the chassis field CHS6 read
        // later.
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);

        //Enter test unit in CTR position 6
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6, TEST_YARD_UNIT_ID);

        // Submit
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // Next Screen
        jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
        // Next then Prev reloads page one, so the checks after them read what the commit stored.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01007~R01012");
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);

        // Go back to R01001~R01006
        jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);
        // The reloaded page one is R01001~R01006 again.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
        // CTR_NBR6 shows the container, and CHS6, the chassis field paired with it, shows the
        // chassis attached to that unit.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6, TEST_YARD_UNIT_ID);
        // Chassis attached to CHS6 position should be populated
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CHS6, TEST_CHS_UNIT_ID);

        // Now move the chassis to its own unit. I.e., blank out the value in CHS6, and enter it in CTR position 4.
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CHS6, "");
        // Clearing CHS6 and typing the chassis id into CTR_NBR4 in one commit takes the chassis
        // off the container and places it in slot field 4 as an entry of its own.
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, TEST_CHS_UNIT_ID);

        // Submit
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // In the db. Make sure that the CHS got moved to its own unit
        _argoTestCase.startHibernateAtYard1131();
        // The unit is loaded by gkey in a new yard 1131 session, and getUnitCarriageUe must be
        // null.
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unit.getUnitGkey());
        // The move is checked on the container's unit. No carriage equipment on it means the
        // chassis is no longer carried by it.
        assertNull("CHS " + TEST_CHS_UNIT_ID + " was not detached from Unit " + TEST_YARD_UNIT_ID, unit.getUnitCarriageUe());

        // Purge them.
        _argoTestCase.endHibernate();
        // Both ids are purged in a separate session after the check's session ends.
        _argoTestCase.startHibernateAtYard1131();
        _helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
        _helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID);
        _argoTestCase.endHibernate();
    }

    /**
     * 1) Create a container Unit
     * 2) Create Wheeled UFV (For Chassis)
     * 3) Go to Query Mode and scan Container Id (Unit Id)
     * 4) Enter/Scan Chassis Id and COMMIT
     * Verify the chassis UFV is active
     */
    public void testYardInventoryQueryModeChassisMarriage() {
        // Purge runs in a yard 1111 session before the creating session starts.
        _helper.startHibernateAtYard1111();
        _helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID1);
        _helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID1);
        _helper.endHibernate();

        // Container and chassis are created in one session; createInYardUfv on the chassis gives
        // it its own yard visit.
        _helper.startHibernateAtYard1111();
        Unit unit = null;
        Chassis chs = null;
        Container ctr = null;
        Long chsGkey = null;

        try {
            // The container uses ISO code "D40" here.
            ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID1, "D40");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);
            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

            // Create the chassis
            chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID1, "C40", DataSourceEnum.TESTING);
            assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID1, chs);

            // create the wheeled UFV
            ufv = _helper.createInYardUfv(chs);
            // chsGkey records the chassis equipment gkey; the check at the end finds the chassis
            // unit through a query on UNIT_ID instead.
            chsGkey = chs.getEqGkey();

        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        _helper.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
        // Login at YRD1111, the yard of the setup session.
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible",
                jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        // Prompt Container
        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

        // Send Container ID
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);
        // Send opens the unit screen for the container.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Edit Container Record
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
        // The chassis id goes into the unit screen's chassis field, YINV_UNIT_C_H_S.
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID1);

        // Submit Container Record
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // Restoring to initial state after marriage: Verify Prompt Container
        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

        // Logging out before the database check keeps the screen session out of the reads that
        // follow.
        logOut();

        // In the db.
        _helper.startHibernateAtYard1111();
        // Finds units whose UNIT_ID equals the chassis id, returning primary keys only.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit");
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
        // findPrimaryKeysByDomainQuery returns Serializable keys, converted below to Long through
        // their text.
        Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        _helper.endHibernate();

        // At least one such unit must exist; when there are several, the first key returned is
        // used.
        assertTrue(units.length > 0);
        UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");

        // The key's text is parsed with Long.valueOf, which throws NumberFormatException for
        // non-numeric text.
        Long chsUpdatedGkey = Long.valueOf(units[0].toString());

        _helper.startHibernateAtYard1111();
        // The chassis unit is hydrated in a new yard 1111 session.
        Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
        // getUfvForFacilityNewest picks the chassis unit's newest visit at the session's thread
        // facility; its states are read after endHibernate.
        UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        _helper.endHibernate();

        //verify chassis ufv is in active state.
        String state = ufvChsUnit.getUfvVisitState().getName();
        String transit = ufvChsUnit.getUfvTransitState().toString();
        // The assertion compares the visit state with UnitVisitStateEnum.ACTIVE.
        assertEquals("Chassis " + ufvChsUnit + " is not active!: " + ufvChsUnit.getUfvVisitState(), ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
    }
	/**
	 * Ids 2 and 3 serve the divorce test and the grounded marriage test, each test with its own
	 * container and chassis pair.
	 */
	private static String CHASSIS_TRACKING_UNIT_ID2							= "CHSU0000022";
	private static String CHASSIS_TRACKING_UNIT_ID3							= "CHSU0000033";
	private static String CHASSIS_TRACKING_CHS_ID2							= "CHSZ1000022";
	private static String CHASSIS_TRACKING_CHS_ID3							= "CHSZ1000033";
	
    /**
     * Tests divorcing a chassis from a container in Yard Inventory.
     */
	public void testYardInventoryChassisDivorce() {
		
		// Purge runs in a yard 1111 session before setup.
		_helper.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID2);
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID2);
		_helper.endHibernate();

		_helper.startHibernateAtYard1111();
        Unit unit = null;
		Chassis chs = null;
		Container ctr = null;
		Long chsGkey = null;
        try {
            ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID2, "D40");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);

            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

			chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID2, "C40", DataSourceEnum.TESTING);
			assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID2, chs);

			// createInYardUfv on the chassis gives it its own unit and yard visit.
			ufv = _helper.createInYardUfv(chs);
			// A unit with the chassis id must exist before the screens run; its key is kept in
			// chsGkey.
			DomainQuery dq = QueryUtils.createDomainQuery("Unit");
			dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID2));
			Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
      assertTrue(units.length > 0);

			// The key's text is parsed with Long.valueOf, as in the marriage test.
			chsGkey = Long.valueOf(units[0].toString());

        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        _helper.endHibernate();

		// Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		// The first login marries the chassis to the container; the second login, below, divorces
		// it.
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// Set container
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Commit
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// The chassis id goes into the unit screen's chassis field for the marriage.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID2);

		// The commit returns to the container prompt, checked next.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Back on the prompt screen, so the commit was processed
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// Logging out ends the first screen session; the divorce starts from a fresh login.
		logOut();

		// Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// Set container
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID2);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Commit with an empty chassis to divorce it
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// Committing the chassis field as "" divorces the chassis from the container.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, "");

		// The commit returns to the container prompt, as for the marriage.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Back on the prompt screen, so the commit was processed
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		logOut();

		_helper.startHibernateAtYard1111();

		// The query for units with the chassis id is run after both screen sessions.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID2));
		Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		_helper.endHibernate();

		// After the divorce exactly one unit may carry the chassis id.
		assertTrue(units.length == 1);

		// That unit's key is parsed with Long.valueOf and hydrated in a new session.
		Long chsUpdatedGkey = Long.valueOf(units[0].toString());

		_helper.startHibernateAtYard1111();

		Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
		// The newest visit at the thread facility is taken for the state check.
		UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		_helper.endHibernate();

		String ufvVState = ufvChsUnit.getUfvVisitState().getName();
		String ufvTState = ufvChsUnit.getUfvTransitState().toString();

		// The chassis unit's newest visit must be ACTIVE after the divorce.
		assertEquals("Chassis with ufv " + ufvChsUnit + " is still retired after divorce! Current V-State: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
	}
	
	   /**
     * Tests marrying a chassis to a container and then divorcing it in Yard Inventory.
     */
	public void testYardInventoryChassisMarriageDivorce() {
		
		// Runs marriage and divorce in one test, with the same query and check after each: the
		// chassis unit's newest visit must be ACTIVE after the marriage and after the divorce, and
		// after the divorce exactly one unit must carry the chassis id.
		_helper.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID1);
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID1);
		_helper.endHibernate();

		_helper.startHibernateAtYard1111();
        Unit unit = null;
		Chassis chs = null;
		Container ctr = null;
		Long chsGkey = null;
        try {
            ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID1, "D40");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);

            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

			chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID1, "C40", DataSourceEnum.TESTING);
			assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID1, chs);

			// The chassis gets its own yard visit, and a unit with its id must then exist.
			ufv = _helper.createInYardUfv(chs);
			DomainQuery dq = QueryUtils.createDomainQuery("Unit");
			dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
			Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            assertTrue(units.length > 0);

			chsGkey = Long.valueOf(units[0].toString());

        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        _helper.endHibernate();

		// log on
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// open Yard Inventory menu item
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// submit query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// read the prompt screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);

		// SEND
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Marriage
		// read the confirm screen
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// The chassis id goes into the chassis field for the marriage.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID1);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// return to the prompt screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// log off
		logOut();

		// connect to database
		_helper.startHibernateAtYard1111();

		// After the marriage the units with the chassis id are queried by primary key.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
		Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		// disconnect from database
		_helper.endHibernate();

		// At least one unit must carry the chassis id after the marriage.
		assertTrue(units.length > 0);
		UnitFinder finder = (UnitFinder)Roastery.getBean("unitFinder");

		Long chsUpdatedGkey = Long.valueOf(units[0].toString());

		// connect to database again
		_helper.startHibernateAtYard1111();

		// The first key is hydrated in a new session to read its newest facility visit.
		Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
		UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		// disconnect from database again
		_helper.endHibernate();

		String ufvVState = ufvChsUnit.getUfvVisitState().getName();
		String ufvTState = ufvChsUnit.getUfvTransitState().toString();

		// The visit must be ACTIVE after the marriage.
		assertEquals("Chassis " + ufvChsUnit + " is not active!: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
		
		// Divorce
		// log in again
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// open Yard Inventory menu item
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// submit query
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

		// read the prompt screen
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);

		// SEND
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// read the confirm screen
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		// The chassis field is committed as "" for the divorce.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, "");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// return to the prompt screen

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// log off
		logOut();

		// connect to database once again
		_helper.startHibernateAtYard1111();

		// The query is rebuilt after the divorce, so it finds the unit that carries the chassis id
		// at that point.
		dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
		units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		// disconnect from database yet again
		_helper.endHibernate();

		// After the divorce exactly one unit may carry the chassis id.
		assertTrue(units.length == 1);

		chsUpdatedGkey = Long.valueOf(units[0].toString());

		// connect again
		_helper.startHibernateAtYard1111();

		// The unit found after the divorce is hydrated and its newest visit read.
		chsUnit = Unit.hydrate(chsUpdatedGkey);
		ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		// ...and disconnect again and again
		_helper.endHibernate();

		ufvVState = ufvChsUnit.getUfvVisitState().getName();
		ufvTState = ufvChsUnit.getUfvTransitState().toString();

		// The visit must still be ACTIVE after the divorce.
		assertEquals("Chassis with ufv " + ufvChsUnit + " is still retired after divorce! Current V-State: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
	}

    /**
     * Tests marrying a chassis to a grounded container in grounded mode.
     */
	public void testYardInventoryGroundedModeChassisMarriage() {

		// Purge runs in a yard 1111 session before setup.
		_helper.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID3);
		_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID3);
		_helper.endHibernate();

		_helper.startHibernateAtYard1111();
		Unit unit = null;
		Chassis chs = null;
		Container ctr = null;
		Long chsGkey = null;
		try {
			ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID3, "D40");
			// createInYardUfv with a position places the container at E01C.1, so the grounded
			// screen for stack E01C shows it in CTR_NBR1.
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr, "E01C.1");
			assertNotNull("cannot create test ufv", ufv);

			unit = ufv.getUfvUnit();
			assertNotNull("cannot create yard unit", unit);

			chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID3, "C40", DataSourceEnum.TESTING);
			assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID3, chs);

			// The chassis gets its own yard visit, without a position given.
			ufv = _helper.createInYardUfv(chs);

			chsGkey = chs.getEqGkey();

		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		_helper.endHibernate();

		// Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Grounded
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// Prompt Screen.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);

		// The stack name E01C without a tier suffix opens its grounded screen.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E01C");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Grounded Screen.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
		// CTR_NBR1 must show the container placed at E01C.1 in setup.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, CHASSIS_TRACKING_UNIT_ID3);

		// Click Query to open the unit
		jsfSubmitButton("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1);

		// YINV_QUERY_BUTTON1 opens the unit screen for the unit in field 1.
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S);
		// The chassis field starts as "" before the marriage.
		assertMetafieldsValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, "");
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID3);
		// A commit from a unit opened off the grounded screen returns to the grounded screen, not
		// to the container prompt.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Back on the grounded screen, so the commit was processed
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);

		logOut();

		_helper.startHibernateAtYard1111();

		// Units with the chassis id are queried after logout.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID3));
		Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		_helper.endHibernate();

		assertTrue(units.length > 0);
		UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");

		Long chsUpdatedGkey = Long.valueOf(units[0].toString());

		_helper.startHibernateAtYard1111();

		Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
		UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

		_helper.endHibernate();

		String ufvVState = ufvChsUnit.getUfvVisitState().getName();
		String ufvTState = ufvChsUnit.getUfvTransitState().toString();

		// The chassis unit's newest visit must be ACTIVE after the marriage from the grounded
		// screen.
		assertEquals("Chassis " + ufvChsUnit + " is not active!: " + ufvChsUnit.getUfvVisitState(),
				ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
	}

	/**
	 * Tests commit to go to current page in Yard Inventory.
	 */
	public void testCommitStayOnSamePageYI() {
		// Create test data.
		_argoTestCase.startHibernateAtYard1131();

		// Creates a "D40H" unit at yard 1131, enters it in CTR_NBR1 at 300B01.A and commits; the
		// stack screen must stay open with the id still in the field.
		Unit unit = null;
		try {
			// TEST_YARD_UNIT_ID is created at yard 1131 here; tearDown's purge runs in yard 1111
			// and 1121 sessions.
			Container ctr = _helper.findOrCreateTestContainer(TEST_YARD_UNIT_ID, "D40H");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);

			unit = ufv.getUfvUnit();
			assertNotNull("cannot create unit", unit);

		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		// The setup session ends before login.
		_argoTestCase.endHibernate();

		// Log In
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

		// Open Yard Inventory.
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		// Click Yard Inventory to enter
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

		// Click Grounded to query position.
		assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
		// The Grounded button opens the position prompt.
		jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

		// Plain Text - YINV Position Prompt.
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		// Set position value.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "300B01.A");

		// Send to query.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Plain Text. Grounded Query Form
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		// The grounded page for 300B01.A must show the stack name and the first container field.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		// Enter query value into query metafield.
		setMetafieldValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_YARD_UNIT_ID);

		// Send Grounded Query Form
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		// Verify that CTR_NBR1 is present on the grounded page.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		// After the commit the same grounded page is checked again instead of a return to the
		// prompt.
		assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);

		// Verify it still holds the entered unit id.
		assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, TEST_YARD_UNIT_ID);
	}

      /**
       * Gives a chassis to a second container while it is attached to a first one: CNTU041232
       * carries CHS41232, and the chassis id is entered on CNTU041233's unit screen. After the
       * commit the chassis unit must be CNTU041233's carriage unit and CNTU041232 must have none.
       */
      public  void testSwipeChassis(){
            String cntu041232 = "CNTU041232";
            String cntu041233 = "CNTU041233";
            String chs41232 = "CHS41232";
            // All three ids are purged in one yard 1111 session before setup.
            _argoTestCase.startHibernateAtYard1111();
            _helper.purgeUnitsByEqId(cntu041232);
            _helper.purgeUnitsByEqId(cntu041233);
            _helper.purgeUnitsByEqId(chs41232);
            _argoTestCase.endHibernate();

            // Setup, screen walk and checks sit in one try, so a BizViolation at any step ends the
            // test through fail.
            try {
                // The setup session is opened inside the try.
                _argoTestCase.startHibernateAtYard1111();
                Container ctr1 = _helper.findOrCreateTestContainer(cntu041232, "4200");
                UnitFacilityVisit ufv1 = _helper.createInYardUfv(ctr1);
                assertNotNull("cannot create test ufv", ufv1);
                Unit unit1 = ufv1.getUfvUnit();
                assertNotNull("cannot create yard unit", unit1);
                Chassis chs = Chassis.findOrCreateChassis(chs41232, "C40", DataSourceEnum.TESTING);
                assertNotNull("Cannot create chasssis CHS41232", chs);
                // attachCarriage puts the chassis under the first container before the second
                // container is created.
                unit1.attachCarriage(chs);

                Container ctr2 = _helper.findOrCreateTestContainer(cntu041233, "4200");
                UnitFacilityVisit ufv2 = _helper.createInYardUfv(ctr2);
                assertNotNull("cannot create test ufv", ufv2);
                Unit unit2 = ufv2.getUfvUnit();
                assertNotNull("cannot create yard unit", unit2);
               
                // The session ends before login, with the chassis on CNTU041232.
                _argoTestCase.endHibernate();
             
                loginAsForScope("admin", "admin","OPR1","CPX11","FCY111","YRD1111");
                assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
                jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
                assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
                jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

              // The second container is queried by id from the container prompt.
              setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, cntu041233);
              jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

                // Typing the attached chassis into the second container's chassis field moves it
                // on commit.
                setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, chs41232);
                 jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

              // A new yard 1111 session reloads the three units after the commit.
              _argoTestCase.startHibernateAtYard1111();

                // reloadUnitById reads each unit in the new session, so the checks use the state
                // after the commit.
                Unit ctrUnit1 = _helper.reloadUnitById(cntu041232);
                Unit ctrUnit2 = _helper.reloadUnitById(cntu041233);
                Unit chsUnit = _helper.reloadUnitById(chs41232);
                // The chassis unit must equal the carriage unit returned for CNTU041233.
                assertEquals("Chassis not attached to CNTU041233", chsUnit, ctrUnit2.getUnitCarriageUnit());
                // CNTU041232 must have no carriage unit after the commit.
                assertNull("Chassis is still attached to CNTU041232", ctrUnit1.getUnitCarriageUnit());


              _argoTestCase.endHibernate();

            } catch (BizViolation bv) {
                fail(bv.getMessage());

            }
        }

         /**
          * Compares the tier rows shown for two stacks at YRD1121: Y060101 is checked for the
          * first row of tier, container and query fields, C060101 for three rows. Back after the
          * first stack returns to the position prompt for the second entry.
          */
         public void testGroundedTierSize() {

            loginAsForScope("admin", "admin","OPR1","CPX11","FCY112","YRD1121");
            assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
            assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);

            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
            assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
            // Y060101 is entered without a tier suffix.
            setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "Y060101");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
            assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "Y060101");
            // Only the first row's tier, container and query fields are checked for Y060101.
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1);
            // Back returns to the grounded prompt, where the next position is typed.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);


            // C060101 is the first stack of block C06 used throughout the grounded tests.
            setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
            assertMetafieldsValue("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060101");
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1);
            // Rows 2 and 3 must exist for C060101, three rows in all.
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR2);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON2);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_TIER_NBR3);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
            assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_QUERY_BUTTON3);
            // logOut ends the test after the second stack.
            logOut();
        }

         /**
          * Sets the 4200 container's last known position orientation to "Y" in setup, then
          * corrects its position to A080128.1 from the unit screen. The reloaded visit must have
          * that slot and the expected position name, and the most recent UNIT_POSITION_CORRECTION
          * event must carry a POS_ORIENTATION change from "Y" to "U".
          */
         @SuppressWarnings("unchecked")
         public void testPositionNameUpdateFor40FtContainers() {
             String cntrId = "MYIUOVHR001";
             // Purge and creation run in the same yard 1121 session.
             _argoTestCase.startHibernateAtYard1121();
             // The id is purged first, so the new visit's position and events come from this run.
             _helper.purgeUnitsByEqId(cntrId);
             Unit unit = null;
             try {
                 Container ctr = _helper.findOrCreateTestContainer(cntrId, "4200");
                 UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
                 assertNotNull("cannot create test ufv", ufv);
                 // The last known position of the new in-yard visit is read back from the visit.
                 LocPosition locPosition = ufv.getUfvLastKnownPosition();
                 // The orientation is changed on that position object inside the setup session;
                 // the event check below expects "Y" as the previous value.
                 locPosition.setPosOrientation("Y");

             } catch (BizViolation e) {
                 fail(e.getMessage());
             }
             // The session ends before login.
             _argoTestCase.endHibernate();

             loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");

             assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
             jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
             assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
             jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
             assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
             setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYIUOVHR001");
             jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

             assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
             assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
             // A080128.1 is typed into the unit screen's position field and committed.
             setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "A080128.1");
             jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

             // A new yard 1121 session reloads the visit by container id.
             _argoTestCase.startHibernateAtYard1121();
             // reloadUfvById returns the visit whose position is checked next.
             UnitFacilityVisit ufv1 = _helper.reloadUfvById("MYIUOVHR001");
             // The slot must equal the typed text A080128.1.
             assertEquals("Incorrect position updated for 40ftcontainer",
                     "A080128.1", ufv1.getUfvLastKnownPosition().getPosSlot());
             // The position name must equal the full expected string, which differs in form from
             // the slot text.
             assertEquals("Incorrect 20ft position slot name updated for 40ftcontainer",
                     "Y-YRD1121-A08.01.28.1", ufv1.getUfvLastKnownPosition().getPosName());
             unit = ufv1.getUfvUnit();
             // The "eventManager" bean looks up events recorded for the unit.
             EventManager em = (EventManager) Roastery.getBean("eventManager");
             // resolveIEventType turns the enum into the EventType that getMostRecentEventByType
             // needs.
             EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_POSITION_CORRECTION);
             // The most recent event of that type for the reloaded unit is the one created by the
             // commit above.
             Event event = em.getMostRecentEventByType(resolvedEventType, unit);
             assertNotNull("Expecting UNIT_POSITION_CORRECTION event", event);
             Set<EventFieldChange> evntChanges = event.getEvntFieldChanges();
             assertTrue(!evntChanges.isEmpty());
             EventFieldChange orientationEvntFc = null;
             // The loop scans the event's field changes for the first whose metafield id equals
             // POS_ORIENTATION's field id and stops there.
             for (EventFieldChange evntFc : evntChanges) {
                 if (ArgoField.POS_ORIENTATION.getFieldId().equals(evntFc.getMetafieldId())) {
                     orientationEvntFc = evntFc;
                     break;
                 }

             }
             // A missing orientation change fails here, before the values are read.
             assertNotNull(orientationEvntFc);
             assertNotNull(orientationEvntFc.getNewVal());
             assertNotNull(orientationEvntFc.getPrevVal());
             // The new orientation value must be "U" and the previous one the "Y" written in
             // setup.
             assertEquals("U", orientationEvntFc.getNewVal());
             assertEquals("Y", orientationEvntFc.getPrevVal());

             assertNotNull("Expecting UNIT_POSITION_CORRECTION event", event);
             _argoTestCase.endHibernate();

         }

         /**
          * Drives the grounded update request directly. Three 2200 containers get yard visits at
          * YRD1111. The first request lists units 1 and 2 as both old and new for positions E02.1
          * and E02.2, and both visits must then be marked verified. The second sends unit 3 and
          * null as the new list for the same positions; units 1 and 2 must lose the flag and unit
          * 3 must have it.
          */
         public void testUfvVerifiedYardPosition() {

             String cntrId1 = "MYIUOYAR001";
             String cntrId2 = "MYIUABCT002";
             String cntrId3 = "MYIURETT003";
             // The visit gkeys are kept because every check hydrates the visits in a later
             // session.
             Long[] ufvGkeys = new Long[3];

             // oldCtrList, newCtrList and newCtrList1 are sent with posList as arrays of the same
             // length, two entries each.
             List<String> oldCtrList = new ArrayList<String>();
             List<String> newCtrList = new ArrayList<String>();
             List<String> newCtrList1 = new ArrayList<String>();
             List<String> posList = new ArrayList<String>();

             // Purge and creation run in one yard 1111 session.
             _argoTestCase.startHibernateAtYard1111();

             _helper.purgeUnitsByEqId(cntrId1);
             _helper.purgeUnitsByEqId(cntrId2);
             _helper.purgeUnitsByEqId(cntrId3);

             Unit unit1 = null;
             Unit unit2 = null;
             Unit unit3 = null;
             UnitFacilityVisit ufv1 = null;
             UnitFacilityVisit ufv2 = null;
             UnitFacilityVisit ufv3 = null;

             try {
                 // All three containers use ISO code "2200".
                 Container ctr1 = _helper.findOrCreateTestContainer(cntrId1, "2200");
                 Container ctr2 = _helper.findOrCreateTestContainer(cntrId2, "2200");
                 Container ctr3 = _helper.findOrCreateTestContainer(cntrId3, "2200");

                 ufv1 = _helper.createInYardUfv(ctr1);
                 // Java assert statements run only when the JVM has assertions enabled; the JUnit
                 // assertNotNull checks below run in every case.
                 assert (ufv1 != null);
                 // correctPosition builds a yard position for E02.1 with the visit's basic length;
                 // it needs the session's thread yard, which is why it is called here.
                 correctPosition("E02.1", ufv1);
                 ufvGkeys[0] = ufv1.getUfvGkey();

                 ufv2 = _helper.createInYardUfv(ctr2);
                 assert (ufv2 != null);
                 correctPosition("E02.2", ufv2);
                 ufvGkeys[1] =ufv2.getUfvGkey();

                 ufv3 = _helper.createInYardUfv(ctr3);
                 assert (ufv3 != null);
                 correctPosition("E02.3", ufv3);
                 ufvGkeys[2] = ufv3.getUfvGkey();

                 unit1 = ufv1.getUfvUnit();
                 unit2 = ufv2.getUfvUnit();
                 unit3 = ufv3.getUfvUnit();

                 assertNotNull("cannot create overhanger unit", unit1);
                 assertNotNull("cannot create overhanger unit", unit2);
                 assertNotNull("cannot create overhanger unit", unit3);

                 // Units 1 and 2 form the old list for the two positions.
                 oldCtrList.add(unit1.getUnitId());
                 oldCtrList.add(unit2.getUnitId());

                 newCtrList.add(unit1.getUnitId());
                 newCtrList.add(unit2.getUnitId());

                 newCtrList1.add(unit3.getUnitId());
                 // The null keeps the second new list as long as the old list and the position
                 // list, two entries each.
                 newCtrList1.add(null);

                 // The session ends inside the try, after the lists are filled.
                 _argoTestCase.endHibernate();

             } catch (BizViolation e) {
                 fail(e.getMessage());
             }

             // Positions E02.1 and E02.2 are the two positions the lists refer to.
             posList.add("E02.1");
             posList.add("E02.2");

             // The request carries the three lists as arrays under their metafield ids and runs
             // "invUpdateGroundedInventory" in yard 1111's user context.
             BizRequest request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1111());
             request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), newCtrList.toArray());
             request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), oldCtrList.toArray());
             request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), posList.toArray());
             // A message count of 0 is required from the first request.
             BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateGroundedInventory");
             assertEquals(0, response.getMessageCount());

             _argoTestCase.startHibernateAtYard1111();
             // getUfvVerifiedYardPosition must be true for both visits named in the first new
             // list.
             assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition());
             assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition());
             _argoTestCase.endHibernate();


             // The second request uses the same old list and positions with unit 3 and null as the
             // new entries.
             request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1111());
             // Units 1 and 2 no longer appear in the new list of this request.
             request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), newCtrList1.toArray());
             request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), oldCtrList.toArray());
             request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), posList.toArray());
             response = CrudDelegate.executeBizRequest(request, "invUpdateGroundedInventory");
             assertEquals(0, response.getMessageCount());

             _argoTestCase.startHibernateAtYard1111();
             // Units 1 and 2 must have lost the verified flag after the second request.
             assertFalse(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition());
             assertFalse(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition());

             ufv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);

             // Unit 3, sent in the new list, must have the verified flag.
             assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[2]).getUfvVerifiedYardPosition());
             _argoTestCase.endHibernate();
         }

         /**
          * From the inspection screen, the TMP button opens MYI004 with the powered field, Back
          * returns to the inspection screen with both buttons, and the DMG button opens MYI003
          * with the first damage location field.
          */
         public void testQueryInspectionFlow() {
            String cntrId = "MYIU0142605";
            _argoTestCase.startHibernateAtYard1111();
            // Purge and creation run in one yard 1111 session.
            _helper.purgeUnitsByEqId(cntrId);

            Unit unit = null;
            try {
                Container ctr = _helper.findOrCreateTestContainer(cntrId, "4200");
                UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
                assertNotNull("cannot create test ufv", ufv);
                unit = ufv.getUfvUnit();
                assertNotNull("cannot create overhanger unit", unit);
            } catch (BizViolation e) {
                fail(e.getMessage());
            }
            _argoTestCase.endHibernate();

            loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

            assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
            assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
            assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
            setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, cntrId);
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
            // The unit screen must offer the Inspection button before it is pressed.
            assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
            jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL);
            assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1); // check the seal1 field
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
            // MY_T_M_P_BUTTON on form MYInspButtons opens form MYI004.
            jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
            assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);
            // Back from MYI004 returns to the inspection form MYI002.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

            assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1); // check the seal1 field
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
            assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
            // MY_D_M_G_BUTTON opens form MYI003, whose first damage location field is checked.
            jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
            assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);
         }


    /**
     * Enters only the digits "0150264" of LGKU0150264 in CTR_NBR3 of the first R01 page; after
     * commit the field must show the full id.
     */
    public  void testUpdateContainerProvidingDigitsInWheeledPosition(){
        String ctrId = "LGKU0150264";
        // ctrNo holds the container id without its four letters.
        String ctrNo = "0150264";
        _argoTestCase.startHibernateAtYard1131();
        _helper.purgeUnitsByEqId(ctrId);
        _argoTestCase.endHibernate();


        _argoTestCase.startHibernateAtYard1131();
        Unit unit = null;
        try {
            Container ctr = _helper.findOrCreateTestContainer(ctrId, "D40H");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);
            unit = ufv.getUfvUnit();
            assertNotNull("cannot create unit", unit);
        } catch (BizViolation e) {
            fail(e.getMessage());
        }
        _argoTestCase.endHibernate();
        loginAsForScope("admin", "admin","OPR1","CPX11","FCY113","YRD1131");

        assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
        assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);
        assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS);
        assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
        assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
        setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
        // Only the digits are typed into the third container field.
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, ctrNo);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
        // After commit the field must show the full id LGKU0150264.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, ctrId);
    }
	/**
	 * Makes stack E04K obsolete, then walks the grounded inventory screens through the neighbouring
	 * stacks E05K, E03K and E02K. The bin is made active again afterwards.
	 */
	public void testYardInvFlowBetweenDifferentHeightedStacks() {
		// A one-element array lets the lambda store the bin and lets finally reach it to make it
		// active again.
		final AbstractBin[] bin = new AbstractBin[1];
		bin[0] = null;

		try {
			// The bin is looked up and deleted in a yard 1111 session before any screen runs.
			_helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
				IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
				// E04K is resolved in yard 1111's test user context for
				// EquipBasicLengthEnum.BASIC20.
				bin[0] = yardUtils.getPersistentYardBin(_argoTestCase.getTestUserContextAtYrd1111(), "E04K", EquipBasicLengthEnum.BASIC20);
				assertNotNull("Stack E04K not exists", bin[0]);
				// HibernateApi delete on the bin must leave it OBSOLETE, which the next assertion
				// checks, rather than removing it.
				HibernateApi.getInstance().delete(bin[0]);
				assertTrue(LifeCycleStateEnum.OBSOLETE.equals(bin[0].getLifeCycleState()));
			});
			// Each of E05K, E03K and E02K is opened from a fresh grounded prompt, reached through
			// Menu and the app button; the stacks next to the obsolete E04K must still open.
			loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
			assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
			assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
			// E05K is entered first, the stack on one side of E04K.
			setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E05K");
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
			assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
			// Menu leaves the grounded screen for the main menu, where the app button is pressed
			// again.
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_MENU);
			jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
			assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
			setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E03K");
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
			assertMetafieldPresent("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_MENU);
			jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
			assertTrue("Grounded button is not accessible", jsCanFindButtonWithLabel(GROUNDED_BUTTON_LABEL));
			jsfSubmitButtonWithLabel(GROUNDED_BUTTON_LABEL);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
			assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
			// E02K is sent last; no assertion follows this Send.
			setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "E02K");
			jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		} finally {
			_helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
				// Setting the life cycle state to ACTIVE undoes the delete made at the start.
				bin[0].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertTrue("Cannot make bin active", LifeCycleStateEnum.ACTIVE.equals(bin[0].getLifeCycleState()));
			});
		}
	}

	/**
	 * For CNTU0011224, "001122", the six digits right after the letters, must open the unit
	 * screen, while "011224", the last six digits, must be refused as not in the yard.
	 */
	public void testYardInvQueryWithSixDigits() {
		String cntrId = "CNTU0011224";
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(cntrId);
		});
		// The second session purges again before creating the container.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(cntrId);
			Unit unit = null;
			try {
				Container ctr = _helper.findOrCreateTestContainer(cntrId, "4200");
				UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
				assertNotNull("cannot create test ufv", ufv);
			} catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}
		});
		//login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

		// "001122" is sent from the container prompt.
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "001122");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		// "011224" is sent from the container prompt after Back.
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "011224");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// The refusal text names the six digits exactly as typed.
		assertJsfValidation("Unit 011224 is not in Yard");

	}

	/**
	 * Marries the chassis and sets the heap area "CFS" as position in one commit from the unit
	 * screen; the container's reloaded visit must have "CFS" as slot.
	 */
	public void testYardInventoryQueryModeChassisMarriageToHeapArea() {
		// "CFS" is used both to build a yard position in setup and as the position typed on the
		// unit screen.
		String heapArea = "CFS";
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID1);
			_helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID1);
		});
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			Unit unit = null;
            Chassis chs = null;
            Container ctr = null;
            Long chsGkey = null;
            try {
				//Creating a Container
				ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID1, "D40");
				UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
				assertNotNull("cannot create test ufv", ufv);
				unit = ufv.getUfvUnit();
				assertNotNull("cannot create yard unit", unit);
                //Creating CHS
                chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID1, "C40", DataSourceEnum.TESTING);
				assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID1, chs);
                // The chassis gets its own yard visit.
                ufv = _helper.createInYardUfv(chs);
                chsGkey = chs.getEqGkey();
                // A yard position for "CFS" is built in the setup session for
                // EquipBasicLengthEnum.BASIC40; a BizViolation from it fails the test.
                LocPosition.createYardPosition(ContextHelper.getThreadYard(), heapArea, null, EquipBasicLengthEnum.BASIC40, false);
            } catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}

		});
		//Login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		//Entering container number and sending the query
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		//Unit screen Enter CHS and Position
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
		// The chassis field and the position field are both filled before the one commit.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID1);
		// The heap area name alone is typed as position.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, heapArea);
		//select commit menu button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		//Logout
		logOut();

		// The container's visit is reloaded in a new yard 1111 session after logout.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			UnitFacilityVisit ufv1;
			ufv1 = _helper.reloadUfvById(CHASSIS_TRACKING_UNIT_ID1);
			// The slot must equal "CFS" after the commit.
			assertEquals("Incorrect position updated for 40ftcontainer", heapArea, ufv1.getUfvLastKnownPosition().getPosSlot());

		});


	}

	/**
	 * Enters digits in CTR_NBR3 to place LGKU0184789, then enters the same digits in CTR_NBR4 of
	 * the same page; each commit must show the full id in the field just edited.
	 */
	public void testUpdateCtrProvidingCtrNbrWhichAlreadyExistInWheeledPosition() {
		String ctrId = "LGKU0184789";
		// ctrNo holds the container id without its four letters.
		String ctrNo = "0184789";
		// Purge existing units at yard 1131
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			_helper.purgeUnitsByEqId(ctrId);
		});
		// Create container
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			Unit unit = null;
			try {
				Container ctr = _helper.findOrCreateTestContainer(ctrId, "D40H");
				UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
				assertNotNull("cannot create test ufv", ufv);
				unit = ufv.getUfvUnit();
				assertNotNull("cannot create unit", unit);
			} catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}
		});
		//login
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Wheeled button is not accessible", jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);
		// Wheeled Position
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS);
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_HOME_BUTTON);
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Wheeled position
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
		// The digits go into the third container field first.
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, ctrNo);
		//select commit menu button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Wheeled position
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
		// After the first commit CTR_NBR3 shows the full id.
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, "LGKU0184789");
		//Entering container
		setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, ctrNo);
		//select commit menu button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Wheeled position
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME);
		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
		// After the second commit CTR_NBR4 must show the full id; CTR_NBR3 is not checked again.
		assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, "LGKU0184789");
	}

	/**
	 * Drives the wheeled update request directly for two 2200 containers at YRD1131. The first
	 * request lists both containers in old and new lists with their slots, and both visits must be
	 * marked verified. The second leaves the first container out of the new list, which must clear
	 * its flag while the second keeps it.
	 */
	public void testUfvVerifiedYardPositionOfWheeledPosition() {
		String cntrId1 = "LGKU1189037";
		String cntrId2 = "LGKU2189037";
		String chsId1 = "LGKZ01";
		String chsId2 = "LGKZ02";
        // Only the first two entries of ufvGkeys receive gkeys.
        Long[] ufvGkeys = new Long[3];

        // All four ids are purged in one yard 1131 session before setup.
        _argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			_helper.purgeUnitsByEqId(cntrId1);
			_helper.purgeUnitsByEqId(cntrId2);
			_helper.purgeUnitsByEqId(chsId1);
			_helper.purgeUnitsByEqId(chsId2);
		});
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			Unit unit1 = null;
            Unit unit2 = null;
            Unit unit3 = null;
            UnitFacilityVisit ufv1 = null;
            UnitFacilityVisit ufv2 = null;
            UnitFacilityVisit ufv3 = null;
            try {
				Container ctr1 = _helper.findOrCreateTestContainer(cntrId1, "2200");
                Container ctr2 = _helper.findOrCreateTestContainer(cntrId2, "2200");
                ufv1 = _helper.createInYardUfv(ctr1);
                assert (ufv1 != null);
                // Each visit's gkey is stored as soon as it exists, since the checks hydrate
                // visits in later sessions.
                ufvGkeys[0] = ufv1.getUfvGkey();
                ufv2 = _helper.createInYardUfv(ctr2);
                assert (ufv2 != null);
                ufvGkeys[1] = ufv2.getUfvGkey();
                unit1 = ufv1.getUfvUnit();
                unit2 = ufv2.getUfvUnit();
				assertNotNull("cannot create overhanger unit", unit1);
				assertNotNull("cannot create overhanger unit", unit2);
                // The first chassis uses type "CH40".
                Chassis chs = Chassis.findOrCreateChassis(chsId1, "CH40", DataSourceEnum.TESTING);
				// updateChsSlotLabel("1,2,3,4,5") is set on the CH40 equipment type, the same for
				// both chassis.
				chs.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
                // Only the first chassis is attached, to unit 1.
                unit1.attachCarriage(chs);
                // The second chassis is created but not attached to any unit.
                final Chassis chs1 = Chassis.findOrCreateChassis(chsId2, "CH40", DataSourceEnum.TESTING);
				chs1.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
            } catch (BizViolation bizViolation) {
				fail(bizViolation.getMessage());
			}
        });
		// The request runs in yard 1131's test user context.
		BizRequest request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1131());
		// Container entries are written as id, "/", slot number, e.g. "LGKU2189037/1"; the new
		// list is in the opposite order from the old one while each container keeps its slot.
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new String[]{cntrId2 + "/1", cntrId1 + "/3"});
		// The old list gives container 1 at slot 3 and container 2 at slot 1.
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new String[]{cntrId1 + "/3", cntrId2 + "/1"});
		// Old and new chassis lists are the same, so only the container lists differ.
		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		// Six wheeled positions, R01001.001 to R01006.001.
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new String[]{"R01001.001", "R01002.001", "R01003.001", "R01004.001", "R01005.001", "R01006.001"});
		// "invUpdateWheeledInventory" processes the lists, and a message count of 0 is required.
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateWheeledInventory");
		assertEquals(0, response.getMessageCount());
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			// booleanValue unboxes the verified flag of each hydrated visit for assertTrue.
			assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition().booleanValue());
			assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition().booleanValue());
		});
		//second update leaves the first container out of the new container list
		request = new BizRequest(_argoTestCase.getTestUserContextAtYrd1131());
		// The second request lists only container 2 at slot 1 as new.
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new String[]{cntrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new String[]{cntrId1 + "/3", cntrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new String[]{chsId1, chsId2});
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new String[]{"R01001.001", "R01002.001", "R01003.001", "R01004.001", "R01005.001", "R01006.001"});
		response = CrudDelegate.executeBizRequest(request, "invUpdateWheeledInventory");
		assertEquals(0, response.getMessageCount());
		_argoTestCase.sessionForYard1131().throwIfError().invokeRunnable(() ->{
			// Container 1, left out of the new list, must have lost the verified flag; container 2
			// keeps it.
			assertFalse(UnitFacilityVisit.hydrate(ufvGkeys[0]).getUfvVerifiedYardPosition().booleanValue());
			assertTrue(UnitFacilityVisit.hydrate(ufvGkeys[1]).getUfvVerifiedYardPosition().booleanValue());
		});

	}


    /**
     * Install a custom inventory correction validator, move a container stowed on an arrived vessel visit
     * into the yard through mobile yard inventory, and check that the vessel visit phase becomes WORKING.
     */
    public void testCheckVesselPhaseAfterDischContainerFromArrivedPhaseVessel() {

        // Steps: purge the container and the visits named LGVV01 and blank 339A01's status, create
        // and arrive visit LGVV01, install the Groovy extension from a classpath file under global
        // scope, stow the container on the visit, then set position 339A01 from the unit screen.
        // The visit is hydrated by its saved primary key for the phase check, and finally disables
        // and deletes the extension.
        final String ctrNo = "LGKU00197021";
        final String cvId = "LGVV01";

        final CarrierVisit[] cv = new CarrierVisit[1];
        final EquipType[] eqtyp2200 = new EquipType[1];
        // cvGkey keeps the visit's primary key, so the phase check can hydrate it in a later
        // session.
        final Serializable[] cvGkey = new Serializable[1];

        // extension holds the installed extension for the finally block.
        final Extension[] extension = new Extension[1];
        String extensionName = "CustomInventoryCorrectionValidator";


        // The try covers every step, so finally runs even when setup or a screen step fails.
        try {


            // The purge session removes the container and all visits with id LGVV01 in complex
            // CPX11.
            _helper.sessionForYard1131().throwIfError().invokeRunnable(
                    () -> {

                        //purge container from all vessel visits

                        _helper.purgeUnitsByEqId("LGKU00197021");
                        // purgeAllVisits takes the complex from getCpx11 and the visit id.
                        _helper.purgeAllVisits(_helper.getCpx11(), "LGVV01");

                        //setting the Stack Status to Blank.
                        setStackStatus("339A01", " ");

                    }

            );
            //creating the Vessel visit
            _helper.sessionForYard1131().throwIfError().invokeRunnable(
                    () -> {


                        // The vessel visit for line APL is created in a separate session after the
                        // purge.
                        cv[0] = _helper.createTestVesselVisit("LGVV01", LINE_ID);

                        cv[0].arriveToFacility(null);
                        eqtyp2200[0] = EquipType.findEquipType("2200");
                        // getPrimaryKey returns the key used later by CarrierVisit.hydrate.
                        cvGkey[0] = cv[0].getPrimaryKey();

                    }


            );

            //installing the inventory correction validator extension
            _helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
                        // The script text is read from the classpath file and stored as bytes.
                        String groovyScript = ArgoUtils.loadClasspathFileAsString("testdata/CustomInventoryCorrectionValidator_ARGO_197021.groovy");
                        // createOrUpdate stores the script under the name
                        // "CustomInventoryCorrectionValidator", with the
                        // INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR type id and global scope;
                        // finally later finds it by that name.
                        extension[0] = Extension.createOrUpdate(
                                "CustomInventoryCorrectionValidator",
                                ExtensionLanguageEnum.GROOVY,
                                InventoryExtensionTypes.INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR.getTypeId(),
                                groovyScript.getBytes(),
                                ScopeCoordinates.GLOBAL_SCOPE);
                        // The extension must be enabled right after creation.
                        assertTrue(extension[0].isEnabled());
                    }
            );


            //creating the container with empty status and having Vessel Visit as transit information

            FinderQuery fq = new FinderQuery();
            // The same stowplan field set as in testInvalidPositionUpdate, here for LGKU00197021
            // on visit LGVV01.
            FieldChanges GROOVY_UNIT_STOWPLAN = new FieldChanges();

            GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv[0].getCvCvd().getCvdGkey());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv[0].getCvGkey());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, "LGKU00197021");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200[0].getEqtypId());
            GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "APL");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200[0].getEqtypTareWeightKg());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POL_ID, "KAH");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POD_ID, "LAX");


            final BizRequest inBizRequest = new BizRequest(_helper.getTestUserContextAtYrd1131());

            CrudOperation crud = new CrudOperation(null, 2, "Unit", GROOVY_UNIT_STOWPLAN, null);
            inBizRequest.addCrudOperation(crud);


            // "invEnterStowplan" creates the unit on the vessel from the field changes.
            final BizResponse resp = CrudDelegate.executeBizRequest(inBizRequest, "invEnterStowplan");
            MessageCollector msgCollector = resp.getMessageCollector();

            // A non-null collector holding an error ends the test with its messages.
            if (msgCollector != null && msgCollector.hasError()) {
                fail(msgCollector.getMessages().toString());
            }


            //login
            loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

            // Login at YRD1131, where the stowplan and stack 339A01 belong.
            assertTrue("Yard Inventory is not accessible",
                    jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));

            jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
            assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));

            jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);


            assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
            setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "LGKU00197021");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

            assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));


            assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
            // The position "339A01" names the stack only, with no tier suffix.
            setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01");
            // The commit moves the unit from the vessel to the yard position.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


            // the vessel visit phase should now be WORKING
            _helper.sessionForYard1131().throwIfError().invokeRunnable(
                    () -> {

                        // The visit is hydrated from cvGkey in a new session, so the phase read is
                        // the stored one after the mobile commit.
                        CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
                        // The phase must be CarrierVisitPhaseEnum.WORKING.
                        assertEquals("Carrier visit is not updating with Working ", CarrierVisitPhaseEnum.WORKING, carrierVisit.getCvVisitPhase());

                    }
            );

        } finally {

            // The extension is disabled first and then found by name and deleted, so it does not
            // stay installed for later tests.
            _helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
                assertNotNull(extension[0]);
                // setExtEnabled(false) is checked through isEnabled before the delete.
                extension[0].setExtEnabled(false);
                assertFalse(extension[0].isEnabled());

                // Delete the extension.
                Extension ext = Extension.findExtension(extensionName, ScopeCoordinates.GLOBAL_SCOPE);
                // The extension found by name and global scope must exist before it is deleted.
                assertNotNull(ext);
                // The delete runs in the same yard 1131 session as the disable.
                HibernateApi.getInstance().delete(ext);
            });


        }

    }


    /**
     * Enter an incomplete damage entry through the mobile inspection screen.
     * Check validation result.
     */
    public void testYardInvDamageValidator() {
        // Creates a 4200 container in yard 1111 plus container-class damage type DOOR and
        // component ROOF, opens the damage form through query and inspection, and sends a damage
        // entry with type DOOR, location ROOF and the S1 value "~~ ---- "; the Send must be
        // refused with the incomplete-entry message.
        final String cntrId = "LGKU0225976";
        // ufvGkey keeps the created visit's gkey.
        final Serializable[] ufvGkey = new Serializable[1];//created ufv gkey

        // Purge runs in its own yard 1111 session before setup.
        _argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
                () -> {
                    _helper.purgeUnitsByEqId("LGKU0225976");
                }
        );

        _argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
                () -> {
                    Unit unit = null;
                    try {
                        Container ctr = _helper.findOrCreateTestContainer("LGKU0225976", "4200");
                        UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
                        assertNotNull("cannot create test ufv", ufv);
                        // The gkey is stored as soon as the visit exists.
                        ufvGkey[0] = ufv.getUfvGkey();
                        unit = ufv.getUfvUnit();
                        assertNotNull(unit);
                    } catch (BizViolation e) {
                        this.fail(e.getMessage());
                    }

                    // The unit's active visit must be in transit state S40_YARD after creation.
                    assertTrue(" Yard unit is not created ",
                            UfvTransitStateEnum.S40_YARD.equals(
                                    unit.getUnitActiveUfvNowActive().getUfvTransitState()));

                    // DOOR is created as a container-class damage type and set ACTIVE.
                    EquipDamageType dmgTyp1 = EquipDamageType.findOrCreateEquipDamageType("DOOR", "DOOR", EquipClassEnum.CONTAINER);
                    dmgTyp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    assertNotNull(dmgTyp1);

                    // ROOF is created as a container-class component and set ACTIVE.
                    EqComponent dmgCmp1 = EqComponent.findOrCreateEqComponent("ROOF", "ROOF", EquipClassEnum.CONTAINER);
                    dmgCmp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    assertNotNull(dmgCmp1);

                }
        );


        // Login at YRD1111, where the container was created.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");


        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "LGKU0225976");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
        assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
        // The Inspection button opens the inspection forms, where the damage button sits.
        jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL);


        assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
        // MY_D_M_G_BUTTON opens form MYI003.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

        // point the damage type and component widgets at their LOV collections

        IMetafieldDictionaryScopedProvider mfdp = (IMetafieldDictionaryScopedProvider) _rc.getBean("MetafieldDictionaryProvider");

        // The widget entries come from the metafield dictionary bean; setLovCollectionKey changes
        // them in place.
        GuiWidgetEntry guiDmgTypeWidgetEntry = mfdp.getMetafieldDictionary().findGuiWidgetEntry(InventoryMobileGuiMetafield.MY_DAMAGE_T1);
        assertNotNull(guiDmgTypeWidgetEntry);
        GuiWidgetEntry guiDmgCompWidgetEntry = mfdp.getMetafieldDictionary().findGuiWidgetEntry(InventoryMobileGuiMetafield.MY_DAMAGE_L1);
        assertNotNull(guiDmgCompWidgetEntry);

        // The type widget is given the CTR_DAMAGE_TYPE LOV key and the component widget the
        // CTR_COMPONENT key.
        guiDmgTypeWidgetEntry.setLovCollectionKey(ArgoLovFactory.CTR_DAMAGE_TYPE.getKey());
        guiDmgCompWidgetEntry.setLovCollectionKey(ArgoLovFactory.CTR_COMPONENT.getKey());

        // values maps each damage field's metafield id to the value set on form MYI003.
        Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        // getMobileLov looks up the LOV entries by their shown text "DOOR (DOOR)" and "ROOF
        // (ROOF)".
        MobileLov myDmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR)");
        MobileLov myDmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "ROOF (ROOF)");

        values.clear();
        // The S1 field gets the literal "~~ ---- "; with type DOOR and location ROOF set, Send
        // must return "Incomplete damage entry: ?, DOOR, ROOF".
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, "~~ ---- ");
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
        // setMetafieldValuesInVariform sets all three values on form MYI003 before one Send.
        setMetafieldValuesInVariform("MYI003", values);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // The whole validation text is matched.
        assertJsfValidation("Incomplete damage entry: ?, DOOR, ROOF");


    }


    /**
     * Checks that the unit notes can be saved through mobile yard inventory
     * while the unit sits in a position that is invalid for its stack status.
     */
    public void testUpdateNotesFieldOfUnitWhichInvalidSlot() {

        // The stack status is "3" when the unit is rectified into 339A01.D; the query then shows
        // the unit, tier A is refused under status X, and after the status is changed tier C is
        // refused too. Blanking the position and entering notes commits, and the stored unit
        // remark must equal the notes.
        final String unitNotes = "UNIT NOTES";
        final CarrierVisit[] cv = new CarrierVisit[1];
        final EquipType[] eqtyp2200 = new EquipType[1];
        // The vessel visit with CV_ID is created and arrived in its own yard 1131 session.
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    cv[0] = _helper.createTestVesselVisit(CV_ID, LINE_ID);

                    cv[0].arriveToFacility(null);
                    eqtyp2200[0] = EquipType.findEquipType("2200");
                }


        );

        // A second session purges TEST_CTR and sets 339A01's status to "3".
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    //purge units from previous runs
                    _helper.purgeUnitsByEqId(TEST_CTR);

                    //setting the Stack Status.
                    setStackStatus("339A01", "3");

                }

        );


        // The same stowplan field set as in testInvalidPositionUpdate, for TEST_CTR on the CV_ID
        // visit.
        FinderQuery fq = new FinderQuery();
        FieldChanges GROOVY_UNIT_STOWPLAN = new FieldChanges();

        // The inbound vessel uses the visit details' gkey, as in the other stowplan tests.
        GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv[0].getCvCvd().getCvdGkey());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv[0].getCvGkey());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, TEST_CTR);
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200[0].getEqtypId());
        GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "APL");
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200[0].getEqtypTareWeightKg());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POL_ID, "KAH");
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POD_ID, "LAX");


        final BizRequest inBizRequest = new BizRequest(_helper.getTestUserContextAtYrd1131());

        CrudOperation crud = new CrudOperation(null, 2, "Unit", GROOVY_UNIT_STOWPLAN, null);
        inBizRequest.addCrudOperation(crud);


        // "invEnterStowplan" puts the unit on the vessel.
        final BizResponse resp = CrudDelegate.executeBizRequest(inBizRequest, "invEnterStowplan");

        MessageCollector msgCollector = resp.getMessageCollector();

        if (msgCollector != null && msgCollector.hasError()) {
            fail(msgCollector.getMessages().toString());
        }

        // Login happens before the unit is moved into the yard; the query below runs after the
        // move.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);


        // move the container into the yard ('S40') at position '339A01.D'.
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    // The active unit for TEST_CTR is found through the "unitFinder" bean in the
                    // thread complex.
                    UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
                    Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(TEST_CTR));
                    assertNotNull("Unit is null", unit);
                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull("Ufv is null", ufv);

                    try {
                        // The unit is rectified into the yard at 339A01.D, BASIC20, while the
                        // status is "3".
                        LocPosition locPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "339A01.D", null, EquipBasicLengthEnum.BASIC20, true);

                        RectifyParms parms = new RectifyParms();
                        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                        parms.setPosition(locPos);

                        // rectify applies the S40_YARD transit state and the new position to the
                        // active visit.
                        ufv.rectify(parms);

                    } catch (BizViolation inBizViolation) {
                        this.fail("Error: " + inBizViolation.getMessage());
                    }

                }
        );

        // The Query button is pressed from the screen reached by the app button before the move.
        assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);


        // verifyYardPosWithStackStatus sets status X and expects tier A to be refused, leaving the
        // unit screen open for the next entry.
        verifyYardPosWithStackStatus('X');

        // change the stack status before entering the new position
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> setStackStatus("339A01", " 2        ")

        );

        // The unit screen is still open after the refused commit in the verify call.
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.C");

        // The commit is refused under the status set just before.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


        // The refusal names tier C, block 339A01 and yard YRD1131.
        assertJsfValidation("Invalid tier code: C is not valid in block 339A01 of yard YRD1131.");


        /*
        Clearing the displayed position lets the unit notes be saved
        while the unit stays in its invalid position.
         */
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
        // The position field is blanked, so the commit carries only the notes.
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "");
        // The notes text equals unitNotes, "UNIT NOTES".
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, "UNIT NOTES");

        // This commit goes through and returns to the container prompt, checked next.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


        // The container prompt is the screen reached after a successful commit on the unit screen.
        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    // The unit is found again in a new yard 1131 session to read its stored
                    // remark.
                    UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
                    Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(TEST_CTR));
                    assertNotNull(unit);
                    // getUnitRemark must equal the notes entered on the unit screen.
                    assertEquals("Notes field is not updated", "UNIT NOTES", unit.getUnitRemark());
                    // Purge and status reset run in the same session as the remark check, after
                    // it.
                    _helper.purgeUnitsByEqId(TEST_CTR);
                    //setting the Stack Status to Blank.
                    setStackStatus("339A01", " ");

                }
        );


    }

	/**
	 *  Checks that the damage type and damage component LOVs of a chassis unit only offer chassis entries.
	 */
	public void testDamageCompAndTypeLovOfChassis() {
		// ufvGkey, dmgType and component are one- and two-element arrays so the lambdas can store
		// into them.
		final Serializable[] ufvGkey = new Serializable[1];
		final EquipDamageType[] dmgType = new EquipDamageType[2];
		final EqComponent[] component = new EqComponent[2];
		// The chassis uses equipment type "CH20".
		String chassisId="LGKZ251957";
		String chsEqTypeId="CH20";
		// The chassis id is purged in its own yard 1111 session first.
		_argoTestCase.sessionForYard1111()
			.throwIfError()
			.invokeRunnable(
				() -> {
					//delete if any test eqs of this id already
					_helper.purgeUnitsByEqId(chassisId);
				});
		// purgeEqCompAndDamageType deletes every chassis-class component and damage type, so after
		// one of each is created below, each chassis LOV is expected to hold exactly one value.
		purgeEqCompAndDamageType();
		// The CH20 equipment type is set up in a separate session before the chassis is created
		// with it.
		_argoTestCase.sessionForYard1111()
				.throwIfError()
				.invokeRunnable(
						() -> {
							// set up the chassis equipment type
              EquipType equipType=EquipType.findOrCreateEquipType("CH20");
              // CH20 is set to class CHASSIS, as a cassette and not a bomb cart.
              equipType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
              equipType.setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE,true);
              equipType.setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART,false);
						});
		// The chassis unit and the damage references are created in one session.
		_argoTestCase.sessionForYard1111()
				.throwIfError()
				.invokeRunnable(
						() -> {
							// Create yard chassis unit at YRD1111
							Unit unit=null;
							try {
								// findOrCreateTestChassis creates the chassis with type CH20.
								Chassis chs = _helper.findOrCreateTestChassis(chassisId, chsEqTypeId);
								UnitFacilityVisit ufv = _helper.createInYardUfv(chs);
								assertNotNull("cannot create test ufv", ufv);
								// The visit gkey is stored as soon as the visit exists.
								ufvGkey[0] = ufv.getUfvGkey();
								unit = ufv.getUfvUnit();
								assertNotNull(unit);
							} catch (BizViolation e) {
								fail(e.getMessage());
							}
							// The chassis unit's active visit must be in transit state S40_YARD.
							assertTrue(" Yard unit is not created ", UfvTransitStateEnum.S40_YARD.equals(unit.getUnitActiveUfvNowActive().getUfvTransitState()));

							// Create refrences for Damage type & Components
							dmgType[0] = EquipDamageType.findOrCreateEquipDamageType("CTRDMG", "CTRDMG", EquipClassEnum.CONTAINER);
							// A container-class damage type is created alongside the chassis one;
							// it must not count in the chassis LOV.
							dmgType[0].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
							component[0] = EqComponent.findOrCreateEqComponent("CTRTYPE", "CTRTYPE", EquipClassEnum.CONTAINER);
							component[0].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
							// One chassis-class damage type and one chassis-class component are
							// created, matching the count of 1 checked below.
							dmgType[1] = EquipDamageType.findOrCreateEquipDamageType("CHSDMG", "CHSDMG", EquipClassEnum.CHASSIS);
							dmgType[1].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
							component[1] = EqComponent.findOrCreateEqComponent("CHSTYPE", "CHSTYPE", EquipClassEnum.CHASSIS);
							component[1].setLifeCycleState(LifeCycleStateEnum.ACTIVE);

						});
		// Login at YRD1111, where the chassis was created.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "LGKZ251957");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL);
		assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
		// MY_D_M_G_BUTTON opens the damage form MYI003.
		jsfSubmitButton("MYInspButtons",InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

		// The damage location field must be on form MYI003 before the LOVs are counted.
		assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);
		// noOfValuesInLov counts the values of the LOV named by the key, CHS_DAMAGE_TYPE here,
		// after checking the widget exists in the dictionary.
		assertEquals("Wrong Chassis damage type is added ", 1, noOfValuesInLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1,
																			   ArgoLovFactory.CHS_DAMAGE_TYPE));
		// CHS_COMPONENT must likewise hold exactly one value, the CHSTYPE component created above.
		assertEquals("Wrong Chassis damage component is added ", 1, noOfValuesInLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1,
																					 ArgoLovFactory.CHS_COMPONENT));
		// The request context is logged only when INFO is enabled, so the string is built only
		// then.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("WebRequestContext = " + _rc);
		}
	}

	/**
	 * Looks up the widget entry for the field and requires it to exist, then fetches the LOV for
	 * inLovKey through the request context's LovFactory and returns the size of its collection.
	 * The count comes from the key passed in, not from the widget's own LOV key.
	 */
	private int noOfValuesInLov(MetafieldId inMetafieldId, LovKey inLovKey) {
		// The metafield dictionary provider is taken from the request context's bean lookup.
		IMetafieldDictionaryScopedProvider mfdp = (IMetafieldDictionaryScopedProvider) _rc.getBean("MetafieldDictionaryProvider");
		GuiWidgetEntry gwe = mfdp.getMetafieldDictionary().findGuiWidgetEntry(inMetafieldId);
		assertNotNull(gwe);
		// The widget's own LOV key is read here but does not take part in the count.
		gwe.getLovKey();
		// The LovFactory comes from the same request context used for the screens.
		LovFactory lovFactory = _rc.getLovFactory();
		// fetchLov must return a LOV for the key; a null result fails the test.
		Lov lov = lovFactory.fetchLov(inLovKey, _rc);
		assertNotNull(lov);
		// getCollection is called with the request context and null; its size is returned as the
		// count.
		Collection<LovValue> col = lov.getCollection(_rc, null);
		return col.size();
	}

	/**
	 * In one yard 1111 session, finds every EqComponent with equipment class CHASSIS and deletes
	 * each, then does the same for EquipDamageType. Container-class rows are left as they are.
	 */
	private void purgeEqCompAndDamageType() {

		// Both deletes run in one session; an error from either is rethrown by throwIfError.
		_helper.sessionForYard1111().throwIfError().invokeRunnable(
				() -> {
					//EqComponents of class Chassis
					DomainQuery dq = QueryUtils.createDomainQuery("EqComponent")
							.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQCMP_EQ_CLASS, EquipClassEnum.CHASSIS));
					// findEntitiesByDomainQuery returns the matching components as entities.
					List<EqComponent>eqChassisComp = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
					// An empty result skips the delete loop.
					if(!eqChassisComp.isEmpty()){
						for (EqComponent eqComponent : eqChassisComp){
							HibernateApi.getInstance().delete(eqComponent);
						}
					}
					//DamageTypes of class Chassis
					dq = QueryUtils.createDomainQuery("EquipDamageType")
							.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQDMGTYP_EQ_CLASS, EquipClassEnum.CHASSIS));
					// Damage types of class CHASSIS are found and deleted the same way as the
					// components.
					List<EquipDamageType>eqChassisDmgType = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
					if(!eqChassisDmgType.isEmpty()){
						for (EquipDamageType dmgType : eqChassisDmgType){
							HibernateApi.getInstance().delete(dmgType);
						}
					}
				});

	}
	// --------------------------------------------------------
	//
	// Description: Builds a yard position in the thread yard from the
	//              given position string and the ufv's basic length.
	//
	// --------------------------------------------------------
	private LocPosition correctPosition(String inPosition, UnitFacilityVisit inUfv) throws
                                                                           BizViolation {
		// Builds a position in the thread yard, so it must be called inside a session that has
		// one; the ufv's basic length is passed as the length, and a BizViolation from
		// createYardPosition goes to the caller.
		LocPosition newContainerPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPosition,
																		  "", inUfv.getBasicLength(), true);
		// The new position is returned to the caller.
		return newContainerPosition;
	}

	// -------------------------------------------------------------------------
	// Description: clean up anything previously written at YRD1121
	// -------------------------------------------------------------------------
	private void cleanUpMahTestYardUnit() {
		// Opens a yard 1121 session, purges the fixed unit ids of several tests and the vessel
		// visits with CV_ID, then ends the session. tearDown calls it, and several tests call it
		// too before they end.
		_argoTestCase.startHibernateAtYard1121();
		// clean up anything previously written at YRD1121
		_helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
		_helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID);
		// TEST_YARD_UNIT_ID2 and TEST_CHS_UNIT_ID2 are static fields declared at the end of the
		// class; static initialisation runs before any instance method, so they are already set
		// here.
		_helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID2);
		_helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID2);
                _helper.purgeUnitsByEqId(TEST_OVERHANGER_UNIT_ID);
                _helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID1);
                _helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID1);
                _helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID2);
                _helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID2);
                _helper.purgeUnitsByEqId(TEST_CTR);
		// purgeAllVisits removes the vessel visits with id CV_ID in the complex from getCpx11,
		// which testInvalidPositionUpdate and testUpdateNotesFieldOfUnitWhichInvalidSlot create.
		_helper.purgeAllVisits(_helper.getCpx11(), CV_ID);
		// The session opened at the top of the method is ended here.
		_argoTestCase.endHibernate();
	}

	// Creates a new test Unit at YRD1111
	private Unit createTestYrd1111Unit() {
		// Creates TEST_YARD_UNIT_ID as a 2200 container with an in-yard visit at yard 1111 and
		// returns its unit, or null if creation failed before the unit was read.
		_argoTestCase.startHibernateAtYard1111();
		// create ctr unit at yard 1111
		Unit unit = null;
		try {
			// findOrCreateTestContainer reuses the container record if one exists.
			Container ctr = _helper.findOrCreateTestContainer(TEST_YARD_UNIT_ID, "2200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create test yard unit", unit);

		} catch (BizViolation e) {
			// fail throws, so the finally block still ends the session before the test stops.
			fail(e.getMessage());
		} finally {
			// endHibernate sits in finally, so the session ends whether creation succeeds or
			// fails.
			_argoTestCase.endHibernate();
		}
		// The returned unit belongs to the session that just ended.
		return unit;
	}

	// Grab the Stack Name in the first <B> tag of the response to set a Stack Status for a verify against
	private String getStackNameFromResponse() {
		// Takes the text of the first bold element in the current response: for "<B>C060103</B>"
		// it returns "C060103". When that text starts with a span, the span's inner text is
		// returned instead.
		String responseText = getDialog().getResponseText();
		// indexOf is case-sensitive, so only an upper-case "<B>" tag is found.
		int beginIndex = responseText.indexOf("<B>");
		// Without a "<B>" the method returns "", so a caller's assertEquals fails with the
		// expected name shown.
		if(beginIndex > -1) {
			String subString = responseText.substring(beginIndex);
			int endIndex = subString.indexOf("</B>");
			// substring(3, endIndex) drops the three characters of "<B>"; endIndex is counted from
			// the found "<B>", so a "</B>" must follow it.
			subString = subString.substring(3,endIndex);
			// When the bold text is a span, the name is the text between the span's first ">" and
			// "</span>": "<span class=x>R01001~R01006</span>" gives "R01001~R01006".
			if(subString.indexOf("<span") == 0) {
				beginIndex = subString.indexOf(">");
				endIndex = subString.indexOf("</span>");
				subString = subString.substring(beginIndex+1, endIndex);
			}
			// The result is the text between the tags as it stands, without trimming.
			return subString;
		} else {
			// The same "" is returned whenever the response has no bold element at all.
			return ""; // Empty string so we don't throw NPE's
		}
	}

	// convenience method to set stack status on a stack name and stack status value
	private void setStackStatus(@NotNull String inStackName, @NotNull String inStackStatusValue) {
		// Finds the stack bin by its name, requires it to exist, gets or creates its StackStatus
		// for the thread yard and writes the status characters as given, spaces included. It needs
		// a session with a thread yard, so callers run it inside invokeRunnable.
		AbstractBin stack = getYardBinFromBinName(inStackName);
		assertNotNull(stack);
		// findOrCreateStackStatus returns the existing status for the stack or creates one.
		StackStatus stackStatus = StackStatus.findOrCreateStackStatus(stack, ContextHelper.getThreadYard());
		assertNotNull(stackStatus);
		// The value is written as passed; " " and " 3        " are different status texts.
		stackStatus.setStackstatusStatusChars(inStackStatusValue);
	}

	/**
	 * May return null when no descendant bin matches the name; setStackStatus asserts against
	 * that.
	 */
	@Nullable
	// Convenience method to turn a Bin (as a string) encoded with slots into an ABM
	private AbstractBin getYardBinFromBinName(String inBinName) {
		// The bin context "STOWAGE_CONTAINERS" is the one the slot-name lookup runs in.
		BinContext yardStowContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
		// The yard bin model comes from the session's thread yard, so the lookup needs an open
		// session.
		AbstractBin ybm = ContextHelper.getThreadYard().getYrdBinModel();
		// findDescendantBinFromInternalSlotString resolves the name, such as "339A01", under the
		// yard model.
		return ybm.findDescendantBinFromInternalSlotString(inBinName,yardStowContext);

	}

	/**
	 * Writes one status character on stack 339A01 in a yard 1131 session, then commits tier A from
	 * the unit screen, which must be refused, and checks that the unit screen is still open. The
	 * unit screen YINVUnit must be current when it is called.
	 */
	private void verifyYardPosWithStackStatus(char inStackStatusConstants) {
		// The status write runs in its own session and is done before the screen commit that
		// follows.
		_helper.sessionForYard1131()
				.throwIfError()
				.invokeRunnable(
						() -> {
							setStackStatus("339A01", String.valueOf(inStackStatusConstants));// set the given stack status
						});
		// Tier A is typed into the unit screen's position field.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS,	"339A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// The refusal text names tier A, block 339A01 and yard YRD1131 whatever status character
		// was written.
		assertJsfValidation("Invalid tier code: A is not valid in block 339A01 of yard YRD1131.");
		// The position field must still be on YINVUnit, so the next call or step can type into it.
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
	}
	/**
	 * Second fixed container and chassis ids, purged by cleanUpMahTestYardUnit.
	 */
	private static String TEST_YARD_UNIT_ID2 = "MYITESTUFV02";
	private static String TEST_CHS_UNIT_ID2 = "MYITESTCHS02";


	// constants for chassis tracking tests
	private static String CHASSIS_TRACKING_VESSEL = "VSL_CT";
	/**
	 * Container and chassis ids for a fourth chassis tracking pair, in the same pattern as pairs 1
	 * to 3.
	 */
	private static String CHASSIS_TRACKING_UNIT_ID4 = "CHSU0000044";
	private static String CHASSIS_TRACKING_CHS_ID4 = "CHSZ1000044";
	/**
	 * TEST_ISO_CODE holds "4200", the same ISO text most tests pass to findOrCreateTestContainer
	 * directly.
	 */
	private static final String TEST_ISO_CODE = "4200";
        private static final String TEST_LPC_YARD_FILE  = "testdata/lpc_yard.nyd";
        /**
         * Each facility id is paired with the yard id the logins use with it: FCY111 with YRD1111.
         */
        private static final String TEST_LPC_FCY_ID = "FCY111";
        private static final String TEST_LPC_YARD_ID = "YRD1111";
	private static final String TEST_MAHER_YARD_FILE  = "testdata/mah_yard.nyd";
	/**
	 * FCY112 is paired with YRD1121, as in the logins for the block C06 tests.
	 */
	private static final String TEST_MAH_FCY_ID = "FCY112";
	private static final String TEST_MAH_YARD_ID = "YRD1121";
        private static final String TEST_AGW_YARD_FILE  = "testdata/agw_yard.nyd";
	/**
	 * FCY113 is paired with YRD1131, as in the logins for the wheeled and 300B01 tests.
	 */
	private static final String TEST_AGW_FCY_ID = "FCY113";
	private static final String TEST_AGW_YARD_ID = "YRD1131";
        private static final String TEST_GCT_YARD_FILE = "testdata/gct_yard.nyd";
        private static final String TEST_GCT_SPARCS_SETTINGS_FILE = "testdata/gct_sparcs_settings.txt";
        /**
         * MYIWTS_FCY is paired with MYIWTS_YRD, the scope of the block E walk.
         */
        private static final String TEST_GCT_FCY_ID = "MYIWTS_FCY";
        private static final String TEST_GCT_YARD_ID = "MYIWTS_YRD";//End of traversal test  - BG Block

}
