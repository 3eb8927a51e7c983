/*
 * Creates an advised import unit plus a hold and a permission, each with its own flag type and
 * service rule. It applies and releases the hold twice and grants the permission three times,
 * checking the unit after each step. The unit gkey kept in a field lets the verify helpers reload
 * the unit and lets tearDown purge it. doCustomValidation checks that archived holds and
 * permissions exist for the given entity's unit id. It then deletes the service rules and flag
 * types the test created, using the ids kept in fields.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.ArchiveHoldsPermissions;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;

/**
 * Archive Flag tests
 *
 */
@PurgeEntity("ARGOARCHIVE001")
public class ArchiveUnitWithImpedimentsSaTestSuite extends AbstractInventoryArchiveBaseTestCase implements IArchiveTestCase {

	/**
	 * These generated ids are kept in fields so doCustomValidation can find and delete the
	 * matching service rules and flag types after the test method has finished.
	 */
	private String _flgTypId;
	private String _srvcRulId;
	private String _prmId;
	private String _prmRule;
	/**
	 * Holds the unit's gkey, not the facility visit's; it is used to reload the unit and as the
	 * original-gkey filter in tearDown.
	 */
	private Long _originalEntityGkey;

	public ArchiveUnitWithImpedimentsSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(ArchiveUnitWithImpedimentsSaTestSuite.class);
	}

	@Override
	public void tearDown() throws Exception {
		// Purges the unit by its original gkey before the base tearDown runs; if the test failed
		// before the gkey was captured, the array holds null.
		invokePurgeBean(getTestUserContextAtCpx11(), Unit.class,
				InventoryArchiveField.AR_UNIT_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
		super.tearDown();
	}

	public void testArchiveUnitWithImpediments() {

		int unitIdsToGenerate = 12;

		final String ctrId = ArgoTestUtil.getUniqueId("HPRU");
		final String cvId = ArgoTestUtil.getUniqueId("POD", 5);
		final String evntId = ArgoTestUtil.getUniqueId("RHEVNT", 5);
		_flgTypId = ArgoTestUtil.getUniqueId("HLDRLS", 5);
		_srvcRulId = ArgoTestUtil.getUniqueId("SRVC_RULE", 5);

		//Permissions to Grant
		final String prmEvntId = ArgoTestUtil.getUniqueId("GRANT_PERM_EVENT",4);
		_prmId = ArgoTestUtil.getUniqueId("PERMISSION2GRANT",4);
		_prmRule = ArgoTestUtil.getUniqueId("TEST_SRVC_RULE_ON_PERMISSION",4);

		//Create a unit
		_ufvGkey = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
		_originalEntityGkey = ufv.getUfvUnit().getUnitGkey();
		endHibernate();

		//creating a hold
		MessageCollector mc = createHoldOrPermission(new String[]{ctrId}, evntId, _flgTypId,
				_srvcRulId, ServiceRuleTypeEnum.SIMPLE_HOLD, true, false, true);
		assertTrueResponseSuccess(mc);

		//creating a permission to grant
		mc = createHoldOrPermission(prmEvntId, _prmId, _prmRule, ServiceRuleTypeEnum.SIMPLE_PERMISSION, false, false);
		assertTrueResponseSuccess(mc);

		//Apply and release the hold twice
		applyHoldOrPermissionOnServiceable(ctrId, _flgTypId, true);
		verifyServiceableWithActiveHold(_flgTypId);
		releaseHoldOnServiceable(ctrId, _flgTypId);
		applyHoldOrPermissionOnServiceable(ctrId, _flgTypId, true);
		verifyServiceableWithActiveHold(_flgTypId);
		releaseHoldOnServiceable(ctrId, _flgTypId);

		//Grant the same permission thrice times
		applyHoldOrPermissionOnServiceable(ctrId, _prmId, false);
		verifyServiceableGrantedWithPermission(_prmId);
		applyHoldOrPermissionOnServiceable(ctrId, _prmId, false);
		verifyServiceableGrantedWithPermission(_prmId);
		applyHoldOrPermissionOnServiceable(ctrId, _prmId, false);
		verifyServiceableGrantedWithPermission(_prmId);
	}

	@Override
	public void doCustomValidation(HibernatingEntity inEntity) {
		super.doCustomValidation(inEntity);
		startHibernateAtYard1111();
		ArchiveUnit arUnit = ArchiveUnit.hydrate(inEntity.getPrimaryKey());
		assertTrue(ArchiveHoldsPermissions.existsByNaturalKey(LogicalEntityEnum.UNIT, arUnit.getArUnitId()));
		endHibernate();

		//delete SRVC_RULES AND FLAG AFTER VALIDATION.
		try {
			startHibernateAtCpx11();
			// Turned off before the deletes and turned back on in the finally block, so the
			// setting is restored even if a delete throws.
			_hibernateApi.setObsoletableDeleteEnabled(false);
			endHibernate();
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					for (String rulId : new String[]{_srvcRulId, _prmRule}) {
						ServiceRule srvRle = ServiceRule.findServiceRule(rulId);
						// A rule that cannot be found is skipped rather than failing the cleanup.
						if (null != srvRle) {
							ArgoUtils.carefulDelete(srvRle);
						}
					}
				}
			});
			// Flag types are deleted in their own transaction, run only after the service-rule
			// transaction has finished.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					for (String flgId : new String[]{_flgTypId, _prmId}) {
						FlagType flag = FlagType.findFlagType(flgId);
						if (null != flag) {
							ArgoUtils.carefulDelete(flag);
						}
					}
				}
			});
		} finally {
			startHibernateAtCpx11();
			_hibernateApi.setObsoletableDeleteEnabled(true);
			endHibernate();
		}

	}

	public void verifyServiceableGrantedWithPermission(String inPermissionId) {
		startHibernateAtYard1111();
		Unit unit = reloadUnit(_originalEntityGkey);
		assertNotNull(unit);
		Serviceable srvc = getServiceable(unit);
		FlagType permFlagType = FlagType.findFlagType(inPermissionId);
		assertNotNull(permFlagType);
		// Exactly one active flag of the permission's type must exist for the serviceable, and it
		// must not be vetoed for the unit.
		List<Flag> flagList = Flag.findActiveFlagsForEntity(permFlagType, srvc, null);
		assertTrue(!flagList.isEmpty());
		assertTrue(flagList.size() == 1);
		Flag flag = flagList.iterator().next();
		assertFalse(flag.isVetoedForEntity(unit));
		// The permission id must appear both in the unit's granted list and in its applied
		// hold-or-permission names.
		assertTrue(unit.getUnitGrantedHoldsPermissions().contains(inPermissionId));
		assertTrue(unit.getUnitAppliedHoldOrPermName().contains(inPermissionId));
		endHibernate();
	}

	public void verifyServiceableWithActiveHold(String inHoldId) {
		startHibernateAtYard1111();
		Unit unit = reloadUnit(_originalEntityGkey);
		assertNotNull(unit);
		Serviceable srvc = getServiceable(unit);
		assertTrue(getServiceManager().isEntityFlaggedWith(inHoldId, srvc, null, null, null));
		assertServiceable(inHoldId, ((Unit)srvc).getUnitAppliedHoldOrPermName());
		endHibernate();
	}

	private static void assertServiceable(final String inHoldId, final String inHoldOrPermName) {
		// The applied names form one comma-separated string; splitting it turns a check like "H1"
		// against "H10,H2" into an exact element match rather than a substring match.
		List<String> holdPermList = Arrays.asList(StringUtils.split(inHoldOrPermName,","));
		assertTrue(holdPermList.contains(inHoldId));
	}

	private Serviceable getServiceable(Unit inUnit) {
		// Always passes false to the two-argument overload.
		return getServiceable(inUnit, false);
	}

}
