/*
 * Sends forms to business APIs through CrudDelegate in which each reference field holds the
 * referenced entity's gkey, then checks that the API stored the entity itself. Every test first
 * builds its fixtures in UnitLifecycleTest.run with a CarinaPersistenceCallback and keeps them in
 * a final array, which is how the anonymous callback hands objects back to the test. The requests
 * then run outside that callback through the request helper. Results are read back by domain query
 * or from the response's return value. assertSame compares them with the fixture objects, so a
 * test passes only when the stored reference is the very instance built in the fixture.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Business APIs whose forms give a reference field as its entity's primary key, as the screens send them through
 * CrudDelegate: the TBD unit form's grade (a refused form keeps none of the units), the visit TBD units are moved to (not a
 * locked one), a route's POD, a guarantee's customer.
 */
public class ReferenceFieldByKeyTest {

  /**
   * Wraps one CrudOperation for the test user in a BizRequest and runs it under the named API. The
   * operation code is 1 when no keys are given and 2 when they are, so the create calls here send
   * 1 and the update calls send 2. The response is returned unchecked, leaving each caller to
   * assert on its errors or messages.
   */
  static BizResponse request(String inApi, String inEntity, Serializable[] inKeys, FieldChanges inChanges) throws Exception {
    BizRequest request = new BizRequest(UnitLifecycleTest.user());
    request.addCrudOperation(new CrudOperation(null, inKeys == null ? 1 : 2, inEntity, inChanges, inKeys));
    return CrudDelegate.executeBizRequest(request, inApi);
  }

