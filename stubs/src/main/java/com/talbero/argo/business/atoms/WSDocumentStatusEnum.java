package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the WSDocumentStatusEnum atom, real constants keyed by their names. */
public class WSDocumentStatusEnum extends AtomizedEnum {

  public static final WSDocumentStatusEnum ACCEPTED = new WSDocumentStatusEnum("ACCEPTED", "atom.WSDocumentStatusEnum.ACCEPTED.description", "atom.WSDocumentStatusEnum.ACCEPTED.code", "", "", "");
  public static final WSDocumentStatusEnum REJECTED = new WSDocumentStatusEnum("REJECTED", "atom.WSDocumentStatusEnum.REJECTED.description", "atom.WSDocumentStatusEnum.REJECTED.code", "", "", "");

  public static WSDocumentStatusEnum getEnum(String inName) {
    return (WSDocumentStatusEnum) getEnum(WSDocumentStatusEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(WSDocumentStatusEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(WSDocumentStatusEnum.class);
  }

  public static Collection getList() {
    return getEnumList(WSDocumentStatusEnum.class);
  }

  public static Iterator iterator() {
    return iterator(WSDocumentStatusEnum.class);
  }

  protected WSDocumentStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeWSDocumentStatusEnum";
  }
}
