/*
 * Shared setup, checks and cleanup for tests of holds and permissions on inventory units, applied
 * either to the unit itself or to its equipment state depending on the isOnEquipment flag.
 * createTestData purges two container ids and creates an in-yard import unit for each. It then
 * defines a hold and a permission with their service rules, applies one to each unit, verifies
 * both through getServiceable, and can release the hold. purgeTestData later removes flags,
 * vetoes, rules and flag types in the reverse of that order. Each step runs in its own transaction
 * through sessionForYard1111, and the remaining helpers build the DomainQuery objects and
 * predicates that subclasses run against this data.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.HoldPermissionView;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract base, so each concrete suite supplies its own container, flag type and service rule ids
 * to these helpers.
 */
public abstract class UnitHoldsAndPermissionsBaseTestSuite extends AbstractInventoryTestCase {
  public UnitHoldsAndPermissionsBaseTestSuite(String inS) {
    super(inS);
  }

  /**
   * Obsoletable delete is turned off for the whole purge and turned back on in the finally block,
   * so the setting is restored even when a transaction throws; flags and vetoes go first, then
   * service rules, then flag types.
   */
  public void purgeTestData(final String inCtrIdOne, final String inCtrIdTwo, final String inFlagTypeIdOne, final String inFlagTypeIdTwo, final String inSrvcRuleIdOne, final String inSrvcRuleIdTwo, final boolean isOnEquipment) {
    try {
      startHibernateAtCpx11();
      _hibernateApi.setObsoletableDeleteEnabled(false);
      endHibernate();
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {

          // A set drops the second id when both ids are equal, so the same unit is not cleaned
          // twice.
          Set<String> idSet = new HashSet<String>();
          idSet.add(inCtrIdOne);
          idSet.add(inCtrIdTwo);

          for (String CTR_ID : idSet) {
            Unit unit = reloadUnitById(CTR_ID);
            // A missing unit, for example when createTestData never ran for this id, is skipped
            // rather than treated as an error.
            if (unit != null) {
              ServiceTestUtils.deleteFlagsAndVetoes(getServiceable(unit, isOnEquipment));
            }
          }
        }
      });

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {

          // Both rule ids are looked up and deleted inside one transaction; the flag types are
          // left for the next transaction.
          String[] SERVICE_RULE_ID = new String[]{inSrvcRuleIdOne, inSrvcRuleIdTwo};
          for (String s : SERVICE_RULE_ID) {

            ServiceRule srvRle = ServiceRule.findServiceRule(s);
            ArgoUtils.carefulDelete(srvRle);
          }
        }
      });

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {

          String[] FLAG_TYPE_ID = new String[]{inFlagTypeIdOne, inFlagTypeIdTwo};
          for (String aFLAG_TYPE_ID : FLAG_TYPE_ID) {
            FlagType flag = FlagType.findFlagType(aFLAG_TYPE_ID);
            ArgoUtils.carefulDelete(flag);
          }
        }
      });

    } finally {

      // Runs whether or not the purge succeeded, so later tests are not left with obsoletable
      // delete disabled.
      startHibernateAtCpx11();
      _hibernateApi.setObsoletableDeleteEnabled(true);
      endHibernate();
    }
  }

  /**
   * The hold is applied to inHoldCtrId and the permission to inPermCtrId, both sharing inEvntId;
   * when inIsHoldShouldReleased is true the hold is released only after it has been verified as
   * active.
   */
  public void createTestData(final String inHoldCtrId, final String inPermCtrId, final String inEvntId, final String inFlagTypIdForHold, final String inFlagTypeIdForPrm, final String inSrvcRuleIdForHold, final String inSrvcRuleIdForPerm, final boolean inIsHoldShouldReleased, final boolean isOnEquipment) {

    // Existing units with these equipment ids are purged first so createUnit starts from an empty
    // yard state for both containers.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(inHoldCtrId);
        purgeUnitsByEqId(inPermCtrId);
      }
    });


    // createUnit returns {unitGkey, ufvGkey}; only index 0, the unit gkey, is used by the
    // verification calls below.
    final Serializable[] gkeyOfUnitWithHold = createUnit(inHoldCtrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
    final Serializable[] gkeyOfUnitWithPerm = createUnit(inPermCtrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);

    // The boolean true marks a hold and false a permission, matching SIMPLE_HOLD and
    // SIMPLE_PERMISSION.
    MessageCollector mc = createHoldOrPermission(inEvntId, inFlagTypIdForHold, inSrvcRuleIdForHold, ServiceRuleTypeEnum.SIMPLE_HOLD, true, isOnEquipment);
    assertTrueResponseSuccess(mc);

    mc = createHoldOrPermission(inEvntId, inFlagTypeIdForPrm, inSrvcRuleIdForPerm, ServiceRuleTypeEnum.SIMPLE_PERMISSION, false, isOnEquipment);
    assertTrueResponseSuccess(mc);

    applyHoldOrPermissionOnServiceable(inHoldCtrId, inFlagTypIdForHold, true, isOnEquipment);
    applyHoldOrPermissionOnServiceable(inPermCtrId, inFlagTypeIdForPrm, false, isOnEquipment);

    verifyServiceableWithActiveHold(gkeyOfUnitWithHold[0], inFlagTypIdForHold, isOnEquipment);
    verifyServiceableGrantedWithPermission(gkeyOfUnitWithPerm[0], inFlagTypeIdForPrm, isOnEquipment);

   if (inIsHoldShouldReleased) {
      releaseHoldOnServiceable(inHoldCtrId, inFlagTypIdForHold, isOnEquipment);
    }

  }

  /**
   * The four predicate getters delegate to static builders on Unit and EquipmentState, so
   * subclasses can combine them with getDomainQuery or getEqsDomainQuery.
   */
  public PredicateIntf getUnitAppliedHoldOrPermPredicate(MetafieldId inMetafieldId, PredicateVerbEnum inVerb, Object inValue) {
    return Unit.formUnitAppliedHoldOrPermNamePredicate(inMetafieldId, inVerb, inValue);
  }

  public PredicateIntf getUnitGrantedHoldsPermissionsPredicate(MetafieldId inMetafieldId, PredicateVerbEnum inVerb, Object inValue) {
    return Unit.formUnitGrantedHoldsPermissionsPredicate(inMetafieldId, inVerb, inValue);
  }

  public PredicateIntf getUnitAppliedHoldOrPermViewPredicate(MetafieldId inMetafieldId, PredicateVerbEnum inVerb, Object inValue) {
    return Unit.formUnitAppliedHoldOrPermViewPredicate(inMetafieldId, inVerb, inValue);
  }

  public PredicateIntf getEqsHoldOrPermNamePredicate(MetafieldId inMetafieldId, PredicateVerbEnum inVerb, Object inValue) {
    return EquipmentState.formEqsHoldOrPermNamePredicate(inMetafieldId, inVerb, inValue);
  }

  /**
   * Queries UnitFacilityVisit and returns only the UFV_UNIT_ID column, which
   * executeUnitAppliedHoldOrPermViewPredicate reads back row by row.
   */
  public DomainQuery getDomainQuery() {
    MetafieldIdList idList = new MetafieldIdList();
    idList.add(UnitField.UFV_UNIT_ID);
    return QueryUtils.createDomainQuery("UnitFacilityVisit").setDqFields(idList);
  }

  /**
   * The entity name comes from the caller, while the selected column is always EQS_EQ_ID_FULL.
   */
  public DomainQuery getEqsDomainQuery(String inEntityName) {
    MetafieldIdList idList = new MetafieldIdList();
    idList.add(UnitField.EQS_EQ_ID_FULL);
    return QueryUtils.createDomainQuery(inEntityName).setDqFields(idList);
  }

  /**
   * Checks the hold twice: through the services manager, then in the comma-separated applied
   * hold-or-permission name on the unit or equipment state.
   */
  public void verifyServiceableWithActiveHold(final Serializable inUnitGkey, final String inHoldId, final boolean isOnEquipment) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = reloadUnit(inUnitGkey);
        assertNotNull(unit);
        Serviceable srvc = getServiceable(unit, isOnEquipment);

        assertTrue(_sm.isEntityFlaggedWith(inHoldId, srvc, null, null, null));
        // The casts rely on getServiceable returning an EquipmentState when isOnEquipment is true
        // and the Unit otherwise.
        if (isOnEquipment) {
          assertServiceable(inHoldId, ((EquipmentState) srvc).getEqsHoldOrPermName());

        } else {

          assertServiceable(inHoldId, ((Unit) srvc).getUnitAppliedHoldOrPermName());

        }
      }
    });
  }

  /**
   * Matches whole comma-separated tokens; for the name "H1,P2", "H1" passes but "H" fails.
   */
  public void assertServiceable(String inHoldId, String inHoldOrPermName) {
      List<String> holdPermList = Arrays.asList(StringUtils.split(inHoldOrPermName, ","));
      assertTrue(holdPermList.contains(inHoldId));
  }


  /**
   * Requires exactly one active flag of the permission type that is not vetoed for the
   * serviceable; in both branches the unit's granted list must also name the permission.
   */
  public void verifyServiceableGrantedWithPermission(final Serializable inUnitGkey, final String inPermissionId, final boolean isOnEquipment) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = reloadUnit(inUnitGkey);
        assertNotNull(unit);
        Serviceable srvc = getServiceable(unit, isOnEquipment);

        FlagType permFlagType = FlagType.findFlagType(inPermissionId);
        assertNotNull(permFlagType);

        List<Flag> flagList = Flag.findActiveFlagsForEntity(permFlagType, srvc, null);
        assertTrue(!flagList.isEmpty());
        // The size check alone would fail an empty list; the earlier isEmpty check only gives a
        // separate failure for that case.
        assertTrue(flagList.size() == 1);

        Flag flag = flagList.iterator().next();

        if (isOnEquipment) {

          EquipmentState eqs = (EquipmentState) srvc;
          assertFalse(flag.isVetoedForEntity(eqs));
          assertTrue(eqs.getEqsHoldOrPermName().contains(inPermissionId));
          assertTrue(unit.getUnitGrantedHoldsPermissions().contains(inPermissionId));

        } else {

          assertFalse(flag.isVetoedForEntity(unit));
          assertTrue(unit.getUnitGrantedHoldsPermissions().contains(inPermissionId));
          assertTrue(unit.getUnitAppliedHoldOrPermName().contains(inPermissionId));
        }
      }
    });
  }

  /**
   * One-element arrays carry the gkeys out of the anonymous callback, which can capture only final
   * locals.
   */
  public Serializable[] createUnit(final String inContainerId, final UfvTransitStateEnum inUfvTransitStateEnum, final UnitCategoryEnum inUnitCategoryEnum) {
    final Serializable[] unitGkey = new Serializable[1];
    final Serializable[] ufvGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {

          UnitFacilityVisit ufv = makeUfv(inContainerId, inUfvTransitStateEnum);
          ufvGkey[0] = ufv.getUfvGkey();

          Unit unit = ufv.getUfvUnit();
          unit.updateLineOperator(getTestLineOp1());
          unit.updateCategory(inUnitCategoryEnum);
          unitGkey[0] = unit.getUnitGkey();

          Routing routing = unit.getUnitRouting();
          // Sets the first port of discharge to the current thread facility's routing point.
          routing.setRtgPOD1(ContextHelper.getThreadFacility().getFcyRoutingPoint());

        } catch (BizViolation inBizViolation) {
          // A BizViolation fails the test with an empty message instead of propagating.
          failOnException("", inBizViolation);
        }
      }
    });
    return new Serializable[]{unitGkey[0], ufvGkey[0]};
  }

  /**
   * The first transaction clears the hold-permission view on every flag type that has one, so the
   * views deleted in the second transaction are no longer referenced by any flag type.
   */
  protected void purgeHoldPermViewForUser() {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        DomainQuery dq = QueryUtils.createDomainQuery("FlagType")
                .addDqPredicate(PredicateFactory.isNotNull(ServicesField.FLGTYP_HOLD_PERM_VIEW));
        List<FlagType> flagTypes = _hibernateApi.findEntitiesByDomainQuery(dq);
        if (flagTypes != null && !flagTypes.isEmpty()) {
          for (FlagType flagType : flagTypes) {
            flagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, null);
          }
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Only views created by the current thread user are deleted; views made by other users are
        // left in place.
        DomainQuery dq = QueryUtils.createDomainQuery("HoldPermissionView")
                .addDqPredicate(PredicateFactory.eq(ServicesField.HPV_CREATOR, ContextHelper.getThreadUserContext().getUserId()))
                .addDqOrdering(Ordering.desc(ServicesField.HPV_CREATOR));
        List<HoldPermissionView> hpvList = _hibernateApi.findEntitiesByDomainQuery(dq);
        if (hpvList != null && !hpvList.isEmpty()) {
          for (HoldPermissionView hpv : hpvList) {
            ArgoUtils.carefulDelete(hpv);
          }
        }
      }
    });
  }

  @Override
  protected String getUniqueId(String inCtrId, int inOffset) {
    return ArgoTestUtil.getUniqueId(inCtrId, inOffset);
  }

  /**
   * Passes null as the value, so the verb alone decides the filter, for example a null or not-null
   * test on the applied hold-or-permission view.
   */
  protected List<String> executeUnitAppliedHoldOrPermViewPredicate(final PredicateVerbEnum inPredicateVerbEnum) {
    final List<String> unitIds = new ArrayList<String>();
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        PredicateIntf notNullPredicate = getUnitAppliedHoldOrPermViewPredicate(InventoryBizMetafield.UNIT_APPLIED_HOLD_OR_PERM_VIEW, inPredicateVerbEnum, null);
        DomainQuery parmedQuery = getDomainQuery().addDqPredicate(notNullPredicate);
        QueryResult queryResult = _hibernateApi.findValuesByDomainQuery(parmedQuery);
        // Rows run from first to last result inclusive, and rows with a null unit id are skipped.
        for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
          String id = (String) queryResult.getValue(row, UnitField.UFV_UNIT_ID);
          if (id != null ) {
            unitIds.add(id);
          }
        }
      }
    });
    return unitIds;
  }

  /**
   * Fetched from the Roastery bean registry when each test instance is built and used by
   * verifyServiceableWithActiveHold to test whether a serviceable is flagged.
   */
  protected ServicesManager _sm = (ServicesManager) Roastery.getBean("servicesManager");

}
