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

/**
 * Web tests for the mobile yard inventory screens: querying a unit and walking
 * grounded and wheeled positions.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	//	Labels
	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	private static String QUERY_BUTTON_LABEL = "Query";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	private static String WHEELED_BUTTON_LABEL = "Wheeled";
	private static String INSPECTION_BUTTON_LABEL = "Inspection";

	//	Variables
	private static String TEST_YARD_UNIT_ID = "MYITESTUFV01";
	private static String SEAL_TEST_TEXT = "seal1test";
	private static String NOTES_TEST_TEXT = "notestest";
	private static String ERRORS = "3";


	// Helpers
	private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
	private static final Logger LOGGER = Logger.getLogger(MobileYardInventoryWebTestSuite.class);


	@Override
	public void setUp() throws Exception {
		// The parent setup has to run first; the test scopes and log level are set on top of it.
		super.setUp();
		// Initializing Test Scopes
		_helper.initializeTestScopes();
		LogUtils.setLogLevel(getClass(), Level.INFO);  //Set Logging for Test case
	}

	@Override
	protected void tearDown() throws java.lang.Exception {
		// The purge runs after every test, not just the one that creates a unit. It needs its own
		// Hibernate session at YRD1111, the yard where testQueryFlow creates the unit.
		super.tearDown();
		//Purges all units with given ID. Encapsulates method call with hibernate start and end
		_argoTestCase.startHibernateAtYard1111();
		_helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
		_argoTestCase.endHibernate();
		// This runs after the session opened above has been closed.
		cleanUpMahTestYardUnit();
	}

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
			// The endpoint is built from the test server's base URL, so it follows whatever server
			// the suite is pointed at.
			ArgoServicePort port = service.getArgoServicePort(new URL(getBaseUrl() + "/services/argoservice")); //Argo ws port

			Stub stub = (Stub) port;

			// Set the userName and password in the webservice stub
			stub._setProperty(javax.xml.rpc.Stub.USERNAME_PROPERTY, inUser);
			stub._setProperty(javax.xml.rpc.Stub.PASSWORD_PROPERTY, inPass);

			//Call Generic Web Service
			response = port.genericInvoke(scope, inQueryXML);
			ResponseType commonResponse = response.getCommonResponse();
			// The call counts as failed only when the status equals ERRORS ("3"); any other status
			// passes.
			assertFalse("Web service returned error: " + commonResponse.getStatusDescription(), commonResponse.getStatus().equals(ERRORS));

			String xmlResults = response.getResponsePayLoad();
			assertNotNull(xmlResults);
		}
		catch (Throwable throwable)
		{
			fail(throwable.getMessage());
		}
		// fail always throws, so this method only returns when the call succeeded and the payload
		// was not null.
		return response;

	}

	public void testQueryFlow()

	{
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111" ); //LOG into YRD1111
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible

		// The unit is created after login and before the app is opened, so the query below can
		// find TEST_YARD_UNIT_ID. tearDown purges it afterwards.
		createTestYrd1111Unit() ;//Creates a Test unit

		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL); //submit Yard Inventory App button
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL)); //Check If Query Button is accessible
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL); //Submit Query button

		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER); //Check If container prompt is accessible
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_YARD_UNIT_ID);//set textbox value to unit ID to be queried
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Query Unit

		assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL)); //Check If Inspection Button is accessible
		jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL); //SubmitInspection button

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1); //Check If Seal 1 is available
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, SEAL_TEST_TEXT); //Set Seal1 to SEAL_TEST_TEXT
		MobileLov isoLov = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");    //Get ISO Code 4200
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoLov);  ///Set ISO Code to 4200

        // This commit leaves the inspection page and opens the unit page where the notes field
        // lives.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);   //Commit Changes

		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES); //Check if notes are available
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, NOTES_TEST_TEXT); //set Notes text to NOTES_TEST_TEXT

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);  //Commit Changes
		// After the second commit the flow returns to the container prompt, ready for the next
		// query.
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER); //Check If container prompt is accessible
		logOut();
	}

	public void testGroundedTraversalMAHBlockC06()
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


		final String block = "C06";
		DecimalFormat dcf = new DecimalFormat("00"); //Used format to have a consistent length value

		//Used for loop to go through each section and column
		for (int i = 1; i <= 29; i++)
		{
			String section = dcf.format(i); //Formatted value of section (adds zero in front if value is less than 10)

			//Determining if section is odd or even
			int val = i % 2;
			if (val == 1) //Odd section - move left to right
			{
				// Only odd columns are visited, 01, 03 and so on up to 27, which is 14 stacks per
				// section. Over 29 sections that is 406 presses of Next, starting from C060101.
				for (int j = 1; j <= 27; j += 2)
				{
					String col = dcf.format(j); //Formatted Column value

					String currPos = block + section + col;
					LOGGER.info("Current Pos = " + currPos);
					getStackNameFromResponse();
					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
			else    //Even section - move right to left
			{
				// Even sections walk the same odd columns in reverse, 27 down to 01, so the last
				// stack of one section sits beside the first stack of the next.
				for (int j = 27; j >= 1; j -= 2)
				{
					String col = dcf.format(j); //Formatted Column value

					String currPos = block + section + col;
					LOGGER.info("Current Pos = " + currPos);
					getStackNameFromResponse();
					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
		}//End (for loop)
		logOut();
	}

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
		// Sending position C060101.1 is expected to show the stack name without the tier suffix.
		assertMetafieldsValue("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060101"); //Check that value for stack name is C060101

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button

		//Check if the previous page (Grounded Position) is available
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "C060101.1"); //set grounded position to C060101.1
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send
		// Next from stack C060101 is expected to land on C060103, matching the two-column step
		// used in the C06 traversal.
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON); //Next button

		assertMetafieldPresent("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		assertMetafieldsValue("YINVGroundedPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "C060103"); //Check that value for stack name is C060103

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button
		assertMetafieldPresent("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Grounded Position input is available
		logOut();

		// Logging in again after logOut checks that the Yard Inventory app is still reachable once
		// the back-navigation session has ended.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121" ); //LOG into YRD1121
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL)); //Check of Yard Inventory App is accessible
	}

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

		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "A34324"); //set grounded position to an invalid position
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send

		//Check if Error message is generated for invalid Position
		assertJsfValidation("Invalid position: A34324 is not a valid position within YRD1121."); //Check if Error message is in JSF validation
	}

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

		// R01 is a zone rather than a full stack position.
		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01"); //set wheeled position to zone
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send


		assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		// Entering a bare zone returns a range of six stacks, 001 to 006, rather than a single
		// stack.
		assertMetafieldsValue("YINVWheeledPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006"); //Check that value for stack name is R01 Zone location Range

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button

		//Check if the previous page (Wheeled Position) is available
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Wheeled Position input is available

		setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01001.001"); //set wheeled position to R01001.001 location
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send
		jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON); //Next button

		assertMetafieldPresent("YINVWheeledPos",InventoryMobileGuiMetafield.YINV_STACK_NAME); //Check for stack name
		// Next from R01001.001 moves on by one range of six, giving 007 to 012.
		assertMetafieldsValue("YINVWheeledPos",InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01007~R01012"); //Check that value for stack name is R01007~R01012 location

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK); //Submit back button
		assertMetafieldPresent("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS); //Check If Wheeled Position input is available
		logOut();
	}// End of back button from wheeled inventory

	/**
	 * The name does not start with "test", so JUnit-3-style discovery skips this method and it
	 * only runs when called directly.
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

		int k = 1;//counting the index of sections

		// Sections here have three digits, so the "00" format leaves them unchanged, for example
		// 205 stays "205" and the position reads E205A.
		for (int i = 205; i <=347; i += 2)
		{
			//Skip sections 263 to 297
			if (i == 263)
			{
				// Setting i to 299 inside the body means 299 itself is visited on this pass and
				// the loop then moves on to 301, so sections 263 to 297 are never visited. That
				// gives 29 sections from 205 to 261 and 25 from 299 to 347, 54 in all.
				i = 299;
			}

			String section = dcf.format(i); //Formatted value of section (adds zero in front if value is less than 10)

			//Determining if section is odd or even
			int val = k % 2;
			if (val == 1) //Odd section - move left to right  - A to I
			{
				// Character codes 65 to 73 are 'A' to 'I', so each section holds nine stacks,
				// E205A through E205I.
				for (int j = 65; j <= 73; j++)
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

		// This bin is also looked up below, so the walk starts at the block it belongs to.
		setMetafieldValue("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "300B01.A"); //set grounded position to 300B01.A
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND); //Submit Send

		//Open hibernate to look up the stacks
		_argoTestCase.startHibernateAtYard1131();		//start hibernate of operator at YRD1131

		AbstractBin bin = null;
		try
		{
			IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
			// The lookup is made as the test user at YRD1131, the same yard the browser session is
			// logged into.
			bin = yardUtils.getPersistentYardBin(_argoTestCase.getTestUserContextAtYrd1131(), "300B01.A", EquipBasicLengthEnum.BASIC20);
		}
		catch (Exception ex)
		{
			// fail throws, so when the bin lookup fails the code below never runs with a null bin.
			fail("300B01.A is not a valid bin." + ex.getMessage());
		}

		AbstractBlock block = BinModelHelper.getBlockFromModelBin(bin); //gets the block for current bin
		// Only bins of type ABM_SECTION under this block are collected, so the walk covers just
		// this block.
		List<AbstractBin> sections = block.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));
		// Sections are sorted by row index so that this walk follows the same order as the Next
		// button on screen.
		Collections.sort(sections, new BinModelHelper.RowIndexComparator());

		// The first section after sorting only supplies the counts logged below. The walk fetches
		// the stacks again for every section.
		AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(sections.get(0), AbstractSection.class);
		List<AbstractBin> stacks = section.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		// Stacks are sorted by column index so that index 0 is the leftmost stack and the reverse
		// loop below starts from the rightmost.
		Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
		int numCols = stacks.size();
		long lastCol = section.getMaxColumn();
		int numSections = sections.size();

		LOGGER.error("numSections = " + numSections);
		LOGGER.error("numCols = " + numCols);
		LOGGER.error("lastCol = " + lastCol);


		Iterator secItr = sections.iterator(); //Iterator through all sections

		int sectionIndex = 0;  //counter of current section
        while (secItr.hasNext())
		{
			sectionIndex++;
			AbstractSection currSection = (AbstractSection) HibernateApi.getInstance().downcast((AbstractBin)secItr.next(), AbstractSection.class);
			stacks = currSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));

			Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
			int stackSize = stacks.size();

			// sectionIndex has already been incremented, so the first section sorted by row has
			// index 1 and is walked left to right.
			int traversalDirection = (sectionIndex % 2);
			if (traversalDirection == 1)  //Odd Section left to right
			{
				for (int k = 0; k < stackSize; k++)
				{
					AbstractStack currStack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get(k), AbstractStack.class);
					String currStackName = currStack.getAbnName();
					LOGGER.info("Current Pos = " + currStackName);

					getStackNameFromResponse();

					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
			else  //Even Section - Right to Left
			{
				for (int l = stackSize - 1; l >= 0; l--)
				{
					AbstractStack currStack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get(l), AbstractStack.class);
					String currStackName = currStack.getAbnName();
					LOGGER.info("Current Pos = " + currStackName);

					getStackNameFromResponse();

					jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
				}
			}
		}//End (while loop)
		_argoTestCase.endHibernate();     //hibernate for logged in yard
		logOut();
	}//End of traversal test  - BG Block

}
