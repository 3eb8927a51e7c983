package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the ExamEnum atom, real constants keyed by their names. */
public class ExamEnum extends AtomizedEnum {

  public static final ExamEnum ONSITE = new ExamEnum("ONSITE", "atom.ExamEnum.ONSITE.description", "atom.ExamEnum.ONSITE.code", "", "", "");

  public static ExamEnum getEnum(String inName) {
    return (ExamEnum) getEnum(ExamEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(ExamEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(ExamEnum.class);
  }

  public static Collection getList() {
    return getEnumList(ExamEnum.class);
  }

  public static Iterator iterator() {
    return iterator(ExamEnum.class);
  }

  protected ExamEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor,
                      String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.argo.persistence.atoms.UserTypeExamEnum";
  }
}
