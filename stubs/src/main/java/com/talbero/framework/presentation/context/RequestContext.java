package com.talbero.framework.presentation.context;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.lovs.LovFactory;
import org.springframework.beans.factory.ListableBeanFactory;

import java.util.Locale;

/** Stand-in for the host framework: what a screen request knows (user, beans, attributes, translator). */
public interface RequestContext {
    UserContext getUserContext();

    Object getBean(String inBeanId);

    ListableBeanFactory getListableBeanFactory();

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    MessageTranslator getMessageTranslator();

    IMetafieldDictionary getIMetafieldDictionary();

    LovFactory getLovFactory();

    Locale getLocale();
}
