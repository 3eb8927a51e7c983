package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.presentation.api.IUfvUnitActionHelper;

import java.io.Serializable;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The transload, strip and stuff forms (INV037, INV060, INV061), opened on a unit's visit by their unit actions: each asks
 * for the unit's serviceables and has them verified for its event type before it opens.
 */
public class EventEffectFormsTest {

  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();
  private UserContext _uc;

  @Before
  public void setUp() throws Exception {
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    _contexts.setContext(new StandAloneTestPresentationRequestContext(_uc));
  }

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  @Test
  public void transloadStripAndStuffFormsOpenOnAUnit() throws Exception {
    final Serializable[] ufvGkey = new Serializable[1];
    new PersistenceTemplate(_uc).invokeRunnable(() -> ufvGkey[0] = InventoryTestUtils.makeUfv("EVFU3700013", UfvTransitStateEnum.S40_YARD).getUfvGkey())
        .throwIfError();
    assertTrue(open(ArgoUserActions.INV_TRANSLOAD_UNIT, ufvGkey[0]) instanceof TransloadUnitFormController);
    assertTrue(open(ArgoUserActions.INV_STRIP_UNIT, ufvGkey[0]) instanceof StripUnitFormController);
    assertTrue(open(ArgoUserActions.INV_STUFF_UNIT, ufvGkey[0]) instanceof StuffUnitFormController);
  }

  /** The form's controller, as the unit action opens it on the visit; null when it does not open. */
  private static Object open(UserAction inAction, Serializable inUfvGkey) throws Exception {
    IUfvUnitActionHelper actions = (IUfvUnitActionHelper) PresentationContextUtils.getRequestContext().getBean("argoUiEntityCommandProvider");
    IBaseCommand command = actions.deriveBaseCommandByUserAction(inAction.getName(), PresentationContextUtils.getRequestContext());
    command.setSource(Collections.singletonList(inUfvGkey));
    return command.execute(command.getAttributes());
  }
}
