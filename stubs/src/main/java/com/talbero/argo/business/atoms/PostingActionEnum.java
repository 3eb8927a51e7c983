package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the PostingActionEnum atom, real constants keyed by their names. */
public class PostingActionEnum extends AtomizedEnum {

  public static final PostingActionEnum APPLY = new PostingActionEnum("APPLY", "atom.PostingActionEnum.APPLY.description", "atom.PostingActionEnum.APPLY.code", "", "", "");

  public static PostingActionEnum getEnum(String inName) {
    return (PostingActionEnum) getEnum(PostingActionEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(PostingActionEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(PostingActionEnum.class);
  }

  public static Collection getList() {
    return getEnumList(PostingActionEnum.class);
  }

  public static Iterator iterator() {
    return iterator(PostingActionEnum.class);
  }

  protected PostingActionEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypePostingActionEnum";
  }
}
