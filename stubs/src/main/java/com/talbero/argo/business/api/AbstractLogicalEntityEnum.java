package com.talbero.argo.business.api;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: base of the atoms naming the kinds of logical entity, each with its domain class. */
public abstract class AbstractLogicalEntityEnum extends AtomizedEnum {

  private final transient String _domainClassName;

  protected AbstractLogicalEntityEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor,
                                      String inForegroundColor, String inIconIdPath, String inDomainClassName) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    _domainClassName = inDomainClassName;
  }

  /** The entity class of this kind, or null when no class of it is loaded here. */
  public Class getDomainClass() {
    try {
      return _domainClassName == null ? null : Class.forName(_domainClassName);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }
}
