package com.talbero.argo.business.api;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

/** Stand-in for the host framework: runs groovy plug-in jobs. Groovy is not served here: a plug-in does not run and the messages say so. */
public class GroovyJobManager {

  public MessageCollector executeGroovyPlugin(UserContext inUserContext, Serializable inJobGkey) {
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    mc.appendMessage(MessageLevel.SEVERE, PropertyKeyFactory.valueOf("GROOVY_NOT_AVAILABLE"), "groovy plug-in " + inJobGkey + " cannot run");
    return mc;
  }
}
