package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/** Stand-in for the host framework: a data quality rule: for a complex, which data source may set a property group, kept by the stand-in persistence. */
public class DataQuality extends HibernatingEntity {

  private Long dqGkey;

  public Long getDqGkey() {
    return dqGkey;
  }

  public void setDqGkey(Long inDqGkey) {
    dqGkey = inDqGkey;
  }

  public Serializable getPrimaryKey() {
    return dqGkey;
  }

  private Complex dqComplex;
  private DataSourceEnum dqDataSource;
  private PropertyGroupEnum dqPropertyGroup;
  private ValueObject dqMappingPredicateDto;

  public Complex getDqComplex() {
    return dqComplex;
  }

  public void setDqComplex(Complex inValue) {
    dqComplex = inValue;
  }

  public DataSourceEnum getDqDataSource() {
    return dqDataSource;
  }

  public void setDqDataSource(DataSourceEnum inValue) {
    dqDataSource = inValue;
  }

  public PropertyGroupEnum getDqPropertyGroup() {
    return dqPropertyGroup;
  }

  public void setDqPropertyGroup(PropertyGroupEnum inValue) {
    dqPropertyGroup = inValue;
  }

  public ValueObject getDqMappingPredicateDto() {
    return dqMappingPredicateDto;
  }

  public void setDqMappingPredicateDto(ValueObject inValue) {
    dqMappingPredicateDto = inValue;
  }
  public static DataQuality findOrCreate(Complex inComplex, DataSourceEnum inDataSource, PropertyGroupEnum inGroup) {
    DataQuality dq = (DataQuality) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("DataQuality")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("dqComplex"), inComplex))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("dqDataSource"), inDataSource))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("dqPropertyGroup"), inGroup)));
    if (dq == null) {
      dq = new DataQuality();
      dq.setDqComplex(inComplex);
      dq.setDqDataSource(inDataSource);
      dq.setDqPropertyGroup(inGroup);
      HibernateApi.getInstance().save(dq);
    }
    return dq;
  }
}
