/*
 * Checks that purging an advised import unit copies its declared outbound vessel visit into the
 * archived routing. It creates the unit's facility visit and a vessel visit, then declares that
 * vessel visit as the outbound visit through updateRouting. It back-dates the unit's last state
 * change and the visit's create time so the purge picks the visit up, then runs the purge. A fresh
 * session then reads the archived visit and compares the routing's declared visit id and gkey with
 * the ones created. Each step depends on the earlier ones having committed.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ArchiveRouting;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Archive Routing tests
 */
@PurgeEntity ("ARGOARCHIVE001")
public class ArchiveUnitRoutingSaTestSuite extends AbstractInventoryArchiveBaseTestCase implements IArchiveTestCase {

	public ArchiveUnitRoutingSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(ArchiveUnitRoutingSaTestSuite.class);
	}

	public void testArchiveUnitWithRoutingAndAssertDeclaredVisit() {
		final String ctrId = ArgoTestUtil.getUniqueId("ARTU");
		final String cvId = ArgoTestUtil.getUniqueId("POD", 5);
		final String mat = "MAT";
		// One-element arrays let the anonymous callbacks hand values back out, because locals
		// captured by an inner class must be effectively final.
		final Serializable[] ufvGkey = new Serializable[1];
		ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

		final Long[] visitGkey = new Long[1];
		//Create a carrier visits
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit(cvId, mat);
				visitGkey[0] = cv.getCvGkey();
			}
		});

		//Declare OB visit
		FieldChanges changes = new FieldChanges();
		// Uses the gkey captured inside the earlier transaction, so that transaction must have
		// committed first; otherwise the archived routing would have no declared visit to compare.
		changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, visitGkey[0]);
		BizResponse response = updateRouting(ufvGkey, changes);
		assertTrueResponseSuccess(response);

		//Update the ADVISED UFV time for purging
		final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, newDate);
			}
		});

		changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);

		// The create time is changed through the invUpdateDetails business request, for this
		// single visit gkey only.
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey[0]});
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crud);
		response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
		assertTrueResponseSuccess("CREATE_TIME Field Time for ADVISED UFV is saved", response);

		// Runs only after both back-dated values have been saved, so the purge sees the visit as
		// eligible.
		invokePurgeBean();

		startHibernateAtYard1111();
		DomainQuery dq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, ufvGkey[0]));

		// Expects exactly one archived visit whose original gkey matches the live visit;
		// assertNotNull catches the case where the purge archived nothing.
		ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit)_hibernateApi.getUniqueEntityByDomainQuery(dq);
		assertNotNull(arUfv);

		ArchiveUnit arUnit = arUfv.getArUfvUnit();
		assertNotNull(arUnit);

		ArchiveRouting archiveRouting = arUnit.getArUnitRoutingComp();
		// The archived routing keeps both the declared visit's id and its gkey, so each is checked
		// on its own against the values created at the start.
		assertEquals(cvId, archiveRouting.getArRtgDeclaredCvId());
		assertEquals(visitGkey[0], archiveRouting.getArRtgDeclaredCvGkey());
		// Closes the session opened before the archive query.
		endHibernate();
	}
}
