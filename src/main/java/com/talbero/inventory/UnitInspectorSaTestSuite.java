/*
 * Tests the unit inspector view controller against stored data. Setup helpers commit units, users
 * and roles through sessionForYard1111, so the inspector, built in its own context, can load them.
 * The two security tests follow the same order: purge leftovers, create a user tied to line MAT,
 * create a role with line-operator constrained privileges, assign the role, create one MAT unit
 * and one POPEYE unit, log in as that user, and then inspect each unit. TestUnitInspector records
 * the actions it is offered instead of building menu entries, so the assertions can query them.
 */
package com.talbero.inventory;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.ArgoSecurityBizFacade;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.ArgoBizRolePrivilege;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.SecurityBizMetafield;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.view.IconId;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcContextSaTestBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.form.UnitInspectorViewController;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.business.user.BaseUser;
import com.talbero.security.business.user.SecRole;
import com.talbero.security.test.AuthenticationUtils;
import com.ulcjava.base.application.util.KeyStroke;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * The class <code>UnitInspectorSaTestSuite</code> tests the unit inspector controller, controlling
 * transactions explicitly so that the created objects are visible to the inspector's context.
 */
public class UnitInspectorSaTestSuite extends UlcContextSaTestBase {

  /**
   * Credentials shared by createUser and login. Both security tests reuse this user id, so
   * purgeUserAndRole must run before createUser in each test.
   */
  private static final String MAT_USER = "matUser";
  private static final String MAT_PASS = "matUserPwd";

  /**
   * Constructor simply calls super
   *
   * @param inName
   */
  public UnitInspectorSaTestSuite(String inName) {
    super(inName);
  }

  protected boolean shouldClearContext() {
    return true;
  }

  /**
   * Creates a single view controller for a preadvised road unit and checks that it has a unit gkey.
   */
  public void testUnitInspectorView() {
    try {
      // The implicit session opened here must be closed by endHibernate before the inspector is
      // built. The ufv gkey is read while the session is still open so it can be used after the
      // session is closed.
      _inventoryTestCase.startHibernateAtYard1111();
      final String CTR_ID = "INSU7111123";
      Container ctr = _inventoryTestCase.findOrCreateTestContainer(CTR_ID, "2200");
      Unit unit = _inventoryTestCase.findOrCreatePreadvisedRoadUnit(ctr);
      UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

      // This check only runs when JVM assertions are enabled. With assertions off, a null ufv
      // fails at the next line with a NullPointerException instead.
      assert ufv != null;
      Serializable ufvGkey = ufv.getUfvGkey();
      _inventoryTestCase.endHibernate();
      // create the test view controller
      TestUnitInspector unitInspector = new TestUnitInspector("UnitFacilityVisit",
          ufvGkey);
      // if have made it here, we are good
      assertNotNull(unitInspector.getUnitGkey());

    } catch (BizViolation e) {
      // A BizViolation from the setup fails the test with its full stack trace rather than a bare
      // message.
      fail(ExceptionUtils.getFullStackTrace(e));
    }

  }

