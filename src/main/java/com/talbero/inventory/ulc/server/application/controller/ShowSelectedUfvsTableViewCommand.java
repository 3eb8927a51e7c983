/*
 * Opens a table panel listing the unit facility visits whose keys are passed in, titled with the
 * current time of day. The entity name is ignored, and the keys go straight to the table
 * controller.
 */
package com.talbero.inventory.ulc.server.application.controller;

import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.ulc.server.application.controller.navigation.INavigator;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.SpecificUfvListTableViewController;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ShowSelectedUfvsTableViewCommand extends AbstractEntityCommand {

  @Override
  public void execute(String inIgnore, Serializable[] inPK) {
    SpecificUfvListTableViewController controller = new SpecificUfvListTableViewController(inPK);

    // Title has the time in it.
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    TimeZone timeZone = requestContext.getUserContext().getTimeZone();
    dateFormat.setTimeZone(timeZone);
    String timeOfDay = dateFormat.format(new Date());

    MessageTranslator translator = requestContext.getMessageTranslator();
    String title = translator.getMessage(InventoryPropertyKeys.SELECTED_AT, new Object[] { timeOfDay });
    INavigator navigator = ControllerHelper.getNavigator();
    // Every panel opened by this command uses the same navigation id, "selectedUfv".
    NavigationId panelId = NavigationId.getInstance("selectedUfv");
    DynamicNavigation tablePanel = DynamicNavigation.create(panelId, title, controller);
    navigator.openPanel(tablePanel);
  }

  public int getPrimaryKeySupport() {
    return 4;
  }
}
