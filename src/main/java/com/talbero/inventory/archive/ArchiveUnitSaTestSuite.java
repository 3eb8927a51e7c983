/*
 * Exercises the archiving step of the unit purge. Most tests create a unit facility visit,
 * backdate its timestamps to a date from getValidDateForPurging for the matching retention
 * setting, call invokePurgeBean, then fetch the archive copy by its original gkey and check which
 * fields were carried over. Values produced inside transaction callbacks are passed out through
 * one-element arrays, because anonymous classes and lambdas can only capture effectively final
 * locals. Order matters: the backdating has to be committed before the purge runs, and archive
 * lookups happen in a new session after it. Other tests clone units with
 * ArgoDatabasePurgeBean.cloneArchiveObject or run ArgoPurgeBeanExecutor on a single gkey.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.ArgoPurgeBeanExecutor;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.framework.configuration.LongConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.ArchiveMoveEvent;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.ServicesArchiveField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.ArchiveHoldsPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.hibernate.util.EqualsHelper;

@PurgeEntity ("ARGOARCHIVE001")
public class ArchiveUnitSaTestSuite extends AbstractArchiveBaseTestCase implements IArchiveTestCase {

	// Passes the JUnit 3 test name to the base case, which uses it to select the test method to
	// run.
	public ArchiveUnitSaTestSuite(String inS)
	{
		super(inS);
	}

	// The JUnit 3 TestSuite(Class) constructor collects the public no-argument methods whose names
	// start with "test".
	public static Test suite()
	{
		return  new TestSuite(ArchiveUnitSaTestSuite.class);
	}

    // Checks that the archived unit keeps the container id as its unit id, by building the
    // inspector title from both values and comparing them.
    public void testArchiveUnitInspectorTitle() {
		String ctrId = ArgoTestUtil.getUniqueId("ARTU");
		// The helper has already run the purge and returns the gkey of the live visit, which is
		// the key the archive row is looked up by.
		Serializable ufvGkey = createArchivedAdvisedUnit(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT, ArgoConfig
				.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		assertNotNull(ufvGkey);
		startHibernateAtYard1111();
		// The archive visit records the gkey of the visit it was copied from, so that original
		// gkey is the lookup key; getUniqueEntityByDomainQuery expects at most one match.
		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey));

		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		assertNotNull(arUfv);

		// Both titles use the same message key and user context, so they are equal only when
		// getArUnitId() returns ctrId.
		String expectedTitle = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().getMessage(
				InventoryPropertyKeys.ARCHIVED_UNIT_INSPECTOR_SPECIFIC_TITLE, new Object[]{ctrId});
		String derivedTitle = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().getMessage(
				InventoryPropertyKeys.ARCHIVED_UNIT_INSPECTOR_SPECIFIC_TITLE, new Object[]{arUfv.getArUfvUnit().getArUnitId()});
		assertEquals(expectedTitle, derivedTitle);

		endHibernate();
	}

	/**
	 * Test method . Creates and archives an UFV. Unit has agents. Verifies that the agent ids are archived.
	 */
	public void testArchiveUnitWithAgents()
	{
		String ctrId = getUniqueId("AGTU", 7);
		String agentIdOne = getUniqueId("AGNT_ONE", 5);
		String agentIdTwo = getUniqueId("AGNT_TWO", 5);

		// The agents are created and committed in their own transaction first, so the later
		// sessions can resolve them through ScopedBizUnit.
		MessageCollector mc = sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					@Override
                    protected void doInTransaction() {
						for (String agentId : new String[]{agentIdOne, agentIdTwo}) {
							Agent.findOrCreateAgent(agentId, agentId);
						}
					}
				});
		assertTrueResponseSuccess(mc);

		// One-element holder, so the anonymous callbacks below can read the gkey that is assigned
		// after the holder is declared.
		final Serializable[] ufvGkey = new Serializable[1];

		ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
		startHibernateAtYard1111();

		Container ctr = Container.findContainer(ctrId);
		assertNotNull(ctr);

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		Unit unit = ufv.getUfvUnit();
		assertNotNull(unit);
		// A new unit has no agents, so any agents seen later can only come from the update request
		// below.
		assertNull(unit.getUnitAgent1());
		assertNull(unit.getUnitAgent2());

		endHibernate();

		// Backdates the last state change to a date from the advised-imports retention setting, so
		// the purge will treat the visit as old enough.
		final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
			}
		});

		startHibernateAtYard1111();
		ScopedBizUnit sbz;
		sbz = ScopedBizUnit.findScopedBizUnit(agentIdOne, BizRoleEnum.AGENT);
		Agent agentOne = Agent.resolveAgentFromScopedBizUnit(sbz);
		assertNotNull(agentOne);
		sbz = ScopedBizUnit.findScopedBizUnit(agentIdTwo, BizRoleEnum.AGENT);
		Agent agentTwo = Agent.resolveAgentFromScopedBizUnit(sbz);
		assertNotNull(agentTwo);
		endHibernate();

		// The agents are set through a business request that carries their bzu gkeys. The
		// following block reloads the unit and checks that it now points at the same agents.
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

		FieldChanges unitChanges = new FieldChanges();
		unitChanges.setFieldChange(UnitField.UFV_AGENT1, agentOne.getBzuGkey());
		unitChanges.setFieldChange(UnitField.UFV_AGENT2, agentTwo.getBzuGkey());
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentIdOne, BizRoleEnum.AGENT);
		Agent agntone = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);
		scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentIdTwo, BizRoleEnum.AGENT);
		Agent agntTwo = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);

		Unit unit1 = reloadUnitById(ctrId);
		// EqualsHelper.equals also accepts null operands, so a missing agent fails the assertion
		// here instead of throwing a NullPointerException.
		assertTrue(EqualsHelper.equals(unit1.getUnitAgent1(), agntone));
		assertTrue(EqualsHelper.equals(unit1.getUnitAgent2(), agntTwo));

		assertEquals(unit1.getUnitAgent1().getBzuId(), agntone.getBzuId());
		assertEquals(unit1.getUnitAgent2().getBzuId(), agntTwo.getBzuId());

		endHibernate();

		// The visit create time is backdated last, through the invUpdateDetails request. This
		// happens after the agent update has been committed and just before the purge.
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
		CrudOperation crud1 = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey[0]});
		BizRequest request1 = new BizRequest(getTestUserContextAtYrd1111());
		request1.addCrudOperation(crud1);
		BizResponse response1 = CrudDelegate.executeBizRequest(request1, "invUpdateDetails");
		assertTrueResponseSuccess("CREATE_TIME Field Time for ADVISED UFV is saved", response1);

		// After this call the visit is expected to have an archive counterpart.
		invokePurgeBean();

		startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

		// Looked up by the original visit gkey, because the archive rows have their own gkeys.
		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);

		assertNotNull(arUfv);
		ArchiveUnit arUnit = arUfv.getArUfvUnit();
		assertNotNull(arUnit);

		ScopedBizUnit scopedBizUnit1 = ScopedBizUnit.findScopedBizUnit(agentIdOne, BizRoleEnum.AGENT);
		Agent agntone1 = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit1);
		scopedBizUnit1 = ScopedBizUnit.findScopedBizUnit(agentIdTwo, BizRoleEnum.AGENT);
		Agent agntTwo1 = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit1);

		// The archive unit holds the agents as plain bzu ids and not as references, so it is
		// compared with ids resolved again after the purge.
		assertTrue(EqualsHelper.equals(arUnit.getArUnitAgent1Id(), agntone1.getBzuId()));
		assertTrue(EqualsHelper.equals(arUnit.getArUnitAgent2Id(), agntTwo1.getBzuId()));
		endHibernate();
	}


	// Sets a SPARCS damage code on the unit's primary equipment and checks that the archive unit
	// stores it in its own column.
	public void testArchiveUnitWithSparcsDamageCode() {
		String ctrId = getUniqueId("APDU", 7);
		final String sparcsDmgCode = "B1";

		final Serializable[] ufvGkey = new Serializable[1];

		ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

		startHibernateAtYard1111();

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		Unit unit = ufv.getUfvUnit();

		assertNotNull(unit);

		UnitEquipment primaryEq = unit.getUnitPrimaryUe();
		// The code is set on the primary UnitEquipment, not on the unit, but the assertion after
		// the purge reads it from the archive unit.
		primaryEq.updateSparcsDamageCode("B1");

		endHibernate();

		// Both the last-state-change time and the visit create time are backdated to this date
		// before the purge, as in the agents test.
		final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
            protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
			}
		});

		BizResponse response;
		BizRequest request;
		CrudOperation crud = null;

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
		crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey[0]});
		request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
		assertTrueResponseSuccess("CREATE_TIME Field Time for ADVISED UFV is saved", response);

		invokePurgeBean();

		// Check Archive Units
		startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);

		assertNotNull(arUfv);
		ArchiveUnit arUnit = arUfv.getArUfvUnit();

		assertEquals(ctrId, arUnit.getArUnitEquipmentId());
		assertEquals("B1", arUnit.getArUnitSparcsDamageCode());
		// Besides copying the data, the archive visit must have its changed timestamp filled in.
		assertNotNull("Ar Ufv changed column is null", arUfv.getArUfvChanged());
		endHibernate();
	}
	/**
	 * Test method . Creates and archives an UFV. Unit has a released hold.
	 * Verifies that the holds and permissions info is archived.
	 */

	public void testArchiveUnitWithHoldsAndPermissions() {

		// The flag type and service rule ids are unique per run, so a rule left over from an
		// earlier run does not collide with these.
		String ctrId = getUniqueId("APDU", 7);
		final String FLAG_TYPE_ID = getUniqueId("EQS_HOLD", 4);
		final String SERVICE_RULE_ID = getUniqueId("EQS_SRVRUL", 4);

		final Serializable[] ufvGkey = new Serializable[1];

		ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
		final Serializable[] unitGkey = new Serializable[1];

		// Defines a simple hold tied to the unit deliver event; the boolean arguments are passed
		// as the helper expects.
		MessageCollector mc = createHoldOrPermission(EventEnum.UNIT_DELIVER.getKey(), FLAG_TYPE_ID, SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
		assertTrueResponseSuccess(mc);

		// The hold is applied and then released. The archive is still expected to hold an
		// impediment row for it, so released holds are archived too.
		applyHoldOrPermissionOnServiceable(ctrId, FLAG_TYPE_ID, true, false);

		releaseHoldOnServiceable(ctrId, FLAG_TYPE_ID, false);

		// Rectifies the visit to departed, and records the unit gkey because archived holds are
		// keyed by it.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, ufv.getUfvUnit().getUnitGkey());
				unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
				RectifyParms parms2 = new RectifyParms();
				parms2.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
				parms2.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
				try {

					// With the visit in S70_DEPARTED and the unit visit DEPARTED, the
					// departed-imports retention setting is the one used for the backdate below.
					getMngr().rectifyUfv(ufv, parms2);
				} catch (BizViolation e) {
					failOnException("no exception exptected when rectifying unit out of facility: ", e);
				}
			}
		});

		final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
				// For a departed visit, time in and time out are backdated together with the last
				// state change.
				ufv.setFieldValue(InventoryField.UFV_TIME_IN, newDate);
				ufv.setFieldValue(InventoryField.UFV_TIME_OUT, newDate);
			}
		});

		invokePurgeBean();

		// The checks run inside a transaction callback so the lazy archive relations and the
		// queries share one session.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {

				DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
						.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

				ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);

				assertNotNull(arUfv);

				// Archived holds here are looked up by the unit gkey, as in the covert-hold test
				// below.
				dq = QueryUtils.createDomainQuery("ArchiveHoldsPermissions")
						.addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_PRIMARY_KEY, unitGkey[0]));

				// A non-empty list is enough to pass; the number and content of the archived hold
				// rows are not checked.
				List<ArchiveHoldsPermissions> holdAndpermissions = (List<ArchiveHoldsPermissions>) _hibernateApi.findEntitiesByDomainQuery(dq);
				assertNotNull(holdAndpermissions);
				assertTrue(!holdAndpermissions.isEmpty());
			}
		});
	}

	/**
	 * Test method . Creates an UFV on yard1111
	 * Runs the unit purge job
	 * Runs the archive purge job
	 * Check if the data purged in the Archived faility tables
	 */

	public void testArchiveUnitPurgeLogicUsingSetting()
	{
        // These ids are fixed rather than generated, so units left over from an earlier run are
        // purged first.
        final String ctrId = "SENR0218080";
        final String lineid = "APL";
		final Container[] eq1 = new Container[1];
		final Unit[] unit = new Unit[1];
		final String equipTypId = "2200";
		final Serializable[] unitGkey = new Serializable[1];
		UnitFacilityVisit[] ufv = null;
		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] arUnitGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId)).throwIfError();
		// Turns on archive-before-purge at the complex scope and bases archive purging on the
		// created date; both are set back at the end of the test.
		sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.TRUE)).throwIfError();
		sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_CREATED_DATE")).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
			LOGGER.info("testArchiveUnitPurgeLogicUsingSetting - Started");
            LineOperator.findOrCreateLineOperator(lineid);
            // The visit is created in a runnable session, and its gkey is taken out through the
            // holder array.
            ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
        });
		final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					@Override
                    protected void doInTransaction() {
						UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
						Unit unit = ufv.getUfvUnit();
						assertTrue(unit != null);
						unitGkey[0] = unit.getUnitGkey();
						assertTrue(unitGkey[0] != null);
						// Here the unit create time is backdated instead of the last state change,
						// in line with the PURGE_CREATED_DATE setting made above.
						unit.setFieldValue(InventoryField.UNIT_CREATE_TIME, newDate);

					}
				});

		sessionForCpx11().invokeRunnable(() -> {
            HashMap<String, Long> failuresMap = new HashMap<>();
            // Runs the purge for the "Unit" entity and this one gkey only. Failures are collected
            // into the map, so an empty map means the executor reported none.
            ArgoPurgeBeanExecutor purgeExecutor = new ArgoPurgeBeanExecutor("Unit", ContextHelper.getThreadUserContext(),  null, unitGkey[0], failuresMap);
            purgeExecutor.call();
            assertEquals(0, failuresMap.size());
        }).throwIfError();
        // The archive copy must exist after the unit purge. Its create time is then backdated by
        // the archived-units retention so that the second purge pass selects it.
        sessionForCpx11().invokeRunnable(() -> {
		final Date finalDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_UNITS_DAYS_TO_RETAIN);
		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
		assertNotNull(arUfv);
		ArchiveUnit arUnit = arUfv.getArUfvUnit();
		assertNotNull(arUnit);
			// The archive unit gkey is kept for the executor run that follows.
			arUnitGkey[0] = arUnit.getArUnitGkey();
		arUnit.setArUnitCreateTime(finalDate);


        }).throwIfError(); // End of session invoke.

		sessionForCpx11().invokeRunnable(() -> {
			HashMap<String, Long> failuresMap = new HashMap<>();
			// Second pass: the same executor runs on the "ArchiveUnit" entity, targeting the
			// archive copy made above.
			ArgoPurgeBeanExecutor purgeExecutor = new ArgoPurgeBeanExecutor("ArchiveUnit", ContextHelper.getThreadUserContext(), null, arUnitGkey[0], failuresMap);
			purgeExecutor.call();
			assertEquals(0, failuresMap.size());
		}).throwIfError();

		sessionForCpx11().invokeRunnable(() -> {
			final Date finalDate = getValidDateForPurging(ArgoConfig.PURGE_ARCHIVED_UNITS_DAYS_TO_RETAIN);
			DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
					.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

			ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
			// Purging the archive unit must also remove its archive facility visit, so the lookup
			// by original gkey now returns null.
			assertNull("Archived Unit should be null after the purge archived  process run", arUfv);
		}).throwIfError();

		// Restores the two complex-level settings to the values the other tests in this suite
		// expect.
		sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.FALSE)).throwIfError();
		sessionForCpx11().invokeRunnable(() -> setSetting(ArgoConfig.ARCHIVE_PURGE_BASED_ON_DATE, "PURGE_ARCHIVED_DATE")).throwIfError();
	}

	// Takes no arguments and does nothing; the private two-argument prepareForPurge further down
	// is the one that backdates a visit.
	public void prepareForPurge()
{

}
    // Used for the progress message in the settings test and to log a renumber BizViolation.
    private static final Logger LOGGER = Logger.getLogger(ArchiveUnitSaTestSuite.class);

	/**
	 * Renumber the unit equipment, archive the UFV and check the bad number is archived.
	 */

	public void testArchiveUnitUeBadNbr() {
		// Two unique ids: the container is created under the first and renumbered to the second.
		String badCtrId = ArgoTestUtil.getUniqueId("BTSU");
		final String gudCtrId = ArgoTestUtil.getUniqueId("GTSU");

		final Serializable[] ufvGkey = new Serializable[1];
		ufvGkey[0] = createUfv(badCtrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		Unit badUnit = ufv.getUfvUnit();

		assertNotNull(badUnit);
		// The current obsoletable-delete flag is saved and disabled only around the renumber, then
		// restored to the saved value.
		boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();
		_hibernateApi.setObsoletableDeleteEnabled(false);
		try {
			getMngr().renumberUnitEquipment(badUnit, gudCtrId);
		} catch (BizViolation bv) {
			LOGGER.error(bv);
		}
		_hibernateApi.setObsoletableDeleteEnabled(oldValue);
		endHibernate();

		final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
            protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
			}
		});
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey[0]});
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
		assertTrueResponseSuccess(response);
		invokePurgeBean();

		// Check Archive Units
		startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);

		assertNotNull(arUfv);
		ArchiveUnit arUnit = arUfv.getArUfvUnit();

		// After the renumber, the archive holds the new id as the equipment id and keeps the old
		// id as the bad number.
		assertEquals(gudCtrId, arUnit.getArUnitEquipmentId());
		assertEquals(badCtrId, arUnit.getArUnitBadNbr());
		endHibernate();
	}

    /**
	 * PRIMARY          - PUAU1234001
	 * PAYLOAD          - PUAU3234001, PUAU4234001
	 * CARRIAGE         - PUAZ01 (for PUAU1234001 and PUAU2234001)
	 * ACCESSORY        - PUACRY1
	 * ACCESSORY_ON_CHS - PUACRY2
	 */
	public void donottestUnitArchivePrimary() {
		// Fixed ids, so the loop below first purges any units with these equipment ids left from
		// earlier runs.
		final String ctrId = "PUAU1234001";
		final String ctrId1 = "PUAU2234001";
		final String ctrId2 = "PUAU3234001";
		final String ctrId3 = "PUAU4234001";

		final String acryId1 = "PUACRY1";
		final String acryId2 = "PUACRY2";
		final String chsId = "PUAZ01";
		String[] ctrIds = {ctrId, ctrId1, ctrId2, ctrId3};
		String[] accryIds = {acryId1, acryId2};

		List<String> allIds = new ArrayList<String>();
		allIds.addAll(Arrays.asList(ctrIds));
		allIds.add(acryId1);
		allIds.add(acryId2);
		allIds.add(chsId);


		startHibernateAtYard1111();
        for(String eqId : allIds)
	    {
			purgeUnitsByEqId(eqId);
	    }

		endHibernate();
        sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            @Override
            protected void doInTransaction()
            {
                try
                {
				// Each container gets its own yard visit, because the attach calls below need live
				// units.
				for(String eqId : ctrIds)
				{
                        makeUfv(eqId, UfvTransitStateEnum.S40_YARD);
				}
                }
                catch (BizViolation inBizViolation)
                {
                    fail(inBizViolation.getLocalizedMessage());
                }
            }
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction() {
                try
                {
                    // The chassis is created or found first, then given its own yard visit.
                    Chassis chs = findOrCreateTestChs(chsId);
                    makeUfv(chs, UfvTransitStateEnum.S40_YARD);
                }
                catch (BizViolation inBizViolation)
                {
                    fail(inBizViolation.getLocalizedMessage());
                }
            }
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction() {
				for(String eqId : accryIds)
				{
                    // Accessories get equipment records only. The attach calls below make units
                    // for them, and later the test reloads those units by id.
                    findOrCreateTestAcry(eqId);
                }

			}
		});


		startHibernateAtYard1111();
		// Builds the combination described in the javadoc: two payloads on the primary, the
		// chassis as carriage for both containers, one accessory on the primary and one on the
		// chassis.
		attachFailOnException(ctrId, ctrId2, EqUnitRoleEnum.PAYLOAD);
		attachFailOnException(ctrId, ctrId3, EqUnitRoleEnum.PAYLOAD);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE, false);
		attachFailOnException(ctrId, acryId1, EqUnitRoleEnum.ACCESSORY);
		attachFailOnException(chsId, acryId2, EqUnitRoleEnum.ACCESSORY_ON_CHS);

		Unit unit7 = reloadUnitById(ctrId);
		Unit unit11 = reloadUnitById(ctrId1);
		Unit unit21 = reloadUnitById(ctrId2);
		Unit unit31 = reloadUnitById(ctrId3);

		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit1 = reloadUnitById(acryId1);
		Unit acryUnit2 = reloadUnitById(acryId2);

		// Checks the live related-unit links before archiving, so a later mismatch can be traced
		// to the cloning step.
		assertEquals(unit7, unit21.getUnitRelatedUnit());
		assertEquals(unit7, unit31.getUnitRelatedUnit());
		assertEquals(chsUnit, unit7.getUnitRelatedUnit());
		assertEquals(chsUnit, unit11.getUnitRelatedUnit());
		assertEquals(unit7, acryUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, acryUnit2.getUnitRelatedUnit());

		// The thread data source is set to PURGE_JOB before cloning, as in the self-reference test
		// below.
		ContextHelper.setThreadDataSource(DataSourceEnum.PURGE_JOB);
		// Only the primary unit is cloned and saved. The checks that follow need archive copies of
		// every linked unit, so this clone must bring the related units with it.
		ArchiveUnit archiveUnit = (ArchiveUnit) ArgoDatabasePurgeBean.cloneArchiveObject(unit7);
		HibernateApi.getInstance().save(archiveUnit);

		endHibernate();
		// A new session, so findbyOriginalGkey reads what the save committed.
		startHibernateAtYard1111();
		archiveUnit = ArchiveUnit.findbyOriginalGkey(unit7.getUnitGkey());
		ArchiveUnit chsArchiveUnit = ArchiveUnit.findbyOriginalGkey(chsUnit.getUnitGkey());
		ArchiveUnit archiveUnit1 = ArchiveUnit.findbyOriginalGkey(unit11.getUnitGkey());
		ArchiveUnit archiveUnit2 = ArchiveUnit.findbyOriginalGkey(unit21.getUnitGkey());
		ArchiveUnit archiveUnit3 = ArchiveUnit.findbyOriginalGkey(unit31.getUnitGkey());
		ArchiveUnit archiveAcryUnit1 = ArchiveUnit.findbyOriginalGkey(acryUnit1.getUnitGkey());
		ArchiveUnit archiveAcryUnit2 = ArchiveUnit.findbyOriginalGkey(acryUnit2.getUnitGkey());

		assertNotNull(archiveUnit);
		assertNotNull(chsArchiveUnit);
		assertNotNull(archiveUnit1);
		assertNotNull(archiveUnit2);
		assertNotNull(archiveUnit3);
		assertNotNull(archiveAcryUnit1);
		assertNotNull(archiveAcryUnit2);
		assertNotNull(archiveUnit.getArUnitArchiveCarriageUnit());
		assertNotNull(archiveUnit1.getArUnitArchiveCarriageUnit());
		assertNotNull(archiveUnit.getArUnitArchiveCombo());

		// The chassis archive must be the carriage of both containers, and for the second
		// container it is also the related unit.
		assertEquals(chsArchiveUnit, archiveUnit.getArUnitArchiveCarriageUnit());
		assertEquals(chsArchiveUnit, archiveUnit1.getArUnitArchiveCarriageUnit());
		assertEquals(chsArchiveUnit, archiveUnit1.getArUnitArchiveRelatedUnit());
		assertEquals(archiveUnit, archiveUnit2.getArUnitArchiveRelatedUnit());
		assertEquals(archiveUnit, archiveUnit3.getArUnitArchiveRelatedUnit());
		assertEquals(archiveUnit, archiveAcryUnit1.getArUnitArchiveRelatedUnit());

		assertEquals(chsArchiveUnit, archiveAcryUnit2.getArUnitArchiveRelatedUnit());

		endHibernate();
	}

	public void testArchiveUnitVgmProperties() {

		final String cheCarryLoginName = "Che Login";
		final String cheFetchLoginName = "Fetch Login";
		final String chePutLoginName = "Put Login";

		String ctrId = ArgoTestUtil.getUniqueId("VGTMU");

		// Kept final, like the other locals here; the later steps use this gkey to reload the
		// visit and to find its archive copy.
		final Serializable ufvGkey = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
		final Double ctrWtKgVerifiedGross = 2000.0;
		final String dummyUpdater = "Load port";

		startHibernateAtYard1111();

		Container ctr = Container.findContainer(ctrId);
		assertNotNull(ctr);

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		Unit unit = ufv.getUfvUnit();
		final Serializable unitGkey = unit.getUnitGkey();

		// Sets the verified gross mass values. The next session reads them back to confirm they
		// were saved before anything is archived.
		unit.setFieldValue(InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.USER);
		unit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, ctrWtKgVerifiedGross);
		unit.setFieldValue(InventoryField.UNIT_VGM_ENTITY, dummyUpdater);


		assertNotNull(unit);

		endHibernate();

		startHibernateAtYard1111();

		unit = Unit.hydrate(unitGkey);
		assertEquals(GrossWeightSourceEnum.USER, unit.getUnitGrossWeightSource());
		assertEquals(ctrWtKgVerifiedGross, unit.getUnitGoodsAndCtrWtKgVerfiedGross());
		assertEquals(dummyUpdater, unit.getUnitVgmEntity());

		endHibernate();

		try {
			startHibernateAtYard1111();

			ufv = UnitFacilityVisit.hydrate(ufvGkey);
			// A new vessel visit gives the load move a carrier. The same vessel position is used
			// as both from and to position.
			CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(getFcy111(), ArgoTestUtil.getUniqueId("VES"));

			MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());

			LocPosition vesPos = LocPosition.createVesselPosition(cv, "123456", null);
			MoveEvent lastMoveEvent = MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);

			// The CHE login names are only set when a move event was returned; otherwise the
			// archive move assertions fail further down.
			if (lastMoveEvent != null){
				lastMoveEvent.setFieldValue(ServicesMovesField.MVE_CHE_CARRY_LOGIN_NAME, cheCarryLoginName);
				lastMoveEvent.setFieldValue(ServicesMovesField.MVE_CHE_PUT_LOGIN_NAME, chePutLoginName);
				lastMoveEvent.setFieldValue(ServicesMovesField.MVE_CHE_FETCH_LOGIN_NAME, cheFetchLoginName);
			}

			endHibernate();
		} catch (Exception bv) {
			failOnException("Error while setting up data for Unit Load Event", bv);
		}

		// Backdates the visit and the unit in one transaction before the purge runs.
		prepareForPurge(ufvGkey, ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

		invokePurgeBean();

		startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey));

		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);

		assertNotNull(arUfv);

		// The equipment type id is read through the archive metafield and compared with the
		// literal type id.
		String arUnitEqTypeId = (String) arUfv.getArUfvUnit().getFieldValue(InventoryBizMetafield.AR_UNIT_EQ_TYPE_ID);
		assertEquals("2200", arUnitEqTypeId);

		ArchiveUnit arUnit = arUfv.getArUfvUnit();
		assertEquals(GrossWeightSourceEnum.USER, arUnit.getArUnitGrossWeightSource());
		assertEquals(ctrWtKgVerifiedGross, arUnit.getArUnitGoodsAndCtrWtKgVerfiedGross());
		assertEquals(dummyUpdater, arUnit.getArUnitVgmEntity());

		// The load move must have been archived with the unit.
		Set archiveMoves = arUnit.getArUnitMoves();
		assertFalse("Archive Moves is empty.", CollectionUtils.isEmpty(archiveMoves));

		// Only the first element returned by the set's iterator is checked, so the assertions
		// expect that element to be the load move recorded above.
		ArchiveMoveEvent archiveMoveEvent = (ArchiveMoveEvent) archiveMoves.iterator().next();
		assertEquals("Che Carry Login Name is not equal ", cheCarryLoginName, archiveMoveEvent.getArMveCheCarryLoginName());
		assertEquals("Che Put Login Name is not equal ", chePutLoginName, archiveMoveEvent.getArMveChePutLoginName());
		assertEquals("Che Fetch Login Name is not equal ", cheFetchLoginName, archiveMoveEvent.getArMveCheFetchLoginName());

		endHibernate();
	}

	/**
	 * Archives a unit, makes the archive unit its own related unit and verifies it can still be purged.
	 */
	public void testArchiveUnitWithSelfReference() {
		// Unique id, so no earlier archive unit matches the lookup by id and PRIMARY role.
		final String ctrIdOne = ArgoTestUtil.getUniqueId("PONU");
		LOGGER.error("Processing archival of " + ctrIdOne);

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// Only the side effect is needed here; the gkey returned by the chain is
					// discarded.
					makeUfv(ctrIdOne, UfvTransitStateEnum.S40_YARD).getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unitOne = reloadUnitById(ctrIdOne);
				// The data source is switched to PURGE_JOB before cloning, and the clone is saved
				// in the same transaction.
				ContextHelper.setThreadDataSource(DataSourceEnum.PURGE_JOB);
				ArchiveUnit archiveUnit = (ArchiveUnit) ArgoDatabasePurgeBean.cloneArchiveObject(unitOne);
				_hibernateApi.save(archiveUnit);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ArchiveUnit archiveUnit = reloadArchiveUnitById(ctrIdOne, EqUnitRoleEnum.PRIMARY);
				// Points the archive unit at itself as its related unit; the purge that follows
				// must still succeed with this link.
				archiveUnit.setArUnitArchiveRelatedUnit(archiveUnit);
				_hibernateApi.save(archiveUnit);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ArchiveUnit archiveUnit = reloadArchiveUnitById(ctrIdOne, EqUnitRoleEnum.PRIMARY);
				// Each step runs in its own transaction, so the purge sees the committed
				// self-reference and the final check sees the deletion.
				archiveUnit.purge();
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ArchiveUnit archiveUnit = reloadArchiveUnitById(ctrIdOne, EqUnitRoleEnum.PRIMARY);
				// After the purge, no archive unit should be found for the id and role.
				assertNull(archiveUnit);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Test method . Creates and archives an UFV. Unit has a hold created with the extra flag set.
	 * Verifies that the holds and permissions info is archived.
	 */

	public void testArchiveUnitWithCovrtHoldsAndPermissions() {

		// Like the released-hold test, except that the hold is created with the extra flag and is
		// never released.
		String ctrId = getUniqueId("PURG", 7);
		final String FLAG_TYPE_ID = getUniqueId("NHOLD", 4);
		final String SERVICE_RULE_ID = getUniqueId("NSRVRUL", 4);

		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		// The whole scenario runs in one try block, so any exception, including those from
		// helpers, fails the test with its stack.
		try {
			ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

			// The trailing true is the extra flag mentioned in the javadoc; the other arguments
			// match the released-hold test.
			MessageCollector mc = createHoldOrPermission(EventEnum.UNIT_DELIVER.getKey(), FLAG_TYPE_ID, SERVICE_RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, true, false,
					true);
			assertTrueResponseSuccess(mc);

			applyHoldOrPermissionOnServiceable(ctrId, FLAG_TYPE_ID, true, false);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
                protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, ufv.getUfvUnit().getUnitGkey());
					unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
					RectifyParms parms2 = new RectifyParms();
					parms2.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
					parms2.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
					try {

						// Making the visit departed selects the departed-imports retention setting
						// for the backdate that follows.
						getMngr().rectifyUfv(ufv, parms2);
					} catch (BizViolation e) {
						failOnException("no exception exptected when rectifying unit out of facility: ", e);
					}
				}
			});

			final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
                protected void doInTransaction() {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					Unit unit = ufv.getUfvUnit();
					unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
					ufv.setFieldValue(InventoryField.UFV_TIME_IN, newDate);
					ufv.setFieldValue(InventoryField.UFV_TIME_OUT, newDate);
				}
			});

			invokePurgeBean();

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
                protected void doInTransaction() {

					DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit").addDqPredicate(
							PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

					ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) _hibernateApi.getUniqueEntityByDomainQuery(dq);

					assertNotNull(arUfv);

					dq = QueryUtils.createDomainQuery("ArchiveHoldsPermissions").addDqPredicate(
							PredicateFactory.eq(ServicesArchiveField.AR_FLAG_IMPEDIMENT_APPLIED_TO_PRIMARY_KEY, unitGkey[0]));

					List<ArchiveHoldsPermissions> holdAndpermissions = (List<ArchiveHoldsPermissions>) _hibernateApi.findEntitiesByDomainQuery(dq);
					assertNotNull(holdAndpermissions);
					assertTrue(!holdAndpermissions.isEmpty());
				}
			});

		} catch (Exception bv) {
			failOnException("Exception occured", bv);
		}
	}

	// Backdates the unit's last state change and the visit's create time to a date from the given
	// retention setting, in one transaction, and marks the unit as requiring power.
	private void prepareForPurge(final Serializable inUfvGkey, LongConfig inExpireParm) {
		// backdate to ripe old age
		final Date newDate = getValidDateForPurging(inExpireParm);

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);

				ufv.setFieldValue(InventoryField.UFV_CREATE_TIME, newDate);
			}
		});

		// Fails the test here if the backdating transaction reported errors, before any purge
		// runs.
		TestUtils.assertTrueResponseSuccess(mc);
	}

    // Creates a visit, backdates it, runs the purge and returns the live visit gkey, which callers
    // use to look up the archive copy.
    private Serializable createArchivedAdvisedUnit(final String inCtrId, final UfvTransitStateEnum inUfvTransitStateEnum, final UnitCategoryEnum inUnitCategoryEnum, LongConfig inExpireParm) {

        final Serializable[] ufvGkey = new Serializable[1];

        ufvGkey[0] = createUfv(inCtrId, inUfvTransitStateEnum, inUnitCategoryEnum);
        final Date newDate = getValidDateForPurging(inExpireParm);

        // The last-state-change time is set directly in a session, while the create time is
        // changed through the business request below.
        startHibernate();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);
        unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
        endHibernate();

        BizResponse response;
        BizRequest request;
        CrudOperation crud = null;

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
        crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey[0]});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
        // The purge is only called once this update has succeeded, so the visit is old enough on
        // both dates.
        assertTrueResponseSuccess("CREATE_TIME Field Time for ADVISED UFV is saved", response);

        invokePurgeBean();

        return ufvGkey[0];
	}

}
