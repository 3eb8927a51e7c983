package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the archive metafields of events and flags; each id is the property path of the archive entity. */
public class ServicesArchiveField {
  public static final MetafieldId AR_EVNT_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("arEvntAppliedToClass");
  public static final MetafieldId AR_EVNT_APPLIED_TO_NATURAL_KEY = MetafieldIdFactory.valueOf("arEvntAppliedToNaturalKey");
  public static final MetafieldId AR_EVNT_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("arEvntAppliedToPrimaryKey");
  public static final MetafieldId AR_EVNT_GKEY = MetafieldIdFactory.valueOf("arEvntGkey");
  public static final MetafieldId AR_EVNT_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arEvntOriginalGkey");
  public static final MetafieldId AR_FLAG_GKEY = MetafieldIdFactory.valueOf("arFlagGkey");
  public static final MetafieldId AR_FLAG_IMPEDIMENT_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("arFlagImpedimentAppliedToClass");
  public static final MetafieldId AR_FLAG_IMPEDIMENT_APPLIED_TO_NATURAL_KEY = MetafieldIdFactory.valueOf("arFlagImpedimentAppliedToNaturalKey");
  public static final MetafieldId AR_FLAG_IMPEDIMENT_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("arFlagImpedimentAppliedToPrimaryKey");
}
