package com.talbero.framework.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/** Stand-in for the host framework: how important a field is on a screen. */
public class FieldImportanceEnum extends AtomizedEnum {

  public static final FieldImportanceEnum NOT_USED = new FieldImportanceEnum("NOT_USED", "atom.FieldImportanceEnum.NOT_USED.description", "atom.FieldImportanceEnum.NOT_USED.code", "", "", "");
  public static final FieldImportanceEnum OPTIONAL = new FieldImportanceEnum("OPTIONAL", "atom.FieldImportanceEnum.OPTIONAL.description", "atom.FieldImportanceEnum.OPTIONAL.code", "", "", "");

  public static FieldImportanceEnum getEnum(String inName) {
    return (FieldImportanceEnum) getEnum(FieldImportanceEnum.class, inName);
  }

  protected FieldImportanceEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
                 String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  public String getMappingClassName() {
    return "com.talbero.framework.persistence.atoms.UserTypeFieldImportanceEnum";
  }
}
