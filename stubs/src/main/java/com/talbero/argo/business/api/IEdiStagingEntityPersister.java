package com.talbero.argo.business.api;

import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.xmlbeans.XmlObject;

/** Stand-in for the host framework: keeps the staging entity of an EDI transaction. */
public interface IEdiStagingEntityPersister {

  HibernatingEntity createOrUpdateStagingEntity(EdiPostingContext inEdiPostingContext0, XmlObject inXmlValue1, HashMap<MetafieldId,Serializable> inHashMap2);
}
