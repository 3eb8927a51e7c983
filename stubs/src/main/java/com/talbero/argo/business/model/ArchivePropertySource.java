package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: the archived copy of a property source, kept by the stand-in persistence. */
public class ArchivePropertySource extends HibernatingEntity {

  private Long arPrpsrcGkey;

  public Long getArPrpsrcGkey() {
    return arPrpsrcGkey;
  }

  public void setArPrpsrcGkey(Long inArPrpsrcGkey) {
    arPrpsrcGkey = inArPrpsrcGkey;
  }

  public Serializable getPrimaryKey() {
    return arPrpsrcGkey;
  }

  private String arPrpsrcEntityName;
  private Serializable arPrpsrcEntityGkey;
  private PropertyGroupEnum arPrpsrcPropertyGroup;
  private DataSourceEnum arPrpsrcDataSource;

  public String getArPrpsrcEntityName() {
    return arPrpsrcEntityName;
  }

  public void setArPrpsrcEntityName(String inValue) {
    arPrpsrcEntityName = inValue;
  }

  public Serializable getArPrpsrcEntityGkey() {
    return arPrpsrcEntityGkey;
  }

  public void setArPrpsrcEntityGkey(Serializable inValue) {
    arPrpsrcEntityGkey = inValue;
  }

  public PropertyGroupEnum getArPrpsrcPropertyGroup() {
    return arPrpsrcPropertyGroup;
  }

  public void setArPrpsrcPropertyGroup(PropertyGroupEnum inValue) {
    arPrpsrcPropertyGroup = inValue;
  }

  public DataSourceEnum getArPrpsrcDataSource() {
    return arPrpsrcDataSource;
  }

  public void setArPrpsrcDataSource(DataSourceEnum inValue) {
    arPrpsrcDataSource = inValue;
  }
  /** Archives the property sources of the entity. */
  public static void createArchivePropertySource(HibernatingEntity inEntity) {
    for (PropertySource ps : PropertySource.findPropertySources(inEntity.getEntityName(), inEntity.getPrimaryKey())) {
      ArchivePropertySource aps = new ArchivePropertySource();
      aps.setArPrpsrcEntityName(ps.getPrpsrcEntityName());
      aps.setArPrpsrcEntityGkey(ps.getPrpsrcEntityGkey());
      aps.setArPrpsrcPropertyGroup(ps.getPrpsrcPropertyGroup());
      aps.setArPrpsrcDataSource(ps.getPrpsrcDataSource());
      HibernateApi.getInstance().save(aps);
    }
  }
}
