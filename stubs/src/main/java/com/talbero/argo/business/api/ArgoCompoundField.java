package com.talbero.argo.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: metafield ids that reach through a reference, each id the property path it names. */
public class ArgoCompoundField {

  public static final MetafieldId BZU_CT_NAME = MetafieldIdFactory.valueOf("bzuCtct.ctctName");
  public static final MetafieldId BZU_CT_ADDR1 = MetafieldIdFactory.valueOf("bzuCtct.ctctAddressLine1");
  public static final MetafieldId BZU_CT_ADDR2 = MetafieldIdFactory.valueOf("bzuCtct.ctctAddressLine2");
  public static final MetafieldId BZU_CT_ADDR3 = MetafieldIdFactory.valueOf("bzuCtct.ctctAddressLine3");
  public static final MetafieldId BZU_CT_CITY = MetafieldIdFactory.valueOf("bzuCtct.ctctCity");
  public static final MetafieldId BZU_CT_MAIL_CODE = MetafieldIdFactory.valueOf("bzuCtct.ctctMailCode");
  public static final MetafieldId BZU_CT_STATE = MetafieldIdFactory.valueOf("bzuCtct.ctctState");
  public static final MetafieldId BZU_CT_COUNTRY = MetafieldIdFactory.valueOf("bzuCtct.ctctCountry");
  public static final MetafieldId BZU_CT_TEL = MetafieldIdFactory.valueOf("bzuCtct.ctctTel");
  public static final MetafieldId BZU_CT_FAX = MetafieldIdFactory.valueOf("bzuCtct.ctctFax");
  public static final MetafieldId BZU_CT_SMS = MetafieldIdFactory.valueOf("bzuCtct.ctctSms");
  public static final MetafieldId BZU_CT_EMAIL = MetafieldIdFactory.valueOf("bzuCtct.ctctEmailAddress");
  public static final MetafieldId BZU_CT_WEBSITE = MetafieldIdFactory.valueOf("bzuCtct.ctctWebSiteURL");
  public static final MetafieldId EQ_TYPE_ID = MetafieldIdFactory.valueOf("eqEquipType.eqtypId");
  public static final MetafieldId EQ_PICT_ID = MetafieldIdFactory.valueOf("eqEquipType.eqtypPictId");
  public static final MetafieldId CVD_CVGKEY = MetafieldIdFactory.valueOf("cvdCv.cvGkey");
}
