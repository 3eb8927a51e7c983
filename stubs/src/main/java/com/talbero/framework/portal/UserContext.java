package com.talbero.framework.portal;

import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.security.apiobj.SecuritySessionID;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/** Stand-in for the host framework: who is working (user key and id) and at which scope (operator, complex, facility, yard). */
public class UserContext implements Serializable {

  private final Serializable _userGkey;
  private final String _userId;
  private final ScopeCoordinates _scopeCoordinate;
  private final SecuritySessionID _securitySessionId = new SecuritySessionID();

  public UserContext(Serializable inUserGkey, String inUserId) {
    this(inUserGkey, inUserId, ScopeCoordinates.GLOBAL_SCOPE);
  }

  public UserContext(Serializable inUserGkey, String inUserId, ScopeCoordinates inScope) {
    _userGkey = inUserGkey;
    _userId = inUserId;
    _scopeCoordinate = inScope == null ? ScopeCoordinates.GLOBAL_SCOPE : inScope;
  }

  /** The user context of the unit of work bound to this thread, or null. */
  public static UserContext getThreadUserContext() {
    TransactionParms parms = TransactionParms.getBoundParms();
    return parms == null ? null : parms.getUserContext();
  }

  public Serializable getUserGkey() {
    return _userGkey;
  }

  public Serializable getUserKey() {
    return _userGkey;
  }

  public String getUserId() {
    return _userId;
  }

  public ScopeCoordinates getScopeCoordinate() {
    return _scopeCoordinate;
  }

  /** Scope security is not enforced by the stand-in. */
  public void setBroadestAllowedScope(ScopeCoordinates inScope) {
  }

  public SecuritySessionID getSecuritySessionId() {
    return _securitySessionId;
  }

  public TimeZone getTimeZone() {
    return TimeZone.getDefault();
  }

  public Locale getUserLocale() {
    return Locale.getDefault();
  }

  public String toString() {
    return _userId + "@" + _scopeCoordinate;
  }
}
