package com.talbero.inventory.web;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Test cases specific for the YardInventory feature of WebGui.
 */

public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

	/**
	 *  Checks that the damage type and damage component LOVs of a chassis unit only offer chassis entries.
	 */
	public void testDamageCompAndTypeLovOfChassis() {
		// One-element arrays let the lambdas below store results, since captured locals must be
		// effectively final.
		final Serializable[] ufvGkey = new Serializable[1];
		// Index 0 holds the container entry and index 1 the chassis entry; the same layout is used
		// for component.
		final EquipDamageType[] dmgType = new EquipDamageType[2];
		final EqComponent[] component = new EqComponent[2];
		String chassisId="LGKZ251957";
		String chsEqTypeId="CH20";
		_argoTestCase.sessionForYard1111()
			.throwIfError()
			.invokeRunnable(
				() -> {
					//delete if any test eqs of this id already
					_helper.purgeUnitsByEqId(chassisId);
				});
		// This runs before the chassis entries are created so that the only chassis-class damage
		// type and component left is the one made below, which the count of 1 at the end depends
		// on.
		purgeEqCompAndDamageType();
		_argoTestCase.sessionForYard1111()
				.throwIfError()
				.invokeRunnable(
						() -> {
							// set up the chassis equipment type
              EquipType equipType=EquipType.findOrCreateEquipType("CH20");
              // The type must be of class CHASSIS so the unit built on it is a chassis and its
              // inspection screen offers the chassis LOVs.
              equipType.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
              equipType.setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE,true);
              equipType.setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART,false);
						});
		_argoTestCase.sessionForYard1111()
				.throwIfError()
				.invokeRunnable(
						() -> {
							// Create yard chassis unit at YRD1111
							Unit unit=null;
							// If a BizViolation is thrown, fail() ends the test, so unit is never
							// null when the transit state check below runs.
							try {
								Chassis chs = _helper.findOrCreateTestChassis(chassisId, chsEqTypeId);
								UnitFacilityVisit ufv = _helper.createInYardUfv(chs);
								assertNotNull("cannot create test ufv", ufv);
								ufvGkey[0] = ufv.getUfvGkey();
								unit = ufv.getUfvUnit();
								assertNotNull(unit);
							} catch (BizViolation e) {
								fail(e.getMessage());
							}
							assertTrue(" Yard unit is not created ", UfvTransitStateEnum.S40_YARD.equals(unit.getUnitActiveUfvNowActive().getUfvTransitState()));

							// Create refrences for Damage type & Components
							dmgType[0] = EquipDamageType.findOrCreateEquipDamageType("CTRDMG", "CTRDMG", EquipClassEnum.CONTAINER);
							// Every entry is set ACTIVE, so life cycle state is not what keeps the
							// container entries out of the chassis LOVs.
							dmgType[0].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
							component[0] = EqComponent.findOrCreateEqComponent("CTRTYPE", "CTRTYPE", EquipClassEnum.CONTAINER);
							component[0].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
							dmgType[1] = EquipDamageType.findOrCreateEquipDamageType("CHSDMG", "CHSDMG", EquipClassEnum.CHASSIS);
							dmgType[1].setLifeCycleState(LifeCycleStateEnum.ACTIVE);
							component[1] = EqComponent.findOrCreateEqComponent("CHSTYPE", "CHSTYPE", EquipClassEnum.CHASSIS);
							component[1].setLifeCycleState(LifeCycleStateEnum.ACTIVE);

						});
		// Login happens only after the setup sessions have finished, so the web screens read the
		// committed chassis unit and reference data.
		loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

		// Each button is checked before it is pressed so a missing screen fails with a clear
		// message instead of a failed submit.
		assertTrue("Yard Inventory is not accessible", jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
		assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);
		assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
		// The chassis id is typed into the container prompt; the unit screen must then show its
		// position field.
		setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "LGKZ251957");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
		assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
		jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL);
		assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
		jsfSubmitButton("MYInspButtons",InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

		assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);
		// Exactly 1 means the chassis damage type LOV holds CHSDMG and leaves out the
		// container-class CTRDMG.
		assertEquals("Wrong Chassis damage type is added ", 1, noOfValuesInLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1,
																			   ArgoLovFactory.CHS_DAMAGE_TYPE));
		assertEquals("Wrong Chassis damage component is added ", 1, noOfValuesInLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1,
																					 ArgoLovFactory.CHS_COMPONENT));
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("WebRequestContext = " + _rc);
		}
	}

	/**
	 * Counts the values of inLovKey fetched through the request context. The metafield is used
	 * only to assert that it has a widget entry. For example, with one chassis component defined,
	 * CHS_COMPONENT gives 1.
	 */
	private int noOfValuesInLov(MetafieldId inMetafieldId, LovKey inLovKey) {
		IMetafieldDictionaryScopedProvider mfdp = (IMetafieldDictionaryScopedProvider) _rc.getBean("MetafieldDictionaryProvider");
		GuiWidgetEntry gwe = mfdp.getMetafieldDictionary().findGuiWidgetEntry(inMetafieldId);
		assertNotNull(gwe);
		gwe.getLovKey();
		LovFactory lovFactory = _rc.getLovFactory();
		Lov lov = lovFactory.fetchLov(inLovKey, _rc);
		assertNotNull(lov);
		// No filter argument is passed, so every value the LOV returns is counted.
		Collection<LovValue> col = lov.getCollection(_rc, null);
		return col.size();
	}

	/**
	 * Deletes every EqComponent and EquipDamageType of class CHASSIS, not only those this test
	 * creates, in one YRD1111 session.
	 */
	private void purgeEqCompAndDamageType() {

		_helper.sessionForYard1111().throwIfError().invokeRunnable(
				() -> {
					//EqComponents of class Chassis
					DomainQuery dq = QueryUtils.createDomainQuery("EqComponent")
							.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQCMP_EQ_CLASS, EquipClassEnum.CHASSIS));
					List<EqComponent>eqChassisComp = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
					if(!eqChassisComp.isEmpty()){
						for (EqComponent eqComponent : eqChassisComp){
							HibernateApi.getInstance().delete(eqComponent);
						}
					}
					//DamageTypes of class Chassis
					dq = QueryUtils.createDomainQuery("EquipDamageType")
							.addDqPredicate(PredicateFactory.eq(ArgoRefField.EQDMGTYP_EQ_CLASS, EquipClassEnum.CHASSIS));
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
		// The ufv's basic length is passed along with the position string to build the yard
		// position.
		LocPosition newContainerPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPosition,
																		  "", inUfv.getBasicLength(), true);
		return newContainerPosition;
	}

	// -------------------------------------------------------------------------
	// Description: clean up anything previously written at YRD1121
	// -------------------------------------------------------------------------
	private void cleanUpMahTestYardUnit() {
		// All purges run inside one YRD1121 Hibernate session, which is closed only after the
		// visits are purged.
		_argoTestCase.startHibernateAtYard1121();
		// clean up anything previously written at YRD1121
		_helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
		_helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID);
		_helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID2);
		_helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID2);
                _helper.purgeUnitsByEqId(TEST_OVERHANGER_UNIT_ID);
                _helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID1);
                _helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID1);
                _helper.purgeUnitsByEqId(TEST_BDL_MASTER_UNIT_ID2);
                _helper.purgeUnitsByEqId(TEST_BDL_PAYLOAD_UNIT_ID2);
                _helper.purgeUnitsByEqId(TEST_CTR);
		_helper.purgeAllVisits(_helper.getCpx11(), CV_ID);
		_argoTestCase.endHibernate();
	}

	// Creates a new test Unit at YRD1111
	private Unit createTestYrd1111Unit() {
		// endHibernate is in the finally block, so the session is closed even when an assertion or
		// fail() ends the test.
		_argoTestCase.startHibernateAtYard1111();
		// create ctr unit at yard 1111
		Unit unit = null;
		try {
			Container ctr = _helper.findOrCreateTestContainer(TEST_YARD_UNIT_ID, "2200");
			UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
			assertNotNull("cannot create test ufv", ufv);
			unit = ufv.getUfvUnit();
			assertNotNull("cannot create test yard unit", unit);

		} catch (BizViolation e) {
			fail(e.getMessage());
		} finally {
			_argoTestCase.endHibernate();
		}
		return unit;
	}

	// Grab the Stack Name in the first <B> tag of the response to set a Stack Status for a verify against
	private String getStackNameFromResponse() {
		String responseText = getDialog().getResponseText();
		// Only the first <B> tag in the response is used.
		int beginIndex = responseText.indexOf("<B>");
		if(beginIndex > -1) {
			String subString = responseText.substring(beginIndex);
			int endIndex = subString.indexOf("</B>");
			// 3 skips the "<B>" itself. For example, "<B>339A01</B>" gives "339A01".
			subString = subString.substring(3,endIndex);
			// If the bold text is wrapped in a span, the text between its first ">" and "</span>"
			// is taken. For example, "<B><span class=x>339A01</span></B>" gives "339A01".
			if(subString.indexOf("<span") == 0) {
				beginIndex = subString.indexOf(">");
				endIndex = subString.indexOf("</span>");
				subString = subString.substring(beginIndex+1, endIndex);
			}
			return subString;
		} else {
			// Callers always get a string back, "" when the response has no <B> tag.
			return ""; // Empty string so we don't throw NPE's
		}
	}

	// convenience method to set stack status on a stack name and stack status value
	private void setStackStatus(@NotNull String inStackName, @NotNull String inStackStatusValue) {
		// The lookup can return null for an unknown name, so the assert stops the test before the
		// stack status is set.
		AbstractBin stack = getYardBinFromBinName(inStackName);
		assertNotNull(stack);
		// The status is kept per stack and per thread yard, so the caller's session must be for
		// the yard that owns the stack.
		StackStatus stackStatus = StackStatus.findOrCreateStackStatus(stack, ContextHelper.getThreadYard());
		assertNotNull(stackStatus);
		stackStatus.setStackstatusStatusChars(inStackStatusValue);
	}

	@Nullable
	// Convenience method to turn a Bin (as a string) encoded with slots into an ABM
	private AbstractBin getYardBinFromBinName(String inBinName) {
		// Slot strings are resolved in the STOWAGE_CONTAINERS bin context of the thread yard's bin
		// model.
		BinContext yardStowContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
		AbstractBin ybm = ContextHelper.getThreadYard().getYrdBinModel();
		return ybm.findDescendantBinFromInternalSlotString(inBinName,yardStowContext);

	}

	/**
	 * The stack status is set and committed in its own YRD1131 session before the web commit, so
	 * the validation sees it.
	 */
	private void verifyYardPosWithStackStatus(char inStackStatusConstants) {
		_helper.sessionForYard1131()
				.throwIfError()
				.invokeRunnable(
						() -> {
							// The single status char becomes a one-character status string.
							setStackStatus("339A01", String.valueOf(inStackStatusConstants));// set the given stack status
						});
		// Tier "A" on stack 339A01 must be rejected. The screen must stay on the unit position
		// field, with the exact message below.
		setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS,	"339A01.A");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertJsfValidation("Invalid tier code: A is not valid in block 339A01 of yard YRD1131.");
		assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
	}

	//Button names
	private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
	private static String QUERY_BUTTON_LABEL = "Query";
	private static String GROUNDED_BUTTON_LABEL = "Grounded";
	private static String WHEELED_BUTTON_LABEL = "Wheeled";
	private static String INSPECTION_BUTTON_LABEL = "Inspection";
	// Test constants for each test case
	private static String TEST_YARD_UNIT_ID = "MYITESTUFV01";
	private static String TEST_YARD_UNIT_ID2 = "MYITESTUFV02";
	private static String TEST_CHS_UNIT_ID = "MYITESTCHS01";
	private static String TEST_CHS_UNIT_ID2 = "MYITESTCHS02";
   private static String TEST_OVERHANGER_UNIT_ID = "MYIOVHR001";
	private static String SEAL_TEST_TEXT = "seal1test";
	private static String NOTES_TEST_TEXT = "notestest";
	private static String CV_ID = "BRATV999";
	private static String LINE_ID = "APL";
	private static String ERRORS = "3";


	// constants for chassis tracking tests
	private static String CHASSIS_TRACKING_VESSEL = "VSL_CT";
	private static String CHASSIS_TRACKING_UNIT_ID1 = "CHSU0000011";
	private static String CHASSIS_TRACKING_UNIT_ID2 = "CHSU0000022";
	private static String CHASSIS_TRACKING_UNIT_ID3 = "CHSU0000033";
	private static String CHASSIS_TRACKING_UNIT_ID4 = "CHSU0000044";
	private static String CHASSIS_TRACKING_CHS_ID1 = "CHSZ1000011";
	private static String CHASSIS_TRACKING_CHS_ID2 = "CHSZ1000022";
	private static String CHASSIS_TRACKING_CHS_ID3 = "CHSZ1000033";
	private static String CHASSIS_TRACKING_CHS_ID4 = "CHSZ1000044";
	private static String TEST_BDL_MASTER_UNIT_ID1 = "MYIBDLMST01";
	private static String TEST_BDL_PAYLOAD_UNIT_ID1 = "MYIBDLPYL01";
	private static String TEST_BDL_MASTER_UNIT_ID2 = "MYIBDLMST02";
	private static String TEST_BDL_PAYLOAD_UNIT_ID2 = "MYIBDLPYL02";


	private static String TEST_CTR = "BRATCTR0001";
	private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
	private static final String TEST_ISO_CODE = "4200";
        private static final String TEST_LPC_YARD_FILE  = "testdata/lpc_yard.nyd";
        private static final String TEST_LPC_FCY_ID = "FCY111";
        private static final String TEST_LPC_YARD_ID = "YRD1111";
	private static final String TEST_MAHER_YARD_FILE  = "testdata/mah_yard.nyd";
	private static final String TEST_MAH_FCY_ID = "FCY112";
	private static final String TEST_MAH_YARD_ID = "YRD1121";
        private static final String TEST_AGW_YARD_FILE  = "testdata/agw_yard.nyd";
	private static final String TEST_AGW_FCY_ID = "FCY113";
	private static final String TEST_AGW_YARD_ID = "YRD1131";
        private static final String TEST_GCT_YARD_FILE = "testdata/gct_yard.nyd";
        private static final String TEST_GCT_SPARCS_SETTINGS_FILE = "testdata/gct_sparcs_settings.txt";
        private static final String TEST_GCT_FCY_ID = "MYIWTS_FCY";
        private static final String TEST_GCT_YARD_ID = "MYIWTS_YRD";


//privates
	private static final Logger LOGGER = Logger.getLogger(MobileYardInventoryWebTestSuite.class);

}
