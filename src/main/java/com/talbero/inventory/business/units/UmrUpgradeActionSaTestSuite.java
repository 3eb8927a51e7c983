/*
 * Tests the upgrade steps that turn rows of the inv_unit_equip table into unit relations, damages,
 * events, holds and event related-entity ids. Most tests follow one sequence: purge old units,
 * create test units and equipment, create inv_unit_equip if missing, write its rows with raw SQL,
 * clear unit columns, run an upgrade bean or strategy, then reload and assert. Hibernate work runs
 * either between startHibernateAtYard1111 and endHibernate or inside sessionForYard1111().invoke
 * callbacks, while raw SQL goes through getJdbc(). The event-related-entity test also fills
 * srv_event and looks up event type gkeys through the per-instance _eventTypes cache. Several
 * tests reuse the same fixed inv_unit_equip gkeys and delete them before inserting.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.upgrade.IUe2UnitUpgradeStrategy;
import com.talbero.inventory.upgrade.InventoryUpgradeAction310001;
import com.talbero.inventory.upgrade.InventoryUpgradeAction310002;
import com.talbero.inventory.upgrade.Ue2UnitUpgradeModelStrategy;
import com.talbero.inventory.upgrade.Ue2UnitUpgradeRawSQLStrategy;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.upgrade.actions.ServicesUpgradeAction320001;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test cases for the UMR upgrade actions.
 */
