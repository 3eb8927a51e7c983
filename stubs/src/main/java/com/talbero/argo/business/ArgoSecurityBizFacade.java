package com.talbero.argo.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.model.ArgoBizRolePrivilege;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: the security facade: creates the privileges constrained to a business role. */
public class ArgoSecurityBizFacade {

  /** Creates (or updates) the privilege constrained to the role of the changes (ROPRV_ROLE, ROPRV_OPERATOR), in its own transaction. */
  public void createOrUpdateBizRoleConstrainedPrivilege(UserContext inUserContext, MessageCollector inOutMessages, final String inBasePrivilegeId,
                                                        final FieldChanges inChanges) {
    MessageCollector mc = new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        FieldChange role = inChanges.getFieldChange(ArgoField.ROPRV_ROLE);
        BizRoleEnum bizRole = role == null ? BizRoleEnum.LINEOP : (BizRoleEnum) role.getNewValue();
        String id = ArgoBizRolePrivilege.generateNewPrivilegeId(inBasePrivilegeId, bizRole);
        ArgoBizRolePrivilege priv = ArgoBizRolePrivilege.findByPrivilegeId(id);
        if (priv == null) {
          priv = new ArgoBizRolePrivilege();
          priv.setRoprvPrivilegeId(id);
          priv.setRoprvBasePrivilegeId(inBasePrivilegeId);
        }
        priv.applyFieldChanges(inChanges);
        HibernateApi.getInstance().saveOrUpdate(priv);
      }
    });
    for (Object message : mc.getMessages()) {
      inOutMessages.appendMessage((UserMessage) message);
    }
  }
}
