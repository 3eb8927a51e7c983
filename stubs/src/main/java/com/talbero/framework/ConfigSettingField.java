package com.talbero.framework;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: metafield ids, each the property path of the field. */
public class ConfigSettingField {

  public static final MetafieldId CFGVAR_DESCRIPTION = MetafieldIdFactory.valueOf("cfgvarDescription");
  public static final MetafieldId CFGVAR_NAME = MetafieldIdFactory.valueOf("cfgvarName");
  public static final MetafieldId CFGVAR_SCOPE_GKEY = MetafieldIdFactory.valueOf("cfgvarScopeGkey");
  public static final MetafieldId CFGVAR_SCOPE_LEVEL = MetafieldIdFactory.valueOf("cfgvarScopeLevel");
  public static final MetafieldId CFGVAR_VARIFORM_XML = MetafieldIdFactory.valueOf("cfgvarVariformXml");
  public static final MetafieldId CNFIG_ID = MetafieldIdFactory.valueOf("cnfigId");
  public static final MetafieldId CNFIG_LARGE_TEXT_VALUE = MetafieldIdFactory.valueOf("cnfigLargeTextValue");
  public static final MetafieldId MFDO_HELP_LABEL = MetafieldIdFactory.valueOf("mfdoHelpLabel");
  public static final MetafieldId MFDO_ID = MetafieldIdFactory.valueOf("mfdoId");
  public static final MetafieldId MFDO_IMPORTANCE = MetafieldIdFactory.valueOf("mfdoImportance");
  public static final MetafieldId MFDO_LONG_NAME = MetafieldIdFactory.valueOf("mfdoLongName");
  public static final MetafieldId MFDO_MAX_CHARS = MetafieldIdFactory.valueOf("mfdoMaxChars");
  public static final MetafieldId MFDO_SCOPE = MetafieldIdFactory.valueOf("mfdoScope");
  public static final MetafieldId MFDO_SCOPE_GKEY = MetafieldIdFactory.valueOf("mfdoScopeGkey");
  public static final MetafieldId MFDO_SHORT_NAME = MetafieldIdFactory.valueOf("mfdoShortName");
}