public class UmrUpgradeActionSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Passes the JUnit test name to the base class, which uses it to choose the test method to
	 * run.
	 */
	public UmrUpgradeActionSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds the suite from every public test method of this class, as JUnit 3 does for a
	 * TestSuite made from a class.
	 */
	public static Test suite() {
		return (new TestSuite(UmrUpgradeActionSaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		// The base set-up runs first, so the log levels set next are not overwritten by it.
		super.setUp();
		// Lowers framework logging to WARN while keeping this class at INFO, so only this suite's
		// own messages show in detail.
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(getClass(), Level.INFO);
	}

	/**
	 * Checks ServicesUpgradeAction320001.updateSrvEventRelatedEntityId. It gives a container, a
	 * chassis and a chassis accessory yard units and writes four inv_unit_equip rows with attach
	 * and detach times. It then writes four mount or dismount srv_event rows whose placed_time
	 * equals those times. After the upgrade, each event's related_entity_id must name the
	 * equipment whose attachment matches the event's unit and time. The finally block removes only
	 * the rows this test added.
	 */
	public void testUpgradeAttachedEqInEventsTable() {
		final String ctrId = "CLECH3", ctrUnitId = "CLECT001003", ctrAcryId = "CLECHAC3";
		// These stay Long.MAX_VALUE until the max-gkey queries run. The finally block deletes every
		// inv_unit_equip and srv_event row whose gkey is above these values, so none before then.
		long maxUeGkeyNow = Long.MAX_VALUE, maxEvtGkeyNow = Long.MAX_VALUE;

		try {
			// Passed to the upgrade action, which reports into it; the test never reads it back.
			MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
			// The thread operator key is read inside a yard session and kept, because the
			// event-type lookup below is keyed by this operator.
			startHibernateAtYard1111();
			Serializable oprGkey = ContextHelper.getThreadOperatorKey();
			endHibernate();

			// Lists the gkeys of all operators under the system user context, so the event type
			// cache is filled for every operator and not just the yard's one.
			DomainQuery dq = QueryUtils.createDomainQuery("Operator");
			Serializable[] operatorKeys = UmrUpgradeActionSaTestSuite.getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
			this.cacheEventTypes(getJdbc(), operatorKeys);

			// cacheEventTypes stores keys as strings, so the operator gkey is turned into a string
			// to match. If this operator had no mount or dismount rows, this map is null and the
			// next lookup throws. The outer catch then reports that as a failure.
			Map<String, Serializable> eventTypes = _eventTypes.get(oprGkey.toString());

			startHibernateAtYard1111();
			// Old units for all three ids are purged first, so units from an earlier run cannot be
			// picked up by reloadUnitById below.
			purgeUnitsByEqId(ctrUnitId);
			purgeUnitsByEqId(ctrAcryId);
			purgeUnitsByEqId(ctrId);
			endHibernate();

			// Create the test data...
			startHibernateAtYard1111();
			try {
				// The container unit is made from its id, while the chassis and accessory are
				// first found or created as equipment and then given a yard visit.
				makeUfv(ctrUnitId, UfvTransitStateEnum.S40_YARD);
				Chassis chs = findOrCreateTestChs(ctrId);
				makeUfv(chs, UfvTransitStateEnum.S40_YARD);
				Accessory acy = findOrCreateTestAcry(ctrAcryId);
				makeUfv(acy, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				// A business violation during setup becomes a test failure with its message.
				failOnException("", inBizViolation);
			}
			endHibernate();

			// Create Inv_Unit_Equip table
			if (!existsUnitEquipTable()) {
				// Created only when missing, so later runs reuse the table and any rows other
				// tests left behind.
				createUnitEquipTable();
			}

			// Back-up the Current Attached Equipment to Inv_Unit_Equip table
			startHibernateAtYard1111();
			// Units are reloaded in a new session because the instances from the creation session
			// belong to a closed session.
			Unit ctrUnit = reloadUnitById(ctrUnitId);
			Unit chsUnit = reloadUnitById(ctrId);
			Unit acryUnit = reloadUnitById(ctrAcryId);

			// Limits the upgrade to the container and chassis units. The accessory's own unit gkey
			// is left out, and the accessory should appear only as a related entity.
			Serializable[] unitGkeys = new Serializable[]{ctrUnit.getUnitGkey(),  chsUnit.getUnitGkey()};

			// Technical Notes:
			// 1) Changed Accessory_on_Chs Unit_equip record to have 'detach_time, to test Swap Ctr-Logic.

			maxUeGkeyNow = getJdbc().queryForLong("select max(gkey) from inv_unit_equip");
			// New rows take gkeys one to four above the current maximum, so they cannot clash with
			// existing rows, and the finally block can delete exactly them. This is the
			// container's PRIMARY row at the earliest time, never detached (null detach time).
			insertIntoInvUnitEquipWithTime(maxUeGkeyNow + 1L, ctrUnit.getUnitGkey(), ctrUnit.getUnitEquipment().getEqGkey(), ctrUnit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.PRIMARY.getKey(), "2015-09-07 01:15:51.000", null);
			// The accessory sits on the chassis unit as ACCESSORY_ON_CHS from the middle time and
			// is detached at the latest time. That detach time equals the attach time of the next
			// two rows, which models the accessory moving from the chassis to the container.
			insertIntoInvUnitEquipWithTime(maxUeGkeyNow + 2L, chsUnit.getUnitGkey(), acryUnit.getUnitEquipment().getEqGkey(), acryUnit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey(), "2015-09-07 01:20:51.000", "2015-09-07 01:25:51.000");
			// Swap Ctr: Attach acryUnit on Ctr
			insertIntoInvUnitEquipWithTime(maxUeGkeyNow + 3L, ctrUnit.getUnitGkey(), acryUnit.getUnitEquipment().getEqGkey(), acryUnit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey(), "2015-09-07 01:25:51.000", null);
			// The chassis becomes the container's CARRIAGE at the same latest time. The container
			// therefore has two attachments that both start at that instant.
			insertIntoInvUnitEquipWithTime(maxUeGkeyNow + 4L, ctrUnit.getUnitGkey(), chsUnit.getUnitEquipment().getEqGkey(), acryUnit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.CARRIAGE.getKey(), "2015-09-07 01:25:51.000", null);
			endHibernate();

			// Create Events on Attached Equipment to Inv_Unit_Equip table
			startHibernateAtYard1111();
			ctrUnit = reloadUnitById(ctrUnitId);
			chsUnit = reloadUnitById(ctrId);
			acryUnit = reloadUnitById(ctrAcryId);

			// Gkeys of the mount and dismount event types for this operator. If either was not
			// cached it is null, and the SQL text below would carry the word null.
			Serializable eventUnitMountGkey = eventTypes.get(EventEnum.UNIT_MOUNT.getKey());
			Serializable eventUnitDismountGkey = eventTypes.get(EventEnum.UNIT_DISMOUNT.getKey());

			// The event table's maximum gkey is taken only now, just before the inserts. Until
			// then the finally block's bound stays at Long.MAX_VALUE.
			maxEvtGkeyNow = getJdbc().queryForLong("select max(gkey) from srv_event");

			// NOTE on Swap events:
			// Suppose Chassis MSKU1234567 is attached on a Container APZU1234566
			// and Accessory On Chassis MRTU1234565 is attached on Chassis MSKU1234567
			// Example of events to DISMOUNT MSKU1234567 from a Container APZU1234566
			//                     MOUNT MSKU1234567 on Container MRTU1234565 must be:
			// MOUNT MRTU1234565 ON Chassis MSKU1234567
			// DISMOUNT MRTU1234565 FROM Chassis MSKU1234567
			// DISMOUNT MSKU1234567 FROM APZU1234566 CONTAINER
			// MOUNT MSKU1234567 ON MRTU1234565 CONTAINER
			//
			// Therefore, we can see on Srv_Event, sometimes we have multiple records with the same
			// placed_time.

			insertIntoSrvEventFromUe(maxEvtGkeyNow + 1L, "2015-09-07 01:20:51.000", eventUnitMountGkey, chsUnit.getUnitGkey(), chsUnit.getUnitId());
			// Mount on the container at the latest time. Together with the second container mount
			// below, it gives two events with the same unit, type and placed_time.
			insertIntoSrvEventFromUe(maxEvtGkeyNow + 2L, "2015-09-07 01:25:51.000", eventUnitMountGkey, ctrUnit.getUnitGkey(), ctrUnit.getUnitId());
			// Swap Logic
			insertIntoSrvEventFromUe(maxEvtGkeyNow + 3L, "2015-09-07 01:25:51.000", eventUnitDismountGkey, chsUnit.getUnitGkey(), chsUnit.getUnitId());
			// Second container mount at the latest time. Only the attachment rows can tell the two
			// same-time mounts apart, which is the case the upgrade must handle.
			insertIntoSrvEventFromUe(maxEvtGkeyNow + 4L, "2015-09-07 01:25:51.000", eventUnitMountGkey, ctrUnit.getUnitGkey(), ctrUnit.getUnitId());
			endHibernate();

			// Upgrade
			ServicesUpgradeAction320001 upgAction = (ServicesUpgradeAction320001) Roastery.getBean("servicesUpgradeAction320001");
			// Runs only the related-entity step, through the test's JdbcTemplate and for the two
			// chosen unit gkeys. The result is then read back with SQL, not through the model.
			upgAction.updateSrvEventRelatedEntityId(messageCollector, getJdbc(), unitGkeys);

			// Assertions, retrieve related_entity_id for given MOUNT events and given placed_time
			startHibernateAtYard1111();
			// Reloaded in a fresh session after the upgrade; the unit gkeys used in the SQL below
			// do not change.
			ctrUnit = reloadUnitById(ctrUnitId);
			chsUnit = reloadUnitById(ctrId);
			acryUnit = reloadUnitById(ctrAcryId);

			String relatedEntityId = null;
			try {
				// Spring's queryForObject needs exactly one row, so a missing or duplicated
				// chassis mount at the middle time fails here. The only row attached to the
				// chassis unit at that time is the accessory, so that is the expected id.
				relatedEntityId = (String) getJdbc().queryForObject("select related_entity_id from srv_event where event_type_gkey = " + eventUnitMountGkey + " and applied_to_gkey = " + chsUnit.getUnitGkey() + " and placed_time = '2015-09-07 01:20:51.000'", String.class);
				assertEquals("The related equipment Mounted on Chassis " + ctrId + " must be a Chs_Accessory " + ctrAcryId + " but is " + relatedEntityId, ctrAcryId, relatedEntityId);

				// The chassis dismount at the latest time lines up with the accessory row's detach
				// time, so it must also resolve to the accessory.
				relatedEntityId = (String) getJdbc().queryForObject("select related_entity_id from srv_event where event_type_gkey = " + eventUnitDismountGkey + " and applied_to_gkey = " + chsUnit.getUnitGkey() + " and placed_time = '2015-09-07 01:25:51.000'", String.class);
				assertEquals("The related equipment Dismounted from Chassis " + ctrId + " must be a Chs_Accessory " + ctrAcryId + " but is " + relatedEntityId, ctrAcryId, relatedEntityId);

				List<String> relatedEntities = new ArrayList<String>();
				// Both container mounts at the latest time come back here. The SQL has no ORDER
				// BY, so the branch below accepts the chassis and the accessory in either order.
				relatedEntities = getJdbc().queryForList("select related_entity_id from srv_event where event_type_gkey = " + eventUnitMountGkey + " and applied_to_gkey = " + ctrUnit.getUnitGkey() + " and placed_time = '2015-09-07 01:25:51.000'", String.class);
				Iterator relatedEntIter = relatedEntities.iterator();
				// Exactly two rows are required; a third same-time mount or a lost one fails
				// before the iterator is read.
				assertEquals("Number of records in srv_event with a same placed_time must be 2 in this test-case but is " + relatedEntities.size(), relatedEntities.size(), 2);

				String eqId = (String) relatedEntIter.next();
				// If the first id is the chassis, the second must be the accessory; otherwise the
				// first must be the accessory and the second the chassis.
				if (eqId.equals(ctrId)) {
					assertEquals("The related equipment Mounted on Container " + ctrUnitId + " must be a Chassis " + ctrId + " but is " + eqId, ctrId, eqId);
					eqId = (String) relatedEntIter.next();
					assertEquals("The related equipment Mounted(Swiped) on Container " + ctrUnitId + " must be a Chs_Accessory " + ctrAcryId + " but is " + eqId, ctrAcryId, eqId);
				}
				else {
					assertEquals("The related equipment Mounted(Swiped) on Container " + ctrUnitId + " must be a Chs_Accessory " + ctrAcryId + " but is " + eqId, ctrAcryId, eqId);
					eqId = (String) relatedEntIter.next();
					assertEquals("The related equipment Mounted on Container " + ctrUnitId + " must be a Chassis " + ctrId + " but is " + eqId, ctrId, eqId);
				}
				endHibernate();
			}
			catch (Exception e) {
				// JUnit assertion failures are Errors, not Exceptions, so they pass through this
				// catch unchanged. Only database or runtime exceptions during the checks are
				// wrapped here.
				failOnException("Error when validating assertions of UnitRelationModelSaTestSuite.testUpgradeAttachedEqInEventsTable", e);
			}
		}
		catch (Exception e){
			// Covers setup and upgrade errors. Nested assertion errors still propagate as they
			// are.
			failOnException("Error when upgrading: UnitRelationModelSaTestSuite.testUpgradeAttachedEqInEventsTable", e);
		}
		finally {
			// Delete records from Inv_Unit_Equip and Srv_Event
			startHibernateAtYard1111();
			getJdbc().execute("delete from inv_unit_equip where gkey > " + maxUeGkeyNow);
			getJdbc().execute("delete from srv_event where gkey > " + maxEvtGkeyNow);
			endHibernate();
		}
	}

	/**
	 * Imports two SNX data files that give a container unit, runs the InventoryUpgradeAction310002
	 * upgrade task, then checks that the unit carries an impediment whose flag type id is the hold
	 * id held in vHoldonGuar.
	 */
	public void testUpgradepathToGuardianFields() {
		final String ctrId = "JEYU0416258";
		final String vHoldonGuar = "BOOKHOLD";

		startHibernateAtYard1111();
		// The literal is the same id as ctrId, so any unit from an earlier run is removed before
		// the import.
		purgeUnitsByEqId("JEYU0416258");
		boolean isOnEquipment = false;
		endHibernate();

		// Create Inv_Unit_Equip table
		if (!existsUnitEquipTable())
			createUnitEquipTable();

		startHibernateAtYard1111();
		// The line and vessel visit data are imported in their own session before the unit file,
		// which is imported next.
		importSnxFromFile("snxTestDataLineVlsvisit.xml", getTestUserContextAtYrd1111());
		endHibernate();

		startHibernateAtYard1111();
		importSnxFromFile("snxTestUnitHoldonGuardin.xml", getTestUserContextAtYrd1111());
		UnitFacilityVisit ufv = reloadUfvById(ctrId);
		assertNotNull(ufv);
		// The unit is kept only for its gkey; it is hydrated again after the upgrade because this
		// session ends here.
		Unit unit = ufv.getUfvUnit();
		endHibernate();

		startHibernateAtYard1111();

		InventoryUpgradeAction310002 upgradeAction = (InventoryUpgradeAction310002) Roastery.getBean(InventoryUpgradeAction310002.BEAN_ID);
		// The whole upgrade task runs, not one scoped to this unit, inside its own yard session.
		upgradeAction.upgradeTask();

		endHibernate();

		startHibernateAtYard1111();

		// Re-reads the unit by gkey so the impediments are looked up on the state after the
		// upgrade.
		unit = Unit.hydrate(unit.getUnitGkey());

		Collection<IImpediment> unitImpediments = getServiceManager().getImpedimentsForEntity(unit);
		// At least one impediment must exist before the search for the specific hold.
		assertTrue(!unitImpediments.isEmpty());

		boolean foundActiveHold = false;
		// Skips impediments with other flag type ids and stops at the first match.
		for (IImpediment imp : unitImpediments) {
			if (!imp.getFlagType().getId().equals(vHoldonGuar)) {
				continue;
			}

			foundActiveHold = true;
			if (foundActiveHold) {
				break;
			}
		}
		assertTrue("Hold should be applied to the unit" , foundActiveHold);
		endHibernate();
		return;
	}


	/**
	 * Runs a domain query for primary keys inside a PersistenceTemplate transaction under the
	 * given user context. The anonymous callback cannot assign a local variable, so the result
	 * travels out through a one-element array and is cast on return.
	 */
	private static Serializable[] getPrimaryKeysFromDq(final DomainQuery inDq, final UserContext inUc) {
		final PersistenceTemplate pt = new PersistenceTemplate(inUc);
		final Object[] gkeyHolder = new Object[1];
		pt.invoke(new CarinaPersistenceCallback() {
			@Override // NOPMD
			protected void doInTransaction() {
				gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
			}
		});
		return (Serializable[]) gkeyHolder[0];
	}

	/**
	 * Fills _eventTypes once per test instance; a non-empty cache returns at once. JUnit 3 makes a
	 * new instance for each test method, so the cache holds only within one test. First each
	 * operator's built-in event types are resolved, so their rows exist. Then one SQL query reads
	 * the mount and dismount types for all operators at once.
	 */
	private void cacheEventTypes(JdbcTemplate inJt, Serializable... inOprGkeys) {
		if (!_eventTypes.isEmpty()) {
			return;
		}
		// Ensure all built-in EventTypes are resolved for the given Operators
		for (Serializable operatorKey : inOprGkeys) {
			// Built-in types are resolved under a system context scoped to each operator, so each
			// operator gets its own event type rows.
			UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);
			new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					EventType.resolveAllBuiltInEventTypes();
				}
			});
		}
		// Each row gives opr_gkey, gkey and id, grouped below into one map per operator.
		List<Map<String, Object>> eventTypes = inJt.queryForList(FIND_EVENT_TYPE_GKEY_SQL);
		for (Map<String, Object> eventType : eventTypes) {
			Serializable oprGkey = (Serializable) eventType.get("opr_gkey");
			// Keys are strings so that the lookup by oprGkey.toString() in the event test matches.
			// Rows with no operator go under GLOBAL.
			String key = (oprGkey != null) ? oprGkey.toString() : GLOBAL;
			Map<String, Serializable> oprEventTypes = _eventTypes.get(key);
			if (oprEventTypes == null) {
				oprEventTypes = new HashMap<String, Serializable>();
				_eventTypes.put(key, oprEventTypes);
			}
			String eventTypeId = (String) eventType.get("id");
			Serializable eventTypeGkey = (Serializable) eventType.get("gkey");
			// A later row with the same id for the same operator replaces the earlier gkey.
			oprEventTypes.put(eventTypeId, eventTypeGkey);
		}
	}

	/**
	 * Writes two inv_unit_equip rows for a unit: a PRIMARY row for the unit's current primary
	 * equipment at inUeGkey plus one, and a row for the given equipment and role at inUeGkey. For
	 * example, 77777 with CARRIAGE gives a PRIMARY row 77778 and a CARRIAGE row 77777. The unit's
	 * relationship_role and related_unit are cleared with SQL outside any Hibernate session.
	 */
	private void createUe(Long inUnitGkey, Long inUeGkey, Long inEqGkey,
	                      Long inEqsGkey, EqUnitRoleEnum inRole) {
		// get primary equip
		startHibernateAtYard1111();
		// The primary equipment and its state for the thread operator are read in a short session.
		// findEquipmentState does not create the state, so it must already exist for the primary
		// equipment.
		final Unit unit = Unit.hydrate(inUnitGkey);
		Equipment primaryEq = unit.getPrimaryEq();
		EquipmentState primaryEqs = EquipmentState.findEquipmentState(primaryEq, ContextHelper.getThreadOperator());
		endHibernate();

		// clean up unit
		getJdbc().execute("UPDATE inv_unit SET relationship_role=NULL, related_unit=NULL WHERE gkey = " + inUnitGkey);

		// create primary unit equipment
		insertIntoInvUnitEquip(inUeGkey + 1, inUnitGkey, primaryEq.getEqGkey(),
				primaryEqs.getEqsGkey(), EqUnitRoleEnum.PRIMARY.getKey());

		// create drayed equipment
		insertIntoInvUnitEquip(inUeGkey, inUnitGkey, inEqGkey, inEqsGkey,
				inRole.getKey());
	}

	/**
	 * Gives one container unit five inv_unit_equip rows, one per role, each linked to its own
	 * damage record owned by 'UnitEquipment' and that row's gkey. After the upgrade, every
	 * resulting unit must own its damage record as 'Unit' under its own gkey.
	 */
	public void testUpgradeDamages() {
		final String ctrId = "UDMU5234001", slaveCtrId = "UDMU6234001";
		final String chsId = "UDMCZ05", ctrAcryId = "UDMACRY05", chsAcryId = "UDMACRY06";

		if (!existsUnitEquipTable())
			createUnitEquipTable();

		// These fixed gkeys are the same as in testUpgradeUnitAttachment; both tests delete them
		// before inserting, so either can run first.
		final Serializable[] ueGkeys = {9999995, 9999996, 9999997, 9999998, 9999999};
		startHibernateAtYard1111();
		// Read before the purge and used only to decide whether the earlier run's damage rows need
		// deleting.
		final Unit primaryUnit = reloadUnitById(ctrId);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override protected void doInTransaction() {
				// StringUtils.join gives the list 9999995,9999996,9999997,9999998,9999999 for the
				// IN clause.
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey  IN (" + StringUtils.join(ueGkeys, ',') + ')');
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override protected void doInTransaction() {
				if(primaryUnit != null) {
					// Only damage rows owned by the first row's gkey are removed here.
					getJdbc().execute("DELETE FROM inv_unit_equip_damages WHERE owner_entity = 'UnitEquipment' AND owner_gkey = 9999995");
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Purged by unit id in one transaction, so all five units, including those created
				// by an earlier upgrade, are gone before setup.
				purgeUnitById(ctrAcryId);
				purgeUnitById(chsAcryId);
				purgeUnitById(slaveCtrId);
				purgeUnitById(ctrId);
				purgeUnitById(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		// The container unit gkey is final so the callbacks below can use it.
		final Long unitGkey = reloadUnitById(ctrId).getUnitGkey();

		endHibernate();
		final Serializable[] eqGkeys = new Serializable[5];
		final Serializable[] eqsGkeys = new Serializable[5];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Index order matches eqRoles below: 0 container PRIMARY, 1 second container
				// PAYLOAD, 2 chassis CARRIAGE, 3 chassis accessory ACCESSORY_ON_CHS, 4 container
				// accessory ACCESSORY.
				Equipment ctr = findOrCreateTestCtr(ctrId, "4200");
				eqGkeys[0] = ctr.getEqGkey();
				Equipment slave = findOrCreateTestCtr(slaveCtrId, "4200");
				eqGkeys[1] = slave.getEqGkey();
				Equipment chs = findOrCreateTestChs(chsId);
				eqGkeys[2] = chs.getEqGkey();
				Equipment chsAcry = findOrCreateTestAcry(chsAcryId);
				eqGkeys[3] = chsAcry.getEqGkey();
				Equipment ctrAcry = findOrCreateTestAcry(ctrAcryId);
				eqGkeys[4] = ctrAcry.getEqGkey();
				Operator opr = ContextHelper.getThreadOperator();
				// States are found or created for the thread operator, so every row gets a
				// non-null eqs_gkey.
				eqsGkeys[0] = EquipmentState.findOrCreateEquipmentState(ctr, opr).getEqsGkey();
				eqsGkeys[1] = EquipmentState.findOrCreateEquipmentState(slave, opr).getEqsGkey();
				eqsGkeys[2] = EquipmentState.findOrCreateEquipmentState(chs, opr).getEqsGkey();
				eqsGkeys[3] = EquipmentState.findOrCreateEquipmentState(chsAcry, opr).getEqsGkey();
				eqsGkeys[4] = EquipmentState.findOrCreateEquipmentState(ctrAcry, opr).getEqsGkey();
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Clears the unit's relationship_role with SQL, so the role seen after the upgrade
				// comes from the rows and not from setup.
				getJdbc().execute("UPDATE inv_unit SET relationship_role = NULL WHERE gkey = " + unitGkey);
			}
		});

		final String[] eqRoles = {"PRIMARY", "PAYLOAD", "CARRIAGE", "ACCESSORY_ON_CHS", "ACCESSORY"};
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					// Row i pairs ueGkeys[i] with eqGkeys[i], eqsGkeys[i] and eqRoles[i].
					insertIntoInvUnitEquip(ueGkeys[i], unitGkey, eqGkeys[i], eqsGkeys[i], eqRoles[i]);
				}
			}
		});

		final Serializable[] dmgGkey = new Serializable[5];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					// The five damage records are created and committed in their own transaction,
					// so their gkeys exist before the SQL updates below refer to them.
					dmgGkey[i] = UnitEquipDamages.create().getDmgsGkey();
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					// Each damage record is reassigned to its inv_unit_equip row as owner, the
					// form the upgrade is expected to turn into unit ownership.
					getJdbc().update("UPDATE inv_unit_equip_damages SET owner_entity = 'UnitEquipment', owner_gkey = " + ueGkeys[i] + " WHERE gkey = " + dmgGkey[i]);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					// Marks each row as MAJOR damage with sparcs_damage_code '0' to '4' and links
					// it to its damage record.
					getJdbc().update("UPDATE inv_unit_equip SET damage = 'MAJOR', sparcs_damage_code= '" + i + "', dmgs_gkey=" + dmgGkey[i] + " WHERE gkey = " + ueGkeys[i]);
				}
			}
		});


		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();
		endHibernate();

		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		// The upgrade runs for one operator and this one container unit; the response must report
		// success.
		assertTrueResponseSuccess(upgrade.upgradeUe2Unit(oprGkey, unitGkey));

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		// The five units checked are the container, its carriage, its accessory, the chassis
		// accessory and the first payload unit; these are the ones built from the five rows.
		assertDamages(ctrUnit);
		assertDamages(ctrUnit.getCarriageUnit());
		assertDamages(ctrUnit.getAccessoryOnCtr());
		assertDamages(ctrUnit.getAccessoryOnChs());
		assertDamages(ctrUnit.getPayloadUnits().iterator().next());
		endHibernate();
	}

	/**
	 * A unit passes when its damage record exists and is owned by entity name "Unit" with the
	 * unit's own gkey.
	 */
	private static void assertDamages(Unit inUnit) {
		assertNotNull(inUnit.getUnitDamages());
		assertEquals("Unit", inUnit.getUnitDamages().getDmgsOwnerEntityName());
		assertEquals(inUnit.getUnitGkey(), inUnit.getUnitDamages().getDmgsOwnerEntityGkey());
	}
	/**
	 * Upgrades an advised empty container with a chassis attached as CARRIAGE through createUe.
	 * The upgrade must then create a facility visit for the chassis.
	 */
	public void testUpgradeOfUnitAdvised() {
		final String ctrId = "TUAU1234001", chsId = "TUAZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
					purgeUnitsByEqId(ctrId);
					purgeUnitsByEqId(chsId);
					Chassis chs = findOrCreateTestChs(chsId);
					// The chassis equipment state must exist here, because the lookup below uses
					// findEquipmentState, which does not create one.
					EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator());
				}
			});

		// advise, empty
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// The container is only advised, not yet in the yard, which is the case this
					// test covers.
					makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		if (!existsUnitEquipTable())
			createUnitEquipTable();
		// attach chassis
		startHibernateAtYard1111();
		final Long unitGkey = reloadUnitById(ctrId).getUnitGkey();
		Chassis chs = Chassis.findChassis(chsId);
		final Long eqGkey = chs.getEqGkey();
		final Long eqsGkey = EquipmentState.findEquipmentState(chs, ContextHelper.getThreadOperator()).getEqsGkey();
		// The operator gkey comes from getOpr1 instead of the thread operator used in the other
		// tests.
		final Long oprGkey = getOpr1().getOprGkey();
		endHibernate();

		// Gives a PRIMARY row 77778 and a CARRIAGE row 77777 for the container unit.
		createUe(unitGkey, 77777L, eqGkey, eqsGkey, EqUnitRoleEnum.CARRIAGE);
		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		assertTrueResponseSuccess(upgrade.upgradeUe2Unit(oprGkey, unitGkey));

		// make sure UFV is created
		startHibernateAtYard1111();
		// The chassis had no unit before, so a visit found by its id must come from the upgrade.
		assertNotNull(reloadUfvById(chsId));
		endHibernate();
	}

	/**
	 * Same as the advised test but with a departed container. The chassis state is created with
	 * findOrCreateEquipmentState below, since the setup callback creates only the chassis itself.
	 */
	public void testUpgradeOfUnitDeparted() {
		final String ctrId = "TUDU1234001", chsId = "TUDZ01";


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
										@Override
										protected void doInTransaction() {
											purgeUnitsByEqId(ctrId);
											purgeUnitsByEqId(chsId);
											findOrCreateTestChs(chsId);
										}
									}
		);

		// depart, empty
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
										@Override
										protected void doInTransaction() {
											try {
												makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
											} catch (BizViolation inBizViolation) {
												failOnException("", inBizViolation);
											}
										}
									}
		);

		if (!existsUnitEquipTable())
			createUnitEquipTable();
		// attach chassis
		startHibernateAtYard1111();
		final Long unitGkey = reloadUnitById(ctrId).getUnitGkey();
		Chassis chs = Chassis.findChassis(chsId);
		final Long eqGkey = chs.getEqGkey();
		final Long eqsGkey = EquipmentState.findOrCreateEquipmentState(chs, ContextHelper.getThreadOperator()).getEqsGkey();
		final Long oprGkey = getOpr1().getOprGkey();
		endHibernate();

		// Gives a PRIMARY row 88889 and a CARRIAGE row 88888.
		createUe(unitGkey, 88888L, eqGkey, eqsGkey, EqUnitRoleEnum.CARRIAGE);
		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		assertTrueResponseSuccess(upgrade.upgradeUe2Unit(oprGkey, unitGkey));

		// make sure UFV is created
		startHibernateAtYard1111();
		assertNotNull(reloadUfvById(chsId));
		endHibernate();
	}

	/**
	 * Gives a departed container a payload container and writes PRIMARY and PAYLOAD rows that both
	 * use the unit's own equipment. It then nulls the unit's eq_gkey, relationship_role and
	 * eqs_gkey. After the upgrade the unit must again have equipment, a state, a combo and the
	 * PRIMARY role.
	 */
	public void testUpgradePayloadUe() {
		final String ctrId = "DOBU123401", payloadId = "DOBCTR01";

		if (!existsUnitEquipTable())
			createUnitEquipTable();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Rows from earlier runs with these gkeys are removed first; testUpgradePrimaryUe
				// also uses 777777.
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey = 777777");
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey = 888888");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(payloadId);
			}
		});

		// One-element array so the callback can hand the new unit gkey back.
		final Long[] unitGkey = new Long[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					Equipment ctr = findOrCreateTestContainer(payloadId, "2200");
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					// The payload is attached while the unit is in the yard, then the visit is
					// departed at the current time.
					ufv.getUfvUnit().attachPayload(ctr);
					ufv.makeDeparted(ArgoUtils.timeNow());

					unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = Unit.hydrate(unitGkey[0]);
				// Equipment and state gkeys are read here, before the SQL update below clears them
				// on the unit.
				insertIntoInvUnitEquip(777777, unit.getUnitGkey(), unit.getUnitEquipment().getEqGkey(), unit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.PRIMARY.getKey());
				insertIntoInvUnitEquip(888888, unit.getUnitGkey(), unit.getUnitEquipment().getEqGkey(), unit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.PAYLOAD.getKey());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
										@Override
										protected void doInTransaction() {
											// With these columns null, the unit's equipment, state
											// and role can only come back from the inv_unit_equip
											// rows.
											getJdbc().update("UPDATE inv_unit SET eq_gkey = NULL, relationship_role = NULL, eqs_gkey = NULL WHERE gkey = " + unitGkey[0]);
										}
									}
		);

		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();
		Unit unit = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit);
		endHibernate();
		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		// The upgrade response is not checked here; the reload below is the test.
		upgrade.upgradeUe2Unit(oprGkey, unitGkey[0]);
		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit);
		assertNotNull(unit.getUnitEquipment());
		assertNotNull(unit.getUnitEquipmentState());
		assertNotNull(unit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, unit.getUnitEqRole());
		endHibernate();
	}

	public void testUpgradeWithMultipleDepartedUfvsWithAttachedEq() {
		assertTrue(true);
	}
	/**
	 * Gives a yard container a single PRIMARY row, nulls the unit's equipment columns and checks
	 * that the upgrade restores equipment, state and PRIMARY role.
	 */
	public void testUpgradePrimaryUe() {
		final String ctrId = "UPEU1234001";

		if (!existsUnitEquipTable())
			createUnitEquipTable();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
										@Override
										protected void doInTransaction() {
											getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey = 777777");
										}
									});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		final Long[] unitGkey = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = Unit.hydrate(unitGkey[0]);
				insertIntoInvUnitEquip(777777, unit.getUnitGkey(), unit.getUnitEquipment().getEqGkey(), unit.getUnitEquipmentState().getEqsGkey(), EqUnitRoleEnum.PRIMARY.getKey());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().update("UPDATE inv_unit SET eq_gkey = NULL, relationship_role = NULL, eqs_gkey = NULL WHERE gkey = " + unitGkey[0]);
			}
		});

		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();
		Unit unit = Unit.hydrate(unitGkey[0]);
		assertNotNull(unit);
		endHibernate();
		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		upgrade.upgradeUe2Unit(oprGkey, unitGkey[0]);
		startHibernateAtYard1111();
		// Reloaded by id rather than gkey, so this also checks that the restored unit is found by
		// its equipment id.
		unit = reloadUnitById(ctrId);
		assertNotNull(unit);
		assertNotNull(unit.getUnitEquipment());
		assertNotNull(unit.getUnitEquipmentState());
		assertEquals(EqUnitRoleEnum.PRIMARY, unit.getUnitEqRole());
		endHibernate();
	}

	/**
	 * Builds the same five-role setup as testUpgradeDamages under the 6999995 to 6999999 gkeys. It
	 * turns on event creation in the upgrade strategy and checks that the payload container's new
	 * unit records create, activate and bundle-payload-add events.
	 */
	public void testUpgradeEventCreation() {
		final String ctrId = "UECU1234001", slaveCtrId = "UECU2234001";
		final String chsId = "UECHZ12341", chsAcryId = "UECACRY01", ctrAcryId = "UECACRY02";

		final Serializable[] ueGkeys = {6999995, 6999996, 6999997, 6999998, 6999999};
		if (!existsUnitEquipTable())
			createUnitEquipTable();

		startHibernateAtYard1111();
		reloadUnitById(ctrId);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey  IN (" + StringUtils.join(ueGkeys, ',') + ')');
			}
		});
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		// Flushes the container purge to the database before the remaining purges run in the same
		// session.
		flushHibernate();
		purgeUnitsByEqId(slaveCtrId);
		purgeUnitsByEqId(chsAcryId);
		purgeUnitsByEqId(ctrAcryId);
		purgeUnitsByEqId(chsId);

		// Chassis and accessories exist as equipment before the upgrade; the second container is
		// created only in the callback below.
		findOrCreateTestChs(chsId);
		findOrCreateTestAcry(chsAcryId);
		findOrCreateTestAcry(ctrAcryId);
		endHibernate();

		final Long[] unitGkey = new Long[2];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final Serializable[] eqGkeys = new Serializable[5];
		final Serializable[] eqsGkeys = new Serializable[5];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Equipment ctr = findOrCreateTestCtr(ctrId, "4200");
				eqGkeys[0] = ctr.getEqGkey();
				Equipment slave = findOrCreateTestCtr(slaveCtrId, "4200");
				eqGkeys[1] = slave.getEqGkey();
				Equipment chs = findOrCreateTestChs(chsId);
				eqGkeys[2] = chs.getEqGkey();
				Equipment chsAcry = findOrCreateTestAcry(chsAcryId);
				eqGkeys[3] = chsAcry.getEqGkey();
				Equipment ctrAcry = findOrCreateTestAcry(ctrAcryId);
				eqGkeys[4] = ctrAcry.getEqGkey();
				Operator opr = ContextHelper.getThreadOperator();
				eqsGkeys[0] = EquipmentState.findOrCreateEquipmentState(ctr, opr).getEqsGkey();
				eqsGkeys[1] = EquipmentState.findOrCreateEquipmentState(slave, opr).getEqsGkey();
				eqsGkeys[2] = EquipmentState.findOrCreateEquipmentState(chs, opr).getEqsGkey();
				eqsGkeys[3] = EquipmentState.findOrCreateEquipmentState(chsAcry, opr).getEqsGkey();
				eqsGkeys[4] = EquipmentState.findOrCreateEquipmentState(ctrAcry, opr).getEqsGkey();
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("UPDATE inv_unit SET relationship_role = NULL WHERE gkey = " + unitGkey[0]);
			}
		});

		final String[] eqRoles = {"PRIMARY", "PAYLOAD", "CARRIAGE", "ACCESSORY_ON_CHS", "ACCESSORY"};
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					insertIntoInvUnitEquip(ueGkeys[i], unitGkey[0], eqGkeys[i], eqsGkeys[i], eqRoles[i]);
				}
			}
		});

		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();
		endHibernate();

		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		// The strategy bean is taken from Roastery and cast to the model strategy to turn event
		// creation on before the upgrade. The event assertions below depend on that switch.
		IUe2UnitUpgradeStrategy ue2UnitUpgrade = (IUe2UnitUpgradeStrategy) Roastery.getBean("ue2UnitUpgradeStrategy");
		((Ue2UnitUpgradeModelStrategy) ue2UnitUpgrade).setEventCreationAllowed(true);
		assertTrueResponseSuccess(upgrade.upgradeUe2Unit(oprGkey, unitGkey[0]));

		startHibernateAtYard1111();
		Unit ctrUnit = Unit.hydrate(unitGkey[0]);
		Unit slaveUnit = reloadUnitById(slaveCtrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit chsAcryUnit = reloadUnitById(chsAcryId);
		Unit ctrAcryUnit = reloadUnitById(ctrAcryId);

		assertNotNull(ctrUnit);
		assertNotNull(slaveUnit);
		assertNotNull(chsUnit);
		assertNotNull(chsAcryUnit);
		assertNotNull(ctrAcryUnit);
		// Only the payload container's unit is checked for events.
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CREATE, slaveUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACTIVATE, slaveUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE_PAYLOAD_ADD, slaveUnit));
		endHibernate();
	}

	public void testUpgradeSavedFilter() {
		assertTrue(true);
	}

	/**
	 * Runs Ue2UnitUpgradeRawSQLStrategy twice on the same five rows. After each run there must be
	 * exactly one unit for each attached equipment id, so the second run must not duplicate units.
	 */
	public void testUpgradeSkipAlreadyUpgradedOnes() {
		// Ids come from getUniqueId with the given prefixes, so this test's equipment does not
		// share ids with the fixed ids used elsewhere.
		final String ctrId = getUniqueId("USAU", 4), slaveCtrId = getUniqueId("USLU", 4);
		final String chsId = getUniqueId("USACZ", 3), chsAcryId = getUniqueId("USCHACRY", 2), ctrAcryId = getUniqueId("USCTACRY", 2);

		final Serializable[] ueGkeys = {3399995, 3399996, 3399997, 3399998, 3399999};
		if (!existsUnitEquipTable())
			createUnitEquipTable();

		startHibernateAtYard1111();
		reloadUnitById(ctrId);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey  IN (" + StringUtils.join(ueGkeys, ',') + ')');
			}
		});
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(slaveCtrId);
		purgeUnitsByEqId(chsAcryId);
		purgeUnitsByEqId(ctrAcryId);
		purgeUnitsByEqId(chsId);

		findOrCreateTestChs(chsId);
		findOrCreateTestAcry(chsAcryId);
		findOrCreateTestAcry(ctrAcryId);
		endHibernate();

		final Long[] unitGkey = new Long[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final Serializable[] eqGkeys = new Serializable[5];
		final Serializable[] eqsGkeys = new Serializable[5];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Equipment ctr = findOrCreateTestCtr(ctrId, "4200");
				eqGkeys[0] = ctr.getEqGkey();
				Equipment slave = findOrCreateTestCtr(slaveCtrId, "4200");
				eqGkeys[1] = slave.getEqGkey();
				Equipment chs = findOrCreateTestChs(chsId);
				eqGkeys[2] = chs.getEqGkey();
				Equipment chsAcry = findOrCreateTestAcry(chsAcryId);
				eqGkeys[3] = chsAcry.getEqGkey();
				Equipment ctrAcry = findOrCreateTestAcry(ctrAcryId);
				eqGkeys[4] = ctrAcry.getEqGkey();
				Operator opr = ContextHelper.getThreadOperator();
				eqsGkeys[0] = EquipmentState.findOrCreateEquipmentState(ctr, opr).getEqsGkey();
				eqsGkeys[1] = EquipmentState.findOrCreateEquipmentState(slave, opr).getEqsGkey();
				eqsGkeys[2] = EquipmentState.findOrCreateEquipmentState(chs, opr).getEqsGkey();
				eqsGkeys[3] = EquipmentState.findOrCreateEquipmentState(chsAcry, opr).getEqsGkey();
				eqsGkeys[4] = EquipmentState.findOrCreateEquipmentState(ctrAcry, opr).getEqsGkey();
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("UPDATE inv_unit SET relationship_role = NULL WHERE gkey = " + unitGkey[0]);
			}
		});

		final String[] eqRoles = {"PRIMARY", "PAYLOAD", "CARRIAGE", "ACCESSORY_ON_CHS", "ACCESSORY"};
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					insertIntoInvUnitEquip(ueGkeys[i], unitGkey[0], eqGkeys[i], eqsGkeys[i], eqRoles[i]);
				}
			}
		});

		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();

		// delete any units of the attached equipment before the upgrade
		String[] eqIds = {chsId, slaveCtrId, ctrAcryId, chsAcryId};
		// Units of the four attached equipment ids are deleted so that the count after the first
		// run reflects only what the upgrade made. The container's unit is kept.
		for (String eqId : eqIds) {
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
			.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, eqId));
			_hibernateApi.deleteByDomainQuery(dq);
		}
		endHibernate();

		// run the upgrade a first time
		Ue2UnitUpgradeRawSQLStrategy ue2Unit = new Ue2UnitUpgradeRawSQLStrategy();
		// One collector is shared by both runs.
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The strategy is called directly with JDBC, the operator key, the database helper and the
		// unit gkey, outside any Hibernate session.
		ue2Unit.upgrade(mc, getJdbc(), oprGkey, getDatabaseHelper(), unitGkey[0]);

		// 1st test - one unit per equipment
		verifyUnitCount(eqIds, 1);

		// now - rerun the upgrade again
		ue2Unit.upgrade(mc, getJdbc(), oprGkey, getDatabaseHelper(), unitGkey[0]);

		// 2nd test - still one unit per equipment
		verifyUnitCount(eqIds, 1);
	}

	/**
	 * Counts units per id in one session and fails with the id and the expected count for the
	 * first id that differs.
	 */
	private void verifyUnitCount(String[] eqIds, int amount) {
		startHibernateAtYard1111();
		for (String eqId : eqIds) {
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
			.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, eqId));
			assertEquals("Just " + amount + " unit expected for " + eqId, amount, _hibernateApi.findCountByDomainQuery(dq));
		}
		endHibernate();
	}

	/**
	 * Gives an advised container three facility visits: an inbound vessel visit, a train position
	 * and a truck position. It then runs the raw SQL strategy on its five rows. The payload
	 * container's unit must resolve the same inbound carrier visit as the container.
	 */
	public void testUpgradeWithMultipleAdvisedUnitsWithAttachedEq() {
		final String ctrId = getUniqueId("MAUU", 4), slaveCtrId = getUniqueId("MASL", 4);
		final String chsId = getUniqueId("MACZ", 3), chsAcryId = getUniqueId("MACHACRY", 2), ctrAcryId = getUniqueId("MACTACRY", 2);

		final Serializable[] ueGkeys = {3389995, 3389996, 3389997, 3389998, 3389999};
		if (!existsUnitEquipTable())
			createUnitEquipTable();

		startHibernateAtYard1111();
		reloadUnitById(ctrId);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey  IN (" + StringUtils.join(ueGkeys, ',') + ')');
			}
		});
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(slaveCtrId);
		purgeUnitsByEqId(chsAcryId);
		purgeUnitsByEqId(ctrAcryId);
		purgeUnitsByEqId(chsId);

		findOrCreateTestChs(chsId);
		findOrCreateTestAcry(chsAcryId);
		findOrCreateTestAcry(ctrAcryId);
		endHibernate();

		final Long[] ufvGkey = new Long[3];
		final Long[] unitGkey = new Long[1];

		String vvId = "MAVV01", trvId = "MATRV01", tvId = "MATV01";
		// The train visit is created before the session below opens, and its position is created
		// inside that session.
		CarrierVisit trv =  createTestTrainVisit(trvId);
		startHibernateAtYard1111();
		CarrierVisit vv = createTestVesselVisit(vvId, "POPEYE");
		CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), tvId);
		// The generic truck visit of the complex is used as the outbound visit for all three
		// advisories.
		CarrierVisit genericTv = CarrierVisit.getGenericTruckVisit(getCpx11());
		LocPosition trvPos = LocPosition.createTrainPosition(trv, "MACR01", "1", null);
		LocPosition tvPos = LocPosition.createTruckPosition(tv, "1", null);

		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, vv, genericTv, "123456");
			Unit unit = ufv.getUfvUnit();
			unitGkey[0] = unit.getUnitGkey();
			ufvGkey[0] = ufv.getUfvGkey();

			// adviseToFacility adds a visit per call, one for the train position and one for the
			// truck position, on top of the first visit.
			ufvGkey[1] = unit.adviseToFacility(getFcy111(), trvPos, genericTv).getUfvGkey();
			ufvGkey[2] = unit.adviseToFacility(getFcy111(), tvPos, genericTv).getUfvGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		final Serializable[] eqGkeys = new Serializable[5];
		final Serializable[] eqsGkeys = new Serializable[5];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Equipment ctr = findOrCreateTestCtr(ctrId, "4200");
				eqGkeys[0] = ctr.getEqGkey();
				Equipment slave = findOrCreateTestCtr(slaveCtrId, "4200");
				eqGkeys[1] = slave.getEqGkey();
				Equipment chs = findOrCreateTestChs(chsId);
				eqGkeys[2] = chs.getEqGkey();
				Equipment chsAcry = findOrCreateTestAcry(chsAcryId);
				eqGkeys[3] = chsAcry.getEqGkey();
				Equipment ctrAcry = findOrCreateTestAcry(ctrAcryId);
				eqGkeys[4] = ctrAcry.getEqGkey();
				Operator opr = ContextHelper.getThreadOperator();
				eqsGkeys[0] = EquipmentState.findOrCreateEquipmentState(ctr, opr).getEqsGkey();
				eqsGkeys[1] = EquipmentState.findOrCreateEquipmentState(slave, opr).getEqsGkey();
				eqsGkeys[2] = EquipmentState.findOrCreateEquipmentState(chs, opr).getEqsGkey();
				eqsGkeys[3] = EquipmentState.findOrCreateEquipmentState(chsAcry, opr).getEqsGkey();
				eqsGkeys[4] = EquipmentState.findOrCreateEquipmentState(ctrAcry, opr).getEqsGkey();
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("UPDATE inv_unit SET relationship_role = NULL WHERE gkey = " + unitGkey[0]);
			}
		});
		final String[] eqRoles = {"PRIMARY", "PAYLOAD", "CARRIAGE", "ACCESSORY_ON_CHS", "ACCESSORY"};
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					insertIntoInvUnitEquip(ueGkeys[i], unitGkey[0], eqGkeys[i], eqsGkeys[i], eqRoles[i]);
				}
			}
		});


		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();
		endHibernate();
		Ue2UnitUpgradeRawSQLStrategy ue2Unit = new Ue2UnitUpgradeRawSQLStrategy();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		ue2Unit.upgrade(mc, getJdbc(), oprGkey, getDatabaseHelper(), unitGkey[0]);
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit slaveUnit = reloadUnitById(slaveCtrId);
		// Compares the inbound carrier visits resolved from each unit's current position.
		assertEquals(ctrUnit.findCurrentPosition().resolveInboundCarrierVisit(), slaveUnit.findCurrentPosition().resolveInboundCarrierVisit());
		endHibernate();
	}

	/**
	 * Builds the five-role setup and checks the relations after the upgrade. The container relates
	 * to the chassis, the second container and the container accessory relate to the container,
	 * and the chassis accessory relates to the chassis. Each unit must also hold its row's role.
	 */
	public void testUpgradeUnitAttachment() {
		final String ctrId = "UPAU1234001", slaveCtrId = "UPAU2234001";
		final String chsId = "UPACHZ12341", chsAcryId = "UPAACRY01", ctrAcryId = "UPAACRY02";

		// Same fixed gkeys as testUpgradeDamages; both delete them before inserting.
		final Serializable[] ueGkeys = {9999995, 9999996, 9999997, 9999998, 9999999};
		if (!existsUnitEquipTable())
			createUnitEquipTable();

		startHibernateAtYard1111();
		reloadUnitById(ctrId);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey  IN (" + StringUtils.join(ueGkeys, ',') + ')');
			}
		});
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		flushHibernate();
		purgeUnitsByEqId(slaveCtrId);
		purgeUnitsByEqId(chsAcryId);
		purgeUnitsByEqId(ctrAcryId);
		purgeUnitsByEqId(chsId);

		findOrCreateTestChs(chsId);
		findOrCreateTestAcry(chsAcryId);
		findOrCreateTestAcry(ctrAcryId);
		endHibernate();

		final Long[] unitGkey = new Long[2];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final Serializable[] eqGkeys = new Serializable[5];
		final Serializable[] eqsGkeys = new Serializable[5];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Equipment ctr = findOrCreateTestCtr(ctrId, "4200");
				eqGkeys[0] = ctr.getEqGkey();
				Equipment slave = findOrCreateTestCtr(slaveCtrId, "4200");
				eqGkeys[1] = slave.getEqGkey();
				Equipment chs = findOrCreateTestChs(chsId);
				eqGkeys[2] = chs.getEqGkey();
				Equipment chsAcry = findOrCreateTestAcry(chsAcryId);
				eqGkeys[3] = chsAcry.getEqGkey();
				Equipment ctrAcry = findOrCreateTestAcry(ctrAcryId);
				eqGkeys[4] = ctrAcry.getEqGkey();
				Operator opr = ContextHelper.getThreadOperator();
				eqsGkeys[0] = EquipmentState.findOrCreateEquipmentState(ctr, opr).getEqsGkey();
				eqsGkeys[1] = EquipmentState.findOrCreateEquipmentState(slave, opr).getEqsGkey();
				eqsGkeys[2] = EquipmentState.findOrCreateEquipmentState(chs, opr).getEqsGkey();
				eqsGkeys[3] = EquipmentState.findOrCreateEquipmentState(chsAcry, opr).getEqsGkey();
				eqsGkeys[4] = EquipmentState.findOrCreateEquipmentState(ctrAcry, opr).getEqsGkey();
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				getJdbc().execute("UPDATE inv_unit SET relationship_role = NULL WHERE gkey = " + unitGkey[0]);
			}
		});

		final String[] eqRoles = {"PRIMARY", "PAYLOAD", "CARRIAGE", "ACCESSORY_ON_CHS", "ACCESSORY"};
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (int i = 0; i < 5; i++) {
					insertIntoInvUnitEquip(ueGkeys[i], unitGkey[0], eqGkeys[i], eqsGkeys[i], eqRoles[i]);
				}
			}
		});

		startHibernateAtYard1111();
		final Serializable oprGkey = ContextHelper.getThreadOperatorKey();
		endHibernate();
		InventoryUpgradeAction310001 upgrade = (InventoryUpgradeAction310001) Roastery.getBean("inventoryUpgradeAction310001");
		assertTrueResponseSuccess(upgrade.upgradeUe2Unit(oprGkey, unitGkey[0]));

		startHibernateAtYard1111();
		Unit ctrUnit = Unit.hydrate(unitGkey[0]);
		Unit slaveUnit = reloadUnitById(slaveCtrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit chsAcryUnit = reloadUnitById(chsAcryId);
		Unit ctrAcryUnit = reloadUnitById(ctrAcryId);

		assertNotNull(ctrUnit);
		assertNotNull(slaveUnit);
		assertNotNull(chsUnit);
		assertNotNull(chsAcryUnit);
		assertNotNull(ctrAcryUnit);
		// A PRIMARY container with a CARRIAGE chassis points its related unit at the chassis,
		// while the chassis accessory relates to the chassis, not the container.
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertEquals(ctrUnit, slaveUnit.getUnitRelatedUnit());
		assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
		assertEquals(ctrUnit, ctrAcryUnit.getUnitRelatedUnit());

		assertEquals(EqUnitRoleEnum.PAYLOAD, slaveUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.ACCESSORY, ctrAcryUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, chsAcryUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
		endHibernate();
	}

	private boolean existsUnitEquipTable() {
		 // Checked through the database helper, so the tests work on whichever supported database
		 // runs them.
		 return getDatabaseHelper().tableExists("inv_unit_equip");
	}

	private static void dropUnitEquipTable() {
		getJdbc().execute("DROP TABLE IF EXISTS inv_unit_equip");
	}

	private void dropUeConstraints() {
		if (existsUnitEquipTable()) {
			String[] columnNames = {"unit_gkey", "eq_gkey", "eqs_gkey", "eq_operator_gkey", "eq_user_gkey", "grade_gkey",
										   "dmgs_gkey", "arrive_order_item_gkey", "depart_order_item_gkey", "mnr_status_gkey",
										   "condition_gkey",};
			for (String columnName : columnNames) {
				getDatabaseHelper().dropFKConstraintByColumnNames("inv_unit_equip", new String[]{columnName});
			}
		}
	}

	/**
	 * Creates inv_unit_equip with the same columns for Oracle, Postgres and SQL Server. Every
	 * other type gets the bigint(20) and tinyint(1) variant. The flag columns differ by dialect:
	 * number(1,0), boolean, numeric(1) and tinyint(1). For that reason the inserts take the true
	 * value from getBoolValueString instead of a literal.
	 */
	private void createUnitEquipTable() {
		if (getDatabaseHelper().isDatabaseType(DatabaseType.ORACLE)) {
			getJdbc().execute("CREATE TABLE inv_unit_equip (\n" +
							  "  gkey number(19, 0) NOT NULL,\n" +
							  "  eq_role VARCHAR2(255 char),\n" +
							  "  attach_time timestamp,\n" +
							  "  detach_time timestamp,\n" +
							  "  unit_gkey number(19, 0),\n" +
							  "  eq_gkey number(19, 0),\n" +
							  "  eqs_gkey number(19, 0),\n" +
							  "  eq_operator_gkey number(19, 0),\n" +
							  "  eq_user_gkey number(19, 0),\n" +
							  "  eq_use_mode VARCHAR2(255 char),\n" +
							  "  grade_gkey number(19, 0),\n" +
							  "  damage VARCHAR2(255 char),\n" +
							  "  bad_nbr VARCHAR2(12 char),\n" +
							  "  is_folded number(1, 0),\n" +
							  "  sparcs_damage_code VARCHAR2(20 char),\n" +
							  "  dmgs_gkey number(19, 0),\n" +
							  "  arrive_order_item_gkey number(19, 0),\n" +
							  "  depart_order_item_gkey number(19, 0),\n" +
							  "  is_reserved number(1, 0),\n" +
							  "  mnr_status_gkey number(19, 0),\n" +
							  "  condition_gkey number(19, 0),\n" +
							  "  placarded VARCHAR2(255 char),\n" +
							  "  upgraded number(1, 0),\n" +
							  "  PRIMARY KEY  (gkey)\n" +
							  ')');
		} else if (getDatabaseHelper().isDatabaseType(DatabaseType.POSTGRES)) {
			getJdbc().execute("CREATE TABLE inv_unit_equip (\n" +
							  " gkey bigint NOT NULL,\n" +
							  " eq_role VARCHAR(255),\n" +
							  " attach_time TIMESTAMP(6),\n" +
							  " detach_time TIMESTAMP(6),\n" +
							  " unit_gkey bigint,\n" +
							  " eq_gkey bigint,\n" +
							  " eqs_gkey bigint,\n" +
							  " eq_operator_gkey bigint,\n" +
							  " eq_user_gkey bigint,\n" +
							  " eq_use_mode VARCHAR(255),\n" +
							  " grade_gkey bigint,\n" +
							  " damage VARCHAR(255),\n" +
							  " bad_nbr VARCHAR(12),\n" +
							  " is_folded boolean,\n" +
							  " sparcs_damage_code VARCHAR(20),\n" +
							  " dmgs_gkey bigint,\n" +
							  " arrive_order_item_gkey bigint,\n" +
							  " depart_order_item_gkey bigint, \n" +
							  " is_reserved boolean,\n" +
							  " mnr_status_gkey bigint,\n" +
							  " condition_gkey bigint,\n" +
							  " placarded VARCHAR(255),\n" +
							  " upgraded boolean,\n" +
							  " PRIMARY KEY  (gkey)\n" +
							  " )");
		} else if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)){
			getJdbc().execute("CREATE TABLE inv_unit_equip (\n" +
							  "  gkey bigint NOT NULL,\n" +
							  "  eq_role VARCHAR(255),\n" +
							  "  attach_time datetime,\n" +
							  "  detach_time datetime,\n" +
							  "  unit_gkey bigint,\n" +
							  "  eq_gkey bigint,\n" +
							  "  eqs_gkey bigint,\n" +
							  "  eq_operator_gkey bigint,\n" +
							  "  eq_user_gkey bigint,\n" +
							  "  eq_use_mode VARCHAR(255),\n" +
							  "  grade_gkey bigint,\n" +
							  "  damage VARCHAR(255),\n" +
							  "  bad_nbr VARCHAR(12),\n" +
							  "  is_folded numeric(1),\n" +
							  "  sparcs_damage_code VARCHAR(20),\n" +
							  "  dmgs_gkey bigint,\n" +
							  "  arrive_order_item_gkey bigint,\n" +
							  "  depart_order_item_gkey bigint,\n" +
							  "  is_reserved numeric(1),\n" +
							  "  mnr_status_gkey bigint,\n" +
							  "  condition_gkey bigint,\n" +
							  "  placarded VARCHAR(255),\n" +
							  "  upgraded numeric(1),\n" +
							  "  PRIMARY KEY  (gkey)\n" +
							  ')');
		} else {
			getJdbc().execute("CREATE TABLE inv_unit_equip (\n" +
							  "  gkey bigint(20) NOT NULL,\n" +
							  "  eq_role VARCHAR(255),\n" +
							  "  attach_time datetime,\n" +
							  "  detach_time datetime,\n" +
							  "  unit_gkey bigint(20),\n" +
							  "  eq_gkey bigint(20),\n" +
							  "  eqs_gkey bigint(20),\n" +
							  "  eq_operator_gkey bigint(20),\n" +
							  "  eq_user_gkey bigint(20),\n" +
							  "  eq_use_mode VARCHAR(255),\n" +
							  "  grade_gkey bigint(20),\n" +
							  "  damage VARCHAR(255),\n" +
							  "  bad_nbr VARCHAR(12),\n" +
							  "  is_folded tinyint(1),\n" +
							  "  sparcs_damage_code VARCHAR(20),\n" +
							  "  dmgs_gkey bigint(20),\n" +
							  "  arrive_order_item_gkey bigint(20),\n" +
							  "  depart_order_item_gkey bigint(20),\n" +
							  "  is_reserved tinyint(1),\n" +
							  "  mnr_status_gkey bigint(20),\n" +
							  "  condition_gkey bigint(20),\n" +
							  "  placarded VARCHAR(255),\n" +
							  "  upgraded tinyint(1),\n" +
							  "  PRIMARY KEY  (gkey)\n" +
							  ')');
		}

		// The carriage_ue column is added to inv_unit only if missing, so repeated table creation
		// does not fail on it.
		if (!getDatabaseHelper().columnExists("inv_unit", "carriage_ue")) {
			alterTableAddGkeyCol("carriage_ue");
		}
	}

	/**
	 * Adds a gkey-sized column to inv_unit for MySQL, Oracle or SQL Server. Only these three types
	 * get a statement.
	 */
	private void alterTableAddGkeyCol(String inColName) {
		if (getDatabaseHelper().isDatabaseType(DatabaseType.MYSQL)) {
			getJdbc().execute("alter table inv_unit add " + inColName + " bigint(20)");
		} else if (getDatabaseHelper().isDatabaseType(DatabaseType.ORACLE)) {
			getJdbc().execute("alter table inv_unit add " + inColName + " NUMBER(19, 0)");
		} else if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			getJdbc().execute("alter table inv_unit add " + inColName + " bigint");
		}
	}

	/**
	 * Used only by the identity-insert helpers to log errors they swallow.
	 */
	private static final Logger LOGGER = Logger.getLogger(UmrUpgradeActionSaTestSuite.class.getName());

	/**
	 * Format templates whose %s takes the table name.
	 */
	private static final String SET_IDENTITY_INSERT_ON = "SET IDENTITY_INSERT %s ON";
	private static final String SET_IDENTITY_INSERT_OFF = "SET IDENTITY_INSERT %s OFF";

	/**
	 * Runs SQL Server's SET IDENTITY_INSERT ON so the inserts can give explicit gkeys. Any error
	 * is swallowed and logged only at debug, so a table without an identity column does not stop
	 * the insert that follows.
	 */
	private static void setIdentityInsertOn(String inTableName) {
		try {
			getJdbc().execute(String.format(SET_IDENTITY_INSERT_ON, inTableName));
		}catch(Throwable e){
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug(e);
			}
		}
	}

	/**
	 * Turns identity insert off again after an explicit-gkey insert; errors are swallowed as in
	 * the ON helper.
	 */
	private static void setIdentityInsertOff(String inTableName) {
		try {
			getJdbc().execute(String.format(SET_IDENTITY_INSERT_OFF, inTableName));
		}catch(Throwable e){
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug(e);
			}
		}
	}

	private void insertIntoInvUnitEquip(Serializable inUeGkey, Serializable inUnitGkey, Serializable inEqGkey, Serializable inEqsGkey, String inEqRole) {
		// The row with this gkey is deleted first, so the insert works on reruns and overwrites
		// the fixed gkeys other tests use.
		getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey = " + inUeGkey);
		if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			setIdentityInsertOn("inv_unit_equip");
		}
		// Values are joined into the SQL text. The role is quoted, is_folded is true in the
		// dialect's form and eq_use_mode is 'UNKNOWN'; other columns stay null.
		getJdbc().execute("INSERT INTO inv_unit_equip (gkey, unit_gkey, eq_gkey, eqs_gkey, eq_role, is_folded, eq_use_mode) " +
						  "VALUES (" + inUeGkey + ", " + inUnitGkey + ", " + inEqGkey + ", " + inEqsGkey + ", '" + inEqRole + "', " +
						  getDatabaseHelper().getBoolValueString(true) + ", 'UNKNOWN')");
		if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			setIdentityInsertOff("inv_unit_equip");
		}
	}

	private void insertIntoInvUnitEquipWithTime(Serializable inUeGkey, Serializable inUnitGkey, Serializable inEqGkey, Serializable inEqsGkey, String inEqRole, String inAttachTime, String inDetachTime) {
		// Same as insertIntoInvUnitEquip but also sets attach and detach times.
		getJdbc().execute("DELETE FROM inv_unit_equip WHERE gkey = " + inUeGkey);
		// A null detach time becomes the text null and so SQL NULL, while any other value is
		// quoted. The attach time is always quoted, so it must not be null.
		String timeDetach = inDetachTime == null ? inDetachTime : "'" + inDetachTime + "'";

		if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			setIdentityInsertOn("inv_unit_equip");
		}
		getJdbc().execute("INSERT INTO inv_unit_equip (gkey, unit_gkey, eq_gkey, eqs_gkey, eq_role, attach_time, detach_time, is_folded, eq_use_mode) " +
					  	  "VALUES (" + inUeGkey + ", " + inUnitGkey + ", " + inEqGkey + ", " + inEqsGkey + ", '" + inEqRole + "', '" + inAttachTime + "'," + timeDetach + "," +
					  	  getDatabaseHelper().getBoolValueString(true) + ", 'UNKNOWN')");

		if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			setIdentityInsertOff("inv_unit_equip");
		}
	}

	// Fill the service event table from Unit Equip data
	private void insertIntoSrvEventFromUe(Serializable inSrvEventGkey, String inPlacedTime, Serializable inEventTypeGkey, Serializable inAppliedToGkey, String inAppliedToUnitId) {
		// The event with this gkey is deleted first, so a rerun with the same gkey does not hit
		// the primary key.
		getJdbc().execute("DELETE FROM srv_event WHERE gkey = " + inSrvEventGkey);
		// A null placed time or unit id becomes SQL NULL; other values are quoted as literals.
		String timePlaced = inPlacedTime == null ? inPlacedTime : "'" + inPlacedTime + "'";
		String appliedToUnitId = inAppliedToUnitId == null ? inAppliedToUnitId : "'" + inAppliedToUnitId + "'";

		if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			setIdentityInsertOn("srv_event");
		}
		// Operator, complex, facility and yard gkeys are fixed at 1, placed_by is the system user,
		// and the event always applies to class 'UNIT' with the unit id as natural key.
		getJdbc().execute("insert into srv_event (gkey, operator_gkey, complex_gkey, facility_gkey, yard_gkey, placed_by, placed_time, event_type_gkey, applied_to_class, applied_to_gkey, applied_to_natural_key) " +
					  	  "values (" + inSrvEventGkey +",1,1,1,1,'user:-system-',"+ timePlaced +","+ inEventTypeGkey +",'UNIT',"+ inAppliedToGkey +"," + appliedToUnitId + ")");
		if (getDatabaseHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
			setIdentityInsertOff("srv_event");
		}
	}

	/**
	 * Purges every unit with this id through the manager, and does nothing when none match. It
	 * queries through HibernateApi, so it must run inside an open session such as an invoke
	 * callback.
	 */
	private void purgeUnitById(String inUnitId) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
								   .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, inUnitId));
		List<Unit> units = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		for (Unit unit : units) {
			getMngr().purgeUnit(unit);
		}
	}

	/**
	 * Outer key is an operator gkey as a string, or GLOBAL for rows with no operator; the inner
	 * map takes an event type id to its gkey.
	 */
	private Map<Serializable, Map<String, Serializable>> _eventTypes = new HashMap<Serializable, Map<String, Serializable>>();
	/**
	 * Key under which event types with a null opr_gkey are cached.
	 */
	private static final String GLOBAL = "G";
	/**
	 * Joins event types to their reference set to get the owning operator, limited to UNIT_MOUNT
	 * and UNIT_DISMOUNT. cacheEventTypes reads the opr_gkey, gkey and id columns by these names.
	 */
	private static final String FIND_EVENT_TYPE_GKEY_SQL =
		"SELECT opr_gkey, srv_event_types.gkey, id FROM srv_event_types, ref_entity_set WHERE id in ('UNIT_MOUNT', 'UNIT_DISMOUNT') AND reference_set=ref_entity_set.gkey";

}
