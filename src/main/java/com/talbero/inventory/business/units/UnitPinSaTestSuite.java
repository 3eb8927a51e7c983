/*
 * JUnit suite that checks setting a unit's routing PIN through a UnitFacilityVisit update sent as
 * the "invSetDlvryreq" business request. Before each test, setUp finds or creates three
 * containers, preadvises a road unit for each, advises the units to the thread facility on the
 * generic truck visit, and enables PIN use and generation on the test line operator. Database work
 * runs in short sessions opened by startHibernateAtYard1111 and closed by endHibernate. Unit and
 * visit keys are kept in fields so the tests can address the units and tearDown can delete them
 * afterwards.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.security.business.organization.Organization;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class UnitPinSaTestSuite extends AbstractInventoryTestCase {

  public UnitPinSaTestSuite(String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(UnitPinSaTestSuite.class);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();

    // A session must be open before the user context, thread facility and entity lookups below are
    // used.
    startHibernateAtYard1111();

    _user = getTestUserContextAtYrd1111();

    Container eq1 = null;
    Container eq2 = null;
    Container eq3 = null;
    // The find-or-create calls reuse containers left from an earlier run, and any error fails the
    // test through failOnException.
    try {
      // Create the three containers
      eq1 = Container.findOrCreateContainer("RMKU87235411", "2200", DataSourceEnum.TESTING);
      eq2 = Container.findOrCreateContainer("RMKU87235412", "2201", DataSourceEnum.TESTING);
      eq3 = Container.findOrCreateContainer("RMKU87235413", "2201", DataSourceEnum.TESTING);
    } catch (Exception e) {
      failOnException("", e);
    }

    Complex complex = getCpx11();
    Facility facility = ContextHelper.getThreadFacility();
    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
    UnitManager um = (UnitManager) Roastery.getBean("unitManager");

    // Preadvise the units and advise them to the facility on the generic truck visit
    try {
      // Units 1 and 2 are marked DRAYIN while unit 3 keeps the preadvise dray status. Keys are
      // taken here because the entity objects are not used after this session ends.
      Unit unit1 = findOrCreatePreadvisedRoadUnit(eq1);
      unit1.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
      _unit1Gkey = unit1.getPrimaryKey();
      Unit unit2 = findOrCreatePreadvisedRoadUnit(eq2);
      unit2.setUnitDrayStatus(DrayStatusEnum.DRAYIN);
      _unit2Gkey = unit2.getPrimaryKey();
      Unit unit3 = findOrCreatePreadvisedRoadUnit(eq3);
      _unit3Gkey = unit3.getPrimaryKey();

      unit1.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);
      unit2.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);
      unit3.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), null);
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    // The units are reloaded by key in a new session, which is where their facility visits are
    // read back.
    endHibernate();

    startHibernateAtYard1111();

    Unit unit1 = loadUnit(_unit1Gkey);
    Unit unit2 = loadUnit(_unit2Gkey);
    Unit unit3 = loadUnit(_unit3Gkey);
    // Each unit has been advised to one facility, so the first element of its visit set is used.
    // An empty set would make next() throw NoSuchElementException.
    _ufv1Gkey = unit1.getUnitUfvSet().iterator().next().getUfvGkey();
    _ufv2Gkey = unit2.getUnitUfvSet().iterator().next().getUfvGkey();
    _ufv3Gkey = unit3.getUnitUfvSet().iterator().next().getUfvGkey();

    // create organization and line operators
    Organization org = Organization.findOrCreateOrganization("TEST_IFSTS", "Test Organization", "Test type");
    org.getPrimaryKey();
    LineOperator line1 = LineOperator.findOrCreateLineOperator("TEST1_IFSTS");
    _line1Key = line1.getPrimaryKey();
    LineOperator line2 = LineOperator.findOrCreateLineOperator("TEST2_IFSTS");
    _line2Key = line2.getPrimaryKey();

    // Both PIN flags are set while the session is open, so endHibernate closes the session with
    // them set.
    getTestLineOp1().setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
    getTestLineOp1().setFieldValue(ArgoRefField.LINEOP_GEN_PIN_NBR, Boolean.TRUE);

    endHibernate();
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();

    // Each group of deletions runs in its own session. A key is cleared after its delete, and a
    // null key skips that block.
    startHibernateAtYard1111();
    if (_unit1Gkey != null) {
      Unit unit = loadUnit(_unit1Gkey);
      ArgoUtils.carefulDelete(unit);
      LOGGER.info("Unit deleted");
      _unit1Gkey = null;
    }
    if (_unit2Gkey != null) {
      Unit unit = loadUnit(_unit2Gkey);
      ArgoUtils.carefulDelete(unit);
      LOGGER.info("Unit deleted");
      _unit2Gkey = null;
    }
    if (_unit3Gkey != null) {
      Unit unit = loadUnit(_unit3Gkey);
      ArgoUtils.carefulDelete(unit);
      LOGGER.info("Unit deleted");
      _unit3Gkey = null;
    }
    endHibernate();
    startHibernateAtYard1111();
    if (_eqboItemKey != null) {
      EqBaseOrderItem eqboItem = (EqBaseOrderItem) HibernateApi.getInstance().load(EqBaseOrderItem.class, _eqboItemKey);
      ArgoUtils.carefulDelete(eqboItem);
      LOGGER.info("eqboItem deleted");
      _eqboItemKey = null;
    }
    endHibernate();
    startHibernateAtYard1111();
    if (_eqboKey != null) {
      EqBaseOrderItem eqbo = (EqBaseOrderItem) HibernateApi.getInstance().load(EqBaseOrderItem.class, _eqboKey);
      ArgoUtils.carefulDelete(eqbo);
      LOGGER.info("eqbo deleted");
      _eqboKey = null  ;
    }

    endHibernate();
  }

  /**
   * Test the update of Unit pin number.
   */
  public void testUnitPinNbr() {

    // The request runs under the user context captured in setUp.
    BizRequest request = new BizRequest(_user);

    // The change set targets unit 1's visit by its own key and also names the owning unit, so the
    // update can resolve either entity.
    FieldChanges changes = getPinFieldChanges("RMKU87235411", "12345678");
    changes.setFieldChange(InventoryField.UFV_GKEY, _ufv1Gkey);
    changes.setFieldChange(UnitField.UNIT_GKEY, _unit1Gkey);


    // Operation 2 is the update code (see the note in the next test), applied to the
    // UnitFacilityVisit entity whose key is passed in the array.
    CrudOperation crudOperation = new CrudOperation(
            null,
            2,
            "UnitFacilityVisit",
            changes,
            new Serializable[] {_ufv1Gkey});

    request.addCrudOperation(crudOperation);

    // This test only requires that the response has no error; the stored PIN value is not read
    // back.
    BizResponse response = CrudDelegate.executeBizRequest(request, "invSetDlvryreq");
    assertFalse("Biz response for updating the pin should come error free", response.hasError());
  }

  /**
   * Test the update of Unit pin number.
   */
  public void testPinOnLineSupportingPin() {

    BizRequest request = new BizRequest(_user);

    // A nine-digit PIN is sent for unit 2, and the next test reads that exact string back.
    FieldChanges changes = getPinFieldChanges("RMKU87235412", "123456789");
    changes.setFieldChange(InventoryField.UFV_GKEY, _ufv2Gkey);
    changes.setFieldChange(UnitField.UNIT_GKEY, _unit2Gkey);


    CrudOperation crudOperation = new CrudOperation(
            null,
            2, // for UPDATE
            "UnitFacilityVisit",
            changes,
            new Serializable[] {_ufv2Gkey}
    );

    request.addCrudOperation(crudOperation);

    // The response is kept so it can be checked after the reload below.
    BizResponse response = CrudDelegate.executeBizRequest(request, "invSetDlvryreq");
    //Validate here if the pin is correctly persisted in database.
    startHibernateAtYard1111();
    Unit unit = loadUnit(_unit2Gkey);
    assertNotNull(unit.getUnitRouting());
    assertNotNull(unit.getUnitRouting().getRtgPinNbr());
    String pin = unit.getUnitRouting().getRtgPinNbr();
    assertTrue("Persisted PIN Number is:[" + pin + "] while the expected value is:[123456789]",
               "123456789".equals(pin));
    assertFalse(response.hasError());
    // Besides the stored value, the unit must report the PIN as both assigned and used.
    assertTrue(unit.isPinNbrAssigned());
    assertTrue(unit.isPinNbrUsed());
    endHibernate();

  }

  /**
   * Get FieldChanges object with pin number field change
   * @param inUnitId
   * @param inUnitPinNbr
   * @return
   */
  private FieldChanges getPinFieldChanges(String inUnitId, String inUnitPinNbr) {

    // The compound metafield id reaches the unit's routing PIN through the visit's unit reference.
    // The unit id is added as a separate change.
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(
            MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_PIN_NBR),
            inUnitPinNbr);
    changes.setFieldChange(InventoryField.UNIT_ID, inUnitId);
    return changes;

  }

  private Unit loadUnit(Serializable inUnitGkey) {
    // Hydrating by primary key needs an open session, so callers wrap it in
    // startHibernateAtYard1111 and endHibernate.
    return Unit.hydrate(inUnitGkey);
  }

  private static final Logger LOGGER = Logger.getLogger(UnitPinSaTestSuite.class);
  private UserContext _user;
  /**
   * The unit keys are set in setUp and cleared in tearDown once each unit is deleted.
   */
  private Serializable _unit1Gkey;
  private Serializable _unit2Gkey;
  private Serializable _unit3Gkey;
  /**
   * The visit keys identify the target of each update operation in the tests.
   */
  private Serializable _ufv1Gkey;
  private Serializable _ufv2Gkey;
  private Serializable _ufv3Gkey;
  private Serializable _line1Key;
  private Serializable _line2Key;
  /**
   * These keys are deleted in tearDown only when they are non-null, each in its own session.
   */
  private Serializable _eqboItemKey;
  private Serializable _eqboKey;

}
