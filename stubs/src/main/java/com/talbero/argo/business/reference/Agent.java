package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.util.List;

/** Stand-in for the host framework: an agent, a business unit of role AGENT, kept by the stand-in persistence. */
public class Agent extends ScopedBizUnit {

  public static Agent findAgentById(String inId) {
    return (Agent) findScopedBizUnit(inId, BizRoleEnum.AGENT);
  }

  public static Agent findAgentByName(String inName) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Agent")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bzuName"), inName)));
    return list.isEmpty() ? null : (Agent) list.get(0);
  }

  public static Agent findOrCreateAgent(String inId) {
    return findOrCreateAgent(inId, inId);
  }

  public static Agent findOrCreateAgent(String inId, String inName) {
    Agent agent = findAgentById(inId);
    return agent != null ? agent : (Agent) create(inId, inName, BizRoleEnum.AGENT);
  }

  public static Agent resolveAgentFromScopedBizUnit(ScopedBizUnit inBzu) {
    if (inBzu == null || inBzu instanceof Agent) {
      return (Agent) inBzu;
    }
    return findAgentById(inBzu.getBzuId());
  }
}
