package com.talbero.inventory.web;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.IRequestContextManager;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands where the host's mobile framework stands for the mobile page tests: a request of the launcher's user on this
 * thread, the user's session and the program data (variform id to its field changes) that travel between requests.
 */
class MobilePageDriver {

  final UserContext _user;
  final WebRequestContext _rc = new WebRequestContext();
  final Map<String, FieldChanges> _data = new HashMap<String, FieldChanges>();

  /** A new session of the launcher's user, with this thread's request context. */
  MobilePageDriver() throws Exception {
    _user = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    _rc.setUserContext(_user);
    manager().setContext(_rc);
    N4MobileUtil.clearAllProgramDataInUserSession();
  }

  /** Ends the request context of this thread. */
  void stop() {
    manager().clearContext();
  }

  /** Runs the work in a unit of work of the user; fails on an error. */
  void run(PersistenceTemplate.BizRunnable inWork) {
    new PersistenceTemplate(_user).invokeRunnable(inWork).throwIfError();
  }

  void set(String inForm, MetafieldId inField, Object inValue) {
    N4MobileUtil.setFieldChangeIntoVarifom(_data, inForm, inField, inValue);
  }

  Object value(String inForm, MetafieldId inField) {
    FieldChange fc = N4MobileUtil.getFieldChangeFromVarifom(_data, inForm, inField);
    return fc == null ? null : fc.getNewValue();
  }

  private static IRequestContextManager manager() {
    return (IRequestContextManager) Roastery.getBean("requestContextManager");
  }
}
