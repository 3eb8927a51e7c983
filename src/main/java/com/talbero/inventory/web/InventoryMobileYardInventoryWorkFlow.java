package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *
 * This class adds associations to actions that used for handling shows and selects in yard inventory manager
 *
 */

public class InventoryMobileYardInventoryWorkFlow implements IMobleActionsWorkFlow {


  public static final String BEAN_ID = "invYardInventoryWorkFlow";
  private Map<String, IMobileAction> _workFlow;

  /**
   * Provide the action to be invoked on the server side for the triggering button, the displayed variforms or the page
   */
  @Override
  @Nullable
  public IMobileAction getAction(WebRequestContext inContext,
                                 String inPageId,
                                 List inVariformList,
                                 Map<String, FieldChanges> inProgramData,
                                 String inSrcButtonId) {
    String srcButtonId = inSrcButtonId;

    // With no map set, every lookup yields null, so the method returns null before reading the
    // button id.
    if(_workFlow == null) {
      return null;
    }

    //Check if there exists a specific action associated with the triggering button or one of the displayed forms
    if (srcButtonId.contains("yinvBundleButton")) {
      srcButtonId = "yinvBundleButton";
    } else if (srcButtonId.contains("yinvQueryButton") && srcButtonId.length() > 15) {
      srcButtonId = "yinvQueryButtonX";
    }

    // Lookup order is the button, then each displayed variform in list order, then the page; the
    // first match wins.
    IMobileAction action = _workFlow.get(srcButtonId);

    if (action != null) {
      return action;
    }

    Iterator itr = inVariformList.iterator();
    while (itr.hasNext()) {
      String variformId = (String)itr.next();
      action =  _workFlow.get(variformId);

      if (action != null) {
        return action;
      }
    }
    // Back from a view showing MYI002 gets no action, even when the page has one. This test uses
    // the original button id, not the folded one.
    if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId) && inVariformList.contains("MYI002")){
       return null;
    }


    action = _workFlow.get(inPageId);

    if (action != null) {
      return action;
    }

    LOGGER.warn("Action is null for pageId <" + inPageId + ">, srcButtonId <" + inSrcButtonId + ">");

    return action;
  }

  @Override
  public void setWorkFlow(Map<String, IMobileAction> inWorkFlow) {
    _workFlow = inWorkFlow;
  }


  private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInventoryWorkFlow.class);
}
