/*
 * Drives a form for requesting notices on units. It prefills the notice action with EMAIL and the
 * current user's email address, and it switches which contact widget is shown and required as the
 * user changes the action. configure registers the listener on the action widget, and
 * fetchCurrentValues supplies the defaults by looking up the email through a domain query on
 * BaseUser, keyed by the user id from the request context. The three widgets are looked up once
 * and held in final locals that the listener shares.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.security.SecurityField;
import com.talbero.services.ServicesBizMetafield;
import com.talbero.services.business.atoms.NoticeActionEnum;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class NoticeRequestOnUnitsFormController extends ArgoDefaultFormController {

    @Override
    protected void configure() {
        super.configure();
        createNotifyByListener();
    }

    private void createNotifyByListener() {
        // Any of the three widgets may be absent from the form, so each use below is null-checked;
        // if the action widget is missing, no listener is added at all.
        final ICarinaWidget notifyByWidget = getFormWidget(ServicesBizMetafield.CNTR_NOTICE_ACTION);
        final ICarinaWidget emailAddress = getFormWidget(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS);
        final ICarinaWidget smsNumber = getFormWidget(ServicesBizMetafield.CNTR_NOTICE_SMS_ADDRESS);
        // The SMS field starts hidden to match the EMAIL default set in fetchCurrentValues; the
        // email field's visibility is left as the form defines it.
        if (smsNumber != null) {
            smsNumber.setVisible(false);
        }
        if (notifyByWidget != null) {
            notifyByWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

                @Override
                public void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // A null value leaves both widgets unchanged. The value's string form is
                    // compared with the enum keys, so an action that matches neither EMAIL nor SMS
                    // also changes nothing.
                    if (notifyByWidget.getValue() != null) {
                        String notifyBy = notifyByWidget.getValue().toString();
                        // Choosing EMAIL shows the email field and makes it required, and it hides
                        // the SMS field and drops its requirement; choosing SMS does the reverse,
                        // so the two fields always end up in opposite states after a recognised
                        // change.
                        if (NoticeActionEnum.EMAIL.getKey().equals(notifyBy)) {
                            if (emailAddress != null) {
                                emailAddress.setVisible(true);
                                emailAddress.setRequired(true);
                            }
                            if (smsNumber != null) {
                                smsNumber.setVisible(false);
                                smsNumber.setRequired(false);
                            }
                        } else if (NoticeActionEnum.SMS.getKey().equals(notifyBy)) {
                            if (emailAddress != null) {
                                emailAddress.setVisible(false);
                                emailAddress.setRequired(false);
                            }
                            if (smsNumber != null) {
                                smsNumber.setVisible(true);
                                smsNumber.setRequired(true);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public ValueHolder fetchCurrentValues(@SuppressWarnings("unused") Serializable inEntityGkey) throws BizViolation {
        // The entity key is ignored and null is passed to the base class; the result is cast to
        // ValueObject so that defaults can be set on it.
        ValueObject valueObject = (ValueObject) super.fetchCurrentValues(null);
        valueObject.setFieldValue(ServicesBizMetafield.CNTR_NOTICE_ACTION, NoticeActionEnum.EMAIL);
        // The address is null when the user has no BaseUser record or no email on it, and the
        // field is then set to null.
        valueObject.setFieldValue(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, getUserMailId(getRequestContext().getUserContext()));

        return valueObject;
    }

    @Nullable
    private Serializable getUserMailId(UserContext inUserContext) {
        // Looks up the BaseUser whose uid equals the current user id and asks only for its e-mail
        // field.
        String userId = inUserContext.getUserId();
        DomainQuery query = QueryUtils.createDomainQuery("BaseUser").addDqField(SecurityField.BUSER_E_MAIL)
                .addDqPredicate(PredicateFactory.eq(SecurityField.BUSER_UID, userId));
        // Scoping is turned off on the query so that the caller's scope does not narrow this
        // lookup.
        query.setScopingEnabled(false);
        BizResponse reponse = CrudDelegate.doDomainQuery(inUserContext, query);
        // A failed query is raised as a MessageCollectorWrapperException carrying the response's
        // messages, instead of being treated as a missing address.
        if (reponse.hasRequestFailed()) {
            MessageCollector messageCollector = reponse.getMessageCollector();
            throw new MessageCollectorWrapperException(messageCollector);
        }
        // Both a missing record and a record without an address lead to the null return at the
        // end.
        ValueObject userVo = reponse.getValueObject("BaseUser");
        if (userVo != null) {
            final Serializable emailId = (Serializable) userVo.getFieldValue(SecurityField.BUSER_E_MAIL);
            if (emailId != null) {
                return emailId;
            }
        }
        return null;
    }
}
