/*
 * Runs JUnit 3 tests that load Groovy code extensions and check how they are invoked. The tests
 * cover a guarantee interception handler, a TBD unit load validator, extension context method
 * names and parameters, and a billable event recorded through an extension trigger. Each test
 * opens work with startHibernateAtYard1111 and closes it with endHibernate, and setup and checks
 * run in separate sessions. Entities created in one session are carried to the next by primary key
 * and reloaded there. Tests that create data purge it by equipment and visit id first, so an
 * earlier run does not interfere.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.inventory.extension.handlers.IGuaranteeExtensionHandler;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class InventoryExtensionInterceptionHandlerSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(InventoryExtensionInterceptionHandlerSaTestSuite.class);

	/**
	 * @param inS test case name (for reporting).
	 */
	public InventoryExtensionInterceptionHandlerSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Test case for RecordPaidGuaranteesSample Groovy extension.
	 */
	public void testGuaranteeExtensionInterceptionHandler() {
		// The extension is registered and its session closed before a second session invokes it.
		final String extName = "RecordGuarantee";
		final String groovyPluginName = "groovyPlugins/RecordPaidGuaranteesSample.groovy";
		startHibernateAtYard1111();
		createCodeExtension(ContextHelper.getThreadUserContext(), extName, groovyPluginName,
				InventoryExtensionTypes.INV_RECORD_GUARANTEE, ScopeCoordinates.GLOBAL_SCOPE);
		endHibernate();

		startHibernateAtYard1111();
		UserContext uc = ContextHelper.getThreadUserContext();

		assertNotNull(uc);
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "RecordGuarantee", "recordPaidGuarantee");
		// The context is given an empty FieldChanges under "EFieldChanges" before the handler
		// runs.
		extensionContext.setParameter("EFieldChanges", new FieldChanges());

		IGuaranteeExtensionHandler handler = (IGuaranteeExtensionHandler) PortalApplicationContext
			.getBean("guaranteeExtensionInterceptionHandler");
		// The cast goes through Object so it compiles whatever return type invoke declares; a
		// response of another runtime class fails with ClassCastException.
		ArgoExtensionResponse response = (ArgoExtensionResponse) (Object) handler.invoke(extensionContext);
		assertTrue(ExtensionResponseStatus.OK.equals(response.getStatus()));
		endHibernate();
	}

	/**
	 * Test case for 'Inventory TBD Validation' extension type name.
	 */
	public void testTbdUnitValidationExtensionInterceptionHandler() {
		final String extName = "TbdUnitValidationMerge";
		final String groovyPluginName = "testdata/TbdUnitLoadValidationTest.groovy";
		final String CTR_ID = "SUMU1018010";
		final String LINE_ID = "MSK";
		final String VV_ID = "VSL101901";
		// The array is final so the setup block can fill it, and the later session can read the
		// keys and hydrate the entities again.
		final Serializable gkeys[] = new Serializable[]{null,null};

		//Start with a clean slate, just in case the database is not clean for whatever
		//reason.
		{
			startHibernateAtYard1111();
			purgeUnitsByEqId(CTR_ID);
			purgeCarrierVisit(VV_ID);
			endHibernate();
		}

		// ==[1]== Setup data {
		try {
			startHibernateAtYard1111();
			createCodeExtension(ContextHelper.getThreadUserContext(), extName, groovyPluginName,
				InventoryExtensionTypes.INV_TBD_UNIT_VALIDATION_MERGE, ScopeCoordinates.GLOBAL_SCOPE);

			LineOperator lineOp = LineOperator.findOrCreateLineOperator(LINE_ID);

			//arrive vessel visit:
			CarrierVisit cv = createTestVesselVisit(VV_ID, LINE_ID);
			// The vessel visit is arrived before the container and unit are created against it.
			cv.arriveToFacility(null);

			final Container ctr = createContainer(CTR_ID, "2200");

			final Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1",
				CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			final UnitFacilityVisit ufv = loadUnit.getUnitActiveUfvNowActive();
			assertNotNull(ufv);
			// Only the key is kept, because the live ufv belongs to the setup session that ends at
			// 130.
			gkeys[0] = ufv.getUfvGkey();

			EquipType equipType = ctr.getEqEquipType();
			assertNotNull(equipType);

			TbdUnit tbdu = TbdUnit.createTbdEmpty(ContextHelper.getThreadFacility(),cv,equipType,lineOp,UnitCategoryEnum.EXPORT);
			gkeys[1] = tbdu.getTbduGkey();

			EquipDamageType holeDmgTyp = EquipDamageType.findOrCreateEquipDamageType("RUSTED", "RUSTED", ctr.getEqClass());
			EqComponent doorComponent = EqComponent.findOrCreateEqComponent("DOOR", "DOOR", ctr.getEqClass());
			// The unit gets a MAJOR damage item on the door before the setup session ends.
			loadUnit.addDamageItem(ctr, holeDmgTyp,doorComponent, EqDamageSeverityEnum.MAJOR, null, null);
			endHibernate();
		} catch (BizViolation bv) {
			failOnException("Failed to create test data: ", bv);
		}
		// } end [1]

		assertNotNull(gkeys[0]);
		assertNotNull(gkeys[1]);

		// ==[2]== Test {
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(gkeys[0]);
			// Both entities are reloaded by key in the new session rather than reused from setup.
			TbdUnit tbdu = TbdUnit.hydrate(gkeys[1]);
			TbdUnitLoadValidator loadValidator = new TbdUnitLoadValidator(tbdu, ufv);
			loadValidator.validateAll(WiMoveKindEnum.VeslLoad);
			// This is reached only if validateAll returns normally, which the test treats as a
			// failure.
			fail("Expected a BizViolation to be thrown by TbdUnitLoadValidator.validateAll since the " +
					"Groovy file logs the error message");
		} catch (BizViolation inBizViolation) {
			// The expected key may sit anywhere in the violation chain, so hasPropKey walks the
			// whole chain.
			assertTrue(hasPropKey(inBizViolation, InventoryPropertyKeys.HC_TBD_VALIDATION_XTNSION_ERROR));
		}
		endHibernate();
		// } end [2]
	}

	/**
	 * After constructing an ArgoExtensionContext, get the method name and verify it is the same
	 * as was supplied on the ArgoExtensionContext.createExtensionContext call.
	 */
	public void testArgoExtensionContextGetMethodName() {
		final String extName = "RecordGuarantee";
		final String groovyPluginName = "groovyPlugins/RecordPaidGuaranteesSample.groovy";
		startHibernateAtYard1111();
		createCodeExtension(ContextHelper.getThreadUserContext(), extName, groovyPluginName,
				InventoryExtensionTypes.INV_RECORD_GUARANTEE, ScopeCoordinates.GLOBAL_SCOPE);
		endHibernate();

		startHibernateAtYard1111();
		UserContext uc = ContextHelper.getThreadUserContext();

		assertNotNull(uc);
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "RecordGuarantee", "recordPaidGuarantee");
		// Only the method name passed to createExtensionContext is checked; the extension is not
		// invoked.
		assertTrue("recordPaidGuarantee".equals(extensionContext.getMethodName()));
		endHibernate();
	}

	/**
	 * After constructing an ArgoExtensionContext, have the extension invoked by the
	 * GuaranteeExtensionInterceptionHandler.
	 */
	public void testArgoExtensionContextSetParameters() {
		final String extName = "RecordGuarantee";
		final String groovyPluginName = "groovyPlugins/RecordPaidGuaranteesSample.groovy";
		startHibernateAtYard1111();
		createCodeExtension(ContextHelper.getThreadUserContext(), extName, groovyPluginName,
				InventoryExtensionTypes.INV_RECORD_GUARANTEE, ScopeCoordinates.GLOBAL_SCOPE);
		endHibernate();

		startHibernateAtYard1111();
		UserContext uc = ContextHelper.getThreadUserContext();

		assertNotNull(uc);
		ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "RecordGuarantee", "recordPaidGuarantee");
		assertTrue("recordPaidGuarantee".equals(extensionContext.getMethodName()));
		Map<Object, Object> parameters = new HashMap<>();
		parameters.put("EFieldChanges", new FieldChanges());

		// Parameters are supplied as a whole map here, unlike the single setParameter call in the
		// first test; the handler must still return OK.
		extensionContext.setParameters(parameters);

		IGuaranteeExtensionHandler handler = (IGuaranteeExtensionHandler) PortalApplicationContext
			.getBean("guaranteeExtensionInterceptionHandler");
		ArgoExtensionResponse response = (ArgoExtensionResponse) (Object) handler.invoke(extensionContext);
		assertTrue(ExtensionResponseStatus.OK.equals(response.getStatus()));
		endHibernate();
	}

	/**
	 * Record a "billable" event against an SA unit using code extension at the scope of FCY1111.  Update an attribute
	 * of the unit to trigger the event to be recorded.
	 */
	public void testRecordBillableEventViaCodeExtension() {
		final String extName = "RecordBillableEventViaCodeExtension";
		final String groovyPluginName = "testdata/RecordBillableEventViaCodeExtension.txt";
		// The script text is read once and later passed to the trigger at 257.
		final String groovy = TestFileUtils.getFileContentsAsString(groovyPluginName);
		final String ctrId = "KIRU1110077";
		final String lineId = "EL6";
		final String vesselId = "EL6_V";
		// Declared outside the try so the key from the setup session can be used by the run
		// session.
		Serializable unitKey = null;

		// ==[0]== Reset test state {
		try {
			startHibernateAtYard1111();
			purgeUnitsByEqId(ctrId);
			purgeCarrierVisit(vesselId);
			// Extensions and triggers already stored under this name are deleted so each run
			// starts with none.
			ExtensionTestUtils.deleteExtensionsAndTheirTriggers(ContextHelper.getThreadUserContext(), extName);
			endHibernate();
			// } end [0]

			// ==[1]== Setup test scenario {
			startHibernateAtYard1111();
			EventType billEventType = EventType.findOrCreateBillableEventType("SAMPLE_BILL_EVENT1", "",
							LogicalEntityEnum.UNIT, null);

			LineOperator.findOrCreateLineOperator(lineId);
			CarrierVisit cv = createTestVesselVisit(vesselId, lineId);
			cv.arriveToFacility(null);

			// The complex's generic truck visit and the vessel visit are both passed to
			// createYardUnit.
			CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());


			final Container ctr = createContainer(ctrId, "2200");

			final Unit yardUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1",
							genCv, cv);

			assertNotNull("unit not found", yardUnit);
			unitKey = yardUnit.getPrimaryKey();
			endHibernate();
			// } end [1]

			// ==[2]== Run test {
			startHibernateAtYard1111();
			// The unit is loaded by key in a fresh session rather than reused from the setup
			// session.
			Unit unit = (Unit) _hibernateApi.load(Unit.class, unitKey);
			assertNotNull("unit not found", unit);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UnitFacilityVisit", ufv);
			// The trigger is registered after the category change and before the ufv update at
			// 259, so that update is the change made while the extension is in place.
			ExtensionTestUtils.createOrUpdateExtensionTrigger(ContextHelper.getThreadUserContext(), extName, groovy, "UnitFacilityVisit",
							ContextHelper.getThreadUserContext().getScopeCoordinate(), getTestUserContextAtFcy111().getScopeCoordinate());
			ufv.updateUfvIsDirectIbToObMove(Boolean.TRUE);

			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
			// The event type from setup is passed back in to check that an event was recorded for
			// this unit.
			assertTrue("Event 'SAMPLE_BILL_EVENT1' is not recorded", sm.hasEventTypeBeenRecorded(billEventType, unit));
			Event ee = (Event) sm.getMostRecentEvent(billEventType, unit);
			assertTrue("Event 'SAMPLE_BILL_EVENT1' recorded is not updated as billable", ee.isEventTypeBillable());
			endHibernate();
			// } end [2]
		} catch (BizViolation bv) {
			failOnException("Test case failed because of - ", bv);
		} finally {
			// ==[final]== Reset/Cleanup test state {
			startHibernateAtYard1111();
			purgeUnitsByEqId(ctrId);
			purgeCarrierVisit(vesselId);
			ExtensionTestUtils.deleteExtensionsAndTheirTriggers(ContextHelper.getThreadUserContext(), extName);
			endHibernate();
			// } end final
		}
	}

	/**
	 * Follows getNextViolation links from the given violation and returns true at the first whose
	 * message key equals the wanted key. A null starting violation returns false. For a chain A→B
	 * where only B carries the key, A is checked, then B matches.
	 */
	static boolean hasPropKey(BizViolation inBizViolation, PropertyKey inPropertyKey) {
		for (BizViolation bv = inBizViolation; bv != null; bv = bv.getNextViolation()) {
			if (inPropertyKey.equals(bv.getMessageKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the Groovy file, logs its full text at info level, and stores it as a GROOVY extension
	 * of the given type and scope under the given name.
	 */
	private static void createCodeExtension(UserContext inUserContext, String inExtName,
										  String inGroovyPluginFile,
										  IExtensionTypeId inExtTypeId,
										  ScopeCoordinates inExtensionScopeCoordinates) {
		final String groovy = TestFileUtils.getFileContentsAsString(inGroovyPluginFile);
		LOGGER.info(groovy);
		ExtensionTestUtils.createOrUpdateExtension(inUserContext,inExtTypeId.getTypeId(),ExtensionLanguageEnum.GROOVY,inExtName,groovy, inExtensionScopeCoordinates);		
	}

	/**
	 * JUnit 3 builds the suite by reflection from every public test method of this class.
	 */
	public static Test suite() {
		return new TestSuite(InventoryExtensionInterceptionHandlerSaTestSuite.class);
	}
}
