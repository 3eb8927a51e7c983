package com.talbero.argo.portal.snx;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import org.jdom.Element;

import java.util.Locale;

/**
 * Stand-in for the host framework: imports one SNX element: hands it, in its own transaction in the user's context,
 * to the module's importer for it, the bean "snx(element name in camel case)Importer" ("unit-routing" gives
 * snxUnitRoutingImporter), and answers the messages of the import.
 */
public class SnxXmlProcessor {

    public MessageCollector parseElement(final Element inElement, Object[] inParams, UserContext inUserContext, Locale inLocale) {
        String name = ArgoWebServicesFacade.toCamelCase(inElement.getName());
        final AbstractSnxEntityImporter importer;
        try {
            importer = (AbstractSnxEntityImporter) Roastery.getBean("snx" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Importer");
        } catch (RuntimeException e) {
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            mc.registerExceptions(BizViolation.create(ArgoPropertyKeys.INFO, null, "no SNX importer for <" + inElement.getName() + ">"));
            return mc;
        }
        return new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    importer.parseElement(inElement);
                } catch (BizViolation bv) {
                    TransactionParms.getBoundParms().getMessageCollector().registerExceptions(bv);
                }
            }
        });
    }
}
