package com.talbero.framework.web;

import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the base of mobile programs (its pages and the variforms each shows). */
public abstract class AbstractMobileProgram {
  private final Map<String, String> _variformsOnPage = new HashMap<String, String>();
  private String _defaultFirstPageId;

  protected void setVariformsOnPage(String inPageId, String inVariformIds) {
    _variformsOnPage.put(inPageId, inVariformIds);
  }

  protected void setDefaultFirstPageId(String inPageId) {
    _defaultFirstPageId = inPageId;
  }

  public MessageCollector initAction(WebRequestContext inContext, String inPageId, Map<String, FieldChanges> inProgramData) {
    return MessageCollectorFactory.createMessageCollector();
  }

  public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle, List inVariformIds,
                                       List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {
    return inTitle;
  }
}