  /*
    * Verify that the unit actions are allowed for a unit of the user's line operator and
    * not allowed for a unit of another line operator.
    */
  public void testActionItemsSecurityForUnitView() {
    // constants
    final String UNIT_VIEW_ROLE = "UNIT_VIEW_ACTION_ROLE";
    // The MAT container belongs to the user's line and the POPEYE container to the other line.
    // Only the POPEYE unit gets the vessel visit, and createUnit creates that visit with the MAT
    // line. The negative assertions therefore also cover a unit whose inbound visit is run by the
    // user's line.
    final String MAT_CTR_ID = "MATU2201211";
    final String NON_MAT_CTR_ID = "POPU2201211";
    final String MAT_CV_ID = "VV22012";
    // delete unit by same ctrId
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Units left by earlier runs are purged in their own committed transaction, so makeUfv
        // starts from a fresh container.
        _inventoryTestCase.purgeUnitsByEqId(MAT_CTR_ID);
        _inventoryTestCase.purgeUnitsByEqId(NON_MAT_CTR_ID);
      }
    });
    // delete user and role
    purgeUserAndRole(MAT_USER, UNIT_VIEW_ROLE);
    // privileges for role
    final IPrivilege[] USER_ACTIONS_PRIVILEGES = {
        ArgoPrivs.EQUIPMENT_REROUTE,
        ArgoPrivs.APPLY_HOLD_PERMISSION,
        ArgoPrivs.UPDATE_PHYSICAL_STATUS,
        ArgoPrivs.UPDATE_OVER_DIMENSION_VALUES,
        ArgoPrivs.SET_DAMAGES,
        ArgoPrivs.UPDATE_HAZARDS,
        ArgoPrivs.UPDATE_SEALS,
        ArgoPrivs.UPDATE_SHIPMENT_DETAILS,
        ArgoPrivs.UPDATE_STORAGE,
        ArgoPrivs.UPDATE_OTHER_STUFF,
        ArgoPrivs.UPDATE_SPARCS_STUFF,
        ArgoPrivs.INV_SHOW_UNIT_UPDATE_EDITOR,
        ArgoPrivs.UPDATE_LINE_OPERATOR,
        ArgoPrivs.INV_DLVRYREQ,
    };

    // create user, role and attach privileges to role
    final Serializable userGkey = createUser(MAT_USER, MAT_PASS, MAT_LINE_ID);
    // The role gets each privilege plus a line-operator constrained copy of it; see
    // createRoleWithConstraints.
    final Serializable roleGkey = createRoleWithConstraints(UNIT_VIEW_ROLE, USER_ACTIONS_PRIVILEGES);

    // attaching role(with required privilege) to user
    assignRole(userGkey, roleGkey);

    // create unit for use
    final Serializable matUfvGkey = createUnit(MAT_CTR_ID, MAT_LINE_ID, null);
    final Serializable popUfvGkey = createUnit(NON_MAT_CTR_ID, POP_LINE_ID, MAT_CV_ID);
    // login as MAT_USER
    login(MAT_USER, MAT_PASS);
    // The test expects each of these actions to be recorded for the MAT unit and none of them for
    // the POPEYE unit.
    final UserAction[] USER_ACTIONS = new UserAction[]{
        ArgoUserActions.INV_UNIT_REROUTE,
        ArgoUserActions.INV_ADD_FLAG_ON_UNIT,
        ArgoUserActions.INV_UPDATE_PHYSICAL_STATUS,
        ArgoUserActions.INV_UPDATE_OVERDIMENSIONS,
        ArgoUserActions.INV_SET_DAMAGES,
        ArgoUserActions.INV_UPDATE_HAZARDS,
        ArgoUserActions.INV_UPDATE_SEALS,
        ArgoUserActions.INV_UPDATE_SHIPMENT_DETAILS,
        ArgoUserActions.INV_UPDATE_STORAGE,
        ArgoUserActions.INV_UPDATE_OTHER_STUFF,
        ArgoUserActions.INV_UPDATE_SPARCS_STUFF,
        ArgoUserActions.INV_SHOW_UNIT_UPDATE_EDITOR,
        ArgoUserActions.INV_UPDATE_LINE_OPERATOR,
        ArgoUserActions.INV_DLVRYREQ
    };

    // The inspector is built after login, so the allowed actions reflect MAT_USER's role and line
    // rather than the admin context.
    TestUnitInspector unitInspector = launchUnitInspector(matUfvGkey);
    assertAllowedUserActions(unitInspector, USER_ACTIONS, true);
    unitInspector = launchUnitInspector(popUfvGkey);
    assertAllowedUserActions(unitInspector, USER_ACTIONS, false);
  }

  /**
   * Uses the same setup as the action test, but with inspect privileges. It checks which
   * sub-panels appear, matching them by their translated inspector name.
   */
  public void testSubPanelInstanceSecurity() {
    // constants
    final String ROLE_ID = "INSPECT_RIP_ROLE";
    final String MAT_CTR_ID = "MMMATU2201233";
    final String NON_MAT_CTR_ID = "POOPPU2201244";
    final String MAT_CV_ID = "VV22033";
    // clean existing units, role and user
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        _inventoryTestCase.purgeUnitsByEqId(MAT_CTR_ID);
        _inventoryTestCase.purgeUnitsByEqId(NON_MAT_CTR_ID);
      }
    });
    purgeUserAndRole(MAT_USER, ROLE_ID);
    // create user
    final Serializable userGkey = createUser(MAT_USER, MAT_PASS, MAT_LINE_ID);
    // privileges to be inspected in inspector panel UI
    final IPrivilege[] USER_SUBPANEL_PRIVILEGES = {
        ArgoPrivs.INSPECT_UNIT_HISTORY,
        ArgoPrivs.INSPECT_UNIT_HOLDSPERMS,
        ArgoPrivs.INSPECT_UNIT_GUARANTEES,
        ArgoPrivs.INSPECT_UNIT_GOODS,
        ArgoPrivs.INSPECT_UNIT_REEFER,
        InventoryPrivs.INSPECT_UNIT_ROUTING,
        InventoryPrivs.INSPECT_UNIT_BILL_OF_LADING,
        InventoryPrivs.INSPECT_UNIT_POWER,
        InventoryPrivs.INSPECT_UNIT_STORAGE

    };
    // create role and attach necessary privilege
    Serializable roleGkey = createRoleWithConstraints(ROLE_ID, USER_SUBPANEL_PRIVILEGES);
    // attaching role(with required privilege) to user
    assignRole(userGkey, roleGkey);
    // create unit for use
    final Serializable matUfvGkey = createUnit(MAT_CTR_ID, MAT_LINE_ID, null);
    final Serializable popUfvGkey = createUnit(NON_MAT_CTR_ID, POP_LINE_ID, MAT_CV_ID);
    login(MAT_USER, MAT_PASS);
    // These keys are translated into panel names and compared as a set. Their order does not need
    // to match the privilege array.
    final PropertyKey[] secSubpanelKeys = {
        InventoryPropertyKeys.INSPECTOR_ROUTING,
        InventoryPropertyKeys.INSPECTOR_BILL_OF_LADING,
        InventoryPropertyKeys.INSPECTOR_REEFER,
        InventoryPropertyKeys.INSPECTOR_GOODS,
        InventoryPropertyKeys.INSPECTOR_GUARANTEES,
        ArgoPropertyKeys.HOLDS_PERMS,
        ArgoPropertyKeys.INSPECTOR_EVENT_HISTORY,
        InventoryPropertyKeys.INSPECTOR_POWER,
        InventoryPropertyKeys.INSPECTOR_STORAGE
    };
    TestUnitInspector unitInspector = launchUnitInspector(matUfvGkey);
    assertNotNull(unitInspector.getUnitGkey());   // it is ok

    assertSecuredSubPanels(unitInspector, getSecuredPanelNames(secSubpanelKeys), true);

    // unit of another line operator: the secured sub-panels must not be shown
    unitInspector = launchUnitInspector(popUfvGkey);
    assertNotNull(unitInspector.getUnitGkey());   // it is ok
    assertSecuredSubPanels(unitInspector, getSecuredPanelNames(secSubpanelKeys), false);
  }

  /**
   * Duplicate translations collapse into one entry. The match in assertSecuredSubPanels depends on
   * ViewHelper and the panels producing the same text for the current locale.
   */
  private Set<String> getSecuredPanelNames(PropertyKey[] inPropertyKey) {
    Set<String> secSubpanelNameSet = new HashSet<String>();
    for (PropertyKey propertyKey : inPropertyKey) {
      secSubpanelNameSet.add(ViewHelper.getTranslation(propertyKey));
    }

    return secSubpanelNameSet;
  }

  /**
   * With an empty action array, no assertion runs and the check passes.
   */
  private void assertAllowedUserActions(TestUnitInspector inUnitInspector,
                                        UserAction[] inActions,
                                        boolean isAllowed) {
    for (UserAction action : inActions) {
      if (isAllowed) {
        assertTrue("Action :" + action + "is suppose to be Allowed", inUnitInspector.isAllowed(action));
      } else {
        assertFalse("Action :" + action + "is not suppose to be Allowed", inUnitInspector.isAllowed(action));
      }
    }
  }

  /**
   * When isSecured is true, every named panel must be among the inspector's sub-panels; when
   * false, none may be. An empty name set passes either way.
   */
  private void assertSecuredSubPanels(TestUnitInspector inUnitInspector,
                                      Set<String> inSecuredSubPanelNameSet,
                                      boolean isSecured) {
    // Panel names are gathered into a set first, so the lookups do not depend on the order of the
    // sub-panels.
    Set<String> inspName = new HashSet<String>();
    List<IInspectorPanel> subPanels = inUnitInspector.getSubPanels();
    for (IInspectorPanel panel : subPanels) {
      inspName.add(panel.getInspectorName());
    }
    for (String secSubPanelName : inSecuredSubPanelNameSet) {

      if (isSecured) {
        assertTrue("unfortunately sub-panel with inspecotr name " + secSubPanelName + " is not secured", inspName.contains(secSubPanelName));
      } else {
        assertFalse(inspName.contains(secSubPanelName));
      }
    }
  }

  /**
   * The one-element array carries the gkey out of the anonymous callback, which can only capture
   * final locals. Because the callback commits before returning, the unit is stored when the gkey
   * is returned.
   */
  private Serializable createUnit(final String inCtrId, final String inLineId, final String inCvId) {
    final Serializable[] ufvGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          // The ufv is created in the S40_YARD transit state, then reassigned to the requested
          // line operator and flagged as requiring power.
          UnitFacilityVisit ufv = _inventoryTestCase.makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
          LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
          ufv.getUfvUnit().updateLineOperator(line);
          ufv.getUfvUnit().setFieldValue(UnitField.UNIT_REQUIRES_POWER, Boolean.TRUE);
          // A null carrier visit id leaves the inbound carrier as makeUfv set it.
          if (inCvId != null) {
            CarrierVisit cv = _inventoryTestCase.createTestVesselVisit(inCvId, MAT_LINE_ID);
            ufv.updateActualIbCv(cv);
          }
          ufvGkey[0] = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
          // Assert.fail throws, so a failed unit creation never returns a null gkey to the caller.
          Assert.fail(inBizViolation.getMessage());
        }
      }
    });
    return ufvGkey[0];
  }

  /**
   * Both deletes run with obsoletable delete disabled. The finally block re-enables it even if a
   * delete throws.
   */
  private void purgeUserAndRole(final String inUserId, final String inRoleId) {
    try {
      HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
      // if user already exists, delete it
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          BaseUser user = BaseUser.findBaseUser(inUserId);
          if (user != null) {
            HibernateApi.getInstance().delete(user);
          }
        }
      });
      // if role already exists, delete it
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          Object role = ArgoSecRole.findArgoSecRole(inRoleId);
          if (role != null) {
            HibernateApi.getInstance().delete(role);
          }
        }
      });
    } finally {
      HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
    }
  }

  /**
   * Uses find-or-create, so a second call with the same id returns the existing user.
   */
  private Serializable createUser(final String inUserId, final String inPwd, final String inLineId) {
    final Serializable[] userGkey = new Serializable[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(inLineId);
        ArgoUser user = ArgoUser.findOrCreateArgoUser(inUserId, inPwd, "first", "last");
        // Scopes the user to the test case's operator, complex, facility and yard 1111. This is
        // the scope at which UnitInspContext later authenticates.
        user.setScope(_inventoryTestCase.getOpr1().getId(), _inventoryTestCase.getCpx11().getId(), _inventoryTestCase.getFcy111().getId(), _inventoryTestCase.getYrd1111().getId());
        // This ties the user to the line operator. The security tests rely on this link to allow
        // the MAT unit and deny the POPEYE unit.
        user.setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, lineOperator);
        userGkey[0] = user.getPrimaryKey();
        user.setBuserActive("Y");
      }
    });
    return userGkey[0];
  }

  /**
   * Works in three phases. First it commits the role in its own transaction. Then it creates a
   * LINEOP-constrained privilege through the facade for each privilege, outside any implicit
   * session. Finally it sets the role's privilege list in an implicit session.
   */
  private Serializable createRoleWithConstraints(final String inRoleId, IPrivilege[] inArgoPrivs) {
    final Serializable[] roleGkey = new Serializable[1];

    // need to commit, so outside of implicit transaction
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        ArgoSecRole role = ArgoSecRole.findOrCreateSecRole(inRoleId);
        role.setRoleSecName(inRoleId);
        role.setRoleDescription(inRoleId);
        role.setRoleCreator("admin");
        role.setArgroleOperator(ContextHelper.getThreadOperator());
        roleGkey[0] = role.getRoleGkey();
      }

    });

    // A short implicit session surrounds the reading of the thread operator, which is then stored
    // as a gkey for use after the session ends.
    _inventoryTestCase.startHibernateAtYard1111();
    UserContext userContext = getTestUserContextAtYrd1111();
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.ROPRV_ROLE, BizRoleEnum.LINEOP);
    fcs.setFieldChange(ArgoField.ROPRV_OPERATOR, ContextHelper.getThreadOperator().getOprGkey());
    _inventoryTestCase.endHibernate();
    List<String> privsList = new ArrayList<String>();
    MessageCollector innerMC = MessageCollectorFactory.createMessageCollector();

    // the line operator constrained privileges are created outside the implicit transaction
    for (IPrivilege argoPrivs : inArgoPrivs) {
      // The message collector is created once and shared by every call, and its messages are never
      // checked.
      _argoSecBizFacade.createOrUpdateBizRoleConstrainedPrivilege(userContext, innerMC, argoPrivs.getPrivilegeId().getKey(), fcs);
      // Each privilege contributes two ids: its own key and the generated LINEOP-constrained id.
      // With the 14 privileges of the action test, for example, privsList ends with 28 entries.
      String constrainedPrivId = ArgoBizRolePrivilege.generateNewPrivilegeId(argoPrivs.getPrivilegeId().getKey(), BizRoleEnum.LINEOP);
      privsList.add(argoPrivs.getPrivilegeId().getKey());
      privsList.add(constrainedPrivId);
    }


    // start implicit context
    _inventoryTestCase.startHibernateAtYard1111();
    // set new attributes for newlyCreated role
    ArgoSecRole role = (ArgoSecRole) HibernateApi.getInstance().load(ArgoSecRole.class, roleGkey[0]);
    String[] privs = privsList.toArray(new String[privsList.size()]);
    FieldChanges changes = new FieldChanges();
    // The change goes from the role's current privileges to privs, so the role ends up with
    // exactly this list.
    changes.setFieldChange(SecurityBizMetafield.ROLE_PRIVILEGES, role.getRolePrivileges(), privs);
    role.applyFieldChanges(changes);
    _inventoryTestCase.endHibernate();
    return roleGkey[0];
  }

  /**
   * Replaces the user's whole role list with a set holding only this role, dropping any roles the
   * user had before.
   */
  private void assignRole(final Serializable inUserGkey, final Serializable inRoleGkey) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        SecRole role = (SecRole) _hibernateApi.load(SecRole.class, inRoleGkey);
        ArgoUser user = ArgoUser.findByPrimaryKey(inUserGkey);
        Set<SecRole> roles = new HashSet<SecRole>();
        roles.add(role);
        user.setBuserRoleList(roles);
      }
    });
  }

  /*
       * Runs work in its own transactions at yard 1111, so that committed objects can be seen
       * from the inspector's context.
        */
  protected PersistenceTemplate sessionForYard1111() {
    // Each call returns a new template bound to the yard 1111 test user context. Every invoke on
    // it runs as a separate transaction.
    return new PersistenceTemplate(getTestUserContextAtYrd1111());
  }

  public UserContext getTestUserContextAtYrd1111() {
    return _inventoryTestCase.getTestUserContextAtYrd1111();
  }

  /**
   * Authenticates as admin at the yard 1111 scope.
   *
   * @return the authenticated user context
   */
  protected UserContext createUserContext() {
    // test user context, used for its scope
    BaseArgoTestCase baseArgoTestCase = new BaseArgoTestCase("name");
    // The BaseArgoTestCase instance is only used to read the yard 1111 scope coordinates.
    // Authentication itself is done as admin.
    UserContext testUserContextAtYrd1111 = baseArgoTestCase.getTestUserContextAtYrd1111();
    // authenticate as admin at that scope
    return AuthenticationUtils.getAuthenticatedUserContext("admin", "admin", testUserContextAtYrd1111.getScopeCoordinate());
  }

  /**
   * Declares sessionForYard1111 public and delegates it unchanged to the inherited implementation.
   */
  private static class InventoryTestCase extends AbstractInventoryTestCase {

    /**
     * Constructor - just call super
     *
     * @param inS
     */
    InventoryTestCase(String inS) {
      super(inS);
    }

    @Override
    public PersistenceTemplate sessionForYard1111() {
      return super.sessionForYard1111();
    }

  }


  /**
   * The constructor runs the inspector setup steps itself. The addToActionsMenu overrides collect
   * the offered actions into lists instead of creating menu entries.
   */
  private static class TestUnitInspector extends UnitInspectorViewController {

    /**
     * Constructs the inspector and initializes its fields, values, actions menu items and sub-panels.
     *
     * @param inEntityName the entity name
     * @param inGkey       the unique identifier for the UnitFacilityVisit, not the Unit
     */
    TestUnitInspector(String inEntityName, Serializable inGkey) {
      // In Java, the field initializers of _allowedActions and _allowedKeyStrokeActions run only
      // after super returns. Menu items are therefore created here; if the super constructor
      // called addToActionsMenu, the overrides would see null lists.
      super(inEntityName, inGkey);
      defineFields();
      obtainFreshValues();
      createActionsMenuItems();
      createSubPanels();
    }


    @Override
    protected Serializable getUnitGkey() {
      return super.getUnitGkey();
    }

    protected ArgoInspectorView getView() {
      return _view;
    }

    @Override
    protected void addToActionsMenu(UserAction inParentAction, UserAction inUserAction, String inName, PropertyKey inText, IconId inIconId, KeyStroke inKeyStroke, IEntityCommand inCommand, String inEntityName, Serializable inPrimaryKey) {
      // Actions offered with a keystroke go into a separate list. isAllowed checks only
      // _allowedActions, so they are not counted as allowed actions.
      _allowedKeyStrokeActions.add(inUserAction);
    }

    @Override
    protected void addToActionsMenu(UserAction inParentAction, UserAction inUserAction, String inEntityName, Serializable inPrimaryKey) {
      _allowedActions.add(inUserAction);
    }

    protected boolean isAllowed(UserAction inAction) {
      return _allowedActions.contains(inAction);
    }

    /**
     * containsAll returns true for an empty collection.
     */
    protected boolean isAllowed(Collection<UserAction> inAction) {
      return _allowedActions.containsAll(inAction);
    }

    protected boolean isAllowedKeyStroke(UserAction inAction) {
      return _allowedKeyStrokeActions.contains(inAction);
    }

    protected List<IInspectorPanel> getSubPanels() {
      return _subPanels;
    }

    private List<UserAction> _allowedActions = new ArrayList<UserAction>();
    private List<UserAction> _allowedKeyStrokeActions = new ArrayList<UserAction>();
  }

    /**
     * The UnitInspContext object is discarded; its constructor's setUp does the work of
     * authenticating as this user.
     */
    private void login(String inUserId, String inPass) {
      new UnitInspContext(inUserId, inPass);
    }
  private TestUnitInspector launchUnitInspector(Serializable inUfvGkey) {
    return new TestUnitInspector("UnitFacilityVisit", inUfvGkey);

  }
  /**
   * An inner class rather than a static one, so it can reach _inventoryTestCase to read the yard
   * 1111 scope. Its test name is the user id joined to the password.
   */
  private class UnitInspContext extends UlcContextSaTestBase {

    private String _userId;
    private String _pass;
    private ScopeCoordinates _scope;

    UnitInspContext(String inUserId, String inPass) {
      super(inUserId + inPass);
      _userId = inUserId;
      _pass = inPass;
      // set up a context authenticated as this user
      try {
        // setUp runs inside the constructor, and any exception it throws fails the test.
        setUp();
      } catch (Exception e) {
        fail(e.toString());
      }
    }

    protected boolean shouldClearContext() {
      return true;
    }

    protected UserContext createUserContext() {
      // Authenticates with the stored credentials at the yard 1111 scope, which matches the scope
      // createUser gives the user.
      ScopeCoordinates YRD111_SCOPE = _inventoryTestCase.getTestUserContextAtYrd1111().getScopeCoordinate();
      return getAuthenticatedUserContext(_userId, _pass, YRD111_SCOPE);
    }

  }
  /* TEST CASE CONSUMED DATA */
  protected HibernateApi _hibernateApi = HibernateApi.getInstance();
  /**
   * MAT is the line operator of the test user and the allowed unit. POPEYE owns the unit that must
   * be denied.
   */
  private final static String MAT_LINE_ID = "MAT";
  private final static String POP_LINE_ID = "POPEYE";

  /**
   * Each suite instance gets its own inventory test case. The security facade is a static bean
   * looked up from the portal application context when the class is first loaded.
   */
  private AbstractInventoryTestCase _inventoryTestCase = new UnitInspectorSaTestSuite.InventoryTestCase("testing inspector");  private static final ArgoSecurityBizFacade _argoSecBizFacade = (ArgoSecurityBizFacade) PortalApplicationContext.getBean("argoSecurityBizFacade");
}