  /**
   * Lists every TbdUnit whose TBDU_OB_CV holds the visit's gkey; the tests count units per visit
   * this way, which is why each request targets a visit of its own.
   */
  private static List tbdUnits(CarrierVisit inCv) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("TbdUnit")
        .addDqPredicate(PredicateFactory.eq(InventoryField.TBDU_OB_CV, inCv.getCvGkey())));
  }

  @Test
  public void tbdUnitsFromTheFormWithAndWithoutAGrade() throws Exception {
    // Slots 0, 1 and 6 are three visits, one per create request; 2 is the grade, 3 the POD, 4 the
    // line operator and 5 the equipment type.
    final Object[] refs = new Object[7];
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        refs[0] = BaseArgoTestCase.createTestVesselVisit("T17TBD1", "T17L");
        refs[1] = BaseArgoTestCase.createTestVesselVisit("T17TBD2", "T17L");
        refs[2] = EquipGrade.findOrCreateEquipGrade("T17G");
        refs[3] = RoutingPoint.findOrCreateRoutingPoint("T17P", "NLRTM");
        refs[4] = LineOperator.findOrCreateLineOperator("T17L");
        refs[5] = EquipType.findOrCreateEquipType("2200");
        refs[6] = BaseArgoTestCase.createTestVesselVisit("T17TBD3", "T17L");
      }
    });
    FieldChanges form = new FieldChanges();
    // A clone count of 2 asks for two units per request, which is the count asserted after each
    // successful create.
    form.setFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT, Long.valueOf(2));
    // Reference fields carry gkeys, not entities, as the screens send them.
    form.setFieldChange(InventoryField.TBDU_LINE_OPERATOR, ((LineOperator) refs[4]).getBzuGkey());
    form.setFieldChange(InventoryField.TBDU_EQUIP_TYPE, ((EquipType) refs[5]).getEqtypGkey());
    form.setFieldChange(InventoryField.TBDU_OB_CV, ((CarrierVisit) refs[0]).getCvGkey());
    form.setFieldChange(InventoryField.TBDU_P_O_D1, ((RoutingPoint) refs[3]).getPointGkey());
    form.setFieldChange(InventoryField.TBDU_CATEGORY, UnitCategoryEnum.EXPORT);
    // Copied before the grade is set below, so the second request carries the same fields without
    // a grade; its units are then asserted to have none.
    FieldChanges noGrade = new FieldChanges(form);
    form.setFieldChange(InventoryField.TBDU_GRADE_I_D, ((EquipGrade) refs[2]).getEqgrdGkey());

    // The response messages become the assertion text, so a refused request shows why it failed.
    BizResponse graded = request("invCreateTbdUnits", "TbdUnit", null, form);
    assertFalse(graded.getMessages().toString(), graded.hasError());
    List units = tbdUnits((CarrierVisit) refs[0]);
    assertEquals(2, units.size());
    for (Object tbdu : units) {
      // The grade of each created unit must be the EquipGrade instance made in the fixture,
      // showing the gkey was resolved to that entity.
      assertSame(refs[2], ((TbdUnit) tbdu).getTbduGradeID());
    }

    // The ungraded pair goes to the second visit so the query below does not also count the two
    // graded units.
    noGrade.setFieldChange(InventoryField.TBDU_OB_CV, ((CarrierVisit) refs[1]).getCvGkey());
    BizResponse ungraded = request("invCreateTbdUnits", "TbdUnit", null, noGrade);
    assertFalse(ungraded.getMessages().toString(), ungraded.hasError());
    units = tbdUnits((CarrierVisit) refs[1]);
    assertEquals(2, units.size());
    assertNull(((TbdUnit) units.get(0)).getTbduGradeID());

    // a grade that is not there refuses the request, and the units it made are rolled back
    noGrade.setFieldChange(InventoryField.TBDU_OB_CV, ((CarrierVisit) refs[6]).getCvGkey());
    noGrade.setFieldChange(InventoryField.TBDU_GRADE_I_D, Long.valueOf(-17));
    assertTrue(request("invCreateTbdUnits", "TbdUnit", null, noGrade).hasError());
    // The third visit was unused until now, so an empty result shows that neither of the two
    // clones asked for was kept.
    assertTrue(tbdUnits((CarrierVisit) refs[6]).isEmpty());
  }

  @Test
  public void tbdUnitsMovedToAVisitGivenByItsKeyButNotToALockedOne() throws Exception {
    // Slot 0 is the target visit, 1 a visit locked before any move, 2 the list of two units
    // createTbdUnits makes on a third visit.
    final Object[] refs = new Object[3];
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Exceptions from the fixture calls are rethrown as AssertionError, so a failed setup
        // fails the test with its cause attached.
        try {
          refs[0] = BaseArgoTestCase.createTestVesselVisit("T28TBD2", "T28L");
          refs[1] = BaseArgoTestCase.createTestVesselVisit("T28TBD3", "T28L");
          ((CarrierVisit) refs[1]).setLocked(true);
          // Makes two TbdUnits on a fresh visit, with equipment type, line operator and POD passed
          // as entities rather than keys; the two trailing arguments are null.
          refs[2] = ((UnitManager) Roastery.getBean("unitManager")).createTbdUnits(ContextHelper.getThreadFacility(), Long.valueOf(2),
              BaseArgoTestCase.createTestVesselVisit("T28TBD1", "T28L"), EquipType.findOrCreateEquipType("2200"),
              LineOperator.findOrCreateLineOperator("T28L"), RoutingPoint.findOrCreateRoutingPoint("T28P", "NLRTM"), UnitCategoryEnum.EXPORT, null, null);
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
    List units = (List) refs[2];
    // Both units' gkeys become the update's primary keys, so one request moves them together.
    Serializable[] keys = {((TbdUnit) units.get(0)).getTbduGkey(), ((TbdUnit) units.get(1)).getTbduGkey()};
    FieldChanges move = new FieldChanges();
    move.setFieldChange(InventoryField.TBDU_OB_CV, ((CarrierVisit) refs[0]).getCvGkey());
    // The first move, to an unlocked visit given by its gkey, must succeed.
    assertFalse(request("invUpdateTbdUnits", "TbdUnit", keys, move).hasError());
    move.setFieldChange(InventoryField.TBDU_OB_CV, ((CarrierVisit) refs[1]).getCvGkey());
    // The same units sent to the locked visit must come back with the CARRIER_VISIT_LOCKED
    // message.
    assertTrue(request("invUpdateTbdUnits", "TbdUnit", keys, move).containsMessage(PropertyKeyFactory.valueOf("CARRIER_VISIT_LOCKED")));
    // Comparing with the created list, in order, shows the refused move left both units on the
    // visit the first move put them on.
    assertEquals(units, tbdUnits((CarrierVisit) refs[0]));
  }

  @Test
  public void podOfARouteSetByItsKey() throws Exception {
    // Fetched outside the callback and declared final so the anonymous callback can use it.
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final Object[] refs = new Object[2];
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // A yard-born unit on a new container gives the routing update a visit to work on; that
          // visit's gkey is the update's only key.
          refs[0] = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("RTGU1700014", "2200", DataSourceEnum.TESTING), "R17", "routed");
          refs[1] = RoutingPoint.findOrCreateRoutingPoint("T17D", "DEHAM");
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
    UnitFacilityVisit ufv = (UnitFacilityVisit) refs[0];
    FieldChanges changes = new FieldChanges();
    // UFV_POD is given the routing point's gkey, and the request names the visit by its gkey.
    changes.setFieldChange(UnitField.UFV_POD, ((RoutingPoint) refs[1]).getPointGkey());
    BizResponse response = request("invUpdateRouting", "UnitFacilityVisit", new Serializable[]{ufv.getUfvGkey()}, changes);
    assertFalse(response.getMessages().toString(), response.hasError());
    // The POD set through the visit lands on its unit's routing as POD1, and must be the fixture's
    // RoutingPoint instance.
    assertSame(refs[1], ufv.getUfvUnit().getUnitRouting().getRtgPOD1());
  }

  @Test
  public void guaranteeRecordedForACustomerGivenByKey() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final Object[] refs = new Object[3];
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          LineOperator customer = LineOperator.findOrCreateLineOperator("T17OAC");
          // The customer's credit status is set to OAC before the guarantee is asked for.
          customer.setBzuCreditStatus(CreditStatusEnum.OAC);
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("GNTU1700012", "2200", DataSourceEnum.TESTING), "G17", "guaranteed");
          // 3 * 86400000 ms is three days, so the visit's last free day lies three days back.
          ufv.setUfvLastFreeDay(new Date(System.currentTimeMillis() - 3 * 86400000L));
          ChargeableUnitEvent cue = new ChargeableUnitEvent();
          // A STORAGE ChargeableUnitEvent tied to the visit by gkey, saved so it has the gkey the
          // guarantee is applied to.
          cue.setBexuEventType(GuaranteeManager.STORAGE);
          cue.setBexuUfvGkey(ufv.getUfvGkey());
          HibernateApi.getInstance().save(cue);
          refs[0] = customer;
          refs[1] = ufv;
          refs[2] = cue;
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.PAID);
    changes.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV);
    // The guarantee points at the saved event by its gkey and at the box by its container id as
    // natural key.
    changes.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, ((ChargeableUnitEvent) refs[2]).getBexuGkey());
    changes.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY, "GNTU1700012");
    // The customer is sent as the line operator's gkey.
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER, ((LineOperator) refs[0]).getBzuGkey());
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT, Double.valueOf(50));
    // The guarantee runs from two days back (2 * 86400000 ms) until now, so it starts one day
    // after the last free day set above.
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY, new Date(System.currentTimeMillis() - 2 * 86400000L));
    changes.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY, new Date());
    // No keys are passed, so the helper sends operation code 1; the API's return value is the new
    // guarantee's key.
    BizResponse response = request("invRecordGuaranteeForUfv", "Guarantee", null, changes);
    assertFalse(response.getMessages().toString(), response.hasError());
    Guarantee gnte = HibernateApi.getInstance().get(Guarantee.class, response.getReturnValue());
    assertSame(refs[0], gnte.getGnteGuaranteeCustomer());
    // The same customer must also be recorded on the unit's visit as its guarantee party.
    assertSame(refs[0], ((UnitFacilityVisit) refs[1]).getUfvGuaranteeParty());
  }
}
