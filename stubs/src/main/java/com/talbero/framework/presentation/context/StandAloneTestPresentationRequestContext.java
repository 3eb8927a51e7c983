package com.talbero.framework.presentation.context;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.ulc.server.application.event.UiEventManager;
import org.springframework.beans.factory.ListableBeanFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the host framework: a request context outside any client: the thread's (or the
 * given) user context, beans from Roastery, its own attributes and event manager.
 */
public class StandAloneTestPresentationRequestContext implements IRichUiRequestContext {
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private final MessageTranslator _translator = new MessageTranslator();
    private final UiEventManager _eventManager = new UiEventManager();
    private UserContext _userContext;

    public StandAloneTestPresentationRequestContext() {
    }

    public StandAloneTestPresentationRequestContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public void setUserContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public UserContext getUserContext() {
        return _userContext != null ? _userContext : UserContext.getThreadUserContext();
    }

    public Object getBean(String inBeanId) {
        return Roastery.getBean(inBeanId);
    }

    public ListableBeanFactory getListableBeanFactory() {
        return (ListableBeanFactory) Roastery.getBeanFactory();
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public MessageTranslator getMessageTranslator() {
        return _translator;
    }

    public IMetafieldDictionary getIMetafieldDictionary() {
        return Roastery.getMetafieldDictionary();
    }

    public LovFactory getLovFactory() {
        return (LovFactory) getBean("lovFactory");
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public UiEventManager getUiEventManager() {
        return _eventManager;
    }
}
