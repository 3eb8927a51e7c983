package com.talbero.argo.business.reports;

import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a digital asset (a groovy script, an image...), kept by the stand-in persistence. */
public class DigitalAsset extends HibernatingEntity {

  private Long daGkey;

  public Long getDaGkey() {
    return daGkey;
  }

  public void setDaGkey(Long inDaGkey) {
    daGkey = inDaGkey;
  }

  public Serializable getPrimaryKey() {
    return daGkey;
  }

  private String daId;
  private String daDescription;
  private DigitalAssetTypeEnum daType;
  private byte[] daContents;

  public String getDaId() {
    return daId;
  }

  public void setDaId(String inValue) {
    daId = inValue;
  }

  public String getDaDescription() {
    return daDescription;
  }

  public void setDaDescription(String inValue) {
    daDescription = inValue;
  }

  public DigitalAssetTypeEnum getDaType() {
    return daType;
  }

  public void setDaType(DigitalAssetTypeEnum inValue) {
    daType = inValue;
  }

  public byte[] getDaContents() {
    return daContents;
  }

  public void setDaContents(byte[] inValue) {
    daContents = inValue;
  }
  public static DigitalAsset createDigitalAsset(DigitalAssetTypeEnum inType, String inId, String inDescription, byte[] inContents) {
    DigitalAsset da = new DigitalAsset();
    da.setDaType(inType);
    da.setDaId(inId);
    da.setDaDescription(inDescription);
    da.setDaContents(inContents);
    return da;
  }

  public static DigitalAsset findGroovyClass(String inId) {
    return (DigitalAsset) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("DigitalAsset")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("daId"), inId))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("daType"), DigitalAssetTypeEnum.GROOVY)));
  }
}
