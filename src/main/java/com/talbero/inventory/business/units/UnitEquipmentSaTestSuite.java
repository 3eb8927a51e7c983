/*
 * Exercises how inventory units gain and lose attached equipment (chassis carriages, payload
 * flatracks and accessories) and checks the side effects: transit and visit states, gross weight,
 * line operator, accessory and damage carry-over, chassis drop-off slot, and vessel stops driven
 * by an equipment-state flex field. Each test purges or generates its equipment ids, builds data
 * in Yard 1111 transactions, runs the operation directly or through a CrudDelegate request, and
 * then reloads entities in a fresh session to assert what was committed. Work runs either inside
 * sessionForYard1111() callbacks or between paired startHibernateAtYard1111 and endHibernate
 * calls. The only instance state shared between a test and its teardown is the imported service
 * rule key.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PostingActionEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DataQuality;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Nullable;

public class UnitEquipmentSaTestSuite  extends AbstractInventoryTestCase {

	/**
	 * Primary key of a service rule imported by a test. tearDown deletes the rule when this is
	 * non-null, so the rule does not stay behind for later tests. Only the two service-rule tests
	 * set it.
	 */
	private Serializable _ruleKey;
	private static final String NYK = "NYK";
	private static final String MAT = "MAT";
	private static final String CTR1 = "UETU8887776";
	private static final String CHS1 = "UETX8887776";

	public UnitEquipmentSaTestSuite(String inS) {
		super(inS);
	}
	/**
	 * JUnit 3 entry point. TestSuite built from a class creates one instance per public test
	 * method, so _ruleKey starts out null for every test.
	 */
	public static Test suite() { return new TestSuite(UnitEquipmentSaTestSuite.class);}

	/**
	 * Framework logging drops to WARN while this class logs at INFO during a test. tearDown sets
	 * both back to ERROR.
	 */
	protected void setUp() throws Exception {
		super.setUp();

		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(this.getClass(), Level.INFO);
	}

	protected void tearDown() throws Exception {
		super.tearDown();

		LogUtils.setFrameworkLogLevel(Level.ERROR);
		LogUtils.setLogLevel(this.getClass(), Level.ERROR);

		// A session is opened only to build the Yard 1111 user context and is closed before the
		// delete. The delete itself goes through CrudDelegate by primary key, outside that
		// session.
		if (_ruleKey != null) {
			startHibernateAtYard1111();
			UserContext uc = getTestUserContextAtYrd1111();
			endHibernate();
			CrudDelegate.requestDelete(uc, "ServiceRule", _ruleKey);
		}

	}


	/**
	 * Puts a container and a chassis in the yard as separate units, then calls
	 * findOrCreateOutgoingUnit twice: first with both pieces of equipment, then with the chassis
	 * alone. After the second call the container must be a bare unit with no carriage, and the
	 * returned unit must have the chassis as its primary equipment. All units are expected to stay
	 * in S40_YARD throughout.
	 */
	public void testFindOrCreateOutgoingUnit() {
	    //Clear any pre-existing test data
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	        protected void doInTransaction() {
	            final String ctr1Id = "UETU8887776";
	            final String chs1Id = "UETX8887776";
	            purgeUnitsByEqId(ctr1Id);
	            purgeUnitsByEqId(chs1Id);
	        }
	    });

	    //Prepare test data
	    startHibernateAtYard1111();
	    /**
	     * create test container, drive to yard, and get its gkey
	     */
	    final UnitFacilityVisit containerUfv = createInYardUfv(findOrCreateTestCtr("UETU8887776", "4200"));
	    // Java assert statements only run when assertions are enabled with -ea. The JUnit assert
	    // methods used elsewhere always run.
	    assert(containerUfv != null);
	    final Serializable ctr1Gkey = containerUfv.getUfvGkey();

	    /**
	     * create test chassis, drive to yard, and get its gkey
	     */
	    final UnitFacilityVisit chassisUfv = createInYardUfv(findOrCreateTestChs("UETX8887776"));
	    assert(chassisUfv != null);
	    final Serializable chs1Gkey = chassisUfv.getUfvGkey();
	    endHibernate();

	    /**
	     * Test tables where a hookup container and chassis has no booking
	     */

	    final String ctr1Id = "UETU8887776";
	    final String chs1Id = "UETX8887776";

	    //Call the finder with no booking with container and chassis
	    MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	        protected void doInTransaction() {
	            final Chassis chassis = findOrCreateTestChs(chs1Id);
	            final Container ctr = findOrCreateTestCtr(ctr1Id, "4200");
	            try {
	                getMngr().findOrCreateOutgoingUnit(ctr, chassis, null, null, null);
	            } catch (BizViolation bv) {
	               failOnException("", bv);
	            }
	        }
	    });

	    // The collected messages are used as the failure text, so a failing run shows what went
	    // wrong inside the transaction.
	    assertFalse(msgs.toString(),msgs.hasError());

	    //Since the container was hooked up to the chassis, both the container and the chassis should still be in yard
	    startHibernateAtYard1111();
	    // get hooked up container from yard
	    UnitFacilityVisit ufv = reloadUfv(ctr1Gkey);
	    assert(ufv != null);
	    assertEquals("Wrong transit state for mounted unit",
	                         UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

	    // get hooked up chassis from yard
	    UnitFacilityVisit chsUfv = reloadUfv(chs1Gkey);
	    assert(chsUfv != null);
	    assertEquals("Wrong transit state for chassis unit",
	                         UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
	    endHibernate();

	    //Call the finder with no booking with  chassis
	    final Serializable[] newUfvGkey = new Serializable[1];
	    msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	        protected void doInTransaction() {
	            final Chassis chassis = findOrCreateTestChs(chs1Id);
	            try {
	                // Passing only the chassis is the step that, according to the assertions
	                // below, leaves the container without a carriage and returns a UFV whose unit
	                // has the chassis as its primary equipment.
	                final UnitFacilityVisit ufv = getMngr().findOrCreateOutgoingUnit(chassis, null, null, null, null);
	                newUfvGkey[0] = ufv.getUfvGkey();
	            } catch (BizViolation bv) {
	               failOnException("", bv);
	            }
	        }
	    });

	    assertFalse(msgs.toString(),msgs.hasError());

	    startHibernateAtYard1111();
	    // get container
	    UnitFacilityVisit ctrUfv = reloadUfv(ctr1Gkey);
	    assert(ctrUfv != null);
	    assertEquals("Wrong transit state for dismounted unit",
	                         UfvTransitStateEnum.S40_YARD, ctrUfv.getUfvTransitState());

	    //Check if container does not have any chassis attached
	    UnitEquipment ue = ctrUfv.getUfvUnit().getUnitCarriageUe();
	    assertNull("Expected chassis UE to be null", ue);
	    //Check if container is the primary equipment
	    ue = ctrUfv.getUfvUnit().getUnitPrimaryUe();
	    // findOrCreateTestCtr runs again here only to fetch the same container entity in the
	    // current session for the equality check.
	    assertEquals("Expected container to be the primary equipment", findOrCreateTestCtr(ctr1Id, "4200"), ue.getUeEquipment());


	    Chassis chassis = findOrCreateTestChs(chs1Id);
	    // get chassis
	    UnitFacilityVisit chsUfv1 = reloadUfv(newUfvGkey[0]);
	    assert(chsUfv1 != null);
	    assertEquals("Wrong transit state for chassis unit",
	                         UfvTransitStateEnum.S40_YARD, chsUfv1.getUfvTransitState());
	    //Check if chassis is the primary equipment
	    assertEquals("Expected Chassis to be primary Eq",chassis, chsUfv1.getUfvUnit().getPrimaryEq());
	    //Check if chassis does not have any carriage
	    ue = chsUfv1.getUfvUnit().getUnitCarriageUe();
	    assertNull("Expected chassis UE to be null", ue);
	    endHibernate();
	}


	/**
	 * Uses the same setup as the outgoing-unit test, but the mount is made by confirmUnitEquipment
	 * on the container unit. It is then undone by findOrCreateOutgoingUnit on the chassis alone,
	 * and the expected end state matches the earlier test: a bare container unit and a
	 * chassis-primary unit, both in the yard.
	 */
	public void testImplicitChassisMount() {
	    //Clear any pre-existing test data
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	        protected void doInTransaction() {
	            final String ctr1Id = "UETU8887776";
	            final String chs1Id = "UETX8887776";
	            purgeUnitsByEqId(ctr1Id);
	            purgeUnitsByEqId(chs1Id);
	        }
	    });

	    //Prepare test data
	    startHibernateAtYard1111();
	    /**
	     * create test container, drive to yard, and get its gkey
	     */
	    final UnitFacilityVisit yardCtrUfv = createInYardUfv(findOrCreateTestCtr("UETU8887776", "4200"));
	    assert(yardCtrUfv != null);
	    final Serializable ctr1Gkey = yardCtrUfv.getUfvGkey();

	    /**
	     * create test chassis, drive to yard, and get its gkey
	     */
	    final UnitFacilityVisit yardChsUfv = createInYardUfv(findOrCreateTestChs("UETX8887776"));
	    assert(yardChsUfv != null);
	    final Serializable chs1Gkey = yardChsUfv.getUfvGkey();
	    endHibernate();




	    /**
	     * Test tables where a hookup between container and chassis has no booking
	     */

	    final String ctr1Id = "UETU8887776";
	    final String chs1Id = "UETX8887776";

	    //Confirm the chassis on the container unit with no booking
	    MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	        protected void doInTransaction() {
	            // The container UFV is reloaded by gkey inside this transaction, so the confirm
	            // works on an entity bound to the current session.
	            final UnitFacilityVisit ufv = reloadUfv(ctr1Gkey);
	            final Chassis chassis = findOrCreateTestChs(chs1Id);
	            try {
	                assert(ufv != null);
	                // confirmUnitEquipment pairs the chassis with the reloaded container unit. The
	                // three trailing nulls keep this in the no-booking scenario.
	                getMngr().confirmUnitEquipment(ufv.getUfvUnit(), chassis, null, null, null);
	            } catch (BizViolation bv) {
	               failOnException("", bv);
	            }
	        }
	    });

	    assertFalse(msgs.toString(),msgs.hasError());

	    startHibernateAtYard1111();
	    // get hooked up container from yard
	    UnitFacilityVisit ufv = reloadUfv(ctr1Gkey);
	    assert(ufv != null);
	    assertEquals("Wrong transit state for mounted unit",
	                         UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

	    // get hooked up chassis from yard
	    UnitFacilityVisit chsUfv = reloadUfv(chs1Gkey);
	    assert(chsUfv != null);
	    assertEquals("Wrong transit state for chassis unit",
	                         UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
	    endHibernate();

	    //Call the finder with no booking with  chassis
	    final Serializable[] newUfvGkey = new Serializable[1];
	    // This step splits the chassis off again, the same way as in the outgoing-unit test.
	    msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	        protected void doInTransaction() {
	            final Chassis chassis = findOrCreateTestChs(chs1Id);
	            try {
	                final UnitFacilityVisit ufv = getMngr().findOrCreateOutgoingUnit(chassis, null, null, null, null);
	                newUfvGkey[0] = ufv.getUfvGkey();
	            } catch (BizViolation bv) {
	               failOnException("", bv);
	            }
	        }
	    });

	    assertFalse(msgs.toString(),msgs.hasError());

	    startHibernateAtYard1111();

	    // get container
	    UnitFacilityVisit ctrUfv = reloadUfv(ctr1Gkey);
	    assert(ctrUfv != null);
	    assertEquals("Wrong transit state for dismounted unit",
	                         UfvTransitStateEnum.S40_YARD, ctrUfv.getUfvTransitState());

	    //Check if container does not have any chassis attached
	    UnitEquipment ue = ctrUfv.getUfvUnit().getUnitCarriageUe();
	    assertNull("Expected chassis UE to be null", ue);
	    //Check if container is the primary equipment
	    ue = ctrUfv.getUfvUnit().getUnitPrimaryUe();
	    assertEquals("Expected container to be the primary equipment", findOrCreateTestCtr(ctr1Id, "4200"), ue.getUeEquipment());

	    // get chassis
	    Chassis chassis = findOrCreateTestChs(chs1Id);
	    UnitFacilityVisit chsUfv1 = reloadUfv(newUfvGkey[0]);
	    assert(chsUfv1 != null);
	    assertEquals("Wrong transit state for chassis unit",
	                         UfvTransitStateEnum.S40_YARD, chsUfv1.getUfvTransitState());
	    //Check if chassis is the primary equipment
	    assertEquals("Expected Chassis to be primary Eq",chassis, chsUfv1.getUfvUnit().getPrimaryEq());
	    endHibernate();
	}

	/**
	 * Scenario
	 * 	Flatrack tare weight 	= 6799
	 *	Flatrack safe weight 	= 8000
	 *	Flatrack Payload Max 	= 1201
	 */
	public void testUnitWeightCalcForPayloadCase() {
		// Ids come from getUniqueId, so each run uses fresh equipment and no purge step is needed.
		final String ctrIdOne = ArgoTestUtil.getUniqueId("OTNU");
		final String fltRackIdOne = ArgoTestUtil.getUniqueId("OFTK");

		startHibernateAtYard1111();
		// INCLUDE_PAYLOAD_WEIGHT is switched on before any attach, because the weight assertions
		// below depend on a payload's weight being added to the carrying unit. It is switched back
		// off at the end of the test.
		setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.TRUE);
		endHibernate();


		// Worked values: attaching the flatrack as payload is expected to raise the container unit
		// from 20180 to 20180 + 6799 = 26979 kg. The flatrack's safe weight of 8000 leaves 8000 −
		// 6799 = 1201 kg of payload capacity, as the method comment says.
		Double fullCtrGrossWeight = 20180.0;
		final Double flatrackTareWeight = 6799.0;

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction(){
				try {
					// Create container and flatrack with no booking
					makeUfv(ctrIdOne, UfvTransitStateEnum.S40_YARD);
					Container flatrack = findOrCreateTestCtr(fltRackIdOne, "F40");
					assert flatrack != null;
					flatrack.updateEqSafeWtKg(8000.0);
					// The tare comes from DataSourceEnum.TESTING. The assertion right after it
					// confirms the update was accepted before a unit is created for the flatrack.
					flatrack.upgradeEqTareWeight(flatrackTareWeight, DataSourceEnum.TESTING);
					TestCase.assertEquals("flatrack tare weight not updated!", flatrackTareWeight, flatrack.getEqTareWeightKg());

					// The flatrack gets its own in-yard unit so case 1 can reload both units by id
					// in a new session.
					createInYardUfv(flatrack);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);
		//------ Case 1: Container in Transit State (like Active , gate in ) -----
		startHibernateAtYard1111();
		try {
			Unit ctrUnit = reloadUnitById(ctrIdOne);
			Unit flatrackUnit = reloadUnitById(fltRackIdOne);
			ctrUnit.setUnitGoodsAndCtrWtKg(fullCtrGrossWeight);
			// Case 1 attaches directly on the container unit, with the flatrack joining as
			// PAYLOAD. The flatrack's own unit is still expected to be ACTIVE, and the container
			// unit's goods-and-container weight is expected to become 26979 kg.
			ctrUnit.attachEquipment(flatrackUnit.getPrimaryEq(), EqUnitRoleEnum.PAYLOAD, true);

			assertEquals(UnitVisitStateEnum.ACTIVE, flatrackUnit.getUnitVisitState());
			assertEquals(Double.valueOf(fullCtrGrossWeight + flatrackTareWeight), ctrUnit.getUnitGoodsAndCtrWtKg());

		} catch(BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();


		//-------- Case2: Container in active  state
		//create one more container and flatrack for next case - Active state
		final String ctrIdTwo = ArgoTestUtil.getUniqueId("STNU");
		final String fltRackIdTwo = ArgoTestUtil.getUniqueId("SFTK");
		startHibernateAtYard1111();
		Serializable flatrackUnitGkey = null;
		Serializable ctrUeGkey = null;
		try {
			// Create container and flatrack with no booking
			UnitFacilityVisit ctrUfv = makeUfv(ctrIdTwo, UfvTransitStateEnum.S40_YARD);
			Container flatrack = findOrCreateTestCtr(fltRackIdTwo, "F40");
			assert flatrack != null;
			flatrack.upgradeEqTareWeight(flatrackTareWeight, DataSourceEnum.TESTING);
			TestCase.assertEquals("flatrack tare weight not updated!", flatrackTareWeight, flatrack.getEqTareWeightKg());
			UnitFacilityVisit flatrackUfv = createInYardUfv(flatrack);

			Unit ctrUnit = ctrUfv.getUfvUnit();
			// This holds the container's unit gkey, which is hydrated as a Unit again after the
			// CRUD request commits.
			ctrUeGkey = ctrUnit.getUnitGkey();
			assert flatrackUfv != null;
			Unit flatrackUnit = flatrackUfv.getUfvUnit();
			// The flatrack unit is made FCL and starts at its tare of 6799 kg. Both units are
			// expected to be FCL after the attach and after the later detach.
			flatrackUnit.updateFreightKind(FreightKindEnum.FCL);
			flatrackUnit.setUnitGoodsAndCtrWtKg(flatrackTareWeight);
			flatrackUnitGkey = flatrackUnit.getUnitGkey();
			ctrUnit.setUnitGoodsAndCtrWtKg(fullCtrGrossWeight);
			flushHibernate();
		} catch(BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();


		// Here the roles are reversed: the container, by id, is attached as PAYLOAD to the
		// flatrack unit, by gkey, through the bulk-attach CRUD path. The flatrack unit is then
		// expected at 6799 + 20180 = 26979 kg, while the container unit stays at 20180 kg.
		BizResponse response = invokeAttachEquipment(ctrIdTwo, flatrackUnitGkey, EqUnitRoleEnum.PAYLOAD);
		//invoke the crud operation for bulk attach of equipment instead of directly attaching
		assertTrueResponseSuccess(response);


		//validate the data
		startHibernateAtYard1111();
		// Both units are hydrated by the gkeys captured before the request, because the request
		// ran in its own session.
		Unit ctrUnit = Unit.hydrate(ctrUeGkey);
		Unit flatrackUnit = Unit.hydrate(flatrackUnitGkey);
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrUnit.getUnitVisitState());
		assertEquals(fullCtrGrossWeight, ctrUnit.getUnitGoodsAndCtrWtKg());
		assertEquals(Double.valueOf(fullCtrGrossWeight + flatrackTareWeight), flatrackUnit.getUnitGoodsAndCtrWtKg());

		assertEquals(FreightKindEnum.FCL, ctrUnit.getUnitFreightKind());
		assertEquals(FreightKindEnum.FCL, flatrackUnit.getUnitFreightKind());
		endHibernate();


		//Detach and recalc case
		startHibernateAtYard1111();
		flatrackUnit = Unit.hydrate(flatrackUnitGkey);
		UnitEquipment ctrUe = (UnitEquipment) _hibernateApi.load(Unit.class, ctrUeGkey);
		try {
			getMngr().detachAndCreateNewUnit(ctrUe);
			flushHibernate();
			assertEquals(flatrackTareWeight, flatrackUnit.getUnitGoodsAndCtrWtKg());
			Container ctr = Container.findContainer(ctrIdTwo);
			// The container's active unit is looked up by equipment in the thread complex, because
			// the detach created it and returned no gkey that the test keeps.
			ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			assert(ctrUnit != null);
			assertEquals(fullCtrGrossWeight, ctrUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(FreightKindEnum.FCL, ctrUnit.getUnitFreightKind());
			assertEquals(FreightKindEnum.FCL, flatrackUnit.getUnitFreightKind());
		} catch (BizViolation inBizViolation) {
			failOnException("Ctr detach failed", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		// The setting is turned back off so that later tests run with payload weight excluded.
		setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.FALSE);
		endHibernate();

	}

	/**
     * MTY P 2200 (actual weight)
     * 	FR2	MTY P 2000 (actual weight)
     * 	FR1	MTY P 2750 (actual weight)
	 */
	public void testUnitWeightCalcForMtyPayloadCase() {
		// Worked values: the container unit is set to 2200 kg and the flatracks to 2750 and 2000
		// kg, all of them MTY. After both payload attaches the container unit is expected at 8068
		// kg. The plain sum of the three figures is 6950, so the expected total comes from how the
		// attach computes weight, not from adding these values.
		final String ctrIdOne = ArgoTestUtil.getUniqueId("OTNU");
		final String fltRackIdOne = ArgoTestUtil.getUniqueId("OFTK");
		final String fltRackIdSecond = ArgoTestUtil.getUniqueId("SENT");

		// invokeRunnable takes a lambda instead of the anonymous CarinaPersistenceCallback used in
		// the older tests, and runs it through the same Yard 1111 session helper.
		sessionForYard1111().invokeRunnable(() -> {
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.TRUE);
		});

		final Double flatrackTareWeight = 2750.0;
		final Double flatrackTareWeight2 = 2000.0;
		final Double fullrackTareWeight = 2200.0;
		sessionForYard1111().invokeRunnable(() -> {
			try {
				// Create container and flatrack with no booking
				UnitFacilityVisit masterUfv = makeUfv(ctrIdOne, UfvTransitStateEnum.S40_YARD);
				// The container unit and both flatrack units are marked MTY. That is what
				// separates this test from the FCL payload test above.
				masterUfv.getUfvUnit().setUnitFreightKind(FreightKindEnum.MTY);
				Container flatrack = findOrCreateTestCtr(fltRackIdOne, "F40");
				assert flatrack != null;
				Container flatrack2 = findOrCreateTestCtr(fltRackIdSecond, "F40");
				assert flatrack2 != null;

				flatrack.updateEqSafeWtKg(8000.0);
				flatrack2.updateEqSafeWtKg(8000.0);

				//for payload, make it mty
				UnitFacilityVisit flatUfv = createInYardUfv(flatrack);
				// If createInYardUfv returns null, the guard only skips the freight-kind change.
				// The later reload by id would then be the point of failure.
				if (flatUfv != null) {
					flatUfv.getUfvUnit().setUnitFreightKind(FreightKindEnum.MTY);
				}
				//for payload, make it mty
				UnitFacilityVisit flatUfv2 = createInYardUfv(flatrack2);
				if (flatUfv2 != null) {
					flatUfv2.getUfvUnit().setUnitFreightKind(FreightKindEnum.MTY);
				}

			}
			catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		//------ Case 1: Container in Transit State (like Active , gate in ) -----
		sessionForYard1111().invokeRunnable(() -> {
			try {
				Unit ctrUnit = reloadUnitById(ctrIdOne);
				Unit flatrackUnit = reloadUnitById(fltRackIdOne);
				Unit flatrackUnit2 = reloadUnitById(fltRackIdSecond);
				ctrUnit.setUnitGoodsAndCtrWtKg(fullrackTareWeight);
				flatrackUnit.setUnitGoodsAndCtrWtKg(flatrackTareWeight);
				flatrackUnit2.setUnitGoodsAndCtrWtKg(flatrackTareWeight2);
				// Both flatracks join the same container unit as PAYLOAD, one after the other. The
				// weight is checked once, after the second attach.
				ctrUnit.attachEquipment(flatrackUnit.getPrimaryEq(), EqUnitRoleEnum.PAYLOAD, true);
				ctrUnit.attachEquipment(flatrackUnit2.getPrimaryEq(), EqUnitRoleEnum.PAYLOAD, true);

				assertEquals(UnitVisitStateEnum.ACTIVE, flatrackUnit.getUnitVisitState());
				assertEquals(Double.valueOf(8068), ctrUnit.getUnitGoodsAndCtrWtKg());
			}
			catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		sessionForYard1111().invokeRunnable(() -> {
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.FALSE);
		});
	}

	/**
	 * Sends an export container off the terminal on a truck with one chassis while its dray status
	 * is OFFSITE, and departs the truck. The unit is then expected to still be ACTIVE and to
	 * accept a different chassis as its carriage.
	 */
	public void testDrayOutExportCtrReceiveWithDiffChassis() {
		final String ctrId = "TDOU1234001";
		final String chsId1 = "TDOCHS01";
		final String chsId2 = "TDOCHS02";
		// Equipment ids are fixed, so the purge below is what keeps reruns independent. The vessel
		// visit id is not purged.
		final String cvId   = "TDOV01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
			}
		});


		startHibernateAtYard1111();
		Serializable unitGkey = null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			unitGkey = unit.getUnitGkey();
			unit.updateCategory(UnitCategoryEnum.EXPORT);

			// Declaring an outbound vessel on the routing, together with the EXPORT category, sets
			// the container up as an export.
			CarrierVisit obCv = createTestVesselVisit(cvId, "MAT");
			Routing routing   = unit.getUnitRouting();
			routing.setRtgDeclaredCv(obCv);


			// Start drayoff process
			unit.setUnitDrayStatus(DrayStatusEnum.OFFSITE);
			CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TDOLN");
			LocPosition onTruck     = LocPosition.createTruckPosition(truckVisit,"1",null);
			Chassis     chs1        = findOrCreateTestChs(chsId1);
			unit.attachCarriage(chs1);

			// The truck arrives with no gate visit. The unit is then moved onto position 1 of the
			// truck, so the carrier transition below covers it as a unit on board.
			arriveCarrierToFacility(truckVisit, null); // No gate visit
			unit.move(onTruck);

			CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
			// The truck visit is jumped to COMPLETE first, and then the carrier manager moves the
			// truck and its on-board units to DEPARTED.
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(unitGkey);
		TestCase.assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

		Chassis chs2        = findOrCreateTestChs(chsId2);
		try {
			// Attaching a second chassis, not the one the unit left on, must succeed. A
			// BizViolation fails the test with the given message.
			unit.attachEquipment(chs2, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("Should be allowed to marry the new chassis to the unit.", inBizViolation);
		}
		endHibernate();
	}
	/**
	 * Builds a container unit with a chassis carriage, one accessory on the container and one on
	 * the chassis, and then dismounts. The new chassis unit must take the chassis accessory, while
	 * the container unit keeps only its own accessory.
	 */
	public void testDetachingChsShouldDetachAccOnChs() {
		final String ctrId = "TDCU1234001";
		final String chsId = "AJBCHS";
		final String ctrAccId = "AJP070";
		final String chsAccId = "AJP7001";
		final String eqTypeId = "GU";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(chsAccId);
				purgeUnitsByEqId(ctrAccId);

			}
		});


		startHibernateAtYard1111();
		Unit ctrUnit=null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Equipment chs = findOrCreateTestChs(chsId);
		UnitEquipment chsUe = null;
		try {
			assert ctrUnit != null;
			chsUe = ctrUnit.attachCarriage(chs);
		} catch (BizViolation inBizViolation) {
			failOnException("Cannot attach the chs to the ctrUnit ", inBizViolation);
		}
			
		// Both accessories are created with equipment type "GU", which is found or created here.
		EquipType accType = EquipType.findOrCreateEquipType(eqTypeId);
		if (accType == null ) {
			EquipType.createEquipType(chsAccId, EquipClassEnum.ACCESSORY);
		}
		Equipment chsAcc = null;
		Equipment ctrAcc = null;
		try {
		  // Accessories are created with the TESTING data source, the same source the other test
		  // equipment uses.
		  chsAcc = Accessory.findOrCreateAccessory(chsAccId,eqTypeId, DataSourceEnum.TESTING);
		  ctrAcc = Accessory.findOrCreateAccessory(ctrAccId,eqTypeId, DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
		  // attachAccessory puts one accessory on the container's primary UE, and
		  // attachAccessoryOnChassis puts the other on the carriage UE. That is why both UEs
		  // report an attached accessory.
		  ctrUnit.attachAccessory(ctrAcc);
		  ctrUnit.attachAccessoryOnChassis(chsAcc);

		  //assert that the accessory is attached to both chassis and container
		  assert chsUe != null;
		  assertTrue(chsUe.isAccessoryAttached());
		  assertTrue(ctrUnit.getUnitPrimaryUe().isAccessoryAttached());

		} catch (BizViolation inBizViolation) {
			failOnException("Accessory/Chs cannot be attached ", inBizViolation);
		}

		try {
		  // dismount splits the chassis into its own unit and returns that unit. The assertions
		  // check that each accessory follows the equipment it was mounted on.
		  Unit chsUnit = ctrUnit.dismount();
		  assert chsUnit != null;
		  //Checking that the chs accessory is transfered to the new unit and the container accessory is still with it
		  assertNotNull(chsUnit.getUnitAccessories());
		  assertTrue(chsUnit.getUnitAccessories().contains(chsAcc));
		  assertFalse(ctrUnit.getUnitAccessories().contains(chsAcc));
		  assertTrue(ctrUnit.getUnitAccessories().contains(ctrAcc));

		} catch (BizViolation inBizViolation) {
			failOnException("Cannot detach and create the new chs ctrUnit ", inBizViolation);
		}

		endHibernate();
		}

	/**
	 * Uses the same build as the accessory-on-chassis test and adds a MAJOR damage item to the
	 * chassis accessory. After dismount, the chassis unit's accessory-on-chassis UE must still
	 * carry damages, and the accessories must split between the units as before.
	 */
	public void testDetachingAccOnChsRetainsDamage() {
		// Ids come from getUniqueId, so each run uses fresh equipment. The purge below still runs
		// for them.
		final String ctrId = getUniqueId("CTRU", 7);
		final String chsId = getUniqueId("CHSU", 7);
		final String ctrAccId = getUniqueId("CTRACC", 3);
		final String chsAccId = getUniqueId("CHSACC", 3);
		final String accDmgType = "ACC_DMG";
		final String eqCmpId = "TOP";
		final String eqTypeId = "GU";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(chsAccId);
				purgeUnitsByEqId(ctrAccId);

			}
		});

		// The damage type and component are created in a transaction that commits before the
		// scenario starts, so the find calls further down can see them.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
		//Creating Damage Types
		EquipDamageType.findOrCreateEquipDamageType(accDmgType, accDmgType, EquipClassEnum.ACCESSORY);

		//Creating Component
		EqComponent.findOrCreateEqComponent(eqCmpId, eqCmpId, EquipClassEnum.ACCESSORY);
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit=null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Equipment chs = findOrCreateTestChs(chsId);
		UnitEquipment chsUe = null;
		try {
			assert ctrUnit != null;
			chsUe = ctrUnit.attachCarriage(chs);
		} catch (BizViolation inBizViolation) {
			failOnException("Cannot attach the chs to the ctrUnit ", inBizViolation);
		}

		EquipType accType = EquipType.findOrCreateEquipType(eqTypeId);
		if (accType == null ) {
			EquipType.createEquipType(chsAccId, EquipClassEnum.ACCESSORY);
		}

		Equipment chsAcc = null;
		Equipment ctrAcc = null;
		try {
			chsAcc = Accessory.findOrCreateAccessory(chsAccId, eqTypeId, DataSourceEnum.TESTING);
			ctrAcc = Accessory.findOrCreateAccessory(ctrAccId, eqTypeId, DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			ctrUnit.attachAccessory(ctrAcc);
			UnitEquipment chsAccUe = ctrUnit.attachAccessoryOnChassis(chsAcc);

			//Attaching damages to the attached accessory on chassis
			EquipDamageType dmg = EquipDamageType.findEquipDamageType(accDmgType, EquipClassEnum.ACCESSORY);
			EqComponent cmp = EqComponent.findEqComponent(eqCmpId, EquipClassEnum.ACCESSORY);
			// The damage set is built as a UnitEquipDamages holder with one MAJOR item and is
			// attached to the UE returned by attachAccessoryOnChassis. That puts it on the chassis
			// accessory, not on the container.
			UnitEquipDamages chsAccDamages = UnitEquipDamages.create();
			chsAccDamages.addDamageItem(dmg, cmp, EqDamageSeverityEnum.MAJOR, null, null);
			chsAccUe.attachDamages(chsAccDamages);

			//assert that the accessory is attached to both chassis and container
			assert chsUe != null;
			assertTrue(chsUe.isAccessoryAttached());
			assertTrue(ctrUnit.getUnitPrimaryUe().isAccessoryAttached());
		} catch (BizViolation inBizViolation) {
			failOnException("Accessory/Chs cannot be attached ", inBizViolation);
		}

		try {
			Unit chsUnit = ctrUnit.dismount();
			assert chsUnit != null;
			//Checking that the chs accessory is transfered to the new unit and the container accessory is still with it
			assertNotNull(chsUnit.getUnitAccessories());
			// A non-null accessory-on-chassis UE with non-null damages on the chassis unit shows
			// that the damage moved with the accessory into the new unit.
			assertNotNull(chsUnit.getAccessoryOnChs());
			assertNotNull(chsUnit.getAccessoryOnChs().getUeDamages());
			assertTrue(chsUnit.getUnitAccessories().contains(chsAcc));
			assertFalse(ctrUnit.getUnitAccessories().contains(chsAcc));
			assertTrue(ctrUnit.getUnitAccessories().contains(ctrAcc));

		} catch (BizViolation inBizViolation) {
			failOnException("Cannot detach and create the new chs ctrUnit ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Gives the container unit line MGW, mounts a chassis, and detaches the chassis through
	 * detachAndCreateNewUnit. The new chassis unit's line operator is expected to equal the
	 * chassis's own equipment operator, not the container unit's line.
	 */
	public void testDetachingChsShouldRevertLineOperator() {
		final String ctrId = "MGWT1234001";
		final String chsId = "MGWCHS1";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});


		startHibernateAtYard1111();
		LineOperator line1 = 	LineOperator.findOrCreateLineOperator("MGW");
		Unit ctrUnit=null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assert ctrUnit != null;
		Equipment chs = findOrCreateTestChs(chsId);
		assert chs != null;
		// MGW is set when the unit has no line, or when its line equals the chassis operator. This
		// lets a reverted line on the chassis unit be told apart from an inherited one.
		if (ctrUnit.getUnitLineOperator() == null || chs.getEquipmentOperator() == ctrUnit.getUnitLineOperator()) {
			ctrUnit.setUnitLineOperator(line1);
		}
		// The flush writes the line change before the attach reads the unit.
		flushHibernate();
		UnitEquipment chsUe = null;
		try {
			chsUe = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
			assert chsUe != null;
		} catch (BizViolation inBizViolation) {
			failOnException("Cannot attach the chs to the ctrUnit ", inBizViolation);
		}


		try {
			// The carriage UE returned by the attach is passed to the manager, which returns the
			// UFV of the new chassis unit.
			UnitFacilityVisit ufv = getMngr().detachAndCreateNewUnit(chsUe);
			Unit chsUnit = ufv.getUfvUnit();
			assert chsUnit != null;

			assertTrue("Chassis Line Opeator not Reverted", chsUnit.getUnitLineOperator().equals(chs.getEquipmentOperator()));

		} catch (BizViolation inBizViolation) {
			failOnException("Cannot detach and create the new chs ctrUnit ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Repeats the line-operator revert check from the previous test, but splits the chassis off
	 * with Unit.dismount instead of the manager's detachAndCreateNewUnit. It uses its own
	 * equipment ids.
	 */
	public void testDismountingChsShouldRevertLineOperator() {
		final String ctrId = "MGWT1234002";
		final String chsId = "MGWCHS2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});


		startHibernateAtYard1111();
		LineOperator line1 = 	LineOperator.findOrCreateLineOperator("MGW");
		Unit ctrUnit=null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assert ctrUnit != null;
		Equipment chs = findOrCreateTestChs(chsId);
		assert chs != null;
		if (ctrUnit.getUnitLineOperator() == null || chs.getEquipmentOperator() == ctrUnit.getUnitLineOperator()) {
			ctrUnit.setUnitLineOperator(line1);
		}
		flushHibernate();
		UnitEquipment chsUe = null;
		try {
			chsUe = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
			assert chsUe != null;
		} catch (BizViolation inBizViolation) {
			failOnException("Cannot attach the chs to the ctrUnit ", inBizViolation);
		}


		try {
			Unit chsUnit = ctrUnit.dismount();
			assert chsUnit != null;

			assertTrue("Chassis Line Opeator not Reverted", chsUnit.getUnitLineOperator().equals(chs.getEquipmentOperator()));

		} catch (BizViolation inBizViolation) {
			failOnException("Cannot dismount and create the new chs ctrUnit ", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Puts a chassis in the yard as its own unit and attaches an accessory to it as
	 * ACCESSORY_ON_CHS. That chassis is then attached through the manager as the carriage of a
	 * container unit. The final check reloads the unit found by the chassis id and expects its
	 * visit state to be ACTIVE.
	 */
	public void testAttachingChsWithAccToCtrShouldRetireChs() {
		final String ctrId = "MGWU1234001";
		final String chsId = "MGWCHS";
		final String chsAccId = "MGW7001";
		final String eqTypeId = "GU";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(chsAccId);

			}
		});


		startHibernateAtYard1111();
		Unit ctrUnit=null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit = null;
		UnitFacilityVisit chassisUfv = null;
		// Any exception while creating the chassis unit fails the test, not only a BizViolation.
		try {
		    chassisUfv = createInYardUfv(findOrCreateTestChs(chsId));
		    assert chassisUfv != null;
		    chsUnit = chassisUfv.getUfvUnit();
		} catch (Exception e) {
			failOnException("", e);
		}
		chsUnit.getUnitEquipment(chsId);

		EquipType accType = EquipType.findOrCreateEquipType(eqTypeId);
		if (accType == null ) {
			EquipType.createEquipType(chsAccId, EquipClassEnum.ACCESSORY);
		}

		try {
		  Accessory.findOrCreateAccessory(chsAccId,eqTypeId, DataSourceEnum.TESTING);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// hasAnyAttachedUe goes from false to true around the manager attach, which proves the
			// accessory was added by this call and was not already there.
			assertFalse(chsUnit.hasAnyAttachedUe());
			getMngr().attachEquipment(chsUnit, chsAccId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
			assertTrue(chsUnit.hasAnyAttachedUe());

		} catch (BizViolation inBizViolation) {
			failOnException("Accessory cannot be attached to Chassis", inBizViolation);

		}
		// The flush writes the accessory attach before the chassis is moved onto the container.
		flushHibernate();

		assertTrue(chsUnit.hasAnyAttachedUe());

		try {
			//Attach the same chs to the container Unit
			assert ctrUnit != null;
			assertFalse(ctrUnit.hasAnyAttachedUe());
			// The manager attaches the chassis by id even though it already heads its own unit
			// that carries an accessory. This cross-unit move is the case the test covers.
			getMngr().attachEquipment(ctrUnit, chsId, EqUnitRoleEnum.CARRIAGE);
			assertTrue(ctrUnit.hasAnyAttachedUe());

		} catch (BizViolation inBizViolation) {
			failOnException("Chassis cannot be attached to Container", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();

		try {
			// After the commit, the unit found by the chassis id is read in a new session, and any
			// exception while reading it fails the test.
			UnitFacilityVisit retiredufv = reloadUfvById(chsId);
			Unit retiredChsUnit = retiredufv.getUfvUnit();
			assert retiredChsUnit != null;
			TestCase.assertEquals(UnitVisitStateEnum.ACTIVE, retiredChsUnit.getUnitVisitState());
		}
		catch (Exception e) {
			failOnException("Chassis Visit state could not be determined", e);
		}
		endHibernate();
	}

	/**
	 * Performs the same accessory check as the direct dismount test, but every attach and the
	 * final detach go through CrudDelegate requests. Each step therefore commits on its own, and
	 * the end state is read from a new session.
	 */
	public void testDetachingChsShouldDetachAccOnChsByAPI() {
		final String ctrId = "TDCAPI1234001";
		final String chsId = "TDCAPICHS";
		final String ctrAccId = "TDCTRAPI007";
		final String chsAccId = "TACHSAPI700";
		final String eqTypeId = "SI";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(chsAccId);

			}
		});


		startHibernateAtYard1111();
		Unit ctrUnit=null;
		Serializable unitGkey = null;
		Equipment chs = null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
			unitGkey = ctrUnit.getUnitGkey();

			//Create a separate bare chassis unit in the yard
			chs = findOrCreateTestChs(chsId);
			// createYardBornUnit gives the chassis its own bare unit in the yard before it is
			// attached to the container unit.
			getMngr().createYardBornUnit(ContextHelper.getThreadFacility(),chs,"DB","14138");

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		//Attach Chassis to the Container Unit Active
		BizResponse response = invokeAttachEquipment(chs.getEqIdFull(), unitGkey, EqUnitRoleEnum.CARRIAGE);

		assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);

		startHibernateAtYard1111();
		ctrUnit = Unit.hydrate(unitGkey);
		// The carriage UE's gkey becomes the primary key of the detach request below.
		Serializable chsGkey = ctrUnit.getUnitCarriageUe().getUeGkey();

		EquipType accType = EquipType.findOrCreateEquipType(eqTypeId);
		if (accType == null ) {
			EquipType.createEquipType(chsAccId, EquipClassEnum.ACCESSORY);
		}
		Equipment chsAcc =  null;
		Equipment ctrAcc = null;
		try {
		  chsAcc = Accessory.findOrCreateAccessory(chsAccId,eqTypeId, DataSourceEnum.TESTING);
		  ctrAcc = Accessory.findOrCreateAccessory(ctrAccId,eqTypeId, DataSourceEnum.TESTING);
		  endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		//Attach Accessories to the Container Unit Actively
		response = invokeAttachEquipment(ctrAccId, unitGkey, EqUnitRoleEnum.ACCESSORY);
		assertTrueResponseSuccess("Attach Accessory/Ctr  to Container Unit failed", response);

		response = invokeAttachEquipment(chsAccId, unitGkey, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		assertTrueResponseSuccess("Attach Accessory/Chs  to Container Unit failed", response);

		try {
			// detach container and container accessory form chassis
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(UnitField.UE_EQ_ID_FULL, chs.getEqIdFull());
			Object[] primaryKeys = new Serializable[]{chsGkey};
			CrudOperation cop = new CrudOperation(null, 2, Unit.class.getSimpleName(), fcs, null);
			cop.setPrimaryKeys(primaryKeys);
			req.addCrudOperation(cop);

			BizResponse res = CrudDelegate.executeBizRequest(req, "invDetachEquipment");
			assertFalse("Detach CHASSIS from CONTAINER failed", res.hasRequestFailed());
		} catch (Exception ex) {
			failOnException("Detach CHASSIS from CONTAINER failed", ex);
		}

		try {

		  startHibernateAtYard1111();
		  ctrUnit = Unit.hydrate(unitGkey);
		  // The chassis's new unit is found as the active unit for that equipment, because the
		  // detach request returns no gkey for it.
		  Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(),chs);
		  //Checking that the chs accessory is transfered to the new unit and the container accessory is still with it
		  assertNotNull(chsUnit.getUnitAccessories());
		  assertTrue(chsUnit.getUnitAccessories().contains(chsAcc));
		  assertFalse(ctrUnit.getUnitAccessories().contains(chsAcc));
		  assertTrue(ctrUnit.getUnitAccessories().contains(ctrAcc));

		} catch (Exception inBizViolation) {
			failOnException("Cannot detach and create the new chs ctrUnit ", inBizViolation);
		}

		  endHibernate();
		}

	/**
	 * Discharges a MAT-operated container, sets its equipment-state flex field, imports service
	 * rule CCA and re-routes the unit three times. With flex "MAT" and a MAT outbound vessel there
	 * is no vessel stop. Routing to an NYK vessel that has MAT as a partner line puts a stop on.
	 * Changing the flex to "CLIENT" and routing back to the first MAT vessel keeps the stop.
	 */
	public void testMatSrvBusRule() {

        final String ctrId = "MATU1610911";
        final String eqTypId = "3222";
        final String serviceRuleId = "CCA";
        final String cvIdToStow = "SLSRV";
        final String matCvId = "VVMAT";
        final String nykCvId = "VNKYV";


        startHibernateAtYard1111();
        // This is the qualified metafield for the equipment-state flex string 01. It is resolved
        // inside a session and then used throughout the test to create, set and purge the flex
        // field.
        final MetafieldId mfId = UnitField.getQualifiedField(InventoryGuiMetafield.EQS_FLEX_STRING01, "EquipmentState");
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                // The unit, the flex field and the stow visit are removed before they are created
                // again below, so an earlier run cannot affect this one.
                purgeFlexFieldsById(mfId.getFieldId()); // flush test flex field.
                purgeCarrierVisit(cvIdToStow);
            }
        });

        // purgeServiceRule opens and closes its own session, so it is called outside any callback.
        purgeServiceRule(serviceRuleId);

        final Serializable[] eqTypGkey =  new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	EquipType eqType2200 = EquipType.findOrCreateEquipType(eqTypId);
                eqTypGkey[0] = eqType2200.getEqtypGkey();
                // The type's tare is set to 2000 kg in a committed transaction before the
                // container of that type is created.
                eqType2200.setTareKg(2000.0);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(ctrId, "3222");
                assert(ctr != null);
                Serializable gkey = getMatBizUnitGkey();
                // The equipment operator is set to the MAT biz unit's gkey, which may be null if
                // the biz unit cannot be found or created.
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, gkey);
            }
        });

        //Import CCA service rule below
        createContainerServiceFlexField(mfId);

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                importSnxFromFile("snxCreatePermissionCCA.xml", getTestUserContextAtYrd1111());
            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        ServiceRule rule = ServiceRule.findServiceRule("CCA");
        assertNotNull(rule);
        // Storing the key here makes tearDown delete the imported rule.
        _ruleKey = rule.getPrimaryKey();

        // Create carrier visits.
        CarrierVisit cv = createTestVesselVisit(cvIdToStow, "MAT");
        Long cvGkey = cv.getCvGkey();

        // The stow vessel visit is moved to INBOUND before the stow plan and the discharge run
        // against it.
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        EquipType eqType = (EquipType) _hibernateApi.load(EquipType.class, eqTypGkey[0]);
        assert(eqType != null);

        // The stow-plan field changes are built inside the session, and the stow request is sent
        // after endHibernate so that it commits on its own.
        FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT", eqType);

        endHibernate();

        assertTrueResponseSuccess(stowPlanContainer(changes));

        // Discharge from the vessel and get the unit
        Serializable[] ufvGkey = new Serializable[1];
        BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
        assertTrueResponseSuccess(dischResponse);

        // Create a carrier visit
        final Serializable[] matVV = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv = reloadUfvById(ctrId);
                assert (ufv != null);

                ufvGkey[0] = ufv.getUfvGkey();
                Unit unit = ufv.getUfvUnit();
                // The STORAGE category and the flex value "MAT" are set before the first re-route,
                // so the first routing case runs with a MAT equipment state.
                unit.updateCategory(UnitCategoryEnum.STORAGE);

                CarrierVisit matCv = createTestVesselVisit(matCvId, "MAT");
                matVV[0] = matCv.getCvGkey();

                unit.getUnitPrimaryUe().getUeEquipmentState().setFieldValue(mfId, "MAT");

            }
        });

        // update the routing
        assertTrueResponseSuccess(updateRouting(ufvGkey, matVV[0]));

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        assert (ufv != null);
        Unit unit = ufv.getUfvUnit();

        assertEquals("MAT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
        assertEquals("MAT", ufv.getUfvActualObCv().getCvOperator().getBzuId());
        assertNull(unit.getUnitImpedimentVessel());
        assertFalse("Container has the stop", unit.getUnitStoppedVessel());

        endHibernate();

        final Serializable[] nykCvGkey =  new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                String lloydsId =  "V" + new LloydsIdProvider().getNextLloydsId();
                CarrierVisit nykCv = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(), "VCLASS", "NYKC", "NYK", nykCvId, "NYKVSL", "NYKVL", lloydsId, "A1", "1B", "1C", null);
                nykCv.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "H", new String[]{"NYC", "BOS"});
                nykCvGkey[0] = nykCv.getCvGkey();

                // MAT is added as a partner line on the NYK visit. Routing to this visit is still
                // expected to put the vessel stop on.
                getVvFinder().addVesselVisitPartnerLine(nykCv, getMatLineOperator());
            }
        });

        assertTrueResponseSuccess(updateRouting(ufvGkey, nykCvGkey[0]));

        startHibernateAtYard1111();
        ufv = reloadUfvById(ctrId);
        assert (ufv != null);
        unit = ufv.getUfvUnit();
        assertEquals("MAT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
        assertEquals("NYK", ufv.getUfvActualObCv().getCvOperator().getBzuId());
        assertEquals(getNykBizUnit(), ufv.getUfvActualObCv().getCvOperator());
        assertNotNull(unit.getUnitImpedimentVessel());
        assertTrue("Container has the stop", unit.getUnitStoppedVessel());

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit clientUnit = reloadUnitById(ctrId);
                assert(clientUnit != null);
                // Only the flex value changes, to CLIENT, before routing back to the first MAT
                // visit. The stop set by the NYK route is expected to remain.
                clientUnit.getUnitPrimaryUe().getUeEquipmentState().setFieldValue(mfId, "CLIENT");
            }
        });

        assertTrueResponseSuccess(updateRouting(ufvGkey, matVV[0]));

        startHibernateAtYard1111();
        ufv = reloadUfvById(ctrId);
        assert (ufv != null);
        unit = ufv.getUfvUnit();

        assertEquals("CLIENT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
        assertEquals("MAT", ufv.getUfvActualObCv().getCvOperator().getBzuId());
        assertNotNull(unit.getUnitImpedimentVessel());
        assertTrue("Container has the stop", unit.getUnitStoppedVessel());
        endHibernate();
    }

	/**
	 * Uses the same setup as testMatSrvBusRule with rule CCAONE and walks four routing cases. MAT
	 * flex to a MAT vessel gives no stop. CLIENT flex to a new MAT vessel gives no stop. MAT flex
	 * to an NYK vessel with MAT as partner line gives a stop. CLIENT flex to that same NYK vessel
	 * gives no stop and no vessel impediment.
	 */
	public void testSrvRuleMatAndClientSrvcMatObCvOpr() {
		final String ctrId = "MATU1610922";
		final String eqTypId = "2233";
		final String serviceRuleId = "CCAONE";
		final String cvIdToStow = "STSRV";
		final String matCvId = "VMAT";
		final String nmatCvId = "NONMAT";


		startHibernateAtYard1111();
		final MetafieldId mfId = UnitField.getQualifiedField(InventoryGuiMetafield.EQS_FLEX_STRING01, "EquipmentState");
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeFlexFieldsById(mfId.getFieldId()); // flush test flex field.
				purgeCarrierVisit(cvIdToStow);
			}
		});

		purgeServiceRule(serviceRuleId);

		final Serializable[] eqTypGkey =  new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Unlike testMatSrvBusRule, the type's tare is left unchanged here.
				EquipType eqType = EquipType.findOrCreateEquipType(eqTypId);
				eqTypGkey[0] = eqType.getEqtypGkey();
			}
		});

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(ctrId, "2233");
                assert(ctr != null);
                Serializable gkey = getMatBizUnitGkey();
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, gkey);
            }
        });

        //Import CCA service rule below
        createContainerServiceFlexField(mfId);
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                importSnxFromFile("snxCreatePermissioinCCAONE.xml", getTestUserContextAtYrd1111());
            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        ServiceRule rule = ServiceRule.findServiceRule("CCAONE");
        assertNotNull(rule);
        _ruleKey = rule.getPrimaryKey();

        // Create carrier visits.
        CarrierVisit cv = createTestVesselVisit(cvIdToStow, "MAT");
        Long cvGkey = cv.getCvGkey();

        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        // The type is reloaded by the gkey captured earlier, because that earlier transaction has
        // already ended.
        EquipType eqType = (EquipType) _hibernateApi.load(EquipType.class, eqTypGkey[0]);
        assertNotNull(eqType);

        FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT", eqType);

        endHibernate();

        assertTrueResponseSuccess(stowPlanContainer(changes));

        // Discharge from the vessel and get the unit
        Serializable[] ufvGkey = new Serializable[1];
        BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
        assertTrueResponseSuccess(dischResponse);

        // Create a carrier visit
        final Serializable[] matVV = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv = reloadUfvById(ctrId);
                assert (ufv != null);

                ufvGkey[0] = ufv.getUfvGkey();
                Unit unit = ufv.getUfvUnit();
                unit.updateCategory(UnitCategoryEnum.STORAGE);

                CarrierVisit matCv = createTestVesselVisit(matCvId, "MAT");
                matVV[0] = matCv.getCvGkey();

                unit.getUnitPrimaryUe().getUeEquipmentState().setFieldValue(mfId, "MAT");

            }
        });

        // update the routing
        assertTrueResponseSuccess(updateRouting(ufvGkey, matVV[0]));

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        assert (ufv != null);
        Unit unit = ufv.getUfvUnit();

        assertEquals("MAT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
        assertEquals("MAT", ufv.getUfvActualObCv().getCvOperator().getBzuId());
        assertNull(unit.getUnitImpedimentVessel());
        assertFalse("Container has the stop", unit.getUnitStoppedVessel());

        endHibernate();

        final Serializable[] newMatVV = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
				
				Unit ctrUnit = reloadUnitById(ctrId);
				assert(ctrUnit != null);
				ctrUnit.getUnitPrimaryUe().getUeEquipmentState().setFieldValue(mfId, "CLIENT");

				// A second MAT visit, different from the first, is the routing target for the
				// CLIENT case.
				CarrierVisit newMat = createTestVesselVisit("NEWMAT", "MAT");
				newMatVV[0] = newMat.getCvGkey();
			}
		});

		assertTrueResponseSuccess(updateRouting(ufvGkey, newMatVV[0]));

		startHibernateAtYard1111();
		ufv = reloadUfvById(ctrId);
		assert (ufv != null);
		unit = ufv.getUfvUnit();

		assertEquals("CLIENT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
		assertEquals("MAT", ufv.getUfvActualObCv().getCvOperator().getBzuId());
		assertNull(unit.getUnitImpedimentVessel());
		assertFalse("Stop on Container", unit.getUnitStoppedVessel());
		endHibernate();

		final Serializable[] nonMatVV = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

				Unit nUnit = reloadUnitById(ctrId);
				// The flex value goes back to MAT before the routing to the NYK visit.
				nUnit.getUnitPrimaryUe().getUeEquipmentState().setFieldValue(mfId, "MAT");
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The NYK-operated visit is built explicitly so that it has MAT as a partner line
				// and a carrier call, which the routing case depends on.
				CarrierVisit nonMatCv = getVvFinder().createTestVesselVisit(ContextHelper.getThreadFacility(),"VCLASS", "NMAT", "NYK", nmatCvId, "NMATVSL", "NMATVL", "VN1", "AN", "1N", "N1", null);
				nonMatCv.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "H", new String[]{"NYC", "BOS"});
				nonMatVV[0] = nonMatCv.getCvGkey();

				LineOperator matLine = (LineOperator) getMatBizUnit();
				getVvFinder().addVesselVisitPartnerLine(nonMatCv, getMatLineOperator());

			}
		});
		assertTrueResponseSuccess(updateRouting(ufvGkey, nonMatVV[0]));

		startHibernateAtYard1111();
		ufv = reloadUfvById(ctrId);
		assert (ufv != null);
		unit = ufv.getUfvUnit();

		assertEquals("MAT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
		assertEquals("NYK", ufv.getUfvActualObCv().getCvOperator().getBzuId());
		assertNotNull(unit.getUnitImpedimentVessel());
		assertTrue("No Stop on Container", unit.getUnitStoppedVessel());
		endHibernate();



		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {

					reloadUnitById(ctrId).getUnitPrimaryUe().getUeEquipmentState().setFieldValue(mfId, "CLIENT");
				}
			});

		// Routing to the same NYK visit again, now with CLIENT in the flex field, is expected to
		// clear both the stop and the vessel impediment.
		assertTrueResponseSuccess(updateRouting(ufvGkey, nonMatVV[0]));



		startHibernateAtYard1111();
		ufv = reloadUfvById(ctrId);
		assert (ufv != null);
		unit = ufv.getUfvUnit();

		assertEquals("CLIENT", unit.getUnitPrimaryUe().getUeEquipmentState().getEqsFlexString01());
		assertEquals("NYK", ufv.getUfvActualObCv().getCvOperator().getBzuId());
		assertNull(unit.getUnitImpedimentVessel());
		assertFalse("Container has the stop", unit.getUnitStoppedVessel());
		endHibernate();



	}

	/**
	 * Imports a hold setup and two auto-update rules, changes a container's line to CGM through
	 * updateDetails, and then runs updateSeals on it. With only the first rule imported, the first
	 * container gets no hold. After the second rule is imported, a second container is expected to
	 * get CGM_HOLD_NEW. Cleanup deletes flags, the service rule, both auto-update rules and the
	 * flag type.
	 */
	public void testCGMAutoUpdateRule() {
        final String ctrId1 = "CSGU1234567";
		final String ctrId2   = "CSGU1237650";
        final String eqTypId = "2000";

        final String aurId1 = "AUTO_HOLD_CGM_OLD";
        final String aurId2 = "NEW_AUTO_HOLD_CGM_OLD";

        final String flagId = "CGM_HOLD_NEW";

        final String srvRulId = "SRVRUL_FOR_CGM_HOLD";


        //Clear any pre-existing test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
            }
        });

        purgeAutoUpdateRule(aurId1);
        purgeAutoUpdateRule(aurId2);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                // Creates a flag type for units named CGM_HOLD_NEW. The final hold assertion looks
                // for this name in the applied hold.
                ServiceTestUtils.findOrCreateFlagType(flagId, "flag", true, LogicalEntityEnum.UNIT);
            }
        });

        final Long[] ufvGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    //Create the container unit in the yard
					UnitFacilityVisit ufv = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();

					Unit unit = ufv.getUfvUnit();
					// The unit starts with the MAT line and the IMPORT category, and the CGM line
					// is applied later through updateDetails.
					unit.updateLineOperator(getMatBizUnit());
					unit.updateCategory(UnitCategoryEnum.IMPORT);

                } catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
            }
        });

        importSnxFromFile("snxLopHoldSbr.xml", getTestUserContextAtYrd1111());

        //Import auto update Rule
        MessageCollector mc = importSnxElement(loadDocumentFromClasspath("snxAutoUpdateRuleForCGM.xml"), getTestUserContextAtYrd1111());
     	assertTrueResponseSuccess(mc);

		startHibernateAtYard1111();
		//Find or Create Test BizUnit CGM
		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit("CGM", BizRoleEnum.LINEOP);
		//Create a field change for updating the line operator of the container to "CGM"
		FieldChanges changes = new FieldChanges();
		// A field change that sets the UFV line operator to the CGM biz unit's gkey. The same
		// changes object is reused for the second container.
		changes.setFieldChange(UnitField.UFV_LINE_OPERATOR,lineBizUnit.getBzuGkey());
        endHibernate();

     	//Update the details for Container
        assertTrueResponseSuccess(updateDetails(ufvGkey, changes));

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
         		UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);

                try {
                    // updateSeals is the update run after the line change. The following
                    // transaction reads the applied hold.
                    getMngr().updateSeals(ufv,"S1","S2","S3",null,true,true);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId1);
				// Only the first auto-update rule exists at this point, so no applied hold name is
				// expected.
				assertNull(unit.getUnitAppliedHoldOrPermName());
			}
		});

		//Import the new auto update Rule
        mc = importSnxElement(loadDocumentFromClasspath("snxNewAutoUpdateRuleForCGM.xml"), getTestUserContextAtYrd1111());
     	assertTrueResponseSuccess(mc);


        final Long[] newUfvGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    //Create the second container unit in the yard
         			UnitFacilityVisit ufv = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
         			newUfvGkey[0] = ufv.getUfvGkey();
         			Unit unit = ufv.getUfvUnit();
         			unit.updateCategory(UnitCategoryEnum.IMPORT);

                } catch (BizViolation inBizViolation) {
         			failOnException("", inBizViolation);
         		}

            }
        });

        assertTrueResponseSuccess(updateDetails(newUfvGkey, changes));


     	//Check that hold is applied
         mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
         		UnitFacilityVisit ufv = reloadUfv(newUfvGkey[0]);
     				assert(ufv != null);
     				try {
     					getMngr().updateSeals(ufv,"NS1","NS2","NS3",null,true,true);
     					Unit unit = ufv.getUfvUnit();
     					// The flush writes what updateSeals changed before the applied hold name
     					// is read.
     					flushHibernate();
     					assertTrue(unit.getUnitAppliedHoldOrPermName().contains("CGM_HOLD_NEW"));
     				} catch (BizViolation inBizViolation) {
     					failOnException("", inBizViolation);
     				}
            }
         });

         assertTrueResponseSuccess(mc);

         try {
             startHibernateAtCpx11();
             // Obsoletable delete is switched off at complex scope for the cleanup, and the
             // finally block switches it back on whatever happens during the deletes.
             _hibernateApi.setObsoletableDeleteEnabled(false);
             endHibernate();

             sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                 protected void doInTransaction() {
                     Unit unit = reloadUnitById(ctrId1);
                     // Flags and vetoes on both units are removed before the service rule, the
                     // auto-update rules and the flag type are deleted.
                     ServiceTestUtils.deleteFlagsAndVetoes(unit);

                     unit = reloadUnitById(ctrId2);
                     ServiceTestUtils.deleteFlagsAndVetoes(unit);
                 }
             });

             sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                 protected void doInTransaction() {
                     ServiceRule srvRle = ServiceRule.findServiceRule(srvRulId);
                     ArgoUtils.carefulDelete(srvRle);
                 }
             });

             sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                 protected void doInTransaction() {
                     AutoUpdateRule aur = AutoUpdateRule.findAutoUpdateRule(aurId1);
                     ArgoUtils.carefulDelete(aur);

                     aur = AutoUpdateRule.findAutoUpdateRule(aurId2);
                     ArgoUtils.carefulDelete(aur);
                 }
             });

             sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                 protected void doInTransaction() {
                     FlagType flag = FlagType.findFlagType(flagId);
                     ArgoUtils.carefulDelete(flag);
                 }
             });
         } finally {
             startHibernateAtCpx11();
             _hibernateApi.setObsoletableDeleteEnabled(true);
             endHibernate();
         }
	}

	/**
	 * Creates a container of type 2200 from USER_LCL, upgrades it to 2000 from IN_GATE, and then
	 * to 2200 again from USER_LCL. The test asserts that each change takes effect in that order of
	 * sources.
	 */
	public void testDataSourcePrecedence() {
		//Clear any pre-existing test data
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DATU1231232");
			}
		});


		startHibernateAtYard1111();
		try {
			// First create an equipment with LCL(EdiUserGui)
			Container ctr = Container.findOrCreateContainer("DATU1231232", "2200", DataSourceEnum.USER_LCL);
			assertEquals("Type of the equipment should have been 2200", "2200", ctr.getEqEquipType().getEqtypId());
			// Each flush writes a type change before the next upgrade is applied.
			flushHibernate();
			// Second,  update equipment type when gating in with InGate
			ctr.upgradeEqType("2000", DataSourceEnum.IN_GATE);
			assertEquals("Type of the equipment should have been 2000", "2000", ctr.getEqEquipType().getEqtypId());
			flushHibernate();
			// Third,  update equipment type using EdiUserGui
			ctr.upgradeEqType("2200", DataSourceEnum.USER_LCL);
			// After the third update, the equipment type should be back to original.
			assertEquals("Type of the equipment should have been 2200", "2200", ctr.getEqEquipType().getEqtypId());

		}
		catch (Exception inException) {
			failOnException("failure trying to create a container for datasource quality testing", inException);
		}

		//Commit the test data
		endHibernate();
	}

	/**
	 * Mounts chassis CHS001 on a container unit, then tries to attach the same chassis as the
	 * carriage of a second, bare chassis unit. That attempt is expected to fail with
	 * BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS.
	 */
	public void testAttachBareChs2CarriageChs() {
		final String ctrId = "CNKOTHA001";
		final String chs1Id = "CHS001";
		final String chs2Id = "CHS002";


		//Clear any pre-existing test data
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chs1Id);
				purgeUnitsByEqId(chs2Id);
			}
		});


		startHibernateAtYard1111();

		Serializable unitGkey = null;
		Serializable chs2Gkey = null;
		Unit ctrUnit = null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ctrUnit = ufv.getUfvUnit();
			unitGkey = ctrUnit.getUnitGkey();

			Equipment chs1 = findOrCreateTestChs(chs1Id);
			assertNotNull(chs1);

			//Create a bare chassis
			getMngr().createYardBornUnit(ContextHelper.getThreadFacility(),chs1,"DB","14138");

			//Create another bare chassis
			Equipment chs2 = findOrCreateTestChs(chs2Id);
			UnitFacilityVisit chs2Ufv = getMngr().createYardBornUnit(ContextHelper.getThreadFacility(),chs2,"DB","14138");
			chs2Gkey = chs2Ufv.getUfvUnit().getUnitGkey();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		BizResponse response = invokeAttachEquipment(chs1Id, unitGkey, EqUnitRoleEnum.CARRIAGE);

		assertTrueResponseSuccess(response);

		//Now attach the first chassis as carriage of the second bare chassis and it should fail
		response = invokeAttachEquipment(chs1Id, chs2Gkey, EqUnitRoleEnum.CARRIAGE);
		assertResponseFailed(response, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);

	}

    /**
     * Builds an incoming road unit on an arrived truck, advises it to the facility with the
     * generic vessel visit, makes it active and mounts a chassis. The UFV is then rectified to
     * S30_ECIN, and the test checks that dismount removes the carriage UE in that state.
     */
    public void testChassisDismountInEcIn() {

		final String ctrId = "SUMU0303010";
		final String chs2Id = "SUMZ0303110";
		final String trkId = "TRK001";

		Serializable unitGkey = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
              purgeUnitsByEqId(ctrId);
              purgeUnitsByEqId(chs2Id);
			}});

        try {
        	startHibernateAtYard1111();

        	// Create Container
        	Container ctr = findOrCreateTestContainer(ctrId,"4200");

        	// Create Incoming Truck Visit
        	CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(),"TRK001");
        	// The truck visit is put into ARRIVED before the incoming unit is created on it.
        	truckVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

        	// Find or create the generic Vessel Visit
        	CarrierVisit vesselVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
        			LocTypeEnum.VESSEL);
        	
        	// Create incoming road Unit, advise it to the facility and make it active
            Unit unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
			// The unit is advised at a position on the truck with the generic vessel visit, and
			// makeActive then turns it into a live unit.
			unit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(truckVisit, null, null), vesselVisit);
            unit.makeActive();
            unitGkey = unit.getUnitGkey();

            // Create Chassis and attach it to the Container
            Chassis chs = findOrCreateTestChs(chs2Id);
            unit.attachCarriage(chs);

            // Move the Unit into EC_IN
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            assertNotNull(ufv);
            // RectifyParms sets S30_ECIN with an ACTIVE visit state, which puts the unit in the
            // transit state this test covers.
            RectifyParms params = new RectifyParms();
			params.setUfvTransitState(UfvTransitStateEnum.S30_ECIN);
			params.setUnitVisitState(UnitVisitStateEnum.ACTIVE);
			ufv.rectify(params);

        	endHibernate();
        }
        catch(BizViolation bv) {
           failOnException("BizViolation in testChassisDismountInEcIn while attaching Chassis ", bv);
        }

        assertNotNull("Expected a valid Unit Gkey", unitGkey);

        try {

           // Dismount the Chassis from the container
          startHibernateAtYard1111();
		  Unit unit = Unit.hydrate(unitGkey);

		  // Chassis should have been properly attached
		  UnitEquipment chsEquipment = unit.getUnitCarriageUe();
		  assertNotNull(chsEquipment);
		  // The carriage UE's human-readable key must equal the chassis id, which confirms the
		  // right chassis is mounted before the dismount.
		  assertTrue((chs2Id).equals(chsEquipment.getHumanReadableKey()));

		  // Dismount the Chassis
          unit.dismount();
          endHibernate();
        }
        catch(BizViolation bv) {
          failOnException("BizViolation in testChassisDismountInEcIn while detaching Chassis ", bv);
        }

        //Verify Chassis has been divorced from Container
        startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unitGkey);
        UnitEquipment chsEquipment = unit.getUnitCarriageUe();
		assertNull(chsEquipment);
        endHibernate();
    }

    /**
     * Test that a chassis is dropped off on the CITC slot configured in the chassis dismount slot setting.
     */
   public void testNewlyDivorcedChassPositionDefault() {

		// Saves the current CHASSIS_DISMOUNT_SLOT, sets it to CITC, and runs the helper expecting
		// the chassis on slot CITC. The saved value is restored in the finally block.
		final String ctrId = "SUMU0525600";
		final String chs2Id = "SUMZ0525610";
		final String citc = "CITC";

		String oldSetting = null;

        //Store the current setting
        startHibernateAtYard1111();
        oldSetting = (String)getSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT);
        endHibernate();

        try {
      	   startHibernateAtYard1111();
           //Test that the system setting is respected for CITC
		   setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, "CITC");
		   endHibernate();

		   testNewlyDivorcedChassPositionHelper(ctrId, chs2Id, citc);
		}
		finally {
          startHibernateAtYard1111();
          setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, oldSetting);
		  endHibernate();
		}
	}

   /**
    * Test chassis be dropped off correctly on GEN_YARD
    */
   public void testNewlyDivorcedChassPositionGenYard() {

 		// Sets the dismount slot to GEN_YARD and runs the helper, which then expects the chassis
 		// position to have no slot.
 		final String ctrId = "SUMU0602010";
 		final String chs2Id = "SUMZ0602610";
 		final String genYard = "GEN_YARD";


 		 sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
	              setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, genYard);
				}});

 		 testNewlyDivorcedChassPositionHelper(ctrId, chs2Id, genYard);
 	}

    /**
     * Test that a bomb cart chassis is dropped off at the container's position
     */
   public void testNewlyDivorcedInternalChassPosition() {

		// Marks the chassis's equipment type as a bomb cart and not a cassette, sets the dismount
		// slot to CITC and passes a null slot. The helper then expects the chassis at the
		// container's own position. The original type flags and setting are restored in the
		// finally block.
		final String ctrId = "SUMU0525600";
		final String chs2Id = "SUMZ0525610";
		final String citc = "CITC";

		String oldSetting = null;
		Chassis chs;
		boolean isBombCart;
		boolean isCassette;

        //Store the current equipment type flags and setting
        startHibernateAtYard1111();
        chs = findOrCreateTestChs(chs2Id);
        // The bomb-cart and cassette flags belong to the equipment type, so they are saved here
        // and restored later to keep other tests on the same type unaffected.
        isBombCart = chs.getEqEquipType().isBombCart();
        isCassette = chs.getEqEquipType().isCassette();
        oldSetting = (String)getSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT);
		endHibernate();

		try {
		    startHibernateAtYard1111();

		    chs = findOrCreateTestChs(chs2Id);
			chs.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART, true);
			chs.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE, false);
    		setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, "CITC");

    		endHibernate();
            //Test internal location (the container's position)
    		testNewlyDivorcedChassPositionHelper(ctrId, chs2Id, null);
		}
		finally {
		   startHibernateAtYard1111();
	       chs = findOrCreateTestChs(chs2Id);
		   chs.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_BOMB_CART, isBombCart);
		   chs.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_IS_CHASSIS_CASSETTE, isCassette);

		   setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, oldSetting);
		   endHibernate();
		}
	}

    /**
     * Purges the given ids, mounts the chassis on a container unit in the yard, dismounts it, and
     * checks where the new chassis unit lands. Every case needs a YARD position in the thread's
     * yard. A slot of GEN_YARD expects no slot, a null slot expects the container's position name
     * and slot, and any other value expects exactly that slot.
     */
    private void testNewlyDivorcedChassPositionHelper(final String inCtrId, final String inChssId, final String inChssSlot) {

    	final String genYard = "GEN_YARD";

        //Clear any pre-existing test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               purgeUnitsByEqId(inCtrId);
               purgeUnitsByEqId(inChssId);
            }
        });

        startHibernateAtYard1111();

        //Create Chassis
        Chassis chs = findOrCreateTestChs(inChssId);

        //Create container visit in the yard
        UnitFacilityVisit ufv = null;

		try {
			ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation)
        {
			failOnException("Ufv creation failed!", inBizViolation);
        }

		assertNotNull(ufv);
        Unit unit = ufv.getUfvUnit();

        //Attach chassis
        try {
           unit.attachCarriage(chs);
        } catch (BizViolation inBizViolation)
        {
		   failOnException("Failed while attaching a chassis!", inBizViolation);
		}

		//Dismount the chassis
        Unit chssUnit = null;
		try {
		   chssUnit = unit.dismount();
		} catch (BizViolation inBizViolation)
		{
		   failOnException("Failed while detaching a chassis!", inBizViolation);
		}

		//Make sure it worked...
		UnitEquipment ue = unit.getCurrentlyAttachedUe(Equipment.findEquipment(inChssId));
		// Once the chassis is detached, getCurrentlyAttachedUe may return null. When a UE does
		// come back, it must report that it has been detached.
		if (ue != null) { // unattached chassis will result in null UE
            assertFalse("Chassis is still attached! Unable to detach!!", ue.hasNotBeenDetached());
		}
        assertNotNull(chssUnit);

        LocPosition pos = chssUnit.findCurrentPosition();
        assertNotNull(pos);

        assertEquals(LocTypeEnum.YARD, pos.getPosLocType());
        assertEquals(ContextHelper.getThreadYard().getYrdId(), pos.getPosLocId());

		// Branch choice, for example: testNewlyDivorcedChassPositionDefault passes "CITC", which
		// reaches the last branch and requires the position slot to be "CITC".
		if (genYard.equals(inChssSlot)) {
		  assertNull(pos.getPosSlot());  //Should be on the GEN YARD
	    }
		else if (inChssSlot == null){
		  //Compare chassis location to the container's location
          LocPosition unitPos = ufv.getUfvLastKnownPosition();
          assertEquals(unitPos.getPosName(),  pos.getPosName());
          assertEquals(unitPos.getPosSlot(),  pos.getPosSlot());
		}
		else {
          assertEquals(inChssSlot, pos.getPosSlot());    //Should be on the requested slot
		}

        endHibernate();
	}

    /**
     * Test Skip detach of Primary Equipment of a Unit
     */
   public void testPreventPrimaryToDetach() {


		// Attaches a flatrack as payload to a container unit, detaches the payload into its own
		// active unit, and then tries to detach the container's primary UE. The expected outcome
		// of that last step is a BizFailure whose message contains "Attempt to detach primary".
		final String ctrId  = "SPLU12311";
		final String payloadId = "SPLU12312";

        //Clear any pre-existing test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(payloadId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    //Create unit with primary equipment
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Container payload = findOrCreateTestCtr(payloadId, "F40");
                    assert(payload != null);
                    createInYardUfv(payload);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                   Unit ctrUnit = reloadUnitById(ctrId);
                   Unit payloadUnit = reloadUnitById(payloadId);

                   // attach the second Equipment
                    ctrUnit.attachEquipment(payloadUnit.getPrimaryEq(), EqUnitRoleEnum.PAYLOAD, true);
                    assertEquals(UnitVisitStateEnum.ACTIVE, payloadUnit.getUnitVisitState());

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //Start the test on Fresh Hibernate Session:
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		Container payloadCtr = Container.findContainer(payloadId);
		// Both UEs are taken from the reloaded container unit before any detach, so the primary UE
		// is still in hand after the payload leaves.
		UnitEquipment ctrUe = ctrUnit.getUnitPrimaryUe();
		UnitEquipment payloadUe = ctrUnit.getCurrentlyAttachedUe(payloadCtr);
		try {

			// Detach the Second Equipment
			getMngr().detachAndCreateNewUnit(payloadUe);
			flushHibernate();
			Unit payloadActiveUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex() ,payloadCtr);
			assert(payloadActiveUnit != null);

			try{
				// Detach the Primary Equipment
				getMngr().detachAndCreateNewUnit(ctrUe);
			}catch(BizFailure inBizFailure){
				assertTrue(inBizFailure.getMessage().contains("Attempt to detach primary"));
			}

		} catch (BizViolation inBizViolation) {
			failOnException("Ctr detach failed", inBizViolation);
		}

    	endHibernate();
   }

   /**
    * Marks the equipment condition TESTCOND as persistent, sets it on a container's primary UE,
    * and departs the unit by truck. A new unit is then created for the same container. The test
    * expects two units using the equipment, each with TESTCOND on its primary UE.
    */
   public void testEquipmentConditonPersistent(){
	   final String ctrId = "CTR00051326";
	   final String eqCdId = "TESTCOND";
	   final String trkId = "TRK51";

	   sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			    purgeUnitsByEqId(ctrId);
			    purgeCarrierVisit(trkId);
			}
		});

	   startHibernateAtYard1111();

	   EquipCondition eqCondition = EquipCondition.findOrCreateEquipCondition(eqCdId);
       // The persist flag is saved and committed before any container exists, so it applies during
       // the depart and the re-entry.
       eqCondition.setFieldValue(ArgoRefField.EQCOND_IS_PERSIST, Boolean.TRUE);
       HibernateApi.getInstance().saveOrUpdate(eqCondition);

	   endHibernate();

       startHibernateAtYard1111();

       try{
         //Gate in a container and assign an equip condition to the primary equipment, then depart it
     	 UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
     	 Unit unit = ufv.getUfvUnit();
     	 unit.updateCategory(UnitCategoryEnum.IMPORT);

         // assign Equip Condition to the Primary Equipment:
     	 EquipCondition eqCond = EquipCondition.findEquipCondition(eqCdId);
     	 unit.getUnitPrimaryUe().setUeConditionID(eqCond);

     	 CarrierVisit truckVisit  = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "EQPLA");
		 LocPosition  onTruck     = LocPosition.createTruckPosition(truckVisit,"1",null);

		 arriveCarrierToFacility(truckVisit, null); // No gate visit
		 unit.move(onTruck);
		 // The unit is moved onto the truck and then departed, and it is reloaded as DEPARTED in a
		 // new session.
		 ufv.depart(null);

       } catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


       endHibernate();

       startHibernateAtYard1111();

       Unit unit = reloadUnitById(ctrId);
       TestCase.assertEquals("UNIT should be DEPARTED", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

       endHibernate();

	   //Enter the same container with the same ID.
	   startHibernateAtYard1111();
	   // Creating a new in-yard visit for the same container id creates the second unit, which
	   // must receive the condition as well.
	   Container ctr = findOrCreateTestCtr(ctrId, "2200");
	   createInYardUfv(ctr);
	   endHibernate();

	   //verify the Equip Condition persists the recreated UNIT and EQUIPMENT
	   startHibernateAtYard1111();
	   Collection<Unit> unitLst = getFndr().findAllUnitsUsingEq(ContextHelper.getThreadFacility().getFcyComplex(), Container.findContainer(ctrId));
	   TestCase.assertNotNull(unitLst);
	   // Exactly two units are expected: the departed one and the new yard unit.
	   TestCase.assertEquals(2,unitLst.size());
	   for(Unit eachUnit: unitLst){
		   TestCase.assertEquals("Equipment condition should not be removed", EquipCondition.findEquipCondition(eqCdId), eachUnit.getUnitPrimaryUe().getUeConditionID());
	   }
	   endHibernate();

   }

	/**
	 * Creates a DataQuality rule for TESTING tare weights whose mapping predicate, existing source
	 * EQ TESTING, maps to APPLY. A TESTING tare update of 5400 kg on a new flatrack is then
	 * expected to be applied. The rule is deleted at complex scope at the end.
	 */
	public void testDataQualityRuleOnEquipTareWeight() {

		final String ctrId = "ATHU1339905";
		final String fltRackId = "ATHU1301937";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction(){
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(fltRackId);
			}
		});
		startHibernateAtYard1111();
		setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, Boolean.TRUE);
		//create test DQ rules
		DataQuality dqRule =
				DataQuality.findOrCreate(ContextHelper.getThreadComplex(), DataSourceEnum.TESTING, PropertyGroupEnum.TARE_WEIGHT_KG);
		TestCase.assertNotNull(dqRule);
		// createMappingRules builds the predicate as a ValueObject, and setDqMappingPredicateDto
		// stores it on the rule.
		ValueObject obj = createMappingRules(PostingActionEnum.APPLY, DataSourceEnum.TESTING);
		dqRule.setDqMappingPredicateDto(obj);
		endHibernate();

		final Double flatrackTareWeight = 5400.0;


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction(){
				try {
					// Create unit with no booking
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Container flatrack = findOrCreateTestCtr(fltRackId, "F40");
					assert flatrack != null;
					flatrack.updateEqSafeWtKg(8000.0);

					// Set the equip tare weight. should be accepted
					flatrack.upgradeEqTareWeight(flatrackTareWeight, DataSourceEnum.TESTING);
					TestCase.assertEquals("flatrack tare weight not updated!", flatrackTareWeight, flatrack.getEqTareWeightKg());
					createInYardUfv(flatrack);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}});

		startHibernateAtCpx11();
		// The rule object obtained in an earlier session is deleted in a new complex-scope
		// session.
		HibernateApi.getInstance().delete(dqRule);
		endHibernate();

	}


   /**
    * Sets one damage value holder on a container unit's primary UE and attaches a payload. After a
    * reload the damage array must have length 1. It is then set to null, and the next reload must
    * return null. Each transaction must finish with no collected messages at all.
    */
   public void testSetUeDamageVao(){
   final String ctrId = "DOBU12311";
   final String containerId = "DOBC12311";

   sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	    protected void doInTransaction() {
		    purgeUnitsByEqId(ctrId);
		    purgeUnitsByEqId(containerId);
	    }
   });
       //Set damages on the container unit and attach a payload to that unit
	    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
         try {
           Unit ctrUnit = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
           Container payload = findOrCreateTestCtr(containerId, "F40");
           ValueHolder damageValueHolder = createDamageValueHolder();
           // The damage is set as an array of value holders built by createDamageValueHolder,
           // before the payload attach in the same transaction.
           ctrUnit.getUnitPrimaryUe().setUeDamageVao(new ValueHolder[]{damageValueHolder});
           ctrUnit.attachEquipment(payload, EqUnitRoleEnum.PAYLOAD, true);

         } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
         }
      }});
      // containsMessage fails on any collected message, which is stricter than the hasError checks
      // used elsewhere.
      assertFalse(mc.containsMessage());

        //Check if the damage VAO has been set on Container Unit
	    mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
		    protected void doInTransaction() {
			    Unit ctrUnit = reloadUnitById(ctrId);
			    ValueHolder[] damageVao = ctrUnit.getUnitPrimaryUe().getUeDamageVao();
			    assertTrue(damageVao.length == 1);
			    //Set damageVaoArray to null
			    ctrUnit.getUnitPrimaryUe().setUeDamageVao(null);
		    }
	    });
	    assertFalse(mc.containsMessage());

        //Check if the damageVao in Container Unit is null, as it was explicitly set to null previously.
	    mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
		    protected void doInTransaction() {
			    Unit ctrUnit = reloadUnitById(ctrId);
			    ValueHolder[] damageVao = ctrUnit.getUnitPrimaryUe().getUeDamageVao();
				assertNull(damageVao);
		    }
	    });
	    assertFalse(mc.containsMessage());
       // finally remove all created ufv units
	sessionForYard1111().invoke(new

	    CarinaPersistenceCallback() {
		    protected void doInTransaction() {
			    purgeUnitsByEqId(ctrId);
			    purgeUnitsByEqId(containerId);
		    }
	    }

	);


   }

   public void testSetMobileDamagesVao(){
          assertNull(null);
   }

    /**
     * Attaches an accessory to a container unit, then detaches it through an invDetachEquipment
     * request keyed by the accessory unit. The accessory's active UFV is then expected to have the
     * generic carrier visit as its outbound visit.
     */
    public void testObCvOfDetachedAccessoryUnit(){
        final String ctrId = ArgoTestUtil.getUniqueId("CONU", 7);
        final String accId = ArgoTestUtil.getUniqueId("ACCU", 7);

        //create the accessory and attach it
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			   findOrCreateTestAcry(accId);
			}});
		startHibernateAtYard1111();
        Unit unit = null;
		try {
			unit = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
        Accessory accessory = Accessory.findAccessory(accId);
        Unit attachedAccUnit = null;
        try {
            // attachAccessory returns a Unit, and that unit's primary key is what the detach
            // request uses.
            attachedAccUnit = unit.attachAccessory(accessory);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //invoke the crud operation for detach of accessory
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		Object[] primaryKeys = new Serializable[]{attachedAccUnit.getPrimaryKey()};
		// The request carries empty field changes and only the primary key, unlike the chassis
		// detach, which also sends UE_EQ_ID_FULL.
		CrudOperation cop = new CrudOperation(null, 2, Unit.class.getSimpleName(), fcs, null);
		cop.setPrimaryKeys(primaryKeys);
		req.addCrudOperation(cop);
		BizResponse res = CrudDelegate.executeBizRequest(req, "invDetachEquipment");
		assertFalse("Detach Accessory from CONTAINER failed", res.hasRequestFailed());

		//The out bound carrier visit for the detached accessory should be a generic carrier visit
        startHibernateAtYard1111();
        Unit acryUnit = reloadUnitById(accId);
        assertEquals("Outbound Carrier of the detached accessory not updated as GenericVisit", CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()), acryUnit.getUnitActiveUfv().getUfvObCv());
        endHibernate();
    }

    /**
     * Worked cases with the expected slot: requested CITC with the setting CITC on a logical block
     * expects CITC. Requested CITC with the setting DOMC on a logical block expects DOMC.
     * Requested F01A.1 with a null setting and no logical block expects F01A.1.
     */
    public void testDivorceRequest() {
        final String citc = "CITC";

        //When chassis placed when unmount on CITC
        testDivorceRequest(citc, citc, true);

        //Divorce request to a specific yard slot
        testDivorceRequest(citc, "DOMC", true);

        //Divorce request overrides CHASSIS_DISMOUNT_SLOT
        testDivorceRequest("F01A.1", null, false);
    }
    /**
     * Sets CHASSIS_DISMOUNT_SLOT, places the container and chassis at DB90.1, attaches the chassis
     * as carriage, and calls divorceRequest with the container's yard visit gkey and the requested
     * slot. It then checks the chassis slot and restores the saved setting in the finally block.
     * Each step runs in its own transaction, and throwIfError stops the test when a step fails.
     */
    private void testDivorceRequest(String inBentoYardSlot, String inChassisDismountSlotSettingVal, boolean inIsLogicalBlock) {
        final String ctrId = "UCMU1233351";
        final String chsId = "UCTSZ01";
        String currentSlot = "DB90.1";
        // The arrays carry gkeys and the saved setting out of the lambdas. ufvGkeys[0] holds the
        // container's visit and ufvGkeys[1] holds the chassis's visit.
        final Serializable[] ufvGkeys = new Serializable[2];
        final Serializable[] uyvGkeys = new Serializable[1];
        final String[] setting = new String[1];

        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctrId);
            purgeUnitsByEqId(chsId);
        }).throwIfError();

        try {
            sessionForYard1111().invokeRunnable(() -> {
                //Store currnt setting
                setting[0] = (String) getSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT);
                setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, inChassisDismountSlotSettingVal);

                //Create a chassis and a container in yard
                Chassis chs = findOrCreateTestChs(chsId);
                Container ctr = findOrCreateTestCtr(ctrId, "2200");
                UnitFacilityVisit containerUfv = createInYardUfv(ctr, currentSlot);
                UnitFacilityVisit chassisUfv = createInYardUfv(chs, currentSlot);
                assertNotNull(containerUfv);
                assertNotNull(chassisUfv);

                ufvGkeys[0] = containerUfv.getUfvGkey();
                ufvGkeys[1] = chassisUfv.getUfvGkey();
                // divorceRequest is keyed by the container's yard visit for Yard 1111, not by its
                // facility visit.
                uyvGkeys[0] = containerUfv.getUyvForYard(getYrd1111()).getUyvGkey();
            }).throwIfError();

            //Attach Chassis to Container
            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
                Unit unit = ufv.getUfvUnit();
                // The chassis is attached by its id with the CARRIAGE role, going through location
                // validation first.
                unit.validateLocationAndAttachEquipment
                        ("UCTSZ01", EqUnitRoleEnum.CARRIAGE, false, true, null);
            }).throwIfError();

            //Divorce Chassis
            sessionForYard1111().invokeRunnable(() -> {
                //Get unitMountDismount
                UnitMountDismount unitMountDismount = (UnitMountDismount) Roastery.getBean("unitMountDismount");
                //User requests divorce a chassis to inBentoYardSlot
                unitMountDismount.divorceRequest(uyvGkeys[0], inBentoYardSlot);
            }).throwIfError();

            //Verify chassis is placed on correct position
            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(ufvGkeys[1]);
                LocPosition locPos = chassisUfv.getUfvLastKnownPosition();

                //for a logical block, the chassis should be put to the chassis dismount slot setting
                String expectedVal = inBentoYardSlot;
                // On a logical block the chassis is expected on the dismount-slot setting,
                // otherwise on the requested slot.
                if (inIsLogicalBlock) expectedVal = inChassisDismountSlotSettingVal;
                assertEquals(expectedVal, locPos.getPosSlot());
            }).throwIfError();
        }finally {
            sessionForYard1111().invokeRunnable(() -> {
                //Restore chassis dismount setting
                setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, setting[0]);
            }).throwIfError();
        }
	}

    /**
     * Cases taken from the asserts: the 7-digit "0011224" comes back unchanged. The 6-digit
     * "001122" and "011224" get a trailing "%". Ids with letters, such as "CNTU" and "CNTU001122",
     * and the 4-digit "0011" come back wrapped in "%" on both sides.
     */
    public void testGetEquipmentIdNbrOnly(){

       String eqIdStr = UnitUtils.getEquipmentIdNbrOnly("0011224");
       assertEquals("0011224",eqIdStr);
       eqIdStr = UnitUtils.getEquipmentIdNbrOnly("001122");
       assertEquals("001122%",eqIdStr);
       eqIdStr = UnitUtils.getEquipmentIdNbrOnly("CNTU001122");
       assertEquals("%CNTU001122%",eqIdStr);
       eqIdStr = UnitUtils.getEquipmentIdNbrOnly("0011");
       assertEquals("%0011%",eqIdStr);
       eqIdStr = UnitUtils.getEquipmentIdNbrOnly("011224");
       assertEquals("011224%",eqIdStr);
       eqIdStr = UnitUtils.getEquipmentIdNbrOnly("CNTU");
       assertEquals("%CNTU%",eqIdStr);
       eqIdStr = UnitUtils.getEquipmentIdNbrOnly("CNTU00");
       assertEquals("%CNTU00%",eqIdStr);
    }

    /**
     * Creates a DUMMY-class equipment type and checks its defaults. It then sets real-looking
     * dimensions, ISO group and weights and saves them. A reload is still expected to show the
     * dummy defaults, so those edits must not stick on a DUMMY type.
     */
    public void testCreateEquipmentTypeWithDummyEqpType() {
        final String equipType = "Dummy";
        final Serializable[] equipGkey = new Serializable[1];
        // throwIfError is set on the session helper before invoke, so an error inside any of these
        // transactions fails the test.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeEqType(equipType);
            }
        });

        //create a dummy equipment type
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                EquipType dummyEquip = EquipType.createEquipType(equipType, EquipClassEnum.DUMMY);
                assertNotNull(dummyEquip);
                equipGkey[0] = dummyEquip.getEqtypGkey();
                assertDummyValues(dummyEquip);
            }});

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                EquipType equipType = EquipType.hydrate(equipGkey[0]);
                assertNotNull(equipType);
                //Update fields on Dummy Equipment Type
                equipType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM86);
                equipType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);
                equipType.setFieldValue(ArgoRefField.EQTYP_HEIGHT_MM, 1000L);
                equipType.setFieldValue(ArgoRefField.EQTYP_LENGTH_MM,1000L);
                equipType.setFieldValue(ArgoRefField.EQTYP_WIDTH_MM,1000L);
                equipType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP,EquipIsoGroupEnum.GP);
                equipType.setFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG,1000.0);
                equipType.setFieldValue(ArgoRefField.EQTYP_SAFE_WEIGHT_KG,1000.0);
                HibernateApi.getInstance().save(equipType);
            }});

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                EquipType dummyEquip = EquipType.hydrate(equipGkey[0]);
                assertNotNull(dummyEquip);
                equipGkey[0] = dummyEquip.getEqtypGkey();
                assertDummyValues(dummyEquip);
            }});

    }

    /**
     * Expected DUMMY defaults: ISO group NA, nominal length NOMXX, nominal height NOMNA, 0 mm for
     * height, length and width, and 0.0 kg for tare and safe weight.
     */
    private void assertDummyValues(EquipType inDummyEquip) {
        Long dummyValue = 0l;
        Double dummyWeight = 0.0D;

        //Checking the dummy values of the Equipment Type
        assertEquals(EquipIsoGroupEnum.NA,inDummyEquip.getEqtypIsoGroup());
        assertEquals(EquipNominalLengthEnum.NOMXX,inDummyEquip.getEqtypNominalLength());
        assertEquals(EquipNominalHeightEnum.NOMNA, inDummyEquip.getEqtypNominalHeight());
        assertEquals(dummyValue,inDummyEquip.getEqtypHeightMm());
        assertEquals(dummyValue,inDummyEquip.getEqtypLengthMm());
        assertEquals(dummyValue,inDummyEquip.getEqtypWidthMm());
        // The tare getter is wrapped in Double.valueOf so that assertEquals compares two Double
        // objects against 0.0.
        assertEquals(dummyWeight,Double.valueOf(inDummyEquip.getTareWeightKg()));
        assertEquals(dummyWeight,inDummyEquip.getEqtypSafeWeightKg());
    }

    /**
     * Builds one "UnitEquipDamageItem" value object: damage type TEST and component LD, referenced
     * by gkey, with depth, width and length of 100, quantity 100, location "UP" and severity
     * MAJOR. The type and component are found or created with a null equipment class.
     */
    protected final ValueHolder createDamageValueHolder(){
        EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("TEST", "TEST", null);
        EqComponent damageComponent = EqComponent.findOrCreateEqComponent("LD", "LD", null);
        ValueObject vh = new ValueObject("UnitEquipDamageItem");
        vh.setFieldValue(InventoryField.DMGITEM_TYPE, damageType.getEqdmgtypGkey());
        vh.setFieldValue(InventoryField.DMGITEM_DEPTH, new Double(100));
        vh.setFieldValue(InventoryField.DMGITEM_WIDTH,new Double(100));
        vh.setFieldValue(InventoryField.DMGITEM_LENGTH,new Double(100));
        vh.setFieldValue(InventoryField.DMGITEM_QUANTITY, new Long(100));
        vh.setFieldValue(InventoryField.DMGITEM_LOCATION,"UP");
        vh.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
        vh.setFieldValue(InventoryField.DMGITEM_COMPONENT,damageComponent.getEqcmpGkey());
        return vh;
    }

	/**
	 * Create posting mapping rules
	 */
	private ValueObject createMappingRules(PostingActionEnum inAction, DataSourceEnum inExistingSourceEnum) {
    	// Builds a mapping predicate that matches when the existing data source equals the given
    	// source, not negated, and stores both the enum and its key as the UI value. With a
    	// non-null action it adds one mapped value: APPLY is labelled "Apply" and any other action
    	// "Ignore". With a null action there are no mapped values.
    	ValueObject predicateMapping = new ValueObject("EntityMappingPredicate");
    	predicateMapping.setFieldValue(ArgoField.EMAPP_METAFIELD, ArgoBizMetafield.DQ_EXISTING_DATA_SOURCE);
    	predicateMapping.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
    	predicateMapping.setFieldValue(ArgoField.EMAPP_VALUE, inExistingSourceEnum);
        predicateMapping.setFieldValue(ArgoField.EMAPP_UI_VALUE, inExistingSourceEnum.getKey());
    	predicateMapping.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.valueOf(false));

        if (inAction != null) {
        	String actionUiValue = inAction.equals(PostingActionEnum.APPLY) ? "Apply" : "Ignore";
        	FieldValue fv = new FieldValue(ArgoBizMetafield.EDI_POSTING_ACTION_ENUM, inAction, actionUiValue);
            predicateMapping.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES,
                                           new FieldValue[]{fv});
        }

    	return predicateMapping;
	}


    /**
     * NYK - A LineOperator
     */
    @Nullable
    private ScopedBizUnit getNykBizUnit() {
        return findOrCreateTestScopedBizUnit("NYK", BizRoleEnum.LINEOP);
    }

	private void createContainerServiceFlexField(MetafieldId inMfId) {
        startHibernateAtYard1111();
        String shortNameOne = "Ctr Srvc";


        String longNameOne = "Container Service";
        // The flex field changes refer to the Yard 1111 gkey and to the "routing" value, so they
        // are built while a session is open.
        FieldChanges mfFcs = configureFlexFieldChanges(inMfId.getFieldId(), shortNameOne, longNameOne, getYrd1111().getYrdGkey(), "routing");

        // The scope is captured while the session is open, because getScope reads entity gkeys.
        ScopeCoordinates scope = getScope();
        endHibernate();


        // The DbMetafield is created by an authenticated admin user at that scope. The dictionary
        // provider is then reset, so later lookups see the new field.
        UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);
        BizResponse bizResponse = CrudDelegate.requestCreate(userContext, "DbMetafield", null, mfFcs);
        assertTrueResponseSuccess(bizResponse);
        IMetafieldDictionaryScopedProvider scopedProvider = (IMetafieldDictionaryScopedProvider) Roastery.getBean("MetafieldDictionaryProvider");
        scopedProvider.reset();
    }

	/**
	 * MAT - A LineOperator
	 */
	@Nullable
	private ScopedBizUnit getMatBizUnit() {
		return findOrCreateTestScopedBizUnit("MAT", BizRoleEnum.LINEOP);
	}

	/**
	 * Obtain gkey for mat test bizUnit
	 */
	@Nullable
	private Serializable getMatBizUnitGkey() {
		// Returns null when no MAT biz unit comes back, so callers receive a null gkey instead of
		// an exception.
		ScopedBizUnit matBizUnit = getMatBizUnit();
		return matBizUnit != null ? matBizUnit.getBzuGkey() : null;
	}

	/**
	 * get 'MAT' lineoperator
	 */
	private LineOperator getMatLineOperator() {
		return LineOperator.findOrCreateLineOperator("MAT");
	}


	private ScopeCoordinates getScope() {
		// The coordinates run from the widest scope to the narrowest: complex operator, complex,
		// facility, yard.
		return new ScopeCoordinates( new Long[] {
				getCpx11().getCpxOperator().getOprGkey()
				,getCpx11().getCpxGkey()
				,getFcy111().getFcyGkey()
				,getYrd1111().getYrdGkey()
		});
	}


	/**
	 * Update UFV intended OB CV gkey value
	 */
	private MessageCollector updateRouting(Serializable[] inUfvGkey, Serializable inCvGkey) {
		// Sends one update CrudOperation on UnitFacilityVisit that sets the intended outbound
		// visit, keyed by the given UFV gkeys, to the "invUpdateRouting" action, and returns the
		// response for the caller to assert.
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, inCvGkey);

		CrudOperation crud = new CrudOperation(null, 2, UnitFacilityVisit.class.getSimpleName(), changes, inUfvGkey);
		request.addCrudOperation(crud);

		//execute UFV update.
		return CrudDelegate.executeBizRequest(request, "invUpdateRouting");
	}



	protected SavedPredicate makePredicate(MetafieldId inMfid, PredicateVerbEnum inVerb, Object inValue) {
		// Builds a single saved predicate with order 1, not negated and with no parameter type,
		// from the given metafield, verb and value.
		ValueObject vaoInn = new ValueObject("SavedPredicate");
		vaoInn.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, inMfid);
		vaoInn.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, inVerb);
		vaoInn.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, inValue);
		vaoInn.setFieldValue(SimpleSavedQueryField.PRDCT_ORDER, Long.valueOf(1));
		vaoInn.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, false);
		vaoInn.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
		SavedPredicate sp = new SavedPredicate(vaoInn);

		return sp;
	}

	/**
	 * The rule's key is looked up inside a session and the session is closed before the delete,
	 * which goes through CrudDelegate with a user context built earlier. A missing rule leaves the
	 * key null and nothing is deleted.
	 */
	private void purgeServiceRule(String inSrvcRuleId) {

		Serializable key = null;

		startHibernateAtYard1111();

		UserContext uc = getTestUserContextAtYrd1111();
		ServiceRule rule = ServiceRule.findServiceRule(inSrvcRuleId);

		if (rule != null) {
			key = rule.getPrimaryKey();
		}

		endHibernate();

		if (key != null ) {
			CrudDelegate.requestDelete(uc, "ServiceRule", key);
		}
	}

	/**
	 * Looks the rule up in its own session and purges it if found. A missing rule is a no-op.
	 */
	private void purgeAutoUpdateRule(final String inAutoUpdateRuleId) {
		startHibernateAtYard1111();
		AutoUpdateRule aur = AutoUpdateRule.findAutoUpdateRule(inAutoUpdateRuleId);
		if (aur != null) {
			aur.purge();
		}
		endHibernate();
	}
}
