/*
 * Tests that open the unit and equipment-state hold and permission forms as the screens do:
 * through a VariformUiCommand, through the unit inspector's flag history, or through the equipment
 * states navigation node. Each form is saved by firing its save button's onClick listeners, and a
 * save that must be refused is submitted directly for its BizResponse. Flag state is then checked
 * through the servicesManager bean inside fresh PersistenceTemplates. unit loads through
 * HibernateApi, so it is called only inside a template.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.ulc.server.application.controller.table.EquipmentStateTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.inventory.presentation.inspector.UnitInspectorControllerTest;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;

import static org.junit.Assert.*;

/**
 * The hold and permission forms of the unit screens, opened as the unit table and the flag history open them: a hold
 * added to two units, released on one from its flag history; a permission required on both, granted and cancelled from
 * each one's flag history; a grant with no flag chosen, which names no permission type, is refused.
 */
public class UnitHoldAndPermissionFormsTest {

  /**
   * Metafield ids looked up by name for the form widgets that hold the flag's reference id and its
   * note.
   */
  private static final MetafieldId REFERENCE_ID = MetafieldIdFactory.valueOf("flagReferenceId");
  private static final MetafieldId NOTE = MetafieldIdFactory.valueOf("flagNote");
  private static final String HOLD = "T25_HOLD";
  private static final String PERMISSION = "T25_PERMISSION";

  @Test
  public void holdsAndPermissionsAreAppliedReleasedGrantedAndCancelled() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // keys holds the hold type gkey at 0, the permission type gkey at 1, and the two yard visit
    // gkeys at 2 and 3.
    final Serializable[] keys = new Serializable[4];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      keys[0] = ServiceTestUtils.findOrCreateFlagType(HOLD, "hold 25", true, LogicalEntityEnum.UNIT).getFlgtypGkey();
      keys[1] = ServiceTestUtils.findOrCreateFlagType(PERMISSION, "permission 25", false, LogicalEntityEnum.UNIT).getFlgtypGkey();
      keys[2] = InventoryTestUtils.makeUfv("HPFU2500011", UfvTransitStateEnum.S40_YARD).getUfvGkey();
      keys[3] = InventoryTestUtils.makeUfv("HPFU2500027", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();
    final ServicesManager services = (ServicesManager) Roastery.getBean("servicesManager");
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(new StandAloneTestPresentationRequestContext(uc));
    try {
      // One add-flag form opened on both visits applies the chosen hold to both.
      FormController add = open("FORM_ADD_FLAG_FOR_UNIT", "UnitFacilityVisit", keys[2], keys[3]);
      add.getFormWidget(ServicesField.FLAG_FLAG_TYPE).setValue(keys[0]);
      add.getFormWidget(REFERENCE_ID).setValue("R25");
      save(add);
      final Serializable[] hold = new Serializable[2];
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        assertTrue(services.isEntityFlaggedWith(HOLD, unit(keys[2]), null, null, null));
        assertTrue(services.isEntityFlaggedWith(HOLD, unit(keys[3]), null, null, null));
        // Takes the first active hold flag on the first unit and checks that its reference id is
        // "R25"; its gkey is kept for the release below.
        Flag flag = (Flag) Flag.findActiveFlagsForEntity(FlagType.findFlagType(HOLD), unit(keys[2]), null).get(0);
        assertEquals("R25", flag.getFlagReferenceId());
        hold[0] = flag.getFlagGkey();
        hold[1] = unit(keys[2]).getUnitGkey();
      }).throwIfError();

