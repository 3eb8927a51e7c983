package com.talbero.argo.business.security;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.KeySetOwnerEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.security.business.user.BaseUser;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the host framework: a saved set of entity keys ("my list") of an owner (a user: no owner means the
 * current user), per entity name, kept by the stand-in persistence.
 */
public class UserKeySet extends HibernatingEntity {

  private static final Long NO_USER_GKEY = -1L;

  private Long uksGkey;
  private KeySetOwnerEnum uksOwnerType;
  private Long uksOwnerGkey;
  private String uksEntityName;
  private String uksName;
  private Serializable[] uksKeys = new Serializable[0];

  public Long getUksGkey() {
    return uksGkey;
  }

  public void setUksGkey(Long inUksGkey) {
    uksGkey = inUksGkey;
  }

  public Serializable getPrimaryKey() {
    return uksGkey;
  }

  public KeySetOwnerEnum getUksOwnerType() {
    return uksOwnerType;
  }

  public Long getUksOwnerGkey() {
    return uksOwnerGkey;
  }

  public String getUksEntityName() {
    return uksEntityName;
  }

  public String getUksName() {
    return uksName;
  }

  private static UserKeySet find(KeySetOwnerEnum inOwnerType, Long inOwnerGkey, String inEntityName, String inName) {
    KeySetOwnerEnum ownerType = inOwnerType == null ? KeySetOwnerEnum.USER : inOwnerType;
    Long ownerGkey = inOwnerGkey;
    if (ownerGkey == null) {
      BaseUser user = BaseUser.findBaseUser(ContextHelper.getThreadUserId());
      ownerGkey = user == null ? NO_USER_GKEY : user.getBuserGkey();
    }
    DomainQuery dq = QueryUtils.createDomainQuery("UserKeySet")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("uksOwnerType"), ownerType))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("uksOwnerGkey"), ownerGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("uksEntityName"), inEntityName))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("uksName"), inName));
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    if (!list.isEmpty()) {
      return (UserKeySet) list.get(0);
    }
    UserKeySet set = new UserKeySet();
    set.uksOwnerType = ownerType;
    set.uksOwnerGkey = ownerGkey;
    set.uksEntityName = inEntityName;
    set.uksName = inName;
    return set;
  }

  /** The keys of the set; none when there is no such set. */
  public static Serializable[] getKeys(KeySetOwnerEnum inOwnerType, Long inOwnerGkey, String inEntityName, String inName) {
    return find(inOwnerType, inOwnerGkey, inEntityName, inName).uksKeys;
  }

  /** Saves the keys as the set (the version and the last argument are the host's concurrency check and are not kept). */
  public static void setKeys(KeySetOwnerEnum inOwnerType, Long inOwnerGkey, String inEntityName, String inName, Serializable[] inKeys,
                             long inVersion, Object inContext) throws BizViolation {
    UserKeySet set = find(inOwnerType, inOwnerGkey, inEntityName, inName);
    set.uksKeys = inKeys == null ? new Serializable[0] : inKeys;
    HibernateApi.getInstance().saveOrUpdate(set);
  }

  public static void deleteKeySet(KeySetOwnerEnum inOwnerType, Long inOwnerGkey, String inEntityName, String inName) {
    UserKeySet set = find(inOwnerType, inOwnerGkey, inEntityName, inName);
    if (set.uksGkey != null) {
      HibernateApi.getInstance().delete(set);
    }
  }
}
