package com.talbero.framework.presentation;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEventManager;
import com.talbero.framework.presentation.ui.event.ICarinaUIEventManager;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.security.authorization.IPrivilege;
import org.apache.log4j.Logger;

import java.io.Serializable;

/**
 * Stand-in for the host framework: what the screens ask of the host, answered from the current
 * request context and the stand-in persistence (entity values by entity name and primary key).
 * Status bar messages and documents are logged; security lets every action through.
 */
public class FrameworkPresentationUtils {
    private static final Logger LOGGER = Logger.getLogger(FrameworkPresentationUtils.class);
    private static final ThreadLocal<ICarinaUIEventManager> EVENT_MANAGER = new ThreadLocal<ICarinaUIEventManager>();

    public static UserContext getUserContext() {
        return PresentationContextUtils.getRequestContext().getUserContext();
    }

    public static String getTranslation(PropertyKey inKey, Object... inParms) {
        return PresentationContextUtils.getRequestContext().getMessageTranslator().getMessage(inKey, inParms);
    }

    /** The stored entity of that entity name (class simple name) and primary key (or a list entry's text of it), or null. */
    public static Object findEntity(String inEntityName, Serializable inPrimaryKey) {
        if (inEntityName == null || inPrimaryKey == null) {
            return null;
        }
        for (Object entity : Roastery.getHibernateApi().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName))) {
            if (inPrimaryKey.toString().equals(String.valueOf(((HibernatingEntity) entity).getPrimaryKey()))) {
                return entity;
            }
        }
        return null;
    }

    /** The value of the entity's field; a reference field gives the primary key of the entity it refers to. */
    public static Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inField) {
        Object entity = findEntity(inEntityName, inPrimaryKey);
        Object value = entity == null ? null : HibernatingEntity.readField(entity, inField);
        return value instanceof HibernatingEntity ? ((HibernatingEntity) value).getPrimaryKey() : value;
    }

    /**
     * The values of the fields of an entity (none for a form-only field, which no property of it holds), a reference field's
     * the primary key of the entity it refers to, as getEntityFieldValue; null when there is no such entity.
     */
    public static ValueObject getEntityFieldValues(String inEntityName, Serializable inPrimaryKey, MetafieldIdList inFields,
                                                   boolean inBypassSecurity) {
        Object entity = findEntity(inEntityName, inPrimaryKey);
        if (entity == null) {
            return null;
        }
        ValueObject values = new ValueObject(inEntityName);
        values.setEntityPrimaryKey(inPrimaryKey);
        for (MetafieldId field : inFields) {
            try {
                Object value = HibernatingEntity.readField(entity, field);
                values.setFieldValue(field, value instanceof HibernatingEntity ? ((HibernatingEntity) value).getPrimaryKey() : value);
            } catch (BizFailure e) {
                // a form-only field: no stored value
            }
        }
        return values;
    }

    /** The primary key of the entity whose field has the value, or null. */
    public static Serializable getEntityPrimaryKey(String inEntityName, Object inValue, MetafieldId inField) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.eq(inField, inValue));
        Serializable[] keys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
        return keys.length == 0 ? null : keys[0];
    }

    public static QueryResult processQuery(DomainQuery inQuery) {
        return Roastery.getHibernateApi().findValuesByDomainQuery(inQuery);
    }

    /**
     * Shows the messages of the collector when it has any of the level or worse; true when it
     * did (so the caller stops).
     */
    public static boolean displayMessagesIfNeeded(MessageCollector inMessages, MessageLevel inLevel, PropertyKey inHeader,
                                                  PropertyKey inTitle) {
        if (inMessages == null) {
            return false;
        }
        boolean show = inMessages.containsMessageLevel(inLevel)
                || (MessageLevel.WARNING.equals(inLevel) || MessageLevel.INFO.equals(inLevel)) && inMessages.containsMessageLevel(MessageLevel.SEVERE)
                || MessageLevel.INFO.equals(inLevel) && inMessages.containsMessageLevel(MessageLevel.WARNING);
        if (show) {
            MessageDialog.showMessageDialog(inMessages, inHeader, inTitle);
        }
        return show;
    }

    /** The translated severe messages of the response, one a line; a message with no key shows its own text. */
    public static String extractErrorMessage(MessageCollector inMessages) {
        StringBuilder text = new StringBuilder();
        for (UserMessage message : inMessages.getMessages(MessageLevel.SEVERE)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(message.getMessageKey() == null ? message.getMessage() : getTranslation(message.getMessageKey(), message.getParms()));
        }
        return text.toString();
    }

    /** The field the first severe message of the response names, or null. */
    public static MetafieldId extractFailedField(MessageCollector inMessages) {
        for (UserMessage message : inMessages.getMessages(MessageLevel.SEVERE)) {
            if (message instanceof MetafieldUserMessage && ((MetafieldUserMessage) message).getMetafieldId() != null) {
                return ((MetafieldUserMessage) message).getMetafieldId();
            }
        }
        return null;
    }

    public static ICarinaUIEventManager getCarinaUIEventManager() {
        ICarinaUIEventManager manager = EVENT_MANAGER.get();
        if (manager == null) {
            manager = new CarinaUIEventManager();
            EVENT_MANAGER.set(manager);
        }
        return manager;
    }

    public static void setStatusBarMessage(PropertyKey inKey, Object... inParms) {
        LOGGER.info("status: " + getTranslation(inKey, inParms));
    }

    public static void displayDocument(String inUrl) {
        LOGGER.info("document: " + inUrl);
    }

    public static boolean isActionAllowed(IPrivilege inPrivilege, UserAction inAction, String inVariformId, Serializable[] inKeys) {
        return true;
    }

    public static boolean isGrantedBySecurity(UserAction inAction, Object inSecuredObject) {
        return true;
    }

    /** Whether the variform id names a table (tables are kept by the table variforms, none here). */
    public static boolean doesVariformIdBelongToTable(String inVariformId) {
        return false;
    }

    public static String getFieldLongLabel(MetafieldId inField) {
        return MetafieldPresentationUtils.getFieldLongName(inField);
    }

    public static Metafield getMetafield(MetafieldId inField) {
        return Roastery.getMetafieldDictionary().findMetafield(inField);
    }

    public static String getFieldValueAsString(MetafieldId inField, Object inValue) {
        return inValue == null ? "" : String.valueOf(inValue);
    }
}
