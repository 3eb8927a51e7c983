/*
 * Tests XpwContainerMovement against a storage unit placed in the yard, using sessionForYard1111.
 * Each test purges any unit with the test container id and creates a fresh facility visit. It then
 * sets a yard position and one move-info field on the adapter and calls finishUpdate. Finally it
 * checks that the value persisted, either on the newest move event or on the reloaded facility
 * visit.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Unit tests on business logic related to container movements
 */
public class XpwContainerMovementSaTestSuite extends AbstractInventoryTestCase {

	public XpwContainerMovementSaTestSuite(final String inName) {
		super(inName);
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		final Logger log = Logger.getLogger(XpwContainerMovementSaTestSuite.class.getName());
		// Sets the level on the named suite logger, which stays in effect even though the local
		// reference goes unused.
		log.setLevel( Level.DEBUG );
	}

	public void testUnitTZArrivalTime() {

		final String cntrId = "TESTCONTR0001";
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(cntrId);
		}).throwIfError();

		// The visit is created outside the session lambda, so only its gkey crosses into the next
		// session, where the visit is hydrated again.
		Long ufvGkey = createUfv(cntrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);

		sessionForYard1111().invokeRunnable(() -> {
			final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			UnitYardVisit unitYardVisit = ufv.getUyvForYard(ContextHelper.getThreadYard());
			LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A24.3",null, ufv.getBasicLength(), false);

			List<MoveEvent> moveHistory = MoveEvent.getMoveHistory(ufv);
			// An empty history guarantees that the last move event checked below can only be the
			// one finishUpdate inserts.
			assertTrue(moveHistory == null || moveHistory.isEmpty());

			XpwContainerMovement containerMovement = new XpwContainerMovement(unitYardVisit);
			final Date tzArrivalTime = new Date();
			containerMovement.setContainermovementTZArrivalTime(tzArrivalTime);
			containerMovement.setContainermovementLocId(yardPosition.getPosLocId());
			containerMovement.setContainermovementLocSlot(yardPosition.getPosSlot());
			// 'Y' differs from '%', so the handler receives a mapped location qualifier. Setting
			// HasMoveInfo to true keeps the bean marked available.
			containerMovement.setContainermovementLocType('Y');
			containerMovement.setContainermovementHasMoveInfo(true);
			containerMovement.finishUpdate();

			final MoveEvent lastInsertedMoveEvent = MoveEvent.getLastMoveEvent(ufv);
			assertNotNull(lastInsertedMoveEvent);
			// Date equality compares milliseconds, so the stored arrival time must keep full
			// precision to pass.
			assertEquals(tzArrivalTime, lastInsertedMoveEvent.getMveTZArrivalTime());

		}).throwIfError();

	}

	public void testUFVEcsUnitRef() {

		final String cntrId = "TESTCONTR0001";
		final String ecsunitref001 = "ECSUNITREF001";
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(cntrId);
		}).throwIfError();

		Long ufvGkey = createUfv(cntrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);

		sessionForYard1111().invokeRunnable(() -> {
			final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
			UnitYardVisit unitYardVisit = ufv.getUyvForYard(ContextHelper.getThreadYard());
			LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A24.3",null, ufv.getBasicLength(), false);

			XpwContainerMovement containerMovement = new XpwContainerMovement(unitYardVisit);
			containerMovement.setContainermovementEcsUnitRef(ecsunitref001);
			containerMovement.setContainermovementLocId(yardPosition.getPosLocId());
			containerMovement.setContainermovementLocSlot(yardPosition.getPosSlot());
			containerMovement.setContainermovementLocType('Y');
			containerMovement.setContainermovementHasMoveInfo(true);
			containerMovement.finishUpdate();

			// The visit is hydrated again so the check reads the persisted value rather than the
			// instance the adapter modified.
			UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey);
			assertEquals(ecsunitref001, ufv1.getUfvEcsUnitReference());

		}).throwIfError();

	}

}
