package com.talbero.argo.portal;

import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;

/** Stand-in for the host framework: the argo business facade (bean "argoBizFacade") as the module's screens use it. */
public interface IArgoBizFacade {

    ValueObject convertToImpedimentVao(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inImpedimentGkey);

    ValueObject convertToImpedimentVao(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inImpedimentGkey,
                                       LogicalEntity inLogicalEntity);

    LogicalEntity getLogicalEntityByNameAndGkey(UserContext inUserContext, MessageCollector inMessageCollector, String inEntityName,
                                                Serializable inGkey);
}
