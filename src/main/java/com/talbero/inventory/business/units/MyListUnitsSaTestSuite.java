/*
 * Integration tests for adding unit facility visits to a user's My List under yard and complex
 * scopes. Each test first purges its containers and deletes the USER key set for owner -1 under
 * "UnitFacilityVisit" in one transaction, so leftovers from earlier runs cannot change the key
 * counts. It then builds visits in separate Hibernate sessions and adds them through the helpers
 * at the bottom. Those helpers call the invFindUfvKeysForEqIds and invUpdateMyListUfvKeys services
 * and read the stored keys back through invGetMyListUfvKeys. Assertions check how many keys were
 * stored and the category and visit state of each listed unit.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.KeySetOwnerEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.security.MyListMutator;
import com.talbero.argo.business.security.UserKeySet;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MyListUnitsSaTestSuite extends AbstractInventoryTestCase {

	public MyListUnitsSaTestSuite(String s) {
		super(s);
	}

	/**
	 * Builds a JUnit 3 suite holding each public test-prefixed method of this class.
	 */
	public static Test suite() {
		return new TestSuite(MyListUnitsSaTestSuite.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}


	/**
	 * Drives MyListMutator directly rather than through the services: it empties the key set, adds
	 * two yard visits, purges the first container, then adds a third visit to the same list.
	 * Nothing is asserted beyond failing on a BizViolation, so the test shows only that an add
	 * still goes through after the unit of a listed visit has been purged.
	 */
	public void testUnitMyList() {
		final String CTR_ID1 = "TUML1234001";
		final String CTR_ID2 = "TUML1234002";
		final String CTR_ID3 = "TUML1234003";


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(CTR_ID2);
				purgeUnitsByEqId(CTR_ID3);

				// Removing the stored key set alongside the purges lets the list start empty
				// whatever an earlier run left behind.
				UserKeySet.deleteKeySet(KeySetOwnerEnum.USER, new Long(-1L), "UnitFacilityVisit", null);

			}
		});
		// Each phase opens its own session at yard 1111 and closes it with endHibernate before the
		// next phase starts.
		startHibernateAtYard1111();

		try {
			Long keys[] = new Long[0];
			// Writes an empty key array for the same owner and entity, so the adds below start
			// from a list with zero keys.
			UserKeySet.setKeys(KeySetOwnerEnum.USER, new Long(-1L), "UnitFacilityVisit", null, keys, 0L, null);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while adding unit to MyList", inBizViolation);
		}
		endHibernate();

		MyListMutator tempMyListMutator = null;
		startHibernateAtYard1111();
		UserContext uc = ContextHelper.getThreadUserContext();
		try {
			UnitFacilityVisit ufv1 = makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD);
			UnitFacilityVisit ufv2 = makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
			// The two new visit gkeys go to the mutator in one array and are written by a single
			// updateMyList call.
			Serializable[] addUnitGkey = new Serializable[]{ufv1.getUfvGkey(), ufv2.getUfvGkey()};
			tempMyListMutator = new MyListMutator("UnitFacilityVisit", true, addUnitGkey, 0l,2, null,null,null,null);
			tempMyListMutator.updateMyList();
		} catch (BizViolation inBizViolation) {
			failOnException("Error while adding unit to MyList", inBizViolation);
		}
		endHibernate();

		// Purges the first container while its visit key is still in the list; the third add below
		// runs against that state.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
			}
		});
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufv3 = makeUfv(CTR_ID3, UfvTransitStateEnum.S40_YARD);
			Serializable[] addUnitGkey = new Serializable[]{ufv3.getUfvGkey()};
			tempMyListMutator = new MyListMutator("UnitFacilityVisit", true, addUnitGkey, 0l,2, null,null,null,null);
			tempMyListMutator.updateMyList();
		} catch (BizViolation inBizViolation) {
			failOnException("Error while adding unit to MyList", inBizViolation);
		}
		endHibernate();
	}

	/**
	 * This test checks that an Active Unit can be added to My List at a facility under the complex.
	 */
	public void testAddActiveUnitMyListAtComplex() {
		// The container gets three visits at yard 1111 (departed import, retired, in-yard export)
		// plus an advised import visit and a preadvised road unit at yard 1121, then is added by
		// equipment ID at complex 11.
		final String CTR_ID1 = "ACTU1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				UserKeySet.deleteKeySet(KeySetOwnerEnum.USER, new Long(-1L), "UnitFacilityVisit", null);

			}
		});
		startHibernateAtYard1111();
		try {
			makeUfv(CTR_ID1, UfvTransitStateEnum.S70_DEPARTED, UnitCategoryEnum.IMPORT);
			makeUfv(CTR_ID1, UfvTransitStateEnum.S99_RETIRED);
			makeUfv(CTR_ID1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while unit creation", inBizViolation);
		}
		endHibernate();

		// The container is found or created first because findOrCreatePreadvisedRoadUnit takes the
		// equipment as its argument.
		startHibernateAtYard1121();
		try {
			Equipment eq = Container.findOrCreateContainer(CTR_ID1, DataSourceEnum.TESTING);
			findOrCreatePreadvisedRoadUnit(eq);
			makeUfv(CTR_ID1, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while unit creation", inBizViolation);
		}
		endHibernate();

		String[] unitIds = new String[]{CTR_ID1};
		// Adding by equipment ID in the complex context leaves the choice of which of the
		// container's visits to list to the service; the assertions below pin that choice.
		addToMyListUnit(getTestUserContextAtCpx11(), unitIds);

		Serializable[] persistedGkeys = getPersistedUfvGkeys(getTestUserContextAtCpx11());
		// Of the four visits made, exactly two keys must be stored, and each reloaded visit must
		// belong to a unit that is both EXPORT and ACTIVE.
		assertTrue("Ufv not added to MyUnitList", persistedGkeys.length == 2);
		startHibernateAtCpx11();
		for (Serializable ufvGkey : persistedGkeys) {
			UnitFacilityVisit ufv = reloadUfv(ufvGkey);
			assertNotNull(ufv);
			assertTrue(UnitCategoryEnum.EXPORT.equals(ufv.getUfvUnit().getUnitCategory()));
			assertTrue(UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvUnit().getUnitVisitState()));
		}
		endHibernate();

	}

	/**
	 * Same yard 1111 history as the active case, except the last visit is advised and there is no
	 * second facility; exactly one key must be stored, and its unit must be an advised export, so
	 * the departed import and retired visits are passed over.
	 */
	public void testAddAdvisedUnitMyListAtComplex() {
		final String CTR_ID1 = "ADTU1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				UserKeySet.deleteKeySet(KeySetOwnerEnum.USER, new Long(-1L), "UnitFacilityVisit", null);

			}
		});
		startHibernateAtYard1111();
		try {
			makeUfv(CTR_ID1, UfvTransitStateEnum.S70_DEPARTED, UnitCategoryEnum.IMPORT);
			makeUfv(CTR_ID1, UfvTransitStateEnum.S99_RETIRED);
			makeUfv(CTR_ID1, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.EXPORT);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while unit creation", inBizViolation);
		}
		endHibernate();

		String[] unitIds = new String[]{CTR_ID1};
		addToMyListUnit(getTestUserContextAtCpx11(), unitIds);

		Serializable[] persistedGkeys = getPersistedUfvGkeys(getTestUserContextAtCpx11());
		assertTrue("Ufv not added to MyUnitList", persistedGkeys.length == 1);
		startHibernateAtCpx11();
		for (Serializable ufvGkey : persistedGkeys) {
			UnitFacilityVisit ufv = reloadUfv(ufvGkey);
			assertNotNull(ufv);
			assertTrue(UnitCategoryEnum.EXPORT.equals(ufv.getUfvUnit().getUnitCategory()));
			assertTrue(UnitVisitStateEnum.ADVISED.equals(ufv.getUfvUnit().getUnitVisitState()));
		}
		endHibernate();
	}

	/**
	 * With only a departed import visit and a retired visit, one key is still stored and its unit
	 * must be the departed import, so the departed visit is chosen over the retired one.
	 */
	public void testAddDepartedUnitMyListAtComplex() {
		final String CTR_ID1 = "DPTU1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				UserKeySet.deleteKeySet(KeySetOwnerEnum.USER, new Long(-1L), "UnitFacilityVisit", null);

			}
		});
		startHibernateAtYard1111();
		try {
			makeUfv(CTR_ID1, UfvTransitStateEnum.S70_DEPARTED, UnitCategoryEnum.IMPORT);
			makeUfv(CTR_ID1, UfvTransitStateEnum.S99_RETIRED);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while unit creation", inBizViolation);
		}
		endHibernate();

		String[] unitIds = new String[]{CTR_ID1};
		addToMyListUnit(getTestUserContextAtCpx11(), unitIds);

		Serializable[] persistedGkeys = getPersistedUfvGkeys(getTestUserContextAtCpx11());
		assertTrue("Ufv not added to MyUnitList", persistedGkeys.length == 1);
		startHibernateAtCpx11();
		for (Serializable ufvGkey : persistedGkeys) {
			UnitFacilityVisit ufv = reloadUfv(ufvGkey);
			assertNotNull(ufv);
			assertTrue(UnitCategoryEnum.IMPORT.equals(ufv.getUfvUnit().getUnitCategory()));
			assertTrue(UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvUnit().getUnitVisitState()));
		}
		endHibernate();

	}

	/**
	 * A container whose only visit is retired still gets one key, and its unit reads back as
	 * STORAGE and RETIRED even though makeUfv is given no category here.
	 */
	public void testAddRetiredUnitMyListAtComplex() {

		final String CTR_ID1 = "RETU1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				UserKeySet.deleteKeySet(KeySetOwnerEnum.USER, new Long(-1L), "UnitFacilityVisit", null);
			}
		});

		startHibernateAtYard1111();
		try {
			makeUfv(CTR_ID1, UfvTransitStateEnum.S99_RETIRED);
		} catch (BizViolation inBizViolation) {
			failOnException("Error while unit creation", inBizViolation);
		}
		endHibernate();
		String[] unitIds = new String[]{CTR_ID1};
		addToMyListUnit(getTestUserContextAtCpx11(), unitIds);

		Serializable[] persistedGkeys = getPersistedUfvGkeys(getTestUserContextAtCpx11());
		assertTrue("Ufv not added to MyUnitList", persistedGkeys.length == 1);
		startHibernateAtCpx11();
		for (Serializable ufvGkey : persistedGkeys) {
			UnitFacilityVisit ufv = reloadUfv(ufvGkey);
			assertNotNull(ufv);
			assertTrue(UnitCategoryEnum.STORAGE.equals(ufv.getUfvUnit().getUnitCategory()));
			assertTrue(UnitVisitStateEnum.RETIRED.equals(ufv.getUfvUnit().getUnitVisitState()));
		}
		endHibernate();
	}

	/**
	 * Two-step add: invFindUfvKeysForEqIds turns the equipment IDs in inTokens into visit gkeys,
	 * then invUpdateMyListUfvKeys stores them with ADDING set to true. When the lookup returns an
	 * empty array the update is skipped and a new, empty BizResponse is returned.
	 */
	private BizResponse addToMyListUnit(UserContext inUc, String[] inTokens) {
		BizRequest request = new BizRequest(inUc);
		// Pass the units to be added
		request.setParameter(UnitField.UNIT_ID.getFieldId(), inTokens);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invFindUfvKeysForEqIds");
		Serializable[] ufvGkeys = (Serializable[]) response.getReturnValue();

		BizResponse updateResponse = new BizResponse();
		if (ufvGkeys.length > 0) {
			request = new BizRequest(inUc);
			request.setParameter("KEYS", ufvGkeys);
			request.setParameter("ADDING", Boolean.TRUE);
			updateResponse = CrudDelegate.executeBizRequest(request, "invUpdateMyListUfvKeys");
		}
		return updateResponse;
	}

	/**
	 * Reads the stored visit keys for the given context; a null response or one with errors yields
	 * an empty array, so a failed read shows up in the tests as a count mismatch rather than an
	 * exception.
	 */
	private static Serializable[] getPersistedUfvGkeys(UserContext inUserContext) {
		BizRequest request = new BizRequest(inUserContext);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invGetMyListUfvKeys");
		Serializable[] keys = new Serializable[0];
		if (response != null && !response.hasError())
			keys = (Serializable[]) response.getReturnValue();
		return keys;
	}
}
