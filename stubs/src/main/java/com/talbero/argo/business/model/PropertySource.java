package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: which data source last set a property group of an entity, kept by the stand-in persistence. */
public class PropertySource extends HibernatingEntity {

  private Long prpsrcGkey;

  public Long getPrpsrcGkey() {
    return prpsrcGkey;
  }

  public void setPrpsrcGkey(Long inPrpsrcGkey) {
    prpsrcGkey = inPrpsrcGkey;
  }

  public Serializable getPrimaryKey() {
    return prpsrcGkey;
  }

  private String prpsrcEntityName;
  private Serializable prpsrcEntityGkey;
  private PropertyGroupEnum prpsrcPropertyGroup;
  private DataSourceEnum prpsrcDataSource;
  private String prpsrcUserId;

  public String getPrpsrcEntityName() {
    return prpsrcEntityName;
  }

  public void setPrpsrcEntityName(String inValue) {
    prpsrcEntityName = inValue;
  }

  public Serializable getPrpsrcEntityGkey() {
    return prpsrcEntityGkey;
  }

  public void setPrpsrcEntityGkey(Serializable inValue) {
    prpsrcEntityGkey = inValue;
  }

  public PropertyGroupEnum getPrpsrcPropertyGroup() {
    return prpsrcPropertyGroup;
  }

  public void setPrpsrcPropertyGroup(PropertyGroupEnum inValue) {
    prpsrcPropertyGroup = inValue;
  }

  public DataSourceEnum getPrpsrcDataSource() {
    return prpsrcDataSource;
  }

  public void setPrpsrcDataSource(DataSourceEnum inValue) {
    prpsrcDataSource = inValue;
  }

  public String getPrpsrcUserId() {
    return prpsrcUserId;
  }

  public void setPrpsrcUserId(String inValue) {
    prpsrcUserId = inValue;
  }
  public static List<PropertySource> findPropertySources(String inEntityName, Serializable inEntityGkey) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("PropertySource")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("prpsrcEntityName"), inEntityName))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("prpsrcEntityGkey"), inEntityGkey)));
  }

  public static PropertySource findPropertySource(String inEntityName, Serializable inEntityGkey, PropertyGroupEnum inGroup) {
    for (PropertySource ps : findPropertySources(inEntityName, inEntityGkey)) {
      if (inGroup.equals(ps.getPrpsrcPropertyGroup())) {
        return ps;
      }
    }
    return null;
  }

  public static DataSourceEnum findDataSourceForProperty(HibernatingEntity inEntity, PropertyGroupEnum inGroup) {
    PropertySource ps = findPropertySource(inEntity.getEntityName(), inEntity.getPrimaryKey(), inGroup);
    return ps == null ? null : ps.getPrpsrcDataSource();
  }

  /** Records the data source (and user) that set the property group of the entity. */
  public static void updateDataSource(HibernatingEntity inEntity, PropertyGroupEnum inGroup, DataSourceEnum inDataSource, String inUserId) {
    PropertySource ps = findPropertySource(inEntity.getEntityName(), inEntity.getPrimaryKey(), inGroup);
    if (ps == null) {
      ps = new PropertySource();
      ps.setPrpsrcEntityName(inEntity.getEntityName());
      ps.setPrpsrcEntityGkey(inEntity.getPrimaryKey());
      ps.setPrpsrcPropertyGroup(inGroup);
    }
    ps.setPrpsrcDataSource(inDataSource);
    ps.setPrpsrcUserId(inUserId);
    HibernateApi.getInstance().saveOrUpdate(ps);
  }

  public static void purgePropertySources(HibernatingEntity inEntity) {
    for (PropertySource ps : findPropertySources(inEntity.getEntityName(), inEntity.getPrimaryKey())) {
      HibernateApi.getInstance().delete(ps);
    }
  }
}