      // The release is made from the first visit's flag history only, so the second unit must
      // still be held afterwards.
      FormController releaseForm = flagAction(keys[2], FlagActionEnum.RELEASE_HOLD, hold[0]);
      releaseForm.getFormWidget(NOTE).setValue("paid");
      save(releaseForm);
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        assertFalse(services.isEntityFlaggedWith(HOLD, unit(keys[2]), null, null, null));
        assertTrue(services.isEntityFlaggedWith(HOLD, unit(keys[3]), null, null, null));
      }).throwIfError();

      FormController require = open("FORM_ADD_FLAG_FOR_UNIT", "UnitFacilityVisit", keys[2], keys[3]);
      require.getFormWidget(ServicesField.FLAG_FLAG_TYPE).setValue(keys[1]);
      save(require);
      // Each visit has its own permission flag, so its gkey is looked up before the flag is
      // granted and then cancelled.
      for (Serializable ufvGkey : new Serializable[]{keys[2], keys[3]}) {
        Serializable permission = new PersistenceTemplate<Serializable>(uc).invokeCallable(() ->
            ((Flag) Flag.findActiveFlagsForEntity(FlagType.findFlagType(PERMISSION), unit(ufvGkey), null).get(0)).getFlagGkey()).getResult();
        save(flagAction(ufvGkey, FlagActionEnum.GRANT_PERMISSION, permission));
        // A granted permission no longer counts as flagged, and cancelling it makes the unit
        // flagged again.
        assertEquals(Boolean.FALSE, flagged(uc, PERMISSION, ufvGkey));
        save(flagAction(ufvGkey, FlagActionEnum.CANCEL_PERMISSION, permission));
        assertEquals(Boolean.TRUE, flagged(uc, PERMISSION, ufvGkey));
      }

      // No flag keys are passed, so the grant form opens without a chosen flag.
      FormController noType = flagAction(keys[2], FlagActionEnum.GRANT_PERMISSION);
      // The field changes are submitted directly, without pressing save, so the refusal comes back
      // as a BizResponse to inspect.
      BizResponse refused = ((SubmitFormCommand) noType.getCreateUpdateDataCommand()).submit("Unit", null, noType.getFieldChanges(true));
      assertTrue(refused.containsMessage(PropertyKeyFactory.valueOf("FLAG_TYPE_NOT_FOUND")));
      // The refused grant leaves the permission on the first visit still in force.
      assertEquals(Boolean.TRUE, flagged(uc, PERMISSION, keys[2]));
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * The equipment states screen's add hold or permission (INV_ADD_FLAG) opens the equipment states' add-flag form on the two
   * states selected, which adds the hold chosen to both; its save with no flag type chosen is refused.
   */
  @Test
  public void equipmentStatesAddFlagAppliesAHoldToTheSelectedStates() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Serializable[] states = new Serializable[2];
    final Serializable[] hold = new Serializable[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      // The hold type is for the EQ logical entity, as equipment states are flagged rather than
      // units.
      hold[0] = ServiceTestUtils.findOrCreateFlagType("T45_EQ_HOLD", "eq hold 45", true, LogicalEntityEnum.EQ).getFlgtypGkey();
      for (int i = 0; i < 2; i++) {
        Unit unit = InventoryTestUtils.makeUfv("HPFU450001" + i, UfvTransitStateEnum.S40_YARD).getUfvUnit();
        // Each state belongs to a unit's primary equipment under the thread's operator.
        states[i] = EquipmentState.findOrCreateEquipmentState(unit.getPrimaryEq(), ContextHelper.getThreadOperator()).getEqsGkey();
      }
    }).throwIfError();
    // This test binds a UlcRequestContext rather than the standalone one, for the desktop
    // navigation below.
    UlcRequestContext context = new UlcRequestContext();
    context.setUserContext(uc);
    PresentationContextUtils.RequestContextManager contexts = new PresentationContextUtils.RequestContextManager();
    contexts.setContext(context);
    try {
      EquipmentStateTableViewController screen =
          (EquipmentStateTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitEquipmentStateTable).getController();
      screen.getCommand(ArgoUserActions.INV_ADD_FLAG).execute("EquipmentState", states);
      // The add-flag form is the last dialog the command opened.
      List<Object> dialogs = VariformUiCommand.getOpenedDialogs();
      EquipmentStatusAddFlagFormController add = (EquipmentStatusAddFlagFormController) dialogs.get(dialogs.size() - 1);
      // Submitting before a flag type is chosen must be refused with FLAG_TYPE_NOT_FOUND.
      BizResponse refused = ((SubmitFormCommand) add.getCreateUpdateDataCommand()).submit("EquipmentState", null, add.getFieldChanges(true));
      assertTrue(refused.containsMessage(PropertyKeyFactory.valueOf("FLAG_TYPE_NOT_FOUND")));
      add.getFormWidget(ServicesField.FLAG_FLAG_TYPE).setValue(hold[0]);
      save(add);
      new PersistenceTemplate(uc).invokeRunnable(() -> {
        for (Serializable state : states) {
          // Each selected state is loaded by its gkey and must name the new hold.
          assertEquals("T45_EQ_HOLD", HibernateApi.getInstance().load(EquipmentState.class, state).getEqsHoldOrPermName());
        }
      }).throwIfError();
    } finally {
      contexts.clearContext();
    }
  }

  /**
   * Opens the form on the entity's keys and returns the controller stored in the command's
   * "controller" attribute.
   */
  private static FormController open(String inFormId, String inEntityName, Serializable... inKeys) {
    VariformUiCommand command = new VariformUiCommand(inFormId);
    command.execute(inEntityName, inKeys);
    return (FormController) command.getAttribute("controller");
  }

  /** The unit visit's flag history (its inspector's table) picked, opened on the flags with the action chosen and pressed: the action's form. */
  private static FormController flagAction(Serializable inUfvGkey, FlagActionEnum inAction, Serializable... inFlagKeys) throws Exception {
    // Picks the flag history table in the visit's inspector before the details form is opened on
    // the flags.
    UnitInspectorControllerTest.pick(UnitInspectorControllerTest.inspect(inUfvGkey), "TABLE_UNIT_FLAG_HISTORY");
    VariformUiCommand history = new VariformUiCommand("FORM_UNIT_SHOW_FLAG_DETAILS");
    // The action must be set as an attribute before execute, so the details form opens with that
    // action chosen.
    history.setAttribute("flagAction", inAction);
    history.execute("UnitFlag", inFlagKeys);
    // Saving the details form opens the action's own form as a dialog, which is then the last one
    // opened.
    save((FormController) history.getAttribute("controller"));
    List<Object> dialogs = VariformUiCommand.getOpenedDialogs();
    return (FormController) dialogs.get(dialogs.size() - 1);
  }

  /** Presses the form's save button. */
  private static void save(FormController inForm) throws Exception {
    // The adapter button's onClick listeners are each fired with a synthetic event, as a click
    // would fire them.
    Button button = (Button) inForm.getButton(FrameworkUserActions.EXECUTE).getAdapterButton();
    for (EventListener<? extends Event> listener : button.getEventListeners("onClick")) {
      ((EventListener<Event>) listener).onEvent(new Event("onClick", button));
    }
  }

  /**
   * Runs the flag check in its own template, so it can be called outside one; it returns the
   * servicesManager's answer for the visit's unit.
   */
  private static Boolean flagged(UserContext inUc, final String inFlagTypeId, final Serializable inUfvGkey) {
    return new PersistenceTemplate<Boolean>(inUc).invokeCallable(() ->
        ((ServicesManager) Roastery.getBean("servicesManager")).isEntityFlaggedWith(inFlagTypeId, unit(inUfvGkey), null, null, null)).getResult();
  }

  private static Unit unit(Serializable inUfvGkey) {
    // Loads through HibernateApi, so callers must already be inside a PersistenceTemplate.
    return HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfvGkey).getUfvUnit();
  }
}
