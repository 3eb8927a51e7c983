/*
 * Checks that instance-level security limits which unit visits and equipment states a user linked
 * to an agent or line operator can see, and that such users can still strip, stuff and transload
 * units. Each test first purges units and the user and role left by earlier runs. In an admin
 * session at yard 1111 it then creates the business units, a user linked to one of them, a role
 * with privileges, and the containers and units. Last, it opens a session under that user's
 * authenticated context to query or act. Gkeys cross sessions through final one-element arrays,
 * because lambdas and anonymous callbacks cannot assign local variables.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ArgoBizRolePrivilege;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.business.security.BizGroup;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.SecurityBizMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is a test class for inventory instance security(SA) based unit tests.
 *
 */
public class InventoryInstanceSecuritySaTestSuite extends AbstractInventoryTestCase {

  /**
   * Passes the test name on to the base test case.
   */
  public InventoryInstanceSecuritySaTestSuite(String inS) {
    super(inS);
  }

  /**
   * To test an user can view only those units and ufv's whose unit agent matches the user 's agent based on scope
   */
  public void testUfvInstanceSecurityBasedOnAgent() {
    // Fixed ids are reused on every run, so the units on this container and the user and role with
    // these ids are purged before anything is created.
    final String userId = "AGENT";
    final String lineId = "MSH";
    final String agentId = "AGENT-AS-DEPOT-OPER";
    final String roleId = "UNITS_VIEW_ROLE";
    final String ctrId = "MSHU1272010";


    // The purge runs in its own session, so the UFV counts checked later start from known data.
    startHibernateAtYard1111();
    this.purgeUnitsByEqId(ctrId);
    endHibernate();

    this.purgeUserAndRole(userId, roleId);

    startHibernateAtYard1111();
    final LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
    // Only the gkeys are kept past endHibernate, and they are written into later sessions as field
    // values.
    final Serializable lineGkey = line.getBzuGkey();
    final Agent agent = Agent.findOrCreateAgent(agentId);
    final Serializable agentGkey = agent.getBzuGkey();
    endHibernate();

    startHibernateAtYard1111();
    // The user is created with the agent's gkey, and that agent is what the constrained privilege
    // is meant to filter on.
    Serializable userGkey = createUser(userId, agentGkey);


    //Assign ConstraintPrivilege by modifying the privilege and create a role with the modified privilege.
    String unitsViewPrivId = ArgoPrivs.UNITS_VIEW.getPrivilegeId().toString();
    // A privilege id is derived from UNITS_VIEW for the AGENT role. The same id goes to
    // modifyPrivRoleContraint and to the role, so the role holds this agent-specific variant and
    // not plain UNITS_VIEW.
    String newPrivId = ArgoBizRolePrivilege.generateNewPrivilegeId(unitsViewPrivId, BizRoleEnum.AGENT);
    this.modifyPrivRoleContraint(newPrivId, BizRoleEnum.AGENT);

    Serializable roleGkey = createRole(roleId);
    addConstraintPrivilegeToRole(roleGkey, newPrivId);
    assignUserToRole(userGkey, roleGkey);


    startHibernateAtYard1111();
    Container ctr = null;
    try {
      ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }
    assertNotNull(ctr);

    // Operator and owner are both set to the line, so the unit's primary equipment has an
    // operator; the agent check after the filtered query runs only when that operator is non-null.
    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineGkey);
    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, lineGkey);
    endHibernate();

    startHibernateAtYard1111();
    ctr = Container.findContainer(ctrId);
    assertNotNull(ctr);

    // Creates an in-yard visit for the container at position E01A.3.
    UnitFacilityVisit ufv = createInYardUfv(ctr, "E01A.3");
    assertNotNull("UFV not created ", ufv);

    // Agent1 on the unit is set to the user's agent; this is the one UFV the filtered query
    // expects to return.
    ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_AGENT1, agentGkey);
    endHibernate();

    startHibernateAtYard1111();
    // This query runs in an admin session with no user filter.
    final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
    List<UnitFacilityVisit> ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);

    assertNotNull(ufvList);
    // More than one UFV must exist, so the later count of exactly one shows filtering and not just
    // a near-empty table.
    assertTrue(ufvList.size() > 1);
    endHibernate();

    // Authenticates with the user id as both login and password, under the yard 1111 scope
    // coordinate, so the query below is filtered by the user's role.
    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    startHibernateWithUser(uc);
    final DomainQuery dq1 = QueryUtils.createDomainQuery("UnitFacilityVisit");
    List<UnitFacilityVisit> ufvList1 = _hibernateApi.findEntitiesByDomainQuery(dq1);

    assertNotNull(ufvList1);
    // Only the UFV whose unit agent matches the user's agent may be visible.
    assertEquals(1, ufvList1.size());
    if(ufvList1.get(0).getUfvUnit().getUnitPrimaryUe().getUeEqOperator() != null) {
      assertTrue(agentId.equals(ufvList1.get(0).getUfvUnit().getUnitAgent1().getBzuId()));
    }

    endHibernate();
  }


  /**
   * To test an user can view only those equipment states whose equipment opertor matches the user 's line operator
   * based on scope
   */
  public void testEquipmentViewInstanceSecurityBasedOnLine() {
    // Two lines are created, but the user is tied only to SEN1, so SEN2's equipment should be
    // hidden.
    final String userId = "LINE";
    final String line1 = "SEN1";
    final String line2 = "SEN2";
    final String roleId = "EQUIPMENT_VIEW_ROLE";
    final String ctrId1 = "SENT1272010";
    final String ctrId2 = "SENT1272011";

    startHibernateAtYard1111();
    this.purgeUnitsByEqId(ctrId1);
    this.purgeUnitsByEqId(ctrId2);
    endHibernate();

    this.purgeUserAndRole(userId, roleId);

    // Filled inside the callback, because an anonymous class cannot assign a local variable.
    final Serializable[] lineGkey = new Serializable[2];
    // invoke runs the callback in its own transaction for yard 1111, committing both lines before
    // the user is created.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator line = LineOperator.findOrCreateLineOperator(line1);
        lineGkey[0] = line.getBzuGkey();
        LineOperator secondLine = LineOperator.findOrCreateLineOperator(line2);
        lineGkey[1] = secondLine.getBzuGkey();
      }
    });
    startHibernateAtYard1111();

    // The user is linked to the first line only.
    Serializable userGkey = createUser(userId, lineGkey[0]);

    //Assign ConstraintPrivilege by modifying the privilege and create a role with the modified privilege.
    String equipmentViewPrivId = ArgoPrivs.EQUIPMENT_STATUS_VIEW.getPrivilegeId().toString();
    // Derives a privilege id from EQUIPMENT_STATUS_VIEW for the LINEOP role and constrains it the
    // same way as the agent case.
    String newPrivId = ArgoBizRolePrivilege.generateNewPrivilegeId(equipmentViewPrivId, BizRoleEnum.LINEOP);
    this.modifyPrivRoleContraint(newPrivId, BizRoleEnum.LINEOP);


    Serializable roleGkey = createRole(roleId);
    addConstraintPrivilegeToRole(roleGkey, newPrivId);
    assignUserToRole(userGkey, roleGkey);


    startHibernateAtYard1111();
    Container ctr1 = null;
    Container ctr2 = null;
    try {
      ctr1 = Container.findOrCreateContainer(ctrId1, "2200", DataSourceEnum.TESTING);
      ctr2 = Container.findOrCreateContainer(ctrId2, "2200", DataSourceEnum.TESTING);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }
    assertNotNull(ctr1);
    assertNotNull(ctr2);


    // Container 1 is operated and owned by SEN1, and container 2 by SEN2; only container 1's
    // equipment state should pass the filter.
    ctr1.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineGkey[0]);
    ctr1.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, lineGkey[0]);
    ctr2.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineGkey[1]);
    ctr2.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, lineGkey[1]);
    endHibernate();

    startHibernateAtYard1111();
    final DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState");
    // The admin query is on EquipmentState; only the size of this list is used.
    List<UnitFacilityVisit> eqList = _hibernateApi.findEntitiesByDomainQuery(dq);

    assertNotNull(eqList);
    // Both containers' states, plus any others, must be visible without the user filter.
    assertTrue(eqList.size() > 1);
    endHibernate();

    UserContext uc = getAuthenticatedUserContext("LINE", "LINE", getTestUserContextAtYrd1111().getScopeCoordinate());
    startHibernateWithUser(uc);
    final DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentState");
    List<EquipmentState> eqList1 = _hibernateApi.findEntitiesByDomainQuery(dq1);

    assertNotNull(eqList1);
    assertEquals(1, eqList1.size());
    // The single visible state must have SEN1 as equipment operator, matching the user's line.
    assertEquals("SEN1", eqList1.get(0).getEqsEqOperator().getBzuId());

    endHibernate();
  }


  /**
   * Testing strip unit operation when done by a line role
   */
  public void testStripUnitBasedOnLine() {
    // The unit gkey array is filled but not read later in this test.
    final String testId = "SENR09090981";
    final String userId = "MSK";
    final String roleId = "MSK_ROLE";
    final String line1 = "MS1";
    LineOperator line = null;
    Serializable[] lineGkey = new Serializable[2];
    final Serializable[] unitGkey = new Serializable[2];

    this.purgeUserAndRole(userId, roleId);

    startHibernateAtYard1111();
    // The yard, facility and complex come from the thread context set up by
    // startHibernateAtYard1111; the complex is needed for the generic carrier visits.
    Yard yard = ContextHelper.getThreadYard();
    Facility facility = yard.getYrdFacility();
    Complex complex = facility.getFcyComplex();

    this.purgeUnitsByEqId(testId);

    // Generic truck and vessel visits serve as the carriers of the yard unit.
    CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
    CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(complex);

    Unit unit;
    try {
      line = LineOperator.findOrCreateLineOperator(line1);
      lineGkey[0] = line.getBzuGkey();

      Equipment ctr = findOrCreateTestContainer(testId, "4200");

      // The equipment state for the thread operator is upgraded so the container's operator is
      // line MS1.
      EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
      eqs.upgradeEquipmentOperator(line, DataSourceEnum.TESTING);

      // The unit is created at Y54.1 and then moved to the 40-foot yard position B123G.1.
      unit = createYardUnit(ctr, yard, "Y54.1", truckVisit, vesselVisit);
      unitGkey[0] = unit.getPrimaryKey();
      LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B123G.1", null, EquipBasicLengthEnum.BASIC40, false);
      unit.move(yardPos);
      // Export category with line MS1 as line operator; this is what the line user's role is
      // checked against.
      unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
      unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, line);

      UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

      // A Java assert is checked only when the JVM runs with assertions enabled; otherwise this
      // line does nothing.
      assert ufv != null;
    } catch (BizViolation bv) {
      failOnException("", bv);
    }

    endHibernate();

    startHibernateAtYard1111();
    Serializable userGkey = createUser(userId, lineGkey[0]);
    // This role gets the plain STUFF_STRIP_UNIT and UNITS_VIEW privileges, with no derived
    // constraint privilege.
    IPrivilege[] unitStripPrivileges = {ArgoPrivs.STUFF_STRIP_UNIT, ArgoPrivs.UNITS_VIEW};
    Serializable roleGkey = createRole(roleId, unitStripPrivileges);
    assignUserToRole(userGkey, roleGkey);
    endHibernate();

    startHibernateAtYard1111();

    // A business group named after the line holds that line and is assigned to the user, which
    // ties the user to MS1's units.
    BizGroup bg = BizGroup.findOrCreate(line1, line1);
    bg.addBizUnit(line);
    assignBizGroupToUser(userGkey, bg);

    endHibernate();

    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    startHibernateWithUser(uc);
    // Managers are looked up by bean name in the current user's session.
    TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
    UnitFacilityVisit strippedUfv;

    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
    try {
      // The active UFV is found by container digits under the user's context, so the unit must be
      // visible to the user before it can be stripped.
      UnitFacilityVisit ufv = unitMgr.findActiveUfvForUnitDigits(testId);
      // A BizViolation from the strip fails the test with its message.
      strippedUfv = tm.stripUnit(ufv, null, false, null, "stripped");

      assert strippedUfv != null;
    } catch (BizViolation inBizViolation) {
      failOnException("Strip unit failed due to :", inBizViolation);
    }
    endHibernate();
  }

  /**
   * Testing strip unit operation when done by a agent role
   */
  public void testStripOperationDoneByAgentRole() {
    final String ctrId = "BARU4365456";
    final String userId = "SVRC";
    final String roleId = "STRIPROLE";
    final String agentId = "AGT256";
    // Gkeys are carried out of the lambdas through these arrays.
    final Serializable[] ufvGkey = new Serializable[1];
    final Serializable[] agentGkey = new Serializable[1];

      // invokeRunnable runs the lambda in its own yard 1111 session; throwIfError rethrows any
      // failure raised inside it.
      sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId)).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      ScopedBizUnit line = getTestLineOp1();
      // The container is created for the test line and its operator is set to that line's gkey.
      Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
      ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      // The agent is a scoped business unit with the AGENT role, and its primary key is kept for
      // the user and for the unit.
      ScopedBizUnit agent = ScopedBizUnit.findOrCreateScopedBizUnit(agentId, BizRoleEnum.AGENT);
      agentGkey[0] = agent.getPrimaryKey();
    }).throwIfError();

    // The agent gkey is passed as the last argument, so the user is linked to this agent and not
    // to a line.
    Serializable userGkey = createUser(userId, null, null, agentGkey[0]);
    IPrivilege[] unitStripPrivileges = {ArgoPrivs.STUFF_STRIP_UNIT, ArgoPrivs.UNITS_VIEW};
    Serializable roleGkey = createRole(roleId, unitStripPrivileges);
    assignUserToRole(userGkey, roleGkey);

    sessionForYard1111().invokeRunnable(() -> {
      CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

      UnitFacilityVisit ufv;

      try {
        // Builds a yard-state import UFV for the container, carried by the generic truck and
        // vessel visits.
        ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT, "2200", truckVisit, vesselVisit);
        assert ufv != null;
        ufvGkey[0] = ufv.getPrimaryKey();
        Unit unit = ufv.getUfvUnit();
        // A full import unit with the test line and agent1 set to the user's agent is the input
        // for the strip.
        unit.updateLineOperator(getTestLineOp1());
        unit.updateFreightKind(FreightKindEnum.FCL);
        unit.setFieldValue(InventoryField.UNIT_AGENT1, agentGkey[0]);
      } catch (BizViolation bv) {
        failOnException("", bv);
      }
    }).throwIfError();

    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    // PersistenceTemplate with the user's context runs the strip as that user, not as the admin.
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
      UnitFacilityVisit strippedUfv;
      try {
        // The UFV is reloaded by gkey because entities from earlier sessions are not attached to
        // this one.
        UnitFacilityVisit ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
        strippedUfv = tm.stripUnit(ufv1, null, false, null, "stripped");

        assert strippedUfv != null;
        Unit strippedUnit = strippedUfv.getUfvUnit();
        // Stripping a full import must yield a unit with category STORAGE and freight kind MTY.
        assertEquals(UnitCategoryEnum.STORAGE, strippedUnit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, strippedUnit.getUnitFreightKind());
         // The original UFV is loaded again to check that the strip retired it, with transit state
         // S99 and visit state RETIRED.
         ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
        assertEquals(UfvTransitStateEnum.S99_RETIRED, ufv1.getUfvTransitState());
        assertEquals(UnitVisitStateEnum.RETIRED, ufv1.getUfvVisitState());

      } catch (BizViolation inBizViolation) {
        failOnException("stuff unit failed due to :", inBizViolation);
      }
    }).throwIfError();
  }

  /**
   * Testing stuff unit operation when done by a agent role
   */
  public void testStuffOperationDoneByAgentRole() {
    final String ctrId = "NAGU2987656";
    final String userId = "MNSB";
    final String roleId = "MNSBROLE";
    final String agentId = "AGT23";
    final Serializable[] ufvGkey = new Serializable[1];
    final Serializable[] agentGkey = new Serializable[1];

    // Purges leftover units on this container in a separate session before setup.
    sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId)).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
     ScopedBizUnit line = getTestLineOp1();
      ScopedBizUnit agent = ScopedBizUnit.findOrCreateScopedBizUnit(agentId, BizRoleEnum.AGENT);
      agentGkey[0] = agent.getPrimaryKey();
    }).throwIfError();


    // The user is linked to the agent through the last argument, as in the strip test.
    Serializable userGkey = createUser(userId, null, null, agentGkey[0]);
    IPrivilege[] unitStuffPrivileges = {ArgoPrivs.STUFF_STRIP_UNIT, ArgoPrivs.UNITS_VIEW};
    Serializable roleGkey = createRole(roleId, unitStuffPrivileges);
    assignUserToRole(userGkey, roleGkey);

    sessionForYard1111().invokeRunnable(() -> {
      CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

      UnitFacilityVisit ufv;

      try {
        // The input here is an empty storage unit (STORAGE, MTY) with the same line and agent set
        // up.
        ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE, "2200", truckVisit, vesselVisit);
        assert ufv != null;
        ufvGkey[0] = ufv.getPrimaryKey();
        Unit unit = ufv.getUfvUnit();
        unit.updateLineOperator(getTestLineOp1());
        unit.updateFreightKind(FreightKindEnum.MTY);
        unit.setFieldValue(InventoryField.UNIT_AGENT1, agentGkey[0]);
      } catch (BizViolation bv) {
        failOnException("", bv);
      }
    }).throwIfError();

    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
      UnitFacilityVisit stuffedUfv;
      try {

        UnitFacilityVisit ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
        // coreStuffUfv is called with STORAGE as the category argument and false as the flag.
        stuffedUfv = tm.coreStuffUfv(ufv1, null, UnitCategoryEnum.STORAGE, false);

        assert stuffedUfv != null;
        Unit stuffedUnit = stuffedUfv.getUfvUnit();
        // Stuffing must turn the empty storage unit into an export unit with freight kind FCL.
        assertEquals(UnitCategoryEnum.EXPORT, stuffedUnit.getUnitCategory());
        assertEquals(FreightKindEnum.FCL, stuffedUnit.getUnitFreightKind());
        // The original UFV is reloaded to check that the stuff retired it.
        ufv1 = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);

        assertEquals(UfvTransitStateEnum.S99_RETIRED, ufv1.getUfvTransitState());
        assertEquals(UnitVisitStateEnum.RETIRED, ufv1.getUfvVisitState());

      } catch (BizViolation inBizViolation) {
        failOnException("stuff unit failed due to :", inBizViolation);
      }
    }).throwIfError();
  }


  /**
   * Testing transload unit operation when done by a agent role
   */
  public void testTransloadOperationDoneByAgentRole() {
    final String fullCtr = "NAVU2948538";
    final String emptyCtr = "MNSU7329876";
    final String userId = "MNAVIS";
    final String roleId = "MNAVIS";
    final String agentId = "AGT200";
    final Serializable[] fullUfvGkey = new Serializable[1];
    final Serializable[] emptyUfvGkey = new Serializable[1];
    final Serializable[] agentGkey = new Serializable[1];
    // The vessel visit's gkey is kept as a Long so it can be loaded in the next session.
    final Long[] cvGkey = new Long[1];

    sessionForYard1111().invokeRunnable(() -> {
      purgeUnitsByEqId(fullCtr);
      purgeUnitsByEqId(emptyCtr);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      ScopedBizUnit line = getTestLineOp1();
      ScopedBizUnit agent = ScopedBizUnit.findOrCreateScopedBizUnit(agentId, BizRoleEnum.AGENT);
      agentGkey[0] = agent.getPrimaryKey();

       // The vessel visit is arrived at the facility only when it is not there yet, so a repeated
       // run does not arrive it twice.
       CarrierVisit cv = createTestVesselVisit("BEST100", "POPEYE");
            if (!cv.isAtFacility()) {
              cv.arriveToFacility(null);
            }
      // Saves the visit's gkey so the next session can load it.
      cvGkey[0] = cv.getCvGkey();
    }).throwIfError();

    Serializable userGkey = createUser(userId, null, null, agentGkey[0]);
    IPrivilege[] unitTransloadPrivileges = {ArgoPrivs.STUFF_STRIP_UNIT, ArgoPrivs.UNITS_VIEW};
    Serializable roleGkey = createRole(roleId, unitTransloadPrivileges);
    assignUserToRole(userGkey, roleGkey);

    sessionForYard1111().invokeRunnable(() -> {
     CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      // The unit visits are carried outbound on this arrived vessel visit, not the generic one.
      CarrierVisit vesselVisit = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey[0]);

      UnitFacilityVisit fullUfv;

      try {
        // A full export unit (FCL) is created; its cargo will move into the empty container.
        fullUfv = makeUfv(fullCtr, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT, "2200", truckVisit, vesselVisit);
        assert fullUfv != null;
        fullUfvGkey[0] = fullUfv.getPrimaryKey();
        Unit fullUnit = fullUfv.getUfvUnit();
        fullUnit.updateLineOperator(getTestLineOp1());
        fullUnit.updateFreightKind(FreightKindEnum.FCL);
        fullUnit.setFieldValue(InventoryField.UNIT_AGENT1, agentGkey[0]);

        UnitFacilityVisit emptyUfv;

        // An empty storage unit (MTY) on a second container has the same line and agent, so the
        // user's scope covers both.
        emptyUfv = makeUfv(emptyCtr, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE, "2200", truckVisit, vesselVisit);
        assert emptyUfv != null;
        emptyUfvGkey[0] = emptyUfv.getPrimaryKey();
        Unit emptyUnit = emptyUfv.getUfvUnit();
        emptyUnit.updateLineOperator(getTestLineOp1());
        emptyUnit.updateFreightKind(FreightKindEnum.MTY);
        emptyUnit.setFieldValue(InventoryField.UNIT_AGENT1, agentGkey[0]);

      } catch (BizViolation bv) {
        failOnException("transload unit failed due to :", bv);
      }
    }).throwIfError();


    UserContext uc = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
      UnitFacilityVisit fullUfv;

      try {
        fullUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, fullUfvGkey[0]);
        Container ctr = Container.findContainer(emptyCtr);
        // Transloads the full UFV's contents into the empty container, run as the agent user.
        tm.transloadUnit(fullUfv, ctr);

         fullUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, fullUfvGkey[0]);
        //Units after transloading
        UnitFacilityVisit emptyUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, emptyUfvGkey[0]);
        // Both original UFVs must be retired after the transload.
        assertEquals(UfvTransitStateEnum.S99_RETIRED, fullUfv.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S99_RETIRED, emptyUfv.getUfvTransitState());
        assertEquals(UnitVisitStateEnum.RETIRED, fullUfv.getUfvVisitState());
        assertEquals(UnitVisitStateEnum.RETIRED, emptyUfv.getUfvVisitState());

        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The full container must now have exactly two units: its retired original and one active
        // unit; any other visit state fails the test.
        Collection<Unit> units = this.getFndr().findAllUnitsUsingEq(getCpx11(), fullUfv.getUfvUnit().getPrimaryEq());
        assertTrue(units.size() == 2);
        Unit retiredUnit1 = null;
        Unit activeUnit1 = null;
        for (Unit unit : units) {
          if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
            activeUnit1 = unit;
          } else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
            retiredUnit1 = unit;
          } else {
            fail("unexpected unit is created");
          }
        }

        // The formerly empty container must also have two units: its retired original and the
        // active transloaded unit holding the cargo.
        Collection<Unit> units2 = this.getFndr().findAllUnitsUsingEq(getCpx11(), emptyUfv.getUfvUnit().getPrimaryEq());
        assertTrue(units2.size() == 2);
        Unit transloadedUnit = null;
        Unit retiredUnit2 = null;
        for (Unit unit : units2) {
          if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
            transloadedUnit = unit;
          } else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
            retiredUnit2 = unit;
          } else {
            fail("unexpected unit is created");
          }
        }
      } catch (BizViolation inBizViolation) {
        failOnException("Strip unit failed due to :", inBizViolation);
      }
    }).throwIfError();
  }

  /**
   * Needs a session already open, since it uses _hibernateApi directly; it loads the user by gkey,
   * assigns the group and saves the user.
   */
  private void assignBizGroupToUser(Serializable inUserGkey, BizGroup inBizGroup) {
    ArgoUser user = (ArgoUser) _hibernateApi.load(ArgoUser.class, inUserGkey);
    user.assignBizGroup(inBizGroup);
    _hibernateApi.save(user);
  }

  /**
   * Runs in its own yard 1111 transaction, so the caller needs no open session. The role's name
   * and description are both set to its id, its creator is set to "MS1", and its operator is the
   * thread operator.
   */
  @Override
  public Serializable createRole(final String inRoleId, final IPrivilege[] inArgoPrivs) {
    final Serializable[] roleGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        ArgoSecRole role = ArgoSecRole.findOrCreateSecRole(inRoleId);
        role.setRoleSecName(inRoleId);
        role.setRoleDescription(inRoleId);
        role.setRoleCreator("MS1");
        role.setArgroleOperator(ContextHelper.getThreadOperator());

        // The gkey is captured inside the loop, so an empty privilege array leaves it unset and
        // the method returns null.
        for (IPrivilege inprivilege : inArgoPrivs) {
          role.addPrivilege(inprivilege);
          roleGkey[0] = role.getRoleGkey();
        }
      }
    });

    return roleGkey[0];
  }

  /**
   * Resolves the unit manager bean again on each call.
   */
  @Override
  public UnitManager getMngr() {
    return (UnitManager) Roastery.getBean("unitManager");
  }


  /**
   * Opens and closes its own session. It records a change of ROLE_PRIVILEGES from the role's
   * current value to an array holding only the new id, and applies it to the role.
   */
  private void addConstraintPrivilegeToRole(Serializable inRoleGkey, String inNewPrivId) {
    startHibernateAtYard1111();
    List<String> privsList = new ArrayList<String>();
    privsList.add(inNewPrivId);

    ArgoSecRole role = (ArgoSecRole) HibernateApi.getInstance().load(ArgoSecRole.class, inRoleGkey);
    String[] privs = privsList.toArray(new String[privsList.size()]);

    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(SecurityBizMetafield.ROLE_PRIVILEGES, role.getRolePrivileges(), privs);
    role.applyFieldChanges(changes);
    endHibernate();
  }
}
