/*
 * Opens the unit screen's notice-request form for a freshly made yard visit and checks the message
 * shown when the form is submitted with an empty email address. The visit is created in its own
 * transaction, and only its gkey is carried out to the form. MessageDialog's log output is
 * captured around the save, and the assertion searches that text for the refusal key.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.services.ServicesBizMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.*;
import static org.junit.Assert.assertTrue;

/** The notice request form of the unit screen (UNIT_NOTICE_REQUEST_FORM), submitted with the notify-by action left as it opens. */
public class NoticeRequestSubmitFormCommandTest {
  /**
   * Holds the request context that desktopContext and open use during a test; tearDown clears it
   * so no context outlives the test that set it.
   */
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();

  @After
  public void tearDown() {
    _contexts.clearContext();
  }

  /** Left at EMAIL, with the address cleared, the submit is refused for the empty address. */
  @Test
  public void emailLeftAsOpenedWithNoAddressIsRefused() throws Exception {
    // One-element holder, because the lambda cannot assign a local; the gkey written inside the
    // transaction is read after it commits.
    final Serializable[] ufv = new Serializable[1];
    new PersistenceTemplate(desktopContext(_contexts)).invokeRunnable(() -> {
      ufv[0] = InventoryTestUtils.makeUfv("NTCU1050013", UfvTransitStateEnum.S40_YARD).getUfvGkey();
    }).throwIfError();
    // The form is opened on the visit gkey that the transaction above assigned.
    FormController form = open(ArgoUserActions.ARG_CREATE_NOTICE_REQUEST, ufv);
    // The widget is emptied after the form has opened, so the notify-by choice stays as the form
    // set it and only the address changes.
    form.getFormWidget(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS).setValue("", true);
    List<Object> shown = new ArrayList<Object>();
    // Every MessageDialog log event raised during the save is gathered into shown.
    AppenderSkeleton appender = collectLogged(MessageDialog.class, shown);
    try {
      save(form);
    } finally {
      // Removed in finally so the appender stays off the logger even when save throws.
      Logger.getLogger(MessageDialog.class).removeAppender(appender);
    }
    // The collected text doubles as the failure message, so a failing run shows what was actually
    // logged.
    assertTrue(shown.toString(), shown.toString().contains("ADDRESS_IS_OF_ZERO_LENGTH"));
  }
}
